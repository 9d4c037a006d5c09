/*
 * Shows one message thread with another user and lets the signed-in user reply or toggle that
 * user's mute state. onCreate reads the thread id, nickname and partner id from the launching
 * intent, wires the views and calls getMsgData, which posts to the detail endpoint and hands the
 * raw reply, or null after a transport error, to onDataResult. Each request method posts JSON
 * built from the session's userid and token and routes both callbacks into one handler that parses
 * error_code and message. In every handler an error_code of 2 clears the stored session and opens
 * the login page. Leaving by the back arrow or the back key returns RESULT_OK with reply=true.
 */
package com.brarador.buddhas.pages;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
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
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.brarador.buddhas.App;
import com.brarador.buddhas.BaseActivity;
import com.brarador.buddhas.R;
import com.brarador.buddhas.UserData;
import com.brarador.buddhas.dialog.LoadingDialog;
import com.brarador.buddhas.object.Constants;
import com.brarador.buddhas.object.HttpRequest;
import com.brarador.buddhas.object.HttpRequest.ResultListener;
import com.brarador.buddhas.tencent.base.TCUtils;
import com.brarador.buddhas.tools.InvalidSettingsProblem;
import com.brarador.buddhas.utils.RegHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageContext extends BaseActivity {

	TextView shutupText = null;
	ListView listView =null;
	LinearLayout inputMsgLayout = null;
	EditText inputMsgEdit = null;
	Button sendBttn = null;
	
	ImageView loadImage = null;
	LinearLayout networkLayout = null;
	TextView networkBttn = null;
	MessConAdapter contextAdapter = null;
	List<MessConObject> datalist = null;
	LoadingDialog loadDialog = null;
	
	/**
	 * Thread id from the intent extras; the detail and delete requests send it as messageid.
	 */
	int id = -1;
	/**
	 * Partner's user id, first read from the intent and then overwritten by the touid of each
	 * successful detail response; it is the target of both replies and mute requests.
	 */
	int touid = 0;
	String nickname = "";
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The keyboard starts hidden, and the window resizes when it opens so the input bar stays
		// above it.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN|WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		setContentView(R.layout.message_list_context);
		InvalidSettingsProblem.assistActivity(this);
		RegHelper.setStatuBarPage(this, findViewById(R.id.statusBarView));
		loadDialog = new LoadingDialog(this);
		
		// The launching intent must carry extras holding id, nickname and serverUserId; without
		// any extras this line throws.
		id = getIntent().getExtras().getInt("id");
		nickname = getIntent().getExtras().getString("nickname");
		touid = getIntent().getExtras().getInt("serverUserId");
		
		
		ImageView appBack = (ImageView)findViewById(R.id.appBack);
		// Same exit path as onKeyDown: report RESULT_OK with reply=true, close the keyboard, then
		// finish.
		appBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("reply", true);
				setResult(RESULT_OK, intent);
				hideKeyboard();
				finish();
			}
		});
		
		TextView appTitle = (TextView)findViewById(R.id.appTitle);
		appTitle.setText(nickname+"留言");
		shutupText = (TextView)findViewById(R.id.appRightText);
		listView = (ListView)findViewById(R.id.listView);
		inputMsgLayout = (LinearLayout)findViewById(R.id.inputMsgLayout);
		inputMsgEdit = (EditText)findViewById(R.id.inputMsgEdit);
		sendBttn = (Button)findViewById(R.id.sendBttn);
		
		loadImage = (ImageView)findViewById(R.id.loadImage);
		networkLayout = (LinearLayout)findViewById(R.id.networkLayout);
		networkBttn = (TextView)findViewById(R.id.networkBttn);
		
		shutupText.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				setShutupData();
			}
		});
		
		networkBttn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				getMsgData();
			}
		});
		
		inputMsgEdit.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Sends on the keyboard's Done action or on an Enter key event; returning false
				// leaves the editor's default handling of the action in place.
				if(actionId == EditorInfo.IME_ACTION_DONE || (null != event && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)){
					sendMsgData();
				}
				return false;
			}
		});
		
		inputMsgEdit.addTextChangedListener(new TextWatcher() {
			String inputMsg = inputMsgEdit.getText().toString();
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
 			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				if(TextUtils.isEmpty(inputMsg)) {
					inputMsgEdit.setHint("点击说点什么...");
				}
			}
		});
		inputMsgEdit.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showMsgInput();
			}
		});
		
		sendBttn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// A tap sends only if it is the first or comes more than 1000 ms after the
				// previous tap. lastClick is updated on every tap, including ignored ones, so taps
				// at T, T+600 and T+1200 send only once, because each gap is 600 ms.
				if(0 == lastClick || (System.currentTimeMillis() - lastClick) > 1000) {
					sendMsgData();
				}
				lastClick = System.currentTimeMillis();
			}
		});
		getMsgData();
	}
	
	/**
	 * Time in milliseconds of the last send-button tap; 0 means there has been none yet.
	 */
	long lastClick = 0;
	public void getMsgData(){
		// The offline banner shows only without a network, and in that case no request is made;
		// networkBttn retries by calling this method again.
		networkLayout.setVisibility(RegHelper.isNetwork(this)?View.GONE : View.VISIBLE);
		networkLayout.setBackgroundColor(this.getResources().getColor(R.color.font_base_white));
		if(RegHelper.isNetwork(this)) {
			// The loading animation keeps running until onDataResult clears the image.
			AnimationDrawable animationDrawable = (AnimationDrawable)this.getResources().getDrawable(R.drawable.ic_loading);
			loadImage.setImageDrawable(animationDrawable);
			loadImage.setVisibility(View.VISIBLE);
			animationDrawable.start();
			
			JSONObject params = new JSONObject();
			App app = (App)getApplication();
			UserData userData = app.getUserData();
			try {
				// A missing session sends empty strings rather than failing here, which leaves the
				// server to reject the request. Some other requests in this class dereference userData
				// directly instead.
				params.put("userid", null == userData ? "" : userData.getUserid());
				params.put("token", null == userData ? "" : userData.getToken());
				params.put("messageid", id);
				params.put("touid", touid);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Both callbacks end in onDataResult; the error path passes null so the handler can
			// choose the network-error text.
			HttpRequest.getInstance().executePost(false,Constants.API_MESSAGE_DETAIL, params,new ResultListener() {
				@Override
				public void onRightResult(String res) {
					onDataResult(res);
				}
				
				@Override
				public void onErrorResult(String error) {
					onDataResult(null);
				}
			});
		} 
	}
	
	/**
	 * A fresh list is built on each call but reaches the adapter only when error_code is 0, so a
	 * failed reload keeps the rows already shown. Any exception, including one from parsing a null
	 * result, sets error -1 and picks the network text for null input or the JSON text otherwise.
	 */
	public void onDataResult(String result) {
		loadImage.setImageDrawable(null);
		loadImage.setVisibility(View.GONE);
		int mError=-1, isshutup=0;
		String message=null;
		datalist = new ArrayList<MessConObject>();
		try {
			JSONObject object = new JSONObject(result);
			mError = object.getInt("error_code");
			message = RegHelper.getJSONString(object, "message");
			// Rows are read only when error_code is 0 and RegHelper's check on data passes;
			// otherwise an error-0 reply still refreshes the page, with an empty list and the mute
			// toggle unselected.
			if(0==mError && RegHelper.getJSONObjectText(object, "data")) {
				object = object.getJSONObject("data");
				touid = RegHelper.getJSONInt(object, "touid");
				// An isShutup of 1 marks the partner as muted and becomes the toggle's selected
				// state below.
				isshutup = RegHelper.getJSONInt(object, "isShutup");
				JSONArray array = new JSONArray(RegHelper.getJSONArrayText(object, "messageList"));
				for(int i=0; i<array.length(); i++) {
					JSONObject indexObj = array.getJSONObject(i);
					MessConObject object2 = new MessConObject(RegHelper.getJSONInt(indexObj, "mid"), 
																RegHelper.getJSONInt(indexObj, "replyid"), 
																RegHelper.getJSONInt(indexObj, "uid"), 
																RegHelper.getJSONString(indexObj, "fromNickname"), 
																RegHelper.getJSONString(indexObj, "picurl"), 
																RegHelper.getJSONString(indexObj, "content"), 
																RegHelper.getJSONString(indexObj, "addtime"));
					datalist.add(object2);
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
			mError = -1;
			message =  this.getResources().getString((null == result) ? R.string.network_exception : R.string.json_exception);
		}
		
		if(0==mError) {
			shutupText.setVisibility(View.VISIBLE);
			// This selected state is the flag that setShutupData sends and that onShutupResult
			// flips after a successful request.
			shutupText.setSelected(isshutup == 1);
			shutupText.setText(shutupText.isSelected() ? "取消禁言" : "禁言");
			// The adapter is created once; later loads swap in the new list and notify the
			// ListView.
			if(null == contextAdapter) {
				contextAdapter = new MessConAdapter(MessageContext.this, datalist);
				listView.setAdapter(contextAdapter);
			} else {
				contextAdapter.updateListData(datalist);
			}
		}else {
			// Error 2 drops the session and opens login for a result, so a successful login
			// reloads the thread through onActivityResult.
			if(2 == mError) {
				App app=(App)getApplication();
				app.setUserData(null);
				Intent intent = new Intent(MessageContext.this,LoginPage.class);
				startActivityForResult(intent, REQUEST_LOGIN);
			}
			doToast(message);
		}
	}
	
	
	
	
	//删除留言
	private void setDeleteRead() {
		if(!RegHelper.isNetwork(this.getApplication())) {
			doToast(R.string.no_network);
		} else {
			loadDialog.setLoadingMsg("删除中...");
			loadDialog.show();
			JSONObject params = new JSONObject();
			App app = (App)getApplication();
			UserData userData = app.getUserData();
			
			try {
				params.put("userid", userData.getUserid());
				params.put("token", userData.getToken());
				params.put("messageid", id);
			} catch (Exception e) {
				e.printStackTrace();
			}
			HttpRequest.getInstance().executePost(false,Constants.API_MESSAGE_CHANGE, params, new ResultListener() {
				@Override
				public void onRightResult(String res) {
					onDeleteResult(res);
				}
				
				@Override
				public void onErrorResult(String error) {
					onDeleteResult(null);
				}
			});
		}
	}
	
	/**
	 * On success the page closes with reply=true; on error 2 login opens without waiting for a
	 * result, so nothing reloads afterwards.
	 */
	private void onDeleteResult(String result) {
		loadDialog.dismiss();
		int mError;
		String message;
		try {
			JSONObject object = new JSONObject(result);
			mError = object.getInt("error_code");
			message = RegHelper.getJSONString(object, "message");
		}catch (Exception e) {
			e.printStackTrace();
			mError = -1;
			message =  this.getResources().getString((null == result) ? R.string.network_exception : R.string.json_exception);
		}
		if(0==mError) {
			doToast(message);
			Intent intent = new Intent();
			intent.putExtra("reply", true);
			setResult(RESULT_OK, intent);
			finish();
		}else {
			if(2 == mError) {
				App app=(App)getApplication();
				app.setUserData(null);
				Intent intent = new Intent(MessageContext.this,LoginPage.class);
				startActivity(intent);
			}
			doToast(message);
		}
	}
	
	
	
	
	
	
	
	/**
	 * flag carries the toggle's state from before the tap (1 while it shows 取消禁言), and shutup_uid
	 * is the partner's touid.
	 */
	private void setShutupData() {
		if(!RegHelper.isNetwork(this.getApplication())) {
			doToast(R.string.no_network);
		} else {
			loadDialog.setLoadingMsg("禁言中...");
			loadDialog.show();
			JSONObject params = new JSONObject();
			App app = (App)getApplication();
			UserData userData = app.getUserData();
			try {
				params.put("userid", null == userData ? "" : userData.getUserid());
				params.put("token", null == userData ? "" : userData.getToken());
				params.put("shutup_uid", touid);
				params.put("flag", shutupText.isSelected()? 1:0);
			} catch (Exception e) {
				e.printStackTrace();
			}
			HttpRequest.getInstance().executePost(false,Constants.API_MESSAGE_SHUTUP, params, new ResultListener() {
				@Override
				public void onRightResult(String res) {
					onShutupResult(res);
				}
				
				@Override
				public void onErrorResult(String error) {
					onShutupResult(null);
				}
			});
		}
	}
	
	private void onShutupResult(String result) {
		loadDialog.dismiss();
		int mError;
		String message;
		try {
			JSONObject object = new JSONObject(result);
			mError = object.getInt("error_code");
			message = RegHelper.getJSONString(object, "message");
		}catch (Exception e) {
			e.printStackTrace();
			mError = -1;
			message =  this.getResources().getString((null == result) ? R.string.network_exception : R.string.json_exception);
		}
		if(0==mError) {
			doToast(message);
			// Only a successful reply flips the toggle, so after a failure the label still matches
			// the last confirmed state.
			shutupText.setSelected(shutupText.isSelected()?false:true);
			shutupText.setText(shutupText.isSelected() ? "取消禁言" : "禁言");
		}else {
			doToast(message);
			// Here the toast comes before the login redirect, the reverse order of the other
			// handlers.
			if(2 == mError) {
				App app=(App)getApplication();
				app.setUserData(null);
				Intent intent = new Intent(MessageContext.this,LoginPage.class);
				startActivity(intent);
			}
		}
	}
	
	
	
	
	/**
	 * Clears the hint, focuses the input bar and forces the soft keyboard open for the edit box.
	 */
	private void showMsgInput() {
		inputMsgEdit.setHint("");
		
		inputMsgLayout.requestFocus();
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(inputMsgEdit, InputMethodManager.SHOW_FORCED);
	}
	
	public void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager)     
				getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(inputMsgEdit.getWindowToken(), 0);   
	}
	
	/**
	 * Without a session this opens login instead of sending; blank or whitespace-only text only
	 * shows a toast.
	 */
	private void sendMsgData() {
		this.hideKeyboard();
		App app = App.getApplication();
		UserData userData = app.getUserData();
		if(null == userData) {
			Intent intent = new Intent(this, LoginPage.class);
			startActivity(intent);
		} else {
			String msg = inputMsgEdit.getText().toString().trim();
			if(TextUtils.isEmpty(msg)) {
				Toast.makeText(this, "请输入内容", Toast.LENGTH_LONG).show();
			} else {
				setInputMsgData(msg);
			}
		}
	}
	
	/**
	 * Posts the text to touid with userid sent as a string; user is dereferenced directly, so
	 * callers such as sendMsgData must first make sure a session exists.
	 */
	public void setInputMsgData(String context) {
		loadDialog.setLoadingMsg("提交中...");
		loadDialog.show();
		JSONObject params = new JSONObject();
		App app = (App) getApplication();
		UserData user = app.getUserData();
		
		try {
			params.put("userid", String.valueOf(user.getUserid()));
			params.put("token", user.getToken());
			params.put("touid", touid);
			params.put("content", context);
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpRequest.getInstance().executePost(false,Constants.API_MESSAGE_REPLY, params, new ResultListener() {
			@Override
			public void onRightResult(String res) {
				onInputResult(res);
			}
			
			@Override
			public void onErrorResult(String error) {
				onInputResult(null);
			}
		});
	}
	
	public void onInputResult(String result) {
		loadDialog.dismiss();
		int mError;
		String message;
		try {
			JSONObject object = new JSONObject(result);
			mError = object.getInt("error_code");
			message = RegHelper.getJSONString(object, "message");
		}catch (Exception e) {
			e.printStackTrace();
			mError = -1;
			message =  this.getResources().getString((null == result) ? R.string.network_exception : R.string.json_exception);
		}
		// Success clears the box and reloads the whole thread, so the new reply shows up through
		// the server's list.
		if(0==mError) {
			doToast(message);
			inputMsgEdit.setText("");
			getMsgData();
		}else {
			if(2 == mError) {
				App app=(App)getApplication();
				app.setUserData(null);
				Intent intent = new Intent(MessageContext.this,LoginPage.class);
				startActivity(intent);
			}
			doToast(message);
		}
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	private static final int REQUEST_LOGIN = 1;
	/**
	 * Only a successful return from the login started by onDataResult triggers a reload.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode==REQUEST_LOGIN && resultCode==RESULT_OK) {
			getMsgData();
		}
	}
	
	/**
	 * Feeds MessConObject rows to the ListView, holding the list it is given; updateListData swaps
	 * that reference and redraws.
	 */
	class MessConAdapter extends BaseAdapter {

		Context context = null;
		List<MessConObject> datalist = null;
		
		public MessConAdapter(android.content.Context context, List<MessConObject> datalist) {
			this.context = context;
			this.datalist = datalist;
		}
		
		public void updateListData(List<MessConObject> datalist) {
			this.datalist = datalist;
			notifyDataSetChanged();
		}
		
		public int getCount() {
			return datalist.size();
		}

		public Object getItem(int position) {
			return datalist.get(position);
		}

		/**
		 * Positions double as ids, so an id names a different message once a reload changes the
		 * list.
		 */
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Each recycled row holds both layouts. Exactly one is visible, chosen by whether the
		 * row's uid equals the signed-in user's id, so both branches must set all their fields.
		 * With no session, every row is shown as from the other user.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			MessConObject con = datalist.get(position);
			ViewHolder holder=null;
			if(null == convertView) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.item_message_context, null);
				holder.userFrame = (FrameLayout)convertView.findViewById(R.id.userFrame);
				holder.messImg = (ImageView)convertView.findViewById(R.id.messImg);
				holder.titleText = (TextView)convertView.findViewById(R.id.titleText);
				holder.timeText = (TextView)convertView.findViewById(R.id.timeText);
				holder.contntText = (TextView)convertView.findViewById(R.id.contntText);
				
				holder.buddhasFrame = (FrameLayout)convertView.findViewById(R.id.buddhasFrame);
				holder.buddImg = (ImageView)convertView.findViewById(R.id.buddImg);
				holder.buddTitle = (TextView)convertView.findViewById(R.id.buddTitle);
				holder.buddContent = (TextView)convertView.findViewById(R.id.buddContent);
				holder.buddTime = (TextView)convertView.findViewById(R.id.buddTime);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}
			App app = (App)getApplication();
			UserData user = app.getUserData();
			boolean mine = null != user && con.uid == user.getUserid();
			holder.userFrame.setVisibility(mine ? View.GONE : View.VISIBLE);
			holder.buddhasFrame.setVisibility(mine ? View.VISIBLE : View.GONE);
			if(mine) {
				TCUtils.showCirclepicWithUrl(getApplication(), holder.buddImg,con.picurl,R.drawable.head_photo_default);
				holder.buddTitle.setText(con.fromNickname);
				holder.buddContent.setText(con.content);
				holder.buddTime.setText(con.addtime);
			} else {
				TCUtils.showCirclepicWithUrl(getApplication(), holder.messImg,con.picurl,R.drawable.head_photo_default);
				holder.titleText.setText(con.fromNickname);
				holder.contntText.setText(con.content);
				holder.timeText.setText(con.addtime);
			}
			return convertView;
		}
		
		/**
		 * Returning false for every position makes all rows non-clickable and non-selectable.
		 */
		public boolean isEnabled(int position) {
			return false;
		}
		
		/**
		 * Caches the views of both row layouts, the partner's side and the user's own side, so
		 * recycled rows skip findViewById.
		 */
		class ViewHolder {
			FrameLayout userFrame;
			ImageView messImg;
			TextView titleText;
			TextView timeText;
			TextView contntText;
			
			FrameLayout buddhasFrame;
			ImageView buddImg;
			TextView buddTitle;
			TextView buddContent;
			TextView buddTime;
		}
	}
	
	/**
	 * One parsed message; each field holds whatever RegHelper returned for its JSON key.
	 */
	class MessConObject {
		int mid, replyid, uid;
		String fromNickname, picurl, content, addtime;
		public MessConObject(int mid, int replyid, int uid, String fromNickname, String picurl,
				String content, String addtime) {
			this.mid = mid;
			this.replyid = replyid;
			this.uid = uid;
			this.fromNickname = fromNickname;
			this.picurl = picurl;
			this.content = content;
			this.addtime = addtime;
		}
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key takes the same exit path as the back arrow and consumes the event; other
		// keys fall through to the default handling.
		if(keyCode== KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			intent.putExtra("reply", true);
			setResult(RESULT_OK, intent);
			hideKeyboard();
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
