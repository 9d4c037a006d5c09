/*
 * Holds a checked flag, which onDraw renders as a pill-shaped track with a white knob at its left
 * or right end. The view's own click listener flips the flag through setChecked and then tells the
 * listener set by onStateChangeListener. Calling setChecked directly only redraws.
 */
package com.brarador.buddhas.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * On/off switch drawn as a rounded track with a round knob. A tap flips it and reports the new
 * state; setChecked changes it silently.
 */
public class SwitchButton extends View {

    public interface onStateChangeListener {
        void onStateChanged(boolean isOn);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private boolean checked = false;
    private onStateChangeListener listener;

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new state is applied before the listener runs, so the listener gets the
                // value now shown.
                setChecked(!checked);
                if (listener != null) listener.onStateChanged(checked);
            }
        });
    }

    public void onStateChangeListener(onStateChangeListener listener) {
        this.listener = listener;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A radius of half the height makes the track ends semicircles. The knob is 2dp smaller
        // than that radius and centred r from its end.
        float h = getHeight(), w = getWidth(), r = h / 2;
        rect.set(0, 0, w, h);
        paint.setColor(checked ? 0xff4cd964 : 0xffe5e5e5);
        canvas.drawRoundRect(rect, r, r, paint);
        paint.setColor(0xffffffff);
        canvas.drawCircle(checked ? w - r : r, r, r - 2 * getResources().getDisplayMetrics().density, paint);
    }
}
