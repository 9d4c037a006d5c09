/*
 * Shows up to two cards in a pull-to-refresh list, fetched from the other-list endpoint using the
 * fragment's cateid and attribute. initData starts a refresh, and the refresh listener calls
 * getOtherData. The retry button does the same, and a broadcast that names FragmentFourth and
 * FourthOther calls getOtherData directly. getOtherData cancels any earlier request and posts a
 * new one while holding syncObject. Each callback takes the same lock and calls onScriptureResult,
 * which rebuilds datalist from the lifo and foli objects and hands it to OtherAdapter. Tapping a
 * card opens the worship page or the calendar page, depending on the card's type.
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
import com.brarador.buddhas.object.Constants;
import com.brarador.buddhas.object.HttpRequest;
import com.brarador.buddhas.object.HttpSubtask;
import com.brarador.buddhas.tencent.base.TCUtils;
import com.brarador.buddhas.utils.AppUtils;
import com.brarador.buddhas.utils.RegHelper;
import com.brarador.buddhas.widget.twink.RefreshListenerAdapter;
import com.brarador.buddhas.widget.twink.TwinklingRefreshLayout;
import com.brarador.buddhas.widget.twink.footer.LoadingView;
import com.brarador.buddhas.widget.twink.header.LoadingHView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentOther extends ScrollAbleFragment {
    /**
     * This is the key for newInstance(int). cateid and attribute use their own keys, so each
     * factory leaves the other's values at the Bundle default of 0.
     */
    private static final String ARG_POSITION = "position";

    private int mPosition;
    /**
     * Created once and registered in initViews. The null check there stops a rebuilt view from
     * registering a second receiver.
     */
    BaseBroadcastReceiver mReceiver = null;

    class BaseBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Both fragmentId and pageId must be present in the extras, because equals is called
            // on each one.
            if (intent.getAction().equals(App.MESSAGE_UDERDATA_FRAGMENT_DATA)) {
                String fragmentId = intent.getExtras().getString("fragmentId");
                String pageId = intent.getExtras().getString("pageId");

                // Only the broadcast aimed at this page reloads it. Broadcasts with the same
                // action for other pages are ignored.
                if(fragmentId.equals("FragmentFourth") && pageId.equals("FourthOther")){
                    getOtherData();
                }
            }
        }
    }


    Activity baseActivity = null;
    App appDefault = null;
    /**
     * Default width, used until onCreate reads the real display width.
     */
    int widthPixels = 1080;
    LayoutInflater mInflater = null;
    /**
     * This lock is shared by request start and both callbacks. Replacing mRequest therefore never
     * interleaves with applying a reply.
     */
    Object syncObject;
    /**
     * The request from the latest getOtherData call. The next call runs cancle on it before
     * posting another.
     */
    HttpSubtask mRequest;

    TwinklingRefreshLayout refreshLayout = null;
    ListView listView = null;
    ImageView loadImage = null;
    LinearLayout dataLayout = null;
    TextView dataText = null;
    LinearLayout networkLayout = null;
    TextView networkBttn = null;
    /**
     * Created in onCreate and never reassigned. The adapter holds this same list, so clearing and
     * refilling it is what the list shows.
     */
    List<OtherObject> datalist = null;
    OtherAdapter mAdapter = null;

    /**
     * Stores only the position. cateid and attribute then read as 0 in initVariables, and the
     * request sends those zeros.
     */
    public static Fragment newInstance(int position) {
        FragmentOther f = new FragmentOther();
        Bundle b = new Bundle();
        b.putInt(ARG_POSITION, position);
        f.setArguments(b);
        return f;
    }

    private int cateid;

    private int attribute;

    /**
     * Both values are sent in the request body of getOtherData, so this factory decides which
     * category the page loads.
     */
    public static FragmentOther newInstance(int cateid, int attribute) {
        Bundle bundle = new Bundle();
        bundle.putInt("cateid", cateid);
        bundle.putInt("attribute", attribute);
        FragmentOther videoFm = new FragmentOther();
        videoFm.setArguments(bundle);
        return videoFm;
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity, display width, inflater, lock and list are all set up here, once. Later
        // steps such as receiver registration, the refresh header and footer, and the adapter all
        // use them.
        baseActivity = getActivity();
        appDefault = (App) baseActivity.getApplication();
        widthPixels = baseActivity.getResources().getDisplayMetrics().widthPixels;
        mInflater = LayoutInflater.from(baseActivity);
        syncObject = new Object();
        datalist = new ArrayList<>();
    }

    @Override
    public void initVariables(Bundle bundle) {
        // Any key missing from the bundle reads as 0, so either factory's arguments work here.
        mPosition = bundle.getInt(ARG_POSITION);
        cateid = bundle.getInt("cateid");
        attribute = bundle.getInt("attribute");
    }

    @Override
    public View getScrollableView() {
        // Returns the list that the host's ScrollableLayout treats as this page's scroll
        // container. It is null until initViews runs.
        return listView;
    }

    @Override
    protected View initViews(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_other, null);
        refreshLayout = v.findViewById(R.id.refreshLayout);
        listView = v.findViewById(R.id.listView);
        loadImage = v.findViewById(R.id.loadImage);
        dataLayout = v.findViewById(R.id.dataLayout);
        dataText = v.findViewById(R.id.dataText);
        networkLayout = v.findViewById(R.id.networkLayout);
        networkBttn = v.findViewById(R.id.networkBttn);

        if (mReceiver == null) {
            mReceiver = new BaseBroadcastReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(App.MESSAGE_UDERDATA_FRAGMENT_DATA);
            baseActivity.registerReceiver(mReceiver, filter);
        }

        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter(){
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                getOtherData();
            }
        });

        LoadingHView header = new LoadingHView(baseActivity);
        refreshLayout.setHeaderView(header);

        refreshLayout.setFloatRefresh(false);
        LoadingView loadingView = new LoadingView(baseActivity);
        refreshLayout.setBottomView(loadingView);
        // Load-more is switched off, so each reply replaces the whole list rather than appending
        // to it.
        refreshLayout.setEnableLoadmore(false);

        networkBttn.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Retry goes through startRefresh, so the header animation shows while the list
                // reloads.
                refreshLayout.startRefresh();
            }
        });
        return v;
    }

    @Override
    protected void initData() {
        // The first load starts by showing the refresh header, which then calls getOtherData
        // through the listener.
        refreshLayout.startRefresh();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try{
            // mReceiver is null if initViews never ran. Unregistering a receiver that is not
            // registered throws, and the catch keeps onDestroy from failing in that case.
            if(baseActivity != null && mReceiver != null) {
                baseActivity.unregisterReceiver(mReceiver);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void getOtherData(){
        if(!isAdded() || getActivity() == null){
            return;
        }

        // The offline panel is changed only while the list is empty, so cards already shown stay
        // visible when the network drops.
        if((datalist.size() <= 0)) {
            networkLayout.setVisibility(RegHelper.isNetwork(baseActivity) ? View.GONE : View.VISIBLE);
        }
        // When offline, the method stops here and sends no request.
        if(!RegHelper.isNetwork(baseActivity)){
            return;
        }

        synchronized (syncObject) {
            // A second call made before the first reply arrives calls cancle on the earlier
            // request, so the fresh request is the one expected to fill the list.
            if (mRequest != null) {mRequest.cancle();}
            JSONObject json = new JSONObject();
            // A failure here is only logged. The request is still sent with whichever keys were
            // set.
            try {
                json.put("cateid", cateid);
                json.put("attribute", attribute);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mRequest = HttpRequest.getInstance().executePost(false, Constants.API_OTHER_LIST, json, new HttpRequest.ResultListener() {
                @Override
                public void onRightResult(String response) {
                    // Parsing holds the same lock as request start, so a new getOtherData waits
                    // until this reply has been applied.
                    synchronized (syncObject) {
                        onScriptureResult(response);
                    }
                }

                @Override
                public void onErrorResult(String errorMsg) {
                    synchronized (syncObject) {
                        // Null marks a failure. Parsing it throws, and the catch chooses the
                        // network_exception message.
                        onScriptureResult(null);
                    }
                }
            });
        }
    }
    private void onScriptureResult(String response){
        // The callback may arrive after detachment, so views and resources are touched only while
        // the fragment is still added.
        if(!isAdded() || getActivity() == null){
            return;
        }
        int error_code;
        String message;
        try {
            JSONObject json = new JSONObject(response);
            error_code = json.getInt("error_code");
            message = RegHelper.getJSONString(json,"message");

            // This branch needs error_code 0 and a data object. With code 0 but no data, datalist
            // keeps its previous contents, and the list and empty panel are still refreshed below.
            if(error_code == 0 && RegHelper.getJSONObjectText(json, "data")){
                json = json.getJSONObject("data");
                List<AcalendarObject> acalendarlist;
                // Example: data holding both lifo and foli gives two cards, type 1 then type 2.
                // Data holding only foli gives a single type 2 card.
                List<OtherObject> newList = new ArrayList<>();
                if(RegHelper.getJSONObjectText(json, "lifo")) {
                    JSONObject childJson = json.getJSONObject("lifo");
                    //init item data
                    String big_picurl = RegHelper.getJSONString(childJson, "big_picurl");
                    String small_picurl = RegHelper.getJSONString(childJson, "small_picurl");
                    String title = RegHelper.getJSONString(childJson, "title");
                    String content = RegHelper.getJSONString(childJson, "content");
                    // The lifo card gets an empty calendar list, so its time strip stays hidden in
                    // getView.
                    acalendarlist = new ArrayList<>();
                    OtherObject object = new OtherObject(1, big_picurl, small_picurl, title, content, acalendarlist);
                    newList.add(object);
                }
                if(RegHelper.getJSONObjectText(json, "foli")){
                    JSONObject childJson = json.getJSONObject("foli");
                    String big_picurl = RegHelper.getJSONString(childJson, "big_picurl");
                    String small_picurl = RegHelper.getJSONString(childJson, "small_picurl");
                    String title = RegHelper.getJSONString(childJson, "title");
                    String content = RegHelper.getJSONString(childJson, "content");

                    // foli's acalendarList becomes the calendar entries in server order; only the
                    // first entry is shown on the card.
                    JSONArray array = new JSONArray(RegHelper.getJSONArrayText(childJson, "acalendarList"));

                    acalendarlist = new ArrayList<>();
                    for(int index = 0; index < array.length(); index ++){
                        childJson = array.getJSONObject(index);
                        //init acalendar data
                        String festivalDate = RegHelper.getJSONString(childJson, "festivalDate");
                        String festival = RegHelper.getJSONString(childJson, "festival");
                        String buddha = RegHelper.getJSONString(childJson, "buddha");
                        String description = RegHelper.getJSONString(childJson, "description");
                        AcalendarObject subtaskObject = new AcalendarObject(festivalDate, festival, buddha, description);
                        acalendarlist.add(subtaskObject);
                    }
                    OtherObject object = new OtherObject(2, big_picurl, small_picurl, title, content, acalendarlist);
                    newList.add(object);
                }
                // The old cards are replaced only after both objects parse without error. An
                // exception before this point leaves the previous cards in place.
                datalist.clear();
                datalist.addAll(newList);
            }

        } catch (Exception e) {
            e.printStackTrace();
            error_code = -1;
            message = getResources().getString(response == null ? R.string.network_exception : R.string.json_exception);
        }
        // The refresh header closes on every path that gets past the attachment check, whether the
        // reply succeeded or failed.
        refreshLayout.finishRefreshing();
        if(error_code == 0){
            // The empty-state panel shows when a successful reply yields no cards.
            dataLayout.setVisibility(datalist.size() > 0 ? View.GONE : View.VISIBLE);
            // A new adapter is set when none exists or the ListView has none, as with a freshly
            // inflated view. Otherwise the same list is passed back and the adapter only notifies.
            if(mAdapter == null || listView.getAdapter() == null) {
                mAdapter = new OtherAdapter(mInflater, datalist);
                listView.setAdapter(mAdapter);
            }else{
                mAdapter.updateAdapter(datalist);
            }
        }else if(error_code == 2){
            // Code 2 clears the application's stored user data instead of showing a message.
            App app = (App)baseActivity.getApplication();
            app.setUserData(null);
        }else{
            Toast.makeText(baseActivity, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Wraps the fragment's datalist directly, so changes to that list appear after
     * notifyDataSetChanged.
     */
    class OtherAdapter extends BaseAdapter {
        LayoutInflater inflater;
        List<OtherObject> datalist;
        public OtherAdapter(LayoutInflater inflater, List<OtherObject> datalist) {
            this.inflater = inflater;
            this.datalist = datalist;
        }
        public void updateAdapter(List<OtherObject> datalist){
            this.datalist = datalist;
            notifyDataSetChanged();
        }
        @Override
        public int getCount() { return datalist.size(); }
        @Override
        public Object getItem(int position) { return datalist.get(position); }
        @Override
        public long getItemId(int position) { return position; }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A recycled row reuses the holder stored in its tag. A new row is inflated once and
            // tagged with its holder.
            if (convertView != null) {
                holder = (ViewHolder) convertView.getTag();
            } else {//初始化子布局
                convertView = inflater.inflate(R.layout.item_fragment_other, null);

                holder = new ViewHolder();
                holder.imageFrame = (FrameLayout) convertView.findViewById(R.id.imageFrame);
                holder.bigImage = (ImageView) convertView.findViewById(R.id.bigImage);
                holder.contentText = (TextView) convertView.findViewById(R.id.contentText);
                holder.smallImage = convertView.findViewById(R.id.smallImage);
                holder.titleText = convertView.findViewById(R.id.titleText);
                holder.timeFrame = convertView.findViewById(R.id.timeFrame);
                holder.timeText = convertView.findViewById(R.id.timeText);
                holder.msgText = convertView.findViewById(R.id.msgText);
                convertView.setTag(holder);
            }
            final OtherObject data = datalist.get(position);
            // When an image URL is empty or fails to load, the given drawable is used as the
            // default image.
            TCUtils.showSquarepicWithUrl(baseActivity, holder.bigImage, data.big_picurl, R.drawable.image_default_other);
            TCUtils.showSquarepicWithUrl(baseActivity, holder.smallImage, data.small_picurl, R.drawable.image_default_audio);
            holder.titleText.setText(data.title);
            holder.contentText.setText(data.content);
            // The time strip shows only for a type 2 card that has at least one calendar entry.
            holder.timeFrame.setVisibility(data.type == 2 && data.acalendarlist.size() > 0?View.VISIBLE:View.GONE);
            // For example, a first entry with festivalDate D, buddha B and festival F puts D in
            // timeText and "BF" in msgText.
            if(data.acalendarlist.size() > 0){
                AcalendarObject object = data.acalendarlist.get(0);
                holder.timeText.setText(object.festivalDate);
                holder.msgText.setText(object.buddha + object.festival);
            }

            // A new listener is set on every bind because a recycled row may now hold a different
            // card. Type 1 opens the worship page with the extra type 1, type 2 opens the calendar
            // page, and each sends its own analytics event first.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(data.type == 1){
                        AppUtils.onUmengEvent(FragmentOther.this.getContext(), "spiritual_other_pious_buddha");
                        Intent intent = new Intent(baseActivity, VenerateBuddhasPage.class);
                        intent.putExtra("type", 1);
                        startActivity(intent);
                    }else if(data.type == 2){
                        AppUtils.onUmengEvent(FragmentOther.this.getContext(), "spiritual_other_calendar");
                        Intent intent = new Intent(baseActivity, BuddhistCalendarPage.class);
                        startActivity(intent);
                    }
                }
            });
            return convertView;
        }

        /**
         * Caches the row's child views so getView skips findViewById on recycled rows.
         */
        private class ViewHolder {
            FrameLayout imageFrame;
            ImageView bigImage;
            TextView contentText;

            ImageView smallImage;
            TextView titleText;

            LinearLayout timeFrame;
            TextView timeText;
            TextView msgText;

        }
    }

    /**
     * One card in the list. Type 1 comes from lifo and always has an empty acalendarlist; type 2
     * comes from foli.
     */
    class OtherObject{
        int type;
        String big_picurl;
        String small_picurl;
        String title;
        String content;

        List<AcalendarObject> acalendarlist;

        public OtherObject(int type, String big_picurl, String small_picurl, String title, String content, List<AcalendarObject> acalendarlist) {
            this.type = type;
            this.big_picurl = big_picurl;
            this.small_picurl = small_picurl;
            this.title = title;
            this.content = content;
            this.acalendarlist = acalendarlist;
        }
    }

    /**
     * One calendar entry from acalendarList. getView reads only festivalDate, festival and buddha
     * from it.
     */
    class AcalendarObject{
        String festivalDate;
        String festival;
        String buddha;
        String description;

        public AcalendarObject(String festivalDate, String festival, String buddha, String description) {
            this.festivalDate = festivalDate;
            this.festival = festival;
            this.buddha = buddha;
            this.description = description;
        }
    }
}
