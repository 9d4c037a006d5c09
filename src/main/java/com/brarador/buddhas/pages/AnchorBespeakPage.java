/*
 * Lists the bookings the current user has published, loaded page by page from
 * Constants.API_BOOKING_FABULIST into a pull-to-refresh ListView. Refresh and load-more gestures
 * both go through getBespeakData, which posts the user id, token and page number. onBespeakResult
 * parses the reply into the shared datalist, updates the adapter and advances curr_page. An
 * error_code of 2 drops the stored user and opens LoginPage. Returning with RESULT_OK from login
 * or from a booking's detail page restarts the refresh.
 */
package com.brarador.buddhas.pages;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class AnchorBespeakPage extends BaseActivity {

    /**
     * Request codes that tell apart the two screens whose results onActivityResult handles.
     */
    private final static int REQUEST_LOGIN = 1;
    private final static int REQUEST_BOOKING = 2;

    TwinklingRefreshLayout refreshLayout = null;
    ListView listView = null;
    BespeakAdapter concernAdapter = null;
    List<BespeakObject> datalist = null;

    LoadingDialog loadDialog = null;
    ImageView loadImage = null;
    LinearLayout dataLayout = null;
    TextView dataText = null;
    LinearLayout networkLayout = null;
    TextView networkBttn = null;

    /**
     * Paging state: PAGE_FROM is the first server page, curr_page is the last page successfully
     * shown, and load_page is the page most recently requested. Both start at 0, one below
     * PAGE_FROM, so no page counts as loaded yet.
     */
    int PAGE_FROM = 1;
    int load_page = PAGE_FROM-1;
    int curr_page = PAGE_FROM-1;

    /**
     * Opens the detail screen for a tapped row, passing its liveid and a comeTye of 1. A RESULT_OK
     * return restarts the refresh.
     */
    private void setRosterOpen(BespeakObject data) {
        Intent intent = new Intent(this, BespeakDetailsPage.class);
        intent.putExtra("liveid",data.liveid);
        intent.putExtra("comeTye",1);
        startActivityForResult(intent, REQUEST_BOOKING);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.anchor_bespeak_page);

        RegHelper.setStatuBarPage(this, findViewById(R.id.statusBarView));

        //initial object
        loadDialog = new LoadingDialog(this);
        // Created once and never replaced. The adapter keeps this same list, so later loads change
        // it in place.
        datalist = new ArrayList<>();

        //initial view
        ImageView appBack = (ImageView)findViewById(R.id.appBack);
        appBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView appTitle = (TextView)findViewById(R.id.appTitle);
        appTitle.setText("我发布的预约");

        loadImage = (ImageView)findViewById(R.id.loadImage);
        dataLayout = (LinearLayout)findViewById(R.id.dataLayout);
        dataText = (TextView)findViewById(R.id.dataText);
        networkLayout = (LinearLayout)findViewById(R.id.networkLayout);
        networkBttn = (TextView)findViewById(R.id.networkBttn);

        refreshLayout = (TwinklingRefreshLayout)findViewById(R.id.refreshLayout);
        listView = (ListView)findViewById(R.id.listView);

        LoadingHView header = new LoadingHView(this);
        refreshLayout.setHeaderView(header);
        refreshLayout.setFloatRefresh(false);
        refreshLayout.startRefresh();

        LoadingView loadingView = new LoadingView(this);
        refreshLayout.setBottomView(loadingView);
        // onRefresh reloads from the first page and onLoadMore asks for the next one. Each path
        // ends in finishRefreshing or finishLoadmore, so the matching indicator stops.
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                getBespeakData(true);
            }
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                getBespeakData(false);
            }
        });

        // The retry button calls the same startRefresh used on creation and after login.
        networkBttn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshLayout.startRefresh();
            }
        });
    }

    private void getBespeakData(final boolean refresh) {

        // The no-network banner is recomputed on every load attempt, so it disappears once a later
        // attempt finds a connection.
        networkLayout.setVisibility(RegHelper.isNetwork(this) ? View.GONE : View.VISIBLE);
        networkLayout.setBackgroundColor(getResources().getColor(R.color.font_base_white));

        // Without a network no request is sent, but the pending refresh or load-more indicator is
        // still closed so the list is not left in the loading state.
        if (!RegHelper.isNetwork(this)) {
            if (refresh) {
                refreshLayout.finishRefreshing();
            } else {
                refreshLayout.finishLoadmore();
            }
        } else {
            JSONObject json = new JSONObject();
            App app = (App) getApplication();
            UserData user = app.getUserData();
            // Refresh always asks for PAGE_FROM; load-more asks for one past the last shown page,
            // e.g. curr_page 2 gives load_page 3. load_page is set before the request so
            // onBespeakResult can check it.
            load_page = (refresh) ? PAGE_FROM : curr_page + 1;
            try {
                // A logged-out user sends empty userid and token strings instead of leaving the
                // keys out.
                json.put("userid", (user == null) ? "" : user.getUserid());
                json.put("token", (user == null) ? "" : user.getToken());
                json.put("page", load_page);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Both callbacks go into onBespeakResult. The error path passes null, so parsing fails
            // and the network message is shown.
            HttpRequest.getInstance().executePost(false, Constants.API_BOOKING_FABULIST, json, new HttpRequest.ResultListener() {
                @Override
                public void onRightResult(String response) {
                    onBespeakResult(response, refresh);
                }

                @Override
                public void onErrorResult(String errorMsg) {
                    onBespeakResult(null, refresh);
                }
            });
        }
    }
    public void onBespeakResult(String response,boolean refresh) {
        // Handles the reply only while load_page is the first page or exactly one past curr_page.
        // For example, with curr_page 2 a reply is processed when load_page is 1 or 3; otherwise
        // it is ignored and the indicators are left as they are.
        if (load_page == PAGE_FROM || load_page == curr_page + 1) {
            int error_code = -1;
            String message = "";
            try {
                // A null response makes this throw, and the catch below turns it into
                // network_exception. Any other parse failure gives json_exception.
                JSONObject json = new JSONObject(response);
                error_code = json.getInt("error_code");
                message = RegHelper.getJSONString(json, "message");
                if (error_code == 0) {
                    // Only a successful refresh empties the list, so a failed refresh keeps the
                    // rows already shown. Load-more just appends.
                    if (refresh) {
                        datalist.clear();
                    }
                    JSONArray array = new JSONArray(RegHelper.getJSONArrayText(json, "data"));
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject child = array.getJSONObject(i);
                        datalist.add(new BespeakObject(
                                RegHelper.getJSONInt(child, "uid"),
                                RegHelper.getJSONInt(child, "liveid"),
                                RegHelper.getJSONString(child, "introduction"),
                                RegHelper.getJSONString(child, "start_time"),
                                RegHelper.getJSONString(child, "video_url"),
                                RegHelper.getJSONString(child, "video_img"),
                                RegHelper.getJSONInt(child, "booking_nums")
                        ));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                error_code = -1;
                message = getResources().getString((response == null) ? R.string.network_exception : R.string.json_exception);
            }
            // The indicator is closed whether the reply succeeded or not.
            if (refresh) {
                refreshLayout.finishRefreshing();
            } else {
                refreshLayout.finishLoadmore();
            }

            if (error_code == 0) {
                // Shows the empty-state panel with its fixed text when no rows exist after this
                // page.
                dataLayout.setVisibility((datalist.size() > 0) ? View.GONE : View.VISIBLE);
                dataText.setText("暂无发布预约");
                // The adapter is created on the first successful load. Later loads only notify it,
                // since it already holds the same list.
                if (concernAdapter == null) {
                    concernAdapter = new BespeakAdapter(this, datalist);
                    listView.setAdapter(concernAdapter);
                } else {
                    concernAdapter.updateListData(datalist);
                }
                // curr_page advances only on success, so a failed load-more asks for the same page
                // again next time.
                curr_page = load_page;
            } else {
                // error_code 2 clears the stored user and opens LoginPage. The message toast is
                // shown in every error case, including this one.
                if (error_code == 2) {
                    App app = (App) getApplication();
                    app.setUserData(null);
                    Intent intent = new Intent(this, LoginPage.class);
                    startActivityForResult(intent, REQUEST_LOGIN);
                }
                doToast(message);
            }
        }
    }
    @Override
    protected void onActivityResult(int requestCode,  int resultCode, Intent data) {
        // After login, reload only when the result carries a true login extra. A booking detail
        // page needs just RESULT_OK.
        if (requestCode == REQUEST_LOGIN && resultCode == RESULT_OK && data != null
                && data.getBooleanExtra("login",false)) {
            refreshLayout.startRefresh();
        }
        if (requestCode == REQUEST_BOOKING && resultCode == RESULT_OK) {
            refreshLayout.startRefresh();
        }
    }



    /**
     * Binds BespeakObject rows to item_bespeak_anchor views. It reads directly from the list it
     * was given, which here is the activity's datalist.
     */
    class BespeakAdapter extends BaseAdapter {

        Context context = null;
        List<BespeakObject> datalist = null;

        public BespeakAdapter(Context context,List<BespeakObject> datalist) {
            super();
            this.context = context;
            this.datalist = datalist;
        }

        /**
         * Swapping the reference and notifying redraws the ListView. The activity passes its own
         * datalist, so this acts as a plain refresh.
         */
        public void updateListData(List<BespeakObject> datalist) {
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
            // Row position doubles as the id; rows have no stable identity.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // View holder pattern: child views are looked up once per inflated row and cached in
            // the tag, so recycled rows skip findViewById.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_bespeak_anchor,null);
                holder.coverImage = (ImageView)convertView.findViewById(R.id.coverImage);
                holder.imgIsVideo = (ImageView)convertView.findViewById(R.id.imgIsVideo);
                holder.timeText = (TextView)convertView.findViewById(R.id.timeText);
                holder.contentText = (TextView)convertView.findViewById(R.id.contentText);
                holder.viewsText = (TextView)convertView.findViewById(R.id.viewsText);
                holder.detailsText = (TextView)convertView.findViewById(R.id.detailsText);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final BespeakObject data = datalist.get(position);
            // The video marker shows only when video_url is non-empty. TextUtils.isEmpty also
            // treats null as empty.
            holder.imgIsVideo.setVisibility(TextUtils.isEmpty(data.video_url) ? View.GONE : View.VISIBLE);
            TCUtils.showCirclepicWithUrl(getApplication(), holder.coverImage, data.video_img, R.drawable.head_photo_default);
            holder.timeText.setText("开始时间:  "+data.start_time);
            holder.contentText.setText(data.introduction);
            holder.viewsText.setText(data.booking_nums+"人预约");

            // The listener is set on every bind so a recycled row opens the item it currently
            // shows, not the one it was first created for.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setRosterOpen(data);
                }
            });
            return convertView;
        }

        class ViewHolder {
            ImageView coverImage, imgIsVideo;
            TextView timeText, contentText,viewsText,detailsText;
        }
    }

    //BespeakObject
    private class BespeakObject {
        /**
         * One booking row, filled from the keys of the same names in each element of the reply's
         * data array.
         */
        int uid;
        int liveid;
        String introduction;
        String start_time;
        String video_url;
        String video_img;
        int booking_nums;

        public BespeakObject(int uid, int liveid, String introduction, String start_time, String video_url, String video_img, int booking_nums) {
            this.uid = uid;
            this.liveid = liveid;
            this.introduction = introduction;
            this.start_time = start_time;
            this.video_url = video_url;
            this.video_img = video_img;
            this.booking_nums = booking_nums;
        }
    }
}
