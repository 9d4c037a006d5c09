package com.brarador.buddhas.tencent;

import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import com.cjt2325.cameralibrary.util.CheckPermission;
import com.brarador.buddhas.App;
import com.brarador.buddhas.BaseActivity;
import com.brarador.buddhas.UserData;
import com.brarador.buddhas.dialog.IssuanceNoticeDialog;
import com.brarador.buddhas.dialog.LinkMicListDialog;
import com.brarador.buddhas.dialog.LiveBeautyDialog;
import com.brarador.buddhas.dialog.LiveBlackListDialog;
import com.brarador.buddhas.dialog.LiveDesireDialog;
import com.brarador.buddhas.dialog.LiveFBGivedDialog;
import com.brarador.buddhas.dialog.LiveFBOpenDialog;
import com.brarador.buddhas.dialog.LiveFBSendDialog;
import com.brarador.buddhas.dialog.LiveFBStatusDialog;
import com.brarador.buddhas.dialog.LiveFieldGagDialog;
import com.brarador.buddhas.dialog.LiveModeDialog;
import com.brarador.buddhas.dialog.LiveMoreMenuDialog;
import com.brarador.buddhas.dialog.LiveRankingDialog1;
import com.brarador.buddhas.dialog.LiveShareDialog;
import com.brarador.buddhas.dialog.LiveWebViewDialog;
import com.brarador.buddhas.dialog.MessageDialog;
import com.brarador.buddhas.dialog.ShareVideoDialog;
import com.brarador.buddhas.dialog.UserInfoDialog;
import com.brarador.buddhas.tencent.linkmic.TCLinkMicPlayView;
import com.brarador.buddhas.tencent.linkmic.TCLinkMicPublishView;
import com.brarador.buddhas.tencent.linkmic.TCLivePublishListenerImpl;
import com.brarador.buddhas.tencent.logic.LPChatMsgListAdapter;
import com.brarador.buddhas.tencent.logic.LPChatRoomMgr;
import com.brarador.buddhas.tencent.logic.TCChatEntity;
import com.brarador.buddhas.tencent.logic.TCFrequeControl;
import com.brarador.buddhas.tencent.logic.TCLocationHelper;
import com.brarador.buddhas.tencent.logic.TCSimpleUserInfo;
import com.brarador.buddhas.tools.CensusLoader;
import com.brarador.buddhas.tools.SoftKeyBoardListener;
import com.brarador.buddhas.utils.DivergeViewUtils;
import com.brarador.buddhas.utils.MarqueeManager;
import com.brarador.buddhas.utils.MemberInUtils;
import com.brarador.buddhas.utils.RegHelper;
import com.brarador.buddhas.widget.GiftViewLayout;
import com.brarador.buddhas.widget.SpecialGiftView;
import com.tencent.rtmp.ui.TXCloudVideoView;
import java.util.Iterator;
import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class LivePublishActivity extends BaseActivity implements TCLivePublishListenerImpl.ITCLivePlayListener, View.OnClickListener, TCLocationHelper.OnLocationListener, LivePushHelper.OnLivePushListener,
        LiveModeDialog.OnLiveModeCallBack, LiveBeautyDialog.OnLiveBeautyCallBack, LPChatRoomMgr.OnLPChatRoomListener, LPChatMsgListAdapter.ItemOnClickListener,
        LiveMoreMenuDialog.OnLiveMenuListener, LiveShareDialog.OnLiveShareListener, LiveFBSendDialog.OnLiveFBSendListener, LiveFBGivedDialog.OnLiveFBGivedListener,
        LiveFBOpenDialog.OnLiveFBOpenListener, LiveFBStatusDialog.OnLiveFBStatusListener, SoftKeyBoardListener.OnSoftKeyBoardChangeListener, IssuanceNoticeDialog.OnNoticeIssuanceListener,
        VirtualHelper.OnVirtualListener, LiveWebViewDialog.OnLiveWebListener, LiveDesireDialog.OnLiveRankingListener, LiveRankingDialog1.OnLiveRankingListener,LiveFieldGagDialog.OnLiveFieldGagListener,
        LinkMicListDialog.OnLickMicAgreeListener, EasyPermissions.PermissionCallbacks, LiveBlackListDialog.OnLiveBlackListener, UserInfoDialog.OnUserInfoCallBack, MessageDialog.OnLiveMessageListener, ShareVideoDialog.OnShareLiveVedioOrShot{
    String TAG = null;

    TCLinkMicPublishView txcloudVideoView = null;
    TCLinkMicPlayView tcLinkMicPlayView = null;
    TextView setScreenText = null;
    GiftViewLayout giftviewLayout = null;
    TextView guanchanText = null;
    TextView fobiText = null;
    EditText inputMsgEdit = null;
    TextView sendTxet = null;
    TextView txtCloseContent = null;
    SpecialGiftView mSpecailGift = null;
    LinkMicListDialog linkDialog = null;
    DivergeViewUtils divergeViewUtils = null;

    App appDefault = null;
    LivePushHelper livePushHelper = null;
    VirtualHelper virtualHelper = null;
    TCFrequeControl getFrequeControl = null;
    MemberInUtils memberInUtils = null;
    MarqueeManager marqueeManager = null;
    LPChatRoomMgr lpChatRoomMgr = null;

    boolean isPageCover = false;

    private LiveHandler mHnadler;
    int publisherLiveid = 0;
    String publisherGroupid;
    int publisherMembernum;
    private List<LiveRobot> robotList;
    int serverUserId = 0;
    String mPushUsername = "";
    int usertype = 0;
    int mAttentionNum = 0;
    int mFobiTotal = 0;
    int mYuanLiTotal = 0;

    CountDownTimer stopubTimer = null;
    boolean isNet = true;
    int audioBirateCount = 0;

    @Override
    public void onLivePlayEvent(String playUrl, int event, Bundle param) {

        // Negative events are push failures. -1307 restarts the retry timer, -1301 and -1302 quit
        // with a permission message, and any other negative code marks the live status as 1 and
        // offers only a close button.
        if (event < 0) {
            if (event == -1307) {
                // Handler message 3 carries a speed in arg1. Sending 0 here shows the stream as
                // stalled until a net-status report arrives with isNet true.
                Message msgs = new Message();
                msgs.what = 3;
                msgs.arg1 = 0;
                mHnadler.sendMessage(msgs);

                doToast("网络中断，请重试...");
                // Cancel any earlier retry timer first so repeated -1307 events never leave two
                // timers calling startPublish at once.
                if (stopubTimer != null) {
                    stopubTimer.cancel();
                    stopubTimer = null;
                }
                // Retry publishing every 5 seconds while the network is up, give up after 3 minutes
                if (stopubTimer == null) {
                    // The 3-minute window with a 5-second interval gives about 36 ticks. Each tick
                    // retries only while a network is available, so offline ticks are skipped but
                    // still count toward the limit.
                    stopubTimer = new CountDownTimer(1000 * 60 * 3, 5000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            if (RegHelper.isNetwork(LivePublishActivity.this)) {
                                startPublish(false);
                            }
                        }

                        @Override
                        public void onFinish() {
                            // The dialog cannot be dismissed by back or outside touch. The only
                            // exit is the button, which closes the publisher.
                            alertDialog.setMessage("网络连接失败，请重试...");
                            alertDialog.setCancelable(false);
                            alertDialog.setCanceledOnTouchOutside(false);
                            alertDialog.setButtonListener(new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    LivePublishActivity.this.setPublisherClose();
                                    dialog.dismiss();
                                }
                            });
                            alertDialog.show();
                        }
                    };
                    stopubTimer.start();
                }
            }  else if (event == -1301) {
                showErrorAndQuit("无法打开摄像头，需要摄像头权限");
            } else if (event == -1302) {
                showErrorAndQuit("无法打开麦克风，需要麦克风权限");
            } else {
                // Status 1 is reported before the dialog, so the server sees the stream as stopped
                // even if the user leaves the dialog open.
                livePushHelper.changeLiveStatus(publisherLiveid, 1);
                alertDialog.setMessage("推流错误:" + event+ "_" + param.getString("EVT_MSG"));
                alertDialog.setCancelable(false);
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.setButtonListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LivePublishActivity.this.setPublisherClose();
                        dialog.dismiss();
                    }
                });
                alertDialog.show();
            }
        }

        // 1103 switches the push view to its hardware-acceleration setting after the encoder
        // reports it is unsupported.
        if (event == 1103) {
            Log.d(TAG, "当前机型不支持视频硬编码");
            txcloudVideoView.setHardwareAcceleration();
        } else if (event == 1102) {
            Log.d(TAG, "网络断连, 已启动自动重连 (自动重连连续失败超过三次会放弃)");
            // isNet stays false until event 1002, so onLivePlayNetStatus keeps sending a speed of
            // 0 in the meantime.
            isNet = false;
            Message msgs = new Message();
            msgs.what = 3;
            msgs.arg1 = 0;
            mHnadler.sendMessage(msgs);
        } else if (event == 1101) {
            doToast("您的网络不佳");
        }

        // 1002 marks a successful (re)connect. It stops the retry timer, reports live status 0 and
        // announces the anchor to the chat room again, so each reconnect sends one more enter
        // message.
        if (event == 1002) {
            isNet = true;
            if (stopubTimer != null) {
                stopubTimer.cancel();
                stopubTimer = null;
            }
            livePushHelper.changeLiveStatus(publisherLiveid, 0);
            lpChatRoomMgr.sendAnchorEnterMessage(getSimpleUserInfo(), String.valueOf(publisherLiveid));
        }
    }

    @Override
    public void onLivePlayNetStatus(String playUrl, Bundle status) {

        // A missing key reads as 0 and is counted the same as silent audio.
        int audioBirate = status.getInt("AUDIO_BITRATE");

        // Zero-bitrate reports are counted only while a network exists, so offline periods do not
        // trigger the audio check.
        if(audioBirate == 0){
            if(RegHelper.isNetwork(this)){
                audioBirateCount++;
            }
        }

        // Audio bitrate stayed at zero for 60 reports: check the record permission or restart publishing
        if(audioBirateCount % 60 == 0 && audioBirateCount != 0){
            audioBirateCount = 0;
            // On API 21 and up the record permission is checked. When it is granted nothing is
            // restarted here. Below 21 publishing is restarted directly.
            if (android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.LOLLIPOP) {
                if(CheckPermission.getRecordState() != 1){
                    //请求权限
                    EasyPermissions.requestPermissions(LivePublishActivity.this, "请打开录音权限", 1130, "android.permission.RECORD_AUDIO");
                }
            }else{
                startPublish(false);
            }
        }

        // Dividing NET_SPEED by 8 turns a bit rate into a byte rate, for example 800 gives 100.
        int sppeddownload = status.getInt("NET_SPEED") / 8;

        Message msg = new Message();
        msg.what = 3;
        msg.arg1 = isNet ? sppeddownload : 0;
        mHnadler.sendMessage(msg);

    }

    /**
     * EasyPermissions calls this once request 1130 is granted. It checks the real recording state
     * again before restarting publishing.
     */
    @AfterPermissionGranted(1130)
    private void VideoTask() {

        if(CheckPermission.getRecordState() == 1){
            startPublish(false);
            doToast("已打开录音权限");
        }else{
            doToast("请点击始终打开录音权限，否则无法直播...");
        }

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Only the first denied permission is looked at, because the loop breaks after one toast.
        // An empty list shows nothing.
        for (String perm : perms) {
            if(perm.contains("RECORD_AUDIO")){
                doToast("打开录音权限失败");
            }else{
                doToast("请打开推流相关权限");
            }
            break;
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }

    @Override
    public void onKickOutLinkMicMember(int state, String UserId) {
        // State 1 is the kick-out. The order matters: the mix-stream update and chat message read
        // mServerUserID and mUserID from the play view before release() clears it.
        if(state == 1){
            switchPlayView();
            // The fourth argument is 0 when the screen toggle is selected and 1 otherwise. The
            // last argument is 1 for audio-only link mic.
            livePushHelper.setLiveMixStreamLinkMic(serverUserId, publisherLiveid, tcLinkMicPlayView.mServerUserID, setScreenText.isSelected()?0:1, tcLinkMicPlayView.isEnablePureAudioPush()?1:0);
            lpChatRoomMgr.sendKickOutLinkMicMessage(getSimpleUserInfo(), new SimpleTIMInfo("", tcLinkMicPlayView.mUserID ,"主播已结束连麦"));
            tcLinkMicPlayView.release();

            // After the link mic ends, push quality goes back to mode 1 with both flags off.
            txcloudVideoView.setVideoQuality(1, false,false);
        }
    }

    @Override
    public void onSwitchPlay(boolean isself, TXCloudVideoView mTXCloudVideoView) {
        switchPlayView();
    }

    @Override
    public void onLPReceiveMsg(int msgType, TCSimpleUserInfo userInfo, SimpleTIMInfo simpleTIMInfo) {
        // Dispatch by chat message type code. Codes that are not listed are silently ignored.
        switch (msgType) {
            case 1:
                handleTextMsg(userInfo, simpleTIMInfo);
                break;
            case 2:
                handleMemberJoinMsg(userInfo);
                break;
            case 3:
                handleMemberQuitMsg(userInfo);
                break;
            case 4:
                handlePraiseMsg(userInfo);
                break;
            case 6:
                TCChatEntity entity = lpChatRoomMgr.getChatMsgEntity(6, false, false, userInfo, simpleTIMInfo);
                handleGiftMsg(userInfo, entity);
                break;
            case 7:
                handleAttentionMsg(userInfo);
                break;
            case 8:
                handleGagGroup(false, userInfo, simpleTIMInfo);
                break;
            case 9:
                handleGagMember(false, userInfo, simpleTIMInfo);
                break;
            case 10:
                handleShareMsg(userInfo);
                break;
            case 13:
                handleLikePraiseMsg(userInfo);
                break;
            case 14:
                handleRoomMsg(false, userInfo, simpleTIMInfo);
                break;
            case 15:
                handleRoomMember(simpleTIMInfo);
                break;
            case 18:
                TCChatEntity systemEntity = lpChatRoomMgr.getChatMsgEntity(18, false, true, userInfo, simpleTIMInfo);
                handleFuBaoSystemMsg(userInfo, systemEntity);
                break;
            case 19:
                handleFuBaoMemberMsg(false, userInfo, simpleTIMInfo);
                break;
            case 20:
                handleFuBaoMemberGetMsg(false, userInfo, simpleTIMInfo);
                break;
            case 21:
                setFuBaoIconAnim(false);
                break;
            case 22:
                if(marqueeManager != null){
                    // Marquee command 1 shows a fubao message, 2 sets a notice, and 3 clears the
                    // notice.
                    marqueeManager.setFubaoMarqueeControl(1, simpleTIMInfo.chatMsg);
                }
                break;
            case 23:
                if(marqueeManager != null){
                    if(simpleTIMInfo.chatStatus == 1){
                        marqueeManager.setFubaoMarqueeControl(2, simpleTIMInfo.chatNotice);
                    } else {
                        marqueeManager.setFubaoMarqueeControl(3, "Marquee_Notice_Clear");
                    }
                }
                break;
            case 25:
                handleRoomPromptMsg(userInfo, simpleTIMInfo);
                break;
            case 26:
                handleRoomMuteMsg(userInfo, simpleTIMInfo);
                break;
            case 27:
                // Type 27 adds to the yuanli total but shows the fobi total when usertype is not
                // 11, so the label may not change.
                int specialgift_id = simpleTIMInfo.chatEntity.getGiftId();
                mYuanLiTotal +=simpleTIMInfo.chatEntity.getYuanliAdd();
                fobiText.setText(usertype == 11 ? "愿力: "  + mYuanLiTotal : "福币: " + mFobiTotal);
                if(!TextUtils.isEmpty(simpleTIMInfo.chatEntity.getSpecialgift_tag())){
                    txtCloseContent.setText(simpleTIMInfo.chatEntity.getSpecialgift_tag());
                }
                if(mSpecailGift != null){
                    mSpecailGift.setSpecialData(specialgift_id, simpleTIMInfo.chatEntity.getJindu());
                }
                break;
            case 29:
                handleCancelAttentionMsg(userInfo);
                break;
            case 10001:
                handleRequestLinkMicMsg(userInfo, simpleTIMInfo);
                break;
            case 10002:
                handleAcceptLinkMicMsg(userInfo, simpleTIMInfo);
                break;
            case 10003:
                handleRejectLinkMicMsg(userInfo, simpleTIMInfo);
                break;
            case 10004:
                handleJoinLinkMicMsg(userInfo, simpleTIMInfo);
                break;
            case 10005:
                handleExitLinkMicMsg(userInfo, simpleTIMInfo);
                break;
            case 10006:
                handleKickOutLinkMicMsg(userInfo, simpleTIMInfo);
                break;
        }
    }

    @Override
    public void onNoticeCallback(UserData userData, String notice) {
        if (TextUtils.isEmpty(notice)) {
            // An empty notice clears the marquee and broadcasts status 0 with empty text, so
            // viewers clear theirs too.
            marqueeManager.setFubaoMarqueeControl(3, "Marquee_Notice_Clear");
            lpChatRoomMgr.sendNoticeMessage(getSimpleUserInfo(), 0, "");
        } else {
            hideKeyboard();
            marqueeManager.setFubaoMarqueeControl(2, notice);
            lpChatRoomMgr.sendNoticeMessage(getSimpleUserInfo(), 1, notice);
        }
    }

    private void sendMsgData() {
        String msg = inputMsgEdit.getText().toString().trim();
        if (TextUtils.isEmpty(msg)) {
            doToast("请输入内容");
        } else if (sendTxet.getText().toString().equals("发布公告") && msg.length() > 30) {
            doToast("公告长度不能超过30个字符");
        } else if (sendTxet.getText().toString().equals("发送") && msg.length() > 100) {
            doToast("消息长度不能超过100个字符");
        } else {
            hideKeyboard();
            inputMsgEdit.setText("");
            // Census event 13 is recorded before the local echo. The message appears locally with
            // sender name "我" instead of waiting for the server to echo it back.
            CensusLoader.getInstance().setAppCensusData(13, String.valueOf(serverUserId), publisherLiveid);
            CensusLoader.getInstance().setMsgLiveData(publisherLiveid, publisherGroupid, serverUserId, mPushUsername, msg);
            TCChatEntity entity = lpChatRoomMgr.getChatMsgEntity(1, true, true, getSimpleUserInfo(), new SimpleTIMInfo(msg));
            entity.setSenderName("我");
            notifyMsg(entity);
        }
    }

    public void handleTextMsg(TCSimpleUserInfo userInfo, SimpleTIMInfo simpleTIMInfo) {
        TCChatEntity entity = lpChatRoomMgr.getChatMsgEntity(1, false, false, userInfo, simpleTIMInfo);
        notifyMsg(entity);
    }

    @Override
    public void onMemberEnterListener(TCChatEntity chatEntity, int membernum) {

        if (memberInUtils != null) {
            memberInUtils.addMemberComein(chatEntity);
        }

        // The member count is replaced with the server's value, which overwrites any virtual
        // members added in onVirtualEnterListener.
        publisherMembernum = membernum;
        Message msg = new Message();
        msg.what = 1;
        mHnadler.sendMessage(msg);
        notifyMsg(chatEntity);
    }

    @Override
    public void onVirtualEnterListener(TCSimpleUserInfo userInfo, TCChatEntity chatEntity, int membernum) {
        // Virtual entries are added to the count. A real join or exit later resets it to the
        // server's number.
        publisherMembernum += membernum;
        Message msg = new Message();
        msg.what = 1;
        mHnadler.sendMessage(msg);
        notifyMsg(chatEntity);
        UserData userData = appDefault.getUserData();
        // The virtual member is registered with the server as entering under the anchor's
        // username, with type argument 0.
        livePushHelper.enterGroup(chatEntity.getIdentifier(), userData.getUsername(), publisherGroupid, chatEntity.getNickName(), chatEntity.getHeadpic(), 0, publisherLiveid);
        lpChatRoomMgr.sendMemberEnterMessage(userInfo);
    }

    @Override
    public void onMemberExitListener(TCSimpleUserInfo userInfo, TCChatEntity chatEntity, int membernum) {
        publisherMembernum = membernum;
        Message msg = new Message();
        msg.what = 1;
        mHnadler.sendMessage(msg);
    }

    public void handleMemberJoinMsg(TCSimpleUserInfo userInfo) {
        if (virtualHelper != null) {
            virtualHelper.setMemberEnter(userInfo, publisherMembernum, robotList);
        }
    }

    public void handleMemberQuitMsg(TCSimpleUserInfo userInfo) {
        if(linkDialog != null){
            if(linkDialog.isShowing()){
                // Applicants are removed from the link-mic list only while the dialog is showing.
                // A user who quits while it is hidden stays in its data.
                linkDialog.deleteUserInfo(userInfo.userid);
            }
        }

        if (virtualHelper != null) {
            virtualHelper.setMemberExit(userInfo, publisherMembernum);
        }
    }

    public void handlePraiseMsg(TCSimpleUserInfo userInfo) {
        // Both praise types share one frequency limiter. The animation is skipped while the page
        // is covered.
        if (getFrequeControl != null && getFrequeControl.canTrigger()) {
            if (divergeViewUtils != null && !isPageCover) {
                divergeViewUtils.addFlar();
            }
        }
    }

    public void handleLikePraiseMsg(TCSimpleUserInfo userInfo) {
        if (getFrequeControl != null && getFrequeControl.canTrigger()) {
            if (divergeViewUtils != null && !isPageCover) {
                divergeViewUtils.addFlar();
            }
        }
    }

    public void handleGiftMsg(TCSimpleUserInfo userInfo, TCChatEntity chatEntity) {

        // Gift type 2 adds yuanli and is not added to the chat list. Other gifts add price times
        // count to fobi and are posted in the chat. For example, 3 gifts priced 10 add 30.
        if(chatEntity.getGiftType() == 2){
            mYuanLiTotal += chatEntity.getGiftYuanliNum() * chatEntity.getGiftNumber();
        }else{
            mFobiTotal += chatEntity.getGiftPrice() * chatEntity.getGiftNumber();
            notifyMsg(chatEntity);
        }
        // Usertype 11 shows the yuanli total. Everyone else sees fobi.
        fobiText.setText(usertype == 11 ? "愿力: " + mYuanLiTotal : "福币: " + mFobiTotal);

        giftviewLayout.showGiftData(this, userInfo, chatEntity);
        showFlashView(chatEntity);
    }

    public void handleAttentionMsg(TCSimpleUserInfo userInfo) {
        mAttentionNum++;
        if(guanchanText != null){
            guanchanText.setText("人气:" + mAttentionNum);
        }
        TCChatEntity chatEntity = lpChatRoomMgr.getChatMsgEntity(7, false, false, userInfo, null);
        notifyMsg(chatEntity);
    }

    public void handleCancelAttentionMsg(TCSimpleUserInfo userInfo) {
        // The count can drop below zero, because there is no lower bound check.
        mAttentionNum--;
        if(guanchanText != null){
            guanchanText.setText("人气:" + mAttentionNum);
        }
    }

}
