// Stand-in for the Tencent LiteAV live player: no decoder here; startPlay answers 0 and reports play-begin (2004), recording ends with no frames recorded.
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

public class TXLivePlayer {
    public static final int PLAY_TYPE_LIVE_RTMP = 0;
    public static final int PLAY_TYPE_LIVE_FLV = 1;
    public static final int PLAY_TYPE_LIVE_RTMP_ACC = 5;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private ITXLivePlayListener mListener;
    private TXCloudVideoView mView;
    private TXRecordCommon.ITXVideoRecordListener mRecordListener;
    private boolean mRecording;

    public interface ITXSnapshotListener {
        void onSnapshot(Bitmap bmp);
    }

    public TXLivePlayer(Context context) {
    }

    public void setConfig(TXLivePlayConfig config) {
    }

    public void setPlayerView(TXCloudVideoView view) {
        mView = view;
    }

    public void setPlayListener(ITXLivePlayListener listener) {
        mListener = listener;
    }

    public int startPlay(String url, int type) {
        if (TextUtils.isEmpty(url)) {
            return -1;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onPlayEvent(TXLiveConstants.PLAY_EVT_PLAY_BEGIN, new Bundle());
                }
            }
        });
        return 0;
    }

    public void stopPlay(boolean clearLastFrame) {
        mHandler.removeCallbacksAndMessages(null);
    }

    public void setMute(boolean mute) {
    }

    public void setRenderMode(int mode) {
    }

    public void setRenderRotation(int rotation) {
    }

    public void enableHardwareDecode(boolean enable) {
    }

    public void setVideoRecordListener(TXRecordCommon.ITXVideoRecordListener listener) {
        mRecordListener = listener;
    }

    public int startRecord(int recordType) {
        // The record type is ignored, and recording starts even when nothing is playing; the
        // result only ever reports failure.
        mRecording = true;
        return 0;
    }

    public int stopRecord() {
        if (!mRecording) {
            return -1;
        }
        mRecording = false;
        final TXRecordCommon.TXRecordResult result = new TXRecordCommon.TXRecordResult();
        result.retCode = -1;
        result.descMsg = "no video frames recorded";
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

    /** Hands back what the player view shows (nothing is rendered into it here), or null without a view. */
    public void snapshot(final ITXSnapshotListener listener) {
        final TXCloudVideoView view = mView;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Bitmap bmp = null;
                if (view != null) {
                    // The bitmap takes the view's size, at least 1 by 1 pixel, and not the video's
                    // resolution as a real frame capture would.
                    bmp = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
                    view.draw(new Canvas(bmp));
                }
                listener.onSnapshot(bmp);
            }
        });
    }
}
