// Stand-in for the Tencent LiteAV pusher settings: there is no encoder here, so the settings are taken and have no effect.
package com.tencent.rtmp;

import android.graphics.Bitmap;

public class TXLivePushConfig {
    public void setAutoAdjustBitrate(boolean enable) {}
    public void setAutoAdjustStrategy(int strategy) {}
    public void setConnectRetryCount(int count) {}
    public void setConnectRetryInterval(int seconds) {}
    public void setFrontCamera(boolean front) {}
    public void setHardwareAcceleration(int mode) {}
    public void setHomeOrientation(int orientation) {}
    public void setMaxVideoBitrate(int kbps) {}
    public void setMinVideoBitrate(int kbps) {}
    public void setVideoBitrate(int kbps) {}
    public void setVideoFPS(int fps) {}
    public void setVideoResolution(int resolution) {}
    public void setPauseFlag(int flag) {}
    public void setPauseImg(Bitmap bitmap) {}
    public void setTouchFocus(boolean touchFocus) {}
    public void enablePureAudioPush(boolean enable) {}
}
