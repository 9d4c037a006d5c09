/*
 * Edits the temple introduction, prefilling a text box from the "introduce" extra. When the
 * title-bar "确定" action is tapped, the text is trimmed, empty input is rejected, and it is posted
 * with the user's id and token. On success the page returns RESULT_OK with "isChange" true and the
 * submitted text under "introduction", then finishes. Otherwise it toasts the server message or a
 * local exception message.
 */
package com.brarador.buddhas.pages;

import android.app.Activity;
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
 * 寺院介绍
 */
public class TempleIntroducePage extends BaseActivity {

    EditText templeEdit = null;
    LoadingDialog loadDialog = null;

    /**
     * Text passed in by the caller. It is used only to prefill the edit box.
     */
    public String introduce;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.temple_introduce_page);
        RegHelper.setStatuBarPage(this, findViewById(R.id.statusBarView));

        // 获取传递过来的数据
        introduce = getIntent().getStringExtra("introduce");

        // 初始化控件
        loadDialog = new LoadingDialog(this);
        ImageView appBack = (ImageView) findViewById(R.id.appBack);
        appBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView appTitle = (TextView)findViewById(R.id.appTitle);
        appTitle.setText("寺院介绍");

        TextView appRightText = (TextView) findViewById(R.id.appRightText);
        appRightText.setVisibility(View.VISIBLE);
        appRightText.setTextColor(getResources().getColor(R.color.font_high_black));
        appRightText.setText("确定");

        templeEdit = (EditText)findViewById(R.id.templeEdit);
        // Applies the shared RegHelper input filter with Integer.MAX_VALUE as the length limit.
        RegHelper.filterLength(this, templeEdit, Integer.MAX_VALUE, "寺院介绍长度不能超过1073741823个字符", false, false, false, true);

        appRightText.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming comes before the empty check, so whitespace-only input is rejected. The
                // trimmed text is what gets submitted.
                String autograph = templeEdit.getText().toString().trim();
                if (TextUtils.isEmpty(autograph))
                    doToast("介绍不能为空");
                else
                    updateUseInfo(autograph);
            }
        });

        if (!TextUtils.isEmpty(introduce)) {
            // 设置介绍
            templeEdit.setText(introduce);
            // Puts the cursor after the prefilled text so typing continues at its end.
            templeEdit.setSelection(templeEdit.getText().length());
        }
    }

    /**
     * 更新寺院介绍
     * @param introduction
     */
    public void updateUseInfo(final String introduction) {
        // The offline check runs before the dialog is shown, so no spinner appears when there is
        // no network.
        if (!RegHelper.isNetwork(this)) {
            doToast(R.string.no_network);
            return ;
        }

        // 显示加载界面
        loadDialog.setLoadingMsg("提交中...");
        loadDialog.show();

        // 参数处理
        JSONObject json = new JSONObject();
        App app = (App)getApplication();
        UserData user = app.getUserData();
        try {
            json.put("userid", user.getUserid());
            json.put("token", user.getToken());
            json.put("introduction", introduction);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 请求数据
        HttpRequest.getInstance().executePost(true, Constants.API_FIND_TEMPLE_INTRODUCE, json,  new HttpRequest.ResultListener() {
            @Override
            public void onRightResult(String result) {
                // The submitted text is passed along with the reply, so the result can return
                // exactly what was sent.
                onUpdateResult(result, introduction);
            }

            @Override
            public void onErrorResult(String errorMsg) {
                // A failed request arrives as a null result, which onUpdateResult reports as
                // network_exception.
                onUpdateResult(null, introduction);
            }
        });
    }

    /**
     * 更新寺院介绍结果
     * @param result
     */
    public void onUpdateResult(String result, final String introduction) {
        // Dismissed first so the spinner is cleared on every outcome, including a reply that fails
        // to parse.
        loadDialog.dismiss();
        int error_code = -1; String message = "";
        try {
            // A null or malformed result throws here. The catch then picks network_exception for
            // null and json_exception otherwise.
            JSONObject json = new JSONObject(result);
            error_code = json.getInt("error_code");
            message = RegHelper.getJSONString(json, "message");
        } catch (Exception e) {
            e.printStackTrace();
            error_code = -1;
            message = getResources().getString(result == null ? R.string.network_exception : R.string.json_exception);
        }

        // 提交成功
        App app = (App)getApplication();
        if (error_code == 0) {
            Intent intent = new Intent();
            intent.putExtra("isChange", true);
            // The caller receives the submitted text under "introduction", while it sent the
            // original under "introduce".
            intent.putExtra("introduction", introduction);
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else {
            doToast(message);
        }
    }
}
