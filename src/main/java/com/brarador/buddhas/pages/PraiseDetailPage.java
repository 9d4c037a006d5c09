/*
 * Shows the signed-in user's earnings, with a balance header, a list of records, and a button that
 * opens the withdrawal page. onCreate wires the views and calls getDetailData, which posts userid
 * and token only when the network check passes. onDetailResult parses balance, datetitle, content
 * and the list rows, fills the header, and creates or refreshes PraiseAdapter. onActivityResult
 * reloads the data after a successful login, or when the withdrawal page returns drawals=true. An
 * error_code of 2 opens the login page for a result.
 */
package com.brarador.buddhas.pages;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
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

import com.brarador.buddhas.App;
import com.brarador.buddhas.BaseActivity;
import com.brarador.buddhas.R;
import com.brarador.buddhas.UserData;
import com.brarador.buddhas.dialog.LoadingDialog;
import com.brarador.buddhas.dialog.PromptDialog;
import com.brarador.buddhas.object.Constants;
import com.brarador.buddhas.object.HttpRequest;
import com.brarador.buddhas.utils.RegHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PraiseDetailPage extends BaseActivity {

    /**
     * REQUEST_LOGIN and REQUEST_WITHDRAWALS let onActivityResult tell apart a return from login
     * and a return from the withdrawal page.
     */
    private static final int REQUEST_LOGIN = 0x001;
    private static final int REQUEST_WITHDRAWALS = 0x002;

    TextView withdrawalsText = null;

    ImageView detailImage = null;
    TextView detailText = null;
    TextView dateText = null;
    TextView totalIncomeText = null;
    ListView listView = null;
    ImageView loadImage = null;     //加载图片
    LinearLayout dataLayout = null; //空数据显示
    ImageView dataImage = null;     //数据图片
    TextView dataText = null;       //数据文字
    LinearLayout networkLayout = null;  //无网络显示
    TextView networkBttn = null;    //刷新按钮

    /**
     * Replaced with a new list on every reply. The adapter holds its own reference, which is
     * updated through updateListData.
     */
    List<PraiseObject> datalist = null;
    PraiseAdapter detaileAdapter = null;

    PromptDialog promptDialog = null;
    LoadingDialog loadDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.praise_detail_page);
        ////////////////////////////////////////////////////////////////////////////////////////////
        RegHelper.setStatuBarPage(this, findViewById(R.id.statusBarView));
        ////////////////////////////////////////////////////////////////////////////////////////////
        promptDialog = new PromptDialog(this);
        // Starts empty; onDetailResult replaces it on the first reply.
        datalist = new ArrayList<PraiseObject>();
        loadDialog = new LoadingDialog(this);
        ////////////////////////////////////////////////////////////////////////////////////////////
        ImageView appBack = findViewById(R.id.appBack);
        appBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {    //返回
                finish();
            }
        });

        TextView appTitle = findViewById(R.id.appTitle);
        appTitle.setText("赞赏明细");
        withdrawalsText = findViewById(R.id.appRightText);
        withdrawalsText.setVisibility(View.VISIBLE);
        withdrawalsText.setText("我要提现");
        detailImage = findViewById(R.id.detailImage);
        detailText = findViewById(R.id.detailText);
        dateText = findViewById(R.id.dateText);
        totalIncomeText = findViewById(R.id.totalIncomeText);
        listView = findViewById(R.id.listView);
        loadImage = findViewById(R.id.loadImage);
        dataLayout = findViewById(R.id.dataLayout);
        dataImage = findViewById(R.id.dataImage);
        dataText = findViewById(R.id.dataText);
        networkLayout = findViewById(R.id.networkLayout);
        networkBttn = findViewById(R.id.networkBttn);
        ////////////////////////////////////////////////////////////////////////////////////////////
        withdrawalsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PraiseDetailPage.this, WithdrawalsPage.class);
                // Opens the withdrawal page with fromtype 0. Its result is checked under
                // REQUEST_WITHDRAWALS.
                intent.putExtra("fromtype", 0);
                startActivityForResult(intent, REQUEST_WITHDRAWALS);
            }
        });
        networkBttn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDetailData();
            }
        });
        ////////////////////////////////////////////////////////////////////////////////////////////
        getDetailData();
    }

    /**
     * @description 获取赞赏明细数据
     */
    public void getDetailData(){
        // The no-network layout is shown only when the check fails. In that case nothing is sent,
        // and the retry button calls this method again.
        networkLayout.setVisibility(RegHelper.isNetwork(this) ? View.GONE : View.VISIBLE);
        networkLayout.setBackgroundColor(getResources().getColor(R.color.font_base_white));
        if(RegHelper.isNetwork(this)){
            AnimationDrawable loading = (AnimationDrawable) getResources().getDrawable(R.drawable.ic_loading);
            loadImage.setImageDrawable(loading);
            loadImage.setVisibility(View.VISIBLE);
            loading.start();

            JSONObject jsonObject = new JSONObject();
            App app = (App)getApplication();
            UserData udata = app.getUserData();
            try {
                jsonObject.put("userid",(udata == null) ? "" : udata.getUserid());
                // With no stored user, empty strings are sent for both userid and token.
                jsonObject.put("token",(udata == null) ? "" : udata.getToken());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Both callbacks lead to onDetailResult. The error path passes null, which the parser
            // turns into the network-exception message.
            HttpRequest.getInstance().executePost(true, Constants.API_MY_EARNINGS_LOGS, jsonObject, new HttpRequest.ResultListener() {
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
     * @description 赞赏明细数据返回
     */
    public void onDetailResult(String jsonData){
        // The spinner is hidden before parsing, so it goes away whether the reply succeeds or
        // fails.
        loadImage.setImageDrawable(null);
        loadImage.setVisibility(View.GONE);

        int error_code = -1;
        String message = "";
        String balance = "";
        String datetitle = "";
        String content = "";
        datalist = new ArrayList<PraiseObject>();
        try {
            JSONObject response = new JSONObject(jsonData);

            error_code = response.getInt("error_code");
            message = RegHelper.getJSONString(response, "message");
            // Header values and rows are read only when the code is 0 and the data check passes.
            // Otherwise the header strings stay empty and datalist has no rows.
            if(error_code == 0 && RegHelper.getJSONObjectText(response, "data")){
                JSONObject obj = response.getJSONObject("data");
                balance = RegHelper.getJSONString(obj, "balance");
                datetitle = RegHelper.getJSONString(obj, "datetitle");
                content = RegHelper.getJSONString(obj, "content");
                // The row array is fetched as text and parsed again; each element becomes one
                // PraiseObject.
                String detail = RegHelper.getJSONArrayText(obj, "list");
                JSONArray jArray = new JSONArray(detail);
                for (int i = 0; i < jArray.length(); i++){
                    JSONObject objdetail = jArray.getJSONObject(i);

                    String date = RegHelper.getJSONString(objdetail, "date");
                    String chang = RegHelper.getJSONString(objdetail, "chang");
                    String amount = RegHelper.getJSONString(objdetail, "amount");

                    datalist.add(new PraiseObject(date, chang, amount));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            error_code = -1;
            // Any parse failure lands here. The message is the network one for a null reply and
            // the JSON one for a malformed body.
            message = getResources().getString((jsonData == null) ? R.string.network_exception : R.string.json_exception);
        }
        if(error_code == 0){
            // The empty-state layout shows when there are no rows. That includes a code-0 reply
            // whose data check failed.
            dataLayout.setVisibility((datalist.size() > 0) ? View.GONE : View.VISIBLE);

            dataText.setText("暂时无消息哦");
            // The balance is drawn four steps larger in the given colour, with a ¥ in front, and
            // datetitle follows in brackets. Example: balance "12.50" is shown as an enlarged
            // "¥12.50", then " (" + datetitle + ")".
            detailText.setText(Html.fromHtml("<font color='#28828B'><big><big><big><big>¥" + balance+
                    "</big></big></big></big></font><font color='#28828B'></font> (" + datetitle + ")"));
            // dateText is also given the balance, not a date.
            dateText.setText(balance);
            totalIncomeText.setText(content);
            if(detaileAdapter == null){
                detaileAdapter = new PraiseAdapter(this, datalist);
                listView.setAdapter(detaileAdapter);
            }else{
                detaileAdapter.updateListData(datalist);
            }
        }else{
            // Unlike PleaseBuddhas, the stored user is not cleared here. Login is opened for a
            // result, so a successful login reloads the page.
            if (error_code == 2) {
                Intent intent = new Intent(this, LoginPage.class);
                startActivityForResult(intent, REQUEST_LOGIN);
            }
            doToast(message);
        }
    }

    /**
     * @description 页面回调
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The login return needs only RESULT_OK; the data intent is not checked.
        if(requestCode == REQUEST_LOGIN && resultCode == RESULT_OK){
            //登录返回
            getDetailData();
        }
        if(requestCode == REQUEST_WITHDRAWALS && resultCode == RESULT_OK){
            // The page reloads only when the withdrawal page reports drawals true; a missing extra
            // counts as false.
            boolean drawals = data.getBooleanExtra("drawals", false);
            if(drawals){
                //提现成功
                getDetailData();
            }
        }
    }

    /**
     * @description 赞赏明细适配器
     */
    class PraiseAdapter extends BaseAdapter{

        Context context = null;
        /**
         * This field shadows the activity's datalist and holds whatever list was last passed in.
         */
        List<PraiseObject> datalist = null;

        public PraiseAdapter(Context context, List<PraiseObject> datalist){
            this.context = context;
            this.datalist = datalist;
        }

        /**
         * @description 刷新列表数据
         */
        public void updateListData(List<PraiseObject> datalist){
            this.datalist = datalist;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // A null list counts as zero rows.
            return (datalist == null) ? 0 : datalist.size();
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
            // Recycled views reuse the holder stored in their tag, so the lookups run only when a
            // view is freshly inflated.
            ViewHolder viewHolder = null;

            if(convertView == null){
                viewHolder = new ViewHolder();

                convertView = LayoutInflater.from(context).inflate(R.layout.item_praise_detail, null);
                viewHolder.nameText = (TextView) convertView.findViewById(R.id.nameText);
                viewHolder.timeText = (TextView) convertView.findViewById(R.id.timeText);
                viewHolder.moneyText = (TextView) convertView.findViewById(R.id.moneyText);

                convertView.setTag(viewHolder);
            }else{
                viewHolder = (ViewHolder) convertView.getTag();
            }
            PraiseObject data = datalist.get(position);

            // chang goes in the name slot, date in the time slot and amount in the money slot,
            // each shown as the server sent it.
            viewHolder.nameText.setText(data.chang);
            viewHolder.timeText.setText(data.date);
            viewHolder.moneyText.setText(data.amount);
            return convertView;
        }

        /**
         * @description 赞赏明细属性
         */
        class ViewHolder{
            /**
             * Views for one row, looked up once per inflated view.
             */
            TextView nameText;
            TextView timeText;
            TextView moneyText;
        }
    }

    /**
     * @description 赞赏明细类
     */
    class PraiseObject{
        /**
         * All three values are kept exactly as the server returned them; nothing is parsed or
         * formatted.
         */
        String date;
        String chang;
        String amount;
        public PraiseObject(String date, String chang, String amount){
            this.date = date;
            this.chang = chang;
            this.amount = amount;
        }
    }
}
