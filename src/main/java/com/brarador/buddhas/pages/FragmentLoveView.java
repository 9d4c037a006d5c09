/*
 * Shows a tab page with a banner, a tab strip and a pager whose tabs appear after a menu request
 * succeeds. onViewCreated and initVisibleData each call getMenuData. If there is no network,
 * getMenuData shows the offline panel and a toast. Otherwise it starts the loading animation and
 * posts to the home-menu endpoint, and both the success and error callbacks lead into
 * onMenuResult. On error_code 0 that method installs two FragmentLove tabs once, and later page
 * changes keep the scrollable header tied to the selected tab's scroll fragment. Visibility
 * changes, whether from the lifecycle or from setUserVisibleHint, send page start and end events
 * to the analytics agent.
 */
package com.brarador.buddhas.pages;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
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
import com.brarador.buddhas.object.Constants;
import com.brarador.buddhas.object.HttpRequest;
import com.brarador.buddhas.tools.TabMenu;
import com.brarador.buddhas.utils.RegHelper;
import com.brarador.buddhas.widget.ScrollableLayout;
import com.brarador.buddhas.widget.SmartTabLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentLoveView extends BaseFragment {

    //BaseFragment
    Activity baseActivity = null;
    /**
     * Registered in onCreateView and unregistered in onDestroy, both against baseActivity.
     */
    BaseBroadcastReceiver mReceiver = null;
    App appDefault = null;
    class BaseBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter built in onCreateView carries only this action.
            if (intent.getAction().equals(App.MESSAGE_TOKEN_CHANGED)) {


            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The views and baseActivity are assigned here, so getMenuData depends on this having run;
        // onViewCreated is called after this method returns.
        View view = inflater.inflate(R.layout.fragment_love_view, null);
        baseActivity = getActivity();
        appDefault = (App) baseActivity.getApplication();
        RegHelper.setStatuBarPage(baseActivity, view.findViewById(R.id.statusBarView));

        mReceiver = new BaseBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(App.MESSAGE_TOKEN_CHANGED);
        baseActivity.registerReceiver(mReceiver, filter);

        ImageView appBack = view.findViewById(R.id.appBack);
        appBack.setVisibility(View.GONE);
        TextView appTitle = view.findViewById(R.id.appTitle);
        appTitle.setText("菩萨行");
        //init views
        scrollableLayout = view.findViewById(R.id.scrollableLayout);
        bannerImage = view.findViewById(R.id.bannerImage);
        menuTabLayout = view.findViewById(R.id.menuTabLayout);
        memuViewPager = view.findViewById(R.id.memuViewPager);
        loadImage = view.findViewById(R.id.loadImage);
        dataLayout = view.findViewById(R.id.dataLayout);
        dataText = view.findViewById(R.id.dataText);
        networkLayout = view.findViewById(R.id.networkLayout);
        networkBttn = view.findViewById(R.id.networkBttn);

        // Keeps the ScrollableLayout's inner scroll container in step with the selected tab. Pages
        // exist only after onMenuResult sets menulist and the adapter, so menulist is non-null
        // whenever this fires.
        menuTabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }
            @Override
            public void onPageSelected(int position) {
                scrollableLayout.getHelper().setCurrentScrollableContainer(menulist.get(position).scrollFragment);
            }
            @Override public void onPageScrollStateChanged(int state) { }
        });
        networkBttn.setOnClickListener(new View.OnClickListener() {
            // The retry button reruns the whole menu request, including the network check.
            @Override public void onClick(View v) { getMenuData(); }
        });
        return view;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        getMenuData();
    }

    @Override
    protected void initVisibleData() {
        // When tabs already exist, the visible child is asked to lazy-load before the menu request
        // runs again. A later successful menu reply leaves the tabs unchanged because menuAdapter
        // is already set.
        if(menulist != null && menulist.size() > 0 && memuViewPager != null && menuAdapter != null) {
            Fragment fragment = menuAdapter.getItem(memuViewPager.getCurrentItem());
            if(fragment instanceof ScrollAbleFragment){ ((ScrollAbleFragment)fragment).lazyLoad(); }
        }
        getMenuData();
    }

    ImageView bannerImage = null;

    //Fragment Menu
    ScrollableLayout scrollableLayout = null;
    SmartTabLayout menuTabLayout = null;
    ViewPager memuViewPager = null;
    ImageView loadImage = null;
    LinearLayout dataLayout = null;
    TextView dataText = null;
    LinearLayout networkLayout = null;
    TextView networkBttn = null;
    List<TabMenu> menulist = null;
    MenuSmartAdapter menuAdapter = null;
    public void getMenuData(){
        // The view fields may point at a detached layout, so nothing is touched unless the
        // fragment is still added to an activity.
        if(!isAdded() || getActivity() == null){
            return;
        }

        // The network state is read twice: first to toggle the offline panel, then to show a toast
        // and stop, so no request is sent while offline.
        networkLayout.setVisibility(RegHelper.isNetwork(baseActivity)?View.GONE:View.VISIBLE);
        networkLayout.setBackgroundColor(getResources().getColor(R.color.font_base_white));
        if(!RegHelper.isNetwork(baseActivity)){
            Toast.makeText(baseActivity, R.string.no_network, Toast.LENGTH_SHORT).show();
            return;
        }

        // The animation keeps running until onMenuResult clears the drawable and hides the image.
        AnimationDrawable anim = (AnimationDrawable) baseActivity.getResources().getDrawable(R.drawable.ic_loading);
        loadImage.setImageDrawable(anim);
        loadImage.setVisibility(View.VISIBLE);
        anim.start();

        JSONObject json = new JSONObject();
        // The request body is empty. The error callback passes null, which onMenuResult turns into
        // the network-exception message.
        HttpRequest.getInstance().executePost(false, Constants.API_HOME_FIRST_MENU, json, new HttpRequest.ResultListener() {
            @Override
            public void onRightResult(String response) {
                onMenuResult(response);
            }

            @Override
            public void onErrorResult(String errorMsg) {
                onMenuResult(null);
            }
        });
    }
    public void onMenuResult(String response){
        // The callback can arrive after the fragment has left its activity, so attachment is
        // checked again before any view or resource is used.
        if(!isAdded() || getActivity() == null){
            return;
        }

        loadImage.setImageDrawable(null);
        loadImage.setVisibility(View.GONE);
        // The list is rebuilt on every response, but it is kept only when the adapter below is
        // created, so later responses do not replace the tabs.
        List<TabMenu> newMenulist = new ArrayList<TabMenu>();

        // Parsing a null response throws, so a failed request lands in the catch with error_code
        // -1 and network_exception. A body that is not valid JSON, or that lacks error_code, gives
        // json_exception instead.
        int error_code;
        String message;
        try {
            JSONObject json = new JSONObject(response);
            error_code = json.getInt("error_code");
            message = RegHelper.getJSONString(json,"message");
            if(error_code == 0){
                JSONArray array = new JSONArray(RegHelper.getJSONArrayText(json, "data"));

                //爱心筹款
                TabMenu menuData = new TabMenu(1, "爱心筹款", 1, FragmentLove.newInstance(0));
                newMenulist.add(menuData);

                //持诵祈祷
                menuData = new TabMenu(2, "持诵祈祷", 0, FragmentLove.newInstance(1));
                newMenulist.add(menuData);
            }
        } catch (Exception e) {
            e.printStackTrace();
            error_code = -1;
            message = getResources().getString(response == null ? R.string.network_exception : R.string.json_exception);
        }
        if(error_code == 0){
            // The adapter is created only once, so only the first successful reply sets the tabs
            // and later replies change nothing here.
            if(menuAdapter == null) {
                menulist = newMenulist;
                menuAdapter = new MenuSmartAdapter(getChildFragmentManager(), menulist);
                memuViewPager.setAdapter(menuAdapter);
                menuTabLayout.setViewPager(memuViewPager);
                // onPageSelected runs only when the page changes, so the first page's scroll
                // container has to be set here.
                if(menulist.size() > 0) {
                    scrollableLayout.getHelper().setCurrentScrollableContainer(menulist.get(0).scrollFragment);
                }
            }
        }else if(error_code != 2){
            Toast.makeText(baseActivity, message, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only a page the user can see reports start or end, so hidden pager pages are not counted
        // by the lifecycle.
        if (getUserVisibleHint()) {
            onVisibilityChangedToUser(true, false);
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        if (getUserVisibleHint()) {
            onVisibilityChangedToUser(false, false);
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        baseActivity.unregisterReceiver(mReceiver);
    }

    //页面统计
    @Override public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Before the fragment is resumed, onResume makes the report instead, provided the hint is
        // still true by then.
        if (isResumed()) {
            onVisibilityChangedToUser(isVisibleToUser, true);
        }
    }
    public void onVisibilityChangedToUser(boolean isVisibleToUser, boolean isHappenedInSetUserVisibleHintMethod) {
        if (isVisibleToUser) {
            // Start and end are both keyed by the simple class name, so each pair matches the same
            // page.
            MobclickAgent.onPageStart(getClass().getSimpleName());
        }else {
            MobclickAgent.onPageEnd(getClass().getSimpleName());
        }
    }
}
