/*
 * Shows the signed-in user's bookings in a paged pull-to-refresh list and opens the matching
 * screen when a row is tapped. Pull-down calls getConcern(true) and load-more calls
 * getConcern(false); getConcern posts a page request, and onConcernResult parses the reply into
 * datalist, which BespeakAdapter draws. A tap calls getApponitStatus, and its onStatusResult opens
 * either the booking detail page or the live player, depending on the status the server returns.
 * The page counters load_page and curr_page are shared between request and reply. Error code 2
 * clears the stored user and opens login, and onActivityResult reloads the list after a successful
 * login or an OK return from the detail page.
 */
package com.brarador.buddhas.pages;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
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
import com.brarador.buddhas.tencent.LivePlayerActivity;
import com.brarador.buddhas.tencent.base.TCUtils;
import com.brarador.buddhas.utils.RegHelper;
import com.brarador.buddhas.widget.twink.RefreshListenerAdapter;
import com.brarador.buddhas.widget.twink.TwinklingRefreshLayout;
import com.brarador.buddhas.widget.twink.footer.LoadingView;
import com.brarador.buddhas.widget.twink.header.LoadingHView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * 我的预约
 * */
public class MyBespeakPage extends BaseActivity {

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult:
     * REQUEST_LOGIN for the login screen opened from onConcernResult, REQUEST_BOOKING for the
     * booking detail page.
     */
    private static final int REQUEST_LOGIN = 0x01;
    private static final int REQUEST_BOOKING = 0x02;

    TwinklingRefreshLayout refreshLayout = null;
    ListView listView = null;
    BespeakAdapter mAdapter = null;
    /**
     * The list that onConcernResult fills and the adapter reads directly. It is created once in
     * onCreate and afterwards only cleared and appended, so the adapter's reference to it stays
     * valid.
     */
    List<BespeakObject> datalist = null;
    LoadingDialog loadDialog = null;
    ImageView loadImage = null;
    LinearLayout dataLayout = null;
    TextView dataText = null;
    LinearLayout networkLayout = null;
    TextView networkBttn = null;
    /**
     * Pages are numbered from PAGE_FROM. load_page is the page just requested and curr_page is the
     * last page loaded successfully; both start at 0, so a first load-more would ask for page 1.
     */
    int PAGE_FROM = 1;
    int load_page = PAGE_FROM - 1;
    int curr_page = PAGE_FROM - 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_bespeak_page);
        RegHelper.setStatuBarPage(this,findViewById(R.id.statusBarView));
        datalist = new ArrayList<>();
        loadDialog = new LoadingDialog(this);
        ImageView appBack = (ImageView) findViewById(R.id.appBack);
        appBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        TextView appTitle = (TextView) findViewById(R.id.appTitle);
        appTitle.setText("我的预约");
        loadImage = (ImageView) findViewById(R.id.loadImage);
        dataLayout = (LinearLayout) findViewById(R.id.dataLayout);
        dataText = (TextView) findViewById(R.id.dataText);
        networkLayout = (LinearLayout) findViewById(R.id.networkLayout);
        networkBttn = (TextView) findViewById(R.id.networkBttn);
        refreshLayout = (TwinklingRefreshLayout) findViewById(R.id.refreshLayout);
        listView = (ListView) findViewById(R.id.listView);
        networkBttn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retrying from the offline banner runs a pull-to-refresh, which reaches
                // getConcern(true) through the listener set below.
                refreshLayout.startRefresh();
            }
        });
        LoadingHView header = new LoadingHView(this);
        refreshLayout.setHeaderView(header);
        refreshLayout.setFloatRefresh(false);
        // Starts the first load as soon as the page opens.
        refreshLayout.startRefresh();
        LoadingView loadingView = new LoadingView(this);
        refreshLayout.setBottomView(loadingView);
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                getConcern(true);
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                getConcern(false);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The click position is used directly as the index into datalist, so the list must
                // show exactly one row per entry.
                getApponitStatus(datalist.get(i));
            }
        });
    }

    /*
     * 我的预约列表
     * */
    private void getConcern(final boolean refresh) {
        // The offline banner shows only when there is no network. When offline, no request is sent
        // and the spinner is stopped at once, so the layout does not stay in its loading state.
        networkLayout.setVisibility(RegHelper.isNetwork(this) ? View.GONE : View.VISIBLE);
        networkLayout.setBackgroundColor(getResources().getColor(R.color.font_base_white));
        if (!RegHelper.isNetwork(this)) {
            if (refresh) {
                refreshLayout.finishRefreshing();
            } else {
                refreshLayout.finishLoadmore();
            }
        } else {
            JSONObject json = new JSONObject();
            App app = (App) getApplication();
            final UserData user = app.getUserData();
            // A refresh always asks for PAGE_FROM, while load-more asks for the page after the
            // last successful one; for example, curr_page 2 gives page 3. curr_page is not
            // advanced here, so a failed load-more asks for the same page again next time.
            load_page = refresh ? PAGE_FROM : curr_page + 1;
            try {
                // Without a signed-in user, an empty userid and token are sent, and the server's
                // reply decides what happens next, such as error code 2.
                json.put("userid", user == null ? "" : user.getUserid());
                json.put("token", user == null ? "" : user.getToken());
                json.put("page", load_page);
            } catch (Exception e) {
                e.printStackTrace();
            }
            HttpRequest.getInstance().executePost(false, Constants.API_BOOKING_LIST, json, new HttpRequest.ResultListener() {
                @Override
                public void onRightResult(String result) {
                    onConcernResult(result, refresh);
                }

                @Override
                public void onErrorResult(String error) {
                    // Passing null makes the JSONObject constructor below throw, and the catch
                    // turns that into the network-exception message.
                    onConcernResult(null, refresh);
                }
            });
        }
    }

    private void onConcernResult(String result, boolean refresh) {
        // The reply is processed only while load_page is still PAGE_FROM or the page after
        // curr_page. Once a success sets curr_page to load_page, another callback for that page
        // fails the test: load_page 2 with curr_page 2 gives 2 != 1 and 2 != 3, so it is ignored.
        // Replies for page 1 always pass.
        if (load_page == PAGE_FROM || load_page == curr_page + 1) {
            int error_code = -1;
            String message = "";
            try {
                JSONObject json = new JSONObject(result);
                error_code = json.getInt("error_code");
                message = RegHelper.getJSONString(json, "message");
                if (error_code == 0) {
                    // A refresh drops the old rows only after the server reports success, so a
                    // failed refresh keeps the rows already shown.
                    if (refresh) {
                        datalist.clear();
                    }
                    JSONArray array = new JSONArray(RegHelper.getJSONArrayText(json, "data"));
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject json_child = array.getJSONObject(i);
                        BespeakObject concern = new BespeakObject(RegHelper.getJSONInt(json_child, "uid"),
                                RegHelper.getJSONString(json_child, "liveid"),
                                RegHelper.getJSONString(json_child, "name"),
                                RegHelper.getJSONString(json_child, "username"),
                                RegHelper.getJSONString(json_child, "nickname"),
                                RegHelper.getJSONString(json_child, "picurl"),
                                RegHelper.getJSONString(json_child, "introduction"),
                                RegHelper.getJSONString(json_child, "start_time"),
                                RegHelper.getJSONInt(json_child, "status"),
                                RegHelper.getJSONString(json_child, "booking_time"),
                                RegHelper.getJSONString(json_child, "booking_nums"));
                        datalist.add(concern);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any parse failure, including a missing error_code, counts as an error. A null
                // result means the request failed; otherwise the body was not valid JSON.
                error_code = -1;
                message = getResources().getString(result == null ? R.string.network_exception : R.string.json_exception);
            }
            // The refresh or load-more spinner is stopped on every outcome, success or error.
            if (refresh) {
                refreshLayout.finishRefreshing();
            } else {
                refreshLayout.finishLoadmore();
            }
            if (error_code == 0) {
                // The empty-state view shows only when no rows are loaded at all.
                dataLayout.setVisibility(datalist.size() > 0 ? View.GONE : View.VISIBLE);
                dataText.setText("暂无内容");
                // The adapter is created on the first successful reply; after that it is only
                // notified, because it already holds the same datalist.
                if (mAdapter == null) {
                    mAdapter = new BespeakAdapter(this, datalist);
                    listView.setAdapter(mAdapter);
                } else {
                    mAdapter.updateListData(datalist);
                }
                // curr_page advances only on success, which both the next load-more and the check
                // at the top of this method rely on.
                curr_page = load_page;
            } else {
                // The stored user is cleared and login is opened for a result; onActivityResult
                // reloads the list if login reports success.
                if (error_code == 2) {//重新登录
                    App main = (App) getApplication();
                    main.setUserData(null);
                    Intent intent2 = new Intent(this, LoginPage.class);
                    startActivityForResult(intent2, REQUEST_LOGIN);
                }
                doToast(message);
            }
        }
    }

    /*
     * 获取预约状态
     * */
    private void getApponitStatus(final BespeakObject data) {
        // When offline, a toast is shown and no status request is sent.
        if (!RegHelper.isNetwork(this)) {
            doToast(R.string.no_network);
        } else {
            JSONObject json = new JSONObject();
            App app = (App) getApplication();
            final UserData user = app.getUserData();
            try {
                json.put("userid", user == null ? "" : user.getUserid());
                json.put("token", user == null ? "" : user.getToken());
                // Only the tapped booking's liveid is sent, and its current status is asked of the
                // server rather than taken from the list row.
                json.put("liveid", data.liveid);
            } catch (Exception e) {
                e.printStackTrace();
            }
            HttpRequest.getInstance().executePost(false, Constants.API_BOOKING_STATUS, json, new HttpRequest.ResultListener() {
                @Override
                public void onRightResult(String result) {
                    onStatusResult(result);
                }

                @Override
                public void onErrorResult(String error) {
                    onStatusResult(null);
                }
            });
        }
    }

    private void onStatusResult(String result) {
        // The defaults of -1 mean that an error_code 0 reply without a data object leaves status
        // at -1, which matches neither branch below, so nothing opens and no toast is shown.
        int error_code = -1;
        int status = -1;
        int liveid = 0;
        int screen_mode = -1;
        String message = "";
        try {
            JSONObject json = new JSONObject(result);
            error_code = json.getInt("error_code");
            message = RegHelper.getJSONString(json, "message");
            // data is read only when error_code is 0 and RegHelper reports a data object.
            if (error_code == 0 && RegHelper.getJSONObjectText(json, "data")) {
                json = json.getJSONObject("data");
                status = RegHelper.getJSONInt(json, "status");
                // Here liveid is read as an int, unlike the string liveid kept in BespeakObject.
                liveid = RegHelper.getJSONInt(json, "liveid");
                screen_mode = RegHelper.getJSONInt(json, "screen_mode");
            }
        } catch (Exception e) {
            e.printStackTrace();
            error_code = -1;
            message = getResources().getString(result == null ? R.string.network_exception : R.string.json_exception);
        }
        // Only status 0 and 1 open a page; status 2, which the adapter shows as ended, and any
        // other value do nothing.
        if (error_code == 0) {
            if (status == 0) {//未开始直播,跳转至预约详情页
                Intent intent = new Intent(this, BespeakDetailsPage.class);
                intent.putExtra("liveid", liveid);
                // Opened for a result, so that a RESULT_OK return refreshes the list in
                // onActivityResult.
                startActivityForResult(intent, REQUEST_BOOKING);
            } else if (status == 1) {//直播中,预约id当做的主播id给了直播页面
                Intent intent = new Intent(this, LivePlayerActivity.class);
                intent.putExtra("pusher_id", liveid);
                // The cover, group and play URL are sent empty; only the id and screen_mode come
                // from the reply.
                intent.putExtra("cover_pic", "");
                intent.putExtra("group_id", "");
                intent.putExtra("play_url", "");
                intent.putExtra("screen_mode", screen_mode);
                startActivity(intent);
            }
        } else {
            if (error_code == 2) {//重新登录
                App main = (App) getApplication();
                main.setUserData(null);
                Intent intent2 = new Intent(this, LoginPage.class);
                // Unlike the list path, login is started here without a result, so a successful
                // login does not reload this page by itself.
                startActivity(intent2);
            }
            doToast(message);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloads after login only when the login page returns RESULT_OK together with a true
        // "login" extra.
        if (requestCode == REQUEST_LOGIN && resultCode == RESULT_OK && data != null) {
            if (data.getBooleanExtra("login", false)) {
                refreshLayout.startRefresh();
            }
        }
        // Any RESULT_OK return from the booking detail page reloads the list from page one.
        if (requestCode == REQUEST_BOOKING && resultCode == RESULT_OK) {
            refreshLayout.startRefresh();
        }
    }

    /**************************************************
     * @说明 我的预约数据对象
     **************************************************/
    private class BespeakObject {

        int uid;
        String liveid;//预约码
        String name;
        String username;
        String nickname;
        String picurl;//主播头像
        String introduction;//预约主题
        String start_time;// 开始时间
        /**
         * The adapter draws 0, 1 and 2 as not started, live and ended, each in its own color.
         */
        int status;//预约状态
        String booking_time;//预约创建时间
        /**
         * Kept as text and shown in the row followed by the booked-count suffix.
         */
        String booking_nums;//预约人数

        public BespeakObject(int uid, String liveid, String name, String username, String nickname, String picurl,
                             String introduction, String start_time, int status, String booking_time, String booking_nums) {
            this.uid = uid;
            this.liveid = liveid;
            this.name = name;
            this.username = username;
            this.nickname = nickname;
            this.picurl = picurl;
            this.introduction = introduction;
            this.start_time = start_time;
            this.status = status;
            this.booking_time = booking_time;
            this.booking_nums = booking_nums;
        }
    }

    /**************************************************
     * @说明 我的预约列表适配器
     **************************************************/
    class BespeakAdapter extends BaseAdapter {

        Context context = null;
        /**
         * The page passes its own datalist here, so this is the same object that onConcernResult
         * fills.
         */
        List<BespeakObject> datalist = null;

        public BespeakAdapter(Context context, List<BespeakObject> datalist) {
            this.context = context;
            this.datalist = datalist;
        }

        /**
         * Replaces the list reference and redraws. Because the page always passes its own
         * datalist, in practice this only triggers the redraw.
         */
        public void updateListData(List<BespeakObject> datalist) {
            this.datalist = datalist;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // A null list shows zero rows instead of throwing.
            return datalist == null ? 0 : datalist.size();
        }

        @Override
        public Object getItem(int i) {
            return datalist.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row position also serves as the item id.
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A row is inflated only when no recycled view is given, and its child views are
            // stored in a ViewHolder tag so recycled rows skip the findViewById lookups.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(this.context).inflate(R.layout.item_my_bespeak, null);
                holder.anchorImage = (ImageView) convertView.findViewById(R.id.anchorImage);
                holder.nameText = (TextView) convertView.findViewById(R.id.nameText);
                holder.viewsText = (TextView) convertView.findViewById(R.id.viewsText);
                holder.contentText = (TextView) convertView.findViewById(R.id.contentText);
                holder.timeText = (TextView) convertView.findViewById(R.id.timeText);
                holder.statusText = (TextView) convertView.findViewById(R.id.statusText);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            BespeakObject concern = datalist.get(position);
            // Loads the anchor picture as a circle, with the default head image as the fallback.
            TCUtils.showCirclepicWithUrl(getApplication(), holder.anchorImage, concern.picurl, R.drawable.head_photo_default);
            holder.nameText.setText(concern.nickname);
            holder.viewsText.setText(concern.booking_nums+"人预约");
            holder.contentText.setText(concern.introduction);
            holder.timeText.setText("开始时间:  " + concern.start_time);
            // A status other than 0, 1 or 2 leaves statusText with the text and color it already
            // had on the recycled view.
            if (concern.status == 0) {
                holder.statusText.setText("未开始");
                holder.statusText.setTextColor(getResources().getColor(R.color.colorfc9153));
            } else if (concern.status == 1) {
                holder.statusText.setText("直播中");
                holder.statusText.setTextColor(getResources().getColor(R.color.color42a4ff));
            } else if (concern.status == 2) {
                holder.statusText.setText("已结束");
                holder.statusText.setTextColor(getResources().getColor(R.color.colorff525d));
            }
            return convertView;
        }


        /**
         * Holds one row's child views and is attached to the row through setTag.
         */
        class ViewHolder {
            public ImageView anchorImage;
            public TextView nameText;
            public TextView viewsText;
            public TextView contentText;
            public TextView timeText;
            public TextView statusText;
        }

    }

}
