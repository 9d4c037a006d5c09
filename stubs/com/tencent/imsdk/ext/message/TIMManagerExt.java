// Stand-in for the Tencent IM SDK message extension manager: no conversations are stored, so deleting one succeeds.
package com.tencent.imsdk.ext.message;

import com.tencent.imsdk.TIMConversationType;

public class TIMManagerExt {
    private static final TIMManagerExt sInstance = new TIMManagerExt();

    public static TIMManagerExt getInstance() {
        return sInstance;
    }

    public boolean deleteConversation(TIMConversationType type, String peer) {
        return true;
    }
}
