/*
 * Turns horizontal swipes into hide and show animations of one overlay view. The owner feeds touch
 * events to processEvent, which compares raw X at down and at up and slides the view by the screen
 * width or back to zero. isViewShow records the current state, so each swipe direction acts only
 * once per state.
 */
package com.brarador.buddhas.tencent;

import android.app.Activity;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * 直播间左右滑动控制：向右滑把覆盖层移出屏幕（清屏），向左滑移回
 */
public class TCSwipeAnimationController {
    private static final long DURATION = 300;

    private RelativeLayout mAnimationView;
    private int mScreenWidth;
    private float mDownX;
    /**
     * True while the overlay is at translation 0; it is flipped before the animation starts.
     */
    private boolean isViewShow = true;

    public TCSwipeAnimationController(Activity activity) {
        mScreenWidth = activity.getResources().getDisplayMetrics().widthPixels;
    }

    public void setAnimationView(RelativeLayout view) {
        mAnimationView = view;
    }

    /**
     * Replaces the width taken from the display metrics at construction, and this width sets both
     * the swipe threshold and the hide distance.
     */
    public void setScreenSize(int width) {
        mScreenWidth = width;
    }

    public boolean isViewShow() {
        return isViewShow;
    }

    /**
     * 水平滑动超过屏幕宽度的 1/4 时切换覆盖层的显示
     */
    public boolean processEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getRawX();
                break;
            case MotionEvent.ACTION_UP:
                // dx must exceed a quarter of the width using integer division, so a width of 1080
                // gives a threshold of 270. Right swipes hide the view only when it is shown, and
                // left swipes show it only when it is hidden; other movements are ignored.
                float dx = event.getRawX() - mDownX;
                if (mAnimationView != null && Math.abs(dx) > mScreenWidth / 4) {
                    if (dx > 0 && isViewShow) {
                        isViewShow = false;
                        mAnimationView.animate().translationX(mScreenWidth).setDuration(DURATION).start();
                    } else if (dx < 0 && !isViewShow) {
                        isViewShow = true;
                        mAnimationView.animate().translationX(0).setDuration(DURATION).start();
                    }
                }
                break;
            default:
                break;
        }
        // Returns true for every action, including moves and cancels, which do nothing here.
        return true;
    }
}
