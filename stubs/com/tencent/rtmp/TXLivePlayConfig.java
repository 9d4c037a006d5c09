// Stand-in for the Tencent LiteAV live player settings: there is no decoder here, so the settings are taken and have no effect.
package com.tencent.rtmp;

public class TXLivePlayConfig {
    public void setAutoAdjustCacheTime(boolean enable) {}
    public void setMinAutoAdjustCacheTime(float seconds) {}
    public void setMaxAutoAdjustCacheTime(float seconds) {}
    public void setConnectRetryCount(int count) {}
    public void setConnectRetryInterval(int seconds) {}
    public void enableAEC(boolean enable) {}
}
