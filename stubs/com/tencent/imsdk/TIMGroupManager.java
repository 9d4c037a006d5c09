// Stand-in for the Tencent IM SDK group manager: joining or leaving a group succeeds while logged in, otherwise answers "not logged in".
package com.tencent.imsdk;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class TIMGroupManager {
    private static final TIMGroupManager sInstance = new TIMGroupManager();

    public static TIMGroupManager getInstance() {
        return sInstance;
    }

    public void applyJoinGroup(String groupId, String reason, TIMCallBack callback) {
        answer(callback);
    }

    public void quitGroup(String groupId, TIMCallBack callback) {
        answer(callback);
    }

    private void answer(final TIMCallBack callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(TIMManager.getInstance().getLoginUser())) {
                    callback.onError(6014, "not logged in");
                } else {
                    callback.onSuccess();
                }
            }
        });
    }
}
