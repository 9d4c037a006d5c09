/*
 * Loads a list of records for the signed-in user from the server and shows them in a ListView,
 * with a loading animation, an offline panel and an empty-state panel. onCreate wires the views
 * and calls getRecordList, which posts userid, token and fromtype; both success and error
 * callbacks funnel into onRecordResult, which parses the rows into RecordObject items and hands
 * them to the single RecordAdapter. The fromtype extra also picks the title and empty-state
 * wording. An error_code of 2 sends the user to LoginPage, and onActivityResult reloads when that
 * login returns successfully.
 */
package com.brarador.buddhas.pages;

import android.app.Activity;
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
import com.brarador.buddhas.object.Constants;
import com.brarador.buddhas.object.HttpRequest;
import com.brarador.buddhas.utils.RegHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/******************************
 * 福币明细
 *
 ******************************/
public class VoucherRecordPage extends BaseActivity {

    /**
     * Request code for the LoginPage launched when the server answers with error_code 2;
     * onActivityResult matches it to decide whether to reload.
     */
    private static final int REQUEST_LOGIN = 1;

    ListView listView = null;
    List<RecordObject> datalist = null;
    RecordAdapter recordAdapter = null;
    ImageView loadImage = null;
    LinearLayout dataLayout = null;
    TextView dataText = null;
    LinearLayout networkLayout = null;
    TextView networkBttn = null;
    /**
     * Read from the "fromtype" intent extra (0 when absent) and sent with every request; a value
     * of 20 selects the donation wording for the title and empty text, and any other value selects
     * the purchase wording.
     */
    int fromtype = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.voucher_record_page);
        RegHelper.setStatuBarPage(this, findViewById(R.id.statusBarView));
        fromtype = getIntent().getIntExtra("fromtype", 0);
        ImageView appBack = (ImageView) findViewById(R.id.appBack);
        appBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        TextView appTitle = (TextView) findViewById(R.id.appTitle);
        appTitle.setText(fromtype == 20 ? "捐赠记录" : "购买记录");
        listView = (ListView) findViewById(R.id.listView);
        loadImage = (ImageView) findViewById(R.id.loadImage);
        dataLayout = (LinearLayout) findViewById(R.id.dataLayout);
        dataText = (TextView) findViewById(R.id.dataText);
        networkLayout = (LinearLayout) findViewById(R.id.networkLayout);
        networkBttn = (TextView) findViewById(R.id.networkBttn);
        // The retry button reruns the whole fetch, so connectivity is checked again on each tap.
        networkBttn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                getRecordList();
            }
        });
        getRecordList();
    }

    /**
     * 获取记录列表
     */
    public void getRecordList() {
        // The offline panel is shown only when there is no network; in that case no request is
        // sent and the list keeps whatever it showed before.
        networkLayout.setVisibility(RegHelper.isNetwork(this) ? View.GONE : View.VISIBLE);
        if (RegHelper.isNetwork(this)) {
            // The loading animation started here is cleared and hidden at the top of
            // onRecordResult, on success and failure alike.
            AnimationDrawable animationDrawable = (AnimationDrawable) getResources().getDrawable(R.drawable.ic_loading);
            loadImage.setImageDrawable(animationDrawable);
            loadImage.setVisibility(View.VISIBLE);
            animationDrawable.start();
            //参数
            JSONObject jsonObject = new JSONObject();
            App myApp = (App) getApplication();
            UserData userData = myApp.getUserData();
            try {
                // With no logged-in user, empty strings are sent for userid and token rather than
                // leaving the keys out.
                jsonObject.put("userid", userData == null ? "" : userData.getUserid());
                jsonObject.put("token", userData == null ? "" : userData.getToken());
                jsonObject.put("fromtype", fromtype);
            } catch (Exception exception) {
                exception.printStackTrace();
            }

            // The error callback passes null so that onRecordResult can tell a network failure
            // from an unparseable reply when choosing the toast message.
            HttpRequest.getInstance().executePost(true, Constants.API_BUDDHAS_MORE_VOUCHER_LIST, jsonObject, new HttpRequest.ResultListener() {
                @Override
                public void onRightResult(String rightResult) {
                    onRecordResult(rightResult);
                }

                @Override
                public void onErrorResult(String errorResult) {
                    onRecordResult(null);
                }
            });
        }
    }

    /**
     * 获取记录列表结果
     */
    public void onRecordResult(String result) {
        loadImage.setImageDrawable(null);
        loadImage.setVisibility(View.GONE);
        // A fresh list is built on every call; on failure it stays empty, but the adapter is not
        // updated in that branch, so the rows already on screen remain.
        datalist = new ArrayList<>();
        int error_code = -1;
        String message = "";
        try {
            // Parsing a null result fails here and jumps to the catch block.
            JSONObject jsonObject = new JSONObject(result);
            error_code = jsonObject.getInt("error_code");
            message = RegHelper.getJSONString(jsonObject, "message");
            if (error_code == 0) {
                // This local String named dataText shadows the TextView field of the same name
                // only inside this block; the later setText call uses the field.
                String dataText = RegHelper.getJSONArrayText(jsonObject, "data");
                JSONArray jsonArray = new JSONArray(dataText);
                for (int index = 0; index < jsonArray.length(); index++) {
                    JSONObject jsonObj = jsonArray.getJSONObject(index);
                    // Each array element becomes one RecordObject; the id is stored but the list
                    // rows display only the date and the two amount texts.
                    datalist.add(new RecordObject(RegHelper.getJSONInt(jsonObj, "id"), RegHelper.getJSONString(jsonObj, "date"), RegHelper.getJSONString(jsonObj, "amount_txt"), RegHelper.getJSONString(jsonObj, "amount_fubi_txt")));
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            // Any parse failure forces error_code back to -1, so the error branch runs even if
            // error_code had already been read as 0.
            error_code = -1;
            message = getResources().getString(result == null ? R.string.network_exception : R.string.json_exception);
        }
        if (error_code == 0) {
            // The empty-state panel appears only when the parsed list has no rows, e.g. a reply
            // whose data array is empty shows the panel over an empty list.
            dataLayout.setVisibility(datalist.size() > 0 ? View.GONE : View.VISIBLE);
            dataText.setText(fromtype == 20 ? "暂无捐赠记录" : "暂无购买记录");
            // The adapter is created once and attached to the ListView; later loads only swap its
            // list and notify it.
            if (recordAdapter == null) {
                recordAdapter = new RecordAdapter(this, datalist);
                listView.setAdapter(recordAdapter);
            } else {
                recordAdapter.updateListData(datalist);
            }
        } else {
            // For error_code 2 the login page is started for a result, and the server's message is
            // still toasted.
            if (error_code == 2) {
                Intent intent = new Intent(this, LoginPage.class);
                startActivityForResult(intent, REQUEST_LOGIN);
            }
            doToast(message);
        }
    }

    /**
     * 登录返回结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //登录返回
        if (requestCode == REQUEST_LOGIN && resultCode == Activity.RESULT_OK && data != null) {
            // The reload happens only when login returns RESULT_OK together with a non-null
            // Intent; a login that finishes without returning an Intent does not refresh the list.
            getRecordList();
        }
    }

    /******************************
     * 列表适配
     *
     ******************************/
    class RecordAdapter extends BaseAdapter {
        Context context = null;
        /**
         * Holds the list reference passed in; updateListData replaces the reference instead of
         * copying rows.
         */
        List<RecordObject> datalist = null;

        /**
         * 构造函数
         */
        public RecordAdapter(Context context, List<RecordObject> datalist) {
            this.context = context;
            this.datalist = datalist;
        }

        /**
         * 更新列表数据
         */
        public void updateListData(List<RecordObject> datalist) {
            this.datalist = datalist;
            notifyDataSetChanged();
        }

        /**
         * 获取数目
         */
        @Override
        public int getCount() {
            // Returns 0 while no list is set, so the ListView can query the adapter safely before
            // data exists.
            return datalist == null ? 0 : datalist.size();
        }

        /**
         * 获取位置项
         */
        @Override
        public Object getItem(int position) {
            return datalist.get(position);
        }

        /**
         * 获取位置ID
         */
        @Override
        public long getItemId(int position) {
            // Rows have no stable ids, so the position doubles as the id.
            return position;
        }

        /**
         * 获取视图
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final RecordObject recordObject = datalist.get(position);
            ViewHolder viewHolder = null;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                // Inflated without a parent; the ViewHolder is kept in the view's tag so recycled
                // rows skip the findViewById lookups.
                convertView = LayoutInflater.from(context).inflate(R.layout.item_voucher_record, null);
                viewHolder.dateText = (TextView) convertView.findViewById(R.id.dateText);
                viewHolder.contentText = (TextView) convertView.findViewById(R.id.contentText);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            /**填充数值*/
            viewHolder.dateText.setText(recordObject.date);
            // amount_txt is shown enlarged twice in a dark red font, followed by amount_fubi_txt
            // in the default style; both are inserted into the HTML as they are, so any markup
            // inside them is interpreted.
            viewHolder.contentText.setText(Html.fromHtml("<font color='#6f2108'><big><big>" + recordObject.amount_txt + "</big></big></font>" + recordObject.amount_fubi_txt));
            return convertView;
        }

        /**视图控件*/
        class ViewHolder {
            TextView dateText;
            TextView contentText;
        }
    }

    /******************************
     * 记录对象
     *
     ******************************/
    class RecordObject {
        /**
         * Stored from the reply's "id" but not read by the adapter.
         */
        int id;
        String date;
        String amount_txt;
        String amount_fubi_txt;

        /**
         * 构造对象
         */
        public RecordObject(int id, String date, String amount_txt, String amount_fubi_txt) {
            this.id = id;
            this.date = date;
            this.amount_txt = amount_txt;
            this.amount_fubi_txt = amount_fubi_txt;
        }
    }
}
