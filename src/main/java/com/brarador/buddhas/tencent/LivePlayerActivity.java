/*
 * Runs the viewer side of a live room. onCreate reads the room id, IM group and play URL from the
 * Intent and builds the dialogs. initView and initData wire the views and ask LivePlayerPresent
 * for room info, and onPlayerResult then fills the anchor fields, logs in to IM, joins the group
 * and starts playback. Chat-room traffic enters through onLPReceiveMsg, which hands each message
 * type to a handle method that updates counters and appends entities to the chat list through
 * notifyMsg. Gift, red-packet, link-mic, share and recording flows report back through the
 * listener interfaces implemented here. Shared flags such as isViewCovered, isLiveShow,
 * isKeyboardShow and isShare decide which prompts may appear, and setPlayerClose stops playback,
 * quits the room and either finishes or shows the closing summary.
 */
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
import com.brarador.buddhas.dialog.StandardDialog;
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
import com.tencent.rtmp.TXLiveConstants;
import com.tencent.rtmp.TXLivePlayer;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import pub.devrel.easypermissions.EasyPermissions;
import android.annotation.SuppressLint;
import android.support.v7.widget.LinearLayoutManager;
import com.brarador.buddhas.widget.GiftBarAdapter;
import com.brarador.buddhas.widget.hipraiseamination.HiPraiseAnimationView;
import com.opensource.svgaplayer.SVGAImageView;
import android.text.TextPaint;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import com.brarador.buddhas.tencent.base.TCUtils;
import com.brarador.buddhas.utils.DensityUtil;
import com.tencent.ugc.TXRecordCommon;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import com.brarador.buddhas.UserData;
import com.brarador.buddhas.pages.SupportSamboPage;
import com.brarador.buddhas.utils.RegHelper;
import android.animation.ObjectAnimator;
import android.content.res.Configuration;
import android.view.animation.AccelerateDecelerateInterpolator;
import com.brarador.buddhas.tools.CensusLoader;
import com.brarador.buddhas.tools.TimeHelper;
import java.util.Locale;
import org.json.JSONObject;
import com.brarador.buddhas.pages.BindingPhonePage;
import com.brarador.buddhas.pages.HomeAnchorPage;
import com.brarador.buddhas.pages.HomeMemberPage;
import com.brarador.buddhas.pages.RegisterPage;
import com.brarador.buddhas.pages.VoucherCenterPage;
import com.brarador.buddhas.tencent.logic.TCLoginMgr;
import com.brarador.buddhas.tencent.logic.TCUserInfoMgr;
import android.view.LayoutInflater;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import android.graphics.drawable.AnimationDrawable;
import com.brarador.buddhas.tools.LiveInfo;
import com.tencent.imsdk.TIMMessage;
import com.tencent.rtmp.ui.TXCloudVideoView;
import org.json.JSONArray;
import com.brarador.buddhas.utils.GiftUtils;
import android.view.inputmethod.InputMethodManager;
import com.brarador.buddhas.tencent.linkmic.TCLivePublishListenerImpl;
import com.brarador.buddhas.utils.PictureUtil;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import android.Manifest;
import android.content.BroadcastReceiver;
import android.support.annotation.NonNull;
import com.cjt2325.cameralibrary.util.CheckPermission;
import com.umeng.socialize.UMShareAPI;
import pub.devrel.easypermissions.AfterPermissionGranted;

/*观众端Activity */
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
     * Activity-result request codes. onHttpCode, onGuideRegisterListener and onLiveFBSendListener
     * pass the literals 3 and 4, and onActivityResult tests 3, 4 and 5 as plain numbers.
     */
    private static final int REQUEST_APP_REGISTER = 3, REQUEST_CHONGZHI = 4;
    public static final int REQUEST_SHARE_KJBUDDHAS = 5;

    /**
     * Time of the last accepted long press on the record button. A new recording is refused within
     * 1000 ms of it, and zero means no recording has started yet.
     */
    long lastClick;
    /**
     * Last app_background extra from the page-background broadcast. onResume restarts a stopped
     * stream only while it is true, and it starts true so the first resume is not blocked.
     */
    boolean app_background = true;
    /**
     * liveType from the video-close broadcast: 1 closes the room and 2 pauses playback. While it
     * stays 2, the page-background broadcast does not resume the stream.
     */
    int liveType = 0;
    String playurl;
    /**
     * Robot configuration passed to VirtualHelper on each member join. It is null until
     * onRobotConfig arrives.
     */
    private List<LiveRobot> robotList;
    /**
     * shareType, shareLiveid and shareFile_id are filled by onShareCallback or
     * shareLiveVedioOrShot, then replayed to the presenter in umShareListener.onResult. Type 27 is
     * the special-gift card share, which posts no share line to the chat.
     */
    int shareLiveid;
    int shareType;
    String sliveid;
    ImageView defaultImage = null;
    /**
     * Main player showing the anchor stream. switchPlayView swaps its layout params with
     * tcLinkMicPlayView, so whichever of the two is narrower is the floating window.
     */
    TCLinkMicPlayView tcVideoView = null;
    ImageView mLoadingView = null;
    /**
     * Push view used while this viewer is linked with the anchor. Its mPending flag is read
     * throughout as "a link-mic session is active", and it is set in getLinMicResult.
     */
    TCLinkMicPublishView tcLinkMicPlayView = null;
    /**
     * Created in initView's posted runnable once the screen width is known. The container touch
     * listener checks it for null before forwarding events.
     */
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
    /**
     * Summary overlay made visible by setPlayerClose(false) when the room has ended but the screen
     * stays open.
     */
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

    /**
     * Main-looper Handler used for delayed retries, timeouts and moving chat updates onto the UI
     * thread.
     */
    Handler mHandler = new Handler();
    /**
     * Backing list of the chat adapter. notifyMsg is the only code here that adds to it, and it
     * does so on the main looper, trimming the list back to 900 once it grows past 1000 entries.
     */
    ArrayList<TCChatEntity> mArrayListChatEntity = new ArrayList<>();
    LPChatMsgListAdapter mChatMsgListAdapter = null;
    UserListAdapter userListAdapter = null;

    /**
     * Created in initView's posted runnable. setJumpScreen tells it when the activity is switched
     * to portrait for a dialog and back.
     */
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
    /**
     * standard3Dialog is reused for mute and blacklist confirmations. standard2Dialog shows the
     * special-gift result with an optional share card.
     */
    StandardDialog standard3Dialog = null;
    StandardDialog standard2Dialog = null;

    /**
     * First-visit gift hint and link-mic hint overlays. vGiftPrompt is removed once the gift panel
     * opens, and vLinkPrompt removes itself after 3 seconds.
     */
    View vGiftPrompt = null, vLinkPrompt = null;
    WishGiftView vWishGiftView = null;

    App appDefault = null;
    /**
     * Holds the last timer started in onPlayerResult, and onDestroy cancels what it holds.
     */
    CountDownTimer verifyTimer = null;

    BaseBroadcastReceiver mReceiver = null;
    /**
     * One-second ticker created lazily by startRecordAnimation. It advances liveTimes and triggers
     * the periodic avatar refresh and hearts.
     */
    TimerHelper mBroadcastHelper = null;
    LPChatRoomMgr mTCChatRoomMgr = null;
    /**
     * Started in onCreate and paused in onPause. The finished list is stored in App together with
     * its version.
     */
    GiftListLoader giftLoader = new GiftListLoader(this);

    /**
     * screen_mode extra: 1 is landscape and any other value portrait. Every dialog receives it so
     * it lays out for the same orientation. comeMode changes what the anchor-info home buttons do.
     */
    int screenMode = 0, comeMode = 0;
    /**
     * The quick phrases chosen by onHotMessageResult so that they fit in at most two rows of the
     * chip area.
     */
    List<String> hotMessageList = null;

    /**
     * Room id from the pusher_id extra, sent with nearly every request for this room.
     */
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
     * Anchor type from room info. 11 shows the yuanli total, the wish-gift view and the offering
     * ranking, while 10 swaps the gift icon. The default 10 applies until room info arrives.
     */
    int usertype = 10;
    String famai = "";
    String content = "";
    int isAttention = 0;
    int attentionNum = 0;
    int memberCount = 0;
    /**
     * mFobiTotal and mYuanLiTotal are the room totals shown in fobiText. Room info sets them, and
     * gifts and room-status messages raise them. mFobiBalance is the viewer's own balance handed
     * to the gift panel.
     */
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
    /**
     * Shared one-second debounce for the share, red-packet, temple, special-gift and web-share
     * taps. Every tap rewrites it, even an ignored one, so a tap on one of these buttons also
     * blocks the others for a second.
     */
    long mLastClickTime = 0;
    /**
     * Set whenever playback is stopped for pause or background, so that onResume and the
     * background broadcast know to restart from tcVideoView.mPlayUrl.
     */
    boolean mPausing = false;
    boolean isGroupForbid = false;
    boolean isMemberForbid = false;
    boolean isMemberBlack = false;
    boolean isLiveManager = false;
    /**
     * Room-level link-mic switch from room info or message 24. Link requests are refused while it
     * is false.
     */
    boolean isLinkMic = false;
    /**
     * Cleared by setPlayerClose and before jumping to a recommended room. Info panels and rankings
     * no longer open once it is false, and onDestroy quits the room only while it is still true.
     */
    boolean isLiveShow = true;
    /**
     * Armed by the 10-second timer in onPlayerResult and cleared when the follow prompt shows, so
     * the prompt appears at most once per arming.
     */
    boolean isAttentionShow = false;
    /**
     * True while IM login or group join is failing and being retried. The gift and message buttons
     * refuse to act while it is set, and the next success clears it and posts a recovery line.
     */
    boolean isLoginIM = false;
    /**
     * True while a dialog, web page or the recording panel covers the room. It suppresses the
     * follow prompt, the register prompt, hearts and the input bar.
     */
    boolean isViewCovered = false;
    boolean isKeyboardShow = false;
    /**
     * liveTimes counts the seconds the live has run: it is seeded from room info and then advanced
     * by the ticker. comeTimes is when this screen opened and feeds the stay-duration report in
     * onDestroy.
     */
    long liveTimes = 0, comeTimes = 0;
    /**
     * is_queue_gift from room info. showFlashView passes it to BigGiftShowManager.addGiftWay with
     * each full-screen animation.
     */
    int bigGiftAnimMenu = 0;

    //点击热门消息直接发送
    public View.OnClickListener onHotMessageListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Hot-phrase chips are TextViews. The tapped text becomes a type-1 chat entity from
            // the viewer's own info and goes to notifyMsg without passing through the input box or
            // its length checks.
            if (v instanceof TextView) {
                TCSimpleUserInfo userInfo = getSimpleUserInfo();
                notifyMsg(mTCChatRoomMgr.getChatMsgEntity(1, true, false, userInfo,
                        new SimpleTIMInfo(((TextView) v).getText().toString())));
                hideKeyboard();
            }
        }
    };

    /**
     * Only message 1 is handled. It redraws the viewer label from memberCount, which the member
     * enter and exit listeners update before sending the message.
     */
    private Handler mHnadler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    if (txtUserNumber != null) {
                        txtUserNumber.setText("观众:" + memberCount);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Views of the right-side menu entries, filled by setRightMenuView when the banner list
     * arrives. They stay null when the list has no matching entry, which is why onDailyResult
     * checks dailyText first.
     */
    FrameLayout dailyFrame = null;
    View vDailyDoit = null;
    TextView dailyText = null;
    FubaoImageView fubaoIconImage = null;
    View menuView = null;
    /**
     * Set by onShareItemListener. When a share later reports success in onShareCallback, true
     * re-requests the red-packet status instead of showing the permit text.
     */
    boolean shareFubao = false;
    /**
     * True from the start of a share until its result, error or cancel, and also while the
     * guide-register dialog is open. keyBoardShow and keyBoardHide leave the layout alone while it
     * is set.
     */
    boolean isShare = false;
    String shareFile_id = "";

    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
            isShare = true;
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            // On success the presenter gets the platform and the share fields captured earlier,
            // with true as its last argument. Every type except 27 also posts a share line to the
            // chat.
            if (playPresent != null) {
                playPresent.getShareInfo(platform, serverUserId, shareType, shareLiveid, shareFile_id, true);
            }
            if (shareType != 27) {
                handleShareMsg(true, getSimpleUserInfo());
            }
            isShare = false;
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            isShare = false;
            // Error and cancel are posted through mHandler so that the keyboard and toast work run
            // on the main looper.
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
        super.onCreate(savedInstanceState);
        // Keeps the screen on for the whole viewing session.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        screenMode = getIntent().getIntExtra("screen_mode", 0);
        comeMode = getIntent().getIntExtra("come_mode", 0);
        // Orientation and layout both follow screen_mode, so the landscape layout is used only
        // with a locked landscape orientation.
        setRequestedOrientation(screenMode == 1 ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(screenMode == 1 ? R.layout.live_player_activity_land : R.layout.live_player_activity);
        appDefault = (App) getApplication();
        // muteAudioFocus is called with true here and with false in onDestroy, so the two calls
        // bracket the session.
        AppUtils.muteAudioFocus(this, true);
        // The receiver handles the video-close, page-background, token-change and follow-update
        // broadcasts. onDestroy unregisters it.
        mReceiver = new BaseBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(App.MESSAGE_UDERDATA_VIDEO_CLOSE);
        filter.addAction(App.MESSAGE_PAGE_BACKGROUND);
        filter.addAction(App.MESSAGE_TOKEN_CHANGED);
        filter.addAction(App.MESSAGE_UPDATE_FOLLOW_DATA);
        registerReceiver(mReceiver, filter);
        // The gift list downloads in the background. When it reports back, the version and groups
        // are saved in App for the gift panel.
        giftLoader.startGiftDownload();
        giftLoader.setOnGiftListener(new GiftListLoader.OnGiftListListener() {
            @Override
            public void onGiftListener(String version, List<GiftGroupData> giftlist) {
                appDefault.saveGiftListData(version, giftlist);
            }
        });

        // confirmDialog is inherited. It is created here because the back, recharge and
        // account-exit flows all reuse it.
        confirmDialog = new ConfirmDialog(this, screenMode);

        // Each dialog gets screenMode and this activity as its listener. These are built up front
        // so later code can show them directly. The admin menu, link-mic chooser, message,
        // recommend, currency and web dialogs are instead created on first use.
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

        standard2Dialog = new StandardDialog(this);
        standard3Dialog = new StandardDialog(this);

        // The presenter performs the network requests and answers through the LivePlayView
        // callbacks implemented below.
        playPresent = new LivePlayerPresent();
        playPresent.attachView(this);

        // Intent extras. pusher_id is the room id for every request, and play_url is only the
        // first stream URL, since onPlayerResult replaces it with the one from room info.
        liveVChatRoomID = getIntent().getIntExtra("pusher_id", 0);
        liveCoverUrl = getIntent().getStringExtra("cover_pic");
        liveIMRoomId = getIntent().getStringExtra("group_id");
        livePlayUrl = getIntent().getStringExtra("play_url");
        comeTimes = System.currentTimeMillis();
        isLiveShow = true;
        isAttentionShow = false;
        isViewCovered = false;
        isKeyboardShow = false;

        // initView must run before initData, because initData attaches listeners to the views it
        // finds. It must also run before the phone listener, which needs tcVideoView's player.
        initView(screenMode);
        initData();

        // The listener gets tcVideoView's player, so it can only be built after initView;
        // onDestroy clears its reference and unregisters it.
        phoneListener = new PlayerPhoneStateListener(tcVideoView.getmTXLivePlayer());
        //来电话时静音
        TelephonyManager tm = (TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        tm.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Static, and it holds the player only through a WeakReference, so the TelephonyManager
     * registration does not keep the player reachable.
     */
    private static class PlayerPhoneStateListener extends PhoneStateListener {
        WeakReference<TXLivePlayer> mPlayer;

        public PlayerPhoneStateListener(TXLivePlayer player) {
            mPlayer = new WeakReference<TXLivePlayer>(player);
        }

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            // The player may already be gone, so every branch checks for null before muting or
            // unmuting.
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

    /**
     * 获取View
     *
     * @param screenMode
     */
    @SuppressLint("ClickableViewAccessibility")
    public void initView(final int screenMode) {
        // Looks up every view of the chosen layout and configures the gift bars, animations, chat
        // list and wish-gift callback. Both layouts need all these ids, since most are used
        // without null checks.
        defaultImage = (ImageView) findViewById(R.id.defaultImage);
        tcVideoView = (TCLinkMicPlayView) findViewById(R.id.tcVideoView);
        tcLinkMicPlayView = (TCLinkMicPublishView) findViewById(R.id.tcLinkMicPlayView);
        mLoadingView = (ImageView) findViewById(R.id.loadingImageView);
        containerView = (FrameLayout) findViewById(R.id.containerView);
        vRecordContent = findViewById(R.id.vRecordContent);
        viewFrame = (RelativeLayout) findViewById(R.id.viewFrame);

        SVGAImageView svgaImageView = (SVGAImageView) findViewById(R.id.svgaImageView);
        // Full-screen SVGA gift animations are queued on this view through showFlashView.
        bigGiftShowManager = new BigGiftShowManager(this, svgaImageView);

        // The gift bar shows at most 2 rows in landscape and 3 in portrait, keeps each bar for
        // 3000 ms and merges bars by the key built below.
        giftviewLayout = (GiftViewLayout) findViewById(R.id.giftviewLayout);
        // 礼物对象及callBack
        giftviewLayout.setGiftAdapterAndCallBack(new GiftBarAdapter());
        // GiftView最多显示的横栏数
        giftviewLayout.setMaxShowCount(screenMode == 1 ? 2 : 3);
        // 设置礼物必须显示动画的效果
        giftviewLayout.setMustAnimHide(true);
        // 不允许交换动画执行的中途交换数据
        giftviewLayout.setAllowAcrossAnimBug(false);
        // 更多礼物时，一队列清空和不添加缓存队列
        giftviewLayout.setThanQueueClearFirstAndNotAddQueue(false);
        // 更多礼物时，显示索引重置
        giftviewLayout.setThanMaxShowClearZero(true);
        // 允许交换的数值
        giftviewLayout.setAcrossDValue(1);
        // 设置GiftView执行隐藏的动画
        giftviewLayout.setHidenAnim(R.anim.anim_giftview_hidden);
        // 设置显示的时间
        giftviewLayout.setShowDuration(3000);
        // 设置规则holder
        giftviewLayout.setKeyGenerationRuleHolder(new GiftViewLayout.KeyGenerationRuleHolder() {
            /**
             * key由礼物地址、标识和用户id组成，决定礼物的停留显示
             */
            @Override
            public String onRequestGenerationRule(GiftViewLayout.GiftModel modelI, GiftViewLayout.UserInfo userInfoI) {
                // Bars with the same key merge. The same gift (URL plus mark) from the same user
                // keeps one bar, so two quick sends of one gift by user 42 stack instead of
                // opening a second bar.
                return modelI.getGiftUrl() + modelI.getSpecifiedMark() + userInfoI.getUserid();
            }

            // A gift reaching a special amount takes the same full-screen animation path as a
            // single gift.
            @Override
            public void onSpecifiedNum(TCChatEntity entity) {
                //特殊数额发送消息, 显示闪屏
                showFlashView(entity);
            }
        });

        HiPraiseAnimationView tcHeartLayout = (HiPraiseAnimationView) findViewById(R.id.tcHeartLayout);
        // Heart flares come from room praise messages, the heart button and the periodic ticker.
        divergeViewUtils = new DivergeViewUtils(this, tcHeartLayout);

        // 会员进场动画
        memberLayout = (LinearLayout) findViewById(R.id.memberLayout);
        memberInUtils = new MemberInUtils(this, memberLayout);

        // 跑马灯动画
        LinearLayout marqueeLayout = (LinearLayout) findViewById(R.id.marqueeLayout);
        marqueeManager = new MarqueeManager(this, marqueeLayout);

        // 聊天消息列表控件
        msgListview = (RecyclerView) findViewById(R.id.msgListview);
        rvUserList = (RecyclerView) findViewById(R.id.rvUserList);
        // 未读信息滚动控件
        txtUnReadMessage = (TextView) findViewById(R.id.txtUnReadMessage);
        // 点击弹出心形控件
        heartImage = (ImageView) findViewById(R.id.heartImage);
        // 主播头像
        userLayout = (LinearLayout) findViewById(R.id.userLayout);
        userImage = (ImageView) findViewById(R.id.userImage);
        userName = (TextView) findViewById(R.id.userName);
        sambaoText = (TextView) findViewById(R.id.sambaoText);
        // 主播特效礼物
        mSpecailGift = (SpecialGiftView) findViewById(R.id.mSpecailGift);
        // 关注按钮
        followText = (TextView) findViewById(R.id.followText);
        //分享图标
        shareImage = (ImageView) findViewById(R.id.shareImage);
        //后退
        backImage = findViewById(R.id.backImage);
        // 排行榜View
        rankingLayout = (LinearLayout) findViewById(R.id.rankingLayout);
        // 用户排行榜
        linThisRankList = (TextView) findViewById(R.id.linThisRankList);
        // 福币总数
        fobiText = (TextView) findViewById(R.id.fobiText);
        // 人气总数
        txtPopularity = (TextView) findViewById(R.id.txtPopularity);
        // 在线人数
        txtUserNumber = (TextView) findViewById(R.id.txtUserNumber);
        // 操作控件父类控件
        rightMenuLayout = (LinearLayout) findViewById(R.id.rightMenuLayout);
        // 底部菜单父控件
        menuLayout = findViewById(R.id.menuLayout);
        recordVideoImage = (ImageView) findViewById(R.id.recordVideoImage);
        giftImage = (ImageView) findViewById(R.id.giftImage);
        messageImage = (TextView) findViewById(R.id.messageImage);
        linMicImage = (ImageView) findViewById(R.id.linMicImage);
        moreOpeartImage = (ImageView) findViewById(R.id.moreOpeartImage);
        // 底部编辑框布局
        inputMsgLayout = (LinearLayout) findViewById(R.id.inputMsgLayout);
        inputMsgEdit = (EditText) findViewById(R.id.inputMsgEdit);
        sendText = (TextView) findViewById(R.id.sendText);
        mFlexboxLayout = (FlexboxLayout) findViewById(R.id.mFlexboxLayout);
        // 录制按钮
        rbRecordVideo = (RecordedButton) findViewById(R.id.rbRecordVideo);
        imgRecoredClose = findViewById(R.id.imgRecoredClose);
        imgScreenshot = findViewById(R.id.imgScreenshot);

        txtRecordTime = (TextView) findViewById(R.id.txtRecordTime);
        txtRecordStatu = (TextView) findViewById(R.id.txtRecordStatu);
        vSharePicture = findViewById(R.id.vSharePicture);
        txtShareTitle = (TextView) findViewById(R.id.txtShareTitle);
        txtShareContent = (TextView) findViewById(R.id.txtShareContent);
        txtShareHeader = (ImageView) findViewById(R.id.txtShareHeader);
        // 全屏mask
        closeFrame = findViewById(R.id.closeFrame);
        // 心愿礼物动画控件
        vWishGiftView = (WishGiftView) findViewById(R.id.vWishGiftView);
        // Callback of the wish-gift countdown view, which reports an error code for each send
        // attempt.
        vWishGiftView.setListener(new WishGiftView.OnEndCountDownListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onSendWishGift(int error, int giftId, int giftPrice, String giftUrl,
                                       String giftName, String desccontent) {
                // error 0 means the wish gift went out. A local entity of gift type 2, count 1 and
                // price 0 carries the gift's price as its yuanli value and is posted to the chat
                // and the gift bar. error 2 asks a guest to register.
                if (error == 0) {
                    TCChatEntity entity = new TCChatEntity();
                    entity.setGiftId(giftId);
                    entity.setGiftType(2);
                    entity.setGiftUrl(giftUrl);
                    entity.setGiftNumber(1);
                    entity.setGiftPrice(0);
                    entity.setGiftYuanliNum(giftPrice);
                    entity.setGiftName(giftName);
                    entity.setGiftAnim(0);
                    entity.setMultiple("1");
                    entity.setGiftContext(desccontent);

                    TCSimpleUserInfo userInfo = getSimpleUserInfo();
                    TCChatEntity entity1 = mTCChatRoomMgr.getChatMsgEntity(6, true, false, userInfo,
                            new SimpleTIMInfo(entity));
                    notifyMsg(entity1);
                    // 礼物
                    giftviewLayout.showGiftData(LivePlayerActivity.this, userInfo, entity);

                    // The total grows by yuanli value times count. With mYuanLiTotal 100 and a
                    // gift priced 5, it becomes 105, and the label shows it only for usertype 11.
                    mYuanLiTotal = mYuanLiTotal + entity.getGiftYuanliNum() * entity.getGiftNumber();
                    fobiText.setText(usertype == 11 ? "愿力: " + mYuanLiTotal : "福币: " + mFobiTotal);
                } else if (error == 2) {
                    guiderDialog.show();
                }
            }
        });

        // The adapter draws mArrayListChatEntity and the unread counter, and taps on items come
        // back through onItemClick.
        mChatMsgListAdapter = new LPChatMsgListAdapter(this, msgListview, mArrayListChatEntity);
        mChatMsgListAdapter.setScreenMode(screenMode);
        // 未读信息滚动控件
        mChatMsgListAdapter.setTxtUnReadMessage(txtUnReadMessage);
        // 添加事件
        mChatMsgListAdapter.setItemOnClickListener(this);
        msgListview.setLayoutManager(new LinearLayoutManager(this));
        msgListview.setAdapter(mChatMsgListAdapter);

        // 进入直播间用户列表
        userListAdapter = new UserListAdapter(this);
        // Tapping the viewer avatars opens the online ranking for this room.
        userListAdapter.setListener(new UserListAdapter.OnClickRankingListener() {
            @Override
            public void onClickRanking(UserListAdapter.RankObject object) {
                if (rankingDialog != null) {
                    rankingDialog.setRankingData(liveVChatRoomID, serverUserId, usertype);
                    rankingDialog.show();
                }
            }
        });
        rvUserList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        rvUserList.setAdapter(userListAdapter);
        // Posted so it runs after the first layout pass. The player is sized to the full display
        // there, and the swipe controller and keyboard listener are created only then.
        tcVideoView.post(new Runnable() {
            @Override
            public void run() {
                int pageWidth = getResources().getDisplayMetrics().widthPixels;
                int pageHeight = getResources().getDisplayMetrics().heightPixels;
                tcVideoView.setLayoutParams(new FrameLayout.LayoutParams(pageWidth, pageHeight));

                tcswipeAnimationController = new TCSwipeAnimationController(LivePlayerActivity.this);
                tcswipeAnimationController.setAnimationView(viewFrame);
                tcswipeAnimationController.setScreenSize(pageWidth);
                // 初始化软键盘监听对象
                softKeyListener = SoftKeyBoardListener.setListener(viewFrame, LivePlayerActivity.this);
            }
        });
    }

    public void initData() {
        // LPChatRoomMgr is a singleton. quitRoom later detaches the listener set here, so a closed
        // screen stops receiving messages.
        mTCChatRoomMgr = LPChatRoomMgr.getInstance();
        mTCChatRoomMgr.setOnLPChatRoomMessageListener(this);
        tcVideoView.setPlayListener(this);
        virtualHelper = VirtualHelper.getInstance(this);
        virtualHelper.setOnVirtualListener(this);
        hotMessageList = new ArrayList<>();
        playPresent.getPlayerInfo(appDefault.getUserData(), liveVChatRoomID);
        playPresent.getRobotConfig();

        // A touch on the video area first closes an open input bar and restores the menu, then
        // goes to the swipe controller. true is returned, so the touch is consumed even before the
        // controller exists.
        containerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (inputMsgLayout.getVisibility()==View.VISIBLE){
                    hideKeyboard();
                    menuLayout.setVisibility(View.VISIBLE);
                    backImage.setVisibility(View.VISIBLE);
                    inputMsgLayout.setVisibility(View.GONE);
                }
                if(tcswipeAnimationController != null){
                    return tcswipeAnimationController.processEvent(event);
                }
                return true;
            }
        });

        userLayout.setOnClickListener(this);
        followText.setOnClickListener(this);
        shareImage.setOnClickListener(this);
        backImage.setOnClickListener(this);
        rankingLayout.setOnClickListener(this);
        linThisRankList.setOnClickListener(this);
        recordVideoImage.setOnClickListener(this);
        giftImage.setOnClickListener(this);
        messageImage.setOnClickListener(this);
        linMicImage.setOnClickListener(this);

        moreOpeartImage.setOnClickListener(this);
        heartImage.setOnClickListener(this);
        sendText.setOnClickListener(this);
        sambaoText.setOnClickListener(this);
        mSpecailGift.setOnClickListener(this);
        imgRecoredClose.setOnClickListener(this);
        imgScreenshot.setOnClickListener(this);

        // The IME done action or an Enter key sends through sendMsgData, which applies the length
        // limits. Returning false lets the editor keep its default handling.
        inputMsgEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_DONE || (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    sendMsgData();
                }
                return false;
            }
        });

        // The button's maximum of 30000 matches the millisecond progress that onRecordProgress
        // feeds into setProgress.
        rbRecordVideo.setMax(30000);
        rbRecordVideo.setNotMove(true);
        rbRecordVideo.setOnGestureListener(new RecordedButton.OnGestureListener() {
            @Override
            public void onClick() {

            }

            @Override
            public void onLongClick() {

                // No recording while a link-mic session is active. A press within 1000 ms of the
                // previous accepted press is refused without starting.
                if(tcLinkMicPlayView.mPending){
                    doToast("连麦过程中无法录制视频");
                }else{
                    if(0 != lastClick && (System.currentTimeMillis()-lastClick) <= 1000){
                        doToast("点击太快了...");
                    }else{
                        lastClick = System.currentTimeMillis();
                        txtRecordTime.setVisibility(View.VISIBLE);
                        rbRecordVideo.setSplit();
                        // Starts recording the pulled stream. Progress updates the status text,
                        // time label and button, and completion arrives after onLift or onOver
                        // stops it.
                        tcVideoView.getmTXLivePlayer().startRecord(1);
                        tcVideoView.getmTXLivePlayer().setVideoRecordListener(new TXRecordCommon.ITXVideoRecordListener() {
                            @Override
                            public void onRecordEvent(int event, Bundle bundle) {
                                Log.e("onRecordEvent","var1: "+event+"  bundle: "+bundle);
                            }

                            @Override
                            public void onRecordProgress(long l) {
                                // The status text is rewritten only when it differs, since
                                // progress fires many times.
                                if (!txtRecordStatu.getText().equals("松开停止录制"))
                                    txtRecordStatu.setText("松开停止录制");
                                txtRecordTime.setText(AppUtils.formatTime((int) l));
                                rbRecordVideo.setProgress(l);
                            }

                            @Override
                            public void onRecordComplete(TXRecordCommon.TXRecordResult txRecordResult) {
                                // Button progress under 5 * 1000 discards the clip and resets the
                                // controls. A longer clip opens the share dialog with its video
                                // and cover paths, and the room view comes back.
                                txtRecordTime.setVisibility(View.GONE);
                                txtRecordStatu.setText("长按开始录制");
                                //分享界面
                                if(rbRecordVideo.getCurrentPro()<5*1000){
                                    Toast.makeText(LivePlayerActivity.this,"录制时间少于5秒钟,请重新录制...",Toast.LENGTH_SHORT).show();
                                    txtRecordTime.setText("00:00");
                                    rbRecordVideo.setProgress(0);
                                }else{
                                    shareVideoDialog.setShareVideo(liveVChatRoomID,guanchan_number, TCUtils.getLimitString(pusherNickname,8));
                                    shareVideoDialog.show(txRecordResult.videoPath, txRecordResult.coverPath);
                                    viewFrame.setVisibility(View.VISIBLE);
                                    backImage.setVisibility(View.VISIBLE);
                                    vRecordContent.setVisibility(View.GONE);
                                    rbRecordVideo.setProgress(0);
                                }
                            }
                        });

                    }
                }
            }

            @Override
            public void onLift() {
                // Releasing the button, or reaching the maximum in onOver, stops recording, which
                // leads to onRecordComplete.
                tcVideoView.getmTXLivePlayer().stopRecord();
            }

            @Override
            public void onOver() {
                tcVideoView.getmTXLivePlayer().stopRecord();
            }
        });
    }

    //添加热门消息view
    public void addHotMessageView() {
        // Works out how many chips fit on the first row while leaving room for a "more" chip, then
        // adds them, plus the toggle chip if anything is left over.
        TextPaint paint = new TextPaint();
        int padding = DensityUtil.dp2px(this, 10);
        //能加载几个消息
        float needLength = 0;
        // Each chip costs its measured text passed through dp2px plus 2.5 paddings. The row width
        // is the screen width minus one padding, and a further 3 paddings are held back.
        float maxLength = getResources().getDisplayMetrics().widthPixels - padding;
        int maxMessageIndex = 0;
        for (String message : hotMessageList) {
            needLength += DensityUtil.dp2px(this, paint.measureText(message)) + padding * 2 + padding / 2;
            // Example: padding 30 px on a 1080 px screen gives a limit of 1050 - 90 = 960. Chips
            // costing 300 fit three (900), and the fourth reaches 1200. Swapping it for a "more"
            // chip costing 150 gives 1050 > 960, so maxMessageIndex drops from 3 to 2.
            if (needLength > maxLength - padding * 3) {
                needLength -= DensityUtil.dp2px(this, paint.measureText(message)) + padding * 2 + padding / 2;
                needLength += DensityUtil.dp2px(this, paint.measureText("更多")) + padding * 2 + padding / 2;
                if (needLength > maxLength - padding * 3) {
                    maxMessageIndex -= 1;
                }
                break;
            }
            maxMessageIndex += 1;
        }
        FlexboxLayout.LayoutParams params = new FlexboxLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, padding / 2, padding / 2, 0);
        for (int i = 0; i < maxMessageIndex && i < hotMessageList.size(); i++) {
            TextView textView = new TextView(this);
            textView.setTextColor(getResources().getColor(R.color.font_hint_gray));
            textView.setPadding(padding, 3, padding, 3);
            textView.setTextSize(13);
            textView.setText(hotMessageList.get(i));
            textView.setLayoutParams(params);
            textView.setOnClickListener(onHotMessageListener);
            textView.setBackgroundResource(R.drawable.shape_round_ffffff_radius10);
            mFlexboxLayout.addView(textView);
        }
        // The toggle chip is added only when some phrases were left out. Its tag stores the first
        // hidden index, so expand and collapse know where the extra chips begin.
        if (maxMessageIndex != hotMessageList.size()) {
            txtMoreHotMessage = new TextView(this);
            txtMoreHotMessage.setTextColor(getResources().getColor(R.color.color8c4d39));
            txtMoreHotMessage.setPadding(padding, 3, padding, 3);
            txtMoreHotMessage.setText("更多");
            txtMoreHotMessage.setTextSize(13);
            txtMoreHotMessage.setLayoutParams(params);
            txtMoreHotMessage.setBackgroundResource(R.drawable.shape_round_ffffff_radius10);
            txtMoreHotMessage.setTag(maxMessageIndex);
            txtMoreHotMessage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The label itself is the state: "more" expands by appending the rest after
                    // the toggle and flips to "collapse", which removes them again.
                    int finalIndex = (int) txtMoreHotMessage.getTag();
                    if ("更多".equals(txtMoreHotMessage.getText().toString())) {
                        addMoreHotMessage(finalIndex);
                        txtMoreHotMessage.setText("收起");
                    } else {
                        txtMoreHotMessage.setText("更多");
                        removeMoreHotMessage(finalIndex);
                    }
                }
            });
            mFlexboxLayout.addView(txtMoreHotMessage);
        }
    }

    //添加更多的热门消息
    public void addMoreHotMessage(int index) {
        int padding = DensityUtil.dp2px(this, 10);
        FlexboxLayout.LayoutParams params = new FlexboxLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, padding / 2, padding / 2, 0);
        // Appends the phrases from index onward after the toggle chip, so the children become
        // first-row chips, then the toggle, then the extra chips.
        for (int i = index; i < hotMessageList.size(); i++) {
            TextView textView = new TextView(this);
            textView.setTextColor(getResources().getColor(R.color.font_hint_gray));
            textView.setPadding(padding, 3, padding, 3);
            textView.setTextSize(13);
            textView.setText(hotMessageList.get(i));
            textView.setLayoutParams(params);
            textView.setOnClickListener(onHotMessageListener);
            textView.setBackgroundResource(R.drawable.shape_round_ffffff_radius10);
            mFlexboxLayout.addView(textView);
        }
    }

    //移除更多的热门消息
    public void removeMoreHotMessage(int index) {
        // Children 0 to index-1 are the first-row chips and child index is the toggle, so removing
        // from the end down to index+1 drops only the expanded chips. With 3 chips, a toggle at 3
        // and extras at 4 to 7, children 7 to 4 are removed.
        for (int i = mFlexboxLayout.getChildCount() - 1; i > index; i--) {
            View view = mFlexboxLayout.getChildAt(i);
            if (view != null)
                mFlexboxLayout.removeView(view);
        }
    }

    /**
     * 收到热门消息结果
     */
    @Override
    public void onHotMessageResult(List<String> list) {
        // Rebuilds hotMessageList from the server list, keeping the phrases that fit in two rows
        // of the chip area, then lays them out through addHotMessageView.
        hotMessageList.clear();
        TextPaint paint = new TextPaint();
        int padding = DensityUtil.dp2px(this, 10);
        //能加载几个消息
        float needLength = 0;
        float maxLength = getResources().getDisplayMetrics().widthPixels - padding;
        int messageCount = 0;

        // The chip area gets the same width used in the measurement, so its rows break where the
        // count expects.
        mFlexboxLayout.getLayoutParams().width = (int) maxLength;

        // A phrase that overflows ends the row. needLength resets, messageCount counts finished
        // rows, and the i-- below makes the loop retry that phrase on the next row.
        for (int i = 0; list != null && (i < list.size()); i++) {
            // Two decrements at i = 0 leave i at -1 after the loop increment, and this puts it
            // back at 0. In that case remove(-1) throws, the exception is caught, and the list is
            // unchanged.
            if (i < 0) i = 0;
            String message = list.get(i);
            needLength += DensityUtil.dp2px(this, paint.measureText(message)) + padding * 2 + padding / 2;
            if (needLength > maxLength - padding * 3) {
                //如果是在第一行 并且更多加不上去就都不显示了
                if (messageCount == 0) {
                    // On the first row, if a "more" chip would not fit in place of this phrase
                    // either, the previous phrase leaves the row. i steps back and that phrase is
                    // removed, and the second i-- makes the loop re-add it on row two.
                    needLength -= DensityUtil.dp2px(this, paint.measureText(message)) + padding * 2 + padding / 2;
                    needLength += DensityUtil.dp2px(this, paint.measureText("更多")) + padding * 2 + padding / 2;
                    if (needLength > maxLength - padding * 3) {
                        i--;

                        try {
                            hotMessageList.remove(i);
                        } catch (IndexOutOfBoundsException e) {
                            e.printStackTrace();
                        }
                    }

                }
                needLength = 0;
                messageCount += 1;
                i--;
                // When the second row overflows, the last phrase accepted so far is dropped and
                // the scan stops.
                if (messageCount >= 2) {
                    if (!hotMessageList.isEmpty()) {
                        hotMessageList.remove(hotMessageList.size() - 1);
                    }
                    break;
                }
            } else {
                hotMessageList.add(message);
            }
        }
        addHotMessageView();
    }

    @Override
    public void keyBoardShow(int height) {
        // isKeyboardShow keeps the follow and register prompts from appearing while typing.
        isKeyboardShow = true;
        // While a share or the guide-register dialog is active, keyboard changes leave the layout
        // alone.
        if(!isShare){
            // The chat list shrinks to 2 visible items, and the menu, heart, gift hint and
            // wish-gift view hide. The input bar appears only when nothing covers the room.
            mChatMsgListAdapter.setShowItemCount(2, true);
            menuLayout.setVisibility(View.GONE);
            heartImage.setVisibility(View.GONE);
            if (vGiftPrompt != null) {
                vGiftPrompt.setVisibility(View.GONE);
            }
            if (usertype == 11 ) {
                vWishGiftView.setVisibility(View.GONE);
            }
            if (!isViewCovered)
                inputMsgLayout.setVisibility(View.VISIBLE);
            // During a link-mic session the narrower of the two player views is the floating
            // window. That one is shifted up so the keyboard does not cover it.
            if (tcLinkMicPlayView.getVisibility() == View.VISIBLE) {
                if (tcLinkMicPlayView.getLayoutParams().width > tcVideoView.getLayoutParams().width) {
                    tcVideoView.setInputUpTransLation(true);
                }else {
                    tcLinkMicPlayView.setInputUpTransLation(true);
                }

            }
        }


    }

    @Override
    public void keyBoardHide(int height) {
        isKeyboardShow = false;
        if(!isShare){
            menuLayout.setVisibility(View.VISIBLE);
            heartImage.setVisibility(View.VISIBLE);
            if (usertype == 11) {
                vWishGiftView.setVisibility(View.VISIBLE);
            }
            if (!isViewCovered)
                inputMsgLayout.setVisibility(View.GONE);
            if (vGiftPrompt != null) {
                vGiftPrompt.setVisibility(View.VISIBLE);
            }
            // Restores 10 visible chat items.
            mChatMsgListAdapter.setShowItemCount(10, false);
            if (tcLinkMicPlayView.getVisibility() == View.VISIBLE) {
                if (tcLinkMicPlayView.getLayoutParams().width > tcVideoView.getLayoutParams().width)
                    tcVideoView.setInputUpTransLation(false);
                else
                    tcLinkMicPlayView.setInputUpTransLation(false);
            }
            // After notice editing, the field is emptied, and any ordinary draft stashed in the
            // edit text's tag is put back with the cursor at its end.
            if (sendText.getText().toString().equals("发布公告")) {
                inputMsgEdit.setText("");
                if (inputMsgEdit.getTag() instanceof String) {
                    inputMsgEdit.setText((String) inputMsgEdit.getTag());
                    inputMsgEdit.setSelection(inputMsgEdit.getText().length());
                }

            }
            // An expanded hot-phrase area collapses again when the keyboard closes.
            if (txtMoreHotMessage != null && "收起".equals(txtMoreHotMessage.getText().toString())) {
                txtMoreHotMessage.setText("更多");
                int finalIndex = (int) txtMoreHotMessage.getTag();
                removeMoreHotMessage(finalIndex);
            }
        }
        //显示关注提示
        setOnAttentionDialogShow();
    }

    @Override
    public void onItemClick(TCChatEntity data) {

        // Only type-1 text lines open a card, and only while the live is running. Lines from the
        // anchor's IM id open the anchor dialog with the cached room fields, and any other sender
        // opens the user dialog.
        if (data.getType() == 1) {
            if (isLiveShow) {

                if (data.getIdentifier().equals(pusherIMUserId)) { //主播信息
                    anchorDialog.setAnchorInfoData(appDefault, liveVChatRoomID, serverUserId, isAttention, attentionNum, pusherPicurl, pusherNickname, guanchan_number, famai, content, mFobiTotal, mYuanLiTotal, usertype,avatarLight);
                    anchorDialog.show();
                } else {//普通用户
                    userInfoDialog.initUserId(data, serverUserId, liveVChatRoomID, 1, isLiveManager, false);
                    userInfoDialog.show();
                }
            }

        }
    }

    @Override
	public void onClick(View v) {
		// userData is null for guests, and several branches show the guide-register dialog
		// instead. The keyboard is hidden before any branch runs.
		final UserData userData = appDefault.getUserData();
		hideKeyboard();
		switch (v.getId()) {
			case R.id.backImage:
				// Leaving during a link-mic session needs confirmation. Otherwise, the first back
				// of the day asks the presenter for a recommended room and onRecommend decides
				// what happens; later backs close at once.
				if(tcLinkMicPlayView.mPending){
					confirmDialog.setMsgTitle("提示");
					confirmDialog.setMessage("正在连麦中，是否退出直播间？");
					confirmDialog.setNegativeLable("否");
					confirmDialog.setPositiveButton("是", new DialogInterface.OnClickListener() {
						@Override public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							setPlayerClose(true);
						}
					});
					confirmDialog.show();
				}else{
					if (!App.getApplication().getFirstDayLive()) {
						App.getApplication().setFirstDayLive();
						playPresent.getRecommend(userData, serverUserId);
					}else{
						setPlayerClose(true);
					}
				}
				break;
			case R.id.sendText:
				// In notice mode, the text goes to the server wrapped in a span prefix, but only
				// when RegHelper.filterExpression returns false. Otherwise sendMsgData applies the
				// chat rules.
				final String msg = inputMsgEdit.getText().toString().trim();
				if (TextUtils.isEmpty(msg)) {
					doToast("请输入内容");
					break;
				}
				if (this.sendText.getText().toString().equals("发布公告")) {
					if (!RegHelper.filterExpression(this, msg)) {
						this.playPresent.sendLiveNotice(userData, this.liveVChatRoomID, "<span>公告: </span>" + msg);
					}
				} else {
					sendMsgData();
				}
				break;
			case R.id.followText:
				AppUtils.onUmengEvent(this, "live_attention");
				// Guests are sent to registration. Others send a follow request, whose result
				// returns through onAttentinCallBack.
				if (null == userData) {
					this.guiderDialog.show();
					return;
				}
				playPresent.attentionSendRequest(userData, serverUserId, 0);
				break;
			case R.id.giftImage:
				// Gifts are blocked while IM login is failing. Opening the panel passes the
				// current balance and removes the first-visit gift hint for good.
				if (isLoginIM) {
					doToast("聊天系统登录失败，正在重试...");
				} else if (this.isLiveShow) {
					AppUtils.onUmengEvent(this, "live_gift");
					giftViewDialog.getGiftData(userData, serverUserId, liveIMRoomId, liveVChatRoomID, mFobiBalance);
					giftViewDialog.show();
					if (null != this.vGiftPrompt) {
						this.viewFrame.removeView(this.vGiftPrompt);
						this.vGiftPrompt = null;
					}
				}
				break;
			case R.id.userLayout:
				if (this.isLiveShow) {
					this.anchorDialog.setAnchorInfoData(this.appDefault, this.liveVChatRoomID, this.serverUserId, this.isAttention, this.attentionNum, this.pusherPicurl, this.pusherNickname, this.guanchan_number, this.famai, content, mFobiTotal, mYuanLiTotal, this.usertype, this.avatarLight);
					this.anchorDialog.show();
				}
				break;
			case R.id.shareImage:
				AppUtils.onUmengEvent(this, "live_share");
				// One-second debounce through mLastClickTime. The timestamp is refreshed even when
				// the tap is ignored, so rapid tapping keeps the dialog closed.
				if ((0 == mLastClickTime) || (System.currentTimeMillis() - mLastClickTime > 1000)) {
					liveShareDialog.intialize(this, this.screenMode);
					liveShareDialog.setShareData(1, 2, false);
					liveShareDialog.show();
				}
				mLastClickTime = System.currentTimeMillis();
				break;
			// Closing the recording panel stops any recording and uncovers the room, which can let
			// a waiting follow prompt appear.
			case R.id.imgRecoredClose:
				isViewCovered = false;
				tcVideoView.getmTXLivePlayer().stopRecord();
				viewFrame.setVisibility(View.VISIBLE);
				backImage.setVisibility(View.VISIBLE);
				vRecordContent.setVisibility(View.GONE);
				setOnAttentionDialogShow();
				break;
			case R.id.imgScreenshot:
				// A screenshot is refused while the record button shows progress. The snapshot
				// bitmap goes straight to the share dialog.
				if (this.rbRecordVideo.getCurrentPro() > 0F) {
					doToast("正在录屏中...");
					break;
				}
				tcVideoView.getmTXLivePlayer().snapshot(new TXLivePlayer.ITXSnapshotListener() {
					@Override public void onSnapshot(Bitmap bitmap) {
						shareVideoDialog.setShareVideo(liveVChatRoomID, guanchan_number, TCUtils.getLimitString(pusherNickname, 8));
						shareVideoDialog.show(bitmap);
					}
				});
				break;
			// The heart shows a local flare and also sends a like message to the room.
			case R.id.heartImage:
				if (null != divergeViewUtils) {
					divergeViewUtils.addFlar();
				}
				mTCChatRoomMgr.sendLikePraiseMessage(getSimpleUserInfo());
				break;
			case R.id.linThisRankList://感恩榜单
				if (isLiveShow) {
					rankingDialog.setRankingData(liveVChatRoomID, serverUserId, usertype);
					rankingDialog.show();
				}
				break;
			// Opens the offering ranking for usertype 11 anchors and the online ranking for anyone
			// else.
			case R.id.rankingLayout:
				if (isLiveShow) {
					if (usertype == 11) {
						desireDialog.setRankingData(liveVChatRoomID, serverUserId);
						desireDialog.show();
					} else {
						rankingDialog.setRankingData(liveVChatRoomID, serverUserId, usertype);
						rankingDialog.show();
					}
				}
				break;
			// Opens the temple support page with this room's temple id. The button is visible only
			// when temple_id is above 0.
			case R.id.sambaoText:
				if ((0 == mLastClickTime) || (System.currentTimeMillis() - mLastClickTime > 1000)) {
					if (null == userData) {
						guiderDialog.show();
						return;
					}
					Intent intent = new Intent(this, SupportSamboPage.class);
					intent.putExtra("temple_id", this.temple_id);
					intent.putExtra("comeType", 1);
					this.startActivity(intent);
				}
				mLastClickTime = System.currentTimeMillis();
				break;
			case R.id.mSpecailGift:
				if ((0 == mLastClickTime) || (System.currentTimeMillis() - mLastClickTime > 1000)) {
					if (null == userData) {
						guiderDialog.show();
						return;
					}
					// A special gift is requested only while one is active (id above 0), after the
					// storage permission check in saveSharePermission.
					if (mSpecailGift.getSpecialId() > 0) {
						saveSharePermission();
					}
				}
				mLastClickTime = System.currentTimeMillis();
				break;
			// The checks run in order: guests register, IM failure is reported, and notice mode is
			// reset to send mode. Managers skip the mute checks. For others, a room-wide mute is
			// reported before a blacklist, and a blacklist before a personal mute.
			case R.id.messageImage:
				AppUtils.onUmengEvent(this, "live_dialog_box");
				if (null == userData) {
					this.guiderDialog.show();
					break;
				}
				if (isLoginIM) {
					doToast("聊天系统登录失败，正在重试...");
					break;
				}
				if (this.sendText.getText().toString().equals("发布公告")) {
					this.sendText.setText("发送");
				}
				if (isLiveManager) {
					this.showMsgInput(true);
				} else if (isGroupForbid || isMemberForbid || isMemberBlack) {
					if (isGroupForbid) {
						Toast.makeText(this, "直播间当前禁止发言", Toast.LENGTH_SHORT).show();
					} else if (isMemberBlack) {
						Toast.makeText(this, "您已被拉黑", Toast.LENGTH_SHORT).show();
					} else if (isMemberForbid) {
						Toast.makeText(this, "您已被禁言", Toast.LENGTH_SHORT).show();
					}
				} else {
					this.showMsgInput(true);
				}
				break;
			case R.id.recordVideoImage:
				if (null == userData) {
					this.guiderDialog.show();
					return;
				}
				// Recording needs storage permission. Once it is granted, saveFilePermission swaps
				// the room controls for the recording panel.
				this.saveFilePermission();
				break;
			case R.id.linMicImage:
				if (null == userData) {
					this.guiderDialog.show();
					return;
				}
				// Link-mic needs the room switch on. A selected button means a request is already
				// in, so only a status toast shows.
				if (!isLinkMic) {
					doToast("阿弥陀佛！没有开启连麦功能！！");
					return;
				}
				if (!linMicImage.isSelected()) {
					if (null == this.selectLinkMicDialog) {
						this.selectLinkMicDialog = new SelectLinkMicDialog(this);
						// The chooser is built once. mixtype 1 selects audio-only push before
						// pleaseLinkMic runs the permission and device checks.
						this.selectLinkMicDialog.setOnLinkMicListener(new SelectLinkMicDialog.OnLinkMicListener() {
							@Override
							public void onClick(int mixtype) {
								if (!isLinkMic) {
									doToast("阿弥陀佛！没有开启连麦功能！！");
								} else {
									tcLinkMicPlayView.setEnablePureAudioPush(mixtype == 1 ? true : false);
									pleaseLinkMic();
								}
							}
						});
					}
					this.selectLinkMicDialog.show();
				} else {
					if (tcLinkMicPlayView.mPending) {
						doToast("正在连麦中");
					} else {
						doToast("连麦申请已提交");
					}
				}
				break;
			case R.id.moreOpeartImage:
				// The manager menu is built on first use and answers through onLiveMenuListener.
				if (this.isLiveShow) {
					if (null == this.moreMenuAdminDialog) {
						this.moreMenuAdminDialog = new LiveMoreMenuAdminDialog(this, this.screenMode);
						this.moreMenuAdminDialog.setOnLiveMenuListener(this);
					}
					this.moreMenuAdminDialog.show();
				}
				break;
		}
	}

    @Override
	public void onLiveMenuListener(int menuType) {
		switch (menuType) {
			case 1://禁言
				// Portrait is forced before the mute dialog opens, as for the other full dialogs
				// in a landscape room.
				setJumpScreen();
				fieldGagDialog.setLiveFieldGagData(2, serverUserId, liveVChatRoomID, this.screenMode);
				fieldGagDialog.show();
				break;
			case 2://连麦
				// Same link-mic rules as the link-mic button in onClick.
				if (!isLinkMic) {
					doToast("阿弥陀佛！没有开启连麦功能！！");
				} else if (!linMicImage.isSelected()) {
					if (null == selectLinkMicDialog) {
						selectLinkMicDialog = new SelectLinkMicDialog(this);
						selectLinkMicDialog.setOnLinkMicListener(new SelectLinkMicDialog.OnLinkMicListener() {
							@Override
							public void onClick(int mixtype) {
								if (!isLinkMic) {
									doToast("阿弥陀佛！没有开启连麦功能！！");
								} else {
									tcLinkMicPlayView.setEnablePureAudioPush(mixtype == 1 ? true : false);
									pleaseLinkMic();
								}
							}
						});
					}
					selectLinkMicDialog.show();
				} else {
					if (tcLinkMicPlayView.mPending) {
						doToast("正在连麦中");
					} else {
						doToast("连麦申请已提交");
					}
				}
				break;
			case 3://公告
				// The menu closes first and the rest waits 400 ms. An existing marquee notice
				// opens the notice dialog; otherwise the input switches to notice mode, stashing
				// any draft in the tag so keyBoardHide can restore it.
				this.moreMenuAdminDialog.dismiss();
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (marqueeManager.getMarqueeNoticeSize() > 0) {
							if (noticeDialog != null) {
								noticeDialog.show();
							}
						} else {
							if (sendText.getText().toString().equals("发送")) {
								sendText.setText("发布公告");
							}
							if (!TextUtils.isEmpty(inputMsgEdit.getText().toString())) {
								inputMsgEdit.setTag(inputMsgEdit.getText().toString());
								inputMsgEdit.setText("");
							}
							showMsgInput(false);
						}
					}
				}, 400);
				break;
		}
	}

    @Override
	protected void onResume() {
		super.onResume();
		// Animations and the gift bar resume, and the right-side banners are requested on every
		// resume; onLiveBannersList clears the old entries before rebuilding.
		if (null != vWishGiftView) {
			vWishGiftView.onResume();
		}
		if (null != divergeViewUtils) {
			divergeViewUtils.onResume();
		}
		if (null != giftviewLayout) {
			giftviewLayout.onResume();
		}

		if (null != playPresent) {
			playPresent.getLiveBannerData(this.appDefault.getUserData());
		}
		if (null != shareVideoDialog) {
			if (shareVideoDialog.isShowing()) {
				shareVideoDialog.onResume();
			}
		}
		// An active link-mic session resumes its own pipeline. Otherwise a stream stopped in
		// onPause restarts from its last URL, but only while app_background is true.
		tcVideoView.resume();
		if (tcLinkMicPlayView != null && tcLinkMicPlayView.mPending) {
			tcLinkMicPlayView.onResume();
		} else if (mPausing && app_background) {
			mPausing = false;
			if (tcVideoView != null && !TextUtils.isEmpty(tcVideoView.mPlayUrl)) {
				tcVideoView.startPlay(tcVideoView.mPlayUrl);
			}
		}
	}

    @Override protected void onStop() {
		super.onStop();
		// Only an active link-mic session needs to know about onStop.
		if (tcLinkMicPlayView != null && tcLinkMicPlayView.mPending) {
			tcLinkMicPlayView.onStop();
		}
	}

    @Override
	protected void onPause() {
		super.onPause();
		if (null != vWishGiftView) {
			vWishGiftView.onPause();
		}
		if (null != divergeViewUtils) {
			divergeViewUtils.onPause();
		}
		if (null != giftviewLayout) {
			giftviewLayout.onPause();
		}
		if (tcLinkMicPlayView != null && tcLinkMicPlayView.mPending) {
			tcLinkMicPlayView.onPause();
		}
		if (null != shareVideoDialog) {
			if (shareVideoDialog.isShowing()) {
				shareVideoDialog.onPause();
			}
		}
		// Every pause fully stops the stream and clears the last frame. mPausing records this so
		// onResume knows to restart.
		this.tcVideoView.pause();
		stopPlay(true);
		// 停止播放后，将状态设置为暂停
		mPausing = true;
		this.giftLoader.pauseGiftDownload();
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Reports the stay duration, from comeTimes to now, before teardown.
        CensusLoader.getInstance().setLiveCensusData(4, String.valueOf(serverUserId), liveVChatRoomID,
                TimeHelper.formatIntervalDuration(System.currentTimeMillis(), this.comeTimes));
        if(vWishGiftView != null) {
            vWishGiftView.onDestroy();
        }
        if (imgCloseBg != null) {
            imgCloseBg.setBackgroundResource(0);
        }

        if (tcLinkMicPlayView != null) {
            tcLinkMicPlayView.onDestroy();
        }
        if (verifyTimer != null) {
            verifyTimer.cancel();
        }
        if (virtualHelper != null) {
            virtualHelper.release();
        }
        // setPlayerClose has already quit the room and cleared isLiveShow, so this quits only when
        // the screen is destroyed without going through it.
        if (isLiveShow) {
            quitRoom();
        }
        if (playPresent != null) {
            playPresent.detachView();
        }
        AppUtils.muteAudioFocus(this, false);
        this.unregisterReceiver(mReceiver);
        this.hideInputMethod();
        tcVideoView.destroy();
        stopPlay(true);
        // Clearing the weak reference and unregistering with LISTEN_NONE stops the listener from
        // touching the destroyed player.
        if (phoneListener != null) {
            phoneListener.mPlayer.clear();
            TelephonyManager tm = (TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            tm.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
            phoneListener = null;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onPlayerResult(String response, UserData userData) {
        // Locals hold the per-viewer fields until they are handed to onLiveRoomResult. If the
        // response has no data object, play_status stays -1 and playback starts.
        int isforbid = 0, play_status = -1, minlevel = 4, isAttention = 0, isManager = 0, isShutup = 0, isBlack = 0;
        int balance = 0, userlevel = 0, grade = 0, gradeicon = 0, is_fubao = 0, attentionNum = 0, viewer_count = 0;
        int amount_count = 0, isLinkmic = 0, renqizhi = 0, yuanlizhi = 0, yuanligift_nums = 0, yuanligift_id = 0,specialgift_id = 0,specialgift_jindu = 0;
        String content_desc = "", fubao_desc = "", notice_message = "", s_nickname = "", s_guanchan_number = "";

        int error_code;
        String message;
        try {
            // Any parse failure turns into error_code -1. The message is the network text when the
            // response was null and the JSON text otherwise.
            JSONObject mainJson = new JSONObject(response);
            error_code = mainJson.getInt("error_code");
            message = RegHelper.getJSONString(mainJson,"message");
            if (error_code == 0) {
                if (RegHelper.getJSONObjectText(mainJson, "data")) {
                    mainJson = mainJson.getJSONObject("data");
                    serverUserId = RegHelper.getJSONInt(mainJson,"uid");
                    pusherIMUserId = RegHelper.getJSONString(mainJson,"username");
                    pusherNickname = RegHelper.getJSONString(mainJson,"nickname");
                    pusherPicurl = RegHelper.getJSONString(mainJson,"picurl");
                    liveName = RegHelper.getJSONString(mainJson,"name");
                    usertype = RegHelper.getJSONInt(mainJson,"usertype");
                    famai = RegHelper.getJSONString(mainJson,"famai");
                    content = RegHelper.getJSONString(mainJson,"content");
                    RegHelper.getJSONInt(mainJson,"open_ranking");
                    mTimeStamp = RegHelper.getJSONInt(mainJson,"addtime");
                    isforbid = RegHelper.getJSONInt(mainJson,"isforbid");
                    liveIMRoomId = RegHelper.getJSONString(mainJson,"groupid");
                    guanchan_number = RegHelper.getJSONString(mainJson,"guanchan_number");
                    play_status = RegHelper.getJSONInt(mainJson,"play_status");
                    charity_title = RegHelper.getJSONString(mainJson,"charity_title");
                    charity_link = RegHelper.getJSONString(mainJson,"charity_link");
                    content_desc = RegHelper.getJSONString(mainJson,"content_desc");
                    livePlayUrl = RegHelper.getJSONString(mainJson,"play_url");
                    minlevel = RegHelper.getJSONInt(mainJson,"minlevel");
                    fubao_desc = RegHelper.getJSONString(mainJson,"fubao_desc");
                    fubaorule_url = RegHelper.getJSONString(mainJson,"fubaorule_url");
                    liveTimes = RegHelper.getJSONLong(mainJson,"liveTimes");
                    RegHelper.getJSONInt(mainJson,"is_showdailytask");
                    RegHelper.getJSONInt(mainJson,"is_showfubao");
                    temple_id = RegHelper.getJSONInt(mainJson,"templeid");
                    notice_message = RegHelper.getJSONString(mainJson,"message");
                    bigGiftAnimMenu = RegHelper.getJSONInt(mainJson,"is_queue_gift");
                    avatarLight = RegHelper.getJSONInt(mainJson,"avatarLight");

                    isAttention = RegHelper.getJSONInt(mainJson,"isAttention");
                    isManager = RegHelper.getJSONInt(mainJson,"isManager");
                    isShutup = RegHelper.getJSONInt(mainJson,"isShutup");
                    isBlack = RegHelper.getJSONInt(mainJson,"isBlack");
                    balance = RegHelper.getJSONInt(mainJson,"balance");
                    userlevel = RegHelper.getJSONInt(mainJson,"userlevel");
                    grade = RegHelper.getJSONInt(mainJson,"grade");
                    gradeicon = RegHelper.getJSONInt(mainJson,"gradeicon");
                    is_fubao = RegHelper.getJSONInt(mainJson,"is_fubao");
                    attentionNum = RegHelper.getJSONInt(mainJson,"attentionNum");
                    viewer_count = RegHelper.getJSONInt(mainJson,"viewer_count");
                    amount_count = RegHelper.getJSONInt(mainJson,"amount_count");
                    isLinkmic = RegHelper.getJSONInt(mainJson,"isLinkmic");
                    renqizhi = RegHelper.getJSONInt(mainJson,"renqizhi");
                    yuanlizhi = RegHelper.getJSONInt(mainJson,"yuanlizhi");
                    yuanligift_nums = RegHelper.getJSONInt(mainJson,"yuanligift_nums");
                    yuanligift_id = RegHelper.getJSONInt(mainJson,"yuanligift_id");
                    specialgift_id = RegHelper.getJSONInt(mainJson,"specialgift_id");
                    specialgift_jindu = RegHelper.getJSONInt(mainJson,"specialgift_jindu");

                    // linkmicInfo, when present, names a viewer already on an audio link. mainJson
                    // is switched to the nested object, so it has to be read last.
                    if (RegHelper.getJSONObjectText(mainJson,"linkmicInfo")) {
                        mainJson = mainJson.getJSONObject("linkmicInfo");
                        s_nickname = RegHelper.getJSONString(mainJson,"nickname");
                        s_guanchan_number = RegHelper.getJSONString(mainJson,"s_guanchan_number");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            error_code = -1;
            message = getResources().getString(response==null?R.string.network_exception:R.string.json_exception);
        }
        // On success the anchor header, temple button, special gift, room mute, intro line,
        // member-level filter and marquees are set before onLiveRoomResult applies the per-viewer
        // fields.
        if (error_code == 0) {
            CensusLoader.getInstance().setAppCensusData(3, String.valueOf(serverUserId), liveVChatRoomID);

            TCUtils.showCirclepicWithUrl(this, userImage, pusherPicurl, R.drawable.head_photo_default);
            userName.setText(TCUtils.getLimitString(pusherNickname, 10));
            sambaoText.setVisibility(temple_id > 0?View.VISIBLE:View.GONE);
            if (usertype == 10) {
                giftImage.setBackgroundResource(R.drawable.image_menu_appreciate);
            }

            mSpecailGift.setSpecialData(specialgift_id,specialgift_jindu);

            isGroupForbid = isforbid == 1;
            // The intro text is shown as a system line from an empty sender.
            handleRoomMsg(new TCSimpleUserInfo("", "", "", 0, 0, 0, 0, 0), new SimpleTIMInfo(content_desc));
            memberInUtils.setMemberMinLevel(minlevel);
            if (marqueeManager != null) {
                marqueeManager.setFubaoMarqueeControl(1, fubao_desc);
                // An empty notice clears the marquee notice with control 3. Otherwise the notice
                // is shown with control 2.
                marqueeManager.setFubaoMarqueeControl(TextUtils.isEmpty(notice_message)?3:2, TextUtils.isEmpty(notice_message)?"Marquee_Notice_Clear":notice_message);
            }

            linThisRankList.setText(usertype == 11?"供养\n榜单":"赞赏\n榜单");
            vWishGiftView.setLiveInfoData(liveVChatRoomID, serverUserId);
            vWishGiftView.setVisibility(usertype == 11?View.VISIBLE:View.GONE);

            onLiveRoomResult(userData, isAttention, isManager, isShutup, isBlack, balance, userlevel, grade, gradeicon, is_fubao,
                    attentionNum, viewer_count, amount_count, isLinkmic, yuanlizhi, renqizhi, yuanligift_nums, yuanligift_id);
            // play_status 1 shows the closing summary instead of playing. Any other value starts
            // IM login and the group join together with the stream.
            if (play_status == 1) {
                setPlayerClose(false);
            } else {
                setGroupJoin();
                startPlay(null);
            }

            playPresent.getUserList(appDefault.getUserData(), serverUserId);

            // After 10 seconds the follow prompt is armed and shown, if nothing blocks it.
            verifyTimer = new CountDownTimer(10000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    isAttentionShow = true;
                    setOnAttentionDialogShow();
                }
            };
            verifyTimer.start();

            // Guests also get a 3-minute timer that shows the register dialog if they are still
            // guests and nothing covers the screen. It takes the field over from the 10-second
            // timer.
            if (appDefault.getUserData() == null) {
                verifyTimer = new CountDownTimer(180000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                    }

                    @Override
                    public void onFinish() {
                        if (appDefault.getUserData() == null && !isViewCovered && !isKeyboardShow && !isFinishing()) {
                            guiderDialog.show();
                        }
                    }
                };
                verifyTimer.start();
            }

            // An audio link another viewer already holds is shown on the link-mic view, unless
            // this viewer is linked.
            if(!TextUtils.isEmpty(s_guanchan_number) && !tcLinkMicPlayView.mPending) {
                tcLinkMicPlayView.setLiveVoiceLinkMic(true, s_nickname + "  观禅号:" + s_guanchan_number);
            }

            // Hot phrases are fetched last, and onHotMessageResult lays them out.
            this.playPresent.getLiveHotMessage();
        } else {
            // On failure the server message is shown and the screen closes.
            doToast(message);
            setPlayerClose(true);
        }
    }

    public TCSimpleUserInfo getSimpleUserInfo() {
        UserData userData = appDefault.getUserData();
        // Guests get level, grade and grade icon 1. The IM id, nickname and picture come from the
        // IM login in setGroupJoin and stay empty until it succeeds.
        return new TCSimpleUserInfo(userIMUserId, getUserName(userData), userPicurl,
                userData == null ? 1 : userData.getUserlevel(),
                userData == null ? 1 : userData.getGrade(),
                userData == null ? 1 : userData.getGradeicon(),
                getUserRole(userData), isLiveManager ? 1 : 0);
    }

    @Override
    public void onLiveRoomResult(UserData userData, int isAttention, int isManager, int isShutup, int isBlack,
                                 int balance, int userlevel, int grade, int gradeicon, int is_fubao, int attentionNum, int viewer_count,
                                 int amount_count, int isLinkmic, int yuanlizhi, int renqizhi, int yuanligift_nums, int yuanligift_id) {

        // A viewer who is the anchor counts as following.
        this.isAttention = userData != null && serverUserId == userData.getUserid() ? 1 : isAttention;
        this.mFobiBalance = balance;
        this.attentionNum = attentionNum;
        // Negative viewer counts are clamped to 0.
        this.memberCount = viewer_count < 0 ? 0 : viewer_count;
        this.mFobiTotal = amount_count;
        this.mYuanLiTotal = yuanlizhi;
        setFuBaoIconAnim(is_fubao == 1);

        // Level, grade and grade icon from room info are written back into the stored user data.
        UserData user_data = appDefault.getUserData();
        if (userData != null) {
            user_data.setUserlevel(userlevel);
            user_data.setGrade(grade);
            user_data.setGradeicon(gradeicon);
        }
        appDefault.updateUserData(user_data);
        isMemberBlack = isBlack == 1;
        isMemberForbid = isShutup == 1;
        isLiveManager = isManager == 1;
        isLinkMic = isLinkmic == 1;
        // The gift hint shows only once ever, because setFirstJoinLive(false) follows it. It bobs
        // 30 px for four one-second runs after a 3-second delay. Otherwise, when link-mic is open,
        // a link hint shows and removes itself after 3 seconds.
        if (appDefault.getFirstJoinLive() && vGiftPrompt == null) {
            vGiftPrompt = View.inflate(this, R.layout.popup_gift_prompt, null);
            viewFrame.addView(vGiftPrompt);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) vGiftPrompt.getLayoutParams();
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.bottomMargin = DensityUtil.dp2px(this, 52);
            params.rightMargin = DensityUtil.dp2px(this, 52);
            ObjectAnimator anim1 = ObjectAnimator.ofFloat(vGiftPrompt, "translationY", 0f, 30f, 0f);
            anim1.setDuration(1000);
            anim1.setRepeatCount(3);
            anim1.setInterpolator(new AccelerateDecelerateInterpolator());
            anim1.setStartDelay(3000);
            anim1.start();
            appDefault.setFirstJoinLive(false);
        } else if (isLinkmic == 1) {
            vLinkPrompt = View.inflate(this, R.layout.popup_linkmic_prompt, null);
            viewFrame.addView(vLinkPrompt);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) vLinkPrompt.getLayoutParams();
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.bottomMargin = DensityUtil.dp2px(this, 42);
            params.rightMargin = DensityUtil.dp2px(this, 10);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing() && viewFrame != null && vLinkPrompt != null) {
                        viewFrame.removeView(vLinkPrompt);
                        vLinkPrompt = null;
                    }
                }
            }, 3000);
        }

        txtPopularity.setText("人气:" + renqizhi);
        txtUserNumber.setText("观众:" + String.format(Locale.CHINA, "%d", memberCount));
        // The follow button shows only when not following. Managers get the admin menu in place of
        // the link-mic button.
        followText.setVisibility(isAttention == 0?View.VISIBLE:View.GONE);
        fobiText.setText(usertype == 11 ? ("愿力: " + mYuanLiTotal) : ("福币: " + mFobiTotal));
        linMicImage.setVisibility(isLiveManager?View.GONE:View.VISIBLE);
        moreOpeartImage.setVisibility(isLiveManager?View.VISIBLE:View.GONE);
        // The wish-gift view gets its remaining count and gift id and starts its countdown.
        vWishGiftView.setGiftNumer(yuanligift_nums);
        vWishGiftView.setGiftId(yuanligift_id);
        vWishGiftView.startTime();

    }

    public void setOnAttentionDialogShow() {
        // The follow prompt needs all of these: not following, live running, armed by the timer,
        // nothing covering, keyboard closed, not finishing, and no web page up. Showing it disarms
        // it.
        if (isAttention != 0 || !isLiveShow || !isAttentionShow|| isViewCovered || isKeyboardShow || isFinishing() || (webViewDialog != null && webViewDialog.isShowing())) {
            return;
        }
        isAttentionShow = false;
        attenDialog.setImageUrl(pusherPicurl);
        attenDialog.setNickname(pusherNickname);
        attenDialog.show();
    }

    @Override
    public void onViewDismiss(boolean dismiss) {
        // dismiss true means the dialog closed. The room is uncovered, landscape comes back if it
        // was changed, and the banners refresh.
        isViewCovered = !dismiss;
        setJumpScreen(dismiss);

        if (dismiss && playPresent != null) {
            playPresent.getLiveBannerData(appDefault.getUserData());
        }
    }

    @Override
    public void onBackAnchorInfo(boolean isClick) {
        if(isLiveShow) {
            // isClick false reopens the user card. true reopens the anchor card with the current
            // fields.
            if(!isClick) { //点击直播间用户显示信息
                if(userInfoDialog != null) {
                    userInfoDialog.show();
                }
            }else {
                if(anchorDialog != null) {
                    anchorDialog.setAnchorInfoData(appDefault, liveVChatRoomID, serverUserId, isAttention, attentionNum,
                            pusherPicurl, pusherNickname, guanchan_number, famai, content, mFobiTotal, mYuanLiTotal, usertype, avatarLight);
                    anchorDialog.show();
                }
            }
        }
    }

    @Override
    public void onSetWebView(String webUrl) {
        setWebViewPage(false, "什么是愿力值", webUrl, 0, false);
    }

    @Override
    public void onWebItemListener(int type, int shareType, int file_id) { //1-分享 2-刷新每日数据
        // type 1 opens the share dialog with the page's share type and file id, behind the
        // one-second debounce. type 2 reloads the daily-task data.
        if(type == 1) {
            if(0 == mLastClickTime || System.currentTimeMillis() - mLastClickTime > 1000) {
                liveShareDialog.intialize(LivePlayerActivity.this, 0);
                liveShareDialog.setShareData(0, shareType, file_id, false);
                liveShareDialog.show();
            }
            mLastClickTime = System.currentTimeMillis();
        }else if(type == 2) {
            playPresent.getDailyData(appDefault.getUserData());
        }
    }

    //点击直播间内容分享信息
    @Override
    public void onJavaScriptShare(final int shareType, final int fileid, final String str) {
        // Posted to mHandler so the dialog work runs on the main looper, whichever thread calls
        // in.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                liveShareDialog.intialize(LivePlayerActivity.this, 0);
                liveShareDialog.setShareData(1, shareType, str, fileid, false);
                liveShareDialog.show();
            }
        });
    }

    //直播间H5页面快速登陆显示弹窗
    @Override
    public void onJavaScriptLogin() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                guiderDialog.show();
            }
        });
    }

    //直播间H5页面快速充值
    @Override
    public void onJavaScriptRecharge() {
        // Guests see the register dialog, posted to the main looper. Logged-in users go straight
        // to the recharge page.
        final App app = (App)getApplication();
        UserData userData = app.getUserData();
        if(userData == null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    guiderDialog.show();
                }
            });
        }else {
            Intent intent = new Intent(this, VoucherCenterPage.class);
            intent.putExtra("fromtype", 1);
            startActivity(intent);
        }
    }

    //履行了禁言
    @Override
    public void onLiveFieldGag(int type, int userid, String nickname, String identifier, int requestCode) {
        // type 2 announces a mute applied from the mute dialog, with requestCode as the state
        // text. type 3 sends guests to registration and otherwise closes the dialog.
        if(type == 2) {
            handleGagMemberMsg(true, getSimpleUserInfo(), new SimpleTIMInfo(identifier, nickname, identifier, String.valueOf(requestCode)));
        }else if(type == 3) {
            UserData userData = appDefault.getUserData();
            if(userData == null) {
                guiderDialog.show();
            }else {
                fieldGagDialog.dismiss();
            }
        }
    }

    @Override
    public void onDialogDismiss(boolean requestCode) { //是否有弹框显示
        // requestCode true means the dialog went away: landscape controls come back and the room
        // counts as uncovered.
        setRightViewShow(screenMode, requestCode);
        isViewCovered = !requestCode;
        setOnAttentionDialogShow();
    }

    @Override
    public void onAttention() {
        // The follow prompt closes first. Guests are sent to registration, and others send the
        // same follow request as the follow button.
        attenDialog.dismiss();
        UserData userData = appDefault.getUserData();
        if(userData == null) {
            guiderDialog.show();
        }else {
            playPresent.attentionSendRequest(userData, serverUserId, 0);
        }
    }

    @Override
    public void onDismiss(boolean requestCode) { //是否有弹框显示
        setRightViewShow(screenMode, requestCode);
        isViewCovered = !requestCode;
        setOnAttentionDialogShow();
    }

    //获取剩余福币
    @Override
    public void onGiftCallBack(UserData userData, int requestCode, TCChatEntity data, int fobi, int yuanli) {
        // requestCode 1 is a sent gift. The balance becomes fobi, and the gift is shown as the
        // viewer's own with yuanli passed as handleGiftMsg's total. requestCode 2 leaves the gift
        // panel for the red-packet sender.
        if(requestCode == 1) {
            mFobiBalance = fobi;
            handleGiftMsg(true, getSimpleUserInfo(), data, yuanli);
        }else if(requestCode == 2) {
            if(userData == null) {
                guiderDialog.show();
            }else {
                giftViewDialog.dismiss();
                setFubaoSend();
            }
        }
    }

    @Override
    public void onHttpCode(int type) {
        // type 2 is a guest. type 3 is a short balance and offers recharge. type 4 opens recharge
        // directly. Recharge uses request code 4, so onActivityResult can refresh room info after
        // payment.
        if(type == 2) {  //未登录点击送福报
            guiderDialog.show();
            giftViewDialog.dismiss();
        } else if(type == 3) { //福币不足 请充值?
            confirmDialog.setMsgTitle("提示");
            confirmDialog.setMessage("账户余额不足 请充值");
            confirmDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            confirmDialog.setPositiveButton("充值", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    giftViewDialog.dismiss();
                    Intent intent = new Intent(LivePlayerActivity.this, VoucherCenterPage.class);
                    intent.putExtra("fromtype", 1);
                    startActivityForResult(intent, 4);
                }
            });
            confirmDialog.show();
        }else if(type == 4) {
            Intent intent = new Intent(this, VoucherCenterPage.class);
            intent.putExtra("fromtype", 1);
            startActivityForResult(intent, 4);
        }
    }

    @Override
    public void onGuideRegisterDismiss(boolean requestCode) {
        // Besides uncovering the room, isShare follows the dialog, so keyboard changes are ignored
        // while it is open.
        setRightViewShow(screenMode, requestCode);
        isViewCovered = !requestCode;
        isShare = !requestCode;
        setOnAttentionDialogShow();
    }

    @Override
    public void onGuideRegisterListener(int type) { //0-登陆成功 1-跳转注册 2-登陆成功并绑定手机
        hideKeyboard();
        // Login (0) or login that still needs phone binding (2) redoes IM login and room info for
        // the new account. An open web page reloads with userid and token appended. type 1 opens
        // registration with request code 3.
        if( type == 0) {
            setGroupJoin();
            if(playPresent != null) {
                playPresent.getLiveRoomInfo(appDefault.getUserData(), liveVChatRoomID);
            }
            if(webViewDialog != null && webViewDialog.isShowing()) {
                UserData userData = appDefault.getUserData();
                String url = webViewDialog.getWebUrl() + "&userid=" + userData.getUserid() + "&token=" + userData.getToken();
                webViewDialog.initWebView(url);
            }
        }else if(type == 1) {
            Intent intent = new Intent(this, RegisterPage.class);
            startActivityForResult(intent, 3);
        }else if(type == 2) {
            setGroupJoin();
            if(playPresent != null) {
                playPresent.getLiveRoomInfo(appDefault.getUserData(), liveVChatRoomID);
            }
            if(webViewDialog != null && webViewDialog.isShowing()) {
                UserData userData = appDefault.getUserData();
                String url = webViewDialog.getWebUrl() + "&userid=" + userData.getUserid() + "&token=" + userData.getToken();
                webViewDialog.initWebView(url);
            }
            Intent intent = new Intent(this, BindingPhonePage.class);
            intent.putExtra("typeid", 1); //未绑定手机
            startActivity(intent);
        }
    }

    @Override
    public void onNoticeDismiss(boolean requestCode) {
        // The notice dialog closing uncovers the room and may show the follow prompt.
        isViewCovered = !requestCode;
        setOnAttentionDialogShow();
    }

    @Override
    public void onNoticeIssuanceListener(int code) {
        // code 1 clears the notice by sending empty text. code 2 enters notice mode as the admin
        // menu does, showing the input 200 ms later.
        if(code == 1) { //清空公告
            playPresent.sendLiveNotice(appDefault.getUserData(), liveVChatRoomID, "");
        }else if(code == 2) { //打开输入框编辑公告
            if(sendText.getText().toString().equals("发送")) {
                sendText.setText("发布公告");
            }
            if(!TextUtils.isEmpty(inputMsgEdit.getText().toString())) {
                inputMsgEdit.setTag(inputMsgEdit.getText().toString());
                inputMsgEdit.setText("");
            }

            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showMsgInput(false);
                }
            }, 200);
        }
    }

    //发布系统公告
    @Override
    public void onNoticeCallback(UserData userData, String content) {  //没内容 清空公告
        // Runs after the notice request. Empty content clears the marquee and tells the room with
        // state 0. Anything else is shown in the marquee and sent with state 1.
        if(TextUtils.isEmpty(content)) {
            marqueeManager.setFubaoMarqueeControl(3, "Marquee_Notice_Clear");
            mTCChatRoomMgr.sendNoticeMessage(getSimpleUserInfo(), 0, "");
        }else {
            hideKeyboard();
            marqueeManager.setFubaoMarqueeControl(2, content);
            mTCChatRoomMgr.sendNoticeMessage(getSimpleUserInfo(), 1, content);
        }
    }

    //直播间主播命令 infoType 1-主播主页 2-登录 3-关注 4-消息 5-成员主页
    @Override
    public void onAnchorInfoCallBack(int infoType, int attentionStatus) {
        UserData userData = appDefault.getUserData();
        // Opening a home page is blocked during a link-mic session. When comeMode is 2, the
        // activity finishes instead of starting the page.
        if(infoType == 1) { //主页
            if(tcLinkMicPlayView.mPending) {
                doToast("连麦状态中不可跳转");
            }else {
                if (comeMode == 2) {
                    finish();
                } else {
                    Intent intent = new Intent(this, HomeAnchorPage.class);
                    intent.putExtra("serverUserId", serverUserId);
                    intent.putExtra("startType", 4);
                    startActivity(intent);
                    anchorDialog.dismiss();
                }
            }
        }else if(infoType == 5) {
            if(tcLinkMicPlayView.mPending) {
                doToast("连麦状态中不可跳转");
            }else {
                if(comeMode == 2) {
                    finish();
                }else {
                    Intent intent = new Intent(this, HomeMemberPage.class);
                    intent.putExtra("serverUserId", serverUserId);
                    intent.putExtra("startType", 4);
                    startActivity(intent);
                    anchorDialog.dismiss();
                }
            }
        }else if(infoType == 3) {
            onAttentinCallBack(userData, attentionStatus);
        }else if(infoType == 2) {
            guiderDialog.show();
        }else if(infoType == 4) {
            // The message dialog is created on first use and shared with onUserInfoCallBack.
            if(messageDialog == null) {
                messageDialog = new MessageDialog(this, screenMode);
                messageDialog.setMessageListener(this); //消息弹窗
            }
            messageDialog.setMessageParam(-1, userNickname, serverUserId, true);
            messageDialog.show();
        }
    }

    //用户信息  1-登录 2-私信 3-禁言 4-黑名单 5-连麦榜 6-愿力值
    @Override
    public void onUserInfoCallBack(int type, TCChatEntity entity, int serverUserid, int isGag) {
        UserData userData = App.getApplication().getUserData();
        if(type == 1) {
            guiderDialog.show();
        }else if(type == 2) { //私信
            if(isLiveShow) {
                if(messageDialog == null) {
                    messageDialog = new MessageDialog(this, screenMode);
                    messageDialog.setMessageListener(this); //消息弹窗
                }
                messageDialog.setMessageParam(-1, entity.getNickName(), serverUserid, false);
                messageDialog.show();
            }
        }else if(type==3) { //禁言
            // A manager cannot mute themselves. In this dialog the confirm action is on the
            // negative button and cancel on the positive one. isGag 1 switches the wording to
            // unmute and goes to the presenter unchanged.
            if(serverUserid == userData.getUserid() && isLiveManager){ //场控不能对自己操作
                doToast("场控不能禁言自己");
            }else {
                standard3Dialog.setMessageContent(isGag == 1 ? "请确认将该用户解除禁言?" : "请确认将该用户禁言?");
                standard3Dialog.setPositiveClick("取消", null);
                standard3Dialog.setNegativeClick("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        playPresent.setMemberGagData(userData, serverUserId, entity.getIdentifier(), entity.getNickName(), liveVChatRoomID, isGag);
                    }
                });
                standard3Dialog.show();
            }
        }else if(type == 4) { //黑名单
            // Blacklisting uses the same presenter call, with a room id of 0.
            standard3Dialog.setMessageContent(isGag == 1 ? "请确认将该用户解除黑名单?" : "请确认将该用户加入黑名单?");
            standard3Dialog.setPositiveClick("取消", null);
            standard3Dialog.setNegativeClick("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    playPresent.setMemberGagData(userData, serverUserId, entity.getIdentifier(), entity.getNickName(), 0, isGag);
                }
            });
            standard3Dialog.show();
        }else if(type == 5) { //连麦榜
            // Rankings open only while no message dialog is showing and the live is running.
            if(rankingDialog != null) {
                if(messageDialog == null || !messageDialog.isShowing()) {
                    if(isLiveShow) {
                        rankingDialog.show();
                    }
                }
            }
        }else if(type == 6) { //愿力值
            if(desireDialog != null) {
                if(messageDialog == null || !messageDialog.isShowing()) {
                    if(isLiveShow) {
                        desireDialog.show();
                    }
                }
            }
        }
    }

    @Override
    public void onOpenUserInfoDialog(int type, TCChatEntity entity) {
        if(isLiveShow) {
            userInfoDialog.initUserId(entity, serverUserId, liveVChatRoomID, type, isLiveManager, false);
            userInfoDialog.show();
        }
    }

    //进组监听
    private void setGroupJoin() {
        // Logs in to IM with the current user, which is null for a guest, and retries each second
        // on failure while the activity lives. On success it records the viewer's IM id, nickname
        // and picture, joins the room group and removes its callback.
        final UserData userData = appDefault.getUserData();
        final TCLoginMgr tcLoginMgr = TCLoginMgr.getInstance();
        tcLoginMgr.setIMLoginCallback(new TCLoginMgr.IMLoginCallback() {
            @Override
            public void onIMSuccess() {
                // isLoginIM marks an ongoing failure. The failure line is posted once per outage,
                // and the next success posts a recovery line.
                if(isLoginIM) {
                    isLoginIM = false;
                    handleRoomMsg(new TCSimpleUserInfo("", "", "", 0, 0,0,0,0), new SimpleTIMInfo("聊天系统登录成功"));
                }
                userIMUserId = TCUserInfoMgr.getInstance().getUserId();
                userNickname = TCUserInfoMgr.getInstance().getNickname();
                userPicurl = TCUserInfoMgr.getInstance().getHeadPic();
                joinRoom(true);
                tcLoginMgr.removeTCLoginCallback();
            }

            @Override
            public void onIMFailure(int code, String msg) {
                if(!isLoginIM) {
                    isLoginIM = true;
                    handleRoomMsg(new TCSimpleUserInfo("","","",0,0,0,0,0), new SimpleTIMInfo("聊天系统登录失败，正在重试,code:"+ code +"-"+msg));
                }
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(!isFinishing()) {
                            tcLoginMgr.setLoginUser(userData);
                        }
                    }
                }, 1000);
            }
        });
        tcLoginMgr.setLoginUser(userData);
    }

    @Override
    public void onDailyResult(int doit, String webUrl) {
        // Runs only once the daily entry exists. doit above 0 shows the badge, and a non-empty
        // webUrl is shown as the label text.
        if(dailyText != null) {
            vDailyDoit.setVisibility(doit > 0 ? View.VISIBLE : View.GONE);
            dailyText.setVisibility(!TextUtils.isEmpty(webUrl) ? View.VISIBLE : View.GONE);
            dailyText.setText(webUrl);
        }
    }

    @Override
    public void onAttentinCallBack(UserData userData, int requestCode) {
        // requestCode is the new follow state. 1 hides the button and posts a follow line;
        // anything else posts an unfollow line. The two paths change attentionNum by +1 and -1.
        isAttention = requestCode;
        followText.setVisibility(isAttention ==1?View.GONE:View.VISIBLE); //加关注
        if(isAttention == 1) {
            Toast.makeText(this, "关注了主播", Toast.LENGTH_SHORT).show();
            handleAttentionMsg(true, getSimpleUserInfo());
        }else {
            handleCancelAttentionMsg(true, getSimpleUserInfo());
        }
    }

    @Override
    public void onMsgResult(String msg) {
        if (msgText != null) msgText.setText(msg);
    }

    @Override
    public void onLiveBannersList(int ret, String msg, List<LiveRightMenu> datalist) {
        if (0 == ret)
        {
            // Clearing first keeps the repeated requests from onResume from stacking menu entries.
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
        // isshare 0 offers only a close button. Other values build the share card in vSharePicture
        // and add a share button, whose label differs for 2.
        if (0 == isshare) {
            vSharePicture.setVisibility(View.GONE);
            standard2Dialog.setPositiveClick("关闭",null);
        } else {
            vSharePicture.setVisibility(View.VISIBLE);
            // Names longer than 7 characters use 18 sp text with a small top padding, and shorter
            // ones 22 sp.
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
            // The share uses type 27 and the special gift id. onShareCallback then renders
            // vSharePicture into a bitmap for it.
            standard2Dialog.setPositiveClick(2 == isshare ? "随喜分享" : "立即分享", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    liveShareDialog.intialize(LivePlayerActivity.this, screenMode);
                    liveShareDialog.setShareData(1, 27, mSpecailGift.getSpecialId() + "", liveVChatRoomID, false);
                    liveShareDialog.show();
                }
            });
            // The dismiss listener hides the card and removes itself, so it acts once per shown
            // dialog.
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

    private void setRightMenuView(List<LiveRightMenu> menulist)
    {
        // Entry id 1 is the daily entry, 2 the red-packet icon, and any other id an image event.
        // Each entry adds one view in list order, and the shared fields keep the last view of each
        // kind.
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

                    // The daily entry loads its status at once, and onDailyResult fills the badge
                    // and label.
                    playPresent.getDailyData(appDefault.getUserData());

                    dailyFrame.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            UserData userData = appDefault.getUserData();
                            AppUtils.onUmengEvent(LivePlayerActivity.this,"live_bodhisattva_line");
                            if(null == userData) {
                                guiderDialog.show();
                            } else {
                                // The charity URL gets phonetype 2, the app version, user id and
                                // token appended.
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
                                // Guests tapping the icon while it animates are asked to register;
                                // otherwise they see the rules page. Logged-in users request the
                                // red-packet status, which arrives in onFBStatusResult.
                                if (0 == mLastClickTime || (System.currentTimeMillis() - mLastClickTime) > 1000) {
                                    if(null == userData) {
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
        // Glide loads the event picture into the menu image.
        RequestManager req = Glide.with(this);
        req.load(data.pic).into(imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url = data.url;
                // Login-required events send guests to registration; for others, the user id and
                // token are appended to the URL before the page opens.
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

    private void setWebViewPage(boolean isDaily, String title, String link, int id, boolean isBtnlShow)
    {
        // The five-argument form passes banner_closed 0.
        setWebViewPage(isDaily, title, link, id, isBtnlShow, 0);
    }

    private void setWebViewPage(boolean isDaily, String title, String link, int id, boolean isBtnlShow, int banner_closed)
    {
        // Switches to portrait, then builds a new web dialog for each page. webViewDialog keeps
        // the latest one for the visibility checks elsewhere.
        setJumpScreen();

        webViewDialog = new LiveWebViewDialog(this);
        webViewDialog.setOnLiveWebListener(this);
        webViewDialog.setWebData(isDaily, title, link, id, isBtnlShow, banner_closed);
        webViewDialog.show();
    }

    public void joinRoom(final boolean isFirst) {
        // isFirst is carried back to onLPJoinGroupCallback, where it decides whether a member-join
        // is handled.
        mTCChatRoomMgr.joinGroup(isFirst, appDefault.getUserData(), getSimpleUserInfo(), liveIMRoomId);
    }

    @Override
    public void onLPJoinGroupCallback(final int code, String msg, final boolean isFirst,final UserData userData) {
        // On success the server is told of the entry, and a first join also handles a member-join
        // locally. Failures retry every second until the activity finishes.
        if (code == 0) {
            Log.d(TAG, "onJoin group success--code: " + code + " msg: " + msg);
            if(isLoginIM) {
                isLoginIM = false;
                handleRoomMsg(new TCSimpleUserInfo("", "", "", 0, 0, 0, 0, 0), new SimpleTIMInfo( "进入房间成功"));
            }

            playPresent.enterGroup(true, userIMUserId, pusherIMUserId, liveIMRoomId, userNickname, userPicurl, 0, liveVChatRoomID);//进入房间
            if(isFirst) handleMemberJoinMsg(getSimpleUserInfo());
        } else {
            Log.d(TAG, "onJoin group failed--code: " + code + " msg: " + msg);
            if(!isLoginIM) {
                isLoginIM = true;
                handleRoomMsg(new TCSimpleUserInfo("", "", "", 0, 0, 0, 0, 0), new SimpleTIMInfo("进入房间失败，正在重试,code:" + code + "-" + msg));
            }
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
        // 10010 is shown with the live-ended text and closes the screen. 6013 re-initialises the
        // SDK and rejoins without first-join effects. Any other code shows its message and closes.
        if (errCode != 0) {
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
        // The ticker starts with playback. startRecordAnimation returns early when it already
        // exists, so repeated starts keep one ticker.
        startRecordAnimation();

        // A null or empty argument plays the room URL from room info. A nonzero result releases
        // the view and closes with an error, and -1 gets its own message.
        int result = tcVideoView.startPlay(TextUtils.isEmpty(livePlayUrl) ? this.livePlayUrl: livePlayUrl);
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
            // Null-guarded because it is also reached from teardown paths.
            if (tcVideoView != null) {
                tcVideoView.stopPlay(clearLastFrame);
            }
    }

    public void setPlayerClose(boolean isClose)
    {
        // isClose true finishes with RESULT_OK. false keeps the activity and shows the summary
        // overlay. Both paths force portrait.
        hideKeyboard();//隐藏键盘
        // The summary layout is shown upright even when the stream was
        // landscape.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//立即调整屏幕为竖屏

        // The app-wide live data records the final viewer count, with 0 when the viewer closed the
        // room and 1 when the room ended.
        appDefault.updateLiveData(liveVChatRoomID, memberCount, isClose ? 0 : 1);
        // isLiveShow false stops later dialogs and keeps onDestroy from quitting the room a second
        // time.
        this.isLiveShow = false;
        defaultImage.setImageBitmap(null);
        stopPlay(true);
        // liveTimes is copied first because quitRoom stops the ticker and resets it to 0. The copy
        // is the duration shown on the summary.
        long times = this.liveTimes;
        quitRoom();
        tcVideoView.pause();//中断播放的操作
        if(null != bigGiftShowManager) bigGiftShowManager.leakHandle();
        if(null != divergeViewUtils) divergeViewUtils.onDestroy();
        if(null != memberInUtils) memberInUtils.onDestroy();
        if(null != marqueeManager) marqueeManager.onDestroy();
        if(null != fubaoIconImage) fubaoIconImage.setMyImageResource(0);

        // Every dialog is dismissed, so none floats over the summary or a finishing activity.
        closeAllDialog();
        if(isClose)
        {
            setResult(RESULT_OK);//直接关闭
            finish();
        }
        else
        {
            msgText = (TextView) findViewById(R.id.msgText);
            imgCloseBg = (ImageView) findViewById(R.id.imgCloseBg);
            ImageView usersImage = (ImageView) findViewById(R.id.usersImage);
            TextView usersName = (TextView) findViewById(R.id.usersName);
            TextView membersText = (TextView) findViewById(R.id.membersText);
            TextView timeText = (TextView) findViewById(R.id.timeText);
            TextView masterBttn = (TextView) findViewById(R.id.masterBttn);
            TextView closeBttn = (TextView) findViewById(R.id.closeBttn);

            // The summary requests a message text, shown in msgText through onMsgResult, and fills
            // the anchor's picture, name, viewer count and formatted duration.
            playPresent.getMsgData(appDefault, 4, liveVChatRoomID);
            imgCloseBg.setBackgroundResource(R.drawable.ic_publisher_close_bg);
            TCUtils.showCirclepicWithUrl(this,usersImage, pusherPicurl,R.drawable.head_photo_default);
            usersName.setText(pusherNickname);
            membersText.setText(String.format(Locale.CHINA,"%d", memberCount));
            timeText.setText(TCUtils.formattedTime(times));

            masterBttn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {//跳转到主播首页

                    // Opens the anchor page for usertype 11 and the member page otherwise, then
                    // finishes.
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

    public void closeAllDialog() {
        // Covers the dialogs built up front and those built on first use.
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
        // The account was signed in elsewhere. The stored user is cleared and IM login is redone
        // as a guest. If the confirm dialog is not already up, it offers to leave or sign in
        // again.
        super.onReceiveAppExit();
        appDefault.setUserData(null);
        setGroupJoin();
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
                    guiderDialog.show();
                }
            });
            confirmDialog.show();
        }
    }

    @Override
    public void onGetUserList(int error_code, JSONArray jsonArray) {
        if (error_code == 0) {
            if (jsonArray != null && jsonArray.length() > 0 && userListAdapter != null) {
                // More than three avatars clamp the row to 105 dp, so it scrolls sideways instead
                // of growing.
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
        // The dialog is built once, with the first recommendation. Accepting quits this room,
        // opens the live screen (type 0) or the replay screen with the recommended extras, and
        // finishes. Declining or getting no recommendation closes.
        if (error_code == 0 && liveInfo != null) {
            if (recommendDialog == null) {
                recommendDialog = new RecommendDialog(this);
                recommendDialog.setMessageContent(liveInfo.getName());
                recommendDialog.setLiveInfo(liveInfo);
                recommendDialog.setPositiveClick(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        recommendDialog.dismiss();
                        quitRoom();
                        isLiveShow = false;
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
        // Stopping also zeroes liveTimes, which is why setPlayerClose copies it before quitRoom.
        if (null == mBroadcastHelper) return;
        mBroadcastHelper.stopTimer();
        liveTimes = 0L;
    }

    private void startRecordAnimation() {
        if (null == mBroadcastHelper) {
            // Ticks every 1000 ms. liveTimes grows by one, every 60th tick refreshes the viewer
            // avatars, and hearts fly on the first 20 ticks of each 300 while the room is
            // uncovered. For example, 600 % 300 = 0 sends hearts, but 320 % 300 = 20 does not.
            mBroadcastHelper = new TimerHelper(1000, 1000, new TimerHelper.TimerProcessor() {
                @Override
                public void process() {
                    liveTimes++;
                    if (liveTimes % 60L == 0L) {

                        playPresent.getUserList(appDefault.getUserData(), serverUserId);
                    }

                    if (divergeViewUtils != null) {
                        if (!isViewCovered) {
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
        // Stops the ticker and tells the anchor if a link was active. It then leaves the IM group
        // and the server room, and detaches the listeners so later chat messages no longer reach
        // this activity.
        stopRecordAnimation();
        UserData userData = appDefault.getUserData();

        if (tcLinkMicPlayView != null && tcLinkMicPlayView.mPending) {
            mTCChatRoomMgr.sendExitLinkMicMessage(getSimpleUserInfo(), new SimpleTIMInfo(serverUserId + "",
                    pusherIMUserId, "对方已结束连麦"));
        }

        mTCChatRoomMgr.quitGroup(getSimpleUserInfo(), liveIMRoomId);
        playPresent.quitGroup(userIMUserId, serverUserId, liveIMRoomId, 0, userData, liveVChatRoomID);


        mTCChatRoomMgr.removeMsgListener();
        mTCChatRoomMgr.setOnLPChatRoomMessageListener(null);

    }

    private void showErrorAndQuit(String errorMsg) {
        // alertDialog is inherited. It is dismissed before being set up again, so repeated errors
        // reuse one dialog. Acknowledging it closes the screen.
        tcVideoView.pause(); // 停止
        stopPlay(true);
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
        alertDialog.show();
    }

    ///////////////////////////////////////////////////////////////////////////////
    //
    //                      播放回调
    //
    ///////////////////////////////////////////////////////////////////////////////


    @Override
    public void onLivePlayEvent(String playUrl, int event, Bundle bundle) {
        // Play begin hides the spinner. A disconnect retries the same URL when the device has
        // network and otherwise shows the summary. Play end stops while keeping the last frame.
        // The first I-frame sets the pause picture for the orientation, and loading shows the
        // spinner.
        if (event == TXLiveConstants.PLAY_EVT_PLAY_BEGIN) {
            stopLoadingAnimation();
        } else if (event == TXLiveConstants.PLAY_ERR_NET_DISCONNECT) {
            stopLoadingAnimation();
            if (RegHelper.isNetwork(this)) {
                tcVideoView.startPlay(tcVideoView.mPlayUrl);
            } else {
                setPlayerClose(false);
            }
        } else if (event == TXLiveConstants.PLAY_EVT_PLAY_END) {
            stopPlay(false);
        } else if (event == TXLiveConstants.PLAY_EVT_RCV_FIRST_I_FRAME) {
            defaultImage.setImageBitmap(RegHelper.decodeResource(getResources(), screenMode == 1 ? R.drawable.tencent_pause_user_land : R.drawable.tencent_pause_user));
        } else if (event == TXLiveConstants.PLAY_EVT_PLAY_LOADING) {
            startLoadingAnimation();
        }

        // The raw codes are checked in their own chain. 2106 is only logged, while 2104 and 2105
        // show toasts.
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
        // Type 1 ends this viewer's link: the windows swap back, the anchor is told, the push view
        // is released, and the anchor stream restarts from the room URL.
        if (mKickType == 1) {
            switchPlayView();
            mTCChatRoomMgr.sendExitLinkMicMessage(getSimpleUserInfo(), new SimpleTIMInfo(serverUserId + "",
                    pusherIMUserId, "对方已结束连麦"));

            tcLinkMicPlayView.release(); // 释放
            stopPlay(false);//停止
            startPlay(null);
        }

    }

    @Override
    public void onSwitchPlay(boolean mIsPlayDirectionSwitch, TXCloudVideoView mOldVideoView) {
        switchPlayView();
    }

    private void startLoadingAnimation() {
        // Both loading helpers cast the image's drawable to AnimationDrawable, so the layout has
        // to give it one.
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

    public int getUserRole(UserData userData) {
        int userType = 0;

        // Maps usertype 10 to role 3 and 11 to role 1. Guests and any other type get 0.
        if (userData != null && userData.getUsertype() == 10) {
            userType = 3;
        } else if (userData != null && userData.getUsertype() == 11) {
            userType = 1;
        }

        return userType;
    }

    public String getUserName(UserData userData) {
        String userName = "";
        // Anchors of type 10 or 11 use their anchor name. Everyone else uses the IM nickname,
        // which is empty until IM login succeeds.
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
        // Updates an open user card, then posts the change to the room with isShutup as the state
        // text.
        if (userInfoDialog != null && userInfoDialog.isShowing()) {
            userInfoDialog.setShutupAndBlack(userId, liveid, isShutup);
        }
        handleGagMemberMsg(true, getSimpleUserInfo(), new SimpleTIMInfo(userId, nickname, userId, String.valueOf(isShutup)));
    }

    private void sendMsgData() {
        // Limits after trimming: notices up to 30 characters, chat up to 100. A chat message
        // clears the input, is reported to CensusLoader and is shown as a type-1 entity from the
        // viewer.
        String mChatMessageText = inputMsgEdit.getText().toString().trim();
        if (TextUtils.isEmpty(mChatMessageText)) {
            doToast("请输入内容");
        } else if (sendText.getText().toString().equals("发布公告") && mChatMessageText.length() > 30) {
            doToast("公告长度不能超过30个字符");
        } else if (sendText.getText().toString().equals("发送") && mChatMessageText.length() > 100) {
            doToast("消息长度不能超过100个字符");
        } else if (sendText.getText().toString().equals("发布公告")) {
            if (!RegHelper.filterExpression(this, mChatMessageText)) {
                playPresent.sendLiveNotice(appDefault.getUserData(), liveVChatRoomID, "<span>公告: </span>" + mChatMessageText);
            }
        } else {
            hideKeyboard();
            inputMsgEdit.setText("");

            CensusLoader.getInstance().setAppCensusData(13, String.valueOf(serverUserId), liveVChatRoomID);
            CensusLoader.getInstance().setMsgLiveData(liveVChatRoomID, liveIMRoomId, serverUserId, userIMUserId, mChatMessageText);

            TCSimpleUserInfo userInfo = getSimpleUserInfo();
            TCChatEntity msg = mTCChatRoomMgr.getChatMsgEntity(1, true, false, userInfo, new SimpleTIMInfo(mChatMessageText));
            notifyMsg(msg);
        }
    }

    /**
     * 回调接口实现 ↓↓
     */

    @Override
    public void onLPReceiveMsg(int msgType, TCSimpleUserInfo userInfo, SimpleTIMInfo timInfo) {
        // Each chat-room message type goes to one handler, and unknown types are ignored. 11
        // restarts the stream, 12 shows the summary, and 10001 to 10006 are link-mic signals.
        switch (msgType) {
            case 1:
                handleTextMsg(userInfo, timInfo);
                break;
            case 2:
                handleMemberJoinMsg(userInfo);
                break;
            case 3:
                handleMemberQuitMsg(userInfo);
                break;
            case 4:
                handlePraiseMsg(userInfo);
                break;
            case 6:
                // For received gifts handleGiftMsg ignores the total argument and adds only the
                // gift's own value.
                handleGiftMsg(false, userInfo, timInfo.chatEntity, mFobiTotal);
                break;
            case 7:
                handleAttentionMsg(false, userInfo);
                break;
            case 8:
                handleGagGroupMsg(userInfo, timInfo);
                break;
            case 9:
                handleGagMemberMsg(false, userInfo, timInfo);
                break;
            case 10:
                handleShareMsg(false, userInfo);
                break;
            case 11:
                startPlay(null);
                break;
            case 12:
                setPlayerClose(false);
                break;
            case 13:
                handleLikePraiseMsg(userInfo);
                break;
            case 14:
                handleRoomMsg(userInfo, timInfo);
                break;
            case 15:
                handleRoomMember(timInfo);
                break;
            case 17:
                // A field-control message naming this viewer's username grants manager rights when
                // chatMsg is "1" and removes them otherwise, swapping the link button for the
                // admin menu.
                UserData mUserData = appDefault.getUserData();
                String userName = mUserData == null ? "" : mUserData.getUsername();
                if (timInfo.chatImuserid.equals(userName)) {
                    if (timInfo.chatMsg.equals("1"))
                        isLiveManager = true;
                    else isLiveManager = false;
                    linMicImage.setVisibility(isLiveManager ? View.GONE : View.VISIBLE);
                    moreOpeartImage.setVisibility(isLiveManager ? View.VISIBLE : View.GONE);
                }
                handleFiledControlMsg(userInfo, timInfo);
                break;
            case 18:
                handleFuBaoSystemMsg(userInfo, mTCChatRoomMgr.getChatMsgEntity(18, false, false, userInfo, timInfo));
                break;
            case 19:
                handleFuBaoMemberMsg(false, userInfo, timInfo);
                break;
            case 20:
                handleFuBaoMemberGetMsg(false, userInfo, timInfo);
                break;
            case 21:
                setFuBaoIconAnim(false);
                break;
            case 22:
                if (marqueeManager != null)
                    marqueeManager.setFubaoMarqueeControl(1, timInfo.chatMsg);
                break;
            case 23:
                // chatStatus 1 shows chatNotice as the marquee notice, and any other status clears
                // it.
                if (marqueeManager != null)
                    marqueeManager.setFubaoMarqueeControl((timInfo.chatStatus == 1 ? 2 : 3), timInfo.chatStatus == 1 ? timInfo.chatNotice : "Marquee_Notice_Clear");
                break;
            case 24:
                handleOpenLinkMicMsg(userInfo, timInfo);
                break;
            case 25:
                handleRoomPromptMsg(userInfo, timInfo);
                break;
            case 27:
                // Special-gift progress: the yuanli total grows by the message's increment, and
                // the gift view takes the new id and progress.
                int specialgift_id = timInfo.chatEntity.getGiftId();
                int yuanlioutchange = timInfo.chatEntity.getYuanliAdd();
                mYuanLiTotal = mYuanLiTotal + yuanlioutchange;
                fobiText.setText(usertype == 11 ? "愿力: " + mYuanLiTotal : "福币: " + mFobiTotal);
                if (mSpecailGift != null) {
                    mSpecailGift.setSpecialData(specialgift_id, timInfo.chatEntity.getJindu());
                }
                break;
            case 28:
                handleLinkMicVoiceMsg(userInfo, timInfo);
                break;
            case 29:
                handleCancelAttentionMsg(false, userInfo);
                break;
            case 10001:
                handleRequestLinkMicMsg(userInfo, timInfo);
                break;
            case 10002:
                handleAcceptLinkMicMsg(userInfo, timInfo);
                break;
            case 10003:
                handleRejectLinkMicMsg(userInfo, timInfo);
                break;
            case 10005:
                handleExitLinkMicMsg(userInfo, timInfo);
                break;
            case 10006:
                handleKickOutLinkMicMsg(userInfo, timInfo);
                break;
            default:
                break;
        }

    }

    public void handleTextMsg(TCSimpleUserInfo userInfo, SimpleTIMInfo timInfo) {
        // The third argument is true when the sender is the anchor.
        TCChatEntity chatEntity = mTCChatRoomMgr.getChatMsgEntity(1, false, pusherIMUserId.equals(userInfo.userid), userInfo, timInfo);
        notifyMsg(chatEntity);
    }

    @Override
    public void onVirtualEnterListener(TCSimpleUserInfo userInfo, TCChatEntity chatEntity, int sendEnterTime) {
    }

    @Override
    public void onMemberEnterListener(TCChatEntity chatEntity, int userTotal) {
        // The entrance animation plays, the clamped total goes into memberCount, and the label
        // redraws through mHnadler.
        if (memberInUtils != null) {
            memberInUtils.addMemberComein(chatEntity);
        }
        memberCount = userTotal < 0 ? 0 : userTotal;
        Message msg = new Message();
        msg.what = 1;
        mHnadler.sendMessage(msg);
        notifyMsg(chatEntity);
    }

    @Override
    public void onMemberExitListener(TCSimpleUserInfo userInfo, TCChatEntity chatEntity, int userTotal) {
        memberCount = userTotal < 0 ? 0 : userTotal;
        Message msg = new Message();
        msg.what = 1;
        mHnadler.sendMessage(msg);
    }

    /**
     * 有观众加入
     */
    public void handleMemberJoinMsg(TCSimpleUserInfo userInfo) {
        // VirtualHelper gets the current count and robot list, which is null until onRobotConfig.
        // Its output returns through the OnVirtualListener callbacks.
        if (virtualHelper != null) virtualHelper.setMemberEnter(userInfo, memberCount, robotList);
    }

    /**
     * 有观众退出
     */
    public void handleMemberQuitMsg(TCSimpleUserInfo userInfo) {
        if (virtualHelper != null) virtualHelper.setMemberExit(userInfo, memberCount);
    }

    /**
     * 收到小心心
     */
    public void handlePraiseMsg(TCSimpleUserInfo userInfo) {
        // Hearts are skipped while the room is covered.
        if (divergeViewUtils != null && !isViewCovered) divergeViewUtils.addFlar();
    }

    public void handleLikePraiseMsg(TCSimpleUserInfo userInfo) {
        if (divergeViewUtils != null && !isViewCovered) divergeViewUtils.addFlar();
    }

    /**
     * 收到礼物消息
     */
    public void handleGiftMsg(boolean isSend, TCSimpleUserInfo userInfo, TCChatEntity chatEntity, int fobiTotal) {
        // For the viewer's own gifts the coin total first rises to fobiTotal when that is larger.
        // Type-2 gifts add yuanli value times count and build an entity that is not posted to the
        // chat. Others add price times count to the coin total, so price 10 times 3 adds 30, and
        // are posted. Single gifts also get the full-screen animation.
        if (isSend) mFobiTotal = fobiTotal <= mFobiTotal ? mFobiTotal : fobiTotal;
        if (chatEntity.getGiftType() == 2) {
            mYuanLiTotal = mYuanLiTotal + (chatEntity.getGiftYuanliNum() * chatEntity.getGiftNumber());
            mTCChatRoomMgr.getChatMsgEntity(6, isSend, false, userInfo, new SimpleTIMInfo(chatEntity));
        } else {
            mFobiTotal = mFobiTotal + (chatEntity.getGiftPrice() * chatEntity.getGiftNumber());
            TCChatEntity entitys = mTCChatRoomMgr.getChatMsgEntity(6, isSend, false, userInfo, new SimpleTIMInfo(chatEntity));
            notifyMsg(entitys);
        }
        fobiText.setText(usertype == 11 ? "愿力: " + mYuanLiTotal : "福币: " + mFobiTotal);
        giftviewLayout.showGiftData(this, userInfo, chatEntity);
        if (chatEntity.getGiftNumber() <= 1) this.showFlashView(chatEntity);
    }

    private void showFlashView(TCChatEntity chatEntity) {
        // Only gifts with an animation flag are animated. GiftUtils picks the SVGA for the
        // orientation, and a null result skips it.
        if (chatEntity.getGiftAnim() != 0) {
            GiftAnimObject animObject = GiftUtils.getGiftSvgaName(this, chatEntity, screenMode, appDefault);
            if (animObject != null) {
                bigGiftShowManager.addGiftWay(bigGiftAnimMenu, animObject);
            }
        }
    }

    /**
     * 收到关注消息
     */
    public void handleAttentionMsg(boolean isSend, TCSimpleUserInfo userInfo) {
        // Each follow raises attentionNum by one, writes it into the popularity label, and
        // refreshes an open anchor card.
        attentionNum++;
        if (txtPopularity != null) txtPopularity.setText("人气:" + attentionNum);
        if (anchorDialog != null && anchorDialog.isShowing())
            anchorDialog.updateAnchorInfoData(isAttention, attentionNum);
        TCChatEntity entitys = mTCChatRoomMgr.getChatMsgEntity(7, isSend, false, userInfo, null);
        notifyMsg(entitys);
    }

    public void handleCancelAttentionMsg(boolean isSend, TCSimpleUserInfo userInfo) {
        attentionNum--;
        if (txtPopularity != null) txtPopularity.setText("人气:" + attentionNum);
        if (anchorDialog != null && anchorDialog.isShowing())
            anchorDialog.updateAnchorInfoData(isAttention, attentionNum);
        TCChatEntity entitys = mTCChatRoomMgr.getChatMsgEntity(29, isSend, false, userInfo, null);
        notifyMsg(entitys);
    }

    /**
     * 收到群禁言消息
     */
    public void handleGagGroupMsg(TCSimpleUserInfo userInfo, SimpleTIMInfo timInfo) {
        hideKeyboard();
        // chatMsg "1" mutes the whole room, and anything else lifts the mute. The keyboard is
        // closed first.
        isGroupForbid = timInfo.chatMsg.equals("1") ? true : false;
        TCChatEntity entitys = mTCChatRoomMgr.getChatMsgEntity(8, false, false, userInfo, timInfo);
        notifyMsg(entitys);
    }

    /**
     * 收到个人禁言消息
     */
    public void handleGagMemberMsg(boolean isSend, TCSimpleUserInfo userInfo, SimpleTIMInfo timInfo) {
        hideKeyboard();
        UserData mUserData = appDefault.getUserData();
        // Only messages naming this viewer's own username change the flags. "1" mutes, "1" with
        // chatStatus 1 also marks a blacklist, and other values clear both.
        if (mUserData != null && mUserData.getUsername().equals(timInfo.chatUserid)) {
            isMemberForbid = timInfo.chatMsg.equals("1") ? true : false;
            isMemberBlack = timInfo.chatMsg.equals("1") && timInfo.chatStatus == 1 ? true : false;
        }
        TCChatEntity entitys = mTCChatRoomMgr.getChatMsgEntity(9, isSend, false, userInfo, timInfo);
        notifyMsg(entitys);
    }

    /**
     * 收到分享视频事件
     */
    public void handleShareMsg(boolean isSend, TCSimpleUserInfo userInfo) {
        TCChatEntity entitys = mTCChatRoomMgr.getChatMsgEntity(10, isSend, false, userInfo, null);
        notifyMsg(entitys);
    }

    /**
     * 收到弹幕消息
     */
    public void handleRoomMsg(TCSimpleUserInfo userInfo, SimpleTIMInfo timInfo) {
        TCChatEntity entitys = mTCChatRoomMgr.getChatMsgEntity(14, false, false, userInfo, timInfo);
        notifyMsg(entitys);
    }

    /**
     * 收到房间信息消息
     */
    public void handleRoomMember(SimpleTIMInfo timInfo) {
        try {
            // Room-status JSON. Viewer count and the two totals only move upward here, each taking
            // the larger value, while popularity is overwritten. A malformed body is logged and
            // ignored.
            JSONObject statusObject = new JSONObject(timInfo.chatMsg);
            int outmoneys = RegHelper.getJSONInt(statusObject, "amountCount");
            int memberCounts = RegHelper.getJSONInt(statusObject, "viewerCount");
            int yuanliCounts = RegHelper.getJSONInt(statusObject, "yuanlizhi");
            int renqiCounts = RegHelper.getJSONInt(statusObject, "renqizhi");
            if (memberCounts > memberCount) {
                memberCount = memberCounts < 0 ? 0 : memberCounts;
                txtUserNumber.setText("观众:" + memberCount);
            }
            if (outmoneys > mFobiTotal) mFobiTotal = outmoneys;
            if (yuanliCounts > mYuanLiTotal) mYuanLiTotal = yuanliCounts;
            fobiText.setText(usertype == 11 ? "愿力: " + mYuanLiTotal : "福币: " + mFobiTotal);
            if (txtPopularity != null) txtPopularity.setText("人气:" + renqiCounts);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 收到后台管理设置消息
     */
    public void handleFiledControlMsg(TCSimpleUserInfo userInfo, SimpleTIMInfo timInfo) {
        TCChatEntity entitys = mTCChatRoomMgr.getChatMsgEntity(17, false, false, userInfo, timInfo);
        notifyMsg(entitys);
    }

    /**
     * 收到系统福报消息
     */
    private void handleFuBaoSystemMsg(TCSimpleUserInfo userInfo, TCChatEntity chatEntity) {
        // A new red packet starts the icon animation, fetches its status, and posts the entity to
        // both the chat and the gift bar.
        setFuBaoIconAnim(true);
        playPresent.getFuBaoStatusData(appDefault.getUserData(), true, liveVChatRoomID);
        notifyMsg(chatEntity);
        giftviewLayout.showGiftData(this, userInfo, chatEntity);
    }

    /**
     * 收到主播福报消息
     */
    private void handleFuBaoMemberMsg(boolean isSend, TCSimpleUserInfo userInfo, SimpleTIMInfo timInfo) {
        setFuBaoIconAnim(true);
        playPresent.getFuBaoStatusData(appDefault.getUserData(), true, liveVChatRoomID);
        TCChatEntity chatEntity = mTCChatRoomMgr.getChatMsgEntity(19, isSend, false, userInfo, timInfo);
        notifyMsg(chatEntity);
        giftviewLayout.showGiftData(this, userInfo, chatEntity);
    }

    /**
     * 收到中奖福报消息
     */
    private void handleFuBaoMemberGetMsg(boolean isSend, TCSimpleUserInfo userInfo, SimpleTIMInfo timInfo) {
        TCChatEntity chatEntity = mTCChatRoomMgr.getChatMsgEntity(20, isSend, false, userInfo, timInfo);
        notifyMsg(chatEntity);
    }

    private void handleExitLinkMicMsg(TCSimpleUserInfo userInfo, SimpleTIMInfo timInfo) {
    }

    private void handleRejectLinkMicMsg(TCSimpleUserInfo userInfo, SimpleTIMInfo timInfo) {
    }

    /** 以下为连麦逻辑 */

    /**
     * 连麦开关状态变化
     */
    private void handleOpenLinkMicMsg(TCSimpleUserInfo userInfo, SimpleTIMInfo timInfo) {
        // chatStatus 1 opens link-mic. The notice toast is skipped while a web page is up, and
        // closing clears any pending request selection.
        isLinkMic = timInfo.chatStatus == 1;
        if (webViewDialog == null || !webViewDialog.isShowing()) {
            doToast(timInfo.chatNotice);
        }
        if (!isLinkMic) {
            if (moreMenuAdminDialog != null) moreMenuAdminDialog.setLinkmicSelect(false);
            linMicImage.setSelected(false);
        }
    }

    /**
     * 收到连麦请求
     */
    private void handleRequestLinkMicMsg(TCSimpleUserInfo userInfo, SimpleTIMInfo timInfo) {
    }

    private void handleAcceptLinkMicMsg(TCSimpleUserInfo userInfo, SimpleTIMInfo timInfo) {
        // Only an acceptance from the anchor while this viewer's request is pending (button
        // selected) shows a prompt. The prompt closes itself after 20 seconds unless the link has
        // started.
        if (userInfo.userid.equals(pusherIMUserId) && linMicImage.isSelected()) {
            // 20 秒内未进入连麦则关闭确认框
            Runnable timeOutRun = new Runnable() {
                @Override
                public void run() {
                    if (!tcLinkMicPlayView.mPending && currencyDialog != null && currencyDialog.isShowing())
                        currencyDialog.dismiss();
                }
            };
            mHandler.postDelayed(timeOutRun, 20000);
            appDefault.getUserData();
            // The dialog is built once and set up again on each acceptance.
            if (currencyDialog == null) currencyDialog = new CurrencyDialog(this);
            currencyDialog.setMessage("是否与主播连麦？");
            currencyDialog.setNegativeClick("否", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mHandler.removeCallbacks(timeOutRun);
                    // Declining tells the anchor, and accepting goes through the checks in
                    // agreeLinkMic. Both remove the pending timeout.
                    mTCChatRoomMgr.sendExitLinkMicMessage(getSimpleUserInfo(), new SimpleTIMInfo("" + serverUserId, pusherIMUserId, "对方拒绝了您的连麦邀请"));
                    dialog.dismiss();
                }
            });
            currencyDialog.setPositiveClick("是", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mHandler.removeCallbacks(timeOutRun);
                    /** 同意连麦 */
                    agreeLinkMic();
                    dialog.dismiss();
                }
            });
            currencyDialog.show();
        }
    }

    //小视频和图片分享回调ID

    /*连麦被主播踢出*/
    private void handleKickOutLinkMicMsg(TCSimpleUserInfo userInfo, SimpleTIMInfo simpleTIMInfo) {
        // Acts only during an active link and only for kicks sent by the anchor. The reason is
        // shown, a wide push window swaps back, and the anchor stream restarts from the room URL.
        if (tcLinkMicPlayView.mPending) {
            if (userInfo.userid.equals(pusherIMUserId)) {//由主播发起
                doToast(simpleTIMInfo.reason);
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
        // Applies to everyone except the viewer named in chatUserid, and guests always apply it.
        // Status 0 hides the audio-link banner, and other values show chatNotice in it.
        if (userData == null || !simpleTIMInfo.chatUserid.equals(userData.getUserid() + "")){
            if (simpleTIMInfo.chatStatus == 0){
                tcLinkMicPlayView.setLiveVoiceLinkMic(false,simpleTIMInfo.chatNotice);//close
            }else {
                tcLinkMicPlayView.setLiveVoiceLinkMic(true,simpleTIMInfo.chatNotice);//open
            }
        }
    }

    private void notifyMsg(final TCChatEntity entity) {
        // Null entities are dropped. The rest are posted to the main looper, where the list is
        // trimmed and appended.
        if (entity == null) {
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Past 1000 entries, the oldest are removed until 900 remain, so 1001 entries lose
                // 101.
                if (mArrayListChatEntity.size() > 1000) {//规定最大条数
                    while (mArrayListChatEntity.size() > 900) {
                        mArrayListChatEntity.remove(0);
                    }
                }
                // With more than one entry present, a new type-2 entity replaces a type-2 last
                // entry instead of stacking after it.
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

        // state 0 accepts the request. The button and menu item become selected, which the rest of
        // the class reads as "request pending", and voicestate 1 forces audio-only push. Other
        // states clear the selection. The message shows either way.
        if (state == 0) {
            if (moreMenuAdminDialog != null){
                moreMenuAdminDialog.setLinkmicSelect(true);
            }
            linMicImage.setSelected(true);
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

        // playurl and sliveid are kept for the join message sent later in onPlayUrlLinkMicResult.
        this.playurl = playurl;
        this.sliveid = sliveid;
        // state 0 starts pushing to pushurl, with a listener that ends the link on push failure
        // and asks for a low-latency anchor stream after the first push. Other states tell the
        // anchor and show the error code.
        if (state == 0) {
            tcLinkMicPlayView.initLinkMicView(screenMode, userNickname + "  观禅号:" + userData.getGuanNumber());
            tcLinkMicPlayView.setPushListener(new TCLivePublishListenerImpl.ITCLivePlayListener() {
                @Override
                public void onLivePlayEvent(String mPlayUrl, int event, Bundle param) {
                    switch (event) {
                        // -2302, a disconnect and play end are all treated as push failure.
                        case -2302:
                        case TXLiveConstants.PLAY_ERR_NET_DISCONNECT:
                        case TXLiveConstants.PLAY_EVT_PLAY_END:
                            if (tcLinkMicPlayView.getLayoutParams().width > tcVideoView.getLayoutParams().width) {
                                switchPlayView();
                            }
                            Toast.makeText(getApplicationContext(), "推流失败，结束连麦" + event, Toast.LENGTH_SHORT).show();
                            mTCChatRoomMgr.sendExitLinkMicMessage(getSimpleUserInfo(),
                                    new SimpleTIMInfo(serverUserId + "", pusherIMUserId, "用户连麦推流失败"));//发送退出连麦消息
                            tcLinkMicPlayView.release();
                            // The field livePlayUrl never changes during a link, so a different
                            // mPlayUrl means the low-latency stream is playing, and it is swapped
                            // back.
                            if (!tcVideoView.mPlayUrl.equals(livePlayUrl)) { //恢复播放主播的直播流
                                stopPlay(false);
                                startPlay(null);
                            }
                            break;
                        case TXLiveConstants.PUSH_EVT_PUSH_BEGIN:
                            // isFirst makes the low-latency request happen once per push session.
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
                        // -1 is only reported as a timeout. 1 ends the link, as the activity-level
                        // kick handler does.
                        case -1:
                            doToast("连麦超时");
                            break;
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
            // mPending is set before pushing starts, so the other handlers see an active link from
            // here on.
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
        // The parameter shadows the field. The low-latency URL plays, while this.livePlayUrl keeps
        // the room URL for later restores. The join message carries sliveid and the saved playurl,
        // and the windows swap unless the push is audio only.
        if (state == 0) {
            stopPlay(true);
            startPlay(livePlayUrl);
            UserData userData = appDefault.getUserData();
            final TCSimpleUserInfo selfInfo = new TCSimpleUserInfo(userIMUserId, sliveid, getUserName(userData), userPicurl,
                    userData.getUserlevel(), userData.getGrade(), userData.getGradeicon(), getUserRole(userData), (isLiveManager == true) ? 1 : 0);
            //发送加入连麦成功消息
            mTCChatRoomMgr.sendJoinLinkMicMessage(selfInfo,
                    new SimpleTIMInfo(String.valueOf(serverUserId), "", pusherIMUserId, playurl, ""));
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
        // Swaps the layout params of the two player views. The order of the bringToFront calls
        // leaves the narrower window above viewFrame, with the back button, record panel, spinner
        // and summary overlay above everything.
        FrameLayout.LayoutParams tmpLayouParams = (FrameLayout.LayoutParams) tcLinkMicPlayView.getLayoutParams();
        FrameLayout.LayoutParams tmpLayouParams1 = (FrameLayout.LayoutParams) tcVideoView.getLayoutParams();
        // If the link view is the wide one, the main view takes the wide params and the link view
        // is raised after viewFrame. Otherwise the roles reverse.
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
        // isbox true is the chat input with hot phrases, and false is notice mode, which hides
        // them. The keyboard is forced open, and keyBoardShow then reveals the input bar.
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
        // Only the landscape layout hides and restores these controls around dialogs, and nothing
        // changes unless every checked view exists.
        if (screenMode != 1){//只用于全屏显示 小屏不用显示
            return;
        }
        if (backImage == null || heartImage == null || divergeViewUtils == null || divergeViewUtils.getDivergeView() == null || rightMenuLayout == null){
            return;
        }
        backImage.setVisibility(isShow?View.VISIBLE:View.GONE);
        divergeViewUtils.getDivergeView().setVisibility(isShow?View.VISIBLE:View.GONE);
        heartImage.setVisibility(isShow?View.VISIBLE:View.GONE);
        txtUserNumber.setVisibility(isShow?View.VISIBLE:View.GONE);
        if (usertype == 11){
            vWishGiftView.setVisibility(isShow?View.VISIBLE:View.GONE);
        }
        rightMenuLayout.setVisibility(isShow?View.VISIBLE:View.GONE);
    }

    @Override
    public void shareLiveVedioOrShot(String title, String message, String image, String path,SHARE_MEDIA share_media,String vedioPath,String coverPath){
        // A video path shares a web link (type 19) with the image as its thumbnail. Otherwise a
        // cover path shares the picture at path as an image (type 20). umShareListener reports the
        // outcome.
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
        // isOk true means the share already happened. The red packet is rechecked if the share was
        // for it, and otherwise the permit text shows. A positive num refreshes the wish-gift
        // counts. false means the share is performed now.
        this.shareType = type;//分享类型
        this.shareLiveid = liveid;
        this.shareFile_id = file_id;
        if (isOk){
            //分享后领取福报
            if (shareFubao && playPresent != null){
                playPresent.getFuBaoStatusData(appDefault.getUserData(),true,liveVChatRoomID);
            }else {
                doToast(permit);
            }
            if (num > 0){
                vWishGiftView.setGiftId(id);
                vWishGiftView.setGiftNumer(num);
            }
            return;
        }else{
            // Type 27 renders the share card view into a bitmap and shares that as an image.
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
                // Paths ending in .jpg or .png share as images. Others share as a web link, with
                // the launcher icon as thumbnail when no image is given.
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
        // Starting begins the frame animation only if it is not running. Stopping resets the
        // static icon only if it is running.
        if (isStart){
            if (fubaoIconImage != null){
                if (fubaoIconImage.isRunning() == false){
                    fubaoIconImage.setFrameAnimation();
                }
            }
        }else{
            if (fubaoIconImage != null){
                if (fubaoIconImage.isRunning() == true){
                    fubaoIconImage.setMyImageResource(R.drawable.image_fubao_live_icon1);
                }
            }
        }
    }

    @Override
    public void onFBStatusResult(int is_open, int vpacket_id, String file_id,String rule_path,boolean isShare) {
        // Acts only while the live is on, nothing covers it, and the swipe controller reports the
        // room view as shown. is_open 0 offers to open a packet. 1 stops the icon and shows the
        // rules unless this came from a share. 2 and 3 show the sent-packet share dialog.
        if (isLiveShow == true && isViewCovered == false && tcswipeAnimationController.isViewShow()){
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
        isViewCovered = !isCanExit;
        setJumpScreen(isCanExit);
        setOnAttentionDialogShow();
    }

    /* 发福包结果 */
    @Override
    public void onLiveFBSendListener(int err_code, UserData userData,TCChatEntity chatInfo) {
        // err_code 0 posts the packet as the viewer's own, 2 asks a guest to register, and 3 opens
        // recharge with request code 4.
        if(err_code == 0){
            TCSimpleUserInfo simpleUserInfo = getSimpleUserInfo();
            handleFuBaoMemberMsg(true,simpleUserInfo,new SimpleTIMInfo(chatInfo));
        } else if(err_code == 2){
            guiderDialog.show();
        } else if(err_code == 3){
            Intent intent = new Intent(this, VoucherCenterPage.class);
            intent.putExtra("fromtype",1);
            startActivityForResult(intent, 4);
        }
    }

    /* 显示发福包对话框 */
    private void setFubaoSend() {
        // Does nothing while the sender is already open. Guests register, and others get portrait
        // and the sender set up for this room.
        if(fbSendDialog!=null&&!fbSendDialog.isShowing()){
            if(appDefault.getUserData()==null){
                guiderDialog.show();
            } else {
                setJumpScreen();
                fbSendDialog.setFBSendData(appDefault.getUserData(),serverUserId,liveVChatRoomID);
                fbSendDialog.show();
            }
        }
    }

    /* 福包分享 */
    @Override
    public void onLiveFBGivedListener(int fb_type,String fb_gived_id) {
        // Same one-second debounce as the other share buttons. The last argument marks the share
        // as a red-packet share.
        if (0 == mLastClickTime || System.currentTimeMillis() - mLastClickTime > 1000) {//防止重复点击
            liveShareDialog.intialize(this, screenMode);
            liveShareDialog.setShareData(1,fb_type,true);
            liveShareDialog.show();
        }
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
        // The sent-packet dialog closes before the open dialog shows, so the two never stack.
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
        // is_animate 1 keeps the icon running. error_status 0 posts a received-packet line, while
        // 1 and 2 only change the picture. The dialog always reopens with error_word.
        setFuBaoIconAnim(is_animate==1);
        if(fbStatusDialog!=null){
            fbStatusDialog.dismiss();
            if(error_status == 0){
                TCSimpleUserInfo simpleUserInfo = getSimpleUserInfo();
                handleFuBaoMemberGetMsg(true,simpleUserInfo,new SimpleTIMInfo(error_text));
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
        // A positive user_id replaces the room id in the share request, and isFubao decides what a
        // later successful share does.
        shareFubao = isFubao;
        if(playPresent!=null){
            playPresent.getShareInfo(type,serverUserId,share_type,(user_id>0)?user_id:liveVChatRoomID,video_url,false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // UMShareAPI has to see every result for its share and login flows, so the result goes to
        // it before the codes of this screen are checked.
        super.onActivityResult(requestCode, resultCode, data);
        /** 友盟 分享登录 */
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        com.umeng.socialize.utils.Log.d("result","onActivityResult");
        // 3 is registration, and a success redoes IM login, room info and web-page credentials. 4
        // refreshes room info after a successful payment. 5 reports a share that was published,
        // when a type is present.
        if (requestCode == 3 && resultCode == RESULT_OK && data != null) {
            boolean register = data.getBooleanExtra("register", false);
            if (register) {
                setGroupJoin();
                if(playPresent!=null){
                    playPresent.getLiveRoomInfo(appDefault.getUserData(),liveVChatRoomID);
                }
                if(webViewDialog!= null && webViewDialog.isShowing()){
                    UserData userData = appDefault.getUserData();
                    webViewDialog.initWebView(webViewDialog.getWebUrl() +  "&userid=" + userData.getUserid() + "&token=" + userData.getToken());
                }
            }
        }
        if (requestCode == 4 && resultCode == RESULT_OK && data != null) {
            boolean payStatus = data.getBooleanExtra("paySuccess", false);
            if (payStatus && playPresent!=null) {
                playPresent.getLiveRoomInfo(appDefault.getUserData(),liveVChatRoomID);
            }
        }
        if (requestCode == 5 && resultCode == RESULT_OK && data != null) {
            boolean followStatus = data.getBooleanExtra("find_release", false);
            int follow_type = data.getIntExtra("type",-1);
            String dynamic_id = data.getStringExtra("dynamic_id");
            if (followStatus && playPresent!=null && follow_type != -1) {
                playPresent.uploadShareSuccess(1,follow_type,liveVChatRoomID,dynamic_id);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed, so leaving goes through the back button and its link-mic and
        // recommendation checks.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**********************************连麦 *****************************************/
    @AfterPermissionGranted(1010)
    public void pleaseLinkMic() {
        // Needs camera, microphone and storage. With them granted, the camera and recorder must
        // also open before the server check runs with the audio-only flag. Without them,
        // EasyPermissions asks, and on grant it calls this method again through
        // @AfterPermissionGranted(1010).
        String[] perms = { Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};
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
            playPresent.checkLinkMicPerMission(userData,serverUserId,liveVChatRoomID,tcLinkMicPlayView.isEnablePureAudioPush()?1:0);
        } else {
            EasyPermissions.requestPermissions(this, "请打开直播间推流权限", 1010, perms);
        }
    }

    /***接受连麦邀请***/
    @AfterPermissionGranted(1011)
    public void agreeLinkMic() {
        // Same checks as pleaseLinkMic, for answering an invitation. Success asks the presenter to
        // start the link, and denial is handled in onPermissionsDenied.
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
            // Covers the room with the recording panel. isViewCovered stays set until
            // imgRecoredClose clears it.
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
            // Once storage is granted, the active special gift is requested, and the answer
            // arrives in onSpecialGift.
            playPresent.getSpecialGift(appDefault.getUserData(),mSpecailGift.getSpecialId());
        } else
            EasyPermissions.requestPermissions(this, "请打开本地存储权限", 1013, perms);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // EasyPermissions sends the result to the callbacks below and reruns the matching
        // @AfterPermissionGranted method.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Storage denials (1012 and 1013) only show a toast. Denying 1011 while answering an
        // invitation also tells the anchor it was declined.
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
        // Before a dialog: switches a landscape room to portrait.
        setJumpScreen(true,false);
    }

    public void setJumpScreen(boolean isChange) {
        // After a dialog: restores landscape when isChange is true.
        setJumpScreen(false,isChange);
    }

    /**
     * @param isPortrait 是否是竖屏方向控件
     */
    public void setJumpScreen(boolean isPortrait,boolean isChange) {
        // Only landscape rooms change. The keyboard listener is marked hidden before the switch to
        // portrait and unmarked after landscape is restored, and landscape comes back only if the
        // screen is currently portrait.
        if(isPortrait){
            if(screenMode == 1){
                if(softKeyListener!=null) {
                    softKeyListener.setActivityHide(true);
                }
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } else {
            if(screenMode == 1 && isChange && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                if(softKeyListener!=null) {
                    softKeyListener.setActivityHide(false);
                }
            }
        }
    }

    /**
     * Registered in onCreate for four app broadcasts, and each action is tested on its own.
     */
    class BaseBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(App.MESSAGE_UDERDATA_VIDEO_CLOSE)) {
                // liveType 1 closes the room, and 2 pauses and stops the stream. The value is kept
                // for the page-background branch.
                liveType = intent.getExtras().getInt("liveType");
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
                // Follow changes made on other screens. An id of 0 is ignored, and only this
                // room's anchor updates the button, the count (by +1 or -1) and an open anchor
                // card.
                if(server_userId == 0){
                    return;
                }
                if(server_userId == serverUserId){
                    isAttention = is_attention;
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

                // true resumes playback unless a liveType-2 pause is in effect, restarting the
                // stream if it was stopped. false pauses and stops it.
                pageBackground = intent.getExtras().getBoolean("app_background");
                app_background = pageBackground;
                if(app_background){
                    if(liveType != 2){
                        tcVideoView.resume();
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
