/*
 * Shows a paged, pull-to-refresh list of anchors for one category and sub-category, fetched by
 * POST from the special anchor list API. newInstance stores cateid and son_cateid in the arguments
 * and initVariables reads them from a bundle. Pulling down requests page PAGE_FROM and loading
 * more requests curr_page+1. Every reply goes through onAnchorListResult while holding syncObject;
 * that method replaces or extends datalist, refreshes the adapter and only then advances
 * curr_page. Tapping a row opens MasterInfoPage for that row's anchor.
 */
package com.brarador.buddhas.pages;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
import com.brarador.buddhas.utils.RegHelper;
import com.brarador.buddhas.widget.ScrollableHelper;
import com.brarador.buddhas.widget.twink.RefreshListenerAdapter;
import com.brarador.buddhas.widget.twink.TwinklingRefreshLayout;
import com.brarador.buddhas.widget.twink.footer.LoadingView;
import com.brarador.buddhas.widget.twink.header.LoadingHView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentSpecialView extends ScrollAbleFragment implements ScrollableHelper.ScrollableContainer{
    Activity baseActivity=null;
    App appDefault=null;
    int widthPixels=1080;
    LayoutInflater mInflater=null;

    int PAGE_FROM=1;
    /**
     * Both counters start at PAGE_FROM-1, which is 0, meaning no page is loaded yet; curr_page is
     * the last page applied and load_page is the page of the request in flight.
     */
    int load_page=PAGE_FROM-1,curr_page=PAGE_FROM-1;
    int PAGE_SIZE=10;
    TwinklingRefreshLayout refreshLayout=null;
    ListView listView=null;
    LinearLayout dataLayout=null;
    TextView dataText=null;
    LinearLayout networkLayout=null;
    TextView networkBttn=null;


    private int cateid=0;
    private int son_cateid=0;
    List<SpecialData> datalist=null;
    SpecialAdapter mAdapter=null;

    /**
     * These argument keys must match the ones initVariables reads, or both ids stay 0.
     */
    public static FragmentSpecialView newInstance(int cateid,int son_cateid) {
        Bundle args = new Bundle();
        args.putInt("cateid",cateid);
        args.putInt("son_cateid",son_cateid);
        FragmentSpecialView testFm = new FragmentSpecialView();
        testFm.setArguments(args);
        return testFm;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        baseActivity=getActivity();
        appDefault=(App)baseActivity.getApplication();
        widthPixels=baseActivity.getResources().getDisplayMetrics().widthPixels;
        mInflater=LayoutInflater.from(baseActivity);
        // The lock is created here because getAnchorListData and the request callbacks synchronize
        // on it, so it must exist before initData starts the first refresh.
        syncObject=new Object();
        datalist=new ArrayList<>();
    }

    @Override
    public void initVariables(Bundle bundle) {
        if(bundle!=null) {
            cateid=bundle.getInt("cateid");
            son_cateid=bundle.getInt("son_cateid");
        }
    }

    @Override
    public View getScrollableView() {
        return listView;
    }

    /*
    存储列表数据的对象
     */
    class SpecialData{
        /**
         * Each instance holds the fields of one object from the response's data array.
         */
        int anchorid=0,son_cateid=0;
        String content="";
        String picurl="";
        String anchor_name="";
        public SpecialData(int anchorid,int son_cateid,String content,String picurl,String anchor_name){
            this.anchorid=anchorid;
            this.son_cateid=son_cateid;
            this.content=content;
            this.picurl=picurl;
            this.anchor_name=anchor_name;
        }
    }

    class SpecialAdapter extends BaseAdapter{
        LayoutInflater mInflater=null;
        List<SpecialData> audioList=null;
        public SpecialAdapter(LayoutInflater mInflater,List<SpecialData> audioList){
            this.mInflater=mInflater;
            this.audioList=audioList;
        }

        /**
         * The fragment always passes its own datalist, so in practice this call mostly triggers
         * notifyDataSetChanged.
         */
        public void updateAdapter(List<SpecialData> audioList){
            this.audioList=audioList;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return audioList.size();
        }

        @Override
        public Object getItem(int position) {
            return audioList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused and only inflated when the list has none to give.
            if(convertView==null){
                convertView=mInflater.inflate(R.layout.item_special_view,null);
            }
            ImageView pictureImage=(ImageView) convertView.findViewById(R.id.pictureImage);
            TextView nameText=(TextView)convertView.findViewById(R.id.titleText);
            TextView contentText=(TextView)convertView.findViewById(R.id.contentText);

            final SpecialData data=audioList.get(position);

            TCUtils.showSquarepicWithUrl(baseActivity,pictureImage,data.picurl,R.drawable.head_photo_default_squre);
            nameText.setText(data.anchor_name);
            // Row content is rendered as HTML rather than shown as plain text.
            contentText.setText(Html.fromHtml(data.content));

            // The listener is reset on every bind so that a recycled row opens the item it
            // currently shows; data is captured as final for the closure.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(baseActivity, MasterInfoPage.class);
                    intent.putExtra("anchorid",data.anchorid);
                    intent.putExtra("son_cateid",data.son_cateid);
                    intent.putExtra("name",data.anchor_name);
                    startActivity(intent);
                }
            });
            return convertView;
        }
    }

    HttpSubtask mRequest;
    Object syncObject=null;
    @Override
    protected View initViews(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_special_view,container,false);
        refreshLayout=(TwinklingRefreshLayout)view.findViewById(R.id.refreshLayout);
        listView=(ListView)view.findViewById(R.id.listView);
        dataLayout=(LinearLayout)view.findViewById(R.id.dataLayout);
        dataText=(TextView)view.findViewById(R.id.dataText);
        networkLayout=(LinearLayout)view.findViewById(R.id.networkLayout);
        networkBttn=(TextView)view.findViewById(R.id.networkBttn);

        // A pull-down reloads from the first page and a load-more asks for the next one; both
        // share one request path.
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                getAnchorListData(true);
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                getAnchorListData(false);
            }
        });
        LoadingHView header = new LoadingHView(baseActivity);
        refreshLayout.setHeaderView(header);
        refreshLayout.setFloatRefresh(false);

        LoadingView loadingView = new LoadingView(baseActivity);
        refreshLayout.setBottomView(loadingView);
        networkBttn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry does not fetch directly; starting the refresh animation fires onRefresh,
                // which calls getAnchorListData(true).
                refreshLayout.startRefresh();
            }
        });

        return view;
    }

    @Override
    protected void initData() {
        refreshLayout.startRefresh();
    }

    /*
    查询分类页列表数据
     */
    private void getAnchorListData(final boolean refresh){
        // Skips the work when the fragment is detached, because the views and resources used below
        // need an attached activity.
        if(!this.isAdded()||getActivity()==null)return;
        // The offline panel only replaces an empty list; rows already loaded stay visible when the
        // network drops.
        if(datalist.size()<=0)networkLayout.setVisibility(RegHelper.isNetwork(baseActivity)?View.GONE:View.VISIBLE);
        if(!RegHelper.isNetwork(baseActivity)){
            // The animation that matches the request type must be finished, or the header or
            // footer spinner keeps running.
            if(refresh)refreshLayout.finishRefreshing();
            else refreshLayout.finishLoadmore();
            return;
        }

        synchronized (syncObject){
            // Any earlier request is cancelled before load_page is overwritten, so only the newest
            // request should reach the result handler.
            if(mRequest!=null)mRequest.cancle();
            // Example: with curr_page 2, load-more sets load_page to 3, while a refresh always
            // sets it to PAGE_FROM, 1.
            load_page=refresh?PAGE_FROM:(curr_page+1);
            JSONObject json=new JSONObject();
            try{
                json.put("cateid",cateid);
                json.put("son_cateid",son_cateid);
                json.put("page",load_page);
            }catch (Exception e){e.printStackTrace();}

            mRequest=HttpRequest.getInstance().executePost(true, Constants.API_SPECIAL_ANCHOR_LIST, json, new HttpRequest.ResultListener() {
                @Override
                public void onRightResult(String result) {
                    // Holding the same lock keeps result handling from interleaving with a new
                    // request changing load_page.
                    synchronized (syncObject){
                        onAnchorListResult(result,refresh);
                    }
                }

                @Override
                public void onErrorResult(String result) {
                    synchronized (syncObject){
                        onAnchorListResult(null,refresh);
                    }
                }
            });
        }
    }

    private void onAnchorListResult(String result,boolean refresh){
        if(!this.isAdded()||getActivity()==null)return;
        // Drops replies that no longer match the expected page. Example: after page 3 is applied,
        // curr_page and load_page are both 3, so 3 is neither 1 nor 4 and a repeated reply returns
        // here; page PAGE_FROM always passes.
        if(load_page!=PAGE_FROM&&load_page!=(curr_page+1))return;

        int error_code=0;
        String message="";
        try{
            // On the error path result is null, which makes parsing throw, so the catch below
            // shows the network message instead of the JSON one.
            JSONObject json=new JSONObject(result);
            // A missing error_code also throws and is reported as a JSON error.
            error_code=json.getInt("error_code");
            message=RegHelper.getJSONString(json,"message");
            if(error_code==0){
                String data=RegHelper.getJSONArrayText(json,"data");
                JSONArray array=new JSONArray(data);
                List<SpecialData> pageList=new ArrayList<>();
                for(int i=0;i<array.length();i++){
                    JSONObject obj = array.getJSONObject(i);
                    pageList.add(new SpecialData(
                            RegHelper.getJSONInt(obj,"anchorid"),
                            RegHelper.getJSONInt(obj,"son_cateid"),
                            RegHelper.getJSONString(obj,"content"),
                            RegHelper.getJSONString(obj,"picurl"),
                            RegHelper.getJSONString(obj,"anchor_name")));
                }
                // The old rows are cleared only after a successful parse, so a failed refresh
                // keeps the previous list.
                if(refresh)datalist.clear();
                // Load-more appends the new page at the end of the existing rows.
                datalist.addAll(pageList);
            }
        }catch (Exception e){
            e.printStackTrace();
            error_code=-1;
            message=getResources().getString(result==null?R.string.network_exception:R.string.json_exception);
        }
        // The spinner is stopped whatever the outcome, including on parse failure.
        if(refresh)refreshLayout.finishRefreshing();
        else refreshLayout.finishLoadmore();

        if(error_code==0){
            // A success that leaves the list empty shows the no-data panel.
            dataLayout.setVisibility(datalist.size()>0?View.GONE:View.VISIBLE);
            if(mAdapter==null){
                // The adapter wraps datalist itself, so later additions to the list show after
                // notifyDataSetChanged.
                mAdapter=new SpecialAdapter(mInflater,datalist);
                listView.setAdapter(mAdapter);
            }else mAdapter.updateAdapter(datalist);
            // curr_page only moves on success, so a failed load-more asks for the same page again
            // next time.
            curr_page=load_page;
        }else{
            // Error code 2 clears the user data stored on App before the server message is shown.
            if(error_code==2)((App)baseActivity.getApplication()).setUserData(null);
            Toast.makeText(baseActivity,message,Toast.LENGTH_SHORT).show();
        }
    }
}
