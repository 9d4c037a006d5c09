/*
 * A profile-completion screen with fields for phone, age, address and income, and two gender
 * labels that act as toggles where at most one can be selected. getInformation posts the stored
 * user's id and token to the more-information endpoint, showing a loading dialog, and the reply is
 * handled by onInformationResult. That handler parses error_code and message, shows the message,
 * and on error_code 2 opens LoginPage for a result under REQUEST_LOGIN.
 */
package com.brarador.buddhas.pages;

import android.content.Intent;
import android.os.Bundle;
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

public class PerfectInformationPage extends BaseActivity implements View.OnClickListener {

    /**
     * Request code passed to LoginPage when the server answers with error_code 2.
     */
    private static final int REQUEST_LOGIN = 1;

    LoadingDialog loadDialog = null;
    EditText phoneEdit = null;
    EditText ageEdit = null;
    TextView maleRadio = null;
    TextView femaleRadio = null;
    EditText addressEdit = null;
    EditText incomeEdit = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.perfect_information_page);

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
        appTitle.setText("完善信息");

        phoneEdit = (EditText) findViewById(R.id.phoneEdit);
        ageEdit = (EditText) findViewById(R.id.ageEdit);
        maleRadio = (TextView) findViewById(R.id.maleRadio);
        femaleRadio = (TextView) findViewById(R.id.femaleRadio);
        addressEdit = (EditText) findViewById(R.id.addressEdit);
        incomeEdit = (EditText) findViewById(R.id.incomeEdit);

        maleRadio.setOnClickListener(this);
        femaleRadio.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {

        // Tapping a label flips its own selection and always clears the other label. Both can end
        // up unselected: tapping male twice leaves neither chosen.
        switch (view.getId()) {
            case R.id.maleRadio:
                maleRadio.setSelected(maleRadio.isSelected() ? false : true);
                femaleRadio.setSelected(false);
                break;
            case R.id.femaleRadio:
                femaleRadio.setSelected(femaleRadio.isSelected() ? false : true);
                maleRadio.setSelected(false);
                break;
        }
    }

    /**
     * 向服务器端获取详细资料
     */
    public void getInformation() {

        // Without a network the method only shows a toast; no dialog is shown and no request is
        // sent.
        if (!RegHelper.isNetwork(this)) {
            doToast(R.string.no_network);
        } else {

            loadDialog.setLoadingMsg("加载中...");
            loadDialog.show();

            JSONObject json = new JSONObject();
            App app = (App) getApplication();
            UserData user = app.getUserData();
            try {
                // With no stored user, empty strings are sent for userid and token rather than
                // leaving those keys out.
                json.put("userid", user == null ? "" : user.getUserid());
                json.put("token", user == null ? "" : user.getToken());
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Both callbacks go to onInformationResult; the failure path passes null, so the error
            // text is reported as a network exception.
            HttpRequest.getInstance().executePost(true, Constants.API_BUDDHAS_MORE_INFORMATION, json, new HttpRequest.ResultListener() {
                @Override
                public void onRightResult(String response) {
                    onInformationResult(response);
                }

                @Override
                public void onErrorResult(String errorMsg) {
                    onInformationResult(null);
                }
            });
        }
    }

    public void onInformationResult(String response) {

        // Dismissed first so the dialog closes whatever the outcome.
        loadDialog.dismiss();

        int error_code = -1;
        String message = "";
        // A null response or invalid JSON throws here, leaving error_code at -1 and the message
        // set to the network or JSON exception string.
        try {
            JSONObject json = new JSONObject(response);
            error_code = json.getInt("error_code");
            message = RegHelper.getJSONString(json, "message");
            if(error_code == 0 && RegHelper.getJSONObjectText(json, "data")) {

                JSONObject data = json.getJSONObject("data");
            }
        } catch (Exception e) {
            e.printStackTrace();
            message = getResources().getString(response == null ? R.string.network_exception : R.string.json_exception);
        }

        App app = (App)getApplication();
        if(error_code == 0) {

            doToast(message);
        } else {

            // Code 2 opens LoginPage for a result; the stored user data is not cleared here, and
            // the toast follows.
            if(error_code == 2) {

                Intent intent = new Intent(this, LoginPage.class);
                startActivityForResult(intent, REQUEST_LOGIN);
            }

            doToast(message);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if(requestCode == REQUEST_LOGIN && resultCode == RESULT_OK) {

            if(data != null && data.getBooleanExtra("register", false)) {

            }
        }
    }
}
