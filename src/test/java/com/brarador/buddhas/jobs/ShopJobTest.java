/*
 * Checks the shop tab of MainActivity, the order and cart entries of MyOrnamentsPage, the backend
 * login for the shop's web session and the points exchange on ExchangeIntegralPage. setUp installs
 * a user with token tk-1001, tap builds a new MyOrnamentsPage for each entry, and shopTab finds
 * the shop fragment's view among MainActivity's fragments. Requests are checked through
 * Backend.calls, started pages through the shadow of the activity that started them, and the web
 * session through CookieManager.
 */
package com.brarador.buddhas.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.brarador.buddhas.App;
import com.brarador.buddhas.AppTestRunner;
import com.brarador.buddhas.Backend;
import com.brarador.buddhas.MainActivity;
import com.brarador.buddhas.R;
import com.brarador.buddhas.UserData;
import com.brarador.buddhas.pages.ExchangeIntegralPage;
import com.brarador.buddhas.pages.FragmentYouZanShopView;
import com.brarador.buddhas.pages.LoginPage;
import com.brarador.buddhas.pages.MyOrnamentsPage;
import com.brarador.buddhas.pages.WebViewYouZanPage;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The shop tab on the shop SDK stand-in, the orders and cart pages, exchanging points. */
@RunWith(AppTestRunner.class)
public class ShopJobTest {
    App app;

    @Before
    public void setUp() throws Exception {
        Backend.reset();
        app = (App) RuntimeEnvironment.getApplication();
        app.setUserData(new UserData(1001, "u1001", "tk-1001", 1, 0, 0, 0, 0, 0, 0, "", "明心", "", "", "", "", "13800138000", "8001"));
    }

    /** A fresh MyOrnamentsPage after a tap on its item (the page lets one tap through a second). */
    MyOrnamentsPage tap(int id) {
        MyOrnamentsPage page = Robolectric.buildActivity(MyOrnamentsPage.class, new Intent(app, MyOrnamentsPage.class)).setup().get();
        page.findViewById(id).performClick();
        return page;
    }

    static View shopTab(MainActivity main) {
        // It returns the view of the first FragmentYouZanShopView found, or null while no such
        // fragment is added, which is why callers test for null before isShown.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof FragmentYouZanShopView) {
                return f.getView();
            }
        }
        return null;
    }

    @Test
    public void shopTabShowsTheShopAndSharesItsPage() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // menu_second is the tab that brings in the shop fragment, whose WebView must load
        // App.URL_YOUZAN_HOME.
        main.findViewById(R.id.menu_second).performClick();
        assertTrue(Backend.await(() -> shopTab(main) != null && shopTab(main).isShown()));
        WebView shop = shopTab(main).findViewById(R.id.mYouzanBrowser);
        assertEquals(App.URL_YOUZAN_HOME, shadowOf(shop).getLastLoadedUrl());
        // Intents started during setup are drained here, so the next getNextStartedActivity
        // returns the share intent.
        while (shadowOf(main).getNextStartedActivity() != null) { }
        shopTab(main).findViewById(R.id.shareImage).performClick();
        // The share is an ACTION_SEND whose text ends with the shop home url.
        Intent send = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(App.URL_YOUZAN_HOME));
    }

    @Test
    public void ordersOpenTheShopPagesAndShopLoginAsksTheBackend() throws Exception {
        // The to-pay entry starts WebViewYouZanPage, which is then built from that same intent to
        // check the orders url it loads.
        MyOrnamentsPage page = tap(R.id.daifukuanLayout);
        Intent orders = shadowOf(page).getNextStartedActivity();
        assertEquals(WebViewYouZanPage.class.getName(), orders.getComponent().getClassName());
        WebViewYouZanPage web = Robolectric.buildActivity(WebViewYouZanPage.class, orders).setup().get();
        assertEquals("https://h5.youzan.com/v2/orders/topay?kdt_id=YOUZAN_SHOP_ID",
                shadowOf((WebView) web.findViewById(R.id.mYouzanBrowser)).getLastLoadedUrl());
        // The cart entry passes its address in the url extra, which must contain /v2/trade/cart.
        assertTrue(shadowOf(tap(R.id.shopCartFrame)).getNextStartedActivity().getStringExtra("url").contains("/v2/trade/cart"));

        // The login reply gives a cookie key and value; the request must carry the user's token,
        // the progress dialog must close, and after the shop tab is signalled the cookie yz_sid=s1
        // must be set for the orders url.
        Backend.reply("Youzan&login", 0, "ok", new JSONObject().put("cookie_key", "yz_sid").put("cookie_value", "s1"));
        tap(R.id.loginText);
        assertTrue(Backend.await(() -> !Backend.calls("Youzan&login").isEmpty()));
        assertEquals("tk-1001", Backend.calls("Youzan&login").get(0).params.getString("token"));
        assertTrue(Backend.await(() -> !ShadowDialog.getLatestDialog().isShowing()));
        // changedFragemtData with MainMenu and menu_youzan is the signal after which the cookie is
        // awaited.
        app.changedFragemtData("MainMenu", "menu_youzan");
        assertTrue(Backend.await(() -> "yz_sid=s1".equals(CookieManager.getInstance().getCookie("https://h5.youzan.com/v2/orders/topay?kdt_id=YOUZAN_SHOP_ID"))));
    }

    @Test
    public void exchangePointsFromMyOrnaments() throws Exception {
        // A balance of 300 points is shown as the hint of the input, and addPoints answers with
        // 兑换成功.
        Backend.reply("Youzan&getPoints", 0, "ok", new JSONObject().put("point", 300));
        Backend.reply("Youzan&addPoints", 0, "兑换成功", null);
        MyOrnamentsPage page = tap(R.id.myIntegralFrame);
        Intent open = shadowOf(page).getNextStartedActivity();
        ExchangeIntegralPage exchange = Robolectric.buildActivity(ExchangeIntegralPage.class, open).setup().get();
        EditText input = exchange.findViewById(R.id.inputEdit);
        assertTrue(Backend.await(() -> "300".equals(String.valueOf(input.getHint()))));
        exchange.findViewById(R.id.exchangeText).performClick();
        // The empty tap only toasts; the first recorded addPoints call later carries 100, so it
        // sent nothing.
        assertEquals("请输入兑换", ShadowToast.getTextOfLatestToast());
        input.setText("100");
        // messageText mirrors the typed amount as it changes.
        assertEquals("100", ((TextView) exchange.findViewById(R.id.messageText)).getText().toString());
        exchange.findViewById(R.id.exchangeText).performClick();
        assertTrue(Backend.await(exchange::isFinishing));
        assertEquals("100", Backend.calls("Youzan&addPoints").get(0).params.getString("amount"));
        // A successful exchange finishes the page with a result intent whose exchange extra is
        // true.
        assertTrue(shadowOf(exchange).getResultIntent().getBooleanExtra("exchange", false));
    }

    @Test
    public void pointsRefusalsAndExpiredSession() throws Exception {
        Backend.reply("Youzan&getPoints", 0, "ok", new JSONObject().put("point", 300));
        // The amount of 900 is more than the 300 points, yet it reaches the backend, and the
        // code-1 refusal shows the server's text 积分不足.
        Backend.reply("Youzan&addPoints", 1, "积分不足", null);
        ExchangeIntegralPage exchange = Robolectric.buildActivity(ExchangeIntegralPage.class,
                new Intent(app, ExchangeIntegralPage.class)).setup().get();
        ((EditText) exchange.findViewById(R.id.inputEdit)).setText("900");
        exchange.findViewById(R.id.exchangeText).performClick();
        assertTrue(Backend.await(() -> "积分不足".equals(ShadowToast.getTextOfLatestToast())));

        // Code 2 on the points query clears the user data and starts LoginPage.
        Backend.reply("Youzan&getPoints", 2, "登录已失效", null);
        ExchangeIntegralPage expired = Robolectric.buildActivity(ExchangeIntegralPage.class,
                new Intent(app, ExchangeIntegralPage.class)).setup().get();
        assertTrue(Backend.await(() -> app.getUserData() == null));
        assertEquals(LoginPage.class.getName(), shadowOf(expired).getNextStartedActivity().getComponent().getClassName());
    }
}
