/*
 * Wraps CountDownTimer so a countdown can pause and resume. Each tick stores the remaining time,
 * and start builds a fresh CountDownTimer from that remainder. Subclasses receive the same onTick
 * and onFinish calls. Pause and cancel both only stop the current timer and leave the remainder in
 * place.
 */
package com.brarador.buddhas.tools;

import android.os.CountDownTimer;

/**
 * 可暂停/继续的倒计时
 */
public abstract class CustomCountDownTimer {

    private final long countDownInterval;
    private long millisRemaining;
    private CountDownTimer timer;

    public CustomCountDownTimer(long millisInFuture, long countDownInterval) {
        this.millisRemaining = millisInFuture;
        this.countDownInterval = countDownInterval;
    }

    public abstract void onTick(long millisUntilFinished);

    public abstract void onFinish();

    public synchronized void start() {
        // Stops any running timer first so two never tick at the same time.
        cancel();
        timer = new CountDownTimer(millisRemaining, countDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Storing the remainder lets start resume rather than restart. For example, paused
                // at 42000 of 60000 ms, the next start counts down from 42000.
                millisRemaining = millisUntilFinished;
                CustomCountDownTimer.this.onTick(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                millisRemaining = 0;
                CustomCountDownTimer.this.onFinish();
            }
        };
        timer.start();
    }

    public synchronized void cancel() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    //暂停时保留剩余时间
    public void pause() {
        cancel();
    }

    public void resume() {
        // Does nothing while a timer is running, or after finishing, since onFinish sets the
        // remainder to 0.
        if (timer == null && millisRemaining > 0) start();
    }
}
