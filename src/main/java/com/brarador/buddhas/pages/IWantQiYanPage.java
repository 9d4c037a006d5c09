/*
 * Lets the user edit a qiyan text and return it to the caller. The text arrives in the qiyan extra
 * and goes back trimmed in the result Intent, together with a request_ok flag. Input is limited by
 * a length filter that also refuses emoji.
 */
package com.brarador.buddhas.pages;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brarador.buddhas.BaseActivity;
import com.brarador.buddhas.R;
import com.brarador.buddhas.dialog.LoadingDialog;
import com.brarador.buddhas.tencent.base.TCUtils;
import com.brarador.buddhas.utils.RegHelper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IWantQiYanPage extends BaseActivity{
    EditText contentEdit = null;
    Button commitBttn = null;

    LoadingDialog loadDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.iwant_qiyan_page);
        RegHelper.setStatuBarPage(this, findViewById(R.id.statusBarView));

        loadDialog = new LoadingDialog(this);

        // getExtras() must return a Bundle here, so the caller has to start this page with extras.
        final String qiyan = getIntent().getExtras().getString("qiyan");

        ImageView appBack = (ImageView) findViewById(R.id.appBack);
        appBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView appTitle = (TextView) findViewById(R.id.appTitle);
        appTitle.setText("祈言");

        contentEdit = (EditText) findViewById(R.id.contentEdit);
        commitBttn = (Button) findViewById(R.id.commitBttn);
        filterLength(contentEdit, 200, "祈言文字不能超过100个字符");
        contentEdit.setText(qiyan);

        // An empty or whitespace-only text keeps the page open with a toast; otherwise the trimmed
        // text goes back with RESULT_OK and the page closes.
        commitBttn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideInputMethod();
                String content = contentEdit.getText().toString().trim();
                if(TextUtils.isEmpty(content)){
                    doToast("请输入祈言");
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("request_ok", true);
                intent.putExtra("qiyan", content);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    /**
     * Installs one filter on the field, replacing any earlier ones. The filter counts with
     * TCUtils.getCharacterNum rather than plain length. An insert that would push the count past
     * max_length, or that contains a character in the emoji ranges, is dropped by returning an
     * empty string and a toast is shown; otherwise the source is kept unchanged.
     */
    private void filterLength(EditText titleText, final int max_length, final String err_msg) {
        InputFilter[] filters = {new InputFilter.LengthFilter(max_length) {
            // Matches surrogate pairs whose high surrogate is U+D83C or U+D83D, and symbols from
            // U+2600 to U+27FF.
            private Pattern emoji = Pattern.compile("[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]",
                    Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                int destLen = TCUtils.getCharacterNum(dest.toString());
                int sourceLen = TCUtils.getCharacterNum(source.toString());
                // The whole current text is counted, and then the incoming text is added to it.
                if((destLen+sourceLen) > max_length){
                    Toast.makeText(IWantQiYanPage.this, err_msg, Toast.LENGTH_SHORT).show();
                    source = "";
                } else {
                    Matcher emojiMatcher = emoji.matcher(source);
                    if (emojiMatcher.find()) {
                        Toast.makeText(IWantQiYanPage.this, "不支持输入表情", Toast.LENGTH_SHORT).show();
                        source = "";
                    }
                }
                return source;
            }
        }};
        titleText.setFilters(filters);
    }
}
