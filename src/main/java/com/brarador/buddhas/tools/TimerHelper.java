/*
 * A single Runnable reposts itself on the main looper while the running flag is set. startTimer
 * resets the timer and schedules the first run after delay. stopTimer clears the flag and removes
 * any pending post.
 */
package com.brarador.buddhas.tools;

import android.os.Handler;
import android.os.Looper;

/**
 * 循环定时器：延迟 delay 毫秒后每隔 period 毫秒在主线程调用一次 process()
 */
public class TimerHelper {

    public interface TimerProcessor {
        void process();
    }

    private int delay;
    private int period;
    private TimerProcessor processor;
    private boolean running = false;
    private Handler handler = new Handler(Looper.getMainLooper());

    private Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Covers a run that was already dispatched when stopTimer was called.
            if (!running) return;
            processor.process();
            // Checks again because process() may have called stopTimer. For example, delay 1000
            // and period 500 run at about 1 s, 1.5 s and 2 s, plus the time process takes.
            if (running) handler.postDelayed(this, period);
        }
    };

    public TimerHelper(int delay, int period, TimerProcessor processor) {
        this.delay = delay;
        this.period = period;
        this.processor = processor;
    }

    public void startTimer() {
        // Resets first, so calling startTimer twice does not double the rate.
        stopTimer();
        running = true;
        handler.postDelayed(tick, delay);
    }

    public void stopTimer() {
        running = false;
        handler.removeCallbacks(tick);
    }
}
