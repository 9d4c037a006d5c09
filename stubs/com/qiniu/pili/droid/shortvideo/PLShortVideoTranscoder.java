// Stand-in for the Qiniu short-video transcoder: no codec here; the app keeps the source size, so transcode writes the source to the destination as it is.
package com.qiniu.pili.droid.shortvideo;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PLShortVideoTranscoder {
    private static final int ERROR_SRC_DST_SAME_FILE_PATH = 14;
    private static final int ERROR_IO = -1;
    private final String mSrcPath;
    private final String mDstPath;

    public PLShortVideoTranscoder(Context context, String srcFilePath, String dstFilePath) {
        mSrcPath = srcFilePath;
        mDstPath = dstFilePath;
    }

    /**
     * Copies synchronously on the caller's thread and ignores width, height, bitrate and reverse.
     * The SDK re-encodes to them in the background.
     */
    public boolean transcode(int width, int height, int bitrate, boolean reverse, PLVideoSaveListener listener) {
        if (mSrcPath.equals(mDstPath)) {
            listener.onSaveVideoFailed(ERROR_SRC_DST_SAME_FILE_PATH);
            return false;
        }
        try {
            InputStream in = new FileInputStream(mSrcPath);
            OutputStream out = new FileOutputStream(mDstPath);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                in.close();
                out.close();
            }
        } catch (IOException e) {
            listener.onSaveVideoFailed(ERROR_IO);
            return false;
        }
        listener.onProgressUpdate(1f);
        listener.onSaveVideoSuccess(mDstPath);
        return true;
    }
}
