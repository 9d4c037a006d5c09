package com.brarador.buddhas.tencent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.brarador.buddhas.App;
import com.brarador.buddhas.BaseActivity;
import com.brarador.buddhas.R;
import com.brarador.buddhas.UserData;
import com.brarador.buddhas.dialog.AdmixtureDialog;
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
import com.brarador.buddhas.dialog.SelectEducationDialog;
import com.brarador.buddhas.dialog.ShareVideoDialog;
import com.brarador.buddhas.dialog.Standard2Dialog;
import com.brarador.buddhas.dialog.Standard3Dialog;
import com.brarador.buddhas.dialog.StandardDialog;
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
import com.brarador.buddhas.tools.SoftKeyBoardListener;
import com.brarador.buddhas.utils.AppUtils;
import com.brarador.buddhas.utils.DensityUtil;
import com.brarador.buddhas.utils.DivergeViewUtils;
import com.brarador.buddhas.utils.MarqueeManager;
import com.brarador.buddhas.utils.MemberInUtils;
import com.brarador.buddhas.widget.FubaoImageView;
import com.brarador.buddhas.widget.SpecialGiftView;
import java.util.List;
import java.util.Locale;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Broadcaster-side live room screen. It receives callbacks from the push helper, chat room,
 * location helper and the many live dialogs, and it owns the push session, the overlays and the
 * close summary.
 */
public class LivePublishActivity extends BaseActivity implements TCLivePublishListenerImpl.ITCLivePlayListener,
        View.OnClickListener, TCLocationHelper.OnLocationListener, LivePushHelper.OnLivePushListener,
        LiveModeDialog.OnLiveModeCallBack, LiveBeautyDialog.OnLiveBeautyCallBack, LPChatRoomMgr.OnLPChatRoomListener,
        LPChatMsgListAdapter.ItemOnClickListener, LiveMoreMenuDialog.OnLiveMenuListener,
        LiveShareDialog.OnLiveShareListener, LiveFBSendDialog.OnLiveFBSendListener,
        LiveFBGivedDialog.OnLiveFBGivedListener, LiveFBOpenDialog.OnLiveFBOpenListener,
        LiveFBStatusDialog.OnLiveFBStatusListener, SoftKeyBoardListener.OnSoftKeyBoardChangeListener,
        IssuanceNoticeDialog.OnNoticeIssuanceListener, VirtualHelper.OnVirtualListener,
        LiveWebViewDialog.OnLiveWebListener, LiveDesireDialog.OnLiveRankingListener,
        LiveRankingDialog1.OnLiveRankingListener, LiveFieldGagDialog.OnLiveFieldGagListener,
        LinkMicListDialog.OnLickMicAgreeListener, EasyPermissions.PermissionCallbacks,
        LiveBlackListDialog.OnLiveBlackListener, UserInfoDialog.OnUserInfoCallBack, MessageDialog.OnLiveMessageListener,
        ShareVideoDialog.OnShareLiveVedioOrShot {

    String publisherLocation;
    int publisherMembernum;
    String publisherTitle;
    private List<LiveRobot> robotList;
    TCLinkMicPublishView txcloudVideoView = null;
    TCLinkMicPlayView tcLinkMicPlayView = null;
    TextView setScreenText = null;//横屏切换按扭
    LinearLayout rightMenuLayout = null;

    TextView downTimeText = null;

    View vSharePicture = null;
    TextView txtShareTitle = null;
    TextView txtShareContent = null;
    ImageView txtShareHeader = null;
    ImageView closeAppImage = null;
    FrameLayout closeFrame = null;
    TextView totalText = null;
    TextView txtCloseAnchorName = null;
    ImageView imgCloseAnchorAvatar = null;
    TextView timeText = null;
    SpecialGiftView mSpecailGift = null;
    TextView membersText = null;
    TextView attentionText = null;
    TextView attentionCloseText = null;

    LoadingDialog loadDialog = null;
    SelectEducationDialog selectLiveKinds = null;
    LiveMoreMenuDialog moreMenuDialog = null;
    AdmixtureDialog admixtureDialog = null;
    IssuanceNoticeDialog noticeDialog = null;
    UserInfoDialog userInfoDialog = null;
    LiveShareDialog liveShareDialog = null;
    LiveFBSendDialog fbSendDialog = null;
    LiveFBGivedDialog fbGivedDialog = null;
    LiveFBOpenDialog fbOpenDialog = null;
    LiveFBStatusDialog fbStatusDialog = null;
    LiveWebViewDialog webViewDialog = null;
    LiveDesireDialog desireDialog = null;
    LiveRankingDialog1 rankingDialog = null;
    LiveFieldGagDialog fieldGagDialog = null;
    LiveBlackListDialog blackListDialog = null;
    LinkMicListDialog linkDialog = null;
    LiveBeautyDialog beautyDialog = null;
    LiveModeDialog liveModeDialog = null;
    StandardDialog standardDialog = null;
    Standard2Dialog standard2Dialog = null;
    Standard3Dialog standard3Dialog = null;
    StandardNoticeDialog standardNoticeDialog = null;
    ShareVideoDialog shareVideoDialog = null;

    Handler mHandler = new Handler();
    App appDefault = null;
    LivePushHelper livePushHelper = null;//直播推流接口类对象
    DivergeViewUtils divergeViewUtils = null;//飘心动画
    MemberInUtils memberInUtils = null;//进入直播间动画
    MarqueeManager marqueeManager = null;//走马灯文字公告
    CountDownTimer verifyTimer = null;

    int getPushUrl = 0;
    boolean isPageCover = false;
    String mPushUrl = "";//直播推流地址
    long mSecond = 0;
    int publisherLiveid = 0;
    String mPushNickname = "";
    String mPushHeadPic = "";
    String liveName = "";

    int usertype = 0;
    int mAttentionNum = 0;
    int mFobiTotal = 0;
    String fubaorule_url = "";
    String charity_title = "";
    String charity_link = "";
    CountDownTimer stopubTimer = null;
    private long mLastClickTime = 0L;

    FrameLayout dailyFrame = null;
    View vDailyDoit = null;
    TextView dailyText = null;
    FubaoImageView fubaoIconImage = null;
    View menuView = null;
    /**
     * Shows the special gift notice in standard2Dialog. isshare 0 shows a close button only. Any
     * other value shows the share picture, and 2 changes only the button text.
     */
    @Override
    public void onSpecialGift(String title,String name,String content,int isshare) {
        standard2Dialog.setMessageTitle(title);
        standard2Dialog.setMessageContent(content);
        if(isshare == 0){
            vSharePicture.setVisibility(View.GONE);
            standard2Dialog.setPositiveClick("关闭",null);
        }else{
            vSharePicture.setVisibility(View.VISIBLE);
            // Names longer than 7 characters get a smaller title font, 18 instead of 22, plus 3dp
            // of top padding so the title still fits the share picture.
            if(name.length() > 7){
                txtShareTitle.setTextSize(18f);
                txtShareTitle.setPadding(0,DensityUtil.dp2px(this,3),0,0);
            }else{
                txtShareTitle.setTextSize(22f);
                txtShareTitle.setPadding(0,0,0,0);
            }
            txtShareTitle.setText("【" + name + "】吉祥");
            txtShareContent.setText("我是【"+ TCUtils.getLimitString(mPushNickname,10)
                    +"】\n正在观禅APP讲解【"+liveName+"】\n欢迎十方善信前往聆听,共同精进");
            TCUtils.showCirclepicWithUrl(this,txtShareHeader,appDefault.getUserData().getUserphoto(),R.drawable.head_photo_default);
            standard2Dialog.setPositiveClick(isshare == 2 ? "随喜分享" : "立即分享",new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    liveShareDialog.setShareData(1,27,""+mSpecailGift.getSpecialId(),publisherLiveid,false);
                    liveShareDialog.show();
                }
            });
            // The dismiss listener hides the share picture and then removes itself. A later
            // isshare 0 call then leaves no stale listener on the shared dialog.
            standard2Dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    vSharePicture.setVisibility(View.GONE);
                    standard2Dialog.setOnDismissListener(null);
                }
            });
        }
        standard2Dialog.show();
    }

    @Override
    public void onRobotConfig(List<LiveRobot> datalist) {
        robotList = datalist;
    }
    /**
     * Adds one view to the right menu for each entry. id 1 is the daily entry, id 2 is the fubao
     * entry, and any other id is a server-defined event with an image. A repeated id inflates
     * another view, and menuView, dailyFrame and fubaoIconImage then refer to the last one.
     */
    private void setRightMenuView(List<LiveRightMenu> menulist){
        if(menulist.size() > 0){
            LiveRightMenu data = null;
            for (int i = 0;i < menulist.size();i++){
                data = menulist.get(i);
                if(data.id == 1){
                    menuView = LayoutInflater.from(this).inflate(R.layout.menu_daily_view,null);
                    dailyFrame = (FrameLayout)menuView.findViewById(R.id.dailyFrame);
                    vDailyDoit = menuView.findViewById(R.id.vDailyDoit);
                    dailyText = (TextView)menuView.findViewById(R.id.dailyText);
                    rightMenuLayout.addView(menuView);
                    // The daily data is requested only once the daily view exists to show it.
                    livePushHelper.getDailyData();
                    dailyFrame.setOnClickListener(new View.OnClickListener(){
                        @Override
                        public void onClick(View view) {
                            UserData userData = appDefault.getUserData();
                            AppUtils.onUmengEvent(LivePublishActivity.this,"live_bodhisattva_line");
                            // Query parameters are added directly to charity_link with "&", so
                            // that link must already contain a "?". A missing user sends empty
                            // userid and token values.
                            setWebViewPage(true, charity_title,charity_link + "&phonetype=2&version" +
                                    App.getVersionName() + "&userid=" + (userData == null ? "" : userData.getUserid()) + "&token=" +
                                    (userData == null ? "" : userData.getToken()), 0,false);
                        }
                    });
                }else if(data.id == 2){
                    menuView = LayoutInflater.from(this).inflate(setScreenText.isSelected() ? R.layout.menu_fubao_view : R.layout.menu_fubao_view_land,null);
                    fubaoIconImage = (FubaoImageView)menuView.findViewById(R.id.fubaoIconImage);
                    rightMenuLayout.addView(menuView);
                    fubaoIconImage.setMyImageResource(R.drawable.image_fubao_live_icon1);
                    fubaoIconImage.setOnClickListener(new View.OnClickListener(){
                        @Override
                        public void onClick(View view) {
                            AppUtils.onUmengEvent(LivePublishActivity.this,"live_each_child");
                            // A click is acted on only when it is the first click or comes more
                            // than 1000 ms after the previous click. mLastClickTime is updated
                            // even for ignored clicks, so rapid tapping keeps pushing the window
                            // forward.
                            if (0 == mLastClickTime || System.currentTimeMillis() - mLastClickTime > 1000)
                            {
                                // While the icon animation runs, the click opens the login page.
                                // Otherwise it opens the fubao rules page. Either way the fubao
                                // status is refreshed.
                                if(fubaoIconImage != null && fubaoIconImage.isRunning()){
                                    startLoginRequest();
                                }else{
                                    setWebViewPage(false,"福包规则",fubaorule_url,0,false);
                                }

                                if(livePushHelper != null){
                                    livePushHelper.getFuBaoStatusData(publisherLiveid,false);//获取供养红包状态信息
                                }
                            }
                            mLastClickTime = System.currentTimeMillis();
                        }
                    });
                }else{
                    menuView = LayoutInflater.from(this).inflate(setScreenText.isSelected() ? R.layout.menu_event_view : R.layout.menu_event_view_land,null);
                    ImageView eventImage = (ImageView)menuView.findViewById(R.id.eventImage);
                    rightMenuLayout.addView(menuView);
                    setEventView(eventImage,data);
                }
            }
        }
    }
    /**
     * Loads the event icon with Glide and opens its web page on click. Credentials are added only
     * when isneedlogin is 1, and they are added to data.url with "&".
     */
    public void setEventView(ImageView imageView,LiveRightMenu data){
        RequestManager req = Glide.with(this);
        req.load(data.pic).diskCacheStrategy(DiskCacheStrategy.RESULT).placeholder(R.drawable.item_base_transparent).into(imageView);
        imageView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                String url = data.url;
                if(data.isneedlogin == 1){
                    UserData userData = appDefault.getUserData();
                    url = data.url + "&userid=" +(userData == null ? "" : userData.getUserid()) + "&token=" +
                            (userData == null ? "" : userData.getToken());
                }
                setWebViewPage(false,data.title,url,data.id,data.isshare == 1 ? true : false,data.banner_closed);
            }
        });
    }
    private void setWebViewPage(boolean isdaily,String title,String url,int eventid,boolean isShare){
        setWebViewPage(isdaily,title,url,eventid,isShare,0);
    }
    /**
     * A new web dialog is created on every call. The field keeps only the latest one, which is the
     * one dismissAllDialog can close.
     */
    private void setWebViewPage(boolean isdaily,String title,String url,int eventid,boolean isShare,int banner_closed){
        setJumpScreen();
        webViewDialog = new LiveWebViewDialog(this);
        webViewDialog.setOnLiveWebListener(this);
        webViewDialog.setWebData(isdaily, title, url, eventid, isShare, banner_closed);
        webViewDialog.show();
    }
    private void startLoginRequest(){
        Intent intent = new Intent(LivePublishActivity.this,LoginPage.class);
        startActivity(intent);
    }
    /**
     * Ends the broadcast and shows the summary cover. mSecond is copied before stopPublish because
     * the shown code does not prove the counter survives stopping.
     */
    public void setPublisherClose(){
        isPageCover = true;
        closeFrame.setVisibility(View.VISIBLE);
        txcloudVideoView.pause();
        long times = mSecond;
        stopPublish();
        quitRoom();
        // The saved publisher data is cleared with liveid -1 and time 0, so a later launch does
        // not resume this finished session.
        appDefault.savePublisherData("","","",-1,0L);
        appDefault.setUserLive(false);

        stopRecordAnimation();
        closeAppImage.setBackgroundResource(R.drawable.ic_publisher_close_bg);
        if(livePushHelper != null){
            livePushHelper.setPublisherCloseData(publisherLiveid);
        }
        // The summary layout is portrait, so a landscape session is turned back to portrait before
        // the cover is filled. An unselected setScreenText means landscape here, matching the
        // _land layouts in setRightMenuView.
        if(!setScreenText.isSelected()){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Only a pending co-host playback is released. A view that is not pending is left as it
        // is.
        if(tcLinkMicPlayView.mPending){
            tcLinkMicPlayView.release();
        }
        totalText.setText("总福币:"+ String.format(Locale.CHINA, "%d",mFobiTotal));
        txtCloseAnchorName.setText(TCUtils.getLimitString(mPushNickname,10));
        TCUtils.showCirclepicWithUrl(this, imgCloseAnchorAvatar,mPushHeadPic,R.drawable.head_photo_default);
        // A negative member count is shown as 0.
        membersText.setText(String.format(Locale.CHINA, "%d",publisherMembernum >= 0 ? publisherMembernum : 0));
        timeText.setText(TCUtils.formattedTime(times));
        attentionText.setText(String.format(Locale.CHINA, "%d",mAttentionNum));
        // usertype 11 counts followers under a different label on the summary.
        attentionCloseText.setText((usertype == 11) ? "善信人数" : "关注人数");
        dismissAllDialog();
        if(divergeViewUtils != null){
            divergeViewUtils.onDestroy();
        }
        if(memberInUtils != null){
            memberInUtils.onDestroy();
        }
        // marqueeManager is also set to null after onDestroy, unlike the other two animation
        // helpers, so later null checks skip it.
        if(marqueeManager != null){
            marqueeManager.onDestroy();
            marqueeManager = null;
        }

        if(verifyTimer != null){
            verifyTimer.cancel();
        }
        if(stopubTimer != null){
            stopubTimer.cancel();
        }
        if(fubaoIconImage != null){
            fubaoIconImage.setMyImageResource(0);
        }
    }
    /**
     * Closes every dialog this page may have opened. Each one is passed to AppUtils.dismissDialog,
     * including dialogs never created, which are still null.
     */
    public void dismissAllDialog(){
        AppUtils.dismissDialog(loadDialog);
        AppUtils.dismissDialog(selectLiveKinds);
        AppUtils.dismissDialog(moreMenuDialog);
        AppUtils.dismissDialog(admixtureDialog);
        AppUtils.dismissDialog(noticeDialog);
        AppUtils.dismissDialog(liveShareDialog);
        AppUtils.dismissDialog(fbSendDialog);
        AppUtils.dismissDialog(fbGivedDialog);
        AppUtils.dismissDialog(fbOpenDialog);
        AppUtils.dismissDialog(fbStatusDialog);
        AppUtils.dismissDialog(webViewDialog);
        AppUtils.dismissDialog(desireDialog);
        AppUtils.dismissDialog(rankingDialog);
        AppUtils.dismissDialog(fieldGagDialog);
        AppUtils.dismissDialog(blackListDialog);
        AppUtils.dismissDialog(linkDialog);
        AppUtils.dismissDialog(beautyDialog);
        AppUtils.dismissDialog(liveModeDialog);
        AppUtils.dismissDialog(userInfoDialog);
        AppUtils.dismissDialog(standardDialog);
        AppUtils.dismissDialog(standard2Dialog);
        AppUtils.dismissDialog(standard3Dialog);
        AppUtils.dismissDialog(standardNoticeDialog);
        AppUtils.dismissDialog(shareVideoDialog);
    }
    @Override
    public void onGetPusherUrlListener(int retcode, String retmsg,String groupid,String liveurl,String timestamp)
    {
        if(retcode == 0){
                mPushUrl = liveurl;
                // A positive saved publisher time resumes the elapsed-seconds counter instead of
                // starting from zero, so the close summary shows the whole session.
                if(appDefault.getPublisherTimes() > 0){
                    mSecond = appDefault.getPublisherTimes();
                }
                // Publishing starts only when downTimeText is disabled. The URL can arrive before
                // or after that view is turned off, so whichever path runs later has to start the
                // push.
                if(!downTimeText.isEnabled()){
                    startRecordAnimation();
                    startPublish(true);
                }
        }else{
            // The push URL request is retried up to three times, one second apart. getPushUrl
            // counts failures and is never reset here, so after the third retry the next failure
            // ends the page through showErrorAndQuit.
            if(getPushUrl < 3){
                getPushUrl++;
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The retry is posted to mHandler and can run after the user has left. The
                        // isFinishing check stops a new request from starting on a closing page.
                        if(!isFinishing()){
                            livePushHelper.getPusherUrl(publisherLiveid,groupid,publisherTitle,mPushHeadPic,mPushNickname,mPushHeadPic,publisherLocation);//拉取推流地址
                        }
                    }
                },1000);
            }else{
                // An empty groupid means the room itself was never created, so it gets a different
                // error text than a failed URL fetch.
                showErrorAndQuit(TextUtils.isEmpty(groupid) ? "创建直播房间失败,Error:" : "拉取直播推流地址失败,Error:");
            }
        }
    }
}
