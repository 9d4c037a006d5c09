/*
 * Shows the paginated list of people who applied to one item, identified by the faxian_dynamic_id
 * intent extra. Pull-to-refresh and load-more both go through getReceiveData, which posts a page
 * request; onApplyResult parses the reply into datalist and fills the adapter, which shares that
 * same list. Each row can be marked as handled or deleted through updateApplyStatu, and
 * onUpdateSelectResult changes the local list to match. On leaving, the page returns whether any
 * row was deleted, the id, and how many rows are loaded.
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
import com.brarador.buddhas.utils.RegHelper;
import com.brarador.buddhas.widget.twink.RefreshListenerAdapter;
import com.brarador.buddhas.widget.twink.TwinklingRefreshLayout;
import com.brarador.buddhas.widget.twink.footer.LoadingView;
import com.brarador.buddhas.widget.twink.header.LoadingHView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 报名详情界面
 */
public class TempleApplyDetailPage extends BaseActivity{
    TwinklingRefreshLayout refreshLayout = null;
    ListView listView = null;
    ReceiveAdapter receiveAdapter = null;
    TextView txtTotalCount = null;
    List<ApplyObject> datalist = null;
    LoadingDialog loadDialog = null;
    ImageView loadImage = null;
    LinearLayout dataLayout = null;
    TextView dataText = null;
    LinearLayout networkLayout = null;
    TextView networkBttn = null;
    /**
     * True until the first list reply arrives; only the first request shows the loadImage
     * animation.
     */
    boolean isFirst = true;
    /**
     * Server pages are numbered from 1, so load_page and curr_page start at 0 to mean that no page
     * has been loaded yet.
     */
    int PAGE_FROM = 1;
    /**
     * Page number of the request in flight, checked again when its reply arrives.
     */
    int load_page = PAGE_FROM -1;
    /**
     * Last page loaded; advanced only after a successful reply, so load-more after a failure asks
     * for the same page again.
     */
    int curr_page = PAGE_FROM -1;
    int PAGE_SIZE = 10;
    /**
     * The id sent with every list and edit request; it is -1 when the intent has no such extra.
     */
    int faxian_dynamic_id = -1;
    /**
     * Header total as passed in by the caller; it is shown until a delete replaces it with
     * datalist.size().
     */
    int apply_num;
    /**
     * Set only after a delete succeeds, and returned to the caller in the result intent.
     */
    boolean isChange;
    HttpSubtask mRequest;
    /**
     * Lock held while a request is started and while its reply is handled, so load_page and
     * mRequest are not changed halfway through parsing.
     */
    Object syncObject;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.temple_apply_detail_page);
        RegHelper.setStatuBarPage(this, findViewById(R.id.statusBarView));
        datalist = new ArrayList<ApplyObject>();
        loadDialog = new LoadingDialog(this);
        syncObject = new Object();

        faxian_dynamic_id = getIntent().getIntExtra("faxian_dynamic_id",-1);
        apply_num = getIntent().getIntExtra("apply_num",-1);

        ImageView appBack = (ImageView) findViewById(R.id.appBack);
        appBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The returned apply_num is the number of rows loaded here, not the server total,
                // so a list loaded only in part returns fewer.
                Intent intent = new Intent();
                intent.putExtra("isChange", isChange);
                intent.putExtra("faxian_dynamic_id", faxian_dynamic_id);
                intent.putExtra("apply_num", datalist == null ? 0 : datalist.size());
                setResult(Activity.RESULT_OK,intent);
                finish();
            }
        });
        TextView txtTitle = (TextView) findViewById(R.id.appTitle);
        txtTitle.setText("报名详情");
        txtTotalCount = (TextView) findViewById(R.id.appRightText);
        txtTotalCount.setVisibility(View.VISIBLE);

        refreshLayout = (TwinklingRefreshLayout) findViewById(R.id.refreshLayout);
        listView = (ListView) findViewById(R.id.listView);
        loadImage = (ImageView) findViewById(R.id.loadImage);
        dataLayout = (LinearLayout) findViewById(R.id.dataLayout);
        dataText = (TextView) findViewById(R.id.dataText);
        networkLayout = (LinearLayout) findViewById(R.id.networkLayout);
        networkBttn = (TextView) findViewById(R.id.networkBttn);

        txtTotalCount.setText("总人数:"+apply_num+"人");

        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter(){
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                getReceiveData(true);
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                getReceiveData(false);
            }
        });
        // A custom header and footer replace the layout's default refresh and load-more views.
        LoadingHView loadingHView = new LoadingHView(this);
        refreshLayout.setHeaderView(loadingHView);
        refreshLayout.setFloatRefresh(false);
        refreshLayout.startRefresh();
        LoadingView loadingView = new LoadingView(this);
        refreshLayout.setBottomView(loadingView);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The clicked row is looked up but not used.
                ApplyObject applyObj = datalist.get(i);
            }
        });

        networkBttn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry from the no-network layout always reloads from the first page.
                getReceiveData(true);
            }
        });

        //加载报名列表
        getReceiveData(true);
    }

    //加载报名列表
    public void getReceiveData( final boolean refresh){
        // The no-network layout is shown or hidden before each attempt, so it disappears once the
        // network comes back and the user retries.
        networkLayout.setVisibility(RegHelper.isNetwork(this)?View.GONE:View.VISIBLE);
        networkLayout.setBackgroundColor(getResources().getColor(R.color.font_base_white));
        // When there is no network the request is skipped, the spinner is finished, and the network
        // layout stays visible with its retry button.
        if(!RegHelper.isNetwork(this)) {
            if(refresh) refreshLayout.finishRefreshing(); else refreshLayout.finishLoadmore();
            return;
        }
        if(isFirst){
            AnimationDrawable anim = (AnimationDrawable) getResources().getDrawable(R.drawable.ic_loading);
            loadImage.setImageDrawable(anim);
            loadImage.setVisibility(View.VISIBLE);
            anim.start();
        }
        synchronized (syncObject) {
            // Calls cancle on the previous request before a new one is started and replaces it in
            // mRequest.
            if(mRequest!=null)mRequest.cancle();
            load_page = refresh ? PAGE_FROM : (curr_page + 1);

            JSONObject jsonObject = new JSONObject();
            App app = (App) getApplication();
            UserData user = app.getUserData();
            try {
                // Without a logged-in user, empty userid and token strings are sent rather than
                // skipping the request.
                jsonObject.put("userid", user == null ? "" :user.getUserid());
                jsonObject.put("token", user == null ? "" :user.getToken());
                jsonObject.put("faxian_dynamic_id", faxian_dynamic_id);
                jsonObject.put("page", load_page);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Both callbacks go to onApplyResult under the same lock; an error passes a null
            // result, which onApplyResult reports as a network exception.
            mRequest = HttpRequest.getInstance().executePost(true, Constants.API_FIND_TEMPLE_APPLAY_LIST, jsonObject, new HttpRequest.ResultListener() {
                @Override
                public void onRightResult(String result) {
                    synchronized (syncObject) {
                        onApplyResult(result, refresh);
                    }
                }
                @Override
                public void onErrorResult(String error) {
                    synchronized (syncObject) {
                        onApplyResult(null, refresh);
                    }
                }
            });
        }
    }

    //对列表数据信息进行回调解析
    public void onApplyResult(String result, boolean refresh){
        if(isFirst){
            loadImage.setImageDrawable(null);
            loadImage.setVisibility(View.GONE);
            isFirst = false;
        }
        // A reply for a page that is neither the first nor the next one is dropped, and the
        // refresh or load-more spinner is left running.
        if(load_page !=PAGE_FROM && load_page!=(curr_page+1))return;
        int error_code = -1;
        String message = "";
        try {
            // The catch block below sets the message to network_exception when result is null and
            // to json_exception when parsing fails.
            JSONObject jsonObject = new JSONObject(result);
            error_code = jsonObject.getInt("error_code");
            message = RegHelper.getJSONString(jsonObject, "message");
            if (error_code == 0) {
                // The list is cleared only after a refresh succeeds, so a failed refresh keeps the
                // old rows on screen.
                if(refresh)datalist.clear();
                JSONArray jsonArray = new JSONArray(RegHelper.getJSONArrayText(jsonObject,"data"));
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject obj = jsonArray.getJSONObject(i);
                    datalist.add(new ApplyObject(
                            RegHelper.getJSONInt(obj, "id"),
                            RegHelper.getJSONString(obj, "nickname"),
                            RegHelper.getJSONString(obj, "picurl"),
                            RegHelper.getJSONInt(obj, "auth_type"),
                            RegHelper.getJSONString(obj, "apply_name"),
                            RegHelper.getJSONString(obj, "apply_phone"),
                            RegHelper.getJSONInt(obj, "status")
                    ));
                }
                // Given the number of rows this page returned.
                refreshLayout.finishData(jsonArray.length());
            }


        } catch (Exception e) {
            e.printStackTrace();
            error_code = -1;
            message = getResources().getString(result == null ? R.string.network_exception : R.string.json_exception);
        }
        if(refresh){
            refreshLayout.finishRefreshing();
        }else{
            refreshLayout.finishLoadmore();
        }
        if (error_code == 0) {
            // The empty-state layout shows only when no rows are loaded at all, not when one later
            // page comes back empty.
            dataLayout.setVisibility(datalist.size() > 0 ? View.GONE :View.VISIBLE);
            dataText.setText("暂无内容");
            // The adapter is made on the first successful reply and then gets the same list again;
            // both paths show the current contents of datalist.
            if(receiveAdapter == null){
                receiveAdapter = new ReceiveAdapter(this,datalist);
                listView.setAdapter(receiveAdapter);
            }else{
                receiveAdapter.updateListData(datalist);
            }
            // Only a successful reply moves the page cursor, so the next load-more asks for
            // load_page + 1.
            curr_page = load_page;
        } else {
            // A failure leaves the list and curr_page as they were and only shows the server or
            // exception message.
            doToast(message);
        }
    }

    /**
     * 修改报名状态
     * @param statu 操作类型:0标记为已处理，1删除
     */
    public void updateApplyStatu(final int apply_id, final int statu){
        // Sends the edit for one row and shows a blocking dialog until the reply arrives.
        if(!RegHelper.isNetwork(this)){
            doToast(R.string.no_network);
            return;
        }
        loadDialog.setLoadingMsg("提交中...");
        loadDialog.show();
        JSONObject jsonObject = new JSONObject();
        App app = (App) getApplication();
        UserData user = app.getUserData();
        try {
            // Unlike the list request, this reads user without a null check.
            jsonObject.put("userid", user.getUserid());
            jsonObject.put("token", user.getToken());
            jsonObject.put("faxian_dynamic_id", faxian_dynamic_id);
            jsonObject.put("apply_id", apply_id);
            jsonObject.put("type", statu);
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpRequest.getInstance().executePost(true, Constants.API_FIND_TEMPLE_APPLAY_EDIT, jsonObject, new HttpRequest.ResultListener() {
            @Override
            public void onRightResult(String result) {
                onUpdateSelectResult(result,apply_id, statu);
            }
            @Override
            public void onErrorResult(String error) {
                onUpdateSelectResult(null,apply_id, statu);
            }
        });
    }

    /**
     * The local list is changed only when error_code is 0; on any failure only the message is
     * shown. With statu 0 the matching row's status becomes 1 (handled); with statu 1 the row is
     * removed and isChange is set.
     */
    public void onUpdateSelectResult(String result, int apply_id, int statu){
        loadDialog.dismiss();
        int error_code = -1;
        String message = "";
        try {
            JSONObject jsonObject = new JSONObject(result);
            error_code = jsonObject.getInt("error_code");
            message = RegHelper.getJSONString(jsonObject, "message");
        } catch (Exception e) {
            e.printStackTrace();
            error_code = -1;
            message = getResources().getString(result == null ? R.string.network_exception : R.string.json_exception);
        }
        if (error_code == 0) {
            doToast(message);
            // Rows are matched by id.
            for(int i=0;i<datalist.size();i++){
                ApplyObject applyObj = datalist.get(i);
                if(apply_id == applyObj.id){
                    switch (statu){
                        case 0:
                            applyObj.status = 1;
                            break;
                        case 1:
                            isChange = true;
                            datalist.remove(applyObj);
                            break;
                    }
                }
            }
            // The header total changes from the value passed in to the number of rows still
            // loaded, for example 10 loaded rows with one deleted shows 9.
            receiveAdapter.notifyDataSetChanged();
            dataLayout.setVisibility(datalist.size() > 0 ? View.GONE :View.VISIBLE);
            txtTotalCount.setText("总人数:"+datalist.size()+"人");
            dataText.setText("暂无内容");
        } else {
            doToast(message);
        }
    }
    //报名列表适配器
    class ReceiveAdapter extends BaseAdapter {
        Context context = null;
        /**
         * The same list object as the activity's datalist, so rows removed there are gone here
         * after notifyDataSetChanged.
         */
        List<ApplyObject> datalist = null;
        public ReceiveAdapter(Context context,List<ApplyObject> datalist) {
            this.context = context;
            this.datalist = datalist;
        }
        public void updateListData(List<ApplyObject> datalist){
            this.datalist = datalist;
            notifyDataSetChanged();
        }
        @Override
        public int getCount() {
            return datalist==null?0:datalist.size();
        }

        @Override
        public Object getItem(int i) {
            return datalist.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row position stands in for the item id.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            final ViewHolder holder;
            // Row views are reused; child views are looked up once and kept in the view's tag.
            if(view == null){
                holder = new ViewHolder();
                view = LayoutInflater.from(context).inflate(R.layout.item_temple_apply_detail,null);
                holder.imgUserAvatar = (ImageView) view.findViewById(R.id.imgUserAvatar);
                holder.gradeImage  = (ImageView) view.findViewById(R.id.gradeImage);
                holder.txtUserName = (TextView) view.findViewById(R.id.txtUserName);
                holder.txtUserRealName = (TextView) view.findViewById(R.id.txtUserRealName);
                holder.txtUserPhone = (TextView) view.findViewById(R.id.txtUserPhone);
                holder.txtDealWith = (TextView) view.findViewById(R.id.txtDealWith);
                holder.txtDelete = (TextView) view.findViewById(R.id.txtDelete);
                view.setTag(holder);
            } else{
                holder = (ViewHolder) view.getTag();
            }

            final ApplyObject concern = datalist.get(i);
            TCUtils.showCirclepicWithUrl(getApplication(), holder.imgUserAvatar, concern.picurl, R.drawable.head_photo_default);
            holder.txtUserName.setText(concern.nickname);
            holder.txtUserPhone.setText(concern.apply_phone);
            holder.txtUserRealName.setText(concern.apply_name);

            // Status 0 makes the handle action live and red; status 1 turns it grey and not
            // clickable. Other values change neither.
            switch(concern.status){
                case 0:
                    holder.txtDealWith.setTextColor(getResources().getColor(R.color.colorff525d));
                    holder.txtDealWith.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            updateApplyStatu(concern.id, 0);
                        }
                    });
                    break;
                case 1:
                    holder.txtDealWith.setTextColor(getResources().getColor(R.color.font_hint_gray));
                    holder.txtDealWith.setClickable(false);
                    break;
            }

            // Delete is offered on every row whatever its status.
            holder.txtDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    updateApplyStatu(concern.id, 1);
                }
            });

            // auth_type 0 hides the badge; 1 shows the master badge, and any other non-zero value
            // shows the real-name badge.
            holder.gradeImage.setVisibility(concern.auth_type == 0 ? View.GONE:View.VISIBLE);
            holder.gradeImage.setImageResource(concern.auth_type==1 ? R.drawable.member_auth_master:R.drawable.member_auth_realname);
            return view;
        }
        /**
         * Holds the row's child views so getView does not look them up again for reused rows.
         */
        class ViewHolder{
            ImageView imgUserAvatar;
            ImageView gradeImage;
            TextView txtUserName;
            TextView txtUserRealName;
            TextView txtUserPhone;
            TextView txtDealWith;
            TextView txtDelete;
        }
    }
    //报名用户信息
    class ApplyObject{
        int id;
        String nickname;
        String picurl;
        int auth_type;//是否认证,//1师父，2实名认证
        String apply_name;//报名用户姓名
        String apply_phone;
        int status;//是否处理:0未处理，1已处理
        public ApplyObject(int id,String nickname,String picurl,int auth_type,String apply_name,String apply_phone,int status){
            this.id = id;
            this.nickname = nickname;
            this.picurl = picurl;
            this.auth_type = auth_type;
            this.apply_name = apply_name;
            this.apply_phone = apply_phone;
            this.status = status;
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("isChange", isChange);
        intent.putExtra("faxian_dynamic_id", faxian_dynamic_id);
        intent.putExtra("apply_num", datalist == null ? 0 : datalist.size());
        setResult(Activity.RESULT_OK,intent);
        finish();
    }
}
