package com.brarador.buddhas.tencent;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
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
import com.brarador.buddhas.dialog.MessageDialog;
import com.brarador.buddhas.dialog.ShareVideoDialog;
import com.brarador.buddhas.dialog.Standard3Dialog;
import com.brarador.buddhas.dialog.UserInfoDialog;
import com.brarador.buddhas.pages.VoucherCenterPage;
import com.brarador.buddhas.tencent.linkmic.TCLinkMicPlayView;
import com.brarador.buddhas.tencent.linkmic.TCLinkMicPublishView;
import com.brarador.buddhas.tencent.linkmic.TCLivePublishListenerImpl;
import com.brarador.buddhas.tencent.logic.LPChatMsgListAdapter;
import com.brarador.buddhas.tencent.logic.LPChatRoomMgr;
import com.brarador.buddhas.tencent.logic.TCChatEntity;
import com.brarador.buddhas.tencent.logic.TCLocationHelper;
import com.brarador.buddhas.tencent.logic.TCSimpleUserInfo;
import com.brarador.buddhas.tools.SoftKeyBoardListener;
import com.brarador.buddhas.utils.DivergeViewUtils;
import com.brarador.buddhas.widget.FubaoImageView;
import com.tencent.rtmp.TXLivePusher;
import com.umeng.socialize.UMShareAPI;

import java.lang.ref.WeakReference;
import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class LivePublishActivity extends BaseActivity implements  TCLivePublishListenerImpl.ITCLivePlayListener, View.OnClickListener,
        TCLocationHelper.OnLocationListener,LivePushHelper.OnLivePushListener,LiveModeDialog.OnLiveModeCallBack,
        LiveBeautyDialog.OnLiveBeautyCallBack, LPChatRoomMgr.OnLPChatRoomListener, LPChatMsgListAdapter.ItemOnClickListener,
        LiveMoreMenuDialog.OnLiveMenuListener,LiveShareDialog.OnLiveShareListener,LiveFBSendDialog.OnLiveFBSendListener,
        LiveFBGivedDialog.OnLiveFBGivedListener,LiveFBOpenDialog.OnLiveFBOpenListener,LiveFBStatusDialog.OnLiveFBStatusListener,
        SoftKeyBoardListener.OnSoftKeyBoardChangeListener,IssuanceNoticeDialog.OnNoticeIssuanceListener, VirtualHelper.OnVirtualListener,
        LiveWebViewDialog.OnLiveWebListener, LiveDesireDialog.OnLiveRankingListener, LiveRankingDialog1.OnLiveRankingListener,
        LiveFieldGagDialog.OnLiveFieldGagListener, LinkMicListDialog.OnLickMicAgreeListener, EasyPermissions.PermissionCallbacks,
        LiveBlackListDialog.OnLiveBlackListener,UserInfoDialog.OnUserInfoCallBack, MessageDialog.OnLiveMessageListener,
        ShareVideoDialog.OnShareLiveVedioOrShot {
    TCLinkMicPublishView txcloudVideoView=null;       //主点
    TCLinkMicPlayView tcLinkMicPlayView=null;    //连麦视频
    int publisherMembernum;
    TextView setScreenText=null;            //横竖屏设置

    FrameLayout containerFrame=null;           //所有内容容器
    TextView txtUserNumber=null;                 //用户数
    View closePushImage=null;            //关闭直播界面

    TextView networkText=null;         //网络状态
    ImageView imgLinkSwitch=null;           //连麦、取消连麦
    View imgHuiXiang = null;


    FrameLayout closeFrame=null;      //直播结束页
    UserInfoDialog userInfoDialog=null;         //个人信息弹框
    LiveShareDialog liveShareDialog=null;         //分享弹框
    LiveFBSendDialog fbSendDialog=null;        //福包赠送
    LiveFBGivedDialog fbGivedDialog=null;     //福包分享赠送
    LiveFBOpenDialog fbOpenDialog=null;         //福包开启
    LiveFBStatusDialog fbStatusDialog=null;        //福包状态弹框
    LiveDesireDialog desireDialog=null;
    LiveRankingDialog1 rankingDialog=null;
    MessageDialog messageDialog=null;          //私信弹框
    Standard3Dialog standard3Dialog=null;                //确认弹框

    App appDefault=null;                    //应用实例
    LivePushHelper livePushHelper=null;    //推流帮助类
    VirtualHelper virtualHelper=null;             //虚拟观众帮助类
    private List<LiveRobot> robotList;

    DivergeViewUtils divergeViewUtils=null;   //动画工具类
    TCSwipeAnimationController animationController = null;    //注册左右滑菜单
    SoftKeyBoardListener softKeyListener=null;            //全屏模式下得软键盘
    LPChatRoomMgr lpChatRoomMgr=null;           //群聊信息

    boolean isPageCover=false;                        //是否是压着页面
    long mSecond=0;                  //直播时间
    int publisherLiveid=0;           //当前直播id
    int serverUserId=0;       //主播id

    TextView txtRecordStatu; // 录屏状态
    View vRecordContent; // 录屏内容
    //直播达到该秒数后显示imgHuiXiang
    int hxbtime=300;

    private long mLastClickTime = 0;                //上次点击时间

    FubaoImageView fubaoIconImage=null;        //福包图标
    boolean isViewCovered = false;                   //是否需要录屏

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        com.umeng.socialize.utils.Log.d("result", "onActivityResult");
        //登录结束
        if(requestCode==1&&resultCode==-1&&data!=null){
            boolean isLogin=data.getBooleanExtra("login",false);
            if(isLogin&&livePushHelper!=null){
                livePushHelper.getInfoData(publisherLiveid);
            }
        }
        //第二次登录结束
        else if(requestCode==2&&resultCode==-1&&data!=null){
            boolean isLogin=data.getBooleanExtra("login",false);
            if(isLogin){
                setGroupJoin();
                startPublish(false);
            } else{
                if(findViewById(R.id.setLiveLayout).getVisibility()==View.GONE){
                    setPublisherClose();
                } else{
                    finish();
                }
                appDefault.setUserData(null);
            }
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and never reaches the default handling, so the live can only be
        // left through the app's own close controls.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    //设置福包动画缩放与停止
    private  void setFuBaoIconAnim(boolean isStart){
        // Each branch checks isRunning first, so starting an animation that is running, or
        // stopping one that is not, is a no-op.
        if(isStart){
            if(fubaoIconImage!=null&&!fubaoIconImage.isRunning()){
                fubaoIconImage.setFrameAnimation();
            }
        } else{
            if(fubaoIconImage!=null&&fubaoIconImage.isRunning()){
                fubaoIconImage.setMyImageResource(R.drawable.image_fubao_live_icon1);
            }
        }
    }

    //福包状态回调
    @Override
    public void onFuBaoStatusCallback(int status,int type  ,String liveid, String rule_url, boolean isShare) {
        // Fubao status events are ignored while a dialog covers the page or the swipe-controlled
        // view is hidden. Status 0 opens, status 1 stops the icon animation and shows the rules
        // page unless sharing, and status 2 or 3 gives.
        if(!isPageCover&&animationController.isViewShow()){
            //开启
            if(status==0){
                setFubaoOpen();
            }
            else if(status==1){
                setFuBaoIconAnim(false);
                if(!isShare){
                    setWebViewPage(false,"福包规则",rule_url,0,false);
                }
            }
            //赠送
            else if(status==2||status==3){
                setFubaoShare(type,liveid);
            }
        }
    }

    //福包弹框关闭
    @Override
    public void onLiveFBDismiss(boolean dismiss) {
        // The dismiss flag is inverted: a closed dialog means the page is no longer covered. It is
        // also passed on so the orientation can go back to landscape.
        isPageCover= !dismiss;
        setJumpScreen(dismiss);
    }

    @Override
    public void onLiveFBSendListener(int err_code, UserData userData, TCChatEntity entity) {
        // 0 is success and is broadcast as a member message. 2 requires login and 3 opens the
        // recharge page with fromtype 1; any other code is silently ignored.
        if(err_code==0){
            handleFuBaoMemberMsg(true,getSimpleUserInfo(),new SimpleTIMInfo(entity));
        } else {
            if(err_code==2){
                startLoginRequest();
            }
            else if(err_code==3){
                Intent intent=new Intent(this, VoucherCenterPage.class);
                intent.putExtra("fromtype",1);
                startActivity(intent);
            }
        }
    }

    //点击赠送福包
    private void setFubaoSend() {
        // Only shown when not already showing. A logged-out user is sent to login instead, and the
        // screen is forced to portrait before the dialog opens.
        if(fbSendDialog!=null&&!fbSendDialog.isShowing()){
            if(appDefault.getUserData()==null){
                startLoginRequest();
            } else{
                setJumpScreen();
                fbSendDialog.setFBSendData(appDefault.getUserData(),serverUserId,publisherLiveid);
                fbSendDialog.show();
            }
        }
    }

    @Override
    public void onLiveFBGivedListener(int type, String liveid) {
        // Debounce: a second call within 1000 ms of the last one is ignored, but the timestamp is
        // still updated below, so rapid repeated taps keep extending the quiet window.
        if (0 == mLastClickTime || System.currentTimeMillis() - mLastClickTime > 1000) {
            //转发
            liveShareDialog.setShareData(1,type,true);
            liveShareDialog.show();
        }
        mLastClickTime = System.currentTimeMillis();
    }

    public void setFubaoShare(int type, String liveid){
        if(fbGivedDialog!=null&&!fbSendDialog.isShowing()){
            fbGivedDialog.setGivedData(type, liveid);
            fbGivedDialog.show();
        }
    }

    @Override
    public void onLiveFBOpenListener() {
        if(livePushHelper!=null){
            livePushHelper.getFuBaoOpenData(publisherLiveid);
        }
    }

    public void setFubaoOpen(){
        // The giving dialog is closed first so the open dialog never stacks over it.
        if(fbGivedDialog!=null){
            fbGivedDialog.dismiss();
        }
        if(fbOpenDialog!=null&&!fbOpenDialog.isShowing()){
            fbOpenDialog.show();
        }
    }

    @Override
    public void onLiveFBStatusListener() {
        setFubaoSend();
    }

    //打开福包回调
    @Override
    public void onFuBaoOpenCallback(UserData userData, int status, String msg, String notice,int is_animate) {
        //根据is_animate开始或停止福包动画
        setFuBaoIconAnim(is_animate == 1);

        // The status dialog is dismissed and re-shown so the new image and notice are applied.
        // Only status 0 posts a "got fubao" chat message; statuses 1 and 2 only change the image.
        if(fbStatusDialog!=null){
            fbStatusDialog.dismiss();
            if(status==0){
                handleFuBaoMemberGetMsg(true,getSimpleUserInfo(),new SimpleTIMInfo(msg));
                fbStatusDialog.setLiveFBStatusImage(R.drawable.image_fubao_status_normal);
            } else if(status==1){
                fbStatusDialog.setLiveFBStatusImage(R.drawable.image_fubao_status_has_get);
            } else if(status==2){
                fbStatusDialog.setLiveFBStatusImage(R.drawable.image_fubao_status_noone);
            }
            fbStatusDialog.setLiveFBStatusMsg(notice);
            fbStatusDialog.setLiveFBStatusShow(true);
            fbStatusDialog.show();
        }
    }

    //连麦权限回调
    @Override
    public void onLinkMicPermissionCallback(String message, int linkmic) {
        doToast(message);
        // linkmic == 1 marks the switch as selected, and the same value is relayed to the chat
        // room.
        imgLinkSwitch.setSelected(linkmic==1);
        lpChatRoomMgr.sendLinkmicMessage(getSimpleUserInfo(),linkmic,message);
    }

    //连麦混流回调
    @Override
    public void onLinkMicMixStreamCallback(int errCode, String message, String sliveid, String nickname) {
        // An empty sliveid means a mix without a specific link-mic partner, where a failure is
        // only toasted. With a sliveid, failure asks the host whether to retry or drop the link.
        if(TextUtils.isEmpty(sliveid)) {
            if(errCode == 0) {
                //发送消息，连接混流成功
                if(tcLinkMicPlayView.isEnablePureAudioPush()){
                    lpChatRoomMgr.sendLinkVoiceMessage(getSimpleUserInfo(),0,tcLinkMicPlayView.linMicInfo,tcLinkMicPlayView.mServerUserID);
                }
            }else {
                doToast(message);
            }
        }else {
            if(errCode == 0) {
                //发送消息，连接混流成功
                if(tcLinkMicPlayView.isEnablePureAudioPush()){
                    lpChatRoomMgr.sendLinkVoiceMessage(getSimpleUserInfo(),1,tcLinkMicPlayView.linMicInfo,tcLinkMicPlayView.mServerUserID);
                }
                //显示房间消息，主播连麦成功
                handleRoomMsg(true,new TCSimpleUserInfo("","","",0,0,0,0,0),new SimpleTIMInfo(nickname +"与主播正在连麦"));
            }else {
                confirmDialog.setMsgTitle("连麦混流失败");
                confirmDialog.setMessage("是否重新请求连麦混流");
                confirmDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // If the link-mic view is currently the larger one, the views are swapped
                        // back before releasing it, so the host's own view is not left at the
                        // small size.
                        if(tcLinkMicPlayView.getLayoutParams().width>txcloudVideoView.getLayoutParams().width){
                            switchPlayView();
                        }
                        lpChatRoomMgr.sendKickOutLinkMicMessage(getSimpleUserInfo(),new SimpleTIMInfo("",tcLinkMicPlayView.mUserID,"","","请求混流失败"));
                        tcLinkMicPlayView.release();
                        txcloudVideoView.setVideoQuality(1,false,false);
                        dialog.dismiss();
                    }
                });
                confirmDialog.setPositiveButton("重试", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Retry resends the same mix request. Orientation is sent as 0 when the
                        // screen toggle is selected and 1 otherwise, and pure audio is sent as 1
                        // or 0.
                        livePushHelper.setLiveMixStreamLinkMic(serverUserId,publisherLiveid,tcLinkMicPlayView.mServerUserID,
                                setScreenText.isSelected()?0:1,tcLinkMicPlayView.isEnablePureAudioPush()?1:0,sliveid,nickname);
                        dialog.dismiss();
                    }
                });
                confirmDialog.show();
            }
        }
    }

    //用户个人信息弹框回调
    @Override
    public void onUserInfoCallBack(int infoType, TCChatEntity data, int userId, int isShutup) {
        // The user is read once and captured by the confirm callbacks below, so they act on the
        // user present when the dialog was opened.
        final UserData userData=App.getApplication().getUserData();
        switch (infoType){
            //私信
            case 2:
                if(isLiveClose()){
                    if(messageDialog==null){
                        messageDialog=new MessageDialog(this,setScreenText.isSelected()?0:1);
                        messageDialog.setMessageListener(this);
                    }
                    messageDialog.setMessageParam(-1, data.getNickName(),userId,false);
                    messageDialog.show();
                }
                break;
            //禁言
            case 3:
                // The host cannot gag themselves; compared by user id.
                if(userId==userData.getUserid()){
                    doToast("主播不能禁言自己");
                } else{
                    // isShutup == 1 means the user is already gagged, so the same action toggles
                    // it off.
                    standard3Dialog.setMessageContent(isShutup == 1 ? "请确认将该用户解除禁言?" : "请确认将该用户禁言?");
                    standard3Dialog.setNegativeClick("取消", null);
                    standard3Dialog.setPositiveClick("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            if(livePushHelper!=null){
                                livePushHelper.setMemberGagData(userData,serverUserId,data,isShutup,publisherLiveid);
                            }
                        }
                    });
                    standard3Dialog.show();
                }
                break;
            //拉黑
            case 4:
                standard3Dialog.setMessageContent(isShutup == 1 ? "请确认将该用户解除黑名单?" : "请确认将该用户加入黑名单?");
                standard3Dialog.setNegativeClick("取消", null);
                standard3Dialog.setPositiveClick("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if(livePushHelper!=null){
                            // Blacklisting reuses the gag request with live id 0, which separates
                            // it from a gag made in this live.
                            livePushHelper.setMemberGagData(userData,serverUserId,data,isShutup,0);
                        }
                    }
                });
                standard3Dialog.show();
                break;
            case 5:
                // Ranking and desire dialogs open only when no private-message dialog is showing
                // and the live-end page is not visible.
                if(rankingDialog!=null&&(messageDialog==null||!messageDialog.isShowing())){
                    if(isLiveClose()){
                        rankingDialog.show();
                    }
                }
                break;
            case 6:
                if(desireDialog!=null&&(messageDialog==null||!messageDialog.isShowing())){
                    if(isLiveClose()){
                        desireDialog.show();
                    }
                }
                break;
            default:
                break;

        }
    }

    //用户信息回调
    @Override
    public void onOpenUserInfoDialog(int type,TCChatEntity data) {
        if(userInfoDialog!=null&&isLiveClose()){
            userInfoDialog.initUserId(data,serverUserId,publisherLiveid,type,false,true);
            userInfoDialog.show();
        }
    }

    //用户信息弹框回调
    @Override
    public void onDismiss(boolean dismiss) {
        onViewDismiss(dismiss);
    }

    //退出全屏模式
    public void setJumpScreen(){
        setJumpScreen(true,false);
    }

    //进入全屏模式
    public void setJumpScreen(boolean dismiss){
        setJumpScreen(false,dismiss);
    }

    //切换横竖屏
    public void setJumpScreen(boolean portrait, boolean dismiss){
        // Portrait is forced only when the screen toggle is not selected. The soft-keyboard
        // listener is told the activity is hidden beforehand.
        if(portrait){
            if(!setScreenText.isSelected()){
                if(softKeyListener!=null){
                    softKeyListener.setActivityHide(true);
                }
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } else{
            // Landscape is restored only when the toggle is not selected, the caller reports a
            // dismissal and the device is currently in portrait, so repeated calls do nothing.
            if (!setScreenText.isSelected()&&dismiss&&getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                if(softKeyListener!=null){
                    softKeyListener.setActivityHide(false);
                }
            }
        }
    }

    public boolean isLiveClose(){
        // True when the end page is absent or not visible; despite the name, true means the live
        // is still on screen.
        return closeFrame==null||closeFrame.getVisibility()!=View.VISIBLE;
    }

    /**
     * Re-invoked by EasyPermissions after request 1012 is granted. With storage permission, the
     * live overlay and close button are hidden and recording mode is shown; without it, permission
     * is requested again.
     */
    @AfterPermissionGranted(1012)
    public void saveFilePermission(){
        if(EasyPermissions.hasPermissions(this,Manifest.permission.WRITE_EXTERNAL_STORAGE)){
            isViewCovered = true;
            containerFrame.setVisibility(View.GONE);
            closePushImage.setVisibility(View.GONE);
            vRecordContent.setVisibility(View.VISIBLE);
            txtRecordStatu.setText("长按开始录制");
        } else{
            EasyPermissions.requestPermissions(this, "请打开本地存储权限", 1012,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }



    //处理handler信息
    private static class LiveHandler extends Handler {
        /**
         * The activity is held weakly so queued messages do not keep a destroyed activity alive;
         * every message is dropped once it has been collected.
         */
        private WeakReference<LivePublishActivity> mActivity;
        public LiveHandler(LivePublishActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            LivePublishActivity activity = mActivity.get();
            if (activity != null) {
                switch (msg.what) {
                    case 1:
                        if(activity.txtUserNumber!=null){
                            activity.txtUserNumber.setText("观众:"+activity.publisherMembernum);
                        }
                        break;
                    //定时，获取数据
                    case 2:
                        //每分钟第10秒处理虚拟进场
                        if(activity.virtualHelper!=null&&activity.mSecond%60==10){
                            activity.virtualHelper.setMinuteEnter(activity.mSecond, activity.publisherMembernum,activity.robotList);
                        }
                        //获取房间成员
                        if(activity.livePushHelper!=null&&activity.mSecond%60==0){
                            activity.livePushHelper.getUserList(activity.appDefault.getUserData(),activity.serverUserId);
                        }
                        //每5分钟的前20秒播放动画
                        if(activity.divergeViewUtils!=null&&!activity.isPageCover&&activity.mSecond%300<20){
                            activity.divergeViewUtils.addFlar();
                        }
                        //直播时长达到hxbtime后显示imgHuiXiang
                        if(activity.mSecond>= activity.hxbtime&&activity.imgHuiXiang.getVisibility()==View.GONE&&!activity.imgHuiXiang.isSelected()){
                            if(!activity.isFinishing()){
                                activity.imgHuiXiang.setVisibility(View.VISIBLE);
                            }
                        }
                        break;
                    case 3:
                        if(activity.networkText!=null){
                            int SPD = msg.arg1;
                            // The rate from msg.arg1 in Kb/s picks one text color at 100 or more
                            // and another below 100.
                            activity.networkText.setTextColor(SPD>=100?0xFF0DBC18:0xFFFF7700);
                            activity.networkText.setText(SPD+"Kb/s");
                        }
                        break;
                    default:
                        break;
                }
            }
            super.handleMessage(msg);
        }
    }



    //接收信息
    private class PublisherBroadcastReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the background broadcast is handled. When the app goes to the background, the
            // push listener is re-attached to this activity, unless the activity is finishing.
            if(intent.getAction().equals(App.MESSAGE_PAGE_BACKGROUND)){
               boolean app_background= intent.getExtras().getBoolean("app_background");
                if(app_background&&txcloudVideoView!=null&&!isFinishing()){
                    txcloudVideoView.setPushListener(LivePublishActivity.this);
                }
            }
        }
    }

    //拨打电话监听
    private static class LivePhoneStateListener extends PhoneStateListener {
        /**
         * The pusher is held weakly so this listener never extends the pusher's lifetime;
         * call-state changes after it is collected do nothing.
         */
        WeakReference<TXLivePusher> mPusher;
        public LivePhoneStateListener(TXLivePusher pusher) {
            mPusher = new WeakReference<TXLivePusher>(pusher);
        }
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            TXLivePusher pusher = mPusher.get();
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    if (pusher != null){
                        pusher.resumePusher();
                    }
                    break;
                // Both an active call and a ringing phone pause the push, and only the idle state
                // resumes it, so a ringing call that is answered stays paused until the call ends.
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    if (pusher != null){
                        pusher.pausePusher();
                    }
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    if (pusher != null){
                        pusher.pausePusher();
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
