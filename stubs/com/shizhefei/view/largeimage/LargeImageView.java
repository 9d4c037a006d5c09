// Stand-in for LargeImageView: an ImageView that decodes a big image subsampled to about twice the screen size (no tiles, no zoom).
package com.shizhefei.view.largeimage;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.ImageView;

import com.shizhefei.view.largeimage.factory.BitmapDecoderFactory;

import java.io.IOException;

public class LargeImageView extends ImageView {

    public LargeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImage(int drawableRes) {
        setImageResource(drawableRes);
    }

    /**
     * Both decode passes run on the calling thread. The library loads its tiles in the background.
     */
    public void setImage(BitmapDecoderFactory factory) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            factory.decode(options);
            DisplayMetrics dm = getResources().getDisplayMetrics();
            int sample = 1;
            while (options.outWidth / sample > dm.widthPixels * 2 || options.outHeight / sample > dm.heightPixels * 2) {
                sample *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
            setImageBitmap(factory.decode(options));
        } catch (IOException e) {
            Log.w("LargeImageView", e);
            setImageDrawable(null);
        }
    }
}
