/*
 * Draws a drawable so that its vertical middle sits on the middle of the text, enlarging the line
 * when the drawable is taller than the font.
 */
package com.brarador.buddhas.tencent;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * 图标与文字行垂直居中对齐的 ImageSpan（聊天消息中的身份/等级图标）
 */
public class ImageCenterAlignSpan extends ImageSpan {

    public ImageCenterAlignSpan(Drawable drawable) {
        super(drawable);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Drawable d = getDrawable();
        int height = d.getBounds().height();
        if (fm != null) {
            Paint.FontMetricsInt pfm = paint.getFontMetricsInt();
            // center is the midpoint between ascent and descent, measured from the baseline. For
            // example, ascent -20 and descent 5 give -7, and a 30px drawable widens the ascent to
            // -22 and the descent to 8.
            int center = (pfm.descent + pfm.ascent) / 2;
            fm.ascent = Math.min(pfm.ascent, center - height / 2);
            fm.descent = Math.max(pfm.descent, center + height / 2);
            fm.top = fm.ascent;
            fm.bottom = fm.descent;
        }
        // The width comes from the bounds' right edge, so it equals the drawable width only when
        // the left bound is 0.
        return d.getBounds().right;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Drawable d = getDrawable();
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        // Shifts the drawable's top so that its middle lands at baseline y plus the text center.
        int transY = y + (fm.descent + fm.ascent) / 2 - d.getBounds().height() / 2;
        canvas.save();
        canvas.translate(x, transY);
        d.draw(canvas);
        canvas.restore();
    }
}
