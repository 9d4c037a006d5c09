/*
 * Collects free-text feedback and posts it with the signed-in user's id and token. onCreate wires
 * the back arrow and routes submit taps to getFeedBack. Both request callbacks land in
 * onFeedResult, which dismisses the loading dialog and then closes the page, sends the user to
 * login, or shows the server or fallback message.
 */
package com.brarador.buddhas.pages;

import android.content.Intent;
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

public class FeedbackPage extends BaseActivity {
	/**
	 * Created in onCreate and shown by getFeedBack; both request callbacks reach onFeedResult,
	 * which dismisses it.
	 */
	LoadingDialog loadDialog=null;
	EditText contentEdit=null;
	Button comitBttn=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_feedback);
		RegHelper.setStatuBarPage(this, findViewById(R.id.statusBarView));
		
		loadDialog=new LoadingDialog(this);
		ImageView appBack=(ImageView)findViewById(R.id.appBack);
		appBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				FeedbackPage.this.finish();
			}
		});
		TextView appTitle=(TextView)findViewById(R.id.appTitle);
		appTitle.setText("意见反馈");
		
		
		contentEdit=(EditText)findViewById(R.id.contentEdit);
		comitBttn=(Button)findViewById(R.id.comitBttn);
		contentEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {}
			@Override
			public void afterTextChanged(Editable s) {
				String context=contentEdit.getText().toString().trim();
				comitBttn.setEnabled(context.length()>0);
			}
		});

		
		comitBttn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getFeedBack();
			}
		});
	}
	
	public void getFeedBack(){
		String context=contentEdit.getText().toString().trim();
		
		// The emptiness check is repeated here because getFeedBack is public and can be called
		// apart from the button.
		if(TextUtils.isEmpty(context)){
			doToast("请填写反馈内容");
		}else{
			loadDialog.setLoadingMsg("提交中...");
			loadDialog.show();
			
			JSONObject json=new JSONObject();
			App app=(App)getApplication();
	    	UserData user=app.getUserData();
	    	try {
	    		// With no signed-in user, empty strings are sent for userid and token rather than
	    		// leaving the keys out.
	    		json.put("userid", user==null?"":user.getUserid());
	    		json.put("token", user==null?"":user.getToken());
				json.put("content", context);
			} catch (Exception e) {
				e.printStackTrace();
			}
	    	
	    	HttpRequest.getInstance().executePost(false, Constants.API_FEEDBACK, json, new ResultListener(){
				@Override
				public void onRightResult(String response) {
					onFeedResult(response);
				}
				@Override
				public void onErrorResult(String errorMsg) {
					// Passing null makes the parse in onFeedResult throw, which selects the
					// network-exception message.
					onFeedResult(null);
				}
	        });
		}
	}
	
	public void onFeedResult(String response){
		loadDialog.dismiss();
		// Stays -1 if parsing throws before error_code is read, so a broken reply never counts as
		// success.
		int error_code=-1;
		String message="";
		try {
			JSONObject json=new JSONObject(response);
			error_code=json.getInt("error_code");
			message=RegHelper.getJSONString(json, "message");
		} catch (Exception e) {
			e.printStackTrace();
			error_code=-1;
			// A null response comes from the error callback and gets the network message; any
			// other unparseable text gets the JSON message.
			message=getResources().getString(response==null?R.string.network_exception:R.string.json_exception);
		}
		
		if(error_code==0){
			doToast(message);
			FeedbackPage.this.finish();
		}else{
			// Code 2 clears the stored user and opens LoginPage, while this page stays open and
			// the message is still shown.
			if(error_code==2){
				App app=(App)getApplication();
				app.setUserData(null);
				Intent intent=new Intent(this,LoginPage.class);
				startActivity(intent);
			}
			doToast(message);
		}
	}
	
}
