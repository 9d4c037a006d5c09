/*
 * Shows a list of offerings fetched from the server and guides the user from choosing an item and
 * size to either entering personal details or picking a temple. getTributeData posts the request
 * and onTributeResult parses it into ItemObject rows that ItemAdapter displays. Tapping a row
 * fills the shared OfferingsUnitDialog, and its submit listener starts the next page for a result,
 * which onActivityResult uses to reload or close this page. The top-right button either opens the
 * user's own offerings or, when comeType is 1, toggles the temple follow flag, and its selected
 * state holds the current follow status.
 */
package com.brarador.buddhas.pages;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brarador.buddhas.App;
import com.brarador.buddhas.BaseActivity;
import com.brarador.buddhas.R;
import com.brarador.buddhas.UserData;
import com.brarador.buddhas.dialog.CurrencyDialog;
import com.brarador.buddhas.dialog.LoadingDialog;
import com.brarador.buddhas.dialog.OfferingsUnitDialog;
import com.brarador.buddhas.dialog.SelectObject;
import com.brarador.buddhas.object.Constants;
import com.brarador.buddhas.object.HttpRequest;
import com.brarador.buddhas.utils.AppUtils;
import com.brarador.buddhas.utils.RegHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 供养三宝页面
 */
public class SupportSamboPage extends BaseActivity {

    //请求登录界面
    private static final int     REQUEST_LOGIN          = 1;
    //请求寺院列表
    private static final int     REQUEST_TEMPLE_LIST    = 2;
    //请求输入个人资料
    private static final int     REQUEST_INPUT_DATA     = 3;


    /**
     * Bound in onCreate right after setContentView and null before that, so getTributeData may
     * only run once the binding is done.
     */
    TextView         appRightText   = null;
    ListView         listView       = null;
    ImageView        loadImage      = null;
    LinearLayout     dataLayout     = null;
    TextView         dataText       = null;
    LinearLayout     networkLayout  = null;
    TextView         networkBttn    = null;

    /**
     * Created lazily on the first successful load whose content is non-empty, and left non-null so
     * later reloads never show the notice again.
     */
    CurrencyDialog     currencyDialog = null;
    OfferingsUnitDialog offerDialog    = null;
    LoadingDialog      loadDialog     = null;

    /**
     * tributelist is replaced by a fresh list on every response, while the adapter is created once
     * and then handed each new list.
     */
    ItemAdapter        mAdapter   = null;
    List<ItemObject>   tributelist = null;

    /**
     * 0 means no temple was preselected; a positive value skips the temple-selection step in the
     * submit listener.
     */
    int temple_id = 0;
    int comeType = 0;  //1=右上角显示关注寺院按钮，否则显示我的供养

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.support_sambo_page);
        RegHelper.setStatuBarPage(this, findViewById(R.id.statusBarView));

        // Both dialogs must exist before the submit listener below is registered and before the
        // first load can show loadDialog.
        offerDialog = new OfferingsUnitDialog(this);
        loadDialog = new LoadingDialog(this);

        // Both extras default to 0 when absent, which means no temple and the my-offerings mode
        // for the top-right button.
        temple_id = getIntent().getIntExtra("temple_id", 0);
        comeType = getIntent().getIntExtra("comeType", 0);

        //返回触发事件
        ImageView appBack = (ImageView) findViewById(R.id.appBack);
        appBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //标题
        TextView appTitle = (TextView) findViewById(R.id.appTitle);
        appTitle.setText("选择供品");

        appRightText = (TextView)findViewById(R.id.appRightText);
        listView = (ListView)findViewById(R.id.listView);
        loadImage = (ImageView)findViewById(R.id.loadImage);
        dataLayout = (LinearLayout)findViewById(R.id.dataLayout);
        dataText = (TextView)findViewById(R.id.dataText);
        networkLayout = (LinearLayout)findViewById(R.id.networkLayout);
        networkBttn = (TextView)findViewById(R.id.networkBttn);



        appRightText.setVisibility(View.VISIBLE);
        // In follow mode the label starts empty and is only filled in by onTributeResult once the
        // server reports the follow flag.
        appRightText.setText(comeType == 1 ? "" : "我的供养");
        appRightText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                AppUtils.onUmengEvent(SupportSamboPage.this, "three_treasures_my_support");

                App app = (App)getApplication();
                // LoginPage is started without a request code here, so logging in from this button
                // does not trigger a reload through onActivityResult.
                if(app.getUserData() == null) {
                    //打开登录界面
                    Intent intent = new Intent(SupportSamboPage.this, LoginPage.class);
                    startActivity(intent);
                    return;
                }

                if(comeType == 1) {
                    // In follow mode the selected state of this button mirrors the server's follow
                    // flag. As in IntroduceTemplePage and BuddhismFollowPage, 1 asks to unfollow
                    // and 0 to follow, decided by the state currently shown.
                    setTempleAttentionData(temple_id, appRightText.isSelected() ? 1 : 0);
                }
                else {
                    //打开我的供养界面
                    Intent intent = new Intent(SupportSamboPage.this, SupportMyselftPage.class);
                    startActivity(intent);
                }
            }
        });

        //供品尺寸选择窗口
        offerDialog.setOnSubmitListener(new OfferingsUnitDialog.OnSubmitListener() {

            @Override
            public void onSubmit(int temple_id, int tribute_id, SelectObject object) {
                App app = (App)getApplication();
                if(app.getUserData() == null) {
                    //打开登录界面
                    Intent intent = new Intent(SupportSamboPage.this, LoginPage.class);
                    startActivity(intent);
                    return;
                }

                //如果已经指定了寺院，直接进入填写个人信息界面
                if(temple_id > 0) {
                    //打开输入资料界面
                    Intent intent = new Intent(SupportSamboPage.this, SupportInputDataPage.class);
                    intent.putExtra("temple_id", temple_id);
                    intent.putExtra("size_id", object.id);
                    intent.putExtra("isBackSupport", false);
                    startActivityForResult(intent, REQUEST_INPUT_DATA);
                }
                else {
                    //否则打开选择寺院界面
                    Intent intent = new Intent(SupportSamboPage.this, SupportTempleListPage.class);
                    intent.putExtra("size_id", object.id);
                    startActivityForResult(intent, REQUEST_TEMPLE_LIST);
                }
            }
        });

        //网络错误，重新加载
        networkBttn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry reruns the whole load, which also hides the error layout again once the
                // network is back.
                getTributeData();
            }
        });

        getTributeData();
    }

    //获取供品数据
    private void getTributeData() {
        // When offline, the error layout is shown, no request is sent and the loading animation
        // never starts, so the list keeps whatever it last showed.
        networkLayout.setVisibility(RegHelper.isNetwork(SupportSamboPage.this) ? View.GONE : View.VISIBLE);
        if(!RegHelper.isNetwork(SupportSamboPage.this)) {
            return;
        }
        AnimationDrawable loadAnim = (AnimationDrawable)getResources().getDrawable(R.drawable.ic_loading);
        // The animation is stopped and hidden in onTributeResult by clearing the drawable,
        // whichever way the request ends.
        loadImage.setImageDrawable(loadAnim);
        loadImage.setVisibility(View.VISIBLE);
        loadAnim.start();

        JSONObject json = new JSONObject();
        App        app  = (App)getApplication();
        UserData  user = app.getUserData();
        try {
            // A guest still sends the request, with empty userid and token, and temple_id is sent
            // even when it is 0.
            json.put("userid", user == null ? "" : user.getUserid());
            json.put("token",  user == null ? "" : user.getToken());
            json.put("temple_id", temple_id);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Both callbacks feed onTributeResult; the error path passes null so the parse below fails
        // and the network-exception message is shown.
        HttpRequest.getInstance().executePost(true, Constants.API_SUPPORT_SAMBO_ONE, json, new HttpRequest.ResultListener() {
            @Override
            public void onRightResult(String result) {
                onTributeResult(result);
            }

            @Override
            public void onErrorResult(String ex) {
                onTributeResult(null);
            }
        });
    }

    public void onTributeResult(String result) {
        // The response can arrive after the page is closing; returning early keeps it from
        // touching views or opening dialogs.
        if(isFinishing()) return;
        loadImage.setImageDrawable(null);
        loadImage.setVisibility(View.GONE);
        // error_code starts at -1, so any failure before the server code is read counts as an
        // error.
        int    error_code = -1;
        String message    = "";
        String content    = "";
        String warning    = "";
        int    temple_attent = 0;
        tributelist  = new ArrayList<>();
        try {
            // A null result throws here and is reported as network_exception; text that is not
            // valid JSON is reported as json_exception.
            JSONObject json = new JSONObject(result);
            error_code = json.getInt("error_code");
            message    = RegHelper.getJSONString(json, "message");
            if(error_code == 0) {
                // Without a data object, error_code stays 0 with an empty list, so the "暂无供品"
                // placeholder is shown.
                if(RegHelper.getJSONObjectText(json, "data")) {
                    json = json.getJSONObject("data");
                    content = RegHelper.getJSONString(json, "content");
                    warning = RegHelper.getJSONString(json, "warning");
                    temple_attent = RegHelper.getJSONInt(json, "is_temple_attention");
                    // Each gongpin entry becomes one ItemObject; for example, an entry with two
                    // size objects yields a sizes list of two SelectObjects built from size_id,
                    // numsdays and price, in server order.
                    JSONArray array = new JSONArray(RegHelper.getJSONArrayText(json, "gongpin"));
                    for(int i=0; i<array.length(); i++) {
                        JSONObject child = array.getJSONObject(i);
                        int           gongpin_id = RegHelper.getJSONInt(child, "gongpin_id");
                        String        name       = RegHelper.getJSONString(child, "name");
                        String        linkurl    = RegHelper.getJSONString(child, "linkurl");
                        String        popup      = RegHelper.getJSONString(child, "popup");
                        JSONArray     array2     = new JSONArray(RegHelper.getJSONArrayText(child, "sizes"));
                        List<SelectObject> sizes = new ArrayList<>();
                        for(int j=0; j<array2.length(); j++) {
                            JSONObject items = array2.optJSONObject(j);
                            sizes.add(new SelectObject(RegHelper.getJSONInt(items, "size_id"), RegHelper.getJSONString(items, "numsdays"), RegHelper.getJSONInt(items, "price")));
                        }
                        tributelist.add(new ItemObject(gongpin_id, name, linkurl, popup, sizes));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            error_code = -1;
            message    = getResources().getString(result == null ? R.string.network_exception : R.string.json_exception);
        }
        if(error_code == 0) {
            // Only in follow mode: is_temple_attention 1 selects the button and shows "已关注", any
            // other value shows "关注师父寺院".
            if(comeType == 1) {
                appRightText.setSelected(temple_attent == 1);
                appRightText.setText(appRightText.isSelected() ? "已关注" : "关注师父寺院");
            }
            // The notice shows content with warning beneath it and appears at most once per page
            // instance, because currencyDialog stays set afterwards.
            if(!TextUtils.isEmpty(content) && currencyDialog == null) {
                currencyDialog = new CurrencyDialog(this);
                currencyDialog.setMessage(content);
                currencyDialog.setMessageServeGravity(Gravity.CENTER);
                currencyDialog.setMessageServe(warning);
                currencyDialog.setPositiveClick("开始供养", null);
                currencyDialog.show();
            }
            // The placeholder is shown only when the parsed list is empty.
            dataLayout.setVisibility(tributelist.size() > 0 ? View.GONE : View.VISIBLE);
            dataText.setText("暂无供品");
            // The first success attaches the adapter; later reloads only swap in the new list.
            if(mAdapter == null) {
                mAdapter  = new ItemAdapter(LayoutInflater.from(this), tributelist);
                listView.setAdapter(mAdapter);
            }
            else {
                mAdapter.updateListData(tributelist);
            }
        }
        else {
            // Code 2 clears the stored user and opens login for a result; a returned "login" extra
            // of true then reloads the list in onActivityResult. The message is still toasted.
            if(error_code == 2) {
                App app = (App)getApplication();
                app.setUserData(null);
                //打开登录界面
                Intent intent = new Intent(this, LoginPage.class);
                startActivityForResult(intent, REQUEST_LOGIN);
            }
            doToast(message);
        }
    }

    //关注或取消关注寺院
    public void setTempleAttentionData(int tid, int flag) {
        // Checked before the loading dialog is shown, so the dialog never opens without a request
        // behind it.
        if (!RegHelper.isNetwork(this)) {
            doToast(R.string.no_network);
            return;
        }

        // Dismissed in onTempleAttentionResult on both the success and the error path.
        loadDialog.show();

        JSONObject json = new JSONObject();
        App appDefault = (App) getApplication();
        UserData userData = appDefault.getUserData();
        try {
            json.put("userid",  userData == null ? "" : userData.getUserid());
            json.put("token",   userData == null ? "" : userData.getToken());
            json.put("tid",     tid);
            json.put("flag",    flag);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Both outcomes go to onTempleAttentionResult, with null standing for a failed request.
        HttpRequest.getInstance().executePost(false, Constants.API_BUDDHISM_TEMPLE_ATTENTION, json, new HttpRequest.ResultListener() {
            @Override
            public void onRightResult(String result) {
                onTempleAttentionResult(result);
            }

            @Override
            public void onErrorResult(String ex) {
                onTempleAttentionResult(null);
            }
        });
    }

    public void onTempleAttentionResult(String result) {
        // Dismissed first so every path, including a parse failure, closes the dialog.
        loadDialog.dismiss();
        int error_code = -1;
        String message = "";
        try {
            JSONObject json = new JSONObject(result);
            error_code = json.getInt("error_code");
            message    = RegHelper.getJSONString(json, "message");
        } catch (Exception e) {
            e.printStackTrace();
            error_code = -1;
            message = getResources().getString(result == null ? R.string.network_exception : R.string.json_exception);
        }
        if(error_code == 0) {
            // The local state is flipped rather than re-read from the server: a selected button
            // sends flag 1 and, on success, becomes unselected with "关注师父寺院".
            appRightText.setSelected(!appRightText.isSelected());
            appRightText.setText(appRightText.isSelected() ? "已关注" : "关注师父寺院");
            doToast(message);
        }
        else {
            if(error_code == 2) {
                App app = (App)getApplication();
                app.setUserData(null);

                //打开登录界面
                Intent intent = new Intent(this, LoginPage.class);
                // Started without a request code, so after logging in the follow state is not
                // refreshed and the user must tap again.
                startActivity(intent);
            }
            doToast(message);
        }
    }

    /**
     * Called from a row tap; the shared offerDialog is refilled with the tapped row's data each
     * time before it is shown.
     */
    private void onItemClick(ItemObject data) {
        //友盟统计
        AppUtils.onUmengEvent(this, "three_treasures_name", "title", data.name);

        offerDialog.setOfferingsTitle(data.popup);
        // The button label matches the branch onSubmit takes, based on whether the field temple_id
        // is positive.
        offerDialog.setOfferingsButton(temple_id > 0 ? "去填写个人信息" : "去选择供养寺院");
        offerDialog.setDataList(temple_id, data.gongpin_id, data.sizes);
        offerDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The four checks are independent: a REQUEST_INPUT_DATA result carrying both changeData
        // and request_ok first starts a reload and then closes the page.
        if(requestCode == REQUEST_LOGIN && resultCode == RESULT_OK && data != null && data.getBooleanExtra("login", false)) {
            getTributeData();
        }
        //选择完寺院成功，退出该界面
        if(requestCode == REQUEST_TEMPLE_LIST && resultCode == RESULT_OK && data != null && data.getBooleanExtra("request_ok", false)) {
            finish();
        }
        //返回，并改变数据之后将刷新
        if(requestCode == REQUEST_INPUT_DATA && resultCode == RESULT_OK && data != null && data.getBooleanExtra("changeData", false)) {
            getTributeData();
        }
        //输入个人数据成功后，退出该界面
        if(requestCode == REQUEST_INPUT_DATA && resultCode == RESULT_OK && data != null && data.getBooleanExtra("request_ok", false)) {
            finish();
        }
    }


    /**
     * One offering row: server id, shown name, URL for its explanation page, the title for the
     * size dialog and its selectable sizes.
     */
    class ItemObject {
        int   gongpin_id;
        String name;
        String linkurl;
        String popup;
        List<SelectObject> sizes;

        public ItemObject(int gongpin_id, String name, String linkurl, String popup, List<SelectObject> sizes) {
            this.gongpin_id = gongpin_id;
            this.name = name;
            this.linkurl = linkurl;
            this.popup = popup;
            this.sizes = sizes;
        }
    }

    /**
     * Backs the ListView with ItemObject rows; row clicks call back into the outer activity.
     */
    class ItemAdapter extends BaseAdapter {

        LayoutInflater     inflater = null;
        List<ItemObject> datalist = null;

        public ItemAdapter(LayoutInflater inflater, List<ItemObject> datalist) {
            this.inflater = inflater;
            this.datalist = datalist;
        }

        /**
         * Keeps the reference it is given rather than a copy, then asks the list to redraw.
         */
        public void updateListData(List<ItemObject> datalist) {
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
            // The position doubles as the id, so ids are not tied to gongpin_id and change when
            // the list is reloaded.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row is inflated only when there is no recycled view; the holder caches its
            // child views in the tag.
            if(convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_support_sambo, null);
                holder.tributeLayout = (LinearLayout)convertView.findViewById(R.id.tributeLayout);
                holder.nameText      = (TextView)convertView.findViewById(R.id.nameText);
                holder.tableText     = (TextView)convertView.findViewById(R.id.tableText);
                convertView.setTag(holder);
            }
            else {
                holder = (ViewHolder)convertView.getTag();
            }
            ItemObject data = datalist.get(position);
            holder.nameText.setText(data.name);
            // Listeners are set on every bind because a recycled view would otherwise keep the
            // click handlers of the row it showed before.
            holder.tributeLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClick(data);
                }
            });
            holder.tableText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the offering's linkurl in the web page, titled "表法" and tagged with
                    // the gongpin id.
                    Intent intent = new Intent(SupportSamboPage.this, WebViewPage.class);
                    intent.putExtra("id", data.gongpin_id);
                    intent.putExtra("title", "表法");
                    intent.putExtra("url", data.linkurl);
                    startActivity(intent);
                }
            });
            return convertView;
        }

        class ViewHolder {
            LinearLayout tributeLayout;
            TextView     nameText;
            TextView     tableText;
        }
    }
}
