// Stand-in for the Tencent UGC video editor: no video engine here; it reads the source's size and length, and generateVideo copies the source as it is (no cut, no watermark).
package com.tencent.ugc;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TXVideoEditer {
    private String mVideoPath;
    private TXVideoGenerateListener mListener;

    public interface TXVideoGenerateListener {
        void onGenerateProgress(float progress);

        void onGenerateComplete(TXVideoEditConstants.TXGenerateResult result);
    }

    public TXVideoEditer(Context context) {
    }

    public void setVideoPath(String videoPath) {
        mVideoPath = videoPath;
    }

    public TXVideoEditConstants.TXVideoInfo getTXVideoInfo() {
        TXVideoEditConstants.TXVideoInfo info = new TXVideoEditConstants.TXVideoInfo();
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(mVideoPath);
            info.width = toInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            info.height = toInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            info.duration = toInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        return info;
    }

    private static int toInt(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public void setCutFromTime(long startTime, long endTime) {
    }

    public void setWaterMark(Bitmap waterMark, TXVideoEditConstants.TXRect rect) {
    }

    public void setVideoGenerateListener(TXVideoGenerateListener listener) {
        mListener = listener;
    }

    /**
     * The copy runs on the calling thread, and progress and completion are then called straight
     * away, not reported later as the real editor's background work does.
     */
    public void generateVideo(int videoCompressed, String videoOutputPath) {
        try {
            InputStream in = new FileInputStream(mVideoPath);
            OutputStream out = new FileOutputStream(videoOutputPath);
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
            // An I/O failure is thrown to the caller here and never reaches the listener.
            throw new IllegalStateException("cannot generate " + videoOutputPath, e);
        }
        if (mListener != null) {
            mListener.onGenerateProgress(1f);
            mListener.onGenerateComplete(new TXVideoEditConstants.TXGenerateResult());
        }
    }

    public void release() {
        mListener = null;
    }
}
