package com.brarador.buddhas.widget;

import android.view.View;

/**
 * Knows the inner scrollable view of a ScrollableLayout, so the layout only moves its header
 * while that view is at its top.
 */
public class ScrollableHelper {

    public interface ScrollableContainer {
        View getScrollableView();
    }

    private ScrollableContainer mCurrentContainer;

    public void setCurrentScrollableContainer(ScrollableContainer container) {
        mCurrentContainer = container;
    }

    /**
     * This is also true when no container or view is set, so the header then moves freely both
     * ways.
     */
    boolean isTop() {
        View view = mCurrentContainer == null ? null : mCurrentContainer.getScrollableView();
        return view == null || !view.canScrollVertically(-1);
    }
}
