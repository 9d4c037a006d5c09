/*
 * Shows one video entry of a topic, with its details, a paged comment list, a comment box and a
 * follow button. onCreate reads zhuanti_id and id from the launching intent, wires the views and
 * calls getDatailsData(true). Each response goes through onDatailsResult, which fills datalist and
 * the header views and hands off to setCommentsShow, which keeps the count text and the adapter in
 * step. Posting, deleting and following each send a JSON body with userid and token and pass the
 * reply to an on...Result handler, where error_code 0 means success and 2 clears the stored user
 * and opens LoginPage. The back key and the VIDEO_PLAYER_FINISH broadcast both set a result
 * carrying id and viewer_count for the caller.
 */
package com.brarador.buddhas.pages;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.brarador.buddhas.App;
import com.brarador.buddhas.BaseActivity;
import com.brarador.buddhas.R;
import com.brarador.buddhas.UserData;
import com.brarador.buddhas.dialog.CurrencyDialog;
import com.brarador.buddhas.dialog.LoadingDialog;
import com.brarador.buddhas.object.Constants;
import com.brarador.buddhas.object.HttpRequest;
import com.brarador.buddhas.object.HttpSubtask;
import com.brarador.buddhas.tencent.base.TCUtils;
import com.brarador.buddhas.tools.InvalidSettingsProblem;
import com.brarador.buddhas.utils.RegHelper;
import com.brarador.buddhas.widget.WrapListView;
import com.brarador.buddhas.widget.twink.RefreshListenerAdapter;
import com.brarador.buddhas.widget.twink.TwinklingRefreshLayout;
import com.brarador.buddhas.widget.twink.footer.LoadingView;
import com.brarador.buddhas.widget.twink.header.LoadingHView;

import fm.jiecao.jcvideoplayer_lib.JCUserAction;
import fm.jiecao.jcvideoplayer_lib.JCUserActionStandard;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SpecialOneDetailsPage extends BaseActivity{
	ScrollView scrollView = null;
	TwinklingRefreshLayout refreshLayout = null;
	JCVideoPlayerStandard videoplayerStandard = null;
	LinearLayout valuesLayout = null;
	ImageView userImage = null;
	TextView titleText = null;
	TextView nameText = null;
	TextView guanchanText = null;
	TextView viewsText = null;
	TextView followText = null;
	LinearLayout commentsLayout = null;
	TextView totalCommentsText = null;
	WrapListView wrapListView = null;
	View coverView = null;
	LinearLayout inputMsgLayout = null;
	EditText inputMsgEdit = null;
	TextView sendText = null;
	ImageView loadImage = null;
	LinearLayout networkLayout = null;
	TextView networkBttn = null;

	
	/**
	 * Backing list shared by reference with mAdapter; refreshes clear it, load-more appends to it,
	 * a posted comment is inserted at index 0 and a deleted one is removed.
	 */
	List<CommentsObject> datalist = null;
	CommentsAdapter mAdapter = null;
	App appDefault = null;
	CurrencyDialog netDialog = null;
	BaseBroadcastReceiver mReceiver = null;
	/**
	 * True until the first details response arrives; while true, getDatailsData shows the animated
	 * loadImage and onDatailsResult hides it once.
	 */
	boolean isFirst = true; 
	/**
	 * Lock that guards mRequest, load_page and curr_page between issuing a details request and
	 * handling its callback.
	 */
	Object syncObject = null;
	/**
	 * Last details request; a new request cancels it before replacing it.
	 */
	HttpSubtask mRequest = null;
	
	int PAGE_FROM = 1;
	/**
	 * Both counters start at PAGE_FROM-1 = 0, meaning no page has loaded yet; a refresh asks for
	 * page 1 and each load-more asks for curr_page+1.
	 */
	int load_page = PAGE_FROM-1;
	int curr_page = PAGE_FROM-1;
	int PAGE_SIZE = 10;
	int zhuanti_id = 0;
	int id = 0;
	String video_url = "";
	String video_cover_url = "";
	/**
	 * Running comment total: taken from the info block on refresh and then adjusted by
	 * setCommentsShow with +1 on post and -1 on delete.
	 */
	int commentNum = 0;
	/**
	 * Taken from info.anchorid; a value of 0 or less hides the avatar, the guanchan number and the
	 * follow button, and it is the anchorid sent by setFollowState.
	 */
	int serverUserId = 0;
	int widthPixels = 1080;
	LoadingDialog loadDialog = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate, presumably so BaseActivity can read it during its own setup;
		// the order must be kept if that holds.
		isDarkFont = false;
		super.onCreate(savedInstanceState);
	    // ADJUST_RESIZE lets the window shrink so the comment bar stays above the soft keyboard,
	    // and ALWAYS_HIDDEN keeps the keyboard closed when the page opens.
	    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.special_one_details_page);
		InvalidSettingsProblem.assistActivity(this);
		
		appDefault = (App)getApplication();
	    widthPixels = getResources().getDisplayMetrics().widthPixels;
		syncObject = new Object();
		datalist = new ArrayList<CommentsObject>();
		loadDialog = new LoadingDialog(this);
		netDialog = new CurrencyDialog(this);
		mReceiver = new BaseBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("VIDEO_PLAYER_FINISH");
		// Registered here and unregistered in onDestroy; the receiver finishes the page when the
		// player broadcasts VIDEO_PLAYER_FINISH.
		registerReceiver(mReceiver, filter);
		zhuanti_id = getIntent().getIntExtra("zhuanti_id", 0);
		id = getIntent().getIntExtra("id", 0);
		
		refreshLayout = (TwinklingRefreshLayout) findViewById(R.id.refreshLayout);
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		videoplayerStandard = (JCVideoPlayerStandard) findViewById(R.id.videoplayerStandard);
		valuesLayout = (LinearLayout) findViewById(R.id.valuesLayout);
		userImage = (ImageView) findViewById(R.id.userImage);
		titleText = (TextView) findViewById(R.id.titleText);
		nameText = (TextView) findViewById(R.id.nameText);
		guanchanText = (TextView) findViewById(R.id.guanchanText);
		viewsText = (TextView) findViewById(R.id.viewsText);
		followText = (TextView) findViewById(R.id.followText);
		commentsLayout = (LinearLayout) findViewById(R.id.commentsLayout);
		totalCommentsText = (TextView) findViewById(R.id.totalCommentsText);
		wrapListView = (WrapListView) findViewById(R.id.wrapListView);
		coverView = findViewById(R.id.coverView);
		inputMsgLayout = (LinearLayout) findViewById(R.id.inputMsgLayout);
		inputMsgEdit = (EditText) findViewById(R.id.inputMsgEdit);
		sendText = (TextView) findViewById(R.id.sendText);
		loadImage = (ImageView) findViewById(R.id.loadImage);
		networkLayout = (LinearLayout) findViewById(R.id.networkLayout);
		networkBttn = (TextView) findViewById(R.id.networkBttn);
		
		// The video, details and comment areas stay hidden until the first successful response in
		// onDatailsResult makes them visible.
		videoplayerStandard.setVisibility(View.GONE);
		valuesLayout.setVisibility(View.GONE);
		commentsLayout.setVisibility(View.GONE);
		wrapListView.setVisibility(View.GONE);
    	inputMsgLayout.setVisibility(View.GONE);
    	coverView.setVisibility(View.GONE);
    	
    	LoadingHView header = new LoadingHView(this);
		refreshLayout.setHeaderView(header);
		refreshLayout.setFloatRefresh(false);
		LoadingView loadingView = new LoadingView(this);
		refreshLayout.setBottomView(loadingView);
		// Pull-down runs a refresh from page 1, and pull-up loads the next comment page; both go
		// through getDatailsData.
		refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
			@Override
			public void onRefresh(TwinklingRefreshLayout refreshLayout) {
				getDatailsData(true);
			}
			@Override
			public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
				getDatailsData(false);
			}
		});
    	
    	networkBttn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retries through the refresh layout, so the normal onRefresh path, and with it
				// the pull-down header, handles the reload.
				refreshLayout.startRefresh();
			}
		});
    	inputMsgEdit.setOnEditorActionListener(new TextView.OnEditorActionListener(){
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Sends on the IME Done action or on a hardware Enter key; returning false still
				// leaves the editor to its default handling.
				if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					sendMsgData();
				}
				return false;
			}
    	});
		inputMsgEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				// Restores the placeholder hint whenever the box becomes empty, since showMsgInput
				// clears the hint while typing.
				if(TextUtils.isEmpty(s.toString())) {
					inputMsgEdit.setHint("点击说点什么...");
				}
			}
		});
		inputMsgEdit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showMsgInput();
			}
		});
    	sendText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				sendMsgData();
			}
		});
    	
		netDialog.setMessageGravity(Gravity.CENTER);
		netDialog.setMessage("施主，观看视频可能会消耗较多流量\n建议您使用无线网络观看");
		netDialog.setNegativeClick("先不观看", null);
		// Confirmation shown before playback on a non-zero network type; only the positive button
		// starts the video, and the negative one just closes the dialog.
		netDialog.setPositiveClick("继续观看", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				videoplayerStandard.startVideo();
				dialog.dismiss();
			}
		});
    	followText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Following needs a signed-in user; without one the login page opens and no
				// request is sent.
				if(appDefault.getUserData() == null) {
					Intent intent = new Intent(SpecialOneDetailsPage.this, LoginPage.class);
					startActivity(intent);
				} else {
					setFollowState();
				}
			}
		});
    	videoplayerStandard.startVideo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Any non-zero type from TCUtils.getNetWorkType routes through netDialog; a type
				// of 0 starts playback at once.
				boolean netState = TCUtils.getNetWorkType(getApplicationContext()) != 0;
				if(netState) {
					netDialog.show();
				} else {
					videoplayerStandard.startVideo();
				}
			}
		});

		// Initial load; isFirst is still true, so the loading animation is shown for this call.
		getDatailsData(true);
	}
	
	/**
	 * Only sets the result; callers finish the activity themselves. viewer_count is the trimmed
	 * text of viewsText, so it reflects the last successful refresh.
	 */
	private void setPageFinish() {
		Intent extras = new Intent();
		extras.putExtra("id", id);
		extras.putExtra("viewer_count", viewsText.getText().toString().trim());
		SpecialOneDetailsPage.this.setResult(Activity.RESULT_OK, extras);
	}
	
	/**
	 * 发送留言
	 */
	private void sendMsgData() {
  	  	// The keyboard is hidden before the login check, so it closes even when the user is sent
  	  	// to LoginPage.
  	  	hideKeyboard();
        App app = App.getApplication();
        UserData userData = app.getUserData();
        // Reads the user through App.getApplication(), while onCreate keeps its own appDefault
        // reference; both are used for the same user lookup in this class.
        if(userData == null) {
            Intent intent = new Intent(this, LoginPage.class);
            startActivity(intent);
        } else {
        	String msg = inputMsgEdit.getText().toString().trim();
      	  	// Blank or whitespace-only input is rejected with a toast and leaves the text in
      	  	// place.
      	  	if(TextUtils.isEmpty(msg)){
      	  		Toast.makeText(this, "请输入内容", Toast.LENGTH_LONG).show();
      	  		return;
      	  	}
      		saveCommentData(msg);
        }
	}
	
	/**
	 * 弹出软键盘
	 */
	private void showMsgInput() {
		// Clears the hint so it does not show behind the text while the keyboard is open;
		// hideKeyboard and the TextWatcher put it back.
		inputMsgEdit.setHint("");
		inputMsgLayout.requestFocus();
        InputMethodManager imm =  (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED opens the keyboard even though the window was created with
        // SOFT_INPUT_STATE_ALWAYS_HIDDEN.
        imm.showSoftInput(inputMsgEdit, InputMethodManager.SHOW_FORCED);
	}
	/**
	 * 隐藏软件盘
	 */
    public void hideKeyboard() {
		inputMsgEdit.setHint("点击说点什么...");
        InputMethodManager imm =  (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(inputMsgEdit.getWindowToken(), 0);
    }

	@Override
	protected void onPause() {
		super.onPause();
		// Stops any JCVideoPlayer playback whenever the page leaves the foreground.
		JCVideoPlayer.releaseAllVideos();
	}
	
    @Override
    public void onBackPressed() {
        // Lets the player consume Back first, for example to leave fullscreen, before the activity
        // handles it.
        if (JCVideoPlayer.backPress()) {
            return;
        }
        super.onBackPressed();
    }
    
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Player cleanup and receiver unregistration run after super.onDestroy; mReceiver is
		// always set in onCreate, so the unregister matches the register there.
		if(videoplayerStandard != null){
			videoplayerStandard.onDestroy();
		}
		if (mReceiver != null) {
            unregisterReceiver(mReceiver);
		}
	}
	
    @Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Sets the result on Back before the normal key handling runs, so the finish triggered by
    	// super carries id and viewer_count.
    	if(keyCode == KeyEvent.KEYCODE_BACK) {
    		setPageFinish();
    	}
    	return super.onKeyDown(keyCode, event);
    }
	
	/**
	 * 获取数据
	 */
	private void getDatailsData(final boolean refresh) {
		// The no-network panel is shown exactly when RegHelper.isNetwork returns false; in that
		// case the pending refresh or load-more indicator is simply closed.
		networkLayout.setVisibility(RegHelper.isNetwork(this) ? View.GONE : View.VISIBLE);
		networkLayout.setBackgroundColor(getResources().getColor(R.color.font_base_white));
		if(!RegHelper.isNetwork(this)) {
			if(refresh) {
				refreshLayout.finishRefreshing();
			} else {
				refreshLayout.finishLoadmore();
			}
		} else {
		    // The loading animation is shown only before the first response; later refreshes rely
		    // on the pull header and footer.
		    if(isFirst){
				AnimationDrawable drawable = (AnimationDrawable) getResources().getDrawable(R.drawable.ic_loading);
				loadImage.setImageDrawable(drawable);
				loadImage.setVisibility(View.VISIBLE);
				drawable.start();
		    }
			// Cancelling the old request and setting load_page under the same lock as the
			// callbacks keeps a late callback from seeing a half-updated state.
			synchronized(syncObject){
				if(mRequest != null){
					mRequest.cancle();
				}
				// Refresh asks for page 1; load-more asks for the page after the last one shown.
				// Example: after pages 1 and 2 loaded, curr_page is 2, so load_page becomes 3.
				load_page = refresh ? PAGE_FROM : curr_page+1;
		        JSONObject json = new JSONObject();
		    	try {
		    		json.put("zhuanti_id", zhuanti_id);
		    		json.put("id", id);
		    		json.put("page", load_page);
				} catch (Exception e) {
					e.printStackTrace();
				}
			    // Both outcomes go through onDatailsResult under syncObject; an error passes a
			    // null response, which the parser turns into the network-exception message.
			    mRequest = HttpRequest.getInstance().executePost(true, Constants.API_SPECIAL_VIDEO_DETAILS, json, new HttpRequest.ResultListener() {
			    	@Override
			    	public void onRightResult(final String response) {
						synchronized(syncObject){
				    		onDatailsResult(response, refresh);
						}
			    	}
					@Override
			    	public void onErrorResult(String errorMsg) {
						synchronized(syncObject){
				    		onDatailsResult(null, refresh);
						}
			    	}
			    });
			}
		}
	}
	/**
	 * Applies one details response: it parses it, updates datalist and the header fields, closes
	 * the refresh or load-more indicator and, on success, sets curr_page to load_page.
	 */
	private void onDatailsResult(String response, boolean refresh) {
	    if(isFirst){
	    	loadImage.setImageDrawable(null);
	    	loadImage.setVisibility(View.GONE);
	        isFirst = false;
	    }
	    
	    // Handles the response only when load_page is the first page or the page right after
	    // curr_page. The check reads the shared field, not the page the request carried.
	    if(load_page==PAGE_FROM || load_page==curr_page+1){
			int error_code = -1;
			String message = "";
			String title = "";
			String views = "";
			String comments = "";
			String guanchan_number = "";
			String nickname = "";
			String picurl = "";
			int attention = 0;
			try{
				// A null response makes parsing throw, and the catch below then chooses
				// network_exception; text that is not valid JSON chooses json_exception instead.
				JSONObject json = new JSONObject(response);
				error_code = json.getInt("error_code");
				message = RegHelper.getJSONString(json, "message");
				if(error_code == 0){
					if(RegHelper.getJSONObjectText(json, "data")){
						json = json.getJSONObject("data");
						// The comments array must be read from the data object before json is
						// replaced by the info object on the next lines.
						JSONArray array = new JSONArray(RegHelper.getJSONArrayText(json, "comments"));
						// Only a refresh clears the list and reads the info block, so paging keeps
						// the header values and appends comments.
						if(refresh){
							datalist.clear();
							json = json.getJSONObject("info");
							// Overwrites the id field with the server's value; the loop below uses
							// a local id that shadows it.
							id = RegHelper.getJSONInt(json, "id");
							title = RegHelper.getJSONString(json, "title");
							video_cover_url = RegHelper.getJSONString(json, "viedopic");
							video_url = RegHelper.getJSONString(json, "viedourl");
							views = RegHelper.getJSONString(json, "views");
							commentNum = RegHelper.getJSONInt(json, "commentNum");
							comments = RegHelper.getJSONString(json, "comments");
							serverUserId = RegHelper.getJSONInt(json, "anchorid");
							attention = RegHelper.getJSONInt(json, "attention");
							guanchan_number = RegHelper.getJSONString(json, "guanchan_number");
							nickname = RegHelper.getJSONString(json, "nickname");
							picurl = RegHelper.getJSONString(json, "picurl");
						}
						for(int i=0; i<array.length(); i++){
							JSONObject jsonChild = array.getJSONObject(i);
							int id = RegHelper.getJSONInt(jsonChild, "id");
							int userid = RegHelper.getJSONInt(jsonChild, "userid");
							String content = RegHelper.getJSONString(jsonChild, "content");
							String addtime = RegHelper.getJSONString(jsonChild, "addtime");
							String nickname_c = RegHelper.getJSONString(jsonChild, "nickname");
							String picurl_c = RegHelper.getJSONString(jsonChild, "picurl");
							datalist.add(new CommentsObject(id, userid, content, addtime, nickname_c, picurl_c));
						}
						// Passes the number of comments received on this page to the refresh
						// layout.
						refreshLayout.finishData(array.length());
					}
				}
			} catch(Exception e){
				e.printStackTrace();
				error_code = -1;
				message = getResources().getString(response==null ? R.string.network_exception : R.string.json_exception);
			}

			if(refresh){
				refreshLayout.finishRefreshing();
			} else{
				refreshLayout.finishLoadmore();
			}
			
			// On success, header views are filled only on a refresh, while the comment count, list
			// and input bar are updated for every page.
			if(error_code == 0){
				if(refresh){
					videoplayerStandard.setVisibility(View.VISIBLE);
					// When getPlayStatu() returns true, a refresh leaves the current player setup
					// and thumbnail in place.
					if (!videoplayerStandard.getPlayStatu()) {
						videoplayerStandard.setUp(video_url, JCVideoPlayer.SCREEN_LAYOUT_NORMAL, "\u3000");
						videoplayerStandard.backButton.setImageResource(R.drawable.headbar_white_back);
						TCUtils.showSquarepicWithUrlFit(this, videoplayerStandard.thumbImageView, video_cover_url, R.drawable.image_default_video);
						
						// Installs MyUserActionStandard as the player's event listener through
						// JCVideoPlayer's static setter.
						JCVideoPlayer.setJcUserAction(new MyUserActionStandard());
						videoplayerStandard.startVideo.setVisibility(View.VISIBLE);
					}
					
					valuesLayout.setVisibility(View.VISIBLE);
					userImage.setVisibility(serverUserId>0 ? View.VISIBLE : View.GONE);
					TCUtils.showCirclepicWithUrl(this, userImage, picurl, R.drawable.head_photo_default);
					titleText.setText(title);
					viewsText.setText(views);
					nameText.setText(nickname);
					guanchanText.setVisibility(serverUserId>0 ? View.VISIBLE : View.GONE);
					// An empty guanchan number shows an empty label instead of a bare prefix.
					guanchanText.setText(TextUtils.isEmpty(guanchan_number) ? "" : ("观禅号："+guanchan_number));
					followText.setVisibility(serverUserId>0 ? View.VISIBLE : View.GONE);
					// attention == 1 marks the follow button as selected; setFollowState sends
					// this selected state as its flag.
					followText.setSelected(attention == 1);
					followText.setText(followText.isSelected() ? "已关注" : "+关注师父");
					totalCommentsText.setText("(共"+comments+")");
			    }
				// Passing 0 leaves commentNum as set from the info block and only re-renders the
				// count text and the list.
				setCommentsShow(0);
		    	if(refresh){
					scrollView.smoothScrollTo(0, 0);
		    	}
		    	if(inputMsgLayout.getVisibility() == View.GONE){
			    	inputMsgLayout.setVisibility(View.VISIBLE);
		    	}
		    	// Committed only on success, so a failed load-more retries the same page next
		    	// time.
		    	curr_page = load_page;
			} else{
				// error_code 2 clears the stored user and opens login for a result;
				// onActivityResult then refreshes if login returns RESULT_OK with data.
				if(error_code == 2) {
					((App)getApplication()).setUserData(null);
					Intent intent = new Intent(this, LoginPage.class);
					startActivityForResult(intent, REQUEST_LOGIN);
				}
				Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
			}
	    }
	}
	
	/**
	 * Adds itemNum to commentNum, rewrites the count text and shows the list only when datalist is
	 * non-empty. Totals of 10000 or more are shown in units of ten thousand with two decimals:
	 * 25000 becomes 2.50.
	 */
	private void setCommentsShow(int itemNum){
		commentNum += itemNum;
		if(commentNum >= 10000) {
			double commentStr = commentNum / 10000.00;
			totalCommentsText.setText("(共"+new DecimalFormat("##########0.00").format(commentStr)+"万条评论)");
		} else {
			totalCommentsText.setText("(共"+commentNum+"条评论)");
		}
		
		commentsLayout.setVisibility(View.VISIBLE);
		wrapListView.setVisibility(datalist.size() > 0 ? View.VISIBLE : View.GONE);
    	coverView.setVisibility(View.VISIBLE);

		// The adapter is created once on the first call; later calls pass the same list back and
		// notify it to redraw.
		if(mAdapter == null){
			mAdapter = new CommentsAdapter(this, datalist);
			wrapListView.setAdapter(mAdapter);
		} else {
			mAdapter.updateAdapter(datalist);
		}
	}
	
	/**
	 * 保存留言
	 */
	private void saveCommentData(final String content) {
		// Without a network the post is dropped with a toast and the typed text stays in the box.
		if(!RegHelper.isNetwork(this)) {
			doToast(R.string.no_network);
		} else {
			loadDialog.setLoadingMsg("提交中...");
			loadDialog.show();

	        JSONObject json = new JSONObject();
	    	App app = (App)getApplication();
	    	UserData userData = app.getUserData();
	    	try {
	            // A missing user is sent as empty userid and token, although sendMsgData only
	            // calls this with a signed-in user.
	            json.put("userid", userData == null ? "" : userData.getUserid());
	            json.put("token", userData == null ? "" : userData.getToken());
	            json.put("zhuanti_id", zhuanti_id);
	            json.put("id", id);
	            json.put("content", content);
			} catch (Exception e) {
				e.printStackTrace();
			}
	    	HttpRequest.getInstance().executePost(true, Constants.API_SPECIAL_COMMENT_ADD, json, new HttpRequest.ResultListener() {
				@Override
				public void onRightResult(final String response) {
					onSaveResult(response);
				}
				@Override
				public void onErrorResult(final String errorMsg) {
					onSaveResult(null);
				}
	    	});
		}
	}
	
	/**
	 * Handles the post reply. The loading dialog is dismissed first so it closes on every outcome,
	 * including a parse failure.
	 */
	private void onSaveResult(String response) { 
		loadDialog.dismiss();
		
		int error_code = -1;
		String message = "";
		int id = 0;
		int userid = 0;
		String content = "";
		String addtime = "";
		String nickname = "";
		String picurl = "";

		try{
			JSONObject json = new JSONObject(response);
			error_code = json.getInt("error_code");
			message = RegHelper.getJSONString(json, "message");
			if(error_code == 0){
				if(RegHelper.getJSONObjectText(json, "data")){
					json = json.getJSONObject("data");
					id = RegHelper.getJSONInt(json, "id");
					userid = RegHelper.getJSONInt(json, "userid");
					content = RegHelper.getJSONString(json, "content");
					addtime = RegHelper.getJSONString(json, "addtime");
					nickname = RegHelper.getJSONString(json, "nickname");
					picurl = RegHelper.getJSONString(json, "picurl");
				}
			}
		} catch(Exception e){
			e.printStackTrace();
			error_code = -1;
			message = getResources().getString(response==null ? R.string.network_exception : R.string.json_exception);
		}
		
		if(error_code == 0){
			doToast(message);
			inputMsgEdit.setText("");
			// The comment is inserted at the top and counted only when the server returns a
			// positive id; otherwise the box is still cleared and the success message shown.
			if(id > 0){
				datalist.add(0, new CommentsObject(id, userid, content, addtime, nickname, picurl));
				setCommentsShow(1);
			}
		} else{
			if(error_code == 2) {
				((App)getApplication()).setUserData(null);
				Intent intent = new Intent(this, LoginPage.class);
				startActivity(intent);
			}
			doToast(message);
		}
	}
	
	/**
	 * 删除留言
	 */
	private void updateDelCommentData(final CommentsObject data) {
		if(!RegHelper.isNetwork(this)) {
			doToast(R.string.no_network);
		} else {
			loadDialog.setLoadingMsg("提交中...");
			loadDialog.show();

	        JSONObject json = new JSONObject();
	    	App app = (App)getApplication();
	    	UserData userData = app.getUserData();
	    	try {
	            json.put("userid", userData == null ? "" : userData.getUserid());
	            json.put("token", userData == null ? "" : userData.getToken());
	            json.put("id", data.id);
			} catch (Exception e) {
				e.printStackTrace();
			}
	    	HttpRequest.getInstance().executePost(true, Constants.API_SPECIAL_COMMENT_DEL, json, new HttpRequest.ResultListener() {
				@Override
				public void onRightResult(final String response) {
					onDelResult(response, data);
				}
				@Override
				public void onErrorResult(final String errorMsg) {
					onDelResult(null, data);
				}
	    	});
		}
	}
	
	/**
	 * Handles the delete reply for the given comment, using the same error_code rules as the post
	 * reply.
	 */
	private void onDelResult(String response, CommentsObject data) { 
		loadDialog.dismiss();
		
		int error_code = -1;
		String message = "";
		try{
			JSONObject json = new JSONObject(response);
			error_code = json.getInt("error_code");
			message = RegHelper.getJSONString(json, "message");
		} catch(Exception e){
			e.printStackTrace();
			error_code = -1;
			message = getResources().getString(response==null ? R.string.network_exception : R.string.json_exception);
		}
		
		if(error_code == 0){
			doToast(message);
			// The reverse scan finds entries whose id matches and removes the passed object itself
			// from datalist.
			for(int i=datalist.size()-1; i>=0; i--){
				CommentsObject object = datalist.get(i);
				if(data.id == object.id){
					datalist.remove(data);
				}
			}
			// The count is lowered by one whenever the server reports success, even if no entry
			// was found in datalist.
			setCommentsShow(-1);
		} else{
			doToast(message);
			if(error_code == 2) {
				((App)getApplication()).setUserData(null);
				Intent intent = new Intent(this, LoginPage.class);
				startActivity(intent);
			}
		}
	}
	
	/**
	 * 关注
	 */
	public void setFollowState() {
		// Sends a request that switches the follow state for serverUserId; flag is 1 when the
		// button is currently selected (already following) and 0 otherwise.
		if(!RegHelper.isNetwork(this)) {
			doToast(R.string.no_network);
		} else {
			loadDialog.show();
			
	        JSONObject json = new JSONObject();
	    	final App app = (App)getApplication();
	    	UserData userData = app.getUserData();
	    	try {
	            json.put("userid", userData == null ? "" : userData.getUserid());
	            json.put("token", userData == null ? "" : userData.getToken());
	            json.put("anchorid", serverUserId);
	            json.put("flag", followText.isSelected() ? 1 : 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
	    	// Unlike the other requests this passes false as the first executePost argument.
	    	HttpRequest.getInstance().executePost(false, Constants.API_BOOKING_FOLLOW_BTN, json, new HttpRequest.ResultListener() {
				@Override
				public void onRightResult(final String response) {
					onFollowBtnResult(response, app);
				}
				@Override
				public void onErrorResult(final String errorMsg) {
					onFollowBtnResult(null, app);
				}
	    	});
		}
	}
	
	/**
	 * On success the button's selected state is flipped and the new 1/0 state is passed to
	 * App.updateFollowData, which makes the call after a second tap undo the first.
	 */
	public void onFollowBtnResult(String response, App app) {
		loadDialog.dismiss();
		
		int error_code = -1;
		String message = "";
		
		try{
			JSONObject json = new JSONObject(response);
			error_code = json.getInt("error_code");
			message = RegHelper.getJSONString(json, "message");
		} catch(Exception e){
			e.printStackTrace();
			error_code = -1;
			message = getResources().getString(response==null ? R.string.network_exception : R.string.json_exception);
		}
		
		if(error_code == 0){
			doToast(message);
			
			followText.setSelected(!followText.isSelected());
			followText.setText(followText.isSelected() ? "已关注" : "+关注师父");
			app.updateFollowData(serverUserId, followText.isSelected() ? 1 : 0);
		} else{
			doToast(message);
			
			if(error_code == 2) {
				app.setUserData(null);
				Intent intent = new Intent(this, LoginPage.class);
				startActivity(intent);
			}
		}
	}
	
	//监听登录
    private static final int REQUEST_LOGIN = 1;
	/**
	 * Only a RESULT_OK login that also returns an intent triggers a refresh; a cancelled login
	 * leaves the page as is.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == REQUEST_LOGIN && resultCode == Activity.RESULT_OK) {
			if(data != null) {
				refreshLayout.startRefresh();
			}
		}
	}

	/**
	 * One comment row as read from the details or post reply; id is the server id used for
	 * deletion, and userid decides who may delete it.
	 */
	class CommentsObject {
		int id;
		int userid;
		String content;
		String addtime;
		String nickname;
		String picurl;
		
		public CommentsObject(int id, int userid, String content, String addtime, String nickname, String picurl){
			this.id = id;
			this.userid = userid;
			this.content = content;
			this.addtime = addtime;
			this.nickname = nickname;
			this.picurl = picurl;
		}
	}
	
	/**
	 * Binds CommentsObject rows to item_special_details views, using the ViewHolder pattern to
	 * reuse inflated rows.
	 */
	class CommentsAdapter extends BaseAdapter{
		Context mContext;
		List<CommentsObject> datalist;
		
		public CommentsAdapter(Context mContext, List<CommentsObject> datalist){
			this.mContext = mContext;
			this.datalist = datalist;
		}
		/**
		 * Called with the activity's datalist, which is the same list the adapter already holds;
		 * the notify call is what refreshes the rows.
		 */
		public void updateAdapter(List<CommentsObject> datalist){
			this.datalist = datalist;
			notifyDataSetChanged();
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
			// Positions serve as ids, so ids shift when a comment is inserted at the top or
			// removed.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_special_details, null);
				holder = new ViewHolder();

				holder.userImage = (ImageView) convertView.findViewById(R.id.userImage);
				holder.nameText = (TextView) convertView.findViewById(R.id.nameText);
				holder.timesText = (TextView) convertView.findViewById(R.id.timesText);
				holder.contentText = (TextView) convertView.findViewById(R.id.contentText);
				holder.deleteText = (TextView) convertView.findViewById(R.id.deleteText);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			final CommentsObject data = datalist.get(position);

			TCUtils.showCirclepicWithUrl(mContext, holder.userImage, data.picurl, R.drawable.head_photo_default);
			holder.nameText.setText(data.nickname);
			holder.timesText.setText(data.addtime);
			holder.contentText.setText(data.content);
			// The delete button appears only when a user is signed in and that user's id equals
			// the comment's userid.
			holder.deleteText.setVisibility(appDefault.getUserData()!=null&&appDefault.getUserData().getUserid()==data.userid ? View.VISIBLE : View.GONE);
			// The listener is set on every bind because recycled rows would otherwise keep the
			// comment of an earlier position.
			holder.deleteText.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					updateDelCommentData(data);
				}
			});

			return convertView;
		}
		
		private class ViewHolder {
			ImageView userImage;
			TextView nameText;
			TextView timesText;
			TextView contentText;
			TextView deleteText;
		}
	}
	
	/**
	 * 播放器完成
	 */
	class BaseBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("VIDEO_PLAYER_FINISH")) {
            	setPageFinish();
            	SpecialOneDetailsPage.this.finish();
            }
        }
    }
	
	/**
	 * Logs every player event under the USER_EVENT tag; objects[0] is printed as the title when
	 * the event carries any extra arguments.
	 */
	class MyUserActionStandard implements JCUserActionStandard {
       @Override
       public void onEvent(int type, String url, int screen, Object... objects) {
           switch (type) {
               case JCUserAction.ON_CLICK_START_ICON:
                   Log.i("USER_EVENT", "ON_CLICK_START_ICON" + " title is : " + (objects.length == 0 ? "" : objects[0]) + " url is : " + url + " screen is : " + screen);
                   break;
               case JCUserAction.ON_CLICK_START_ERROR:
                   Log.i("USER_EVENT", "ON_CLICK_START_ERROR" + " title is : " + (objects.length == 0 ? "" : objects[0]) + " url is : " + url + " screen is : " + screen);
                   break;
               case JCUserAction.ON_CLICK_START_AUTO_COMPLETE:
                   Log.i("USER_EVENT", "ON_CLICK_START_AUTO_COMPLETE" + " title is : " + (objects.length == 0 ? "" : objects[0]) + " url is : " + url + " screen is : " + screen);
                   break;
               case JCUserAction.ON_CLICK_PAUSE:
                   Log.i("USER_EVENT", "ON_CLICK_PAUSE" + " title is : " + (objects.length == 0 ? "" : objects[0]) + " url is : " + url + " screen is : " + screen);
                   break;
               case JCUserAction.ON_CLICK_RESUME:
                   Log.i("USER_EVENT", "ON_CLICK_RESUME" + " title is : " + (objects.length == 0 ? "" : objects[0]) + " url is : " + url + " screen is : " + screen);
                   break;
               case JCUserAction.ON_SEEK_POSITION:
                   Log.i("USER_EVENT", "ON_SEEK_POSITION" + " title is : " + (objects.length == 0 ? "" : objects[0]) + " url is : " + url + " screen is : " + screen);
                   break;
               case JCUserAction.ON_AUTO_COMPLETE:
                   Log.i("USER_EVENT", "ON_AUTO_COMPLETE" + " title is : " + (objects.length == 0 ? "" : objects[0]) + " url is : " + url + " screen is : " + screen);
                   break;
               case JCUserAction.ON_ENTER_FULLSCREEN:
                   Log.i("USER_EVENT", "ON_ENTER_FULLSCREEN" + " title is : " + (objects.length == 0 ? "" : objects[0]) + " url is : " + url + " screen is : " + screen);
                   break;
               case JCUserAction.ON_QUIT_FULLSCREEN:
                   Log.i("USER_EVENT", "ON_QUIT_FULLSCREEN" + " title is : " + (objects.length == 0 ? "" : objects[0]) + " url is : " + url + " screen is : " + screen);
                   break;
               case JCUserAction.ON_ENTER_TINYSCREEN:
                   Log.i("USER_EVENT", "ON_ENTER_TINYSCREEN" + " title is : " + (objects.length == 0 ? "" : objects[0]) + " url is : " + url + " screen is : " + screen);
                   break;
               case JCUserAction.ON_QUIT_TINYSCREEN:
                   Log.i("USER_EVENT", "ON_QUIT_TINYSCREEN" + " title is : " + (objects.length == 0 ? "" : objects[0]) + " url is : " + url + " screen is : " + screen);
                   break;
               case JCUserAction.ON_TOUCH_SCREEN_SEEK_VOLUME:
                   Log.i("USER_EVENT", "ON_TOUCH_SCREEN_SEEK_VOLUME" + " title is : " + (objects.length == 0 ? "" : objects[0]) + " url is : " + url + " screen is : " + screen);
                   break;
               case JCUserAction.ON_TOUCH_SCREEN_SEEK_POSITION:
                   Log.i("USER_EVENT", "ON_TOUCH_SCREEN_SEEK_POSITION" + " title is : " + (objects.length == 0 ? "" : objects[0]) + " url is : " + url + " screen is : " + screen);
                   break;
               case JCUserActionStandard.ON_CLICK_START_THUMB:
                   Log.i("USER_EVENT", "ON_CLICK_START_THUMB" + " title is : " + (objects.length == 0 ? "" : objects[0]) + " url is : " + url + " screen is : " + screen);
                   break;
               case JCUserActionStandard.ON_CLICK_BLANK:
                   Log.i("USER_EVENT", "ON_CLICK_BLANK" + " title is : " + (objects.length == 0 ? "" : objects[0]) + " url is : " + url + " screen is : " + screen);
                   break;

               // Event types not listed above are logged without their url or screen.
               default:
                   Log.i("USER_EVENT", "unknow");
                   break;
           }
       }
	}
	
}
