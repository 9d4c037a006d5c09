/*
 * Returns the MD5 of the string's UTF-8 bytes as 32 lowercase hex digits, or an empty string if
 * hashing throws, including for null input. GetMD5Code is an alias.
 */
package com.brarador.buddhas.object;

import java.security.MessageDigest;

/**
 * MD5 摘要 (32位小写十六进制)
 */
public class MD5 {

    public static String getCodeMd5(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String GetMD5Code(String str) {
        return getCodeMd5(str);
    }
}
