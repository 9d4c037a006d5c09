/*
 * A floating mini-player bar added straight to the WindowManager, so it stays visible above
 * activities. The constructor registers a MusicUtils listener that refreshes the bar's text and
 * play icon, picks the displayed item and builds the window parameters. It then binds the inflated
 * views and their click handlers. openDesk adds the window, and the move, collapse and expand
 * actions then change its parameters. closeDesk removes it and drops the listener. Afterwards the
 * mWindowManager and isOpen guards turn the move and close calls into no-ops.
 */
package com.brarador.buddhas.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brarador.buddhas.R;
import com.brarador.buddhas.pages.DetailsVideoPage;
import com.brarador.buddhas.tencent.base.TCUtils;
import com.brarador.buddhas.tools.ASDownBean;
import com.brarador.buddhas.utils.AppUtils;
import com.brarador.buddhas.utils.MusicUtils;

public class DesktopLayout extends LinearLayout{

	private WindowManager mWindowManager;
	/**
	 * Window parameters shared by the whole lifetime of the bar. The collapse, expand and move
	 * handlers change its width or y and then push it again with updateViewLayout.
	 */
	private WindowManager.LayoutParams mLayout;
	private Activity mContext;
	private boolean isOpen;
	FrameLayout bottomMusFrame = null;
	ImageView titleImg = null;
	ImageView playerPauseImage = null;
	ImageView playerPauseImage1 = null;

	TextView nameText = null;
	TextView timeText = null;
	TextView upText = null;
	TextView closeText = null;
	ImageView deleteImage = null;
	private MusicUtils musicUtils;
	private ASDownBean downBean;
	public static final int AUDIO = 1;
	public static final int VIDEO = 3;
	public static final int NONE = 4;
	/**
	 * Type of the shown item (AUDIO or VIDEO). It decides what a tap on the bar does and what
	 * closeWin receives.
	 */
	private int flag = AUDIO;

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public DesktopLayout(Activity context,ASDownBean downBean) {
		super(context);
		setOrientation(LinearLayout.VERTICAL);
		setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
		View mDesktopLayout = LayoutInflater.from(context).inflate(R.layout.loader_bottom_win,null);
		addView(mDesktopLayout);
		mContext = context;
		mWindowManager = (WindowManager) context.getApplication().getSystemService(Context.WINDOW_SERVICE);
		this.downBean = downBean;
		musicUtils = MusicUtils.getIntance();
		musicUtils.setUpateMusicListener(new MusicUtils.OnUpdateMusicListener() {
			@Override
			public void updateMusic(ASDownBean downBean) {
				changeData(downBean);
			}

			@Override
			public void loadMusic(ASDownBean downBean) {

			}

			@Override
			public void switchPlay(boolean isplay) {
				switchDeskPlay(isplay);
			}
		});
		// For audio, the bean passed in is replaced by the item MusicUtils is currently playing,
		// and its type is forced back to AUDIO.
		if(this.downBean.file_type == AUDIO){
			this.downBean = musicUtils.getMusicData();
			this.downBean.file_type =AUDIO;
		}
		flag = this.downBean.file_type;
		// The window parameters must exist before any collapse, expand or move handler runs,
		// because all of them write into mLayout.
		createWindowManager();
		createDesktopLayout(mDesktopLayout);
	}

	public void createDesktopLayout(View mDesktopLayout){
		bottomMusFrame = (FrameLayout) mDesktopLayout.findViewById(R.id.bottomMusFrame);
		titleImg = (ImageView) mDesktopLayout.findViewById(R.id.titleImg);
		playerPauseImage = (ImageView) mDesktopLayout.findViewById(R.id.playerPauseImage);
		playerPauseImage1 = (ImageView) mDesktopLayout.findViewById(R.id.playerPauseImage1);
		nameText = (TextView) mDesktopLayout.findViewById(R.id.nameText);
		timeText = (TextView) mDesktopLayout.findViewById(R.id.timeText);
		upText = (TextView) mDesktopLayout.findViewById(R.id.upText);
		closeText = (TextView) mDesktopLayout.findViewById(R.id.closeText);
		TCUtils.showCirclepicWithUrl(mContext.getApplicationContext(), titleImg, downBean.file_cover, R.drawable.head_photo_default);
		nameText.setText(downBean.file_name);
		timeText.setText(downBean.file_anchor);
		playerPauseImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(downBean.file_type == VIDEO){
					Intent intent = new Intent(mContext, DetailsVideoPage.class);
					// file_id must be a decimal integer string, or parseInt throws
					// NumberFormatException.
					intent.putExtra("vid",Integer.parseInt(downBean.file_id));
					mContext.startActivity(intent);
				}else{
					if(musicUtils != null){
						musicUtils.switchPlay();
					}
				}
			}
		});
		switchDeskPlay(musicUtils.getPlayState());
		upText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Collapse: the window shrinks to 50dp wide and the info frame is hidden, leaving
				// only the small expand button.
				mLayout.width = (int) getResources().getDimension(R.dimen.dp50);
				mWindowManager.updateViewLayout(DesktopLayout.this, mLayout);
				bottomMusFrame.setVisibility(View.GONE);
			}
		});

		closeText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(musicUtils != null){
					musicUtils.pause();
					// Closing the window is handed to MusicUtils, with the current flag.
					musicUtils.closeWin(flag);
				}
			}
		});

		playerPauseImage1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Expand: the opposite of the collapse handler, back to full width with the info
				// frame shown again.
				mLayout.width = LayoutParams.MATCH_PARENT;
				mWindowManager.updateViewLayout(DesktopLayout.this, mLayout);
				bottomMusFrame.setVisibility(View.VISIBLE);
			}
		});
		bottomMusFrame.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(flag == AUDIO){
					// Passes the opposite of the current play state.
					AppUtils.MusicPlayTo(mContext,downBean.file_id,musicUtils.getPlayState()?false:true);
				}else if(flag == VIDEO){
					Intent intent = new Intent(mContext, DetailsVideoPage.class);
					intent.putExtra("vid",Integer.parseInt(downBean.file_id));
					mContext.startActivity(intent);
				}
			}
		});
	}

	public void switchDeskPlay(boolean isplay){
		// Video items always show the same icon on both buttons. For audio, the icon follows the
		// play state, and a stopped player shows the "true" drawable.
		if(downBean.file_type == VIDEO){
			playerPauseImage.setImageResource(R.drawable.ic_player_false_bottom);
			playerPauseImage1.setImageResource(R.drawable.ic_player_false_bottom);
		}else{
			if(!isplay){
				playerPauseImage.setImageResource(R.drawable.ic_player_true_bottom);
				playerPauseImage1.setImageResource(R.drawable.ic_player_true_bottom);
			}else{
				playerPauseImage.setImageResource(R.drawable.ic_player_false_bottom);
				playerPauseImage1.setImageResource(R.drawable.ic_player_false_bottom);
			}
		}
	}
	public void FindDeskMoveUp(){
		if(mWindowManager!=null && isOpen){
			// With bottom gravity, y is the distance from the bottom edge, so these methods lift
			// the bar above a header-height or footer-height strip. DeskMoveDown returns it to 0.
			// They only act while the window is open.
			mLayout.y = (int) getResources().getDimension(R.dimen.headbar_base_height);
			mWindowManager.updateViewLayout(DesktopLayout.this, mLayout);
		}
	}
	public void DeskMoveUp(){
		if(mWindowManager!=null && isOpen){
			mLayout.y = (int) getResources().getDimension(R.dimen.footbar_base_height);
			mWindowManager.updateViewLayout(DesktopLayout.this, mLayout);
		}
	}

	public void DeskMoveDown(){
		if(mWindowManager!=null && isOpen){
			mLayout.y = 0;
			mWindowManager.updateViewLayout(DesktopLayout.this, mLayout);
		}
	}

	public ASDownBean getDownBean() {
		return downBean;
	}

	public void setDownBean(ASDownBean downBean) {
		this.downBean = downBean;
	}

	public void openDesk() {
		isOpen = true;
		// No guard against a second call. isOpen is what later lets the move and close methods
		// act.
		mWindowManager.addView(this, mLayout);
	}
	public void hideWinDesk(){
		// Only hides while musicUtils is still set, which means before closeDesk has run.
		if(musicUtils != null){
			this.setVisibility(View.GONE);
		}
	}
	public void showWinDesk(){
		this.setVisibility(View.VISIBLE);
	}

	public void changeData(ASDownBean downBean){
		// Called from the MusicUtils update callback. It changes the flag and the text, but leaves
		// the play icons to switchPlay.
		this.downBean = downBean;
		flag = downBean.file_type;
		TCUtils.showCirclepicWithUrl(mContext.getApplicationContext(), titleImg, downBean.file_cover, R.drawable.head_photo_default);
		nameText.setText(downBean.file_name);
		timeText.setText(downBean.file_anchor);
	}

	public void closeDesk() {
		if(mWindowManager!=null && isOpen){
			// After removal, musicUtils and mWindowManager are set to null. That makes hide, move
			// and close calls on this instance do nothing; showWinDesk still changes visibility.
			mWindowManager.removeView(this);
			if(musicUtils != null){
				musicUtils.setUpateMusicListener(null);
				musicUtils = null;
			}
			isOpen = false;
			mWindowManager = null;
			AppUtils.muteAudioFocus(mContext,false);
		}
	}

	public void createWindowManager(){
		// Window type by API level: TYPE_APPLICATION_OVERLAY from 26, TYPE_PHONE on 24–25,
		// TYPE_TOAST on 19–23, and TYPE_PHONE below 19.
		mLayout = new  WindowManager.LayoutParams();
		//设置window type
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
			mLayout.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
		}else if(Build.VERSION.SDK_INT>23){
			mLayout.type = WindowManager.LayoutParams.TYPE_PHONE;
		}else if(Build.VERSION.SDK_INT >= 19){
			mLayout.type = WindowManager.LayoutParams.TYPE_TOAST;
		}else{
			mLayout.type = WindowManager.LayoutParams.TYPE_PHONE;
		}

		// Not focusable, so key input keeps going to the activity underneath while the bar still
		// receives touches.
		mLayout.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		//设置图片格式，效果为背景透明
		mLayout.format = PixelFormat.RGBA_8888;
		//调整悬浮窗显示的停靠位置为左下角
		mLayout.gravity = Gravity.LEFT| Gravity.BOTTOM;
		//设置悬浮窗口长宽数据
		mLayout.width = LayoutParams.MATCH_PARENT;
		// Full width and wrap-content height; the collapse handler later narrows the width to
		// 50dp.
		mLayout.height = LayoutParams.WRAP_CONTENT;

	}


}
