/*
 * Shows the items waiting to be accepted, split by category tabs. onCreate asks for the category
 * list, and a good reply fills the tab strip. Each tab change stores that tab's cateid and asks
 * for that category's items; pull-to-refresh sends the same request again. Replies refill the
 * shared datalist, which ReceiveAdapter draws. Each row's button posts an accept request for that
 * row's id, and on success the row is dropped from datalist locally without reloading. The offline
 * panel's button starts again from the category request.
 */
package com.brarador.buddhas.pages;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brarador.buddhas.App;
import com.brarador.buddhas.BaseActivity;
import com.brarador.buddhas.R;
import com.brarador.buddhas.UserData;
import com.brarador.buddhas.dialog.LoadingDialog;
import com.brarador.buddhas.object.Constants;
import com.brarador.buddhas.object.HttpRequest;
import com.brarador.buddhas.object.HttpSubtask;
import com.brarador.buddhas.tencent.base.TCUtils;
import com.brarador.buddhas.tools.TabPagesMenu;
import com.brarador.buddhas.utils.RegHelper;
import com.brarador.buddhas.widget.PagesTabStrip;
import com.brarador.buddhas.widget.twink.RefreshListenerAdapter;
import com.brarador.buddhas.widget.twink.TwinklingRefreshLayout;
import com.brarador.buddhas.widget.twink.footer.LoadingView;
import com.brarador.buddhas.widget.twink.header.LoadingHView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SupportToReceivePage extends BaseActivity {

    PagesTabStrip menuTabstrip = null;
    TwinklingRefreshLayout refreshLayout = null;
    ListView listView = null;
    ReceiveAdapter receiveAdapter = null;
    List<SupportObject> datalist = null;
    LoadingDialog loadDialog = null;
    ImageView loadImage = null;
    LinearLayout dataLayout = null;
    TextView dataText = null;
    LinearLayout networkLayout = null;
    TextView networkBttn = null;
    /**
     * Holds the list request in flight; getReceiveData calls cancle on it before replacing it.
     */
    HttpSubtask mRequest;
    /**
     * Lock taken both while mRequest is replaced and while a list reply is handled, so the two
     * never overlap.
     */
    Object syncObject;
    /**
     * True until the first category reply arrives; only that first load shows the animated
     * loadImage.
     */
    boolean isFirst = true;
    List<TabPagesMenu> menulist;
    /**
     * gongpin_id of the selected tab, sent with each list request; it stays 0 until the first tab
     * change sets it.
     */
    public int cateid;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.support_to_receive_page);
        RegHelper.setStatuBarPage(this, findViewById(R.id.statusBarView));
        initView();
        getCategoryData();
    }

    public void initView(){
        // datalist is created once and the same instance goes to the adapter; later replies clear
        // and refill it rather than replace it.
        datalist = new ArrayList<>();
        loadDialog = new LoadingDialog(this);
        // Must exist before getReceiveData runs, because that method and its callbacks synchronize
        // on it.
        syncObject = new Object();

        ImageView appBack = (ImageView)findViewById(R.id.appBack);
        appBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView appTitle = (TextView)findViewById(R.id.appTitle);
        appTitle.setText("待接受");

        menuTabstrip = (PagesTabStrip) findViewById(R.id.menuTabstrip);
        refreshLayout = (TwinklingRefreshLayout) findViewById(R.id.refreshLayout);
        listView = (ListView)findViewById(R.id.listView);
        loadImage = (ImageView)findViewById(R.id.loadImage);
        dataLayout = (LinearLayout)findViewById(R.id.dataLayout);
        dataText = (TextView)findViewById(R.id.dataText);
        networkLayout = (LinearLayout)findViewById(R.id.networkLayout);
        networkBttn = (TextView)findViewById(R.id.networkBttn);

        LoadingHView header = new LoadingHView(SupportToReceivePage.this);
        refreshLayout.setHeaderView(header);
        // The pull header is set here. Load-more is turned off because getReceiveData only ever
        // asks for the first page (pagetab 0).
        refreshLayout.setFloatRefresh(false);
        LoadingView loadingView = new LoadingView(SupportToReceivePage.this);
        refreshLayout.setBottomView(loadingView);
        refreshLayout.setEnableLoadmore(false);

        // Pull-to-refresh reloads the list for the cateid already chosen.
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshView) {
                getReceiveData();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SupportObject object = datalist.get(position);
            }
        });

        networkBttn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getCategoryData();
            }
        });

        menuTabstrip.setOnPagesTabChangedListener(new PagesTabStrip.OnPagesTabChangedListener() {
            @Override
            public void onPageTabChanged(int position) {
                // menulist is null until the first category reply parses. position indexes the
                // same list that was passed to setTabMenuData, so tab N maps to menulist entry N.
                if (menulist != null) {
                    cateid = menulist.get(position).cateid;
                    getReceiveData();
                }
            }
        });
    }

    //-----------获取接受类所有栏目---------------------
    public void getCategoryData() {
        // The white panel with its retry button is shown when offline and hidden otherwise. When
        // offline no request is sent, so this panel is the only feedback.
        int visible = RegHelper.isNetwork(SupportToReceivePage.this)?View.GONE:View.VISIBLE;
        networkLayout.setVisibility(visible);
        int fillcolor = getResources().getColor(R.color.font_base_white);
        networkLayout.setBackgroundColor(fillcolor);

        if(RegHelper.isNetwork(SupportToReceivePage.this)) {
            // isFirst is cleared in onCategoryResult, so a retry from the network panel does not
            // show this animation again.
            if(isFirst) {
                AnimationDrawable animDraw =(AnimationDrawable) getResources().getDrawable(R.drawable.ic_loading);
                loadImage.setImageDrawable(animDraw);
                loadImage.setVisibility(View.VISIBLE);
                animDraw.start();
            }

            JSONObject json = new JSONObject();

            App app = (App)getApplication();
            UserData user = app.getUserData();

            try {
                // With no logged-in user, an empty userid is sent.
                json.put("userid", user == null ?"":user.getUserid());
                json.put("temple_id", "");
            } catch(Exception e) {
                e.printStackTrace();
            }

            // Both callbacks go to onCategoryResult; the error path passes null so the handler can
            // tell a network failure from bad JSON.
            HttpRequest.getInstance().executePost(true, Constants.API_SUPPORT_SAMBO_CATEGORY, json,
                    new HttpRequest.ResultListener() {
                        @Override
                        public void onRightResult(String mJson) {
                            onCategoryResult(mJson);
                        }
                        @Override
                        public void onErrorResult(String error) {
                            onCategoryResult(null);
                        }
                    });
        }
    }

    public void onCategoryResult(String result) {
        // The first reply hides the loader whatever its outcome.
        if(isFirst) {
            loadImage.setImageDrawable(null);
            loadImage.setVisibility(View.GONE);
            isFirst = false;
        }

        int errorcode = -1;
        String message = null;
        String data = null;
        // menulist is replaced only after a successful parse, so after an error the tab listener
        // keeps reading the list that matches the tabs shown.
        List<TabPagesMenu> parsed = new ArrayList<>();
        try {
            // A null result cannot be parsed, so it falls into the catch, which picks
            // network_exception rather than json_exception.
            JSONObject object = new JSONObject(result);
            errorcode = object.getInt("error_code");
            message = RegHelper.getJSONString(object, "message");
            if(errorcode == 0) {
                data = RegHelper.getJSONArrayText(object, "data");
                JSONArray jsonArray=new JSONArray(data);
                for (int i=0; i < jsonArray.length(); i++) {
                    JSONObject templeObj = jsonArray.getJSONObject(i);
                    // Only the first category is flagged as selected; for three categories the
                    // flags are 1, 0, 0.
                    int selected = i == 0 ? 1 : 0;
                    // optInt and optString yield 0 and an empty name when a key is missing, so an
                    // entry without them still becomes a tab.
                    TabPagesMenu menu = new TabPagesMenu(templeObj.optInt("gongpin_id"), templeObj.optString("name"), selected);
                    parsed.add(menu);
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
            errorcode = -1;
            message = getResources().getString(result == null ? R.string.network_exception:R.string.json_exception);
        }

        if(errorcode == 0) {
            menulist = parsed;
            menuTabstrip.setTabMenuData(menulist);
        } else {
            doToast(message);
        }
    }

    /**
     * Loads the first page of items for cateid and shows the loading dialog until onConcernResult
     * dismisses it.
     */
    public void getReceiveData() {
        int visible = RegHelper.isNetwork(SupportToReceivePage.this)?View.GONE:View.VISIBLE;
        networkLayout.setVisibility(visible);
        int fillcolor = getResources().getColor(R.color.font_base_white);
        networkLayout.setBackgroundColor(fillcolor);

        if(RegHelper.isNetwork(SupportToReceivePage.this)) {
            if(loadDialog != null) {
                loadDialog.setLoadingMsg("加载中,请稍等...");
                loadDialog.show();
            }

            // Cancelling the old request and storing the new one happen under the lock the
            // callbacks use, so a reply is never handled while mRequest is being swapped.
            synchronized (syncObject) {
                if(mRequest != null)
                    mRequest.cancle();

                JSONObject json = new JSONObject();

                App app = (App)getApplication();
                UserData user = app.getUserData();

                try {
                    json.put("userid", user == null ?"":user.getUserid());
                    json.put("token", user == null ?"":user.getToken());
                    // Always the first page; the refresh layout offers no load-more to ask for
                    // others.
                    json.put("pagetab", 0);//first page
                    json.put("gongpin_id", cateid);
                } catch(Exception e) {
                    e.printStackTrace();
                }
                // mRequest keeps the returned task so the next call can cancel it.
                mRequest = HttpRequest.getInstance().executePost(true, Constants.API_FIND_SUPPORT_LIST, json,
                        new HttpRequest.ResultListener() {
                            @Override
                            public void onRightResult(String mJson) {
                                synchronized (syncObject) {
                                    onConcernResult(mJson);
                                }
                            }
                            @Override
                            public void onErrorResult(String error) {
                                synchronized (syncObject) {
                                    onConcernResult(null);
                                }
                            }
                        });
            }
        }
    }

    /**
     * Parses a list reply; a null result means the request failed.
     */
    public void onConcernResult(String result) {
        // Dismissed first so every outcome, success or error, removes the dialog.
        if(loadDialog != null) loadDialog.dismiss();
        int errorcode = -1;
        String message = null;
        String data = null;
        try {
            JSONObject object = new JSONObject(result);
            errorcode = object.getInt("error_code");
            message = RegHelper.getJSONString(object, "message");
            if(errorcode == 0) {
                // Cleared only when error_code is 0, so an error reply leaves the previous rows on
                // screen.
                datalist.clear();
                data = RegHelper.getJSONArrayText(object, "data");
                JSONArray jsonArray=new JSONArray(data);
                for (int i=0; i < jsonArray.length(); i++) {
                    JSONObject templeObj = jsonArray.getJSONObject(i);
                    SupportObject receive = new SupportObject(RegHelper.getJSONInt(templeObj, "id"),
                            RegHelper.getJSONString(templeObj, "title"),
                            RegHelper.getJSONString(templeObj, "addtime"),
                            RegHelper.getJSONString(templeObj, "nickname"),
                            RegHelper.getJSONString(templeObj, "picurl"),
                            RegHelper.getJSONString(templeObj, "danwei"),
                            RegHelper.getJSONInt(templeObj, "is_huixiang"));
                    datalist.add(receive);
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
            errorcode = -1;
            message = getResources().getString(result == null ? R.string.network_exception:R.string.json_exception);
        }
        // Called on every path so the pull indicator stops even after an error.
        refreshLayout.finishRefreshing();
        if(errorcode == 0) {
            // The empty panel appears when the reply has no rows and hides otherwise.
            int visible = datalist.size()>0?View.GONE:View.VISIBLE;
            dataLayout.setVisibility(visible);
            dataText.setText("暂无内容");
            // The adapter is built on the first good reply. Later replies pass the same datalist
            // back through updateListData, which just notifies the list view.
            if(receiveAdapter == null) {
                receiveAdapter = new ReceiveAdapter(SupportToReceivePage.this, datalist);
                listView.setAdapter(receiveAdapter);
            } else {
                receiveAdapter.updateListData(datalist);
            }
        } else {
            doToast(message);
        }
    }

    //接受更新
    public void updateReceive(int id) {
        if (!RegHelper.isNetwork(SupportToReceivePage.this)) {
            doToast(R.string.no_network);
        }else {
            loadDialog.setLoadingMsg("提交中...");
            loadDialog.show();

            JSONObject json = new JSONObject();

            App app = (App) getApplication();
            UserData user = app.getUserData();

            try {
                json.put("userid", user.getUserid());
                json.put("token", user.getToken());
                json.put("id", id);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // id is captured by both callbacks so the result handler knows which row to drop.
            HttpRequest.getInstance().executePost(true, Constants.API_FIND_SUPPORT_RECEIVE, json,
                    new HttpRequest.ResultListener() {
                        @Override
                        public void onRightResult(String mJson) {
                            onUpdateReceiveResult(mJson, id);
                        }
                        @Override
                        public void onErrorResult(String error) {
                            onUpdateReceiveResult(null, id);
                        }
                    });
        }
    }

    /**
     * On success it drops the accepted row from datalist locally instead of reloading the list.
     */
    public void onUpdateReceiveResult(String result, int id) {
        loadDialog.dismiss();
        int errorcode = -1;
        String message = null;
        try {
            JSONObject object = new JSONObject(result);
            errorcode = object.getInt("error_code");
            message = RegHelper.getJSONString(object, "message");
        } catch (Exception e) {
            e.printStackTrace();
            errorcode = -1;
            message = getResources().getString(result == null?R.string.network_exception:R.string.json_exception);
        }
        if (errorcode == 0) {
            doToast(message);
            // Removes the first row whose id matches and stops at once. Calling datalist.remove
            // while iterating is only harmless because the loop breaks before the iterator is used
            // again.
            Iterator<SupportObject> iterator = datalist.iterator();
            while (iterator.hasNext()){
                SupportObject object = iterator.next();
                if(id == object.id){
                    datalist.remove(object);
                    break;
                }
            }
            // The adapter holds this same datalist, so a notify is enough to redraw without the
            // removed row.
            receiveAdapter.notifyDataSetChanged();
            // If the accepted row was the last one, the empty panel becomes visible.
            int visible = datalist.size() > 0 ? View.GONE : View.VISIBLE;
            dataLayout.setVisibility(visible);
            dataText.setText("暂无内容");
        } else {
            doToast(message);
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Binds each SupportObject to a row of item_support_to_receive. It keeps a reference to the
     * list it is given rather than a copy.
     */
    class ReceiveAdapter extends BaseAdapter {
        Context context = null;
        List<SupportObject> datalist = null;

        public ReceiveAdapter(Context context, List<SupportObject> datalist) {
            this.context = context;
            this.datalist = datalist;
        }

        public void updateListData(List<SupportObject> datalist) {
            this.datalist = datalist;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // A null list counts as zero rows.
            return datalist==null?0:datalist.size();
        }

        @Override
        public Object getItem(int position) {
            return datalist.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just positions; the server id lives in SupportObject.id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // Rows are inflated only when no recycled view is offered; the found child views are
            // cached in a ViewHolder stored as the view's tag.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_support_to_receive, null);
                viewHolder.imgUserAvatar = (ImageView) convertView.findViewById(R.id.imgUserAvatar);
                viewHolder.txtUserName = (TextView) convertView.findViewById(R.id.txtUserName);
                viewHolder.txtTributeName = (TextView) convertView.findViewById(R.id.txtTributeName);
                viewHolder.txtSupportTime = (TextView) convertView.findViewById(R.id.txtSupportTime);
                viewHolder.txtSupportStatus = (TextView) convertView.findViewById(R.id.txtSupportStatus);
                viewHolder.txtTributeDate = (TextView) convertView.findViewById(R.id.txtTributeDate);
                viewHolder.btnReceive = (Button) convertView.findViewById(R.id.btnReceive);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder)convertView.getTag();
            }

            // Final so the click listener below captures this row's object.
            final SupportObject concern = datalist.get(position);
            TCUtils.showCirclepicWithUrl(getApplication(), viewHolder.imgUserAvatar,
                    concern.picurl, R.drawable.head_photo_default);
            viewHolder.txtUserName.setText(concern.nickname);
            viewHolder.txtTributeName.setText(concern.title);
            viewHolder.txtSupportTime.setText(concern.addtime);
            viewHolder.txtTributeDate.setText(concern.danwei);
            // is_huixiang 1 shows 需回向 in yellow; any other value, such as 0, shows 无需回向 in hint
            // gray.
            viewHolder.txtSupportStatus.setText(concern.is_huixiang==1?"需回向":"无需回向");
            int fontcolor = concern.is_huixiang==1?getResources().getColor(R.color.font_base_yellow):getResources().getColor(R.color.font_hint_gray);
            viewHolder.txtSupportStatus.setTextColor(fontcolor);
            // The listener is set again on every bind, so a recycled row's button accepts the item
            // now shown in it, not the one it first showed.
            viewHolder.btnReceive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v){
                    updateReceive(concern.id);
                }
            });

            return convertView;
        }

        class ViewHolder {
            ImageView imgUserAvatar;
            TextView txtUserName;
            TextView txtTributeName;
            TextView txtSupportTime;
            TextView txtSupportStatus;
            TextView txtTributeDate;
            Button btnReceive;
        }
    }

    /**
     * One row of the list reply; each field holds the JSON value of the same name, read through
     * RegHelper.
     */
    class SupportObject {
        int id;
        String title;
        String addtime;
        String nickname;
        String picurl;
        String danwei;
        int is_huixiang;
        public SupportObject(int id, String title, String addtime, String nickname, String picurl, String danwei, int is_huixiang) {
            this.id = id;
            this.title = title;
            this.addtime = addtime;
            this.nickname = nickname;
            this.picurl = picurl;
            this.danwei = danwei;
            this.is_huixiang = is_huixiang;
        }
    }
}
