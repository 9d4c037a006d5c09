/*
 * Records a short clip through CameraActivity. Once recording ends, it reads the clip's duration
 * and opens ShareVideoPreviewPage with the file path, an empty cover url and that duration.
 */
package com.brarador.buddhas.pages;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;

/**
 * 录制一段小视频用于分享，录完进入 ShareVideoPreviewPage 预览和分享。
 */
public class ShareVideoPage extends CameraActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The status extra is put before super.onCreate, so it is already in the intent when
        // CameraActivity's onCreate runs.
        getIntent().putExtra("status", 1);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onCaptured(int fileType, String filePath) {
        int duration = 0;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(filePath);
            // METADATA_KEY_DURATION is given as a string of milliseconds. If reading or parsing
            // fails, duration stays 0 and the preview still opens.
            duration = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            retriever.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Intent intent = new Intent(this, ShareVideoPreviewPage.class);
        intent.putExtra("video_url", filePath);
        intent.putExtra("video_cover_url", "");
        intent.putExtra("video_duration", duration);
        startActivity(intent);
    }
}
