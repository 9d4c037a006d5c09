package com.brarador.buddhas.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * Endless ViewPager for a CarouselPagerAdapter. setCurrentItem(i) picks real page i near the middle
 * of the endless range, so it can be swiped both ways. setLifeCycle(LIFE_CYCLE_START) turns the page
 * every PLAY_INTERVAL ms; any other value stops that.
 */
public class CarouselViewPager extends ViewPager {

    private static final int LIFE_CYCLE_START = 0;
    private static final int PLAY_INTERVAL = 3000;

    private boolean playing = false;

    private final Runnable playTask = new Runnable() {
        @Override
        public void run() {
            // Stops rescheduling itself when not playing or with 0 or 1 page. Only setLifeCycle
            // starts it again.
            if (playing && getAdapter() != null && getAdapter().getCount() > 1) {
                // The two-argument setCurrentItem is not overridden, so this moves one pager
                // position with no remapping.
                setCurrentItem(getCurrentItem() + 1, true);
                postDelayed(this, PLAY_INTERVAL);
            }
        }
    };

    public CarouselViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLifeCycle(int lifeCycle) {
        playing = lifeCycle == LIFE_CYCLE_START;
        // Any pending turn is dropped first so repeated calls never stack timers.
        removeCallbacks(playTask);
        if (playing) postDelayed(playTask, PLAY_INTERVAL);
    }

    @Override
    public void setCurrentItem(int item) {
        PagerAdapter adapter = getAdapter();
        if (adapter instanceof CarouselPagerAdapter) {
            int count = ((CarouselPagerAdapter<?>) adapter).getCountOfVisual();
            // Jumps to the middle of the range. With 5 real pages, item 2 gives 5*500+2 = 2502,
            // leaving about 2500 pages to swipe either way.
            if (count > 1) item = count * (CarouselPagerAdapter.LOOPS / 2) + item % count;
        }
        super.setCurrentItem(item);
    }

    @Override
    protected void onDetachedFromWindow() {
        // playing is left unchanged, and nothing here reposts the task on reattach.
        removeCallbacks(playTask);
        super.onDetachedFromWindow();
    }
}
