/*
 * Acts as the presenter for a live-room player screen. Each public request method builds a JSON
 * body from user and room values and posts it through the shared HttpRequest singleton. The reply
 * handler then parses the common error_code, message and data envelope and hands plain values to
 * the attached LivePlayView. The only shared state is the livePlayView field, which attachView
 * sets and detachView clears; every reply path that touches the view checks it for null, so
 * replies arriving after detach are dropped. Many request methods return early when no view is
 * attached or the network check fails. Failures usually become a toast through the view: a
 * network-failure text when the reply is null and a parse-failure text otherwise.
 */
package com.brarador.buddhas.tencent;

import android.app.Activity;
import android.os.Build;
import android.widget.Toast;

import com.brarador.buddhas.App;
import com.brarador.buddhas.R;
import com.brarador.buddhas.UserData;
import com.brarador.buddhas.object.Constants;
import com.brarador.buddhas.object.HttpRequest;
import com.brarador.buddhas.tools.LiveInfo;
import com.brarador.buddhas.utils.RegHelper;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no state besides the view reference, so one instance can be attached to a new view with
 * attachView at any time; no request or cache is stored on the presenter itself.
 */
public class LivePlayerPresent {

    /**
     * Read by each listener at reply time, not captured at request time, so a view attached
     * between a request and its reply is the one that receives the result.
     */
    private LivePlayView livePlayView;

    /**
     * Must run before the request methods. The guarded ones do nothing while this is unset; the
     * rest still send their requests, but their replies reach no view.
     */
    public void attachView(LivePlayView livePlayView) {
        this.livePlayView=livePlayView;
    }

    /**
     * After this, late replies are ignored by the view-checking handlers; nothing here cancels
     * requests already in flight, and getLiveHotMessage still updates the App cache.
     */
    public void detachView() {
        livePlayView=null;
    }

    /**
     * Posts the user and room ids and forwards the raw reply string unparsed. On network failure
     * the view gets null with the same UserData, so onPlayerResult must handle a null response.
     */
    public void getPlayerInfo(final UserData userData, int VChatRoomID) {
        JSONObject req = new JSONObject();
        try {
            // A null UserData sends an empty userid rather than leaving the field out; most
            // request builders below follow the same pattern for userid and token.
            req.put("userid",userData == null ? "":userData.getUserid());
            req.put("liveid", VChatRoomID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Both listener paths reuse the final userData parameter, so the view gets back exactly
        // the UserData object the caller passed in.
        HttpRequest.getInstance().executePost(false, Constants.API_GET_PLAYER_INFO, req, new HttpRequest.ResultListener() {
            @Override
            public void onRightResult(String response) {
                if (livePlayView != null) {
                    livePlayView.onPlayerResult(response, userData);
                }
            }

            @Override
            public void onErrorResult(String errMsg) {
                if (livePlayView != null) {
                    livePlayView.onPlayerResult(null, userData);
                }
            }
        });
    }

    /**
     * Fetches the list of stock chat lines. It sends the version of the list cached in App, and
     * the reply handler compares versions to choose between the cached list and a fresh one from
     * the reply.
     */
    public void getLiveHotMessage(){
        JSONObject req = new JSONObject();
        try {
            App appDefault = App.getApplication();
            req.put("msgversion", appDefault.getLiveMessageListVersion());
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpRequest.getInstance().executePost(false, Constants.API_GET_LIVE_HOT_MESSAGE, req, new HttpRequest.ResultListener() {
            @Override
            public void onRightResult(String response) {
                // errCode starts at -1 so that a reply failing before error_code is read never
                // reaches the shared callback at the end.
                int errCode=-1;
                List<String> mListMessage=null;
                try {
                    JSONObject json=new JSONObject(response);
                    errCode = json.getInt("error_code");
                    RegHelper.getJSONString(json, "message");
                    App appDefault = App.getApplication();
                    // The getJSONObjectText result acts as a gate that must pass before data is
                    // read with getJSONObject, which would throw on a missing key.
                    if(errCode==0&&RegHelper.getJSONObjectText(json,"data")){
                        JSONObject data = json.getJSONObject("data");
                        String msgversion = RegHelper.getJSONString(data, "msgversion");
                        // Equal versions mean the cached list is kept: the view gets App's stored
                        // list and the method returns, skipping the shared callback at the end.
                        // For example, a cached version and a reply version of the same value
                        // leave the cache unwritten.
                        if(appDefault.getLiveMessageListVersion().equals(msgversion)){
                            if(livePlayView!=null){
                                livePlayView.onHotMessageResult(appDefault.getLiveMessageList());
                            }
                            return;
                        }else{
                            // A different version replaces the cache first, storing the list's
                            // JSON text together with the new version even when no view is
                            // attached. After that, only each item's content field is collected,
                            // in array order.
                            JSONArray msgArray=new JSONArray(RegHelper.getJSONArrayText(data,"list"));
                            appDefault.setLiveMessageList(msgArray.toString(),msgversion);
                            mListMessage=new ArrayList<>();
                            for(int i=0;i<msgArray.length();i++){
                                // optJSONObject yields null for an element that is not a JSON
                                // object instead of throwing.
                                JSONObject msgJson=msgArray.optJSONObject(i);
                                String msgText=RegHelper.getJSONString(msgJson,"content");
                                mListMessage.add(msgText);
                            }
                        }
                    }
                }catch (JSONException e) {
                    e.printStackTrace();
                }
                // Reached when the versions differ or data is absent; in the second case
                // mListMessage is still null and the view receives null. A JSONException thrown
                // after errCode was read as 0 also lands here with errCode 0, so the view can get
                // null.
                if(errCode==0&&livePlayView!=null){
                    livePlayView.onHotMessageResult(mListMessage);
                }
            }
            // Network failures are ignored: the view is not told and the cache is left as it was.
            @Override
            public void onErrorResult(String errMsg) {
            }
        });
    }

    //房间详情
    public void getLiveRoomInfo(final UserData userData, int VChatRoomID) {
        // Sends the user id, token and room id. Success and failure both go to onLiveRoomResult,
        // with a null response standing for a network failure.
        JSONObject req = new JSONObject();
        try {
            req.put("userid", userData==null?"":userData.getUserid());
            req.put("token", userData==null?"":userData.getToken());
            req.put("liveid", VChatRoomID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpRequest.getInstance().executePost(false, Constants.API_GET_LIVE_ROOM_INFO, req, new HttpRequest.ResultListener() {
            @Override
            public void onRightResult(String response) {
                onLiveRoomResult(response, userData);
            }

            @Override
            public void onErrorResult(String errMsg) {
                onLiveRoomResult(null, userData);
            }
        });
    }

    /**
     * Parses the room-detail reply into seventeen integers plus the UserData. Every value defaults
     * to 0, so a success reply without a data object still reaches the view, with all zeros.
     */
    public void onLiveRoomResult(String response, UserData userData) {
        int error_code;
        String message;
        //是否关注
        int isAttention = 0;
        //是否是房管
        int isManager = 0;
        //是否被禁播
        int isBlack=0;
        //当前用户被禁言结束时间 0:表示没有被禁言 如果是在禁言中是具体时间戳
        int isShutup = 0;
        //余额
        int balance = 0;
        //观众等级
        int userlevel = 0;
        //主播等级
        int grade = 0;
        //当前角色等级[观众等级，主播等级，房管等级]的等级图标
        int gradeicon = 0;
        //是否开启幅宝[0关闭 >=1幅宝id]
        int is_fubao = 0;
        //当前用户累计关注数量
        int attentionNum = 0;
        //当前房间在线人数
        int viewer_count = 0;
        //点赞总数
        int amount_count = 0;
        //是否连麦观众(1是，0否)
        int isLinkmic = 0;
        // 人气值
        int renqizhi = 0;
        int yuanlizhi = 0;
        //圆梦礼物数量
        int yuanligift_nums = 0;
        // 圆梦礼物id
        int yuanligift_id = 0;
        try {
            JSONObject json=new JSONObject(response);
            // getInt throws when error_code is missing or not numeric, which sends the reply to
            // the catch with the parse-failure text.
            error_code = json.getInt("error_code");
            message=RegHelper.getJSONString(json,"message");
            if(error_code==0&&RegHelper.getJSONObjectText(json,"data")){
                JSONObject data = json.getJSONObject("data");
                isAttention = RegHelper.getJSONInt(data,"isAttention");
                isManager = RegHelper.getJSONInt(data,"isManager");
                isShutup = RegHelper.getJSONInt(data,"isShutup");
                isBlack = RegHelper.getJSONInt(data,"isBlack");
                balance = RegHelper.getJSONInt(data,"balance");
                userlevel = RegHelper.getJSONInt(data,"userlevel");
                grade = RegHelper.getJSONInt(data,"grade");
                gradeicon = RegHelper.getJSONInt(data,"gradeicon");
                is_fubao = RegHelper.getJSONInt(data,"is_fubao");
                attentionNum = RegHelper.getJSONInt(data,"attentionNum");
                viewer_count = RegHelper.getJSONInt(data,"viewer_count");
                amount_count = RegHelper.getJSONInt(data,"amount_count");
                isLinkmic = RegHelper.getJSONInt(data,"isLinkmic");
                renqizhi = RegHelper.getJSONInt(data,"renqizhi");
                yuanlizhi = RegHelper.getJSONInt(data,"yuanlizhi");
                yuanligift_nums = RegHelper.getJSONInt(data,"yuanligift_nums");
                yuanligift_id = RegHelper.getJSONInt(data,"yuanligift_id");
            }
        } catch (Exception e) {
            e.printStackTrace();
            error_code = -1;
            // The catch tells the two failure kinds apart by the response. Null comes from
            // onErrorResult, so it gets the network-failure text; anything else that failed to
            // parse gets the parse-failure text. The same split recurs in most handlers below.
            if (response == null) {
                message= "网络连接异常";
            } else {
                message= "数据解析异常";
            }
        }
        // Success forwards every parsed value. Any nonzero code, including the -1 set by the
        // catch, toasts the message instead, and only while the view still has an Activity.
        if (error_code == 0) {
            if (livePlayView != null) {
                // The argument order follows the interface, not the local declarations: yuanlizhi
                // is passed before renqizhi, and isShutup before isBlack.
                livePlayView.onLiveRoomResult(userData,isAttention,isManager,isShutup,isBlack,balance,userlevel,grade,gradeicon,is_fubao,attentionNum,viewer_count,amount_count,isLinkmic,yuanlizhi,renqizhi,yuanligift_nums,yuanligift_id);
            }
        } else {
            if (livePlayView != null && livePlayView.getThisActivity() != null) {
                livePlayView.doToast(message);
            }
        }
    }

    //获取消息数据
    public void getMsgData(App appDefault, final int type, int VChatRoomID) {
        // Returns without any callback when no view is attached or RegHelper.isNetwork reports
        // false for the view's Activity, so the caller gets no failure signal in that case. The
        // same guard opens most request methods below.
        if (livePlayView == null || !RegHelper.isNetwork(livePlayView.getThisActivity())) {
            return;
        }
        JSONObject req = new JSONObject();
        try {
            req.put("type",type);
            req.put("liveid", VChatRoomID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpRequest.getInstance().executePost(appDefault, 60, false, Constants.API_PROMPT_DATA, req, new HttpRequest.ResultListener() {
            @Override
            public void onRightResult(String response) {
                int error_code;
                // text stays empty when data is absent, so a success reply without data calls
                // onMsgResult with an empty string.
                String text = "";
                try {
                    JSONObject json=new JSONObject(response);
                    error_code = json.getInt("error_code");
                    RegHelper.getJSONString(json,"message");
                    if(error_code==0&&RegHelper.getJSONObjectText(json,"data")){
                        JSONObject object = json.getJSONObject("data");
                        text = RegHelper.getJSONString(object, "text");
                    }
                } catch (Exception e) {
                    // Unlike the shared handlers, a parse failure here toasts a string resource
                    // directly, and onMsgResult is skipped because error_code becomes -1.
                    e.printStackTrace();
                    error_code = -1;
                    if (livePlayView != null && livePlayView.getThisActivity() != null) {
                        livePlayView.doToast(livePlayView.getThisActivity().getResources().getString(R.string.json_exception));
                    }
                }
                if (error_code == 0) {
                    if (livePlayView != null) {
                        livePlayView.onMsgResult(text);
                    }
                }
            }

            @Override
            public void onErrorResult(String errMsg) {
                // A network failure toasts a string resource, and the view's onMsgResult is not
                // called.
                if (livePlayView != null && livePlayView.getThisActivity() != null) {
                    livePlayView.doToast(livePlayView.getThisActivity().getResources().getString(R.string.network_exception));
                }
            }
        });
    }

    //检测是否可以连麦
    public void checkLinkMicPerMission(final UserData userData, final int serverUserId, int liveid, final int mixtype) {
        if (livePlayView == null || !RegHelper.isNetwork(livePlayView.getThisActivity())) {
            return;
        }
        // Besides the ids, the body carries mixtype and psversion. mixtype is final because the
        // reply handler passes it back to the view.
        JSONObject req = new JSONObject();
        try {
            req.put("userid", userData==null?"":userData.getUserid());
            req.put("token", userData==null?"":userData.getToken());
            req.put("anchorid", serverUserId);
            req.put("liveid", liveid);
            req.put("mixtype", mixtype);
            // psversion carries the device's Android API level from Build.VERSION.SDK_INT.
            req.put("psversion", Build.VERSION.SDK_INT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpRequest.getInstance().executePost(false, Constants.API_LINKMIC_CHECK, req, new HttpRequest.ResultListener() {
            @Override
            public void onRightResult(String response) {
                onLinkMicPerMissionResult(response, mixtype);
            }

            @Override
            public void onErrorResult(String errMsg) {
                onLinkMicPerMissionResult(null, mixtype);
            }
        });
    }

    /**
     * Calls the view in every case, success or not, with the server's code and message unchanged;
     * on failure the code is -1 with a local message. mixtype is passed back as it was sent.
     */
    private void onLinkMicPerMissionResult(String response, int mixtype) {
        int error_code;
        String message;
        try {
            JSONObject json=new JSONObject(response);
            error_code = json.getInt("error_code");
            message=RegHelper.getJSONString(json,"message");
        } catch (Exception e) {
            e.printStackTrace();
            error_code = -1;
            if (response == null) {
                message="网络连接异常";
            } else {
                message="数据解析异常";
            }
        }
        if (livePlayView != null) {
            livePlayView.checkLinMicResult(error_code,message,mixtype);
        }

    }

    /**
     * The room id arrives as a String here, unlike the int room ids of the other methods, and the
     * current user id is sent under the key suid.
     */
    public void delLinkMicPerMission(UserData userData, final String liveid) {
        if (livePlayView == null || !RegHelper.isNetwork(livePlayView.getThisActivity())) {
            return;
        }
        JSONObject req = new JSONObject();
        try {
            req.put("liveid", liveid);
            req.put("suid", userData==null?"":userData.getUserid());
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpRequest.getInstance().executePost(false, Constants.API_LINKMIC_DEL, req, new HttpRequest.ResultListener() {
            @Override
            public void onRightResult(String response) {
                onDelLinkMicPerMissionResult(response);
            }

            @Override
            public void onErrorResult(String errMsg) {
                onDelLinkMicPerMissionResult(null);
            }
        });
    }

    /**
     * Nothing from this reply reaches the view; a reply that fails to parse is only logged.
     */
    private void onDelLinkMicPerMissionResult(String response){
        try {
            JSONObject json=new JSONObject(response);
            json.getInt("error_code");
            RegHelper.getJSONString(json,"message");
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    //请求连麦
    public void pleaseLinkMic(UserData userData, int serverUserId) {
        if (livePlayView == null || !RegHelper.isNetwork(livePlayView.getThisActivity())) {
            return;
        }
        // The title field is a fixed label sent with every link-up request, alongside the user and
        // anchor ids.
        JSONObject req = new JSONObject();
        try {
            req.put("userid", userData==null?"":userData.getUserid());
            req.put("anchorid", serverUserId);
            req.put("title", "连麦");
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpRequest.getInstance().executePost(false, Constants.API_LINKMIC_QEQUEST, req, new HttpRequest.ResultListener() {
            @Override
            public void onRightResult(String response) {
                onLinkMicResult(response);
            }

            @Override
            public void onErrorResult(String errMsg) {
                onLinkMicResult(null);
            }
        });
    }

    //返回连麦地址
    private void onLinkMicResult(String response) {
        // pushurl, playurl and sliveid default to empty strings and stay empty on any failure or
        // when data is missing. The view is called in every case, so it has to check error_code
        // before using them.
        int error_code;
        String message;
        String pushurl = "",playurl = "",sliveid = "";
        try {
            JSONObject json=new JSONObject(response);
            error_code = json.getInt("error_code");
            message=RegHelper.getJSONString(json,"message");
            if(error_code==0&&RegHelper.getJSONObjectText(json,"data")){
                JSONObject data = json.getJSONObject("data");
                pushurl = RegHelper.getJSONString(data, "pushurl");
                playurl = RegHelper.getJSONString(data, "playurl");
                sliveid = RegHelper.getJSONString(data, "sliveid");
            }
        } catch (Exception e) {
            e.printStackTrace();
            error_code = -1;
            if (response == null) {
                message="网络连接异常";
            } else {
                message="数据解析异常";
            }
        }
        if (livePlayView != null) {
            // playurl is passed before pushurl, the reverse of the parse order above, to match the
            // getLinMicResult signature.
            livePlayView.getLinMicResult(error_code,message,playurl,pushurl,sliveid);
        }
    }

    //请求播放地址去连麦
    public void requestPlayUrlLinkMic(UserData userData, String originStreamUrl) {
        if (livePlayView == null || !RegHelper.isNetwork(livePlayView.getThisActivity())) {
            return;
        }
        JSONObject req = new JSONObject();
        try {
            req.put("userid",userData==null?"":userData.getUserid());
            req.put("originStreamUrl", originStreamUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpRequest.getInstance().executePost(false, Constants.API_LINKMIC_QEQUESTPLAYURL, req, new HttpRequest.ResultListener() {
            @Override
            public void onRightResult(String response) {
                onPlayUrlLinkMicResult(response);
            }

            @Override
            public void onErrorResult(String errMsg) {
                onPlayUrlLinkMicResult(null);
            }
        });
    }

    //返回播放去连麦地址
    private void onPlayUrlLinkMicResult(String response) {
        // streamUrlWithSignature stays empty on failure; the view always receives the error code,
        // the message and this URL together.
        int error_code;
        String message;
        String streamUrlWithSignature = "";
        try {
            JSONObject json=new JSONObject(response);
            error_code = json.getInt("error_code");
            message=RegHelper.getJSONString(json,"message");
            if(error_code==0&&RegHelper.getJSONObjectText(json,"data")){
                JSONObject data = json.getJSONObject("data");
                streamUrlWithSignature = RegHelper.getJSONString(data, "streamUrlWithSignature");
                streamUrlWithSignature = streamUrlWithSignature.replace("http", "rtmp");
                streamUrlWithSignature = streamUrlWithSignature.replace(".flv", "");
            }
        } catch (Exception e) {
            e.printStackTrace();
            error_code = -1;
            if (response == null) {
                message="网络连接异常";
            } else {
                message="数据解析异常";
            }
        }
        if (livePlayView != null) {
            livePlayView.onPlayUrlLinkMicResult(error_code,message,streamUrlWithSignature);
        }
    }

    //获取复宝状态
    public void getFuBaoStatusData(UserData userData, final boolean isShare, int VChatRoomID) {
        if (livePlayView == null || !RegHelper.isNetwork(livePlayView.getThisActivity())) {
            return;
        }
        // isShare is not sent in the body; it is only carried through the listener to the view
        // callback.
        JSONObject req = new JSONObject();
        try {
            req.put("userid", userData==null?"":userData.getUserid());
            req.put("token", userData==null?"":userData.getToken());
            req.put("liveid", VChatRoomID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpRequest.getInstance().executePost(true, Constants.API_FUBAO_GETFUBAO_ONE, req, new HttpRequest.ResultListener() {
            @Override
            public void onRightResult(String response) {
                onFBStatusResult(response, isShare);
            }

            @Override
            public void onErrorResult(String errMsg) {
                onFBStatusResult(null, isShare);
            }
        });
    }

    /**
     * status defaults to -1 and lintType to 0 when data is absent. status is read with getInt,
     * which throws when the key is missing or not numeric, turning the whole reply into a
     * parse-failure toast.
     */
    public void onFBStatusResult(String response, boolean isShare) {
        int error_code;
        String message;
        int status= -1;
        int lintType=0;
        String sliveid="";
        String rule_url="";
        try {
            JSONObject json=new JSONObject(response);
            error_code = json.getInt("error_code");
            message=RegHelper.getJSONString(json,"message");
            if(error_code==0&&RegHelper.getJSONObjectText(json,"data")){
                JSONObject data = json.getJSONObject("data");
                status = data.getInt("status");
                RegHelper.getJSONString(data,"msg");
                // The data's type field is stored in lintType, and its liveid is read as a string
                // into sliveid; both reach the view in those slots.
                lintType = RegHelper.getJSONInt(data, "type");
                sliveid = RegHelper.getJSONString(data, "liveid");
                rule_url = RegHelper.getJSONString(data, "rule_url");
            }
        } catch (Exception e) {
            e.printStackTrace();
            error_code = -1;
            if (response == null) {
                message="网络连接异常";
            } else {
                message="数据解析异常";
            }
        }
        if (error_code == 0) {
            if (livePlayView != null) {
                livePlayView.onFBStatusResult(status,lintType,sliveid,rule_url,isShare);
            }
        } else {
            if (livePlayView != null && livePlayView.getThisActivity() != null) {
                livePlayView.doToast(message);
            }
        }
    }


    /**
     * Builds the same body as getFuBaoStatusData but posts to a different endpoint, and carries
     * the UserData through to the view on success.
     */
    public void getFuBaoOpenData(final UserData userData, int VChatRoomID) {
        if (livePlayView == null || !RegHelper.isNetwork(livePlayView.getThisActivity())) {
            return;
        }
        JSONObject req = new JSONObject();
        try {
            req.put("userid", userData==null?"":userData.getUserid());
            req.put("token", userData==null?"":userData.getToken());
            req.put("liveid", VChatRoomID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpRequest.getInstance().executePost(true, Constants.API_FUBAO_GETFUBAO, req, new HttpRequest.ResultListener() {
            @Override
            public void onRightResult(String response) {
                onFBOpenResult(response, userData);
            }

            @Override
            public void onErrorResult(String errMsg) {
                onFBOpenResult(null, userData);
            }
        });
    }

    /**
     * open_status and onoff default to -1 and the two strings to empty when data is absent; any
     * nonzero code toasts the message instead of calling the view.
     */
    public void onFBOpenResult(String response, UserData userData) {
        int error_code;
        String message;
        int open_status = -1;
        String sliveid="";
        String liveid = "";
        int onoff = -1;
        try {
            JSONObject json=new JSONObject(response);
            error_code = json.getInt("error_code");
            message=RegHelper.getJSONString(json,"message");
            if(error_code==0&&RegHelper.getJSONObjectText(json,"data")){
                JSONObject data = json.getJSONObject("data");
                open_status = data.getInt("status");
                // data.msg is stored in sliveid and data.notice in liveid, and they reach
                // onFBOpenResult on the view in those positions.
                sliveid = RegHelper.getJSONString(data, "msg");
                liveid = RegHelper.getJSONString(data, "notice");
                // is_animate is read with getInt, so a missing or non-numeric key fails the whole
                // reply into the parse-failure toast, even after status was read.
                onoff = data.getInt("is_animate");
            }
        } catch (Exception e) {
            e.printStackTrace();
            error_code = -1;
            if (response == null) {
                message="网络连接异常";
            } else {
                message="数据解析异常";
            }
        }
        if (error_code == 0) {
            if (livePlayView != null) {
                livePlayView.onFBOpenResult(userData, open_status,sliveid,liveid,onoff);
            }
        } else {
            if (livePlayView != null && livePlayView.getThisActivity() != null) {
                livePlayView.doToast(message);
            }
        }
    }

    /**
     * Takes the current user from the Application of the view's Activity rather than from a
     * parameter, which is why the guard also checks getThisActivity for null.
     */
    public void getShareInfo(final SHARE_MEDIA mShare_meidia, int serverUserId, final int type, final int liveid, final String file_id, final boolean is_success) {
        if (livePlayView == null || livePlayView.getThisActivity() == null || !RegHelper.isNetwork(livePlayView.getThisActivity())) {
            return;
        }
        // The cast assumes the Activity's Application is an App; any other Application type would
        // throw ClassCastException here.
        App appDefault = (App) livePlayView.getThisActivity().getApplication();
        UserData userData = appDefault.getUserData();
        JSONObject req = new JSONObject();
        try {
            req.put("userid", userData==null?"":userData.getUserid());
            req.put("ancthorid", serverUserId);
            req.put("type", type);
            req.put("liveid", liveid);
            req.put("file_id", file_id);
            // is_success is sent as 1 or 0, and shareto is the value RegHelper.getShareMeidia
            // derives from the chosen share target.
            req.put("is_success", is_success?1:0);
            req.put("shareto", RegHelper.getShareMeidia(mShare_meidia));
        } catch (Exception e) {
            // A failure while building the body toasts, but it does not stop the post below, which
            // goes out with the fields set so far.
            e.printStackTrace();
            if (livePlayView.getThisActivity() != null) {
                Toast.makeText(livePlayView.getThisActivity(), "请求参数异常", Toast.LENGTH_SHORT).show();
            }
        }
        HttpRequest.getInstance().executePost(false, Constants.API_SHARE, req, new HttpRequest.ResultListener() {
            @Override
            public void onRightResult(String response) {
                onShareResult(response,type,liveid,file_id,is_success,mShare_meidia);
            }

            @Override
            public void onErrorResult(String errMsg) {
                onShareResult(null,type,liveid,file_id,is_success,mShare_meidia);
            }
        });
    }

    /**
     * Echoes every request argument to the view alongside the parsed share content. The two gift
     * values default to -1 rather than 0 when data is absent. Failures show a Toast from the
     * Activity directly instead of going through doToast.
     */
    public void onShareResult(String response, int type, int liveid, String file_id, boolean is_success,SHARE_MEDIA mShare_meidia) {
        int error_code;
        String message;
        String title="",description="",icon="",weburl="";
        int yuanligift_nums= -1,yuanligift_id= -1;
        try {
            JSONObject json=new JSONObject(response);
            error_code = json.getInt("error_code");
            message=RegHelper.getJSONString(json,"message");
            if(error_code==0&&RegHelper.getJSONObjectText(json,"data")){
                JSONObject data = json.getJSONObject("data");
                title = RegHelper.getJSONString(data, "title");
                description = RegHelper.getJSONString(data, "description");
                icon = RegHelper.getJSONString(data, "icon");
                weburl = RegHelper.getJSONString(data, "weburl");
                yuanligift_nums = RegHelper.getJSONInt(data, "yuanligift_nums");
                yuanligift_id = RegHelper.getJSONInt(data, "yuanligift_id");
            }
        } catch (Exception e) {
            e.printStackTrace();
            error_code = -1;
            if (response == null) {
                message="网络连接异常";
            } else {
                message="数据解析异常";
            }
        }
        if (error_code == 0) {
            if (livePlayView != null) {
                livePlayView.onShareCallback(type,liveid,file_id,is_success,mShare_meidia,title,description,icon,weburl,message,yuanligift_nums,yuanligift_id);
            }
        } else {
            if (livePlayView != null && livePlayView.getThisActivity() != null) {
                Toast.makeText(livePlayView.getThisActivity(), message, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Has no view or network guard, so the request is sent even with no view attached, and its
     * reply is then dropped.
     */
    public void getDailyData(UserData userData) {
        JSONObject req = new JSONObject();
        try {
            req.put("userid",userData==null?"":userData.getUserid());
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpRequest.getInstance().executePost(false, Constants.API_GET_DAILY_NUMS, req, new HttpRequest.ResultListener() {
            @Override
            public void onRightResult(String response) {
                onDailyResult(response);
            }

            @Override
            public void onErrorResult(String errMsg) {
                onDailyResult(null);
            }
        });
    }

    /**
     * nums stays 0 and text empty when data is missing; a nonzero code toasts the message instead.
     */
    private void onDailyResult(String response) {
        int error_code;
        String message;
        int nums=0;
        String text="";
        try {
            JSONObject json=new JSONObject(response);
            error_code = json.getInt("error_code");
            message=RegHelper.getJSONString(json,"message");
            if(error_code==0&&RegHelper.getJSONObjectText(json,"data")){
                JSONObject data = json.getJSONObject("data");
                nums = RegHelper.getJSONInt(data, "nums");
                text = RegHelper.getJSONString(data, "text");
            }
        } catch (Exception e) {
            e.printStackTrace();
            error_code = -1;
            if (response == null) {
                message="网络连接异常";
            } else {
                message="数据解析异常";
            }
        }
        if (error_code == 0) {
            if (livePlayView != null) {
                livePlayView.onDailyResult(nums,text);
            }
        } else {
            if (livePlayView != null && livePlayView.getThisActivity() != null) {
                livePlayView.doToast(message);
            }
        }
    }

    //關注
    public void attentionSendRequest(final UserData userData, int serverUserId, final int flag) {
        // The post itself sits inside this try, so a failure while building the body skips the
        // request entirely, unlike the methods above that send anyway.
        try {
            JSONObject req = new JSONObject();
            req.put("Action", "ChangeCount");
            req.put("userid", userData==null?"":userData.getUserid());
            req.put("token", userData==null?"":userData.getToken());
            req.put("anchorid", serverUserId);
            req.put("flag", flag);
            HttpRequest.getInstance().executePost(false, Constants.API_BOOKING_FOLLOW_BTN, req, new HttpRequest.ResultListener() {
                @Override
                public void onRightResult(String response) {
                    onAttentinResult(response, userData, flag);
                }

                @Override
                public void onErrorResult(String errMsg) {
                    onAttentinResult(null, userData, flag);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onAttentinResult(String response, UserData userData, int flag) {
        int error_code;
        String message;
        try {
            JSONObject json=new JSONObject(response);
            error_code = json.getInt("error_code");
            message=RegHelper.getJSONString(json,"message");
        } catch (Exception e) {
            e.printStackTrace();
            error_code = -1;
            if (response == null) {
                message="网络连接异常";
            } else {
                message="数据解析异常";
            }
        }
        if (error_code == 0) {
            if (livePlayView != null) {
                // The view receives the inverse of the flag that was sent: 1 becomes 0, 0 becomes
                // 1, and any other value also becomes 1.
                livePlayView.onAttentinCallBack(userData, flag==1?0:1);
            }
        } else {
            if (livePlayView != null && livePlayView.getThisActivity() != null) {
                livePlayView.doToast(message);
            }
        }
    }

    //加入聊天室
    public void enterGroup(final boolean isMember,final String userId, String pusherIMUserId, String groupId, String nickname, String headPic, int flag, int liveid) {
        // Replies reach the view only when isMember is true; otherwise the request is still made
        // and its outcome is ignored. As in attentionSendRequest, a failure while building the
        // body skips the post.
        try {
            JSONObject req = new JSONObject();
            req.put("Action", "EnterGroup");
            req.put("userid", userId);
            req.put("liveuserid", pusherIMUserId);
            req.put("groupid", groupId);
            req.put("nickname", nickname);
            req.put("headpic", headPic);
            req.put("flag", flag);
            req.put("liveid", liveid);
            HttpRequest.getInstance().executePost(false, Constants.SVR_POST_ENTER_GROUP, req, new HttpRequest.ResultListener() {
                @Override
                public void onRightResult(String response) {
                    int error_code;
                    // message starts empty so that a parse failure still passes a non-null string
                    // along with -1.
                    String message="";
                    try {
                        JSONObject json=new JSONObject(response);
                        error_code = json.getInt("error_code");
                        message=RegHelper.getJSONString(json,"message");
                    } catch (Exception e) {
                        e.printStackTrace();
                        // No message is set here, so the view gets -1 with the empty string from
                        // above.
                        error_code = -1;
                    }
                    if (isMember) {
                        if (livePlayView != null) {
                            livePlayView.onJoinGroupResult(error_code, message);
                        }
                    }
                }

                @Override
                public void onErrorResult(String errMsg) {
                    if (isMember) {
                        if (livePlayView != null) {
                            // A network failure reports -1 with a fixed text for a failed
                            // connection, and only for members.
                            livePlayView.onJoinGroupResult(-1, "网络连接失败");
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //退出聊天室
    public void quitGroup(String userId, int serverUserId, String groupId, int flag, UserData userData, int liveid) {
        // The reply is parsed only so that a malformed one is logged, and network failures are
        // ignored, so the view is never called. userid comes from the userId parameter, while uid
        // comes from UserData.
        JSONObject req = new JSONObject();
        try {
            req.put("Action", "QuitGroup");
            req.put("userid", userId);
            req.put("flag", flag);
            req.put("liveuserid", serverUserId);//主播标识
            req.put("groupid", groupId);//房间号
            req.put("uid", userData==null?"":userData.getUserid());
            req.put("liveid", liveid);
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpRequest.getInstance().executePost(false, Constants.SVR_POST_QUIT_GROUP, req, new HttpRequest.ResultListener() {
            @Override
            public void onRightResult(String response) {
                try {
                    JSONObject json=new JSONObject(response);
                    json.getInt("error_code");
                    RegHelper.getJSONString(json,"message");
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorResult(String errMsg) {
            }
        });
    }


    //禁言
    public void setMemberGagData(UserData userData, int anchorid, String username, final String nickname, final int liveid, final int isShutup) {
        JSONObject req = new JSONObject();
        try {
            req.put("userid", userData==null?"":userData.getUserid());
            req.put("token", userData==null?"":userData.getToken());
            req.put("anchorid", anchorid);
            req.put("uid", username);
            req.put("liveid", liveid);
            // second is the inverse of isShutup: 0 sends 1, and any other value sends 0. tag is
            // always 1.
            req.put("second", isShutup==0?1:0);
            req.put("tag", 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpRequest.getInstance().executePost(false, Constants.API_MEMBER_SET_GAG, req, new HttpRequest.ResultListener() {
            @Override
            public void onRightResult(String response) {
                onMemberGagResult(response, username, nickname, isShutup,liveid);
            }

            @Override
            public void onErrorResult(String errMsg) {
                onMemberGagResult(null, username, nickname, isShutup,liveid);
            }
        });
    }

    private void onMemberGagResult(String response, String username, String nickname, final int isShutup,int liveid) {
        int error_code;
        String message;
        try {
            JSONObject json=new JSONObject(response);
            error_code = json.getInt("error_code");
            message=RegHelper.getJSONString(json,"message");
        } catch (Exception e) {
            e.printStackTrace();
            error_code = -1;
            if (response == null) {
                message="网络连接异常";
            } else {
                message="数据解析异常";
            }
        }
        if (error_code == 0) {
            if (livePlayView != null) {
                // The view receives the same inverted value that the request sent as second:
                // isShutup 0 gives 1, and isShutup 1 gives 0.
                livePlayView.onMemberGagCallback(username, nickname, isShutup==0?1:0,liveid);
            }
        } else {
            if (livePlayView != null && livePlayView.getThisActivity() != null) {
                livePlayView.doToast(message);
            }
        }
    }

    //获取用户列表
    public void getUserList(final UserData userData, int anchorid) {
        if (livePlayView == null || !RegHelper.isNetwork(livePlayView.getThisActivity())) {
            return;
        }
        JSONObject req = new JSONObject();
        try {
            req.put("userid", userData==null?"":userData.getUserid());
            req.put("token", userData==null?"":userData.getToken());
            req.put("anchorid", anchorid);
            // Only the first page of 10 entries with type 0 is requested; no paging values come
            // from the caller.
            req.put("page", 1);
            req.put("pageSize", 10);
            req.put("type", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpRequest.getInstance().executePost(false, Constants.API_GET_RANKING_LIST_LIVE, req, new HttpRequest.ResultListener() {
            @Override
            public void onRightResult(String response) {
                onUserListResult(response);
            }

            @Override
            public void onErrorResult(String errMsg) {
                onUserListResult(null);
            }
        });
    }

    /**
     * jsonArray stays null unless error_code is 0. The view always gets the code, so a nonzero
     * server code arrives with a null array.
     */
    private void onUserListResult(String response) {
        int error_code;
        JSONArray jsonArray = null;
        try {
            JSONObject json=new JSONObject(response);
            error_code = json.getInt("error_code");
            RegHelper.getJSONString(json,"message");
            if(error_code==0){
                // data is read as a string and parsed again into an object, and its list is read
                // as array text and parsed into a JSONArray; if either parse fails, the catch sets
                // -1.
                JSONObject data = new JSONObject(RegHelper.getJSONString(json, "data"));
                jsonArray=new JSONArray(RegHelper.getJSONArrayText(data,"list"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            error_code = -1;
        }
        if (livePlayView != null) {
            livePlayView.onGetUserList(error_code,jsonArray);
        }
    }

    //获取推荐直播间
    public void getRecommend(UserData userData, int anchorid) {
        if (livePlayView == null || !RegHelper.isNetwork(livePlayView.getThisActivity())) {
            return;
        }
        JSONObject req = new JSONObject();
        try {
            req.put("userid", userData==null?"":userData.getUserid());
            req.put("token", userData==null?"":userData.getToken());
            // The key is spelled ancthorid here and in getShareInfo, unlike anchorid in the other
            // methods; keep the exact spelling when changing the body.
            req.put("ancthorid", anchorid);
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpRequest.getInstance().executePost(false, Constants.API_LIVE_RECOMMEND, req, new HttpRequest.ResultListener() {
            @Override
            public void onRightResult(String response) {
                onRecommendResult(response);
            }

            @Override
            public void onErrorResult(String errMsg) {
                onRecommendResult(null);
            }
        });
    }

    /**
     * info stays null on any failure or when data is missing. The view always gets the error code,
     * info and message together, so it has to check the code before using info.
     */
    private void onRecommendResult(String response) {
        int error_code;
        String message;
        LiveInfo info = null;
        try {
            JSONObject json=new JSONObject(response);
            error_code = json.getInt("error_code");
            message=RegHelper.getJSONString(json,"message");
            if(error_code==0&&RegHelper.getJSONObjectText(json,"data")){
                JSONObject data = json.getJSONObject("data");
                int uid = RegHelper.getJSONInt(data, "uid");
                int liveid = RegHelper.getJSONInt(data, "liveid");
                String file_id = RegHelper.getJSONString(data, "file_id");
                String name = RegHelper.getJSONString(data, "title");
                String picurl = RegHelper.getJSONString(data, "headpic");
                String frontcover = RegHelper.getJSONString(data, "frontcover");
                String play_url = RegHelper.getJSONString(data, "play_url");
                int viewer_count = RegHelper.getJSONInt(data, "viewer_count");
                String create_time = RegHelper.getJSONString(data, "create_time");
                int screen_mode = RegHelper.getJSONInt(data, "screen_mode");
                String username = RegHelper.getJSONString(data, "username");//主播UserName
                int type = RegHelper.getJSONInt(data, "type");
                String groupid = RegHelper.getJSONString(data, "groupid");
                String nickname = RegHelper.getJSONString(data, "nickname");
                String location = RegHelper.getJSONString(data, "location");
                String guanchan_number = RegHelper.getJSONString(data, "guanchan_number");
                // LiveInfo's constructor order differs from the read order above: liveid, title,
                // uid, username and nickname come first, and screen_mode comes last. Check the
                // argument positions when adding a field.
                info=new LiveInfo(liveid, name, uid, username, nickname, picurl, file_id, frontcover, viewer_count, groupid, type, location, play_url, create_time, guanchan_number, screen_mode);
            }
        } catch (Exception e) {
            e.printStackTrace();
            error_code = -1;
            if (response == null) {
                message="网络连接异常";
            } else {
                message="数据解析异常";
            }
        }
        if (livePlayView != null) {
            livePlayView.onRecommend(error_code,info,message);
        }
    }

    //主播礼物推送
    public void getSpecialGift(UserData userData, int specialgift_id) {
        if (livePlayView == null || !RegHelper.isNetwork(livePlayView.getThisActivity())) {
            return;
        }
        JSONObject req = new JSONObject();
        try {
            req.put("userid", userData==null?"":userData.getUserid());
            req.put("token", userData==null?"":userData.getToken());
            req.put("specialgift_id", specialgift_id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpRequest.getInstance().executePost(false, Constants.API_LIVE_SPECIALGIFT, req, new HttpRequest.ResultListener() {
            @Override
            public void onRightResult(String response) {
                onSpecialGiftResult(response);
            }

            @Override
            public void onErrorResult(String errMsg) {
                onSpecialGiftResult(null);
            }
        });
    }

    /**
     * isshare defaults to 0 and the three texts to empty strings when data is absent.
     */
    private void onSpecialGiftResult(String response) {
        int error_code;
        String message;
        int isshare = 0;
        String
                title = "",
                content = "",
                name = "";
        try {
            JSONObject json=new JSONObject(response);
            error_code = json.getInt("error_code");
            message=RegHelper.getJSONString(json,"message");
            if(error_code==0&&RegHelper.getJSONObjectText(json,"data")){
                JSONObject data = json.getJSONObject("data");
                isshare = RegHelper.getJSONInt(data, "isshare");
                title = RegHelper.getJSONString(data, "title");
                content = RegHelper.getJSONString(data, "content");
                name = RegHelper.getJSONString(data, "name");
            }
        } catch (Exception e) {
            e.printStackTrace();
            error_code = -1;
            if (response == null) {
                message="网络连接异常";
            } else {
                message="数据解析异常";
            }
        }
        if (livePlayView != null) {
            if (error_code == 0) {
                // The view receives title, name and content in that order, which is not the order
                // in which they are parsed above.
                livePlayView.onSpecialGift(title, name, content, isshare);
            } else {
                // Unlike most handlers, this toast path checks only that the view is attached, not
                // that it still has an Activity.
                livePlayView.doToast(message);
            }
        }
    }

    /**
     * Posts a share outcome to the same endpoint as getShareInfo. The user comes from
     * App.getApplication() instead of a parameter, is_success is the caller's int, and shareto is
     * fixed at 6. The reply is only parsed for logging, and network failures are ignored.
     */
    public void uploadShareSuccess(int is_success, int type, int liveid, String dynamic_id) {
        JSONObject req = new JSONObject();
        UserData userData = App.getApplication().getUserData();
        try {
            req.put("userid", userData==null?"":userData.getUserid());
            req.put("token", userData==null?"":userData.getToken());
            req.put("type", type);
            req.put("liveid", liveid);
            req.put("is_success", is_success);
            req.put("dynamic_id", dynamic_id);
            req.put("shareto", 6);
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpRequest.getInstance().executePost(false, Constants.API_SHARE, req, new HttpRequest.ResultListener() {
            @Override
            public void onRightResult(String response) {
                // Only JSONException is caught here; any other exception from this block
                // propagates out of onRightResult.
                try {
                    JSONObject json=new JSONObject(response);
                    json.getInt("error_code");
                    RegHelper.getJSONString(json,"message");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onErrorResult(String errMsg) {

            }
        });
    }

    //修改直播间里面的公告
    public void sendLiveNotice(final UserData userData, int liveid, final String message) {
        // The notice text is sent as message and captured by the listener, so onNoticeResult can
        // hand it back to the view on success.
        JSONObject req = new JSONObject();
        try {
            req.put("Action", "c=live&a=setLiveNotice");
            req.put("userid", userData==null?"":userData.getUserid());
            req.put("token", userData==null?"":userData.getToken());
            req.put("liveid", liveid);
            req.put("message", message);
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpRequest.getInstance().executePost(false, Constants.API_LIVE_SEND_NOTICE, req, new HttpRequest.ResultListener() {
            @Override
            public void onRightResult(String response) {
                onNoticeResult(response, userData, message);
            }

            @Override
            public void onErrorResult(String errMsg) {
                onNoticeResult(null, userData, message);
            }
        });
    }

    /**
     * The reply's own message is used only for error toasts. On success the view gets back the
     * notice text that was sent, not anything from the reply.
     */
    public void onNoticeResult(String response, UserData userData, final String notice) {
        int error_code;
        String message;
        try {
            JSONObject json=new JSONObject(response);
            error_code = json.getInt("error_code");
            message=RegHelper.getJSONString(json,"message");
        } catch (Exception e) {
            e.printStackTrace();
            error_code = -1;
            if (response == null) {
                message="网络连接异常";
            } else {
                message="数据解析异常";
            }
        }
        if (error_code == 0) {
            if (livePlayView != null) {
                livePlayView.onNoticeCallback(userData, notice);
            }
        } else {
            if (livePlayView != null && livePlayView.getThisActivity() != null) {
                livePlayView.doToast(message);
            }
        }
    }

    //获取直播间右侧列表数据
    public void getLiveBannerData(UserData userData) {
        if (livePlayView == null || !RegHelper.isNetwork(livePlayView.getThisActivity())) {
            return;
        }
        JSONObject req = new JSONObject();
        try {
            req.put("userid", userData==null?"":userData.getUserid());
            req.put("token", userData==null?"":userData.getToken());
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpRequest.getInstance().executePost(false, Constants.API_LIVE_BANNERS, req, new HttpRequest.ResultListener() {
            @Override
            public void onRightResult(String response) {
                onBannerResult(response);
            }

            @Override
            public void onErrorResult(String errMsg) {
                onBannerResult(null);
            }
        });
    }

    /**
     * datalist starts empty and is never null, so the view gets an empty list on any early
     * failure. message stays empty unless the reply's message was read.
     */
    private void onBannerResult(String response) {
        int error_code;
        String message="";
        List<LiveRightMenu> datalist = new ArrayList<>();
        try {
            JSONObject json=new JSONObject(response);
            error_code = json.getInt("error_code");
            message=RegHelper.getJSONString(json,"message");
            if(error_code==0){
                // Here data is an array, read as array text and parsed again; each entry becomes a
                // LiveRightMenu, in array order.
                JSONArray jsonArray=new JSONArray(RegHelper.getJSONArrayText(json,"data"));
                for (int i = 0; i < jsonArray.length(); i++) {
                    // getJSONObject throws when an entry is not an object. The catch then sets -1
                    // but keeps the entries already added, so the view can receive a partial list
                    // with -1.
                    JSONObject object = jsonArray.getJSONObject(i);
                    int id=RegHelper.getJSONInt(object,"id");
                    int type=RegHelper.getJSONInt(object,"type");
                    String pic=RegHelper.getJSONString(object,"pic");
                    String url=RegHelper.getJSONString(object,"url");
                    String title=RegHelper.getJSONString(object,"title");
                    int isneedlogin= RegHelper.getJSONInt(object,"isneedlogin");
                    int isshare=RegHelper.getJSONInt(object,"isshare");
                    int banner_closed=RegHelper.getJSONInt(object,"banner_closed");
                    datalist.add(new LiveRightMenu(id,type,pic,url,title,isneedlogin,isshare,banner_closed));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            error_code = -1;
        }
        if (livePlayView != null) {
            livePlayView.onLiveBannersList(error_code,message,datalist);
        }
    }

    /**
     * Uses executeGet with no body and no view or network guard, so it runs even with no view
     * attached; both listener paths go to onRobotConfigResult.
     */
    public void getRobotConfig() {
        HttpRequest.getInstance().executeGet(Constants.API_LIVE_ROBOT_CONFIG,new HttpRequest.ResultListener() {
            @Override
            public void onRightResult(String response) {
                onRobotConfigResult(response);
            }

            @Override
            public void onErrorResult(String errMsg) {
                onRobotConfigResult(null);
            }
        });
    }

    /**
     * Passes only the list to the view, never an error code. Failures of any kind yield an empty
     * list, or a partly filled one if an entry fails midway.
     */
    private void onRobotConfigResult(String response){
        List<LiveRobot> liveRobotList=new ArrayList<>();
        try {
            JSONObject json=new JSONObject(response);
            int error_code = json.getInt("error_code");
            RegHelper.getJSONString(json,"message");
            if(error_code==0&&RegHelper.getJSONObjectText(json,"data")){
                JSONArray dataArray = new JSONArray(RegHelper.getJSONArrayText(json, "data"));
                for(int i=0;i<dataArray.length();i++){
                    // Each entry's five member counts are read with RegHelper.getJSONInt and kept
                    // in a LiveRobot, in array order.
                    JSONObject object = dataArray.getJSONObject(i);
                    int minMember=RegHelper.getJSONInt(object,"minMember");
                    int maxMember=RegHelper.getJSONInt(object,"maxMember");
                    int addMember=RegHelper.getJSONInt(object,"addMember");
                    int virtualMember=RegHelper.getJSONInt(object,"virtualMember");
                    int exitMember=RegHelper.getJSONInt(object,"exitMember");
                    liveRobotList.add(new LiveRobot(minMember,maxMember,addMember,virtualMember,exitMember));
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        if(livePlayView!=null){
            livePlayView.onRobotConfig(liveRobotList);
        }
    }

    /**
     * Implemented by the screen that attaches to this presenter. getThisActivity supplies the
     * context for network checks, string resources, toasts and the App lookup in getShareInfo, and
     * the presenter checks it for null before most of those uses.
     */
    interface LivePlayView {

        /**
         * Called with error messages from the reply handlers, after the presenter has confirmed
         * that the view is attached and, in most handlers, that its Activity is not null.
         */
        void doToast(CharSequence message);

        Activity getThisActivity();

        /**
         * response is the raw reply body, or null after a network failure; the presenter does no
         * parsing for this call.
         */
        void onPlayerResult(String response, UserData userData);

        /**
         * Called only when error_code is 0; values missing from the reply arrive as 0.
         */
        void onLiveRoomResult(UserData userData,int isAttention,int isManager,int isShutup,int isBlack,int balance,int userlevel,int grade,int gradeicon,int is_fubao,int attentionNum,int viewer_count,int amount_count,int isLinkmic,int yuanlizhi,int renqizhi,int yuanligift_nums,int yuanligift_id);

        void onMsgResult(String text);

        void checkLinMicResult(int error_code,String message,int mixtype);

        void getLinMicResult(int error_code, String message,String playUrl, String pushUrl,String sliveId);

        void onPlayUrlLinkMicResult(int error_code, String message,String playUrl);

        void onFBStatusResult(int open_status, int lintType,String sliveid,String ruleUrl, boolean isShare);

        void onFBOpenResult(UserData userData, int open_status, String sliveid,String liveid, int onoff);

        void onShareCallback(int type, int liveid, String file_id,boolean is_success, SHARE_MEDIA mShare_meidia,String title, String description, String icon,String weburl, String message, int yuanligift_nums, int yuanligift_id);

        void onDailyResult(int nums, String text);

        /**
         * isAttention is the inverse of the flag sent by attentionSendRequest, and it is called
         * only on success.
         */
        void onAttentinCallBack(UserData userData,int isAttention);

        void onJoinGroupResult(int error_code, String message);

        void onMemberGagCallback(String username, String nickname, int isGag,int liveid);

        /**
         * array is null whenever error_code is nonzero.
         */
        void onGetUserList(int error_code, JSONArray array);

        /**
         * info is null unless error_code is 0 and the reply carried a data object.
         */
        void onRecommend(int error_code, LiveInfo info,String message);

        void onSpecialGift(String title, String name, String content, int isShare);

        void onNoticeCallback(UserData userData, String notice);

        /**
         * datalist is never null; it may be empty, or partial when error_code is -1.
         */
        void onLiveBannersList(int error_code,String message,List<LiveRightMenu> datalist);

        /**
         * Called whether or not the request succeeded; a failed request delivers an empty list.
         */
        void onRobotConfig(List<LiveRobot> liveRobotList);

        /**
         * Receives either the cached list from App or the freshly parsed contents, and null when a
         * success reply had no data.
         */
        void onHotMessageResult(List<String> mListMessage);
    }
}
