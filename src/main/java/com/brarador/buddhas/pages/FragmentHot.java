/*
 * Builds a scrolling page in two steps: one request fetches banners, reservation cards and
 * category tags, and when that response parses with error_code 0 a paged request loads the live
 * and replay grid for the selected category (typeid). Pull-to-refresh reloads page one, load-more
 * asks for curr_page + 1, and tapping a category restarts at page one and saves the choice through
 * App.setHotLiveTag, so the next menu response preselects it. Raw JSON text of each top section is
 * cached so a view is rebuilt only when its text changes. A receiver registered in initViews
 * patches items in place or forces a full reload.
 */
package com.brarador.buddhas.pages;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brarador.buddhas.App;
import com.brarador.buddhas.R;
import com.brarador.buddhas.ScrollAbleFragment;
import com.brarador.buddhas.UserData;
import com.brarador.buddhas.dialog.LoadingDialog;
import com.brarador.buddhas.object.Constants;
import com.brarador.buddhas.object.HttpRequest;
import com.brarador.buddhas.object.HttpSubtask;
import com.brarador.buddhas.tencent.LivePlayerActivity;
import com.brarador.buddhas.tencent.LiveReplayActivity;
import com.brarador.buddhas.tencent.base.TCUtils;
import com.brarador.buddhas.tools.BespeakObject;
import com.brarador.buddhas.utils.AppUtils;
import com.brarador.buddhas.utils.RegHelper;
import com.brarador.buddhas.widget.AutoTextView;
import com.brarador.buddhas.widget.BespeakRecyclerView;
import com.brarador.buddhas.widget.RecyclerViewBanner;
import com.brarador.buddhas.widget.ScrollableGridView;
import com.brarador.buddhas.widget.ScrollableLayout;
import com.brarador.buddhas.widget.WrapGridView;
import com.brarador.buddhas.widget.twink.RefreshListenerAdapter;
import com.brarador.buddhas.widget.twink.TwinklingRefreshLayout;
import com.brarador.buddhas.widget.twink.footer.LoadingView;
import com.brarador.buddhas.widget.twink.header.LoadingHView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *  首页第一个页面 热门模块
 */
public class FragmentHot extends ScrollAbleFragment {

    Activity baseActivity = null;
    App appDefault = null;

    /**
     * Listens for viewer-count, booking and reload broadcasts; it is registered on the activity in
     * initViews and unregistered in onDestroy, so the two calls must stay paired.
     */
    BaseBroadcastReceiver mReceiver = null;
    ScrollableLayout scrollableLayout = null;
    TwinklingRefreshLayout refreshLayout = null;
    RecyclerViewBanner bannerRecyclerView = null;
    BespeakRecyclerView bespeakRecyclerView = null;
    WrapGridView menuGridView = null;
    ScrollableGridView scrollableGridView = null;
    ImageView loadImage = null;
    LinearLayout dataLayout = null;
    TextView dataText = null;
    LinearLayout networkLayout = null;
    TextView networkBttn = null;

    /**
     * Items shown in the grid; HotAdapter holds this same list object, so clearing or appending
     * here changes what the grid shows on its next notify.
     */
    List<LiveData> livelist = null;
    HotAdapter liveAdapter = null;
    List<BannerObject> bannerlist = null;
    List<BespeakObject> bespeaklist = null;
    List<MenuObject> menulist = null;
    MenuAdapter menuAdapter = null;
    LoadingDialog loadDialog = null;

    /**
     * These three hold the last raw JSON text of the banner, reservation and tag arrays applied to
     * their views; onMenuResult rebuilds a view only when the new text differs and the parsed list
     * is non-empty, so setting one back to an empty string forces the next response to rebuild it.
     */
    String bannerJson = "";
    String bespeakJson = "";
    String menuJson = "";
    /**
     * Lock shared by getHotData and its result callbacks, so setting up a new page request and
     * applying an earlier response never interleave.
     */
    Object syncObject = null;
    /**
     * The pending live-list request; getHotData cancels it before posting another, so a superseded
     * page request is dropped.
     */
    HttpSubtask mRequest = null;
    /**
     * Paging starts at 1; load_page is the page last requested and curr_page the last page
     * applied, both 0 before the first success. Example: after pages 1 and 2 succeed, curr_page is
     * 2 and load-more requests page 3.
     */
    int PAGE_FROM = 1;
    int load_page = PAGE_FROM - 1;
    int curr_page = PAGE_FROM - 1;

    /**
     * Screen width in pixels, read in initViews; the 1080 default applies only before that. It
     * sizes the grid cards and the room left for item names.
     */
    int widthPixels = 1080;
    /**
     * Category id sent with every live-list request; set from the flagged menu entry in
     * onMenuResult or from a tapped entry in setMenuSelected.
     */
    int typeid = 0;
    /**
     * True while a category change is loading; it stops the refresh listener from posting a second
     * request and is cleared when a live-list load finishes or is skipped for lack of network.
     */
    boolean menuChanged = false;
    /**
     * Entries currently shown in the tag grid, built by setMenuShow from menulist and handed to
     * MenuAdapter by reference; besides tags it may hold one toggle entry with typeid -1.
     */
    List<MenuObject> menu_catage = new ArrayList<>();

    //登录
    private static final int  REQUEST_LOGIN = 1;
    /**
     * Time of the last tap on a grid item, used by setLivePlay to ignore taps within one second; 0
     * means no tap yet.
     */
    private long mLastClickTime=0;

    public FragmentHot() {}

    public static FragmentHot newInstance(int position) {
        FragmentHot f = new FragmentHot();
        f.setForceLoad(true, 1000);
        return f;
    }

    /**
     * Hands ScrollAbleFragment the ScrollableLayout, which stays null until initViews runs.
     */
    @Override
    public View getScrollableView() {
        return scrollableLayout;
    }

    /**
     * Inflates the layout, registers the receiver and wires the refresh layout; no data is
     * requested here, that starts in initData.
     */
    @Override
    protected View initViews(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_hot, null);
        baseActivity = getActivity();
        widthPixels = baseActivity.getResources().getDisplayMetrics().widthPixels;
        appDefault = (App)baseActivity.getApplication();
        mReceiver = new BaseBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(App.MESSAGE_UPDATE_LIVE_DATA);
        filter.addAction(App.MESSAGE_UPDATE_BESPEAK_DATA);          //热门--直播预约广播
        filter.addAction(App.MESSAGE_UDERDATA_FRAGMENT_DATA);
        baseActivity.registerReceiver(mReceiver, filter);

        loadDialog = new LoadingDialog(baseActivity);
        bannerlist = new ArrayList<>();
        bespeaklist = new ArrayList<>();
        // The lists and lock are created before any request is posted; every callback below relies
        // on them being non-null.
        syncObject = new Object();
        livelist = new ArrayList<>();
        menulist = new ArrayList<>();

        scrollableLayout = (ScrollableLayout) v.findViewById(R.id.scrollableLayout);
        refreshLayout = (TwinklingRefreshLayout) v.findViewById(R.id.refreshLayout);
        bannerRecyclerView = (RecyclerViewBanner)v.findViewById(R.id.bannerRecyclerView);
        bespeakRecyclerView = (BespeakRecyclerView)v.findViewById(R.id.bespeakRecyclerView);
        menuGridView = (WrapGridView) v.findViewById(R.id.menuGridView);
        scrollableGridView = (ScrollableGridView) v.findViewById(R.id.scrollableGridView);
        loadImage = (ImageView)v.findViewById(R.id.loadImage);

        dataLayout = (LinearLayout) v.findViewById(R.id.dataLayout);
        dataLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        dataLayout.setPadding(0,100,0,0);
        dataText = (TextView) v.findViewById(R.id.dataText);
        dataLayout.setBackgroundColor(baseActivity.getResources().getColor(R.color.font_base_white));

        networkLayout = (LinearLayout) v.findViewById(R.id.networkLayout);
        networkBttn = (TextView) v.findViewById(R.id.networkBttn);
        networkLayout.setBackgroundColor(baseActivity.getResources().getColor(R.color.font_base_white));

        LoadingHView header = new LoadingHView(baseActivity);
        refreshLayout.setHeaderView(header);
        refreshLayout.setFloatRefresh(false);

        LoadingView loadingView = new LoadingView(baseActivity);
        refreshLayout.setBottomView(loadingView);
        // Pulling down reloads page one unless a category change has already posted its own
        // request; pulling up appends the page after curr_page.
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                if(!menuChanged)
                    getHotData(true);
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                getHotData(false);
            }
        });

        // The offline panel's retry button starts a refresh, which runs the same onRefresh path as
        // a pull.
        networkBttn .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshLayout.startRefresh();
            }
        });

        return v;
    }

    @Override
    public void initVariables(Bundle bundle) {

    }

    /**
     * The menu request goes first because its response chooses typeid; onMenuResult then starts
     * the first live-list load.
     */
    @Override
    protected void initData() {
        getMenuData();
    }

    /**
     * Handles a tap on a tag. The toggle entry (typeid -1) only regrows menu_catage: the title
     * "展开" means the grid is collapsed, so it expands; any other title collapses it. Any other
     * entry becomes the only flagged one among the shown entries, which are the same objects held
     * in menulist, is saved in App, and page one of its category is loaded.
     */
    private void setMenuSelected(MenuObject data){
        if(data.typeid == -1){
            setMenuShow(menulist, data.title.equals("展开"));
            menuAdapter.updateMenuAdapter(menu_catage);
        }else {
            for(MenuObject object : menu_catage){
                object.isdefault = data.typeid == object.typeid ? 1 : 0;
            }
            menuAdapter.updateMenuAdapter(menu_catage);

            typeid = data.typeid;
            appDefault.setHotLiveTag(typeid);
            // menuChanged is set before startRefresh so the listener's onRefresh skips getHotData;
            // the direct call below is the one that loads the new category.
            menuChanged = true;
            refreshLayout.startRefresh();
            getHotData(true);
        }
    }

    /**
     * With more than five tags, collapsed mode keeps the first four and appends the toggle, while
     * expanded mode puts the toggle at position four and keeps every tag. Example with seven tags:
     * collapsed gives four tags plus "展开" (5 entries); expanded gives four tags, "收起", then the
     * other three (8 entries). Five or fewer tags are copied with no toggle.
     */
    private void setMenuShow(List<MenuObject> menulist, boolean isAll){
        menu_catage.clear();
        if(menulist.size() > 5){
            for(int index = 0; index < menulist.size(); index++){
                MenuObject data = menulist.get(index);
                // The typeid check keeps a second toggle out when menulist itself has a -1 entry
                // at index four.
                if(index == 4 && data.typeid != -1)
                    menu_catage.add(new MenuObject(-1, isAll ? "收起" : "展开", 0));
                if(isAll || index < 4)
                    menu_catage.add(data);
                else
                    break;
            }
        }else
            menu_catage.addAll(menulist);
    }

    /**
     * Undoes the registration made in initViews; without it the receiver would stay registered
     * with the activity after this fragment is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        baseActivity.unregisterReceiver(mReceiver);
    }

    /***获取菜单数据****/
    public void getMenuData(){
        // Posts type 0 with the user's id and token, or empty strings when nobody is logged in.
        // Offline it only shows a toast, and since the first live-list load is started from
        // onMenuResult, nothing loads until a refresh or a later menu request.
        if(!isAdded() || getActivity()==null){return;}
        if(!RegHelper.isNetwork(baseActivity)){
            Toast.makeText(baseActivity, R.string.no_network, Toast.LENGTH_SHORT).show();
            return;
        }

        JSONObject json = new JSONObject();
        UserData userData = appDefault.getUserData();
        try {
            json.put("userid", userData == null ? "" : userData.getUserid());
            json.put("token", userData == null ? "" : userData.getToken());
            json.put("type", 0);
        }catch (Exception e){
            e.printStackTrace();
        }

        HttpRequest.getInstance().executePost(false, Constants.API_HOME_BANNER_MENU, json, new HttpRequest.ResultListener() {
            @Override
            public void onRightResult(String result) {
                onMenuResult(result);
            }

            @Override
            public void onErrorResult(String msg) {
                onMenuResult(null);
            }
        });
    }

    /**
     * Parses the menu response into bannerlist, bespeaklist and menulist, updates each section,
     * then loads page one of the live list. On a network error, a JSON error or a non-zero
     * error_code the three lists stay cleared, no view is touched and no live load is started.
     */
    public void onMenuResult(String result){
        // Responses can arrive after the fragment is detached; this guard stops them from reaching
        // views or resources then.
        if(!isAdded() || getActivity()==null){return;}
        int error_code = -1;
        String message, talkMsg = "";
        int banners_carousel = 0;
        String bannerArray = "";
        String bespeakArray = "";
        String menuArray = "";
        boolean isShowMenu = false;

        // The lists are cleared before parsing, so after a failed response they stay empty until
        // the next success.
        bannerlist.clear();
        bespeaklist.clear();
        menulist.clear();
        try {
            JSONObject json = new JSONObject(result);
            Log.e("---", "FragmentHot "+result);
            error_code = json.getInt("error_code");
            message = RegHelper.getJSONString(json, "message");
            if(error_code == 0) {
                json = json.getJSONObject("data");
                talkMsg = RegHelper.getJSONString(json, "talkMsg");
                banners_carousel = RegHelper.getJSONInt(json, "banners_carousel");
                bannerArray = RegHelper.getJSONArrayText(json, "banners");
                bespeakArray = RegHelper.getJSONArrayText(json, "yuyue_list");
                menuArray = RegHelper.getJSONArrayText(json, "tag_live");
                JSONArray array1 = new JSONArray(bannerArray);
                for(int index = 0; index < array1.length(); index++){
                    JSONObject jsonChild = array1.getJSONObject(index);
                    int id = RegHelper.getJSONInt(jsonChild, "id");
                    int type = RegHelper.getJSONInt(jsonChild, "type");
                    String pic = RegHelper.getJSONString(jsonChild, "pic");
                    String url = RegHelper.getJSONString(jsonChild, "url");
                    String title = RegHelper.getJSONString(jsonChild, "title");
                    int isneedlogin = RegHelper.getJSONInt(jsonChild, "isneedlogin");
                    int isshare = RegHelper.getJSONInt(jsonChild, "isshare");
                    int banner_closed = RegHelper.getJSONInt(jsonChild, "banner_closed");
                    bannerlist.add(new BannerObject(id, type, pic, url, title, isneedlogin, isshare, banner_closed));
                }

                JSONArray array2 = new JSONArray(bespeakArray);
                for(int index = 0; index < array2.length(); index++){
                    JSONObject jsonChild = array2.getJSONObject(index);
                    int liveid = RegHelper.getJSONInt(jsonChild, "liveid");
                    int uid = RegHelper.getJSONInt(jsonChild, "uid");
                    String username = RegHelper.getJSONString(jsonChild, "username");
                    String nickname = RegHelper.getJSONString(jsonChild, "nickname");
                    String picurl = RegHelper.getJSONString(jsonChild, "picurl");
                    String idiograph = RegHelper.getJSONString(jsonChild, "idiograph");
                    int booking = RegHelper.getJSONInt(jsonChild, "booking");
                    int booking_nums = RegHelper.getJSONInt(jsonChild, "booking_nums");
                    bespeaklist.add(new BespeakObject(liveid, uid, username, nickname, picurl, idiograph, booking, booking_nums));
                }

                JSONArray array3 = new JSONArray(menuArray);
                // The tag saved in App decides the selection: a tag whose typeid matches gets
                // isdefault 1 and every other tag 0; only when the saved tag is -1 are the
                // server's isdefault flags kept. isShowMenu is true when the matching tag sits at
                // index four or later, e.g. index 6, so the grid opens expanded to show it.
                int tag = appDefault.getHotLiveTag();
                for(int index = 0; index < array3.length(); index++){
                    JSONObject jsonChild = array3.getJSONObject(index);
                    // This local typeid shadows the field; the field is set only after all tags
                    // are parsed.
                    int typeid = RegHelper.getJSONInt(jsonChild, "typeid");
                    String title = RegHelper.getJSONString(jsonChild, "title");
                    int isdefault = RegHelper.getJSONInt(jsonChild, "isdefault");
                    MenuObject object = tag == typeid ? new MenuObject(typeid, title, 1) : tag != -1 ? new MenuObject(typeid, title, 0) : new MenuObject(typeid, title, isdefault);
                    menulist.add(object);
                    if(tag == typeid)
                        isShowMenu = index < 4 ? false : true;
                }
            }
        } catch (Exception e) {
            error_code = -1;
            e.printStackTrace();
            message = getResources().getString(result == null ? R.string.network_exception : R.string.json_exception);
        }

        if(error_code == 0) {
            // A section is hidden whenever its list is empty, even when its cached text is
            // unchanged.
            bannerRecyclerView.setVisibility(bannerlist.size() > 0 ? View.VISIBLE : View.GONE);
            // Rebuilds the banner strip only for new, non-empty text; banners_carousel 1 turns on
            // indicator play, and each slot is bound through setBannerClick.
            if(!bannerArray.equals(bannerJson) && bannerlist.size() > 0){
                bannerJson = bannerArray;
                bannerRecyclerView.isShowIndicatorPoint(true);
                bannerRecyclerView.isShowIndicatorPlay(banners_carousel == 1 ? true : false);
                bannerRecyclerView.setRvBannerDatas(bannerlist);
                bannerRecyclerView.setOnSwitchRvBannerListener(new RecyclerViewBanner.OnSwitchRvBannerListener() {
                    @Override
                    public void switchBanner(int position, ImageView bannerImage) {
                        setBannerClick(position, bannerImage);
                    }
                });
            }

            bespeakRecyclerView.setVisibility(bespeaklist.size() > 0 ? View.VISIBLE : View.GONE);
            // Same rule for the reservation strip; each card is bound through setBespeakData.
            if(!bespeakArray.equals(bespeakJson) && bespeaklist.size() > 0){
                bespeakJson = bespeakArray;
                bespeakRecyclerView.isShowIndicatorPlay(true);
                bespeakRecyclerView.setBespeakData(bespeaklist);
                bespeakRecyclerView.setOnSwitchRvBespeakListener(new BespeakRecyclerView.OnSwitchRvBespeakListener() {
                    @Override
                    public void switchBanner(int position, View convertView) {
                        setBespeakData(position, convertView);
                    }
                });
            }
            menuGridView.setVisibility(menulist.size() > 0 ? View.VISIBLE : View.GONE);
            // The loop does not stop at the first flagged tag, so the last one flagged sets
            // typeid. If none is flagged, the first tag is selected, and every tag sharing its
            // typeid is flagged with it.
            boolean isSelected = false;
            for(MenuObject object : menulist){
                if(object.isdefault == 1){
                    typeid = object.typeid;
                    isSelected = true;
                }
            }
            if(!isSelected && menulist.size() > 0){
                MenuObject menuObject = menulist.get(0);
                for(MenuObject object : menulist){
                    if(object.typeid == menuObject.typeid){
                        object.isdefault = 1;
                        typeid = object.typeid;
                    }else
                        object.isdefault = 0;
                }
            }
            // The grid adapter is rebuilt only when the tag text changes. With fewer than five
            // tags the column count equals the tag count, e.g. three tags give three columns;
            // otherwise the layout's own column count stays.
            if(!menuArray.equals(menuJson) && menulist.size() > 0){
                menuJson = menuArray;
                setMenuShow(menulist, isShowMenu);
                if(menulist.size() < 5)
                    menuGridView.setNumColumns(menulist.size());
                menuAdapter = new MenuAdapter(baseActivity, menu_catage);
                menuGridView.setAdapter(menuAdapter);
            }
            // Starts the first page of the live list with the typeid chosen above.
            getHotData(true);
        }
    }

    /**
     * Requests one page of the live list for typeid: page PAGE_FROM when refresh is true,
     * otherwise curr_page + 1. Offline it ends the pull or load-more animation and clears
     * menuChanged without posting; the offline panel appears only while the list is empty, so
     * items already loaded stay visible.
     */
    private void getHotData(final boolean refresh){
        // lastRefreshTime is stamped even when the fragment is detached or offline and nothing is
        // posted.
        lastRefreshTime = System.currentTimeMillis();
        if(!isAdded() || getActivity()==null){return;}
        if(livelist.size() <= 0)
            networkLayout.setVisibility(RegHelper.isNetwork(baseActivity) ? View.GONE : View.VISIBLE);
        if(!RegHelper.isNetwork(baseActivity)){
            if(refresh)
                refreshLayout.finishRefreshing();
            else
                refreshLayout.finishLoadmore();
            menuChanged = false;
            return;
        }

        // Cancelling the previous request and choosing load_page happen under syncObject, and both
        // callbacks take the same lock before applying a response.
        synchronized (syncObject) {
            if(mRequest != null)
                mRequest.cancle();
            // Example: with curr_page 2 a load-more sets load_page to 3, while a refresh sets 1
            // whatever curr_page is.
            load_page = refresh ? PAGE_FROM : (curr_page + 1);
            JSONObject json = new JSONObject();
            UserData userData = appDefault.getUserData();
            try {
                json.put("userid", userData == null ? "" : userData.getUserid());
                json.put("token", userData == null ? "" : userData.getToken());
                json.put("typeid", typeid);
                json.put("page", load_page);
            } catch (Exception e) {
                e.printStackTrace();
            }

            mRequest = HttpRequest.getInstance().executePost(false, Constants.API_HOME_FIRST_LIVE, json, new HttpRequest.ResultListener() {
                @Override
                public void onRightResult(String result) {
                    synchronized (syncObject) {
                        onHotResult(result, refresh);
                    }
                }

                @Override
                public void onErrorResult(String msg) {
                    synchronized (syncObject) {
                        onHotResult(null, refresh);
                    }
                }
            });
        }
    }

    /**
     * Applies a live-list response while holding syncObject. On success a refresh replaces the
     * list and a load-more appends to it, and curr_page becomes load_page only then, so a failed
     * load-more asks for the same page next time. The animation is ended and menuChanged cleared
     * on success and failure alike.
     */
    private void onHotResult(String result, boolean refresh){
        if(!isAdded() || getActivity()==null){return;}
        // Drops a response for a page already applied: once page 3 succeeds curr_page is 3, so
        // another response with load_page 3 fails both tests (3 is neither 1 nor 4) and is
        // ignored. Page-one responses always pass.
        if(load_page != PAGE_FROM && load_page!= (curr_page + 1))
            return;
        int error_code = -1;
        String message;
        try {
            JSONObject json = new JSONObject(result);
            error_code = json.getInt("error_code");
            message = RegHelper.getJSONString(json, "message");
            if(error_code == 0) {
                // The list is cleared only once error_code is 0, so a network or server failure on
                // refresh keeps the previous items.
                if (refresh) livelist.clear();
                JSONArray array = new JSONArray(RegHelper.getJSONArrayText(json, "data"));
                for (int index = 0; index < array.length(); index++) {
                    JSONObject jsonChild = array.getJSONObject(index);
                    int liveid = RegHelper.getJSONInt(jsonChild, "liveid");
                    int uid = RegHelper.getJSONInt(jsonChild, "uid");
                    String name = RegHelper.getJSONString(jsonChild, "name");
                    String username = RegHelper.getJSONString(jsonChild, "username");
                    String nickname = RegHelper.getJSONString(jsonChild, "nickname");
                    String picurl = RegHelper.getJSONString(jsonChild, "picurl");
                    String title = RegHelper.getJSONString(jsonChild, "title");
                    String file_id = RegHelper.getJSONString(jsonChild, "file_id");
                    String groupid = RegHelper.getJSONString(jsonChild, "groupid");
                    String play_url = RegHelper.getJSONString(jsonChild, "play_url");
                    String frontcover = RegHelper.getJSONString(jsonChild, "frontcover");
                    String location = RegHelper.getJSONString(jsonChild, "location");
                    String create_time = RegHelper.getJSONString(jsonChild, "create_time");
                    int viewer_count = RegHelper.getJSONInt(jsonChild, "viewer_count");
                    int type = RegHelper.getJSONInt(jsonChild, "type");
                    String guanchan_number = RegHelper.getJSONString(jsonChild, "guanchan_number");
                    int screen_mode = RegHelper.getJSONInt(jsonChild, "screen_mode");
                    livelist.add(new LiveData(liveid, uid, name, username, nickname, picurl, title, file_id, groupid, play_url, frontcover, location, create_time, viewer_count, type, guanchan_number, screen_mode));
                }
                // Passes the number of items in this page to the refresh layout.
                refreshLayout.finishData(array.length());
            }
        } catch (Exception e) {
            error_code = -1;
            e.printStackTrace();
            message = getResources().getString(result == null ? R.string.network_exception : R.string.json_exception);
        }

        if(refresh)
            refreshLayout.finishRefreshing();
        else
            refreshLayout.finishLoadmore();
        menuChanged = false;
        if(error_code == 0) {
            // The empty-data panel depends on the whole list, not on this page, so an empty last
            // page on load-more keeps it hidden.
            dataLayout.setVisibility(livelist.size() > 0 ? View.GONE : View.VISIBLE);
            // The adapter is created once; later pages hand it the same list and notify it.
            if(liveAdapter == null){
                liveAdapter = new HotAdapter(LayoutInflater.from(baseActivity), livelist);
                scrollableGridView.setAdapter(liveAdapter);
            }else
                liveAdapter.updateAdapter(livelist);
            scrollableLayout.getHelper().setCurrentScrollableContainer(scrollableGridView);
            curr_page = load_page;
        }
    }

    /**
     * When the REQUEST_LOGIN result arrives, a refresh reloads the list with the userid and token
     * now held in App.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == REQUEST_LOGIN){
            refreshLayout.startRefresh();
        }
    }

    /**
     * Binds one banner slot. position is taken modulo the list size, so slot indexes past the end
     * wrap: with 3 banners, position 7 shows banner 1. The click handler reads bannerlist again at
     * click time, so it acts on whatever banner sits at that index then.
     */
    private void setBannerClick(final int position, ImageView bannerImage){
        if(bannerlist == null || bannerlist.size() == 0)
            return;
        final BannerObject data = bannerlist.get(position % bannerlist.size());
        TCUtils.showSquarepicWithUrlFit(baseActivity, bannerImage, data.pic, R.drawable.banner_bg);
        bannerImage .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BannerObject data = bannerlist.get(position % bannerlist.size());
                UserData userData = appDefault.getUserData();
                // Banner id 0 opens the event list with fromtype 1; a positive id opens the web
                // page, but when isneedlogin is 1 and nobody is logged in it opens login instead;
                // negative ids do nothing.
                if (data.id == 0) {
                    Intent intent = new Intent(baseActivity, EventListPage.class);
                    intent.putExtra("fromtype", 1);
                    intent.putExtra("bannerid", data.id);
                    baseActivity.startActivity(intent);
                } else if (data.id > 0) {
                    if (data.isneedlogin == 1 && userData == null) {
                        Intent intent = new Intent(baseActivity, LoginPage.class);
                        startActivity(intent);
                    } else {
                        AppUtils.onUmengEvent(getContext(), "hot_banner", "title", data.title);
                        Intent intent = new Intent(baseActivity, WebViewPage.class);
                        intent.putExtra("id", data.id);
                        intent.putExtra("title", data.title);
                        intent.putExtra("url", data.url);
                        intent.putExtra("isneedlogin", data.isneedlogin);
                        intent.putExtra("isshare", data.isshare);
                        intent.putExtra("banner_closed", data.banner_closed);
                        startActivity(intent);
                    }
                }
            }
        });
    }

    /********快开始啦***********/
    private void setBespeakData(final int position, View convertView){
        // Binds one reservation card, wrapping position modulo the list size as banners do.
        // Tapping the card needs a login and opens the reservation list for liveid; tapping the
        // button posts a booking only when booking is not 1, so this button never cancels a
        // booking.
        if(bespeaklist == null || bespeaklist.size() == 0)
            return;

        ImageView trailerPhoto = (ImageView)convertView.findViewById(R.id.trailerPhoto);
        TextView  trailerName = (TextView)convertView.findViewById(R.id.trailerName);
        TextView  trailerDescribe = (TextView)convertView.findViewById(R.id.trailerDescribe);
        TextView  viewsText = (TextView)convertView.findViewById(R.id.viewsText);
        TextView  bespeakText = (TextView)convertView.findViewById(R.id.bespeakText);

        final BespeakObject data = bespeaklist.get(position % bespeaklist.size());
        TCUtils.showCirclepicWithUrl(baseActivity, trailerPhoto, data.picurl, R.drawable.head_photo_default);
        trailerName.setText(data.nickname);
        trailerDescribe.setText(data.idiograph);
        viewsText.setText(data.booking_nums + "人预约");
        // booking 1 shows the booked label and selected state; the count text is booking_nums
        // followed by a fixed suffix.
        bespeakText.setText(data.booking == 1 ? "已预约" : "预约");
        bespeakText.setSelected(data.booking == 1 ? true : false);
        convertView .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserData userData = appDefault.getUserData();
                if(userData == null){
                    Intent intent = new Intent(baseActivity, LoginPage.class);
                    startActivity(intent);
                }else{
                    Intent intent = new Intent(baseActivity, BespeakListPage.class);
                    intent.putExtra("liveid", data.liveid);
                    startActivity(intent);
                }
            }
        });
        bespeakText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserData userData = appDefault.getUserData();
                if(userData == null){
                    Intent intent = new Intent(baseActivity, LoginPage.class);
                    startActivity(intent);
                }else{
                    if(data.booking != 1)
                        setBesData(data);
                }
            }
        });
    }

    //热门界面--直播设置
    private void setTextViewShow(TextView nameText, TextView viewsText, LiveData data){
       // Fits the name beside the viewer-count text. The room for it is widthPixels * 339 * 2 /
       // 750 minus 150 minus the count text's width: widthPixels 1080 gives 732240 / 750 = 976 in
       // integer math, and a 120-pixel count leaves 706 pixels. A wider name is cut at the first
       // prefix whose width reaches that limit and followed by "...".
       nameText.setText("");
       viewsText.setText(data.viewer_count + (data.type == 0 ? "人观看" : "人已看"));
       TextPaint vPaint = viewsText.getPaint();
       float vWidth = vPaint.measureText(data.viewer_count + (data.type == 0 ? "人观看" : "人已看"));
       float maxWidth = (widthPixels * 339 * 2 / 750) - (150 + vWidth);
       TextPaint mPaint = nameText.getPaint();
       if(mPaint.measureText(data.name) <= maxWidth){
           nameText.setText(data.name);
       }else{
           for(int index = 0; index < data.name.length(); index++){
               if(mPaint.measureText(data.name, 0, index) >= maxWidth){
                   nameText.setText(data.name.substring(0, index)+"...");
                   break;
               }
           }
           // The loop only measures prefixes shorter than the whole name, so it ends without a cut
           // when only the full name crosses the limit; the text is then still empty, and names of
           // up to 12 characters are shown whole while longer ones are cut to 11 characters plus
           // "...".
           if(TextUtils.isEmpty(nameText.getText().toString())){
               if(TextUtils.isEmpty(data.name)){
                   nameText.setText(data.name);
               }else
                   nameText.setText(data.name.length() <= 12 ? data.name : data.name.substring(0, 11)+"...");
           }
       }
   }

    /**
     * Opens the player for a live item (type 0) or the replay screen for any other type, passing
     * its ids, cover, play URL and screen mode; replay also gets file_id. Offline it only shows a
     * toast.
     */
    private void setLivePlay(LiveData data){
        if (!RegHelper.isNetwork(baseActivity)) {
            Toast.makeText(getContext(), R.string.no_network, Toast.LENGTH_SHORT).show();
            return;
        }

        if(data != null){
            // A tap opens a screen only if it is the first or comes more than 1000 ms after the
            // previous one; mLastClickTime is updated for every tap with data, so a tap at 800 ms
            // and another 800 ms later are both ignored.
            if (0 == mLastClickTime || System.currentTimeMillis() - mLastClickTime > 1000 ) {

                if(data.type == 0) { //直播
                    AppUtils.onUmengEvent(getContext(), "live_entrance", "enter_name", "热门");
                    Intent intent = new Intent(baseActivity, LivePlayerActivity.class);
                    intent.putExtra("pusher_id", data.liveid);
                    intent.putExtra("cover_pic", data.frontcover);
                    intent.putExtra("group_id", data.groupid);
                    intent.putExtra("play_url", data.play_url);
                    intent.putExtra("screen_mode", data.screen_mode);
                    startActivity(intent);
                }else{
                    AppUtils.onUmengEvent(getContext(), "live_playback", "enter_name", "热门");
                    Intent intent = new Intent(baseActivity, LiveReplayActivity.class);
                    intent.putExtra("pusher_id", data.liveid);
                    intent.putExtra("cover_pic", data.frontcover);
                    intent.putExtra("group_id", data.groupid);
                    intent.putExtra("file_id", data.file_id);
                    intent.putExtra("play_url", data.play_url);
                    intent.putExtra("screen_mode", data.screen_mode);
                    startActivity(intent);
                }
            }
            mLastClickTime= System.currentTimeMillis();
        }
    }

    /***预约请求***/
    public void setBesData(final BespeakObject data){
        // Posts the card's current booking flag for liveid with the user's credentials while the
        // loading dialog shows; onBesResult dismisses it whatever the outcome.
        if (!RegHelper.isNetwork(baseActivity)) {
            Toast.makeText(baseActivity, R.string.no_network, Toast.LENGTH_SHORT).show();
            return;
        }

        loadDialog.setLoadingMsg("提交中...");
        loadDialog.show();
        JSONObject json = new JSONObject();
        UserData userData = appDefault.getUserData();
        try {
            json.put("userid", userData == null ? "" : userData.getUserid());
            json.put("token", userData == null ? "" : userData.getToken());
            json.put("liveid", data.liveid);
            json.put("flag", data.booking);
        }catch (Exception e){
            e.printStackTrace();
        }

        HttpRequest.getInstance().executePost(false, Constants.API_BOOKING_LEAV_BTN, json, new HttpRequest.ResultListener() {
            @Override
            public void onRightResult(String result) {
                onBesResult(result, data);
            }

            @Override
            public void onErrorResult(String msg) {
                onBesResult(null, data);
            }
        });
    }

    /**
     * On error_code 0 it shows the server message and hands App.updateBespeakData the flipped
     * state: booking 0 with 5 bookings becomes 1 with 6, and booking 1 with 5 becomes 0 with 4.
     * bespeaklist is not edited here; it changes only when a MESSAGE_UPDATE_BESPEAK_DATA broadcast
     * reaches the receiver. error_code 2 clears the stored user and opens login before the message
     * toast.
     */
    public void onBesResult(String result, BespeakObject data){
        loadDialog.dismiss();
        int error_code = -1;
        String message;
        try {
            JSONObject json = new JSONObject(result);
            error_code = json.getInt("error_code");
            message = RegHelper.getJSONString(json, "message");
        } catch (Exception e) {
            error_code = -1;
            e.printStackTrace();
            message = baseActivity.getResources().getString(result == null ? R.string.network_exception : R.string.json_exception);
        }

        if(error_code == 0) {
            Toast.makeText(baseActivity, message, Toast.LENGTH_SHORT) .show();
            appDefault.updateBespeakData(data.liveid, data.booking == 1 ? 0 : 1, data.booking == 1 ? (data.booking_nums - 1) : (data.booking_nums + 1));
        }else {
            if(error_code == 2){
                appDefault.setUserData(null);
                Intent intent = new Intent(baseActivity, LoginPage.class);
                startActivity(intent);
            }
            Toast.makeText(baseActivity, message, Toast.LENGTH_SHORT) .show();
        }
    }

    //广播
    class BaseBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The list is walked from the end so removing an item does not skip the one after it.
            // live_type 1 removes every item with that liveid; any other value overwrites its
            // viewer_count. A liveid of 0 or an empty list changes nothing.
            if(intent.getAction().equals(App.MESSAGE_UPDATE_LIVE_DATA)) {  //热门界面回复
                int liveid = intent.getIntExtra("liveid", 0);
                int viewer_count = intent.getIntExtra("viewer_count", 0);
                int live_type = intent.getIntExtra("live_type", 0);
                if(liveid == 0 || livelist == null || livelist.size() <= 0)
                    return;
                for(int index = livelist.size() - 1; index >= 0; index--){
                    LiveData data = livelist.get(index);
                    if(liveid == data.liveid){
                        if(live_type == 1)
                            livelist.remove(data);
                        else
                            data.viewer_count = viewer_count;
                    }
                }
                dataLayout.setVisibility(livelist.size() > 0 ? View.GONE : View.VISIBLE);
                liveAdapter.updateAdapter(livelist);
            }
            if(intent.getAction().equals(App.MESSAGE_UPDATE_BESPEAK_DATA)) {//快开始界面回复
                int liveid = intent.getIntExtra("liveid", 0);
                int booking = intent.getIntExtra("booking", 0);
                int booking_nums = intent.getIntExtra("booking_nums", 0);
                if(bespeaklist == null || bespeaklist.size() <= 0)
                    return;
                // Clearing bespeakJson makes the next menu response rebind the reservation strip
                // even if the server text is unchanged, since the local items were edited in
                // place.
                bespeakJson = "";
                for(BespeakObject data : bespeaklist){
                    if(liveid == data.liveid){
                        data.booking = booking;
                        data.booking_nums = booking_nums;
                    }
                }
                if(bespeakRecyclerView != null)
                    bespeakRecyclerView.setBespeakData(bespeaklist);
            }
            // Only fragmentId "FragmentFirst" with pageId "UpdateHot" reloads. The banner and
            // reservation caches are cleared so both strips are rebuilt, while menuJson is kept,
            // so the tag grid is rebuilt only if its text changed.
            if(intent.getAction().equals(App.MESSAGE_UDERDATA_FRAGMENT_DATA)){
                String fragmentId = intent.getExtras().getString("fragmentId");
                String pageId = intent.getExtras().getString("pageId");
                if(fragmentId.equals("FragmentFirst") && pageId.equals("UpdateHot")){
                    bannerJson = "";
                    bespeakJson = "";
                    getMenuData();
                }
            }
        }
    }

    /*** 热门界面直播数据**/
    public class LiveData {
        /**
         * One grid item as parsed in onHotResult; type 0 opens the live player and any other value
         * the replay screen, and the receiver changes viewer_count in place or removes the item.
         */
        int liveid = 0;
        int uid = 0;
        String name = "";
        String username = "";
        String nickname = "";
        String picurl = "";
        String title = "";
        String file_id = "";
        String groupid = "";
        String play_url = "";
        String frontcover = "";
        String location = "";
        String create_time = "";
        int viewer_count = 0;
        int type = 0;
        String guanchan_number = "";
        int screen_mode = 0;

        public LiveData(int liveid, int uid, String name, String username, String nickname, String picurl, String title, String file_id, String groupid, String play_url, String frontcover, String location, String create_time, int viewer_count, int type, String guanchan_number, int screen_mode) {
            this.liveid = liveid;
            this.uid = uid;
            this.name = name;
            this.username = username;
            this.nickname = nickname;
            this.picurl = picurl;
            this.title = title;
            this.file_id = file_id;
            this.groupid = groupid;
            this.play_url = play_url;
            this.frontcover = frontcover;
            this.location = location;
            this.create_time = create_time;
            this.viewer_count = viewer_count;
            this.type = type;
            this.guanchan_number = guanchan_number;
            this.screen_mode = screen_mode;
        }
    }

    //热门界面直播Adapter
    class HotAdapter extends BaseAdapter {
        /**
         * datalist is the fragment's livelist object itself, as passed from onHotResult.
         */
        LayoutInflater inflater;
        List<LiveData> datalist;

        public HotAdapter(LayoutInflater inflater, List<LiveData> datalist) {
            this.inflater = inflater;
            this.datalist = datalist;
        }

        public void updateAdapter(List<LiveData> datalist){
            this.datalist = datalist;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return datalist.size();
        }

        @Override
        public Object getItem(int position) {
            return datalist.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses the holder stored in the row's tag. A new row sizes its card to 335/750 by
         * 236/750 of widthPixels, e.g. 482 by 339 pixels at width 1080. Every bind replaces the
         * click listener so a recycled row opens its current item.
         */
        @Override
        public View getView(int position, View convertView, final ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder =  new ViewHolder();
                convertView = inflater.inflate(R.layout.item_fragment_hot, null);
                holder.cardView = (CardView)convertView.findViewById(R.id.cardView);
                holder.coverImage = (ImageView)convertView.findViewById(R.id.coverImage);
                holder.liveStatusText = (TextView)convertView.findViewById(R.id.liveStatusText);
                holder.nameText = (TextView)convertView.findViewById(R.id.nameText);
                holder.viewsText = (TextView)convertView.findViewById(R.id.viewsText);
                holder.cardView.setLayoutParams(new LinearLayout.LayoutParams(widthPixels*335/750, widthPixels*236/750));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final LiveData data = datalist.get(position);
            TCUtils.showSquarepicWithUrlFit(baseActivity, holder.coverImage, data.frontcover, R.drawable.tencent_video_base_picture);        //正方形图片设置
            holder.liveStatusText.setText(data.type == 0 ? "直播中" : "回放");
            setTextViewShow(holder.nameText, holder.viewsText, data);
            convertView .setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setLivePlay(data);
                }
            });
            return convertView;
        }

        private class ViewHolder{
            CardView cardView;
            ImageView coverImage;
            TextView liveStatusText;
            TextView nameText;
            TextView viewsText;
        }
    }

    //热门界面Banner
    class BannerObject{
        /**
         * Banner fields as parsed in onMenuResult; setBannerClick sends id 0 and positive ids to
         * different screens.
         */
        int id = 0;
        int type = 0;
        String pic = "";
        String url = "";
        String title = "";
        int isneedlogin = 0;
        int isshare = 0;
        int banner_closed = 0;

        public BannerObject(int id, int type, String pic, String url, String title, int isneedlogin, int isshare, int banner_closed) {
            this.id = id;
            this.type = type;
            this.pic = pic;
            this.url = url;
            this.title = title;
            this.isneedlogin = isneedlogin;
            this.isshare = isshare;
            this.banner_closed = banner_closed;
        }
    }

    //热门界面Menu
    class MenuObject {
        /**
         * typeid -1 marks the toggle entry made by setMenuShow; isdefault 1 marks the selected
         * category.
         */
        int typeid = 0;
        String title = "";
        int isdefault = 0;

        public MenuObject(int typeid, String title, int isdefault){
            this.typeid = typeid;
            this.title = title;
            this.isdefault = isdefault;
        }
    }

    //热门界面Menu Adapter
    class MenuAdapter extends BaseAdapter {
        /**
         * menuslist is menu_catage itself, so setMenuShow's changes show up on the next notify.
         */
        Context mContext;
        List<MenuObject> menuslist;

        public MenuAdapter(Context mContext, List<MenuObject> menulist){
            this.mContext = mContext;
            this.menuslist = menulist;
        }

        public void updateMenuAdapter(List<MenuObject> menulist){
            this.menuslist = menulist;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return menuslist.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * A row is selected when isdefault is 1; the status image appears only for the toggle
         * entry and is selected when its title is "收起". Every click goes to setMenuSelected with
         * the row's entry.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_menu_live, null);
            }
            final LinearLayout menuLayout = (LinearLayout) convertView.findViewById(R.id.menuLayout);
            AutoTextView menuText = (AutoTextView) convertView.findViewById(R.id.menuText);
            ImageView statuImage = (ImageView)convertView.findViewById(R.id.statuImage);

            final MenuObject data = menuslist.get(position);
            menuLayout.setSelected(data.isdefault == 1 ? true : false);
            menuText.setText(data.title);
            statuImage.setVisibility(data.typeid == -1 ? View.VISIBLE : View.GONE);
            statuImage.setSelected(data.title.equals("收起") ? true : false);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setMenuSelected(data);
                }
            });
            return convertView;
        }
    }



}
