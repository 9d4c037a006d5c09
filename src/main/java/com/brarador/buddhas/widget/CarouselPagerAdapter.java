package com.brarador.buddhas.widget;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Endless pager adapter for CarouselViewPager: subclasses give the real page count
 * (getCountOfVisual) and build real pages (instantiateRealItem); pager positions are mapped onto
 * them modulo the real count.
 */
public abstract class CarouselPagerAdapter<V extends CarouselViewPager> extends PagerAdapter {

    /**
     * The endless range is count * LOOPS positions. For example, 5 real pages give 5000 pager
     * positions.
     */
    static final int LOOPS = 1000;

    protected final V viewPager;

    public CarouselPagerAdapter(V viewPager) {
        this.viewPager = viewPager;
    }

    public abstract int getCountOfVisual();

    /**
     * Must add the page to container and return that same View, since destroyItem casts it and
     * isViewFromObject compares by identity.
     */
    public abstract Object instantiateRealItem(ViewGroup container, int position);

    @Override
    public int getCount() {
        int count = getCountOfVisual();
        // With 0 or 1 real pages there is nothing to loop, so the plain count is used.
        return count > 1 ? count * LOOPS : count;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // With 5 real pages, pager position 2003 builds real page 3.
        return instantiateRealItem(container, position % getCountOfVisual());
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
