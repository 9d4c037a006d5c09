/*
 * Shows a countdown in whole seconds in a TextView, then disables the view and calls the listener
 * when time runs out. Each tick first checks whether the activity is finishing and cancels the
 * timer if so, and the end callback is skipped when the activity is finishing.
 */
package com.brarador.buddhas.widget;

import android.app.Activity;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

/**
 * Countdown that shows the seconds left in a TextView and calls its listener at the end.
 */
public class MyCountTimer extends CountDownTimer {

    public interface OnFinishListener {
        void onFinish();
    }

    private Activity activity;
    private TextView textView;
    private OnFinishListener listener;

    public MyCountTimer(Activity activity, long millisInFuture, long countDownInterval, TextView textView, OnFinishListener listener) {
        super(millisInFuture, countDownInterval);
        this.activity = activity;
        this.textView = textView;
        this.listener = listener;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Stops ticking once the activity is closing, so a screen that is going away is not
        // updated.
        if (activity.isFinishing()) {
            cancel();
            return;
        }
        textView.setVisibility(View.VISIBLE);
        // Rounds up to whole seconds: 4001 ms gives (4001 + 999) / 1000 = 5, and 1 ms still shows
        // 1.
        textView.setText(String.valueOf((millisUntilFinished + 999) / 1000));
    }

    @Override
    public void onFinish() {
        textView.setEnabled(false);
        // The listener is optional, so a null listener only leaves the view disabled.
        if (!activity.isFinishing() && listener != null) listener.onFinish();
    }
}
