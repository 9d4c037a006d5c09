package com.brarador.buddhas.tencent;

import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.brarador.buddhas.dialog.UserInfoDialog;
import com.brarador.buddhas.tencent.linkmic.TCLinkMicPublishView;
import com.brarador.buddhas.tencent.linkmic.TCLivePublishListenerImpl;
import com.brarador.buddhas.tencent.logic.LPChatMsgListAdapter;
import com.brarador.buddhas.tencent.logic.LPChatRoomMgr;
import com.brarador.buddhas.tencent.logic.TCChatEntity;
import com.brarador.buddhas.tencent.logic.TCLocationHelper;
import com.brarador.buddhas.tools.SoftKeyBoardListener;
import com.brarador.buddhas.utils.AppUtils;
import com.brarador.buddhas.utils.DensityUtil;
import com.brarador.buddhas.utils.MarqueeManager;
import com.umeng.socialize.bean.SHARE_MEDIA;
import pub.devrel.easypermissions.EasyPermissions;

/*
 * 开启直播发布界面
 * 用户进行视频录制，推流，消息管理等
 * */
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

    /**
     * 直播推流视频View
     */
    TCLinkMicPublishView txcloudVideoView = null;
    ImageView setCameraImage = null;

    //默认显示状态下的按钮面板
    LinearLayout setButtonView = null;
    //隐藏屏幕按钮
    TextView setScreenText = null;
    //切换横竖屏触发的父容器
    FrameLayout containerFrame = null;
    //当前房间参与成员
    LinearLayout memberLayout = null;
    //滚动条信息容器
    LinearLayout marqueeLayout = null;
    //聊天消息视图
    RecyclerView msgListview = null;
    //点赞的动画特效容器
    RelativeLayout praiseLayout = null;
    //积压的消息条数
    TextView unreadMsgText = null;

    //右侧菜单按钮容器
    LinearLayout rightMenuLayout = null;
    //底部菜单按钮的容器
    LinearLayout menuLayout = null;
    //输入框
    EditText inputMsgEdit = null;
    //发送消息按钮
    TextView sendTxet = null;
    View imgHuiXiang = null;
    //发布公告信息页面
    IssuanceNoticeDialog noticeDialog = null;
    //用户信息对话框
    UserInfoDialog userInfoDialog = null;
    //场内禁言对话框
    LiveFieldGagDialog fieldGagDialog = null;
    //黑名单列表对话框
    LiveBlackListDialog blackListDialog = null;

    //直播模式参数
    LiveModeDialog.ModeParams modeParams = new LiveModeDialog.ModeParams();
    Handler mHandler = new Handler();
    //默认application类
    App appDefault = null;
    //直播推流辅助类
    LivePushHelper livePushHelper = null;

    MarqueeManager marqueeManager = null;
    //软键盘隐藏显示监听器
    SoftKeyBoardListener softKeyListener = null;

    //是否禁止群聊
    boolean isGroupClose = false;
    //是否静音
    boolean isMute = false;
    //是否页面遮盖
    boolean isPageCover = false;
    //发布者的直播间号
    int publisherLiveid = 0;
    //服务器验证识别的用户id
    int serverUserId = 0;
    //是否福袋分享
    boolean shareFubao = false;
    //直播群组id
    String publisherGroupid;

    /*
     * 根据屏幕模式调整直播界面各控件的位置
     * @param screenMode 1 横屏
     * */
    private void setLiveViewSeat(final int screenMode) {
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int screenHeight = getResources().getDisplayMetrics().heightPixels;
        // The soft keyboard listener is attached on every call, in either screen mode, so each
        // layout change replaces the previous listener reference.
        softKeyListener = SoftKeyBoardListener.setListener(containerFrame, LivePublishActivity.this);
        // Only landscape (1) rearranges views; any other value leaves the portrait layout from the
        // resources untouched.
        if (screenMode == 1) {

            RelativeLayout.LayoutParams marquLayout = (RelativeLayout.LayoutParams) marqueeLayout.getLayoutParams();
            marquLayout.addRule(RelativeLayout.LEFT_OF, R.id.closePushImage);
            marquLayout.addRule(RelativeLayout.RIGHT_OF, R.id.linThisRankList);
            // Passing 0 as the anchor clears any BELOW rule kept from the portrait layout, so the
            // marquee sits between the ranking list and the close button on one row.
            marquLayout.addRule(RelativeLayout.BELOW, 0);
            marquLayout.topMargin = DensityUtil.dp2px(this, 6.0F);
            marqueeLayout.setLayoutParams(marquLayout);

            RelativeLayout.LayoutParams msglistParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    (int) getResources().getDimension(R.dimen.live_msg_landscape_height));
            msglistParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            // The chat list keeps only the left 4/9 of the width, e.g. 1920 px wide gives a right
            // margin of 1066 px and a 854 px list.
            msglistParam.rightMargin = screenWidth * 5 / 9;
            msgListview.setLayoutParams(msglistParam);

            RelativeLayout.LayoutParams unReadParams = (RelativeLayout.LayoutParams) unreadMsgText.getLayoutParams();
            // The params object is changed in place without setLayoutParams, so the new margin
            // applies only on the next layout pass.
            unReadParams.bottomMargin = 0;

            RelativeLayout.LayoutParams memberParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            memberParams.addRule(RelativeLayout.ABOVE, R.id.msgListview);
            memberLayout.setLayoutParams(memberParams);

            RelativeLayout.LayoutParams praiseLayoutParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // The praise animation area stops above the bottom by 120/750 of the screen height,
            // e.g. 1080 px tall gives a 172 px margin.
            praiseLayoutParam.bottomMargin = screenHeight * 120 / 750;
            praiseLayout.setLayoutParams(praiseLayoutParam);

            RelativeLayout.LayoutParams menuParam = (RelativeLayout.LayoutParams) menuLayout.getLayoutParams();
            // The bottom menu starts where the chat list ends, at 4/9 of the width, so the two do
            // not overlap.
            menuParam.leftMargin = screenWidth * 4 / 9;
            menuLayout.setLayoutParams(menuParam);

            RelativeLayout.LayoutParams menuParam1 = (RelativeLayout.LayoutParams) rightMenuLayout.getLayoutParams();
            menuParam1.addRule(RelativeLayout.BELOW, R.id.closePushImage);
            rightMenuLayout.setLayoutParams(menuParam1);

            LinearLayout.LayoutParams imgHuiParam = (LinearLayout.LayoutParams) imgHuiXiang.getLayoutParams();
            // Also changed in place; the view keeps its old margin until it is laid out again.
            imgHuiParam.leftMargin = 0;
        }
    }

    /*
     * 点击用户名切换到用户信息页面
     * */
    @Override
    public void onItemClick(TCChatEntity data) {
        // The returned user data is not used here; only type-1 chat entries open the user info
        // dialog, other entry types are ignored.
        appDefault.getUserData();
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
        // Without a container frame the bottom button panel is toggled directly; isCover true
        // shows it, false hides it.
        if (containerFrame == null)
            setButtonView.setVisibility(isCover ? View.VISIBLE : View.GONE);
        // When the landscape/portrait container is visible, the right-side views are restored
        // instead, with mode 0 when the hide-screen text is selected and 1 otherwise.
        if (containerFrame != null && containerFrame.getVisibility() == View.VISIBLE)
            setRightViewShow(setScreenText.isSelected() ? 0 : 1, isCover);
    }

    /*
     * 其他弹窗消失时的回调
     * */
    @Override
    public void onDialogDismiss(boolean isCover) {
        // Same restore rule as the beauty dialog, but nothing happens when the container frame is
        // missing or hidden.
        if (containerFrame != null && containerFrame.getVisibility() == View.VISIBLE)
            setRightViewShow(!setScreenText.isSelected() ? 1 : 0, isCover);
    }

    /*
     * 直播模式参数设置
     * */
    @Override
    public void onLiveMode(LiveModeDialog.ModeParams modeParam) {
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
        // The page counts as covered while the notice dialog is open.
        isPageCover = !isClosed;
    }

    /*
     * 发布公告信息回调
     * @param 1 发布群公告新消息 2 更换公告新消息，需要重新弹出输入框
     * */
    @Override
    public void onNoticeIssuanceListener(int isRequested) {
        if (isRequested == 1) {
            livePushHelper.sendLiveNotice(appDefault.getUserData(), publisherLiveid, "");
        } else if (isRequested == 2) {
            // The send button label is switched to notice mode only from the plain send state, so
            // a label already in notice mode is left as is.
            if (sendTxet.getText().toString().equals("发送"))
                sendTxet.setText("发布公告");
            if (!TextUtils.isEmpty(inputMsgEdit.getText().toString())) {
                // Text already typed is parked in the edit's tag and the field cleared, so the
                // notice input starts empty while the draft is kept.
                inputMsgEdit.setTag(inputMsgEdit.getText().toString());
                inputMsgEdit.setText("");
            }
            // The 200 ms delay lets the notice dialog finish closing before the input is shown
            // again.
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
                if (livePushHelper != null)
                    livePushHelper.setGroupGagData(appUser, publisherGroupid, !isGroupClose ? 1 : 0);
                break;
            case 2:
                if (livePushHelper != null) {
                    // The event label is taken from the mute state before the toggle, then the
                    // opposite state is requested.
                    AppUtils.onUmengEvent(LivePublishActivity.this, "push_user_mute", "mute", isMute ? "关闭声音" : "开启声音");
                    livePushHelper.setPushMute(appUser, publisherLiveid, !isMute);
                }
                break;
            case 3:
                setJumpScreen();
                fieldGagDialog.setPushFieldGagData(1, serverUserId, publisherLiveid);
                fieldGagDialog.show();
                break;
            case 4:
                setFubaoSend();
                break;
            case 5:
                // The camera icon selection is the source of truth for facing: selected means
                // front camera.
                setCameraImage.setSelected(!setCameraImage.isSelected());
                txcloudVideoView.setFrontCamera(setCameraImage.isSelected());
                break;
            case 6:
                // With existing notices the notice dialog is shown; with none the input opens
                // straight in publish-notice mode after the same 200 ms delay and draft parking as
                // case 2.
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
        // The input method is hidden after finishing so the keyboard does not stay up over the
        // next screen.
        super.finish();
        hideInputMethod();
    }
}
