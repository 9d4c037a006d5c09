package com.brarador.buddhas.tencent;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.brarador.buddhas.App;
import com.brarador.buddhas.BaseActivity;
import com.brarador.buddhas.R;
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
import com.brarador.buddhas.dialog.LoadingDialog;
import com.brarador.buddhas.dialog.MessageDialog;
import com.brarador.buddhas.dialog.ShareVideoDialog;
import com.brarador.buddhas.dialog.StandardNoticeDialog;
import com.brarador.buddhas.dialog.UserInfoDialog;
import com.brarador.buddhas.pages.LoginPage;
import com.brarador.buddhas.tencent.base.TCUtils;
import com.brarador.buddhas.tencent.linkmic.TCLinkMicPlayView;
import com.brarador.buddhas.tencent.linkmic.TCLinkMicPublishView;
import com.brarador.buddhas.tencent.linkmic.TCLivePublishListenerImpl;
import com.brarador.buddhas.tencent.logic.LPChatMsgListAdapter;
import com.brarador.buddhas.tencent.logic.LPChatRoomMgr;
import com.brarador.buddhas.tencent.logic.TCLocationHelper;
import com.brarador.buddhas.tencent.logic.TCLoginMgr;
import com.brarador.buddhas.tencent.logic.TCSimpleUserInfo;
import com.brarador.buddhas.tencent.logic.TCUserInfoMgr;
import com.brarador.buddhas.tencent.logic.UserListAdapter;
import com.brarador.buddhas.tools.SoftKeyBoardListener;
import com.brarador.buddhas.tools.TimerHelper;
import com.brarador.buddhas.utils.AppUtils;
import com.brarador.buddhas.utils.BigGiftShowManager;
import com.brarador.buddhas.utils.DensityUtil;
import com.brarador.buddhas.utils.DivergeViewUtils;
import com.brarador.buddhas.utils.RegHelper;
import com.brarador.buddhas.widget.GiftViewLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Host activity for the streamer's side of a live room. It validates the title, asks the server to
 * create the room, then runs the push stream, chat group, timer and dialogs. It implements the
 * callback interface of every helper and dialog it owns, so those objects report back here.
 */
public class LivePublishActivity extends BaseActivity implements TCLivePublishListenerImpl.ITCLivePlayListener, View.OnClickListener,
        TCLocationHelper.OnLocationListener, LivePushHelper.OnLivePushListener, LiveModeDialog.OnLiveModeCallBack, LiveBeautyDialog.OnLiveBeautyCallBack,
        LPChatRoomMgr.OnLPChatRoomListener, LPChatMsgListAdapter.ItemOnClickListener, LiveMoreMenuDialog.OnLiveMenuListener,
        LiveShareDialog.OnLiveShareListener, LiveFBSendDialog.OnLiveFBSendListener, LiveFBGivedDialog.OnLiveFBGivedListener, LiveFBOpenDialog.OnLiveFBOpenListener,
        LiveFBStatusDialog.OnLiveFBStatusListener, SoftKeyBoardListener.OnSoftKeyBoardChangeListener, IssuanceNoticeDialog.OnNoticeIssuanceListener,
        VirtualHelper.OnVirtualListener, LiveWebViewDialog.OnLiveWebListener, LiveDesireDialog.OnLiveRankingListener, LiveRankingDialog1.OnLiveRankingListener,
        LiveFieldGagDialog.OnLiveFieldGagListener, LinkMicListDialog.OnLickMicAgreeListener, EasyPermissions.PermissionCallbacks,
        LiveBlackListDialog.OnLiveBlackListener, UserInfoDialog.OnUserInfoCallBack, MessageDialog.OnLiveMessageListener, ShareVideoDialog.OnShareLiveVedioOrShot {

    private LiveHandler mHnadler;

    TCLinkMicPublishView txcloudVideoView = null;
    TCLinkMicPlayView tcLinkMicPlayView = null;
    TextView setlbsText = null;
    EditText setTitleEdit = null;
    GiftViewLayout giftviewLayout = null;
    RecyclerView rvUserList = null;
    LinearLayout rightMenuLayout = null;
    ImageView closeAppImage = null;
    FrameLayout closeFrame = null;
    LoadingDialog loadDialog = null;//加载中对话框
    ShareVideoDialog shareVideoDialog = null;//视频回播/分享对话框

    Handler mHandler = new Handler();
    App appDefault = null;
    LivePushHelper livePushHelper = null;
    VirtualHelper virtualHelper = null;
    LivePhoneStateListener phoneListener = null;
    UserListAdapter userListAdapter = null;
    PublisherBroadcastReceiver mReceiver = null;
    DivergeViewUtils divergeViewUtils = null;
    BigGiftShowManager bigGiftShowManager = null;
    TimerHelper mBroadcastHelper = null;//计时类
    SoftKeyBoardListener softKeyListener = null;
    LPChatRoomMgr lpChatRoomMgr = null;

    boolean isLoginIM = false;
    String mPushUrl = "";

    long mSecond = 0;
    int publisherLiveid = 0;
    int serverUserId = 0;//当前主播的uid
    String publisherAddtime;
    int publisherDefinition;

    String mPushUsername = "";
    String mPushNickname = "";
    String mPushHeadPic = "";
    String publisherGroupid;
    String publisherTitle;
    String publisherLocation;
    int publisherMembernum;

    StandardNoticeDialog standardNoticeDialog = null;

    private long mLastClickTime = 0;

    @Override
    protected void onResume() {
        super.onResume();
        // Banner data is only refreshed once the views and helper exist, meaning after the first
        // setup. The first onResume skips it.
        if (livePushHelper != null && rightMenuLayout != null) {
            livePushHelper.getListBannerData(appDefault.getUserData());
        }
        if (txcloudVideoView != null) {
            txcloudVideoView.onResume();
        }
        if (giftviewLayout != null) {
            giftviewLayout.onResume();
        }
        if (shareVideoDialog != null && shareVideoDialog.isShowing()) {
            shareVideoDialog.onResume();
        }
        // The link-mic player is only paused or resumed while mPending is set.
        if (tcLinkMicPlayView != null && tcLinkMicPlayView.mPending) {
            tcLinkMicPlayView.onResume();
        }
        if (divergeViewUtils != null) {
            divergeViewUtils.onResume();
        }

        if (softKeyListener != null) {
            // The keyboard listener is re-enabled one second after resuming, which gives the
            // window time to settle. Keyboard changes during that time are treated as
            // hidden-activity events.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (softKeyListener != null) {
                        softKeyListener.setActivityHide(false);
                    }
                }
            }, 1000);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (txcloudVideoView != null) {
            txcloudVideoView.onStop();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (txcloudVideoView != null) {
            txcloudVideoView.onPause();
        }
        if (giftviewLayout != null) {
            giftviewLayout.onPause();
        }
        if (shareVideoDialog != null && shareVideoDialog.isShowing()) {
            shareVideoDialog.onPause();
        }
        if (tcLinkMicPlayView != null && tcLinkMicPlayView.mPending) {
            tcLinkMicPlayView.onPause();
        }

        if (divergeViewUtils != null) {
            divergeViewUtils.onPause();
        }
        if (softKeyListener != null) {
            softKeyListener.setActivityHide(true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppUtils.muteAudioFocus(this, false);
        stopRecordAnimation();//停止计时器
        // txcloudVideoView, livePushHelper, lpChatRoomMgr and mReceiver are used without null
        // checks here. They must have been created before the activity can be destroyed.
        txcloudVideoView.onDestroy();
        stopPublish();//停止推流
        //解绑定
        unregisterReceiver(mReceiver);
        if (tcLinkMicPlayView != null) {
            tcLinkMicPlayView.destroy();
        }
        if (itcLivePlayListener != null) {
            itcLivePlayListener = null;
        }
        if (virtualHelper != null) {
            virtualHelper.release();
        }
        if (divergeViewUtils != null) {
            divergeViewUtils.onDestroy();
        }
        if (closeAppImage != null) {
            closeAppImage.setBackground(null);
        }
        livePushHelper.setOnLivePushListener(null);
        lpChatRoomMgr.removeMsgListener();
        lpChatRoomMgr.setOnLPChatRoomMessageListener(null);
        if (phoneListener != null) {
            TelephonyManager tm = (TelephonyManager) getApplicationContext().getSystemService(Service.TELEPHONY_SERVICE);
            // The phone listener is unregistered with LISTEN_NONE so the telephony service stops
            // calling back into a destroyed activity.
            tm.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
            phoneListener = null;
        }
    }

    //开始直播: 校验标题和网络后向服务器创建房间
    public void setLiveRoomCreated(String liveid, int flag, long duration, int screenMode, int other_device) {
        // 输入名称
        String roomtitle = setTitleEdit.getText().toString().trim();
        // This result is discarded, so the call has no effect on the checks below.
        appDefault.getUserData();
        if (TextUtils.isEmpty(roomtitle)) {
            doToast("请输入直播标题");
        } else if (TCUtils.getCharacterNum(roomtitle) < 4) {
            doToast("直播标题最少为两个字");
        } else if (AppUtils.containsEmoji(roomtitle)) {
            doToast("不支持表情输入");
        } else if (!TCUtils.isNetworkAvailable(this)) {
            doToast("当前网络环境不能发布直播");
        } else {
            // Debounce: a new create request is sent only if this is the first tap or more than
            // 3000 ms have passed since the last one. mLastClickTime is refreshed even when the
            // tap is ignored, so tapping every two seconds keeps the request suppressed.
            if (0 == mLastClickTime || System.currentTimeMillis() - mLastClickTime > 3000) {
                loadDialog.setLoadingMsg("加载中...");
                loadDialog.show();
                // The publisher data is cleared to an empty live id with zero seconds only when
                // flag is 0. Other flags keep the previously saved data.
                if (flag == 0) {
                    appDefault.savePublisherData("", roomtitle, "", 0, 0);
                }
                livePushHelper.getRoomCreated(roomtitle, liveid, flag, duration, screenMode, other_device, 0);
            }
            mLastClickTime = System.currentTimeMillis();
        }
    }

    //返回创建房间回调
    @Override
    public void onRoomCreatedListener(String result, int other_device) {
        loadDialog.dismiss();
        // errcode starts at -1, so a reply without usable data, or a parse failure, lands in the
        // generic toast branch below.
        int errcode = -1, newlive = 0;
        String errmsg = "";
        String noticetitle = "", phone = "", wechat = "";
        try {
            JSONObject jsObj = new JSONObject(result);
            errcode = jsObj.getInt("error_code");
            errmsg = RegHelper.getJSONString(jsObj, "message");
            if (errcode == 0 && RegHelper.getJSONObjectText(jsObj, "data")) {
                JSONObject temp = jsObj.getJSONObject("data");
                publisherTitle = RegHelper.getJSONString(temp, "name");
                publisherLiveid = RegHelper.getJSONInt(temp, "liveid");
                serverUserId = RegHelper.getJSONInt(temp, "uid");
                publisherAddtime = RegHelper.getJSONString(temp, "addtime");
                publisherDefinition = RegHelper.getJSONInt(temp, "definition");
                newlive = RegHelper.getJSONInt(temp, "newlive");
                publisherGroupid = RegHelper.getJSONString(temp, "GroupId");
                publisherMembernum = RegHelper.getJSONInt(temp, "MemberNum");
            } else if (errcode == 10 && RegHelper.getJSONObjectText(jsObj, "data")) {
                JSONObject temp = jsObj.getJSONObject("data");
                noticetitle = RegHelper.getJSONString(temp, "title");
                phone = RegHelper.getJSONString(temp, "phone");
                wechat = RegHelper.getJSONString(temp, "weixin");
            }
        } catch (Exception e) {
            e.printStackTrace();
            errcode = -1;
            // A null result means the request itself failed, so a network message is shown. Any
            // other exception is reported as a JSON error.
            errmsg = getResources().getString(result == null ? R.string.network_exception : R.string.json_exception);
        }

        if (errcode == 0) {
            String lbs = setlbsText.getText().toString().trim();
            // The two placeholder texts for "locating" and "location failed" are stored as an
            // empty location, not as an address.
            publisherLocation = (lbs.equals(getString(R.string.text_live_lbs_fail)) || lbs.equals(getString(R.string.text_live_location))) ? "" : lbs;
            // With other_device == 1 the stream is pushed from another device. The local preview
            // stops and this activity finishes, handing the room details to
            // LivesEquipmentActivity.
            if (other_device == 1) {
                txcloudVideoView.stopCameraPreview(true);
                Intent intent = new Intent(this, LivesEquipmentActivity.class);
                intent.putExtra("room_title", publisherTitle);
                intent.putExtra("user_id", publisherLiveid);
                intent.putExtra("user_uid", serverUserId);
                intent.putExtra("user_location", (lbs.equals(getString(R.string.text_live_lbs_fail)) || lbs.equals(getString(R.string.text_live_location))) ? "" : lbs);
                intent.putExtra("newlive", newlive);
                startActivity(intent);
                finish();
            } else {
                initData();
            }
        } else if (errcode == 10) {
            standardNoticeDialog.setMessageContent(noticetitle);
            standardNoticeDialog.setNoticePhone(phone, new StandardNoticeDialog.OnPhoneCallListener() {
                @Override
                public void onCall(String phone) {
                    AppUtils.callPhone(LivePublishActivity.this, phone);
                }
            });
            standardNoticeDialog.setNoticeWechat(wechat);
            standardNoticeDialog.show();
        } else {
            // Code 2 starts a new login before the server message is toasted.
            if (errcode == 2) {
                startLoginRequest();
            }
            doToast(errmsg);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1:
                // Request code 1 is the location request. getMyLocation is only tried when the
                // first permission was granted. If it returns false, the label shows the failure
                // text.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && !TCLocationHelper.getMyLocation(this,
                        "开启定位\n可获得更精确的地理位置", this)) {
                    setlbsText.setText(getString(R.string.text_live_lbs_fail));
                }
                break;
            default:
                break;
        }
    }

    //定位结果回调
    @Override
    public void onLocationChanged(int code, double latitude, double longitude, String address) {
        if (code == 0) {
            setlbsText.setText(address);
            TCUserInfoMgr.getInstance().setLocation(address, latitude, longitude, null);
        } else {
            setlbsText.setText(getString(R.string.text_live_lbs_fail));
        }
    }

    //接收到帐号在其他设备登录广播
    @Override
    public void onReceiveAppExit() {
        super.onReceiveAppExit();
        stopPublish();
        // A confirm dialog already on screen suppresses a second one. Nothing is shown when no
        // user is logged in.
        if (!confirmDialog.isShowing() && appDefault.getUserData() != null) {
            confirmDialog.setMessage("您的帐号已在其它设备登录");
            confirmDialog.setNegativeButton("退出", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // setLiveLayout being GONE means the broadcast has started, so the room must
                    // be closed properly. Otherwise only the page is left.
                    if (findViewById(R.id.setLiveLayout).getVisibility() == View.GONE) {
                        setPublisherClose();
                    } else {
                        finish();
                    }
                    appDefault.setUserData(null);
                }
            });
            confirmDialog.setPositiveButton("重新登录", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    Intent intent = new Intent(LivePublishActivity.this, LoginPage.class);
                    startActivityForResult(intent, 2);
                }
            });
            confirmDialog.show();
        }
    }

    //观看用户列表
    @Override
    public void onGetUserList(int errorCode, JSONArray jsData) {
        if (errorCode == 0 && jsData != null && jsData.length() > 0 && userListAdapter != null) {
            // More than 3 viewers caps the avatar list at 105 dp. Smaller lists keep their layout
            // width.
            if (jsData.length() > 3) {
                rvUserList.getLayoutParams().width = DensityUtil.dp2px(this, 105.0F);
            }
            userListAdapter.changeDadaSource(jsData);
        }
    }

    //停止录像动画
    public void stopRecordAnimation() {
        if (virtualHelper != null) {
            virtualHelper.stopVirtual();
        }
        if (mBroadcastHelper != null) {
            mBroadcastHelper.stopTimer();
            // mSecond is reset only when a timer exists, so the next broadcast counts from zero.
            mSecond = 0;
        }
    }

    //开始动画
    private void startRecordAnimation() {
        // Only one TimerHelper is ever created. A later call reuses it and only restarts the
        // virtual helper with the current elapsed seconds.
        if (mBroadcastHelper == null) {
            //计时器启动
            mBroadcastHelper = new TimerHelper(1000, 1000, new TimerHelper.TimerProcessor() {
                @Override
                public void process() {
                    mSecond++;
                    // The elapsed time is saved each second unless the close screen is showing. A
                    // later create call can then compare it with the stored live id.
                    if (closeFrame.getVisibility() != View.VISIBLE) {
                        appDefault.savePublisherData(String.valueOf(publisherLiveid), mSecond);
                    }
                    Message msg = new Message();
                    // The tick is passed to mHnadler as what == 2, so views are updated from the
                    // handler rather than directly in the timer callback.
                    msg.what = 2;
                    mHnadler.sendMessage(msg);
                }
            });
            mBroadcastHelper.startTimer();
        }
        //开始模拟虚拟
        if (virtualHelper != null) {
            virtualHelper.startVirtual(mSecond);
        }
    }

    //停止推流
    public void stopPublish() {
        if (txcloudVideoView != null) {
            txcloudVideoView.stopPlay(false);
        }
    }

    //启动推流
    protected void startPublish(boolean pasue) {
        // On a fresh start the old camera preview is stopped and rebound to the video view before
        // pushing. When resuming from a pause, the preview is reused.
        if (!pasue) {
            txcloudVideoView.getmTXLivePusher().stopCameraPreview(false);
            txcloudVideoView.setCameraPreview(txcloudVideoView.getVideoView());
        }
        txcloudVideoView.startPlay(mPushUrl);//开始推流
    }

    private TCSimpleUserInfo getSimpleUserInfo() {
        UserData userData = appDefault.getUserData();
        return new TCSimpleUserInfo(mPushUsername, mPushNickname, mPushHeadPic, userData.getUserlevel(), userData.getGrade(),
                userData.getGradeicon(), LivePushHelper.getUserRole(userData), 0);
    }

    //退出房间
    public void quitRoom() {
        // Status 1 is reported to the server first. After that, the IM group is left and the exit
        // message is sent to viewers.
        livePushHelper.changeLiveStatus(publisherLiveid, 1);
        lpChatRoomMgr.quitGroup(getSimpleUserInfo(), publisherGroupid);
        lpChatRoomMgr.sendAnchorExitMessage(getSimpleUserInfo(), "主播退出直播");
        livePushHelper.quitGroup(mPushUsername, mPushUsername, publisherGroupid, 0, serverUserId, publisherLiveid);
        if (bigGiftShowManager != null) {
            bigGiftShowManager.leakHandle();
        }
    }

    //出错时停止直播并提示退出
    private void showErrorAndQuit(String errorMsg) {
        // The order is pause, stop pushing, leave the room, then stop the timer. The timer stops
        // last so the elapsed time is not cleared while the room is still being closed.
        txcloudVideoView.pause();
        stopPublish();//停止推流
        quitRoom();//退出房间
        stopRecordAnimation();//停止计时器
        // The error dialog is skipped if the activity is already finishing. In that case the user
        // gets no prompt and no extra finish() is called.
        if (alertDialog != null && !isFinishing()) {
            alertDialog.setMessage(errorMsg);
            alertDialog.setButtonListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
                }
            });
            alertDialog.show();
        }
    }

    private void setGroupJoin() {
        final UserData userData = appDefault.getUserData();
        final TCLoginMgr tcLoginMgr = TCLoginMgr.getInstance();
        tcLoginMgr.setIMLoginCallback(new TCLoginMgr.IMLoginCallback() {
            @Override
            public void onIMSuccess() {
                // isLoginIM doubles as a "last attempt failed" flag. The success and failure
                // notices each appear once per change of state, not on every retry.
                if (isLoginIM) {
                    isLoginIM = false;
                    handleRoomMsg(false, new TCSimpleUserInfo("", "", "", 0, 0, 0, 0, 0),
                            new SimpleTIMInfo("聊天系统登录成功"));
                }
                // The chat group is joined only after the IM login succeeds. The callback is then
                // removed so later logins elsewhere do not rejoin this group.
                lpChatRoomMgr.joinGroup(true, userData, getSimpleUserInfo(), publisherGroupid);
                tcLoginMgr.removeTCLoginCallback();
            }

            @Override
            public void onIMFailure(int code, String message) {
                if (!isLoginIM) {
                    isLoginIM = true;
                    handleRoomMsg(false, new TCSimpleUserInfo("", "", "", 0, 0, 0, 0, 0),
                            new SimpleTIMInfo("聊天系统登录失败，正在重试,code:" + code + "-" + message));
                }
                // A failed IM login is retried every second for as long as the activity is not
                // finishing. There is no retry limit.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing()) {
                            tcLoginMgr.setLoginUser(userData);
                        }
                    }
                }, 1000);
            }
        });
        tcLoginMgr.setLoginUser(userData);
    }
}
