/*
 * Shows one temple's support records in a paged list with pull-to-refresh, taking the temple id
 * from the launching intent. Refresh and load-more both go through getPageData, which posts the
 * user's credentials and a page number. onDataResult parses the reply into datalist, which the
 * activity and ItemAdapter share as one list. load_page holds the page last requested and
 * curr_page the page last applied, so load-more asks for curr_page + 1. An error code of 2 clears
 * the user and opens LoginPage, and onActivityResult refreshes the list when that login returns
 * with the "register" flag set.
 */
package com.brarador.buddhas.pages;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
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
import com.brarador.buddhas.object.HttpSubtask;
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

public class SupportTempleRecordPage extends BaseActivity {

    private static final int REQUEST_LOGIN = 1;
    TextView totalText = null;
    TwinklingRefreshLayout refreshLayout = null;
    ListView listView = null;
    ItemAdapter mAdapter = null;
    /**
     * Created in onCreate and handed to ItemAdapter as the same object, so clearing or appending
     * here changes what the adapter shows.
     */
    List<ItemObject> datalist = null;
    LoadingDialog loadDialog = null;
    ImageView loadImage = null;
    LinearLayout dataLayout = null;
    TextView dataText = null;
    LinearLayout networkLayout = null;
    TextView networkBttn = null;
    /**
     * Lock held both while a request is built and while a result is applied, so the two never
     * interleave on the paging fields or the list.
     */
    Object syncObject = null;
    HttpSubtask mRequest = null;
    /**
     * Stays true until the first result arrives, so the full-screen loading animation appears only
     * for the initial load.
     */
    boolean isFirst = true;
    int PAGE_FROM = 1;
    /**
     * Both counters start one below PAGE_FROM, meaning nothing is loaded yet. A refresh sets
     * load_page to 1, and on success curr_page becomes 1, so the next load-more requests page 2.
     */
    int load_page = PAGE_FROM - 1;
    int curr_page = PAGE_FROM - 1;
    int PAGE_SIZE = 10;
    int temple_id = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.support_temple_record_page);
        RegHelper.setStatuBarPage(this, findViewById(R.id.statusBarView));
        datalist = new ArrayList<>();
        loadDialog = new LoadingDialog(this);
        syncObject = new Object();
        // The id defaults to 0 when the extra is absent, and it is sent unchanged as "temple_id"
        // in every request.
        temple_id = getIntent().getIntExtra("temple_id", 0);
        findViewById(R.id.appBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView titleText = (TextView) findViewById(R.id.appTitle);
        titleText.setText("供养寺院");
        totalText = (TextView) findViewById(R.id.appRightText);
        totalText.setVisibility(View.VISIBLE);
        // Cleared here and filled with the total count only after a successful refresh.
        totalText.setText("");
        refreshLayout = (TwinklingRefreshLayout) findViewById(R.id.refreshLayout);
        listView = (ListView) findViewById(R.id.listView);
        loadImage = (ImageView) findViewById(R.id.loadImage);
        dataLayout = (LinearLayout) findViewById(R.id.dataLayout);
        dataText = (TextView) findViewById(R.id.dataText);
        networkLayout = (LinearLayout) findViewById(R.id.networkLayout);
        networkBttn = (TextView) findViewById(R.id.networkBttn);

        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                getPageData(true);
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                getPageData(false);
            }

        });

        LoadingHView headerView = new LoadingHView(this);
        refreshLayout.setHeaderView(headerView);
        refreshLayout.setFloatRefresh(false);
        // The refresh listener above maps onRefresh to getPageData(true), so starting a refresh
        // here makes the first request for page one.
        refreshLayout.startRefresh();

        LoadingView footerView = new LoadingView(this);
        refreshLayout.setBottomView(footerView);

        networkBttn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry from the no-network panel reuses the refresh path, so it reloads from page
                // one.
                refreshLayout.startRefresh();
            }
        });
    }

    /**
     * 获取加载数据
     */
    public void getPageData(final boolean isrefresh) {
        // The offline panel is shown exactly when there is no network, and in that case the method
        // returns before any request is made.
        networkLayout.setVisibility(RegHelper.isNetwork(this) ? View.GONE : View.VISIBLE);
        networkLayout.setBackgroundColor(getResources().getColor(R.color.font_base_white));
        if (!RegHelper.isNetwork(this)) {
            return;
        }
        if (isFirst) {
            AnimationDrawable animDrawable = (AnimationDrawable) getResources().getDrawable(R.drawable.ic_loading);
            loadImage.setImageDrawable(animDrawable);
            loadImage.setVisibility(View.VISIBLE);
            animDrawable.start();
        }
        synchronized (syncObject) {

            if (mRequest != null) {
                // Cancels the previous in-flight request before load_page is overwritten for the
                // new one.
                mRequest.cancle();
            }

            // A refresh always requests PAGE_FROM. Load-more requests the page after the last one
            // applied, not after the last one requested.
            load_page = isrefresh ? PAGE_FROM : curr_page + 1;

            JSONObject jsonObject = new JSONObject();
            App app = (App) this.getApplication();
            UserData userData = app.getUserData();
            try {
                // A logged-out user sends empty strings for userid and token.
                jsonObject.put("userid", (userData == null ? "" : userData.getUserid()));
                jsonObject.put("token", (userData == null ? "" : userData.getToken()));
                jsonObject.put("pagetab", 0);
                jsonObject.put("page", load_page);
                jsonObject.put("temple_id", temple_id);
            } catch (Exception e) {
                e.printStackTrace();
            }

            mRequest = HttpRequest.getInstance().executePost(true, Constants.API_SUPPORT_LIST_TEMPLE_SAMBO, jsonObject,
                    new HttpRequest.ResultListener() {
                        @Override
                        public void onRightResult(String content) {
                            // Results are applied under the same lock that guards request setup.
                            // On failure, null content is passed as the error signal.
                            synchronized (syncObject) {
                                onDataResult(content, isrefresh);
                            }
                        }

                        @Override
                        public void onErrorResult(String content) {
                            synchronized (syncObject) {
                                onDataResult(null, isrefresh);
                            }
                        }
                    });

        }

    }

    /**
     * 加载数据结果
     */
    public void onDataResult(String content, boolean isrefresh) {
        if (isFirst) {
            // The animation is hidden on the first result of any kind, success or failure, and
            // isFirst is cleared so later loads rely on the refresh header and footer.
            loadImage.setImageDrawable(null);
            loadImage.setVisibility(View.GONE);
            isFirst = false;
        }
        // Ignore stale responses for pages other than the first or the next one
        if (load_page == PAGE_FROM || load_page == (curr_page + 1)) {

            int code;
            String msg;
            int totalpeolpes = 0;
            try {
                // When content is null, this parse throws, and the catch below picks the
                // network-exception message instead of the JSON one.
                JSONObject jsonObject = new JSONObject(content);
                code = jsonObject.getInt("error_code");
                msg = RegHelper.getJSONString(jsonObject, "message");
                if (code == 0 && RegHelper.getJSONObjectText(jsonObject, "data")) {
                    jsonObject = jsonObject.getJSONObject("data");
                    if (isrefresh) {
                        // Only a refresh reads the total, so load-more keeps the label it already
                        // shows.
                        totalpeolpes = RegHelper.getJSONInt(jsonObject, "totalpeolpes");
                    }
                    JSONArray jsonArray = new JSONArray(RegHelper.getJSONArrayText(jsonObject, "list"));
                    // A page is parsed fully into a temporary list before datalist is touched, so
                    // a parse error part-way leaves the shown rows unchanged.
                    List<ItemObject> pageItems = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        jsonObject = jsonArray.getJSONObject(i);
                        int id = RegHelper.getJSONInt(jsonObject, "id");
                        String price = RegHelper.getJSONString(jsonObject, "price");
                        String title = RegHelper.getJSONString(jsonObject, "title");
                        String addtime = RegHelper.getJSONString(jsonObject, "addtime");
                        String nickname = RegHelper.getJSONString(jsonObject, "nickname");
                        String picurl = RegHelper.getJSONString(jsonObject, "picurl");
                        pageItems.add(new ItemObject(id, price, title, addtime, nickname, picurl));
                    }
                    if (isrefresh) {
                        // A refresh replaces all rows, while load-more appends the new page after
                        // the existing ones.
                        datalist.clear();
                    }
                    datalist.addAll(pageItems);
                    // Tells the refresh layout how many rows this page returned.
                    refreshLayout.finishData(jsonArray.length());
                }
            } catch (Exception e) {
                e.printStackTrace();
                code = -1;
                msg = this.getResources().getString(content == null ? R.string.network_exception : R.string.json_exception);
            }
            if (isrefresh) {
                // The refresh or load-more indicator is closed whether parsing succeeded or
                // failed.
                refreshLayout.finishRefreshing();
            } else {
                refreshLayout.finishLoadmore();
            }
            if (code == 0) {
                if (isrefresh) {
                    totalText.setText("总人数" + totalpeolpes + "人");
                }
                // The empty-state panel appears only when the whole list is empty, not when a
                // single page returns nothing.
                dataLayout.setVisibility(datalist.size() > 0 ? View.GONE : View.VISIBLE);
                dataText.setText("暂无寺院供养");
                if (mAdapter == null) {
                    // The adapter is created on the first successful result and reused afterwards,
                    // because datalist is the same object it already holds.
                    mAdapter = new ItemAdapter(LayoutInflater.from(this), datalist);
                    listView.setAdapter(mAdapter);
                } else {
                    mAdapter.updateListData(datalist);
                }
                // The page counts as loaded only on success, so a failed load-more asks for the
                // same page again next time.
                curr_page = load_page;
            } else {
                // Session expired: clear the user and ask for login again
                if (code == 2) {
                    // Clears the stored user before opening login, so later requests send empty
                    // credentials until the login stores a new one.
                    App app = (App) this.getApplication();
                    app.setUserData(null);
                    Intent intent = new Intent(this, LoginPage.class);
                    startActivityForResult(intent, REQUEST_LOGIN);
                }
                doToast(msg);
            }

        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful return from LoginPage with "register" set to true reloads the list.
        // Any other result leaves the page as it was.
        if (requestCode == REQUEST_LOGIN && resultCode == RESULT_OK) {
            boolean isupdate = false;
            if (data != null) {
                isupdate = data.getBooleanExtra("register", false);
            }
            if (isupdate) {
                refreshLayout.startRefresh();
            }
        }
    }

    /**
     * Renders datalist rows, reading the activity's list directly, so counts and positions follow
     * whatever onDataResult last stored.
     */
    class ItemAdapter extends BaseAdapter {

        LayoutInflater inflater = null;
        List<ItemObject> datalist = null;

        public ItemAdapter(LayoutInflater inflater, List<ItemObject> datalist) {
            this.inflater = inflater;
            this.datalist = datalist;
        }

        public void updateListData(List<ItemObject> datalist) {
            // The activity passes its own datalist here, so reassigning the field mostly serves to
            // trigger the redraw.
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
            // Uses the row position as its id, since rows are identified only by position here.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder = null;
            // Row views are reused: a new view is inflated and its children are looked up once,
            // then a ViewHolder stored in the tag is read back on recycling.
            if (view == null) {
                viewHolder = new ViewHolder();
                view = inflater.inflate(R.layout.item_support_temple_record, null);
                viewHolder.itemImage = (ImageView) view.findViewById(R.id.itemImage);
                viewHolder.nameText = (TextView) view.findViewById(R.id.nameText);
                viewHolder.timesText = (TextView) view.findViewById(R.id.timesText);
                viewHolder.titleText = (TextView) view.findViewById(R.id.titleText);
                viewHolder.amountText = (TextView) view.findViewById(R.id.amountText);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            ItemObject object = (ItemObject) getItem(i);
            // Loads the avatar from picurl as a circle, falling back to the default head image.
            TCUtils.showCirclepicWithUrl(SupportTempleRecordPage.this, viewHolder.itemImage, object.picurl, R.drawable.head_photo_default);
            viewHolder.nameText.setText(object.nickname);
            viewHolder.timesText.setText(object.addtime);
            viewHolder.titleText.setText(object.title);
            // The price string is shown as the server sent it, followed by the currency label.
            viewHolder.amountText.setText(object.price + "福币");
            return view;
        }

        class ViewHolder {
            ImageView itemImage;
            TextView nameText;
            TextView timesText;
            TextView titleText;
            TextView amountText;
        }

    }

    /**
     * One parsed row of the list reply. The fields are strings exactly as the server returned
     * them, except id, which was read as an int.
     */
    class ItemObject {
        int id;
        String price;
        String title;
        String addtime;
        String nickname;
        String picurl;

        public ItemObject(int id, String price, String title, String addtime, String nickname, String picurl) {
            this.id = id;
            this.price = price;
            this.title = title;
            this.addtime = addtime;
            this.nickname = nickname;
            this.picurl = picurl;
        }

    }
}
