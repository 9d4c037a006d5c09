/*
 * Runs the first home-screen page: a tab strip over a pager of live-content pages, a search button
 * and a message button with an unread badge. onCreateView binds the views and registers a
 * broadcast receiver. onViewCreated, initVisibleData, the retry button and some broadcasts then
 * call getMenuData and getMessageNumData, which post through HttpRequest and return in
 * onMenuResult and onNumResult. A successful menu load builds the pager's child fragments from the
 * server's category ids, then asks for a popup banner that is skipped when its idno matches the
 * one App last stored. Lifecycle and visibility hooks report page start and end to Umeng
 * analytics.
 */
package com.brarador.buddhas.pages;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brarador.buddhas.App;
import com.brarador.buddhas.BaseFragment;
import com.brarador.buddhas.MenuSmartAdapter;
import com.brarador.buddhas.R;
import com.brarador.buddhas.ScrollAbleFragment;
import com.brarador.buddhas.UserData;
import com.brarador.buddhas.dialog.BannerDialog;
import com.brarador.buddhas.object.Constants;
import com.brarador.buddhas.object.HttpRequest;
import com.brarador.buddhas.tools.TabMenu;
import com.brarador.buddhas.utils.AppUtils;
import com.brarador.buddhas.utils.RegHelper;
import com.brarador.buddhas.widget.SmartTabLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 首页的第一个页面的视图
 */
public class FragmentFirstView extends BaseFragment
{
    // 基础属性
    Activity       baseActivity = null;
    /**
     * Cast of the host application; supplies the logged-in UserData and stores the id of the last
     * popup banner shown.
     */
    App            appDefault   = null;
    /**
     * Created in onCreateView and unregistered from baseActivity in onDestroy, so both calls must
     * use the same activity.
     */
    BaseBroadcastReceiver mReceiver;

    // 基础控件
    ImageView     searchImage   = null;
    SmartTabLayout menuTabLayout= null;
    ImageView     messageIamge  = null;
    TextView      msgnumText    = null;
    ViewPager     menuPager     = null;

    ImageView     loadImage     = null;
    LinearLayout  dataLayout    = null;
    TextView      dataText      = null;
    LinearLayout  networkLayout = null;
    TextView      networkBttn   = null;

    // 菜单记录
    MenuSmartAdapter menuAdapter  = null;
    /**
     * Tab entries the adapter was built with; onPageSelected indexes it by pager position, so it
     * must stay the list the adapter holds.
     */
    List<TabMenu>    datalist     = null;

    // 初始化组件
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // 初始属性
        View view = inflater.inflate(R.layout.fragment_fitst_view, container, false);
        // Captured once per view creation; every later request, toast and intent uses this
        // activity, and each callback first checks isAdded before touching it.
        baseActivity = getActivity();
        appDefault   = (App)baseActivity.getApplication();


        // 状态栏的修改
        RegHelper.setStatuBarPage(baseActivity, view.findViewById(R.id.statusBarView) );

        // 注册广播
        if (this.mReceiver != null)
            baseActivity.unregisterReceiver(this.mReceiver);
        this.mReceiver = new BaseBroadcastReceiver();
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction(App.MESSAGE_UDERDATA_FRAGMENT_DATA);
        myIntentFilter.addAction(App.MESSAGE_STRIP_TAB_CHANGED);
        myIntentFilter.addAction(App.MESSAGE_TOKEN_CHANGED);
        myIntentFilter.addAction(App.MESSAGE_UPDATE_LIVE_DATA);
        // The receiver is registered on the activity here and unregistered in onDestroy. If the
        // view is created again without the fragment being destroyed, the earlier receiver is
        // unregistered above before the new one is registered.
        baseActivity.registerReceiver(mReceiver, myIntentFilter);

        // 查找控件的声明
        searchImage    = (ImageView)view.findViewById(R.id.appBack);
        // The shared title bar is reused: the back image becomes the search button and the title
        // text is cleared.
        searchImage.setImageResource(R.drawable.ic_first_search);
        TextView appText = (TextView)view.findViewById(R.id.appTitle);
        appText.setText("");

        menuTabLayout  = (SmartTabLayout)view.findViewById(R.id.menuTabLayout);

        // The share image slot is turned into the message button and forced visible; msgnumText
        // below is its badge, toggled only by onNumResult.
        messageIamge   = (ImageView)view.findViewById(R.id.shareImage);
        messageIamge.setVisibility(View.VISIBLE);
        messageIamge.setImageResource(R.drawable.ic_first_message);
        msgnumText     = (TextView)view.findViewById(R.id.shareNumText);
        menuPager      = (ViewPager)view.findViewById(R.id.menuPager);

        loadImage      = (ImageView)view.findViewById(R.id.loadImage);
        dataLayout     = (LinearLayout)view.findViewById(R.id.dataLayout);
        dataText       = (TextView)view.findViewById(R.id.dataText);
        networkLayout  = (LinearLayout)view.findViewById(R.id.networkLayout);
        networkBttn    = (TextView)view.findViewById(R.id.networkBttn);

        // 检索按钮
        searchImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(baseActivity, AnchorSearchPage.class);
                startActivity(intent);
            }
        });

        // 消息按钮
        messageIamge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Login is judged only by whether App holds a UserData; with none, the tap opens
                // LoginPage instead of the message list.
                boolean isLogin = appDefault.getUserData() == null ? false : true;
                Intent intent   = new Intent(baseActivity, isLogin ? MessageListPage.class : LoginPage.class);
                startActivity(intent);
            }
        });

        // tab页面的切换
        menuTabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Scroll events are ignored. Only a page selection matters: it logs the selected tab's
            // menuTitle to Umeng and refreshes the badge count.
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

            // 统计的数据
            @Override
            public void onPageSelected(int position) {
                // 友盟统计-直播
                AppUtils.onUmengEvent(getContext(), "main_live", "title", datalist.get(position).menuTitle);

                // 切换后刷新消息的数量
                getMessageNumData();
            }

            @Override
            public void onPageScrollStateChanged(int state) { }
        });

        // 重新加载按钮
        networkBttn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry runs the same two requests as the first load; getMenuData checks the
                // network again and hides or shows this layout itself.
                getMenuData();
                getMessageNumData();
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        // Both requests start once the views are bound. Their results come back later through the
        // listeners, so the pager stays empty until onMenuResult binds it.
        getMenuData();
        getMessageNumData();
    }

    // 切换的回调数据
    @Override
    protected void initVisibleData()
    {
        // 执行当前fragment的懒加载
        if(datalist != null && datalist.size() > 0 && menuPager != null && menuAdapter != null)
        {
            // Lazy loading runs only once the menu has loaded and an adapter is bound; before that
            // the list is null and this step is skipped. Only children that extend
            // ScrollAbleFragment receive lazyLoad.
            int       position = menuPager.getCurrentItem();
            Fragment  fragment = menuAdapter.getItem(position);
            if(fragment instanceof ScrollAbleFragment)
            {
                ScrollAbleFragment scrFragment = (ScrollAbleFragment)fragment;
                scrFragment.lazyLoad();
            }
        }

        // 获取所有的菜单数据
        getMenuData();
        // Runs on every visibility callback. Once the pager is bound, a menu reload does not
        // rebuild the pages, but it does request the popup banner again.
        getMessageNumData();
    }

    // 获取首页的菜单数据
    public void getMenuData()
    {
        // Every request and result method opens with this guard, because network callbacks can
        // arrive after the fragment has left its activity, when its views and resources can no
        // longer be used.
        if (isAdded() == false || getActivity() == null)
            return;

        // 网络提示的显示
        networkLayout.setVisibility(RegHelper.isNetwork(baseActivity) ? View.GONE : View.VISIBLE);
        // Offline, the network layout is shown with this background and a toast appears; no
        // request is sent and the loading animation is never started.
        networkLayout.setBackgroundColor( this.getResources().getColor(R.color.font_base_white) );

        if (RegHelper.isNetwork(baseActivity) == false) {
            Toast.makeText(baseActivity, R.string.no_network, Toast.LENGTH_SHORT).show();
            return;
        }

        // 动画的显示
        AnimationDrawable animationDrawable = (AnimationDrawable) baseActivity.getResources().getDrawable(R.drawable.ic_loading);
        loadImage.setImageDrawable(animationDrawable);
        loadImage.setVisibility(View.VISIBLE);
        animationDrawable.start();

        // 连接网络
        JSONObject jsonObj = new JSONObject();
        // An empty JSON body is posted; the error callback passes null so onMenuResult can tell a
        // network failure from bad JSON.
        HttpRequest.getInstance().executePost(false, Constants.API_HOME_FIRST_MENU, jsonObj, new HttpRequest.ResultListener() {
            @Override
            public void onRightResult(String json) {
                onMenuResult(json);
            }
            @Override
            public void onErrorResult(String error) {
                onMenuResult(null);
            }
        } );
    }

    // 首页的菜单列表
    public void onMenuResult(String json)
    {
        if (isAdded() == false || getActivity() == null)
            return;

        // 动画的关闭
        loadImage.setImageDrawable(null);
        loadImage.setVisibility(View.GONE);

        // 数组列表的定义
        List<TabMenu> list = new ArrayList<>();

        // 数据的解析
        int        code = -1;
        String messageString = null;
        try {
            JSONObject js = new JSONObject(json);
            code          = js.getInt("error_code");
            messageString = RegHelper.getJSONString(js, "message");

            // 列表
            if(code == 0) {
                // The data field is read back as text and parsed again as an array; each element
                // must be an object holding cateid, title and isdefault.
                String  dataString = RegHelper.getJSONArrayText(js, "data");
                JSONArray mjson    = new JSONArray(dataString);
                for (int i = 0; mjson != null && i < mjson.length(); i++)
                {
                    JSONObject mo    = mjson.getJSONObject(i);
                    int    cateid    = RegHelper.getJSONInt(mo, "cateid");
                    String title    = RegHelper.getJSONString(mo, "title");
                    int    isdefault= RegHelper.getJSONInt(mo, "isdefault");

                    // Category ids map to fixed pages: 1 follow, 2 hot, 3 special, 4 square, each
                    // created with a fixed index argument. Unknown ids are skipped, so tab
                    // positions follow the response order of known ids. For example, ids [2,4]
                    // give FragmentHot at position 0 and FragmentSquare at position 1.
                    if(cateid == 1)
                    {
                        TabMenu tabMenu = new TabMenu(cateid, title, isdefault, FragmentFollow.newInstance(0) );
                        list.add(tabMenu);
                    }
                    else if(cateid == 2)
                    {
                        TabMenu tabMenu = new TabMenu(cateid, title, isdefault, FragmentHot.newInstance(1) );
                        list.add(tabMenu);
                    }
                    else if(cateid == 3)
                    {
                        TabMenu tabMenu = new TabMenu(cateid, title, isdefault, FragmentSpecial.newInstance(2));
                        list.add(tabMenu);
                    }
                    else if(cateid == 4)
                    {
                        TabMenu tabMenu = new TabMenu(cateid, title, isdefault, FragmentSquare.newInstance(3));
                        list.add(tabMenu);
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // Any parse exception discards the partly built list by forcing code -1. A null json
            // (the error path) selects the network message, while malformed text selects the JSON
            // message.
            code = -1;
            messageString = getResources().getString(json == null ? R.string.network_exception : R.string.json_exception);
        }

        // 判断
        if (code == 0)
        {
            // The adapter and pager are bound on the first successful load and again when the
            // view (and so the pager) was recreated. Later reloads keep the pages shown, and
            // datalist stays the list the adapter holds.
            if(menuAdapter == null || menuPager.getAdapter() == null)
            {
                // The list is adopted only when binding, so a reload's new list is dropped once
                // the pager has an adapter. The receiver's fixed positions 1 and 3 reach the hot
                // and square pages only when all four ids arrive in order.
                datalist = list;
                menuAdapter = new MenuSmartAdapter( getChildFragmentManager(), datalist);
                menuPager.setAdapter(menuAdapter);
                menuTabLayout.setViewPager(menuPager);
            }

            // 直接获取结果
            getPopWindow();
        }
        // 其他异常
        else if (code != 2)
        {
            // 提示错误
            Toast.makeText(baseActivity, messageString, Toast.LENGTH_SHORT).show();
        }
    }

    // 首页的弹窗数据
    public void getPopWindow()
    {
        if (isAdded() == false || getActivity() == null)
            return;

        if (RegHelper.isNetwork(baseActivity) == false) {
            Toast.makeText(baseActivity, R.string.no_network, Toast.LENGTH_SHORT).show();
            return;
        }

        // 连接网络
        JSONObject jsonObj = new JSONObject();
        // When logged out, userid and token are sent as empty strings; a failing put is only
        // logged and the request is still sent.
        UserData   userData= appDefault.getUserData();
        try {
            jsonObj.put("userid", userData == null ? "" : userData.getUserid());
            jsonObj.put("token", userData == null ? "" : userData.getToken());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Success and failure both end in onPopResult; failure passes null, which fails the parse
        // and leaves code at -1, so no dialog appears.
        HttpRequest.getInstance().executePost(false, Constants.API_POP_UPWINDOW_BANNER, jsonObj, new HttpRequest.ResultListener() {
            @Override
            public void onRightResult(String json) {
                onPopResult(json);
            }

            @Override
            public void onErrorResult(String error) {
                onPopResult(null);
            }
        });
    }

    // 首页弹窗的结果
    public void onPopResult(String json)
    {
        if (isAdded() == false || getActivity() == null)
            return;

        // 数据的解析
        int    code          = -1;
        String idno          = "";
        String content       = "";
        String banner        = "";
        String linkurl       = "";
        String button_txt    = "";
        String messageString = null;
        try
        {
            JSONObject js = new JSONObject(json);
            code          = js.getInt("error_code");
            messageString = RegHelper.getJSONString(js, "message");

            // 弹窗内容
            if (code == 0) {
                // The fields are read only when RegHelper.getJSONObjectText reports the data key
                // as present; otherwise the defaults above remain.
                if (RegHelper.getJSONObjectText(js, "data") == true) {
                    JSONObject mo = js.getJSONObject("data");
                    idno       = RegHelper.getJSONString(mo, "idno");
                    content    = RegHelper.getJSONString(mo, "content");
                    banner     = RegHelper.getJSONString(mo, "banner");
                    linkurl    = RegHelper.getJSONString(mo, "linkurl");
                    button_txt = RegHelper.getJSONString(mo, "button_txt");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            code = -1;
        }

        // 同一个弹窗只显示一次
        if (code == 0 && !TextUtils.isEmpty(idno) && !idno.equals(appDefault.getFirstBannerPopup())) {
            // The id is stored before the dialog is shown, so a later reload offering the same
            // banner is skipped. If "7" was shown, a response with "7" shows nothing, while "8"
            // shows and replaces it.
            appDefault.setFirstBannerPopup(idno);

            // 显示弹窗
            BannerDialog bannerDialog = new BannerDialog(baseActivity);
            bannerDialog.setContentText(content);
            bannerDialog.setBannerText(banner);
            // The button label and link come from the response; the tap opens WebViewPage with the
            // url handed back by the dialog, then dismisses it.
            bannerDialog.setPositiveClick(button_txt, linkurl, new BannerDialog.BannerClickListener() {
                @Override
                public void onClickView(Dialog dialog, String url)
                {
                    Intent intent = new Intent(baseActivity, WebViewPage.class);
                    intent.putExtra("url", url);
                    startActivity(intent);

                    // 关闭对话框
                    dialog.dismiss();
                }
            });
            bannerDialog.show();
        }
    }

    // 获取首页消息的数量
    public void  getMessageNumData()
    {
        if (isAdded() == false || getActivity() == null)
            return;

        // Unlike the menu and popup requests, this one returns silently when offline, because it
        // also runs on every tab change and on several broadcasts.
        if (RegHelper.isNetwork(baseActivity) == false) {
            return;
        }

        // 连接网络
        JSONObject jsonObj = new JSONObject();
        UserData userData  = appDefault.getUserData();
        try {
            jsonObj.put("userid", userData == null ? "" : userData.getUserid());
            jsonObj.put("token", userData == null ? "" : userData.getToken());
        } catch (Exception e) {
            e.printStackTrace();
        }

        HttpRequest.getInstance().executePost(false, Constants.API_FIRST_MESSAGE_NUM, jsonObj, new HttpRequest.ResultListener() {
            @Override
            public void onRightResult(String json) {
                onNumResult(json);
            }

            @Override
            public void onErrorResult(String error) {
                onNumResult(null);
            }
        });
    }

    // 首页消息数量的结果
    public void onNumResult(String json)
    {
        if (isAdded() == false || getActivity() == null)
            return;

        // 数据的解析
        int    code          = -1;
        String messageString = null;
        // All four counts default to 0 and are parsed, but only message decides the badge.
        int    dynamic       = 0;
        int    message       = 0;
        int    leaveMessage  = 0;
        int    systemMessage = 0;

        try
        {
            JSONObject js = new JSONObject(json);
            code          = js.getInt("error_code");
            messageString = RegHelper.getJSONString(js, "message");

            // 消息数量
            if (code == 0) {
                if (RegHelper.getJSONObjectText(js, "data") == true) {
                    JSONObject mo = js.getJSONObject("data");
                    dynamic       = RegHelper.getJSONInt(mo, "dynamic");
                    message       = RegHelper.getJSONInt(mo, "message");
                    leaveMessage  = RegHelper.getJSONInt(mo, "leaveMessage");
                    systemMessage = RegHelper.getJSONInt(mo, "systemMessage");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            code = -1;
            messageString = getResources().getString(json == null ? R.string.network_exception : R.string.json_exception);
        }

        // 数据的显示
        if(code == 0)
        {
            // 显示的信息
            msgnumText.setVisibility(message > 0 ? View.VISIBLE : View.GONE);
            // Example: message 3 shows the badge with "3", while message 0 hides it, though its
            // text is still set to "0".
            msgnumText.setText( String.valueOf(message) );
        }
        else
        {
            // Any failed or non-zero result hides the badge instead of keeping an old count.
            msgnumText.setVisibility(View.GONE);
        }
    }

    // 执行onResume方法时，判断当前的的Fragment是否在User前显示切换方法
    @Override
    public void onResume()
    {
        super.onResume();

        // Two paths split the reporting: onResume and onPause report while the page is marked
        // visible, and setUserVisibleHint reports while it is resumed, so a tab switch and an app
        // pause are each counted.
        if (getUserVisibleHint())
        {
            onVisibilityChangedToUser(true, false);
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();

        if (getUserVisibleHint())
        {
            onVisibilityChangedToUser(false, false);
        }
    }

    @Override
    public void onDestroy()
    {
        // The receiver was registered on the activity, so it is removed here; if it stayed
        // registered, later broadcasts would still reach this detached fragment.
        super.onDestroy();

        // 消息的注销
        baseActivity.unregisterReceiver(mReceiver);
    }

    // 已经resume时才通知显示状态的切换
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);

        // Before resume the hint is only recorded; onResume reports it later.
        if (isResumed())
        {
            onVisibilityChangedToUser(isVisibleToUser, true);
        }
    }

    // fragment的显示
    public void onVisibilityChangedToUser(boolean isVisibleToUser, boolean isHappenedInSetUserVisibleHintMethod)
    {
        // The class's simple name is the page name, so start and end events pair up under the same
        // name.
        if (isVisibleToUser)
        {
            // UMENG
            MobclickAgent.onPageStart(this.getClass().getSimpleName());
        }
        else
        {
            // UMENG
            MobclickAgent.onPageEnd(this.getClass().getSimpleName());
        }
    }


    /********************************************************************************/
    // 广播接收
    /********************************************************************************/
    class BaseBroadcastReceiver extends BroadcastReceiver
    {
        /**
         * The action checks are separate ifs, but each one tests a different action, so only one
         * branch runs for a given intent.
         */
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // 页面数据的更新
            if (intent.getAction().equals(App.MESSAGE_UDERDATA_FRAGMENT_DATA))
            {
                // This action carries fragmentId and pageId strings in its extras; each pair below
                // picks one reaction.
                String fragmentId = intent.getExtras().getString("fragmentId");
                String pageId     = intent.getExtras().getString("pageId");

                // The home menu re-selecting this page refreshes both the badge and the menu,
                // which also asks for the popup again.
                if ( fragmentId.equals("MainMenu") && pageId.equals("menu_first") )
                {
                    // 查询最新的消息数据
                    getMessageNumData();
                    getMenuData();
                }
                // 更改Fragment
                if( fragmentId.equals("FragmentFirst") && pageId.equals("FirstSquare") )
                {
                    // Pages are chosen by fixed index, 3 for square and 1 for hot, with a smooth
                    // scroll.
                    menuPager.setCurrentItem(3, true);
                }

                // 热门
                if(fragmentId.equals("FragmentFirst") && pageId.equals("FirstHot"))
                {
                    menuPager.setCurrentItem(1, true);
                }

                if( fragmentId.equals("FragmentFirst") && pageId.equals("MessageChanged") )
                {
                    // 查询最新的消息数据
                    getMessageNumData();
                }
            }
            // 展示的回调事件
            if(intent.getAction().equals(App.MESSAGE_STRIP_TAB_CHANGED))
            {
                int menuId = intent.getExtras().getInt("menuId");
                int msgNum = intent.getExtras().getInt("msgNum");

            }

            // token改变或直播数据更新
            if (intent.getAction().equals(App.MESSAGE_TOKEN_CHANGED) || intent.getAction().equals(App.MESSAGE_UPDATE_LIVE_DATA))
            {
                // A token change or a live-data update only refreshes the badge, because the count
                // request carries the current userid and token.
                getMessageNumData();
            }
        }
    }
}
