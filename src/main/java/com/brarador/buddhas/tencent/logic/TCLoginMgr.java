/*
 * Runs the two-step login for chat. First an identity is obtained: a guest or password login
 * through the TLS helper, or the app's own user. Then the IM SDK logs in with that identity and a
 * signature. The setLoginUser path gets the signature from the app server over HTTP and, on
 * success, stores it with the user's id, nickname and picture in TCUserInfoMgr. The TLS paths use
 * the signature the TLS helper caches. All outcomes go to a single optional IMLoginCallback, and
 * every path checks it for null. The static helper is created by init, which TCIMInitMgr.init
 * calls. guestLogin and setLoginUser call that first, but pwdLogin and the cache checks assume it
 * has already run.
 */
package com.brarador.buddhas.tencent.logic;

import android.content.Context;
import android.support.annotation.NonNull;

import com.brarador.buddhas.App;
import com.brarador.buddhas.UserData;
import com.brarador.buddhas.object.Constants;
import com.brarador.buddhas.object.HttpRequest;
import com.brarador.buddhas.tencent.base.TCConstants;
import com.brarador.buddhas.utils.RegHelper;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMManager;
import com.tencent.rtmp.TXLog;

import org.json.JSONObject;

import tencent.tls.platform.TLSErrInfo;
import tencent.tls.platform.TLSGuestLoginListener;
import tencent.tls.platform.TLSLoginHelper;
import tencent.tls.platform.TLSPwdLoginListener;
import tencent.tls.platform.TLSUserInfo;

public class TCLoginMgr {
    public static final String TAG = TCLoginMgr.class.getSimpleName();

    /**
     * Static and shared by the whole process. It stays null until init runs, and getUserSig and
     * pwdLogin dereference it without a check.
     */
    private static TLSLoginHelper mTLSLoginHelper;
    /**
     * Only one listener is held. A new set replaces the old one, and results that arrive after
     * removeTCLoginCallback are dropped.
     */
    private IMLoginCallback       imLoginCallback;

    private TCLoginMgr() {
    }

    public static TCLoginMgr getInstance() {
        // The holder class is loaded on the first call, so the JVM creates exactly one instance
        // lazily and without explicit locking.
        return TCLoginMgrHolder.instance;
    }

    public void init(Context context) {
        // Configures the TLS helper with the IM app id and account type from TCConstants. The
        // settings on the following lines apply to this shared helper.
        mTLSLoginHelper = TLSLoginHelper.getInstance().init(context, TCConstants.IMSDK_APPID, TCConstants.IMSDK_ACCOUNT_TYPE, "1.0");
        mTLSLoginHelper.setTimeOut(8000);
        mTLSLoginHelper.setLocalId(2052);
        mTLSLoginHelper.setTestHost("", true);
    }

    /**
     * onIMSuccess fires once the IM login succeeds. onIMFailure carries TLS, HTTP or IM error
     * codes; locally built failures use -1.
     */
    public interface IMLoginCallback {
        void onIMSuccess();

        void onIMFailure(int code, String errInfo);
    }

    public void setIMLoginCallback(@NonNull IMLoginCallback imLoginCallback) {
        this.imLoginCallback = imLoginCallback;
    }

    public void removeTCLoginCallback() {
        this.imLoginCallback = null;
    }

    /**
     * Calls TCIMInitMgr.init first so the helper exists. It then uses the TLS guest identity and
     * its cached signature for the IM login. Failures and timeouts are both reported through
     * onIMFailure.
     */
    public void guestLogin() {
        TCIMInitMgr.init(App.getApplication().getApplicationContext());
        mTLSLoginHelper.TLSGuestLogin(new TLSGuestLoginListener() {
            @Override
            public void OnGuestLoginSuccess(TLSUserInfo tlsUserInfo) {
                imLogin(tlsUserInfo.identifier, getUserSig(tlsUserInfo.identifier));
            }

            @Override
            public void OnGuestLoginFail(TLSErrInfo tlsErrInfo) {

                if (null != imLoginCallback){
                    imLoginCallback.onIMFailure(tlsErrInfo.ErrCode,tlsErrInfo.Msg);
                }
            }

            @Override
            public void OnGuestLoginTimeout(TLSErrInfo tlsErrInfo) {
                if (null != imLoginCallback){
                    imLoginCallback.onIMFailure(tlsErrInfo.ErrCode,tlsErrInfo.Msg);
                }
            }

        });
    }

    public void pwdLogin(String username, String password) {
        // The password is converted with the platform default charset. A request for an image code
        // is reported as a failure, and the refreshed-image-code callback does nothing.
        mTLSLoginHelper.TLSPwdLogin(username, password.getBytes(), new TLSPwdLoginListener() {
            @Override
            public void OnPwdLoginSuccess(TLSUserInfo tlsUserInfo) {

                imLogin(tlsUserInfo.identifier,  getUserSig(tlsUserInfo.identifier));
            }

            @Override
            public void OnPwdLoginReaskImgcodeSuccess(byte[] bytes) {

            }

            @Override
            public void OnPwdLoginNeedImgcode(byte[] bytes, TLSErrInfo tlsErrInfo) {
                if (null != imLoginCallback){
                    imLoginCallback.onIMFailure(tlsErrInfo.ErrCode,tlsErrInfo.Msg);
                }
            }

            @Override
            public void OnPwdLoginFail(TLSErrInfo tlsErrInfo) {
                if (null != imLoginCallback){
                    imLoginCallback.onIMFailure(tlsErrInfo.ErrCode,tlsErrInfo.Msg);
                }
            }

            @Override
            public void OnPwdLoginTimeout(TLSErrInfo tlsErrInfo) {
                if (null != imLoginCallback){
                    imLoginCallback.onIMFailure(tlsErrInfo.ErrCode,tlsErrInfo.Msg);
                }
            }
        });
    }

    /**
     * With null userData, a TLS guest login supplies the id and a generated nickname. Otherwise
     * the user's username, nickname and photo are used. Both branches then get the signature from
     * the app server through getImLoginSign.
     */
    public void setLoginUser(UserData userData) {

        TCIMInitMgr.init(App.getApplication().getApplicationContext());
        //请求服务端获取usersig
        if (userData == null) {

            mTLSLoginHelper.TLSGuestLogin(new TLSGuestLoginListener() {
                @Override
                public void OnGuestLoginSuccess(TLSUserInfo tlsUserInfo) {
                    String userId = tlsUserInfo.identifier;
                    // The nickname is a fixed prefix plus the last four characters of the
                    // identifier, or the whole identifier if it has four or fewer characters.
                    // Example: "abc123456" has length 9, so substring(5, 9) gives "3456"; "ab" is
                    // used whole.
                    String userNickName = "游客"+(tlsUserInfo.identifier.length()>4?tlsUserInfo.identifier.substring(tlsUserInfo.identifier.length()-4,tlsUserInfo.identifier.length()):tlsUserInfo.identifier);
                    getImLoginSign(userId, userNickName, "");

                }

                @Override
                public void OnGuestLoginFail(TLSErrInfo tlsErrInfo) {

                    if (null != imLoginCallback){
                        imLoginCallback.onIMFailure(tlsErrInfo.ErrCode,tlsErrInfo.Msg);
                    }
                }

                @Override
                public void OnGuestLoginTimeout(TLSErrInfo tlsErrInfo) {
                    if (null != imLoginCallback){
                        imLoginCallback.onIMFailure(tlsErrInfo.ErrCode,tlsErrInfo.Msg);
                    }
                }

            });

        } else {

            getImLoginSign(userData.getUsername(), userData.getNickname(), userData.getUserphoto());
        }
    }


    /*********************************登录系统*IMSDK*********************************/
    private void getImLoginSign(final String userId, final String userNickName, final String userHeadPic){

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("username", userId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        HttpRequest.getInstance().executePost(false, Constants.API_TENCENT_SIGN, jsonObject, new HttpRequest.ResultListener() {

            @Override
            public void onRightResult(String data) {

                String httpData = "";
                int httpCode = 0;
                String httpMessage = "";
                try {

                    JSONObject object = new JSONObject(data);
                    httpCode = object.getInt("error_code");
                    httpMessage = RegHelper.getJSONString(object, "message");
                    if (httpCode == 0){

                        if (RegHelper.getJSONObjectText(object, "data")){
                            JSONObject deviceArray = object.getJSONObject("data");
                            httpData = RegHelper.getJSONString(deviceArray, "sign");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A parse failure is reported as code -1. The message depends on whether the
                    // body was null or simply could not be parsed.
                    httpCode = -1;
                    if (data == null){
                        httpMessage = "网络连接异常";
                    }
                    else {
                        httpMessage = "数据解析异常";
                    }
                }

                if (httpCode == 0){

                    final String finalSign = httpData;
                    TIMManager.getInstance().login(userId, httpData, new TIMCallBack() {
                        @Override
                        public void onError(int i, String s) {
                            if (null != imLoginCallback){
                                imLoginCallback.onIMFailure(i,s);
                            }
                        }

                        @Override
                        public void onSuccess() {

                            // The signature, id, nickname and picture are stored before
                            // onIMSuccess, so the callback can read them from TCUserInfoMgr.
                            // checkCacheAndLogin later reuses the stored id and signature.
                            TCUserInfoMgr.getInstance().setUserLoginSig(finalSign,null);
                            TCUserInfoMgr.getInstance().setUserId(userId,null);
                            TCUserInfoMgr.getInstance().setUserNickName(userNickName,null);
                            TCUserInfoMgr.getInstance().setUserHeadPic(userHeadPic,null);

                            if (null != imLoginCallback){
                                imLoginCallback.onIMSuccess();
                            }
                        }
                    });
                }
                else {
                    if (null != imLoginCallback){
                        imLoginCallback.onIMFailure(httpCode,httpMessage);
                    }
                }
            }

            @Override
            public void onErrorResult(String error) {

                if (null != imLoginCallback){
                    // Transport errors are reduced to code -1 with a fixed network message, and
                    // the error text is not passed on.
                    imLoginCallback.onIMFailure(-1,"网络连接异常");
                }
            }
        });
    }


    /**
     * The helper call is reached only when userInfo is non-null, which in turn means the helper is
     * set.
     */
    private boolean needLogin() {
        TLSUserInfo userInfo = getLastUserInfo();
        return userInfo == null || mTLSLoginHelper.needLogin(userInfo.identifier);
    }

    /**
     * Logs in again with the TLS-cached identity and that helper's signature, rather than the
     * values stored in TCUserInfoMgr.
     */
    private boolean checkCacheAndLogin1() {
        if (needLogin()) {
            return false;
        } else {
            imLogin(getLastUserInfo().identifier,  getUserSig(getLastUserInfo().identifier));
            return true;
        }
    }

    /**
     * A true result means an IM login was started, not that it succeeded; the outcome arrives
     * through the callback. It uses the id and signature that getImLoginSign last stored.
     */
    public boolean checkCacheAndLogin(UserData userData) {
        if (needLogin()) {
            return false;
        } else {
            imLogin(TCUserInfoMgr.getInstance().getUserId(),  TCUserInfoMgr.getInstance().getLoginSig());
            return true;
        }
    }

    /**
     * The IM step shared by the TLS paths. Unlike getImLoginSign, it does not update
     * TCUserInfoMgr.
     */
    private void imLogin(@NonNull String identify, @NonNull String userSig) {
        TIMManager.getInstance().login(identify, userSig, new TIMCallBack() {
            @Override
            public void onError(int i, String s) {
                if (null!=imLoginCallback){
                    imLoginCallback.onIMFailure(i,s);
                }
            }

            @Override
            public void onSuccess() {
                if (null!=imLoginCallback){
                    imLoginCallback.onIMSuccess();
                }
            }
        });
    }

    public void imLogout() {
        // Only logs the result and never notifies imLoginCallback.
        TIMManager.getInstance().logout(new TIMCallBack() {
            @Override
            public void onError(int i, String s) {
                TXLog.e(TAG, "IMLogout fail ："+i+" msg "+s);
            }

            @Override
            public void onSuccess() {

                TXLog.i(TAG, "IMLogout succ !");
            }
        });
    }

    public void logout() {
        // Clears the TLS cache for the last user only when the helper and its user lists exist.
        // The IM logout runs either way.
        if (mTLSLoginHelper != null && mTLSLoginHelper.getAllUserInfo() != null && mTLSLoginHelper.getLastUserInfo() != null) {
            mTLSLoginHelper.clearUserInfo(mTLSLoginHelper.getLastUserInfo().identifier);
        }
        imLogout();
    }

    private TLSUserInfo getLastUserInfo() {

        return mTLSLoginHelper != null ? mTLSLoginHelper.getLastUserInfo() : null;
    }

    private String getUserSig(String identifier) {

        return mTLSLoginHelper.getUserSig(identifier);
    }

    private static class TCLoginMgrHolder {
        private static TCLoginMgr instance = new TCLoginMgr();
    }
}
