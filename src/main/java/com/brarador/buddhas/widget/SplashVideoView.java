/*
 * Plays a start-up video or GIF over the activity. It builds the content view and hands it to
 * SplashView.show, which owns the overlay, the countdown and the single dismiss callback. The
 * media must already be in the app's files directory: updateSplashVideoData and
 * updateSplashGifData fetch it through SplashView.download for a later start. Any type other than
 * 1 is treated as a GIF.
 */
package com.brarador.buddhas.widget;

import android.app.Activity;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import com.bumptech.glide.Glide;

import java.io.File;

/**
 * Start-up video (type 1) or GIF (type 2) ad laid over the activity, played from the file cached by
 * an earlier updateSplashVideoData/updateSplashGifData; with nothing cached the listener is told at
 * once. onSplashViewDismiss(true) means the user ended it (skip or tap).
 */
public class SplashVideoView {

    public interface OnSplashViewListener {
        void onSplashImageClick(String actionUrl);

        void onSplashViewDismiss(boolean initiativeDismiss);
    }

    private static final int TYPE_VIDEO = 1;
    private static final String VIDEO = "splash_video";
    private static final String GIF = "splash_gif";

    public static void showSplashVideoView(Activity activity, int type, int duration, String url, final String actionUrl,
                                           final OnSplashViewListener listener) {
        // A missing file ends at once with onSplashViewDismiss(false), before any view is created.
        File file = SplashView.cacheFile(activity, type == TYPE_VIDEO ? VIDEO : GIF);
        if (!file.exists()) {
            if (listener != null) listener.onSplashViewDismiss(false);
            return;
        }
        View content;
        if (type == TYPE_VIDEO) {
            VideoView video = new VideoView(activity);
            video.setVideoPath(file.getPath());
            video.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // Returning true marks the error as handled, so VideoView shows no error
                    // dialog. The overlay still closes when its countdown ends.
                    return true;
                }
            });
            video.start();
            content = video;
        } else {
            ImageView image = new ImageView(activity);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Glide.with(activity).load(file).asGif().into(image);
            content = image;
        }
        SplashView.show(activity, content, duration, new SplashView.Callback() {
            @Override
            public void onClick() {
                // A tap with no action URL is not reported, but show() still closes the overlay as
                // a user dismissal.
                if (listener != null && !TextUtils.isEmpty(actionUrl)) listener.onSplashImageClick(actionUrl);
            }

            @Override
            public void onDismiss(boolean initiative) {
                if (listener != null) listener.onSplashViewDismiss(initiative);
            }
        });
    }

    public static void updateSplashVideoData(Activity activity, String url) {
        SplashView.download(activity, url, VIDEO);
    }

    public static void updateSplashGifData(Activity activity, String url) {
        SplashView.download(activity, url, GIF);
    }
}
