// Stand-in for the Youzan shop SDK login token: the shop cookie from the app server's reply ("data": cookie_key, cookie_value).
package com.youzan.androidsdk;

import org.json.JSONObject;

public class YouzanToken {
    private String mCookieKey;
    private String mCookieValue;

    public YouzanToken(JSONObject json) {
        JSONObject data = json.optJSONObject("data");
        if (data != null) {
            mCookieKey = data.optString("cookie_key", null);
            mCookieValue = data.optString("cookie_value", null);
        }
    }

    public String getCookieKey() {
        return mCookieKey;
    }

    public String getCookieValue() {
        return mCookieValue;
    }
}
