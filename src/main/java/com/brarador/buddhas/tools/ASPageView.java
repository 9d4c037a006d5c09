/*
 * Draws the page ASPageFactory has laid out and turns touches into page-turn callbacks. The
 * factory attaches itself through setFactory, after which size changes and draws are forwarded to
 * it. On finger up, a mostly horizontal move longer than twice the touch slop is a swipe. A move
 * within the slop on both axes is a tap on the left, middle or right third, and anything in
 * between is ignored.
 */
package com.brarador.buddhas.tools;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * 阅读页：显示 ASPageFactory 排好的当前页；点击左/中/右三区域或左右滑动翻页
 */
public class ASPageView extends View {

    public interface OnClickCallback {
        void onLeftClick();

        void onMiddleClick();

        void onRightClick();
    }

    public interface OnScrollListener {
        void onLeftScroll();

        void onRightScroll();
    }

    private OnClickCallback clickCallback;
    private OnScrollListener scrollListener;
    private ASPageFactory factory;
    private float downX, downY;
    private int touchSlop;

    public ASPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnClickCallback(OnClickCallback clickCallback) {
        this.clickCallback = clickCallback;
    }

    public void setOnScrollListener(OnScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    void setFactory(ASPageFactory factory) {
        this.factory = factory;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (factory != null) factory.onSizeChanged();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (factory != null) factory.draw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true on ACTION_DOWN is what lets the view receive the matching ACTION_UP.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                float dx = event.getX() - downX;
                float dy = event.getY() - downY;
                // A leftward swipe, with negative dx, calls onLeftScroll. For example, with a slop
                // of 16 px, a 40 px horizontal move with 10 px vertical counts as a swipe.
                if (Math.abs(dx) > touchSlop * 2 && Math.abs(dx) > Math.abs(dy)) {
                    if (scrollListener != null) {
                        if (dx < 0) scrollListener.onLeftScroll();
                        else scrollListener.onRightScroll();
                    }
                } else if (Math.abs(dx) <= touchSlop && Math.abs(dy) <= touchSlop && clickCallback != null) {
                    // The zone is chosen from the down point, not the up point. For example, at
                    // width 1080, x below 360 is left and x above 720 is right.
                    float third = getWidth() / 3f;
                    if (downX < third) clickCallback.onLeftClick();
                    else if (downX > third * 2) clickCallback.onRightClick();
                    else clickCallback.onMiddleClick();
                }
                return true;
        }
        return true;
    }
}
