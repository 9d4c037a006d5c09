/*
 * Shows text that collapses to five lines, with a toggle under it, for recycled list rows. setText
 * lays the text out in full and measures its line count after layout. It then applies the row's
 * stored collapsed flag. A click flips the flag, writes it back to the shared array and applies
 * the state again.
 */
package com.brarador.buddhas.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brarador.buddhas.R;

/**
 * Text that shows at most MAX_COLLAPSED_LINES lines with a "全文"/"收起" toggle below it. The
 * collapsed state of each list row is kept in the SparseBooleanArray given to setText.
 */
public class ExpandableTextView extends LinearLayout implements View.OnClickListener {

    private static final int MAX_COLLAPSED_LINES = 5;

    private TextView textView;
    private TextView toggleView;
    private SparseBooleanArray collapsedStatus;
    private int position;
    private boolean collapsed = true, tooLong = false;

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        findViews();
    }

    private void findViews() {
        // Runs only once, so the fallback views are never added twice when both onFinishInflate
        // and setText call it.
        if (textView != null) return;
        textView = (TextView) findViewById(R.id.expandable_text);
        // If the layout has no view with this id, a plain TextView is created and placed first.
        if (textView == null) {
            textView = new TextView(getContext());
            addView(textView, 0);
        }
        toggleView = (TextView) findViewById(R.id.expand_collapse);
        if (toggleView == null) {
            toggleView = new TextView(getContext());
            toggleView.setTextColor(0xff5b7cad);
            addView(toggleView);
        }
        toggleView.setOnClickListener(this);
    }

    public void setText(String text, SparseBooleanArray collapsedStatus, int position) {
        findViews();
        this.collapsedStatus = collapsedStatus;
        this.position = position;
        // Rows that are not in the array yet default to collapsed.
        collapsed = collapsedStatus.get(position, true);
        // The line limit is lifted before measuring, so getLineCount counts the full new text and
        // not the previous row's limit.
        textView.setMaxLines(Integer.MAX_VALUE);
        textView.setText(text);
        toggleView.setVisibility(GONE);
        // the line count is known only after layout
        textView.post(new Runnable() {
            @Override
            public void run() {
                tooLong = textView.getLineCount() > MAX_COLLAPSED_LINES;
                applyState();
            }
        });
    }

    private void applyState() {
        toggleView.setVisibility(tooLong ? VISIBLE : GONE);
        // Only long text is ever clipped; short text keeps unlimited lines even when collapsed is
        // true.
        textView.setMaxLines(tooLong && collapsed ? MAX_COLLAPSED_LINES : Integer.MAX_VALUE);
        toggleView.setText(collapsed ? "全文" : "收起");
    }

    @Override
    public void onClick(View v) {
        collapsed = !collapsed;
        // Saving the flag by position lets a recycled view restore this row's state on its next
        // setText.
        if (collapsedStatus != null) collapsedStatus.put(position, collapsed);
        applyState();
    }
}
