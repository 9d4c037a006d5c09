/*
 * Shows a paged ranking list for one anchor inside a dialog, loaded page by page over HTTP.
 * setRankingData stores the anchor id, empties the list and requests the first page, and the retry
 * button calls getRankList the same way; pull-down reloads from the first page and pull-up asks
 * for the next one. Each response goes to onRankResult while syncObject is held, which fills
 * totallist, binds it through RankAdapter and updates the totals. Row taps, the intro icon and
 * show/dismiss are reported to an OnLiveRankingListener.
 */
package com.brarador.buddhas.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brarador.buddhas.App;
import com.brarador.buddhas.R;
import com.brarador.buddhas.UserData;
import com.brarador.buddhas.object.Constants;
import com.brarador.buddhas.object.HttpRequest;
import com.brarador.buddhas.object.HttpSubtask;
import com.brarador.buddhas.tencent.base.TCUtils;
import com.brarador.buddhas.tencent.logic.TCChatEntity;
import com.brarador.buddhas.utils.RegHelper;
import com.brarador.buddhas.widget.HeadPortraitView;
import com.brarador.buddhas.widget.twink.RefreshListenerAdapter;
import com.brarador.buddhas.widget.twink.TwinklingRefreshLayout;
import com.brarador.buddhas.widget.twink.footer.LoadingView;
import com.brarador.buddhas.widget.twink.header.LoadingHView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 主播愿力榜单
 */
public class LiveDesireDialog extends Dialog implements View.OnClickListener {
	/**
	 * Null means row taps and the intro icon do nothing, and show/dismiss report to no one.
	 */
	OnLiveRankingListener mListener = null;
	Context mContext = null;
	/**
	 * 1 selects the landscape style, layout and row layout; any other value selects the
	 * bottom-sheet variants.
	 */
	int screenMode = 0;
	int liveid = 0;
	int serverUserId = 0;

	/**
	 * Filled only from a successful first-page response; while empty, the intro icon does nothing.
	 */
	String yuanlizhi_url = "";
	TextView txtDesireValueTotal = null;
	TextView txtDesireValueSingle = null;
	TwinklingRefreshLayout desireRefresh = null;
	ListView desireListView = null;
	/**
	 * The adapter is given this same list object, so clearing or appending here changes what the
	 * list shows once it is notified.
	 */
	List<RankObject> totallist = null;
	RankAdapter totalAdapter = null;
	ImageView loadImage = null;
	LinearLayout dataLayout = null;
	ImageView dataImage = null;
	TextView dataText = null;

	LinearLayout networkLayout = null;
	TextView networkBttn = null;
	/**
	 * Guards mRequest, load_page and result handling so that a new request and a response being
	 * applied never interleave.
	 */
	Object syncObject;
	HttpSubtask mRequest;

	/**
	 * Number of the first page; load_page is the page in flight and curr_page the last page
	 * applied, and both start at 0 to mean nothing loaded yet.
	 */
	int PAGE_FROM = 1;
	int PAGE_SIZE = 10;
	int load_page = PAGE_FROM - 1;
	int curr_page = PAGE_FROM - 1;

	public LiveDesireDialog(Context context, int _screenMode) {
		// Landscape slides in from the right, other modes from the bottom.
		super(context, _screenMode == 1 ? R.style.dialogStyleLiveRight : R.style.dialogStyleLiveBottom);
		setCanceledOnTouchOutside(false);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(_screenMode == 1 ? R.layout.dialog_live_desire_land : R.layout.dialog_live_desire);

		// The window is stretched to the full screen; the layout itself decides what is visible.
		WindowManager.LayoutParams param = getWindow().getAttributes();
		param.width = RelativeLayout.LayoutParams.MATCH_PARENT;
		param.height = RelativeLayout.LayoutParams.MATCH_PARENT;
		getWindow().setAttributes(param);

		mContext = context;
		syncObject = new Object();
		totallist = new ArrayList<RankObject>();
		intialize(context, _screenMode);
		this.screenMode = _screenMode;
	}

	private void intialize(Context context, int _screenMode) {
		View vMark = findViewById(R.id.vMark);
		View closeImage = findViewById(R.id.closeImage);
		View introduceImage = findViewById(R.id.introduceImage);
		txtDesireValueTotal = (TextView) findViewById(R.id.txtDesireValueTotal);
		txtDesireValueSingle = (TextView) findViewById(R.id.txtDesireValueSingle);
		desireRefresh = (TwinklingRefreshLayout) findViewById(R.id.desireRefresh);
		desireListView = (ListView) findViewById(R.id.desireListView);
		loadImage = (ImageView) findViewById(R.id.loadImage);
		dataLayout = (LinearLayout) findViewById(R.id.dataLayout);
		dataImage = (ImageView) findViewById(R.id.dataImage);
		dataText = (TextView) findViewById(R.id.dataText);
		networkLayout = (LinearLayout) findViewById(R.id.networkLayout);
		networkBttn = (TextView) findViewById(R.id.networkBttn);

		final LoadingHView header1 = new LoadingHView(getContext());
		desireRefresh.setHeaderView(header1);
		LoadingView loadingView1 = new LoadingView(getContext());
		desireRefresh.setBottomView(loadingView1);

		// Pull-down restarts at PAGE_FROM, pull-up asks for curr_page + 1.
		desireRefresh.setOnRefreshListener(new RefreshListenerAdapter() {
			@Override
			public void onRefresh(TwinklingRefreshLayout refreshLayout) {
				getRankList(true);
			}

			@Override
			public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
				getRankList(false);
			}
		});
		desireListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mListener != null) {
					// The adapter is backed by totallist and the list has no header rows, so
					// position indexes it directly.
					RankObject object = totallist.get(position);
					TCChatEntity entity = new TCChatEntity();
					entity.setNickName(object.nickname);
					entity.setIdentifier(object.uid);
					mListener.onOpenUserInfoDialog(6, entity);
					// The dialog closes only when a listener took the tap.
					dismiss();
				}
			}
		});

		vMark.setOnClickListener(this);
		closeImage.setOnClickListener(this);
		introduceImage.setOnClickListener(this);
		networkBttn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Tapping the dim backdrop behaves like the close button.
			case R.id.vMark:
			case R.id.closeImage: {
				dismiss();
				break;
			}
			case R.id.introduceImage: {
				if (!TextUtils.isEmpty(yuanlizhi_url)) {
					if (mListener != null) {
						dismiss();
						mListener.onSetWebView(yuanlizhi_url);
					}
				}
				break;
			}
			// Retrying from the offline panel always reloads the first page.
			case R.id.networkBttn: {
				getRankList(true);
				break;
			}
		}
	}

	/**
	 * Clearing and notifying first hides rows left from an earlier anchor while the new first page
	 * loads. Only serverUserId goes into the request.
	 */
	public void setRankingData(int _liveid, int _serverUserId) {
		this.liveid = _liveid;
		this.serverUserId = _serverUserId;
		totallist.clear();
		if (totalAdapter != null) {
			totalAdapter.notifyDataSetChanged();
		}
		getRankList(true);
	}

	public void setOnLiveRankingListener(OnLiveRankingListener _mListener) {
		this.mListener = _mListener;
	}

	public interface OnLiveRankingListener {
        void onOpenUserInfoDialog(int type, TCChatEntity entity);

		void onSetWebView(String url);

		void onViewDismiss(boolean viewDismiss);
	}

	/**
	 * Visibility is reported to the listener as false on show and true on dismiss.
	 */
	@Override
	public void show() {
		super.show();
		if (mListener != null) {
			mListener.onViewDismiss(false);
		}
	}

	@Override
	public void dismiss() {
		super.dismiss();
		if (mListener != null) {
			mListener.onViewDismiss(true);
		}
	}

	/**
	 * 功能说明：加载愿力榜单（refresh 为 true 时从第一页重新加载）
	 */
	public void getRankList(boolean refresh) {
		// When offline, only the network panel is shown and no request is sent.
		networkLayout.setVisibility(RegHelper.isNetwork(getContext()) ? View.GONE : View.VISIBLE);
		networkLayout.setBackgroundColor(getContext().getResources().getColor(R.color.font_base_white));
		if (RegHelper.isNetwork(getContext())) {
			if (refresh) {
				// The full-screen spinner appears only for a first-page load; load-more relies on
				// the refresh layout's footer.
				AnimationDrawable anim = (AnimationDrawable) getContext().getResources().getDrawable(R.drawable.ic_loading);
				loadImage.setImageDrawable(anim);
				loadImage.setVisibility(View.VISIBLE);
				anim.start();
			}
			UserData userData = App.getApplication().getUserData();
			synchronized (syncObject) {
				// Cancelling the previous request keeps at most one request in flight from this
				// dialog.
				if (mRequest != null) {
					mRequest.cancle();
				}
				// Example: after page 2 has been applied, curr_page is 2, so a load-more asks for
				// page 3, while a refresh asks for page 1.
				load_page = refresh ? PAGE_FROM : curr_page + 1;
				JSONObject json = new JSONObject();
				try {
					// Empty strings are sent when there is no user data.
					json.put("userid", userData == null ? "" : userData.getUserid());
					json.put("token", userData == null ? "" : userData.getToken());
					json.put("anchorid", serverUserId);
					json.put("page", load_page); //第几页
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Both callbacks take syncObject before touching shared state; the error path
				// passes null, which onRankResult turns into the network-exception message.
				mRequest = HttpRequest.getInstance().executePost(true, Constants.API_GET_RANKING_LIST_YUANLI, json, new HttpRequest.ResultListener() {
					@Override
					public void onRightResult(String result) {
						synchronized (syncObject) {
							onRankResult(result, refresh);
						}
					}

					@Override
					public void onErrorResult(String result) {
						synchronized (syncObject) {
							onRankResult(null, refresh);
						}
					}
				});
			}
		}
	}

	private void onRankResult(String result, boolean refresh) {
		// Only a first-page result or the page right after curr_page is applied. Example: with
		// curr_page 3, a response for page 4 is applied and curr_page becomes 4; a second response
		// while load_page is still 4 fails both tests and is ignored.
		if (load_page == PAGE_FROM || load_page == (curr_page + 1)) {
			int error_code = -1;
			String message = "";
			String total = "";
			String anchor_total = "";
			try {
				// A null result throws here and falls to the catch below.
				JSONObject json = new JSONObject(result);
				error_code = json.getInt("error_code");
				message = RegHelper.getJSONString(json, "message");
				if (error_code == 0) {
					JSONObject data = new JSONObject(RegHelper.getJSONString(json, "data"));
					// The old rows are dropped only once a successful first page arrives, so a
					// failed refresh keeps the previous list.
					if (refresh) {
						totallist.clear();
						total = RegHelper.getJSONString(data, "total");
						anchor_total = RegHelper.getJSONString(data, "anchor_total");
						yuanlizhi_url = RegHelper.getJSONString(data, "yuanlizhi_url");
					}
					JSONArray array = new JSONArray(RegHelper.getJSONArrayText(data, "list"));
					for (int index = 0; index < array.length(); index++) {
						JSONObject jsonChild = array.getJSONObject(index);
						int _grade = RegHelper.getJSONInt(jsonChild, "grade");
						int _gradeicon = RegHelper.getJSONInt(jsonChild, "gradeicon");
						int _avatarLight = RegHelper.getJSONInt(jsonChild, "avatarLight");
						totallist.add(new RankObject(
								RegHelper.getJSONString(jsonChild, "amount_total"),
								RegHelper.getJSONString(jsonChild, "uid"),
								RegHelper.getJSONString(jsonChild, "nickname"),
								RegHelper.getJSONString(jsonChild, "picurl"),
								RegHelper.getJSONString(jsonChild, "all_amount_total"),
								RegHelper.getJSONInt(jsonChild, "userlevel"),
								_grade, _gradeicon,
								RegHelper.getJSONInt(jsonChild, "usertype"),
								RegHelper.getJSONString(jsonChild, "guanchan_number"),
								_avatarLight
						));
					}
					// The refresh layout is told how many rows this page held.
					desireRefresh.finishData(array.length());
				}
			} catch (Exception e) {
				e.printStackTrace();
				error_code = -1;
				// A null result means the request failed; anything else that failed to parse is
				// reported as a JSON error.
				message = getContext().getResources().getString(result == null ? R.string.network_exception : R.string.json_exception);
			}
			// The pull indicators are stopped on both success and failure so the list never stays
			// stuck in a loading state.
			if (refresh) {
				desireRefresh.finishRefreshing();
				loadImage.setImageDrawable(null);
				loadImage.setVisibility(View.GONE);
			} else {
				desireRefresh.finishLoadmore();
			}
			if (error_code == 0) {
				// The empty-state panel is shown only when the list is still empty after a
				// successful load.
				dataLayout.setVisibility(totallist.size() > 0 ? View.GONE : View.VISIBLE);
				dataText.setText("暂无数据");
				if (totalAdapter == null) {
					totalAdapter = new RankAdapter(LayoutInflater.from(getContext()), totallist);
					desireListView.setAdapter(totalAdapter);
				} else {
					totalAdapter.updateListData(totallist);
				}
				// curr_page advances only on success, so a failed load-more asks for the same page
				// again next time.
				curr_page = load_page;
				if (refresh) {
					txtDesireValueTotal.setText("总愿力值:" + total);
					txtDesireValueSingle.setText("主播激活愿力:" + anchor_total);
				}
			} else {
				Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
				// Error code 2 shows a second toast after the server message.
				if (error_code == 2) {
					Toast.makeText(getContext(), "登录失效", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * One ranking row; the amounts stay as the strings the server sent.
	 */
	class RankObject {
		String amount_total, uid, nickname, picurl, all_amount_total, guanchan_number;
		int userlevel, grade, gradeicon, usertype, avatarLight;

		public RankObject(String amount_total, String uid, String nickname, String picurl, String all_amount_total, int userlevel, int grade, int gradeicon, int usertype, String guanchan_number, int avatarLight) {
			super();
			this.amount_total = amount_total;
			this.uid = uid;
			this.nickname = nickname;
			this.picurl = picurl;
			this.all_amount_total = all_amount_total;
			this.userlevel = userlevel;
			this.grade = grade;
			this.gradeicon = gradeicon;
			this.usertype = usertype;
			this.guanchan_number = guanchan_number;
			this.avatarLight = avatarLight;
		}
	}

	/**
	 * Adapter over the same list object as totallist.
	 */
	class RankAdapter extends BaseAdapter {
		LayoutInflater inflater = null;
		List<RankObject> datalist = null;

		public RankAdapter(LayoutInflater inflater, List<RankObject> datalist) {
			super();
			this.inflater = inflater;
			this.datalist = datalist;
		}

		/**
		 * Swaps the backing list and redraws; with totallist passed in, the reference does not
		 * change.
		 */
		public void updateListData(List<RankObject> datalist) {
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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Rows are inflated once and then reused through the ViewHolder tag; the row layout
			// follows screenMode.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(screenMode == 1 ? R.layout.item_desire_list_land : R.layout.item_desire_list, null);
                viewHolder.headPortraitView = (HeadPortraitView) convertView.findViewById(R.id.headPortraitView);
				viewHolder.gradeFrame = (FrameLayout) convertView.findViewById(R.id.gradeFrame);
				viewHolder.gradeImage = (ImageView) convertView.findViewById(R.id.gradeImage);
				viewHolder.gradeText = (TextView) convertView.findViewById(R.id.gradeText);

				viewHolder.masterName = (TextView) convertView.findViewById(R.id.masterName);
				viewHolder.amountText = (TextView) convertView.findViewById(R.id.amountText);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			RankObject data = datalist.get(position);

            viewHolder.headPortraitView.setBackdropShow(false);
            // The avatar cover is drawn only when avatarLight is 1.
            viewHolder.headPortraitView.setImageCover(data.avatarLight == 1);
			TCUtils.showCirclepicWithUrl(getContext(), viewHolder.headPortraitView.userImage, data.picurl, R.drawable.head_photo_default);
			viewHolder.masterName.setText(data.nickname);
			viewHolder.amountText.setText("愿力值:" + data.amount_total);


			// The grade badge is shown only when the icon lookup returns a positive resource id; a
			// hidden badge keeps its old text.
			viewHolder.gradeFrame.setVisibility(RegHelper.getGradeRectangle212Icon(data.gradeicon) > 0 ? View.VISIBLE : View.GONE);
			if (RegHelper.getGradeRectangle212Icon(data.gradeicon) > 0) {
				viewHolder.gradeImage.setImageResource(RegHelper.getGradeRectangle212Icon(data.gradeicon));
				viewHolder.gradeText.setText(RegHelper.getGradeRectangle212Values(data.grade));
			}
			return convertView;
		}

		class ViewHolder {
			HeadPortraitView headPortraitView;
			FrameLayout gradeFrame;
			ImageView gradeImage;
			TextView gradeText;

			TextView masterName;
			TextView amountText;
		}
	}
}
