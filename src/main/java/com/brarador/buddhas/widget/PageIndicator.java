/*
 * Draws one dot per page and highlights the current page with an opaque dot. The setters store the
 * count or index and request a redraw. The drawing is a static helper so other views can paint the
 * same row of dots on their own canvas.
 */
package com.brarador.buddhas.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Row of dots, one per page, with the current page's dot highlighted.
 */
public class PageIndicator extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int pageCount = 0, pageIndex = 0;

    public PageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
        invalidate();
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawDots(canvas, paint, this, pageCount, pageIndex);
    }

    /** Dots centred in the view; also used by CarouselIndicator. */
    static void drawDots(Canvas canvas, Paint paint, View view, int count, int selected) {
        // A zero or negative count draws nothing.
        if (count <= 0) return;
        int width = view.getWidth(), height = view.getHeight();
        // The radius is 3 dp, capped at half the view height so the dots fit in a short view.
        float radius = Math.min(height / 2f, 3 * view.getResources().getDisplayMetrics().density);
        float gap = radius * 4;
        // The row is centred: with density 2, the radius is 6 and the gap 24, so 3 dots in 200 px
        // start at x = (200 - 48) / 2 = 76 and sit at 76, 100 and 124.
        float x = (width - gap * (count - 1)) / 2f;
        for (int i = 0; i < count; i++) {
            // An index outside 0..count-1 leaves every dot half-transparent.
            paint.setColor(i == selected ? 0xffffffff : 0x80ffffff);
            canvas.drawCircle(x + gap * i, height / 2f, radius, paint);
        }
    }
}
