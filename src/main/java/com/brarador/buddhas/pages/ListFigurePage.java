/*
 * Shows one figure category: it reads "title" and "cateid" from the launching intent, posts the
 * category id to the figure-list API and builds a banner carousel plus one tab page per returned
 * tag. onCreate binds the views and listeners, then calls getMenuData; the HTTP callback feeds
 * onMenuResult, which fills bannerlist, datalist and menulist and then wires the pager. The
 * ViewPager, the tab strip and ScrollableLayout's helper all share menulist, so the fragment
 * stored in each TabMenu must be the one the pager really shows. Banner taps open
 * DetailsFigurePage and post a view record through setBrowseItemData.
 */
package com.brarador.buddhas.pages;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brarador.buddhas.App;
import com.brarador.buddhas.BaseActivity;
import com.brarador.buddhas.R;
import com.brarador.buddhas.ScrollAbleFragment;
import com.brarador.buddhas.object.Constants;
import com.brarador.buddhas.object.HttpRequest;
import com.brarador.buddhas.tools.BannerData;
import com.brarador.buddhas.tools.PracticeFigure;
import com.brarador.buddhas.tools.TabMenu;
import com.brarador.buddhas.utils.RegHelper;
import com.brarador.buddhas.widget.PagerTabStrip;
import com.brarador.buddhas.widget.ScrollableLayout;
import com.brarador.buddhas.widget.ViewBannerPager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ListFigurePage extends BaseActivity {

    ImageView searchImage=null;

    ScrollableLayout scrollableLayout=null;
    FrameLayout bannerFrame=null;
    ViewBannerPager bannerPager=null;
    LinearLayout indicatorLayout=null;
    ImageView tabLeft=null;
    PagerTabStrip pagerTabstrip=null;
    ImageView tabRight=null;
    ViewPager figureViewpager=null;

    List<TabMenu> menulist=null;
    PagerAdapter audioAdapter=null;

    List<BannerData> bannerlist=null;
    ArrayList<PracticeFigure> datalist=null;
    /**
     * widthPixels keeps 1080 only until onCreate reads the real screen width; cateid is both the
     * request parameter and the parent category handed to every tab fragment.
     */
    int widthPixels=1080, cateid=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_figure_page);
        RegHelper.setStatuBarPage(this, findViewById(R.id.statusBarView));
        widthPixels = getResources().getDisplayMetrics().widthPixels;

        // The launcher must supply extras, since getExtras() is used without a null check; a
        // missing "cateid" reads as 0.
        String title = getIntent().getExtras().getString("title");
        cateid = getIntent().getExtras().getInt("cateid");

        ImageView appBack = (ImageView) findViewById(R.id.appBack);
        appBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView appTitle = (TextView) findViewById(R.id.appTitle);
        appTitle.setText(title);

        searchImage = (ImageView) findViewById(R.id.shareImage);
        searchImage.setImageResource(R.drawable.ic_first_search);
        searchImage.setVisibility(View.VISIBLE);

        View statusBg = findViewById(R.id.statusBg);
        // The status background height scales a 750-wide design to the screen, e.g. 1080 * 120 /
        // 750 = 172 px after integer division.
        FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, widthPixels * 120 / 750);
        statusBg.setLayoutParams(param);

        scrollableLayout = (ScrollableLayout) findViewById(R.id.scrollableLayout);
        bannerFrame = (FrameLayout) findViewById(R.id.bannerFrame);
        bannerPager = (ViewBannerPager) findViewById(R.id.bannerPager);
        indicatorLayout = (LinearLayout) findViewById(R.id.indicatorLayout);
        tabLeft = (ImageView) findViewById(R.id.tabLeft);
        pagerTabstrip = (PagerTabStrip) findViewById(R.id.pagerTabstrip);
        tabRight = (ImageView) findViewById(R.id.tabRight);
        figureViewpager = (ViewPager) findViewById(R.id.figureViewpager);

        searchImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转到搜索页面
                Intent intent = new Intent(ListFigurePage.this, SearchResourcesPage.class);
                startActivity(intent);
            }
        });

        // Banner height uses the same scaling, e.g. 1080 * 300 / 750 = 432 px.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, widthPixels * 300 / 750);
        bannerFrame.setLayoutParams(params);

        bannerPager.setOnItemClickListener(new ViewBannerPager.OnItemClickListener() {
            @Override
            public void onItemListener(int position) {
                // position indexes the bannerlist built by the latest onMenuResult; the record's
                // id is posted as a view, while fileid is what the details page receives under
                // "id".
                BannerData data = bannerlist.get(position);
                setBrowseItemData(data.id);
                Intent intent = new Intent(ListFigurePage.this, DetailsFigurePage.class);
                intent.putExtra("id", data.fileid);
                startActivity(intent);
            }
        });

        figureViewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

            @Override
            public void onPageSelected(int position) {
                // Keeps the outer scrolling layout tied to the fragment of the selected tab so
                // vertical scroll hand-off follows the visible list.
                scrollableLayout.getHelper().setCurrentScrollableContainer(menulist.get(position).scrollFragment);
            }

            @Override
            public void onPageScrollStateChanged(int state) { }
        });

        // The request starts only after every view and listener is bound, because the callback
        // touches them directly.
        getMenuData();
    }

    public void getMenuData() {
        // Without a network the page stays empty: only a toast is shown and no request is sent.
        if (!RegHelper.isNetwork(this)) {
            Toast.makeText(this, R.string.no_network, Toast.LENGTH_SHORT).show();
            return;
        }

        JSONObject json = new JSONObject();
        try {
            // A failed put is only logged; the request still goes out.
            json.put("cateid", cateid);
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpRequest.getInstance().executePost(true, Constants.API_FIGURE_LIST, json, new HttpRequest.ResultListener() {
            @Override
            public void onRightResult(String result) {
                onMenuResult(result);
            }
            @Override
            public void onErrorResult(String result) {
                // Errors are funnelled into onMenuResult with null so one method handles both
                // outcomes.
                onMenuResult(null);
            }
        });
    }

    public void onMenuResult(String result) {
        int error_code=-1;
        String message="", tags="", list="", big_banner="";
        JSONObject json;

        // The lists are replaced on every result, so a failed parse leaves them empty rather than
        // holding stale entries.
        bannerlist = new ArrayList<BannerData>();
        menulist = new ArrayList<TabMenu>();
        datalist = new ArrayList<PracticeFigure>();
        try {
            json = new JSONObject(result);
            error_code = json.getInt("error_code");
            message = RegHelper.getJSONString(json, "message");
            if (error_code == 0) {
                // With error_code 0 but no "data" object, the lists stay empty: the banner is
                // hidden and zero tabs are built.
                if (RegHelper.getJSONObjectText(json, "data")) {
                    //获取返回数据data
                    json = json.getJSONObject("data");
                    big_banner = RegHelper.getJSONArrayText(json, "big_banner");
                    list = RegHelper.getJSONArrayText(json, "list");
                    tags = RegHelper.getJSONArrayText(json, "tags");

                    //获取轮播图
                    JSONArray jsonArray0 = new JSONArray(big_banner);
                    for (int i=0; i<jsonArray0.length(); i++) {
                        JSONObject jsonObject = jsonArray0.getJSONObject(i);
                        bannerlist.add(new BannerData(RegHelper.getJSONInt(jsonObject, "id"),
                                RegHelper.getJSONInt(jsonObject, "fileid"), RegHelper.getJSONString(jsonObject, "picurl")));
                    }

                    //获取列表信息
                    JSONArray jsonArray = new JSONArray(list);
                    for (int i=0; i<jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        datalist.add(new PracticeFigure(RegHelper.getJSONInt(jsonObject, "id"), RegHelper.getJSONString(jsonObject, "name"),
                                RegHelper.getJSONString(jsonObject, "picurl"), RegHelper.getJSONString(jsonObject, "content")));
                    }

                    //获取标签列表，为每个标签创建页面，第一个标签使用已获取的列表
                    JSONArray jsonTags = new JSONArray(tags);
                    //获取标签数据
                    for (int i=0; i<jsonTags.length(); i++) {
                        JSONObject jsonObject = jsonTags.getJSONObject(i);
                        // This local cateid shadows the field, which is why the fragment call
                        // below reaches the page's own id through ListFigurePage.this.
                        int cateid = RegHelper.getJSONInt(jsonObject, "cateid");
                        String title = RegHelper.getJSONString(jsonObject, "title");
                        int isDefault = RegHelper.getJSONInt(jsonObject, "isdefault");
                        // Only the first tab receives the already fetched datalist; every other
                        // tab starts with a fresh empty list.
                        FragmentFigureView fragment = FragmentFigureView.newInstance(ListFigurePage.this.cateid, cateid, (i==0) ? datalist : new ArrayList<PracticeFigure>());
                        TabMenu menuData = new TabMenu(cateid, title, isDefault, fragment); menulist.add(menuData);
                    }
                }
            }
        } catch (Exception e) {
            error_code = -1; e.printStackTrace();
            // A null result cannot be parsed and lands here, so null selects the network message
            // and any other failure the JSON message.
            message = getResources().getString((result == null) ? R.string.network_exception : R.string.json_exception);
        }

        if (error_code == 0) {
            boolean isShow=true;
            bannerFrame.setVisibility((bannerlist.size()>0)?View.VISIBLE:View.GONE);
            bannerPager.setImagesByUrls(bannerlist, indicatorLayout);

            // The adapter and tab strip are wired only for the first successful result; a later
            // result would update the banner but not the tabs.
            if (audioAdapter == null) {
                // Setting the limit to the tab count keeps every tab fragment alive, so none is
                // destroyed and recreated while paging.
                figureViewpager.setOffscreenPageLimit(menulist.size());
                audioAdapter = new PagerAdapter(getSupportFragmentManager(), menulist);
                figureViewpager.setAdapter(audioAdapter);

                if (menulist.size()>0) isShow=true; else isShow=false;
                if (isShow) scrollableLayout.getHelper().setCurrentScrollableContainer(menulist.get(0).scrollFragment);
                // The scroll arrows appear only with more than four tabs: 5 tabs show them, 4 hide
                // them.
                tabLeft.setVisibility((menulist.size()>4)?View.VISIBLE:View.GONE);
                tabRight.setVisibility((menulist.size()>4)?View.VISIBLE:View.GONE);

                pagerTabstrip.setViewPager(figureViewpager);
                figureViewpager.setCurrentItem(0);
            }
        } else {
            if (error_code == 2) {
                // error_code 2 clears the user data held by App before the message toast.
                App app = (App) getApplication(); app.setUserData(null);
            }
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The banner carousel is stopped whenever the page leaves the foreground.
        bannerPager.stopCarousel();
    }

    public void setBrowseItemData(int id) {
        // Fire-and-forget: it returns silently without a network, and both callbacks ignore the
        // reply.
        if (!RegHelper.isNetwork(this)) return;

        JSONObject json = new JSONObject();
        try {
            json.put("id", id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpRequest.getInstance().executePost(true, Constants.API_XIUXING_POSITION_VIEW, json, new HttpRequest.ResultListener() {
            @Override
            public void onRightResult(String result) { }
            @Override
            public void onErrorResult(String result) { }
        });
    }

    /* ================================================================ */
    class PagerAdapter extends FragmentPagerAdapter implements PagerTabStrip.IconTabProvider {
        /**
         * The adapter holds the list instance passed at construction, not the activity field that
         * onMenuResult later reassigns.
         */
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
            // POSITION_NONE tells the pager that every page is stale, so all pages are rebuilt on
            // notifyDataSetChanged.
            return POSITION_NONE;//notifyDataSetChanged时强制刷新页面
        }

        @Override
        public TabMenu getIconTab(int position) {
            return menulist.get(position);
        }

        @Override
        public Fragment getItem(int position) {
            // Pages are not created here; the fragment prebuilt in onMenuResult is returned.
            return menulist.get(position).scrollFragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // After recreation the pager may hand back a restored fragment instead of calling getItem.
            Object item = super.instantiateItem(container, position);
            // Writing the live fragment back into the TabMenu keeps onPageSelected and the scroll
            // helper pointed at the attached instance.
            menulist.get(position).scrollFragment = (ScrollAbleFragment) item;
            if (position == figureViewpager.getCurrentItem())
                scrollableLayout.getHelper().setCurrentScrollableContainer(menulist.get(position).scrollFragment);
            return item;
        }

        @Override
        public int getCount() {
            return menulist.size();
        }
    }
}
