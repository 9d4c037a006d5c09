/*
 * An Android screen that shows a paged list of items for one topic id taken from the launching
 * intent, fetched by POST and shown inside a pull-to-refresh layout. onCreate wires the views and
 * starts a refresh. The refresh and load-more callbacks both go through getModeList, which cancels
 * any pending request and asks for either the first page or the next one. onModeResult parses the
 * reply under the same lock, then replaces or extends datalist and records the page reached. A
 * broadcast receiver patches view counts in place or forces a refresh, and error code 2 clears the
 * user and opens login, whose successful result refreshes again.
 */
package com.brarador.buddhas.pages;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brarador.buddhas.App;
import com.brarador.buddhas.BaseActivity;
import com.brarador.buddhas.R;
import com.brarador.buddhas.object.Constants;
import com.brarador.buddhas.object.HttpRequest;
import com.brarador.buddhas.object.HttpSubtask;
import com.brarador.buddhas.tencent.base.TCUtils;
import com.brarador.buddhas.tools.GlideRoundTransformation;
import com.brarador.buddhas.utils.RegHelper;
import com.brarador.buddhas.widget.WrapListView;
import com.brarador.buddhas.widget.twink.RefreshListenerAdapter;
import com.brarador.buddhas.widget.twink.TwinklingRefreshLayout;
import com.brarador.buddhas.widget.twink.footer.LoadingView;
import com.brarador.buddhas.widget.twink.header.LoadingHView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

// 单期列表
@SuppressWarnings("ALL")
public class SpecialTwoPage extends BaseActivity {

	/**
	 * Request code that ties the login screen's result back to onActivityResult.
	 */
	private static final int REQUEST_LOGIN = 1;

	TwinklingRefreshLayout refreshLayout = null; // 列表刷新
	TextView contentTitleText = null; // 活动介绍标题
	TextView contentText = null; // 活动介绍内容
	WrapListView wrapListView = null; // 列表视图

	ImageView loadImage = null;

	LinearLayout dataLayout = null; // 没有数据 布局
	ImageView dataImage = null; // 没有数据 图标
	TextView dataText = null; // 没有数据 信息

	LinearLayout networkLayout = null; // 网络异常 布局
	TextView networkBttn = null; // 网络异常 刷新

	List<ModeObject> datalist = null; // 数据列表
	ModeAdapter mAdapter = null;

	BaseBroadcastReceiver mReceiver = null; // 广播监听

	/**
	 * Lock shared by request dispatch and both response callbacks, so that starting a new request
	 * and applying a reply never interleave over mRequest, load_page and curr_page.
	 */
	Object syncObject = null;
	HttpSubtask mRequest = null;
	/**
	 * Pages are numbered from 1; load_page is the page last asked for and curr_page the last page
	 * applied, and both start at 0, so a load-more before any refresh would ask for page 1.
	 */
	int PAGE_FROM = 1;
	int load_page = PAGE_FROM - 1;
	int curr_page = PAGE_FROM - 1;
	int PAGE_SIZE = 10;

	int widthPixels = 1080;
	int zhuanti_id = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.special_two_page);

		widthPixels = getResources().getDisplayMetrics().widthPixels;
		RegHelper.setStatuBarPage(this, findViewById(R.id.statusBarView));

		syncObject = new Object();
		datalist = new ArrayList<ModeObject>();
		mReceiver = new BaseBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(App.MESSAGE_SPECIAL_NEWS_DATA);
		filter.addAction(App.MESSAGE_SPECIAL_DATA);
		// Registered here and unregistered in onDestroy; the receiver is live for the whole
		// activity lifetime.
		registerReceiver(mReceiver, filter);

		zhuanti_id = getIntent().getIntExtra("zhuanti_id", 0);
		String title = getIntent().getStringExtra("title");
		String content = getIntent().getStringExtra("content");

		ImageView appBack = (ImageView) this.findViewById(R.id.appBack);
		appBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		TextView appTitle = (TextView) this.findViewById(R.id.appTitle);
		appTitle.setText(title);

		refreshLayout = (TwinklingRefreshLayout) this.findViewById(R.id.refreshLayout);
		contentTitleText = (TextView) this.findViewById(R.id.contentTitleText);
		contentText = (TextView) this.findViewById(R.id.contentText);
		wrapListView = (WrapListView) this.findViewById(R.id.wrapListView);

		loadImage = (ImageView) this.findViewById(R.id.loadImage);

		dataLayout = (LinearLayout) this.findViewById(R.id.dataLayout);
		dataImage = (ImageView) this.findViewById(R.id.dataImage);
		dataText = (TextView) this.findViewById(R.id.dataText);

		networkLayout = (LinearLayout) this.findViewById(R.id.networkLayout);
		networkBttn = (TextView) this.findViewById(R.id.networkBttn);

		// The intro heading is hidden together with the body whenever content is null or empty, so
		// the heading never appears on its own.
		contentTitleText.setVisibility(TextUtils.isEmpty(content) ? View.GONE : View.VISIBLE);
		contentText.setVisibility(TextUtils.isEmpty(content) ? View.GONE : View.VISIBLE);
		contentText.setText(content);

		LoadingHView header = new LoadingHView(this);
		refreshLayout.setHeaderView(header);
		refreshLayout.setFloatRefresh(false);
		LoadingView loadingView = new LoadingView(this);
		refreshLayout.setBottomView(loadingView);
		refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
			@Override
			public void onRefresh(TwinklingRefreshLayout refreshLayout) {
				getModeList(true);
			}

			@Override
			public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
				getModeList(false);
			}
		});

		networkBttn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				refreshLayout.startRefresh();
			}
		});
		// The first load uses the same path as a pull-down, so it ends in getModeList(true).
		refreshLayout.startRefresh();
	}

	@Override
	public void finish() {
		super.finish();
		App app = (App) getApplication();
		app.updateSpecialData();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mReceiver);
	}

	/**
	 * When offline, it shows the network layout and stops whichever spinner is running, without
	 * sending anything; otherwise it picks the page to load, so after pages 1 and 2 are applied
	 * (curr_page 2) a load-more asks for page 3, while a refresh always asks for PAGE_FROM.
	 */
	private void getModeList(final boolean refresh) {
		networkLayout.setVisibility(RegHelper.isNetwork(this) ? View.GONE : View.VISIBLE);
		networkLayout.setBackgroundColor(getResources().getColor(R.color.font_base_white));
		if (!RegHelper.isNetwork(this)) {
			if (refresh) {
				refreshLayout.finishRefreshing();
			} else {
				refreshLayout.finishLoadmore();
			}
			return;
		}
		synchronized (syncObject) {
			// Only the newest request is kept alive; the page check in onModeResult also drops a
			// reply that no longer matches load_page.
			if (mRequest != null) {
				mRequest.cancle();
			}
			load_page = refresh ? PAGE_FROM : curr_page + 1;
			JSONObject json = new JSONObject();
			try {
				json.put("zhuanti_id", zhuanti_id);
				json.put("page", load_page);
			} catch (Exception e) {
				e.printStackTrace();
			}
			mRequest = HttpRequest.getInstance().executePost(true, Constants.API_SPECIAL_BAODAO_LIST, json, new HttpRequest.ResultListener() {
				@Override
				public void onRightResult(String response) {
					synchronized (syncObject) {
						onModeResult(response, refresh);
					}
				}
				@Override
				public void onErrorResult(String errorMsg) {
					synchronized (syncObject) {
						onModeResult(null, refresh);
					}
				}
			});
		}
	}

	/**
	 * A reply is applied only when load_page is the first page or exactly curr_page + 1; any other
	 * reply is ignored entirely, and that includes not stopping the spinner. A null response from
	 * onErrorResult, or text that is not valid JSON, lands in the catch, which picks the network
	 * message when response is null and the JSON message otherwise.
	 */
	private void onModeResult(String response, final boolean refresh) {
		if (load_page == PAGE_FROM || load_page == curr_page + 1) {
			int error_code = -1;
			String error_msg = "";

			try {
				JSONObject json = new JSONObject(response);
				error_code = json.getInt("error_code");
				error_msg = RegHelper.getJSONString(json, "message");

				// Only code 0 touches the list. A refresh clears it first so page 1 replaces
				// everything, while a load-more appends after the existing rows.
				if (error_code == 0) {
					if (refresh) {
						datalist.clear();
					}
					JSONArray translationData = new JSONArray(RegHelper.getJSONArrayText(json, "data"));
					for (int i = 0, k = translationData.length(); i < k; i++) {
						JSONObject jsonChild = translationData.getJSONObject(i);
						int id = RegHelper.getJSONInt(jsonChild, "id");
						int zhuanti_id = RegHelper.getJSONInt(jsonChild, "zhuanti_id");
						String title = RegHelper.getJSONString(jsonChild, "title");
						String picurl = RegHelper.getJSONString(jsonChild, "picurl");
						String addtime = RegHelper.getJSONString(jsonChild, "addtime");
						String views = RegHelper.getJSONString(jsonChild, "views");
						datalist.add(new ModeObject(id, zhuanti_id, title, picurl, addtime, views));
					}
					// Passes the number of rows in this page, not the total, to the refresh
					// layout.
					refreshLayout.finishData(translationData.length());
				}
			} catch (Exception e) {
				e.printStackTrace();
				error_code = -1;
				error_msg = getResources().getString(response == null ? R.string.network_exception : R.string.json_exception);
			}

			if (refresh) {
				refreshLayout.finishRefreshing();
			} else {
				refreshLayout.finishLoadmore();
			}

			if (error_code == 0) {
				// The empty-state layout is shown when the whole list is empty, for example when a
				// refresh returns zero rows.
				dataLayout.setVisibility(datalist.size() > 0 ? View.GONE : View.VISIBLE);
				if (mAdapter == null) {
					mAdapter = new ModeAdapter(LayoutInflater.from(this), datalist);
					wrapListView.setAdapter(mAdapter);
				} else {
					mAdapter.updateListData(datalist);
				}
				// curr_page advances only on success, so a failed load-more asks for the same page
				// again next time.
				curr_page = load_page;
			} else {
				// Code 2 drops the stored user and opens login for a result; the server message is
				// still shown as a toast afterwards.
				if (error_code == 2) { // 再次验证用户
					App application = (App) getApplication();
					application.setUserData(null);
					Intent intent = new Intent(this, LoginPage.class);
					startActivityForResult(intent, REQUEST_LOGIN);
				}
				doToast(error_msg);
			}
		}
	}

	/**
	 * One list row. views is kept as the received string so that a broadcast can overwrite it
	 * directly.
	 */
	class ModeObject {
		int id = 0;
		int zhuanti_id = 0;
		String title = "";
		String picurl = "";
		String addtime = "";
		String views = "";
		public ModeObject(int id, int zhuanti_id, String title, String picurl, String addtime, String views) {
			this.id = id;
			this.zhuanti_id = zhuanti_id;
			this.title = title;
			this.picurl = picurl;
			this.addtime = addtime;
			this.views = views;
		}
	}

	/**
	 * Shares the activity's own list instance, so passing datalist to updateListData mainly serves
	 * to trigger a redraw.
	 */
	class ModeAdapter extends BaseAdapter {
		LayoutInflater inflater = null;
		List<ModeObject> datalist = null;
		public ModeAdapter(LayoutInflater inflater, List<ModeObject> datalist) {
			this.inflater = inflater;
			this.datalist = datalist;
		}
		public void updateListData(List<ModeObject> datalist) {
			this.datalist = datalist;
			notifyDataSetChanged();
		}
		@Override
		public int getCount() {
			return this.datalist.size();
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
			// Row views are recycled, so every bound field is set on each call; fromText is
			// cleared to empty so a reused row shows no leftover text.
			if (convertView == null) {
				convertView = this.inflater.inflate(R.layout.item_special_two, null);
			}
			TextView titleText = (TextView) convertView.findViewById(R.id.titleText);
			TextView fromText = (TextView) convertView.findViewById(R.id.fromText);
			TextView timesText = (TextView) convertView.findViewById(R.id.timesText);
			TextView viewsText = (TextView) convertView.findViewById(R.id.viewsText);
			ImageView pictureImage = (ImageView) convertView.findViewById(R.id.pictureImage);

			final ModeObject data = this.datalist.get(position);

			// Loads picurl into the image with all corners rounded, and falls back to the default
			// drawable.
			TCUtils.showTopCirclepicWithUrl(SpecialTwoPage.this, pictureImage, data.picurl, R.drawable.image_default_audio, 16, GlideRoundTransformation.CornerType.ALL);
			titleText.setText(data.title);
			fromText.setText("");
			timesText.setText(data.addtime);
			viewsText.setText(data.views);
			// The listener is replaced on each bind and captures this position's row, so a
			// recycled view opens the right item.
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setItemSpecial(data);
				}
			});
			return convertView;
		}
	}

	/**
	 * Opens the details screen with both the topic id and the item id of the tapped row.
	 */
	private void setItemSpecial(ModeObject object) {
		Intent intent = new Intent(this, SpecialTwoDetailsPage.class);
		intent.putExtra("zhuanti_id", object.zhuanti_id);
		intent.putExtra("id", object.id);
		startActivity(intent);
	}

	class BaseBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The matching row is found by item id alone; the broadcast's zhuanti_id is only
			// checked to be nonzero. The update is skipped when either id is 0 or the list is
			// empty, and an empty views string leaves the old count in place.
			if (intent.getAction().equals(App.MESSAGE_SPECIAL_NEWS_DATA)) {
				int zhuanti_id = intent.getIntExtra("zhuanti_id", 0);
				int id = intent.getIntExtra("id", 0);
				intent.getIntExtra("commentNum", 0);
				String views = intent.getStringExtra("views");
				if (zhuanti_id == 0 || id == 0 || datalist == null || datalist.size() <= 0) {
					return;
				}
				for (ModeObject object : datalist) {
					if (id == object.id) {
						if (!TextUtils.isEmpty(views)) {
							object.views = views;
						}
					}
				}
				// A non-empty list means onModeResult has already created mAdapter, since rows are
				// only added on that success path.
				mAdapter.updateListData(datalist);
			}
			if (intent.getAction().equals(App.MESSAGE_SPECIAL_DATA)) {
				refreshLayout.startRefresh();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Refreshes only when the login screen returned RESULT_OK along with a true login extra; a
		// cancelled login leaves the list as it is.
		if (requestCode == REQUEST_LOGIN && resultCode == RESULT_OK && (data != null && data.getBooleanExtra("login", false))) {
			refreshLayout.startRefresh();
		}
	}

}
