// Stand-in for the Tencent IM SDK manager: there is no IM server; login with an identifier and a signature makes that identifier the login user, and no incoming messages ever arrive.
package com.tencent.imsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class TIMManager {
    private static final TIMManager sInstance = new TIMManager();
    private String mLoginUser = "";

    public static TIMManager getInstance() {
        return sInstance;
    }

    public void init(Context context, TIMSdkConfig config) {
    }

    public void setUserConfig(TIMUserConfig config) {
    }

    public void login(final String identifier, final String userSig, final TIMCallBack callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Real login has the IM server check the signature, but this stub accepts any
                // non-empty identifier and signature without checking them and reaches no server.
                if (TextUtils.isEmpty(identifier) || TextUtils.isEmpty(userSig)) {
                    callback.onError(6017, "invalid identifier or userSig");
                    return;
                }
                mLoginUser = identifier;
                callback.onSuccess();
            }
        });
    }

    public void logout(final TIMCallBack callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mLoginUser = "";
                callback.onSuccess();
            }
        });
    }

    public String getLoginUser() {
        return mLoginUser;
    }

    public void addMessageListener(TIMMessageListener listener) {
    }

    public void removeMessageListener(TIMMessageListener listener) {
    }

    public TIMConversation getConversation(TIMConversationType type, String peer) {
        return new TIMConversation(type, peer);
    }
}
