/*
 * Lets the user report a dynamic item whose id arrives in the launching Intent. The submit button
 * checks that the trimmed text is non-empty, setReportData posts it with the user's id and token,
 * and onUpdateResult reads the JSON reply. On success the caller receives RESULT_OK with a
 * "report" flag and the page closes. On code 2 the stored user is cleared and the login page
 * opens.
 */
package com.brarador.buddhas.pages;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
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
import com.brarador.buddhas.utils.RegHelper;

import org.json.JSONObject;

/**
 * 举报页面
 */
public class ReportPage extends BaseActivity {
    EditText reportEdit = null;
    TextView promptText = null;
    Button comitBtn = null;

    LoadingDialog loadDialog = null;
    /**
     * Holds -1 only until onCreate runs. Bundle.getInt yields 0 when the extra is absent, and
     * getExtras() must not be null or onCreate throws.
     */
    int dynamic_id = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.report_page);
        RegHelper.setStatuBarPage(this, findViewById(R.id.statusBarView));
        loadDialog = new LoadingDialog(this);
        dynamic_id = getIntent().getExtras().getInt("faxian_dynamic_id");

        ImageView appBack = (ImageView) findViewById(R.id.appBack);
        appBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView appTitle = (TextView) findViewById(R.id.appTitle);
        appTitle.setText("举报");

        reportEdit = (EditText) findViewById(R.id.reportEdit);
        promptText = (TextView) findViewById(R.id.promptText);
        comitBtn = (Button) findViewById(R.id.comitBtn);

        RegHelper.filterLength(this, reportEdit, Integer.MAX_VALUE, "举报内容不能超过1073741823个字符", false, false, true, true);
        comitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String report = reportEdit.getText().toString().trim();
                // Whitespace-only input trims to empty and is rejected here, so this button never
                // passes blank content to setReportData.
                if (TextUtils.isEmpty(report)) {
                    doToast("举报内容不能为空");
                } else {
                    setReportData(report);
                }
            }
        });
    }

    //提交举报
    public void setReportData(String content) {
        // When offline, no request is sent and the loading dialog is never shown, so nothing needs
        // dismissing.
        if (!RegHelper.isNetwork(this)) {
            doToast(R.string.no_network);
        } else {
            loadDialog.setLoadingMsg("提交中...");
            loadDialog.show();

            JSONObject json = new JSONObject();
            App app = (App) getApplication();
            // Assumes a logged-in user, because getUserid() is called on the result without a null
            // check.
            UserData user = app.getUserData();
            // The content sent is re-read from the edit field with the same trim as the click
            // handler, so it matches what was validated.
            String report = reportEdit.getText().toString().trim();
            try {
                json.put("userid", user.getUserid());
                json.put("token", user.getToken());
                json.put("faxian_dynamic_id", dynamic_id);
                json.put("content", report);
            } catch (Exception e) {
                e.printStackTrace();
            }

            //执行操作
            HttpRequest.getInstance().executePost(true, Constants.API_FIND_DYNAMIC_REPORT, json, new HttpRequest.ResultListener() {
                @Override
                public void onRightResult(String strResponse) {
                    onUpdateResult(strResponse);
                }

                @Override
                public void onErrorResult(String strResult) {
                    onUpdateResult(null);
                }
            });
        }
    }

    //提交结果返回
    public void onUpdateResult(String strResult) {
        // Dismissed first so the dialog closes on every outcome, including parse failures.
        loadDialog.dismiss();
        int code = -1;
        String msg = "";

        try {
            JSONObject json = new JSONObject(strResult);
            code = json.getInt("error_code");
            msg = RegHelper.getJSONString(json, "message");
        } catch (Exception e) {
            e.printStackTrace();
            code = -1;
            // Parsing null throws and picks network_exception. A non-null body that fails to parse
            // or lacks error_code picks json_exception.
            msg = getResources().getString(strResult == null ? R.string.network_exception : R.string.json_exception);
        }

        App app = (App) getApplication();
        if (code == 0) {
            doToast(msg);

            Intent intent = new Intent();
            // The caller can read this "report" extra in onActivityResult to learn that the report
            // went through.
            intent.putExtra("report", true);
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else {
            // Code 2 clears the stored user and opens login, while this page stays open behind it
            // with the message toasted.
            if (code == 2) {
                app.setUserData(null);

                Intent intent = new Intent(this, LoginPage.class);
                startActivity(intent);
            }

            doToast(msg);
        }
    }
}
