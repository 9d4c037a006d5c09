/*
 * Shows one master's profile, chosen by the int extra "id", with a square cover image under a
 * header that starts transparent. onCreate sizes the cover and spacer from the screen width and
 * wires the back, share, scroll and retry handlers. It then calls getIntroduceData, which either
 * shows a retry layout when offline or starts a loading animation and posts the id. Both request
 * callbacks feed onIntroduceResult, which stops the animation and, on error code 0, loads the
 * picture with Glide and fills the name, text and title.
 */
package com.brarador.buddhas.pages;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.brarador.buddhas.App;
import com.brarador.buddhas.BaseActivity;
import com.brarador.buddhas.R;
import com.brarador.buddhas.UserData;
import com.brarador.buddhas.object.Constants;
import com.brarador.buddhas.object.HttpRequest;
import com.brarador.buddhas.object.HttpRequest.ResultListener;
import com.brarador.buddhas.utils.RegHelper;
import com.brarador.buddhas.widget.MonitorScrollView;
import com.brarador.buddhas.widget.MonitorScrollView.OnScrollListener;

import org.json.JSONObject;

public class FigureIntroducePage extends BaseActivity {
	MonitorScrollView monitorScrollview=null;
	ImageView coverImage=null;
	View marginView=null;
	TextView nameText=null;
	TextView contentText=null;
	LinearLayout headerLayout=null;
	TextView appTitle=null;
	TextView shareText=null;
	
	ImageView loadImage=null;
	LinearLayout dataLayout=null;
	TextView dataText=null;
	LinearLayout networkLayout=null;
	TextView networkBttn=null;
	
	/**
	 * Profile id from the launching intent; read once in onCreate and reused by the share button
	 * and every retry.
	 */
	int id=0;
	/**
	 * Screen width in pixels. It is 1080 only until onCreate replaces it with the real display
	 * width, and every size and scroll threshold below is derived from it.
	 */
	int widthPixels=1080;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.figure_introduce_page);
		RegHelper.setStatuBarPage(getApplication(), findViewById(R.id.statusBarView));

		
		widthPixels=getResources().getDisplayMetrics().widthPixels;
        Bundle bundle=getIntent().getExtras(); 
        // Requires the launching intent to carry extras; a missing "id" reads as 0.
        id=bundle.getInt("id");
        headerLayout=(LinearLayout)findViewById(R.id.titleLayout);
        // The header starts transparent, and the scroll listener swaps in a solid background once
        // the page is scrolled far enough.
        headerLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
        ImageView appBack=(ImageView)findViewById(R.id.appBack);
        appBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				FigureIntroducePage.this.finish();
			}
		});
        appTitle=(TextView)findViewById(R.id.appTitle);
        appTitle.setText("大师简介");
        shareText=(TextView)findViewById(R.id.appRightText);
        shareText.setText("分享");
        shareText.setVisibility(View.VISIBLE);
        
        monitorScrollview=(MonitorScrollView)findViewById(R.id.monitorScrollview);
        coverImage=(ImageView)findViewById(R.id.coverImage);
        marginView=findViewById(R.id.marginView);
        nameText=(TextView)findViewById(R.id.nameText);
        contentText=(TextView)findViewById(R.id.contentText);
        loadImage=(ImageView)findViewById(R.id.loadImage);
        dataLayout=(LinearLayout)findViewById(R.id.dataLayout);
        dataText=(TextView)findViewById(R.id.dataText);
        networkLayout=(LinearLayout)findViewById(R.id.networkLayout);
        networkBttn=(TextView)findViewById(R.id.networkBttn);
        
        // The height equals the screen width, making the cover square, for example 1080x1080 on a
        // 1080-pixel-wide screen.
        FrameLayout.LayoutParams coverPrams=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, widthPixels);
        coverImage.setLayoutParams(coverPrams);
    
    	// The spacer height is half the screen width, for example 1080*5/10 = 540 pixels.
    	LinearLayout.LayoutParams marginPrams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, widthPixels*5/10);
		marginView.setLayoutParams(marginPrams);
        
		shareText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				App app=(App)getApplication();
		    	UserData userData=app.getUserData();
		    	// Passes the current user, which may be null, and this page's id to
		    	// setShareViewShow.
		    	setShareViewShow(userData,0,14,id,"",0);
			}
		});
		
        monitorScrollview.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScroll(int scrollY) {
		    	// The threshold is a fifth of the width, 216 pixels at 1080. Past it, the title
		    	// appears and the header turns solid; back below it, both revert, so the check is
		    	// redone on every scroll event.
		    	appTitle.setVisibility(scrollY>widthPixels*1/5?View.VISIBLE:View.GONE);
		    	headerLayout.setBackgroundResource(scrollY>(widthPixels*1/5)?R.drawable.head_base_bg:R.drawable.item_base_transparent);
			}
		});
        
        networkBttn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getIntroduceData();
			}
		});
        getIntroduceData();
	}
	
	public void getIntroduceData(){
		// The retry layout shows only when offline. In that case no request is made, and the retry
		// button is the only way to load again.
		networkLayout.setVisibility(RegHelper.isNetwork(this)?View.GONE:View.VISIBLE);
		networkLayout.setBackgroundColor(getResources().getColor(R.color.font_base_white));
		if(RegHelper.isNetwork(this)){
			// The frame animation runs until onIntroduceResult clears the image and hides the
			// view.
			AnimationDrawable frameAnimation=(AnimationDrawable)getResources().getDrawable(R.drawable.ic_loading);
			loadImage.setImageDrawable(frameAnimation);
			loadImage.setVisibility(View.VISIBLE);
			frameAnimation.start();
			
			JSONObject json=new JSONObject();
			try {
				json.put("id", id);
			} catch (Exception e) {
				e.printStackTrace();
			}
	    	HttpRequest.getInstance().executePost(false, Constants.API_FIGURE_INTRODUCE, json, new ResultListener(){
				@Override
				public void onRightResult(String response) {
					onIntroduceResult(response);
				}
				@Override
				public void onErrorResult(String errorMsg) {
					// null makes the JSON parse throw, which selects the network-exception
					// message.
					onIntroduceResult(null);
				}
	        });
		}
	}
	
	public void onIntroduceResult(String response){
		loadImage.setImageDrawable(null);
		loadImage.setVisibility(View.GONE);
		
		int error_code=-1;
		String message="";
		String name="",picurl="",content="";
		try {
			JSONObject json=new JSONObject(response);
			error_code=json.getInt("error_code");
			message=RegHelper.getJSONString(json, "message");
			if(error_code==0){
				// Fields are read only when the helper accepts "data". Otherwise name, picurl and
				// content stay empty, yet code 0 still writes those empty values into the views.
				if(RegHelper.getJSONObjectText(json,"data")){
					json=json.getJSONObject("data");
					RegHelper.getJSONInt(json, "id");
					name=RegHelper.getJSONString(json, "name");
					picurl=RegHelper.getJSONString(json, "picurl");
					content=RegHelper.getJSONString(json, "content");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			error_code=-1;
			message=getResources().getString(response==null?R.string.network_exception:R.string.json_exception);
		}
		
		if(error_code==0){
			RequestManager req = Glide.with(FigureIntroducePage.this);
			// Glide is bound to this activity, so the load follows its lifecycle. RESULT caches
			// the transformed image on disk rather than the source.
			req.load(picurl).diskCacheStrategy(DiskCacheStrategy.RESULT).into(coverImage);
			nameText.setText(name);
			contentText.setText(content);
			// The title becomes the name plus the word for "introduction"; it is visible only
			// after scrolling past the threshold.
			appTitle.setText(name+"简介");
		}else{
			// Code 2 clears the stored user. No login page is opened here; only the message is
			// toasted.
			if(error_code==2){
				App app=(App)getApplication();
				app.setUserData(null);
			}
			doToast(message);
		}
	}
}
