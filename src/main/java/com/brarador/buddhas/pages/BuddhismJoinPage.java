/*
 * Collects a temple's join application, with the applicant's name, phone, temple name, address and
 * introduction, and posts it to the server. The submit button trims and checks the fields and
 * calls setJoinData, which sends the request; the reply goes to onJoinResult. On success the
 * server message appears in a single-button dialog whose confirm closes the page. Error code 2
 * clears the stored user and opens login.
 */
package com.brarador.buddhas.pages;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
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
import com.brarador.buddhas.dialog.CurrencyDialog;
import com.brarador.buddhas.dialog.LoadingDialog;
import com.brarador.buddhas.object.Constants;
import com.brarador.buddhas.object.HttpRequest;
import com.brarador.buddhas.utils.RegHelper;

import org.json.JSONObject;

public class BuddhismJoinPage extends BaseActivity {
	EditText  nameEdit    = null;
	EditText  mobileEdit  = null;
	EditText  templeEdit  = null;
	EditText  areaEdit    = null;
	EditText  contentEdit = null;
	TextView  msgText     = null;
	TextView  serviceText = null;
	Button    submitBttn  = null;
	LoadingDialog   loadDialog   = null;
	/**
	 * Built once in onCreate and shown only after a successful submit.
	 */
	CurrencyDialog  currencyDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buddhism_join_page);
		RegHelper.setStatuBarPage(this, findViewById(R.id.statusBarView));

		loadDialog     = new LoadingDialog(this);
		currencyDialog = new CurrencyDialog(this);
		currencyDialog.setMessageGravity(Gravity.CENTER);
		// Centred message with one button; its confirm action is set at the end of onCreate.
		currencyDialog.setSingleButton(true);

		ImageView appBack = (ImageView) findViewById(R.id.appBack);
		appBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		TextView appTitle = (TextView)findViewById(R.id.appTitle);
		appTitle.setText("寺院加入");
		nameEdit    = (EditText)findViewById(R.id.nameEdit);
		mobileEdit  = (EditText)findViewById(R.id.mobileEdit);
		templeEdit  = (EditText)findViewById(R.id.templeEdit);
		areaEdit    = (EditText)findViewById(R.id.areaEdit);
		contentEdit = (EditText)findViewById(R.id.contentEdit);
		msgText     = (TextView)findViewById(R.id.msgText);
		serviceText = (TextView)findViewById(R.id.serviceText);
		submitBttn  = (Button)findViewById(R.id.submitBttn);

		msgText.setText("我们在收到你填写的信息后会尽快处理");
		serviceText.setText(Html.fromHtml("示例客服电话:  <font color='#fc9153'>400-123-4567</font>"));
		// Length limits and their warning messages for the name, temple name, address and
		// introduction fields; the phone field gets none here.
		RegHelper.filterLength(this, nameEdit,    8, "姓名不能超过4个字符", false, false, false, false);
		RegHelper.filterLength(this, templeEdit,  30, "寺院名称不能超过15个字符", false, false, false, false);
		RegHelper.filterLength(this, areaEdit,   100, "寺院地址不能超过50个字符", false, false, false, false);
		RegHelper.filterLength(this, contentEdit,200, "寺院介绍不能超过100个字符", false, false, true, true);

		serviceText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// ACTION_DIAL opens the dialer with the number filled in and needs no call permission.
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + "400-123-4567"));
				startActivity(intent);
			}
		});
		// When the phone field holds exactly one character and it is not "1", the field is
		// cleared, so any number must start with 1. Typing "5" or a space clears it; "1" stays,
		// and later characters aren't checked.
		mobileEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}
			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}
			@Override
			public void afterTextChanged(Editable editable) {
				String mobile = mobileEdit.getText().toString().trim();
				if(editable.toString().length() == 1) {
					if (!mobile.equals("1")){
						editable.clear();
					}
				}
			}
		});
		submitBttn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				hideInputMethod();
				String name    = nameEdit.getText().toString().trim();
				String mobile  = mobileEdit.getText().toString().trim();
				String temple  = templeEdit.getText().toString().trim();
				String area    = areaEdit.getText().toString().trim();
				String content = contentEdit.getText().toString().trim();

				// Fields are checked in screen order. The first empty one gets a toast and nothing
				// is sent. Values are trimmed, so a field of only spaces counts as empty.
				if (TextUtils.isEmpty(name)) {
					doToast("请输入姓名");
				} else if (TextUtils.isEmpty(mobile)) {
					doToast("请输入联系方式");
				} else if (TextUtils.isEmpty(temple)) {
					doToast("请输入寺院名称");
				} else if (TextUtils.isEmpty(area)) {
					doToast("请输入寺院地址");
				} else if (TextUtils.isEmpty(content)) {
					doToast("请输入寺院介绍");
				} else {
					setJoinData(name, mobile, temple, area, content);
				}
			}
		});
		// This confirm action runs only from the success dialog, so a successful submit ends with
		// the page closing.
		currencyDialog.setPositiveClick("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				finish();
			}
		});
	}

	/**
	 * The network check comes first, so no loading dialog appears when offline.
	 */
	public void setJoinData(String username, String tel, String temple_name, String temple_address, String introduce) {
		if(!RegHelper.isNetwork(this)) {
			doToast(R.string.no_network);
			return ;
		}
		loadDialog.setLoadingMsg("提交中...");
		loadDialog.show();

		JSONObject json = new JSONObject();
		App app = (App)getApplication();
		UserData userData = app.getUserData();

		try {
			// Without a stored user, empty strings are sent for userid and token.
			json.put("userid",   userData == null ? "" : userData.getUserid());
			json.put("token",    userData == null ? "" : userData.getToken());
			json.put("username", username);
			json.put("tel",      tel);
			json.put("temple_name",    temple_name);
			json.put("temple_address", temple_address);
			json.put("introduce",      introduce);

		} catch (Exception e) { e.printStackTrace(); }

		HttpRequest.getInstance().executePost(false, Constants.API_BUDDHISM_TEMPLE_JOIN, json, new HttpRequest.ResultListener() {
			@Override
			public void onRightResult(String request) {
				onJoinResult(request);
			}
			@Override
			public void onErrorResult(String errorMsg) {
				onJoinResult(null);
			}
		});
	}
	/**
	 * Dismisses the loading dialog, then reads error_code and message. A null or unparsable reply
	 * falls back to code -1 with a local network or JSON message, which is shown as a toast.
	 */
	public void onJoinResult(String jsonRet) {
		loadDialog.dismiss();
		int errCode = -1;
		String msg = "";

		try {
			JSONObject json = new JSONObject(jsonRet);
			errCode = json.getInt("error_code");
			msg     = RegHelper.getJSONString(json, "message");

		} catch (Exception e) {
			e.printStackTrace();
			errCode = -1;
			msg = getResources().getString(jsonRet == null ? R.string.network_exception : R.string.json_exception);
		}

		if(errCode == 0){ //请求数据成功
			currencyDialog.setMessage(msg);
			currencyDialog.show();

		} else {
			// Code 2 clears the stored user and opens the login page; the toast still shows the
			// server message.
			if(errCode == 2) {
				App app = (App)getApplication();
				app.setUserData(null);
				Intent intent = new Intent(this, LoginPage.class);
				startActivity(intent);
			}
			doToast(msg);
		}
	}
}
