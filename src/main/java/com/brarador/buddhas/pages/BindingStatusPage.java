/*
 * Shows the result screen after a withdrawal account is bound or changed, and offers to unbind it.
 * The extras "account_number" and "paytype" are kept for the unbind request, and "bankChanged"
 * equal to 1 switches the title and message to the changed wording. Unbinding asks for
 * confirmation through BindingDialog, then getAttentionBtn posts the request and onFeplyResult
 * swaps the success frame for the relieve frame when error_code is 0. Back, registerBttn and
 * comitBttn all finish with binding=true as RESULT_OK.
 */
package com.brarador.buddhas.pages;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.brarador.buddhas.App;
import com.brarador.buddhas.BaseActivity;
import com.brarador.buddhas.R;
import com.brarador.buddhas.UserData;
import com.brarador.buddhas.dialog.BindingDialog;
import com.brarador.buddhas.dialog.LoadingDialog;
import com.brarador.buddhas.object.Constants;
import com.brarador.buddhas.object.HttpRequest;
import com.brarador.buddhas.utils.RegHelper;

import org.json.JSONObject;

public class BindingStatusPage extends BaseActivity {

	TextView titleText = null;
	FrameLayout successFrame = null;
	TextView successText = null;
	Button relieveBttn = null;
	Button registerBttn = null;
	FrameLayout relieveFrame = null;
	TextView statusText = null;
	Button comitBttn = null;
	BindingDialog bindingDialog = null;
	LoadingDialog loadDialog = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.binding_status_page);

		RegHelper.setStatuBarPage(this, findViewById(R.id.statusBarView));

		loadDialog = new LoadingDialog(this);
		bindingDialog = new BindingDialog(this);
		
		// Declared final so that the dialog's click callback can capture them; getExtras must be
		// non-null, while a missing bankChanged defaults to 0, which gives the bound wording.
		final String account_number = getIntent().getExtras().getString("account_number");
		final int paytype = getIntent().getExtras().getInt("paytype");
		int bankChanged = getIntent().getIntExtra("bankChanged", 0);
		
		ImageView appBack = (ImageView) findViewById(R.id.appBack);
		// This listener, registerBttn and comitBttn return an identical result, so the caller
		// cannot tell which one closed the page.
		appBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("binding", true);
                setResult(RESULT_OK,intent);
				finish();

			}
		});

		titleText = (TextView) findViewById(R.id.titleText);
		titleText.setText(bankChanged == 1 ? "更换成功" : "绑定成功");
		successFrame = (FrameLayout) findViewById(R.id.successFrame);

		successText = (TextView) findViewById(R.id.successText);
		relieveBttn = (Button) findViewById(R.id.relieveBttn);
		registerBttn = (Button) findViewById(R.id.registerBttn);
		successText.setText(bankChanged == 1 ? "恭喜您，更换成功！" : "恭喜您，绑定成功！");
		relieveFrame = (FrameLayout) findViewById(R.id.relieveFrame);
		statusText = (TextView) findViewById(R.id.statusText);
		comitBttn = (Button) findViewById(R.id.comitBttn);
		
		// Nothing is sent until the dialog's positive button is clicked; that click is the only
		// shown caller of getAttentionBtn.
		relieveBttn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bindingDialog.setMessage("是否确定解绑提现账号？");
				bindingDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						getAttentionBtn(account_number,paytype);
					}
				});
				bindingDialog.show();
			}
		});

		registerBttn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("binding", true);
                setResult(RESULT_OK,intent);
				finish();
			}
		});
		
		comitBttn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("binding",true);
				setResult(RESULT_OK,intent);
				finish();
			}
		});
		
		
	}
	
    /**
     * The userid is sent as a string, and isbind is fixed at -1 for this call. The loading dialog
     * stays up until onFeplyResult dismisses it.
     */
    public void getAttentionBtn(String account_number, int paytype) {

		loadDialog.setLoadingMsg("提交中...");
		loadDialog.show();
		
        JSONObject json = new JSONObject();
        App app = (App) getApplication();
        UserData user = app.getUserData();
        
        try {
            json.put("userid", String.valueOf(user.getUserid()));
            json.put("token", user.getToken());
            json.put("paytype", paytype);
            json.put("isbind", -1);
            json.put("account_number", account_number);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        // Both callbacks lead to onFeplyResult; the error path passes null so that the network
        // message is chosen.
        HttpRequest.getInstance().executePost(true, Constants.API_BINDINGS_PAGE, json, new HttpRequest.ResultListener() {
            @Override
            public void onRightResult(String result) {onFeplyResult(result);
            }

            @Override
            public void onErrorResult(String ex) {onFeplyResult(null);
            }
        });
    }
    
    /**
     * A null result fails the JSONObject parse and lands in the catch, where null picks
     * network_exception and any non-null text that fails to parse picks json_exception.
     */
    public void onFeplyResult(String result) {

    	loadDialog.dismiss();
    	
        int error_code = -1;
        String message = "";
        try {
            JSONObject json = new JSONObject(result);
            error_code = json.getInt("error_code");
            message = RegHelper.getJSONString(json, "message");
        } catch (Exception e) {
            e.printStackTrace();
            error_code = -1;
            message = getResources().getString(result == null ? (R.string.network_exception)
                    : (R.string.json_exception));
        }
        // On success the page stays open but switches from the success frame to the relieve frame
        // with the unbind text.
        if (error_code == 0) {

            titleText.setText("解绑结果");
            successFrame.setVisibility(View.GONE);
            relieveFrame.setVisibility(View.VISIBLE);
            statusText.setText("恭喜您，解绑成功！");
            
        } else {
            // Error 2 clears the stored user and starts LoginPage, while this page stays open and
            // the toast still shows.
            if (error_code == 2) {
                App app = (App) getApplication();
                app.setUserData(null);
                Intent intent = new Intent(this, LoginPage.class);
                startActivity(intent);
            }
            doToast(message);
        }
    }
    
}
