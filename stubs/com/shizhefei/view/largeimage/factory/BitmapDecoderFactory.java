// Stand-in for LargeImageView's BitmapDecoderFactory: a source the view decodes from (bounds first, then the sampled bitmap).
package com.shizhefei.view.largeimage.factory;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;

public interface BitmapDecoderFactory {
    Bitmap decode(BitmapFactory.Options options) throws IOException;
}
