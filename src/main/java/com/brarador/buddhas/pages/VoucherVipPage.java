/*
 * Shows the user's balance and a grid of purchasable voucher options, lets the user pick exactly
 * one and send it to VoucherPayment. onCreate wires the views and starts two independent requests:
 * getVoucherCenter, whose reply fills the balance, the explain link, the bind_phone flag and the
 * grid, and getPromptData, whose reply only fills the prompt text. Grid clicks call
 * setItemSelected, which marks one VoucherObject as selected and refreshes the adapter; the order
 * button reads that flag back out of datalist. onActivityResult reloads after a successful login,
 * and after a successful payment either reloads or returns the payment result to the caller,
 * depending on fromtype.
 */
package com.brarador.buddhas.pages;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brarador.buddhas.App;
import com.brarador.buddhas.BaseActivity;
import com.brarador.buddhas.R;
import com.brarador.buddhas.UserData;
import com.brarador.buddhas.dialog.LoadingDialog;
import com.brarador.buddhas.object.Constants;
import com.brarador.buddhas.object.HttpRequest;
import com.brarador.buddhas.utils.RegHelper;
import com.brarador.buddhas.widget.WrapGridView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/******************************
 * 福币中心
 *
 ******************************/
public class VoucherVipPage extends BaseActivity {

    /**
     * Request code for the LoginPage started when the center request answers with error_code 2.
     */
    private static final int REQUEST_LOGIN = 1;
    /**
     * Request code for VoucherPayment; only a reply carrying paySuccess=true is acted on.
     */
    private static final int REQUEST_PAY = 2;

    LinearLayout explainLayout = null;
    TextView explainText = null;
    TextView moneyText = null;
    TextView promptText = null;
    WrapGridView gridView = null;
    TextView agreementText = null;
    Button older_nowBttn = null;
    ImageView loadImage = null;
    LinearLayout dataLayout = null;
    ImageView dataImage = null;
    TextView dataText = null;
    LinearLayout networkLayout = null;
    TextView networkBttn = null;
    LoadingDialog loadDialog = null;
    /**
     * Starts as an empty list so the order button's lookup works before any reply; onVoucherResult
     * replaces it with a new list each time.
     */
    List<VoucherObject> datalist = new ArrayList<>();
    VoucherAdapter mAdapter = null;
    /**
     * Stays -1 until a successful reply sets it; only the value 1 makes the order button require a
     * bound phone number.
     */
    int bind_phone = -1;
    /**
     * Set from the reply and passed to WebViewPage when the explain row is tapped; the row is
     * hidden while the title is empty.
     */
    String linkurl_title = "";
    String linkurl = "";
    /**
     * Forwarded to VoucherPayment; after a successful payment, a value of 1 makes this page hand
     * the result back to its caller and close instead of reloading.
     */
    int fromtype = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.voucher_vip_page);
        RegHelper.setStatuBarPage(this, findViewById(R.id.statusBarView));
        loadDialog = new LoadingDialog(this);
        fromtype = getIntent().getIntExtra("fromtype", 0);
        ImageView appBack = (ImageView) findViewById(R.id.appBack);
        appBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        TextView appTitle = (TextView) findViewById(R.id.appTitle);
        appTitle.setText("获得VIP");
        TextView appRightText = (TextView) findViewById(R.id.appRightText);
        appRightText.setVisibility(View.VISIBLE);
        appRightText.setText("购买VIP记录");
        explainLayout = (LinearLayout) findViewById(R.id.explainLayout);
        explainText = (TextView) findViewById(R.id.explainText);
        moneyText = (TextView) findViewById(R.id.moneyText);
        promptText = (TextView) findViewById(R.id.promptText);
        gridView = (WrapGridView) findViewById(R.id.gridView);
        agreementText = (TextView) findViewById(R.id.agreementText);
        older_nowBttn = (Button) findViewById(R.id.older_nowBttn);
        loadImage = (ImageView) findViewById(R.id.loadImage);
        dataLayout = (LinearLayout) findViewById(R.id.dataLayout);
        dataImage = (ImageView) findViewById(R.id.dataImage);
        dataText = (TextView) findViewById(R.id.dataText);
        networkLayout = (LinearLayout) findViewById(R.id.networkLayout);
        networkBttn = (TextView) findViewById(R.id.networkBttn);
        appRightText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(VoucherVipPage.this, VoucherVipRecordsPage.class);
                startActivity(intent);
            }
        });
        explainLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(VoucherVipPage.this, WebViewPage.class);
                intent.putExtra("title", linkurl_title);
                intent.putExtra("url", linkurl);
                startActivity(intent);
            }
        });
        older_nowBttn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                VoucherObject voucherObject = null;
                // Keeps the last selected voucher found; setItemSelected leaves at most one
                // selected, so this is that one.
                for (VoucherObject voucher : datalist) {
                    if (voucher.isSelected) {
                        voucherObject = voucher;
                    }
                }
                // Before the center data loads, datalist is the empty list from a failed request
                // or the initial empty list, so nothing is selected.
                if (voucherObject == null) {
                    doToast("请选择购买福币");
                } else {
                    App myApp = (App) getApplication();
                    UserData userData = myApp.getUserData();
                    // Phone binding is demanded only when the server sent bind_phone 1 and a
                    // logged-in user has an empty phone; with no user at all the flow goes
                    // straight to payment.
                    if (bind_phone == 1 && userData != null && TextUtils.isEmpty(userData.getUserphone())) {
                        // BindingPhonePage is started without a result request, so after binding
                        // the user has to tap the order button again.
                        Intent intent = new Intent(VoucherVipPage.this, BindingPhonePage.class);
                        intent.putExtra("typeid", 5);
                        startActivity(intent);
                    } else {
                        // The chosen voucher's id, amount and price travel as extras, and the page
                        // waits for a result to learn whether payment succeeded.
                        Intent intent = new Intent(VoucherVipPage.this, VoucherPayment.class);
                        intent.putExtra("id", voucherObject.id);
                        intent.putExtra("amount", voucherObject.amount);
                        intent.putExtra("price", voucherObject.price);
                        intent.putExtra("fromtype", fromtype);
                        startActivityForResult(intent, REQUEST_PAY);
                    }
                }
            }
        });
        networkBttn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                getVoucherCenter();
            }
        });
        // The center data and the prompt text are fetched in parallel; the prompt is requested
        // with type 3.
        getVoucherCenter();
        getPromptData(3);
        //协议
        agreementText.setText(Html.fromHtml("<u>用户充值协议</u>"));
        agreementText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(VoucherVipPage.this, WebViewPage.class);
                intent.putExtra("title", "用户充值协议");
                // The agreement page is built from App.DOMAIN_PUBLIC plus a fixed query path and
                // opened in WebViewPage.
                intent.putExtra("url", App.DOMAIN_PUBLIC + "/index.php?m=Home&c=Xieyi&a=rechargeProtocol");
                startActivity(intent);
            }
        });
    }

    /**
     * 获取福币中心
     */
    public void getVoucherCenter() {
        // The offline panel shows only without network, gets a white background, and no request is
        // made in that case.
        networkLayout.setVisibility(RegHelper.isNetwork(this) ? View.GONE : View.VISIBLE);
        networkLayout.setBackgroundColor(getResources().getColor(R.color.font_base_white));
        if (RegHelper.isNetwork(this)) {
            AnimationDrawable animationDrawable = (AnimationDrawable) getResources().getDrawable(R.drawable.ic_loading);
            loadImage.setImageDrawable(animationDrawable);
            loadImage.setVisibility(View.VISIBLE);
            animationDrawable.start();
            //参数
            JSONObject jsonObject = new JSONObject();
            App myApp = (App) getApplication();
            UserData userData = myApp.getUserData();
            try {
                // Empty userid and token are sent when nobody is logged in.
                jsonObject.put("userid", userData == null ? "" : userData.getUserid());
                jsonObject.put("token", userData == null ? "" : userData.getToken());
            } catch (Exception exception) {
                exception.printStackTrace();
            }

            // Both outcomes go to onVoucherResult; the error path passes null so the message can
            // name a network problem.
            HttpRequest.getInstance().executePost(true, Constants.API_RECHARGE_MODE_LIST, jsonObject, new HttpRequest.ResultListener() {
                @Override
                public void onRightResult(String rightResult) {
                    onVoucherResult(rightResult);
                }

                @Override
                public void onErrorResult(String errorResult) {
                    onVoucherResult(null);
                }
            });
        }
    }

    /**
     * 获取福币中心结果
     */
    public void onVoucherResult(String result) {
        loadImage.setImageDrawable(null);
        loadImage.setVisibility(View.GONE);
        String balance = "";
        // A new list means new VoucherObject instances, each created unselected, so any selection
        // is cleared by every reload.
        datalist = new ArrayList<>();
        int error_code = -1;
        String message = "";
        try {
            JSONObject jsonObject = new JSONObject(result);
            error_code = jsonObject.getInt("error_code");
            message = RegHelper.getJSONString(jsonObject, "message");
            if (error_code == 0) {
                // When "data" is missing the reply still counts as success: the balance becomes
                // empty and the grid empty, while bind_phone, linkurl_title and linkurl keep the
                // values from the previous reply because they are assigned only inside this
                // branch.
                boolean hasData = RegHelper.getJSONObjectText(jsonObject, "data");
                if (hasData) {
                    jsonObject = jsonObject.getJSONObject("data");
                    balance = RegHelper.getJSONString(jsonObject, "balance");
                    bind_phone = RegHelper.getJSONInt(jsonObject, "bind_phone");
                    linkurl_title = RegHelper.getJSONString(jsonObject, "linkurl_title");
                    linkurl = RegHelper.getJSONString(jsonObject, "linkurl");
                    String listText = RegHelper.getJSONArrayText(jsonObject, "list");
                    JSONArray jsonArray = new JSONArray(listText);
                    for (int index = 0; index < jsonArray.length(); index++) {
                        JSONObject jsonObj = jsonArray.getJSONObject(index);
                        // amount and price stay strings; price is shown with the yuan suffix and
                        // both are forwarded as string extras to the payment page.
                        datalist.add(new VoucherObject(RegHelper.getJSONInt(jsonObj, "id"), RegHelper.getJSONString(jsonObj, "amount"), RegHelper.getJSONString(jsonObj, "price"), RegHelper.getJSONString(jsonObj, "amount_txt")));
                    }
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            // Any parse failure, including a null result, forces the error branch and picks the
            // network or JSON message depending on whether result was null.
            error_code = -1;
            message = getResources().getString(result == null ? R.string.network_exception : R.string.json_exception);
        }
        if (error_code == 0) {
            moneyText.setText(balance);
            // The explain row is visible only when the reply supplied a non-empty link title.
            explainLayout.setVisibility(TextUtils.isEmpty(linkurl_title) ? View.GONE : View.VISIBLE);
            explainText.setText(linkurl_title);
            if (mAdapter == null) {
                mAdapter = new VoucherAdapter(this, datalist);
                gridView.setAdapter(mAdapter);
            } else {
                mAdapter.updateListData(datalist);
            }
        } else {
            if (error_code == 2) {
                App myApp = (App) getApplication();
                // On error_code 2 the stored user data is cleared before the login page opens, so
                // later requests send empty userid and token until login succeeds.
                myApp.setUserData(null);
                Intent intent = new Intent(this, LoginPage.class);
                startActivityForResult(intent, REQUEST_LOGIN);
            }
            doToast(message);
        }
    }

    /**
     * 设置选中位置
     */
    private void setItemSelected(final VoucherObject object) {
        // Uses reference equality, so exactly the passed object becomes selected; an object not in
        // the current list, such as one from before a reload, leaves nothing selected.
        for (VoucherObject voucherObj : datalist) {
            voucherObj.isSelected = voucherObj == object;
        }
        // mAdapter is non-null here because this method is reached only from clicks on cells the
        // adapter itself created.
        mAdapter.updateListData(datalist);
    }

    /**
     * 登录返回结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //登录返回
        if (requestCode == REQUEST_LOGIN && resultCode == Activity.RESULT_OK && data != null) {
            getVoucherCenter();
        }
        //充值返回
        if (requestCode == REQUEST_PAY && resultCode == Activity.RESULT_OK && data != null && data.getBooleanExtra("paySuccess", false)) {
            //充值成功
            if (fromtype == 1) {
                // The payment Intent is passed on unchanged to whoever started this page.
                setResult(Activity.RESULT_OK, data);
                finish();
            } else {
                getVoucherCenter();
            }
        }
    }

    /**
     * 获取APP提示文字
     */
    public void getPromptData(int type) {
        if (RegHelper.isNetwork(this)) {
            //参数
            JSONObject jsonObject = new JSONObject();
            App myApp = (App) getApplication();
            try {
                jsonObject.put("type", type);
            } catch (Exception exception) {
                exception.printStackTrace();
            }

            // Unlike the center request, this uses the overload that also takes the application
            // and the value 60.
            HttpRequest.getInstance().executePost(myApp, 60, true, Constants.API_PROMPT_DATA, jsonObject, new HttpRequest.ResultListener() {
                @Override
                public void onRightResult(String rightResult) {
                    onPromptResult(rightResult);
                }

                @Override
                public void onErrorResult(String errorResult) {
                    onPromptResult(null);
                }
            });
        }
    }

    /**
     * 获取APP提示文字结果
     */
    public void onPromptResult(String result) {
        // Failures are silent: no toast is shown and the prompt text keeps its current content.
        int error_code = -1;
        String message = "";
        String prompt = "";
        try {
            JSONObject jsonObject = new JSONObject(result);
            error_code = jsonObject.getInt("error_code");
            message = RegHelper.getJSONString(jsonObject, "message");
            if (error_code == 0) {
                boolean hasData = RegHelper.getJSONObjectText(jsonObject, "data");
                if (hasData) {
                    jsonObject = jsonObject.getJSONObject("data");
                    prompt = RegHelper.getJSONString(jsonObject, "text");
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            error_code = -1;
            message = getResources().getString(result == null ? R.string.network_exception : R.string.json_exception);
        }
        if (error_code == 0) {
            promptText.setText(prompt);
        }
    }

    /******************************
     * VipObject
     *
     ******************************/
    class VoucherObject {
        int id;
        String amount;
        String price;
        String amount_txt;
        /**
         * The only state shared between the grid and the order button; it is set through
         * setItemSelected and read by the button's loop.
         */
        boolean isSelected;

        /**
         * 构造对象
         */
        public VoucherObject(int id, String amount, String price, String amount_txt) {
            this.id = id;
            this.amount = amount;
            this.price = price;
            this.amount_txt = amount_txt;
            isSelected = false;
        }
    }

    /******************************
     * VipAdapter
     *
     ******************************/
    class VoucherAdapter extends BaseAdapter {
        Context context = null;
        /**
         * The adapter keeps the activity's list reference; setItemSelected passes the same list
         * back, which re-binds every visible cell.
         */
        List<VoucherObject> datalist = null;

        /**
         * 构造函数
         */
        public VoucherAdapter(Context context, List<VoucherObject> datalist) {
            this.context = context;
            this.datalist = datalist;
        }

        /**
         * 更新列表数据
         */
        public void updateListData(List<VoucherObject> datalist) {
            this.datalist = datalist;
            notifyDataSetChanged();
        }

        /**
         * 获取数目
         */
        @Override
        public int getCount() {
            // Returns 0 while no list is set.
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
            return position;
        }

        /**
         * 获取视图
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_voucher_center, null);
                viewHolder.concernLinear = (LinearLayout) convertView.findViewById(R.id.concernLinear);
                viewHolder.concernText = (TextView) convertView.findViewById(R.id.concernText);
                viewHolder.rechargeText = (TextView) convertView.findViewById(R.id.rechargeText);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            /**数据*/
            final VoucherObject voucher = datalist.get(position);
            // Every "#" in amount_txt becomes a smaller "+" section closed at the end, e.g.
            // "100#20" renders as "100" followed by a smaller "+20".
            viewHolder.concernText.setText(Html.fromHtml(voucher.amount_txt.replace("#", "<small><small>+") + "</small></small>"));
            // The selected state is reapplied on every bind because cells are recycled between
            // positions.
            viewHolder.concernText.setSelected(voucher.isSelected);
            viewHolder.rechargeText.setText(voucher.price + "元");
            viewHolder.rechargeText.setSelected(voucher.isSelected);
            viewHolder.concernLinear.setSelected(voucher.isSelected);
            /**监听*/
            viewHolder.concernLinear.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    setItemSelected(voucher);
                }
            });
            return convertView;
        }

        /**视图控件*/
        class ViewHolder {
            LinearLayout concernLinear;
            TextView concernText;
            TextView rechargeText;
        }
    }

}
