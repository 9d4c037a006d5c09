/*
 * Edits the title of a recorded video. The intent supplies file_id, the current title and
 * frontcover, and the save button posts these with the new title. A successful reply finishes with
 * RESULT_OK and hands the values back to the caller. The loading dialog is shown for each request
 * and dismissed on every reply. Error code 2 clears the stored user and opens LoginPage.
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
 * 编辑回放视频的标题（extras file_id、title、frontcover、playUrl），
 * 成功后以 video、fileid、title、frontcover 返回 AnchorVideoView。
 */
public class EditVideoPage extends BaseActivity {

    /**
     * Both come from the intent and are sent unchanged in the request and in the returned result.
     * They are null when the extra is absent, because getStringExtra returns null.
     */
    String file_id = "", frontcover = "";
    EditText titleEdit = null;
    LoadingDialog loadDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.temple_introduce_page);
        RegHelper.setStatuBarPage(this, findViewById(R.id.statusBarView));
        file_id = getIntent().getStringExtra("file_id");
        frontcover = getIntent().getStringExtra("frontcover");
        loadDialog = new LoadingDialog(this);

        findViewById(R.id.appBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.appTitle)).setText("编辑视频");
        TextView appRightText = (TextView) findViewById(R.id.appRightText);
        appRightText.setVisibility(View.VISIBLE);
        appRightText.setText("保存");
        titleEdit = (EditText) findViewById(R.id.templeEdit);
        // The existing title is prefilled when present. Placing the selection at its length puts
        // the cursor at the end.
        String title = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            titleEdit.setText(title);
            titleEdit.setSelection(title.length());
        }
        appRightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title is trimmed. An empty or blank title shows a toast and sends no
                // request.
                String text = titleEdit.getText().toString().trim();
                if (TextUtils.isEmpty(text))
                    doToast("标题不能为空");
                else
                    updateVideo(text);
            }
        });
    }

    private void updateVideo(final String title) {
        // The network check returns before the dialog is shown, so there is nothing to dismiss on
        // this path.
        if (!RegHelper.isNetwork(this)) {
            doToast(R.string.no_network);
            return;
        }
        loadDialog.setLoadingMsg("提交中...");
        loadDialog.show();
        JSONObject json = new JSONObject();
        UserData user = ((App) getApplication()).getUserData();
        try {
            json.put("userid", user == null ? "" : user.getUserid());
            json.put("token", user == null ? "" : user.getToken());
            json.put("file_id", file_id);
            json.put("title", title);
            json.put("frontcover", frontcover);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Both callbacks route to onUpdateResult. Failure passes null, so the message falls back
        // to network_exception.
        HttpRequest.getInstance().executePost(true, Constants.API_LIVE_COVER_CHANGED, json, new HttpRequest.ResultListener() {
            @Override
            public void onRightResult(String result) {
                onUpdateResult(result, title);
            }

            @Override
            public void onErrorResult(String errorMsg) {
                onUpdateResult(null, title);
            }
        });
    }

    private void onUpdateResult(String result, String title) {
        // The dialog is dismissed first, so every outcome, including parse failures, hides it.
        loadDialog.dismiss();
        int error_code;
        String message;
        try {
            JSONObject json = new JSONObject(result);
            error_code = json.getInt("error_code");
            message = RegHelper.getJSONString(json, "message");
        } catch (Exception e) {
            error_code = -1;
            message = getResources().getString(result == null ? R.string.network_exception : R.string.json_exception);
        }
        if (error_code == 0) {
            Intent intent = new Intent();
            // The caller reads the key fileid, without an underscore, which differs from the
            // file_id key this page received.
            intent.putExtra("video", true);
            intent.putExtra("fileid", file_id);
            intent.putExtra("title", title);
            intent.putExtra("frontcover", frontcover);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            // Code 2 clears the stored user and opens LoginPage, then the server message is shown.
            if (error_code == 2) {
                ((App) getApplication()).setUserData(null);
                startActivity(new Intent(this, LoginPage.class));
            }
            doToast(message);
        }
    }
}
