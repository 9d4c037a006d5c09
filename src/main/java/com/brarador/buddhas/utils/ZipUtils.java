/*
 * Totals the byte size of a file, or recursively of every file under a directory, and converts it
 * with 1024-based units. Any other sizeType returns plain bytes.
 */
package com.brarador.buddhas.utils;

import java.io.File;

/**
 * 文件大小
 */
public class ZipUtils {

    /**
     * @param sizeType 1 B, 2 KB, 3 MB, 4 GB
     */
    public static double getFileOrFilesSize(String filePath, int sizeType) {
        long size = getSize(new File(filePath));
        switch (sizeType) {
            case 2:
                // For example, 1572864 bytes gives 1536.0 KB or 1.5 MB.
                return size / 1024.0;
            case 3:
                return size / 1048576.0;
            case 4:
                return size / 1073741824.0;
            default:
                return size;
        }
    }

    private static long getSize(File file) {
        // A missing path is not a directory, and its length() is 0. A directory that can't be
        // listed also adds 0.
        if (!file.isDirectory()) return file.length();
        long size = 0;
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) size += getSize(f);
        }
        return size;
    }
}
