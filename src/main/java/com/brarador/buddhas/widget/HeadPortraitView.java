/*
 * Stacks a hidden backdrop view and an inset image, then paints overlays after the children in
 * dispatchDraw, so the ring, tag and badge sit on top of the picture. The overlay setters store a
 * flag and invalidate. The backdrop is a real child view, and its setters change its visibility
 * directly.
 */
package com.brarador.buddhas.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Avatar: the public userImage over an optional backdrop, with overlays drawn on top: a gold cover
 * ring (setImageCover), a "live" tag (setLiveShow) and a rank badge for the top three
 * (setPositionShow).
 */
public class HeadPortraitView extends FrameLayout {

    /**
     * Badge fill colours for rows 0, 1 and 2. Any other position draws no badge.
     */
    private static final int[] RANK_COLORS = {0xffffc600, 0xffc0c0c0, 0xffd38a4e};

    public ImageView userImage;
    private View backdrop;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final float density;
    private boolean imageCover, liveShow, positionShow;
    private int position;

    public HeadPortraitView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        setWillNotDraw(false);
        backdrop = new View(context);
        backdrop.setVisibility(GONE);
        addView(backdrop, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        userImage = new ImageView(context);
        userImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The image is inset 3 dp on each side, which leaves room for the gold ring drawn around
        // it.
        int inset = (int) (3 * density);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER);
        params.setMargins(inset, inset, inset, inset);
        addView(userImage, params);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setImageCover(boolean show) {
        imageCover = show;
        invalidate();
    }

    public void setBackdropShow(boolean show) {
        backdrop.setVisibility(show ? VISIBLE : GONE);
    }

    /**
     * Setting a backdrop image also makes the backdrop visible.
     */
    public void setBackdropImage(int resId) {
        backdrop.setBackgroundResource(resId);
        backdrop.setVisibility(VISIBLE);
    }

    public void setLiveShow(boolean show) {
        liveShow = show;
        invalidate();
    }

    /** position: the row index; 0-2 get a gold/silver/bronze badge. */
    public void setPositionShow(boolean show, int position) {
        positionShow = show;
        this.position = position;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first, so every overlay below covers the avatar.
        super.dispatchDraw(canvas);
        float w = getWidth(), h = getHeight();
        if (imageCover) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(2 * density);
            paint.setColor(0xffffc600);
            // The radius is half the smaller side minus 1 dp, which keeps the 2 dp stroke inside
            // the view.
            canvas.drawCircle(w / 2, h / 2, Math.min(w, h) / 2 - density, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        if (liveShow) {
            paint.setTextSize(9 * density);
            // The tag is 28 dp wide and 12 dp tall, centred along the bottom edge. Its text
            // baseline sits 3 dp above that edge.
            rect.set(w / 2 - 14 * density, h - 12 * density, w / 2 + 14 * density, h);
            paint.setColor(0xfffc5353);
            canvas.drawRoundRect(rect, 6 * density, 6 * density, paint);
            paint.setColor(0xffffffff);
            canvas.drawText("直播", w / 2, rect.bottom - 3 * density, paint);
        }
        // Positions outside 0-2 are ignored, so only the top three rows get a badge.
        if (positionShow && position >= 0 && position < RANK_COLORS.length) {
            float r = 8 * density;
            paint.setColor(RANK_COLORS[position]);
            // The badge is a circle of 8 dp radius touching the top-right corner, labelled with
            // the rank counting from 1.
            canvas.drawCircle(w - r, r, r, paint);
            paint.setColor(0xffffffff);
            paint.setTextSize(10 * density);
            canvas.drawText(String.valueOf(position + 1), w - r, r + 3.5f * density, paint);
        }
    }
}
