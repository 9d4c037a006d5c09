/*
 * Keeps a dot count and a selected index, and repaints whenever either one changes;
 * PageIndicator.drawDots does the drawing with this view's shared paint.
 */
package com.brarador.buddhas.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Dots under a CarouselViewPager.
 */
public class CarouselIndicator extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int count = 0, selected = 0;

    public CarouselIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the count and the selection together, for when the set of pages changes.
     */
    public void setCount(int count, int selected) {
        this.count = count;
        this.selected = selected;
        invalidate();
    }

    public void setSelectPosition(int selected) {
        this.selected = selected;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Both values go to drawDots exactly as stored, with no range check here.
        PageIndicator.drawDots(canvas, paint, this, count, selected);
    }
}
