/*
 * Shows a pull-to-refresh list of video categories laid out two per row, with an optional banner
 * carousel as the list header, all filled from one POST request. initData starts a refresh, and
 * the refresh listener calls getVideoData. getVideoData posts cateid and attribute, and
 * onVideoResult parses the reply into bannerlist and datalist, then builds the header through
 * addHeaderView and binds rows through VideoAdapter. syncObject guards both the stored request
 * mRequest and result parsing. A broadcast receiver registered in initViews and unregistered in
 * onDestroy triggers the same refresh from elsewhere in the app.
 */
package com.brarador.buddhas.pages;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brarador.buddhas.App;
import com.brarador.buddhas.R;
import com.brarador.buddhas.ScrollAbleFragment;
import com.brarador.buddhas.dialog.LoadingDialog;
import com.brarador.buddhas.object.Constants;
import com.brarador.buddhas.object.HttpRequest;
import com.brarador.buddhas.object.HttpSubtask;
import com.brarador.buddhas.tencent.base.TCUtils;
import com.brarador.buddhas.utils.AppUtils;
import com.brarador.buddhas.utils.RegHelper;
import com.brarador.buddhas.widget.ViewPagerRecycler;
import com.brarador.buddhas.widget.twink.RefreshListenerAdapter;
import com.brarador.buddhas.widget.twink.TwinklingRefreshLayout;
import com.brarador.buddhas.widget.twink.footer.LoadingView;
import com.brarador.buddhas.widget.twink.header.LoadingHView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentVideo extends ScrollAbleFragment{
    /**
     * cateid and attribute come from the arguments in initVariables and become the request body in
     * getVideoData; Bundle.getInt yields 0 when a key is missing.
     */
    private int cateid;
    private int attribute;

    private static final String ARG_POSITION = "position";

    /**
     * Registered in initViews and unregistered only in onDestroy; its onReceive restarts the
     * refresh.
     */
    BaseBroadcastReceiver mReceiver = null;//基础广播接收者
    Activity baseActivity = null;
    App appDefault = null;
    private int mPosition;

    /**
     * 1080 is only the starting value; onCreate replaces it with the real screen width, which
     * scales banner and cover sizes against a 750-unit-wide design.
     */
    int widthPixels = 1080;

    TwinklingRefreshLayout refreshLayout = null;
    ListView listView = null;
    ImageView loadImage = null;
    LinearLayout dataLayout = null;
    TextView dataText = null;

    LinearLayout networkLayout = null;
    TextView networkBttn = null;

    /**
     * Both lists are created in onCreate and then cleared and refilled in place by onVideoResult;
     * the adapter keeps a reference to this same datalist.
     */
    List<PosObject> bannerlist = null;
    List<VideoObject> datalist = null;
    VideoAdapter mAdapter = null;
    LoadingDialog loadDialog = null;
    /**
     * mRequest holds the latest request; syncObject is locked both while a request replaces it and
     * while a response is parsed.
     */
    HttpSubtask mRequest;
    Object syncObject;

    View headerView = null;
    FrameLayout bannerFrame = null;
    ViewPagerRecycler recyclerViewpager = null;

    /**
     * Stores only the position, so initVariables later reads cateid and attribute as 0 for
     * fragments made here.
     */
    public static Fragment newInstance(int position) {
        FragmentVideo f = new FragmentVideo();
        Bundle b = new Bundle();
        b.putInt(ARG_POSITION, position);
        f.setArguments(b);
        return f;
    }

    /**
     * Stores cateid and attribute only; the position read in initVariables is then 0.
     */
    public static FragmentVideo newInstance(int cateid, int attribute) {
            Bundle bundle = new Bundle();
            bundle.putInt("cateid",cateid);
            bundle.putInt("attribute",attribute);
        FragmentVideo videoFm = new FragmentVideo();
            videoFm.setArguments(bundle);
            return videoFm;
        }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        baseActivity = getActivity();
        appDefault = (App) baseActivity.getApplication();
        widthPixels = baseActivity.getResources().getDisplayMetrics().widthPixels;

        mReceiver = new BaseBroadcastReceiver();

        loadDialog = new LoadingDialog(baseActivity);

        syncObject = new Object();
        bannerlist = new ArrayList<>();
        datalist = new ArrayList<>();
    }

    @Override
    public void initVariables(Bundle bundle) {
        mPosition = bundle.getInt(ARG_POSITION);
        cateid =bundle.getInt("cateid");
        attribute = bundle.getInt("attribute");
    }

    @Override
    public View getScrollableView(){
        return listView;
    }

    @Override
    protected View initViews(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_video, null);

        refreshLayout = v.findViewById(R.id.refreshLayout);
        listView = v.findViewById(R.id.listView);
        loadImage = v.findViewById(R.id.loadImage);
        dataLayout = v.findViewById(R.id.dataLayout);
        dataText = v.findViewById(R.id.dataText);

        networkLayout = v.findViewById(R.id.networkLayout);
        networkBttn = v.findViewById(R.id.networkBttn);

        IntentFilter filter = new IntentFilter();
        filter.addAction(App.MESSAGE_UDERDATA_FRAGMENT_DATA);
        baseActivity.registerReceiver(mReceiver, filter);

        //下拉刷新
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {

            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                getVideoData();
            }
        });

        LoadingHView header = new LoadingHView(baseActivity);
        refreshLayout.setHeaderView(header);
        // Float refresh and load-more are both turned off, since one response carries the whole
        // page and there is no paging.
        refreshLayout.setFloatRefresh(false);

        LoadingView loadingView = new LoadingView(baseActivity);
        refreshLayout.setBottomView(loadingView);
        refreshLayout.setEnableLoadmore(false);

        // The retry button in the no-network layout just starts a refresh, which runs the same
        // getVideoData path.
        networkBttn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshLayout.startRefresh();
            }
        });

        return v;
    }

    @Override
    protected void initData() {
        refreshLayout.startRefresh();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; the catch only logs it.
        try{
            if (baseActivity != null && mReceiver != null) {
                baseActivity.unregisterReceiver(mReceiver);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The header view is inflated and added to the list once, then reused on every later refresh.
     * Only its sizes and data are reset, so the header is never added twice.
     */
    private void addHeaderView(List<PosObject> bannerlist){

        if(headerView == null){
            headerView = LayoutInflater.from(baseActivity).inflate(R.layout.header_fragment_video, null);

            bannerFrame = headerView.findViewById(R.id.bannerFrame);
            recyclerViewpager = headerView.findViewById(R.id.recyclerViewpager);
            listView.addHeaderView(headerView);
        }

        // Banner height keeps a 750:376 ratio to the screen width, e.g. 1080 * 376 / 750 = 541
        // pixels after integer division.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                widthPixels * 376 / 750);
        bannerFrame.setLayoutParams(params);
        // With no banners the frame is removed from layout but the header itself stays attached to
        // the list.
        bannerFrame.setVisibility(bannerlist.size() > 0 ? View.VISIBLE : View.GONE);

        recyclerViewpager.isShowIndicatorPoint(true);
        // Autoplay is only switched on when there is more than one banner to rotate through.
        if(bannerlist.size() > 1){
            recyclerViewpager.isShowIndicatorPlay(true);
        }
        recyclerViewpager.setRvBannerDatas(bannerlist);
        recyclerViewpager.setOnSwitchRvBannerListener(new ViewPagerRecycler.OnSwitchRvBannerListener() {
            @Override
            public void switchBanner(int position, ImageView bannerView, TextView yi_nameText, TextView bannerText) {
                // The carousel position may exceed the list size, so it is wrapped, e.g. position
                // 7 with 3 banners gives index 1.
                position = position % bannerlist.size();

               final PosObject data = bannerlist.get(position);
                TCUtils.showSquarepicWithUrl(baseActivity, bannerView, data.picurl, R.drawable.image_default_video_recommend);

                yi_nameText.setText(data.video_title);
                bannerText.setText(data.pic_desc);

                bannerView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A click logs an analytics event, reports the view through
                        // setBrowseItemData with bid, and opens DetailsVideoPage with the banner's
                        // fileid as "vid".
                        AppUtils.onUmengEvent(getContext(), "video_recommend", "title", data.video_title);

                        setBrowseItemData(data.bid);

                        Intent intent = new Intent(baseActivity, DetailsVideoPage.class);
                        intent.putExtra("vid", data.fileid);
                        baseActivity.startActivity(intent);
                    }
                });
            }
        });
    }

    private void getVideoData(){
        // Does nothing once the fragment is detached, since callbacks and view updates need the
        // activity.
        if(isAdded() && getActivity() != null){

            // The no-network panel is only considered while the list is empty, so rows from an
            // earlier load stay visible offline.
            if(datalist.size() <= 0){
                networkLayout.setVisibility(RegHelper.isNetwork(baseActivity) ? View.GONE : View.VISIBLE);
            }

            // Without a network no request is sent and the refresh animation is finished here.
            if(RegHelper.isNetwork(baseActivity)){
                synchronized (syncObject){
                    // The previous request's cancle is called before the new one is stored, so
                    // mRequest always refers to the most recent call.
                    if(mRequest != null)
                        mRequest.cancle();

                    JSONObject json = new JSONObject();
                    // A put failure is only logged, and the request is still sent with whatever
                    // fields were added.
                    try {
                        json.put("cateid", cateid);
                        json.put("attribute", attribute);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    mRequest = HttpRequest.getInstance().executePost(true, Constants.API_THIRD_HOME,
                            json, new HttpRequest.ResultListener() {
                                @Override
                                public void onRightResult(String response) {
                                    synchronized (syncObject){
                                        onVideoResult(response);
                                    }
                                }

                                @Override
                                public void onErrorResult(String errorMsg) {
                                    // Errors are routed through the same parser with null, which
                                    // makes it choose the network-exception message.
                                    synchronized (syncObject){
                                        onVideoResult(null);
                                    }
                                }
                            });
                }
            }else{
                refreshLayout.finishRefreshing();
            }
        }
    }

    /**
     * Sets error_code from the reply and shows the outcome. 0 refreshes the header and rows, 2
     * clears the stored user data, and any other code shows message as a toast. A null response
     * fails in the JSONObject constructor and lands in the catch, which picks network_exception
     * instead of json_exception.
     */
    private void onVideoResult(String response){
        if(isAdded() && getActivity() != null) {
            int error_code = -1;
            String message = "";
            try {
                JSONObject json = new JSONObject(response);
                error_code = json.getInt("error_code");
                message = RegHelper.getJSONString(json, "message");

                if(error_code == 0) {
                    if(RegHelper.getJSONObjectText(json, "data")) {
                        json = json.getJSONObject("data");

                        // Lists are cleared only when error_code is 0 and "data" is present; on
                        // any other outcome the previous rows stay in place.
                        bannerlist.clear();
                        datalist.clear();

                        JSONArray array = new JSONArray(RegHelper.getJSONArrayText(json, "big_banner"));
                        for(int index = 0; index < array.length(); index ++){
                            JSONObject jsonChild = array.getJSONObject(index);
                            PosObject data = new PosObject(
                                    RegHelper.getJSONInt(jsonChild, "bid"),
                                    RegHelper.getJSONInt(jsonChild, "fileid"),
                                    RegHelper.getJSONString(jsonChild, "picurl"),
                                    RegHelper.getJSONString(jsonChild, "pic_desc"),
                                    RegHelper.getJSONString(jsonChild, "video_title"));

                            bannerlist.add(data);
                        }

                        // data carries the left cell from an even index over to the following odd
                        // index, where the pair becomes one row.
                        VideoData data = null;
                        array = new JSONArray(RegHelper.getJSONArrayText(json, "category"));
                        int length = array.length();
                        for(int index = 0; index < array.length(); index ++){
                            JSONObject jsonChild = array.getJSONObject(index);
                            // This local cateid shadows the field; the fragment's own cateid is
                            // not changed by parsing.
                            int cateid = RegHelper.getJSONInt(jsonChild, "cateid");
                            String title = RegHelper.getJSONString(jsonChild, "title");
                            String content = RegHelper.getJSONString(jsonChild, "content");

                            PosObject posObject = null;
                            // The key is read as "postion"; when it is absent posObject stays null
                            // and the adapter shows an empty title and picture URL for that cell.
                            if(RegHelper.getJSONObjectText(jsonChild, "postion")){
                                JSONObject jsonThird = jsonChild.getJSONObject("postion");

                                int pid = RegHelper.getJSONInt(jsonThird, "pid");
                                int fileid = RegHelper.getJSONInt(jsonThird, "fileid");
                                String picurl = RegHelper.getJSONString(jsonThird, "picurl");
                                String pic_desc = RegHelper.getJSONString(jsonThird, "pic_desc");
                                String video_title = RegHelper.getJSONString(jsonThird, "video_title");
                                posObject = new PosObject(pid, fileid, picurl, pic_desc, video_title);
                            }

                            // Categories are paired two per row; an odd last one gets a row of its own
                            if(index % 2 == 0){
                                data = new VideoData(cateid, title, content, posObject);
                                // With five categories, indexes 0 to 3 form rows (0,1) and (2,3),
                                // and index 4, even and equal to length - 1, becomes row (4,
                                // null).
                                if(index == length - 1)
                                    datalist.add(new VideoObject(data, null));
                            }else{
                                datalist.add(new VideoObject(data, new VideoData(cateid, title, content, posObject)));
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any parse failure forces error_code to -1 so the result falls into the toast
                // branch.
                error_code = -1;
                message = getResources().getString(response==null ? R.string.network_exception : R.string.json_exception);
            }

            // The refresh animation ends on every outcome once the fragment is attached, success
            // or not.
            refreshLayout.finishRefreshing();

            if(error_code == 0){
                // The empty-data layout appears only after a successful reply that produced zero
                // rows.
                dataLayout.setVisibility(datalist.size() > 0 ? View.GONE : View.VISIBLE);

                addHeaderView(bannerlist);
                // The adapter is built once; later replies pass the same list object and only
                // trigger a redraw.
                if (mAdapter == null) {
                    mAdapter = new VideoAdapter(LayoutInflater.from(baseActivity), datalist);
                    listView.setAdapter(mAdapter);
                } else {
                    mAdapter.updateAdapter(datalist);
                }
            }else if(error_code == 2){
                // Code 2 clears the user data stored on App; no toast or list update happens in
                // this branch.
                App app = (App)baseActivity.getApplication();
                app.setUserData(null);
            }else {
                Toast.makeText(baseActivity, message, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Posts the banner id to the view-count endpoint and ignores the reply; nothing is sent when
     * there is no network.
     */
    public void setBrowseItemData(int id){
        if(RegHelper.isNetwork(baseActivity))
        {
            JSONObject json = new JSONObject();
            try {
                json.put("id", id);
            } catch (Exception e) {
                e.printStackTrace();
            }

            HttpRequest.getInstance().executePost(true,
                    Constants.API_XIUXING_POSITION_VIEW,
                    json, new HttpRequest.ResultListener() {
                        @Override
                        public void onRightResult(String response) {

                        }

                        @Override
                        public void onErrorResult(String errorMsg) {

                        }
                    });
        }
    }

    /**
     * One category cell: posObject is the optional highlighted video, and it is null when the
     * reply had no "postion" object.
     */
    class VideoData{
        int cateid;
        String title;
        String content;
        PosObject posObject;

        public VideoData(int cateid, String title, String content, PosObject posObject){
            this.cateid = cateid;
            this.title = title;
            this.content = content;
            this.posObject = posObject;
        }
    }

    /**
     * One list row: parsing always fills leftObject, and rightObject is null only for the last
     * category of an odd count.
     */
    class VideoObject{
        VideoData leftObject;
        VideoData rightObject;

        public VideoObject(VideoData leftObject, VideoData rightObject){
            this.leftObject = leftObject;
            this.rightObject = rightObject;
        }
    }

    /**
     * A banner or category highlight; the first field receives "bid" for banners but "pid" for
     * category highlights.
     */
    class PosObject{
        int bid;
        int fileid;
        String picurl;
        String pic_desc;
        String video_title;

        public PosObject(int bid, int fileid, String picurl, String pic_desc, String video_title){
            this.bid = bid;
            this.fileid = fileid;
            this.picurl = picurl;
            this.pic_desc = pic_desc;
            this.video_title = video_title;
        }
    }

    /**
     * Binds VideoObject rows; since it shares the fragment's datalist, clearing and refilling that
     * list changes what it shows once notifyDataSetChanged runs.
     */
    class VideoAdapter extends BaseAdapter{
        List<VideoObject> datalist = null;
        LayoutInflater inflater;

        public VideoAdapter(LayoutInflater inflater, List<VideoObject> datalist){
            this.inflater = inflater;
            this.datalist = datalist;
        }

        /**
         * After the first load the list passed in is the same object, so the assignment keeps the
         * reference and the notify call does the redraw.
         */
        public void updateAdapter(List<VideoObject> datalist){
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

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;//定义一个ViewHolder,更有利于ListVeiw滑动加载数据
            if(convertView != null){
                holder = (ViewHolder)convertView.getTag();
            }else{
                convertView = inflater.inflate(R.layout.item_fragment_video, null);

                holder = new ViewHolder();
                holder.coverLFrame = convertView.findViewById(R.id.coverLFrame);
                holder.leftLayout = convertView.findViewById(R.id.leftLayout);
                holder.coverLImage = convertView.findViewById(R.id.coverLImage);
                holder.titleLText = convertView.findViewById(R.id.titleLText);
                holder.nameLText = convertView.findViewById(R.id.nameLText);

                holder.rightLayout = convertView.findViewById(R.id.rightLayout);
                holder.coverRFrame = convertView.findViewById(R.id.coverRFrame);
                holder.coverRImage = convertView.findViewById(R.id.coverRImage);
                holder.titleRText = convertView.findViewById(R.id.titleRText);
                holder.nameRText = convertView.findViewById(R.id.nameRText);

                // Both cover frames get the same size, 352 by 200 of 750 units, e.g. 506 by 288
                // pixels on a 1080-pixel screen.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(widthPixels * 352 / 750,
                        widthPixels * 200 / 750);
                holder.coverLFrame.setLayoutParams(params);
                holder.coverRFrame.setLayoutParams(params);

                convertView.setTag(holder);
            }

            final VideoObject object = datalist.get(position);
            // Visibility is set on every bind because a recycled row may still carry the hidden
            // right side from an odd last row.
            holder.leftLayout.setVisibility(object.leftObject != null ? View.VISIBLE : View.GONE);
            holder.rightLayout.setVisibility(object.rightObject == null ? View.GONE : View.VISIBLE);

            VideoData data = null;
            if(object.leftObject != null) {
                data = object.leftObject;
                holder.titleLText.setText(data.posObject == null ? "" : data.posObject.video_title);
                holder.nameLText.setText(data.title);
                TCUtils.showSquarepicWithUrl(baseActivity, holder.coverLImage,
                        data.posObject == null ? "" : data.posObject.picurl, R.drawable.image_default_video);
            }

            if(object.rightObject != null) {
                data = object.rightObject;
                holder.titleRText.setText(data.posObject == null ? "" : data.posObject.video_title);
                holder.nameRText.setText(data.title);
                TCUtils.showSquarepicWithUrl(baseActivity, holder.coverRImage,
                        data.posObject == null ? "" : data.posObject.picurl, R.drawable.image_default_video);
            }

            // Listeners are rebound on each bind so they capture this position's object; each
            // opens ListVideoPage with that cell's title and cateid.
            holder.leftLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils.onUmengEvent(getContext(), "spiritual_video", "title", object.leftObject.title);

                    Intent intent = new Intent(baseActivity, ListVideoPage.class);
                    intent.putExtra("title", object.leftObject.title);
                    intent.putExtra("cateid", object.leftObject.cateid);
                    startActivity(intent);
                }
            });

            // Clicks only reach this listener while the right side is visible, which requires a
            // non-null rightObject.
            holder.rightLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils.onUmengEvent(getContext(), "spiritual_video", "title", object.rightObject.title);

                    Intent intent = new Intent(baseActivity, ListVideoPage.class);
                    intent.putExtra("title", object.rightObject.title);
                    intent.putExtra("cateid", object.rightObject.cateid);
                    startActivity(intent);
                }
            });

            return convertView;
        }

        private class ViewHolder{
            FrameLayout coverLFrame;
            LinearLayout leftLayout;
            ImageView coverLImage;
            TextView titleLText;
            TextView nameLText;

            LinearLayout rightLayout;
            FrameLayout coverRFrame;
            ImageView coverRImage;
            TextView titleRText;
            TextView nameRText;
        }
    }

    /**
     * Restarts the refresh only when the broadcast names fragmentId "FragmentFourth" and pageId
     * "FourthVideo". Every FragmentVideo instance registers its own receiver, so each of them
     * refreshes on that broadcast.
     */
    class BaseBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals(App.MESSAGE_UDERDATA_FRAGMENT_DATA)){
                String fragmentId = intent.getExtras().getString("fragmentId");
                String pageId = intent.getExtras().getString("pageId");

                if(fragmentId.equals("FragmentFourth")){
                    if(pageId.equals("FourthVideo")){
                        refreshLayout.startRefresh();
                    }
                }
            }
        }
    }
}
