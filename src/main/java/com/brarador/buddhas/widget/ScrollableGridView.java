package com.brarador.buddhas.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/**
 * GridView that is the inner scrollable view of a ScrollableLayout.
 */
public class ScrollableGridView extends GridView implements ScrollableHelper.ScrollableContainer {

    public ScrollableGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The grid itself is the view whose top decides whether ScrollableLayout moves its header.
     */
    @Override
    public View getScrollableView() {
        return this;
    }
}
