/*
 * Binds a phone number to the current account: on start it loads a prompt text from the server,
 * then lets the user request an SMS code, checks the form locally and posts the binding. Click
 * listeners set in onCreate lead to getCodeMessage and setBundBtn. These post JSON through
 * HttpRequest and pass the response, or null on error, to onCodeResult and onBundBtnResult, which
 * read error_code and message the same way: 0 is success, and 2 clears the stored user and opens
 * LoginPage. The "typeid" extra decides whether skip is offered and whether back reports "bund" as
 * RESULT_OK. Finishing with bund=true also asks App to refresh MainMenu's menu_more data.
 */
package com.brarador.buddhas.pages;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import com.brarador.buddhas.dialog.CurrencyDialog;
import com.brarador.buddhas.dialog.LoadingDialog;
import com.brarador.buddhas.object.Constants;
import com.brarador.buddhas.object.HttpRequest;
import com.brarador.buddhas.utils.RegHelper;

import org.json.JSONObject;

public class BindingPhonePage extends BaseActivity {

	/**
	 * Used both as the type sent by getPromptData and as the request code checked in
	 * onActivityResult.
	 */
	private static final int BUND_NEXT = 2;
	EditText phoneEdit = null;
	EditText codeEdit = null;
	Button codeBttn = null;
	EditText guanchanEdit = null;
	EditText pwdEditRight = null;
	EditText pwdEdit = null;
	EditText again_pwdEditRight = null;
	EditText again_pwdEdit = null;
	Button comitBtn = null;
	CountDownTimer verifyTimer = null;
	LoadingDialog loadDialog = null;
	CurrencyDialog currencyDialog = null;
	TextView mesText = null;
	ImageView loadImage = null;
	LinearLayout dataLayout = null;
	TextView dataText = null;
	LinearLayout networkLayout = null;
	TextView networkBttn = null;

	/**
	 * Stays -1 until onCreate reads the extra; the value 1 shows the skip action and makes back
	 * return the same result as skip.
	 */
	int typeid = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.binding_phone_page);

		RegHelper.setStatuBarPage(this, findViewById(R.id.statusBarView));

		// The launching intent must carry extras; getInt gives 0 when "typeid" is absent, which
		// behaves like any value other than 1.
		typeid = getIntent().getExtras().getInt("typeid");

		currencyDialog = new CurrencyDialog(this);
		loadDialog = new LoadingDialog(this);

		ImageView appBack = (ImageView) findViewById(R.id.appBack);
		appBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// For typeid 1, back hands the caller bund=true as RESULT_OK, just as skip does;
				// for other values it finishes without setting a result.
				if (typeid == 1) {
					App app = (App) getApplication();
					Intent data = new Intent();
					data.putExtra("bund", true);
					setResult(RESULT_OK, data);
					app.changedFragemtData("MainMenu", "menu_more");
				}
				finish();
			}
		});

		TextView appTitle = (TextView) findViewById(R.id.appTitle);
		appTitle.setText("绑定手机号");

		TextView appRightText = (TextView) findViewById(R.id.appRightText);
		appRightText.setVisibility(typeid == 1 ? View.VISIBLE : View.GONE);
		appRightText.setText("跳过");
		appRightText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				App app = (App) getApplication();
				Intent data = new Intent();
				data.putExtra("bund", true);
				setResult(RESULT_OK, data);
				app.changedFragemtData("MainMenu", "menu_more");
				finish();
			}
		});

		phoneEdit = (EditText) findViewById(R.id.phoneEdit);
		codeEdit = (EditText) findViewById(R.id.codeEdit);
		codeBttn = (Button) findViewById(R.id.codeBttn);
		guanchanEdit = (EditText) findViewById(R.id.guanchanEdit);
		pwdEditRight = (EditText) findViewById(R.id.pwdEditRight);
		pwdEdit = (EditText) findViewById(R.id.pwdEdit);
		again_pwdEditRight = (EditText) findViewById(R.id.again_pwdEditRight);
		again_pwdEdit = (EditText) findViewById(R.id.again_pwdEdit);
		comitBtn = (Button) findViewById(R.id.comitBtn);
		mesText = (TextView) findViewById(R.id.mesText);
		loadImage = (ImageView) findViewById(R.id.loadImage);
		dataLayout = (LinearLayout) findViewById(R.id.dataLayout);
		dataText = (TextView) findViewById(R.id.dataText);
		networkLayout = (LinearLayout) findViewById(R.id.networkLayout);
		networkBttn = (TextView) findViewById(R.id.networkBttn);

		phoneEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String phone = phoneEdit.getText().toString().trim();
				// When the field holds exactly one character that is not "1", the field is
				// cleared, so a number must start with 1: typing "5" first leaves it empty, while
				// "1" stays. Only the one-character state is checked, so text pasted in several
				// characters at once is not filtered.
				if (s.toString().length() == 1) {
					if (!phone.equals("1")) s.clear();
				}
			}
		});

		pwdEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Any change to the first password blanks the prompt text that onPromptResult put
				// in mesText.
				mesText.setText("");
			}

			@Override
			public void afterTextChanged(Editable s) {
				String pwd = pwdEdit.getText().toString().trim();
				int len = s.toString().length();
				// The helper view stays visible while the untrimmed length is below 13 and hides
				// from 13 characters on; the submit state below uses the trimmed text instead.
				pwdEditRight.setVisibility(len >= 13 ? View.GONE : View.VISIBLE);
				// This watcher enables submit on the first password alone, while the second
				// watcher needs both fields, so the button follows whichever field was edited
				// last.
				comitBtn.setEnabled(pwd.length() > 0);
			}
		});

		again_pwdEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String pwd = pwdEdit.getText().toString().trim();
				String again_pwd = again_pwdEdit.getText().toString().trim();
				int len = s.toString().length();
				again_pwdEditRight.setVisibility(len >= 13 ? View.GONE : View.VISIBLE);
				comitBtn.setEnabled(pwd.length() > 0 && again_pwd.length() > 0);
			}
		});

		// The phone is checked before any request is made; on an empty or badly formatted number
		// only a toast appears and the button stays enabled.
		codeBttn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideInputMethod();
				String phone = phoneEdit.getText().toString().trim();
				if (TextUtils.isEmpty(phone)) {
					doToast("请输入您的手机号");
				} else if (!RegHelper.isMobileNO(phone)) {
					doToast("手机号格式不正确");
				} else {
					getCodeMessage(phone);
				}
			}
		});

		comitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideInputMethod();
				String phone = phoneEdit.getText().toString().trim();
				String code = codeEdit.getText().toString().trim();
				String guanchan = guanchanEdit.getText().toString().trim();
				String pwd = pwdEdit.getText().toString().trim();
				String again_pwd = again_pwdEdit.getText().toString().trim();
				// Checks run in order and stop at the first failure, so only one toast shows. The
				// second field is optional: empty passes, but a non-empty value must have at least
				// 6 characters and must not be "000000". The code only needs at least 6
				// characters, and the password needs at least 6 and must equal the repeat.
				if (TextUtils.isEmpty(phone)) {
					doToast("请输入您的手机号");
				} else if (!RegHelper.isMobileNO(phone)) {
					doToast("手机号格式不正确");
				} else if (TextUtils.isEmpty(code)) {
					doToast("请输入验证码");
				} else if (code.length() < 6) {
					doToast("验证码不正确");
				} else if (!TextUtils.isEmpty(guanchan) && guanchan.equals("000000")) {
					doToast("请输入正确观禅号");
				} else if (!TextUtils.isEmpty(guanchan) && guanchan.length() < 6) {
					doToast("请输入正确观禅号");
				} else if (TextUtils.isEmpty(pwd)) {
					doToast("请输入密码");
				} else if (pwd.length() < 6) {
					doToast("请输入 6-16位数字、字母组合登录密码");
				} else if (TextUtils.isEmpty(again_pwd)) {
					doToast("请再次输入密码");
				} else if (!pwd.equals(again_pwd)) {
					doToast("密码输入不一致");
				} else {
					setBundBtn(phone, code, guanchan, pwd, again_pwd);
				}
			}
		});

		// The prompt text starts loading as soon as the views are wired up.
		getPromptData(BUND_NEXT);

	}

	/**
	 * When RegHelper.isNetwork reports no network, nothing happens: the spinner stays hidden and
	 * mesText stays empty. Otherwise the animated drawable runs until onPromptResult clears it.
	 */
	public void getPromptData(final int type) {
		if (RegHelper.isNetwork(this)) {

			AnimationDrawable drawable = (AnimationDrawable) getResources().getDrawable(R.drawable.ic_loading);
			loadImage.setImageDrawable(drawable);
			loadImage.setVisibility(View.VISIBLE);
			drawable.start();

			JSONObject json = new JSONObject();
			App app = (App) getApplication();
			app.getUserData();
			try {
				json.put("type", type);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Both callbacks lead to onPromptResult; the error path passes null so that it can
			// choose the network message.
			HttpRequest.getInstance().executePost(app, 60, true, Constants.API_PROMPT_DATA, json, new HttpRequest.ResultListener() {
				@Override
				public void onRightResult(String result) {
					onPromptResult(result);
				}

				@Override
				public void onErrorResult(String ex) {
					onPromptResult(null);
				}
			});
		}
	}

	/**
	 * A null result makes the JSONObject constructor throw, so it lands in the catch together with
	 * bad JSON; there, null selects network_exception and any other text selects json_exception.
	 */
	public void onPromptResult(String result) {
		loadImage.setImageDrawable(null);
		loadImage.setVisibility(View.GONE);

		int error_code = -1;
		String message = "";
		String mesdata = "";
		try {
			JSONObject json = new JSONObject(result);
			error_code = json.getInt("error_code");
			message = RegHelper.getJSONString(json, "message");
			// On error_code 0, mesText gets data.text; when "data" is missing, mesdata stays empty
			// and mesText is blanked. Any other code shows the server's message as a toast.
			if (error_code == 0) {
				if (RegHelper.getJSONObjectText(json, "data")) {
					JSONObject data = json.getJSONObject("data");
					mesdata = RegHelper.getJSONString(data, "text");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			error_code = -1;
			message = getResources().getString(result == null ? R.string.network_exception : R.string.json_exception);
		}
		if (error_code == 0) {
			mesText.setText(mesdata);

		} else {
			doToast(message);
		}
	}

	/**
	 * Both password checks have passed by this point, so sending again_pwd sends the same value as
	 * pwd. With no stored user, empty userid and token are sent. The loading dialog stays up until
	 * onBundBtnResult dismisses it.
	 */
	public void setBundBtn(final String phone, String code, String guanchan, String pwd, final String again_pwd) {

		loadDialog.setLoadingMsg("提交中");
		loadDialog.show();

		JSONObject json = new JSONObject();
		final App app = (App) getApplication();
		UserData user = app.getUserData();
		try {
			json.put("userid", user == null ? "" : user.getUserid());
			json.put("token", user == null ? "" : user.getToken());
			json.put("phonenumber", phone);
			json.put("messagecode", code);
			json.put("guanchan_number", guanchan);
			json.put("password", again_pwd);
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpRequest.getInstance().executePost(true, Constants.API_MORE_BUND_BTN, json, new HttpRequest.ResultListener() {
			@Override
			public void onRightResult(String result) {
				onBundBtnResult(result, phone, app);
			}

			@Override
			public void onErrorResult(String ex) {
				onBundBtnResult(null, phone, app);
			}
		});
	}

	/**
	 * On error_code 0, the stored phone, the fragment refresh and the RESULT_OK are only applied
	 * once the dialog's positive button is clicked.
	 */
	public void onBundBtnResult(String result, final String phone, final App app) {

		loadDialog.dismiss();
		int error_code = -1;
		String message = "";
		try {
			JSONObject json = new JSONObject(result);
			error_code = json.getInt("error_code");
			message = RegHelper.getJSONString(json, "message");
		} catch (Exception e) {
			e.printStackTrace();
			error_code = -1;
			message = getResources().getString(result == null ? R.string.network_exception : R.string.json_exception);
		}
		if (error_code == 0) {
			currencyDialog.setSingleButton(true);
			currencyDialog.setMessage1Gravity(Html.fromHtml("<font color='#fc9153'>恭喜您，</font>手机号码绑定成功!"));
			currencyDialog.setPositiveClick("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					UserData user = app.getUserData();
					if (user != null) {
						user.setUserphone(phone);
					}
					app.updateUserData(user);
					app.changedFragemtData("MainMenu", "menu_more");
					Intent data = new Intent();
					data.putExtra("bund", true);
					setResult(RESULT_OK, data);
					finish();
				}
			});
			currencyDialog.show();
		} else {
			// Error 2 clears the stored user and starts LoginPage, but this page stays open and
			// the message toast still appears.
			if (error_code == 2) {
				app.setUserData(null);
				Intent intent = new Intent(this, LoginPage.class);
				startActivity(intent);
			}
			doToast(message);
		}
	}

	/**
	 * The button is disabled and relabelled before posting, so repeated taps cannot send a second
	 * request; onCodeResult enables it again either right away on failure or when the countdown
	 * ends.
	 */
	public void getCodeMessage(String phone) {

		JSONObject json = new JSONObject();
		try {
			json.put("phonenumber", phone);
		} catch (Exception e) {
			e.printStackTrace();
		}

		codeBttn.setEnabled(false);
		codeBttn.setSelected(true);
		codeBttn.setText("正在获取");

		HttpRequest.getInstance().executePost(true, Constants.API_BUDDHAS_REGISTER_CODE, json, new HttpRequest.ResultListener() {
			@Override
			public void onRightResult(String result) {
				onCodeResult(result);
			}

			@Override
			public void onErrorResult(String ex) {
				onCodeResult(null);
			}
		});

	}

	public void onCodeResult(String result) {

		int error_code = -1;
		String message = "";
		try {
			JSONObject json = new JSONObject(result);
			error_code = json.getInt("error_code");
			message = RegHelper.getJSONString(json, "message");
		} catch (Exception e) {
			e.printStackTrace();
			error_code = -1;
			message = getResources().getString(result == null ? R.string.network_exception : R.string.json_exception);
		}
		if (error_code == 0) {

			// A 60-second countdown with one-second ticks keeps the button disabled and shows the
			// whole seconds left; for example, 42500 ms remaining divides to "42s". onFinish puts
			// back the enabled, unselected state and the original label.
			verifyTimer = new CountDownTimer(60000, 1000) {
				@Override
				public void onTick(long millisUntilFinished) {
					codeBttn.setText((millisUntilFinished / 1000) + "s");
				}

				@Override
				public void onFinish() {
					codeBttn.setEnabled(true);
					codeBttn.setSelected(false);
					codeBttn.setText("获取验证码");
				}
			};
			verifyTimer.start();

		} else {
			// On failure, including a null result from onErrorResult, the button comes back at
			// once so the user can retry.
			codeBttn.setEnabled(true);
			codeBttn.setSelected(false);
			codeBttn.setText("获取验证码");

			doToast(message);
		}

	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The page closes only when a child opened with request code BUND_NEXT returns RESULT_OK
		// and carries bund=true.
		if (requestCode == BUND_NEXT && resultCode == RESULT_OK) {
			if (data != null && data.getBooleanExtra("bund", false))
				finish();
		}
	}
}
