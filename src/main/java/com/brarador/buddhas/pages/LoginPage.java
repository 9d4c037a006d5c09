/*
 * Runs the login screen, which supports phone-and-password login against the app's own API and
 * third-party login for QQ and WEIXIN through the Umeng social SDK. Both routes post JSON through
 * HttpRequest and treat an error_code of 0 as success. On success they build a UserData from the
 * "data" object, store it in App, start the IM login through TCLoginMgr and finish. The caller
 * learns the outcome from setResult(RESULT_OK) with a "login" boolean extra, false when the user
 * backs out. Register, password reset and phone binding are launched for a result, and
 * onActivityResult also forwards every result to UMShareAPI so social callbacks arrive.
 */
package com.brarador.buddhas.pages;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brarador.buddhas.App;
import com.brarador.buddhas.BaseActivity;
import com.brarador.buddhas.R;
import com.brarador.buddhas.UserData;
import com.brarador.buddhas.dialog.LoadingDialog;
import com.brarador.buddhas.object.Constants;
import com.brarador.buddhas.object.HttpRequest;
import com.brarador.buddhas.tencent.logic.TCLoginMgr;
import com.brarador.buddhas.utils.RegHelper;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.utils.SocializeUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginPage extends BaseActivity {
	
	/**
	 * Request codes that tell the three child screens apart in onActivityResult, so each value
	 * must stay distinct.
	 */
	private static final int REQUEST_CODE_REGISTER = 2;
	private static final int REQUEST_RESET_BTN = 3;
	private static final int REQUEST_RESET_BUND = 4;
	
	TextView registerText = null;
	EditText phoneEdit = null;
	EditText passwordEdit = null;
	TextView forgetText = null;
	TextView promptText = null;
	Button loginBttn = null;
	ImageView agreeImage = null;
	
	/**
	 * Tapping either image starts the third-party flow, whose result arrives in authListener.
	 */
	ImageView qq ;
	ImageView wx ;
	
	/**
	 * loadDialog covers both login requests and is dismissed first in each result handler; dialog
	 * is only ever closed, in onResume, through SocializeUtils.
	 */
	LoadingDialog loadDialog = null;
	ProgressDialog dialog = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_page);
		RegHelper.setStatuBarPage(this, findViewById(R.id.statusBarView));

		loadDialog = new LoadingDialog(this);
		dialog = new ProgressDialog(this);

		final Bundle extras = getIntent().getExtras();
		final App app = (App)getApplication();

		LinearLayout titleLayout = (LinearLayout)findViewById(R.id.titleLayout);
		titleLayout.setBackgroundColor(getResources().getColor(R.color.transparent));

		ImageView appBack = (ImageView)findViewById(R.id.appBack);
		appBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Extras being present is the only signal used to call setPageChanged(1) before
				// leaving through the back arrow.
				if(extras != null) {
					app.setPageChanged(1);
				}
				// The back arrow reports a declined login with the same result that the back key
				// sends.
				Intent data = new Intent();
				data.putExtra("login", false);
				setResult(RESULT_OK, data);
				finish();
			}
		});

		TextView appTitle = (TextView)findViewById(R.id.appTitle);
		appTitle.setTextColor(getResources().getColor(R.color.font_base_white));
		appTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
		appTitle.setText("登录");

		registerText = (TextView)findViewById(R.id.registerText);
		phoneEdit = (EditText)findViewById(R.id.phoneEdit);
		passwordEdit = (EditText)findViewById(R.id.passwordEdit);
		forgetText = (TextView)findViewById(R.id.forgetText);
		promptText = (TextView)findViewById(R.id.promptText);
		agreeImage = (ImageView)findViewById(R.id.agreeImage);
		loginBttn = (Button)findViewById(R.id.loginBttn);
		qq=(ImageView)findViewById(R.id.qqImg);
		wx=(ImageView)findViewById(R.id.wxImg);
		

		// The agree image starts selected, and its state is saved through setWhetherKeep after a
		// successful login. On the next open that flag decides whether the saved password is
		// prefilled below.
		agreeImage.setSelected(true);
		agreeImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				agreeImage.setSelected(!agreeImage.isSelected());
			}
		});

		// The phone field is prefilled from App's saved login id, and the password only when the
		// keep flag is set; the cursor is then moved to the end of the phone text.
		phoneEdit.setText(app.getLoginId());
		passwordEdit.setText(app.getWhetherKeep() ? app.getLoginPassword() : "");
		phoneEdit.setSelection(phoneEdit.getText().length());
		phoneEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				// s and phone hold the same text because this watcher sits on phoneEdit. The check
				// only acts on a one-character field: typing "5" first clears it, while "1" is
				// kept.
				String phone = phoneEdit.getText().toString();
				// a phone number must start with "1"
				if(s.toString().length() == 1 && !phone.equals("1")) {
					s.clear();
				}
				// Clearing s above re-enters this watcher with empty text, so that path also
				// empties the password field.
				if(TextUtils.isEmpty(phone)) {
					passwordEdit.setText("");
				}
			}
		});

		registerText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginPage.this, RegisterPage.class);
				startActivityForResult(intent, REQUEST_CODE_REGISTER);
			}
		});
		forgetText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginPage.this, PasswordResetPage.class);
				startActivityForResult(intent, REQUEST_RESET_BTN);
			}
		});
		loginBttn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideInputMethod();
				// startLogin validates the fields itself and shows a toast instead of posting when
				// any check fails.
				startLogin();
			}
		});

		qq.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
			// getPlatformInfo asks the SDK for the user's profile on the chosen platform; the
			// profile reaches authListener only because onActivityResult forwards results to
			// UMShareAPI.
			UMShareAPI.get(LoginPage.this).getPlatformInfo(LoginPage.this, SHARE_MEDIA.QQ, authListener);
			}
		});
		wx.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				UMShareAPI.get(LoginPage.this).getPlatformInfo(LoginPage.this, SHARE_MEDIA.WEIXIN, authListener);
			}
		});
		getPromptData(1);
	}

	/**
	 * Receives the SDK's profile map and turns it into a server login; errors and cancellation
	 * only show a toast and leave the screen open.
	 */
	UMAuthListener authListener = new UMAuthListener() {
		@Override
		public void onStart(SHARE_MEDIA platform) {

		}
		@Override
		public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
			// Shows the same dialog instance that getThridLogin reuses right after with a new
			// message.
			loadDialog.setLoadingMsg("正在跳转...");
			loadDialog.show();
			JSONObject jsonObject=new JSONObject(data);
			String openid = null;
			String name = null;
			String iconurl = null;
			String uid = null;

			// org.json getString throws when a key is missing, so the catch leaves that field and
			// every later one still null.
			try {
				name = jsonObject.getString("name");
				iconurl = jsonObject.getString("iconurl");
				openid = jsonObject.getString("openid");
				uid = jsonObject.getString("uid");
 			}catch (JSONException e){
				 e.printStackTrace();
			}

			// The platform picks the logintype string sent to the server, "qq" or "weixin". The
			// nickname is capped at 8 characters, so a 10-character name keeps only its first 8
			// via substring(0, 8).
			if (platform.equals(SHARE_MEDIA.QQ)){
				getThridLogin("qq",name.length() > 8 ? name.substring(0, 8) : name,iconurl,openid,uid);
			}else if (platform.equals(SHARE_MEDIA.WEIXIN)){
				getThridLogin("weixin",name.length() > 8 ? name.substring(0, 8) : name,iconurl,openid,uid);
			}

		}

		@Override
		public void onError(SHARE_MEDIA platform, int action, Throwable t) {
			doToast("获取信息失败");
		}

		@Override
		public void onCancel(SHARE_MEDIA platform, int action) {
			doToast("取消登录");
		}
	};


	@Override
	public void finish() {
		super.finish();
		hideInputMethod();
	}


	/**
	 * Without a network it dismisses the dialog and shows a toast without posting. Otherwise it
	 * posts the profile together with the push device token and phonetype 2. Both callbacks end in
	 * onThirdResult, and a failed request passes null.
	 */
	public void getThridLogin(String typestring, final String nickname, String picruyrl, String oppenid, String uuid){
        loadDialog.setLoadingMsg("登录中...");
        loadDialog.show();
        if(!RegHelper.isNetwork(this)) {
            loadDialog.dismiss();
            doToast(R.string.no_network);
        } else {
            JSONObject json = new JSONObject();
            final App app = (App)getApplication();
            try {
                json.put("logintype",typestring);
                json.put("oppenid",oppenid);
                json.put("nickname",nickname);
                json.put("picurl",picruyrl);
                json.put("uuid","");
                json.put("devicetoken",app.getJPushToken());
                json.put("phonetype", 2);
            } catch(Exception e) {
                e.printStackTrace();
            }
            HttpRequest.getInstance().executePost(true, Constants.API_MORE_THIRD_LOGIN, json, new HttpRequest.ResultListener() {
                @Override
                public void onRightResult(String result) {
                    onThirdResult(result, app);
                }
                @Override
                public void onErrorResult(String error) {
                    onThirdResult(null, app);
                }
            });
        }
    }

    /**
     * A null result makes the JSONObject constructor throw inside the try, so the catch chooses
     * network_exception; any other unparsable body gives json_exception. data stays null when
     * error_code is 0 but no "data" object is present.
     */
    public void onThirdResult(String result, App app) {
    	loadDialog.dismiss();
    	int isnew = -1;
        UserData data = null;
        int error_code = -1;
        String message = null;
        try {
            JSONObject json = new JSONObject(result);
            error_code = json.getInt("error_code");
            message = RegHelper.getJSONString(json, "message");
            if(error_code == 0) {
                if(RegHelper.getJSONObjectText(json, "data")) {
                    json = json.getJSONObject("data");
                    int userid = RegHelper.getJSONInt(json, "userid");
                    int usertype = RegHelper.getJSONInt(json, "usertype");
                    int accounttype = RegHelper.getJSONInt(json, "accounttype");
                    int userlevel = RegHelper.getJSONInt(json, "userlevel");
                    int grade = RegHelper.getJSONInt(json, "grade");
                    int gradeicon = RegHelper.getJSONInt(json, "gradeicon");
                    int templetype = RegHelper.getJSONInt(json, "templetype");
                    int authtype = RegHelper.getJSONInt(json, "auth_type");
                    String username = RegHelper.getJSONString(json, "username");
                    String screenname = RegHelper.getJSONString(json, "nickname");
                    String picurl = RegHelper.getJSONString(json, "picurl");
                    String token = RegHelper.getJSONString(json, "token");
                    String channel = RegHelper.getJSONString(json, "live_cover");
                    isnew=RegHelper.getJSONInt(json, "isnew");
                    String phone=RegHelper.getJSONString(json,"phone");
                    String anchorname=RegHelper.getJSONString(json,"anchor_name");
                    String guan_num=RegHelper.getJSONString(json,"guanchan_number");
                    data = new UserData(userid, username, token, usertype, accounttype, userlevel, grade, gradeicon, templetype, authtype, picurl, screenname,anchorname,channel,"","",phone,guan_num);
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
            error_code = -1;
            message = getResources().getString(result == null ? R.string.network_exception : R.string.json_exception);
        }
        // Third-party success saves an empty login id and password, so no phone or password is
        // prefilled from this path. The keep flag still follows the agree image.
        if(error_code == 0) {
            app.setUserData(data);
            app.saveLoginId("","");
            app.setWhetherKeep(agreeImage.isSelected());
            // Both main-menu fragments are told that their data changed so they can pick up the
            // new user.
            app.changedFragemtData("MainMenu", "menu_more");
            app.changedFragemtData("MainMenu", "menu_youzan");

            // The IM login starts before the isnew branch, so it runs even while phone binding is
            // still pending.
            startLoginIm(data);

            // An isnew value of 1 sends the user to BindingPhonePage with typeid 1. This screen
            // then waits for REQUEST_RESET_BUND before it reports the login.
            if (isnew==1){
            	Intent intent=new Intent(this,BindingPhonePage.class);
            	intent.putExtra("typeid",1);
            	startActivityForResult(intent,REQUEST_RESET_BUND);
			}else{
				Intent intent = new Intent();
				intent.putExtra("login", true);
				setResult(RESULT_OK, intent);
				finish();
			}
        } else {
            doToast(message);
        }
    }


	
	//--- to login -----
	public void startLogin() {
		// Checks run in order: network, empty phone, RegHelper.isMobileNO, empty password, then a
		// length of 6 to 16 inclusive. A 5-character password is rejected and a 16-character one
		// passes. Only when every check passes is the dialog shown and the request sent.
		if(!RegHelper.isNetwork(this)) {
			doToast(R.string.no_network);
		} else {
			final String phone = phoneEdit.getText().toString();
			// password is final so the callbacks can hand it to onLoginResult to be saved.
			final String password = passwordEdit.getText().toString();
			if(phone.equals("")) {
				doToast("请输入手机号");
			} else if(!RegHelper.isMobileNO(phone)) {
				doToast("手机号格式不正确");
			} else if(password.equals("")) {
				doToast("请输入密码");
			} else if(password.length() < 6 || password.length() > 16) {
				doToast("密码是6-16位");
			} else {
				loadDialog.setLoadingMsg("登录中...");
				loadDialog.show();
				final App app = (App)getApplication();
				JSONObject json = new JSONObject();
				try {
					json.put("phonenumber", phone);
					json.put("password", password);
					json.put("devicetoken",app.getJPushToken());
					json.put("phonetype", 2);
				} catch(Exception e) {
					e.printStackTrace();
				}
				HttpRequest.getInstance().executePost(true, Constants.API_BUDDHAS_LOGIN, json, new HttpRequest.ResultListener() {
					@Override
					public void onRightResult(String result) {
						onLoginResult(result, password, app);
					}
					@Override
					public void onErrorResult(String error) {
						onLoginResult(null, password, app);
					}
				});
			}
		}
	}
	
	/**
	 * Mirrors onThirdResult without the isnew branch. It saves the phone returned by the server
	 * and the typed password as the login id, and these are prefilled on the next open when the
	 * keep flag is set.
	 */
	public void onLoginResult(String result, String password, App app) {
		loadDialog.dismiss();
		UserData data = null;
		int error_code = -1;
		String message = null;
		try {
			JSONObject json = new JSONObject(result);
			error_code = json.getInt("error_code");
			message = RegHelper.getJSONString(json, "message");
			if(error_code == 0) {
				if(RegHelper.getJSONObjectText(json, "data")) {
					json = json.getJSONObject("data");
					int userid = RegHelper.getJSONInt(json, "userid");
					String username = RegHelper.getJSONString(json, "username");
					String token = RegHelper.getJSONString(json, "token");
					int usertype = RegHelper.getJSONInt(json, "usertype");
					int accounttype = RegHelper.getJSONInt(json, "accounttype");
					int userlevel = RegHelper.getJSONInt(json, "userlevel");
					int grade = RegHelper.getJSONInt(json, "grade");
					int gradeicon = RegHelper.getJSONInt(json, "gradeicon");
					int templetype = RegHelper.getJSONInt(json, "templetype");
					int authtype = RegHelper.getJSONInt(json, "auth_type");
					String picurl = RegHelper.getJSONString(json, "picurl");
					String screenname = RegHelper.getJSONString(json, "nickname");
					String channel = RegHelper.getJSONString(json, "live_cover");
					String phone=RegHelper.getJSONString(json,"phone");
					String anchorname=RegHelper.getJSONString(json,"anchor_name");
					String guan_num=RegHelper.getJSONString(json,"guanchan_number");
					data = new UserData(userid, username, token, usertype, accounttype, userlevel, grade, gradeicon, templetype, authtype, picurl, screenname,anchorname,channel,"","",phone,guan_num);
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
			error_code = -1;
			message = getResources().getString(result == null ? R.string.network_exception : R.string.json_exception);
		}
		if(error_code == 0) {
			app.setUserData(data);
			app.saveLoginId(data.getUserphone(), password);
			app.setWhetherKeep(agreeImage.isSelected());
			app.changedFragemtData("MainMenu", "menu_more");
			app.changedFragemtData("MainMenu", "menu_youzan");
			startLoginIm(data);

			Intent intent = new Intent();
			intent.putExtra("login", true);
			setResult(RESULT_OK, intent);
			finish();
		} else {
			doToast(message);
		}
	}

	/**
	 * The callback is registered before setLoginUser so it is already in place when the IM result
	 * arrives; it removes itself on success, and failure is ignored.
	 */
	private void startLoginIm(final UserData userData) {
		final TCLoginMgr tcLoginMgr = TCLoginMgr.getInstance();
		tcLoginMgr.setIMLoginCallback(new TCLoginMgr.IMLoginCallback() {
			@Override
			public void onIMSuccess() {
				tcLoginMgr.removeTCLoginCallback();
			}
			@Override
			public void onIMFailure(int code, String msg) {

			}
		});
		tcLoginMgr.setLoginUser(userData);
	}

	/**
	 * Called with type 1 from onCreate; with no network it returns without posting or showing any
	 * message. Both callbacks end in onPromptResult.
	 */
	public void getPromptData(int type) {
		if(RegHelper.isNetwork(this)) {
			JSONObject json = new JSONObject();
			final App app = (App)getApplication();
			try {
				json.put("type", type);
			} catch(Exception e) {
				e.printStackTrace();
			}
			HttpRequest.getInstance().executePost(app, 60, true, Constants.API_PROMPT_DATA, json, new HttpRequest.ResultListener() {
				@Override
				public void onRightResult(String result) {
					onPromptResult(result);
				}
				@Override
				public void onErrorResult(String error) {
					onPromptResult(null);
				}
			});
		}
	}
	
	/**
	 * prompt stays empty when error_code is 0 but "data" is absent, so the text view is cleared
	 * rather than left unchanged; any failure shows the message as a toast.
	 */
	public void onPromptResult(String result) {
		String prompt = "";
		int error_code = -1;
		String message = null;
		try {
			JSONObject json = new JSONObject(result);
			error_code = json.getInt("error_code");
			message = RegHelper.getJSONString(json, "message");
			if(error_code == 0) {
				if(RegHelper.getJSONObjectText(json, "data")) {
					json = json.getJSONObject("data");
					prompt = RegHelper.getJSONString(json, "text");
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
			error_code = -1;
			message = getResources().getString(result == null ? R.string.network_exception : R.string.json_exception);
		}
		if(error_code == 0) {
			promptText.setText(prompt);
		} else {
			doToast(message);
		}
	}
	
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The back key is handled on release and returns "login" false like the arrow, but without
		// calling setPageChanged.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			Intent data = new Intent();
			data.putExtra("login", false);
			setResult(RESULT_OK, data);
			finish();
			return true;
		} else {
			return false;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwarding every result lets the Umeng SDK finish the authorization that getPlatformInfo
		// started.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);

		if(requestCode==REQUEST_CODE_REGISTER && resultCode==RESULT_OK) {
			// A successful registration closes the login screen without calling setResult here.
			if(data != null && data.getBooleanExtra("register", false)){
				finish();
			}
		}else if(requestCode==REQUEST_RESET_BTN && resultCode==RESULT_OK){
			if(data != null && data.getBooleanExtra("reset", false)){
				// After a password reset the old password is cleared from the field.
				passwordEdit.setText("");
			}
		}else if (requestCode==REQUEST_RESET_BUND && resultCode==RESULT_OK){
			// Completing phone binding finishes the third-party login that onThirdResult deferred,
			// reporting "login" true.
			if(data != null && data.getBooleanExtra("bund", false)){
				Intent intent = new Intent();
				intent.putExtra("login", true);
				setResult(RESULT_OK, intent);
				finish();
			}
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the SDK's hold on this activity when the screen is destroyed.
		UMShareAPI.get(this).release();
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Lets the SDK keep its own state when the activity is recreated.
		UMShareAPI.get(this).onSaveInstanceState(outState);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Closes the ProgressDialog through SocializeUtils each time the screen comes back to the
		// foreground, for example after returning from the social app.
		SocializeUtils.safeCloseDialog(dialog);
	}
}
