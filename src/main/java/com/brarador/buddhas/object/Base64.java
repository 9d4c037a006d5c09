/*
 * Thin wrapper over android.util.Base64: encoding emits a single line without line breaks, and
 * decoding uses the default flags.
 */
package com.brarador.buddhas.object;

/**
 * GatewayUtils 使用的 Base64 编解码
 */
public class Base64 {

    public static byte[] encodebyte(byte[] data) {
        return android.util.Base64.encode(data, android.util.Base64.NO_WRAP);
    }

    public static byte[] decode(byte[] data) {
        return android.util.Base64.decode(data, android.util.Base64.DEFAULT);
    }
}
