/*
 * Shows a full-screen, paged list of fund detail rows fetched by a POST request, with pull-down
 * refresh and pull-up load-more. Callers build the dialog and then call setGoodGoldData, which
 * stores the charity id and user and starts the first refresh. Each refresh or load-more goes
 * through getDetailData, whose callback passes the response to onDetailResult. onDetailResult
 * parses rows into datalist, which DetailAdapter renders, and switches the empty panel on or off.
 * Sending a request and handling its result both lock syncObject, and a new request first cancels
 * the one still held in mRequest.
 */
package com.brarador.buddhas.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brarador.buddhas.R;
import com.brarador.buddhas.UserData;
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
 * 善金明细
 */
public class GoodGoldDialog extends Dialog {

    /**
     * Lock held both while a request is sent and while its result is applied, so mRequest, the
     * page counters and datalist change under one lock.
     */
    Object syncObject;
    /**
     * Last request sent; it is cancelled before the next one is sent.
     */
    HttpSubtask mRequest;
    TextView appTitle = null;
    TwinklingRefreshLayout refreshLayout = null;
    ListView listView = null;
    ImageView loadImage = null;
    LinearLayout dataLayout = null;
    TextView dataText = null;
    LinearLayout networkLayout = null;
    TextView networkBttn = null;
    DetailAdapter mAdapter = null;
    List<DetailObject> datalist = null;
    /**
     * PAGE_FROM is the first page number. load_page is the page most recently requested, and
     * curr_page is the last page whose rows were applied. Both start at 0, so a load-more before
     * any success asks for page 1.
     */
    int PAGE_FROM = 1;
    int load_page = PAGE_FROM - 1;
    int curr_page = PAGE_FROM - 1;
    int PAGE_SIZE = 10;
    /**
     * Sent with every request; it stays empty until setGoodGoldData sets it.
     */
    String charityid = "";
    UserData userData = null;


    public GoodGoldDialog(Context context) {
        // The theme argument is not passed on to the Dialog constructor; the fixed bottom style is
        // used instead.
        this(context, 0);
    }

    /**
     * cancelOnTouch and cancelListener are not applied, and intialize turns off cancel on outside
     * touch.
     */
    protected GoodGoldDialog(Context context, boolean cancelOnTouch, DialogInterface.OnCancelListener cancelListener) {
        super(context, R.style.dialogStyleLiveBottom);
        intialize(context);
    }

    public GoodGoldDialog(Context context, int theme) {
        super(context, R.style.dialogStyleLiveBottom);
        intialize(context);
    }

    /**
     * Binds every view field, so it must finish before setGoodGoldData or any refresh uses those
     * fields.
     */
    private void intialize(Context context) {
        // 设置点击屏幕Dialog不消失
        this.setCanceledOnTouchOutside(false);
        // 引入XML
        setContentView(R.layout.dialog_good_gold);
        // 调节Dialog尺寸
        WindowManager.LayoutParams window = this.getWindow().getAttributes();
        // Makes the dialog window fill the whole screen, overriding the style's size.
        window.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.height = WindowManager.LayoutParams.MATCH_PARENT;
        this.getWindow().setAttributes(window);
        // 初始参数
        datalist = new ArrayList<>();
        syncObject = new Object();
        // 获得Dialog控件
        ImageView btn_back = findViewById(R.id.appBack);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        appTitle = findViewById(R.id.appTitle);
        refreshLayout = findViewById(R.id.freshLayout);
        listView = findViewById(R.id.listView);
        loadImage = findViewById(R.id.loadImage);
        dataLayout = findViewById(R.id.dataLayout);
        dataText = findViewById(R.id.dataText);
        networkLayout = findViewById(R.id.networkLayout);
        networkBttn = findViewById(R.id.networkBttn);

        // 下拉刷新
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                // A pull-down reloads from the first page and replaces the rows once the response
                // succeeds.
                getDetailData(true);
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                // A pull-up asks for the page after curr_page and appends its rows.
                getDetailData(false);
            }
        });
        LoadingHView loagLoadingHView = new LoadingHView(context);
        refreshLayout.setHeaderView(loagLoadingHView);
        refreshLayout.setFloatRefresh(false);
        LoadingView loadingView = new LoadingView(context);
        refreshLayout.setBottomView(loadingView);

        // 刷新界面
        networkBttn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry goes through the same path as a pull-down: startRefresh triggers
                // onRefresh, which calls getDetailData(true).
                refreshLayout.startRefresh();
            }
        });
    }

    /**
     * The id and user are stored before startRefresh, so the first request carries them. The title
     * is set directly on the header view.
     */
    public void setGoodGoldData(String title, String id, UserData user) {
        appTitle.setText(title);
        charityid = id;
        userData = user;
        refreshLayout.startRefresh();
    }

    // 获取当前明细
    private void getDetailData(final boolean isRefresh) {
        // Shows the retry panel when there is no network. In that case no request is sent and the
        // spinner is finished here.
        networkLayout.setVisibility(RegHelper.isNetwork(getContext()) ? View.GONE : View.VISIBLE);
        if (RegHelper.isNetwork(getContext())) {
            // Only one request is kept; the previous one is cancelled before a new one replaces
            // it.
            synchronized (syncObject) {
                if (mRequest != null)
                    mRequest.cancle();
                // Example: a refresh always requests page 1, and a load-more with curr_page 3
                // requests page 4.
                load_page = isRefresh ? PAGE_FROM : (curr_page + 1);
                JSONObject json = new JSONObject();
                try {
                    // With no user, userid and token are sent as empty strings.
                    json.put("userid", userData == null ? "" : userData.getUserid());
                    json.put("token", userData == null ? "" : userData.getToken());
                    json.put("charityid", charityid);
                    json.put("page", load_page);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The error callback passes null, which onDetailResult turns into the
                // network-exception message.
                mRequest = HttpRequest.getInstance().executePost(true, Constants.API_CHARITY_ACCOUNT_DETAIL_MY, json, new HttpRequest.ResultListener() {
                    @Override
                    public void onRightResult(String result) {
                        synchronized (syncObject) {
                            onDetailResult(result, isRefresh);
                        }
                    }

                    @Override
                    public void onErrorResult(String result) {
                        synchronized (syncObject) {
                            onDetailResult(null, isRefresh);
                        }
                    }
                });
            }
        } else if (isRefresh) {
            // No request was sent, so the spinner has to be stopped here or it would keep running.
            refreshLayout.finishRefreshing();
        } else {
            refreshLayout.finishLoadmore();
        }
    }

    // 处理明细信息回调
    private void onDetailResult(String result, boolean isRefresh) {
        // Goes on only when load_page is the first page or the page right after curr_page;
        // otherwise the result is dropped and the spinner is left as it is.
        if (!(load_page == PAGE_FROM || load_page == (curr_page + 1))) {
            return;
        }
        // A -1 default means a response that cannot be parsed ends in the toast branch.
        int error_code = -1;
        String message = "";
        try {
            // A null result makes this throw, and the catch then picks network_exception instead
            // of json_exception.
            JSONObject json = new JSONObject(result);
            error_code = json.getInt("error_code");
            message = RegHelper.getJSONString(json, "message");
            if (error_code == 0) {
                // Rows are cleared only after a successful code, so a failed refresh keeps the old
                // rows on screen.
                if (isRefresh)
                    datalist.clear();
                JSONArray data = new JSONArray(RegHelper.getJSONArrayText(json, "data"));
                for (int i = 0; i < data.length(); i++) {
                    final JSONObject child = data.getJSONObject(i);
                    datalist.add(new DetailObject(RegHelper.getJSONString(child, "picurl"),
                            RegHelper.getJSONString(child, "left_text"),
                            RegHelper.getJSONString(child, "right_text")));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            error_code = -1;
            message = getContext().getResources().getString(result == null ? R.string.network_exception : R.string.json_exception);
        }
        // The matching spinner is stopped for both success and failure.
        if (isRefresh)
            refreshLayout.finishRefreshing();
        else
            refreshLayout.finishLoadmore();
        if (error_code == 0) {
            // The empty panel is shown only after a success that leaves the list with no rows.
            dataLayout.setVisibility(datalist.size() > 0 ? View.GONE : View.VISIBLE);
            dataText.setText("暂无善金明细");
            // The adapter is created on the first success and shares the same datalist. Later
            // successes only tell it to redraw.
            if (mAdapter == null) {
                mAdapter = new DetailAdapter(LayoutInflater.from(getContext()), datalist);
                listView.setAdapter(mAdapter);
            } else {
                mAdapter.updateData(datalist);
            }
            // curr_page moves forward only on success, so a failed load-more requests the same
            // page again next time.
            curr_page = load_page;
        } else {
            // Shows the server's message, or the local exception text set in the catch.
            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
        }
    }


    // 适配器
    class DetailAdapter extends BaseAdapter {

        LayoutInflater inflater;
        List<DetailObject> datalist;

        /**
         * Keeps the list reference without copying it, so rows added to the dialog's datalist show
         * up after notifyDataSetChanged.
         */
        public DetailAdapter(LayoutInflater inflater, List<DetailObject> data) {
            this.inflater = inflater;
            this.datalist = data;
        }

        public void updateData(List<DetailObject> data) {
            this.datalist = data;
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
            // Row position is used as the id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when one is given. The child views are still looked up on
            // every call.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_goodgold_detail, null);
            }
            View lineView = convertView.findViewById(R.id.lineView);
            ImageView photoImage = convertView.findViewById(R.id.photoImage);
            TextView msgText = convertView.findViewById(R.id.msgText);
            TextView amountText = convertView.findViewById(R.id.amountText);
            // Hides the divider above the first row only.
            lineView.setVisibility((position == 0) ? View.GONE : View.VISIBLE);
            DetailObject object = datalist.get(position);
            // Loads the picture as a circle, with the default head image used as a placeholder.
            TCUtils.showCirclepicWithUrl(getContext(), photoImage, object.picurl, R.drawable.head_photo_default);
            msgText.setText(object.left_text);
            amountText.setText(object.right_text);
            return convertView;
        }
    }

    // 数据定义
    class DetailObject {
        /**
         * Raw strings from the response fields picurl, left_text and right_text, shown in the
         * avatar, message and amount views.
         */
        String picurl;
        String left_text;
        String right_text;

        public DetailObject(String picurl, String left_text, String right_text) {
            this.picurl = picurl;
            this.left_text = left_text;
            this.right_text = right_text;
        }
    }
}
