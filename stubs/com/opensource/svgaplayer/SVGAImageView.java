// Stand-in for SVGAPlayer's SVGAImageView: an ImageView playing an SVGADrawable; with no decoded frames an animation ends at once.
package com.opensource.svgaplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SVGAImageView extends ImageView {

    private SVGACallback mCallback;
    private boolean mAnimating;

    public SVGAImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCallback(SVGACallback callback) {
        mCallback = callback;
    }

    public boolean isAnimating() {
        return mAnimating;
    }

    public void startAnimation() {
        mAnimating = true;
        // onStep and onRepeat never fire here. The library calls them during playback.
        post(new Runnable() {
            @Override
            public void run() {
                if (mAnimating) {
                    mAnimating = false;
                    if (mCallback != null) mCallback.onFinished();
                }
            }
        });
    }

    public void stopAnimation() {
        mAnimating = false;
    }
}
