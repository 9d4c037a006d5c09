/*
 * Fragment that shows a web page inside a ScrollView and hands that ScrollView to ScrollableHelper
 * as its scrollable view. newInstance stores the url and two ints in the arguments, initVariables
 * reads them back, initViews inflates the layout and initData builds the WebView. On pause it
 * requests transient audio focus so that other playback pauses, and on resume and destroy it gives
 * that focus up again.
 */
package com.brarador.buddhas.pages;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.brarador.buddhas.App;
import com.brarador.buddhas.R;
import com.brarador.buddhas.ScrollAbleFragment;
import com.brarador.buddhas.widget.ScrollableHelper;

public class GoodGoldWebView extends ScrollAbleFragment implements ScrollableHelper.ScrollableContainer{
    String webUrl = "";
    int startType = 0;
    int ancthorid = 0;

    FragmentActivity baseActivity = null;
    App appDefault = null;

    ScrollView webScrollView = null;
    LinearLayout webLayout = null;
    WebView webView = null;

    /**
     * Packs the arguments under the same keys that initVariables reads.
     */
    public static GoodGoldWebView newInstance(String webUrl, int startType, int ancthorid) {
        Bundle bundle = new Bundle();
        bundle.putString("webUrl", webUrl);
        bundle.putInt("startType", startType);
        bundle.putInt("ancthorid", ancthorid);
        GoodGoldWebView testFm = new GoodGoldWebView();
        testFm.setArguments(bundle);
        return testFm;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        baseActivity = getActivity();
        appDefault = (App) baseActivity.getApplication();
    }

    @Override
    public void initVariables(Bundle bundle) {
        // With no bundle the defaults stay: an empty url and zeros.
        if (bundle != null) {
            webUrl = bundle.getString("webUrl");
            startType = bundle.getInt("startType");
            ancthorid = bundle.getInt("ancthorid");
        }
    }

    @Override
    public View getScrollableView() {
        return webScrollView;
    }

    @Override
    protected View initViews(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.goodgold_web_view, container, false);
        webScrollView = (ScrollView) view.findViewById(R.id.webScrollView);
        webLayout = (LinearLayout) view.findViewById(R.id.webLayout);
        return view;
    }

    @Override
    protected void initData() {
        initWebView();
    }

    public void initWebView() {
        // Calling this again replaces any earlier WebView, removing it from the layout first so
        // that only one is shown.
        if (webView != null) {
            webLayout.removeView(webView);
            webView = null;
        }
        webView = new WebView(baseActivity);
        WebSettings webSet = webView.getSettings();

        webSet.setJavaScriptEnabled(true);
        webSet.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Pages can call the AndroidtoJs methods through the JavaScript name android.
        webView.addJavascriptInterface(new AndroidtoJs(), "android");
        webSet.setAllowFileAccess(true);
        webView.loadUrl(webUrl);
        webView.setWebViewClient(new WebviewClient());
        webView.setWebChromeClient(new WebChromesClient());

        // If initViews has not run yet, the WebView is built and loading but not attached to any
        // layout.
        if (webLayout != null) {
            webLayout.addView(webView);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
        // Coming back to the page gives back the focus taken in onPause.
        releaseAudioFocus();
    }

    private void releaseAudioFocus() {
        // Audio focus calls exist from API level 8 on; before onCreate there is no activity to get
        // the service from.
        if (Build.VERSION.SDK_INT > 7 && baseActivity != null) {
            try {
                AudioManager audioManager = (AudioManager) baseActivity.getSystemService(Context.AUDIO_SERVICE);
                audioManager.abandonAudioFocus(listener);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseAudioFocus();
        // The WebView is stopped and destroyed before it is detached and dropped; the audio focus
        // has already been released above, as in onResume.
        if (webView != null) {
            webView.stopLoading();
            webView.destroy();
            if (webLayout != null) {
                webLayout.removeView(webView);
            }
            webView = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (webView != null) {
            webView.onPause();
        }

        // take audio focus so page audio stops, retrying up to 10 times
        if (Build.VERSION.SDK_INT >7) {
            try {
                AudioManager audioManager = (AudioManager) baseActivity.getSystemService(Context.AUDIO_SERVICE);
                for(int i = 0; 10 > i; i++) {
                    int result = audioManager.requestAudioFocus(listener, /*audio stream*/AudioManager.STREAM_MUSIC,
                            AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                    // Stops at the first granted request; if none of the ten is granted, the pause
                    // goes on without focus.
                    if (AudioManager.AUDIOFOCUS_REQUEST_GRANTED == result) {
                        Log.d("AudioManager", "I get Audio right: ");
                        break;
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    private class WebChromesClient extends WebChromeClient {
        @Override
        public void onReceivedTitle(WebView view, String titles) {
            super.onReceivedTitle(view, titles);
        }
    }

    private class WebviewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every link opens in this same WebView rather than outside the app; returning true
            // tells WebView the load is handled here.
            view.loadUrl(url);
            return true;
        }
    }

    public class AndroidtoJs {
        @JavascriptInterface
        public void userToLogin() {
        }

        @JavascriptInterface
        public void appOpenShare(int type, int liveid, String file_id) {
        }
    }

    /**
     * Focus changes are only logged. The same listener object is passed to requestAudioFocus and
     * abandonAudioFocus, which is how the focus is matched when it is released.
     */
    AudioManager.OnAudioFocusChangeListener listener = new AudioManager.OnAudioFocusChangeListener() {
        public void onAudioFocusChange(int focusChange) {

            Log.d("audioManager", "onAudioFocusChange: " + focusChange);
        }
    };
}
