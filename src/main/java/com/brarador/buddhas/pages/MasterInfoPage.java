/*
 * Shows one anchor's profile and a paged grid of that anchor's live and replay videos, and lets
 * the user follow or unfollow the anchor. onCreate wires the views and starts a refresh, which
 * flows through getInfoData to a POST request whose callback feeds onInfoResult; that parses the
 * header fields and list entries into datalist and pushes them to MasterAdapter. load_page and
 * curr_page, guarded by syncObject, track which page was requested and which was last loaded. The
 * follow button goes through setFollowData and onFollowResult, and a broadcast receiver patches
 * viewer counts or drops entries in the shared list.
 */
package com.brarador.buddhas.pages;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brarador.buddhas.App;
import com.brarador.buddhas.BaseActivity;
import com.brarador.buddhas.R;
import com.brarador.buddhas.UserData;
import com.brarador.buddhas.dialog.LoadingDialog;
import com.brarador.buddhas.object.Constants;
import com.brarador.buddhas.object.HttpRequest;
import com.brarador.buddhas.object.HttpSubtask;
import com.brarador.buddhas.tencent.LivePlayerActivity;
import com.brarador.buddhas.tencent.LiveReplayActivity;
import com.brarador.buddhas.tencent.base.TCUtils;
import com.brarador.buddhas.utils.AppUtils;
import com.brarador.buddhas.utils.RegHelper;
import com.brarador.buddhas.widget.WrapGridView;
import com.brarador.buddhas.widget.twink.RefreshListenerAdapter;
import com.brarador.buddhas.widget.twink.TwinklingRefreshLayout;
import com.brarador.buddhas.widget.twink.footer.LoadingView;
import com.brarador.buddhas.widget.twink.header.LoadingHView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MasterInfoPage extends BaseActivity {

	ScrollView scrollView = null;
	TwinklingRefreshLayout refreshLayout = null;

	ImageView userIamge = null;
	TextView attentionText = null;
	TextView contentText = null;
	ImageView anchorInfoImage = null;

	WrapGridView wrapGridView = null;

	ImageView loadImage = null;

	LinearLayout dataLayout = null;
	TextView dataText = null;
	LinearLayout networkLayout = null;
	TextView networkBttn = null;

	/**
	 * Pages are 1-based; load_page and curr_page start at 0 to mean nothing loaded yet. Example:
	 * the first refresh requests page 1, success sets curr_page to 1, and the next load-more
	 * requests page 2.
	 */
	int PAGE_FROM = 1;
	int load_page = PAGE_FROM - 1;
	int curr_page = PAGE_FROM - 1;
	int PAGE_SIZE = 10;

	/**
	 * Replaced by the real screen width in onCreate before any layout math uses it.
	 */
	int widthPixels = 1080;

	BaseBroadcastReceiver mReceiver = null;
	/**
	 * The same list instance is handed to MasterAdapter, so changes made here by parsing or by the
	 * receiver are what the grid shows once notified.
	 */
	List<RPlayInfo> datalist = null;
	MasterAdapter mAdapter = null;

	/**
	 * Lock shared by request setup in getInfoData and both result callbacks, so a result is
	 * processed while no new request is being prepared.
	 */
	Object syncObject;
	HttpSubtask mRequest;

	LoadingDialog loadDialog = null;

	int anchorid = 0;
	int son_cateid = 0;

	private final static int REQUEST_LOGIN = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.master_info_page);

		RegHelper.setStatuBarPage(this, findViewById(R.id.statusBarView));
		widthPixels = getResources().getDisplayMetrics().widthPixels;

		syncObject = new Object();
		datalist = new ArrayList<RPlayInfo>();

		// 监听
		mReceiver = new BaseBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(App.MESSAGE_UPDATE_LIVE_DATA);
		registerReceiver(mReceiver, filter);

		loadDialog = new LoadingDialog(this);

		// getExtras() is read without a null check, so the starting intent must carry "anchorid"
		// and "son_cateid".
		anchorid = getIntent().getExtras().getInt("anchorid");
		son_cateid = getIntent().getExtras().getInt("son_cateid");
		String name = getIntent().getStringExtra("name");

		ImageView appBack = (ImageView) findViewById(R.id.appBack);
		appBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		TextView appTitle = (TextView) findViewById(R.id.appTitle);
		appTitle.setText(name);

		scrollView = (ScrollView) findViewById(R.id.scrollView);
		refreshLayout = (TwinklingRefreshLayout) findViewById(R.id.refreshLayout);

		FrameLayout topFrame = (FrameLayout) findViewById(R.id.topFrame);

		userIamge = (ImageView) findViewById(R.id.userIamge);
		attentionText = (TextView) findViewById(R.id.attentionText);
		contentText = (TextView) findViewById(R.id.contentText);
		anchorInfoImage = (ImageView) findViewById(R.id.anchorInfoImage);

		wrapGridView = (WrapGridView) findViewById(R.id.wrapGridView);

		loadImage = (ImageView) findViewById(R.id.loadImage);

		dataLayout = (LinearLayout) findViewById(R.id.dataLayout);
		dataText = (TextView) findViewById(R.id.dataText);

		networkLayout = (LinearLayout) findViewById(R.id.networkLayout);
		networkBttn = (TextView) findViewById(R.id.networkBttn);

		// Header height keeps a 750:322 ratio to the screen width; at 1080 px wide the integer
		// math gives 1080*322/750 = 463 px.
		topFrame.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				widthPixels * 322 / 750));

		// 设置刷新监听
		LoadingHView header = new LoadingHView(this);
		refreshLayout.setHeaderView(header);
		refreshLayout.setFloatRefresh(false);

		LoadingView loadingView = new LoadingView(this);
		refreshLayout.setBottomView(loadingView);

		// Pull-down reloads from page 1 and replaces the list, while pull-up asks for the next
		// page and appends to it.
		refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
			@Override
			public void onRefresh(TwinklingRefreshLayout refreshLayout) {
				getInfoData(true);
			}

			@Override
			public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
				getInfoData(false);
			}
		});

		anchorInfoImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MasterInfoPage.this, HomeAnchorPage.class);
				intent.putExtra("serverUserId", anchorid);
				startActivity(intent);
			}
		});

		// The login page is started without a result code here, so returning from it does not
		// trigger a reload; only a logged-in user reaches setFollowData.
		attentionText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 判断用户是否登录
				App app = (App) getApplication();
				UserData userData = app.getUserData();
				if (userData == null) {
					Intent intent = new Intent(MasterInfoPage.this, LoginPage.class);
					startActivity(intent);
				} else {
					setFollowData();
				}
			}
		});

		networkBttn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				refreshLayout.startRefresh();
			}
		});

		// Must follow setOnRefreshListener, since the first data load runs through the listener's
		// onRefresh.
		refreshLayout.startRefresh();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(mReceiver);
	}

	/**
	 * Requests one page of anchor details; refresh=true means page PAGE_FROM, false means the page
	 * after curr_page.
	 */
	private void getInfoData(final boolean refresh) {
		if (!RegHelper.isNetwork(this)) {
			// The network is checked twice, so the error panel is always made visible here. The
			// refresh or load-more indicator is finished on this path as well.
			networkLayout.setVisibility(RegHelper.isNetwork(this) ? View.GONE : View.VISIBLE);
			if (refresh) {
				refreshLayout.finishRefreshing();
			} else {
				refreshLayout.finishLoadmore();
			}
		} else {
			synchronized (syncObject) {
				if (mRequest != null) {
					// Any request still in flight is cancelled so that only the newest request
					// should deliver a result.
					mRequest.cancle();
				}

				// Example: with curr_page 2, load-more sets load_page to 3, while a refresh always
				// sets it to 1.
				load_page = refresh ? PAGE_FROM : curr_page + 1;
				JSONObject json = new JSONObject();
				App app = (App) getApplication();
				UserData userData = app.getUserData();
				try {
					// Guests send empty userid and token strings rather than omitting the keys.
					json.put("userid", userData == null ? "" : userData.getUserid());
					json.put("token", userData == null ? "" : userData.getToken());
					json.put("anchorid", anchorid);
					json.put("son_cateid", son_cateid);
					json.put("page", load_page);
				} catch (Exception e) {
					e.printStackTrace();
				}

				// mRequest is kept so the next call can cancel it.
				mRequest = HttpRequest.getInstance().executePost(true, Constants.API_SPECIAL_ANCHOR_DETAILS, json,
						new HttpRequest.ResultListener() {

							@Override
							public void onRightResult(String response) {
								synchronized (syncObject) {
									onInfoResult(response, refresh);
								}
							}

							@Override
							public void onErrorResult(String errorMsg) {
								synchronized (syncObject) {
									onInfoResult(null, refresh);
								}
							}
						});
			}
		}
	}

	/**
	 * Parses a details response, or null on a network error, and updates the header, list, paging
	 * state and the refresh indicator.
	 */
	private void onInfoResult(String response, final boolean refresh) {
		// Drops a result whose page no longer fits the current paging state. Example: load_page 3
		// passes while curr_page is 2, but if curr_page had already become 3 the result is
		// skipped.
		if (load_page != PAGE_FROM && load_page != curr_page + 1) {
			return;
		}

		int error_code = -1;
		String message = "";
		int usertype = 0;
		String picurl = "";
		String abstract_s = "";
		int attention = 0;
		try {
			// A null response makes this constructor throw, so the network-error path ends in the
			// catch block.
			JSONObject json = new JSONObject(response);
			error_code = json.getInt("error_code");
			message = RegHelper.getJSONString(json, "message");
			if (error_code == 0 && RegHelper.getJSONObjectText(json, "data")) {
				json = json.getJSONObject("data");

				// Header fields are read and the list cleared only on refresh; load-more appends
				// below the existing entries.
				if (refresh) {
					datalist.clear();
					RegHelper.getJSONInt(json, "ancthorid");
					usertype = RegHelper.getJSONInt(json, "usertype");
					RegHelper.getJSONString(json, "nickname");
					picurl = RegHelper.getJSONString(json, "picurl");
					abstract_s = RegHelper.getJSONString(json, "abstract");
					attention = RegHelper.getJSONInt(json, "attention");
				}

				JSONArray array = new JSONArray(RegHelper.getJSONArrayText(json, "repeatPlayList"));
				for (int i = 0; i < array.length(); i++) {
					JSONObject jsonChild = array.getJSONObject(i);
					int liveid = RegHelper.getJSONInt(jsonChild, "liveid");
					int gid = RegHelper.getJSONInt(jsonChild, "gid");
					String file_id = RegHelper.getJSONString(jsonChild, "file_id");
					String title = RegHelper.getJSONString(jsonChild, "title");
					String headpic = RegHelper.getJSONString(jsonChild, "headpic");
					String frontcover = RegHelper.getJSONString(jsonChild, "frontcover");
					String play_url = RegHelper.getJSONString(jsonChild, "play_url");
					int viewer_count = RegHelper.getJSONInt(jsonChild, "viewer_count");
					String create_time = RegHelper.getJSONString(jsonChild, "create_time");
					int screen_mode = RegHelper.getJSONInt(jsonChild, "screen_mode");
					int uid = RegHelper.getJSONInt(jsonChild, "uid");
					String username = RegHelper.getJSONString(jsonChild, "username");
					int type = RegHelper.getJSONInt(jsonChild, "type");
					String groupid = RegHelper.getJSONString(jsonChild, "groupid");

					RPlayInfo data = new RPlayInfo(liveid, gid, file_id, title, headpic, frontcover, play_url,
							viewer_count, create_time, screen_mode, uid, username, type, groupid);
					datalist.add(data);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			error_code = -1;
			// A null response yields network_exception, while a non-null body that fails to parse
			// yields json_exception.
			message = getResources()
					.getString(response == null ? R.string.network_exception : R.string.json_exception);
		}

		// The indicator is finished on success and failure alike, otherwise the layout would stay
		// in its loading state.
		if (refresh) {
			refreshLayout.finishRefreshing();
		} else {
			refreshLayout.finishLoadmore();
		}

		if (error_code == 0) {
			networkLayout.setVisibility(View.GONE);
			// The empty panel appears only when a successful load leaves the list with no entries.
			dataLayout.setVisibility(datalist.size() > 0 ? View.GONE : View.VISIBLE);
			dataText.setText("暂无法师视频");

			if (refresh) {
				// A usertype of 11 selects image_master_info; any other value gets the default
				// image.
				anchorInfoImage.setBackgroundResource(
						usertype == 11 ? R.drawable.image_master_info : R.drawable.image_master_info_default);
				TCUtils.showSquarepicWithUrl(MasterInfoPage.this, userIamge, picurl,
						R.drawable.head_photo_default_squre);
				contentText.setText(Html.fromHtml(abstract_s));
				// Selected state mirrors the server's attention flag (1 means followed) and drives
				// the text and colour set by setAttentionStatus.
				attentionText.setSelected(attention == 1);
				setAttentionStatus();

				scrollView.smoothScrollTo(0, 0);
			}

			if (mAdapter == null) {
				mAdapter = new MasterAdapter(MasterInfoPage.this, datalist);
				wrapGridView.setAdapter(mAdapter);
			} else {
				mAdapter.updateAdapter(datalist);
			}

			// curr_page moves only on success, so a failed load-more leaves it unchanged and the
			// next pull asks for the same page again.
			curr_page = load_page;
		} else {
			// Error code 2 clears the stored user and opens login for a result, and
			// onActivityResult then reloads from page 1.
			if (error_code == 2) {
				App app = (App) getApplication();
				app.setUserData(null);

				Intent intent = new Intent(MasterInfoPage.this, LoginPage.class);
				startActivityForResult(intent, REQUEST_LOGIN);
			} else {
				doToast(message);
			}
		}
	}

	/**
	 * Derives label and colour from the selected state alone, so callers must set the selection
	 * first.
	 */
	private void setAttentionStatus() {
		attentionText.setText(attentionText.isSelected() ? "已关注" : "关注");
		attentionText.setTextColor(getResources().getColor(attentionText.isSelected() ?
				R.color.color979797 : R.color.colorfc9153));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result from the login page, whatever its resultCode, restarts a full refresh so
		// user-specific fields reload.
		switch (requestCode) {
		case REQUEST_LOGIN:
			refreshLayout.startRefresh();
			break;
		}
	}

	/**
	 * Time of the last tap on a grid item, shared by all items.
	 */
	private long mLastClickTime = 0;
	/**
	 * Opens the live player for type 0 entries and the replay player for any other type, passing
	 * the entry's ids, cover, URL and screen mode.
	 */
	private void setLivePlay(RPlayInfo data) {
		if (data != null) {
			//防抖动快速连击
			if (0 == mLastClickTime || System.currentTimeMillis() - mLastClickTime > 1000) {
				if (0 == data.type) {
					AppUtils.onUmengEvent(this, "live_entrance", "enter_name", "热门");
					Intent intent = new Intent(MasterInfoPage.this, LivePlayerActivity.class);
					intent.putExtra("pusher_id", data.liveid);
					intent.putExtra("cover_pic", data.frontcover);
					intent.putExtra("group_id", data.groupid);
					intent.putExtra("play_url", data.play_url);
					intent.putExtra("screen_mode", data.screen_mode);
					startActivity(intent);
				} else {
					AppUtils.onUmengEvent(this, "live_playback", "enter_name", "热门");
					Intent intent = new Intent(MasterInfoPage.this, LiveReplayActivity.class);
					intent.putExtra("pusher_id", data.liveid);
					intent.putExtra("cover_pic", data.frontcover);
					intent.putExtra("group_id", data.groupid);
					intent.putExtra("file_id", data.file_id);
					intent.putExtra("play_url", data.play_url);
					intent.putExtra("screen_mode", data.screen_mode);
					startActivity(intent);
				}
			}
			// Updated on every tap, even one that was ignored, so taps spaced under a second keep
			// blocking. Example: taps at 0 ms, 800 ms and 1500 ms open only once, because 1500 -
			// 800 = 700.
			mLastClickTime = System.currentTimeMillis();
		}
	}

	/**
	 * Sends a follow toggle for this anchor; the flag carries the current state (1 when already
	 * followed), and the loading dialog stays up until onFollowResult.
	 */
	public void setFollowData() {
		if (!RegHelper.isNetwork(this)) {
			doToast(R.string.no_network);
		} else {
			loadDialog.show();
			JSONObject json = new JSONObject();
			final App app = (App) getApplication();
			UserData user = app.getUserData();
			try {
				json.put("userid", user == null ? "" : String.valueOf(user.getUserid()));
				json.put("token", user.getToken());
				json.put("anchorid", anchorid);
				json.put("flag", attentionText.isSelected() ? 1 : 0);
			} catch (Exception e) {
				e.printStackTrace();
			}

			HttpRequest.getInstance().executePost(false, Constants.API_BOOKING_FOLLOW_BTN, json,
					new HttpRequest.ResultListener() {

						@Override
						public void onRightResult(String response) {
							onFollowResult(response, app);
						}

						@Override
						public void onErrorResult(String errorMsg) {
							onFollowResult(null, app);
						}
					});
		}
	}

	/**
	 * error_code starts at 0, but any parse failure, including a null response, forces it to -1
	 * with a matching message.
	 */
	public void onFollowResult(String response, App app) {
		loadDialog.dismiss();

		int error_code = 0;
		String message = "";
		try {
			JSONObject json = new JSONObject(response);
			error_code = json.getInt("error_code");
			message = RegHelper.getJSONString(json, "message");
		} catch (Exception e) {
			e.printStackTrace();
			error_code = -1;
			message = getResources()
					.getString(response == null ? R.string.network_exception : R.string.json_exception);
		}

		if (error_code == 0) {
			// The label flips only once the server confirms, and the app-wide follow data then
			// gets the new state, 1 for followed and 0 for not.
			attentionText.setSelected(!attentionText.isSelected());
			setAttentionStatus();
			app.updateFollowData(anchorid, !attentionText.isSelected() ? 0 : 1);
		} else {
			// On error code 2 the stored user is cleared and login is opened, and the server
			// message is still shown as a toast.
			if (error_code == 2) {
				app.setUserData(null);
				Intent intent = new Intent(MasterInfoPage.this, LoginPage.class);
				startActivity(intent);
			}
			doToast(message);
		}
	}

	/**
	 * Grid adapter over RPlayInfo entries; it normally holds the activity's own datalist, so
	 * updateAdapter mostly serves to trigger notifyDataSetChanged.
	 */
	class MasterAdapter extends BaseAdapter {

		Context mContext = null;
		List<RPlayInfo> datalist = null;

		public MasterAdapter(Context context, List<RPlayInfo> datalist) {
			this.mContext = context;
			this.datalist = datalist;
		}

		public void updateAdapter(List<RPlayInfo> datalist) {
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
			// Positions serve as ids, so ids shift when entries are removed.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if(convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_master_info, null);
				viewHolder = new ViewHolder();

				viewHolder.cardView = (CardView) convertView.findViewById(R.id.cardView);
				viewHolder.coverImage = (ImageView) convertView.findViewById(R.id.coverImage);
				viewHolder.liveStatusText = (TextView) convertView.findViewById(R.id.liveStatusText);
				viewHolder.timesText = (TextView) convertView.findViewById(R.id.timesText);
				viewHolder.followTxet = (TextView) convertView.findViewById(R.id.followTxet);
				viewHolder.titleText = (TextView) convertView.findViewById(R.id.titleText);

				// Card size keeps the 750-unit design ratio; at 1080 px wide it is 482 by 339 px
				// after integer division.
				viewHolder.cardView.setLayoutParams(new LinearLayout.LayoutParams(widthPixels * 335 / 750, widthPixels * 236 / 750));

				convertView.setTag(viewHolder);
			} else {
				// Recycled views reuse their holder, so every field below must be reset for the
				// new position.
				viewHolder = (ViewHolder) convertView.getTag();
			}

			final RPlayInfo data = datalist.get(position);

			TCUtils.showSquarepicWithUrl(mContext, viewHolder.coverImage, data.frontcover, R.drawable.tencent_video_base_picture);
			// Type 0 is shown as live and counted as current viewers; other types are shown as
			// replays with a total view count.
			viewHolder.liveStatusText.setText(0 == data.type ? "直播中": "回放");
			viewHolder.timesText.setText(data.create_time);

			viewHolder.followTxet.setText(data.viewer_count + (0 == data.type ? "人观看" : "人已看"));
			viewHolder.titleText.setText(data.title);

			// The click listener is replaced on each bind so a recycled view opens the entry now
			// at this position.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					setLivePlay(data);
				}
			});

			return convertView;
		}

		private class ViewHolder {

			CardView cardView;

			ImageView coverImage;
			TextView liveStatusText;
			TextView timesText;

			TextView followTxet;
			TextView titleText;
		}
	}

	/**
	 * One video entry parsed from repeatPlayList; type 0 marks a live stream, and viewer_count is
	 * updated in place by the broadcast receiver.
	 */
	private class RPlayInfo {

		int liveid;
		int gid;
		String file_id;
		String title;
		String headpic;
		String frontcover;
		String play_url;
		int viewer_count;
		String create_time;
		int screen_mode;
		int uid;
		String username;
		int type;
		String groupid;

		public RPlayInfo(int liveid, int gid, String file_id, String title, String headpic, String frontcover, String play_url, int viewer_count, String create_time,
						 int screen_mode, int uid, String username, int type, String groupid) {
			this.liveid = liveid;
			this.gid = gid;
			this.file_id = file_id;
			this.title = title;
			this.headpic = headpic;
			this.frontcover = frontcover;
			this.play_url = play_url;
			this.viewer_count = viewer_count;
			this.create_time = create_time;
			this.screen_mode = screen_mode;
			this.uid = uid;
			this.username = username;
			this.type = type;
			this.groupid = groupid;
		}
	}

	/**
	 * Keeps the grid in step with live-data broadcasts for entries already loaded.
	 */
	class BaseBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(App.MESSAGE_UPDATE_LIVE_DATA)) {
				int liveid = intent.getIntExtra("liveid", 0);
				int viewer_count = intent.getIntExtra("viewer_count", 0);
				int live_type = intent.getIntExtra("live_type", 0);

				// A liveid of 0, the default when the extra is missing, is ignored.
				if (liveid != 0 && datalist != null && datalist.size() > 0) {
					// Walks backwards so that removing an entry does not shift the indices still
					// to be visited.
					for (int i = datalist.size() - 1; i >= 0; i--) {
						RPlayInfo data = datalist.get(i);
						if (liveid == data.liveid) {
							// A live_type of 1 removes every matching entry; any other value
							// overwrites its viewer count with the broadcast value.
							if (live_type == 1) {
								datalist.remove(data);
							} else {
								data.viewer_count = viewer_count;
							}
						}
					}
					mAdapter.updateAdapter(datalist);
				}
			}
		}
	}
}
