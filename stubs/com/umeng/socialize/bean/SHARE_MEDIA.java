// Stand-in for the Umeng share platform list (the platforms the app names).
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    QQ,
    QZONE,
    SINA,
    SMS,
    WEIXIN,
    WEIXIN_CIRCLE
}
