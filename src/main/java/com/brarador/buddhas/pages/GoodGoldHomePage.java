/*
 * Shows a paged, pull-to-refresh list of charity campaigns loaded from the server, above a header
 * that holds a total amount, a scrolling notice line and an apply button. Each pull or load-more
 * goes through getSecondData, which cancels any earlier page request and posts a new one.
 * onSecondResult then applies the answer under the shared syncObject, refilling the lists, header
 * and adapter and advancing curr_page. Rows open a campaign detail page, a web page or a live
 * room, and the live path runs getPlayerInfo and then onPlayerResult. An error code of 2 from
 * either request clears the stored user and opens login.
 */
package com.brarador.buddhas.pages;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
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

import com.brarador.buddhas.App;
import com.brarador.buddhas.BaseActivity;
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

// 菩萨行
public class GoodGoldHomePage extends BaseActivity {

    /**
     * Request codes for startActivityForResult. onActivityResult reloads the list when the login
     * page or the apply page comes back with RESULT_OK.
     */
    private static final int REQUEST_LOGIN = 1;
    private static final int REQUEST_APPLY = 2;

    /**
     * Views inside the list header. They stay null until addHeaderView first inflates it after a
     * successful refresh, so only code that runs after that may touch them.
     */
    ImageView promptImg = null;
    TextView promptAmount = null;
    Button promptBtn = null;
    TextView marqueeView = null;
    /**
     * refreshLayout drives pull-to-refresh and load-more. dataLayout is the empty-list notice
     * shown when no rows are held. networkLayout is the offline notice, and its button retries.
     */
    TwinklingRefreshLayout refreshLayout = null;
    ListView listView = null;
    ImageView loadImage = null;
    LinearLayout dataLayout = null;
    TextView dataText = null;
    LinearLayout networkLayout = null;
    TextView networkBttn = null;

    /**
     * Both lists are created once in onCreate and kept for the life of the page. A refresh clears
     * them in place, and the adapter holds this same datalist object, so rows change without
     * building a new adapter.
     */
    List<String> noticelist = null;
    List<SecondObject> datalist = null;
    SecondAdapter secondAdapter = null;

    /**
     * syncObject guards mRequest and the paging counters, both when a request starts and when its
     * result is applied. mRequest is the page request in flight, and it is cancelled before
     * another one starts.
     */
    Object syncObject;
    HttpSubtask mRequest;
    /**
     * load_page is the page last asked for, and curr_page is the last page applied to the list.
     * Both start at PAGE_FROM - 1, that is 0, meaning nothing is loaded yet. A refresh asks for
     * page 1, and each load-more asks for curr_page + 1.
     */
    int PAGE_FROM = 1;
    int load_page = PAGE_FROM - 1;
    int curr_page = PAGE_FROM - 1;
    int PAGE_SIZE = 10;
    /**
     * Set from the server's rule_url on each successful refresh. The rules link opens whatever
     * value it holds at click time, which is empty before the first load.
     */
    String rule_url = "";

    LoadingDialog loadDialog = null;

    /**
     * Overwritten with the screen width in pixels in onCreate, so 1080 only holds until then.
     */
    int widthPixels = 1080;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.goodgold_home_page);

        RegHelper.setStatuBarPage(this, findViewById(R.id.statusBarView));

        // The lists and the dialog must exist before startRefresh at the end of onCreate, because
        // the refresh callbacks fill them.
        datalist = new ArrayList<>();
        noticelist = new ArrayList<>();
        syncObject = new Object();
        loadDialog = new LoadingDialog(this);

        widthPixels = getResources().getDisplayMetrics().widthPixels;

        ImageView appBack = (ImageView) findViewById(R.id.appBack);
        appBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView appTitle = (TextView) findViewById(R.id.appTitle);
        appTitle.setText("菩萨行");
        TextView appRightText = (TextView) findViewById(R.id.appRightText);
        appRightText.setVisibility(View.VISIBLE);
        appRightText.setText("参与规则");
        appRightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.onUmengEvent(GoodGoldHomePage.this, "bodhisattva_line_rules");
                Intent intent = new Intent(GoodGoldHomePage.this, WebViewPage.class);
                intent.putExtra("title", "参与规则");
                intent.putExtra("url", rule_url);
                startActivity(intent);
            }
        });

        refreshLayout = (TwinklingRefreshLayout) findViewById(R.id.refreshLayout);
        listView = (ListView) findViewById(R.id.listView);
        loadImage = (ImageView) findViewById(R.id.loadImage);
        dataLayout = (LinearLayout) findViewById(R.id.dataLayout);
        dataText = (TextView) findViewById(R.id.dataText);
        networkLayout = (LinearLayout) findViewById(R.id.networkLayout);
        networkBttn = (TextView) findViewById(R.id.networkBttn);

        // Pulling down reloads from page 1 and rebuilds the header, while pulling up appends the
        // next page. Both go through getSecondData, and its result handler stops the matching
        // animation.
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                getSecondData(true);
            }
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                getSecondData(false);
            }
        });
        LoadingHView header = new LoadingHView(this);
        refreshLayout.setHeaderView(header);
        refreshLayout.setFloatRefresh(false);
        LoadingView loadingView = new LoadingView(this);
        refreshLayout.setBottomView(loadingView);

        networkBttn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retrying from the offline notice goes through startRefresh, so the header
                // animation and onRefresh run just as for a manual pull.
                refreshLayout.startRefresh();
            }
        });

        // The first load triggers onRefresh, so the first request asks for page 1.
        refreshLayout.startRefresh();
    }


    /**
     * The header row is added to the list once. Later refreshes reuse it and only rewrite its
     * texts and listeners.
     */
    View headerView = null;

    /**
     * Called only after a successful refresh. The first call inflates the header and adds it to
     * the list; this happens before the adapter is first set in onSecondResult, an order that
     * older ListView versions require for headers.
     */
    private void addHeaderView(String total_amount, List<String> noticelist) {
        if (headerView == null) {
            headerView = LayoutInflater.from(this).inflate(R.layout.header_second_view, null);
            promptImg = (ImageView) headerView.findViewById(R.id.promptImg);
            promptAmount = (TextView) headerView.findViewById(R.id.promptAmount);
            promptBtn = (Button) headerView.findViewById(R.id.promptBtn);
            marqueeView = (TextView) headerView.findViewById(R.id.marqueeView);
            listView.addHeaderView(headerView);
        }
        promptAmount.setText(total_amount);
        // The notice line shows only when there is at least one notice. The loop appends each
        // notice plus a run of full-width spaces and sets the text once, at the last item, so
        // notices A and B give A, the spaces, then B and the spaces. With no notices the old text
        // stays, but the view is hidden.
        marqueeView.setVisibility((null != noticelist && noticelist.size() > 0) ? View.VISIBLE : View.GONE);
        String marquee = "";
        for (int i = 0; i < noticelist.size(); i++) {
            marquee += noticelist.get(i) + "　　　　　　";
            if (i == noticelist.size() - 1) {
                marqueeView.setText(marquee);
            }
        }

        // Listeners are set again on every refresh, and each one replaces the previous one on the
        // same view.
        promptImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.onUmengEvent(GoodGoldHomePage.this, "bodhisattva_line_introduction");
                Intent intent = new Intent(GoodGoldHomePage.this, GoodGoldTotalPage.class);
                startActivity(intent);
            }
        });
        promptBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.onUmengEvent(GoodGoldHomePage.this, "bodhisattva_line_application");
                // Only a logged-in user reaches the apply page, which is started for a result so
                // that a successful application triggers a reload. Otherwise the login page opens
                // without a result, so no reload follows.
                App app = (App) getApplication();
                UserData user = app.getUserData();
                if (null != user) {
                    Intent intent = new Intent(GoodGoldHomePage.this, GoodGoldApplyPage.class);
                    startActivityForResult(intent, REQUEST_APPLY);
                } else {
                    Intent intent = new Intent(GoodGoldHomePage.this, LoginPage.class);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Starts one page request: refresh true means page 1, and false means the page after
     * curr_page. When offline it shows the notice and only stops the running animation, sending
     * nothing.
     */
    private void getSecondData(boolean refresh) {
        networkLayout.setVisibility(RegHelper.isNetwork(this) ? View.GONE : View.VISIBLE);
        networkLayout.setBackgroundColor(getResources().getColor(R.color.font_base_white));

        if (RegHelper.isNetwork(this)) { // 有网络的情况
            synchronized (syncObject) {
                // Only one page request is kept in flight, so the previous one is cancelled before
                // load_page is overwritten for the new one.
                if (null != mRequest) {
                    mRequest.cancle();
                }
                load_page = refresh ? PAGE_FROM : curr_page + 1;
                JSONObject json = new JSONObject();
                App app = (App) getApplication();
                UserData user = app.getUserData();
                try {
                    // Anonymous users send empty userid and token strings.
                    json.put("userid", (null == user) ? "" : user.getUserid());
                    json.put("token", (null == user) ? "" : user.getToken());
                    json.put("page", load_page);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Both callbacks take syncObject, so applying a result cannot interleave with the
                // start of the next request. An error passes null json, which onSecondResult turns
                // into the network-error message.
                mRequest = HttpRequest.getInstance().executePost(true, Constants.API_CHARITY_INDEX, json, new HttpRequest.ResultListener() {
                    @Override
                    public void onRightResult(String json) {
                        synchronized (syncObject) {
                            onSecondResult(json, refresh);
                        }
                    }

                    @Override
                    public void onErrorResult(String error) {
                        synchronized (syncObject) {
                            onSecondResult(null, refresh);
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
     * Applies a page answer. The check accepts a refresh (load_page is 1) or the page right after
     * the last applied one; for example, with curr_page 3 a load-more sets load_page to 4, and 4
     * == 3 + 1 passes. curr_page only advances on error_code 0, so after a failure the next
     * load-more asks for the same page again.
     */
    private void onSecondResult(String json, boolean refresh) {
        if (load_page == PAGE_FROM || load_page == curr_page + 1) {
            int error_code = -1;
            String message = "";
            String total_amount = "";
            try {
                // Parsing null json throws, so a failed request lands in the catch with the
                // network_exception text, while a malformed body gets the json_exception text.
                JSONObject object = new JSONObject(json);
                error_code = object.getInt("error_code");
                message = RegHelper.getJSONString(object, "message");
                if (error_code == 0) {
                    JSONObject data = object.getJSONObject("data");
                    // Only a refresh resets the lists and rereads the header fields. A load-more
                    // keeps them and appends its rows below.
                    if (refresh) {
                        noticelist.clear();
                        datalist.clear();
                        total_amount = RegHelper.getJSONString(data, "total_amount");
                        rule_url = RegHelper.getJSONString(data, "rule_url");
                        JSONArray rows = new JSONArray(RegHelper.getJSONArrayText(data, "notice"));
                        for (int i = 0; i < rows.length(); i++) {
                            noticelist.add(rows.getString(i));
                        }
                    }
                    // The rows of this page are appended in server order, and each one is copied
                    // field by field into a SecondObject.
                    JSONArray rows = new JSONArray(RegHelper.getJSONArrayText(data, "list"));
                    for (int i = 0; i < rows.length(); i++) {
                        JSONObject bean = rows.getJSONObject(i);
                        datalist.add(new SecondObject(RegHelper.getJSONInt(bean, "id"),
                                RegHelper.getJSONString(bean, "img"),
                                RegHelper.getJSONString(bean, "title"),
                                RegHelper.getJSONString(bean, "title_qishu"),
                                RegHelper.getJSONInt(bean, "status"),
                                RegHelper.getJSONString(bean, "content"),
                                RegHelper.getJSONString(bean, "amount"),
                                RegHelper.getJSONString(bean, "total_amount"),
                                RegHelper.getJSONInt(bean, "peoples"),
                                RegHelper.getJSONString(bean, "days"),
                                RegHelper.getJSONInt(bean, "is_zhibo"),
                                RegHelper.getJSONString(bean, "zhibo_date"),
                                RegHelper.getJSONInt(bean, "ancthorid"),
                                RegHelper.getJSONInt(bean, "liveid"),
                                RegHelper.getJSONString(bean, "aixinzhi_url")));
                    }
                    // The layout is told how many rows this page brought, and only in the success
                    // branch.
                    refreshLayout.finishData(rows.length());
                }
            } catch (Exception e) {
                e.printStackTrace();
                error_code = -1;
                message = getResources().getString(null == json ? R.string.network_exception : R.string.json_exception);
            }
            // The animation for this kind of request is stopped whether the request succeeded or
            // not.
            if (refresh) {
                refreshLayout.finishRefreshing();
            } else {
                refreshLayout.finishLoadmore();
            }
            if (error_code == 0) {
                // The empty notice shows only when no rows are held at all, checked after this
                // page's rows are merged in.
                dataLayout.setVisibility(datalist.size() > 0 ? View.GONE : View.VISIBLE);
                if (refresh) addHeaderView(total_amount, noticelist);
                if (null == secondAdapter) {
                    secondAdapter = new SecondAdapter(LayoutInflater.from(this), datalist);
                    listView.setAdapter(secondAdapter);
                } else {
                    secondAdapter.updateData(datalist);
                }
                // Recording the applied page here is what makes the next load-more ask for
                // load_page + 1.
                curr_page = load_page;
            } else if (error_code == 2) { // 信息错误,要求登录
                App app = (App) getApplication();
                app.setUserData(null);
                Intent intent = new Intent(GoodGoldHomePage.this, LoginPage.class);
                startActivityForResult(intent, REQUEST_LOGIN);
            } else {
                doToast(message);
            }
        }
    }

    /**
     * Looks up a live room before entering it, and when offline it only shows a toast. The loading
     * dialog shown here is dismissed first thing in onPlayerResult, which both callbacks call.
     */
    public void getPlayerInfo(final int VChatRoomID, final String ancthorid) {
        if (!RegHelper.isNetwork(this)) {
            doToast(R.string.no_network);
        } else {
            loadDialog.setLoadingMsg("加载中...");
            loadDialog.show();
            App app = (App) getApplication();
            UserData userData = app.getUserData();
            JSONObject req = new JSONObject();
            try {
                req.put("userid", (null == userData) ? "" : userData.getUserid());
                req.put("liveid", VChatRoomID);
            } catch (Exception ignore) {
                ignore.printStackTrace();
            }
            // This request is not kept in mRequest, so page requests do not cancel it.
            HttpRequest.getInstance().executePost(false, Constants.API_GET_PLAYER_INFO, req, new HttpRequest.ResultListener() {
                @Override
                public void onRightResult(String json) {
                    onPlayerResult(json, VChatRoomID, ancthorid, app);
                }

                @Override
                public void onErrorResult(String errorMsg) {
                    onPlayerResult(null, VChatRoomID, ancthorid, app);
                }
            });
        }
    }

    /**
     * Reads the room data and chooses where to go. play_status 1 opens the anchor's home page,
     * with ancthorid converted to an int and 0 passed as the fallback. Any other value, including
     * -1 when data is absent, opens the live player with the room fields.
     */
    private void onPlayerResult(String json, int VChatRoomID, String ancthorid, App app) {
        loadDialog.dismiss();
        int error_code = -1;
        String message = "";
        String mPlayUrl = "";
        String picurl = "";
        String mGroupId = "";
        int play_status = -1;
        int screen_mode = 0;
        int userlevel = 0;
        int grade = 0;
        int gradeicon = 0;
        try {
            JSONObject object = new JSONObject(json);
            error_code = object.getInt("error_code");
            message = RegHelper.getJSONString(object, "message");
            if (error_code == 0) {
                if (RegHelper.getJSONObjectText(object, "data")) {
                    JSONObject data = object.getJSONObject("data");
                    play_status = RegHelper.getJSONInt(data, "play_status");
                    mGroupId = RegHelper.getJSONString(data, "groupid");
                    mPlayUrl = RegHelper.getJSONString(data, "play_url");
                    picurl = RegHelper.getJSONString(data, "picurl");
                    screen_mode = RegHelper.getJSONInt(data, "screen_mode");
                    userlevel = RegHelper.getJSONInt(data, "userlevel");
                    grade = RegHelper.getJSONInt(data, "grade");
                    gradeicon = RegHelper.getJSONInt(data, "gradeicon");
                }
            }
        } catch (Exception ignore) {
            ignore.printStackTrace();
            error_code = -1;
            message = getResources().getString(null == json ? R.string.network_exception : R.string.json_exception);
        }

        if (error_code == 0) {
            // The level and grade from the answer are copied onto the stored user before
            // navigating.
            UserData user_data = app.getUserData();
            if (null != user_data) {
                user_data.setUserlevel(userlevel);
                user_data.setGrade(grade);
                user_data.setGradeicon(gradeicon);
            }
            app.updateUserData(user_data);

            if (play_status == 1) { // 跳转到个人首页
                Intent intent = new Intent(GoodGoldHomePage.this, HomeAnchorPage.class);
                intent.putExtra("serverUserId", ConvertUtil.convertToInt(ancthorid, 0));
                startActivity(intent);
            } else { // 进入直播间
                Intent intent = new Intent(this, LivePlayerActivity.class);
                intent.putExtra("pusher_id", VChatRoomID);
                intent.putExtra("cover_pic", picurl);
                intent.putExtra("group_id", mGroupId);
                intent.putExtra("play_url", mPlayUrl);
                intent.putExtra("screen_mode", screen_mode);
                startActivity(intent);
            }
        } else if (error_code == 2) { // 信息错误,要求登录
            // Here the login page is not started for a result, so no reload follows when it
            // returns.
            app.setUserData(null);
            Intent intent = new Intent(this, LoginPage.class);
            startActivity(intent);
        } else {
            doToast(message);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Login returning RESULT_OK with data, or apply returning RESULT_OK with apply_back set,
        // restarts the refresh from page 1. Any other result leaves the list as it is.
        if (requestCode == REQUEST_LOGIN && resultCode == RESULT_OK && null != data) {
            refreshLayout.startRefresh();
        }
        if (requestCode == REQUEST_APPLY && resultCode == RESULT_OK && (null != data && data.getBooleanExtra("apply_back", false))) {
            refreshLayout.startRefresh();
        }
    }

    /**
     * One campaign row as parsed in onSecondResult, with each field named after its JSON key.
     * amount and total_amount stay strings and are only parsed to floats when the row is drawn.
     */
    class SecondObject {
        int id = 0;
        String img = "";
        String title = "";
        String title_qishu = "";
        int status = 0;
        String content = "";
        String amount = "";
        String total_amount = "";
        int peoples = 0;
        String days = "";
        int is_zhibo = 0;
        String zhibo_date = "";
        int ancthorid = 0;
        int liveid = 0;
        String aixinzhi_url = "";

        public SecondObject(int id, String img, String title, String title_qishu, int status, String content, String amount, String total_amount, int peoples, String days, int is_zhibo, String zhibo_date, int ancthorid, int liveid, String aixinzhi_url) {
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
            this.aixinzhi_url = aixinzhi_url;
        }
    }

    /**
     * Binds datalist to the list rows. It holds the activity's own list object, so updateData
     * mainly triggers notifyDataSetChanged.
     */
    class SecondAdapter extends BaseAdapter {

        LayoutInflater inflater;
        List<SecondObject> datalist;

        public SecondAdapter(LayoutInflater mInflater, List<SecondObject> datalist) {
            this.inflater = mInflater;
            this.datalist = datalist;
        }

        public void updateData(List<SecondObject> datalist) {
            this.datalist = datalist;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return datalist.size();
        }

        @Override
        public Object getItem(int i) {
            return datalist.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The item id is simply the position.
            return i;
        }

        /**
         * Reuses convertView when one is given, but looks up every child again on each call.
         * Listeners are reset on each bind, so a recycled row never keeps the previous item's
         * handlers.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {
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

            final SecondObject data = datalist.get(position);
            // status 1 shows the goodinLayout block, and status 2 with is_zhibo 1 shows the live
            // frame with its time and enter button.
            goodLinear.setVisibility(data.status == 1 ? View.VISIBLE : View.GONE);
            doinggoodFrame.setVisibility((data.status == 2 && data.is_zhibo == 1) ? View.VISIBLE : View.GONE);

            TCUtils.showSquarepicWithUrl(GoodGoldHomePage.this, pictureImage, data.img, R.drawable.image_default_xiuxing_banner);
            titleText.setText(data.title);
            qiText.setText(data.title_qishu);
            contentText.setText(data.content);
            // status 1, 2 and 3 each get their own label and colour, and any other value hides the
            // label.
            if (data.status == 1) {
                statusText.setVisibility(View.VISIBLE);
                statusText.setTextColor(0xFF04A936);
                statusText.setText("积德中");
            } else if (data.status == 2) {
                statusText.setVisibility(View.VISIBLE);
                statusText.setTextColor(0xFFF19548);
                statusText.setText("行善中");
            } else if (data.status == 3) {
                statusText.setVisibility(View.VISIBLE);
                statusText.setTextColor(0xFF1B2F85);
                statusText.setText("已结缘");
            } else {
                statusText.setVisibility(View.GONE);
            }
            timeText.setText("已有" + data.peoples + "位施主参与本期菩萨行");
            // Progress is total_amount as a share of amount, times 100 and truncated; for example,
            // 250 of 1000 gives 0.25 * 100 = 25.
            progressSeekBar.setProgress((int) (Float.valueOf(data.total_amount) / Float.valueOf(data.amount) * 100));
            peopleText.setText(Html.fromHtml("已有<font color='#fc9153'>" + data.peoples + "</font>位施主激活善金"));
            amountText.setText("善金目标: " + data.amount + "元");
            aixinText.setText("爱心值" + data.amount);
            livetimeText.setText(data.zhibo_date);

            itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // status 1 and 2 are logged with their own labels, and every other status is
                    // logged with the label used for status 3.
                    AppUtils.onUmengEvent(GoodGoldHomePage.this, "bodhisattva_line_enter", "status", (data.status == 1 ? "1积德中" : (data.status == 2 ? "行善中" : "已结缘")));
                    Intent intent = new Intent(GoodGoldHomePage.this, GoodGoldItemPage.class);
                    intent.putExtra("charityid", data.id);
                    startActivity(intent);
                }
            });
            // The more link repeats the row click exactly.
            moreText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppUtils.onUmengEvent(GoodGoldHomePage.this, "bodhisattva_line_enter", "status", (data.status == 1 ? "1积德中" : (data.status == 2 ? "行善中" : "已结缘")));
                    Intent intent = new Intent(GoodGoldHomePage.this, GoodGoldItemPage.class);
                    intent.putExtra("charityid", data.id);
                    startActivity(intent);
                }
            });
            // Entering goes through getPlayerInfo with the room id and with the anchor id as a
            // string.
            comeText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getPlayerInfo(data.liveid, String.valueOf(data.ancthorid));
                }
            });
            // Opens aixinzhi_url in the web view under the explanation title.
            aixinMsgText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(GoodGoldHomePage.this, WebViewPage.class);
                    intent.putExtra("title", "什么是爱心值？");
                    intent.putExtra("url", data.aixinzhi_url);
                    startActivity(intent);
                }
            });

            return convertView;
        }
    }
}
