/*
 * Holds static progress counters and helpers that turn FFmpeg-style log lines into a completion
 * percentage. videoCompress itself only resets those counters. setFFmpegCompressProgress records
 * the total duration from a "Duration" line and the elapsed time from a "time=" line, then divides
 * the two. The counters are static, so they are shared by every caller.
 */
package com.brarador.buddhas.utils;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

public class VideoCompressUtils {
    private static final String TAG = "VideoCompressUtils";

    public static void videoCompress(Activity activity, final String videoPath, final int compress, final VideoCompressListener listen) {
        // Resetting both counters keeps the previous run's duration from distorting the next
        // percentage.
        durationProgress = 0;
        currentProgress = 0;
    }

    public static interface VideoCompressListener {
        public void onProgress(int progress);

        public void onfinish(String path);

        public void onCompressFail(String msg);
    }


    /**
     * Total seconds of the video and seconds processed so far, as last parsed from the log.
     */
    static int durationProgress = 0;
    static int currentProgress = 0;

    private static int setFFmpegCompressProgress(String line) {
        if (line.contains("Duration"))//视频时长，根据关键词提取
        {
            String[] mData = line.split(",");
            String str = mData[0].trim();
            // For "Duration: 00:01:30.00, start: 0" the first comma field is cut at its last '.'
            // and the prefix removed, leaving "00:01:30", which becomes 90.
            int videoTotleTimes = getSeconds(str.substring(0, str.lastIndexOf(".")).replace("Duration:", "").trim().trim());
            durationProgress = videoTotleTimes;

        }
        if (line.contains("time=")) //已压缩时长，根据关键词提取
        {
            int index = line.lastIndexOf("kB");
            int index1 = line.lastIndexOf("bitrate=");
            if (index != -1 && index1 != -1) {
                // Takes the text between the last "kB" and "bitrate=", such as "time=00:00:45.00",
                // which yields 45 seconds.
                String videoCurrentDuration = line.substring(index + 2, index1).trim();
                int videoDurationTime = getSeconds(videoCurrentDuration.substring(0, videoCurrentDuration.lastIndexOf(".")).replace("time=", "").trim().trim());
                currentProgress = videoDurationTime;
            }
        }
        int progress = 0;

        // Stays 0 until a duration line has been seen, which avoids dividing by zero; with 45 of
        // 90 seconds done it returns 50.
        if (durationProgress > 0) {
            progress = currentProgress * 100 / durationProgress;
            Log.e("XXZ", "tvProgress " + progress + "% suration " + durationProgress + " Times " + currentProgress);
        }

        return progress;
    }


    private static int getSeconds(String value) {
        int duration = 0;
        if (TextUtils.isEmpty(value)) return duration;

        String[] times = value.split(":");
        // Expects hours:minutes:seconds, so "01:02:03" gives 3723; fewer than three fields throw
        // ArrayIndexOutOfBoundsException, and non-digits throw NumberFormatException.
        duration = Integer.valueOf(times[0]).intValue() * 60 * 60 + Integer.valueOf(times[1]).intValue() * 60 + Integer.valueOf(times[2]).intValue();

        Log.e("XXZ", duration + "  " + Integer.valueOf(times[0]).intValue() * 60 * 60 + "  " + Integer.valueOf(times[1]).intValue() * 60 + "  " + Integer.valueOf(times[2]));
        return duration;
    }


}
