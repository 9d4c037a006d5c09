package com.brarador.buddhas.tencent.base;

/**
 * 腾讯云 IM / TLS / COS 的应用配置。原工程的帐号数值不在代码中，这里留空值，由各 SDK 的替身接收。
 */
public class TCConstants {
    //云通信 IM
    public static final int IMSDK_APPID = 0;
    public static final int IMSDK_ACCOUNT_TYPE = 0;

    //对象存储 COS
    public static final String COS_APPID = "";
    public static final String COS_BUCKET = "";
    public static final String COS_REGION = "";
}
