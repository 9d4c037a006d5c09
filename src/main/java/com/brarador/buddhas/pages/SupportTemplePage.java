/*
 * Lets the user offer 福币 to the temple whose id arrives in the launching intent's "temple_id"
 * extra. getTempleData posts the user's id and token to fetch the minimum amount, the running
 * total and whether the record link shows, and onApplyResult fills the form. The commit button
 * checks the amount against min_amount, setTempleData posts it, and onDataResult stores
 * gongyang_id before showing the share dialog, the top-up dialog or a toast. Picking a platform
 * calls getShareInfo, whose reply in onShareResult launches the share; SMS and the share's
 * success, failure and cancel callbacks all end in setPageClose.
 */
package com.brarador.buddhas.pages;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brarador.buddhas.App;
import com.brarador.buddhas.BaseActivity;
import com.brarador.buddhas.R;
import com.brarador.buddhas.UserData;
import com.brarador.buddhas.dialog.CurrencyDialog;
import com.brarador.buddhas.dialog.LoadingDialog;
import com.brarador.buddhas.dialog.ShareSupportRejoiceDialog;
import com.brarador.buddhas.object.Constants;
import com.brarador.buddhas.object.HttpRequest;
import com.brarador.buddhas.utils.RegHelper;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.utils.Log;

import org.json.JSONObject;

/**供养寺院<br>
 * */
public class SupportTemplePage extends BaseActivity {

	/**
	 * Request code for the LoginPage that onApplyResult starts; onActivityResult matches it to
	 * fetch the temple data again after a login.
	 */
	private static final int REQUEST_LOGIN = 1;
	TextView recordText = null;
	EditText nameEdit = null;
	TextView nameHint = null;
	EditText amountEdit = null;
	TextView amountHint = null;
	TextView msgText = null;
	Button commitBttn = null;
	TextView serviceText = null;
	ImageView loadImage = null;
	LinearLayout dataLayout = null;
	TextView dataText = null;
	LinearLayout networkLayout = null;
	TextView networkBttn = null;
	
	CurrencyDialog chongzhiDialog = null;
	ShareSupportRejoiceDialog shareDialog = null;
	LoadingDialog loadDialog = null;
	
	/**
	 * Sent with both the fetch and the submit requests and handed on to the record page.
	 */
	int temple_id = 0;
	/**
	 * Stays 0 until a fetch succeeds, so before that any amount of zero or more passes the commit
	 * check.
	 */
	int min_amount = 0;
	/**
	 * Stays -1 until a submit succeeds; getShareInfo sends it as "liveid".
	 */
	int gongyang_id = -1;
	/**
	 * The share fields are filled by onShareResult from the share-info reply just before the share
	 * is launched.
	 */
	private String mShareTitle = "";
	private String mShareDescription = "";
	private UMImage mShareImage = null;
	private String mShareUrl = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.support_temple_page);
		RegHelper.setStatuBarPage(this, findViewById(R.id.statusBarView));
		loadDialog = new LoadingDialog(this); 
		chongzhiDialog = new CurrencyDialog(this); 
		shareDialog = new ShareSupportRejoiceDialog(this);
		
		Bundle bundle = getIntent().getExtras();
		// getInt yields 0 when the key is absent.
		temple_id = bundle.getInt("temple_id");
		
		ImageView mAppBack = (ImageView) findViewById(R.id.appBack);
		mAppBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView mAppTitle = (TextView) findViewById(R.id.appTitle);
		mAppTitle.setText("供养寺院");
		
		recordText = (TextView) findViewById(R.id.appRightText);
		recordText.setText("供养名单");
		// Opens the list for the same temple; onApplyResult shows this link only when the server
		// reports gongyanglist as 1.
		recordText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(SupportTemplePage.this, SupportTempleRecordPage.class);
				mIntent.putExtra("temple_id", temple_id);
				startActivity(mIntent);
			}
		});
		
		nameEdit = (EditText) findViewById(R.id.nameEdit);
		nameHint = (TextView) findViewById(R.id.nameHint);
		amountEdit = (EditText) findViewById(R.id.amountEdit);
		amountHint = (TextView) findViewById(R.id.amountHint);
		msgText = (TextView) findViewById(R.id.msgText);
		commitBttn = (Button) findViewById(R.id.commitBttn);
		serviceText = (TextView) findViewById(R.id.serviceText);
		loadImage = (ImageView) findViewById(R.id.loadImage);
		dataLayout = (LinearLayout) findViewById(R.id.dataLayout);
		dataText = (TextView) findViewById(R.id.dataText);
		networkLayout = (LinearLayout) findViewById(R.id.networkLayout);
		networkBttn = (TextView) findViewById(R.id.networkBttn);
		
		nameEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The hint label covers the empty field and hides once the trimmed text is
				// non-empty, so a field holding only spaces keeps its hint.
				nameHint.setVisibility(s.toString().trim().length() > 0 ? View.GONE : View.VISIBLE); 
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		amountEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				amountHint.setVisibility(s.toString().trim().length() > 0 ? View.GONE : View.VISIBLE); 
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		commitBttn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hideInputMethod();
				String realname = nameEdit.getText().toString().trim();
				String amount = amountEdit.getText().toString().trim();
				// An empty field parses as "0". Example: "5" with min_amount 10 gives 5.0 < 10 and
				// a toast, while "10" passes and the trimmed string, not the float, is submitted.
				float cost = Float.valueOf(TextUtils.isEmpty(amount) ? "0" : amount);
				if(TextUtils.isEmpty(amount)){
					doToast("请输入供养金额");
				}else if(cost < min_amount){
					doToast("供养金额不得小于"+min_amount+"福币");
				}else{
					setTempleData(realname, amount);
				}
			}
		});
		shareDialog.setImageView(R.drawable.image_gongyang_success_share);
		shareDialog.setShareVisitClickListener(new ShareSupportRejoiceDialog.OnVisitShareListener() {
			@Override
			public void onVisitListener(SHARE_MEDIA mShare_meidia) {
				// SMS closes the page without a share; any other platform first fetches share
				// content with isShare false.
				if ( mShare_meidia == SHARE_MEDIA.SMS) {
					setPageClose();
				} else {
					getShareInfo(false, mShare_meidia);
				}
			}
		});
		chongzhiDialog.setMessage("当前余额不足,充值才可以继续供养\n请您去充值");
		chongzhiDialog.setMessageGravity(Gravity.CENTER_HORIZONTAL);
		chongzhiDialog.setNegativeClick("稍后再说", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		chongzhiDialog.setPositiveClick("前去充值", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Opens the top-up page when the balance is too low.
				Intent mIntent = new Intent(SupportTemplePage.this, VoucherCenterPage.class);
				startActivity(mIntent);
			}
		});

		
		networkBttn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retry button for the offline layout; it repeats the whole fetch.
				getTempleData();
			}
		});
		
		getTempleData();
	}
	
	/**获取寺院信息<br>
	 * */
	public void getTempleData(){
		// Offline, the network layout shows and no request is sent; online, it hides and the fetch
		// goes ahead.
		networkLayout.setVisibility(RegHelper.isNetwork(this) ? View.GONE : View.VISIBLE);
		networkLayout.setBackgroundResource(R.color.font_base_white);
		if(RegHelper.isNetwork(this)){
			// The spinner runs until onApplyResult clears it, on success and on failure alike.
			AnimationDrawable mAnimation = (AnimationDrawable) getResources().getDrawable(R.drawable.ic_loading);
			loadImage.setImageDrawable(mAnimation);
			loadImage.setVisibility(View.VISIBLE);
			mAnimation.start();
			
			JSONObject mJson = new JSONObject();
			App mApp = (App) getApplication();
			UserData mUserdata= mApp.getUserData();
			try {
				// With no stored user, empty strings are sent for id and token and the server's
				// reply decides what follows.
				mJson.put("userid", mUserdata == null ? "" : mUserdata.getUserid());
				mJson.put("token", mUserdata == null ? "" : mUserdata.getToken());
				mJson.put("temple_id", temple_id);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Both callbacks go to onApplyResult; the error path passes null so the catch there
			// picks the network message.
			HttpRequest.getInstance().executePost(true, Constants.API_SUPPORT_TEMPLE_GET, mJson, new HttpRequest.ResultListener() {
				@Override
				public void onRightResult(String result) {
					onApplyResult(result);
				}
				@Override
				public void onErrorResult(String errorMsg) {
					onApplyResult(null);
				}
			});
		}
	}
	/**
	 * Parses the fetch reply. A null result throws inside the try and gets the network message, a
	 * malformed body gets the JSON message, and both leave error_code at -1.
	 */
	public void onApplyResult(String result){
		loadImage.setImageDrawable(null);
		loadImage.setVisibility(View.GONE);
		
		String realname = "";
		int error_code = 0;
		int total = 0;
		int gongyanglist = 0;
		String message = "";
		try {
			JSONObject json = new JSONObject(result);
			error_code = json.getInt("error_code");
			message = RegHelper.getJSONString(json, "message");
			// Fields are read only when error_code is 0 and "data" is present; otherwise total and
			// gongyanglist stay 0, which hides the record link.
			if(error_code == 0 && RegHelper.getJSONObjectText(json, "data")){
				json = json.getJSONObject("data");
				realname = RegHelper.getJSONString(json, "realname");
				// Stored in the field, so every later commit check uses the server's minimum.
				min_amount = RegHelper.getJSONInt(json, "min_amount");
				total = RegHelper.getJSONInt(json, "total");
				gongyanglist = RegHelper.getJSONInt(json, "gongyanglist");
			}
		} catch (Exception e) {
			e.printStackTrace();
			error_code = -1;
			message = getResources().getString(result == null ? R.string.network_exception : R.string.json_exception);
		}

		if (error_code == 0) {
			recordText.setVisibility(gongyanglist == 1 ? View.VISIBLE : View.GONE);
			nameHint.setText("(可不填)"); 
			nameEdit.setText(realname);
			if(!TextUtils.isEmpty(realname)){
				// Puts the cursor after the prefilled name.
				nameEdit.setSelection(realname.length());
			}
			amountHint.setText("(最小供养金额为" + min_amount + "福币)");
			msgText.setText("您已累计供养:  "+total+"福币"); 
			serviceText.setText(Html.fromHtml("<font color='#fc9153'>注:  供养福币将全部转交给寺院，寺院或法师会定期公布供养名单。</font>"));
		}else{
			// Code 2 clears the stored user and opens login for a result; the server message is
			// toasted as well.
			if(error_code == 2){
				App mApp = (App) getApplication();
				mApp.setUserData(null);
				Intent mIntent = new Intent(this, LoginPage.class);
				startActivityForResult(mIntent, REQUEST_LOGIN);
			}
			doToast(message);
		}
	}
	
	/**
	 * 提交供养<br>
	 * */
	public void setTempleData(String realname, String amount){
		// Without a network only a toast appears and no dialog or request starts.
		if(!RegHelper.isNetwork(this)){
			doToast(R.string.no_network);
		}else{
			// The loading dialog stays up until onDataResult dismisses it.
			loadDialog.setLoadingMsg("提交中..."); 
			loadDialog.show();
			
			JSONObject mJson = new JSONObject();
			App mApp = (App) getApplication();
			UserData mUserdata= mApp.getUserData();
			try {
				mJson.put("userid", mUserdata == null ? "" : mUserdata.getUserid());
				mJson.put("token", mUserdata == null ? "" : mUserdata.getToken());
				mJson.put("temple_id", temple_id);
				mJson.put("realname", realname);
				// The amount goes out as the typed string.
				mJson.put("amount", amount);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// As with the fetch, a failure passes null so onDataResult shows the network message.
			HttpRequest.getInstance().executePost(true, Constants.API_SUPPORT_TEMPLE_SET, mJson, new HttpRequest.ResultListener() {
				@Override
				public void onRightResult(String result) {
					onDataResult(result);
				}
				@Override
				public void onErrorResult(String errorMsg) {
					onDataResult(null);
				}
			});
		}
	}
	/**
	 * Handles the submit reply and dismisses the loading dialog first, whatever the outcome.
	 */
	public void onDataResult(String result){
		loadDialog.dismiss();
		int error_code = 0;
		String message = "";
		try {
			JSONObject json = new JSONObject(result);
			error_code = json.getInt("error_code");
			message = RegHelper.getJSONString(json, "message");
			if(error_code == 0 && RegHelper.getJSONObjectText(json, "data")){
				json = json.getJSONObject("data");
				// Kept for the share requests that follow a successful offering.
				gongyang_id = RegHelper.getJSONInt(json, "gongyang_id");
			}
		} catch (Exception e) {
			e.printStackTrace();
			error_code = -1;
			message = getResources().getString(result == null ? R.string.network_exception : R.string.json_exception);
		}

		if (error_code == 0) {
			//供养成功
			shareDialog.show();
		}else if(error_code == 3){
			//福币账户余额不足
			chongzhiDialog.show();
		}else{
			// Unlike the fetch path, login here starts without a result, so coming back neither
			// refetches nor resubmits.
			if(error_code == 2){
				((App)getApplication()).setUserData(null);
				Intent mIntent = new Intent(this, LoginPage.class);
				startActivity(mIntent);
			}
			doToast(message);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK login whose "login" extra is true triggers the refetch.
		if(requestCode == REQUEST_LOGIN && resultCode == Activity.RESULT_OK){
			if(data != null && data.getBooleanExtra("login", false)){
				getTempleData();//重新拉取数据
			}
		}
		// Every result is passed on to the share SDK so it can deliver its callbacks.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
		Log.d("result","onActivityResult");
	}
	/**
	 * 获取分享相关信息<br>
	 * @param isShare  是否分享
	 * */
	private void getShareInfo(boolean isShare, SHARE_MEDIA mShare_meidia) {
		// With isShare false it asks for share content for the chosen platform; with true it
		// reports a finished share. Both use the same endpoint and gongyang_id.
		App app = (App) getApplication();
		UserData mUserData = app.getUserData();
		JSONObject req = new JSONObject();
		try {
			req.put("userid", mUserData == null ? "" : mUserData.getUserid());
			req.put("token", mUserData == null ? "" : mUserData.getToken());
			req.put("liveid", gongyang_id);
			req.put("type", 21);
			// 1 marks a completed share and 0 marks a content request.
			req.put("is_success", isShare ? 1 :0);
			req.put("shareto",RegHelper.getShareMeidia(mShare_meidia));
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpRequest.getInstance().executePost(true, Constants.API_SHARE, req, new HttpRequest.ResultListener() {
			@Override
			public void onRightResult(String result) {
				onShareResult(result,isShare,mShare_meidia);
			}
			@Override
			public void onErrorResult(String errorMsg) {
				onShareResult(null,isShare,mShare_meidia);
			}
		});
	}
	
	/**
	 * Content is read only for a successful content request; a successful report does nothing
	 * more, and any failure shows a toast.
	 */
	private void onShareResult(String result, boolean isShare, SHARE_MEDIA mShare_meidia) {
		int error_code = 0;
		String message = "";
		String icon = "";
		try {
			JSONObject json = new JSONObject(result);
			error_code = json.getInt("error_code");
			message = RegHelper.getJSONString(json, "message");
			if (error_code == 0 && RegHelper.getJSONObjectText(json, "data") && !isShare) {
				json = json.getJSONObject("data");
				mShareTitle = RegHelper.getJSONString(json, "title");
				mShareDescription = RegHelper.getJSONString(json, "description");
				icon = RegHelper.getJSONString(json, "icon");
				mShareUrl = RegHelper.getJSONString(json, "weburl");
			}
		} catch (Exception e) {
			e.printStackTrace();
			error_code = -1;
			message = getResources().getString(result == null ? R.string.network_exception : R.string.json_exception);
		}
		if (error_code == 0) {
			//如果是获取信息 则加载信息并发起分享
			if(!isShare){
				// Builds a web card from the reply's URL, title, description and icon, then shares
				// it with the title text through umShareListener.
				mShareImage = new UMImage(this, icon);
				UMWeb web = new UMWeb(mShareUrl);
				web.setTitle(mShareTitle);
				web.setThumb(mShareImage);
				web.setDescription(mShareDescription);
				new ShareAction(SupportTemplePage.this).withText(mShareTitle).withMedia(mShareImage).withMedia(web).setPlatform(mShare_meidia).setCallback(umShareListener).share();
			}
		}else {
			Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Success, failure and cancel each show a toast and close the page; onStart does nothing.
	 */
	private UMShareListener umShareListener = new UMShareListener() {
		@Override
		public void onStart(SHARE_MEDIA share_media) {
		}
		
		@Override
		public void onResult(SHARE_MEDIA platform) {
			Toast.makeText(SupportTemplePage.this, " 分享成功", Toast.LENGTH_SHORT).show();
			// Reports the share back with isShare true before the page closes.
			getShareInfo(true,platform);
			setPageClose();
		}
		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			String error = " 分享失败啦";
			if (t != null) {
				// Adds the throwable's message on a second line when one is given.
				error = error + "\n" + t.getMessage();
			}
			Toast.makeText(SupportTemplePage.this, error, Toast.LENGTH_SHORT).show();
			setPageClose();
		}
		
		@Override
		public void onCancel(SHARE_MEDIA platform) {
			Toast.makeText(SupportTemplePage.this, " 分享取消了", Toast.LENGTH_SHORT).show();
			setPageClose();
		}
	};
	/**
	 * Returns RESULT_OK with "next_anchor" true to the caller and finishes this page.
	 */
	private void setPageClose() {
		Intent intent = new Intent();
		intent.putExtra("next_anchor", true);
		// 设置结果，并进行传送
		this.setResult(RESULT_OK, intent);
		finish();
	}
}
