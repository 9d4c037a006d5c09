// Stand-in for the Tencent IM SDK conversation: there is no IM server, so a message sent while logged in is stamped and answered onSuccess, and nobody else receives it.
package com.tencent.imsdk;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class TIMConversation {
    private final TIMConversationType mType;
    private final String mPeer;

    TIMConversation(TIMConversationType type, String peer) {
        mType = type;
        mPeer = peer;
    }

    public void sendMessage(final TIMMessage msg, final TIMValueCallBack<TIMMessage> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String user = TIMManager.getInstance().getLoginUser();
                if (TextUtils.isEmpty(user)) {
                    callback.onError(6014, "not logged in");
                    return;
                }
                msg.mSender = user;
                msg.mConversation = TIMConversation.this;
                msg.mTimestamp = System.currentTimeMillis() / 1000;
                callback.onSuccess(msg);
            }
        });
    }

    public String getPeer() {
        return mPeer;
    }

    public TIMConversationType getType() {
        return mType;
    }

    @Override
    public String toString() {
        return "TIMConversation{" + mType + ", " + mPeer + "}";
    }
}
