package com.brarador.buddhas.tencent;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import com.brarador.buddhas.App;
import com.brarador.buddhas.BaseActivity;
import com.brarador.buddhas.UserData;
import com.brarador.buddhas.dialog.AnchorInfoDialog;
import com.brarador.buddhas.dialog.AttentionDialog;
import com.brarador.buddhas.dialog.CurrencyDialog;
import com.brarador.buddhas.dialog.GiftViewDialog;
import com.brarador.buddhas.dialog.GuideRegisterDialog;
import com.brarador.buddhas.dialog.IssuanceNoticeDialog;
import com.brarador.buddhas.dialog.LiveDesireDialog;
import com.brarador.buddhas.dialog.LiveFBGivedDialog;
import com.brarador.buddhas.dialog.LiveFBOpenDialog;
import com.brarador.buddhas.dialog.LiveFBSendDialog;
import com.brarador.buddhas.dialog.LiveFBStatusDialog;
import com.brarador.buddhas.dialog.LiveFieldGagDialog;
import com.brarador.buddhas.dialog.LiveMoreMenuAdminDialog;
import com.brarador.buddhas.dialog.LiveRankingDialog1;
import com.brarador.buddhas.dialog.LiveShareDialog;
import com.brarador.buddhas.dialog.LiveWebViewDialog;
import com.brarador.buddhas.dialog.MessageDialog;
import com.brarador.buddhas.dialog.ShareVideoDialog;
import com.brarador.buddhas.dialog.UserInfoDialog;
import com.brarador.buddhas.tencent.linkmic.TCLinkMicPublishView;
import com.brarador.buddhas.tencent.linkmic.TCLivePlayListenerImpl;
import com.brarador.buddhas.tencent.logic.LPChatMsgListAdapter;
import com.brarador.buddhas.tencent.logic.LPChatRoomMgr;
import com.brarador.buddhas.tencent.logic.TCChatEntity;
import com.brarador.buddhas.tencent.logic.TCSimpleUserInfo;
import com.brarador.buddhas.tools.SoftKeyBoardListener;
import com.brarador.buddhas.utils.BigGiftShowManager;
import com.brarador.buddhas.utils.DivergeViewUtils;
import com.brarador.buddhas.utils.GiftUtils;
import com.brarador.buddhas.utils.MarqueeManager;
import com.brarador.buddhas.utils.MemberInUtils;
import com.brarador.buddhas.utils.RegHelper;
import com.brarador.buddhas.widget.GiftViewLayout;
import com.brarador.buddhas.widget.SpecialGiftView;
import java.util.List;
import org.json.JSONObject;
import pub.devrel.easypermissions.EasyPermissions;

public class LivePlayerActivity extends BaseActivity implements LivePlayerPresent.LivePlayView,
        TCLivePlayListenerImpl.ITCLivePlayListener, LPChatRoomMgr.OnLPChatRoomListener,
        EasyPermissions.PermissionCallbacks, VirtualHelper.OnVirtualListener, LPChatMsgListAdapter.ItemOnClickListener,
        View.OnClickListener, GiftViewDialog.OnGiftViewCallBack, GuideRegisterDialog.OnGuideRegisterListener, IssuanceNoticeDialog.OnNoticeIssuanceListener, AnchorInfoDialog.OnAnchorInfoCallBack, LiveShareDialog.OnLiveShareListener,
        ShareVideoDialog.OnShareLiveVedioOrShot, LiveFBSendDialog.OnLiveFBSendListener, LiveFBGivedDialog.OnLiveFBGivedListener, LiveFBOpenDialog.OnLiveFBOpenListener, LiveFBStatusDialog.OnLiveFBStatusListener,
        AttentionDialog.OnAttentionListener, SoftKeyBoardListener.OnSoftKeyBoardChangeListener, LiveWebViewDialog.OnLiveWebListener, LiveRankingDialog1.OnLiveRankingListener, LiveDesireDialog.OnLiveRankingListener, LiveFieldGagDialog.OnLiveFieldGagListener
        , LiveMoreMenuAdminDialog.OnLiveMenuListener, MessageDialog.OnLiveMessageListener, UserInfoDialog.OnUserInfoCallBack {

    TCLinkMicPublishView tcLinkMicPlayView = null;//连麦播放View

    BigGiftShowManager bigGiftShowManager = null;

    DivergeViewUtils divergeViewUtils = null;

    GiftViewLayout giftviewLayout = null;

    MemberInUtils memberInUtils = null;

    MarqueeManager marqueeManager = null;

    TextView txtPopularity = null;
    TextView txtUserNumber = null;

    SpecialGiftView mSpecailGift = null;
    TextView fobiText = null;
    ImageView linMicImage = null;
    ImageView moreOpeartImage = null;
    Handler mHandler = new Handler();

    CurrencyDialog currencyDialog = null;

    AnchorInfoDialog anchorDialog = null;

    LivePlayerPresent playPresent = null;

    VirtualHelper virtualHelper = null;

    LiveWebViewDialog webViewDialog = null;

    LiveMoreMenuAdminDialog moreMenuAdminDialog = null;

    App appDefault = null;

    LPChatRoomMgr mTCChatRoomMgr = null;

    int screenMode = 0;
    int liveVChatRoomID = 0;
    int serverUserId = 0;
    String pusherIMUserId = "";
    int usertype = 10;
    int isAttention = 0;
    int attentionNum = 0;
    int memberCount = 0;
    int mFobiTotal = 0;
    int mYuanLiTotal = 0;

    boolean isGroupForbid = false;
    boolean isMemberForbid = false;
    boolean isMemberBlack = false;
    boolean isLiveManager = false;
    boolean isLinkMic = false;

    boolean isViewCovered = false;

    int bigGiftAnimMenu = 0;

    private List<LiveRobot> robotList;

    /**
     * 回调接口实现 ↓↓
     */

    @Override
    public void onLPReceiveMsg(int msgType, TCSimpleUserInfo userInfo, SimpleTIMInfo timInfo) {
        // Dispatches room messages by numeric type; types 5, 16 and 26 and any unlisted value fall
        // to default and are dropped without effect.
        switch (msgType) {
            case 1:
                handleTextMsg(userInfo, timInfo);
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
                handleGiftMsg(false, userInfo, timInfo.chatEntity, mFobiTotal);
                break;
            case 7:
                handleAttentionMsg(false, userInfo);
                break;
            case 8:
                handleGagGroupMsg(userInfo, timInfo);
                break;
            case 9:
                handleGagMemberMsg(false, userInfo, timInfo);
                break;
            case 10:
                handleShareMsg(false, userInfo);
                break;
            case 11:
                startPlay(null);
                break;
            case 12:
                setPlayerClose(false);
                break;
            case 13:
                handleLikePraiseMsg(userInfo);
                break;
            case 14:
                handleRoomMsg(userInfo, timInfo);
                break;
            case 15:
                handleRoomMember(timInfo);
                break;
            case 17:
                UserData mUserData = appDefault.getUserData();
                String userName = mUserData == null ? "" : mUserData.getUsername();
                // Manager status only changes when the message targets the logged-in user; with no
                // user data the name is "" and the check is skipped, but the control message is
                // still added to chat below.
                if (timInfo.chatImuserid.equals(userName)) {
                    // Only the exact string "1" grants manager status; any other value, including
                    // "0" or "", revokes it.
                    if (timInfo.chatMsg.equals("1"))
                        isLiveManager = true;
                    else isLiveManager = false;
                    // A manager sees the more-options button in place of the link-mic button; the
                    // two are always shown one at a time.
                    linMicImage.setVisibility(isLiveManager ? View.GONE : View.VISIBLE);
                    moreOpeartImage.setVisibility(isLiveManager ? View.VISIBLE : View.GONE);
                }
                handleFiledControlMsg(userInfo, timInfo);
                break;
            case 18:
                handleFuBaoSystemMsg(userInfo, mTCChatRoomMgr.getChatMsgEntity(18, false, false, userInfo, timInfo));
                break;
            case 19:
                handleFuBaoMemberMsg(false, userInfo, timInfo);
                break;
            case 20:
                handleFuBaoMemberGetMsg(false, userInfo, timInfo);
                break;
            case 21:
                setFuBaoIconAnim(false);
                break;
            case 22:
                if (marqueeManager != null)
                    marqueeManager.setFubaoMarqueeControl(1, timInfo.chatMsg);
                break;
            case 23:
                if (marqueeManager != null)
                    marqueeManager.setFubaoMarqueeControl((timInfo.chatStatus == 1 ? 2 : 3), timInfo.chatStatus == 1 ? timInfo.chatNotice : "Marquee_Notice_Clear");
                break;
            case 24:
                handleOpenLinkMicMsg(userInfo, timInfo);
                break;
            case 25:
                handleRoomPromptMsg(userInfo, timInfo);
                break;
            case 27:
                int specialgift_id = timInfo.chatEntity.getGiftId();
                int yuanlioutchange = timInfo.chatEntity.getYuanliAdd();
                // Special-gift messages add their yuanli increment to the running total, which may
                // be negative if the sender sends one.
                mYuanLiTotal = mYuanLiTotal + yuanlioutchange;
                // Users of type 11 see the yuanli total; all other types see the fobi total. The
                // same rule is applied wherever the totals change.
                fobiText.setText(usertype == 11 ? "愿力: " + mYuanLiTotal : "福币: " + mFobiTotal);
                if (mSpecailGift != null) {
                    mSpecailGift.setSpecialData(specialgift_id, timInfo.chatEntity.getJindu());
                }
                break;
            case 28:
                handleLinkMicVoiceMsg(userInfo, timInfo);
                break;
            case 29:
                handleCancelAttentionMsg(false, userInfo);
                break;
            case 10001:
                handleRequestLinkMicMsg(userInfo, timInfo);
                break;
            case 10002:
                handleAcceptLinkMicMsg(userInfo, timInfo);
                break;
            case 10003:
                handleRejectLinkMicMsg(userInfo, timInfo);
                break;
            case 10005:
                handleExitLinkMicMsg(userInfo, timInfo);
                break;
            case 10006:
                handleKickOutLinkMicMsg(userInfo, timInfo);
                break;
            default:
                break;
        }

    }

    public void handleTextMsg(TCSimpleUserInfo userInfo, SimpleTIMInfo timInfo) {
        TCChatEntity chatEntity = mTCChatRoomMgr.getChatMsgEntity(1, false, pusherIMUserId.equals(userInfo.userid), userInfo, timInfo);
        notifyMsg(chatEntity);
    }

    @Override
    public void onVirtualEnterListener(TCSimpleUserInfo userInfo, TCChatEntity chatEntity, int sendEnterTime) {
    }

    @Override
    public void onMemberEnterListener(TCChatEntity chatEntity, int userTotal) {
        if (memberInUtils != null) {
            memberInUtils.addMemberComein(chatEntity);
        }
        // A negative total from the room manager is clamped to 0 before display.
        memberCount = userTotal < 0 ? 0 : userTotal;
        Message msg = new Message();
        msg.what = 1;
        // The count label is refreshed through the handler rather than directly, so this listener
        // may be called off the UI thread.
        mHnadler.sendMessage(msg);
        notifyMsg(chatEntity);
    }

    @Override
    public void onMemberExitListener(TCSimpleUserInfo userInfo, TCChatEntity chatEntity, int userTotal) {
        memberCount = userTotal < 0 ? 0 : userTotal;
        Message msg = new Message();
        msg.what = 1;
        mHnadler.sendMessage(msg);
    }

    /**
     * 有观众加入
     */
    public void handleMemberJoinMsg(TCSimpleUserInfo userInfo) {
        if (virtualHelper != null) virtualHelper.setMemberEnter(userInfo, memberCount, robotList);
    }

    /**
     * 有观众退出
     */
    public void handleMemberQuitMsg(TCSimpleUserInfo userInfo) {
        if (virtualHelper != null) virtualHelper.setMemberExit(userInfo, memberCount);
    }

    /**
     * 收到小心心
     */
    public void handlePraiseMsg(TCSimpleUserInfo userInfo) {
        if (divergeViewUtils != null && !isViewCovered) divergeViewUtils.addFlar();
    }

    public void handleLikePraiseMsg(TCSimpleUserInfo userInfo) {
        if (divergeViewUtils != null && !isViewCovered) divergeViewUtils.addFlar();
    }

    /**
     * 收到礼物消息
     */
    public void handleGiftMsg(boolean isSend, TCSimpleUserInfo userInfo, TCChatEntity chatEntity, int fobiTotal) {
        // For a gift this user sent, the caller's total only replaces the local one when larger,
        // so a stale value cannot lower the count before this gift's own amount is added.
        if (isSend) mFobiTotal = fobiTotal <= mFobiTotal ? mFobiTotal : fobiTotal;
        // Type 2 gifts add yuanli per unit times quantity and are not posted to the chat list;
        // other gifts add price times quantity to fobi and are posted. For example, a price of 10
        // with quantity 3 adds 30.
        if (chatEntity.getGiftType() == 2) {
            mYuanLiTotal = mYuanLiTotal + (chatEntity.getGiftYuanliNum() * chatEntity.getGiftNumber());
            mTCChatRoomMgr.getChatMsgEntity(6, isSend, false, userInfo, new SimpleTIMInfo(chatEntity));
        } else {
            mFobiTotal = mFobiTotal + (chatEntity.getGiftPrice() * chatEntity.getGiftNumber());
            TCChatEntity entitys = mTCChatRoomMgr.getChatMsgEntity(6, isSend, false, userInfo, new SimpleTIMInfo(chatEntity));
            notifyMsg(entitys);
        }
        fobiText.setText(usertype == 11 ? "愿力: " + mYuanLiTotal : "福币: " + mFobiTotal);
        giftviewLayout.showGiftData(this, userInfo, chatEntity);
        // The full-screen animation only plays for single gifts; a batch of more than one shows
        // only in the gift bar.
        if (chatEntity.getGiftNumber() <= 1) this.showFlashView(chatEntity);
    }

    private void showFlashView(TCChatEntity chatEntity) {
        // A gift animation of 0 means there is no animation; a null result from the lookup is also
        // skipped.
        if (chatEntity.getGiftAnim() != 0) {
            GiftAnimObject animObject = GiftUtils.getGiftSvgaName(this, chatEntity, screenMode, appDefault);
            if (animObject != null) {
                bigGiftShowManager.addGiftWay(bigGiftAnimMenu, animObject);
            }
        }
    }

    /**
     * 收到关注消息
     */
    public void handleAttentionMsg(boolean isSend, TCSimpleUserInfo userInfo) {
        // Popularity is kept locally as a counter and can go below zero if cancel messages
        // outnumber follows; a later room-status message overwrites it with the server value.
        attentionNum++;
        if (txtPopularity != null) txtPopularity.setText("人气:" + attentionNum);
        if (anchorDialog != null && anchorDialog.isShowing())
            anchorDialog.updateAnchorInfoData(isAttention, attentionNum);
        TCChatEntity entitys = mTCChatRoomMgr.getChatMsgEntity(7, isSend, false, userInfo, null);
        notifyMsg(entitys);
    }

    public void handleCancelAttentionMsg(boolean isSend, TCSimpleUserInfo userInfo) {
        attentionNum--;
        if (txtPopularity != null) txtPopularity.setText("人气:" + attentionNum);
        if (anchorDialog != null && anchorDialog.isShowing())
            anchorDialog.updateAnchorInfoData(isAttention, attentionNum);
        TCChatEntity entitys = mTCChatRoomMgr.getChatMsgEntity(29, isSend, false, userInfo, null);
        notifyMsg(entitys);
    }

    /**
     * 收到群禁言消息
     */
    public void handleGagGroupMsg(TCSimpleUserInfo userInfo, SimpleTIMInfo timInfo) {
        // The keyboard is closed first, so any text being typed is not sent once the room is
        // muted.
        hideKeyboard();
        isGroupForbid = timInfo.chatMsg.equals("1") ? true : false;
        TCChatEntity entitys = mTCChatRoomMgr.getChatMsgEntity(8, false, false, userInfo, timInfo);
        notifyMsg(entitys);
    }

    /**
     * 收到个人禁言消息
     */
    public void handleGagMemberMsg(boolean isSend, TCSimpleUserInfo userInfo, SimpleTIMInfo timInfo) {
        hideKeyboard();
        UserData mUserData = appDefault.getUserData();
        // A personal mute only changes state when it names the logged-in user, but it is shown in
        // chat for everyone.
        if (mUserData != null && mUserData.getUsername().equals(timInfo.chatUserid)) {
            isMemberForbid = timInfo.chatMsg.equals("1") ? true : false;
            // Blacklisting requires both a mute value of "1" and status 1; unmuting always clears
            // it.
            isMemberBlack = timInfo.chatMsg.equals("1") && timInfo.chatStatus == 1 ? true : false;
        }
        TCChatEntity entitys = mTCChatRoomMgr.getChatMsgEntity(9, isSend, false, userInfo, timInfo);
        notifyMsg(entitys);
    }

    /**
     * 收到分享视频事件
     */
    public void handleShareMsg(boolean isSend, TCSimpleUserInfo userInfo) {
        TCChatEntity entitys = mTCChatRoomMgr.getChatMsgEntity(10, isSend, false, userInfo, null);
        notifyMsg(entitys);
    }

    /**
     * 收到弹幕消息
     */
    public void handleRoomMsg(TCSimpleUserInfo userInfo, SimpleTIMInfo timInfo) {
        TCChatEntity entitys = mTCChatRoomMgr.getChatMsgEntity(14, false, false, userInfo, timInfo);
        notifyMsg(entitys);
    }

    /**
     * 收到房间信息消息
     */
    public void handleRoomMember(SimpleTIMInfo timInfo) {
        try {
            // The room status arrives as a JSON string; on malformed JSON the exception is caught
            // and nothing more is updated, so some labels may already have changed.
            JSONObject statusObject = new JSONObject(timInfo.chatMsg);
            int outmoneys = RegHelper.getJSONInt(statusObject, "amountCount");
            int memberCounts = RegHelper.getJSONInt(statusObject, "viewerCount");
            int yuanliCounts = RegHelper.getJSONInt(statusObject, "yuanlizhi");
            int renqiCounts = RegHelper.getJSONInt(statusObject, "renqizhi");
            // Viewer and money counts only ever rise here, so an older status cannot roll back a
            // higher local value. Popularity, unlike these, is always taken as sent.
            if (memberCounts > memberCount) {
                memberCount = memberCounts < 0 ? 0 : memberCounts;
                txtUserNumber.setText("观众:" + memberCount);
            }
            if (outmoneys > mFobiTotal) mFobiTotal = outmoneys;
            if (yuanliCounts > mYuanLiTotal) mYuanLiTotal = yuanliCounts;
            fobiText.setText(usertype == 11 ? "愿力: " + mYuanLiTotal : "福币: " + mFobiTotal);
            if (txtPopularity != null) txtPopularity.setText("人气:" + renqiCounts);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 收到后台管理设置消息
     */
    public void handleFiledControlMsg(TCSimpleUserInfo userInfo, SimpleTIMInfo timInfo) {
        TCChatEntity entitys = mTCChatRoomMgr.getChatMsgEntity(17, false, false, userInfo, timInfo);
        notifyMsg(entitys);
    }

    /**
     * 收到系统福报消息
     */
    private void handleFuBaoSystemMsg(TCSimpleUserInfo userInfo, TCChatEntity chatEntity) {
        // System and anchor blessing messages both start the icon animation and request fresh
        // blessing status for this room before the entry is posted.
        setFuBaoIconAnim(true);
        playPresent.getFuBaoStatusData(appDefault.getUserData(), true, liveVChatRoomID);
        notifyMsg(chatEntity);
        giftviewLayout.showGiftData(this, userInfo, chatEntity);
    }

    /**
     * 收到主播福报消息
     */
    private void handleFuBaoMemberMsg(boolean isSend, TCSimpleUserInfo userInfo, SimpleTIMInfo timInfo) {
        setFuBaoIconAnim(true);
        playPresent.getFuBaoStatusData(appDefault.getUserData(), true, liveVChatRoomID);
        TCChatEntity chatEntity = mTCChatRoomMgr.getChatMsgEntity(19, isSend, false, userInfo, timInfo);
        notifyMsg(chatEntity);
        giftviewLayout.showGiftData(this, userInfo, chatEntity);
    }

    /**
     * 收到中奖福报消息
     */
    private void handleFuBaoMemberGetMsg(boolean isSend, TCSimpleUserInfo userInfo, SimpleTIMInfo timInfo) {
        TCChatEntity chatEntity = mTCChatRoomMgr.getChatMsgEntity(20, isSend, false, userInfo, timInfo);
        notifyMsg(chatEntity);
    }

    private void handleExitLinkMicMsg(TCSimpleUserInfo userInfo, SimpleTIMInfo timInfo) {
    }

    private void handleRejectLinkMicMsg(TCSimpleUserInfo userInfo, SimpleTIMInfo timInfo) {
    }

    /** 以下为连麦逻辑 */

    /**
     * 连麦开关状态变化
     */
    private void handleOpenLinkMicMsg(TCSimpleUserInfo userInfo, SimpleTIMInfo timInfo) {
        // Only chatStatus 1 counts as open; any other value turns link-mic off and clears the
        // selected state of both the admin menu and the link-mic button.
        isLinkMic = timInfo.chatStatus == 1;
        // The notice toast is withheld while the web view dialog is showing.
        if (webViewDialog == null || !webViewDialog.isShowing()) {
            doToast(timInfo.chatNotice);
        }
        if (!isLinkMic) {
            if (moreMenuAdminDialog != null) moreMenuAdminDialog.setLinkmicSelect(false);
            linMicImage.setSelected(false);
        }
    }

    /**
     * 收到连麦请求
     */
    private void handleRequestLinkMicMsg(TCSimpleUserInfo userInfo, SimpleTIMInfo timInfo) {
    }

    private void handleAcceptLinkMicMsg(TCSimpleUserInfo userInfo, SimpleTIMInfo timInfo) {
        // The prompt is only shown when the accept comes from the pusher's IM user id and the
        // link-mic button is currently selected; any other accept message is ignored.
        if (userInfo.userid.equals(pusherIMUserId) && linMicImage.isSelected()) {
            // 20 秒内未进入连麦则关闭确认框
            Runnable timeOutRun = new Runnable() {
                @Override
                public void run() {
                    // Checked every time the timer fires, so the prompt is only closed when the
                    // link-mic view is not in its pending state and this dialog is still on
                    // screen.
                    if (!tcLinkMicPlayView.mPending && currencyDialog != null && currencyDialog.isShowing())
                        currencyDialog.dismiss();
                }
            };
            // The timeout is scheduled before the dialog is shown; both buttons remove this same
            // Runnable, so a choice made within 20000 ms keeps the timer from later dismissing a
            // reused dialog.
            mHandler.postDelayed(timeOutRun, 20000);
            appDefault.getUserData();
            // One CurrencyDialog is reused across prompts; its message and both click handlers are
            // set again on every accept, replacing those bound to an earlier timeOutRun.
            if (currencyDialog == null) currencyDialog = new CurrencyDialog(this);
            currencyDialog.setMessage("是否与主播连麦？");
            currencyDialog.setNegativeClick("否", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mHandler.removeCallbacks(timeOutRun);
                    // Declining is reported to the pusher by an exit-link-mic message carrying
                    // this viewer's server id, not by a separate reject type.
                    mTCChatRoomMgr.sendExitLinkMicMessage(getSimpleUserInfo(), new SimpleTIMInfo("" + serverUserId, pusherIMUserId, "对方拒绝了您的连麦邀请"));
                    dialog.dismiss();
                }
            });
            currencyDialog.setPositiveClick("是", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mHandler.removeCallbacks(timeOutRun);
                    /** 同意连麦 */
                    agreeLinkMic();
                    dialog.dismiss();
                }
            });
            currencyDialog.show();
        }
    }

}
