/*
 * Wraps a ViewPager whose pager adapter turns a BaseAdapter into pages. setAdapter moves a
 * DataSetObserver to the new adapter, and each onChanged is passed on to the pager adapter.
 * Because every page reports POSITION_NONE, each change destroys the live pages and rebuilds them
 * from getView. The selected page is reported to the PositionListener. turnTask, started by
 * startAutoTurn, moves on one page every 4 seconds until there are fewer than two pages or the
 * view is detached.
 */
package com.brarador.buddhas.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

/**
 * Pager whose pages come from a BaseAdapter's getView. Page changes go to the PositionListener
 * (by default the hosting activity when it implements the interface); startAutoTurn turns the pages
 * in a loop.
 */
public class UiPagerView extends FrameLayout {

    public interface PositionListener {
        void onPositionChange(int position);
    }

    private static final int TURN_INTERVAL = 4000;

    private final ViewPager viewPager;
    private BaseAdapter adapter;
    private PositionListener positionListener;
    private boolean autoTurn = false;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            pagerAdapter.notifyDataSetChanged();
        }
    };

    private final PagerAdapter pagerAdapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return adapter == null ? 0 : adapter.getCount();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // convertView is always null, so the adapter builds a fresh view for every page.
            View view = adapter.getView(position, null, container);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // Makes every page be recreated on notifyDataSetChanged instead of being kept.
            return POSITION_NONE;
        }
    };

    private final Runnable turnTask = new Runnable() {
        @Override
        public void run() {
            int count = pagerAdapter.getCount();
            if (autoTurn && count > 1) {
                // Wraps to the first page after the last, so with 3 pages, page 2 goes to 0.
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % count, true);
                // The task reposts itself only when it has turned a page, so a count of 0 or 1
                // stops the loop until startAutoTurn is called again.
                postDelayed(this, TURN_INTERVAL);
            }
        }
    };

    public UiPagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // An activity context that implements PositionListener becomes the listener with no setter
        // call; setPositionListener replaces it.
        if (context instanceof PositionListener) positionListener = (PositionListener) context;
        viewPager = new ViewPager(context);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (positionListener != null) positionListener.onPositionChange(position);
            }
        });
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setAdapter(BaseAdapter adapter) {
        if (this.adapter != null) this.adapter.unregisterDataSetObserver(observer);
        this.adapter = adapter;
        if (adapter != null) adapter.registerDataSetObserver(observer);
        pagerAdapter.notifyDataSetChanged();
    }

    public void setPositionListener(PositionListener positionListener) {
        this.positionListener = positionListener;
    }

    public void setPageIndex(int index) {
        viewPager.setCurrentItem(index);
    }

    public void startAutoTurn() {
        autoTurn = true;
        // Removing the pending task first keeps repeated calls from stacking several timers.
        removeCallbacks(turnTask);
        postDelayed(turnTask, TURN_INTERVAL);
    }

    @Override
    protected void onDetachedFromWindow() {
        // autoTurn stays true, but with the task removed, turning resumes only after another
        // startAutoTurn.
        removeCallbacks(turnTask);
        super.onDetachedFromWindow();
    }
}
