// Stand-in for the Tencent LiteAV live pusher: no camera or encoder here; startPusher answers 0 and reports push-begin (1002), recording ends with no frames recorded.
package com.tencent.rtmp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.ugc.TXRecordCommon;

public class TXLivePusher {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private ITXLivePushListener mListener;
    private TXCloudVideoView mPreview;
    private TXRecordCommon.ITXVideoRecordListener mRecordListener;
    private String mRecordPath;

    public interface ITXSnapshotListener {
        void onSnapshot(Bitmap bmp);
    }

    public TXLivePusher(Context context) {
    }

    public void setConfig(TXLivePushConfig config) {
    }

    public void setPushListener(ITXLivePushListener listener) {
        mListener = listener;
    }

    public void startCameraPreview(TXCloudVideoView view) {
        mPreview = view;
    }

    public void stopCameraPreview(boolean clearLastFrame) {
        // Only the view is forgotten, and no camera is ever opened, so a later snapshot hands back
        // null.
        mPreview = null;
    }

    public int startPusher(String url) {
        if (TextUtils.isEmpty(url)) {
            return -1;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onPushEvent(TXLiveConstants.PUSH_EVT_PUSH_BEGIN, new Bundle());
                }
            }
        });
        return 0;
    }

    public void stopPusher() {
        mHandler.removeCallbacksAndMessages(null);
    }

    public void pausePusher() {
    }

    public void resumePusher() {
    }

    public void switchCamera() {
    }

    public void setMute(boolean mute) {
    }

    public void setRenderRotation(int rotation) {
    }

    public void setVideoQuality(int quality, boolean adjustBitrate, boolean adjustResolution) {
    }

    public void setBeautyFilter(int style, int beauty, int white, int ruddy) {
    }

    public void setFilter(Bitmap bitmap) {
    }

    public void pauseBGM() {
    }

    public void resumeBGM() {
    }

    public void setVideoRecordListener(TXRecordCommon.ITXVideoRecordListener listener) {
        mRecordListener = listener;
    }

    public int startRecord(String videoFilePath) {
        mRecordPath = videoFilePath;
        return 0;
    }

    public int stopRecord() {
        if (mRecordPath == null) {
            return -1;
        }
        final TXRecordCommon.TXRecordResult result = new TXRecordCommon.TXRecordResult();
        result.retCode = -1;
        result.descMsg = "no camera frames recorded";
        // The requested path is passed back in the result, but no file is ever written there,
        // unlike a real recording.
        result.videoPath = mRecordPath;
        mRecordPath = null;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mRecordListener != null) {
                    mRecordListener.onRecordComplete(result);
                }
            }
        });
        return 0;
    }

    /** Hands back what the preview view shows (nothing is rendered into it here), or null without a preview. */
    public void snapshot(final ITXSnapshotListener listener) {
        final TXCloudVideoView view = mPreview;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Bitmap bmp = null;
                if (view != null) {
                    // The bitmap takes the preview's size, at least 1 by 1 pixel, and not the
                    // camera frame's resolution.
                    bmp = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
                    view.draw(new Canvas(bmp));
                }
                listener.onSnapshot(bmp);
            }
        });
    }
}
