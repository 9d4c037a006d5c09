/*
 * A password-recovery screen. The user enters a mobile number, requests an SMS code for it, then
 * submits the number and the code to the server. On success it opens PasswordResetNextPage for a
 * result, and if that page reports a finished reset, it hands the result back to its own caller
 * and closes. The code button stays disabled while a request is pending and, after a successful
 * reply, during a 60-second countdown. Both server replies are parsed for error_code and message:
 * a null reply counts as a network failure, and JSON that cannot be parsed counts as a JSON error.
 * An error_code of 2 clears the stored user data and opens LoginPage.
 */
package com.brarador.buddhas.pages;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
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
import com.brarador.buddhas.dialog.LoadingDialog;
import com.brarador.buddhas.object.Constants;
import com.brarador.buddhas.object.HttpRequest;
import com.brarador.buddhas.utils.RegHelper;

import org.json.JSONObject;

public class PasswordResetPage extends BaseActivity {

    /**
     * Request code that lets onActivityResult recognise the result coming back from
     * PasswordResetNextPage.
     */
    private static final int REQUEST_RESET_PASS = 2;
    /**
     * Created only when the server accepts a code request; it drives the button's countdown label.
     */
    CountDownTimer verifyTimer;

    LoadingDialog loadDialog = null;
    private EditText phoneEdit = null;
    private EditText codeEdit = null;
    private TextView messageText = null;
    private Button codeBttn = null;
    Button commitBttn = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.password_reset_page);

        RegHelper.setStatuBarPage(this, findViewById(R.id.statusBarView));

        loadDialog = new LoadingDialog(this);

        ImageView appBack = (ImageView) findViewById(R.id.appBack);
        appBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        TextView appTitle = (TextView) findViewById(R.id.appTitle);
        appTitle.setText("忘记密码");

        messageText = (TextView) findViewById(R.id.messageText);

        phoneEdit = (EditText) findViewById(R.id.phoneEdit);
        codeEdit = (EditText) findViewById(R.id.codeEdit);
        codeBttn = (Button) findViewById(R.id.codeBttn);
        commitBttn = (Button) findViewById(R.id.commitBttn);

        App app = (App)getApplication();
        // Prefills the number with the app's login id and moves the cursor to the end so the user
        // can keep typing.
        phoneEdit.setText(app.getLoginId());
        phoneEdit.setSelection(phoneEdit.getText().length());

        codeBttn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Validation runs in order: empty first, then the mobile format check; a request
                // is sent only when both pass, and problems are shown as toasts.
                final String phone = phoneEdit.getText().toString().trim();

                if (TextUtils.isEmpty(phone)) {
                    doToast("请输入您的手机号");
                } else if (!RegHelper.isMobileNO(phone)) {
                    doToast("手机号格式不正确");
                } else {

                    sendPWDCode(phone);
                }
            }
        });

        //  提交短信验证码
        commitBttn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String phone = phoneEdit.getText().toString().trim();
                String code = codeEdit.getText().toString().trim();

                // Errors here go to the inline messageText rather than a toast. The code must be
                // exactly six characters after trimming, so "12345" gets the incomplete-code
                // message.
                if (TextUtils.isEmpty(phone)) {
                    messageText.setText("请填写手机号");
                } else if (!RegHelper.isMobileNO(phone)) {
                    messageText.setText("手机号格式不正确");
                } else if (TextUtils.isEmpty(code)) {
                    messageText.setText("请填写短信认证码");
                } else if (code.length() != 6) {
                    messageText.setText("请填写完整短信认证码");
                } else {

                    setCodeData(phone, code);
                }
            }
        });

        //  输入框或验证码更改时
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                // Any edit clears the last inline error so a stale message is not shown beside the
                // new input.
                messageText.setText("");
            }

            @Override
            public void afterTextChanged(Editable editable) {

                String phone = phoneEdit.getText().toString().trim();
                String code = codeEdit.getText().toString().trim();

                // When the field holds exactly one character and its trimmed text is not "1", the
                // field is emptied, so a number can only start with 1. For example, typing "5" or
                // a single space into the empty field clears it.
                int len = editable.toString().length();
                if(len == 1 && !phone.equals("1")) {
                    editable.clear();
                }

                // Enables submit once both trimmed fields are non-empty; the format and length
                // checks wait until the click. The codeEdit watcher repeats this so that editing
                // either field updates the button.
                commitBttn.setEnabled(phone.length() > 0 && code.length() > 0);
            }
        });

        codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                messageText.setText("");
            }

            @Override
            public void afterTextChanged(Editable editable) {

                String phone = phoneEdit.getText().toString().trim();
                String code = codeEdit.getText().toString().trim();

                commitBttn.setEnabled(phone.length() > 0 && code.length() > 0);

            }
        });
    }



    /**
     * 发送手机验证码到手机
     */
    private void sendPWDCode(String phone) {

        if (!RegHelper.isNetwork(this)) {
            doToast(R.string.no_network);
        } else {

            JSONObject obj = new JSONObject();
            try {
                obj.put("phonenumber", phone);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Disabled before the request so it cannot be sent twice; onPWDCodeResult enables it
            // again on failure, or the timer does when it finishes.
            codeBttn.setEnabled(false);
            codeBttn.setText("正在获取");

            // Both outcomes go to onPWDCodeResult; the error path passes null, so errorMsg is
            // dropped and the user sees the generic network message.
            HttpRequest.getInstance().executePost(true, Constants.API_FORGET_PWD_CODE, obj, new HttpRequest.ResultListener() {
                @Override
                public void onRightResult(String response) {
                    onPWDCodeResult(response);
                }

                @Override
                public void onErrorResult(String errorMsg) {
                    onPWDCodeResult(null);
                }
            });
        }
    }

    public void onPWDCodeResult(String response) {

        String message = "";

        // Stays -1 if parsing throws, which sends any failure into the else branch below.
        int error_code = -1;
        try {
            JSONObject json = new JSONObject(response);
            error_code = json.getInt("error_code");
            message = json.getString("message");
        } catch (Exception e) {
            e.printStackTrace();
            // new JSONObject(null) throws, so a null response picks network_exception, while a
            // non-null body that is not valid JSON picks json_exception.
            message = getResources().getString(response == null ? R.string.network_exception : R.string.json_exception);
        }

        if(error_code == 0) {

            // Runs for 60000 ms with a tick every 1000 ms, and the label shows whole seconds left:
            // at 59500 ms it reads "59s". The button stays disabled until onFinish restores it.
            verifyTimer = new CountDownTimer(60000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {

                    codeBttn.setText((millisUntilFinished / 1000) + "s");
                }

                @Override
                public void onFinish() {

                    codeBttn.setEnabled(true);
                    codeBttn.setText("获取验证码");
                }
            };
            verifyTimer.start();
        } else {

            codeBttn.setEnabled(true);
            codeBttn.setText("获取验证码");
            doToast(message);

            // Code 2 drops the stored user and opens LoginPage without finishing this page; the
            // toast above is already shown.
            if(error_code == 2) {

                App app = (App) getApplication();
                app.setUserData(null);

                Intent intent = new Intent(this, LoginPage.class);
                startActivity(intent);
            }
        }
    }

    private void setCodeData(final String phonenumber, final String messagecode) {

        // The dialog stays up until onResult dismisses it, which happens on both success and
        // failure.
        loadDialog.setLoadingMsg("提交中...");
        loadDialog.show();

        JSONObject json = new JSONObject();
        try {
            json.put("phonenumber", phonenumber);
            json.put("messagecode", messagecode);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Both callbacks go to onResult with the same number and code; a failed request passes
        // null, which is reported as a network exception.
        HttpRequest.getInstance().executePost(true, Constants.API_RESET_PASSWORD_CODE, json, new HttpRequest.ResultListener() {
            @Override
            public void onRightResult(String response) {
                onResult(response, phonenumber, messagecode);
            }

            @Override
            public void onErrorResult(String errorMsg) {
                onResult(null, phonenumber, messagecode);
            }
        });
    }

    public void onResult(String response, String phonenumber, String messagecode) {

        loadDialog.dismiss();

        int error_code = -1;
        String message = "";
        try {
            JSONObject json = new JSONObject(response);
            error_code = json.getInt("error_code");
            message = json.getString("message");
        } catch (Exception e) {
            e.printStackTrace();
            message = getResources().getString(response == null ? R.string.network_exception : R.string.json_exception);
        }

        // The validated number and code travel to the next page as the extras "phone" and "code".
        if(error_code == 0) {

            //  验证短信没问题， 那么跳到重置密码页面
            Intent intent = new Intent(this, PasswordResetNextPage.class);
            intent.putExtra("phone", phonenumber);
            intent.putExtra("code", messagecode);
            startActivityForResult(intent, REQUEST_RESET_PASS);
        } else {

            // Unlike onPWDCodeResult, the toast here comes after LoginPage has been started.
            if(error_code == 2) {

                App app = (App) getApplication();
                app.setUserData(null);

                Intent intent = new Intent(this, LoginPage.class);
                startActivity(intent);
            }

            doToast(message);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // This page closes only when the next page returns RESULT_OK with the extra "reset" set to
        // true. It then passes the same intent on to its own caller; any other result leaves it
        // open.
        if(requestCode == REQUEST_RESET_PASS && resultCode == RESULT_OK) {

            if(data != null && data.getBooleanExtra("reset", false)) {

                setResult(RESULT_OK, data);
                finish();
            }
        }
    }
}
