/*
 * Shows two paged lists of invitation records, one per tab, both loaded from the same POST
 * endpoint with a tabfrom of 0 or 1. Switching tabs, the retry button and a successful login each
 * start a pull-to-refresh on whichever tab frame is selected. The refresh layout then calls
 * getOrdinaryList, which sends the page request, and onMessResult parses the reply into that tab's
 * list and adapter. Both tabs share the page counters, the request sequence number, the empty-data
 * view and the offline view, and both use one row layout.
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

public class RecordPage extends BaseActivity {

    PagerLayout tabLayout = null;

    TwinklingRefreshLayout refreshOLayout = null;
    ListView listOView = null;
    TwinklingRefreshLayout refreshALayout = null;
    ListView listAView = null;

    /**
     * The selected flags of ordinaryFrame and anchorFrame record which tab is active. The retry
     * button and onActivityResult read isSelected() to decide which layout to refresh.
     */
    FrameLayout ordinaryFrame = null;
    ImageView ordinaryImage = null;
    FrameLayout anchorFrame = null;
    ImageView anchorIamge = null;

    ImageView loadImage = null;
    LinearLayout dataLayout = null;
    TextView dataText = null;
    LinearLayout networkLayout = null;
    TextView networkBttn = null;

    /**
     * PAGE_FROM is the first page number. load_page is the page of the latest request and
     * curr_page is the last page applied; both start at 0, so nothing counts as loaded yet.
     * Example: a refresh asks for page 1 and, once it is applied, curr_page becomes 1; the next
     * load-more then asks for page 2.
     */
    int PAGE_FROM = 1, load_page = PAGE_FROM - 1, curr_page = PAGE_FROM - 1;
    // Number of the latest list request; only its reply is applied.
    int load_seq = 0;
    /**
     * Both lists are created once in onCreate and handed to the adapters, so each adapter shows
     * the same list object that onMessResult clears and appends to.
     */
    OrdinaryAdapter ordinaryAdapter = null;
    List<OrdinaryObject> ordinList = null;
    AnchorAdapter anchorAdapter = null;
    List<AnchorObject> anchorList = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.record_list_page);

        RegHelper.setStatuBarPage(this, findViewById(R.id.statusBarView));

        ordinList = new ArrayList<OrdinaryObject>();
        anchorList = new ArrayList<AnchorObject>();

        ImageView appBack = (ImageView) findViewById(R.id.appBack);
        appBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        TextView appTitle = (TextView) findViewById(R.id.appTitle);
        appTitle.setText("邀请明细");

        tabLayout = (PagerLayout) findViewById(R.id.tabLayout);
        ordinaryFrame = (FrameLayout) findViewById(R.id.ordinaryFrame);
        ordinaryImage = (ImageView) findViewById(R.id.ordinaryImage);
        anchorFrame = (FrameLayout) findViewById(R.id.anchorFrame);
        anchorIamge = (ImageView) findViewById(R.id.anchorIamge);
        refreshOLayout = (TwinklingRefreshLayout) findViewById(R.id.refreshOLayout);
        listOView = (ListView) findViewById(R.id.listOView);
        refreshALayout = (TwinklingRefreshLayout) findViewById(R.id.refreshALayout);
        listAView = (ListView) findViewById(R.id.listAView);
        loadImage = (ImageView) findViewById(R.id.loadImage);
        dataLayout = (LinearLayout) findViewById(R.id.dataLayout);
        dataText = (TextView) findViewById(R.id.dataText);
        networkLayout = (LinearLayout) findViewById(R.id.networkLayout);
        networkBttn = (TextView) findViewById(R.id.networkBttn);


        // Positions 0 and 1 leave exactly one frame selected. Each tab change starts a refresh on
        // the new tab, so that tab is reloaded from page 1 and earlier rows are not reused.
        tabLayout.setOnPageListener(new PagerLayout.OnPageListener() {
            @Override
            public void onPageChange(int position) {
                ordinaryFrame.setSelected(position == 0);
                anchorFrame.setSelected(position == 1);
                if(ordinaryFrame.isSelected()) {
                    refreshOLayout.startRefresh();
                }
                if(anchorFrame.isSelected()) {
                    refreshALayout.startRefresh();
                }
            }
        });
        // Position 0 makes the first tab the starting one. The page listener is already
        // registered, so any change this call reports is handled.
        tabLayout.setPosition(0);
        ordinaryFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tabLayout.setPosition(0);
            }
        });
        anchorFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tabLayout.setPosition(1);
            }
        });

        // Re-runs the refresh of the selected tab. getOrdinaryList then checks connectivity again
        // and hides the offline view if the network is back.
        networkBttn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(ordinaryFrame.isSelected()) {
                    refreshOLayout.startRefresh();
                }
                if(anchorFrame.isSelected()) {
                    refreshALayout.startRefresh();
                }
            }
        });

        LoadingHView header = new LoadingHView(this);
        refreshOLayout.setHeaderView(header);
        refreshOLayout.setFloatRefresh(false);
        LoadingView loadingView = new LoadingView(this);
        refreshOLayout.setBottomView(loadingView);
        // A pull-down calls onRefresh, which loads page 1. A pull-up calls onLoadMore, which loads
        // the next page. Both pass tabfrom 0.
        refreshOLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                getOrdinaryList(true, 0);
            }
            @Override
            public void onLoadMore(final TwinklingRefreshLayout refreshLayout) {
                getOrdinaryList(false, 0);
            }
        });

        LoadingHView header_a = new LoadingHView(this);
        refreshALayout.setHeaderView(header_a);
        refreshALayout.setFloatRefresh(false);
        LoadingView loading_a = new LoadingView(this);
        refreshALayout.setBottomView(loading_a);
        // Same wiring as the first tab but with tabfrom 1, so one loader serves both tabs and
        // picks the list by tabfrom.
        refreshALayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                getOrdinaryList(true, 1);
            }
            @Override
            public void onLoadMore(final TwinklingRefreshLayout refreshLayout) {
                getOrdinaryList(false, 1);
            }
        });
    }

    //请求邀请明细列表
    public void getOrdinaryList(boolean refresh, int tabfrom) {
        // The offline view is shown whenever isNetwork is false and hidden again once it is true.
        networkLayout.setVisibility(RegHelper.isNetwork(this) ? View.GONE : View.VISIBLE);
        networkLayout.setBackgroundColor(getResources().getColor(R.color.font_base_white));
        // With no network no request is sent, so the spinner of the gesture that made this call
        // has to be stopped here or it keeps running. A tabfrom other than 0 or 1 stops nothing.
        if(!RegHelper.isNetwork(this)) {
            if(tabfrom == 0) {
                if(refresh) {
                    refreshOLayout.finishRefreshing();
                } else {
                    refreshOLayout.finishLoadmore();
                }
            } else if(tabfrom == 1) {
                if(refresh) {
                    refreshALayout.finishRefreshing();
                } else {
                    refreshALayout.finishLoadmore();
                }
            }
            return;
        }

        JSONObject json = new JSONObject();
        App app = (App) getApplication();
        UserData user = app.getUserData();
        // Set before the request goes out and read later in onMessResult. Example: a refresh gives
        // page 1; a load-more after curr_page 3 gives page 4.
        load_page = (refresh) ? PAGE_FROM : curr_page + 1;
        // Each call from either tab bumps load_seq. The callback compares its captured seq with
        // the current value, so when two requests overlap, only the later one's reply is applied.
        final int seq = ++load_seq;
        try {
            // Without a stored user, empty strings are sent and the server's error_code decides
            // what follows; for example, code 2 leads to the login page.
            json.put("userid", (user == null) ? "" : user.getUserid());
            json.put("token", (user == null) ? "" : user.getToken());
            json.put("tabfrom", tabfrom);
            json.put("pageno", load_page);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Both outcomes go through the same seq check. An error reply is passed on as a null
        // result, which onMessResult reports as a network exception.
        HttpRequest.getInstance().executePost(true, Constants.API_EXCHANGE_RECORD, json, new HttpRequest.ResultListener() {
            @Override
            public void onRightResult(String result) {
                if(seq == load_seq) onMessResult(result, refresh, tabfrom); else finishLoading(refresh, tabfrom);
            }
            @Override
            public void onErrorResult(String result) {
                if(seq == load_seq) onMessResult(null, refresh, tabfrom); else finishLoading(refresh, tabfrom);
            }
        });
    }

    // Stops the spinner of a reply that is not applied.
    private void finishLoading(boolean refresh, int tabfrom) {
        // A tabfrom other than 0 or 1 maps to no layout, so there is no spinner to stop.
        TwinklingRefreshLayout layout = (tabfrom == 0) ? refreshOLayout : (tabfrom == 1) ? refreshALayout : null;
        if(layout == null) return;
        if(refresh) layout.finishRefreshing(); else layout.finishLoadmore();
    }

    //处理邀请明细列表结果
    public void onMessResult(String result, boolean refresh, int tabfrom) {
        // Drops a reply whose page no longer fits: only a page-1 request, or the page right after
        // the last accepted one, is applied. Replies to superseded requests are filtered out
        // before they reach this method.
        if(!(load_page == PAGE_FROM || load_page == curr_page + 1)) return;

        JSONObject json = null;
        String mess = "";
        int error = -1;
        try {
            // A null result makes parsing fail and lands in the catch, which reports a network
            // exception. Text that is not valid JSON is reported as a JSON exception instead.
            json = new JSONObject(result);
            error = json.getInt("error_code");
            mess = RegHelper.getJSONString(json, "message");
            // Only error_code 0 changes the lists. A refresh clears first so page 1 replaces the
            // old rows, while a load-more appends. Example: 20 rows plus a 10-item page gives 30.
            if (error == 0) {
                if (tabfrom == 0) {
                    if (refresh) ordinList.clear();
                    JSONArray data = new JSONArray(RegHelper.getJSONArrayText(json, "data"));
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject item = data.getJSONObject(i);
                        ordinList.add(new OrdinaryObject(
                                RegHelper.getJSONInt(item, "id"),
                                RegHelper.getJSONString(item, "name"),
                                RegHelper.getJSONString(item, "phone"),
                                RegHelper.getJSONString(item, "date"),
                                RegHelper.getJSONString(item, "desc")
                        ));
                    }

                } else if (tabfrom == 1) {
                    // Same clear-then-append rule as the first tab, applied to the second tab's
                    // list.
                    if (refresh) anchorList.clear();
                    JSONArray data = new JSONArray(RegHelper.getJSONArrayText(json, "data"));
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject item = data.getJSONObject(i);
                        anchorList.add(new AnchorObject(
                                RegHelper.getJSONInt(item, "id"),
                                RegHelper.getJSONString(item, "name"),
                                RegHelper.getJSONString(item, "phone"),
                                RegHelper.getJSONString(item, "date"),
                                RegHelper.getJSONString(item, "desc")
                        ));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Resetting to -1 sends a reply that had error 0 but failed mid-parse down the failure
            // path, so curr_page is not advanced. Rows appended before the failure stay in the
            // list.
            error = -1;
            mess = getResources().getString((result == null) ? R.string.network_exception : R.string.json_exception);
        }

        // Every reply that gets this far stops its spinner, whether it succeeded or failed, before
        // the views are updated.
        if(tabfrom == 0) {
            if(refresh) {
                refreshOLayout.finishRefreshing();
            } else {
                refreshOLayout.finishLoadmore();
            }
        } else if(tabfrom == 1) {
            if(refresh) {
                refreshALayout.finishRefreshing();
            } else {
                refreshALayout.finishLoadmore();
            }
        }

        if(error == 0) {
            if(tabfrom == 0) {
                // The empty-data view is shared by both tabs and reflects only the tab that just
                // loaded. It is shown when that tab's list has no rows.
                dataLayout.setVisibility((ordinList.size() > 0) ? View.GONE : View.VISIBLE);
                dataText.setText("暂无内容哦");
                // The adapter is created on the tab's first successful reply. Later replies pass
                // the same list object, so updateListData just redraws the rows.
                if (ordinaryAdapter == null) {
                    ordinaryAdapter = new OrdinaryAdapter(RecordPage.this, ordinList);
                    listOView.setAdapter(ordinaryAdapter);
                } else {
                    ordinaryAdapter.updateListData(ordinList);
                }
            } else if(tabfrom == 1) {
                dataLayout.setVisibility((anchorList.size() > 0) ? View.GONE : View.VISIBLE);
                dataText.setText("暂无内容哦");
                if (anchorAdapter == null) {
                    anchorAdapter = new AnchorAdapter(RecordPage.this, anchorList);
                    listAView.setAdapter(anchorAdapter);
                } else {
                    anchorAdapter.updateListData(anchorList);
                }
            }
            // curr_page only moves on success, so a failed load-more asks for the same page next
            // time. Example: curr_page 2, page 3 fails, and the retry asks for page 3 again.
            curr_page = load_page;

        } else {
            // Error code 2 clears the stored user and opens the login page for a result. The
            // server message is still shown as a toast for code 2 and for every other failure.
            if (error == 2) {
                App app = (App) getApplication();
                app.setUserData(null);
                Intent intent = new Intent(this, LoginPage.class);
                startActivityForResult(intent, REQUEST_LOGIN);
            }
            doToast(mess);
        }
    }

    /**
     * Request code that matches the login page's result in onActivityResult.
     */
    private static final int REQUEST_LOGIN = 1;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK carrying a true "login" extra refreshes the selected tab. A cancelled
        // login leaves the list as it was.
        if(requestCode == REQUEST_LOGIN && resultCode == RESULT_OK) {
            if(data != null && data.getBooleanExtra("login", false)) {
                if(ordinaryFrame.isSelected()) {
                    refreshOLayout.startRefresh();
                }
                if(anchorFrame.isSelected()) {
                    refreshALayout.startRefresh();
                }
            }
        }
    }

    /**
     * Adapter for the first tab's rows. It keeps the list reference it is given rather than a
     * copy.
     */
    class OrdinaryAdapter extends BaseAdapter {

        Context context = null;
        List<OrdinaryObject> datalist = null;
        public OrdinaryAdapter(Context context, List<OrdinaryObject> datalist) {
            this.context = context;
            this. datalist= datalist;
        }
        /**
         * Replaces the reference and then notifies the list view. When given the list it already
         * holds, this only redraws the rows.
         */
        public void updateListData(List<OrdinaryObject> datalist) {
            this. datalist= datalist;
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
            // The row id is the position, not the record's id field.
            return position;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder = null;
            // A row is inflated only when no recycled view is offered. The holder is stored in the
            // view's tag so that reused rows skip the findViewById lookups.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_record_list, null);

                holder.nameText = (TextView) convertView.findViewById(R.id.nameText);
                holder.phoneText = (TextView) convertView.findViewById(R.id.phoneText);
                holder.timeText = (TextView) convertView.findViewById(R.id.timeText);
                holder.messageText = (TextView) convertView.findViewById(R.id.messageText);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            OrdinaryObject ordin = datalist.get(position);

            holder.nameText.setText(ordin.name);
            holder.phoneText.setText(ordin.phone);
            holder.timeText.setText(ordin.date);
            // An empty or null desc hides the message line, so a recycled row does not keep
            // showing the previous row's message.
            holder.messageText.setVisibility(TextUtils.isEmpty(ordin.desc) ? View.GONE : View.VISIBLE);
            holder.messageText.setText(ordin.desc);

            return convertView;
        }

        class ViewHolder {
            TextView nameText, phoneText, timeText, messageText;
        }
    }

    /**
     * One row of the first tab, built from the id, name, phone, date and desc fields of a reply
     * item. The id is stored but the adapter does not display it.
     */
    class OrdinaryObject {
        int id;
        String name, phone;
        String date, desc;

        public OrdinaryObject(int id, String name, String phone, String date, String desc) {
            this.id = id;
            this.name = name;
            this.phone = phone;
            this.date = date;
            this.desc = desc;
        }
    }

    /**
     * Adapter for the second tab. It works like OrdinaryAdapter but holds AnchorObject rows and
     * uses the same row layout.
     */
    class AnchorAdapter extends BaseAdapter {

        Context context = null;
        List<AnchorObject> datalist = null;
        public AnchorAdapter(Context context, List<AnchorObject> datalist) {
            this.context = context;
            this. datalist= datalist;
        }
        /**
         * As in the first tab, this is given the list it already holds, so the call just redraws.
         */
        public void updateListData(List<AnchorObject> datalist) {
            this. datalist= datalist;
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

            ViewHolder holder = null;
            // Same recycling as the first tab: inflate only without a convertView, and keep the
            // holder in the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_record_list, null);

                holder.nameText = (TextView) convertView.findViewById(R.id.nameText);
                holder.phoneText = (TextView) convertView.findViewById(R.id.phoneText);
                holder.timeText = (TextView) convertView.findViewById(R.id.timeText);
                holder.messageText = (TextView) convertView.findViewById(R.id.messageText);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            AnchorObject ordin = datalist.get(position);

            holder.nameText.setText(ordin.name);
            holder.phoneText.setText(ordin.phone);
            holder.timeText.setText(ordin.date);
            // Hides the message line for an empty or null desc, as in the first tab.
            holder.messageText.setVisibility(TextUtils.isEmpty(ordin.desc) ? View.GONE : View.VISIBLE);
            holder.messageText.setText(ordin.desc);

            return convertView;
        }

        class ViewHolder {
            TextView nameText, phoneText, timeText, messageText;
        }
    }

    /**
     * One row of the second tab, with the same fields read from the reply as OrdinaryObject.
     */
    class AnchorObject {
        int id;
        String name, phone;
        String date, desc;

        public AnchorObject(int id, String name, String phone, String date, String desc) {
            this.id = id;
            this.name = name;
            this.phone = phone;
            this.date = date;
            this.desc = desc;
        }
    }
}
