package com.brarador.buddhas.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Tab strip for pager adapters that implement SmartTabProvider; behaves as PagerTabStrip.
 */
public class SmartTabLayout extends PagerTabStrip {

    /**
     * Adds no behaviour of its own to PagerTabStrip.
     */
    public SmartTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
