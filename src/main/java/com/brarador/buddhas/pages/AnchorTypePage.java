/*
 * Lets a user submit a real name and ID card number for the application type given by the type
 * extra. Input is checked on the button tap, and submitApply posts it with the current user's id
 * and token. onApplyResult handles both the server reply and a request failure. Success returns
 * RESULT_OK with two flags and closes the page; error code 2 clears the user and opens the login
 * page.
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
import com.brarador.buddhas.dialog.LoadingDialog;
import com.brarador.buddhas.object.Constants;
import com.brarador.buddhas.object.HttpRequest;
import com.brarador.buddhas.utils.RegHelper;

import org.json.JSONObject;

/**
 * 主播申请（type 0）或僧侣认证（type 1）：填写真实姓名与身份证号后提交申请。
 * 成功时以 next_anchor / authentication 为 true 返回。
 */
public class AnchorTypePage extends BaseActivity {

    int type = 0;
    EditText nameEdit = null;
    EditText idcardEdit = null;
    LoadingDialog loadDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.authentication_real_name_page);
        RegHelper.setStatuBarPage(this, findViewById(R.id.statusBarView));
        // Any value other than 1 gets the anchor title, but the raw value is still sent to the
        // server as type.
        type = getIntent().getIntExtra("type", 0);
        loadDialog = new LoadingDialog(this);

        findViewById(R.id.appBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.appTitle)).setText(type == 1 ? "僧侣认证" : "申请主播");
        nameEdit = (EditText) findViewById(R.id.nameEdit);
        idcardEdit = (EditText) findViewById(R.id.idcardEdit);
        findViewById(R.id.submitBttn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = nameEdit.getText().toString().trim();
                String idcard = idcardEdit.getText().toString().trim();
                // The name is checked before the ID number, so only the first missing field is
                // reported.
                if (TextUtils.isEmpty(name))
                    doToast("请输入真实姓名");
                else if (TextUtils.isEmpty(idcard))
                    doToast("请输入身份证号");
                else
                    submitApply(name, idcard);
            }
        });
    }

    private void submitApply(String name, String idcard) {
        if (!RegHelper.isNetwork(this)) {
            doToast(R.string.no_network);
            return;
        }
        loadDialog.setLoadingMsg("提交中...");
        loadDialog.show();
        JSONObject json = new JSONObject();
        UserData user = ((App) getApplication()).getUserData();
        try {
            // Without a logged-in user, empty strings are sent and the server's reply decides the
            // outcome.
            json.put("userid", user == null ? "" : user.getUserid());
            json.put("token", user == null ? "" : user.getToken());
            json.put("type", type);
            json.put("real_name", name);
            json.put("idcard", idcard);
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpRequest.getInstance().executePost(true, Constants.API_APPLY_ANCHOR_SUBBMIT, json, new HttpRequest.ResultListener() {
            @Override
            public void onRightResult(String result) {
                onApplyResult(result);
            }

            @Override
            public void onErrorResult(String errorMsg) {
                // Passes null so onApplyResult can tell a request failure from an unparsable
                // reply.
                onApplyResult(null);
            }
        });
    }

    private void onApplyResult(String result) {
        // Runs first so the loading dialog closes on every outcome, parse failure included.
        loadDialog.dismiss();
        int error_code;
        String message;
        try {
            JSONObject json = new JSONObject(result);
            error_code = json.getInt("error_code");
            message = RegHelper.getJSONString(json, "message");
        } catch (Exception e) {
            error_code = -1;
            // Parsing null throws, so a failed request lands here with the network message, while
            // a malformed reply gets the JSON message.
            message = getResources().getString(result == null ? R.string.network_exception : R.string.json_exception);
        }
        if (error_code == 0) {
            Intent intent = new Intent();
            intent.putExtra("next_anchor", true);
            // Both flags are set whichever type was requested.
            intent.putExtra("authentication", true);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            // Code 2 logs the user out and opens login while this page stays open, then still
            // shows the server message.
            if (error_code == 2) {
                ((App) getApplication()).setUserData(null);
                startActivity(new Intent(this, LoginPage.class));
            }
            doToast(message);
        }
    }
}
