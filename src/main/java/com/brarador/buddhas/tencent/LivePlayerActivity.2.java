package com.brarador.buddhas.tencent;

import android.annotation.SuppressLint;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.google.android.flexbox.FlexboxLayout;
import com.brarador.buddhas.BaseActivity;
import com.brarador.buddhas.R;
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
import com.brarador.buddhas.tencent.logic.LPChatMsgListAdapter;
import com.brarador.buddhas.tencent.logic.LPChatRoomMgr;
import com.brarador.buddhas.tencent.logic.TCChatEntity;
import com.brarador.buddhas.tencent.logic.TCSimpleUserInfo;
import com.brarador.buddhas.tencent.logic.UserListAdapter;
import com.brarador.buddhas.tools.SoftKeyBoardListener;
import com.brarador.buddhas.utils.BigGiftShowManager;
import com.brarador.buddhas.utils.DivergeViewUtils;
import com.brarador.buddhas.utils.MarqueeManager;
import com.brarador.buddhas.utils.MemberInUtils;
import com.brarador.buddhas.widget.GiftBarAdapter;
import com.brarador.buddhas.widget.GiftViewLayout;
import com.brarador.buddhas.widget.RecordedButton;
import com.brarador.buddhas.widget.SpecialGiftView;
import com.brarador.buddhas.widget.WishGiftView;
import com.brarador.buddhas.widget.hipraiseamination.HiPraiseAnimationView;
import com.opensource.svgaplayer.SVGAImageView;
import java.util.ArrayList;
import pub.devrel.easypermissions.EasyPermissions;

public class LivePlayerActivity extends BaseActivity implements LivePlayerPresent.LivePlayView,
        TCLivePlayListenerImpl.ITCLivePlayListener, LPChatRoomMgr.OnLPChatRoomListener,
        EasyPermissions.PermissionCallbacks, VirtualHelper.OnVirtualListener, LPChatMsgListAdapter.ItemOnClickListener,
        View.OnClickListener, GiftViewDialog.OnGiftViewCallBack, GuideRegisterDialog.OnGuideRegisterListener,
        IssuanceNoticeDialog.OnNoticeIssuanceListener, AnchorInfoDialog.OnAnchorInfoCallBack,
        LiveShareDialog.OnLiveShareListener, ShareVideoDialog.OnShareLiveVedioOrShot,
        LiveFBSendDialog.OnLiveFBSendListener, LiveFBGivedDialog.OnLiveFBGivedListener,
        LiveFBOpenDialog.OnLiveFBOpenListener, LiveFBStatusDialog.OnLiveFBStatusListener,
        AttentionDialog.OnAttentionListener, SoftKeyBoardListener.OnSoftKeyBoardChangeListener,
        LiveWebViewDialog.OnLiveWebListener, LiveRankingDialog1.OnLiveRankingListener,
        LiveDesireDialog.OnLiveRankingListener, LiveFieldGagDialog.OnLiveFieldGagListener,
        LiveMoreMenuAdminDialog.OnLiveMenuListener, MessageDialog.OnLiveMessageListener,
        UserInfoDialog.OnUserInfoCallBack {
    // 默认背景图
    ImageView defaultImage = null;
    // 播放直播流控件
    TCLinkMicPlayView tcVideoView = null;
    // 加载中图标
    ImageView mLoadingView = null;
    // 连麦控件
    TCLinkMicPublishView tcLinkMicPlayView = null;
    // 左右滑动动画控件
    TCSwipeAnimationController tcswipeAnimationController = null;
    // 视频录制整个viewGroup父控件
    View vRecordContent = null;
    // 遮罩层
    FrameLayout containerView = null;
    // 滑动的parentView
    RelativeLayout viewFrame = null;
    // 礼物动画控制器
    BigGiftShowManager bigGiftShowManager = null;
    // 弹出的心心控制器
    DivergeViewUtils divergeViewUtils = null;
    // 控制礼物弹出横栏
    GiftViewLayout giftviewLayout = null;
    // 会员入场控制
    LinearLayout memberLayout = null;
    MemberInUtils memberInUtils = null;
    // 跑马灯横幅
    MarqueeManager marqueeManager = null;
    // 聊天消息列表控件
    RecyclerView msgListview = null;
    // 进入聊天室用户列表
    RecyclerView rvUserList = null;
    // 未读信息滚动控件
    TextView txtUnReadMessage = null;
    // 点击弹出心形控件
    ImageView heartImage = null;
    // 主播头像
    LinearLayout userLayout = null;
    ImageView userImage = null;
    TextView userName = null;
    // 主播人气及在线人数
    TextView txtPopularity = null;
    TextView txtUserNumber = null;
    TextView sambaoText = null;
    // 主播特效礼物
    SpecialGiftView mSpecailGift = null;
    // 关注按钮
    TextView followText = null;
    // 排行榜View
    LinearLayout rankingLayout = null;
    // 用户排行榜
    TextView linThisRankList = null;
    // 福币总数
    TextView fobiText = null;
    // 操作控件父类控件
    LinearLayout rightMenuLayout = null;
    // 底部菜单父控件
    View menuLayout = null;
    ImageView recordVideoImage, giftImage, linMicImage, shareImage, moreOpeartImage;
    TextView messageImage;
    View backImage = null;
    // 底部编辑框布局
    LinearLayout inputMsgLayout = null;
    EditText inputMsgEdit = null;
    TextView sendText = null;
    FlexboxLayout mFlexboxLayout = null;
    // 全屏mask
    View closeFrame = null;
    // 录制按钮
    RecordedButton rbRecordVideo = null;
    // 录制状态提示
    TextView txtRecordStatu = null;
    // 录制_时间
    TextView txtRecordTime = null;
    // 录制_关闭,手机截屏
    View imgRecoredClose = null;
    View imgScreenshot = null;
    // 分享图片用View
    View vSharePicture = null;
    TextView txtShareTitle = null;
    TextView txtShareContent = null;
    ImageView txtShareHeader = null;

    // 聊天列表数组
    ArrayList<TCChatEntity> mArrayListChatEntity = new ArrayList<>();
    // 聊天对象适配器
    LPChatMsgListAdapter mChatMsgListAdapter = null;
    // 用户列表适配器
    UserListAdapter userListAdapter = null;
    // 软键盘监听对象
    SoftKeyBoardListener softKeyListener = null;
    // 注册引导对话框
    GuideRegisterDialog guiderDialog = null;
    // 排行榜对话框
    LiveRankingDialog1 rankingDialog = null;
    // 心愿礼物动画view
    WishGiftView vWishGiftView = null;
    // 聊天室对象
    LPChatRoomMgr mTCChatRoomMgr = null;

    /**
     * 0 until the room is known; it is passed unchanged to the ranking dialog.
     */
    int liveVChatRoomID = 0;
    int serverUserId = 0; // 直播主播id
    /**
     * 11 switches the total label to 愿力; the default 10 shows 福币.
     */
    int usertype = 10;
    // 福币总数
    int mFobiTotal = 0;
    // 愿力总数
    int mYuanLiTotal = 0;

    /**
     * 获取View
     *
     * @param screenMode
     */
    @SuppressLint("ClickableViewAccessibility")
    public void initView(final int screenMode) {
        defaultImage = (ImageView) findViewById(R.id.defaultImage);
        tcVideoView = (TCLinkMicPlayView) findViewById(R.id.tcVideoView);
        tcLinkMicPlayView = (TCLinkMicPublishView) findViewById(R.id.tcLinkMicPlayView);
        mLoadingView = (ImageView) findViewById(R.id.loadingImageView);
        containerView = (FrameLayout) findViewById(R.id.containerView);
        vRecordContent = findViewById(R.id.vRecordContent);
        viewFrame = (RelativeLayout) findViewById(R.id.viewFrame);

        SVGAImageView svgaImageView = (SVGAImageView) findViewById(R.id.svgaImageView);
        // The big gift player draws into the single SVGA view from the layout; every full-screen
        // gift animation goes through this manager.
        bigGiftShowManager = new BigGiftShowManager(this, svgaImageView);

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
                // Plain concatenation with no separator, so two different url, mark and user id
                // combinations can produce the same key and share one gift bar; gifts with equal
                // keys stack on the bar that is already shown instead of opening a new one.
                return modelI.getGiftUrl() + modelI.getSpecifiedMark() + userInfoI.getUserid();
            }

            @Override
            public void onSpecifiedNum(TCChatEntity entity) {
                //特殊数额发送消息, 显示闪屏
                showFlashView(entity);
            }
        });

        HiPraiseAnimationView tcHeartLayout = (HiPraiseAnimationView) findViewById(R.id.tcHeartLayout);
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
        // The listener is set before the chat manager and dialogs are used by the callback, and it
        // relies on both being ready by the time a countdown ends.
        vWishGiftView.setListener(new WishGiftView.OnEndCountDownListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onSendWishGift(int error, int giftId, int giftPrice, String giftUrl,
                                       String giftName, String desccontent) {
                // error 0 means the wish gift went through and is shown locally; error 2 opens the
                // register guide; any other value is ignored.
                if (error == 0) {
                    TCChatEntity entity = new TCChatEntity();
                    entity.setGiftId(giftId);
                    entity.setGiftType(2);
                    entity.setGiftUrl(giftUrl);
                    entity.setGiftNumber(1);
                    // A wish gift is paid in 愿力, not 福币, so the 福币 price is forced to 0 and the
                    // amount goes into the 愿力 field.
                    entity.setGiftPrice(0);
                    entity.setGiftYuanliNum(giftPrice);
                    entity.setGiftName(giftName);
                    entity.setGiftAnim(0);
                    entity.setMultiple("1");
                    entity.setGiftContext(desccontent);

                    TCSimpleUserInfo userInfo = getSimpleUserInfo();
                    // mTCChatRoomMgr must already be created before any wish gift callback fires,
                    // or this throws.
                    TCChatEntity entity1 = mTCChatRoomMgr.getChatMsgEntity(6, true, false, userInfo,
                            new SimpleTIMInfo(entity));
                    // The chat message is appended before the gift bar animation starts, so the
                    // chat list and the gift bar both show the same gift.
                    notifyMsg(entity1);
                    // 礼物
                    giftviewLayout.showGiftData(LivePlayerActivity.this, userInfo, entity);

                    // The running total grows by price times count; a wish gift always has count
                    // 1, so a price of 50 adds exactly 50. It is kept even when the label below
                    // shows the 福币 total instead.
                    mYuanLiTotal = mYuanLiTotal + entity.getGiftYuanliNum() * entity.getGiftNumber();
                    // usertype 11 shows the 愿力 total and every other value shows the 福币 total, so
                    // the label can show mFobiTotal while only mYuanLiTotal changed.
                    fobiText.setText(usertype == 11 ? "愿力: " + mYuanLiTotal : "福币: " + mFobiTotal);
                } else if (error == 2) {
                    // guiderDialog is not created in this method, so it must already be set before
                    // a wish gift can finish its countdown.
                    guiderDialog.show();
                }
            }
        });

        // The adapter is handed the same list object as mArrayListChatEntity, so that field must
        // not be reassigned after this point or the adapter will keep showing the old list.
        mChatMsgListAdapter = new LPChatMsgListAdapter(this, msgListview, mArrayListChatEntity);
        // The screen mode must be set before any message arrives so that rows are laid out for
        // this mode from the start.
        mChatMsgListAdapter.setScreenMode(screenMode);
        // 未读信息滚动控件
        mChatMsgListAdapter.setTxtUnReadMessage(txtUnReadMessage);
        // 添加事件
        mChatMsgListAdapter.setItemOnClickListener(this);
        // Chat is a vertical list; the user list below is horizontal and not reversed.
        msgListview.setLayoutManager(new LinearLayoutManager(this));
        msgListview.setAdapter(mChatMsgListAdapter);

        // 进入直播间用户列表
        userListAdapter = new UserListAdapter(this);
        userListAdapter.setListener(new UserListAdapter.OnClickRankingListener() {
            @Override
            public void onClickRanking(UserListAdapter.RankObject object) {
                // rankingDialog may not exist yet, so a tap on the user list before it is created
                // does nothing.
                if (rankingDialog != null) {
                    // The dialog is reloaded with the current room, anchor and user type on every
                    // tap, so it shows the values as they stand at the time of the click.
                    rankingDialog.setRankingData(liveVChatRoomID, serverUserId, usertype);
                    rankingDialog.show();
                }
            }
        });
        rvUserList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        rvUserList.setAdapter(userListAdapter);
        // Deferred with post() so it runs after the first layout pass; the swipe controller and
        // the soft-keyboard listener are created only here, so softKeyListener and
        // tcswipeAnimationController stay null until this runnable has run.
        tcVideoView.post(new Runnable() {
            @Override
            public void run() {
                int pageWidth = getResources().getDisplayMetrics().widthPixels;
                int pageHeight = getResources().getDisplayMetrics().heightPixels;
                // Sizes the player to the full display in pixels (for example 1080x1920),
                // replacing whatever size the layout gave it, so the video always fills the screen
                // whatever the screen mode.
                tcVideoView.setLayoutParams(new FrameLayout.LayoutParams(pageWidth, pageHeight));

                tcswipeAnimationController = new TCSwipeAnimationController(LivePlayerActivity.this);
                tcswipeAnimationController.setAnimationView(viewFrame);
                // The swipe controller is given only the width, since left and right swipes are
                // measured horizontally.
                tcswipeAnimationController.setScreenSize(pageWidth);
                // 初始化软键盘监听对象
                softKeyListener = SoftKeyBoardListener.setListener(viewFrame, LivePlayerActivity.this);
            }
        });
    }
}
