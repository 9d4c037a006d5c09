// Stand-in for the Youzan shop SDK login-request event (the stand-in browser has no shop script bridge, so it never asks).
package com.youzan.androidsdk.event;

import android.content.Context;

public abstract class AbsAuthEvent {
    public abstract void call(Context context, boolean needLogin);
}
