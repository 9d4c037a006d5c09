/*
 * Shows two hint texts supplied by the server, plus buttons and temple dialogs that open
 * FindReleaseDynamicPage1 with a category chosen from the user's auth type. getPublishHints checks
 * connectivity and posts userid and token. Both callbacks lead into onPublishHintsResult, which
 * renders the texts as HTML or toasts an error; on error_code 2 it also clears the stored user and
 * opens login. onActivityResult completes the flow: a successful login reloads the hints, and a
 * release-page result flagged find_release is passed back to this page's caller before the page
 * finishes.
 */
package com.brarador.buddhas.pages;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brarador.buddhas.App;
import com.brarador.buddhas.BaseActivity;
import com.brarador.buddhas.R;
import com.brarador.buddhas.UserData;
import com.brarador.buddhas.dialog.LoadingDialog;
import com.brarador.buddhas.dialog.TempleReleaseDialog;
import com.brarador.buddhas.object.Constants;
import com.brarador.buddhas.object.HttpRequest;
import com.brarador.buddhas.utils.RegHelper;

import org.json.JSONObject;

public class PublishHintsPage extends BaseActivity{
	
    private static final int REQUEST_LOGIN = 1;
	/**
	 * Request code for FindReleaseDynamicPage1; its result may be forwarded to this page's caller.
	 */
	private static final int FIND_RELEASE = 2;
	
	TextView publishText = null;
	TextView contentText = null;
	Button userBttn = null;
	Button telpmeBttn = null;
	LoadingDialog loadDialog = null;
	/**
	 * Two dialogs with different listeners: u_templeDialog picks the category from the user, while
	 * t_templeDialog always sends category 1.
	 */
	TempleReleaseDialog u_templeDialog = null;
	TempleReleaseDialog t_templeDialog = null;
    ImageView loadImage = null;
    LinearLayout networkLayout = null;
	TextView networkBttn = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.publish_hints_page);
		RegHelper.setStatuBarPage(this,findViewById(R.id.statusBarView));
		loadDialog = new LoadingDialog(this);
		u_templeDialog = new TempleReleaseDialog(this);
		t_templeDialog = new TempleReleaseDialog(this);
        App app = (App)getApplication();
        // Captured once. The u_templeDialog listener checks this snapshot, so a login made after
        // onCreate is not seen there, whereas userBttn reads the user anew on each click.
        final UserData userData = app.getUserData();
		ImageView appBack = (ImageView)findViewById(R.id.appBack);
        appBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView appTitle = (TextView)findViewById(R.id.appTitle);
        appTitle.setText("提示");
        publishText = (TextView)findViewById(R.id.publishText);
        contentText = (TextView)findViewById(R.id.contentText);
        userBttn = (Button)findViewById(R.id.userBttn);
        telpmeBttn = (Button)findViewById(R.id.telpmeBttn);
        loadImage = (ImageView)findViewById(R.id.loadImage);
		networkLayout = (LinearLayout)findViewById(R.id.networkLayout);
		networkBttn = (TextView)findViewById(R.id.networkBttn);
		networkBttn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getPublishHints();
			}
		});
        u_templeDialog.setOnTempleReleaseListener(new TempleReleaseDialog.OnTempleReleaseListener() {
			@Override
			public void onItemListener(int id,String name) {
				// Logged-out users go to login without a request code, so nothing reloads or
				// reopens automatically afterwards.
				if(userData == null){
					Intent intent = new Intent(PublishHintsPage.this,LoginPage.class);
					
					startActivity(intent);
				}else{
					Intent intent = new Intent(PublishHintsPage.this,FindReleaseDynamicPage1.class);
					intent.putExtra("id", id);
					intent.putExtra("name",name);
	                intent.putExtra("typid", 1);
	                // Auth type 2 maps to category 2; every other auth type maps to 3.
	                int category = userData.getAuthtype() == 2 ? 2 : 3;
                    intent.putExtra("category", category);
	                startActivityForResult(intent,FIND_RELEASE);
				}
			}
		});
        // This path and telpmeBttn both send category 1 and do not check for a logged-in user.
        t_templeDialog.setOnTempleReleaseListener(new TempleReleaseDialog.OnTempleReleaseListener() {
			@Override
			public void onItemListener(int id,String name) {
				Intent intent = new Intent(PublishHintsPage.this,FindReleaseDynamicPage1.class);
				intent.putExtra("id", id);
				intent.putExtra("name",name);
                intent.putExtra("typid", 1);
                intent.putExtra("category", 1);
				startActivityForResult(intent,FIND_RELEASE);
			}
		});
        // Works like the user dialog path but without a selected id or name, so the release page
        // receives only typid and category.
        userBttn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				UserData userData = ((App)getApplication()).getUserData();
				if(userData == null){
					Intent intent = new Intent(PublishHintsPage.this,LoginPage.class);
					
					startActivity(intent);
				}else{
					Intent intent = new Intent(PublishHintsPage.this,FindReleaseDynamicPage1.class);
	                intent.putExtra("typid", 1);
	                int category = userData.getAuthtype() == 2 ? 2 : 3;
                    intent.putExtra("category", category);
	                startActivityForResult(intent,FIND_RELEASE);
				}
			}
		});
        telpmeBttn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PublishHintsPage.this,FindReleaseDynamicPage1.class);
                intent.putExtra("typid", 1);
                intent.putExtra("category", 1);
                startActivityForResult(intent,FIND_RELEASE);
			}
		});
		getPublishHints();
	}

	/**
	 * With no connection, only the offline panel is shown and no request is sent; its retry button
	 * calls back here.
	 */
	public void getPublishHints(){
		boolean isNetwork = RegHelper.isNetwork(this);
		networkLayout.setVisibility(isNetwork == true ? View.GONE : View.VISIBLE);
		networkLayout.setBackgroundColor(getResources().getColor(R.color.font_base_white));
		if(isNetwork == true){
			AnimationDrawable drawable = (AnimationDrawable)getResources().getDrawable(R.drawable.ic_loading);
    		loadImage.setImageDrawable(drawable);
    		loadImage.setVisibility(View.VISIBLE);
    		drawable.start();
    		JSONObject json = new JSONObject();
            App app = (App)getApplication();
            UserData user = app.getUserData();
            try{
            	// Logged-out users post empty userid and token strings.
            	json.put("userid", user == null ? "" : user.getUserid()).
            	put("token", user == null ? "" : user.getToken());
            }catch(Exception e){
            	e.printStackTrace();
            }
            HttpRequest.getInstance().executePost(true, Constants.API_MORE_RELEASE_CONTENT, json, new HttpRequest.ResultListener() {
				@Override
				public void onRightResult(String response) {
					onPublishHintsResult(response);
				}
				
				@Override
				public void onErrorResult(String error) {
					onPublishHintsResult(null);
				}
			});
		}
	}

	/**
	 * Parses into locals first, so a failure part-way through leaves the texts untouched.
	 * error_code is reset to -1 in the catch, so such a reply takes the error branch.
	 */
	public void onPublishHintsResult(String response){
		loadImage.setImageDrawable(null);
		loadImage.setVisibility(View.GONE);
		String text1 = "";
		String text2 = "";
		int error_code = -1;
        String message = "";
        try{
        	JSONObject json = new JSONObject(response);
        	error_code = json.getInt("error_code");
        	message = RegHelper.getJSONString(json, "message");
        	if(error_code == 0){
        		if(RegHelper.getJSONObjectText(json, "data") == true){
        			json = json.getJSONObject("data");
        			text1 = RegHelper.getJSONString(json, "text1");
        			text2 = RegHelper.getJSONString(json, "text2");
        		}
        	}
        }catch(Exception e){
        	e.printStackTrace();
        	error_code = -1;
        	// network_exception when response is null (the onErrorResult path); json_exception
        	// otherwise.
        	message = getResources().getString(response == null ? R.string.network_exception : R.string.json_exception);
        }
        if(error_code == 0){
        	// Each text is hidden when empty; otherwise it is rendered with Html.fromHtml, so
        	// markup in the reply is displayed as formatting.
        	publishText.setVisibility(TextUtils.isEmpty(text1) == true ? View.GONE : View.VISIBLE);
        	contentText.setVisibility(TextUtils.isEmpty(text2) == true ? View.GONE : View.VISIBLE);
        	publishText.setText(Html.fromHtml(text1));
        	contentText.setText(Html.fromHtml(text2));
        }else{
        	// Clears the app's stored user before opening login for a result.
        	if(error_code == 2){
        		App app = (App)getApplication();
        		app.setUserData(null);
        		Intent intent = new Intent(this,LoginPage.class);
        		startActivityForResult(intent, REQUEST_LOGIN);
        	}
        	doToast(message);
        }
	}




	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The login page must return RESULT_OK with a boolean "login" extra set to true to trigger
		// a reload; a missing extra reads as false.
		if(requestCode == REQUEST_LOGIN && resultCode == Activity.RESULT_OK && data != null){
			boolean mark = data.getBooleanExtra("login", false);
			if(mark == true){
				getPublishHints();
			}
		}
		// When the release page reports find_release as true, its result intent is handed
		// unchanged to this page's caller and this page closes.
		if(requestCode == FIND_RELEASE && resultCode == Activity.RESULT_OK && data != null){
			boolean mark = data.getBooleanExtra("find_release", false);
			if(mark == true){
				setResult(Activity.RESULT_OK, data);
				finish();
			}
		}
	}
}
