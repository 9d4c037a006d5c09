package com.brarador.buddhas.tencent;

import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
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
import android.widget.Toast;
import com.google.android.flexbox.FlexboxLayout;
import com.brarador.buddhas.App;
import com.brarador.buddhas.BaseActivity;
import com.brarador.buddhas.R;
import com.brarador.buddhas.dialog.AnchorInfoDialog;
import com.brarador.buddhas.dialog.AttentionDialog;
import com.brarador.buddhas.dialog.ConfirmDialog;
import com.brarador.buddhas.dialog.CurrencyDialog;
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
import com.brarador.buddhas.tencent.logic.TCChatEntity;
import com.brarador.buddhas.tencent.logic.TCSimpleUserInfo;
import com.brarador.buddhas.tencent.logic.UserListAdapter;
import com.brarador.buddhas.tools.GiftGroupData;
import com.brarador.buddhas.tools.GiftListLoader;
import com.brarador.buddhas.tools.SoftKeyBoardListener;
import com.brarador.buddhas.tools.TimerHelper;
import com.brarador.buddhas.utils.AppUtils;
import com.brarador.buddhas.utils.BigGiftShowManager;
import com.brarador.buddhas.utils.DivergeViewUtils;
import com.brarador.buddhas.utils.MarqueeManager;
import com.brarador.buddhas.utils.MemberInUtils;
import com.brarador.buddhas.widget.FubaoImageView;
import com.brarador.buddhas.widget.GiftViewLayout;
import com.brarador.buddhas.widget.RecordedButton;
import com.brarador.buddhas.widget.SpecialGiftView;
import com.brarador.buddhas.widget.WishGiftView;
import com.tencent.rtmp.TXLivePlayer;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import pub.devrel.easypermissions.EasyPermissions;

public class LivePlayerActivity extends BaseActivity implements LivePlayerPresent.LivePlayView,
        TCLivePlayListenerImpl.ITCLivePlayListener,
        LPChatRoomMgr.OnLPChatRoomListener, EasyPermissions.PermissionCallbacks, VirtualHelper.OnVirtualListener,
        LPChatMsgListAdapter.ItemOnClickListener, View.OnClickListener, GiftViewDialog.OnGiftViewCallBack,
        GuideRegisterDialog.OnGuideRegisterListener, IssuanceNoticeDialog.OnNoticeIssuanceListener,
        AnchorInfoDialog.OnAnchorInfoCallBack, LiveShareDialog.OnLiveShareListener, ShareVideoDialog.OnShareLiveVedioOrShot,
        LiveFBSendDialog.OnLiveFBSendListener, LiveFBGivedDialog.OnLiveFBGivedListener, LiveFBOpenDialog.OnLiveFBOpenListener,
        LiveFBStatusDialog.OnLiveFBStatusListener, AttentionDialog.OnAttentionListener, SoftKeyBoardListener.OnSoftKeyBoardChangeListener,
        LiveWebViewDialog.OnLiveWebListener, LiveRankingDialog1.OnLiveRankingListener, LiveDesireDialog.OnLiveRankingListener,
        LiveFieldGagDialog.OnLiveFieldGagListener, LiveMoreMenuAdminDialog.OnLiveMenuListener, MessageDialog.OnLiveMessageListener,
        UserInfoDialog.OnUserInfoCallBack {

    public static final String TAG = LivePlayerActivity.class.getSimpleName();

    public static final int RC_PUSH_PERM = 1010;
    public static final int RC_AGREE_PERM = 1011;
    public static final int RC_SAVE_FILE = 1012;
    public static final int RC_SHARE_GIFT = 1013;

    /**
     * These request codes must stay distinct from each other and from the RC_ permission codes
     * above, because results are routed by code.
     */
    private static final int REQUEST_APP_REGISTER = 3, REQUEST_CHONGZHI = 4;
    public static final int REQUEST_SHARE_KJBUDDHAS = 5;

    long lastClick;
    boolean app_background = true;
    int liveType = 0;
    String playurl;
    private List<LiveRobot> robotList;
    int shareLiveid;
    int shareType;
    String sliveid;
    ImageView defaultImage = null;
    TCLinkMicPlayView tcVideoView = null;
    ImageView mLoadingView = null;
    TCLinkMicPublishView tcLinkMicPlayView = null;
    TCSwipeAnimationController tcswipeAnimationController = null;
    View vRecordContent = null;
    FrameLayout containerView = null;
    RelativeLayout viewFrame = null;
    BigGiftShowManager bigGiftShowManager = null;
    DivergeViewUtils divergeViewUtils = null;
    GiftViewLayout giftviewLayout = null;
    LinearLayout memberLayout = null;
    MemberInUtils memberInUtils = null;
    MarqueeManager marqueeManager = null;
    RecyclerView msgListview = null;
    RecyclerView rvUserList = null;
    TextView txtUnReadMessage = null;
    ImageView heartImage = null;
    LinearLayout userLayout = null;
    ImageView userImage = null;
    TextView userName = null;
    TextView txtPopularity = null;
    TextView txtUserNumber = null;
    TextView sambaoText = null;
    SpecialGiftView mSpecailGift = null;
    TextView followText = null;
    LinearLayout rankingLayout = null;
    TextView linThisRankList = null;
    TextView fobiText = null;
    LinearLayout rightMenuLayout = null;
    View menuLayout = null;
    ImageView recordVideoImage = null;
    ImageView giftImage = null;
    TextView messageImage = null;
    ImageView linMicImage = null;
    ImageView moreOpeartImage = null;
    ImageView shareImage = null;
    View backImage = null;
    LinearLayout inputMsgLayout = null;
    EditText inputMsgEdit = null;
    TextView sendText = null;
    FlexboxLayout mFlexboxLayout = null;
    TextView txtMoreHotMessage = null;
    View closeFrame = null;
    ImageView imgCloseBg = null;
    TextView msgText = null;
    RecordedButton rbRecordVideo = null;
    TextView txtRecordStatu = null;
    TextView txtRecordTime = null;
    View imgRecoredClose = null;
    View imgScreenshot = null;
    View vSharePicture = null;
    TextView txtShareTitle = null;
    TextView txtShareContent = null;
    ImageView txtShareHeader = null;

    Handler mHandler = new Handler();
    ArrayList<TCChatEntity> mArrayListChatEntity = new ArrayList<>();
    LPChatMsgListAdapter mChatMsgListAdapter = null;
    UserListAdapter userListAdapter = null;

    SoftKeyBoardListener softKeyListener = null;
    CurrencyDialog currencyDialog = null;
    ShareVideoDialog shareVideoDialog = null;
    UserInfoDialog userInfoDialog = null;
    AnchorInfoDialog anchorDialog = null;
    PlayerPhoneStateListener phoneListener = null;

    LivePlayerPresent playPresent = null;// p层
    GiftViewDialog giftViewDialog = null;//礼物对话框
    LiveShareDialog liveShareDialog = null;//分享
    GuideRegisterDialog guiderDialog = null;//引导注册对话框
    LiveFBSendDialog fbSendDialog = null;//发包
    LiveFBGivedDialog fbGivedDialog = null;//收到红包
    LiveFBOpenDialog fbOpenDialog = null;//红包在直播间
    LiveFBStatusDialog fbStatusDialog = null;
    VirtualHelper virtualHelper = null;
    IssuanceNoticeDialog noticeDialog = null;
    AttentionDialog attenDialog = null;
    LiveWebViewDialog webViewDialog = null;//直播间公告对话框
    LiveDesireDialog desireDialog = null;//直播间播种列表
    LiveRankingDialog1 rankingDialog = null;//直播间在线列表
    LiveFieldGagDialog fieldGagDialog = null;//禁言对话框
    LiveMoreMenuAdminDialog moreMenuAdminDialog = null;//直播间管理菜单对话框
    SelectLinkMicDialog selectLinkMicDialog = null;//让某user 上麦对话框
    RecommendDialog recommendDialog = null;//推荐对话框
    MessageDialog messageDialog = null;//莲上功德对话框
    Standard3Dialog standard3Dialog = null;
    Standard2Dialog standard2Dialog = null;

    View vGiftPrompt = null, vLinkPrompt = null;
    WishGiftView vWishGiftView = null;

    App appDefault = null;
    CountDownTimer verifyTimer = null;

    BaseBroadcastReceiver mReceiver = null;
    TimerHelper mBroadcastHelper = null;
    LPChatRoomMgr mTCChatRoomMgr = null;
    GiftListLoader giftLoader = new GiftListLoader(this);

    /**
     * screenMode 1 means landscape; comeMode is read from the intent and defaults to 0.
     */
    int screenMode = 0, comeMode = 0;
    List<String> hotMessageList = null;

    int liveVChatRoomID = 0;
    String liveCoverUrl = "";
    String livePlayUrl = "";
    String userIMUserId = "";
    String userNickname = "";
    String userPicurl = "";
    int serverUserId = 0;
    String pusherIMUserId = "";
    String pusherNickname = "";
    String liveName = "";
    String pusherPicurl = "";
    /**
     * Default user type is 10 until real data is loaded.
     */
    int usertype = 10;
    String famai = "";
    String content = "";
    int isAttention = 0;
    int attentionNum = 0;
    int memberCount = 0;
    int mFobiTotal = 0;
    int mYuanLiTotal = 0;
    int mFobiBalance = 0;
    int mTimeStamp = 0;
    String liveIMRoomId = "";
    String guanchan_number = "";
    int avatarLight = 0;
    String fubaorule_url = "";
    int temple_id = 0;
    String charity_title = "";
    String charity_link = "";
    long mLastClickTime = 0;
    boolean mPausing = false;
    boolean isGroupForbid = false;
    boolean isMemberForbid = false;
    boolean isMemberBlack = false;
    boolean isLiveManager = false;
    boolean isLinkMic = false;
    boolean isLiveShow = true;
    boolean isAttentionShow = false;
    boolean isLoginIM = false;
    boolean isViewCovered = false;
    boolean isKeyboardShow = false;
    /**
     * Both are wall-clock times in milliseconds; comeTimes is set in onCreate.
     */
    long liveTimes = 0, comeTimes = 0;
    int bigGiftAnimMenu = 0;

    //点击热门消息直接发送
    public View.OnClickListener onHotMessageListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only TextView chips carry hot-message text; any other view is ignored.
            if (v instanceof TextView) {
                TCSimpleUserInfo userInfo = getSimpleUserInfo();
                // The tapped chip's text is sent as a chat message at once, with no typing, and
                // the keyboard is then closed.
                notifyMsg(mTCChatRoomMgr.getChatMsgEntity(1, true, false, userInfo,
                        new SimpleTIMInfo(((TextView) v).getText().toString())));
                hideKeyboard();
            }
        }
    };

    /**
     * This handler is separate from mHandler. Message 1 refreshes the audience count from
     * memberCount; other codes are ignored. It is created on the main thread, so it uses the main
     * looper.
     */
    private Handler mHnadler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    if (txtUserNumber != null) {
                        // memberCount is read when the message is handled, not when it was sent,
                        // so several quick posts all show the latest value.
                        txtUserNumber.setText("观众:" + memberCount);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    FrameLayout dailyFrame = null;
    View vDailyDoit = null;
    TextView dailyText = null;
    FubaoImageView fubaoIconImage = null;
    View menuView = null;
    boolean shareFubao = false;
    boolean isShare = false;
    String shareFile_id = "";

    /**
     * isShare is true only between onStart and a result, error or cancel, so other code can tell
     * whether a share is in progress.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
            isShare = true;
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            // After a successful share the presenter is told with the share type, live id and file
            // id as they stand at this moment, so these fields must be set before the share
            // starts.
            if (playPresent != null) {
                playPresent.getShareInfo(platform, serverUserId, shareType, shareLiveid, shareFile_id, true);
            }
            // Share type 27 skips the in-room chat notice; every other type announces the share in
            // chat.
            if (shareType != 27) {
                handleShareMsg(true, getSimpleUserInfo());
            }
            isShare = false;
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            isShare = false;
            // Error and cancel callbacks post to the main thread before touching the UI, because
            // the share SDK may call back from another thread.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    hideKeyboard();
                    Toast.makeText(LivePlayerActivity.this, " 分享失败啦", Toast.LENGTH_SHORT).show();
                }
            });
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            isShare = false;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    hideKeyboard();
                    Toast.makeText(LivePlayerActivity.this, " 分享取消了", Toast.LENGTH_SHORT).show();
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        isStatusBar = true;
        isDarkFont = false;
        isLiveShow = true;
        // These flags are set before super.onCreate, so the base class can read them while it sets
        // up the status bar.
        super.onCreate(savedInstanceState);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // screen_mode 1 selects landscape orientation and the landscape layout; any other value,
        // including a missing extra, gives portrait.
        screenMode = getIntent().getIntExtra("screen_mode", 0);
        comeMode = getIntent().getIntExtra("come_mode", 0);
        // Orientation is requested before setContentView so the layout is chosen for the same
        // mode.
        setRequestedOrientation(screenMode == 1 ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(screenMode == 1 ? R.layout.live_player_activity_land : R.layout.live_player_activity);
        appDefault = (App) getApplication();
        AppUtils.muteAudioFocus(this, true);
        mReceiver = new BaseBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(App.MESSAGE_UDERDATA_VIDEO_CLOSE);
        filter.addAction(App.MESSAGE_PAGE_BACKGROUND);
        filter.addAction(App.MESSAGE_TOKEN_CHANGED);
        filter.addAction(App.MESSAGE_UPDATE_FOLLOW_DATA);
        // The receiver is registered here, so every exit path must unregister it or the activity
        // leaks.
        registerReceiver(mReceiver, filter);
        // The download starts before the listener is set; if the loader can report synchronously,
        // a result delivered before setOnGiftListener would be missed.
        giftLoader.startGiftDownload();
        giftLoader.setOnGiftListener(new GiftListLoader.OnGiftListListener() {
            @Override
            public void onGiftListener(String version, List<GiftGroupData> giftlist) {
                appDefault.saveGiftListData(version, giftlist);
            }
        });

        // Every dialog is given screenMode so it can lay itself out for portrait or landscape to
        // match the activity.
        confirmDialog = new ConfirmDialog(this, screenMode);

        giftViewDialog = new GiftViewDialog(this, screenMode);
        giftViewDialog.setOnGiftViewCallBack(this);

        liveShareDialog = new LiveShareDialog(this, screenMode);
        liveShareDialog.setOnLiveShareListener(this);

        guiderDialog = new GuideRegisterDialog(this, screenMode);
        guiderDialog.setOnGuideRegisterListener(this);

        fbSendDialog = new LiveFBSendDialog(this);
        fbSendDialog.setOnLiveFBSendListener(this);

        fbGivedDialog = new LiveFBGivedDialog(this, screenMode);
        fbGivedDialog.setOnLiveFBGivedListener(this);

        fbOpenDialog = new LiveFBOpenDialog(this, screenMode);
        fbOpenDialog.setOnLiveFBOpenListener(this);

        fbStatusDialog = new LiveFBStatusDialog(this, screenMode);
        fbStatusDialog.setOnLiveFBStatusListener(this);

        noticeDialog = new IssuanceNoticeDialog(this, screenMode);
        noticeDialog.setOnNoticeIssuanceListener(this);

        anchorDialog = new AnchorInfoDialog(this, screenMode);
        anchorDialog.setOnAnchorInfoCallBack(this);

        userInfoDialog = new UserInfoDialog(this, screenMode);
        userInfoDialog.setOnUserInfoCallBack(this);

        attenDialog = new AttentionDialog(this, screenMode);
        attenDialog.setOnAttentionListener(this);

        shareVideoDialog = new ShareVideoDialog(this, screenMode);
        shareVideoDialog.setOnShareLiveVedioOrShot(this);

        desireDialog = new LiveDesireDialog(this, screenMode);
        desireDialog.setOnLiveRankingListener(this);

        rankingDialog = new LiveRankingDialog1(this, screenMode);
        rankingDialog.setOnLiveRankingListener(this);

        fieldGagDialog = new LiveFieldGagDialog(this);
        fieldGagDialog.setOnLiveFieldGagListener(this);

        standard2Dialog = new Standard2Dialog(this);
        standard3Dialog = new Standard3Dialog(this);

        // The presenter is attached before initView and initData, because both may call into it.
        playPresent = new LivePlayerPresent();
        playPresent.attachView(this);

        // Intent extras may be absent. pusher_id then defaults to 0, and the string fields become
        // null, replacing their "" defaults.
        liveVChatRoomID = getIntent().getIntExtra("pusher_id", 0);
        liveCoverUrl = getIntent().getStringExtra("cover_pic");
        liveIMRoomId = getIntent().getStringExtra("group_id");
        livePlayUrl = getIntent().getStringExtra("play_url");
        // Entry time in milliseconds, kept so the length of stay in the room can be measured
        // later.
        comeTimes = System.currentTimeMillis();
        isLiveShow = true;
        isAttentionShow = false;
        isViewCovered = false;
        isKeyboardShow = false;

        // initView must run before initData and before the phone listener, because both use the
        // views it creates.
        initView(screenMode);
        initData();

        // The listener holds the player only through a WeakReference, so registering it with the
        // system telephony service does not keep the player alive; it is built after initView
        // because tcVideoView is assigned there and would be null before.
        phoneListener = new PlayerPhoneStateListener(tcVideoView.getmTXLivePlayer());
        //来电话时静音
        TelephonyManager tm = (TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        // Registered on the application context's TelephonyManager, so the listener stays
        // subscribed until listen is called again with LISTEN_NONE for the same listener.
        tm.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
        try {
            // Blocks the main thread for half a second at the end of onCreate, after the view and
            // data are set up; an interrupt only prints the trace and creation continues.
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Static nested class so it carries no implicit reference to the activity; the telephony
     * service keeps listeners it is given, and a non-static inner class would pin the whole
     * activity.
     */
    private static class PlayerPhoneStateListener extends PhoneStateListener {
        WeakReference<TXLivePlayer> mPlayer;

        public PlayerPhoneStateListener(TXLivePlayer player) {
            mPlayer = new WeakReference<TXLivePlayer>(player);
        }

        /**
         * Mutes the player while a call is ringing or active and unmutes when the line goes idle.
         * If the player has been collected, every state is ignored.
         */
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            // May be null once the player is released; each branch checks before use.
            TXLivePlayer player = mPlayer.get();
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    if (player != null) {
                        player.setMute(false);//取消静音
                    }
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    if (player != null) {
                        player.setMute(true);//设置静音
                    }
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    if (player != null) {
                        player.setMute(true);//设置静音
                    }
                    break;
                default:
            }
        }
    }
}
