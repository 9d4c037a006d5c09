/*
 * Opens the system package installer for the APK at a given path. On Android 8.0 and later, when
 * the app may not yet request installs, the first install call opens the unknown-sources settings
 * page for result instead of installing. A later call either installs, once permission is granted,
 * or only shows a toast.
 */
package com.brarador.buddhas.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.brarador.buddhas.object.Constants;

import java.io.File;

/**
 * 安装下载好的 apk (8.0 以上先申请安装未知应用的权限)
 */
public class InstallUtils {

    /**
     * Request code for the settings screen, so the activity's onActivityResult can recognise the
     * return from it.
     */
    public static final int UNKNOWN_CODE = 2018;

    private final Activity mActivity;
    private final String mApkPath;
    /**
     * Set on the first settings request, so each instance sends the user to settings at most once.
     */
    private boolean mAsked;

    public InstallUtils(Activity activity, String apkPath) {
        mActivity = activity;
        mApkPath = apkPath;
    }

    public void install() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !mActivity.getPackageManager().canRequestPackageInstalls()) {
            if (mAsked) {
                Toast.makeText(mActivity, "未允许安装未知应用，无法安装", Toast.LENGTH_SHORT).show();
                return;
            }
            mAsked = true;
            Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + mActivity.getPackageName()));
            mActivity.startActivityForResult(intent, UNKNOWN_CODE);
            return;
        }
        File apk = new File(mApkPath);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets the installer run as its own task rather than inside this activity's
        // stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(mActivity, Constants.AUTHORITY, apk);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(apk);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        mActivity.startActivity(intent);
    }
}
