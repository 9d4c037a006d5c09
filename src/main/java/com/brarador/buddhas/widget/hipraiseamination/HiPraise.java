package com.brarador.buddhas.widget.hipraiseamination;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.Random;

/**
 * One floating heart: rises from the bottom centre along a random curve and fades out.
 */
public class HiPraise {

    private static final long DURATION = 3000;
    private static final Random RANDOM = new Random();

    private final Bitmap bitmap;
    private final float swing1, swing2;
    private long startTime = -1;

    public HiPraise(Bitmap bitmap) {
        this.bitmap = bitmap;
        // Each swing lies in [-1, 1).
        swing1 = RANDOM.nextFloat() * 2 - 1;
        swing2 = RANDOM.nextFloat() * 2 - 1;
    }

    /** Draws the heart at time now; returns false once its flight is over. */
    boolean draw(Canvas canvas, Paint paint, long now, int width, int height) {
        // The flight clock starts at the first draw, not at construction.
        if (startTime < 0) startTime = now;
        float t = (now - startTime) / (float) DURATION;
        // A heart with a null bitmap is removed on its first draw.
        if (t >= 1 || bitmap == null) return false;
        float u = 1 - t;
        // cubic curve from the bottom centre to the top, bent by the two random swings
        float startX = (width - bitmap.getWidth()) / 2f;
        float x = startX + width / 2f * (3 * u * u * t * swing1 + 3 * u * t * t * swing2) * 0.8f;
        // Moves from the bottom at t = 0 to the top at t = 1.
        float y = (height - bitmap.getHeight()) * u;
        // Fully opaque for the first half, then fades linearly: at t = 0.75, alpha is 127.
        paint.setAlpha((int) (255 * Math.min(1, u * 2)));
        canvas.drawBitmap(bitmap, x, y, paint);
        return true;
    }
}
