/*
 * An Android screen that lists settlement records (a date and a total per row) and a balance,
 * loaded page by page by POST with pull-to-refresh and load-more. getReceiveData builds the
 * request for the first or the next page and calls cancle on any earlier request. onConcernResult
 * parses the reply, replaces or appends rows, refreshes the adapter and moves the page counter
 * forward only on success. Both run under syncObject. Tapping a row opens the income detail for
 * its date. The right header text opens withdrawal when the shown balance is positive, and a
 * returned "change" flag reloads the list.
 */
package com.brarador.buddhas.pages;

import android.content.Context;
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

public class TempleSettlementPage extends BaseActivity
{
    /**
     * Latest request handle, replaced on every call to getReceiveData so the next call can cancel
     * it.
     */
    HttpSubtask mRequest;
    /**
     * Lock held while a request is set up and while either callback handles its result, so the two
     * never interleave.
     */
    Object syncObject;

    TwinklingRefreshLayout refreshLayout = null;
    ListView listView = null;

    ReceiveAdapter receiveAdapter = null;
    /**
     * The adapter holds this same list, so clearing and appending here change what the ListView
     * shows once it is notified.
     */
    List<SettleObject> datalist = null;

    LoadingDialog loadDialog = null;
    ImageView loadImage = null;
    LinearLayout dataLayout = null;
    TextView dataText = null, txtSettlePrice;
    LinearLayout networkLayout = null;
    TextView networkBttn = null;

    /**
     * True until the first result arrives; it controls the full-screen loading animation.
     */
    boolean isFirst = true;
    /**
     * Paging state: load_page is the page being requested and curr_page the last page loaded with
     * success. Both start one below PAGE_FROM, so nothing counts as loaded yet.
     */
    int PAGE_FROM = 1;
    int load_page = PAGE_FROM - 1;
    int curr_page = PAGE_FROM - 1;
    int PAGE_SIZE = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.temple_settlement_page);

        RegHelper.setStatuBarPage(this, findViewById(R.id.statusBarView));

        // Views must exist before initData, because the first request reads and changes them.
        initView();
        initData();
    }

    public void initView()
    {
        TextView appTitle = (TextView) findViewById(R.id.appTitle);
        appTitle.setText("结算");

        TextView appRightText = (TextView) findViewById(R.id.appRightText);
        appRightText.setVisibility(View.VISIBLE);
        appRightText.setText("我要提现");

        View appBack = findViewById(R.id.appBack);
        txtSettlePrice = (TextView) findViewById(R.id.txtSettlePrice);

        // Created here so the refresh callbacks and the adapter share one list from the start.
        datalist = new ArrayList<>();
        loadDialog = new LoadingDialog(this);
        syncObject = new Object();
        refreshLayout = (TwinklingRefreshLayout) findViewById(R.id.refreshLayout);
        listView = (ListView) findViewById(R.id.listView);
        loadImage = (ImageView) findViewById(R.id.loadImage);
        dataLayout = (LinearLayout) findViewById(R.id.dataLayout);
        dataText = (TextView) findViewById(R.id.dataText);
        networkLayout = (LinearLayout) findViewById(R.id.networkLayout);
        networkBttn = (TextView) findViewById(R.id.networkBttn);

        // Pull-down reloads from the first page, and pull-up asks for curr_page + 1.
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter()
        {
            public void onRefresh(TwinklingRefreshLayout refreshLayout)
            {
                getReceiveData(true);
            }

            public void onLoadMore(TwinklingRefreshLayout refreshLayout)
            {
                getReceiveData(false);
            }
        });

        LoadingHView header = new LoadingHView(this);
        refreshLayout.setHeaderView(header);
        refreshLayout.setFloatRefresh(false);

        LoadingView loadingView = new LoadingView(this);
        refreshLayout.setBottomView(loadingView);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes datalist directly, because the adapter shows exactly this
                // list.
                SettleObject concern = datalist.get(position);
                Intent intent = new Intent(TempleSettlementPage.this, TempleIncomeDetailPage.class);
                intent.putExtra("daydate", concern.daydate);
                startActivity(intent);
            }
        });

        // The retry button sits in the offline banner and does a full refresh.
        networkBttn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                getReceiveData(true);
            }
        });

        appBack.setOnClickListener(onClickListener);
        appRightText.setOnClickListener(onClickListener);
    }

    public void initData()
    {
        getReceiveData(true);
    }

    /**
     * Starts a page load: refresh=true asks for PAGE_FROM and replaces the rows, refresh=false
     * asks for the page after curr_page and appends. Results arrive in onConcernResult.
     */
    public void getReceiveData(final boolean refresh)
    {
        // The banner shows only when there is no network.
        networkLayout.setVisibility(RegHelper.isNetwork(this) ? View.GONE : View.VISIBLE);
        networkLayout.setBackgroundColor(getResources().getColor(R.color.font_base_white));

        // Offline, the spinner is ended at once so the layout does not stay stuck. No request is
        // sent and the paging state is left as it was.
        if (!RegHelper.isNetwork(this))
        {
            if (refresh)
                refreshLayout.finishRefreshing();
            else
                refreshLayout.finishLoadmore();
            return;
        }

        // The animated placeholder is shown only before the first result.
        if (isFirst)
        {
            AnimationDrawable drawable = (AnimationDrawable) getResources().getDrawable(R.drawable.ic_loading);
            loadImage.setImageDrawable(drawable);
            loadImage.setVisibility(View.VISIBLE);
            drawable.start();
        }

        synchronized (syncObject)
        {
            if (mRequest != null)
            {
                mRequest.cancle();
            }

            // Example: a refresh gives 1; a load-more with curr_page 3 gives 4.
            load_page = refresh ? PAGE_FROM : (curr_page + 1);

            JSONObject json = new JSONObject();
            App app = (App) getApplication();
            UserData user = app.getUserData();
            try
            {
                // Without a logged-in user, an empty userid and token are sent.
                json.put("userid", (user == null) ? "" : user.getUserid());
                json.put("token", (user == null) ? "" : user.getToken());
                json.put("page", load_page);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            // refresh is captured so the callback knows whether to replace or append. Each
            // callback takes the lock so it cannot run while a newer request is being set up.
            mRequest = HttpRequest.getInstance().executePost(true, Constants.API_FIND_TEMPLE_SETTLEMENT, json, new HttpRequest.ResultListener()
            {
                @Override
                public void onRightResult(String result)
                {
                    synchronized (syncObject)
                    {
                        onConcernResult(result, refresh);
                    }
                }

                @Override
                public void onErrorResult(String error)
                {
                    synchronized (syncObject)
                    {
                        // A null result makes parsing fail, so the catch picks the
                        // network-exception message instead of the JSON one.
                        onConcernResult(null, refresh);
                    }
                }
            });
        }
    }

    /**
     * Handles success and failure: it hides the first-load animation, updates rows and balance
     * when error_code is 0, always ends the spinner, and otherwise shows a toast.
     */
    public void onConcernResult(String result, boolean refresh)
    {
        if (isFirst)
        {
            loadImage.setImageDrawable(null);
            loadImage.setVisibility(View.GONE);
            isFirst = false;
        }

        // ignore responses for pages that are no longer expected
        if (!(load_page == PAGE_FROM || load_page == (curr_page + 1)))
            return;


        // Starts at -1 so every path that does not reach error_code 0 ends in the toast branch.
        int code = -1;
        String message = null;

        try
        {
            JSONObject json = new JSONObject(result);
            code = json.getInt("error_code");
            message = RegHelper.getJSONString(json, "message");

            if (code == 0)
            {
                json = json.optJSONObject("data");
                if (refresh)
                {
                    // Only a refresh clears the rows and updates the balance; a load-more appends
                    // to the rows already shown.
                    datalist.clear();

                    txtSettlePrice.setText(json.optString("balance"));
                }

                JSONArray array = new JSONArray(RegHelper.getJSONArrayText(json, "list"));
                for (int i=0; i<array.length(); i++)
                {
                    json = array.getJSONObject(i);

                    datalist.add(new SettleObject(
                            RegHelper.getJSONString(json, "daydate"),
                            RegHelper.getJSONString(json, "total")
                    ));
                }

                // The refresh layout gets the number of rows in this page, for example 0 when the
                // page is empty.
                refreshLayout.finishData(array.length());
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // Reset so a reply that had error_code 0 but failed later in parsing is still treated
            // as a failure.
            code = -1;
            message = getResources().getString((result == null) ? R.string.network_exception : R.string.json_exception);
        }

        // The spinner is ended on success and failure alike, so the layout never stays in its
        // loading state.
        if (refresh)
            refreshLayout.finishRefreshing();
        else
            refreshLayout.finishLoadmore();

        if (code == 0)
        {
            // The "no content" placeholder shows only when the list is empty after this result.
            dataLayout.setVisibility(datalist.size() > 0 ? View.GONE : View.VISIBLE);
            dataText.setText("暂无内容");

            // The adapter is created on the first success; later results only notify it.
            if (receiveAdapter == null)
            {
                receiveAdapter = new ReceiveAdapter(this, datalist);
                listView.setAdapter(receiveAdapter);
            }
            else
            {
                receiveAdapter.updateListData(datalist);
            }

            // Moved forward only on success, so a failed load-more retries the same page next
            // time.
            curr_page = load_page;
        }
        else
        {
            doToast(message);
        }
    }

    public View.OnClickListener onClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.appBack:
                    finish();
                    break;

                case R.id.appRightText:
                    try
                    {
                        // The balance is read back from the displayed text. Text that is not a
                        // number, such as an empty field before the first load, throws and shows
                        // the format-error toast.
                        float price = Float.parseFloat(txtSettlePrice.getText().toString());
                        if (price > 0)
                        {
                            Intent intent = new Intent(TempleSettlementPage.this, WithdrawalsPage.class);
                            intent.putExtra("fromtype", 2);
                            intent.putExtra("venerate", 4);
                            // The request code lets onActivityResult recognise the reply from the
                            // withdrawal page.
                            startActivityForResult(intent, TEMPLE_SETTLE_WITHDRAWALS);
                        }
                        else
                        {
                            doToast("没有可提现金额");
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        doToast("金额格式错误...");
                    }
                    break;

            }
        }
    };


    /**
     * Adapter over the activity's row list, one item view per SettleObject.
     */
    class ReceiveAdapter extends BaseAdapter
    {
        Context context = null;
        List<SettleObject> datalist = null;

        public ReceiveAdapter(Context context, List<SettleObject> datalist)
        {
            this.context = context;
            this.datalist = datalist;
        }

        /**
         * The caller passes the same list it changed in place, so this mainly triggers a redraw.
         */
        public void updateListData(List<SettleObject> datalist)
        {
            this.datalist = datalist;

            notifyDataSetChanged();
        }

        @Override
        public int getCount()
        {
            // A null list counts as zero rows.
            return (datalist == null) ? 0 : datalist.size();
        }

        @Override
        public Object getItem(int position)
        {
            return datalist.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder holder = null;
            // Recycled rows reuse the holder stored in their tag, which avoids repeated
            // findViewById calls.
            if (convertView == null)
            {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_temple_settlement, null);

                holder.txtSupportTime = (TextView) convertView.findViewById(R.id.txtSupportTime);
                holder.txtSupportPrice = (TextView) convertView.findViewById(R.id.txtSupportPrice);

                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) convertView.getTag();
            }

            SettleObject concern = datalist.get(position);

            holder.txtSupportTime.setText(concern.daydate);
            holder.txtSupportPrice.setText(concern.total);

            return convertView;
        }

        class ViewHolder
        {
            TextView txtSupportTime, txtSupportPrice;
        }
    }


    /**
     * One row: the date and the total, kept as the strings from the reply and shown as they are.
     */
    class SettleObject
    {
        String daydate, total;

        public SettleObject(String daydate, String total) {
            this.daydate = daydate;
            this.total = total;
        }
    }

    /**
     * Request code for the withdrawal page.
     */
    public static final int TEMPLE_SETTLE_WITHDRAWALS = 0x1101;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful result that carries change=true reloads from the first page, which
        // also updates the balance.
        if (resultCode == RESULT_OK)
        {
            switch (requestCode)
            {
                case TEMPLE_SETTLE_WITHDRAWALS:
                    if (data != null && data.getBooleanExtra("change", false))
                    {
                        getReceiveData(true);
                    }
                    break;

            }
        }
    }
}
