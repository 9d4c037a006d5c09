/*
 * Shows a pull-to-refresh list of chant titles for one `rtype` loaded by POST, and opens a
 * follow-up page when a row is tapped. `onCreate` wires the views and the refresh listener, which
 * calls `getJapaTitleData`. That method cancels any pending request under `syncObject`, records
 * the page it wants in `load_page` and posts the query. The callback, also under `syncObject`,
 * hands the body to `onTitleResult`, which parses rows into `datalist`, binds them through
 * `ItemAdapter` and then moves `curr_page` forward. An error code of 2 clears the stored user and
 * opens the login page, and a successful login return refreshes the list again.
 */
package com.brarador.buddhas.pages;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brarador.buddhas.App;
import com.brarador.buddhas.BaseActivity;
import com.brarador.buddhas.R;
import com.brarador.buddhas.UserData;
import com.brarador.buddhas.object.Constants;
import com.brarador.buddhas.object.HttpRequest;
import com.brarador.buddhas.object.HttpSubtask;
import com.brarador.buddhas.utils.RegHelper;
import com.brarador.buddhas.widget.twink.RefreshListenerAdapter;
import com.brarador.buddhas.widget.twink.TwinklingRefreshLayout;
import com.brarador.buddhas.widget.twink.footer.LoadingView;
import com.brarador.buddhas.widget.twink.header.LoadingHView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

//经咒选择列表页
public class RepairJapaListPage extends BaseActivity {

    TwinklingRefreshLayout refreshLayout =null;
    ListView listView           =null;
    ItemAdapter mAdapter        =null;
    List<ItemObject> datalist   =null;
    ImageView loadImage         =null;
    LinearLayout dataLayout     =null;
    TextView dataText           =null;
    LinearLayout networkLayout  =null;
    TextView networkBttn        =null;
    /**
     * Lock shared by the request starter and both callbacks, so `mRequest`, `load_page` and the
     * list are never changed by two threads at once.
     */
    Object syncObject           =null;
    HttpSubtask mRequest        =null;
    /**
     * Paging starts at page 1; `load_page` is the page of the request in flight and `curr_page`
     * the last page applied, both starting one below the first page.
     */
    int PAGE_FROM               =1;
    int load_page               =PAGE_FROM-1;
    int curr_page               =PAGE_FROM-1;
    int PAGE_SIZE               =10;
    private static final int REQUEST_LOGIN=1;
    /**
     * Title category taken from the launching intent (0 if absent) and sent with every list
     * request.
     */
    int rtype=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.repair_japa_list_page);
        RegHelper.setStatuBarPage(this,findViewById(R.id.statusBarView));

        syncObject=new Object();
        datalist=new ArrayList<>();

        rtype=getIntent().getIntExtra("rtype",0);
        String rname=getIntent().getStringExtra("rname");

        ImageView appBack=(ImageView)this.findViewById(R.id.appBack);
        appBack.setOnClickListener(new View.OnClickListener(){
            @Override public void onClick(View v) { finish(); }
        });

        TextView appTitle=(TextView)this.findViewById(R.id.appTitle);
        appTitle.setText(rname);

        refreshLayout=(TwinklingRefreshLayout)this.findViewById(R.id.refreshLayout);
        listView=(ListView)this.findViewById(R.id.listView);
        loadImage=(ImageView)this.findViewById(R.id.loadImage);
        dataLayout=(LinearLayout)this.findViewById(R.id.dataLayout);
        dataText=(TextView)this.findViewById(R.id.dataText);
        networkLayout=(LinearLayout)this.findViewById(R.id.networkLayout);
        networkBttn=(TextView)this.findViewById(R.id.networkBttn);

        LoadingHView header = new LoadingHView(this);
        refreshLayout.setHeaderView(header);
        refreshLayout.startRefresh();

        LoadingView loadingView = new LoadingView(this);
        refreshLayout.setBottomView(loadingView);
        // Load-more is switched off, so the refresh gesture is what reloads the list, always from
        // `PAGE_FROM`.
        refreshLayout.setEnableLoadmore(false);

        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override public void onRefresh(TwinklingRefreshLayout refreshLayout) { getJapaTitleData(true); }
            @Override public void onLoadMore(TwinklingRefreshLayout refreshLayout) { getJapaTitleData(false); }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                ItemObject object=datalist.get(position);
                // An `htype` of 2 opens the script page and any other value the image page; both
                // receive the row's `rid` and `htype`.
                Intent intent=new Intent(RepairJapaListPage.this,(object.htype==2)?RepairBackScriptingPage.class:RepairBackImagePage.class);
                intent.putExtra("rid",object.rid);
                intent.putExtra("htype",object.htype);
                startActivity(intent);
            }
        });

        // Retry button on the no-network banner, reusing the normal refresh path.
        networkBttn.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) { refreshLayout.startRefresh();}
        });
    }

    /**
     * With `refresh` true this asks for `PAGE_FROM` and replaces the list, otherwise for the page
     * after `curr_page`; without a network it only shows the banner and ends the spinner so the
     * layout does not stay loading.
     */
    public void getJapaTitleData(boolean refresh){

        networkLayout.setVisibility((RegHelper.isNetwork(this))?View.GONE:View.VISIBLE);
        networkLayout.setBackgroundColor(getResources().getColor(R.color.font_base_white));

        if ( !RegHelper.isNetwork(this) ) {//无网络提示
            if (refresh) refreshLayout.finishRefreshing(); else refreshLayout.finishLoadmore();
        }else{
            synchronized (syncObject) {
                // Cancelling the earlier request keeps at most one list request in flight, held in
                // `mRequest`.
                if (mRequest!=null) mRequest.cancle();
                // Example: after page 1 is applied `curr_page` is 1, so a load-more asks for page
                // 2, while a refresh always asks for page 1.
                load_page=(refresh)?PAGE_FROM:curr_page+1;

                JSONObject json=new JSONObject();
                App app = (App)getApplication();
                UserData userData = app.getUserData();
                try{
                    // Without a logged-in user, empty strings are sent for `userid` and `token`.
                    json.put("userid", (userData==null)?"":userData.getUserid());
                    json.put("token",(userData==null)?"":userData.getToken());
                    json.put("rtype",rtype);
                    json.put("flag",1);
                    json.put("page",load_page);
                }catch (Exception e){
                    e.printStackTrace();
                }

                mRequest= HttpRequest.getInstance().executePost(false, Constants.API_REPAIR_JAPA_LIST, json, new HttpRequest.ResultListener() {
                    @Override public void onRightResult(String responseText) {
                        synchronized (syncObject) { onTitleResult(responseText, refresh); }
                    }
                    @Override public void onErrorResult(String responseText) {
                        // A failed request is passed on as null, which makes parsing throw and
                        // selects the network error text below.
                        synchronized (syncObject) { onTitleResult(null, refresh); }
                    }
                });
            }
        }
    }

    public void onTitleResult(String responseText,boolean refresh){

        // Drops any result whose page is neither the first page nor the one right after
        // `curr_page`; e.g. with `curr_page` 1, a result for page 3 is ignored.
        if ( load_page!=PAGE_FROM && load_page!=curr_page+1) return ;

        String message="";
        int error_code=-1;
        try {
            JSONObject json=new JSONObject(responseText);
            error_code=json.getInt("error_code");
            message= RegHelper.getJSONString(json,"message");

            if ( error_code==0 ) {
                // Only a refresh empties the list; a load-more appends to the rows already shown.
                if ( refresh ) datalist.clear();
                JSONArray data=new JSONArray(RegHelper.getJSONArrayText(json,"data"));
                for ( int i=0; i < data.length(); i++) {
                    JSONObject object=data.getJSONObject(i);
                    int rid=RegHelper.getJSONInt(object,"rid");
                    int uid=RegHelper.getJSONInt(object,"uid");
                    int htype=RegHelper.getJSONInt(object,"htype");
                    int rtype=RegHelper.getJSONInt(object,"rtype");
                    String rname=RegHelper.getJSONString(object,"rname");
                    String rname_ext=RegHelper.getJSONString(object,"rname_ext");
                    int status=RegHelper.getJSONInt(object,"status");
                    String rstring=RegHelper.getJSONString(object,"rstring");
                    datalist.add(new ItemObject(rid,uid,htype,rtype,rname,rname_ext,status,rstring));
                }
            }

        }catch (Exception e){
            e.printStackTrace();
            error_code=-1;
            // Null means the request itself failed, so the network message is used; otherwise the
            // body was not valid JSON.
            message=getResources().getString((responseText==null)?R.string.network_exception:R.string.json_exception);
        }

        // The spinner is ended whatever the outcome, matching the gesture that started it.
        if ( refresh ) refreshLayout.finishRefreshing(); else refreshLayout.finishLoadmore();

        if ( error_code==0 ){
            // The empty-state message shows only after a successful load that produced no rows.
            dataLayout.setVisibility((datalist.size()>0)?View.GONE:View.VISIBLE);
            dataText.setText("暂无持诵标题");
            // The adapter is built once around `datalist`; later loads pass the same list back and
            // trigger a redraw.
            if ( mAdapter==null ){
                mAdapter=new ItemAdapter(LayoutInflater.from(this),datalist);
                listView.setAdapter(mAdapter);
            }else{
                mAdapter.updateListData(datalist);
            }
            // `curr_page` moves only on success, so a failed load-more asks for the same page next
            // time.
            curr_page=load_page;
        }else{
            // Error code 2 drops the stored user and opens the login page, and the server message
            // is still shown as a toast.
            if (error_code == 2) {
                App app=(App)getApplication();
                app.setUserData(null);
                Intent intent = new Intent(RepairJapaListPage.this,LoginPage.class);
                startActivityForResult(intent,REQUEST_LOGIN);
            }
            doToast(message);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The login page reports success through the boolean extra "register"; only a true value
        // reloads the list.
        if ( requestCode==REQUEST_LOGIN && resultCode== RESULT_OK && data!=null ){
            boolean isLogin=data.getBooleanExtra("register",false);
            if ( isLogin ){
                refreshLayout.startRefresh();
            }
        }
    }

    /**
     * Renders each row as its name joined with `rname_ext` above `rstring`, reusing row views
     * through `ViewHolder`.
     */
    class ItemAdapter extends BaseAdapter{

        LayoutInflater inflater=null;
        List<ItemObject> datalist=null;
        public ItemAdapter(LayoutInflater inflater,List<ItemObject> datalist){
            this.inflater=inflater;
            this.datalist=datalist;
        }

        /**
         * Swaps the backing list and redraws; the page always passes its own `datalist` here.
         */
        public void updateListData(List<ItemObject> datalist){
            this.datalist=datalist;
            this.notifyDataSetChanged();
        }
        @Override public int getCount() { return datalist.size(); }
        @Override public Object getItem(int position) { return datalist.get(position); }
        /**
         * Row ids are just positions, since the data carries no separate stable key for the list.
         */
        @Override public long getItemId(int position) { return position; }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {

            ViewHolder holder=null;
            if ( view==null ){
                holder=new ViewHolder();
                // Inflated without a parent; found views are cached in the holder kept in the
                // view's tag.
                view=inflater.inflate(R.layout.item_repair_japa_list,null);
                holder.nameText=(TextView) view.findViewById(R.id.nameText);
                holder.timesText=(TextView) view.findViewById(R.id.timesText);
                view.setTag(holder);
            }else{
                holder=(ViewHolder) view.getTag();
            }

            ItemObject data=datalist.get(position);
            holder.nameText.setText((data.rname+" "+data.rname_ext));
            holder.timesText.setText(data.rstring);

            return view;
        }

        class ViewHolder{
            TextView nameText;
            TextView timesText;
        }
    }

    /**
     * One entry of the response's `data` array; `rid` and `htype` drive navigation, and `rname`,
     * `rname_ext` and `rstring` drive the row text.
     */
    class ItemObject{
        int rid;
        int uid;
        int htype;
        int rtype;
        String rname;
        String rname_ext;
        int status;
        String rstring;
        public ItemObject(int rid, int uid, int htype, int rtype, String rname, String rname_ext, int status, String rstring) {
            this.rid = rid;
            this.uid = uid;
            this.htype = htype;
            this.rtype = rtype;
            this.rname = rname;
            this.rname_ext = rname_ext;
            this.status = status;
            this.rstring = rstring;
        }
    }
}
