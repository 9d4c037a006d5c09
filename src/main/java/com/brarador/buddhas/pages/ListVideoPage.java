/*
 * Shows one video category: it reads "title" and "cateid" from the intent, posts the category id
 * to the video-list API and renders an optional featured video above a tabbed pager of video
 * lists. onCreate binds views and listeners and calls getMenuData, whose callback feeds
 * onMenuResult; that method fills the featured fields bid, fileid and picurl, the shared statulist
 * of sub-orders, the first-tab datalist and menulist. The pager, the tab strip and
 * ScrollableLayout's helper all read menulist, so each TabMenu must hold the fragment actually
 * attached. Tapping the featured frame posts a view record and opens DetailsVideoPage.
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
import com.brarador.buddhas.object.Constants;
import com.brarador.buddhas.object.HttpRequest;
import com.brarador.buddhas.tencent.base.TCUtils;
import com.brarador.buddhas.tools.PracticeVideo;
import com.brarador.buddhas.tools.StatuMenu;
import com.brarador.buddhas.tools.TabMenu;
import com.brarador.buddhas.utils.AppUtils;
import com.brarador.buddhas.utils.RegHelper;
import com.brarador.buddhas.widget.PagerTabStrip;
import com.brarador.buddhas.widget.ScrollableLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ListVideoPage extends BaseActivity {

    ImageView searchImage=null;

    ScrollableLayout scrollableLayout=null;
    LinearLayout videoLayout=null;
    FrameLayout videoFrame=null;
    ImageView videoImage=null;
    TextView titleText=null;
    TextView numberText=null;
    ImageView tabLeft=null;
    PagerTabStrip pagerTabstrip=null;
    ImageView tabRight=null;
    ViewPager videoPagerview=null;

    List<TabMenu> menulist=null;
    ArrayList<StatuMenu> statulist=null;
    ArrayList<PracticeVideo> datalist=null;
    PagerAdapter audioAdapter=null;

    int widthPixels=1080;
    String title="";
    /**
     * bid and fileid keep their values from the latest response carrying a big_banner object;
     * fileid stays 0 until one arrives, which keeps the featured frame inert.
     */
    int cateid=0, bid=0, fileid=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_video_page);
        RegHelper.setStatuBarPage(this, findViewById(R.id.statusBarView));
        widthPixels = getResources().getDisplayMetrics().widthPixels;

        // Extras are required because getExtras() is dereferenced directly; an absent "cateid"
        // becomes 0.
        title = getIntent().getExtras().getString("title");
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

        searchImage =(ImageView) findViewById(R.id.shareImage);
        searchImage.setImageResource(R.drawable.ic_first_search);
        searchImage.setVisibility(View.VISIBLE);

        scrollableLayout = (ScrollableLayout) findViewById(R.id.scrollableLayout);
        videoLayout = (LinearLayout) findViewById(R.id.videoLayout);
        videoFrame = (FrameLayout) findViewById(R.id.videoFrame);
        videoImage = (ImageView) findViewById(R.id.videoImage);
        titleText = (TextView) findViewById(R.id.titleText);
        numberText = (TextView) findViewById(R.id.numberText);
        tabLeft = (ImageView) findViewById(R.id.tabLeft);
        pagerTabstrip = (PagerTabStrip) findViewById(R.id.pagerTabstrip);
        tabRight = (ImageView) findViewById(R.id.tabRight);
        videoPagerview = (ViewPager) findViewById(R.id.videoPagerview);

        searchImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转到搜索页面
                Intent intent = new Intent(ListVideoPage.this, SearchResourcesPage.class);
                startActivity(intent);
            }
        });

        // The featured frame keeps a 420:750 ratio, e.g. 1080 * 420 / 750 = 604 px after integer
        // division.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, widthPixels * 420 / 750);
        videoFrame.setLayoutParams(params);
        videoFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens until a response has supplied a positive fileid; the view record
                // uses bid while the details page receives fileid as "vid".
                if ( fileid > 0) {
                    setBrowseItemData(bid);
                    Intent intent = new Intent(ListVideoPage.this, DetailsVideoPage.class);
                    intent.putExtra("vid", fileid);
                    startActivity(intent);
                }
            }
        });

        // The listener sits on the tab strip rather than the pager; on each selection it sends the
        // tab title through AppUtils.onUmengEvent and retargets the scroll helper to that tab's
        // fragment.
        pagerTabstrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

            @Override
            public void onPageSelected(int position) {
                AppUtils.onUmengEvent(ListVideoPage.this, "video_dharma", "title", menulist.get(position).menuTitle);
                scrollableLayout.getHelper().setCurrentScrollableContainer(menulist.get(position).scrollFragment);
            }

            @Override
            public void onPageScrollStateChanged(int state) { }
        });
        // The request starts last, after every view the callback writes to has been bound.
        getMenuData();
    }

    public void getMenuData() {
        // With no network only a toast is shown and no request is made, so the page stays without
        // tabs.
        if (!RegHelper.isNetwork(this)) {
            Toast.makeText(this, R.string.no_network, Toast.LENGTH_SHORT).show();
            return;
        }

        JSONObject json = new JSONObject();
        try {
            // A failed put is just logged and the request is still sent.
            json.put("cateid", cateid);
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpRequest.getInstance().executePost(true, Constants.API_VIDEO_LIST, json, new HttpRequest.ResultListener() {
            @Override
            public void onRightResult(String result) {
                onMenuResult(result);
            }
            @Override
            public void onErrorResult(String result) {
                // Failures reach onMenuResult as null, so a single path builds the error message.
                onMenuResult(null);
            }
        });
    }

    /**
     * Parses the response and updates the screen; the local title below shadows the field, so the
     * featured title never overwrites the page title read from the intent.
     */
    public void onMenuResult(String result) {
        boolean isBigbanner=false;
        int error_code=-1;
        String message="", tags="", order="", list="",
                title="", views="", picurl="";
        JSONObject json=null;

        // Fresh lists on every call, so a failed parse leaves empty lists rather than stale ones.
        statulist = new ArrayList<StatuMenu>();
        menulist = new ArrayList<TabMenu>();
        datalist = new ArrayList<PracticeVideo>();
        try {
            json = new JSONObject(result);
            error_code = json.getInt("error_code");
            message = RegHelper.getJSONString(json, "message");
            if (error_code == 0) {
                // error_code 0 without a "data" object leaves every list empty and the featured
                // block hidden.
                if (RegHelper.getJSONObjectText(json, "data")) {
                    //获取返回数据data
                    json = json.getJSONObject("data");
                    tags = RegHelper.getJSONArrayText(json, "tags");
                    order = RegHelper.getJSONArrayText(json, "order");
                    list = RegHelper.getJSONArrayText(json, "list");
                    isBigbanner = RegHelper.getJSONObjectText(json, "big_banner");
                    // The featured block is read only when big_banner is an object; otherwise bid
                    // and fileid keep their earlier values.
                    if (isBigbanner) {
                        json = json.getJSONObject("big_banner");
                        bid = RegHelper.getJSONInt(json, "bid");
                        fileid = RegHelper.getJSONInt(json, "fileid");
                        picurl = RegHelper.getJSONString(json, "picurl");
                        title = RegHelper.getJSONString(json, "title");
                        RegHelper.getJSONString(json, "video_url");
                        views = RegHelper.getJSONString(json, "views");
                    }

                    //获取子分类数据
                    JSONArray jsonArray0 = new JSONArray(order);
                    for (int i=0; i<jsonArray0.length(); i++) {
                        JSONObject jsonObject = jsonArray0.getJSONObject(i);
                        int oid = RegHelper.getJSONInt(jsonObject, "oid");
                        String text = RegHelper.getJSONString(jsonObject, "title");
                        // statulist is one shared instance, passed unchanged to every tab fragment
                        // built below.
                        statulist.add(new StatuMenu(oid, text));
                    }

                    //获取列表信息
                    JSONArray jsonArray = new JSONArray(list);
                    for (int i=0; i<jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        datalist.add(new PracticeVideo(RegHelper.getJSONInt(jsonObject, "vid"), RegHelper.getJSONString(jsonObject, "title"),
                                RegHelper.getJSONString(jsonObject, "cover_url"), RegHelper.getJSONString(jsonObject, "views")));
                    }

                    //获取标签列表，为每个标签创建页面，第一个标签使用已获取的列表
                    JSONArray jsonTags = new JSONArray(tags);
                    //获取标签数据
                    for (int i=0; i<jsonTags.length(); i++) {
                        JSONObject jsonObject = jsonTags.getJSONObject(i);
                        // This local cateid shadows the field; the page's own category is reached
                        // through ListVideoPage.this.cateid.
                        int cateid = RegHelper.getJSONInt(jsonObject, "cateid");
                        String titlex = RegHelper.getJSONString(jsonObject, "title");
                        // isdefault is taken from position, not from the response: the first tag
                        // becomes 1 and all others 0.
                        boolean isDefault = (i == 0);
                        FragmentVideoView fragment = FragmentVideoView.newInstance(ListVideoPage.this.cateid, cateid,
                                statulist, (i==0) ? datalist : new ArrayList<PracticeVideo>());
                        TabMenu menuData = new TabMenu(cateid, titlex, isDefault?1:0, fragment); menulist.add(menuData);
                    }
                }
            }
        } catch (Exception e) {
            error_code = -1; e.printStackTrace();
            // Parsing a null result fails and lands here, so null picks the network message and
            // any other failure the JSON message.
            message = getResources().getString((result == null) ? R.string.network_exception : R.string.json_exception);
        }

        if (error_code == 0) {
            boolean isShow=true;
            // The featured views are filled even when hidden, with empty strings and the default
            // image when no big_banner came back.
            videoLayout.setVisibility(isBigbanner?View.VISIBLE:View.GONE);
            TCUtils.showSquarepicWithUrl(ListVideoPage.this, videoImage, picurl, R.drawable.image_default_video_recommend);
            titleText.setText(title);
            // The view count is shown with a fixed suffix appended.
            numberText.setText(views+"人观看");

            // Tabs are wired only once; a later successful result refreshes the featured block but
            // leaves the pager as it was.
            if (audioAdapter == null) {
                // An offscreen limit equal to the tab count keeps every tab fragment alive while
                // paging.
                videoPagerview.setOffscreenPageLimit(menulist.size());
                audioAdapter = new PagerAdapter(getSupportFragmentManager(), menulist);
                videoPagerview.setAdapter(audioAdapter);

                if (menulist.size()>0) {
                    // The first tab's title is reported once here because the strip's selection
                    // listener fires only when a tab is selected.
                    isShow=true; AppUtils.onUmengEvent(ListVideoPage.this, "video_dharma", "title", menulist.get(0).menuTitle);
                } else
                    isShow=false;
                if (isShow) scrollableLayout.getHelper().setCurrentScrollableContainer(menulist.get(0).scrollFragment);
                // The arrows appear only with more than four tabs, e.g. 5 shows them and 4 hides
                // them.
                tabLeft.setVisibility((menulist.size()>4)?View.VISIBLE:View.GONE);
                tabRight.setVisibility((menulist.size()>4)?View.VISIBLE:View.GONE);

                pagerTabstrip.setViewPager(videoPagerview);
                videoPagerview.setCurrentItem(0);
            }
        } else {
            if (error_code == 2) {
                // error_code 2 clears App's user data before the message is toasted.
                App app = (App) getApplication(); app.setUserData(null);
            }
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
    }

    public void setBrowseItemData(int id) {
        // Fire-and-forget view record: skipped without a network, and both callbacks ignore the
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
         * Holds the list instance it was built with, independent of later reassignments of the
         * activity field.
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
            // POSITION_NONE marks every page stale, forcing all pages to be rebuilt on
            // notifyDataSetChanged.
            return POSITION_NONE;//notifyDataSetChanged时强制刷新页面
        }

        @Override
        public TabMenu getIconTab(int position) {
            return menulist.get(position);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the fragment prebuilt in onMenuResult instead of creating one.
            return menulist.get(position).scrollFragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // After recreation the pager may hand back a restored fragment instead of calling getItem.
            Object item = super.instantiateItem(container, position);
            // The fragment the pager really attached is stored back so the selection listener and
            // scroll helper act on the live instance; the cast requires each page to be a
            // FragmentVideoView.
            menulist.get(position).scrollFragment = (FragmentVideoView) item;
            if (position == videoPagerview.getCurrentItem())
                scrollableLayout.getHelper().setCurrentScrollableContainer(menulist.get(position).scrollFragment);
            return item;
        }

        @Override
        public int getCount() {
            return menulist.size();
        }
    }
}
