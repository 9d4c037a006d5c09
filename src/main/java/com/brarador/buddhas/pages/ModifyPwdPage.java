/*
 * Shows a form for changing the login password and submits it to the server. The confirm button
 * runs setResetPwd, which checks the three trimmed fields in order and, if all pass, shows a
 * loading dialog and posts the user id, token, old and new password. Both the success and error
 * callbacks go to onResetResult, which closes the dialog and reads error_code and message. Code 0
 * closes the page, code 2 clears the stored user and opens LoginPage, and every outcome ends with
 * a toast of the message.
 */
package com.brarador.buddhas.pages;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import com.brarador.buddhas.utils.RegHelper;

import org.json.JSONObject;

public class ModifyPwdPage extends BaseActivity {
	private static final int REQUEST_LOGIN = 1;
	
	/**
	 * Shown while the reset request is running and dismissed first thing in onResetResult.
	 */
	LoadingDialog loadDialog = null;

	EditText old_pwdEdit = null;
	ImageView delImg = null;
	EditText new_pwdEdit = null;
	EditText again_pwdEdit = null;
	Button determineBttn = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_pwd_page);
		RegHelper.setStatuBarPage(this, findViewById(R.id.statusBarView));
		
		loadDialog = new LoadingDialog(this);
		
		ImageView appBack = (ImageView) findViewById(R.id.appBack);
		appBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView appTitle = (TextView) findViewById(R.id.appTitle);
		appTitle.setText("修改登录密码");

		old_pwdEdit = (EditText) findViewById(R.id.old_pwdEdit);

		delImg = (ImageView) findViewById(R.id.delImg);

		new_pwdEdit = (EditText) findViewById(R.id.new_pwdEdit);
		again_pwdEdit = (EditText) findViewById(R.id.again_pwdEdit);
		determineBttn = (Button) findViewById(R.id.determineBttn);

		// Clears only the old-password field; the two new-password fields are left as they are.
		delImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				old_pwdEdit.setText("");
			}
		});

		old_pwdEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String code = old_pwdEdit.getText().toString().trim();
				String pwd = new_pwdEdit.getText().toString().trim();
				String again_pwd = again_pwdEdit.getText().toString().trim();
			}
		});

		new_pwdEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String code = old_pwdEdit.getText().toString().trim();
				String pwd = new_pwdEdit.getText().toString().trim();
				String again_pwd = again_pwdEdit.getText().toString().trim();
			}
		});

		again_pwdEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String code = old_pwdEdit.getText().toString().trim();
				String pwd = new_pwdEdit.getText().toString().trim();
				String again_pwd = again_pwdEdit.getText().toString().trim();
			}
		});

		determineBttn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResetPwd();
			}
		});
	}

	/**
	 * Fields are trimmed before checking, so a field with only spaces counts as empty. The checks
	 * run in a fixed order and only the first failure is toasted: an empty old password hides a
	 * mismatch between the new fields.
	 */
	public void setResetPwd() {
		String old_pwd = old_pwdEdit.getText().toString().trim();
		String new_pwd = new_pwdEdit.getText().toString().trim();
		String again_pwd = again_pwdEdit.getText().toString().trim();
		
		if (TextUtils.isEmpty(old_pwd)) {
			doToast("请输入旧密码");
		} else if (TextUtils.isEmpty(new_pwd)) {
			doToast("请输入新密码");
		} else if (TextUtils.isEmpty(again_pwd)) {
			doToast("请再次输入新密码");
		} else if (!new_pwd.equals(again_pwd)) {
			doToast("输入密码不一致");
		} else {
			loadDialog.setLoadingMsg("提交中...");
			loadDialog.show();
			
			JSONObject json = new JSONObject();
			App app = (App) getApplication();
			UserData user = app.getUserData();
			try {
				// With no logged-in user, empty strings are sent for userid and token and the
				// request still goes out.
				json.put("userid", user == null ? "" : user.getUserid());
				json.put("token", user == null ? "" : user.getToken());
				json.put("old_password", old_pwd);
				json.put("new_password", new_pwd);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The error callback passes null so onResetResult can tell a failed request apart from
			// a reply it could not parse.
			HttpRequest.getInstance().executePost(true, Constants.API_RESET_LOGIN_PWD, json,
					new HttpRequest.ResultListener() {
						
						@Override
						public void onRightResult(String response) {
							onResetResult(response);
						}
						
						@Override
						public void onErrorResult(String errorMsg) {
							onResetResult(null);
						}
					});
		}
	}
	
	/**
	 * A null or malformed response makes the JSON parsing throw. The catch sets error_code to -1
	 * and picks network_exception when response is null and json_exception otherwise.
	 */
	public void onResetResult(String response) {
		loadDialog.dismiss();
		
		int error_code;
		String message;
		try {
			JSONObject json = new JSONObject(response);
			error_code = json.getInt("error_code");
			message = RegHelper.getJSONString(json, "message");
		} catch (Exception e) {
			e.printStackTrace();
			error_code = -1;
			message = getResources().getString(response == null ? R.string.network_exception : R.string.json_exception);
		}
		// On success the server's message is toasted and the page closes.
		if (error_code == 0) {
			doToast(message);
			finish();
		} else {
			// Code 2 clears the stored user and opens LoginPage on top of this page, which stays
			// open. The message is still toasted afterwards.
			if (error_code == 2) {
				App app = (App) getApplication();
				app.setUserData(null);
				
				Intent intent = new Intent(this, LoginPage.class);
				startActivity(intent);
			}
			doToast(message);
		}
	}
	
}
