/*
 * Shows a list of topics below a header of latest news items. A single POST to
 * Constants.API_HOME_SPECIAL loads both, parsed from the zixun and zhuanti arrays of its data
 * object. A fetch starts from initData, a pull-down refresh, the reload button or a
 * MESSAGE_SPECIAL_DATA broadcast. onSpecialResult rebuilds both lists, fills the header through
 * addHeaderView, then sets up the topic adapter. Tapping a topic opens one of three pages chosen
 * by template_id. Tapping a news item opens a details page with zhuanti_id 0, and the
 * MESSAGE_SPECIAL_NEWS_DATA receiver needs that same value before it copies a new view count back.
 */
package com.brarador.buddhas.pages;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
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
import com.brarador.buddhas.tencent.base.TCUtils;
import com.brarador.buddhas.tools.GlideRoundTransformation;
import com.brarador.buddhas.utils.AppUtils;
import com.brarador.buddhas.utils.RegHelper;
import com.brarador.buddhas.widget.WrapListView;
import com.brarador.buddhas.widget.twink.RefreshListenerAdapter;
import com.brarador.buddhas.widget.twink.TwinklingRefreshLayout;
import com.brarador.buddhas.widget.twink.footer.LoadingView;
import com.brarador.buddhas.widget.twink.header.LoadingHView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentSpecial extends ScrollAbleFragment {

    Activity baseActivity = null;
    App appDefault = null;
    int widthPixels = 1080;

    // 广播接收器
    BaseBroadcastReceiver mReceiver = null;

    // 下拉刷新，上拉加载
    TwinklingRefreshLayout refreshLayout = null;
    ListView listView = null;
    ImageView loadImage = null;
    LinearLayout dataLayout = null;
    TextView dataText = null;
    LinearLayout networkLayout = null;
    TextView networkBttn = null;

    /**
     * Stays null until the first result; getSpecialData uses null versus empty to decide whether
     * to touch the no-network layout.
     */
    List<SprcialObject> speciallist = null;
    SpecialAdapter mAdapter = null;

    /**
     * Inflated once by addHeaderView, together with the four views below it, so all five stay null
     * until the first successful result.
     */
    View headerView = null;
    FrameLayout newsTitleFrame = null;
    TextView newsAllText = null;
    WrapListView wrapListview = null;
    TextView specialTitelText = null;

    /**
     * Replaced by a new list on every result; the receiver edits items in place and then hands
     * this list to the news adapter.
     */
    List<NewsObject> newslist = null;
    NewsAdapter newsAdapter = null;


    public FragmentSpecial() {
        super();
    }

    public static FragmentSpecial newInstance(int position) {

        FragmentSpecial f = new FragmentSpecial();
        f.setForceLoad(true, 1000);
        return f;
    }

    @Override
    public View getScrollableView() {
        // Handed to the base class as the scrollable content; it holds both the news header and
        // the topic rows.
        return listView;
    }

    @Override
    protected View initViews(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_special, null);
        baseActivity = getActivity();
        appDefault = (App) baseActivity.getApplication();
        widthPixels = baseActivity.getResources().getDisplayMetrics().widthPixels;

        // 广播接收器
        mReceiver = new BaseBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(App.MESSAGE_SPECIAL_NEWS_DATA);
        filter.addAction(App.MESSAGE_SPECIAL_DATA);
        // Both actions share one receiver, which onDestroy unregisters from the activity captured
        // above.
        baseActivity.registerReceiver(mReceiver, filter);

        // 下拉刷新，上拉加载
        refreshLayout = (TwinklingRefreshLayout) v.findViewById(R.id.refreshLayout);
        listView = (ListView) v.findViewById(R.id.listView);
        loadImage = (ImageView) v.findViewById(R.id.loadImage);
        dataLayout = (LinearLayout) v.findViewById(R.id.dataLayout);
        dataText = (TextView) v.findViewById(R.id.dataText);
        networkLayout = (LinearLayout) v.findViewById(R.id.networkLayout);
        networkBttn = (TextView) v.findViewById(R.id.networkBttn);

        LoadingHView header = new LoadingHView(baseActivity);
        refreshLayout.setHeaderView(header);
        refreshLayout.setFloatRefresh(false);
        LoadingView loadingView = new LoadingView(baseActivity);
        refreshLayout.setBottomView(loadingView);
        // Only pull-down refresh is used; a bottom loading view is set, but load-more stays off.
        refreshLayout.setEnableLoadmore(false); //禁止上拉加载

        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                // Each pull reruns the full fetch; finishRefreshing in getSpecialData or
                // onSpecialResult closes the header again.
                getSpecialData();
            }
        });

        // 重新加载
        networkBttn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reload is started through the refresh layout rather than by calling
                // getSpecialData here.
                refreshLayout.startRefresh();
            }
        });

        return v;
    }

    @Override
    public void initVariables(Bundle bundle) {

    }

    @Override
    protected void initData() {

        // The first fetch runs when the base class initializes data; later fetches come from
        // refresh and broadcasts.
        getSpecialData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        baseActivity.unregisterReceiver(mReceiver);
    }

    /*********************************** 数据处理 ***********************************/

    private void addHeaderView(List<NewsObject> newlist, List<SprcialObject> speciallist) {

        // The header is added only once; later results change only visibility and data, so the
        // list never gets a second header.
        if(headerView == null) {
            headerView = LayoutInflater.from(baseActivity).inflate(R.layout.header_fragment_special, null);
            newsTitleFrame = (FrameLayout) headerView.findViewById(R.id.newsTitleFrame);
            newsAllText = (TextView) headerView.findViewById(R.id.newsAllText);
            wrapListview = (WrapListView) headerView.findViewById(R.id.wrapListview);
            specialTitelText = (TextView) headerView.findViewById(R.id.specialTitelText);

            // On the first result this runs before listView.setAdapter in onSpecialResult, an
            // order that older ListView versions require for header views.
            listView.addHeaderView(headerView);
        }

        // Both news views hide together when no news came back, e.g. an empty zixun array leaves
        // only the topic title visible.
        wrapListview.setVisibility(newlist.size() > 0 ? View.VISIBLE : View.GONE);
        newsTitleFrame.setVisibility(newlist.size() > 0 ? View.VISIBLE : View.GONE);

        // The news adapter is created on the first call and afterwards only given the new list.
        if(newsAdapter == null) {
            newsAdapter = new NewsAdapter(LayoutInflater.from(baseActivity), newlist);
            wrapListview.setAdapter(newsAdapter);
        }
        else {
            newsAdapter.updateData(newlist);
        }

        specialTitelText.setVisibility(speciallist.size() > 0 ? View.VISIBLE : View.GONE);

        // 全部新闻
        newsAllText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(baseActivity, NewsListPage.class);
                startActivity(intent);
            }
        });
    }


    // 刷新专题列表
    private void getSpecialData() {

        // The time is recorded before the attach check, so even a skipped call updates it.
        lastRefreshTime = System.currentTimeMillis();
        if(!isAdded() || getActivity() == null) {
            return;
        }
        // The no-network layout is toggled only after an earlier result left the topic list empty.
        // On the first load speciallist is still null, so the layout is left alone. E.g. an empty
        // list with no network shows it, and with network it is hidden before the request.
        if(speciallist != null && speciallist.size() <= 0) {
            networkLayout.setVisibility(RegHelper.isNetwork(baseActivity) ? View.GONE : View.VISIBLE);
        }

        // Without network no request is sent, but the refresh header is still closed.
        if(!RegHelper.isNetwork(baseActivity)) {
            refreshLayout.finishRefreshing();
            return;
        }

        JSONObject json = new JSONObject();
        // The request body is an empty JSON object; both callbacks go to onSpecialResult, the
        // error one passing null.
        HttpRequest.getInstance().executePost(true, Constants.API_HOME_SPECIAL, json, new HttpRequest.ResultListener() {
            @Override
            public void onRightResult(String response) {
                onSpecialResult(response);
            }

            @Override
            public void onErrorResult(String errorMsg) {
                onSpecialResult(null);
            }
        });
    }

    // 专题返回结果
    private void onSpecialResult(String response) {

        // A response that arrives after the fragment is detached is dropped, since the views and
        // resources below need the activity.
        if(!isAdded() || getActivity() == null) {
            return;
        }

        int error_code = -1;
        String message = "";
        // Both lists are replaced before parsing, so a failure leaves them empty rather than
        // holding the previous result.
        newslist = new ArrayList<NewsObject>();
        speciallist = new ArrayList<SprcialObject>();

        try {
            // A null response makes this constructor throw, which sends control to the catch
            // below.
            JSONObject json = new JSONObject(response);
            error_code = json.getInt("error_code");
            message = RegHelper.getJSONString(json, "message");

            if (error_code == 0) {
                // Without a data object error_code stays 0 and both lists stay empty, so the
                // empty-data layout appears.
                if (RegHelper.getJSONObjectText(json, "data")) {
                    json = json.getJSONObject("data");

                    // zixun entries become the news rows in the header; the zhuanti entries below
                    // become the topic rows.
                    JSONArray array = new JSONArray(RegHelper.getJSONArrayText(json, "zixun"));
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.getJSONObject(i);
                        int id = RegHelper.getJSONInt(obj, "id");
                        String title = RegHelper.getJSONString(obj, "title");
                        String picurl = RegHelper.getJSONString(obj, "picurl");
                        String fromsource = RegHelper.getJSONString(obj, "fromsource");
                        String addtime = RegHelper.getJSONString(obj, "addtime");
                        String views = RegHelper.getJSONString(obj, "views");
                        String linkurl = RegHelper.getJSONString(obj, "linkurl");

                        newslist.add(new NewsObject(id, title, picurl, fromsource, addtime, views, linkurl));
                    }

                    JSONArray array1 = new JSONArray(RegHelper.getJSONArrayText(json, "zhuanti"));
                    for (int i = 0; i < array1.length(); i++) {
                        JSONObject obj = array1.getJSONObject(i);
                        int id = RegHelper.getJSONInt(obj, "id");
                        int template_id = RegHelper.getJSONInt(obj, "template_id");
                        String title = RegHelper.getJSONString(obj, "title");
                        String content = RegHelper.getJSONString(obj, "content");
                        String picurl = RegHelper.getJSONString(obj, "picurl");
                        String linkurl = RegHelper.getJSONString(obj, "linkurl");

                        speciallist.add(new SprcialObject(id, template_id, title, content, picurl, linkurl));
                    }
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            error_code = -1;
            // The message depends on the cause: a null response gives network_exception, and any
            // other failure, such as bad JSON or a missing error_code, gives json_exception.
            // error_code -1 then leads to the toast.
            message = getResources().getString(response == null ? R.string.network_exception : R.string.json_exception);
        }

        // Runs on every path past the attach check, success or failure.
        refreshLayout.finishRefreshing();

        if(error_code == 0) {

            // The empty-data layout shows only when both lists are empty, e.g. 0 news and 3 topics
            // keeps it hidden.
            dataLayout.setVisibility(newslist.size() <= 0 && speciallist.size() <= 0? View.VISIBLE : View.GONE);

            // The header is filled before the topic adapter is first set; see addHeaderView.
            addHeaderView(newslist, speciallist);

            if(mAdapter == null) {
                mAdapter = new SpecialAdapter(LayoutInflater.from(baseActivity), speciallist);
                listView.setAdapter(mAdapter);
            }
            else {
                mAdapter.updateAdapter(speciallist);
            }
        }
        else if(error_code == 2) {
            App app = (App) baseActivity.getApplication();
            // error_code 2 clears the app's user data and shows no toast.
            app.setUserData(null);
        }
        else {
            // Any other code, including -1 from the catch, shows the message chosen above.
            Toast.makeText(baseActivity, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * *********************************** 列表Adapter ***********************************
     */

    // 专题
    class SpecialAdapter extends BaseAdapter {

        LayoutInflater inflater;
        List<SprcialObject> datalist;

        public SpecialAdapter(LayoutInflater inflater, List<SprcialObject> datalist) {
            this.inflater = inflater;
            this.datalist = datalist;
        }

        public void updateAdapter(List<SprcialObject> datalist) {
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
        public View getView(final int position, View convertView, ViewGroup parent) {

            // Rows are recycled, so every field below is rebound to keep a reused row from showing
            // another position's data.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_fragment_special, null);
            }

            View lineView = convertView.findViewById(R.id.lineView);
            ImageView pictureImage = (ImageView) convertView.findViewById(R.id.pictureImage);
            TextView titleText = (TextView) convertView.findViewById(R.id.titleText);
            TextView contentText = (TextView) convertView.findViewById(R.id.contentText);
            final SprcialObject data = datalist.get(position);

            TCUtils.showSquarepicWithUrl(baseActivity, pictureImage, data.picurl, R.drawable.image_default_xiuxing_banner);
            // The title view is cleared rather than filled, so topic rows show the picture and
            // content only.
            titleText.setText("");
            contentText.setText(data.content);

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener captures this row's object, so a recycled view opens the topic
                    // it currently shows.
                    setLivePlay(data);
                }
            });

            return convertView;
        }
    }

    // 专题数据
    class SprcialObject {
        int id;
        int template_id;
        String title;
        String content;
        String picurl;
        String linkurl;

        public SprcialObject(int id, int template_id, String title, String content, String picurl, String linkurl) {
            this.id = id;
            this.template_id = template_id;
            this.title = title;
            this.content = content;
            this.picurl = picurl;
            this.linkurl = linkurl;
        }
    }

    // 打开专题，按模板选择页面
    private void setLivePlay(SprcialObject data) {
        // A null topic does nothing.
        if(data == null) {
            return;
        }

        // The entrance event is logged before navigation, whatever the template.
        AppUtils.onUmengEvent(getContext(), "live_entrance", "enter_name", "专题");
        // template_id 1 and 2 open their own pages with the topic id as zhuanti_id; any other
        // value opens linkurl in WebViewPage, keyed by id.
        if(data.template_id == 1) {
            Intent intent = new Intent(baseActivity, SpecialOnePage.class);
            intent.putExtra("title", data.title);
            intent.putExtra("zhuanti_id", data.id);
            startActivity(intent);
        }
        else if(data.template_id == 2) {
            Intent intent = new Intent(baseActivity, SpecialTwoPage.class);
            intent.putExtra("title", data.title);
            // Only template 2 also receives the content text.
            intent.putExtra("content", data.content);
            intent.putExtra("zhuanti_id", data.id);
            startActivity(intent);
        }
        else {
            Intent intent = new Intent(baseActivity, WebViewPage.class);
            intent.putExtra("id", data.id);
            intent.putExtra("title", data.title);
            intent.putExtra("url", data.linkurl);
            startActivity(intent);
        }
    }

    // 最新资讯
    private class NewsAdapter extends BaseAdapter {

        LayoutInflater inflater;
        List<NewsObject> datalist;

        public NewsAdapter(LayoutInflater inflater, List<NewsObject> datalist) {
            this.inflater = inflater;
            this.datalist = datalist;
        }

        public void updateData(List<NewsObject> datalist) {
            this.datalist = datalist;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return datalist.size();
        }

        @Override
        public Object getItem(int position) {
            // getItem and getItemId carry no data; rows are used only through getView and their
            // click listeners.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if(convertView == null) {
                convertView = inflater.inflate(R.layout.item_special_news, null);
            }

            View lineView = convertView.findViewById(R.id.lineView);
            TextView titleText = (TextView) convertView.findViewById(R.id.titleText);
            TextView fromText = (TextView) convertView.findViewById(R.id.fromText);
            TextView timesText = (TextView) convertView.findViewById(R.id.timesText);
            TextView viewsText = (TextView) convertView.findViewById(R.id.viewsText);

            ImageView pictureImage = (ImageView) convertView.findViewById(R.id.pictureImage);

            // The divider is hidden on the first row only, so lines appear between rows but not
            // above the first one.
            lineView.setVisibility(position == 0 ? View.GONE : View.VISIBLE);

            final NewsObject data = datalist.get(position);
            TCUtils.showTopCirclepicWithUrl(baseActivity, pictureImage, data.picurl, R.drawable.image_default_audio,
                    16, GlideRoundTransformation.CornerType.ALL);
            titleText.setText(data.title);
            // A null or empty source shows as blank text.
            fromText.setText(TextUtils.isEmpty(data.fromsource) ? "" : data.fromsource);
            timesText.setText(data.addtime);
            viewsText.setText(data.views);

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setItemNewsClick(data);
                }
            });

            return convertView;
        }
    }

    // 最新资讯数据
    class NewsObject {

        int id;
        String title;
        String picurl;
        String fromsource;
        String addtime;
        String views;
        String linkurl;

        public NewsObject(int id, String title, String picurl, String fromsource, String addtime, String views, String linkurl) {
            this.id = id;
            this.title = title;
            this.picurl = picurl;
            this.fromsource = fromsource;
            this.addtime = addtime;
            this.views = views;
            this.linkurl = linkurl;
        }
    }

    // 最新资讯新闻
    private void setItemNewsClick(NewsObject data) {
        Intent intent = new Intent(baseActivity, SpecialTwoDetailsPage.class);
        // zhuanti_id 0 marks a news item opened from this header; the receiver below updates news
        // counts only for broadcasts carrying 0.
        intent.putExtra("zhuanti_id", 0);
        intent.putExtra("id", data.id);
        startActivity(intent);
    }

    /******************************* 接受广播消息 *******************************/

    class BaseBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals(App.MESSAGE_SPECIAL_NEWS_DATA)) {

                int zhuanti_id = intent.getIntExtra("zhuanti_id", 0);
                int id = intent.getIntExtra("id", 0);
                int commentNum = intent.getIntExtra("commentNum", 0);
                String views = intent.getStringExtra("views");

                // Only a zhuanti_id of 0 with a nonzero id touches the news list, which must
                // already hold items. E.g. zhuanti_id 0, id 42 and views "120" update every news
                // item with id 42.
                if(zhuanti_id == 0 && id != 0 && newslist != null && newslist.size() > 0) {
                    for(NewsObject data : newslist) {
                        if(id == data.id) {
                            // An empty or missing views extra keeps the old count.
                            if(!TextUtils.isEmpty(views)) {
                                data.views = views;
                            }
                        }
                    }

                    // The header list is refreshed once, after all matching items are updated.
                    newsAdapter.updateData(newslist);
                }
            }

            if (intent.getAction().equals(App.MESSAGE_SPECIAL_DATA)) {
                // Refetches both lists from the server, the same path as a pull-down refresh.
                getSpecialData();
            }

        }
    }
}
