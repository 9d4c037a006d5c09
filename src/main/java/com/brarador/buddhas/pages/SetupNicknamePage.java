/*
 * Edits the user's nickname and saves it through the update-info API. The field starts with the
 * stored nickname, and edits made afterwards set isChanged. Saving trims the input and checks that
 * it is not empty and has no more than 8 characters. It then passes the name to TCUserInfoMgr and
 * posts it, and onUpdateResult stores the name locally on success. Leaving through the back arrow
 * or the back key goes through setFinish, which asks about saving only when the trimmed text is
 * not empty and has changed.
 */
package com.brarador.buddhas.pages;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.brarador.buddhas.App;
import com.brarador.buddhas.BaseActivity;
import com.brarador.buddhas.R;
import com.brarador.buddhas.UserData;
import com.brarador.buddhas.dialog.InheritDialog;
import com.brarador.buddhas.dialog.LoadingDialog;
import com.brarador.buddhas.object.Constants;
import com.brarador.buddhas.object.HttpRequest;
import com.brarador.buddhas.tencent.logic.TCUserInfoMgr;
import com.brarador.buddhas.utils.RegHelper;

import org.json.JSONObject;

public class SetupNicknamePage extends BaseActivity {
	
	EditText nickEdit = null;
	TextView comitBtn = null;
	ImageView delImg = null;
	// Dialog
	LoadingDialog loadDialog = null;
	InheritDialog inheritDialog = null;
	
	/**
	 * The text watcher is added after the initial setText, so loading the stored nickname does not
	 * mark the page as changed.
	 */
	boolean isChanged = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_nick_page);
		RegHelper.setStatuBarPage(this, findViewById(R.id.statusBarView));
		
		loadDialog = new LoadingDialog(this);
		inheritDialog = new InheritDialog(this);
		
		// TopBar
		ImageView appBack = (ImageView)findViewById(R.id.appBack);
		appBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hideInputMethod();
				setFinish();
			}
		});
		TextView appTitle = (TextView)findViewById(R.id.appTitle);
		appTitle.setText("昵称编辑");
		comitBtn = (TextView)findViewById(R.id.appRightText);
		comitBtn.setVisibility(View.VISIBLE);
		comitBtn.setText("保存");
		// Layout
		nickEdit = (EditText)findViewById(R.id.nickEdit);
		delImg = (ImageView)findViewById(R.id.delImg);
		// 处理字符输入
		RegHelper.filterLength(this, nickEdit, Constants.Max_Nick_Name, "昵称长度不能超过8个字符", false, true, false, true);
		
		App app = (App)getApplication();
		// When no user is stored, a prompt phrase is placed in the field as editable text.
		nickEdit.setText(app.getUserData() == null ? "给自己起一个响亮的昵称" : app.getUserData().getNickname());
		
		nickEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}
			@Override
			public void afterTextChanged(Editable s) {
				isChanged = true;
				// Moves the cursor to the end after every change, including text set in code, such
				// as clearing the field with the delete icon.
				nickEdit.setSelection(nickEdit.getText().length());
			}
		});
		delImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing fires the watcher, so isChanged becomes true. setFinish still closes
				// without asking, because the trimmed text is empty.
				nickEdit.setText("");
			}
		});
		comitBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final String nickname = nickEdit.getText().toString().trim();
				hideInputMethod();
				if (TextUtils.isEmpty(nickname)) {
					doToast("请输入昵称");
				} else if (nickname.length() > 8) {
					doToast("昵称长度不能超过8位");
				} else {
					// The chat profile gets the new name before the server update starts, with a
					// null callback, so it is set even if the later post fails.
					TCUserInfoMgr.getInstance().setUserNickName(nickname, null);
					
					updateUseInfo(1, nickname);
				}
			}
		});
	}
	
	public void setFinish() {
		final String nickname = nickEdit.getText().toString().trim();
		
		// A field that is empty or holds only spaces closes the page without asking, even after
		// edits.
		if (TextUtils.isEmpty(nickname) || !isChanged) {
			finish(); 			
		} else {	
			inheritDialog.setMessage("是否保存当前选项");
			inheritDialog.setNegativeClick("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					finish();
				}
			});
			inheritDialog.setPositiveClick("保存", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					updateUseInfo(1, nickname);
				}
			});
			inheritDialog.show();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back key event runs setFinish. The result of super is returned unchanged,
		// because the event is not consumed here.
		if (keyCode==KeyEvent.KEYCODE_BACK && event.getRepeatCount()==0) {
			hideInputMethod();
			setFinish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 修改我的信息
	 * @param fieldtype		1:nickname
	 * @param content
	 */
	public void updateUseInfo(final int fieldtype, final String content) {
		if (!RegHelper.isNetwork(this)) {
			doToast(R.string.no_network);
		} else {
			loadDialog.setLoadingMsg("提交中...");
			loadDialog.show();
			
			JSONObject json = new JSONObject();
			final App app = (App)getApplication();
			UserData userData = app.getUserData();
			try {
				json.put("userid", userData == null ? "" : userData.getUserid());
				json.put("token", userData == null ? "" : userData.getToken());
				// Only the nickname is sent; fieldtype travels unused through to onUpdateResult.
				json.put("nickname", content);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			HttpRequest.getInstance().executePost(true, Constants.API_UPDATE_INFO, json, new HttpRequest.ResultListener() {
				
				@Override
				public void onRightResult(String response) {
					onUpdateResult(response, fieldtype, content, app);
				}
				
				@Override
				public void onErrorResult(String errorMsg) {
					onUpdateResult(null, fieldtype, content, app);
				}
			});
		}
	}
	
	public void onUpdateResult(String response, int fieldtype, String content, App app) {
		loadDialog.dismiss();
		
		// Failures to parse keep code -1. The message then comes from the network resource for a
		// null response, otherwise from the JSON resource.
		int code = -1;
		String message = "";
		int percent = 0;
		try {
			JSONObject json = new JSONObject(response);
			
			code = json.getInt("error_code");
			message = RegHelper.getJSONString(json, "message");
			
			if(code == 0 && RegHelper.getJSONObjectText(json, "data")) {
				percent = RegHelper.getJSONInt(json.getJSONObject("data"), "percent");
			}
		} catch (Exception e) {
			e.printStackTrace();
			code = -1;
			message = getResources().getString(response == null ? R.string.network_exception : R.string.json_exception);
		}
		
		// On success, the new percent and nickname are stored on the local user, and the caller
		// gets a "nick" flag in the result.
		if(code == 0) {
			UserData userData = app.getUserData();
			if (userData != null) {
				userData.setInfoPercent(percent);
				userData.setNickname(content);
			}
			app.updateUserData(userData);
			Intent data = new Intent();
			data.putExtra("nick", true);
			setResult(RESULT_OK, data);
			finish();
		} else {
			// Code 2 drops the stored user and opens the login page; every failure still shows the
			// server or fallback message.
			if (code == 2) {
				app.setUserData(null);
				//	Login
				Intent intent = new Intent(SetupNicknamePage.this, LoginPage.class);
				startActivity(intent);
			}
			doToast(message);
		}
	}
}
