/*
 * Holds one entry of the live room's right-side activity menu. The package-private fields are set
 * once by the constructor and read directly by code in the same package.
 */
package com.brarador.buddhas.tencent;

/**
 * 直播右侧活动条目Entity
 */
public class LiveRightMenu {
    int id;
    int type;
    String pic;
    String url;
    String title;
    int isneedlogin;
    int isshare;
    int banner_closed;

    public LiveRightMenu(int id, int type, String pic, String url, String title, int isneedlogin, int isshare, int banner_closed) {
        this.id = id;
        this.type = type;
        this.pic = pic;
        this.url = url;
        this.title = title;
        this.isneedlogin = isneedlogin;
        this.isshare = isshare;
        this.banner_closed = banner_closed;
    }
}
