package com.brarador.buddhas.tencent;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.brarador.buddhas.App;
import com.brarador.buddhas.BaseActivity;
import com.brarador.buddhas.R;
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
import com.brarador.buddhas.dialog.MessageDialog;
import com.brarador.buddhas.dialog.ShareVideoDialog;
import com.brarador.buddhas.dialog.Standard2Dialog;
import com.brarador.buddhas.dialog.Standard3Dialog;
import com.brarador.buddhas.dialog.StandardNoticeDialog;
import com.brarador.buddhas.dialog.UserInfoDialog;
import com.brarador.buddhas.tencent.linkmic.TCLinkMicPlayView;
import com.brarador.buddhas.tencent.linkmic.TCLinkMicPublishView;
import com.brarador.buddhas.tencent.linkmic.TCLivePublishListenerImpl;
import com.brarador.buddhas.tencent.logic.LPChatMsgListAdapter;
import com.brarador.buddhas.tencent.logic.LPChatRoomMgr;
import com.brarador.buddhas.tencent.logic.TCChatEntity;
import com.brarador.buddhas.tencent.logic.TCFrequeControl;
import com.brarador.buddhas.tencent.logic.TCLocationHelper;
import com.brarador.buddhas.tencent.logic.TCUserInfoMgr;
import com.brarador.buddhas.tencent.logic.UserListAdapter;
import com.brarador.buddhas.tools.SoftKeyBoardListener;
import com.brarador.buddhas.utils.BigGiftShowManager;
import com.brarador.buddhas.utils.DensityUtil;
import com.brarador.buddhas.utils.DivergeViewUtils;
import com.brarador.buddhas.utils.MarqueeManager;
import com.brarador.buddhas.utils.MemberInUtils;
import com.brarador.buddhas.widget.GiftBarAdapter;
import com.brarador.buddhas.widget.GiftViewLayout;
import com.brarador.buddhas.widget.MyCountTimer;
import com.brarador.buddhas.widget.hipraiseamination.HiPraiseAnimationView;
import com.opensource.svgaplayer.SVGAImageView;
import java.util.ArrayList;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Live publishing screen for the broadcaster. It acts as the callback target for push, chat room,
 * location, keyboard, permission and every dialog it opens, so each dialog created here reports
 * back into this one instance.
 */
public class LivePublishActivity extends BaseActivity implements
        TCLivePublishListenerImpl.ITCLivePlayListener,
        View.OnClickListener,
        TCLocationHelper.OnLocationListener,
        LivePushHelper.OnLivePushListener,
        LiveModeDialog.OnLiveModeCallBack,
        LiveBeautyDialog.OnLiveBeautyCallBack,
        LPChatRoomMgr.OnLPChatRoomListener,
        LPChatMsgListAdapter.ItemOnClickListener,
        LiveMoreMenuDialog.OnLiveMenuListener,
        LiveShareDialog.OnLiveShareListener,
        LiveFBSendDialog.OnLiveFBSendListener,
        LiveFBGivedDialog.OnLiveFBGivedListener,
        LiveFBOpenDialog.OnLiveFBOpenListener,
        LiveFBStatusDialog.OnLiveFBStatusListener,
        SoftKeyBoardListener.OnSoftKeyBoardChangeListener,
        IssuanceNoticeDialog.OnNoticeIssuanceListener,
        VirtualHelper.OnVirtualListener,
        LiveWebViewDialog.OnLiveWebListener,
        LiveDesireDialog.OnLiveRankingListener,
        LiveRankingDialog1.OnLiveRankingListener,
        LiveFieldGagDialog.OnLiveFieldGagListener,
        LinkMicListDialog.OnLickMicAgreeListener,
        EasyPermissions.PermissionCallbacks,
        LiveBlackListDialog.OnLiveBlackListener,
        UserInfoDialog.OnUserInfoCallBack,
        MessageDialog.OnLiveMessageListener,
        ShareVideoDialog.OnShareLiveVedioOrShot {
    /**
     * Passed to txcloudVideoView.initData in initData, so it must be set before initData runs.
     */
    int publisherDefinition;
    TCLinkMicPublishView txcloudVideoView = null;
    TCLinkMicPlayView tcLinkMicPlayView = null;
    LinearLayout setContentView = null;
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
    LiveMoreMenuDialog moreMenuDialog = null;
    AdmixtureDialog admixtureDialog = null;
    IssuanceNoticeDialog noticeDialog = null;
    UserInfoDialog userInfoDialog = null;
    LiveShareDialog liveShareDialog = null;
    LiveFBSendDialog fbSendDialog = null;
    LiveFBGivedDialog fbGivedDialog = null;
    LiveFBOpenDialog fbOpenDialog = null;
    LiveFBStatusDialog fbStatusDialog = null;
    LiveDesireDialog desireDialog = null;
    LiveRankingDialog1 rankingDialog = null;
    LiveFieldGagDialog fieldGagDialog = null;
    LiveBlackListDialog blackListDialog = null;
    LinkMicListDialog linkDialog = null;
    LiveBeautyDialog beautyDialog = null;
    LiveBeautyDialog.BeautyParams beautyParams = null;

    Standard2Dialog standard2Dialog = null;
    Standard3Dialog standard3Dialog = null;
    StandardNoticeDialog standardNoticeDialog = null;
    ShareVideoDialog shareVideoDialog = null;

    App appDefault = null;
    LivePushHelper livePushHelper = null;
    VirtualHelper virtualHelper = null;
    ArrayList<TCChatEntity> mChatMsgArray = new ArrayList<>();
    LPChatMsgListAdapter mChatMsgAdapter = null;
    UserListAdapter userListAdapter = null;
    DivergeViewUtils divergeViewUtils = null;
    BigGiftShowManager bigGiftShowManager = null;
    TCSwipeAnimationController animationController = null;
    TCFrequeControl setFrequeControl = null;
    TCFrequeControl getFrequeControl = null;
    MemberInUtils memberInUtils = null;
    MarqueeManager marqueeManager = null;
    /**
     * Starts empty so the countdown in initData skips publishing until a push address has been
     * filled in.
     */
    String mPushUrl = "";
    int publisherLiveid = 0;
    int serverUserId = 0;
    String mPushNickname = "";
    String mPushHeadPic = "";
    int usertype = 0;

    /**
     * 初始化数据
     */
    private void initData() {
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

        downTimeText.setEnabled(true);
        mPushHeadPic = TCUserInfoMgr.getInstance().getHeadPic();
        mPushNickname = TCUserInfoMgr.getInstance().getNickname();
        // setScreenText must already be bound here, because initData reads its selected state in
        // many places and never looks it up itself. Selected maps to mode 0 and unselected to mode
        // 1, and every dialog below uses the same mapping.
        setLiveViewSeat(setScreenText.isSelected() ? 0 : 1);
        divergeViewUtils = new DivergeViewUtils(this, praiseAnimView);
        divergeViewUtils.onResume();
        memberInUtils = new MemberInUtils(this, memberLayout);
        marqueeManager = new MarqueeManager(this, marqueeLayout);
        bigGiftShowManager = new BigGiftShowManager(this, svgaImageView);
        GiftBarAdapter adapter = new GiftBarAdapter();
        giftviewLayout.setGiftAdapterAndCallBack(adapter);
        // Mode 0 allows three gift banners at once and mode 1 allows two.
        giftviewLayout.setMaxShowCount(setScreenText.isSelected() ? 3 : 2);
        giftviewLayout.setMustAnimHide(true);
        giftviewLayout.setAllowAcrossAnimBug(false);
        giftviewLayout.setThanQueueClearFirstAndNotAddQueue(false);
        giftviewLayout.setThanMaxShowClearZero(true);
        giftviewLayout.setAcrossDValue(1);
        giftviewLayout.setHidenAnim(R.anim.anim_giftview_hidden);
        giftviewLayout.setShowDuration(3000);
        // The queue key is the gift URL plus the user id. Repeated sends of the same gift by the
        // same user therefore share one key, while different users or gifts get separate entries.
        giftviewLayout.setKeyGenerationRuleHolder(new GiftViewLayout.KeyGenerationRuleHolder() {
            @Override
            public String onRequestGenerationRule(GiftViewLayout.GiftModel modelI, GiftViewLayout.UserInfo modeyU) {
                return modelI.getGiftUrl() + modeyU.getUserid();
            }

            @Override
            public void onSpecifiedNum(TCChatEntity modelI) {
                showFlashView(modelI);
            }
        });
        virtualHelper = VirtualHelper.getInstance(this);
        virtualHelper.setOnVirtualListener(this);
        // Two separate rate limiters are set up with init(3, 1) and init(10, 1). Their limits must
        // stay independent, so each keeps its own instance.
        setFrequeControl = new TCFrequeControl();
        setFrequeControl.init(3, 1);
        getFrequeControl = new TCFrequeControl();
        getFrequeControl.init(10, 1);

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
        // serverUserId is read at this point, so it must be assigned before initData runs or the
        // blacklist starts from 0.
        blackListDialog.setInitBlackData(serverUserId);
        blackListDialog.setOnLiveBlackListListener(this);
        linkDialog = new LinkMicListDialog(this);
        linkDialog.setOnLickMicAgreeListener(this);
        standard2Dialog = new Standard2Dialog(this);
        standard3Dialog = new Standard3Dialog(this);
        standardNoticeDialog = new StandardNoticeDialog(this);
        shareVideoDialog = new ShareVideoDialog(this, setScreenText.isSelected() ? 0 : 1);
        shareVideoDialog.setOnShareLiveVedioOrShot(this);
        containerFrame.setVisibility(View.VISIBLE);
        // Posting defers this block until the view has been attached and laid out. The video view
        // is sized to the full display, and the swipe controller and touch handler are installed
        // only after that.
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
                        // Touching the root while the input bar is open closes the bar, restores
                        // the menu and hides the keyboard. The handler always returns true, so
                        // rootFrame consumes every touch sequence.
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
        // txcloudVideoView must be non-null before initData, because nothing here creates it.
        txcloudVideoView.initData(publisherDefinition,setScreenText.isSelected());
        inputMsgEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Both the IME Done action and a hardware Enter key send the message. event is
                // null for IME actions, so it is checked before it is read. Returning false leaves
                // the editor's default handling in place.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    sendMsgData();
                } else if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    sendMsgData();
                }
                return false;
            }
        });
        // Joining the group happens before the info and robot config are requested. livePushHelper
        // is used here without a null check, so it must already exist, which makes the later null
        // check redundant in practice.
        setGroupJoin();
        livePushHelper.getInfoData(publisherLiveid);
        livePushHelper.getRobotConfig();
        // This is a 4 s countdown ticking every 1 s shown in downTimeText. When it finishes,
        // publishing starts only if mPushUrl has been filled by then; otherwise the countdown just
        // hides.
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
            // appDefault must be non-null here, because only livePushHelper is checked.
            livePushHelper.getListBannerData(appDefault.getUserData());
        }
    }

    /**
     * 设置视图寄位
     * @param screenMode 屏幕模式
     */
    private void setViewSeat(int screenMode) {
        int widthPixels = getResources().getDisplayMetrics().widthPixels;
        int heightPixels = getResources().getDisplayMetrics().heightPixels;
        // The dialogs take their mode from setScreenText rather than the screenMode argument, so
        // both should agree when this is called.
        beautyDialog.setScreenMode(setScreenText.isSelected() ? 0 : 1);
        beautyDialog.setLiveBeautyCallBack(beautyParams, this);
        // A new AdmixtureDialog replaces any earlier one on every call.
        admixtureDialog = new AdmixtureDialog(this, setScreenText.isSelected() ? 0 : 1);
        txcloudVideoView.setViewSeat(screenMode, widthPixels, heightPixels);
        tcLinkMicPlayView.setViewSeat(screenMode, widthPixels, heightPixels);
        View vBottomButton = findViewById(R.id.vBottomButton);
        View setTopView = findViewById(R.id.setTopView);
        if (screenMode == 1){
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) setTopView.getLayoutParams();
            // In mode 1 the side margins are 280/1334 of the width. For example, at widthPixels
            // 1334 this gives 280 px, and at 2000 it gives 419 px because of integer division.
            params.leftMargin = (widthPixels * 280) / 1334;
            // setTopView's params are changed in place without setLayoutParams, so the change
            // takes effect only on the next layout pass.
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
            // vBottomButton's margins are also changed in place without a request for layout.
            LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) vBottomButton.getLayoutParams();
            param.topMargin = DensityUtil.dp2px(this, 5.0F);
            param.bottomMargin = DensityUtil.dp2px(this, 5.0F);
        }else {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) setTopView.getLayoutParams();
            // In other modes the side margins are 16/750 of the width. For example, at widthPixels
            // 750 this gives 16 px, and at 1080 it gives 23 px.
            params.leftMargin = (widthPixels * 16) / 750;
            params.rightMargin = (widthPixels * 16) / 750;
            RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) setContentView.getLayoutParams();
            params1.leftMargin = (widthPixels * 16) / 750;
            params1.rightMargin = (widthPixels * 16) / 750;
            params1.topMargin = DensityUtil.dp2px(this, 20.0F);
            setContentView.setLayoutParams(params1);
            // A new params object replaces the old one and aligns the view to the parent bottom.
            // Any rules from mode 1 or the XML are therefore dropped, so the bottom button's width
            // becomes MATCH_PARENT with no side margins.
            RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params2.bottomMargin = DensityUtil.dp2px(this, 50.0F);
            setButtonView.setLayoutParams(params2);
            LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) vBottomButton.getLayoutParams();
            param.topMargin = DensityUtil.dp2px(this, 20.0F);
            param.bottomMargin = DensityUtil.dp2px(this, 10.0F);
        }
    }

}
