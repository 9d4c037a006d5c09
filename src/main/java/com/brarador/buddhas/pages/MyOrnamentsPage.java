/*
 * Shows the account page of the shop: the order rows and the cart open shop web pages in
 * WebViewYouZanPage, the points row opens ExchangeIntegralPage, and the login text sends the
 * stored userid and token to the server through initYouZanToken. Every button feeds one onClick,
 * which shares a single mLastClickTime, so a tap within a second of the previous tap on any button
 * is dropped. The login request shows loadDialog before sending, and onYouZanTokenResult closes it
 * on every reply and toasts only a failure.
 */
package com.brarador.buddhas.pages;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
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

/**
 * Function:我的
 * <br/>
 */
public class MyOrnamentsPage extends BaseActivity implements View.OnClickListener {

    private static final int REQUEST_LOGIN = 0x01;
    /**
     * One timestamp shared by every button in onClick, not one per button; 0 means no tap has been
     * recorded yet, which lets the first tap through without a time check.
     */
    private long mLastClickTime = 0l;//上次的点击时间

    LinearLayout allOrderLayout = null;
    LinearLayout daifukuanLayout = null;
    LinearLayout daifahuoLayout = null;
    LinearLayout yifahuoLayout = null;
    LinearLayout yiwanchengLayout = null;
    FrameLayout shopCartFrame = null;
    FrameLayout myIntegralFrame = null;

    ImageView userImage = null;
    TextView userName = null;
    TextView loginText = null;
    LoadingDialog loadDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_ornaments_page);

        RegHelper.setStatuBarPage(this, findViewById(R.id.statusBarView));

        // Created once here because initYouZanToken shows it and onYouZanTokenResult dismisses it,
        // and both use it without a null check.
        loadDialog = new LoadingDialog(this);

        ImageView appBack = (ImageView) findViewById(R.id.appBack);
        appBack.setOnClickListener(this);
        ((TextView) findViewById(R.id.appTitle)).setText("");

        userImage = (ImageView) findViewById(R.id.userImage);
        userName = (TextView) findViewById(R.id.userName);
        loginText = (TextView) findViewById(R.id.loginText);
        allOrderLayout = (LinearLayout) findViewById(R.id.allOrderLayout);
        daifukuanLayout = (LinearLayout) findViewById(R.id.daifukuanLayout);
        daifahuoLayout = (LinearLayout) findViewById(R.id.daifahuoLayout);
        yifahuoLayout = (LinearLayout) findViewById(R.id.yifahuoLayout);
        yiwanchengLayout = (LinearLayout) findViewById(R.id.yiwanchengLayout);
        shopCartFrame = (FrameLayout) findViewById(R.id.shopCartFrame);
        myIntegralFrame = (FrameLayout) findViewById(R.id.myIntegralFrame);

        // All listeners point to this activity, so onClick must switch on the view id; an id not
        // listed there falls to the default branch and does nothing.
        loginText.setOnClickListener(this);
        allOrderLayout.setOnClickListener(this);
        daifukuanLayout.setOnClickListener(this);
        daifahuoLayout.setOnClickListener(this);
        yifahuoLayout.setOnClickListener(this);
        yiwanchengLayout.setOnClickListener(this);
        shopCartFrame.setOnClickListener(this);
        myIntegralFrame.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        App app = (App) getApplication();
        UserData data = app.getUserData();
        switch (v.getId()) {
            case R.id.appBack:
                finish();
                break;
            case R.id.loginText:
                // A tap runs only if it comes more than 1000 ms after the last recorded tap on any
                // button; tapping one order row and then another within that second drops the
                // second tap.
                if (0l == mLastClickTime || System.currentTimeMillis() - mLastClickTime > 1000l) {
                    initYouZanToken();
                }

                // Recorded even when the tap was dropped, so steady tapping keeps the window
                // closed: taps at t, t+800 and t+1600 ms run only the first, because each gap is
                // 800 ms.
                mLastClickTime = System.currentTimeMillis();
                break;
            case R.id.allOrderLayout:
                if (0l == mLastClickTime || System.currentTimeMillis() - mLastClickTime > 1000l) {
                    // Each order and cart case starts the same web page activity with an empty
                    // title; only the url extra differs, and its path picks which list or the cart
                    // is shown.
                    Intent it1 = new Intent(MyOrnamentsPage.this, WebViewYouZanPage.class);
                    it1.putExtra("title", "");
                    it1.putExtra("url", "https://h5.youzan.com/v2/orders/all?kdt_id=YOUZAN_SHOP_ID");
                    startActivity(it1);
                }

                mLastClickTime = System.currentTimeMillis();
                break;
            case R.id.daifukuanLayout:
                if (0l == mLastClickTime || System.currentTimeMillis() - mLastClickTime > 1000l) {
                    Intent it2 = new Intent(MyOrnamentsPage.this, WebViewYouZanPage.class);
                    it2.putExtra("title", "");
                    it2.putExtra("url", "https://h5.youzan.com/v2/orders/topay?kdt_id=YOUZAN_SHOP_ID");
                    startActivity(it2);
                }

                mLastClickTime = System.currentTimeMillis();
                break;
            case R.id.daifahuoLayout:
                if (0l == mLastClickTime || System.currentTimeMillis() - mLastClickTime > 1000l) {
                    Intent it3 = new Intent(MyOrnamentsPage.this, WebViewYouZanPage.class);
                    it3.putExtra("title", "");
                    it3.putExtra("url", "https://h5.youzan.com/v2/orders/tosend?kdt_id=YOUZAN_SHOP_ID");
                    startActivity(it3);
                }

                mLastClickTime = System.currentTimeMillis();
                break;
            case R.id.yifahuoLayout:
                if (0l == mLastClickTime || System.currentTimeMillis() - mLastClickTime > 1000l) {
                    Intent it4 = new Intent(MyOrnamentsPage.this, WebViewYouZanPage.class);
                    it4.putExtra("title", "");
                    it4.putExtra("url", "https://h5.youzan.com/v2/orders/send?kdt_id=YOUZAN_SHOP_ID");
                    startActivity(it4);
                }

                mLastClickTime = System.currentTimeMillis();
                break;
            case R.id.yiwanchengLayout:
                if (0l == mLastClickTime || System.currentTimeMillis() - mLastClickTime > 1000l) {
                    Intent it5 = new Intent(MyOrnamentsPage.this, WebViewYouZanPage.class);
                    it5.putExtra("title", "");
                    it5.putExtra("url", "https://h5.youzan.com/v2/orders/sign?kdt_id=YOUZAN_SHOP_ID");
                    startActivity(it5);
                }

                mLastClickTime = System.currentTimeMillis();
                break;
            case R.id.shopCartFrame:
                if (0l == mLastClickTime || System.currentTimeMillis() - mLastClickTime > 1000l) {
                    Intent it6 = new Intent(MyOrnamentsPage.this, WebViewYouZanPage.class);
                    it6.putExtra("title", "");
                    it6.putExtra("url", "https://h5.youzan.com/v2/trade/cart?kdt_id=YOUZAN_SHOP_ID");
                    startActivity(it6);
                }

                mLastClickTime = System.currentTimeMillis();
                break;
            case R.id.myIntegralFrame:
                if (0l == mLastClickTime || System.currentTimeMillis() - mLastClickTime > 1000l) {
                    // Unlike the rows above, the points row opens a native page and passes no
                    // extras.
                    Intent need = new Intent(MyOrnamentsPage.this, ExchangeIntegralPage.class);
                    startActivity(need);
                }

                mLastClickTime = System.currentTimeMillis();
                break;
            default:
                break;
        }
    }

    /**
     * 执行有赞单点登录操作----用户商城登录认证接口
     */
    private void initYouZanToken() {
        // With no network nothing is sent and the dialog is never shown, so onYouZanTokenResult is
        // not reached on this path.
        if (!RegHelper.isNetwork(this)) {
            doToast(R.string.no_network);
        } else {
            loadDialog.setLoadingMsg("");
            loadDialog.show();

            JSONObject body = new JSONObject();

            App app = (App) getApplication();
            UserData data = app.getUserData();

            try {
                // With no stored user both fields are sent as empty strings rather than left out.
                body.put("userid", data == null ? "" : data.getUserid());
                body.put("token", data == null ? "" : data.getToken());
            } catch (Exception e) {
                // A failure while building the body is only printed; the request is still sent
                // with whatever fields were added.
                e.printStackTrace();
            }

            // Both callbacks go to onYouZanTokenResult; the error path passes null so that method
            // can tell a failed request from a bad reply.
            HttpRequest.getInstance().executePost(true, Constants.API_YOUZAN_LOGIN, body, new HttpRequest.ResultListener() {
                @Override
                public void onErrorResult(String msg) {
                    onYouZanTokenResult(null);
                }

                @Override
                public void onRightResult(String msg) {
                    onYouZanTokenResult(msg);
                }
            });

        }
    }

    /**
     * Closes the loading dialog; this page has no shop browser to take the token, so only a
     * failure is told (the server's message).
     */
    public void onYouZanTokenResult(String response) {
        // Dismissed before parsing so the dialog closes on every outcome, including the catch
        // below.
        loadDialog.dismiss();
        try {
            JSONObject json = new JSONObject(response);
            // A reply with error_code 0 shows nothing; any other code shows the message field from
            // the reply.
            if (json.getInt("error_code") != 0) doToast(RegHelper.getJSONString(json, "message"));
        } catch (Exception e) {
            e.printStackTrace();
            // In the catch, a null response selects network_exception and any non-null text that
            // failed to parse or lacked error_code selects json_exception.
            doToast(response == null ? R.string.network_exception : R.string.json_exception);
        }
    }

}
