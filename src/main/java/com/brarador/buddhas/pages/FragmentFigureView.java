/*
 * Shows a paged list of figures for one category and tag id, with pull-to-refresh and load-more.
 * newInstance packs the ids and an optional preloaded list into the arguments, and initVariables
 * reads them back. initData either shows the preloaded items as page one or starts a refresh. Both
 * refresh gestures call getAudioListData, which posts a page request, and the reply goes to
 * onAudioListResult under syncObject. That method replaces or extends datalist and pushes it into
 * FigureAdapter, whose rows open DetailsFigurePage with the item id.
 */
package com.brarador.buddhas.pages;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brarador.buddhas.App;
import com.brarador.buddhas.R;
import com.brarador.buddhas.ScrollAbleFragment;
import com.brarador.buddhas.object.Constants;
import com.brarador.buddhas.object.HttpRequest;
import com.brarador.buddhas.object.HttpSubtask;
import com.brarador.buddhas.tencent.base.TCUtils;
import com.brarador.buddhas.tools.PracticeFigure;
import com.brarador.buddhas.utils.RegHelper;
import com.brarador.buddhas.widget.ScrollableHelper;
import com.brarador.buddhas.widget.twink.RefreshListenerAdapter;
import com.brarador.buddhas.widget.twink.TwinklingRefreshLayout;
import com.brarador.buddhas.widget.twink.footer.LoadingView;
import com.brarador.buddhas.widget.twink.header.LoadingHView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentFigureView
		extends ScrollAbleFragment
		implements ScrollableHelper.ScrollableContainer {
	Activity baseActivity = null;
	App appDefault = null;
	int widthPixels = 1080;
	LayoutInflater mInflater = null;
	/**
	 * Lock shared by request start and result handling, so cancelling or replacing mRequest never
	 * interleaves with a reply that is updating datalist and the page counters.
	 */
	Object syncObject;
	HttpSubtask mRequest;

	int PAGE_FROM = 1;
	/**
	 * load_page is the page last asked for and curr_page the last page shown; both start at
	 * PAGE_FROM - 1 = 0, meaning nothing is loaded yet.
	 */
	int load_page = PAGE_FROM - 1;
	int curr_page = PAGE_FROM - 1;
	int PAGE_SIZE = 10;
	private int cateid;
	private int tagid;
	private ArrayList<PracticeFigure> figurelist;

	TwinklingRefreshLayout refreshLayout = null;
	ListView listView = null;
	LinearLayout dataLayout = null;
	TextView dataText = null;
	LinearLayout networkLayout = null;
	TextView networkBttn = null;

	List<PracticeFigure> datalist = null;
	FigureAdapter mAdapter = null;

	/**
	 * The argument keys written here must match the ones initVariables reads.
	 */
	public static FragmentFigureView newInstance(int cid, int tid, ArrayList<PracticeFigure> list) {
		Bundle args = new Bundle();
		args.putInt("cateid", cid);
		args.putInt("tagid", tid);
		args.putParcelableArrayList("datalist", list);

		FragmentFigureView testFm = new FragmentFigureView();
		testFm.setArguments(args);

		return testFm;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		baseActivity = getActivity();
		appDefault = (App) baseActivity.getApplication();
		widthPixels = baseActivity.getResources().getDisplayMetrics().widthPixels;
		mInflater = LayoutInflater.from(baseActivity);
		syncObject = new Object();
		datalist = new ArrayList<PracticeFigure>();
	}

	@Override
	public void initVariables(Bundle bundle) {
		if (bundle != null) {
			cateid = bundle.getInt("cateid");
			tagid = bundle.getInt("tagid");
			figurelist = bundle.getParcelableArrayList("datalist");
		}
	}

	@Override
	public View getScrollableView() {
		return listView;
	}

	@Override
	protected View initViews(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_figure_view, container, false);

		refreshLayout = (TwinklingRefreshLayout) view.findViewById(R.id.refreshLayout);
		listView = (ListView) view.findViewById(R.id.listView);
		dataLayout = (LinearLayout) view.findViewById(R.id.dataLayout);
		dataText = (TextView) view.findViewById(R.id.dataText);
		networkLayout = (LinearLayout) view.findViewById(R.id.networkLayout);
		networkBttn = (TextView) view.findViewById(R.id.networkBttn);

		refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
			@Override
			public void onRefresh(TwinklingRefreshLayout refreshLayout) {
				getAudioListData(true);
			}

			@Override
			public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
				getAudioListData(false);
			}
		});

         // Custom header and footer views replace the refresh layout's own loading indicators.
         LoadingHView header = new LoadingHView(baseActivity);
        refreshLayout.setHeaderView(header);
		refreshLayout.setFloatRefresh(false);

         LoadingView loadingView = new LoadingView(baseActivity);
        refreshLayout.setBottomView(loadingView);

		networkBttn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// startRefresh fires onRefresh above, so this retry goes through
				// getAudioListData(true) like a pull gesture.
				refreshLayout.startRefresh();
			}
		});

		return view;
	}

	@Override
	protected void initData() {
		// 有预载数据时直接显示，否则开始刷新
		if (figurelist.size() > 0) {
			datalist.clear();
			datalist.addAll(figurelist);
			if (mAdapter == null) {
				mAdapter = new FigureAdapter(mInflater, datalist);
				listView.setAdapter(mAdapter);
			} else {
				mAdapter.updateAdapter(datalist);
			}
			// Preloaded items stand in for the first page, so curr_page is set to it here.
			load_page = PAGE_FROM + 1;
			// A later load-more then asks for curr_page + 1 = 2.
			curr_page = PAGE_FROM;
		} else {
			refreshLayout.startRefresh();
		}
	}

	private void getAudioListData(boolean isRefresh) {
		if (!isAdded()) return;
		if (getActivity() == null) return;
		// The no-network panel is toggled only while the list is empty, so items already shown
		// stay visible offline.
		if (datalist.size() <= 0) {
			networkLayout.setVisibility(RegHelper.isNetwork(baseActivity) ? View.GONE : View.VISIBLE);
		}
		// Without a network no request is sent, and the refresh animation is finished here.
		if (!RegHelper.isNetwork(baseActivity)) {
			if (isRefresh) {
				refreshLayout.finishRefreshing();
			} else {
				refreshLayout.finishLoadmore();
			}
			return;
		}
		synchronized (syncObject) {
			// Cancelling the previous request keeps a single request in flight per fragment.
			if (mRequest != null) {
				mRequest.cancle();
			}
			final boolean refresh = isRefresh;
			// For example, a refresh asks for page 1, and a load-more after page 3 was shown asks
			// for page 4.
			load_page = isRefresh ? PAGE_FROM : (curr_page + 1);
			JSONObject json = new JSONObject();
			try {
				json.put("cateid", cateid);
				json.put("tagid", tagid);
				json.put("page", load_page);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			mRequest = HttpRequest.getInstance().executePost(true, Constants.API_FIGURE_LIST, json, new HttpRequest.ResultListener() {
				@Override
				public void onRightResult(String result) {
					synchronized (syncObject) {
						onAudioListResult(result, refresh);
					}
				}

				@Override
				public void onErrorResult(String msg) {
					synchronized (syncObject) {
						onAudioListResult(null, refresh);
					}
				}
			});
		}
	}
	
	private void onAudioListResult(String result, boolean refresh) {
		if (!isAdded()) return;
		if (getActivity() == null) return;
		// Drops replies that no longer match the counters. Say page 3 succeeded, leaving curr_page
		// and load_page at 3; a second reply then finds 3 != 1 and 3 != 4 and returns.
		if ((load_page != PAGE_FROM) && (load_page != curr_page + 1)) return;

        int error_code;
        String message;
		try {
            JSONObject json = new JSONObject(result);
            error_code = json.getInt("error_code");
            message = RegHelper.getJSONString(json, "message");
            // If error_code is 0 but "data" is not an object, the list is left as it was, yet the
            // reply still counts as success below.
            if (error_code == 0 && RegHelper.getJSONObjectText(json, "data")) {
            	json = json.getJSONObject("data");
				// Clearing happens only once a usable data object is present, so a failed refresh
				// keeps the old items on screen.
				if (refresh) datalist.clear();
				JSONArray ary = new JSONArray(RegHelper.getJSONArrayText(json, "list"));
				for (int i = 0; i < ary.length(); i ++) {
					JSONObject cjson = ary.getJSONObject(i);
					datalist.add(new PracticeFigure(
							RegHelper.getJSONInt(cjson, "id"),
							RegHelper.getJSONString(cjson, "name"),
							RegHelper.getJSONString(cjson, "picurl"),
							RegHelper.getJSONString(cjson, "content")));
				}
				// Passes the refresh layout the number of items in this page.
				refreshLayout.finishData(ary.length());
			}
			
		} catch (Exception ex) {
			ex.printStackTrace();
			// A null result, as sent by onErrorResult, makes parsing fail and selects the network
			// message; any other parse failure selects the JSON message.
			error_code = -1;
			message = getResources().getString(result == null ? R.string.network_exception : R.string.json_exception);
		}
		// Ends whichever animation started the request, on success and on failure alike.
		if (refresh) {
            refreshLayout.finishRefreshing();
        } else {
            refreshLayout.finishLoadmore();
        }
		if (error_code == 0) {
			// The empty-data panel shows only when the merged list ends up with no items.
			dataLayout.setVisibility(datalist.size() > 0 ? View.GONE : View.VISIBLE);
			if (mAdapter == null) {
				mAdapter = new FigureAdapter(mInflater, datalist);
				listView.setAdapter(mAdapter);
			} else {
				mAdapter.updateAdapter(datalist);
			}
			// curr_page moves only on success, so a failed load-more asks for the same page again
			// next time.
			curr_page = load_page;
		} else {
			if (error_code == 2) {
				((App) baseActivity.getApplication()).setUserData(null);
			}
			Toast.makeText(baseActivity, message, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Holds a reference to the fragment's datalist, so updateAdapter with that same list only
	 * triggers a redraw.
	 */
	class FigureAdapter extends BaseAdapter {
		LayoutInflater mInflater;
		List<PracticeFigure> audioList;
		
		public FigureAdapter(LayoutInflater inflater, List<PracticeFigure> ads) {
			mInflater = inflater;
			audioList = ads;
		}

		public void updateAdapter(List<PracticeFigure> list) {
			audioList = list;
			notifyDataSetChanged();
		}
		
		@Override
		public int getCount() {
			return audioList.size();
		}

		@Override
		public Object getItem(int position) {
			return audioList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row position doubles as the id, since items carry no stable adapter id here.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses the recycled row when one is given; child views are still looked up on every
			// bind.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_list_figure_view, null);
			}
			final ImageView pictureImage = convertView.findViewById(R.id.pictureImage);
			final TextView nameText = convertView.findViewById(R.id.titleText);
			final TextView contentText = convertView.findViewById(R.id.contentText);
			final TextView contextText = convertView.findViewById(R.id.contextText);
			final PracticeFigure data = audioList.get(position);

			TCUtils.showSquarepicWithUrl(baseActivity, pictureImage, data.picurl, R.drawable.image_default_audio);
			nameText.setText(data.name);
			contentText.setText(data.content);
			// The extra text line is hidden in every row of this list.
			contextText.setVisibility(View.GONE);

			// A new listener is set on every bind, so the captured item always matches the row's
			// current position.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(baseActivity, DetailsFigurePage.class);
					intent.putExtra("id", data.id);
					startActivity(intent);
				}
			});
			return convertView;
		}
		
	}
}
