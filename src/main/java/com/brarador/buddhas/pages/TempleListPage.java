/*
 * Shows a paged, pull-to-refresh list of temples from the server, filtered by city, sort order and
 * a join_hands flag. onCreate wires the views and asks for location permission. Location results,
 * permission denial, menu picks, broadcasts and the retry button all end in
 * refreshLayout.startRefresh, whose refresh and load-more callbacks call getSecondData. That
 * method posts the current filter fields and a page number, and onSecondResult parses the reply
 * into datalist, which ItemAdapter renders. Because city_cid, order, join_hands, load_page and
 * curr_page are read when a request is built, changing them before startRefresh changes the next
 * query.
 */
package com.brarador.buddhas.pages;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brarador.buddhas.App;
import com.brarador.buddhas.BaseActivity;
import com.brarador.buddhas.R;
import com.brarador.buddhas.UserData;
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
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Serves as its own location listener and permission callback, so both the location helper and
 * EasyPermissions report back into this activity.
 */
public class TempleListPage extends BaseActivity implements TCLocationHelper.OnLocationListener, EasyPermissions.PermissionCallbacks {
    App appDefault = null;
    BaseBroadcastReceiver mReceiver = null;


    LinearLayout locationLayout = null, followLayout = null, searchLayout = null;
    TextView locationText = null;
    TwinklingRefreshLayout refreshLayout = null;

    ListView listView = null;
    ImageView loadImage = null;
    LinearLayout dataLayout = null;
    TextView dataText = null;
    //网络布局
    LinearLayout networkLayout = null;
    ImageView networkImage = null;
    TextView networkText = null, networkBttn = null;
    /**
     * Records which state the shared network panel is in: 1 is the offline message set by
     * getSecondData, 2 is the empty-city message set by onSecondResult; on 2 the button also
     * clears the filters before refreshing.
     */
    int netBttnClickId = 1;

    /**
     * load_page and curr_page both start at PAGE_FROM - 1 (0), meaning no page is loaded yet; a
     * first load-more would therefore request page 1, the same as a refresh.
     */
    int PAGE_FROM = 1, load_page = PAGE_FROM - 1, curr_page = PAGE_FROM - 1, PAGE_SIZE = 10;
    List<StatuMenu> statulist = null;
    StatuMenu menuSelected = null;
    List<ItemData> datalist = null;
    ItemAdapter mAdapter = null;

    /**
     * Filters sent with every request: city_cid 0 pairs with the "全部" label, order is 0, 1 or 2
     * from menu ids 5, 4 and 6, and join_hands is -1 until menu id 2 sets it to 1.
     */
    int city_cid = 0, order = 0, join_hands = -1;

    /**
     * Built on first use in setPopuWindow and kept for later openings.
     */
    PopWinMenu popWinShare = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.temple_list_page);
        RegHelper.setStatuBarPage(this, findViewById(R.id.statusBarView));

        appDefault = (App) getApplication();

        // The receiver is registered here and unregistered in onDestroy, so it lives exactly as
        // long as the activity.
        mReceiver = new BaseBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(App.MESSAGE_UDERDATA_FRAGMENT_DATA);
        filter.addAction(App.MESSAGE_TOKEN_CHANGED);
        filter.addAction("BUDDHISM_AREA_CITY");
        registerReceiver(mReceiver, filter);

        // Must exist before any refresh fires, because getSecondData synchronizes on it and
        // synchronizing on null throws NullPointerException.
        syncObject = new Object();
        datalist = new ArrayList<>();

        ImageView appBack = (ImageView) findViewById(R.id.appBack);
        appBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                TempleListPage.this.finish();
            }
        });

        TextView appTitle = (TextView) findViewById(R.id.appTitle);
        appTitle.setText("寺院");

        locationLayout = (LinearLayout) findViewById(R.id.locationLayout);
        locationText = (TextView) findViewById(R.id.locationText);
        followLayout = (LinearLayout) findViewById(R.id.followLayout);
        searchLayout = (LinearLayout) findViewById(R.id.searchLayout);

        //刷新布局
        refreshLayout = (TwinklingRefreshLayout) findViewById(R.id.refreshLayout);
        listView = (ListView) findViewById(R.id.listView);
        loadImage = (ImageView) findViewById(R.id.loadImage);
        dataLayout = (LinearLayout) findViewById(R.id.dataLayout);
        dataText = (TextView) findViewById(R.id.dataText);
        //网络布局
        networkLayout = (LinearLayout) findViewById(R.id.networkLayout);
        networkImage = (ImageView) findViewById(R.id.networkImage);
        networkText = (TextView) findViewById(R.id.networkText);
        networkBttn = (TextView) findViewById(R.id.networkBttn);


        // The id, not the list position, picks the action in OnItemClickListener; the order here
        // is only the display order in the popup.
        statulist = new ArrayList<>();
        statulist.add(new StatuMenu(1, "我的关注"));
        statulist.add(new StatuMenu(5, "全部寺院"));
        statulist.add(new StatuMenu(4, "按距离"));
        statulist.add(new StatuMenu(6, "按关注人数"));
        statulist.add(new StatuMenu(2, "可接受供养"));
        statulist.add(new StatuMenu(3, "寺院加入"));
        followLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.onUmengEvent(TempleListPage.this, "temple_more");
                setPopuWindow(followLayout);
            }
        });
        locationLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.onUmengEvent(TempleListPage.this, "temple_whole_country");
                Intent intent = new Intent(TempleListPage.this, BuddhismAreaPage.class);
                startActivity(intent);
            }
        });
        searchLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.onUmengEvent(TempleListPage.this, "temple_search_box");
                Intent intent = new Intent(TempleListPage.this, BuddhismSearchPage.class);
                startActivity(intent);
            }
        });
        // A pull-down refresh reloads from PAGE_FROM, while a pull-up load asks for curr_page + 1.
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                getSecondData(true);
            }

            @Override
            public void onLoadMore(final TwinklingRefreshLayout refreshLayout) {
                getSecondData(false);
            }
        });
        LoadingHView header = new LoadingHView(this);
        refreshLayout.setHeaderView(header);
        refreshLayout.setFloatRefresh(false);//浮在顶部
        LoadingView loadingView = new LoadingView(this);
        refreshLayout.setBottomView(loadingView);
        networkBttn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // When the panel shows the empty-city state, the retry clears city, sort and join
                // filters and resets the label, so the next request covers all cities.
                if (netBttnClickId == 2) {
                    city_cid = 0;
                    order = 0;
                    join_hands = -1;
                    locationText.setText("全部");
                }
                refreshLayout.startRefresh();
            }
        });
        // The saved city is restored before locating, so the first request already carries it even
        // if location fails.
        city_cid = appDefault.getSelectCityCidData();
        LocationTask();
    }

    public static final int RC_LOCATION_PERM =1019;
    /**
     * EasyPermissions calls this method again after the user grants the request, which is why
     * onPermissionsGranted can stay empty.
     */
    @AfterPermissionGranted(RC_LOCATION_PERM)
    private void LocationTask() {
        String[] perms = {Manifest.permission.ACCESS_FINE_LOCATION};
        if (EasyPermissions.hasPermissions(this, perms)) {
            // If getMyLocation returns false, the page labels itself "全部" and refreshes at once;
            // if it returns true, the refresh is left to onLocationChanged.
            if (!TCLocationHelper.getMyLocation(this, "开启定位\n可获得更精确的附近寺院", this)) {
                locationText.setText("全部");
                refreshLayout.startRefresh();
            }
        } else {
            EasyPermissions.requestPermissions(this, "开启定位\n可获得更精确的附近寺院", RC_LOCATION_PERM, perms);
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }

    /**
     * A denied permission still loads the list, only without a located address label.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        locationText.setText("全部");
        refreshLayout.startRefresh();
        // 点击拒绝，以及勾选了不再提示时会对用户进行弹窗提示
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this)
                    .setTitle("权限")
                    .setRationale("定位权限被拒绝，去开通")
                    .setNegativeButton("取消")
                    .setPositiveButton("确认")
                    .build().show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 从权限设置页返回后，若已获得定位权限则重新定位
        if (requestCode == AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE) {
            String[] perms = {Manifest.permission.ACCESS_FINE_LOCATION};
            if (EasyPermissions.hasPermissions(this, perms)) {
                // The same fallback as LocationTask: without a location callback, load right away.
                if (!TCLocationHelper.getMyLocation(this, "开启定位\n可获得更精确的附近寺院", this)) {
                    locationText.setText("全部");
                    refreshLayout.startRefresh();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering is wrapped so that an exception from unregisterReceiver is only logged and
        // does not break teardown.
        try {
            if (mReceiver != null) TempleListPage.this.unregisterReceiver(mReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the sort and filter menu below the given view; item taps go to OnItemClickListener.
     */
    private void setPopuWindow(View v) {
        if (popWinShare == null) {
            OnItemClickListener menuClickListener = new OnItemClickListener();
            popWinShare = new PopWinMenu(this, statulist, menuClickListener);
            // Closes the popup when its content loses focus.
            popWinShare.getContentView().setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {
                        popWinShare.dismiss();
                    }
                }
            });
        }
        //	      显示窗口
        popWinShare.setFocusable(true);
        popWinShare.showAsDropDown(v, 0, 0); //设置layout在PopupWindow中显示的位置
        popWinShare.update();
    }

    /**
     * 标记同时只能运行一个网络请求
     */
    Object syncObject = null;
    HttpSubtask mRequest = null;

    private void getSecondData(final boolean refresh) {
        // Only while the list is empty, the panel is reset to the offline message, and it is shown
        // only when there is no network; with rows already shown, the panel is not touched.
        if (datalist.size() <= 0) {
            networkImage.setBackgroundResource(R.drawable.ic_no_network);
            networkText.setText("网络出问题了～\\n别着急刷新下试试嘛");
            networkBttn.setText("刷新下试试");
            netBttnClickId = 1;
            networkLayout.setVisibility(RegHelper.isNetwork(this) ? View.GONE : View.VISIBLE);
        }
        // Offline: no request is sent, so the refresh or load-more spinner is finished here.
        if (!RegHelper.isNetwork(this)) {
            if (refresh) {
                refreshLayout.finishRefreshing();
            } else {
                refreshLayout.finishLoadmore();
            }
            return;
        }
        //多个网络请求，同时只能一个，以下是保证此操作的原子性
        synchronized (syncObject) {
            // Cancels any request still running so that, as far as possible, only the newest reply
            // is applied; onSecondResult also checks the page number.
            if (mRequest != null) {
                mRequest.cancle();
            }
            // Example: with curr_page 2, a load-more sets load_page to 3, while a refresh sets it
            // to 1 whatever curr_page is.
            load_page = refresh ? PAGE_FROM : (curr_page + 1);
            JSONObject json = new JSONObject();
            // If a put fails, the error is only logged and the request is still sent with the
            // fields added so far.
            try {
                json.put("longitude", appDefault.getLongitudeData());
                json.put("latitude", appDefault.getLatitudeData());
                json.put("city", city_cid);
                json.put("order", order);
                json.put("join_hands", join_hands);
                json.put("page", load_page);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Both callbacks take the same lock, so parsing a reply never overlaps with building a
            // new request.
            mRequest = HttpRequest.getInstance().executePost(false, Constants.API_BUDDHISM_TEMPLE_LIST, json, new HttpRequest.ResultListener() {
                @Override
                public void onRightResult(String response) {
                    synchronized (syncObject) {
                        onSecondResult(response, refresh);
                    }
                }

                @Override
                public void onErrorResult(String errorMsg) {
                    synchronized (syncObject) {
                        // On error the null response makes parsing fail, and the catch block's
                        // response == null test then picks the network_exception text.
                        onSecondResult(null, refresh);
                    }
                }
            });
        }
    }


    private void onSecondResult(String response, boolean refresh) {
        //连续运行两次刷新大于1次，连续运行两次加载大于当前页面，主要保证UI没有混乱
        if (load_page == PAGE_FROM || load_page == curr_page + 1) {
            String errorInfo = "";
            int error_code = -1;
            try {
                JSONObject json = new JSONObject(response);
                error_code = json.getInt("error_code");
                errorInfo = RegHelper.getJSONString(json, "message");
                if (error_code == 0) {
                    // The old rows are cleared only once a refresh has succeeded, so a failed
                    // refresh leaves the current list on screen.
                    if (refresh) datalist.clear();
                    JSONArray jsonArray = new JSONArray(RegHelper.getJSONArrayText(json, "data"));
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonChild = jsonArray.getJSONObject(i);
                        int tid = RegHelper.getJSONInt(jsonChild, "tid");
                        String name = RegHelper.getJSONString(jsonChild, "name");
                        String cover_url = RegHelper.getJSONString(jsonChild, "cover_url");
                        String distance = RegHelper.getJSONString(jsonChild, "distance");
                        String followers = RegHelper.getJSONString(jsonChild, "followers");
                        String followers_desc = RegHelper.getJSONString(jsonChild, "followers_desc");
                        String city_code = RegHelper.getJSONString(jsonChild, "city_code");
                        String city = RegHelper.getJSONString(jsonChild, "city");
                        String introduction = RegHelper.getJSONString(jsonChild, "introduction");
                        datalist.add(new ItemData(tid, name, cover_url, distance, followers, followers_desc, city_code, city, introduction));
                    }
                    // Tells the refresh layout how many rows this page returned.
                    refreshLayout.finishData(jsonArray.length());
                }
            } catch (Exception e) {
                e.printStackTrace();
                error_code = -1;
                // Any parse failure becomes error_code -1, and the message says whether the
                // network or the JSON was at fault.
                errorInfo = getResources().getString(response == null ? R.string.network_exception : R.string.json_exception);
            }

            // The spinner that started the request is stopped on both success and failure.
            if (refresh) {
                refreshLayout.finishRefreshing();
            } else {
                refreshLayout.finishLoadmore();
            }

            // The panel is switched to the no-temples-in-this-city message with button mode 2, and
            // it shows only when the list is still empty.
            if (error_code == 0) {
                networkImage.setBackgroundResource(R.drawable.ic_no_message);
                networkText.setText("很遗憾，当前城市还没有寺院！");
                networkBttn.setText("去看看其他城市寺院");
                netBttnClickId = 2;
                networkLayout.setVisibility(datalist.size() > 0 ? View.GONE : View.VISIBLE);
                // The adapter is made on the first success and then reused; updateAdapter receives
                // the same datalist it already holds and mainly triggers a redraw.
                if (mAdapter == null) {
                    mAdapter = new ItemAdapter(LayoutInflater.from(this), datalist);
                    listView.setAdapter(mAdapter);
                } else {
                    mAdapter.updateAdapter(datalist);
                    // After a refresh the list jumps back to the top, because the old scroll
                    // position may point past the new rows.
                    if (refresh) listView.setSelection(0);
                }
                // curr_page moves forward only on success, so a failed load-more asks for the same
                // page again next time.
                curr_page = load_page;
            } else if (error_code == 2) {
                appDefault.setUserData(null);
                Intent intent = new Intent(this, LoginPage.class);
                startActivity(intent);
            } else {
                Toast.makeText(this, errorInfo, Toast.LENGTH_SHORT).show();
            }
        }
    }


    @Override
    public void onLocationChanged(int code, double lat, double lon, String address) {
        // The coordinates are stored even when code is not 0, and the list is refreshed in both
        // cases.
        appDefault.setLocationData(lat, lon);
        if (code == 0) {
            locationText.setText(address);
            refreshLayout.startRefresh();
        } else {
            locationText.setText("全部");
            refreshLayout.startRefresh();
        }
    }

    /**
     * Maps popup menu ids to actions: ids 1 and 3 open pages and require a login, while 2, 4, 5
     * and 6 change a filter and reload.
     */
    class OnItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long rowid) {
            menuSelected = statulist.get(position);
            // The popup is closed before acting, so a new page or a refresh does not open behind
            // it.
            popWinShare.dismiss();
            if (menuSelected != null) {
                UserData userData = appDefault.getUserData();
                if (menuSelected.id == 1) {
                    AppUtils.onUmengEvent(TempleListPage.this, "temple_more_attention");
                    // Without a logged-in user, the login page opens instead of the requested
                    // page.
                    if (userData == null) {
                        Intent intent = new Intent(TempleListPage.this, LoginPage.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(TempleListPage.this, BuddhismFollowPage.class);
                        startActivity(intent);
                    }
                } else if (menuSelected.id == 2) {
                    AppUtils.onUmengEvent(TempleListPage.this, "temple_more_support");
                    // join_hands stays 1 across later sort changes; only a new city broadcast or
                    // the empty-city retry button sets it back to -1.
                    join_hands = 1;
                    refreshLayout.startRefresh();
                } else if (menuSelected.id == 3) {
                    AppUtils.onUmengEvent(TempleListPage.this, "temple_more_join");
                    if (userData == null) {
                        Intent intent = new Intent(TempleListPage.this, LoginPage.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(TempleListPage.this, BuddhismJoinPage.class);
                        startActivity(intent);
                    }
                } else if (menuSelected.id == 4) {
                    order = 1;
                    refreshLayout.startRefresh();
                } else if (menuSelected.id == 5) {
                    order = 0;
                    refreshLayout.startRefresh();
                } else if (menuSelected.id == 6) {
                    order = 2;
                    refreshLayout.startRefresh();
                }
            }

        }
    }

    /**
     * Handles three actions: the main-menu page switch, login token changes, and a city picked on
     * the area page.
     */
    class BaseBroadcastReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(App.MESSAGE_UDERDATA_FRAGMENT_DATA)) {
                String fragmentId = intent.getExtras().getString("fragmentId");
                String pageId = intent.getExtras().getString("pageId");
                // Only the MainMenu / menu_second switch reloads; a chosen city or a stored
                // latitude above 0 counts as enough to query at once.
                if (fragmentId.equals("MainMenu") && pageId.equals("menu_second")) {
                    if (networkLayout.getVisibility() == View.VISIBLE) networkLayout.setVisibility(View.GONE);
                    if (city_cid>0) {
                        refreshLayout.startRefresh();
                    } else if (appDefault.getLatitudeData()>0) {
                        refreshLayout.startRefresh();
                    } else {
                        // With no city and no stored position, a fresh location is tried first; if
                        // permission is missing or no callback will come, the list loads under
                        // "全部".
                        if (TCLocationHelper.checkLocationPermission(getThisActivity())) {
                            if (!TCLocationHelper.getMyLocation(TempleListPage.this, "开启定位\n可获得更精确的附近寺院", new TCLocationHelper.OnLocationListener() {
                                @Override
                                public void onLocationChanged(int code, double lat, double lon, String address) {
                                    appDefault.setLocationData(lat, lon);
                                    if (code == 0) {
                                        locationText.setText(address);
                                        refreshLayout.startRefresh();
                                    } else {
                                        locationText.setText("全部");
                                        refreshLayout.startRefresh();
                                    }
                                }
                            })) {
                                locationText.setText("全部");
                                refreshLayout.startRefresh();
                            }
                        } else {
                            locationText.setText("全部");
                            refreshLayout.startRefresh();
                        }
                    }
                }
            }
            //更新登录TOKEN
            if (intent.getAction().equals(App.MESSAGE_TOKEN_CHANGED)) {
                // A changed login token reloads the list from the first page.
                refreshLayout.startRefresh();
            }
            if (intent.getAction().equals("BUDDHISM_AREA_CITY")) {
                // Picking a city resets sort and join filters; the city is saved for later
                // launches only when its id is positive.
                join_hands = -1;
                order = 0;
                city_cid = intent.getExtras().getInt("city_cid");
                String city_name = intent.getExtras().getString("city_name");
                locationText.setText(city_name);
                if (city_cid>0) appDefault.setSelectCityData(city_cid, city_name);
                refreshLayout.startRefresh();
            }
        }
    }

    /**
     * One temple row as parsed from the reply; getView shows the cover, follower text, name,
     * distance and introduction, and a click passes the tid on.
     */
    class ItemData {
        int tid;
        String name, cover_url, distance, followers, followers_desc, city_code, city, introduction;

        public ItemData(int tid, String name, String cover_url, String distance, String followers, String followers_desc, String city_code, String city, String introduction) {
            this.tid = tid;
            this.name = name;
            this.cover_url = cover_url;
            this.distance = distance;
            this.followers = followers;
            this.followers_desc = followers_desc;
            this.city_code = city_code;
            this.city = city;
            this.introduction = introduction;
        }

    }

    /**
     * Reads from the list reference it was given, which is the activity's own datalist, so changes
     * to that list show up after notifyDataSetChanged.
     */
    class ItemAdapter extends BaseAdapter {
        LayoutInflater mInflater;
        List<ItemData> audioList;

        public ItemAdapter(LayoutInflater mInflater, List<ItemData> audioList) {
            this.mInflater = mInflater;
            this.audioList = audioList;
        }

        public void updateAdapter(List<ItemData> audioList) {
            this.audioList = audioList;
            this.notifyDataSetChanged();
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
            // The position doubles as the row id, so ids are not stable when rows are cleared and
            // reloaded.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused, but child views are looked up again on every bind because
            // no holder is cached.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_buddhism_school, null);
            }
            //图标
            ImageView itemImage = (ImageView) convertView.findViewById(R.id.itemImage);
            TextView numberText = (TextView) convertView.findViewById(R.id.numberText);
            TextView nameText = (TextView) convertView.findViewById(R.id.nameText);
            TextView areaText = (TextView) convertView.findViewById(R.id.areaText);
            TextView contentText = (TextView) convertView.findViewById(R.id.contentText);
            final ItemData data = audioList.get(position);
            TCUtils.showSquarepicWithUrl(TempleListPage.this, itemImage, data.cover_url, R.drawable.image_default_video);
            numberText.setText(data.followers_desc);
            nameText.setText(data.name);
            areaText.setText(data.distance);
            contentText.setText(data.introduction.trim());
            // The click listener is set again on every bind, so a recycled row opens the temple it
            // now shows rather than the one it showed before.
            convertView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(TempleListPage.this, BuddhismDeatilsPage.class);
                    intent.putExtra("tid", data.tid);
                    startActivity(intent);
                }
            });
            return convertView;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page timing for analytics starts on resume and ends on pause, keyed by the class simple
        // name.
        onVisibilityChangedToUser(true, false);
    }

    @Override
    public void onPause() {
        super.onPause();
        onVisibilityChangedToUser(false, false);
    }

    /**
     * Only isVisibleToUser is used; it selects MobclickAgent.onPageStart or onPageEnd.
     */
    public void onVisibilityChangedToUser(boolean isVisibleToUser, boolean isHappenedInSetUserVisibleHintMethod) {
        if (isVisibleToUser) {
            MobclickAgent.onPageStart(this.getClass().getSimpleName());
        } else {
            MobclickAgent.onPageEnd(this.getClass().getSimpleName());
        }
    }
}
