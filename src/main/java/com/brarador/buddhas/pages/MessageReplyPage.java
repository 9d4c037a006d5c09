/*
 * Lets the signed-in user write one message to another user, with the screen locked to landscape
 * or portrait by the launching intent. The commit button enables only while the trimmed text is
 * non-empty; tapping it posts the text to the reply endpoint with the intent's touid.
 * onFeplyResult closes the page with reply=true on success, toasts on failure, and on error_code 2
 * clears the session and opens login.
 */
package com.brarador.buddhas.pages;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.brarador.buddhas.object.HttpRequest.ResultListener;
import com.brarador.buddhas.utils.RegHelper;

import org.json.JSONObject;

public class MessageReplyPage extends BaseActivity {

	LoadingDialog loadDialog = null;
	TextView titleText = null;
	EditText contentEdit= null;
	Button commitBttn = null;
	/**
	 * touid is the reply target; replyid only picks the title, 回复 when positive and 留言 otherwise.
	 */
	int touid = -1, replyid = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int screenMode = getIntent().getExtras().getInt("screenMode");
		// screenMode 1 forces landscape; any other value, including a missing key read as 0,
		// forces portrait.
		setRequestedOrientation(screenMode==1? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.message_reply_page);
		RegHelper.setStatuBarPage(this, findViewById(R.id.statusBarView));
		loadDialog = new LoadingDialog(this);
		
		touid = getIntent().getExtras().getInt("touid");
		replyid = getIntent().getExtras().getInt("replyid");
		
		ImageView appBack = (ImageView)findViewById(R.id.appBack);
		appBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hideInputMethod();
				finish();
			}
		});
		
		titleText = (TextView)findViewById(R.id.appTitle);
		contentEdit = (EditText)findViewById(R.id.contentEdit);
		commitBttn = (Button)findViewById(R.id.commitBttn);
		
		titleText.setText(replyid>0?"回复":"留言");
		
		contentEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			public void beforeTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void afterTextChanged(Editable s) {
				// Trimming keeps the button disabled while the box holds only spaces.
				String context=contentEdit.getText().toString().trim();
				commitBttn.setEnabled(context.length() > 0);
			}
		});
		
		commitBttn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				getAttentionBtn();
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		hideInputMethod();
	}
	
	public void getAttentionBtn(){
		String context = contentEdit.getText().toString().trim();
		// Checked again here because the button state changes only after an edit.
		if(TextUtils.isEmpty(context)) {
			doToast("请填写内容");
		} else {
			loadDialog.setLoadingMsg("提交中...");
			loadDialog.show();
			JSONObject params = new JSONObject();
			App app = (App) getApplication();
			UserData user = app.getUserData();
			
			try {
				// user is dereferenced without a check, so the page expects a session to exist
				// when it is opened.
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
					onFeplyResult(res);
				}
				
				@Override
				public void onErrorResult(String error) {
					onFeplyResult(null);
				}
			});
		}
	}
	
	public void onFeplyResult(String result){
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
			// A null result comes from the transport-error callback and gets the network text; any
			// other parse failure gets the JSON text.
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
				Intent intent = new Intent(MessageReplyPage.this,LoginPage.class);
				startActivity(intent);
			}
			doToast(message);
		}
	}
}
