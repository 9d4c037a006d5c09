// Stand-in for the GSYRecordWave library's FileUtils: the recording folder and file deletion.
package com.shuyu.waveview;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

public class FileUtils {

    public static String getAppPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "AudioWave" + File.separator;
    }

    public static void deleteFile(String path) {
        if (TextUtils.isEmpty(path)) return;
        File file = new File(path);
        if (file.exists()) file.delete();
    }
}
