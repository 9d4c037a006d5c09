/*
 * Lists the videos of one topic (zhuanti_id from the intent) in a grid, with pull-to-refresh,
 * load-more paging and an expandable intro text filled on refresh. getModeData cancels any
 * in-flight request, picks the page to load and posts it, and both callbacks run onModeResult
 * while holding syncObject. onModeResult appends parsed videos to datalist, drives the empty and
 * grid views, and advances curr_page only on success. Tapping an item opens SpecialOneDetailsPage
 * for a result, and a returned viewer count is written back into the matching item. A
 * MESSAGE_SPECIAL_DATA broadcast or a successful re-login restarts the refresh, and finish() asks
 * the App to update special data.
 */
package com.brarador.buddhas.pages;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brarador.buddhas.App;
import com.brarador.buddhas.BaseActivity;
import com.brarador.buddhas.R;
import com.brarador.buddhas.dialog.LoadingDialog;
import com.brarador.buddhas.object.Constants;
import com.brarador.buddhas.object.HttpRequest;
import com.brarador.buddhas.object.HttpSubtask;
import com.brarador.buddhas.tencent.base.TCUtils;
import com.brarador.buddhas.utils.AppUtils;
import com.brarador.buddhas.utils.RegHelper;
import com.brarador.buddhas.widget.ExpandableTextView;
import com.brarador.buddhas.widget.WrapGridView;
import com.brarador.buddhas.widget.twink.RefreshListenerAdapter;
import com.brarador.buddhas.widget.twink.TwinklingRefreshLayout;
import com.brarador.buddhas.widget.twink.footer.LoadingView;
import com.brarador.buddhas.widget.twink.header.LoadingHView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SpecialOnePage extends BaseActivity {

    TwinklingRefreshLayout refreshLayout = null;
    ScrollView scrollView = null;
    TextView contentText = null;
    ExpandableTextView expandableTextView = null;

    TextView videoText = null;
    WrapGridView wrapGridView = null;
    ImageView loadImage = null;
    LinearLayout dataLayout = null;
    TextView dataText = null;

    LinearLayout networkLayout = null;
    TextView networkBttn = null;

    /**
     * Lock shared by the request start and its callbacks, guarding mRequest, load_page, curr_page
     * and datalist.
     */
    Object syncObject = null;
    HttpSubtask mRequest = null;

    /**
     * Paging state: pages are numbered from PAGE_FROM (1), load_page is the page last requested
     * and curr_page the page last applied. Both start at 0, so a load-more before any refresh asks
     * for page 1.
     */
    int PAGE_FROM = 1;
    int load_page = PAGE_FROM - 1;
    int curr_page = PAGE_FROM - 1;
    int PAGE_SIZE = 10;

    List<ModeObject> datalist = null;
    ModeAdapter mAdapter = null;

    LoadingDialog loadDialog = null;//数据加载

    BaseBroadcastReceiver mReceiver = null;//广播

    /**
     * Default width that onCreate replaces with the real screen width; the grid cards are sized
     * from it.
     */
    int widthPixels = 1080;

    int zhuanti_id = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.special_one_page);

        RegHelper.setStatuBarPage(this, findViewById(R.id.statusBarView));//状态栏页面

        widthPixels = getResources().getDisplayMetrics().widthPixels;

        syncObject = new Object();
        datalist = new ArrayList<>();
        loadDialog = new LoadingDialog(this);

        // Registered here and unregistered in onDestroy; each broadcast of the action triggers a
        // refresh.
        mReceiver = new BaseBroadcastReceiver();//广播
        IntentFilter filter = new IntentFilter();
        filter.addAction(App.MESSAGE_SPECIAL_DATA);
        this.registerReceiver(mReceiver, filter);

        // The intent must carry extras, because getExtras() is dereferenced directly; the title
        // may be null and is set as it is.
        zhuanti_id = getIntent().getExtras().getInt("zhuanti_id");
        String title = getIntent().getStringExtra("title");

        ImageView appBack = (ImageView) findViewById(R.id.appBack);
        appBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView appTitle = (TextView) findViewById(R.id.appTitle);
        appTitle.setText(title);

        refreshLayout = (TwinklingRefreshLayout) findViewById(R.id.refreshLayout);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        contentText = (TextView) findViewById(R.id.contentText);
        expandableTextView = (ExpandableTextView) findViewById(R.id.expandableTextView);

        videoText = (TextView) findViewById(R.id.videoText);
        wrapGridView = (WrapGridView) findViewById(R.id.wrapGridView);
        loadImage = (ImageView) findViewById(R.id.loadImage);
        dataLayout = (LinearLayout) findViewById(R.id.dataLayout);
        dataText = (TextView) findViewById(R.id.dataText);
        networkLayout = (LinearLayout) findViewById(R.id.networkLayout);
        networkBttn = (TextView) findViewById(R.id.networkBttn);

        // Makes the empty-state layout as tall as the screen so it fills the scroll area when
        // there are no videos.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                getResources().getDisplayMetrics().heightPixels);
        dataLayout.setLayoutParams(layoutParams);

        // The intro and grid stay hidden until a successful response supplies content or items.
        contentText.setVisibility(View.GONE);
        expandableTextView.setVisibility(View.GONE);

        videoText.setVisibility(View.GONE);
        wrapGridView.setVisibility(View.GONE);

        LoadingHView headerView = new LoadingHView(this);
        refreshLayout.setHeaderView(headerView);
        refreshLayout.setFloatRefresh(false);

        LoadingView bottomView = new LoadingView(this);
        refreshLayout.setBottomView(bottomView);

        // Pull-down loads page 1 and replaces the list; pull-up loads the page after curr_page and
        // appends to it.
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                getModeData(true);//刷新
            }
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                getModeData(false);
            }
        });
        networkBttn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The retry button goes through the refresh layout, so the header animation and
                // onRefresh run just as on a pull.
                refreshLayout.startRefresh();
            }
        });
        // The first load is started through the refresh layout, so it shows the header and calls
        // getModeData(true).
        refreshLayout.startRefresh();
    }

    /**
     * Runs on every path that calls finish, including the back arrow, so the App's special data is
     * updated whenever this page closes that way.
     */
    @Override
    public void finish() {
        super.finish();
        App app = (App)getApplication();
        app.updateSpecialData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Pairs with the registration in onCreate, so the receiver does not outlive the activity.
        this.unregisterReceiver(mReceiver);
    }

    /**
     * 获得模块数据
     */
    private void getModeData(final boolean refresh){

        // When offline the retry layout is shown and the spinner matching the gesture is stopped,
        // with no request sent.
        networkLayout.setVisibility(RegHelper.isNetwork(this)?View.GONE:View.VISIBLE);
        if(!RegHelper.isNetwork(this)){
            if(refresh){
                refreshLayout.finishRefreshing();
            }else{
                refreshLayout.finishLoadmore();
            }
            return;
        }
        synchronized (syncObject){
            if(mRequest != null){
                // Cancelling the previous request means a quick refresh after a load-more only has
                // the newest request in flight.
                mRequest.cancle();
            }

            // With curr_page 3, a load-more requests page 4, while a refresh always requests page
            // 1.
            load_page = refresh?PAGE_FROM:(curr_page + 1);

            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("zhuanti_id", zhuanti_id);
                jsonObject.put("page", load_page);
            }catch (Exception e){
                e.printStackTrace();
            }
            mRequest = HttpRequest.getInstance().executePost(true, Constants.API_SPECIAL_VIDEO_LIST,  jsonObject, new HttpRequest.ResultListener() {
                @Override
                public void onRightResult(String result) {
                    synchronized (syncObject){
                        onModeResult(result, refresh);
                    }
                }
                @Override
                public void onErrorResult(String errorcode) {
                    synchronized (syncObject){
                        onModeResult(null, refresh);
                    }
                }
            });
        }
    }

    /** 模块数据返回 **/
    private void onModeResult(String result, boolean refresh){
        // Applies a response only if load_page is page 1 or directly follows curr_page; with
        // curr_page 2, a pending load_page of 3 passes.
        if(load_page == PAGE_FROM || load_page == (curr_page + 1)){//序列下一页
            int error_code = -1;
            String message = "";
            String content = "";

            try {
                JSONObject jsonObject = new JSONObject(result);
                error_code = jsonObject.getInt("error_code");
                message = RegHelper.getJSONString(jsonObject, "message");//得到提示信息
                if(error_code == 0){
                    // The data object is read only when RegHelper.getJSONObjectText reports it
                    // true; otherwise error_code stays 0 and the list is left as it was.
                    if(RegHelper.getJSONObjectText(jsonObject, "data")){
                        jsonObject = jsonObject.getJSONObject("data");

                        // A refresh empties the list and reads the intro content, while a
                        // load-more keeps existing items and leaves content empty.
                        if(refresh){
                            datalist.clear();

                            content = RegHelper.getJSONString(jsonObject, "content");//简介
                        }

                        String videos = RegHelper.getJSONArrayText(jsonObject, "videos");
                        JSONArray jsonArray = new JSONArray(videos);
                        for(int i = 0; i < jsonArray.length(); i++){
                            JSONObject jObject = jsonArray.getJSONObject(i);

                            int id = RegHelper.getJSONInt(jObject, "id");
                            // This local zhuanti_id is the item's own topic id and shadows the
                            // activity field inside the loop.
                            int zhuanti_id = RegHelper.getJSONInt(jObject, "zhuanti_id");
                            String title = RegHelper.getJSONString(jObject, "title");
                            String picurl = RegHelper.getJSONString(jObject, "picurl");
                            String addtime = RegHelper.getJSONString(jObject, "addtime");
                            String views = RegHelper.getJSONString(jObject, "views");

                            datalist.add(new ModeObject(id, zhuanti_id, title, picurl, addtime, views));
                        }
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
                error_code = -1;
                // A null result means the request failed (network_exception); otherwise the body
                // was not valid JSON (json_exception).
                message = getResources().getString((result == null)?R.string.network_exception:R.string.json_exception);
            }

            // The spinner for the gesture that started the request is stopped whatever the
            // outcome.
            if(refresh){
                refreshLayout.finishRefreshing();
            }else{
                refreshLayout.finishLoadmore();
            }

            //更新
            if(error_code == 0){//成功
                // After a successful response with no items, the empty-state text replaces the
                // grid and its heading.
                dataLayout.setVisibility((datalist.size() > 0)?View.GONE:View.VISIBLE);
                dataText.setText("暂无法师视频");
                videoText.setVisibility((datalist.size() > 0)?View.VISIBLE:View.GONE);
                wrapGridView.setVisibility((datalist.size() > 0)?View.VISIBLE:View.GONE);
                // The adapter is created on the first success and only told to refresh afterwards.
                if(mAdapter == null){
                    mAdapter = new ModeAdapter(SpecialOnePage.this, datalist);
                    wrapGridView.setAdapter(mAdapter);
                }else{
                    mAdapter.updateAdapter(datalist);
                }
                if(refresh){
                    // A new state array is passed on each refresh, with the content at position 0.
                    SparseBooleanArray mCollapsedStatus = new SparseBooleanArray();

                    contentText.setVisibility(TextUtils.isEmpty(content)?View.GONE:View.VISIBLE);//简介
                    expandableTextView.setVisibility(TextUtils.isEmpty(content)?View.GONE:View.VISIBLE);
                    if(!TextUtils.isEmpty(content)){
                        expandableTextView.setText(content, mCollapsedStatus, 0);
                    }
                    // A refresh scrolls back to the top so the intro and first items are visible.
                    scrollView.smoothScrollTo(0,0);
                }
                // curr_page advances only on success, so a failed load-more asks for the same page
                // again next time.
                curr_page = load_page;
            }else{
                // Error code 2 clears the stored user data and opens LoginPage for a result; other
                // errors just show the server message.
                if(error_code == 2){//再次登陆
                    App app = (App)getApplication();
                    app.setUserData(null);//冲洗设置登陆信息

                    Intent intent = new Intent(this, LoginPage.class);
                    startActivityForResult(intent, REQUEST_LOGIN);
                }else{
                    doToast(message);
                }
            }

        }
    }

    private static final int REQUEST_LOGIN = 1;//登陆
    private static final int REQUEST_ONE_DETAILS = 2;//详情

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // After a login that returns RESULT_OK with data, the list is reloaded from page 1.
        if(requestCode == REQUEST_LOGIN && resultCode == RESULT_OK &&  data != null){
            refreshLayout.startRefresh();
        }
        if(requestCode == REQUEST_ONE_DETAILS && resultCode == RESULT_OK && data != null){
            // An id of 0 means none was returned, and nothing is updated.
            int id = data.getIntExtra("id", 0);
            String viewer_count = data.getStringExtra("viewer_count");

            if(id != 0 && datalist != null && datalist.size() > 0){
                // Every entry with the returned id gets the new viewer count; an empty count
                // leaves views unchanged.
                for(int i = datalist.size() - 1; i >= 0; i--){
                    ModeObject specialObject = datalist.get(i);
                    if(id == specialObject.id && !TextUtils.isEmpty(viewer_count)){
                        specialObject.views = viewer_count;
                    }
                }
                mAdapter.updateAdapter(datalist);
            }
        }
    }

    /**
     * 点击播放
     */
    private long mLastClickTime = 0;

    private void setLivePlay(ModeObject modeObject){
        if(modeObject == null){
            return;
        }
        // Opens details only on the first tap or more than 1000 ms after the previous tap. The
        // time is recorded on every tap, even ignored ones, so taps at 0, 600 and 1300 ms open
        // details only once.
        if(0 == mLastClickTime || System.currentTimeMillis() - mLastClickTime > 1000) {
            AppUtils.onUmengEvent(SpecialOnePage.this, "live_entrance", "enter_name", "热门");
            Intent intent = new Intent(SpecialOnePage.this, SpecialOneDetailsPage.class);
            // The details page receives both the topic id and the video id, and returns the video
            // id with its viewer count.
            intent.putExtra("zhuanti_id", modeObject.zhuanti_id);
            intent.putExtra("id", modeObject.id);
            startActivityForResult(intent, REQUEST_ONE_DETAILS);
        }
        mLastClickTime = System.currentTimeMillis();
    }

    /**
     * 模块适配
     */
    class ModeAdapter extends BaseAdapter {

        Context mContext = null;
        List<ModeObject> datalist = null;

        /**
         * Holds the same list instance the activity fills, so in-place changes show after
         * notifyDataSetChanged.
         */
        public ModeAdapter(Context context, List<ModeObject> list){
            this.mContext = context;
            this.datalist = list;
        }

        /**
         * 更新数据
         */
        public void updateAdapter(List<ModeObject> modelist){
            this.datalist = modelist;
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
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // New rows inflate the layout and cache their views in a ViewHolder; recycled rows
            // reuse the holder stored in the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_special_one, null);
                holder.lineView = convertView.findViewById(R.id.lineView);
                holder.cardView = (CardView) convertView.findViewById(R.id.cardView);
                holder.coverImage = (ImageView) convertView.findViewById(R.id.coverImage);
                holder.timeText = (TextView) convertView.findViewById(R.id.timeText);
                holder.memberText = (TextView) convertView.findViewById(R.id.memberText);
                holder.titleText = (TextView) convertView.findViewById(R.id.titleText);

                // Card size scales a 335×236 box on a 750-wide design to the screen; at 1080 px
                // wide, integer math gives 1080*335/750 = 482 by 1080*236/750 = 339.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(widthPixels * 335 /750, widthPixels * 236 /750);
                holder.cardView.setLayoutParams(layoutParams);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder)convertView.getTag();
            }
            final ModeObject data = datalist.get(position);

            // The cover loads from picurl, with the default recommend image as the fallback.
            TCUtils.showSquarepicWithUrlFit(SpecialOnePage.this, holder.coverImage, data.picurl, R.drawable.image_default_figure_recommend);
            holder.titleText.setText(data.title);
            holder.timeText.setText(data.addtime);
            holder.memberText.setText(data.views);

            // The click listener is set on every bind, so a recycled row always opens the item it
            // currently shows.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                   setLivePlay(data);
                }
            });

            return convertView;
        }

        private class ViewHolder{
            View lineView;
            CardView cardView;
            ImageView coverImage;
            TextView titleText;
            TextView timeText;
            TextView memberText;
        }

    }

    /**
     * One grid item parsed from the videos array; views can change when the details page returns a
     * new viewer count.
     */
    private class ModeObject{
        int id = 0;
        int zhuanti_id = 0;//专题Id
        String title = "";//标题
        String picurl = "";//图片
        String addtime = "";//添加时间
        String views = "";//视频观看人数
        public ModeObject(int id, int zhuanti_id, String title, String picurl, String addtime, String views){
            this.id = id;
            this.zhuanti_id = zhuanti_id;
            this.title = title;
            this.picurl = picurl;
            this.addtime = addtime;
            this.views = views;
        }
    }

    class BaseBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the special-data action triggers a refresh through the refresh layout.
            if(intent.getAction().equals(App.MESSAGE_SPECIAL_DATA)){
                refreshLayout.startRefresh();
            }
        }
    }

}
