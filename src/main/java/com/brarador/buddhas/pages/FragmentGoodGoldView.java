/*
 * Shows a paged list of charity campaigns under a summary header, and opens the campaign, rule,
 * application, login and live-stream pages from it. onCreateView builds the views and wires the
 * pull-to-refresh layout: a pull loads page 1 and a load-more loads the next page, both through
 * getSecondData. onSecondResult parses each reply into datalist, which SecondAdapter shares by
 * reference, and rebuilds the header on a refresh. The paging counters and the pending request are
 * read and written under syncObject. A row's live entry calls getPlayerInfo, whose reply in
 * onPlayerResult opens either a host page or the player.
 */
package com.brarador.buddhas.pages;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brarador.buddhas.App;
import com.brarador.buddhas.BaseFragment;
import com.brarador.buddhas.R;
import com.brarador.buddhas.UserData;
import com.brarador.buddhas.dialog.LoadingDialog;
import com.brarador.buddhas.object.Constants;
import com.brarador.buddhas.object.HttpRequest;
import com.brarador.buddhas.object.HttpSubtask;
import com.brarador.buddhas.tencent.LivePlayerActivity;
import com.brarador.buddhas.tencent.base.TCUtils;
import com.brarador.buddhas.tools.ConvertUtil;
import com.brarador.buddhas.utils.AppUtils;
import com.brarador.buddhas.utils.RegHelper;
import com.brarador.buddhas.widget.ProgressSeekBar;
import com.brarador.buddhas.widget.twink.RefreshListenerAdapter;
import com.brarador.buddhas.widget.twink.TwinklingRefreshLayout;
import com.brarador.buddhas.widget.twink.footer.LoadingView;
import com.brarador.buddhas.widget.twink.header.LoadingHView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentGoodGoldView extends BaseFragment {

    /*---fragment-------*/
    Activity baseActivity = null;
    /**
     * Listens for App.MESSAGE_TOKEN_CHANGED. It is registered in onCreateView and unregistered in
     * onDestroy, so those two calls must stay paired.
     */
    BaseBroadcastReceiver mReceiver = null;
    /**
     * Application object that holds the logged-in user; getUserData() returning null is treated as
     * logged out throughout.
     */
    App appDefault = null;
    /*---header layout--------*/
    TextView appRightText = null;
    /*---main layout----*/
    TwinklingRefreshLayout refreshLayout = null;
    ListView listView = null;
    ImageView loadImage = null;
    LinearLayout dataLayout = null;
    TextView dataText = null;
    LinearLayout networkLayout = null;
    TextView networkBttn = null;
    /*--http request----*/
    Object syncObject;
    /**
     * Request code for the application page; onActivityResult checks it before reloading.
     */
    private static final int REQUEST_APPLY = 2;
    /**
     * The latest list request; a new call to getSecondData calls cancle on it before replacing it.
     */
    HttpSubtask mRequest;
    List<String> noticelist = null;
    /**
     * The same list object is handed to SecondAdapter, so adding to or clearing it changes what
     * the adapter shows once notifyDataSetChanged runs.
     */
    List<SecondObject> datalist = null;
    SecondAdapter secondAdapter = null;
    /**
     * First page number sent to the server; a refresh always requests this page.
     */
    int PAGE_FROM = 1;
    /**
     * Page of the request in flight, set just before each list request is posted.
     */
    int load_page = PAGE_FROM - 1;
    /**
     * Last page applied with success. It starts at PAGE_FROM - 1 (0), so a load-more before any
     * data would ask for page 1.
     */
    int curr_page = PAGE_FROM - 1;
    int PAGE_SIZE = 10;
    /**
     * Rules page address from the last refresh; the rule link reads it when tapped, so it always
     * uses the newest value.
     */
    String rule_url = "";
    /*----player info----*/
    LoadingDialog loadDialog = null;
    /*-----header prompt layout*/
    int widthPixels = 1080;
    /**
     * Header row inflated once and kept, so later refreshes only update its texts instead of
     * adding a second header.
     */
    View headerView = null;
    TextView ruleText = null;
    ImageView promptImg = null;
    TextView promptAmount = null;
    Button promptBtn = null;
    TextView marqueeView = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the layout, finds the views, registers the receiver, and sets the title bar,
        // retry button and refresh listeners; no data is requested here.
        View view = inflater.inflate(R.layout.fragment_goodgold_view, null);
        baseActivity = getActivity();
        appDefault = (App) baseActivity.getApplication();
        RegHelper.setStatuBarPage(baseActivity, view.findViewById(R.id.statusBarView));
        mReceiver = new BaseBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(App.MESSAGE_TOKEN_CHANGED);
        // Registered against the activity, not the fragment, so onDestroy must unregister it from
        // the same activity.
        baseActivity.registerReceiver(mReceiver, filter);
        datalist = new ArrayList<SecondObject>();
        noticelist = new ArrayList<String>();
        syncObject = new Object();
        loadDialog = new LoadingDialog(baseActivity);
        widthPixels  = getResources().getDisplayMetrics().widthPixels;

        ((ImageView) view.findViewById(R.id.appBack)).setVisibility(View.GONE);
        TextView appTitle = (TextView) view.findViewById(R.id.appTitle);
        appTitle.setText("菩萨行");

        appRightText = (TextView) view.findViewById(R.id.appRightText);
        appRightText.setVisibility(View.VISIBLE);
        appRightText.setText("我的菩萨行");

        refreshLayout = (TwinklingRefreshLayout) view.findViewById(R.id.refreshLayout);

        listView = (ListView) view.findViewById(R.id.listView);
        loadImage = (ImageView) view.findViewById(R.id.loadImage);
        dataLayout = (LinearLayout) view.findViewById(R.id.dataLayout);
        dataText = (TextView) view.findViewById(R.id.dataText);
        networkLayout = (LinearLayout) view.findViewById(R.id.networkLayout);
        networkBttn = (TextView) view.findViewById(R.id.networkBttn);

        // Pull-down maps to a refresh of page 1, and pull-up maps to the page after curr_page.
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                getSecondData(true);
            }
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                getSecondData(false);
            }
        }) ;
        LoadingHView header = new LoadingHView(baseActivity);
        refreshLayout.setHeaderView(header);
        refreshLayout.setFloatRefresh(false);
        LoadingView loadView = new LoadingView(baseActivity);
        refreshLayout.setBottomView(loadView);

        // The retry button on the no-network layout starts a fresh page-1 load.
        networkBttn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSecondData(true);
            }
        });
        // Opens the user's own page when logged in, otherwise the login page.
        appRightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (appDefault.getUserData() == null) {
                    Intent intent = new Intent(baseActivity, LoginPage.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(baseActivity, GoodGoldMyselfPage.class);
                    startActivity(intent);
                }
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Triggers the first load through the refresh layout, so the onRefresh listener set in
        // onCreateView requests page 1 with the header animation.
        refreshLayout.startRefresh();
    }

    @Override
    protected void initVisibleData() {

    }

    /**
     * Builds the header on first use and adds it to the list once; every later call only updates
     * the amount and marquee texts and rebinds the click listeners. It is called only after a
     * successful refresh.
     */
    private void addHeaderView(String total_amount, List<String> noticelist) {
        if (headerView == null) {
            headerView = LayoutInflater.from(baseActivity).inflate(R.layout.header_second_view, null);
            promptImg = (ImageView) headerView.findViewById(R.id.promptImg);
            promptAmount = (TextView) headerView.findViewById(R.id.promptAmount);
            ruleText = (TextView) headerView.findViewById(R.id.ruleText);
            promptBtn = (Button) headerView.findViewById(R.id.promptBtn);
            marqueeView = (TextView) headerView.findViewById(R.id.marqueeView);
            listView.addHeaderView(headerView);
        }
        promptAmount.setText(total_amount);
        // The marquee is hidden when there are no notices; otherwise all notices are joined into
        // one string with wide spacing after each, and the text is set once the last one has been
        // appended.
        marqueeView.setVisibility(noticelist != null && noticelist.size() > 0 ? View.VISIBLE : View.GONE);
        String marquee = "";
        for (int i=0; i<noticelist.size(); i++) {
            marquee += noticelist.get(i) + "　　　　　　";
            if (i == noticelist.size() - 1) {
                marqueeView.setText(marquee);
            }
        }
        promptImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.onUmengEvent(baseActivity, "bodhisattva_line_introduction");
                Intent intent = new Intent(baseActivity, GoodGoldTotalPage.class);
                startActivity(intent);
            }
        });
        ruleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.onUmengEvent(baseActivity, "bodhisattva_line_rules");
                Intent intent = new Intent(baseActivity, WebViewPage.class);
                intent.putExtra("title", "参与规则");
                intent.putExtra("url", rule_url);
                startActivity(intent);
            }
        });
        // Applying needs a logged-in user. The application page is started for a result so that
        // onActivityResult can reload the list when it reports an application.
        promptBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.onUmengEvent(baseActivity, "bodhisattva_line_application");
                if (appDefault.getUserData() != null) {
                    Intent intent = new Intent(baseActivity, GoodGoldApplyPage.class);
                    startActivityForResult(intent, REQUEST_APPLY);
                } else {
                    Intent intent = new Intent(baseActivity, LoginPage.class);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Starts a list request for page 1 (refresh) or for curr_page + 1 (load-more), sending userid,
     * token and page. Empty strings are sent for userid and token when no user is logged in.
     */
    private void getSecondData(boolean refresh) {
        // Callbacks can arrive after the fragment is detached; without this check the resource and
        // view calls below could fail.
        if (!isAdded() || getActivity() == null) {
            return;
        }
        // Shows the no-network layout when offline and hides it when online.
        networkLayout.setVisibility(RegHelper.isNetwork(baseActivity) ? View.GONE : View.VISIBLE);
        networkLayout.setBackgroundColor(getResources().getColor(R.color.font_base_white));
        // When offline, the matching refresh or load-more animation is finished before returning,
        // otherwise the spinner would keep running.
        if (!RegHelper.isNetwork(baseActivity)) {
            if (refresh) {
                refreshLayout.finishRefreshing();
            } else {
                refreshLayout.finishLoadmore();
            }
            return;
        }
        synchronized (syncObject) {
            if (mRequest != null) {
                mRequest.cancle();
            }
            // Example: after page 2 has been applied, curr_page is 2, so a load-more asks for page
            // 3 and a refresh asks for page 1.
            load_page = refresh ? PAGE_FROM : curr_page + 1;
            JSONObject json = new JSONObject();
            UserData userData = appDefault.getUserData();
            try {
                json.put("userid", userData == null ? "" : userData.getUserid());
                json.put("token", userData == null ? "" : userData.getToken());
                json.put("page", load_page);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Both outcomes go through onSecondResult under the same lock. An error passes null,
            // which makes the JSON parse throw and selects the network-exception message.
            mRequest = HttpRequest.getInstance().executePost(true, Constants.API_CHARITY_INDEX, json, new HttpRequest.ResultListener() {
                @Override
                public void onRightResult(String result) {
                    synchronized (syncObject) {
                        onSecondResult(result, refresh);
                    }
                }
                @Override
                public void onErrorResult(String msg) {
                    synchronized (syncObject) {
                        onSecondResult(null, refresh);
                    }
                }
            });
        }
    }

    /**
     * Applies a list reply. On error_code 0 it fills the lists, ends the refresh or load-more
     * animation, and on success advances curr_page to load_page; any other outcome shows the
     * server or parse message in a toast.
     */
    private void onSecondResult(String result, boolean refresh) {
        // Drops the reply unless load_page is the first page or the page right after curr_page.
        // Example: curr_page 2 and load_page 3 passes the check.
        if (!isAdded() || getActivity() == null || (load_page != PAGE_FROM && load_page != curr_page + 1)) {
            return;
        }
        int error_code = -1;
        String message = null;
        String total_amount = "";
        try {
            JSONObject json = new JSONObject(result);
            error_code = json.getInt("error_code");
            message = RegHelper.getJSONString(json, "message");
            // Only error_code 0 reads the data object. Other codes keep the server message for the
            // toast below.
            if (error_code == 0) {
                json = json.getJSONObject("data");
                // A refresh replaces everything: both lists are cleared and the header values
                // (total amount, rule URL, notices) are read again. A load-more keeps the current
                // rows and only appends.
                if (refresh) {
                    noticelist.clear();
                    datalist.clear();
                    total_amount = RegHelper.getJSONString(json, "total_amount");
                    rule_url = RegHelper.getJSONString(json, "rule_url");
                    JSONArray array = new JSONArray(RegHelper.getJSONArrayText(json, "notice"));
                    for (int index=0; index<array.length(); index++) {
                        noticelist.add(array.getString(index));
                    }
                }

                // Each entry of "list" becomes one SecondObject appended after the current rows.
                JSONArray array = new JSONArray(RegHelper.getJSONArrayText(json, "list"));
                for (int index=0; index<array.length(); index++) {
                    JSONObject indexObject = array.getJSONObject(index);
                    datalist.add(new SecondObject(
                            RegHelper.getJSONInt(indexObject, "id"),
                            RegHelper.getJSONString(indexObject, "img"),
                            RegHelper.getJSONString(indexObject, "title"),
                            RegHelper.getJSONString(indexObject, "title_qishu"),
                            RegHelper.getJSONInt(indexObject, "status"),
                            RegHelper.getJSONString(indexObject, "content"),
                            RegHelper.getJSONString(indexObject, "amount"),
                            RegHelper.getJSONString(indexObject, "total_amount"),
                            RegHelper.getJSONInt(indexObject, "peoples"),
                            RegHelper.getJSONString(indexObject, "days"),
                            RegHelper.getJSONInt(indexObject, "is_zhibo"),
                            RegHelper.getJSONString(indexObject, "zhibo_date"),
                            RegHelper.getJSONInt(indexObject, "ancthorid"),
                            RegHelper.getJSONInt(indexObject, "liveid"),
                            RegHelper.getJSONInt(indexObject, "play_status"),
                            RegHelper.getJSONInt(indexObject, "screen_mode"),
                            RegHelper.getJSONString(indexObject, "aixinzhi"),
                            RegHelper.getJSONString(indexObject, "aixinzhi_url")
                    ));
                }
                // Passes the number of rows received in this page to the refresh layout.
                refreshLayout.finishData(array.length());

            }
        } catch (Exception e) {
            e.printStackTrace();
            error_code = -1;
            // A null result means the request failed, so the network message is used; a non-null
            // result that fails to parse uses the JSON message.
            message = getResources().getString(result == null ? R.string.network_exception : R.string.json_exception);
        }
        // The animation for the request type is finished whatever the outcome, so the layout is
        // never left spinning.
        if (refresh) {
            refreshLayout.finishRefreshing();
        } else {
            refreshLayout.finishLoadmore();
        }
        if (error_code == 0) {
            // The empty-data layout is shown only when no rows exist after this reply.
            dataLayout.setVisibility(datalist.size() > 0 ? View.GONE : View.VISIBLE);
            if (refresh) addHeaderView(total_amount, noticelist);
            // The adapter is created once; later replies only notify it, since it already holds
            // this same list.
            if (secondAdapter == null) {
                secondAdapter = new SecondAdapter(LayoutInflater.from(baseActivity), datalist);
                listView.setAdapter(secondAdapter);
            } else {
                secondAdapter.updateData(datalist);
            }
            // curr_page moves only on success, so a failed load-more of page 3 leaves curr_page at
            // 2 and the next load-more asks for page 3 again.
            curr_page = load_page;
        } else {
            Toast.makeText(baseActivity, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Row adapter over datalist. Item ids are the row positions, and every view in a row is set on
     * each bind because rows are recycled.
     */
    class SecondAdapter extends BaseAdapter {
        LayoutInflater inflater;
        List<SecondObject> datalist;
        public SecondAdapter(LayoutInflater mInflater, List<SecondObject> datalist) {
            inflater = mInflater;
            this.datalist = datalist;
        }
        /**
         * Replaces the list reference and asks the ListView to redraw; onSecondResult passes the
         * same list it already holds.
         */
        public void updateData(List<SecondObject> datalist) {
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
            // A recycled row is reused; a new one is inflated only when none is given.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_second_list, null);
            }

            LinearLayout itemLayout = (LinearLayout) convertView.findViewById(R.id.itemLayout);
            ImageView pictureImage = (ImageView) convertView.findViewById(R.id.pictureImage);
            TextView titleText = (TextView) convertView.findViewById(R.id.titleText);
            TextView qiText = (TextView) convertView.findViewById(R.id.qiText);
            TextView contentText = (TextView) convertView.findViewById(R.id.contentText);
            TextView moreText = (TextView) convertView.findViewById(R.id.moreText);
            TextView statusText = (TextView) convertView.findViewById(R.id.statusText);
            LinearLayout goodLinear = (LinearLayout) convertView.findViewById(R.id.goodinLayout);
            TextView timeText = (TextView) convertView.findViewById(R.id.timeText);
            ProgressSeekBar progressSeekBar = (ProgressSeekBar) convertView.findViewById(R.id.progressSeekBar);
            TextView peopleText = (TextView) convertView.findViewById(R.id.peopleText);
            TextView amountText = (TextView) convertView.findViewById(R.id.amountText);

            FrameLayout layout = (FrameLayout) convertView.findViewById(R.id.aixinFrame);
            TextView aixinText = (TextView) convertView.findViewById(R.id.aixinText);
            TextView aixinMsgText = (TextView) convertView.findViewById(R.id.aixinMsgText);
            FrameLayout doinggoodFrame = (FrameLayout) convertView.findViewById(R.id.doinggoodFrame);
            TextView livetimeText = (TextView) convertView.findViewById(R.id.livetimeText);
            TextView comeText = (TextView) convertView.findViewById(R.id.comeText);

            // The data is captured as final so that the click listeners below use this row's item.
            final SecondObject data = datalist.get(position);
            // The inner block is shown only for status 1, and the live block only for status 2
            // with is_zhibo 1.
            goodLinear.setVisibility(data.status == 1 ? View.VISIBLE : View.GONE);
            doinggoodFrame.setVisibility(data.status == 2 && data.is_zhibo == 1 ? View.VISIBLE : View.GONE);

            TCUtils.showSquarepicWithUrl(baseActivity, pictureImage, data.img, R.drawable.image_default_xiuxing_banner);
            titleText.setText(data.title);
            qiText.setText(data.title_qishu);
            contentText.setText(data.content);
            // Statuses 1, 2 and 3 each get their own label and color; any other status hides the
            // label, so a recycled row cannot keep an old label.
            if (data.status == 1) {
                statusText.setVisibility(View.VISIBLE);
                statusText.setTextColor(0xff04a936);
                statusText.setText("积德中");
            } else if (data.status == 2) {
                statusText.setVisibility(View.VISIBLE);
                statusText.setTextColor(0xfff19548);
                statusText.setText("行善中");
            } else if (data.status == 3) {
                statusText.setVisibility(View.VISIBLE);
                statusText.setTextColor(0xff1b2f85);
                statusText.setText("已结缘");
            } else {
                statusText.setVisibility(View.GONE);
            }
            timeText.setText("已有" + data.peoples + "位施主参与本期菩萨行");
            // Percent of the target reached: total_amount 2500 against amount 10000 gives 0.25 *
            // 100 = 25. If either value does not parse as a float, the progress is shown as 0. An
            // amount of 0 gives infinity or NaN before the int cast.
            try {
                progressSeekBar.setProgress((int)(Float.valueOf(data.total_amount) / Float.valueOf(data.amount) * 100f));
            } catch (Exception e) {
                progressSeekBar.setProgress(0);
            }
            peopleText.setText("已有" + data.peoples + "位施主激活善金");
            amountText.setText("善金目标: " + data.amount + "元");
            aixinText.setText("爱心值" + data.aixinzhi);
            livetimeText.setText(data.zhibo_date);

            // The row and its "more" link open the same detail page with the campaign id. For
            // analytics, any status other than 1 or 2 is reported with the third label.
            itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils.onUmengEvent(baseActivity, "bodhisattva_line_enter", "status", data.status == 1 ? "1积德中" : (data.status == 2 ? "行善中" : "已结缘"));
                    Intent intent = new Intent(baseActivity, GoodGoldItemPage.class);
                    intent.putExtra("charityid", data.id);
                    startActivity(intent);
                }
            });
            moreText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils.onUmengEvent(baseActivity, "bodhisattva_line_enter", "status", data.status == 1 ? "1积德中" : (data.status == 2 ? "行善中" : "已结缘"));
                    Intent intent = new Intent(baseActivity, GoodGoldItemPage.class);
                    intent.putExtra("charityid", data.id);
                    startActivity(intent);
                }
            });
            // Looks up the live stream for this row's liveid; the host id is passed as text and
            // converted back to an int only when the host page is opened.
            comeText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getPlayerInfo(data.liveid, String.valueOf(data.ancthorid));
                }
            });
            aixinMsgText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(baseActivity, WebViewPage.class);
                    intent.putExtra("title", "什么是爱心值？");
                    intent.putExtra("url", data.aixinzhi_url);
                    startActivity(intent);
                }
            });
            return convertView;
        }
    }

    /**
     * Posts userid and liveid to the player-info API while a loading dialog is shown; both
     * outcomes go to onPlayerResult, with null on error. The request is not stored in mRequest, so
     * it does not affect list paging.
     */
    public void getPlayerInfo(final int VChatRoomID, final String ancthorid) {
        if (!RegHelper.isNetwork(baseActivity)) {
            Toast.makeText(baseActivity, R.string.no_network, Toast.LENGTH_SHORT).show();
        } else {
            loadDialog.setLoadingMsg("加载中...");
            loadDialog.show();
            final UserData userData = appDefault.getUserData();
            JSONObject req = new JSONObject();
            try {
                req.put("userid", userData == null ? "" : userData.getUserid());
                req.put("liveid", VChatRoomID);
            } catch (Exception e) {
                e.printStackTrace();
            }
            HttpRequest.getInstance().executePost(false, Constants.API_GET_PLAYER_INFO, req, new HttpRequest.ResultListener() {
                @Override
                public void onRightResult(String result) {
                    onPlayerResult(result, VChatRoomID, ancthorid);
                }
                @Override
                public void onErrorResult(String msg) {
                    onPlayerResult(null, VChatRoomID, ancthorid);
                }
            });
        }
    }

    /**
     * Handles the player-info reply. On error_code 0 it copies the level fields into the current
     * user and then opens the host page when play_status is 1, or the player otherwise; code 2
     * logs the user out and opens login; any other code shows a toast.
     */
    private void onPlayerResult(String result, int VChatRoomID, String ancthorid) {
        // The dialog is dismissed before the attached check, so it closes even when the fragment
        // is gone.
        loadDialog.dismiss();
        if (!isAdded() || getActivity() == null) {
            return;
        }
        int error_code = -1;
        String message = null;
        int play_status = -1;
        String mGroupId = "";
        String mPlayUrl = "";
        String picurl = "";
        int screen_mode = 0;
        int userlevel = 0;
        int grade = 0;
        int gradeicon = 0;
        try {
            JSONObject json = new JSONObject(result);
            error_code = json.getInt("error_code");
            message = RegHelper.getJSONString(json, "message");
            // The data fields are read only when a data object is present. Otherwise they keep
            // their defaults: play_status is -1, so the player is opened with empty URLs.
            if (error_code == 0 && RegHelper.getJSONObjectText(json, "data")) {
                json = json.getJSONObject("data");
                play_status = RegHelper.getJSONInt(json, "play_status");
                mGroupId = RegHelper.getJSONString(json, "groupid");
                mPlayUrl = RegHelper.getJSONString(json, "play_url");
                picurl = RegHelper.getJSONString(json, "picurl");
                screen_mode = RegHelper.getJSONInt(json, "screen_mode");
                userlevel = RegHelper.getJSONInt(json, "userlevel");
                grade = RegHelper.getJSONInt(json, "grade");
                gradeicon = RegHelper.getJSONInt(json, "gradeicon");
            }
        } catch (Exception e) {
            e.printStackTrace();
            error_code = -1;
            message = getResources().getString(result == null ? R.string.network_exception : R.string.json_exception);
        }
        if (error_code == 0) {
            UserData userData = appDefault.getUserData();
            if (userData != null) {
                userData.setUserlevel(userlevel);
                userData.setGrade(grade);
                userData.setGradeicon(gradeicon);
            }
            appDefault.updateUserData(userData);
            if (play_status == 1) {
                Intent intent0 = new Intent(baseActivity, HomeAnchorPage.class);
                // The host id text is converted to an int, giving 0 when it does not parse.
                intent0.putExtra("serverUserId", ConvertUtil.convertToInt(ancthorid, 0));
                startActivity(intent0);
            } else {
                Intent intent = new Intent(baseActivity, LivePlayerActivity.class);
                intent.putExtra("pusher_id", VChatRoomID);
                intent.putExtra("cover_pic", picurl);
                intent.putExtra("group_id", mGroupId);
                intent.putExtra("play_url", mPlayUrl);
                intent.putExtra("screen_mode", screen_mode);
                startActivity(intent);
            }
        } else if (error_code == 2) {
            appDefault.setUserData(null);
            Intent intent = new Intent(baseActivity, LoginPage.class);
            startActivity(intent);
        } else {
            Toast.makeText(baseActivity, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Holds one list entry. Field names follow the JSON keys; numbers arrive as ints and the money
     * amounts as strings, which getView parses to draw the progress bar.
     */
    class SecondObject {
        int id;
        String img;
        String title;
        String title_qishu;
        int status;
        String content;
        String amount;
        String total_amount;
        int peoples;
        String days;
        int is_zhibo;
        String zhibo_date;
        int ancthorid;
        int liveid;
        int play_status;
        int screen_mode;
        String aixinzhi;
        String aixinzhi_url;
        public SecondObject(int id, String img, String title, String title_qishu, int status, String content, String amount,
                             String total_amount, int peoples, String days, int is_zhibo, String zhibo_date, int ancthorid, int liveid, int play_status, int screen_mode, String aixinzhi, String aixinzhi_url) {
            this.id = id;
            this.img = img;
            this.title = title;
            this.title_qishu = title_qishu;
            this.status = status;
            this.content = content;
            this.amount = amount;
            this.total_amount = total_amount;
            this.peoples = peoples;
            this.days = days;
            this.is_zhibo = is_zhibo;
            this.zhibo_date = zhibo_date;
            this.ancthorid = ancthorid;
            this.liveid = liveid;
            this.play_status = play_status;
            this.screen_mode = screen_mode;
            this.aixinzhi = aixinzhi;
            this.aixinzhi_url = aixinzhi_url;
        }
    }

    /**
     * Filters on the token-changed action only; it takes no action when that action arrives.
     */
    class BaseBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(App.MESSAGE_TOKEN_CHANGED)) {

            }
        }
    }

    /**
     * Reports the page as shown only when it is resumed and also marked visible, so a hidden tab
     * does not count.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (getUserVisibleHint()) {
            onVisibilityChangedToUser(true, false);
        }
    }

    /**
     * Ends the analytics page only if it had been reported as visible through the same hint.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (getUserVisibleHint()) {
            onVisibilityChangedToUser(false, false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver from the activity it was registered with in onCreateView.
        baseActivity.unregisterReceiver(mReceiver);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads from page 1 only when the application page returns RESULT_OK with apply_back set
        // to true.
        if (requestCode == REQUEST_APPLY && resultCode == Activity.RESULT_OK && data != null) {
            boolean apply_back = data.getBooleanExtra("apply_back", false);
            if (apply_back) {
                refreshLayout.startRefresh();
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Visibility changes are reported only while the fragment is resumed; when not resumed,
        // onResume and onPause do the reporting instead.
        if (isResumed()) {
            onVisibilityChangedToUser(isVisibleToUser, true);
        }
    }


    /**
     * Starts or ends the analytics page named after this class. The second flag only tells which
     * path called it and is not read here.
     */
    public void onVisibilityChangedToUser(boolean isVisibleToUser, boolean isHappenedInSetUserVisibleHintMethod) {
        if (isVisibleToUser) {
            MobclickAgent.onPageStart(this.getClass().getSimpleName());
        } else {
            MobclickAgent.onPageEnd(this.getClass().getSimpleName());
        }
    }

}
