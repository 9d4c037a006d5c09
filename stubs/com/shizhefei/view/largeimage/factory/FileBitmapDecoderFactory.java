// Stand-in for LargeImageView's FileBitmapDecoderFactory: decodes an image file.
package com.shizhefei.view.largeimage.factory;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

public class FileBitmapDecoderFactory implements BitmapDecoderFactory {

    private final String mPath;

    public FileBitmapDecoderFactory(File file) {
        mPath = file.getAbsolutePath();
    }

    @Override
    public Bitmap decode(BitmapFactory.Options options) {
        // Unreadable files return null. The library throws IOException instead.
        return BitmapFactory.decodeFile(mPath, options);
    }
}
