/*
 * Shows a paged, filterable list of temples loaded by a POST request, with city, sort order and
 * "accepts offerings" filters held in fields. Location permission and TCLocationHelper supply the
 * saved coordinates and the city label. Location results, permission denial, broadcasts, most menu
 * choices and the network button end in refreshLayout.startRefresh, whose listener calls
 * getSecondData(true) to reload or getSecondData(false) for the next page. getSecondData builds
 * the request under syncObject, and onSecondResult parses the reply into datalist, then shows the
 * list, the empty or no-network panel, the login page or a toast. load_page holds the page in
 * flight and curr_page the last page accepted.
 */
package com.brarador.buddhas.pages;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brarador.buddhas.App;
import com.brarador.buddhas.BaseFragment;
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

public class FragmentSecondView extends BaseFragment implements TCLocationHelper.OnLocationListener,
        EasyPermissions.PermissionCallbacks {
    /**
     * Lock shared by the request setup in getSecondData and both result callbacks, so the page
     * counters and the mRequest swap are never updated by both at once; it is created in
     * onCreateView, so no request may start before that.
     */
    Object syncObject;
    App appDefault = null;
    Activity baseActivity = null;
    //Fragment广播接收器
    FragmentSecondView.BaseBroadcastReceiver mReceiver = null;
    //Http请求
    HttpSubtask mRequest;

    LinearLayout locationLayout = null;
    TextView locationText = null;
    LinearLayout followLayout = null;
    LinearLayout searchLayout = null;
    TwinklingRefreshLayout refreshLayout = null;
    ListView listView = null;
    ImageView loadImage = null;
    //空白列表
    LinearLayout dataLayout = null;
    TextView dataText = null;
    //网络异常
    LinearLayout networkLayout = null;
    ImageView networkImage = null;
    TextView networkText = null;
    TextView networkBttn = null;
    /**
     * Meaning of the network panel's button: 1 when the panel shows the no-network text (the
     * button only refreshes), 2 when it shows the empty-city text (the button also resets all
     * filters to every city).
     */
    int netBttnClickId = 1;

    //PAGE的基本参数
    int PAGE_FROM = 1, load_page = PAGE_FROM - 1, curr_page = PAGE_FROM - 1, PAGE_SIZE = 10;

    /**
     * Popup menu entries; OnItemClickListener acts on each entry's id, and the popup's item
     * position indexes this list.
     */
    List<StatuMenu> statulist = null;
    StatuMenu menuSelected = null;


    /**
     * The adapter keeps this same list object, so clearing and appending here changes what the
     * ListView shows once the adapter is notified.
     */
    List<ItemData> datalist = null;
    ItemAdapter mAdapter = null;

    //城市编号(为0时代表全部)
    int city_cid = 0;
    //排序
    int order = 0;
    //是否接受供养(-1代表全部  1代表接受供养)
    int join_hands = -1;

    //定义该页的PopuWindow菜单
    PopWinMenu popWinShare = null;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_second_view, container, false);

        //父类初始化
        baseActivity = getActivity();
        // Requires the application object to be App, since it holds the saved city, coordinates
        // and user.
        appDefault = (App) baseActivity.getApplication();
        //设置状态栏
        RegHelper.setStatuBarPage(baseActivity, view.findViewById(R.id.statusBarView));
        //注册广播接收器
        mReceiver = new FragmentSecondView.BaseBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(App.MESSAGE_UDERDATA_FRAGMENT_DATA);
        filter.addAction(App.MESSAGE_TOKEN_CHANGED);
        filter.addAction("BUDDHISM_AREA_CITY");
        // Registered with the activity and unregistered in onDestroy, so the receiver lives from
        // view creation until the fragment is destroyed.
        baseActivity.registerReceiver(mReceiver, filter);

        // Created before any listener that can reach getSecondData is attached.
        syncObject = new Object();
        datalist = new ArrayList<>();

        ImageView appBack = view.findViewById(R.id.appBack); //定义返回按钮
        appBack.setVisibility(View.VISIBLE);

        TextView appTitle = view.findViewById(R.id.appTitle);
        appTitle.setText("寺院");


        //开始定义小页面控件了
        locationLayout = view.findViewById(R.id.locationLayout);
        locationText = view.findViewById(R.id.locationText);
        followLayout = view.findViewById(R.id.followLayout);
        searchLayout = view.findViewById(R.id.searchLayout);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        listView = view.findViewById(R.id.listView);
        loadImage = view.findViewById(R.id.loadImage);
        dataLayout = view.findViewById(R.id.dataLayout);
        dataText = view.findViewById(R.id.dataText);
        networkLayout = view.findViewById(R.id.networkLayout);
        networkImage = view.findViewById(R.id.networkImage);
        networkText = view.findViewById(R.id.networkText);
        networkBttn = view.findViewById(R.id.networkBttn);

        // The ids, not the list order, choose the action; for example position 2 holds id 4, which
        // sets order to 1 (by distance).
        statulist = new ArrayList<>();
        statulist.add(new StatuMenu(1, "我的关注"));
        statulist.add(new StatuMenu(5, "全部寺院"));
        statulist.add(new StatuMenu(4, "按距离"));
        statulist.add(new StatuMenu(6, "按关注人数"));
        statulist.add(new StatuMenu(2, "可接受供养"));
        statulist.add(new StatuMenu(3, "寺院加入"));


        //关注按钮
        followLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AppUtils.onUmengEvent(baseActivity, "temple_more");
                // The popup opens as a drop-down anchored under the follow button.
                setPopuWindow(followLayout);
            }
        });

        //选择城市地区
        locationLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AppUtils.onUmengEvent(baseActivity, "temple_whole_country");
                Intent intent = new Intent(baseActivity, BuddhismAreaPage.class);
                startActivity(intent);
            }
        });

        //打开寺院搜索
        searchLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AppUtils.onUmengEvent(baseActivity, "temple_search_box");
                Intent intent = new Intent(baseActivity, BuddhismSearchPage.class);
                startActivity(intent);
            }
        });

        //自定义刷新控件
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                //执行请求
                getSecondData(true);
            }

            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                getSecondData(false);
            }
        });
        LoadingHView headerView = new LoadingHView(baseActivity);
        refreshLayout.setHeaderView(headerView);
        //设置不允许下拉头部可以覆盖内容
        refreshLayout.setFloatRefresh(false);


        //列表底部加载更多
        LoadingView bottomView = new LoadingView(baseActivity);
        refreshLayout.setBottomView(bottomView);


        //网络异常刷新处理事件
        networkBttn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // After an empty result (id 2), city, order and offerings filter go back to their
                // defaults and the label reads all, so the refresh asks for temples in every city.
                if (netBttnClickId == 2) {
                    //去看看其他城市寺院
                    city_cid = 0;
                    order = 0;
                    join_hands = -1;
                    locationText.setText("全部");
                }
                refreshLayout.startRefresh();
            }
        });


        //获取选择地区的编号
        city_cid = appDefault.getSelectCityCidData();
        LocationTask();

        return view;
    }


    /**
     * Repeats the saved-city read and location check right after onCreateView returns its view.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        //获取选择地区的编号
        city_cid = appDefault.getSelectCityCidData();
        LocationTask();
    }


    @Override
    protected void initVisibleData() {

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // EasyPermissions needs the raw result to call onPermissionsGranted or onPermissionsDenied
        // and to rerun the @AfterPermissionGranted method for RC_LOCATION_PERM.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        //框架要求必须这么写
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    //请求定位权限
    public static final int RC_LOCATION_PERM = 1019;

    @AfterPermissionGranted(RC_LOCATION_PERM)
    private void LocationTask() {
        String[] perms = {Manifest.permission.ACCESS_FINE_LOCATION};
        if (EasyPermissions.hasPermissions(getContext(), perms)) {
            //已有定位权限，开始定位
            if (!TCLocationHelper.getMyLocation(this, "开启定位\n可获得更精确的附近寺院", this)) {
                locationText.setText("全部");
                refreshLayout.startRefresh();
            }
        } else {
            // Do not have permissions, request them now
            EasyPermissions.requestPermissions(this, "开启定位\n可获得更精确的附近寺院", RC_LOCATION_PERM, perms);
        }
    }

    // EasyPermissions.PermissionCallbacks 成功和失败
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Some permissions have been granted
    }

    // EasyPermissions.PermissionCallbacks 成功和失败
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        //部分权限没有授权这里可以提示
        locationText.setText("全部");
        // The list still loads when location is refused; it is just not narrowed by position.
        refreshLayout.startRefresh();
        //权限被永久拒绝时提示去设置中开通
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            // Only on a permanent refusal is the user sent to the system settings; coming back
            // arrives in onActivityResult with DEFAULT_SETTINGS_REQ_CODE.
            new AppSettingsDialog.Builder(this)
                    .setTitle("权限")
                    .setRationale("定位权限被拒绝，去开通")
                    .setNegativeButton("取消")
                    .setPositiveButton("确认")
                    .build()
                    .show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Checks the permission again after returning from settings; if it is still missing
        // nothing happens here, because onPermissionsDenied already refreshed the list.
        if (requestCode == AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE) {
            String[] perms = {Manifest.permission.ACCESS_FINE_LOCATION};
            if (EasyPermissions.hasPermissions(getContext(), perms)) {
                //已有定位权限，开始定位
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
        // unregisterReceiver throws if the receiver is not registered, so the failure is caught
        // and only printed.
        try {
            //销毁广播监听
            if (null != baseActivity && null != mReceiver) {
                baseActivity.unregisterReceiver(mReceiver);
            }
        } catch (Exception pE) {
            pE.printStackTrace();
        }
    }



    /******************************************************************
     *    定义PopuWindow
     */
    private void setPopuWindow(View location) {
        // The popup and its item listener are built once and reused; later calls only show it
        // again.
        if (null == popWinShare) {
            //OnItemClick监听
            FragmentSecondView.OnItemClickListener onItemClick = new FragmentSecondView.OnItemClickListener();
            popWinShare = new PopWinMenu(baseActivity, statulist, onItemClick);
            popWinShare.getContentView().setOnFocusChangeListener(new View.OnFocusChangeListener() {
                public void onFocusChange(View v, boolean hasFocus) {
                    // Losing focus closes the popup, so it does not stay open after the user taps
                    // elsewhere.
                    if (!hasFocus) {
                        popWinShare.dismiss();
                    }
                }
            });
        }
        // Made focusable before showing so the focus listener above can fire.
        popWinShare.setFocusable(true);
        popWinShare.showAsDropDown(location, 0, 0);
        popWinShare.update();
    }


    /**************************************************************
     *   请求寺院列表数据
     */
    private void getSecondData(boolean isClean) {
        // Results can arrive after the fragment is detached; without this guard, view and resource
        // access would fail.
        if (!isAdded() || getActivity() == null) {
            return;
        }
        //网络是否正常
        if (datalist.size() <= 0) {
            networkImage.setBackgroundResource(R.drawable.ic_no_network);
            networkText.setText("网络出问题了～\n别着急刷新下试试喽");
            networkBttn.setText("刷新下试试");
            netBttnClickId = 1;
            networkLayout.setVisibility(RegHelper.isNetwork(baseActivity) ? View.GONE : View.VISIBLE);
        }
        // With no network no request is sent, so the spinner that startRefresh began is
        // closed here.
        if (!RegHelper.isNetwork(baseActivity)) {
            // isClean picks which spinner was started: the pull-down header for a reload or the
            // footer for loading more.
            if (isClean) {
                refreshLayout.finishRefreshing();
            } else {
                refreshLayout.finishLoadmore();
            }
            return;
        }

        //执行请求之前判断请求，请求完毕在另一个线程
        synchronized (syncObject) {
            // Any earlier list request is cancelled before a new one is issued, so one list
            // request is active at a time.
            if (null != mRequest) {
                mRequest.cancle();
            }
            // Example: a reload asks for page 1; after pages 1 and 2 were accepted, curr_page is
            // 2, so loading more asks for page 3. curr_page itself moves only when a reply is
            // accepted.
            load_page = isClean ? PAGE_FROM : curr_page + 1;
            //开始构建POST参数
            JSONObject json = new JSONObject();
            // A failure while adding a key is only printed; the request is still sent with the
            // keys already added.
            try {
                json.put("longitude", appDefault.getLongitudeData()); //经度
                json.put("latitude", appDefault.getLatitudeData());//纬度
                json.put("city", city_cid); //城市编号(为0时代表全部)
                json.put("order", order); //排序
                json.put("join_hands", join_hands); //是否接受供养(-1代表全部  1代表接受供养)
                json.put("page", load_page); //当前页数
            } catch (Exception pE) {
                pE.printStackTrace();
            }

            //开始请求
            mRequest = HttpRequest.getInstance().executePost(false,
                    Constants.API_BUDDHISM_TEMPLE_LIST, json,
                    new HttpRequest.ResultListener() {
                        // Both callbacks take syncObject so parsing and the curr_page update never
                        // interleave with setting up a new request.
                        public void onRightResult(String resultText) {
                            synchronized (syncObject) {
                                onSecondResult(resultText, isClean);
                            }
                        }

                        public void onErrorResult(String errorText) {
                            synchronized (syncObject) {
                                // A null response makes new JSONObject throw, which lands in the
                                // catch and selects the network-exception message.
                                onSecondResult(null, isClean);
                            }
                        }
                    });
        }
    }

    private void onSecondResult(String response, boolean isClean) {
        // Same detached-fragment guard, because this runs from the request callback.
        if (!isAdded() || getActivity() == null) {
            return;
        }
        //如果不是第一页，或者不是下一页，返回
        if (load_page != PAGE_FROM && load_page != curr_page + 1) {
            return;
        }

        JSONObject item;
        JSONArray information;
        // error_code starts at -1, so a reply that fails before the code is read ends in the toast
        // branch.
        int count = 0, error_code = -1;
        String message = "";
        //开始解析所有返回数据
        try {
            JSONObject json = new JSONObject(response);
            error_code = json.getInt("error_code"); //返回状态码
            message = RegHelper.getJSONString(json, "message"); //返回信息
            // Code 0 is success; only a reload clears the list, while loading more appends to it.
            if (error_code == 0) {
                if (isClean) {
                    datalist.clear();
                }
                information = new JSONArray(RegHelper.getJSONArrayText(json, "data"));
                for (int i = 0; i < information.length(); i++) {
                    item = information.getJSONObject(i);
                    int tid = RegHelper.getJSONInt(item, "tid");//ID
                    String name = RegHelper.getJSONString(item, "name");//寺院名称
                    String cover_url = RegHelper.getJSONString(item, "cover_url");//封面URL
                    String distance = RegHelper.getJSONString(item, "distance");//距离
                    String followers = RegHelper.getJSONString(item, "followers");//关注人数
                    String followers_desc = RegHelper.getJSONString(item, "followers_desc");//关注人数描述
                    String city_code = RegHelper.getJSONString(item, "city_code");//地区编码
                    String city = RegHelper.getJSONString(item, "city");//地区简述
                    String introduction = RegHelper.getJSONString(item, "introduction");//简介

                    //插入一条数据来显示
                    datalist.add(new FragmentSecondView.ItemData(tid, name, cover_url, distance, followers, followers_desc, city_code, city, introduction));
                }
                //返回数据个数
                count = information.length();
                //结束刷新和加载更多
                refreshLayout.finishData(count);
            }
        } catch (Exception pE) {
            // Any parse failure forces error_code to -1 and picks the message by cause: network
            // exception when no response came, JSON exception when the text could not be parsed.
            pE.printStackTrace();
            error_code = -1;
            message = getResources().getString(null == response ? R.string.network_exception : R.string.json_exception);
        }
        //结束刷新和加载更多
        if (isClean) {
            refreshLayout.finishRefreshing();
        } else {
            refreshLayout.finishLoadmore();
        }


        if (error_code == 0) {
            // On success the panel switches to the empty-city text and button id 2, but it is
            // shown only when the list is empty.
            networkImage.setBackgroundResource(R.drawable.ic_no_message);
            networkText.setText("很遗憾，当前城市还没有寺院！");
            networkBttn.setText("去看看其他城市寺院");
            netBttnClickId = 2;
            networkLayout.setVisibility(datalist.size() > 0 ? View.GONE : View.VISIBLE);

            // The adapter is created on the first successful reply and bound to datalist; later
            // replies pass the same list again and notify it.
            if (null == mAdapter) {
                //初始化创建适配器
                mAdapter = new FragmentSecondView.ItemAdapter(LayoutInflater.from(baseActivity), datalist);
                listView.setAdapter(mAdapter);
            } else {
                mAdapter.updateAdapter(datalist);
                if (isClean) {//如果是刷新才执行这样的代码
                    // After a reload the list scrolls back to the first row; after loading more
                    // the position is kept.
                    listView.setSelection(0);
                }
            }

            // The page counts as loaded only on success; after a failure curr_page is unchanged,
            // so the next load-more asks for the same page again.
            curr_page = load_page;
        } else if (error_code == 2) {
            //token失效要重新登录
            appDefault.setUserData(null);
            // Error code 2 clears the stored user and opens the login page.
            Intent intent = new Intent(baseActivity, LoginPage.class);
            startActivity(intent);
        } else {
            // Any other code shows the server message, or the parse message set in the catch, as a
            // toast.
            Toast.makeText(baseActivity, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 监听位置状态数据
     */
    public void onLocationChanged(int isSuccess, double latitude, double longitude, String cityname) {
        //保存位置数据
        appDefault.setLocationData(latitude, longitude);
        // Coordinates are saved whatever the outcome and are sent with the next request; a status
        // of 0 shows the located city name, anything else shows all, and both cases refresh.
        if (isSuccess == 0) {
            locationText.setText(cityname);
            refreshLayout.startRefresh();
        } else {
            locationText.setText("全部");
            refreshLayout.startRefresh();
        }
    }


    /*************************************************
     *  配置广播接收数据
     */
    class BaseBroadcastReceiver extends BroadcastReceiver {
        /**
         * Handles three actions on one receiver; each is checked separately, so the first two lead
         * to a refresh.
         */
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(App.MESSAGE_UDERDATA_FRAGMENT_DATA)) {
                //是否本界面的消息
                String fragmentId = intent.getExtras().getString("fragmentId");
                String pageId = intent.getExtras().getString("pageId");
                // Acts only on the message meant for this tab of the main menu.
                if (fragmentId.equals("MainMenu") && pageId.equals("menu_second")) {
                    //隐藏网络异常提示
                    if (networkLayout.getVisibility() == View.VISIBLE) {
                        networkLayout.setVisibility(View.GONE);
                    }

                    //如果选择了城市，直接刷新
                    if (city_cid > 0) {
                        refreshLayout.startRefresh();
                    }
                    //已有位置数据，直接刷新
                    else if (appDefault.getLatitudeData() > 0) {
                        refreshLayout.startRefresh();
                    }
                    //判断有没有定位权限
                    else if (TCLocationHelper.checkLocationPermission(baseActivity)) {
                        //已有定位权限，开始定位
                        if (!TCLocationHelper.getMyLocation(FragmentSecondView.this, "开启定位\n可获得更精确的附近寺院",
                                new TCLocationHelper.OnLocationListener() {
                                    // Same handling as onLocationChanged: save the coordinates,
                                    // set the label, refresh.
                                    public void onLocationChanged(int isSuccess, double latitude, double longitude, String cityname) {
                                        //保存位置数据
                                        appDefault.setLocationData(latitude, longitude);
                                        if (isSuccess == 0) {
                                            locationText.setText(cityname);
                                            refreshLayout.startRefresh();
                                        } else {
                                            locationText.setText("全部");
                                            refreshLayout.startRefresh();
                                        }
                                    }
                                })) {
                            // A false return from getMyLocation is handled like a failed location:
                            // label all, refresh now.
                            locationText.setText("全部");
                            refreshLayout.startRefresh();
                        }
                    }
                    //如果没权限，也得刷新
                    else {
                        locationText.setText("全部");
                        refreshLayout.startRefresh();
                    }
                }
            }

            //token变化后刷新页面
            if (intent.getAction().equals(App.MESSAGE_TOKEN_CHANGED)) {
                // A new token can change what the server returns, so the list reloads from page 1.
                refreshLayout.startRefresh();
            }

            //选择城市完成后回调事件
            if (intent.getAction().equals("BUDDHISM_AREA_CITY")) {
                // Picking a city resets the sort order and the offerings filter before using the
                // new city number.
                join_hands = -1;
                order = 0;
                city_cid = intent.getExtras().getInt("city_cid");
                String city_name = intent.getExtras().getString("city_name");
                locationText.setText(city_name);

                // Only a positive city number is stored; picking all (0) is used for this session
                // but leaves the earlier stored city in place.
                if (city_cid > 0) {
                    //存储已经选择的地区
                    appDefault.setSelectCityData(city_cid, city_name);
                }
                refreshLayout.startRefresh();
            }
        }
    }


    /*****************************************
     * 定义OnItemClick监听
     */
    class OnItemClickListener implements AdapterView.OnItemClickListener {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // position indexes statulist in the order it was built; the action depends on the
            // entry's id.
            menuSelected = statulist.get(position);

            // The popup is closed before acting, even for entries that only open another page.
            popWinShare.dismiss();
            if (null == menuSelected) {
                return;
            }
            // Ids 1 and 3 open the login page when no user is stored.
            UserData user = appDefault.getUserData();
            if (menuSelected.id == 1) {
                //我的关注
                AppUtils.onUmengEvent(baseActivity, "temple_more_attention");
                if (user == null) {
                    Intent intent = new Intent(baseActivity, LoginPage.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(baseActivity, BuddhismFollowPage.class);
                    startActivity(intent);
                }
            } else if (menuSelected.id == 2) {
                //可接受供养
                AppUtils.onUmengEvent(baseActivity, "temple_more_support");
                // join_hands stays 1 until a city is picked or the empty-city button resets it;
                // the sort order is left unchanged.
                join_hands = 1;
                refreshLayout.startRefresh();
            } else if (menuSelected.id == 3) {
                //寺院加入
                AppUtils.onUmengEvent(baseActivity, "temple_more_join");
                if (user == null) {
                    Intent intent = new Intent(baseActivity, LoginPage.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(baseActivity, BuddhismJoinPage.class);
                    startActivity(intent);
                }
            } else if (menuSelected.id == 4) {
                //按距离
                order = 1;
                refreshLayout.startRefresh();
            } else if (menuSelected.id == 5) {
                //全部寺院
                order = 0;
                refreshLayout.startRefresh();
            } else if (menuSelected.id == 6) {
                //按关注人数
                order = 2;
                refreshLayout.startRefresh();
            }
        }
    }


    /*****************************************************************************
     *   定义寺院列表的适配器
     */
    class ItemAdapter extends BaseAdapter {
        LayoutInflater mInflater;
        List<FragmentSecondView.ItemData> audioList;

        public ItemAdapter(LayoutInflater pInflater, List<FragmentSecondView.ItemData> list) {
            mInflater = pInflater;
            audioList = list;
        }

        /**
         * Swaps the backing list and notifies the ListView; the caller passes the same datalist it
         * already holds.
         */
        public void updateAdapter(List<FragmentSecondView.ItemData> list) {
            audioList = list;
            notifyDataSetChanged();
        }

        public int getCount() {
            return audioList.size();
        }

        public Object getItem(int position) {
            return audioList.get(position);
        }

        public long getItemId(int position) {
            // A row's id is its position; clicks are handled by the row listener set in getView.
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row if one is given, otherwise inflates a new one without a
            // parent; the child views are looked up on each bind.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_buddhism_school, null);
            }

            ImageView itemImage = convertView.findViewById(R.id.itemImage);
            TextView numberText = convertView.findViewById(R.id.numberText);
            TextView nameText = convertView.findViewById(R.id.nameText);
            TextView areaText = convertView.findViewById(R.id.areaText);
            TextView contentText = convertView.findViewById(R.id.contentText);
            final FragmentSecondView.ItemData data = audioList.get(position);

            TCUtils.showSquarepicWithUrl(baseActivity, itemImage, data.cover_url, R.drawable.image_default_video);
            numberText.setText(data.followers_desc);
            nameText.setText(data.name);
            areaText.setText(data.distance);
            // Leading and trailing whitespace of the introduction is removed before display.
            contentText.setText(data.introduction.trim());

            //点击item打开寺院详情
            convertView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent(baseActivity, BuddhismDeatilsPage.class);
                    intent.putExtra("tid", data.tid);
                    startActivity(intent);
                }
            });
            return convertView;
        }
    }


    /****************************************************************
     *  定义每一节项目数据的实体data
     */
    class ItemData {
        int tid;
        String name, cover_url, distance, followers, followers_desc, city_code, city, introduction;

        public ItemData(int p_tid, String p_name, String p_cover_url, String p_distance, String p_followers, String p_followers_desc, String p_city_code, String p_city, String p_introduction) {
            tid = p_tid;
            name = p_name;
            cover_url = p_cover_url;
            distance = p_distance;
            followers = p_followers;
            followers_desc = p_followers_desc;
            city_code = p_city_code;
            city = p_city;
            introduction = p_introduction;
        }
    }


    /*****************************************************************
     *  友盟统计的生命周期同步
     */
    public void onResume() {
        super.onResume();
        // Reports the Umeng page start only when the fragment is also the visible tab.
        if (getUserVisibleHint()) {
            onVisibilityChangedToUser(true, false);
        }
    }

    public void onPause() {
        super.onPause();
        // Ends the Umeng page on pause only if it was started as the visible tab.
        if (getUserVisibleHint()) {
            onVisibilityChangedToUser(false, false);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Visibility hint changes before the fragment is resumed are not reported here; onResume
        // reports them later, so a page start is not sent twice.
        if (isResumed()) {
            onVisibilityChangedToUser(isVisibleToUser, true);
        }
    }

    public void onVisibilityChangedToUser(boolean isVisibleToUser, boolean isHappenedInSetUserVisibleHintMethod) {
        if (isVisibleToUser) {
            // Pages are reported to Umeng under the simple class name, so start and end events
            // match.
            MobclickAgent.onPageStart(this.getClass().getSimpleName());
        } else {
            MobclickAgent.onPageEnd(this.getClass().getSimpleName());
        }
    }

}
