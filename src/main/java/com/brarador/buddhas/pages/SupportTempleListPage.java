/*
 * Shows a paged list of temples for the offering size passed in the launching Intent, lets the
 * user pick one, and forwards that choice to SupportInputDataPage. The refresh layout's pull and
 * load-more callbacks call getTempleListData, which posts a page request, and onListResult parses
 * it into datalist and the shared ItemAdapter. The sort popup changes sortby and restarts the
 * refresh. Location callbacks store coordinates in App for distance sorting. The in-flight
 * request, the page counters and datalist are touched under syncObject, both when a request starts
 * and when its result is applied.
 */
package com.brarador.buddhas.pages;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brarador.buddhas.App;
import com.brarador.buddhas.BaseActivity;
import com.brarador.buddhas.R;
import com.brarador.buddhas.dialog.PopWinMenu;
import com.brarador.buddhas.object.Constants;
import com.brarador.buddhas.object.HttpRequest;
import com.brarador.buddhas.object.HttpSubtask;
import com.brarador.buddhas.tencent.base.TCUtils;
import com.brarador.buddhas.tencent.logic.TCLocationHelper;
import com.brarador.buddhas.tools.StatuMenu;
import com.brarador.buddhas.utils.AppUtils;
import com.brarador.buddhas.utils.RegHelper;
import com.brarador.buddhas.widget.twink.RefreshListenerAdapter;
import com.brarador.buddhas.widget.twink.TwinklingRefreshLayout;
import com.brarador.buddhas.widget.twink.footer.LoadingView;
import com.brarador.buddhas.widget.twink.header.LoadingHView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SupportTempleListPage extends BaseActivity implements TCLocationHelper.OnLocationListener {
    /**
     * Request codes routed back through onActivityResult: login, then a reload; input, then finish
     * or reload.
     */
    private static final int REQUEST_LOGIN = 1;
    private static final int REQUEST_INPUT = 2;

    /**
     * Lock shared by getTempleListData and the HTTP callbacks, so starting a request and applying
     * a result never interleave.
     */
    Object syncObject;
    ImageView menuImage = null;
    TwinklingRefreshLayout refreshLayout = null;
    ListView listView = null;
    TextView commitText = null;

    ImageView loadImage = null;
    LinearLayout dataLayout = null;
    TextView dataText = null;
    LinearLayout networkLayout = null;
    TextView networkBttn = null;

    /**
     * Paging counters: load_page is the page being requested and curr_page the last page applied.
     * Both start at 0, so the first load-more asks for page 1.
     */
    int PAGE_FROM = 1;
    int load_page = PAGE_FROM - 1;
    int curr_page = PAGE_FROM - 1;
    int PAGE_SIZE = 10;

    List<StatuMenu> statulist = null;
    List<ItemData> datalist = null;
    ItemAdapter mAdapter = null;

    HttpSubtask mRequest;
    App appDefault = null;

    /**
     * Stays 0 until a sort menu item is picked, then holds that item's id (1 to 4).
     */
    int sortby = 0;
    int size_id = 0;

    PopWinMenu popWinShare = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.support_temple_list_page);
        RegHelper.setStatuBarPage(this, findViewById(R.id.statusBarView));

        syncObject = new Object();
        datalist = new ArrayList<>();
        appDefault = (App) getApplication();
        // getExtras() must be non-null, so the launching Intent must carry extras or onCreate
        // throws.
        size_id = getIntent().getExtras().getInt("size_id");

        ImageView appBack = findViewById(R.id.appBack);
        appBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                finish();
            }
        });
        TextView appTitle = findViewById(R.id.appTitle);
        appTitle.setText("选择供养寺院");

        menuImage = findViewById(R.id.shareImage);
        menuImage.setImageResource(R.drawable.image_temple_screen);
        menuImage.setVisibility(View.VISIBLE);

        refreshLayout = findViewById(R.id.refreshLayout);
        listView = findViewById(R.id.listView);
        commitText = findViewById(R.id.commitText);

        loadImage = findViewById(R.id.loadImage);
        dataLayout = findViewById(R.id.dataLayout);
        dataText = findViewById(R.id.dataText);
        networkLayout = findViewById(R.id.networkLayout);
        networkBttn = findViewById(R.id.networkBttn);

        // These ids become sortby; only id 1 makes the request carry longitude and latitude.
        statulist = new ArrayList<>();
        statulist.add(new StatuMenu(1, "按距离"));
        statulist.add(new StatuMenu(2, "按关注人数"));
        statulist.add(new StatuMenu(3, "按供养记录"));
        statulist.add(new StatuMenu(4, "按价格高低"));

        menuImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.onUmengEvent(SupportTempleListPage.this, "select_temples_options");
                setPopuWindow(menuImage);
            }
        });
        commitText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.onUmengEvent(SupportTempleListPage.this, "select_temples_submit");

                ItemData mData = null;
                // Takes the last selected row in list order. Only the first page preselects its
                // first item.
                for (ItemData object : datalist) {
                    if (object.selected)
                        mData = object;
                }
                if (mData == null) {
                    doToast("请选择供养寺院");
                } else {
                    // The chosen temple and size go to the input page; its result comes back as
                    // REQUEST_INPUT.
                    Intent intent = new Intent(SupportTempleListPage.this, SupportInputDataPage.class);
                    intent.putExtra("temple_id", mData.id);
                    intent.putExtra("size_id", size_id);
                    intent.putExtra("isBackSupport", true);
                    startActivityForResult(intent, REQUEST_INPUT);
                }
            }
        });

        // Must be registered before startRefresh below, because startRefresh is what triggers the
        // first page load through onRefresh.
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                getTempleListData(true);
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                getTempleListData(false);
            }
        });
        LoadingHView header = new LoadingHView(this);
        refreshLayout.setHeaderView(header);
        refreshLayout.setFloatRefresh(false);
        // Starts the initial load; the layout calls onRefresh, which loads page 1 with sortby 0.
        refreshLayout.startRefresh();

        LoadingView floating = new LoadingView(this);
        refreshLayout.setBottomView(floating);

        networkBttn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refreshLayout.startRefresh();
            }
        });

        // Runs after the first request has started, which needs no coordinates because sortby is
        // still 0.
        setAreaLocation();
    }

    /**
     * Builds the popup once and reuses it on later taps; losing focus dismisses it.
     */
    private void setPopuWindow(View view) {
        //创建并显示popWindow
        if (popWinShare == null) {
            OnItemClickListener itemClickListener = new OnItemClickListener();
            popWinShare = new PopWinMenu(this, statulist, itemClickListener);
            popWinShare.getContentView().setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View arg0, boolean hasFocus) {
                    if (!hasFocus) {
                        popWinShare.dismiss();
                    }
                }
            });
        }
        popWinShare.setFocusable(true);
        popWinShare.showAsDropDown(view, 0, 0);
        popWinShare.update();
    }

    /**
     * Single selection by id: every row whose id matches is selected and all others are cleared,
     * then the list is redrawn.
     */
    private void onItemClick(ItemData mData) {
        for (ItemData object : datalist) {
            object.selected = object.id == mData.id;
        }
        mAdapter.updateAdapter(datalist);
    }

    /**
     * Asks for a fix only when TCLocationHelper.checkLocationPermission returns true; the result
     * arrives in onLocationChanged.
     */
    private void setAreaLocation() {
        if (TCLocationHelper.checkLocationPermission(this)) {
            if (!TCLocationHelper.getMyLocation(SupportTempleListPage.this,
                    "开启定位\n可获得更精确的附近寺院", this)) {
                // 定位失败
            }
        }
    }

    private void getTempleListData(final boolean refresh) {
        // When no rows are shown yet, the offline panel appears exactly when there is no network.
        if (datalist.size() <= 0)
            networkLayout.setVisibility(RegHelper.isNetwork(this) ? View.GONE : View.VISIBLE);
        // Finishes the spinner and returns when offline. The network button restarts the
        // refresh.
        if (!RegHelper.isNetwork(this)) {
            if (refresh)
                refreshLayout.finishRefreshing();
            else
                refreshLayout.finishLoadmore();
            doToast(getResources().getString(R.string.network_exception));
            return;
        }

        // Cancels any earlier request so that only the newest page request stays live. A refresh
        // asks for page 1; load-more with curr_page 2 asks for page 3.
        synchronized (syncObject) {
            if (mRequest != null)
                mRequest.cancle();
            load_page = refresh ? PAGE_FROM : curr_page + 1;

            JSONObject requestJson = new JSONObject();
            try {
                requestJson.put("size_id", size_id);
                requestJson.put("sortby", sortby);
                // Coordinates are sent only for the distance sort and come from whatever App last
                // stored.
                if (sortby == 1) {
                    requestJson.put("longitude", appDefault.getLongitudeData());
                    requestJson.put("latitude", appDefault.getLatitudeData());
                }
                requestJson.put("page", load_page);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mRequest = HttpRequest.getInstance().executePost(true, Constants.API_SUPPORT_SAMBO_TWO, requestJson,
                    new HttpRequest.ResultListener() {
                        @Override
                        public void onRightResult(final String result) {
                            // Results are applied under the same lock, so they cannot run while a
                            // new request is being set up.
                            synchronized (syncObject) {
                                onListResult(result, refresh);
                            }
                        }

                        @Override
                        public void onErrorResult(final String result) {
                            synchronized (syncObject) {
                                // An error passes null, so parsing in onListResult throws and the
                                // catch shows network_exception.
                                onListResult(null, refresh);
                            }
                        }
                    });
        }
    }

    private void onListResult(final String result, boolean refresh) {
        // Drops a result unless it is page 1 or the page after curr_page. For example, once page 3
        // is applied curr_page is 3, so another result while load_page is still 3 is ignored.
        if (load_page != PAGE_FROM && load_page != curr_page + 1)
            return;

        // Starts as a failure so that any exception, or a missing error_code, lands in the error
        // branch.
        int errorCode = -1;
        String errorDesc = "";
        try {
            JSONObject object = new JSONObject(result);
            errorCode = object.getInt("error_code");
            errorDesc = RegHelper.getJSONString(object, "message");

            if (errorCode == 0) {
                // The list is cleared only after a successful response, so a failed refresh keeps
                // the old rows.
                if (refresh)
                    datalist.clear();
                JSONArray jsonData = new JSONArray(RegHelper.getJSONArrayText(object, "data"));
                for (int i = 0; i < jsonData.length(); i++) {
                    JSONObject jsonItem = jsonData.getJSONObject(i);
                    int id = RegHelper.getJSONInt(jsonItem, "id");
                    String name = RegHelper.getJSONString(jsonItem, "name");
                    String cover_url = RegHelper.getJSONString(jsonItem, "cover_url");
                    String introduction = RegHelper.getJSONString(jsonItem, "introduction");
                    int followers = RegHelper.getJSONInt(jsonItem, "followers");
                    int is_recommend = RegHelper.getJSONInt(jsonItem, "is_recommend");
                    String followers_desc = RegHelper.getJSONString(jsonItem, "followers_desc");
                    String distance = RegHelper.getJSONString(jsonItem, "distance");
                    String city = RegHelper.getJSONString(jsonItem, "city");
                    ItemData mData = new ItemData(id, name, cover_url, introduction, followers, is_recommend, followers_desc, distance, city);
                    // The first row of a refreshed list is preselected. Load-more pages keep the
                    // current selection.
                    if (i == 0 && refresh) mData.selected = true;
                    datalist.add(mData);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            errorCode = -1;
            // A null result means the request failed, so it gets the network message; other parse
            // failures get the JSON message.
            errorDesc = getResources().getString(
                    result == null ? R.string.network_exception : R.string.json_exception);
        }

        // Ends whichever spinner the request came from.
        if (refresh)
            refreshLayout.finishRefreshing();
        else
            refreshLayout.finishLoadmore();

        if (errorCode == 0) {
            // The empty-data panel shows when a successful load leaves no rows.
            dataLayout.setVisibility(datalist.size() > 0 ? View.GONE : View.VISIBLE);
            dataText.setText("当前供品暂无可供寺院");
            // The adapter is made on the first success and keeps a reference to datalist; later
            // loads only notify it.
            if (mAdapter == null) {
                mAdapter = new ItemAdapter(LayoutInflater.from(this), datalist);
                listView.setAdapter(mAdapter);
            } else {
                mAdapter.updateAdapter(datalist);
            }
            // curr_page advances only on success, so a failed load-more asks for the same page
            // next time.
            curr_page = load_page;
        } else {
            // Error code 2 clears the stored user and opens login; a successful login restarts the
            // refresh in onActivityResult.
            if (errorCode == 2) { // 没有登录
                appDefault.setUserData(null);

                Intent mIntent = new Intent(this, LoginPage.class);
                startActivityForResult(mIntent, REQUEST_LOGIN);
            }
            // The server message is shown for code 2 as well as for every other error.
            doToast(errorDesc);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_LOGIN && resultCode == Activity.RESULT_OK) {
            if (data != null && data.getBooleanExtra("login", false)) {
                refreshLayout.startRefresh();
            }
        }
        // request_ok hands the input page's result back to this page's caller and closes this
        // page.
        if (requestCode == REQUEST_INPUT && resultCode == Activity.RESULT_OK) {
            if (data != null && data.getBooleanExtra("request_ok", false)) {
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        }
        // changeData reloads the list; if both flags are set, both branches run.
        if (requestCode == REQUEST_INPUT && resultCode == Activity.RESULT_OK) {
            if (data != null && data.getBooleanExtra("changeData", false)) {
                refreshLayout.startRefresh();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Request code 1 is location permission; a grant retries the location fetch.
            case 1: // 定位权限申请
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (!TCLocationHelper.getMyLocation(SupportTempleListPage.this,
                            "开启定位\n可获得更精确的地理位置", this)) {
                        // 定位失败
                    }
                }
                break;
        }
    }

    @Override
    public void onLocationChanged(int errorCode, double latitude, double longitude, String address) {
        // Only a fix with error code 0 is stored, and it is used by the next distance-sorted
        // request.
        if (errorCode == 0) {
            appDefault.setLocationData(latitude, longitude);
        }
    }

    class OnItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            StatuMenu menuSelected = statulist.get(position);

            AppUtils.onUmengEvent(SupportTempleListPage.this, "select_temples_funnel_options", "title", menuSelected.title);
            popWinShare.dismiss();

            // The picked item's id becomes sortby for the refresh started below.
            sortby = menuSelected.id;
            // A latitude of 0 or less counts as no fix yet. The refresh starts at once, so it may
            // go out before the new fix arrives.
            if (appDefault.getLatitudeData() <= 0) {
                setAreaLocation();
            }
            refreshLayout.startRefresh();
        }
    }

    /**
     * Binds ItemData rows to item_support_temple_list views; the list it holds is the activity's
     * datalist.
     */
    class ItemAdapter extends BaseAdapter {    // listview数据适配器

        private List<ItemData> audioList;
        private LayoutInflater mInflater;//加载器

        public ItemAdapter(LayoutInflater inflater, List<ItemData> val) {
            mInflater = inflater;
            audioList = val;
        }

        public void updateAdapter(List<ItemData> val) {
            audioList = val;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return audioList.size();
        }

        @Override
        public Object getItem(int position) {
            return audioList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just positions; selection uses ItemData.id instead.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Views are recycled, and every widget is reset below, so a reused row shows nothing
            // from its earlier item.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_support_temple_list, null);
            }

            ImageView itemImage = convertView.findViewById(R.id.itemImage);
            ImageView recommendImage = convertView.findViewById(R.id.recommendImage);
            TextView numberText = convertView.findViewById(R.id.numberText);
            FrameLayout bottomFrame = convertView.findViewById(R.id.bottomFrame);
            TextView nameText = convertView.findViewById(R.id.nameText);
            TextView areaText = convertView.findViewById(R.id.areaText);
            TextView contentText = convertView.findViewById(R.id.contentText);
            View viewCover = convertView.findViewById(R.id.viewCover);

            final ItemData data = audioList.get(position);
            TCUtils.showSquarepicWithUrl(SupportTempleListPage.this, itemImage, data.cover_url, R.drawable.image_default_video);
            // Recommended temples show the badge instead of the follower text.
            recommendImage.setVisibility(data.is_recommend == 1 ? View.VISIBLE : View.GONE);
            numberText.setVisibility(data.is_recommend == 1 ? View.GONE : View.VISIBLE);
            numberText.setText(data.followers_desc);
            nameText.setText(data.name);
            areaText.setText(data.distance);
            contentText.setText(data.introduction);
            // Unselected rows get the cover view, and the bottom frame's selected state follows
            // the same flag.
            viewCover.setVisibility(data.selected ? View.GONE : View.VISIBLE);
            bottomFrame.setSelected(data.selected);

            // A fresh listener is set on each bind, so it always holds this row's current item.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClick(data);
                }
            });
            return convertView;
        }
    }

    /**
     * One temple row parsed from the server, plus the local selection flag.
     */
    class ItemData {
        int id;
        String name;
        String cover_url;
        String introduction;
        int followers;
        int is_recommend;
        String followers_desc;
        String distance;
        String city;

        // not json data
        boolean selected;

        /**
         * Fields are stored as parsed; selected starts false and is set only by onListResult or
         * onItemClick.
         */
        public ItemData(int id, String name, String cover_url, String introduction, int followers,
                        int is_recommend, String followers_desc, String distance, String city) {
            this.id = id;
            this.name = name;
            this.cover_url = cover_url;
            this.introduction = introduction;
            this.followers = followers;
            this.is_recommend = is_recommend;
            this.followers_desc = followers_desc;
            this.distance = distance;
            this.city = city;

            this.selected = false;
        }
    }
}
