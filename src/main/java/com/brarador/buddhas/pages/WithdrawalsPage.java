/*
 * Shows the withdrawable balance and the bound payout account for the source given by fromtype,
 * and submits withdrawal requests. postRequest sends both the initial view request and the apply
 * request, told apart by a null amount, and onRequestResult handles both: a view reply refreshes
 * the balance, paytype and account fields, while an apply reply finishes the page. paytype from
 * the server gates the flow, since 0 means no account, so tapping the account opens a type picker
 * and submitting is refused. Returning from BindingAccountPage with RESULT_OK repeats the view
 * request so the new account is shown.
 */
package com.brarador.buddhas.pages;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brarador.buddhas.App;
import com.brarador.buddhas.BaseActivity;
import com.brarador.buddhas.R;
import com.brarador.buddhas.UserData;
import com.brarador.buddhas.dialog.ListBankDialog;
import com.brarador.buddhas.dialog.LoadingDialog;
import com.brarador.buddhas.dialog.SelectObject;
import com.brarador.buddhas.object.Constants;
import com.brarador.buddhas.object.HttpRequest;
import com.brarador.buddhas.utils.RegHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 提现：fromtype 0 主播收益，1 邀请奖励，2 寺院结算（venerate 随请求一起发送）。
 * 显示可提现金额和绑定的账户（点击去 BindingAccountPage 更换；未绑定时先选账户类型），提交后以
 * drawals / invit_drawal / change 为 true 返回。
 */
public class WithdrawalsPage extends BaseActivity {

    /**
     * Request code for BindingAccountPage; onActivityResult reacts only to this code together with
     * RESULT_OK.
     */
    private static final int REQUEST_BINDING = 1;
    /**
     * fromtype and venerate come from the intent, defaulting to 0, and go with every request.
     * paytype stays 0, meaning no bound account, until a view reply sets it.
     */
    int fromtype = 0, venerate = 0, paytype = 0;
    /**
     * These hold the binding details from the last view reply, and openBinding hands them to
     * BindingAccountPage. banklist is refilled in place on each reply.
     */
    String realname = "", bankname = "", banknumber = "";
    ArrayList<String> banklist = new ArrayList<>();
    TextView balanceText, accountText;
    EditText amountEdit;
    LoadingDialog loadDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.withdrawals_page);
        RegHelper.setStatuBarPage(this, findViewById(R.id.statusBarView));
        fromtype = getIntent().getIntExtra("fromtype", 0);
        venerate = getIntent().getIntExtra("venerate", 0);
        loadDialog = new LoadingDialog(this);

        findViewById(R.id.appBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.appTitle)).setText("提现");
        balanceText = (TextView) findViewById(R.id.balanceText);
        accountText = (TextView) findViewById(R.id.accountText);
        amountEdit = (EditText) findViewById(R.id.amountEdit);
        accountText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Once an account is bound, the tap skips the picker and reopens binding for the
                // same type, so the account can be changed.
                if (paytype > 0) {
                    openBinding(paytype);
                    return;
                }
                ListBankDialog typeDialog = new ListBankDialog(WithdrawalsPage.this);
                typeDialog.setTitle("选择提现账户");
                // The SelectObject ids 1, 2 and 3 become the paytype passed to openBinding.
                typeDialog.setDataList(Arrays.asList(new SelectObject(1, "支付宝"), new SelectObject(2, "微信"), new SelectObject(3, "银行卡")));
                typeDialog.setOnItemSelectListener(new ListBankDialog.OnItemSelectListener() {
                    @Override
                    public void onItemSelect(SelectObject data) {
                        openBinding(data.id);
                    }
                });
                typeDialog.show();
            }
        });
        findViewById(R.id.submitBttn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String amount = amountEdit.getText().toString().trim();
                // The bound account is checked before the amount. The amount is sent as the
                // trimmed text, with no numeric check here.
                if (paytype <= 0)
                    doToast("请先绑定提现账户");
                else if (TextUtils.isEmpty(amount))
                    doToast("请输入提现金额");
                else
                    postRequest(Constants.API_BINDINGS_APPLY, amount);
            }
        });
        // Initial view request; until it succeeds, paytype is 0 and submitting is refused.
        postRequest(Constants.API_WITH_PAGE, null);
    }

    /** 绑定（paytype 1 支付宝，2 微信，3 银行卡）或更换已绑定的账户。 */
    private void openBinding(int type) {
        Intent intent = new Intent(this, BindingAccountPage.class);
        intent.putExtra("paytype", type);
        // The value is 1 when an account is already bound on this page, else 0.
        intent.putExtra("bankChanged", paytype > 0 ? 1 : 0);
        intent.putExtra("realname", realname);
        // An empty bank name is replaced by a prompt string before it is sent.
        intent.putExtra("bankname", TextUtils.isEmpty(bankname) ? "请选择银行" : bankname);
        intent.putExtra("banknumber", banknumber);
        intent.putStringArrayListExtra("banklist", banklist);
        startActivityForResult(intent, REQUEST_BINDING);
    }

    /** amount 为 null 时取提现信息（tixianView），否则提交提现申请（tixianApply）。 */
    private void postRequest(String url, final String amount) {
        if (!RegHelper.isNetwork(this)) {
            doToast(R.string.no_network);
            return;
        }
        // amount also serves as the mode flag: null means a view request, anything else means an
        // apply request. The same test later sets isApply.
        loadDialog.setLoadingMsg(amount == null ? "加载中..." : "提交中...");
        loadDialog.show();
        JSONObject json = new JSONObject();
        UserData user = ((App) getApplication()).getUserData();
        try {
            json.put("userid", user == null ? "" : user.getUserid());
            json.put("token", user == null ? "" : user.getToken());
            json.put("fromtype", fromtype);
            json.put("venerate", venerate);
            // Only the apply request carries the amount and the current paytype.
            if (amount != null) {
                json.put("amount", amount);
                json.put("paytype", paytype);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpRequest.getInstance().executePost(true, url, json, new HttpRequest.ResultListener() {
            @Override
            public void onRightResult(String result) {
                onRequestResult(result, amount != null);
            }

            @Override
            public void onErrorResult(String errorMsg) {
                // A failed request passes null, so onRequestResult shows the network message.
                onRequestResult(null, amount != null);
            }
        });
    }

    private void onRequestResult(String result, boolean isApply) {
        loadDialog.dismiss();
        int error_code;
        String message;
        try {
            JSONObject json = new JSONObject(result);
            error_code = json.getInt("error_code");
            message = RegHelper.getJSONString(json, "message");
            // Only a successful view reply whose data passes RegHelper.getJSONObjectText updates
            // the fields. Apply replies and other view replies leave them as they are.
            if (error_code == 0 && !isApply && RegHelper.getJSONObjectText(json, "data")) {
                json = json.getJSONObject("data");
                balanceText.setText(RegHelper.getJSONString(json, "balance"));
                paytype = RegHelper.getJSONInt(json, "paytype");
                realname = RegHelper.getJSONString(json, "realname");
                bankname = RegHelper.getJSONString(json, "bankname");
                banknumber = RegHelper.getJSONString(json, "banknumber");
                String account = RegHelper.getJSONString(json, "account_number");
                // A paytype of 0 from the server shows the bind prompt instead of an account
                // number.
                accountText.setText(paytype > 0 ? account : "去绑定提现账户");
                // The list is cleared before refilling so that repeated view requests, such as the
                // one after binding, do not duplicate bank names.
                banklist.clear();
                JSONArray array = new JSONArray(RegHelper.getJSONArrayText(json, "banklist"));
                for (int i = 0; i < array.length(); i++) banklist.add(array.getString(i));
            }
        } catch (Exception e) {
            error_code = -1;
            message = getResources().getString(result == null ? R.string.network_exception : R.string.json_exception);
        }
        if (error_code == 0) {
            // A successful view reply ends here with no toast. A successful apply toasts the
            // server message, returns drawals, invit_drawal and change all set to true regardless
            // of fromtype, and closes the page.
            if (isApply) {
                doToast(message);
                Intent intent = new Intent();
                intent.putExtra("drawals", true);
                intent.putExtra("invit_drawal", true);
                intent.putExtra("change", true);
                setResult(RESULT_OK, intent);
                finish();
            }
        } else {
            // Code 2 from either request clears the stored user and opens LoginPage, and the
            // message is still toasted.
            if (error_code == 2) {
                ((App) getApplication()).setUserData(null);
                startActivity(new Intent(this, LoginPage.class));
            }
            doToast(message);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, including cancel, leaves the shown account unchanged.
        if (requestCode == REQUEST_BINDING && resultCode == RESULT_OK) {
            postRequest(Constants.API_WITH_PAGE, null);
        }
    }
}
