/*
 * Shows a full-screen splash over the activity's content view and manages the cached media behind
 * it. showSplashView picks the cached image, or else the default resource, and passes an ImageView
 * to show(), which SplashVideoView also uses. show() adds a white overlay and runs a one-second
 * countdown on it. The timeout, the skip button and content taps all go through one end runnable.
 * download() fetches media on a background thread into the files directory and remembers the
 * source URL for each name in SharedPreferences, so the same URL is not fetched twice.
 */
package com.brarador.buddhas.widget;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Start-up image ad laid over the activity for `duration` seconds with a skip button. The image is
 * the one cached by an earlier updateSplashData; with no cached image (and no default) nothing is
 * shown and the listener is told at once.
 */
public class SplashView {

    public interface OnSplashViewActionListener {
        void onSplashImageClick(String actionUrl);

        void onSplashViewDismiss();
    }

    interface Callback {
        void onClick();

        void onDismiss(boolean initiative);
    }

    private static final String TAG = "SplashView";
    private static final String PREFS = "splash_data";
    static final String IMAGE = "splash_image";

    public static void showSplashView(Activity activity, int duration, Integer defaultBitmapRes, final String actionUrl,
                                      final OnSplashViewActionListener listener) {
        File file = cacheFile(activity, IMAGE);
        ImageView image = new ImageView(activity);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        if (file.exists()) {
            // The cached file wins over defaultBitmapRes, so the default shows only before the
            // first successful download.
            image.setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
        } else if (defaultBitmapRes != null) {
            image.setImageResource(defaultBitmapRes);
        } else {
            if (listener != null) listener.onSplashViewDismiss();
            return;
        }
        show(activity, image, duration, new Callback() {
            @Override
            public void onClick() {
                if (listener != null && !TextUtils.isEmpty(actionUrl)) listener.onSplashImageClick(actionUrl);
            }

            @Override
            public void onDismiss(boolean initiative) {
                // The initiative flag is dropped here, so this listener cannot tell a skip from a
                // timeout.
                if (listener != null) listener.onSplashViewDismiss();
            }
        });
    }

    /** Downloads the image for the next start (skipped when it is already cached). */
    public static void updateSplashData(Activity activity, String url) {
        download(activity, url, IMAGE);
    }

    static File cacheFile(Context context, String name) {
        // Files sit under getFilesDir by name, and download writes to the same path, so both sides
        // must pass the same name constant.
        return new File(context.getFilesDir(), name);
    }

    /** Shows content over the activity with a "skip" countdown; the callback is called once at the end. */
    static void show(Activity activity, View content, int duration, final Callback callback) {
        final ViewGroup root = (ViewGroup) activity.findViewById(android.R.id.content);
        final FrameLayout overlay = new FrameLayout(activity);
        overlay.setBackgroundColor(Color.WHITE);
        // The clickable overlay takes every tap, so the activity underneath gets none while the
        // splash is up.
        overlay.setClickable(true);
        overlay.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        final TextView skip = new TextView(activity);
        float density = activity.getResources().getDisplayMetrics().density;
        skip.setTextColor(Color.WHITE);
        skip.setBackgroundColor(0x66000000);
        skip.setPadding((int) (10 * density), (int) (4 * density), (int) (10 * density), (int) (4 * density));
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT);
        params.setMargins(0, (int) (30 * density), (int) (15 * density), 0);
        overlay.addView(skip, params);
        root.addView(overlay, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Single-element arrays let the anonymous runnables share and change these values. A
        // duration below 1 is raised to 1. With 3, the label reads 3, 2 and 1 a second apart, and
        // the overlay ends one second after showing 1, about 3 seconds in all.
        final int[] secondsLeft = {Math.max(1, duration)};
        final Runnable[] end = new Runnable[1];
        final Runnable tick = new Runnable() {
            @Override
            public void run() {
                if (secondsLeft[0] <= 0) {
                    end[0].run();
                    return;
                }
                skip.setText("跳过 " + secondsLeft[0]--);
                overlay.postDelayed(this, 1000);
            }
        };
        final boolean[] initiative = {false};
        end[0] = new Runnable() {
            @Override
            public void run() {
                // The parent check makes the ending happen once. A skip tap and a pending tick can
                // both reach here, and only the first one removes the overlay and calls onDismiss.
                if (overlay.getParent() == null) return;
                overlay.removeCallbacks(tick);
                root.removeView(overlay);
                callback.onDismiss(initiative[0]);
            }
        };
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initiative[0] = true;
                end[0].run();
            }
        });
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initiative[0] = true;
                // onClick runs before the dismiss, so the listener sees the tap first.
                callback.onClick();
                end[0].run();
            }
        });
        tick.run();
    }

    static void download(Context context, final String url, final String name) {
        final Context app = context.getApplicationContext();
        final SharedPreferences prefs = app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        final File target = cacheFile(app, name);
        // An empty URL needs no fetch. Neither does the same URL as the last successful download
        // while its file is still present.
        if (TextUtils.isEmpty(url) || (url.equals(prefs.getString(name, null)) && target.exists())) return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The data is written to a .tmp sibling and then renamed, so a half-written file
                // never takes the cached name. The URL is recorded only when the rename succeeds,
                // so a failed download is tried again on the next call.
                File temp = new File(target.getPath() + ".tmp");
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(30000);
                    // A reply other than 200 leaves both the cache and the stored URL unchanged.
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) return;
                    InputStream in = connection.getInputStream();
                    OutputStream out = new FileOutputStream(temp);
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1) out.write(buffer, 0, read);
                    out.close();
                    in.close();
                    if (temp.renameTo(target)) prefs.edit().putString(name, url).apply();
                } catch (IOException e) {
                    Log.e(TAG, "splash download failed: " + e.getMessage());
                    temp.delete();
                }
            }
        }).start();
    }
}
