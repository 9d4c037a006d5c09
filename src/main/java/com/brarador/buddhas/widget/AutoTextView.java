package com.brarador.buddhas.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * One-line label that scrolls (marquee) when its text is wider than the view.
 */
public class AutoTextView extends TextView {

    public AutoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // -1 repeats the marquee forever.
        setMarqueeRepeatLimit(-1);
    }

    /**
     * A marquee only scrolls on a focused view. Always reporting focus keeps it scrolling without
     * taking real focus.
     */
    @Override
    public boolean isFocused() {
        return true;
    }
}
