/*
 * Shows the current user's reflection diary as a paged list fetched from the server, with
 * pull-to-refresh, load-more, an optional date-range filter, a button to add an entry and a
 * tap-through to each entry's detail page. Every fetch goes through getDialyData, which cancels
 * the pending request, picks the page and posts the user id, token, dates and page number; the
 * reply reaches onDialyResult, which parses entries into datalist and rebinds ItemAdapter. The
 * fields load_page and curr_page track the requested page and the last page loaded with success,
 * and syncObject serialises request setup with result handling. A server error code of 2 clears
 * the stored user and opens the login page.
 */
package com.brarador.buddhas.pages;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brarador.buddhas.App;
import com.brarador.buddhas.BaseActivity;
import com.brarador.buddhas.R;
import com.brarador.buddhas.UserData;
import com.brarador.buddhas.dialog.LoadingDialog;
import com.brarador.buddhas.dialog.TimingPickerDialog;
import com.brarador.buddhas.object.Constants;
import com.brarador.buddhas.object.HttpRequest;
import com.brarador.buddhas.object.HttpSubtask;
import com.brarador.buddhas.utils.RegHelper;
import com.brarador.buddhas.widget.ExpandableTextView;
import com.brarador.buddhas.widget.twink.RefreshListenerAdapter;
import com.brarador.buddhas.widget.twink.TwinklingRefreshLayout;
import com.brarador.buddhas.widget.twink.footer.LoadingView;
import com.brarador.buddhas.widget.twink.header.LoadingHView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** 心得日记 */
public class RepairHeartDiaryPage extends BaseActivity implements View.OnClickListener{

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult, to tell a
     * login return from a new-entry return.
     */
    private static final int REQUEST_LOGIN = 1;
    private static final int REQUEST_ADD = 2;

    TextView appRightText;
    TwinklingRefreshLayout refreshLayout = null;
    ListView listView = null;
    Button addBttn = null;
    View searchFrame = null;
    TextView startTimeText = null;
    TextView endTimeText = null;
    TextView commitText = null;

    ImageView loadImage = null;
    LinearLayout dataLayout = null;
    TextView dataText = null;
    LinearLayout networkLayout = null;
    TextView networkBttn = null;
    LoadingDialog loadDialog = null;

    TimingPickerDialog startDayDialog = null;
    TimingPickerDialog endDayDialog = null;
    ItemAdapter mAdapter = null;
    List<ItemObject> datalist = null;
    /**
     * Lock held both while a request is built and sent and while its result is handled, so
     * mRequest, load_page and the list are not changed by both at once.
     */
    Object syncObject = null;
    /**
     * The request currently in flight, kept so the next fetch can cancel it before starting.
     */
    HttpSubtask mRequest = null;

    /**
     * PAGE_FROM is the first page number sent to the server; load_page and curr_page both start
     * one below it, at 0, meaning nothing has loaded yet.
     */
    int PAGE_FROM = 1;
    int load_page = PAGE_FROM - 1;
    int curr_page = PAGE_FROM - 1;
    int PAGE_SIZE = 10;
    /**
     * Filter dates in the "yyyy.MM.dd" form shown in the date fields; empty means no filter and is
     * sent as an empty string.
     */
    String startTime = "";
    String endTime = "";
    /**
     * True when the next fetch should show the full-screen loading animation; onDialyResult hides
     * it on the next reply and resets this to false.
     */
    boolean msgFirst = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.repair_heart_diary_page);
        RegHelper.setStatuBarPage(this, findViewById(R.id.statusBarView));

        datalist = new ArrayList<>();
        loadDialog = new LoadingDialog(this);
        syncObject = new Object();

        ImageView appBack = (ImageView) findViewById(R.id.appBack);
        appBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ((TextView)findViewById(R.id.appTitle)).setText("心得日记");
        appRightText = (TextView) findViewById(R.id.appRightText);
        appRightText.setVisibility(View.VISIBLE);
        appRightText.setText("查找");
        appRightText.setSelected(false);

        refreshLayout = (TwinklingRefreshLayout) findViewById(R.id.refreshLayout);
        listView = (ListView) findViewById(R.id.listView);
        addBttn = (Button) findViewById(R.id.addBttn);
        searchFrame = findViewById(R.id.searchFrame);
        startTimeText = (TextView) findViewById(R.id.startTimeText);
        endTimeText = (TextView) findViewById(R.id.endTimeText);
        commitText = (TextView) findViewById(R.id.commitText);

        loadImage = (ImageView) findViewById(R.id.loadImage);
        dataLayout = (LinearLayout) findViewById(R.id.dataLayout);
        dataText = (TextView) findViewById(R.id.dataText);
        networkLayout = (LinearLayout) findViewById(R.id.networkLayout);
        networkBttn = (TextView) findViewById(R.id.networkBttn);

        // Pull-to-refresh clears the stored filter dates, so it reloads page 1 unfiltered even
        // though the date fields still show the old picks; load-more keeps the current filter.
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                startTime = ""; endTime = "";
                getDialyData(true);
            }
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                getDialyData(false);
            }
        });

        LoadingHView header = new LoadingHView(this);
        refreshLayout.setHeaderView(header);
        refreshLayout.setFloatRefresh(false);
        LoadingView loadingView = new LoadingView(this);
        refreshLayout.setBottomView(loadingView);

        addBttn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RepairHeartDiaryPage.this, RepairDiaryAddPage.class);
                startActivityForResult(intent, REQUEST_ADD);
            }
        });
        searchFrame.setOnClickListener(null);
        appRightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selected state means the search panel is open; the label switches between the
                // collapse and search captions to match.
                appRightText.setSelected(!appRightText.isSelected());
                appRightText.setText(appRightText.isSelected() ? "收起" : "查找");
                searchFrame.setVisibility(appRightText.isSelected() ? View.VISIBLE : View.GONE);
            }
        });
        commitText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // compareData returns true for an invalid range; otherwise the panel closes and
                // page 1 is fetched with the new range, showing the loading animation again.
                startTime = startTimeText.getText().toString().trim();
                endTime = endTimeText.getText().toString().trim();
                if(compareData(startTime, endTime)) {
                    doToast("结束时间必须大于开始时间");
                } else {
                    appRightText.setText("查找");
                    searchFrame.setVisibility(View.GONE);
                    appRightText.setSelected(false);
                    msgFirst = true;
                    getDialyData(true);
                }
            }
        });
        networkBttn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                msgFirst = true;
                getDialyData(true);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes datalist directly; the adapter holds this same list
                // instance, so rows and entries line up.
                setOnItemClick(datalist.get(position));
            }
        });

        //初始默认时间
        Date d = new Date();
        // Both date fields start at today in the same "yyyy.MM.dd" pattern that compareData
        // parses, but startTime and endTime stay empty, so the first fetch below is unfiltered.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
        startTimeText.setText(sdf.format(d));
        endTimeText.setText(sdf.format(d));
        //请求服务器数据
        msgFirst = true;
        getDialyData(true);
    }

    @Override
    public void onClick(View v) {
        // Dispatches clicks by view id: the vMark view closes the search panel, and the two date
        // fields open their pickers.
        switch (v.getId()) {
            case R.id.vMark:
                appRightText.setText("查找");
                searchFrame.setVisibility(View.GONE);
                appRightText.setSelected(false);
                break;
            case R.id.startTimeText:
                // Each picker is built once and reused; its preselected value is read from the
                // field only at creation, and later picks reach the field through onSubmit.
                if(startDayDialog == null) {
                    startDayDialog = new TimingPickerDialog(this, 0, true);
                    startDayDialog.setTimeTitle("选择开始时间");
                    startDayDialog.setOnSubmitListener(new TimingPickerDialog.OnSubmitListener() {
                        @Override
                        public void onSubmit(String year, String month, String day) {
                            // Rebuilds the "year.month.day" text that commitText later reads and
                            // compareData parses with the same pattern.
                            startTimeText.setText(year + "." + month + "." + day);
                        }
                    });
                    startDayDialog.setSelectedItem(startTimeText.getText().toString());
                }
                startDayDialog.show();
                break;
            case R.id.endTimeText:
                if(endDayDialog == null) {
                    endDayDialog = new TimingPickerDialog(this, 0, true);
                    endDayDialog.setTimeTitle("选择结束时间");
                    endDayDialog.setOnSubmitListener(new TimingPickerDialog.OnSubmitListener() {
                        @Override
                        public void onSubmit(String year, String month, String day) {
                            endTimeText.setText(year + "." + month + "." + day);
                        }
                    });
                    endDayDialog.setSelectedItem(endTimeText.getText().toString());
                }
                endDayDialog.show();
                break;
        }
    }

    /**
     * Opens the detail page, passing the entry's id, user id, text and time as extras named after
     * the fields.
     */
    private void setOnItemClick(ItemObject data) {
        Intent intent = new Intent(RepairHeartDiaryPage.this, RepairDiaryDetailsPage.class);
        intent.putExtra("xid",   data.xid);
        intent.putExtra("uid",   data.uid);
        intent.putExtra("content",   data.content);
        intent.putExtra("addtime",   data.addtime);
        startActivity(intent);
    }

    //获取心得日记表
    public void getDialyData(final boolean refresh) {
        // The no-network panel shows when there is no connection; in that case the spinner is
        // stopped and no request is sent, leaving load_page and the list unchanged.
        networkLayout.setVisibility(RegHelper.isNetwork(this) ? View.GONE:View.VISIBLE);
        networkLayout.setBackgroundColor(getResources().getColor(R.color.font_base_white));
        if(!RegHelper.isNetwork(this)) {
            if(refresh) refreshLayout.finishRefreshing();
            else refreshLayout.finishLoadmore();
        } else {
            if(msgFirst) {
                AnimationDrawable drawable = (AnimationDrawable) getResources().getDrawable(R.drawable.ic_loading);
                loadImage.setImageDrawable(drawable);
                loadImage.setVisibility(View.VISIBLE);
                drawable.start();
            }
            synchronized (syncObject) {
                // The previous request is cancelled before load_page is overwritten, so only one
                // request is kept at a time.
                if(mRequest != null) mRequest.cancle();
                // A refresh always asks for page 1; load-more asks for the page after the last
                // successful one, e.g. after pages 1 and 2 loaded, curr_page is 2 and load_page
                // becomes 3.
                load_page = refresh ? PAGE_FROM : (curr_page + 1);
                //body
                JSONObject json = new JSONObject();
                App app = (App) getApplication();
                UserData userData = app.getUserData();
                try {
                    // With no stored user, empty strings are sent for the user id and token.
                    json.put("userid", userData == null ? "" : userData.getUserid());
                    json.put("token", userData == null ? "" : userData.getToken());
                    // The server gets dates with dashes, so a field value in "yyyy.MM.dd" form is
                    // sent as "yyyy-MM-dd".
                    json.put("startTime", TextUtils.isEmpty(startTime) ? "" : startTime.replaceAll("\\.","-"));
                    json.put("endTime", TextUtils.isEmpty(endTime) ? "" : endTime.replaceAll("\\.","-"));
                    json.put("page", load_page);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                //net work
                mRequest = HttpRequest.getInstance().executePost(false, Constants.API_REPAIR_XINDE_LIST, json, new HttpRequest.ResultListener() {
                    @Override
                    public void onRightResult(String response) {
                        // Both callbacks take the same lock as the request setup; an error is
                        // passed on as a null response so onDialyResult reports a network problem.
                        synchronized (syncObject) {
                            onDialyResult(response, refresh);
                        }
                    }

                    @Override
                    public void onErrorResult(String errorMsg) {
                        synchronized (syncObject) {
                            onDialyResult(null, refresh);
                        }
                    }
                });
            }
        }
    }
    //result
    public void onDialyResult(String response, boolean refresh) {
        // The loading animation is hidden on the first reply, whatever its outcome.
        if(msgFirst) {
            loadImage.setImageDrawable(null);
            loadImage.setVisibility(View.GONE);
            msgFirst = false;
        }
        // A reply is used only if it belongs to a refresh (page 1) or to the page right after the
        // last loaded one; any other reply is dropped without stopping the spinner or showing a
        // message.
        if((load_page == PAGE_FROM) || (load_page == curr_page + 1)) {
            //parse data
            int error_code;
            String message;
            try {
                // A null response cannot be parsed here, so it ends in the catch below.
                JSONObject json = new JSONObject(response);
                error_code = json.getInt("error_code");
                message = RegHelper.getJSONString(json, "message");
                if (error_code == 0) {
                    // The list is cleared only once a refresh succeeds, so a failed refresh leaves
                    // the old entries on screen.
                    if(refresh) datalist.clear();
                    JSONArray array = new JSONArray(RegHelper.getJSONArrayText(json, "data"));
                    for (int index=0 ;index<array.length(); index++) {
                        JSONObject child = array.getJSONObject(index);
                        int xid = RegHelper.getJSONInt(child, "xid");
                        int uid = RegHelper.getJSONInt(child, "uid");
                        String content = RegHelper.getJSONString(child, "content");
                        String addtime = RegHelper.getJSONString(child, "addtime");
                        datalist.add(new ItemObject(xid, uid, content, addtime));
                    }
                    // Passes the number of entries on this page to the refresh layout.
                    refreshLayout.finishData(array.length());
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any parse failure counts as an error: the message names a network problem when
                // there was no response and a data-format problem otherwise.
                error_code = -1;
                message = getResources().getString(response == null ? R.string.network_exception : R.string.json_exception);
            }
            //refresh
            if(refresh) refreshLayout.finishRefreshing();
            else refreshLayout.finishLoadmore();
            //bind view
            if(error_code == 0) {
                // The empty-data panel appears only when the whole list is empty after a success.
                dataLayout.setVisibility(datalist.size() > 0 ? View.GONE:View.VISIBLE);
                dataText.setText("暂无心得日记");
                // The adapter is created on the first success; later successes only notify it
                // about the same list.
                if(mAdapter == null) {
                    mAdapter = new ItemAdapter(LayoutInflater.from(this), datalist);
                    listView.setAdapter(mAdapter);
                } else {
                    mAdapter.updateListData(datalist);
                }
                // curr_page advances only on success, so a failed load-more asks for the same page
                // again next time.
                curr_page = load_page;
            } else {
                // Error code 2 drops the stored user and opens the login page; the server's
                // message is still shown as a toast.
                if(error_code == 2) {
                    App app = (App) getApplication();
                    app.setUserData(null);
                    Intent intent = new Intent(RepairHeartDiaryPage.this, LoginPage.class);
                    startActivityForResult(intent, REQUEST_LOGIN);
                }
                doToast(message);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // After login, the list reloads only if the returned intent carries a true "register"
        // extra; any other return leaves the list as it was.
        if (requestCode == REQUEST_LOGIN) {
            if (resultCode == RESULT_OK && data != null) {
                boolean from = data.getBooleanExtra("register", false);
                if (from) {
                    msgFirst = true;
                    getDialyData(true);
                }
            }
        }
        // A new entry comes back in the result extras and is put at the top of the list without a
        // server fetch; if no page has loaded yet, mAdapter is null and the entry is not added.
        if (requestCode == REQUEST_ADD) {
            if (resultCode == RESULT_OK && data != null) {
                // Missing id extras default to 0.
                int xid = data.getIntExtra("xid", 0);
                int uid = data.getIntExtra("uid", 0);
                String content = data.getStringExtra("content");
                String addtime = data.getStringExtra("addtime");
                if(datalist != null && mAdapter != null) {
                    datalist.add(0, new ItemObject(xid, uid, content, addtime));
                    dataLayout.setVisibility(datalist.size() > 0 ? View.GONE:View.VISIBLE);
                    mAdapter.updateListData(datalist);
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean value = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back first closes an open search panel and consumes the key; when the panel is
                // hidden, the case falls through to default and the usual back handling runs.
                if(searchFrame.getVisibility() == View.VISIBLE) {
                    appRightText.setText("查找");
                    searchFrame.setVisibility(View.GONE);
                    appRightText.setSelected(false);
                    value = true;
                    break;
                }
            default:
                value = super.onKeyDown(keyCode, event);
        }
        return value;
    }

    /**
     * Returns true for an invalid range, meaning different dates where the end is not after the
     * start. Equal strings are accepted without parsing, and a string that fails to parse also
     * returns false, so the search goes ahead.
     */
    public boolean compareData(String startTime, String endTime){
        boolean value = false;
        try {
            if(!startTime.equals(endTime)){
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
                Date start = sdf.parse(startTime);
                Date end = sdf.parse(endTime);
                if(!end.after(start)) value= true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Rows show each entry's time and an expandable text block; taps anywhere on the text open the
     * detail page.
     */
    class ItemAdapter extends BaseAdapter {
        LayoutInflater inflater = null;
        List<ItemObject> datalist = null;
        /**
         * Expanded or collapsed state, shared by all rows and keyed by row position, handed to
         * ExpandableTextView on each bind.
         */
        private SparseBooleanArray mCollapsedStatus;

        public ItemAdapter(LayoutInflater inflater, List<ItemObject> datalist) {
            this.inflater = inflater;
            this.datalist = datalist;
            mCollapsedStatus = new SparseBooleanArray();
        }

        /**
         * Swaps the list reference and redraws; the activity always passes the list it already
         * shares, so this acts as a refresh.
         */
        public void updateListData(List<ItemObject> datalist) {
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
            // The row id is just the position.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // Child views are looked up once per inflated row and reused through the tag when the
            // list recycles the row.
            if(convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_repair_heart_diary, null);
                holder.timesText = (TextView) convertView.findViewById(R.id.timesText);
                holder.openText = (TextView) convertView.findViewById(R.id.openText);
                holder.expandableTextView = (ExpandableTextView) convertView.findViewById(R.id.expandableTextView);
                holder.expandable_text = (TextView) convertView.findViewById(R.id.expandable_text);
                holder.expand_collapse = (TextView) convertView.findViewById(R.id.expand_collapse);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final ItemObject data = datalist.get(position);
            holder.timesText.setText(data.addtime);

            // Rows with empty content hide the text block; its text is set only when there is
            // content.
            holder.expandableTextView.setVisibility(TextUtils.isEmpty(data.content) ? View.GONE:View.VISIBLE);
            if(!TextUtils.isEmpty(data.content)) {
                holder.expandableTextView.setText(data.content, mCollapsedStatus, position);
            }
            // Taps on the text and on its expand or collapse toggle both open the detail page; the
            // listeners are set on every bind, so a recycled row points to its new entry.
            holder.expandable_text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setOnItemClick(data);
                }
            });
            holder.expand_collapse.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setOnItemClick(data);
                }
            });

            return convertView;
        }

        class ViewHolder {
            TextView timesText;
            TextView openText;
            ExpandableTextView expandableTextView;
            TextView expandable_text;
            TextView expand_collapse;
        }
    }

    /**
     * One diary entry, as parsed from the server's "data" array or returned by the add page.
     */
    class ItemObject {
        int xid;
        int uid;
        String content;
        String addtime;
        public ItemObject(int xid, int uid, String content, String addtime) {
            this.xid = xid;
            this.uid = uid;
            this.content = content;
            this.addtime = addtime;
        }
    }

}
