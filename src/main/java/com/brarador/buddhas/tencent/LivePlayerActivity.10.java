package com.brarador.buddhas.tencent;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.google.android.flexbox.FlexboxLayout;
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
import com.brarador.buddhas.tencent.linkmic.TCLinkMicPlayView;
import com.brarador.buddhas.tencent.linkmic.TCLinkMicPublishView;
import com.brarador.buddhas.tencent.linkmic.TCLivePlayListenerImpl;
import com.brarador.buddhas.tencent.linkmic.TCLivePublishListenerImpl;
import com.brarador.buddhas.tencent.logic.LPChatMsgListAdapter;
import com.brarador.buddhas.tencent.logic.LPChatRoomMgr;
import com.brarador.buddhas.tencent.logic.TCChatEntity;
import com.brarador.buddhas.tencent.logic.TCSimpleUserInfo;
import com.brarador.buddhas.tools.SoftKeyBoardListener;
import com.brarador.buddhas.utils.DivergeViewUtils;
import com.brarador.buddhas.utils.PictureUtil;
import com.brarador.buddhas.widget.FubaoImageView;
import com.brarador.buddhas.widget.WishGiftView;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import java.util.ArrayList;
import pub.devrel.easypermissions.EasyPermissions;

/*观众端Activity */
public class LivePlayerActivity extends BaseActivity implements LivePlayerPresent.LivePlayView,
        TCLivePlayListenerImpl.ITCLivePlayListener, LPChatRoomMgr.OnLPChatRoomListener, EasyPermissions.PermissionCallbacks, VirtualHelper.OnVirtualListener,
        LPChatMsgListAdapter.ItemOnClickListener, View.OnClickListener, GiftViewDialog.OnGiftViewCallBack, GuideRegisterDialog.OnGuideRegisterListener,
        IssuanceNoticeDialog.OnNoticeIssuanceListener, AnchorInfoDialog.OnAnchorInfoCallBack,
        LiveShareDialog.OnLiveShareListener, ShareVideoDialog.OnShareLiveVedioOrShot, LiveFBSendDialog.OnLiveFBSendListener,
        LiveFBGivedDialog.OnLiveFBGivedListener, LiveFBOpenDialog.OnLiveFBOpenListener, LiveFBStatusDialog.OnLiveFBStatusListener,
        AttentionDialog.OnAttentionListener, SoftKeyBoardListener.OnSoftKeyBoardChangeListener, LiveWebViewDialog.OnLiveWebListener,
        LiveRankingDialog1.OnLiveRankingListener, LiveDesireDialog.OnLiveRankingListener, LiveFieldGagDialog.OnLiveFieldGagListener,
        LiveMoreMenuAdminDialog.OnLiveMenuListener, MessageDialog.OnLiveMessageListener, UserInfoDialog.OnUserInfoCallBack {

    String playurl;
    int shareLiveid;
    int shareType;
    String sliveid;

    TCLinkMicPlayView tcVideoView = null;//观看直播View

    ImageView mLoadingView = null;//主界面的封面图
    TCLinkMicPublishView tcLinkMicPlayView = null;//连麦推流View
    TCSwipeAnimationController tcswipeAnimationController = null;//直播间左右滑动控制界面显示View
    View vRecordContent = null;//小视频拍摄记录View
    RelativeLayout viewFrame = null;
    DivergeViewUtils divergeViewUtils = null;//礼物发散效果View
    ImageView heartImage = null;//小喇叭动画View
    TextView txtUserNumber = null;//用户头像 和直播间人数View
    LinearLayout rightMenuLayout = null;//右侧按钮菜单
    ImageView linMicImage = null;//连麦管理按钮
    View backImage = null;//屏幕缩小显示View

    LinearLayout inputMsgLayout = null;//聊天布局
    EditText inputMsgEdit = null;//输入框View
    FlexboxLayout mFlexboxLayout = null;//键盘自定义容器View
    View closeFrame = null;//半屏模式显示关闭按钮

    View vSharePicture = null;

    Handler mHandler = new Handler();
    ArrayList<TCChatEntity> mArrayListChatEntity = new ArrayList<>();//消息列表数据源
    LPChatMsgListAdapter mChatMsgListAdapter = null;//消息列表适配器

    LivePlayerPresent playPresent = null;//网络请求Present
    LiveMoreMenuAdminDialog moreMenuAdminDialog = null;

    WishGiftView vWishGiftView = null;

    App appDefault = null;
    LPChatRoomMgr mTCChatRoomMgr = null;//聊天室
    int screenMode = 0; //横竖屏模式
    int liveVChatRoomID = 0; //房间号
    String livePlayUrl = ""; //直播地址
    String userIMUserId = "";//用户对应的IM_ID
    String userNickname = "";//昵称
    String userPicurl = ""; //头像
    int serverUserId = 0; //UserID
    String pusherIMUserId = "";//主播对应IM_ID
    int usertype = 10; //用户的身份
    boolean isLiveManager = false;//是否是直播间管理员
    boolean isLiveShow = true;//是否显示在前台
    boolean isViewCovered = false;//界面是否被遮挡
    //福报
    FubaoImageView fubaoIconImage = null;//福报小图标
    boolean shareFubao = false;//是否分享之后领取福报
    String shareFile_id = "";//小视频和图片分享回调ID

    /*连麦被主播踢出*/
    private void handleKickOutLinkMicMsg(TCSimpleUserInfo userInfo, SimpleTIMInfo simpleTIMInfo) {
        // mPending is set only after a link-mic push has been started, so a kick message arriving
        // when no link-mic is running is ignored.
        if (tcLinkMicPlayView.mPending) {
            // Only a kick sent by the host's IM id is acted on; kick messages from any other
            // sender are dropped silently.
            if (userInfo.userid.equals(pusherIMUserId)) {//由主播发起
                doToast(simpleTIMInfo.reason);
                // Only when the link-mic view is currently the large one is the layout swapped
                // back first, so that the host stream is restored to the large slot before the
                // link-mic view is released.
                if (tcLinkMicPlayView.getLayoutParams().width > tcVideoView.getLayoutParams().width) {
                    switchPlayView();
                }
                tcLinkMicPlayView.release();
                //重新拉取主播的直播流
                stopPlay(false);
                startPlay(null);
            }
        }
    }

    /*房间相关系统消息*/
    public void handleRoomPromptMsg(TCSimpleUserInfo userInfo, SimpleTIMInfo simpleTIMInfo) {
        notifyMsg(mTCChatRoomMgr.getChatMsgEntity(25, false, false, userInfo, simpleTIMInfo));
    }

    /*连麦语音操作 */
    public void handleLinkMicVoiceMsg(TCSimpleUserInfo userInfo, SimpleTIMInfo simpleTIMInfo) {
        //连麦语音
        UserData userData = App.getApplication().getUserData();
        // A voice link-mic message about the current user is skipped; it is applied only when it
        // targets someone else or no user is logged in.
        if (userData == null || !simpleTIMInfo.chatUserid.equals(userData.getUserid() + "")){
            // chatStatus 0 turns pure voice link-mic off; any other value, not just 1, turns it
            // on.
            if (simpleTIMInfo.chatStatus == 0){
                tcLinkMicPlayView.setLiveVoiceLinkMic(false,simpleTIMInfo.chatNotice);//close
            }else {
                tcLinkMicPlayView.setLiveVoiceLinkMic(true,simpleTIMInfo.chatNotice);//open
            }
        }
    }

    private void notifyMsg(final TCChatEntity entity) {
        if (entity == null) {
            return;
        }
        // The list change and the adapter notify are posted to mHandler so that every message,
        // whatever thread it comes from, reaches the list in post order on the handler's thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Once the list grows past 1000 entries it is trimmed from the oldest end down to
                // 900, so trimming happens in batches of about 100 rather than on every message.
                // For example, 1001 entries become 900 before the new one is added.
                if (mArrayListChatEntity.size() > 1000) {//规定最大条数
                    while (mArrayListChatEntity.size() > 900) {
                        mArrayListChatEntity.remove(0);
                    }
                }
                // When the new message and the last stored one are both type 2, the old one is
                // replaced instead of appended, so runs of type 2 messages show only the latest.
                // This check needs at least two entries; with one entry it does not run.
                if (mArrayListChatEntity.size() > 1) {
                    TCChatEntity data = mArrayListChatEntity.get(mArrayListChatEntity.size() - 1);
                    if (entity.getType() == 2 && entity.getType() == data.getType()) {
                        mArrayListChatEntity.remove(data);
                    }
                }

                mArrayListChatEntity.add(entity);
                mChatMsgListAdapter.notifyItemChanged(entity);
            }
        });
    }
    //操作连麦自己成功操作
    @Override
    public void checkLinMicResult(int state,String msg,int voicestate){

        if (state == 0) {
            if (moreMenuAdminDialog != null){
                moreMenuAdminDialog.setLinkmicSelect(true);
            }
            linMicImage.setSelected(true);
            // voicestate 1 means a pure audio push; any other value pushes video.
            tcLinkMicPlayView.setEnablePureAudioPush((voicestate == 1)?true:false);
            doToast(msg);
        } else{
            if (moreMenuAdminDialog != null){
                moreMenuAdminDialog.setLinkmicSelect(false);
            }
            linMicImage.setSelected(false);
            doToast(msg);
        }
    }
    @Override
    public void getLinMicResult(int state, String msg, String playurl, String pushurl, String sliveid) {
        UserData userData = appDefault.getUserData();

        // playurl and sliveid are kept before the state check because onPlayUrlLinkMicResult reads
        // them later, when it builds the join message.
        this.playurl = playurl;
        this.sliveid = sliveid;
        if (state == 0) {
            tcLinkMicPlayView.initLinkMicView(screenMode, userNickname + "  观禅号:" + userData.getGuanNumber());
            tcLinkMicPlayView.setPushListener(new TCLivePublishListenerImpl.ITCLivePlayListener() {
                @Override
                public void onLivePlayEvent(String mPlayUrl, int event, Bundle param) {
                    switch (event) {
                        // These events are treated as push failure. The layout is swapped back if
                        // needed, the host is told the link-mic ended, and the push view is
                        // released.
                        case -2302:
                        case -2301:
                        case 2006:
                            if (tcLinkMicPlayView.getLayoutParams().width > tcVideoView.getLayoutParams().width) {
                                switchPlayView();
                            }
                            Toast.makeText(getApplicationContext(), "推流失败，结束连麦" + event, Toast.LENGTH_SHORT).show();
                            mTCChatRoomMgr.sendExitLinkMicMessage(getSimpleUserInfo(),
                                    new SimpleTIMInfo(serverUserId + "", pusherIMUserId, "用户连麦推流失败"));//发送退出连麦消息
                            tcLinkMicPlayView.release();
                            // The stream is restarted only if the player has already moved off the
                            // host's normal URL, which means a low-latency stream had been
                            // started.
                            if (!tcVideoView.mPlayUrl.equals(livePlayUrl)) { //恢复播放主播的直播流
                                stopPlay(false);
                                startPlay(null);
                            }
                            break;
                        case 1002:
                            // isFirst makes the low-latency play URL request happen only on the
                            // first 1002 event of this push, not on every later one.
                            if (tcLinkMicPlayView.isFirst) { //首次推流成功后请求低延时播放地址
                                tcLinkMicPlayView.isFirst = false;
                                playPresent.requestPlayUrlLinkMic(userData, livePlayUrl);
                            }
                            tcLinkMicPlayView.stopLoading();
                            break;
                    }
                }

                @Override
                public void onLivePlayNetStatus(String playUrl, Bundle status) {

                }

                @Override
                public void onKickOutLinkMicMember(int state, String userId) {
                    switch (state) {
                        case -1:
                            doToast("连麦超时");
                            break;
                        // State 1 ends the link-mic and reconnects to the host's normal stream.
                        // State -1 only shows a toast and leaves the push running.
                        case 1:
                            mTCChatRoomMgr.sendExitLinkMicMessage(getSimpleUserInfo(),
                                    new SimpleTIMInfo(serverUserId + "", pusherIMUserId, "对方已结束连麦"));//发送退出连麦消息
                            tcLinkMicPlayView.release();
                            stopPlay(false);
                            startPlay(null);
                            break;
                    }
                }

                @Override
                public void onSwitchPlay(boolean isSwitch, TXCloudVideoView liveView) {
                    switchPlayView();
                }

            });
            tcLinkMicPlayView.startLoading();
            // mPending is set before the push starts, so a kick message that arrives during
            // startup is still handled by handleKickOutLinkMicMsg.
            tcLinkMicPlayView.mPending = true;
            tcLinkMicPlayView.startPlay(pushurl);
        } else {
            mTCChatRoomMgr.sendExitLinkMicMessage(getSimpleUserInfo(),
                    new SimpleTIMInfo(serverUserId + "", pusherIMUserId, "对方请求连麦推流地址失败"));
            doToast(msg + " 错误码:" + state);
        }
    }

    /*低延时推流onPlayUrlLinkMic回调 */
    @Override
    public void onPlayUrlLinkMicResult(int state, String msg, String livePlayUrl) {
        if (state == 0) {
            // The current player is stopped and playback restarts on the low-latency URL the
            // server returned, which keeps the viewer in sync with their own push.
            stopPlay(true);
            startPlay(livePlayUrl);
            UserData userData = appDefault.getUserData();
            final TCSimpleUserInfo selfInfo = new TCSimpleUserInfo(userIMUserId, sliveid, getUserName(userData), userPicurl,
                    userData.getUserlevel(), userData.getGrade(), userData.getGradeicon(), getUserRole(userData), (isLiveManager == true) ? 1 : 0);
            //发送加入连麦成功消息
            mTCChatRoomMgr.sendJoinLinkMicMessage(selfInfo,
                    new SimpleTIMInfo(String.valueOf(serverUserId), "", pusherIMUserId, playurl, ""));
            // The small and large windows are swapped only for a video push; with a pure audio
            // push the host stays in the large window.
            if (!tcLinkMicPlayView.isEnablePureAudioPush()) {
                switchPlayView();
            }
        } else {
            mTCChatRoomMgr.sendExitLinkMicMessage(getSimpleUserInfo(),
                    new SimpleTIMInfo(serverUserId + "", pusherIMUserId, "获取主播的低延时流失败"));
            doToast(msg + " 错误码:" + state);
        }
    }

    //切换大小窗
    public void switchPlayView() {
        FrameLayout.LayoutParams tmpLayouParams = (FrameLayout.LayoutParams) tcLinkMicPlayView.getLayoutParams();
        FrameLayout.LayoutParams tmpLayouParams1 = (FrameLayout.LayoutParams) tcVideoView.getLayoutParams();
        // The two views swap layout params, and the view that is now small is raised above the
        // large one. The overlay views are raised after it in a fixed order, so that the loading
        // cover and close button always end up on top.
        if (tmpLayouParams.width > tmpLayouParams1.width) {
            tcLinkMicPlayView.setLinkParams(tmpLayouParams1);
            tcVideoView.setLinkParams(tmpLayouParams);
            tcVideoView.bringToFront();
            viewFrame.bringToFront();
            tcLinkMicPlayView.bringToFront();
            backImage.bringToFront();
            vRecordContent.bringToFront();
            mLoadingView.bringToFront();
            closeFrame.bringToFront();
        } else {
            tcLinkMicPlayView.setLinkParams(tmpLayouParams1);
            tcVideoView.setLinkParams(tmpLayouParams);
            tcLinkMicPlayView.bringToFront();
            viewFrame.bringToFront();
            tcVideoView.bringToFront();
            backImage.bringToFront();
            vRecordContent.bringToFront();
            mLoadingView.bringToFront();
            closeFrame.bringToFront();
        }
    }

    //设置键盘输入框显示
    private void showMsgInput(boolean isbox) {
        inputMsgLayout.requestFocus();
        mFlexboxLayout.setVisibility((isbox == true) ? View.VISIBLE : View.GONE);
        InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(inputMsgEdit, InputMethodManager.SHOW_FORCED);
    }
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(inputMsgEdit.getWindowToken(), 0);
    }

    //显示隐藏右侧 全屏按钮头像等..
    public void setRightViewShow(int screenMode,boolean isShow){
        // Screen mode 1 is full screen. In other modes these views are left as they are.
        if (screenMode != 1){//只用于全屏显示 小屏不用显示
            return;
        }
        // This returns early if any of these views is not yet created. txtUserNumber and
        // vWishGiftView are not checked here.
        if (backImage == null || heartImage == null || divergeViewUtils == null || divergeViewUtils.getDivergeView() == null || rightMenuLayout == null){
            return;
        }
        backImage.setVisibility(isShow?View.VISIBLE:View.GONE);
        divergeViewUtils.getDivergeView().setVisibility(isShow?View.VISIBLE:View.GONE);
        heartImage.setVisibility(isShow?View.VISIBLE:View.GONE);
        txtUserNumber.setVisibility(isShow?View.VISIBLE:View.GONE);
        // The wish gift view is toggled only for user type 11; for other types its visibility is
        // left unchanged.
        if (usertype == 11){
            vWishGiftView.setVisibility(isShow?View.VISIBLE:View.GONE);
        }
        rightMenuLayout.setVisibility(isShow?View.VISIBLE:View.GONE);
    }

    @Override
    public void shareLiveVedioOrShot(String title, String message, String image, String path,SHARE_MEDIA share_media,String vedioPath,String coverPath){
        // A non-empty video path takes priority; coverPath is checked only when there is no video.
        if (!TextUtils.isEmpty(vedioPath)){//小视频分享
            shareType = 19;//小视频分享
            UMWeb mWeb = new UMWeb(path);
            mWeb.setTitle(title);
            mWeb.setThumb(new UMImage(LivePlayerActivity.this,image));
            mWeb.setDescription(message);//描述
            new ShareAction(LivePlayerActivity.this)
                    .withText(title)
                    .withMedia(mWeb)
                    .setPlatform(share_media)
                    .setCallback(umShareListener)
                    .share();

        }else if(!TextUtils.isEmpty(coverPath)){
            shareType = 20;//直播截屏分享

            UMImage mShareImage = new UMImage(LivePlayerActivity.this,path);
            mShareImage.setTitle(title);
            mShareImage.setThumb(mShareImage);
            mShareImage.setDescription(message);

            new ShareAction(LivePlayerActivity.this)
                    .withText(title)
                    .withMedia(mShareImage)
                    .setPlatform(share_media)
                    .setCallback(umShareListener)
                    .share();
        }else {
            doToast("分享数据错误，请重试..");
        }
    }
    //直播间分享回调 或者直播截屏
    @Override
    public void onShareCallback(int type, int liveid, String file_id, boolean isOk,SHARE_MEDIA share_media,
                                String title,String message,String image,String path,String permit,int num,int id){
        // The type, live id and file id are stored before the branch so the share result listener
        // can read them later.
        this.shareType = type;//分享类型
        this.shareLiveid = liveid;
        this.shareFile_id = file_id;
        // When isOk is true, the share has already been done and only its reward follows. The
        // Fubao status is requested only when the share was for Fubao; otherwise the permit
        // message is shown.
        if (isOk){
            //分享后领取福报
            if (shareFubao && playPresent != null){
                playPresent.getFuBaoStatusData(appDefault.getUserData(),true,liveVChatRoomID);
            }else {
                doToast(permit);
            }
            // The wish gift count and id are updated only when num is positive.
            if (num > 0){
                vWishGiftView.setGiftId(id);
                vWishGiftView.setGiftNumer(num);
            }
            return;
        }else{
            // Type 27 shares a bitmap drawn from vSharePicture, which is then hidden again.
            if (type == 27) { //视频封面分享
                Bitmap bitmap = PictureUtil.getBitmapByView(vSharePicture);
                UMImage mShareImage = new UMImage(LivePlayerActivity.this,bitmap);
                mShareImage.setTitle(title);
                mShareImage.setThumb(mShareImage);
                mShareImage.setDescription(message);

                new ShareAction(LivePlayerActivity.this)
                        .withText(title)
                        .withMedia(mShareImage)
                        .setPlatform(share_media)
                        .setCallback(umShareListener)
                        .share();
                vSharePicture.setVisibility(View.GONE);
            }else {
                // A path ending in .jpg or .png is shared as an image; any other path is shared as
                // a web link with a thumbnail, which falls back to the launcher icon when image is
                // empty.
                if (path.endsWith(".jpg") || path.endsWith(".png")){
                    UMImage mShareImage = new UMImage(LivePlayerActivity.this,path);
                    mShareImage.setTitle(title);
                    mShareImage.setThumb(mShareImage);
                    mShareImage.setDescription(message);
                    new ShareAction(LivePlayerActivity.this)
                            .withText(title)
                            .withMedia(mShareImage)
                            .setPlatform(share_media)
                            .setCallback(umShareListener)
                            .share();
                }else {
                    UMWeb web = new UMWeb(path);
                    web.setTitle(title);

                    UMImage mImage = null;//在此处进行图片加载
                    if  (TextUtils.isEmpty(image)){
                        mImage = new UMImage(LivePlayerActivity.this,R.mipmap.ic_launcher);
                    }else {
                        mImage = new UMImage(LivePlayerActivity.this,image);
                    }
                    web.setThumb(mImage);
                    web.setDescription(message);
                    new ShareAction(LivePlayerActivity.this).
                            withMedia(mImage).
                            withMedia(web).
                            setPlatform(share_media).
                            setCallback(umShareListener).share();
                }
            }
        }
    }
    /*福报标记动画 */
    private void setFuBaoIconAnim(boolean isStart){
        if (isStart){
            if (fubaoIconImage != null){
                // The animation is started only when it is not already running, so repeated calls
                // do not restart it.
                if (fubaoIconImage.isRunning() == false){
                    fubaoIconImage.setFrameAnimation();
                }
            }
        }else{
            if (fubaoIconImage != null){
                // The icon is reset to the static image only while the animation is running.
                if (fubaoIconImage.isRunning() == true){
                    fubaoIconImage.setMyImageResource(R.drawable.image_fubao_live_icon1);
                }
            }
        }
    }
    @Override
    public void onFBStatusResult(int is_open, int vpacket_id, String file_id,String rule_path,boolean isShare) {
        // Fubao results are shown only when the activity is in the foreground, no dialog covers
        // it, and the swipe layer is visible; otherwise the result is dropped.
        if (isLiveShow == true && isViewCovered == false && tcswipeAnimationController.isViewShow()){
            // is_open 0 shows the open dialog, 1 stops the icon animation and shows the rules
            // unless this came from a share, and 2 or 3 show the share dialog. Any other value
            // does nothing.
            if (is_open == 0){
                setFubaoOpen();
            }else if (is_open == 1){
                setFuBaoIconAnim(false);
                if (isShare == false){//非分享时显示福包规则
                    setWebViewPage(false,"福包规则",rule_path,0,false);
                }
            }else if (is_open == 2 || is_open == 3){
                setFubaoShare(vpacket_id,file_id);
            }
        }
    }

    @Override
    public void onLiveFBDismiss(boolean isCanExit) {
        // The view counts as covered while the closed dialog did not allow exit. This blocks later
        // Fubao results and controls whether screen switching is allowed.
        isViewCovered = !isCanExit;
        setJumpScreen(isCanExit);
        setOnAttentionDialogShow();
    }
}
