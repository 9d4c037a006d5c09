/*
 * Lets the user set a nickname, sends it to the server and reports completion to the caller with
 * RESULT_OK and a true "register" extra. The starting nickname comes from the required "nickname"
 * extra and is shown as the hint. A submit with an empty field reuses that value. A successful
 * update writes the nickname into the App's user data, and error code 2 sends the user to log in.
 */
package com.brarador.buddhas.pages;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.brarador.buddhas.App;
import com.brarador.buddhas.BaseActivity;
import com.brarador.buddhas.R;
import com.brarador.buddhas.UserData;
import com.brarador.buddhas.dialog.LoadingDialog;
import com.brarador.buddhas.object.Constants;
import com.brarador.buddhas.object.HttpRequest;
import com.brarador.buddhas.tencent.logic.TCUserInfoMgr;
import com.brarador.buddhas.utils.RegHelper;

import org.json.JSONObject;

public class NickNamePage extends BaseActivity {

	EditText nickEdit = null;
	Button comitBtn = null;

	String nickname = null;
	
	LoadingDialog loadDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nick_name_page);
		RegHelper.setStatuBarPage(this, findViewById(R.id.statusBarView));

		// The launching intent must carry extras, because getExtras() is used without a null
		// check.
		nickname = getIntent().getExtras().getString("nickname");
		loadDialog = new LoadingDialog(this);

		ImageView appBack = (ImageView) findViewById(R.id.appBack);
		appBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Going back also counts as completion: it saves the currently held nickname,
				// which is the original one unless a submit already replaced it, and returns
				// RESULT_OK locally without any server call.
				App app = (App) getApplication();
				UserData userData = app.getUserData();
				if(userData != null) {
					userData.setNickname(nickname);
				}
				app.updateUserData(userData);
				TCUserInfoMgr.getInstance().setUserNickName(nickname,null);

				Intent intent = new Intent();
				intent.putExtra("register", true);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});

		TextView appTitle = (TextView) findViewById(R.id.appTitle);
		appTitle.setText("输入昵称");

		nickEdit = (EditText) findViewById(R.id.nickEdit);
		nickEdit.setHint(nickname);
		comitBtn = (Button) findViewById(R.id.comitBtn);

		// The input length is limited through RegHelper with a value of 16 (8*2).
		RegHelper.filterLength(this,nickEdit,8*2,"昵称长度不能超过8个字符",false,false,false,true);
		nickEdit.setSelection(nickEdit.getText().length());
		nickEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The hint that shows the old nickname disappears as soon as the field gains
				// focus.
				if(hasFocus)
					nickEdit.setHint("");
			}
		});

		comitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				String name = nickEdit.getText().toString().trim();
				// A blank or whitespace-only entry falls back to the held nickname. For example, a
				// hint of "abc" with an empty field submits "abc".
				nickname = TextUtils.isEmpty(name) ? nickname : name;
				if(TextUtils.isEmpty(nickname)) {
					doToast("昵称不能为空");
				} else {
					// The nickname is passed to TCUserInfoMgr before the server answers.
					TCUserInfoMgr.getInstance().setUserNickName(nickname,null);
					updateUseInfo(1,nickname);
				}
			}
		});
	}

	public void updateUseInfo(final int fieldtype, final String nickname) {

		if(!RegHelper.isNetwork(this)){
			doToast(R.string.no_network);
		} else {

			loadDialog.setLoadingMsg("提交中...");
			loadDialog.show();

			JSONObject json = new JSONObject();
			final App app = (App)getApplication();
			UserData userData = app.getUserData();
			try {
				// If no user is stored, empty strings are sent for the user id and token.
				json.put("userid", userData == null ? "" : userData.getUserid());
				json.put("token", userData == null ? "" : userData.getToken());
				json.put("fieldtype", 1);
				json.put("content", nickname);
			} catch (Exception e) {
				e.printStackTrace();
			}
			HttpRequest.getInstance().executePost(false,Constants.API_REGISTER_UPDATE_INFO, json,new HttpRequest.ResultListener() {
				@Override
				public void onRightResult(String response) {
					onUpdateResult(response,fieldtype,nickname,app);
				}
				@Override
				public void onErrorResult(String errorMsg) {
					onUpdateResult(null,fieldtype,nickname,app);
				}
			});
		}
	}

	public void onUpdateResult(String response, int fieldtype, String nickname, App app) {
		// The dialog is dismissed first so that it closes on every outcome, including parse
		// failures.
		loadDialog.dismiss();
		int error_code = -1;
		String message = "";
		try {
			JSONObject json = new JSONObject(response);
			error_code = json.getInt("error_code");
			message = RegHelper.getJSONString(json, "message");
			if (error_code == 0 && RegHelper.getJSONObjectText(json, "data")) {
				RegHelper.getJSONInt(json.getJSONObject("data"), "percent");
			}
		} catch (Exception e) {
			e.printStackTrace();
			error_code = -1;
			message = getResources().getString(
					response == null ? R.string.network_exception : R.string.json_exception);
		}
		if (error_code == 0) {
			UserData userData = app.getUserData();
			if(userData != null)
				userData.setNickname(nickname);
			app.updateUserData(userData);

			Intent intent = new Intent();
			intent.putExtra("register", true);
			setResult(Activity.RESULT_OK, intent);
			finish();
		} else {
			if (error_code == 2) {
				app.setUserData(null);
				Intent intent = new Intent(this, LoginPage.class);
				// Unlike the success path, the login page here is started without waiting for a
				// result, and this page stays open.
				startActivity(intent);
			}
			doToast(message);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
