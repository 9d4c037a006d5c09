// Stand-in for CameraView's FileUtil: deletes a file by path.
package com.cjt2325.cameralibrary.util;

import java.io.File;

public class FileUtil {

    public static boolean deleteFile(String path) {
        if (path == null) return false;
        File file = new File(path);
        return file.exists() && file.delete();
    }
}
