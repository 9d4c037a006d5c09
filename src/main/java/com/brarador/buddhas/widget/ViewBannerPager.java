/*
 * Builds one ImageView per banner and one dot per page in the caller's indicator layout, then
 * installs a fresh pager adapter over that page list. Selecting a page recolours the dots.
 * turnTask moves on one page every 4 seconds in a loop; setImagesByUrls restarts it, and
 * stopCarousel or detaching stops it.
 */
package com.brarador.buddhas.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.brarador.buddhas.tools.BannerData;

import java.util.ArrayList;
import java.util.List;

/**
 * Image banner that turns by itself: one page per BannerData picture, one dot per page in the
 * given indicator layout, taps reported with the banner index.
 */
public class ViewBannerPager extends ViewPager {

    public interface OnItemClickListener {
        void onItemListener(int position);
    }

    private static final int TURN_INTERVAL = 4000;

    /**
     * The list backing the adapter. Its pages are created in setImagesByUrls, and the adapter only
     * adds them to the container or removes them.
     */
    private final List<ImageView> pages = new ArrayList<ImageView>();
    private LinearLayout indicatorLayout;
    private OnItemClickListener onItemClickListener;

    private final Runnable turnTask = new Runnable() {
        @Override
        public void run() {
            if (pages.size() > 1) {
                setCurrentItem((getCurrentItem() + 1) % pages.size(), true);
                postDelayed(this, TURN_INTERVAL);
            }
        }
    };

    public ViewBannerPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateDots(position);
            }
        });
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setImagesByUrls(List<BannerData> banners, LinearLayout indicatorLayout) {
        this.indicatorLayout = indicatorLayout;
        pages.clear();
        indicatorLayout.removeAllViews();
        int dot = (int) (6 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < banners.size(); i++) {
            // Copied into a final local so each click reports its own banner index.
            final int index = i;
            ImageView image = new ImageView(getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Glide.with(getContext()).load(banners.get(i).picurl).into(image);
            image.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) onItemClickListener.onItemListener(index);
                }
            });
            pages.add(image);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dot, dot);
            // Dots are 6dp squares with 3dp on each side, so neighbouring dots sit 6dp apart.
            params.setMargins(dot / 2, 0, dot / 2, 0);
            indicatorLayout.addView(new View(getContext()), params);
        }
        // Installed only after the list is filled, and updateDots(0) then marks the first dot to
        // match the first page.
        setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(pages.get(position));
                return pages.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });
        updateDots(0);
        // Clearing any pending turn before posting keeps repeated calls from running several
        // timers. With 0 or 1 banners, the first run does nothing and the loop stops.
        stopCarousel();
        postDelayed(turnTask, TURN_INTERVAL);
    }

    public void stopCarousel() {
        removeCallbacks(turnTask);
    }

    private void updateDots(int selected) {
        for (int i = 0; indicatorLayout != null && i < indicatorLayout.getChildCount(); i++) {
            // The selected dot is opaque white and the rest are half-transparent. Before an
            // indicator layout is set, nothing happens.
            indicatorLayout.getChildAt(i).setBackgroundColor(i == selected ? 0xffffffff : 0x80ffffff);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Turning does not restart on reattach; only another setImagesByUrls posts it again.
        stopCarousel();
        super.onDetachedFromWindow();
    }
}
