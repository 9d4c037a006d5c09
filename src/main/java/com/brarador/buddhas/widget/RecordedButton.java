/*
 * Turns touches into record-button gestures through a posted long-press runnable and a few flags.
 * A press sets a timer that flags the long press. Releasing afterwards gives onLift, and a release
 * before it gives onClick. setProgress fires onOver once when a long press reaches max. Drawing
 * reads the same flags and progress: a filled disc that turns red while held, a progress ring from
 * the top, and a tick for each stored split.
 */
package com.brarador.buddhas.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * Press-and-hold record button: a round button with a progress ring (setMax/setProgress, in ms).
 * A short tap gives onClick, a long press onLongClick, releasing after a long press onLift, and
 * reaching the maximum onOver. setSplit marks the current progress on the ring; with setNotMove
 * off, dragging the finger out of the button ends the press.
 */
public class RecordedButton extends View {

    public interface OnGestureListener {
        void onLongClick();

        void onClick();

        void onLift();

        void onOver();
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private final List<Float> splits = new ArrayList<Float>();
    private OnGestureListener listener;
    /**
     * max is at least 1, so the ring's sweep never divides by zero.
     */
    private float max = 1, progress = 0;
    /**
     * over marks a press already ended by reaching max or by leaving the button, which blocks a
     * later onClick.
     */
    private boolean notMove = false, pressedLong = false, over = false;

    /**
     * Posted on each ACTION_DOWN and removed on release, so it runs only for a press held past the
     * long-press timeout.
     */
    private final Runnable longPress = new Runnable() {
        @Override
        public void run() {
            pressedLong = true;
            over = false;
            invalidate();
            if (listener != null) listener.onLongClick();
        }
    };

    public RecordedButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnGestureListener(OnGestureListener listener) {
        this.listener = listener;
    }

    public void setMax(int max) {
        this.max = Math.max(1, max);
    }

    public void setNotMove(boolean notMove) {
        this.notMove = notMove;
    }

    public void setProgress(long progress) {
        // Values above max are held at max.
        this.progress = Math.min(progress, max);
        // Tests the argument, not the clamped field, so splits are cleared only by an explicit 0.
        if (progress == 0) splits.clear();
        // Fires onOver once per long press: clearing pressedLong means the following release does
        // not also send onLift.
        if (progress >= max && pressedLong && !over) {
            over = true;
            pressedLong = false;
            if (listener != null) listener.onOver();
        }
        invalidate();
    }

    /**
     * Truncates the stored float to whole units.
     */
    public int getCurrentPro() {
        return (int) progress;
    }

    public void setSplit() {
        // Stores the current progress as a tick position on the ring.
        splits.add(progress);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Each press starts with both flags clear.
                pressedLong = false;
                over = false;
                postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
                return true;
            case MotionEvent.ACTION_MOVE:
                // Coordinates are relative to this view, so the bounds are 0..width and 0..height.
                boolean inside = event.getX() >= 0 && event.getY() >= 0 && event.getX() <= getWidth() && event.getY() <= getHeight();
                if (!notMove && !inside) {
                    // Not a tap, so no onClick. Setting over afterwards keeps the final ACTION_UP
                    // from clicking too.
                    release(false);
                    over = true;
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Only ACTION_UP counts as a tap; a cancelled gesture never clicks.
                release(event.getActionMasked() == MotionEvent.ACTION_UP);
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void release(boolean tap) {
        // A release before the timeout stops the pending long press.
        removeCallbacks(longPress);
        // After a long press the release is reported as onLift; otherwise a tap that was not ended
        // early counts as a click.
        if (pressedLong) {
            pressedLong = false;
            if (listener != null) listener.onLift();
        } else if (tap && !over && listener != null) {
            listener.onClick();
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float density = getResources().getDisplayMetrics().density;
        float stroke = 4 * density;
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(pressedLong ? 0xffff4040 : 0xffffffff);
        // The inner disc leaves two stroke widths of space for the ring.
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius - stroke * 2, paint);
        // The oval is inset by half a stroke so the ring's stroke stays inside the view.
        oval.set(getWidth() / 2f - radius + stroke / 2, getHeight() / 2f - radius + stroke / 2,
                getWidth() / 2f + radius - stroke / 2, getHeight() / 2f + radius - stroke / 2);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(0x66ffffff);
        canvas.drawArc(oval, 0, 360, false, paint);
        paint.setColor(0xffffc600);
        // Drawn clockwise from the top: with max 10000 and progress 2500 the sweep is 90 degrees.
        canvas.drawArc(oval, -90, 360 * progress / max, false, paint);
        paint.setColor(0xffffffff);
        // Each split is a 2-degree white tick at its stored share of max.
        for (Float split : splits) canvas.drawArc(oval, -90 + 360 * split / max, 2, false, paint);
    }
}
