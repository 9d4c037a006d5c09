/*
 * Runs the sign-up screen, where a phone number, password, SMS code, an optional numeric 观禅 code
 * and agreement to the terms are collected and posted as a registration. The SMS code button posts
 * the phone number and, on success, is locked for a 60-second countdown held in verifyTimer, which
 * onDestroy cancels. Each network call sends its result or failure to a matching on…Result method,
 * which parses the JSON and either updates the screen or shows a toast. After a successful
 * registration the user is stored on App, IM login starts, and NickNamePage opens; this page
 * closes only when that page reports the registration as finished.
 */
package com.brarador.buddhas.pages;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.View;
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
import com.brarador.buddhas.tools.DeviceUuidFactory;
import com.brarador.buddhas.utils.RegHelper;

import org.json.JSONObject;

public class RegisterPage extends BaseActivity {
	/**
	 * Request code for the NickNamePage launch; onActivityResult matches it to tell that page's
	 * reply apart from any other result.
	 */
	private final static int REQUEST_NICKNAME = 2;
	
	EditText phoneEdit = null;
	View phoneLine = null;
	EditText psdEdit = null;

	EditText codeEdit = null;
	Button codeBttn = null;

	EditText guanchanEdit = null;
	ImageView agreeImage = null;
	TextView agreeText = null;
	TextView agreementText = null;
	
	Button registerBttn = null;

	TextView promptText = null;
	ImageView loadImage = null;

	/**
	 * Non-null only while a code-request cooldown is running; onFinish resets it to null, and
	 * onDestroy cancels it if it is still set.
	 */
	CountDownTimer verifyTimer = null;

	/**
	 * One dialog shared by the registration request; onRegisterResult dismisses it before looking
	 * at the outcome.
	 */
	LoadingDialog loadDialog = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_page);
		RegHelper.setStatuBarPage(this, findViewById(R.id.statusBarView));
		loadDialog = new LoadingDialog(this);
		
		LinearLayout titleLayout = (LinearLayout)findViewById(R.id.titleLayout);
		titleLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
		
		ImageView appBack = (ImageView)findViewById(R.id.appBack);
		appBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView appTitle = (TextView)findViewById(R.id.appTitle);
		appTitle.setTextColor(getResources().getColor(R.color.font_base_white));
		appTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
		appTitle.setText("注册");
		
		phoneEdit = (EditText)findViewById(R.id.phoneEdit);
		phoneLine = findViewById(R.id.phoneLine);
		psdEdit = (EditText)findViewById(R.id.psdEdit);
		
		codeEdit = (EditText)findViewById(R.id.codeEdit);
		codeBttn = (Button)findViewById(R.id.codeBttn);
		
		guanchanEdit = (EditText)findViewById(R.id.guanchanEdit);
		agreeImage = (ImageView)findViewById(R.id.agreeImage);
		agreeText = (TextView)findViewById(R.id.agreeText);
		agreementText = (TextView)findViewById(R.id.agreementText);
		
		registerBttn = (Button)findViewById(R.id.registerBttn);
		
		promptText = (TextView)findViewById(R.id.promptText);
		loadImage = (ImageView)findViewById(R.id.loadImage);
		
		phoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				phoneLine.setFocusable(hasFocus);
			}
		});
		phoneEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void afterTextChanged(Editable s) {
				final String phone = phoneEdit.getText().toString().trim();
				// Forces the first character to be "1": when the field holds a single character
				// other than "1", it is cleared at once. For example, typing "5" into an empty
				// field leaves it empty, while "1" stays and later digits are free. A lone space
				// also counts as length 1 and trims to "", so it is cleared too.
				if(s.toString().length() == 1 && !phone.equals("1")){
					s.clear();
				}
			}
		});
		psdEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void afterTextChanged(Editable s) { 
				String phone = phoneEdit.getText().toString().trim();
				String pwd = psdEdit.getText().toString().trim();
				String code = codeEdit.getText().toString().trim();
			}
		});
		codeEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void afterTextChanged(Editable s) {
				String phone = phoneEdit.getText().toString().trim();
				String pwd = psdEdit.getText().toString().trim();
				String code = codeEdit.getText().toString().trim();
			}
		});
		agreeImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Selection state of agreeImage is the agreement flag that registerBttn checks
				// before submitting; each tap flips it.
				agreeImage.setSelected(!agreeImage.isSelected());
				String phone = phoneEdit.getText().toString().trim();
				String pwd = psdEdit.getText().toString().trim();
				String code = codeEdit.getText().toString().trim();
			}
		});

		// The link text is built as a span over the whole bracketed title so that only that part
		// of agreeText opens the terms page.
		SpannableString spStr = new SpannableString("《用户注册协议》");
		spStr.setSpan(new ClickableSpan() {
			public void updateDrawState(TextPaint ds) {
				// The color and underline are set after the super call, so they replace what the
				// default clickable style applies.
				super.updateDrawState(ds);
				ds.setColor(0xFF6F2108);
				ds.setUnderlineText(false);
			}
			public void onClick(View widget) {
				Intent intent = new Intent(RegisterPage.this, WebViewPage.class);
				intent.putExtra("title", "《用户注册协议》");
				intent.putExtra("url", App.DOMAIN_PUBLIC + "/index.php?m=Home&c=Xieyi&a=" + "zc_protocol");
				startActivity(intent);
			}
		}, 0, "《用户注册协议》".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		// A fully transparent highlight hides the colored box that LinkMovementMethod would
		// otherwise draw behind the tapped link.
		agreeText.setHighlightColor(0x00000000);
		agreeText.append("已阅读并同意");
		agreeText.append(spStr);
		// Without LinkMovementMethod the ClickableSpan would show but never get its onClick call.
		agreeText.setMovementMethod(LinkMovementMethod.getInstance());
		
		agreementText.setText(Html.fromHtml("<u>观禅隐私保护声明</u>"));
		agreementText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RegisterPage.this, WebViewPage.class);
				intent.putExtra("title", "观禅隐私保护声明");
				intent.putExtra("url", App.DOMAIN_PUBLIC + "/index.php?m=Home&c=Xieyi&a=" + "zcysShuoming");
				startActivity(intent);
			}
		});
		codeBttn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideInputMethod();
				final String phone = phoneEdit.getText().toString().trim();
				if(TextUtils.isEmpty(phone)){
					doToast("请输入您的手机号");
				}else if(!RegHelper.isMobileNO(phone)){
					doToast("手机号格式不正确");
				}else{
					// Only a non-empty phone that passes RegHelper.isMobileNO reaches the request;
					// the two failure cases just show a toast and leave the button as it was.
					getCodeMessage(phone);
				}
			}
		});
		registerBttn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideInputMethod();
				final String phone = phoneEdit.getText().toString().trim();
				final String pwd = psdEdit.getText().toString().trim();
				final String code = codeEdit.getText().toString().trim();
				final String guancode = guanchanEdit.getText().toString().trim();
				// Checks run in order and only the first failing one shows a toast, so the user
				// fixes one problem at a time. The code only has to be at least 6 characters long.
				// The 观禅 code is optional: an empty field skips its check, and a filled one must
				// parse as an int above zero.
				if(TextUtils.isEmpty(phone)){
					doToast("请输入您的手机号");
				}else if(!RegHelper.isMobileNO(phone)){
					doToast("手机号格式不正确");
				}else if(TextUtils.isEmpty(pwd)){
					doToast("请输入密码");
				}else if(pwd.length() < 6){
					doToast("密码最少6位");
				}else if(TextUtils.isEmpty(code)){
					doToast("请输入验证码");
				}else if(code.length() < 6){
					doToast("验证码不正确");
				}else if(!TextUtils.isEmpty(guancode) && !isPositiveInt(guancode)){
					doToast("请输入正确观禅码");
				}else if(!agreeImage.isSelected()){
					doToast("请阅读并同意《用户注册协议》");
				}else{
					setRegisterData(phone, code, pwd, guancode);
				}
			}
		});
		// Loads the prompt text shown on this screen as soon as the views are set up.
		getPromptData(1);
	}

	/**
	 * Integer.valueOf throws NumberFormatException on non-digits or on values past int range, and
	 * this returns false in those cases. For example, "007" gives 7 and true, "0" and "-3" give
	 * false, and "99999999999" overflows and gives false.
	 */
	private boolean isPositiveInt(String text){
		try{
			return Integer.valueOf(text) > 0;
		}catch (NumberFormatException e){
			return false;
		}
	}

	@Override
	public void finish() {
		super.finish();
		hideInputMethod();
	}

	public void getCodeMessage(String phone){
		JSONObject json = new JSONObject();
		try{
			json.put("phonenumber", phone);
		}catch (Exception e){
			e.printStackTrace();
		}
		// The button is disabled before the request is sent, so repeated taps cannot start a
		// second request while one is pending. onCodeResult turns it back on, either at once on
		// failure or when the countdown ends.
		codeBttn.setEnabled(false);
		codeBttn.setSelected(true);
		codeBttn.setText("正在获取");
		HttpRequest.getInstance().executePost(true, Constants.API_BUDDHAS_REGISTER_CODE, json, new HttpRequest.ResultListener() {
			@Override
			public void onRightResult(String result) {
				onCodeResult(result);
			}
			@Override
			public void onErrorResult(String error) {
				// A transport error is passed on as a null result, which onCodeResult treats as a
				// network failure.
				onCodeResult(null);
			}
		});
	}
	public void onCodeResult(String result){
		int error_code = -1;
		String message = "";
		try{
			// A null or unparsable result throws here. The catch then picks the network-exception
			// string for null and the JSON-exception string for anything else, so the button is
			// always restored.
			JSONObject json = new JSONObject(result);
			error_code = json.getInt("error_code");
			message = RegHelper.getJSONString(json, "message");
		}catch (Exception e){
			e.printStackTrace();
			error_code = -1;
			message = getResources().getString(result == null ? R.string.network_exception : R.string.json_exception);
		}
		if(error_code == 0){
			// A 60-second countdown ticking every second. The label shows whole seconds left by
			// integer division, so 59500 ms shows "59s".
			verifyTimer = new CountDownTimer(60*1000, 1000) {
				@Override
				public void onTick(long millisUntilFinished) {
					codeBttn.setText(millisUntilFinished/1000 + "s");
				}
				@Override
				public void onFinish() {
					// Clearing the field on finish tells onDestroy there is no timer left to
					// cancel.
					verifyTimer = null;
					codeBttn.setEnabled(true);
					codeBttn.setSelected(false);
					codeBttn.setText("获取验证码");
				}
			};
			verifyTimer.start();
		}else{
			codeBttn.setEnabled(true);
			codeBttn.setSelected(false);
			codeBttn.setText("获取验证码");
			doToast(message);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(verifyTimer !=null) verifyTimer.cancel();
	}

	public void setRegisterData(final String phone, final String code, final String password
			, String guancode){
		// Without a network no request is sent and the loading dialog is never shown.
		if(!RegHelper.isNetwork(this)){
			doToast(R.string.no_network);
		}else{
			loadDialog.setLoadingMsg("正在注册");
			loadDialog.show();
			final App app = (App)getApplication();
			JSONObject json = new JSONObject();
			try{
				json.put("phonenumber", phone);
				json.put("messagecode", code);
				json.put("password", password);
				json.put("guanchan_number", guancode);
				// The password is sent as typed but after trimming, like the other fields; the 观禅
				// code is sent even when empty.
				json.put("uuid", new DeviceUuidFactory(RegisterPage.this).getDeviceUuid());
				json.put("devicetoken", app.getJPushToken());
				json.put("phonetype", 2);
			}catch (Exception e){
				e.printStackTrace();
			}
			HttpRequest.getInstance().executePost(true, Constants.API_BUDDHAS_REGISTER, json, new HttpRequest.ResultListener() {
				@Override
				public void onRightResult(String result) {
					// The password is passed along because the response holds no password and
					// onRegisterResult has to save it with the phone for later login.
					onRegisterResult(result, password, app);
				}
				@Override
				public void onErrorResult(String error) {
					onRegisterResult(null, password, app);
				}
			});
		}
	}
	public void onRegisterResult(String result, String password, App app){
		loadDialog.dismiss();
		int error_code = -1;
		String message = "";
		UserData userData = null;
		String nickname = null;
		try{
			JSONObject json = new JSONObject(result);
			error_code = json.getInt("error_code");
			message = RegHelper.getJSONString(json, "message");
			// A zero error_code with no "data" object leaves userData null. The success branch
			// below then is skipped and the message is shown instead.
			if(error_code == 0 && RegHelper.getJSONObjectText(json, "data")){
				json = json.getJSONObject("data");
				int userid = RegHelper.getJSONInt(json, "userid");
				int usertype = RegHelper.getJSONInt(json, "usertype");
				int accounttype = RegHelper.getJSONInt(json, "accounttype");
				int userlevel = RegHelper.getJSONInt(json, "userlevel");
				int grade = RegHelper.getJSONInt(json, "grade");
				int gradeicon = RegHelper.getJSONInt(json, "gradeicon");
				String username = RegHelper.getJSONString(json, "username");
				nickname = RegHelper.getJSONString(json, "nickname");
				String picurl = RegHelper.getJSONString(json, "picurl");
				String token = RegHelper.getJSONString(json, "token");
				String anchor_name = RegHelper.getJSONString(json, "anchor_name");
				String phone = RegHelper.getJSONString(json, "phone");
				String guanchan_number = RegHelper.getJSONString(json, "guanchan_number");
				userData = new UserData(userid, username, token, usertype, accounttype, userlevel, grade, gradeicon, 0, 0, 
						picurl, nickname, anchor_name, "", "", "", phone, guanchan_number);
			}
		}catch (Exception e){
			e.printStackTrace();
			error_code = -1;
			message = getResources().getString(result == null ? R.string.network_exception : R.string.json_exception);
		}
		// Both conditions are needed: a zero error_code alone can leave userData null when "data"
		// is absent, and that case falls to the toast.
		if(error_code == 0 && userData != null){
			app.setUserData(userData);
			// The phone saved comes from the server response inside userData, not from the edit
			// field, paired with the password the user typed.
			app.saveLoginId(userData.getUserphone(), password); //保存登录用户
			app.changedFragemtData("MainMenu", "menu_more");
			app.changedFragemtData("MainMenu", "menu_youzan");
			startLoginIm(userData);
			
			// NickNamePage is opened for a result, so this page stays open underneath until
			// onActivityResult decides to close it.
			Intent intent = new Intent(RegisterPage.this, NickNamePage.class);
			intent.putExtra("nickname", nickname);
			startActivityForResult(intent, REQUEST_NICKNAME);
		}else{
			doToast(message);
		}
	}
	private void startLoginIm(UserData userData){
		final TCLoginMgr tcLoginMgr = TCLoginMgr.getInstance();
		// The callback is registered before setLoginUser is called. On success it removes itself
		// through removeTCLoginCallback, and a failure is ignored, so the registration flow goes
		// on either way.
		tcLoginMgr.setIMLoginCallback(new TCLoginMgr.IMLoginCallback() {
			@Override
			public void onIMSuccess() {
				tcLoginMgr.removeTCLoginCallback();
			}
			@Override
			public void onIMFailure(int errorCode, String errorMsg) {
			}
		});
		tcLoginMgr.setLoginUser(userData);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other reply from NickNamePage, such as a cancel or a missing "register" flag, leaves
		// this page open. A matching reply is passed up as this activity's own OK result before
		// finishing.
		if(requestCode == REQUEST_NICKNAME && resultCode == Activity.RESULT_OK){
			if(data != null && data.getBooleanExtra("register",false)){
				setResult(Activity.RESULT_OK, data);
				finish();
			}
		}
	}
	public void getPromptData(int ext_1){
		// With no network nothing happens at all: the loader is not shown, no toast appears and
		// promptText keeps its layout text.
		if(RegHelper.isNetwork(this)){
			AnimationDrawable animationDrawable = (AnimationDrawable)getResources().getDrawable(R.drawable.ic_loading);
			loadImage.setImageDrawable(animationDrawable);
			loadImage.setVisibility(View.VISIBLE);
			animationDrawable.start();

			JSONObject json = new JSONObject();
			App app = (App)getApplication();
			try {
				json.put("type", ext_1);
			}catch (Exception e){
				e.printStackTrace();
			}
			// Both the success and error callbacks go to onPromptResult, which hides the loading
			// animation in either case.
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
	public void onPromptResult(String result){
		// Dropping the drawable as well as hiding the view stops the loading animation from being
		// kept after the request ends.
		loadImage.setImageDrawable(null);
		loadImage.setVisibility(View.GONE);
		
		int error_code = -1;
		String message = null;
		String text = "";
		try{
			JSONObject json = new JSONObject(result);
			error_code = json.getInt("error_code");
			message = RegHelper.getJSONString(json, "message");
			// When the call succeeds but "data" is missing, text stays "", and promptText is set
			// to empty rather than left unchanged.
			if(error_code == 0 && RegHelper.getJSONObjectText(json, "data")){
				json = json.getJSONObject("data");
				text = RegHelper.getJSONString(json, "text");
			}
		}catch (Exception e){
			e.printStackTrace();
			error_code = -1;
			message = getResources().getString(result == null ? R.string.network_exception : R.string.json_exception);
		}
		if(error_code == 0){
			promptText.setText(text);
		}else{
			doToast(message);
		}
	}
}
