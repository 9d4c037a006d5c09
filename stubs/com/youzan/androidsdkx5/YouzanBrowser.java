// Stand-in for the Youzan shop browser (X5 flavour): a plain WebView that reports page loads, file choosing and page sharing to the subscribed events; it has no shop script bridge.
package com.youzan.androidsdkx5;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.youzan.androidsdk.YouzanToken;
import com.youzan.androidsdk.event.AbsAuthEvent;
import com.youzan.androidsdk.event.AbsChooserEvent;
import com.youzan.androidsdk.event.AbsShareEvent;
import com.youzan.androidsdk.event.AbsStateEvent;
import com.youzan.androidsdk.model.goods.GoodsShareModel;

public class YouzanBrowser extends WebView {
    private static final int REQUEST_CODE_FILE = 0x5A01;
    private AbsChooserEvent mChooserEvent;
    private AbsStateEvent mStateEvent;
    private AbsShareEvent mShareEvent;
    private ValueCallback<Uri[]> mFileCallback;

    public YouzanBrowser(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                if (mStateEvent != null) {
                    mStateEvent.call(getContext());
                }
            }
        });
        setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
                if (mChooserEvent == null) {
                    return false;
                }
                mFileCallback = callback;
                mChooserEvent.call(getContext(), params.createIntent(), REQUEST_CODE_FILE);
                return true;
            }
        });
    }

    /**
     * Does nothing in this stub, so the event is never called; the Youzan shop SDK calls it when a
     * shop page needs the user to log in.
     */
    public void subscribe(AbsAuthEvent event) {
    }

    public void subscribe(AbsChooserEvent event) {
        mChooserEvent = event;
    }

    public void subscribe(AbsStateEvent event) {
        mStateEvent = event;
    }

    public void subscribe(AbsShareEvent event) {
        mShareEvent = event;
    }

    public void sync(YouzanToken token) {
        if (getUrl() != null && token.getCookieKey() != null) {
            CookieManager.getInstance().setCookie(getUrl(), token.getCookieKey() + "=" + token.getCookieValue());
        }
        reload();
    }

    public boolean pageGoBack() {
        if (canGoBack()) {
            goBack();
            return true;
        }
        return false;
    }

    public void sharePage() {
        if (mShareEvent != null) {
            mShareEvent.call(getContext(), new GoodsShareModel(getTitle(), "", getUrl()));
        }
    }

    public void receiveFile(int requestCode, Intent data) {
        if (requestCode == REQUEST_CODE_FILE && mFileCallback != null) {
            mFileCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(Activity.RESULT_OK, data));
            mFileCallback = null;
        }
    }
}
