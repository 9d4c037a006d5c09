/*
 * Downloads an image URL through Glide as a Bitmap and writes it as a quality-100 JPEG into
 * PictureUtil's image save folder. It then registers the file with the media store and the media
 * scanner. A toast reports success, a save failure or a download failure, and every callback runs
 * on the thread Glide delivers results on.
 */
package com.brarador.buddhas.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.io.FileOutputStream;

/**
 * 用 Glide 下载图片并保存到相册
 */
public class GlideFileHelper {

    private final Context mContext;

    public GlideFileHelper(Context context) {
        mContext = context;
    }

    public void savePicture(String url) {
        Glide.with(mContext).load(url).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                // The millisecond-timestamp name keeps successive saves from overwriting each
                // other, unless two finish in the same millisecond.
                String path = PictureUtil.getSaveFilePath("image", System.currentTimeMillis() + ".jpg");
                try {
                    FileOutputStream out = new FileOutputStream(path);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    out.close();
                    // Registration happens only after the stream is closed, so the media entries
                    // point at a fully written file.
                    PictureUtil.insertImageToMediaStore(mContext, path);
                    PictureUtil.scanFile(mContext, path);
                    Toast.makeText(mContext, "图片已保存到" + path, Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(mContext, "图片保存失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                Toast.makeText(mContext, "图片下载失败", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
