// Stand-in for the WeChat OpenSDK response base class (errCode 0 ok, -2 cancelled, -4 denied).
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseResp {
    public int errCode;
}
