/*
 * Lets the user add or edit a temple's presiding master. onCreate fills the form from the
 * launching intent, and the confirm button validates the form and calls updateMaster. updateMaster
 * posts the form and sends both network callbacks into onUpdateResult. The bid extra decides the
 * mode and is sent back to the server, while picture comes only from the url extra and is shown
 * and posted as received. The loading dialog that updateMaster shows is dismissed in
 * onUpdateResult, which either finishes with an OK result or toasts a message.
 */
package com.brarador.buddhas.pages;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.brarador.buddhas.App;
import com.brarador.buddhas.BaseActivity;
import com.brarador.buddhas.R;
import com.brarador.buddhas.UserData;
import com.brarador.buddhas.dialog.LoadingDialog;
import com.brarador.buddhas.object.Constants;
import com.brarador.buddhas.object.HttpRequest;
import com.brarador.buddhas.tencent.base.TCUtils;
import com.brarador.buddhas.utils.RegHelper;

import org.json.JSONObject;

/**
 * 添加或编辑寺院主持法师（extras bid、content、account、position、url；新增时没有），
 * 成功后以 isChange 为 true 返回。
 */
public class TempleEidtMasterPage extends BaseActivity {

    /**
     * Zero, the default when the extra is absent, selects add mode and the add title; any positive
     * value selects edit mode. It is sent as bid in every update.
     */
    int bid = 0;
    String picture = "";
    EditText accountEdit, positionEdit, contentEdit;
    LoadingDialog loadDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.temple_edit_master_page);
        RegHelper.setStatuBarPage(this, findViewById(R.id.statusBarView));
        Intent intent = getIntent();
        bid = intent.getIntExtra("bid", 0);
        // The extra is read twice so that a missing url becomes an empty string rather than null,
        // which keeps the picture value in the request non-null.
        picture = intent.getStringExtra("url") == null ? "" : intent.getStringExtra("url");
        loadDialog = new LoadingDialog(this);

        findViewById(R.id.appBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.appTitle)).setText(bid > 0 ? "编辑主持法师" : "添加主持法师");
        TextView appRightText = (TextView) findViewById(R.id.appRightText);
        appRightText.setVisibility(View.VISIBLE);
        appRightText.setText("确定");
        accountEdit = (EditText) findViewById(R.id.accountEdit);
        positionEdit = (EditText) findViewById(R.id.positionEdit);
        contentEdit = (EditText) findViewById(R.id.contentEdit);
        // In add mode these extras are absent, so setText receives null and the fields start
        // empty.
        accountEdit.setText(intent.getStringExtra("account"));
        positionEdit.setText(intent.getStringExtra("position"));
        contentEdit.setText(intent.getStringExtra("content"));
        // The same transparent drawable serves as both placeholder and error image, so an empty or
        // failing url shows it.
        TCUtils.showSquarepicWithUrl(this, (ImageView) findViewById(R.id.pictureImage), picture, R.drawable.item_base_transparent);
        appRightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Account and position must be non-blank after trimming, but the intro text may be
                // empty. The first failing check toasts and stops, so only one message shows per
                // tap.
                if (TextUtils.isEmpty(accountEdit.getText().toString().trim()))
                    doToast("请输入法师账号");
                else if (TextUtils.isEmpty(positionEdit.getText().toString().trim()))
                    doToast("请输入职位");
                else
                    updateMaster();
            }
        });
    }

    private void updateMaster() {
        // This is checked before the dialog is shown, so with no network nothing is posted and
        // there is no dialog to dismiss.
        if (!RegHelper.isNetwork(this)) {
            doToast(R.string.no_network);
            return;
        }
        loadDialog.setLoadingMsg("提交中...");
        loadDialog.show();
        JSONObject json = new JSONObject();
        // With no logged-in user, userid and token go out as empty strings, and the server's reply
        // decides what happens.
        UserData user = ((App) getApplication()).getUserData();
        try {
            json.put("userid", user == null ? "" : user.getUserid());
            json.put("token", user == null ? "" : user.getToken());
            json.put("bid", bid);
            json.put("flag", 0);
            json.put("username", accountEdit.getText().toString().trim());
            json.put("position", positionEdit.getText().toString().trim());
            json.put("introduce", contentEdit.getText().toString().trim());
            json.put("picture", picture);
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpRequest.getInstance().executePost(true, Constants.API_FIND_TEMPLE_MASTER_UPDATE, json, new HttpRequest.ResultListener() {
            @Override
            public void onRightResult(String result) {
                // Both callbacks lead to onUpdateResult, and the error path passes null so that
                // method can tell a network failure from a bad reply.
                onUpdateResult(result);
            }

            @Override
            public void onErrorResult(String errorMsg) {
                onUpdateResult(null);
            }
        });
    }

    private void onUpdateResult(String result) {
        loadDialog.dismiss();
        int error_code;
        String message;
        try {
            // A null result fails here, and so does a reply without an integer error_code. The
            // catch then sets code -1 and picks the network message for null and the JSON message
            // otherwise.
            JSONObject json = new JSONObject(result);
            error_code = json.getInt("error_code");
            message = RegHelper.getJSONString(json, "message");
        } catch (Exception e) {
            error_code = -1;
            message = getResources().getString(result == null ? R.string.network_exception : R.string.json_exception);
        }
        // Only code 0 closes the page, returning RESULT_OK with isChange set to true.
        if (error_code == 0) {
            Intent intent = new Intent();
            intent.putExtra("isChange", true);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            // Code 2 clears the stored user and opens LoginPage, the message is still toasted, and
            // this page stays open beneath it.
            if (error_code == 2) {
                ((App) getApplication()).setUserData(null);
                startActivity(new Intent(this, LoginPage.class));
            }
            doToast(message);
        }
    }
}
