/*
 * Transcodes a chosen video into a new mp4 through the Qiniu PLShortVideoTranscoder, keeping the
 * source's width and height at a fixed bitrate. It first checks the path and reads the dimensions
 * with MediaMetadataRetriever, then starts the transcode. Progress, success and each failure go
 * back through CompressListener, and a null listener is allowed. Failures before the transcode
 * starts return early through onCompressFail.
 */
package com.brarador.buddhas.utils;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;
import android.util.Log;

import com.qiniu.pili.droid.shortvideo.PLShortVideoTranscoder;
import com.qiniu.pili.droid.shortvideo.PLVideoSaveListener;

public class QiniuCompressUtils {
    private static final String TAG = "QiniuCompressUtils";
    public static  void  compressVideo(Context mContext,String videoPath,final CompressListener mListener){
        if (TextUtils.isEmpty(videoPath)) {
            if(mListener != null){
                mListener.onCompressFail("请先选择转码文件！");
            }
            return;
        }

        // The output name is the current time in milliseconds plus ".mp4", placed in the "video"
        // folder that PictureUtil.getSaveFilePath resolves.
        final String outputPath = PictureUtil.getSaveFilePath("video",System.currentTimeMillis()+".mp4");
        final PLShortVideoTranscoder mShortVideoTranscoder = new PLShortVideoTranscoder(mContext, videoPath, outputPath);

        MediaMetadataRetriever retr = new MediaMetadataRetriever();
        int videoWidth;
        int videoHeight;
        try {
            // setDataSource throws IllegalArgumentException for a path it cannot open; it is
            // reported through the listener.
            retr.setDataSource(videoPath);
            String height = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);   // 视频高度
            String width = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);   // 视频宽度
            String rotation = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);   // 视频旋转方向
            // A missing width or height makes extractMetadata return null, and parseInt then
            // throws NumberFormatException, which is a RuntimeException and so takes the same
            // failure path as an unreadable file.
            videoWidth = Integer.parseInt(width);
            videoHeight = Integer.parseInt(height);
        } catch (RuntimeException e) {
            Log.e(TAG, "read video metadata failed", e);
            if(mListener != null){
                mListener.onCompressFail("该文件没有视频信息！");
            }
            return;
        }

        // Index 6 in ENCODING_BITRATE_LEVEL_ARRAY selects MBPS2_5, which is 2,500,000 bits per
        // second.
        int transcodingBitrateLevel = 6;
        mShortVideoTranscoder.transcode(videoWidth, videoHeight, getEncodingBitrateLevel(transcodingBitrateLevel), false, new PLVideoSaveListener() {
            @Override
            public void onSaveVideoSuccess(String destFile) {
                if(mListener !=null ){
                    // Reports the outputPath computed above, not the destFile argument.
                    mListener.onCompressFinish(outputPath);
                }

            }

            @Override
            public void onSaveVideoFailed(final int errorCode) {
                // 处理失败事件
                switch (errorCode) {
                    // Codes 13, 14 and 15 get prefixed, localized messages; any other code is
                    // reported raw after "transcode failed: ".
                    case 13: {
                        if(mListener != null){
                            mListener.onCompressFail(errorCode + " 该文件没有视频信息！");
                        }
                        break;
                    }
                    case 14: {
                        if(mListener != null){
                            mListener.onCompressFail(errorCode + "源文件路径和目标路径不能相同！");
                        }
                        break;
                    }
                    case 15: {
                        if(mListener != null){
                            mListener.onCompressFail(errorCode + "手机内存不足，无法对该视频进行时光倒流！");
                        }
                        break;
                    }
                    default: {
                        if(mListener != null){
                            mListener.onCompressFail("transcode failed: " + errorCode);
                        }
                        break;
                    }
                }

            }

            @Override
            public void onSaveVideoCanceled() {
                if(mListener != null){
                    mListener.onCompressFail("SaveVideo Canceled");
                }
            }

            @Override
            public void onProgressUpdate(float percentage) {
                Log.e("---","onProgressUpdate=========="+percentage);
                if(mListener != null){
                    // The fraction is scaled and truncated, so 0.427 is reported as 42.
                    mListener.onCompressProgress((int)(percentage*100));
                }
            }
        });
    }


    /**
     * Bitrates in bits per second, ascending from index 0 to 8.
     */
    static final int KBPS500 = 500 * 1000;
    static final int KBPS800 = 800 * 1000;
    static final int MBPS1_0 = 1000 * 1000;
    static final int MBPS1_2 = 1200 * 1000;
    static final int MBPS1_6 = 1600 * 1000;
    static final int MBPS2_0 = 2000 * 1000;
    static final int MBPS2_5 = 2500 * 1000;
    static final int MBPS4_0 = 4000 * 1000;
    static final int MBPS8_0 = 8000 * 1000;
    public static final int[] ENCODING_BITRATE_LEVEL_ARRAY = {
            KBPS500,
            KBPS800,
            MBPS1_0,
            MBPS1_2,
            MBPS1_6,
            MBPS2_0,
            MBPS2_5,
            MBPS4_0,
            MBPS8_0
    };

    private static int getEncodingBitrateLevel(int position) {
        // There is no bounds check: any index outside 0 to 8 throws
        // ArrayIndexOutOfBoundsException.
        return ENCODING_BITRATE_LEVEL_ARRAY[position];
    }

    public interface CompressListener {
        void onCompressProgress(int progress);
        void onCompressFinish(String path);
        void onCompressFail(String msg);
    }
}
