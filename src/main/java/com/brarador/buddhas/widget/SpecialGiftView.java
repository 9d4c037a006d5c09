/*
 * Keeps a running special gift's id and progress, and draws a progress ring with a percentage over
 * the frame's children. setSpecialData is the only writer: it clamps the progress, shows the view
 * only for a positive id, and asks for a redraw. getSpecialId lets callers read the id back.
 */
package com.brarador.buddhas.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Special-gift button of the live room: shown while a special gift (id > 0) is running, with a
 * ring filled to its progress (0-100) and the percentage in the middle.
 */
public class SpecialGiftView extends FrameLayout {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int specialId = 0;
    private int progress = 0;

    public SpecialGiftView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        setVisibility(GONE);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setSpecialData(int specialId, int progress) {
        this.specialId = specialId;
        // Values outside 0-100 are clamped, so 130 draws as a full ring labelled 100%.
        this.progress = Math.max(0, Math.min(100, progress));
        setVisibility(specialId > 0 ? VISIBLE : GONE);
        invalidate();
    }

    public int getSpecialId() {
        return specialId;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        float density = getResources().getDisplayMetrics().density;
        float stroke = 3 * density;
        // The oval is inset by the stroke width so the ring stays inside the view's bounds.
        oval.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(0x66ffffff);
        canvas.drawArc(oval, 0, 360, false, paint);
        paint.setColor(0xffffc600);
        // The arc starts at the top and sweeps 3.6 degrees per percent, so a progress of 25 covers
        // 90 degrees.
        canvas.drawArc(oval, -90, 3.6f * progress, false, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xffffffff);
        paint.setTextSize(11 * density);
        canvas.drawText(progress + "%", getWidth() / 2f, (getHeight() - paint.ascent() - paint.descent()) / 2, paint);
    }
}
