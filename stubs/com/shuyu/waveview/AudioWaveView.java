// Stand-in for the GSYRecordWave library's AudioWaveView: draws the amplitudes of its data list as a centred bar waveform while started.
package com.shuyu.waveview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

public class AudioWaveView extends View {

    private static final long FRAME_MS = 50;

    private final ArrayList<Short> mRecList = new ArrayList<>();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean mRunning;

    private final Runnable mFrame = new Runnable() {
        @Override
        public void run() {
            if (mRunning) {
                invalidate();
                postDelayed(this, FRAME_MS);
            }
        }
    };

    public AudioWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.WHITE);
        mPaint.setStrokeWidth(getResources().getDisplayMetrics().density);
    }

    public ArrayList<Short> getRecList() {
        return mRecList;
    }

    public void startView() {
        if (mRunning) return;
        mRunning = true;
        post(mFrame);
    }

    public void stopView() {
        mRunning = false;
        removeCallbacks(mFrame);
        synchronized (mRecList) {
            mRecList.clear();
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float mid = getHeight() / 2f;
        float step = mPaint.getStrokeWidth();
        canvas.drawLine(0, mid, getWidth(), mid, mPaint);
        synchronized (mRecList) {
            float x = getWidth() - mRecList.size() * step;
            for (Short value : mRecList) {
                float half = Math.abs(value) / (float) Short.MAX_VALUE * mid;
                canvas.drawLine(x, mid - half, x, mid + half, mPaint);
                x += step;
            }
        }
    }
}
