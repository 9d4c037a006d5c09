/*
 * Hosts a single web page in a WebView whose address, title, login and share options come from the
 * launching intent, adding a JavaScript bridge named "android" for share, login and recharge
 * requests. onCreate wires the title bar and then calls initWebView, which builds a fresh WebView
 * each time it runs and is also reused after a network retry or a successful login. Leaving by the
 * close button, the back arrow or the back key returns RESULT_OK with "webBack" set, and finish
 * also refreshes app data. While paused the activity holds transient audio focus, and it releases
 * that focus on resume and on destroy.
 */
package com.brarador.buddhas.pages;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brarador.buddhas.App;
import com.brarador.buddhas.BaseActivity;
import com.brarador.buddhas.R;
import com.brarador.buddhas.UserData;
import com.brarador.buddhas.utils.RegHelper;
import com.umeng.socialize.UMShareAPI;

/**
 * Links followed inside the page stay in this WebView only while their host matches the starting
 * url's host.
 */
public class WebViewPage extends BaseActivity {

    TextView appTitle = null;
    FrameLayout conatinerView = null;
    WebView webView = null;

    LinearLayout dataLayout = null;
    ImageView dataImage = null;
    TextView dataText = null;

    LinearLayout networkLayout = null;
    TextView networkBttn = null;

    int id = 0;
    String title = "";
    String url = "";
    /**
     * The flags are ints from the intent, where 1 turns a feature on and anything else, including
     * the default 0, leaves it off.
     */
    int isneedlogin = 0;
    int isshare = 0;
    int banner_closed = 0;

    /**
     * Login results also arrive under this code after the voucher page, so each OK result appends
     * credentials and reloads.
     */
    private final static int REQUEST_APP_LOGIN = 3;
    private final static int REQUEST_APP_RECHARGE = 4;

    /**
     * Exists only so requestAudioFocus and abandonAudioFocus get the same listener object, and it
     * only logs changes.
     */
    AudioManager.OnAudioFocusChangeListener listener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            Log.d("audioManager", "onAudioFocusChange: " + focusChange);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_page);

        RegHelper.setStatuBarPage(this, findViewById(R.id.statusBarView));

        id = getIntent().getIntExtra("id", 0);
        title = getIntent().getStringExtra("title");
        url = getIntent().getStringExtra("url");
        isneedlogin = getIntent().getIntExtra("isneedlogin", 0);
        isshare = getIntent().getIntExtra("isshare", 0);
        banner_closed = getIntent().getIntExtra("banner_closed", 0);

        App app = (App) getApplication();
        UserData userData = app.getUserData();

        // The pairs are appended starting with '&', so the incoming url is expected to already
        // carry a query string; without user data both values are empty.
        if (isneedlogin == 1) {

            url += "&userid=" + (userData == null ? "" : userData.getUserid()) + "&token=" + (userData == null ? "" : userData.getToken());

        }

        ImageView appBack = (ImageView) findViewById(R.id.appBack);
        appTitle = (TextView) findViewById(R.id.appTitle);
        appTitle.setText(title);

        TextView appLeftText = (TextView) findViewById(R.id.appLeftText);
        // With banner_closed == 1 a text "close" button replaces the back arrow, so one of the two
        // is visible at a time.
        appLeftText.setVisibility(banner_closed == 1 ? View.VISIBLE : View.GONE);
        appBack.setVisibility(banner_closed == 1 ? View.GONE : View.VISIBLE);

        appLeftText.setText("关闭");
        appLeftText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("webBack", true);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        appBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Walks back through the page history first and leaves only when no history
                // remains, the same rule the back key follows.
                if (webView != null && webView.canGoBack()) {
                    webView.goBack();
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("webBack", true);
                    setResult(RESULT_OK, intent);
                    finish();
                }

            }
        });

        TextView appRightText = (TextView) findViewById(R.id.appRightText);
        appRightText.setVisibility(isshare == 1 ? View.VISIBLE : View.GONE);
        appRightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                App app = (App) getApplication();
                UserData userData = app.getUserData();

                setShareViewShow(userData, RESULT_CANCELED, View.GONE, id, "", 0);

            }
        });

        conatinerView = (FrameLayout) findViewById(R.id.conatinerView);

        dataLayout = (LinearLayout) findViewById(R.id.dataLayout);
        dataImage = (ImageView) findViewById(R.id.dataImage);
        dataText = (TextView) findViewById(R.id.dataText);

        networkLayout = (LinearLayout) findViewById(R.id.networkLayout);
        networkBttn = (TextView) findViewById(R.id.networkBttn);

        networkLayout.setBackgroundColor(getResources().getColor(R.color.font_base_white));

        networkBttn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initWebView();
            }
        });

        initWebView();

    }

    /**
     * Every exit path calls this method, so the app's special data refresh runs whenever the page
     * closes.
     */
    public void finish() {
        super.finish();

        App app = (App) getApplication();
        app.updateSpecialData();
    }

    /**
     * Replaces any existing WebView with a new one, so a retry after a network failure or a login
     * starts from a clean page state.
     */
    public void initWebView() {

        // The retry layout shows only when there is no network, and in that case no WebView is
        // built.
        networkLayout.setVisibility(RegHelper.isNetwork(this) ? View.GONE : View.VISIBLE);

        if (RegHelper.isNetwork(this)) {
            if (webView != null) {
                conatinerView.removeView(webView);
                webView = null;
            }

            webView = new WebView(this);

            WebSettings webSet = webView.getSettings();
            webSet.setJavaScriptEnabled(true);
            // LOAD_NO_CACHE fetches the page from the network on every load, so appended
            // credentials and server changes always apply.
            webSet.setCacheMode(WebSettings.LOAD_NO_CACHE);
            // Page scripts reach the AndroidtoJs methods through the global name "android".
            webView.addJavascriptInterface(new AndroidtoJs(), "android");
            webSet.setAllowFileAccess(true);
            webView.loadUrl(url);

            webView.setWebViewClient(new WebviewClient());
            webView.setWebChromeClient(new WebChromesClient());

            if (conatinerView != null) {
                conatinerView.addView(webView);
            }

        }

    }

    //设置返回键动作
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Returning true marks the back key as handled, whether the WebView went back or the
        // activity finished.
        boolean returnNext = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView != null && webView.canGoBack()) {
                webView.goBack();
            } else {
                Intent intent = new Intent();
                intent.putExtra("webBack", true);
                setResult(RESULT_OK, intent);
                finish();
            }
        } else {
            returnNext = super.onKeyDown(keyCode, event);
        }
        return returnNext;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(listener);
        // Loading is stopped and the view destroyed before it is detached, and the field is
        // cleared so later callbacks see null.
        if (webView != null) {

            webView.stopLoading();
            webView.destroy();

            if (conatinerView != null) conatinerView.removeView(webView);

            webView = null;
        }

    }

    @Override
    protected void onPause() {
        super.onPause();

        if (webView != null) webView.onPause();

        // requestAudioFocus exists from API level 8 on, hence the check against 7.
        if (Build.VERSION.SDK_INT > 7) {
            try {
                AudioManager audioManager = ((AudioManager) getSystemService(Context.AUDIO_SERVICE));

                int i = 0;
                // Makes at most 10 requests: i starts at 0, each refusal increments it, and the
                // loop breaks once ++i reaches 10 or focus is granted.
                while (true) {
                    int result = audioManager.requestAudioFocus(listener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                    if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                        Log.d("AudioManager", "I get Audio right: ");
                        break;
                    } else {
                        if (++i < 10) continue;
                    }
                    break;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        if (webView != null) webView.onResume();
        ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(listener);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Forwards every result to the share SDK first, so its share callbacks complete before the
        // page's own request codes are checked.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        com.umeng.socialize.utils.Log.d("result", "onActivityResult");

        if (requestCode == REQUEST_APP_LOGIN && resultCode == RESULT_OK) {
            if (data == null) return;

            App app = (App) getApplication();
            UserData userData = app.getUserData();
            // Unlike onCreate, this path reads user data without a null check, counting on the
            // login page having stored it before returning OK.
            url += "&userid=" + userData.getUserid() + "&token=" + userData.getToken();
            initWebView();
        }

        // A login finished for recharging continues to the voucher page, and that page reports
        // back under the login code.
        if (requestCode == REQUEST_APP_RECHARGE && resultCode == RESULT_OK) {
            Intent intent = new Intent(this, VoucherCenterPage.class);
            intent.putExtra("fromtype", 1);
            startActivityForResult(intent, REQUEST_APP_LOGIN);
        }
    }

    private class WebviewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            String host = Uri.parse(url).getHost();
            // A link with no host, such as a tel: or mailto: link, also goes outside, and a
            // missing handler app is silently ignored.
            if (host == null || !host.equalsIgnoreCase(Uri.parse(WebViewPage.this.url).getHost())) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (Exception e) {
                }
                return true;
            }
            view.loadUrl(url);// 使用当前WebView处理跳转
            return true;// true表示此事件在此处被处理，不需要再广播
        }

    }

    private class WebChromesClient extends WebChromeClient {
        @Override
        public void onReceivedTitle(WebView view, String titles) {
            super.onReceivedTitle(view, titles);
        }

    }

    /**
     * Public methods annotated with JavascriptInterface are the only ones page scripts can call.
     */
    public class AndroidtoJs {

        @JavascriptInterface
        public void appOpenShare(int type, int liveid, String file_id) {
            App app = (App) getApplication();

            UserData userData = app.getUserData();
            // Sharing needs a user: with none the login page opens, and its OK result reloads the
            // page with credentials.
            if (userData == null) {
                Intent intent = new Intent(WebViewPage.this, LoginPage.class);
                WebViewPage.this.startActivityForResult(intent, REQUEST_APP_LOGIN);
            } else {

                setShareViewShow(app.getUserData(), RESULT_CANCELED, type, liveid, file_id, 0);

            }

        }

        @JavascriptInterface
        public void userToLogin() {
            Intent intent = new Intent(WebViewPage.this, LoginPage.class);
            WebViewPage.this.startActivityForResult(intent, REQUEST_APP_LOGIN);
        }

        @JavascriptInterface
        public void userToRecharge() {
            App app = (App) getApplication();

            UserData userData = app.getUserData();
            // Without a user, login runs under the recharge code so onActivityResult then opens
            // the voucher page; with a user the voucher page opens directly.
            if (userData == null) {
                Intent intent = new Intent(WebViewPage.this, LoginPage.class);
                WebViewPage.this.startActivityForResult(intent, REQUEST_APP_RECHARGE);
            } else {

                Intent intent = new Intent(WebViewPage.this, VoucherCenterPage.class);
                intent.putExtra("fromtype", 1);
                startActivityForResult(intent, REQUEST_APP_LOGIN);

            }
        }
    }

}
