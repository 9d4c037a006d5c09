/*
 * Shows a paged list of charity items loaded from the server, above a header with a total amount,
 * a scrolling notice line and action buttons. Pull-to-refresh and load-more both call
 * getSecondData. It cancels any pending request, picks the page number and posts the request.
 * onSecondResult then runs under the same lock: it replaces or appends to datalist, rebuilds the
 * header on refresh and moves curr_page forward only on success. A row's live button calls
 * getPlayerInfo, whose result opens either an anchor page or the live player. Login and apply
 * screens that return OK trigger a fresh refresh.
 */
package com.brarador.buddhas.pages;

import android.app.Activity;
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
import android.widget.Toast;

import com.brarador.buddhas.App;
import com.brarador.buddhas.R;
import com.brarador.buddhas.ScrollAbleFragment;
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

/**
 * Function : 善行界面
 */
public class FragmentGoodGold extends ScrollAbleFragment {

    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult to
     * decide whether the list must be reloaded.
     */
    private static final int REQUEST_LOGIN = 1;
    private static final int REQUEST_APPLY = 2;

    Activity baseActivity = null;
    App appDefault = null;

    TwinklingRefreshLayout refreshLayout = null;
    ListView listView = null;

    ImageView loadImage = null;
    LinearLayout dataLayout = null, networkLayout = null;
    TextView dataText = null, networkBttn = null;

    /**
     * Handle of the page request in flight; getSecondData cancels it before starting a new one, so
     * the list waits only on the newest request.
     */
    HttpSubtask mRequest;
    /**
     * Lock held both while getSecondData picks load_page and sends the request and while a
     * response is applied, so the two never interleave on load_page, curr_page or the lists.
     */
    Object syncObject;

    List<String> noticelist = null;
    List<SecondObject> datalist = null;
    SecondAdapter secondAdapter = null;
    /**
     * Pages count from PAGE_FROM (1). load_page is the page just requested and curr_page the last
     * page applied; both start at 0, meaning nothing loaded yet. Example: after the first refresh
     * curr_page is 1, so a load-more requests page 2.
     */
    int PAGE_FROM = 1, load_page = PAGE_FROM - 1;
    int curr_page = PAGE_FROM - 1;
    int PAGE_SIZE = 10;
    /**
     * Filled from each refresh response and read only when the rules link is tapped, so the link
     * opens whatever the latest refresh returned.
     */
    String rule_url = "";

    LoadingDialog loadDialog = null;
    int widthPixels = 1080;

    /**
     * Header views stay null until the first successful refresh inflates them in addHeaderView;
     * later refreshes reuse them.
     */
    View headerView = null;
    TextView ruleText = null;
    ImageView promptImg = null;
    TextView promptAmount = null;
    Button promptBtn = null;
    TextView marqueeView = null;

    public static FragmentGoodGold newInstance() {
        FragmentGoodGold fragment = new FragmentGoodGold();
        // The fragment is configured through setForceLoad before any view exists.
        fragment.setForceLoad(true, 1000);

        return fragment;
    }

    @Override
    public View getScrollableView() {
        return null;
    }

    @Override
    protected View initViews(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent; the returned view becomes the fragment's content.
        View view = inflater.inflate(R.layout.fragment_goodgold_home, null);

        baseActivity = getActivity();
        appDefault = (App) baseActivity.getApplication();

        // The lists and the lock are created before startRefresh below, because the refresh
        // callback reaches getSecondData, which locks syncObject and fills these lists.
        datalist = new ArrayList<SecondObject>();
        noticelist = new ArrayList<String>();
        syncObject = new Object();

        loadDialog = new LoadingDialog(baseActivity);
        widthPixels = getResources().getDisplayMetrics().widthPixels;

        refreshLayout = (TwinklingRefreshLayout) view.findViewById(R.id.refreshLayout); // 刷新控件
        listView = (ListView) view.findViewById(R.id.listView);

        loadImage = (ImageView) view.findViewById(R.id.loadImage);
        dataLayout = (LinearLayout) view.findViewById(R.id.dataLayout);
        dataText = (TextView) view.findViewById(R.id.dataText);
        networkLayout = (LinearLayout) view.findViewById(R.id.networkLayout);
        networkBttn = (TextView) view.findViewById(R.id.networkBttn);

        // Pull-down reloads from the first page (refresh = true). Pull-up asks for the page after
        // curr_page (refresh = false).
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) { //下拉刷新
                getSecondData(true);
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) { //上拉加载
                getSecondData(false);
            }
        });
        LoadingHView header = new LoadingHView(baseActivity);
        refreshLayout.setHeaderView(header);
        refreshLayout.setFloatRefresh(false);
        LoadingView loadingView = new LoadingView(baseActivity); // 加载更多
        refreshLayout.setBottomView(loadingView);

        // The retry button on the offline panel starts the normal refresh path, which checks the
        // network again.
        networkBttn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshLayout.startRefresh();
            }
        });

        // Starts the first load as soon as the views are wired.
        refreshLayout.startRefresh();
        return view;
    }

    @Override
    public void initVariables(Bundle bundle) {}

    @Override
    protected void initData() {
        // Starts another refresh. Any request still pending from initViews is cancelled in
        // getSecondData, so only one response is applied.
        refreshLayout.startRefresh();
    }

    // 添加新闻广播头
    private void addHeaderView(String total_amount, final List<String> noticelist) {

        // The header is inflated and added to the ListView only once; adding it on every refresh
        // would stack duplicate headers. Later calls only update text and listeners.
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
        // The notice line is hidden when there are no notices.
        marqueeView.setVisibility(noticelist == null || noticelist.size() <= 0 ? View.GONE : View.VISIBLE);
        String marquee = "";
        // Notices are joined with a wide-space gap after each one, and the text is set only on the
        // last pass. Example: notices A and B give "A<gap>B<gap>". With no notices the loop never
        // sets text, and the hidden view keeps its old text.
        for (int index = 0; index < noticelist.size(); index ++) {
            marquee += noticelist.get(index) + "　　　　　　";
            if (index == noticelist.size() - 1) {
                marqueeView.setText(marquee);
            }
        }

        // 菩萨线介绍
        promptImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The header listeners are re-set on every refresh. Each click reports a named
                // event through AppUtils before opening its screen.
                AppUtils.onUmengEvent(baseActivity, "bodhisattva_line_introduction");
                Intent intent = new Intent(baseActivity, GoodGoldTotalPage.class);
                startActivity(intent);
            }
        });
        // 参与规则
        ruleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.onUmengEvent(baseActivity, "bodhisattva_line_rules");
                Intent intent = new Intent(baseActivity, WebViewPage.class);
                intent.putExtra("title", "参与规则");
                // rule_url is read at click time, not when the listener is created, so a later
                // refresh changes where this link goes.
                intent.putExtra("url", rule_url);
                startActivity(intent);
            }
        });
        // 申请领取
        promptBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.onUmengEvent(baseActivity, "bodhisattva_line_application");
                // A logged-in user opens the apply page for a result, and an OK result with
                // apply_back reloads the list. Others go to login through plain startActivity, so
                // finishing that login does not pass through onActivityResult.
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

    // 第二界面从服务器读取数据
    private void getSecondData(final boolean refresh) {
        // The offline panel is shown when there is no network, and the request is skipped. The
        // spinner that startRefresh opened is finished on this path.
        networkLayout.setVisibility(RegHelper.isNetwork(baseActivity) ? View.GONE : View.VISIBLE);
        // The offline panel gets a white background each time.
        networkLayout.setBackgroundColor(getResources().getColor(R.color.font_base_white));
        if (!RegHelper.isNetwork(baseActivity)) {
            // The finish call must match the gesture that started the spinner: finishRefreshing
            // for pull-down, finishLoadmore for pull-up.
            if (refresh) refreshLayout.finishRefreshing();
            else refreshLayout.finishLoadmore();
            return;
        }

        synchronized (syncObject) {
            // A newer request replaces any pending one. Responses that still arrive are filtered
            // by the page check in onSecondResult.
            if (mRequest != null) mRequest.cancle();
            // Example: a refresh always asks for page 1; a load-more with curr_page = 3 asks for
            // page 4.
            load_page = refresh ? PAGE_FROM : curr_page + 1; // 要加载的页码

            JSONObject json = new JSONObject();
            UserData userData = appDefault.getUserData();
            try {
                // A user who is not logged in sends empty userid and token, so the list can still
                // load anonymously.
                json.put("userid", userData == null ? "" : userData.getUserid());
                json.put("token", userData == null ? "" : userData.getToken());
                json.put("page", load_page);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Both callbacks take syncObject, so a response waits until this block has finished
            // setting mRequest. The error path passes a null response, which fails to parse in
            // onSecondResult and shows the network-exception message.
            mRequest = HttpRequest.getInstance().executePost(true, Constants.API_CHARITY_INDEX, json, new HttpRequest.ResultListener() {
                public void onRightResult(final String response) {
                    synchronized (syncObject) {
                        onSecondResult(response, refresh);
                    }
                }

                @Override
                public void onErrorResult(final String errorMsg) {
                    synchronized (syncObject) {
                        onSecondResult(null, refresh);
                    }
                }
            });
        }
    }

    // 第二界面解析服务器数据
    private void onSecondResult(String response, final boolean refresh) {
        // Drops a response unless the page it was sent for is the first page or the page right
        // after curr_page. Example: with curr_page = 2, a result while load_page = 3 is applied;
        // with load_page = 5 it is ignored and the spinner is left running.
        if (load_page != PAGE_FROM && load_page != curr_page + 1) return;

        String total_amount = "";
        int error_code;
        String message;
        try {
            // error_code and message are read first; the data object is parsed only when
            // error_code is 0.
            JSONObject json = new JSONObject(response);
            error_code = json.getInt("error_code");
            message = RegHelper.getJSONString(json, "message");

            if (error_code == 0) {
                json = json.getJSONObject("data");
                // A refresh clears both lists and reads the header fields. A load-more leaves them
                // alone and only appends items, so total_amount stays empty.
                if (refresh) {
                    noticelist.clear();
                    datalist.clear();

                    total_amount = RegHelper.getJSONString(json, "total_amount");
                    rule_url = RegHelper.getJSONString(json, "rule_url");

                    // getJSONArrayText returns the array as text, which is parsed again here. The
                    // notices become the marquee lines.
                    JSONArray array = new JSONArray(RegHelper.getJSONArrayText(json, "notice"));
                    for (int index = 0; index < array.length(); index ++) {
                        noticelist.add(array.getString(index));
                    }
                }

                // Each element of "list" becomes one SecondObject appended after the rows already
                // held, in server order.
                JSONArray array = new JSONArray(RegHelper.getJSONArrayText(json, "list"));
                for (int index = 0; index < array.length(); index ++) {
                    JSONObject jsonChild = array.getJSONObject(index);
                    datalist.add(new SecondObject(RegHelper.getJSONInt(jsonChild, "id"),
                            RegHelper.getJSONString(jsonChild, "img"),
                            RegHelper.getJSONString(jsonChild, "title"),
                            RegHelper.getJSONString(jsonChild, "title_qishu"),
                            RegHelper.getJSONInt(jsonChild, "status"),
                            RegHelper.getJSONString(jsonChild, "content"),
                            RegHelper.getJSONString(jsonChild, "amount"),
                            RegHelper.getJSONString(jsonChild, "total_amount"),
                            RegHelper.getJSONInt(jsonChild, "peoples"),
                            RegHelper.getJSONString(jsonChild, "days"),
                            RegHelper.getJSONInt(jsonChild, "is_zhibo"),
                            RegHelper.getJSONString(jsonChild, "zhibo_date"),
                            RegHelper.getJSONInt(jsonChild, "ancthorid"),
                            RegHelper.getJSONInt(jsonChild, "liveid"),
                            RegHelper.getJSONString(jsonChild, "aixinzhi_url")));
                }
                // The refresh layout is told how many items this page returned.
                refreshLayout.finishData(array.length());
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including a missing field or the null response from the error callback,
            // becomes error code -1. The message says network exception when response is null and
            // JSON exception otherwise.
            error_code = -1;
            message = getResources().getString(response == null ? R.string.network_exception : R.string.json_exception);
        }

        // The spinner is stopped in every outcome that passed the page check.
        if (refresh) refreshLayout.finishRefreshing();
        else refreshLayout.finishLoadmore();

        if (error_code == 0) {
            // 设置数据是否为空
            dataLayout.setVisibility(datalist.size() > 0 ? View.GONE : View.VISIBLE);
            // The header is rebuilt only on refresh, because total_amount is read only in that
            // branch.
            if (refresh) addHeaderView(total_amount, noticelist);

            // The adapter is created once. Later pages pass the same datalist instance, and
            // updateData redraws the ListView.
            if (secondAdapter == null) {
                secondAdapter = new SecondAdapter(LayoutInflater.from(baseActivity), datalist);
                listView.setAdapter(secondAdapter);
            } else {
                secondAdapter.updateData(datalist);
            }
            // curr_page moves forward only on success, so a failed load-more asks for the same
            // page again next time.
            curr_page = load_page;
        } else if (error_code == 2) {
            // Error code 2 clears the stored user and opens login for a result; an OK result with
            // data refreshes the list.
            appDefault.setUserData(null);
            Intent intent = new Intent(baseActivity, LoginPage.class);
            startActivityForResult(intent, REQUEST_LOGIN);
        } else {
            Toast.makeText(baseActivity, message, Toast.LENGTH_SHORT).show();
        }
    }

    // 获取播放地址
    public void getPlayerInfo(final int VChatRoomID, final String ancthorid) {
        // Without a network this only shows a toast; no dialog is shown and no request is sent.
        if (!RegHelper.isNetwork(baseActivity)) {
            Toast.makeText(baseActivity, R.string.no_network, Toast.LENGTH_SHORT).show();
            return;
        }
        // The dialog is dismissed in onPlayerResult, which both callbacks reach.
        loadDialog.setLoadingMsg("加载中...");
        loadDialog.show();

        UserData userData = appDefault.getUserData();
        JSONObject req = new JSONObject();
        try {
            req.put("userid", userData == null ? "" : userData.getUserid());
            // The room id passed in is sent as the live id.
            req.put("liveid", VChatRoomID);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // No handle is kept and no lock is taken, so each tap sends its own request and each
        // response runs onPlayerResult on its own.
        HttpRequest.getInstance().executePost(false, Constants.API_GET_PLAYER_INFO, req, new HttpRequest.ResultListener() {
            public void onRightResult(final String response) {
                onPlayerResult(response, VChatRoomID, ancthorid);
            }

            @Override
            public void onErrorResult(final String errorMsg) {
                onPlayerResult(null, VChatRoomID, ancthorid);
            }
        });
    }

    //获取播放地址
    private void onPlayerResult(String response, int VChatRoomID, String ancthorid) {
        // Dismissed first, so the dialog closes whatever the outcome.
        loadDialog.dismiss();

        int error_code;
        String message;
        String mPlayUrl = "", picurl = "", mGroupId = "";
        // Defaults used when the response has no data object. With error code 0 and no data,
        // play_status stays -1 and the live-player branch opens with empty URLs.
        int play_status = -1, userlevel = 0, screen_mode = 0, grade = 0, gradeicon = 0;
        try {
            JSONObject json = new JSONObject(response);
            error_code = json.getInt("error_code");
            message = RegHelper.getJSONString(json, "message");
            // getJSONObjectText gives a boolean here, telling whether a data object is present
            // before it is read.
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
            message = getResources().getString(response == null ? R.string.network_exception : R.string.json_exception);
        }

        if (error_code == 0) {
            // The returned level, grade and grade icon are written into the stored user, and the
            // user object is then saved again through updateUserData.
            UserData userData = appDefault.getUserData();
            if (userData != null) {
                userData.setUserlevel(userlevel); // 用户等级
                userData.setGrade(grade); // 全民嘉贵级等级
                userData.setGradeicon(gradeicon); //全民嘉贵级图标
            }
            appDefault.updateUserData(userData);

            // A play_status of 1 opens the anchor's home page, with the anchor id converted back
            // to an int. Any other value opens the live player with the stream details.
            if (play_status == 1) {
                Intent intent0 = new Intent(baseActivity, HomeAnchorPage.class);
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
            // Error code 2 clears the stored user and opens login without a result code, so
            // returning from it does not reload the list.
            appDefault.setUserData(null);
            Intent intent = new Intent(baseActivity, LoginPage.class);
            startActivity(intent);
        } else {
            Toast.makeText(baseActivity, message, Toast.LENGTH_SHORT).show();
        }
    }

    // 通过活动退出结果回调处理
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A finished login reloads the list only when it returns OK with a non-null intent.
        if (requestCode == REQUEST_LOGIN && resultCode == Activity.RESULT_OK && data != null) {
            refreshLayout.startRefresh();
        }
        // A finished application reloads only when the intent carries apply_back = true. The null
        // test comes first, so getBooleanExtra is never called on a null intent.
        if (requestCode == REQUEST_APPLY && resultCode == Activity.RESULT_OK &&
                (data == null ? false : true) && data.getBooleanExtra("apply_back", false)) {
            refreshLayout.startRefresh();
        }
    }

    /**
     * One element of the server's "list" array, with fields named after its JSON keys. status
     * picks the row label and panels, and is_zhibo together with status 2 shows the live panel.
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
        String aixinzhi_url;

        public SecondObject(int id, String img, String title, String title_qishu, int status, String content, String amount,
                            String total_amount, int peoples, String days, int is_zhibo, String zhibo_date, int ancthorid, int liveid, String aixinzhi_url) {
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
     * Adapter over the same list instance the fragment clears and appends to, so it must be told
     * to redraw after each change.
     */
    class SecondAdapter extends BaseAdapter {
        LayoutInflater inflater;
        List<SecondObject> datalist;

        public SecondAdapter(LayoutInflater mInflater, List<SecondObject> datalist) {
            inflater = mInflater;
            this.datalist = datalist;
        }

        /**
         * Receives the fragment's list, usually the same instance it already holds, and asks the
         * ListView to redraw.
         */
        public void updateData(List<SecondObject> datalist) {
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
            // The row position is used as the id; no stable item ids are kept.
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so every call sets each view's text and visibility again;
            // otherwise a reused row would show the previous item's state. The views are looked up
            // again on every call.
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

            // The goodLinear panel shows only for status 1. The live panel shows only when status
            // is 2 and is_zhibo is 1.
            goodLinear.setVisibility(data.status == 1 ? View.VISIBLE : View.GONE);
            doinggoodFrame.setVisibility(data.status == 2 && data.is_zhibo == 1 ? View.VISIBLE : View.GONE);

            TCUtils.showSquarepicWithUrl(baseActivity,pictureImage, data.img, R.drawable.image_default_xiuxing_banner);

            titleText.setText(data.title);
            qiText.setText(data.title_qishu);
            contentText.setText(data.content);
            // Status 1, 2 and 3 each get their own label and colour; any other value hides the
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
            // Both amounts arrive as strings and are parsed as floats; the ratio times 100 is
            // truncated to an int. Example: total_amount "250" and amount "1000" give progress 25.
            progressSeekBar.setProgress((int) (Float.valueOf(data.total_amount)
                    / Float.valueOf(data.amount) * 100));
            // Html.fromHtml lets the people count be coloured inside the sentence.
            peopleText.setText(Html.fromHtml(
                    "已有<font color='#fc9153'>" + data.peoples + "</font>位施主激活善金"));
            amountText.setText("善金目标: " + data.amount + "元");

            aixinText.setText("爱心值" + data.amount);
            livetimeText.setText(data.zhibo_date);

            // 菩萨行详情
            itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The event parameter is chosen from status; every value other than 1 or 2 is
                    // reported with the third label.
                    AppUtils.onUmengEvent(baseActivity,
                            "bodhisattva_line_enter", "status", data.status == 1
                                    ? "1积德中" : data.status == 2 ? "行善中" : "已结缘");
                    Intent intent = new Intent(baseActivity, GoodGoldItemPage.class);
                    intent.putExtra("charityid", data.id);
                    startActivity(intent);
                }
            });
            // 参与更多
            moreText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils.onUmengEvent(baseActivity,
                            "bodhisattva_line_enter", "status", data.status == 1
                                    ? "1积德中" : data.status == 2 ? "行善中" : "已结缘");
                    // The "more" link opens the same detail page, with the same charityid, as
                    // tapping the row.
                    Intent intent = new Intent(baseActivity, GoodGoldItemPage.class);
                    intent.putExtra("charityid", data.id);
                    startActivity(intent);
                }
            });
            // 直播详情
            comeText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Asks the server for the stream details of this item's live id, passing the
                    // anchor id as text; the result decides which screen opens.
                    getPlayerInfo(data.liveid, String.valueOf(data.ancthorid));
                }
            });
            // 爱心值说明
            aixinMsgText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each row opens its own aixinzhi_url, taken from that item rather than from
                    // the header.
                    Intent intent = new Intent(baseActivity, WebViewPage.class);
                    intent.putExtra("title", "什么是爱心值？");
                    intent.putExtra("url", data.aixinzhi_url);
                    startActivity(intent);
                }
            });
            return convertView;
        }
    }


}
