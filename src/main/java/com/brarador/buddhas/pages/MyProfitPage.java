/*
 * Shows the supporter's earnings: a balance and a list of earning records fetched from the server,
 * with a button to withdraw. getProfitMoney sends the userid and token, onProfitResult parses the
 * reply, fills moneyText and hands a new list to ProfitAdapter, and tapping a row opens
 * ProfitDetailsPage with that record's id. An expired token clears the stored user and starts
 * LoginPage, and onActivityResult reloads the data after a successful login or withdrawal. The
 * venerate value read at start is only passed on to WithdrawalsPage.
 */
package com.brarador.buddhas.pages;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brarador.buddhas.App;
import com.brarador.buddhas.BaseActivity;
import com.brarador.buddhas.R;
import com.brarador.buddhas.UserData;
import com.brarador.buddhas.dialog.LoadingDialog;
import com.brarador.buddhas.dialog.PromptDialog;
import com.brarador.buddhas.object.Constants;
import com.brarador.buddhas.object.HttpRequest;
import com.brarador.buddhas.utils.RegHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Function:供奉者-我的收益
 * <br/>
 */
public class MyProfitPage extends BaseActivity {

	TextView moneyText = null;
	ListView listView = null;
	
	ImageView loadImage = null;
	LinearLayout dataLayout = null;
	ImageView dataImage = null;
	TextView dataText = null;
	
	LinearLayout networkLayout = null;
	TextView networkBttn = null;
	
	LoadingDialog loadDialog = null;
	PromptDialog promptDialog = null;
	
	/**
	 * Stays null until the first code-0 reply; rows exist only once the adapter is set, which
	 * happens in that same branch, so the row click listener never sees it null.
	 */
	List<ProfitObject> datalist = null;
	ProfitAdapter profitAdapter = null;
	
	private static final int REQUEST_LOGIN = 0x01;
	private static final int REQUEST_WITHDRAWALS = 0x02;
	
	/**
	 * Read from the starting intent in onCreate and only forwarded to WithdrawalsPage.
	 */
	int venerate = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_profit_page);
		
		RegHelper.setStatuBarPage(this, findViewById(R.id.statusBarView));
		
		promptDialog = new PromptDialog(this);
		loadDialog = new LoadingDialog(this);
		
		// getExtras() is used without a check, so the starting intent must carry extras; a missing
		// venerate key gives 0.
		venerate = getIntent().getExtras().getInt("venerate");
		
		ImageView appBack = (ImageView) findViewById(R.id.appBack);
		appBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.appTitle)).setText("我的扶持");
		
		TextView appRightText = (TextView) findViewById(R.id.appRightText);
		appRightText.setVisibility(View.VISIBLE);
		appRightText.setText("我要提现");
		
		moneyText = (TextView) findViewById(R.id.moneyText);
		listView = (ListView) findViewById(R.id.listView);
		
		loadImage = (ImageView) findViewById(R.id.loadImage);
		dataLayout = (LinearLayout) findViewById(R.id.dataLayout);
		dataImage = (ImageView) findViewById(R.id.dataImage);
		dataText = (TextView) findViewById(R.id.dataText);
		
		networkLayout = (LinearLayout) findViewById(R.id.networkLayout);
		networkBttn = (TextView) findViewById(R.id.networkBttn);
		
		appRightText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				App app = (App) getApplication();
				UserData data = app.getUserData();
				// Only a logged-in user with no phone is sent to bind one first (typeid 4); with
				// no stored user, or with a phone, the withdrawal page opens and its result is
				// awaited.
				if(data != null && TextUtils.isEmpty(data.getUserphone())){
					Intent it = new Intent(MyProfitPage.this, BindingPhonePage.class);
					it.putExtra("typeid", 4);
					startActivity(it);
				}else{
					Intent it = new Intent(MyProfitPage.this, WithdrawalsPage.class);
					it.putExtra("fromtype", 0);
					it.putExtra("venerate", venerate);
					// Started for a result so onActivityResult can reload the balance after a
					// withdrawal.
					startActivityForResult(it, REQUEST_WITHDRAWALS);
				}
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// datalist is replaced only on a code-0 reply, together with the adapter's list, so
				// the index matches the rows on screen.
				ProfitObject profit = datalist.get(position);
				Intent it = new Intent(MyProfitPage.this, ProfitDetailsPage.class);
				it.putExtra("id", profit.id);
				startActivity(it);
			}
		});
		// The retry button on the no-network layer reruns the same load.
		networkBttn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getProfitMoney();
			}
		});
		
		getProfitMoney();
	}
	
	/**
	 * 供奉者-我的收益
	 */
	public void getProfitMoney(){
		// The no-network layer is shown when there is no connection and hidden otherwise, and its
		// background is reset to font_base_white on every call.
		networkLayout.setVisibility(RegHelper.isNetwork(this) ? View.GONE : View.VISIBLE);
		networkLayout.setBackgroundColor(getResources().getColor(R.color.font_base_white));
		
		if(RegHelper.isNetwork(this)){
			// The loading animation runs until onProfitResult clears it; with no network nothing
			// is sent and the animation is never started.
			AnimationDrawable anim = (AnimationDrawable) getResources().getDrawable(R.drawable.ic_loading);
			loadImage.setImageDrawable(anim);
			loadImage.setVisibility(View.VISIBLE);
			anim.start();
			
			JSONObject body = new JSONObject();
			App app = (App) getApplication();
			UserData data = app.getUserData();
			try {
				body.put("userid", data == null ? "" : data.getUserid());
				body.put("token", data == null ? "" : data.getToken());
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// The error callback passes null so onProfitResult can pick the network message
			// instead of the parse message.
			HttpRequest.getInstance().executePost(true, Constants.API_MY_EARNINGS, body,new HttpRequest.ResultListener() {
				@Override
				public void onRightResult(String msg) {
					onProfitResult(msg);
				}
				
				@Override
				public void onErrorResult(String msg) {
					onProfitResult(null);
				}
			});
		}
	}
	
	public void onProfitResult(String response){
		loadImage.setImageDrawable(null);
		loadImage.setVisibility(View.GONE);
		
		// code stays -1 unless error_code is read, so any parse failure ends in the error branch
		// below.
		int code = -1;
		String msg = "";
		String balance = "";
		// A new list is built on every reply, even a failed one, but only a code-0 reply passes it
		// to the page and the adapter.
		List<ProfitObject> datalist = new ArrayList<MyProfitPage.ProfitObject>();
		
		try {
			JSONObject json = new JSONObject(response);
			code = json.getInt("error_code");
			msg = RegHelper.getJSONString(json, "message");
			// When the code is 0 but data is absent, balance and the list stay empty, so the page
			// shows a blank balance and no rows.
			if(code == 0 && RegHelper.getJSONObjectText(json, "data")){
				json = json.getJSONObject("data");
				balance = RegHelper.getJSONString(json, "balance");
				
				// If the text from getJSONArrayText is not a valid array the constructor throws,
				// and the catch turns the whole reply into an error even though error_code was 0.
				JSONArray array = new JSONArray(RegHelper.getJSONArrayText(json, "list"));
				for (int i = 0; i < array.length(); i++) {
					JSONObject tmpjson = array.getJSONObject(i);
					datalist.add(new ProfitObject(RegHelper.getJSONInt(tmpjson, "id"), 
							RegHelper.getJSONString(tmpjson, "date"), 
							RegHelper.getJSONString(tmpjson, "amount"),
							RegHelper.getJSONFloat(tmpjson, "amount1"),
							RegHelper.getJSONString(tmpjson, "content")));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			
			code = -1;
			// The catch overrides whatever code was read; a null response gives network_exception
			// and any other failed text gives json_exception.
			msg = getResources().getString(response == null ? R.string.network_exception : R.string.json_exception);
		}
		
		if(code == 0){
			moneyText.setText(balance);
			this.datalist = datalist;
			
			// The adapter is built on the first success and reused after, so later reloads only
			// swap its list.
			if(profitAdapter == null){
				profitAdapter = new ProfitAdapter(MyProfitPage.this, datalist);
				listView.setAdapter(profitAdapter);
			}else{
				profitAdapter.updateListData(datalist);
			}
		}else{
			// Code 2 clears the stored user and opens LoginPage; the reply's message is still
			// toasted below, as for every other nonzero code.
			if(code == 2){//token过期，重新登录
				App app = (App) getApplication();
				app.setUserData(null);
				//这里执行一次登录操作
				
				Intent it = new Intent(MyProfitPage.this, LoginPage.class);
				startActivityForResult(it, REQUEST_LOGIN);
			}
			doToast(msg);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A login result reloads only when the returned intent exists and carries login=true.
		if(requestCode == REQUEST_LOGIN && resultCode == RESULT_OK){
			boolean boo = data != null && data.getBooleanExtra("login", false);
			if(boo){
				getProfitMoney();
			}
		}
		// A withdrawal result reloads only when the returned intent carries drawals=true.
		if(requestCode == REQUEST_WITHDRAWALS && resultCode == RESULT_OK){
			if(data.getBooleanExtra("drawals", false)){
				getProfitMoney();
			}
		}
	}

	/**
	 * Keeps its own reference to the list it is given; updateListData swaps that reference and
	 * redraws the rows.
	 */
	class ProfitAdapter extends BaseAdapter{
		
		Context context = null;
		List<ProfitObject> datalist = null;
		
		public ProfitAdapter(Context context,List<ProfitObject> datalist){
			this.context = context;
			this.datalist = datalist;
		}
		
		public void updateListData(List<ProfitObject> datalist){
			this.datalist = datalist;
			notifyDataSetChanged();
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
			// Row ids are just positions; the row click listener reads the record's own id from
			// datalist instead.
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			// Row views are recycled: a layout is inflated and its ViewHolder stored as the tag
			// only when no old view is passed in.
			if(convertView == null){
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.item_my_profit, null);
				
				holder.timeText = (TextView) convertView.findViewById(R.id.timeText);
				holder.amountText = (TextView) convertView.findViewById(R.id.amountText);
				holder.symbolText = (TextView) convertView.findViewById(R.id.symbolText);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			final ProfitObject profit = datalist.get(position);
			holder.timeText.setText(profit.date);
			// The info symbol appears only for records with content text.
			holder.symbolText.setVisibility(TextUtils.isEmpty(profit.content) ? View.GONE : View.VISIBLE);
			// Example: amount "10" with amount1 5 shows "10+5.0", since a float joins a string
			// with its decimal; an amount1 of 0 or below shows amount alone.
			holder.amountText.setText(profit.amount1 > 0 ? (profit.amount + "+" + profit.amount1) : profit.amount);
			
			// Set again on each bind so a recycled row's symbol shows this record's content, not
			// the content of the record it showed before.
			holder.symbolText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					promptDialog.setMessage(profit.content);
					promptDialog.show();
				}
			});
			return convertView;
		}
		
		class ViewHolder{
			TextView timeText;
			TextView amountText;
			TextView symbolText;
		}
	}
	
	/**
	 * One earning record as parsed in onProfitResult; amount is kept as text while amount1 is a
	 * number so getView can test it against zero.
	 */
	class ProfitObject{
		int id;
		String date;
		String amount;
		float amount1;
		String content;
		
		public ProfitObject(int id,String date,String amount,float amount1,String content){
			this.id = id;
			this.date = date;
			this.amount = amount;
			this.amount1 = amount1;
			this.content = content;
		}
	}
}
