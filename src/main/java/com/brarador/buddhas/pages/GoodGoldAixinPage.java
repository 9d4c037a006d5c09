/*
 * Shows the charity's love-donation records in two tabs: tab 0 for all records and tab 1 for the
 * signed-in user's own, which is removed when no user is signed in. Each tab's refresh layout
 * calls getFollowData with its tab index, which posts the charity id, tab type and page number and
 * sends the reply to onDetaResult. onDetaResult parses the rows into that tab's list, feeds the
 * list to its adapter, and records the page it loaded. Both tabs share load_page, the empty-data
 * panel and the network panel. An error code of 2 clears the user and opens the login page, and a
 * successful login refreshes the selected tab.
 */
package com.brarador.buddhas.pages;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.brarador.buddhas.tencent.base.TCUtils;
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
 * 爱心记录
 *
 */
public class GoodGoldAixinPage extends BaseActivity {
    /**
     * Request code for the login page; onActivityResult matches it before refreshing.
     */
    private static final int REQUEST_LOGIN = 1;

    FrameLayout allFrame = null;
    FrameLayout myFrame = null;
    PagerLayout tabLayout = null;
    TextView allAmountText = null;
    TwinklingRefreshLayout allRefreshLayout = null;
    ListView allListView = null;
    LinearLayout myLayout = null;
    TextView myAmountText = null;
    TwinklingRefreshLayout myRefreshLayout = null;
    ListView myListView = null;
    ImageView loadImage = null;
    LinearLayout dataLayout = null;
    TextView dataText = null;
    LinearLayout networkLayout = null;
    TextView networkBttn = null;
    GoldAdapter anchorAdapter = null;
    /**
     * Rows of tab 0. The same list object is handed to anchorAdapter, so clearing or adding here
     * changes what that adapter shows.
     */
    List<GoldData> anchorlist = null;
    GoldAdapter frendsAdapter = null;
    /**
     * Rows of tab 1, shared with frendsAdapter in the same way that anchorlist is shared with
     * anchorAdapter.
     */
    List<GoldData> frendslist = null;
    BaseBroadcastReceiver mReceiver = null;
    App appDefault = null;

    /**
     * Number of the first page. The per-tab counters start one below it, so the first load-more of
     * a tab asks for page 1.
     */
    int PAGE_FROM = 1;
    /**
     * Page of the latest request from either tab. The response callbacks set it back to their own
     * page before onDetaResult compares it.
     */
    int load_page = PAGE_FROM - 1;
    int anchor_currpage = PAGE_FROM - 1;
    int frends_currpage = PAGE_FROM - 1;
    /**
     * Charity whose records are listed, taken from the "charityid" intent extra, or 0 when the
     * extra is absent.
     */
    int charityid = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.goodgold_aixin_page);
        RegHelper.setStatuBarPage(this, findViewById(R.id.statusBarView));
        appDefault = (App) getApplication();
        mReceiver = new BaseBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(App.MESSAGE_TOKEN_CHANGED);
        // The receiver listens for token changes so the personal tab can be hidden after sign-out.
        // onDestroy unregisters it.
        registerReceiver(mReceiver, filter);
        anchorlist = new ArrayList<>();
        frendslist = new ArrayList<>();

        charityid = getIntent().getIntExtra("charityid", 0);

        ImageView appBack = (ImageView) findViewById(R.id.appBack);
        appBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });

        TextView appTitle = (TextView) findViewById(R.id.appTitle);
        appTitle.setText("爱心记录");

        allFrame = (FrameLayout) findViewById(R.id.allFrame);
        myFrame = (FrameLayout) findViewById(R.id.myFrame);
        tabLayout = (PagerLayout) findViewById(R.id.tabLayout);
        allAmountText = (TextView) findViewById(R.id.allAmountText);
        allRefreshLayout = (TwinklingRefreshLayout) findViewById(R.id.allRefreshLayout);
        allListView = (ListView) findViewById(R.id.allListView);
        myLayout = (LinearLayout) findViewById(R.id.myLayout);
        myAmountText = (TextView) findViewById(R.id.myAmountText);
        myRefreshLayout = (TwinklingRefreshLayout) findViewById(R.id.myRefreshLayout);
        myListView = (ListView) findViewById(R.id.myListView);
        loadImage = (ImageView) findViewById(R.id.loadImage);
        dataLayout = (LinearLayout) findViewById(R.id.dataLayout);
        dataText = (TextView) findViewById(R.id.dataText);
        // The empty-data and network panels get a solid white background so they cover the list
        // beneath them.
        dataLayout.setBackgroundColor(getResources().getColor(R.color.font_base_white));
        networkLayout = (LinearLayout) findViewById(R.id.networkLayout);
        networkBttn = (TextView) findViewById(R.id.networkBttn);
        networkLayout.setBackgroundColor(getResources().getColor(R.color.font_base_white));

        LoadingHView header = new LoadingHView(this);
        allRefreshLayout.setHeaderView(header);
        allRefreshLayout.setFloatRefresh(false);
        LoadingView loadingView = new LoadingView(this);
        allRefreshLayout.setBottomView(loadingView);
        allRefreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                // Pull-down on the all tab reloads it from the first page. Load-more asks for the
                // next page instead.
                getFollowData(true, 0);
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                getFollowData(false, 0);
            }
        });

        LoadingHView header_i = new LoadingHView(this);
        myRefreshLayout.setHeaderView(header_i);
        myRefreshLayout.setFloatRefresh(false);
        LoadingView loading_i = new LoadingView(this);
        myRefreshLayout.setBottomView(loading_i);
        myRefreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                // Same wiring for the personal tab, with tab index 1.
                getFollowData(true, 1);
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                getFollowData(false, 1);
            }
        });

        tabLayout.setOnPageListener(new PagerLayout.OnPageListener() {
            @Override
            public void onPageChange(int position) {
                allFrame.setSelected(position == 0);
                myFrame.setSelected(position == 1);
                // The empty-data panel is shared by both tabs, so it is hidden on every switch and
                // shown again only by onDetaResult.
                dataLayout.setVisibility(View.GONE);

                // A tab loads automatically only while its list is empty, so switching back to a
                // tab that has data keeps its rows and page position.
                if (allFrame.isSelected() && anchorlist.size() <= 0) allRefreshLayout.startRefresh();
                if (myFrame.isSelected() && frendslist.size() <= 0) myRefreshLayout.startRefresh();
            }
        });
        tabLayout.setPosition(0);

        allFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tabLayout.setPosition(0);
            }
        });

        myFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tabLayout.setPosition(1);
            }
        });

        networkBttn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The retry button on the network panel restarts the refresh of whichever tab is
                // selected.
                if (allFrame.isSelected()) allRefreshLayout.startRefresh();
                if (myFrame.isSelected()) myRefreshLayout.startRefresh();
            }
        });

        // With no signed-in user, the personal tab button is hidden and its page is removed from
        // the pager, leaving only tab 0.
        myFrame.setVisibility(appDefault.getUserData() == null ? View.GONE : View.VISIBLE);
        if (appDefault.getUserData() == null) tabLayout.removeView(myLayout);
    }

    /**
     * Builds and posts one page request for a tab; refresh chooses between reloading page 1 and
     * appending the next page.
     */
    public void getFollowData(final boolean refresh, final int tabfrom) {
        networkLayout.setVisibility(RegHelper.isNetwork(this) ? View.GONE : View.VISIBLE);
        networkLayout.setBackgroundColor(getResources().getColor(R.color.font_base_white));
        // Without a network, the pending refresh or load-more is ended at once so the layout stops
        // its spinner, and no request is sent.
        if (!RegHelper.isNetwork(this)) {
            if (tabfrom == 0) {
                if (refresh) allRefreshLayout.finishRefreshing();
                else allRefreshLayout.finishLoadmore();
            } else if (tabfrom == 1) {
                if (refresh) myRefreshLayout.finishRefreshing();
                else myRefreshLayout.finishLoadmore();
            }
            return;
        }

        JSONObject json = new JSONObject();
        UserData userData = appDefault.getUserData();
        // For example, with anchor_currpage at 2, load-more on tab 0 asks for page 3, while a
        // pull-down always asks for page 1.
        load_page = refresh ? PAGE_FROM : (tabfrom == 0 ? anchor_currpage + 1 : frends_currpage + 1);
        // Captured so that each callback restores the page it requested, even if another request
        // has changed load_page in the meantime.
        final int page = load_page;
        try {
            // Requests without a signed-in user send empty strings for userid and token.
            json.put("userid", userData == null ? "" : userData.getUserid());
            json.put("token", userData == null ? "" : userData.getToken());
            json.put("charityid", charityid);
            json.put("type", tabfrom);
            json.put("page", load_page);
        } catch (Exception e) {
            e.printStackTrace();
        }

        HttpRequest.getInstance().executePost(true, Constants.API_GOODGOLD_AIXIN_RECORD, json, new HttpRequest.ResultListener() {
            @Override
            public void onRightResult(String response) {
                load_page = page;
                onDetaResult(response, refresh, tabfrom);
            }

            @Override
            public void onErrorResult(String errorMsg) {
                load_page = page;
                // A failed request goes through the same path with a null response, which the
                // parser turns into a network-exception message.
                onDetaResult(null, refresh, tabfrom);
            }
        });
    }

    /**
     * Parses a reply, updates the tab's list and adapter, ends the spinner, and on error shows the
     * message and may send the user to log in.
     */
    public void onDetaResult(String response, boolean refresh, int tabfrom) {
        // Drop responses for pages that are no longer the next expected one
        if (load_page != PAGE_FROM && load_page != (tabfrom == 0 ? anchor_currpage : frends_currpage) + 1) return;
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
                // The list is cleared only on refresh and only after the reply parsed with error
                // code 0, so a failed reload keeps the old rows on screen.
                if (tabfrom == 0 && refresh) anchorlist.clear();
                if (tabfrom == 1 && refresh) frendslist.clear();
                JSONArray jsonArray = new JSONArray(RegHelper.getJSONArrayText(json, "list"));
                for (int index = 0; index < jsonArray.length(); index++) {
                    JSONObject jsonChild = jsonArray.getJSONObject(index);
                    String left_text = RegHelper.getJSONString(jsonChild, "left_text");
                    String right_text = RegHelper.getJSONString(jsonChild, "right_text");
                    String picurl = RegHelper.getJSONString(jsonChild, "picurl");
                    String nickname = RegHelper.getJSONString(jsonChild, "nickname");
                    int usertype = RegHelper.getJSONInt(jsonChild, "usertype");
                    int userlevel = RegHelper.getJSONInt(jsonChild, "userlevel");
                    int grade = RegHelper.getJSONInt(jsonChild, "grade");
                    int gradeicon = RegHelper.getJSONInt(jsonChild, "gradeicon");
                    // The tab index decides which list gets the row, so replies for one tab never
                    // fill the other.
                    if (tabfrom == 0) anchorlist.add(new GoldData(left_text, right_text, picurl, nickname, usertype, userlevel, grade, gradeicon));
                    if (tabfrom == 1) frendslist.add(new GoldData(left_text, right_text, picurl, nickname, usertype, userlevel, grade, gradeicon));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            error_code = -1;
            // A null response means the request itself failed. Any other parse failure is reported
            // as a JSON exception.
            message = getResources().getString(response == null ? R.string.network_exception : R.string.json_exception);
        }
        // The spinner is ended whether the reply succeeded or failed, and also when the reply
        // carried an error code.
        if (tabfrom == 0) {
            if (refresh) allRefreshLayout.finishRefreshing();
            else allRefreshLayout.finishLoadmore();
        } else if (tabfrom == 1) {
            if (refresh) myRefreshLayout.finishRefreshing();
            else myRefreshLayout.finishLoadmore();
        }
        if (error_code == 0) {
            if (tabfrom == 0) {
                // The heading text is hidden when the reply has no title.
                allAmountText.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
                allAmountText.setText(title);
                // The empty-data panel is shown only when the list is still empty after the reply
                // has been applied.
                dataLayout.setVisibility(anchorlist.size() > 0 ? View.GONE : View.VISIBLE);
                dataText.setText("暂无爱心记录哦");
                // The adapter is created on the first successful reply and reused after that,
                // since it holds the same list object.
                if (anchorAdapter == null) {
                    anchorAdapter = new GoldAdapter(LayoutInflater.from(this), anchorlist);
                    allListView.setAdapter(anchorAdapter);
                } else {
                    anchorAdapter.updateListData(anchorlist);
                }
                // Recording the page only on success means a failed load-more asks for the same
                // page again.
                anchor_currpage = load_page;
            } else if (tabfrom == 1) {
                myAmountText.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
                myAmountText.setText(title);
                dataLayout.setVisibility(frendslist.size() > 0 ? View.GONE : View.VISIBLE);
                dataText.setText("暂无爱心记录哦");
                if (frendsAdapter == null) {
                    frendsAdapter = new GoldAdapter(LayoutInflater.from(this), frendslist);
                    myListView.setAdapter(frendsAdapter);
                } else {
                    frendsAdapter.updateListData(frendslist);
                }
                frends_currpage = load_page;
            }
        } else {
            doToast(message);
            // Error code 2 drops the stored user and opens the login page for a result, which
            // onActivityResult uses to reload the selected tab.
            if (error_code == 2) {
                appDefault.setUserData(null);
                Intent intent = new Intent(this, LoginPage.class);
                startActivityForResult(intent, REQUEST_LOGIN);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mReceiver);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK carrying a true "login" extra triggers the reload.
        if (requestCode == REQUEST_LOGIN && resultCode == RESULT_OK && data != null) {
            if (data.getBooleanExtra("login", false)) {
                if (allFrame.isSelected()) allRefreshLayout.startRefresh();
                if (myFrame.isSelected()) myRefreshLayout.startRefresh();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The hardware back key returns RESULT_OK, the same as the on-screen back arrow.
            setResult(RESULT_OK);
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    class BaseBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // On a token change the personal tab is hidden and its page removed if the user is now
            // signed out. Nothing is done when a user signs in.
            if (intent.getAction().equals(App.MESSAGE_TOKEN_CHANGED)) {
                myFrame.setVisibility(appDefault.getUserData() == null ? View.GONE : View.VISIBLE);
                if (appDefault.getUserData() == null) tabLayout.removeView(myLayout);
            }
        }
    }

    /**
     * One record row, filled from the same-named keys of a "list" item in the reply.
     */
    private class GoldData {
        public String left_text;
        public String right_text;
        public String picurl;
        public String nickname;
        public int usertype;
        public int userlevel;
        public int grade;
        public int gradeicon;

        public GoldData(String left_text, String right_text, String picurl, String nickname, int usertype, int userlevel, int grade, int gradeicon) {
            this.left_text = left_text;
            this.right_text = right_text;
            this.picurl = picurl;
            this.nickname = nickname;
            this.usertype = usertype;
            this.userlevel = userlevel;
            this.grade = grade;
            this.gradeicon = gradeicon;
        }
    }

    /**
     * Renders GoldData rows from a list that it shares with the page rather than copies.
     */
    private class GoldAdapter extends BaseAdapter {
        LayoutInflater inflater = null;
        List<GoldData> datalist = null;

        public GoldAdapter(LayoutInflater inflater, List<GoldData> datalist) {
            this.inflater = inflater;
            this.datalist = datalist;
        }

        /**
         * The page passes in the same list it already holds, so in practice this call mostly just
         * triggers notifyDataSetChanged.
         */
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
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Row views are recycled. The holder caches their child views so findViewById runs
            // only when a row is first inflated.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_goodgold_aixin, null);
                holder.userImage = (ImageView) convertView.findViewById(R.id.userImage);
                holder.gradeFrame = (FrameLayout) convertView.findViewById(R.id.gradeFrame);
                holder.gradeImage = (ImageView) convertView.findViewById(R.id.gradeImage);
                holder.gradeText = (TextView) convertView.findViewById(R.id.gradeText);
                holder.nameText = (TextView) convertView.findViewById(R.id.nameText);
                holder.timesText = (TextView) convertView.findViewById(R.id.timesText);
                holder.aixinText = (TextView) convertView.findViewById(R.id.aixinText);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            GoldData data = datalist.get(position);
            TCUtils.showCirclepicWithUrl(GoodGoldAixinPage.this, holder.userImage, data.picurl, R.drawable.head_photo_default);
            // The grade badge shows only when gradeicon maps to a drawable id greater than 0.
            // Visibility is set on every bind, so a recycled row does not keep a badge it no
            // longer has.
            holder.gradeFrame.setVisibility(RegHelper.getGradeRectangle212Icon(data.gradeicon) > 0 ? View.VISIBLE : View.GONE);
            if (RegHelper.getGradeRectangle212Icon(data.gradeicon) > 0) {
                holder.gradeImage.setImageResource(RegHelper.getGradeRectangle212Icon(data.gradeicon));
                holder.gradeText.setText(RegHelper.getGradeRectangle212Values(data.grade));
            }
            holder.nameText.setText(data.nickname);
            holder.timesText.setText(data.left_text);
            holder.aixinText.setText(data.right_text);
            return convertView;
        }

        class ViewHolder {
            ImageView userImage;
            FrameLayout gradeFrame;
            ImageView gradeImage;
            TextView gradeText;
            TextView nameText;
            TextView timesText;
            TextView aixinText;
        }
    }
}
