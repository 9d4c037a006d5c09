/*
 * Shows a pager of items for one type id and lets the signed-in user offer one of them after
 * confirming in a dialog. onCreate reads typeid and lifoid from the launching intent and calls
 * getPleaseDate, which posts a request only when the network check passes. The reply goes to
 * onDateResult, which parses the items into datalist, creates or refreshes the adapter, and turns
 * the pager to the item whose id equals lifoid. Confirming an item that has not been offered calls
 * getAddBuddhas, and its reply reaches onDetailResult, which hands the new record back to the
 * caller through setResult and finishes. In both replies an error_code of 2 clears the stored user
 * and opens the login page.
 */
package com.brarador.buddhas.pages;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brarador.buddhas.App;
import com.brarador.buddhas.BaseActivity;
import com.brarador.buddhas.R;
import com.brarador.buddhas.UserData;
import com.brarador.buddhas.dialog.LoadingDialog;
import com.brarador.buddhas.dialog.TributeDialog;
import com.brarador.buddhas.object.Constants;
import com.brarador.buddhas.object.HttpRequest;
import com.brarador.buddhas.tencent.base.TCUtils;
import com.brarador.buddhas.utils.RegHelper;
import com.brarador.buddhas.widget.UiPagerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PleaseBuddhas extends BaseActivity {

    /**
     * Request code used when onDateResult opens the login page, so that onActivityResult can tell
     * that return apart and reload the list.
     */
    private static final int REQUEST_LOGIN = 0x001;

    TextView titleText = null;

    UiPagerView pagerview = null;   //视图页面
    ImageView loadImage = null;     //加载图片
    LinearLayout dataLayout = null; //空数据显示
    ImageView dataImage = null;     //数据图片
    TextView dataText = null;       //数据文字
    LinearLayout networkLayout = null;  //无网络显示
    TextView networkBttn = null;    //刷新按钮

    LoadingDialog loadDialog = null;

    List<BuddhaObject> datalist = null; //数据集合

    //数据适配器
    PleaseDateAdapter mAdapter = null;

    /**
     * Both are overwritten from the intent extras in onCreate. typeid is sent with the list
     * request, and lifoid chooses which page the pager shows first.
     */
    int typeid = -1;
    int lifoid = -1;

    /**
     * One dialog instance is reused for every confirmation; the adapter's click handler sets a new
     * message and new buttons before each show.
     */
    TributeDialog tributeDialog = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.please_buddhas);
        ////////////////////////////////////////////////////////////////////////////////////////////
        RegHelper.setStatuBarPage(this, findViewById(R.id.statusBarView));
        ////////////////////////////////////////////////////////////////////////////////////////////
        loadDialog = new LoadingDialog(this);
        tributeDialog = new TributeDialog(this);
        ////////////////////////////////////////////////////////////////////////////////////////////
        ImageView appBack = findViewById(R.id.appBack);
        appBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {    //返回
                finish();
            }
        });
        ////////////////////////////////////////////////////////////////////////////////////////////
        typeid = getIntent().getExtras().getInt("typeid");
        lifoid = getIntent().getExtras().getInt("lifoid");
        ////////////////////////////////////////////////////////////////////////////////////////////
        titleText = findViewById(R.id.appTitle);
        titleText.setText("请佛");
        pagerview = findViewById(R.id.pagerview);
        loadImage = findViewById(R.id.loadImage);
        dataLayout = findViewById(R.id.dataLayout);
        dataImage = findViewById(R.id.dataImage);
        dataText = findViewById(R.id.dataText);
        networkLayout = findViewById(R.id.networkLayout);
        networkBttn = findViewById(R.id.networkBttn);
        ////////////////////////////////////////////////////////////////////////////////////////////
        networkBttn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPleaseDate();
            }
        });
        ////////////////////////////////////////////////////////////////////////////////////////////
        getPleaseDate();
    }

    /**
     * @description 获取请佛数据
     */
    public void getPleaseDate(){
        // The no-network layout is shown only when the check fails. In that case no request is
        // sent and the spinner is not started, so the retry button is the only way forward.
        networkLayout.setVisibility(RegHelper.isNetwork(this) ? View.GONE : View.VISIBLE);
        networkLayout.setBackgroundColor(getResources().getColor(R.color.font_base_white));
        if(RegHelper.isNetwork(this)){
            // An AnimationDrawable does not run until start() is called. onDateResult removes it
            // from the view again on every outcome.
            AnimationDrawable loading = (AnimationDrawable) getResources().getDrawable(R.drawable.ic_loading);
            loadImage.setImageDrawable(loading);
            loadImage.setVisibility(View.VISIBLE);
            loading.start();

            JSONObject jsonObject = new JSONObject();
            App app = (App)getApplication();
            UserData udata = app.getUserData();
            try {
                // With no stored user, an empty userid is sent rather than leaving the key out.
                jsonObject.put("userid",(udata == null) ? "" : udata.getUserid());
                jsonObject.put("typeid",typeid);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Both callbacks lead to onDateResult. The error path passes null, which makes the
            // JSONObject constructor throw, so the catch chooses the network-exception message.
            HttpRequest.getInstance().executePost(true, Constants.API_BUDDHAS_SECOND_PLEASE_LIST, jsonObject, new HttpRequest.ResultListener() {
                @Override
                public void onRightResult(String jsonData) {
                    onDateResult(jsonData);
                }

                @Override
                public void onErrorResult(String error) {
                    onDateResult(null);
                }
            });
        }
    }

    /**
     * @description 请佛数据返回
     */
    public void onDateResult(String jsonData){
        // The spinner is hidden before parsing, so it goes away whether the reply succeeds or
        // fails.
        loadImage.setImageDrawable(null);
        loadImage.setVisibility(View.GONE);

        int error_code = -1;
        String message = "";
        // A new list is built on every reply, so the list the adapter already holds is never
        // changed in place. On failure the empty list is never given to the adapter, and the pager
        // keeps its old pages.
        datalist = new ArrayList<BuddhaObject>();

        try {
            JSONObject response = new JSONObject(jsonData);

            // getInt throws when error_code is missing, which sends control to the catch block
            // with the code reset to -1.
            error_code = response.getInt("error_code");
            message = RegHelper.getJSONString(response, "message");
            if ( error_code == 0){
                // The data array is fetched as text and parsed again. When the code is not 0,
                // datalist stays empty.
                String question = RegHelper.getJSONArrayText(response, "data");

                JSONArray jArray = new JSONArray(question);
                for (int i = 0; i < jArray.length(); i++){
                    JSONObject obj = jArray.getJSONObject(i);

                    int id = RegHelper.getJSONInt(obj, "id");
                    String title = RegHelper.getJSONString(obj, "title");
                    String coverpath = RegHelper.getJSONString(obj, "coverpath");
                    String content = RegHelper.getJSONString(obj, "content");
                    String price = RegHelper.getJSONString(obj, "price");
                    // ishad 0 means the item can still be offered; getView shows any other value
                    // as already offered.
                    int ishad = RegHelper.getJSONInt(obj, "ishad");

                    datalist.add(new BuddhaObject(id, title, coverpath, content, price, ishad));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any parse failure lands here, including a null reply. The message is the network one
            // for null and the JSON one for a malformed body.
            error_code = -1;
            message = getResources().getString((jsonData == null)?R.string.network_exception: R.string.json_exception);
        }
        if(error_code == 0){
            // The adapter is created on the first successful reply. Later reloads only swap its
            // list and notify the pager.
            if(mAdapter == null){
                mAdapter = new PleaseDateAdapter(this, datalist);
                pagerview.setAdapter(mAdapter);
            }else{
                mAdapter.updateDataList(datalist);
            }
            // The loop does not break, so if several items share lifoid the last one wins, and if
            // none match the pager index is left alone. Example: ids [3, 7, 9] with lifoid 7 calls
            // setPageIndex(1).
            for(int i = 0; i < datalist.size(); i ++){
                if(datalist.get(i).id == lifoid){
                    pagerview.setPageIndex(i);
                }
            }
        }else{
            // Login is opened with startActivityForResult using REQUEST_LOGIN, so a successful
            // login reloads the list. The toast with the server message still shows.
            if (error_code == 2) {
                ((App)getApplication()).setUserData(null);
                Intent intent = new Intent(this, LoginPage.class);
                startActivityForResult(intent, REQUEST_LOGIN);
            }
            doToast(message);
        }
    }

    /**
     * @description 请佛网络请求
     */
    public void getAddBuddhas(final BuddhaObject bobj){
        // Without a network only a toast is shown; the loading dialog is not opened and nothing is
        // sent.
        if (!RegHelper.isNetwork(this)) {
            doToast(R.string.no_network);
        } else {
            loadDialog.setLoadingMsg("提交中...");
            loadDialog.show();

            JSONObject jsonObject = new JSONObject();
            App app = (App)getApplication();
            UserData udata = app.getUserData();
            try {
                jsonObject.put("userid",(udata == null) ? "" : udata.getUserid());
                jsonObject.put("token",(udata == null) ? "" : udata.getToken());
                // lifologid is always sent as 0, and lifoid is the id of the item that was tapped.
                jsonObject.put("lifologid",0);
                jsonObject.put("lifoid",bobj.id);
            } catch (Exception e) {
                e.printStackTrace();
            }
            HttpRequest.getInstance().executePost(true, Constants.API_BUDDHAS_SECOND_PLEASE_ADD, jsonObject, new HttpRequest.ResultListener() {
                @Override
                public void onRightResult(String jsonData) {
                    onDetailResult(jsonData);
                }

                @Override
                public void onErrorResult(String error) {
                    onDetailResult(null);
                }
            });
        }
    }

    /**
     * @description 请佛数据返回
     */
    public void onDetailResult(String jsonData){
        // The loading dialog opened by getAddBuddhas is closed first, so it goes away on every
        // outcome.
        loadDialog.dismiss();

        int error_code = -1;
        String message = "";
        int id = -1;
        String title = "";
        // These locals shadow the typeid and lifoid fields. Values from the reply go only into the
        // result intent, and the fields are left unchanged.
        int typeid = -1;
        String coverpath_1 = "";
        String endtime = "";
        int lifoid = -1;
        try {
            JSONObject response = new JSONObject(jsonData);

            error_code = response.getInt("error_code");
            message = RegHelper.getJSONString(response, "message");
            // The record fields are read only when the code is 0 and the data check passes;
            // otherwise they keep the defaults above.
            if(error_code == 0 && RegHelper.getJSONObjectText(response, "data")){
                JSONObject obj = response.getJSONObject("data");

                id = RegHelper.getJSONInt(obj, "id");
                title = RegHelper.getJSONString(obj, "title");
                typeid = RegHelper.getJSONInt(obj, "typeid");
                coverpath_1 = RegHelper.getJSONString(obj, "coverpath_1");
                endtime = RegHelper.getJSONString(obj, "endtime");
                lifoid = RegHelper.getJSONInt(obj, "lifoid");
            }
        } catch (Exception e) {
            e.printStackTrace();
            error_code = -1;
            message = getResources().getString((jsonData == null) ? R.string.network_exception : R.string.json_exception);
        }
        if(error_code == 0){
            // endtime is compared against the current time in whole seconds. Example: an endtime
            // 3600 above now gives xtime 3600, which is formatted by TCUtils.formattedTimeW. An
            // endtime of 0 or less leaves the remaining time out of the toast.
            long timeNow = (System.currentTimeMillis() / 1000);
            long xtime = (Long.valueOf(endtime) - timeNow);
            if(Long.valueOf(endtime) > 0){
                doToast("已供奉" + title + "，剩余时间为：" + TCUtils.formattedTimeW(xtime));
            }else{
                doToast("已供奉" + title);
            }
            //下单成功
            Intent intent = new Intent();
            // The result carries the new record's fields plus please=true. setResult followed by
            // finish returns them to the activity that started this screen.
            intent.putExtra("id", id);
            intent.putExtra("title", title);
            intent.putExtra("typeid", typeid);
            intent.putExtra("coverpath_1", coverpath_1);
            intent.putExtra("endtime", endtime);
            intent.putExtra("lifoid", lifoid);
            intent.putExtra("please", true);
            setResult(RESULT_OK, intent);
            finish();
        }else{
            // Here login is started with plain startActivity, so its result never reaches
            // onActivityResult and the list is not reloaded afterwards.
            if(error_code == 2){
                //token数据过期
                App app = (App)getApplication();
                app.setUserData(null);
                Intent intent = new Intent(this, LoginPage.class);
                startActivity(intent);
            }
        }
    }

    /**
     * @description 页面回调
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The list is reloaded only when login returns RESULT_OK together with a data intent.
        if(requestCode == REQUEST_LOGIN && resultCode == RESULT_OK && data != null){
            //登录返回
            getPleaseDate();
        }
    }

    /**
     * @description 数据适配器
     */
    class PleaseDateAdapter extends BaseAdapter {

        /**
         * The context is used for inflating item views. pleaseList is the list the adapter
         * currently shows, and updateDataList replaces it.
         */
        Context context = null;
        List<BuddhaObject> pleaseList = null;

        public PleaseDateAdapter(Context context, List<BuddhaObject> pleaseList){
            this.context = context;
            this.pleaseList = pleaseList;
        }

        /**
         * @description 更新数据
         */
        public void updateDataList(List<BuddhaObject> pleaseList){
            // The reference is replaced, not copied, so the pager shows whichever list
            // onDateResult built last.
            this.pleaseList = pleaseList;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // pleaseList is never null here, because onDateResult always passes the new list it
            // has just built.
            return pleaseList.size();
        }

        @Override
        public Object getItem(int position) {
            return pleaseList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled views reuse the holder stored in their tag, so findViewById runs only when
            // a view is freshly inflated.
            ViewHolder viewHolder = null;

            if(convertView == null){
                viewHolder = new ViewHolder();

                convertView = LayoutInflater.from(context).inflate(R.layout.item_please_buddhas, null);
                viewHolder.buddhasText = (TextView) convertView.findViewById(R.id.buddhasText);
                viewHolder.buddhasImg = (ImageView) convertView.findViewById(R.id.buddhasImg);
                viewHolder.contextText = (TextView) convertView.findViewById(R.id.contextText);
                viewHolder.amountText = (TextView) convertView.findViewById(R.id.amountText);
                viewHolder.buttonText = (TextView) convertView.findViewById(R.id.buttonText);

                convertView.setTag(viewHolder);
            }else{
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Captured as final so the click listener, which is set again on every bind, acts on
            // the item for this position and not on an earlier one.
            final BuddhaObject date = pleaseList.get(position);

            viewHolder.buddhasText.setText(date.title);
            TCUtils.showSquarepicWithUrl(PleaseBuddhas.this, viewHolder.buddhasImg, date.coverpath, R.drawable.please_buddhas_bg);
            viewHolder.contextText.setText(date.content);

            // price is parsed as an integer at each bind. Example: "0" hides the amount, while
            // "30" shows "30福币".
            viewHolder.amountText.setVisibility((Integer.valueOf(date.price) == 0) ? View.GONE : View.VISIBLE);
            viewHolder.amountText.setText(date.price + "福币");

            // Background and label both come from ishad, so an item that was already offered looks
            // disabled.
            viewHolder.buttonText.setBackgroundResource((date.ishad == 0) ? R.drawable.ship_btn_bg : R.drawable.ship_btn_false_bg);
            viewHolder.buttonText.setText((date.ishad == 0) ? "点击\n供奉" : "已供奉");

            // Lets a long description scroll inside its own text box.
            viewHolder.contextText.setMovementMethod(ScrollingMovementMethod.getInstance());

            viewHolder.buttonText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps on an item that was already offered do nothing.
                    if(date.ishad == 0){
                        tributeDialog.setMessage("是否确定供奉" + date.title + "?");
                        tributeDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The confirmation is closed before sending; getAddBuddhas then
                                // shows its own loading dialog.
                                dialog.dismiss();
                                getAddBuddhas(date);
                            }
                        });
                        tributeDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        tributeDialog.show();
                    }
                }
            });
            return convertView;
        }

        /**
         * @description 请佛类属性
         */
        class ViewHolder{
            /**
             * Views looked up once per inflated item view and kept in its tag.
             */
            TextView buddhasText;
            ImageView buddhasImg;
            TextView contextText;
            TextView amountText;
            TextView buttonText;
        }
    }

    /**
     * @description 请佛数据
     */
    class BuddhaObject{
        /**
         * Fields are filled from one element of the list reply. price stays a string here and is
         * parsed in getView.
         */
        int id;
        String title;
        String coverpath;
        String content;
        String price;
        int ishad;
        public BuddhaObject(int id, String title, String coverpath, String content, String price, int ishad){
            this.id = id;
            this.title = title;
            this.coverpath = coverpath;
            this.content = content;
            this.price = price;
            this.ishad = ishad;
        }
    }
}
