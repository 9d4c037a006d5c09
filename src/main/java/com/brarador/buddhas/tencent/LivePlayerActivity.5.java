package com.brarador.buddhas.tencent;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.os.CountDownTimer;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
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
import com.brarador.buddhas.dialog.UserInfoDialog;
import com.brarador.buddhas.tencent.base.TCUtils;
import com.brarador.buddhas.tencent.linkmic.TCLinkMicPlayView;
import com.brarador.buddhas.tencent.linkmic.TCLinkMicPublishView;
import com.brarador.buddhas.tencent.linkmic.TCLivePlayListenerImpl;
import com.brarador.buddhas.tencent.logic.LPChatMsgListAdapter;
import com.brarador.buddhas.tencent.logic.LPChatRoomMgr;
import com.brarador.buddhas.tencent.logic.TCSimpleUserInfo;
import com.brarador.buddhas.tools.CensusLoader;
import com.brarador.buddhas.tools.SoftKeyBoardListener;
import com.brarador.buddhas.tools.TimeHelper;
import com.brarador.buddhas.utils.AppUtils;
import com.brarador.buddhas.utils.DensityUtil;
import com.brarador.buddhas.utils.MarqueeManager;
import com.brarador.buddhas.utils.MemberInUtils;
import com.brarador.buddhas.utils.RegHelper;
import com.brarador.buddhas.widget.SpecialGiftView;
import com.brarador.buddhas.widget.WishGiftView;
import java.util.Locale;
import org.json.JSONObject;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Activity that plays one live room for a viewer. Room state arrives in onPlayerResult and is then
 * spread across the view fields below; the many listener interfaces are callbacks from the dialogs
 * and helpers this screen owns.
 */
public class LivePlayerActivity extends BaseActivity implements LivePlayerPresent.LivePlayView,
        TCLivePlayListenerImpl.ITCLivePlayListener, LPChatRoomMgr.OnLPChatRoomListener,
        EasyPermissions.PermissionCallbacks, VirtualHelper.OnVirtualListener, LPChatMsgListAdapter.ItemOnClickListener,
        View.OnClickListener, GiftViewDialog.OnGiftViewCallBack, GuideRegisterDialog.OnGuideRegisterListener,
        IssuanceNoticeDialog.OnNoticeIssuanceListener, AnchorInfoDialog.OnAnchorInfoCallBack, LiveShareDialog.OnLiveShareListener,
        ShareVideoDialog.OnShareLiveVedioOrShot, LiveFBSendDialog.OnLiveFBSendListener, LiveFBGivedDialog.OnLiveFBGivedListener,
        LiveFBOpenDialog.OnLiveFBOpenListener, LiveFBStatusDialog.OnLiveFBStatusListener, AttentionDialog.OnAttentionListener,
        SoftKeyBoardListener.OnSoftKeyBoardChangeListener, LiveWebViewDialog.OnLiveWebListener, LiveRankingDialog1.OnLiveRankingListener,
        LiveDesireDialog.OnLiveRankingListener, LiveFieldGagDialog.OnLiveFieldGagListener,LiveMoreMenuAdminDialog.OnLiveMenuListener,
        MessageDialog.OnLiveMessageListener,UserInfoDialog.OnUserInfoCallBack {

    TCLinkMicPlayView tcVideoView = null;
    TCLinkMicPublishView tcLinkMicPlayView = null;
    RelativeLayout viewFrame = null;
    MemberInUtils memberInUtils = null;
    MarqueeManager marqueeManager = null;
    ImageView userImage = null;
    TextView userName = null;
    TextView txtPopularity = null;
    TextView txtUserNumber = null;
    TextView sambaoText = null;
    SpecialGiftView mSpecailGift = null;
    TextView followText = null;
    TextView linThisRankList = null;
    TextView fobiText = null;
    ImageView giftImage = null;
    ImageView linMicImage = null;
    ImageView moreOpeartImage = null;
    ImageView imgCloseBg = null;

    Handler mHandler = new Handler();
    PlayerPhoneStateListener phoneListener = null;
    LivePlayerPresent playPresent = null;
    GuideRegisterDialog guiderDialog = null;
    VirtualHelper virtualHelper = null;
    AttentionDialog attenDialog = null;
    LiveWebViewDialog webViewDialog = null;
    View vGiftPrompt = null;
    View vLinkPrompt = null;
    WishGiftView vWishGiftView = null;
    App appDefault = null;

    CountDownTimer verifyTimer = null;

    BaseBroadcastReceiver mReceiver = null;


    int liveVChatRoomID = 0;
    String livePlayUrl = "";
    String userIMUserId = "";
    String userPicurl = "";
    int serverUserId = 0;
    String pusherIMUserId = "";
    String pusherNickname = "";
    String liveName = "";
    String pusherPicurl = "";
    /**
     * Holds 10 until the room result arrives. 10 switches the gift button to the appreciate icon;
     * 11 switches the ranking label, the wish-gift view and the total shown (愿力 instead of 福币).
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
    boolean isGroupForbid = false;
    boolean isMemberForbid = false;
    boolean isMemberBlack = false;
    boolean isLiveManager = false;
    boolean isLinkMic = false;
    boolean isLiveShow = true;
    boolean isAttentionShow = false;

    /**
     * Set while some other view covers the player. The attention dialog and the register guide
     * both check it so they never pop over that view.
     */
    boolean isViewCovered = false;
    boolean isKeyboardShow = false;
    long liveTimes = 0;
    long comeTimes = 0;

    /**
     * Taken from "is_queue_gift" in the room result.
     */
    int bigGiftAnimMenu = 0;


    /**
     * Teardown. The census report runs first so the stay time is measured from comeTimes up to the
     * moment of destruction.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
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
        if (playPresent != null) {
            playPresent.detachView();
        }
        AppUtils.muteAudioFocus(this, false);
        // unregisterReceiver throws IllegalArgumentException if mReceiver was never registered, so
        // registration must always happen before this screen can be destroyed.
        this.unregisterReceiver(mReceiver);
        this.hideInputMethod();
        // tcVideoView is not null-checked, unlike the views above, so it must exist before
        // onDestroy can run.
        tcVideoView.destroy();
        stopPlay(true);
        if (phoneListener != null) {
            // Clears the player reference held by the listener before unregistering. LISTEN_NONE
            // then stops the telephony service from calling back into this activity.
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

    /**
     * Handles the room-info response. Any parse failure becomes error_code -1; a null response
     * reports a network error, and anything else reports a JSON error. On failure a toast is shown
     * and the player closes.
     */
    @Override
    public void onPlayerResult(String response, UserData userData) {
        // These are defaults used when "data" is missing. play_status -1 is not 1, so the stream
        // still starts. minlevel falls back to 4.
        int isforbid = 0, play_status = -1, minlevel = 4, isAttention = 0, isManager = 0, isShutup = 0, isBlack = 0;
        int balance = 0, userlevel = 0, grade = 0, gradeicon = 0, is_fubao = 0, attentionNum = 0, viewer_count = 0;
        int amount_count = 0, isLinkmic = 0, renqizhi = 0, yuanlizhi = 0, yuanligift_nums = 0, yuanligift_id = 0,specialgift_id = 0,specialgift_jindu = 0;
        String content_desc = "", fubao_desc = "", notice_message = "", s_nickname = "", s_guanchan_number = "";

        int error_code;
        String message;
        try {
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
                    // The return values of open_ranking, is_showdailytask and is_showfubao are
                    // discarded; only the reads happen.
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

                    if (RegHelper.getJSONObjectText(mainJson,"linkmicInfo")) {
                        // mainJson is reused for the nested object, so every field of the outer
                        // "data" must be read above this point.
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
        if (error_code == 0) {
            // Runs only on success, because serverUserId and the views are only populated on that
            // path.
            CensusLoader.getInstance().setAppCensusData(3, String.valueOf(serverUserId), liveVChatRoomID);

            TCUtils.showCirclepicWithUrl(this, userImage, pusherPicurl, R.drawable.head_photo_default);
            userName.setText(TCUtils.getLimitString(pusherNickname, 10));
            sambaoText.setVisibility(temple_id > 0?View.VISIBLE:View.GONE);
            if (usertype == 10) {
                giftImage.setBackgroundResource(R.drawable.image_menu_appreciate);
            }

            mSpecailGift.setSpecialData(specialgift_id,specialgift_jindu);

            isGroupForbid = isforbid == 1;
            // Puts the room description into the chat list as a system message from an empty user.
            handleRoomMsg(new TCSimpleUserInfo("", "", "", 0, 0, 0, 0, 0), new SimpleTIMInfo(content_desc));
            memberInUtils.setMemberMinLevel(minlevel);
            if (marqueeManager != null) {
                marqueeManager.setFubaoMarqueeControl(1, fubao_desc);
                // An empty notice sends mode 3 with a clear marker so any old notice is removed. A
                // non-empty notice is shown with mode 2.
                marqueeManager.setFubaoMarqueeControl(TextUtils.isEmpty(notice_message)?3:2, TextUtils.isEmpty(notice_message)?"Marquee_Notice_Clear":notice_message);
            }

            linThisRankList.setText(usertype == 11?"供养\n榜单":"赞赏\n榜单");
            vWishGiftView.setLiveInfoData(liveVChatRoomID, serverUserId);
            vWishGiftView.setVisibility(usertype == 11?View.VISIBLE:View.GONE);

            // The user fields parsed above go through the same path used for later live-room
            // refreshes.
            onLiveRoomResult(userData, isAttention, isManager, isShutup, isBlack, balance, userlevel, grade, gradeicon, is_fubao,
                    attentionNum, viewer_count, amount_count, isLinkmic, yuanlizhi, renqizhi, yuanligift_nums, yuanligift_id);
            // play_status 1 closes the player without an error state. Any other value joins the IM
            // group and starts playback.
            if (play_status == 1) {
                setPlayerClose(false);
            } else {
                setGroupJoin();
                startPlay(null);
            }

            playPresent.getUserList(appDefault.getUserData(), serverUserId);

            // After 10 s the attention prompt is armed. setOnAttentionDialogShow may still decline
            // because of cover, keyboard or focus state. In that case isAttentionShow stays true
            // so a later call can show it.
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

            // For guests, verifyTimer is replaced by a 180 s register-guide timer. The 10 s timer
            // is already started but no longer referenced, so onDestroy cancels only this one.
            if (appDefault.getUserData() == null) {
                verifyTimer = new CountDownTimer(180000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                    }

                    @Override
                    public void onFinish() {
                        // Conditions are rechecked when the timer fires because the user may have
                        // logged in or covered the screen during the 3 minutes.
                        if (appDefault.getUserData() == null && !isViewCovered && !isKeyboardShow && !isFinishing()) {
                            guiderDialog.show();
                        }
                    }
                };
                verifyTimer.start();
            }

            // Shows the current voice link-mic guest only when one exists and this viewer has no
            // pending link-mic request.
            if(!TextUtils.isEmpty(s_guanchan_number) && !tcLinkMicPlayView.mPending) {
                tcLinkMicPlayView.setLiveVoiceLinkMic(true, s_nickname + "  观禅号:" + s_guanchan_number);
            }

            this.playPresent.getLiveHotMessage();
        } else {
            doToast(message);
            setPlayerClose(true);
        }
    }

    /**
     * Builds the local user's chat identity. A guest (null user data) gets 1 for level, grade and
     * grade icon.
     */
    public TCSimpleUserInfo getSimpleUserInfo() {
        UserData userData = appDefault.getUserData();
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

        // A viewer watching their own room counts as already following, which hides the follow
        // button and the attention dialog.
        this.isAttention = userData != null && serverUserId == userData.getUserid() ? 1 : isAttention;
        this.mFobiBalance = balance;
        this.attentionNum = attentionNum;
        // A negative viewer count from the server is shown as 0.
        this.memberCount = viewer_count < 0 ? 0 : viewer_count;
        this.mFobiTotal = amount_count;
        this.mYuanLiTotal = yuanlizhi;
        setFuBaoIconAnim(is_fubao == 1);

        UserData user_data = appDefault.getUserData();
        // The guard checks the userData parameter but writes to user_data from App. The two are
        // assumed to be null together.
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
        // The gift hint is shown once per install and has priority over the link-mic hint. Its
        // flag is cleared right after it is shown. The vGiftPrompt null check stops a second copy
        // if this method runs again.
        if (appDefault.getFirstJoinLive() && vGiftPrompt == null) {
            vGiftPrompt = View.inflate(this, R.layout.popup_gift_prompt, null);
            viewFrame.addView(vGiftPrompt);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) vGiftPrompt.getLayoutParams();
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.bottomMargin = DensityUtil.dp2px(this, 52);
            params.rightMargin = DensityUtil.dp2px(this, 52);
            // The hint bounces 30 px down and back. It starts after a 3 s delay and repeats 3
            // times, so it plays 4 times in all.
            ObjectAnimator anim1 = ObjectAnimator.ofFloat(vGiftPrompt, "translationY", 0f, 30f, 0f);
            anim1.setDuration(1000);
            anim1.setRepeatCount(3);
            anim1.setInterpolator(new AccelerateDecelerateInterpolator());
            anim1.setStartDelay(3000);
            anim1.start();
            appDefault.setFirstJoinLive(false);
        } else if (isLinkmic == 1) {
            // The link-mic hint is added on each result that has isLinkmic 1. It removes itself
            // after 3 s.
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
                    // The delayed removal may run after the screen is finishing or after the hint
                    // was already cleared, so both cases are checked.
                    if (!isFinishing() && viewFrame != null && vLinkPrompt != null) {
                        viewFrame.removeView(vLinkPrompt);
                        vLinkPrompt = null;
                    }
                }
            }, 3000);
        }

        txtPopularity.setText("人气:" + renqizhi);
        // Locale.CHINA gives the same digits regardless of the device locale.
        txtUserNumber.setText("观众:" + String.format(Locale.CHINA, "%d", memberCount));
        followText.setVisibility(isAttention == 0?View.VISIBLE:View.GONE);
        fobiText.setText(usertype == 11 ? ("愿力: " + mYuanLiTotal) : ("福币: " + mFobiTotal));
        // A room manager gets the admin menu instead of the link-mic button.
        linMicImage.setVisibility(isLiveManager?View.GONE:View.VISIBLE);
        moreOpeartImage.setVisibility(isLiveManager?View.VISIBLE:View.GONE);
        vWishGiftView.setGiftNumer(yuanligift_nums);
        vWishGiftView.setGiftId(yuanligift_id);
        vWishGiftView.startTime();

    }

    /**
     * Shows the follow prompt only when the viewer does not follow, the live is showing, the timer
     * has armed it, nothing covers the player, the keyboard is hidden and the web dialog is
     * closed. The flag is reset on show, so the prompt appears at most once per arming.
     */
    public void setOnAttentionDialogShow() {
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
        // dismiss true means the covering view closed. The banner data is refreshed then, so it is
        // current when the player is visible again.
        isViewCovered = !dismiss;
        setJumpScreen(dismiss);

        if (dismiss && playPresent != null) {
            playPresent.getLiveBannerData(appDefault.getUserData());
        }
    }
}
