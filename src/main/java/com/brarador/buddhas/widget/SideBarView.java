/*
 * Draws 27 index letters in equal rows over the view's height and maps a touch's y to a row. A
 * touch stores the row in selected, which onDraw uses to colour that letter. The listener hears a
 * letter only when the row changes, and lifting or cancelling clears the highlight.
 */
package com.brarador.buddhas.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A-Z index bar: touching or sliding over a letter reports it to OnTouchSelectListener.
 */
public class SideBarView extends View {

    public interface OnTouchSelectListener {
        void onTouchListener(String character);
    }

    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnTouchSelectListener listener;
    private int selected = -1;

    public SideBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnTouchSelectListener(OnTouchSelectListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Text is capped at 12sp but shrinks to 80% of a row on short bars. The baseline offset
        // centres each glyph in its row, since ascent is negative.
        float cell = getHeight() / (float) LETTERS.length;
        paint.setTextSize(Math.min(cell * 0.8f, 12 * getResources().getDisplayMetrics().scaledDensity));
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == selected ? 0xff975732 : 0xff666666);
            canvas.drawText(LETTERS[i], getWidth() / 2f, cell * i + (cell - paint.ascent() - paint.descent()) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            selected = -1;
        } else if (getHeight() > 0) {
            // With a height of 540, y = 100 gives 100 / 540 * 27 = 5, which is the letter F.
            int index = (int) (event.getY() / getHeight() * LETTERS.length);
            if (index >= 0 && index < LETTERS.length && index != selected) {
                selected = index;
                if (listener != null) listener.onTouchListener(LETTERS[index]);
            }
        }
        invalidate();
        // Returning true keeps the whole gesture coming here, so sliding keeps updating the
        // selection.
        return true;
    }
}
