/*
 * Exchanges points. On opening, it fetches the user's available points and shows the count as the
 * input hint. Submitting posts the typed amount to the exchange API. On success the page returns
 * RESULT_OK with "exchange" set to true and closes. Both requests send the stored userid and
 * token. When either response has error code 2, the stored user is cleared and the login page
 * opens.
 */
package com.brarador.buddhas.pages;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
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

// 兑换积分相关内容
public class ExchangeIntegralPage extends BaseActivity {
	
	/**
	 * Request code for the login started when fetching points returns error code 2.
	 */
	private static final int REQUEST_LOGIN     = 1;    // 登录界面
	private static final int REQUEST_PAY       = 2;    // 支付界面
	
	TextView exchangeText = null;
	EditText inputEdit = null;
	
	LoadingDialog loadDialog = null;
    ImageView loadImage = null;
    
    TextView messageText = null;
    
    /**
     * Last fetched point balance, left at 0 when the response carries no usable data object.
     */
    int point = 0;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exchange_integral_page);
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
		appTitle.setText("");
        
        inputEdit = (EditText) findViewById(R.id.inputEdit);
        messageText = (TextView) findViewById(R.id.messageText);
        exchangeText = (TextView) findViewById(R.id.exchangeText);
        loadImage = (ImageView) findViewById(R.id.loadImage);
        
        // Copies the input into messageText after each edit.
        inputEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				messageText.setText(s.toString());
			}
		});
        
        // 提交兑换
        exchangeText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideInputMethod();
				// The only local check rejects an empty entry; the trimmed text is sent as it is.
				String amount = inputEdit.getText().toString().trim();
				if(TextUtils.isEmpty(amount)) {
					doToast("请输入兑换");
					return;
				}
				setYouZanPoints(amount);
			}
		});
        
        // 检查当前有赞可用积分
        getYouZanPoints();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Points are fetched again after login returns RESULT_OK with a result intent.
    	if(requestCode == REQUEST_LOGIN && resultCode == Activity.RESULT_OK && data  != null){
        	getYouZanPoints();
		}
    }
    
    // 获取有赞积分
    public void getYouZanPoints() {
		// Without network only a toast appears and no loading animation starts.
		if(!RegHelper.isNetwork(this)) {
			doToast(R.string.no_network);
		}else {
			AnimationDrawable anim = (AnimationDrawable) getResources().getDrawable(R.drawable.ic_loading);
    		loadImage.setImageDrawable(anim);
    		loadImage.setVisibility(View.VISIBLE);
    		anim.start();
    		
			JSONObject json = new JSONObject();
		    App app = (App) getApplication();
		    UserData user = app.getUserData();
			try {
				json.put("userid", user == null ? "" : user.getUserid());
				json.put("token", user == null ? "" : user.getToken());
			} catch (Exception e) {
				e.printStackTrace();
			}
		    // Both callbacks go to onGetResult; the error path passes null so that it is handled
		    // as a network failure.
		    HttpRequest.getInstance().executePost(true, Constants.API_YOUZAN_GET_POINTS, 
		    		json, new HttpRequest.ResultListener() {
		    	@Override
		    	public void onRightResult(String data) {
		    		onGetResult(data);
		    	}
		    	@Override
		    	public void onErrorResult(String error) {
		    		onGetResult(null);
		    	}
		    });
		}
    }
    /**
     * Hides the inline loading animation, then shows the balance or a message; error code 2 also
     * sends the user to log in.
     */
    public void onGetResult(String result) {
    	loadImage.setImageDrawable(null);
		loadImage.setVisibility(View.GONE);
		
		int code = -1;
		String msg = null;
		try {
			JSONObject json = new JSONObject(result);
			code = json.getInt("error_code");
			msg = RegHelper.getJSONString(json, "message");
			// The point count is read only when the code is 0 and the check on "data" passes.
			if (code == 0 && RegHelper.getJSONObjectText(json, "data")) {
				JSONObject data = json.getJSONObject("data");
				point = RegHelper.getJSONInt(data, "point");
			}
		} catch (Exception e) {
			e.printStackTrace();
			code = -1;
			msg = getResources().getString(result == null ? R.string.network_exception : R.string.json_exception);
		}
		if(code == 0) {
			// The balance is shown as the hint, so the field stays empty for the user to type an
			// amount.
			inputEdit.setHint("" + point);
		}else {
			// Code 2 clears the stored user and opens login for a result, so a successful login
			// fetches the points again.
			if(code == 2) {
				App app = (App) getApplication();
				app.setUserData(null);
				Intent intent = new Intent(this, LoginPage.class);
				startActivityForResult(intent, REQUEST_LOGIN);
			}
			doToast(msg);
		}
    }
    
    // 兑换有赞积分
    public void setYouZanPoints(String amount) {
		// A blocking loading dialog covers the page while the exchange request runs.
		if(!RegHelper.isNetwork(this)) {
			doToast(R.string.no_network);
		}else {
			loadDialog.setLoadingMsg("");
	        loadDialog.show();
	        
			JSONObject json = new JSONObject();
		    App app = (App) getApplication();
		    UserData user = app.getUserData();
			try {
				json.put("userid", user == null ? "" : user.getUserid());
				json.put("token", user == null ? "" : user.getToken());
				json.put("amount", amount);
			} catch (Exception e) {
				e.printStackTrace();
			}
		    HttpRequest.getInstance().executePost(true, Constants.API_YOUZAN_EXCHANGE_POINTS, 
		    		json, new HttpRequest.ResultListener() {
		    	@Override
		    	public void onRightResult(String data) {
		    		onExchangeResult(data);
		    	}
		    	@Override
		    	public void onErrorResult(String error) {
		    		onExchangeResult(null);
		    	}
		    });
		}
    }
    /**
     * Closes the dialog, then either finishes with a success result or shows the error message.
     */
    public void onExchangeResult(String result) {
		loadDialog.dismiss();
		int code = -1;
		String msg = null;
		try {
			JSONObject json = new JSONObject(result);
			code = json.getInt("error_code");
			msg = RegHelper.getJSONString(json, "message");
		} catch (Exception e) {
			e.printStackTrace();
			// When parsing fails, code stays -1, so the error branch runs with a network or JSON
			// message.
			msg = getResources().getString(result == null ? R.string.network_exception : R.string.json_exception);
		}
		// On success the caller receives RESULT_OK with "exchange" = true, after the server's
		// message is shown.
		if(code == 0) {
			doToast(msg);
			Intent intent = new Intent();
			intent.putExtra("exchange", true);
			setResult(Activity.RESULT_OK, intent);
			finish();
		}else {
			// Unlike a failed points fetch, this login is not started for a result, so nothing
			// retries after it.
			if(code == 2) {
				App app = (App) getApplication();
				app.setUserData(null);
				Intent intent = new Intent(this, LoginPage.class);
				startActivity(intent);
			}
			doToast(msg);
		}
    }
}
