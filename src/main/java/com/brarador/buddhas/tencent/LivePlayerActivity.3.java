package com.brarador.buddhas.tencent;

import android.os.Bundle;
import android.text.TextPaint;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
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
import com.brarador.buddhas.tencent.base.TCUtils;
import com.brarador.buddhas.tencent.linkmic.TCLinkMicPlayView;
import com.brarador.buddhas.tencent.linkmic.TCLinkMicPublishView;
import com.brarador.buddhas.tencent.linkmic.TCLivePlayListenerImpl;
import com.brarador.buddhas.tencent.logic.LPChatMsgListAdapter;
import com.brarador.buddhas.tencent.logic.LPChatRoomMgr;
import com.brarador.buddhas.tencent.logic.TCChatEntity;
import com.brarador.buddhas.tools.SoftKeyBoardListener;
import com.brarador.buddhas.utils.AppUtils;
import com.brarador.buddhas.utils.DensityUtil;
import com.brarador.buddhas.widget.RecordedButton;
import com.brarador.buddhas.widget.SpecialGiftView;
import com.brarador.buddhas.widget.WishGiftView;
import com.tencent.ugc.TXRecordCommon;
import java.util.ArrayList;
import java.util.List;
import pub.devrel.easypermissions.EasyPermissions;

public class LivePlayerActivity extends BaseActivity implements LivePlayerPresent.LivePlayView, TCLivePlayListenerImpl.ITCLivePlayListener, LPChatRoomMgr.OnLPChatRoomListener, EasyPermissions.PermissionCallbacks, VirtualHelper.OnVirtualListener, LPChatMsgListAdapter.ItemOnClickListener, View.OnClickListener, GiftViewDialog.OnGiftViewCallBack, GuideRegisterDialog.OnGuideRegisterListener, IssuanceNoticeDialog.OnNoticeIssuanceListener, AnchorInfoDialog.OnAnchorInfoCallBack, LiveShareDialog.OnLiveShareListener, ShareVideoDialog.OnShareLiveVedioOrShot, LiveFBSendDialog.OnLiveFBSendListener, LiveFBGivedDialog.OnLiveFBGivedListener, LiveFBOpenDialog.OnLiveFBOpenListener, LiveFBStatusDialog.OnLiveFBStatusListener, AttentionDialog.OnAttentionListener, SoftKeyBoardListener.OnSoftKeyBoardChangeListener, LiveWebViewDialog.OnLiveWebListener, LiveRankingDialog1.OnLiveRankingListener, LiveDesireDialog.OnLiveRankingListener, LiveFieldGagDialog.OnLiveFieldGagListener, LiveMoreMenuAdminDialog.OnLiveMenuListener, MessageDialog.OnLiveMessageListener, UserInfoDialog.OnUserInfoCallBack {

    long lastClick;

    TCLinkMicPlayView tcVideoView = null;

    TCLinkMicPublishView tcLinkMicPlayView = null;

    TCSwipeAnimationController tcswipeAnimationController = null;

    RelativeLayout viewFrame = null;

    ImageView heartImage = null;

    LinearLayout userLayout = null;

    TextView sambaoText = null;
    SpecialGiftView mSpecailGift = null;
    TextView followText = null;

    LinearLayout rankingLayout = null;

    TextView linThisRankList = null;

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

    RecordedButton rbRecordVideo = null;

    TextView txtRecordStatu = null;

    TextView txtRecordTime = null;

    View imgRecoredClose = null;

    View imgScreenshot = null;

    FrameLayout containerView = null;

    View vRecordContent = null;

    LPChatMsgListAdapter mChatMsgListAdapter = null;

    ShareVideoDialog shareVideoDialog = null;
    UserInfoDialog userInfoDialog = null;
    AnchorInfoDialog anchorDialog = null;//主播信息弹框
    LivePlayerPresent playPresent = null;
    VirtualHelper virtualHelper = null;

    View vGiftPrompt = null;
    WishGiftView vWishGiftView = null;

    App appDefault = null;

    LPChatRoomMgr mTCChatRoomMgr = null;
    List<String> hotMessageList = null;

    int liveVChatRoomID = 0;//直播所在的聊天室ID
    int serverUserId = 0;//服务器用户ID
    String pusherIMUserId = "";//主播腾讯云IM展示ID
    String pusherNickname = "";//主播姓名
    String pusherPicurl = "";//主播头像
    int usertype = 10;//用户类型

    String famai = "";  //法脉
    String content = ""; //介绍
    int isAttention = 0;//是否 关注
    int attentionNum = 0;//关注数量
    int mFobiTotal = 0; //供奉财富
    int mYuanLiTotal = 0; //缘聚财富
    String guanchan_number = ""; //关禅ID
    int avatarLight = 0; //大于0渲染
    boolean isLiveManager = false; //当前用户是否是直播间的管理员

    boolean isLiveShow = true;

    boolean isViewCovered = false;

    boolean isKeyboardShow = false;

    boolean isShare = false;

    public void initData() {
        mTCChatRoomMgr = LPChatRoomMgr.getInstance();
        mTCChatRoomMgr.setOnLPChatRoomMessageListener(this);
        tcVideoView.setPlayListener(this);
        virtualHelper = VirtualHelper.getInstance(this);
        virtualHelper.setOnVirtualListener(this);
        hotMessageList = new ArrayList<>();
        playPresent.getPlayerInfo(appDefault.getUserData(), liveVChatRoomID);
        playPresent.getRobotConfig();

        // A touch on the video area first closes the input bar and restores the menu and back
        // button. The event then goes to the swipe controller if there is one. Otherwise it is
        // consumed.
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

        inputMsgEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Both the IME Done action and a hardware Enter key send the message. Returning
                // false lets the editor keep its default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE || (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    sendMsgData();
                }
                return false;
            }
        });

        // The record button's maximum is 30000 ms, which matches a 30-second clip.
        rbRecordVideo.setMax(30000);
        rbRecordVideo.setNotMove(true);
        rbRecordVideo.setOnGestureListener(new RecordedButton.OnGestureListener() {
            @Override
            public void onClick() {

            }

            @Override
            public void onLongClick() {

                // Recording is refused while a link-mic session is pending.
                if(tcLinkMicPlayView.mPending){
                    doToast("连麦过程中无法录制视频");
                }else{
                    // Long presses less than 1000 ms after the last start are rejected. lastClick
                    // is 0 until the first recording, so the first press always passes.
                    if(0 != lastClick && (System.currentTimeMillis()-lastClick) <= 1000){
                        doToast("点击太快了...");
                    }else{
                        lastClick = System.currentTimeMillis();
                        txtRecordTime.setVisibility(View.VISIBLE);
                        rbRecordVideo.setSplit();
                        tcVideoView.getmTXLivePlayer().startRecord(1);
                        tcVideoView.getmTXLivePlayer().setVideoRecordListener(new TXRecordCommon.ITXVideoRecordListener() {
                            @Override
                            public void onRecordEvent(int event, Bundle bundle) {
                                Log.e("onRecordEvent","var1: "+event+"  bundle: "+bundle);
                            }

                            @Override
                            public void onRecordProgress(long l) {
                                // The status text is only set when it differs, so the progress
                                // callback does not reset it on every tick.
                                if (!txtRecordStatu.getText().equals("松开停止录制"))
                                    txtRecordStatu.setText("松开停止录制");
                                txtRecordTime.setText(AppUtils.formatTime((int) l));
                                rbRecordVideo.setProgress(l);
                            }

                            @Override
                            public void onRecordComplete(TXRecordCommon.TXRecordResult txRecordResult) {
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
                // Both lifting the finger and reaching the 30-second limit stop the recording.
                // onRecordComplete then handles the result.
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
        TextPaint paint = new TextPaint();
        int padding = DensityUtil.dp2px(this, 10);
        //能加载几个消息
        float needLength = 0;
        // Usable width is the screen width minus one padding. Rows that run past maxLength - 3
        // paddings stop accepting messages.
        float maxLength = getResources().getDisplayMetrics().widthPixels - padding;
        int maxMessageIndex = 0;
        for (String message : hotMessageList) {
            // This uses the same width formula as onHotMessageResult, so the count here matches
            // the list that method already trimmed.
            needLength += DensityUtil.dp2px(this, paint.measureText(message)) + padding * 2 + padding / 2;
            // On overflow, the last message is swapped for the "更多" chip width. If even that does
            // not fit, one more message is left out so the chip has room.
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
        // Only the first maxMessageIndex messages are shown. The size bound also covers an index
        // that was never reached on a short list.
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
        // The "更多" chip appears only when some messages stay hidden. Its tag holds the first
        // hidden index, which both expand and collapse use.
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
                    int finalIndex = (int) txtMoreHotMessage.getTag();
                    // The chip text doubles as the toggle state. "更多" means collapsed, and "收起"
                    // means the hidden messages are showing.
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
        // Appends the hidden messages, starting at the given index, after the existing chips. That
        // includes the "更多" chip itself.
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
        // Removes children from the end down to, but not including, position index. With chips
        // 0..n-1 and "更多" at n, where index equals n, this keeps the visible chips and the "更多"
        // chip. The count is read again on each step because removal shrinks it.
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
        hotMessageList.clear();
        TextPaint paint = new TextPaint();
        int padding = DensityUtil.dp2px(this, 10);
        //能加载几个消息
        float needLength = 0;
        float maxLength = getResources().getDisplayMetrics().widthPixels - padding;
        int messageCount = 0;

        // The flexbox width is pinned to the same maxLength used for measuring, so rows wrap where
        // the loop expects them to.
        mFlexboxLayout.getLayoutParams().width = (int) maxLength;

        // Walks the server list and stops once the chips fill two rows. Each chip's width is the
        // text width passed through dp2px plus 2.5 paddings. With padding 10, a 60-unit text
        // counts as dp2px(60) + 25, and a row is full past maxLength - 30.
        for (int i = 0; list != null && (i < list.size()); i++) {
            // When the removal at a width overflow has stepped i back to -1, this clamps it to 0
            // before the next read. As written, the loop increment has already run, so i is never
            // below 0 here.
            if (i < 0) i = 0;
            String message = list.get(i);
            needLength += DensityUtil.dp2px(this, paint.measureText(message)) + padding * 2 + padding / 2;
            if (needLength > maxLength - padding * 3) {
                //如果是在第一行 并且更多加不上去就都不显示了
                if (messageCount == 0) {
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
                // The overflowing message starts a new row. needLength resets and i steps back, so
                // the same message is measured again at the start of that row.
                needLength = 0;
                messageCount += 1;
                i--;
                // When the second row overflows, the last message on it is dropped so the "更多"
                // chip fits. At most two rows of messages are kept.
                if (messageCount >= 2) {
                    hotMessageList.remove(hotMessageList.size() - 1);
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
        isKeyboardShow = true;
        // While sharing, keyboard events leave the layout untouched. Only isKeyboardShow is
        // tracked.
        if(!isShare){
            // With the keyboard up, the chat list shrinks to 2 items. keyBoardHide restores it to
            // 10.
            mChatMsgListAdapter.setShowItemCount(2, true);
            menuLayout.setVisibility(View.GONE);
            heartImage.setVisibility(View.GONE);
            if (vGiftPrompt != null) {
                vGiftPrompt.setVisibility(View.GONE);
            }
            // The wish gift view is toggled only for usertype 11.
            if (usertype == 11 ) {
                vWishGiftView.setVisibility(View.GONE);
            }
            // When another view covers the screen, the input bar is left as it is.
            if (!isViewCovered)
                inputMsgLayout.setVisibility(View.VISIBLE);
            // With link-mic showing, only the smaller of the two video views is shifted above the
            // keyboard. The wider view stays in place. keyBoardHide reverses the same choice.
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
            mChatMsgListAdapter.setShowItemCount(10, false);
            if (tcLinkMicPlayView.getVisibility() == View.VISIBLE) {
                if (tcLinkMicPlayView.getLayoutParams().width > tcVideoView.getLayoutParams().width)
                    tcVideoView.setInputUpTransLation(false);
                else
                    tcLinkMicPlayView.setInputUpTransLation(false);
            }
            // In announcement mode, hiding the keyboard puts back the text kept in the edit
            // field's tag, or clears the field if the tag holds no String. The cursor goes to the
            // end.
            if (sendText.getText().toString().equals("发布公告")) {
                inputMsgEdit.setText("");
                if (inputMsgEdit.getTag() instanceof String) {
                    inputMsgEdit.setText((String) inputMsgEdit.getTag());
                    inputMsgEdit.setSelection(inputMsgEdit.getText().length());
                }

            }
            // An expanded hot-message list collapses when the keyboard hides, using the index
            // stored in the chip's tag.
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

        // Only type 1 chat entries open a profile, and only while the live show is running. A
        // sender matching pusherIMUserId gets the anchor dialog. Everyone else gets the user
        // dialog.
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



}
