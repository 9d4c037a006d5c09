/*
 * Lets the user search accounts by keyword, lists the matches and sends a tapped row to a live
 * player, an anchor home page or a member home page. A search starts from the search button or the
 * keyboard's search action. It posts the trimmed words with the current user id, and
 * onConcernResult rebuilds searchlist from the reply, creating the adapter on the first success
 * and swapping its data after that. Tapping a row that has a live id first fetches player info
 * through getLiveData and onPlayerResult, then starts LivePlayerActivity. Each child page is
 * started with REQUEST_BACK_FRESH, and an OK result from it reruns the search with the current
 * text.
 */
package com.brarador.buddhas.pages;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.brarador.buddhas.App;
import com.brarador.buddhas.BaseActivity;
import com.brarador.buddhas.R;
import com.brarador.buddhas.UserData;
import com.brarador.buddhas.dialog.LoadingDialog;
import com.brarador.buddhas.object.Constants;
import com.brarador.buddhas.object.HttpRequest;
import com.brarador.buddhas.tencent.LivePlayerActivity;
import com.brarador.buddhas.tencent.base.TCUtils;
import com.brarador.buddhas.utils.RegHelper;
import com.brarador.buddhas.widget.HeadPortraitView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchFollowPage extends BaseActivity {

	/**
	 * Request code for each page started from here; onActivityResult reruns the search only for
	 * this code together with RESULT_OK.
	 */
	private static final int REQUEST_BACK_FRESH = 2;

	TextView searchText = null;
	EditText wordsText = null;
	ListView listView = null;
	SearchAdapter mAdapter = null;
	List<SearchObject> searchlist = null;

	ImageView loadImage = null;
	LinearLayout dataLayout = null;
	ImageView dataImage = null;
	TextView dataText = null;

	LoadingDialog loadDialog = null;

	App appDefault = null;

	/**
	 * Read from the launching intent under serverUserId (default 0); tapping a row whose id equals
	 * it finishes this page instead of starting another home page.
	 */
	int serverUserId = 0;
	/**
	 * Passed on to child home pages; in onPlayerResult the values 4 and 5 set the app's
	 * live-video-close flag, and 5 also switches come_mode to 2.
	 */
	int startType = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_follow_page);

		RegHelper.setStatuBarPage(this, findViewById(R.id.statusBarView));

		loadDialog = new LoadingDialog(this);
		appDefault = (App)getApplication();

		Intent intent = getIntent();
		serverUserId = intent.getIntExtra("serverUserId", 0);
		startType = intent.getIntExtra("startType", 0);

		ImageView appBack = (ImageView)findViewById(R.id.appBack);
		appBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// setPageClose runs before finish so the OK result carrying the child extra is
				// already set when the caller receives it.
				setPageClose();
				finish();
			}
		});

		TextView appTitle = (TextView)findViewById(R.id.appTitle);
		appTitle.setVisibility(View.GONE);

		searchText = (TextView)findViewById(R.id.searchText);
		wordsText = (EditText)findViewById(R.id.wordsText);
		listView = (ListView)findViewById(R.id.listView);

		wordsText.setFocusable(true);
		wordsText.setFocusableInTouchMode(true);
		wordsText.requestFocus();

		// The keyboard is shown from a Timer task 200 ms later, after wordsText has already
		// requested focus.
		Timer inputtime = new Timer();
		inputtime.schedule(new TimerTask() {
			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager)
						getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(wordsText, 0);
			}
		}, 200);

		loadImage = (ImageView)findViewById(R.id.loadImage);
		dataLayout = (LinearLayout)findViewById(R.id.dataLayout);
		dataImage = (ImageView)findViewById(R.id.dataImage);
		dataText = (TextView)findViewById(R.id.dataText);

		searchText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hideInputMethod();
				getSearchData();
			}
		});

		// Input length in wordsText is limited through RegHelper.filterLength with 16 as the
		// limit.
		RegHelper.filterLength(this, wordsText, 16, "昵称长度不能超过8个字符", false, false, false, true);
		wordsText.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					hideInputMethod();
					getSearchData();
				}
				// Returning false leaves the editor action unconsumed, so default handling still
				// follows after the search starts.
				return false;
			}
		});
	}

	/**
	 * Hides the keyboard and sets result -1 (RESULT_OK) with child=true; the back arrow and the
	 * hardware back key both call it just before finish.
	 */
	private void setPageClose() {
		hideInputMethod();

		Intent intent = new Intent();
		intent.putExtra("child", true);
		setResult(-1, intent);
	}

	/**
	 * Empty words or no network only show a toast and return, so the loading dialog is shown only
	 * when a request is actually sent.
	 */
	public void getSearchData() {
		String words = wordsText.getText().toString().trim();
		if(TextUtils.isEmpty(words)) {
			doToast("请输入观禅号或昵称");
			return;
		}
		if(!RegHelper.isNetwork(this)) {
			doToast(R.string.no_network);
			return;
		}

		loadDialog.setLoadingMsg("搜索中...");
		loadDialog.show();

        JSONObject req = new JSONObject();
		UserData userData = appDefault.getUserData();
        try {
			// With no stored user, an empty string is sent as userid rather than failing.
			req.put("userid", userData==null ? "" : userData.getUserid());
        	req.put("skey", words);
        } catch (Exception e) {
            e.printStackTrace();
        }
		// Success and failure both end in onConcernResult; failure passes null, and the catch
		// block then chooses the network-error message.
		HttpRequest.getInstance().executePost(false, Constants.API_FOLLOW_ANCHOR_MEMBER, req, new HttpRequest.ResultListener() {
			@Override
			public void onRightResult(String result) {
				onConcernResult(result);
			}
			@Override
			public void onErrorResult(String msg) {
				onConcernResult(null);
			}
		});
	}

	/**
	 * Dismisses the dialog, then parses the reply into a fresh searchlist. Any parse failure
	 * resets error_code to -1 and picks network_exception when result is null, otherwise
	 * json_exception.
	 */
	public void onConcernResult(String result) {
		loadDialog.dismiss();
		int error_code = -1;
		String message = "";
		searchlist = new ArrayList<>();

		try {
			JSONObject json = new JSONObject(result);
			error_code = json.getInt("error_code");
			message = RegHelper.getJSONString(json, "message");
			if(error_code == 0){
				// The data field is read as array text through RegHelper, and each element becomes
				// one SearchObject with its fields read by RegHelper getters.
				JSONArray array = new JSONArray(RegHelper.getJSONArrayText(json, "data"));
				for(int i = 0; i < array.length(); i++) {
					JSONObject jobject = array.getJSONObject(i);
					int id = RegHelper.getJSONInt(jobject, "id");
					String nickname = RegHelper.getJSONString(jobject, "nickname");
					String picurl = RegHelper.getJSONString(jobject, "picurl");
					String description = RegHelper.getJSONString(jobject, "description");
					int liveid = RegHelper.getJSONInt(jobject, "liveid");
					int type = RegHelper.getJSONInt(jobject, "type");
					int avatarLight = RegHelper.getJSONInt(jobject, "avatarLight");
					searchlist.add(new SearchObject(id, nickname, picurl, description, liveid, type, avatarLight));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			error_code = -1;
			message = getResources().getString(
					result == null ? R.string.network_exception : R.string.json_exception);
		}

		if(error_code == 0) {
			// On success an empty list shows dataLayout with the empty-result text, and a
			// non-empty list hides it.
			dataLayout.setVisibility(searchlist.size() > 0 ? View.GONE : View.VISIBLE);
			dataText.setText("暂无搜索内容");
			// The adapter is created on the first successful search; later searches hand it the
			// new list through updateListData.
			if(mAdapter == null){
				mAdapter = new SearchAdapter(SearchFollowPage.this, searchlist);
				listView.setAdapter(mAdapter);
			} else {
				mAdapter.updateListData(searchlist);
			}
		} else {
			// error_code 2 clears the stored user data and opens LoginPage; the server message is
			// still toasted afterward, so code 2 gives both the login page and the toast.
			if(error_code == 2) {
				appDefault.setUserData(null);
				Intent intent = new Intent(SearchFollowPage.this, LoginPage.class);
				startActivity(intent);
			}
			doToast(message);
		}
	}

	/**
	 * Same guard and dialog flow as getSearchData, but asks for player info of the given live id;
	 * the id is final so both callbacks can pass it on to onPlayerResult.
	 */
	public void getLiveData(final int VChatRoomID) {
		if(!RegHelper.isNetwork(this)) {
			doToast(R.string.no_network);
			return;
		}

		loadDialog.setLoadingMsg("加载中...");
		loadDialog.show();

		UserData userData = appDefault.getUserData();
        JSONObject req = new JSONObject();
        try {
			req.put("userid", userData==null ? "" : userData.getUserid());
        	req.put("liveid", VChatRoomID);
        } catch (Exception e) {
            e.printStackTrace();
        }
		HttpRequest.getInstance().executePost(false, Constants.API_GET_PLAYER_INFO, req, new HttpRequest.ResultListener() {
			@Override
			public void onRightResult(String result) {
				onPlayerResult(result, VChatRoomID);
			}
			@Override
			public void onErrorResult(String msg) {
				onPlayerResult(null, VChatRoomID);
			}
		});
	}

	/**
	 * Defaults are play_status -1, screen_mode 0 and empty strings. The data fields are read only
	 * when error_code is 0 and RegHelper.getJSONObjectText reports a data object.
	 */
	private void onPlayerResult(String result, int VChatRoomID) {
		loadDialog.dismiss();
		int error_code = -1, play_status = -1, screen_mode = 0;
		String message = "", mPlayUrl = "", picurl = "", mGroupId = "";

		try {
			JSONObject json = new JSONObject(result);
			error_code = json.getInt("error_code");
			message = RegHelper.getJSONString(json, "message");
			if(error_code == 0 && RegHelper.getJSONObjectText(json, "data")){
				json = json.getJSONObject("data");
				play_status = RegHelper.getJSONInt(json, "play_status");
				mGroupId = RegHelper.getJSONString(json, "groupid");
				mPlayUrl = RegHelper.getJSONString(json, "play_url");
            	picurl = RegHelper.getJSONString(json, "picurl");
            	screen_mode = RegHelper.getJSONInt(json, "screen_mode");
			}
		} catch (Exception e) {
			e.printStackTrace();
			error_code = -1;
			message = getResources().getString(
					result == null ? R.string.network_exception : R.string.json_exception);
		}

		if(error_code == 0) {
			// Only play_status 1 stops here with a toast; any other value, including the default
			// -1 when data was absent, opens the player.
			if(play_status == 1){
		        doToast("直播已结束");
			} else {
				// For example, startType 5 sets the flag to 3 and sends come_mode 2, while
				// startType 4 sets it to 1 and sends come_mode 1.
				if(startType == 4) {
					appDefault.setLiveVideoClose(1);
				}
				if(startType == 5) {
					appDefault.setLiveVideoClose(3);
				}

				Intent intent = new Intent(SearchFollowPage.this, LivePlayerActivity.class);
				intent.putExtra("pusher_id", VChatRoomID);
				intent.putExtra("cover_pic", picurl);
				intent.putExtra("group_id", mGroupId);
				intent.putExtra("play_url", mPlayUrl);
				intent.putExtra("screen_mode", screen_mode);
				intent.putExtra("come_mode", startType == 5 ? 2 : 1);
				// Started for a result so that an OK return reruns the search.
				SearchFollowPage.this.startActivityForResult(intent, REQUEST_BACK_FRESH);
			}
		} else {
			doToast(message);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back-key event (repeat count 0) closes the page with the result set;
		// repeats from a held key fall through to the superclass.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			setPageClose();
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent dat) {
		// The rerun uses the current text of wordsText, so an empty box shows the prompt toast
		// instead of searching.
		if(requestCode == REQUEST_BACK_FRESH && resultCode == Activity.RESULT_OK) {
			getSearchData();
		}
	}

	/** 数据适配 **/
	class SearchAdapter extends BaseAdapter {

		Context context = null;
		List<SearchObject> datalist = null;

		/**
		 * Holds the given list, not a copy; updateListData replaces the reference and calls
		 * notifyDataSetChanged so the ListView redraws.
		 */
		public SearchAdapter(Context context, List<SearchObject> datalist) {
			this.context = context;
			this.datalist = datalist;
		}

		public void updateListData(List<SearchObject> alist) {
			this.datalist = alist;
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
			// The row position doubles as the item id.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			// Rows are inflated once and reuse their ViewHolder through the view tag, so a
			// recycled row only rebinds its data.
			if(convertView == null){
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.item_search_follow, null);
				holder.headPortraitView = (HeadPortraitView)convertView.findViewById(R.id.headPortraitView);
				holder.nameText = (TextView)convertView.findViewById(R.id.nameText);
				holder.timesText = (TextView)convertView.findViewById(R.id.timesText);
				holder.liveText = (TextView)convertView.findViewById(R.id.liveText);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}

			final SearchObject data = datalist.get(position);
			holder.headPortraitView.setBackdropShow(false);
			// avatarLight 1 turns the image cover on, and a liveid of 0 or below hides the live
			// label.
			holder.headPortraitView.setImageCover(data.avatarLight == 1);
			TCUtils.showCirclepicWithUrl(context, holder.headPortraitView.userImage,
					data.picurl, R.drawable.head_photo_default);
			holder.liveText.setVisibility(data.liveid <= 0 ? View.GONE : View.VISIBLE);
			holder.nameText.setText(data.nickname);
			holder.timesText.setText(data.description);

			// A new listener is set on every bind so it captures the data of the row currently
			// shown.
			convertView.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					// Type 1 with liveid above 0 goes to the player; otherwise type 1 opens
					// HomeAnchorPage and type 2 opens HomeMemberPage, unless the id equals
					// serverUserId, which just finishes. Any other type does nothing.
					if(data.type == 1) {
						if(data.liveid > 0) {
							getLiveData(data.liveid);
						} else {
							if(data.id == serverUserId){
								finish();
							} else {
								Intent intent = new Intent(SearchFollowPage.this, HomeAnchorPage.class);
								intent.putExtra("serverUserId", data.id);
								intent.putExtra("startType", startType);
								SearchFollowPage.this.startActivityForResult(intent, REQUEST_BACK_FRESH);
							}
						}
					} else if (data.type == 2) {
						if(data.id == serverUserId) {
							finish();
						} else {
							Intent intent = new Intent(SearchFollowPage.this, HomeMemberPage.class);
							intent.putExtra("serverUserId", data.id);
							intent.putExtra("startType", startType);
							SearchFollowPage.this.startActivityForResult(intent, REQUEST_BACK_FRESH);
						}
					}
				}
			});

			return convertView;
		}

		class ViewHolder {
			public HeadPortraitView headPortraitView;
			public TextView nameText;
			public TextView timesText;
			public TextView liveText;
		}
	}
	/** 数据实体 **/
	class SearchObject {
		/**
		 * One result row as parsed in onConcernResult; each field holds whatever the RegHelper
		 * getter returned for it.
		 */
		int id;
		int type;
		int liveid;
		int avatarLight;
		String nickname;
		String picurl;
		String description;

		public SearchObject(int id, String nickname, String picurl,
				String description, int liveid, int type, int avatarLight) {
			this.id = id;
			this.nickname = nickname;
			this.picurl = picurl;
			this.description = description;
			this.liveid = liveid;
			this.type = type;
			this.avatarLight = avatarLight;
		}
	}

}
