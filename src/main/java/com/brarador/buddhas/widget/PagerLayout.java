/*
 * Keeps one page per child and shows only the child at the current position, hiding the rest.
 * setPosition updates visibility, slides the new child in from the side it comes from, and reports
 * the position. Touch handling intercepts a clearly horizontal drag. On release it moves one page
 * in the drag's direction through the same setPosition path.
 */
package com.brarador.buddhas.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

/**
 * Holds one page per child and shows one at a time. setPosition selects a page (sliding it in when
 * animated) and reports it to OnPageListener; a horizontal swipe moves to the next or previous page.
 */
public class PagerLayout extends FrameLayout {

    public interface OnPageListener {
        void onPageChange(int position);
    }

    private OnPageListener onPageListener;
    /**
     * -1 means no page shown yet, so the first setPosition never animates.
     */
    private int position = -1;
    private float downX, downY;
    private final int touchSlop;

    public PagerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnPageListener(OnPageListener onPageListener) {
        this.onPageListener = onPageListener;
    }

    public void setPosition(int position) {
        setPosition(position, true);
    }

    public void setPosition(int position, boolean animate) {
        int old = this.position;
        this.position = position;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // A position outside the child range hides every child.
            child.setVisibility(i == position ? VISIBLE : GONE);
            // Animates only on a real change after a first page exists, and only once the layout
            // has a width to slide over.
            if (i == position && animate && old >= 0 && old != position && getWidth() > 0) {
                // Moving forward slides the page in from the right edge; moving back slides it in
                // from the left.
                TranslateAnimation anim = new TranslateAnimation(position > old ? getWidth() : -getWidth(), 0, 0, 0);
                anim.setDuration(250);
                child.startAnimation(anim);
            }
        }
        // Called on every setPosition, including a repeat of the same position.
        if (onPageListener != null) onPageListener.onPageChange(position);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float dx = Math.abs(ev.getX() - downX);
            // Takes over a drag only when it runs more than two touch slops sideways and more than
            // twice its vertical distance: with a slop of 16, dx 40 and dy 15 passes (40 > 32, 40
            // > 30).
            return dx > touchSlop * 2 && dx > Math.abs(ev.getY() - downY) * 2;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // downX was recorded in onInterceptTouchEvent, which also sees the ACTION_DOWN of a
        // gesture that ends here.
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            float dx = event.getX() - downX;
            if (Math.abs(dx) > touchSlop * 2) {
                // A leftward swipe (negative dx) goes to the next page and a rightward one to the
                // previous page; at either end nothing changes.
                int target = position + (dx < 0 ? 1 : -1);
                if (target >= 0 && target < getChildCount()) setPosition(target);
            }
        }
        // Always consumes so the rest of the gesture keeps arriving here.
        return true;
    }
}
