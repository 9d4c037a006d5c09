/*
 * Shows a confirmation message built from the name, the gid and the isBackSupport flag, which
 * picks one of two follow-up lines. The back key, back arrow and confirm button all go through
 * onBackPressed, which sets RESULT_OK with request_ok true before finishing.
 */
package com.brarador.buddhas.pages;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.brarador.buddhas.BaseActivity;
import com.brarador.buddhas.R;
import com.brarador.buddhas.utils.RegHelper;

/**
 * 供养提交成功后的温馨提示（extras realename、gid、isBackSupport）。
 * 离开时以 request_ok 为 true 返回，供养填写页随之关闭。
 */
public class CozyPromptPage extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cozy_prompt_page);
        RegHelper.setStatuBarPage(this, findViewById(R.id.statusBarView));
        String realename = getIntent().getStringExtra("realename");
        String gid = getIntent().getStringExtra("gid");
        boolean isBackSupport = getIntent().getBooleanExtra("isBackSupport", false);

        ((TextView) findViewById(R.id.appTitle)).setText("温馨提示");
        ((TextView) findViewById(R.id.promptText)).setText(realename + "，您的供养已提交（供养编号 " + gid + "）。"
                + (isBackSupport ? "\n寺院接受后将为您回向，回向后可在“我的供养”中查看。" : "\n可在“我的供养”中查看供养记录。"));
        View.OnClickListener finishListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        };
        // Sharing one listener keeps the result identical whichever control is used.
        findViewById(R.id.appBack).setOnClickListener(finishListener);
        findViewById(R.id.comitBttn).setOnClickListener(finishListener);
    }

    @Override
    public void onBackPressed() {
        // Does not call super. The result is set here, and then finish closes the page.
        Intent intent = new Intent();
        intent.putExtra("request_ok", true);
        setResult(RESULT_OK, intent);
        finish();
    }
}
