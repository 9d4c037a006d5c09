/*
 * Lets the user edit a profile text and submit it to the update-info endpoint, then closes with a
 * result. onCreate wires the back arrow, the title-bar confirm button and the input box. Confirm
 * trims the text, rejects empty input and calls updateUseInfo, which shows the loading dialog and
 * posts userid, token, a field type and the text. Both HTTP outcomes go to onUpdateResult, which
 * dismisses the dialog and parses error_code. On 0 it writes the text and completion percent into
 * the app's UserData and returns RESULT_OK with a brief flag; on 2 it clears the user and opens
 * LoginPage.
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
import com.brarador.buddhas.utils.RegHelper;

import org.json.JSONObject;

/**
 * 个人简介修改
 */

public class SetuoBriefPage extends BaseActivity {

    /**
     * Holds the text being edited; it is read only when the confirm button is tapped.
     */
    EditText briefEdit = null;

    TextView comitBtn = null;
    /**
     * Created in onCreate before any listener can run, because updateUseInfo shows it and
     * onUpdateResult dismisses it.
     */
    LoadingDialog loadDialog =null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_brief_page);
        RegHelper.setStatuBarPage(this, findViewById(R.id.statusBarView));

        this.loadDialog = new LoadingDialog(this);

        ImageView appBack = (ImageView) findViewById(R.id.appBack);
        appBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView txtTitle = (TextView) findViewById(R.id.appTitle);
        txtTitle.setText("个人简介");

        // The title bar's right-hand text view is reused as the submit button, so it is made
        // visible and given its label here.
        comitBtn = (TextView) findViewById(R.id.appRightText);
        comitBtn.setVisibility(View.VISIBLE);
        comitBtn.setText("确定");

        briefEdit = (EditText) findViewById(R.id.briefEdit);//简介输入框
        RegHelper.filterLength(this, briefEdit, Integer.MAX_VALUE, "简介长度不能超过1073741823个字符", false, false, true,true);



        this.comitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideInputMethod();

                // Trimmed, so input made only of whitespace counts as empty and is never sent.
                String brief = briefEdit.getText().toString().trim();
                if (TextUtils.isEmpty(brief)){
                    doToast("简介不能为空");
                }else{
                    updateUseInfo(3, brief);
                }
            }
        });
    }




    //------------------- 提交修改用户信息 -------------------------------------------------------------------------
    /** 提交修改用户信息  */
    public void updateUseInfo(final int fieldtype, final String content){

        // When offline only a toast is shown; no dialog appears and no request is made.
        if(!RegHelper.isNetwork(this)) {
            doToast(R.string.no_network);
        } else {
            this.loadDialog.setLoadingMsg("提交中...");
            this.loadDialog.show();

            JSONObject json = new JSONObject();
            final App app = (App)getApplication();
            UserData userData = app.getUserData();
            try {
                // Without a logged-in user, empty strings are sent for userid and token and the
                // request still goes out.
                json.put("userid", userData==null ? "" : userData.getUserid());
                json.put("token", userData==null ? "" : userData.getToken());
                json.put("fieldtype", 3);
                json.put("content", content);
            } catch (Exception e) {
                e.printStackTrace();
            }

            HttpRequest.getInstance().executePost(true, Constants.API_UPDATE_INFO, json, new HttpRequest.ResultListener() {
                @Override
                public void onRightResult(String result) {
                    // The submitted content is carried through so the result handler can store it
                    // locally on success.
                    onUpdateResult(result, fieldtype, content, app);
                }
                @Override
                public void onErrorResult(String result) {
                    // The error path passes null so that onUpdateResult reports a network
                    // exception rather than a parse error.
                    onUpdateResult(null, fieldtype, content, app);
                }
            });
        }
    }

    public void onUpdateResult(String result, int fieldtype, String content, App app){
        this.loadDialog.dismiss();

        // These defaults stay in place if parsing fails, which sends control to the failure
        // branch.
        int error_code=-1, percent=0;
        String message = "";
        try {
            JSONObject jsonObj = new JSONObject(result);
            error_code = jsonObj.getInt("error_code");
            message = RegHelper.getJSONString(jsonObj, "message");
            // Percent is read only when the code is 0 and a data object is present; otherwise it
            // stays 0.
            if(error_code==0 && RegHelper.getJSONObjectText(jsonObj, "data")) {
                percent = RegHelper.getJSONInt(jsonObj.getJSONObject("data"), "percent");
            }
        } catch (Exception e) {
            e.printStackTrace();
            error_code = -1;
            // A null result makes the JSON parse throw and selects the network message; a non-null
            // but unparsable body selects the JSON message.
            message = getResources().getString(result==null ? R.string.network_exception : R.string.json_exception);
        }

        if(error_code==0) {
            UserData userData = app.getUserData();
            if(userData != null) {
                userData.setBrief(content);
                userData.setInfoPercent(percent);
            }
            // This is called even when userData is null.
            app.updateUserData(userData);

            Intent intent = new Intent();
            // The caller can test the brief extra to see that the profile text changed.
            intent.putExtra("brief", true);
            setResult(RESULT_OK, intent);// 设置结果

            finish();

        } else {
            // Code 2 clears the stored user and starts LoginPage, but this page is not finished
            // and the server message is still toasted.
            if(error_code==2) {
                app.setUserData(null);
                Intent intent = new Intent(this, LoginPage.class);
                startActivity(intent);
            }
            doToast(message);

        }

    }



}
