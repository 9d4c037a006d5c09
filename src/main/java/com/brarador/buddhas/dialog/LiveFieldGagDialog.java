/*
 * A full-screen dialog for one anchor and live session that changes which members hold the
 * field-control role and which members are muted. Two PagesLayouts drive it. tabGroup switches
 * between the control page (0) and the mute page (1), and tabLayout on the mute page switches
 * between keyword search (0) and the current muted list (1). The literal text in appTitle records
 * which mode is open, and the back and retry buttons branch on it. Each network action checks
 * connectivity, shows the loading overlay and posts a JSON body carrying userid and token. Its
 * callback parses error_code, rebuilds a list and its adapter, shows a toast and reports the
 * outcome to OnLiveFieldGagListener.
 */
package com.brarador.buddhas.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brarador.buddhas.App;
import com.brarador.buddhas.R;
import com.brarador.buddhas.UserData;
import com.brarador.buddhas.object.Constants;
import com.brarador.buddhas.object.HttpRequest;
import com.brarador.buddhas.tencent.base.TCUtils;
import com.brarador.buddhas.utils.RegHelper;
import com.brarador.buddhas.widget.PagesLayout;
import com.brarador.buddhas.widget.WrapListView;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The lint suppression covers the inflate calls with a null parent in both adapters' getView.
 */
@SuppressLint("InflateParams")
public class LiveFieldGagDialog extends Dialog implements android.view.View.OnClickListener {

	/**
	 * Receives show/dismiss notifications and the result of every control or mute change; each
	 * call site checks for null, so with no listener set these events are simply dropped.
	 */
	OnLiveFieldGagListener mListener = null;
	Context mContext = null;
	/**
	 * Loaded once by the public constructor; startLoading attaches it to loadImage each time and
	 * stopLoading detaches it again.
	 */
	AnimationDrawable loadDrawable = null;
	App appDefault = null;
	
	TextView appTitle = null;
	TextView managerText = null;
	/**
	 * Page 0 is the control-settings page and page 1 is the mute page; its listener shows
	 * managerText only on page 0.
	 */
	PagesLayout tabGroup = null;
	
	EditText inputFEdit = null;
	TextView searchFText = null;
	WrapListView searchListView = null;
	
	TextView managerTitleText = null;
	WrapListView managerListView = null;
	
	LinearLayout dataFLayout = null;
	TextView dataFText = null;
	
	/**
	 * Created once in intialize and only ever cleared or edited in place, so managerAdapter keeps
	 * pointing at this same list.
	 */
	List<ControlObject> managerdatalist = null;
	ControlAdapter managerAdapter = null;
	ControlAdapter searchAdapter = null;
	/**
	 * Stays null until the first control search; onSearchFResult replaces it with a new list on
	 * every response.
	 */
	List<ControlObject> searchdatalist = null;
	
	FrameLayout jinFrame = null;
	FrameLayout yijinFrame = null;
	/**
	 * Position 0 is the keyword-search tab (jinFrame) and position 1 is the muted-list tab
	 * (yijinFrame).
	 */
	PagesLayout tabLayout = null;
	
	TextView managTitleText = null;
	EditText inputGEdit = null;
	TextView searchGText = null;
	ListView listGView = null;
	LinearLayout dataGLayout = null;
	TextView dataGText = null;
	
	ListView listRView = null;
	LinearLayout dataRLayout = null;
	TextView dataRText = null;
	
	/**
	 * Mute search results and current muted records; each result handler replaces its list with a
	 * new one before parsing.
	 */
	List<RecordObject> dataGlist = null;
	List<RecordObject> dataRlist = null;
	RecordAdapter gAdapter = null;
	RecordAdapter rAdapter = null;
	
	LinearLayout loadLayout = null;
	ImageView loadImage = null;
	TextView loadText = null;
	
	LinearLayout networkLayout = null;
	TextView networkBttn = null;
	
	int comeType = 0;
	/**
	 * Sent as liveid and anchorid in the request bodies; both stay 0 until one of the two
	 * set...Data methods runs.
	 */
	int liveid = 0;
	int serverUserId = 0;
	
	/**
	 * Fills the whole screen, has no title bar and ignores outside touches; setContentView has to
	 * run before intialize, because intialize looks up every view in that layout.
	 */
	public LiveFieldGagDialog(Context context) {
		super(context, R.style.dialog);
		setCanceledOnTouchOutside(false);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_live_field_gag);
		WindowManager.LayoutParams param = getWindow().getAttributes();
		param.width = WindowManager.LayoutParams.MATCH_PARENT;
		param.height = WindowManager.LayoutParams.MATCH_PARENT;
		getWindow().setAttributes(param);
		
		mContext = context;
		appDefault = App.getApplication();
		// The cast holds only while R.drawable.ic_loading resolves to an animation drawable.
		loadDrawable = (AnimationDrawable)context.getResources().getDrawable(R.drawable.ic_loading);
		
		intialize(context);
	}
	
	/**
	 * Uses R.style.dialogStyle and skips the content view, window sizing and field assignments
	 * that the public constructor performs.
	 */
	protected LiveFieldGagDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, R.style.dialogStyle);
		intialize(context);
	}
	
	/**
	 * Binds every view, sets the initial title and right-hand text, and wires the click, editor
	 * and page listeners; the dialog itself is the click listener for all the plain buttons.
	 */
	private void intialize(Context context){
		ImageView appBack = (ImageView)findViewById(R.id.appBack);
		appTitle = (TextView)findViewById(R.id.appTitle);
		appTitle.setText("场控设置");
		managerText = (TextView)findViewById(R.id.appRightText);
		managerText.setText("禁言管理");
		appBack.setOnClickListener(this);
		managerText.setOnClickListener(this);
		
		tabGroup = (PagesLayout)findViewById(R.id.tabGroup);
		inputFEdit = (EditText)findViewById(R.id.inputFEdit);
		searchFText = (TextView)findViewById(R.id.searchFText);
		searchListView = (WrapListView)findViewById(R.id.searchListView);
		
		managerTitleText =(TextView)findViewById(R.id.managerTitleText);
		managerListView = (WrapListView)findViewById(R.id.managerListView);
		dataFLayout = (LinearLayout)findViewById(R.id.dataFLayout);
		dataFText = (TextView)findViewById(R.id.dataFText);
		
		jinFrame = (FrameLayout)findViewById(R.id.jinFrame);
		yijinFrame = (FrameLayout)findViewById(R.id.yijinFrame);
		tabLayout = (PagesLayout)findViewById(R.id.tabLayout);
		
		managTitleText = (TextView)findViewById(R.id.managTitleText);
		inputGEdit = (EditText)findViewById(R.id.inputGEdit);
		searchGText = (TextView)findViewById(R.id.searchGText);
		listGView = (ListView)findViewById(R.id.listGView);
		dataGLayout = (LinearLayout)findViewById(R.id.dataGLayout);
		dataGText = (TextView)findViewById(R.id.dataGText);
		
		listRView = (ListView)findViewById(R.id.listRView);
		dataRLayout = (LinearLayout)findViewById(R.id.dataRLayout);
		dataRText = (TextView)findViewById(R.id.dataRText);
		
		loadLayout = (LinearLayout)findViewById(R.id.loadLayout);
		loadImage = (ImageView)findViewById(R.id.loadImage);
		loadText = (TextView)findViewById(R.id.loadText);
		
		networkLayout = (LinearLayout)findViewById(R.id.networkLayout);
		networkBttn = (TextView)findViewById(R.id.networkBttn);
		
		tabGroup.setOnPagesListener(new PagesLayout.OnPagesListener() {
			@Override
			public void onPageChange(int position) {
				managerText.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
			}
		});
		
		managerdatalist = new ArrayList<ControlObject>();
		
		searchFText.setOnClickListener(this);
		// Pressing the keyboard's search key hides the keyboard and runs the control search;
		// returning false leaves the action unconsumed for any default handling.
		inputFEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					hideKeyboard();
					getSearchFData();
				}
				return false;
			}
		});
		
		tabLayout.setOnPagesListener(new PagesLayout.OnPagesListener() {
			@Override
			public void onPageChange(int position) {
				jinFrame.setSelected(position == 0);
				yijinFrame.setSelected(position == 1);
				// Each time the muted-list tab is reached, the muted list is fetched again, so it
				// never shows stale data after switching tabs.
				if(yijinFrame.isSelected())
					getRecordList();
			}
		});
		jinFrame.setOnClickListener(this);
		yijinFrame.setOnClickListener(this);
		tabLayout.setPosition(0);
		
		searchGText.setOnClickListener(this);
		inputGEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					hideKeyboard();
					getSearchGData();
				}
				return false;
			}
		});
		
		networkBttn.setOnClickListener(this);
	}
	
	/**
	 * Opens the dialog in control-settings mode. It empties both control lists in place and
	 * notifies their adapters, clears the search box, sets the "场控设置" title that onClick checks
	 * for, returns to page 0 and then loads the manager list. searchdatalist can be cleared in
	 * place because the adapter holds this same reference.
	 */
	public void setPushFieldGagData(int comeType, int serverUserId, int liveid){
		this.liveid = liveid;
		this.comeType = comeType;
		this.serverUserId = serverUserId;
		
		managerdatalist.clear();
		if(managerAdapter != null) managerAdapter.notifyDataSetChanged();
		if(searchdatalist != null) searchdatalist.clear();
		if(searchAdapter != null) searchAdapter.notifyDataSetChanged();
		if(inputFEdit != null) inputFEdit.setText("");
		
		appTitle.setText("场控设置");
		managerText.setVisibility(View.VISIBLE);
		tabGroup.setPosition(0);
		
		getControlFieldList();
	}
	
	/**
	 * Opens straight onto the mute page under the "场控管理" title, with the right-hand button hidden.
	 * When screen is 1, the control lists are reset, tabGroup is hidden and set to page 0, and 500
	 * ms later it reappears on page 1. Any other screen value moves to page 1 at once and keeps
	 * the existing lists.
	 */
	public void setLiveFieldGagData(int comeType, int serverUserId, int liveid, int screen){
		this.liveid = liveid;
		this.comeType = comeType;
		this.serverUserId = serverUserId;
		
		appTitle.setText("场控管理");
		managerText.setVisibility(View.GONE);
		if(screen == 1){
			managerdatalist.clear();
			if(managerAdapter != null) managerAdapter.notifyDataSetChanged();
			if(searchdatalist != null) searchdatalist.clear();
			if(searchAdapter != null) searchAdapter.notifyDataSetChanged();
			if(inputFEdit != null) inputFEdit.setText("");
			
			tabGroup.setVisibility(View.GONE);
			tabGroup.setPosition(0);
			// new Handler() binds to the calling thread's Looper, so this method has to be called
			// from a thread that has one, normally the UI thread.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					tabGroup.setVisibility(View.VISIBLE);
					tabGroup.setPosition(1);
				}
			}, 500);
		}else{
			tabGroup.setPosition(1);
		}
	}
	
	public void setOnLiveFieldGagListener(OnLiveFieldGagListener listener){
		mListener = listener;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.appBack:
			Log.e("aaaaa", appTitle.getText().toString());
			// Both top-level titles close the dialog; only "禁言管理", reached through appRightText,
			// steps back to the control page and restores its title.
			if(appTitle.getText().toString().equals("场控设置"))
				this.dismiss();
			else if(appTitle.getText().toString().equals("场控管理")){
				this.dismiss();
			}else if(appTitle.getText().toString().equals("禁言管理")){
				appTitle.setText("场控设置");
				tabGroup.setPosition(0);
			}
			break;
		case R.id.jinFrame:
			tabLayout.setPosition(0);
			break;
		case R.id.yijinFrame:
			tabLayout.setPosition(1);
			break;
		case R.id.searchGText:
			hideKeyboard();
			getSearchGData();
			break;
		case R.id.searchFText:
			hideKeyboard();
			getSearchFData();
			break;
		case R.id.appRightText:
			appTitle.setText("禁言管理");
			tabGroup.setPosition(1);
			break;
		// Retry on the control page reloads the manager list. Under the other two titles it
		// reloads only while the muted tab is selected; a failed search is retried by searching
		// again instead.
		case R.id.networkBttn:
			if(appTitle.getText().toString().equals("场控设置")){
				getControlFieldList();
			}else if(appTitle.getText().toString().equals("场控管理")){
				if(yijinFrame.isSelected())
					getRecordList();
			}else if(appTitle.getText().toString().equals("禁言管理")){
				if(yijinFrame.isSelected())
					getRecordList();
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void show() {
		super.show();
		if(mListener != null ) mListener.onViewDismiss(false);
	}
	
	@Override
	public void dismiss() {
		hideKeyboard();
		super.dismiss();
		if(mListener != null ) mListener.onViewDismiss(true);
	}
	
	/**收起软键盘**/
	public void hideKeyboard(){
		// Every view in the dialog shares one window token, so hiding through inputFEdit also
		// closes the keyboard opened by inputGEdit.
		InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);    
		imm.hideSoftInputFromWindow(inputFEdit.getWindowToken(),0);
	}
	
	/**
	 * A null or empty loadStr shows the spinner with no caption; the drawable is attached again
	 * here because stopLoading removes it.
	 */
	private void startLoading(String loadStr){
		loadImage.setImageDrawable(loadDrawable);
		loadLayout.setVisibility(View.VISIBLE);
		loadText.setVisibility(TextUtils.isEmpty(loadStr) ? View.GONE : View.VISIBLE);
		loadText.setText(loadStr);
		loadDrawable.start();
	}
	
	/**
	 * Every result handler calls this first, so the overlay is removed on both the success and the
	 * failure path.
	 */
	private void stopLoading(){
		loadImage.setImageDrawable(null);
		loadLayout.setVisibility(View.GONE);
		loadText.setVisibility(View.GONE);
	}
	
	/**获取用户列表**/
	public void getControlFieldList(){
		networkLayout.setVisibility(RegHelper.isNetwork(mContext) ? View.GONE : View.VISIBLE);
		if(!RegHelper.isNetwork(mContext))
			return;
		
		startLoading("");
		final UserData userData = appDefault.getUserData();
		JSONObject json = new JSONObject();
		try {
			json.put("userid", userData == null ? "" : userData.getUserid());
			json.put("token", userData == null ? "" : userData.getToken());
			json.put("anchorid", serverUserId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpRequest.getInstance().executePost(false, Constants.API_ANCHOR_MEMBER_MANAGER, json, new HttpRequest.ResultListener(){
			@Override
			public void onRightResult(String response) {
				onFieldResult(response);
			}
			@Override
			public void onErrorResult(String errorMsg) {
				onFieldResult(null);
			}
		});
	}
	
	/**
	 * The manager list is cleared before parsing, so any failure leaves it empty. A null response
	 * makes JSONObject throw, and the catch then chooses network_exception; unparseable text
	 * chooses json_exception instead. Example: {"error_code":0,"data":[{"uid":7,...}]} yields one
	 * ControlObject with isShutup 0, isManager 1 and isSearch 1, hides the empty view and shows
	 * managerTitleText.
	 */
	private void onFieldResult(String response){
		stopLoading();
		managerdatalist.clear();
		int error_code = -1;
		String message = null;
		try {
			JSONObject json = new JSONObject(response);
			error_code = json.getInt("error_code");
			message = RegHelper.getJSONString(json, "message");
			if(error_code == 0){
				JSONArray array = new JSONArray(RegHelper.getJSONArrayText(json, "data"));
				for (int i=0; i<array.length(); i++) {
					json = array.getJSONObject(i);
					ControlObject data = new ControlObject(RegHelper.getJSONInt(json, "uid"),
							RegHelper.getJSONString(json, "guanchan_number"),
							RegHelper.getJSONString(json, "nickname"),
							RegHelper.getJSONString(json, "username"),
							RegHelper.getJSONString(json, "picurl"), 0, 1, 1);
					managerdatalist.add(data);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			error_code = -1;
			message = mContext.getResources().getString(response == null ? 
					R.string.network_exception : R.string.json_exception);
		}
		
		if(error_code == 0){
			dataFLayout.setVisibility(managerdatalist.size() > 0 ? View.GONE : View.VISIBLE);
			dataFText.setText("暂无设置信息");
			
			managerTitleText.setVisibility(managerdatalist.size() > 0 ? View.VISIBLE : View.GONE);
			// The adapter is created on the first success and afterwards only handed the same list
			// again, which triggers a redraw.
			if(managerAdapter == null){
				managerAdapter = new ControlAdapter(LayoutInflater.from(mContext), managerdatalist);
				managerListView.setAdapter(managerAdapter);
			}else
				managerAdapter.updateListData(managerdatalist);
		}else{
			// On failure the cleared list is redrawn empty. error_code 2 additionally reports type
			// 3 with empty user fields to the listener.
			if(managerAdapter != null) managerAdapter.notifyDataSetChanged();
			Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
			if(error_code == 2 && mListener != null)
				mListener.onLiveFieldGag(3, 0, "", "", 0);
		}
	}
	
	/**获取搜索信息**/
	public void getSearchFData(){
		if(!RegHelper.isNetwork(mContext)){
			Toast.makeText(mContext, R.string.no_network, Toast.LENGTH_SHORT).show();
			return;
		}
		
		final String keywords = inputFEdit.getText().toString().trim();
		startLoading("搜索中...");
		final UserData userData = appDefault.getUserData();
		JSONObject json = new JSONObject();
		try {
			json.put("userid", userData == null ? "" : userData.getUserid());
			json.put("token", userData == null ? "" : userData.getToken());
			json.put("skey", keywords);
			json.put("anchorid", serverUserId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpRequest.getInstance().executePost(false, Constants.API_ANCHOR_MEMBER_SEARCH, json, new HttpRequest.ResultListener(){
			@Override
			public void onRightResult(String response) {
				onSearchFResult(response);
			}
			@Override
			public void onErrorResult(String errorMsg) {
				onSearchFResult(null);
			}
		});
	}
	
	/**
	 * Rows come back with the server's isShutup and isManager and with isSearch 0. searchdatalist
	 * is replaced before parsing, so after a failure it is empty while searchAdapter still shows
	 * the previous results until the next success.
	 */
	public void onSearchFResult(String response){
		stopLoading();
		searchdatalist = new ArrayList<ControlObject>();
		int error_code = -1;
		String message = null;
		try {
			JSONObject json = new JSONObject(response);
			error_code = json.getInt("error_code");
			message = RegHelper.getJSONString(json, "message");
			if(error_code == 0){
				JSONArray array = new JSONArray(RegHelper.getJSONArrayText(json, "data"));
				for (int i=0; i<array.length(); i++) {
					json = array.getJSONObject(i);
					ControlObject data = new ControlObject(RegHelper.getJSONInt(json, "uid"),
							RegHelper.getJSONString(json, "guanchan_number"),
							RegHelper.getJSONString(json, "nickname"),
							RegHelper.getJSONString(json, "username"),
							RegHelper.getJSONString(json, "picurl"),
							RegHelper.getJSONInt(json, "isShutup"),
							RegHelper.getJSONInt(json, "isManager"), 0);
					searchdatalist.add(data);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			error_code = -1;
			message = mContext.getResources().getString(response == null ? 
					R.string.network_exception : R.string.json_exception);
		}
		
		if(error_code == 0){
			// The shared empty view stays hidden as long as either the search results or the
			// manager list has rows.
			dataFLayout.setVisibility((searchdatalist.size() > 0 || managerdatalist.size() > 0) ? View.GONE : View.VISIBLE);
			dataFText.setText("暂无设置信息");
			
			if(searchAdapter == null){
				searchAdapter = new ControlAdapter(LayoutInflater.from(mContext), searchdatalist);
				searchListView.setAdapter(searchAdapter);
			}else
				searchAdapter.updateListData(searchdatalist);
		}else{
			Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
			if(error_code == 2 && mListener != null)
				mListener.onLiveFieldGag(3, 0, "", "", 0);
		}
	}
	
	/**设置场控信息**/
	public void setMemberControlData(final ControlObject data){
		if(!RegHelper.isNetwork(mContext)){
			Toast.makeText(mContext, R.string.no_network, Toast.LENGTH_SHORT).show();
			return;
		}
		
		startLoading("提交中...");
		final UserData userData = appDefault.getUserData();
		JSONObject json = new JSONObject();
		try {
			json.put("userid", userData == null ? "" : userData.getUserid());
			json.put("token", userData == null ? "" : userData.getToken());
			json.put("uid", data.uid);
			json.put("flag", data.isManager == 0 ? 1 : 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpRequest.getInstance().executePost(false, Constants.API_ANCHOR_SET_MANAGER, json, new HttpRequest.ResultListener(){
			@Override
			public void onRightResult(String response) {
				onMemberControlResult(response, data);
			}
			@Override
			public void onErrorResult(String errorMsg) {
				onMemberControlResult(null, data);
			}
		});
	}
	
	/**
	 * On success the listener receives type 1 and the new flag. Both the flag and the branch read
	 * data.isManager before the search loop below flips it, which matters because data may itself
	 * be one of the search rows. Example: search row uid 5 with isManager 0 produces listener(1,
	 * 5, ..., 1), adds a new manager row at index 0, and changes that search row to 1 so its
	 * button reads "取消场控".
	 */
	private void onMemberControlResult(String response, ControlObject data){
		stopLoading();
		
		int error_code = -1;
		String message = null;
		try {
			JSONObject json = new JSONObject(response);
			error_code = json.getInt("error_code");
			message = RegHelper.getJSONString(json, "message");
		} catch (Exception e) {
			e.printStackTrace();
			error_code = -1;
			message = mContext.getResources().getString(response == null ? 
					R.string.network_exception : R.string.json_exception);
		}
		
		if(error_code == 0){
			Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
			if(mListener != null)
				mListener.onLiveFieldGag(1, data.uid, data.nickname, data.username, data.isManager == 0 ? 1 : 0);
			
			if(data.isManager == 0)
				managerdatalist.add(0, new ControlObject(data.uid, data.guanchan_number, data.nickname, data.username, data.picurl, 0, 1, 1));
			else{
				// Walking backwards removes every entry with this uid without skipping the element
				// that shifts into a removed slot.
				for (int j = managerdatalist.size()-1; j >= 0; j--) {
					ControlObject maData = managerdatalist.get(j);
					if(maData.uid == data.uid)
						managerdatalist.remove(maData);
				}
			}
			// Every search row with the same uid is flipped, and the null check covers a role
			// change made before any search has run.
			for (int i = 0; searchdatalist != null && i < searchdatalist.size(); i++) {
				ControlObject object = searchdatalist.get(i);
				if(object.uid == data.uid)
					object.isManager = object.isManager == 0 ? 1 : 0;
			}
			
			if(managerTitleText != null)
				managerTitleText.setVisibility(managerdatalist.size() > 0 ? View.VISIBLE : View.GONE);
			if(searchdatalist != null && searchAdapter != null) searchAdapter.updateListData(searchdatalist);
			if(managerAdapter != null) managerAdapter.updateListData(managerdatalist);
		}else{
			Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
			if(error_code == 2 && mListener != null)
				mListener.onLiveFieldGag(3, 0, "", "", 0);
		}
	}
	
	/**
	 * Loads the members currently muted in this live session. Like getControlFieldList, it shows
	 * networkLayout when offline, and it also paints that layout white for the mute page.
	 */
	public void getRecordList(){
		networkLayout.setVisibility(RegHelper.isNetwork(mContext) ? View.GONE : View.VISIBLE);
		networkLayout.setBackgroundColor(mContext.getResources().getColor(R.color.font_base_white));
		if(!RegHelper.isNetwork(mContext))
			return;
		
		startLoading("");
		final UserData userData = appDefault.getUserData();
		JSONObject json = new JSONObject();
		try {
			json.put("userid", userData == null ? "" : userData.getUserid());
			json.put("token", userData == null ? "" : userData.getToken());
			json.put("anchorid", serverUserId);
			json.put("liveid", liveid);
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpRequest.getInstance().executePost(false, Constants.API_MEMBER_GAG_LIST, json, new HttpRequest.ResultListener(){
			@Override
			public void onRightResult(String response) {
				onRecordResult(response);
			}
			@Override
			public void onErrorResult(String errorMsg) {
				onRecordResult(null);
			}
		});
	}
	
	/**
	 * Every returned record is built with isShutup 1 and isManager 1, so each row's button offers
	 * to unmute. A failure keeps the previous rows in rAdapter, because only the field is
	 * replaced.
	 */
	private void onRecordResult(String response){
		stopLoading();
		dataRlist = new ArrayList<RecordObject>();
		int error_code = -1;
		String message = null;
		try {
			JSONObject json = new JSONObject(response);
			error_code = json.getInt("error_code");
			message = RegHelper.getJSONString(json, "message");
			if(error_code == 0){
				JSONArray array = new JSONArray(RegHelper.getJSONArrayText(json, "data"));
				for (int i=0; i<array.length(); i++) {
					json = array.getJSONObject(i);
					RecordObject data = new RecordObject(RegHelper.getJSONInt(json, "uid"),
							RegHelper.getJSONString(json, "guanchan_number"),
							RegHelper.getJSONString(json, "nickname"),
							RegHelper.getJSONString(json, "username"),
							RegHelper.getJSONString(json, "picurl"), 1, 1);
					dataRlist.add(data);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			error_code = -1;
			message = mContext.getResources().getString(response == null ? 
					R.string.network_exception : R.string.json_exception);
		}
		
		if(error_code == 0){
			dataRLayout.setVisibility(dataRlist.size() > 0 ? View.GONE : View.VISIBLE);
			dataRText.setText("暂无禁言信息");
			
			if(rAdapter == null){
				rAdapter = new RecordAdapter(LayoutInflater.from(mContext), dataRlist);
				listRView.setAdapter(rAdapter);
			}else
				rAdapter.updateListData(dataRlist);
		}else{
			Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
			if(error_code == 2 && mListener != null)
				mListener.onLiveFieldGag(3, 0, "", "", 0);
		}
	}
	
	/**获取搜索信息**/
	public void getSearchGData(){
		if(!RegHelper.isNetwork(mContext)){
			Toast.makeText(mContext, R.string.no_network, Toast.LENGTH_SHORT).show();
			return;
		}
		
		String keyword = inputGEdit.getText().toString().trim();
		if(TextUtils.isEmpty(keyword))
			return;
		
		startLoading("搜索中...");
		final UserData userData = appDefault.getUserData();
		JSONObject json = new JSONObject();
		try {
			json.put("userid", userData == null ? "" : userData.getUserid());
			json.put("token", userData == null ? "" : userData.getToken());
			json.put("skey", keyword);
			json.put("liveid", liveid);
			json.put("anchorid", serverUserId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpRequest.getInstance().executePost(false, Constants.API_ANCHOR_MEMBER_SEARCH, json, new HttpRequest.ResultListener(){
			@Override
			public void onRightResult(String response) {
				onSearchGResult(response);
			}
			@Override
			public void onErrorResult(String errorMsg) {
				onSearchGResult(null);
			}
		});
	}
	
	/**
	 * managTitleText and the empty view switch with the size of the result list; the row values
	 * come from the server's isShutup and isManager.
	 */
	public void onSearchGResult(String response){
		stopLoading();
		dataGlist = new ArrayList<RecordObject>();
		int error_code = -1;
		String message = null;
		try {
			JSONObject json = new JSONObject(response);
			error_code = json.getInt("error_code");
			message = RegHelper.getJSONString(json, "message");
			if(error_code == 0){
				JSONArray array = new JSONArray(RegHelper.getJSONArrayText(json, "data"));
				for (int i=0; i<array.length(); i++) {
					json = array.getJSONObject(i);
					RecordObject data = new RecordObject(RegHelper.getJSONInt(json, "uid"),
							RegHelper.getJSONString(json, "guanchan_number"),
							RegHelper.getJSONString(json, "nickname"),
							RegHelper.getJSONString(json, "username"),
							RegHelper.getJSONString(json, "picurl"),
							RegHelper.getJSONInt(json, "isShutup"),
							RegHelper.getJSONInt(json, "isManager"));
					dataGlist.add(data);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			error_code = -1;
			message = mContext.getResources().getString(response == null ? 
					R.string.network_exception : R.string.json_exception);
		}
		
		if(error_code == 0){
			dataGLayout.setVisibility(dataGlist.size() > 0 ? View.GONE : View.VISIBLE);
			dataGText.setText("暂无搜索信息");
			
			managTitleText.setVisibility(dataGlist.size() > 0 ? View.VISIBLE : View.GONE);
			if(gAdapter == null){
				gAdapter = new RecordAdapter(LayoutInflater.from(mContext), dataGlist);
				listGView.setAdapter(gAdapter);
			}else
				gAdapter.updateListData(dataGlist);
		}else{
			Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
			if(error_code == 2 && mListener != null)
				mListener.onLiveFieldGag(3, 0, "", "", 0);
		}
	}
	
	/**设置禁言**/
	public void setMemberGag(final RecordObject data){
		if(!RegHelper.isNetwork(mContext)){
			Toast.makeText(mContext, R.string.no_network, Toast.LENGTH_SHORT).show();
			return;
		}
		
		startLoading("提交中...");
		final UserData userData = appDefault.getUserData();
		JSONObject json = new JSONObject();
		try {
			json.put("userid", userData == null ? "" : userData.getUserid());
			json.put("token", userData == null ? "" : userData.getToken());
			json.put("anchorid", serverUserId);
			json.put("uid", data.uid);
			json.put("liveid", liveid);
			json.put("second", data.isShutup == 0 ? 1 : 0);
			json.put("tag", 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpRequest.getInstance().executePost(false, Constants.API_MEMBER_SET_GAG, json, new HttpRequest.ResultListener(){
			@Override
			public void onRightResult(String response) {
				onGagResult(response, data);
			}
			@Override
			public void onErrorResult(String errorMsg) {
				onGagResult(null, data);
			}
		});
	}
	
	/**
	 * On success the listener receives type 2 with the new mute state. Instead of patching rows
	 * locally, both the search results and the muted list are fetched again. The search refetch
	 * does nothing when the keyword box is blank, and whichever of the two requests finishes first
	 * hides the shared overlay.
	 */
	private void onGagResult(String response, RecordObject data){
		stopLoading();
		int error_code = -1;
		String message = null;
		try {
			JSONObject json = new JSONObject(response);
			error_code = json.getInt("error_code");
			message = RegHelper.getJSONString(json, "message");
		} catch (Exception e) {
			e.printStackTrace();
			error_code = -1;
			message = mContext.getResources().getString(response == null ? 
					R.string.network_exception : R.string.json_exception);
		}
		if(error_code == 0){
			Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
			if(mListener != null)
				mListener.onLiveFieldGag(2, data.uid, data.nickname, data.username, 
						data.isShutup == 0 ? 1 : 0);
			getSearchGData();
			getRecordList();
		}else{
			Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
			if(error_code == 2 && mListener != null)
				mListener.onLiveFieldGag(3, 0, "", "", 0);
		}
	}
	
	/**
	 * Shows mute rows and holds a reference to the list it is given; updateListData swaps that
	 * reference and redraws. Row views are looked up on every getView call. The top row hides its
	 * divider, and the button toggles mute through setMemberGag.
	 */
	class RecordAdapter extends BaseAdapter{
		LayoutInflater inflater = null;
		List<RecordObject> datalist = null;
		public RecordAdapter(LayoutInflater inflater, List<RecordObject> datalist) {
			this.inflater = inflater;
			this.datalist = datalist;
		}
		public void updateListData(List<RecordObject> datalist){
			this.datalist = datalist;
			notifyDataSetChanged();
		}
		@Override
		public int getCount() {
			return this.datalist.size();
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
			if(convertView == null)
				convertView = inflater.inflate(R.layout.item_operation_record, null);
			
			View lineView = convertView.findViewById(R.id.lineView);
			ImageView userImage = (ImageView)convertView.findViewById(R.id.userImage);
			TextView nameText = (TextView)convertView.findViewById(R.id.nameText);
			TextView messageText = (TextView)convertView.findViewById(R.id.messageText);
			Button statusBttn = (Button)convertView.findViewById(R.id.statusBttn);
			
			lineView.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
			final RecordObject data = datalist.get(position);
			TCUtils.showCirclepicWithUrl(mContext, userImage, data.picurl, R.drawable.head_photo_default);
			
			nameText.setText(data.nickname);
			messageText.setText("观禅号:  " + data.guanchan_number);
			statusBttn.setText(data.isShutup == 1 ? "取消禁言" : "禁言");
			statusBttn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setMemberGag(data);
				}
			});
			return convertView;
		}
	}
	
	/**
	 * Shows control rows for both the manager list and the search list. statuText is always
	 * hidden, the button label follows isManager, and a click toggles the role through
	 * setMemberControlData.
	 */
	class ControlAdapter extends BaseAdapter{
		LayoutInflater inflater = null;
		List<ControlObject> datalist = null;
		public ControlAdapter(LayoutInflater inflater, List<ControlObject> datalist) {
			this.inflater = inflater;
			this.datalist = datalist;
		}
		public void updateListData(List<ControlObject> datalist){
			this.datalist = datalist;
			notifyDataSetChanged();
		}
		@Override
		public int getCount() {
			return this.datalist.size();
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
			if(convertView == null)
				convertView = inflater.inflate(R.layout.item_field_control, null);
			
			View lineView = convertView.findViewById(R.id.lineView);
			TextView statuText = (TextView)convertView.findViewById(R.id.statuText);
			ImageView userImage = (ImageView)convertView.findViewById(R.id.userImage);
			TextView nameText = (TextView)convertView.findViewById(R.id.nameText);
			TextView messageText = (TextView)convertView.findViewById(R.id.messageText);
			Button statusBttn = (Button)convertView.findViewById(R.id.statusBttn);
			
			final ControlObject data = datalist.get(position);
			lineView.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
			statuText.setVisibility(View.GONE);
			
			TCUtils.showCirclepicWithUrl(mContext, userImage, data.picurl, R.drawable.head_photo_default);
			
			nameText.setText(data.nickname);
			messageText.setText("观禅号:  " + data.guanchan_number);
			statusBttn.setText(data.isManager == 1 ? "取消场控" : "设为场控");
			statusBttn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setMemberControlData(data);
				}
			});
			return convertView;
		}
	}
	
	/**
	 * Orders rows by ascending isSearch, so rows built from search results (0) come before rows
	 * built for the manager list (1).
	 */
	private class SortComparator implements Comparator<ControlObject>{
		@Override
		public int compare(ControlObject lhs, ControlObject rhs) {
			return Integer.valueOf(lhs.isSearch).compareTo(Integer.valueOf(rhs.isSearch));
		}
	}
	
	class ControlObject{
		int uid;
		String guanchan_number;
		String nickname;
		String username;
		String picurl;
		int isShutup; // 1禁言，0未禁言
		int isManager; // 1场控，0未场控
		/**
		 * 1 for rows built for the manager list, 0 for rows built from control search results.
		 */
		int isSearch;
		public ControlObject(int uid, String guanchan_number, String nickname, String username, String picurl, int isShutup, int isManager, int isSearch) {
			this.uid = uid;
			this.guanchan_number = guanchan_number;
			this.nickname = nickname;
			this.username = username;
			this.picurl = picurl;
			this.isShutup = isShutup;
			this.isManager = isManager;
			this.isSearch = isSearch;
		}
	}
	
	class RecordObject{
		int uid;
		String guanchan_number;
		String nickname;
		String username;
		String picurl;
		int isShutup; // 1禁言，0未禁言
		int isManager; // 1场控，0未场控
		public RecordObject(int uid, String guanchan_number, String nickname, String username, String picurl, int isShutup, int isManager) {
			this.uid = uid;
			this.guanchan_number = guanchan_number;
			this.nickname = nickname;
			this.username = username;
			this.picurl = picurl;
			this.isShutup = isShutup;
			this.isManager = isManager;
		}
	}

	/**
	 * type 1 reports a control-role change and type 2 a mute change, with flag holding the new
	 * state. type 3 is sent when a response carries error_code 2, with uid and flag set to 0 and
	 * empty names. onViewDismiss receives false after show and true after dismiss.
	 */
	public interface OnLiveFieldGagListener{
		public void onLiveFieldGag(int type, int uid, String nickname, String username, int flag);
		
		public void onViewDismiss(boolean isDismiss);
	}
}
