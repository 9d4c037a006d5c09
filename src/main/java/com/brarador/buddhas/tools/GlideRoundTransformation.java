/*
 * Glide transformation that redraws a bitmap at its own size with rounded corners. It paints
 * through a bitmap shader onto a pooled or newly created ARGB_8888 bitmap.
 */
package com.brarador.buddhas.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Glide 圆角裁剪，radius 为圆角半径（px）
 */
public class GlideRoundTransformation extends BitmapTransformation {

    public enum CornerType {
        /**
         * ALL is the only value. The corner type goes into the cache id but does not change the
         * drawing.
         */
        ALL
    }

    private int radius;
    private CornerType cornerType;

    public GlideRoundTransformation(Context context, int radius, CornerType cornerType) {
        super(context);
        this.radius = radius;
        this.cornerType = cornerType;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();
        Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setShader(new BitmapShader(toTransform, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
        // The same radius is used for x and y, and only the area inside the rounded rectangle is
        // painted.
        canvas.drawRoundRect(new RectF(0, 0, width, height), radius, radius, paint);
        return result;
    }

    @Override
    public String getId() {
        // The cache id includes radius and corner type, so for example radius 8 and radius 12 are
        // cached as different results.
        return getClass().getName() + radius + cornerType;
    }
}
