/*
 * Plays frames by posting one runnable on a main-thread Handler; each run shows the current
 * drawable and reposts itself after the fixed delay. mIndex and mPause are shared by the runnable
 * and the control methods. restartAnimation starts from frame 0, release stops playback, and a
 * non-repeating run stops itself after the last frame.
 */
package com.brarador.buddhas.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

/**
 * 逐帧动画: 按固定间隔把图片依次设置到 ImageView 上
 */
public class FrameAnimation {

    private final ImageView mImageView;
    private final int[] mFrameRess;
    private final int mDuration;
    private final boolean mIsRepeat;
    private int mIndex;
    private boolean mPause = true;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private final Runnable mNextFrame = new Runnable() {
        @Override
        public void run() {
            // Checked first so that a run already queued does nothing once release or the end of a
            // single pass has set the pause flag.
            if (mPause) return;
            mImageView.setImageResource(mFrameRess[mIndex]);
            mIndex++;
            if (mIndex >= mFrameRess.length) {
                if (!mIsRepeat) {
                    mPause = true;
                    return;
                }
                // Wraps to frame 0 only when repeating. Otherwise the last frame stays shown and
                // isPause turns true.
                mIndex = 0;
            }
            mHandler.postDelayed(this, mDuration);
        }
    };

    public FrameAnimation(ImageView imageView, int[] frameRess, int duration, boolean isRepeat) {
        this(imageView, frameRess, duration, isRepeat, true);
    }

    /**
     * @param autoStart false 时等 restartAnimation() 再开始
     */
    public FrameAnimation(ImageView imageView, int[] frameRess, int duration, boolean isRepeat, boolean autoStart) {
        mImageView = imageView;
        mFrameRess = frameRess;
        mDuration = duration;
        mIsRepeat = isRepeat;
        if (autoStart) {
            restartAnimation();
        }
    }

    public void restartAnimation() {
        // Removing any queued frame first stops two frame chains from running at once when restart
        // is called repeatedly.
        mHandler.removeCallbacks(mNextFrame);
        // With no frames, nothing is posted and mPause keeps its current value.
        if (mFrameRess == null || mFrameRess.length == 0) return;
        mIndex = 0;
        mPause = false;
        mHandler.post(mNextFrame);
    }

    public boolean isPause() {
        return mPause;
    }

    public void release() {
        mPause = true;
        mHandler.removeCallbacks(mNextFrame);
    }
}
