/*
 * Shows the details of one video and plays it. onCreate reads the "vid" extra, wires the views and
 * calls getVideoData, which posts the id and sends the reply, or null on failure, to
 * onVideoResult. onVideoResult fills the text, sets up and starts the JC player (first asking
 * through a dialog when the reported network type is nonzero) and fills the episode grid. The
 * favourite button and the player's broadcasts both go through setEnshrineData and
 * onEnshrineResult. enshrineLayout's selected state mirrors the favourite status throughout.
 * isStatuChaged makes the reload after a login that the favourite button started refresh only that
 * status.
 */
package com.brarador.buddhas.pages;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.brarador.buddhas.App;
import com.brarador.buddhas.BaseActivity;
import com.brarador.buddhas.R;
import com.brarador.buddhas.UserData;
import com.brarador.buddhas.dialog.DynamicDelDialog;
import com.brarador.buddhas.dialog.LoadingDialog;
import com.brarador.buddhas.object.Constants;
import com.brarador.buddhas.object.HttpRequest;
import com.brarador.buddhas.tencent.base.TCUtils;
import com.brarador.buddhas.utils.AppUtils;
import com.brarador.buddhas.utils.MusicUtils;
import com.brarador.buddhas.utils.RegHelper;
import com.brarador.buddhas.utils.permission.SettingsCompat;
import com.brarador.buddhas.widget.WrapGridView;

import fm.jiecao.jcvideoplayer_lib.JCUserActionStandard;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 视频详情页面
 */
public class DetailsVideoPage extends BaseActivity{
	/**
	 * Request code for the login screen, started both from the favourite path and when a details
	 * reply has error_code 2; onActivityResult reloads the details only when the login returns
	 * RESULT_OK with data.
	 */
	final static private int REQUEST_LOGIN = 1;

	FrameLayout videoFrame = null;
	JCVideoPlayerStandard videoplayerStandard = null;
	TextView nameText = null;
	ImageView contentStatus = null;
	TextView contentText = null;
	TextView numberText = null;
	LinearLayout enshrineLayout = null;
	TextView enshrineText = null;
	LinearLayout shareLayout = null;
	
	LinearLayout videoLayout = null;
	WrapGridView wrapGridview = null;
	
	ImageView loadImage = null;
	LinearLayout dataLayout = null;
	ImageView dataImage = null;
	TextView dataText = null;
	LinearLayout networkLayout = null;
	ImageView networkImage = null;
	TextView networkBttn = null;
	
	ScrollView scrollView = null;
	LoadingDialog loadDialog = null;
	BaseBroadcastReceiver mReceiver = null;
	DynamicDelDialog netDialog = null;
	
	/**
	 * datalist is replaced by a new list on every details reply, even a failed one; diversitylist
	 * is created once in onCreate and only cleared and refilled, so the adapter's reference to it
	 * stays current.
	 */
	List<VideoData> datalist = null;
	List<VideoData> diversitylist = null;
	VideoAdapter mAdapter = null;
	
	/**
	 * Fallback width until onCreate reads the real screen width; player and grid cell heights are
	 * scaled from it against a 750-unit design width.
	 */
	int widthPixels = 1080;
	/**
	 * Captured in onPause and read in onResume, so playback restarts only if the player was
	 * playing when the page left the foreground.
	 */
	boolean playStatu;
	String video_url = "";
	String cover_url;
	/**
	 * Starts at -1 and is overwritten with the server's id on each successful reply, so it always
	 * names the video on screen; back key handling and finishToHasWin act only when it is
	 * positive.
	 */
	int vid = -1;
	int prevVid = 0;
	/**
	 * Both come from the last successful reply; nextVid drives auto-play of the following video in
	 * MyUserActionStandard, and a value of 0 or less stops the sequence.
	 */
	int nextVid = 0;
	String title;//标题
	String views_desc;//播放次数
	/**
	 * Set to true only before opening login from the favourite path; onVideoResult and
	 * onActivityResult both reset it, so it lasts for one reload at most.
	 */
	boolean isStatuChaged = false;//界面状态是否改变

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.details_video_page);
		
		DisplayMetrics dm = getResources().getDisplayMetrics();
		widthPixels = dm.widthPixels;
		diversitylist = new ArrayList<>();
		loadDialog = new LoadingDialog(this);
		netDialog = new DynamicDelDialog(this);
		//注册接收广播
		mReceiver = new BaseBroadcastReceiver();
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("VIDEO_PLAYER_SHARE"); 
		myIntentFilter.addAction("VIDEO_PLAYER_ENSHRINE"); 
		myIntentFilter.addAction("VIDEO_PLAYER_FINISH"); 
		// Receiver for the player's share, favourite and finish actions; onDestroy unregisters it.
		this.registerReceiver(mReceiver, myIntentFilter);
		//关闭音频
		MusicUtils.getIntance().closeWin(3);
		//暂停播放
		AppUtils.muteAudioFocus(this, true);
		//初始化
		vid = this.getIntent().getExtras().getInt("vid");
		// Bundle.getInt returns 0 for a missing key, so only an explicit negative id reaches this
		// branch; finish() only schedules the close, and the rest of onCreate still runs.
		if(vid < 0){
			this.doToast("音频ID出错，请重进");
			this.finish();
		}
		videoFrame = (FrameLayout) findViewById(R.id.videoFrame);
		videoplayerStandard = (JCVideoPlayerStandard) findViewById(R.id.videoplayerStandard);
		nameText = (TextView) findViewById(R.id.nameText);
		contentStatus = (ImageView) findViewById(R.id.contentStatus);
		contentText = (TextView) findViewById(R.id.contentText);
		numberText = (TextView) findViewById(R.id.numberText);
		enshrineLayout = (LinearLayout) findViewById(R.id.enshrineLayout);
		enshrineText = (TextView) findViewById(R.id.enshrineText);
		shareLayout = (LinearLayout) findViewById(R.id.shareLayout);
		videoLayout = (LinearLayout) findViewById(R.id.videoLayout);
		wrapGridview = (WrapGridView) findViewById(R.id.wrapGridview);
		loadImage = (ImageView) findViewById(R.id.loadImage);
		dataLayout = (LinearLayout) findViewById(R.id.dataLayout);
		dataImage = (ImageView) findViewById(R.id.dataImage);
		dataText = (TextView) findViewById(R.id.dataText);
		networkLayout = (LinearLayout) findViewById(R.id.networkLayout);
		networkImage = (ImageView) findViewById(R.id.networkImage);
		networkBttn = (TextView) findViewById(R.id.networkBttn);
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		// Width -1 matches the parent; height keeps a 420:750 ratio, e.g. 1080 px wide gives 1080
		// * 420 / 750 = 604 px after integer division.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, widthPixels * 420 / 750); 
		videoFrame.setLayoutParams(params);
		//事件
		networkBttn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Retry button of the offline panel; getVideoData checks the network again before
				// sending anything.
				getVideoData(vid);
			}

		});
		
		contentStatus.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Selected means expanded: each tap flips the state, and the description is
				// visible only while the arrow is selected.
				contentStatus.setSelected(!contentStatus.isSelected());
				contentText.setVisibility(!contentStatus.isSelected() ? View.GONE : View.VISIBLE);
			}
			
		});
		shareLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				App app = (App) getApplication();
				UserData userData = app.getUserData();
				// Same call the broadcast receiver makes for VIDEO_PLAYER_SHARE, so both share
				// entry points behave alike.
				setShareViewShow(userData, 0, 11, vid, "", 0);
			}
			
		});
		enshrineLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Asks for the opposite of the current state: an unselected layout sends an add, a
				// selected one a removal.
				setEnshrineData(vid, 2, !enshrineLayout.isSelected());
			}
			
		});
		
		getVideoData(vid);
	}

	@Override
	public void onBackPressed() {
		// When the player handles back itself (for example leaving full screen), the activity
		// stays open.
		if (!JCVideoPlayer.backPress()) {
			super.onBackPressed();
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		if(playStatu){
			videoplayerStandard.start();
		}
	}
	@Override
	protected void onPause(){
		super.onPause();
		// Read before pause() so the status recorded is the one from before this pause.
		playStatu = videoplayerStandard.getPlayStatu();
		videoplayerStandard.pause();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Order matters: the player gets the key first, then a loaded video hands off to
			// finishToHasWin and the key is consumed instead of taking the default back action.
			if(JCVideoPlayer.backPress()){
				return true;
			}
			if(vid > 0){
				finishToHasWin();
				return true;
			}
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	public void finishToHasWin(){
		if(vid > 0){
			// Passes the current cover, title and id to MusicUtils with the same 3 that onCreate
			// passed to closeWin.
			MusicUtils.getIntance().openWin(3, cover_url, title, "", vid, this);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(videoplayerStandard != null){
			// Releases the player and all JC videos before removing the receiver registered in
			// onCreate.
			videoplayerStandard.onDestroy();
		}
		JCVideoPlayer.releaseAllVideos();
		if(mReceiver != null){
			this.unregisterReceiver(mReceiver);
		}
	}

	private void getVideoData(int vid){
		// The offline panel is shown only when there is no network, and in that case no request is
		// sent.
		networkLayout.setVisibility(RegHelper.isNetwork(this) ? View.GONE : View.VISIBLE);
		networkLayout.setBackgroundColor(getResources().getColor(R.color.font_base_white));
		if(RegHelper.isNetwork(this)){
			//加载动画
			AnimationDrawable drawableLoad = (AnimationDrawable) getResources().getDrawable(R.drawable.ic_loading);
			loadImage.setImageDrawable(drawableLoad);
			loadImage.setVisibility(View.VISIBLE);
			// The animation keeps running until onVideoResult clears the drawable.
			drawableLoad.start();
			JSONObject json = new JSONObject();
			App app = (App) getApplication();
			UserData user = app.getUserData();
			try {
				// A logged-out user sends empty userid and token strings rather than leaving the
				// fields out.
				json.put("userid", user == null ? "" : user.getUserid());
				json.put("token", user == null ? "" : user.getToken());
				json.put("vid", vid);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Both callbacks end in onVideoResult; the error path passes null, which makes the
			// JSONObject constructor throw, so the catch block handles it.
			HttpRequest.getInstance().executePost(false, Constants.API_VIDEO_LIST_DETAILS, json, new HttpRequest.ResultListener() {
				
				@Override
				public void onRightResult(String soapObject) {
					onVideoResult(soapObject);
				}
				
				@Override
				public void onErrorResult(String soapFault) {
					onVideoResult(null);
				}
			});
		}
	}
	
	private void onVideoResult(String soapObject){
		loadImage.setImageDrawable(null);
		loadImage.setVisibility(View.GONE);
		int error_code = 0;
		String message = "";
		String video_url = "";
		int isFavorites = 0;//1收藏  0未收藏
		String description = "";
		// A fresh list on every call, so a failed reply leaves an empty episode list behind.
		datalist = new ArrayList<DetailsVideoPage.VideoData>();
		try {
			JSONObject json = new JSONObject(soapObject);
			error_code = json.getInt("error_code");
			message = RegHelper.getJSONString(json, "message");
			if(error_code == 0){
				if(RegHelper.getJSONObjectText(json, "data")){
					json = json.getJSONObject("data");
					// The server's id replaces the field, so the playing marker and later
					// favourite calls use the video actually returned.
					vid = RegHelper.getJSONInt(json, "vid");
					title = RegHelper.getJSONString(json, "title");
					cover_url = RegHelper.getJSONString(json, "cover_url");
					video_url = RegHelper.getJSONString(json, "video_url");
					RegHelper.getJSONInt(json, "views");
					views_desc = RegHelper.getJSONString(json, "views_desc");
					RegHelper.getJSONInt(json, "favorites");
					isFavorites = RegHelper.getJSONInt(json, "isFavorites");
					description = RegHelper.getJSONString(json, "description");
					RegHelper.getJSONInt(json, "isSet");
					prevVid = RegHelper.getJSONInt(json, "prevVid");
					nextVid = RegHelper.getJSONInt(json, "nextVid");
					// Each element of the "palySet" array becomes one VideoData holding its vid
					// and set_sort label.
					JSONArray jsonArray = new JSONArray(RegHelper.getJSONArrayText(json, "palySet"));
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject object = jsonArray.getJSONObject(i);
						datalist.add(new VideoData(RegHelper.getJSONInt(object, "vid"), RegHelper.getJSONString(object, "set_sort")));
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			error_code = -1;
			// Any parse failure becomes error -1; a null reply gives the network message,
			// malformed text the JSON message.
			message = getResources().getString(soapObject == null ? R.string.network_exception : R.string.json_exception);
		}
		if(error_code == 0){
			enshrineLayout.setSelected(isFavorites == 1);
			// The label follows enshrineText's own selected state, which matches enshrineLayout
			// only when the text view sits inside it, since ViewGroup.setSelected passes the state
			// to its children.
			enshrineText.setText(enshrineText.isSelected() ? "已收藏" : "加入收藏");
			videoplayerStandard.setEnshrineStatus(isFavorites == 1);
			// The reload that follows a login started from the favourite button only refreshes
			// the favourite state. It does not rebuild the player, reset the title or restart
			// playback.
			if(!isStatuChaged){
				nameText.setText(title);
				contentText.setText(description);
				numberText.setText(views_desc);
				videoplayerStandard.setUp(video_url, 0, title);
				TCUtils.showSquarepicWithUrl(this, videoplayerStandard.thumbImageView,
	                    cover_url, R.drawable.tencent_video_base_picture);
				JCVideoPlayer.setJcUserAction(new MyUserActionStandard());
				// A nonzero network type opens the dialog: "continue" starts the video and "not
				// now" closes the page; otherwise playback starts at once.
				boolean isNetWork = TCUtils.getNetWorkType(getApplicationContext()) != 0;
				if(isNetWork){
					netDialog.setMessage("施主，观看视频可能会消耗较多流量\n建议您使用无线网络观看");
					netDialog.setCloseButton("先不观看", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							finish();
							dialog.dismiss();
						}
					});
					netDialog.setPositiveButton("继续观看", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							videoplayerStandard.startVideo();
							dialog.dismiss();
						}
					});
					netDialog.show();
				}else {
					videoplayerStandard.startVideo();
				}
				// The episode section is hidden when the reply has no set; each episode is marked
				// playing when its vid equals the current vid, e.g. vid 12 in sets [10, 11, 12]
				// marks only the third.
				videoLayout.setVisibility(datalist.size() > 0 ? View.VISIBLE : View.GONE);
				diversitylist.clear();
				diversitylist.addAll(datalist);
				for (VideoData item : diversitylist) {
					item.isPlaying = (item.vid == vid);
				}
				// A new adapter is built on every full reload and reads diversitylist directly.
				mAdapter = new VideoAdapter(LayoutInflater.from(this), diversitylist);
				wrapGridview.setAdapter(mAdapter);
				scrollView.smoothScrollTo(0, 0);
			}
			// Cleared after any successful reply, so only the reload directly after a
			// favourite-path login skips the rebuild.
			isStatuChaged = false;
		}else {
			// Error 2 clears the stored user and opens login for a result; the server message is
			// shown in a toast in every error case.
			if(error_code == 2){
				App app = (App) getApplication();
				app.setUserData(null);
				Intent intent = new Intent(this, LoginPage.class);
				startActivityForResult(intent,REQUEST_LOGIN);
			}
			Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Picks a size in sp from the string's length, e.g. 10 characters gives 16 and 13 characters
	 * gives 14; anything over 20 gets 11.
	 */
	private void setTextSize(TextView textView, String mesString){
		if (mesString.length() <= 8){
    		textView.setTextSize(18);
    	} else if (mesString.length() <= 12){
    		textView.setTextSize(16);
    	} else if (mesString.length() <= 16){
    		textView.setTextSize(14);
    	} else if (mesString.length() <= 20){
    		textView.setTextSize(12);
    	} else {
    		textView.setTextSize(11);
    	}
	}
	
	//设置收藏
	public void setEnshrineData(int type_id, int type, boolean isAdd){
		// Offline only shows a toast; the favourite state does not change.
		if(!RegHelper.isNetwork(this)){
			this.doToast(R.string.no_network);
		}else {
			App app = (App) getApplication();
			UserData userData = app.getUserData();
			if(userData == null){
				// Sets the flag so the reload after a successful login updates only the favourite
				// state, not the player.
				isStatuChaged = true;
				//登录页面
				Intent intent = new Intent(this, LoginPage.class);
				startActivityForResult(intent,REQUEST_LOGIN);
			}else {
				//显示对话框
				loadDialog.show();
				JSONObject json = new JSONObject();
				try {
					json.put("userid", userData == null ? "" : userData.getUserid());
					json.put("type_id",type_id);
					json.put("type", type);
					// status 1 adds the favourite and 0 removes it.
					json.put("status", isAdd ? 1 : 0);
				} catch (Exception e) {
					e.printStackTrace();
				}
				HttpRequest.getInstance().executePost(true, Constants.API_THIRD_ENSHRINE, json, new HttpRequest.ResultListener() {
					
					@Override
					public void onRightResult(String soapObject) {
						onEnshrineResult(soapObject);
					}
					
					@Override
					public void onErrorResult(String soapFault) {
						onEnshrineResult(null);
					}
				});
			}
		}
	}
	
	public void onEnshrineResult(String soapObject){
		//隐藏等待窗口
		loadDialog.dismiss();
		int error_code = 0;
		String message = "";
		try {
			JSONObject json = new JSONObject(soapObject);
			error_code = json.getInt("error_code");
			message = RegHelper.getJSONString(json, "message");
		} catch (Exception e) {
			e.printStackTrace();
			error_code = -1;
			message = getResources().getString(soapObject == null ? R.string.network_exception : R.string.json_exception);
		}
		if(error_code == 0){
			doToast(message);
			// On success the state is flipped locally instead of reloading: the player gets the
			// new value (the inverse of the current selection), then the layout flips to match.
			videoplayerStandard.setEnshrineStatus(!enshrineLayout.isSelected());
			enshrineLayout.setSelected(enshrineLayout.isSelected() ? false : true);
			enshrineText.setText(enshrineText.isSelected() ? "已收藏" : "加入收藏");
		}else {
			// Error 2 clears the user and opens login without waiting for a result, so no reload
			// follows this login.
			if(error_code == 2){
				App app = (App) getApplication();
				app.setUserData(null);
				Intent intent = new Intent(this, LoginPage.class);
				startActivity(intent);
			}
			doToast(message);
		}
	}
	
	/**
	 * Adapter over the shared episode list; updateAdapter only swaps the reference and calls
	 * notifyDataSetChanged.
	 */
	class VideoAdapter extends BaseAdapter {
		LayoutInflater inflater;
		List<VideoData> datalist = null;
		
		public VideoAdapter(LayoutInflater inflater, List<VideoData> diversitylist){
			this.inflater = inflater;
			this.datalist = diversitylist;
		}
		
		public void updateAdapter(List<VideoData> diversitylist){
			this.datalist = diversitylist;
			this.notifyDataSetChanged();
		}
		
		@Override
		public int getCount() {
			return datalist.size();
		}

		@Override
		public Object getItem(int position) {
			return datalist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder mHolder = null;
			// A recycled row already carries its ViewHolder as a tag; a new row is inflated, sized
			// and tagged once.
			if(convertView != null){
				mHolder = (ViewHolder) convertView.getTag();
			}else {
				convertView = inflater.inflate(R.layout.item_details_video, null);
				mHolder = new ViewHolder();
				mHolder.itemText = (TextView) convertView.findViewById(R.id.itemText);
				mHolder.playingImage = (ImageView) convertView.findViewById(R.id.playingImage);
				mHolder.moreImage = (ImageView) convertView.findViewById(R.id.moreImage);
				// Row height keeps 84:750 of the screen width, e.g. 1080 * 84 / 750 = 120 px.
				AbsListView.LayoutParams param = new AbsListView.LayoutParams(-1, widthPixels * 84 / 750);
				convertView.setLayoutParams(param);
				convertView.setTag(mHolder);
			}
			final VideoData data = datalist.get(position);
			mHolder.itemText.setText(data.set_sort + "");
			// A "more" row shows its label and the more icon but never the playing marker; other
			// rows show the marker in place of the label while playing.
			mHolder.moreImage.setVisibility(data.isMore ? View.VISIBLE : View.GONE);
			if(data.isMore){
				mHolder.playingImage.setVisibility(View.GONE);
				mHolder.itemText.setVisibility(View.VISIBLE);
			}else {
				mHolder.playingImage.setVisibility(data.isPlaying ? View.VISIBLE : View.GONE);
				mHolder.itemText.setVisibility(data.isPlaying ? View.GONE : View.VISIBLE);
			}
			// A tap on "more" refills the full list, a tap on another episode loads it, and a tap
			// on the playing one does nothing.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(data.isMore){
						setVideoAllShow();
					}else if(!data.isPlaying){
						getVideoData(data.vid);
					}
				}
			});
			return convertView;
		}
		
		private class ViewHolder{
			TextView itemText;
			ImageView playingImage;
			ImageView moreImage;
		}
	}
	
	/**
	 * Refills the displayed list from the full datalist and marks the current vid again before
	 * refreshing the adapter.
	 */
	private void setVideoAllShow(){
		diversitylist.clear();
		diversitylist.addAll(datalist);
		for (VideoData item : diversitylist) {
			item.isPlaying = (item.vid == vid);
		}
		mAdapter.updateAdapter(diversitylist);
	}
	
	/**
	 * One episode cell: its vid, its set_sort label, and two display flags that both start false.
	 */
	class VideoData{
		int vid;
		String set_sort;
		boolean isPlaying, isMore;
		
		public VideoData(int vid, String set_sort){
			this.vid = vid;
			this.set_sort = set_sort;
			this.isPlaying = false;
			this.isMore = false;
		}
	}
	
	//自定义
	class MyUserActionStandard implements JCUserActionStandard {
		@Override
		public void onEvent(int type, String url, int screen, Object... objects) {
			switch (type) {
			case 0:
				Log.i("USER_EVENT", "ON_CLICK_START_ICON" + " title is : " + (objects.length == 0 ? "" : objects[0])
						+ " url is : " + url + " screen is : " + screen);
				break;
			case 1:
				Log.i("USER_EVENT", "ON_CLICK_START_ERROR" + " title is : " + (objects.length == 0 ? "" : objects[0])
						+ " url is : " + url + " screen is : " + screen);
				break;
			case 2:
				Log.i("USER_EVENT", "ON_CLICK_START_AUTO_COMPLETE" + " title is : " + (objects.length == 0 ? "" : objects[0])
						+ " url is : " + url + " screen is : " + screen);
				break;
			case 3:
				Log.i("USER_EVENT", "ON_CLICK_PAUSE" + " title is : " + (objects.length == 0 ? "" : objects[0])
						+ " url is : " + url + " screen is : " + screen);
				break;
			case 4:
				Log.i("USER_EVENT", "ON_CLICK_RESUME" + " title is : " + (objects.length == 0 ? "" : objects[0])
						+ " url is : " + url + " screen is : " + screen);
				break;
			case 5:
				Log.i("USER_EVENT", "ON_SEEK_POSITION" + " title is : " + (objects.length == 0 ? "" : objects[0])
						+ " url is : " + url + " screen is : " + screen);
				break;
			case 6:
				Log.i("USER_EVENT", "ON_AUTO_COMPLETE" + " title is : " + (objects.length == 0 ? "" : objects[0])
						+ " url is : " + url + " screen is : " + screen);
				//顺序播放
				if(nextVid > 0){
					getVideoData(nextVid);
				}
				break;
			case 7:
				Log.i("USER_EVENT", "ON_ENTER_FULLSCREEN" + " title is : " + (objects.length == 0 ? "" : objects[0])
						+ " url is : " + url + " screen is : " + screen);
				break;
			case 8:
				Log.i("USER_EVENT", "ON_QUIT_FULLSCREEN" + " title is : " + (objects.length == 0 ? "" : objects[0])
						+ " url is : " + url + " screen is : " + screen);
				break;
			case 9:
				Log.i("USER_EVENT", "ON_ENTER_TINYSCREEN" + " title is : " + (objects.length == 0 ? "" : objects[0])
						+ " url is : " + url + " screen is : " + screen);
				break;
			case 10:
				Log.i("USER_EVENT", "ON_QUIT_TINYSCREEN" + " title is : " + (objects.length == 0 ? "" : objects[0])
						+ " url is : " + url + " screen is : " + screen);
				break;
			case 11:
				Log.i("USER_EVENT", "ON_TOUCH_SCREEN_SEEK_VOLUME" + " title is : " + (objects.length == 0 ? "" : objects[0])
						+ " url is : " + url + " screen is : " + screen);
				break;
			case 12:
				Log.i("USER_EVENT", "ON_TOUCH_SCREEN_SEEK_POSITION" + " title is : " + (objects.length == 0 ? "" : objects[0])
						+ " url is : " + url + " screen is : " + screen);
				break;
			case 101:
				Log.i("USER_EVENT", "ON_CLICK_START_THUMB" + " title is : " + (objects.length == 0 ? "" : objects[0])
						+ " url is : " + url + " screen is : " + screen);
				break;
			case 102:
				Log.i("USER_EVENT", "ON_CLICK_BLANK" + " title is : " + (objects.length == 0 ? "" : objects[0])
						+ " url is : " + url + " screen is : " + screen);
				break;
			default:
				Log.i("USER_EVENT", "unknow");
				break;
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == REQUEST_LOGIN){
			// Reloads only when login returned RESULT_OK with data; otherwise the flag is cleared
			// so the next reload rebuilds the player as usual.
			if(resultCode == RESULT_OK && data != null){
				getVideoData(vid);
			}else {
				isStatuChaged = false;
			}
		}
		// With overlay permission, MusicUtils resumes when its desktop layout flag is 1 and opens
		// the desk; without it, playback is paused with a toast; the page closes in both cases.
		if(requestCode == 1010){
			if(SettingsCompat.canDrawOverlays(this)){
				if(MusicUtils.getIntance().getmDesktopLayout().getFlag() == 1){
					MusicUtils.getIntance().resume();
				}
				MusicUtils.getIntance().getmDesktopLayout().openDesk();
			}else{
				this.doToast("没有开启悬浮窗权限。。");
				MusicUtils.getIntance().pause();
			}
			finish();
		}
	}
	
	/**
	 * Sends the player's three broadcast actions to the same handlers the page's own share and
	 * favourite buttons and the back key use.
	 */
	class BaseBroadcastReceiver extends BroadcastReceiver{
		@Override  
	    public void onReceive(Context context, Intent intent) {  
			//分享
	        if(intent.getAction().equals("VIDEO_PLAYER_SHARE")) {
	        	App app = (App) getApplication();
				UserData userData = app.getUserData();
				setShareViewShow(userData, 0, 11, vid, "", 0);
	        }
	        //收藏
	        if(intent.getAction().equals("VIDEO_PLAYER_ENSHRINE")) {
	        	setEnshrineData(vid, 2, !enshrineLayout.isSelected());
	        }
	        //关闭
	        if(intent.getAction().equals("VIDEO_PLAYER_FINISH")) {
	        	finishToHasWin();
	        }
	    }  
	}
}
