/*
 * Shows the signed-in user's completed support records as a paged list, with pull-to-refresh and
 * load-more handled by a TwinklingRefreshLayout. onCreate wires the views and starts the first
 * refresh. getReceiveData posts a request for either the first page or the page after curr_page,
 * and onConcernResult parses the reply into datalist. The nested ReceiveAdapter renders that same
 * list object. Tapping a row opens SupportToBackDetailPage; a row's delete icon calls
 * setClearData, and onClearResult then drops the matching record locally. Issuing list requests
 * and handling their results both happen while holding syncObject.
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

public class SupportAlreadyBackPage extends BaseActivity {
    TwinklingRefreshLayout refreshLayout = null;
    ListView listView = null;
    ReceiveAdapter receiveAdapter = null;
    List<SupportObject> datalist = null;
    LoadingDialog loadDialog = null;
    ImageView loadImage = null;
    LinearLayout dataLayout = null;
    TextView dataText = null;
    LinearLayout networkLayout = null;
    TextView networkBttn = null;

    /**
     * True until the first list result arrives, success or failure; while true, each list request
     * shows the animated loadImage.
     */
    boolean isFirst = true;
    /**
     * Lock held while a list request is issued and while its result is handled, so mRequest,
     * load_page, curr_page and datalist change under one monitor.
     */
    Object syncObject = null;
    /**
     * The list request currently in flight; it is cancelled before a new one takes its place.
     */
    HttpSubtask mRequest = null;
    /**
     * load_page and curr_page start one below PAGE_FROM, meaning no page is loaded yet, so a
     * load-more before any success asks for page 0 + 1 = 1.
     */
    int PAGE_FROM = 1;
    int load_page = PAGE_FROM - 1;
    int curr_page = PAGE_FROM - 1;
    int PAGE_SIZE = 10;
    int touid = -1;

    /**
     * Request code used when error_code 2 sends the user to LoginPage.
     */
    private static final int REQUEST_LOGIN = 1;
    private static final int ATTENTION_CHILD = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.support_already_back_page);

        RegHelper.setStatuBarPage(this, findViewById(R.id.statusBarView));

        // Created before any listener or request runs, because the item-click handler and the
        // result handler both index into it.
        datalist = new ArrayList<SupportObject>();
        loadDialog = new LoadingDialog(this);
        syncObject = new Object();

        ImageView appBack = (ImageView)findViewById(R.id.appBack);
        appBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        TextView appTitle = (TextView)findViewById(R.id.appTitle);
        appTitle.setText("已完成");

        refreshLayout = (TwinklingRefreshLayout)findViewById(R.id.refreshLayout);
        listView = (ListView)findViewById(R.id.listView);
        loadImage = (ImageView)findViewById(R.id.loadImage);
        dataLayout = (LinearLayout)findViewById(R.id.dataLayout);
        dataText = (TextView)findViewById(R.id.dataText);
        networkLayout = (LinearLayout)findViewById(R.id.networkLayout);
        networkBttn = (TextView)findViewById(R.id.networkBttn);
        // A refresh asks for PAGE_FROM and replaces the rows; a load-more asks for the page after
        // curr_page and appends to them.
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                getReceiveData(true);
            }
            public void onLoadMore(final TwinklingRefreshLayout refreshLayout) {
                getReceiveData(false);
            }
        });

        LoadingHView header = new LoadingHView(this);
        refreshLayout.setHeaderView(header);
        refreshLayout.setFloatRefresh(false);

        LoadingView loadingView = new LoadingView(this);
        refreshLayout.setBottomView(loadingView);

        // The position indexes datalist directly, which is valid because the adapter renders that
        // same list and no header rows are added.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final SupportObject object = datalist.get(position);
                Intent intent = new Intent(SupportAlreadyBackPage.this, SupportToBackDetailPage.class);
                intent.putExtra("id", object.id);
                intent.putExtra("is_huixiang", object.is_huixiang);
                intent.putExtra("complete", true);
                startActivity(intent);
            }
        });

        // The retry button runs a full refresh, and getReceiveData hides networkLayout again if
        // connectivity has returned.
        networkBttn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                getReceiveData(true);
            }
        });
        // Initial load; isFirst is still true, so the loading animation is shown.
        getReceiveData(true);
    }

    /**
     * Reshows or hides the offline layout on every call. When offline it sends nothing and only
     * ends the pending refresh or load-more animation so the layout doesn't stay spinning.
     */
    public void getReceiveData(final boolean refresh) {
        if (RegHelper.isNetwork(this)) {
            networkLayout.setVisibility(View.GONE);
        } else {
            networkLayout.setVisibility(View.VISIBLE);
        }
        networkLayout.setBackgroundColor(getResources().getColor(R.color.font_base_white));
        // Connectivity is checked a second time here, so the request branch and the visibility
        // above can disagree only if the state changes between the two checks.
        if (RegHelper.isNetwork(this)) {
            if (isFirst) {
                AnimationDrawable drawable = (AnimationDrawable)getResources().getDrawable(R.drawable.ic_loading);
                loadImage.setImageDrawable(drawable);
                loadImage.setVisibility(View.VISIBLE);
                drawable.start();
            }

            // Holding the lock keeps a result callback from running onConcernResult while
            // load_page is being replaced.
            synchronized(syncObject) {
                if (mRequest != null) {
                    mRequest.cancle();
                }
                // For example, a refresh sets load_page to 1, and a load-more after curr_page 2
                // sets it to 3.
                load_page = (refresh ? PAGE_FROM : (curr_page + 1));
                JSONObject json = new JSONObject();
                App app = (App)getApplication();
                UserData user = app.getUserData();
                try {
                    // With no stored user, empty strings are sent for userid and token.
                    json.put("userid", user == null ? "" : user.getUserid());
                    json.put("token", user == null ? "" : user.getToken());
                    json.put("pagetab", 3);
                    json.put("page", load_page);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Both callbacks take the same lock. The error path passes null so the parse fails
                // and the network-exception message is shown.
                mRequest = HttpRequest.getInstance().executePost(true, Constants.API_SUPPORT_MYSELF, json, new HttpRequest.ResultListener() {
                    @Override
                    public void onRightResult(String result) {
                        synchronized(syncObject) {
                            onConcernResult(result, refresh);
                        }
                    }
                    @Override
                    public void onErrorResult(String error) {
                        synchronized(syncObject) {
                            onConcernResult(null, refresh);
                        }
                    }
                });
            }
        } else if (refresh) {
            refreshLayout.finishRefreshing();
        } else {
            refreshLayout.finishLoadmore();
        }
    }

    /**
     * Handles a list reply: it updates the rows and curr_page on success, or shows the error
     * message, and it always ends the refresh or load-more animation. Replies are ignored unless
     * load_page is the first page or the page right after curr_page.
     */
    public void onConcernResult(String result, boolean refresh) {
        if (isFirst) {
            loadImage.setImageDrawable(null);
            loadImage.setVisibility(View.GONE);
            isFirst = false;
        }
        // only handle the response for the page that was last requested
        if ((load_page == PAGE_FROM) || (load_page == (curr_page + 1))) {
            int error_code = -1;
            String message = "";
            try {
                // A null result makes this constructor throw, so the catch shows
                // network_exception; a non-null result that isn't valid JSON shows json_exception
                // instead.
                JSONObject json = new JSONObject(result);
                error_code = json.getInt("error_code");
                message = RegHelper.getJSONString(json, "message");
                if (error_code == 0) {
                    // The list is cleared only after a successful refresh reply, so a failed
                    // refresh keeps the rows that were already shown.
                    if (refresh) {
                        datalist.clear();
                    }
                    JSONArray array  = new JSONArray(RegHelper.getJSONArrayText(json, "data"));
                    for (int i=0; i<array.length(); i++) {
                        JSONObject item = array.getJSONObject(i);
                        datalist.add(new SupportObject(
                                RegHelper.getJSONInt(item, "id"), RegHelper.getJSONInt(item, "temple_id"),
                                RegHelper.getJSONInt(item, "gongpin_id"), RegHelper.getJSONInt(item, "is_huixiang"),
                                RegHelper.getJSONString(item, "price"), RegHelper.getJSONString(item, "title"),
                                RegHelper.getJSONString(item, "qiyan"), RegHelper.getJSONString(item, "status"),
                                RegHelper.getJSONString(item, "addtime"), RegHelper.getJSONString(item, "name"),
                                RegHelper.getJSONString(item, "cover_url"), RegHelper.getJSONString(item, "address"),
                                RegHelper.getJSONString(item, "status_format"), RegHelper.getJSONString(item, "danwei")));
                    }
                    // Passes the number of rows this page returned to the refresh layout.
                    refreshLayout.finishData(array.length());
                }
            } catch (Exception e) {
                e.printStackTrace();
                error_code = -1;
                message = getResources().getString((result == null) ? R.string.network_exception : R.string.json_exception);
            }
            // The pull or load-more animation is ended for every outcome, including parse
            // failures.
            if (refresh) {
                refreshLayout.finishRefreshing();
            } else {
                refreshLayout.finishLoadmore();
            }
            if (error_code == 0) {
                // The empty-state layout appears only when a successful reply leaves no rows at
                // all.
                dataLayout.setVisibility((datalist.size() > 0) ? View.GONE : View.VISIBLE);
                dataText.setText("暂无内容");
                // The adapter is created on the first success; later successes hand it the same
                // datalist object and make it redraw.
                if (receiveAdapter == null) {
                    receiveAdapter = new ReceiveAdapter(this, datalist);
                    listView.setAdapter(receiveAdapter);
                } else {
                    receiveAdapter.updateListData(datalist);
                }
                // curr_page advances only on success, so a failed load-more retries the same page
                // next time.
                curr_page = load_page;
            } else {
                // error_code 2 clears the stored user and opens LoginPage for REQUEST_LOGIN; every
                // non-zero code, including this one, also toasts the message.
                if (error_code == 2) {
                    App app = (App)getApplication();
                    app.setUserData(null);
                    Intent intent = new Intent(this, LoginPage.class);
                    startActivityForResult(intent, REQUEST_LOGIN);
                }
                doToast(message);
            }
        }
    }

    /**
     * Sends a delete request for one record id and keeps loadDialog up until onClearResult
     * dismisses it. Unlike list requests, this request is not kept in mRequest and is not sent
     * under syncObject.
     */
    public void setClearData(final int id) {
        if (!RegHelper.isNetwork(SupportAlreadyBackPage.this)) {
            doToast(R.string.no_network);
        } else {
            loadDialog.show();
            JSONObject json = new JSONObject();
            App app = (App)getApplication();
            UserData user = app.getUserData();
            try {
                json.put("userid", user == null ? "" : user.getUserid());
                json.put("token", user == null ? "" : user.getToken());
                json.put("id", id);
            } catch (Exception e) {
                e.printStackTrace();
            }
            HttpRequest.getInstance().executePost(true, Constants.API_SUPPORT_MYSELF_CLEAR, json, new HttpRequest.ResultListener() {
                @Override
                public void onRightResult(String result) {
                    onClearResult(result, id);
                }
                @Override
                public void onErrorResult(String error) {
                    onClearResult(null, id);
                }
            });
        }
    }

    /**
     * The dialog is dismissed first so it closes whatever the outcome; the parse and error
     * handling mirror onConcernResult.
     */
    public void onClearResult(String result, int id) {
        loadDialog.dismiss();
        int error_code = -1;
        String message = "";
        try {
            JSONObject json = new JSONObject(result);
            error_code = json.getInt("error_code");
            message = RegHelper.getJSONString(json, "message");
        } catch (Exception e) {
            e.printStackTrace();
            error_code = -1;
            message = getResources().getString((result == null) ? R.string.network_exception : R.string.json_exception);
        }
        if (error_code == 0) {
            // Removes the record with the matching id from the shared list, so the adapter sees
            // the change without being handed a new list.
            for (int i=0; i<datalist.size(); i++) {
                SupportObject itemObject = datalist.get(i);
                if (itemObject.id == id) {
                    datalist.remove(itemObject);
                }
            }
            // receiveAdapter is non-null here, because the delete icon that leads to this call
            // exists only in rows the adapter has rendered.
            receiveAdapter.notifyDataSetChanged();
            dataLayout.setVisibility((datalist.size() > 0) ? View.GONE : View.VISIBLE);
            dataText.setText("暂无内容");
            doToast(message);
        } else {
            doToast(message);
        }
    }

    /**
     * One record parsed from an item in the list reply; the ints default to 0 and the strings to
     * "", and the constructor sets every field.
     */
    class SupportObject {
        int id = 0;
        int temple_id = 0;
        int gongpin_id = 0;
        int is_huixiang = 0;
        String price = "";
        String qiyan = "";
        String title = "";
        String status = "";
        String addtime = "";
        String name = "";
        String cover_url = "";
        String address = "";
        String status_format = "";
        String danwei = "";

        /**
         * The argument order (price, title, qiyan, status, addtime, and so on) must match the
         * order at the construction call in onConcernResult, because most of the arguments are
         * plain Strings and a swap would not be caught at compile time.
         */
        public SupportObject(int _id, int _temple_id, int _gongpin_id, int _is_huixiang, String _price, String _title, String _qiyan, String _status,
                             String _addtime, String _name, String _cover_url, String _address, String _status_format, String _danwei) {
            id = _id;
            temple_id = _temple_id;
            gongpin_id = _gongpin_id;
            is_huixiang = _is_huixiang;
            price = _price;
            qiyan = _qiyan;
            title = _title;
            status = _status;
            addtime = _addtime;
            name = _name;
            cover_url = _cover_url;
            address = _address;
            status_format = _status_format;
            danwei = _danwei;
        }
    }

    /**
     * Renders SupportObject rows and binds each row's delete icon to setClearData; it keeps a
     * reference to the list it is given, not a copy.
     */
    class ReceiveAdapter extends BaseAdapter {
        Context context = null;
        List<SupportObject> datalist = null;

        public ReceiveAdapter(Context _context, List<SupportObject> _datalist) {
            context = _context;
            datalist = _datalist;
        }

        public void updateListData(List<SupportObject> _datalist) {
            datalist = _datalist;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // A null list yields zero rows instead of an exception.
            return(datalist == null ? 0 : datalist.size());
        }

        @Override
        public Object getItem(int position) {
            return(datalist.get(position));
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the item id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Child views are looked up only when a row is inflated; recycled rows reuse the
            // holder stored in the view's tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_support_already_back, null);
                holder.vLine = convertView.findViewById(R.id.vLine);
                holder.txtTempleStatus = (TextView)convertView.findViewById(R.id.txtTempleStatus);
                holder.txtTributeContent = (TextView)convertView.findViewById(R.id.txtTributeContent);
                holder.txtTributePrice = (TextView)convertView.findViewById(R.id.txtTributePrice);
                holder.txtTributeName = (TextView)convertView.findViewById(R.id.txtTributeName);
                holder.txtSupportTime = (TextView)convertView.findViewById(R.id.txtSupportTime);
                holder.txtTributeCount = (TextView)convertView.findViewById(R.id.txtTributeCount);
                holder.deleteImage = (ImageView)convertView.findViewById(R.id.deleteImage);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }

            // The divider is reset before the check because a recycled view may still show it from
            // an earlier first-row binding; only position 0 shows it.
            holder.vLine.setVisibility(View.GONE);
            if (position == 0) {
                holder.vLine.setVisibility(View.VISIBLE);
            }
            final SupportObject concern = datalist.get(position);
            holder.txtTributeContent.setText(concern.qiyan);
            holder.txtTempleStatus.setText(concern.status_format);
            // The price text is shown with the 福币 suffix appended.
            holder.txtTributePrice.setText(concern.price + "福币");
            holder.txtTributeName.setText(concern.title);
            holder.txtSupportTime.setText(concern.addtime);
            holder.txtTributeCount.setText(concern.danwei);
            // The listener is set again on every bind so that a recycled row deletes the record it
            // now shows, not the one it showed before.
            holder.deleteImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setClearData(concern.id);
                }
            });

            return convertView;
        }

        /**
         * Caches a row's child views so that rebinding a recycled row skips findViewById.
         */
        class ViewHolder {
            View vLine;
            TextView txtTempleStatus;
            TextView txtTributeContent;
            TextView txtTributePrice;
            TextView txtTributeName;
            TextView txtSupportTime;
            TextView txtTributeCount;
            ImageView deleteImage;
        }
    }
}
