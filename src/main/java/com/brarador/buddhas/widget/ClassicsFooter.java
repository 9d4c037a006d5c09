package com.brarador.buddhas.widget;

import android.content.Context;
import android.widget.LinearLayout;

import com.scwang.smartrefresh.layout.api.RefreshFooter;

/**
 * Load-more footer view (spinner and hint) given to the page's SmartRefreshLayout.
 */
public class ClassicsFooter extends LinearLayout implements RefreshFooter {

    public ClassicsFooter(Context context) {
        super(context);
        // Uses the header's spinner row, so header and footer differ only in hint text.
        ClassicsHeader.addSpinnerRow(this, "加载更多");
    }
}
