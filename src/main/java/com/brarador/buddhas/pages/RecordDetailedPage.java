/*
 * Shows a two-tab page of paged records fetched from one list endpoint, where the tab index (0 or
 * 1) is sent as "tabfrom" and picks which list, adapter and pull-to-refresh layout a reply
 * updates. Changing the pager tab starts a refresh on that tab's layout, whose refresh and
 * load-more callbacks call getDetailedList. getDetailedList builds a request with the current
 * user's id, token and page number, and the reply is handed to onDetaResult. onDetaResult parses
 * the JSON into DetailedObject or EarnObject rows, stops the layout's indicator, updates the
 * empty-state view and adapter, and advances that tab's page counter only on success. Error code 2
 * clears the stored user and opens the login page, and a successful login reloads tab 0.
 */
package com.brarador.buddhas.pages;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
 * 善金明细
 */
public class RecordDetailedPage extends BaseActivity {

    /**
     * Request code used to start the login page and matched again in onActivityResult.
     */
    private final static int REQUEST_LOGIN = 1;

    /**
     * Tab header frames; their selected state follows the pager position set in onPageChange.
     */
    FrameLayout outFrame = null, inFrame = null;
    ImageView outImage = null, inIamge = null;

    PagerLayout tabLayout = null;

    /**
     * The "O" pair is the refresh container and list for tab 0, fed from detaList; the "I" pair
     * serves tab 1 with earnList.
     */
    TwinklingRefreshLayout refreshOLayout = null;
    ListView listOView = null;
    TwinklingRefreshLayout refreshILayout = null;
    ListView listIView = null;

    /**
     * dataLayout is the empty-list view shared by both tabs, and networkLayout is shown while
     * RegHelper reports no network.
     */
    ImageView loadImage = null;
    LinearLayout dataLayout = null, networkLayout = null;
    TextView dataText = null, networkBttn = null;

    /**
     * detaList is created once, and the adapter keeps a reference to it, so refreshes clear and
     * refill the same list object in place.
     */
    DetailedAdapter detailedAdapter = null;
    List<DetailedObject> detaList = null;

    /**
     * earnList plays the same role for tab 1 that detaList plays for tab 0.
     */
    EarnAdapter earnAdapter = null;
    List<EarnObject> earnList = null;

    /**
     * 分页控制
     */
    int PAGE_FROM = 1, load_page = PAGE_FROM - 1, curr_page = PAGE_FROM - 1, curr_page_i = PAGE_FROM - 1;

    /**
     * The page listener is registered before setPosition(0), so any page change that call reports
     * can already select tab 0 and start its refresh.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.record_list_detailed);
        RegHelper.setStatuBarPage(this, findViewById(R.id.statusBarView));

        // Both lists exist before any listener is wired, because onDetaResult adds to them
        // directly.
        detaList = new ArrayList<>();
        earnList = new ArrayList<>();

        ImageView appBack = (ImageView) findViewById(R.id.appBack);
        appBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView appTitle = (TextView) this.findViewById(R.id.appTitle);
        appTitle.setText("善金明细");

        outFrame = (FrameLayout) findViewById(R.id.outFrame);
        outImage = (ImageView) findViewById(R.id.outImage);
        inFrame = (FrameLayout) findViewById(R.id.inFrame);
        inIamge = (ImageView) findViewById(R.id.inIamge);

        tabLayout = (PagerLayout) findViewById(R.id.tabLayout);

        refreshOLayout = (TwinklingRefreshLayout) findViewById(R.id.refreshOLayout);
        listOView = (ListView) findViewById(R.id.listOView);

        refreshILayout = (TwinklingRefreshLayout) findViewById(R.id.refreshILayout);
        listIView = (ListView) findViewById(R.id.listIView);

        loadImage = (ImageView) findViewById(R.id.loadImage);
        dataLayout = (LinearLayout) findViewById(R.id.dataLayout);
        dataText = (TextView) findViewById(R.id.dataText);
        networkLayout = (LinearLayout) findViewById(R.id.networkLayout);
        networkBttn = (TextView) findViewById(R.id.networkBttn);

        // Each refresh layout gets its own header and footer view instances, and tab 1 below
        // repeats the same setup.
        LoadingHView headerView = new LoadingHView(this);
        refreshOLayout.setHeaderView(headerView);
        refreshOLayout.setFloatRefresh(false);

        LoadingView footerView = new LoadingView(this);
        refreshOLayout.setBottomView(footerView);

        // Pull-down reloads tab 0 from the first page; pull-up asks for the page after curr_page.
        refreshOLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                getDetailedList(true, 0);
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                getDetailedList(false, 0);
            }
        });

        LoadingHView headerView_i = new LoadingHView(this);
        refreshILayout.setHeaderView(headerView_i);
        refreshILayout.setFloatRefresh(false);

        LoadingView footerView_i = new LoadingView(this);
        refreshILayout.setBottomView(footerView_i);

        // Same wiring for tab 1, where load-more counts from curr_page_i.
        refreshILayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                getDetailedList(true, 1);
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                getDetailedList(false, 1);
            }
        });

        // Position 0 maps to outFrame and tab 0, position 1 to inFrame and tab 1, and each change
        // calls startRefresh on the selected tab's layout.
        tabLayout.setOnPageListener(new PagerLayout.OnPageListener() {
            @Override
            public void onPageChange(int position) {
                outFrame.setSelected(position == 0);
                inFrame.setSelected(position == 1);

                if (outFrame.isSelected()) {
                    refreshOLayout.startRefresh();
                }

                if (inFrame.isSelected()) {
                    refreshILayout.startRefresh();
                }
            }
        });
        tabLayout.setPosition(0);

        // Header taps only move the pager; selection and loading are left to the page listener.
        outFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tabLayout.setPosition(0);
            }
        });

        inFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tabLayout.setPosition(1);
            }
        });

        // The retry button reloads tab 0 from its first page, whichever tab is showing.
        networkBttn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDetailedList(true, 0);
            }
        });
    }

    /**
     * With no network this only shows networkLayout and stops the tab's pending refresh or
     * load-more indicator, and no request is sent. Otherwise it posts a request for one page of
     * tab 0 or 1 and routes both success and failure to onDetaResult.
     */
    public void getDetailedList(final boolean refresh, final int tabfrom) {
        networkLayout.setVisibility(RegHelper.isNetwork(this) ? View.GONE : View.VISIBLE);
        networkLayout.setBackgroundColor(getResources().getColor(R.color.font_base_white));

        if (!RegHelper.isNetwork(this)) {
            if (tabfrom == 0) {
                if (refresh) {
                    refreshOLayout.finishRefreshing();
                } else {
                    refreshOLayout.finishLoadmore();
                }
            } else if (tabfrom == 1) {
                if (refresh) {
                    refreshILayout.finishRefreshing();
                } else {
                    refreshILayout.finishLoadmore();
                }
            }
        } else {
            JSONObject json = new JSONObject();
            App app = (App) getApplication();
            UserData user = app.getUserData();

            // A refresh asks for PAGE_FROM, and load-more asks for the tab's current page plus
            // one; for example, with curr_page at 3 on tab 0, load-more requests page 4, while a
            // refresh requests 1.
            load_page = refresh ? PAGE_FROM : (tabfrom == 1 ? curr_page_i : curr_page) + 1;
            // load_page is a shared field that a later request can overwrite before this reply
            // arrives, so each callback restores it from page before onDetaResult reads it.
            final int page = load_page;

            try {
                // Without a logged-in user, empty userid and token are sent, and onDetaResult
                // handles the reply's error_code.
                json.put("userid", user == null ? "" : user.getUserid());
                json.put("token", user == null ? "" : user.getToken());
                json.put("tabfrom", tabfrom);
                json.put("pageno", load_page);
            } catch (Exception e) {
                e.printStackTrace();
            }

            HttpRequest.getInstance().executePost(true, Constants.API_EARN_LIST, json, new HttpRequest.ResultListener() {
                @Override
                public void onRightResult(String data) {
                    load_page = page;
                    onDetaResult(data, refresh, tabfrom);
                }

                @Override
                public void onErrorResult(String error) {
                    // Failures pass null data, so parsing in onDetaResult throws and the
                    // network_exception message is picked.
                    load_page = page;
                    onDetaResult(null, refresh, tabfrom);
                }
            });
        }
    }

    /**
     * data is the raw response body, or null on a transport error; error_code and message are read
     * from it, and only error_code 0 adds rows.
     */
    public void onDetaResult(String data, boolean refresh, int tabfrom) {
        // A response is applied only if it belongs to the first page or to the page right after
        // the last accepted one. load_page is set to the page this reply was requested for and the
        // tab's page counter moves only on success, so any other response is dropped without
        // touching the lists; only its indicator is stopped.
        if (load_page == PAGE_FROM || load_page == (tabfrom == 1 ? curr_page_i : curr_page) + 1) {
            // error_code starts at -1, so a reply that throws before getInt is handled as a
            // failure.
            int error_code = -1;
            String message = "";
            try {
                JSONObject json = new JSONObject(data);
                error_code = json.getInt("error_code");
                message = RegHelper.getJSONString(json, "message");

                // Rows are parsed only on code 0; a refresh clears the list first, while load-more
                // appends, so page N's rows follow page N-1's.
                if (error_code == 0) {
                    if (tabfrom == 0) {
                        if (refresh) {
                            detaList.clear();
                        }

                        JSONArray mArray = new JSONArray(RegHelper.getJSONArrayText(json, "data"));

                        for (int i = 0; i < mArray.length(); i++) {
                            JSONObject mObject = mArray.getJSONObject(i);

                            // Tab 0 rows keep only the date and title strings.
                            DetailedObject bean = new DetailedObject(RegHelper.getJSONString(mObject, "date"),
                                    RegHelper.getJSONString(mObject, "title"));
                            detaList.add(bean);
                        }
                    } else if (tabfrom == 1) {
                        if (refresh) {
                            earnList.clear();
                        }

                        JSONArray mArray = new JSONArray(RegHelper.getJSONArrayText(json, "data"));

                        for (int i = 0; i < mArray.length(); i++) {
                            JSONObject mObject = mArray.getJSONObject(i);

                            // Tab 1 rows keep phone, usertype, title, title_tc and date from each
                            // element.
                            EarnObject bean = new EarnObject(RegHelper.getJSONString(mObject, "phone"),
                                    RegHelper.getJSONString(mObject, "usertype"),
                                    RegHelper.getJSONString(mObject, "title"),
                                    RegHelper.getJSONString(mObject, "title_tc"),
                                    RegHelper.getJSONString(mObject, "date"));
                            earnList.add(bean);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                error_code = -1;
                // The message depends on the cause: null data means the request failed, and
                // otherwise the body could not be parsed.
                message = getResources().getString(data == null ? R.string.network_exception : R.string.json_exception);
            }

            // For tab 0 or 1, the indicator is stopped whether or not the reply succeeded, before
            // the adapters and counters are updated.
            if (tabfrom == 0) {
                if (refresh) {
                    refreshOLayout.finishRefreshing();
                } else {
                    refreshOLayout.finishLoadmore();
                }
            } else if (tabfrom == 1) {
                if (refresh) {
                    refreshILayout.finishRefreshing();
                } else {
                    refreshILayout.finishLoadmore();
                }
            }

            if (error_code == 0) {
                if (tabfrom == 0) {
                    // dataLayout is shared, so its visibility reflects whichever tab's reply was
                    // applied last.
                    dataLayout.setVisibility(detaList.size() > 0 ? View.GONE : View.VISIBLE);
                    dataText.setText("暂无内容哦");

                    // The first success creates the adapter and attaches it to the list view;
                    // later successes pass the same list object and redraw.
                    if (detailedAdapter == null) {
                        detailedAdapter = new DetailedAdapter(this, detaList);
                        listOView.setAdapter(detailedAdapter);
                    } else {
                        detailedAdapter.updateListData(detaList);
                    }
                } else if (tabfrom == 1) {
                    dataLayout.setVisibility(earnList.size() > 0 ? View.GONE : View.VISIBLE);
                    dataText.setText("暂无内容哦");

                    if (earnAdapter == null) {
                        earnAdapter = new EarnAdapter(this, earnList);
                        listIView.setAdapter(earnAdapter);
                    } else {
                        earnAdapter.updateListData(earnList);
                    }
                }

                // The counter moves only here, so if load-more for page 2 fails, curr_page stays
                // at 1 and the next load-more asks for page 2 again.
                if (tabfrom == 1) {
                    curr_page_i = load_page;
                } else {
                    curr_page = load_page;
                }
            } else {
                // Code 2 drops the stored user and opens the login page for a result, and the
                // server message is still toasted.
                if (error_code == 2) {
                    App app = (App) getApplication();
                    app.setUserData(null);

                    Intent intent = new Intent(this, LoginPage.class);
                    startActivityForResult(intent, REQUEST_LOGIN);
                }

                doToast(message);
            }
        } else if (tabfrom == 0) {
            if (refresh) {
                refreshOLayout.finishRefreshing();
            } else {
                refreshOLayout.finishLoadmore();
            }
        } else if (tabfrom == 1) {
            if (refresh) {
                refreshILayout.finishRefreshing();
            } else {
                refreshILayout.finishLoadmore();
            }
        }
    }

    /**
     * Only REQUEST_LOGIN with RESULT_OK and a true "login" extra reloads, and it reloads tab 0
     * from the first page.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_LOGIN) {
            if (resultCode == Activity.RESULT_OK && data != null && data.getBooleanExtra("login", false)) {
                getDetailedList(true, 0);
            }
        }
    }

    // -----------------------------------------------------------
    // Constructer | BaseAdapter
    // -----------------------------------------------------------

    class DetailedAdapter extends BaseAdapter {
        /**
         * The context is used only to inflate row layouts, and datalist is the list the rows are
         * read from.
         */
        Context context = null;
        List<DetailedObject> datalist = null;

        public DetailedAdapter(Context context, List<DetailedObject> datalist) {
            this.context = context;
            this.datalist = datalist;
        }

        /**
         * Replaces the held reference and redraws; this page always passes the same list it built
         * the adapter with.
         */
        public void updateListData(List<DetailedObject> datalist) {
            this.datalist = datalist;
            this.notifyDataSetChanged();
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
            // A row's id is its position, so ids change as rows are cleared or reordered.
            return position;
        }

        /**
         * Recycled rows reuse the ViewHolder kept in the view's tag, so findViewById runs only
         * when a row is first inflated.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_detail_list, null);
                holder.timeText = (TextView) convertView.findViewById(R.id.timeText);
                holder.contextText = (TextView) convertView.findViewById(R.id.contextText);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The date goes to timeText and the title to contextText.
            DetailedObject ordin = datalist.get(position);
            holder.timeText.setText(ordin.date);
            holder.contextText.setText(ordin.title);

            return convertView;
        }

        class ViewHolder {
            TextView timeText;
            TextView contextText;
        }
    }

    class EarnAdapter extends BaseAdapter {
        Context context = null;
        List<EarnObject> datalist = null;

        public EarnAdapter(Context context, List<EarnObject> datalist) {
            this.context = context;
            this.datalist = datalist;
        }

        public void updateListData(List<EarnObject> datalist) {
            this.datalist = datalist;
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // The count reads the held list directly, so it reflects the appended rows once
            // notifyDataSetChanged runs.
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

        /**
         * Same recycling scheme as DetailedAdapter, binding phone, usertype, title and title_tc to
         * four text views.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_earn_list, null);
                holder.phoneText = (TextView) convertView.findViewById(R.id.phoneText);
                holder.userText = (TextView) convertView.findViewById(R.id.userText);
                holder.contextText = (TextView) convertView.findViewById(R.id.contextText);
                holder.messText = (TextView) convertView.findViewById(R.id.messText);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            EarnObject ordin = datalist.get(position);
            holder.phoneText.setText(ordin.phone);
            holder.userText.setText(ordin.usertype);
            holder.contextText.setText(ordin.title);
            holder.messText.setText(ordin.title_tc);

            return convertView;
        }

        class ViewHolder {
            TextView phoneText;
            TextView userText;
            TextView contextText;
            TextView messText;
        }
    }

    // -----------------------------------------------------------
    // Class - DetailedObject | EarnObject
    // -----------------------------------------------------------

    class DetailedObject {
        /**
         * Holds the strings returned by RegHelper.getJSONString for one tab 0 row.
         */
        String date, title;

        public DetailedObject(String date, String title) {
            this.date = date;
            this.title = title;
        }
    }

    class EarnObject {
        /**
         * Holds the strings returned by RegHelper.getJSONString for one tab 1 row, in constructor
         * order.
         */
        String phone, usertype, title, title_tc, date;

        public EarnObject(String phone, String usertype, String title, String title_tc, String date) {
            this.phone = phone;
            this.usertype = usertype;
            this.title = title;
            this.title_tc = title_tc;
            this.date = date;
        }
    }
}
