/*
 * Shows details of a booked live session in one of two modes, picked by the "comeTye" intent
 * extra. Mode 0 loads the session info and a paged grid of live and replay items, and lets the
 * user book or cancel. Mode 1 loads the session info and a paged list of users who booked.
 * Pull-to-refresh and load-more both go through getBespeakData or getAnchorBespeakData, which post
 * a JSON request and hand the answer to onBespeakResult or onAnchorBespeakResult under syncObject.
 * A request sets load_page and a successful result copies it to curr_page, while a broadcast
 * receiver patches or removes grid items and error_code 2 sends the user to the login page.
 */
package com.brarador.buddhas.pages;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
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
import com.brarador.buddhas.dialog.AlertDialog;
import com.brarador.buddhas.dialog.LoadingDialog;
import com.brarador.buddhas.object.Constants;
import com.brarador.buddhas.object.HttpRequest;
import com.brarador.buddhas.object.HttpSubtask;
import com.brarador.buddhas.tencent.LivePlayerActivity;
import com.brarador.buddhas.tencent.LiveReplayActivity;
import com.brarador.buddhas.tencent.base.TCUtils;
import com.brarador.buddhas.tools.LiveInfo;
import com.brarador.buddhas.utils.RegHelper;
import com.brarador.buddhas.widget.WrapGridView;
import com.brarador.buddhas.widget.WrapListView;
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

/**
 * 预约详情页
 * */
public class BespeakDetailsPage extends BaseActivity{
    /**
     * Request code for LoginPage when it is started from the list result handlers;
     * onActivityResult reloads page 1 when it returns with RESULT_OK and data.
     */
    private static final int REQUEST_LOGIN = 1;
    TextView shareText = null;
    TwinklingRefreshLayout refreshLayout = null;
    ScrollView scrollView = null;
    JCVideoPlayerStandard videoplayerStandard = null;
    ImageView pictureImage = null;
    TextView nameText = null;
    TextView bespeak1Text = null;
    TextView contentText = null;
    FrameLayout headerFrame = null;
    TextView headerText = null;
    TextView bespeakText = null;
    WrapGridView wrapGridview = null;
    WrapListView wrapListview = null;
    View bottomView = null;
    FrameLayout bottomFrame = null;
    Button bespeakBttn = null;
    ImageView loadImage = null;
    LinearLayout networkLayout = null;
    TextView networkBttn = null;

    AlertDialog alertDialog = null;
    LoadingDialog loadDialog = null;

    /**
     * Handle of the latest list request; each new list fetch calls cancle on it before building
     * the next request and replacing it.
     */
    HttpSubtask mRequest;
    /**
     * Lock shared by the request setup and the result callbacks, so load_page, curr_page and the
     * lists are not changed by a new request and a result at the same time.
     */
    Object syncObject;

    /**
     * Items of the grid shown in mode 0; the same list object is given to LiveAdapter and edited
     * in place by the result parser and the broadcast receiver.
     */
    List<LiveInfo> datalist = null;
    LiveAdapter liveAdapter = null;
    /**
     * Rows of booked users shown in mode 1, filled by onAnchorBespeakResult and cleared on each
     * refresh.
     */
    List<BespeakObject> bespeaklist = null;
    BespeakAdapter bespeakAdapter = null;
    BaseBroadcastReceiver mReceiver = null;
    /**
     * Stays true until the first list result arrives; while it is true each fetch shows the
     * animated loadImage, and the first result hides it whatever its outcome.
     */
    boolean isFirst = true;

    /**
     * First page number sent to the server. load_page is the page being requested and curr_page
     * the last page loaded; both start at 0, one before PAGE_FROM, so a load-more before any
     * refresh would ask for page 1.
     */
    int PAGE_FROM = 1;
    int load_page = PAGE_FROM - 1;
    int curr_page = PAGE_FROM - 1;
    int PAGE_SIZE = 10;

    /**
     * Session id from the "liveid" extra; sent with every request and overwritten by the server's
     * value on each refresh.
     */
    int liveid = 0;
    String video_url = "";
    String video_img = "";
    int comeTye = 0;//0从精彩回顾页面进入，1从查看预约用户名单进入
    /**
     * Booking state from the server: 1 means booked and shows "取消预约", 2 hides the bottom bar and
     * leaves the button alone, and other values show "预约". It is sent as "flag" when the button is
     * pressed and switched between 0 and 1 on success.
     */
    int booking = -1;
    /**
     * Number of bookings shown as "N人预约"; after each successful book or cancel it is changed
     * locally by one instead of being reloaded.
     */
    int booking_nums = 0;
    /**
     * Screen width in pixels, replaced by the real value in onCreate; LiveAdapter sizes its cards
     * from it.
     */
    int widthPixels = 1080;

    /**
     * Time of the last grid item tap, used by setLivePlay to ignore taps that come within 1000 ms
     * of the previous one.
     */
    private long mLastClickTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bespeak_details_page);

        RegHelper.setStatuBarPage(this, findViewById(R.id.statusBarView));
        widthPixels = getResources().getDisplayMetrics().widthPixels;

        syncObject = new Object();
        alertDialog = new AlertDialog(this);
        datalist = new ArrayList<>();
        bespeaklist = new ArrayList<>();
        loadDialog = new LoadingDialog(this);

        // Registered before the first fetch so viewer-count updates for grid items are caught
        // while the page is open; onDestroy unregisters it.
        mReceiver = new BaseBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(App.MESSAGE_UPDATE_LIVE_DATA);
        registerReceiver(mReceiver, intentFilter);

        liveid = getIntent().getIntExtra("liveid", 0);
        comeTye = getIntent().getIntExtra("comeTye", 0);

        ImageView appBack =  (ImageView)findViewById(R.id.appBack);
        appBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A result code of -1 equals Activity.RESULT_OK, the same code onKeyDown sets for
                // the back key.
                setResult(-1);
                finish();
            }
        });
        TextView appTitle = (TextView)findViewById(R.id.appTitle);
        appTitle.setText("预约详情");

        shareText = (TextView) findViewById(R.id.appRightText);
        // The share button stays visible only if a refresh result reports isshare as 1; otherwise
        // the result handlers hide it.
        shareText.setText("分享");
        shareText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                App app = (App) getApplication();
                UserData user = app.getUserData();
                setShareViewShow(user, 0, 9, Integer.valueOf(liveid), "", 0);
            }
        });

        refreshLayout = (TwinklingRefreshLayout) findViewById(R.id.refreshLayout);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        videoplayerStandard = (JCVideoPlayerStandard) findViewById(R.id.videoplayerStandard);
        pictureImage = (ImageView) findViewById(R.id.pictureImage);
        nameText = (TextView) findViewById(R.id.nameText);
        bespeak1Text = (TextView) findViewById(R.id.bespeak1Text);
        contentText = (TextView) findViewById(R.id.contentText);
        headerFrame = (FrameLayout) findViewById(R.id.headerFrame);
        headerText = (TextView) findViewById(R.id.headerText);
        bespeakText = (TextView) findViewById(R.id.bespeakText);
        wrapGridview = (WrapGridView) findViewById(R.id.wrapGridview);
        wrapListview = (WrapListView) findViewById(R.id.wrapListview);
        bottomView = findViewById(R.id.bottomView);
        bottomFrame = (FrameLayout) findViewById(R.id.bottomFrame);
        bespeakBttn = (Button) findViewById(R.id.bespeakBttn);
        loadImage = (ImageView) findViewById(R.id.loadImage);
        networkLayout = (LinearLayout) findViewById(R.id.networkLayout);
        networkBttn = (TextView) findViewById(R.id.networkBttn);

        // Mode 1 shows the booker list with its count in bespeakText; mode 0 shows the grid, the
        // bottom booking bar and the count in bespeak1Text.
        headerText.setText(comeTye == 1 ? "预约名单" : "精彩回顾");
        wrapGridview.setVisibility(comeTye == 1 ? View.GONE : View.VISIBLE);
        wrapListview.setVisibility(comeTye == 1 ? View.VISIBLE : View.GONE);
        bottomFrame.setVisibility(comeTye == 1 ? View.GONE : View.VISIBLE);
        bespeak1Text.setVisibility(comeTye == 1 ? View.GONE : View.VISIBLE);
        bespeakText.setVisibility(comeTye == 1 ? View.VISIBLE : View.GONE);

        //设置刷新风格
        LoadingHView header = new LoadingHView(this);
        refreshLayout.setHeaderView(header);
        refreshLayout.setFloatRefresh(false);
        LoadingView loadingView = new LoadingView(this);
        refreshLayout.setBottomView(loadingView);
        // Both callbacks pick the fetch by comeTye; a refresh asks for PAGE_FROM again and clears
        // the list, a load-more asks for curr_page + 1 and appends.
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                if(comeTye == 1){
                    getAnchorBespeakData(true);
                }else{
                    getBespeakData(true);
                }
            }
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                if(comeTye == 1){
                    getAnchorBespeakData(false);
                }else{
                    getBespeakData(false);
                }
            }
        });

        //预约.取消预约
        bespeakBttn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setBesData();
            }
        });
        //网络异常
        networkBttn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The retry button only restarts the refresh, which checks the network again and
                // hides networkLayout once a connection exists.
                refreshLayout.startRefresh();
            }
        });

        // Starting the refresh runs onRefresh, which makes the first fetch; there is no separate
        // initial load.
        refreshLayout.startRefresh();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops every video player when the page goes to the background.
        JCVideoPlayer.releaseAllVideos();
    }

    @Override
    public void onBackPressed() {
        // The player gets the back key first, for example to leave full screen; only when it does
        // not take the key does the activity close.
        if (JCVideoPlayer.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mReceiver);
        // Clears the playback position the player library keeps for this video_url, so a later
        // visit starts the video from the beginning.
        JCVideoPlayerStandard.clearSavedProgress(this, video_url);
        if (videoplayerStandard != null) {
           videoplayerStandard.onDestroy();
        }
    }

    /**
     * Player event listener set on JCVideoPlayer after each setUp; it logs each known event code
     * by name with the title (the first extra argument when there is one), the url and the screen,
     * and logs "unknow" for any other code.
     */
    class MyUserActionStandard implements JCUserActionStandard {
        @Override
        public void onEvent(int type, String url, int screen, Object... objects) {
            switch (type) {
                case 0:
                    Log.i("USER_EVENT", "ON_CLICK_START_ICON" + " title is : " + (objects.length == 0 ? "" : objects[0])
                            + " url is : " + url + " screen is : " + screen);
                    break;
                case 1:
                    Log.i("USER_EVENT", "ON_CLICK_START_ERROR" + " title is : " + (objects.length == 0 ? "" : objects[0])
                            + " url is : " + url + " screen is : " + screen);
                    break;
                case 2:
                    Log.i("USER_EVENT", "ON_CLICK_START_AUTO_COMPLETE" + " title is : " + (objects.length == 0 ? "" : objects[0])
                            + " url is : " + url + " screen is : " + screen);
                    break;
                case 3:
                    Log.i("USER_EVENT", "ON_CLICK_PAUSE" + " title is : " + (objects.length == 0 ? "" : objects[0])
                            + " url is : " + url + " screen is : " + screen);
                    break;
                case 4:
                    Log.i("USER_EVENT", "ON_CLICK_RESUME" + " title is : " + (objects.length == 0 ? "" : objects[0])
                            + " url is : " + url + " screen is : " + screen);
                    break;
                case 5:
                    Log.i("USER_EVENT", "ON_SEEK_POSITION" + " title is : " + (objects.length == 0 ? "" : objects[0])
                            + " url is : " + url + " screen is : " + screen);
                    break;
                case 6:
                    Log.i("USER_EVENT", "ON_AUTO_COMPLETE" + " title is : " + (objects.length == 0 ? "" : objects[0])
                            + " url is : " + url + " screen is : " + screen);
                    break;
                case 7:
                    Log.i("USER_EVENT", "ON_ENTER_FULLSCREEN" + " title is : " + (objects.length == 0 ? "" : objects[0])
                            + " url is : " + url + " screen is : " + screen);
                    break;
                case 8:
                    Log.i("USER_EVENT", "ON_QUIT_FULLSCREEN" + " title is : " + (objects.length == 0 ? "" : objects[0])
                            + " url is : " + url + " screen is : " + screen);
                    break;
                case 9:
                    Log.i("USER_EVENT", "ON_ENTER_TINYSCREEN" + " title is : " + (objects.length == 0 ? "" : objects[0])
                            + " url is : " + url + " screen is : " + screen);
                    break;
                case 10:
                    Log.i("USER_EVENT", "ON_QUIT_TINYSCREEN" + " title is : " + (objects.length == 0 ? "" : objects[0])
                            + " url is : " + url + " screen is : " + screen);
                    break;
                case 11:
                    Log.i("USER_EVENT", "ON_TOUCH_SCREEN_SEEK_VOLUME" + " title is : " + (objects.length == 0 ? "" : objects[0])
                            + " url is : " + url + " screen is : " + screen);
                    break;
                case 12:
                    Log.i("USER_EVENT", "ON_TOUCH_SCREEN_SEEK_POSITION" + " title is : " + (objects.length == 0 ? "" : objects[0])
                            + " url is : " + url + " screen is : " + screen);
                    break;
                case 101:
                    Log.i("USER_EVENT", "ON_CLICK_START_THUMB" + " title is : " + (objects.length == 0 ? "" : objects[0])
                            + " url is : " + url + " screen is : " + screen);
                    break;
                case 102:
                    Log.i("USER_EVENT", "ON_CLICK_BLANK" + " title is : " + (objects.length == 0 ? "" : objects[0])
                            + " url is : " + url + " screen is : " + screen);
                    break;
                default:
                    Log.i("USER_EVENT", "unknow");
                    break;
            }
        }
    }

    /**
     * 获取预约列表数据
     */
    private void getBespeakData(final boolean refresh) {
        // Runs on every call, so networkLayout is hidden whenever a connection exists and shown
        // whenever it is missing.
        networkLayout.setVisibility(RegHelper.isNetwork(this) ? View.GONE : View.VISIBLE);
        networkLayout.setBackgroundColor(getResources().getColor(R.color.font_base_white));
        if (RegHelper.isNetwork(this)) {
            if (isFirst) {
                AnimationDrawable drawable = (AnimationDrawable) getResources().getDrawable(R.drawable.ic_loading);
                loadImage.setImageDrawable(drawable);
                loadImage.setVisibility(View.VISIBLE);
                drawable.start();
            }

            synchronized (syncObject) {
                // The pending request is told to cancel before load_page is moved to the new page
                // number.
                if(mRequest != null) mRequest.cancle();
                // A refresh always asks for page 1; a load-more asks for the page after the last
                // loaded one, so with curr_page 3 it asks for page 4.
                load_page = refresh ? PAGE_FROM : curr_page + 1;
                JSONObject json = new JSONObject();
                App app = (App) getApplication();
                UserData user = app.getUserData();
                try {
                    // Without a logged-in user, userid and token are sent as empty strings.
                    json.put("userid", user == null ? "" : user.getUserid());
                    json.put("token", user == null ? "" : user.getToken());
                    json.put("liveid", liveid);
                    json.put("page", load_page);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                mRequest = HttpRequest.getInstance().executePost(false, Constants.API_BESPEAK_DETAIL, json, new HttpRequest.ResultListener() {
                    @Override
                    public void onRightResult(String response) {
                        // The result is handled under the same lock as the request setup, so it
                        // does not overlap a new fetch changing load_page.
                        synchronized (syncObject) {
                            onBespeakResult(response, refresh);
                        }
                    }
                    @Override
                    public void onErrorResult(String errorMsg) {
                        synchronized (syncObject) {
                            // A failed request passes null, which makes the JSON parsing throw;
                            // because the response is null, the catch picks the network-exception
                            // message.
                            onBespeakResult(null, refresh);
                        }
                    }
                });
            }
        } else if (refresh) {
            // Without a network no callback will come, so the running refresh or load-more
            // animation is ended here.
            refreshLayout.finishRefreshing();
        } else {
            refreshLayout.finishLoadmore();
        }
    }

    /**
     * 获取预约列表解析结果
     */
    private void onBespeakResult(String response, boolean refresh) {
        // The first result hides the loading animation, whether it succeeded or failed.
        if (isFirst) {
            loadImage.setImageDrawable(null);
            loadImage.setVisibility(View.GONE);
            isFirst = false;
        }
        // Reads the load_page field set by the latest request and applies the result only when it
        // is page 1 or the page right after curr_page, for example load_page 3 with curr_page 2.
        if ((load_page == PAGE_FROM) || load_page == curr_page + 1) {
            // Starts at -1, so an exception or a missing field leaves the failure branch in
            // effect.
            int error_code = -1;
            String message = "";
            String nickname = "";
            String introduction = "";
            // Stays -1 unless a refresh reads it, and only the value 1 makes the share button
            // visible.
            int isshare = -1;
            try {
                JSONObject json = new JSONObject(response);
                error_code = json.getInt("error_code");
                message = RegHelper.getJSONString(json, "message");
                if (error_code == 0) {
                    // If this check on "data" fails, error_code 0 still counts as success and
                    // nothing is added to the grid.
                    if (RegHelper.getJSONObjectText(json, "data")) {
                        json = json.getJSONObject("data");
                        // The list is read from data here, before a refresh rebinds json to the
                        // nested info object.
                        JSONArray list = new JSONArray(RegHelper.getJSONArrayText(json, "list"));

                        // A refresh clears the grid and reads the session header from data.info; a
                        // load-more only appends list items.
                        if (refresh) {
                            datalist.clear();
                            json = json.getJSONObject("info");
                            liveid = RegHelper.getJSONInt(json, "liveid");
                            video_url = RegHelper.getJSONString(json, "video_url");
                            video_img = RegHelper.getJSONString(json, "video_img");
                            nickname = RegHelper.getJSONString(json, "nickname");
                            String icon = RegHelper.getJSONString(json, "start_time");
                            introduction = RegHelper.getJSONString(json, "introduction");
                            booking = RegHelper.getJSONInt(json, "booking");
                            isshare = RegHelper.getJSONInt(json, "isshare");
                            booking_nums = RegHelper.getJSONInt(json, "booking_nums");
                        }

                        // Each entry becomes a LiveInfo added in server order; type 0 later opens
                        // the live player and any other type opens the replay player.
                        for (int i = 0; i < list.length(); i++) {
                            JSONObject childJson = list.getJSONObject(i);
                            datalist.add(new LiveInfo(RegHelper.getJSONInt(childJson, "liveid"), RegHelper.getJSONString(childJson, "name"),
                                    RegHelper.getJSONInt(childJson, "uid"), RegHelper.getJSONString(childJson, "username"),
                                    RegHelper.getJSONString(childJson, "nickname"), RegHelper.getJSONString(childJson, "picurl"),
                                    RegHelper.getJSONString(childJson, "file_id"), RegHelper.getJSONString(childJson, "frontcover"),
                                    RegHelper.getJSONInt(childJson, "viewer_count"), RegHelper.getJSONString(childJson, "groupid"),
                                    RegHelper.getJSONInt(childJson, "type"), RegHelper.getJSONString(childJson, "location"),
                                    RegHelper.getJSONString(childJson, "play_url"), RegHelper.getJSONString(childJson, "create_time"),
                                    RegHelper.getJSONString(childJson, "guanchan_number"), RegHelper.getJSONInt(childJson, "screen_mode")));
                        }
                    }
                }
            } catch (Exception e) {
                // Any parsing failure, including the null response from the error callback,
                // becomes error_code -1 with a message chosen by whether a response arrived.
                e.printStackTrace();
                error_code = -1;
                message = getResources().getString(response == null ? R.string.network_exception : R.string.json_exception);
            }

            // The refresh or load-more animation is closed on success and on failure alike.
            if (refresh) {
                refreshLayout.finishRefreshing();
            } else {
                refreshLayout.finishLoadmore();
            }
            if (error_code == 0) {
                // The "精彩回顾" header is shown only while the grid has items.
                headerFrame.setVisibility(datalist.size() > 0 ? View.VISIBLE : View.GONE);
                if(refresh){
                    shareText.setVisibility(isshare == 1 ? View.VISIBLE : View.GONE);
                    nameText.setText(nickname);
                    contentText.setText(introduction);
                    bespeak1Text.setText(booking_nums + "人预约");
                    // When booking is 2 the button keeps its old state, and the bottom bar is
                    // hidden further down.
                    if(booking != 2){
                        bespeakBttn.setSelected(booking == 1 ? true : false);
                        bespeakBttn.setText(booking == 1 ? "取消预约" : "预约");
                    }
                    if (TextUtils.isEmpty(video_url)) {
                        videoplayerStandard.setVisibility(View.GONE);
                        pictureImage.setVisibility(View.VISIBLE);
                        TCUtils.showSquarepicWithUrl(this, pictureImage, video_img, R.drawable.tencent_video_base_picture);
                    } else {
                        // When getPlayStatu returns true the player setup is skipped, so the
                        // current video is kept.
                        if (!videoplayerStandard.getPlayStatu()) {
                            pictureImage.setVisibility(View.GONE);
                            videoplayerStandard.setVisibility(View.VISIBLE);
                            videoplayerStandard.setUp(video_url, 0, "");
                            TCUtils.showSquarepicWithUrl(this, videoplayerStandard.thumbImageView, video_img, R.drawable.tencent_video_base_picture);
                            JCVideoPlayer.setJcUserAction(new MyUserActionStandard());
                            videoplayerStandard.startVideo.setVisibility(View.VISIBLE);
                            // In this mode playback waits for a tap on startVideo; mode 1 starts
                            // playing right away.
                            videoplayerStandard.startVideo.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    videoplayerStandard.startVideo();
                                }
                            });
                        }
                    }
                    bottomView.setVisibility(booking == 2 ? View.GONE : View.VISIBLE);
                    bottomFrame.setVisibility(booking == 2 ? View.GONE : View.VISIBLE);
                }

                // The adapter is created once over datalist; later results pass the same list to
                // updateAdapter to redraw the grid.
                if(liveAdapter == null){
                    liveAdapter = new LiveAdapter(this, datalist);
                    wrapGridview.setAdapter(liveAdapter);
                }else{
                    liveAdapter.updateAdapter(datalist);
                }
                if(refresh) scrollView.smoothScrollTo(0,0);
                // The page is committed only on success, so a failed load-more asks for the same
                // page again next time.
                curr_page = load_page;
            } else {
                // Error code 2 clears the stored user and opens the login page for a result, and
                // onActivityResult reloads after a successful login; the server message is shown
                // as a toast in every failure case.
                if (error_code == 2) {
                    App app = (App) getApplication();
                    app.setUserData(null);
                    Intent intent = new Intent(this, LoginPage.class);
                    startActivityForResult(intent, REQUEST_LOGIN);
                }
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 获取主播预约列表数据
     */
    private void getAnchorBespeakData(final boolean refresh) {
        networkLayout.setVisibility(RegHelper.isNetwork(this) ? View.GONE : View.VISIBLE);
        networkLayout.setBackgroundColor(getResources().getColor(R.color.font_base_white));
        if (RegHelper.isNetwork(this)) {
            if (isFirst) {
                AnimationDrawable drawable = (AnimationDrawable) getResources().getDrawable(R.drawable.ic_loading);
                loadImage.setImageDrawable(drawable);
                loadImage.setVisibility(View.VISIBLE);
                drawable.start();
            }

            synchronized (syncObject) {
                if(mRequest != null) mRequest.cancle();
                load_page = refresh ? PAGE_FROM : curr_page + 1;
                JSONObject json = new JSONObject();
                App app = (App) getApplication();
                UserData user = app.getUserData();
                try {
                    json.put("userid", user == null ? "" : user.getUserid());
                    json.put("token", user == null ? "" : user.getToken());
                    json.put("liveid", liveid);
                    json.put("page", load_page);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                mRequest = HttpRequest.getInstance().executePost(false, Constants.API_BOOKING_FABUDETAIL, json, new HttpRequest.ResultListener() {
                    @Override
                    public void onRightResult(String response) {
                        synchronized (syncObject) {
                            onAnchorBespeakResult(response, refresh);
                        }
                    }
                    @Override
                    public void onErrorResult(String errorMsg) {
                        synchronized (syncObject) {
                            onAnchorBespeakResult(null, refresh);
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

    /**
     * 获取主播预约列表解析结果
     */
    private void onAnchorBespeakResult(String response, boolean refresh) {
        if (isFirst) {
            loadImage.setImageDrawable(null);
            loadImage.setVisibility(View.GONE);
            isFirst = false;
        }
        if ((load_page == PAGE_FROM) || load_page == curr_page + 1) {
            int error_code = -1;
            String message = "";
            String nickname = "";
            String introduction = "";
            int isshare = -1;
            try {
                JSONObject json = new JSONObject(response);
                error_code = json.getInt("error_code");
                message = RegHelper.getJSONString(json, "message");
                if (error_code == 0) {
                    if (RegHelper.getJSONObjectText(json, "data")) {
                        json = json.getJSONObject("data");
                        // A refresh clears the booker list and reads the header fields before the
                        // rows are appended.
                        if (refresh) {
                            bespeaklist.clear();
                            liveid = RegHelper.getJSONInt(json, "liveid");
                            String name = RegHelper.getJSONString(json, "name");
                            String uid = RegHelper.getJSONString(json, "uid");
                            video_url = RegHelper.getJSONString(json, "video_url");
                            video_img = RegHelper.getJSONString(json, "video_img");
                            nickname = RegHelper.getJSONString(json, "nickname");
                            String icon = RegHelper.getJSONString(json, "start_time");
                            introduction = RegHelper.getJSONString(json, "introduction");
                            isshare = RegHelper.getJSONInt(json, "isshare");
                            booking_nums = RegHelper.getJSONInt(json, "booking_nums");
                        }

                        // The list is read from the same data object as the header, because json
                        // is not rebound in this mode.
                        JSONArray list = new JSONArray(RegHelper.getJSONArrayText(json, "list"));
                        for (int i = 0; i < list.length(); i++) {
                            JSONObject childJson = list.getJSONObject(i);
                            // Grade and grade icon are stored as raw numbers; BespeakAdapter turns
                            // them into the badge image and text.
                            int grade = RegHelper.getJSONInt(childJson, "grade");
                            int gradeicon = RegHelper.getJSONInt(childJson, "gradeicon");
                            bespeaklist.add(new BespeakObject(RegHelper.getJSONInt(childJson, "userid"),
                                    RegHelper.getJSONString(childJson, "nickname"), RegHelper.getJSONString(childJson, "picurl"),
                                    RegHelper.getJSONInt(childJson, "userlevel"), RegHelper.getJSONInt(childJson, "usertype"),
                                    grade, gradeicon));
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                error_code = -1;
                message = getResources().getString(response == null ? R.string.network_exception : R.string.json_exception);
            }

            if (refresh) {
                refreshLayout.finishRefreshing();
            } else {
                refreshLayout.finishLoadmore();
            }
            if (error_code == 0) {
                headerFrame.setVisibility(bespeaklist.size() > 0 ? View.VISIBLE : View.GONE);
                if(refresh){
                    shareText.setVisibility(isshare == 1 ? View.VISIBLE : View.GONE);
                    nameText.setText(nickname);
                    // In this mode the count goes to bespeakText, and no booking button state is
                    // set.
                    bespeakText.setText(booking_nums + "人预约");
                    contentText.setText(introduction);
                    if (TextUtils.isEmpty(video_url)) {
                        videoplayerStandard.setVisibility(View.GONE);
                        pictureImage.setVisibility(View.VISIBLE);
                        TCUtils.showSquarepicWithUrl(this, pictureImage, video_img, R.drawable.tencent_video_base_picture);
                    } else {
                        pictureImage.setVisibility(View.GONE);
                        videoplayerStandard.setVisibility(View.VISIBLE);
                        videoplayerStandard.setUp( video_url, 0, "");
                        TCUtils.showSquarepicWithUrl(this, videoplayerStandard.thumbImageView, video_img, R.drawable.tencent_video_base_picture);
                        JCVideoPlayer.setJcUserAction(new MyUserActionStandard());
                        // Playback starts as soon as the player is set up, unlike mode 0, which
                        // waits for a tap.
                        videoplayerStandard.startVideo();
                    }
                }
                if(liveAdapter == null){
                    bespeakAdapter = new BespeakAdapter(LayoutInflater.from(this), bespeaklist);
                    wrapListview.setAdapter(bespeakAdapter);
                }else{
                    bespeakAdapter.updateAdapter(bespeaklist);
                }
                if(refresh) scrollView.smoothScrollTo(0,0);
                curr_page = load_page;
            } else {
                if (error_code == 2) {
                    App app = (App) getApplication();
                    app.setUserData(null);
                    Intent intent = new Intent(this, LoginPage.class);
                    startActivityForResult(intent, REQUEST_LOGIN);
                }
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        switch(requestCode){
            case REQUEST_LOGIN:
                if(resultCode == RESULT_OK){
                    if(data != null){
                        if(comeTye == 1){
                            getAnchorBespeakData(true);
                        }else{
                            getBespeakData(true);
                        }
                    }
                }
                break;
        }
    }

    /**
     * Opens the live player for type 0 items and the replay player for other types, passing cover,
     * group, play url and screen mode, plus file_id for replays. mLastClickTime is updated on
     * every non-null tap, including ignored ones, so taps at 0, 600 and 1700 ms open, skip and
     * open.
     */
    private void setLivePlay(LiveInfo data) {
        if(data != null){
            if ((0 == mLastClickTime) || ((System.currentTimeMillis() - mLastClickTime) > 1000)) {
                if(data.getType() == 0){
                    Intent intent = new Intent(this, LivePlayerActivity.class);
                    intent.putExtra("pusher_id", data.getLiveid());
                    intent.putExtra("cover_pic", data.getFrontcover());
                    intent.putExtra("group_id", data.getGroupid());
                    intent.putExtra("play_url", data.getPlay_url());
                    intent.putExtra("screen_mode", data.getScreen_mode());
                    startActivity(intent);
                }else{
                    Intent intent = new Intent(this, LiveReplayActivity.class);
                    intent.putExtra("pusher_id", data.getLiveid());
                    intent.putExtra("cover_pic", data.getFrontcover());
                    intent.putExtra("group_id", data.getGroupid());
                    intent.putExtra("file_id", data.getFile_id());
                    intent.putExtra("play_url", data.getPlay_url());
                    intent.putExtra("screen_mode", data.getScreen_mode());
                    startActivity(intent);
                }
            }
            mLastClickTime = System.currentTimeMillis();
        }
    }


    /**
     * 取消，预约
     */
    public void setBesData() {
        loadDialog.setLoadingMsg("提交中...");
        loadDialog.show();
        JSONObject json = new JSONObject();
        App app = (App) getApplication();
        UserData user = app.getUserData();
        try {
            json.put("userid", user == null ? "" : user.getUserid());
            json.put("token", user == null ? "" : user.getToken());
            json.put("liveid", liveid);
            // The flag is the state before the tap: 0 when not booked, 1 when booked.
            json.put("flag", booking);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This request is not stored in mRequest, so later list fetches do not cancel it.
        HttpRequest.getInstance().executePost(false, Constants.API_BOOKING_LEAV_BTN, json, new HttpRequest.ResultListener() {
            @Override
            public void onRightResult(String response) {
                onBesResult(response, app);
            }
            @Override
            public void onErrorResult(String errorMsg) {
                onBesResult(null, app);
            }
        });
    }

    /**
     * 取消，预约
     */
    public void onBesResult(String response, App app) {
        loadDialog.dismiss();
        int error_code = -1;
        String message = "";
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
            booking = booking == 0 ? 1 : 0;
            bespeakBttn.setSelected(booking == 1 ? true : false);
            bespeakBttn.setText(booking == 1 ? "取消预约" : "预约");
            // The count follows the new state: one up after booking, one down after cancelling.
            booking_nums = booking == 1 ? booking_nums+1 : booking_nums-1;
            bespeak1Text.setText(booking_nums + "人预约");

            // Passes the new state and count to the App object through updateBespeakData.
            app.updateBespeakData(liveid, booking, booking_nums);
            doToast(message);
        } else {
            if (error_code == 2) {
                app.setUserData(null);
                Intent intent = new Intent(this, LoginPage.class);
                startActivity(intent);
            }
            doToast(message);
        }
    }

    /**
     * 返回键时设置结果为RESULT_OK
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handing the key on to super keeps the normal back handling after the result is set.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(RESULT_OK);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Grid adapter over the activity's datalist; it builds cards from item_bespeak_details with a
     * view holder and opens playback when a card is tapped.
     */
    class LiveAdapter extends BaseAdapter{
        List<LiveInfo> datalist = null;
        Context mContext = null;

        public LiveAdapter(Context context, List<LiveInfo> data) {
            mContext = context;
            datalist = data;
        }

        /**
         * Swaps the list reference and redraws; the callers pass the same list instance the
         * activity keeps.
         */
        public void updateAdapter(List<LiveInfo> data){
            datalist = data;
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
            // The position doubles as the item id.
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            final ViewHolder holder;
            // A new view is inflated only when there is none to reuse; reused views carry their
            // holder in the tag.
            if(view == null){
                view = LayoutInflater.from(mContext).inflate(R.layout.item_bespeak_details, null);
                holder = new ViewHolder();
                holder. cardView = (CardView) view.findViewById(R.id.cardView);
                holder. coverImage = (ImageView) view.findViewById(R.id.coverImage);
                holder. liveStatusText = (TextView) view.findViewById(R.id.liveStatusText);
                holder. masterText = (TextView) view.findViewById(R.id.masterText);
                holder. followTxet = (TextView) view.findViewById(R.id.followTxet);
                holder. titleText = (TextView) view.findViewById(R.id.titleText);

                // Cards are 335/750 of the screen width wide and 236/750 of it high; at 1080 px
                // that gives 482 by 339 px after integer division.
                holder.cardView.setLayoutParams(new LinearLayout.LayoutParams(widthPixels*335/750, widthPixels*236/750));
                view.setTag(holder);
            }else{
                holder = (ViewHolder) view.getTag();
            }
            final LiveInfo data = datalist.get(position);
            TCUtils.showSquarepicWithUrl(mContext, holder.coverImage, data.getFrontcover(), R.drawable.tencent_video_base_picture);
            // Type 0 shows "直播中" with "人观看", and other types show "回放" with "人已看".
            holder. liveStatusText.setText(data.getType() == 0 ? "直播中" : "回放");
            holder. followTxet.setText(data.getViewer_count() + (data.getType() == 0 ? "人观看" : "人已看"));
            holder. titleText.setText(data.getName());

            // The listener is set again on each bind, so a reused view opens the item now at its
            // position.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setLivePlay(data);
                }
            });
            return view;
        }

        /**
         * Caches the card's child views, which are found once when the card is inflated.
         */
        private class ViewHolder{
            CardView cardView;
            ImageView coverImage;
            TextView liveStatusText, masterText;
            TextView followTxet;
            TextView titleText;
        }
    }

    /**
     * Handles MESSAGE_UPDATE_LIVE_DATA. For a non-zero liveid, each grid item with that id is
     * removed when live_type is 1 and otherwise gets the new viewer count, then the grid is
     * redrawn.
     */
    class BaseBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(App.MESSAGE_UPDATE_LIVE_DATA)){
                int liveid =  intent.getIntExtra("liveid", 0);
                int viewer_count = intent.getIntExtra("viewer_count", 0);
                int live_type = intent.getIntExtra("live_type", 0);
                if (liveid != 0 && datalist != null && datalist.size() > 0) {
                    // Walks backwards so that removing an item does not shift the indexes still to
                    // be visited.
                    for (int i = datalist.size() - 1; i >= 0; i--) {
                        LiveInfo data = datalist.get(i);
                        if (liveid == data.getLiveid()) {
                            if(live_type == 1){
                                datalist.remove(data);
                            }else{
                                data.setViewer_count(viewer_count);
                            }
                        }
                    }
                    if (liveAdapter != null) liveAdapter.updateAdapter(datalist);
                }
            }
        }
    }

    /**
     * One booked user row: id, nickname, avatar url, level, type, and the grade and grade icon
     * used for the badge.
     */
    private class BespeakObject{
        int userid, usertype, userlevel;
        String nickname, picurl;
        public int grade;
        public int gradeicon;

        public BespeakObject(int userid, String nickname, String picurl, int userlevel, int usertype, int grade, int gradeicon) {
            this.userid = userid;
            this.nickname = nickname;
            this.picurl = picurl;
            this.userlevel = userlevel;
            this.usertype = usertype;
            this.grade = grade;
            this.gradeicon = gradeicon;
        }
    }

    /**
     * List adapter for the booked users in mode 1; it inflates item_bespeak_details_member rows
     * and reuses them through a view holder.
     */
    class BespeakAdapter extends BaseAdapter{
        List<BespeakObject> datalist = null;
        LayoutInflater inflater;

        public BespeakAdapter(LayoutInflater inflater, List<BespeakObject> data) {
            this.inflater = inflater;
            datalist = data;
        }

        public void updateAdapter(List<BespeakObject> data){
            datalist = data;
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
            ViewHolder holder;
            if(convertView == null){
                convertView = inflater.inflate(R.layout.item_bespeak_details_member, null);
                holder = new ViewHolder();
                holder.userImage = (ImageView) convertView.findViewById(R.id.userImage);
                holder.nameText = (TextView) convertView.findViewById(R.id.nameText);
                holder.gradeFrame = (FrameLayout) convertView.findViewById(R.id.gradeFrame);
                holder.gradeImage = (ImageView) convertView.findViewById(R.id.gradeImage);
                holder.gradeText = (TextView) convertView.findViewById(R.id.gradeText);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }

            BespeakObject data = datalist.get(position);
            // The avatar is drawn as a circle, with head_photo_default as the placeholder.
            TCUtils.showCirclepicWithUrl(BespeakDetailsPage.this, holder.userImage, data.picurl, R.drawable.head_photo_default);
            holder.nameText. setText(data.nickname);
            // The badge frame is shown only when RegHelper maps the grade icon to a positive
            // resource id, and only then are the image and grade text filled; a reused row whose
            // icon maps to 0 hides the frame, so an old badge is never shown.
            holder.gradeFrame.setVisibility(RegHelper.getGradeRectangle212Icon(data.gradeicon) > 0 ? View.VISIBLE : View.GONE);
            if (RegHelper.getGradeRectangle212Icon(data.gradeicon) > 0) {
                holder.gradeImage.setImageResource(RegHelper.getGradeRectangle212Icon(data.gradeicon));
                holder.gradeText.setText(RegHelper.getGradeRectangle212Values(data.grade));
            }
            return convertView;
        }

        /**
         * Caches the row's child views, which are found once when the row is inflated.
         */
        private class ViewHolder{
            ImageView userImage;
            TextView nameText, gradeText;
            ImageView gradeImage;
            FrameLayout gradeFrame;
        }
    }
}
