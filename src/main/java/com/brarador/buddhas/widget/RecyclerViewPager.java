package com.brarador.buddhas.widget;

import android.content.Context;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * RecyclerView that settles on one whole item at a time, like a ViewPager.
 */
public class RecyclerViewPager extends RecyclerView {

    /**
     * PagerSnapHelper makes every fling or drag come to rest with one item centred in the view.
     */
    public RecyclerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        new PagerSnapHelper().attachToRecyclerView(this);
    }
}
