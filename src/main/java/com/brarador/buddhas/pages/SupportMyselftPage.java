/*
 * Shows the signed-in user's records in two tabs. Each tab has its own frame, refresh layout, list
 * view, row list and adapter. Pages come from one endpoint that takes pagetab 0 or 1. The tab
 * listener and retry button start the selected tab's refresh layout, whose listener calls
 * getEnshrineData. The reply returns through onEnshrineResult(String, boolean), which fills that
 * tab's list, finishes the indicator and records the loaded page. Which tab is meant is read from
 * the frames' selected state at each step, not fixed when a request starts. Deleting a row posts
 * its id to a second endpoint and removes matching rows on success; error_code 2 clears the user
 * and opens the login page.
 */
package com.brarador.buddhas.pages;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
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
import com.brarador.buddhas.object.HttpSubtask;
import com.brarador.buddhas.tencent.base.TCUtils;
import com.brarador.buddhas.utils.AppUtils;
import com.brarador.buddhas.utils.RegHelper;
import com.brarador.buddhas.widget.PagerLayout;
import com.brarador.buddhas.widget.twink.RefreshListenerAdapter;
import com.brarador.buddhas.widget.twink.TwinklingRefreshLayout;
import com.brarador.buddhas.widget.twink.footer.LoadingView;
import com.brarador.buddhas.widget.twink.header.LoadingHView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * 我的供养
 */
public class SupportMyselftPage extends BaseActivity {

	FrameLayout notFrame = null;
	TwinklingRefreshLayout notRefresh = null;
	ListView notListView = null;
	
	FrameLayout hasFrame = null;
	TwinklingRefreshLayout hasRefresh = null;
	ListView hasListView = null;

	PagerLayout tabLayout = null;
	ImageView loadImage = null;
	LinearLayout dataLayout = null;
	ImageView dataImage = null;
	TextView dataText = null;
	
	LinearLayout networkLayout = null;
	TextView networkBttn = null;

	/**
	 * First page number sent to the server. The last-loaded counters start one below it, so a
	 * load-more before any successful load asks for PAGE_FROM: with PAGE_FROM 1 the counters start
	 * at 0 and 0 + 1 gives page 1.
	 */
	int PAGE_FROM = 1;
	/**
	 * Page number of the latest list request. It is shared by both tabs and read again in
	 * onEnshrineResult to drop load-more replies that no longer fit.
	 */
	int load_page = PAGE_FROM - 1;
	int PAGE_SIZE = 10;
	/**
	 * Last page successfully loaded into notlist; curr_page_video is the same for haslist. Each is
	 * updated only on error_code 0.
	 */
	int curr_page_figure = PAGE_FROM - 1;
	int curr_page_video = PAGE_FROM - 1;

	/**
	 * mRequest is the latest list request, kept so the next one can cancel it. syncObject
	 * serialises issuing a request and handling a reply, since both read and write load_page and
	 * the lists.
	 */
	HttpSubtask mRequest;
	Object syncObject;

	/**
	 * These exact list objects are handed to the adapters, and a refresh clears and refills them
	 * in place.
	 */
	List<ItemObject> notlist = null;
	List<ItemObject> haslist = null;

	ItemAdapter notAdapter = null;
	ItemAdapter hasAdapter = null;
	
	LoadingDialog loadDialog = null;
	/**
	 * Value sent as "pagetab": 0 for the first tab, 1 for the second. It is set before each
	 * startRefresh so the request matches the selected tab.
	 */
	int pagetab = 0;

	private static final int REQUEST_LOGIN = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.support_myself_page);

		RegHelper.setStatuBarPage(this, findViewById(R.id.statusBarView));
		
		loadDialog = new LoadingDialog(this);
		syncObject = new Object();

		notlist = new ArrayList<ItemObject>();
		haslist = new ArrayList<ItemObject>();

		ImageView appBack = (ImageView)findViewById(R.id.appBack);
		appBack.setOnClickListener(new OnClickListener() { public void onClick(View view){ finish(); } });

		TextView appTitle = (TextView)findViewById(R.id.appTitle);
		appTitle.setText("我的供养");

		notFrame = (FrameLayout)findViewById(R.id.notFrame);
		notRefresh = (TwinklingRefreshLayout)findViewById(R.id.notRefresh);
		notListView = (ListView)findViewById(R.id.notListView);
		
		hasFrame = (FrameLayout)findViewById(R.id.hasFrame);
		hasRefresh = (TwinklingRefreshLayout)findViewById(R.id.hasRefresh);
		hasListView = (ListView)findViewById(R.id.hasListView);

		tabLayout = (PagerLayout)findViewById(R.id.tabLayout);
		loadImage = (ImageView)findViewById(R.id.loadImage);
		dataLayout = (LinearLayout)findViewById(R.id.dataLayout);
		dataImage = (ImageView)findViewById(R.id.dataImage);
		dataText = (TextView)findViewById(R.id.dataText);

		networkLayout = (LinearLayout)findViewById(R.id.networkLayout);
		networkBttn = (TextView)findViewById(R.id.networkBttn);

		LoadingHView headView1 = new LoadingHView(this);
		LoadingHView headView2 = new LoadingHView(this);
		notRefresh.setHeaderView(headView1); hasRefresh.setHeaderView(headView2);
		// Started before any frame is marked selected. getEnshrineData picks the tab only from the
		// frames' selected state, which only the page listener below sets.
		notRefresh.startRefresh();

		LoadingView loadView1 = new LoadingView(this);
		LoadingView loadView2 = new LoadingView(this);
		notRefresh.setBottomView(loadView1); hasRefresh.setBottomView(loadView2);

		// Positions 0 and 1 each select exactly one frame; any other position selects neither, and
		// then nothing reloads. Hiding the empty view first keeps the previous tab's empty message
		// from showing while the new tab loads.
		tabLayout.setOnPageListener(new PagerLayout.OnPageListener() {
			public void onPageChange(int position) {
				notFrame.setSelected(position == 0);
				hasFrame.setSelected(position == 1);

				dataLayout.setVisibility(View.GONE);

				if(notFrame.isSelected()) {																				//已提交
					AppUtils.onUmengEvent(SupportMyselftPage.this, "my_support_submitted");
					pagetab = 0;
					notRefresh.startRefresh();
				}
				if(hasFrame.isSelected()) {																				//已供养
					AppUtils.onUmengEvent(SupportMyselftPage.this, "my_support_already_supported");
					pagetab = 1;
					hasRefresh.startRefresh();
				}
			}
		});
		
		notFrame.setOnClickListener(new OnClickListener() { public void onClick(View v) { tabLayout.setPosition(0); } });
		hasFrame.setOnClickListener(new OnClickListener() { public void onClick(View v) { tabLayout.setPosition(1); } });
		tabLayout.setPosition(0);

		// Both layouts call the same method. The tab is chosen inside it from the selected frame,
		// not from which layout fired.
		notRefresh.setOnRefreshListener(new RefreshListenerAdapter() {
			public void onRefresh(TwinklingRefreshLayout refreshLayout) { getEnshrineData(true); }
			public void onLoadMore(TwinklingRefreshLayout refreshLayout) { getEnshrineData(false); }
		});

		hasRefresh.setOnRefreshListener(new RefreshListenerAdapter() {
			public void onRefresh(TwinklingRefreshLayout refreshLayout) { getEnshrineData(true); }
			public void onLoadMore(TwinklingRefreshLayout refreshLayout) { getEnshrineData(false); }
		});

		// Retry repeats the selected tab's refresh with the same event and pagetab as a tab
		// change, without changing the selection.
		networkBttn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if(notFrame.isSelected()) {								//已提交
					AppUtils.onUmengEvent(SupportMyselftPage.this, "my_support_submitted");
					pagetab = 0;
					notRefresh.startRefresh();
				}
				if(hasFrame.isSelected()) {								//已供养
					AppUtils.onUmengEvent(SupportMyselftPage.this, "my_support_already_supported");
					pagetab = 1;
					hasRefresh.startRefresh();
				}
			}
		});
	}

	/**
	 * A refresh asks for PAGE_FROM. A load-more asks for the selected tab's last page plus one:
	 * with curr_page_figure at 2 it asks for page 3. Without network it only finishes the
	 * indicator. Otherwise it posts userid and token (empty strings when no user is stored),
	 * pagetab and page. Both callbacks enter onEnshrineResult under the same lock, and an error
	 * passes null as the reply.
	 */
	private void getEnshrineData(final boolean refresh) {
		// The no-network view is shown only while the selected tab has no rows; once rows exist it
		// stays hidden and a toast is used instead.
		if(notFrame.isSelected() && notlist.size() <= 0) { networkLayout.setVisibility(RegHelper.isNetwork(this) ? View.GONE : View.VISIBLE); }
		if(hasFrame.isSelected() && haslist.size() <= 0) { networkLayout.setVisibility(RegHelper.isNetwork(this) ? View.GONE : View.VISIBLE); }

		if(!RegHelper.isNetwork(this)) {
			// The indicator is always finished here. The toast is shown only when the list has
			// rows; an empty list shows the no-network view instead.
			if(notFrame.isSelected()) { if(refresh) { notRefresh.finishRefreshing(); } else { notRefresh.finishLoadmore(); } if(notlist.size() > 0) { doToast(R.string.no_network); } }
			if(hasFrame.isSelected()) { if(refresh) { hasRefresh.finishRefreshing(); } else { hasRefresh.finishLoadmore(); } if(haslist.size() > 0) { doToast(R.string.no_network); } }
		} else { synchronized(syncObject) {
			// Any earlier request is cancelled before load_page is overwritten, because both tabs
			// share load_page and mRequest.
			if (mRequest != null) { mRequest.cancle(); }
			if(notFrame.isSelected()) { load_page = (refresh ? PAGE_FROM : curr_page_figure + 1); }
			if(hasFrame.isSelected()) { load_page = (refresh ? PAGE_FROM : curr_page_video + 1); }

			JSONObject json = new JSONObject();
			App application = (App)getApplication();
			UserData user = application.getUserData();
			try {
				json.put("userid",user == null ? "" : user.getUserid());
				json.put("token",user == null ? "" : user.getToken());
				json.put("pagetab", pagetab);
				json.put("page", load_page);
			} catch (Exception e) { e.printStackTrace(); }

			mRequest=HttpRequest.getInstance().executePost(true, Constants.API_SUPPORT_MYSELF, json, new HttpRequest.ResultListener() {
				public void onErrorResult(String result) { synchronized (syncObject) {
					onEnshrineResult(null, refresh);
				}}
				public void onRightResult(String result) { synchronized (syncObject) {
					onEnshrineResult(result, refresh);
				}}
			});
		}}
	}

	/**
	 * For a load-more, the reply is kept only if load_page is exactly one past the selected tab's
	 * last loaded page. With curr_page_figure 2, page 3 is processed and page 5 returns here. A
	 * null reply makes the JSONObject constructor throw; the catch turns that into the
	 * network_exception message, and unparsable text into json_exception.
	 */
	private void onEnshrineResult(String result, boolean refresh) {
		if(notFrame.isSelected() && load_page != PAGE_FROM) { if(load_page != curr_page_figure + 1) { return; } }
		if(hasFrame.isSelected() && load_page != PAGE_FROM) { if(load_page != curr_page_video + 1) { return; } }

		int ERROR_CODE = -1; String ERROR_MESS = "";
		try {
			JSONObject json = new JSONObject(result);
			ERROR_CODE = json.getInt("error_code");
			ERROR_MESS = RegHelper.getJSONString(json, "message");

			// On a refresh the list is cleared before new rows are added, so page PAGE_FROM
			// replaces the rows and later pages append to them.
			if(ERROR_CODE == 0) {
				if(notFrame.isSelected() && refresh) { notlist.clear(); }
				if(hasFrame.isSelected() && refresh) { haslist.clear(); }
				JSONArray jarr = new JSONArray(RegHelper.getJSONArrayText(json, "data"));
				for(int i = 0 ; i < jarr.length() ; i++) {
					JSONObject jsons = jarr.getJSONObject(i);

					int id = RegHelper.getJSONInt(jsons, "id");
					int temple_id = RegHelper.getJSONInt(jsons, "temple_id");
					int gongpin_id = RegHelper.getJSONInt(jsons, "gongpin_id");
					int price = RegHelper.getJSONInt(jsons, "price");
					String title = RegHelper.getJSONString(jsons, "title");
					String danwei = RegHelper.getJSONString(jsons, "danwei");
					String qiyan = RegHelper.getJSONString(jsons, "qiyan");
					int is_huixiang = RegHelper.getJSONInt(jsons, "is_huixiang");
					int status = RegHelper.getJSONInt(jsons, "status");
					String addtime = RegHelper.getJSONString(jsons, "addtime");
					String name = RegHelper.getJSONString(jsons, "name");
					String cover_url = RegHelper.getJSONString(jsons, "cover_url");
					String province = RegHelper.getJSONString(jsons, "province");
					String city = RegHelper.getJSONString(jsons, "city");
					String district = RegHelper.getJSONString(jsons, "district");
					String address = RegHelper.getJSONString(jsons, "address");
					String linkurl = RegHelper.getJSONString(jsons, "linkurl");
					String status_format = RegHelper.getJSONString(jsons, "status_format");

					// Rows go to whichever tab is selected when the reply is parsed.
					if(notFrame.isSelected()) { notlist.add(new ItemObject(id, temple_id, gongpin_id, price, title, danwei, qiyan, is_huixiang, status, addtime, name, cover_url, province, city, district, address, linkurl, status_format)); }
					if(hasFrame.isSelected()) { haslist.add(new ItemObject(id, temple_id, gongpin_id, price, title, danwei, qiyan, is_huixiang, status, addtime, name, cover_url, province, city, district, address, linkurl, status_format)); }
				}
			}
		} catch (Exception e) {
			e.printStackTrace(); ERROR_CODE = -1;
			ERROR_MESS = getResources().getString(result == null ? R.string.network_exception : R.string.json_exception);
		}

		// Every reply that passes the page check finishes the selected tab's indicator, whether it
		// succeeded or failed.
		if(notFrame.isSelected()) {
			if(refresh) { notRefresh.finishRefreshing(); } else { notRefresh.finishLoadmore(); }
		}
		if(hasFrame.isSelected()) {
			if(refresh) { hasRefresh.finishRefreshing(); } else { hasRefresh.finishLoadmore(); }
		}

		// The adapter is created on the first success and only rebound afterwards. The page is
		// recorded last, so the next load-more asks for load_page + 1.
		if(ERROR_CODE == 0) {
			if(notFrame.isSelected()) {
				dataLayout.setVisibility(notlist.size() <= 0 ? View.VISIBLE : View.GONE);
				dataText.setText("还没有已提交的内容~");
				if(notAdapter == null) { notAdapter = new ItemAdapter(LayoutInflater.from(this), notlist); notListView.setAdapter(notAdapter); }
				else { notAdapter.updateAdapterData(notlist); }
				curr_page_figure = load_page;
			}
			if(hasFrame.isSelected()) {
				dataLayout.setVisibility(haslist.size() <= 0 ? View.VISIBLE : View.GONE);
				dataText.setText("还没有已供养的内容~");
				if(hasAdapter == null) { hasAdapter = new ItemAdapter(LayoutInflater.from(this), haslist); hasListView.setAdapter(hasAdapter); }
				else { hasAdapter.updateAdapterData(haslist); }
				curr_page_video = load_page;
			}
		} else {
			// Code 2 clears the stored user and opens login for a result; onActivityResult then
			// restarts the refresh. The server message is shown for every failure, including code
			// 2.
			if(ERROR_CODE == 2) {
				App application = (App)getApplication();
				application.setUserData(null);
				Intent intent = new Intent(this, LoginPage.class);
				startActivityForResult(intent, REQUEST_LOGIN);
			}
			Toast.makeText(SupportMyselftPage.this, ERROR_MESS, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// The list is reloaded only when login returns RESULT_OK with a non-null intent; a
		// cancelled login leaves the list unchanged.
		if(requestCode == REQUEST_LOGIN && resultCode == Activity.RESULT_OK) {
			if(intent != null) {
				if(notFrame.isSelected()) { notRefresh.startRefresh(); }
				if(hasFrame.isSelected()) { hasRefresh.startRefresh(); }
			}
		}
	}

	// 列表项数据
	private class ItemObject {
		/**
		 * One row of the reply's data array. Each field holds the JSON value of the same key, read
		 * through the RegHelper getters.
		 */
		int id;
		int temple_id;
		int gongpin_id;
		int price;
		String title;
		String danwei;
		String qiyan;
		int is_huixiang;
		int status;
		String addtime;
		String name;
		String cover_url;
		String province;
		String city;
		String district;
		String address;
		String linkurl;
		String status_format;

		public ItemObject(int id, int temple_id, int gongpin_id, int price, String title, String danwei,
		 String qiyan, int is_huixiang,  int status, String addtime, String name,
		  String cover_url, String province, String city, String district, String address, String linkurl, String status_format){
			this.id = id; this.temple_id = temple_id; this.gongpin_id = gongpin_id; this.price = price;
			this.title = title; this.danwei = danwei; this.qiyan = qiyan; this.is_huixiang = is_huixiang;
			this.status = status; this.addtime = addtime; this.name = name; this.cover_url = cover_url;
			this.province = province; this.city = city; this.district = district; this.address = address;
			this.linkurl = linkurl;	this.status_format = status_format;
		}
	}
	
	/**
	 * Without network it only shows a toast. Otherwise loadDialog stays up until the reply, and
	 * the row's id is posted with userid and token. Both callbacks go to the overload taking the
	 * row, with null on error.
	 */
	public void setClearData(final ItemObject data) {

		if(!RegHelper.isNetwork(this)) {
			doToast(R.string.no_network);
		} else {
			loadDialog.show();

		JSONObject json = new JSONObject();
		App application = (App)getApplication();
		UserData user = application.getUserData();
		try {
			json.put("userid", user == null ? "" : user.getUserid());
			json.put("token", user == null ? "" : user.getToken());
			json.put("id", data.id);
		} catch (Exception e) { e.printStackTrace(); }

		HttpRequest.getInstance().executePost(true, Constants.API_SUPPORT_MYSELF_CLEAR, json, new HttpRequest.ResultListener() {
			public void onErrorResult(String result) {
				onEnshrineResult(null, data);
			}
			public void onRightResult(String result) {
				onEnshrineResult(result, data);
			}
		});
		}
	}

	/**
	 * The dialog is dismissed first, so it closes on every outcome. On error_code 0, rows whose id
	 * equals the deleted row's id are removed from the list of the tab selected at reply time, and
	 * the empty view is updated. Code 2 clears the user and opens login with startActivity, so no
	 * refresh follows when login returns. The server message is shown in both branches.
	 */
	public void onEnshrineResult(String result, final ItemObject data) {
		loadDialog.dismiss();
		int ERROR_CODE = -1; String ERROR_MESS = "";
		try {
			JSONObject json = new JSONObject(result);
			ERROR_CODE = json.getInt("error_code");
			ERROR_MESS = RegHelper.getJSONString(json, "message");
		} catch (Exception e) {
			e.printStackTrace(); ERROR_CODE = -1;
			ERROR_MESS = getResources().getString(result == null ? R.string.network_exception : R.string.json_exception);
		}

		if(ERROR_CODE == 0) {
			if (notFrame.isSelected()) { for(int i = 0 ; i < notlist.size(); i++) { ItemObject object = notlist.get(i); if (object.id == data.id) { notlist.remove(object); } } notAdapter.updateAdapterData(notlist);
				dataLayout.setVisibility(notlist.size() > 0 ? View.GONE : View.VISIBLE); dataText.setText("还没有已提交的内容~");
			}
			if (hasFrame.isSelected()) { for(int i = 0 ; i < haslist.size(); i++) { ItemObject object = haslist.get(i); if (object.id == data.id) { haslist.remove(object); } } hasAdapter.updateAdapterData(haslist);
				dataLayout.setVisibility(haslist.size() > 0 ? View.GONE : View.VISIBLE); dataText.setText("还没有已供养的内容~");
			}
			doToast(ERROR_MESS);
		} else {
			if(ERROR_CODE == 2) {
				App application = (App)getApplication();
				application.setUserData(null);
				Intent intent = new Intent(this, LoginPage.class);
				startActivity(intent);
			}
			doToast(ERROR_MESS);
		}
	}

	/**
	 * Binds rows to the list passed in. updateAdapterData replaces that reference and notifies the
	 * view; callers pass the same list they filled, so in practice it redraws.
	 */
	class ItemAdapter extends BaseAdapter {
		LayoutInflater inflater;
		List<ItemObject> datalist;

		public ItemAdapter(LayoutInflater inflater, List<ItemObject> datalist) {
			this.inflater = inflater; this.datalist = datalist;
		}

		public void updateAdapterData(List<ItemObject> datalist) { this.datalist = datalist; notifyDataSetChanged(); }
		public int getCount() { return datalist.size(); }
		public Object getItem(int p) { return datalist.get(p); }
		public long getItemId(int p) { return p; }

		public View getView(int position, View convertView, ViewGroup arg2) {
			// A recycled row is reused, but its children are looked up again on every call.
			if(convertView == null) { convertView = inflater.inflate(R.layout.item_support_myselft, null); }
			View lineView = convertView.findViewById(R.id.lineView);
			TextView statusText = (TextView) convertView.findViewById(R.id.statusText);
			TextView nameText = (TextView) convertView.findViewById(R.id.nameText);
			TextView daysText = (TextView) convertView.findViewById(R.id.daysText);
			TextView tableText = (TextView) convertView.findViewById(R.id.tableText);

			ImageView templeImage = (ImageView) convertView.findViewById(R.id.templeImage);
			TextView templeText = (TextView) convertView.findViewById(R.id.templeText);
			TextView areaText = (TextView) convertView.findViewById(R.id.areaText);
			TextView contentText = (TextView) convertView.findViewById(R.id.contentText);
			TextView dateText = (TextView) convertView.findViewById(R.id.dateText);
			TextView amountText = (TextView) convertView.findViewById(R.id.amountText);
			ImageView deleteImage = (ImageView) convertView.findViewById(R.id.deleteImage);

			// The divider is shown only above the first row.
			lineView.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
			final ItemObject data = datalist.get(position);
			// Status 2 turns the status text grey and shows the delete icon; other statuses get
			// the other colour and no delete. Only status-2 rows can therefore be cleared.
			statusText.setTextColor(getResources().getColor(data.status == 2 ? R.color.color979797 : R.color.color6f2108));
			statusText.setText(data.status_format);
			nameText.setText(data.title);
			// Price is shown as an integer followed by 福币, e.g. 30 becomes "30福币".
			amountText.setText(data.price + "福币");
			TCUtils.showSquarepicWithUrl(getBaseContext(), templeImage, data.cover_url, R.drawable.image_default_audio);
			templeText.setText(data.name);
			areaText.setText(data.address);
			dateText.setText(data.addtime);
			deleteImage.setVisibility(data.status == 2 ? View.VISIBLE : View.GONE);
			daysText.setText(data.danwei);

			// Listeners are rebound on every call because a recycled view may have held another
			// row. Each one captures the data for this position.
			tableText.setOnClickListener(new View.OnClickListener() { public void onClick(View view) {
				Intent intent = new Intent(SupportMyselftPage.this, WebViewPage.class);
				intent.putExtra("id", data.id);
				intent.putExtra("title", "表法");
				intent.putExtra("url", data.linkurl);
				startActivity(intent);
		    }});

			deleteImage.setOnClickListener(new View.OnClickListener() { public void onClick(View view) {
				setClearData(data);
			}});

			// Tapping anywhere else on the row opens the detail page, passing the row id as
			// support_id.
			convertView.setOnClickListener(new View.OnClickListener() { public void onClick(View view) {
				Intent intent = new Intent(SupportMyselftPage.this, SupportMyselftDetailsPage.class);
				intent.putExtra("support_id", data.id);
				startActivity(intent);
		    }});
			return convertView;
		}
	}
}
