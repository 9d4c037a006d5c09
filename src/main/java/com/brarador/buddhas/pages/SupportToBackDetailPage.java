/*
 * Loads one offering's dedication detail by id and, unless the entry is complete, lets a
 * dedication text be submitted. Loading and submitting both go through postRequest. Whether
 * content is null decides the request kind, and that choice reaches onRequestResult as isSubmit. A
 * loading dialog is shown for each request and dismissed on every reply.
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
 * 供养回向详情（extras id、is_huixiang、complete）：显示供养人和祈愿，
 * 寺院填写回向文并提交；complete 为 true 时只读。提交成功以 isChange 为 true 返回。
 */
public class SupportToBackDetailPage extends BaseActivity {

    /**
     * Both come from the intent with 0 as the default. When is_huixiang is 1, the submitted text
     * is required.
     */
    int id = 0, is_huixiang = 0;
    boolean complete = false;
    TextView infoText;
    EditText contentEdit;
    LoadingDialog loadDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.support_to_back_detail_page);
        RegHelper.setStatuBarPage(this, findViewById(R.id.statusBarView));
        id = getIntent().getIntExtra("id", 0);
        is_huixiang = getIntent().getIntExtra("is_huixiang", 0);
        complete = getIntent().getBooleanExtra("complete", false);
        loadDialog = new LoadingDialog(this);

        findViewById(R.id.appBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.appTitle)).setText("回向详情");
        infoText = (TextView) findViewById(R.id.infoText);
        contentEdit = (EditText) findViewById(R.id.contentEdit);
        // A complete entry disables the text box and hides the submit button, but the detail is
        // still loaded.
        contentEdit.setEnabled(!complete);
        View comitBttn = findViewById(R.id.comitBttn);
        comitBttn.setVisibility(complete ? View.GONE : View.VISIBLE);
        comitBttn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = contentEdit.getText().toString().trim();
                // Empty text is rejected only when is_huixiang is 1. Otherwise an empty string is
                // submitted, and since it is not null it still counts as a submit.
                if (is_huixiang == 1 && TextUtils.isEmpty(content))
                    doToast("请填写回向文");
                else
                    postRequest(Constants.API_FIND_SUPPORT_BACK_DETAIL_SUBMIT, content);
            }
        });
        // Passing null content makes this the detail load.
        postRequest(Constants.API_FIND_SUPPORT_BACK_DETAIL, null);
    }

    /** content 为 null 时取详情，否则提交回向文。 */
    private void postRequest(String url, final String content) {
        if (!RegHelper.isNetwork(this)) {
            doToast(R.string.no_network);
            return;
        }
        // The dialog is shown only after the network check passes, so each show is matched by one
        // reply.
        loadDialog.show();
        JSONObject json = new JSONObject();
        UserData user = ((App) getApplication()).getUserData();
        try {
            json.put("userid", user == null ? "" : user.getUserid());
            json.put("token", user == null ? "" : user.getToken());
            json.put("id", id);
            if (content != null) json.put("content", content);
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpRequest.getInstance().executePost(true, url, json, new HttpRequest.ResultListener() {
            @Override
            public void onRightResult(String result) {
                // content != null is captured per request, so a reply is always handled as the
                // kind of request that produced it.
                onRequestResult(result, content != null);
            }

            @Override
            public void onErrorResult(String errorMsg) {
                onRequestResult(null, content != null);
            }
        });
    }

    private void onRequestResult(String result, boolean isSubmit) {
        loadDialog.dismiss();
        int error_code;
        String message;
        try {
            JSONObject json = new JSONObject(result);
            error_code = json.getInt("error_code");
            message = RegHelper.getJSONString(json, "message");
            // Views are filled only for a load reply that has a data object. A submit reply skips
            // this block.
            if (error_code == 0 && !isSubmit && RegHelper.getJSONObjectText(json, "data")) {
                json = json.getJSONObject("data");
                infoText.setText("供养人：" + RegHelper.getJSONString(json, "realname")
                        + "\n供品：" + RegHelper.getJSONString(json, "name")
                        + "\n祈愿：" + RegHelper.getJSONString(json, "qiyan"));
                // Any existing dedication text from the server replaces what is in the box.
                contentEdit.setText(RegHelper.getJSONString(json, "content"));
            }
        } catch (Exception e) {
            error_code = -1;
            message = getResources().getString(result == null ? R.string.network_exception : R.string.json_exception);
        }
        if (error_code == 0) {
            // A successful load needs nothing further. A successful submit returns isChange and
            // closes the page.
            if (isSubmit) {
                Intent intent = new Intent();
                intent.putExtra("isChange", true);
                setResult(RESULT_OK, intent);
                finish();
            }
        } else {
            // Code 2 clears the stored user and opens LoginPage before the toast.
            if (error_code == 2) {
                ((App) getApplication()).setUserData(null);
                startActivity(new Intent(this, LoginPage.class));
            }
            doToast(message);
        }
    }
}
