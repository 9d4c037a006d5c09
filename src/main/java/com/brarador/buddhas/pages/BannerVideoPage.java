/*
 * Plays one video whose address and cover image address arrive as intent extras, under a
 * transparent title bar with only a back icon. onCreate finds the views, sets up the player and
 * its cover, installs a logger for player events, and then either starts playback at once or first
 * shows a confirm dialog, depending on what TCUtils.getNetWorkType returns. A receiver registered
 * in onCreate closes the page on a "VIDEO_PLAYER_FINISH" broadcast, and onDestroy releases the
 * player and unregisters that receiver. Back presses go to the player first; the activity only
 * handles them if the player declines.
 */
package com.brarador.buddhas.pages;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brarador.buddhas.BaseActivity;
import com.brarador.buddhas.R;
import com.brarador.buddhas.dialog.CurrencyDialog;
import com.brarador.buddhas.tencent.base.TCUtils;
import com.brarador.buddhas.utils.RegHelper;

import fm.jiecao.jcvideoplayer_lib.JCUserActionStandard;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

// 广告视频
public class BannerVideoPage extends BaseActivity {
	/**
	 * Also used from the dialog's positive button, so it must be assigned (done below) before the
	 * dialog is shown at the end of onCreate.
	 */
	JCVideoPlayerStandard videoplayerStandard = null;
	ImageView loadImage = null;
	LinearLayout dataLayout = null;
	ImageView dataImage = null;
	TextView dataText = null;
	LinearLayout networkLayout = null;
	ImageView networkImage = null;
	TextView networkBttn = null;
	CurrencyDialog netDialog = null;
	/**
	 * Kept so onDestroy can unregister the same instance that onCreate registered.
	 */
	BaseBroadcastReceiver mReceiver = null;
	/**
	 * The empty defaults are overwritten in onCreate; Bundle.getString yields null when the key is
	 * absent.
	 */
	String video_url = "";
	String video_cover_url = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.banner_video_page);
		RegHelper.setStatuBarPage(this, findViewById(R.id.statusBarView));
		
		// Created early but only configured and shown further down, after every view it touches
		// has been looked up.
		netDialog = new CurrencyDialog(this);
		
		// 注册视频播放完成广播
		mReceiver = new BaseBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("VIDEO_PLAYER_FINISH");
		// Registered before any playback starts, so a finish broadcast sent during playback always
		// reaches this page.
		registerReceiver(mReceiver, filter);
		
		// Requires the starting intent to carry extras; getExtras() is dereferenced directly.
		video_url = getIntent().getExtras().getString("video_url");
		video_cover_url = getIntent().getExtras().getString("video_cover_url");
		
		LinearLayout titleLayout = (LinearLayout)findViewById(R.id.titleLayout);
		// Alpha 0x00 makes the bar fully transparent, which is why the back icon is swapped for
		// its white variant just below.
		titleLayout.setBackgroundColor(0x00ffffff);
		
		ImageView appBack = (ImageView)findViewById(R.id.appBack);
		appBack.setImageResource(R.drawable.headbar_white_back);
		appBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		
		TextView appTitle = (TextView)findViewById(R.id.appTitle);
		appTitle.setVisibility(View.GONE);
		
		videoplayerStandard = (JCVideoPlayerStandard)findViewById(R.id.videoplayerStandard);
		loadImage = (ImageView)findViewById(R.id.loadImage);
		dataLayout = (LinearLayout)findViewById(R.id.dataLayout);
		dataImage = (ImageView)findViewById(R.id.dataImage);
		dataText = (TextView)findViewById(R.id.dataText);
		networkLayout = (LinearLayout)findViewById(R.id.networkLayout);
		networkImage = (ImageView)findViewById(R.id.networkImage);
		networkBttn = (TextView)findViewById(R.id.networkBttn);
		
		// 网络弹窗
		netDialog.setMessageGravity(Gravity.CENTER);
		netDialog.setMessage("施主，观看视频可能会消耗较多流量\n建议您使用无线网络观看");
		netDialog.setNegativeClick("先不观看", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Declining closes the page without ever starting playback.
				finish();
				dialog.dismiss();
			}
		});
		netDialog.setPositiveClick("继续观看", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Playback starts only after the user confirms, so nothing is streamed while the
				// dialog is open.
				videoplayerStandard.startVideo();
				dialog.dismiss();
			}
		});
		
		// 视频准备
		videoplayerStandard.setUp(video_url, 0, "");
		TCUtils.showSquarepicWithUrl(this, videoplayerStandard.thumbImageView, video_cover_url, R.drawable.item_base_transparent);
		
		// A static setter, so the logger applies to every player in the process and is replaced
		// each time this page is created.
		JCVideoPlayer.setJcUserAction(new MyUserActionStandard());
		
		// 视频播放
		boolean netState = TCUtils.getNetWorkType(getApplicationContext()) != 0;
		if(netState)
			netDialog.show();
		else
			videoplayerStandard.startVideo();
	}
	
	@Override
	public void onBackPressed() {
		// backPress returns true when the player consumed the press itself, in which case the
		// activity stays open.
		if (!JCVideoPlayer.backPress()) 
			super.onBackPressed();
	}
	
	@Override
	protected void onDestroy() {
		// The player is destroyed and all videos released before the receiver is removed;
		// mReceiver is checked because onDestroy must not unregister a receiver that was never
		// created.
		super.onDestroy();
		if (videoplayerStandard != null) 
			videoplayerStandard.onDestroy();
		JCVideoPlayer.releaseAllVideos();
		if(mReceiver != null) 
			unregisterReceiver(mReceiver);
	}
	
	/**
	 * jcv播放器回调
	 */
	class MyUserActionStandard implements JCUserActionStandard {
		@Override
		public void onEvent(int type, String url, int screen, Object... objects) {
			// Maps the player's numeric event types to readable names for the log; 101 and 102 sit
			// outside the 0–12 run, and any other value logs "unknow". The title is objects[0]
			// when present, else blank.
			switch (type) {
			case 0:
				Log.i("USER_EVENT", "ON_CLICK_START_ICON" + " title is : " + (objects.length == 0 ? "" : objects[0]) + " url is : " + url + " screen is : " + screen);
				break;
			case 1:
				Log.i("USER_EVENT", "ON_CLICK_START_ERROR" + " title is : " + (objects.length == 0 ? "" : objects[0]) + " url is : " + url + " screen is : " + screen);
				break;
			case 2:
				Log.i("USER_EVENT", "ON_CLICK_START_AUTO_COMPLETE" + " title is : " + (objects.length == 0 ? "" : objects[0]) + " url is : " + url + " screen is : " + screen);
				break;
			case 3:
				Log.i("USER_EVENT", "ON_CLICK_PAUSE" + " title is : " + (objects.length == 0 ? "" : objects[0]) + " url is : " + url + " screen is : " + screen);
				break;
			case 4:
				Log.i("USER_EVENT", "ON_CLICK_RESUME" + " title is : " + (objects.length == 0 ? "" : objects[0]) + " url is : " + url + " screen is : " + screen);
				break;
			case 5:
				Log.i("USER_EVENT", "ON_SEEK_POSITION" + " title is : " + (objects.length == 0 ? "" : objects[0]) + " url is : " + url + " screen is : " + screen);
				break;
			case 6:
				Log.i("USER_EVENT", "ON_AUTO_COMPLETE" + " title is : " + (objects.length == 0 ? "" : objects[0]) + " url is : " + url + " screen is : " + screen);
				break;
			case 7:
				Log.i("USER_EVENT", "ON_ENTER_FULLSCREEN" + " title is : " + (objects.length == 0 ? "" : objects[0]) + " url is : " + url + " screen is : " + screen);
				break;
			case 8:
				Log.i("USER_EVENT", "ON_QUIT_FULLSCREEN" + " title is : " + (objects.length == 0 ? "" : objects[0]) + " url is : " + url + " screen is : " + screen);
				break;
			case 9:
				Log.i("USER_EVENT", "ON_ENTER_TINYSCREEN" + " title is : " + (objects.length == 0 ? "" : objects[0]) + " url is : " + url + " screen is : " + screen);
				break;
			case 10:
				Log.i("USER_EVENT", "ON_QUIT_TINYSCREEN" + " title is : " + (objects.length == 0 ? "" : objects[0]) + " url is : " + url + " screen is : " + screen);
				break;
			case 11:
				Log.i("USER_EVENT", "ON_TOUCH_SCREEN_SEEK_VOLUME" + " title is : " + (objects.length == 0 ? "" : objects[0]) + " url is : " + url + " screen is : " + screen);
				break;
			case 12:
				Log.i("USER_EVENT", "ON_TOUCH_SCREEN_SEEK_POSITION" + " title is : " + (objects.length == 0 ? "" : objects[0]) + " url is : " + url + " screen is : " + screen);
				break;
			case 101:
				Log.i("USER_EVENT", "ON_CLICK_START_THUMB" + " title is : " + (objects.length == 0 ? "" : objects[0]) + " url is : " + url + " screen is : " + screen);
				break;
			case 102:
				Log.i("USER_EVENT", "ON_CLICK_BLANK" + " title is : " + (objects.length == 0 ? "" : objects[0]) + " url is : " + url + " screen is : " + screen);
				break;
			default:
				Log.i("USER_EVENT", "unknow");
				break;
			}
		}
	}
	
	/**
	 * Activity广播
	 * 
	 */
	class BaseBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
	        // The filter admits only this action, but the check keeps other actions from closing
	        // the page.
	        if (intent.getAction().equals("VIDEO_PLAYER_FINISH")) {
	        	finish();
	        }
		}
	}
}
