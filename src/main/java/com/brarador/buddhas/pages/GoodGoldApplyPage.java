/*
 * Collects a charity-fund application made of content, contact name and a mobile number,
 * pre-filling the number from the signed-in user. The commit button checks content, then name,
 * then phone, then the phone's format, and only then calls updateApplyData. updateApplyData posts
 * these fields with the user's id and token while a loading dialog is shown. onApplyResult closes
 * the dialog and, on error code 0, returns RESULT_OK with an "apply_back" extra and finishes;
 * error code 2 clears the user and opens the login page.
 */
package com.brarador.buddhas.pages;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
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
import com.brarador.buddhas.utils.RegHelper;

import org.json.JSONObject;

/**
 * 申请善金
 *
 */
public class GoodGoldApplyPage extends BaseActivity {
    EditText inputEdit = null;
    EditText nameEdit = null;
    EditText mobileEdit = null;
    Button commitBttn = null;
    ImageView loadImage = null;
    LinearLayout dataLayout = null;
    TextView dataText = null;
    LinearLayout networkLayout = null;
    TextView networkBttn = null;
    LoadingDialog loadDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.goodgold_apply_page);
        RegHelper.setStatuBarPage(this, findViewById(R.id.statusBarView));
        loadDialog = new LoadingDialog(this);

        ImageView appBack = (ImageView) findViewById(R.id.appBack);
        appBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView appTitle = (TextView) findViewById(R.id.appTitle);
        appTitle.setText("申请善金");

        inputEdit = (EditText) findViewById(R.id.inputEdit);
        nameEdit = (EditText) findViewById(R.id.nameEdit);
        mobileEdit = (EditText) findViewById(R.id.mobileEdit);
        commitBttn = (Button) findViewById(R.id.commitBttn);
        loadImage = (ImageView) findViewById(R.id.loadImage);
        dataLayout = (LinearLayout) findViewById(R.id.dataLayout);
        dataText = (TextView) findViewById(R.id.dataText);
        networkLayout = (LinearLayout) findViewById(R.id.networkLayout);
        networkBttn = (TextView) findViewById(R.id.networkBttn);

        App app = (App) getApplication();
        UserData userData = app.getUserData();
        // The phone field is pre-filled only for a signed-in user, and a null phone becomes an
        // empty field.
        if (userData != null) {
            mobileEdit.setText(userData.getUserphone() == null ? "" : userData.getUserphone());
        }

        commitBttn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All three fields are trimmed, so input made only of spaces counts as empty.
                String name = nameEdit.getText().toString().trim();
                String phone = mobileEdit.getText().toString().trim();
                String content = inputEdit.getText().toString().trim();
                // Checks run in a fixed order and only the first failing one is reported, so a
                // form with several blank fields shows a single toast.
                if (TextUtils.isEmpty(content)) {
                    doToast("请输入申请内容");
                } else if (TextUtils.isEmpty(name)) {
                    doToast("请输入结缘人");
                } else if (TextUtils.isEmpty(phone)) {
                    doToast("请输入联系方式");
                } else if (!RegHelper.isMobileNO(phone)) {
                    doToast("请输入正确联系方式");
                } else {
                    updateApplyData(name, phone, content);
                }
            }
        });
    }

    /**
     * 创建申请
     */
    public void updateApplyData(String name, String phone, String content) {
        // Without a network the user gets a toast, and no dialog is shown and no request is sent.
        if (!RegHelper.isNetwork(this)) {
            doToast(R.string.no_network);
        } else {
            loadDialog.setLoadingMsg("提交中...");
            // The dialog stays open until onApplyResult, which dismisses it for every outcome,
            // including a failed request.
            loadDialog.show();

            JSONObject json = new JSONObject();
            App app = (App) getApplication();
            UserData user = app.getUserData();
            try {
                json.put("userid", user.getUserid());
                json.put("token", user.getToken());
                json.put("name", name);
                json.put("phone", phone);
                json.put("content", content);
            } catch (Exception e) {
                e.printStackTrace();
            }

            HttpRequest.getInstance().executePost(true, Constants.API_CHARITY_APPLY, json, new HttpRequest.ResultListener() {
                @Override
                public void onRightResult(String response) {
                    onApplyResult(response);
                }

                @Override
                public void onErrorResult(String errorMsg) {
                    // A failed request is passed on as a null response, which onApplyResult
                    // reports as a network exception.
                    onApplyResult(null);
                }
            });
        }
    }

    public void onApplyResult(String response) {
        // The dialog is dismissed before parsing so that it closes even when the reply cannot be
        // read.
        loadDialog.dismiss();
        int error_code = -1;
        String message = "";
        try {
            JSONObject json = new JSONObject(response);
            error_code = json.getInt("error_code");
            message = RegHelper.getJSONString(json, "message");
        } catch (Exception e) {
            e.printStackTrace();
            error_code = -1;
            // A null response selects the network-exception text. A reply that arrived but could
            // not be parsed selects the JSON-exception text.
            message = getResources().getString(response == null ? R.string.network_exception : R.string.json_exception);
        }
        if (error_code == 0) {
            doToast(message);
            Intent intent = new Intent();
            // The calling page receives this extra with RESULT_OK.
            intent.putExtra("apply_back", true);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            // Error code 2 clears the stored user and starts the login page without asking for a
            // result, so this page does not resubmit after login. The message toast is shown in
            // every error case.
            if (error_code == 2) {
                ((App) getApplication()).setUserData(null);
                Intent intent = new Intent(this, LoginPage.class);
                startActivity(intent);
            }
            doToast(message);
        }
    }
}
