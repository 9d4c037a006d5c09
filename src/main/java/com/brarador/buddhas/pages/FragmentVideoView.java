/*
 * Shows a paged grid of videos for one category and tag, with a sort menu above it, and opens a
 * detail page when a video is tapped. initVariables reads the arguments packed by newInstance.
 * initViews wires the pull-to-refresh layout, sort menu and retry button, and initData then either
 * shows the preloaded list as page 1 or starts a refresh. Refresh and load-more both go through
 * getVideoData, which cancels any pending request and posts the category, tag, chosen sort id and
 * page number. onVideoResult parses the reply into datalist under the same lock and moves
 * curr_page forward only on success; the adapter reads that same datalist.
 */
package com.brarador.buddhas.pages;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brarador.buddhas.App;
import com.brarador.buddhas.R;
import com.brarador.buddhas.ScrollAbleFragment;
import com.brarador.buddhas.dialog.PopWinMenu;
import com.brarador.buddhas.object.Constants;
import com.brarador.buddhas.object.HttpRequest;
import com.brarador.buddhas.object.HttpSubtask;
import com.brarador.buddhas.tencent.base.TCUtils;
import com.brarador.buddhas.tools.PracticeVideo;
import com.brarador.buddhas.tools.StatuMenu;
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

public class FragmentVideoView extends ScrollAbleFragment implements ScrollableHelper.ScrollableContainer {
    Activity baseActivity = null;
    App appDefault = null;

    /**
     * Default width used until onCreate reads the real display width; the adapter scales cover
     * heights from it.
     */
    int widthPixels = 1080;
    LayoutInflater mInflater = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        baseActivity = getActivity();
        appDefault = (App) baseActivity.getApplication();
        // For example, a 1080 px wide screen gives covers 1080 * 200 / 750 = 288 px tall.
        widthPixels = baseActivity.getResources().getDisplayMetrics().widthPixels;

        mInflater = LayoutInflater.from(baseActivity);
        // The lock and list are created here so that getVideoData, onVideoResult and initData find
        // them non-null when the first refresh runs.
        syncObject = new Object();
        datalist = new ArrayList<PracticeVideo>();
    }

    /**
     * Packs category, tag, sort menu entries and an optional first page of videos into the
     * arguments bundle, under the keys that initVariables reads back.
     */
    public static FragmentVideoView newInstance(int cateid, int tagid, ArrayList<StatuMenu> statulist, ArrayList<PracticeVideo> datalist) {
        Bundle bundle = new Bundle();
        bundle.putInt("cateid", cateid);
        bundle.putInt("tagid", tagid);
        bundle.putParcelableArrayList("statulist", statulist);
        bundle.putParcelableArrayList("datalist", datalist);
        FragmentVideoView videoFm = new FragmentVideoView();
        videoFm.setArguments(bundle);
        return videoFm;
    }

    private int cateid, tagid;
    List<StatuMenu> statulist;
    private ArrayList<PracticeVideo> videolist;

    /**
     * initViews and initData call size() on statulist and videolist without null checks, so these
     * fields must be filled from the bundle first; a null bundle leaves them at their defaults.
     */
    public void initVariables(Bundle bundle) {
        if (bundle != null) {
            cateid = bundle.getInt("cateid");
            tagid = bundle.getInt("tagid");
            statulist = bundle.getParcelableArrayList("statulist");
            videolist = bundle.getParcelableArrayList("datalist");
        }
    }

    @Override
	public View getScrollableView() {
		// Exposes the grid as this container's scrollable view; it is null until initViews has
		// run.
		return gridView;
	}

    TwinklingRefreshLayout refreshLayout = null;
    LinearLayout statuLayout = null;
    TextView statuText = null;
    ImageView statuImage = null;
    GridView gridView = null;
    LinearLayout dataLayout = null;
    TextView dataText = null;
    LinearLayout networkLayout = null;
    TextView networkBttn = null;

    @Override
    protected View initViews(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video_view, container, false);

        refreshLayout = (TwinklingRefreshLayout) view.findViewById(R.id.refreshLayout);
        titleFrame = (FrameLayout) view.findViewById(R.id.titleFrame);
        statuLayout = (LinearLayout) view.findViewById(R.id.statuLayout);
        statuText = (TextView) view.findViewById(R.id.statuText);
        statuImage = (ImageView) view.findViewById(R.id.statuImage);
        gridView = (GridView) view.findViewById(R.id.gridView);
        dataLayout = (LinearLayout) view.findViewById(R.id.dataLayout);
        dataText = (TextView) view.findViewById(R.id.dataText);
        networkLayout = (LinearLayout) view.findViewById(R.id.networkLayout);
        networkBttn = (TextView) view.findViewById(R.id.networkBttn);

        // Pulling down reloads from page 1, and pulling up asks for the page after curr_page.
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                getVideoData(true);
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                getVideoData(false);
            }
        });
        LoadingHView header = new LoadingHView(baseActivity);
        refreshLayout.setHeaderView(header);
        refreshLayout.setFloatRefresh(false);
        LoadingView loadingView = new LoadingView(baseActivity);
        refreshLayout.setBottomView(loadingView);

        // The first menu entry is the default sort, and its id is sent as the order parameter.
        if (statulist.size() > 0) {
            menuSelected = statulist.get(0);
            statuText.setText(menuSelected.title);
        }
        statuLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setPopuWindow(statuImage);
            }
        });
        networkBttn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The retry button only re-enters the refresh path, and getVideoData checks the
                // network again.
                refreshLayout.startRefresh();
            }
        });
        return view;
    }

    /**
     * curr_page is the last page successfully shown and load_page is the page being requested.
     * Both start at 0, one below the first page, so nothing counts as loaded yet.
     */
    int PAGE_FROM = 1;
    int load_page = PAGE_FROM - 1;
    int curr_page = PAGE_FROM - 1;
    int PAGE_SIZE = 10;

    List<PracticeVideo> datalist = null;
    VideoAdapter mAdapter = null;
    StatuMenu menuSelected = null;
    FrameLayout titleFrame = null;

    @Override
    protected void initData() {
        // With preloaded videos the list shows at once and curr_page becomes 1, so the next
        // load-more asks for page 2. Otherwise a refresh fetches page 1.
        if (videolist.size() > 0) {
            datalist.clear();
            datalist.addAll(videolist);
            titleFrame.setVisibility(datalist.size() > 0 ? View.VISIBLE : View.GONE);

            if (mAdapter == null) {
                mAdapter = new VideoAdapter(mInflater, datalist);
                gridView.setAdapter(mAdapter);
            } else {
                mAdapter.updateAdapter(datalist);
            }
            // This matches what getVideoData would compute for the next load-more (curr_page + 1 =
            // 2).
            load_page = PAGE_FROM + 1;
            curr_page = PAGE_FROM;
        } else {
            refreshLayout.startRefresh();
        }
    }

    PopWinMenu popWinShare = null;

    private void setPopuWindow(View parent) {
        // The menu is built on first open and then reused; losing focus dismisses it.
        if (popWinShare == null) {
            OnItemClickListener itemClickListener = new OnItemClickListener();
            popWinShare = new PopWinMenu(baseActivity, statulist, itemClickListener);
            popWinShare.getContentView().setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {
                        popWinShare.dismiss();
                    }
                }
            });
        }
        // Makes the popup take focus so that it can lose focus and run the dismiss listener.
        popWinShare.setFocusable(true);
        popWinShare.showAsDropDown(parent, 0, 0);
        popWinShare.update();
    }

    HttpSubtask mRequest;
    Object syncObject;

    private void getVideoData(final boolean refresh) {
        // Network callbacks can arrive after the fragment is detached, so both this method and
        // onVideoResult return early in that case.
        if (!isAdded() || getActivity() == null) return;
        // The offline notice is only changed while the grid is empty, so a failed load-more does
        // not cover items already shown.
        if (datalist.size() <= 0)
            networkLayout.setVisibility(RegHelper.isNetwork(baseActivity) ? View.GONE : View.VISIBLE);
        if (RegHelper.isNetwork(baseActivity)) {
            synchronized (syncObject) {
                // Only one request is live at a time: a new refresh or load-more cancels the
                // previous one before load_page changes.
                if (mRequest != null) {
                    mRequest.cancle();
                }
                // For example, with curr_page 3 a load-more requests page 4 and a refresh requests
                // page 1.
                load_page = refresh ? PAGE_FROM : (curr_page + 1);
                JSONObject json = new JSONObject();
                try {
                    json.put("cateid", cateid);
                    json.put("tagid", tagid);
                    json.put("order", menuSelected.id);
                    json.put("page", load_page);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The callbacks take the same lock, so a reply is never processed while a new
                // request is being set up.
                mRequest = HttpRequest.getInstance().executePost(true, Constants.API_VIDEO_LIST, json, new HttpRequest.ResultListener() {

                    @Override
                    public void onRightResult(String jsonString) {
                        synchronized (syncObject) {
                            onVideoResult(jsonString, refresh);
                        }
                    }

                    @Override
                    public void onErrorResult(String text) {
                        synchronized (syncObject) {
                            onVideoResult(null, refresh);
                        }
                    }
                });
            }
        } else {
            // When offline, the spinner is closed at once and the list is left as it is.
            if (refresh) refreshLayout.finishRefreshing();
            else refreshLayout.finishLoadmore();
        }
    }

    /**
     * On error_code 0 with a data object, a refresh replaces datalist and a load-more appends to
     * it. The spinner then closes; on success the empty view, title, adapter and curr_page are
     * updated, and otherwise the message is toasted.
     */
    private void onVideoResult(String jsonString, boolean refresh) {
        if (!isAdded() || getActivity() == null) return;
        // Drops a reply unless load_page is the first page or the page right after curr_page. For
        // example, with curr_page 2, a reply for load_page 1 or 3 is kept and one for 5 is
        // dropped.
        if (load_page != PAGE_FROM && load_page != curr_page + 1) return;
        int error_code = -1;
        String message = "";
        try {
            // A null jsonString from onErrorResult throws here, so the catch shows the network
            // message; any other parse failure shows the JSON message.
            JSONObject json = new JSONObject(jsonString);
            error_code = json.getInt("error_code");
            message = RegHelper.getJSONString(json, "message");
            if (error_code == 0 && RegHelper.getJSONObjectText(json, "data")) {
                json = json.getJSONObject("data");
                if (refresh) datalist.clear();
                JSONArray listposition = new JSONArray(RegHelper.getJSONArrayText(json, "list"));
                for (int index = 0; index < listposition.length(); index++) {
                    JSONObject jsonChild = listposition.getJSONObject(index);
                    int vid = RegHelper.getJSONInt(jsonChild, "vid");
                    String title = RegHelper.getJSONString(jsonChild, "title");
                    String cover_url = RegHelper.getJSONString(jsonChild, "cover_url");
                    String views = RegHelper.getJSONString(jsonChild, "views");

                    datalist.add(new PracticeVideo(vid, title, cover_url, views));
                }
                // Passes the number of items in this page to the refresh layout.
                refreshLayout.finishData(listposition.length());
            }
        } catch (Exception e) {
            e.printStackTrace();
            error_code = -1;
            message = getResources().getString((jsonString == null ? R.string.network_exception : R.string.json_exception));
        }
        if (refresh) refreshLayout.finishRefreshing();
        else refreshLayout.finishLoadmore();

        if (error_code == 0) {
            dataLayout.setVisibility(datalist.size() > 0 ? View.GONE : View.VISIBLE);
            titleFrame.setVisibility(datalist.size() > 0 ? View.VISIBLE : View.GONE);

            if (mAdapter == null) {
                mAdapter = new VideoAdapter(LayoutInflater.from(baseActivity), datalist);
                gridView.setAdapter(mAdapter);
            } else mAdapter.updateAdapter(datalist);
            // curr_page moves only after a successful page, so a failed load-more asks for the
            // same page again next time.
            curr_page = load_page;
        } else {
            // Error code 2 clears the user data held by App before the toast is shown.
            if (error_code == 2) {
                ((App) baseActivity.getApplication()).setUserData(null);
            }
            Toast.makeText(baseActivity, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Grid adapter over the fragment's datalist. Each cell shows a cover, a view count and a
     * title, and opens the detail page when tapped.
     */
    class VideoAdapter extends BaseAdapter {
        LayoutInflater inflater;
        VideoAdapter(LayoutInflater inflater, List<PracticeVideo> datalist) {
            this.inflater = inflater;
            this.datalist = datalist;
        }

        List<PracticeVideo> datalist;

        public void updateAdapter(List<PracticeVideo> datalist) {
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
            ViewHolder holder;
            // A recycled cell reuses the holder stored in its tag; a new cell gets its cover
            // height fixed once here.
            if ((convertView != null)) {
                holder = (ViewHolder) convertView.getTag();
            } else {
                convertView = inflater.inflate(R.layout.item_list_video_view, null);
                holder = new ViewHolder();
                holder.coverFrame = (FrameLayout) convertView.findViewById(R.id.coverFrame);
                holder.coverImage = (ImageView) convertView.findViewById(R.id.coverImage);
                holder.titleText = (TextView) convertView.findViewById(R.id.titleText);
                holder.nameText = (TextView) convertView.findViewById(R.id.nameText);
                // The cover height is 200/750 of the screen width, filling the full cell width.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, widthPixels * 200 / 750);
                holder.coverFrame.setLayoutParams(params);
                convertView.setTag(holder);
            }

            final PracticeVideo data = datalist.get(position);
            TCUtils.showSquarepicWithUrl(baseActivity, holder.coverImage, data.cover_url, R.drawable.image_default_video);
            // Shows the view count followed by a fixed suffix.
            holder.titleText.setText(data.views + "人观看");

            holder.nameText.setText(data.title);
            // The listener is replaced on each bind, so a recycled cell opens the video it
            // currently shows.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setVideoPlay(data);
                }
            });
            return convertView;
        }

        private class ViewHolder {
            FrameLayout coverFrame;
            ImageView coverImage;
            TextView titleText;
            TextView nameText;
        }
    }

    /**
     * Stores the chosen sort entry, shows its title, closes the popup and refreshes from page 1
     * with the new order id.
     */
    class OnItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            menuSelected = statulist.get(i);
            statuText.setText(menuSelected.title);
            popWinShare.dismiss();
            refreshLayout.startRefresh();
        }
    }

    private long mLastClickTime = 0;

    /**
     * A tap within 1000 ms of the previous tap is ignored, and every tap, taken or not, restarts
     * that window; a mLastClickTime of 0 means there has been no tap yet.
     */
    private void setVideoPlay(PracticeVideo data) {
        if (data != null) {
            if (0 == mLastClickTime || System.currentTimeMillis() - mLastClickTime > 1000) {
                Intent intent = new Intent(baseActivity, DetailsVideoPage.class);
                intent.putExtra("vid", data.vid);
                startActivity(intent);
            }
            mLastClickTime = System.currentTimeMillis();
        }
    }
}
