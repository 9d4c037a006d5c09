/*
 * Shows a paged list of news items that the user can pull to refresh or scroll to load more, and
 * opens a detail page when an item is tapped. A pull-down, the retry button, a matching broadcast
 * or a completed login all go through refreshLayout.startRefresh(), which calls getEventList to
 * post a page request. The result comes back to onEventResult, which fills datalist and hands it
 * to NewsAdapter. The page counters load_page and curr_page track which page is in flight and
 * which was last loaded, and they are guarded by syncObject.
 */
package com.brarador.buddhas.pages;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.brarador.buddhas.widget.twink.RefreshListenerAdapter;
import com.brarador.buddhas.widget.twink.TwinklingRefreshLayout;
import com.brarador.buddhas.widget.twink.footer.LoadingView;
import com.brarador.buddhas.widget.twink.header.LoadingHView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsListPage extends BaseActivity {

	private static final int REQUEST_LOGIN = 1;

	TwinklingRefreshLayout refreshLayout = null;
	ListView listView = null;
	ImageView loadImage = null;

	LinearLayout dataLayout = null;
	ImageView dataImage = null;
	TextView dataText = null;
	LinearLayout networkLayout = null;
	TextView networkBttn = null;

	List<NewsObject> datalist = null;
	NewsAdapter mAdapter = null;

	BaseBroadcastReceiver mReceiver = null;
	Object syncObject = null;

	HttpSubtask mRequest = null;

	/**
	 * Paging starts at 1 and both counters start at 0. So the first refresh asks for page 1, and a
	 * success sets curr_page to 1. A load-more then asks for page 2, and so on.
	 */
	int PAGE_FROM = 1;
	int load_page = PAGE_FROM - 1;
	int curr_page = PAGE_FROM - 1;
	int PAGE_SIZE = 10;

	private void setItemNewsClick(NewsObject data) {
		// The detail page gets a fixed zhuanti_id of 0 along with the item's id.
		Intent intent = new Intent(this, SpecialTwoDetailsPage.class);
		intent.putExtra("zhuanti_id", 0);
		intent.putExtra("id", data.id);
		startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.event_list_page);
		RegHelper.setStatuBarPage(this, findViewById(R.id.statusBarView));

		// The lock and the list must exist before startRefresh at the end of onCreate can trigger
		// getEventList.
		syncObject = new Object();
		datalist = new ArrayList<NewsObject>();

		mReceiver = new BaseBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(App.MESSAGE_SPECIAL_DATA);
		// The receiver stays registered until onDestroy and reloads from page 1 whenever the
		// App.MESSAGE_SPECIAL_DATA action arrives.
		registerReceiver(mReceiver, filter);

		ImageView appBack = (ImageView) findViewById(R.id.appBack);
		appBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		TextView appTitle = (TextView) findViewById(R.id.appTitle);
		appTitle.setText("资讯列表");

		refreshLayout = (TwinklingRefreshLayout) findViewById(R.id.refreshLayout);
		listView = (ListView) findViewById(R.id.listView);
		loadImage = (ImageView) findViewById(R.id.loadImage);

		dataLayout = (LinearLayout) findViewById(R.id.dataLayout);
		dataImage = (ImageView) findViewById(R.id.dataImage);
		dataText = (TextView) findViewById(R.id.dataText);
		networkLayout = (LinearLayout) findViewById(R.id.networkLayout);
		networkBttn = (TextView) findViewById(R.id.networkBttn);

		LoadingHView header = new LoadingHView(this);
		refreshLayout.setHeaderView(header);
		refreshLayout.setFloatRefresh(false);
		LoadingView loadingView = new LoadingView(this);
		refreshLayout.setBottomView(loadingView);
		// Pull-down reloads from the first page, and pull-up appends the next page.
		refreshLayout
				.setOnRefreshListener(new RefreshListenerAdapter() {
					@Override
					public void onRefresh(TwinklingRefreshLayout refreshLayout) {
						getEventList(true);
					}

					@Override
					public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
						getEventList(false);
					}
				});
		networkBttn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The retry button does not call getEventList directly. It replays the
				// pull-to-refresh animation, which in turn fires onRefresh.
				refreshLayout.startRefresh();
			}
		});
		refreshLayout.startRefresh();
	}

	@Override
	public void finish() {
		super.finish();
		App app = (App) getApplication();
		// Runs on every finish, including the back button, so the app is asked to update its
		// special data each time this page closes.
		app.updateSpecialData();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mReceiver);
	}

	class BaseBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(App.MESSAGE_SPECIAL_DATA))
				refreshLayout.startRefresh();
		}
	}

	public void getEventList(final boolean refresh) {

		// The network banner is shown only while offline. With no network, no request is sent and
		// the refresh or load-more spinner is simply stopped.
		networkLayout.setVisibility(RegHelper.isNetwork(this) ? View.GONE : View.VISIBLE);
		networkLayout.setBackgroundColor(getResources().getColor(R.color.font_base_white));
		if (!RegHelper.isNetwork(this)) {

			if (refresh)
				refreshLayout.finishRefreshing();
			else
				refreshLayout.finishLoadmore();

		} else {

			synchronized (syncObject) {

				// Any request still in flight is cancelled, so that only the newest request leads
				// the result handling.
				if (mRequest != null)
					mRequest.cancle();

				// For a refresh, load_page goes back to PAGE_FROM. For a load-more, it is the page
				// after the last successful one, so after page 3 has loaded it becomes 4.
				load_page = refresh ? PAGE_FROM : (curr_page + 1);

				JSONObject json = new JSONObject();
				try {
					json.put("page", load_page);
				} catch (Exception e) {
					e.printStackTrace();
				}
				mRequest = HttpRequest.getInstance().executePost(true,
						Constants.API_NEWS_LIST, json,
						new HttpRequest.ResultListener() {

							@Override
							public void onRightResult(String response) {
								// Results are handled under the same lock that set load_page, so
								// the counters can't change in the middle of handling.
								synchronized (syncObject) {
									onEventResult(response, refresh);
								}
							}

							@Override
							public void onErrorResult(String errorMsg) {
								synchronized (syncObject) {
									onEventResult(null, refresh);
								}
							}
						});
			}
		}
	}

	/**
	 * A null response, as passed on a network error, makes the JSONObject constructor throw. The
	 * catch then picks the network message, while a response that can't be parsed gets the JSON
	 * message.
	 */
	private void onEventResult(String response, boolean refresh) {

		// ignore results of pages that are no longer expected
		if (load_page != PAGE_FROM && load_page != (curr_page + 1))
			return;

		int error_code = -1;
		String message = "";
		try {
			JSONObject json = new JSONObject(response);
			error_code = json.getInt("error_code");
			message = RegHelper.getJSONString(json, "message");
			if (error_code == 0) {

				// The list is cleared only once a refresh has succeeded, so a failed refresh
				// leaves the old items on screen.
				if (refresh)
					datalist.clear();

				JSONArray array = new JSONArray(RegHelper.getJSONArrayText(json, "data"));

				for (int i = 0, count = array.length(); i < count; i++) {
					JSONObject jsonChild = array.getJSONObject(i);
					int id = RegHelper.getJSONInt(jsonChild, "id");
					String title = RegHelper.getJSONString(jsonChild, "title");
					String picurl = RegHelper.getJSONString(jsonChild, "picurl");
					String fromsource = RegHelper.getJSONString(jsonChild, "fromsource");
					String addtime = RegHelper.getJSONString(jsonChild, "addtime");
					String views = RegHelper.getJSONString(jsonChild, "views");
					datalist.add(new NewsObject(id, title, picurl, fromsource, addtime, views));
				}

				// The refresh layout is told how many items this page returned.
				refreshLayout.finishData(array.length());
			}
		} catch (Exception e) {
			e.printStackTrace();
			error_code = -1;
			message = getResources().getString(
					response == null ? R.string.network_exception
							: R.string.json_exception);
		}
		// Whatever the outcome, the spinner that matches the request type is stopped.
		if (refresh)
			refreshLayout.finishRefreshing();
		else
			refreshLayout.finishLoadmore();

		if (error_code == 0) {

			// The empty-data view is shown only when a successful load leaves the list empty.
			dataLayout.setVisibility(datalist.size() > 0 ? View.GONE : View.VISIBLE);
			if (mAdapter == null) {
				mAdapter = new NewsAdapter(LayoutInflater.from(this), datalist);
				listView.setAdapter(mAdapter);
			} else {
				mAdapter.updateListData(datalist);
			}
			// curr_page moves forward only on success, so a failed load-more is retried with the
			// same page number.
			curr_page = load_page;

		} else {

			// Error code 2 clears the stored user and opens the login page for a result.
			// onActivityResult then reloads the list once login succeeds.
			if (error_code == 2) {
				App app = (App) getApplication();
				app.setUserData(null);
				Intent intent = new Intent(this, LoginPage.class);
				startActivityForResult(intent, REQUEST_LOGIN);
			}
			doToast(message);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_LOGIN) {
			if (resultCode == Activity.RESULT_OK) {
				// The list reloads only when the login page returns RESULT_OK together with a true
				// "login" extra.
				if (data != null && data.getBooleanExtra("login",false)) {
					refreshLayout.startRefresh();
				}
			}
		}
	}

	/**
	 * The adapter is built with the page's own datalist and is later updated with that same list,
	 * so in-place changes to the list show up on notifyDataSetChanged.
	 */
	class NewsAdapter extends BaseAdapter {

		LayoutInflater inflater = null;
		List<NewsObject> datalist = null;

		public NewsAdapter(LayoutInflater inflater, List<NewsObject> datalist) {
			this.inflater = inflater;
			this.datalist = datalist;
		}

		public void updateListData(List<NewsObject> datalist) {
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
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null)
				convertView = inflater.inflate(R.layout.item_news_list, null);

			final TextView  titleText = (TextView) convertView.findViewById(R.id.titleText);
			final TextView  fromText = (TextView) convertView.findViewById(R.id.fromText);
			final TextView timesText = (TextView) convertView.findViewById(R.id.timesText);
			final TextView  viewsText = (TextView) convertView.findViewById(R.id.viewsText);
			final ImageView pictureImage = (ImageView) convertView.findViewById(R.id.pictureImage);

			final NewsObject data = datalist.get(position);

			TCUtils.showTopCirclepicWithUrl(NewsListPage.this,pictureImage,data.picurl,R.drawable.image_default_audio,16, GlideRoundTransformation.CornerType.ALL);
			titleText.setText(data.title);
			fromText.setText(TextUtils.isEmpty(data.fromsource)?"":data.fromsource);
			timesText.setText(data.addtime);
			viewsText.setText(data.views);

			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener captures this position's item, so each tap opens the news item
					// that the row currently displays.
					setItemNewsClick(data);
				}
			});
			return convertView;
		}
	}

	/**
	 * Holds one news entry. Views and addtime are kept as the strings the server sends.
	 */
	class NewsObject {

		int id;
		String title,picurl,fromsource,addtime,views;

		public NewsObject(int id, String title, String picurl, String fromsource, String addtime, String views) {
			this.id = id;
			this.title = title;
			this.picurl = picurl;
			this.fromsource = fromsource;
			this.addtime = addtime;
			this.views = views;
		}
	}
}
