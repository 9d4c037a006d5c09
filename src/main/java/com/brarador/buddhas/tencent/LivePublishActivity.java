package com.brarador.buddhas.tencent;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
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
import com.brarador.buddhas.tencent.linkmic.TCLinkMicPlayView;
import com.brarador.buddhas.tencent.linkmic.TCLinkMicPublishView;
import com.brarador.buddhas.tencent.linkmic.TCLivePlayListenerImpl;
import com.brarador.buddhas.tencent.linkmic.TCLivePublishListenerImpl;
import com.brarador.buddhas.tencent.logic.LPChatMsgListAdapter;
import com.brarador.buddhas.tencent.logic.LPChatRoomMgr;
import com.brarador.buddhas.tencent.logic.TCChatEntity;
import com.brarador.buddhas.tencent.logic.TCFrequeControl;
import com.brarador.buddhas.tencent.logic.TCLocationHelper;
import com.brarador.buddhas.tencent.logic.UserListAdapter;
import com.brarador.buddhas.tools.GlideCircleTransform;
import com.brarador.buddhas.tools.SoftKeyBoardListener;
import com.brarador.buddhas.tools.TimerHelper;
import com.brarador.buddhas.utils.AppUtils;
import com.brarador.buddhas.utils.BigGiftShowManager;
import com.brarador.buddhas.utils.DivergeViewUtils;
import com.brarador.buddhas.utils.MarqueeManager;
import com.brarador.buddhas.utils.MemberInUtils;
import com.brarador.buddhas.utils.RegHelper;
import com.brarador.buddhas.widget.FubaoImageView;
import com.brarador.buddhas.widget.GiftViewLayout;
import com.brarador.buddhas.widget.RecordedButton;
import com.brarador.buddhas.widget.SpecialGiftView;
import com.opensource.svgaplayer.SVGAImageView;
import com.tencent.rtmp.TXLivePusher;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import pub.devrel.easypermissions.EasyPermissions;

public class LivePublishActivity extends BaseActivity implements TCLivePublishListenerImpl.ITCLivePlayListener,
        View.OnClickListener, TCLocationHelper.OnLocationListener,
        LivePushHelper.OnLivePushListener, LiveModeDialog.OnLiveModeCallBack,
        LiveBeautyDialog.OnLiveBeautyCallBack, LPChatRoomMgr.OnLPChatRoomListener,
        LPChatMsgListAdapter.ItemOnClickListener, LiveMoreMenuDialog.OnLiveMenuListener,
        LiveShareDialog.OnLiveShareListener,LiveFBSendDialog.OnLiveFBSendListener,
        LiveFBGivedDialog.OnLiveFBGivedListener,LiveFBOpenDialog.OnLiveFBOpenListener,
        LiveFBStatusDialog.OnLiveFBStatusListener, SoftKeyBoardListener.OnSoftKeyBoardChangeListener,
        IssuanceNoticeDialog.OnNoticeIssuanceListener, VirtualHelper.OnVirtualListener,
        LiveWebViewDialog.OnLiveWebListener,LiveDesireDialog.OnLiveRankingListener,LiveRankingDialog1.OnLiveRankingListener,
        LiveFieldGagDialog.OnLiveFieldGagListener, LinkMicListDialog.OnLickMicAgreeListener, EasyPermissions.PermissionCallbacks,
        LiveBlackListDialog.OnLiveBlackListener,UserInfoDialog.OnUserInfoCallBack,MessageDialog.OnLiveMessageListener
        ,ShareVideoDialog.OnShareLiveVedioOrShot{
    private static final int REQUEST_LOGIN = 1;
    private static final int REQUEST_APP_LOGIN = 2;

    /**
     * The record-video and screenshot views below belong to the share-video flow.
     */
    RecordedButton rbRecordVideo;

    TextView txtRecordTime;
    TextView txtRecordStatu;
    TextView imgRecoredClose;
    View vRecordContent;
    TextView imgScreenshot;

    long lastClick;
    /**
     * This LiveHandler field is separate from mHandler below. Do not confuse the two.
     */
    private LiveHandler mHnadler;
    String publisherAddtime;
    int publisherDefinition;
    String publisherGroupid;
    String publisherLocation;
    int publisherMembernum;
    String publisherTitle;
    int shareLiveid;
    int shareType;

    private List<LiveRobot> robotList;

    TCLinkMicPublishView txcloudVideoView = null;
    TCLinkMicPlayView tcLinkMicPlayView = null;
    TextView setlbsText = null;
    View vSelectKinds = null;
    View vSelectKindView = null;
    TextView txtLiveKinds = null;
    ImageView setCameraImage = null;
    TextView txtLivePreview = null;
    LinearLayout setContentView = null;
    ImageView setUserImage = null;
    EditText setTitleEdit = null;
    View setLivesText = null;
    LinearLayout setButtonView = null;
    TextView setScreenText = null;
    FrameLayout rootFrame = null;
    FrameLayout containerFrame = null;
    RelativeLayout viewLayout = null;
    SVGAImageView svgaImageView = null;
    GiftViewLayout giftviewLayout = null;
    LinearLayout memberLayout = null;
    LinearLayout marqueeLayout = null;
    RecyclerView msgListview = null;
    RecyclerView rvUserList = null;
    RelativeLayout praiseLayout = null;
    TextView unreadMsgText = null;
    ImageView heartImage = null;
    LinearLayout userLayout = null;
    ImageView userImage = null;
    TextView userName = null;
    TextView guanchanText = null;
    TextView txtUserNumber = null;
    TextView linThisRankList = null;
    LinearLayout rankingLayout = null;
    TextView fobiText = null;
    View closePushImage = null;
    TextView networkText = null;
    LinearLayout rightMenuLayout = null;
    LinearLayout menuLayout = null;
    FrameLayout inputMsgFrame = null;
    EditText inputMsgEdit = null;
    TextView sendTxet = null;
    TextView downTimeText = null;
    ImageView imgLinkSwitch = null;
    View imgHuiXiang = null;
    View vSharePicture = null;
    TextView txtShareTitle = null;
    TextView txtShareContent = null;
    ImageView txtShareHeader = null;
    ImageView closeAppImage = null;
    FrameLayout closeFrame = null;
    TextView totalText = null;
    TextView txtCloseAnchorName = null;
    TextView txtCloseContent = null;
    ImageView imgCloseAnchorAvatar = null;
    TextView timeText = null;
    SpecialGiftView mSpecailGift = null;
    TextView membersText = null;
    TextView attentionText = null;
    TextView attentionCloseText = null;
    TextView msgText = null;
    TextView publishEndText = null;

    String TAG = null;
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
    LiveBeautyDialog.BeautyParams beautyParams = null;
    LiveModeDialog liveModeDialog = null;
    MessageDialog messageDialog = null;
    StandardDialog standardDialog = null;
    Standard2Dialog standard2Dialog = null;
    Standard3Dialog standard3Dialog = null;
    StandardNoticeDialog standardNoticeDialog = null;
    ShareVideoDialog shareVideoDialog = null;
    LiveModeDialog.ModeParams modeParams = new LiveModeDialog.ModeParams();
    Handler mHandler = new Handler();
    App appDefault = null;
    LivePushHelper livePushHelper = null;
    VirtualHelper virtualHelper = null;
    RequestManager glideManager = null;
    LivePhoneStateListener phoneListener = null;
    /**
     * These request codes are passed to EasyPermissions and must stay distinct from each other.
     */
    public static final int RC_SAVE_FILE = 1012;
    public static final int RC_VIDEO_PERM = 1130;

    ArrayList<TCChatEntity> mChatMsgArray = new ArrayList<>();
    LPChatMsgListAdapter mChatMsgAdapter = null;
    UserListAdapter userListAdapter = null;
    PublisherBroadcastReceiver  mReceiver = null;
    DivergeViewUtils divergeViewUtils = null;
    BigGiftShowManager bigGiftShowManager = null;
    TCSwipeAnimationController animationController = null;
    TCFrequeControl setFrequeControl = null;
    TCFrequeControl getFrequeControl = null;
    MemberInUtils memberInUtils = null;
    MarqueeManager marqueeManager = null;
    TimerHelper mBroadcastHelper = null;
    CountDownTimer verifyTimer = null;
    SoftKeyBoardListener softKeyListener = null;
    LPChatRoomMgr lpChatRoomMgr = null;
    boolean isLoginIM = false;
    /**
     * This is an int counter or state, not the push URL; the URL itself is mPushUrl.
     */
    int getPushUrl = 0;
    boolean isGroupClose = false;
    boolean isMute = false;
    boolean isPageCover = false;
    String mPushUrl = "";
    long mSecond = 0L;
    int publisherLiveid = 0;
    String guanchan_number = "";
    int serverUserId = 0;
    String mPushUsername = "";
    String mPushNickname = "";
    String mPushHeadPic = "";
    String liveName = "";
    int usertype = 0;
    int mAttentionNum = 0;
    int mFobiTotal = 0;
    int mYuanLiTotal = 0;
    String fubaorule_url = "";
    /**
     * 0 or 1 switch for the big-gift animation.
     */
    int bigGiftAnimMenu = 0;    //大礼物动画开关
    String charity_title = "";  //可支持的公益标题
    String charity_link = "";   //公益链接
    CountDownTimer stopubTimer = null;
    boolean isNet = true;
    /**
     * Default is 300; its unit is not stated here.
     */
    int hxbtime = 300;
    boolean isShare = false;
    private long mLastClickTime = 0L;

    FrameLayout dailyFrame = null;
    View vDailyDoit = null;
    TextView dailyText = null;

    FubaoImageView fubaoIconImage = null;
    View menuView = null;

    int audioBirateCount = 0;

    public TCLivePlayListenerImpl.ITCLivePlayListener itcLivePlayListener = new TCLivePlayListenerImpl.ITCLivePlayListener() {
        @Override
        public void onLivePlayEvent(String playUrl, int event, Bundle bundle) {
            switch (event) {
                // These two codes fall through to the same teardown as 2006, so any of the three
                // ends the link.
                case -2302:
                case -2301:
                case 2006:  //连麦观众的流断开或结束
                    // mPending guards this teardown so it runs only while a link-mic viewer is
                    // attached. A second disconnect event for the same stream then does nothing
                    // instead of releasing the view twice.
                    if (tcLinkMicPlayView.mPending) {
                        doToast("连麦观众视频断流，结束连麦");
                        // If the viewer's view is currently the large one, the views are swapped
                        // back first. After release, the anchor's own preview is left full size.
                        if (tcLinkMicPlayView.getLayoutParams().width > txcloudVideoView.getLayoutParams().width) {
                            switchPlayView();
                        }
                        // The mix request is sent before release(), because it reads mServerUserID
                        // and the pure-audio flag from the play view. The screen argument is 0
                        // when setScreenText is selected and 1 otherwise. The last argument is 1
                        // only when the viewer pushes pure audio.
                        livePushHelper.setLiveMixStreamLinkMic(serverUserId, publisherLiveid,
                                tcLinkMicPlayView.mServerUserID,
                                setScreenText.isSelected() ? 0 : 1,
                                tcLinkMicPlayView.isEnablePureAudioPush() ? 1 : 0);
                        // Tells the viewer through the chat room why the link ended. The message
                        // is built from mUserID before release() runs.
                        lpChatRoomMgr.sendKickOutLinkMicMessage(getSimpleUserInfo(),
                                new SimpleTIMInfo("", tcLinkMicPlayView.mUserID, "连麦观众视频断流，结束连麦"));
                        tcLinkMicPlayView.release();
                        // Puts the pusher back to single-stream quality once no link-mic viewer
                        // remains.
                        txcloudVideoView.setVideoQuality(1, false, false);
                    }
                    break;
                // Hides the play view's loading indicator once the viewer's stream is playing.
                case 2001:
                    tcLinkMicPlayView.stopLoading();
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onLivePlayNetStatus(String playUrl, Bundle status) {}

        @Override
        public void onKickOutLinkMicMember(int state, String UserId) {
            switch (state) {
                case -1:
                    doToast("连麦超时");
                    break;
                case 1:
                    // Same order as the stream-break path: remix the stream, notify the viewer,
                    // release the view, then reset quality. Unlike that path, there is no view
                    // swap and no mPending check here.
                    livePushHelper.setLiveMixStreamLinkMic(serverUserId, publisherLiveid,
                            tcLinkMicPlayView.mServerUserID,
                            setScreenText.isSelected() ? 0 : 1,
                            tcLinkMicPlayView.isEnablePureAudioPush() ? 1 : 0);
                    lpChatRoomMgr.sendKickOutLinkMicMessage(getSimpleUserInfo(),
                            new SimpleTIMInfo("", tcLinkMicPlayView.mUserID, "主播已结束连麦"));
                    tcLinkMicPlayView.release();
                    txcloudVideoView.setVideoQuality(1, false, false);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onSwitchPlay(boolean isSelf, TXCloudVideoView videoView) {
            switchPlayView();
        }
    };

    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
            isShare = true;
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            // Reports the share with the fields that were stored before sharing began: shareType,
            // shareLiveid and shareFile_id. It is skipped if livePushHelper has not been created.
            if (livePushHelper != null) {
                livePushHelper.getShareInfo(platform, serverUserId, shareType, shareLiveid, shareFile_id, true);
            }
            isShare = false;
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            isShare = false;
            // The toast is posted to mHandler, which was created on the main thread, so it is
            // shown there whichever thread delivers the share callback.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    doToast(" 分享失败啦");
                }
            });
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            isShare = false;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    doToast(" 分享取消了");
                }
            });
        }
    };

    boolean shareFubao = false;
    String shareFile_id = "";
    boolean isViewCovered = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // These flags are set before super.onCreate, which reads them.
        isStatusBar = true;
        isDarkFont = false;
        isLiveShow = true;
        super.onCreate(savedInstanceState);
        // Keeps the screen on for the whole push session.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.live_publish_activity);
        TAG = LivePublishActivity.class.getSimpleName();
        appDefault = (App)getApplication();
        // Marks the app as live for this user while the activity exists.
        appDefault.setUserLive(true);
        mHnadler = new LiveHandler(this);

        mReceiver = new PublisherBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        // Background broadcasts are used to reattach the push listener. See
        // PublisherBroadcastReceiver.
        filter.addAction(App.MESSAGE_PAGE_BACKGROUND);  //推流中页面切入后台的广播
        registerReceiver(mReceiver, filter);
        glideManager = Glide.with(LivePublishActivity.this);
        livePushHelper = new LivePushHelper(this);
        livePushHelper.setOnLivePushListener(this);
        // LPChatRoomMgr is a shared instance, so setting the listener here replaces whatever
        // listener it held before.
        lpChatRoomMgr = LPChatRoomMgr.getInstance();
        lpChatRoomMgr.setOnLPChatRoomMessageListener(this);
        // The video views must be looked up before initView() and before the push listener and
        // beauty settings below are applied.
        txcloudVideoView = (TCLinkMicPublishView) findViewById(R.id.txcloudVideoView);
        tcLinkMicPlayView = (TCLinkMicPlayView) findViewById(R.id.tcLinkMicPlayView);
        initView();
        UserData userData = appDefault.getUserData();
        // User types 10 and 11 get the same title filter. The limit is 34, and the hint reads 17
        // characters, so each character appears to count as two units. Other user types get no
        // filter here.
        if(userData.getUsertype() == 10) {
            RegHelper.filterLength(LivePublishActivity.this,setTitleEdit,34,"标题长度不能超过17个字符",
                    false,true,false,true);
        }
        if(userData.getUsertype() == 11) {
            RegHelper.filterLength(LivePublishActivity.this,setTitleEdit,34,"标题长度不能超过17个字符",
                    false,true,false,true);
        }
        String headPic = userData.getUserphoto();
        glideManager.load(headPic)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .placeholder(R.drawable.head_photo_default)
                .transform(new CenterCrop(this), new GlideCircleTransform(this))
                .into(setUserImage);
        // Location is requested only if the permission is already granted. The failure text is
        // shown only when getMyLocation returns false. A later result arrives through
        // OnLocationListener.
        if (TCLocationHelper.checkLocationPermission(this)) {
            boolean isFaile = TCLocationHelper.getMyLocation(this,"开启定位\n可获得更精确的地理位置", this);
            if (!isFaile) {
                setlbsText.setText(getString(R.string.text_live_lbs_fail)); //获取地理位置失败
            }
        }
        txcloudVideoView.setPushListener(this);
        // At this point beautyParams is still null, because nothing in onCreate assigns it first.
        txcloudVideoView.setBeautyFilter(beautyParams);
        // The filter image is chosen from the filter setting saved in AppUtils.
        txcloudVideoView.setFilter(LiveBeautyDialog.getFilterBitmap(getResources(), AppUtils.getLiveFilterParam(this)));
        // The phone listener needs the pusher instance, so it can only be created after
        // txcloudVideoView is resolved. It listens only for call-state changes.
        phoneListener = new LivePhoneStateListener(txcloudVideoView.getmTXLivePusher());
        TelephonyManager tm = (TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        tm.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    /**
     * Holds the pusher only through a WeakReference because the TelephonyManager keeps this
     * listener registered outside the activity's lifetime. A strong reference would keep the
     * pusher alive after the activity is gone. Every branch checks for null because the pusher may
     * already have been collected.
     */
    private static class LivePhoneStateListener extends PhoneStateListener{
        WeakReference<TXLivePusher> mPusher;
        public LivePhoneStateListener(TXLivePusher pusher){
            mPusher = new WeakReference<>(pusher);
        }
        @Override
        public void onCallStateChanged(int state, String incomingNumber){
            super.onCallStateChanged(state, incomingNumber);
            TXLivePusher pusher = mPusher.get();
            // Ringing and off-hook both pause the push, and only the idle state resumes it. A call
            // that is answered therefore stays paused until it ends, and a call that is rejected
            // resumes at once.
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:  //空闲
                    if (pusher != null)
                        pusher.resumePusher();
                    break;
                case TelephonyManager.CALL_STATE_RINGING:   //来电
                    if (pusher != null)
                        pusher.pausePusher();
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:   //接听
                    if (pusher != null)
                        pusher.pausePusher();
                    break;
            }
        }
    }

    private class PublisherBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {     //页面切入后台 监听
            // This reads intent extras without a null check, so the broadcast must always carry
            // the "app_background" extra.
            if (intent.getAction().equals(App.MESSAGE_PAGE_BACKGROUND)) {
                boolean app_background = intent.getExtras().getBoolean("app_background");
                // The push listener is reattached only when the app goes to the background, and
                // only while the activity is not finishing. Moving back to the foreground does
                // nothing here.
                if(app_background){
                    if (txcloudVideoView != null && !isFinishing())
                        txcloudVideoView.setPushListener(LivePublishActivity.this);
                }
            }
        }
    }
}
