package com.brarador.buddhas.tencent;
import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.support.annotation.NonNull;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.cjt2325.cameralibrary.util.CheckPermission;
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
import com.brarador.buddhas.dialog.ShareVideoDialog;
import com.brarador.buddhas.dialog.UserInfoDialog;
import com.brarador.buddhas.pages.VoucherCenterPage;
import com.brarador.buddhas.tencent.linkmic.TCLinkMicPlayView;
import com.brarador.buddhas.tencent.linkmic.TCLinkMicPublishView;
import com.brarador.buddhas.tencent.linkmic.TCLivePlayListenerImpl;
import com.brarador.buddhas.tencent.logic.LPChatMsgListAdapter;
import com.brarador.buddhas.tencent.logic.LPChatRoomMgr;
import com.brarador.buddhas.tencent.logic.TCChatEntity;
import com.brarador.buddhas.tools.SoftKeyBoardListener;
import com.brarador.buddhas.widget.SpecialGiftView;
import com.tencent.rtmp.TXLivePlayer;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.lang.ref.WeakReference;
import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class LivePlayerActivity extends BaseActivity implements LivePlayerPresent.LivePlayView,
        TCLivePlayListenerImpl.ITCLivePlayListener, LPChatRoomMgr.OnLPChatRoomListener, EasyPermissions.PermissionCallbacks,
        VirtualHelper.OnVirtualListener, LPChatMsgListAdapter.ItemOnClickListener, View.OnClickListener,
        GiftViewDialog.OnGiftViewCallBack, GuideRegisterDialog.OnGuideRegisterListener, IssuanceNoticeDialog.OnNoticeIssuanceListener, AnchorInfoDialog.OnAnchorInfoCallBack,
        LiveShareDialog.OnLiveShareListener, ShareVideoDialog.OnShareLiveVedioOrShot,
        LiveFBSendDialog.OnLiveFBSendListener, LiveFBGivedDialog.OnLiveFBGivedListener,
        LiveFBOpenDialog.OnLiveFBOpenListener, LiveFBStatusDialog.OnLiveFBStatusListener
        , AttentionDialog.OnAttentionListener, SoftKeyBoardListener.OnSoftKeyBoardChangeListener, LiveWebViewDialog.OnLiveWebListener
        , LiveRankingDialog1.OnLiveRankingListener, LiveDesireDialog.OnLiveRankingListener, LiveFieldGagDialog.OnLiveFieldGagListener, LiveMoreMenuAdminDialog.OnLiveMenuListener
        , MessageDialog.OnLiveMessageListener, UserInfoDialog.OnUserInfoCallBack
{
    boolean   app_background = true;

    /* 直播 */
    int liveType = 0;
    TCLinkMicPlayView tcVideoView = null;
    TCLinkMicPublishView tcLinkMicPlayView = null;
    View vRecordContent = null;
    RelativeLayout viewFrame = null;
    TextView txtPopularity = null;
    SpecialGiftView mSpecailGift = null;
    TextView  followText = null;
    View      backImage = null;
    TextView txtRecordStatu = null;

    SoftKeyBoardListener softKeyListener = null;

    AnchorInfoDialog anchorDialog = null;
    LivePlayerPresent playPresent = null;
    LiveShareDialog liveShareDialog = null;
    GuideRegisterDialog guiderDialog = null;
    LiveFBSendDialog fbSendDialog = null;
    LiveFBGivedDialog fbGivedDialog = null;
    LiveFBOpenDialog fbOpenDialog = null;
    LiveFBStatusDialog fbStatusDialog = null;
    LiveWebViewDialog webViewDialog = null;
    App appDefault = null;

    LPChatRoomMgr mTCChatRoomMgr = null;
    int screenMode = 0;
    int liveVChatRoomID = 0;
    int serverUserId = 0;
    String pusherIMUserId = "";
    int isAttention = 0;
    int attentionNum = 0;

    long mLastClickTime = 0;

    boolean       mPausing = false;
    boolean       isViewCovered = false;

    boolean shareFubao = false;

    /* 发福包结果 */
    @Override
    public void onLiveFBSendListener(int err_code, UserData userData,TCChatEntity chatInfo) {
        // 0 is success, 2 means the user must register first, 3 opens top-up with request code 4.
        // Any other code does nothing.
        if(err_code == 0){
            TCSimpleUserInfo simpleUserInfo = getSimpleUserInfo();
            handleFuBaoMemberMsg(true,simpleUserInfo,new SimpleTIMInfo(chatInfo));
        } else if(err_code == 2){
            guiderDialog.show();
        } else if(err_code == 3){
            Intent intent = new Intent(this, VoucherCenterPage.class);
            intent.putExtra("fromtype",1);
            // Request code 4 is handled in onActivityResult, where a successful payment reloads
            // the room info.
            startActivityForResult(intent, 4);
        }
    }
    /* 显示发福包对话框 */
    private void setFubaoSend() {
        // Only opens when the dialog exists and is not already shown, so repeated taps do not
        // stack dialogs.
        if(fbSendDialog!=null&&!fbSendDialog.isShowing()){
            if(appDefault.getUserData()==null){
                guiderDialog.show();
            } else {
                // Forces portrait before the dialog appears when the room is in screen mode 1.
                setJumpScreen();
                fbSendDialog.setFBSendData(appDefault.getUserData(),serverUserId,liveVChatRoomID);
                fbSendDialog.show();
            }
        }
    }

    /* 福包分享 */
    @Override
    public void onLiveFBGivedListener(int fb_type,String fb_gived_id) {
        // Ignores a tap within 1000 ms of the last one. The time is stored even when the tap is
        // ignored, so tapping steadily faster than once a second keeps it ignored.
        if (0 == mLastClickTime || System.currentTimeMillis() - mLastClickTime > 1000) {//防止重复点击
            liveShareDialog.intialize(this, screenMode);
            liveShareDialog.setShareData(1,fb_type,true);
            liveShareDialog.show();
        }
        // Updated on every call, including ignored ones.
        mLastClickTime = System.currentTimeMillis();
    }
    /* 显示福包已发放对话框 */
    public void setFubaoShare(int fb_type,String fb_gived_id) {
        if(fbGivedDialog!=null&&!fbGivedDialog.isShowing()){
            fbGivedDialog.setGivedData(fb_type,fb_gived_id);
            fbGivedDialog.show();
        }
    }

    /* 打开 */
    @Override
    public void onLiveFBOpenListener() {
        if(playPresent!=null){
            playPresent.getFuBaoOpenData(appDefault.getUserData(),liveVChatRoomID);
        }
    }
    /* 显示拆福包对话框 */
    public void setFubaoOpen() {
        if(fbGivedDialog!=null){
            fbGivedDialog.dismiss();
        }
        if(fbOpenDialog!=null&&!fbOpenDialog.isShowing()){
            fbOpenDialog.show();
        }
    }
    /* 状态 */
    @Override
    public void onLiveFBStatusListener() {
        setFubaoSend();
    }

    /* 拆福包结果 */
    @Override
    public void onFBOpenResult(UserData userData,int error_status,String error_text,String error_word,int is_animate) {
        // The icon animation is updated even if the status dialog is missing.
        setFuBaoIconAnim(is_animate==1);
        if(fbStatusDialog!=null){
            fbStatusDialog.dismiss();
            if(error_status == 0){
                TCSimpleUserInfo simpleUserInfo = getSimpleUserInfo();
                handleFuBaoMemberGetMsg(true,simpleUserInfo,new SimpleTIMInfo(error_text));
                // Statuses 0, 1 and 2 each pick a picture; any other status keeps the previous
                // picture but still shows the message.
                fbStatusDialog.setLiveFBStatusImage(R.drawable.image_fubao_status_normal);
            } else if(error_status == 1){
                fbStatusDialog.setLiveFBStatusImage(R.drawable.image_fubao_status_has_get);
            } else if(error_status == 2){
                fbStatusDialog.setLiveFBStatusImage(R.drawable.image_fubao_status_noone);
            }
            fbStatusDialog.setLiveFBStatusMsg(error_word);
            fbStatusDialog.setLiveFBStatusShow(true);
            fbStatusDialog.show();
        }
    }

    /* 分享 */
    @Override
    public void onShareItemListener(SHARE_MEDIA type,int share_type,String video_url,int user_id,boolean isFubao) {
        shareFubao = isFubao;
        if(playPresent!=null){
            // A positive user_id overrides the room id as the share target.
            playPresent.getShareInfo(type,serverUserId,share_type,(user_id>0)?user_id:liveVChatRoomID,video_url,false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        /** 友盟 分享登录 */
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        com.umeng.socialize.utils.Log.d("result","onActivityResult");
        // -1 is the value of RESULT_OK. Request 3 returns from registration; 4 from top-up; 5 from
        // posting a share.
        if (requestCode == 3 && resultCode == -1 && data != null) {
            boolean register = data.getBooleanExtra("register", false);
            if (register) {
                setGroupJoin();
                if(playPresent!=null){
                    playPresent.getLiveRoomInfo(appDefault.getUserData(),liveVChatRoomID);
                }
                if(webViewDialog!= null && webViewDialog.isShowing()){
                    UserData userData = appDefault.getUserData();
                    // Assumes user data is present once registration reports success; the login
                    // values are appended to the current page URL.
                    webViewDialog.initWebView(webViewDialog.getWebUrl() +  "&userid=" + userData.getUserid() + "&token=" + userData.getToken());
                }
            }
        }
        if (requestCode == 4 && resultCode == -1 && data != null) {
            boolean payStatus = data.getBooleanExtra("paySuccess", false);
            if (payStatus && playPresent!=null) {
                playPresent.getLiveRoomInfo(appDefault.getUserData(),liveVChatRoomID);
            }
        }
        if (requestCode == 5 && resultCode == -1 && data != null) {
            boolean followStatus = data.getBooleanExtra("find_release", false);
            int follow_type = data.getIntExtra("type",-1);
            String dynamic_id = data.getStringExtra("dynamic_id");
            // A missing type (-1) skips the report.
            if (followStatus && playPresent!=null && follow_type != -1) {
                playPresent.uploadShareSuccess(1,follow_type,liveVChatRoomID,dynamic_id);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Swallows the back key so it never closes the screen here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**********************************连麦 *****************************************/
    @AfterPermissionGranted(1010)
    public void pleaseLinkMic() {
        String[] perms = { Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Permissions granted by the system are not enough: the camera and recorder are also
        // probed, since they may be blocked or busy.
        if (EasyPermissions.hasPermissions(this, perms))
        {
            if (!CheckPermission.isCameraUseable()) {
                Toast.makeText(this, "打开摄像头失败...", Toast.LENGTH_SHORT).show();
                return;
            } else if (CheckPermission.getRecordState() != 1){
                Toast.makeText(this, "打开录音权限失败...", Toast.LENGTH_SHORT).show();
                return;
            }
            UserData userData = appDefault.getUserData();
            // 1 asks for audio-only link, 0 for audio and video.
            playPresent.checkLinkMicPerMission(userData,serverUserId,liveVChatRoomID,tcLinkMicPlayView.isEnablePureAudioPush()?1:0);
        } else {
            // The request code matches the annotation, so the method runs again once the user
            // grants.
            EasyPermissions.requestPermissions(this, "请打开直播间推流权限", 1010, perms);
        }
    }

    /***接受连麦邀请***/
    @AfterPermissionGranted(1011)
    public void agreeLinkMic() {
        String[] perms = { Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (EasyPermissions.hasPermissions(this, perms)) {
            if (!CheckPermission.isCameraUseable()) {
                Toast.makeText(this, "打开摄像头失败...", Toast.LENGTH_SHORT).show();
            } else if (CheckPermission.getRecordState() != 1) {
                Toast.makeText(this, "打开录音权限失败...", Toast.LENGTH_SHORT).show();
            } else {
                UserData userData = appDefault.getUserData();
                playPresent.pleaseLinkMic(userData,serverUserId);
            }
        } else
            EasyPermissions.requestPermissions(this, "请打开直播间推流权限", 1011, perms);
    }

    @AfterPermissionGranted(1012)
    public void saveFilePermission() {
        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (EasyPermissions.hasPermissions(this, perms)) {
            // Hides the live overlay and back button and shows the record panel in their place.
            isViewCovered = true;
            viewFrame.setVisibility(View.GONE);
            backImage.setVisibility(View.GONE);
            vRecordContent.setVisibility(View.VISIBLE);
            txtRecordStatu.setText("长按开始录制");
        } else
            EasyPermissions.requestPermissions(this, "请打开本地存储权限", 1012, perms);
    }

    @AfterPermissionGranted(1013)
    public void saveSharePermission() {
        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (EasyPermissions.hasPermissions(this, perms)) {
            playPresent.getSpecialGift(appDefault.getUserData(),mSpecailGift.getSpecialId());
        } else
            EasyPermissions.requestPermissions(this, "请打开本地存储权限", 1013, perms);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // 1012 and 1013 are storage requests; the rest are link requests. For 1011 the other side
        // is told the invitation was declined.
        if (requestCode == 1012 || requestCode == 1013) {
            doToast("打开本地存储权限失败");
        } else {
            if (requestCode == 1011) {
                TCSimpleUserInfo simpleUserInfo = getSimpleUserInfo();
                mTCChatRoomMgr.sendExitLinkMicMessage(simpleUserInfo, new SimpleTIMInfo(serverUserId + "", pusherIMUserId, "对方拒绝了您的连麦邀请"));
            }
            doToast("打开直播间推流权限失败");
        }
    }

    public void setJumpScreen() {
        // No-argument form is always a switch to portrait.
        setJumpScreen(true,false);
    }

    public void setJumpScreen(boolean isChange) {
        // Single-argument form only ever tries landscape.
        setJumpScreen(false,isChange);
    }
    /**
     * @param isPortrait 是否是竖屏方向控件
     */
    public void setJumpScreen(boolean isPortrait,boolean isChange) {
        if(isPortrait){
            // Orientation is only changed in screen mode 1; the keyboard listener is told first so
            // the rotation is not read as a keyboard change.
            if(screenMode == 1){
                if(softKeyListener!=null) {
                    softKeyListener.setActivityHide(true);
                }
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } else {
            // Goes back to landscape only when asked, in mode 1, and while still portrait, so
            // calling it again does nothing.
            if(screenMode == 1 && isChange && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                if(softKeyListener!=null) {
                    softKeyListener.setActivityHide(false);
                }
            }
        }
    }

    private static class PlayerPhoneStateListener extends PhoneStateListener {
        /**
         * Held weakly so a registered phone listener does not keep the player alive after the
         * screen is gone.
         */
        WeakReference<TXLivePlayer> mPlayer;
        public PlayerPhoneStateListener(TXLivePlayer player) {
            mPlayer = new WeakReference<TXLivePlayer>(player);
        }
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            TXLivePlayer player = mPlayer.get();
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    if (player != null) {
                        player.setMute(false);
                    }
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    if (player != null) {
                        player.setMute(true);
                    }
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    if (player != null) {
                        player.setMute(true);
                    }
                    break;
            }
        }
    }

    class BaseBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every action is checked separately, so one intent runs at most the block for its own
            // action. An intent with no action would throw here.
            if (intent.getAction().equals(App.MESSAGE_UDERDATA_VIDEO_CLOSE)) {
                liveType = intent.getExtras().getInt("liveType");
                // Type 1 closes the player outright; type 2 pauses and stops it but keeps the URL
                // so a later background change can restart it.
                if(liveType == 1 && tcVideoView !=null){
                    setPlayerClose(true);
                }else if(liveType == 2 && tcVideoView !=null){
                    tcVideoView.pause();
                    mPausing = true;
                    stopPlay(false);
                }
            }
            if (intent.getAction().equals(App.MESSAGE_TOKEN_CHANGED)) {
                playPresent.getDailyData(appDefault.getUserData());
            }
            if (intent.getAction().equals(App.MESSAGE_UPDATE_FOLLOW_DATA)) {
                int server_userId = intent.getIntExtra("serverUserId",0);
                int is_attention = intent.getIntExtra("isAttention",0);
                // A zero id means the broadcast carried no user, so it is ignored rather than
                // matched against a field that may still be 0.
                if(server_userId == 0){
                    return;
                }
                if(server_userId == serverUserId){
                    isAttention = is_attention;
                    // Counts by direction only: any broadcast with isAttention 1 adds one and
                    // anything else subtracts one. Two equal broadcasts in a row move the count
                    // twice, e.g. 10 becomes 12.
                    attentionNum = (isAttention == 1) ? attentionNum + 1 : attentionNum - 1;
                    followText.setVisibility((is_attention==1)?View.GONE:View.VISIBLE);
                    if(txtPopularity!=null){
                        txtPopularity.setText("人气:"+attentionNum);
                    }
                    if(anchorDialog!=null&&anchorDialog.isShowing()){
                        anchorDialog.updateAnchorInfoData(isAttention,attentionNum);
                    }
                }
            }
            if (intent.getAction().equals(App.MESSAGE_PAGE_BACKGROUND)) {
                boolean pageBackground = false;

                // Despite the name, true here is the branch that resumes playback, and false
                // pauses and stops it.
                pageBackground = intent.getExtras().getBoolean("app_background");
                app_background = pageBackground;
                if(app_background){
                    // Type 2 means playback was closed by the close broadcast, so coming back must
                    // not restart it.
                    if(liveType != 2){
                        tcVideoView.resume();
                        // Playback is restarted only when it was paused by this receiver or the
                        // close broadcast, and only if a URL was kept.
                        if (mPausing) {
                            mPausing = false;
                            if (!TextUtils.isEmpty(tcVideoView.mPlayUrl)) {
                                tcVideoView.startPlay(tcVideoView.mPlayUrl);
                            }
                        }
                    }
                }else{
                    tcVideoView.pause();
                    mPausing = true;
                    stopPlay(false);
                }
            }
        }
    }

}
