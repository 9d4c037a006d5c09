/*
 * Lets the user choose which offerings are in use, either for the common set or for the single
 * date passed in the "daydate" extra. getReceiveData fetches the list and onConcernResult parses
 * it into datalist. ReceiveAdapter shows that same list object, and each tap flips an item's
 * isuseing flag in place. Saving joins the flagged ids into one string and posts it with the same
 * daydate. On success it returns RESULT_OK with "isChange" to the calling page and closes.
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
import com.brarador.buddhas.object.Constants;
import com.brarador.buddhas.object.HttpRequest;
import com.brarador.buddhas.object.HttpSubtask;
import com.brarador.buddhas.tools.TabPagesMenu;
import com.brarador.buddhas.utils.RegHelper;
import com.brarador.buddhas.widget.twink.RefreshListenerAdapter;
import com.brarador.buddhas.widget.twink.TwinklingRefreshLayout;
import com.brarador.buddhas.widget.twink.footer.LoadingView;
import com.brarador.buddhas.widget.twink.header.LoadingHView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 常用供品设置
 *
 */
public class TributeParameterGoodsPage extends BaseActivity {

	TwinklingRefreshLayout refreshLayout = null;
	ListView listView = null;
	ReceiveAdapter receiveAdapter = null;
	/**
	 * Shared by reference with ReceiveAdapter, so clearing and refilling it here is exactly what
	 * the list shows after notifyDataSetChanged.
	 */
	List<TributeObject> datalist = null;
	
	/**
	 * Handle of the latest list request, kept so the next getReceiveData call can cancel it before
	 * issuing another.
	 */
	HttpSubtask mRequest;
	/**
	 * Lock held both while a list request is built and sent and while its result is parsed, so
	 * issuing a request and refilling datalist never run at the same time.
	 */
	Object syncObject;
	LoadingDialog loadDialog = null;
	ImageView loadImage = null;
	/**
	 * True until the first list response arrives; only that first load shows the centred loadImage
	 * animation, and later reloads rely on the pull-to-refresh header instead.
	 */
	boolean isFirst = true;
	
	LinearLayout dataLayout = null;
	TextView dataText = null;

	LinearLayout networkLayout = null;
	TextView networkBttn = null;
	
	/**
	 * Date from the "daydate" extra; null or empty means the common set, and in that case "" is
	 * sent to the server.
	 */
	String daydate;
	/**
	 * Set only after a successful save, and handed back to the caller in the result intent.
	 */
	boolean isChange;
	
	List<TabPagesMenu> menulist;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tribute_parameter_goods_page);
		RegHelper.setStatuBarPage(this, findViewById(R.id.statusBarView));
		daydate = getIntent().getStringExtra("daydate");
		initView();
		getReceiveData();
	}
	
	public void initView(){
		datalist = new ArrayList<TributeObject>();
		
		loadDialog = new LoadingDialog(this);
		
		TextView appTitle = (TextView) findViewById(R.id.appTitle);
		// Example: opened from the calendar page with a date, the title reads 设置供品; opened without
		// the extra, it reads 常用供品设置.
		appTitle.setText(TextUtils.isEmpty(daydate)?"常用供品设置":"设置供品");
		
		TextView appRightText = (TextView) findViewById(R.id.appRightText);
		appRightText.setVisibility(View.VISIBLE);
		appRightText.setTextColor(getResources().getColor(R.color.font_high_black));
		appRightText.setText("保存");
		
		syncObject = new Object();
		
		ImageView appBack = (ImageView) findViewById(R.id.appBack);
		appBack.setOnClickListener(onClickListener);
		appRightText.setOnClickListener(onClickListener);
		
		refreshLayout = (TwinklingRefreshLayout) findViewById(R.id.refreshLayout);
		listView = (ListView) findViewById(R.id.listView);
		loadImage = (ImageView) findViewById(R.id.loadImage);
		dataLayout = (LinearLayout) findViewById(R.id.dataLayout);
		dataText = (TextView) findViewById(R.id.dataText);
		networkLayout = (LinearLayout) findViewById(R.id.networkLayout);
		networkBttn = (TextView) findViewById(R.id.networkBttn);

		LoadingHView header = new LoadingHView(this);
		refreshLayout.setHeaderView(header);
		refreshLayout.setFloatRefresh(false);
		LoadingView loadingView = new LoadingView(this); 
		refreshLayout.setBottomView(loadingView);
		// Only pull-down refresh is used, because the whole list arrives in one response and there
		// is no next page to load.
		refreshLayout.setEnableLoadmore(false);
		refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
			@Override
			public void onRefresh(TwinklingRefreshLayout refreshLayout) {
				getReceiveData();
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Every entry sharing the tapped gongpin_id is flipped, not just the tapped row:
				// if two rows with id 5 are both 1, one tap sets both to 0.
				TributeObject object = datalist.get(position);
				for (TributeObject tributeObject : datalist) {
					if(object.gongpin_id==tributeObject.gongpin_id){
						tributeObject.isuseing = tributeObject.isuseing==1?0:1;
					}
				}
				receiveAdapter.notifyDataSetChanged();
			}
		});
		
		networkBttn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getReceiveData();
			}
		});
		
	}
	
	public View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.appBack:
				finish();
				break;
			case R.id.appRightText:
				saveTributeData();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Loads the tribute list with its isuseing flags. With no network it only shows networkLayout
	 * and finishes the refresh spinner. Any request still in flight is cancelled first, so
	 * only the newest response should fill the list.
	 */
	public void getReceiveData(){
		// The offline banner appears whenever there is no network, and the next call that finds a
		// connection hides it again.
		networkLayout.setVisibility(RegHelper.isNetwork(this)?View.GONE:View.VISIBLE);
		networkLayout.setBackgroundColor(getResources().getColor(R.color.font_base_white));
		if(RegHelper.isNetwork(this)){
			if(isFirst){
				AnimationDrawable animationDrawable = (AnimationDrawable) getResources().getDrawable(R.drawable.ic_loading);
				loadImage.setImageDrawable(animationDrawable);
				loadImage.setVisibility(View.VISIBLE);
				animationDrawable.start();
			}
			synchronized (syncObject) {
				if(mRequest != null){
					mRequest.cancle();
				}
				JSONObject data = new JSONObject();
				App mainApp = (App)getApplication();
				UserData userData = mainApp.getUserData();
				try {
					// Missing user data sends empty strings instead of skipping the request.
					data.put("userid", userData==null?"":userData.getUserid());
					data.put("token", userData==null?"":userData.getToken());
					data.put("daydate", TextUtils.isEmpty(daydate)?"":daydate);
				} catch (Exception e) {
					e.printStackTrace();
				}
				mRequest = HttpRequest.getInstance().executePost(true, Constants.API_FIND_TRIBUTE_SET, data, new HttpRequest.ResultListener() {
				    @Override
					public void onRightResult(String result) {
				    	synchronized (syncObject) {
				    		onConcernResult(result);
						}
					}
					@Override
					public void onErrorResult(String result) {
						synchronized (syncObject) {
							onConcernResult(null);
						}
					}
				});				
			}
		} else {
			// Offline, no response will arrive to close the pull header, so it is closed here.
			refreshLayout.finishRefreshing();
		}
	}
	
	/**
	 * Runs under syncObject. A null result comes from the error callback and, like unparsable
	 * text, ends in the catch, which picks network_exception for null and json_exception
	 * otherwise. datalist is cleared and refilled only when error_code is 0, so a failed reload
	 * keeps the items already shown.
	 */
	public void onConcernResult(String result){
		if(isFirst){
			loadImage.setImageDrawable(null);
			loadImage.setVisibility(View.GONE);
			isFirst = false;
		}
		String message = null;
		int error_code = 0;
		try{
			JSONObject json = new JSONObject(result);
			error_code = json.getInt("error_code");
			message = RegHelper.getJSONString(json, "message");
			if(error_code == 0){
				datalist.clear();
				JSONArray comments = new JSONArray(RegHelper.getJSONArrayText(json, "data"));
				for (int i = 0; i < comments.length(); i++) {
					JSONObject child = comments.getJSONObject(i);
					datalist.add(new TributeObject(RegHelper.getJSONInt(child, "gongpin_id"),
							RegHelper.getJSONString(child, "name"),RegHelper.getJSONInt(child, "isuseing")));
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
			error_code = -1;
			message = getResources().getString(result == null?R.string.network_exception:R.string.json_exception);
		}
		refreshLayout.finishRefreshing();
		if(error_code == 0){
			// The empty-state layout is shown only when a successful response contained no items.
			dataLayout.setVisibility(datalist.size()>0?View.GONE:View.VISIBLE);
			dataText.setText("暂无内容");
			// The adapter is created on the first successful response; later responses pass the
			// same datalist object and only trigger a redraw.
			if(receiveAdapter == null){
				receiveAdapter = new ReceiveAdapter(TributeParameterGoodsPage.this, datalist);
				listView.setAdapter(receiveAdapter);
			}else{
				receiveAdapter.updateListData(datalist);
			}
		}else{
			doToast(message);
		}
	}
	
	
	/**
	 * Joins the ids of items with isuseing 1, comma-separated with no trailing comma. Example: ids
	 * 3, 5 and 8 flagged 1, 0 and 1 give "3,8". With nothing flagged the result is "", and that is
	 * still sent.
	 */
	public String getSaveTributeData() throws JSONException{
		StringBuffer stringBuffer = new StringBuffer();
		for (TributeObject tributeObject : datalist) {
			if(tributeObject.isuseing==1){
				stringBuffer.append(tributeObject.gongpin_id+",");
			}
		}
		return stringBuffer.length()>0?stringBuffer.substring(0, stringBuffer.length()-1):"";
	}
	
	public void saveTributeData(){
		// Offline, only a toast is shown and no request is made.
		if(!RegHelper.isNetwork(this)){
			doToast(R.string.no_network);
		}else{
			// The dialog stays up until onSaveResult dismisses it, which happens on both the
			// success and the error callback.
			loadDialog.setLoadingMsg("提交中...");
			loadDialog.show();
			JSONObject data = new JSONObject();
			App mainApp = (App)getApplication();
			UserData userData = mainApp.getUserData();
			try {
				data.put("userid", userData.getUserid());
				data.put("token", userData.getToken());
				data.put("gongpin_ids", getSaveTributeData());
				// The same daydate used for loading is sent back, so the save applies to the set
				// that was shown.
				data.put("daydate", TextUtils.isEmpty(daydate)?"":daydate);
			} catch (Exception e) {
				e.printStackTrace();
			}
			HttpRequest.getInstance().executePost(true, Constants.API_FIND_TRIBUTE_DAYSET_SUBMIT, data, new HttpRequest.ResultListener() {
			    @Override
				public void onRightResult(String result) {
					onSaveResult(result);
				}
				@Override
				public void onErrorResult(String result) {
					onSaveResult(null);
				}
			});
		}
	}
	
	/**
	 * A non-zero error_code or a failed parse shows a toast and keeps the page open with the
	 * user's toggles intact; only error_code 0 closes the page.
	 */
	public void onSaveResult(String result){
		loadDialog.dismiss();
			String message = null;
			int error_code = 0;
			try{
				JSONObject json = new JSONObject(result);
				error_code = json.getInt("error_code");
				message = RegHelper.getJSONString(json, "message");
			}catch (Exception e) {
				e.printStackTrace();
				error_code = -1;
				message = getResources().getString(result == null?R.string.network_exception:R.string.json_exception);
			}
			if(error_code == 0){
				doToast("设置成功");
				isChange = true;
				// -1 is the value of RESULT_OK, which the calendar page checks before it reads
				// "isChange".
				setResult(-1, new Intent().putExtra("isChange", isChange));
				finish();
			}else{
				doToast(message);
			}
	}


	/**
	 * One offering row; isuseing is the 1/0 flag that taps toggle and that getSaveTributeData
	 * reads.
	 */
	class TributeObject{
		
		int gongpin_id;		//供品ID号
		int isuseing;		//是否保存供品到常用表中 1：是 0：否
		String name;	//供品名称
		
		public TributeObject(int gongpin_id,String name,int isuseing) {
			this.gongpin_id = gongpin_id;
			this.name = name;
			this.isuseing = isuseing;
		}
	}

	/**
	 * Renders TributeObject rows and recycles each inflated view through the ViewHolder kept in
	 * its tag; selectImage is drawn selected exactly when isuseing is 1.
	 */
	class ReceiveAdapter extends BaseAdapter {
		Context context = null;
		List<TributeObject> datalist = null;
		public ReceiveAdapter(Context context, List<TributeObject> datalist){
			this.context = context;
			this.datalist = datalist;
		}
		public void updateListData(List<TributeObject> datalist){
			this.datalist = datalist;
			notifyDataSetChanged();
		}		
		@Override
		public int getCount() {
			return this.datalist==null?0:this.datalist.size();
		}
		@Override
		public Object getItem(int position) {
			return this.datalist.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null){
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.item_tribute_parameter_goods, null);
				holder.vContent = convertView.findViewById(R.id.vContent);
				holder.selectImage = (ImageView) convertView.findViewById(R.id.selectImage);
				holder.txtTributeName = (TextView) convertView.findViewById(R.id.txtTributeName);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder)convertView.getTag();
			}
			TributeObject item = datalist.get(position);
			holder.txtTributeName.setText(item.name);
			holder.selectImage.setSelected(item.isuseing==1?true:false);
			// vContent carries this row's selectImage as its tag, refreshed on every bind because
			// recycled rows move between positions.
			holder.vContent.setTag(holder.selectImage);
			return convertView;
		}
		class ViewHolder{
			View vContent;
			ImageView selectImage;
			TextView txtTributeName;
		}
	}

}
