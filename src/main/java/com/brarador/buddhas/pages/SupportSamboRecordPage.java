/*
 * Shows a paged list of offering records for one temple, fetched by POST and driven by the refresh
 * layout's pull-to-refresh and load-more callbacks. Both callbacks call getPageData, which picks
 * the page, builds the JSON body and posts it while holding syncObject. The response listener
 * calls onDataResult under the same lock. onDataResult parses the reply, replaces or extends
 * datalist, ends the layout's animation and updates the adapter, which shares that list. An
 * error_code of 2 clears the stored user and opens the login page for a result.
 */
package com.brarador.buddhas.pages;

import android.app.Activity;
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

public class SupportSamboRecordPage extends BaseActivity {
    /**
     * Request code that onActivityResult matches to recognise the return from the login page.
     */
    private static final int REQUEST_LOGIN = 1;

    /**
     * Right-hand text of the title bar; it is set to the total count only after a successful
     * refresh.
     */
    TextView totalText = null;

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

    HttpSubtask mRequest;
    /**
     * Lock held while getPageData replaces mRequest and sets load_page, and while onDataResult
     * reads them, so a new request and a response never interleave.
     */
    Object syncObject;
    /**
     * True until the first response of any kind arrives; while true, getPageData shows the
     * full-screen loading animation.
     */
    boolean isFirst = true;

    /**
     * Paging state: PAGE_FROM is the first page, load_page is the page last requested, and
     * curr_page is the last page shown successfully. Both start at 0, so a load-more before any
     * success asks for page 1.
     */
    int PAGE_FROM = 1;
    int load_page = PAGE_FROM - 1;
    int curr_page = PAGE_FROM - 1;
    int PAGE_SIZE = 10;
    /**
     * Sent with every request; it defaults to 0 when the intent has no "temple_id" extra.
     */
    int temple_id = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.support_sambo_record_page);
        RegHelper.setStatuBarPage(this, findViewById(R.id.statusBarView));

        datalist = new ArrayList<>();
        loadDialog = new LoadingDialog(this);
        syncObject = new Object();
        temple_id = getIntent().getIntExtra("temple_id",0);

        ImageView appBack = (ImageView) findViewById(R.id.appBack);
        appBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        TextView appTitle = (TextView) findViewById(R.id.appTitle);
        appTitle.setText("供养三宝");

        totalText = (TextView) findViewById(R.id.appRightText);
        totalText.setVisibility(View.VISIBLE);
        totalText.setText("");

        refreshLayout = (TwinklingRefreshLayout) findViewById(R.id.refreshLayout);
        listView = (ListView) findViewById(R.id.listView);
        loadImage = (ImageView) findViewById(R.id.loadImage);
        dataLayout = (LinearLayout) findViewById(R.id.dataLayout);
        dataText = (TextView) findViewById(R.id.dataText);
        networkLayout = (LinearLayout) findViewById(R.id.networkLayout);
        networkBttn = (TextView) findViewById(R.id.networkBttn);

        // Refresh reloads from page 1 and replaces the list; load-more asks for the page after
        // curr_page and appends to the list.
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
        // The first page is requested by starting the refresh here; the retry button and the
        // post-login path use the same call.
        refreshLayout.startRefresh();

        LoadingView footerView = new LoadingView(this);
        refreshLayout.setBottomView(footerView);

        networkBttn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refreshLayout.startRefresh();
            }
        });
    }

    // 获取列表数据
    public void getPageData(boolean isrefresh){
        // With no network the offline panel shows and nothing is requested. The refresh or
        // load-more animation started by the layout is finished on this path.
        int visible = RegHelper.isNetwork(this)?View.GONE:View.VISIBLE;
        networkLayout.setVisibility(visible);
        networkLayout.setBackgroundColor(getResources().getColor(R.color.font_base_white));
        if(!RegHelper.isNetwork(this)) {
            if(isrefresh) {
                refreshLayout.finishRefreshing();
            } else {
                refreshLayout.finishLoadmore();
            }
            return;
        }
        // The spinner image is only used before the first response; later loads rely on the
        // refresh layout's header and footer.
        if(isFirst) {
            AnimationDrawable mAni = (AnimationDrawable) getResources().getDrawable(R.drawable.ic_loading);
            loadImage.setImageDrawable(mAni);
            loadImage.setVisibility(View.VISIBLE);
            mAni.start();
        }

        synchronized (syncObject) {
            if(mRequest != null) {
                // A newer request supersedes the one still held in mRequest.
                mRequest.cancle();
            }
            // Example: refresh gives page 1; load-more with curr_page 3 gives page 4.
            load_page = isrefresh ? PAGE_FROM : curr_page + 1;
            JSONObject jsonObject = new JSONObject();
            App app = (App) getApplication();
            UserData userData = app.getUserData();
            try {
                // Without a logged-in user, empty strings are sent and the request still goes out.
                jsonObject.put("userid", userData == null ? "":userData.getUserid());
                jsonObject.put("token", userData == null ? "":userData.getToken());
                jsonObject.put("pagetab", 1);
                jsonObject.put("page", load_page);
                jsonObject.put("temple_id", temple_id);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // isrefresh is captured by the listener so the response knows whether to replace or
            // append.
            mRequest = HttpRequest.getInstance().executePost(true, Constants.API_SUPPORT_LIST_TEMPLE_SAMBO, jsonObject, new HttpRequest.ResultListener() {
                @Override
                public void onRightResult(String result) {
                    synchronized (syncObject) {
                        onDataResult(result, isrefresh);
                    }
                }

                @Override
                public void onErrorResult(String errorMSG) {
                    synchronized (syncObject) {
                        // An error is routed through the same handler with a null result. Parsing
                        // null then fails, and the catch picks the network-exception message.
                        onDataResult(null, isrefresh);
                    }
                }
            });
        }
    }
    // 获取列表数据返回
    public void onDataResult(String result, boolean isrefresh){
        // The spinner is hidden on the first response whether it succeeded or not.
        if(isFirst) {
            loadImage.setImageDrawable(null);
            loadImage.setVisibility(View.GONE);
            isFirst = false;
        }
        // The response is handled only if load_page is page 1 or the page directly after
        // curr_page. Example: curr_page 2 and load_page 3 passes. Otherwise the method returns
        // without touching the list or ending the layout's animation.
        if(load_page != PAGE_FROM && load_page != curr_page + 1) {
            return;
        }
        int totalpeolpes = 0;
        int error_code = 0;
        String message = "";
        try {
            JSONObject jsonObject = new JSONObject(result);
            error_code = jsonObject.getInt("error_code");
            message = RegHelper.getJSONString(jsonObject, "message");
            // The list only changes when error_code is 0 and a "data" object is present. Otherwise
            // error_code and message from the reply flow to the toast below.
            if(error_code == 0 && RegHelper.getJSONObjectText(jsonObject, "data")) {
                jsonObject = jsonObject.getJSONObject("data");
                // Clearing happens only on refresh, so load-more pages accumulate. The total is
                // read only on refresh, and on load-more the title text keeps its previous value.
                if(isrefresh) {
                    datalist.clear();
                    totalpeolpes = RegHelper.getJSONInt(jsonObject, "totalpeolpes");
                }
                String text = RegHelper.getJSONArrayText(jsonObject, "list");
                JSONArray jsonArray = new JSONArray(text);
                for(int i = 0; i < jsonArray.length(); i++) {
                    JSONObject json = jsonArray.getJSONObject(i);
                    int id = RegHelper.getJSONInt(json, "id");
                    String price = RegHelper.getJSONString(json, "price");
                    String title = RegHelper.getJSONString(json, "title");
                    String addtime = RegHelper.getJSONString(json, "addtime");
                    String nickname = RegHelper.getJSONString(json, "nickname");
                    String picurl = RegHelper.getJSONString(json, "picurl");
                    ItemObject item = new ItemObject(id, price, title, addtime, nickname, picurl);
                    datalist.add(item);
                }
                refreshLayout.finishData(jsonArray.length());
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any parse failure becomes error_code -1. A null result yields the network message
            // and any other result the JSON message.
            error_code = -1;
            message = getResources().getString(result == null ? R.string.network_exception : R.string.json_exception);
        }
        // For every response that passes the page check, success or failure, the matching
        // animation is ended.
        if(isrefresh) {
            refreshLayout.finishRefreshing();
        } else {
            refreshLayout.finishLoadmore();
        }
        if(error_code == 0) {
            if(isrefresh) {
                totalText.setText("总人数" + totalpeolpes + "人");
            }
            // After a success, an empty list shows the "no records" panel.
            int visible = datalist.size() > 0 ? View.GONE : View.VISIBLE;
            dataLayout.setVisibility(visible);
            dataText.setText("暂无供养三宝");

            // The adapter is created once, holding the activity's own datalist. Later updates pass
            // the same list and notify the view.
            if(mAdapter == null) {
                mAdapter = new ItemAdapter(LayoutInflater.from(this), datalist);
                listView.setAdapter(mAdapter);
            } else {
                mAdapter.updateListData(datalist);
            }
            // curr_page advances only on success, so a failed load-more asks for the same page
            // next time.
            curr_page = load_page;
        } else {
            // The stored user is dropped and login is opened for a result; the server message is
            // still toasted.
            if(error_code == 2) {
                // 用户异常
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
        // Only a successful login whose result carries a true "register" extra reloads the list;
        // any other outcome leaves the list unchanged.
        if(requestCode == REQUEST_LOGIN && resultCode == Activity.RESULT_OK) {
            if(data != null && data.getBooleanExtra("register", false)) {
                // 注册成功
                refreshLayout.startRefresh();
            }
        }
    }

    /**
     * One record with its fields kept as read from the JSON. A missing field falls back to
     * whatever the RegHelper getters return.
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

    /**
     * Adapter over the list it is given. Because the activity passes its own datalist, changes to
     * that list appear after notifyDataSetChanged.
     */
    class ItemAdapter extends BaseAdapter {
        LayoutInflater inflater = null;
        List<ItemObject> datalist = null;

        public ItemAdapter(LayoutInflater inflater, List<ItemObject> datalist) {
            this.inflater = inflater;
            this.datalist = datalist;
        }

        public void updateListData(List<ItemObject> datalist) {
            this.datalist = datalist;
            notifyDataSetChanged();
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
            // The row position serves as the item id, so ids are not stable across refreshes.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            // Rows are recycled: a new view is inflated only when none is offered, and its child
            // views are cached in a ViewHolder stored as the tag.
            if(view == null) {
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.item_support_sambo_record, null);
                holder.itemImage = (ImageView) view.findViewById(R.id.itemImage);
                holder.nameText = (TextView) view.findViewById(R.id.nameText);
                holder.timesText = (TextView) view.findViewById(R.id.timesText);
                holder.titleText = (TextView) view.findViewById(R.id.titleText);
                holder.amountText = (TextView) view.findViewById(R.id.amountText);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            ItemObject item = datalist.get(i);
            // The avatar is drawn as a circle from picurl, with the default head photo as the
            // placeholder.
            TCUtils.showCirclepicWithUrl(SupportSamboRecordPage.this, holder.itemImage,item.picurl, R.drawable.head_photo_default);
            holder.nameText.setText(item.nickname);
            holder.timesText.setText(item.addtime);
            holder.titleText.setText(item.title);
            // The price is shown as received, followed by the currency label "福币".
            holder.amountText.setText(item.price + "福币");
            return view;
        }

        /**
         * Caches the row's child views so recycled rows skip repeated findViewById calls.
         */
        class ViewHolder {
            ImageView itemImage;
            TextView nameText;
            TextView timesText;
            TextView titleText;
            TextView amountText;
        }
    }
}
