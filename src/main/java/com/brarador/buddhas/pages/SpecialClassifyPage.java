/*
 * Shows one category's sub-categories as swipeable tabs, each page being a FragmentSpecialView for
 * that sub-category. onCreate reads the title and cateid from the intent extras, wires the back
 * and search buttons, then calls getMenuData. getMenuData posts cateid, and both its success and
 * error callbacks feed onMenuResult. onMenuResult rebuilds menulist and, on the first successful
 * response, builds the PagerAdapter, binds the tab strip and points the ScrollableLayout helper at
 * the first fragment. The page listener then keeps that helper pointed at the visible tab's
 * fragment.
 */
package com.brarador.buddhas.pages;

import android.content.Intent;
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
import com.brarador.buddhas.utils.RegHelper;
import com.brarador.buddhas.widget.PagerTabStrip;
import com.brarador.buddhas.widget.ScrollableLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SpecialClassifyPage extends BaseActivity {

    ImageView searchImage = null;//搜索按钮

    ScrollableLayout scrollableLayout = null;
    PagerTabStrip pagerTabstrip = null;

    ImageView tabLeft = null;
    ImageView tabRight = null;
    ViewPager specialViewpager = null;

    List<TabMenu> menulist = null;
    PagerAdapter audioAdapter = null;

    /**
     * Sub-category parent id from the launching intent; it is sent as the request parameter and
     * passed to every created fragment.
     */
    int cateid = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.special_classify_page);

        RegHelper.setStatuBarPage(this, findViewById(R.id.statusBarView));

        ImageView appBack = (ImageView) findViewById(R.id.appBack);
        appBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The launching intent must carry extras, because getExtras() is dereferenced directly for
        // both the title and cateid.
        String title = getIntent().getExtras().getString("title");
        cateid = getIntent().getExtras().getInt("cateid");
        TextView appTitle = (TextView) findViewById(R.id.appTitle);
        appTitle.setText(title);
        searchImage = (ImageView)findViewById(R.id.shareImage);
        searchImage.setVisibility(View.VISIBLE);
        searchImage.setImageResource(R.drawable.ic_first_search);

        scrollableLayout = (ScrollableLayout) findViewById(R.id.scrollableLayout);
        pagerTabstrip = (PagerTabStrip) findViewById(R.id.pagerTabstrip);

        tabLeft = (ImageView) findViewById(R.id.tabLeft);
        tabRight = (ImageView) findViewById(R.id.tabRight);
        specialViewpager = (ViewPager) findViewById(R.id.specialViewpager);

        searchImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SpecialClassifyPage.this, SpecialSearchPage.class);
                startActivity(intent);
            }
        });
        specialViewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Indexes the field menulist by page position, so it relies on that list having
                // the same order and size as the adapter's list.
                scrollableLayout.getHelper().setCurrentScrollableContainer(menulist.get(position).scrollFragment);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        getMenuData();
    }

    /**
     * 获取菜单
     */
    public void getMenuData(){
        // When offline it only shows a toast and returns, so no pager is built and nothing here
        // retries later.
        if(!RegHelper.isNetwork(this)){
            Toast.makeText(SpecialClassifyPage.this, R.string.no_network, Toast.LENGTH_SHORT).show();
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cateid", cateid);
        }catch (Exception e){
            e.printStackTrace();
        }
        // The error callback passes null, so onMenuResult's JSON parse throws and its catch picks
        // the network_exception message.
        HttpRequest.getInstance().executePost(true, Constants.API_SPECIAL_SON_MENU,  jsonObject, new HttpRequest.ResultListener() {
            @Override
            public void onRightResult(String result) {
                onMenuResult(result);
            }
            @Override
            public void onErrorResult(String errorcode) {
                onMenuResult(null);
            }
        });
    }

    /**
     * 菜单数据返回
     */
    public void onMenuResult(String result){
        // A fresh list replaces the field on every response, including failed ones, while an
        // already built adapter keeps the list it was constructed with.
        menulist = new ArrayList<>();

        int error_code = -1;
        String message = "";

        try {
            JSONObject jsonObject = new JSONObject(result);
            error_code = jsonObject.getInt("error_code");
            message = RegHelper.getJSONString(jsonObject, "message");//得到提示信息
            if(error_code == 0){
                String data = RegHelper.getJSONArrayText(jsonObject, "data");
                JSONArray jsonArray = new JSONArray(data);
                for(int i = 0; i < jsonArray.length(); i++){
                    JSONObject jObject = jsonArray.getJSONObject(i);

                    int son_cateid = RegHelper.getJSONInt(jObject, "son_cateid");
                    String son_title = RegHelper.getJSONString(jObject, "title");

                    // Only the first sub-category is flagged selected (1); every other one gets 0.
                    int isSelect = (i == 0)?1:0;
                    // After recreation the pager reuses the fragment restored under its tag, so that
                    // same fragment is kept here for the scroll helper.
                    Fragment restored = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.specialViewpager + ":" + i);
                    FragmentSpecialView fragmentSpecialView = (restored instanceof FragmentSpecialView)
                            ? (FragmentSpecialView) restored : new FragmentSpecialView().newInstance(cateid, son_cateid);
                    TabMenu tabMenu = new TabMenu(son_cateid, son_title, isSelect, fragmentSpecialView);
                    menulist.add(tabMenu);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            error_code = -1;
            // A null result means the request itself failed, so the message is network_exception;
            // otherwise the body was unparsable and json_exception is used.
            message = getResources().getString((result == null)?R.string.network_exception:R.string.json_exception);
        }
        if(error_code == 0){//成功

            // The pager is set up only once; later successful responses leave the existing adapter
            // and tabs unchanged.
            if(audioAdapter == null){
                // Setting the limit to the tab count keeps every page's fragment alive; with 6
                // tabs the limit is 6, so swiping never destroys a fragment's view.
                specialViewpager.setOffscreenPageLimit(menulist.size());

                FragmentManager fragmentManager = getSupportFragmentManager();
                audioAdapter = new PagerAdapter(fragmentManager, menulist);
                specialViewpager.setAdapter(audioAdapter);

                if(menulist.size() > 0){
                    scrollableLayout.getHelper().setCurrentScrollableContainer(menulist.get(0).scrollFragment);
                }
                // The scroll arrows appear only for more than 4 tabs; with 4 or fewer both are
                // hidden.
                tabLeft.setVisibility((menulist.size() > 4)?View.VISIBLE:View.GONE);
                tabRight.setVisibility((menulist.size() > 4)?View.VISIBLE:View.GONE);
                if(menulist.size() <= 3){
                    pagerTabstrip.layoutGravity();
                }
                // The strip is bound only after the adapter is set, so it can read the titles and
                // TabMenu entries for each position.
                pagerTabstrip.setViewPager(specialViewpager);
                specialViewpager.setCurrentItem(0);
            }

        }else{
            // Error code 2 clears the stored user data before the server message is shown.
            if(error_code == 2){//再次登陆
                App app = (App)getApplication();
                app.setUserData(null);//冲洗设置登陆信息
            }
            Toast.makeText(SpecialClassifyPage.this, message, Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Serves the prebuilt fragments and titles from the TabMenu list given at construction, and
     * exposes each TabMenu to the tab strip through IconTabProvider.
     */
    class PagerAdapter extends FragmentPagerAdapter implements PagerTabStrip.IconTabProvider {

        private List<TabMenu> menulist;

        public PagerAdapter(FragmentManager fm, List<TabMenu> menulist) {
            super(fm);
            this.menulist = menulist;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return menulist.get(position).menuTitle;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes ViewPager treat every page as changed on any
            // notifyDataSetChanged, so all pages are rebuilt.
            return POSITION_NONE;
        }

        @Override
        public TabMenu getIconTab(int position) {
            return menulist.get(position);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the fragment built in onMenuResult rather than a new one;
            // FragmentPagerAdapter calls this only when no fragment is already attached under the
            // position's tag.
            return menulist.get(position).scrollFragment;
        }

        @Override
        public int getCount() {
            return menulist.size();
        }
    }

}
