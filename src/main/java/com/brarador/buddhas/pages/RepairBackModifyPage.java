/*
 * Edits the dedication text and hands it back to the caller. The field is prefilled from the
 * "backWords" extra, and the length label turns red past 300 characters. Submitting validates the
 * trimmed text as 10 to 300 characters and returns it under "backWords" with RESULT_OK. The back
 * arrow hides the keyboard and finishes with no result set.
 */
package com.brarador.buddhas.pages;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.brarador.buddhas.BaseActivity;
import com.brarador.buddhas.R;
import com.brarador.buddhas.utils.RegHelper;

public class RepairBackModifyPage extends BaseActivity {

    EditText contentEdit = null;
    Button comitBttn = null;
    TextView lengthText = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.repair_back_modify_page);

        RegHelper.setStatuBarPage(this, findViewById(R.id.statusBarView));

        ImageView appBack = (ImageView) findViewById(R.id.appBack);
        appBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard();
                finish();
            }
        });

        TextView appTitle = (TextView) findViewById(R.id.appTitle);
        appTitle.setText("修改回向文");

        contentEdit = (EditText) findViewById(R.id.contentEdit);
        comitBttn = (Button) findViewById(R.id.comitBttn);
        lengthText = (TextView) findViewById(R.id.lengthText);

        String backWords = getIntent().getStringExtra("backWords");
        if (!TextUtils.isEmpty(backWords)) {
            contentEdit.setText(backWords);
            // Puts the cursor after the prefilled text so that typing continues at the end.
            contentEdit.setSelection(backWords.length());
        }

        RegHelper.filterCondition(this, contentEdit, false, false, true, true);

        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only the colour of lengthText changes here; its text is not updated. The trimmed
                // length is used, so surrounding spaces don't count.
                String context = contentEdit.getText().toString().trim();
                lengthText.setTextColor(getResources().getColor(context.length() > 300 ? R.color.font_base_red : R.color.color959595));
            }
        });

        comitBttn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String context = contentEdit.getText().toString().trim();
                // An empty or whitespace-only field trims to "" and gets its own prompt before the
                // length check.
                if (TextUtils.isEmpty(context)) {
                    doToast("请输入回向内容");
                    return;
                }
                // The trimmed length must be between 10 and 300 inclusive. For example, 9 or 301
                // characters is rejected, while 10 or 300 passes.
                if (context.length() > 300 || context.length() < 10) {
                    doToast("请输入10至300字符回向文");
                    return;
                }

                // The keyboard is hidden before finish so that it does not stay open over the
                // returning page.
                hideKeyboard();
                Intent intent = new Intent();
                intent.putExtra("backWords", context);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
    }

    /**
     * Uses contentEdit's window token, so it must be called while the field is still attached, as
     * both callers do before finish.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0); // 隐藏键盘
    }

}
