/*
 * Embeds a live-stream player in a FrameLayout that runs in one of two modes, chosen by the
 * LinkMicView boolean attribute. In the plain mode it builds a TXLivePlayer at once. In the
 * co-host mode it starts hidden and waits for initLinkMicView. It then shows a waiting card from
 * startLoading, and stopLoading swaps that card for a video or voice layout chosen by
 * enablePureAudioPush. startPlay checks the URL and picks the SDK play type, and player events and
 * close or switch taps go out through a TCLivePlayListenerImpl. Small windows can be dragged
 * within the screen size captured after layout or given by setViewSeat.
 */
package com.brarador.buddhas.tencent.linkmic;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brarador.buddhas.dialog.StandardDialog;
import com.brarador.buddhas.R;
import com.brarador.buddhas.tencent.base.TCUtils;
import com.brarador.buddhas.utils.DensityUtil;
import com.brarador.buddhas.utils.RegHelper;
import com.tencent.rtmp.TXLivePlayConfig;
import com.tencent.rtmp.TXLivePlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;

public class TCLinkMicPlayView extends FrameLayout {
	private View btnLoadView;
	/**
	 * Raw screen coordinates of the last touch point; each move rewrites them, so every drag step
	 * applies only the delta since the previous event.
	 */
	float downX;
    float downY;
	public StandardDialog standardDialog;
	public TCLinkMicPlayView(@NonNull Context context,
			@Nullable AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	/**
	 * 当前是否是连麦视图
	 */
	public boolean isLinkMic;
	/**
	 * Created only by initPlayConfig or initLinkMicView and set to null by release, so either must
	 * run before setPlayListener or startPlay can use it.
	 */
	private TXLivePlayer mTXLivePlayer;
	private TCLivePlayListenerImpl mTCPlayListener;
	private TXCloudVideoView mVideoView;
	private TXLivePlayConfig mTXLivePlayConfig;
	/**
	 * Written by checkPlayUrl and read by startPlay, so it always matches the URL that was last
	 * accepted.
	 */
	public int mUrlPlayType;
	private View mBtnKickout ;
	private TextView txtPlaySwitch;
	/**
	 * The timeout runnable acts only while this is false, and empty() sets it back to false.
	 */
	public boolean mPending = false;
	public boolean isFirst = false;
	public String mUserID = "";
	public String mServerUserID = "";
	public String linMicInfo = "";
	/**
	 * stopPlay stops the player only while this is non-empty, and onResume replays it.
	 */
	public String mPlayUrl = "";
	private View vLoadView;
	private ImageView imgUserAvatar;
	private View vVoiceContent,vVideoContent;
	private TextView txtUserId;
	private TextView txtUserName;
	private TextView txtLinkMicStatus;
	private TextView txtVoiceTime;
	private View vVoiceClose;
	public void init(AttributeSet attrs) {
		mTXLivePlayConfig = new TXLivePlayConfig();
		LayoutInflater.from(getContext()).inflate(R.layout.view_link_mic, this, true);
		mVideoView = (TXCloudVideoView) findViewById(R.id.play_video_view);
		mBtnKickout = findViewById(R.id.btn_kick_out);
		txtPlaySwitch = (TextView) findViewById(R.id.txtPlaySwitch);
		TypedArray typedArray = getContext().obtainStyledAttributes(attrs,R.styleable.LinkMicView);
		// Index 0 of the LinkMicView styleable, defaulting to false, so a view without the
		// attribute becomes the plain player.
		isLinkMic = typedArray.getBoolean(0,false);
		// The waiting-card, voice and user-info views are looked up only in co-host mode. In the
		// other mode they stay null, so setLiveTypeUI, startLoading's card and setLinkMicStatu
		// assume co-host mode.
		if(!isLinkMic) {
			initPlayConfig();
		}else {
			vLoadView = findViewById(R.id.vLoadView);
			btnLoadView = findViewById(R.id.btnLoadView);
			vVideoContent = findViewById(R.id.vVideoContent);
			vVoiceContent = findViewById(R.id.vVoiceContent);
			vVoiceClose = findViewById(R.id.vVoiceClose);
			txtVoiceTime = (TextView) findViewById(R.id.txtVoiceTime);
			txtUserName = (TextView) findViewById(R.id.txtUserName);
			txtUserId = (TextView) findViewById(R.id.txtUserId);
			txtLinkMicStatus = (TextView) findViewById(R.id.txtLinkMicStatus);
			imgUserAvatar = (ImageView) findViewById(R.id.imgUserAvatar);
			setVisibility(View.GONE);
		}
		// Posted so it runs once the view is attached. It fills the screen size only when
		// setViewSeat has not already supplied one.
		post(new Runnable() {

			@Override
			public void run() {
				if(screenWidth<=0||screenHeight<=0) {
					DisplayMetrics dm = getResources().getDisplayMetrics();
					screenWidth = dm.widthPixels;
					screenHeight = dm.heightPixels;			
				}
			}
		});
	}
	/**
	 * 初始化直播播放器
	 */
	public void initPlayConfig() {
		mTXLivePlayer = new TXLivePlayer(getContext());
		mTXLivePlayConfig = new TXLivePlayConfig();
		// Reconnects up to 6 times, 10 apart, before the SDK gives up.
		mTXLivePlayConfig.setConnectRetryInterval(10);
		mTXLivePlayConfig.setConnectRetryCount(6);
		mTXLivePlayer.setRenderRotation(0);
		mTXLivePlayer.setRenderMode(0);
		mTXLivePlayer.setConfig(mTXLivePlayConfig);
		mTXLivePlayer.enableHardwareDecode(true);
	}
	private boolean enablePureAudioPush;

	/**
	 * Selects the voice layout, the dialog wording and the status text, so it must be set before
	 * stopLoading or closeLinkMick first runs.
	 */
	public boolean isEnablePureAudioPush() {
		return enablePureAudioPush;
	}

	public void setEnablePureAudioPush(boolean enablePureAudioPush) {
		this.enablePureAudioPush = enablePureAudioPush;
	}

	public void initLinkMicView() {
		// AEC plus a cache time pinned at 0.2 for both the minimum and the maximum keeps co-host
		// audio low-latency and echo-free.
		mTXLivePlayConfig = new TXLivePlayConfig();
		mTXLivePlayConfig.enableAEC(true);
		mTXLivePlayConfig.setAutoAdjustCacheTime(true);
		mTXLivePlayConfig.setConnectRetryInterval(10);
		mTXLivePlayConfig.setConnectRetryCount(6);
		mTXLivePlayConfig.setMinAutoAdjustCacheTime(0.2f);
		mTXLivePlayConfig.setMaxAutoAdjustCacheTime(0.2f);
		
		mTXLivePlayer = new TXLivePlayer(getContext());
		mTXLivePlayer.enableHardwareDecode(true);  // 使用硬件解码
		mTXLivePlayer.setConfig(mTXLivePlayConfig);
		// Attaches whatever wrapper exists at this moment, because setLinkMicPlayListener does not
		// attach to the player, so that method should be called first.
		mTXLivePlayer.setPlayListener(mTCPlayListener);     // mTCPlayListener 处理播放事件
	}
	/**
	 * 如果当前是连麦播放器
	 */
	public void setLiveTypeUI() {
		vLoadView.setVisibility(View.GONE);
		imgUserAvatar.setImageBitmap(null);
		txtUserId.setText("");
		txtUserName.setText("");
		txtLinkMicStatus.setText("");
		if(!enablePureAudioPush) {
			vVideoContent.setVisibility(View.VISIBLE);
			mBtnKickout.setVisibility(View.VISIBLE);
			txtPlaySwitch.setVisibility(View.VISIBLE);
			vVoiceContent.setVisibility(View.GONE);
			mBtnKickout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					closeLinkMick();	
				}
			});
			txtPlaySwitch.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					if (mTCPlayListener != null) {
						mTCPlayListener.onSwitchPlay(false, null);
					}
				}
			});
			if(screenWidth>screenHeight) {
				getLayoutParams().height = DensityUtil.dp2px(getContext(),101);
				getLayoutParams().width = DensityUtil.dp2px(getContext(),180);
			}else {
				getLayoutParams().height = DensityUtil.dp2px(getContext(),180);
				getLayoutParams().width = DensityUtil.dp2px(getContext(),101);
			}
		}else {
			vVideoContent.setVisibility(View.GONE);
			vVoiceContent.setVisibility(View.VISIBLE);
			vVoiceClose.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					closeLinkMick();
				}
			});
			getLayoutParams().height = DensityUtil.dp2px(getContext(),70);
			getLayoutParams().width = DensityUtil.dp2px(getContext(),50);
		}
	}

	/**
	 * 设置播放回调
	 *
	 * @param listener
	 */
	public void setPlayListener(TCLivePlayListenerImpl.ITCLivePlayListener listener) {
		// Builds a fresh wrapper on each call and dereferences mTXLivePlayer, which must already
		// exist.
		mTCPlayListener = new TCLivePlayListenerImpl();
		mTCPlayListener.setListener(listener);
		mTXLivePlayer.setPlayListener(mTCPlayListener);
		mBtnKickout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				 closeLinkMick();
			}
		});
		txtPlaySwitch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mTCPlayListener != null) {
					mTCPlayListener.onSwitchPlay(false, null);
				}
			}
		});
	}
	/**
	 * 设置连麦播放回调
	 * @param listener
	 */
	public void setLinkMicPlayListener(TCLivePlayListenerImpl.ITCLivePlayListener listener){
		mTCPlayListener = new TCLivePlayListenerImpl();
		mTCPlayListener.setListener(listener);
		mBtnKickout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				 closeLinkMick();
			}
		});
		txtPlaySwitch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mTCPlayListener != null) {
					mTCPlayListener.onSwitchPlay(false, null);
				}
			}
		});
	}
	/**
	 * 开启加载等待状态
	 * @param guanchan_number
	 * @param nickname
	 * @param pic
	 */
	public void startLoading(String guanchan_number, String nickname, String pic) {
		// Only the co-host window shows a waiting card. Resetting X, Y and translation moves any
		// dragged window back to the top-left of its parent.
		if(isLinkMic) {
			this.setVisibility(View.VISIBLE);
			if(screenWidth>screenHeight) {
				getLayoutParams().height = DensityUtil.dp2px(getContext(),101);
				getLayoutParams().width = DensityUtil.dp2px(getContext(),180);
			}else {
				getLayoutParams().height = DensityUtil.dp2px(getContext(),180);
				getLayoutParams().width = DensityUtil.dp2px(getContext(),101);
			}
			vLoadView.setVisibility(View.VISIBLE);
			TCUtils.showCirclepicWithUrl(getContext(),imgUserAvatar,pic,R.drawable.head_photo_default);
			linMicInfo =nickname+"  观禅号:"+guanchan_number;
			txtVoiceTime.setText(linMicInfo);
			// The selected state is what makes a marquee-ellipsized TextView scroll.
			txtVoiceTime.setSelected(true);
			txtUserId.setText("观禅号:"+guanchan_number);
			txtUserName.setText(nickname);
			txtLinkMicStatus.setText("等待对方接受邀请...");
			btnLoadView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					 closeLinkMick();
				}
			});
			vVideoContent.setVisibility(View.GONE);
			vVoiceContent.setVisibility(View.GONE);
			setX(0);
			setY(0);
			setTranslationX(0);
			setTranslationY(0);
		}
	}
	/**
	 * 关闭加载等待状态
	 */
	public void stopLoading() {
		if(isLinkMic) {
			setLiveTypeUI();
		}
	}
	/**
	 * 检测播放地址和播放方式
	 *
	 * @param playUrl
	 * @return
	 */
	private boolean checkPlayUrl(final String playUrl) {
		if (TextUtils.isEmpty(playUrl) || (!playUrl.startsWith("http://")
				&& !playUrl.startsWith("https://")
				&& !playUrl.startsWith("rtmp://"))) {
			Toast.makeText(getContext(), "播放地址不合法，目前仅支持rtmp,flv,hls,mp4播放方式!", Toast.LENGTH_SHORT).show();
			return false;
		}
		if (playUrl.startsWith("rtmp://") && playUrl.contains("bizid") && playUrl.contains("txSecret") && playUrl.contains("txTime")) {
			mUrlPlayType = TXLivePlayer.PLAY_TYPE_LIVE_RTMP_ACC;
		} else if (playUrl.startsWith("rtmp://")) {
			mUrlPlayType = TXLivePlayer.PLAY_TYPE_LIVE_RTMP;
		} else if ((playUrl.startsWith("http://") || playUrl.startsWith("https://")) && playUrl.contains(".flv")) {
			mUrlPlayType = TXLivePlayer.PLAY_TYPE_LIVE_FLV;
		} else {
			Toast.makeText(getContext(), "播放地址不合法，直播目前仅支持rtmp,flv播放方式!", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}
	public void setLinkMicStatu() {
		if(enablePureAudioPush)
		txtLinkMicStatus.setText("语音连麦中...");
		else 
		txtLinkMicStatus.setText("视频连麦中...");
	}
	/**
	 * 开始播放
	 *
	 * @param playUrl
	 * @return
	 */
	public int startPlay(String playUrl) {
		// Returns -1 when the URL is rejected or no player exists; otherwise it returns the SDK's
		// own startPlay result.
		if (playUrl == null || !checkPlayUrl(playUrl)) {
			return -1;
		}
		// The URL is stored before the player check, so onResume can retry it once a player
		// exists.
		mPlayUrl = playUrl;
		if (mTCPlayListener != null ) {
			mTCPlayListener.setPlayUrl(playUrl);
		}

		if (null != mTXLivePlayer) {
			mTXLivePlayer.setPlayerView(mVideoView);
			return mTXLivePlayer.startPlay(playUrl, mUrlPlayType);
		}

		return -1;
	}
	public void stopPlay(boolean isNeedClearLastImg) {
		// In co-host mode this first switches the waiting card to the video or voice layout.
		stopLoading();
		if (!TextUtils.isEmpty(mPlayUrl) && null != mTXLivePlayer) {
			// Detaches the render view before stopping, and isNeedClearLastImg decides whether the
			// last frame stays on screen.
			mTXLivePlayer.setPlayerView(null);
			mTXLivePlayer.stopPlay(isNeedClearLastImg);
		}
	}

	/**
	 * 暂停，回到前台时恢复
	 */
	public void pause() {
		// Only pauses rendering. onPause also stops playback.
		if (mVideoView != null) {
			mVideoView.onPause();
		}
	}

	/**
	 * 恢复，从后台回到前台时需要调用
	 */
	public void resume() {
		if (mVideoView != null) {
			mVideoView.onResume();
		}
	}
	/**
	 * If mPlayUrl is empty, startPlay shows the invalid-address toast and returns -1.
	 */
	public void onResume() {
		if (mVideoView != null) {
			mVideoView.onResume();
		}
		startPlay(mPlayUrl);
	}

	public void onPause() {
		if (mVideoView != null) {
			mVideoView.onPause();
		}
		stopPlay(true);
	}
	/**
	 * Resets only the co-host identity and URL fields. The player and views stay as they are.
	 */
	public void empty() {
		mPending = false;
		isFirst = false;
		mUserID = "";
		mServerUserID = "";
		linMicInfo = "";
		mPlayUrl = "";
	}
	/**
	 * 销毁
	 */
	public void release() {
		// stopPlay has to run before empty(), because clearing mPlayUrl first would skip the
		// player stop.
		setVisibility(View.GONE);
		stopPlay(true);
		empty();
		if (mTCPlayListener != null) {
			mTCPlayListener.setListener(null);
			mTCPlayListener = null;
		}
		if (mTXLivePlayer != null) {
			mTXLivePlayer.setPlayListener(null);
			mTXLivePlayer = null;
		}
		
		// Removing the pending timeout keeps it from reporting a kickout for a released view.
		if(mTimeOutRunnable!=null) {
			removeCallbacks(mTimeOutRunnable);
			mTimeOutRunnable = null;
		}
	}

	/**
	 * After this mVideoView is null, so pause, resume and startPlay's render step no longer touch
	 * a video view.
	 */
	public void destroy() {
		release();
		if (mVideoView != null) {
			mVideoView.onDestroy();
			mVideoView = null;
		}
		
	}

	public TXCloudVideoView getmVideoView() {
		return mVideoView;
	}

	public TXLivePlayer getmTXLivePlayer() {
		return mTXLivePlayer;
	}
	/**
	 * Seat 1 gives a 180x120 dp landscape box and any other seat gives 120x180 dp. The passed size
	 * becomes the drag bounds. The cast needs the parent to supply FrameLayout layout params.
	 */
	public void setViewSeat(int seat,int width,int height) {
		screenWidth =width;
		screenHeight = height;
		int width0 = seat == 1 ? DensityUtil.dp2px(getContext(),180) : DensityUtil.dp2px(getContext(), 120);
		int height0 = seat == 1 ? DensityUtil.dp2px(getContext(),120) : DensityUtil.dp2px(getContext(), 180);
		getLayoutParams().width = width0;
		getLayoutParams().height = height0;
		LayoutParams param = (LayoutParams) getLayoutParams();
		param.bottomMargin = DensityUtil.dp2px(getContext(),180);
	}
	int screenWidth,screenHeight;
	/**
	 * A width equal to the screen width counts as full screen, so the kick-out and switch buttons
	 * are hidden and onTouchEvent stops dragging.
	 */
	public void setLinkParams(LayoutParams param) {
		setLayoutParams(param);
		setX(0);
		setY(0);
		setTranslationX(0);
		setTranslationY(0);
		if(param.width==screenWidth) {
			mBtnKickout.setVisibility(View.GONE);
			txtPlaySwitch.setVisibility(View.GONE);	
		}else {
			mBtnKickout.setVisibility(View.VISIBLE);
			txtPlaySwitch.setVisibility(View.VISIBLE);
		}
	}

	public void setInputUpTransLation(boolean flag) {
		if(flag) {
			// Shifts the view so its top sits 30 dp from the parent's top. For example, top=800px
			// at density 3 gives translationY=-(800-90)=-710.
			setTranslationY(-(getTop()-DensityUtil.dp2px(getContext(), 30)));
		}else {
			setTranslationY(0);
		}
	}
	/**
	 * The dialog is built once and cached, so its audio or video wording is fixed by
	 * enablePureAudioPush at the first call. Confirming reports code 1 with mUserID.
	 */
	public void closeLinkMick() {
			if(standardDialog==null) {
				standardDialog = new StandardDialog(getContext());
				standardDialog.setMessageContent("是否关闭"+(enablePureAudioPush?"语音":"视频")+"连麦?");
				standardDialog.setPositiveClick("关闭连麦", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						standardDialog.dismiss();
						if(mTCPlayListener != null) {
							mTCPlayListener.onKickOutLinkMicMember(1,mUserID);
						}
					}
				});
				standardDialog.setNegativeClick("暂不关闭", null);
			}
			standardDialog.show();
	}
	
    /**
     * Read lazily on the first drag and used as the top limit, so the window cannot be dragged
     * under the status bar.
     */
    int statusBar = 0;
	@Override
    public boolean onTouchEvent(MotionEvent event) {
		boolean flag = false;
		if(getWidth()==screenWidth) {
			flag = super.onTouchEvent(event);
		}else {
			if(statusBar==0) {
				statusBar = RegHelper.getStatusBarHeight(getContext());
			}
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downX = event.getRawX();
				downY = event.getRawY();
				break;
			case MotionEvent.ACTION_MOVE:
				float moveX = event.getRawX();
				float moveY = event.getRawY();
				
            	float  slideX = moveX-downX;
            	float slideY = moveY-downY;
				
            	float tranlatex = getX()+slideX;
            	float tranlatey = getY()+slideY;
            	
				// Clamps the window to the screen. Example: screenWidth=1080, width=300, getX=700,
				// slide=+200 gives 900, clamped to 780.
				if(tranlatex<0) tranlatex = 0;
				if(screenWidth>0) {
					if(tranlatex>(screenWidth-this.getWidth())) {
						tranlatex = screenWidth-this.getWidth();
	
					}
				}
				
				if(tranlatey<statusBar) tranlatey = statusBar;
				if(screenHeight>0) {
					if(tranlatey>(screenHeight-this.getHeight())) tranlatey = screenHeight-this.getHeight();
				}
				
				setX(tranlatex);
				setY(tranlatey);
				 downX = moveX;
                 downY = moveY;
				break;
			case MotionEvent.ACTION_UP:
				break;
			}
			flag = true;
		}
		return flag;
	}
	/**
	 * Fires after 60000 ms (60 s). The field is kept so release can cancel it.
	 */
	public void setTimeOutRunnable(Runnable runnable) {
		this.mTimeOutRunnable = runnable;
		postDelayed(mTimeOutRunnable,60000);
	}
	private Runnable mTimeOutRunnable;
	 /**
	  * When the timeout fires and no pending flag has been set, it reports kickout code -1 for
	  * mUserID, then stops playback and clears the co-host fields.
	  */
	 class TCLinkMicTimeoutRunnable implements Runnable {

			@Override
			public void run() {
				if(!mPending) {
					if(mTCPlayListener != null) {
						mTCPlayListener.onKickOutLinkMicMember(-1,mUserID);
					}
					stopPlay(true);
					empty();
				}
			}
		}
}
