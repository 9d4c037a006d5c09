/*
 * A full-screen dialog with a title bar and a WebView. setWebData builds a new WebView for each
 * non-empty URL and swaps it into the container. Page scripts reach the host through an object
 * named "android" to request sharing, login or recharge, and the share button reports through the
 * same listener. Links on the same host as the loaded URL stay inside the WebView, and other links
 * go to the system through ACTION_VIEW. The back key and back arrow step through page history
 * before closing. Closing a daily page also sends a LiveWeb_Daily notice before the visibility
 * callback.
 */
package com.brarador.buddhas.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.brarador.buddhas.R;

public class LiveWebViewDialog extends Dialog implements View.OnClickListener{

	OnLiveWebListener mListener;
	public interface OnLiveWebListener{
		public void onViewDismiss(boolean isDismiss);
		public void onWebItemListener(int webType, int shareType, int id);
		public void onJavaScriptShare(int type, int liveId, String file_id);
		public void onJavaScriptLogin();
		public void onJavaScriptRecharge();
	}

	/**
	 * webType values sent to onWebItemListener: 1 from the share button, 2 from dismissing a daily
	 * page.
	 */
	public final static int LiveWeb_Share = 1;
	public final static int LiveWeb_Daily = 2;

	ImageView appBack;
	TextView appBackText;
	TextView appTitle;
	TextView appShare;
	WebView webView;
	FrameLayout conatinerView;

	boolean isDaily = false;
	String title = "";
	String url = "";
	int id = 0;
	boolean isShare = false;
	/**
	 * Host of the URL last passed to initWebView, compared in shouldOverrideUrlLoading; null until
	 * then.
	 */
	String allowedHost = null;


	public LiveWebViewDialog(Context context, int screenMode) {
		super(context, R.style.dialog);

		mListener = null;
		appBack = null;
		appBackText = null;
		appTitle = null;
		appShare = null;
		webView = null;
		conatinerView = null;

		setCanceledOnTouchOutside(false);
		// Android requires window features to be requested before content is added, so this must
		// stay ahead of setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_live_webview);

		WindowManager.LayoutParams param = getWindow().getAttributes();
		param.width = WindowManager.LayoutParams.MATCH_PARENT;
		param.height = WindowManager.LayoutParams.MATCH_PARENT;

		getWindow().setAttributes(param);
		intialize(context, screenMode);
	}

	protected LiveWebViewDialog(Context context, boolean cancelable,
							  DialogInterface.OnCancelListener cancelListener) {
		super(context, R.style.dialogStyle);
		intialize(context, 0);
	}

	public LiveWebViewDialog(Context context) {
		this(context, 0);
	}

	private void intialize(Context context, int screenMode){
		appBack = (ImageView) findViewById(R.id.appBack);
		appBackText = (TextView) findViewById(R.id.appLeftText);
		appTitle = (TextView) findViewById(R.id.appTitle);
		appShare = (TextView) findViewById(R.id.appRightText);

		appShare.setText("分享");

		conatinerView = (FrameLayout) findViewById(R.id.conatinerView);

		appBackText.setText("关闭");
		appBack.setOnClickListener(this);
		appBackText.setOnClickListener(this);
		appShare.setOnClickListener(this);
	}

	public void setOnLiveWebListener(OnLiveWebListener listener){
		mListener = listener;
	}

	/**
	 * banner_closed 1 shows the "关闭" text and hides the arrow; any other value, for example 0,
	 * shows the arrow and hides the text. Must be called after construction, since it writes to
	 * the bar's views.
	 */
	public void setWebData(boolean isDaily, String title, String url, int id, boolean isShare, int banner_closed){
		this.isDaily = isDaily;
		this.title = title;
		this.url = url;
		this.id = id;
		this.isShare = isShare;

		appTitle.setText(title);

		appShare.setVisibility(isShare ? View.VISIBLE : View.GONE);
		appBackText.setVisibility(banner_closed == 1 ? View.VISIBLE : View.GONE);
		appBack.setVisibility(banner_closed == 1 ? View.GONE : View.VISIBLE);

		initWebView(url);
	}

	/**
	 * A null or empty url changes nothing, keeping the current WebView and allowedHost. Otherwise
	 * the old WebView is removed and a new one is added, so no back history carries over between
	 * loads.
	 */
	public void initWebView(String url){
		if (!TextUtils.isEmpty(url)) {
			if (webView != null){
				conatinerView.removeView(webView);
				webView = null;
			}
			webView = new WebView(getContext());
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			webView.setLayoutParams(params);
			WebSettings webSet = webView.getSettings();
			// 如果访问的页面中有Javascript，则webview必须设置支持Javascript
			webSet.setJavaScriptEnabled(true);
			webSet.setCacheMode(WebSettings.LOAD_NO_CACHE);
			// Page scripts call these as android.appOpenShare(...) and so on. Android runs such
			// methods on a WebView background thread, so listener code that touches views must
			// switch to the main thread.
			webView.addJavascriptInterface(new AndroidtoJs(), "android");
			allowedHost = Uri.parse(url).getHost();
			webSet.setAllowFileAccess(true);
			webView.loadUrl(url);// 载入网页
			webView.setWebViewClient(new WebviewClient());
			webView.setWebChromeClient(new WebChromesClient());
			if (conatinerView != null) {
				conatinerView.addView(webView);
			}
		}
	}

	/**
	 * Current page URL, or null before any non-empty URL has been loaded.
	 */
	public String getWebUrl(){
		return webView != null ? webView.getUrl() : null;
	}

	@Override
	public void onClick(View v) {
		// The arrow steps back in history and closes only when there is nothing to go back to. The
		// text closes at once, and share reports type 8 with the stored id.
		switch (v.getId()){
			case R.id.appBack:   {
				if (webView != null && webView.canGoBack()) {
					webView.goBack();
				}else{
					dismiss();
				}
			}break;
			case R.id.appLeftText:  dismiss(); break;
			case R.id.appRightText:{
				if (mListener != null) {
					mListener.onWebItemListener(LiveWeb_Share, 8, id);
				}
			}break;
		}
	}

	@Override
	public void show() {
		super.show();
		if (mListener != null) {
			mListener.onViewDismiss(false);
		}
	}

	@Override
	public void dismiss() {
		// Daily pages report LiveWeb_Daily with zeros first, then every dismiss reports true to
		// onViewDismiss.
		super.dismiss();
		if (isDaily && mListener != null) {
			mListener.onWebItemListener(LiveWeb_Daily, 0, 0);
		}
		if (mListener != null) {
			mListener.onViewDismiss(true);
		}
	}

	/**
	 * The back key is always consumed and behaves like the arrow; other keys get default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isAccept = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (webView != null && webView.canGoBack()) {
				webView.goBack();
			} else {
				dismiss();
			}
			isAccept = true;
		} else {
			isAccept = super.onKeyDown(keyCode, event);
		}
		return isAccept;
	}

	/**
	 * Each bridge method forwards only when a listener is set, and is ignored otherwise.
	 */
	public class AndroidtoJs { //定义js调用android的类

		@JavascriptInterface //定义了JS接口,JS脚本可以直接来调用该函数
		public void appOpenShare (int type, int liveid, String file_id) {
			if (mListener != null) {
				mListener.onJavaScriptShare(type, liveid, file_id);
			}
		}

		@JavascriptInterface //定义了JS接口,JS脚本可以直接来调用该函数
		public void userToLogin () {
			if (mListener != null) {
				mListener.onJavaScriptLogin();
			}
		}

		@JavascriptInterface //定义了JS接口,JS脚本可以直接来调用该函数
		public void userToRecharge () {
			if (mListener != null) {
				mListener.onJavaScriptRecharge();
			}
		}
	}

	/**
	 * 加载web
	 */
	private class WebviewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			String host = Uri.parse(url).getHost();
			if (host != null && host.equalsIgnoreCase(allowedHost)) {
				view.loadUrl(url);
				return true;
			}
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				getContext().startActivity(intent);
			} catch (Exception e) {
			}
			return true;
		}
	}

	/**
	 * Only calls super, so the bar keeps the title from setWebData rather than the page's own
	 * title.
	 */
	private class WebChromesClient extends WebChromeClient {
		@Override
		public void onReceivedTitle(WebView view, String titles) {
			super.onReceivedTitle(view, titles);

		}
	}
}
