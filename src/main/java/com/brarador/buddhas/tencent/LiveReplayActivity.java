/*
 * Plays a recorded live broadcast as video on demand and replays its chat history in step with a
 * clock, surrounded by anchor, share, ranking, message, web-page and appreciation ("rejoice")
 * dialogs. onCreate binds the views, dialogs and VOD player, then sends the replay info, daily
 * task and first chat-page requests and starts playback; replies come back through
 * ReplayRequestHelper and the dialog callback interfaces this activity implements. Chat pages are
 * fetched one after another into msgdatalist. A background Timer task advances a shared clock and
 * hands each due message to the main thread; both threads synchronize on msgdatalist. Player
 * events drive the seek bar, the loading animation, resuming from saved progress, the rejoice
 * prompts and automatic replay when the video ends.
 */
package com.brarador.buddhas.tencent;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.brarador.buddhas.App;
import com.brarador.buddhas.BaseActivity;
import com.brarador.buddhas.R;
import com.brarador.buddhas.UserData;
import com.brarador.buddhas.dialog.AlertDialog;
import com.brarador.buddhas.dialog.AnchorInfoDialog;
import com.brarador.buddhas.dialog.LiveDesireDialog;
import com.brarador.buddhas.dialog.LiveShareDialog;
import com.brarador.buddhas.dialog.LiveWebViewDialog;
import com.brarador.buddhas.dialog.MessageDialog;
import com.brarador.buddhas.dialog.UserInfoDialog;
import com.brarador.buddhas.object.Constants;
import com.brarador.buddhas.object.HttpRequest;
import com.brarador.buddhas.pages.HomeAnchorPage;
import com.brarador.buddhas.pages.HomeMemberPage;
import com.brarador.buddhas.pages.LoginPage;
import com.brarador.buddhas.pages.MessageReplyPage;
import com.brarador.buddhas.pages.SupportSamboPage;
import com.brarador.buddhas.pages.VoucherCenterPage;
import com.brarador.buddhas.tencent.base.TCUtils;
import com.brarador.buddhas.tencent.logic.LPChatMsgListAdapter;
import com.brarador.buddhas.tencent.logic.TCChatEntity;
import com.brarador.buddhas.tencent.logic.TCUserInfoMgr;
import com.brarador.buddhas.tools.CensusLoader;
import com.brarador.buddhas.tools.CustomCountDownTimer;
import com.brarador.buddhas.tools.TimeHelper;
import com.brarador.buddhas.utils.AppUtils;
import com.brarador.buddhas.utils.MusicUtils;
import com.brarador.buddhas.utils.RegHelper;
import com.tencent.rtmp.ITXVodPlayListener;
import com.tencent.rtmp.TXLiveConstants;
import com.tencent.rtmp.TXVodPlayConfig;
import com.tencent.rtmp.TXVodPlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class LiveReplayActivity extends BaseActivity  implements ITXVodPlayListener, View.OnClickListener, ReplayRequestHelper.OnReplayRequestListener,
        AnchorInfoDialog.OnAnchorInfoCallBack,LiveShareDialog.OnLiveShareListener, LiveWebViewDialog.OnLiveWebListener,
        RejoiceView.OnViewRejoiceListener, MessageDialog.OnLiveMessageListener, LiveDesireDialog.OnLiveRankingListener,
		UserInfoDialog.OnUserInfoCallBack{

    private static final String TAG = LiveReplayActivity.class.getSimpleName();
    /**
     * Fires BroadcastTimerTask once a second to release queued chat messages; created once by
     * setMsgData and cancelled in onDestroy.
     */
    private Timer mBroadcastTimer;
    private BroadcastTimerTask mBroadcastTimerTask;
    /**
     * screenMode 1 means landscape and is handed to every dialog and to the chat adapter;
     * shareLiveid and shareType keep the last share request so the share-success callback can
     * report it.
     */
    int screenMode, shareLiveid, shareType;
	ImageView loadImage = null;
    TXCloudVideoView tcVideoView = null;
    RecyclerView msgRecyclerView = null;
    TextView txtUnReadMessage = null;
    LinearLayout userLayout = null;
    ImageView userImage = null;
    TextView userName = null, memberCountsText = null, txtPopularity = null, followText = null;
    LinearLayout rankingLayout = null;
    TextView fobiText = null, sambaoText = null;
    FrameLayout dailyFrame = null;
    TextView dailyText = null;
    View vDailyDoit = null;
    SeekBar progressSeekbar = null;
    TextView playTime = null, surplusTime = null;
    ImageView playImage = null;
    TextView messageText = null;
    ImageView rejoiceImage = null, shareImage = null, closeImage = null;
    RejoiceView rejoiceView = null;
    protected Handler mHandler = new Handler();
    /**
     * Read only by onResume: while the video is marked paused, the first onResume that finds this
     * true clears it and calls startPlay instead of resuming.
     */
    protected boolean mPausing = true;
    /**
     * temple_id above zero makes the support button visible; attentionNum is only passed on to the
     * anchor dialog.
     */
    int temple_id = 0, attentionNum = 0;
	/**
	 * true_start_time holds the broadcast start as numeric text; getMsgData parses it with
	 * Integer.valueOf and multiplies by 1000 to reset the chat clock, so it stays "0" until the
	 * info reply replaces it.
	 */
	String true_start_time = "0", charity_title = "", charity_link = "";
    AlertDialog alertDialog = null;

    /**
     * Next chat-history page to request; setting it back to 1 makes getMsgData clear the queue and
     * restart the whole load.
     */
    int pageNums = 1;
    /**
     * Replay chat clock shared with the timer thread; every read and write below is inside a
     * synchronized (msgdatalist) block.
     */
    long startTimes = 0;
    /**
     * Backs the chat adapter; notifyMsg appends to it and trims the oldest entries.
     */
    private ArrayList<TCChatEntity> mArrayListChatEntity = new ArrayList<>();
    /**
     * Queue of fetched chat messages in server order; the timer checks only the head, so a message
     * is released only after every message before it.
     */
    private ArrayList<MsgObject> msgdatalist = new ArrayList<>();
    private LPChatMsgListAdapter mChatMsgListAdapter = null;

    //播放控制变量
    private boolean mVideoPause = false;
    /**
     * True between a successful startPlay and the next stopPlay; while false the play button
     * restarts playback instead of toggling pause.
     */
    private boolean mPlaying = false;
    /**
     * Set while the user drags the seek bar, so progress events do not move the bar under the
     * finger.
     */
    private boolean mStartSeek = false;
    /**
     * Time of the last bar update or user seek; progress events within 500 ms of it leave the bar
     * alone.
     */
    private long mTrackingTouchTS = 0;
    /**
     * Follow state from the info reply: 0 shows the follow button, 1 is counted as following; -1
     * until the reply arrives.
     */
    private int isAttention = -1;
    //回放广播接收器
    ReplayBroadcastReceiver replayReceiver = null;
    TXVodPlayer mTXVodPlayer = null;                  //点播
    TXVodPlayConfig mTXVPConfig = null;               //点播设置
    PlayerPhoneStateListener phoneListener = null;    //电话监听器
    ReplayRequestHelper replayHelper = null;
    AnchorInfoDialog anchorDialog = null;
	UserInfoDialog userInfoDialog = null;
    LiveShareDialog liveShareDialog = null;
    LiveDesireDialog rankingDialog = null;
    LiveWebViewDialog webViewDialog = null;
    MessageDialog messageDialog = null;
    /**
     * comeMode 1 makes the anchor profile actions close this screen instead of opening a new page.
     */
    int comeMode = 0, mLiveRoomid = 0;
    String mLiveCoverUrl = "", mLiveGroupid = "", mLiveFileId = "", mLivePlayUrl = "";
    String mUserId = "", mUserNickname = "", mUserHeadPic = "";
    int mPusherServerUserId = 0, usertype = 10, avatarLight = 0;
    String mPusherIMUserId = "", mPusherNickname = "";
    String mPusherHeadpic = "", famai = "", content = "", guanchan_number = "";
	long mMemberCount = 0, mRenQiZhi = 0;
    int mFobiTotal = 0, mYuanliTotal = 0;
    long comeTimes = 0;
	App appDefault = null;
	/**
	 * Rejoice prompt stage: 1 before playback first begins, 2 once it has begun, 3 after the
	 * near-end prompt, so each prompt fires at most once.
	 */
	int isHasRejoice = 1;
	/**
	 * Stays true until the first PLAY_EVT_PLAY_BEGIN; the play button and the background toggle do
	 * nothing to the player while it is true.
	 */
	boolean isLoader = true;
    /**
     * Debounce stamp shared by the support button and the web share items.
     */
    private long mLastClickTime = 0;//上一次点击时间
    /**
     * Countdown to the mid-play rejoice prompt; it is paused and resumed together with the video.
     */
    CustomCountDownTimer rejoiceTimer = null;
    String shareFile_id = "";
    /**
     * Reads the launch extras, registers the receiver, binds views, dialogs and player, then fires
     * the info, daily and chat requests and starts playback in that order. Playback first uses the
     * play_url extra; the URL in the info reply arrives later and only takes effect on a later
     * startPlay.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        isStatusBar = true;
        isDarkFont = false;
		isLiveShow = true;
        super.onCreate(savedInstanceState);
        // Keeps the display on for as long as this window is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        //初始参数
        screenMode = getIntent().getIntExtra("screen_mode", 0);
        comeMode = getIntent().getIntExtra("come_mode", 0);
        // screen_mode 1 fixes the orientation to landscape before the layout is inflated.
        if (screenMode == 1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        setContentView(R.layout.livec_replay_activity);//设置UI
		RegHelper.setStatuBarPage(LiveReplayActivity.this, findViewById(R.id.statusBarView));
        MusicUtils.getIntance().closeWin(4);
        // Paired with the muteAudioFocus(this, false) call in onDestroy.
        AppUtils.muteAudioFocus(this, true);
        // Entry time; onDestroy reports the viewing duration measured from it.
        comeTimes = System.currentTimeMillis();
		appDefault = (App) getApplication();
        // Receives the video close, web dialog refresh and app background broadcasts; the receiver
        // is unregistered in onDestroy.
        replayReceiver = new ReplayBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(App.MESSAGE_UDERDATA_VIDEO_CLOSE);
        intentFilter.addAction("FragmentWbviewDialog");
        intentFilter.addAction(App.MESSAGE_PAGE_BACKGROUND);
        registerReceiver(replayReceiver, intentFilter);
        alertDialog = new AlertDialog(this, screenMode);
        //读取上个页面带来的参数
        mLiveRoomid = getIntent().getIntExtra("pusher_id", 0);
        mLiveCoverUrl = getIntent().getStringExtra("cover_pic");
        mLiveGroupid = getIntent().getStringExtra("group_id");
        mLiveFileId = getIntent().getStringExtra("file_id");
        mLivePlayUrl = getIntent().getStringExtra("play_url");
        mUserId = TCUserInfoMgr.getInstance().getUserId();
        mUserNickname = TCUserInfoMgr.getInstance().getNickname();
        mUserHeadPic = TCUserInfoMgr.getInstance().getHeadPic();
		UserData userData = appDefault.getUserData();
        // Falls back to the app's stored user data when the user info manager returns no user id.
        if (mUserId == null && userData != null) {
			mUserId = userData.getUsername();
			mUserNickname = userData.getNickname();
			mUserHeadPic = userData.getUserphoto();
        }
        //初始UI
        loadImage = (ImageView) findViewById(R.id.loadImage);
        tcVideoView = (TXCloudVideoView) findViewById(R.id.tcVideoView);
        msgRecyclerView = (RecyclerView) findViewById(R.id.msgRecyclerView);
        txtUnReadMessage = (TextView) findViewById(R.id.txtUnReadMessage);
        userLayout = (LinearLayout) findViewById(R.id.userLayout);
        userImage = (ImageView) findViewById(R.id.userImage);
        userName = (TextView) findViewById(R.id.userName);
        followText = (TextView) findViewById(R.id.followText);
        rankingLayout = (LinearLayout) findViewById(R.id.rankingLayout);
        fobiText = (TextView) findViewById(R.id.fobiText);
		sambaoText = (TextView) findViewById(R.id.sambaoText);
        memberCountsText = (TextView) findViewById(R.id.memberCountsText);
        txtPopularity = (TextView) findViewById(R.id.txtPopularity);
        dailyFrame = (FrameLayout) findViewById(R.id.dailyFrame);
        dailyText = (TextView) findViewById(R.id.dailyText);
		vDailyDoit = findViewById(R.id.vDailyDoit);
        playTime = (TextView) findViewById(R.id.playTime);
        surplusTime = (TextView) findViewById(R.id.surplusTime);
        progressSeekbar = (SeekBar) findViewById(R.id.progressSeekbar);
        playImage = (ImageView) findViewById(R.id.playImage);
        messageText = (TextView) findViewById(R.id.messageText);
        rejoiceImage = (ImageView) findViewById(R.id.rejoiceImage);
        shareImage = (ImageView) findViewById(R.id.shareImage);
        closeImage = (ImageView) findViewById(R.id.closeImage);
        rejoiceView = (RejoiceView) findViewById(R.id.rejoiceView);
		rankingLayout.setVisibility(View.GONE);
		ViewGroup.LayoutParams params = messageText.getLayoutParams();
		// Message box width is 400/750 of the screen width; for example, 1080 px gives 1080 * 400
		// / 750 = 576 px.
		params.width = getResources().getDisplayMetrics().widthPixels * 400 / 750;
        //初始侦听
        userLayout.setOnClickListener(this);
        followText.setOnClickListener(this);
        rankingLayout.setOnClickListener(this);
		sambaoText.setOnClickListener(this);
        dailyFrame.setOnClickListener(this);
        playImage.setOnClickListener(this);
        messageText.setOnClickListener(this);
        rejoiceImage.setOnClickListener(this);
        shareImage.setOnClickListener(this);
        closeImage.setOnClickListener(this);
        rejoiceView.setOnViewRejoiceListener(this);

        isLoader = true;
        //UI显示参数
        replayHelper = new ReplayRequestHelper(this);
        replayHelper.setOnReplayRequestListener(this);
        anchorDialog = new AnchorInfoDialog(this, screenMode);
        anchorDialog.setOnAnchorInfoCallBack(this);
		userInfoDialog = new UserInfoDialog(this, screenMode);
		userInfoDialog.setOnUserInfoCallBack(this);
        liveShareDialog = new LiveShareDialog(this, screenMode);
        liveShareDialog.setOnLiveShareListener(this);
        rankingDialog = new LiveDesireDialog(this, screenMode);
        rankingDialog.setOnLiveRankingListener(this);
		//设置点播参数
		mTXVodPlayer = new TXVodPlayer(this);
		mTXVPConfig = new TXVodPlayConfig();
        mTXVodPlayer.setPlayerView(tcVideoView);
        mTXVodPlayer.setRenderRotation(TXLiveConstants.RENDER_ROTATION_PORTRAIT);
        mTXVodPlayer.setRenderMode(TXLiveConstants.RENDER_MODE_ADJUST_RESOLUTION);
        mTXVodPlayer.setVodListener(this);
        mTXVodPlayer.setConfig(mTXVPConfig);
        mTXVodPlayer.enableHardwareDecode(true);
 	    mTXVodPlayer.setAutoPlay(true);//自动播放
        //视频滚动模式
        progressSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Keeps the elapsed and remaining labels in step with the bar, including while
            // dragging; with max 3600 and progress 125, the labels show 125 elapsed and 3475
            // remaining, formatted by TCUtils.
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (playTime != null) playTime.setText(TCUtils.formattedTime(seekBar.getProgress()));
                if (surplusTime != null)
                    surplusTime.setText("- " + TCUtils.formattedTime(seekBar.getMax() - seekBar.getProgress()));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                mStartSeek = true;
            }

            // Seeks only on release, then stamps mTrackingTouchTS so that progress events in the
            // next 500 ms do not snap the bar back to the old position.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mTXVodPlayer.seek(seekBar.getProgress());
                mTrackingTouchTS = System.currentTimeMillis();
                mStartSeek = false;
            }
        });
        //消息列表
        mChatMsgListAdapter = new LPChatMsgListAdapter(this, msgRecyclerView, mArrayListChatEntity);
        mChatMsgListAdapter.setScreenMode(screenMode);
        mChatMsgListAdapter.setTxtUnReadMessage(txtUnReadMessage);
        msgRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        msgRecyclerView.setAdapter(mChatMsgListAdapter);
        mChatMsgListAdapter.notifyDataSetChanged();
        //启动
        setLoadAnimView(true);
        replayHelper.getInfoData(mLiveFileId);
        replayHelper.getDailyData();
        // Loads page 1 of the chat history; at this point the clock is reset from the default "0",
        // and the info reply resets it again when it arrives.
        getMsgData(mLiveGroupid);
        startPlay();
        // Starts the one-second timer that releases chat messages.
        setMsgData();
        // 获取来电监听器
        phoneListener = new PlayerPhoneStateListener(mTXVodPlayer);
        TelephonyManager tm = (TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        tm.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onReplayInfoCallback(String object) {
        // isShare and is_showdailytask start at values that keep the share button and daily frame
        // hidden unless the reply sets them to 1.
        int err_code = -1, isShare = -1, is_showdailytask = 0;
        String err_msg = "";
        UserData userData = appDefault.getUserData();
        try {
            JSONObject jsonObj = new JSONObject(object);
            err_code = jsonObj.getInt("error_code");//返回状态
            err_msg = RegHelper.getJSONString(jsonObj, "message");//返回消息
            // On a non-zero error_code the fields keep their old values, and the code after the
            // try shows err_msg and closes the screen.
            if (err_code == 0) {//获取数据成功
                if (RegHelper.getJSONObjectText(jsonObj, "data")) {
                    jsonObj = jsonObj.getJSONObject("data");
                    //返回数据
                    mPusherServerUserId = RegHelper.getJSONInt(jsonObj, "uid");
                    mPusherIMUserId = RegHelper.getJSONString(jsonObj, "username");
                    mPusherNickname = RegHelper.getJSONString(jsonObj, "nickname");
                    mPusherHeadpic = RegHelper.getJSONString(jsonObj, "picurl");
                    isAttention = RegHelper.getJSONInt(jsonObj, "isAttention");
                    usertype = RegHelper.getJSONInt(jsonObj, "usertype");
                    famai = RegHelper.getJSONString(jsonObj, "famai");
                    content = RegHelper.getJSONString(jsonObj, "content");
                    attentionNum = RegHelper.getJSONInt(jsonObj, "attentionNum");
                    mMemberCount = RegHelper.getJSONLong(jsonObj, "viewer_count");
                    RegHelper.getJSONInt(jsonObj, "open_ranking");
                    mFobiTotal = RegHelper.getJSONInt(jsonObj,"amount_count");
                    mYuanliTotal = RegHelper.getJSONInt(jsonObj, "yuanlizhi");
					isShare = RegHelper.getJSONInt(jsonObj, "isShare");
					guanchan_number = RegHelper.getJSONString(jsonObj, "guanchan_number");
					is_showdailytask = RegHelper.getJSONInt(jsonObj, "is_showdailytask");
					true_start_time = RegHelper.getJSONString(jsonObj,"true_start_time");
					// Resets the chat clock from the broadcast's real start (seconds times 1000,
					// converted by TCUtils) under the queue lock, because the timer thread
					// advances the same field.
					synchronized (msgdatalist) { startTimes = TCUtils.getTimeLong(RegHelper.getJSONInt(jsonObj, "true_start_time") * 1000L); }//聊天回放的时钟
					charity_title = RegHelper.getJSONString(jsonObj, "charity_title");
					charity_link = RegHelper.getJSONString(jsonObj, "charity_link");
					// Replaces the play URL from the intent; it is used by the next startPlay, for
					// example the automatic replay at the end.
					mLivePlayUrl = RegHelper.getJSONString(jsonObj, "play_url");
                    temple_id = RegHelper.getJSONInt(jsonObj, "templeid");
					mRenQiZhi = RegHelper.getJSONInt(jsonObj, "renqizhi");
					avatarLight = RegHelper.getJSONInt(jsonObj, "avatarLight");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            err_code = -1;
            // A null reply is treated as a network failure and anything else as a parse failure;
            // both cases end in the toast and finish below.
            err_msg = getResources().getString(object == null ? R.string.network_exception : R.string.json_exception);
        }
        //获取数据成功，更新UI界面
        if (err_code == 0) {
            TCUtils.showCirclepicWithUrl(this, userImage, mPusherHeadpic, R.drawable.head_photo_default);
            userName.setText(TCUtils.getLimitString(mPusherNickname,10));
			txtPopularity.setText(String.format("人气:%s", mRenQiZhi));
            memberCountsText.setText(String.format(Locale.CHINA,"观看:%d", mMemberCount));
			// The ranking entry is shown only for usertype 11, and the support button only when a
			// temple id is present.
			rankingLayout.setVisibility(usertype == 11 ? View.VISIBLE : View.GONE);
            fobiText.setText("愿力:"+mYuanliTotal);
			shareImage.setVisibility(isShare == 1 ? View.VISIBLE : View.GONE);
			sambaoText.setVisibility(temple_id > 0 ? View.VISIBLE : View.GONE);
			dailyFrame.setVisibility(is_showdailytask == 1 ? View.VISIBLE : View.GONE);
			CensusLoader.getInstance().setAppCensusData(5, String.valueOf(mPusherServerUserId), mLiveRoomid);
			// usertype 10 swaps the rejoice button to a different icon.
			if (usertype == 10) {
				rejoiceImage.setBackgroundResource(R.drawable.image_menu_appreciate);
			}
			//隐藏关注按钮
			if (userData != null && mPusherServerUserId == userData.getUserid()) {
				followText.setVisibility(View.GONE);
			} else followText.setVisibility(isAttention == 0 ? View.VISIBLE : View.GONE);
        }else{
            doToast(err_msg);
            finish();
        }
    }
    /**
     * Dispatches taps on the overlay views; every action that needs an account sends the user to
     * LoginPage when the app holds no user data.
     */
    @Override
    public void onClick(View v) {
		UserData userData = appDefault.getUserData();
        switch (v.getId()) {
            case R.id.messageText:
            {
                if (userData == null) {
                    startLoginRequest();
                } else {//进入消息回复界面
                    // Leaving a message for oneself is refused with a toast.
                    if (mPusherServerUserId == userData.getUserid()) {
                        doToast("不能给自己留言");
                    } else {
                        Intent replyIntent = new Intent(this, MessageReplyPage.class);
                        replyIntent.putExtra("touid", mPusherServerUserId);
                        replyIntent.putExtra("replyid", 0);
                        replyIntent.putExtra("screenMode", screenMode);
                        startActivity(replyIntent);
                    }
                }
            }break;
            case R.id.closeImage://关闭操作
            {
                // Reports the current viewer count to the app before closing.
                appDefault.updateLiveData(mLiveRoomid, (int)mMemberCount, 0);
                finish();
            }break;
            case R.id.followText: {//关注
                if (userData == null) {
                    startLoginRequest();
                } else {
                    if (replayHelper != null)
                        replayHelper.setAttentionData(userData, mPusherServerUserId, 0);
                }
            }break;
            case R.id.userLayout: {//查看主播详情
                anchorDialog.setAnchorInfoData(appDefault, mLiveRoomid, mPusherServerUserId, isAttention,
                        attentionNum, mPusherHeadpic, mPusherNickname, guanchan_number, famai, content,
                        mFobiTotal, mYuanliTotal, usertype, avatarLight);
                anchorDialog.show();
            }break;
            case R.id.shareImage: {//分享直播间
				// Opens the share dialog; the choice comes back through onShareItemListener.
				liveShareDialog.setShareData(1, 3, false);
				liveShareDialog.show();
            }break;
            case R.id.rankingLayout: {//排行榜
                rankingDialog.setRankingData(mLiveRoomid, mPusherServerUserId);
                rankingDialog.show();
            }break;
			case R.id.sambaoText: {
				// First tap passes because the stamp starts at 0. The stamp moves on every tap,
				// even ignored ones: with taps at 0, 800 and 1700 ms, the second and third are
				// ignored, since 1700 - 800 = 900.
				if (0 == mLastClickTime || System.currentTimeMillis() - mLastClickTime > 1000) {
					if (userData == null) {
						startLoginRequest();
					} else {
						Intent supportIntent = new Intent(this, SupportSamboPage.class);
						supportIntent.putExtra("temple_id", temple_id);
						supportIntent.putExtra("comeType", 1);
						startActivity(supportIntent);
					}
				}
				mLastClickTime = System.currentTimeMillis();
			} break;
			case R.id.dailyFrame: {
				if (userData == null) startLoginRequest();
				else {
					webViewDialog = new LiveWebViewDialog(this);
					webViewDialog.setOnLiveWebListener(this);
					// The page address is charity_link with platform, version, user id and token
					// appended using & separators; the dialog reports back through
					// onWebItemListener and onJavaScript callbacks.
					webViewDialog.setWebData(true, charity_title,  charity_link + "&phonetype=2"
							+"&version"+App.getVersionName()+"&userid="+userData.getUserid()+"&token="+userData.getToken(),
							0, false, 0);
					webViewDialog.show();
				}
            }break;
            case R.id.playImage: {//开始播放或暂停
                // Does nothing to the player until PLAY_EVT_PLAY_BEGIN has cleared isLoader.
                if (isLoader) doToast("视频正在加载..");
                else {
                    if (mPlaying) {
						// The icon's selected state becomes the inverse of the old pause flag, so
						// selected means paused; the rejoice countdown follows the video.
						if (playImage != null) playImage.setSelected(!mVideoPause);
                        if (mVideoPause) {
                            mTXVodPlayer.resume();
                            if (rejoiceTimer != null)rejoiceTimer.resume();
                        } else {
                            mTXVodPlayer.pause();
                            if (rejoiceTimer != null)rejoiceTimer.pause();
                        }
                        mVideoPause = !mVideoPause;
                    } else {
						if (playImage != null) playImage.setSelected(false);
                        // After stopPlay (mPlaying false), a tap starts the current URL again from
                        // the start.
                        startPlay();
                    }
                }
            }break;
            case R.id.rejoiceImage: {
                // Opening the rejoice panel first fetches the coin balance, so a user is required.
                if (userData == null) startLoginRequest();
                else setRejoiceViewShow(true, 1);
            } break;
            default:
                break;
        }
    }
    /******************禅修随喜方法************************/
    //创建随喜倒计时
    private void setRejoiceTimeShow(long countSecond) {
        // Counts countSecond seconds in one-second ticks; for example, 300 gives a 300000 ms
        // countdown. The ticks only log, and the finish shows prompt type 2.
        rejoiceTimer = new CustomCountDownTimer(countSecond * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                Log.e("---", "millisUntilFinished " + millisUntilFinished / 1000);
            }
            //停止
            @Override
            public void onFinish() {
                rejoiceTimer.cancel();
                setRejoiceViewShow(true, 2);
            }
        };
        rejoiceTimer.start();
    }
    //显示隐藏随喜操作
    private void setRejoiceViewShow(boolean isShow, int rejoiceType) {
        // Type 1 only requests coin data and onRejoiceDataCallback fills the view; types 2, 3 and
        // 4 fill it with fixed text at once.
        if (isShow) {
            if (rejoiceType == 1) {
                if (replayHelper != null)
                    replayHelper.getRejoiceData();
            } else if (rejoiceType == 2) {
                rejoiceView.updateRejoiceView(screenMode, rejoiceType, 0,
                        "一切布施中，法布施为最随喜无量寿佛\n所得福德果报无量无边。");
            } else if (rejoiceType == 3) {
                rejoiceView.updateRejoiceView(screenMode, rejoiceType, 0, "感恩师兄随喜\n本次随喜平台已代为通知法师本人");
            } else if (rejoiceType == 4) {
                rejoiceView.updateRejoiceView(screenMode, rejoiceType, 0, "您的福币余额不足\n请获取福币后重新随喜");
            }
        }
        // Visibility toggles: the view shows only when asked and currently GONE, otherwise it
        // hides. Callers hide it first when they want a new type shown, and a second show call
        // while visible closes it.
        rejoiceView.setVisibility(isShow && rejoiceView.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
    }
    @Override
    public void onViewRejoiceDismiss(boolean dismissType) {

    }
    @Override
    public void onViewRejoiceListener(int rejoiceType, String amount) {
        // Buttons in the rejoice view: 1 submits the amount; 2 reopens as the amount picker,
        // hiding first so the toggle shows it again; 4 opens recharge; 3 and 5 just close.
        if (rejoiceType == 1) {
            if (replayHelper != null)
                replayHelper.setRejoiceSubmit(amount, mPusherServerUserId, mLiveRoomid);
        } else if (rejoiceType == 2) {
            rejoiceView.setVisibility(View.GONE);
            setRejoiceViewShow(true, 1);
        } else if (rejoiceType == 3) {
            rejoiceView.setVisibility(View.GONE);
        } else if (rejoiceType == 4) {
            rejoiceView.setVisibility(View.GONE);
            Intent vCintent = new Intent(this, VoucherCenterPage.class);
            startActivity(vCintent);
        } else if (rejoiceType == 5) {
            rejoiceView.setVisibility(View.GONE);
        }
    }
    @Override
    public void onRejoiceDataCallback(int errorType, int coin , String errorText) {
        // Error 0 fills the amount picker with the coin balance; error 2 closes the panel and asks
        // for login; other errors only toast.
        if (errorType == 0) {
            rejoiceView.updateRejoiceView(screenMode, 1, coin, null);
        } else {
            if (errorType == 2) {
                rejoiceView.setVisibility(View.GONE);
                startLoginRequest();
            } else doToast(errorText);
        }
    }
    @Override
    public void onRejoiceSubmitCallback(int errorType, String errorText) {
        // Hides before showing the result so the toggle in setRejoiceViewShow does not close the
        // new view; error 3 leads to type 4, whose button opens recharge.
        rejoiceView.setVisibility(View.GONE);
        if (errorType == 0) {
            setRejoiceViewShow(true, 3);
        } else if (errorType == 3) {
            doToast(errorText);
            setRejoiceViewShow(true, 4);
        }
        else doToast(errorText);
    }
    //重新登录
    private void startLoginRequest() {
		Intent loginIntent = new Intent(this, LoginPage.class);
		startActivity(loginIntent);
    }
    @Override
    public void onViewDismiss(boolean dismissType) {

    }
	@Override
	public void onSetWebView(String url) {
		// Opens an explanation page in a new web dialog that reports back to this activity.
		webViewDialog = new LiveWebViewDialog(this);
		webViewDialog.setOnLiveWebListener(this);
		webViewDialog.setWebData(false, "什么是愿力值", url, 0, false, 0);
		webViewDialog.show();
	}

	@Override
	public void onOpenUserInfoDialog(int dialog_type, TCChatEntity dialog_data) {
		// Opens the profile of a chat user tapped in the message list.
		userInfoDialog.initUserId(dialog_data, mPusherServerUserId, mLiveRoomid, dialog_type, false  , false);
		userInfoDialog.show();
	}

	@Override
	public void onUserInfoCallBack(int type, TCChatEntity dialog_data, int userId, int isShutup) {
		// Type 1 asks for login; type 2 opens the message dialog to that user, created on first
		// use and shared with the anchor dialog path; type 5 reopens the ranking dialog unless the
		// message dialog is showing.
		switch (type) {
			case 1:
				startLoginRequest();
				break;
			case 2:
				if (messageDialog == null) {
					messageDialog = new MessageDialog(this, screenMode);
					messageDialog.setMessageListener(this);
				}
				messageDialog.setMessageParam(-1, dialog_data.getNickName(), userId, false);
				messageDialog.show();
				break;
			case 5:
				if (rankingDialog != null && (messageDialog == null || !messageDialog.isShowing())) {
					rankingDialog.show();
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void onBackAnchorInfo(boolean timeRest) {
		// Reopens the anchor dialog with the current values, including any follow change made
		// since.
		anchorDialog.setAnchorInfoData(appDefault, mLiveRoomid, mPusherServerUserId, isAttention,
				attentionNum, mPusherHeadpic, mPusherNickname, guanchan_number, famai,
				content, mFobiTotal, mYuanliTotal, usertype, avatarLight);
		anchorDialog.show();
	}

	@Override
	public void onWebItemListener(int webType, int shareType, int id) {
		// Type 1 opens the share dialog for a web item with the shared 1000 ms debounce; type 2
		// refreshes the daily task state.
		if (webType == 1) {
			if (0 == mLastClickTime || System.currentTimeMillis() - mLastClickTime > 1000) {
				liveShareDialog.setShareData(5, shareType, id, false);
				liveShareDialog.show();
			}
			mLastClickTime = System.currentTimeMillis();
		} else if (webType == 2) {
			if (replayHelper != null)
				replayHelper.getDailyData();
		}
	}

	@Override
	public void onJavaScriptShare(int type, int liveid, String file_id) {
		// Shares the item named by the page's script call through the same share dialog.
		liveShareDialog.setShareData(1, type, file_id, 2, false);
		liveShareDialog.show();
	}

	@Override
	public void onJavaScriptLogin() {

	}

	@Override
	public void onJavaScriptRecharge() {
		UserData userData = appDefault.getUserData();
		// Opens recharge only for a logged-in user.
		if (userData == null) {
			startLoginRequest();
		} else {
			Intent vintent = new Intent(this, VoucherCenterPage.class);
			vintent.putExtra("fromtype", 1);
			startActivity(vintent);
		}
	}

	@Override
	public void onAttentionCallback(int isAttent) {
		// Mirrors the follow state in the app cache and the button; popularity is shown one higher
		// after a follow and one lower otherwise, for example 57 becomes 58.
		isAttention = isAttent;
		appDefault.updateFollowData(mPusherServerUserId,isAttention);
		followText.setVisibility(isAttention == 1 ? View.GONE : View.VISIBLE);
		mRenQiZhi = isAttention == 1 ? mRenQiZhi + 1 : mRenQiZhi - 1;
		txtPopularity.setText(String.format("人气:%s", mRenQiZhi));
	}
	@Override
	public void onDialogDismiss(boolean dismissType) {

	}

	@Override
	public void onShareItemListener(SHARE_MEDIA mShare_meidia, int type, String file_id, int id, boolean noticeType) {
		// A positive id from the dialog replaces the room id; the reply arrives in onShareCallback
		// with noticeType false.
		if (replayHelper != null)
			replayHelper.getShareInfo(mShare_meidia, mPusherServerUserId, type, id > 0 ? id : mLiveRoomid, mLiveFileId, false);
	}

	@Override
	public void onDailyCallback(int joinType, String daily_title) {
		// The dot shows when joinType is positive, and the title hides when empty.
		if (dailyText != null) {
			vDailyDoit.setVisibility(joinType > 0 ? View.VISIBLE : View.GONE);
			dailyText.setVisibility(!TextUtils.isEmpty(daily_title) ? View.VISIBLE : View.GONE);
			dailyText.setText(daily_title);
		}
	}
	@Override
	public void onDismiss(boolean dismissType) {
		// Shows or hides the side icons when a dialog closes.
		setRightViewShow(screenMode, dismissType);
	}
	//接收AnchorInfoDialog的回调方法
	@Override
	public void onAnchorInfoCallBack(int dialog_event, int isAttention) {
		// Events from the anchor dialog: 1 and 5 open the anchor or member page, or just close
		// this screen when comeMode is 1; 2 asks for login; 3 applies a follow change; 4 messages
		// the anchor.
		appDefault.getUserData();
		if (dialog_event == 1) {//主播个人档案
			if (comeMode == 1) {
				finish();
			} else {
				Intent uintent = new Intent(this, HomeAnchorPage.class);
				uintent.putExtra("serverUserId", mPusherServerUserId);
				uintent.putExtra("startType", 5);
				startActivity(uintent);
				anchorDialog.dismiss();
			}
		} else if (dialog_event == 5) {//师傅详情
			if (comeMode == 1) {
				finish();
			} else {
				Intent msIntent = new Intent(this, HomeMemberPage.class);
				msIntent.putExtra("serverUserId", mPusherServerUserId);
				msIntent.putExtra("startType", 5);
				startActivity(msIntent);
				anchorDialog.dismiss();
			}
		} else if (dialog_event == 3) {//更新关注视图
			this.isAttention = isAttention;
			followText.setVisibility(this.isAttention == 0 ? View.VISIBLE : View.GONE);
			// Same popularity adjustment as onAttentionCallback: one up when now following, one
			// down otherwise.
			mRenQiZhi = this.isAttention == 1 ? mRenQiZhi + 1 : mRenQiZhi - 1;
			txtPopularity.setText(String.format("人气:%s", mRenQiZhi));
		} else if (dialog_event == 2) {
			//重新登录
			startLoginRequest();
		} else if (dialog_event == 4) {//消息
			if (messageDialog == null) {
				messageDialog = new MessageDialog(this, screenMode);
				messageDialog.setMessageListener(this);
			}
			messageDialog.setMessageParam(-1, mUserNickname, mPusherServerUserId, true);
			messageDialog.show();
		}
	}
	//设置响应的右边图标消失与否
	public void setRightViewShow(int screenMode, boolean dismissType) {
		// Acts only in landscape and only on a daily frame that is currently visible.
		if (screenMode == 1) {
			if (dailyFrame != null && dailyFrame.getVisibility() == View.VISIBLE) {
				dailyFrame.setVisibility(dismissType ? View.VISIBLE : View.GONE);
			}
		}
	}

    //检测播放地址是否合法
    private boolean checkPlayUrl() {
    	// Accepts only http or https URLs containing .flv, .m3u8 or .mp4; only the .mp4 check
    	// ignores case, so an http URL ending in .MP4 passes, while one ending in .FLV does not.
    	// rtmp URLs pass the first test but reach the last else and are rejected; every rejection
    	// shows a toast.
    	boolean isPlayUrl = false;
	    if(TextUtils.isEmpty(mLivePlayUrl) || (!mLivePlayUrl.startsWith("http://") && !mLivePlayUrl.startsWith("https://") && !mLivePlayUrl.startsWith("rtmp://"))){
		    Toast.makeText(getApplicationContext(), "播放地址不合法，目前仅支持rtmp,flv,hls,mp4播放方式!", Toast.LENGTH_SHORT).show();
	    }else if (mLivePlayUrl.startsWith("http://") || mLivePlayUrl.startsWith("https://")) {
		    if (mLivePlayUrl.contains(".flv")){
			    isPlayUrl = true;
		    } else if (mLivePlayUrl.contains(".m3u8")){
			    isPlayUrl = true;
		    } else if (mLivePlayUrl.toLowerCase().contains(".mp4")) {
			    isPlayUrl = true;
		    } else {
			    Toast.makeText(getApplicationContext(), "播放地址不合法，点播目前仅支持flv,hls,mp4播放方式!", Toast.LENGTH_SHORT).show();
		    }
	    }else {
		    Toast.makeText(getApplicationContext(), "播放地址不合法，点播目前仅支持flv,hls,mp4播放方式!", Toast.LENGTH_SHORT).show();
	    }
        return isPlayUrl;
    }
    //开始播放点播
    protected void startPlay() {
		// A rejected URL leaves the player untouched and mPlaying unchanged.
		if (checkPlayUrl()){
		    int result = mTXVodPlayer.startPlay(mLivePlayUrl);
		    // A non-zero start result stops playback, sets RESULT_OK with a message for the caller
		    // and closes the screen; -1 gets its own log line.
		    if (result != 0) {
		        Intent rstData = new Intent();
		        if (-1 == result) {
		            Log.d(TAG, "非腾讯云链接，若要放开限制请联系腾讯云商务团队");
		            rstData.putExtra("activity_result", "非腾讯云链接，若要放开限制请联系腾讯云商务团队");
		        } else {
		            Log.d(TAG, "视频流播放失败，Error:");
		            rstData.putExtra("activity_result", "非腾讯云链接，若要放开限制请联系腾讯云商务团队");
		        }
		        tcVideoView.onPause();
		        stopPlay(true);
		        setResult(RESULT_OK, rstData);
		        finish();
		    } else {
		        mPlaying = true;
		    }
		}
    }
    //停止播放点播
    protected void stopPlay(boolean clearLastFrame) {
        // clearLastFrame true also detaches this activity as listener, so no further events
        // arrive; the play-end path passes false and keeps both the frame and the listener.
        if (clearLastFrame) {
            mTXVodPlayer.setVodListener(null);
        }
        if (mTXVodPlayer != null) {
            mTXVodPlayer.stopPlay(clearLastFrame);
            mPlaying = false;
        }
    }
    //结束播放
    private void showErrorAndQuit(String errorMsg) {
        // Stops playback first; the dialog appears only while the activity is not finishing, and
        // its button closes the screen.
        tcVideoView.onPause();
        stopPlay(true);
        if (alertDialog != null && !this.isFinishing()) {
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
    //应用退出时停止播放
    @Override
    public void onReceiveAppExit() {
		// Stops playback and detaches the listener when the app signals exit.
		super.onReceiveAppExit();
		tcVideoView.onPause();
		stopPlay(true);
    }
    //恢复播放
    @Override
    protected void onResume() {
    	// Resumes the view and the countdown; the player resumes unless the user paused it, and in
    	// that case the first resume with mPausing set restarts playback through startPlay.
    	super.onResume();
	    tcVideoView.onResume();
	    if (rejoiceTimer != null) rejoiceTimer.resume();
	    if (!mVideoPause) mTXVodPlayer.resume();
        else if (mPausing) {
            mPausing = false;
            startPlay();
        }
    }
    //暂停播放并保存进度
    @Override
    protected void onPause() {
        // Saves the bar position in seconds under the file id; onPlayEvent seeks back to it at the
        // first video frame.
        super.onPause();
        if (rejoiceTimer != null) rejoiceTimer.pause();
        appDefault.saveReplayProgress(mLiveFileId, progressSeekbar.getProgress());
        tcVideoView.onPause();
        mTXVodPlayer.pause();
    }
    //删除播放视图UI
    @Override
    protected void onDestroy() {
        // Stops the player before destroying its view, cancels both timers so nothing more is
        // posted, unregisters the receiver, reports the viewing time and detaches the call
        // listener.
        super.onDestroy();
        AppUtils.muteAudioFocus(this, false);
        stopPlay(true);
        tcVideoView.onDestroy();
        if (rejoiceTimer != null) {
            rejoiceTimer.cancel();
            rejoiceTimer = null;
        }
        if (mBroadcastTimer != null) {
            mBroadcastTimer.cancel();
            mBroadcastTimer = null;
        }
        unregisterReceiver(replayReceiver);
        CensusLoader.getInstance().setLiveCensusData(6, String.valueOf(mPusherServerUserId), mLiveRoomid
                , TimeHelper.formatIntervalDuration(System.currentTimeMillis(), comeTimes));
        if (phoneListener != null) {
            phoneListener.mPlayer.clear();
            TelephonyManager tm = (TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            tm.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
            phoneListener = null;
        }
    }
    //加载动画
    private void setLoadAnimView(boolean isShow) {
        // The loadImage drawable must be an AnimationDrawable, because it is cast without a check.
        if (loadImage != null) {
            loadImage.setVisibility(isShow ? View.VISIBLE : View.GONE);
            if (isShow) ((AnimationDrawable) loadImage.getDrawable()).start();
            else ((AnimationDrawable) loadImage.getDrawable()).stop();
        }
    }
    //点播播放监听器
    @Override
    public void onPlayEvent(TXVodPlayer player, int event, Bundle param) {
        if (event == TXLiveConstants.PLAY_EVT_PLAY_PROGRESS) {//随喜,播放进度条
            if (!mStartSeek) {
                int duration_ms = param.getInt(TXLiveConstants.EVT_PLAY_DURATION_MS);
                int playable_ms = param.getInt(TXLiveConstants.EVT_PLAYABLE_DURATION_MS);
                int progress_ms = param.getInt(TXLiveConstants.EVT_PLAY_PROGRESS_MS);
                int duration = duration_ms / 1000;//总时长
                int playable = playable_ms / 1000;//已缓冲时长
                int progress = progress_ms / 1000;//播放进度
                //视频不少于20分钟时，在结束前5分钟显示随喜
                if (isHasRejoice == 2 && duration >= 1200 && (duration - progress) == 300) {
                    isHasRejoice = 3;
                    setRejoiceViewShow(true, 2);
                }
                //括动进度条
                long curTS = System.currentTimeMillis();
                // Updates the bar at most every 500 ms, and not within 500 ms of a user seek.
                if (Math.abs(curTS - mTrackingTouchTS) >= 500) {
                    mTrackingTouchTS = curTS;
                    // The loading animation hides once playback moves past the bar's position.
                    if (progressSeekbar.getProgress() < progress) {
                        setLoadAnimView(false);
                    }
					//进度条进度
                    if (progressSeekbar != null) {
                        progressSeekbar.setMax(duration);
                        progressSeekbar.setProgress(progress);
                        progressSeekbar.setSecondaryProgress(playable);
                    }
                    if (playTime != null) playTime.setText(TCUtils.formattedTime(progress));
                    if (surplusTime != null)
                        surplusTime.setText("- " + TCUtils.formattedTime(duration - progress));
                }
            }
        } else if (event == TXLiveConstants.PLAY_ERR_NET_DISCONNECT) {//错误没有视频
            // Maps the disconnect detail text to a deleted-replay, deleted-file or network message
            // before quitting.
            String DESCRIPTION = param.getString(TXLiveConstants.EVT_MSG);
			if (DESCRIPTION.equals("step1：该流地址无视频"))
				showErrorAndQuit("该回放已删除！");
			else if (DESCRIPTION.contains("播放错误")) showErrorAndQuit("文件已删除！");
				else showErrorAndQuit("当前网络异常\n" + (DESCRIPTION == null ? "" : DESCRIPTION));
        } else if (event == TXLiveConstants.PLAY_EVT_PLAY_LOADING) {//视频正在加载
            setLoadAnimView(true);
        } else if (event == TXLiveConstants.PLAY_EVT_PLAY_BEGIN) {//开始播放
			// Enables the play button; only on the first begin does it arm the five-minute rejoice
			// countdown, and only when the player reports a duration of at least 300.
			isLoader = false;
            setLoadAnimView(false);
            if (isHasRejoice == 1) {
                isHasRejoice = 2;
                if (mTXVodPlayer.getDuration() >= 300)
                    setRejoiceTimeShow(300);
            }
        } else if (event == TXLiveConstants.PLAY_EVT_RCV_FIRST_I_FRAME) {//收到首帧，跳到上次的进度
			// Resumes from the position saved in onPause, if any.
			int mProgress = appDefault.getReplayProgress(mLiveFileId);
			if (mProgress > 0) {
				mTXVodPlayer.seek(mProgress);
			}
        } else if (event == TXLiveConstants.PLAY_EVT_PLAY_END) {//视频播放完毕
			// Keeps the last frame, resets the saved progress to 0 so the next visit starts from
			// the beginning, restarts playback, and reloads the chat history from page 1 because
			// the queue has been drained.
			stopPlay(false);
			mVideoPause = false;
			appDefault.saveReplayProgress(mLiveFileId, 0);
			if (playTime != null)playTime.setText("--:--:--");
			if (surplusTime != null)surplusTime.setText("--:--:--");
			if (progressSeekbar != null) progressSeekbar.setProgress(0);
			if (playImage != null) playImage.setSelected(true);//设置暂停图片
            startPlay();
			mArrayListChatEntity.clear();
			pageNums = 1;
			getMsgData(mLiveGroupid);//重新加载聊天内容
			setMsgData();
            doToast("自动重播");
            if (playImage != null)playImage.setSelected(false);//设置播放图片
        }
    }
    //根据视频宽高调整渲染模式
    @Override
    public void onNetStatus(TXVodPlayer player, Bundle status) {
    	// Wider-than-tall video is scaled to fit; all other video fills the screen.
    	if (status.getInt(TXLiveConstants.NET_STATUS_VIDEO_WIDTH) > status.getInt(TXLiveConstants.NET_STATUS_VIDEO_HEIGHT)) {
            if (mTXVodPlayer != null) {
                mTXVodPlayer.setRenderRotation(TXLiveConstants.RENDER_ROTATION_PORTRAIT);
                mTXVodPlayer.setRenderMode(TXLiveConstants.RENDER_MODE_ADJUST_RESOLUTION);
            }
        } else {
            if (mTXVodPlayer != null) {
                mTXVodPlayer.setRenderRotation(TXLiveConstants.RENDER_ROTATION_PORTRAIT);
                mTXVodPlayer.setRenderMode(TXLiveConstants.RENDER_MODE_FULL_FILL_SCREEN);
            }
        }
    }
    //获取腾讯云消息
    private void getMsgData(String group_id) {
    	// Page 1 clears the queue and resets the clock under the lock, so stale messages from an
    	// earlier pass cannot be released.
    	if (pageNums == 1) synchronized (msgdatalist) {
    		msgdatalist.clear();
			startTimes = TCUtils.getTimeLong(Integer.valueOf(true_start_time) * 1000L);
		}
        App app = (App)getApplication();
        UserData userData = app.getUserData();
        JSONObject req = new JSONObject();
        try {
            req.put("userid",userData == null ? "" : userData.getUserid());
            req.put("token", userData == null ? "" : userData.getToken());
            req.put("group_id", group_id);
            req.put("page", pageNums);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Success and failure both go to onMsgResult; failure passes null, which then fails to
        // parse.
        HttpRequest.getInstance().executePost(false, Constants.API_REPLAY_MSG, req, new HttpRequest.ResultListener() {
            @Override
            public void onRightResult(String response) {
                onMsgResult(response);
            }
            @Override
            public void onErrorResult(String errorMsg) {
                onMsgResult(null);
            }
        });
    }
    //解析腾讯云消息
    private void onMsgResult(String response) {
        // Parses one history page into MsgObject entries. Each successful page increments pageNums
        // and requests the next only if it held messages, so pages load in sequence until an empty
        // page or an error.
        int nums = 0, error_code = -1;
        try {
            JSONObject json = new JSONObject(response);
            error_code = json.getInt("error_code");
            RegHelper.getJSONString(json, "message");
            if (error_code == 0 ) {
                JSONArray msg_data = new JSONArray(RegHelper.getJSONArrayText(json, "data"));
                nums = msg_data.length();
                for(int j = 0; j < msg_data.length(); j++) {
                    JSONObject arr = msg_data.getJSONObject(j);
                    String groupid = RegHelper.getJSONString(arr, "groupid");
                    String from_account = RegHelper.getJSONString(arr, "from_account");
                    int msg_priority = RegHelper.getJSONInt(arr, "msg_priority");
                    String msg_random = RegHelper.getJSONString(arr, "msg_random");
                    int msg_seq = RegHelper.getJSONInt(arr, "msg_seq");
                    String msg_time_stamp = RegHelper.getJSONString(arr, "msg_time_stamp");
                    //msg_body
                    JSONArray msg_body = new JSONArray(RegHelper.getJSONArrayText(arr, "msg_body"));
                    List<TCChatEntity> childlist = new ArrayList<>();
                    for (int i = 0; i < msg_body.length(); i++) {
                        JSONObject body = msg_body.getJSONObject(i);
                        RegHelper.getJSONString(body, "MsgType");
                        if (RegHelper.getJSONObjectText(body, "MsgContent")) {
                            JSONObject MsgContent = body.getJSONObject("MsgContent");
                            if (RegHelper.getJSONObjectText(MsgContent, "Text")) {
                                // The Text field holds a JSON object encoded as a string, so it is
                                // parsed a second time.
                                JSONObject Text = new JSONObject(RegHelper.getJSONString(MsgContent, "Text"));
                                int userAction = RegHelper.getJSONInt(Text, "userAction");
                                String userId = RegHelper.getJSONString(Text, "userId");
                                String nickName = RegHelper.getJSONString(Text, "nickName");
                                if (TextUtils.isEmpty(nickName))nickName = userId;
                                String headPic = RegHelper.getJSONString(Text, "headPic");
                                String msg = RegHelper.getJSONString(Text, "msg");
                                // Only action 1, plain chat, is kept; other actions are dropped
                                // here.
                                if (userAction == 1) {
                                    TCChatEntity entity = setMsgEntity(userAction, userId, nickName, headPic, msg);
                                    childlist.add(entity);
                                }
                            }
                        }
                    }
                    // Added under the lock because the timer thread removes from the same list.
                    synchronized (msgdatalist) { msgdatalist.add(new MsgObject(groupid, from_account, msg_priority, msg_random, msg_seq, msg_time_stamp, childlist)); }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            error_code = -1;
            getResources().getString(response == null ? R.string.network_exception : R.string.json_exception);
        }
        //获取数据成功，继续加载下一页
        if (error_code == 0) {
			pageNums ++;
            if (nums > 0 )getMsgData(mLiveGroupid);
        }
    }
    //启动消息定时器
    private void setMsgData() {
        // The null check keeps a single timer even though setMsgData runs again at replay.
        if (mBroadcastTimer == null) {
            mBroadcastTimer = new Timer(true);
            mBroadcastTimerTask = new BroadcastTimerTask();
            mBroadcastTimer.schedule(mBroadcastTimerTask, 1000, 1000);
        }
    }
    //自定义消息类
    class MsgObject {
        /**
         * One server message: its timestamp decides when the timer releases it, and childlist
         * holds the chat entries it shows.
         */
        String groupid = "", from_account = "", msg_random = "", msg_time_stamp = "";
        int msg_priority = 0, msg_seq = 0;
        List<TCChatEntity> childlist = null;

        public MsgObject(String groupid, String from_account, int msg_priority, String msg_random, int msg_seq, String msg_time_stamp, List<TCChatEntity> childlist) {
            this.groupid = groupid;
            this.from_account = from_account;
            this.msg_priority = msg_priority;
            this.msg_random = msg_random;
            this.msg_seq = msg_seq;
            this.msg_time_stamp = msg_time_stamp;
            this.childlist = childlist;
        }
    }
    //内部定时器
    private class BroadcastTimerTask extends TimerTask {
        @Override
        public void run() {
        	// Each tick advances the clock by one and releases the head message when its converted
        	// timestamp is not after the clock. At most one message goes out per tick, so three
        	// messages due at the same time appear over three ticks.
        	synchronized (msgdatalist) {
        	startTimes += 1;
            if (msgdatalist.size() > 0) {
                MsgObject data = msgdatalist.get(0);
                long volstartTimes = TCUtils.getTimeLong(Integer.valueOf(data.msg_time_stamp) * 1000L);
                long time = volstartTimes - startTimes; 
                if (time <= 0) {//到达发送时间，显示消息
					for (int i = 0; i < data.childlist.size(); i++) {
						notifyMsg(data.childlist.get(i));
					}
					msgdatalist.remove(0);
				}
			}
        	}
        }
    }
    //通知消息UI
    private void notifyMsg(final TCChatEntity entity) {
        // Posts to the main-thread handler because this is called from the timer thread. Above
        // 1000 entries the oldest are removed down to 900: 1001 entries lose 101, then the new one
        // makes 901.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mArrayListChatEntity.size() > 1000) {
                    while (mArrayListChatEntity.size() > 900) {
                        mArrayListChatEntity.remove(0);
                    }
                }
                mArrayListChatEntity.add(entity);
                mChatMsgListAdapter.notifyItemChanged(entity);
            }
        });
    }
    //设置消息实体
    private TCChatEntity setMsgEntity(int userAction, String userId, String nickName, String headPic, String msg) {
        // Builds a chat entity by action code; in this class it is called only with action 1 from
        // onMsgResult. Actions 6 and 9 parse msg as JSON, and if that fails the entity is returned
        // without a type.
        TCChatEntity entity = new TCChatEntity();
        switch(userAction) {
            case 1://消息内容
                entity.setIdentifier(userId);
                entity.setSenderName(nickName);
                entity.setNickName(nickName);
                entity.setContext(msg);
                entity.setType(1);
                break;
            case 2://加入房间
                entity.setIdentifier(userId);
                entity.setNickName(nickName);
                entity.setSenderName("通知");
                entity.setContext("欢迎"+nickName+ "加入直播间");
                entity.setType(2);
                break;
            case 6://显示礼物
                entity.setIdentifier(userId);
                entity.setSenderName(nickName);
                entity.setNickName(nickName);
                entity.setHeadpic(headPic);
                entity.setContext("礼物");
				JSONObject gitData;
				try {
					gitData = new JSONObject(msg);
					entity.setGiftId(RegHelper.getJSONInt(gitData, "giftId"));
					entity.setGiftUrl(RegHelper.getJSONString(gitData, "giftUrl"));
					entity.setGiftNumber(RegHelper.getJSONInt(gitData, "giftNumber"));
					entity.setGiftName(RegHelper.getJSONString(gitData, "giftName"));
					entity.setGiftPrice(RegHelper.getJSONInt(gitData, "giftPrice"));
					entity.setGiftAnim(RegHelper.getJSONInt(gitData, "giftAnim"));
					entity.setType(6);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
            case 7://显示关注
                entity.setIdentifier(userId);
                entity.setNickName(nickName);
                entity.setSenderName("通知");
                entity.setContext("感谢" +nickName + "关注了主播");
                entity.setType(7);
                break;
            case 8://显示禁言
                entity.setIdentifier(userId);
                entity.setNickName(nickName);
                entity.setSenderName("通知");
                entity.setContext(nickName + "房间"+(msg.equals("1")? "已禁言" : "关闭禁言"));
                entity.setType(8);
                break;
            case 9://禁言或解除禁言
                JSONObject reTalkObject;
                try {
                    reTalkObject = new JSONObject(msg);
                    String userid = RegHelper.getJSONString(reTalkObject, "userId");
                    String nickname = RegHelper.getJSONString(reTalkObject, "nickName");
                    if (TextUtils.isEmpty(nickname)) nickname = userid;
                    String forbid = RegHelper.getJSONString(reTalkObject, "forbid");
                    entity.setIdentifier(userId);
                    entity.setNickName(nickname);
                    entity.setSenderName("通知");
					entity.setNickName(nickname);
					entity.setContext(forbid.equals("1") ? nickname + "被主播禁言" : "解除" + nickname + "禁言");
					entity.setType(9);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 10://分享
				entity.setIdentifier(userId);
				entity.setNickName(nickName);
				entity.setSenderName("通知");
				entity.setContext("感谢" + nickName + "分享了主播");
				entity.setType(10);
				break;
			default:
				break;
        }
        return entity;
    }
    //获取主播昵称
    public String getUserName(UserData userData) {
        // usertype 10 and 11 both give the stored anchor name; otherwise, including when no user
        // data exists, the user's own nickname is returned.
        String userName = "";
        if (userData != null && userData.getUsertype() == 10) {
            userName = userData.getAnchorname();
        } else if (userData != null && userData.getUsertype() == 11) {
            userName = userData.getAnchorname();
        } else {
            userName = mUserNickname;
        }
        return userName;
    }
    //获取用户身份
    public int getUserRole(UserData userData) {
        // usertype 10 maps to role 3 and 11 to role 1; everything else, including null user data,
        // gives 0.
        int userRole = 0;
        if (userData != null && userData.getUsertype() == 10) {
            userRole = 3;
        } else if (userData != null && userData.getUsertype() == 11) {
            userRole = 1;
        }
        return userRole;
    }
    //分享
    private UMShareListener umShareListener = new UMShareListener() {
        //分享开始的回调
        @Override
        public void onStart(SHARE_MEDIA platform) {
        }
        //分享成功的回调
        @Override
        public void onResult(SHARE_MEDIA platform) {
            // A successful share is reported back with noticeType true, using the values saved in
            // onShareCallback, and then only a toast follows.
            if (replayHelper != null)replayHelper.getShareInfo(platform, mPusherServerUserId, shareType, shareLiveid, shareFile_id, true);
        }
        //分享失败的回调
        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
			doToast(" 分享失败啦");
        }
        //分享取消的回调
        @Override
        public void onCancel(SHARE_MEDIA platform) {
			doToast(" 分享取消了");
        }
    };
    @Override
    public void onShareCallback(int type, int liveid, String file_id, boolean noticeType, SHARE_MEDIA mShare_meidia,
								String title, String description, String imgurl, String weburl, String message) {
        // Saves the share target for the success report. A notice-type reply only shows the server
        // message; otherwise a web card is built, with the app icon as thumbnail when no image URL
        // is given, and the share is launched.
        shareType = type;
        shareLiveid = liveid;
        shareFile_id = file_id;
        if (noticeType) {
            doToast(message);
        } else {
            UMWeb web = new UMWeb(weburl);
            web.setTitle(title);//标题
            UMImage thumb = null;
            if(TextUtils.isEmpty(imgurl))   thumb =  new UMImage(this, R.mipmap.ic_launcher);
            else                            thumb =  new UMImage(this, imgurl);
            web.setThumb(thumb);  //缩略图
            web.setDescription(description);//描述
            new ShareAction(this).withMedia(thumb).withMedia(web).setPlatform(mShare_meidia).setCallback(umShareListener).share();
        }
    }
    //分享返回
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes platform results to the share SDK so umShareListener receives success, error or
        // cancel.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        com.umeng.socialize.utils.Log.d("result", "onActivityResult");
    }
    //播放回放广播
    private class ReplayBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Video close pauses the player and clears the pause flag, so the next onResume
            // resumes. The web dialog action refreshes the daily task. A background message with
            // app_background false toggles pause exactly like the play button, but only once
            // loaded and playing.
            String action = intent.getAction();
            if (action.equals(App.MESSAGE_UDERDATA_VIDEO_CLOSE)) {
                mVideoPause = false;
                mTXVodPlayer.pause();
            }
			if (intent.getAction().equals("FragmentWbviewDialog") && replayHelper != null) replayHelper.getDailyData();
            if (intent.getAction().equals(App.MESSAGE_PAGE_BACKGROUND)) {
				boolean app_background = intent.getExtras().getBoolean("app_background");
				if (!app_background && !isLoader && mPlaying) {
					if (playImage != null) playImage.setSelected(!mVideoPause);
					if (mVideoPause) {
						mTXVodPlayer.resume();
						if (rejoiceTimer != null)rejoiceTimer.resume();
					} else {
						mTXVodPlayer.pause();
						if (rejoiceTimer != null)rejoiceTimer.pause();
					}
					mVideoPause = !mVideoPause;
				}
			}
        }
    }
    
    //来电监听
    private class PlayerPhoneStateListener extends PhoneStateListener {
        /**
         * A weak reference, so the listener registered with the system service does not keep the
         * player alive; onDestroy also clears it.
         */
        WeakReference<TXVodPlayer> mPlayer;
        public PlayerPhoneStateListener(TXVodPlayer player) {
            mPlayer = new WeakReference<TXVodPlayer>(player);
        }
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            // Mutes while ringing or in a call and unmutes when the line is idle; other states are
            // ignored, and nothing happens once the player is gone.
            TXVodPlayer player = mPlayer.get();
            switch (state) {
                //电话等待接听
                case TelephonyManager.CALL_STATE_RINGING:
                    if (player != null) player.setMute(true);
                    break;
                //电话接听
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    if (player != null) player.setMute(true);
                    break;
                //电话挂断
                case TelephonyManager.CALL_STATE_IDLE:
                    if (player != null) player.setMute(false);
                    break;
            }
        }
    }
}
