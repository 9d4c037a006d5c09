/*
 * Draws its own round progress display instead of the platform drawing, because onDraw never calls
 * super. A grey full ring sits under an arc for progress/max that starts at the top. The whole
 * percentage is drawn in the middle.
 */
package com.brarador.buddhas.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Round progress bar: a ring filled by getProgress()/getMax() with the percentage in the middle.
 */
public class RoundProgressBar extends ProgressBar {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Determinate mode, so getProgress and getMax describe the value drawn.
        setIndeterminate(false);
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        float half = paint.getStrokeWidth() / 2;
        // Inset by half the stroke so the ring fits in the view.
        oval.set(half, half, getWidth() - half, getHeight() - half);
        // A max of 0 draws an empty ring; progress above max is not clamped.
        float percent = getMax() > 0 ? (float) getProgress() / getMax() : 0;
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(0xffdddddd);
        canvas.drawArc(oval, 0, 360, false, paint);
        paint.setColor(0xff975732);
        canvas.drawArc(oval, -90, 360 * percent, false, paint);
        paint.setStyle(Paint.Style.FILL);
        // The text height is a quarter of the view height.
        paint.setTextSize(getHeight() / 4f);
        // Truncates: a ratio of 0.678 shows 67%.
        canvas.drawText((int) (percent * 100) + "%", getWidth() / 2f, (getHeight() - paint.ascent() - paint.descent()) / 2, paint);
    }
}
