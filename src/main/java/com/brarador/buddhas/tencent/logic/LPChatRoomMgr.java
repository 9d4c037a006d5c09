/*
 * Runs a live-room chat over an IM group. It logs in when needed, joins one group, announces the
 * user there, and later quits and unregisters. Each outgoing event is a JSON object holding a
 * numeric userAction plus the sender's profile fields, wrapped in one text element. Most events go
 * to the joined group conversation; the 10001–10006 link-mic signals go one-to-one instead.
 * Incoming batches arrive through onNewMessages, are filtered (own messages, custom elements, rate
 * limits, groups other than the joined room) and are decoded by handleCustomTextMsg into callbacks
 * on the single OnLPChatRoomListener. getChatMsgEntity turns an action into a display entity and
 * can broadcast it. All state lives in one lazily created singleton whose listener, room id and
 * group conversation every path shares, so group sends do nothing until joinGroup has succeeded.
 */
package com.brarador.buddhas.tencent.logic;

import android.text.TextUtils;
import android.util.Log;

import com.brarador.buddhas.UserData;
import com.brarador.buddhas.tencent.SimpleTIMInfo;
import com.brarador.buddhas.utils.RegHelper;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMElemType;
import com.tencent.imsdk.TIMGroupManager;
import com.tencent.imsdk.TIMGroupSystemElem;
import com.tencent.imsdk.TIMGroupSystemElemType;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageListener;
import com.tencent.imsdk.TIMTextElem;
import com.tencent.imsdk.TIMUserProfile;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.ext.message.TIMConversationExt;
import com.tencent.imsdk.ext.message.TIMManagerExt;
import com.tencent.rtmp.TXLog;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * setOnLPChatRoomMessageListener registers this class with TIMManager as a message listener, and
 * removeMsgListener removes it. Between those two calls, every incoming batch for the logged-in
 * user reaches onNewMessages, whether or not it belongs to the joined room.
 */
public class LPChatRoomMgr implements TIMMessageListener {
    public static final String TAG = LPChatRoomMgr.class.getSimpleName();

    /**
     * Rate limiter consulted only for incoming like actions 4 and 13. It is static but assigned in
     * the constructor, and the holder runs the constructor once, so one limiter serves the whole
     * process.
     */
    private static TCFrequeControl mLikeFreque;
    /**
     * Receives all results. Every callback site null-checks it, so events that arrive while it is
     * null are logged or dropped, not queued. removeMsgListener clears it, and so does a failed
     * quitGroup.
     */
    private OnLPChatRoomListener lpChatRoomListener;
    /**
     * Rate limiter for incoming non-custom elements from other senders. When canTrigger() refuses,
     * parseIMMessage stops reading the remaining elements of that message.
     */
    private static TCFrequeControl  mMsgFreque;
    /**
     * Group id of the room being joined or already joined. It is set before the join request
     * returns and reset to null if the join fails. While it is null, parseIMMessage skips the
     * foreign-group check and handles text from any group.
     */
    private                 String                   mRoomId;
    /**
     * Conversation of the joined group. It is set only after a successful join and nulled on quit;
     * group sends and read reports are skipped while it is null.
     */
    private                 TIMConversation          mGroupConversation;
    /**
     * Current user's id. Every getInstance call refreshes it from TCUserInfoMgr, and each incoming
     * sender is compared with it so the user's own echoed messages are not dispatched.
     */
    private static String mUserId;
    /**
     * Private, so instances come only from the holder; it builds the two limiters once.
     */
    private LPChatRoomMgr() {
        mLikeFreque = new TCFrequeControl();
        mLikeFreque.init(10, 1);
        mMsgFreque = new TCFrequeControl();
        mMsgFreque.init(20, 1);
    }

    /**
     * The JVM initializes this holder on the first access from getInstance, which gives lazy,
     * one-time construction without explicit locking.
     */
    private static class LPChatRoomMgrHolder {
        private static LPChatRoomMgr instance = new LPChatRoomMgr();
    }

    public static LPChatRoomMgr getInstance() {
        // Reading the user id here on every call, rather than once in the constructor, keeps
        // mUserId current if another account logs in while the singleton is alive.
        mUserId = TCUserInfoMgr.getInstance().getUserId();
        return LPChatRoomMgrHolder.instance;
    }

    /**
     * Also registers this manager with TIMManager, so incoming messages are processed only after a
     * listener has been supplied. removeMsgListener undoes both steps.
     */
    public void setOnLPChatRoomMessageListener(OnLPChatRoomListener listener) {
        this.lpChatRoomListener = listener;
        TIMManager.getInstance().addMessageListener(this);
    }

    /**
     * 加入群组
     */
    public void joinGroup(final boolean isFirst, final UserData userData, final TCSimpleUserInfo userInfo, final String roomId) {
        // The join runs only after login is confirmed. If the user is already logged in,
        // checkLoginState calls onIMSuccess synchronously on this thread; otherwise TCLoginMgr
        // calls back after its cached login attempt finishes.
        checkLoginState(userData, new TCLoginMgr.IMLoginCallback() {
            @Override
            public void onIMSuccess() {
                // The login callback is detached on both outcomes, so TCLoginMgr cannot trigger
                // this join again on a later login.
                TCLoginMgr.getInstance().removeTCLoginCallback();
                // Recorded before the asynchronous join, so messages arriving during the join are
                // already compared against this room.
                mRoomId=roomId;
                TIMGroupManager.getInstance().applyJoinGroup(roomId, "", new TIMCallBack() {
                    @Override
                    public void onError(int code, String msg) {
                        Log.d(TAG, "joingroup failed, code:" + code + ",msg:" + msg);
                        // Cleared so that after a failed join, parseIMMessage does not quit other
                        // groups by comparing them against a room the user never entered.
                        mRoomId = null;
                        if(lpChatRoomListener !=null)
                            lpChatRoomListener.onLPJoinGroupCallback(code, msg, isFirst, userData);
                        else
                            Log.d(TAG,"mPlayerListener not init");
                    }

                    @Override
                    public void onSuccess() {
                        Log.d(TAG, "joingroup success, groupid:" + roomId);
                        // The conversation must exist before sendMemberEnterMessage, because group
                        // sends do nothing while mGroupConversation is null. Swapping these two
                        // steps would drop the enter announcement.
                        mGroupConversation = TIMManager.getInstance().getConversation(TIMConversationType.Group, roomId);
                        sendMemberEnterMessage(userInfo);
                        // On success the listener receives code 0 and the room id in the message
                        // slot. The caller's isFirst flag and userData are passed through
                        // unchanged.
                        if(lpChatRoomListener !=null)
                            lpChatRoomListener.onLPJoinGroupCallback(0, roomId, isFirst, userData);
                        else
                            Log.d(TAG,"mPlayerListener not init");
                    }
                });
            }

            @Override
            public void onIMFailure(int code, String msg) {
                Log.d(TAG, "relogin fail. code: " + code + " errmsg: " + msg);
                TCLoginMgr.getInstance().removeTCLoginCallback();
                // A login failure is reported with the fixed code 1265 and fixed text. The SDK's
                // own code and message reach only the log.
                if(lpChatRoomListener !=null)
                    lpChatRoomListener.onLPJoinGroupCallback(1265, "no login cache, user has been kicked out", isFirst, userData);
            }

        });
    }

    /**
     * 退出群组
     */
    public void quitGroup(TCSimpleUserInfo userInfo, final String roomId) {
        // The exit announcement goes out first, while mGroupConversation still points at the room.
        // Both quit callbacks null the conversation, and after that sendMessage would skip the
        // send.
        sendMemberExitMessage(userInfo);
        TIMGroupManager.getInstance().quitGroup(roomId, new TIMCallBack() {
            @Override
            public void onError(int code, String msg) {
                Log.d(TAG, "quitGroup failed, code:" + code + ",msg:" + msg);
                // A failed quit also detaches the listener, while a successful quit keeps it.
                // mRoomId is left unchanged on both paths.
                lpChatRoomListener = null;
                mGroupConversation = null;
            }

            @Override
            public void onSuccess() {
                Log.d(TAG, "quitGroup success, groupid:" + roomId);
                mGroupConversation = null;
            }
        });
    }

    public void removeMsgListener() {
        // Teardown clears the listener, stops SDK delivery to onNewMessages, and deletes the group
        // conversation for mRoomId through TIMManagerExt. It does not quit the group, so quitGroup
        // has to be called separately.
        lpChatRoomListener = null;
        TIMManager.getInstance().removeMessageListener(this);
        TIMManagerExt.getInstance().deleteConversation(TIMConversationType.Group, mRoomId);
    }

    private void checkLoginState(UserData userData, final TCLoginMgr.IMLoginCallback tcLoginCallback) {
        TCLoginMgr tcLoginMgr = TCLoginMgr.getInstance();
        // Login is judged by the SDK's current login user. A null or empty identifier hands the
        // callback to TCLoginMgr and starts checkCacheAndLogin with userData. Any other value
        // counts as logged in, and onIMSuccess runs at once if a callback was given.
        if (TextUtils.isEmpty(TIMManager.getInstance().getLoginUser())) {
            tcLoginMgr.setIMLoginCallback(tcLoginCallback);
            tcLoginMgr.checkCacheAndLogin(userData);
        } else {
            if (tcLoginCallback != null) {
                tcLoginCallback.onIMSuccess();
            }
        }
    }

    /**
     * 发送入群消息
     */
    public void sendMemberEnterMessage(TCSimpleUserInfo userInfo) {
        // Every group event shares this layout: userAction, then the sender's userId, nickName,
        // headPic, level, grade, gradeicon, role and roomrole, then msg. handleCustomTextMsg reads
        // these same keys, so a key renamed here is no longer found on receiving clients.
        JSONObject sendJson = new JSONObject();
        try {
            sendJson.put("userAction", 2);
            sendJson.put("userId", userInfo.userid);
            sendJson.put("nickName", userInfo.nickname);
            sendJson.put("headPic", userInfo.headpic);
            sendJson.put("level", userInfo.userlevel);
            sendJson.put("grade", userInfo.grade);
            sendJson.put("gradeicon", userInfo.gradeicon);
            sendJson.put("role", userInfo.userrole);
            sendJson.put("roomrole", userInfo.roomrole);
            sendJson.put("msg", "");
        } catch (JSONException e) {
            // A JSONException is only printed. The message is still sent afterwards, carrying
            // whatever keys were added before the failure.
            e.printStackTrace();
        }
        // The cmd argument appears only in the log line. Receivers act on the userAction inside
        // the JSON, so both must carry the same value.
        sendMessage(2, sendJson.toString());
    }

    /**
     * 发送退群消息
     */
    public void sendMemberExitMessage(TCSimpleUserInfo userInfo) {
        JSONObject sendJson = new JSONObject();
        try {
            // Receiving clients route action 3, like 2, 7 and 29, to onLPReceiveMsg with a null
            // SimpleTIMInfo, so the msg text is not delivered.
            sendJson.put("userAction", 3);
            sendJson.put("userId", userInfo.userid);
            sendJson.put("nickName", userInfo.nickname);
            sendJson.put("headPic", userInfo.headpic);
            sendJson.put("level", userInfo.userlevel);
            sendJson.put("grade", userInfo.grade);
            sendJson.put("gradeicon", userInfo.gradeicon);
            sendJson.put("role", userInfo.userrole);
            sendJson.put("roomrole", userInfo.roomrole);
            sendJson.put("msg", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendMessage(3, sendJson.toString());
    }

    /**
     * 主播上线下线消息
     */
    public void sendAnchorEnterMessage(TCSimpleUserInfo userInfo, String msg) {
        JSONObject sendJson = new JSONObject();
        try {
            // Unlike the enter and exit events, msg here carries caller text. Receivers of actions
            // 11 and 12 forward that string inside a SimpleTIMInfo.
            sendJson.put("userAction", 11);
            sendJson.put("userId", userInfo.userid);
            sendJson.put("nickName", userInfo.nickname);
            sendJson.put("headPic", userInfo.headpic);
            sendJson.put("level", userInfo.userlevel);
            sendJson.put("grade", userInfo.grade);
            sendJson.put("gradeicon", userInfo.gradeicon);
            sendJson.put("role", userInfo.userrole);
            sendJson.put("roomrole", userInfo.roomrole);
            sendJson.put("msg", msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendMessage(11, sendJson.toString());
    }
    /**
     * Same layout as sendAnchorEnterMessage but with action 12. Receivers treat 11 and 12 alike
     * and pass msg through.
     */
    public void sendAnchorExitMessage(TCSimpleUserInfo userInfo, String msg) {
        JSONObject sendJson = new JSONObject();
        try {
            sendJson.put("userAction", 12);
            sendJson.put("userId", userInfo.userid);
            sendJson.put("nickName", userInfo.nickname);
            sendJson.put("headPic", userInfo.headpic);
            sendJson.put("level", userInfo.userlevel);
            sendJson.put("grade", userInfo.grade);
            sendJson.put("gradeicon", userInfo.gradeicon);
            sendJson.put("role", userInfo.userrole);
            sendJson.put("roomrole", userInfo.roomrole);
            sendJson.put("msg", msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendMessage(12, sendJson.toString());
    }

    /**
     * 发送点赞消息
     */
    public void sendLikePraiseMessage(TCSimpleUserInfo userInfo) {
        JSONObject sendJson = new JSONObject();
        try {
            // Action 13 carries an empty msg. Receivers pass 13 (and 4) through mLikeFreque, so
            // bursts of likes are thinned on the receiving side, not here.
            sendJson.put("userAction", 13);
            sendJson.put("userId", userInfo.userid);
            sendJson.put("nickName", userInfo.nickname);
            sendJson.put("headPic", userInfo.headpic);
            sendJson.put("level", userInfo.userlevel);
            sendJson.put("grade", userInfo.grade);
            sendJson.put("gradeicon", userInfo.gradeicon);
            sendJson.put("role", userInfo.userrole);
            sendJson.put("roomrole", userInfo.roomrole);
            sendJson.put("msg", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendMessage(13, sendJson.toString());
    }

    /**
     * 发布公告
     */
    public void sendNoticeMessage(TCSimpleUserInfo userInfo, int status,String notice) {
        JSONObject sendJson = new JSONObject();
        try {
            sendJson.put("userAction", 23);
            sendJson.put("userId", userInfo.userid);
            sendJson.put("nickName", userInfo.nickname);
            sendJson.put("headPic", userInfo.headpic);
            sendJson.put("level", userInfo.userlevel);
            sendJson.put("grade", userInfo.grade);
            sendJson.put("gradeicon", userInfo.gradeicon);
            sendJson.put("role", userInfo.userrole);
            sendJson.put("roomrole", userInfo.roomrole);
            // Here msg is a nested object with status and notice instead of a string. Receivers
            // handle 23 together with 24 and 26 by reading exactly these two keys from msg.
            JSONObject json = new JSONObject();
            json.put("status", status);
            json.put("notice", notice);
            sendJson.put("msg", json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendMessage(23, sendJson.toString());
    }

    /**
     * 主播开启或关闭连麦
     */
    public void sendLinkmicMessage(TCSimpleUserInfo userInfo, int status, String notice) {
        JSONObject sendJson = new JSONObject();
        try {
            sendJson.put("userAction", 24);
            sendJson.put("userId", userInfo.userid);
            sendJson.put("nickName", userInfo.nickname);
            sendJson.put("headPic", userInfo.headpic);
            sendJson.put("level", userInfo.userlevel);
            sendJson.put("grade", userInfo.grade);
            sendJson.put("gradeicon", userInfo.gradeicon);
            sendJson.put("role", userInfo.userrole);
            sendJson.put("roomrole", userInfo.roomrole);
            JSONObject json = new JSONObject();
            json.put("status", status);
            // Only status 1 produces the opened text; 0 or any other value produces the closed
            // text. The raw status is sent unchanged next to it.
            json.put("notice", status == 1 ? "主播已开启连麦" : "主播已关闭连麦");
            sendJson.put("msg", json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendMessage(24, sendJson.toString());
    }

    public void sendLinkVoiceMessage(TCSimpleUserInfo userInfo,int status,String nickname,String s_userid) {
        JSONObject sendJson = new JSONObject();
        try {
            // Action 28 carries status, nickname and s_userid in msg. The receiving case 28 reads
            // these three keys and hands them to SimpleTIMInfo in the same order.
            sendJson.put("userAction", 28);
            sendJson.put("userId", userInfo.userid);
            sendJson.put("nickName", userInfo.nickname);
            sendJson.put("headPic", userInfo.headpic);
            sendJson.put("level", userInfo.userlevel);
            sendJson.put("grade", userInfo.grade);
            sendJson.put("gradeicon", userInfo.gradeicon);
            sendJson.put("role", userInfo.userrole);
            sendJson.put("roomrole", userInfo.roomrole);
            JSONObject json = new JSONObject();
            json.put("status", status);
            json.put("nickname", nickname);
            json.put("s_userid", s_userid);
            sendJson.put("msg", json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendMessage(28, sendJson.toString());
    }
    /**
     * 请求连麦
     */
    public void sendRequestLinkMicMessage(TCSimpleUserInfo userInfo, SimpleTIMInfo simpleTIMInfo) {
        JSONObject sendJson = new JSONObject();
        try {
            // Link-mic signals 10001–10006 carry a LinkMicParam object instead of msg. They go
            // one-to-one to simpleTIMInfo.chatImuserid rather than to the group, so they do not
            // depend on mGroupConversation.
            sendJson.put("userAction", 10001);
            sendJson.put("userId", userInfo.userid);
            sendJson.put("nickName", userInfo.nickname);
            sendJson.put("headPic", userInfo.headpic);
            sendJson.put("level", userInfo.userlevel);
            sendJson.put("grade", userInfo.grade);
            sendJson.put("gradeicon", userInfo.gradeicon);
            sendJson.put("role", userInfo.userrole);
            sendJson.put("roomrole", userInfo.roomrole);
            JSONObject object = new JSONObject();
            // The Receive* keys describe the peer taken from simpleTIMInfo. handleCustomTextMsg
            // reads them back under the same names for every action from 10001 to 10006.
            object.put("ReceiveUserid", simpleTIMInfo.chatUserid);
            object.put("ReceiveNickName",  simpleTIMInfo.chatNickname);
            object.put("ReceiveIMUserId", simpleTIMInfo.chatImuserid);
            object.put("ReceivePlayUrl", simpleTIMInfo.chatLinkUrl);
            object.put("reason",  simpleTIMInfo.reason);
            sendJson.put("LinkMicParam", object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendC2CMessage(simpleTIMInfo.chatImuserid, sendJson.toString());
    }

    /**
     * 同意连麦
     */
    public void sendAcceptLinkMicMessage(TCSimpleUserInfo userInfo, SimpleTIMInfo simpleTIMInfo) {
        JSONObject sendJson = new JSONObject();
        try {
            // Identical to the request payload except for userAction 10002. The receiver tells the
            // six signals apart only by this number.
            sendJson.put("userAction", 10002);
            sendJson.put("userId", userInfo.userid);
            sendJson.put("nickName", userInfo.nickname);
            sendJson.put("headPic", userInfo.headpic);
            sendJson.put("level", userInfo.userlevel);
            sendJson.put("grade", userInfo.grade);
            sendJson.put("gradeicon", userInfo.gradeicon);
            sendJson.put("role", userInfo.userrole);
            sendJson.put("roomrole", userInfo.roomrole);

            JSONObject object = new JSONObject();
            object.put("ReceiveUserid", simpleTIMInfo.chatUserid);
            object.put("ReceiveNickName",  simpleTIMInfo.chatNickname);
            object.put("ReceiveIMUserId", simpleTIMInfo.chatImuserid);
            object.put("ReceivePlayUrl", simpleTIMInfo.chatLinkUrl);
            object.put("reason",  simpleTIMInfo.reason);
            sendJson.put("LinkMicParam", object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendC2CMessage(simpleTIMInfo.chatImuserid, sendJson.toString());
    }
    /**
     * 拒绝连麦
     */
    public void sendRejectLinkMicMessage(TCSimpleUserInfo userInfo, SimpleTIMInfo simpleTIMInfo) {
        JSONObject sendJson = new JSONObject();
        try {
            // Reject signal, action 10003, with the same payload as the request.
            sendJson.put("userAction", 10003);
            sendJson.put("userId", userInfo.userid);
            sendJson.put("nickName", userInfo.nickname);
            sendJson.put("headPic", userInfo.headpic);
            sendJson.put("level", userInfo.userlevel);
            sendJson.put("grade", userInfo.grade);
            sendJson.put("gradeicon", userInfo.gradeicon);
            sendJson.put("role", userInfo.userrole);
            sendJson.put("roomrole", userInfo.roomrole);

            JSONObject object = new JSONObject();
            object.put("ReceiveUserid", simpleTIMInfo.chatUserid);
            object.put("ReceiveNickName",  simpleTIMInfo.chatNickname);
            object.put("ReceiveIMUserId", simpleTIMInfo.chatImuserid);
            object.put("ReceivePlayUrl", simpleTIMInfo.chatLinkUrl);
            object.put("reason",  simpleTIMInfo.reason);
            sendJson.put("LinkMicParam", object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendC2CMessage(simpleTIMInfo.chatImuserid, sendJson.toString());
    }

    /**
     * 其他人申请连麦
     */
    public void sendJoinLinkMicMessage(TCSimpleUserInfo userInfo, SimpleTIMInfo simpleTIMInfo) {
        JSONObject sendJson = new JSONObject();
        try {
            sendJson.put("userAction", 10004);
            sendJson.put("userId", userInfo.userid);
            // Only this signal adds sliveid. The receiver reads sliveid for all six link-mic
            // actions and rebuilds the sender info with it.
            sendJson.put("sliveid", userInfo.sliveid);
            sendJson.put("nickName", userInfo.nickname);
            sendJson.put("headPic", userInfo.headpic);
            sendJson.put("level", userInfo.userlevel);
            sendJson.put("grade", userInfo.grade);
            sendJson.put("gradeicon", userInfo.gradeicon);
            sendJson.put("role", userInfo.userrole);
            sendJson.put("roomrole", userInfo.roomrole);

            JSONObject object = new JSONObject();
            object.put("ReceiveUserid", simpleTIMInfo.chatUserid);
            object.put("ReceiveNickName",  simpleTIMInfo.chatNickname);
            object.put("ReceiveIMUserId", simpleTIMInfo.chatImuserid);
            object.put("ReceivePlayUrl", simpleTIMInfo.chatLinkUrl);
            object.put("reason",  simpleTIMInfo.reason);
            sendJson.put("LinkMicParam", object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendC2CMessage(simpleTIMInfo.chatImuserid, sendJson.toString());
    }
    /**
     * 下麦
     */
    public void sendExitLinkMicMessage(TCSimpleUserInfo userInfo, SimpleTIMInfo simpleTIMInfo) {
        JSONObject sendJson = new JSONObject();
        try {
            // Action 10005 uses the same LinkMicParam layout and is routed one-to-one like the
            // other link-mic signals.
            sendJson.put("userAction", 10005);
            sendJson.put("userId", userInfo.userid);
            sendJson.put("nickName", userInfo.nickname);
            sendJson.put("headPic", userInfo.headpic);
            sendJson.put("level", userInfo.userlevel);
            sendJson.put("grade", userInfo.grade);
            sendJson.put("gradeicon", userInfo.gradeicon);
            sendJson.put("role", userInfo.userrole);
            sendJson.put("roomrole", userInfo.roomrole);

            JSONObject object = new JSONObject();
            object.put("ReceiveUserid", simpleTIMInfo.chatUserid);
            object.put("ReceiveNickName",  simpleTIMInfo.chatNickname);
            object.put("ReceiveIMUserId", simpleTIMInfo.chatImuserid);
            object.put("ReceivePlayUrl", simpleTIMInfo.chatLinkUrl);
            object.put("reason",  simpleTIMInfo.reason);
            sendJson.put("LinkMicParam", object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendC2CMessage(simpleTIMInfo.chatImuserid, sendJson.toString());
    }
    /**
     * 踢下麦
     */
    public void sendKickOutLinkMicMessage(TCSimpleUserInfo userInfo, SimpleTIMInfo simpleTIMInfo) {
        JSONObject sendJson = new JSONObject();
        try {
            // Action 10006. The recipient is again chatImuserid, so the caller must put the target
            // member's data in simpleTIMInfo.
            sendJson.put("userAction", 10006);
            sendJson.put("userId", userInfo.userid);
            sendJson.put("nickName", userInfo.nickname);
            sendJson.put("headPic", userInfo.headpic);
            sendJson.put("level", userInfo.userlevel);
            sendJson.put("grade", userInfo.grade);
            sendJson.put("gradeicon", userInfo.gradeicon);
            sendJson.put("role", userInfo.userrole);
            sendJson.put("roomrole", userInfo.roomrole);

            JSONObject object = new JSONObject();
            object.put("ReceiveUserid", simpleTIMInfo.chatUserid);
            object.put("ReceiveNickName",  simpleTIMInfo.chatNickname);
            object.put("ReceiveIMUserId", simpleTIMInfo.chatImuserid);
            object.put("ReceivePlayUrl", simpleTIMInfo.chatLinkUrl);
            object.put("reason",  simpleTIMInfo.reason);
            sendJson.put("LinkMicParam", object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendC2CMessage(simpleTIMInfo.chatImuserid, sendJson.toString());
    }
    /**
     * 发布消息
     */
    private void sendMessage(int cmd, String param) {
        // Default group-send callback. A failure reports -1 with a null message and a success
        // reports 0 with the sent TIMMessage, both through onLPSendMsgCallback when a listener
        // exists.
        sendMessage(cmd, param, new TIMValueCallBack<TIMMessage>() {
            @Override
            public void onError(int code, String err) {
                TXLog.d("send cmd ", "error:" + err);
                if(lpChatRoomListener !=null)
                    lpChatRoomListener.onLPSendMsgCallback(-1, null);
            }

            @Override
            public void onSuccess(TIMMessage timMessage) {
                if(lpChatRoomListener !=null)
                    lpChatRoomListener.onLPSendMsgCallback(0, timMessage);
            }
        });
    }

    private void sendMessage(int cmd, String param, TIMValueCallBack<TIMMessage> timValueCallBack) {
        // Both the log and the send depend on mGroupConversation. When it is null the message is
        // neither sent nor reported, so timValueCallBack never fires and the listener gets no send
        // result.
        if (mGroupConversation != null)
            Log.i(TAG, "send cmd : " + cmd + "|" + param + "|" + mGroupConversation.toString());
        TIMMessage msg = new TIMMessage();
        TIMTextElem elem = new TIMTextElem();
        elem.setText(param);
        // A non-zero return from addElement means the element was not attached. This is only
        // logged; no callback runs.
        if (msg.addElement(elem) != 0) {
            Log.d(TAG, "addElement failed");
        } else {
            if (mGroupConversation != null)
                mGroupConversation.sendMessage(msg,timValueCallBack);
        }
    }
    /**
     * 发布消息
     */
    public void sendC2CMessage(String strUserId,String param) {
        // Sends one text element to the C2C conversation with strUserId and needs no joined group.
        // A failed addElement or a null conversation is only logged and never reaches the
        // listener. Otherwise results go to onLPSendMsgCallback with the same 0/-1 codes as group
        // sends.
        TIMTextElem elem = new TIMTextElem();
        elem.setText(param);
        TIMMessage msg = new TIMMessage();
        if (msg.addElement(elem) != 0) {
            Log.d(TAG, "sendC2CMessage  --  addElement failed");
        } else {
            TIMConversation conversion = TIMManager.getInstance().getConversation(TIMConversationType.C2C, strUserId);
            if (conversion != null) {
                conversion.sendMessage(msg, new TIMValueCallBack<TIMMessage>() {
                    @Override
                    public void onError(int code, String err) {
                        TXLog.d("send cmd ", "error:" + err);
                        if(lpChatRoomListener !=null)
                            lpChatRoomListener.onLPSendMsgCallback(-1, null);
                    }

                    @Override
                    public void onSuccess(TIMMessage timMessage) {
                        if(lpChatRoomListener !=null)
                            lpChatRoomListener.onLPSendMsgCallback(0, timMessage);
                    }
                });
            } else {
                Log.e(TAG, "TIMManager GetConversation failed");
            }
        }
    }
    /**
     * 监听收到消息
     */
    @Override
    public boolean onNewMessages(List<TIMMessage> list) {
        // Returning false leaves the batch available to other listeners registered with the SDK,
        // so this manager does not consume it.
        parseIMMessage(list);
        return false;
    }

    private void parseIMMessage(List<TIMMessage> list) {
        // Only the first message of a non-empty batch is reported as read, and only on the joined
        // group's conversation, whichever conversation that message came from.
        if (list.size() > 0) {
            if (mGroupConversation != null)
                new TIMConversationExt(mGroupConversation).setReadMessage(list.get(0), null);
            Log.d(TAG, "parseIMMessage readMessage " + list.get(0).timestamp());
        }

        // The batch is walked from its last entry to its first, so listener callbacks fire in
        // reverse list order.
        for (int i = list.size() - 1; i >= 0; i--) {
            TIMMessage currMsg = list.get(i);
            for (int j = 0; j < currMsg.getElementCount(); ++j) {
                // Null element slots are skipped before getType is called on them.
                if (currMsg.getElement(j)==null)
                    continue;
                TIMElem elem = currMsg.getElement(j);
                TIMElemType type = elem.getType();
                String sendId = currMsg.getSender();
                TIMUserProfile timUserProfile = currMsg.getSenderProfile();
                // Messages whose sender equals mUserId are only logged, so echoes of this user's
                // own sends never reach the listener.
                if (sendId.equals(mUserId)) {
                    TXLog.d(TAG, "recevie a self-msg type:" + type.name());
                } else {
                    //跳过Custom类型消息
                    if (type != TIMElemType.Custom) {
                        // 消息流控
                        if (!mMsgFreque.canTrigger()) {
                            // This break leaves only the element loop. The rest of this message is
                            // dropped, but the outer loop still tries the next message, where each
                            // element asks the limiter again.
                            break;
                        }
                        //群被解散时通知监听者
                        if (type==TIMElemType.GroupSystem&&TIMGroupSystemElemType.TIM_GROUP_SYSTEM_DELETE_GROUP_TYPE==((TIMGroupSystemElem) elem).getSubtype()){
                            // A group-system element of the delete subtype triggers
                            // onLPGroupDelete. It is not a text element, so it then falls through
                            // to the room check without reaching handleCustomTextMsg.
                            if(lpChatRoomListener !=null)
                                lpChatRoomListener.onLPGroupDelete();
                        }
                        //收到非当前房间的群消息时退出该群
                        if (currMsg.getConversation()!=null&&currMsg.getConversation().getPeer()!=null&&
                                TIMConversationType.Group==currMsg.getConversation().getType()&&mRoomId!=null&&!mRoomId.equals(currMsg.getConversation().getPeer())) {
                                   // A group message whose peer differs from mRoomId makes this
                                   // client quit that group. Because the text branch is an
                                   // else-if, that message's text is not decoded, and the quit
                                   // result is only logged. When mRoomId is null or the
                                   // conversation is not a group, text elements go to
                                   // handleCustomTextMsg.
                                   TIMGroupManager.getInstance().quitGroup(currMsg.getConversation().getPeer(), new TIMCallBack() {
                                       @Override
                                       public void onError(int code, String msg) {
                                           Log.d(TAG, "---quitGroup failed, code:" + code + ",msg:" + msg);
                                       }
                                       @Override
                                       public void onSuccess() {
                                           Log.d(TAG, "---quitGroup success, groupid:");
                                       }});
                              } else if(type == TIMElemType.Text) {
                                //普通文本消息和自定义消息都是textelem,根据解析结果区分
                                handleCustomTextMsg(elem, timUserProfile);
                            }
                    }
                }
            }
        }
    }

    /**
     * Holds the last decoded sender. It is overwritten for each handled text element and passed to
     * the listener, and as a field its value outlives the call.
     */
    TCSimpleUserInfo userInfo = null;
    /**
     * Text elements are tried as JSON first. For plain text, JSONTokener.nextValue returns a
     * non-object, so the cast throws ClassCastException and the text is treated as ordinary chat:
     * "hello", for example, yields a String and ends in that catch as action 1. Text that looks
     * like JSON but is malformed raises JSONException and is dropped after the stack trace is
     * printed.
     */
    private void handleCustomTextMsg(TIMElem elem, TIMUserProfile timUserProfile) {
        String nickname;
        try {
            if (elem.getType() == TIMElemType.Text) {
                String customText = ((TIMTextElem) elem).getText();
                Log.e(TAG,"cumstom msg" + "  " + customText);
                JSONTokener jsonParser = new JSONTokener(customText);
                JSONObject json = (JSONObject) jsonParser.nextValue();
                int imAction = RegHelper.getJSONInt(json, "userAction");
                String userId = RegHelper.getJSONString(json, "userId");
                nickname = RegHelper.getJSONString(json, "nickName");
                String headPic = RegHelper.getJSONString(json, "headPic");

                int userlevel = RegHelper.getJSONInt(json, "level");
                int grade = -1;
                // grade comes from the message when RegHelper.getJSONObjectText reports the key.
                // Otherwise it is derived from level; for example, level 6 gives 15 via
                // getGradeValues.
                if (RegHelper.getJSONObjectText(json, "grade")) {
                    grade = RegHelper.getJSONInt(json, "grade") ;
                } else {
                    grade = getGradeValues(userlevel);
                }
                int gradeicon = -1;
                if (RegHelper.getJSONObjectText(json, "gradeicon")) {
                    gradeicon = RegHelper.getJSONInt(json, "gradeicon") ;
                } else {
                    // Without a gradeicon key, the icon index falls back to the level itself.
                    gradeicon = userlevel;
                }
                int userrole = RegHelper.getJSONInt(json, "role");
                int roomrole = RegHelper.getJSONInt(json, "roomrole");
                // An empty nickname is replaced by the user id, so the display name is empty only
                // when userId is empty too.
                userInfo = new TCSimpleUserInfo(userId, TextUtils.isEmpty(nickname) ? userId : nickname, headPic,userlevel,grade,gradeicon,userrole,roomrole);
                // Action dispatch works in groups. The first group forwards the raw msg string and
                // returns. Actions 2, 3, 7 and 29 break to the shared null-info callback below,
                // and 4 and 13 reach it only when the like limiter allows. The nested-object
                // actions parse msg and return. Any unlisted action, such as 16, is dropped by
                // default.
                switch (imAction) {
                    case 1:
                    case 5:
                    case 8:
                    case 10:
                    case 11:
                    case 12:
                    case 14:
                    case 15:
                    case 20:
                    case 21:
                    case 22:
                    case 25:
                        // These actions forward msg unparsed, so each listener branch interprets
                        // the string for its own action.
                        if(lpChatRoomListener !=null)
                            lpChatRoomListener.onLPReceiveMsg(imAction, userInfo, new SimpleTIMInfo(RegHelper.getJSONString(json, "msg")));
                        return;
                    case 2:
                    case 3:
                    case 7:
                    case 29:
                        break;
                    case 4:
                    case 13:
                        // 点赞消息流控
                        if (mLikeFreque.canTrigger())
                            break;
                        // A like refused by mLikeFreque returns here and produces no callback at
                        // all.
                        return;
                    case 6:
                    case 18:
                    case 19:
                    case 27:// 礼物
                        {
                            // msg is reparsed as a JSON object. If it is not valid JSON, the
                            // JSONException ends the whole call and no gift callback is made. The
                            // same applies to actions 9, 17, 23, 24, 26 and 28 and to the link-mic
                            // param.
                            JSONObject giftobj = new JSONObject(RegHelper.getJSONString(json, "msg"));
                            TCChatEntity giftEntity = new TCChatEntity();
                            giftEntity.setGiftId(RegHelper.getJSONInt(giftobj, "giftId"));
                            giftEntity.setGiftType(RegHelper.getJSONInt(giftobj, "giftType"));
                            giftEntity.setGiftUrl(RegHelper.getJSONString(giftobj, "giftUrl"));
                            giftEntity.setGiftNumber(RegHelper.getJSONInt(giftobj, "giftNumber"));
                            giftEntity.setGiftName(RegHelper.getJSONString(giftobj, "giftName"));
                            giftEntity.setGiftPrice(RegHelper.getJSONInt(giftobj, "giftPrice"));
                            giftEntity.setGiftYuanliNum(RegHelper.getJSONInt(giftobj, "giftYuanLiNum"));
                            giftEntity.setGiftAnim(RegHelper.getJSONInt(giftobj, "giftAnim"));
                            giftEntity.setMultiple(RegHelper.getJSONString(giftobj, "multiple"));
                            giftEntity.setGiftContext(RegHelper.getJSONString(giftobj, "giftContext"));
                            giftEntity.setAnimateType(RegHelper.getJSONString(giftobj, "animate_type"));
                            giftEntity.setGiftVersion(RegHelper.getJSONString(giftobj, "giftVersion"));
                            giftEntity.setDateContent(RegHelper.getJSONString(giftobj, "dateContent"));
                            giftEntity.setJindu(RegHelper.getJSONInt(giftobj, "jindu"));
                            giftEntity.setYuanliAdd(RegHelper.getJSONInt(giftobj, "yuanliAdd"));
                            giftEntity.setSpecialgift_tag(RegHelper.getJSONString(giftobj, "specialgift_tag"));
                            if(lpChatRoomListener !=null)
                                lpChatRoomListener.onLPReceiveMsg(imAction, userInfo, new SimpleTIMInfo(giftEntity));
                        }
                        return;
                    case 9:// 禁言 黑名单
                        {
                            // Mute and blacklist details come from this nested object: target
                            // userId and nickName, the forbid flag and pullBlack. These match what
                            // getChatMsgEntity writes for action 9.
                            JSONObject forbidobj = new JSONObject(RegHelper.getJSONString(json, "msg"));
                            if(lpChatRoomListener !=null)
                                lpChatRoomListener.onLPReceiveMsg(imAction, userInfo, new SimpleTIMInfo(
                                        RegHelper.getJSONString(forbidobj, "userId"),
                                        RegHelper.getJSONString(forbidobj, "nickName"),
                                        RegHelper.getJSONString(forbidobj, "userId"),
                                        RegHelper.getJSONString(forbidobj, "forbid"),
                                        RegHelper.getJSONInt(forbidobj, "pullBlack")));
                        }
                        return;
                    case 17://设置或解除场控
                        {
                            // Action 17 uses the lower-case keys userid, nickname, imuserid and
                            // status, exactly as written by getChatMsgEntity's action 17 branch;
                            // the mixed-case keys used elsewhere would not be found here.
                            JSONObject setobj = new JSONObject(RegHelper.getJSONString(json, "msg"));
                            if(lpChatRoomListener !=null)
                                lpChatRoomListener.onLPReceiveMsg(imAction, userInfo, new SimpleTIMInfo(
                                        RegHelper.getJSONString(setobj, "userid"),
                                        RegHelper.getJSONString(setobj, "nickname"),
                                        RegHelper.getJSONString(setobj, "imuserid"),
                                        RegHelper.getJSONString(setobj, "status")));
                        }
                        return;

                    case 23:
                    case 24:
                    case 26:// 公告、连麦开关
                        // Notice (23), link-mic switch (24) and 26 share one shape, status plus
                        // notice, as built by sendNoticeMessage and sendLinkmicMessage.
                        JSONObject linkmicobj = new JSONObject(RegHelper.getJSONString(json, "msg"));
                        int chatLinkMicStatus     = RegHelper.getJSONInt(linkmicobj, "status");
                        String chatLinkMicNotice     = RegHelper.getJSONString(linkmicobj, "notice");
                        if(lpChatRoomListener !=null)
                            lpChatRoomListener.onLPReceiveMsg(imAction, userInfo, new SimpleTIMInfo(chatLinkMicStatus, chatLinkMicNotice));
                        return;
                    case 28:
                        // Action 28 unpacks the status, nickname and s_userid written by
                        // sendLinkVoiceMessage.
                        JSONObject uppro = new JSONObject(RegHelper.getJSONString(json, "msg"));
                        int s_shenqingstatus     = RegHelper.getJSONInt(uppro, "status");
                        String guanchan_number     = RegHelper.getJSONString(uppro, "nickname");
                        String s_userid     = RegHelper.getJSONString(uppro, "s_userid");
                        if(lpChatRoomListener !=null)
                            lpChatRoomListener.onLPReceiveMsg(imAction, userInfo, new SimpleTIMInfo(s_shenqingstatus,guanchan_number,s_userid));
                        return;
                    // 连麦信令
                    case 10001:
                    // Link-mic signals replace userInfo with a version that carries sliveid. They
                    // then decode LinkMicParam into the peer's id, nickname, IM id, play URL and
                    // reason.
                    case 10002:
                    case 10003:
                    case 10004:
                    case 10005:
                    case 10006:
                        String sliveid = RegHelper.getJSONString(json, "sliveid");
                        // This rebuild passes nickname as parsed, without the userId fallback
                        // applied to the earlier userInfo.
                        userInfo = new TCSimpleUserInfo(userId, sliveid, nickname, headPic,userlevel,grade,gradeicon,userrole,roomrole);
                        JSONObject linkmicrequest = new JSONObject(RegHelper.getJSONString(json, "LinkMicParam"));
                        String userid_l =  RegHelper.getJSONString(linkmicrequest, "ReceiveUserid");
                        String nickName =  RegHelper.getJSONString(linkmicrequest, "ReceiveNickName");
                        String  imUserid =  RegHelper.getJSONString(linkmicrequest, "ReceiveIMUserId");
                        String  linkurl =  RegHelper.getJSONString(linkmicrequest, "ReceivePlayUrl");
                        String reason =  RegHelper.getJSONString(linkmicrequest, "reason");
                        if(lpChatRoomListener !=null)
                            lpChatRoomListener.onLPReceiveMsg(imAction, userInfo, new SimpleTIMInfo(userid_l,nickName,imUserid,linkurl,reason));
                        return;
                    default:
                        return;
                }
                // Reached only through break: actions 2, 3, 7 and 29, plus 4 or 13 when the like
                // limiter allows. The listener gets the sender info with a null SimpleTIMInfo.
                if(lpChatRoomListener !=null)
                    lpChatRoomListener.onLPReceiveMsg(imAction, userInfo, null);
            }
        } catch (ClassCastException e) {
            // Plain chat path. The sender comes from the SDK profile rather than the text, and the
            // identifier is used when the nickname is empty. Level 0, grade -1, gradeicon -1 and
            // roles 0 are filled in, and the event is reported as action 1.
            String senderId = timUserProfile.getIdentifier();
            nickname = timUserProfile.getNickName();
            if (TextUtils.isEmpty(nickname)) {
                nickname = senderId;
            }
            String headPic = timUserProfile.getFaceUrl();
            // 普通消息
            String msg = ((TIMTextElem) elem).getText();
            if(lpChatRoomListener !=null)
                lpChatRoomListener.onLPReceiveMsg(1, new TCSimpleUserInfo(senderId, nickname, headPic,0,-1,-1,0,0), new SimpleTIMInfo(msg));
        } catch (JSONException e) {
            // Malformed JSON ends here after printing, and no callback is made for that element.
            e.printStackTrace();
        }
    }

    /**
     * Maps a level to a grade. Levels 3 and below pass through unchanged (0 stays 0, a negative
     * stays negative). Then 4→7, 5→11, 6→15, 7→31, 8→47 and 9→63, and any level above 9 gives -1.
     * For example, level 7 returns 31.
     */
    private int getGradeValues(int userlevel) {
        int grade  =-1;
        if (userlevel <=3) {
            grade  = userlevel;
        } else if (userlevel ==4) {
            grade  = 7;
        } else if (userlevel ==5) {
            grade  = 11;
        } else if (userlevel ==6) {
            grade  = 15;
        } else if (userlevel ==7) {
            grade  = 31;
        } else if (userlevel ==8) {
            grade  = 47;
        } else if (userlevel ==9) {
            grade  = 63;
        }
        return grade;
    }

    /**
     * getChatMsgEntity reassigns both on each call, and its return value is whatever chatEntity
     * holds when it finishes.
     */
    TCChatEntity chatEntity = null;
    JSONObject sendJson = null;
    /**
     * 获取消息实体
     */
    public TCChatEntity getChatMsgEntity(int msgAction, boolean isSend,boolean isAnchor, TCSimpleUserInfo userInfo, SimpleTIMInfo timInfo) {
        // Builds the entity to display for an action and, when isSend is true, also broadcasts the
        // action to the group. Starting from null means actions 2, 3, 4, 5, 11, 12, 13, 15, 16 and
        // every unlisted one, such as 23 or 24, return null and send nothing from here. Only 1, 6,
        // 7, 8, 9, 10, 14, 17, 19, 20, 25 and 29 can send; 18 builds an entity but has no send
        // step.
        chatEntity = null;
        if (msgAction == 1) {
            chatEntity = new TCChatEntity();
            chatEntity.setUserRole(userInfo.userrole);
            chatEntity.setRoomrole(userInfo.roomrole);
            chatEntity.setChatLevel(userInfo.userlevel);
            chatEntity.setGrade(userInfo.grade);
            chatEntity.setGradeicon(userInfo.gradeicon);
            chatEntity.setIdentifier(userInfo.userid);
            chatEntity.setSenderName(userInfo.nickname);
            chatEntity.setNickName(userInfo.nickname);
            chatEntity.setHeadpic(userInfo.headpic);
            // For plain chat the context is timInfo.chatMsg, and the same text is sent as msg, so
            // the sender and receivers show identical text.
            chatEntity.setContext(timInfo.chatMsg);
            chatEntity.setAnchor(isAnchor);
            chatEntity.setType(msgAction);
            if (isSend) { //如果是自己的消息,则发送到群组
                sendJson = new JSONObject();
                try {
                    sendJson.put("userAction", msgAction);
                    sendJson.put("userId", userInfo.userid);
                    sendJson.put("nickName", userInfo.nickname);
                    sendJson.put("headPic", userInfo.headpic);
                    sendJson.put("level", userInfo.userlevel);
                    sendJson.put("grade", userInfo.grade);
                    sendJson.put("gradeicon", userInfo.gradeicon);
                    sendJson.put("role", userInfo.userrole);
                    sendJson.put("roomrole", userInfo.roomrole);
                    sendJson.put("msg", timInfo.chatMsg);
                    // The broadcast goes through the group conversation, so it is skipped when no
                    // room has been joined, while the entity is still returned for local display.
                    sendMessage(1, sendJson.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if (msgAction == 2||msgAction == 3||msgAction == 4||msgAction == 13||msgAction==5) {
            // 不生成新的消息实体
        } else if (msgAction == 6){
            // Gift actions reuse the entity inside timInfo and overwrite its sender fields, so the
            // caller's object is modified in place. timInfo.chatEntity must not be null here.
            chatEntity = timInfo.chatEntity;
            chatEntity.setUserRole(userInfo.userrole);
            chatEntity.setRoomrole(userInfo.roomrole);
            chatEntity.setChatLevel(userInfo.userlevel);
            chatEntity.setGrade(userInfo.grade);
            chatEntity.setGradeicon(userInfo.gradeicon);
            chatEntity.setIdentifier(userInfo.userid);
            chatEntity.setSenderName(userInfo.nickname);
            chatEntity.setNickName(userInfo.nickname);
            chatEntity.setHeadpic(userInfo.headpic);
            chatEntity.setContext("礼物");
            chatEntity.setAnchor(isAnchor);
            chatEntity.setType(msgAction);
            if (isSend) { //如果是自己的消息,则发送到群组
                sendJson = new JSONObject();
                try {
                    sendJson.put("userAction", msgAction);
                    sendJson.put("userId", userInfo.userid);
                    sendJson.put("nickName", userInfo.nickname);
                    sendJson.put("headPic", userInfo.headpic);
                    sendJson.put("level", userInfo.userlevel);
                    sendJson.put("grade", userInfo.grade);
                    sendJson.put("gradeicon", userInfo.gradeicon);
                    sendJson.put("role", userInfo.userrole);
                    sendJson.put("roomrole", userInfo.roomrole);

                    // These gift payload keys match those read for actions 6, 18, 19 and 27 in
                    // handleCustomTextMsg. The receiver also reads jindu, yuanliAdd and
                    // specialgift_tag, which this branch does not write.
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("giftId", timInfo.chatEntity.getGiftId());//礼物Id
                    jsonObject.put("giftType", timInfo.chatEntity.getGiftType());//礼物类型
                    jsonObject.put("giftName", timInfo.chatEntity.getGiftName());//礼物名字
                    jsonObject.put("giftUrl", timInfo.chatEntity.getGiftUrl());//礼物缩略图地址
                    jsonObject.put("giftNumber", timInfo.chatEntity.getGiftNumber());//礼物个数
                    jsonObject.put("giftPrice", timInfo.chatEntity.getGiftPrice());//礼物价值
                    jsonObject.put("giftYuanLiNum", timInfo.chatEntity.getGiftYuanliNum());
                    jsonObject.put("giftAnim", timInfo.chatEntity.getGiftAnim());//礼物动画
                    jsonObject.put("multiple", timInfo.chatEntity.getMultiple());//倍数
                    jsonObject.put("giftContext", timInfo.chatEntity.getGiftContext());//动画显示的文字
                    jsonObject.put("dateContent", timInfo.chatEntity.getDateContent());//收到礼物的显示的文字
                    jsonObject.put("animate_type", timInfo.chatEntity.getAnimateType());//礼物动画类型
                    jsonObject.put("giftVersion", timInfo.chatEntity.getGiftVersion());//礼物版本号
                    sendJson.put("msg", jsonObject);
                    sendMessage(6, sendJson.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if (msgAction == 7) {
            chatEntity = new TCChatEntity();
            chatEntity.setUserRole(userInfo.userrole);
            chatEntity.setRoomrole(userInfo.roomrole);
            chatEntity.setChatLevel(userInfo.userlevel);
            chatEntity.setGrade(userInfo.grade);
            chatEntity.setGradeicon(userInfo.gradeicon);
            chatEntity.setIdentifier(userInfo.userid);
            chatEntity.setSenderName("通知");
            chatEntity.setNickName(userInfo.nickname);
            chatEntity.setHeadpic(userInfo.headpic);
            // Follow notices get a fixed sender name and a sentence built from the nickname. Only
            // an empty msg is sent, and receivers handle 7 through the null-info callback.
            chatEntity.setContext("感谢" + userInfo.nickname + "关注了主播");
            chatEntity.setAnchor(isAnchor);
            chatEntity.setType(msgAction);
            if (isSend) { //如果是自己的消息,则发送到群组
                sendJson = new JSONObject();
                try {
                    sendJson.put("userAction", msgAction);
                    sendJson.put("userId", userInfo.userid);
                    sendJson.put("nickName", userInfo.nickname);
                    sendJson.put("headPic", userInfo.headpic);
                    sendJson.put("level", userInfo.userlevel);
                    sendJson.put("grade", userInfo.grade);
                    sendJson.put("gradeicon", userInfo.gradeicon);
                    sendJson.put("role", userInfo.userrole);
                    sendJson.put("roomrole", userInfo.roomrole);
                    sendJson.put("msg", "");
                    sendMessage(7, sendJson.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }else if (msgAction == 29) {
            chatEntity = new TCChatEntity();
            chatEntity.setUserRole(userInfo.userrole);
            chatEntity.setRoomrole(userInfo.roomrole);
            chatEntity.setChatLevel(userInfo.userlevel);
            chatEntity.setGrade(userInfo.grade);
            chatEntity.setGradeicon(userInfo.gradeicon);
            chatEntity.setIdentifier(userInfo.userid);
            chatEntity.setSenderName("通知");
            chatEntity.setNickName(userInfo.nickname);
            chatEntity.setHeadpic(userInfo.headpic);
            // Mirror of action 7 for an unfollow, with different text. Receivers again get a null
            // SimpleTIMInfo for 29.
            chatEntity.setContext(userInfo.nickname + "取消关注了主播");
            chatEntity.setAnchor(isAnchor);
            chatEntity.setType(msgAction);
            if (isSend) { //如果是自己的消息,则发送到群组
                sendJson = new JSONObject();
                try {
                    sendJson.put("userAction", msgAction);
                    sendJson.put("userId", userInfo.userid);
                    sendJson.put("nickName", userInfo.nickname);
                    sendJson.put("headPic", userInfo.headpic);
                    sendJson.put("level", userInfo.userlevel);
                    sendJson.put("grade", userInfo.grade);
                    sendJson.put("gradeicon", userInfo.gradeicon);
                    sendJson.put("role", userInfo.userrole);
                    sendJson.put("roomrole", userInfo.roomrole);
                    sendJson.put("msg", "");
                    sendMessage(29, sendJson.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        else if (msgAction == 8) {
            chatEntity = new TCChatEntity();
            chatEntity.setUserRole(userInfo.userrole);
            chatEntity.setRoomrole(userInfo.roomrole);
            chatEntity.setChatLevel(userInfo.userlevel);
            chatEntity.setGrade(userInfo.grade);
            chatEntity.setGradeicon(userInfo.gradeicon);
            chatEntity.setIdentifier(userInfo.userid);
            chatEntity.setSenderName("通知");
            chatEntity.setNickName(userInfo.nickname);
            chatEntity.setHeadpic(userInfo.headpic);
            // chatMsg "1" yields the muted-room text and any other value yields the unmuted text;
            // "0", for example, gives the unmute wording. equals is called on chatMsg, so it must
            // not be null.
            chatEntity.setContext("房间" + (timInfo.chatMsg.equals("1") ? "已禁言" : "解除禁言"));
            chatEntity.setAnchor(isAnchor);
            chatEntity.setType(msgAction);
            if (isSend) { //如果是自己的消息,则发送到群组
                sendJson = new JSONObject();
                try {
                    sendJson.put("userAction", msgAction);
                    sendJson.put("userId", userInfo.userid);
                    sendJson.put("nickName", userInfo.nickname);
                    sendJson.put("headPic", userInfo.headpic);
                    sendJson.put("level", userInfo.userlevel);
                    sendJson.put("grade", userInfo.grade);
                    sendJson.put("gradeicon", userInfo.gradeicon);
                    sendJson.put("role", userInfo.userrole);
                    sendJson.put("roomrole", userInfo.roomrole);
                    sendJson.put("msg", timInfo.chatMsg);
                    sendMessage(8, sendJson.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if (msgAction == 9) {
            chatEntity = new TCChatEntity();
            chatEntity.setUserRole(userInfo.userrole);
            chatEntity.setRoomrole(userInfo.roomrole);
            chatEntity.setChatLevel(userInfo.userlevel);
            chatEntity.setGrade(userInfo.grade);
            chatEntity.setGradeicon(userInfo.gradeicon);
            chatEntity.setIdentifier(userInfo.userid);
            chatEntity.setSenderName("通知");
            chatEntity.setNickName(userInfo.nickname);
            chatEntity.setHeadpic(userInfo.headpic);
            // pullBlack status 1 selects the blacklist wording and anything else the mute wording.
            // Within each, chatMsg "1" means applied and any other value means removed. Example:
            // status 0 with chatMsg "1" gives the target nickname followed by 被主播禁言.
            if (timInfo.chatStatus == 1) { //1拉黑
                chatEntity.setContext(timInfo.chatMsg.equals("1") ? timInfo.chatNickname + "被主播拉黑" : "解除" + timInfo.chatNickname + "黑名单");
            } else {
                chatEntity.setContext(timInfo.chatMsg.equals("1") ? timInfo.chatNickname + "被主播禁言" : "解除" + timInfo.chatNickname + "禁言");
            }
            chatEntity.setAnchor(isAnchor);
            chatEntity.setType(msgAction);
            if (isSend) { //如果是自己的消息,则发送到群组
                sendJson = new JSONObject();
                try {
                    sendJson.put("userAction", msgAction);
                    sendJson.put("userId", userInfo.userid);
                    sendJson.put("nickName", userInfo.nickname);
                    sendJson.put("headPic", userInfo.headpic);
                    sendJson.put("level", userInfo.userlevel);
                    sendJson.put("grade", userInfo.grade);
                    sendJson.put("gradeicon", userInfo.gradeicon);
                    sendJson.put("role", userInfo.userrole);
                    sendJson.put("roomrole", userInfo.roomrole);
                    // The nested object describes the target, not the sender: chatUserid,
                    // chatNickname, the forbid flag from chatMsg, and pullBlack from chatStatus.
                    // handleCustomTextMsg case 9 reads them back.
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("userId", timInfo.chatUserid);
                    jsonObject.put("nickName", timInfo.chatNickname);
                    jsonObject.put("forbid", timInfo.chatMsg);
                    jsonObject.put("pullBlack", timInfo.chatStatus);
                    sendJson.put("msg", jsonObject);
                    sendMessage(9, sendJson.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if (msgAction == 10) {
            chatEntity = new TCChatEntity();
            chatEntity.setUserRole(userInfo.userrole);
            chatEntity.setRoomrole(userInfo.roomrole);
            chatEntity.setChatLevel(userInfo.userlevel);
            chatEntity.setGrade(userInfo.grade);
            chatEntity.setGradeicon(userInfo.gradeicon);
            chatEntity.setIdentifier(userInfo.userid);
            chatEntity.setSenderName("通知");
            chatEntity.setNickName(userInfo.nickname);
            chatEntity.setHeadpic(userInfo.headpic);
            // The share text is generated here, and this generated text, not timInfo, is what gets
            // sent as msg. Receivers forward it as a string for action 10.
            chatEntity.setContext("感恩" + userInfo.nickname + "分享直播，弘扬佛法，功德无量，必有福报。");
            chatEntity.setAnchor(isAnchor);
            chatEntity.setType(msgAction);
            if (isSend) { //如果是自己的消息,则发送到群组
                sendJson = new JSONObject();
                try {
                    sendJson.put("userAction", msgAction);
                    sendJson.put("userId", userInfo.userid);
                    sendJson.put("nickName", userInfo.nickname);
                    sendJson.put("headPic", userInfo.headpic);
                    sendJson.put("level", userInfo.userlevel);
                    sendJson.put("grade", userInfo.grade);
                    sendJson.put("gradeicon", userInfo.gradeicon);
                    sendJson.put("role", userInfo.userrole);
                    sendJson.put("roomrole", userInfo.roomrole);
                    sendJson.put("msg", chatEntity.getContext());
                    sendMessage(10, sendJson.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if (msgAction == 11||msgAction == 12) {
            // 不生成新的消息实体
        } else if (msgAction == 14) {
            // Action 14 behaves like plain chat but keeps its own action code, so receivers route
            // it through the string-forwarding group rather than the plain-text path.
            chatEntity = new TCChatEntity();
            chatEntity.setUserRole(userInfo.userrole);
            chatEntity.setRoomrole(userInfo.roomrole);
            chatEntity.setChatLevel(userInfo.userlevel);
            chatEntity.setGrade(userInfo.grade);
            chatEntity.setGradeicon(userInfo.gradeicon);
            chatEntity.setIdentifier(userInfo.userid);
            chatEntity.setSenderName(userInfo.nickname);
            chatEntity.setNickName(userInfo.nickname);
            chatEntity.setHeadpic(userInfo.headpic);
            chatEntity.setContext(timInfo.chatMsg);
            chatEntity.setAnchor(isAnchor);
            chatEntity.setType(msgAction);
            if (isSend) {
                sendJson = new JSONObject();
                try {
                    sendJson.put("userAction", msgAction);
                    sendJson.put("userId", userInfo.userid);
                    sendJson.put("nickName", userInfo.nickname);
                    sendJson.put("headPic", userInfo.headpic);
                    sendJson.put("level", userInfo.userlevel);
                    sendJson.put("grade", userInfo.grade);
                    sendJson.put("gradeicon", userInfo.gradeicon);
                    sendJson.put("role", userInfo.userrole);
                    sendJson.put("roomrole", userInfo.roomrole);
                    sendJson.put("msg", timInfo.chatMsg);
                    sendMessage(14, sendJson.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if (msgAction == 15||msgAction == 16) {
            // 不生成新的消息实体
        }

        else if (msgAction == 17) {//设为场控
            chatEntity = new TCChatEntity();
            // This entity describes the target in timInfo, not the sender: identifier, nickname
            // and, in the headpic slot, chatImuserid. Level, grade and role fields are not set on
            // it.
            chatEntity.setIdentifier(timInfo.chatUserid);
            chatEntity.setNickName(timInfo.chatNickname);
            chatEntity.setSenderName("通知");
            chatEntity.setHeadpic(timInfo.chatImuserid);
            // chatMsg "1" reads as becoming a controller; any other value reads as removal.
            chatEntity.setContext(timInfo.chatNickname+(timInfo.chatMsg.equals("1")? "成为场控":"被主播解除场控"));
            chatEntity.setAnchor(isAnchor);
            chatEntity.setType(msgAction);
            if (isSend) {
                sendJson = new JSONObject();
                try {
                    sendJson.put("userAction", msgAction);
                    sendJson.put("userId", userInfo.userid);
                    sendJson.put("nickName", userInfo.nickname);
                    sendJson.put("headPic", userInfo.headpic);
                    sendJson.put("level", userInfo.userlevel);
                    sendJson.put("grade", userInfo.grade);
                    sendJson.put("gradeicon", userInfo.gradeicon);
                    sendJson.put("role", userInfo.userrole);
                    sendJson.put("roomrole", userInfo.roomrole);

                    JSONObject jsonObject = new JSONObject();
                    // These lower-case keys match the action 17 decoding in handleCustomTextMsg.
                    jsonObject.put("userid", timInfo.chatUserid);
                    jsonObject.put("nickname", timInfo.chatNickname);
                    jsonObject.put("imuserid", timInfo.chatImuserid);
                    jsonObject.put("status", timInfo.chatMsg);
                    sendJson.put("msg", jsonObject);
                    sendMessage(17, sendJson.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        else if (msgAction == 18) {//系统福包
            // Action 18 only decorates the passed-in entity. This branch has no broadcast, so
            // isSend has no effect for it.
            chatEntity = timInfo.chatEntity;
            chatEntity.setUserRole(userInfo.userrole);
            chatEntity.setRoomrole(userInfo.roomrole);
            chatEntity.setChatLevel(userInfo.userlevel);
            chatEntity.setGrade(userInfo.grade);
            chatEntity.setGradeicon(userInfo.gradeicon);
            chatEntity.setIdentifier(userInfo.userid);
            chatEntity.setSenderName(userInfo.nickname);
            chatEntity.setNickName(userInfo.nickname);
            chatEntity.setHeadpic(userInfo.headpic);
            chatEntity.setContext("系统福包");
            chatEntity.setAnchor(isAnchor);
            chatEntity.setType(msgAction);
        } else if (msgAction == 19) {//个人福包
            chatEntity = timInfo.chatEntity;
            chatEntity.setUserRole(userInfo.userrole);
            chatEntity.setRoomrole(userInfo.roomrole);
            chatEntity.setChatLevel(userInfo.userlevel);
            chatEntity.setGrade(userInfo.grade);
            chatEntity.setGradeicon(userInfo.gradeicon);
            chatEntity.setIdentifier(userInfo.userid);
            chatEntity.setSenderName(userInfo.nickname);
            chatEntity.setNickName(userInfo.nickname);
            chatEntity.setHeadpic(userInfo.headpic);
            chatEntity.setContext("个人福包");
            chatEntity.setAnchor(isAnchor);
            chatEntity.setType(msgAction);
            if (isSend) {
                sendJson = new JSONObject();
                try {
                    sendJson.put("userAction", msgAction);
                    sendJson.put("userId", userInfo.userid);
                    sendJson.put("nickName", userInfo.nickname);
                    sendJson.put("headPic", userInfo.headpic);
                    sendJson.put("level", userInfo.userlevel);
                    sendJson.put("grade", userInfo.grade);
                    sendJson.put("gradeicon", userInfo.gradeicon);
                    sendJson.put("role", userInfo.userrole);
                    sendJson.put("roomrole", userInfo.roomrole);
                    // The personal-gift payload is a subset of the gift payload. giftType,
                    // giftYuanLiNum, animate_type, giftVersion and dateContent are not written, so
                    // receivers decoding it as a gift find no value under those keys.
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("giftId", timInfo.chatEntity.getGiftId());//礼物Id
                    jsonObject.put("giftUrl", timInfo.chatEntity.getGiftUrl());//礼物icon
                    jsonObject.put("giftNumber", timInfo.chatEntity.getGiftNumber());//礼物个数
                    jsonObject.put("giftName", timInfo.chatEntity.getGiftName());//礼物名字
                    jsonObject.put("giftPrice", timInfo.chatEntity.getGiftPrice());//礼物价值
                    jsonObject.put("giftAnim", timInfo.chatEntity.getGiftAnim());//礼物动画
                    jsonObject.put("multiple", timInfo.chatEntity.getMultiple());//倍数
                    jsonObject.put("giftContext", timInfo.chatEntity.getGiftContext());//相关文字
                    sendJson.put("msg", jsonObject);
                    sendMessage(19, sendJson.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if (msgAction == 20) {
            chatEntity = new TCChatEntity();
            chatEntity.setUserRole(userInfo.userrole);
            chatEntity.setRoomrole(userInfo.roomrole);
            chatEntity.setChatLevel(userInfo.userlevel);
            chatEntity.setGrade(userInfo.grade);
            chatEntity.setGradeicon(userInfo.gradeicon);
            chatEntity.setIdentifier(userInfo.userid);
            chatEntity.setSenderName(userInfo.nickname);
            chatEntity.setNickName(userInfo.nickname);
            chatEntity.setHeadpic(userInfo.headpic);
            chatEntity.setContext(timInfo.chatMsg);
            chatEntity.setAnchor(isAnchor);
            chatEntity.setType(msgAction);
            if (isSend) {
                sendJson = new JSONObject();
                try {
                    sendJson.put("userAction", msgAction);
                    sendJson.put("userId", userInfo.userid);
                    sendJson.put("nickName", userInfo.nickname);
                    sendJson.put("headPic", userInfo.headpic);
                    sendJson.put("level", userInfo.userlevel);
                    sendJson.put("grade", userInfo.grade);
                    sendJson.put("gradeicon", userInfo.gradeicon);
                    sendJson.put("role", userInfo.userrole);
                    sendJson.put("roomrole", userInfo.roomrole);
                    sendJson.put("msg", timInfo.chatMsg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // This send sits after the catch, so a failed put still sends the JSON built so
                // far. The other branches send inside the try, so a failed put skips their send.
                sendMessage(20, sendJson.toString());
            }
        }else if (msgAction == 25) {
            chatEntity = new TCChatEntity();
            chatEntity.setUserRole(userInfo.userrole);
            chatEntity.setRoomrole(userInfo.roomrole);
            chatEntity.setChatLevel(userInfo.userlevel);
            chatEntity.setGrade(userInfo.grade);
            chatEntity.setGradeicon(userInfo.gradeicon);
            chatEntity.setIdentifier(userInfo.userid);
            chatEntity.setSenderName(userInfo.nickname);
            chatEntity.setNickName(userInfo.nickname);
            chatEntity.setHeadpic(userInfo.headpic);
            // Action 25 mirrors plain chat under its own code, and receivers forward its msg as a
            // string.
            chatEntity.setContext(timInfo.chatMsg);
            chatEntity.setAnchor(isAnchor);
            chatEntity.setType(msgAction);
            if (isSend) {
                sendJson = new JSONObject();
                try {
                    sendJson.put("userAction", msgAction);
                    sendJson.put("userId", userInfo.userid);
                    sendJson.put("nickName", userInfo.nickname);
                    sendJson.put("headPic", userInfo.headpic);
                    sendJson.put("level", userInfo.userlevel);
                    sendJson.put("grade", userInfo.grade);
                    sendJson.put("gradeicon", userInfo.gradeicon);
                    sendJson.put("role", userInfo.userrole);
                    sendJson.put("roomrole", userInfo.roomrole);
                    sendJson.put("msg", timInfo.chatMsg);
                    sendMessage(25, sendJson.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // Returns null for actions without a branch or with a no-entity branch; otherwise returns
        // a new or reused TCChatEntity.
        return chatEntity;
    }

    //消息回调
    public interface OnLPChatRoomListener {
        /**
         * Receives every decoded event. imAction is the userAction from the JSON, or 1 for plain
         * text, and timInfo is null for actions 2, 3, 4, 7, 13 and 29.
         */
        void onLPReceiveMsg(int imAction, TCSimpleUserInfo userInfo, SimpleTIMInfo timInfo);

        /**
         * Gets code 0 with the sent message on success, or -1 with null on an SDK send error.
         * Failures before the send starts are not reported here.
         */
        void onLPSendMsgCallback(int code, TIMMessage timMessage);

        /**
         * Gets code 0 with the room id as msg on success, the SDK's code and message on a join
         * error, and 1265 when login fails. isFirst and userData are echoed from joinGroup.
         */
        void onLPJoinGroupCallback(int code, String msg,boolean isFirst, UserData userData);

        /**
         * Called when a group-delete system element arrives from a sender other than the current
         * user, before the foreign-room check runs.
         */
        void onLPGroupDelete();
    }
}
