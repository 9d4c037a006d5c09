package com.brarador.buddhas.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The live room's lucky-bag icon: the same frame-animated image view as DailyImageView.
 */
public class FubaoImageView extends DailyImageView {

    /**
     * Adds nothing to DailyImageView beyond a separate type name.
     */
    public FubaoImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
