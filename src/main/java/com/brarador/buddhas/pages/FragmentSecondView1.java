/*
 * Shows a two-tab pager on a main menu page: a topic tab backed by FragmentSpecial and a second
 * tab backed by FragmentGoodGold. getMenuData creates the tab fragments and hands them to
 * MenuThirdAdapter. It runs from onViewCreated, from initVisibleData when no tabs exist yet, and
 * when a broadcast with fragmentId "MainMenu" and pageId "menu_fourth" arrives. When tabs already
 * exist, initVisibleData asks the current tab's fragment to lazyLoad instead. Tab switches and the
 * first tab are logged as Umeng events by title, and Umeng page start/end follows resume, pause
 * and the user-visible hint.
 */
package com.brarador.buddhas.pages;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brarador.buddhas.App;
import com.brarador.buddhas.BaseFragment;
import com.brarador.buddhas.R;
import com.brarador.buddhas.ScrollAbleFragment;
import com.brarador.buddhas.tools.TabMenu;
import com.brarador.buddhas.utils.AppUtils;
import com.brarador.buddhas.utils.RegHelper;
import com.brarador.buddhas.widget.PagerTabStrip;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class FragmentSecondView1 extends BaseFragment {

    /**
     * Captured in onCreateView and reused in onDestroy to unregister the receiver, so onDestroy
     * depends on onCreateView having run first.
     */
    Activity baseActivity = null;
    BaseBroadcastReceiver mReceiver = null;
    App appDefault = null;

    PagerTabStrip menuThirdTab = null;
    ViewPager menuThirdPager = null;
    MenuThirdAdapter menuThirdAdapter = null;
    /**
     * Replaced with a new list on every getMenuData call; the adapter keeps the list it was built
     * with, while the page listener below reads titles from this field.
     */
    List<TabMenu> datalist = null;

    public FragmentSecondView1() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_second_view1, container, false);
        baseActivity = getActivity();
        appDefault = (App) baseActivity.getApplication();

        // 设置状态栏高度
        RegHelper.setStatuBarPage(baseActivity, view.findViewById(R.id.statusBarView));

        // 广播接收器
        mReceiver = new BaseBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(App.MESSAGE_UDERDATA_FRAGMENT_DATA);
        // Paired with the unregisterReceiver call in onDestroy on the same activity.
        baseActivity.registerReceiver(mReceiver, filter);

        // 标题栏
        ImageView appBack = (ImageView) view.findViewById(R.id.appBack);
        appBack.setVisibility(View.GONE);
        TextView appTitle = (TextView) view.findViewById(R.id.appTitle);
        appTitle.setText("");

        // 二级选项卡
        menuThirdTab = (PagerTabStrip) view.findViewById(R.id.menuThirdTab);
        menuThirdPager = (ViewPager) view.findViewById(R.id.fourthPager);
        menuThirdTab.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The bounds check keeps out-of-range positions from logging, e.g. position 2 with
                // two tabs logs nothing.
                if(datalist != null && position < datalist.size()) {
                    AppUtils.onUmengEvent(getContext(), "main_spiritual", "title", datalist.get(position).menuTitle);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        getMenuData();
    }

    @Override
    protected void initVisibleData() {

        // A lazyLoad happens only when tabs and an adapter already exist; getItem hands back the
        // fragment object stored in the list rather than creating a new one.
        if(datalist != null && datalist.size() > 0 && menuThirdPager != null && menuThirdAdapter != null) {
            Fragment mFragment = menuThirdAdapter.getItem(menuThirdPager.getCurrentItem());
            if(mFragment instanceof ScrollAbleFragment) {
                ((ScrollAbleFragment) mFragment).lazyLoad();
            }
        }
        else {
            // With no tabs yet, becoming visible triggers the first build instead.
            getMenuData();
        }
    }

    /*********************************** 选项卡二级菜单列表 ***********************************/

    public void getMenuData() {
        // Skips the build while detached, since getChildFragmentManager and getContext below need
        // an attached fragment.
        if(!isAdded() || getActivity() == null) {
            return;
        }

        datalist = new ArrayList<TabMenu>();
        datalist.add(new TabMenu(1, "专题", 1, FragmentSpecial.newInstance(2)));
        datalist.add(new TabMenu(2, "菩萨行", 0, FragmentGoodGold.newInstance()));

        // The adapter and tab strip are bound only the first time, or when the pager has lost its
        // adapter; later calls only replace datalist. The first-tab Umeng event is logged only on
        // binding.
        if(menuThirdAdapter == null || menuThirdPager.getAdapter() == null) {
            menuThirdAdapter = new MenuThirdAdapter(getChildFragmentManager(), datalist);
            menuThirdPager.setAdapter(menuThirdAdapter);
            menuThirdTab.setViewPager(menuThirdPager);

            if(datalist.size() > 0) {
                AppUtils.onUmengEvent(getContext(), "main_spiritual", "title", datalist.get(0).menuTitle);
            }
        }
    }

    /**
     * Serves the fragments and titles stored in TabMenu entries; getIconTab returns the whole
     * entry for the tab strip to draw.
     */
    public class MenuThirdAdapter extends FragmentStatePagerAdapter implements PagerTabStrip.IconTabProvider {
        private List<TabMenu> menulist;

        public MenuThirdAdapter(FragmentManager fm, List<TabMenu> menulist) {
            super(fm);
            this.menulist = menulist;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return menulist.get(position).menuTitle;
        }

        @Override
        public TabMenu getIconTab(int position) {
            return menulist.get(position);
        }

        @Override
        public int getCount() {
            // A null list yields zero pages.
            return menulist == null ? 0 : menulist.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the fragment created in getMenuData; a position at or past the list size
            // gives null.
            return menulist != null && position < menulist.size()? menulist.get(position).scrollFragment : null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        baseActivity.unregisterReceiver(mReceiver);
    }

    /*********************************** 监听Umeng页面切换事件 ***********************************/

    @Override
    public void onResume() {
        super.onResume();

        //Fragment做了处理，onResume时，如果在前台，继续页面统计代码。
        if(getUserVisibleHint()) {
            // Resuming while visible restarts Umeng page tracking; false marks that the call came
            // from the lifecycle rather than from the hint.
            onVisibilityChangedToUser(true, false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if(getUserVisibleHint()) {
            // Closes the page tracking opened on resume, but only when this page is the visible
            // one.
            onVisibilityChangedToUser(false, false);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        //如果setUserVisibleHint()在onResume()方法之前调用，则不应该调用页面统计代码，
        //因为会在onResume()中再调用一次。这里应该用mResumed来判断。
        if(isResumed()) {
            onVisibilityChangedToUser(isVisibleToUser, true);
        }
    }

    /**
     * @param isVisibleToUser
     * @param isHappenedInSetUserVisibleHintMethod
     *         如果为true，说明此方法调用发生在setUserVisibleHint()方法里面，
     *         否则调用发生在onResume和onPause方法里面。
     */
    public void onVisibilityChangedToUser(boolean isVisibleToUser, boolean isHappenedInSetUserVisibleHintMethod) {
        // Start and end are keyed by the simple class name, so each start pairs with the end
        // reported under the same name.
        if(isVisibleToUser) {
            MobclickAgent.onPageStart(getClass().getSimpleName());
        } else {
            MobclickAgent.onPageEnd(getClass().getSimpleName());
        }
    }

    /*********************************** 接受广播消息 ***********************************/

    class BaseBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // The filter set up in onCreateView admits only this action.
            if (intent.getAction().equals(App.MESSAGE_UDERDATA_FRAGMENT_DATA)) {
                String fragmentId = intent.getStringExtra("fragmentId");
                String pageId = intent.getStringExtra("pageId");

                // Missing extras or strings simply do not match, so the intent is ignored.
                if ("MainMenu".equals(fragmentId) && "menu_fourth".equals(pageId)) {
                    getMenuData();
                }
            }
        }
    }
}
