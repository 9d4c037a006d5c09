// Stand-in for LargeImageView's InputStreamBitmapDecoderFactory: decodes an image stream (read once, kept for the two decode passes).
package com.shizhefei.view.largeimage.factory;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class InputStreamBitmapDecoderFactory implements BitmapDecoderFactory {

    private InputStream mInputStream;
    private byte[] mData;

    public InputStreamBitmapDecoderFactory(InputStream inputStream) {
        mInputStream = inputStream;
    }

    @Override
    public Bitmap decode(BitmapFactory.Options options) throws IOException {
        // The whole stream is held in memory as bytes. The library hands the stream to
        // BitmapRegionDecoder.
        if (mData == null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = mInputStream.read(buffer)) > 0) out.write(buffer, 0, n);
            mInputStream.close();
            mInputStream = null;
            mData = out.toByteArray();
        }
        return BitmapFactory.decodeByteArray(mData, 0, mData.length, options);
    }
}
