/*
 * Lets the user write a diary entry, checks its length, and posts it with the stored user id and
 * token. While the user types, the counter label turns red past 1000 characters. The submit button
 * calls setDialyData, which validates the text, shows the loading dialog and sends the request.
 * Both request callbacks end in onFeedResult, which closes the dialog and parses the reply. On
 * success it returns the saved record to the calling activity and closes the page; otherwise it
 * shows the server or fallback message, and on error code 2 it also clears the user data and opens
 * the login page.
 */
package com.brarador.buddhas.pages;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
 * 添加修行心得
 */
public class RepairDiaryAddPage extends BaseActivity {

    //对话框
    LoadingDialog loadDialog = null;


    /**
     * Only its color changes here: red while the trimmed text is over 1000 characters, grey
     * otherwise.
     */
    TextView lengthText;
    EditText contentEdit = null;
    Button comitBttn = null;

    View vOpenRairDiary = null;
    TextView openText = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.repair_diary_add_page);

        //状态栏下移方法
        RegHelper.setStatuBarPage(this, findViewById(R.id.statusBarView));


        // Created once per page, shown in setDialyData only after validation passes, and dismissed
        // at the start of onFeedResult.
        loadDialog = new LoadingDialog(this);


        ImageView appBack = (ImageView) findViewById(R.id.appBack);
        appBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView appTitle = (TextView) findViewById(R.id.appTitle);
        appTitle.setText("心得日记");

        lengthText = (TextView) findViewById(R.id.lengthText);
        contentEdit = (EditText) findViewById(R.id.contentEdit);
        comitBttn = (Button) findViewById(R.id.comitBttn);
        vOpenRairDiary = findViewById(R.id.vOpenRairDiary);
        openText = (TextView) findViewById(R.id.openText);

        //获取编辑框实时输入数据
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Reads the trimmed text from the field rather than the Editable argument, so
                // leading and trailing spaces are not counted, which is the same measure
                // setDialyData uses.
                String context = contentEdit.getText().toString().trim();
                if (context.length() > 1000) {
                    lengthText.setTextColor(getResources().getColor(R.color.font_base_red));
                } else {
                    lengthText.setTextColor(getResources().getColor(R.color.color959595));
                }
            }
        });

        vOpenRairDiary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any text other than "是" becomes "是", so the label only ever alternates between
                // the two values.
                if ("是".equals(openText.getText().toString())) {
                    openText.setText("否");
                } else {
                    openText.setText("是");
                }
            }
        });

        comitBttn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               setDialyData();
            }
        });
    }

    @Override
    public void finish() {
        super.finish();

        // Runs on every close, including the back arrow and a successful submit.
        hideInputMethod();
    }

    /**
     * 添加修行心得
     */
    public void setDialyData(){
        String context = contentEdit.getText().toString().trim();

        // Only the first failing rule is shown. For example, 5 characters after trimming fail the
        // "< 10" check and no request is sent. 1001 characters fail the "> 1000" check before the
        // length minimum is tested.
        if (TextUtils.isEmpty(context)) {
            doToast("请输入心得日记内容");
        } else if (context.length() > 1000) {
            doToast("输入心得日记内容大于1000字");
        } else if (context.length() < 10) {
            doToast("输入心得日记内容小于10字");
        } else if (!RegHelper.isNetwork(this)) {
            doToast(R.string.no_network);
        } else {

            //加载对话框
            loadDialog.setLoadingMsg("提交中...");
            loadDialog.show();

            JSONObject data = new JSONObject();
            App app = (App) getApplication();
            UserData userData = app.getUserData();

            try {
                // With no logged-in user, empty strings are sent, and the server's reply decides
                // what happens next.
                data.put("userid", userData == null ? "" : userData.getUserid());
                data.put("token", userData == null ? "" : userData.getToken());
                data.put("content", context);
            } catch (Exception e) {
                e.printStackTrace();
            }

            //执行POST请求
            HttpRequest.getInstance().executePost(false, Constants.API_REPAIR_XINDE_ADD, data, new HttpRequest.ResultListener() {
                @Override
                public void onRightResult(String result) {
                    onFeedResult(result);
                }

                @Override
                public void onErrorResult(String result) {
                    //请求失败
                    onFeedResult(null);
                }
            });
        }
    }

    //请求结果
    public void onFeedResult(String result) {
        //关闭对话框
        loadDialog.dismiss();

        // errCode starts at -1 so that any parse failure counts as a failure. If error_code is 0
        // but the "data" check fails, the page still succeeds and returns these defaults (0 and
        // empty strings).
        int errCode = -1, xid = 0, uid = 0;
        String errMsg = "", content = "", addtime = "";

        try {
            JSONObject response = new JSONObject(result);
            errCode = response.getInt("error_code");
            errMsg = RegHelper.getJSONString(response, "message");

            //请求成功
            if (errCode == 0
                    && RegHelper.getJSONObjectText(response, "data")) {
                // The record fields are read only when error_code is 0 and the helper check on
                // "data" passes.
                JSONObject data = response.getJSONObject("data");
                xid = RegHelper.getJSONInt(data, "xid");
                uid = RegHelper.getJSONInt(data, "uid");
                content = RegHelper.getJSONString(data, "content");
                addtime = RegHelper.getJSONString(data, "addtime");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // Reset because getInt may already have set 0 before a later step threw. The message
            // depends on the cause: a null result gives the network message, and malformed text
            // gives the JSON message.
            errCode = -1;
            errMsg = getResources().getString(result == null ? R.string.network_exception : R.string.json_exception);
        }

        //添加成功
        if (errCode == 0) {
            doToast(errMsg);

            //结束界面
            Intent data = new Intent();
            // These are the same four keys that RepairDiaryDetailsPage reads from the intent that
            // starts it.
            data.putExtra("xid", xid);
            data.putExtra("uid", uid);
            data.putExtra("content", content);
            data.putExtra("addtime", addtime);
            // The result is set before finish so the caller receives RESULT_OK with these extras.
            setResult(Activity.RESULT_OK, data);
            finish();
        }
        //其他错误
        else {
            //登陆信息过期
            if (errCode == 2) {
                ((App) getApplication()).setUserData(null);
                // This page is not finished here, so it stays under LoginPage, and the message
                // below is still shown.
                Intent intent = new Intent(this, LoginPage.class);
                startActivity(intent);
            }
            doToast(errMsg);
        }

    }
}
