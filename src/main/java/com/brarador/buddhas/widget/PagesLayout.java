/*
 * Exposes PagerLayout's page callback under the OnPagesListener type. It wraps the listener in an
 * OnPageListener that forwards each position unchanged.
 */
package com.brarador.buddhas.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * PagerLayout under the listener name OnPagesListener.
 */
public class PagesLayout extends PagerLayout {

    public interface OnPagesListener {
        void onPageChange(int position);
    }

    public PagesLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPagesListener(final OnPagesListener listener) {
        // A null listener clears the callback instead of wrapping null.
        setOnPageListener(listener == null ? null : new OnPageListener() {
            @Override
            public void onPageChange(int position) {
                listener.onPageChange(position);
            }
        });
    }
}
