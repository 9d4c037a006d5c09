/*
 * Header built in code: a 24 dp spinner placed 100 dp from the left and a centred grey 13 sp hint.
 * The layout calls onPulling while the user drags and onRefreshing once the refresh starts.
 */
package com.brarador.buddhas.widget.twink.header;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Pull-down header of TwinklingRefreshLayout: a spinner and a hint text.
 */
public class LoadingHView extends FrameLayout {

    private ProgressBar progressBar;
    private TextView hintText;

    public LoadingHView(Context context) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        progressBar = new ProgressBar(context);
        int size = (int) (24 * density);
        LayoutParams params = new LayoutParams(size, size, Gravity.CENTER_VERTICAL | Gravity.LEFT);
        params.leftMargin = (int) (100 * density);
        addView(progressBar, params);
        hintText = new TextView(context);
        hintText.setTextSize(13);
        hintText.setTextColor(0xff999999);
        addView(hintText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        onPulling(0);
    }

    /** fraction: pulled distance / refresh distance. */
    public void onPulling(float fraction) {
        progressBar.setVisibility(GONE);
        // At a fraction of 1 or more, releasing would refresh, so the text switches to the release
        // hint; onRefreshing is the only call that shows the spinner.
        hintText.setText(fraction >= 1 ? "释放刷新" : "下拉刷新");
    }

    public void onRefreshing() {
        // The spinner stays visible until the next onPulling, which the layout sends from
        // finishRefreshing.
        progressBar.setVisibility(VISIBLE);
        hintText.setText("正在刷新...");
    }
}
