/*
 * Reads a whole stream or file into a UTF-8 string, returning null when anything fails.
 */
package com.brarador.buddhas.utils;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;

public class StringUtils
{

	public static String stringFromStream(InputStream is) {
		String res = null;

		try {
			// Reads in 20 KB chunks until read returns -1, buffering everything in memory.
			byte[] buff = new byte[20 * 1024];
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			int readLen;
			while ((readLen = is.read(buff)) != (-1))
				os.write(buff, 0, readLen);

			// Any exception leaves res null. The stream is not closed here; the caller owns it.
			res = new String(os.toByteArray(), "UTF-8");
		} catch (Exception e) { }

		return res;
	}

	public static String stringFromFile(String path) {
		String res = null;

		try {
			FileInputStream fis = new FileInputStream(path);
			res = stringFromStream(fis);
			// stringFromStream catches its own exceptions, so close still runs after a failed
			// read; only a failed open skips it.
			fis.close();
		} catch (Exception e) { }

		return res;
	}


	
}
