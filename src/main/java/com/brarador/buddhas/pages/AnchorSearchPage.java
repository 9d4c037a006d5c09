/*
 * Activity that searches for users by keyword, lists the matches and lets the user follow one from
 * its row. Tapping the search text or the keyboard's search action calls getSearchData, which
 * posts the user id and the trimmed keyword. onConcernResult then parses the reply into
 * SearchObject rows and hands them to SearchAdapter. A row's follow icon goes through getFollowBtn
 * and onFollowBtnResult, which flip that user's isAttention to 1 and redraw the list. Tapping a
 * row opens a profile page, and a matching reply from it in onActivityResult re-runs the search.
 * An error_code of 2 from either request clears the stored user and starts LoginPage.
 */
package com.brarador.buddhas.pages;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brarador.buddhas.App;
import com.brarador.buddhas.BaseActivity;
import com.brarador.buddhas.R;
import com.brarador.buddhas.UserData;
import com.brarador.buddhas.dialog.LoadingDialog;
import com.brarador.buddhas.object.Constants;
import com.brarador.buddhas.object.HttpRequest;
import com.brarador.buddhas.tencent.base.TCUtils;
import com.brarador.buddhas.utils.RegHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class AnchorSearchPage extends BaseActivity {

	/**
	 * Request code for the profile pages opened from a row; onActivityResult only reacts to
	 * replies carrying this code.
	 */
	private static final int ATTENTION_CHILD = 2;
	
	ListView listView = null;
	TextView searchText = null;
	EditText wordsText = null;
	SearchAdapter mAdapter = null;
	
	List<SearchObject> searchlist = null;
	
	ImageView loadImage = null;
	LinearLayout dataLayout = null;
	ImageView dataImage = null;
	TextView dataText = null;

	LoadingDialog loadDialog = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.anchor_search_page);
		
		RegHelper.setStatuBarPage(this, findViewById(R.id.statusBarView));
		
		loadDialog = new LoadingDialog(this);
		
		ImageView appBack = (ImageView) findViewById(R.id.appBack);
		appBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				hideInputMethod();
				finish();
			}
		});
		TextView appTitle = (TextView) findViewById(R.id.appTitle);
		appTitle.setVisibility(View.GONE);
		
		searchText = (TextView) findViewById(R.id.searchText);
		wordsText = (EditText) findViewById(R.id.wordsText);
		listView = (ListView) findViewById(R.id.listView);
		wordsText.setFocusable(true);
		wordsText.setFocusableInTouchMode(true);
		wordsText.requestFocus();
		
		// Shows the soft keyboard for wordsText 200 ms after onCreate, from the Timer's own thread
		// rather than from onCreate itself.
		Timer timer = new Timer();
		timer.schedule(new TimerTask(){
			@Override
			public void run()
			{
				InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(wordsText, 0);
			}
		}, 200);
		
		loadImage = (ImageView) findViewById(R.id.loadImage);
		
		dataLayout = (LinearLayout) findViewById(R.id.dataLayout);
		dataImage = (ImageView) findViewById(R.id.dataImage);
		dataText = (TextView) findViewById(R.id.dataText);
		
        /** 搜索主播 */
        searchText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hideInputMethod();
                getSearchData();
            }
        });
        wordsText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					hideInputMethod();
					getSearchData();
                }
				// Returning false leaves the action unconsumed, so the editor's default handling
				// still runs after the search starts.
				return false;
			}
		});
	}
	
	/** 隐藏软键盘 */
	@Override
	public void finish() {
		super.finish();
		// Hides the keyboard on every exit path, including the back arrow and the back key, which
		// both end up here.
		hideInputMethod();
	}
	
	/** 搜索主播数据 **/
	public void getSearchData() {
		if(!RegHelper.isNetwork(this)) {
			doToast(R.string.no_network);
			return;
		}
		// The keyword is only trimmed; an empty string is still sent as a search.
		String keywords = wordsText.getText().toString().trim();
		
		loadDialog.setLoadingMsg("搜索中...");
		loadDialog.show();
		
		final JSONObject json = new JSONObject();
		final App app = (App) getApplication();
		UserData userData = app.getUserData();
		try {
			// With no logged-in user, userid is sent as an empty string rather than left out.
			json.put("userid", userData == null ? "" : userData.getUserid());
			json.put("skey", keywords);
		} catch (Exception e) { e.printStackTrace(); }
		
		HttpRequest.getInstance().executePost(false, Constants.API_ANCHOR_SEARCH_PERSON, json, new HttpRequest.ResultListener() {
			@Override
			public void onRightResult(String result) {
				onConcernResult(result, app);
			}
			@Override
			public void onErrorResult(String error) {
				onConcernResult(null, app);
			}
		});
	}
	
	/**
	 * Sets message and error_code for each outcome. A null result is thrown on purpose so it
	 * shares the catch path and yields network_exception, and unparsable JSON yields
	 * json_exception. A parsed non-zero error_code keeps the server's message. For example,
	 * {"error_code":0,"data":[]} gives an empty list, shows dataLayout and swaps in the adapter
	 * with no rows.
	 */
	public void onConcernResult(String result, App app) {
		loadDialog.dismiss();
		
		int error_code = -1;
		// searchlist is replaced on every call, but the adapter only gets it when error_code is 0,
		// so after a failure the list keeps showing the previous rows.
		searchlist = new ArrayList<SearchObject>();
		String message = getResources().getString(R.string.network_exception);
		try {
			if(result == null) { message = getResources().getString(R.string.network_exception); throw new Exception(); }
			JSONObject jsonObject = new JSONObject(result);
			error_code = jsonObject.getInt("error_code");
			message = RegHelper.getJSONString(jsonObject, "message");

			if(error_code == 0) {
				message = RegHelper.getJSONString(jsonObject, "message");
				JSONArray dataArray = new JSONArray(RegHelper.getJSONArrayText(jsonObject, "data"));
				for(int i=0; i<dataArray.length(); i++) {
					JSONObject json = dataArray.getJSONObject(i);
					
					// usertype decides which profile page a row opens in getView: 11 opens
					// HomeAnchorPage, any other value opens HomeMemberPage.
					int usertype = RegHelper.getJSONInt(json, "usertype");
					
					/** 11：主播 */
					SearchObject search = new SearchObject(RegHelper.getJSONInt(json, "uid"), RegHelper.getJSONString(json, "nickname"), RegHelper.getJSONString(json, "picurl"), 
							RegHelper.getJSONString(json, "active"), RegHelper.getJSONString(json, "viewer_count"), RegHelper.getJSONInt(json, "isAttention"), usertype);
					searchlist.add(search);
				}
			}
		} catch (Exception e) { 
			e.printStackTrace();
			error_code = -1;
			message = getResources().getString(result == null ? R.string.network_exception : R.string.json_exception);
		}
		
		if(error_code == 0) {
			dataLayout.setVisibility(searchlist.size() > 0 ? View.GONE : View.VISIBLE);
			dataText.setText("暂无搜索内容");
			
			// The entry whose uid equals the logged-in user's id is marked as followed, so that
			// row shows statuImage and no follow icon.
			if(app.getUserData() != null) {
				for(SearchObject data : searchlist) {
					if(app.getUserData() != null && app.getUserData().getUserid() == data.uid) {
						data.isAttention = 1;
					}
				}
			}
			
			// The adapter is created on the first successful search; later searches swap its list
			// and call notifyDataSetChanged.
			if(mAdapter == null) {
				mAdapter = new SearchAdapter(this, searchlist);
				listView.setAdapter(mAdapter);
			} else {
				mAdapter.updateListData(searchlist);
			}
		} else {
			// Code 2 clears the stored user and opens LoginPage; the toast with the server message
			// is still shown afterwards.
			if( error_code==2 ) {
				app.setUserData(null);
				Intent intent = new Intent(AnchorSearchPage.this, LoginPage.class);
				startActivity(intent);
			}
			doToast(message);
		}
	}

	/** 搜索主播列表数据 */
	class SearchAdapter extends BaseAdapter {
		/**
		 * Holds the list the rows are drawn from; updateListData replaces the reference rather
		 * than copying the items.
		 */
		Context context = null;
		List<SearchObject> datalist = null;
		
		public SearchAdapter(Context context, List<SearchObject> datalist) {
			this.context = context;
			this.datalist = datalist;
		}
		
		public void updateListData(List<SearchObject> datalist) {
			this.datalist = datalist;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return datalist == null ? 0 : datalist.size();
		}

		@Override
		public Object getItem(int position) {
			return datalist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@SuppressLint("InflateParams") 
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.item_search_anchor, null);
				holder.anchorImage = (ImageView) convertView.findViewById(R.id.anchorImage);
				holder.nameText = (TextView) convertView.findViewById(R.id.nameText);
				holder.concernText = (TextView) convertView.findViewById(R.id.concernText);
				holder.passengersText = (TextView) convertView.findViewById(R.id.passengersText);
				holder.attentionImage = convertView.findViewById(R.id.attentionImage);
				holder.statuImage = (ImageView) convertView.findViewById(R.id.statuImage);
				convertView.setTag(holder);
			}
			holder = (ViewHolder) convertView.getTag();
			
			final SearchObject data = datalist.get(position);
			// isAttention 0 shows the follow icon, 1 shows statuImage, and any other value hides
			// both.
			holder.attentionImage.setVisibility(data.isAttention == 0 ? View.VISIBLE : View.GONE); //0 未关注 1 已关注
			holder.statuImage.setVisibility(data.isAttention == 1 ? View.VISIBLE : View.GONE);
			TCUtils.showCirclepicWithUrl(getApplication(), holder.anchorImage, data.picurl, R.drawable.head_photo_default);
			holder.nameText.setText(data.nickname);
			holder.concernText.setText(data.active);
			holder.passengersText.setText(data.viewer_count);
			
			// Listeners are set again on every bind so that a recycled view acts on the
			// SearchObject now at this position, not the one it was first built for.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(data.usertype == 11) {/** 主播 */
						Intent intent = new Intent(AnchorSearchPage.this, HomeAnchorPage.class);
						intent.putExtra("serverUserId", data.uid);
						startActivityForResult(intent, ATTENTION_CHILD);
					} else {
						Intent intent = new Intent(AnchorSearchPage.this, HomeMemberPage.class);
						intent.putExtra("serverUserId", data.uid);
						startActivityForResult(intent, ATTENTION_CHILD);
					}
				}
			});
			
			holder.attentionImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getFollowBtn(data);
				}
			});
			
			return convertView;
		}
		
		class ViewHolder {
			ImageView anchorImage;
			TextView nameText;
			TextView concernText;
			TextView passengersText;
			View attentionImage;
			ImageView statuImage;
		}
	}
	
	/** 用户关注接口 **/
	public void getFollowBtn(final SearchObject data) {
		if(!RegHelper.isNetwork(this)) {
			doToast(R.string.no_network);
			return;
		}
		
		final App app = (App) getApplication();
		UserData user = app.getUserData();
		
		loadDialog.setLoadingMsg("提交中");
		loadDialog.show();
		final JSONObject json = new JSONObject();
		try {
			json.put("userid", user == null ? "" : user.getUserid());
			json.put("token",  user == null ? "" : user.getToken());
			json.put("anchorid",  data.uid);
			json.put("flag", data.isAttention);
		} catch (Exception e) { e.printStackTrace(); }
		HttpRequest.getInstance().executePost(false, Constants.API_BOOKING_FOLLOW_BTN, json, new HttpRequest.ResultListener() {
			@Override
			public void onRightResult(String result) {
				onFollowBtnResult(result, app, data);
			}
			@Override
			public void onErrorResult(String error) {
				onFollowBtnResult(null, app, data);
			}
		});
	}
	
	/**
	 * Error handling follows onConcernResult. On success, every entry with the same uid in the
	 * shown list is set to isAttention 1. app.updateFollowData(uid, 1) is also called, and the
	 * adapter is refreshed so the follow icon is replaced by statuImage.
	 */
	public void onFollowBtnResult(String result, App app, SearchObject data) {
		loadDialog.dismiss();
		
		int error_code = -1;
		String message = getResources().getString(R.string.network_exception);
		try {
			if(result == null) { message = getResources().getString(R.string.network_exception); throw new Exception(); }
			JSONObject jsonObject = new JSONObject(result);
			error_code = jsonObject.getInt("error_code");
			message = RegHelper.getJSONString(jsonObject, "message");
		} catch (Exception e) { 
			e.printStackTrace();
			error_code = -1;
			message = getResources().getString(result == null ? R.string.network_exception : R.string.json_exception);
		}
		
		if(error_code == 0) {
			doToast(message);
			app.updateFollowData(data.uid, 1);
			// Uses the adapter's list when there is one, since that is the list the rows are drawn
			// from; otherwise it falls back to searchlist.
			List<SearchObject> shown = mAdapter != null ? mAdapter.datalist : searchlist;
			for(SearchObject object : shown) {
				if(object.uid == data.uid) {
					object.isAttention = 1;
				}
			}
			if(mAdapter != null) {
				mAdapter.updateListData(shown);
			}
		} else {
			if( error_code == 2 ) {
				app.setUserData(null);
				Intent intent = new Intent(AnchorSearchPage.this, LoginPage.class);
				startActivity(intent);
			}
			doToast(message);
		}
	}
	
	/**
	 * One search result. The text fields are shown as they arrive, and isAttention is the only
	 * field changed after parsing.
	 */
	class SearchObject {
		int uid = 0;
		String nickname = "";
		String picurl = "";
		String active = "";
		String viewer_count = "";
		int isAttention = 0;
		int usertype = 0;

		public SearchObject(int uid, String nickname, String picurl, String active, String viewer_count, int isAttention, int usertype) {
			this.uid = uid;
			this.nickname = nickname;
			this.picurl = picurl;
			this.active = active;
			this.viewer_count = viewer_count;
			this.isAttention = isAttention;
			this.usertype = usertype;
		}
	}
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // Only the first back-key event, with a repeat count of 0, closes the page; held-key
        // repeats and other keys go to the superclass.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
        	hideInputMethod();
        	finish();
            handled = true;
        }
        if (!handled) {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Runs the search again with the current text only when a profile page returns RESULT_OK
    	// with the boolean extra "child" set to true; any other reply leaves the list unchanged.
    	if( requestCode == ATTENTION_CHILD && resultCode == Activity.RESULT_OK && data != null ) {
	    	if( data.getBooleanExtra("child", false) ) {
	    		getSearchData();
	    	}
    	}
    }

}
