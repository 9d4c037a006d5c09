/*
 * Edits one free-text profile field chosen by the launching intent, which also supplies the title,
 * current content, hint, length bounds and empty-input message. The visible title decides which
 * JSON key updateUseInfo sends, so one screen serves several profile fields. Save, or the Save
 * choice in the dialog that setFinish shows after an edit when the back arrow or key is used,
 * leads to updateUseInfo. Its HTTP callbacks go to onUpdateResult, which refreshes the completion
 * percent, returns RESULT_OK with an autograph flag and finishes. On code 2 it clears the user and
 * opens LoginPage.
 */
package com.brarador.buddhas.pages;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.brarador.buddhas.App;
import com.brarador.buddhas.BaseActivity;
import com.brarador.buddhas.R;
import com.brarador.buddhas.UserData;
import com.brarador.buddhas.dialog.InheritDialog;
import com.brarador.buddhas.dialog.LoadingDialog;
import com.brarador.buddhas.object.Constants;
import com.brarador.buddhas.object.HttpRequest;
import com.brarador.buddhas.utils.RegHelper;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 修改签名
 */

public class SetupAutographPage extends BaseActivity {

    EditText autographEdit = null;
    TextView autographLength = null;
    TextView txtTitle = null;
    TextView comitBtn = null;
    LoadingDialog loadDialog =null;
    InheritDialog inheritDialog = null;

    /**
     * These defaults match the intent fallbacks in onCreate, which replace them before any length
     * check uses them.
     */
    int Max_Length = 38;
    int Min_Length = 1;
    /**
     * Taken straight from the intent, so it is null when the launching intent omits it.
     */
    String erro_message = "";
    /**
     * Set only by the text watcher, so it records edits by the user and not the initial fill.
     */
    boolean isChanged = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_autograph_page);
        RegHelper.setStatuBarPage(this, findViewById(R.id.statusBarView));

        this.loadDialog = new LoadingDialog(this);
        this.inheritDialog = new InheritDialog(this);
        ImageView appBack = (ImageView) findViewById(R.id.appBack);
        appBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideInputMethod();
                setFinish();
            }
        });

        txtTitle = (TextView) findViewById(R.id.appTitle);
        comitBtn = (TextView) findViewById(R.id.appRightText);
        comitBtn.setVisibility(View.VISIBLE);
        comitBtn.setTextColor(getResources().getColor(R.color.font_high_black));
        comitBtn.setText("保存");

        // Both bounds are compared with the length of the trimmed text at save time; with Min 1
        // and Max 38, lengths 1 to 38 are accepted.
        Max_Length = getIntent().getIntExtra("Max_Length", 38);
        Min_Length = getIntent().getIntExtra("Min_Length", 1);
        String title = getIntent().getStringExtra("title");
        String content = getIntent().getStringExtra("content");
        String prompt = getIntent().getStringExtra("prompt");
        erro_message = getIntent().getStringExtra("erro_message");

        autographLength = (TextView) findViewById(R.id.autographLength);//字数限制
        autographEdit = (EditText) findViewById(R.id.autographEdit); //签名输入框
        // The fallback title is the first case in the switch in updateUseInfo, so a launch without
        // a title still saves under lshongyuan.
        txtTitle.setText(TextUtils.isEmpty(title) ? "人生格言编辑" : title);
        autographEdit.setHint(TextUtils.isEmpty(prompt) ? "写一句自己信奉的禅语" : prompt);
        // Content equal to the placeholder literal here is treated as empty, so the box starts
        // blank instead of holding it.
        autographEdit.setText(TextUtils.isEmpty(content) || "暂未完善".equals(content) ? "" : content);
        autographEdit.setSelection(autographEdit.getText().length());
        autographLength.setText("字数限制" + Min_Length + "-" + Max_Length + "个");

        // The input filter gets twice Max_Length, for example 38 gives 76; the exact Max_Length
        // check is made when saving.
        int LengthNum = Max_Length * 2;
        RegHelper.filterLength(this, autographEdit, LengthNum, "输入的内容不能超过" + Max_Length + "个字符", false, "利生弘愿编辑".equals(title), false, true);

        // The watcher is added after setText, so the prefilled content does not mark the page as
        // changed.
        autographEdit.addTextChangedListener(new TextWatcher() {//给该EditText加上监听事件
            public void beforeTextChanged(CharSequence s, int start, int count,  int after) { }
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            public void afterTextChanged(Editable s) {
                isChanged = true;
                // Every change moves the cursor back to the end of the text.
                autographEdit.setSelection(autographEdit.getText().length());
            }
        });//监听
        autographEdit.setFocusable(true);
        autographEdit.setFocusableInTouchMode(true);
        autographEdit.requestFocus();
        //开启定时器
        Timer timer = new Timer();
        // The keyboard request runs 200 ms later on the Timer thread, after the focus request
        // above.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(autographEdit, 0);
            }
        }, 200);


        this.comitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideInputMethod();

                // Checks run in order: empty text gets the intent's message, then too short, then
                // too long, and only then submit. With Min 2, the text "a" gets the too-short
                // toast.
                String autograph = autographEdit.getText().toString().trim();
                if (TextUtils.isEmpty(autograph)){
                    doToast(erro_message);
                }else if(autograph.length() < Min_Length){
                    doToast("内容不小于" + Min_Length + "个字符");
                }else if(autograph.length() > Max_Length){
                    doToast("内容长度不能超过" + Max_Length + "个字");
                }else{
                    updateUseInfo(autograph);
                }
            }
        });

    }


    /**监听关闭界面*/
    public void setFinish(){
        // The dialog appears only when the text is non-empty and was edited; otherwise the page
        // finishes at once, so text the user cleared is dropped without a prompt.
        final String autograph = autographEdit.getText().toString().trim();
        if (!TextUtils.isEmpty(autograph) && isChanged) {
            this.inheritDialog.setMessage("是否保存当前选项");
            this.inheritDialog.setNegativeClick("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Cancel discards the edit and closes the page.
                    dialog.dismiss();
                    finish();
                }
            });
            this.inheritDialog.setPositiveClick("保存",new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Save submits the text; the page finishes only when onUpdateResult sees a
                    // success code.
                    updateUseInfo(autograph);
                }
            });

            this.inheritDialog.show();
        }else{
            finish();
        }
    }


    /** 监听返回按钮 */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event is handled here, and returning true stops the default handling
        // from closing the page before the dialog can show.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            hideInputMethod();
            setFinish();
            return true;
        }
        // Other key events are passed to the superclass.
        return super.onKeyDown(keyCode, event);
    }


    //------------------- 提交修改用户信息 -------------------------------------------------------------------------
    /** 提交修改用户信息  */
    public void updateUseInfo(final String content){

        if(!RegHelper.isNetwork(this)) {
            doToast(R.string.no_network);
        } else {
            this.loadDialog.setLoadingMsg("提交中...");
            this.loadDialog.show();

            JSONObject json = new JSONObject();
            final App app = (App)getApplication();
            UserData userData = app.getUserData();
            try {
                json.put("userid", userData==null ? "" : userData.getUserid());
                json.put("token", userData==null ? "" : userData.getToken());
                // The title text selects the JSON key: two titles share lshongyuan, and a title
                // that matches no case sends only userid and token.
                switch (txtTitle.getText().toString()){
                    case "人生格言编辑":
                    case "利生弘愿编辑":
                        json.put("lshongyuan", content);
                        break;
                    case "出家因缘编辑":
                        json.put("cjyinyuan", content);
                        break;
                    case "弘法经历编辑":
                        json.put("hfjingli", content);
                        break;
                    case "兴趣爱好编辑":
                        json.put("xqaihao", content);
                        break;
                    case "依止编辑":
                        json.put("yizhi", content);
                        break;
                    case "道场编辑":
                        json.put("daochang", content);
                        break;
                    case "职务编辑":
                        json.put("zhiwu", content);
                        break;
                    case "个人说明编辑":
                        json.put("grshuoming", content);
                        break;

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            HttpRequest.getInstance().executePost(false, Constants.API_UPDATE_INFO, json, new HttpRequest.ResultListener() {
                @Override
                public void onRightResult(String result) {
                    onUpdateResult(result, app);
                }
                @Override
                public void onErrorResult(String result) {
                    // Null makes onUpdateResult show the network-exception message.
                    onUpdateResult(null, app);
                }
            });
        }
    }

    public void onUpdateResult(String result, App app){
        this.loadDialog.dismiss();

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
            message = getResources().getString(result==null ? R.string.network_exception : R.string.json_exception);
        }

        if(error_code==0) {
            // Only the completion percent is written back here; the submitted text is not stored
            // in UserData on this path.
            UserData userData = app.getUserData();
            if(userData != null) {
                userData.setInfoPercent(percent);
            }
            app.updateUserData(userData);

            // The server's message is toasted on success too, before the page finishes.
            doToast(message);
            Intent intent = new Intent();
            intent.putExtra("autograph", true);
            setResult(RESULT_OK, intent);// 设置结果

            finish();

        } else {
            doToast(message);
            // On code 2 the toast comes first, then the user is cleared and LoginPage starts; this
            // page itself stays open.
            if(error_code==2) {
                app.setUserData(null);
                Intent intent = new Intent(this, LoginPage.class);
                startActivity(intent);
            }

        }

    }

}
