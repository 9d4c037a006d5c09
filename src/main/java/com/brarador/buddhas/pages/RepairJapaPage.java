/*
 * Shows a two-tab list screen: tab 0 lists japa titles that can be added, deleted and started, and
 * tab 1 lists records that open either a back page or the start page. The active tab is held only
 * in the selected state of japaFrame and recordFrame. getJapaData, onEnshrineResult and the
 * refresh, retry and result handlers all branch on that state, so a reply is applied to whichever
 * tab is selected when it arrives. getJapaData posts a paged request, and onEnshrineResult parses
 * the reply into japalist or recordlist and hands the list to its adapter. setJapaAdd and
 * setJapaDel post single edits whose results patch japalist in place, and error code 2 clears the
 * stored user and opens the login page.
 */
package com.brarador.buddhas.pages;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import com.brarador.buddhas.dialog.JapaAddDialog;
import com.brarador.buddhas.dialog.LoadingDialog;
import com.brarador.buddhas.object.Constants;
import com.brarador.buddhas.object.HttpRequest;
import com.brarador.buddhas.object.HttpSubtask;
import com.brarador.buddhas.utils.RegHelper;
import com.brarador.buddhas.widget.PagesLayout;
import com.brarador.buddhas.widget.twink.RefreshListenerAdapter;
import com.brarador.buddhas.widget.twink.TwinklingRefreshLayout;
import com.brarador.buddhas.widget.twink.footer.LoadingView;
import com.brarador.buddhas.widget.twink.header.LoadingHView;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *	持咒
 */

public class RepairJapaPage extends BaseActivity {

	/**
	 * Request code for the login page; a successful result reloads the active tab from page 1.
	 */
	private final static int REQUEST_LOGIN				= 1;
	/**
	 * Request code for the start page, used from both lists; a successful result reloads the
	 * active tab.
	 */
	private final static int REQUEST_START				= 2;

	/**
	 * Lock taken by getJapaData and by its result callbacks, so cancelling the previous request,
	 * setting load_page and applying a reply do not interleave.
	 */
	Object syncObject						= null;
	BaseBroadcastReceiver mReceiver 		= null;
	/**
	 * Last paged list request; it is cancelled before each new one.
	 */
	HttpSubtask mRequest;

	FrameLayout japaFrame 					= null;
	FrameLayout recordFrame 				= null;

	PagesLayout tabLayout 					= null;
	TwinklingRefreshLayout japaRefreshLayout= null;
	ListView japaListView 					= null;
	TwinklingRefreshLayout recordRefreshLayout 	= null;
	ListView recordListView 				= null;

	ImageView loadImage 					= null;
	LinearLayout dataLayout 				= null;
	ImageView dataImage 					= null;
	TextView dataText 						= null;

	LinearLayout networkLayout 				= null;
	TextView networkBttn 					= null;

	/**
	 * Pages are numbered from PAGE_FROM, and 0 means nothing loaded yet. load_page is the page
	 * being requested and is shared by both tabs.
	 */
	int PAGE_FROM 							= 1;
	int load_page							= PAGE_FROM - 1;
	int PAGE_SIZE 							= 10;

	/**
	 * Last page applied per tab; a load-more asks for the next one, e.g. after page 2 it requests
	 * page 3.
	 */
	int curr_page_japa 						= PAGE_FROM - 1;
	int curr_page_record 					= PAGE_FROM - 1;

	/**
	 * Each adapter holds this same list instance, so edits here appear once the adapter is
	 * notified.
	 */
	List<JapaObject> japalist 				= null;
	List<RecordObject> recordlist 			= null;

	JapaAdapter japaAdapter 				= null;
	RecordAdapter recordAdapter 			= null;

	LoadingDialog loadDialog 				= null;
	JapaAddDialog addDialog 				= null;

	/**
	 *	活动入口
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.repair_japa_page);

		RegHelper.setStatuBarPage(this, findViewById(R.id.statusBarView));

		loadDialog = new LoadingDialog(this);
		addDialog = new JapaAddDialog(this);
		// The lock must exist before the first tab selection can reach getJapaData.
		syncObject = new Object();

		japalist = new ArrayList<JapaObject>();
		recordlist = new ArrayList<RecordObject>();

		// Closes this page when the update broadcast arrives; the receiver is unregistered in
		// onDestroy.
		mReceiver = new BaseBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(App.MESSAGE_UPDATE_REPAIR_DATA); //修持数据更新时关闭页面
		registerReceiver(mReceiver, filter);

		ImageView appBack = (ImageView) findViewById(R.id.appBack);
		appBack.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		TextView appTitle = (TextView) findViewById(R.id.appTitle);
		appTitle.setText("持咒");

		TextView appRightText = (TextView) findViewById(R.id.appRightText);
		appRightText.setVisibility(View.VISIBLE);
		appRightText.setText("添加");
		
		japaFrame = (FrameLayout) findViewById(R.id.japaFrame);
		recordFrame = (FrameLayout) findViewById(R.id.recordFrame);

		tabLayout= (PagesLayout) findViewById(R.id.tabLayout);
		japaRefreshLayout = (TwinklingRefreshLayout) findViewById(R.id.japaRefreshLayout);
		japaListView = (ListView) findViewById(R.id.japaListView);
		recordRefreshLayout = (TwinklingRefreshLayout) findViewById(R.id.recordRefreshLayout);
		recordListView = (ListView) findViewById(R.id.recordListView);
		loadImage = (ImageView) findViewById(R.id.loadImage);
		dataLayout = (LinearLayout) findViewById(R.id.dataLayout);
		dataImage = (ImageView) findViewById(R.id.dataImage);
		dataText = (TextView) findViewById(R.id.dataText);
		networkLayout = (LinearLayout) findViewById(R.id.networkLayout);
		networkBttn = (TextView) findViewById(R.id.networkBttn);

		LoadingHView japa_loading_view = new LoadingHView(this);
		LoadingHView record_loading_view = new LoadingHView(this);
		japaRefreshLayout.setHeaderView(japa_loading_view);
		recordRefreshLayout.setHeaderView(record_loading_view);
		LoadingView japa_loadmore_view = new LoadingView(this);
		LoadingView record_loadmore_view = new LoadingView(this);
		japaRefreshLayout.setBottomView(japa_loadmore_view);
		recordRefreshLayout.setBottomView(record_loadmore_view);
		// Load-more is switched off on both lists, so from the lists only pull-to-refresh (page 1)
		// reaches getJapaData, even though the onLoadMore handlers below stay wired.
		japaRefreshLayout.setEnableLoadmore(false); //未使用
		recordRefreshLayout.setEnableLoadmore(false); //未使用

		// Switching tabs flips the frames' selected state that every later branch reads, hides the
		// empty-data view, and reloads the new tab from page 1.
		tabLayout.setOnPagesListener(new PagesLayout.OnPagesListener() {
			public void onPageChange(int position) {
				japaFrame.setSelected(position==0);
				recordFrame.setSelected(position==1);

				dataLayout.setVisibility(View.GONE);
				if (japaFrame.isSelected()) getJapaData(true, Constants.API_REPAIR_JAPA_TITLE_LIST);
				if (recordFrame.isSelected()) getJapaData(true, Constants.API_REPAIR_JAPA_LIST); 
			}
		});
		// Tapping a tab header goes through tabLayout, so the page listener above does the
		// switching.
		japaFrame.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				tabLayout.setPosition(0);
			}
		});
		recordFrame.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				tabLayout.setPosition(1);
			}
		});

		// Starts on the titles tab.
		tabLayout.setPosition(0);

		japaRefreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
			public void onRefresh(TwinklingRefreshLayout refreshLayout) {
				getJapaData(true, Constants.API_REPAIR_JAPA_TITLE_LIST);
			}
			public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
				getJapaData(false, Constants.API_REPAIR_JAPA_TITLE_LIST);
			}
		});
		recordRefreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
			public void onRefresh(TwinklingRefreshLayout refreshLayout) {
				getJapaData(true, Constants.API_REPAIR_JAPA_LIST);
			}
			public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
				getJapaData(false, Constants.API_REPAIR_JAPA_LIST);
			}
		});
		// A record with status 1 opens a back page: htype 2 picks the scripting page and any other
		// htype picks the image page, with rstring passed as the back words. Any other status
		// opens the start page for a result, so a finished session reloads the list.
		recordListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				RecordObject object = recordlist.get(position);
				if (object.status == 1) {
					Intent intent = new Intent(RepairJapaPage.this, object.htype==2? RepairBackScriptingPage.class : RepairBackImagePage.class);
					intent.putExtra("rid", object.rid);
					intent.putExtra("htype", object.htype);
					intent.putExtra("backWords", object.rstring);
					startActivity(intent);
				} else {
					Intent intent = new Intent(RepairJapaPage.this, RepairJapaStartPage.class);
					intent.putExtra("rid", object.rid);
					intent.putExtra("rtype", object.rtype);
					intent.putExtra("rname", object.rname);
					intent.putExtra("total_satt", object.total_satt);
					startActivityForResult(intent, REQUEST_START);
				}
			}
		});

		// The dialog hands back the entered title, which setJapaAdd posts.
		addDialog.setOnAddJapaListener(new JapaAddDialog.OnAddJapaListener(){
			public void onJapaListener(String title) {
				setJapaAdd(title);
			}
		});
		appRightText.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				addDialog.show();
			}
		});
		// The retry button in the no-network view reloads the active tab from page 1.
		networkBttn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (japaFrame.isSelected()) getJapaData(true, Constants.API_REPAIR_JAPA_TITLE_LIST);
				if (recordFrame.isSelected()) getJapaData(true, Constants.API_REPAIR_JAPA_LIST); 
			}
		});
	}

	/**
	 *	获取数据列表
	 */
	private void getJapaData(final boolean refresh, final String url) {
		// The no-network view is toggled only while the active tab's list is empty; with data
		// already shown, a lost connection gives just a toast.
		if (japaFrame.isSelected() && japalist.size() <= 0) networkLayout.setVisibility(RegHelper.isNetwork(this)? View.GONE : View.VISIBLE);
		if (recordFrame.isSelected() && recordlist.size() <= 0) networkLayout.setVisibility(RegHelper.isNetwork(this)? View.GONE : View.VISIBLE);
		// Without network, the active tab's refresh or load-more spinner is stopped so the layout
		// does not stay in its loading state.
		if (!RegHelper.isNetwork(this)) {
			if (japaFrame.isSelected()) if (refresh) japaRefreshLayout.finishRefreshing(); else japaRefreshLayout.finishLoadmore();
			if (recordFrame.isSelected()) if (refresh) recordRefreshLayout.finishRefreshing(); else recordRefreshLayout.finishLoadmore();
			doToast(R.string.no_network);
			return;
		}
		synchronized(syncObject){
			// Cancels the previous request, so a reply for a tab just left or a superseded page is
			// not expected.
			if (mRequest != null) mRequest.cancle();

			// A refresh restarts at page 1; otherwise the next page after the tab's last applied
			// one is requested. If neither frame is selected, load_page keeps its old value.
			if (japaFrame.isSelected()) load_page = refresh? PAGE_FROM : curr_page_japa + 1;
			if (recordFrame.isSelected()) load_page = refresh? PAGE_FROM : curr_page_record + 1;

			JSONObject json = new JSONObject();
			App app = (App) getApplication();
			UserData userData = app.getUserData();
			try {
				// With no stored user, empty strings are sent for userid and token, and the
				// server's error code decides what follows.
				json.put("userid", userData == null? "" : userData.getUserid());
				json.put("token", userData == null? "" : userData.getToken());
				json.put("page", load_page);
				json.put("flag", -1);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Both callbacks take the same lock. An error reply is passed on as null, so
			// onEnshrineResult reports a network exception.
			mRequest = HttpRequest.getInstance().executePost(false, url, json, new HttpRequest.ResultListener(){
				public void onRightResult(final String response) {
					synchronized(syncObject){
						onEnshrineResult(response, refresh);
					}
				}
				public void onErrorResult(final String errorMsg) {
					synchronized(syncObject){
						onEnshrineResult(null, refresh);
					}
				}
			});
		}
	}
	/**
	 * Applies a list reply to the selected tab. It clears the list on refresh and appends the
	 * parsed items, then stops the spinner. On success it updates the empty view, the adapter and
	 * the page counter; otherwise it shows the error.
	 */
	private void onEnshrineResult(final String response, final boolean refresh) {
		// Replies arriving after the page began finishing are dropped.
		if (isFinishing()) return;
		// Accepts only a reset to page 1 or the page right after the last applied one. E.g. with
		// curr_page_japa at 3, a load_page of 1 or 4 passes and anything else returns here.
		if ((japaFrame.isSelected() && load_page != PAGE_FROM && load_page != curr_page_japa + 1) //页码必须重置或连续
		 || (recordFrame.isSelected() && load_page != PAGE_FROM && load_page != curr_page_record + 1)) {
			return;
		}

		int error_code = 0;
		String message = null;
		try {
			// A null response makes this parse throw. The catch then sets error_code to -1 and
			// picks the network message, while a malformed body picks the JSON message.
			JSONObject json = new JSONObject(response);
			error_code = json.getInt("error_code");
			message = RegHelper.getJSONString(json, "message");
			if (error_code == 0) {
				// Clearing happens only after error_code 0 is read, so a failed refresh keeps the
				// old items.
				if (japaFrame.isSelected() && refresh) japalist.clear(); 
				if (recordFrame.isSelected() && refresh) recordlist.clear();
				// Items are parsed with the schema of whichever tab is selected now.
				JSONArray array = new JSONArray(RegHelper.getJSONArrayText(json, "data"));
				for (int i=0; i<array.length(); i++) {
					JSONObject jsonChild = array.getJSONObject(i);
					if (japaFrame.isSelected()) {
						int stid = RegHelper.getJSONInt(jsonChild, "stid");
						int uid = RegHelper.getJSONInt(jsonChild, "uid");
						String name = RegHelper.getJSONString(jsonChild, "name");
						japalist.add(new JapaObject(stid, uid, name));
					}
					if (recordFrame.isSelected()) {
						int rid = RegHelper.getJSONInt(jsonChild, "rid");
						int uid = RegHelper.getJSONInt(jsonChild, "uid");
						int htype = RegHelper.getJSONInt(jsonChild, "htype");
						int rtype = RegHelper.getJSONInt(jsonChild, "rtype");
						String rname = RegHelper.getJSONString(jsonChild, "rname");
						int status = RegHelper.getJSONInt(jsonChild, "status");
						// The server field total_stat is stored as total_satt and later passed to
						// the start page under that name.
						int total_stat = RegHelper.getJSONInt(jsonChild, "total_stat");
						String rstring = RegHelper.getJSONString(jsonChild, "rstring");
						recordlist.add(new RecordObject(rid, uid, htype, rtype, rname, status, total_stat, rstring));
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			error_code = -1;
			message = getResources().getString(response==null? R.string.network_exception : R.string.json_exception);
		}

		// The spinner is stopped on both success and failure.
		if (japaFrame.isSelected()) if (refresh) japaRefreshLayout.finishRefreshing(); else japaRefreshLayout.finishLoadmore();
		if (recordFrame.isSelected()) if (refresh) recordRefreshLayout.finishRefreshing(); else recordRefreshLayout.finishLoadmore();
		if (error_code == 0) {
			if (japaFrame.isSelected()) {
				// The empty view shows only when the list is still empty after this reply.
				dataLayout.setVisibility(japalist.size() > 0? View.GONE : View.VISIBLE);
				dataText.setText("还没有的内容~");
				// The adapter is created and bound on the first successful reply, and later
				// replies only notify it. onAddResult and onDelResult patch the list only once it
				// exists.
				if (japaAdapter == null) {
					japaAdapter = new JapaAdapter(LayoutInflater.from(this), japalist);
					japaListView.setAdapter(japaAdapter);
				} else {
					japaAdapter.updateAdapterData(japalist);
				}
				// The page counter advances only on success, so a failed load-more asks for the
				// same page again.
				curr_page_japa = load_page;
			}
			if (recordFrame.isSelected()) {
				dataLayout.setVisibility(recordlist.size() > 0? View.GONE : View.VISIBLE);
				dataText.setText("还没有的内容~");
				if (recordAdapter == null) {
					recordAdapter = new RecordAdapter(LayoutInflater.from(this), recordlist);
					recordListView.setAdapter(recordAdapter);
				} else {
					recordAdapter.updateListData(recordlist);
				}
				curr_page_record = load_page;
			}
		} else {
			// Error code 2 drops the stored user and opens login for a result, and
			// onActivityResult reloads once login returns OK with data. The toast shows for every
			// failure, this one included.
			if (error_code == 2) {
				App app = (App) getApplication();
				app.setUserData(null);
				Intent intent = new Intent(this, LoginPage.class);
				startActivityForResult(intent, REQUEST_LOGIN);
			}
			Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 *	回调处理
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both cases reload the active tab from page 1. A login that is cancelled or returns no
		// data leaves the list as it is.
		if (requestCode == REQUEST_LOGIN && resultCode == RESULT_OK && data != null) { //登录
			if (japaFrame.isSelected()) getJapaData(true, Constants.API_REPAIR_JAPA_TITLE_LIST);
			if (recordFrame.isSelected()) getJapaData(true, Constants.API_REPAIR_JAPA_LIST); 
		} else if (requestCode == REQUEST_START && resultCode == RESULT_OK) { //开始持咒
			if (japaFrame.isSelected()) getJapaData(true, Constants.API_REPAIR_JAPA_TITLE_LIST);
			if (recordFrame.isSelected()) getJapaData(true, Constants.API_REPAIR_JAPA_LIST); 
		}
	}

	public void onDestroy() {
		super.onDestroy();

		if (mReceiver != null) unregisterReceiver(mReceiver);
	}

	/**
	 *	设置增加持咒标题
	 */
	public void setJapaAdd(final String japaTitle) {
		if (!RegHelper.isNetwork(this)) {
			doToast(R.string.no_network);
			return;
		}
		loadDialog.show();

		JSONObject json = new JSONObject();
		App app = (App) getApplication();
		UserData userData = app.getUserData();
		try {
			json.put("userid", userData == null? "" : userData.getUserid());
			json.put("token", userData == null? "" : userData.getToken());
			json.put("name", japaTitle);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Unlike the list requests, this request is not kept or cancelled, and its callbacks do
		// not take syncObject.
		HttpRequest.getInstance().executePost(false, Constants.API_REPAIR_JAPA_TITLE_ADD, json, new HttpRequest.ResultListener(){
			public void onRightResult(final String response) {
				onAddResult(response, japaTitle);
			}
			public void onErrorResult(final String errorMsg) {
				onAddResult(null, japaTitle);
			}
		});
	}
	public void onAddResult(final String response, final String japaTitle) {
		// Dismissed first, so the dialog closes on every outcome.
		loadDialog.dismiss();

		int error_code = 0;
		String message = null;
		int stid = 0;
		int uid = 0;
		try {
			JSONObject json = new JSONObject(response);
			error_code = json.getInt("error_code");
			message = RegHelper.getJSONString(json, "message");
			// stid and uid stay 0 when the reply has no data object.
			if (error_code == 0 && RegHelper.getJSONObjectText(json, "data")) {
				json = json.getJSONObject("data");
				stid = RegHelper.getJSONInt(json, "stid");
				uid = RegHelper.getJSONInt(json, "uid");
			}
		} catch (Exception e) {
			e.printStackTrace();
			error_code = -1;
			message = getResources().getString(response==null? R.string.network_exception : R.string.json_exception);
		}

		if (error_code == 0) {
			// The new title goes to the top only if the titles list has loaded once, since the
			// adapter exists only after that.
			if (japalist != null && japaAdapter != null) {
				japalist.add(0, new JapaObject(stid, uid, japaTitle));
				japaAdapter.updateAdapterData(japalist);
			}
			doToast(message);
		} else {
			// Error 2 here opens login without a result, so nothing reloads after logging in.
			if (error_code == 2) {
				App app = (App) getApplication();
				app.setUserData(null);
				Intent intent = new Intent(this, LoginPage.class);
				startActivity(intent);
			}
			doToast(message);
		}
	}

	/**
	 *	设置删除持咒标题
	 */
	public void setJapaDel(final int stid) {
		if (!RegHelper.isNetwork(this)) {
			doToast(R.string.no_network);
			return;
		}
		loadDialog.show();

		JSONObject json = new JSONObject();
		App app = (App) getApplication();
		UserData userData = app.getUserData();
		try {
			json.put("userid", userData == null? "" : userData.getUserid());
			json.put("token", userData == null? "" : userData.getToken());
			json.put("stid", stid);
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpRequest.getInstance().executePost(false, Constants.API_REPAIR_JAPA_TITLE_DEL, json, new HttpRequest.ResultListener(){
			public void onRightResult(final String response) {
				onDelResult(response, stid);
			}
			public void onErrorResult(final String errorMsg) {
				onDelResult(null, stid);
			}
		});
	}
	public void onDelResult(final String response, final int stid) {
		loadDialog.dismiss();

		int error_code = 0;
		String message = null;
		try {
			JSONObject json = new JSONObject(response);
			error_code = json.getInt("error_code");
			message = RegHelper.getJSONString(json, "message");
			if (error_code == 0 && RegHelper.getJSONObjectText(json, "data")) {
				json = json.getJSONObject("data");
			}
		} catch (Exception e) {
			e.printStackTrace();
			error_code = -1;
			message = getResources().getString(response==null? R.string.network_exception : R.string.json_exception);
		}

		// Removes the first item with a matching stid and stops at once, so the index loop never
		// runs past the removal. If nothing matches, the list is unchanged but the toast still
		// shows.
		if (error_code == 0) {
			if (japalist != null && japaAdapter != null) {
				for (int i=0; i<japalist.size(); i++) {
					JapaObject object = japalist.get(i);
					if (stid == object.stid) {
						japalist.remove(object);
						japaAdapter.updateAdapterData(japalist);
						break;
					}
				}
			}
			doToast(message);
		} else {
			if (error_code == 2) {
				App app = (App) getApplication();
				app.setUserData(null);
				Intent intent = new Intent(this, LoginPage.class);
				startActivity(intent);
			}
			doToast(message);
		}
	}

	/**
	 * One title row: stid identifies it for deleting and starting, and a nonzero uid makes it
	 * deletable.
	 */
	private class JapaObject {
		int stid;
		int uid;
		String name;

		public JapaObject(int stid, int uid, String name) {
			this.stid = stid;
			this.uid = uid;
			this.name = name;
		}
	}
	/**
	 * Renders titles as swipe rows; the delete button sits in the swipe menu, and tapping the
	 * content starts a session.
	 */
	class JapaAdapter extends BaseAdapter {
		LayoutInflater inflater								= null;
		List<JapaObject> datalist							= null;
		public JapaAdapter (LayoutInflater inflater, List<JapaObject> datalist) {
			this.inflater = inflater;
			this.datalist = datalist;
		}
		public void updateAdapterData(List<JapaObject> datalist) {
			this.datalist = datalist;
			notifyDataSetChanged();
		}
		public int getCount() {
			return datalist.size();
		}
		public Object getItem(int position) {
			return datalist.get(position);
		}
		public long getItemId(int position) {
			return position;
		}
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled without a holder, so the child views are looked up again on every
			// bind.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_repair_japa, null);
			}
			TextView titleText = (TextView) convertView.findViewById(R.id.titleText);
			TextView timesText = (TextView) convertView.findViewById(R.id.timesText);
			TextView deleteText = (TextView) convertView.findViewById(R.id.deleteText);
			View vContent = convertView.findViewById(R.id.vContent);
			SwipeMenuLayout mSwipeMenuLayout = (SwipeMenuLayout) convertView.findViewById(R.id.mSwipeMenuLayout);
			// Closes any swipe menu left open on a recycled row, so the reused view does not
			// appear swiped.
			mSwipeMenuLayout.quickClose();

			final JapaObject data = datalist.get(position);
			titleText.setText(data.name);
			timesText.setVisibility(View.GONE);
			// Only rows with a nonzero uid show delete, so rows with uid 0 cannot be removed from
			// here.
			deleteText.setVisibility(data.uid!=0? View.VISIBLE : View.GONE);
			// Listeners are set on each bind, so a recycled row acts on the item now bound to it.
			deleteText.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					setJapaDel(data.stid);
				}
			});
			// Starts a session for this title, and RESULT_OK from it reloads the active tab.
			vContent.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(RepairJapaPage.this, RepairJapaStartPage.class);
					intent.putExtra("name", data.name);
					intent.putExtra("stid", data.stid);
					startActivityForResult(intent, REQUEST_START);
				}
			});
			
			return convertView;
		}
	}

	/**
	 * One parsed record; status and htype choose the page opened when it is tapped.
	 */
	class RecordObject {
		int rid;
		int uid;
		int htype;
		String rname;
		int status;
		int rtype;
		int total_satt;
		String rstring;

		public RecordObject(int rid, int uid, int htype, int rtype, String rname, int status, int total_satt, String rstring) {
			this.rid = rid;
			this.uid = uid;
			this.htype = htype;
			this.rtype = rtype;
			this.rname = rname;
			this.status = status;
			this.total_satt = total_satt;
			this.rstring = rstring;
		}
	}
	/**
	 * Renders records as name and rstring. Taps are handled by the list's item listener in
	 * onCreate, which indexes recordlist by position.
	 */
	class RecordAdapter extends BaseAdapter {
		LayoutInflater inflater								= null;
		List<RecordObject> datalist							= null;
		public RecordAdapter (LayoutInflater inflater, List<RecordObject> datalist) {
			this.inflater = inflater;
			this.datalist = datalist;
		}
		public void updateListData(List<RecordObject> datalist) {
			this.datalist = datalist;
			notifyDataSetChanged();
		}
		public int getCount() {
			return datalist.size();
		}
		public Object getItem(int position) {
			return datalist.get(position);
		}
		public long getItemId(int position) {
			return position;
		}
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// The holder is created along with the inflated row and kept in its tag, so later
			// binds skip the lookups.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_repair_japa_list, null);
				holder.nameText = (TextView) convertView.findViewById(R.id.nameText);
				holder.timesText = (TextView) convertView.findViewById(R.id.timesText);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final RecordObject data = datalist.get(position);
			holder.nameText.setText(data.rname);
			holder.timesText.setText(data.rstring);

			return convertView;
		}
		class ViewHolder {
			TextView nameText;
			TextView timesText;
		}
	}

	/**
	 * Finishes the page on the update action; the filter in onCreate registers only that action,
	 * and this check repeats it.
	 */
	class BaseBroadcastReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(App.MESSAGE_UPDATE_REPAIR_DATA)) {
				finish();
			}
		}
	}

}
