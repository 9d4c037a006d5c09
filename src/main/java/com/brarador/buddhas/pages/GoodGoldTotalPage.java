/*
 * Shows the charity-fund detail screen: a header with a picture, title, totals and the user's own
 * amount, above a paged list of entries loaded from the charity account detail API. The refresh
 * layout's pull-down and pull-up listeners both go through getTotalData, which posts the page
 * number with the user's id and token. The reply comes back in onTotalResult, which fills the
 * header on a refresh and appends rows to datalist, the same list object the adapter holds.
 * load_page and curr_page are shared between request and reply under syncObject. An error_code of
 * 2 sends the user to LoginPage, and a successful login result starts a fresh refresh.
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
import com.brarador.buddhas.widget.WrapListView;
import com.brarador.buddhas.widget.twink.RefreshListenerAdapter;
import com.brarador.buddhas.widget.twink.TwinklingRefreshLayout;
import com.brarador.buddhas.widget.twink.footer.LoadingView;
import com.brarador.buddhas.widget.twink.header.LoadingHView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GoodGoldTotalPage extends BaseActivity {
    /**
     * Request code for LoginPage; onActivityResult matches it to reload after a login.
     */
    private static final int REQUEST_LOGIN = 1;
    TwinklingRefreshLayout refreshLayout = null;
    ImageView activityImage = null;
    TextView titleText = null;
    TextView amountText = null;
    TextView detailText = null;
    FrameLayout detailFrame = null;
    TextView messageText = null;
    TextView moreText = null;
    TextView msgText = null;
    WrapListView listView = null;
    ImageView loadImage = null;
    LinearLayout dataLayout = null;
    TextView dataText = null;
    LinearLayout networkLayout = null;
    TextView networkBttn = null;

    /**
     * Created on the first successful reply and reused after that; it holds the same list object
     * as datalist.
     */
    TotalAdapter mAdapter = null;
    List<TotalObject> datalist = null;
    GoodGoldDialog goodgoldDialog = null;

    /**
     * Pages are numbered from 1, so load_page (the page asked for by the latest request) and
     * curr_page (the last page applied) both start at 0. Example: a refresh asks for page 1; once
     * it succeeds curr_page is 1, so the next load-more asks for page 2, and after that succeeds
     * curr_page is 2.
     */
    int PAGE_FROM = 1;
    int load_page = PAGE_FROM - 1;
    int curr_page = PAGE_FROM - 1;
    int PAGE_SIZE = 10;
    /**
     * Latest request; getTotalData calls cancle on it before replacing it with a new one.
     */
    HttpSubtask mRequest;
    /**
     * Lock shared by request setup and the reply callbacks, so load_page is not changed while a
     * reply is being applied.
     */
    Object syncObject;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.goodgold_total_page);
        RegHelper.setStatuBarPage(this, findViewById(R.id.statusBarView));

        goodgoldDialog = new GoodGoldDialog(this);
        datalist = new ArrayList<>();
        syncObject = new Object();

        ImageView appBack = (ImageView) findViewById(R.id.appBack);
        appBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView appTitle = (TextView) findViewById(R.id.appTitle);
        appTitle.setText("菩萨行善金明细");

        TextView shareText = (TextView) findViewById(R.id.appRightText);
        shareText.setText("分享");
        shareText.setVisibility(View.VISIBLE);

        refreshLayout = (TwinklingRefreshLayout) findViewById(R.id.refreshLayout);
        activityImage = (ImageView) findViewById(R.id.activityImage);
        titleText = (TextView) findViewById(R.id.titleText);
        amountText = (TextView) findViewById(R.id.amountText);
        detailText = (TextView) findViewById(R.id.detailText);
        detailFrame = (FrameLayout) findViewById(R.id.detailFrame);
        messageText = (TextView) findViewById(R.id.messageText);
        moreText = (TextView) findViewById(R.id.moreText);
        msgText = (TextView) findViewById(R.id.msgText);
        listView = (WrapListView) findViewById(R.id.listView);
        loadImage = (ImageView) findViewById(R.id.loadImage);
        dataLayout = (LinearLayout) findViewById(R.id.dataLayout);
        dataText = (TextView) findViewById(R.id.dataText);
        networkLayout = (LinearLayout) findViewById(R.id.networkLayout);
        networkBttn = (TextView) findViewById(R.id.networkBttn);

        shareText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                App upApp = (App) getApplication();
                UserData user = upApp.getUserData();
                // The current user is passed as returned, which is null when nobody is logged in.
                setShareViewShow(user, 0, 5, 0, "",
                        0);
            }
        });

        //上下拉
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                getTotalData(true);
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                getTotalData(false);
            }
        });
        LoadingHView header = new LoadingHView(this);
        refreshLayout.setHeaderView(header);
        refreshLayout.setFloatRefresh(false);
        // Starting the refresh calls onRefresh, so this is what performs the first load of page 1.
        refreshLayout.startRefresh();

        LoadingView loadingView = new LoadingView(this);
        refreshLayout.setBottomView(loadingView);

        moreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                App upApp = (App) getApplication();
                // The personal detail dialog opens only for a logged-in user; otherwise the tap
                // does nothing.
                if (upApp.getUserData() != null) {
                    goodgoldDialog.setGoodGoldData("我的善金明细", "", upApp.getUserData());
                    goodgoldDialog.show();
                }
            }
        });

        networkBttn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retrying from the no-network view goes through the same refresh path as a
                // pull-down.
                refreshLayout.startRefresh();
            }
        });
    }

    /**
     * Requests page 1 when refresh is true, or the page after curr_page otherwise, and routes both
     * the success and the error callback into onTotalResult with the same flag.
     */
    private void getTotalData(boolean refresh) {
        // When offline, show the network view and close the header or footer animation that
        // started this call, because no reply will arrive to close it.
        networkLayout.setVisibility(RegHelper.isNetwork(this) ? View.GONE : View.VISIBLE);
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
                // Only the newest request should drive the list, so the previous one is cancelled
                // before load_page is overwritten.
                mRequest.cancle();
            }
            load_page = refresh ? PAGE_FROM : curr_page + 1;

            JSONObject json = new JSONObject();
            App app = (App) getApplication();
            UserData user = app.getUserData();
            try {
                // Without a logged-in user, userid and token are sent as empty strings rather than
                // being left out.
                json.put("userid", user == null ? "" : user.getUserid());
                json.put("token", user == null ? "" : user.getToken());
                json.put("page", load_page);
            } catch (Exception e) {
                e.printStackTrace();
            }

            mRequest = HttpRequest.getInstance().executePost(true, Constants.API_CHARITY_ACCOUNT_DETAIL, json, new HttpRequest.ResultListener() {
                @Override
                public void onRightResult(String contenet) {
                    synchronized (syncObject) {
                        // The reply is applied under the same lock that guarded the request setup.
                        onTotalResult(contenet, refresh);
                    }
                }

                @Override
                public void onErrorResult(String errors) {
                    synchronized (syncObject) {
                        // A failed request passes null, which makes the JSON parse in
                        // onTotalResult throw and so yields the network error message.
                        onTotalResult(null, refresh);
                    }
                }
            });
        }
    }

    /**
     * Parses a reply and updates the list and header: a refresh replaces the data with page 1, a
     * load-more appends. curr_page advances only when error_code is 0, so a failed load-more
     * leaves it unchanged and the next pull-up asks for the same page again.
     */
    private void onTotalResult(String jsonString, boolean refresh) {
        // ignore responses that no longer match the requested page
        if (load_page != PAGE_FROM && load_page != curr_page + 1) {
            return;
        }
        int error_code = -1;
        String message = "", img = "", total_amount = "", person_amount = "", title = "", content = "";
        try {
            JSONObject jsonAll;
            jsonAll = new JSONObject(jsonString);
            error_code = jsonAll.getInt("error_code");
            message = RegHelper.getJSONString(jsonAll, "message");
            // Rows are read only when error_code is 0 and a data object is present; a reply with
            // error_code 0 but no data still counts as success below and leaves the list as it
            // was.
            if (error_code == 0 && RegHelper.getJSONObjectText(jsonAll, "data")) {
                JSONObject jsonData = jsonAll.getJSONObject("data");
                if (refresh) {
                    // Clearing here also empties the adapter's list, because both hold the same
                    // object; the header fields are read only on a refresh and stay empty strings
                    // on a load-more.
                    datalist.clear();
                    img = RegHelper.getJSONString(jsonData, "img");
                    total_amount = RegHelper.getJSONString(jsonData, "total_amount");
                    person_amount = RegHelper.getJSONString(jsonData, "person_amount");
                    title = RegHelper.getJSONString(jsonData, "title");
                    content = RegHelper.getJSONString(jsonData, "content");
                }
                JSONArray array = new JSONArray(RegHelper.getJSONArrayText(jsonData, "list"));
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonChild = array.getJSONObject(i);
                    datalist.add(new TotalObject(RegHelper.getJSONString(jsonChild, "picurl"), RegHelper.getJSONString(jsonChild, "left_text")
                            , RegHelper.getJSONString(jsonChild, "right_text")));
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            error_code = -1;
            // A null reply means the request failed, so the network message is used; any other
            // parse failure uses the JSON message.
            message = getResources().getString(jsonString == null ? R.string.network_exception : R.string.json_exception);
        }
        // The header or footer animation is closed whatever the outcome.
        if (refresh) {
            refreshLayout.finishRefreshing();
        } else {
            refreshLayout.finishLoadmore();
        }

        if (error_code == 0) {
            if (refresh) {
                App app = (App) getApplication();
                if (app.getUserData() == null) {
                    detailFrame.setVisibility(View.GONE);
                } else {
                    // An empty person_amount counts as 0. The personal detail block is shown only
                    // for a logged-in user whose amount is above 0.
                    float personamount = Float.valueOf(person_amount.equals("") ? "0" : person_amount);
                    detailFrame.setVisibility(personamount <= 0 ? View.GONE : View.VISIBLE);
                }
                TCUtils.showSquarepicWithUrl(this, activityImage, img, R.drawable.tencent_video_base_picture);
                titleText.setText(title);
                amountText.setText(total_amount);
                detailText.setText(content);
                // The amounts are wrapped in font tags so that Html.fromHtml shows them in the
                // highlight colour.
                messageText.setText(Html.fromHtml("您已成功激活善金<font color='#fc9153'>"+person_amount+"</font>元"));
                msgText.setText(Html.fromHtml("共<font color='#fc9153'>"+total_amount+"</font>元"));
            }
            if (mAdapter == null) {
                mAdapter = new TotalAdapter(LayoutInflater.from(this), datalist);
                listView.setAdapter(mAdapter);
            } else {
                // updateData receives the same list object back, so its effect is the
                // notifyDataSetChanged call.
                mAdapter.updateData(datalist);
            }
            curr_page = load_page;
        } else {
            // error_code 2 clears the stored user and opens LoginPage for a result; the message
            // toast below is still shown.
            if(error_code == 2){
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
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_LOGIN:
                // Reload only when the login screen returned RESULT_OK together with an Intent.
                if (resultCode == RESULT_OK && data != null) {
                    getTotalData(true);
                }
                break;
        }
    }

    /**
     * One list row: an avatar url plus the left and right texts of a list item.
     */
    class TotalObject {
        String picurl;
        String left_text;
        String right_text;
        int id;

        public TotalObject(String picurl, String left_text, String right_text) {
            this.picurl = picurl;
            this.left_text = left_text;
            this.right_text = right_text;
        }
    }

    /**
     * Adapter that reads the list on every call, so changes to the shared list appear after
     * notifyDataSetChanged.
     */
    class TotalAdapter extends BaseAdapter {
        LayoutInflater inflater;
        List<TotalObject> datalist;

        public TotalAdapter(LayoutInflater mInflater, List<TotalObject> datalist) {
            this.inflater = mInflater;
            this.datalist = datalist;
        }

        public void updateData(List<TotalObject> datalist) {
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
            // Recycled rows are reused and only new rows are inflated; the child views are looked
            // up again on every call.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_goodgold_total, null);
            }
            ImageView photoImage = (ImageView) convertView.findViewById(R.id.photoImage);
            TextView msgText = (TextView) convertView.findViewById(R.id.msgText);
            TextView amountText = (TextView) convertView.findViewById(R.id.amountText);

            TotalObject data = datalist.get(position);
            // Avatars are drawn as circles, with head_photo_default as the placeholder drawable.
            TCUtils.showCirclepicWithUrl(GoodGoldTotalPage.this, photoImage, data.picurl, R.drawable.head_photo_default);
            msgText.setText(data.left_text);
            amountText.setText(data.right_text);

            return convertView;
        }
    }
}
