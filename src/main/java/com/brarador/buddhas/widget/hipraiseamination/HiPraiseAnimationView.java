/*
 * The hearts list is shared between addPraise, which may run off the UI thread (hence the lock and
 * postInvalidate), and onDraw. Each frame draws every heart at the current uptime and drops hearts
 * whose flight is over. A new frame is requested only while the view is running and hearts remain.
 * stop empties the list.
 */
package com.brarador.buddhas.widget.hipraiseamination;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Draws the floating hearts added with addPraise while started.
 */
public class HiPraiseAnimationView extends View {

    private final List<HiPraise> praises = new ArrayList<HiPraise>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private boolean running = false;

    public HiPraiseAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void start() {
        running = true;
        invalidate();
    }

    public void stop() {
        running = false;
        synchronized (praises) {
            praises.clear();
        }
        invalidate();
    }

    public void addPraise(HiPraise praise) {
        // Hearts added while stopped are discarded, not queued.
        if (!running) return;
        synchronized (praises) {
            praises.add(praise);
        }
        // postInvalidate is used because it may be called from a non-UI thread.
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        long now = SystemClock.uptimeMillis();
        synchronized (praises) {
            Iterator<HiPraise> iterator = praises.iterator();
            while (iterator.hasNext()) {
                // Removing through the iterator avoids a ConcurrentModificationException;
                // HiPraise.draw returns false once its three seconds have passed.
                if (!iterator.next().draw(canvas, paint, now, getWidth(), getHeight())) iterator.remove();
            }
            // The frame loop ends by itself when the list empties, and the next addPraise starts
            // it again.
            if (running && !praises.isEmpty()) postInvalidateOnAnimation();
        }
    }
}
