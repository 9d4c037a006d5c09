/*
 * Shows a payment page for one order in a WebView. onCreate builds the request URL from
 * App.DOMAIN_PUBLIC and the order_no extra, enables JavaScript and exposes this activity to the
 * page as the "android" object. The page ends the flow by calling getbackurl, which returns
 * RESULT_OK with a "paySuccess" flag to the caller. The back arrow just finishes with no result
 * set.
 */
package com.brarador.buddhas.pages;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.brarador.buddhas.App;
import com.brarador.buddhas.BaseActivity;
import com.brarador.buddhas.R;
import com.brarador.buddhas.utils.RegHelper;

/**
 * 加载融宝支付的短连接
 */
public class RongBaoWebView extends BaseActivity {

    WebView javaWebView;
    String order_no = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.rongbao_webview);
        RegHelper.setStatuBarPage(this, findViewById(R.id.statusBarView));

        ImageView appBack = (ImageView) findViewById(R.id.appBack);
        appBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView appTitle = (TextView) findViewById(R.id.appTitle);
        appTitle.setText("融宝支付");
        // getExtras() must be non-null. A missing key gives null, which string concatenation turns
        // into the text "null" in the URL.
        order_no = getIntent().getExtras().getString("order_no");
        javaWebView = (WebView) findViewById(R.id.webView);
        //获取融宝的支付短连接接口
        final String url = App.DOMAIN_PUBLIC + "/api.php?c=Payorder&a=payFirst&order_no=" + order_no;
        //对WebView进行参数设置
        javaWebView.setWebViewClient(new WebViewClientImpl());
        WebSettings webSettings = javaWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);//启用JavaScript
        webSettings.setDefaultTextEncodingName("utf-8");
        //注入js代码
        javaWebView.addJavascriptInterface(this, "android");
        //加载短连接
        javaWebView.loadUrl(url);
    }

    /*
     * 处理mitchell://action:close类型的链接
     */
    private class WebViewClientImpl extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A URL starting with "mitchell" is consumed by returning true, so the WebView never
            // navigates to it. Every other URL gets the default handling.
            boolean returnValue = true;
            if (url.startsWith("mitchell")) {
                String[] Url = url.split("//");//mitchell://action:close
                String[] str = Url[1].split(":");
                String title = str[0];
                String values = str[1];
                if (title.equals("action")) {

                }
                if (values.equals("close")) {

                }
            } else {
                returnValue = super.shouldOverrideUrlLoading(view, url);
            }

            return returnValue;
        }
    }

    /*
    @JavascriptInterface用来标志JS可以访问的方法
    * 定义返回的可调用本地activity(本地activity 结束的处理方法)
     */
    @JavascriptInterface
    public void getbackurl() {
        Intent intent = new Intent();
        intent.putExtra("paySuccess", true);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops any page load still in progress when the activity leaves the foreground.
        javaWebView.stopLoading();
    }
}
