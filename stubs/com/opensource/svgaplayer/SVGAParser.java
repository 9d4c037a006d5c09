// Stand-in for SVGAPlayer's SVGAParser: SVGA decoding is a renderer this stand-in does not have, so each parse reads the source and reports onError.
package com.opensource.svgaplayer;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

public class SVGAParser {

    public interface ParseCompletion {
        void onComplete(SVGAVideoEntity videoItem);

        void onError();
    }

    private final Context mContext;

    public SVGAParser(Context context) {
        mContext = context;
    }

    public void parse(String assetName, ParseCompletion callback) {
        try {
            parse(mContext.getAssets().open(assetName), assetName, callback);
        } catch (IOException e) {
            callback.onError();
        }
    }

    public void parse(InputStream inputStream, String cacheKey, ParseCompletion callback) {
        try {
            inputStream.close();
        } catch (IOException e) {
            Log.w("SVGAParser", e);
        }
        // Runs before parse returns; SVGAParser decodes asynchronously.
        callback.onError();
    }
}
