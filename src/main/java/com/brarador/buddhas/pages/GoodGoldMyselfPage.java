/*
 * Shows the signed-in user's records in two tabs, each a paged list pulled from a server and shown
 * through one shared adapter class. Picking a tab with an empty list, pulling down or retrying
 * starts a refresh. The refresh listeners call getFollowData with the tab index (0 or 1) and a
 * flag for first page versus next page. getFollowData posts the user id, token, tab and page, and
 * both reply callbacks go to onDetaResult. onDetaResult drops stale replies, fills that tab's list
 * and advances its page counter, or shows the error and, on code 2, opens the login page, whose
 * result reloads the selected tab.
 */
package com.brarador.buddhas.pages;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brarador.buddhas.App;
import com.brarador.buddhas.BaseActivity;
import com.brarador.buddhas.R;
import com.brarador.buddhas.UserData;
import com.brarador.buddhas.object.Constants;
import com.brarador.buddhas.object.HttpRequest;
import com.brarador.buddhas.utils.RegHelper;
import com.brarador.buddhas.widget.PagerLayout;
import com.brarador.buddhas.widget.twink.RefreshListenerAdapter;
import com.brarador.buddhas.widget.twink.TwinklingRefreshLayout;
import com.brarador.buddhas.widget.twink.footer.LoadingView;
import com.brarador.buddhas.widget.twink.header.LoadingHView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的
 */
public class GoodGoldMyselfPage extends BaseActivity {

    /**
     * Request code for the login page; onActivityResult only reacts to results carrying this code.
     */
    private static final int REQUEST_LOGIN = 0x01;

    /**
     * The selected state of these two frames is the only record of which tab is active; the retry
     * button and onActivityResult read it to pick the list to reload.
     */
    FrameLayout shanjinFrame = null;
    FrameLayout aixinFrame = null;

    PagerLayout tabLayout = null;

    TextView shanjinText = null;
    TwinklingRefreshLayout shanRefreshLayout = null;
    ListView shanListView = null;

    TextView aixinText = null;
    TwinklingRefreshLayout aiRefreshLayout = null;
    ListView aiListView = null;

    ImageView loadImage = null;
    LinearLayout dataLayout = null;
    TextView dataText = null;
    LinearLayout networkLayout = null;
    TextView networkBttn = null;

    /**
     * The lists are created in onCreate, cleared on refresh and appended on load-more; each
     * adapter is built on its tab's first successful reply.
     */
    GoldAdapter anchorAdapter = null;
    List<GoldData> anchorlist = null;
    GoldAdapter frendsAdapter = null;
    List<GoldData> frendslist = null;

    /**
     * PAGE_FROM is the first page number; load_page holds the page of the latest request and is
     * shared by both tabs, starting at 0 before any request.
     */
    int PAGE_FROM = 1;
    int load_page = PAGE_FROM - 1;

    /**
     * Last page each tab has shown; 0 means nothing loaded yet, so a load-more would ask for page
     * 1.
     */
    int anchor_currpage = PAGE_FROM - 1;
    int frends_currpage = PAGE_FROM - 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.goodgold_myself_page);
        RegHelper.setStatuBarPage(this, findViewById(R.id.statusBarView));

        // The lists must exist before the page listener runs, since it reads their sizes.
        anchorlist = new ArrayList<>();
        frendslist = new ArrayList<>();

        ImageView appBack = (ImageView) findViewById(R.id.appBack);
        appBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns RESULT_OK to the caller, the same as the hardware back key in onKeyDown.
                setResult(RESULT_OK);
                finish();
            }
        });

        TextView appTitle = (TextView) findViewById(R.id.appTitle);
        appTitle.setText("我的菩萨行");

        shanjinFrame = (FrameLayout) findViewById(R.id.shanjinFrame);
        aixinFrame = (FrameLayout) findViewById(R.id.aixinFrame);
        tabLayout = (PagerLayout) findViewById(R.id.tabLayout);

        shanjinText = (TextView) findViewById(R.id.shanjinText);
        shanRefreshLayout = (TwinklingRefreshLayout) findViewById(R.id.shanRefreshLayout);
        shanListView = (ListView) findViewById(R.id.shanListView);

        aixinText = (TextView) findViewById(R.id.aixinText);
        aiRefreshLayout = (TwinklingRefreshLayout) findViewById(R.id.aiRefreshLayout);
        aiListView = (ListView) findViewById(R.id.aiListView);

        loadImage = (ImageView) findViewById(R.id.loadImage);
        dataLayout = (LinearLayout) findViewById(R.id.dataLayout);
        dataText = (TextView) findViewById(R.id.dataText);
        dataLayout.setBackgroundColor(getResources().getColor(R.color.font_base_white));
        networkLayout = (LinearLayout) findViewById(R.id.networkLayout);
        networkBttn = (TextView) findViewById(R.id.networkBttn);
        networkLayout.setBackgroundColor(getResources().getColor(R.color.font_base_white));

        // Tab 0 passes tabfrom 0; onRefresh asks for the first page and onLoadMore for the page
        // after anchor_currpage.
        LoadingHView header = new LoadingHView(this);
        shanRefreshLayout.setHeaderView(header);
        shanRefreshLayout.setFloatRefresh(false);
        LoadingView loadingView = new LoadingView(GoodGoldMyselfPage.this);
        shanRefreshLayout.setBottomView(loadingView);
        shanRefreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                getFollowData(true, 0);
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                getFollowData(false, 0);
            }
        });

        LoadingHView header_i = new LoadingHView(this);
        aiRefreshLayout.setHeaderView(header_i);
        aiRefreshLayout.setFloatRefresh(false);
        LoadingView loading_i = new LoadingView(this);
        aiRefreshLayout.setBottomView(loading_i);
        // Tab 1 passes tabfrom 1, with paging kept in frends_currpage.
        aiRefreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                getFollowData(true, 1);
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                getFollowData(false, 1);
            }
        });

        // Syncs both frames' selected state and hides the shared empty view, then refreshes only a
        // tab whose list is empty, so switching back to a loaded tab keeps its rows.
        tabLayout.setOnPageListener(new PagerLayout.OnPageListener() {
            @Override
            public void onPageChange(int position) {
                shanjinFrame.setSelected(position == 0);
                aixinFrame.setSelected(position == 1);
                dataLayout.setVisibility(View.GONE);
                if (shanjinFrame.isSelected()) {
                    if (anchorlist.size() <= 0)
                        shanRefreshLayout.startRefresh();
                }
                if (aixinFrame.isSelected()) {
                    if (frendslist.size() <= 0)
                        aiRefreshLayout.startRefresh();
                }
            }
        });
        // Set after the listener is registered, so any page-change callback it produces finds the
        // lists and views ready.
        tabLayout.setPosition(0);

        shanjinFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tabLayout.setPosition(0);
            }
        });
        aixinFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tabLayout.setPosition(1);
            }
        });

        // Retry button on the offline view restarts the refresh of whichever tab is selected.
        networkBttn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shanjinFrame.isSelected())
                    shanRefreshLayout.startRefresh();
                if (aixinFrame.isSelected())
                    aiRefreshLayout.startRefresh();
            }
        });

    }

    /**
     * Starts a load for one tab: refresh true asks for the first page, false for the next page
     * after that tab's counter; tabfrom 0 or 1 picks the tab.
     */
    public void getFollowData(final boolean refresh, final int tabfrom) {
        networkLayout.setVisibility(RegHelper.isNetwork(this) ? View.GONE : View.VISIBLE);
        networkLayout.setBackgroundColor(getResources().getColor(R.color.font_base_white));
        // Offline: the network view is shown and the pull spinner is closed right away, so the
        // list does not stay in its loading state.
        if (!RegHelper.isNetwork(this)) {
            if (tabfrom == 0) {
                if (refresh)
                    shanRefreshLayout.finishRefreshing();
                else
                    shanRefreshLayout.finishLoadmore();
            } else if (tabfrom == 1) {
                if (refresh)
                    aiRefreshLayout.finishRefreshing();
                else
                    aiRefreshLayout.finishLoadmore();
            }
        } else {
            JSONObject json = new JSONObject();
            App app = (App) getApplication();
            UserData userData = app.getUserData();
            // Example: a refresh asks for page 1; a load-more on tab 0 with anchor_currpage at 2
            // asks for page 3.
            load_page = refresh ? PAGE_FROM :
                    (tabfrom == 0 ? anchor_currpage + 1 : frends_currpage + 1);
            try {
                // With no stored user, empty strings are sent for id and token.
                json.put("userid", userData == null ? "" : userData.getUserid());
                json.put("token", userData == null ? "" : userData.getToken());
                json.put("type", tabfrom);
                json.put("page", load_page);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The page is kept in a final local because load_page is shared and may be overwritten
            // by another request before this reply arrives.
            final int page = load_page;
            HttpRequest.getInstance().executePost(true, Constants.API_GOODGOLD_MYSELF_DATA, json,
                    new HttpRequest.ResultListener() {
                        @Override
                        public void onRightResult(String response) {
                            // Puts load_page back to this request's page, so the guard and the
                            // page-counter update in onDetaResult use it.
                            load_page = page;
                            onDetaResult(response, refresh, tabfrom);
                        }

                        @Override
                        public void onErrorResult(String errorMsg) {
                            load_page = page;
                            // A null response goes through the same path; the catch block uses
                            // response == null to pick the network message over the JSON one.
                            onDetaResult(null, refresh, tabfrom);
                        }
                    });
        }
    }

    /**
     * Handles one reply for one tab: guards, parses, ends the spinner, then either shows the rows
     * or reports the error.
     */
    public void onDetaResult(String response, boolean refresh, int tabfrom) {
        int anchor_page = tabfrom == 0 ? anchor_currpage + 1 : frends_currpage + 1;
        // Stale-response guard. A reply is dropped unless the shared load_page is the first page
        // or the next page of this tab. For example, with anchor_currpage at 2, a reply arriving
        // while load_page is 3 is kept, but if load_page is 5 the reply is dropped. Each callback
        // sets load_page back to the page its own request asked for before this check.
        if (load_page != PAGE_FROM && load_page != anchor_page)
            return;
        // error_code starts at -1, so unless a parsed reply carries 0, the error branch runs.
        String title = "";
        int error_code = -1;
        String message = "";
        try {
            JSONObject json = new JSONObject(response);
            error_code = json.getInt("error_code");
            message = RegHelper.getJSONString(json, "message");
            if (error_code == 0) {
                json = json.getJSONObject("data");
                title = RegHelper.getJSONString(json, "title");
                JSONArray jsonArray = new JSONArray(RegHelper.getJSONArrayText(json, "list"));
                // The old rows are cleared only after a reply with code 0, so a failed refresh
                // keeps what was shown.
                if (tabfrom == 0) {
                    if (refresh)
                        anchorlist.clear();
                }
                if (tabfrom == 1) {
                    if (refresh)
                        frendslist.clear();
                }
                // Each entry becomes one row holding its left and right text, appended to the list
                // of the requesting tab.
                for (int index = 0; index < jsonArray.length(); index++) {
                    JSONObject jsonChild = jsonArray.getJSONObject(index);
                    String left_text = RegHelper.getJSONString(jsonChild, "left_text");
                    String right_text = RegHelper.getJSONString(jsonChild, "right_text");
                    if (tabfrom == 0)
                        anchorlist.add(new GoldData(left_text, right_text));
                    if (tabfrom == 1)
                        frendslist.add(new GoldData(left_text, right_text));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Reset because the exception may come after a 0 code was read, for example when the
            // data object is missing; this sends the reply to the error branch.
            error_code = -1;
            message = getResources().getString(response == null ? R.string.network_exception : R.string.json_exception);
        }
        // The spinner for the requesting tab is closed on success and on failure alike.
        if (tabfrom == 0) {
            if (refresh)
                shanRefreshLayout.finishRefreshing();
            else
                shanRefreshLayout.finishLoadmore();
        } else if (tabfrom == 1) {
            if (refresh)
                aiRefreshLayout.finishRefreshing();
            else
                aiRefreshLayout.finishLoadmore();
        }
        if (error_code == 0) {
            if (tabfrom == 0) {
                // The header line is hidden when the reply has no title.
                shanjinText.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
                shanjinText.setText(title);
                // One empty-state view serves both tabs, so its text is set here for the tab that
                // replied.
                dataLayout.setVisibility(anchorlist.size() > 0 ? View.GONE : View.VISIBLE);
                dataText.setText("暂无激活善金哦");
                if (anchorAdapter == null) {
                    anchorAdapter = new GoldAdapter(LayoutInflater.from(this), anchorlist);
                    shanListView.setAdapter(anchorAdapter);
                } else {
                    anchorAdapter.updateListData(anchorlist);
                }
                // The counter advances only on success. Example: a load-more for page 3 succeeds,
                // so the next load-more asks for 4; a refresh sets it back to 1.
                anchor_currpage = load_page;
            } else if (tabfrom == 1) {
                aixinText.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
                aixinText.setText(title);
                dataLayout.setVisibility(frendslist.size() > 0 ? View.GONE : View.VISIBLE);
                dataText.setText("暂无贡献爱心哦");
                if (frendsAdapter == null) {
                    frendsAdapter = new GoldAdapter(LayoutInflater.from(this), frendslist);
                    aiListView.setAdapter(frendsAdapter);
                } else {
                    frendsAdapter.updateListData(frendslist);
                }
                frends_currpage = load_page;
            }
        } else {
            // Any non-zero code shows the server message; code 2 also clears the stored user and
            // opens the login page for a result.
            doToast(message);
            if (error_code == 2) {
                App app = (App) getApplication();
                app.setUserData(null);
                Intent intent = new Intent(this, LoginPage.class);
                startActivityForResult(intent, REQUEST_LOGIN);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a login page result of RESULT_OK with the extra login set to true reloads the
        // selected tab.
        if (requestCode == REQUEST_LOGIN && resultCode == RESULT_OK) {
            if (data != null && data.getBooleanExtra("login", false)) {
                if (shanjinFrame.isSelected())
                    shanRefreshLayout.startRefresh();
                if (aixinFrame.isSelected())
                    aiRefreshLayout.startRefresh();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key also returns RESULT_OK before closing, like the toolbar arrow.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(RESULT_OK);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Shows GoldData rows for one tab. It keeps a reference to the list passed in, and
     * updateListData swaps that reference before notifying the ListView.
     */
    private class GoldAdapter extends BaseAdapter {
        LayoutInflater inflater = null;
        List<GoldData> datalist = null;

        public GoldAdapter(LayoutInflater inflater, List<GoldData> datalist) {
            this.inflater = inflater;
            this.datalist = datalist;
        }

        public void updateListData(List<GoldData> datalist) {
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
            // The position serves as the row id, since rows have no id of their own.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // New rows are inflated only when no recycled view is given; the holder is stored in
            // the view's tag so reused rows skip findViewById.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_goodgold_myself, null);
                holder.timesText = (TextView) convertView.findViewById(R.id.timesText);
                holder.aixinText = (TextView) convertView.findViewById(R.id.aixinText);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            GoldData data = datalist.get(position);
            holder.timesText.setText(data.left_text);
            holder.aixinText.setText(data.right_text);
            return convertView;
        }

        class ViewHolder {
            TextView timesText;
            TextView aixinText;
        }
    }

    /**
     * One row of either tab: the two text values read from a list entry of the reply.
     */
    private class GoldData {
        public String left_text;
        public String right_text;

        public GoldData(String left_text, String right_text) {
            this.left_text = left_text;
            this.right_text = right_text;
        }
    }

}
