/*
 * Static helpers grouped by topic. They cover Umeng event logging, audio focus, music playback
 * with a floating player bar, uCrop image cropping, video thumbnails, dialing, emoji detection,
 * time formatting, clipboard copy, and three live-stream beauty settings. Apart from the compiled
 * emoji pattern, the class holds no state of its own. Playback state lives in the MusicUtils
 * singleton and the DesktopLayout it keeps, and the beauty settings live in a SharedPreferences
 * file.
 */
package com.brarador.buddhas.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.widget.Toast;

import com.brarador.buddhas.tools.ASDownBean;
import com.brarador.buddhas.utils.permission.SettingsCompat;
import com.brarador.buddhas.widget.DesktopLayout;
import com.umeng.analytics.MobclickAgent;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 公用工具: 友盟统计, 音频播放, 裁剪, 剪贴板, 直播美颜设置等
 */
public class AppUtils {

    /**
     * Matches surrogate pairs for code points U+1F000 to U+1F7FF and U+1F900 to U+1F9FF, plus the
     * U+2600 to U+27FF symbol block. containsEmoji uses find, so one such character anywhere is
     * enough.
     */
    static final Pattern EMOJI = Pattern.compile("[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\ud83e\udd00-\ud83e\udfff]|[\u2600-\u27ff]");

    /********** 友盟统计 **********/
    public static void onUmengEvent(Context context, String eventId) {
        MobclickAgent.onEvent(context, eventId);
    }

    /**
     * Sends the event with a one-entry attribute map.
     */
    public static void onUmengEvent(Context context, String eventId, String key, String value) {
        Map<String, String> map = new HashMap<>();
        map.put(key, value);
        MobclickAgent.onEvent(context, eventId, map);
    }

    public static void dismissDialog(Dialog dialog) {
        // A null or hidden dialog is ignored.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /********** 音频 **********/
    public static void muteAudioFocus(Context context, boolean mute) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (am == null) return;
        if (mute) {
            // Requests transient music focus with no listener; passing false abandons focus
            // instead.
            am.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        } else {
            am.abandonAudioFocus(null);
        }
    }

    /**
     * 播放列表中的音频并打开悬浮播放条
     * @param cycle 循环方式 (MusicUtils.CYCLE_*)
     */
    public static void MusicPlayTo(Activity activity, List<ASDownBean> list, String fileId, int position, int cycle) {
        // Loads the receiver, cycle mode and list into the shared MusicUtils before setPlaySource
        // is called with the file id and position.
        MusicUtils music = MusicUtils.getIntance();
        music.registerMyReceiver(activity);
        music.setCYCLE(cycle);
        music.setMusicList(list);
        music.setPlaySource(fileId, position);
        muteAudioFocus(activity, true);
        DesktopLayout desk = music.getmDesktopLayout();
        // An existing bar is refreshed with the current music data instead of building a second
        // one.
        if (desk != null) {
            desk.changeData(music.getMusicData());
            return;
        }
        // The bar is built only once, from a placeholder bean with the audio type, and is stored
        // in MusicUtils so later calls reuse it.
        ASDownBean bean = new ASDownBean();
        bean.file_type = DesktopLayout.AUDIO;
        desk = new DesktopLayout(activity, bean);
        music.setmDesktopLayout(desk);
        // Opens the bar only when overlay permission is already granted. Otherwise it tries to
        // open the permission screen and shows a toast if that fails.
        if (SettingsCompat.canDrawOverlays(activity)) {
            desk.openDesk();
        } else if (!SettingsCompat.manageDrawOverlays(activity)) {
            Toast.makeText(activity, "开启悬浮窗失败...", Toast.LENGTH_SHORT).show();
        }
    }

    // 悬浮条点击: 未在播放时从当前进度继续播放
    public static void MusicPlayTo(Activity activity, String fileId, boolean playing) {
        MusicUtils music = MusicUtils.getIntance();
        // Does nothing while playing or when no music data is loaded.
        if (!playing && music.getMusicData() != null) {
            music.setPlaySource(fileId, music.position);
        }
    }

    /********** 图片 / 视频 **********/
    public static void clippingPictures(Activity activity, File source, File out, int width, int height, int requestCode) {
        startCrop(activity, Uri.fromFile(source), out, width, height, requestCode);
    }

    public static void clippingPictures(Activity activity, Intent data, File out, int width, int height, int requestCode) {
        // Result intents without a data Uri are ignored.
        if (data != null && data.getData() != null) {
            startCrop(activity, data.getData(), out, width, height, requestCode);
        }
    }

    private static void startCrop(Activity activity, Uri source, File out, int width, int height, int requestCode) {
        // Width and height set both the aspect ratio and the maximum output size. For example, 400
        // by 300 crops to 4:3 and caps the result at 400x300 px. The result is written to out and
        // returned to the activity under requestCode.
        UCrop.of(source, Uri.fromFile(out)).withAspectRatio(width, height).withMaxResultSize(width, height).start(activity, requestCode);
    }

    public static Bitmap createVideoThumbnail(String url, int width, int height) {
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // Remote URLs use the overload that takes a header map, and local paths use the plain
            // one.
            if (url.startsWith("http")) {
                retriever.setDataSource(url, new HashMap<String, String>());
            } else {
                retriever.setDataSource(url);
            }
            // Any failure in setting the source or reading the frame leaves bitmap null.
            bitmap = retriever.getFrameAtTime();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // Released in finally so the retriever is freed on failure too. Errors from
                // release are ignored.
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        if (bitmap != null && width > 0 && height > 0) {
            // Scales and crops only when both sizes are positive. OPTIONS_RECYCLE_INPUT recycles
            // the full-size frame.
            bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        }
        return bitmap;
    }

    /********** 其它 **********/
    public static void callPhone(Activity activity, String phone) {
        // ACTION_DIAL opens the dialer with the number filled in and places no call.
        activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
    }

    public static boolean containsEmoji(String text) {
        return text != null && EMOJI.matcher(text).find();
    }

    // 毫秒 -> mm:ss
    public static String formatTime(int ms) {
        // Minutes are not wrapped into hours, so 3725000 ms gives 62:05. Locale.US keeps ASCII
        // digits.
        int s = ms / 1000;
        return String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
    }

    public static void setCliText(Context context, String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm != null) {
            // Copies as plain text with the clip label "text", then shows a short toast.
            cm.setPrimaryClip(ClipData.newPlainText("text", text));
            Toast.makeText(context, "已复制", Toast.LENGTH_SHORT).show();
        }
    }

    /********** 直播美颜设置 **********/
    private static SharedPreferences livePrefs(Context context) {
        // All three live settings share one private preferences file. Each defaults to 0 and is
        // written with apply, which saves in the background.
        return context.getSharedPreferences("live_beauty", Context.MODE_PRIVATE);
    }

    public static int getLiveBeautyParam(Context context) {
        return livePrefs(context).getInt("beauty", 0);
    }

    public static void setLiveBeautyParam(Context context, int value) {
        livePrefs(context).edit().putInt("beauty", value).apply();
    }

    public static int getLiveWhiteParam(Context context) {
        return livePrefs(context).getInt("white", 0);
    }

    public static void setLiveWhiteParam(Context context, int value) {
        livePrefs(context).edit().putInt("white", value).apply();
    }

    public static int getLiveFilterParam(Context context) {
        return livePrefs(context).getInt("filter", 0);
    }

    public static void setLiveFilterParam(Context context, int value) {
        livePrefs(context).edit().putInt("filter", value).apply();
    }
}
