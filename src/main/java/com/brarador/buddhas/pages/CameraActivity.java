/*
 * Hands capture to the system camera app, copies what comes back into a timestamped file in the
 * external cache directory, and finishes. On success it passes the file to onCaptured.
 */
package com.brarador.buddhas.pages;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;

import com.brarador.buddhas.BaseActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 拍照或录像（status 1 录像，isPic 为 true 时只拍照），把文件存到缓存目录，
 * 以 fileType（1 图片，2 视频）和 filePath 返回。
 */
public class CameraActivity extends BaseActivity {

    private static final int REQUEST_CAPTURE = 1;
    boolean isVideo = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only status 1 with isPic false records video; every other combination takes a photo.
        isVideo = getIntent().getIntExtra("status", 0) == 1 && !getIntent().getBooleanExtra("isPic", false);
        // Checked so that a recreated activity, for example after rotation, does not launch the
        // camera a second time.
        if (savedInstanceState == null) {
            Intent intent = new Intent(isVideo ? MediaStore.ACTION_VIDEO_CAPTURE : MediaStore.ACTION_IMAGE_CAPTURE);
            if (intent.resolveActivity(getPackageManager()) == null) {
                doToast("没有可用的相机");
                finish();
                return;
            }
            startActivityForResult(intent, REQUEST_CAPTURE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAPTURE) return;
        String path = null;
        if (resultCode == RESULT_OK && data != null) {
            try {
                File file = new File(getExternalCacheDir(), System.currentTimeMillis() + (isVideo ? ".mp4" : ".jpg"));
                OutputStream out = new FileOutputStream(file);
                // Video is copied byte for byte from the returned URI. A photo comes from the
                // small bitmap the camera puts in the data extra, re-encoded as JPEG at quality
                // 90.
                if (isVideo) {
                    InputStream in = getContentResolver().openInputStream(data.getData());
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
                    in.close();
                } else {
                    ((Bitmap) data.getExtras().get("data")).compress(Bitmap.CompressFormat.JPEG, 90, out);
                }
                out.close();
                path = file.getAbsolutePath();
            } catch (Exception e) {
                e.printStackTrace();
                doToast("保存失败，请重试");
            }
        }
        // On cancel or a save failure no result is set, so the caller gets RESULT_CANCELED.
        if (path != null) onCaptured(isVideo ? 2 : 1, path);
        finish();
    }

    /** 拍摄完成：把文件交给调用方。 */
    protected void onCaptured(int fileType, String filePath) {
        Intent intent = new Intent();
        intent.putExtra("fileType", fileType);
        intent.putExtra("filePath", filePath);
        setResult(RESULT_OK, intent);
    }
}
