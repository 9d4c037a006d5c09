/*
 * Builds the pull-to-refresh header row. Its static addSpinnerRow also fills the load-more footer,
 * so both use the same layout.
 */
package com.brarador.buddhas.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshHeader;

/**
 * Refresh header view (spinner and hint) given to the page's SmartRefreshLayout.
 */
public class ClassicsHeader extends LinearLayout implements RefreshHeader {

    public ClassicsHeader(Context context) {
        super(context);
        addSpinnerRow(this, "下拉刷新");
    }

    static void addSpinnerRow(LinearLayout row, String hint) {
        Context context = row.getContext();
        // size is 20 dp in pixels. The row is at least three times that tall, the spinner is size
        // square, and the hint is indented by half of size.
        int size = (int) (20 * context.getResources().getDisplayMetrics().density);
        row.setGravity(Gravity.CENTER);
        row.setMinimumHeight(size * 3);
        row.addView(new ProgressBar(context), new LayoutParams(size, size));
        TextView text = new TextView(context);
        text.setText(hint);
        text.setTextColor(0xff999999);
        text.setPadding(size / 2, 0, 0, 0);
        row.addView(text);
    }
}
