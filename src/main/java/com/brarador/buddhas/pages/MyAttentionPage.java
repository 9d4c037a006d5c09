/*
 * Shows a paged list of the followed anchors, each row with a switch for push notices.
 * Pull-to-refresh and load-more both call getConcern, which cancels any earlier request, picks the
 * page to load and posts it. The reply is handled in onConcernResult while holding syncObject, and
 * curr_page moves forward only on success. A row's switch calls getPush, and a successful push
 * change reloads from page one. The list also reloads on the follow-update broadcast, and when
 * LoginPage or HomeAnchorPage returns its flag. The receiver is registered in onCreate and
 * unregistered in onDestroy.
 */
package com.brarador.buddhas.pages;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.brarador.buddhas.widget.SwitchButton;
import com.brarador.buddhas.widget.twink.RefreshListenerAdapter;
import com.brarador.buddhas.widget.twink.TwinklingRefreshLayout;
import com.brarador.buddhas.widget.twink.footer.LoadingView;
import com.brarador.buddhas.widget.twink.header.LoadingHView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * 我的关注
 */
public class MyAttentionPage extends BaseActivity {
	private static final int REQUEST_LOGIN = 1;
	private static final int ATTENTION_CHILD = 2;
	
	TwinklingRefreshLayout refreshLayout = null;
	ListView listView = null;
	ConcernAdapter concernAdapter = null;
	List<ConcernObject> datalist = null;
	
	LoadingDialog loadDialog = null;

	ImageView loadImage = null;
	LinearLayout dataLayout = null;
	TextView dataText = null;
	LinearLayout networkLayout = null;
	TextView networkBttn = null;
	
	BaseBroadcastReceiver mReceiver = null;
	
	/**
	 * Lock shared by getConcern and the result callbacks, so handling a reply and setting up a
	 * newer request never overlap.
	 */
	Object syncObject = null;
	HttpSubtask mRequest = null;
	/**
	 * Page bookkeeping: load_page is the page last requested and curr_page the last page loaded
	 * successfully. Both start at PAGE_FROM - 1, so a first load-more would ask for page 1.
	 */
	int PAGE_FROM = 1;
	int load_page = PAGE_FROM - 1;
	int curr_page = PAGE_FROM - 1;
	int PAGE_SIZE = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_attention_page);
		RegHelper.setStatuBarPage(this, findViewById(R.id.statusBarView));

		datalist = new ArrayList<ConcernObject>();
		loadDialog = new LoadingDialog(this);
		syncObject = new Object();

		mReceiver = new BaseBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(App.MESSAGE_UPDATE_FOLLOW_DATA);
		registerReceiver(mReceiver, filter);
		
		ImageView appBack = (ImageView) findViewById(R.id.appBack);
		appBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		TextView appTitle = (TextView) findViewById(R.id.appTitle);
		appTitle.setText("我的关注");
		
		ImageView searchImage = (ImageView) findViewById(R.id.shareImage);
		searchImage.setImageResource(R.drawable.ic_first_search);
		searchImage.setVisibility(View.VISIBLE);
		searchImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyAttentionPage.this, AnchorSearchPage.class);
				startActivity(intent);
			}
		});

		refreshLayout = (TwinklingRefreshLayout) findViewById(R.id.refreshLayout);
		listView = (ListView) findViewById(R.id.listView);

		loadImage = (ImageView) findViewById(R.id.loadImage);
		dataLayout = (LinearLayout) findViewById(R.id.dataLayout);
		dataText = (TextView) findViewById(R.id.dataText);
		networkLayout = (LinearLayout) findViewById(R.id.networkLayout);
		networkBttn = (TextView) findViewById(R.id.networkBttn);

		refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {

			@Override
			public void onRefresh(TwinklingRefreshLayout refreshLayout) {
				getConcern(true);
			}

			@Override
			public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
				getConcern(false);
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
				// The adapter holds this same list object, so the clicked position indexes it
				// directly.
				final ConcernObject concern = datalist.get(position);
				Intent intent = new Intent(MyAttentionPage.this, HomeAnchorPage.class);
				intent.putExtra("serverUserId", concern.id);
				// Opened for a result so a returned "child" flag can trigger a reload in
				// onActivityResult.
				startActivityForResult(intent, ATTENTION_CHILD);
			}
		});

		networkBttn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refreshLayout.startRefresh();
			}
		});
	}

	/**
	 * refresh true asks for PAGE_FROM, and false asks for the page after curr_page. For example,
	 * after pages 1 and 2 have loaded, load-more requests page 3.
	 */
	public void getConcern(final boolean refresh) {
		// With no network, the offline panel is shown and no request is made, and the refresh
		// or load-more animation started by the caller is finished here.
		networkLayout.setVisibility(RegHelper.isNetwork(this) ? View.GONE : View.VISIBLE);
		networkLayout.setBackgroundColor(getResources().getColor(R.color.font_base_white));
		if (RegHelper.isNetwork(this)) {
			synchronized (syncObject) {
				// Any earlier request is cancelled before load_page is overwritten for the new
				// one.
				if (mRequest != null) {
					mRequest.cancle();
				}
				load_page = refresh ? PAGE_FROM : curr_page + 1;
				
				JSONObject json = new JSONObject();
				App app = (App) getApplication();
				UserData userData = app.getUserData();
				try {
					json.put("userid", userData == null ? "" : userData.getUserid());
					json.put("token", userData == null ? "" : userData.getToken());
					json.put("page", load_page);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Stored so the next call can cancel it.
				mRequest = HttpRequest.getInstance().executePost(true, Constants.API_BUDDHAS_MORE_CONCERN, json,
						new HttpRequest.ResultListener() {

							@Override
							public void onRightResult(String response) {
								synchronized (syncObject) {
									onConcernResult(response, refresh);
								}
							}

							@Override
							public void onErrorResult(String errorMsg) {
								synchronized (syncObject) {
									onConcernResult(null, refresh);
								}
							}
						});
			}
		} else if (refresh) {
			refreshLayout.finishRefreshing();
		} else {
			refreshLayout.finishLoadmore();
		}
	}

	public void onConcernResult(final String response, final boolean refresh) {
		// A reply is used only if load_page is the first page or one past curr_page. For example,
		// with curr_page at 2 and a load-more that sets load_page to 3, the reply is handled and
		// curr_page then becomes 3.
		if (load_page == PAGE_FROM || load_page == curr_page + 1) {
			int error_code;
			String message;
			try {
				JSONObject json = new JSONObject(response);
				error_code = json.getInt("error_code");
				message = RegHelper.getJSONString(json, "message");
				if (error_code == 0) {
					if (refresh) {
						// The list is cleared only after a successful reply, so a failed refresh
						// keeps the rows already shown.
						datalist.clear();
					}
					// New rows are appended, so load-more results follow the ones already in the
					// list.
					JSONArray array = new JSONArray(RegHelper.getJSONArrayText(json, "data"));
					for (int i = 0; i < array.length(); i++) {
						JSONObject child = array.getJSONObject(i);
						datalist.add(new ConcernObject(
								RegHelper.getJSONInt(child, "id"),
								RegHelper.getJSONString(child, "nickname"),
								RegHelper.getJSONString(child, "picurl"),
								RegHelper.getJSONString(child, "active"),
								RegHelper.getJSONString(child, "viewer_count"),
								RegHelper.getJSONInt(child, "ispush"),
								RegHelper.getJSONInt(child, "live_status")
							));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				error_code = -1;
				message = getResources().getString(response == null ? R.string.network_exception : R.string.json_exception);
			}
	
			// The header or footer animation is finished whether the reply succeeded or failed.
			if (refresh) {
				refreshLayout.finishRefreshing();
			} else {
				refreshLayout.finishLoadmore();
			}
			if (error_code == 0) {
				// The empty-state panel appears only when the list is still empty after a
				// successful load.
				dataLayout.setVisibility(datalist.size() > 0 ? View.GONE : View.VISIBLE);
				dataText.setText("暂无内容");
				
				// The adapter is created on the first success. Later successes pass back the same
				// list and just trigger a redraw.
				if (concernAdapter == null) {
					concernAdapter = new ConcernAdapter(this, datalist);
					listView.setAdapter(concernAdapter);
				} else {
					concernAdapter.updateListData(datalist);
				}
				// curr_page changes only here, so after a failed load-more the next attempt asks
				// for the same page again.
				curr_page = load_page;
			} else {
				// For code 2 the stored user is cleared and LoginPage is opened for a result.
				// onActivityResult reloads the list if it comes back with "register" set.
				if (error_code == 2) {
					App app = (App) getApplication();
					app.setUserData(null);
					
					Intent intent = new Intent(this, LoginPage.class);
					startActivityForResult(intent, REQUEST_LOGIN);
				}
				doToast(message);
			}
		}
	}
	
	/**
	 * Sends the anchor id and the wanted ispush value (1 or 0), showing the loading dialog until
	 * onPushResult runs.
	 */
	private void getPush(final int id, final int ispush) {
		loadDialog.setLoadingMsg("提交中...");
		loadDialog.show();

		JSONObject json = new JSONObject();
		App app = (App) getApplication();
		UserData userData = app.getUserData();
		try {
			json.put("userid", userData == null ? "" : userData.getUserid());
			json.put("token", userData == null ? "" : userData.getToken());
			json.put("anchorid", id);
			json.put("ispush", ispush);
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpRequest.getInstance().executePost(false, Constants.API_BUDDHAS_CONCERN_PUSH, json,
				new HttpRequest.ResultListener() {
					
					@Override
					public void onRightResult(String response) {
						onPushResult(response);
					}
					
					@Override
					public void onErrorResult(String errorMsg) {
						onPushResult(null);
					}
				});
	}
	
	/**
	 * On success the list is reloaded from the first page, so the switch states are rebuilt from
	 * the server's data. For code 2 LoginPage is opened without waiting for a result, unlike the
	 * list load.
	 */
	public void onPushResult(String response) {
		loadDialog.dismiss();
		
		int error_code;
		String message;
		try {
			JSONObject json = new JSONObject(response);
			error_code = json.getInt("error_code");
			message = RegHelper.getJSONString(json, "message");
		} catch (Exception e) {
			e.printStackTrace();
			error_code = -1;
			message = getResources().getString(response == null ? R.string.network_exception : R.string.json_exception);
		}
		if (error_code == 0) {
			getConcern(true);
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

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Matches the registerReceiver call in onCreate.
		unregisterReceiver(mReceiver);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Each branch reloads only when the result is RESULT_OK, data is present and the flag it
		// checks is true.
		if (requestCode == REQUEST_LOGIN && resultCode == RESULT_OK && data != null) {
			if (data.getBooleanExtra("register", false)) {
				getConcern(true);
			}
		}
		if (requestCode == ATTENTION_CHILD && resultCode == RESULT_OK && data != null) {
			if (data.getBooleanExtra("child", false)) {
				getConcern(true);
			}
		}
	}

	class BaseBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The reload runs only while a user is logged in.
			if (intent.getAction().equals(App.MESSAGE_UPDATE_FOLLOW_DATA)) {
				App app = (App) getApplication();
				if (app.getUserData() != null) {
					refreshLayout.startRefresh();
				}
			}
		}
	}
	
	class ConcernAdapter extends BaseAdapter {
		Context context = null;
		List<ConcernObject> datalist = null;

		public ConcernAdapter(Context context, List<ConcernObject> datalist) {
			super();
			this.context = context;
			this.datalist = datalist;
		}

		/**
		 * Replaces the list reference and redraws. From this page it always gets the same shared
		 * list.
		 */
		public void updateListData(List<ConcernObject> datalist) {
			this.datalist = datalist;
			this.notifyDataSetChanged();
		}
		
		@Override
		public int getCount() {
			return datalist == null ? 0 : datalist.size();
		}

		@Override
		public Object getItem(int position) {
			return datalist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses a recycled row through its ViewHolder tag, and inflates and caches the child
		 * views only for new rows.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.item_my_attention, null);
				holder.attImg = (ImageView) convertView.findViewById(R.id.attImg);
				holder.nameText = (TextView) convertView.findViewById(R.id.nameText);
				holder.liveText = (TextView) convertView.findViewById(R.id.liveText);
				holder.timesText = (TextView) convertView.findViewById(R.id.timesText);
				holder.memberText = (TextView) convertView.findViewById(R.id.memberText);
				holder.switchBttn = (SwitchButton) convertView.findViewById(R.id.switchBttn);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final ConcernObject concern = datalist.get(position);
			
			TCUtils.showCirclepicWithUrl(getApplication(), holder.attImg, concern.picurl, R.drawable.head_photo_default); 

			holder.nameText.setText(concern.nickname);
			// The live badge appears only when live_status is 1.
			holder.liveText.setVisibility(concern.live_status == 1 ? View.VISIBLE : View.GONE);
			holder.timesText.setText(concern.active);
			holder.memberText.setText(concern.viewer_count);
			holder.switchBttn.setChecked(concern.ispush == 1 ? true : false);
			// A new listener is set on every bind, so a recycled row's switch always reports the
			// anchor it currently shows.
			holder.switchBttn.onStateChangeListener(new SwitchButton.onStateChangeListener() {

				@Override
				public void onStateChanged(boolean isOn) {
					// The value sent follows the state the switch now shows.
					getPush(concern.id, (isOn ? 1 : 0));
				}
			});

			return convertView;
		}

		class ViewHolder {
			ImageView attImg;
			TextView nameText;
			TextView liveText;
			TextView timesText;
			TextView memberText;
			SwitchButton switchBttn;
		}
	}
	
	/**
	 * One element of the reply's "data" array. active and viewer_count are kept as strings and
	 * shown exactly as received.
	 */
	class ConcernObject {
		int id;
		String nickname;
		String picurl;
		String active;
		String viewer_count;
		int ispush;
		int live_status;

		public ConcernObject(int id, String nickname, String picurl, String active, String viewer_count, int ispush, int live_status) {
			this.id = id;
			this.nickname = nickname;
			this.picurl = picurl;
			this.active = active;
			this.viewer_count = viewer_count;
			this.ispush = ispush;
			this.live_status = live_status;
		}
	}
}
