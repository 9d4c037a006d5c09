/*
 * An Android screen for one special banner: a title, a description and an autoplaying video at the
 * top, and below them a paged grid of live and replay entries. Pull-to-refresh and load-more both
 * call getBannerData, which posts the banner id and a page number to the server. The reply goes to
 * onBannerResult, which fills the shared datalist and the header views and then moves curr_page
 * forward. A broadcast receiver edits that same list in place, either updating viewer counts or
 * removing entries. Tapping a grid card opens a live player or a replay activity, depending on the
 * entry's type.
 */
package com.brarador.buddhas.pages;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.brarador.buddhas.App;
import com.brarador.buddhas.BaseActivity;
import com.brarador.buddhas.R;
import com.brarador.buddhas.UserData;
import com.brarador.buddhas.object.Constants;
import com.brarador.buddhas.object.HttpRequest;
import com.brarador.buddhas.object.HttpSubtask;
import com.brarador.buddhas.tencent.LivePlayerActivity;
import com.brarador.buddhas.tencent.LiveReplayActivity;
import com.brarador.buddhas.tencent.base.TCUtils;
import com.brarador.buddhas.tools.LiveInfo;
import com.brarador.buddhas.utils.RegHelper;
import com.brarador.buddhas.widget.WrapGridView;
import com.brarador.buddhas.widget.twink.RefreshListenerAdapter;
import com.brarador.buddhas.widget.twink.TwinklingRefreshLayout;
import com.brarador.buddhas.widget.twink.footer.LoadingView;
import com.brarador.buddhas.widget.twink.header.LoadingHView;

import fm.jiecao.jcvideoplayer_lib.JCUserActionStandard;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SpecialBannerPage extends BaseActivity {
    TextView appTitle = null;
    TextView shareText = null;
    ScrollView scrollView = null;
    TwinklingRefreshLayout refreshLayout = null;
    WrapGridView gridView = null;
    JCVideoPlayerStandard videoplayerStandard = null;
    TextView nameText = null;
    TextView contentText = null;
    FrameLayout msgFrame = null;
    ImageView loadImage = null;
    LinearLayout networkLayout = null;
    TextView networkBttn = null;
    /**
     * One list instance, created in onCreate, is shared with BannerAdapter and changed in place by
     * both onBannerResult and the broadcast receiver.
     */
    List<LiveInfo> datalist = null;
    BannerAdapter mAdapter = null;
    BaseBroadcastReceiver mReceiver = null;
    /**
     * Lock held while a request is started and while its result is applied, so that page
     * bookkeeping and list changes from the request callbacks do not interleave.
     */
    Object syncObject;
    HttpSubtask mRequest;

    /**
     * Stays true only until the first result arrives, so the full-screen loading animation appears
     * only for the initial load.
     */
    boolean isFirst = true;
    /**
     * Pages are 1-based. load_page is the page of the latest request and curr_page is the last
     * page applied. Both start at 0, one below PAGE_FROM, until a result is applied.
     */
    int PAGE_FROM = 1;
    int load_page = PAGE_FROM - 1;
    int curr_page = PAGE_FROM - 1;
    int PAGE_SIZE = 10;

    String bannerid = "";
    String video_url = "";

    /**
     * Read from the intent extras. After a refresh, a value of 1 shows the share button and any
     * other value hides it.
     */
    int isshare = -1;

    private static final int REQUEST_LOGIN = 1;
    /**
     * Replaced by the real screen width in onCreate and used in getView to size each grid card.
     */
    int widthPixels = 1080;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.special_banner_page);
        RegHelper.setStatuBarPage(this, findViewById(R.id.statusBarView));

        widthPixels = getResources().getDisplayMetrics().widthPixels;
        syncObject = new Object();
        datalist = new ArrayList<>();
        mReceiver = new BaseBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(App.MESSAGE_UPDATE_LIVE_DATA);
        registerReceiver(mReceiver, filter);

        // getExtras() returns null when the intent has no extras, and this line then throws.
        // getInt returns 0 when "isshare" is absent.
        bannerid = getIntent().getExtras().getString("bannerid");
        isshare = getIntent().getExtras().getInt("isshare");
        ImageView appBack = (ImageView) findViewById(R.id.appBack);
        appBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        appTitle = (TextView) findViewById(R.id.appTitle);
        shareText = (TextView) findViewById(R.id.appRightText);
        shareText.setText("分享");
        shareText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                App app = (App) getApplication();
                UserData userData = app.getUserData();
                // Integer.valueOf throws NumberFormatException if bannerid is not a decimal
                // integer.
                setShareViewShow(userData, 0, 8, Integer.valueOf(bannerid), "", 0);

            }
        });
        refreshLayout = (TwinklingRefreshLayout) findViewById(R.id.refreshLayout);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        gridView = (WrapGridView) findViewById(R.id.gridView);
        videoplayerStandard = (JCVideoPlayerStandard) findViewById(R.id.videoplayerStandard);
        nameText = (TextView) findViewById(R.id.nameText);
        contentText = (TextView) findViewById(R.id.contentText);
        msgFrame = (FrameLayout) findViewById(R.id.msgFrame);
        loadImage = (ImageView) findViewById(R.id.loadImage);
        networkLayout = (LinearLayout) findViewById(R.id.networkLayout);
        networkBttn = (TextView) findViewById(R.id.networkBttn);

        LoadingHView header = new LoadingHView(this);
        refreshLayout.setHeaderView(header);
        refreshLayout.setFloatRefresh(false);
        LoadingView loadingView = new LoadingView(this);
        refreshLayout.setBottomView(loadingView);
        // A refresh reloads page 1 and replaces the list. Load-more requests curr_page + 1 and
        // appends to the list.
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                getBannerData(true);
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                getBannerData(false);
            }
        });

        // The retry button on the no-network panel goes through the same refresh path as the first
        // load.
        networkBttn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refreshLayout.startRefresh();
            }
        });
        // The initial load is started through the refresh layout, the same path used by the retry
        // button and by a return from login.
        refreshLayout.startRefresh();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops playback of every video player when the screen leaves the foreground.
        JCVideoPlayer.releaseAllVideos();

    }

    @Override
    public void onBackPressed() {
        // If the video player handles the back press, the activity stays open.
        if (JCVideoPlayer.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registerReceiver call in onCreate.
        unregisterReceiver(mReceiver);
        // Clears the stored playback position for this banner's video.
        JCVideoPlayerStandard.clearSavedProgress(this, video_url);
        if (videoplayerStandard != null) {
            videoplayerStandard.onDestroy();
        }
    }

    /**
     * Without a network connection, this shows the network panel, ends whichever indicator
     * (refresh or load-more) is running, and returns without sending a request.
     */
    private void getBannerData(final boolean refresh) {
        networkLayout.setVisibility(RegHelper.isNetwork(this) ? View.GONE : View.VISIBLE);
        networkLayout.setBackgroundColor(getResources().getColor(R.color.font_base_white));
        if (!RegHelper.isNetwork(this)) {
            if (refresh)
                refreshLayout.finishRefreshing();
            else
                refreshLayout.finishLoadmore();
            return;
        }

        // The frame animation is started by hand here and cleared in onBannerResult on the first
        // reply.
        if (isFirst) {
            AnimationDrawable frameAnim = (AnimationDrawable) getResources().getDrawable(R.drawable.ic_loading);
            loadImage.setImageDrawable(frameAnim);
            loadImage.setVisibility(View.VISIBLE);
            frameAnim.start();
        }

        synchronized (syncObject) {
            // Any earlier request is cancelled first, so the newest request is the one expected to
            // set the page state.
            if (mRequest != null)
                mRequest.cancle();

            // Example: after page 2 has been applied, curr_page is 2, so a load-more sets
            // load_page to 3 and a refresh sets it to 1.
            load_page = refresh ? PAGE_FROM : curr_page + 1;

            JSONObject json = new JSONObject();
            App app = (App) getApplication();
            UserData user = app.getUserData();
            try {
                // With no logged-in user, empty strings are sent for userid and token.
                json.put("userid", user == null ? "" : user.getUserid());
                json.put("token", user == null ? "" : user.getToken());
                json.put("bannerid", bannerid);
                json.put("page", load_page);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Both callbacks take the same lock. The error path passes null, so parsing in
            // onBannerResult throws and the catch picks the network-exception message.
            mRequest = HttpRequest.getInstance().executePost(false, Constants.API_SPECILA_BANNER_DETAIL, json, new HttpRequest.ResultListener() {
                @Override
                public void onRightResult(String time_stamp) {
                    synchronized (syncObject) {
                        onBannerResult(time_stamp, refresh);
                    }
                }

                @Override
                public void onErrorResult(String json_error) {
                    synchronized (syncObject) {
                        onBannerResult(null, refresh);
                    }
                }
            });
        }
    }

    /**
     * Parses a page reply, updates the list and the views, and ends the indicator that was
     * started. The result is null when the request failed.
     */
    private void onBannerResult(String result, boolean refresh) {
        if (isFirst) {
            loadImage.setImageDrawable(null);
            loadImage.setVisibility(View.GONE);
            isFirst = false;
        }

        // Skips a reply for a page that is neither page 1 nor the next page after curr_page.
        // Example: once page 3 is applied, curr_page and load_page are both 3; a second reply
        // arriving later gives 3 != 1 and 3 != 4, so it is dropped.
        if (load_page != PAGE_FROM && load_page != (curr_page + 1))
            return;

        int error = -1;
        String error_desc = "";
        String title = "";
        String desc = "";
        try {
            JSONObject json = new JSONObject(result);
            error = json.getInt("error_code");
            error_desc = RegHelper.getJSONString(json, "message");
            // The list is read only when error_code is 0 and a data object is present. A nonzero
            // code keeps the server's message for the toast.
            if (error == 0 && RegHelper.getJSONObjectText(json, "data")) {
                json = json.getJSONObject("data");
                // Only a refresh clears the list and reads the header info, so on load-more title
                // and desc stay empty and are never shown.
                if (refresh) {
                    datalist.clear();
                    JSONObject jsons = json.getJSONObject("info");
                    title = RegHelper.getJSONString(jsons,"title");
                    video_url = RegHelper.getJSONString(jsons, "video_url");
                    desc = RegHelper.getJSONString(jsons, "video_desc");

                }
                // Each element of "list" becomes one LiveInfo and is appended, in order, after the
                // entries already loaded.
                JSONArray array = new JSONArray(RegHelper.getJSONArrayText(json, "list"));
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonChild = array.getJSONObject(i);
                    datalist.add(new LiveInfo(
                            RegHelper.getJSONInt(jsonChild, "liveid"),
                            RegHelper.getJSONString(jsonChild, "name"),
                            RegHelper.getJSONInt(jsonChild, "uid"),
                            RegHelper.getJSONString(jsonChild, "username"),
                            RegHelper.getJSONString(jsonChild, "nickname"),
                            RegHelper.getJSONString(jsonChild, "picurl"),

                            RegHelper.getJSONString(jsonChild, "file_id"),
                            RegHelper.getJSONString(jsonChild, "frontcover"),
                            RegHelper.getJSONInt(jsonChild, "viewer_count"),
                            RegHelper.getJSONString(jsonChild, "groupid"),
                            RegHelper.getJSONInt(jsonChild, "type"),

                            RegHelper.getJSONString(jsonChild, "location"),
                            RegHelper.getJSONString(jsonChild, "play_url"),
                            RegHelper.getJSONString(jsonChild, "create_time"),

                            RegHelper.getJSONString(jsonChild, "guanchan_number"),
                            RegHelper.getJSONInt(jsonChild, "screen_mode")
                    ));

                }
                // Tells the refresh layout how many entries this page returned.
                refreshLayout.finishData(array.length());
            }
        } catch (Exception e) {
            e.printStackTrace();
            error = -1;
            // A null result means the request failed and produces the network message. Any other
            // parse failure produces the JSON message.
            error_desc = getResources().getString(result == null ? R.string.network_exception : R.string.json_exception);
        }

        // The indicator is ended whatever the outcome, but only after parsing.
        if (refresh) {
            refreshLayout.finishRefreshing();
        } else {
            refreshLayout.finishLoadmore();
        }

        if (error == 0) {
            App application =  (App)getApplication();


            // The grid container is hidden when the list is empty.
            msgFrame.setVisibility(datalist.size() > 0 ? View.VISIBLE : View.GONE);

            if(refresh){
                appTitle.setText(title);
                nameText.setText(title);
                contentText.setText(desc);
                shareText.setVisibility(isshare == 1 ? View.VISIBLE : View.GONE);

                // Binds the video URL with an empty title and no thumbnail URL, so the placeholder
                // drawable shows. Then it registers the event logger and starts playback on every
                // successful refresh.
                videoplayerStandard.setUp(video_url, 0, "");
                TCUtils.showSquarepicWithUrl(this, videoplayerStandard.thumbImageView, "", R.drawable.tencent_video_base_picture);
                JCVideoPlayer.setJcUserAction(new MyUserActionStandard());
                videoplayerStandard.startVideo();

            }
            // The adapter is created once. Later calls pass the same list reference and only
            // trigger a redraw.
            if (mAdapter == null) {
                mAdapter = new BannerAdapter(this, datalist);
                gridView.setAdapter(mAdapter);
            } else {
                mAdapter.updateAdapter(datalist);
            }
            if(refresh) scrollView.smoothScrollTo(0, 0);
            // curr_page moves forward only on success. Example: with curr_page at 2, a failed load
            // of page 3 leaves curr_page at 2, so the next load-more asks for page 3 again.
            curr_page = load_page;
        } else {

            // Error code 2 clears the stored user and opens the login screen. The toast is still
            // shown.
            if (error == 2) {
                App app = (App) getApplication();
                app.setUserData(null);
                Intent intent = new Intent(this, LoginPage.class);
                startActivityForResult(intent, REQUEST_LOGIN);
            }

            Toast.makeText(this, error_desc, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A reload happens only when login returns RESULT_OK with a data intent.
        if (requestCode == REQUEST_LOGIN && resultCode == RESULT_OK && null != data) {
            refreshLayout.startRefresh();
        }
    }

    /**
     * 播放直播或回放
     *
     * @param liveInfo 直播信息
     */
    private void setLivePlay(LiveInfo liveInfo) {
        // A null entry is ignored without updating the click time.
        if (null == liveInfo)
            return;

        // Ignores taps that come within 1000 ms of the previous tap. Because mLastClickTime is
        // updated even for ignored taps, taps at 0, 800 and 1600 ms open only once, since each gap
        // is 800 ms.
        if (0 == mLastClickTime || System.currentTimeMillis() - mLastClickTime > 1000) {

            // Type 0 opens the live player. Every other type opens the replay activity, which also
            // receives file_id.
            if (liveInfo.getType() == 0) {
                Intent intent = new Intent(this, LivePlayerActivity.class);
                intent.putExtra("pusher_id", liveInfo.getLiveid());
                intent.putExtra("cover_pic", liveInfo.getFrontcover());
                intent.putExtra("group_id", liveInfo.getGroupid());
                intent.putExtra("play_url", liveInfo.getPlay_url());
                intent.putExtra("screen_mode", liveInfo.getScreen_mode());
                startActivity(intent);
            } else {
                Intent intent = new Intent(this, LiveReplayActivity.class);
                intent.putExtra("pusher_id", liveInfo.getLiveid());
                intent.putExtra("cover_pic", liveInfo.getFrontcover());
                intent.putExtra("group_id", liveInfo.getGroupid());
                intent.putExtra("file_id", liveInfo.getFile_id());
                intent.putExtra("play_url", liveInfo.getPlay_url());
                intent.putExtra("screen_mode", liveInfo.getScreen_mode());
                startActivity(intent);
            }
        }
        mLastClickTime = System.currentTimeMillis();
    }

    private long mLastClickTime = 0;

    /**
     * Holds the same list reference as the activity, so changes made elsewhere appear after
     * notifyDataSetChanged.
     */
    class BannerAdapter extends BaseAdapter {
        Context mContext;
        List<LiveInfo> datalist;

        public BannerAdapter(Context context, List<LiveInfo> datalist) {
            this.mContext = context;
            this.datalist = datalist;
        }

        /**
         * Replaces the held list and redraws the grid.
         */
        public void updateAdapter(List<LiveInfo> datalist) {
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

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // A recycled view already carries its ViewHolder as a tag, so the child views are
            // looked up only once per inflated item.
            if (convertView != null) {
                holder = (ViewHolder) convertView.getTag();
            } else {
                holder = new ViewHolder();

                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_special_banner, null);
                holder.cardView = (CardView) convertView.findViewById(R.id.cardView);
                holder.coverImage = (ImageView) convertView.findViewById(R.id.coverImage);
                holder.liveStatusText = (TextView) convertView.findViewById(R.id.liveStatusText);
                holder.masterText = (TextView) convertView.findViewById(R.id.masterText);
                holder.followTxet = (TextView) convertView.findViewById(R.id.followTxet);
                holder.titleText = (TextView) convertView.findViewById(R.id.titleText);

                // Card size scales with screen width at ratios of 335/750 and 236/750, using
                // integer division. Example: a width of 1080 gives 482 by 339 pixels.
                holder.cardView.setLayoutParams(new LinearLayout.LayoutParams(widthPixels * 335 / 750, widthPixels * 236 / 750));
                convertView.setTag(holder);
            }

            final LiveInfo data = datalist.get(position);
            TCUtils.showSquarepicWithUrl(SpecialBannerPage.this, holder.coverImage, data.getFrontcover(), R.drawable.tencent_video_base_picture);
            // Type 0 is labelled as live and any other type as a replay. The viewer-count suffix
            // below follows the same split.
            holder.liveStatusText.setText(data.getType() == 0 ? "直播中" : "回放");
            holder.masterText.setText(data.getNickname());
            holder.followTxet.setText(data.getViewer_count() + (data.getType() == 0 ? "人观看" : "人已看"));
            holder.titleText.setText(data.getName());
            // The click listener is set again on every bind, so a recycled view opens the entry
            // now shown in it and not the earlier one.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    setLivePlay(data);
                }
            });
            return convertView;
        }

        private class ViewHolder {
            CardView cardView;
            ImageView coverImage;

            TextView liveStatusText;
            TextView masterText;
            TextView followTxet;
            TextView titleText;
        }
    }

    /**
     * Updates the shared list when another screen broadcasts a change to a live entry's data.
     */
    class BaseBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(App.MESSAGE_UPDATE_LIVE_DATA)) {
                // Extras default to 0, and a liveid of 0 is ignored.
                int liveid = intent.getIntExtra("liveid", 0);
                int viewer_count = intent.getIntExtra("viewer_count", 0);
                int live_type = intent.getIntExtra("live_type", 0);

                if (liveid != 0 && datalist != null && datalist.size() > 0) {

                    // Walks the list backwards so that removing an entry does not shift the
                    // entries still to be checked.
                    for (int i = datalist.size() - 1; i >= 0; i--) {
                        final LiveInfo data = datalist.get(i);
                        if (liveid == data.getLiveid()) {
                            // A live_type of 1 removes the matching entry. Any other value only
                            // updates its viewer count.
                            if (live_type == 1) {
                                datalist.remove(data);
                            } else {
                                data.setViewer_count(viewer_count);
                            }

                        }
                    }
                    mAdapter.updateAdapter(datalist);
                }
            }


        }
    }


    /**
     * Logs player events, taking objects[0] as the title when it is present.
     */
    class MyUserActionStandard implements JCUserActionStandard {

        @Override
        public void onEvent(int type, String url, int screen, Object... objects) {
            // Codes 0 to 12, 101 and 102 are each logged under a fixed event name. Any other code
            // is logged as "unknow".
            switch (type) {
                case 0:
                    Log.i("USER_EVENT", "ON_CLICK_START_ICON" + " title is : " + (objects.length == 0 ? "" : objects[0]) + " url is : " + url + " screen is : " + screen);
                    break;
                case 1:
                    Log.i("USER_EVENT", "ON_CLICK_START_ERROR" + " title is : " + (objects.length == 0 ? "" : objects[0]) + " url is : " + url + " screen is : " + screen);
                    break;
                case 2:
                    Log.i("USER_EVENT", "ON_CLICK_START_AUTO_COMPLETE" + " title is : " + (objects.length == 0 ? "" : objects[0]) + " url is : " + url + " screen is : " + screen);
                    break;
                case 3:
                    Log.i("USER_EVENT", "ON_CLICK_PAUSE" + " title is : " + (objects.length == 0 ? "" : objects[0]) + " url is : " + url + " screen is : " + screen);
                    break;
                case 4:
                    Log.i("USER_EVENT", "ON_CLICK_RESUME" + " title is : " + (objects.length == 0 ? "" : objects[0]) + " url is : " + url + " screen is : " + screen);
                    break;
                case 5:
                    Log.i("USER_EVENT", "ON_SEEK_POSITION" + " title is : " + (objects.length == 0 ? "" : objects[0]) + " url is : " + url + " screen is : " + screen);
                    break;
                case 6:
                    Log.i("USER_EVENT", "ON_AUTO_COMPLETE" + " title is : " + (objects.length == 0 ? "" : objects[0]) + " url is : " + url + " screen is : " + screen);
                    break;
                case 7:
                    Log.i("USER_EVENT", "ON_ENTER_FULLSCREEN" + " title is : " + (objects.length == 0 ? "" : objects[0]) + " url is : " + url + " screen is : " + screen);
                    break;
                case 8:
                    Log.i("USER_EVENT", "ON_QUIT_FULLSCREEN" + " title is : " + (objects.length == 0 ? "" : objects[0]) + " url is : " + url + " screen is : " + screen);
                    break;
                case 9:
                    Log.i("USER_EVENT", "ON_ENTER_TINYSCREEN" + " title is : " + (objects.length == 0 ? "" : objects[0]) + " url is : " + url + " screen is : " + screen);
                    break;
                case 10:
                    Log.i("USER_EVENT", "ON_QUIT_TINYSCREEN" + " title is : " + (objects.length == 0 ? "" : objects[0]) + " url is : " + url + " screen is : " + screen);
                    break;
                case 11:
                    Log.i("USER_EVENT", "ON_TOUCH_SCREEN_SEEK_VOLUME" + " title is : " + (objects.length == 0 ? "" : objects[0]) + " url is : " + url + " screen is : " + screen);
                    break;
                case 12:
                    Log.i("USER_EVENT", "ON_TOUCH_SCREEN_SEEK_POSITION" + " title is : " + (objects.length == 0 ? "" : objects[0]) + " url is : " + url + " screen is : " + screen);
                    break;
                case 101:
                    Log.i("USER_EVENT", "ON_CLICK_START_THUMB" + " title is : " + (objects.length == 0 ? "" : objects[0]) + " url is : " + url + " screen is : " + screen);
                    break;
                case 102:
                    Log.i("USER_EVENT", "ON_CLICK_BLANK" + " title is : " + (objects.length == 0 ? "" : objects[0]) + " url is : " + url + " screen is : " + screen);
                    break;
                default:
                    Log.i("USER_EVENT", "unknow");
                    break;
            }
        }
    }
}
