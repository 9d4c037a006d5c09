/*
 * Lets a signed-in user choose between two paid verification flows, each gated by a balance check.
 * onCreate wires the buttons and then calls getApplicationForCertification, which posts the stored
 * userid and token and passes the reply, or null on failure, to onCertificationResult. That parser
 * fills the shared fields type, real_cost, senglv_cost, balance and content, which both button
 * listeners read later, so a tap before the reply arrives works with their initial values. Child
 * screens are started for a result, and onActivityResult passes a positive outcome back to this
 * screen's caller and closes it.
 */
package com.brarador.buddhas.pages;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brarador.buddhas.App;
import com.brarador.buddhas.BaseActivity;
import com.brarador.buddhas.R;
import com.brarador.buddhas.UserData;
import com.brarador.buddhas.dialog.CurrencyDialog;
import com.brarador.buddhas.dialog.LoadingDialog;
import com.brarador.buddhas.object.Constants;
import com.brarador.buddhas.object.HttpRequest;
import com.brarador.buddhas.tools.ConvertUtil;
import com.brarador.buddhas.utils.RegHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectAuthenticationType extends BaseActivity {
    /**
     * Request codes that onActivityResult uses to tell apart the login page, the real-name form
     * and the AnchorTypePage flow.
     */
    private static final int REQUEST_LOGIN = 1;
    private static final int REAL_NAME = 2;
    private static final int AUTHENTICATION_MONKS = 3;
    TextView publishText=null,contentText=null;
    Button real_nameBttn=null,monkBttn=null;
    LoadingDialog loadDialog=null;
    ImageView loadImage=null;
    LinearLayout networkLayout=null;
    TextView networkBttn=null;
    /**
     * Certification mode taken from the server's data.type. It stays -1 until a successful reply,
     * so until then both buttons take the non-zero branch.
     */
    int type=-1;
    /**
     * Server values cached for the button listeners. content holds data.content, the dialog and
     * toast text, not the text2 shown on screen. famai keeps the data.famai array re-serialized as
     * JSON text.
     */
    String content="",real_cost="",senglv_cost="",balance="",famai="";
    CurrencyDialog currencyDialog=null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_authentication_type);
        RegHelper.setStatuBarPage(this, findViewById(R.id.statusBarView));
        loadDialog=new LoadingDialog(this);
        currencyDialog=new CurrencyDialog(this);
        ImageView appBack=findViewById(R.id.appBack);
        appBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        TextView appTitle=findViewById(R.id.appTitle);
        appTitle.setText("选择认证类型");
        publishText=findViewById(R.id.publishText);
        contentText=findViewById(R.id.contentText);
        real_nameBttn=findViewById(R.id.real_nameBttn);
        monkBttn=findViewById(R.id.monkBttn);
        loadImage=findViewById(R.id.loadImage);
        networkLayout=findViewById(R.id.networkLayout);
        networkBttn=findViewById(R.id.networkBttn);
        // The retry control reruns the whole load, including the network check.
        networkBttn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectAuthenticationType.this.getApplicationForCertification();
            }
        });
        real_nameBttn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both amounts are parsed as floats with 0 as the fallback given to ConvertUtil.
                // For example, balance "5" and real_cost "10" give 5 < 10, so the recharge dialog
                // opens instead of the next step.
                float balanceFloat=ConvertUtil.convertToFloat(balance,0f);
                float payMoneyFloat=ConvertUtil.convertToFloat(real_cost,0f);
                // Mode 0 never opens the real-name page. With enough balance it only toasts the
                // server's content text, and does nothing if that text is empty.
                if (type == 0) {
                    if (balanceFloat<payMoneyFloat){
                        currencyDialog.setSingleButton(false);
                        currencyDialog.setMessageGravity(content);
                        currencyDialog.setNegativeClick("稍后再说", null);
                        // The positive choice opens the recharge page and then closes the dialog.
                        currencyDialog.setPositiveClick("前去充值", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(SelectAuthenticationType.this, VoucherCenterPage.class);
                                startActivity(intent);
                                dialog.dismiss();
                            }
                        });
                        currencyDialog.show();
                    }else if (!TextUtils.isEmpty(content))
                        SelectAuthenticationType.this.doToast(content);
                }else {
                    // In any other mode, a short balance shows the same recharge dialog and a
                    // sufficient one opens the form.
                    if (balanceFloat<payMoneyFloat){
                        currencyDialog.setSingleButton(false);
                        currencyDialog.setMessageGravity(content);
                        currencyDialog.setNegativeClick("稍后再说", null);
                        currencyDialog.setPositiveClick("前去充值", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(SelectAuthenticationType.this, VoucherCenterPage.class);
                                startActivity(intent);
                                dialog.dismiss();
                            }
                        });
                        currencyDialog.show();
                    }else {
                        // The form's outcome comes back through onActivityResult under REAL_NAME.
                        Intent intent=new Intent(SelectAuthenticationType.this, AuthenticationRealNamePage.class);
                        startActivityForResult(intent, REAL_NAME);
                    }
                }
            }
        });

        monkBttn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same gate as the real-name button, but priced by senglv_cost.
                float balanceFloat=ConvertUtil.convertToFloat(balance,0f);
                float payMoneyFloat=ConvertUtil.convertToFloat(senglv_cost,0f);
                if (type == 0) {
                    if (balanceFloat<payMoneyFloat){
                        currencyDialog.setSingleButton(false);
                        currencyDialog.setMessageGravity(content);
                        currencyDialog.setNegativeClick("稍后再说", null);
                        currencyDialog.setPositiveClick("前去充值", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(SelectAuthenticationType.this, VoucherCenterPage.class);
                                startActivity(intent);
                                dialog.dismiss();
                            }
                        });
                        currencyDialog.show();
                    }else if (!TextUtils.isEmpty(content))
                        SelectAuthenticationType.this.doToast(content);
                }else {
                    if (balanceFloat<payMoneyFloat){
                        currencyDialog.setSingleButton(false);
                        currencyDialog.setMessageGravity(content);
                        currencyDialog.setNegativeClick("稍后再说", null);
                        currencyDialog.setPositiveClick("前去充值", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(SelectAuthenticationType.this, VoucherCenterPage.class);
                                startActivity(intent);
                                dialog.dismiss();
                            }
                        });
                        currencyDialog.show();
                    }else {
                        // Opens AnchorTypePage with type 1. A reply carrying authentication=true
                        // closes this screen through onActivityResult.
                        Intent intent = new Intent(SelectAuthenticationType.this, AnchorTypePage.class);
                        intent.putExtra("type",1);
                        startActivityForResult(intent, AUTHENTICATION_MONKS);
                    }
                }
            }
        });
        // Initial load. The button listeners rely on the fields it fills.
        getApplicationForCertification();
    }

    public void getApplicationForCertification(){
        // With no connection only the retry layout is shown and no request is made. With a
        // connection the layout is hidden and the loading animation plays until
        // onCertificationResult clears it.
        networkLayout.setVisibility(RegHelper.isNetwork(this) ? View.GONE : View.VISIBLE);
        networkLayout.setBackgroundColor(getResources().getColor(R.color.font_base_white));
        if (RegHelper.isNetwork(this)){
            AnimationDrawable animationDrawable=(AnimationDrawable) getResources().getDrawable(R.drawable.ic_loading);
            loadImage.setImageDrawable(animationDrawable);
            loadImage.setVisibility(View.VISIBLE);
            animationDrawable.start();
            JSONObject jsonObject = new JSONObject();
            App app = (App) getApplication();
            final UserData userData = app.getUserData();
            try {
                // A missing session sends empty userid and token rather than skipping the call.
                // The server's code then decides the outcome; code 2 leads to the login page.
                jsonObject.put("userid", userData == null ? "" : userData.getUserid());
                jsonObject.put("token", userData == null ? "" : userData.getToken());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Both callbacks go to onCertificationResult. The error path passes null so that the
            // network-error message can be picked.
            HttpRequest.getInstance().executePost(true, Constants.API_MORE_APPLICATION_FOR_CERTIFICATION, jsonObject, new HttpRequest.ResultListener() {
                @Override
                public void onRightResult(String response) {
                    SelectAuthenticationType.this.onCertificationResult(response);
                }

                @Override
                public void onErrorResult(String error) {
                    SelectAuthenticationType.this.onCertificationResult(null);
                }
            });
        }
    }

    public void onCertificationResult(String result){
        // The local content shadows the field. Here it holds data.text2 for display, while
        // this.content below receives data.content for the dialogs.
        String message="",publish="",content="";
        int code=-1;
        // The spinner is cleared first, so it stops on every outcome, including parse failures.
        loadImage.setImageDrawable(null);
        loadImage.setVisibility(View.GONE);
        try {
            JSONObject json = new JSONObject(result);
            code = json.getInt("error_code");
            message = RegHelper.getJSONString(json, "message");
            if (code == 0) {
                    // Fields are updated only when error_code is 0 and the data check passes.
                    // Otherwise they keep the values from any earlier load.
                    if (RegHelper.getJSONObjectText(json, "data")) {
                        JSONObject jsonArray = json.getJSONObject("data");
                        publish = RegHelper.getJSONString(jsonArray, "text1");
                        content = RegHelper.getJSONString(jsonArray, "text2");
                        type = RegHelper.getJSONInt(jsonArray, "type");
                        real_cost = RegHelper.getJSONString(jsonArray, "real_cost");
                        senglv_cost = RegHelper.getJSONString(jsonArray, "senglv_cost");
                        balance = RegHelper.getJSONString(jsonArray, "balance");
                        this.content = RegHelper.getJSONString(jsonArray, "content");
                        // famai is read as array text and parsed back into a JSONArray. A
                        // malformed value throws and lands in the catch, which turns the whole
                        // reply into a json_exception error even though type, the costs, balance
                        // and content were already stored.
                        JSONArray array = new JSONArray(RegHelper.getJSONArrayText(jsonArray, "famai"));
                        famai = array.toString();
                    }
            }
        }catch (Exception e){
            e.printStackTrace();
            code=-1;
            // A null result means the request failed, so the network text is used. Anything else
            // that threw is reported as a bad JSON body.
            message=getResources().getString(result == null ? R.string.network_exception : R.string.json_exception);
        }
        if (code == 0) {
            // Each text view is hidden when its string is empty, and otherwise shows the string
            // rendered as HTML.
            publishText.setVisibility(TextUtils.isEmpty(publish)?View.GONE:View.VISIBLE);
            contentText.setVisibility(TextUtils.isEmpty(content)?View.GONE:View.VISIBLE);
            publishText.setText(Html.fromHtml(publish));
            contentText.setText(Html.fromHtml(content));
        } else {
            // Code 2 drops the stored session and opens the login page. The server message is
            // still toasted for every non-zero code.
            if (code == 2) {
                App app = (App) getApplication();
                app.setUserData(null);
                Intent intent = new Intent(this, LoginPage.class);
                startActivityForResult(intent, REQUEST_LOGIN);
            }
            doToast(message);
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A login that returns find_release=true is forwarded unchanged to this screen's caller,
        // and this screen finishes. Other login results leave the screen open.
        if (requestCode == REQUEST_LOGIN && resultCode == RESULT_OK) {
            if (data != null && data.getBooleanExtra("find_release", false)) {
                setResult(RESULT_OK, data);
                finish();
            }
        }
        // Either verification screen reporting authentication=true ends this screen with the same
        // data, so the caller receives the outcome directly.
        if (requestCode == REAL_NAME && resultCode == RESULT_OK) {
            if (data != null && data.getBooleanExtra("authentication", false)) {
                setResult(RESULT_OK, data);
                finish();
            }
        }

        if (requestCode == AUTHENTICATION_MONKS && resultCode == RESULT_OK) {
            if (data != null && data.getBooleanExtra("authentication", false)) {
                setResult(RESULT_OK, data);
                finish();
            }
        }
    }
}
