/*
 * Shows a row of category tabs above a swipeable pager, with tabs loaded from a server request.
 * onCreateView wires the views and click handlers and registers a broadcast receiver.
 * onViewCreated then calls getMenuData, which posts the request and passes the reply, or null on
 * error, to onMenuResult. onMenuResult parses the reply into datalist and builds a
 * MenuThirdAdapter over it. initVisibleData and a matching broadcast reuse the same load path. The
 * resume, pause and visible-hint callbacks report page start and end to analytics.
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
import android.widget.Toast;

import com.brarador.buddhas.App;
import com.brarador.buddhas.BaseFragment;
import com.brarador.buddhas.R;
import com.brarador.buddhas.ScrollAbleFragment;
import com.brarador.buddhas.object.Constants;
import com.brarador.buddhas.object.HttpRequest;
import com.brarador.buddhas.tools.TabMenu;
import com.brarador.buddhas.utils.AppUtils;
import com.brarador.buddhas.utils.RegHelper;
import com.brarador.buddhas.widget.PagerTabStrip;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentFourthView extends BaseFragment {
    Activity baseActivity = null;
    /**
     * Created and registered on the first onCreateView only, so a recreated view does not register
     * a second receiver.
     */
    BaseBroadcastReceiver mReceiver = null;
    App appDefault = null;
    //一级分类
    PagerTabStrip menuThirdTab = null;
    ImageView enshrineIamge = null;
    ViewPager menuThirdPager = null;
    MenuThirdAdapter menuThirdAdapter = null;
    /**
     * Null until the first reply arrives; each onMenuResult replaces it with a new list, even when
     * parsing fails.
     */
    List<TabMenu> datalist = null;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_fourth_view, container, false);
        baseActivity = getActivity();
        // The cast assumes the application object is an App; the login check in the favourite
        // button reads its user data.
        appDefault = (App) baseActivity.getApplication();
        RegHelper.setStatuBarPage(baseActivity, view.findViewById(R.id.statusBarView));
        if (mReceiver == null) {
            mReceiver = new BaseBroadcastReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(App.MESSAGE_UDERDATA_FRAGMENT_DATA);
            // The receiver is registered once per fragment instance, the first time the view is
            // created. It is unregistered only in onDestroy.
            baseActivity.registerReceiver(mReceiver, filter);
        }

        ImageView searchImage = (ImageView) view.findViewById(R.id.appBack);
        searchImage.setImageResource(R.drawable.ic_first_search);
        TextView titleText = (TextView) view.findViewById(R.id.appTitle);
        titleText.setText("");
        menuThirdTab = (PagerTabStrip) view.findViewById(R.id.menuThirdTab);
        enshrineIamge = (ImageView) view.findViewById(R.id.shareImage);
        enshrineIamge.setImageResource(R.drawable.ic_third_enshrine);
        enshrineIamge.setVisibility(View.VISIBLE);
        menuThirdPager = (ViewPager) view.findViewById(R.id.fourthPager);

        searchImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(baseActivity, SearchResourcesPage.class);
                startActivity(intent);
            }
        });
        enshrineIamge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = null;
                // With no user data the favourite icon opens the login page instead of the
                // favourites page.
                if (appDefault.getUserData() == null) {
                    intent = new Intent(baseActivity, LoginPage.class);
                } else {
                    intent = new Intent(baseActivity, MyEnshrinePage.class);
                }
                startActivity(intent);
            }
        });
        menuThirdTab.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Guards against a selection event for a position outside the current list, for
                // example after a reload produced fewer tabs.
                if (datalist != null && position < datalist.size()) {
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
        // Starts the first load; initVisibleData can start another if the list is still empty when
        // it runs.
        getMenuData();
    }

    @Override
    protected void initVisibleData() {
        // With pages present, only the current page is asked to lazyLoad; getItem returns the
        // fragment stored in the TabMenu, so this reaches the instance the pager shows. Otherwise
        // the menu is fetched again.
        if (datalist != null && datalist.size() > 0
                && menuThirdPager != null && menuThirdAdapter != null) {
            Fragment item = menuThirdAdapter.getItem(menuThirdPager.getCurrentItem());
            if (item instanceof ScrollAbleFragment) {
                ((ScrollAbleFragment) item).lazyLoad();
            }
        } else {
            getMenuData();
        }
    }

    public void getMenuData() {
        // The request reply can arrive after the fragment is detached; without an activity there
        // is nothing to toast to and no child fragment manager.
        if (!isAdded() || getActivity() == null) {
            return;
        }
        if (!RegHelper.isNetwork(baseActivity)) {
            Toast.makeText(baseActivity, R.string.no_network, Toast.LENGTH_SHORT).show();
        } else {
            JSONObject json = new JSONObject();
            // An empty JSON object is sent as the body; both callbacks end in onMenuResult, and
            // the error path passes null so the failure reads as a network problem.
            HttpRequest.getInstance().executePost(false, Constants.API_THIRD_MENU, json, new HttpRequest.ResultListener() {
                @Override
                public void onRightResult(String resultText) {
                    onMenuResult(resultText);
                }

                @Override
                public void onErrorResult(String errorText) {
                    onMenuResult(null);
                }
            });
        }
    }

    public void onMenuResult(String resultText) {
        if (!isAdded() || getActivity() == null) {
            return;
        }
        String message = null;
        int error_code = 0;
        // A new list is made before parsing, so a failure midway leaves a new, empty or partly
        // filled list while the adapter keeps its old one.
        datalist = new ArrayList<TabMenu>();
        try {
            // A null or malformed reply, or one without error_code, ends in the catch block below.
            JSONObject json = new JSONObject(resultText);
            error_code = json.getInt("error_code");
            message = RegHelper.getJSONString(json, "message");
            if (error_code == 0) {
                JSONArray dataArray = new JSONArray(RegHelper.getJSONArrayText(json, "data"));
                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject itemObject = dataArray.getJSONObject(i);
                    int cateid = RegHelper.getJSONInt(itemObject, "cateid");
                    String title = RegHelper.getJSONString(itemObject, "title");
                    int attribute = RegHelper.getJSONInt(itemObject, "attribute");
                    int isdefault = RegHelper.getJSONInt(itemObject, "isdefault");
                    // The attribute value picks the page type: 1 figure, 2 video, 3 audio, 4
                    // scripture, 5 other. Any other value is skipped, so three items with
                    // attributes 1, 7 and 3 give two tabs.
                    if (attribute == 1) {
                        TabMenu menuData = new TabMenu(cateid, title, isdefault, FragmentFigure.newInstance(cateid, attribute));
                        datalist.add(menuData);
                    } else if (attribute == 2) {
                        TabMenu menuData = new TabMenu(cateid, title, isdefault, FragmentVideo.newInstance(cateid, attribute));
                        datalist.add(menuData);
                    } else if (attribute == 3) {
                        TabMenu menuData = new TabMenu(cateid, title, isdefault, FragmentAudio.newInstance(cateid, attribute));
                        datalist.add(menuData);
                    } else if (attribute == 4) {
                        TabMenu menuData = new TabMenu(cateid, title, isdefault, FragmentScripture.newInstance(cateid, attribute));
                        datalist.add(menuData);
                    } else if (attribute == 5) {
                        TabMenu menuData = new TabMenu(cateid, title, isdefault, FragmentOther.newInstance(cateid, attribute));
                        datalist.add(menuData);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            error_code = -1;
            // A null reply means the request failed, so the network message is used; a non-null
            // reply that failed to parse uses the JSON message.
            message = getResources().getString(resultText == null ? R.string.network_exception : R.string.json_exception);
        }
        if (error_code == 0) {
            // The adapter holds the list it was given, so it is rebuilt and set on the current
            // pager whenever a load replaces datalist.
            if (menuThirdAdapter == null || menuThirdAdapter.menulist != datalist) {
                menuThirdAdapter = new MenuThirdAdapter(getChildFragmentManager(), datalist);
                menuThirdPager.setAdapter(menuThirdAdapter);
                menuThirdTab.setViewPager(menuThirdPager);
                // The first tab is reported here because it is shown without a page-selection
                // event.
                if (datalist.size() > 0) {
                    AppUtils.onUmengEvent(getContext(), "main_spiritual", "title", datalist.get(0).menuTitle);
                }
            }
        } else if (error_code == 2) {
            // error code 2 shows no message
        } else {
            // Covers server error codes other than 0 and 2, and the -1 set by the catch block,
            // using the server message or the chosen local one.
            Toast.makeText(baseActivity, message, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the one registration in onCreateView.
        baseActivity.unregisterReceiver(mReceiver);
    }

    /**
     * 广播接收者，更新列表
     */
    class BaseBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(App.MESSAGE_UDERDATA_FRAGMENT_DATA)) {
                String fragmentId = intent.getExtras().getString("fragmentId");
                String pageId = intent.getExtras().getString("pageId");
                // Only a broadcast addressed to this page, with fragmentId "MainMenu" and pageId
                // "menu_fourth", reloads the menu; other broadcasts with the same action are
                // ignored.
                if (fragmentId.equals("MainMenu") && pageId.equals("menu_fourth")) {
                    getMenuData();
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only a page the pager marks as visible reports a start, so neighbouring pages kept alive
        // by the pager do not count as viewed.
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
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A hint that arrives before resume is not forwarded; onResume reports it later, so each
        // case is counted once.
        if (isResumed()) {
            onVisibilityChangedToUser(isVisibleToUser, true);
        }
    }

    /**
     * The page name is the class's simple name, so start and end events match.
     */
    public void onVisibilityChangedToUser(boolean isVisibleToUser, boolean isHappenedInSetUserVisibleHintMethod) {
        // 在这个方法里添加统计逻辑
        if (isVisibleToUser) {
            MobclickAgent.onPageStart(this.getClass().getSimpleName());
        } else {
            MobclickAgent.onPageEnd(this.getClass().getSimpleName());
        }
    }

    /**
     * 一级标签适配器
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
        public TabMenu getIconTab(int currentPosition) {
            return menulist.get(currentPosition);
        }

        @Override
        public int getCount() {
            // A null list gives zero pages, so the pager shows nothing.
            return menulist == null ? 0 : menulist.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Returns null for a position past the end of the list instead of throwing.
            return menulist == null || position >= menulist.size() ? null : menulist.get(position).scrollFragment;
        }
    }
}
