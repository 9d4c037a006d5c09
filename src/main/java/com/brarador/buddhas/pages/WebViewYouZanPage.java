/*
 * Shows a store page in the Youzan SDK's browser, using the title and url from the intent extras,
 * and handles the SDK's login, file chooser, page state and share events. setupYouzan subscribes
 * all four handlers before the first loadUrl, so events from the first page are caught. Login
 * events fetch a Youzan token from the app's backend through initYouZanToken, and
 * onYouZanTokenResult syncs it into the browser. A broadcast for the main menu's store page runs
 * the same token fetch again. The receiver registered in onCreate is unregistered in onDestroy.
 */
package com.brarador.buddhas.pages;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brarador.buddhas.App;
import com.brarador.buddhas.BaseActivity;
import com.brarador.buddhas.R;
import com.brarador.buddhas.UserData;
import com.brarador.buddhas.dialog.LoadingDialog;
import com.brarador.buddhas.object.Constants;
import com.brarador.buddhas.object.HttpRequest;
import com.brarador.buddhas.utils.RegHelper;
import com.youzan.androidsdk.YouzanToken;
import com.youzan.androidsdk.event.AbsAuthEvent;
import com.youzan.androidsdk.event.AbsChooserEvent;
import com.youzan.androidsdk.event.AbsShareEvent;
import com.youzan.androidsdk.event.AbsStateEvent;
import com.youzan.androidsdk.model.goods.GoodsShareModel;
import com.youzan.androidsdkx5.YouzanBrowser;

import org.json.JSONObject;

/**
 * The activity acts as the pull-to-refresh listener, and refreshing reloads the current page.
 */
public class WebViewYouZanPage extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    String key_title = "";
    String key_url = "";
    LoadingDialog loadDialog = null;
    BaseBroadcastReceiver mReceiver = null;
    private YouzanBrowser mYouzanBrowser;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private TextView appTitle;
    private ImageView messageIamge;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_youzan_page);

        RegHelper.setStatuBarPage(this, findViewById(R.id.statusBarView));

        loadDialog = new LoadingDialog(this);

        mReceiver = new BaseBroadcastReceiver();
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(App.MESSAGE_UDERDATA_FRAGMENT_DATA);
        // The receiver stays registered until onDestroy, so token refreshes can happen while the
        // page is in the background.
        registerReceiver(mReceiver, intentFilter);

        Bundle bundle = getIntent().getExtras();
        key_title = bundle.getString("title");
        key_url = bundle.getString("url");

        ImageView appBack = (ImageView) findViewById(R.id.appBack);
        appTitle = (TextView) findViewById(R.id.appTitle);
        messageIamge = (ImageView) findViewById(R.id.shareImage);

        // The share icon is always shown, and tapping it asks the browser to share the current
        // page.
        messageIamge.setVisibility(View.VISIBLE);
        messageIamge.setImageResource(R.drawable.image_video_share);

        appBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mYouzanBrowser != null && mYouzanBrowser.canGoBack()) {
                    mYouzanBrowser.goBack();
                    return;
                }

                finish();
            }
        });

        messageIamge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mYouzanBrowser != null) {
                    mYouzanBrowser.sharePage();
                }
            }
        });

        appTitle.setText(key_title);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.mSwipeRefreshLayout);
        mYouzanBrowser = (YouzanBrowser) findViewById(R.id.mYouzanBrowser);

        mSwipeRefreshLayout.setOnRefreshListener(this);
        // Refresh indicator colours are ARGB blue and red, and pulling stays disabled until the
        // first page state event enables it.
        mSwipeRefreshLayout.setColorSchemeColors(0xff0000ff, 0xffff0000);
        mSwipeRefreshLayout.setEnabled(false);


        setupYouzan();
        mYouzanBrowser.loadUrl(key_url);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            // Only successful chooser results reach the browser, under the request code the
            // chooser event supplied.
            mYouzanBrowser.receiveFile(requestCode, data);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        mYouzanBrowser.onResume();

    }

    @Override
    protected void onPause() {
        mYouzanBrowser.onPause();
        super.onPause();
    }

    @Override
    public void onRefresh() {
        mYouzanBrowser.reload();
    }

    @Override
    public void onBackPressed() {
        if (mYouzanBrowser != null && mYouzanBrowser.canGoBack()) {
            // The system back key uses pageGoBack, while the on-screen arrow uses goBack.
            mYouzanBrowser.pageGoBack();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {

        // The browser is destroyed before super.onDestroy and cleared so no later call reaches it.
        if (mYouzanBrowser != null) {
            mYouzanBrowser.destroy();
            mYouzanBrowser = null;
        }

        super.onDestroy();
        if (mReceiver != null) unregisterReceiver(mReceiver);

    }

    private void setupYouzan() {
        // 登录跳转认证:有赞商城需要登录认证时会触发AuthEvent
        mYouzanBrowser.subscribe(new AbsAuthEvent() {
            @Override
            public void call(Context context, boolean needLogin) {

                // A logged-in user always gets a token sync; without a user, the login page opens
                // only when the store demands login, otherwise a token is requested with empty
                // userid and token.
                if (App.getApplication().getUserData() != null) {
                    initYouZanToken();
                } else {
                    if (needLogin) {
                        Intent intent = new Intent(WebViewYouZanPage.this, LoginPage.class);
                        startActivity(intent);
                    } else {
                        initYouZanToken();
                    }
                }
            }
        });

        // 上传文件:有赞商城需要使用方处理上传文件的逻辑，提供文件选择功能
        mYouzanBrowser.subscribe(new AbsChooserEvent() {
            @Override
            public void call(Context context, Intent intent, int requestCode) throws ActivityNotFoundException {
                startActivityForResult(intent, requestCode);
            }
        });

        // 页面状态
        mYouzanBrowser.subscribe(new AbsStateEvent() {
            @Override
            public void call(Context context) {
                // Each state event copies the page title into the bar and ends any running
                // refresh.
                appTitle.setText(mYouzanBrowser.getTitle());
                mSwipeRefreshLayout.setRefreshing(false);
                mSwipeRefreshLayout.setEnabled(true);
            }
        });

        // 分享操作:用户在有赞商城webview操作分享动作的时候，会触发ShareEvent，
        // 在该回调方法中进行分享操作
        mYouzanBrowser.subscribe(new AbsShareEvent() {
            @Override
            public void call(Context context, final GoodsShareModel data) {
                // Description and link are joined with no separator and sent as plain text through
                // the system share chooser.
                String content = data.getDesc() + data.getLink();

                //分享文本
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, content);
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, data.getTitle());
                sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                sendIntent.setType("text/plain");
                startActivity(sendIntent);
            }
        });
    }



    private void initYouZanToken() {
        // Without a network only a toast is shown, and the loading dialog never opens.
        if(!RegHelper.isNetwork(this)) {
            Toast.makeText(this, R.string.no_network, Toast.LENGTH_SHORT).show();
            return;
        }

        loadDialog.setLoadingMsg("");
        loadDialog.show();

        JSONObject json = new JSONObject();

        App app = (App) getApplication();
        UserData userData = app.getUserData();
        try {
            json.put("userid", userData == null ? "" : userData.getUserid());
            json.put("token", userData == null ? "" : userData.getToken());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Both outcomes go to onYouZanTokenResult, which dismisses the dialog opened above.
        HttpRequest.getInstance().executePost(true, Constants.API_YOUZAN_LOGIN, json, new HttpRequest.ResultListener() {
            @Override
            public void onErrorResult(String result) {
                onYouZanTokenResult(null);
            }

            @Override
            public void onRightResult(String result) {
                onYouZanTokenResult(result);
            }
        });
    }

    /**
     * A null response makes the JSONObject constructor throw, so a network error shows
     * network_exception while unparsable text shows json_exception.
     */
    public void onYouZanTokenResult(String responseString) {
        loadDialog.dismiss();
        try {
            JSONObject json = new JSONObject(responseString);
            // The token is synced only when error_code is 0 and RegHelper's check on "data"
            // passes; otherwise the server's message is shown.
            if (json.getInt("error_code") == 0 && RegHelper.getJSONObjectText(json, "data")) {
                mYouzanBrowser.sync(new YouzanToken(json));
            } else {
                doToast(RegHelper.getJSONString(json, "message"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            doToast(responseString == null ? R.string.network_exception : R.string.json_exception);
        }
    }

    class BaseBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            if (intent.getAction().equals(App.MESSAGE_UDERDATA_FRAGMENT_DATA)) {

                String fragmentId = intent.getExtras().getString("fragmentId");
                String pageId = intent.getExtras().getString("pageId");

                // Only the main menu's Youzan page id triggers a new token fetch, and other
                // broadcasts with this action are ignored.
                if (fragmentId.equals("MainMenu") && pageId.equals("menu_youzan")) {
                    initYouZanToken();
                }

            }
        }
    }

}
