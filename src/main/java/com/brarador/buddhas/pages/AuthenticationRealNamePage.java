/*
 * Submits the user's real name and ID card number for verification and reports success to the
 * calling page. The submit handler trims both fields and checks them. setRealName then posts them
 * with the stored user id and token, and both network callbacks lead into onNRResult. On
 * error_code 0, the returned auth_type is saved into the app's user data and the page finishes
 * with RESULT_OK and an authentication flag. On error_code 2, the user data is cleared and
 * LoginPage opens.
 */
package com.brarador.buddhas.pages;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.brarador.buddhas.App;
import com.brarador.buddhas.BaseActivity;
import com.brarador.buddhas.R;
import com.brarador.buddhas.UserData;
import com.brarador.buddhas.dialog.ListBankDialog;
import com.brarador.buddhas.dialog.LoadingDialog;
import com.brarador.buddhas.object.Constants;
import com.brarador.buddhas.object.HttpRequest;
import com.brarador.buddhas.utils.RegHelper;

import org.json.JSONObject;

public class AuthenticationRealNamePage extends BaseActivity {

    EditText nameEdit = null;
    ImageView delImg = null;
    EditText idcardEdit = null;
    Button submitBttn = null;

    LoadingDialog loadDialog = null;
    ListBankDialog listDialog = null;
    int location = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.authentication_real_name_page);
        RegHelper.setStatuBarPage(this, findViewById(R.id.statusBarView));

        loadDialog = new LoadingDialog(AuthenticationRealNamePage.this);
        listDialog = new ListBankDialog(AuthenticationRealNamePage.this, R.style.bankListDialog);

        ImageView appBack = findViewById(R.id.appBack);
        appBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView appTitle = findViewById(R.id.appTitle);
        appTitle.setText("实名认证");

        nameEdit = findViewById(R.id.nameEdit);
        delImg = findViewById(R.id.delImg);
        idcardEdit = findViewById(R.id.idcardEdit);
        submitBttn = findViewById(R.id.submitBttn);

        RegHelper.filterLength(AuthenticationRealNamePage.this, nameEdit, 8, "姓名长度不能超过4个字符", false, false, false, false);
        RegHelper.filterLength(AuthenticationRealNamePage.this, idcardEdit, 50, "身份证长度不能超过25个字符", false, false, false, false);

        delImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nameEdit.setText("");
            }
        });
        submitBttn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                hideInputMethod();
                String name = nameEdit.getText().toString().trim();
                String cardID = idcardEdit.getText().toString().trim();

                // The name is checked before the ID number, so a form with both fields empty shows
                // only the name toast.
                if (name.equals("")) {
                    doToast("请输入姓名");
                } else if (cardID.equals("")) {
                    doToast("请输入身份证号");
                } else {
                    setRealName(name, cardID);
                }
            }
        });
    }

    public void setRealName(String name, String cardID) {

        // Without a network no request is sent and the loading dialog is not shown.
        if (!RegHelper.isNetwork(AuthenticationRealNamePage.this)) {
            doToast(R.string.no_network);
        } else {
            loadDialog.setLoadingMsg("提交中...");
            loadDialog.show();
            JSONObject json = new JSONObject();
            App app = (App) getApplication();
            UserData user = app.getUserData();
            try {
                json.put("userid", user.getUserid());
                json.put("token", user.getToken());
                json.put("real_name", name);
                json.put("idcard", cardID);
                // type is sent as the constant 0. A failure while building the JSON is only
                // logged, and the post still goes out.
                json.put("type", 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            HttpRequest.getInstance().executePost(false, Constants.API_MORE_REAL_AUTH, json, new HttpRequest.ResultListener() {

                @Override
                public void onRightResult(String responseInfo) {
                    onNRResult(responseInfo);
                }

                @Override
                public void onErrorResult(String errorInfo) {

                    // A failed request is passed on as null, so onNRResult reports it through the
                    // same path as a bad response.
                    onNRResult(null);
                }
            });
        }
    }

    public void onNRResult(String responseInfo) {

        // Dismissed first, so the dialog closes on every outcome.
        loadDialog.dismiss();
        // -1 marks a result that was never set. auth_type also stays -1 when a successful response
        // has no data object.
        int error_code = -1;
        int auth_type = -1;
        String error_msg = "";
        try {
            JSONObject jsonObject = new JSONObject(responseInfo);

            error_code = jsonObject.getInt("error_code");
            error_msg = RegHelper.getJSONString(jsonObject, "message");

            if (error_code == 0) {
                if (RegHelper.getJSONObjectText(jsonObject, "data")) {
                    JSONObject dataObject = jsonObject.getJSONObject("data");
                    auth_type = RegHelper.getJSONInt(dataObject, "auth_type");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Parsing a null response throws, so null marks a network failure here and any other
            // exception marks a malformed body. For example, an error callback gives the
            // network_exception text.
            if (responseInfo == null) {
                error_code = -1;
                error_msg = getResources().getString(R.string.network_exception);
            } else {
                error_code = -1;
                error_msg = getResources().getString(R.string.json_exception);
            }
        }
        App app = (App) getApplication();
        if (error_code == 0) {
            UserData userData = app.getUserData();
            if (userData != null) {
                userData.setAuthtype(auth_type);
            }
            // The changed user data is saved back through the App before the page closes.
            app.updateUserData(userData);

            // The server's message is shown on success as well as on failure.
            doToast(error_msg);

            Intent intent = new Intent();
            intent.putExtra("authentication", true);
            AuthenticationRealNamePage.this.setResult(RESULT_OK, intent);
            finish();

        } else {
            // Code 2 clears the stored user and opens LoginPage, but this page stays open
            // underneath and the server message is still shown.
            if (error_code == 2) {
                app.setUserData(null);
                Intent intent = new Intent(AuthenticationRealNamePage.this, LoginPage.class);
                startActivity(intent);
            }
            doToast(error_msg);
        }
    }
}
