/*
 * Second step of a password reset. It collects the new password twice, checks it locally and posts
 * it with the phone number and verification code received from the previous step. On success it
 * returns RESULT_OK with a true "reset" extra. Validation messages appear in messageText, and
 * server messages appear as toasts.
 */
package com.brarador.buddhas.pages;

import android.app.Activity;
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
import com.brarador.buddhas.dialog.LoadingDialog;
import com.brarador.buddhas.object.Constants;
import com.brarador.buddhas.object.HttpRequest;
import com.brarador.buddhas.utils.RegHelper;

import org.json.JSONObject;

public class PasswordResetNextPage extends BaseActivity {

	LoadingDialog loadDialog = null;

	EditText pwdEdit = null;
	EditText again_pwdEdit = null;
	Button determineBttn = null ;

	TextView messageText = null ;

	String phone = "";
	String code = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.password_reset_next_page);
		RegHelper.setStatuBarPage(this, findViewById(R.id.statusBarView));

		loadDialog = new LoadingDialog(this);
		// Both phone and code must arrive as extras, because getExtras() is used without a null
		// check.
		phone = getIntent().getExtras().getString("phone");
		code = getIntent().getExtras().getString("code");

		ImageView appBack = (ImageView) findViewById(R.id.appBack);
		appBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		TextView appTitle = (TextView) findViewById(R.id.appTitle);
		appTitle.setText("忘记密码");

		messageText = (TextView) findViewById(R.id.messageText);

		pwdEdit = (EditText) findViewById(R.id.pwdEdit);
		again_pwdEdit = (EditText) findViewById(R.id.again_pwdEdit);
		determineBttn = (Button) findViewById(R.id.determineBttn);

		pwdEdit.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Editing the first field clears any earlier validation message.
				messageText.setText("");
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
			public void afterTextChanged(Editable s) {
				String pwd = pwdEdit.getText().toString().trim();
				// This watcher looks only at the first field, while the confirm-field watcher
				// needs both fields. The button state therefore follows whichever field was edited
				// last.
				determineBttn.setEnabled(pwd.length()>0);
			}
		});
		again_pwdEdit.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
			public void onTextChanged(CharSequence s, int start, int before, int count) { }
			public void afterTextChanged(Editable s) {
				String pwd = pwdEdit.getText().toString().trim();
				String again_pwd = again_pwdEdit.getText().toString().trim();
				determineBttn.setEnabled(pwd.length()>0&&again_pwd.length()>0);
			}
		});
		determineBttn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String pwd = pwdEdit.getText().toString().trim();
				String again_pwd = again_pwdEdit.getText().toString().trim();
				// The checks run in order: empty, shorter than 6 characters after trimming, empty
				// confirmation, then mismatch. For example, "abc12" stops at the length check. No
				// upper length is enforced here.
				if(TextUtils.isEmpty(pwd)) {
					messageText.setText("请输入新密码");
				} else if(pwd.length() < 6) {
					messageText.setText("请输入 6-16位数字、字母组合登录密码");
				} else if(TextUtils.isEmpty(again_pwd)) {
					messageText.setText("请再次输入新密码");
				} else if(!pwd.equals(again_pwd)) {
					messageText.setText("输入密码不一致");
				} else {
					commitNewPWD(phone,code,pwd,again_pwd);
				}
			}
		});
	}

  	private void commitNewPWD(String phone, String code, String pwd, String again_pwd) {
		
		loadDialog.setLoadingMsg("提交中...");
		loadDialog.show();

		JSONObject json = new JSONObject();
		try {
			json.put("phonenumber", phone);
			json.put("password", pwd);
			json.put("messagecode", code);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Only the first password is sent, since the confirmation has already been checked for
		// equality.
		HttpRequest.getInstance().executePost(true,Constants.API_FORGET_PWD, json, new HttpRequest.ResultListener() {
			@Override
			public void onRightResult(String response) {
				onResult(response);
			}
			@Override
			public void onErrorResult(String errorMsg) {
				onResult(null);
			}
		});
	}
	
	public void onResult(String response) {
		loadDialog.dismiss();
		int error_code = -1;
		String message = "";
		try {
			JSONObject json = new JSONObject(response);
			error_code = json.getInt("error_code");
			// Unlike the other pages, getString is used here, so a reply without "message" throws.
			// error_code is then reset to -1 and the reply is treated as a JSON failure.
			message = json.getString("message");
		} catch (Exception e) {
			e.printStackTrace();
			error_code = -1;
			message = getResources().getString(
					response == null ? R.string.network_exception
							: R.string.json_exception);
		}
		if (error_code == 0) {
			doToast(message);
			Intent intent = new Intent();
			intent.putExtra("reset", true);
			setResult(Activity.RESULT_OK, intent);
			finish();
		} else {
			// Error code 2 clears the stored user and opens the login page, while this page stays
			// open.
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
