/*
 * Lets the user turn a balance passed in by the launching screen into 福币 and submits the amount to
 * the exchange API. onCreate reads the balance, fills the labels and attaches a text watcher and a
 * submit click. As the user types, the watcher updates the 福币 preview and trims the input to one
 * decimal place. getExchangePage posts the request, and onExchangeResult either finishes with an
 * "exchange" result flag or reports the error. Error code 2 also clears the stored user.
 */
package com.brarador.buddhas.pages;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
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
import com.brarador.buddhas.tools.ConvertUtil;
import com.brarador.buddhas.utils.RegHelper;

import java.text.DecimalFormat;

import org.json.JSONObject;

public class ExchangePage extends BaseActivity {

    /**
     * Request code that onActivityResult checks before it resubmits the exchange with the amount
     * still in the field.
     */
    private static final int REQUEST_LOGIN = 1;

    EditText moneyEdit = null;
    TextView messText = null;
    TextView exchangeText = null;
    TextView amountText = null;
    LoadingDialog loadDialog = null;
    ImageView loadImage = null;
    LinearLayout dataLayout = null;
    ImageView dataImage = null;
    TextView dataText = null;
    LinearLayout networkLayout = null;

    /**
     * Balance from the launching intent. It is shown as the yuan amount, and ten times it is shown
     * as the 福币 the user could get.
     */
    float gd_balance = 0f; //金豆

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.more_exchange_page);
        RegHelper.setStatuBarPage(this, findViewById(R.id.statusBarView));
        loadDialog = new LoadingDialog(this);
        // Read once at creation. Bundle.getFloat returns 0 when the key is absent, so both labels
        // would then show 0.00.
        gd_balance = getIntent().getExtras().getFloat("gd_balance");
        ImageView appBack = (ImageView) findViewById(R.id.appBack);
        appBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView appTitle = (TextView) findViewById(R.id.appTitle);
        appTitle.setText("兑换福币");
        moneyEdit = (EditText) findViewById(R.id.moneyEdit);
        messText = (TextView) findViewById(R.id.messText);
        exchangeText = (TextView) findViewById(R.id.exchangeText);
        amountText = (TextView) findViewById(R.id.amountText);
        // The pattern always prints two decimals and at least one integer digit, so a balance of
        // 12.5 shows as "12.50" and 0.5 as "0.50".
        amountText.setText(("输入兑换金额(" + new DecimalFormat("##########0.00").format(gd_balance) + "元)"));
        messText.setText("可兑换福币：" + new DecimalFormat("##########0.00").format(gd_balance*10f) + "福币");
        loadImage = (ImageView) findViewById(R.id.loadImage);
        dataLayout = (LinearLayout) findViewById(R.id.dataLayout);
        dataImage = (ImageView) findViewById(R.id.dataImage);
        dataText = (TextView) findViewById(R.id.dataText);
        networkLayout = (LinearLayout) findViewById(R.id.networkLayout);
        moneyEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable edt) {
                // The preview uses the trimmed field text. Empty input falls back to the full
                // balance times ten. Otherwise the typed amount is parsed and multiplied by ten,
                // so "3.5" shows "35.00福币".
                String money = moneyEdit.getText().toString().trim();
                if (money.equals("") || money == null) {
                    messText.setText("可兑换福币：" + new DecimalFormat("##########0.00").format(gd_balance*10f) + "福币");
                }else{
                        float money_num = ConvertUtil.convertToFloat(money,0);
                        messText.setText("可兑换福币：" + new DecimalFormat("##########0.00").format(money_num*10f) + "福币");
                }
                // Unlike money, temp is the untrimmed editable content, and its dot position is
                // used to index into edt.
                String temp = edt.toString();
                //小数点后只保留一位
                int posDot = temp.indexOf(".");
                // Only a dot after at least one digit is handled, so input that starts with "." is
                // left untouched.
                if (posDot > 0) {
                    if (temp.length() - posDot - 1 > 1) {
                        // Deletes the second decimal digit. Editing edt fires this watcher again,
                        // so extra digits are removed one per pass. For example, "3.456" becomes
                        // "3.46" and then "3.4", where the check 4-1-1 = 2 fails.
                        edt.delete(posDot + 2, posDot + 3);
                    }else{
                        float money_num = ConvertUtil.convertToFloat(money,0);
                        // When at most one decimal is present, this overwrites the formatted
                        // preview with the raw float product, without DecimalFormat.
                        messText.setText("可兑换福币：" + money_num*10f + "福币");
                    }
                }
            }
        });
        exchangeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String money = moneyEdit.getText().toString().trim();
                    // Amounts below 0.1 are refused with a toast, so "0.05" never reaches the
                    // server.
                    if (ConvertUtil.convertToFloat(money,0)<0.1) {
                        doToast("兑换金额大于0.1元");
                    }else {
                        getExchangePage(money);
                    }
            }
        });
    }

    /**
     * True only when Integer.parseInt accepts the whole string. "12" passes, while "1.5", "" or
     * values beyond int range fail and the exception is swallowed.
     */
    public boolean isInteger(String str) {
        boolean isInt = false;
        try {
            Integer.parseInt(str);
            isInt = true;
        } catch (NumberFormatException e) {

        }
        return isInt;
    }

    public void getExchangePage(final String money) {
        if (!RegHelper.isNetwork(this)) {
            doToast(R.string.no_network);
        } else {
            // The loading dialog stays up until onExchangeResult dismisses it or finishes the
            // page.
            loadDialog.setLoadingMsg("提交中...");
            loadDialog.show();
            JSONObject json = new JSONObject();
            App app = (App) getApplication();
            UserData user = app.getUserData();
            try {
                json.put("userid", user.getUserid());
                json.put("token", user.getToken());
                // The amount is sent as the trimmed text the user typed, not as the parsed float.
                json.put("amount", money);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Both callbacks go through onExchangeResult. The error callback passes null, so
            // failures follow the same parsing path as bad responses.
            HttpRequest.getInstance().executePost(true, Constants.API_EXCHANGE_SUBMIT, json,
                    new HttpRequest.ResultListener() {
                        @Override
                        public void onRightResult(String responseJSON) {
                            onExchangeResult(responseJSON);
                        }

                        @Override
                        public void onErrorResult(String errorMessage) {
                            onExchangeResult(null);
                        }
                    });
        }
    }

    /**
     * Parses error_code and message from the response. Any parse failure sets error_code to -1,
     * and the catch picks the network-exception text when responseJSON is null (the error
     * callback) and the JSON-exception text otherwise.
     */
    public void onExchangeResult(String responseJSON) {
        int error_code = -1;
        String message = null;
        try {
            JSONObject json = new JSONObject(responseJSON);
            error_code = json.getInt("error_code");
            message = RegHelper.getJSONString(json, "message");

        } catch (Exception e) {
            e.printStackTrace();
            error_code = -1;
            message = getResources().getString(responseJSON == null ? R.string.network_exception : R.string.json_exception);
        }
        // On code 0 the caller receives RESULT_OK with exchange=true, so it can refresh the
        // balance it passed in.
        if (error_code == 0) {
            doToast(message);
            Intent resultIntent = new Intent();
            resultIntent.putExtra("exchange", true);
            setResult(RESULT_OK, resultIntent);
            finish();
        } else {
            loadDialog.dismiss();
            // Code 2 clears the user held by App and opens LoginPage with startActivity. The
            // server message is still shown as a toast afterwards.
            if (error_code == 2) {
                App app = (App) getApplication();
                app.setUserData(null);
                Intent intent = new Intent(ExchangePage.this, LoginPage.class);
                startActivity(intent);
            }
            doToast(message);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Resubmits only when the login request returns OK with data, reusing whatever amount is
        // currently in moneyEdit.
        if (requestCode == REQUEST_LOGIN && resultCode == RESULT_OK && data != null) {
            String money = moneyEdit.getText().toString().trim();
            getExchangePage(money);
        }
    }
}
