/*
 * Static helpers that turn millisecond values into a minute-second string or a whole-second count.
 */
package com.brarador.buddhas.tools;

public class TimeHelper {

    // 传入的毫秒，返回 "mm:ss"
    public static String formatDuration(long dur) {

        // Minutes are not wrapped at 60: 3725000 ms gives 3725 s, so the result is "62:05".
        long seconds_all = dur /1000;
        String mounts =(seconds_all/60)+"";
        if(mounts.length()<2){
            mounts="0"+mounts;
        }
        String seconds = (seconds_all%60)+"";
        if(seconds.length()<2){
            seconds = "0"+seconds;
        }

        return mounts +":"+seconds;
    }
    public static int formatIntervalDuration(long endtime,long starttime){
        // Integer division truncates toward zero before the int cast.
        long seconds = (endtime-starttime)/1000;
        int ret;
        ret = (int)seconds;

        return ret;
    }
}
