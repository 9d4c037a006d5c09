/*
 * Lists the user's temple-activity sign-up records page by page, opens a detail screen for each
 * one and lets the user delete one. getReceiveData posts a paged request, and onApplyResult parses
 * the reply into datalist, the same list object that ReceiveAdapter renders. Pull-to-refresh
 * reloads from the first page, while load-more asks for the page after curr_page. The delete
 * button in each row calls deleteApply, and onDeleteApplyResult then drops the matching rows from
 * datalist. When the detail screen returns a changed count, onActivityResult writes the new
 * apply_num into the matching rows.
 */
package com.brarador.buddhas.pages;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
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
import com.brarador.buddhas.tencent.base.TCUtils;
import com.brarador.buddhas.utils.RegHelper;
import com.brarador.buddhas.widget.twink.RefreshListenerAdapter;
import com.brarador.buddhas.widget.twink.TwinklingRefreshLayout;
import com.brarador.buddhas.widget.twink.footer.LoadingView;
import com.brarador.buddhas.widget.twink.header.LoadingHView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TempleApplyManagePage extends BaseActivity {
	/**
	 * Request code that onActivityResult checks to pick out returns from TempleApplyDetailPage.
	 */
	private static final int REQUEST_APPLY_DETAIL = 9;
	TwinklingRefreshLayout refreshLayout = null;
	ListView listView = null;
	ReceiveAdapter receiveAdapter = null;
	List<ApplyObject> datalist = null;
	LoadingDialog loadDialog = null;
	/**
	 * The list request still in flight; it is cancelled before a new one is sent, so only the
	 * latest page request stays live.
	 */
	HttpSubtask mRequest;
	/**
	 * Lock held both while a list request is built and while its reply is handled, so the two
	 * never run at the same time.
	 */
	Object syncObject;
	ImageView loadImage = null;
	LinearLayout dataLayout = null;
	TextView dataText = null;
	LinearLayout networkLayout = null;
	TextView networkBttn = null;
	/**
	 * Stays true until the first list reply arrives; the full-screen loading animation is shown
	 * and cleared only in that window.
	 */
	boolean isFirst = true;
	int PAGE_FROM = 1;
	/**
	 * load_page is the page last requested and curr_page the last page loaded successfully; both
	 * start at 0, one below PAGE_FROM, so no page counts as loaded yet.
	 */
	int load_page = PAGE_FROM - 1;
	int curr_page = PAGE_FROM - 1;
	int PAGE_SIZE = 10;
	int touid = -1;
	/**
	 * Sent with every delete request.
	 */
	int temple_id = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.temple_apply_manage_page);
		RegHelper.setStatuBarPage(this, findViewById(R.id.statusBarView));
		datalist = new ArrayList<ApplyObject>();
		loadDialog = new LoadingDialog(this);
		syncObject = new Object();
		Intent intent = getIntent();
		touid = intent.getIntExtra("ancthorid", 637);
		Bundle bundle = intent.getExtras();
		// If the extras lack "templeid", getInt returns 0, which replaces the -1 default.
		temple_id = bundle.getInt("templeid");
		ImageView appBack = (ImageView) findViewById(R.id.appBack);
		appBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TempleApplyManagePage.this.finish();
			}
		});
		TextView appTitle = (TextView) findViewById(R.id.appTitle);
		appTitle.setText("报名信息管理");
		refreshLayout = (TwinklingRefreshLayout)findViewById(R.id.refreshLayout);
		listView = (ListView)findViewById(R.id.listView);
		loadImage = (ImageView)findViewById(R.id.loadImage);
		dataLayout = (LinearLayout)findViewById(R.id.dataLayout);
		dataText = (TextView)findViewById(R.id.dataText);
		networkLayout = (LinearLayout)findViewById(R.id.networkLayout);
		networkBttn = (TextView)findViewById(R.id.networkBttn);
		refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
			@Override
			public void onRefresh(TwinklingRefreshLayout refreshLayout) {
				getReceiveData(true);
			}

			@Override
			public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
				getReceiveData(false);
			}
		});
		LoadingHView header = new LoadingHView(this);
		refreshLayout.setHeaderView(header);
		refreshLayout.setFloatRefresh(false);
		refreshLayout.startRefresh();
		LoadingView loadingView = new LoadingView(this);
		refreshLayout.setBottomView(loadingView);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes datalist directly because the adapter renders that same
				// list in the same order.
				ApplyObject concern = datalist.get(position);
				Intent intent = new Intent(TempleApplyManagePage.this, TempleApplyDetailPage.class);
				intent.putExtra("faxian_dynamic_id", concern.faxian_dynamic_id);
				intent.putExtra("apply_num", concern.apply_num);
				// The detail page gets the record id and current count, and its answer comes back
				// through onActivityResult.
				startActivityForResult(intent, REQUEST_APPLY_DETAIL);
			}
		});

		//无网络状态
		networkBttn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A retry always reloads from the first page.
				getReceiveData(true);
			}
		});

		// The first load counts as a refresh, so load_page becomes PAGE_FROM (1).
		getReceiveData(true);
	}


	public void getReceiveData(boolean refresh){
		// Without a network the retry panel is shown and no request is sent. The refresh spinner
		// is then finished.
		networkLayout.setVisibility(RegHelper.isNetwork(this)?View.GONE:View.VISIBLE);
		networkLayout.setBackgroundColor(getResources().getColor(R.color.font_base_white));
		if(RegHelper.isNetwork(this)) {
			if(isFirst) {
				AnimationDrawable anim = (AnimationDrawable) getResources().getDrawable(R.drawable.ic_loading);
				loadImage.setImageDrawable(anim);
				loadImage.setVisibility(View.VISIBLE);
				anim.start();
			}
			synchronized (syncObject) {
				if (mRequest != null) {
					mRequest.cancle();
				}
				// A refresh always asks for PAGE_FROM, and load-more asks for one page past the
				// last success: with curr_page 2, load_page becomes 3. A failed load-more leaves
				// curr_page unchanged, so the next attempt asks for the same page again.
				load_page = refresh?PAGE_FROM:(curr_page + 1);
				JSONObject jobj = new JSONObject();
				App myapp = ((App)getApplication());
				UserData userData = myapp.getUserData();
				try {
					// With no logged-in user, empty strings go out as userid and token instead of
					// failing here.
					jobj.put("userid", userData == null?"":userData.getUserid());
					jobj.put("token", userData == null?"":userData.getToken());
					jobj.put("page", load_page);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				mRequest = HttpRequest.getInstance().executePost(true, Constants.API_FIND_TEMPLE_APPLAY_MANAGER, jobj, new HttpRequest.ResultListener() {
					@Override
					public void onRightResult(String result) {
						synchronized (syncObject) {
							// The refresh flag is captured from the call that sent this request,
							// so the reply finishes the matching spinner.
							onApplyResult(result, refresh);
						}
					}
					@Override
					public void onErrorResult(String result) {
						synchronized (syncObject) {
							onApplyResult(null, refresh);
						}
					}
				});
			}
		} else if(refresh) {
			refreshLayout.finishRefreshing();
		} else {
			refreshLayout.finishLoadmore();
		}
	}
	
	/**
	 * Handles both good and failed list replies; a null result stands for a transport error.
	 */
	public void onApplyResult(String result, boolean refresh) {

		if(isFirst) {
			loadImage.setImageDrawable(null);
			loadImage.setVisibility(View.GONE);
			isFirst = false;
		}

		// Takes the reply only if it was for the first page or the page right after curr_page.
		// With curr_page 2, load_page 1 or 3 is accepted; any other reply is ignored, and its
		// spinner is not finished here.
		if(load_page==PAGE_FROM || load_page==curr_page+1){
			int error_code = -1;
			String message = "";
			try{
				// A null result makes this constructor throw, so the catch below picks the network
				// message; malformed JSON picks the JSON message instead.
				JSONObject result_json = new JSONObject(result);
				error_code = result_json.getInt("error_code");
				message = RegHelper.getJSONString(result_json, "message");
				if(error_code == 0){
					if(refresh){
						// The old rows are cleared only after a successful refresh reply, so a
						// failed refresh keeps them on screen.
						datalist.clear();
					}
					JSONArray jsonArray = new JSONArray(RegHelper.getJSONArrayText(result_json,"data"));
					for(int i = 0;i < jsonArray.length();i++){
						JSONObject thisObj = jsonArray.getJSONObject(i);
						ApplyObject applyObject = new ApplyObject(
								RegHelper.getJSONInt(thisObj,"faxian_dynamic_id"),// 动态id(发现id)
								RegHelper.getJSONString(thisObj,"content"),// 动态内容
								RegHelper.getJSONString(thisObj,"cover_url"), // 封面
								RegHelper.getJSONString(thisObj,"create_time_string"), // 创建时间
								RegHelper.getJSONInt(thisObj,"apply_num"),// 报名数
								RegHelper.getJSONString(thisObj,"tname") // 寺庙名称
						);
						datalist.add(applyObject);
					}
					// Hands the number of rows in this page to the refresh layout.
					refreshLayout.finishData(jsonArray.length());
				}
			}catch (Exception e){
				e.printStackTrace();
				error_code = -1;
				message = getResources().getString(result==null?R.string.network_exception:R.string.json_exception);
			}

			// The spinner matching the request type is finished on success and on failure alike.
			if(refresh){
				refreshLayout.finishRefreshing();
			}else{
				refreshLayout.finishLoadmore();
			}

			if(error_code == 0){
				// The empty-state panel appears when no rows remain after this reply.
				dataLayout.setVisibility(datalist.size()>0?View.GONE:View.VISIBLE);
				dataText.setText("暂无内容");
				// The adapter is created on the first success; later replies only pass it the same
				// list and notify it.
				if(receiveAdapter == null) {
					receiveAdapter = new ReceiveAdapter(this, datalist);
					listView.setAdapter(receiveAdapter);
				}else{
					receiveAdapter.updateListData(datalist);
				}
				// curr_page advances only after a successful reply, which keeps the next load-more
				// on track.
				curr_page = load_page;
			}else{
				doToast(message);
			}
		}
	}

	class ReceiveAdapter extends BaseAdapter {
		Context context = null;
		/**
		 * Shadows the activity's list but is given the same list object, so changes made by the
		 * activity show after a notify.
		 */
		List<ApplyObject> datalist = null;
		public ReceiveAdapter(Context context, List<ApplyObject> datalist) {
			this.context = context;
			this.datalist = datalist;
		}
		public void updateListData(List<ApplyObject> datalist) {
			this.datalist = datalist;
			notifyDataSetChanged();
		}
		@Override
		public int getCount() {
			return datalist == null?0:datalist.size();
		}

		@Override
		public Object getItem(int position) {
			return datalist.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the item id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if(convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.item_temple_apply_manage, null);
				holder.vLine = convertView.findViewById(R.id.vLine);
				holder.imgTemplePic = (ImageView)convertView.findViewById(R.id.imgTemplePic);
				holder.txtActivityContent = (TextView)convertView.findViewById(R.id.txtActivityContent);
				holder.txtTempleName = (TextView)convertView.findViewById(R.id.txtTempleName);
				holder.txtTempleTime = (TextView)convertView.findViewById(R.id.txtTempleTime);
				holder.txtTempleCount = (TextView)convertView.findViewById(R.id.txtTempleCount);
				holder.deleteImage = (ImageView)convertView.findViewById(R.id.deleteImage);
				convertView.setTag(holder);
			}
			else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The separator is shown only above the first row; it is reset on every bind because
			// recycled views keep their old state.
			holder.vLine.setVisibility(View.GONE);
			if(position == 0){
				holder.vLine.setVisibility(View.VISIBLE);
			}
			final ApplyObject concern = datalist.get(position);
			//设置图片
			TCUtils.showCirclepicWithUrl(getApplication(), holder.imgTemplePic, concern.cover_url, R.drawable.head_photo_default);
			//设置名称
			holder.txtTempleName.setText(concern.tname);
			//设置活动时间
			holder.txtTempleTime.setText(concern.create_time);
			//设置活动内容
			holder.txtActivityContent.setText(concern.content);
			//设置报名人数
			holder.txtTempleCount.setText("已报名人数:"+concern.apply_num+"人");
			//设置点击删除按钮
			holder.deleteImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener is replaced on each bind and captures this row's record, so a
					// recycled view deletes the record it now shows.
					deleteApply(concern.faxian_dynamic_id,temple_id);
				}
			});
			return convertView;
		}

		class ViewHolder {
			View vLine;
			ImageView imgTemplePic, deleteImage;
			TextView txtActivityContent,txtTempleName,txtTempleTime,txtTempleCount;
		}
	}

	/**
	 * One entry of the reply's "data" array, filled field by field in onApplyResult.
	 */
	class ApplyObject {
		int faxian_dynamic_id;              //动态id(发现id)
		String content;                //动态内容
		String cover_url;
		String create_time;
		int apply_num;//报名数
		String tname;//寺庙名称

		public ApplyObject(int faxian_dynamic_id, String content, String cover_url, String create_time, int apply_num , String tname){
			this.faxian_dynamic_id = faxian_dynamic_id;
			this.content = content;
			this.cover_url = cover_url;
			this.create_time = create_time;
			this.apply_num = apply_num;
			this.tname = tname;
		}
	}

	//删除消息
	public void deleteApply(int faxian_dynamic_id,int temple_id){
		if(!RegHelper.isNetwork(this)){
			doToast(R.string.no_network);
		}else{
			loadDialog.setLoadingMsg("提交中...");
			loadDialog.show();
			JSONObject jobj = new JSONObject();
			App myapp = ((App)getApplication());
			UserData userData = myapp.getUserData();
			try {
				// Unlike the list request, this reads userData without a null check.
				jobj.put("userid", userData.getUserid());
				jobj.put("token",userData.getToken());
				jobj.put("faxian_dynamic_id",faxian_dynamic_id);
				jobj.put("type", 1);
				jobj.put("temple_id",temple_id);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			HttpRequest.getInstance().executePost(true,Constants.API_MORE_DYNAMIC_DEL,jobj,new HttpRequest.ResultListener() {
				@Override
				public void onRightResult(String result) {
					// The id travels with the reply, so the handler knows which rows to remove.
					onDeleteApplyResult(result,faxian_dynamic_id);
				}
				@Override
				public void onErrorResult(String result) {
					onDeleteApplyResult(null,faxian_dynamic_id);
				}
			});
		}
	}
	public void onDeleteApplyResult(String result,int faxian_dynamic_id){
		// The progress dialog is closed before parsing, so it goes away whether the delete worked
		// or not.
		loadDialog.dismiss();
		int error_code = -1;
		String message = "";
		try{
			JSONObject outer = new JSONObject(result);
			error_code = outer.getInt("error_code");
			message = RegHelper.getJSONString(outer, "message");
		}catch(Exception e){
			e.printStackTrace();
			error_code = -1;
			message = getResources().getString(result==null?R.string.network_exception:R.string.json_exception);
		}
		if(error_code == 0){
			doToast(message);
			//1. 删除数据 2.更改适配器
			for(int i = 0;i < datalist.size();i++){
				ApplyObject concern = datalist.get(i);
				// Rows are matched by faxian_dynamic_id and removed from the shared list in place,
				// which the notify below then shows.
				if(faxian_dynamic_id == concern.faxian_dynamic_id){
					datalist.remove(concern);
				}
			}
			receiveAdapter.notifyDataSetChanged();
			// If the last row was deleted, the empty-state panel comes back.
			dataLayout.setVisibility(datalist.size()>0?View.GONE:View.VISIBLE);
			dataText.setText("暂无内容");
		}else{
			doToast(message);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK returns are handled; a cancelled detail screen changes nothing.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case REQUEST_APPLY_DETAIL:
					if(data != null){
						// Rows are touched only when the returned isChange extra is true.
						if(data.getBooleanExtra("isChange",false)){
							int faxian_dynamic_id = data.getIntExtra("faxian_dynamic_id",0);
							int apply_num = data.getIntExtra("apply_num",0);
							for(ApplyObject applyObject : datalist){
								if(faxian_dynamic_id == applyObject.faxian_dynamic_id){
									// Every row with the returned id takes the new count, and the
									// notify below redraws the list.
									applyObject.apply_num = apply_num;
								}
							}
							receiveAdapter.notifyDataSetChanged();
						}
					}
					break;
				default:
					break;
			}
		}
	}
}
