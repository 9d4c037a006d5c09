/*
 * Static helpers for media files: choosing save and cache folders, encoding bitmaps to files,
 * scaling large images down, rendering views to bitmaps, stamping a two-line text watermark,
 * reading video duration and thumbnails, and registering files with the media store. Most write
 * helpers return the written path, or "" when writing fails. bitmapToString and
 * setWaterMarketBitmap return the input path when the source can't be decoded.
 */
package com.brarador.buddhas.utils;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ScrollView;

import com.brarador.buddhas.object.Constants;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 图片/视频文件工具: 保存路径, 压缩, 截图, 水印, 媒体库
 */
public class PictureUtil {

    /********** 路径 **********/
    public static String getRootPath() {
        // Save paths are built by plain string concatenation onto this root, so separators between
        // root, Constants.BASE_FILE and dir have to come from BASE_FILE.
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    // 根目录/guanchan/dir/name, 目录不存在时创建
    public static String getSaveFilePath(String dir, String name) {
        File folder = new File(getRootPath() + Constants.BASE_FILE + dir);
        // The mkdirs result is not checked. If creation fails, the returned path still points into
        // the missing folder, and a later FileOutputStream on it throws.
        if (!folder.exists()) folder.mkdirs();
        return folder.getAbsolutePath() + "/" + name;
    }

    public static String getDiskCacheDir(Activity activity) {
        File dir = activity.getExternalCacheDir();
        // getExternalCacheDir returns null when shared storage is unavailable, so the internal
        // cache folder is used instead.
        return (dir != null ? dir : activity.getCacheDir()).getAbsolutePath();
    }

    public static File getCacheFile(Activity activity, String name) {
        return new File(getDiskCacheDir(activity), name);
    }

    public static String getExternalFilesDir(Context context, String dir) {
        File file = context.getExternalFilesDir(dir);
        // Same fallback as for the cache: internal app storage, keeping dir as a subfolder so both
        // branches give the same layout.
        if (file == null) file = new File(context.getFilesDir(), dir);
        if (!file.exists()) file.mkdirs();
        return file.getAbsolutePath();
    }

    public static String getExternalFilesDir(Activity activity, String dir, String name) {
        // The cast selects the Context overload, which creates the folder. The file name is only
        // appended and no file is created.
        return getExternalFilesDir((Context) activity, dir) + "/" + name;
    }

    /**
     * Cache-file path for any Context with the same external-then-internal fallback. Compression,
     * thumbnails and share watermarks write here.
     */
    private static String cachePath(Context context, String name) {
        File dir = context.getExternalCacheDir();
        return new File(dir != null ? dir : context.getCacheDir(), name).getAbsolutePath();
    }

    /********** 压缩 / 保存 **********/
    private static String saveBitmap(Bitmap bitmap, String path, int quality) {
        try {
            FileOutputStream out = new FileOutputStream(path);
            // Bitmaps with alpha are written as PNG, which ignores quality, so transparency
            // survives. Opaque bitmaps are written as JPEG at the given quality.
            bitmap.compress(bitmap.hasAlpha() ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, quality, out);
            out.close();
            return path;
        } catch (Exception e) {
            e.printStackTrace();
            // "" tells callers that writing failed; they check its length or pass it through.
            return "";
        }
    }

    public static String compressBitmap(Context context, Bitmap bitmap, int quality) {
        // The extension follows the same alpha test as saveBitmap, so the file name matches the
        // format actually written.
        return saveBitmap(bitmap, cachePath(context, System.currentTimeMillis() + (bitmap.hasAlpha() ? ".png" : ".jpg")), quality);
    }

    public static String compressBitmap(Context context, Bitmap bitmap) {
        return compressBitmap(context, bitmap, 80);
    }

    // 把图片缩到长边不超过1280并压缩, 返回新文件路径
    public static String bitmapToString(String filePath) {
        // The first decode reads only the dimensions, without allocating pixels, so the sample
        // size can be chosen before the real decode.
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, opts);
        int sample = 1;
        while (Math.max(opts.outWidth, opts.outHeight) / sample > 1280) sample *= 2;
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(filePath, opts);
        // An undecodable file ends here, and the caller gets the original path back. If the bounds
        // pass failed too, the sample stays 1.
        if (bitmap == null) return filePath;
        // Written beside the source with a small_ prefix. The source file is kept.
        File out = new File(new File(filePath).getParentFile(), "small_" + System.currentTimeMillis() + ".jpg");
        String path = saveBitmap(bitmap, out.getAbsolutePath(), 80);
        return path.length() > 0 ? path : filePath;
    }

    /********** 截图 **********/
    public static Bitmap getBitmapByView(View view) {
        // Each side is at least 1 because createBitmap rejects zero sizes, as for a view not yet
        // laid out. The white fill replaces transparent areas in the capture.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        return bitmap;
    }

    // ScrollView 的全部内容加上底部的View
    public static Bitmap getBitmapByView(ScrollView scrollView, View bottom) {
        int height = 0;
        // Summing child heights measures the whole scrolled content, not just the visible
        // viewport.
        for (int i = 0; i < scrollView.getChildCount(); i++) height += scrollView.getChildAt(i).getHeight();
        int bottomHeight = bottom == null ? 0 : bottom.getHeight();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(scrollView.getWidth(), 1), Math.max(height + bottomHeight, 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        // The children are drawn instead of the ScrollView, so the current scroll offset is
        // ignored and the content starts at y 0.
        for (int i = 0; i < scrollView.getChildCount(); i++) scrollView.getChildAt(i).draw(canvas);
        if (bottom != null) {
            // The canvas shifts down by the content height so the bottom view is drawn directly
            // below the content.
            canvas.translate(0, height);
            bottom.draw(canvas);
        }
        return bitmap;
    }

    /********** 水印 **********/
    public static Bitmap getWaterBitmap(int type, Context context, int width, int height, String name, String number) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        // Text size is 1/24 of the shorter image side, with a minimum of 12px. A 1080×1920 image
        // gives 45px text.
        paint.setTextSize(Math.max(Math.min(width, height) / 24f, 12f));
        paint.setShadowLayer(2, 1, 1, Color.GRAY);
        String title = Constants.BASE_APP + " " + name;
        float lineHeight = paint.getFontSpacing();
        int pad = (int) (lineHeight / 2);
        // Width is the wider of the two lines plus half a line of padding on each side. Height is
        // two lines plus the same padding at top and bottom.
        int w = (int) Math.max(paint.measureText(title), paint.measureText(number)) + pad * 2;
        Bitmap bitmap = Bitmap.createBitmap(w, (int) (lineHeight * 2) + pad * 2, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        paint.setTextAlign(Paint.Align.RIGHT);
        // Text is right-aligned at w - pad. Each baseline sits one line below the previous one,
        // raised by the descent so descenders stay inside their line.
        canvas.drawText(title, w - pad, pad + lineHeight - paint.descent(), paint);
        canvas.drawText(number, w - pad, pad + lineHeight * 2 - paint.descent(), paint);
        return bitmap;
    }

    public static String setWaterMarketBitmap(Context context, String path, String name, String number) {
        return setWaterMarketBitmap(context, path, name, number, false);
    }

    /**
     * 图片右下角加水印
     * @param toCache true 存到缓存目录(分享用), false 存到保存目录
     */
    public static String setWaterMarketBitmap(Context context, String path, String name, String number, boolean toCache) {
        Bitmap src = BitmapFactory.decodeFile(path);
        if (src == null) return path;
        // decodeFile returns an immutable bitmap, so a mutable ARGB_8888 copy is needed to draw
        // the watermark on.
        Bitmap bitmap = src.copy(Bitmap.Config.ARGB_8888, true);
        Bitmap water = getWaterBitmap(1, context, bitmap.getWidth(), bitmap.getHeight(), name, number);
        // The watermark sits flush in the bottom-right corner. If it is wider or taller than the
        // image, it starts at a negative offset and is clipped.
        new Canvas(bitmap).drawBitmap(water, bitmap.getWidth() - water.getWidth(), bitmap.getHeight() - water.getHeight(), null);
        String fileName = System.currentTimeMillis() + ".jpg";
        String out = toCache ? cachePath(context, fileName) : getSaveFilePath("image", fileName);
        // Converting to RGB_565 drops alpha, so saveBitmap picks JPEG, matching the .jpg name.
        return saveBitmap(bitmap.copy(Bitmap.Config.RGB_565, false), out, 90);
    }

    /********** 视频 **********/
    public static long getVideoDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String d = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // The duration comes back as a millisecond string. Missing metadata, a bad path or a
            // parse failure all give 0.
            return d == null ? 0 : Long.parseLong(d);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } finally {
            // release sits in its own try, so an exception it throws can't replace the value
            // already being returned.
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    // 视频第一帧存为图片, 返回图片路径
    public static String getVideoThumbnail(Activity activity, String videoPath) {
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MINI_KIND);
        // A null thumbnail, for a video that can't be read, is reported as "", the same as a write
        // failure.
        if (bitmap == null) return "";
        return saveBitmap(bitmap, cachePath(activity, "thumb_" + System.currentTimeMillis() + ".jpg"), 80);
    }

    /********** 媒体库 **********/
    public static void scanFile(Context context, String path) {
        // Asks the media scanner to index this single file so gallery apps can list it.
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));
    }

    public static void insertImageToMediaStore(Context context, String path) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, path);
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, new File(path).getName());
        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, System.currentTimeMillis());
        try {
            // Any failure of the insert is only logged, so callers get no signal. The row records
            // the file path, name, JPEG type and the current time.
            context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Works like the image insert, but the caller supplies DATE_TAKEN and DURATION, both in
     * milliseconds as the media store columns expect.
     */
    public static void insertVideoToMediaStore(Context context, String path, long createTime, long duration) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, path);
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, new File(path).getName());
        values.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4");
        values.put(MediaStore.Video.VideoColumns.DATE_TAKEN, createTime);
        values.put(MediaStore.Video.VideoColumns.DURATION, duration);
        try {
            context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
