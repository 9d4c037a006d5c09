/*
 * Shows progress on a seek bar that ignores touch, and draws the progress value followed by "%"
 * above the thumb position. The text's x follows the progress ratio across the padded track.
 */
package com.brarador.buddhas.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * Read-only seek bar for a fund-raising progress: the user cannot drag it, and the percentage is
 * drawn over the thumb.
 */
public class ProgressSeekBar extends SeekBar {

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ProgressSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setColor(0xfffc9153);
        // 10 sp, so the label scales with the user's font size.
        textPaint.setTextSize(10 * getResources().getDisplayMetrics().scaledDensity);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Drags and taps are never consumed, so the progress changes only from code.
        return false;
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        // Progress beyond max is held at the track's end, and a max of 0 puts the label at the
        // start.
        float ratio = getMax() > 0 ? Math.min(1f, (float) getProgress() / getMax()) : 0;
        float x = getPaddingLeft() + width * ratio;
        // The number shown is the raw progress, so it reads as a percentage only when max is 100.
        // Subtracting ascent and descent centres the text vertically.
        canvas.drawText(getProgress() + "%", x, (getHeight() - textPaint.ascent() - textPaint.descent()) / 2, textPaint);
    }
}
