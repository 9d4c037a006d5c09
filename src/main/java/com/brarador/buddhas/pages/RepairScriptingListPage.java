/*
 * Shows a paged list of entries for one rtype passed in by the caller, loaded from the server and
 * opened on tap. A pull-to-refresh layout calls getPageData, which cancels any request still
 * running, builds the request for page 1 or for the page after curr_page, and posts it. The reply
 * reaches onDataResult, which fills datalist and advances curr_page. The ItemAdapter holds that
 * same list object. Work on mRequest and the page counters happens inside syncObject, both when a
 * request starts and when its reply comes back. An error_code of 2 in a reply clears the stored
 * user and opens the login page; a successful login refreshes the list.
 */
package com.brarador.buddhas.pages;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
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
import com.brarador.buddhas.object.HttpSubtask;
import com.brarador.buddhas.utils.RegHelper;
import com.brarador.buddhas.widget.twink.RefreshListenerAdapter;
import com.brarador.buddhas.widget.twink.TwinklingRefreshLayout;
import com.brarador.buddhas.widget.twink.footer.LoadingView;
import com.brarador.buddhas.widget.twink.header.LoadingHView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RepairScriptingListPage extends BaseActivity {

    /**
     * Request codes for startActivityForResult; onActivityResult refreshes the list for either
     * code only when the result is OK and carries the matching boolean extra.
     */
    private static final int REQUEST_LOGIN   = 0x01;
    private static final int REQUEST_DETAILS = 0x02;

    TwinklingRefreshLayout refreshLayout = null;
    ListView listView = null;
    ItemAdapter mAdapter = null;
    List<ItemObject> datalist = null;

    LoadingDialog loadDialog = null;
    ImageView loadImage = null;

    LinearLayout dataLayout = null;
    TextView dataText = null;

    LinearLayout networkLayout = null;
    TextView networkBttn = null;

    /**
     * Lock shared by getPageData and the request callbacks, so starting a request and applying a
     * reply never interleave on mRequest, load_page or curr_page.
     */
    Object syncObject;
    HttpSubtask mRequest;
    /**
     * True until the first reply of any kind arrives; the full-page loading animation is shown
     * only during that first load.
     */
    boolean isFirst = true;

    /**
     * load_page is the page last requested and curr_page the last page applied; both start at 0
     * (PAGE_FROM-1), meaning nothing is loaded yet. PAGE_SIZE is not sent with requests.
     */
    int PAGE_FROM = 1;
    int load_page = PAGE_FROM-1;
    int curr_page = PAGE_FROM-1;
    int PAGE_SIZE = 10;

    int rtype = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.repair_scripting_list_page);

        RegHelper.setStatuBarPage(this, findViewById(R.id.statusBarView));

        // A negative rtype, including the -1 default when the extra is missing, shows a toast and
        // finishes the page.
        rtype = getIntent().getIntExtra("rtype", -1);
        String rname = getIntent().getStringExtra("rname");
        if (rtype < 0) {
            doToast("经书id错误...");
            finish();
        }

        datalist = new ArrayList<ItemObject>();
        loadDialog = new LoadingDialog(this);
        syncObject = new Object();

        ImageView appBack = (ImageView) findViewById(R.id.appBack);
        appBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        TextView appTitle = (TextView) findViewById(R.id.appTitle);
        appTitle.setText(rname);

        refreshLayout = (TwinklingRefreshLayout) findViewById(R.id.refreshLayout);
        listView = (ListView) findViewById(R.id.listView);
        loadImage = (ImageView) findViewById(R.id.loadImage);
        dataLayout = (LinearLayout) findViewById(R.id.dataLayout);
        dataText = (TextView) findViewById(R.id.dataText);
        networkLayout = (LinearLayout) findViewById(R.id.networkLayout);
        networkBttn = (TextView) findViewById(R.id.networkBttn);

        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                getPageData(true);
            }
            @Override
            public void onLoadMore(final TwinklingRefreshLayout refreshLayout) {
                getPageData(false);
            }
        });
        LoadingHView header = new LoadingHView(this);
        refreshLayout.setHeaderView(header);
        refreshLayout.setFloatRefresh(false);
        // Starts the refresh animation on open; the same call behind the retry button is what
        // requests the list again.
        refreshLayout.startRefresh();
        LoadingView loadingView = new LoadingView(this);
        refreshLayout.setBottomView(loadingView);
        // Load-more is switched off here, so the listener's onLoadMore branch is not reached
        // unless it is enabled elsewhere.
        refreshLayout.setEnableLoadmore(false);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The position indexes datalist directly; this matches the rows because the
                // adapter shows that same list object.
                ItemObject object = datalist.get(i);

                Intent intent = new Intent(RepairScriptingListPage.this, RepairBackScriptingPage.class);
                intent.putExtra("rid", object.rid);
                intent.putExtra("htype", 2);
                startActivity(intent);
            }
        });
        networkBttn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry after the offline layout: restarts the refresh, which runs the network
                // check and request again.
                refreshLayout.startRefresh();
            }
        });
    }

    /**
     * Fetches page 1 when refresh is true, otherwise the page after curr_page. Without a network
     * it shows the network layout, stops the refresh animation and returns.
     */
    public void getPageData(final boolean refresh) {
        // The offline layout is visible only while there is no network, and is hidden again on the
        // next call once the network is back.
        networkLayout.setVisibility(RegHelper.isNetwork(this) ? View.GONE : View.VISIBLE);
        networkLayout.setBackgroundColor(getResources().getColor(R.color.font_base_white));

        // Offline: the running pull animation must still be ended, matching the direction of the
        // call, or the header or footer would keep spinning.
        if (RegHelper.isNetwork(this) == false) {
            if (refresh) {
                refreshLayout.finishRefreshing();
            } else {
                refreshLayout.finishLoadmore();
            }
            return;
        }
        if (isFirst) {
            AnimationDrawable drawable = (AnimationDrawable) getResources().getDrawable(R.drawable.ic_loading);
            loadImage.setImageDrawable(drawable);
            loadImage.setVisibility(View.VISIBLE);
            drawable.start();
        }
        synchronized (syncObject) {
            // Cancelling the previous request before starting a new one means, for example, that a
            // pull-to-refresh during a load-more only has the newer request reach onDataResult.
            if (mRequest != null) {
                mRequest.cancle();
            }
            // Refresh always asks for page 1. Load-more asks for curr_page + 1, so with curr_page
            // 2 it requests 3, and before any success (curr_page 0) it requests 1.
            load_page = refresh ? PAGE_FROM : (curr_page + 1);

            JSONObject json = new JSONObject();
            App app = (App) getApplication();
            UserData userData = app.getUserData();
            try {
                // When no user is logged in, empty userid and token strings are sent instead of
                // leaving the keys out.
                json.put("userid", userData == null ? "" : userData.getUserid());
                json.put("token", userData == null ? "" : userData.getToken());
                json.put("page", load_page);
                json.put("rtype", rtype);
                json.put("flag", 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mRequest = HttpRequest.getInstance().executePost(false, Constants.API_REPAIR_CHAOJING_DETAIL_LIST, json, new HttpRequest.ResultListener() {
                @Override
                public void onRightResult(String jString) {
                    synchronized (syncObject) {
                        // Replies are applied under the same lock that getPageData holds while it
                        // sets up a request.
                        onDataResult(jString, refresh);
                    }
                }
                @Override
                public void onErrorResult(String error) {
                    synchronized (syncObject) {
                        onDataResult(null, refresh);
                    }
                }
            });
        }
    }

    /**
     * Applies a list reply. A null jString, sent from the error callback, makes the JSON parse
     * throw, so the catch shows the network-exception message; a body that is not valid JSON shows
     * the JSON-exception message instead.
     */
    public void onDataResult(String jString, boolean refresh) {
        if (isFirst) {
            loadImage.setImageDrawable(null);
            loadImage.setVisibility(View.GONE);
            isFirst = false;
        }
        // Drops the reply unless load_page is page 1 or the page right after curr_page. For
        // example, with curr_page 3 and load_page 4 the reply is applied. This compares the
        // current load_page, not the page this particular reply was requested for.
        if ((load_page != (PAGE_FROM)) && (load_page != (curr_page + 1))) return;

        int error_code;
        String message;
        try {
            JSONObject json = new JSONObject(jString);
            error_code = json.getInt("error_code");
            message = RegHelper.getJSONString(json, "message");
            if (error_code == 0) {

                // Refresh replaces the list; load-more appends the new page after the rows already
                // shown.
                if (refresh) {
                    datalist.clear();
                }

                // A missing or empty data array adds no rows; with refresh the list is then left
                // empty.
                JSONArray object_array = new JSONArray(RegHelper.getJSONArrayText(json, "data"));
                for (int i = 0; i < object_array.length(); i++) {

                    JSONObject object = object_array.getJSONObject(i);
                    int    rid   = RegHelper.getJSONInt(object, "rid");
                    int    rtype = RegHelper.getJSONInt(object, "rtype");
                    String rname = RegHelper.getJSONString(object, "rname");
                    String sdate = RegHelper.getJSONString(object, "sdate");
                    int    status = RegHelper.getJSONInt(object, "status");
                    int    w_key = RegHelper.getJSONInt(object, "w_key");
                    int    taskplan = RegHelper.getJSONInt(object, "taskplan");

                    datalist.add(new ItemObject(rid, rtype, rname, sdate, status, w_key, taskplan));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            error_code = -1;
            message = getResources().getString(jString == null ? R.string.network_exception : R.string.json_exception);
        }

        // Ends whichever animation started this request, on success and on failure alike.
        if (refresh) {
            refreshLayout.finishRefreshing();
        } else {
            refreshLayout.finishLoadmore();
        }

        if (error_code == 0) {

            // The empty placeholder is shown only when the list has no rows after a successful
            // reply.
            dataLayout.setVisibility(datalist.size() > 0 ? View.GONE : View.VISIBLE);
            dataText.setText("暂无关注");

            // The adapter is created on the first success and reused after that; later replies
            // only trigger a redraw.
            if (mAdapter == null) {
                mAdapter = new ItemAdapter(LayoutInflater.from(this), datalist);
                listView.setAdapter(mAdapter);
            } else {
                mAdapter.updateListData(datalist);
            }
            // curr_page advances only on success, so a failed load-more asks for the same page
            // again next time.
            curr_page = load_page;

        } else {
            // Code 2: the stored user is cleared and login is opened for a result, so a successful
            // login triggers a refresh through onActivityResult.
            if (error_code == 2) {
                App app = (App) getApplication();
                app.setUserData(null);
                Intent intent = new Intent(this, LoginPage.class);
                startActivityForResult(intent, REQUEST_LOGIN);
            }
            doToast(message);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == REQUEST_LOGIN && resultCode == RESULT_OK && data != null && data.getBooleanExtra("register", false)) {
            refreshLayout.startRefresh();
        }

        if (requestCode == REQUEST_DETAILS && resultCode == RESULT_OK && data != null && data.getBooleanExtra("callback", false)) {
            refreshLayout.startRefresh();
        }
    }

    /**
     * Adapter over the activity's datalist. Rows are added and removed in the activity itself, and
     * updateListData redraws them.
     */
    class ItemAdapter extends BaseAdapter {

        LayoutInflater inflater = null;
        /**
         * Same list object as the activity's datalist, so clear and add in onDataResult directly
         * change what the adapter returns.
         */
        List<ItemObject> datalist = null;

        public ItemAdapter(LayoutInflater inflater, List<ItemObject> datalist) {
            this.inflater = inflater;
            this.datalist = datalist;
        }

        public void updateListData(List<ItemObject> datalist) {
            this.datalist = datalist;
            this.notifyDataSetChanged();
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
            // The row id is just the position; no stable id from the data is used.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            // Recycled rows keep their ViewHolder in the view tag, so findViewById runs only when
            // a row is first inflated.
            if (view == null) {
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.item_repair_scripting_list, null);

                holder.nameText = (TextView) view.findViewById(R.id.nameText);
                holder.timesText = (TextView) view.findViewById(R.id.timesText);

                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            ItemObject data = datalist.get(i);

            holder.nameText.setText(data.rname);
            holder.timesText.setText(data.sdate);

            return view;
        }

        class ViewHolder {
            TextView nameText;
            TextView timesText;
        }
    }

    /**
     * One list row as parsed from the reply; the adapter shows only rname and sdate, and rid is
     * passed on when the row is tapped.
     */
    class ItemObject {
        int rid;
        int rtype;
        String rname;
        String sdate;
        int status;
        int w_key;
        int taskplan;

        public ItemObject(int rid, int rtype, String rname, String sdate, int status, int w_key, int taskplan) {
            this.rid = rid;
            this.rtype = rtype;
            this.rname = rname;
            this.sdate = sdate;
            this.status = status;
            this.w_key = w_key;
            this.taskplan = taskplan;
        }
    }
}
