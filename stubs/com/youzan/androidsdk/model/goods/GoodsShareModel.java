// Stand-in for the Youzan shop SDK share data of a page.
package com.youzan.androidsdk.model.goods;

public class GoodsShareModel {
    private final String mTitle;
    private final String mDesc;
    private final String mLink;

    public GoodsShareModel(String title, String desc, String link) {
        mTitle = title;
        mDesc = desc;
        mLink = link;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDesc() {
        return mDesc;
    }

    public String getLink() {
        return mLink;
    }
}
