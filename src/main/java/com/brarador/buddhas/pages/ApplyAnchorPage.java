/*
 * Shows the anchor application screen: on creation, and again from the retry control, it posts the
 * stored user id and token to the server. A successful reply gives a page address for the WebView
 * and an is_apply flag, which decides whether the two application buttons open AnchorTypePage or
 * only show the under-review toast. An error code of 2 clears the stored user and opens LoginPage.
 * A result from LoginPage or AnchorTypePage that carries next_anchor=true is passed straight back
 * to this page's caller, and this page then closes.
 */
package com.brarador.buddhas.pages;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class ApplyAnchorPage extends BaseActivity {

    /**
     * Request codes for LoginPage and AnchorTypePage; onActivityResult treats results from both
     * the same way.
     */
    private static final int REQUEST_LOGIN = 1;
    private static final int ANCHOR_REQUEST = 0x02;

    WebView webView;

    ImageView loadImage = null;
    LinearLayout networkLayout = null;
    TextView networkBttn = null;
    Button ordinaryBttn = null;
    Button monkBttn = null;

    LoadingDialog loadDialog = null;
    /**
     * Application state from the server. It stays -1 until a successful reply sets it, and any
     * value other than 1, including -1, makes both buttons show the under-review toast instead of
     * opening AnchorTypePage.
     */
    int is_apply = -1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.apply_anchor_page);
        RegHelper.setStatuBarPage(this,findViewById(R.id.statusBarView));

        loadDialog = new LoadingDialog(ApplyAnchorPage.this);
        final Bundle extras = getIntent().getExtras();
        final App app = (App) getApplication();
        ImageView appBack = (ImageView) findViewById(R.id.appBack);
        appBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any extras on the launching intent set the app's page-changed state to 1 before
                // the page closes.
                if (extras != null) {
                    app.setPageChanged(1);
                }
                finish();
            }
        });


        TextView appTitle = (TextView) findViewById(R.id.appTitle);
        appTitle.setText("申请主播");

        loadImage = (ImageView) findViewById(R.id.loadImage);
        networkLayout = (LinearLayout) findViewById(R.id.networkLayout);
        networkBttn = (TextView) findViewById(R.id.networkBttn);
        webView  =  (WebView) findViewById(R.id.webview);
        ordinaryBttn = (Button)findViewById(R.id.ordinaryBttn);
        monkBttn = (Button)findViewById(R.id.monkBttn);

        networkBttn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                getApply();
            }
        });

        ordinaryBttn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(is_apply==1){
                    Intent intent = new Intent(ApplyAnchorPage.this, AnchorTypePage.class);
                    // This button passes type 0 and monkBttn passes type 1; apart from that the
                    // two paths are identical.
                    intent.putExtra("type",0);
                    startActivityForResult(intent,ANCHOR_REQUEST);
                }else{
                    doToast("您已申请,正在审核中");
                }
            }
        });

        monkBttn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(is_apply==1){
                    Intent intent = new Intent(ApplyAnchorPage.this, AnchorTypePage.class);
                    intent.putExtra("type",1);
                    startActivityForResult(intent,ANCHOR_REQUEST);
                }else{
                    doToast("您已申请,正在审核中");
                }
            }
        });

        // First load; the retry control calls the same method again.
        getApply();
    }

    public void getApply(){
        // 8 and 0 are View.GONE and View.VISIBLE. The no-network layout appears only when offline,
        // and in that case no request is sent and the loading animation never starts.
        int showView = 8;
        if (!RegHelper.isNetwork(ApplyAnchorPage.this)) {
            showView = 0;
        }
        int colorBg = getResources().getColor(R.color.font_base_white);
        networkLayout.setVisibility(showView);
        networkLayout.setBackgroundColor(colorBg);
        if (RegHelper.isNetwork(ApplyAnchorPage.this)) {
            final AnimationDrawable drawable = (AnimationDrawable) getResources().getDrawable(R.drawable.ic_loading);
            loadImage.setImageDrawable(drawable);
            loadImage.setVisibility(View.VISIBLE);
            drawable.start();

            JSONObject json = new JSONObject();
            App app = (App) getApplication();
            UserData user = app.getUserData();
            try {
                // Without a stored user, empty strings are sent, and the server's reply decides
                // what happens next.
                json.put("userid", user == null ? "" : user.getUserid());
                json.put("token", user == null ? "" : user.getToken());
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            HttpRequest.getInstance().executePost(true, Constants.API_BUDDHAS_MORE_BRINF, json,
                new HttpRequest.ResultListener() {
                    @Override
                    public void onRightResult(String result) {
                        onApplyResult(result);
                    }

                    @Override
                    public void onErrorResult(String errorResult) {
                        // A transport error goes through the same handler with null, so the
                        // loading image is cleared on every outcome.
                        onApplyResult(null);
                    }
                });
        }
    }

    public void onApplyResult(String result) {
        String content = "";
        String message = "";
        int error_code = -1;
        loadImage.setImageDrawable(null);
        loadImage.setVisibility(View.GONE);
        try {
            JSONObject json = new JSONObject(result);
            error_code = json.getInt("error_code");
            message = RegHelper.getJSONString(json, "message");
            JSONObject data = null;
            // content and is_apply are read only when error_code is 0 and the RegHelper check on
            // data passes. Otherwise content stays empty and is_apply keeps its previous value.
            if (error_code == 0 && RegHelper.getJSONObjectText(json, "data")) {
                data = json.getJSONObject("data");
                content = RegHelper.getJSONString(data, "content");
                is_apply = RegHelper.getJSONInt(data, "is_apply");
            }
        } catch (Exception e) {
            // Any failure while parsing counts as an error. result == null picks the
            // network-exception text; any other result picks the JSON-exception text.
            error_code = -1;
            message = getResources().getString(result == null ? R.string.network_exception : R.string.json_exception);
            e.printStackTrace();
        }
        if (error_code == 0) {
            WebSettings webSet = webView.getSettings();
            webSet.setJavaScriptEnabled(true);
            webSet.setAllowFileAccess(true);
            webSet.setBuiltInZoomControls(true);
            // The settings are applied before loadUrl, and the address loaded is the content
            // string from the server's data object.
            webView.loadUrl(content);
            webView.setWebViewClient(new WebviewClient());
            webView.setWebChromeClient(new WebChromeClient());
        } else {
            //用户id过期  token过期 信息过期
            UserData userData=null;
            // Code 2 drops the stored user by setting it to null and opens login. The message
            // toast is shown for every non-zero code, including 2.
            if(error_code== 2){
                App app = (App)getApplication();
                app.setUserData(userData);
                Intent intent = new Intent(this, LoginPage.class);
                startActivityForResult(intent,REQUEST_LOGIN);
            }
            doToast(message);
        }
    }

    /**
     * Keeps link navigation inside this WebView: it loads each requested address itself and
     * returns true, so the system does not hand the link to another app.
     */
    private class WebviewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //从登录界面返回
        if (requestCode == REQUEST_LOGIN && resultCode == RESULT_OK && data!=null) {
            // Only a next_anchor=true result is forwarded. The same Intent becomes this page's
            // result and the page closes; any other result leaves the page open.
            if(data.getBooleanExtra("next_anchor",false)){
                setResult(RESULT_OK,data);
                finish();
            }

        }else if(requestCode == ANCHOR_REQUEST && resultCode == RESULT_OK && data!=null){
            if(data.getBooleanExtra("next_anchor",false)){
                setResult(RESULT_OK,data);
                finish();
            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

    }


}
