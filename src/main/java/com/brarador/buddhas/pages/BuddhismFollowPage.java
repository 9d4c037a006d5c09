/*
 * Shows the temples the signed-in user follows as a paged list, loaded from the server and
 * refreshed by pull-down or extended by pull-up. Both gestures go to getPageData, whose response
 * goes to onDataResult; that method drops stale pages, fills datalist and pushes it to the
 * adapter. The adapter reads the same datalist the activity changes. load_page and curr_page track
 * paging and are guarded by syncObject. A row tap opens the details page. A row's follow button
 * sends an unfollow request through setCancleData, and onPushResult then removes the matching
 * rows. Error code 2 from either request clears the stored user and opens the login page.
 */
package com.brarador.buddhas.pages;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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

public class BuddhismFollowPage extends BaseActivity {
	/**
	 * Request codes that let onActivityResult tell a login result from a details-page result.
	 */
	final static private int REQUEST_LOGIN   = 1;
	final static private int REQUEST_DETAILS = 2;

	TwinklingRefreshLayout     refreshLayout = null;
	ListView                   listView      = null;

	ItemAdapter           mAdapter   = null;
	List<ItemObject>      datalist   = null;

	LoadingDialog  loadDialog = null;
	ImageView      loadImage  = null;
	HttpSubtask    mRequest;
	/**
	 * Lock held both while a request is issued and while its result is handled, so mRequest and
	 * the page counters are never changed halfway through handling.
	 */
	Object         syncObject;

	LinearLayout   dataLayout    = null;
	TextView       dataText      = null;
	LinearLayout   networkLayout = null;
	TextView       networkBttn   = null;

	/**
	 * Stays true until the first response of any kind arrives; only the load before that shows the
	 * full-screen loading animation.
	 */
	boolean isFirst   = true;
	/**
	 * Pages count from PAGE_FROM. load_page is the page last asked for and curr_page is the last
	 * page merged into datalist; both start at 0, meaning nothing is loaded yet. After a refresh
	 * succeeds curr_page is 1, so the next load-more asks for page 2.
	 */
	int PAGE_FROM     = 1;
	int load_page     = PAGE_FROM - 1;
	int curr_page     = PAGE_FROM - 1;
	int PAGE_SIZE     = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buddhism_follow_page);
		RegHelper.setStatuBarPage(this, findViewById(R.id.statusBarView));
		datalist     = new ArrayList<ItemObject>();
		loadDialog   = new LoadingDialog(this);
		syncObject   = new Object();

		ImageView appBack = (ImageView) findViewById(R.id.appBack);
		appBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		TextView appTitle = (TextView)findViewById(R.id.appTitle);
		appTitle.setText("我关注的寺院");

		refreshLayout = (TwinklingRefreshLayout)findViewById(R.id.refreshLayout);
		listView      = (ListView)findViewById(R.id.listView);
		loadImage     = (ImageView)findViewById(R.id.loadImage);

		dataLayout    = (LinearLayout)findViewById(R.id.dataLayout);
		dataText      = (TextView)findViewById(R.id.dataText);
		networkLayout = (LinearLayout)findViewById(R.id.networkLayout);
		networkBttn   = (TextView)findViewById(R.id.networkBttn);

		refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
			@Override
			public void onRefresh(TwinklingRefreshLayout refreshLayout) {
				getPageData(true);
			}
			@Override
			public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
				getPageData(false);
			}
		});

		LoadingHView hView = new LoadingHView(this);
		refreshLayout.setHeaderView(hView);
		refreshLayout.setFloatRefresh(false);
		// Starting the refresh gesture calls onRefresh, so the first fetch of page 1 happens here
		// and not in a separate call.
		refreshLayout.startRefresh();

		LoadingView loadingView = new LoadingView(this);
		refreshLayout.setBottomView(loadingView);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				// Position i indexes datalist directly because the adapter is built over the same
				// list object.
				ItemObject data = datalist.get(i);
				Intent intent = new Intent(BuddhismFollowPage.this, BuddhismDeatilsPage.class);
				intent.putExtra("tid", data.tid);
				// The details page may return "callback" true, which makes onActivityResult reload
				// the list.
				startActivityForResult(intent, REQUEST_DETAILS);
			}
		});
		networkBttn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Retry restarts the refresh gesture, which runs getPageData(true) again.
				refreshLayout.startRefresh();
			}
		});

	}

	/**
	 * refresh true asks for the first page and replaces the list; false asks for the page after
	 * curr_page and appends to it.
	 */
	public void getPageData( final boolean refresh) {

		// With no network the error panel is shown and no request is sent. The refresh gesture is
		// then ended here.
		networkLayout.setVisibility(RegHelper.isNetwork(BuddhismFollowPage.this) ? View.GONE : View.VISIBLE);
		networkLayout.setBackgroundColor(getResources().getColor(R.color.font_base_white));

		if (RegHelper.isNetwork(this)) {
			// The loading animation is shown only while nothing has loaded yet; later loads rely
			// on the refresh header and footer.
			if(isFirst) {
				AnimationDrawable animation = (AnimationDrawable)this.getResources().getDrawable(R.drawable.ic_loading);
				loadImage.setImageDrawable(animation);
				loadImage.setVisibility(View.VISIBLE);
				animation.start();
			}

			synchronized (syncObject) {
				// An earlier request still held in mRequest is cancelled before the new one
				// replaces it.
				if(mRequest != null) { mRequest.cancle(); }
				// Example: with curr_page 3, a load-more sets load_page to 4 and a refresh sets it
				// to 1.
				load_page = refresh ? PAGE_FROM : curr_page+1;

				JSONObject json = new JSONObject();
				App app = (App)getApplication();
				UserData userData = app.getUserData();

				try {
					// Without a stored user, empty strings are sent for userid and token.
					json.put("userid",    userData == null ? "" : userData.getUserid());
					json.put("token",     userData == null ? "" : userData.getToken());
					json.put("longitude", app.getLongitudeData());
					json.put("latitude",  app.getLatitudeData());
					json.put("page", load_page);
				} catch (Exception e) { e.printStackTrace(); }

				// Both callbacks take syncObject, so a result can't be handled while a new request
				// is being issued.
				mRequest = HttpRequest.getInstance().executePost(false, Constants.API_BUDDHISM_TEMPLE_ATTENTION_LIST, json, new HttpRequest.ResultListener() {
					@Override
					public void onRightResult(String jsonRet) {
						synchronized (syncObject) {
							onDataResult(jsonRet, refresh);
						}
					}
					@Override
					public void onErrorResult(String errorMsg) {
						synchronized (syncObject) {
							onDataResult(null, refresh);
						}
					}
				});
			}
		} else {
			if(refresh) { refreshLayout.finishRefreshing(); }
			else { refreshLayout.finishLoadmore(); }
		}
	}
	/**
	 * A null jsonRet means the request failed before any body arrived.
	 */
	public void onDataResult(String jsonRet, boolean refresh) {

		// The first-load animation is hidden on any result, success or failure.
		if(isFirst) {
			loadImage.setImageDrawable(null);
			loadImage.setVisibility(View.GONE);
			isFirst = false;
		}

		// Results are kept only when load_page is the first page or the page after curr_page. Once
		// a result has set curr_page to load_page, a second result arriving before any new request
		// finds load_page equal to curr_page and is dropped, unless that page is PAGE_FROM.
		if(load_page != PAGE_FROM && load_page != (curr_page + 1)) {
			return ;
		}
		int errCode = -1;
		String msg = "";

		try {
			// A null jsonRet makes parsing throw, so the catch picks the network message; a body
			// that is not valid JSON picks the JSON message.
			JSONObject json = new JSONObject(jsonRet);
			errCode = json.getInt("error_code");
			msg     = RegHelper.getJSONString(json, "message");

			if(errCode == 0) {
				// The list is cleared only after a refresh succeeds, so a failed refresh keeps the
				// old rows.
				if(refresh) { datalist.clear(); }

				JSONArray jsonArray = new JSONArray(RegHelper.getJSONArrayText(json, "data"));
				for(int i=0; i<jsonArray.length(); i++) {

					JSONObject object = jsonArray.getJSONObject(i);
					int    tid            = RegHelper.getJSONInt(object, "tid");
					String name           = RegHelper.getJSONString(object, "name");
					String cover_url      = RegHelper.getJSONString(object, "cover_url");
					String distance       = RegHelper.getJSONString(object, "distance");
					String introduction   = RegHelper.getJSONString(object, "introduction");
					String dynamic_desc   = RegHelper.getJSONString(object, "dynamic_desc");

					ItemObject itemObject = new ItemObject(tid, name, cover_url, distance, introduction, dynamic_desc);
					datalist.add(itemObject);
				}

				// The layout is told how many rows this page returned.
				refreshLayout.finishData(jsonArray.length());
			}

		} catch (Exception e) {
			e.printStackTrace();
			errCode = -1;
			msg = getResources().getString(jsonRet == null ? R.string.network_exception : R.string.json_exception);
		}

		// The gesture is ended on both success and failure.
		if(refresh) { refreshLayout.finishRefreshing(); }
		else { refreshLayout.finishLoadmore(); }

		if(errCode == 0) {
			dataLayout.setVisibility(datalist.size() > 0 ? View.GONE : View.VISIBLE);
			dataText.setText("暂无关注");

			// The adapter is created and bound on the first successful load; later loads reuse it
			// with the same list.
			if(mAdapter == null) {
				LayoutInflater inflater = LayoutInflater.from(BuddhismFollowPage.this);
				mAdapter = new ItemAdapter(inflater, datalist);
				listView.setAdapter(mAdapter);

			} else {
				mAdapter.updateListData(datalist);
			}

			// curr_page moves forward only on success, so a failed load-more asks for the same
			// page next time.
			curr_page = load_page;

		} else {
			// Code 2 makes the page drop the stored user and open login for a result; a result
			// with "register" true reloads the list.
			if(errCode == 2) {
				App app = (App)getApplication();
				app.setUserData(null);
				Intent intent = new Intent(this, LoginPage.class);
				startActivityForResult(intent, REQUEST_LOGIN);
			}
			doToast(msg);
		}
	}

	/**
	 * Needs a stored user, because user is dereferenced without a null check. The loading dialog
	 * shown here is dismissed in onPushResult, and the request sends the row's tid with flag 1.
	 */
	public void setCancleData(final ItemObject data) {
		loadDialog.setLoadingMsg("提交中...");
		loadDialog.show();
		JSONObject json = new JSONObject();
		App      app = (App)getApplication();
		UserData user = app.getUserData();

		try {
			json.put("userid", String.valueOf(user.getUserid()));
			json.put("token",      user.getToken());
			json.put("tid",        data.tid);
			json.put("flag",       1);

		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpRequest.getInstance().executePost(false, Constants.API_BUDDHISM_TEMPLE_ATTENTION, json, new HttpRequest.ResultListener() {
			@Override
			public void onRightResult(String jsonRet) {
				onPushResult(jsonRet, data);
			}
			@Override
			public void onErrorResult(String errorMsg) {
				onPushResult(null, data);
			}
		});
	}
	/**
	 * On success, rows whose tid matches the unfollowed temple are removed, the adapter is
	 * refreshed, and the empty-state panel is shown once no rows remain.
	 */
	public void onPushResult(String jsonRet, ItemObject data) {
		loadDialog.dismiss();
		int errCodeVer = -1;
		String msgVer = "";

		try {
			JSONObject json = new JSONObject(jsonRet);
			errCodeVer = json.getInt("error_code");
			msgVer     = RegHelper.getJSONString(json, "message");

		} catch (Exception e) {
			e.printStackTrace();
			errCodeVer = -1;
			msgVer = getResources().getString(jsonRet == null ? R.string.network_exception : R.string.json_exception);
		}

		if(errCodeVer == 0){   //取消关注成功
			for(int i=0; i<datalist.size(); i++) {
				ItemObject object = datalist.get(i);
				if(object.tid == data.tid) {
					datalist.remove(i);
				}
			}
			mAdapter.updateListData(datalist);

			dataLayout.setVisibility(datalist.size() > 0 ? View.GONE : View.VISIBLE);
			dataText.setText("暂无关注");
			doToast(msgVer);

		} else {
			if(errCodeVer == 2) {
				App app = (App)getApplication();
				app.setUserData(null);
				Intent intent = new Intent(this, LoginPage.class);
				// Unlike the list load, login is opened here without a request code, so returning
				// from it doesn't reload the list.
				startActivity(intent);
			}
			doToast(msgVer);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// After login, the list reloads only when the result carries "register" true.
		if(requestCode == REQUEST_LOGIN && resultCode == Activity.RESULT_OK) {
			if(data != null && data.getBooleanExtra("register", false)){
				refreshLayout.startRefresh();
			}
		}
		if(requestCode == REQUEST_DETAILS && resultCode == Activity.RESULT_OK) {
			if(data != null && data.getBooleanExtra("callback", false)){
				refreshLayout.startRefresh();
			}
		}
	}

	/**
	 * Reads rows from the list it was given; updateListData swaps in a list and redraws.
	 */
	class ItemAdapter extends BaseAdapter {
		LayoutInflater   inflater  = null;
		List<ItemObject> datalist  = null;

		public ItemAdapter(LayoutInflater inflater, List<ItemObject> datalist) {
			this.inflater  = inflater;
			this.datalist  = datalist;
		}
		public void updateListData(List<ItemObject> datalist) {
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
		public View getView(int position, View view, ViewGroup viewGroup) {
			ViewHolder holder;

			// A new row view is inflated only when there is none to recycle; its child views are
			// kept in a ViewHolder tag to avoid repeated lookups.
			if (null == view) {
				holder = new ViewHolder();

				view = inflater.inflate(R.layout.item_buddhism_follow, null);
				holder.itemImage   = (ImageView)view.findViewById(R.id.itemImage);
				holder.nameText    = (TextView)view.findViewById(R.id.nameText);
				holder.areaText    = (TextView)view.findViewById(R.id.areaText);
				holder.contentText = (TextView)view.findViewById(R.id.contentText);
				holder.followText  = (TextView)view.findViewById(R.id.followText);
				holder.msgText     = (TextView)view.findViewById(R.id.msgText);

				view.setTag(holder);

			} else {
				holder = (ViewHolder)view.getTag();
			}

			final ItemObject data = datalist.get(position);
			TCUtils.showSquarepicWithUrl(BuddhismFollowPage.this, holder.itemImage, data.cover_url, R.drawable.image_default_audio);
			holder.nameText.setText(data.name);
			holder.areaText.setText(data.distance);
			holder.contentText.setText(data.introduction);
			holder.msgText.setText(data.dynamic_desc);
			// The click listener is bound again on every call, because a recycled view would
			// otherwise unfollow the temple it showed before.
			holder.followText.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					setCancleData(data);
				}
			});

			return view;
		}
		class ViewHolder {
			ImageView itemImage;
			TextView  nameText;
			TextView  areaText;
			TextView  contentText;
			TextView  followText;
			TextView  msgText;
		}
	}

	/**
	 * One row, built from one entry of the server's "data" array; tid identifies the temple for
	 * the details page and for unfollowing.
	 */
	class ItemObject {
		int    tid;
		String name;
		String cover_url;
		String distance;
		String introduction;
		String dynamic_desc;

		public ItemObject(int tid, String name, String cover_url, String distance, String introduction, String dynamic_desc) {
			this.tid          = tid;
			this.name         = name;
			this.cover_url    = cover_url;
			this.distance     = distance;
			this.introduction = introduction;
			this.dynamic_desc = dynamic_desc;
		}
	}
}
