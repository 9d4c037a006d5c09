package com.brarador.buddhas.pages;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brarador.buddhas.App;
import com.brarador.buddhas.BaseActivity;
import com.brarador.buddhas.R;
import com.brarador.buddhas.UserData;
import com.brarador.buddhas.dialog.CurrencyDialog;
import com.brarador.buddhas.dialog.LoadingDialog;
import com.brarador.buddhas.dialog.OfferingsUnitDialog;
import com.brarador.buddhas.dialog.SelectObject;
import com.brarador.buddhas.object.Constants;
import com.brarador.buddhas.object.HttpRequest;
import com.brarador.buddhas.utils.AppUtils;
import com.brarador.buddhas.utils.RegHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SupportInputDataPage extends BaseActivity {

	private static final int REQUEST_LOGIN = 1;
	private static final int REQUEST_CHANGED_TRIBUTE = 3;
	private static final int REQUEST_COZY = 4;
	
	// 姓名输入
	EditText nameEdit = null;
	// 更换供品
	TextView modifyText = null;
	// 供品名称
	TextView tributeNameText = null;
	// 供品份数和资费
	TextView tributeDayText = null;
	// 表法
	TextView tributeTableText = null;
	// 祈言填写
	EditText contentEdit = null;
	// 修改回向FrameLayout
	FrameLayout huixiangFrame = null;
	// 回向显示
	TextView huixiangText = null;
	// 是否回向
	TextView changedText = null;
	// 需要支付的钱数
	TextView moneyText = null;
	// 提交
	TextView supportText = null;

	// 加载进度条
	ImageView loadImage = null;
	// 加载失败
	LinearLayout dataLayout = null;
	TextView dataText = null;

	// 没有网络
	LinearLayout networkLayout = null;
	TextView networkBttn = null;

	// 进度加载
	LoadingDialog loadDialog = null;
	
	// 消费提示
	CurrencyDialog currencyDialog = null;
	// 充值提示
	CurrencyDialog chongzhiDialog = null;
	// 提供单选
	OfferingsUnitDialog offerDialog = null;

	int temple_id = 0;			// 寺院id
	int size_id = 0;	        // 供养id
	String tribute_name = "";	// 供品名称
	int tribute_amount = 0;     // 供品金额
	String tribute_biaofa = "";	// 表法
	String numsdays = "";		// 每日份数
	int balance = 0;			// 余额
	int is_huixiang = 0;		// 是否需要回向，0不回向 1回向
	boolean isBackSupport = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.support_input_data_page);
		RegHelper.setStatuBarPage(this, findViewById(R.id.statusBarView));
		
		loadDialog = new LoadingDialog(this);
		currencyDialog = new CurrencyDialog(this);
		chongzhiDialog = new CurrencyDialog(this);
		offerDialog = new OfferingsUnitDialog(this);
		
		// 获取寺院id和供养id
		temple_id = getIntent().getExtras().getInt("temple_id", 0);
		size_id = getIntent().getExtras().getInt("size_id");
		isBackSupport = getIntent().getExtras().getBoolean("isBackSupport", false);
		
		// 返回
		ImageView appBack=(ImageView) findViewById(R.id.appBack);
		appBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SupportInputDataPage.this.finish();
			}
		});
		TextView appTitle=(TextView) findViewById(R.id.appTitle);
		appTitle.setText("填写个人信息");
		
		nameEdit = (EditText) findViewById(R.id.nameEdit);
		modifyText = (TextView) findViewById(R.id.modifyText);
		tributeNameText = (TextView) findViewById(R.id.tributeNameText);
		tributeDayText = (TextView) findViewById(R.id.tributeDayText);
		tributeTableText = (TextView) findViewById(R.id.tributeTableText);
		contentEdit = (EditText) findViewById(R.id.contentEdit);
		huixiangFrame = (FrameLayout) findViewById(R.id.huixiangFrame);
		huixiangText = (TextView) findViewById(R.id.huixiangText);
		changedText = (TextView) findViewById(R.id.changedText);
		moneyText = (TextView) findViewById(R.id.moneyText);
		supportText = (TextView) findViewById(R.id.supportText);
		
		loadImage = (ImageView) findViewById(R.id.loadImage);
		dataLayout = (LinearLayout) findViewById(R.id.dataLayout);
		dataText = (TextView) findViewById(R.id.dataText);
		networkLayout = (LinearLayout) findViewById(R.id.networkLayout);
		networkBttn = (TextView) findViewById(R.id.networkBttn);
		
		modifyText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 更换供品
				AppUtils.onUmengEvent(SupportInputDataPage.this, "support_input_replace_tribute");
				Intent intent = new Intent(SupportInputDataPage.this, ChangedTributePage.class);
				intent.putExtra("temple_id", temple_id);
				SupportInputDataPage.this.startActivityForResult(intent, REQUEST_CHANGED_TRIBUTE);
			}
		});
		// 表法
		tributeTableText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SupportInputDataPage.this, WebViewPage.class);
				intent.putExtra("id", size_id);
				intent.putExtra("title", "表法");
				intent.putExtra("url", tribute_biaofa);
				SupportInputDataPage.this.startActivity(intent);
			}
		});
		// 祈言长度限制
		RegHelper.filterLength(this, contentEdit, 200, "祈言文字不能超过100个字符", false, false, true, true);
		
		huixiangText.setText(Html.fromHtml("不需要回向 <font color='#979797'><small>(建议选择不回向，以示尊敬!)</small></font>"));
		final List<SelectObject> huixianglist = new ArrayList<SelectObject>();
		huixianglist.add(new SelectObject(0, "不需要回向"));
		huixianglist.add(new SelectObject(1, "需要回向"));
		changedText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 是否需要回向
				AppUtils.onUmengEvent(SupportInputDataPage.this, "support_input_is_huixiang");
				offerDialog.setOfferingsTitle("是否需要回向");
				offerDialog.setOfferingsButton("确认");
				offerDialog.setDataList(temple_id, 0, huixianglist);
				offerDialog.show();
			}
		});
		
		/**
		 * 回向设置成功
		 */
		offerDialog.setOnSubmitListener(new OfferingsUnitDialog.OnSubmitListener() {
			
			@Override
			public void onSubmit(int type, int id, SelectObject sel) {
				is_huixiang = sel.id;
				if (is_huixiang > 0) {
					huixiangText.setText(Html.fromHtml("需要回向 <font color='#979797'><small>(建议选择不回向，以示尊敬!)</small></font>"));
				} else {
					huixiangText.setText(Html.fromHtml("不需要回向 <font color='#979797'><small>(建议选择不回向，以示尊敬!)</small></font>"));
				}
			}
		});
		
		supportText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 提交
				AppUtils.onUmengEvent(SupportInputDataPage.this, "support_input_submit");
				hideInputMethod();
				String realname = nameEdit.getText().toString().trim();
				String qiyan = contentEdit.getText().toString().trim();
					if(size_id <= 0){
						doToast("请选择供品");
					}else{
						if(loadImage.getVisibility() == View.GONE){
							// 没有错误才可以支付
							currencyDialog.setMessage(Html.fromHtml("<font color='#3c3c3c'>我的账户: <br/>\u3000\u3000\u3000\u3000\u3000</font><font color='#6f2108'>-" + tribute_amount + "</font><font color='#979797'><small>(福币)</small></font>"));
							currencyDialog.show();
						}
					}
			}
		});
		
		currencyDialog.setNegativeClick("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		currencyDialog.setPositiveClick("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				setSubmitData(temple_id, size_id, nameEdit.getText().toString().trim(), contentEdit.getText().toString().trim(), is_huixiang);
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
				Intent intent = new Intent(SupportInputDataPage.this, VoucherCenterPage.class);
				SupportInputDataPage.this.startActivity(intent);
			}
		});
		
		// 重新加载
		networkBttn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getPageData();
			}
		});
		getPageData();
	}

	/**
	 * 获取界面数据
	 */
	public void getPageData(){
		networkLayout.setVisibility(RegHelper.isNetwork(this)? View.GONE : View.VISIBLE);
		if(RegHelper.isNetwork(this)){
			// 进度
			AnimationDrawable frameAnimation = (AnimationDrawable) getResources().getDrawable(R.drawable.ic_loading);
			loadImage.setImageDrawable(frameAnimation);
			loadImage.setVisibility(View.VISIBLE);
			frameAnimation.start();
			
			JSONObject json = new JSONObject();
			App app = (App) getApplication();
			UserData data = app.getUserData();
			try {
				json.put("userid", data == null ? "" : data.getUserid());
				json.put("token", data == null ? "" : data.getToken());
				json.put("temple_id", temple_id);
				json.put("size_id", size_id);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			HttpRequest.getInstance().executePost(true, Constants.API_SUPPORT_SAMBO_THREE, json, new HttpRequest.ResultListener() {
				
				@Override
				public void onRightResult(String response) {
					onPageResult(response);
				}
				
				@Override
				public void onErrorResult(String errorMsg) {
					onPageResult(null);
				}
			});
		}
	}
	
	/**
	 * 获取界面结果
	 */
	public void onPageResult(String response){
		// 停止进度条
		loadImage.setImageDrawable(null);
		loadImage.setVisibility(View.GONE);
		
		String realname = "";
		// 仅用于显示回向Frame，不改变用户的回向选择
		int is_huixiang = 0;
		int error_code = 0;
		String message = "";
		try {
			JSONObject json = new JSONObject(response);
			error_code = json.getInt("error_code");
			message = RegHelper.getJSONString(json, "message");
			if(error_code == 0){
				if(RegHelper.getJSONObjectText(json, "data")){
					json = json.getJSONObject("data");
					realname = RegHelper.getJSONString(json, "realname");
					balance = RegHelper.getJSONInt(json, "balance");
					is_huixiang = RegHelper.getJSONInt(json, "is_huixiang");
					if(RegHelper.getJSONObjectText(json, "gongpin")){
						json = json.getJSONObject("gongpin");
						size_id = RegHelper.getJSONInt(json, "size_id");
						tribute_name = RegHelper.getJSONString(json, "name");
						tribute_biaofa = RegHelper.getJSONString(json, "linkurl");
						tribute_amount = RegHelper.getJSONInt(json, "price");
						numsdays = RegHelper.getJSONString(json, "numsdays");
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			error_code = -1;
			message = getResources().getString(response == null ? R.string.network_exception : R.string.json_exception);
		}
		
		if(error_code == 0){
			// 显示回向Frame
			huixiangFrame.setVisibility(is_huixiang == 1 ? View.VISIBLE : View.GONE);
			
			nameEdit.setText(realname);
			if(!TextUtils.isEmpty(realname)){
				nameEdit.setSelection(realname.length());
			}
			tributeNameText.setText(tribute_name);
			
			// 供品显示每天份数
			tributeDayText.setText(numsdays + "　　" + tribute_amount + "福币");
			// 显示需要多少福币
			moneyText.setText(tribute_amount + "福币");
		}else{
			doToast(message);
			if(error_code == 1){
				setResult(Activity.RESULT_OK, new Intent().putExtra("changeData", true));
				finish();
			}else if(error_code == 2){
				((App)getApplication()).setUserData(null);
				Intent intent = new Intent(this, LoginPage.class);
				startActivityForResult(intent, REQUEST_LOGIN);
			}
		}
	}
	
	/**
	 * 设置提交的数据
	 */
	public void setSubmitData(final int temple_id,final int size_id, final String realname, final String qiyan, final int is_huixiang){
		if(!RegHelper.isNetwork(this)){
			doToast(R.string.no_network);
		}else{
			loadDialog.setLoadingMsg("提交中...");
			loadDialog.show();
			JSONObject json = new JSONObject();
			App app = (App) getApplication();
			UserData data = app.getUserData();
			try {
				json.put("userid", data == null ? "" : data.getUserid());
				json.put("token", data == null ? "" : data.getToken());
				json.put("temple_id", temple_id);
				json.put("size_id", size_id);
				json.put("realname", realname);
				json.put("qiyan", qiyan);
				json.put("is_huixiang", is_huixiang);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			HttpRequest.getInstance().executePost(true, Constants.API_SUPPORT_SAMBO_SUBMIT, json, new HttpRequest.ResultListener() {
				
				@Override
				public void onRightResult(String response) {
					onSubmitResult(response, realname);
				}
				
				@Override
				public void onErrorResult(String errorMsg) {
					onSubmitResult(null, realname);
				}
			});
		}
	}
	
	/**
	 * 获取提交结果
	 */
	public void onSubmitResult(String response, String realname){
		loadDialog.dismiss();
		int error_code = 0;
		String message = "";
		String gid = "";
		try {
			JSONObject json = new JSONObject(response);
			error_code = json.getInt("error_code");
			message = RegHelper.getJSONString(json, "message");
			if(error_code == 0){
				if(RegHelper.getJSONObjectText(json, "data")){
					json = json.getJSONObject("data");
					gid = RegHelper.getJSONString(json, "gid");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			error_code = -1;
			message = getResources().getString(response == null ? R.string.network_exception : R.string.json_exception);
		}
		
		if(error_code == 0){
			// to供养成功提示
			Intent intent = new Intent(this, CozyPromptPage.class);
			intent.putExtra("realename", realname);
			intent.putExtra("gid", gid);
			intent.putExtra("isBackSupport", isBackSupport);
			this.startActivityForResult(intent, REQUEST_COZY);
		}else{
			if(error_code == 3){
				// 余额不足，前往充值
				chongzhiDialog.show();
			}else{
				if(error_code == 2){
					// code: 2 表示未登录
					((App)getApplication()).setUserData(null);
					Intent intent = new Intent(this, LoginPage.class);
					this.startActivity(intent);
				}
				doToast(message);
			}
		}
	}
	
	/**
	 * 获取返回的结果
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		if(requestCode == REQUEST_LOGIN && resultCode == Activity.RESULT_OK){
			if(data != null && data.getBooleanExtra("login", false)){
				getPageData();
			}
		}
		if(requestCode == REQUEST_CHANGED_TRIBUTE && resultCode == Activity.RESULT_OK) {
			if (data != null && data.getBooleanExtra("request_ok", false)) {
				size_id = data.getExtras().getInt("id");
				getPageData();
			}
		}
		if(requestCode == REQUEST_COZY && resultCode == Activity.RESULT_OK){
			// 供养成功提示，返回成功改变
			if (data != null && data.getBooleanExtra("request_ok", false)) {
				setResult(Activity.RESULT_OK, data);
				finish();
			}
		}
	}
}
