/*
 * An Android screen that lists pending support entries, grouped by category tabs loaded from the
 * server. Creation fetches the categories; a successful reply fills the tab strip, and choosing a
 * tab stores that tab's cateid and fetches its list, which refills datalist and is shown through
 * ReceiveAdapter. Pull-to-refresh, the retry button and a changed result from the detail screen
 * rerun these same requests. List requests share one mRequest slot guarded by syncObject: a new
 * request calls cancle on the previous one, and replies are handled under the same lock.
 */
package com.brarador.buddhas.pages;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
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
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SupportToBackPage extends BaseActivity {
    
    /**
     * Request code used when opening the detail screen; onActivityResult only reacts to results
     * that carry this code.
     */
    public final int SET_SUPPORT_TO_BACK = 1100;
    
    /**
     * Stays null until the first successful category reply, so the tab listener ignores tab
     * changes before then.
     */
    List<TabPagesMenu> menulist;
    PagesTabStrip menuTabstrip = null;
    TwinklingRefreshLayout refreshLayout = null;
    ListView listView = null;
    ReceiveAdapter receiveAdapter = null;
    /**
     * The same list object is handed to ReceiveAdapter, so onConcernResult clears and refills it
     * in place rather than replacing it.
     */
    List<SupportObject> datalist = null;
    LoadingDialog loadDialog = null;
    /**
     * Lock held while mRequest is swapped and while a list reply is applied, so the two never
     * interleave.
     */
    Object syncObject;
    /**
     * Most recent list request; kept only so the next getReceiveData can call cancle on it before
     * starting another.
     */
    HttpSubtask mRequest;
    ImageView loadImage = null;
    LinearLayout dataLayout = null;
    TextView dataText = null;
    LinearLayout networkLayout = null;
    TextView networkBttn = null;
    /**
     * True until the first category reply arrives (success or failure); only that first load shows
     * the loadImage animation.
     */
    boolean isFirst = true;
    /**
     * gongpin_id of the selected tab, sent with each list request; it is 0 until a tab change sets
     * it.
     */
    public int cateid;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.support_to_back_page);
        RegHelper.setStatuBarPage(this, findViewById(R.id.statusBarView));
        // Views and listeners must exist first, because getCategoryData and its reply touch
        // networkLayout, loadImage and menuTabstrip.
        initView();

        getCategoryData();
    }

    public void initView() {
        datalist = new ArrayList<>();
        loadDialog = new LoadingDialog(this);
        syncObject = new Object();

        ImageView appBack = (ImageView) findViewById(R.id.appBack);
        appBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView appTitle = (TextView) findViewById(R.id.appTitle);
        appTitle.setText("待处理");
        
        TextView appRightText = (TextView) findViewById(R.id.appRightText);
        appRightText.setVisibility(View.VISIBLE);
        appRightText.setText("已完成");
        appRightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SupportToBackPage.this, SupportAlreadyBackPage.class);
                startActivity(intent);
            }
        });
        
        menuTabstrip = (PagesTabStrip) findViewById(R.id.menuTabstrip);

        refreshLayout = (TwinklingRefreshLayout) findViewById(R.id.refreshLayout);
        listView = (ListView) findViewById(R.id.listView);
        loadImage = (ImageView) findViewById(R.id.loadImage);
        dataLayout = (LinearLayout) findViewById(R.id.dataLayout);
        dataText = (TextView) findViewById(R.id.dataText);
        networkLayout = (LinearLayout) findViewById(R.id.networkLayout);
        networkBttn = (TextView) findViewById(R.id.networkBttn);

        LoadingHView header = new LoadingHView(this);
        refreshLayout.setHeaderView(header);
        // Only pull-down refresh is used; load-more is turned off below, so the list is always one
        // full page reloaded for the current cateid.
        refreshLayout.setFloatRefresh(false);

        LoadingView loadingView = new LoadingView(this);
        refreshLayout.setBottomView(loadingView);
        refreshLayout.setEnableLoadmore(false);
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                getReceiveData();
            }
        });

        // Opens the detail screen for the tapped row, passing its id and is_huixiang; the row's
        // vContent click in ReceiveAdapter starts the same screen with the same extras.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SupportObject object = datalist.get(position);
                Intent intent = new Intent(SupportToBackPage.this, SupportToBackDetailPage.class);
                intent.putExtra("id", object.id);
                intent.putExtra("is_huixiang", object.is_huixiang);
                startActivityForResult(intent, SET_SUPPORT_TO_BACK);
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
                // Positions map directly into menulist, which holds tabs in server order, so
                // position 0 is the first category returned.
                if(menulist != null) {
                    TabPagesMenu menu = menulist.get(position);
                    cateid = menu.cateid;
                    getReceiveData();
                }
            }
        });
    }
    
    public void getCategoryData() {
        // When offline the networkLayout overlay is shown and no request is sent, so isFirst stays
        // true and the next attempt still shows the loading animation.
        networkLayout.setVisibility((RegHelper.isNetwork(this)) ? View.GONE : View.VISIBLE);
        networkLayout.setBackgroundColor(getResources().getColor(R.color.font_base_white));

        if (RegHelper.isNetwork(this)) {
            if (isFirst == true) {
                AnimationDrawable drawable = (AnimationDrawable) getResources().getDrawable(R.drawable.ic_loading);
                loadImage.setImageDrawable(drawable);
                loadImage.setVisibility(View.VISIBLE);
                drawable.start();
            }

            JSONObject jsonPost = new JSONObject();
            App app = (App) getApplication();
            UserData userData = app.getUserData();
            try {
                jsonPost.put("userid", (userData == null) ? "" : userData.getUserid());
                // Sent as an empty string; the category request carries only the user id beyond
                // this.
                jsonPost.put("temple_id", "");
            } catch(Exception e) {
                e.printStackTrace();
            }
            // On failure the listener passes null, so the parse in onCategoryResult fails and the
            // catch picks the network_exception message because result is null.
            HttpRequest.getInstance().executePost(true, Constants.API_SUPPORT_SAMBO_CATEGORY, jsonPost, new HttpRequest.ResultListener() {
                @Override
                public void onRightResult(String result) {
                    onCategoryResult(result);
                }

                @Override
                public void onErrorResult(String result) {
                    onCategoryResult(null);
                }
            });
        }
    }

    public void onCategoryResult(String result) {
        int errCode = -1;
        String errMsg = null;
        JSONObject jsonObject = null;
        JSONArray jsonArray = null;

        // The animation is cleared on every outcome of the first reply, including errors, so a
        // retry after failure does not restart it unless isFirst is still true.
        if (isFirst == true) {
            loadImage.setImageDrawable(null);
            loadImage.setVisibility(View.GONE);
            isFirst = false;
        }
        List<TabPagesMenu> menus = new ArrayList<>();
        
        try {
            jsonObject = new JSONObject(result);
            errCode = jsonObject.getInt("error_code");
            errMsg = RegHelper.getJSONString(jsonObject, "message");
            if (errCode == 0) {
                jsonArray = new JSONArray(RegHelper.getJSONArrayText(jsonObject, "data"));
                for(int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    // Marks only the first category as selected; for a reply with three items the
                    // flags are 1, 0, 0.
                    int selected = (i == 0) ? 1 : 0;
                    // optInt and optString fall back to 0 and an empty string when a field is
                    // missing, so a malformed item still yields a tab.
                    menus.add(new TabPagesMenu(object.optInt("gongpin_id"), object.optString("name"), selected));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any parse failure becomes an error: a null result toasts network_exception, while a
            // reply that arrived but could not be parsed toasts json_exception.
            errCode = -1;
            errMsg = getResources().getString((result == null) ? R.string.network_exception : R.string.json_exception);
        }

        // On error the previous menulist and tabs stay in place; only a fully parsed reply
        // replaces them.
        if (errCode == 0) {
            menulist = menus;
            menuTabstrip.setTabMenuData(menulist);
        } else {
            doToast(errMsg);
        }
    }
    
    public void getReceiveData() {
        networkLayout.setVisibility((RegHelper.isNetwork(this)) ? View.GONE : View.VISIBLE);
        networkLayout.setBackgroundColor(getResources().getColor(R.color.font_base_white));

        if (RegHelper.isNetwork(this)) {
            // The dialog is dismissed at the start of onConcernResult, so it stays up until a
            // reply, success or failure, is handled.
            if (loadDialog != null) {
                loadDialog.setLoadingMsg("加载中,请稍等...");
                loadDialog.show();
            }

            synchronized (syncObject) {
                if (mRequest != null) {
                    // Done inside the lock so that a reply running onConcernResult cannot see
                    // mRequest change halfway through.
                    mRequest.cancle();
                }

                JSONObject jsonPost = new JSONObject();
                App app = (App) getApplication();
                UserData userData = app.getUserData();
                try {
                    jsonPost.put("userid", (userData == null) ? "" : userData.getUserid());
                    // Missing user data sends empty userid and token strings rather than leaving
                    // the keys out.
                    jsonPost.put("token", (userData == null) ? "" : userData.getToken());
                    jsonPost.put("pagetab", 1);     // 1 待处理
                    jsonPost.put("gongpin_id", cateid);
                } catch(Exception e) {
                    e.printStackTrace();
                }
                mRequest = HttpRequest.getInstance().executePost(true, Constants.API_FIND_SUPPORT_LIST, jsonPost, new HttpRequest.ResultListener() {
                    @Override
                    public void onRightResult(String result) {
                        // Reply handling takes the same lock as request setup, so applying a list
                        // never overlaps the swap of mRequest.
                        synchronized (syncObject) {
                            onConcernResult(result);
                        }
                    }

                    @Override
                    public void onErrorResult(String result) {
                        synchronized (syncObject) {
                            onConcernResult(null);
                        }
                    }
                });
            }
        }
    }

    public void onConcernResult(String result) {
        int errCode = -1;
        String errMsg = null;
        JSONObject jsonObject = null;
        JSONArray jsonArray = null;

        // Runs before parsing so the dialog closes on every path, including exceptions.
        if (loadDialog != null) {
            loadDialog.dismiss();
        }

        try {
            jsonObject = new JSONObject(result);
            errCode = jsonObject.getInt("error_code");
            errMsg = RegHelper.getJSONString(jsonObject, "message");
            if (errCode == 0) {
                // Rows are cleared only once error_code is 0; a server error or an unreadable
                // reply leaves the previously shown rows untouched.
                datalist.clear();
                jsonArray = new JSONArray(RegHelper.getJSONArrayText(jsonObject, "data"));
                for(int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    // Missing fields are read through RegHelper helpers; is_huixiang later decides
                    // whether btnReceive shows and is passed to the detail screen.
                    datalist.add(new SupportObject(RegHelper.getJSONInt(object, "id"), RegHelper.getJSONString(object, "title"), RegHelper.getJSONString(object, "addtime"), RegHelper.getJSONString(object, "nickname"), RegHelper.getJSONString(object, "picurl"), RegHelper.getJSONString(object, "danwei"), RegHelper.getJSONInt(object, "is_huixiang")));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            errCode = -1;
            errMsg = getResources().getString((result == null) ? R.string.network_exception : R.string.json_exception);
        }

        // Ends the pull-to-refresh animation on every outcome, since this method is also the
        // completion path for refresh-triggered loads.
        refreshLayout.finishRefreshing();
        if (errCode == 0) {
            // The empty-state layout appears only when a successful reply had zero rows; with one
            // or more rows it is hidden.
            dataLayout.setVisibility((datalist.size() > 0) ? View.GONE : View.VISIBLE);
            dataText.setText("暂无内容");
            // The adapter is built once on the first success; later replies pass the same datalist
            // back and trigger notifyDataSetChanged.
            if (receiveAdapter == null) {
                receiveAdapter = new ReceiveAdapter(SupportToBackPage.this, datalist);
                listView.setAdapter(receiveAdapter);
            } else {
                receiveAdapter.updateListData(datalist);
            }
        } else {
            doToast(errMsg);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK with isChange set to true reloads the list; a cancelled or unchanged
        // detail screen leaves it as is.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case SET_SUPPORT_TO_BACK: {
                    if (data != null) {
                        boolean isRet = data.getBooleanExtra("isChange", false);
                        if (isRet == true) { 
                            getReceiveData();
                        }
                    }
                } break;
            }
        }
    }
    
    /**
     * Binds SupportObject rows to item_support_to_back views, reusing recycled rows through a
     * ViewHolder stored in the view tag.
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
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // A null list reports zero rows instead of throwing, so the ListView can draw before
            // data is set.
            return (datalist == null) ? 0 : datalist.size();
        }

        @Override
        public Object getItem(int position) {
            return datalist.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as its id; the server id is kept in SupportObject.id and
            // used for the detail screen.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Lookups run only when a new row is inflated; recycled rows reuse the holder saved
            // with setTag below.
            if (convertView == null) {
                holder = new ViewHolder();

                // Inflated without a parent, so the row root's layout params from the XML are not
                // applied by the ListView.
                convertView = LayoutInflater.from(context).inflate(R.layout.item_support_to_back, null);
                holder.vContent = convertView.findViewById(R.id.vContent);
                holder.imgUserAvatar = (ImageView) convertView.findViewById(R.id.imgUserAvatar);
                holder.txtUserName = (TextView) convertView.findViewById(R.id.txtUserName);
                holder.txtTributeName = (TextView) convertView.findViewById(R.id.txtTributeName);
                holder.txtSupportTime = (TextView) convertView.findViewById(R.id.txtSupportTime);
                holder.txtTributeDate = (TextView) convertView.findViewById(R.id.txtTributeDate);
                holder.btnReceive = (TextView) convertView.findViewById(R.id.btnReceive);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Final so the click listener below captures this row's object rather than whatever
            // position is bound later.
            final SupportObject concern = datalist.get(position);
            TCUtils.showCirclepicWithUrl(getApplication(), holder.imgUserAvatar, concern.picurl, R.drawable.head_photo_default);
            holder.txtUserName.setText(concern.nickname);
            holder.txtTributeName.setText(concern.title);
            holder.txtSupportTime.setText(concern.addtime);
            holder.txtTributeDate.setText(concern.danwei);
            // INVISIBLE rather than GONE keeps the button's space, so rows with and without it
            // keep the same layout.
            holder.btnReceive.setVisibility((concern.is_huixiang == 1) ? View.VISIBLE : View.INVISIBLE);

            // Set on every bind because recycled views would otherwise keep a listener pointing at
            // an earlier row.
            holder.vContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(SupportToBackPage.this, SupportToBackDetailPage.class);
                    intent.putExtra("id", concern.id);
                    intent.putExtra("is_huixiang", concern.is_huixiang);
                    startActivityForResult(intent, SET_SUPPORT_TO_BACK);
                }
            });

            return convertView;
        }

        class ViewHolder {
            View vContent;
            ImageView imgUserAvatar;
            TextView txtUserName;
            TextView txtTributeName;
            TextView txtSupportTime;
            TextView txtTributeDate;
            TextView btnReceive;
        }
    }

    /**
     * One row of the pending list, filled from a single item of the list reply's data array.
     */
    class SupportObject {
        int id;
        String title;
        String addtime;
        String nickname;
        String picurl;
        String danwei;          // 有效期限
        /**
         * A value of 1 shows btnReceive in the row; any other value hides it, and the value is
         * also forwarded to the detail screen.
         */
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
