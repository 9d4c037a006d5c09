/*
 * Wraps the live room's server calls in one helper bound to an Activity. Each public method builds
 * a JSONObject request, posts it through the HttpRequest singleton, and either ignores the reply
 * or passes it to a private on...Result parser. The parsers read error_code and message, take
 * fields from data, then call the matching OnLivePushListener method or show a Toast on the stored
 * Activity. Every callback shares the same currentActivity and mListener fields, and passing a
 * null listener also drops the Activity, so later replies stop touching the UI. Credentials come
 * either from the App's stored UserData or from a UserData the caller passes in.
 */
package com.brarador.buddhas.tencent;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import com.brarador.buddhas.App;
import com.brarador.buddhas.R;
import com.brarador.buddhas.UserData;
import com.brarador.buddhas.object.Constants;
import com.brarador.buddhas.object.HttpRequest;
import com.brarador.buddhas.tencent.logic.TCChatEntity;
import com.brarador.buddhas.utils.RegHelper;
import com.brarador.buddhas.widget.WheelView;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LivePushHelper {
    /**
     * Named status values: online is 0 and offline is 1. Nothing in this class reads them;
     * changeLiveStatus takes a plain int status.
     */
    public final static int TCLiveStatus_Online = 0;
    public final static int TCLiveStatus_Offline = 1;

    /**
     * Activity used for Toasts, resource strings and the network check in getShareInfo and the
     * FuBao methods. It becomes null after setOnLivePushListener(null). Code that shows a message
     * checks it for null first, so once it is cleared, error replies produce no visible feedback.
     */
    Activity currentActivity = null;
    /**
     * Application object cast once in the constructor. Unlike currentActivity it is never cleared,
     * so methods that read getUserData() keep building requests after the listener has been
     * removed.
     */
    App appDefault = null;
    /**
     * Single receiver for every parsed result. While it is null, replies are still parsed, but the
     * results are dropped after any error Toast has been shown.
     */
    OnLivePushListener mListener = null;

    /**
     * The cast in the constructor requires the Activity's application object to be an App or a
     * subclass of it; otherwise construction throws ClassCastException before any field but
     * currentActivity is set.
     */
    public LivePushHelper(Activity activity) {
        currentActivity = activity;
        appDefault = (App) currentActivity.getApplication();
    }

    /**
     * Maps the user's type to a role code. usertype 10 gives 3, usertype 11 gives 1, and any other
     * type or a null user gives 0. For example, a UserData whose getUsertype() is 11 returns 1,
     * and one with 12 returns 0. The null check is repeated in both branches, so a null user never
     * reaches getUsertype().
     */
    public static int getUserRole(UserData userData) {
        int role_type = 0;//普通用户
        if (userData != null && userData.getUsertype() == 10) {
            role_type = 3;//房管
        }
        else if (userData != null && userData.getUsertype() == 11) {
            role_type = 1;//主播
        }
        return role_type;
    }

    /**
     * Passing null also sets currentActivity to null, and nothing in this class sets it again.
     * Replies still in flight after that point call no listener and show no Toast. Reattaching UI
     * feedback therefore takes a new helper, because a later non-null listener alone does not
     * restore the Activity.
     */
    public void setOnLivePushListener(OnLivePushListener listener) {
        if (listener == null) {
            currentActivity = null;
        }
        mListener = listener;
    }

    //接口回调
    interface OnLivePushListener {
        /**
         * Every method here is called from a response handler in this class. onRoomCreatedListener
         * and onLiveInfoCallback receive the raw reply, or null on failure.
         * onGetPusherUrlListener, onLinkMicMixStreamCallback, onGetUserList, onLiveBannersList and
         * onRobotConfig fire on every outcome and carry the error state in their arguments; for
         * onRobotConfig that state is only an empty list. The rest fire only when error_code is 0.
         */
        void onRoomCreatedListener(String json, int other_device);//创建房间回调

        void onGetPusherUrlListener(int err_code, String err_msg, String groupId,
                                    String pusherUrl, String timestamp);//腾讯地址回调

        void onLiveInfoCallback(String json);//主播或观众信息回调

        void onDailyCallback(int nums, String title);//每日福报回调

        void onLiveTypeCallback(int err_code, boolean isResult, int id, String title,
                                List<WheelView.Item> items);//直播类型回调

        void onMemberGagCallback(TCChatEntity identifier, int pos, int liveid);//禁言单人回调

        void onGroupGagCallback(int pos);//禁言全员回调

        void onPushMuteCallback(boolean pos);//静音视频回调

        void onPublisherCloseCallback(String title);//主播暂时离开回调

        void onFuBaoStatusCallback(int status, int type, String liveid, String url, boolean isShare);//直播福报状态回调

        void onFuBaoOpenCallback(UserData userData, int status, String title, String desc,
                                 int isOpen);//福报开关回调

        void onLinkMicPermissionCallback(String message, int type);//邀请连麦回调

        void onLinkMicMixStreamCallback(int err_code, String err_msg, String sliveid, String nickname);//连麦混流回调

        void onShareCallback(int type, int liveid, String file_id, boolean isSuccess,
                             SHARE_MEDIA shareto, String title, String description, String icon, String url,
                             String errorMsg);//分享回调

        void onNoticeCallback(UserData userData, String info);//设置公告回调

        void onGetUserList(int err_code, JSONArray list);//获取用户列表回调

        void onLiveBannersList(int err_code, String msg, List<LiveRightMenu> list);//banner列表回调

        void onSpecialGift(String title, String name, String content, int isshare);//神秘礼物弹框回调
        void onRobotConfig(List<LiveRobot> list);//假人配置
    }

    //通知直播服务平台直播推流
    public void setLivePush(int userid, int liveid) {
        // Fire-and-forget report: both result handlers below are empty, so the caller learns
        // nothing about success or failure.
        JSONObject objData = new JSONObject();
        try {
            objData.put("ancthorid", userid);
            objData.put("liveid", liveid);
        } catch (Exception ex) {
            ex.printStackTrace();
            if (currentActivity != null)
                Toast.makeText(currentActivity, "请求参数异常", Toast.LENGTH_SHORT).show();
        }
        // The first argument to executePost is passed as given. It is false here and true for
        // getMsgData, the two FuBao requests and the two link-mic requests; what it changes lies
        // inside HttpRequest.
        HttpRequest.getInstance().executePost(false,
                Constants.API_LIVE_ROOM_PUSH, objData, new HttpRequest.ResultListener() {
                    @Override
                    public void onRightResult(String result) {//正确加载数据
                    }

                    @Override
                    public void onErrorResult(String result) {//加载错误时
                    }
                });
    }

    //点击分享进行相应的统计及操作
    public void getShareInfo(SHARE_MEDIA share_media, int anchorid, int type, int liveid, String file_id, boolean issuccess) {
        // The request is sent when no Activity is attached, or when RegHelper.isNetwork reports a
        // connection. Short-circuit evaluation keeps a null Activity from ever reaching isNetwork.
        // With an Activity and no connection the method returns at once: nothing is posted, no
        // Toast is shown and the listener is not called.
        if (currentActivity == null || RegHelper.isNetwork(currentActivity)) {
            UserData objUser = appDefault.getUserData();
            JSONObject objData = new JSONObject();
            try {
                // A missing logged-in user sends userid as an empty string rather than leaving the
                // key out, so the server always receives the key.
                objData.put("userid", objUser == null ? "" : objUser.getUserid());
                objData.put("ancthorid", anchorid);
                objData.put("type", type);
                objData.put("liveid", liveid);
                objData.put("file_id", file_id);
                // The boolean outcome of the share is sent as 1 for true and 0 for false.
                objData.put("is_success", issuccess ? 1 : 0);
                // The SHARE_MEDIA enum value is converted by RegHelper.getShareMeidia before it is
                // placed in the body; the original enum is kept for the callback.
                objData.put("shareto", RegHelper.getShareMeidia(share_media));
            } catch (Exception ex) {
                ex.printStackTrace();
                if (currentActivity != null)
                    Toast.makeText(currentActivity, "请求参数异常", Toast.LENGTH_SHORT).show();
            }
            HttpRequest.getInstance().executePost(false,
                    Constants.API_SHARE, objData, new HttpRequest.ResultListener() {
                        @Override
                        public void onRightResult(String result) {//正确加载数据
                            // Both outcomes go to onShareResult with the same captured arguments.
                            // A null result marks a transport failure, which onShareResult uses to
                            // choose the network message over the parse message.
                            onShareResult(result, type, liveid, file_id, issuccess, share_media);
                        }

                        @Override
                        public void onErrorResult(String result) {//加载错误时
                            onShareResult(null, type, liveid, file_id, issuccess, share_media);
                        }
                    });
        }
    }

    //点击分享进行相应的统计及操作
    private void onShareResult(String result, int type, int liveid, String fileid, boolean isSuccess, SHARE_MEDIA share_media) {
        // These defaults survive whenever data is skipped. When isSuccess is true, the data block
        // is never read, so the listener receives empty title, description, icon and url together
        // with the server message.
        int err_code = -1;
        String err_msg = "";
        String title = "";
        String description = "";
        String icon = "";
        String url = "";
        try {
            // new JSONObject(null) throws, so the null passed from onErrorResult always lands in
            // the catch. There, result == null selects R.string.network_exception; a non-null but
            // malformed reply selects R.string.json_exception.
            JSONObject json = new JSONObject(result);
            err_code = json.getInt("error_code");
            err_msg = RegHelper.getJSONString(json, "message");
            // Three conditions must all hold before the share content is read: error_code 0, a
            // data entry accepted by RegHelper.getJSONObjectText, and an unsuccessful share. For
            // example, error_code 0 with isSuccess false fills title and url from data, while
            // error_code 0 with isSuccess true leaves them empty.
            if (err_code == 0 && RegHelper.getJSONObjectText(json, "data") && !isSuccess) {
                json = json.getJSONObject("data");
                title = RegHelper.getJSONString(json, "title");
                description = RegHelper.getJSONString(json, "description");
                icon = RegHelper.getJSONString(json, "icon");
                url = RegHelper.getJSONString(json, "weburl");
            }
        } catch (Exception e) {
            e.printStackTrace();
            err_code = -1;
            if (currentActivity != null)
                err_msg = currentActivity.getResources().getString(result == null ?
                        R.string.network_exception : R.string.json_exception);
        }
        // Success goes to the listener with the server message included. Any other code is shown
        // as a Toast and is never reported to the listener.
        if (err_code == 0) {
            if (mListener != null)
                mListener.onShareCallback(type, liveid, fileid, isSuccess,
                        share_media, title, description, icon, url, err_msg);
        } else if (currentActivity != null) {
            Toast.makeText(currentActivity, err_msg, Toast.LENGTH_SHORT).show();
        }
    }

    //设置单个成员禁言或解除禁言
    public void setMemberGagData(UserData postUser, int anchorid,
                                 final TCChatEntity chatEntity, final int pos, final int liveid) {
        // The credentials come from the passed postUser, not from the App's stored user. A null
        // chatEntity makes getIdentifier() throw inside the try. That exception is caught like any
        // put failure, and the request then goes out without uid, second or tag.
        JSONObject objData = new JSONObject();
        try {
            objData.put("userid", postUser == null ? "" : postUser.getUserid());
            objData.put("token", postUser == null ? "" : postUser.getToken());
            objData.put("anchorid", anchorid);
            objData.put("liveid", liveid);
            objData.put("uid", chatEntity.getIdentifier());
            // pos 0 sends second=1, and any other pos sends 0; for example, pos 0 gives 1 and pos
            // 2 gives 0. onMemberGagResult applies the same inversion before calling the listener,
            // so the listener receives the value that was sent.
            objData.put("second", pos == 0 ? 1 : 0);
            // tag is always 1 for this request.
            objData.put("tag", 1);
        } catch (Exception ex) {
            ex.printStackTrace();
            if (currentActivity != null)
                Toast.makeText(currentActivity, "请求参数异常", Toast.LENGTH_SHORT).show();
        }
        HttpRequest.getInstance().executePost(false,
                Constants.API_MEMBER_SET_GAG, objData, new HttpRequest.ResultListener() {
                    @Override
                    public void onRightResult(String result) {//正确加载数据
                        onMemberGagResult(result, chatEntity, pos, liveid);
                    }

                    @Override
                    public void onErrorResult(String result) {//加载错误时
                        onMemberGagResult(null, chatEntity, pos, liveid);
                    }
                });
    }

    //设置单个成员禁言或解除禁言
    private void onMemberGagResult(String result, TCChatEntity entity, int pos, int liveid) {
        // Only error_code and message are read from the reply. A successful gag change carries no
        // data this method uses.
        int err_code = -1;
        String err_msg = "";
        try {
            JSONObject json = new JSONObject(result);
            err_code = json.getInt("error_code");
            err_msg = RegHelper.getJSONString(json, "message");
        } catch (Exception e) {
            e.printStackTrace();
            err_code = -1;
            if (currentActivity != null)
                err_msg = currentActivity.getResources().getString(result == null ?
                        R.string.network_exception : R.string.json_exception);
        }
        if (err_code == 0) {
            if (mListener != null)
                mListener.onMemberGagCallback(entity, pos == 0 ? 1 : 0, liveid);
        } else if (currentActivity != null) {
            Toast.makeText(currentActivity, err_msg, Toast.LENGTH_SHORT).show();
        }
    }

    //获取直播间信息
    public void getInfoData(int VChatRoomID) {
        // The reply is not parsed here. The raw string on success, or null on failure, goes
        // straight to onLiveInfoCallback, so checking error_code is left to the listener.
        UserData objUserData = appDefault.getUserData();
        JSONObject objData = new JSONObject();
        try {
            objData.put("userid", objUserData == null ? "" : objUserData.getUserid());
            objData.put("token", objUserData == null ? "" : objUserData.getToken());
            objData.put("liveid", VChatRoomID);
        } catch (Exception ex) {
            ex.printStackTrace();
            if (currentActivity != null)
                Toast.makeText(currentActivity, "请求参数异常", Toast.LENGTH_SHORT).show();
        }
        HttpRequest.getInstance().executePost(false,
                Constants.API_GET_PLAYER_INFO,
                objData, new HttpRequest.ResultListener() {
                    @Override
                    public void onRightResult(String result) {//正确加载数据
                        if (mListener != null)
                            mListener.onLiveInfoCallback(result);
                    }

                    @Override
                    public void onErrorResult(String result) {//加载错误时
                        if (mListener != null)
                            mListener.onLiveInfoCallback(null);
                    }
                });
    }


    //获得流Url地址
    public void getPusherUrl(int userId, final String groupId, String title, String coverPic,
                             String nickname, String headPic, String location) {
        // The request carries the Action value RequestLVBAddr together with the anchor's display
        // data. groupId is captured so that both outcomes can hand it back unchanged with the
        // result.
        JSONObject objData = new JSONObject();
        try {
            objData.put("Action", "RequestLVBAddr");
            objData.put("userid", userId);
            objData.put("groupid", groupId);
            objData.put("title", title);
            objData.put("nickname", nickname);
            objData.put("headpic", headPic);
            objData.put("frontcover", coverPic);
            objData.put("location", location);
        } catch (Exception ex) {
            ex.printStackTrace();
            if (currentActivity != null)
                Toast.makeText(currentActivity, "请求参数异常", Toast.LENGTH_SHORT).show();
        }
        HttpRequest.getInstance().executePost(false, Constants.API_LIVE_PUSHER_URL, objData,
                new HttpRequest.ResultListener() {
                    @Override
                    public void onRightResult(String result) {
                        //正确加载数据的回调
                        onPusherUrlResult(result, groupId);
                    }

                    @Override
                    public void onErrorResult(String result) {
                        //加载错误时的回调
                        onPusherUrlResult(null, groupId);
                    }
                }
        );
    }

    //获得流Url地址
    private void onPusherUrlResult(String result, String groupid) {
        // Unlike most parsers in this class, this one reports every outcome to the listener and
        // never shows a Toast itself. On failure the listener gets err_code -1, a resource message
        // when an Activity is attached, and empty pushurl and timestamp.
        int err_code = -1;
        String err_msg = "";
        String pushurl = "";
        String timestamp = "";
        try {
            JSONObject json = new JSONObject(result);
            err_code = json.getInt("error_code");
            err_msg = RegHelper.getJSONString(json, "message");
            if (err_code == 0 && RegHelper.getJSONObjectText(json, "data")) {
                json = json.getJSONObject("data");
                // getString is strict. A data block missing pushurl or timestamp throws, turning
                // an error_code 0 reply into err_code -1 with the json_exception message.
                pushurl = json.getString("pushurl");
                timestamp = json.getString("timestamp");
            }
        } catch (Exception e) {
            e.printStackTrace();
            err_code = -1;
            if (currentActivity != null)
                err_msg = currentActivity.getResources().getString(result == null ?
                        R.string.network_exception : R.string.json_exception);
        }
        if (mListener != null)
            mListener.onGetPusherUrlListener(err_code, err_msg, groupid, pushurl, timestamp);
    }

    //创建直播间
    public void getRoomCreated(String title, String liveid, final int flag, long duration, int screen_mode,
                               int other_device, int livetype) {
        // The reply is passed through unparsed. other_device is both sent in the body and handed
        // back unchanged to onRoomCreatedListener, next to the raw response or null.
        UserData objUser = appDefault.getUserData();
        JSONObject objData = new JSONObject();
        try {
            objData.put("Action", "c=live&a=create");
            objData.put("userid", objUser == null ? "" : objUser.getUserid());
            objData.put("token", objUser == null ? "" : objUser.getToken());
            objData.put("name", title);
            // liveid is a String parameter here, while most other requests in this class send it
            // as an int.
            objData.put("liveid", liveid);          //房间号
            objData.put("flag", flag);
            // duration is a long and is put into the body as a number.
            objData.put("duration", duration);//直播时长
            objData.put("screen_mode", screen_mode);//横屏 竖屏
            objData.put("other_device", other_device);
        } catch (Exception ex) {
            ex.printStackTrace();
            if (currentActivity != null)
                Toast.makeText(currentActivity, "请求参数异常", Toast.LENGTH_SHORT).show();
        }
        HttpRequest.getInstance().executePost(false,
                Constants.API_LIVE_ROOM_CREATED,
                objData, new HttpRequest.ResultListener() {
                    @Override
                    public void onRightResult(String result) {//正确加载数据
                        if (mListener != null)
                            mListener.onRoomCreatedListener(result, other_device);
                    }

                    @Override
                    public void onErrorResult(String result) {//加载错误时
                        if (mListener != null)
                            mListener.onRoomCreatedListener(null, other_device);
                    }
                });
    }

    //获得每日福报人数与福报人数显示内容
    public void getDailyData() {
        // The only field sent is the current user's id, which is an empty string when no user is
        // stored.
        UserData objUser = appDefault.getUserData();
        JSONObject objData = new JSONObject();
        try {
            objData.put("userid", objUser == null ? "" : objUser.getUserid());
        } catch (Exception ex) {
            ex.printStackTrace();
            if (currentActivity != null)
                Toast.makeText(currentActivity, "请求参数异常", Toast.LENGTH_SHORT).show();
        }

        HttpRequest.getInstance().executePost(false,
                Constants.API_GET_DAILY_NUMS,
                objData, new HttpRequest.ResultListener() {
                    @Override
                    public void onRightResult(String result) {//正确加载数据
                        onDailyResult(result);
                    }

                    @Override
                    public void onErrorResult(String result) {//加载错误时
                        onDailyResult(null);
                    }
                });
    }

    //获得每日福报人数与福报人数显示内容
    private void onDailyResult(String result) {
        // Failures are silent: no Toast is shown and no callback is made unless error_code is 0.
        // When error_code is 0 but data is absent, the callback still fires with num 0 and an
        // empty text.
        int num = 0, errcode = -1;
        String text = "";
        try {
            JSONObject json = new JSONObject(result);
            errcode = json.getInt("error_code");
            // The message is read and then discarded; this parser never shows it.
            RegHelper.getJSONString(json, "message");
            if (errcode == 0 && RegHelper.getJSONObjectText(json, "data")) {
                json = json.getJSONObject("data");
                num = RegHelper.getJSONInt(json, "nums");
                text = RegHelper.getJSONString(json, "text");
            }
        } catch (Exception e) {
            e.printStackTrace();
            errcode = -1;
        }
        if (errcode == 0 && mListener != null)
            mListener.onDailyCallback(num, text);
    }

    //检测用户是否可以开通直播
    public void getLiveType() {
        // type is fixed at 0, and anchorid repeats the current user's own id, so the request
        // concerns the requesting user's own room.
        UserData objUser = appDefault.getUserData();
        JSONObject objData = new JSONObject();
        try {
            objData.put("userid", objUser == null ? "" : objUser.getUserid());
            objData.put("token", objUser == null ? "" : objUser.getToken());
            objData.put("type", 0);
            objData.put("anchorid", objUser == null ? "" : objUser.getUserid());
        } catch (Exception ex) {
            ex.printStackTrace();
            if (currentActivity != null)
                Toast.makeText(currentActivity, "请求参数异常", Toast.LENGTH_SHORT).show();
        }
        HttpRequest.getInstance().executePost(false,
                Constants.API_LIVE_TYPE, objData, new HttpRequest.ResultListener() {
                    @Override
                    public void onRightResult(String result) {//正确加载数据
                        onLiveTypeResult(result);
                    }

                    @Override
                    public void onErrorResult(String result) {//加载错误时
                        onLiveTypeResult(null);
                    }
                });
    }

    //检测用户是否可以开通直播
    private void onLiveTypeResult(String result) {
        // items stays null unless error_code is 0. The listener is only called when error_code is
        // 0, so it always receives a list, which may be empty.
        int err_code = -1;
        String err_msg = "";
        boolean isResult = false;
        int id = 0;
        String title = "";
        List<WheelView.Item> items = null;
        try {
            JSONObject json = new JSONObject(result);
            err_code = json.getInt("error_code");
            err_msg = RegHelper.getJSONString(json, "message");
            if (err_code == 0) {
                // data is fetched as array text by RegHelper.getJSONArrayText and parsed again. A
                // malformed array throws and turns the whole reply into err_code -1.
                JSONArray dataArr = new JSONArray(RegHelper.getJSONArrayText(json, "data"));
                items = new ArrayList<>();
                for (int i = 0; i < dataArr.length(); i++) {
                    json = dataArr.getJSONObject(i);
                    int typeid = RegHelper.getJSONInt(json, "typeid");
                    String name = RegHelper.getJSONString(json, "name");
                    int isdefault = RegHelper.getJSONInt(json, "isdefault");
                    items.add(new WheelView.Item(typeid, name));
                    // When several entries have isdefault 1, the last one wins. For example, if
                    // typeids 2 and 5 are both marked default, id becomes 5. With no default
                    // entry, isResult stays false, id 0 and title empty, yet items still lists
                    // every type.
                    if (isdefault == 1) {
                        isResult = true;
                        id = typeid;
                        title = name;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            err_code = -1;
        }
        // The catch here picks no resource message. The Toast shows the server message if it was
        // read before the exception, otherwise an empty string.
        if (err_code == 0) {
            if (mListener != null)
                mListener.onLiveTypeCallback(err_code, isResult, id, title, items);
        } else if (currentActivity != null) {
            Toast.makeText(currentActivity, err_msg, Toast.LENGTH_SHORT).show();
        }
    }

    //设置全员禁言状态并通知直播服务平台
    public void setGroupGagData(UserData postUser, String groupId, final int flag) {
        // Credentials come from the passed postUser, and the target is the IM group id rather than
        // a liveid. flag is captured so that it can be reported back to onGroupGagCallback on
        // success.
        JSONObject objData = new JSONObject();
        try {
            objData.put("userid", postUser == null ? "" : postUser.getUserid());
            objData.put("token", postUser == null ? "" : postUser.getToken());
            objData.put("group_id", groupId);
            objData.put("flag", flag);
        } catch (Exception ex) {
            ex.printStackTrace();
            if (currentActivity != null)
                Toast.makeText(currentActivity, "请求参数异常", Toast.LENGTH_SHORT).show();
        }
        HttpRequest.getInstance().executePost(false,
                Constants.API_GROUP_FORBID_ALL, objData, new HttpRequest.ResultListener() {
                    @Override
                    public void onRightResult(String result) {//正确加载数据
                        onGroupGagResult(result, flag);
                    }

                    @Override
                    public void onErrorResult(String result) {//加载错误时
                        onGroupGagResult(null, flag);
                    }
                });
    }

    //设置全员禁言状态并通知直播服务平台
    private void onGroupGagResult(String result, final int flag) {
        // Only error_code and message are read. On success the listener receives the flag from the
        // request, not a value from the server.
        int err_code = -1;
        String err_msg = "";
        try {
            JSONObject json = new JSONObject(result);
            err_code = json.getInt("error_code");
            err_msg = RegHelper.getJSONString(json, "message");
        } catch (Exception e) {
            e.printStackTrace();
            err_code = -1;
            if (currentActivity != null)
                err_msg = currentActivity.getResources().getString(result == null ?
                        R.string.network_exception : R.string.json_exception);
        }
        if (err_code == 0) {
            if (mListener != null)
                mListener.onGroupGagCallback(flag);
        } else if (currentActivity != null) {
            Toast.makeText(currentActivity, err_msg, Toast.LENGTH_SHORT).show();
        }
    }

    //设置公告条内容
    public void sendLiveNotice(final UserData postUser, int liveid, final String noticeInfo) { //发布公告
        // The Action value c=live&a=setLiveNotice names the operation in the body. postUser and
        // noticeInfo are captured and echoed to onNoticeCallback on success, so the listener gets
        // back the text that was sent.
        JSONObject objData = new JSONObject();
        try {
            objData.put("Action", "c=live&a=setLiveNotice");
            objData.put("userid", postUser == null ? "" : postUser.getUserid());
            objData.put("token", postUser == null ? "" : postUser.getToken());
            objData.put("liveid", liveid);
            objData.put("message", noticeInfo);
        } catch (Exception ex) {
            ex.printStackTrace();
            if (currentActivity != null)
                Toast.makeText(currentActivity, "请求参数异常", Toast.LENGTH_SHORT).show();
        }
        HttpRequest.getInstance().executePost(false,
                Constants.API_LIVE_SEND_NOTICE, objData, new HttpRequest.ResultListener() {
                    @Override
                    public void onRightResult(String result) {//正确加载数据
                        onNoticeResult(result, postUser, noticeInfo);
                    }

                    @Override
                    public void onErrorResult(String result) {//加载错误时
                        onNoticeResult(null, postUser, noticeInfo);
                    }
                });
    }

    //设置公告条内容
    private void onNoticeResult(String result, UserData postUser, String noticeInfo) {
        // The reply carries no notice content of its own. Success passes the original user and
        // text to the listener; failure shows a Toast and leaves the notice unreported.
        int err_code = -1;
        String err_msg = "";
        try {
            JSONObject json = new JSONObject(result);
            err_code = json.getInt("error_code");
            err_msg = RegHelper.getJSONString(json, "message");
        } catch (Exception e) {
            e.printStackTrace();
            err_code = -1;
            if (currentActivity != null)
                err_msg = currentActivity.getResources().getString(result == null ?
                        R.string.network_exception : R.string.json_exception);
        }
        if (err_code == 0) {
            if (mListener != null)
                mListener.onNoticeCallback(postUser, noticeInfo);
        } else if (currentActivity != null) {
            Toast.makeText(currentActivity, err_msg, Toast.LENGTH_SHORT).show();
        }
    }

    //设置直播静音视频
    public void setPushMute(UserData postUser, int liveId, final boolean pos) {
        // The boolean is sent as flag 1 for true and 0 for false. The same boolean is captured and
        // reported back to the listener on success.
        JSONObject objData = new JSONObject();
        try {
            objData.put("userid", postUser == null ? "" : postUser.getUserid());
            objData.put("token", postUser == null ? "" : postUser.getToken());
            objData.put("liveid", liveId);
            objData.put("flag", pos ? 1 : 0);
        } catch (Exception ex) {
            ex.printStackTrace();
            if (currentActivity != null)
                Toast.makeText(currentActivity, "请求参数异常", Toast.LENGTH_SHORT).show();
        }
        HttpRequest.getInstance().executePost(false,
                Constants.API_LIVE_VOICE, objData, new HttpRequest.ResultListener() {
                    @Override
                    public void onRightResult(String result) {//正确加载数据
                        onPushMuteResult(result, pos);
                    }

                    @Override
                    public void onErrorResult(String result) {//加载错误时
                        onPushMuteResult(null, pos);
                    }
                });
    }

    //设置直播静音视频
    private void onPushMuteResult(String result, boolean isMute) {
        // Only error_code and message matter. On success the listener receives the boolean that
        // was requested, not a state read from the reply.
        int err_code = -1;
        String err_msg = "";
        try {
            JSONObject json = new JSONObject(result);
            err_code = json.getInt("error_code");
            err_msg = RegHelper.getJSONString(json, "message");
        } catch (Exception e) {
            e.printStackTrace();
            err_code = -1;
            if (currentActivity != null)
                err_msg = currentActivity.getResources().getString(result == null ?
                        R.string.network_exception : R.string.json_exception);
        }
        if (err_code == 0) {
            if (mListener != null)
                mListener.onPushMuteCallback(isMute);
        } else if (currentActivity != null) {
            Toast.makeText(currentActivity, err_msg, Toast.LENGTH_SHORT).show();
        }
    }

    //主播暂时离开
    public void setPublisherCloseData(final int VChatRoomID) {
        // flag is always 1 for this request. Both outcomes chain to getMsgData(5, VChatRoomID), so
        // the text for onPublisherCloseCallback is fetched even when this post failed.
        JSONObject objData = new JSONObject();
        UserData objUserData = appDefault.getUserData();
        try {
            objData.put("userid", objUserData == null ? "" : objUserData.getUserid());
            objData.put("token", objUserData == null ? "" : objUserData.getToken());
            objData.put("liveid", VChatRoomID);
            objData.put("flag", 1);
        } catch (Exception ex) {
            ex.printStackTrace();
            if (currentActivity != null)
                Toast.makeText(currentActivity, "请求参数异常", Toast.LENGTH_SHORT).show();
        }
        HttpRequest.getInstance().executePost(false,
                Constants.API_LIVE_SHOW_TAPE, objData, new HttpRequest.ResultListener() {
                    @Override
                    public void onRightResult(String result) {//正确加载数据
                        getMsgData(5, VChatRoomID);
                    }

                    @Override
                    public void onErrorResult(String result) {//加载错误时
                        getMsgData(5, VChatRoomID);
                    }
                });
    }

    //获取主播暂离内容
    public void getMsgData(int type, int liveid) {
        // type and liveid are sent as given. The only call in this class, from
        // setPublisherCloseData, passes type 5.
        JSONObject objData = new JSONObject();
        try {
            objData.put("type", type);
            objData.put("liveid", liveid);
        } catch (Exception ex) {
            ex.printStackTrace();
            if (currentActivity != null)
                Toast.makeText(currentActivity, "请求参数异常", Toast.LENGTH_SHORT).show();
        }
        HttpRequest.getInstance().executePost(true, Constants.API_PROMPT_DATA,
                objData, new HttpRequest.ResultListener() {
                    @Override
                    public void onRightResult(String result) {//正确加载数据
                        onMsgResult(result);
                    }

                    @Override
                    public void onErrorResult(String result) {//加载错误时
                        onMsgResult(null);
                    }
                });
    }

    //获取主播暂离内容
    private void onMsgResult(String result) {
        // The text stays empty when data is missing. On error_code 0 that empty text still reaches
        // onPublisherCloseCallback.
        int err_code = -1;
        String err_msg = "";
        String text = "";
        try {
            JSONObject json = new JSONObject(result);
            err_code = json.getInt("error_code");
            err_msg = RegHelper.getJSONString(json, "message");
            if (err_code == 0 && RegHelper.getJSONObjectText(json, "data")) {
                json = json.getJSONObject("data");
                text = RegHelper.getJSONString(json, "text");
            }
        } catch (Exception e) {
            e.printStackTrace();
            err_code = -1;
            if (currentActivity != null)
                err_msg = currentActivity.getResources().getString(result == null ?
                        R.string.network_exception : R.string.json_exception);
        }
        if (err_code == 0) {
            if (mListener != null)
                mListener.onPublisherCloseCallback(text);
        } else if (currentActivity != null) {
            Toast.makeText(currentActivity, err_msg, Toast.LENGTH_SHORT).show();
        }
    }

    //获取直播福报状态
    public void getFuBaoStatusData(final int VChatRoomID, final boolean isShare) {
        // The same gate as in getShareInfo applies. With an Activity and no connection, nothing is
        // posted and no callback or Toast follows. isShare is not sent; it is only carried through
        // to the callback.
        if (currentActivity == null || RegHelper.isNetwork(currentActivity)) {
            final UserData objUserData = appDefault.getUserData();
            JSONObject objData = new JSONObject();
            try {
                objData.put("userid", objUserData == null ? "" : objUserData.getUserid());
                objData.put("token", objUserData == null ? "" : objUserData.getToken());
                objData.put("liveid", VChatRoomID);
            } catch (Exception ex) {
                ex.printStackTrace();
                if (currentActivity != null)
                    Toast.makeText(currentActivity, "请求参数异常", Toast.LENGTH_SHORT).show();
            }
            HttpRequest.getInstance().executePost(true, Constants.API_FUBAO_GETFUBAO_ONE,
                    objData, new HttpRequest.ResultListener() {
                        @Override
                        public void onRightResult(String result) {//正确加载数据
                            onFBStatusResult(result, isShare);
                        }

                        @Override
                        public void onErrorResult(String result) {//加载错误时
                            onFBStatusResult(null, isShare);
                        }
                    });
        }
    }

    //获取直播福报状态
    private void onFBStatusResult(String result, boolean isShare) {
        // status starts at -1 and type at 0. The listener sees these values when error_code is 0
        // but RegHelper.getJSONObjectText rejects data.
        int err_code = -1;
        String err_msg = "";
        int status = -1;
        int type = 0;
        String liveid = "";
        String rule_url = "";
        try {
            JSONObject json = new JSONObject(result);
            err_code = json.getInt("error_code");
            err_msg = RegHelper.getJSONString(json, "message");
            if (err_code == 0 && RegHelper.getJSONObjectText(json, "data")) {
                json = json.getJSONObject("data");
                // status is read with strict getInt, so a missing status throws and the reply is
                // treated as err_code -1. The msg value on the next line is read and discarded.
                status = json.getInt("status");
                RegHelper.getJSONString(json, "msg");
                type = RegHelper.getJSONInt(json, "type");
                liveid = RegHelper.getJSONString(json, "liveid");
                rule_url = RegHelper.getJSONString(json, "rule_url");
            }
        } catch (Exception e) {
            e.printStackTrace();
            err_code = -1;
            if (currentActivity != null)
                err_msg = currentActivity.getResources().getString(result == null ?
                        R.string.network_exception : R.string.json_exception);
        }
        if (err_code == 0) {
            if (mListener != null)
                mListener.onFuBaoStatusCallback(status, type, liveid, rule_url, isShare);
        } else if (currentActivity != null) {
            Toast.makeText(currentActivity, err_msg, Toast.LENGTH_SHORT).show();
        }
    }

    //打开直播福报开关
    public void getFuBaoOpenData(int VChatRoomID) {
        // The same network gate as getFuBaoStatusData. objUserData is captured at call time, and
        // that same object is handed to onFuBaoOpenCallback whatever the stored user is by the
        // time the reply arrives.
        if (currentActivity == null || RegHelper.isNetwork(currentActivity)) {
            final UserData objUserData = appDefault.getUserData();
            JSONObject objData = new JSONObject();
            try {
                objData.put("userid", objUserData == null ? "" : objUserData.getUserid());
                objData.put("token", objUserData == null ? "" : objUserData.getToken());
                objData.put("liveid", VChatRoomID);
            } catch (Exception ex) {
                ex.printStackTrace();
                if (currentActivity != null)
                    Toast.makeText(currentActivity, "请求参数异常", Toast.LENGTH_SHORT).show();
            }
            HttpRequest.getInstance().executePost(true, Constants.API_FUBAO_GETFUBAO,
                    objData, new HttpRequest.ResultListener() {
                        @Override
                        public void onRightResult(String result) {//正确加载数据
                            onFBOpenResult(result, objUserData);
                        }

                        @Override
                        public void onErrorResult(String result) {//加载错误时
                            onFBOpenResult(null, objUserData);
                        }
                    });
        }
    }

    //打开直播福报开关
    private void onFBOpenResult(String result, UserData objUserData) {
        // Defaults are status -1, empty msg and notice, and is_animate -1. They reach the listener
        // only when error_code is 0 and data is rejected.
        int err_code = -1;
        String err_msg = "";
        int status = -1;
        String msg = "";
        String notice = "";
        int is_animate = -1;
        try {
            JSONObject json = new JSONObject(result);
            err_code = json.getInt("error_code");
            err_msg = RegHelper.getJSONString(json, "message");
            if (err_code == 0 && RegHelper.getJSONObjectText(json, "data")) {
                json = json.getJSONObject("data");
                status = json.getInt("status");
                msg = RegHelper.getJSONString(json, "msg");
                notice = RegHelper.getJSONString(json, "notice");
                // is_animate is read with strict getInt, so a missing value throws and the whole
                // reply becomes err_code -1. Its value is passed as the isOpen argument, while msg
                // and notice fill title and desc.
                is_animate = json.getInt("is_animate");
            }
        } catch (Exception e) {
            e.printStackTrace();
            err_code = -1;
            if (currentActivity != null)
                err_msg = currentActivity.getResources().getString(result == null ?
                        R.string.network_exception : R.string.json_exception);
        }
        if (err_code == 0) {
            if (mListener != null)
                mListener.onFuBaoOpenCallback(objUserData, status, msg, notice, is_animate);
        } else if (currentActivity != null) {
            Toast.makeText(currentActivity, err_msg, Toast.LENGTH_SHORT).show();
        }
    }

    //打开相应的连麦权限
    public void setLiveLinkMicPermission(final int VChatRoomID, final int linkmic) {
        // psversion carries Build.VERSION.SDK_INT, the device's Android API level. linkmic is
        // captured and returned to the listener as its type argument.
        final UserData objUserData = appDefault.getUserData();
        JSONObject objData = new JSONObject();
        try {
            objData.put("userid", objUserData == null ? "" : objUserData.getUserid());
            objData.put("token", objUserData == null ? "" : objUserData.getToken());
            objData.put("linkmic", linkmic);
            objData.put("psversion", Build.VERSION.SDK_INT);
        } catch (Exception ex) {
            ex.printStackTrace();
            if (currentActivity != null)
                Toast.makeText(currentActivity, "请求参数异常", Toast.LENGTH_SHORT).show();
        }
        HttpRequest.getInstance().executePost(true, Constants.API_LINKMIC_SET_PERMISSION,
                objData, new HttpRequest.ResultListener() {
                    @Override
                    public void onRightResult(String result) {//正确加载数据
                        onLinkMicPermissionResult(result, linkmic);
                    }

                    @Override
                    public void onErrorResult(String result) {//加载错误时
                        onLinkMicPermissionResult(null, linkmic);
                    }
                });
    }

    //打开相应的连麦权限
    private void onLinkMicPermissionResult(String result, int type) {
        int err_code = -1;
        String err_msg = "";
        try {
            JSONObject json = new JSONObject(result);
            err_code = json.getInt("error_code");
            err_msg = RegHelper.getJSONString(json, "message");
        } catch (Exception e) {
            e.printStackTrace();
            err_code = -1;
            if (currentActivity != null)
                err_msg = currentActivity.getResources().getString(result == null ?
                        R.string.network_exception : R.string.json_exception);
        }
        // On success the server message is passed to the listener as its message argument rather
        // than shown here. Only failures produce a Toast.
        if (err_code == 0) {
            if (mListener != null)
                mListener.onLinkMicPermissionCallback(err_msg, type);
        } else if (currentActivity != null) {
            Toast.makeText(currentActivity, err_msg, Toast.LENGTH_SHORT).show();
        }
    }

    //涉及连麦混流的接口
    public void setLiveMixStreamLinkMic(int userid, int liveid, String suid,
                                        int screenMode, int mixtype) {
        // Delegates with null sliveid and nickname. TextUtils.isEmpty(null) is true, so the
        // sliveid key is left out of the body, and the callback receives null for both.
        setLiveMixStreamLinkMic(userid, liveid, suid, screenMode, mixtype, null, null);
    }

    //涉及连麦混流的接口
    public void setLiveMixStreamLinkMic(int userid, int liveid, String suid,
                                        int screenMode, int mixtype, final String sliveid,
                                        final String nickname) {
        // userid comes from the parameter, while token is taken from the stored user. The two can
        // therefore belong to different accounts if the caller passes another id.
        final UserData objUserData = appDefault.getUserData();
        JSONObject objData = new JSONObject();
        try {
            objData.put("userid", userid);
            objData.put("token", objUserData == null ? "" : objUserData.getToken());
            objData.put("liveid", liveid);
            objData.put("suid", suid);
            objData.put("screen_mode", screenMode);
            objData.put("mixtype", mixtype);
            // sliveid is added only when it is non-null and non-empty; an empty string is treated
            // the same as null.
            if (!TextUtils.isEmpty(sliveid)) {
                objData.put("sliveid", sliveid);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Toast.makeText(currentActivity, "请求参数异常", Toast.LENGTH_SHORT).show();
        }
        HttpRequest.getInstance().executePost(true, Constants.API_LINKMIC_MIXLIVE,
                objData, new HttpRequest.ResultListener() {
                    @Override
                    public void onRightResult(String result) {//正确加载数据
                        onLinkMicMixStreamResult(result, sliveid, nickname);
                    }

                    @Override
                    public void onErrorResult(String result) {//加载错误时
                        onLinkMicMixStreamResult(null, sliveid, nickname);
                    }
                });
    }

    //涉及连麦混流的接口
    private void onLinkMicMixStreamResult(String result, String sliveid, String nickname) {
        int err_code = -1;
        String err_msg = "";
        try {
            JSONObject json = new JSONObject(result);
            err_code = json.getInt("error_code");
            err_msg = RegHelper.getJSONString(json, "message");
        } catch (Exception e) {
            e.printStackTrace();
            err_code = -1;
            if (currentActivity != null)
                err_msg = currentActivity.getResources().getString(result == null ?
                        R.string.network_exception : R.string.json_exception);
        }
        // Every outcome reaches the listener with err_code, the message and the captured sliveid
        // and nickname. No Toast is shown here, so failures are left to the listener to present.
        if (mListener != null)
            mListener.onLinkMicMixStreamCallback(err_code, err_msg, sliveid, nickname);
    }

    //退出IM群聊
    public void quitGroup(String userid, String liveuserid, String groupid, int role, int uid, int liveid) {
        // Fire-and-forget IM group exit with Action QuitGroup. role is sent under the key flag,
        // and both handlers are empty.
        JSONObject objData = new JSONObject();
        try {
            objData.put("Action", "QuitGroup");
            objData.put("userid", userid);
            objData.put("flag", role);
            objData.put("liveuserid", liveuserid);
            objData.put("groupid", groupid);
            objData.put("uid", uid);
            objData.put("liveid", liveid);
        } catch (Exception ex) {
            ex.printStackTrace();
            if (currentActivity != null)
                Toast.makeText(currentActivity, "请求参数异常", Toast.LENGTH_SHORT).show();
        }
        HttpRequest.getInstance().executePost(false,
                Constants.SVR_POST_QUIT_GROUP, objData, new HttpRequest.ResultListener() {
                    @Override
                    public void onRightResult(String result) {//正确加载数据
                    }

                    @Override
                    public void onErrorResult(String result) {//加载错误时
                    }
                });
    }

    //加入IM群聊服务器通知
    public void enterGroup(String userid, String liveuserid, String groupId, String nickName,
                           String picUrl, int role, int liveid) {
        // Fire-and-forget IM group entry with Action EnterGroup. As in quitGroup, role is sent as
        // flag and the reply is ignored.
        JSONObject objData = new JSONObject();
        try {
            objData.put("Action", "EnterGroup");
            objData.put("userid", userid);
            objData.put("liveuserid", liveuserid);
            objData.put("groupid", groupId);
            objData.put("nickname", nickName);
            objData.put("headpic", picUrl);
            objData.put("flag", role);
            objData.put("liveid", liveid);
        } catch (Exception ex) {
            ex.printStackTrace();
            if (currentActivity != null)
                Toast.makeText(currentActivity, "请求参数异常", Toast.LENGTH_SHORT).show();
        }
        HttpRequest.getInstance().executePost(false,
                Constants.SVR_POST_ENTER_GROUP, objData, new HttpRequest.ResultListener() {
                    @Override
                    public void onRightResult(String result) {//正确加载数据
                    }

                    @Override
                    public void onErrorResult(String result) {//加载错误时
                    }
                });
    }

    //修改服务器的状态通知
    public void changeLiveStatus(int userid, int status) {
        // Fire-and-forget status change with Action ChangeStatus. status is sent exactly as given,
        // and the reply is ignored.
        JSONObject json = new JSONObject();
        try {
            json.put("Action", "ChangeStatus");
            json.put("userid", userid);
            json.put("status", status);
        } catch (Exception ex) {
            ex.printStackTrace();
            if (currentActivity != null)
                Toast.makeText(currentActivity, "请求参数异常", Toast.LENGTH_SHORT).show();
        }
        HttpRequest.getInstance().executePost(false,
                Constants.SVR_POST_CHANGE_STATUS_SERVER, json, new HttpRequest.ResultListener() {
                    @Override
                    public void onRightResult(String result) {//正确加载数据
                    }

                    @Override
                    public void onErrorResult(String result) {//加载错误时
                    }
                });
    }

    //获得礼物排行用户列表
    public void getUserList(final UserData objUserData, final int anchorid) {
        // page 1 and pageSize 10 are fixed, so only the first ten entries of the ranking are
        // requested. From this method on, the catch blocks only print the stack trace and show no
        // Toast.
        JSONObject objData = new JSONObject();
        try {
            objData.put("Action", "c=live&a=topGiftLive");
            objData.put("userid", objUserData == null ? "" : objUserData.getUserid());
            objData.put("token", objUserData == null ? "" : objUserData.getToken());
            objData.put("anchorid", anchorid);
            objData.put("page", 1);
            objData.put("pageSize", 10);
            objData.put("type", 0);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        HttpRequest.getInstance().executePost(false,
                Constants.API_GET_RANKING_LIST_LIVE, objData, new HttpRequest.ResultListener() {
                    @Override
                    public void onRightResult(String result) {//正确加载数据
                        onUserListResult(result);
                    }

                    @Override
                    public void onErrorResult(String result) {//加载错误时
                        onUserListResult(null);
                    }
                });
    }

    //获得礼物排行用户列表
    private void onUserListResult(String result) {
        // The listener is always called. On any failure, including a null reply, it receives
        // err_code -1 and a null array; on success, an array that may be empty.
        int err_code = -1;
        JSONArray jsonArrList = null;
        try {
            JSONObject json = new JSONObject(result);
            err_code = json.getInt("error_code");
            RegHelper.getJSONString(json, "message");
            if (err_code == 0) {
                // data is read as a string and parsed again as an object, then its list entry is
                // parsed as an array. A failure at either step throws and is reported as err_code
                // -1.
                JSONObject dataJson = new JSONObject(RegHelper.getJSONString(json, "data"));
                jsonArrList = new JSONArray(RegHelper.getJSONArrayText(dataJson, "list"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            err_code = -1;
        }
        if (mListener != null)
            mListener.onGetUserList(err_code, jsonArrList);
    }

    //获得直播间的Banner数据
    public void getListBannerData(final UserData objUserData) {
        // The Action value c=Live&a=liveBanners names the operation. The credentials come from the
        // passed user, not the stored one.
        JSONObject objData = new JSONObject();
        try {
            objData.put("Action", "c=Live&a=liveBanners");
            objData.put("userid", objUserData == null ? "" : objUserData.getUserid());
            objData.put("token", objUserData == null ? "" : objUserData.getToken());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        HttpRequest.getInstance().executePost(false,
                Constants.API_LIVE_BANNERS, objData, new HttpRequest.ResultListener() {
                    @Override
                    public void onRightResult(String result) {//正确加载数据
                        onBannerResult(result);
                    }

                    @Override
                    public void onErrorResult(String result) {//加载错误时
                        onBannerResult(null);
                    }
                });
    }

    //获得直播间的Banner数据
    private void onBannerResult(String result) {
        int err_code = -1;
        String err_msg = "";
        // The list is created before parsing, so the listener never receives null. If an entry
        // fails mid-loop, the entries already added are still delivered, alongside err_code -1.
        List<LiveRightMenu> menuLists = new ArrayList<>();
        try {
            JSONObject json = new JSONObject(result);
            err_code = json.getInt("error_code");
            err_msg = RegHelper.getJSONString(json, "message");
            if (err_code == 0) {
                JSONArray jsonArr = new JSONArray(RegHelper.getJSONArrayText(json, "data"));
                for (int i = 0; i < jsonArr.length(); i++) {
                    JSONObject jsonObj = jsonArr.getJSONObject(i);
                    int id = RegHelper.getJSONInt(jsonObj, "id");
                    int type = RegHelper.getJSONInt(jsonObj, "type");
                    String pic = RegHelper.getJSONString(jsonObj, "pic");
                    String url = RegHelper.getJSONString(jsonObj, "url");
                    String title = RegHelper.getJSONString(jsonObj, "title");
                    int isneedlogin = RegHelper.getJSONInt(jsonObj, "isneedlogin");
                    int isshare = RegHelper.getJSONInt(jsonObj, "isshare");
                    // The server key banner_closed fills the closed argument of LiveRightMenu; the
                    // other keys map one-to-one onto the constructor arguments in order.
                    int closed = RegHelper.getJSONInt(jsonObj, "banner_closed");
                    menuLists.add(new LiveRightMenu(id, type, pic, url, title, isneedlogin, isshare, closed));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            err_code = -1;
        }
        if (mListener != null)
            mListener.onLiveBannersList(err_code, err_msg, menuLists);
    }

    //提交直播回向
    public void addHuiXiangData(final UserData objUserData, int liveid) {
        // Fire-and-forget submission: both handlers are empty, so success or failure of the
        // request is never reported anywhere.
        JSONObject objData = new JSONObject();
        try {
            objData.put("userid", objUserData == null ? "" : objUserData.getUserid());
            objData.put("token", objUserData == null ? "" : objUserData.getToken());
            objData.put("liveid", liveid);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        HttpRequest.getInstance().executePost(false,
                Constants.API_LIVE_HUIXIANG, objData, new HttpRequest.ResultListener() {
                    @Override
                    public void onRightResult(String result) {//正确加载数据
                    }

                    @Override
                    public void onErrorResult(String result) {//加载错误时
                    }
                });
    }

    //神秘礼物限制
    public void getSpecialGift(final UserData objUserData, int specialgift_id) {
        // Only the gift id and credentials are sent. The reply goes to onSpecialGiftResult either
        // way, with null standing for a transport failure.
        JSONObject objData = new JSONObject();
        try {
            objData.put("userid", objUserData == null ? "" : objUserData.getUserid());
            objData.put("token", objUserData == null ? "" : objUserData.getToken());
            objData.put("specialgift_id", specialgift_id);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        HttpRequest.getInstance().executePost(false,
                Constants.API_LIVE_SPECIALGIFT, objData, new HttpRequest.ResultListener() {
                    @Override
                    public void onRightResult(String result) {//正确加载数据
                        onSpecialGiftResult(result);
                    }

                    @Override
                    public void onErrorResult(String result) {//加载错误时
                        onSpecialGiftResult(null);
                    }
                });
    }

    //神秘礼物限制
    private void onSpecialGiftResult(String result) {
        // isshare defaults to 0 and the texts to empty. These defaults reach onSpecialGift when
        // error_code is 0 but data is rejected.
        int err_code = -1;
        String err_msg = "";
        String title = "";
        String content = "";
        String name = "";
        int isshare = 0;
        try {
            JSONObject json = new JSONObject(result);
            err_code = json.getInt("error_code");
            err_msg = RegHelper.getJSONString(json, "message");
            if (err_code == 0 && RegHelper.getJSONObjectText(json, "data")) {
                json = json.getJSONObject("data");
                isshare = RegHelper.getJSONInt(json, "isshare");
                title = RegHelper.getJSONString(json, "title");
                content = RegHelper.getJSONString(json, "content");
                name = RegHelper.getJSONString(json, "name");
            }
        } catch (Exception e) {
            e.printStackTrace();
            err_code = -1;
            // Unlike the other parsers, this one uses literal strings instead of resource ids. It
            // chooses the network text when the result is null and the parse text otherwise, and
            // only when an Activity is attached.
            if (currentActivity != null)
                err_msg = result == null ? "网络连接异常" : "数据解析异常";
        }
        if (err_code == 0) {
            if (mListener != null)
                mListener.onSpecialGift(title, name, content, isshare);
        } else if (currentActivity != null) {
            Toast.makeText(currentActivity, err_msg, Toast.LENGTH_SHORT).show();
        }
    }

    //获取直播假人数据
    public void getRobotConfig() {
        // This is the only GET in the class. It sends no body and no user credentials, and both
        // outcomes go to the same parser.
        HttpRequest.getInstance().executeGet(Constants.API_LIVE_ROBOT_CONFIG,
                new HttpRequest.ResultListener() {
                    @Override
                    public void onRightResult(String result) {//正确加载数据
                        onRobotConfigResult(result);
                    }

                    @Override
                    public void onErrorResult(String result) {//加载错误时
                        onRobotConfigResult(null);
                    }
                });
    }

    //获取直播假人数据
    private void onRobotConfigResult(String result) {
        // The list is always non-null, and no error code is passed on. A null reply, a parse
        // failure or a non-zero error_code all produce an empty list. A failure mid-loop keeps the
        // entries added before it.
        List<LiveRobot> menuLists = new ArrayList<>();
        try {
            JSONObject json = new JSONObject(result);
            int err_code = json.getInt("error_code");
            RegHelper.getJSONString(json, "message");
            // Proceeds only when error_code is 0 and RegHelper.getJSONObjectText accepts data. The
            // same key is then read again through getJSONArrayText and parsed as an array of robot
            // settings.
            if (err_code == 0 && RegHelper.getJSONObjectText(json, "data")) {
                JSONArray jsonArr = new JSONArray(RegHelper.getJSONArrayText(json, "data"));
                for (int i = 0; i < jsonArr.length(); i++) {
                    JSONObject jsonObj = jsonArr.getJSONObject(i);
                    int minMember = RegHelper.getJSONInt(jsonObj, "minMember");
                    int maxMember = RegHelper.getJSONInt(jsonObj, "maxMember");
                    int addMember = RegHelper.getJSONInt(jsonObj, "addMember");
                    int virtualMember = RegHelper.getJSONInt(jsonObj, "virtualMember");
                    int exitMember = RegHelper.getJSONInt(jsonObj, "exitMember");
                    // Each entry's five integer fields go to LiveRobot in the order minMember,
                    // maxMember, addMember, virtualMember, exitMember, matching the keys read
                    // above.
                    menuLists.add(new LiveRobot(minMember,maxMember,addMember,virtualMember,exitMember));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mListener != null)
            mListener.onRobotConfig(menuLists);
    }
}
