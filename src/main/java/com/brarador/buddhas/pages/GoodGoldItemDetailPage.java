/*
 * Shows a detail screen for one charity item, identified by the "charityid" intent extra. The
 * screen has a header and a paged list of contribution rows below it. The header holds banner
 * images, participant count, amount progress, content text and the signed-in user's own amount.
 * onCreate wires the refresh layout so pull-down calls getItemData(true) and load-more calls
 * getItemData(false); when online, each posts the charity view request and hands the response to
 * onTotalResult while holding syncObject. onTotalResult parses the JSON into the shared datalist
 * and bannerlist, rebuilds the header on a refresh and updates the list adapter, with load_page
 * holding the page requested and curr_page the last page applied. Error code 2 clears the stored
 * user and opens the login page, and a successful login starts a fresh refresh.
 */
package com.brarador.buddhas.pages;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brarador.buddhas.App;
import com.brarador.buddhas.BaseActivity;
import com.brarador.buddhas.R;
import com.brarador.buddhas.UserData;
import com.brarador.buddhas.dialog.GoodGoldDialog;
import com.brarador.buddhas.object.Constants;
import com.brarador.buddhas.object.HttpRequest;
import com.brarador.buddhas.object.HttpSubtask;
import com.brarador.buddhas.tencent.base.TCUtils;
import com.brarador.buddhas.utils.RegHelper;
import com.brarador.buddhas.widget.PageIndicator;
import com.brarador.buddhas.widget.UiPagerView;
import com.brarador.buddhas.widget.twink.RefreshListenerAdapter;
import com.brarador.buddhas.widget.twink.TwinklingRefreshLayout;
import com.brarador.buddhas.widget.twink.footer.LoadingView;
import com.brarador.buddhas.widget.twink.header.LoadingHView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GoodGoldItemDetailPage extends BaseActivity {

    /**
     * Request code for the login page started on error code 2; onActivityResult matches it to
     * reload the page after a successful login.
     */
    private static final int REQUEST_LOGIN = 1;

    TextView appTitle = null;
    TextView shareText = null;

    TwinklingRefreshLayout refreshLayout = null;
    ListView listView = null;

    ImageView loadImage = null;
    LinearLayout dataLayout = null;
    TextView dataText = null;
    LinearLayout networkLayout = null;
    TextView networkBttn = null;

    /**
     * Handle of the request in flight; each getItemData call cancels it before issuing the next
     * one, so only the latest request is kept.
     */
    HttpSubtask mRequest;
    /**
     * Lock shared by getItemData and both result callbacks, so issuing a request and applying a
     * result never interleave on the paging fields and the two lists.
     */
    Object syncObject;

    List<ItemObject> datalist = null;
    ItemAdapter mAdapter = null;

    List<BannerObject> bannerlist = null;

    GoodGoldDialog goodgoldDialog = null;

    /**
     * Pages count from PAGE_FROM (1); load_page and curr_page start at 0, meaning nothing has been
     * loaded yet.
     */
    int PAGE_FROM = 1;
    int load_page = PAGE_FROM - 1;
    int curr_page = PAGE_FROM - 1;
    int PAGE_SIZE = 10;

    String charityid = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.goodgold_item_detail_page);
        RegHelper.setStatuBarPage(this, findViewById(R.id.statusBarView));

        goodgoldDialog = new GoodGoldDialog(this);

        bannerlist = new ArrayList<>();
        datalist = new ArrayList<>();

        syncObject = new Object();

        // The page needs this extra; it is also passed through Integer.valueOf when sharing, so it
        // must be a decimal integer string for sharing to work.
        charityid = getIntent().getExtras().getString("charityid");

        //返回
        ImageView appBack = (ImageView) findViewById(R.id.appBack);
        appBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        appTitle = (TextView) findViewById(R.id.appTitle);
        appTitle.setText("");

        shareText = (TextView) findViewById(R.id.appRightText);
        shareText.setText("分享");
        shareText.setVisibility(View.VISIBLE);

        //刷新控件
        refreshLayout = (TwinklingRefreshLayout) findViewById(R.id.refreshLayout);
        listView = (ListView) findViewById(R.id.listView);

        loadImage = (ImageView) findViewById(R.id.loadImage);
        dataLayout = (LinearLayout) findViewById(R.id.dataLayout);
        dataText = (TextView) findViewById(R.id.dataText);
        networkLayout = (LinearLayout) findViewById(R.id.networkLayout);
        networkBttn = (TextView) findViewById(R.id.networkBttn);

        shareText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                App app = (App) getApplication();
                UserData userData = app.getUserData();
                // Integer.valueOf throws NumberFormatException if the charity id is not numeric.
                setShareViewShow(userData, 0, 6, Integer.valueOf(charityid), "", 0);
            }
        });

        //设置刷新View
        LoadingHView header = new LoadingHView(this);
        refreshLayout.setHeaderView(header);
        refreshLayout.setFloatRefresh(false);

        LoadingView loadingView = new LoadingView(this);
        refreshLayout.setBottomView(loadingView);
        // Pull-down reloads from the first page and rebuilds the header; pull-up appends the next
        // page.
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                getItemData(true);
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                getItemData(false);
            }
        });

        networkBttn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry starts a refresh on the layout, the same action used for the initial load
                // below.
                refreshLayout.startRefresh();
            }
        });

        // Starts the first load through the refresh layout, so the header and first page are
        // fetched just like a manual pull-down.
        refreshLayout.startRefresh();
    }

    /**
     * Header views are created once and reused on every refresh; addHeaderView tests headerView
     * for null to decide.
     */
    View headerView = null;

    FrameLayout bannerFrame = null;
    UiPagerView pagerview = null;
    PageIndicator indicator = null;

    TextView numberText = null;
    ProgressBar progressSeekBar = null;
    TextView currentText = null;
    TextView totalText = null;

    TextView titleText = null;
    TextView contentText = null;

    FrameLayout detailFrame = null;
    TextView messageText = null;
    TextView moreText = null;

    TextView msgText = null;

    private void addHeaderView(List<BannerObject> bannerlist,
                               String peoples,
                               String total_amount,
                               String amount,
                               String content_title,
                               String content,
                               String person_amount) {

        // The header is inflated and attached to the list only on the first call; later refreshes
        // rebind the existing views, so the list never gets a second header.
        if (headerView == null) {
            headerView = LayoutInflater.from(this).inflate(R.layout.header_goodgold_itemdetail_view, null);

            bannerFrame = (FrameLayout) headerView.findViewById(R.id.bannerFrame);
            pagerview = (UiPagerView) headerView.findViewById(R.id.pagerview);
            indicator = (PageIndicator) headerView.findViewById(R.id.indicator);

            numberText = (TextView) headerView.findViewById(R.id.numberText);
            progressSeekBar = (ProgressBar) headerView.findViewById(R.id.progressSeekBar);
            currentText = (TextView) headerView.findViewById(R.id.currentText);
            totalText = (TextView) headerView.findViewById(R.id.totalText);

            titleText = (TextView) headerView.findViewById(R.id.titleText);
            contentText = (TextView) headerView.findViewById(R.id.contentText);

            detailFrame = (FrameLayout) headerView.findViewById(R.id.detailFrame);
            messageText = (TextView) headerView.findViewById(R.id.messageText);
            moreText = (TextView) headerView.findViewById(R.id.moreText);

            msgText = (TextView) headerView.findViewById(R.id.msgText);

            listView.addHeaderView(headerView);
        }

        // Listeners are set again on every call rather than only at inflation; setOnClickListener
        // replaces the earlier listener instead of adding one.
        pagerview.setPositionListener(new UiPagerView.PositionListener() {
            @Override
            public void onPositionChange(int p) {
                indicator.setPageIndex(p);
            }
        });

        moreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                App app = (App) getApplication();
                // The detail dialog opens only for a signed-in user; otherwise the tap does
                // nothing.
                if (app.getUserData() != null) {
                    goodgoldDialog.setGoodGoldData("我的善金明细", charityid, app.getUserData());
                    goodgoldDialog.show();
                }
            }
        });

        // The banner area is hidden when the response carried no images.
        bannerFrame.setVisibility(bannerlist.size() > 0 ? View.VISIBLE : View.GONE);
        pagerview.setAdapter(new BannerAdapter(LayoutInflater.from(this), bannerlist));

        indicator.setPageCount(bannerlist.size());

        // Auto-turning starts only when there is more than one image to turn through.
        if (bannerlist.size() > 1) {
            pagerview.startAutoTurn();
        }

        //显示总共多少人参与
        numberText.setText(Html.fromHtml("已有<font color='#fc9153'>" + peoples + "</font>位施主参与本期菩萨行"));

        //显示进度
        float total = Float.valueOf(total_amount.equals("") ? "0" : total_amount).floatValue();
        float max = Float.valueOf(amount.equals("") ? "0" : amount).floatValue();
        progressSeekBar.setProgress((int) ((total / max) * 100));

        currentText.setText(Html.fromHtml("激活善金共计<font color='#fc9153'>" + total_amount + "</font>元"));
        totalText.setText(Html.fromHtml("善金目标: <font color='#fc9153'>" + amount + "</font>元"));

        titleText.setText(content_title);
        contentText.setText(content);

        App app = (App) getApplication();
        // The personal amount box shows only for a signed-in user whose person_amount parses above
        // zero. For example, "" or "0" hides it and "12.5" shows it.
        if (app.getUserData() == null) {
            detailFrame.setVisibility(View.GONE);
        } else {
            String _person_amount = person_amount.equals("") ? "0" : person_amount;
            float p_amount = Float.valueOf(_person_amount);
            detailFrame.setVisibility(!(p_amount <= 0) ? View.VISIBLE : View.GONE);
        }
        messageText.setText(Html.fromHtml("本期您已成功激活善金<font color='#fc9153'>" + person_amount + "</font>元"));

        msgText.setText(Html.fromHtml("共<font color='#fc9153'>" + total_amount + "</font>元"));
    }

    /**
     * 获取详情数据
     *
     * @param refresh
     */
    private void getItemData(final boolean refresh) {
        // When offline, the retry layout is shown and the running refresh or load-more animation
        // is ended, so the layout is not left spinning, and no request is sent.
        networkLayout.setVisibility(!RegHelper.isNetwork(this) ? View.VISIBLE : View.GONE);

        if (!RegHelper.isNetwork(this)) {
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

            // A refresh always asks for PAGE_FROM, while load-more asks for the page after the
            // last one applied (curr_page 2 requests page 3). curr_page only advances on success,
            // so a failed load-more asks for the same page again.
            load_page = refresh ? PAGE_FROM : curr_page + 1;

            JSONObject json = new JSONObject();
            App app = (App) getApplication();
            UserData user = app.getUserData();

            try {
                // Anonymous users send an empty userid and token, and the request still goes out.
                json.put("userid", user == null ? "" : user.getUserid());
                json.put("token", user == null ? "" : user.getToken());
                json.put("charityid", charityid);
                json.put("page", load_page);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Both callbacks take syncObject before calling onTotalResult. The error path passes
            // null as the result, which later selects the network-exception message.
            mRequest = HttpRequest.getInstance().executePost(true, Constants.API_CHARITY_VIEW_INFO, json, new HttpRequest.ResultListener() {
                @Override
                public void onRightResult(String data) {
                    synchronized (syncObject) {
                        onTotalResult(data, refresh);
                    }
                }

                @Override
                public void onErrorResult(String error) {
                    synchronized (syncObject) {
                        onTotalResult(null, refresh);
                    }
                }
            });
        }
    }

    /**
     * 网络请求结果
     *
     * @param result
     * @param refresh
     */
    private void onTotalResult(String result, boolean refresh) {

        // Drops a result whose load_page is neither the first page nor the page right after
        // curr_page.
        if (load_page != PAGE_FROM && load_page != (curr_page + 1)) {
            return;
        }

        int error_code;
        String message;

        String peoples = "";
        String total_amount = "";
        String amount = "";
        String title = "";

        String content_title = "";
        String content = "";
        String person_amount = "";

        try {
            // A null result throws here and lands in the catch block below.
            JSONObject json = new JSONObject(result);
            error_code = json.getInt("error_code");
            message = RegHelper.getJSONString(json, "message");

            // Data is parsed only when error_code is 0 and RegHelper.getJSONObjectText accepts
            // "data". If the code is 0 but that check fails, nothing is parsed and the success
            // branch below still runs with the empty defaults.
            if (error_code == 0 && RegHelper.getJSONObjectText(json, "data")) {
                json = json.getJSONObject("data");

                // On a refresh both lists are cleared first, so the first page replaces the old
                // rows and banners instead of adding to them. Header fields are read only here, so
                // during load-more they stay empty and the header is not rebuilt.
                if (refresh) {
                    datalist.clear();
                    bannerlist.clear();

                    RegHelper.getJSONInt(json, "status");

                    String imgs = RegHelper.getJSONArrayText(json, "imgs");
                    JSONArray jsons = new JSONArray(imgs);
                    for (int i = 0; i < jsons.length(); i++) {
                        // Each image URL becomes a BannerObject with type -1, no link and no
                        // title; BannerAdapter reads only pic.
                        bannerlist.add(new BannerObject(-1, jsons.getString(i), "", "", -1));
                    }

                    peoples = RegHelper.getJSONString(json, "peoples");
                    total_amount = RegHelper.getJSONString(json, "total_amount");
                    amount = RegHelper.getJSONString(json, "amount");
                    title = RegHelper.getJSONString(json, "title");

                    content_title = RegHelper.getJSONString(json, "content_title");
                    content = RegHelper.getJSONString(json, "content");
                    person_amount = RegHelper.getJSONString(json, "person_amount");
                }

                // Rows are appended to datalist for both refresh and load-more.
                String list = RegHelper.getJSONArrayText(json, "list");
                JSONArray jsons = new JSONArray(list);
                for (int i = 0; i < jsons.length(); i++) {
                    JSONObject j = jsons.getJSONObject(i);

                    String picurl = RegHelper.getJSONString(j, "picurl");
                    String left_text = RegHelper.getJSONString(j, "left_text");
                    String right_text = RegHelper.getJSONString(j, "right_text");
                    datalist.add(new ItemObject(picurl, left_text, right_text));
                }

                // Passes the number of rows this page returned to the refresh layout.
                refreshLayout.finishData(jsons.length());
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Any parse failure becomes error_code -1. The message is the network-exception string
            // when result was null and the JSON-exception string otherwise.
            error_code = -1;
            message = getResources().getString(result == null ? R.string.network_exception : R.string.json_exception);
        }

        // The refresh or load-more indicator is ended in every case, success or failure.
        if (refresh) {
            refreshLayout.finishRefreshing();
        } else {
            refreshLayout.finishLoadmore();
        }

        if (error_code == 0) {
            //标题和头部信息
            if (refresh) {
                appTitle.setText(title);
                addHeaderView(bannerlist, peoples, total_amount, amount, content_title, content, person_amount);
            }

            // The adapter is created on the first successful response and reused afterwards;
            // updateData rebinds the same datalist instance and redraws.
            if (mAdapter == null) {
                mAdapter = new ItemAdapter(LayoutInflater.from(this), datalist);
                listView.setAdapter(mAdapter);
            } else {
                mAdapter.updateData(datalist);
            }

            // curr_page moves to the page just loaded only on success; for example, after a
            // refresh it becomes 1.
            curr_page = load_page;

        } else {
            // datalist may have been cleared or partly filled before a parse failure, so the
            // adapter redraws from whatever it now holds.
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }

            // Code 2 drops the stored user and opens the login page; the toast below still shows
            // the server message.
            if (error_code == 2) {
                ((App) getApplication()).setUserData(null);

                Intent intent = new Intent(this, LoginPage.class);
                startActivityForResult(intent, REQUEST_LOGIN);
            }

            doToast(message);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_LOGIN) {
            // Only a successful login that returns an Intent triggers a reload; cancelling leaves
            // the page as it is.
            if (resultCode == RESULT_OK && data != null) {
                refreshLayout.startRefresh();
            }
        }
    }

    /**
     * Adapter for contribution rows. It keeps a reference to the list it is given, not a copy, so
     * changes to the page's datalist appear after notifyDataSetChanged.
     */
    class ItemAdapter extends BaseAdapter {
        List<ItemObject> datalist = null;
        LayoutInflater inflater = null;

        public ItemAdapter(LayoutInflater mInflater, List<ItemObject> _datalist) {
            inflater = mInflater;
            datalist = _datalist;
        }

        public void updateData(List<ItemObject> _datalist) {
            datalist = _datalist;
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
            // A row is inflated only when no recycled view is passed in; child views are looked up
            // again on every bind.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_goodgold_total, null);
            }

            ImageView photoImage = (ImageView) convertView.findViewById(R.id.photoImage);
            TextView msgText = (TextView) convertView.findViewById(R.id.msgText);
            TextView amountText = (TextView) convertView.findViewById(R.id.amountText);

            ItemObject data = datalist.get(position);

            TCUtils.showCirclepicWithUrl(GoodGoldItemDetailPage.this, photoImage, data.picurl, R.drawable.head_photo_default);
            msgText.setText(data.left_text);
            amountText.setText(data.right_text);

            return convertView;
        }
    }

    /**
     * One contribution row holding an avatar URL, left text and right text, each taken as sent by
     * the server.
     */
    class ItemObject {
        String picurl;
        String left_text;
        String right_text;

        public ItemObject(String p, String l, String r) {
            picurl = p;
            left_text = l;
            right_text = r;
        }
    }

    /**
     * Supplies banner image views to UiPagerView. getItem and getItemId return fixed values, so
     * only getCount and getView carry data.
     */
    class BannerAdapter extends BaseAdapter {
        List<BannerObject> bannerlist = null;
        LayoutInflater inflater = null;

        public BannerAdapter(LayoutInflater _inflater, List<BannerObject> _bannerlist) {
            inflater = _inflater;
            bannerlist = _bannerlist;
        }

        @Override
        public int getCount() {
            return bannerlist.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_banner_goodgold, null);
            }

            BannerObject data = bannerlist.get(position);
            ImageView bannerImage = (ImageView) convertView.findViewById(R.id.bannerImage);
            TCUtils.showSquarepicWithUrl(GoodGoldItemDetailPage.this, bannerImage, data.pic, R.drawable.banner_bg);

            return convertView;
        }
    }

    /**
     * This page fills only pic with real data; the other fields get -1 or empty strings.
     */
    class BannerObject {
        int type;
        String pic;
        String url;

        String title;
        int isneedlogin;

        public BannerObject(int _type, String _pic, String _url, String _title, int _isneedlogin) {
            type = _type;
            pic = _pic;
            url = _url;

            title = _title;
            isneedlogin = _isneedlogin;
        }
    }
}
