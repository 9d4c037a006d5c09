/*
 * Loads one anchor's paged list of live and replay videos from the server into a grid. It also
 * opens the right player when a cover is tapped, and lets the owner select a replay to delete or
 * edit. The refresh layout's refresh and load-more callbacks both run getLiveListData, which posts
 * a request. Its result goes to onLiveResult, which fills datalist and hands it to LiveAdapter.
 * That same datalist instance is also changed by the broadcast receiver, the delete callback and
 * onActivityResult. syncObject keeps issuing a request and handling its result from interleaving,
 * and load_page and curr_page track paging across calls.
 */
package com.brarador.buddhas.pages;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brarador.buddhas.App;
import com.brarador.buddhas.R;
import com.brarador.buddhas.ScrollAbleFragment;
import com.brarador.buddhas.UserData;
import com.brarador.buddhas.dialog.CurrencyDialog;
import com.brarador.buddhas.dialog.LoadingDialog;
import com.brarador.buddhas.object.Constants;
import com.brarador.buddhas.object.HttpRequest;
import com.brarador.buddhas.object.HttpSubtask;
import com.brarador.buddhas.tencent.LivePlayerActivity;
import com.brarador.buddhas.tencent.LiveReplayActivity;
import com.brarador.buddhas.tencent.base.TCUtils;
import com.brarador.buddhas.tools.LiveInfo;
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

public class AnchorVideoView extends ScrollAbleFragment implements ScrollableHelper.ScrollableContainer {
    /**
     * When 1, each successful load broadcasts the current item count.
     */
    int comeType = 0;
    /**
     * Values 4 and 5 change the live-video-close flag set on the App and the come_mode extra
     * passed to the live player.
     */
    int startType = 0;
    /**
     * The anchor whose videos are listed; it is also compared with the logged-in user id to decide
     * whether msgText is shown.
     */
    int ancthorid = 0;
    Activity baseActivity = null;
    App appDefault = null;
    BaseBroadcastReceiver mReceiver = null;
    /**
     * Replaced by the real screen width in onCreate; grid cards are sized from it.
     */
    int widthPixels = 1080;
    LayoutInflater mInflater = null;
    /**
     * First page number sent to the server; a refresh always requests it.
     */
    int PAGE_FROM = 1;
    /**
     * load_page is the page most recently requested and curr_page the last page applied
     * successfully; both start at 0 so the first load-more asks for page 1.
     */
    int load_page = PAGE_FROM - 1;
    int curr_page = PAGE_FROM - 1;
    int PAGE_SIZE = 10;
    LoadingDialog loadDialog = null;
    CurrencyDialog currencyDialog = null;

    TwinklingRefreshLayout refreshLayout = null;
    GridView videoGridView = null;
    TextView msgText = null;
    LinearLayout dataLayout = null;
    TextView dataText = null;
    LinearLayout networkLayout = null;
    TextView networkBttn = null;


    /**
     * The adapter is handed this same list instance, so edits here show after
     * notifyDataSetChanged.
     */
    List<LiveInfo> datalist = null;
    LiveAdapter mAdapter = null;

    /**
     * The listing request in flight, cancelled before a new one is sent.
     */
    HttpSubtask mRequest;
    /**
     * Lock shared by request issue and both result callbacks.
     */
    Object syncObject;

    /**
     * Request code tying the edit page's result back to onActivityResult.
     */
    private static final int EDITOR_VIDEO = 2;

    /**
     * The three ints are stored under the same keys that initVariables reads back.
     */
    public static AnchorVideoView newInstance(int comeType, int startType, int ancthorid) {
        Bundle args = new Bundle();
        args.putInt("comeType", comeType);
        args.putInt("startType", startType);
        args.putInt("ancthorid", ancthorid);
        AnchorVideoView fragment = new AnchorVideoView();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        baseActivity = getActivity();
        appDefault = (App) baseActivity.getApplication();
        mReceiver = new BaseBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(App.MESSAGE_UPDATE_LIVE_DATA);
        baseActivity.registerReceiver(mReceiver, filter);

        DisplayMetrics dm = baseActivity.getResources().getDisplayMetrics();
        widthPixels = dm.widthPixels;
        mInflater = LayoutInflater.from(baseActivity);
        syncObject = new Object();
        datalist = new ArrayList<>();

        loadDialog = new LoadingDialog(baseActivity);
        currencyDialog = new CurrencyDialog(baseActivity);
    }

    @Override
    public void initVariables(Bundle bundle) {
        if (bundle != null) {
            comeType = bundle.getInt("comeType");
            startType = bundle.getInt("startType");
            ancthorid = bundle.getInt("ancthorid");
        }
    }

    @Override
    public View getScrollableView() {
        return videoGridView;
    }

    @Override
    protected View initViews(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_anchorvideo_view, container, false);
        refreshLayout = (TwinklingRefreshLayout) view.findViewById(R.id.refreshLayout);
        videoGridView = (GridView) view.findViewById(R.id.videoGridView);
        msgText = (TextView) view.findViewById(R.id.msgText);
        dataLayout = (LinearLayout) view.findViewById(R.id.dataLayout);
        dataText = (TextView) view.findViewById(R.id.dataText);
        networkLayout = (LinearLayout) view.findViewById(R.id.networkLayout);
        networkBttn = (TextView) view.findViewById(R.id.networkBttn);

        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                getLiveListData(true);
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                getLiveListData(false);
            }
        });
        LoadingHView header = new LoadingHView(baseActivity);
        refreshLayout.setHeaderView(header);
        refreshLayout.setFloatRefresh(false);
        refreshLayout.setEnableRefresh(false);

        LoadingView loadingView = new LoadingView(baseActivity);
        refreshLayout.setBottomView(loadingView);
        // The retry button shown when offline simply restarts a refresh.
        networkBttn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshLayout.startRefresh();
            }
        });
        refreshLayout.startRefresh();
        return view;
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        baseActivity.unregisterReceiver(mReceiver);
    }

    private void getLiveListData(boolean isRefresh) {
        // Results can arrive after the fragment is detached, and the view fields would then be
        // stale.
        if (!isAdded() || getActivity() == null) return;
        // The offline panel is only toggled while nothing is loaded, so an already filled grid is
        // never covered.
        if (datalist.size() <= 0) {
            networkLayout.setVisibility(RegHelper.isNetwork(baseActivity) ? View.GONE : View.VISIBLE);
        }
        // Without a network no request is sent, so the refresh or load-more indicator is
        // finished here.
        if (!RegHelper.isNetwork(baseActivity)) {
            if (isRefresh) {
                refreshLayout.finishRefreshing();
            } else {
                refreshLayout.finishLoadmore();
            }
            return;
        }
        // Issuing runs under the same lock as the result callbacks, so load_page cannot change
        // while a result is being applied.
        synchronized (syncObject) {
            if (mRequest != null) {
                mRequest.cancle();
            }
            // Example: after page 2 was applied (curr_page 2), load-more requests 3, while refresh
            // requests 1 again.
            load_page = isRefresh ? PAGE_FROM : curr_page + 1;

            JSONObject json = new JSONObject();
            final UserData userData = appDefault.getUserData();
            try {
                // A logged-out user sends empty strings for userid and token.
                json.put("userid", (userData == null ? "" : userData.getUserid()));
                json.put("token", (userData == null ? "" : userData.getToken()));
                json.put("ancthorid", ancthorid);
                json.put("page", load_page);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Both callbacks take the lock before touching datalist and the page counters.
            mRequest = HttpRequest.getInstance().executePost(false, Constants.API_HOME_ANCHOR_LIVE, json, new HttpRequest.ResultListener() {
                @Override
                public void onRightResult(String data) {
                    synchronized (syncObject) {
                        onLiveResult(data, isRefresh, userData);
                    }
                }

                @Override
                public void onErrorResult(String msg) {
                    synchronized (syncObject) {
                        onLiveResult(null, isRefresh, userData);
                    }
                }
            });
        }
    }

    /**
     * Parses the listing reply into LiveInfo objects, ends the refresh or load-more indicator, and
     * updates the grid and empty panel. onErrorResult passes null, which fails parsing and is
     * reported as a network error.
     */
    private void onLiveResult(String data, boolean isRefresh, UserData userData) {
        if (!isAdded() || getActivity() == null) return;
        // Drops a result whose page no longer fits the counters. Example: once page 3 has been
        // applied, curr_page is 3, so a second result for page 3 (not 1, not 4) is ignored and not
        // appended twice.
        if (load_page != PAGE_FROM && load_page != (curr_page + 1)) return;
        String msg = data;
        int error_code = -1;
        try {
            JSONObject json = new JSONObject(data);
            error_code = json.getInt("error_code");
            msg = RegHelper.getJSONString(json, "message");

            if (error_code == 0) {
                // A refresh replaces the list, while load-more appends to it.
                if (isRefresh) {
                    datalist.clear();
                }
                JSONArray array = new JSONArray(RegHelper.getJSONArrayText(json, "data"));
                for (int i = 0; i < array.length(); i++) {
                    JSONObject temp = array.getJSONObject(i);
                    datalist.add(new LiveInfo(
                            RegHelper.getJSONInt(temp, "liveid"),
                            RegHelper.getJSONString(temp, "title"),
                            RegHelper.getJSONInt(temp, "uid"),
                            RegHelper.getJSONString(temp, "username"),
                            RegHelper.getJSONString(temp, "nickname"),
                            RegHelper.getJSONString(temp, "headpic"),
                            RegHelper.getJSONString(temp, "file_id"),
                            RegHelper.getJSONString(temp, "frontcover"),
                            RegHelper.getJSONInt(temp, "viewer_count"),
                            RegHelper.getJSONString(temp, "groupid"),
                            RegHelper.getJSONInt(temp, "type"),
                            "",
                            RegHelper.getJSONString(temp, "play_url"),
                            RegHelper.getJSONString(temp, "create_time"),
                            RegHelper.getJSONString(temp, "gid"),
                            RegHelper.getJSONInt(temp, "screen_mode")
                    ));
                }
                // Tells the refresh layout how many items this page brought.
                refreshLayout.finishData(array.length());
            }
        } catch (Exception e) {
            e.printStackTrace();
            error_code = -1;
            // A null reply means a network failure; a non-null reply that fails to parse is
            // reported as a data error.
            msg = getResources().getString(data == null ? R.string.network_exception : R.string.json_exception);
        }
        // The indicator is finished on every outcome, including failures.
        if (isRefresh) {
            refreshLayout.finishRefreshing();
        } else {
            refreshLayout.finishLoadmore();
        }
        if (error_code == 0) {
            if (comeType == 1) {
                appDefault.sendAppBroadcast("HOME_ANCHOR_VIDEO_NUM", datalist.size());
            }
            dataLayout.setVisibility(datalist.size() > 0 ? View.GONE : View.VISIBLE);
            videoGridView.setVisibility(datalist.size() > 0 ? View.VISIBLE : View.GONE);
            dataText.setText("暂无数据");

            // The extra message shows only to the anchor viewing their own non-empty list.
            msgText.setVisibility(userData != null && userData.getUserid() == ancthorid && datalist.size() > 0 ? View.VISIBLE : View.GONE);
            // The adapter is created on the first successful load and reused afterwards.
            if (mAdapter == null) {
                mAdapter = new LiveAdapter(LayoutInflater.from(baseActivity), datalist);
                videoGridView.setAdapter(mAdapter);
            } else {
                mAdapter.updateAdapter(datalist);
            }

            // The page counter only moves on success, so a failed load-more requests the same page
            // again next time.
            curr_page = load_page;
        } else {
            // Error code 2 clears the stored user data before the message is shown.
            if (error_code == 2) {
                App appDefault = (App) baseActivity.getApplication();
                appDefault.setUserData(null);
            }
            Toast.makeText(baseActivity, msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Grid adapter over the fragment's list. getItem and getItemId are not relied on; rows read
     * from datalist directly.
     */
    private class LiveAdapter extends BaseAdapter {
        LayoutInflater mInflater;
        List<LiveInfo> datalist;

        public LiveAdapter(LayoutInflater mInflater, List<LiveInfo> datalist) {
            this.mInflater = mInflater;
            this.datalist = datalist;
        }

        /**
         * Callers pass the fragment's own datalist, so this mostly just triggers a redraw.
         */
        public void updateAdapter(List<LiveInfo> newlist) {
            this.datalist = newlist;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return datalist.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder = null;
            if (view == null) {
                view = mInflater.inflate(R.layout.item_live_anchor_video, null);
                holder = new ViewHolder();

                holder.cardView = (CardView) view.findViewById(R.id.cardView);
                holder.coverImage = (ImageView) view.findViewById(R.id.coverImage);
                holder.liveStatusText = (TextView) view.findViewById(R.id.liveStatusText);
                holder.timesText = (TextView) view.findViewById(R.id.timesText);
                holder.followTxet = (TextView) view.findViewById(R.id.followTxet);
                holder.masterTxet = (TextView) view.findViewById(R.id.masterTxet);
                holder.titleText = (TextView) view.findViewById(R.id.titleText);
                holder.operateLayout = (LinearLayout) view.findViewById(R.id.operateLayout);
                holder.delImage = (ImageView) view.findViewById(R.id.delImage);
                holder.editImage = (ImageView) view.findViewById(R.id.editImage);

                // Card size scales from a 750-wide design. Example: at 1080 px wide, 1080*335/750
                // = 482 and 1080*236/750 = 339 with integer division.
                holder.cardView.setLayoutParams(new LinearLayout.LayoutParams(widthPixels * 335 / 750, widthPixels * 236 / 750));
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            final LiveInfo data = datalist.get(i);

            TCUtils.showSquarepicWithUrlFit(baseActivity, holder.coverImage, data.getFrontcover(), R.drawable.tencent_video_base_picture);
            // Type 0 is labelled as live and any other type as a replay; the viewer-count suffix
            // follows the same split.
            holder.liveStatusText.setText(data.getType() == 0 ? "直播中" : "回放");
            holder.titleText.setText(data.getName());
            holder.followTxet.setText(data.getViewer_count() + (data.getType() == 0 ? "人观看" : "人已看"));
            holder.timesText.setText(data.getCreate_time());
            // The delete/edit overlay shows only for items toggled as selected.
            holder.operateLayout.setVisibility(data.isSelected() ? View.VISIBLE : View.GONE);

            holder.coverImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startLivePlay(data);
                }
            });
            // Long press selects, tapping the overlay deselects, and the overlay holds the delete
            // and edit actions.
            setItemLayoutLongClick(holder.coverImage, data);
            setItemLayoutClick(data, holder.operateLayout);
            setItemDeleClick(holder.delImage, holder.editImage, data);

            // The edit page's result comes back to onActivityResult under EDITOR_VIDEO.
            holder.editImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(baseActivity, EditVideoPage.class);
                    intent.putExtra("file_id", data.getFile_id());
                    intent.putExtra("title", data.getName());
                    intent.putExtra("frontcover", data.getFrontcover());
                    intent.putExtra("playUrl", data.getPlay_url());
                    startActivityForResult(intent, EDITOR_VIDEO);
                }
            });
            return view;
        }


        /**
         * Caches one row's views so findViewById runs only when a row is first inflated.
         */
        public class ViewHolder {
            CardView cardView;
            ImageView coverImage;
            TextView liveStatusText;
            TextView timesText;
            TextView followTxet;
            TextView masterTxet;
            TextView titleText;
            LinearLayout operateLayout;
            ImageView delImage;
            ImageView editImage;
        }
    }


    /**
     * Only the logged-in owner of a type-1 item (a replay) can toggle its selection this way.
     * Returning true consumes the long press, so it is not also treated as a tap.
     */
    private void setItemLayoutLongClick(ImageView contentLayout, final LiveInfo data) {
        contentLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (appDefault.getUserData() != null && appDefault.getUserData().getUserid() == data.getUid() && data.getType() == 1) {
                    setItemClick(data);
                }
                return true;
            }
        });
    }

    /**
     * Tapping the overlay toggles the item back, hiding the overlay.
     */
    private void setItemLayoutClick(final LiveInfo data, LinearLayout operateLayout) {
        operateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setItemClick(data);
            }
        });
    }

    /**
     * Delete asks for confirmation first. Confirming sends the delete request, and cancelling
     * toggles the selection so the overlay closes.
     */
    private void setItemDeleClick(ImageView delImage, ImageView editImage, LiveInfo data) {
        delImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currencyDialog.setMessage("是否删除该回放？");
                currencyDialog.setPositiveClick("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        dialog.dismiss();
                        setDeleteSelect(data);
                    }
                });
                currencyDialog.setNegativeClick("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        dialog.dismiss();
                        setItemClick(data);
                    }
                });
                currencyDialog.show();
            }
        });
        editImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(baseActivity, EditVideoPage.class);
                intent.putExtra("file_id", data.getFile_id());
                intent.putExtra("title", data.getName());
                intent.putExtra("frontcover", data.getFrontcover());
                intent.putExtra("playUrl", data.getPlay_url());
                startActivityForResult(intent, EDITOR_VIDEO);
            }
        });
    }

    /**
     * Matches by file id, so every entry sharing that file id flips together. Only runs from row
     * listeners, which exist once the adapter has been created.
     */
    private void setItemClick(LiveInfo data) {
        for (LiveInfo object : datalist) {
            if (object.getFile_id().equals(data.getFile_id())) {
                object.setSelected(!object.isSelected());
            }
        }
        mAdapter.updateAdapter(datalist);
    }

    /**
     * Time of the last cover tap, used to debounce player launches.
     */
    private long mLastClickTime;

    private void startLivePlay(LiveInfo data) {
        if (data != null) {
            // The timestamp is refreshed even for ignored taps, so repeated taps keep the block
            // going. Example: taps at 0 ms, 800 ms and 1500 ms open the player only once, because
            // each gap is under 1000 ms.
            if (0 == mLastClickTime || System.currentTimeMillis() - mLastClickTime > 1000) {
                // Type 0 opens the live player and any other type opens the replay player.
                // startType 4 or 5 first records a close flag on the App (1 or 3 for live, 2 for
                // replay).
                if (data.getType() == 0) {
                    if (startType == 4) {
                        appDefault.setLiveVideoClose(1);
                    }
                    if (startType == 5) {
                        appDefault.setLiveVideoClose(3);
                    }
                    Intent intent = new Intent(baseActivity, LivePlayerActivity.class);
                    intent.putExtra("pusher_id", data.getLiveid());
                    intent.putExtra("cover_pic", data.getFrontcover());
                    intent.putExtra("group_id", data.getGroupid());
                    intent.putExtra("play_url", data.getPlay_url());
                    intent.putExtra("screen_mode", data.getScreen_mode());
                    // startType 5 launches with come_mode 2; all other starts use 1.
                    intent.putExtra("come_mode", startType == 5 ? 2 : 1);
                    startActivity(intent);
                } else {
                    if (startType == 4 || startType == 5) {
                        appDefault.setLiveVideoClose(2);
                    }
                    Intent intent = new Intent(baseActivity, LiveReplayActivity.class);
                    intent.putExtra("pusher_id", data.getLiveid());
                    intent.putExtra("cover_pic", data.getFrontcover());
                    intent.putExtra("group_id", data.getGroupid());
                    intent.putExtra("file_id", data.getFile_id());
                    intent.putExtra("play_url", data.getPlay_url());
                    intent.putExtra("screen_mode", data.getScreen_mode());
                    intent.putExtra("come_mode", 1);
                    startActivity(intent);
                }
            }
            mLastClickTime = System.currentTimeMillis();
        }
    }

    /**
     * Sends a delete request for the item's file id, with a loading dialog shown; without a
     * network it only shows a toast.
     */
    private void setDeleteSelect(final LiveInfo data) {
        if (!RegHelper.isNetwork(baseActivity)) {
            getBaseActivity().doToast(R.string.no_network);
            return;
        }
        loadDialog.setLoadingMsg("删除中...");
        loadDialog.show();

        JSONObject json = new JSONObject();
        final UserData user = appDefault.getUserData();
        try {
            json.put("userid", (user == null ? "" : user.getUserid()));
            json.put("token", (user == null ? "" : user.getToken()));
            json.put("fileid", data.getFile_id());
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpRequest.getInstance().executePost(false, Constants.API_LIVE_VIDEO_DELETE, json, new HttpRequest.ResultListener() {
            @Override
            public void onRightResult(String response) {
                onDeleteResult(response, data);
            }

            @Override
            public void onErrorResult(String msg) {
                onDeleteResult(null, data);
            }
        });
    }

    /**
     * Closes the loading dialog first so it is dismissed on every outcome. A null response is
     * reported as a network error.
     */
    private void onDeleteResult(String data, LiveInfo object) {
        loadDialog.dismiss();
        int error_code = -1;
        String msg = data;
        try {
            JSONObject json = new JSONObject(data);
            error_code = json.getInt("error_code");
            msg = RegHelper.getJSONString(json, "message");
        } catch (Exception e) {
            e.printStackTrace();
            error_code = -1;
            msg = getResources().getString(data == null ? R.string.network_exception : R.string.json_exception);
        }
        if (error_code == 0) {
            Toast.makeText(baseActivity, msg, Toast.LENGTH_SHORT).show();

            // Removes the exact instance the row was bound to, then refreshes the grid and the
            // empty panel.
            datalist.remove(object);
            mAdapter.updateAdapter(datalist);
            dataLayout.setVisibility(datalist.size() > 0 ? View.GONE : View.VISIBLE);
            dataText.setText("暂无回放");
        } else {
            // Error code 2 clears the user data and also opens the login page.
            if (error_code == 2) {
                appDefault.setUserData(null);
                Intent intent = new Intent(baseActivity, LoginPage.class);
                startActivity(intent);
            }
            Toast.makeText(baseActivity, msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Keeps the list in step with live-data broadcasts. A live_type of 1 removes the matching
     * item, and any other value updates its viewer count.
     */
    class BaseBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(App.MESSAGE_UPDATE_LIVE_DATA)) {
                int liveid = intent.getIntExtra("liveid", 0);
                int viewer_count = intent.getIntExtra("viewer_count", 0);
                int live_type = intent.getIntExtra("live_type", 0);
                // datalist only gains items in onLiveResult, which creates mAdapter in the same
                // pass, so the non-empty check also means the adapter exists below.
                if (liveid == 0 || datalist == null || datalist.size() <= 0) return;
                // Walking backwards lets items be removed without skipping the next index.
                for (int i = datalist.size() - 1; i >= 0; i--) {
                    LiveInfo object = datalist.get(i);
                    if (liveid == object.getLiveid()) {
                        if (live_type == 1) {
                            datalist.remove(object);
                        } else {
                            object.setViewer_count(viewer_count);
                        }
                    }
                }
                mAdapter.updateAdapter(datalist);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == EDITOR_VIDEO && resultCode == Activity.RESULT_OK && data != null) {
            boolean video = data.getBooleanExtra("video", false);
            if (video) {
                String fileid = data.getStringExtra("fileid");
                String title = data.getStringExtra("title");
                String frontcover = data.getStringExtra("frontcover");
                for (LiveInfo object : datalist) {
                    if (object.getFile_id().equals(fileid)) {
                        if (!TextUtils.isEmpty(title)) {
                            object.setName(title);
                        }
                        if (!TextUtils.isEmpty(frontcover)) {
                            object.setFrontcover(frontcover);
                        }
                        object.setSelected(false);
                    }
                }
                mAdapter.updateAdapter(datalist);
            }
        }
    }
}
