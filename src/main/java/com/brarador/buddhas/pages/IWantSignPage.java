/*
 * Sign-up form that collects a name and mobile number, checks them, and posts them with the
 * current user's id and token plus the dynamic and temple ids it was started with. onCreate reads
 * those ids from the intent and wires the views; a valid submit calls setSignData, whose request
 * routes both its success and error callbacks into onSignResult. The loading dialog shown in
 * setSignData is dismissed only in onSignResult. On success, the caller gets RESULT_OK with a
 * "signed" flag; on error code 2, the stored user is cleared and the login page opens.
 */
package com.brarador.buddhas.pages;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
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

public class IWantSignPage extends BaseActivity
{
    EditText    nameEdit    = null;
    EditText    mobileEdit  = null;
    TextView    msgText     = null;
    Button      commitBttn  = null;
    LoadingDialog loadDialog   = null;

    int dynamic_id  = 0;    //发现动态的id
	/**
	 * Starts at -1, but onCreate always overwrites it, and Bundle.getInt gives 0 for a missing
	 * key, so -1 never survives onCreate.
	 */
	int temple_id   =-1;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.iwant_sign_page);
        RegHelper.setStatuBarPage(this, findViewById(R.id.statusBarView));
        loadDialog = new LoadingDialog(this);

        // Both ids come from the starting intent's extras; a caller that omits a key sends 0 for
        // it in the request.
        dynamic_id = getIntent().getExtras().getInt("faxian_dynamic_id");
		temple_id = getIntent().getExtras().getInt("temple_id");
        
        ImageView appBack = (ImageView)findViewById(R.id.appBack);
        appBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) 
            {
                finish();
            }
        });

        TextView appTitle = (TextView)findViewById(R.id.appTitle);
        appTitle.setText("我要报名");
        
        //组件初始化
        nameEdit    = (EditText)findViewById(R.id.nameEdit);
        mobileEdit  = (EditText)findViewById(R.id.mobileEdit);
        msgText     = (TextView)findViewById(R.id.msgText);
        commitBttn  = (Button)findViewById(R.id.commitBttn);
        msgText.setText(Html.fromHtml("<font color='#6f2108'>注:  </font>请认真填写，将用于寺院与您联系。"));
        
        //设置手机号码的输入框：首位只能输入1
        mobileEdit.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) 
            {
                
            }

            @Override
            public void afterTextChanged(Editable s) 
            {
                String phone = mobileEdit.getText().toString().trim();
                // Only a one-character entry is checked: typing "5" first gives length 1 and phone
                // "5", so it is cleared, while "1" is kept. Clearing fires this watcher again with
                // length 0, which passes untouched. Longer text, such as a paste, is not filtered
                // here and is left to isMobileNO on submit.
                if(s.toString().length() == 1)
                {
                    if(!(phone.equals("1")))
                    {
                        s.clear();
                    }
                }
            }
        });
        
        //设置提交按钮点击事件
        commitBttn.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View v) 
            {
                hideInputMethod();
                String name   = nameEdit.getText().toString().trim();
                String mobile = mobileEdit.getText().toString().trim();
                
                // Checks run in order and only the first failure is toasted, so an empty name
                // hides any problem with the number.
                if(TextUtils.isEmpty(name))
                {
                    doToast("请输入姓名");
                }
                else if(TextUtils.isEmpty(mobile))
                {
                    doToast("请输入联系方式");

                }
                else if(!(RegHelper.isMobileNO(mobile)))
                {
                    doToast("手机号格式不正确");
                }
                else
                {
                    setSignData(name, mobile);
                }
            }
        });
    }

    @Override
    protected void onDestroy() 
    {
        super.onDestroy();
    }

    // 调用报名接口，提交到API
    public void setSignData(String username, String phone)
    {
        // Checked before the dialog is shown, so an offline tap never leaves a dialog open that
        // nothing would dismiss.
        if(!RegHelper.isNetwork(this))
        {
            doToast(R.string.no_network);
            return;
        }
        
        loadDialog.setLoadingMsg("提交中...");
        loadDialog.show();
        
        JSONObject  json    = new JSONObject();
        App         app     = (App)this.getApplication();
        UserData    uData   = app.getUserData();
        
        try
        {
            // With no logged-in user, empty strings are sent for userid and token instead of
            // omitting the keys.
            json.put("userid",              (uData == null ? "" : uData.getUserid()));
            json.put("token",               (uData == null ? "" : uData.getToken()));
            json.put("faxian_dynamic_id",   dynamic_id);
            json.put("username",            username);
            json.put("phone",               phone);
			json.put("temple_id",			temple_id);
        }
        
        catch(Exception e)
        {
            e.printStackTrace();
        }
        
        // The error callback passes null, which lets onSignResult tell a network failure from a
        // bad reply when choosing its message.
        HttpRequest.getInstance().executePost(true, Constants.API_MORE_APPLY_SIGN, json, new HttpRequest.ResultListener()
        {
            @Override
            public void onRightResult(String response)
            {
                onSignResult(response);
            }

            @Override
            public void onErrorResult(String errorMsg) 
            {
                onSignResult(null);
            }
        });
    }
    
    // 提交报名数据的结果
    public void onSignResult(String response)
    {
        // Dismissed first, so every outcome below, including parse failures, closes the dialog.
        loadDialog.dismiss();
        
        String message      = "";
        int    errorCode    = -1;

        try
        {
            JSONObject  json    = new JSONObject(response);
            
            // getInt throws when error_code is missing or not a number, so such a reply is handled
            // like unparsable JSON with errorCode -1.
            errorCode   =  json.getInt("error_code");
            message     =  RegHelper.getJSONString(json, "message");
        }

        catch(Exception e)
        {
            e.printStackTrace();
            errorCode = -1;
            // A null response means the request itself failed, giving the network message; any
            // other response that fails here gives the JSON message.
            message = getResources().getString(response == null ? R.string.network_exception : R.string.json_exception);
        }
        
        // Only code 0 counts as success; the toast is shown before finish so the server's message
        // still appears.
        if(errorCode == 0)
        {
            doToast(message);
            Intent intent = new Intent();
            intent.putExtra("signed", true);
            setResult(RESULT_OK, intent);
            finish();
        }
        else
        {
            // Code 2 drops the stored user and opens the login page, but this page is not
            // finished, so it stays beneath the login page; the server's message is still toasted
            // below.
            if(errorCode == 2)  //需要重新登录
            {
                App app = (App)this.getApplication();
                app.setUserData(null);
				
                //跳转到登陆界面
                Intent intent = new Intent(IWantSignPage.this, LoginPage.class);
                startActivity(intent);
            }
            
            doToast(message);
        }
    }
}
