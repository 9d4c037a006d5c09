/*
 * Shows a signed-in user's practice records in three swipeable tabs (htype 1, 2 and 3), each with
 * four time filters (ttype 0 to 3), and loads one tab's summary and list from the record API per
 * request. Tab changes, filter taps, pull-to-refresh and the retry button all lead to
 * getRecordData, which posts userid, token, htype, ttype and page, then hands the reply to
 * onRecordResult. onRecordResult fills that tab's list, writes its title and stat numbers, and
 * attaches an ItemAdapter, or on error code 2 clears the user and opens the login page. htype,
 * ttype, isLoading and the page counters are fields shared by every tab, and request start and
 * result handling both run under syncObject.
 */
package com.brarador.buddhas.pages;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import com.brarador.buddhas.dialog.LoadingDialog;
import com.brarador.buddhas.object.Constants;
import com.brarador.buddhas.object.HttpRequest;
import com.brarador.buddhas.object.HttpSubtask;
import com.brarador.buddhas.utils.RegHelper;
import com.brarador.buddhas.widget.ClassicsFooter;
import com.brarador.buddhas.widget.ClassicsHeader;
import com.brarador.buddhas.widget.PagerLayout;
import com.brarador.buddhas.widget.WrapListView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 修行记录页面
 */
public class RepairRecordPage extends BaseActivity implements View.OnClickListener {

    private final static int REQUEST_LOGIN = 1; // 请求码：跳转到登录

    FrameLayout japaFrame = null; // 持诵
    FrameLayout scriptingFrame = null; // 抄经
    FrameLayout meditationFrame = null; // 冥想
    SmartRefreshLayout refreshLayout = null;
    PagerLayout tabLayout = null; // 滑动控件
    ScrollView scrollView = null;
    TextView txtRepairTitle = null; // 持诵标题
    TextView txtScriptingTitle = null; // 抄经标题
    TextView txtMeditationTitle = null; // 冥想标题

    TextView jaTotalText = null;
    TextView jaDayText = null;
    TextView jaWeekText = null;
    TextView jaMonthText = null;

    TextView japaNumText = null; // 持诵总次
    TextView japaCountText = null; // 持诵总遍
    WrapListView japaListView = null;

    TextView scTotalText = null;
    TextView scDayText = null;
    TextView scWeekText = null;
    TextView scMonthText = null;

    TextView scriptingCountText = null; // 书写经字
    WrapListView scriptingListView = null;

    TextView meTotalText = null;
    TextView meDayText = null;
    TextView meWeekText = null;
    TextView meMonthText = null;

    TextView meditationTimeText = null; // 打坐总时间
    WrapListView meditationListView = null;

    ImageView loadImage = null; // 加载
    LinearLayout jaDataLayout = null; // 无持诵数据
    TextView jaDataText = null;
    LinearLayout scDataLayout = null; // 无抄经数据
    TextView scDataText = null;
    LinearLayout meDataLayout = null; // 无冥想数据
    TextView meDataText = null;
    LinearLayout networkLayout = null;
    TextView networkBttn = null;

    /**
     * Lock object held both while a request is built and while its reply is handled, so page
     * counters and lists are not touched by both at once.
     */
    Object syncObject = null;
    /**
     * Handle of the most recent request, passed to cancle before a new request replaces it.
     */
    HttpSubtask mRequest = null;

    /**
     * Page numbers start at 1, so load_page and curr_page_figure begin at 0, meaning no page has
     * been loaded yet.
     */
    int PAGE_FROM = 1; // 初始页面
    int load_page = PAGE_FROM - 1;
    int PAGE_SIZE = 10; // 每页显示
    int curr_page_figure = PAGE_FROM - 1; // 当前加载页
    boolean isLoading = false; // 防止连续点击
    /**
     * One list per tab; each list object lives for the whole activity and is cleared in place on
     * refresh rather than replaced.
     */
    List<ItemObject> ja_datalist = null;
    List<ItemObject> sc_datalist = null;
    List<ItemObject> me_datalist = null;
    ItemAdapter mAdapter = null;
    LoadingDialog loadDialog = null;

    int htype = 1; // 1持诵，2抄经，3冥想
    int ttype = 0; // 0总，1日，2周，3月

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.repair_record_page);
        RegHelper.setStatuBarPage(this,findViewById(R.id.statusBarView));

        loadDialog = new LoadingDialog(this);
        syncObject = new Object();
        ja_datalist = new ArrayList<>();
        sc_datalist = new ArrayList<>();
        me_datalist = new ArrayList<>();

        // 导航栏
        ImageView appBack = (ImageView) findViewById(R.id.appBack);
        TextView appTitle = (TextView) findViewById(R.id.appTitle);
        appTitle.setText("修行记录");

        // 导航栏标签
        japaFrame = (FrameLayout) findViewById(R.id.japaFrame);
        scriptingFrame = (FrameLayout) findViewById(R.id.scriptingFrame);
        meditationFrame = (FrameLayout) findViewById(R.id.meditationFrame);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        tabLayout = (PagerLayout) findViewById(R.id.tabLayout);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        txtRepairTitle = (TextView) findViewById(R.id.txtRepairTitle);
        txtScriptingTitle = (TextView) findViewById(R.id.txtScriptingTitle);
        txtMeditationTitle = (TextView) findViewById(R.id.txtMeditationTitle);

        // 持诵
        jaTotalText = (TextView) findViewById(R.id.jaTotalText);
        jaDayText = (TextView) findViewById(R.id.jaDayText);
        jaWeekText = (TextView) findViewById(R.id.jaWeekText);
        jaMonthText = (TextView) findViewById(R.id.jaMonthText);
        japaNumText = (TextView) findViewById(R.id.japaNumText);
        japaCountText = (TextView) findViewById(R.id.japaCountText);
        japaListView = (WrapListView) findViewById(R.id.japaListView);
        // 抄经
        scTotalText = (TextView) findViewById(R.id.scTotalText);
        scDayText = (TextView) findViewById(R.id.scDayText);
        scWeekText = (TextView) findViewById(R.id.scWeekText);
        scMonthText = (TextView) findViewById(R.id.scMonthText);
        scriptingCountText = (TextView) findViewById(R.id.scriptingCountText);
        scriptingListView = (WrapListView) findViewById(R.id.scriptingListView);
        // 冥想
        meTotalText = (TextView) findViewById(R.id.meTotalText);
        meDayText = (TextView) findViewById(R.id.meDayText);
        meWeekText = (TextView) findViewById(R.id.meWeekText);
        meMonthText = (TextView) findViewById(R.id.meMonthText);
        meditationTimeText = (TextView) findViewById(R.id.meditationTimeText);
        meditationListView = (WrapListView) findViewById(R.id.meditationListView);
        // 加载
        loadImage = (ImageView) findViewById(R.id.loadImage);
        jaDataLayout = (LinearLayout) findViewById(R.id.jaDataLayout);
        jaDataText = (TextView) findViewById(R.id.jaDataText);
        scDataLayout = (LinearLayout) findViewById(R.id.scDataLayout);
        scDataText = (TextView) findViewById(R.id.scDataText);
        meDataLayout = (LinearLayout) findViewById(R.id.meDataLayout);
        meDataText = (TextView) findViewById(R.id.meDataText);
        networkLayout = (LinearLayout) findViewById(R.id.networkLayout);
        networkBttn = (TextView) findViewById(R.id.networkBttn);

        // 无网络提示背景色
        networkLayout.setBackgroundColor(getResources().getColor(R.color.font_base_white));

        // 滑动导航栏回调
        tabLayout.setOnPageListener(new PagerLayout.OnPageListener() {
            @Override
            public void onPageChange(int index) {
                // Exactly one frame is selected, matching the pager index 0, 1 or 2.
                japaFrame.setSelected(index == 0);
                scriptingFrame.setSelected(index == 1);
                meditationFrame.setSelected(index == 2);

                // 持诵
                if (japaFrame.isSelected()) {
                    htype = 1;
                    // None of the tab's four filters selected means the tab is shown for the first
                    // time, so it defaults to the total filter and loads; on later visits the tab
                    // keeps its last list and no request is made.
                    if (!jaTotalText.isSelected() && !jaDayText.isSelected() &&
                            !jaWeekText.isSelected() && !jaMonthText.isSelected()) {
                        jaTotalText.setSelected(true);
                        ttype = 0;
                        refreshLayout.autoRefresh();
                    }
                }
                // 抄经
                if (scriptingFrame.isSelected()) {
                    htype = 2;
                    if (!scTotalText.isSelected() && !scDayText.isSelected() &&
                            !scWeekText.isSelected() && !scMonthText.isSelected()) {
                        scTotalText.setSelected(true);
                        ttype = 0;
                        refreshLayout.autoRefresh();
                    }
                }
                // 冥想
                if (meditationFrame.isSelected()) {
                    htype = 3;
                    if (!meTotalText.isSelected() && !meDayText.isSelected() &&
                            !meWeekText.isSelected() && !meMonthText.isSelected()) {
                        meTotalText.setSelected(true);
                        ttype = 0;
                        refreshLayout.autoRefresh();
                    }
                }
            }
        });

        // Load-more is switched off, so this layout only ever drives refreshes here.
        refreshLayout.setRefreshHeader(new ClassicsHeader(this));
        refreshLayout.setRefreshFooter(new ClassicsFooter(this));
        refreshLayout.setEnableLoadMore(false); // 禁止加载更多
        refreshLayout.setEnableOverScrollDrag(true); // 允许越界拖动
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Both pull-down and every autoRefresh call end up here, always reloading page 1
                // of the current htype and ttype.
                getRecordData(true);
            }
        });

        // 导航栏事件
        appBack.setOnClickListener(this);
        japaFrame.setOnClickListener(this);
        scriptingFrame.setOnClickListener(this);
        meditationFrame.setOnClickListener(this);
        // 持诵
        jaTotalText.setOnClickListener(this);
        jaDayText.setOnClickListener(this);
        jaWeekText.setOnClickListener(this);
        jaMonthText.setOnClickListener(this);
        // 抄经
        scTotalText.setOnClickListener(this);
        scDayText.setOnClickListener(this);
        scWeekText.setOnClickListener(this);
        scMonthText.setOnClickListener(this);
        // 冥想
        meTotalText.setOnClickListener(this);
        meDayText.setOnClickListener(this);
        meWeekText.setOnClickListener(this);
        meMonthText.setOnClickListener(this);

        // 跳转到持诵列表
        japaListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the same list object the adapter wraps, so it matches the
                // row that was tapped.
                ItemObject data = ja_datalist.get(position);
                Intent intent = new Intent(RepairRecordPage.this, RepairJapaListPage.class);
                intent.putExtra("rtype", data.rtype);
                intent.putExtra("rname", data.rname);
                startActivity(intent);
            }
        });

        // 跳转到抄经列表
        scriptingListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ItemObject data = sc_datalist.get(position);
                Intent intent = new Intent(RepairRecordPage.this, RepairScriptingListPage.class);
                intent.putExtra("rtype", data.rtype);
                intent.putExtra("rname", data.rname);
                startActivity(intent);
            }
        });

        // 查看冥想图片
        meditationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ItemObject object = me_datalist.get(position);
                // For meditation rows the rtype field holds the server rid, which is passed on
                // under the key "rid".
                Intent intent = new Intent(RepairRecordPage.this, RepairBackImagePage.class);
                intent.putExtra("rid", object.rtype);
                intent.putExtra("htype", 3);
                startActivity(intent);
            }
        });

        // 网络设置
        networkBttn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry from the no-network layout simply runs the refresh path again, which
                // repeats the network check.
                refreshLayout.autoRefresh();
            }
        });

        // 自动加载初始化页面
        tabLayout.setPosition(0);
        refreshLayout.autoRefresh();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.appBack:
                finish();
                break;
            case R.id.japaFrame:
                // Taps are ignored while a request is in flight; moving the pager lets its page
                // callback set htype.
                if (!isLoading) {
                    tabLayout.setPosition(0);
                }
                break;
            case R.id.scriptingFrame:
                if (!isLoading) {
                    tabLayout.setPosition(1);
                }
                break;
            case R.id.meditationFrame:
                if (!isLoading) {
                    tabLayout.setPosition(2);
                }
                break;
            // 持诵
            case R.id.jaTotalText:
                if (!isLoading) {
                    // Each filter tap follows one pattern: select the tapped filter in this tab's
                    // group, set ttype (0 total, 1 day, 2 week, 3 month), and reload page 1 for
                    // the current htype.
                    setViewShow(jaTotalText, jaTotalText, jaDayText, jaWeekText, jaMonthText);
                    ttype = 0;
                    getRecordData(true);
                }
                break;
            case R.id.jaDayText:
                if (!isLoading) {
                    setViewShow(jaDayText, jaTotalText, jaDayText, jaWeekText, jaMonthText);
                    ttype = 1;
                    getRecordData(true);
                }
                break;
            case R.id.jaWeekText:
                if (!isLoading) {
                    setViewShow(jaWeekText, jaTotalText, jaDayText, jaWeekText, jaMonthText);
                    ttype = 2;
                    getRecordData(true);
                }
                break;
            case R.id.jaMonthText:
                if (!isLoading) {
                    setViewShow(jaMonthText, jaTotalText, jaDayText, jaWeekText, jaMonthText);
                    ttype = 3;
                    getRecordData(true);
                }
                break;
            // 抄经
            case R.id.scTotalText:
                if (!isLoading) {
                    setViewShow(scTotalText, scTotalText, scDayText, scWeekText, scMonthText);
                    ttype = 0;
                    getRecordData(true);
                }
                break;
            case R.id.scDayText:
                if (!isLoading) {
                    setViewShow(scDayText, scTotalText, scDayText, scWeekText, scMonthText);
                    ttype = 1;
                    getRecordData(true);
                }
                break;
            case R.id.scWeekText:
                if (!isLoading) {
                    setViewShow(scWeekText, scTotalText, scDayText, scWeekText, scMonthText);
                    ttype = 2;
                    getRecordData(true);
                }
                break;
            case R.id.scMonthText:
                if (!isLoading) {
                    setViewShow(scMonthText, scTotalText, scDayText, scWeekText, scMonthText);
                    ttype = 3;
                    getRecordData(true);
                }
                break;
            // 冥想
            case R.id.meTotalText:
                if (!isLoading) {
                    setViewShow(meTotalText, meTotalText, meDayText, meWeekText, meMonthText);
                    ttype = 0;
                    getRecordData(true);
                }
                break;
            case R.id.meDayText:
                if (!isLoading) {
                    setViewShow(meDayText, meTotalText, meDayText, meWeekText, meMonthText);
                    ttype = 1;
                    getRecordData(true);
                }
                break;
            case R.id.meWeekText:
                if (!isLoading) {
                    setViewShow(meWeekText, meTotalText, meDayText, meWeekText, meMonthText);
                    ttype = 2;
                    getRecordData(true);
                }
                break;
            case R.id.meMonthText:
                if (!isLoading) {
                    setViewShow(meMonthText, meTotalText, meDayText, meWeekText, meMonthText);
                    ttype = 3;
                    getRecordData(true);
                }
                break;
        }
    }

    // 选择对应的view
    private void setViewShow(View selectView, View totalView, View dayView, View weekView, View monthView) {
        // Selection is by identity, so exactly one of the four views ends up selected; for
        // example, passing jaDayText as selectView selects only the day filter.
        totalView.setSelected(selectView == totalView);
        dayView.setSelected(selectView == dayView);
        weekView.setSelected(selectView == weekView);
        monthView.setSelected(selectView == monthView);
    }

    // 获取修行，refresh：true刷新数据，false加载数据
    private void getRecordData(final boolean refresh) {
        // The no-network layout is shown whenever there is no connection, and hidden again as soon
        // as one is found.
        networkLayout.setVisibility(RegHelper.isNetwork(this) ? View.GONE : View.VISIBLE);
        if (!RegHelper.isNetwork(this)) {
            // Ends whichever animation started this call, so the header does not keep spinning
            // when no request is sent.
            if (refresh) {
                refreshLayout.finishRefresh();
            } else {
                refreshLayout.finishLoadMore();
            }
            // 提示没有网络
            doToast(R.string.no_network);
            // Returns before isLoading is set, so taps stay enabled after a failed network check.
            return;
        }

        synchronized (syncObject) {
            if (mRequest != null) {
                mRequest.cancle();
            }

            // A refresh always asks for page 1; a load-more asks for the page after the last one
            // that loaded, e.g. curr_page_figure 2 gives load_page 3.
            load_page = refresh ? PAGE_FROM : curr_page_figure + 1;
            // 参数
            JSONObject json = new JSONObject();
            App app = (App) getApplication();
            UserData userData = app.getUserData();
            try {
                // Without a user the request still goes out, with empty userid and token strings.
                json.put("userid", userData == null ? "" : userData.getUserid());
                json.put("token", userData == null ? "" : userData.getToken());
                json.put("htype", htype);
                json.put("ttype", ttype);
                json.put("page", load_page);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Blocks tab and filter taps until onRecordResult resets the flag.
            isLoading = true;
            final int req_htype = htype;
            mRequest = HttpRequest.getInstance().executePost(false, Constants.API_REPAIR_RECORD_LIST, json, new HttpRequest.ResultListener() {
                @Override
                public void onRightResult(String response) {
                    synchronized (syncObject) {
                        // htype is taken from when the request was sent, so the reply is filed
                        // under the tab it was requested for even if the tab changes in between.
                        onRecordResult(response, refresh, req_htype);
                    }
                }

                @Override
                public void onErrorResult(String error) {
                    // A null response makes the JSON parse in onRecordResult throw, so the catch
                    // sets the network exception message.
                    synchronized (syncObject) {
                        onRecordResult(null, refresh, req_htype);
                    }
                }
            });
        }
    }

    // 获取修行返回
    private void onRecordResult(String response, boolean refresh, int htype) {
        // A reply is only used when load_page is page 1 or the page right after the last one that
        // loaded; e.g. with curr_page_figure 1, load_page 1 or 2 passes and anything else is
        // dropped.
        if (load_page != PAGE_FROM && load_page != curr_page_figure + 1) {
            return;
        }

        // Starts as -1 so that any failure before the server code is read falls into the error
        // branch.
        int error_code = -1;
        String message = "";
        String title_string = "";
        int one = 0;
        int two = 0;
        try {
            JSONObject json = new JSONObject(response);
            error_code = json.getInt("error_code");
            message = RegHelper.getJSONString(json, "message");
            if (error_code == 0) {
                json = json.getJSONObject("data");
                // The record array is read from its text form, so a missing or malformed array
                // throws and is handled by the catch.
                JSONArray array = new JSONArray(RegHelper.getJSONArrayText(json, "record"));
                // 刷新清空数据
                if (refresh) {
                    // 持诵
                    if (htype == 1) {
                        // Only the list of the tab the request was made for is cleared, so the
                        // other tabs keep their rows.
                        ja_datalist.clear();
                    }
                    // 抄经
                    if (htype == 2) {
                        sc_datalist.clear();
                    }
                    // 冥想
                    if (htype == 3) {
                        me_datalist.clear();
                    }

                    // Title and stat values are read only on refresh; on a load-more they stay
                    // empty and 0, but are then not written to the views either.
                    title_string = RegHelper.getJSONString(json, "title_string");
                    // json now points at the stat object, so both counters below are read from
                    // there.
                    json = json.getJSONObject("stat");
                    one = RegHelper.getJSONInt(json, "one");
                    two = RegHelper.getJSONInt(json, "two");
                }
                for (int i = 0; i < array.length(); i++) {
                    JSONObject json1 = array.getJSONObject(i);
                    int rtype = RegHelper.getJSONInt(json1, "rtype");
                    int rid = RegHelper.getJSONInt(json1, "rid");
                    String rname = RegHelper.getJSONString(json1, "rname");
                    String rstring = RegHelper.getJSONString(json1, "rstring");

                    if (htype == 1) {
                        ja_datalist.add(new ItemObject(rtype, rname, rstring));
                    }
                    if (htype == 2) {
                        sc_datalist.add(new ItemObject(rtype, rname, rstring));
                    }
                    if (htype == 3) {
                        // Meditation rows store rid in the rtype field, because their tap handler
                        // opens an image by rid instead of a typed list.
                        me_datalist.add(new ItemObject(rid, rname, rstring));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Reset because the exception may come after error_code was already read as 0, for
            // example when "data" or "stat" is missing, which would otherwise show a partly filled
            // list as success.
            error_code = -1;
            message = getResources().getString(response == null ? R.string.network_exception : R.string.json_exception);
        }

        // Must mirror the call that started the request, so the matching header or footer
        // animation stops.
        if (refresh) {
            refreshLayout.finishRefresh();
        } else {
            refreshLayout.finishLoadMore();
        }
        // Cleared on success and failure alike, re-enabling taps.
        isLoading = false;
        if (error_code == 0) {
            // 持诵
            if (htype == 1) {
                if (refresh) {
                    txtRepairTitle.setText(title_string);
                    japaNumText.setText(one + "");
                    japaCountText.setText(two + "");
                }
                // When the list is empty a new adapter is still attached if one was before, so the
                // list view sees the cleared data behind the no-data layout.
                jaDataLayout.setVisibility(ja_datalist.size() > 0 ? View.GONE : View.VISIBLE);
                jaDataText.setText("暂无持诵记录");
                // A new adapter is made on each success, wrapping the same list object rather than
                // a copy.
                if (ja_datalist.size() > 0 || japaListView.getAdapter() != null) {
                    japaListView.setAdapter(new ItemAdapter(LayoutInflater.from(this), ja_datalist));
                }
            }
            // 抄经
            if (htype == 2) {
                if (refresh) {
                    txtScriptingTitle.setText(title_string);
                    scriptingCountText.setText(one + "");
                }
                // Same pattern as the japa tab: no-data layout when the list is empty, adapter set
                // when there are rows or an earlier adapter exists.
                scDataLayout.setVisibility(sc_datalist.size() > 0 ? View.GONE : View.VISIBLE);
                scDataText.setText("暂无抄经记录");
                if (sc_datalist.size() > 0 || scriptingListView.getAdapter() != null) {
                    scriptingListView.setAdapter(new ItemAdapter(LayoutInflater.from(this), sc_datalist));
                }
            }
            // 冥想
            if (htype == 3) {
                if (refresh) {
                    txtMeditationTitle.setText(title_string);
                    meditationTimeText.setText(one + "");
                }
                // Same pattern again for meditation, where "one" holds the total sitting time.
                meDataLayout.setVisibility(me_datalist.size() > 0 ? View.GONE : View.VISIBLE);
                meDataText.setText("暂无打坐记录");
                if (me_datalist.size() > 0 || meditationListView.getAdapter() != null) {
                    meditationListView.setAdapter(new ItemAdapter(LayoutInflater.from(this), me_datalist));
                }
            }
            if (refresh) {
                // After a refresh the page scrolls back to the top so the new summary is in view.
                scrollView.smoothScrollTo(0, 0);
            }
            // Advanced only on success, so a failed load-more asks for the same page again next
            // time.
            curr_page_figure = load_page;

        } else {
            // Code 2 drops the stored user and opens the login page; the server message is still
            // shown as a toast below.
            if (error_code == 2) { // 需重新登录
                App app = (App)getApplication();
                app.setUserData(null);
                Intent intent = new Intent(this, LoginPage.class);
                startActivityForResult(intent, REQUEST_LOGIN);
            }

            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
    }

    // 返回
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloads only when login reports RESULT_OK with a result intent; a cancelled login leaves
        // the page as it was.
        if (requestCode == REQUEST_LOGIN) {
            if (resultCode == RESULT_OK && data != null) {
                refreshLayout.autoRefresh();
            }
        }
    }

    /**
     * Turns ItemObject rows into list items, showing rname as the name and rstring as the count
     * text.
     */
    class ItemAdapter extends BaseAdapter {
        LayoutInflater inflater;
        List<ItemObject> datalist;

        public ItemAdapter(LayoutInflater inflater, List<ItemObject> datalist) {
            this.inflater = inflater;
            this.datalist = datalist;
        }


        /**
         * Swaps in another list and tells the list view to redraw from it.
         */
        public void updateAdapterData(List<ItemObject> datalist) {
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
            // The row position doubles as its id, since rows carry no other stable key here.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled row views are reused, so only a fresh row inflates the layout.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_repair_record, null);
            }

            // Views are looked up on every bind, and both fields are overwritten each time, so a
            // reused row shows no stale text.
            TextView nameText = (TextView) convertView.findViewById(R.id.nameText);
            TextView timesText = (TextView) convertView.findViewById(R.id.timesText);

            ItemObject data = datalist.get(position);
            nameText.setText(data.rname);
            timesText.setText(data.rstring);

            return convertView;
        }
    }

    // 数据实体类
    private class ItemObject {
        int rtype; // 类型，冥想时为rid
        String rname; // 名称
        String rstring; // 统计

        public ItemObject(int rtype, String rname, String rstring) {
            this.rtype = rtype;
            this.rname = rname;
            this.rstring = rstring;
        }
    }

}
