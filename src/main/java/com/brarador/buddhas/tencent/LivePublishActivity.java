/*
 * Runs the anchor side of a live broadcast. It starts on a setup screen for title, camera, beauty,
 * orientation and mode; once the server creates the room it switches to the live screen with chat,
 * gifts, viewer counts, link-mic with one viewer, screen recording and sharing; it ends on an
 * end-of-live summary. The start-up path is setLiveRoomCreated, onRoomCreatedListener, initData,
 * setGroupJoin (chat login, then group join), onLPJoinGroupCallback fetching the push URL, then
 * onGetPusherUrlListener or the initData countdown calling startPublish. PUSH_EVT_PUSH_BEGIN then
 * reports the live status to the server. Server replies arrive through LivePushHelper callbacks
 * and chat traffic through onLPReceiveMsg; both update shared fields such as publisherMembernum,
 * mFobiTotal, mYuanLiTotal and mSecond. setScreenText's selected flag is the orientation state:
 * selected means portrait, passed on as mode 0, otherwise landscape, mode 1.
 */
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
import com.tencent.rtmp.TXLiveConstants;
import com.tencent.rtmp.TXLivePusher;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import pub.devrel.easypermissions.EasyPermissions;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;
import com.brarador.buddhas.tencent.base.TCUtils;
import com.brarador.buddhas.utils.PictureUtil;
import com.tencent.ugc.TXRecordCommon;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import com.brarador.buddhas.tencent.logic.TCUserInfoMgr;
import com.brarador.buddhas.utils.DensityUtil;
import com.brarador.buddhas.widget.GiftBarAdapter;
import com.brarador.buddhas.widget.MyCountTimer;
import com.brarador.buddhas.widget.hipraiseamination.HiPraiseAnimationView;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import com.brarador.buddhas.pages.HomeAnchorPage;
import com.brarador.buddhas.pages.ShareVideoPage;
import android.app.Service;
import android.content.pm.PackageManager;
import android.os.Message;
import com.brarador.buddhas.pages.LoginPage;
import com.brarador.buddhas.tencent.logic.TCLoginMgr;
import com.brarador.buddhas.tencent.logic.TCSimpleUserInfo;
import org.json.JSONArray;
import org.json.JSONObject;
import com.brarador.buddhas.pages.VoucherCenterPage;
import com.brarador.buddhas.widget.WheelView;
import com.tencent.imsdk.TIMMessage;
import android.view.LayoutInflater;
import java.util.Locale;
import android.os.Build;
import com.cjt2325.cameralibrary.util.CheckPermission;
import com.brarador.buddhas.tools.CensusLoader;
import java.util.Iterator;
import pub.devrel.easypermissions.AfterPermissionGranted;
import android.view.inputmethod.InputMethodManager;
import com.brarador.buddhas.utils.GiftUtils;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import android.Manifest;
import com.umeng.socialize.UMShareAPI;

//直播发起端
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
    /**
     * These equal the literal request codes 1 and 2 that onActivityResult checks: 1 refetches
     * anchor info after a login started from onLiveInfoCallback, and 2 follows the relogin choice
     * offered by onReceiveAppExit.
     */
    private static final int REQUEST_LOGIN = 1;
    private static final int REQUEST_APP_LOGIN = 2;

    /**
     * Long-press record button. Its progress comes from the recorder callback, its maximum is set
     * to 30000 in initView, and a finished recording under 5000 is thrown away.
     */
    RecordedButton rbRecordVideo;

    TextView txtRecordTime;
    TextView txtRecordStatu;
    TextView imgRecoredClose;
    View vRecordContent;
    TextView imgScreenshot;

    /**
     * Time of the last accepted recording start, used for a one-second debounce in onLongClick; 0
     * means no recording has started yet.
     */
    long lastClick;
    /**
     * LiveHandler that receives what=1 (viewer count), what=2 (per-second live tick) and what=3
     * (network speed). It is separate from mHandler, which only runs posted Runnables.
     */
    private LiveHandler mHnadler;
    String publisherAddtime;
    /**
     * Filled from the room-created reply in onRoomCreatedListener; publisherDefinition is passed
     * to txcloudVideoView.initData and publisherGroupid names the chat group joined and quit.
     */
    int publisherDefinition;
    String publisherGroupid;
    String publisherLocation;
    int publisherMembernum;
    String publisherTitle;
    /**
     * shareLiveid and shareType record the last share request so umShareListener.onResult can
     * report it back through getShareInfo.
     */
    int shareLiveid;
    int shareType;

    /**
     * Robot list from onRobotConfig, handed to virtualHelper on member joins and on minute ticks;
     * it stays null until that reply arrives.
     */
    private List<LiveRobot> robotList;

    /**
     * The anchor's own preview and push view. tcLinkMicPlayView plays the link-mic viewer; the two
     * sit in one FrameLayout and switchPlayView trades their sizes.
     */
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
    /**
     * Selected means portrait. Most calls turn this into mode 0 (portrait) or 1 (landscape) with
     * isSelected() ? 0 : 1.
     */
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
    /**
     * Dedication button: handler tick what=2 shows it once mSecond reaches hxbtime, and it is
     * marked selected and hidden once the anchor confirms, after which it is not shown again.
     */
    View imgHuiXiang = null;
    View vSharePicture = null;
    TextView txtShareTitle = null;
    TextView txtShareContent = null;
    ImageView txtShareHeader = null;
    ImageView closeAppImage = null;
    /**
     * End-of-live summary panel. Once it is visible, isLiveClose returns false and the live timer
     * stops saving progress.
     */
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
    StandardDialog standard2Dialog = null;
    StandardDialog standard3Dialog = null;
    StandardNoticeDialog standardNoticeDialog = null;
    ShareVideoDialog shareVideoDialog = null;
    /**
     * mLiveMode chooses between pushing from this phone and handing off to another device when the
     * publish button is tapped; onLiveMode replaces the object.
     */
    LiveModeDialog.ModeParams modeParams = new LiveModeDialog.ModeParams();
    /**
     * Plain main-thread Handler used for posted and delayed Runnables such as retries, toasts from
     * callbacks and chat-list updates.
     */
    Handler mHandler = new Handler();
    App appDefault = null;
    LivePushHelper livePushHelper = null;
    VirtualHelper virtualHelper = null;
    RequestManager glideManager = null;
    LivePhoneStateListener phoneListener = null;
    public static final int RC_SAVE_FILE = 1012;
    public static final int RC_VIDEO_PERM = 1130;

    /**
     * Backing list shared with mChatMsgAdapter; this activity changes it only inside notifyMsg's
     * posted Runnable, so the list and adapter are touched on the main thread.
     */
    ArrayList<TCChatEntity> mChatMsgArray = new ArrayList<>();
    LPChatMsgListAdapter mChatMsgAdapter = null;
    UserListAdapter userListAdapter = null;
    PublisherBroadcastReceiver  mReceiver = null;
    DivergeViewUtils divergeViewUtils = null;
    BigGiftShowManager bigGiftShowManager = null;
    TCSwipeAnimationController animationController = null;
    /**
     * setFrequeControl limits the anchor's own like taps, getFrequeControl limits animations
     * triggered by incoming praise messages; initData gives each its own settings.
     */
    TCFrequeControl setFrequeControl = null;
    TCFrequeControl getFrequeControl = null;
    MemberInUtils memberInUtils = null;
    MarqueeManager marqueeManager = null;
    /**
     * Per-second live timer, created once by startRecordAnimation; each tick increments mSecond
     * and sends what=2 to mHnadler.
     */
    TimerHelper mBroadcastHelper = null;
    /**
     * One-shot timer started after anchor info arrives; it fires setLivePush two minutes later.
     */
    CountDownTimer verifyTimer = null;
    SoftKeyBoardListener softKeyListener = null;
    LPChatRoomMgr lpChatRoomMgr = null;
    /**
     * True while a chat login or group-join failure is outstanding: failures set it, successes
     * clear it. The message and link-mic buttons refuse to act while it is true, and it makes each
     * failure streak post only one status line.
     */
    boolean isLoginIM = false;
    /**
     * Number of push-URL retries made so far; it only grows, and after three retries the next
     * failure ends the live.
     */
    int getPushUrl = 0;
    /**
     * Whole-room chat ban state, set from isforbid in onLiveInfoCallback and from
     * onGroupGagCallback; the message button refuses input while it is true.
     */
    boolean isGroupClose = false;
    boolean isMute = false;
    /**
     * True while a dialog or page covers the live view. Praise animations and fubao status popups
     * are suppressed while it is set.
     */
    boolean isPageCover = false;
    /**
     * Empty until onGetPusherUrlListener succeeds; the countdown in initData only starts pushing
     * when this is non-empty.
     */
    String mPushUrl = "";
    /**
     * Seconds spent live. It is restored from the saved publisher time when resuming, saved every
     * tick and reset to 0 by stopRecordAnimation.
     */
    long mSecond = 0L;
    int publisherLiveid = 0;
    String guanchan_number = "";
    /**
     * Set from the room-created reply and overwritten by the uid in onLiveInfoCallback.
     */
    int serverUserId = 0;
    String mPushUsername = "";
    String mPushNickname = "";
    String mPushHeadPic = "";
    String liveName = "";
    /**
     * Anchor type from onLiveInfoCallback. The value 11 switches the counter to yuanli, the
     * ranking button to the desire dialog and the summary label text.
     */
    int usertype = 0;
    int mAttentionNum = 0;
    int mFobiTotal = 0;
    int mYuanLiTotal = 0;
    String fubaorule_url = "";
    int bigGiftAnimMenu = 0;    //大礼物动画开关
    String charity_title = "";  //可支持的公益标题
    String charity_link = "";   //公益链接
    /**
     * Reconnect timer created on a network-interrupt push event; cancelled when pushing begins
     * again or when the live closes.
     */
    CountDownTimer stopubTimer = null;
    /**
     * Cleared by the reconnecting push event so the speed label shows 0 until PUSH_EVT_PUSH_BEGIN
     * sets it back.
     */
    boolean isNet = true;
    /**
     * Seconds live before the dedication button appears; 300 until onLiveInfoCallback replaces it
     * with the server value.
     */
    int hxbtime = 300;
    /**
     * True between a share starting and its result; keyBoardShow and keyBoardHide do nothing while
     * it is set, so the share UI does not toggle the input bar.
     */
    boolean isShare = false;
    /**
     * Debounce timestamp shared by the share menu, link-mic switch, fubao icon, web share, fubao
     * forward and room creation. A tap on any of them restarts the window for all the others.
     */
    private long mLastClickTime = 0L;

    FrameLayout dailyFrame = null;
    View vDailyDoit = null;
    TextView dailyText = null;

    FubaoImageView fubaoIconImage = null;
    View menuView = null;

    /**
     * Counts push status reports with zero audio bitrate while the network is up; reports with
     * non-zero bitrate leave it unchanged, and it is reset each time it reaches a multiple of 60.
     */
    int audioBirateCount = 0;

    /**
     * Listener for the link-mic viewer's stream, attached in onLinkMicAgree and nulled in
     * onDestroy.
     */
    public TCLivePlayListenerImpl.ITCLivePlayListener itcLivePlayListener = new TCLivePlayListenerImpl.ITCLivePlayListener() {
        @Override
        public void onLivePlayEvent(String playUrl, int event, Bundle bundle) {
            switch (event) {
                // When the viewer's stream fails or ends while the link is active (mPending), the
                // link is torn down in the same order as the other end-of-link paths.
                case -2302:
                case TXLiveConstants.PLAY_ERR_NET_DISCONNECT:
                case TXLiveConstants.PLAY_EVT_PLAY_END:  //连麦观众的流断开或结束
                    if (tcLinkMicPlayView.mPending) {
                        doToast("连麦观众视频断流，结束连麦");
                        // Swap the anchor back to full size before the small view is released,
                        // otherwise the released viewer view would stay full screen.
                        if (tcLinkMicPlayView.getLayoutParams().width > txcloudVideoView.getLayoutParams().width) {
                            switchPlayView();
                        }
                        // Requests the mix again without the viewer's sliveid; the reply lands in
                        // the empty-sliveid branch of onLinkMicMixStreamCallback.
                        livePushHelper.setLiveMixStreamLinkMic(serverUserId, publisherLiveid,
                                tcLinkMicPlayView.mServerUserID,
                                setScreenText.isSelected() ? 0 : 1,
                                tcLinkMicPlayView.isEnablePureAudioPush() ? 1 : 0);
                        lpChatRoomMgr.sendKickOutLinkMicMessage(getSimpleUserInfo(),
                                new SimpleTIMInfo("", tcLinkMicPlayView.mUserID, "连麦观众视频断流，结束连麦"));
                        tcLinkMicPlayView.release();
                        // Quality 1 is the value restored on every end-of-link path;
                        // handleJoinLinkMicMsg raises it to 4 while a viewer is linked.
                        txcloudVideoView.setVideoQuality(1, false, false);
                    }
                    break;
                // This event only hides the link view's loading state; nothing else changes.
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
            // State -1 only shows a timeout toast. State 1 ends the link like the failure branch
            // above but without swapping the views first.
            switch (state) {
                case -1:
                    doToast("连麦超时");
                    break;
                case 1:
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

    /**
     * Brackets every share with isShare. onResult repeats the share report with the final flag
     * true, using the type, live id and file id stored in onShareCallback or shareLiveVedioOrShot.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
            isShare = true;
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            if (livePushHelper != null) {
                livePushHelper.getShareInfo(platform, serverUserId, shareType, shareLiveid, shareFile_id, true);
            }
            isShare = false;
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            isShare = false;
            // The toast is posted through mHandler so it runs on the main looper whatever thread
            // the share callback arrives on.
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
        isStatusBar = true;
        isDarkFont = false;
        isLiveShow = true;
        super.onCreate(savedInstanceState);
        // Keeps the display on for the whole activity, including the setup screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.live_publish_activity);
        TAG = LivePublishActivity.class.getSimpleName();
        appDefault = (App)getApplication();
        // Marks the user as live; setPublisherClose clears it.
        appDefault.setUserLive(true);
        mHnadler = new LiveHandler(this);

        // Registered here and unregistered in onDestroy.
        mReceiver = new PublisherBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(App.MESSAGE_PAGE_BACKGROUND);  //推流中页面切入后台的广播
        registerReceiver(mReceiver, filter);
        glideManager = Glide.with(LivePublishActivity.this);
        // Both listeners are detached in onDestroy; LPChatRoomMgr is a shared instance, so its
        // listener must be cleared to release this activity.
        livePushHelper = new LivePushHelper(this);
        livePushHelper.setOnLivePushListener(this);
        lpChatRoomMgr = LPChatRoomMgr.getInstance();
        lpChatRoomMgr.setOnLPChatRoomMessageListener(this);
        txcloudVideoView = (TCLinkMicPublishView) findViewById(R.id.txcloudVideoView);
        tcLinkMicPlayView = (TCLinkMicPlayView) findViewById(R.id.tcLinkMicPlayView);
        initView();
        UserData userData = appDefault.getUserData();
        // Anchor types 10 and 11 get the same title filter: a limit of 34 with the
        // seventeen-character message.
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
        // Location is requested only if the permission is already granted; otherwise the label
        // keeps its layout text.
        if (TCLocationHelper.checkLocationPermission(this)) {
            // A false return puts the failure text in the label; a successful fix arrives later in
            // onLocationChanged.
            boolean isFaile = TCLocationHelper.getMyLocation(this,"开启定位\n可获得更精确的地理位置", this);
            if (!isFaile) {
                setlbsText.setText(getString(R.string.text_live_lbs_fail)); //获取地理位置失败
            }
        }
        txcloudVideoView.setPushListener(this);
        // beautyParams was built from saved preferences in initView, so initView must run before
        // this call.
        txcloudVideoView.setBeautyFilter(beautyParams);
        txcloudVideoView.setFilter(LiveBeautyDialog.getFilterBitmap(getResources(), AppUtils.getLiveFilterParam(this)));
        // The listener holds the pusher weakly and is unregistered with LISTEN_NONE in onDestroy.
        phoneListener = new LivePhoneStateListener(txcloudVideoView.getmTXLivePusher());
        TelephonyManager tm = (TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        tm.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    /**
     * Pauses the push while a call rings or is answered and resumes it when the line is idle. The
     * weak reference keeps a telephony registration from holding the pusher alive, and a collected
     * pusher makes each case a no-op.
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

    /**
     * When the app-background broadcast carries app_background true, the push listener is
     * reattached to this activity, unless the activity is finishing.
     */
    private class PublisherBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {     //页面切入后台 监听
            if (intent.getAction().equals(App.MESSAGE_PAGE_BACKGROUND)) {
                boolean app_background = intent.getExtras().getBoolean("app_background");
                if(app_background){
                    if (txcloudVideoView != null && !isFinishing())
                        txcloudVideoView.setPushListener(LivePublishActivity.this);
                }
            }
        }
    }

    //直播发起者相关对象==结束==============


	//横竖屏切换时调整布局
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Only the setup screen is relaid on rotation; the live screen is laid out once by
		// setLiveViewSeat in initData.
		super.onConfigurationChanged(newConfig);
		if (findViewById(R.id.setLiveLayout).getVisibility() != View.GONE) { //通过此参数判断当前是设置界面还是开播界面
			if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				setViewSeat(1);
			} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				setViewSeat(0);
			}
		}
	}

    //初始化view
	private void initView() {
		//设置页面的控件
		setlbsText = findViewById(R.id.setlbsText);
		// initView binds the setup-screen and summary views and builds the dialogs needed before a
		// room exists; initData builds the live-screen ones later.
		vSelectKinds = findViewById(R.id.vSelectKinds);
		vSelectKindView = findViewById(R.id.vSelectKindView);
		txtLiveKinds = findViewById(R.id.txtLiveKinds);
		setCameraImage = findViewById(R.id.setCameraImage);
		setContentView = findViewById(R.id.setContentView);
		txtLivePreview = findViewById(R.id.txtLivePreview);
		setUserImage = findViewById(R.id.setUserImage);
		setTitleEdit = findViewById(R.id.setTitleEdit);
		setLivesText = findViewById(R.id.setLivesText);
		setButtonView = findViewById(R.id.setButtonView);
		setScreenText = findViewById(R.id.setScreenText);
		closeFrame = findViewById(R.id.closeFrame);
		closeAppImage = findViewById(R.id.closeAppImage);
		totalText = findViewById(R.id.totalText);
		txtCloseAnchorName = findViewById(R.id.txtCloseAnchorName);
		txtCloseContent = findViewById(R.id.txtCloseContent);
		imgCloseAnchorAvatar = findViewById(R.id.imgCloseAnchorAvatar);
		timeText = findViewById(R.id.timeText);
		mSpecailGift = findViewById(R.id.mSpecailGift);
		membersText = findViewById(R.id.membersText);
		attentionText = findViewById(R.id.attentionText);
		attentionCloseText = findViewById(R.id.attentionCloseText);
		msgText = findViewById(R.id.msgText);
		publishEndText = findViewById(R.id.publishEndText);
		vRecordContent = findViewById(R.id.vRecordContent);
		txtRecordTime = findViewById(R.id.txtRecordTime);
		imgScreenshot = findViewById(R.id.imgScreenshot);
		txtRecordStatu = findViewById(R.id.txtRecordStatu);
		rbRecordVideo = findViewById(R.id.rbRecordVideo);
		imgRecoredClose = findViewById(R.id.imgRecoredClose);

		vSharePicture = findViewById(R.id.vSharePicture);
		txtShareTitle = findViewById(R.id.txtShareTitle);
		txtShareContent = findViewById(R.id.txtShareContent);
		txtShareHeader = findViewById(R.id.txtShareHeader);

		//输入标题时平移窗口, 否则调整窗口大小
		setTitleEdit.setOnFocusChangeListener((v, hasFocus) -> {
			LivePublishActivity.this.getWindow().setSoftInputMode(hasFocus ? WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN : WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		});


		// Selected camera means the front camera; the same flag is flipped and passed to
		// setFrontCamera by the camera buttons and menu.
		setCameraImage.setSelected(true);
		setScreenText.setSelected(true);//默认竖屏
		loadDialog = new LoadingDialog(this);
		// Built with the current orientation; setViewSeat creates a new one on each setup-screen
		// rotation.
		admixtureDialog = new AdmixtureDialog(this, setScreenText.isSelected() ? 0 : 1);//默认竖屏

		// Built from saved preferences and reused by onCreate's setBeautyFilter and by
		// setViewSeat.
		beautyParams = new LiveBeautyDialog.BeautyParams(AppUtils.getLiveBeautyParam(LivePublishActivity.this), AppUtils.getLiveWhiteParam(LivePublishActivity.this));
		beautyDialog = new LiveBeautyDialog(this);
		beautyDialog.setScreenMode(setScreenText.isSelected() ? 0 : 1);//默认竖屏
		beautyDialog.setLiveBeautyCallBack(beautyParams, this);
		liveModeDialog = new LiveModeDialog(this);
		liveModeDialog.setLiveModeCallBack(modeParams, this);
		txtLivePreview.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线

		UserData userData = appDefault.getUserData();
		vSelectKinds.setVisibility(View.GONE); //主播选择直播分类
		vSelectKindView.setVisibility(View.GONE);

		// The live-history link is hidden for anchor type 10 and shown otherwise, including when
		// userData is null.
		setLivesText.setVisibility(userData != null && userData.getUsertype() == 10 ? View.GONE : View.VISIBLE);

		//如果缓存中有参数就加载
		if (appDefault.getPublisherTimes() > 0) {
			// Saved progress from an unfinished live prefills the previous title; the publish
			// button then also offers to resume.
			setTitleEdit.setText(appDefault.getPublisherTitle());
		}

		// Progress values are compared with 5000 in onRecordComplete; anything shorter is
		// discarded.
		rbRecordVideo.setMax(30000);
		rbRecordVideo.setNotMove(true);
		rbRecordVideo.setOnGestureListener(new RecordedButton.OnGestureListener() {
			@Override
			public void onLongClick() {

				// Recording is refused while a link-mic viewer is connected.
				if(tcLinkMicPlayView.mPending){
					doToast("连麦过程中无法录制视频");
					return;
				}

				// A long press within 1000 ms of the last accepted start is rejected without
				// moving lastClick; for example starts at t and t+800 give one recording, while
				// t+1200 would start another.
				if(0 != lastClick && (System.currentTimeMillis() - lastClick) <= 1000){
					doToast("点击太快了...");
					return;
				}

				lastClick = System.currentTimeMillis();//记录本次点击时间

				txtRecordTime.setVisibility(View.VISIBLE);
				rbRecordVideo.setSplit();
				// Writes to the app's external movies directory with a TXLP_<millis>.mp4 name, so
				// each recording gets a new file.
				txcloudVideoView.getmTXLivePusher().startRecord(PictureUtil.getExternalFilesDir(LivePublishActivity.this, Environment.DIRECTORY_MOVIES, "TXLP_" + System.currentTimeMillis() + ".mp4"));
				txcloudVideoView.getmTXLivePusher().setVideoRecordListener(new TXRecordCommon.ITXVideoRecordListener() {
					@Override
					public void onRecordEvent(int event, Bundle bundle) {
						Log.e("VideoRecordListener", "onRecordEvent var1: " + event + "  bundle: " + bundle);
					}

					@Override
					public void onRecordProgress(long progress) {
						Log.e("VideoRecordListener", "onRecordProgress progress: " + progress);
						// The label is rewritten only when it differs, so progress callbacks do
						// not reset the text on every report.
						if (!txtRecordStatu.getText().equals("松开停止录制")) {
							txtRecordStatu.setText("松开停止录制");
						}
						txtRecordTime.setText(AppUtils.formatTime((int) progress));
						rbRecordVideo.setProgress(progress);
					}

					@Override
					public void onRecordComplete(TXRecordCommon.TXRecordResult txRecordResult) {
						Log.e("VideoRecordListener", "onRecordComplete txRecordResult.retCode: " + txRecordResult.retCode + "  txRecordResult.descMsg: " + txRecordResult.descMsg
								+ "  txRecordResult.coverPath: " + txRecordResult.coverPath + "  txRecordResult.videoPath: " + txRecordResult.videoPath);

						//录制结束
						txtRecordTime.setVisibility(View.GONE);
						txtRecordStatu.setText("长按开始录制");
						// Under 5000 the clip is dropped: the time and progress are reset and no
						// share dialog is shown.
						if(rbRecordVideo.getCurrentPro() < 5000){
							Toast.makeText(LivePublishActivity.this, "录制时间少于5秒钟,请重新录制...", Toast.LENGTH_SHORT).show();
							txtRecordTime.setText("00:00");
							rbRecordVideo.setProgress(0);
							return;
						}

						// The clip and its cover go to the share dialog, and the live overlays
						// hidden by saveFilePermission are restored.
						shareVideoDialog.setShareVideo(publisherLiveid, guanchan_number, TCUtils.getLimitString(mPushNickname, 8));
						shareVideoDialog.show(txRecordResult.videoPath, txRecordResult.coverPath);
						containerFrame.setVisibility(View.VISIBLE);
						closePushImage.setVisibility(View.VISIBLE);
						vRecordContent.setVisibility(View.GONE);
						rbRecordVideo.setProgress(0);

					}
				});
			}

			@Override
			public void onClick() {
			}

			@Override
			public void onLift() {
				// Lifting the finger or reaching the maximum both stop recording; the result then
				// arrives in onRecordComplete.
				txcloudVideoView.getmTXLivePusher().stopRecord();
			}

			@Override
			public void onOver() {
				txcloudVideoView.getmTXLivePusher().stopRecord();
			}
		});
	}

    /**
     * 初始化数据
     */
    private void initData() {
        // Hiding the setup layout is the state onConfigurationChanged, onReceiveAppExit and
        // onActivityResult read to tell the live screen from the setup screen.
        RelativeLayout setLiveLayout = (RelativeLayout) findViewById(R.id.setLiveLayout);
        setLiveLayout.setVisibility(View.GONE);

        rootFrame = (FrameLayout) findViewById(R.id.rootFrame);
        containerFrame = (FrameLayout) findViewById(R.id.containerFrame);
        viewLayout = (RelativeLayout) findViewById(R.id.viewLayout);
        svgaImageView = (SVGAImageView) findViewById(R.id.svgaImageView);
        giftviewLayout = (GiftViewLayout) findViewById(R.id.giftviewLayout);
        memberLayout = (LinearLayout) findViewById(R.id.memberLayout);
        marqueeLayout = (LinearLayout) findViewById(R.id.marqueeLayout);
        msgListview = (RecyclerView) findViewById(R.id.msgListview);
        rvUserList = (RecyclerView) findViewById(R.id.rvUserList);
        unreadMsgText = (TextView) findViewById(R.id.unreadMsgText);
        praiseLayout = (RelativeLayout) findViewById(R.id.praiseLayout);
        HiPraiseAnimationView praiseAnimView = (HiPraiseAnimationView) findViewById(R.id.praiseAnimView);
        heartImage = (ImageView) findViewById(R.id.heartImage);
        userLayout = (LinearLayout) findViewById(R.id.userLayout);
        userImage = (ImageView) findViewById(R.id.userImage);
        userName = (TextView) findViewById(R.id.userName);
        guanchanText = (TextView) findViewById(R.id.guanchanText);
        txtUserNumber = (TextView) findViewById(R.id.txtUserNumber);
        linThisRankList = (TextView) findViewById(R.id.linThisRankList);
        rankingLayout = (LinearLayout) findViewById(R.id.rankingLayout);
        fobiText = (TextView) findViewById(R.id.fobiText);
        closePushImage = findViewById(R.id.closePushImage);
        networkText = (TextView) findViewById(R.id.networkText);
        rightMenuLayout = (LinearLayout) findViewById(R.id.rightMenuLayout);
        menuLayout = (LinearLayout) findViewById(R.id.menuLayout);
        inputMsgFrame = (FrameLayout) findViewById(R.id.inputMsgFrame);
        inputMsgEdit = (EditText) findViewById(R.id.inputMsgEdit);
        sendTxet = (TextView) findViewById(R.id.sendTxet);
        downTimeText = (TextView) findViewById(R.id.downTimeText);
        imgLinkSwitch = (ImageView) findViewById(R.id.imgLinkSwitch);
        imgHuiXiang = findViewById(R.id.imgHuiXiang);

        // onGetPusherUrlListener starts pushing at once only when downTimeText is disabled; while
        // it stays enabled, the countdown's finish handler starts the push.
        downTimeText.setEnabled(true);
        // Initial name and avatar; onLiveInfoCallback overwrites both with the server values.
        mPushHeadPic = TCUserInfoMgr.getInstance().getHeadPic();
        mPushNickname = TCUserInfoMgr.getInstance().getNickname();
        setLiveViewSeat(setScreenText.isSelected() ? 0 : 1);
        divergeViewUtils = new DivergeViewUtils(this, praiseAnimView);
        divergeViewUtils.onResume();
        memberInUtils = new MemberInUtils(this, memberLayout);
        marqueeManager = new MarqueeManager(this, marqueeLayout);
        bigGiftShowManager = new BigGiftShowManager(this, svgaImageView);
        GiftBarAdapter adapter = new GiftBarAdapter();
        giftviewLayout.setGiftAdapterAndCallBack(adapter);
        // Three gift rows in portrait and two in landscape.
        giftviewLayout.setMaxShowCount(setScreenText.isSelected() ? 3 : 2);
        giftviewLayout.setMustAnimHide(true);
        giftviewLayout.setAllowAcrossAnimBug(false);
        giftviewLayout.setThanQueueClearFirstAndNotAddQueue(false);
        giftviewLayout.setThanMaxShowClearZero(true);
        giftviewLayout.setAcrossDValue(1);
        giftviewLayout.setHidenAnim(R.anim.anim_giftview_hidden);
        giftviewLayout.setShowDuration(3000);
        giftviewLayout.setKeyGenerationRuleHolder(new GiftViewLayout.KeyGenerationRuleHolder() {
            @Override
            public String onRequestGenerationRule(GiftViewLayout.GiftModel modelI, GiftViewLayout.UserInfo modeyU) {
                // The key joins gift URL and sender id, so repeats of the same gift from the same
                // user merge into one row, while the same gift from two users shows as two rows.
                return modelI.getGiftUrl() + modeyU.getUserid();
            }

            @Override
            public void onSpecifiedNum(TCChatEntity modelI) {
                // Reaching the configured count triggers the full-screen animation for that gift.
                showFlashView(modelI);
            }
        });
        virtualHelper = VirtualHelper.getInstance(this);
        virtualHelper.setOnVirtualListener(this);
        setFrequeControl = new TCFrequeControl();
        setFrequeControl.init(3, 1);
        getFrequeControl = new TCFrequeControl();
        getFrequeControl.init(10, 1);

        // Each dialog gets the orientation at construction and is not rebuilt if the orientation
        // changes later.
        moreMenuDialog = new LiveMoreMenuDialog(this, setScreenText.isSelected() ? 0 : 1);
        moreMenuDialog.setOnLiveMenuListener(this);

        liveShareDialog = new LiveShareDialog(this, setScreenText.isSelected() ? 0 : 1);
        liveShareDialog.setOnLiveShareListener(this);
        noticeDialog = new IssuanceNoticeDialog(this, setScreenText.isSelected() ? 0 : 1);
        noticeDialog.setOnNoticeIssuanceListener(this);
        userInfoDialog = new UserInfoDialog(this, setScreenText.isSelected() ? 0 : 1);
        userInfoDialog.setOnUserInfoCallBack(this);
        fbSendDialog = new LiveFBSendDialog(this);
        fbSendDialog.setOnLiveFBSendListener(this);
        fbGivedDialog = new LiveFBGivedDialog(this, setScreenText.isSelected() ? 0 : 1);
        fbGivedDialog.setOnLiveFBGivedListener(this);
        fbOpenDialog = new LiveFBOpenDialog(this, setScreenText.isSelected() ? 0 : 1);
        fbOpenDialog.setOnLiveFBOpenListener(this);
        fbStatusDialog = new LiveFBStatusDialog(this, setScreenText.isSelected() ? 0 : 1);
        fbStatusDialog.setOnLiveFBStatusListener(this);
        desireDialog = new LiveDesireDialog(this, setScreenText.isSelected() ? 0 : 1);
        desireDialog.setOnLiveRankingListener(this);
        rankingDialog = new LiveRankingDialog1(this, setScreenText.isSelected() ? 0 : 1);
        rankingDialog.setOnLiveRankingListener(this);
        fieldGagDialog = new LiveFieldGagDialog(this);
        fieldGagDialog.setOnLiveFieldGagListener(this);
        blackListDialog = new LiveBlackListDialog(this);
        // serverUserId here is still the uid from the room-created reply.
        blackListDialog.setInitBlackData(serverUserId);
        blackListDialog.setOnLiveBlackListListener(this);
        linkDialog = new LinkMicListDialog(this);
        linkDialog.setOnLickMicAgreeListener(this);
        standard2Dialog = new StandardDialog(this);
        standard3Dialog = new StandardDialog(this);
        standardNoticeDialog = new StandardNoticeDialog(this);
        shareVideoDialog = new ShareVideoDialog(this, setScreenText.isSelected() ? 0 : 1);
        shareVideoDialog.setOnShareLiveVedioOrShot(this);
        containerFrame.setVisibility(View.VISIBLE);
        // Runs after the view is attached: it sizes the preview to the full display and then
        // installs the swipe controller and the root touch handler.
        txcloudVideoView.post(new Runnable() {
            @Override
            public void run() {
                int pageWidth = getResources().getDisplayMetrics().widthPixels;
                int pageHeight = getResources().getDisplayMetrics().heightPixels;
                txcloudVideoView.setLayoutParams(new FrameLayout.LayoutParams(pageWidth, pageHeight));
                animationController = new TCSwipeAnimationController(LivePublishActivity.this);
                animationController.setAnimationView(viewLayout);
                rootFrame.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Any touch on the root closes an open input bar; returning true consumes
                        // every touch on rootFrame.
                        if (inputMsgFrame.getVisibility() == View.VISIBLE) {
                            menuLayout.setVisibility(View.VISIBLE);
                            inputMsgFrame.setVisibility(View.GONE);
                            hideKeyboard();
                        }
                        return true;
                    }
                });
            }
        });
        // The adapter shares mChatMsgArray, which notifyMsg fills.
        mChatMsgAdapter = new LPChatMsgListAdapter(this, msgListview, mChatMsgArray);
        mChatMsgAdapter.setTxtUnReadMessage(unreadMsgText);
        mChatMsgAdapter.setScreenMode(setScreenText.isSelected() ? 0 : 1);
        mChatMsgAdapter.setItemOnClickListener(this);
        msgListview.setLayoutManager(new LinearLayoutManager(this));
        msgListview.setAdapter(mChatMsgAdapter);
        userListAdapter = new UserListAdapter(this);
        userListAdapter.setListener(new UserListAdapter.OnClickRankingListener() {
            @Override
            public void onClickRanking(UserListAdapter.RankObject object) {
                if (rankingDialog!=null){
                    rankingDialog.setRankingData(publisherLiveid,serverUserId ,usertype);
                    rankingDialog.show();
                }
            }
        });
        rvUserList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        rvUserList.setAdapter(userListAdapter);
        txcloudVideoView.initData(publisherDefinition,setScreenText.isSelected());
        inputMsgEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Both the IME Done action and a hardware Enter send; returning false lets the
                // editor continue its default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    sendMsgData();
                } else if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    sendMsgData();
                }
                return false;
            }
        });
        // Starts chat login; the chain then joins the group and fetches the push URL.
        setGroupJoin();
        // Results arrive in onLiveInfoCallback and onRobotConfig.
        livePushHelper.getInfoData(publisherLiveid);
        livePushHelper.getRobotConfig();
        // Counts down 4000 ms in 1000 ms steps on downTimeText. When it finishes and the push URL
        // is already known, the timer and push start here; otherwise onGetPusherUrlListener starts
        // them when the URL arrives.
        MyCountTimer myCountTimer = new MyCountTimer(this, 4000L, 1000L, downTimeText, new MyCountTimer.OnFinishListener() {
            @Override
            public void onFinish() {
                if (!TextUtils.isEmpty(mPushUrl)) {
                    startRecordAnimation();
                    startPublish(true);
                }
                downTimeText.setVisibility(View.GONE);
            }
        });
        myCountTimer.start();
        if (livePushHelper != null) {
            livePushHelper.getListBannerData(appDefault.getUserData());
        }
    }

    /**
     * 设置视图寄位
     * @param screenMode 屏幕模式
     */
    private void setViewSeat(int screenMode) {
        // Lays out the setup screen: margins scale with display width against a 1334-wide design
        // in landscape and a 750-wide design in portrait.
        int widthPixels = getResources().getDisplayMetrics().widthPixels;
        int heightPixels = getResources().getDisplayMetrics().heightPixels;
        beautyDialog.setScreenMode(setScreenText.isSelected() ? 0 : 1);
        beautyDialog.setLiveBeautyCallBack(beautyParams, this);
        // A new AdmixtureDialog is made so its layout matches the orientation just chosen.
        admixtureDialog = new AdmixtureDialog(this, setScreenText.isSelected() ? 0 : 1);
        txcloudVideoView.setViewSeat(screenMode, widthPixels, heightPixels);
        tcLinkMicPlayView.setViewSeat(screenMode, widthPixels, heightPixels);
        View vBottomButton = findViewById(R.id.vBottomButton);
        View setTopView = findViewById(R.id.setTopView);
        if (screenMode == 1){
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) setTopView.getLayoutParams();
            // Example: a 1920-pixel-wide landscape display gives 1920*280/1334 = 402 pixels of
            // side margin.
            params.leftMargin = (widthPixels * 280) / 1334;
            params.rightMargin = (widthPixels * 280) / 1334;
            RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) setContentView.getLayoutParams();
            params1.leftMargin = (widthPixels * 280) / 1334;
            params1.rightMargin = (widthPixels * 280) / 1334;
            params1.topMargin = DensityUtil.dp2px(this, 10.0F);
            setContentView.setLayoutParams(params1);
            RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) setButtonView.getLayoutParams();
            params2.leftMargin = (widthPixels * 280) / 1334;
            params2.rightMargin = (widthPixels * 280) / 1334;
            params2.bottomMargin = DensityUtil.dp2px(this, 20.0F);
            setButtonView.setLayoutParams(params2);
            LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) vBottomButton.getLayoutParams();
            param.topMargin = DensityUtil.dp2px(this, 5.0F);
            param.bottomMargin = DensityUtil.dp2px(this, 5.0F);
        }else {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) setTopView.getLayoutParams();
            // Example: a 1080-pixel-wide portrait display gives 1080*16/750 = 23 pixels of side
            // margin.
            params.leftMargin = (widthPixels * 16) / 750;
            params.rightMargin = (widthPixels * 16) / 750;
            RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) setContentView.getLayoutParams();
            params1.leftMargin = (widthPixels * 16) / 750;
            params1.rightMargin = (widthPixels * 16) / 750;
            params1.topMargin = DensityUtil.dp2px(this, 20.0F);
            setContentView.setLayoutParams(params1);
            // Portrait builds new params pinned to the parent bottom, replacing any landscape
            // margins left on setButtonView.
            RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params2.bottomMargin = DensityUtil.dp2px(this, 50.0F);
            setButtonView.setLayoutParams(params2);
            LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) vBottomButton.getLayoutParams();
            param.topMargin = DensityUtil.dp2px(this, 20.0F);
            param.bottomMargin = DensityUtil.dp2px(this, 10.0F);
        }
    }

    /*
     * 根据屏幕模式调整直播界面各控件的位置
     * @param screenMode 1 横屏
     * */
    private void setLiveViewSeat(final int screenMode) {
        // Only landscape changes the live layout; portrait keeps the layout file's positions. The
        // soft-keyboard listener is registered here on every call.
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int screenHeight = getResources().getDisplayMetrics().heightPixels;
        softKeyListener = SoftKeyBoardListener.setListener(containerFrame, LivePublishActivity.this);
        if (screenMode == 1) {

            RelativeLayout.LayoutParams marquLayout = (RelativeLayout.LayoutParams) marqueeLayout.getLayoutParams();
            marquLayout.addRule(RelativeLayout.LEFT_OF, R.id.closePushImage);
            marquLayout.addRule(RelativeLayout.RIGHT_OF, R.id.linThisRankList);
            // A BELOW rule with anchor 0 removes the layout file's BELOW rule so the marquee can
            // sit between the ranking button and the close button.
            marquLayout.addRule(RelativeLayout.BELOW, 0);
            marquLayout.topMargin = DensityUtil.dp2px(this, 6.0F);
            marqueeLayout.setLayoutParams(marquLayout);

            RelativeLayout.LayoutParams msglistParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    (int) getResources().getDimension(R.dimen.live_msg_landscape_height));
            msglistParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            // The chat list leaves the right five-ninths of the width free; at 1920 pixels the
            // right margin is 1920*5/9 = 1066.
            msglistParam.rightMargin = screenWidth * 5 / 9;
            msgListview.setLayoutParams(msglistParam);

            RelativeLayout.LayoutParams unReadParams = (RelativeLayout.LayoutParams) unreadMsgText.getLayoutParams();
            unReadParams.bottomMargin = 0;

            RelativeLayout.LayoutParams memberParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            memberParams.addRule(RelativeLayout.ABOVE, R.id.msgListview);
            memberLayout.setLayoutParams(memberParams);

            RelativeLayout.LayoutParams praiseLayoutParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Example: at a height of 1080, the praise area bottom margin is 1080*120/750 = 172
            // pixels.
            praiseLayoutParam.bottomMargin = screenHeight * 120 / 750;
            praiseLayout.setLayoutParams(praiseLayoutParam);

            RelativeLayout.LayoutParams menuParam = (RelativeLayout.LayoutParams) menuLayout.getLayoutParams();
            // The bottom menu starts four-ninths across; at 1920 pixels that is 853.
            menuParam.leftMargin = screenWidth * 4 / 9;
            menuLayout.setLayoutParams(menuParam);

            RelativeLayout.LayoutParams menuParam1 = (RelativeLayout.LayoutParams) rightMenuLayout.getLayoutParams();
            menuParam1.addRule(RelativeLayout.BELOW, R.id.closePushImage);
            rightMenuLayout.setLayoutParams(menuParam1);

            LinearLayout.LayoutParams imgHuiParam = (LinearLayout.LayoutParams) imgHuiXiang.getLayoutParams();
            imgHuiParam.leftMargin = 0;
        }
    }

    /*
     * 点击用户名切换到用户信息页面
     * */
    @Override
    public void onItemClick(TCChatEntity data) {
        appDefault.getUserData();
        // Only entities of type 1, the kind built for text messages by handleTextMsg and
        // sendMsgData, open the user info dialog.
        if (data.getType() == 1) {
            userInfoDialog.initUserId(data, serverUserId, publisherLiveid, 1, false, true);
            userInfoDialog.show();
        }
    }

    /*
     * 美颜界面的关闭的时候，显示底部按钮
     * */
    @Override
    public void onBeautyDialogDismiss(boolean isCover) {
        // Before the live starts containerFrame is still null, so the setup buttons are toggled
        // instead of the live right-side controls.
        if (containerFrame == null)
            setButtonView.setVisibility(isCover ? View.VISIBLE : View.GONE);
        if (containerFrame != null && containerFrame.getVisibility() == View.VISIBLE)
            setRightViewShow(setScreenText.isSelected() ? 0 : 1, isCover);
    }

    /*
     * 其他弹窗消失时的回调
     * */
    @Override
    public void onDialogDismiss(boolean isCover) {
        // The mode passed is the same value as isSelected() ? 0 : 1.
        if (containerFrame != null && containerFrame.getVisibility() == View.VISIBLE)
            setRightViewShow(!setScreenText.isSelected() ? 1 : 0, isCover);
    }

    /*
     * 直播模式参数设置
     * */
    @Override
    public void onLiveMode(LiveModeDialog.ModeParams modeParam) {
        // Read when the publish button is tapped.
        this.modeParams = modeParam;
    }

    /*
     * 美颜参数传递回来，当用户修改了美颜参数生效
     * */
    @Override
    public void onLiveBeauty(LiveBeautyDialog.BeautyParams beautyParams) {
        if (txcloudVideoView != null)
            txcloudVideoView.setBeautyFilter(beautyParams);
    }

    /*
     * 美颜滤镜参数设置
     * */
    @Override
    public void onBeautyFilter(Bitmap filterBitmap) {
        if (txcloudVideoView != null)
            txcloudVideoView.setFilter(filterBitmap);
    }

    /*
     * 分享回调
     * @param share_meidia 分享到的平台
     * @param shareType 分享的类型
     * @param file_id 分享的文件id
     * @param recordId 大于0时代替直播间号使用的id
     * */
    @Override
    public void onShareItemListener(SHARE_MEDIA share_meidia, int shareType, String file_id, int recordId, boolean isFubao) {
        // Remembered so that a successful share reply refreshes the fubao status instead of
        // showing a toast. A recordId above 0 replaces the live id, for example when sharing a
        // recording.
        shareFubao = isFubao;
        if (livePushHelper != null)
            livePushHelper.getShareInfo(share_meidia, serverUserId, shareType, recordId > 0 ? recordId : publisherLiveid, file_id, false);
    }

    /*
     * 公告信息对话框显示或隐藏回调
     * @param isClosed false 显示公告信息框 true 隐藏公告信息框
     * */
    @Override
    public void onNoticeDismiss(boolean isClosed) {
        // isClosed false means the notice dialog is covering the view.
        isPageCover = !isClosed;
    }

    /*
     * 发布公告信息回调
     * @param 1 发布群公告新消息 2 更换公告新消息，需要重新弹出输入框
     * */
    @Override
    public void onNoticeIssuanceListener(int isRequested) {
        // Request 1 sends an empty notice; onNoticeCallback then clears the marquee and broadcasts
        // the clear.
        if (isRequested == 1) {
            livePushHelper.sendLiveNotice(appDefault.getUserData(), publisherLiveid, "");
        } else if (isRequested == 2) {
            // Switching the send label to notice mode makes the next send a notice. Any chat draft
            // is stashed in the edit text's tag and restored by keyBoardHide.
            if (sendTxet.getText().toString().equals("发送"))
                sendTxet.setText("发布公告");
            if (!TextUtils.isEmpty(inputMsgEdit.getText().toString())) {
                inputMsgEdit.setTag(inputMsgEdit.getText().toString());
                inputMsgEdit.setText("");
            }
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showMsgInput();
                }
            }, 200);
        }
    }

    /*
     * @param menuType 菜单类型 1禁止群聊，2静音，3场内禁言，4福袋相关，5切换摄像头，6发布公告，7黑名单
     * */
    @Override
    public void onLiveMenuListener(int menuType) {
        UserData appUser = appDefault.getUserData();
        switch (menuType) {
            case 1:
                // Asks the server to flip the room chat ban; the result is applied in
                // onGroupGagCallback.
                if (livePushHelper != null)
                    livePushHelper.setGroupGagData(appUser, publisherGroupid, !isGroupClose ? 1 : 0);
                break;
            case 2:
                if (livePushHelper != null) {
                    // The event label is worked out from the state before the toggle; the new
                    // state is applied in onPushMuteCallback.
                    AppUtils.onUmengEvent(LivePublishActivity.this, "push_user_mute", "mute", isMute ? "关闭声音" : "开启声音");
                    livePushHelper.setPushMute(appUser, publisherLiveid, !isMute);
                }
                break;
            case 3:
                // setJumpScreen() turns a landscape live to portrait before the dialog opens; the
                // dialog's dismiss callback turns it back.
                setJumpScreen();
                fieldGagDialog.setPushFieldGagData(1, serverUserId, publisherLiveid);
                fieldGagDialog.show();
                break;
            case 4:
                setFubaoSend();
                break;
            case 5:
                setCameraImage.setSelected(!setCameraImage.isSelected());
                txcloudVideoView.setFrontCamera(setCameraImage.isSelected());
                break;
            case 6:
                // With a notice already shown, the notice dialog opens, letting it be cleared or
                // replaced; otherwise the input bar opens in notice mode.
                if (marqueeManager.getMarqueeNoticeSize() > 0) {
                    if (noticeDialog != null) {
                        noticeDialog.show();
                    }
                } else {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (sendTxet.getText().toString().equals("发送"))
                                sendTxet.setText("发布公告");
                            if (!TextUtils.isEmpty(inputMsgEdit.getText().toString())) {
                                inputMsgEdit.setTag(inputMsgEdit.getText().toString());
                                inputMsgEdit.setText("");
                            }
                            showMsgInput();
                        }
                    }, 200);
                }
                break;
            case 7:
                setJumpScreen();
                if (blackListDialog != null) {
                    blackListDialog.show();
                }
                break;
        }
    }

    /*
    * 隐藏软键盘
    * */
    @Override
    public void finish() {
        // The input method is hidden after super.finish().
        super.finish();
        hideInputMethod();
    }

    @Override
    public void onClick(View view) {
        // Every click hides the input method first.
        super.hideInputMethod();
        UserData    userData    =   appDefault.getUserData();
        switch (view.getId()){
            case R.id.imgRecoredClose://关闭录视频
                this.isViewCovered = false;
                txcloudVideoView.getmTXLivePusher().stopRecord();
                containerFrame.setVisibility(View.VISIBLE);
                closePushImage.setVisibility(View.VISIBLE);
                vRecordContent.setVisibility(View.GONE);
                break;
            case R.id.imgScreenshot://截屏
                // Screenshots are refused while recording progress is above 0; onRecordComplete
                // and a too-short clip reset progress to 0.
                if(rbRecordVideo.getCurrentPro()>0){
                    doToast("正在录屏中...");
                    return;
                }
                // The snapshot is delivered asynchronously and goes straight to the share dialog.
                txcloudVideoView.getmTXLivePusher().snapshot(new TXLivePusher.ITXSnapshotListener()
                {
                    @Override
                    public void onSnapshot(Bitmap bmp)
                    {
                        shareVideoDialog.setShareVideo(publisherLiveid,guanchan_number, TCUtils.getLimitString(mPushNickname,8));
                        shareVideoDialog.show(bmp);
                    }
                });
                break;
            case R.id.heartImage://点赞
                // Each allowed tap animates locally and broadcasts a like message; taps beyond the
                // limiter do neither.
                if (setFrequeControl.canTrigger())
                {
                    if(divergeViewUtils!=null)
                        divergeViewUtils.addFlar();
                   lpChatRoomMgr.sendLikePraiseMessage(getSimpleUserInfo());
                }
                break;
            case R.id.linThisRankList://本场排行榜
                rankingDialog.setRankingData(publisherLiveid,serverUserId,usertype);
                rankingDialog.show();
                break;
            case R.id.rankingLayout://本场排行榜
                hideInputMethod();
                // Anchor type 11 opens the desire dialog; all other types open the ranking dialog.
                if (usertype == 11)
                {
                    desireDialog.setRankingData(publisherLiveid,serverUserId);
                    desireDialog.show();
                    break;
                }
                rankingDialog.setRankingData(publisherLiveid,serverUserId,usertype);
                rankingDialog.show();
                break;
            case R.id.mSpecailGift:
                // A special gift id above 0 requests its details; the reply arrives in
                // onSpecialGift.
                if(mSpecailGift.getSpecialId()>0){
                    livePushHelper.getSpecialGift(userData,mSpecailGift.getSpecialId());
                }
                break;
            case R.id.setCameraImage://切换摄像头
                setCameraImage.setSelected(!setCameraImage.isSelected());
                txcloudVideoView.setFrontCamera(setCameraImage.isSelected());
                break;
            case R.id.setAppBack://点击返回
                // The camera preview is stopped before leaving the setup screen.
                txcloudVideoView.stopCameraPreview(true);
                finish();
                break;
            case R.id.vSelectKinds:
                hideInputMethod();
                // The first tap only requests the live types; onLiveTypeCallback builds the
                // picker, and later taps show it.
                if(selectLiveKinds==null){
                    doToast("请稍等,正在初始化...");
                    livePushHelper.getLiveType();
                }else{
                    selectLiveKinds.show();
                }
                break;
            case R.id.setGuideText://操作指南
                String url  =   App.DOMAIN_PUBLIC+"/index.php?m=Home&c=Xieyi&a=zb_operation&version="+App.getVersionName();
                setWebViewPage(false,"主播操作指南",url,0,false);
                break;
            case R.id.setLivesText://履历直播记录
                Intent intent   =   new Intent(this, HomeAnchorPage.class);
                intent.putExtra("serverUserId",userData.getUserid());
                intent.putExtra("startType",3);
                startActivity(intent);
                break;
            case R.id.setBehaviorText://行为规范
                setWebViewPage(false,"主播直播间行为规范",App.DOMAIN_PUBLIC+"/Public/Home/zhuboguifan/index.html",0,false);
                break;
            case R.id.setBeautyLayout:
            case R.id.beautyMenu:
                beautyDialog.show();
               break;
            case R.id.setScreenText://屏幕切换
                // Flipping the flag and the requested orientation triggers onConfigurationChanged,
                // which relays the setup screen.
                setScreenText.setSelected(!setScreenText.isSelected());
                setScreenText.setText(setScreenText.isSelected()?"切换横屏":"切换竖屏");
                setRequestedOrientation(setScreenText.isSelected() ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            case R.id.setLivemodeLayout:
                liveModeDialog.show();
                break;
            case R.id.setPublishText:
                hideInputMethod();
                if (modeParams.mLiveMode)
                {
                    // mLiveMode pushes from this phone with the current orientation; otherwise the
                    // room is created for another device, always with mode 1.
                    final int position = setScreenText.isSelected() ? 0 : 1;
                    // Saved progress from an unfinished live offers a resume using the saved room
                    // id and seconds with flag 1; "new live" sends flag 0, which clears the saved
                    // data.
                    if (appDefault.getPublisherTimes() > 0)
                    {
                        if (confirmDialog != null)
                            confirmDialog.dismiss();
                        confirmDialog.setMsgTitle("异常退出");
                        confirmDialog.setMessage("上次直播异常退出是否继续上次直播？");
                        confirmDialog.setPositiveButton("继续", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                confirmDialog.dismiss();
                                setLiveRoomCreated(appDefault.getPublisherRoomId(), 1, appDefault.getPublisherTimes(), position, 0);
                            }
                        });
                        confirmDialog.setNegativeButton("新直播", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                confirmDialog.dismiss();
                                setLiveRoomCreated("", 0, 0, position, 0);
                            }
                        });
                        confirmDialog.show();
                    } else {
                        setLiveRoomCreated("", 0, 0, position, 0);
                    }
                }else{
                    setLiveRoomCreated("", 0, 0, 1,1);
                }
                break;
            case R.id.txtLivePreview:
                Intent intent1 = new Intent(this, ShareVideoPage.class);
                startActivity(intent1);
                break;
            case R.id.publishEndText:
                finish();
                break;
            case R.id.closePushImage://关闭直播
                // If the dedication button is showing and not yet used, closing first offers a
                // dedication. Confirming dedicates and keeps the live running; declining closes
                // the live.
                if (imgHuiXiang.getVisibility()==View.VISIBLE&&!imgHuiXiang.isSelected())
                {
                    if(standardDialog==null){
                        standardDialog = new StandardDialog(this);
                    }
                    standardDialog.setMessageTitle("温馨提示");
                    standardDialog.setMessageContent("您尚未进行回向，是否现在回向！\n获得的愿力!感恩法布施，愿普及一切\n您已激活“回向”功能\n可向直播间及十方善信回向功德\n准备完毕后，点击“确认回向”按钮开始回向");
                    standardDialog.setPositiveClick("确认回向",new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            livePushHelper.addHuiXiangData(userData,publisherLiveid);
                            imgHuiXiang.setSelected(true);
                            imgHuiXiang.setVisibility(View.GONE);
                            standardDialog.dismiss();
                        }
                    });
                    standardDialog.setNegativeClick("不回向",new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            standardDialog.dismiss();
                            setPublisherClose();
                        }
                    });
                    standardDialog.show();
                }else{
                    // Without a pending dedication, a plain confirmation leads to
                    // setPublisherClose.
                    admixtureDialog.setMsgTitle("");
                    admixtureDialog.setMessage("当前正在直播，是否退出直播？");
                    admixtureDialog.setNegativeLable("取消");
                    admixtureDialog.setPositiveLable("确定");
                    admixtureDialog.setPositiveButton(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            setPublisherClose();
                        }
                    });
                    admixtureDialog.show();
                }
                break;
            case R.id.imgHuiXiang:
                // A second tap after dedicating only shows a toast, since the selected flag marks
                // it done.
                if (!imgHuiXiang.isSelected())
                {
                    if(standardDialog==null){
                        standardDialog = new StandardDialog(this);
                    }
                    standardDialog.setMessageTitle("温馨提示");
                    standardDialog.setMessageContent("感恩法布施，愿普及一切\n您已激活“回向”功能\n可向直播间及十方善信回向功德\n准备完毕后，点击“确认回向”按钮开始回向");
                    standardDialog.setNegativeClick("暂不回向",null);
                    standardDialog.setPositiveClick("确认回向",new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            imgHuiXiang.setSelected(true);
                            imgHuiXiang.setVisibility(View.GONE);
                            livePushHelper.addHuiXiangData(userData,publisherLiveid);
                            standardDialog.dismiss();
                        }
                    });
                    standardDialog.show();
                }else{
                    doToast("已经回向过了");
                }
                break;
            case R.id.moreMenu:
                if (moreMenuDialog != null)
                    moreMenuDialog.show();
                break;
            case R.id.videoRecordMenu:
                // Recording needs storage permission; saveFilePermission requests it or shows the
                // record UI.
                saveFilePermission();
                break;
            case R.id.MessageMenu:
                // isLoginIM true means chat login or join is still failing, so input is refused.
                if(isLoginIM){
                    doToast("聊天系统登录失败，正在重试...");
                    return;
                }
                AppUtils.onUmengEvent(this,"live_dialog_box");
                if (isGroupClose){
                    doToast("直播间当前禁止发言");
                }else{
                    if(sendTxet.getText().toString().equals("发布公告"))
                        sendTxet.setText("发送");
                    showMsgInput();
                }
                break;
            case R.id.shareMenu:
                AppUtils.onUmengEvent(this,"live_share");
                // The timestamp is updated even when the tap is blocked. For example, taps at t,
                // t+800 and t+1600 open the dialog only at t, because each blocked tap restarts
                // the one-second window.
                if (0 == mLastClickTime || System.currentTimeMillis() - mLastClickTime > 1000){
                    liveShareDialog.setShareData(1,2,false);
                    liveShareDialog.show();
                }
                mLastClickTime = System.currentTimeMillis();
                break;
            case R.id.imgLinkSwitch:
                if(isLoginIM){
                    doToast("聊天系统登录失败，正在重试...");
                    return;
                }
                if (0 == mLastClickTime || System.currentTimeMillis() - mLastClickTime > 1000){
                    // Requests the opposite of the current switch state; the switch only changes
                    // in onLinkMicPermissionCallback.
                    livePushHelper.setLiveLinkMicPermission(publisherLiveid,imgLinkSwitch.isSelected()?0:1);
                }
                mLastClickTime = System.currentTimeMillis();
                break;
            case R.id.linkRMenu:
                setJumpScreen();
                linkDialog.setLinkMicData(publisherLiveid,tcLinkMicPlayView.mServerUserID);
                linkDialog.show();
                break;
            case R.id.sendTxet:
                // An empty message is refused here before either path runs; sendMsgData repeats
                // the checks with length limits.
                String cText = inputMsgEdit.getText().toString().trim();
                if (TextUtils.isEmpty(cText))
                {
                    doToast("请输入内容");
                    return;
                }
                // The send label decides the mode: notice text goes to the server with a notice
                // prefix unless RegHelper.filterExpression returns true.
                if(sendTxet.getText().toString().equals("发布公告")){
                    if(!RegHelper.filterExpression(this,cText))
                        livePushHelper.sendLiveNotice(userData,publisherLiveid,"<span>公告: </span>"+cText);
                }else{
                    sendMsgData();
                }
                break;
        }
    }

    //设置键盘显示
    @Override
    public void keyBoardShow(int height) {
        // Shows the input bar and a shorter chat list; while isShare is set, keyboard changes are
        // ignored.
        if (!isShare&&mChatMsgAdapter!=null) {
            menuLayout.setVisibility(View.GONE);
            heartImage.setVisibility(View.GONE);
            inputMsgFrame.setVisibility(View.VISIBLE);
            mChatMsgAdapter.setShowItemCount(2,true);
            // In portrait with a viewer linked, the smaller of the two video views is lifted above
            // the keyboard.
            if(setScreenText.isSelected()){
                if(tcLinkMicPlayView.getVisibility()==View.VISIBLE){
                    if(tcLinkMicPlayView.getLayoutParams().width>txcloudVideoView.getLayoutParams().width)
                        txcloudVideoView.setInputUpTransLation(true);
                    else
                        tcLinkMicPlayView.setInputUpTransLation(true);
                }
            }
        }
    }

    @Override
    public void keyBoardHide(int height)
    {
        // Restores the menu and a 10-item chat list. Unlike keyBoardShow, the video views are
        // reset without checking orientation.
        if (!isShare&&mChatMsgAdapter!=null)
        {
            menuLayout.setVisibility(View.VISIBLE);
            heartImage.setVisibility(View.VISIBLE);
            inputMsgFrame.setVisibility(View.GONE);
            mChatMsgAdapter.setShowItemCount(10,false);
            if(tcLinkMicPlayView.getVisibility()==View.VISIBLE){
                if(tcLinkMicPlayView.getLayoutParams().width>txcloudVideoView.getLayoutParams().width)
                    txcloudVideoView.setInputUpTransLation(false);
                else
                    tcLinkMicPlayView.setInputUpTransLation(false);
            }

            // Leaving notice mode discards the notice text and puts back the chat draft stashed in
            // the tag, with the cursor at its end.
            if(sendTxet.getText().toString().equals("发布公告")){
                inputMsgEdit.setText("");
                if(inputMsgEdit.getTag() instanceof String)
                {
                    inputMsgEdit.setText((String)inputMsgEdit.getTag());
                    inputMsgEdit.setSelection(inputMsgEdit.getText().length());
                }
            }

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // rightMenuLayout is null until initData runs, so banners are refreshed on resume only on
        // the live screen.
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
        if (tcLinkMicPlayView != null && tcLinkMicPlayView.mPending) {
            tcLinkMicPlayView.onResume();
        }
        if (divergeViewUtils != null) {
            divergeViewUtils.onResume();
        }

        if (softKeyListener != null) {
            // Keyboard tracking resumes 1000 ms after resume; onPause disables it at once.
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
        // Teardown order: the live timer and push stop before the receiver, link view, helpers and
        // listeners are released.
        super.onDestroy();
        AppUtils.muteAudioFocus(this, false);
        stopRecordAnimation();//停止计时器
        txcloudVideoView.onDestroy();
        stopPublish();//停止推流
        //解绑定
        unregisterReceiver(mReceiver);
        if (tcLinkMicPlayView != null) {
            tcLinkMicPlayView.destroy();
        }
        // Clearing this field does not detach the listener already given to tcLinkMicPlayView;
        // that view is destroyed just above.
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
        // Stops call-state updates registered in onCreate.
        if (phoneListener != null) {
            TelephonyManager tm = (TelephonyManager) getApplicationContext().getSystemService(Service.TELEPHONY_SERVICE);
            tm.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
            phoneListener = null;
        }
    }

    //开始直播: 校验标题和网络后向服务器创建房间
    public void setLiveRoomCreated(String liveid, int flag, long duration, int screenMode, int other_device) {
        // 输入名称
        String roomtitle = setTitleEdit.getText().toString().trim();
        appDefault.getUserData();
        // Checks run in order: empty title, a TCUtils.getCharacterNum count below 4, emoji, then
        // network; the first failure shows its toast and nothing is sent.
        if (TextUtils.isEmpty(roomtitle)) {
            doToast("请输入直播标题");
        } else if (TCUtils.getCharacterNum(roomtitle) < 4) {
            doToast("直播标题最少为两个字");
        } else if (AppUtils.containsEmoji(roomtitle)) {
            doToast("不支持表情输入");
        } else if (!TCUtils.isNetworkAvailable(this)) {
            doToast("当前网络环境不能发布直播");
        } else {
            // Room creation is throttled to one request per 3000 ms on the shared mLastClickTime,
            // which is updated even when the request is blocked.
            if (0 == mLastClickTime || System.currentTimeMillis() - mLastClickTime > 3000) {
                loadDialog.setLoadingMsg("加载中...");
                loadDialog.show();
                if (flag == 0) {
                    // A new live (flag 0) overwrites the saved progress, keeping only the title.
                    appDefault.savePublisherData("", roomtitle, "", 0, 0);
                }
                // The reply arrives in onRoomCreatedListener with the same other_device value.
                livePushHelper.getRoomCreated(roomtitle, liveid, flag, duration, screenMode, other_device, 0);
            }
            mLastClickTime = System.currentTimeMillis();
        }
    }

    //返回创建房间回调
    @Override
    public void onRoomCreatedListener(String result, int other_device) {
        // Error code 0 fills the room fields and continues; 10 shows a contact notice with phone
        // and wechat; 2 opens login; anything else only toasts. A parse failure becomes -1 with a
        // network message when result is null and a JSON message otherwise.
        loadDialog.dismiss();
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
            errmsg = getResources().getString(result == null ? R.string.network_exception : R.string.json_exception);
        }

        if (errcode == 0) {
            String lbs = setlbsText.getText().toString().trim();
            // The placeholder labels for a failed or pending location are sent as an empty
            // location.
            publisherLocation = (lbs.equals(getString(R.string.text_live_lbs_fail)) || lbs.equals(getString(R.string.text_live_location))) ? "" : lbs;
            // The other-device path passes the room to LivesEquipmentActivity and finishes; the
            // extra named user_id carries publisherLiveid.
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
                // Only the phone path reaches initData, which builds the live screen.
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
            if (errcode == 2) {
                startLoginRequest();
            }
            doToast(errmsg);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request 1 is location: when granted, location is retried, and a failed start sets the
        // failure label.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1:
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
        // Code 0 shows the address and stores it with coordinates; onRoomCreatedListener later
        // reads the label text as the location.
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
        // The push stops at once; the prompt appears only if confirmDialog is not already showing
        // and a user is stored.
        super.onReceiveAppExit();
        stopPublish();
        if (!confirmDialog.isShowing() && appDefault.getUserData() != null) {
            confirmDialog.setMessage("您的帐号已在其它设备登录");
            confirmDialog.setNegativeButton("退出", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // On the live screen the live is closed with a summary; on the setup screen
                    // the activity just finishes. The stored user is cleared either way.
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
                    // Request code 2 is handled in onActivityResult, which rejoins and restarts
                    // the push after a successful login.
                    startActivityForResult(intent, 2);
                }
            });
            confirmDialog.show();
        }
    }

    //观看用户列表
    @Override
    public void onGetUserList(int errorCode, JSONArray jsData) {
        // More than three viewers fixes the list width at 105 dp; fewer leave the layout width
        // unchanged.
        if (errorCode == 0 && jsData != null && jsData.length() > 0 && userListAdapter != null) {
            if (jsData.length() > 3) {
                rvUserList.getLayoutParams().width = DensityUtil.dp2px(this, 105.0F);
            }
            userListAdapter.changeDadaSource(jsData);
        }
    }

    //停止录像动画
    public void stopRecordAnimation() {
        // Stops the simulated audience and the live timer and sets mSecond to 0, so callers
        // needing the duration read it first. mBroadcastHelper stays non-null afterwards, so
        // startRecordAnimation will not build a new timer.
        if (virtualHelper != null) {
            virtualHelper.stopVirtual();
        }
        if (mBroadcastHelper != null) {
            mBroadcastHelper.stopTimer();
            mSecond = 0;
        }
    }

    //开始动画
    private void startRecordAnimation() {
        // The timer is built once; later calls only restart the simulated audience from the
        // current mSecond.
        if (mBroadcastHelper == null) {
            //计时器启动
            mBroadcastHelper = new TimerHelper(1000, 1000, new TimerHelper.TimerProcessor() {
                @Override
                public void process() {
                    mSecond++;
                    // Progress is saved each second until the summary panel shows, so a tick after
                    // setPublisherClose does not rewrite the cleared saved data.
                    if (closeFrame.getVisibility() != View.VISIBLE) {
                        appDefault.savePublisherData(String.valueOf(publisherLiveid), mSecond);
                    }
                    Message msg = new Message();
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
        // false stops the camera preview and rebinds it to the video view before pushing, as the
        // reconnect and permission paths need; true pushes with the current preview.
        if (!pasue) {
            txcloudVideoView.getmTXLivePusher().stopCameraPreview(false);
            txcloudVideoView.setCameraPreview(txcloudVideoView.getVideoView());
        }
        txcloudVideoView.startPlay(mPushUrl);//开始推流
    }

    /**
     * Reads the stored user, so a user must be logged in whenever chat messages are built.
     */
    private TCSimpleUserInfo getSimpleUserInfo() {
        UserData userData = appDefault.getUserData();
        return new TCSimpleUserInfo(mPushUsername, mPushNickname, mPushHeadPic, userData.getUserlevel(), userData.getGrade(),
                userData.getGradeicon(), LivePushHelper.getUserRole(userData), 0);
    }

    //退出房间
    public void quitRoom() {
        // Marks the live with status 1 on the server, leaves the chat group, broadcasts the anchor
        // exit and then tells the server about the group exit.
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
        // The push and timers stop before the dialog is shown; the dialog is skipped when the
        // activity is finishing, and its button finishes the activity.
        txcloudVideoView.pause();
        stopPublish();//停止推流
        quitRoom();//退出房间
        stopRecordAnimation();//停止计时器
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

    /**
     * The login callback retries every second until login succeeds, then joins the group once and
     * removes itself so later logins do not trigger another join.
     */
    private void setGroupJoin() {
        final UserData userData = appDefault.getUserData();
        final TCLoginMgr tcLoginMgr = TCLoginMgr.getInstance();
        tcLoginMgr.setIMLoginCallback(new TCLoginMgr.IMLoginCallback() {
            @Override
            public void onIMSuccess() {
                if (isLoginIM) {
                    isLoginIM = false;
                    // Only the first success after a failure posts the recovered line, because
                    // isLoginIM is true only then.
                    handleRoomMsg(false, new TCSimpleUserInfo("", "", "", 0, 0, 0, 0, 0),
                            new SimpleTIMInfo("聊天系统登录成功"));
                }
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
                // Login is retried every 1000 ms with no attempt limit, stopping only when the
                // activity is finishing.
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

    @Override
    public void onLPJoinGroupCallback(int code, String msg, boolean isFirst, UserData userData) {
        //进房间成功
        if(code == 0){
            // Joining the group is what triggers the push-URL request; its reply goes to
            // onGetPusherUrlListener.
            if(isLoginIM) {
                isLoginIM = false;
                handleRoomMsg(false, new TCSimpleUserInfo("","","",0,0,0,0,0),
                        new SimpleTIMInfo("进入房间成功"));
            }
            //获取推流地址
            livePushHelper.getPusherUrl(publisherLiveid,publisherGroupid,publisherTitle,mPushHeadPic,
                    mPushNickname,mPushHeadPic,publisherLocation);
            return;
        }
        if(!isLoginIM){
            isLoginIM = true;
            handleRoomMsg(false, new TCSimpleUserInfo("","","",0,0,0,0,0),
                    new SimpleTIMInfo("进入房间失败，正在重试,code:"+code+"-"+msg));
        }
        //一秒后重试进群
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The retry reuses isFirst and userData from the failed attempt and stops once the
                // activity is finishing.
                if(!isFinishing())
                    lpChatRoomMgr.joinGroup(isFirst,userData,getSimpleUserInfo(),publisherGroupid);
            }
        },1000);
    }

    @Override
    public void onLPGroupDelete() {

    }

    @Override
    public void onLPSendMsgCallback(int code, TIMMessage timMessage) {

    }

    /**
     * Applies the anchor info reply: it refreshes the stored user levels, header, counters,
     * marquee, fubao animation, entry level, link-mic switch and simulated audience, then starts
     * the two-minute timer and requests the viewer list.
     */
    @Override
    public void onLiveInfoCallback(String response) {
        //主播信息返回
        int error_code = -1,viewer_count=0,userlevel=0,grade=0,gradeicon=0,isforbid=-1,minlevel=4,is_fubao=0,isLinkmic=0,
                is_showrobot=0,renqizhi = 0,specialgift_id=0,specialgift_jindu=0;
        String message = "",content_desc="",fubao_desc="",notice_message="",specialgift_tag="";
        try {
            JSONObject json = new JSONObject(response);
            error_code = json.getInt("error_code");
            message = RegHelper.getJSONString(json,"message");
            if (error_code == 0 && RegHelper.getJSONObjectText(json,"data")) {
                JSONObject dataObj = json.getJSONObject("data");
                // This overwrites the serverUserId taken from room creation.
                serverUserId =  RegHelper.getJSONInt(dataObj,"uid");
                mPushUsername = RegHelper.getJSONString(dataObj,"username");
                mPushNickname = RegHelper.getJSONString(dataObj,"nickname");
                usertype =  RegHelper.getJSONInt(dataObj,"usertype");
                liveName =  RegHelper.getJSONString(dataObj,"name");
                mPushHeadPic =  RegHelper.getJSONString(dataObj,"picurl");
                mAttentionNum =  RegHelper.getJSONInt(dataObj,"attentionNum");
                viewer_count = RegHelper.getJSONInt(dataObj,"viewer_count");
                mFobiTotal = RegHelper.getJSONInt(dataObj,"amount_count");
                RegHelper.getJSONInt(dataObj,"open_ranking");
                isforbid =  RegHelper.getJSONInt(dataObj,"isforbid");
                guanchan_number = RegHelper.getJSONString(dataObj,"guanchan_number");
                charity_title = RegHelper.getJSONString(dataObj,"charity_title");
                charity_link = RegHelper.getJSONString(dataObj,"charity_link");
                is_showrobot = RegHelper.getJSONInt(dataObj,"is_showrobot");
                RegHelper.getJSONInt(dataObj,"is_showdailytask");
                RegHelper.getJSONInt(dataObj,"is_showfubao");
                content_desc = RegHelper.getJSONString(dataObj,"content_desc");
                userlevel = RegHelper.getJSONInt(dataObj,"userlevel");
                grade =  RegHelper.getJSONInt(dataObj,"grade");
                gradeicon =  RegHelper.getJSONInt(dataObj,"gradeicon");
                minlevel =  RegHelper.getJSONInt(dataObj,"minlevel");
                fubao_desc = RegHelper.getJSONString(dataObj,"fubao_desc");
                is_fubao =  RegHelper.getJSONInt(dataObj,"is_fubao");
                fubaorule_url =  RegHelper.getJSONString(dataObj,"fubaorule_url");
                notice_message =  RegHelper.getJSONString(dataObj,"message");
                isLinkmic =  RegHelper.getJSONInt(dataObj,"isLinkmic");
                mYuanLiTotal = RegHelper.getJSONInt(dataObj,"yuanlizhi");
                renqizhi =  RegHelper.getJSONInt(dataObj,"renqizhi");
                hxbtime =  RegHelper.getJSONInt(dataObj,"hxbtime");
                bigGiftAnimMenu=  RegHelper.getJSONInt(dataObj,"is_queue_gift");
                specialgift_id = RegHelper.getJSONInt(dataObj,"specialgift_id");
                specialgift_jindu = RegHelper.getJSONInt(dataObj,"specialgift_jindu");
                specialgift_tag =   RegHelper.getJSONString(dataObj,"specialgift_tag");
            }
        } catch (Exception e) {
            e.printStackTrace();
            error_code = -1;
            message = getResources().getString(response == null ? R.string.network_exception : R.string.json_exception);
        }
        if(error_code == 0){
            UserData userData = appDefault.getUserData();
            if(userData != null) {
                userData.setUserlevel(userlevel);
                userData.setGrade(grade);
                userData.setGradeicon(gradeicon);
            }
            appDefault.updateUserData(userData);
            // isforbid 1 means the room chat is banned; any other value, including the parse
            // default -1, means open.
            isGroupClose = (isforbid == 1)?true:false;
            TCUtils.showCirclepicWithUrl(this,userImage, mPushHeadPic, R.drawable.head_photo_default);
            userName.setText(TCUtils.getLimitString(mPushNickname,10));
            // The larger of the room-created member count and viewer_count is kept; for example 12
            // and 30 show "观众:30".
            publisherMembernum = (publisherMembernum > viewer_count)? publisherMembernum:viewer_count;
            txtUserNumber.setText("观众:"+publisherMembernum);
            guanchanText.setText("人气:"+renqizhi);
            // Type 11 anchors show yuanli and offering-ranking labels; others show fubi and
            // appreciation labels.
            fobiText.setText((usertype == 11)?"愿力: "+mYuanLiTotal:"福币: "+ mFobiTotal);
            linThisRankList.setText((usertype == 11)?"供养\n榜单":"赞赏\n榜单");
            mSpecailGift.setSpecialData(specialgift_id,specialgift_jindu);
            txtCloseContent.setText(specialgift_tag);
            //default IM msg
            handleRoomMsg(false, new TCSimpleUserInfo("","","",0,0,0,0,0),
                    new SimpleTIMInfo(content_desc));
            // Marquee control 1 sets the fubao text; 2 shows the notice, or 3 clears it with the
            // sentinel string when the notice is empty.
            if(marqueeManager != null) {
                marqueeManager.setFubaoMarqueeControl(1, fubao_desc);
                marqueeManager.setFubaoMarqueeControl(TextUtils.isEmpty(notice_message) ? 3 : 2,
                        TextUtils.isEmpty(notice_message) ? "Marquee_Notice_Clear" : notice_message);
            }
            setFuBaoIconAnim((is_fubao == 1)?true:false);

            memberInUtils.setMemberMinLevel(minlevel);
            //更新主播的连麦状态
            imgLinkSwitch.setSelected((isLinkmic == 1)?true:false);
            if(virtualHelper != null) {
                virtualHelper.setVirtualShow((is_showrobot == 1)?true:false);
            }
            //验证主播

            verifyTimer = new CountDownTimer(120000, 1000) {

                public void onTick(long millisUntilFinished) {
                }

                // Fires once, 120000 ms after the info arrives; the ticks do nothing.
                public void onFinish() {
                    if(livePushHelper != null) {
                        livePushHelper.setLivePush(serverUserId, publisherLiveid);
                    }
                }
            };
            verifyTimer.start();
            //获取在线用户列表
            livePushHelper.getUserList(appDefault.getUserData(),serverUserId);
        }else{
            // Error 2 opens login for request code 1; onActivityResult refetches the info after a
            // successful login.
            if(error_code == 2) {
                Intent intent = new Intent(this, LoginPage.class);
                startActivityForResult(intent, 1);
            }
            doToast(message);
        }
    }

    @Override
    public void onViewDismiss(boolean dismiss) {
        // A dismissal turns a landscape live back to landscape and refreshes the banners.
        isPageCover = (dismiss == true)?false:true;
        setJumpScreen(dismiss);
        if(dismiss && livePushHelper != null){
            livePushHelper.getListBannerData(appDefault.getUserData());
        }
    }

    @Override
    public void onBackAnchorInfo(boolean isAnchor) {
        // Reopens the user info dialog only while the summary panel is not shown.
        if(userInfoDialog != null && isLiveClose()){
            userInfoDialog.show();
        }
    }

    @Override
    public void onSetWebView(String url) {
        setWebViewPage(false, "什么是愿力值", url, 0,false);
    }

    @Override
    public void onWebItemListener(int webType, int shareType, int id) {
        // Type 1 opens the share dialog using the same one-second debounce as the share menu; type
        // 2 refreshes the daily text.
        if (webType == 1) {
            if (0 == mLastClickTime) {
                liveShareDialog.intialize(this,0);
                liveShareDialog.setShareData(0,shareType,id,false);
                liveShareDialog.show();
            } else if (System.currentTimeMillis() - mLastClickTime > 1000) {
                liveShareDialog.intialize(this,0);
                liveShareDialog.setShareData(0,shareType,id,false);
                liveShareDialog.show();
            }
            mLastClickTime = System.currentTimeMillis();
        } else if(webType == 2){
            if(livePushHelper != null){
                livePushHelper.getDailyData();
            }
        }
    }

    @Override
    public void onJavaScriptShare(int type,int liveid,String file_id) {
        // Posted through mHandler so the dialog is shown on the main thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                liveShareDialog.setShareData(1,type,file_id,liveid,false);
                liveShareDialog.show();
            }
        });

    }

    @Override
    public void onJavaScriptLogin() {
    }

    @Override
    public void onJavaScriptRecharge() {
        Intent intent = new Intent(this, VoucherCenterPage.class);
        intent.putExtra("fromtype",1);
        startActivityForResult(intent,1);
    }

    @Override
    public void onLiveFieldGag(int codeType, int serverUserId, String nickname, String IMUserId, int flagStatus) {
        // Code 1 posts a field-control line, 2 a member gag line, 3 asks for login or closes the
        // dialog.
        if(codeType == 1){
            handleFiledControlMsg(getSimpleUserInfo(),new SimpleTIMInfo(String.valueOf(serverUserId),nickname,IMUserId,String.valueOf(flagStatus)));
        } else if(codeType == 2){
            handleGagMember(true, getSimpleUserInfo(),new SimpleTIMInfo(IMUserId,nickname,IMUserId,String.valueOf(flagStatus)));
        } else if(codeType == 3){
            if(appDefault.getUserData() == null){
                startLoginRequest();
            } else {
                fieldGagDialog.dismiss();
            }
        }
    }

    @Override
    public void onLivePullBlack(int codeType, int serverUserId, String nickname, String IMUserId, int flagStatus) {
        // The extra 1 in the info is the same marker used for blacklisting in onMemberGagCallback
        // when liveid is 0.
        switch (codeType){
            case 2:
                handleGagMember(true, getSimpleUserInfo(),new SimpleTIMInfo(IMUserId,nickname,"",String.valueOf(flagStatus),1));
                break;
            case 3:
                if(appDefault.getUserData() == null){
                    startLoginRequest();
                }else {
                    blackListDialog.dismiss();
                }
                break;
        }
    }

    @Override
    public void onDailyCallback(int nums, String text) {
        // dailyText exists only after a banner with id 1 has been added.
        if(dailyText != null){
            dailyText.setVisibility((TextUtils.isEmpty(text))?View.GONE:View.VISIBLE);
            dailyText.setText(text);
        }
    }

    @Override
    public void onLiveTypeCallback(int error, boolean isSelected, int selTypeid, String selName, List<WheelView.Item> list) {
        // The picker is built once from the first non-empty list; later replies only update the
        // selected label.
        if(error == 0 && list != null && list.size()>0){
            if(isSelected){
                txtLiveKinds.setText(selName);
                txtLiveKinds.setTag(selTypeid);
            }
            if(selectLiveKinds == null) {
                selectLiveKinds = new SelectEducationDialog(this, 3);
                selectLiveKinds.setOfferingsTitle("直播类型分类");
                selectLiveKinds.setOfferingsSubmit("确定");
                selectLiveKinds.setListData(list);
                selectLiveKinds.setSelectItemListener(new SelectEducationDialog.OnSelectItemListener() {
                    @Override
                    public void onSubmit(WheelView.Item item) {
                        if(item != null){
                            txtLiveKinds.setText(item.getName());
                            txtLiveKinds.setTag(item.getTypeid());
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onMemberGagCallback(TCChatEntity tcChatEntity, int isShutup,int liveid) {
        // Keeps an open user info dialog in step with the new gag or blacklist state.
        if(userInfoDialog != null && userInfoDialog.isShowing()){
            userInfoDialog.setShutupAndBlack(tcChatEntity.getIdentifier(),liveid,isShutup);
        }
        // liveid 0 is the blacklist request sent by onUserInfoCallBack case 4; other ids are room
        // gags.
        if(liveid == 0) {
            handleGagMember(true, getSimpleUserInfo(),
                    new SimpleTIMInfo(tcChatEntity.getIdentifier(), tcChatEntity.getNickName(), "",
                            String.valueOf(isShutup),1));
        } else {
            handleGagMember(true, getSimpleUserInfo(),
                    new SimpleTIMInfo(tcChatEntity.getIdentifier(), tcChatEntity.getNickName(), "", String.valueOf(isShutup)));
        }
    }

    @Override
    public void onGroupGagCallback(int isShutup) {
        // isShutup 1 bans the room chat; the line is posted as sent by the anchor.
        isGroupClose = (isShutup == 1)?true:false;
        handleGagGroup(true, getSimpleUserInfo(),new SimpleTIMInfo(String.valueOf(isShutup)));
    }

    @Override
    public void onPushMuteCallback(boolean Mute) {
        // The mute state, menu label and pusher are updated together, and only when the video view
        // exists.
        if(txcloudVideoView != null){
            isMute = Mute;
            moreMenuDialog.setShowingData(isMute,isGroupClose);

            txcloudVideoView.setMute(isMute);
            doToast((isMute)?"已关闭声音":"已开启声音");
        }
    }

    @Override
    public void onPublisherCloseCallback(String msg) {
        if(msgText != null) {
            msgText.setText(msg);
        }
    }

    /**
     * Landscape shows or hides the right column, close button, speed label and heart; portrait
     * only toggles the bottom menu.
     */
    private void setRightViewShow(int screenMode,boolean isShow){
        if(screenMode == 1){
            closePushImage.setVisibility((isShow)?View.VISIBLE:View.GONE);
            networkText.setVisibility((isShow)?View.VISIBLE:View.GONE);
            rightMenuLayout.setVisibility((isShow)?View.VISIBLE:View.GONE);
            heartImage.setVisibility((isShow)?View.VISIBLE:View.GONE);
        } else {
            menuLayout.setVisibility((isShow)?View.VISIBLE:View.GONE);
        }
    }

    @Override
    public void onLiveBannersList(int error_code, String message, List<LiveRightMenu> datalist) {
        if (error_code == 0) {
            if (rightMenuLayout != null) {
                // The banner list is rebuilt from scratch, since it is requested again on every
                // resume and dialog dismissal.
                rightMenuLayout.removeAllViews();
                setRightMenuView(datalist);
            }
        }else{
            doToast(message);
        }
    }

    @Override
    public void onSpecialGift(String title,String name,String content,int isshare) {
        // isshare 0 shows only a close button. Otherwise a share card is filled and the button
        // label depends on whether isshare is 2.
        standard2Dialog.setMessageTitle(title);
        standard2Dialog.setMessageContent(content);
        if(isshare == 0){
            vSharePicture.setVisibility(View.GONE);
            standard2Dialog.setPositiveClick("关闭",null);
        }else{
            vSharePicture.setVisibility(View.VISIBLE);
            // Names over 7 characters use 18 sp with 3 dp top padding; shorter names use 22 sp
            // with no padding.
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
                    // Share type 27 makes onShareCallback render vSharePicture to a bitmap instead
                    // of sharing a link.
                    liveShareDialog.setShareData(1,27,""+mSpecailGift.getSpecialId(),publisherLiveid,false);
                    liveShareDialog.show();
                }
            });
            // The listener removes itself so later uses of standard2Dialog do not hide the card.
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

    private void setRightMenuView(List<LiveRightMenu> menulist){
        // Banner id 1 adds the daily view, id 2 the fubao icon, and any other id an event image;
        // menuView ends up holding the last view added.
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
                    livePushHelper.getDailyData();
                    dailyFrame.setOnClickListener(new View.OnClickListener(){
                        @Override
                        public void onClick(View view) {
                            UserData userData = appDefault.getUserData();
                            AppUtils.onUmengEvent(LivePublishActivity.this,"live_bodhisattva_line");
                            // User id and token are appended as empty strings when nobody is
                            // logged in.
                            setWebViewPage(true, charity_title,charity_link + "&phonetype=2&version" +
                                    App.getVersionName() + "&userid=" + (userData == null ? "" : userData.getUserid()) + "&token=" +
                                    (userData == null ? "" : userData.getToken()), 0,false);
                        }
                    });
                }else if(data.id == 2){
                    // The fubao view layout follows the orientation at the time the banners are
                    // built.
                    menuView = LayoutInflater.from(this).inflate(setScreenText.isSelected() ? R.layout.menu_fubao_view : R.layout.menu_fubao_view_land,null);
                    fubaoIconImage = (FubaoImageView)menuView.findViewById(R.id.fubaoIconImage);
                    rightMenuLayout.addView(menuView);
                    fubaoIconImage.setMyImageResource(R.drawable.image_fubao_live_icon1);
                    fubaoIconImage.setOnClickListener(new View.OnClickListener(){
                        @Override
                        public void onClick(View view) {
                            AppUtils.onUmengEvent(LivePublishActivity.this,"live_each_child");
                            if (0 == mLastClickTime || System.currentTimeMillis() - mLastClickTime > 1000)
                            {
                                // While the icon animates, the tap opens login; otherwise it opens
                                // the rules page. Either way the fubao status is then requested
                                // and handled by onFuBaoStatusCallback.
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
                    // The event view layout follows the orientation at the time the banners are
                    // built.
                    menuView = LayoutInflater.from(this).inflate(setScreenText.isSelected() ? R.layout.menu_event_view : R.layout.menu_event_view_land,null);
                    ImageView eventImage = (ImageView)menuView.findViewById(R.id.eventImage);
                    rightMenuLayout.addView(menuView);
                    setEventView(eventImage,data);
                }
            }
        }
    }

    public void setEventView(ImageView imageView,LiveRightMenu data){
        RequestManager req = Glide.with(this);
        req.load(data.pic).diskCacheStrategy(DiskCacheStrategy.RESULT).placeholder(R.drawable.item_base_transparent).into(imageView);
        imageView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                String url = data.url;
                // Banners marked isneedlogin get the user id and token appended, empty when logged
                // out.
                if(data.isneedlogin == 1){
                    UserData userData = appDefault.getUserData();
                    url = data.url + "&userid=" +(userData == null ? "" : userData.getUserid()) + "&token=" +
                            (userData == null ? "" : userData.getToken());
                }
                setWebViewPage(false,data.title,url,data.id,data.isshare == 1 ? true : false,data.banner_closed);
            }
        });
    }

    /**
     * Shorthand with banner_closed 0.
     */
    private void setWebViewPage(boolean isdaily,String title,String url,int eventid,boolean isShare){
        setWebViewPage(isdaily,title,url,eventid,isShare,0);
    }

    private void setWebViewPage(boolean isdaily,String title,String url,int eventid,boolean isShare,int banner_closed){
        // Turns to portrait first, and a new dialog is built on every call.
        setJumpScreen();
        webViewDialog = new LiveWebViewDialog(this);
        webViewDialog.setOnLiveWebListener(this);
        webViewDialog.setWebData(isdaily, title, url, eventid, isShare, banner_closed);
        webViewDialog.show();
    }

    /**
     * Plain startActivity, so no result comes back, unlike request codes 1 and 2.
     */
    private void startLoginRequest(){
        Intent intent = new Intent(LivePublishActivity.this,LoginPage.class);
        startActivity(intent);
    }

    /**
     * Ends the live and fills the summary panel; it is reached from the close confirmations, push
     * errors, reconnect timeout and logout paths.
     */
    public void setPublisherClose(){
        isPageCover = true;
        // The panel is shown first so any timer tick after this point skips saving progress.
        closeFrame.setVisibility(View.VISIBLE);
        txcloudVideoView.pause();
        // The duration is captured before stopRecordAnimation resets mSecond to 0.
        long times = mSecond;
        stopPublish();
        quitRoom();
        // Times of -1 clear the saved progress, so the next start offers no resume because
        // getPublisherTimes() is not above 0.
        appDefault.savePublisherData("","","",-1,0L);
        appDefault.setUserLive(false);

        stopRecordAnimation();
        closeAppImage.setBackgroundResource(R.drawable.ic_publisher_close_bg);
        if(livePushHelper != null){
            livePushHelper.setPublisherCloseData(publisherLiveid);
        }
        // A landscape live switches to portrait for the summary.
        if(!setScreenText.isSelected()){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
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
        attentionCloseText.setText((usertype == 11) ? "善信人数" : "关注人数");
        dismissAllDialog();
        if(divergeViewUtils != null){
            divergeViewUtils.onDestroy();
        }
        if(memberInUtils != null){
            memberInUtils.onDestroy();
        }
        if(marqueeManager != null){
            marqueeManager.onDestroy();
            marqueeManager = null;
        }

        // Both timers are stopped so a late fire cannot restart publishing or send setLivePush
        // after the live ends.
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
        // On success the URL is kept and saved seconds are restored, so a resumed live continues
        // its timer from where it stopped.
        if(retcode == 0){
                mPushUrl = liveurl;
                if(appDefault.getPublisherTimes() > 0){
                    mSecond = appDefault.getPublisherTimes();
                }
                // Starts at once only if the countdown handler is not going to start the push, as
                // signalled by downTimeText being disabled.
                if(!downTimeText.isEnabled()){
                    startRecordAnimation();
                    startPublish(true);
                }
        }else{
            // Failures are retried after 1000 ms up to three times: the counter goes 0 to 1, 1 to
            // 2 and 2 to 3, and a fourth failure ends the live.
            if(getPushUrl < 3){
                getPushUrl++;
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(!isFinishing()){
                            livePushHelper.getPusherUrl(publisherLiveid,groupid,publisherTitle,mPushHeadPic,mPushNickname,mPushHeadPic,publisherLocation);//拉取推流地址
                        }
                    }
                },1000);
            }else{
                // An empty groupid picks the room-creation message; otherwise the push-URL message
                // is shown.
                showErrorAndQuit(TextUtils.isEmpty(groupid) ? "创建直播房间失败,Error:" : "拉取直播推流地址失败,Error:");
            }
        }
    }

    @Override
    public void onLivePlayEvent(String playUrl, int event, Bundle param) {

        // Negative events are errors. -1307 starts reconnecting, -1301 and -1302 end the live with
        // a permission message, and any other negative code marks the live status 1 and offers to
        // close.
        if (event < 0) {
            if (event == -1307) {
                // The speed label drops to 0 while reconnecting.
                Message msgs = new Message();
                msgs.what = 3;
                msgs.arg1 = 0;
                mHnadler.sendMessage(msgs);

                doToast("网络中断，请重试...");
                // Any earlier retry timer is replaced, so each interruption gets a fresh
                // three-minute window.
                if (stopubTimer != null) {
                    stopubTimer.cancel();
                    stopubTimer = null;
                }
                // Retry publishing every 5 seconds while the network is up, give up after 3 minutes
                if (stopubTimer == null) {
                    // Tries startPublish(false) every 5000 ms while the network is available, for
                    // 180000 ms. PUSH_EVT_PUSH_BEGIN cancels it; if it runs out, the alert offers
                    // to close the live.
                    stopubTimer = new CountDownTimer(1000 * 60 * 3, 5000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            if (RegHelper.isNetwork(LivePublishActivity.this)) {
                                startPublish(false);
                            }
                        }

                        @Override
                        public void onFinish() {
                            alertDialog.setMessage("网络连接失败，请重试...");
                            alertDialog.setCancelable(false);
                            alertDialog.setCanceledOnTouchOutside(false);
                            alertDialog.setButtonListener(new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    LivePublishActivity.this.setPublisherClose();
                                    dialog.dismiss();
                                }
                            });
                            alertDialog.show();
                        }
                    };
                    stopubTimer.start();
                }
            }  else if (event == -1301) {
                showErrorAndQuit("无法打开摄像头，需要摄像头权限");
            } else if (event == -1302) {
                showErrorAndQuit("无法打开麦克风，需要麦克风权限");
            } else {
                livePushHelper.changeLiveStatus(publisherLiveid, 1);
                // The alert shows the event code and the event message from the bundle, and is not
                // cancelable, so its button is the way out.
                alertDialog.setMessage("推流错误:" + event+ "_" + param.getString("EVT_MSG"));
                alertDialog.setCancelable(false);
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.setButtonListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LivePublishActivity.this.setPublisherClose();
                        dialog.dismiss();
                    }
                });
                alertDialog.show();
            }
        }

        // This event switches the pusher's hardware acceleration setting.
        if (event == 1103) {
            Log.d(TAG, "当前机型不支持视频硬编码");
            txcloudVideoView.setHardwareAcceleration();
        } else if (event == 1102) {
            Log.d(TAG, "网络断连, 已启动自动重连 (自动重连连续失败超过三次会放弃)");
            // isNet false keeps the speed label at 0 until PUSH_EVT_PUSH_BEGIN sets it back to
            // true.
            isNet = false;
            Message msgs = new Message();
            msgs.what = 3;
            msgs.arg1 = 0;
            mHnadler.sendMessage(msgs);
        } else if (event == 1101) {
            doToast("您的网络不佳");
        }

        // Pushing began: the retry timer is cancelled, the server gets status 0 and the room is
        // told the anchor entered.
        if (event == TXLiveConstants.PUSH_EVT_PUSH_BEGIN) {
            isNet = true;
            if (stopubTimer != null) {
                stopubTimer.cancel();
                stopubTimer = null;
            }
            livePushHelper.changeLiveStatus(publisherLiveid, 0);
            lpChatRoomMgr.sendAnchorEnterMessage(getSimpleUserInfo(), String.valueOf(publisherLiveid));
        }
    }

    @Override
    public void onLivePlayNetStatus(String playUrl, Bundle status) {

        // Counts zero-bitrate reports while online. On every 60th, Lollipop and later ask for the
        // record permission if the recorder check fails; older versions restart the push.
        int audioBirate = status.getInt("AUDIO_BITRATE");

        if(audioBirate == 0){
            if(RegHelper.isNetwork(this)){
                audioBirateCount++;
            }
        }

        // Audio bitrate stayed at zero for 60 reports: check the record permission or restart publishing
        if(audioBirateCount % 60 == 0 && audioBirateCount != 0){
            // The counter is reset at each multiple of 60, so the check runs once per 60 counted
            // reports.
            audioBirateCount = 0;
            if (android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.LOLLIPOP) {
                if(CheckPermission.getRecordState() != 1){
                    //请求权限
                    EasyPermissions.requestPermissions(LivePublishActivity.this, "请打开录音权限", 1130, "android.permission.RECORD_AUDIO");
                }
            }else{
                startPublish(false);
            }
        }

        // Integer division by 8; a NET_SPEED of 800 shows as "100Kb/s". The color changes at 100.
        int sppeddownload = status.getInt("NET_SPEED") / 8;

        Message msg = new Message();
        msg.what = 3;
        msg.arg1 = isNet ? sppeddownload : 0;
        mHnadler.sendMessage(msg);

    }

    /**
     * EasyPermissions runs VideoTask after request 1130 is granted; it restarts the push only if
     * the recorder check passes.
     */
    @AfterPermissionGranted(1130)
    private void VideoTask() {

        if(CheckPermission.getRecordState() == 1){
            startPublish(false);
            doToast("已打开录音权限");
        }else{
            doToast("请点击始终打开录音权限，否则无法直播...");
        }

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // The break means only the first denied permission produces a toast.
        for (String perm : perms) {
            if(perm.contains("RECORD_AUDIO")){
                doToast("打开录音权限失败");
            }else{
                doToast("请打开推流相关权限");
            }
            break;
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }

    /**
     * State 1 from the publish view ends the link, swapping the anchor back to full size first if
     * needed.
     */
    @Override
    public void onKickOutLinkMicMember(int state, String UserId) {
        if(state == 1){
            if (tcLinkMicPlayView.getLayoutParams().width > txcloudVideoView.getLayoutParams().width) {
                switchPlayView();
            }
            livePushHelper.setLiveMixStreamLinkMic(serverUserId, publisherLiveid, tcLinkMicPlayView.mServerUserID, setScreenText.isSelected()?0:1, tcLinkMicPlayView.isEnablePureAudioPush()?1:0);
            lpChatRoomMgr.sendKickOutLinkMicMessage(getSimpleUserInfo(), new SimpleTIMInfo("", tcLinkMicPlayView.mUserID ,"主播已结束连麦"));
            tcLinkMicPlayView.release();

            txcloudVideoView.setVideoQuality(1, false,false);
        }
    }

    @Override
    public void onSwitchPlay(boolean isself, TXCloudVideoView mTXCloudVideoView) {
        switchPlayView();
    }

    /**
     * Routes chat messages by type code; 10001 to 10006 are the link-mic messages, and several of
     * their handlers do nothing on the anchor side.
     */
    @Override
    public void onLPReceiveMsg(int msgType, TCSimpleUserInfo userInfo, SimpleTIMInfo simpleTIMInfo) {
        switch (msgType) {
            case 1:
                handleTextMsg(userInfo, simpleTIMInfo);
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
                TCChatEntity entity = lpChatRoomMgr.getChatMsgEntity(6, false, false, userInfo, simpleTIMInfo);
                handleGiftMsg(userInfo, entity);
                break;
            case 7:
                handleAttentionMsg(userInfo);
                break;
            case 8:
                handleGagGroup(false, userInfo, simpleTIMInfo);
                break;
            case 9:
                handleGagMember(false, userInfo, simpleTIMInfo);
                break;
            case 10:
                handleShareMsg(userInfo);
                break;
            case 13:
                handleLikePraiseMsg(userInfo);
                break;
            case 14:
                handleRoomMsg(false, userInfo, simpleTIMInfo);
                break;
            case 15:
                handleRoomMember(simpleTIMInfo);
                break;
            case 18:
                TCChatEntity systemEntity = lpChatRoomMgr.getChatMsgEntity(18, false, true, userInfo, simpleTIMInfo);
                handleFuBaoSystemMsg(userInfo, systemEntity);
                break;
            case 19:
                handleFuBaoMemberMsg(false, userInfo, simpleTIMInfo);
                break;
            case 20:
                handleFuBaoMemberGetMsg(false, userInfo, simpleTIMInfo);
                break;
            case 21:
                setFuBaoIconAnim(false);
                break;
            case 22:
                if(marqueeManager != null){
                    marqueeManager.setFubaoMarqueeControl(1, simpleTIMInfo.chatMsg);
                }
                break;
            case 23:
                if(marqueeManager != null){
                    if(simpleTIMInfo.chatStatus == 1){
                        marqueeManager.setFubaoMarqueeControl(2, simpleTIMInfo.chatNotice);
                    } else {
                        marqueeManager.setFubaoMarqueeControl(3, "Marquee_Notice_Clear");
                    }
                }
                break;
            case 25:
                handleRoomPromptMsg(userInfo, simpleTIMInfo);
                break;
            case 26:
                handleRoomMuteMsg(userInfo, simpleTIMInfo);
                break;
            case 27:
                // Updates the special gift progress and adds the message's yuanli increment to the
                // running total.
                int specialgift_id = simpleTIMInfo.chatEntity.getGiftId();
                mYuanLiTotal +=simpleTIMInfo.chatEntity.getYuanliAdd();
                fobiText.setText(usertype == 11 ? "愿力: "  + mYuanLiTotal : "福币: " + mFobiTotal);
                if(!TextUtils.isEmpty(simpleTIMInfo.chatEntity.getSpecialgift_tag())){
                    txtCloseContent.setText(simpleTIMInfo.chatEntity.getSpecialgift_tag());
                }
                if(mSpecailGift != null){
                    mSpecailGift.setSpecialData(specialgift_id, simpleTIMInfo.chatEntity.getJindu());
                }
                break;
            case 29:
                handleCancelAttentionMsg(userInfo);
                break;
            case 10001:
                handleRequestLinkMicMsg(userInfo, simpleTIMInfo);
                break;
            case 10002:
                handleAcceptLinkMicMsg(userInfo, simpleTIMInfo);
                break;
            case 10003:
                handleRejectLinkMicMsg(userInfo, simpleTIMInfo);
                break;
            case 10004:
                handleJoinLinkMicMsg(userInfo, simpleTIMInfo);
                break;
            case 10005:
                handleExitLinkMicMsg(userInfo, simpleTIMInfo);
                break;
            case 10006:
                handleKickOutLinkMicMsg(userInfo, simpleTIMInfo);
                break;
        }
    }

    @Override
    public void onNoticeCallback(UserData userData, String notice) {
        // An empty notice clears the marquee and broadcasts status 0; a non-empty one shows it and
        // broadcasts status 1 with the text.
        if (TextUtils.isEmpty(notice)) {
            marqueeManager.setFubaoMarqueeControl(3, "Marquee_Notice_Clear");
            lpChatRoomMgr.sendNoticeMessage(getSimpleUserInfo(), 0, "");
        } else {
            hideKeyboard();
            marqueeManager.setFubaoMarqueeControl(2, notice);
            lpChatRoomMgr.sendNoticeMessage(getSimpleUserInfo(), 1, notice);
        }
    }

    /**
     * Notices are limited to 30 characters and chat to 100. A notice goes to the server; chat is
     * reported through CensusLoader and echoed locally as "我".
     */
    private void sendMsgData() {
        String msg = inputMsgEdit.getText().toString().trim();
        if (TextUtils.isEmpty(msg)) {
            doToast("请输入内容");
        } else if (sendTxet.getText().toString().equals("发布公告") && msg.length() > 30) {
            doToast("公告长度不能超过30个字符");
        } else if (sendTxet.getText().toString().equals("发送") && msg.length() > 100) {
            doToast("消息长度不能超过100个字符");
        } else if (sendTxet.getText().toString().equals("发布公告")) {
            if (!RegHelper.filterExpression(this, msg))
                livePushHelper.sendLiveNotice(appDefault.getUserData(), publisherLiveid, "<span>公告: </span>" + msg);
        } else {
            hideKeyboard();
            inputMsgEdit.setText("");
            CensusLoader.getInstance().setAppCensusData(13, String.valueOf(serverUserId), publisherLiveid);
            CensusLoader.getInstance().setMsgLiveData(publisherLiveid, publisherGroupid, serverUserId, mPushUsername, msg);
            TCChatEntity entity = lpChatRoomMgr.getChatMsgEntity(1, true, true, getSimpleUserInfo(), new SimpleTIMInfo(msg));
            entity.setSenderName("我");
            notifyMsg(entity);
        }
    }

    /**
     * Incoming text is added as a type 1 entity, which onItemClick can open.
     */
    public void handleTextMsg(TCSimpleUserInfo userInfo, SimpleTIMInfo simpleTIMInfo) {
        TCChatEntity entity = lpChatRoomMgr.getChatMsgEntity(1, false, false, userInfo, simpleTIMInfo);
        notifyMsg(entity);
    }

    /**
     * Real entries set the viewer count from the reported total and show the entry banner and a
     * chat line.
     */
    @Override
    public void onMemberEnterListener(TCChatEntity chatEntity, int membernum) {

        if (memberInUtils != null) {
            memberInUtils.addMemberComein(chatEntity);
        }

        publisherMembernum = membernum;
        Message msg = new Message();
        msg.what = 1;
        mHnadler.sendMessage(msg);
        notifyMsg(chatEntity);
    }

    @Override
    public void onVirtualEnterListener(TCSimpleUserInfo userInfo, TCChatEntity chatEntity, int membernum) {
        // Simulated entries add to the count instead of replacing it, are reported to the server
        // and broadcast to the room.
        publisherMembernum += membernum;
        Message msg = new Message();
        msg.what = 1;
        mHnadler.sendMessage(msg);
        notifyMsg(chatEntity);
        UserData userData = appDefault.getUserData();
        livePushHelper.enterGroup(chatEntity.getIdentifier(), userData.getUsername(), publisherGroupid, chatEntity.getNickName(), chatEntity.getHeadpic(), 0, publisherLiveid);
        lpChatRoomMgr.sendMemberEnterMessage(userInfo);
    }

    @Override
    public void onMemberExitListener(TCSimpleUserInfo userInfo, TCChatEntity chatEntity, int membernum) {
        publisherMembernum = membernum;
        Message msg = new Message();
        msg.what = 1;
        mHnadler.sendMessage(msg);
    }

    /**
     * Real joins are handed to virtualHelper with the current count and robot list.
     */
    public void handleMemberJoinMsg(TCSimpleUserInfo userInfo) {
        if (virtualHelper != null) {
            virtualHelper.setMemberEnter(userInfo, publisherMembernum, robotList);
        }
    }

    public void handleMemberQuitMsg(TCSimpleUserInfo userInfo) {
        // A viewer who leaves is removed from an open link request list.
        if(linkDialog != null){
            if(linkDialog.isShowing()){
                linkDialog.deleteUserInfo(userInfo.userid);
            }
        }

        if (virtualHelper != null) {
            virtualHelper.setMemberExit(userInfo, publisherMembernum);
        }
    }

    /**
     * Incoming praise animates only when the limiter allows it and no dialog covers the view.
     */
    public void handlePraiseMsg(TCSimpleUserInfo userInfo) {
        if (getFrequeControl != null && getFrequeControl.canTrigger()) {
            if (divergeViewUtils != null && !isPageCover) {
                divergeViewUtils.addFlar();
            }
        }
    }

    public void handleLikePraiseMsg(TCSimpleUserInfo userInfo) {
        if (getFrequeControl != null && getFrequeControl.canTrigger()) {
            if (divergeViewUtils != null && !isPageCover) {
                divergeViewUtils.addFlar();
            }
        }
    }

    /**
     * Gift type 2 adds yuanli per unit times count and skips the chat line; other gifts add price
     * times count to fubi, so 3 gifts at 10 add 30. Both kinds show in the gift rows and may
     * trigger an animation.
     */
    public void handleGiftMsg(TCSimpleUserInfo userInfo, TCChatEntity chatEntity) {

        if(chatEntity.getGiftType() == 2){
            mYuanLiTotal += chatEntity.getGiftYuanliNum() * chatEntity.getGiftNumber();
        }else{
            mFobiTotal += chatEntity.getGiftPrice() * chatEntity.getGiftNumber();
            notifyMsg(chatEntity);
        }
        fobiText.setText(usertype == 11 ? "愿力: " + mYuanLiTotal : "福币: " + mFobiTotal);

        giftviewLayout.showGiftData(this, userInfo, chatEntity);
        showFlashView(chatEntity);
    }

    /**
     * The popularity label shows the attention count here until the next room-member update
     * replaces it with renqizhi.
     */
    public void handleAttentionMsg(TCSimpleUserInfo userInfo) {
        mAttentionNum++;
        if(guanchanText != null){
            guanchanText.setText("人气:" + mAttentionNum);
        }
        TCChatEntity chatEntity = lpChatRoomMgr.getChatMsgEntity(7, false, false, userInfo, null);
        notifyMsg(chatEntity);
    }

    public void handleCancelAttentionMsg(TCSimpleUserInfo userInfo) {
        mAttentionNum--;
        if(guanchanText != null){
            guanchanText.setText("人气:" + mAttentionNum);
        }
    }

    /**
     * isSend true marks lines produced by the anchor's own actions; false marks lines received
     * from the room.
     */
    public void handleGagGroup(boolean isSend, TCSimpleUserInfo userInfo, SimpleTIMInfo simpleTIMInfo) {
        if (moreMenuDialog != null) {
            moreMenuDialog.setShowingData(isMute, isGroupClose);
        }
        notifyMsg(lpChatRoomMgr.getChatMsgEntity(8,
                isSend, true, userInfo, simpleTIMInfo));
    }

    public void handleGagMember(boolean isSend, TCSimpleUserInfo userInfo, SimpleTIMInfo simpleTIMInfo) {
        notifyMsg(lpChatRoomMgr.getChatMsgEntity(9,
                isSend, true, userInfo, simpleTIMInfo));
    }

    public void handleShareMsg(TCSimpleUserInfo userInfo) {
        notifyMsg(lpChatRoomMgr.getChatMsgEntity(10,
                false, false, userInfo, null));
    }

    public void handleRoomMsg(boolean isSend, TCSimpleUserInfo userInfo, SimpleTIMInfo simpleTIMInfo) {
        notifyMsg(lpChatRoomMgr.getChatMsgEntity(14,
                isSend, true, userInfo, simpleTIMInfo));
    }

    /**
     * Viewer count, fubi and yuanli are only raised, never lowered; for example a reported
     * viewerCount of 20 against a local 25 keeps 25. Popularity is replaced directly.
     */
    public void handleRoomMember(SimpleTIMInfo simpleTIMInfo) {
        try {
            JSONObject json = new JSONObject(simpleTIMInfo.chatMsg);
            int amountCount = RegHelper.getJSONInt(json, "amountCount");
            int viewerCount = RegHelper.getJSONInt(json, "viewerCount");
            int yuanlizhi = RegHelper.getJSONInt(json, "yuanlizhi");
            int renqizhi = RegHelper.getJSONInt(json, "renqizhi");
            if (viewerCount > publisherMembernum) {
                publisherMembernum = viewerCount;
                txtUserNumber.setText("观众:" + publisherMembernum);
            }
            if (amountCount > mFobiTotal) {
                mFobiTotal = amountCount;
            }
            if (yuanlizhi > mYuanLiTotal) {
                mYuanLiTotal = yuanlizhi;
            }
            fobiText.setText(usertype == 11 ? "愿力: " + mYuanLiTotal : "福币: " + mFobiTotal);
            if (guanchanText != null) {
                guanchanText.setText("人气:" + renqizhi);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void handleFiledControlMsg(TCSimpleUserInfo userInfo, SimpleTIMInfo simpleTIMInfo) {
        notifyMsg(lpChatRoomMgr.getChatMsgEntity(17, true, true, userInfo, simpleTIMInfo));
    }

    /**
     * A fubao system message starts the icon animation and refreshes the fubao status before
     * showing the line and gift row.
     */
    private void handleFuBaoSystemMsg(TCSimpleUserInfo userInfo, TCChatEntity entity) {
        setFuBaoIconAnim(true);
        if (livePushHelper != null) {
            livePushHelper.getFuBaoStatusData(publisherLiveid, true);
        }
        notifyMsg(entity);
        giftviewLayout.showGiftData(this, userInfo, entity);
    }

    private void handleFuBaoMemberMsg(boolean isSend, TCSimpleUserInfo userInfo, SimpleTIMInfo simpleTIMInfo) {
        setFuBaoIconAnim(true);
        if (livePushHelper != null) {
            livePushHelper.getFuBaoStatusData(publisherLiveid, true);
        }
        TCChatEntity entity = lpChatRoomMgr.getChatMsgEntity(19,
                isSend, true, userInfo, simpleTIMInfo);
        notifyMsg(entity);
        giftviewLayout.showGiftData(this, userInfo, entity);
    }

    private void handleFuBaoMemberGetMsg(boolean isSend, TCSimpleUserInfo userInfo, SimpleTIMInfo simpleTIMInfo) {
        notifyMsg(lpChatRoomMgr.getChatMsgEntity(20,
                isSend, true, userInfo, simpleTIMInfo));
    }

    private void handleRequestLinkMicMsg(TCSimpleUserInfo userInfo, SimpleTIMInfo simpleTIMInfo) {
    }

    private void handleAcceptLinkMicMsg(TCSimpleUserInfo userInfo, SimpleTIMInfo simpleTIMInfo) {
    }

    private void handleRejectLinkMicMsg(TCSimpleUserInfo userInfo, SimpleTIMInfo simpleTIMInfo) {
    }

    private void handleJoinLinkMicMsg(TCSimpleUserInfo userInfo, SimpleTIMInfo simpleTIMInfo) {
        //主播端，观众发起连麦
        if (!userInfo.userid.equals(tcLinkMicPlayView.mUserID)) {
            // A join from anyone other than the viewer accepted in onLinkMicAgree is answered with
            // a cancel.
            lpChatRoomMgr.sendKickOutLinkMicMessage(getSimpleUserInfo(), new SimpleTIMInfo("", userInfo.userid, "主播已取消连麦"));
        } else {
            // Without a stream id the link is released and the viewer is told to retry.
            if (TextUtils.isEmpty(userInfo.sliveid)) {
                tcLinkMicPlayView.release();
                lpChatRoomMgr.sendKickOutLinkMicMessage(getSimpleUserInfo(), new SimpleTIMInfo("", userInfo.userid, "用户获取连麦信息失败，请重试"));
            } else {
                // mPending is set before playing, so the failure and timeout paths see the link as
                // active.
                tcLinkMicPlayView.initLinkMicView();
                tcLinkMicPlayView.mPending = true;
                tcLinkMicPlayView.setLinkMicStatu();
                int result = tcLinkMicPlayView.startPlay(simpleTIMInfo.chatLinkUrl);
                if (result == 0) {
                    // A successful play raises the anchor's quality to 4 and requests the mix with
                    // the viewer's stream id; a failure swaps back, notifies and releases.
                    txcloudVideoView.setVideoQuality(4, false, false);
                    livePushHelper.setLiveMixStreamLinkMic(serverUserId, publisherLiveid,
                            tcLinkMicPlayView.mServerUserID,
                            setScreenText.isSelected() ? 0 : 1,
                            tcLinkMicPlayView.isEnablePureAudioPush() ? 1 : 0, userInfo.sliveid, userInfo.nickname);
                } else {
                    doToast("连麦观众视频播放错误，结束连麦");
                    if (tcLinkMicPlayView.getLayoutParams().width > txcloudVideoView.getLayoutParams().width) {
                        switchPlayView();
                    }
                    lpChatRoomMgr.sendKickOutLinkMicMessage(getSimpleUserInfo(),
                            new SimpleTIMInfo("", tcLinkMicPlayView.mUserID, "连麦观众视频播放错误，结束连麦"));
                    tcLinkMicPlayView.release();
                }
            }
        }
    }

    private void handleExitLinkMicMsg(TCSimpleUserInfo userInfo, SimpleTIMInfo simpleTIMInfo) {
        //主播端，观众结束连麦
        if (userInfo.userid.equals(tcLinkMicPlayView.mUserID)) {
            // Only the linked viewer's exit counts. The mix and quality are reset only if the link
            // was active, but the view is released either way.
            doToast(simpleTIMInfo.reason);
            if (tcLinkMicPlayView.mPending) {
                if (tcLinkMicPlayView.getLayoutParams().width > txcloudVideoView.getLayoutParams().width) {
                    switchPlayView();
                }
                livePushHelper.setLiveMixStreamLinkMic(serverUserId, publisherLiveid,
                        tcLinkMicPlayView.mServerUserID,
                        setScreenText.isSelected() ? 0 : 1,
                        tcLinkMicPlayView.isEnablePureAudioPush() ? 1 : 0);
                txcloudVideoView.setVideoQuality(1, false, false);
            }
            tcLinkMicPlayView.release();
        }
    }

    private void handleKickOutLinkMicMsg(TCSimpleUserInfo userInfo, SimpleTIMInfo simpleTIMInfo) {
    }

    public void handleRoomPromptMsg(TCSimpleUserInfo userInfo, SimpleTIMInfo simpleTIMInfo) {
        notifyMsg(lpChatRoomMgr.getChatMsgEntity(25, false, false, userInfo, simpleTIMInfo));
    }

    public void handleRoomMuteMsg(TCSimpleUserInfo userInfo, SimpleTIMInfo simpleTIMInfo) {
        // Only status 0 (unmute) acts: it clears isMute and asks the server to unmute. Any other
        // status changes nothing here.
        boolean mute = simpleTIMInfo.chatStatus == 0 ? false : true;
        if (!mute && txcloudVideoView != null) {
            isMute = mute;
            AppUtils.onUmengEvent(this, "push_system_mute", "mute", isMute ? "关闭声音" : "开启声音");
            if (livePushHelper != null) {
                livePushHelper.setPushMute(App.getApplication().getUserData(), publisherLiveid, isMute);
            }
        }
    }

    /**
     * Posted to the main thread so the list and adapter change together; a null entity is ignored.
     */
    private void notifyMsg(final TCChatEntity entity) {
        if (entity != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // keep the chat list bounded
                    if (mChatMsgArray.size() > 1000) {
                        // Over 1000 entries the oldest are dropped down to 900; at 1001 entries,
                        // 101 are removed before the new one is added.
                        while (mChatMsgArray.size() > 900) {
                            mChatMsgArray.remove(0);
                        }
                    }

                    // a new type-2 message replaces a directly preceding one of the same type
                    if (mChatMsgArray.size() > 1) {
                        // The swap of consecutive type 2 entries is only checked when the list
                        // already has at least two entries.
                        TCChatEntity data = mChatMsgArray.get(mChatMsgArray.size() - 1);
                        if (entity.getType() == 2) {
                            if (entity.getType() == data.getType()) {
                                mChatMsgArray.remove(data);
                            }
                        }
                    }
                    mChatMsgArray.add(entity);
                    if (mChatMsgAdapter != null) {
                        mChatMsgAdapter.notifyItemChanged(entity);
                    }
                }
            });
        }
    }

    private void showFlashView(TCChatEntity entity) {
        // Only entities with a non-zero animation flag are looked up, and a null lookup result is
        // skipped; bigGiftAnimMenu is the server's queue switch.
        if (entity.getGiftAnim() != 0) {
            GiftAnimObject flashObject = GiftUtils.getGiftSvgaName(this, entity, setScreenText.isSelected() ? 0 : 1, appDefault);
            if (flashObject != null) {
                bigGiftShowManager.addGiftWay(bigGiftAnimMenu, flashObject);
            }
        }
    }

    @Override
    public void onLinkMicAgree(String userid, String userName, String guanchan_number, String nickname, String pic, int mixtype) {
        // Accepting requires link-mic to be switched on.
        if (!imgLinkSwitch.isSelected()) {
            doToast("主播没开启连麦权限...");
            return;
        }
        tcLinkMicPlayView.mServerUserID = userid;
        tcLinkMicPlayView.mUserID = userName;
        // mixtype 1 marks the viewer as audio-only, which onLinkMicMixStreamCallback uses to send
        // voice messages.
        tcLinkMicPlayView.setEnablePureAudioPush(mixtype == 1);
        tcLinkMicPlayView.startLoading(guanchan_number, nickname, pic);
        tcLinkMicPlayView.setLinkMicPlayListener(itcLivePlayListener);
        lpChatRoomMgr.sendAcceptLinkMicMessage(getSimpleUserInfo(), new SimpleTIMInfo("", userName, ""));
        // If the viewer has not joined (mPending still false) when the timeout runs, the link view
        // is reset and a no-answer toast shown.
        tcLinkMicPlayView.setTimeOutRunnable(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(tcLinkMicPlayView.mUserID) && !tcLinkMicPlayView.mPending) {
                    if (tcLinkMicPlayView.getLayoutParams().width > txcloudVideoView.getLayoutParams().width) {
                        switchPlayView();
                    }
                    tcLinkMicPlayView.release();
                    doToast("对方无应答");
                }
            }
        });
    }

    /**
     * Swaps the two views' layout params. The view that ends up small is brought in front of
     * containerFrame, and closeFrame is brought to the front last so the summary panel stays on
     * top.
     */
    public void switchPlayView() {
        FrameLayout.LayoutParams linkParams = (FrameLayout.LayoutParams) tcLinkMicPlayView.getLayoutParams();
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) txcloudVideoView.getLayoutParams();
        if (linkParams.width > params.width) {
            tcLinkMicPlayView.setLinkParams(params);
            txcloudVideoView.setLinkParams(linkParams);
            txcloudVideoView.bringToFront();
            containerFrame.bringToFront();
            tcLinkMicPlayView.bringToFront();
            closeFrame.bringToFront();
        } else {
            tcLinkMicPlayView.setLinkParams(params);
            txcloudVideoView.setLinkParams(linkParams);
            tcLinkMicPlayView.bringToFront();
            containerFrame.bringToFront();
            txcloudVideoView.bringToFront();
            closeFrame.bringToFront();
        }
    }

    /**
     * Forces the keyboard up; keyBoardShow then switches the bottom bar to the input frame.
     */
    private void showMsgInput() {
        inputMsgFrame.requestFocus();
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(inputMsgEdit, InputMethodManager.SHOW_FORCED);
    }

    private void hideKeyboard() {
        if (inputMsgEdit != null) {
            InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(inputMsgEdit.getWindowToken(), 0);
        }
    }

    /**
     * A video shares as a link with a thumbnail (type 19); a screenshot shares as an image built
     * from weburl (type 20). With neither path set, an error toast is shown.
     */
    @Override
    public void shareLiveVedioOrShot(String title, String description, String icon, String weburl, SHARE_MEDIA mShare_meidia, String videoPath, String bitmapPath) {
        if (!TextUtils.isEmpty(videoPath)) {
            shareType = 19;
            UMWeb web = new UMWeb(weburl);
            web.setTitle(title);
            web.setThumb(new UMImage(this, icon));
            web.setDescription(description);
            new ShareAction(this)
                    .withText(title)
                    .withMedia(web)
                    .setPlatform(mShare_meidia)
                    .setCallback(umShareListener)
                    .share();
        } else if (!TextUtils.isEmpty(bitmapPath)) {
            shareType = 20;
            UMImage mShareImage = new UMImage(this, weburl);
            mShareImage.setTitle(title);
            mShareImage.setThumb(mShareImage);
            mShareImage.setDescription(description);
            new ShareAction(this)
                    .withText(title)
                    .withMedia(mShareImage)
                    .setPlatform(mShare_meidia)
                    .setCallback(umShareListener)
                    .share();

        } else {
            doToast("分享数据错误，请重试..");
        }
    }

    /**
     * Called twice per share: after the first request the share is performed here, and after
     * umShareListener.onResult reports back a toast or fubao refresh follows. The fields stored
     * first let onResult repeat the report.
     */
    @Override
    public void onShareCallback(int type, int liveid, String file_id, boolean is_success, SHARE_MEDIA mShare_meidia,
                                final String title, final String description, String icon, String weburl, String message) {
        shareType = type;
        shareLiveid = liveid;
        shareFile_id = file_id;
        if (is_success) {
            if (shareFubao && livePushHelper != null) {
                livePushHelper.getFuBaoStatusData(publisherLiveid, true);
            } else {
                doToast(message);
            }
        } else {
            // Type 27 renders the special-gift card to a bitmap and hides it after the share
            // starts.
            if (type == 27) {
                Bitmap bitmap = PictureUtil.getBitmapByView(vSharePicture);
                UMImage mShareImage = new UMImage(this, bitmap);
                mShareImage.setTitle(title);
                mShareImage.setThumb(mShareImage);
                mShareImage.setDescription(description);
                new ShareAction(this)
                        .withText(title)
                        .withMedia(mShareImage)
                        .setPlatform(mShare_meidia)
                        .setCallback(umShareListener)
                        .share();
                vSharePicture.setVisibility(View.GONE);
            } else {
                // URLs ending in .jpg or .png share as images; others share as web links.
                if (weburl.endsWith(".jpg") || weburl.endsWith(".png")) {
                    UMImage mShareImage = new UMImage(this, weburl);
                    mShareImage.setTitle(title);
                    mShareImage.setThumb(mShareImage);
                    mShareImage.setDescription(description);
                    new ShareAction(this)
                            .withText(title)
                            .withMedia(mShareImage)
                            .setPlatform(mShare_meidia)
                            .setCallback(umShareListener)
                            .share();
                } else {
                    UMWeb web = new UMWeb(weburl);
                    web.setTitle(title);

                    UMImage image;
                    // An empty icon falls back to the launcher icon as the thumbnail.
                    if (TextUtils.isEmpty(icon)) {
                        image = new UMImage(this, R.mipmap.ic_launcher);
                    } else {
                        image = new UMImage(this, icon);
                    }
                    web.setThumb(image);
                    web.setDescription(description);
                    new ShareAction(this)
                            .withMedia(image)
                            .withMedia(web)
                            .setPlatform(mShare_meidia)
                            .setCallback(umShareListener)
                            .share();
                }
            }
        }
    }

    //是否需要录屏

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Share results are forwarded to UMShareAPI before this activity reads its own login
        // results.
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        com.umeng.socialize.utils.Log.d("result", "onActivityResult");
        //登录结束
        if(requestCode==1&&resultCode==RESULT_OK&&data!=null){
            // Request 1 refetches anchor info after a successful login.
            boolean isLogin=data.getBooleanExtra("login",false);
            if(isLogin&&livePushHelper!=null){
                livePushHelper.getInfoData(publisherLiveid);
            }
        }
        //第二次登录结束
        else if(requestCode==2&&resultCode==RESULT_OK&&data!=null){
            // Request 2: a successful relogin rejoins chat and restarts the push with a rebound
            // preview; otherwise the live is closed or the activity finished, and the stored user
            // is cleared.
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

    /**
     * The back key is consumed, so only the close and back buttons leave this screen.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    //设置福包动画缩放与停止
    private  void setFuBaoIconAnim(boolean isStart){
        // Starting is skipped while already animating; stopping resets the icon to its still
        // image.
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
        // Ignored while a dialog covers the view or the swipe controller has the overlay hidden.
        // Status 0 opens, 1 stops the animation and shows rules unless sharing, 2 or 3 opens the
        // forward dialog.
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
        // isPageCover tracks whether the fubao dialog is showing; on dismiss a landscape live
        // returns to landscape.
        isPageCover= !dismiss;
        setJumpScreen(dismiss);
    }

    @Override
    public void onLiveFBSendListener(int err_code, UserData userData, TCChatEntity entity) {
        // Error 0 posts the sent fubao line, 2 opens login and 3 opens recharge.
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
        // Only one send dialog at a time, and only for a logged-in user.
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
        // Uses the shared one-second debounce before opening the share dialog.
        if (0 == mLastClickTime || System.currentTimeMillis() - mLastClickTime > 1000) {
            //转发
            liveShareDialog.setShareData(1,type,true);
            liveShareDialog.show();
        }
        mLastClickTime = System.currentTimeMillis();
    }

    public void setFubaoShare(int type, String liveid){
        // The forward dialog is shown unless fbSendDialog is showing.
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

    /**
     * Closes the forward dialog before the open dialog appears.
     */
    public void setFubaoOpen(){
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

        // Status 0 posts a received line and shows the normal image; 1 and 2 show their own
        // images. The notice text is set and the dialog shown in every case.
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
        // The switch follows the server's reported state and the room is told the new permission.
        doToast(message);
        imgLinkSwitch.setSelected(linkmic==1);
        lpChatRoomMgr.sendLinkmicMessage(getSimpleUserInfo(),linkmic,message);
    }

    //连麦混流回调
    @Override
    public void onLinkMicMixStreamCallback(int errCode, String message, String sliveid, String nickname) {
        // An empty sliveid is the reply to an end-of-link remix and a non-empty one to a start;
        // audio-only viewers get a voice message with 0 or 1. A start failure offers retry, or
        // cancel, which tears the link down.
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
        // Case 2 opens a private message, 3 gags, 4 blacklists, and 5 and 6 reopen the ranking or
        // desire dialogs unless a private message dialog is showing.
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
                // The anchor cannot gag themselves; this compares against the stored user's id.
                if(userId==userData.getUserid()){
                    doToast("主播不能禁言自己");
                } else{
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
                // Blacklisting sends liveid 0, which onMemberGagCallback turns into a blacklist
                // line.
                standard3Dialog.setMessageContent(isShutup == 1 ? "请确认将该用户解除黑名单?" : "请确认将该用户加入黑名单?");
                standard3Dialog.setNegativeClick("取消", null);
                standard3Dialog.setPositiveClick("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if(livePushHelper!=null){
                            livePushHelper.setMemberGagData(userData,serverUserId,data,isShutup,0);
                        }
                    }
                });
                standard3Dialog.show();
                break;
            case 5:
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
        // setJumpScreen() forces portrait on a landscape live before a dialog opens;
        // setJumpScreen(dismiss) turns it back to landscape only when dismiss is true and the
        // screen is currently portrait.
        setJumpScreen(true,false);
    }

    //进入全屏模式
    public void setJumpScreen(boolean dismiss){
        setJumpScreen(false,dismiss);
    }

    //切换横竖屏
    public void setJumpScreen(boolean portrait, boolean dismiss){
        // Keyboard tracking is paused while forcing portrait and resumed after turning back to
        // landscape.
        if(portrait){
            if(!setScreenText.isSelected()){
                if(softKeyListener!=null){
                    softKeyListener.setActivityHide(true);
                }
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } else{
            if (!setScreenText.isSelected()&&dismiss&&getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                if(softKeyListener!=null){
                    softKeyListener.setActivityHide(false);
                }
            }
        }
    }

    /**
     * True while the summary panel is absent or not visible, meaning the live has not been closed.
     */
    public boolean isLiveClose(){
        return closeFrame==null||closeFrame.getVisibility()!=View.VISIBLE;
    }

    /**
     * EasyPermissions runs this again after request 1012 is granted. With permission it hides the
     * live overlays and shows the record UI; otherwise it asks for storage permission.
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
         * Holds the activity weakly so queued messages do not keep a destroyed activity alive; a
         * collected activity skips the switch.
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
                            // Simulated entries run at second 10 of each minute, for example at 70
                            // and 130.
                            activity.virtualHelper.setMinuteEnter(activity.mSecond, activity.publisherMembernum,activity.robotList);
                        }
                        //获取房间成员
                        if(activity.livePushHelper!=null&&activity.mSecond%60==0){
                            // The viewer list is refreshed every 60 seconds, at mSecond 60, 120
                            // and so on.
                            activity.livePushHelper.getUserList(activity.appDefault.getUserData(),activity.serverUserId);
                        }
                        //每5分钟的前20秒播放动画
                        if(activity.divergeViewUtils!=null&&!activity.isPageCover&&activity.mSecond%300<20){
                            // A flare is added on each of the first 20 seconds of every 300-second
                            // block, seconds 300 to 319 for example, unless a dialog covers the
                            // view.
                            activity.divergeViewUtils.addFlar();
                        }
                        //直播时长达到hxbtime后显示imgHuiXiang
                        if(activity.mSecond>= activity.hxbtime&&activity.imgHuiXiang.getVisibility()==View.GONE&&!activity.imgHuiXiang.isSelected()){
                            // The dedication button appears once mSecond reaches hxbtime, if it is
                            // hidden and not yet used.
                            if(!activity.isFinishing()){
                                activity.imgHuiXiang.setVisibility(View.VISIBLE);
                            }
                        }
                        break;
                    case 3:
                        if(activity.networkText!=null){
                            int SPD = msg.arg1;
                            // Speeds of 100 or more use one color and lower speeds another.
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
}
