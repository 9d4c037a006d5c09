/*
 * Shows the user's favorites as swipeable tabs, one for each category the server returns. onCreate
 * wires the tab strip and calls getMenuData, which posts to the menu endpoint. onMenuResult turns
 * each returned category into a TabMenu holding a ready fragment, and PagerAdapter hands those
 * fragments and titles to the ViewPager and PagerTabStrip. Each tab selection, and the first tab
 * on load, is recorded as an analytics event with the tab's title.
 */
package com.brarador.buddhas.pages;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brarador.buddhas.App;
import com.brarador.buddhas.BaseActivity;
import com.brarador.buddhas.R;
import com.brarador.buddhas.object.Constants;
import com.brarador.buddhas.object.HttpRequest;
import com.brarador.buddhas.tools.TabMenu;
import com.brarador.buddhas.utils.AppUtils;
import com.brarador.buddhas.utils.RegHelper;
import com.brarador.buddhas.widget.PagerTabStrip;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyEnshrinePage extends BaseActivity {

    ImageView tabLeft = null;
    PagerTabStrip pagerTabstrip = null;
    ImageView tabRight = null;
    ViewPager audioViewpager = null;

    /**
     * A default width that onCreate replaces with the device's screen width.
     */
    int widthPixels = 1080;
    List<TabMenu> menulist = null;
    PagerAdapter audioAdapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_enshrine_page);
        RegHelper.setStatuBarPage(this, findViewById(R.id.statusBarView));
        widthPixels = getResources().getDisplayMetrics().widthPixels;
        ImageView appBack = (ImageView) findViewById(R.id.appBack);
        appBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        TextView appTitle = (TextView) findViewById(R.id.appTitle);
        appTitle.setText("我的收藏");
        tabLeft = (ImageView) findViewById(R.id.tabLeft);
        pagerTabstrip = (PagerTabStrip) findViewById(R.id.pagerTabstrip);
        tabRight = (ImageView) findViewById(R.id.tabRight);
        audioViewpager = (ViewPager) findViewById(R.id.audioPagerview);
        pagerTabstrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // position indexes menulist, the same list the adapter was built from, so it maps
                // to the tab just selected.
                AppUtils.onUmengEvent(MyEnshrinePage.this, "my_collection", "title", menulist.get(position).menuTitle);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        getMenuData();

    }

    /*
     * 我的收藏栏目
     * */
    public void getMenuData() {
        // When offline, a toast is shown and nothing is retried, so the page stays without tabs.
        if (!RegHelper.isNetwork(this)) {
            Toast.makeText(this, R.string.no_network, Toast.LENGTH_SHORT).show();
        } else {
            // The request body is an empty JSON object; no user fields are sent.
            JSONObject json = new JSONObject();
            HttpRequest.getInstance().executePost(false, Constants.API_MY_ENSHRINE_MENU, json,
                    new HttpRequest.ResultListener() {
                        @Override
                        public void onRightResult(String result) {
                            onMenuResult(result);
                        }

                        @Override
                        public void onErrorResult(String error) {
                            onMenuResult(null);
                        }
                    });
        }
    }

    public void onMenuResult(String result) {
        int error_code = -1;
        String message = "";
        // A new list is built on every reply, even a failed one, so after an error menulist is
        // empty.
        menulist = new ArrayList<>();
        try {
            JSONObject json = new JSONObject(result);
            error_code = json.getInt("error_code");
            message = RegHelper.getJSONString(json, "message");
            if (error_code == 0) {
                JSONArray array = new JSONArray(RegHelper.getJSONArrayText(json, "data"));
                for (int i = 0; i < array.length(); i++) {
                    JSONObject child = array.getJSONObject(i);
                    int cateid = RegHelper.getJSONInt(child, "cateid");
                    String title = RegHelper.getJSONString(child, "title");
                    int attribute = RegHelper.getJSONInt(child, "attribute");
                    int isdefault = RegHelper.getJSONInt(child, "isdefault");
                    FragmentEnshrineView fragment = new FragmentEnshrineView();
                    // Each tab's fragment is created here from cateid and attribute and stored in
                    // its TabMenu; PagerAdapter later returns this same instance from getItem.
                    FragmentEnshrineView videoFragment = fragment.newInstance(cateid, attribute);
                    TabMenu tabData = new TabMenu(cateid, title, isdefault, videoFragment);
                    menulist.add(tabData);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            error_code = -1;
            message = getResources().getString(result == null ? R.string.network_exception : R.string.json_exception);
        }
        if (error_code == 0) {
            // Tabs are built only on the first successful reply, and the adapter keeps its own
            // reference to the list it was given.
            if (audioAdapter == null) {
                // An offscreen limit equal to the tab count keeps every fragment alive once
                // created, so switching tabs does not rebuild them.
                audioViewpager.setOffscreenPageLimit(menulist.size());//ViewPager预加载视图数目
                audioAdapter = new PagerAdapter(getSupportFragmentManager(), menulist);
                audioViewpager.setAdapter(audioAdapter);
                // The scroll arrows appear only when there are more than four tabs: 5 tabs show
                // both arrows, 4 tabs hide both.
                tabLeft.setVisibility(menulist.size() > 4 ? View.VISIBLE : View.GONE);
                tabRight.setVisibility(menulist.size() > 4 ? View.VISIBLE : View.GONE);
                pagerTabstrip.setViewPager(audioViewpager);
                if (menulist.size() > 0) {
                    // The first tab's event is recorded here so that the tab shown on open is
                    // counted too.
                    AppUtils.onUmengEvent(this, "my_collection", "title", menulist.get(0).menuTitle);
                }
                audioViewpager.setCurrentItem(0);
            }
        } else {
            // Error 2 clears the stored user but does not open login from this page.
            if (error_code == 2) {
                App app = (App) getApplication();
                app.setUserData(null);
            }
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
    }


    /**************************************************
     * <p>
     * 说明    ：适配器对象
     * <p>
     **************************************************/
    class PagerAdapter extends FragmentPagerAdapter implements PagerTabStrip.IconTabProvider {

        private List<TabMenu> menulist;

        public PagerAdapter(FragmentManager fm, List<TabMenu> datalist) {
            super(fm);
            this.menulist = datalist;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return menulist.get(position).menuTitle;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the ViewPager treat every page as changed on
            // notifyDataSetChanged and ask for it again.
            return POSITION_NONE;
        }

        /**
         * Gives the tab strip the TabMenu for each position so it can draw that tab.
         */
        @Override
        public TabMenu getIconTab(int position) {
            return menulist.get(position);
        }

        @Override
        public Fragment getItem(int i) {
            // Returns the fragment built in onMenuResult, so getItem never creates one itself.
            return menulist.get(i).scrollFragment;
        }

        @Override
        public int getCount() {
            return menulist.size();
        }

    }

}
