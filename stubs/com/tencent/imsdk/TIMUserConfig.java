// Stand-in for the Tencent IM SDK user configuration: there is no IM server, so no status or connection events ever come.
package com.tencent.imsdk;

public class TIMUserConfig {

    public TIMUserConfig setUserStatusListener(TIMUserStatusListener listener) {
        return this;
    }

    public TIMUserConfig setGroupSettings(TIMGroupSettings settings) {
        return this;
    }

    public TIMUserConfig setConnectionListener(TIMConnListener listener) {
        return this;
    }
}
