/*
 * Outlines text by drawing the layout twice: first with a thick dark stroke, then with the normal
 * fill on top through TextView's own onDraw.
 */
package com.brarador.buddhas.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView drawn with an outline stroke under its fill (gift combo numbers).
 */
public class MagicTextView extends TextView {

    private static final int STROKE_COLOR = 0xff7a3a00;

    public MagicTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (getLayout() != null) {
            Paint paint = getPaint();
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
            paint.setColor(STROKE_COLOR);
            canvas.save();
            // Translating by the text padding places the stroke pass at the same origin the normal
            // draw uses, so the outline lines up with the fill.
            canvas.translate(getCompoundPaddingLeft(), getExtendedPaddingTop());
            getLayout().draw(canvas);
            canvas.restore();
            // Puts the paint back to fill, so the second pass is not stroked.
            paint.setStyle(Paint.Style.FILL);
        }
        super.onDraw(canvas);
    }
}
