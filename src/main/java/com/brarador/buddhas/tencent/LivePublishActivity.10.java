package com.brarador.buddhas.tencent;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import com.brarador.buddhas.App;
import com.brarador.buddhas.BaseActivity;
import com.brarador.buddhas.R;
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
import com.brarador.buddhas.tencent.logic.TCLocationHelper;
import com.brarador.buddhas.tencent.logic.TCSimpleUserInfo;
import com.brarador.buddhas.tools.SoftKeyBoardListener;
import com.brarador.buddhas.utils.AppUtils;
import com.brarador.buddhas.utils.BigGiftShowManager;
import com.brarador.buddhas.utils.GiftUtils;
import com.brarador.buddhas.utils.PictureUtil;
import com.brarador.buddhas.utils.RegHelper;
import com.brarador.buddhas.widget.GiftViewLayout;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import java.util.ArrayList;
import org.json.JSONObject;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Host-side live room screen. It owns the push view, the link-mic play view and the chat list, and
 * it answers every dialog and chat-room callback it implements.
 */
public class LivePublishActivity extends BaseActivity implements TCLivePublishListenerImpl.ITCLivePlayListener,
        View.OnClickListener, TCLocationHelper.OnLocationListener, LivePushHelper.OnLivePushListener, LiveModeDialog.OnLiveModeCallBack,
        LiveBeautyDialog.OnLiveBeautyCallBack, LPChatRoomMgr.OnLPChatRoomListener, LPChatMsgListAdapter.ItemOnClickListener, LiveMoreMenuDialog.OnLiveMenuListener, LiveShareDialog.OnLiveShareListener, LiveFBSendDialog.OnLiveFBSendListener,
        LiveFBGivedDialog.OnLiveFBGivedListener, LiveFBOpenDialog.OnLiveFBOpenListener, LiveFBStatusDialog.OnLiveFBStatusListener,
        SoftKeyBoardListener.OnSoftKeyBoardChangeListener, IssuanceNoticeDialog.OnNoticeIssuanceListener, VirtualHelper.OnVirtualListener, LiveWebViewDialog.OnLiveWebListener, LiveDesireDialog.OnLiveRankingListener,
        LiveRankingDialog1.OnLiveRankingListener, LiveFieldGagDialog.OnLiveFieldGagListener, LinkMicListDialog.OnLickMicAgreeListener, EasyPermissions.PermissionCallbacks, LiveBlackListDialog.OnLiveBlackListener,
        UserInfoDialog.OnUserInfoCallBack, MessageDialog.OnLiveMessageListener, ShareVideoDialog.OnShareLiveVedioOrShot {

    TCLinkMicPublishView txcloudVideoView = null;
    TCLinkMicPlayView tcLinkMicPlayView = null;
    TextView setScreenText = null;
    FrameLayout containerFrame = null;
    GiftViewLayout giftviewLayout = null;
    TextView guanchanText = null, txtUserNumber = null, fobiText = null;
    FrameLayout inputMsgFrame = null;
    EditText inputMsgEdit = null;
    ImageView imgLinkSwitch = null;
    View vSharePicture = null;
    FrameLayout closeFrame = null;
    LiveMoreMenuDialog moreMenuDialog = null;
    /**
     * These counts only ever grow within a session, because handleRoomMember keeps the larger of
     * the stored and the incoming value.
     */
    int publisherMembernum, shareLiveid, shareType;
    Handler mHandler = new Handler();
    App appDefault = null;
    LivePushHelper livePushHelper = null;
    ArrayList<TCChatEntity> mChatMsgArray = new ArrayList<>();
    LPChatMsgListAdapter mChatMsgAdapter = null;
    BigGiftShowManager bigGiftShowManager = null;
    LPChatRoomMgr lpChatRoomMgr = null;
    boolean isGroupClose = false, isMute = false;
    int publisherLiveid = 0, serverUserId = 0, usertype = 0, mFobiTotal = 0, mYuanLiTotal = 0,
            bigGiftAnimMenu = 0;
    boolean shareFubao = false;
    String shareFile_id = "";

    /**
     * Refreshes the more-menu first so its mute and close state match the current flags, then
     * posts the chat line.
     */
    public void handleGagGroup(boolean isSend, TCSimpleUserInfo userInfo, SimpleTIMInfo simpleTIMInfo) {
        if (moreMenuDialog != null) {
            moreMenuDialog.setShowingData(isMute, isGroupClose);
        }
        notifyMsg(lpChatRoomMgr.getChatMsgEntity(8,
                isSend, true, userInfo, simpleTIMInfo));
    }

    public void handleGagMember(boolean isSend, TCSimpleUserInfo userInfo, SimpleTIMInfo simpleTIMInfo) {
        notifyMsg(lpChatRoomMgr.getChatMsgEntity(9,
                isSend, true, userInfo, simpleTIMInfo));
    }

    public void handleShareMsg(TCSimpleUserInfo userInfo) {
        notifyMsg(lpChatRoomMgr.getChatMsgEntity(10,
                false, false, userInfo, null));
    }

    public void handleRoomMsg(boolean isSend, TCSimpleUserInfo userInfo, SimpleTIMInfo simpleTIMInfo) {
        notifyMsg(lpChatRoomMgr.getChatMsgEntity(14,
                isSend, true, userInfo, simpleTIMInfo));
    }

    /**
     * Room stats arrive as JSON in chatMsg. Viewer, coin and yuanli totals never go down: an
     * incoming 5 after a stored 8 leaves 8. Popularity (renqizhi) is shown as received. If parsing
     * fails, the exception is printed and the previous values stay on screen.
     */
    public void handleRoomMember(SimpleTIMInfo simpleTIMInfo) {
        try {
            JSONObject json = new JSONObject(simpleTIMInfo.chatMsg);
            int amountCount = RegHelper.getJSONInt(json, "amountCount");
            int viewerCount = RegHelper.getJSONInt(json, "viewerCount");
            int yuanlizhi = RegHelper.getJSONInt(json, "yuanlizhi");
            int renqizhi = RegHelper.getJSONInt(json, "renqizhi");
            if (viewerCount > publisherMembernum) {
                publisherMembernum = viewerCount;
                txtUserNumber.setText("观众:" + publisherMembernum);
            }
            if (amountCount > mFobiTotal) {
                mFobiTotal = amountCount;
            }
            if (yuanlizhi > mYuanLiTotal) {
                mYuanLiTotal = yuanlizhi;
            }
            // Hosts with usertype 11 see the yuanli total and all others see the coin total. The
            // label is rewritten on every message, even when no total changed.
            fobiText.setText(usertype == 11 ? "愿力: " + mYuanLiTotal : "福币: " + mFobiTotal);
            // guanchanText may be absent, so it is checked. The other two labels are used
            // unchecked.
            if (guanchanText != null) {
                guanchanText.setText("人气:" + renqizhi);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void handleFiledControlMsg(TCSimpleUserInfo userInfo, SimpleTIMInfo simpleTIMInfo) {
        notifyMsg(lpChatRoomMgr.getChatMsgEntity(17, true, true, userInfo, simpleTIMInfo));
    }

    /**
     * Starts the icon animation and asks the server to refresh the fubao status before the message
     * is shown. The chat line and the gift overlay both use the same entity.
     */
    private void handleFuBaoSystemMsg(TCSimpleUserInfo userInfo, TCChatEntity entity) {
        setFuBaoIconAnim(true);
        if (livePushHelper != null) {
            livePushHelper.getFuBaoStatusData(publisherLiveid, true);
        }
        notifyMsg(entity);
        giftviewLayout.showGiftData(this, userInfo, entity);
    }

    private void handleFuBaoMemberMsg(boolean isSend, TCSimpleUserInfo userInfo, SimpleTIMInfo simpleTIMInfo) {
        setFuBaoIconAnim(true);
        if (livePushHelper != null) {
            livePushHelper.getFuBaoStatusData(publisherLiveid, true);
        }
        TCChatEntity entity = lpChatRoomMgr.getChatMsgEntity(19,
                isSend, true, userInfo, simpleTIMInfo);
        notifyMsg(entity);
        giftviewLayout.showGiftData(this, userInfo, entity);
    }

    private void handleFuBaoMemberGetMsg(boolean isSend, TCSimpleUserInfo userInfo, SimpleTIMInfo simpleTIMInfo) {
        notifyMsg(lpChatRoomMgr.getChatMsgEntity(20,
                isSend, true, userInfo, simpleTIMInfo));
    }

    private void handleRequestLinkMicMsg(TCSimpleUserInfo userInfo, SimpleTIMInfo simpleTIMInfo) {
    }

    private void handleAcceptLinkMicMsg(TCSimpleUserInfo userInfo, SimpleTIMInfo simpleTIMInfo) {
    }

    private void handleRejectLinkMicMsg(TCSimpleUserInfo userInfo, SimpleTIMInfo simpleTIMInfo) {
    }

    /**
     * Only the viewer the host accepted in onLinkMicAgree may join. Any other user who joins is
     * kicked with a message.
     */
    private void handleJoinLinkMicMsg(TCSimpleUserInfo userInfo, SimpleTIMInfo simpleTIMInfo) {
        //主播端，观众发起连麦
        if (!userInfo.userid.equals(tcLinkMicPlayView.mUserID)) {
            lpChatRoomMgr.sendKickOutLinkMicMessage(getSimpleUserInfo(), new SimpleTIMInfo("", userInfo.userid, "主播已取消连麦"));
        } else {
            // An empty sliveid means the viewer's stream info is unusable, so the slot is released
            // before the kick.
            if (TextUtils.isEmpty(userInfo.sliveid)) {
                tcLinkMicPlayView.release();
                lpChatRoomMgr.sendKickOutLinkMicMessage(getSimpleUserInfo(), new SimpleTIMInfo("", userInfo.userid, "用户获取连麦信息失败，请重试"));
            } else {
                // mPending is set before play starts so that the timeout runnable from
                // onLinkMicAgree no longer tears the slot down.
                tcLinkMicPlayView.initLinkMicView();
                tcLinkMicPlayView.mPending = true;
                tcLinkMicPlayView.setLinkMicStatu();
                // A result of 0 means playback started. Only then is the push quality changed and
                // the mixed stream built. The mix screen argument is 0 when setScreenText is
                // selected and 1 otherwise.
                int result = tcLinkMicPlayView.startPlay(simpleTIMInfo.chatLinkUrl);
                if (result == 0) {
                    txcloudVideoView.setVideoQuality(4, false, false);
                    livePushHelper.setLiveMixStreamLinkMic(serverUserId, publisherLiveid,
                            tcLinkMicPlayView.mServerUserID,
                            setScreenText.isSelected() ? 0 : 1,
                            tcLinkMicPlayView.isEnablePureAudioPush() ? 1 : 0, userInfo.sliveid, userInfo.nickname);
                } else {
                    doToast("连麦观众视频播放错误，结束连麦");
                    // If the link-mic view is currently the large one, the views are swapped back
                    // before release so the host's own video is left full-size.
                    if (tcLinkMicPlayView.getLayoutParams().width > txcloudVideoView.getLayoutParams().width) {
                        switchPlayView();
                    }
                    lpChatRoomMgr.sendKickOutLinkMicMessage(getSimpleUserInfo(),
                            new SimpleTIMInfo("", tcLinkMicPlayView.mUserID, "连麦观众视频播放错误，结束连麦"));
                    tcLinkMicPlayView.release();
                }
            }
        }
    }

    /**
     * Ignores exits from anyone other than the current link-mic viewer.
     */
    private void handleExitLinkMicMsg(TCSimpleUserInfo userInfo, SimpleTIMInfo simpleTIMInfo) {
        //主播端，观众结束连麦
        if (userInfo.userid.equals(tcLinkMicPlayView.mUserID)) {
            doToast(simpleTIMInfo.reason);
            // The mix is rebuilt and quality restored to 1 only if the join had completed
            // (mPending). A viewer who leaves before joining just has the slot released.
            if (tcLinkMicPlayView.mPending) {
                if (tcLinkMicPlayView.getLayoutParams().width > txcloudVideoView.getLayoutParams().width) {
                    switchPlayView();
                }
                livePushHelper.setLiveMixStreamLinkMic(serverUserId, publisherLiveid,
                        tcLinkMicPlayView.mServerUserID,
                        setScreenText.isSelected() ? 0 : 1,
                        tcLinkMicPlayView.isEnablePureAudioPush() ? 1 : 0);
                txcloudVideoView.setVideoQuality(1, false, false);
            }
            tcLinkMicPlayView.release();
        }
    }

    private void handleKickOutLinkMicMsg(TCSimpleUserInfo userInfo, SimpleTIMInfo simpleTIMInfo) {
    }

    public void handleRoomPromptMsg(TCSimpleUserInfo userInfo, SimpleTIMInfo simpleTIMInfo) {
        notifyMsg(lpChatRoomMgr.getChatMsgEntity(25, false, false, userInfo, simpleTIMInfo));
    }

    /**
     * chatStatus 0 means unmute and any other value means mute. Only the unmute case changes
     * anything here.
     */
    public void handleRoomMuteMsg(TCSimpleUserInfo userInfo, SimpleTIMInfo simpleTIMInfo) {
        boolean mute = simpleTIMInfo.chatStatus == 0 ? false : true;
        if (!mute && txcloudVideoView != null) {
            isMute = mute;
            AppUtils.onUmengEvent(this, "push_system_mute", "mute", isMute ? "关闭声音" : "开启声音");
            if (livePushHelper != null) {
                livePushHelper.setPushMute(App.getApplication().getUserData(), publisherLiveid, isMute);
            }
        }
    }

    /**
     * Posts to the main handler so that the list and adapter are only touched on the UI thread,
     * whatever thread delivered the message. A null entity is dropped.
     */
    private void notifyMsg(final TCChatEntity entity) {
        if (entity != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // keep the chat list bounded
                    if (mChatMsgArray.size() > 1000) {
                        while (mChatMsgArray.size() > 900) {
                            mChatMsgArray.remove(0);
                        }
                    }

                    // a new type-2 message replaces a directly preceding one of the same type
                    if (mChatMsgArray.size() > 1) {
                        TCChatEntity data = mChatMsgArray.get(mChatMsgArray.size() - 1);
                        if (entity.getType() == 2) {
                            if (entity.getType() == data.getType()) {
                                mChatMsgArray.remove(data);
                            }
                        }
                    }
                    mChatMsgArray.add(entity);
                    if (mChatMsgAdapter != null) {
                        mChatMsgAdapter.notifyItemChanged(entity);
                    }
                }
            });
        }
    }

    /**
     * A gift with giftAnim 0 has no big animation. A null lookup result is skipped as well.
     */
    private void showFlashView(TCChatEntity entity) {
        if (entity.getGiftAnim() != 0) {
            GiftAnimObject flashObject = GiftUtils.getGiftSvgaName(this, entity, setScreenText.isSelected() ? 0 : 1, appDefault);
            if (flashObject != null) {
                bigGiftShowManager.addGiftWay(bigGiftAnimMenu, flashObject);
            }
        }
    }

    @Override
    public void onLinkMicAgree(String userid, String userName, String guanchan_number, String nickname, String pic, int mixtype) {
        if (!imgLinkSwitch.isSelected()) {
            doToast("主播没开启连麦权限...");
            return;
        }
        tcLinkMicPlayView.mServerUserID = userid;
        tcLinkMicPlayView.mUserID = userName;
        tcLinkMicPlayView.setEnablePureAudioPush(mixtype == 1);
        tcLinkMicPlayView.startLoading(guanchan_number, nickname, pic);
        tcLinkMicPlayView.setLinkMicPlayListener(itcLivePlayListener);
        lpChatRoomMgr.sendAcceptLinkMicMessage(getSimpleUserInfo(), new SimpleTIMInfo("", userName, ""));
        // The runnable fires if the viewer never joins. It only acts while a viewer id is set and
        // the join has not marked mPending, and it undoes the swap if the link view was enlarged.
        tcLinkMicPlayView.setTimeOutRunnable(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(tcLinkMicPlayView.mUserID) && !tcLinkMicPlayView.mPending) {
                    if (tcLinkMicPlayView.getLayoutParams().width > txcloudVideoView.getLayoutParams().width) {
                        switchPlayView();
                    }
                    tcLinkMicPlayView.release();
                    doToast("对方无应答");
                }
            }
        });
    }

    /**
     * Swaps the layout params of the two video views. Whichever view ends up small is brought to
     * front last among the videos so it stays visible above the large one. closeFrame is always
     * raised last so the close control stays on top.
     */
    public void switchPlayView() {
        FrameLayout.LayoutParams linkParams = (FrameLayout.LayoutParams) tcLinkMicPlayView.getLayoutParams();
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) txcloudVideoView.getLayoutParams();
        if (linkParams.width > params.width) {
            tcLinkMicPlayView.setLinkParams(params);
            txcloudVideoView.setLinkParams(linkParams);
            txcloudVideoView.bringToFront();
            containerFrame.bringToFront();
            tcLinkMicPlayView.bringToFront();
            closeFrame.bringToFront();
        } else {
            tcLinkMicPlayView.setLinkParams(params);
            txcloudVideoView.setLinkParams(linkParams);
            tcLinkMicPlayView.bringToFront();
            containerFrame.bringToFront();
            txcloudVideoView.bringToFront();
            closeFrame.bringToFront();
        }
    }

    private void showMsgInput() {
        inputMsgFrame.requestFocus();
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(inputMsgEdit, InputMethodManager.SHOW_FORCED);
    }

    private void hideKeyboard() {
        if (inputMsgEdit != null) {
            InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(inputMsgEdit.getWindowToken(), 0);
        }
    }

    @Override
    public void shareLiveVedioOrShot(String title, String description, String icon, String weburl, SHARE_MEDIA mShare_meidia, String videoPath, String bitmapPath) {
        if (!TextUtils.isEmpty(videoPath)) {
            shareType = 19;
            UMWeb web = new UMWeb(weburl);
            web.setTitle(title);
            web.setThumb(new UMImage(this, icon));
            web.setDescription(description);
            new ShareAction(this)
                    .withText(title)
                    .withMedia(web)
                    .setPlatform(mShare_meidia)
                    .setCallback(umShareListener)
                    .share();
        } else if (!TextUtils.isEmpty(bitmapPath)) {
            shareType = 20;
            // The image is built from weburl, not bitmapPath, and it is used as its own thumbnail.
            UMImage mShareImage = new UMImage(this, weburl);
            mShareImage.setTitle(title);
            mShareImage.setThumb(mShareImage);
            mShareImage.setDescription(description);
            new ShareAction(this)
                    .withText(title)
                    .withMedia(mShareImage)
                    .setPlatform(mShare_meidia)
                    .setCallback(umShareListener)
                    .share();

        } else {
            doToast("分享数据错误，请重试..");
        }
    }

    @Override
    public void onShareCallback(int type, int liveid, String file_id, boolean is_success, SHARE_MEDIA mShare_meidia,
                                final String title, final String description, String icon, String weburl, String message) {
        shareType = type;
        shareLiveid = liveid;
        shareFile_id = file_id;
        if (is_success) {
            // On success, a fubao share refreshes the status instead of showing the message.
            if (shareFubao && livePushHelper != null) {
                livePushHelper.getFuBaoStatusData(publisherLiveid, true);
            } else {
                doToast(message);
            }
        } else {
            // Type 27 shares a snapshot of vSharePicture. The view is hidden only after the bitmap
            // has been taken from it.
            if (type == 27) {
                Bitmap bitmap = PictureUtil.getBitmapByView(vSharePicture);
                UMImage mShareImage = new UMImage(this, bitmap);
                mShareImage.setTitle(title);
                mShareImage.setThumb(mShareImage);
                mShareImage.setDescription(description);
                new ShareAction(this)
                        .withText(title)
                        .withMedia(mShareImage)
                        .setPlatform(mShare_meidia)
                        .setCallback(umShareListener)
                        .share();
                vSharePicture.setVisibility(View.GONE);
            } else {
                // URLs ending in .jpg or .png are shared as images. Anything else is shared as a
                // web link.
                if (weburl.endsWith(".jpg") || weburl.endsWith(".png")) {
                    UMImage mShareImage = new UMImage(this, weburl);
                    mShareImage.setTitle(title);
                    mShareImage.setThumb(mShareImage);
                    mShareImage.setDescription(description);
                    new ShareAction(this)
                            .withText(title)
                            .withMedia(mShareImage)
                            .setPlatform(mShare_meidia)
                            .setCallback(umShareListener)
                            .share();
                } else {
                    UMWeb web = new UMWeb(weburl);
                    web.setTitle(title);

                    UMImage image;
                    // Falls back to the launcher icon when no icon URL is given.
                    if (TextUtils.isEmpty(icon)) {
                        image = new UMImage(this, R.mipmap.ic_launcher);
                    } else {
                        image = new UMImage(this, icon);
                    }
                    web.setThumb(image);
                    web.setDescription(description);
                    new ShareAction(this)
                            .withMedia(image)
                            .withMedia(web)
                            .setPlatform(mShare_meidia)
                            .setCallback(umShareListener)
                            .share();
                }
            }
        }
    }
}
