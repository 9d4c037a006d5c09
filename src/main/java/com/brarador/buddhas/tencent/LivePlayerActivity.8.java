package com.brarador.buddhas.tencent;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import com.brarador.buddhas.App;
import com.brarador.buddhas.BaseActivity;
import com.brarador.buddhas.R;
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
import com.brarador.buddhas.dialog.RecommendDialog;
import com.brarador.buddhas.dialog.SelectLinkMicDialog;
import com.brarador.buddhas.dialog.ShareVideoDialog;
import com.brarador.buddhas.dialog.Standard2Dialog;
import com.brarador.buddhas.dialog.Standard3Dialog;
import com.brarador.buddhas.dialog.UserInfoDialog;
import com.brarador.buddhas.tencent.linkmic.TCLinkMicPlayView;
import com.brarador.buddhas.tencent.linkmic.TCLinkMicPublishView;
import com.brarador.buddhas.tencent.linkmic.TCLivePlayListenerImpl;
import com.brarador.buddhas.tencent.logic.LPChatMsgListAdapter;
import com.brarador.buddhas.tencent.logic.LPChatRoomMgr;
import com.brarador.buddhas.tencent.logic.TCSimpleUserInfo;
import com.brarador.buddhas.tencent.logic.UserListAdapter;
import com.brarador.buddhas.tools.CensusLoader;
import com.brarador.buddhas.tools.LiveInfo;
import com.brarador.buddhas.tools.SoftKeyBoardListener;
import com.brarador.buddhas.tools.TimerHelper;
import com.brarador.buddhas.utils.AppUtils;
import com.brarador.buddhas.utils.DensityUtil;
import com.brarador.buddhas.utils.DivergeViewUtils;
import com.brarador.buddhas.utils.RegHelper;
import com.tencent.imsdk.TIMMessage;
import com.tencent.rtmp.ui.TXCloudVideoView;

import org.json.JSONArray;
import pub.devrel.easypermissions.EasyPermissions;

public class LivePlayerActivity extends BaseActivity implements LivePlayerPresent.LivePlayView,
        TCLivePlayListenerImpl.ITCLivePlayListener,
        LPChatRoomMgr.OnLPChatRoomListener,
        EasyPermissions.PermissionCallbacks,
        VirtualHelper.OnVirtualListener, LPChatMsgListAdapter.ItemOnClickListener,
        View.OnClickListener, GiftViewDialog.OnGiftViewCallBack, GuideRegisterDialog.OnGuideRegisterListener,
        IssuanceNoticeDialog.OnNoticeIssuanceListener, AnchorInfoDialog.OnAnchorInfoCallBack,
        LiveShareDialog.OnLiveShareListener, ShareVideoDialog.OnShareLiveVedioOrShot, LiveFBSendDialog.OnLiveFBSendListener,
        LiveFBGivedDialog.OnLiveFBGivedListener, LiveFBOpenDialog.OnLiveFBOpenListener, LiveFBStatusDialog.OnLiveFBStatusListener,
        AttentionDialog.OnAttentionListener, SoftKeyBoardListener.OnSoftKeyBoardChangeListener
        , LiveWebViewDialog.OnLiveWebListener, LiveRankingDialog1.OnLiveRankingListener, LiveDesireDialog.OnLiveRankingListener,
        LiveFieldGagDialog.OnLiveFieldGagListener, LiveMoreMenuAdminDialog.OnLiveMenuListener, MessageDialog.OnLiveMessageListener,
        UserInfoDialog.OnUserInfoCallBack {

    public static final String TAG = LivePlayerActivity.class.getSimpleName();
    ImageView defaultImage = null;
    TCLinkMicPlayView tcVideoView = null; // 直播过程中的视频内容
    ImageView mLoadingView = null;
    TCLinkMicPublishView tcLinkMicPlayView = null;

    DivergeViewUtils divergeViewUtils = null;
    RecyclerView rvUserList = null;
    EditText inputMsgEdit = null;
    TextView sendText = null;

    UserListAdapter userListAdapter = null;
    ShareVideoDialog shareVideoDialog = null;
    UserInfoDialog userInfoDialog = null; // 用户信息
    AnchorInfoDialog anchorDialog = null; // 主播信息
    LivePlayerPresent playPresent = null;

    GiftViewDialog giftViewDialog = null; // 礼物面板
    LiveShareDialog liveShareDialog = null; // 推流分享
    GuideRegisterDialog guiderDialog = null;
    LiveFBSendDialog fbSendDialog = null; // 发送福袋
    LiveFBGivedDialog fbGivedDialog = null;//参与福袋
    LiveFBOpenDialog fbOpenDialog = null; //领取奖品
    LiveFBStatusDialog fbStatusDialog = null;
    IssuanceNoticeDialog noticeDialog = null;
    AttentionDialog attenDialog = null;
    LiveWebViewDialog webViewDialog = null; // 网页链接打开
    LiveDesireDialog desireDialog = null;
    LiveRankingDialog1 rankingDialog = null; // 礼物榜
    LiveFieldGagDialog fieldGagDialog = null; // 现场禁言
    LiveMoreMenuAdminDialog moreMenuAdminDialog = null; // 底部管理弹窗
    SelectLinkMicDialog selectLinkMicDialog = null; //连麦邀请
    RecommendDialog recommendDialog = null;
    MessageDialog messageDialog = null;
    Standard3Dialog standard3Dialog = null;
    Standard2Dialog standard2Dialog = null;
    App appDefault = null;
    TimerHelper mBroadcastHelper = null;
    LPChatRoomMgr mTCChatRoomMgr = null;
    int screenMode = 0;

    int liveVChatRoomID = 0;  //聊天室ID
    String userIMUserId = ""; //登录腾讯云的ID
    String userNickname = ""; // 昵称
    int serverUserId = 0;// 用户id
    String pusherIMUserId = ""; // 主播登录腾讯云的ID


    String liveIMRoomId = "";

    boolean isViewCovered = false;
    long liveTimes = 0;


    /**
     * Every dialog field is passed, including ones that may still be null. Any new dialog field
     * should be added here so it is closed together with the rest.
     */
    public void closeAllDialog() {
        AppUtils.dismissDialog(anchorDialog);
        AppUtils.dismissDialog(userInfoDialog);
        AppUtils.dismissDialog(giftViewDialog);
        AppUtils.dismissDialog(liveShareDialog);
        AppUtils.dismissDialog(guiderDialog);
        AppUtils.dismissDialog(attenDialog);
        AppUtils.dismissDialog(fbSendDialog);
        AppUtils.dismissDialog(fbGivedDialog);
        AppUtils.dismissDialog(fbOpenDialog);
        AppUtils.dismissDialog(fbStatusDialog);
        AppUtils.dismissDialog(rankingDialog);
        AppUtils.dismissDialog(desireDialog);
        AppUtils.dismissDialog(messageDialog);
        AppUtils.dismissDialog(shareVideoDialog);
        AppUtils.dismissDialog(noticeDialog);
        AppUtils.dismissDialog(webViewDialog);
        AppUtils.dismissDialog(fieldGagDialog);
        AppUtils.dismissDialog(moreMenuAdminDialog);
        AppUtils.dismissDialog(selectLinkMicDialog);
        AppUtils.dismissDialog(recommendDialog);
        AppUtils.dismissDialog(standard2Dialog);
        AppUtils.dismissDialog(standard3Dialog);
    }

    @Override
    public void onReceiveAppExit() {
        super.onReceiveAppExit();
        // The user data is cleared before the group state is updated and the dialog is shown, so
        // later calls see a logged-out user.
        appDefault.setUserData(null);
        setGroupJoin();
        // The prompt is shown only if it is not already visible, so repeated exit notices do not
        // stack listeners on a showing dialog.
        if (!confirmDialog.isShowing()) {
            confirmDialog.setMessage("您的帐号已在其它设备登录");
            confirmDialog.setNegativeButton("退出", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                    tcVideoView.pause(); // 停止
                    setPlayerClose(true);
                    appDefault.setUserData(null);// 退出登录

                }
            });
            confirmDialog.setPositiveButton("重新登录", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Logging in again goes through the guide dialog, which must already exist
                    // here.
                    guiderDialog.show();
                }
            });
            confirmDialog.show();
        }
    }


    @Override
    public void onGetUserList(int error_code, JSONArray jsonArray) {
        // A non-zero error code, or an empty or null list, leaves the current list unchanged.
        if (error_code == 0) {
            if (jsonArray != null && jsonArray.length() > 0 && userListAdapter != null) {
                // More than three viewers caps the list width at 105 dp, so the row does not push
                // other views aside. With three or fewer the width set in the layout is kept.
                if (jsonArray.length() > 3) {
                    int dpWidth = DensityUtil.dp2px(this, 105);
                    rvUserList.getLayoutParams().width = dpWidth;
                }
                userListAdapter.changeDadaSource(jsonArray);
            }
        }
    }

    @Override
    public void onRecommend(int error_code, LiveInfo liveInfo, String error_msg) {
        // A failed request or a missing recommendation closes the player directly, without showing
        // the dialog.
        if (error_code == 0 && liveInfo != null) {
            // The dialog is built only once. Later calls show it again with the first LiveInfo and
            // the listeners captured at that time.
            if (recommendDialog == null) {
                recommendDialog = new RecommendDialog(this);
                recommendDialog.setMessageContent(liveInfo.getName());
                recommendDialog.setLiveInfo(liveInfo);
                recommendDialog.setPositiveClick(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        recommendDialog.dismiss();
                        // Type 0 opens another live player. Any other type opens a replay, which
                        // also needs file_id. Both paths finish this activity, so screens do not
                        // pile up.
                        if (liveInfo.getType() == 0) {
                            Intent intent = new Intent(LivePlayerActivity.this, LivePlayerActivity.class);
                            intent.putExtra("pusher_id", liveInfo.getLiveid());
                            intent.putExtra("cover_pic", liveInfo.getFrontcover());
                            intent.putExtra("group_id", liveInfo.getGroupid());
                            intent.putExtra("play_url", liveInfo.getPlay_url());
                            intent.putExtra("screen_mode", liveInfo.getScreen_mode());
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(LivePlayerActivity.this, LiveReplayActivity.class);
                            intent.putExtra("pusher_id", liveInfo.getLiveid());
                            intent.putExtra("cover_pic", liveInfo.getFrontcover());
                            intent.putExtra("group_id", liveInfo.getGroupid());
                            intent.putExtra("file_id", liveInfo.getFile_id());
                            intent.putExtra("play_url", liveInfo.getPlay_url());
                            intent.putExtra("screen_mode", liveInfo.getScreen_mode());
                            startActivity(intent);
                        }
                        finish();
                    }
                });
                recommendDialog.setNegativeClick(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Declining the recommendation closes the player before the dialog is
                        // dismissed.
                        setPlayerClose(true);
                        recommendDialog.dismiss();
                    }
                });
            }
            recommendDialog.show();
        } else {
            setPlayerClose(true);

        }


    }


    public void stopRecordAnimation() {
        if (null == mBroadcastHelper) return;
        mBroadcastHelper.stopTimer();
        liveTimes = 0L;
    }

    private void startRecordAnimation() {
        if (null == mBroadcastHelper) {
            // The timer is created only once. A later call does nothing while mBroadcastHelper is
            // set, and stopRecordAnimation only stops it and does not clear the field.
            mBroadcastHelper = new TimerHelper(1000, 1000, new TimerHelper.TimerProcessor() {
                @Override
                public void process() {
                    // Each tick adds one to liveTimes, so with a 1000 ms period it counts the
                    // seconds since the timer started. stopRecordAnimation resets it to 0.
                    liveTimes++;
                    // The viewer list is refreshed once every 60 ticks, about once a minute. The
                    // first refresh happens when liveTimes reaches 60, not at start.
                    if (liveTimes % 60L == 0L) {

                        playPresent.getUserList(appDefault.getUserData(), serverUserId);
                    }

                    if (divergeViewUtils != null) {
                        if (!isViewCovered) {
                            // Flares are added on the first 20 ticks of every 300, about 20
                            // seconds in each 5 minutes, and only while the view is not covered.
                            // For example, liveTimes 600 to 619 add flares and 620 does not.
                            if (liveTimes % 300L < 20L) { //每5分钟持续20S 播放一次
                                divergeViewUtils.addFlar();
                            }
                        }

                    }
                }
            });
            mBroadcastHelper.startTimer();
        }
    }


    ///////////////////////////////////////////////////////////////////////////////
    //
    //                      退出当前房间
    //
    ///////////////////////////////////////////////////////////////////////////////

    public void quitRoom() {
        stopRecordAnimation();
        UserData userData = appDefault.getUserData();

        // The exit link-mic message is sent only while the link-mic view is pending, so the anchor
        // is told the link ended before this viewer leaves the group.
        if (tcLinkMicPlayView != null && tcLinkMicPlayView.mPending) {
            mTCChatRoomMgr.sendExitLinkMicMessage(getSimpleUserInfo(), new SimpleTIMInfo(serverUserId + "",
                    pusherIMUserId, "对方已结束连麦"));
        }

        // The chat room group is left first, then the server is told. The message listeners are
        // removed last, so messages that arrive while quitting are still delivered until then.
        mTCChatRoomMgr.quitGroup(getSimpleUserInfo(), liveIMRoomId);
        playPresent.quitGroup(userIMUserId, serverUserId, liveIMRoomId, 0, userData, liveVChatRoomID);


        // Removing the listener and clearing the callback stops chat events from reaching this
        // activity after it has left the room.
        mTCChatRoomMgr.removeMsgListener();
        mTCChatRoomMgr.setOnLPChatRoomMessageListener(null);

    }

    /**
     * Playback is stopped before the error is shown. The player closes only when the user taps the
     * button.
     */
    private void showErrorAndQuit(String errorMsg) {
        tcVideoView.pause(); // 停止
        stopPlay(true);
        // The dialog is dismissed first, so a dialog that is already showing can be filled again
        // with the new title, message and button.
        alertDialog.dismiss();
        alertDialog.setTitle("提示");
        alertDialog.setMessage(errorMsg);
        alertDialog.setButtonListener("知道了", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                setPlayerClose(true);
            }
        });
    }


    ///////////////////////////////////////////////////////////////////////////////
    //
    //                      播放回调
    //
    ///////////////////////////////////////////////////////////////////////////////


    @Override
    public void onLivePlayEvent(String playUrl, int event, Bundle bundle) {
        // This handles the player event codes. Loading stops when playback begins. On -2301 the
        // same URL is restarted if the network is up, otherwise the player is closed. On 2006
        // playback stops, on 2003 the pause image is shown, and on 2007 the loading animation
        // starts.
        if (event == 2004) {
            stopLoadingAnimation();
        } else if (event == -2301) {
            stopLoadingAnimation();
            if (RegHelper.isNetwork(this)) {
                // The retry uses the URL the play view already holds, not the playUrl argument.
                tcVideoView.startPlay(tcVideoView.mPlayUrl);
            } else {
                setPlayerClose(false);
            }
        } else if (event == 2006) {
            stopPlay(false);
        } else if (event == 2003) {
            // Landscape mode (screenMode 1) uses the landscape pause image. Any other value uses
            // the portrait one.
            defaultImage.setImageBitmap(RegHelper.decodeResource(getResources(), screenMode == 1 ? R.drawable.tencent_pause_user_land : R.drawable.tencent_pause_user));
        } else if (event == 2007) {
            startLoadingAnimation();
        }

        // These codes are checked separately from the chain above, because they only log or show a
        // toast and do not change the playback state.
        if (event == 2106) {
            Log.d(TAG, "当前机型不支持视频硬编码");
        } else if (event == 2104) {
            doToast("师父，网络不佳，请耐心等待。");
        } else if (event == 2105) {
            doToast("师兄，您的网络不佳。");
        }
    }

    @Override
    public void onLivePlayNetStatus(String playUrl, Bundle bundle) {
    }


    @Override
    public void onLPSendMsgCallback(int error_code, TIMMessage entity) {

    }

    @Override
    public void onKickOutLinkMicMember(int mKickType, String mToUserId) {
        // Only kick type 1 is handled. The switch back to the play view, the exit message,
        // releasing the link-mic view, stopping and restarting plain playback happen in this
        // order. Other types are ignored.
        if (mKickType == 1) {
            switchPlayView();
            mTCChatRoomMgr.sendExitLinkMicMessage(getSimpleUserInfo(), new SimpleTIMInfo(serverUserId + "",
                    pusherIMUserId, "对方已结束连麦"));

            tcLinkMicPlayView.release(); // 释放
            stopPlay(false);//停止
            // Passing null restarts playback, not the link-mic stream.
            startPlay(null);
        }

    }

    @Override
    public void onSwitchPlay(boolean mIsPlayDirectionSwitch, TXCloudVideoView mOldVideoView) {
        switchPlayView();
    }

    /**
     * The loading image must hold an AnimationDrawable. Any other drawable makes the cast fail.
     */
    private void startLoadingAnimation() {
        if (mLoadingView != null) {
            mLoadingView.setVisibility(View.VISIBLE);
            ((AnimationDrawable) mLoadingView.getDrawable()).start();
        }
    }

    private void stopLoadingAnimation() {
        if (mLoadingView != null) {
            mLoadingView.setVisibility(View.GONE);
            ((AnimationDrawable) mLoadingView.getDrawable()).stop();
        }
    }

    /**
     * Usertype 10 maps to role 3 and usertype 11 to role 1. Null user data or any other usertype
     * gives 0.
     */
    public int getUserRole(UserData userData) {
        int userType = 0;

        if (userData != null && userData.getUsertype() == 10) {
            userType = 3;
        } else if (userData != null && userData.getUsertype() == 11) {
            userType = 1;
        }

        return userType;
    }


    /**
     * Usertypes 10 and 11 use the anchor name. Everyone else, including a null user, gets the
     * stored nickname, which may be empty.
     */
    public String getUserName(UserData userData) {
        String userName = "";
        if (userData != null && userData.getUsertype() == 10) {
            userName = userData.getAnchorname();
        } else if (userData != null && userData.getUsertype() == 11) {
            userName = userData.getAnchorname();
        } else {
            userName = userNickname;
        }

        return userName;
    }

    @Override
    public void onMemberGagCallback(String userId, String nickname, int isShutup, int liveid) {
        // The open user info dialog is updated only when it is showing. The gag message is still
        // handled either way.
        if (userInfoDialog != null && userInfoDialog.isShowing()) {
            userInfoDialog.setShutupAndBlack(userId, liveid, isShutup);
        }
        // The target user id is passed as both the id and the third field, and the shut-up flag is
        // sent as text.
        handleGagMemberMsg(true, getSimpleUserInfo(), new SimpleTIMInfo(userId, nickname, userId, String.valueOf(isShutup)));
    }


    /**
     * The limit depends on the send button label. "发布公告" allows up to 30 characters and "发送" up to
     * 100. Other labels have no length check. Length is measured after trimming.
     */
    private void sendMsgData() {
        String mChatMessageText = inputMsgEdit.getText().toString().trim();
        if (TextUtils.isEmpty(mChatMessageText)) {
            doToast("请输入内容");
        } else if (sendText.getText().toString().equals("发布公告") && mChatMessageText.length() > 30) {
            doToast("公告长度不能超过30个字符");
        } else if (sendText.getText().toString().equals("发送") && mChatMessageText.length() > 100) {
            doToast("消息长度不能超过100个字符");
        } else {
            // The keyboard is hidden and the input cleared before stats are reported and the
            // message is built, so the text is read once into mChatMessageText.
            hideKeyboard();
            inputMsgEdit.setText("");

            CensusLoader.getInstance().setAppCensusData(13, String.valueOf(serverUserId), liveVChatRoomID);
            CensusLoader.getInstance().setMsgLiveData(liveVChatRoomID, liveIMRoomId, serverUserId, userIMUserId, mChatMessageText);

            TCSimpleUserInfo userInfo = getSimpleUserInfo();
            // The message is added to the local list through notifyMsg right after it is built.
            TCChatEntity msg = mTCChatRoomMgr.getChatMsgEntity(1, true, false, userInfo, new SimpleTIMInfo(mChatMessageText));
            notifyMsg(msg);
        }
    }


}
