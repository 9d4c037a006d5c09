package com.brarador.buddhas.tencent;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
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
import com.brarador.buddhas.dialog.Standard2Dialog;
import com.brarador.buddhas.dialog.UserInfoDialog;
import com.brarador.buddhas.pages.HomeAnchorPage;
import com.brarador.buddhas.pages.HomeMemberPage;
import com.brarador.buddhas.tencent.base.TCUtils;
import com.brarador.buddhas.tencent.linkmic.TCLinkMicPlayView;
import com.brarador.buddhas.tencent.linkmic.TCLivePlayListenerImpl;
import com.brarador.buddhas.tencent.logic.LPChatMsgListAdapter;
import com.brarador.buddhas.tencent.logic.LPChatRoomMgr;
import com.brarador.buddhas.tencent.logic.TCSimpleUserInfo;
import com.brarador.buddhas.tools.SoftKeyBoardListener;
import com.brarador.buddhas.utils.AppUtils;
import com.brarador.buddhas.utils.BigGiftShowManager;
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
 * Hosts a live stream for a viewer: playback, the chat room, the right-side menu, the gift and
 * share dialogs, and the summary screen shown when the stream ends.
 */
public class LivePlayerActivity extends BaseActivity implements LivePlayerPresent.LivePlayView,
        TCLivePlayListenerImpl.ITCLivePlayListener, LPChatRoomMgr.OnLPChatRoomListener, EasyPermissions.PermissionCallbacks,
        VirtualHelper.OnVirtualListener, LPChatMsgListAdapter.ItemOnClickListener, View.OnClickListener,
        GiftViewDialog.OnGiftViewCallBack, GuideRegisterDialog.OnGuideRegisterListener,
        IssuanceNoticeDialog.OnNoticeIssuanceListener, AnchorInfoDialog.OnAnchorInfoCallBack,
        LiveShareDialog.OnLiveShareListener, ShareVideoDialog.OnShareLiveVedioOrShot,
        LiveFBSendDialog.OnLiveFBSendListener, LiveFBGivedDialog.OnLiveFBGivedListener,
        LiveFBOpenDialog.OnLiveFBOpenListener, LiveFBStatusDialog.OnLiveFBStatusListener,
        AttentionDialog.OnAttentionListener, SoftKeyBoardListener.OnSoftKeyBoardChangeListener,
        LiveWebViewDialog.OnLiveWebListener, LiveRankingDialog1.OnLiveRankingListener,
        LiveDesireDialog.OnLiveRankingListener, LiveFieldGagDialog.OnLiveFieldGagListener,
        LiveMoreMenuAdminDialog.OnLiveMenuListener, MessageDialog.OnLiveMessageListener,
        UserInfoDialog.OnUserInfoCallBack {
    public static final String TAG = LivePlayerActivity.class.getSimpleName();

    ImageView defaultImage = null;
    TCLinkMicPlayView tcVideoView = null;
    BigGiftShowManager bigGiftShowManager = null;
    DivergeViewUtils divergeViewUtils = null;
    MemberInUtils memberInUtils = null;
    MarqueeManager marqueeManager = null;
    SpecialGiftView mSpecailGift = null;
    LinearLayout rightMenuLayout = null;
    View closeFrame = null;
    ImageView imgCloseBg = null;
    TextView msgText = null;

    View vSharePicture = null;
    TextView txtShareTitle = null;
    TextView txtShareContent = null;
    ImageView txtShareHeader = null;

    Handler mHandler = new Handler();

    LivePlayerPresent playPresent = null;
    LiveShareDialog liveShareDialog = null;
    GuideRegisterDialog guiderDialog = null;
    LiveWebViewDialog webViewDialog = null;
    Standard2Dialog standard2Dialog = null;
    App appDefault = null;


    LPChatRoomMgr mTCChatRoomMgr = null;
    int screenMode = 0;
    int liveVChatRoomID = 0;
    String livePlayUrl = "";
    String userIMUserId = "";
    String userNickname = "";
    String userPicurl = "";
    int serverUserId = 0;
    String pusherIMUserId = "";
    String pusherNickname = "";
    String liveName = "";
    String pusherPicurl = "";
    int usertype = 10;
    int memberCount = 0;
    String liveIMRoomId = "";
    String fubaorule_url = "";
    String charity_title = "";
    String charity_link = "";
    long mLastClickTime = 0;
    boolean isLiveShow = true;

    boolean isLoginIM = false;
    long liveTimes = 0L;
    private List<LiveRobot> robotList;//机器人

    FrameLayout dailyFrame = null;
    View vDailyDoit = null;
    TextView dailyText = null;

    FubaoImageView fubaoIconImage = null;
    View menuView = null;

    @Override
    public void onMsgResult(String msg) {
        if (msgText != null) msgText.setText(msg);
    }

    @Override
    public void onLiveBannersList(int ret, String msg, List<LiveRightMenu> datalist) {
        // A ret of 0 means success. Any other value only shows the message and leaves the current
        // menu as it is.
        if (0 == ret)
        {
            // Clear the old entries first, because setRightMenuView only adds views and a refresh
            // would otherwise duplicate them.
            rightMenuLayout.removeAllViews();
            setRightMenuView(datalist);
        }
        else
        {
            doToast(msg);
        }
    }

    @Override
    public void onSpecialGift(String title, String username, String message, int isshare) {
        standard2Dialog.setMessageTitle(title);

        standard2Dialog.setMessageContent(message);
        // An isshare of 0 hides the share picture and offers only "close". A value of 2 labels the
        // button "随喜分享"; any other non-zero value labels it "立即分享".
        if (0 == isshare) {
            vSharePicture.setVisibility(View.GONE);
            standard2Dialog.setPositiveClick("关闭",null);
        } else {
            vSharePicture.setVisibility(View.VISIBLE);
            // Names longer than 7 characters get a smaller font and a 3dp top padding so the title
            // fits.
            if (username.length() > 7) {
                txtShareTitle.setTextSize(18);
                txtShareTitle.setPadding(0, DensityUtil.dp2px(this, 3), 0, 0);
            } else {
                txtShareTitle.setTextSize(22);
                txtShareTitle.setPadding(0, 0, 0, 0);
            }
            txtShareTitle.setText("【" + username + "】吉祥");
            txtShareContent.setText("我在观禅APP听【" + TCUtils.getLimitString(pusherNickname, 10) + "】讲解\n【" +
                    liveName
                    + "】\n欢迎各位同修前往亲近善知识\n共同精进,增幅增慧");
            TCUtils.showCirclepicWithUrl(this, txtShareHeader, appDefault.getUserData().getUserphoto(), R.drawable.head_photo_default);
            standard2Dialog.setPositiveClick(2 == isshare ? "随喜分享" : "立即分享", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    liveShareDialog.intialize(LivePlayerActivity.this, screenMode);
                    liveShareDialog.setShareData(1, 27, mSpecailGift.getSpecialId() + "", liveVChatRoomID, false);
                    liveShareDialog.show();
                }
            });
            // The listener removes itself after hiding the share picture. A later non-share call
            // to this dialog then does not run it again.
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
    public void onRobotConfig(List<LiveRobot> robotList) {
        this.robotList = robotList;
    }

    /**
     * Builds one menu entry per item. An id of 1 is the daily entry, 2 is the fubao entry, and
     * anything else is an event banner. menuView, dailyFrame and fubaoIconImage keep only the last
     * matching entry.
     */
    private void setRightMenuView(List<LiveRightMenu> menulist)
    {
        if(0 < menulist.size())
        {
            for(int i=0; i<menulist.size(); i++) {
                LiveRightMenu data = menulist.get(i);
                if (data.id == 1) {
                    menuView = LayoutInflater.from(this).inflate(R.layout.menu_daily_view, null);
                    dailyFrame = (FrameLayout) menuView.findViewById(R.id.dailyFrame);
                    vDailyDoit = menuView.findViewById(R.id.vDailyDoit);
                    dailyText = (TextView) menuView.findViewById(R.id.dailyText);
                    rightMenuLayout.addView(menuView);

                    // Daily data is requested as soon as the daily entry is added, whether or not
                    // a user is logged in.
                    playPresent.getDailyData(appDefault.getUserData());

                    dailyFrame.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            UserData userData = appDefault.getUserData();
                            AppUtils.onUmengEvent(LivePlayerActivity.this,"live_bodhisattva_line");
                            if(null == userData) {
                                guiderDialog.show();
                            } else {
                                // The login credentials are appended to charity_link with "&", so
                                // the link is expected to already carry a query string.
                                setWebViewPage(true, charity_title, charity_link+"&phonetype=2&version="+App.getVersionName()+"&userid="+userData.getUserid()+"&token=" + userData.getToken(), 0, false);
                            }
                        }
                    });
                } else if(data.id == 2){
                    menuView = LayoutInflater.from(this).inflate(screenMode == 0 ? R.layout.menu_fubao_view : R.layout.menu_fubao_view_land, null);
                    fubaoIconImage = (FubaoImageView) menuView.findViewById(R.id.fubaoIconImage);
                    rightMenuLayout.addView(menuView);

                    fubaoIconImage.setMyImageResource(R.drawable.image_fubao_live_icon1);
                    fubaoIconImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            UserData userData = appDefault.getUserData();
                            {
                                AppUtils.onUmengEvent(LivePlayerActivity.this,"live_each_child");
                                // Clicks within 1000 ms of the previous one are ignored.
                                // mLastClickTime is updated on every click, including ignored
                                // ones, so rapid tapping keeps the button blocked.
                                if (0 == mLastClickTime || (System.currentTimeMillis() - mLastClickTime) > 1000) {
                                    if(null == userData) {
                                        // A guest only sees the register guide while the icon is
                                        // running. Otherwise the guest is sent to the rules page.
                                        if(fubaoIconImage.isRunning())
                                        {
                                            guiderDialog.show();
                                        }
                                        else
                                        {
                                            setWebViewPage(false, "福包规则", fubaorule_url, 0, false);
                                        }
                                    } else {
                                        playPresent.getFuBaoStatusData(userData, false, liveVChatRoomID);
                                    }
                                }
                                mLastClickTime = System.currentTimeMillis();
                            }
                        }
                    });
                } else {
                    menuView = LayoutInflater.from(this).inflate(screenMode == 0 ? R.layout.menu_event_view : R.layout.menu_event_view_land, null);
                    ImageView eventImage = (ImageView) menuView.findViewById(R.id.eventImage);
                    rightMenuLayout.addView(menuView);
                    setEventView(eventImage, data);
                }
            }
        }
    }

    public void setEventView(ImageView imageView, final LiveRightMenu data)
    {
        RequestManager req = Glide.with(this);
        req.load(data.pic).into(imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url = data.url;
                // When isneedlogin is 1, a guest gets the register guide and no page opens. A
                // logged-in user gets userid and token appended to the URL.
                if(data.isneedlogin == 1)
                {
                    UserData userData = appDefault.getUserData();
                    if(null == userData) {
                        guiderDialog.show();
                        return;
                    }
                    else
                    {
                        url = data.url+"&userid="+(userData == null ? "" : userData.getUserid())+"&token=" + (userData == null ? "" : userData.getToken());
                    }
                }
                setWebViewPage(false,data.title, url, data.id, data.isshare == 1, data.banner_closed);
            }
        });
    }


    /**
     * Opens the page with banner_closed set to 0.
     */
    private void setWebViewPage(boolean isDaily, String title, String link, int id, boolean isBtnlShow)
    {
        setWebViewPage(isDaily, title, link, id, isBtnlShow, 0);
    }

    private void setWebViewPage(boolean isDaily, String title, String link, int id, boolean isBtnlShow, int banner_closed)
    {
        // A new dialog is created on every call, so the listener and data are set on a fresh
        // instance each time.
        setJumpScreen();

        webViewDialog = new LiveWebViewDialog(this);
        webViewDialog.setOnLiveWebListener(this);
        webViewDialog.setWebData(isDaily, title, link, id, isBtnlShow, banner_closed);
        webViewDialog.show();
    }

    public void joinRoom(final boolean isFirst) {
        mTCChatRoomMgr.joinGroup(isFirst, appDefault.getUserData(), getSimpleUserInfo(), liveIMRoomId);
    }

    @Override
    public void onLPJoinGroupCallback(final int code, String msg, final boolean isFirst,final UserData userData) {
        if (code == 0) {
            Log.d(TAG, "onJoin group success--code: " + code + " msg: " + msg);
            // isLoginIM is true only after a failed join. The success notice therefore appears
            // only when a join succeeds after a failure, and the failure notice appears only once
            // per run of failures.
            if(isLoginIM) {
                isLoginIM = false;
                handleRoomMsg(new TCSimpleUserInfo("", "", "", 0, 0, 0, 0, 0), new SimpleTIMInfo( "进入房间成功"));
            }

            playPresent.enterGroup(true, userIMUserId, pusherIMUserId, liveIMRoomId, userNickname, userPicurl, 0, liveVChatRoomID);//进入房间
            // The member-join message is sent only for the first join, not for rejoins.
            if(isFirst) handleMemberJoinMsg(getSimpleUserInfo());
        } else {
            Log.d(TAG, "onJoin group failed--code: " + code + " msg: " + msg);
            if(!isLoginIM) {
                isLoginIM = true;
                handleRoomMsg(new TCSimpleUserInfo("", "", "", 0, 0, 0, 0, 0), new SimpleTIMInfo("进入房间失败，正在重试,code:" + code + "-" + msg));
            }
            // Retries every 1000 ms until the join succeeds or the activity is finishing. Each
            // retry reuses the userData from the failed attempt.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing()) {
                        mTCChatRoomMgr.joinGroup(isFirst, userData, getSimpleUserInfo(), liveIMRoomId);
                    }
                }
            }, 1000);
        }
    }

    @Override
    public void onJoinGroupResult(int errCode, String errMsg) {
        if (errCode != 0) {
            // 10010 ends the session because the stream is over. 6013 re-initialises the SDK and
            // rejoins with isFirst false, so no second member-join message is sent. Every other
            // code quits with the server message.
            if (10010 == errCode) {
                showErrorAndQuit("直播已结束，加入失败");
            } else if (6013 == errCode){
                ((App)getApplication()).initSDK();
                joinRoom(false);
            } else {
                Log.e("GROUP_OUT", "onRequestCallback: 加入房间失败，请重新进入\n" + errMsg);
                showErrorAndQuit(errMsg);
            }
        }
    }

    @Override
    public void onLPGroupDelete() {
        showErrorAndQuit("直播已结束");
    }

    protected void startPlay(String livePlayUrl) {
        startRecordAnimation();

        // An empty argument falls back to the stored livePlayUrl.
        int result = tcVideoView.startPlay(TextUtils.isEmpty(livePlayUrl) ? this.livePlayUrl: livePlayUrl);
        // A non-zero result releases the view and stops playback before quitting. A result of -1
        // gets its own message.
        if (result != 0) {
            tcVideoView.release();
            stopPlay(true);
            if (-1 == result) {
                Log.d(TAG, "非腾讯云链接，若要放开限制请联系腾讯云商务团队");
                showErrorAndQuit("非腾讯云链接，若要放开限制请联系腾讯云商务团队");
            } else {
                showErrorAndQuit("视频流播放失败，Error:");
                Log.d(TAG, "视频流播放失败，Error:");
            }
        }
    }

    public void stopPlay(boolean clearLastFrame) {
            if (tcVideoView != null) {
                tcVideoView.stopPlay(clearLastFrame);
            }
    }

    /**
     * Tears the stream down. With isClose set, the activity finishes at once; otherwise the
     * end-of-stream summary is shown in place.
     */
    public void setPlayerClose(boolean isClose)
    {
        hideKeyboard();//隐藏键盘
        // The value 1 is portrait. The summary layout is shown upright even when the stream was
        // landscape.
        setRequestedOrientation(1);//立即调整屏幕为竖屏

        // The last argument is 0 when closing directly and 1 when the summary screen follows.
        appDefault.updateLiveData(liveVChatRoomID, memberCount, isClose ? 0 : 1);
        this.isLiveShow = false;
        defaultImage.setImageBitmap(null);
        stopPlay(true);
        // The duration is read before quitRoom and the teardown below run, and that value is what
        // the summary shows.
        long times = this.liveTimes;
        quitRoom();
        tcVideoView.pause();//中断播放的操作
        if(null != bigGiftShowManager) bigGiftShowManager.leakHandle();
        if(null != divergeViewUtils) divergeViewUtils.onDestroy();
        if(null != memberInUtils) memberInUtils.onDestroy();
        if(null != marqueeManager) marqueeManager.onDestroy();
        if(null != fubaoIconImage) fubaoIconImage.setMyImageResource(0);

        closeAllDialog();
        if(isClose)
        {
            setResult(RESULT_OK);//直接关闭
            finish();
        }
        else
        {
            // These views are looked up only here, since they are needed only once the summary is
            // shown.
            msgText = (TextView) findViewById(R.id.msgText);
            imgCloseBg = (ImageView) findViewById(R.id.imgCloseBg);
            ImageView usersImage = (ImageView) findViewById(R.id.usersImage);
            TextView usersName = (TextView) findViewById(R.id.usersName);
            TextView membersText = (TextView) findViewById(R.id.membersText);
            TextView timeText = (TextView) findViewById(R.id.timeText);
            TextView masterBttn = (TextView) findViewById(R.id.masterBttn);
            TextView closeBttn = (TextView) findViewById(R.id.closeBttn);

            playPresent.getMsgData(appDefault, 4, liveVChatRoomID);
            imgCloseBg.setBackgroundResource(R.drawable.ic_publisher_close_bg);
            TCUtils.showCirclepicWithUrl(this,usersImage, pusherPicurl,R.drawable.head_photo_default);
            usersName.setText(pusherNickname);
            membersText.setText(String.format(Locale.CHINA,"%d", memberCount));
            timeText.setText(TCUtils.formattedTime(times));

            masterBttn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {//跳转到主播首页

                    // A usertype of 11 opens the anchor home page; every other value opens the
                    // member page.
                    Intent intent = new Intent(LivePlayerActivity.this, usertype == 11 ?  HomeAnchorPage.class: HomeMemberPage.class);
                    intent.putExtra("serverUserId", serverUserId);
                    startActivity(intent);

                    setResult(RESULT_OK);//直接关闭
                    finish();
                }
            });

            closeBttn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //关闭页面
                    setResult(RESULT_OK);//直接关闭
                    finish();
                }
            });

            closeFrame.setVisibility(View.VISIBLE);
        }
    }
}
