/*
 * Shows a paged, pull-to-refresh list of income records for the day passed in the launching intent
 * under "daydate". Pulling down reloads the first page and pulling up loads the next one; both go
 * through getReceiveData, which cancels any pending request, picks the target page and posts it.
 * The reply is handed to onConcernResult under the same lock. It parses the rows into the shared
 * datalist, binds or refreshes ReceiveAdapter, and moves curr_page forward only on success. An
 * error code of 2 clears the stored user and opens LoginPage.
 */
package com.brarador.buddhas.pages;

import android.content.Context;
import android.content.Intent;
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

/**
 * 功能：收入明细
 */
public class TempleIncomeDetailPage extends BaseActivity {

    /**
     * Request code passed when LoginPage is started after an error code of 2.
     */
    private static final int REQUEST_LOGIN = 1;
    private static final int ATTENTION_CHILD = 2;

    TwinklingRefreshLayout refreshLayout = null;
    ListView listView = null;
    ReceiveAdapter receiveAdapter = null;
    List<IncomeObject> datalist = null;

    LoadingDialog loadDialog = null;
    ImageView loadImage = null;
    LinearLayout dataLayout = null;
    TextView dataText = null;
    LinearLayout networkLayout = null;
    TextView networkBttn = null;

    /**
     * Pages are numbered from PAGE_FROM. load_page is the page last requested and curr_page the
     * last page shown successfully. Both start one below the first page, so before any success a
     * load-more also asks for page 1 (0 + 1).
     */
    int PAGE_FROM = 1;
    int load_page = PAGE_FROM - 1;
    int curr_page = PAGE_FROM - 1;
    int PAGE_SIZE = 10;

    /**
     * Lock shared by getReceiveData and the response callbacks. It keeps the cancel-and-replace of
     * mRequest and the paging fields from interleaving with a reply being handled.
     */
    Object syncObject;
    HttpSubtask mRequest;
    /**
     * Replaced in onCreate by the intent extra, which is null when the extra is absent.
     */
    String daydate = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.temple_income_detail_page);
        RegHelper.setStatuBarPage(this, findViewById(R.id.statusBarView));

        // 控件赋值
        datalist = new ArrayList<IncomeObject>();
        loadDialog = new LoadingDialog(this);
        syncObject = new Object();
        daydate = getIntent().getStringExtra("daydate");

        ImageView appBack = (ImageView)findViewById(R.id.appBack);
        appBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView appTitle = (TextView)findViewById(R.id.appTitle);
        appTitle.setText("明细");

        refreshLayout = (TwinklingRefreshLayout)findViewById(R.id.refreshLayout);
        listView = (ListView)findViewById(R.id.listView);
        loadImage = (ImageView)findViewById(R.id.loadImage);
        dataLayout = (LinearLayout)findViewById(R.id.dataLayout);
        dataText = (TextView)findViewById(R.id.dataText);
        networkLayout = (LinearLayout)findViewById(R.id.networkLayout);
        networkBttn = (TextView)findViewById(R.id.networkBttn);

        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                getReceiveData(true);
            }
            @Override
            public void onLoadMore(final TwinklingRefreshLayout refreshLayout) {
                getReceiveData(false);
            }
        });

        LoadingHView loadHView = new LoadingHView(this);
        refreshLayout.setHeaderView(loadHView);
        refreshLayout.setFloatRefresh(false);
        // Must come after setOnRefreshListener: it fires onRefresh, so the first page loads as
        // soon as the page opens.
        refreshLayout.startRefresh();

        LoadingView loadView = new LoadingView(this);
        refreshLayout.setBottomView(loadView);

        // 重新加载数据
        networkBttn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry only restarts the pull-down refresh, so the network check in
                // getReceiveData runs again before any request.
                refreshLayout.startRefresh();
            }
        });
    }

    /**
     * 获取收入明细列表
     * @param refresh
     */
    public void getReceiveData(final boolean refresh) {
        // The offline panel is shown and the method returns before any request is made, after
        // the running spinner is finished.
        networkLayout.setVisibility(RegHelper.isNetwork(this) ? View.GONE : View.VISIBLE);
        networkLayout.setBackgroundColor(getResources().getColor(R.color.font_base_white));
        if (!RegHelper.isNetwork(this)) {
            if (refresh)
                refreshLayout.finishRefreshing();
            else
                refreshLayout.finishLoadmore();
            return ;
        }

        // 发送请求
        synchronized(syncObject) {
            // 取消请求未响应的网络请求
            if (mRequest != null)
                mRequest.cancle();
            // A refresh always asks for page 1. After pages 1 and 2 have loaded (curr_page 2), a
            // load-more asks for page 3.
            load_page = refresh ? PAGE_FROM : curr_page + 1;
            // 参数处理
            JSONObject json = new JSONObject();
            App app = (App)getApplication();
            UserData user = app.getUserData();
            try {
                // With no stored user, empty strings are sent in place of id and token.
                json.put("userid", user == null ? "" : user.getUserid());
                json.put("token", user == null ? "" : user.getToken());
                json.put("daydate", daydate);
                json.put("page", load_page);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // 请求
            mRequest = HttpRequest.getInstance().executePost(true, Constants.API_FIND_TEMPLE_INCOME_LOG, json,  new HttpRequest.ResultListener() {
                @Override
                public void onRightResult(String result) {
                    // An error reply is passed on as a null result, which onConcernResult turns
                    // into the network_exception message.
                    synchronized (syncObject) {
                        onConcernResult(result, refresh);
                    }
                }

                @Override
                public void onErrorResult(String errorMsg) {
                    synchronized (syncObject) {
                        onConcernResult(null, refresh);
                    }
                }
            });
        }
    }

    /**
     * 处理收入明细结果
     * @param result
     * @param refresh
     */
    public void onConcernResult(String result, boolean refresh) {
        // Drops a reply unless load_page is the first page or the page after curr_page. The test
        // reads the current field, not the page the reply was for. Example: curr_page 2, a
        // load-more sets load_page 3, and its reply passes.
        if (load_page != PAGE_FROM && load_page != (curr_page + 1))
            return ;

        int error_code = -1; String message = "";
        try {
            // A null result makes this constructor throw, and so does a malformed body. The catch
            // then picks network_exception for null and json_exception otherwise.
            JSONObject json = new JSONObject(result);
            error_code = json.getInt("error_code");
            message = RegHelper.getJSONString(json, "message");

            if (error_code == 0) {
                // A refresh replaces the rows and a load-more appends to them. The list is cleared
                // only after error_code 0, so a failed refresh keeps the old rows on screen.
                if (refresh)
                    datalist.clear();
                // An empty array adds nothing. After a refresh the list then stays empty and the
                // empty-state panel below is shown.
                JSONArray data = new JSONArray(RegHelper.getJSONArrayText(json, "data"));
                for (int i = 0; i < data.length(); i++) {
                    JSONObject object = data.getJSONObject(i);
                    datalist.add(new IncomeObject(
                            RegHelper.getJSONInt(object, "id"),
                            RegHelper.getJSONString(object, "price"),
                            RegHelper.getJSONString(object, "title"),
                            RegHelper.getJSONString(object, "realname"),
                            RegHelper.getJSONString(object, "addtime"),
                            RegHelper.getJSONString(object, "nickname"),
                            RegHelper.getJSONString(object, "picurl")
                    ));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            error_code = -1;
            message = getResources().getString(result == null ? R.string.network_exception : R.string.json_exception);
        }

        // 更改底部的显示和分页数据
        if (refresh)
            refreshLayout.finishRefreshing();
        else
            refreshLayout.finishLoadmore();

        if (error_code == 0) {
            // The empty-state panel is shown only after a successful reply that leaves no rows.
            dataLayout.setVisibility(datalist.size() <= 0 ? View.VISIBLE : View.GONE);
            dataText.setText("暂无内容");
            // The adapter is created once around datalist itself. Later calls pass that same list,
            // so updateListData mainly triggers notifyDataSetChanged.
            if (receiveAdapter == null) {
                receiveAdapter = new ReceiveAdapter(this, datalist);
                listView.setAdapter(receiveAdapter);
            } else {
                receiveAdapter.updateListData(datalist);
            }

            // The page counter moves forward only on success, so a failed load-more asks for the
            // same page next time.
            curr_page = load_page;
        } else {
            // 登录失效，重新登录
            if (error_code == 2) {
                // Clears the stored user, then opens login with REQUEST_LOGIN. The message is
                // still toasted afterwards.
                App appVar = (App) getApplication();
                appVar.setUserData(null);
                Intent intent = new Intent(this, LoginPage.class);
                startActivityForResult(intent, REQUEST_LOGIN);
            }
            doToast(message);
        }
    }

    /**
     * 适配器
     */
    class ReceiveAdapter extends BaseAdapter {

        /**
         * Holds the page's list by reference. Rows that onConcernResult appends show up once
         * notifyDataSetChanged runs.
         */
        Context context = null;
        List<IncomeObject> datalist = null;

        public ReceiveAdapter(Context context, List<IncomeObject> datalist) {
            this.context = context;
            this.datalist = datalist;
        }

        public void updateListData(List<IncomeObject> datalist) {
            this.datalist = datalist;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // A null list counts as zero rows.
            return datalist == null ? 0 : datalist.size();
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
            ViewHolder holder = null;

            // A row is inflated and its six views looked up only once. The ViewHolder is kept in
            // the view's tag so recycled rows skip findViewById.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_temple_income_detail, null);
                holder.imgUserAvatar = (ImageView)convertView.findViewById(R.id.imgUserAvatar);
                holder.txtUserName = (TextView)convertView.findViewById(R.id.txtUserName);
                holder.txtSupportTime = (TextView)convertView.findViewById(R.id.txtSupportTime);
                holder.txtSupportAddress = (TextView)convertView.findViewById(R.id.txtSupportAddress);
                holder.txtSupportRealname = (TextView)convertView.findViewById(R.id.txtSupportRealname);
                holder.txtSupportPrice = (TextView)convertView.findViewById(R.id.txtSupportPrice);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }

            IncomeObject object = datalist.get(position);

            // 赋数据去显示
            TCUtils.showCirclepicWithUrl(getApplication(), holder.imgUserAvatar,
                    object.picurl, R.drawable.head_photo_default);
            // Every field is rewritten on each bind, so a recycled row never shows text from its
            // previous item.
            holder.txtUserName.setText(object.nickname);
            holder.txtSupportPrice.setText(object.price);
            holder.txtSupportAddress.setText(object.title);
            holder.txtSupportRealname.setText(object.realname);
            holder.txtSupportTime.setText(object.addtime);

            return convertView;
        }

        class ViewHolder {
            ImageView imgUserAvatar;
            TextView txtUserName;
            TextView txtSupportTime;
            TextView txtSupportAddress;
            TextView txtSupportRealname;
            TextView txtSupportPrice;
        }
    }

    /**
     * 收入明细数据
     */
    class IncomeObject {
        /**
         * Values are kept exactly as the server sends them. The price stays text and is shown
         * without formatting.
         */
        int id;
        String price;
        String title;
        String realname;
        String addtime;
        String nickname;
        String picurl;

        public IncomeObject(int id, String price, String title, String realname, String addtime, String nickname, String picurl) {
            this.id = id;
            this.price = price;
            this.title = title;
            this.realname = realname;
            this.addtime = addtime;
            this.nickname = nickname;
            this.picurl = picurl;
        }
    }
}
