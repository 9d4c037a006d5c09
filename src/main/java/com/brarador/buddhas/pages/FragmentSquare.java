/*
 * Shows a paged grid of live and replay streams, filtered by a row of category tags fetched from
 * the server. initData requests the tags, and onMenuResult turns them into menulist, picks the
 * selected typeid and builds the tag grid through setMenuShow. It then calls getSquareData(true),
 * which posts the list request under syncObject and cancels any earlier one. onSquareResult
 * replaces or extends datalist and advances curr_page only on success. A broadcast receiver,
 * registered in initViews and unregistered in onDestroy, patches viewer counts or removes ended
 * entries, and tapping a card opens a player or replay screen with taps debounced to one second.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brarador.buddhas.App;
import com.brarador.buddhas.R;
import com.brarador.buddhas.ScrollAbleFragment;
import com.brarador.buddhas.UserData;
import com.brarador.buddhas.object.Constants;
import com.brarador.buddhas.object.HttpRequest;
import com.brarador.buddhas.object.HttpSubtask;
import com.brarador.buddhas.tencent.LivePlayerActivity;
import com.brarador.buddhas.tencent.LiveReplayActivity;
import com.brarador.buddhas.tencent.base.TCUtils;
import com.brarador.buddhas.tools.LiveInfo;
import com.brarador.buddhas.utils.AppUtils;
import com.brarador.buddhas.utils.RegHelper;
import com.brarador.buddhas.widget.AutoTextView;
import com.brarador.buddhas.widget.WrapGridView;
import com.brarador.buddhas.widget.twink.RefreshListenerAdapter;
import com.brarador.buddhas.widget.twink.TwinklingRefreshLayout;
import com.brarador.buddhas.widget.twink.footer.LoadingView;
import com.brarador.buddhas.widget.twink.header.LoadingHView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentSquare extends ScrollAbleFragment {
    Activity baseActivity = null;
    App appDefault = null;
    /**
     * onActivityResult restarts the list refresh whenever a result with this request code comes
     * back.
     */
    private static final int REQUEST_LOGIN = 1;
    BaseBroadcastReceiver mReceiver = null;

    WrapGridView menuGridView = null;
    TwinklingRefreshLayout refreshLayout = null;
    GridView gridView = null;
    ImageView loadImage = null;

    LinearLayout dataLayout = null;
    TextView dataText = null;
    LinearLayout networkLayout = null;
    TextView networkBttn = null;

    /**
     * The one list shared by SquareAdapter and the receiver: a refresh clears it in place and a
     * load-more appends to it, so the adapter sees both without needing a new list.
     */
    List<LiveInfo> datalist = null;
    SquareAdapter mAdapter = null;
    List<MenuObject> menulist = null;
    MenuAdapter menuAdapter = null;
    /**
     * Raw tag_live array text that the tag grid was last built from; onMenuResult compares against
     * it so the grid is rebuilt only when the server's text changes.
     */
    String menuJson = "";

    HttpSubtask mRequest;
    /**
     * Lock around issuing a request, replacing mRequest and handling its result, so a
     * cancel-and-reissue cannot interleave with a callback updating load_page or datalist.
     */
    Object syncObject;
    /**
     * PAGE_FROM is the first page number; load_page is the page being requested and curr_page the
     * last page that loaded successfully. Both start at 0, meaning nothing loaded yet.
     */
    int PAGE_FROM = 1;
    int load_page = PAGE_FROM - 1;
    int curr_page = PAGE_FROM - 1;
    int PAGE_SIZE = 10;
    /**
     * Category sent with each list request; 0 means none chosen yet, which makes onMenuResult mark
     * the first tag as default.
     */
    int typeid = 0;
    /**
     * Replaced by the real screen width in initViews and used to size the cards and the name text;
     * 1080 only applies before then.
     */
    int widthPixels = 1080;

    /**
     * Set when a tag is tapped, so that the onRefresh triggered by startRefresh skips a second
     * request, since setMenuSelected already called getSquareData. Cleared once a response arrives
     * or the network check fails.
     */
    boolean menuChanged = false;
    /**
     * Tags actually shown by MenuAdapter: a subset of menulist plus, with more than five tags, one
     * toggle entry whose typeid is -1.
     */
    List<MenuObject> menu_catage = new ArrayList<>();

    public static FragmentSquare newInstance(int position) {
        FragmentSquare f = new FragmentSquare();
        f.setForceLoad(true, 1000);
        return f;
    }

    @Override
    public View getScrollableView() {
        return gridView;
    }

    @Override
    public void initVariables(Bundle bundle) {

    }

    @Override
    protected View initViews(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_square, null);
        baseActivity = getActivity();
        // Stored before any list item is bound; setTextViewShow and the card size in SquareAdapter
        // depend on it.
        widthPixels = baseActivity.getResources().getDisplayMetrics().widthPixels;
        appDefault = (App) baseActivity.getApplication();
        // Registered each time the view is built and unregistered only in onDestroy, so these two
        // calls must stay paired.
        mReceiver = new BaseBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(App.MESSAGE_UPDATE_LIVE_DATA);
        baseActivity.registerReceiver(mReceiver, filter);

        // The lists and the lock are created here, so getSquareData, onMenuResult and the receiver
        // must not run before initViews.
        datalist = new ArrayList<>();
        syncObject = new Object();
        menulist = new ArrayList<>();

        menuGridView = (WrapGridView) v.findViewById(R.id.menuGridView);
        refreshLayout = (TwinklingRefreshLayout) v.findViewById(R.id.refreshLayout);
        gridView = (GridView) v.findViewById(R.id.gridView);
        loadImage = (ImageView) v.findViewById(R.id.loadImage);

        dataLayout = (LinearLayout) v.findViewById(R.id.dataLayout);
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
        // Pull-down reloads page 1 and pull-up loads the next page, both through getSquareData.
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                // Skipped while a tag change is in flight, because setMenuSelected already issued
                // the page 1 request for the new typeid.
                if (!menuChanged) {
                    getSquareData(true);
                }
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                getSquareData(false);
            }
        });

        // 网络错误点击刷新按钮
        networkBttn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retries after a network error by starting the layout's refresh, which reaches
                // getSquareData through the listener above.
                refreshLayout.startRefresh();
            }
        });
        return v;
    }

    @Override
    protected void initData() {
        getMenuData();
    }

    /**
     * A tag with typeid -1 is the expand/collapse toggle: the title "展开" rebuilds with every tag,
     * any other title collapses back to four. A real tag becomes the only selected one, switches
     * typeid and reloads page 1.
     */
    private void setMenuSelected(final MenuObject data) {
        if(data.typeid == -1){
            setMenuShow(menulist,data.title.equals("展开") ? true : false);
            menuAdapter.updateMenuAdapter(menu_catage);
        } else { // 更新点击选中状态都直播类型
            // menu_catage holds the same MenuObject instances as menulist, so this marking also
            // survives a later setMenuShow rebuild; the toggle entry gets 0 unless its typeid
            // matches.
            for (MenuObject object : menu_catage) {
                object.isdefault = data.typeid == object.typeid ? 1 : 0;
            }
            menuAdapter.updateMenuAdapter(menu_catage);
            typeid = data.typeid;
            // menuChanged must be set before startRefresh so that the refresh callback does not
            // send a duplicate request.
            menuChanged = true;
            refreshLayout.startRefresh();
            getSquareData(true);
        }
    }

    /**
     * With more than five tags, shows the first four, then the toggle at position four, then the
     * rest only when isAll. For example, with 7 tags and isAll false this gives 4 tags plus "展开"
     * (5 entries); with isAll true it gives 4 tags, "收起", then tags 4 to 6 (8 entries). With five
     * or fewer tags all are shown and there is no toggle.
     */
    private void setMenuShow(List<MenuObject> menulist,boolean isAll){
        menu_catage.clear();
        if (menulist.size() > 5) { //超过五个标签时，显示四个和展开收起标签
            for (int index = 0; index < menulist.size(); index++) {
                MenuObject data = menulist.get(index);
                // The toggle goes in front of the fifth tag unless that tag itself has typeid -1.
                if(index == 4 && data.typeid != -1){
                    menu_catage.add(new MenuObject(-1, isAll?"收起":"展开", 0));
                }
                if(isAll || index<4 ) {
                    menu_catage.add(data);
                }else{
                    // Collapsed view: stops right after the toggle has been inserted at index 4.
                    break;
                }
            }
        } else {
            menu_catage.addAll(menulist);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        baseActivity.unregisterReceiver(mReceiver);
    }

    // 获取标签数据
    public void getMenuData() {
        // Network callbacks can arrive after the fragment is detached; this guard stops them from
        // touching views or resources.
        if (!isAdded() || getActivity() == null)
            return;

        if (!RegHelper.isNetwork(baseActivity)) {
            Toast.makeText(baseActivity, R.string.no_network, Toast.LENGTH_SHORT).show();
        } else {
            // 请求服务器
            JSONObject json = new JSONObject();
            try {
                json.put("type", 1);
            } catch (Exception e) {
                e.printStackTrace();
            }

            HttpRequest.getInstance().executePost(false, Constants.API_HOME_BANNER_MENU, json, new HttpRequest.ResultListener() {
                @Override
                public void onRightResult(String response) {
                    onMenuResult(response);
                }

                @Override
                public void onErrorResult(String errorMsg) {
                    // A null response marks a failed request; onMenuResult then picks the network
                    // message instead of the JSON one.
                    onMenuResult(null); // 网络问题
                }
            });
        }
    }

    // 处理服务器数据返回
    public void onMenuResult(String response) {
        if (!isAdded() || getActivity() == null)
            return;

        int error_code = -1;
        String info = "";
        String menuArray = "";
        boolean isShowMenu = false;
        // Cleared before parsing, so a failed response leaves menulist empty while menu_catage and
        // the tag grid keep their old entries.
        menulist.clear();
        try {
            JSONObject json = new JSONObject(response);
            Log.e("---", "FragmentHot " + response);
            error_code = json.getInt("error_code");
            info = RegHelper.getJSONString(json, "message");
            if (error_code == 0) {
                json = json.getJSONObject("data");
                menuArray = RegHelper.getJSONArrayText(json, "tag_live");
                JSONArray array = new JSONArray(menuArray);
                for (int index = 0; index < array.length(); index++) {
                    JSONObject jsonChild = array.getJSONObject(index);
                    int typeid = RegHelper.getJSONInt(jsonChild, "typeid");
                    String title = RegHelper.getJSONString(jsonChild, "title");
                    int isdefault = RegHelper.getJSONInt(jsonChild, "isdefault");

                    MenuObject object = new MenuObject(typeid, title, isdefault);
                    // With no category chosen yet, the first tag is forced to be the default.
                    // Otherwise the code notes whether the current typeid sits at index 4 or
                    // beyond, so that the grid opens expanded and that tag stays visible.
                    if(index == 0 && this.typeid == 0){
                        object.isdefault = 1;
                    }else if(this.typeid == typeid){
                        isShowMenu = index >= 4 ? true : false;
                    }
                    menulist.add(object);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            error_code = -1;
            // A null response means the request failed, so the network message is used; any other
            // exception here is treated as a parse error.
            info = getResources().getString(response == null ? R.string.network_exception : R.string.json_exception);
        }

        if (error_code == 0) {
            menuGridView.setVisibility(menulist.size() > 0 ? View.VISIBLE : View.GONE);
            boolean isSelected = false;
            // The loop does not break, so the last tag marked default sets typeid. For tags A(1),
            // B(0), C(1), typeid becomes C's, and this includes a first tag forced to 1 above.
            for (MenuObject object : menulist) {
                if (object.isdefault == 1) {
                    isSelected = true;
                    this.typeid = object.typeid;
                }
            }
            //没有默认选中，默认取第一个
            if (!isSelected && menulist.size() > 0){
                MenuObject selectedObject = menulist.get(0);
                //更新设置，只有选中的设置为1
                for (MenuObject object : menulist) {
                    if(object.typeid == selectedObject.typeid){
                        object.isdefault = 1;
                        this.typeid = object.typeid;
                    }else{
                        object.isdefault = 0;
                    }
                }
            }

            // 判断标签内容是否需要更新
            if (!menuArray.equals(menuJson) && menulist.size() > 0) {
                menuJson = menuArray;
                setMenuShow(menulist,isShowMenu); //设置显示内容
                // With fewer than five tags there is one column per tag, so they fill the row;
                // with more, the layout's column count applies.
                if (menulist.size() < 5) {
                    menuGridView.setNumColumns(menulist.size());
                }
                menuAdapter = new MenuAdapter(baseActivity, menu_catage);
                menuGridView.setAdapter(menuAdapter);
            }
            // 加载列表数据
            getSquareData(true);
        }
    }

    // 获取广场数据
    private void getSquareData(final boolean refresh) {
        // The attempt time is recorded in the inherited lastRefreshTime before the detach guard,
        // so it is updated even when nothing is requested.
        lastRefreshTime = System.currentTimeMillis();

        if (!isAdded() || getActivity() == null)
            return;
        // The network error panel is only considered while the list is empty, so items that
        // already loaded stay visible while offline.
        if (datalist.size() <= 0) {
            networkLayout.setVisibility(RegHelper.isNetwork(baseActivity) ? View.GONE : View.VISIBLE);
        }
        if (!RegHelper.isNetwork(baseActivity)) {
            // Without a network, ends whichever animation was started and clears menuChanged so
            // the next pull-down refresh can run.
            menuChanged = false;
            if (refresh) {
                refreshLayout.finishRefreshing();
            } else {
                refreshLayout.finishLoadmore();
            }
        } else {
            synchronized (syncObject) {
                // Asks the previous request to stop before the next is issued, so that only the
                // newest page request should deliver its result.
                if (mRequest != null) {
                    mRequest.cancle();
                }
                // A refresh always asks for page 1; a load-more asks for curr_page + 1, for
                // example page 3 after pages 1 and 2 succeeded.
                load_page = refresh ? PAGE_FROM : curr_page + 1;

                // 请求服务器
                JSONObject json = new JSONObject();
                UserData userData = appDefault.getUserData();
                try {
                    // Without a logged-in user, userid and token are sent as empty strings.
                    json.put("userid", userData == null ? "" : userData.getUserid());
                    json.put("token", userData == null ? "" : userData.getToken());
                    json.put("typeid", typeid);
                    json.put("page", load_page);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                mRequest = HttpRequest.getInstance().executePost(false, Constants.API_HOME_FIRST_VIDEO, json, new HttpRequest.ResultListener() {
                    @Override
                    public void onRightResult(String response) {
                        // Results are handled under the same lock that is held while a new request
                        // is set up.
                        synchronized (syncObject) {
                            onSquareResult(response, refresh);
                        }
                    }

                    @Override
                    public void onErrorResult(String errorMsg) {
                        synchronized (syncObject) {
                            onSquareResult(null, refresh);
                        }
                    }
                });
            }
        }
    }

    // 处理服务器返回的数据
    private void onSquareResult(String response, final boolean refresh) {
        if (!isAdded() || getActivity() == null)
            return;
        // Drops late results. After a load-more of page 2 succeeds, curr_page becomes 2 and
        // load_page stays 2, so a repeated page 2 result fails both tests and is ignored; page 1
        // results always pass.
        if (load_page != PAGE_FROM && load_page != curr_page + 1)
            return;

        int error_code = -1;
        String info = "";
        try {
            JSONObject json = new JSONObject(response);
            error_code = json.getInt("error_code");
            info = RegHelper.getJSONString(json, "message");
            if (error_code == 0) {
                // The old items are cleared only after error_code 0 has been parsed, so a failed
                // refresh keeps the previous list on screen.
                if (refresh) {
                    datalist.clear();
                }
                JSONArray array = new JSONArray(RegHelper.getJSONArrayText(json, "data"));
                for (int index = 0; index < array.length(); index++) {
                    JSONObject jsonChild = array.getJSONObject(index);
                    int liveid = RegHelper.getJSONInt(jsonChild, "liveid");
                    String name = RegHelper.getJSONString(jsonChild, "name");
                    int uid = RegHelper.getJSONInt(jsonChild, "uid");
                    String username = RegHelper.getJSONString(jsonChild, "username");
                    String nickname = RegHelper.getJSONString(jsonChild, "nickname");
                    String picurl = RegHelper.getJSONString(jsonChild, "picurl");
                    String file_id = RegHelper.getJSONString(jsonChild, "file_id");
                    String frontcover = RegHelper.getJSONString(jsonChild, "frontcover");
                    int viewer_count = RegHelper.getJSONInt(jsonChild, "viewer_count");
                    String groupid = RegHelper.getJSONString(jsonChild, "groupid");
                    int type = RegHelper.getJSONInt(jsonChild, "type");
                    String location = RegHelper.getJSONString(jsonChild, "location");
                    String play_url = RegHelper.getJSONString(jsonChild, "play_url");
                    String create_time = RegHelper.getJSONString(jsonChild, "create_time");
                    String guanchan_number = RegHelper.getJSONString(jsonChild, "guanchan_number");
                    int screen_mode = RegHelper.getJSONInt(jsonChild, "screen_mode");

                    datalist.add(new LiveInfo(liveid, name, uid, username, nickname, picurl, file_id, frontcover, viewer_count, groupid, type, location, play_url, create_time, guanchan_number, screen_mode));
                }
                // Passes the number of items in this page to the refresh layout.
                refreshLayout.finishData(array.length());
            }
        } catch (Exception e) {
            e.printStackTrace();
            error_code = -1;
            info = getResources().getString(response == null ? R.string.network_exception : R.string.json_exception);
        }

        // The animation that was started is ended whatever the outcome.
        if (refresh) {
            refreshLayout.finishRefreshing();
        } else {
            refreshLayout.finishLoadmore();
        }
        menuChanged = false;

        if (error_code == 0) {
            // Shows the empty-state panel when no items are left after this page.
            dataLayout.setVisibility(datalist.size() > 0 ? View.GONE : View.VISIBLE);
            dataText.setText("暂无数据");
            // 处理数据
            if (mAdapter == null) {
                // The adapter is created on the first success and shares datalist; later pages
                // only need a notify.
                mAdapter = new SquareAdapter(LayoutInflater.from(baseActivity), datalist);
                gridView.setAdapter(mAdapter);
            } else {
                mAdapter.updateAdapter(datalist);
            }
            // curr_page advances only on success, so a failed load-more asks for the same page
            // again next time.
            curr_page = load_page;
        } else if (error_code == 2) {
            // error_code 2 clears the app's stored user data.
            appDefault.setUserData(null);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_LOGIN) {
            refreshLayout.startRefresh();
        }
    }

    /**
     * For MESSAGE_UPDATE_LIVE_DATA, finds every item with the broadcast liveid. live_type 1
     * removes the item; any other value sets its viewer count. A liveid of 0 is ignored.
     */
    class BaseBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(App.MESSAGE_UPDATE_LIVE_DATA)) {
                int liveid = intent.getIntExtra("liveid", 0);
                int viewer_count = intent.getIntExtra("viewer_count", 0);
                int live_type = intent.getIntExtra("live_type", 0);
                if (liveid != 0 && datalist != null && datalist.size() > 0) {
                    // Iterates from the end so that removing an item does not shift the items not
                    // yet visited.
                    for (int index = datalist.size() - 1; index >= 0; index--) {
                        LiveInfo data = datalist.get(index);
                        if (liveid == data.getLiveid()) {
                            if (live_type == 1) {
                                datalist.remove(data);
                            } else {
                                data.setViewer_count(viewer_count);
                            }
                        }
                    }
                    mAdapter.updateAdapter(datalist);
                }
            }
        }
    }

    /**
     * Binds live cards over the list it is handed; updateAdapter swaps the list and redraws.
     */
    class SquareAdapter extends BaseAdapter {
        LayoutInflater inflater;
        List<LiveInfo> datalist;
        int screenWidth = 0;

        public SquareAdapter(LayoutInflater inflater, List<LiveInfo> datalist) {
            this.inflater = inflater;
            this.datalist = datalist;
            this.screenWidth = getResources().getDisplayMetrics().widthPixels;
        }

        public void updateAdapter(List<LiveInfo> datalist) {
            this.datalist = datalist;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return this.datalist.size();
        }

        @Override
        public Object getItem(int position) {
            return this.datalist.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_fragment_square, null);
                holder.cardView = (CardView) convertView.findViewById(R.id.cardView);
                holder.coverImage = (ImageView) convertView.findViewById(R.id.coverImage);
                holder.liveStatusText = (TextView) convertView.findViewById(R.id.liveStatusText);
                holder.nameText = (TextView) convertView.findViewById(R.id.nameText);
                holder.viewsText = (TextView) convertView.findViewById(R.id.viewsText);
                // Card width is 67/150 of the screen and height 118/375, in integer pixels; on a
                // 1080-pixel screen that is 482 by 339.
                holder.cardView.setLayoutParams(new LinearLayout.LayoutParams(widthPixels * 67 / 150, widthPixels * 118 / 375));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final LiveInfo data = datalist.get(position);
            TCUtils.showSquarepicWithUrlFit(baseActivity, holder.coverImage, data.getFrontcover(), R.drawable.tencent_video_base_picture);
            // Type 0 is labelled live; any other type is labelled as a replay.
            holder.liveStatusText.setText(data.getType() == 0 ? "直播中" : "回放");
            setTextViewShow(holder.nameText, holder.viewsText, data);

            // The listener is set on every bind, so a recycled view opens its current item rather
            // than the one it first showed.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setLivePlay(data);
                }
            });
            return convertView;
        }

        private class ViewHolder {
            CardView cardView;
            ImageView coverImage;
            TextView liveStatusText;
            TextView nameText;
            TextView viewsText;
        }
    }

    /**
     * Fits the name into the width left beside the viewer count. maxWidth is widthPixels*339*2/750
     * in integer pixels, minus 150 and the measured count width. On a 1080-pixel screen with a
     * 100-pixel count that is 976 - 250 = 726.
     */
    private void setTextViewShow(TextView nameText, TextView viewsText, LiveInfo data) {
        nameText.setText("");
        viewsText.setText(data.getViewer_count() + (data.getType() == 0 ? "人观看" : "人已看"));
        TextPaint vPaint = viewsText.getPaint();
        float vWidth = vPaint.measureText(data.getViewer_count() + (data.getType() == 0 ? "人观看" : "人已看"));
        float maxWidth = widthPixels * 339 * 2 / 750 - (150.0F + vWidth);
        TextPaint mPaint = nameText.getPaint();
        // 获取按钮左侧文字长度
        if (mPaint.measureText(data.getName()) <= maxWidth) {
            nameText.setText(data.getName());
        } else {
            // Finds the shortest prefix whose measured width reaches maxWidth and shows it
            // followed by "...". A maxWidth at or below zero matches at i = 0 and shows only
            // "...".
            for (int i = 0; i < data.getName().length(); i++) {
                if (mPaint.measureText(data.getName(), 0, i) >= maxWidth) {
                    nameText.setText(data.getName().substring(0, i) + "...");
                    return; //跳出方法
                }
            }
            // Reached when no prefix shorter than the whole name reached maxWidth. Names of up to
            // 12 characters are shown whole, longer ones are cut to 11 characters plus "...", and
            // an empty name is set as it is.
            if (TextUtils.isEmpty(nameText.getText().toString())) {
                if (TextUtils.isEmpty(data.getName())) {
                    nameText.setText(data.getName());
                } else {
                    nameText.setText(data.getName().length() <= 12 ? data.getName() : (data.getName().substring(0, 11) + "..."));
                }
            }
        }
    }

    /**
     * Time of the last tap on a card, used by setLivePlay to ignore repeated taps; 0 means no tap
     * yet.
     */
    private long mLastClickTime = 0;

    // 点击直播项
    private void setLivePlay(LiveInfo data) {
        if (!RegHelper.isNetwork(baseActivity)) {
            Toast.makeText(getContext(), R.string.no_network, Toast.LENGTH_SHORT).show();
        } else if (data != null) {
            //仅当两次点击的时间差大于1000毫秒才执行事件相应，屏蔽了过快的连续点击，防止快速点击弹出两个观播页面
            if (0 == mLastClickTime || System.currentTimeMillis() - mLastClickTime > 1000) {
                // Type 0 opens the live player; other types open the replay screen, which also
                // receives file_id.
                if (data.getType() == 0) {
                    AppUtils.onUmengEvent(getContext(), "live_entrance", "enter_name", "广场");
                    Intent intent = new Intent(baseActivity, LivePlayerActivity.class);
                    intent.putExtra("pusher_id", data.getLiveid());
                    intent.putExtra("cover_pic", data.getFrontcover());
                    intent.putExtra("group_id", data.getGroupid());
                    //增加视频地址播放
                    intent.putExtra("play_url", data.getPlay_url());
                    intent.putExtra("screen_mode", data.getScreen_mode());
                    startActivity(intent);
                } else {
                    AppUtils.onUmengEvent(getContext(), "live_playback", "enter_name", "广场");
                    Intent intent = new Intent(baseActivity, LiveReplayActivity.class);
                    intent.putExtra("pusher_id", data.getLiveid());
                    intent.putExtra("cover_pic", data.getFrontcover());
                    intent.putExtra("group_id", data.getGroupid());
                    intent.putExtra("file_id", data.getFile_id());
                    // 增加视频地址播放
                    intent.putExtra("play_url", data.getPlay_url());
                    intent.putExtra("screen_mode", data.getScreen_mode());
                    startActivity(intent);
                }
            }
            // Updated on every tap, including ignored ones, so a run of rapid taps stays blocked
            // until there is a one-second pause.
            mLastClickTime = System.currentTimeMillis();
        }
    }

    /**
     * Tag grid adapter; getView reads menulist directly, so getItem and getItemId are not used for
     * lookups.
     */
    class MenuAdapter extends BaseAdapter {
        Context mContext;
        List<MenuObject> menulist;

        public MenuAdapter(Context mContext, List<MenuObject> menulist) {
            this.mContext = mContext;
            this.menulist = menulist;
        }

        public void updateMenuAdapter(List<MenuObject> menulist) {
            this.menulist = menulist;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return menulist.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int index, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_menu_live, null);
            }
            LinearLayout menuLayout = (LinearLayout) convertView.findViewById(R.id.menuLayout);
            AutoTextView menuText = (AutoTextView) convertView.findViewById(R.id.menuText);
            ImageView statuImage = (ImageView) convertView.findViewById(R.id.statuImage);

            final MenuObject data = menulist.get(index);
            // The tag marked isdefault 1 is drawn selected.
            menuLayout.setSelected(data.isdefault == 1 ? true : false);
            menuText.setText(data.title);
            // Only the toggle entry shows the arrow image, and it is selected while the toggle
            // reads "收起".
            statuImage.setVisibility(data.typeid == -1? View.VISIBLE : View.GONE);
            statuImage.setSelected(data.title.equals("收起"));

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setMenuSelected(data);
                }
            });
            return convertView;
        }
    }

    /**
     * A tag as parsed from tag_live. typeid -1 is used for the toggle entry, and isdefault 1 marks
     * the selected tag.
     */
    class MenuObject {
        int typeid;
        String title;
        int isdefault;

        public MenuObject(int typeid, String title, int isdefault) {
            this.typeid = typeid;
            this.title = title;
            this.isdefault = isdefault;
        }
    }
}
