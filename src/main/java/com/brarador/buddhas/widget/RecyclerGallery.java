package com.brarador.buddhas.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Horizontal picture strip inside a list header: keeps horizontal drags from the parent list.
 */
public class RecyclerGallery extends RecyclerView {

    private float downX, downY;

    public RecyclerGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                // Claims the gesture at touch down so the parent list cannot take a horizontal
                // drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // a mostly vertical drag is handed back to the parent list
                if (Math.abs(ev.getY() - downY) > Math.abs(ev.getX() - downX)) {
                    // Once handed back, the gesture is not reclaimed before the next ACTION_DOWN.
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
