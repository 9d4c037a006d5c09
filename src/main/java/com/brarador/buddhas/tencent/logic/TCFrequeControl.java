/*
 * Limits how often something may trigger by keeping the last counts trigger times in a ring
 * buffer; mIndex points at the oldest slot, and 0 marks a slot never used.
 */
package com.brarador.buddhas.tencent.logic;

/**
 * 频率控制：在 seconds 秒内最多允许触发 counts 次
 */
public class TCFrequeControl {
    private int mCounts = 1;
    private long mPeriodMillis = 1000;
    private long[] mTriggerTimes = new long[1];
    private int mIndex = 0;

    /**
     * Resets the history. For example, init(3, 10) lets three calls pass, then refuses calls until
     * ten seconds after the first.
     */
    public void init(int counts, int seconds) {
        mCounts = counts;
        mPeriodMillis = seconds * 1000L;
        mTriggerTimes = new long[counts];
        mIndex = 0;
    }

    /**
     * 最早一次记录已超出时间窗口时才允许触发，并记录本次时间
     */
    public boolean canTrigger() {
        long now = System.currentTimeMillis();
        long oldest = mTriggerTimes[mIndex];
        // Refused calls are not recorded.
        if (oldest != 0 && now - oldest < mPeriodMillis) {
            return false;
        }
        mTriggerTimes[mIndex] = now;
        mIndex = (mIndex + 1) % mCounts;
        return true;
    }
}
