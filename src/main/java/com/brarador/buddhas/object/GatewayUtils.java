/*
 * Reversibly scrambles JSON text. It adds the UTF-8 bytes of a key string, computed once from key
 * via MD5.getCodeMd5, to the text's UTF-8 bytes, cycling through the key, then Base64-encodes the
 * result. jsonDecrypt decodes and subtracts to restore the text.
 */
package com.brarador.buddhas.object;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class GatewayUtils {
	private static String key = "YOUR_GATEWAY_KEY";

	private static String md5Key = MD5.getCodeMd5(key);

	public static String jsonEncryption(String json) {
		// Stays empty and is returned as is if the encoding call throws.
		String str = "";
		try {
			byte[] bt = json.getBytes("UTF-8");
			byte[] bb = md5Key.getBytes("UTF-8");
			int nl = bb.length;
			int ntl = bt.length;
			byte[] result = new byte[ntl];
			// add the key bytes cyclically, then Base64 encode
			for (int i = 0; i < ntl; i++) {
				// The sum may leave byte range; the cast keeps the low 8 bits, so subtraction in
				// jsonDecrypt wraps back. For example, 100 + 50 = 150 becomes -106, and -106 - 50
				// = -156 casts back to 100.
				int r = bt[i] + bb[i % nl];
				result[i] = (byte) r;
			}
			result = Base64.encodebyte(result);
			str = new String(result, 0, result.length);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return str;
	}

	public static String jsonDecrypt(String json) throws IOException {
		byte[] bt = Base64.decode(json.getBytes("UTF-8"));

		byte[] bb = md5Key.getBytes("UTF-8");
		int nl = bb.length;
		byte[] result = new byte[bt.length];
		int ntl = bt.length;
		// subtract the key bytes cyclically to undo jsonEncryption
		for (int i = 0; i < ntl; i++) {
			int r = bt[i] - bb[i % nl];
			result[i] = (byte) r;
		}
		String re = new String(result, 0, result.length, "UTF-8");

		return re;
	}
}
