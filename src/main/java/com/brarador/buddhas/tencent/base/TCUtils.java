/*
 * Static helpers shared by the live module: duration formatting and parsing, text length limits, a
 * network type code, and Glide image loaders that differ in scaling and transform. Every loader
 * that takes defaultRes uses it as both placeholder and error image. The blur loader crops to the
 * target size first and then applies the nested BlurTransformation.
 */
package com.brarador.buddhas.tencent.base;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.brarador.buddhas.tools.GlideCircleTransform;
import com.brarador.buddhas.tools.GlideRoundTransformation;

/**
 * 直播模块通用工具：图片加载、时间格式化、字符长度、网络状态
 */
public class TCUtils {

    /**
     * 毫秒转秒
     */
    public static long getTimeLong(long millis) {
        return millis / 1000;
    }

    /**
     * 秒 -> "X天X小时X分钟X秒"，为0的高位不显示
     */
    public static String formattedTimeW(long second) {
        // Negative input is clamped to 0, giving only the seconds part with 0.
        if (second < 0) {
            second = 0;
        }
        // Once a higher unit is shown, the lower units are shown even when zero. So 3601 gives 1
        // hour, 0 minutes and 1 second, while 61 gives only minutes and seconds.
        long d = second / 86400, h = second % 86400 / 3600, m = second % 3600 / 60, s = second % 60;
        StringBuilder sb = new StringBuilder();
        if (d > 0) sb.append(d).append("天");
        if (d > 0 || h > 0) sb.append(h).append("小时");
        if (d > 0 || h > 0 || m > 0) sb.append(m).append("分钟");
        sb.append(s).append("秒");
        return sb.toString();
    }

    /**
     * 秒 -> "hh:mm:ss"
     */
    public static String formattedTime(long second) {
        // Hours are not capped at 24 and are padded only below 10, so 90000 gives 25:00:00 and
        // 360000 gives 100:00:00.
        return two(second / 3600) + ":" + two(second % 3600 / 60) + ":" + two(second % 60);
    }

    /**
     * 秒 -> "mm:ss"，分钟不封顶
     */
    public static String formattTime(int second) {
        // For example, 3725 gives 62:05.
        return two(second / 60) + ":" + two(second % 60);
    }

    /**
     * 秒 -> 不足一小时"mm:ss"，否则"hh:mm:ss"
     */
    public static String formatAutoHMSTime(int second) {
        // For example, 3599 gives 59:59 and 3600 gives 01:00:00.
        return second >= 3600 ? formattedTime(second) : formattTime(second);
    }

    private static String two(long v) {
        return v < 10 ? "0" + v : String.valueOf(v);
    }

    /**
     * "mm:ss" 或 "hh:mm:ss" -> 秒
     */
    public static int parseString(String time) {
        int total = 0;
        for (String part : time.split(":")) {
            // Each part multiplies the running total by 60 before adding, so any number of parts
            // works and 01:02:03 gives 3723. A blank or non-numeric part throws
            // NumberFormatException.
            total = total * 60 + Integer.parseInt(part.trim());
        }
        return total;
    }

    /**
     * 超过 max 个字符时截断并加"..."
     */
    public static String getLimitString(String source, int max) {
        if (source == null) {
            return "";
        }
        // The length counts UTF-16 units, and the result can be up to max plus 3 long, so abcdef
        // with max 4 gives abcd...
        return source.length() > max ? source.substring(0, max) + "..." : source;
    }

    /**
     * 字符长度：汉字等非 ASCII 字符记 2，其余记 1
     */
    public static int getCharacterNum(String content) {
        if (content == null) {
            return 0;
        }
        int num = 0;
        for (int i = 0; i < content.length(); i++) {
            // Compares UTF-16 units, so a character outside the BMP counts 4. Two ASCII letters
            // plus one Chinese character give 4.
            num += content.charAt(i) > 0x7f ? 2 : 1;
        }
        return num;
    }

    /**
     * 网络类型：0 无网络，1 WIFI，2 2G，3 3G，4 4G
     */
    public static int getNetWorkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A missing service, no active network, or a network not yet connected all give 0.
        if (info == null || !info.isConnected()) {
            return 0;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return 1;
        }
        // Any mobile subtype not listed, including unknown ones, returns 3.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return 2;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return 4;
            default:
                return 3;
        }
    }

    public static boolean isNetworkAvailable(Activity activity) {
        return getNetWorkType(activity) != 0;
    }

    /**
     * 方形图片（居中裁剪）
     */
    public static void showSquarepicWithUrl(Context context, ImageView view, String url, int defaultRes) {
        Glide.with(context).load(url).placeholder(defaultRes).error(defaultRes).centerCrop().into(view);
    }

    public static void showSquarepicWithUrlFit(Context context, ImageView view, String url, int defaultRes) {
        Glide.with(context).load(url).placeholder(defaultRes).error(defaultRes).fitCenter().into(view);
    }

    public static void showSquarepicNotAnimWithUrl(Activity activity, ImageView view, String url, int defaultRes) {
        Glide.with(activity).load(url).placeholder(defaultRes).error(defaultRes).centerCrop().dontAnimate().into(view);
    }

    public static void showSquarepicWithId(Context context, ImageView view, int resId) {
        Glide.with(context).load(resId).into(view);
    }

    /**
     * 圆形图片（头像）
     */
    public static void showCirclepicWithUrl(Context context, ImageView view, String url, int defaultRes) {
        // CenterCrop runs before the second transform, so that transform receives an image already
        // cropped to the view's size.
        Glide.with(context).load(url).placeholder(defaultRes).error(defaultRes)
                .transform(new CenterCrop(context), new GlideCircleTransform(context)).into(view);
    }

    /**
     * 圆角图片
     */
    public static void showTopCirclepicWithUrl(Context context, ImageView view, String url, int defaultRes, int radius,
                                               GlideRoundTransformation.CornerType cornerType) {
        Glide.with(context).load(url).placeholder(defaultRes).error(defaultRes)
                .transform(new CenterCrop(context), new GlideRoundTransformation(context, radius, cornerType)).into(view);
    }

    /**
     * 模糊背景
     */
    public static void showBlurCoverWithUrl(Activity activity, ImageView view, String url, int defaultRes) {
        Glide.with(activity).load(url).placeholder(defaultRes).error(defaultRes)
                .transform(new CenterCrop(activity), new BlurTransformation(activity)).into(view);
    }

    public static void showImageBlurWithUrl(Activity activity, ImageView view, String url, int defaultRes) {
        showBlurCoverWithUrl(activity, view, url, defaultRes);
    }

    /**
     * 缩小后再放大得到模糊效果
     */
    private static class BlurTransformation extends BitmapTransformation {
        private static final int SCALE = 10;

        BlurTransformation(Context context) {
            super(context);
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            // Shrinking by SCALE and then enlarging with filtering blurs the image: a 1000 by 600
            // input becomes 100 by 60, then is scaled to the output size. The floor of 1 keeps
            // tiny inputs from producing a zero-sized bitmap, which createScaledBitmap rejects.
            int w = Math.max(1, toTransform.getWidth() / SCALE), h = Math.max(1, toTransform.getHeight() / SCALE);
            Bitmap small = Bitmap.createScaledBitmap(toTransform, w, h, true);
            Bitmap result = Bitmap.createScaledBitmap(small, outWidth, outHeight, true);
            // createScaledBitmap can return its input when the sizes match, so the intermediate
            // bitmap is recycled only when it is a separate object.
            if (small != result) {
                small.recycle();
            }
            return result;
        }

        @Override
        public String getId() {
            // Glide uses this id as part of its cache key, and including SCALE keeps results with
            // different blur strengths apart.
            return "TCUtils.Blur" + SCALE;
        }
    }
}
