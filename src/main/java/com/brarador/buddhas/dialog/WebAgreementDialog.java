/*
 * Presents a full-screen agreement dialog that shows a web page under a title, with a submit
 * button and a cancel view. Every constructor applies R.style.dialogStyle and calls intialize,
 * which inflates the layout, stretches the window and wires both buttons. Callers then set the
 * title, the page URL and optionally a submit listener. Back presses and outside touches do not
 * close it, so the user leaves through the cancel view or the submit path.
 */
package com.brarador.buddhas.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.brarador.buddhas.R;

public class WebAgreementDialog extends Dialog {

    TextView titleText = null;
    WebView mWebView = null;
    View vCancel = null;
    TextView txtSubmit = null;
    /**
     * Submit listener; while it is null, submit simply dismisses the dialog.
     */
    DialogInterface.OnClickListener plistener = null;

    public WebAgreementDialog(Context context, int theme) {
        super(context, R.style.dialogStyle);
        intialize(context);
    }

    protected WebAgreementDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, R.style.dialogStyle);
        intialize(context);
    }

    public WebAgreementDialog(Context context) {
        this(context, 0);
    }

    private void intialize(Context context) {
        // Together with the back-key override below, this keeps the user from closing the dialog
        // except through its own buttons.
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.dialog_web_agreement);
        int halfy = context.getResources().getDisplayMetrics().widthPixels;
        WindowManager.LayoutParams params  = getWindow().getAttributes();
        // Both dimensions use MATCH_PARENT so the window fills the screen; the change takes effect
        // only once it is written back with setAttributes.
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);

        titleText = (TextView) findViewById(R.id.titleText);
        mWebView = (WebView) findViewById(R.id.mWebView);
        txtSubmit = (TextView) findViewById(R.id.txtSubmit);
        vCancel = findViewById(R.id.vCancel);

        txtSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a listener set, the dialog stays open and the listener receives this dialog
                // with button value 0, so the listener must dismiss it if that is wanted.
                if (plistener != null) {
                    plistener.onClick(WebAgreementDialog.this, 0);
                } else {
                    dismiss();
                }
            }
        });

        vCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebAgreementDialog.this.dismiss();
            }
        });
    }

    public void setMessageTitle(String title) {
        // A null or empty title hides the view with GONE so it takes no space; otherwise the view
        // is shown and given the text.
        titleText.setVisibility(TextUtils.isEmpty(title)?View.GONE : View.VISIBLE);
        if(!TextUtils.isEmpty(title))
            titleText.setText(title);
    }

    public void setMessageTitle(String title,int color) {
        titleText.setVisibility(TextUtils.isEmpty(title)?View.GONE : View.VISIBLE);
        if(!TextUtils.isEmpty(title)){
            titleText.setText(title);
            // color is a color resource id resolved through the context's resources, not a raw
            // ARGB value.
            titleText.setTextColor(getContext().getResources().getColor(color));
        }
    }

    public void setAgreementUrl(String url){
        WebSettings webSet = mWebView.getSettings();
        // 支持js
        webSet.setJavaScriptEnabled(true);
        // 支持本地资源
        webSet.setAllowFileAccess(true);
        webSet.setBuiltInZoomControls(true);
        //加载需要显示的网页
        mWebView.loadUrl(url);
        // Links followed inside the page go to WebviewClient, which keeps them in this WebView
        // instead of handing them to another app.
        mWebView.setWebViewClient(new WebviewClient());
        mWebView.setWebChromeClient(new WebChromeClient());
    }


    public void setPositiveClick(String lable,DialogInterface.OnClickListener listener){
        txtSubmit.setText(lable);
        plistener = listener;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so Dialog's default handling, which would cancel
        // the dialog, never runs.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private class WebviewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view,String url) {
             // Loads the clicked link in the same view and returns true to tell the WebView the
             // URL was handled here.
             view.loadUrl(url);
            return true;
        }
    }


}
