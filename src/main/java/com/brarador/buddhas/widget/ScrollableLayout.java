/*
 * Lets a vertical LinearLayout scroll its own content by up to the header's height before touches
 * reach the inner list. onMeasure records the header height as maxY, and scrollTo clamps each
 * scroll into 0..maxY. dispatchTouchEvent decides on each move whether the header takes the drag.
 * The inner view is known only through the ScrollableHelper from getHelper(), which needs a
 * container before a pull-down can check the list's top; with none set, the list counts as at its
 * top.
 */
package com.brarador.buddhas.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * Vertical layout with a header (first child) that scrolls away before the inner scrollable view
 * (given to getHelper()) scrolls, and comes back once that view is at its top again.
 */
public class ScrollableLayout extends LinearLayout {

    private final ScrollableHelper helper = new ScrollableHelper();
    private final int touchSlop;
    private int maxY = 0;
    private float downX, downY, lastY;
    private boolean dragging = false;

    public ScrollableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public ScrollableHelper getHelper() {
        return helper;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View header = getChildAt(0);
        if (header != null) {
            // An unspecified height lets the header report its full natural height, and that
            // height becomes the scroll range.
            measureChildWithMargins(header, widthMeasureSpec, 0, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0);
            maxY = header.getMeasuredHeight();
        }
        // the rest gets the full height, so it fills the view once the header is scrolled away
        int height = MeasureSpec.getSize(heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? heightMeasureSpec : MeasureSpec.makeMeasureSpec(height + maxY, MeasureSpec.EXACTLY));
    }

    @Override
    public void scrollTo(int x, int y) {
        // scrollBy also ends up here, so with a 200px header, scrollY 150 and an upward move of
        // 80, the result is 200 rather than 230.
        super.scrollTo(x, Math.max(0, Math.min(y, maxY)));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = lastY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = lastY - ev.getY();
                // A drag starts only after vertical travel passes the touch slop and is larger
                // than horizontal travel, so sideways swipes stay with the children.
                if (!dragging && Math.abs(ev.getY() - downY) > touchSlop
                        && Math.abs(ev.getY() - downY) > Math.abs(ev.getX() - downX)) {
                    dragging = true;
                }
                lastY = ev.getY();
                // A positive dy means the finger moved up, and the header hides until it is fully
                // gone. On a downward move it comes back only while the inner view cannot scroll
                // further up.
                boolean headerMoves = dy > 0 ? getScrollY() < maxY : getScrollY() > 0 && helper.isTop();
                if (dragging && headerMoves) {
                    scrollBy(0, (int) dy);
                    // A cancel copy tells the children to drop their gesture, and returning true
                    // keeps this move from them.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
