package com.brarador.buddhas.tencent;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import com.brarador.buddhas.App;
import com.brarador.buddhas.BaseActivity;
import com.brarador.buddhas.UserData;
import com.brarador.buddhas.dialog.AnchorInfoDialog;
import com.brarador.buddhas.dialog.AttentionDialog;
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
import com.brarador.buddhas.dialog.Standard3Dialog;
import com.brarador.buddhas.dialog.UserInfoDialog;
import com.brarador.buddhas.pages.BindingPhonePage;
import com.brarador.buddhas.pages.HomeAnchorPage;
import com.brarador.buddhas.pages.HomeMemberPage;
import com.brarador.buddhas.pages.RegisterPage;
import com.brarador.buddhas.pages.VoucherCenterPage;
import com.brarador.buddhas.tencent.linkmic.TCLinkMicPublishView;
import com.brarador.buddhas.tencent.linkmic.TCLivePlayListenerImpl;
import com.brarador.buddhas.tencent.logic.LPChatMsgListAdapter;
import com.brarador.buddhas.tencent.logic.LPChatRoomMgr;
import com.brarador.buddhas.tencent.logic.TCChatEntity;
import com.brarador.buddhas.tencent.logic.TCLoginMgr;
import com.brarador.buddhas.tencent.logic.TCSimpleUserInfo;
import com.brarador.buddhas.tencent.logic.TCUserInfoMgr;
import com.brarador.buddhas.tools.SoftKeyBoardListener;
import com.brarador.buddhas.utils.MarqueeManager;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Live-room viewer screen. Callback-heavy: each dialog reports back through its listener
 * interface, and most dismiss callbacks feed the same visibility bookkeeping (setRightViewShow,
 * isViewCovered, setOnAttentionDialogShow).
 */
public class LivePlayerActivity extends BaseActivity implements LivePlayerPresent.LivePlayView, TCLivePlayListenerImpl.ITCLivePlayListener, LPChatRoomMgr.OnLPChatRoomListener, EasyPermissions.PermissionCallbacks, VirtualHelper.OnVirtualListener, LPChatMsgListAdapter.ItemOnClickListener, View.OnClickListener, GiftViewDialog.OnGiftViewCallBack, GuideRegisterDialog.OnGuideRegisterListener, IssuanceNoticeDialog.OnNoticeIssuanceListener
        , AnchorInfoDialog.OnAnchorInfoCallBack, LiveShareDialog.OnLiveShareListener, ShareVideoDialog.OnShareLiveVedioOrShot, LiveFBSendDialog.OnLiveFBSendListener, LiveFBGivedDialog.OnLiveFBGivedListener, LiveFBOpenDialog.OnLiveFBOpenListener
        , LiveFBStatusDialog.OnLiveFBStatusListener, AttentionDialog.OnAttentionListener, SoftKeyBoardListener.OnSoftKeyBoardChangeListener, LiveWebViewDialog.OnLiveWebListener, LiveRankingDialog1.OnLiveRankingListener
        , LiveDesireDialog.OnLiveRankingListener, LiveFieldGagDialog.OnLiveFieldGagListener, LiveMoreMenuAdminDialog.OnLiveMenuListener, MessageDialog.OnLiveMessageListener, UserInfoDialog.OnUserInfoCallBack{

    TCLinkMicPublishView            tcLinkMicPlayView = null;

    MarqueeManager marqueeManager = null;

    TextView followText = null;
    EditText inputMsgEdit = null;
    TextView sendText = null;

    Handler mHandler = new Handler();

    UserInfoDialog userInfoDialog = null;
    AnchorInfoDialog anchorDialog = null;

    LivePlayerPresent playPresent = null;
    GiftViewDialog giftViewDialog = null;

    LiveShareDialog liveShareDialog = null;

    GuideRegisterDialog guiderDialog = null;
    AttentionDialog attenDialog = null;
    LiveWebViewDialog webViewDialog = null;
    LiveDesireDialog desireDialog = null;
    LiveRankingDialog1 rankingDialog = null;
    LiveFieldGagDialog fieldGagDialog = null;
    MessageDialog messageDialog = null;
    Standard3Dialog standard3Dialog = null;

    App appDefault = null;

    LPChatRoomMgr mTCChatRoomMgr = null;

    /**
     * Values used here are only 0 (portrait) and 1 (landscape); the value is passed to
     * MessageDialog when it is first created, so a later rotation does not change an existing
     * dialog.
     */
    int screenMode = 0;  //0-竖屏 1-横屏
    /**
     * With value 2, the anchor and member home-page actions close this screen instead of opening a
     * new page.
     */
    int comeMode = 0;    //0-默认 1-推流结束 拉流进入 2-房管或者管理员参观直播间
    int liveVChatRoomID = 0; //群ID
    String userIMUserId = "";
    String userNickname = "";
    String userPicurl = "";
    int serverUserId = 0;
    String pusherNickname = "";
    String pusherPicurl = "";
    int usertype = 10;
    String famai = "";
    String content = "";
    int isAttention = 0;
    int attentionNum = 0;
    int mFobiTotal = 0;
    int mYuanLiTotal = 0;
    int mFobiBalance = 0;
    String guanchan_number = "";
    int avatarLight = 0;

    long mLastClickTime = 0;

    /**
     * Read together with the current user's id to stop a room manager from muting themselves.
     */
    boolean isLiveManager = false; //是否场控
    /**
     * When false, the user info, anchor info, private message, ranking and desire dialogs are not
     * shown.
     */
    boolean isLiveShow = true; //直播间是否显示
    /**
     * Acts as a one-shot flag so that only the first of repeated IM login failures posts a room
     * message. A later success posts one "login succeeded" message and clears the flag.
     */
    boolean isLoginIM = false;
    /**
     * Always set to the negation of the flag received by a dismiss callback.
     * setOnAttentionDialogShow is called right after, so it sees the updated value.
     */
    boolean isViewCovered = false;

    View vDailyDoit = null;
    TextView dailyText = null;

    /**
     * Set only by the register-guide dismiss callback.
     */
    boolean isShare = false;

    @Override
    public void onBackAnchorInfo(boolean isClick) {
        // Nothing is shown while the room is hidden. The anchor dialog gets all of its data again
        // each time, so it shows the current follow state and totals.
        if(isLiveShow) {
            if(!isClick) { //点击直播间用户显示信息
                if(userInfoDialog != null) {
                    userInfoDialog.show();
                }
            }else {
                if(anchorDialog != null) {
                    anchorDialog.setAnchorInfoData(appDefault, liveVChatRoomID, serverUserId, isAttention, attentionNum,
                            pusherPicurl, pusherNickname, guanchan_number, famai, content, mFobiTotal, mYuanLiTotal, usertype, avatarLight);
                    anchorDialog.show();
                }
            }
        }
    }

    @Override
    public void onSetWebView(String webUrl) {
        setWebViewPage(false, "什么是愿力值", webUrl, 0, false);
    }

    @Override
    public void onWebItemListener(int type, int shareType, int file_id) { //1-分享 2-刷新每日数据
        if(type == 1) {
            if(0 == mLastClickTime || System.currentTimeMillis() - mLastClickTime > 1000) {
                liveShareDialog.intialize(LivePlayerActivity.this, 0);
                liveShareDialog.setShareData(0, shareType, file_id, false);
                liveShareDialog.show();
            }
            mLastClickTime = System.currentTimeMillis();
        }else if(type == 2) {
            playPresent.getDailyData(appDefault.getUserData());
        }
    }

    //点击直播间内容分享信息
    @Override
    public void onJavaScriptShare(final int shareType, final int fileid, final String str) {
        // JavaScript bridge callbacks can arrive off the main thread, so dialog work is posted to
        // the main-thread Handler.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                liveShareDialog.intialize(LivePlayerActivity.this, 0);
                liveShareDialog.setShareData(1, shareType, str, fileid, false);
                liveShareDialog.show();
            }
        });
    }

    //直播间H5页面快速登陆显示弹窗
    @Override
    public void onJavaScriptLogin() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                guiderDialog.show();
            }
        });
    }

    //直播间H5页面快速充值
    @Override
    public void onJavaScriptRecharge() {
        // The recharge page opens directly, but the guide dialog is posted to the Handler because
        // it is UI work from a JavaScript callback.
        final App app = (App)getApplication();
        UserData userData = app.getUserData();
        if(userData == null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    guiderDialog.show();
                }
            });
        }else {
            Intent intent = new Intent(this, VoucherCenterPage.class);
            intent.putExtra("fromtype", 1);
            startActivity(intent);
        }
    }

    //履行了禁言
    @Override
    public void onLiveFieldGag(int type, int userid, String nickname, String identifier, int requestCode) {
        // For type 2, the request code is sent on as a string in the system message's last field.
        // The identifier is passed twice, as id and as the third field.
        if(type == 2) {
            handleGagMemberMsg(true, getSimpleUserInfo(), new SimpleTIMInfo(identifier, nickname, identifier, String.valueOf(requestCode)));
        }else if(type == 3) {
            UserData userData = appDefault.getUserData();
            if(userData == null) {
                guiderDialog.show();
            }else {
                fieldGagDialog.dismiss();
            }
        }
    }

    @Override
    public void onDialogDismiss(boolean requestCode) { //是否有弹框显示
        setRightViewShow(screenMode, requestCode);
        isViewCovered = !requestCode;
        setOnAttentionDialogShow();
    }

    @Override
    public void onAttention() {
        attenDialog.dismiss();
        UserData userData = appDefault.getUserData();
        if(userData == null) {
            guiderDialog.show();
        }else {
            playPresent.attentionSendRequest(userData, serverUserId, 0);
        }
    }

    @Override
    public void onDismiss(boolean requestCode) { //是否有弹框显示
        setRightViewShow(screenMode, requestCode);
        isViewCovered = !requestCode;
        setOnAttentionDialogShow();
    }

    //获取剩余福币
    @Override
    public void onGiftCallBack(UserData userData, int requestCode, TCChatEntity data, int fobi, int yuanli) {
        // Code 1 is a gift that was sent successfully: the balance is updated before the gift
        // message is posted. Code 2 switches from the gift panel to sending a fubao, but only when
        // logged in.
        if(requestCode == 1) {
            mFobiBalance = fobi;
            handleGiftMsg(true, getSimpleUserInfo(), data, yuanli);
        }else if(requestCode == 2) {
            if(userData == null) {
                guiderDialog.show();
            }else {
                giftViewDialog.dismiss();
                setFubaoSend();
            }
        }
    }

    @Override
    public void onHttpCode(int type) {
        if(type == 2) {  //未登录点击送福报
            guiderDialog.show();
            giftViewDialog.dismiss();
        } else if(type == 3) { //福币不足 请充值?
            // confirmDialog is shared and reconfigured on every call. Both buttons are set again
            // each time, so no stale listener remains.
            confirmDialog.setMsgTitle("提示");
            confirmDialog.setMessage("账户余额不足 请充值");
            confirmDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            confirmDialog.setPositiveButton("充值", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    giftViewDialog.dismiss();
                    Intent intent = new Intent(LivePlayerActivity.this, VoucherCenterPage.class);
                    intent.putExtra("fromtype", 1);
                    // Request code 4 lets onActivityResult react when the user comes back from
                    // recharging. Type 4 below uses the same code.
                    startActivityForResult(intent, 4);
                }
            });
            confirmDialog.show();
        }else if(type == 4) {
            Intent intent = new Intent(this, VoucherCenterPage.class);
            intent.putExtra("fromtype", 1);
            startActivityForResult(intent, 4);
        }
    }

    @Override
    public void onGuideRegisterDismiss(boolean requestCode) {
        setRightViewShow(screenMode, requestCode);
        isViewCovered = !requestCode;
        // Unlike the other dismiss handlers, this one also updates isShare.
        isShare = !requestCode;
        setOnAttentionDialogShow();
    }

    @Override
    public void onGuideRegisterListener(int type) { //0-登陆成功 1-跳转注册 2-登陆成功并绑定手机
        hideKeyboard();
        if( type == 0) {
            // After login, the IM room must be joined again and the room info fetched again so
            // that follow and permission state match the new user.
            setGroupJoin();
            if(playPresent != null) {
                playPresent.getLiveRoomInfo(appDefault.getUserData(), liveVChatRoomID);
            }
            if(webViewDialog != null && webViewDialog.isShowing()) {
                UserData userData = appDefault.getUserData();
                // The open web page is reloaded with the new user's credentials appended. This
                // assumes the existing URL already has a query string, because "&" is appended
                // directly. userData is not null-checked here, so this relies on a login callback
                // meaning a user is present.
                String url = webViewDialog.getWebUrl() + "&userid=" + userData.getUserid() + "&token=" + userData.getToken();
                webViewDialog.initWebView(url);
            }
        }else if(type == 1) {
            Intent intent = new Intent(this, RegisterPage.class);
            startActivityForResult(intent, 3);
        }else if(type == 2) {
            // Type 2 does the same refresh as type 0 and then opens phone binding with typeid 1.
            setGroupJoin();
            if(playPresent != null) {
                playPresent.getLiveRoomInfo(appDefault.getUserData(), liveVChatRoomID);
            }
            if(webViewDialog != null && webViewDialog.isShowing()) {
                UserData userData = appDefault.getUserData();
                String url = webViewDialog.getWebUrl() + "&userid=" + userData.getUserid() + "&token=" + userData.getToken();
                webViewDialog.initWebView(url);
            }
            Intent intent = new Intent(this, BindingPhonePage.class);
            intent.putExtra("typeid", 1); //未绑定手机
            startActivity(intent);
        }
    }

    @Override
    public void onNoticeDismiss(boolean requestCode) {
        isViewCovered = !requestCode;
        setOnAttentionDialogShow();
    }

    @Override
    public void onNoticeIssuanceListener(int code) {
        if(code == 1) { //清空公告
            playPresent.sendLiveNotice(appDefault.getUserData(), liveVChatRoomID, "");
        }else if(code == 2) { //打开输入框编辑公告
            // The send button text is changed to mark the next send as a notice. Any draft chat
            // text is stored in the edit's tag so it is not lost.
            if(sendText.getText().toString().equals("发送")) {
                sendText.setText("发布公告");
            }
            if(!TextUtils.isEmpty(inputMsgEdit.getText().toString())) {
                inputMsgEdit.setTag(inputMsgEdit.getText().toString());
                inputMsgEdit.setText("");
            }

            // The input is opened after a 200 ms delay, presumably so the notice dialog can close
            // first. This is timing only; nothing checks its state.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showMsgInput(false);
                }
            }, 200);
        }
    }

    //发布系统公告
    @Override
    public void onNoticeCallback(UserData userData, String content) {  //没内容 清空公告
        // Empty content means clear: the marquee gets the clear command (3) and the room gets
        // notice type 0. Any other content is shown (2) and broadcast as type 1.
        if(TextUtils.isEmpty(content)) {
            marqueeManager.setFubaoMarqueeControl(3, "Marquee_Notice_Clear");
            mTCChatRoomMgr.sendNoticeMessage(getSimpleUserInfo(), 0, "");
        }else {
            hideKeyboard();
            marqueeManager.setFubaoMarqueeControl(2, content);
            mTCChatRoomMgr.sendNoticeMessage(getSimpleUserInfo(), 1, content);
        }
    }

    //直播间主播命令 infoType 1-主播主页 2-登录 3-关注 4-消息 5-成员主页
    @Override
    public void onAnchorInfoCallBack(int infoType, int attentionStatus) {
        UserData userData = appDefault.getUserData();
        if(infoType == 1) { //主页
            // Leaving the page is blocked while a link-mic session is pending, so that the mic
            // session is not abandoned.
            if(tcLinkMicPlayView.mPending) {
                doToast("连麦状态中不可跳转");
            }else {
                if (comeMode == 2) {
                    finish();
                } else {
                    Intent intent = new Intent(this, HomeAnchorPage.class);
                    intent.putExtra("serverUserId", serverUserId);
                    intent.putExtra("startType", 4);
                    startActivity(intent);
                    anchorDialog.dismiss();
                }
            }
        }else if(infoType == 5) {
            if(tcLinkMicPlayView.mPending) {
                doToast("连麦状态中不可跳转");
            }else {
                if(comeMode == 2) {
                    finish();
                }else {
                    Intent intent = new Intent(this, HomeMemberPage.class);
                    intent.putExtra("serverUserId", serverUserId);
                    intent.putExtra("startType", 4);
                    startActivity(intent);
                    anchorDialog.dismiss();
                }
            }
        }else if(infoType == 3) {
            onAttentinCallBack(userData, attentionStatus);
        }else if(infoType == 2) {
            guiderDialog.show();
        }else if(infoType == 4) {
            // The message dialog is created once and reused. Its screen mode is fixed at creation.
            if(messageDialog == null) {
                messageDialog = new MessageDialog(this, screenMode);
                messageDialog.setMessageListener(this); //消息弹窗
            }
            messageDialog.setMessageParam(-1, userNickname, serverUserId, true);
            messageDialog.show();
        }
    }

    //用户信息  1-登录 2-私信 3-禁言 4-黑名单 5-连麦榜 6-愿力值
    @Override
    public void onUserInfoCallBack(int type, TCChatEntity entity, int serverUserid, int isGag) {
        // userData may be null for a guest. The mute branch calls getUserid on it, so it relies on
        // the guest path being type 1.
        UserData userData = App.getApplication().getUserData();
        if(type == 1) {
            guiderDialog.show();
        }else if(type == 2) { //私信
            if(isLiveShow) {
                if(messageDialog == null) {
                    messageDialog = new MessageDialog(this, screenMode);
                    messageDialog.setMessageListener(this); //消息弹窗
                }
                messageDialog.setMessageParam(-1, entity.getNickName(), serverUserid, false);
                messageDialog.show();
            }
        }else if(type==3) { //禁言
            if(serverUserid == userData.getUserid() && isLiveManager){ //场控不能对自己操作
                doToast("场控不能禁言自己");
            }else {
                // isGag == 1 means the target is already muted, so the same call toggles the
                // state. Note that the positive and negative labels are swapped: "确定" sits on the
                // negative button.
                standard3Dialog.setMessageContent(isGag == 1 ? "请确认将该用户解除禁言?" : "请确认将该用户禁言?");
                standard3Dialog.setPositiveClick("取消", null);
                standard3Dialog.setNegativeClick("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Muting passes the room id. The blacklist branch passes 0 instead, and
                        // that room id is what separates the two actions in the presenter call.
                        playPresent.setMemberGagData(userData, serverUserId, entity.getIdentifier(), entity.getNickName(), liveVChatRoomID, isGag);
                    }
                });
                standard3Dialog.show();
            }
        }else if(type == 4) { //黑名单
            standard3Dialog.setMessageContent(isGag == 1 ? "请确认将该用户解除黑名单?" : "请确认将该用户加入黑名单?");
            standard3Dialog.setPositiveClick("取消", null);
            standard3Dialog.setNegativeClick("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    playPresent.setMemberGagData(userData, serverUserId, entity.getIdentifier(), entity.getNickName(), 0, isGag);
                }
            });
            standard3Dialog.show();
        }else if(type == 5) { //连麦榜
            if(rankingDialog != null) {
                // The ranking and desire dialogs are not stacked over an open message dialog.
                if(messageDialog == null || !messageDialog.isShowing()) {
                    if(isLiveShow) {
                        rankingDialog.show();
                    }
                }
            }
        }else if(type == 6) { //愿力值
            if(desireDialog != null) {
                if(messageDialog == null || !messageDialog.isShowing()) {
                    if(isLiveShow) {
                        desireDialog.show();
                    }
                }
            }
        }
    }

    @Override
    public void onOpenUserInfoDialog(int type, TCChatEntity entity) {
        if(isLiveShow) {
            userInfoDialog.initUserId(entity, serverUserId, liveVChatRoomID, type, isLiveManager, false);
            userInfoDialog.show();
        }
    }

    //进组监听
    private void setGroupJoin() {
        final UserData userData = appDefault.getUserData();
        final TCLoginMgr tcLoginMgr = TCLoginMgr.getInstance();
        // The callback stays registered until a success and is removed only then. Each failure
        // retries login after 1 s, unless the activity is finishing, so failures retry with no
        // limit.
        tcLoginMgr.setIMLoginCallback(new TCLoginMgr.IMLoginCallback() {
            @Override
            public void onIMSuccess() {
                if(isLoginIM) {
                    isLoginIM = false;
                    handleRoomMsg(new TCSimpleUserInfo("", "", "", 0, 0,0,0,0), new SimpleTIMInfo("聊天系统登录成功"));
                }
                userIMUserId = TCUserInfoMgr.getInstance().getUserId();
                userNickname = TCUserInfoMgr.getInstance().getNickname();
                userPicurl = TCUserInfoMgr.getInstance().getHeadPic();
                // The identity is cached from the IM user manager before joining, because the chat
                // messages sent later use these fields.
                joinRoom(true);
                tcLoginMgr.removeTCLoginCallback();
            }

            @Override
            public void onIMFailure(int code, String msg) {
                if(!isLoginIM) {
                    isLoginIM = true;
                    handleRoomMsg(new TCSimpleUserInfo("","","",0,0,0,0,0), new SimpleTIMInfo("聊天系统登录失败，正在重试,code:"+ code +"-"+msg));
                }
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(!isFinishing()) {
                            tcLoginMgr.setLoginUser(userData);
                        }
                    }
                }, 1000);
            }
        });
        tcLoginMgr.setLoginUser(userData);
    }

    @Override
    public void onDailyResult(int doit, String webUrl) {
        if(dailyText != null) {
            // dailyText is the null guard for both views, which assumes that vDailyDoit and
            // dailyText are bound together.
            vDailyDoit.setVisibility(doit > 0 ? View.VISIBLE : View.GONE);
            dailyText.setVisibility(!TextUtils.isEmpty(webUrl) ? View.VISIBLE : View.GONE);
            dailyText.setText(webUrl);
        }
    }

    @Override
    public void onAttentinCallBack(UserData userData, int requestCode) {
        // Any value other than 1 is treated as unfollowed. The follow button is hidden only when
        // the user is already following, and a cancel message is broadcast otherwise.
        isAttention = requestCode;
        followText.setVisibility(isAttention ==1?View.GONE:View.VISIBLE); //加关注
        if(isAttention == 1) {
            Toast.makeText(this, "关注了主播", Toast.LENGTH_SHORT).show();
            handleAttentionMsg(true, getSimpleUserInfo());
        }else {
            handleCancelAttentionMsg(true, getSimpleUserInfo());
        }
    }
}
