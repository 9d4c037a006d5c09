/*
 * Lays adapter views side by side in one horizontal LinearLayout inside the scroll view.
 * setAdapter moves the DataSetObserver from the old adapter to the new one and fills at once.
 * After that, each onChanged from the adapter re-runs the same fill, which reuses children by
 * position and trims the surplus.
 */
package com.brarador.buddhas.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * Horizontal strip whose items come from an adapter; rebuilt when the adapter's data changes.
 */
public class ScrollHorizontalView extends HorizontalScrollView {

    private LinearLayout container;
    private BaseAdapter adapter;

    /**
     * Registered only on the current adapter, so notifyDataSetChanged on it rebuilds the strip.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillItems();
        }
    };

    public ScrollHorizontalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        addView(container, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setAdapter(BaseAdapter adapter) {
        if (this.adapter != null) this.adapter.unregisterDataSetObserver(observer);
        this.adapter = adapter;
        if (adapter != null) adapter.registerDataSetObserver(observer);
        fillItems();
    }

    /**
     * Offers the child at each position to getView as the view to reuse, and a different returned
     * view replaces it in place. With 5 children and a count of 3, positions 0-2 are refreshed and
     * the loop at the end removes index 3 twice. A null adapter gives a count of 0 and clears
     * every child.
     */
    private void fillItems() {
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            android.view.View old = i < container.getChildCount() ? container.getChildAt(i) : null;
            android.view.View item = adapter.getView(i, old, container);
            if (item != old) {
                if (old != null) container.removeViewAt(i);
                container.addView(item, i);
            }
        }
        while (container.getChildCount() > count) container.removeViewAt(count);
    }
}
