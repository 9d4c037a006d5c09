/*
 * Shows one private-message conversation in a full-window dialog, loads it from the server and
 * posts replies. setMessageParam stores the conversation keys and calls getMsgData, whose request
 * callback feeds onDataResult; that method parses the message list into MessConObject records for
 * MessConAdapter to render. Sending runs sendMsgData, then setInputMsgData, then onInputResult,
 * which on success clears the input and reloads through getMsgData. show and dismiss report
 * visibility to the OnLiveMessageListener, and dismiss also hides the keyboard and empties the
 * shown list. An error_code of 2 from either request clears the stored user and opens LoginPage.
 */
package com.brarador.buddhas.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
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
import android.widget.Toast;

import com.brarador.buddhas.App;
import com.brarador.buddhas.R;
import com.brarador.buddhas.UserData;
import com.brarador.buddhas.object.Constants;
import com.brarador.buddhas.object.HttpRequest;
import com.brarador.buddhas.pages.LoginPage;
import com.brarador.buddhas.tencent.base.TCUtils;
import com.brarador.buddhas.utils.RegHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageDialog extends Dialog {

	ListView listView 				= null;
	LinearLayout inputMsgLayout 	= null;
	EditText inputMsgEdit 			= null;
	Button sendBttn 				= null;
	
	ImageView loadImage 			= null;
	LinearLayout networkLayout 		= null;
	TextView networkBttn 			= null;
	
	MessConAdapter contextAdapter 	= null;
	/**
	 * Replaced by a fresh list on every onDataResult, and the adapter is given this same list
	 * object, so clearAllData in dismiss empties this field's list too.
	 */
	List<MessConObject> datalist 	= null;
	
	/**
	 * Stays -1 until setMessageParam runs; sent as messageid in the detail request, while touid
	 * goes with both the detail and the reply requests.
	 */
	int id 							= -1;
	int touid 						= 0;
	String nickname 				= "";

	OnLiveMessageListener mListener = null;
	/**
	 * Only read to pass back to the listener when appBack is tapped.
	 */
	boolean isAnchor 				= false;
	
	/**
	 * A screenMode of 1 picks the right-side style and the landscape layout; any other value picks
	 * the bottom style and the portrait layout. intialize must run after setContentView because it
	 * looks up views from that layout.
	 */
	public MessageDialog(@NonNull Context context, int screenMode) {
		super(context, screenMode == 1 ? R.style.dialogStyleLiveRight : R.style.dialogStyleLiveBottom);
		setContentView(screenMode == 1 ? R.layout.dialog_message_landscape : R.layout.dialog_message);

	    //设置window属性  
		WindowManager.LayoutParams params = getWindow().getAttributes();  
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.MATCH_PARENT;
		getWindow().setAttributes(params);

		intialize(context, screenMode);
	}
	
	//设置数据
	public void setMessageParam(int id, String nickname, int touid, boolean isAnchor) {
		this.id = id;
		this.isAnchor = isAnchor;
		this.nickname = nickname;
		this.touid = touid;
		
		getMsgData();
	}
	
	private void intialize(Context context, int screenMode) {
		
		ImageView appBack = (ImageView) findViewById(R.id.appBack);
		View vMark = findViewById(R.id.vMark);
		View appClose = findViewById(R.id.appClose);

		// vMark and appClose only dismiss; appBack first hands the stored isAnchor flag to the
		// listener.
		vMark.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		appBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mListener!=null){
					mListener.onBackAnchorInfo(isAnchor);
				}				
				dismiss();
			}
		});
		appClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		loadImage 							= (ImageView) findViewById(R.id.loadImage);
		networkLayout 						= (LinearLayout) findViewById(R.id.networkLayout);
		networkBttn 						= (TextView) findViewById(R.id.networkBttn);
		
		TextView view_Text 					= (TextView) findViewById(R.id.titleText);
		
		
		listView 							= (ListView) findViewById(R.id.listView);
		inputMsgLayout 						= (LinearLayout) findViewById(R.id.inputMsgLayout);
		inputMsgEdit 						= (EditText) findViewById(R.id.inputMsgEdit);
		sendBttn 							= (Button) findViewById(R.id.sendBttn);

		//事件
		networkBttn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getMsgData();
			}
		});
		inputMsgEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Sends on the keyboard's done action or on an Enter key event; returning false
				// leaves the editor's default handling in place.
				if (actionId == EditorInfo.IME_ACTION_DONE || (event!=null && event.getKeyCode()==KeyEvent.KEYCODE_ENTER)) {
					// 点击软键盘上的完成或回车键后发送消息
					sendMsgData();
				}
				return false;
			}
		});


		inputMsgEdit.addTextChangedListener(new TextWatcher() {
			// Holds the text read once when the watcher is built; afterTextChanged tests this
			// value, not the Editable it receives.
			String inputMsg = inputMsgEdit.getText().toString();
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,	int after) {
			
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}
			@Override
			public void afterTextChanged(Editable s) {
				if (TextUtils.isEmpty(inputMsg)) {
					inputMsgEdit.setHint("点击说点什么...");
				}
			}
		});
		// A tap on the field clears the hint, focuses the input layout and forces the soft
		// keyboard up.
		inputMsgEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMsgInput();
			}
		});
		sendBttn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendMsgData();
			}
		});
	}

	public void setMessageListener(OnLiveMessageListener mListener) {  
	    this.mListener = mListener;  
	}
	@Override  
	public void show() {
		super.show();
		if (mListener != null) {  
            // false tells the listener the dialog is now showing; dismiss sends true.
            mListener.onViewDismiss(false);  
        }  
	}
	@Override  
	public void dismiss() {
		// The keyboard is hidden through the edit field's window token before the dialog goes
		// away, and the list is emptied afterwards so a later show starts blank until reloaded.
		hideKeyboard();
		
		super.dismiss();

		if(contextAdapter != null) {
			contextAdapter.clearAllData();
		}
		if (mListener != null) {  
            mListener.onViewDismiss(true);  
        }  
	}
	
	// 获取信息
	public void getMsgData() {
        // networkLayout is visible only when RegHelper.isNetwork reports no connection; in that
        // case nothing is requested and the loading image is left untouched.
        networkLayout.setVisibility(RegHelper.isNetwork(getContext()) ? View.GONE : View.VISIBLE);
        networkLayout.setBackgroundColor(getContext().getResources().getColor(R.color.font_base_white));
		// 判断是否有网络连接 
    	boolean isNetWorkOk = RegHelper.isNetwork(getContext());
		if (isNetWorkOk) {
			// 初始化进度条
			final AnimationDrawable drawable = (AnimationDrawable) getContext().getResources().getDrawable(R.drawable.ic_loading);  
			loadImage.setImageDrawable(drawable);  
			loadImage.setVisibility(View.VISIBLE); 
			// The loading animation runs until onDataResult clears the image, which happens on the
			// success and error paths alike.
			drawable.start();
			
			// Http请求
			JSONObject json = new JSONObject();
			App app = App.getApplication();
			UserData userData = app.getUserData();
			try {
				// With no logged-in user, userid and token are sent as empty strings rather than
				// skipped.
				json.put("userid", userData==null ? "" : userData.getUserid());
				json.put("token", userData==null ? "" : userData.getToken());
				json.put("messageid", id);
                json.put("touid", touid);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
	        HttpRequest.getInstance().executePost(false, Constants.API_MESSAGE_DETAIL, json, new HttpRequest.ResultListener() {
                public void onRightResult(String response) {
                	onDataResult(response);
                }
                public void onErrorResult(String errorMsg) {
                	// Errors pass null so onDataResult lands in its catch and picks the
                	// network-exception message.
                	onDataResult(null);
                }
	        });
		}
	}
	// 信息结果处理
	public void onDataResult(String response) {
		loadImage.setImageDrawable(null);
		loadImage.setVisibility(View.GONE);
		
		int error_code = -1;
		String message = "";
		// The field is replaced before parsing, so a failed parse leaves an empty list here,
		// though the adapter is only updated when error_code is 0.
		datalist = new ArrayList<MessConObject>();
		try {
			JSONObject json = new JSONObject(response);
			error_code = json.getInt("error_code");
			message = RegHelper.getJSONString(json, "message");
			//-------------- 解析新数据---------------
			if(error_code == 0){
				// If the data check fails, error_code stays 0 and the list view is refreshed with
				// an empty list.
				if(RegHelper.getJSONObjectText(json, "data")){
					JSONObject dataObj = json.getJSONObject("data");
					RegHelper.getJSONInt(dataObj, "isShutup");

					JSONArray array = new JSONArray(RegHelper.getJSONArrayText(dataObj, "messageList"));
					// Each element of messageList becomes one MessConObject, kept in the order the
					// server sent them.
					for (int i = 0; i < array.length(); i++) {
						JSONObject object = array.getJSONObject(i);
						MessConObject con = new MessConObject(RegHelper.getJSONInt(object, "mid"),
								RegHelper.getJSONInt(object, "replyid"),
								RegHelper.getJSONInt(object, "uid"),
								RegHelper.getJSONString(object, "fromNickname"),
								RegHelper.getJSONString(object, "picurl"),
								RegHelper.getJSONString(object, "content"),
								RegHelper.getJSONString(object, "addtime"));
						datalist.add(con);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			error_code = -1;
			// A null response, from onErrorResult, chooses network_exception; a non-null response
			// that cannot be parsed chooses json_exception.
			message = getContext().getResources().getString(response==null ? R.string.network_exception : R.string.json_exception);
		}

	    //-------------- 显示新数据/错误信息---------------
		if(error_code == 0){
			// The first successful load creates and attaches the adapter; later loads swap the
			// list inside it. Either way the selection moves to the last entry.
			if(contextAdapter == null) {
				contextAdapter = new MessConAdapter(getContext(), datalist);
				listView.setAdapter(contextAdapter);
				listView.setSelection(datalist.size()-1);
			} else {
				contextAdapter.updateListData(datalist);
				listView.setSelection(datalist.size()-1);
			}
		} else {
			if(error_code==2){ // 重新登录
                App app = App.getApplication();
                app.setUserData(null);
				Intent intent = new Intent(getContext(), LoginPage.class);
                getContext().startActivity(intent);
			}
			// Shown for every non-zero code, with the server's message or the resource message set
			// in the catch.
			Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
		}
	}
	
	// 显示私信输入框
	private void showMsgInput() {
		inputMsgEdit.setHint("");
		inputMsgLayout.requestFocus();

		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// SHOW_FORCED opens the keyboard even though the focus request went to the layout, not the
		// field.
		imm.showSoftInput(inputMsgEdit, InputMethodManager.SHOW_FORCED);
	}
	public void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(inputMsgEdit.getWindowToken(), 0);
	}
	
	//评论提交
	private void sendMsgData() {
		// Without a logged-in user, the login page opens and nothing is sent. The text is trimmed,
		// so input such as three spaces becomes empty and only a toast appears.
		hideKeyboard();

		App app = App.getApplication();
		UserData userData = app.getUserData();
		if(userData == null) {
			Intent intent = new Intent(getContext(), LoginPage.class);
			getContext().startActivity(intent);
		} else {
			String context = inputMsgEdit.getText().toString().trim();
			if(TextUtils.isEmpty(context)) {
				Toast.makeText(getContext(), "请输入内容", Toast.LENGTH_LONG).show();
			} else {
				setInputMsgData(context);
			}
		}
	}
	// 提交评论内容
	public void setInputMsgData(String context) {
		JSONObject json = new JSONObject();
		App app = App.getApplication();
		UserData user = app.getUserData();
		try {
			// userid goes as a string here, while getMsgData puts the raw value.
			json.put("userid", String.valueOf(user.getUserid()));
			json.put("token", user.getToken());
            json.put("touid", touid);
            json.put("content", context);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
        HttpRequest.getInstance().executePost(false, Constants.API_MESSAGE_REPLY, json, new HttpRequest.ResultListener() {
            public void onRightResult(String response) {
            	onInputResult(response);
            }
            public void onErrorResult(String errorMsg) {
            	onInputResult(null);
            }
        });
	}
	// 提交评论结果处理
	public void onInputResult(String response) {
		int error_code = -1;
		String message = "";
		try {
			JSONObject json = new JSONObject(response);
			error_code = json.getInt("error_code");
			message = RegHelper.getJSONString(json, "message");
        } catch (Exception e) {
            e.printStackTrace();
            error_code = -1;
            message = getContext().getResources().getString(response==null ? R.string.network_exception : R.string.json_exception);
        }

		if(error_code == 0) {
			Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
			inputMsgEdit.setText("");
			getMsgData();
		} else {
			if(error_code==2){ // 重新登录
                App app = App.getApplication();
                app.setUserData(null);
				Intent intent = new Intent(getContext(), LoginPage.class);
				getContext().startActivity(intent);
			}
			Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * onBackAnchorInfo receives the isAnchor flag from setMessageParam; onViewDismiss receives
	 * true from dismiss and false from show.
	 */
	public interface OnLiveMessageListener { 

	    void onBackAnchorInfo(boolean isAnchor); 

	    void onViewDismiss(boolean isDismiss); 
	}
	
	/**
	 * Keeps the list reference it is given, so changes made through clearAllData reach the
	 * dialog's datalist.
	 */
	class MessConAdapter extends BaseAdapter {
		
		Context context 					= null;
		List<MessConObject> datalist 		= null;
		
		public MessConAdapter(Context context, List<MessConObject> datalist) {
			this.context = context;
			this.datalist = datalist;
		}
		public void updateListData(List<MessConObject> datalist) {
			this.datalist = datalist;
			notifyDataSetChanged();
		}
		/**
		 * Clears in place rather than replacing the list; a null list is skipped.
		 */
		public void clearAllData() {
			if (this.datalist != null) {
				this.datalist.clear();
				notifyDataSetChanged();
			}
		}

		@Override
		public int getCount() {
			return datalist.size();
		}
		@Override
		public Object getItem(int paramInt) {
			return datalist.get(paramInt);
		}
		@Override
		public long getItemId(int paramInt) {
			return paramInt;
		}

		@Override   
		public boolean isEnabled(int paramInt) {
			return false;
		}
		
		@Override
		public View getView(int paramInt, View paramView, ViewGroup paramViewGroup) {
			MessConObject con = datalist.get(paramInt);
			ViewHolder holder  = null;
			// A new row is inflated only when no recycled view is offered; a recycled row brings
			// its ViewHolder from the tag.
			if (paramView == null) {
				holder = new ViewHolder();
				paramView = LayoutInflater.from(context).inflate(R.layout.item_dialog_message_context, null);
				
				holder.userFrame 	= (FrameLayout) paramView.findViewById(R.id.userFrame);
				holder.messImg 		= (ImageView) paramView.findViewById(R.id.messImg);
				holder.titleText 	= (TextView) paramView.findViewById(R.id.titleText);
				holder.timeText 	= (TextView) paramView.findViewById(R.id.timeText);
				holder.contntText 	= (TextView) paramView.findViewById(R.id.contntText);
				
				holder.buddhasFrame = (FrameLayout) paramView.findViewById(R.id.buddhasFrame);
				holder.buddImg 		= (ImageView) paramView.findViewById(R.id.buddImg);
				holder.buddTitle 	= (TextView) paramView.findViewById(R.id.buddTitle);
				holder.buddContent 	= (TextView) paramView.findViewById(R.id.buddContent);
				holder.buddTime 	= (TextView) paramView.findViewById(R.id.buddTime);
				
				paramView.setTag(holder);
			} else {
				holder = (ViewHolder) paramView.getTag();
			}

			App app = App.getApplication();
			UserData user = app.getUserData();

			// A message whose uid equals the logged-in user's id uses the buddhasFrame side; any
			// other uses userFrame. With no logged-in user every message uses userFrame.
			boolean isOwn = user != null && con.uid == user.getUserid();
			// Both frames are set on every bind, so a recycled row that last showed the other side
			// is switched correctly.
			holder.userFrame.setVisibility(isOwn ? View.GONE : View.VISIBLE);
			holder.buddhasFrame.setVisibility(isOwn ? View.VISIBLE : View.GONE);

			if (isOwn) {
				TCUtils.showCirclepicWithUrl(getContext(), holder.buddImg, con.picurl, R.drawable.head_photo_default);
				holder.buddTitle.setText(con.fromNickname);
				holder.buddContent.setText(con.content);
				holder.buddTime.setText(con.addtime);
			} else {
				TCUtils.showCirclepicWithUrl(getContext(), holder.messImg, con.picurl, R.drawable.head_photo_default);
				holder.titleText.setText(con.fromNickname);
				holder.contntText.setText(con.content);
				holder.timeText.setText(con.addtime);
			}
			
			return paramView;
		}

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
	 * Plain record filled from one messageList entry; getView reads uid, picurl, fromNickname,
	 * content and addtime.
	 */
	class MessConObject {
		
		int mid;
		int replyid;
		int uid;
		String fromNickname;
		String picurl;
		String content;
		String addtime;

		public MessConObject(int mid, int replyid, int uid, String fromNickname, String picurl, String content, String addtime) {
			this.mid = mid;
			this.replyid = replyid;
			this.uid = uid;
			this.fromNickname = fromNickname;
			this.picurl = picurl;
			this.content = content;
			this.addtime = addtime;
		}
	}
}
