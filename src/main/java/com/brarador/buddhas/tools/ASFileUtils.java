/*
 * Formats a byte count as text in 1024-based units, using the default locale.
 */
package com.brarador.buddhas.tools;

import java.util.Locale;

/**
 * 文件工具
 */
public class ASFileUtils {

    //字节数转成 B/KB/MB/GB 文本
    public static String convertFileSize(long size) {
        long kb = 1024;
        long mb = kb * 1024;
        long gb = mb * 1024;
        if (size >= gb) {
            return String.format(Locale.getDefault(), "%.1fGB", (float) size / gb);
        } else if (size >= mb) {
            float f = (float) size / mb;
            // Decimals are dropped only above 100 of a unit. For example, 157286400 bytes is 150
            // MB and prints 150MB, while 1.5 MB prints 1.5MB.
            return String.format(Locale.getDefault(), f > 100 ? "%.0fMB" : "%.1fMB", f);
        } else if (size >= kb) {
            float f = (float) size / kb;
            return String.format(Locale.getDefault(), f > 100 ? "%.0fKB" : "%.1fKB", f);
        } else {
            return String.format(Locale.getDefault(), "%dB", size);
        }
    }
}
