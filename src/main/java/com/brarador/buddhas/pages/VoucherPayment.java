/*
 * Shows a picker of payment methods for one purchase, whose id, amount and price come from the
 * launching intent, then places the order and hands it to the chosen payment channel. On start
 * getPayment fetches the methods, and onPaymentResult parses them into datalist, preselects typeid
 * 1 and binds them to PaymentAdapter, whose check images route taps to setItemSelected. The
 * confirm button passes the selected entry to getRechargeSuccess, which posts the order;
 * onRechargeResult then dispatches on typeid to the Alipay SDK, the WeChat SDK, a web page
 * activity, or a second server call through setPayGuanchan. WeChat and Alipay outcomes return as
 * broadcasts to WXBroadcastReceiver, which relays them into a pay-back broadcast that ends the
 * screen with a paySuccess result.
 */
package com.brarador.buddhas.pages;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brarador.buddhas.App;
import com.brarador.buddhas.BaseActivity;
import com.brarador.buddhas.R;
import com.brarador.buddhas.UserData;
import com.brarador.buddhas.dialog.LoadingDialog;
import com.brarador.buddhas.object.Constants;
import com.brarador.buddhas.object.HttpRequest;
import com.brarador.buddhas.pay.AlipayUtils;
import com.brarador.buddhas.pay.WXPayUtils;
import com.brarador.buddhas.tencent.base.TCUtils;
import com.brarador.buddhas.utils.RegHelper;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VoucherPayment extends BaseActivity {

	TextView moneyText = null;
	ListView listView = null;
	ImageView loadImage = null;
	
	LinearLayout dataLayout = null;
	ImageView dataImage = null;
	TextView dataText = null;
	
	/**
	 * Shown only while the device is offline; networkBttn inside it retries getPayment.
	 */
	LinearLayout networkLayout = null;
	TextView networkBttn = null;
	
	Button comtBttn = null;
	
	/**
	 * Modal loader shown while the order is submitted and dismissed by onRechargeResult or
	 * onGuanchanResult.
	 */
	LoadingDialog loadDialog = null;
	
	/**
	 * Stays null until the first response arrives, which the confirm handler checks for; each
	 * onPaymentResult then replaces it with a new list.
	 */
	List<PaymentObject> datalist = null;
	
	/**
	 * Created on the first successful load and reused afterwards through updateListData.
	 */
	PaymentAdapter payAdapter = null;
	
	IWXAPI wxApi = null;
	/**
	 * Registered in onCreate and unregistered in onDestroy.
	 */
	WXBroadcastReceiver mReceiver = null;
	
	/**
	 * id is sent as pay_id, amount only appears in the label, price is shown and is sent only when
	 * fromtype is 20.
	 */
	int id = -1;
	String amount = null;
	String price = null;
	int fromtype = 0;
	
	/**
	 * Both request codes equal 1, so a result for either request is tested by both branches of
	 * onActivityResult.
	 */
	private static final int REQUEST_LOGIN = 1;
	private static final int REQUEST_PAY = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.voucher_payment_page);
		
		RegHelper.setStatuBarPage(this, findViewById(R.id.statusBarView));
		
		loadDialog = new LoadingDialog(this);
		
		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID");
		// The app id is registered with the WeChat SDK before any pay request goes through wxApi.
		wxApi.registerApp("YOUR_WEIXIN_APP_ID");
		
		// Listens for the WeChat result action and the pay-back action; on API 33 and later it is
		// registered as not exported, so only broadcasts from this app reach it.
		mReceiver = new WXBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(App.INDEX_WEIXIN_PAY);
		filter.addAction(App.INDEX_PAY_BACK);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mReceiver, filter);
		}
		
		// The launching intent must carry extras, because getExtras is dereferenced directly;
		// missing keys give 0 or null.
		id = getIntent().getExtras().getInt("id");
		amount = getIntent().getExtras().getString("amount");
		price = getIntent().getExtras().getString("price");
		fromtype = getIntent().getIntExtra("fromtype", 0);
		
		ImageView appBack = (ImageView) findViewById(R.id.appBack);
		appBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		TextView appTitle = (TextView) findViewById(R.id.appTitle);
		appTitle.setText("选择支付方式");
		
		moneyText = (TextView)findViewById(R.id.moneyText);
		listView = (ListView)findViewById(R.id.listView);
		loadImage = (ImageView)findViewById(R.id.loadImage);
		
		dataLayout = (LinearLayout)findViewById(R.id.dataLayout);
		dataImage = (ImageView)findViewById(R.id.dataImage);
		dataText = (TextView)findViewById(R.id.dataText);
		networkLayout = (LinearLayout)findViewById(R.id.networkLayout);
		networkBttn = (TextView)findViewById(R.id.networkBttn);
		comtBttn = (Button)findViewById(R.id.comtBttn);
		
		networkBttn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getPayment();
			}
		});
		
		// Price in large dark red, followed by a purchase note built from amount unless fromtype
		// is 20; for example price 30, amount 300 and fromtype 0 show 30 and then the note with
		// 300.
		moneyText.setText(Html.fromHtml("<font color='#6f2108'><big><big><big><big>"+ price +"</big></big></big></big></font><font color='#fc9153'></font> "
				+(fromtype == 20? "":("(购买"+amount+"福币)"))));
		comtBttn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Takes the last entry flagged as selected; setItemSelected keeps at most one
				// flagged, though the preselection in onPaymentResult can flag several.
				PaymentObject payData = null;
				if (datalist != null) {
					for (PaymentObject item : datalist) {
						if (item.isSelected)
							payData = item;
					}
				}
				if (payData == null) {
					VoucherPayment.this.doToast("请选择支付方式");
				}else if (payData.typeid == 2 && !isWeiXinClientAvailable()) {
					VoucherPayment.this.doToast("您尚未安装微信或者安装的微信版本不支持");
				}else {
					getRechargeSuccess(payData);
				}
			}
		});
		
		getPayment();
	}
	
	/**
	 * Radio-style selection: flags only the tapped entry by identity, clears the rest and redraws;
	 * it needs datalist and payAdapter set, which holds because only adapter rows call it.
	 */
	private void setItemSelected(PaymentObject item) {
		for (PaymentObject payData : datalist) {
			payData.isSelected = (payData == item);
		}
		payAdapter.updateListData(datalist);
	}
	
	/**
	 * When offline it only reveals the retry panel; when online it starts the spinner and posts an
	 * empty JSON body, and both callbacks funnel into onPaymentResult, the error one with null.
	 */
	public void getPayment() {
		networkLayout.setVisibility(RegHelper.isNetwork(this)?View.GONE:View.VISIBLE);
		networkLayout.setBackgroundColor(this.getResources().getColor(R.color.font_base_white));
		if (RegHelper.isNetwork(this)) {
			AnimationDrawable animationDrawable = (AnimationDrawable) this.getResources().getDrawable(R.drawable.ic_loading);
			loadImage.setImageDrawable(animationDrawable);
			loadImage.setVisibility(View.VISIBLE);
			animationDrawable.start();
			
			JSONObject json = new JSONObject();
			
			HttpRequest.getInstance().executePost(true, Constants.API_MY_PAYMENT , json, new HttpRequest.ResultListener() {
				@Override
				public void onRightResult(String retmsg) {
					onPaymentResult(retmsg);
				}
				
				@Override
				public void onErrorResult(String errorResult) {
					onPaymentResult(null);
				}
			});
		}
	}
	
	/**
	 * A null retmsg makes the JSONObject constructor throw, so the catch picks the network
	 * message; a malformed body picks the JSON message instead.
	 */
	public void onPaymentResult(String retmsg) {
		loadImage.setImageDrawable(null);
		loadImage.setVisibility(View.GONE);
		
		int error_code = -1;
		String message = null;
		// Reset before parsing, so a failed load leaves datalist empty rather than null and the
		// confirm button then asks for a method.
		datalist = new ArrayList<PaymentObject>();
		try{			
			JSONObject json = new JSONObject(retmsg);
			error_code 	= json.getInt("error_code");
			message 		= RegHelper.getJSONString(json, "message");
			
			if (error_code == 0) {
				String dataText 		= RegHelper.getJSONArrayText(json, "data");
				
				JSONArray dataarray = new JSONArray(dataText);
				
				// Every entry is kept whatever its isshow value.
				for (int i = 0; i < dataarray.length(); i++) {
					JSONObject object = dataarray.getJSONObject(i);
					
					int typeid 		= RegHelper.getJSONInt(object, "typeid");
					String name 	= RegHelper.getJSONString(object, "name");
					int isshow 		= RegHelper.getJSONInt(object, "isshow");
					
					PaymentObject data = new PaymentObject(typeid, name, isshow);
					datalist.add(data);
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
			error_code = -1;
			message = this.getResources().getString(retmsg == null?R.string.network_exception:R.string.json_exception);
		}
		
		if (error_code == 0) {
			for (PaymentObject payment : datalist) {
				// Preselects the typeid 1 entries; if none has typeid 1, nothing starts selected.
				payment.isSelected = (payment.typeid == 1);
			}
			if(payAdapter == null){
				payAdapter = new PaymentAdapter(this, datalist);
				listView.setAdapter(payAdapter);
			}else{
				payAdapter.updateListData(datalist);
			}
		}else{
			// Error code 2 clears the stored user and opens LoginPage for a result; a RESULT_OK
			// with data then reloads the methods in onActivityResult.
			if(error_code == 2){
				((App)getApplication()).setUserData(null);
				Intent intent = new Intent(VoucherPayment.this, LoginPage.class);
				startActivityForResult(intent, REQUEST_LOGIN);
			}
			VoucherPayment.this.doToast(message);
		}
	}
	
	/**
	 * Offline only toasts; otherwise it builds the order payload from the stored user, and both
	 * callbacks reach onRechargeResult with the same payData.
	 */
	public void getRechargeSuccess(final PaymentObject payData) {
		if (!RegHelper.isNetwork(this)) {
			doToast(R.string.no_network);
		}else {
			loadDialog.setLoadingMsg("提交中...");
			loadDialog.show();
			
			JSONObject json = new JSONObject();
			App application = (App)getApplication();
			UserData user = application.getUserData();
			try {
				json.put("userid", user.getUserid());
				json.put("token", user.getToken());
				json.put("pay_id", id);
				// Price is sent only for fromtype 20, the same case in which the label omits the
				// amount.
				if (fromtype == 20) json.put("price", price);
				json.put("phonetype", 2);
				json.put("paytype", payData.typeid);
				json.put("fromtype", fromtype);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			HttpRequest.getInstance().executePost(false, Constants.API_PAY_RONGBAO_CREATE_ORDER, json, new HttpRequest.ResultListener() {
				@Override
				public void onRightResult(String retmsg) {
					onRechargeResult(retmsg, payData);
				}
				
				@Override
				public void onErrorResult(String errorResult) {
					onRechargeResult(null, payData);
				}
			});
		}
	}

	/**
	 * Channel fields default to empty strings, so a field absent from the response reaches the SDK
	 * as an empty value rather than null.
	 */
	public void onRechargeResult(String retmsg, final PaymentObject payData) {
		loadDialog.dismiss();
		
		int error_code = -1;
		String message = null;
		
		String alipay_date = "";
		
		// 微信支付
		String appId = "";
		String noncestr = "";
		String packAge = "";
		String partnerid = "";
		String prepayid = "";
		String timestamp = "";
		String sign = "";
		String pay_id = "";
		String pay_no = "";
		
		// 融宝网关
		String order_no = "";
		
		try{			
			JSONObject json = new JSONObject(retmsg);
			error_code 	= json.getInt("error_code");
			message 	= RegHelper.getJSONString(json, "message");
			
			if (error_code == 0) {
				// Channel fields are read only when this helper reports usable data; otherwise
				// every field stays empty while error_code 0 still goes on to dispatch.
				boolean isDataText 	= RegHelper.getJSONObjectText(json, "data");
				if (isDataText) {
					if (payData.typeid == 1) {
						// Alipay receives the whole data value as one order string for payV2.
						alipay_date 		= RegHelper.getJSONString(json, "data");
					}else if (payData.typeid == 2) {
						// WeChat needs the nested object's signing fields, which are later passed
						// to WXPayUtils in its own argument order.
						json = json.getJSONObject("data");
						appId 			= RegHelper.getJSONString(json, "appid");
						noncestr 		= RegHelper.getJSONString(json, "noncestr");
						packAge 		= RegHelper.getJSONString(json, "package");
						partnerid 		= RegHelper.getJSONString(json, "partnerid");
						prepayid 		= RegHelper.getJSONString(json, "prepayid");
						timestamp 		= RegHelper.getJSONString(json, "timestamp");
						sign 			= RegHelper.getJSONString(json, "sign");
						pay_id 			= RegHelper.getJSONString(json, "pay_id");
						pay_no 			= RegHelper.getJSONString(json, "pay_no");
					}else if (payData.typeid == 3) {
						json = json.getJSONObject("data");
						order_no 		= RegHelper.getJSONString(json, "order_no");
					}else if (payData.typeid == 100) {		// 关禅支付
						json = json.getJSONObject("data");
						order_no 		= RegHelper.getJSONString(json, "order_no");
					}
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
			error_code = -1;
			message = this.getResources().getString(retmsg == null?R.string.network_exception:R.string.json_exception);
		}
		
		// Alipay reports back through alipayListener, WeChat through an INDEX_WEIXIN_PAY
		// broadcast, typeid 3 through onActivityResult with REQUEST_PAY, and typeid 100 through a
		// second request; any other typeid, 4 included, only gets a toast.
		if (error_code == 0) {
			if (payData.typeid == 1) {
				AlipayUtils.newInstance(this, alipayListener).payV2(alipay_date);
			}else if (payData.typeid == 2) {
				WXPayUtils.newInstance(this).pay(wxApi, appId, partnerid, prepayid, packAge, noncestr, timestamp, sign);
			}else if (payData.typeid == 3) {
				loadDialog.dismiss();
				
				Intent intent = new Intent(this, RongBaoWebView.class);
				intent.putExtra("order_no", order_no);
				startActivityForResult(intent, REQUEST_PAY);
			}else if (payData.typeid == 100) {
				setPayGuanchan(order_no);
			} else{
				loadDialog.dismiss();
				doToast("暂未添加");
			}
		}else{
			loadDialog.dismiss();
			// Here LoginPage is started without a result, so after logging in the user must press
			// confirm again.
			if(error_code == 2){
				((App)getApplication()).setUserData(null);
				Intent intent = new Intent(VoucherPayment.this, LoginPage.class);
				startActivity(intent);
			}
			VoucherPayment.this.doToast(message);
		}
	}
	
	// 关禅支付
	public void setPayGuanchan(String order_no) {
		JSONObject json = new JSONObject();
		App application = (App)getApplication();
		UserData user = application.getUserData();
		try {
			json.put("userid", user.getUserid());
			json.put("token", user.getToken());
			json.put("order_no", order_no);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		HttpRequest.getInstance().executePost(true, Constants.API_RECHARGE_DEFAULT, json, new HttpRequest.ResultListener() {
			@Override
			public void onRightResult(String retmsg) {
				onGuanchanResult(retmsg);
			}
			
			@Override
			public void onErrorResult(String errorResult) {
				onGuanchanResult(null);
			}
		});
	}
	
	public void onGuanchanResult(String retmsg) {
		loadDialog.dismiss();
		
		int error_code = -1;
		String message = null;
		try{			
			JSONObject json = new JSONObject(retmsg);
			error_code 	= json.getInt("error_code");
			message = RegHelper.getJSONString(json, "message");
		}catch (Exception e) {
			e.printStackTrace();
			error_code = -1;
			message = this.getResources().getString(retmsg == null?R.string.network_exception:R.string.json_exception);
		}
		
		// Success closes the screen with the same paySuccess result that setPayBack produces.
		if (error_code == 0) {
			Intent intent = new Intent();
			intent.putExtra("paySuccess", true);
            setResult(RESULT_OK, intent);
            finish();
		}else{
			if(error_code == 2){
				((App)getApplication()).setUserData(null);
				Intent intent = new Intent(VoucherPayment.this, LoginPage.class);
				startActivity(intent);
			}
			VoucherPayment.this.doToast(message);
		}
	}
	
	private boolean isWeiXinClientAvailable () {
		// True only when the SDK object exists, the client is installed and the client supports
		// the API.
		return wxApi != null && wxApi.isWXAppInstalled() && wxApi.isWXAppSupportAPI() ;
	}
	
	@Override
    protected void onActivityResult (int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_LOGIN && resultCode == RESULT_OK && data != null) {
    		getPayment();
    	}
		// A payment page result without paySuccess true leaves this screen open so another method
		// can be tried.
		if (requestCode == REQUEST_PAY && resultCode == RESULT_OK && data != null) {
			boolean paySuccess = data.getBooleanExtra("paySuccess", false);
			
			if (paySuccess) {
				setResult(RESULT_OK, data);
				finish();
			}
        }
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Pairs with the registration in onCreate; without it the receiver would outlive the
		// activity.
		unregisterReceiver(mReceiver);
	}
	
	/**
	 * 微信支付广播
	 */
	class WXBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(App.INDEX_WEIXIN_PAY)) {
				Bundle extra = intent.getExtras();
				// getInt returns 0 for a missing key, so a result broadcast without errCode is
				// handled as a success.
				int errCode = extra.getInt("errCode");
				// 支付失败errCode为 -1 ,用户取消为 -2, 拒绝为 -4, 支付成功为0
				if (errCode == 0) {		// 支付成功
					Toast.makeText(VoucherPayment.this, "支付成功", Toast.LENGTH_LONG).show();
					Intent intentS = new Intent(App.INDEX_PAY_BACK);
		        	sendBroadcast(intentS);
				}
				else if(errCode == -2){		// 取消支付
					Toast.makeText(VoucherPayment.this, "支付取消", Toast.LENGTH_LONG).show();
					Intent intentS = new Intent(App.INDEX_PAY_BACK);
		        	sendBroadcast(intentS);
				}
				else if(errCode == -4){
					Toast.makeText(VoucherPayment.this, "支付被拒绝", Toast.LENGTH_LONG).show();
				}
				else{
					Toast.makeText(VoucherPayment.this, "支付返回", Toast.LENGTH_LONG).show();
					Intent intentS = new Intent(App.INDEX_PAY_BACK);
		        	sendBroadcast(intentS);
				}
			}

			// A separate check rather than an else, because the pay-back action also arrives from
			// alipayListener and from the branches above.
			if (intent.getAction().equals(App.INDEX_PAY_BACK)) {
				setPayBack();
			}
		}
	}
	
	/**
	 * Success, verification and cancellation all toast and send the pay-back broadcast that closes
	 * the screen; failure only toasts, so another method can be chosen.
	 */
	AlipayUtils.AlipayListener alipayListener = new AlipayUtils.AlipayListener() {
		
		@Override
		public void onSuccess(String paysuccess) {
			VoucherPayment.this.doToast(paysuccess);
			
			Intent intentS = new Intent(App.INDEX_PAY_BACK);
        	sendBroadcast(intentS);
		}
		
		@Override
		public void onVerification(String payverification) {
			VoucherPayment.this.doToast(payverification);
			
			Intent intentS = new Intent(App.INDEX_PAY_BACK);
        	sendBroadcast(intentS);
		}
		
		@Override
		public void onFail(String failure) {
			VoucherPayment.this.doToast(failure);
		}
		
		@Override
		public void onCancel(String cancel) {
			VoucherPayment.this.doToast(cancel);
			
			Intent intentS = new Intent(App.INDEX_PAY_BACK);
        	sendBroadcast(intentS);
		}
	};
	
	/**
	 * Every path into this method, cancellation included, yields the same paySuccess true result.
	 */
	private void setPayBack() {
		Intent intent = new Intent();
		intent.putExtra("paySuccess", true);
        setResult(RESULT_OK, intent);
        finish();
	}
	
	/**
	 * Keeps its own reference to the list, which updateListData swaps out before redrawing.
	 */
	class PaymentAdapter extends BaseAdapter {

		Context context = null;
		List<PaymentObject> datalist = null;
		
		public PaymentAdapter(Context context, List<PaymentObject> datalist) {
			this.context = context;
			this.datalist = datalist;
		}
		
		public void updateListData(List<PaymentObject> datalist) {
			this.datalist = datalist;
			
			this.notifyDataSetChanged();
		}
		
		@Override
		public int getCount() {
			return datalist.size();
		}
		
		@Override
		public Object getItem(int position) {
			return datalist.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;

			// Inflates and caches the row's child views only when no recycled view is offered;
			// recycled rows reuse the holder stored in the tag.
			if (convertView == null) {
				holder = new ViewHolder();

				convertView = LayoutInflater.from(context).inflate(R.layout.item_voucher_payment, null);
				holder.payImg = (ImageView) convertView.findViewById(R.id.payImg);
				holder.concernText = (TextView) convertView.findViewById(R.id.concernText);
				holder.checkImg = (ImageView) convertView.findViewById(R.id.checkImg);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final PaymentObject pay = datalist.get(position);
			
			// Typeids 3 and 4 share the bank icon; other typeids, such as 100, get no image from
			// this method.
			if (pay.typeid == 1) {
				TCUtils.showCirclepicWithUrl(context, holder.payImg, "", R.drawable.pay_alipay_img);
			}else if (pay.typeid == 2) {
				TCUtils.showCirclepicWithUrl(context, holder.payImg, "", R.drawable.pay_weixin_img);
			}else if (pay.typeid == 3) {
				TCUtils.showCirclepicWithUrl(context, holder.payImg, "", R.drawable.pay_bank_img);
			}else if (pay.typeid == 4) {
				TCUtils.showCirclepicWithUrl(context, holder.payImg, "", R.drawable.pay_bank_img);
			}
			holder.concernText.setText(pay.name);
			holder.checkImg.setSelected(pay.isSelected);
			// Reattached on every bind so the listener captures the entry of the row currently
			// shown.
			holder.checkImg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setItemSelected(pay);
				}
			});
			return convertView;
		}
		
		class ViewHolder {
			ImageView payImg;
			TextView concernText;
			ImageView checkImg;
		}
	}
	
	/**
	 * One payment method from the server; typeid chooses the icon, the paytype sent with the order
	 * and the dispatch in onRechargeResult, while isSelected is screen state that starts false.
	 */
	class PaymentObject {

		int typeid;
		String name;
		int isshow;
		boolean isSelected;
		
		public PaymentObject(int typeid, String name, int isshow) {
			this.typeid = typeid;
			this.name = name;
			this.isshow = isshow;
			isSelected = false;
		}
	}
}
