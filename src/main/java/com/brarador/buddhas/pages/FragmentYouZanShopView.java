/*
 * Hosts the Youzan shop page in a fragment with a title bar, share button and swipe-to-refresh,
 * and signs the current app user into the shop. onViewCreated registers a broadcast receiver, sets
 * up views and browser event handlers, then loads the shop home page; onDestroyView unregisters
 * the receiver. An auth event from the browser, or a broadcast naming this menu page, calls
 * initYouZanToken. That method posts the user's profile to the shop login service, and
 * onRegisterResult syncs the returned token into the browser. File choosers opened by the page
 * return their results through onActivityResult to the browser.
 */
package com.brarador.buddhas.pages;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brarador.buddhas.App;
import com.brarador.buddhas.R;
import com.brarador.buddhas.UserData;
import com.brarador.buddhas.dialog.LoadingDialog;
import com.brarador.buddhas.object.HttpRequest;
import com.brarador.buddhas.tools.DeviceUuidFactory;
import com.brarador.buddhas.utils.RegHelper;
import com.youzan.androidsdk.YouzanToken;
import com.youzan.androidsdk.event.AbsAuthEvent;
import com.youzan.androidsdk.event.AbsChooserEvent;
import com.youzan.androidsdk.event.AbsShareEvent;
import com.youzan.androidsdk.event.AbsStateEvent;
import com.youzan.androidsdk.model.goods.GoodsShareModel;
import com.youzan.androidsdkx5.YouzanBrowser;

import org.json.JSONObject;

public class FragmentYouZanShopView extends FragmentYouZanWebView implements SwipeRefreshLayout.OnRefreshListener{
    Activity baseActivity = null;
    App appDefault = null;
    BaseBroadcastReceiver mReceiver = null;
    LoadingDialog loadDialog = null;
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        baseActivity = getActivity();
        appDefault = (App) baseActivity.getApplication();
        // The dialog covers the shop login request, and onRegisterResult closes it on success and
        // on failure alike.
        loadDialog = new LoadingDialog(baseActivity);
        
        RegHelper.setStatuBarPage(baseActivity, view.findViewById(R.id.statusBarView));

        mReceiver = new BaseBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(App.MESSAGE_UDERDATA_FRAGMENT_DATA);
        // Registered on the Activity here and unregistered from the same Activity in
        // onDestroyView.
        baseActivity.registerReceiver(mReceiver, filter);
        
        setupViews(view);
        setupYouzan();
        // The page loads only after the event handlers are subscribed, so auth and state events
        // from the first load are handled.
        mView.loadUrl(App.URL_YOUZAN_HOME);
    }

    @Override
    protected void initVisibleData() {

    }

    private YouzanBrowser mView;
    private TextView appTitle;
    private ImageView messageIamge;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    private void setupViews(View contentView) {
        // mView is the browser the base class finds through getWebViewId.
        mView = getWebView();

        ((ImageView) contentView.findViewById(R.id.appBack)).setVisibility(View.GONE);
        appTitle = (TextView) contentView.findViewById(R.id.appTitle);
        messageIamge = (ImageView) contentView.findViewById(R.id.shareImage);
        messageIamge.setVisibility(View.VISIBLE);
        messageIamge.setImageResource(android.R.drawable.ic_menu_share);

        mSwipeRefreshLayout = (SwipeRefreshLayout) contentView.findViewById(R.id.mSwipeRefreshLayout);

        appTitle.setText(R.string.loading_page);

        messageIamge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mView.sharePage();
            }
        });

        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeColors(Color.BLUE, Color.RED);
        // Swipe-to-refresh stays disabled until the state event reports the first page and enables
        // it.
        mSwipeRefreshLayout.setEnabled(false);
    }

    private void setupYouzan() {
        mView.subscribe(new AbsAuthEvent() {
            @Override
            public void call(Context context, boolean isInvalid) {
                // With a logged-in user, the shop session is built from their profile; without
                // one, the login page opens whatever isInvalid is.
                App app = App.getApplication();
                if (app.getUserData() != null) {
                    initYouZanToken();
                } else if (isInvalid) {
                    Intent intent = new Intent(baseActivity, LoginPage.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(baseActivity, LoginPage.class);
                    startActivity(intent);
                }
            }
        });
        mView.subscribe(new AbsChooserEvent() {
            @Override
            public void call(Context context, Intent intent, int requestCode) throws ActivityNotFoundException {
                // Starting the chooser from the fragment sends its result to this fragment's
                // onActivityResult.
                startActivityForResult(intent, requestCode);
            }
        });
        mView.subscribe(new AbsStateEvent() {
            @Override
            public void call(Context context) {
                // On each state event, copies the page title into the bar, stops the spinner and
                // enables pull-to-refresh.
                appTitle.setText(mView.getTitle());
                mSwipeRefreshLayout.setRefreshing(false);
                mSwipeRefreshLayout.setEnabled(true);
            }
        });
        mView.subscribe(new AbsShareEvent() {
            @Override
            public void call(Context context, GoodsShareModel data) {
                // 通过系统发送消息
                String content = data.getDesc() + data.getLink();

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

    /**
     * Reads the profile from getUserData(), so a logged-in user is assumed. When offline, only a
     * toast is shown and no request is made.
     */
    public void initYouZanToken() {
        if (!RegHelper.isNetwork(baseActivity))
            Toast.makeText(baseActivity, R.string.no_network, Toast.LENGTH_SHORT).show();
        else {
            loadDialog.setLoadingMsg("正在加载");
            loadDialog.show();
            UserData userData = appDefault.getUserData();
            JSONObject params = new JSONObject();
            try {
                params.put("kdt_id", 41408273);
                params.put("client_id", "YOUR_CLIENT_ID");
                params.put("client_secret", "YOUR_CLIENT_SECRET");
                params.put("open_user_id", userData.getUserid());
                params.put("nick_name", userData.getNickname());
                params.put("gender", 2);
                params.put("telephone", userData.getUserphone());
                params.put("avatar", userData.getUserphoto());
                params.put("device_id", new DeviceUuidFactory(baseActivity).getDeviceUuid());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Both callbacks go through onRegisterResult; a null argument marks a transport
            // failure.
            HttpRequest.getInstance().executePost(false, "https://uic.youzan.com/sso/open/login", params, new HttpRequest.ResultListener() {

                @Override
                public void onRightResult(String jsonString) {
                    onRegisterResult(jsonString);
                }

                @Override
                public void onErrorResult(String text) {
                    onRegisterResult(null);
                }
            });
        }
    }

    /**
     * Success needs code 0 and a data object, and then the whole reply is wrapped in a YouzanToken
     * and synced into the browser. Otherwise the msg field, or a network or JSON message, is
     * toasted.
     */
    public void onRegisterResult(String jsonString) {
        loadDialog.dismiss();
        String message = "";
        try {
            JSONObject json = new JSONObject(jsonString);
            int error_code = json.getInt("code");
            message = RegHelper.getJSONString(json, "msg");
            if (error_code == 0 && RegHelper.getJSONObjectText(json, "data")) {
                mView.sync(new YouzanToken(json));
            } else {
                Toast.makeText(baseActivity, message, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            message = getResources().getString((jsonString == null ? R.string.network_exception : R.string.json_exception));
            Toast.makeText(baseActivity, message, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected int getWebViewId() {
        return R.id.mYouzanBrowser;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_youzan_shop_view;
    }

    @Override
    public boolean onBackPressed() {
        // Returns whether the browser had a page to go back to, so the caller can handle back
        // itself when it did not.
        return getWebView().pageGoBack();
    }

    @Override
    public void onRefresh() {
        mView.reload();
    }
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering a receiver that is not registered throws IllegalArgumentException, which
        // the catch absorbs.
        try {
            if (baseActivity != null && mReceiver != null)
                baseActivity.unregisterReceiver(mReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    class BaseBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only a broadcast whose extras name the main menu's shop page starts a fresh shop
            // login.
            if (intent.getAction().equals(App.MESSAGE_UDERDATA_FRAGMENT_DATA)) {
                String fragmentId = intent.getExtras().getString("fragmentId");
                String pageId = intent.getExtras().getString("pageId");

                if (fragmentId.equals("MainMenu") && pageId.equals("menu_youzan")) {
                    initYouZanToken();
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only files picked with RESULT_OK reach the browser; cancelled picks are dropped.
        if (resultCode == Activity.RESULT_OK) {
            mView.receiveFile(requestCode, data);
        }
    }
}
