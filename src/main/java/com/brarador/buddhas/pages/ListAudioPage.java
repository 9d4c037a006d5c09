/*
 * Shows one audio category, with a banner carousel above a row of tabs, each tab a scrollable
 * fragment of audio items, all filled from one POST request. onCreate reads cateid, fileid and
 * title from the launching intent, wires the header and pager listeners, then calls getMenuData.
 * The response, or null on failure, goes to onMenuResult, which rebuilds the status, banner, audio
 * and tab lists. Only on the first success does it build the tab adapter. The ScrollableLayout
 * helper is kept pointed at the current tab's fragment by the page listener and by the adapter's
 * instantiateItem, so the header scrolls together with that tab.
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
import com.brarador.buddhas.UserData;
import com.brarador.buddhas.object.Constants;
import com.brarador.buddhas.object.HttpRequest;
import com.brarador.buddhas.tencent.base.TCUtils;
import com.brarador.buddhas.tools.ASDownBean;
import com.brarador.buddhas.tools.PracticeAudio;
import com.brarador.buddhas.tools.StatuMenu;
import com.brarador.buddhas.tools.TabMenu;
import com.brarador.buddhas.utils.AppUtils;
import com.brarador.buddhas.utils.RegHelper;
import com.brarador.buddhas.widget.PagerTabStrip;
import com.brarador.buddhas.widget.ScrollableLayout;
import com.brarador.buddhas.widget.ViewPagerRecycler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ListAudioPage extends BaseActivity {

    ImageView searchImage = null;
    ScrollableLayout scrollableLayout = null;
    FrameLayout bannerFrame = null;
    ViewPagerRecycler recyclerViewpager = null;
    ImageView tabLeft = null;
    PagerTabStrip pagerTabstrip = null;
    ImageView tabRight = null;
    ViewPager audioViewpager = null;
    ArrayList<StatuMenu> statulist = null;
    List<TabMenu> menulist = null;
    PagerAdapter audioAdapter = null;
    List<BannerObject> bannerlist = null;
    ArrayList<PracticeAudio> datalist = null;
    int widthPixels = 1080;
    int cateid = 0;
    /**
     * Static, so the last selected tab index is shared by all instances of this page and kept
     * after the page closes.
     */
    public static int currentPosition = 0;
    /**
     * Overwritten from the intent in onCreate, where a missing extra yields 0 rather than -1.
     */
    int fileid = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_audio_page);
        RegHelper.setStatuBarPage(this, findViewById(R.id.statusBarView));
        widthPixels = getResources().getDisplayMetrics().widthPixels;
        // The launching intent must carry extras; the category id is sent as both type_id and
        // gid_two in the request.
        cateid = getIntent().getExtras().getInt("cateid");
        fileid = getIntent().getExtras().getInt("fileid");
        String title = getIntent().getExtras().getString("title");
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
        scrollableLayout = (ScrollableLayout) findViewById(R.id.scrollableLayout);
        bannerFrame = (FrameLayout) findViewById(R.id.bannerFrame);
        recyclerViewpager = (ViewPagerRecycler) findViewById(R.id.recyclerViewpager);
        tabLeft = (ImageView) findViewById(R.id.tabLeft);
        pagerTabstrip = (PagerTabStrip) findViewById(R.id.pagerTabstrip);
        tabRight = (ImageView) findViewById(R.id.tabRight);
        audioViewpager = (ViewPager) findViewById(R.id.audioPagerview);
        searchImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ListAudioPage.this, SearchResourcesPage.class);
                startActivity(intent);
            }
        });
        // Banner height follows a 750-by-376 design ratio: a screen 1080 pixels wide gives
        // 1080*376/750 = 541 pixels.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, widthPixels * 376 / 750);
        bannerFrame.setLayoutParams(params);
        audioViewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Records the selected tab and points the scroll helper at that tab's fragment, so
                // the collapsing header follows that tab's list.
                currentPosition = position;
                scrollableLayout.getHelper().setCurrentScrollableContainer(menulist.get(position).scrollFragment);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        getMenuData();
    }

    public void getMenuData() {
        // Without a network connection this only shows a toast, leaving every list null and the
        // pager without an adapter.
        if(!RegHelper.isNetwork(this)) {
            Toast.makeText(this, R.string.no_network, Toast.LENGTH_SHORT).show();
            return;
        }
        App app = (App) getApplication();
        final UserData userData = app.getUserData();
        JSONObject json = new JSONObject();
        try {
            json.put("type", 2);
            json.put("type_id", cateid);
            json.put("gid_two", cateid);
            // A signed-out user is sent with an empty userid.
            json.put("userid", userData == null ? "" : userData.getUserid());
        } catch(Exception e) {
            e.printStackTrace();
        }
        // Both outcomes go through onMenuResult; an error passes null, which makes the JSON parse
        // throw so that the catch chooses the network message.
        HttpRequest.getInstance().executePost(true, Constants.API_AUDIO_LIST, json, new HttpRequest.ResultListener() {
            @Override
            public void onRightResult(String result) {
                onMenuResult(result);
            }
            @Override
            public void onErrorResult(String message) {
                onMenuResult(null);
            }
        });
    }

    public void onMenuResult(String result) {
        // All four lists are replaced on every call, so a later response discards earlier data;
        // the adapter built on the first call keeps its own reference to the first menulist.
        statulist = new ArrayList<>();
        bannerlist = new ArrayList<>();
        menulist = new ArrayList<>();
        datalist = new ArrayList<>();
        int error_code = -1;
        String message = null;
        try {
            JSONObject json = new JSONObject(result);
            error_code = json.getInt("error_code");
            message = RegHelper.getJSONString(json, "message");
            // If error_code is 0 but data is absent, the lists stay empty and the success branch
            // still runs, with no banners and no tabs.
            if(error_code == 0 && RegHelper.getJSONObjectText(json, "data")) {
                json = json.getJSONObject("data");

                String orderListText = RegHelper.getJSONArrayText(json, "orderList");
                JSONArray orderlist = new JSONArray(orderListText);
                for(int i = 0; i < orderlist.length(); i++) {
                    JSONObject statuItem = orderlist.getJSONObject(i);
                    int order_id = RegHelper.getJSONInt(statuItem, "order_id");
                    String name = RegHelper.getJSONString(statuItem, "name");
                    statulist.add(new StatuMenu(order_id, name));
                }

                String positionListText = RegHelper.getJSONArrayText(json, "positionList");
                JSONArray positionlist = new JSONArray(positionListText);
                for(int i = 0; i < positionlist.length(); i++) {
                    JSONObject bannerItem = positionlist.getJSONObject(i);
                    int audio_id = RegHelper.getJSONInt(bannerItem, "audio_id");
                    int pid = RegHelper.getJSONInt(bannerItem, "pid");
                    String audio_name = RegHelper.getJSONString(bannerItem, "audio_name");
                    String picurl = RegHelper.getJSONString(bannerItem, "picurl");
                    String pcontent = RegHelper.getJSONString(bannerItem, "pcontent");
                    bannerlist.add(new BannerObject(audio_id, pid, audio_name, picurl, pcontent));
                }

                String audioListText = RegHelper.getJSONArrayText(json, "audioList");
                JSONArray audiolist = new JSONArray(audioListText);
                for(int i = 0; i < audiolist.length(); i++) {
                    JSONObject audioItem = audiolist.getJSONObject(i);
                    datalist.add(new PracticeAudio(RegHelper.getJSONInt(audioItem, "audio_id"),
                            RegHelper.getJSONString(audioItem, "name"),
                            RegHelper.getJSONString(audioItem, "play_num"),
                            RegHelper.getJSONString(audioItem, "time_str"),
                            RegHelper.getJSONString(audioItem, "time_int"),
                            RegHelper.getJSONString(audioItem, "create_time"),
                            RegHelper.getJSONString(audioItem, "read_time")));
                }

                String categoryListText = RegHelper.getJSONArrayText(json, "categoryList");
                JSONArray categorylist = new JSONArray(categoryListText);
                for(int i = 0; i < categorylist.length(); i++) {
                    JSONObject menuItem = categorylist.getJSONObject(i);
                    int id = RegHelper.getJSONInt(menuItem, "id");
                    String title = RegHelper.getJSONString(menuItem, "title");
                    // Only the first tab starts selected and receives the parsed audio list; every
                    // other tab gets a fresh empty list.
                    int selected = i == 0 ? 1 : 0;
                    FragmentAudioView fdata = new FragmentAudioView();
                    fdata = fdata.newInstance(cateid, id, statulist, i == 0 ? datalist : new ArrayList<PracticeAudio>());
                    TabMenu menuData = new TabMenu(id, title, selected, fdata);
                    menulist.add(menuData);
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
            // Any parse failure counts as an error: a null result means the request failed, while
            // a non-null one means malformed JSON, and each picks its own message.
            error_code = -1;
            message = getResources().getString(result == null ? R.string.network_exception : R.string.json_exception);
        }
        if(error_code == 0) {
            // The banner area is shown only when at least one banner was parsed.
            bannerFrame.setVisibility(bannerlist.size() > 0 ? View.VISIBLE : View.GONE);
            recyclerViewpager.isShowIndicatorPoint(true);
            // Autoplay is turned on only when there are two or more banners.
            if(bannerlist.size() > 1)
                recyclerViewpager.isShowIndicatorPlay(true);
            recyclerViewpager.setRvBannerDatas(bannerlist);
            recyclerViewpager.setOnSwitchRvBannerListener(new ViewPagerRecycler.OnSwitchRvBannerListener() {
                @Override
                public void switchBanner(int pos, ImageView yi_image, TextView yi_nameText, TextView yi_contentText) {
                    // Wraps pos into the list: with 3 banners, pos 4 selects index 1.
                    final BannerObject data = bannerlist.get(pos % bannerlist.size());
                    TCUtils.showSquarepicWithUrl(ListAudioPage.this, yi_image, data.picurl, R.drawable.image_default_video_recommend);
                    yi_nameText.setText(data.audio_name);
                    yi_contentText.setText(data.pcontent);
                    yi_image.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //广告统计
                            setBrowseItemData(data.pid);
                            // Every banner is queued for playback in list order. The id and the
                            // index passed are both the tapped banner's.
                            BannerObject item = null;
                            ASDownBean bean;
                            List<ASDownBean> selectlist = new ArrayList<>();
                            for(int k = 0; k < bannerlist.size(); k++) {
                                item = bannerlist.get(k);
                                bean = new ASDownBean();
                                bean.file_id = String.valueOf(item.audio_id);
                                bean.file_name = item.audio_name;
                                selectlist.add(bean);
                            }
                            // Starts playback with the tapped banner's audio id and the same
                            // wrapped index used above to pick its data.
                            AppUtils.MusicPlayTo(ListAudioPage.this,
                                    selectlist,
                                    "" + data.audio_id,
                                    pos % bannerlist.size(), 2);
                        }
                    });
                }
            });

            // The adapter, offscreen limit and tab strip are set up only on the first successful
            // response; later calls refresh the banner but leave the tabs as first built.
            if(audioAdapter == null) {
                // With the limit equal to the tab count, every tab stays within range of any
                // selected page, so no tab fragment is torn down while swiping.
                audioViewpager.setOffscreenPageLimit(menulist.size());
                audioAdapter = new PagerAdapter(getSupportFragmentManager(), menulist);
                audioViewpager.setAdapter(audioAdapter);
                // Guarded because an empty category list leaves no fragment to attach the header
                // scroll to.
                if(menulist.size() > 0)
                    scrollableLayout.getHelper().setCurrentScrollableContainer(menulist.get(0).scrollFragment);
                // The arrow images appear only with five or more tabs.
                tabLeft.setVisibility(menulist.size() > 4 ? View.VISIBLE : View.GONE);
                tabRight.setVisibility(menulist.size() > 4 ? View.VISIBLE : View.GONE);
                pagerTabstrip.setViewPager(audioViewpager);
                audioViewpager.setCurrentItem(0);
            }

        } else {
            // Error code 2 clears the stored user data before the server message is shown.
            if(error_code == 2) {
                App app = (App) getApplication();
                app.setUserData(null);
            }
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reports a banner view by its pid; the report is skipped without a network connection, and
     * both results are ignored.
     */
    public void setBrowseItemData(int pid) {
        if(!RegHelper.isNetwork(this)) return;
        JSONObject json = new JSONObject();
        try {
            json.put("id", pid);
        } catch(Exception e) {
            e.printStackTrace();
        }
        HttpRequest.getInstance().executePost(true, Constants.API_XIUXING_POSITION_VIEW, json, new HttpRequest.ResultListener() {
            @Override
            public void onRightResult(String result) {
            }
            @Override
            public void onErrorResult(String message) {
            }
        });
    }

    /**
     * Holds one parsed positionList entry: audio_id and audio_name feed playback, pid feeds
     * setBrowseItemData, and picurl and pcontent fill the banner.
     */
    class BannerObject {
        int audio_id;
        int pid;
        String audio_name;
        String picurl;
        String pcontent;

        public BannerObject(int audio_id, int pid, String audio_name, String picurl, String pcontent) {
            this.audio_id = audio_id;
            this.pid = pid;
            this.audio_name = audio_name;
            this.picurl = picurl;
            this.pcontent = pcontent;
        }
    }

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
            // POSITION_NONE makes the pager treat every page as changed whenever the adapter is
            // notified, so it rebuilds pages instead of keeping them.
            return POSITION_NONE;
        }

        @Override
        public TabMenu getIconTab(int position) {
            return menulist.get(position);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the fragment created in onMenuResult; FragmentPagerAdapter calls this only
            // when its FragmentManager holds no fragment for the position yet.
            return menulist.get(position).scrollFragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // After recreation the pager may hand back a restored fragment instead of calling getItem.
            Object item = super.instantiateItem(container, position);
            // Writes the fragment the pager really uses back into the tab, so onPageSelected and
            // the scroll wiring refer to the live instance.
            menulist.get(position).scrollFragment = (ScrollAbleFragment) item;
            // Only the current tab's fragment becomes the scroll container, so creating offscreen
            // neighbours does not take it over.
            if (position == audioViewpager.getCurrentItem())
                scrollableLayout.getHelper().setCurrentScrollableContainer(menulist.get(position).scrollFragment);
            return item;
        }

        @Override
        public int getCount() {
            return menulist.size();
        }
    }
}
