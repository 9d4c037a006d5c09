/*
 * Keeps the logged-in user's account id, login signature, nickname, avatar and location in one
 * process-wide instance. Each setter stores its value in memory and then reports through the
 * optional listener before it returns, so code written for an asynchronous update API runs
 * synchronously here.
 */
package com.brarador.buddhas.tencent.logic;

/**
 * 当前登录 IM 用户的资料缓存：帐号、签名、昵称、头像、位置
 */
public class TCUserInfoMgr {
    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static TCUserInfoMgr instance;

    private String mUserId = "";
    private String mLoginSig = "";
    private String mNickname = "";
    private String mHeadPic = "";
    private String mLocation = "";
    private double mLatitude;
    private double mLongitude;

    /**
     * Synchronized so two threads calling for the first time at once still get the same instance.
     */
    public static synchronized TCUserInfoMgr getInstance() {
        if (instance == null) {
            instance = new TCUserInfoMgr();
        }
        return instance;
    }

    public String getUserId() {
        return mUserId;
    }

    public String getLoginSig() {
        return mLoginSig;
    }

    public String getNickname() {
        return mNickname;
    }

    public String getHeadPic() {
        return mHeadPic;
    }

    public void setUserId(String userId, ITCUserInfoMgrListener listener) {
        mUserId = userId;
        done(listener);
    }

    public void setUserLoginSig(String loginSig, ITCUserInfoMgrListener listener) {
        mLoginSig = loginSig;
        done(listener);
    }

    public void setUserNickName(String nickname, ITCUserInfoMgrListener listener) {
        mNickname = nickname;
        done(listener);
    }

    public void setUserHeadPic(String headPic, ITCUserInfoMgrListener listener) {
        mHeadPic = headPic;
        done(listener);
    }

    /**
     * Location name and coordinates are replaced together in one call.
     */
    public void setLocation(String location, double latitude, double longitude, ITCUserInfoMgrListener listener) {
        mLocation = location;
        mLatitude = latitude;
        mLongitude = longitude;
        done(listener);
    }

    /**
     * Always reports success with code 0 and an empty message, on the caller's thread; a null
     * listener is allowed and is simply skipped.
     */
    private void done(ITCUserInfoMgrListener listener) {
        if (listener != null) {
            listener.OnSetUserInfo(0, "");
        }
    }
}
