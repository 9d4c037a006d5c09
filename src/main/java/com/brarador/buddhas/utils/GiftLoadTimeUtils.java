/*
 * Shows a circular countdown view over a FrameLayout for 5 seconds, then removes it and calls the
 * listener.
 */
package com.brarador.buddhas.utils;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.FrameLayout;

import com.brarador.buddhas.R;
import com.brarador.buddhas.widget.CircleProgressView;

public class GiftLoadTimeUtils {
    private FrameLayout frameLayout;
    private OnGiftLoadTimeListener loadTimeListener;
    private CircleProgressView progressView;

    public GiftLoadTimeUtils(FrameLayout frameLayout, OnGiftLoadTimeListener loadTimeListener) {
        this.frameLayout = frameLayout;
        this.loadTimeListener = loadTimeListener;
    }

    public void start() {
        // A new progress view is inflated on every start.
        progressView = (CircleProgressView) View.inflate(frameLayout.getContext(),R.layout.item_gift_load_progress, null);
        CountDownTimer timer = new CountDownTimer(5000, 50) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The cast applies before the division, so 5000 ms left gives 100 and 2500 ms
                // gives 50; progress falls toward 0 in 50 ms steps.
                progressView.setProgress((int) millisUntilFinished / 50);
            }

            @Override
            public void onFinish() {
                frameLayout.removeView(progressView);
                // The listener must be non-null, or this throws once the countdown ends.
                loadTimeListener.onFinish();
            }
        };

        frameLayout.addView(progressView);
        timer.start();
    }

    public interface OnGiftLoadTimeListener{
        void onFinish();
    }
}
