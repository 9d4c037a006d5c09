/*
 * Robolectric tests open WebViewPage the way a JPush notification does: MainActivity starts with
 * the push extras, and the WebViewPage intent it starts is taken from its started intents and
 * replayed into a new WebViewPage. Each test then checks the URL the WebView loaded and calls the
 * JS bridge object registered as "android" directly, asserting on the activities it starts. setUp
 * only resets Backend and keeps the App so that a test can set its user.
 */
package com.brarador.buddhas.jobs;

import static com.brarador.buddhas.jobs.PostsJobTest.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.brarador.buddhas.App;
import com.brarador.buddhas.AppTestRunner;
import com.brarador.buddhas.Backend;
import com.brarador.buddhas.MainActivity;
import com.brarador.buddhas.R;
import com.brarador.buddhas.pages.LoginPage;
import com.brarador.buddhas.pages.VoucherCenterPage;
import com.brarador.buddhas.pages.WebViewPage;

import cn.jpush.android.api.JPushInterface;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** A web page opened from a push (topage 1) or a banner (topage -10), and its JS bridge "android". */
@RunWith(AppTestRunner.class)
public class WebPagesJobTest {
    /**
     * The URL already has a query, so the session params appended to it start with "&".
     */
    static final String PAGE = App.DOMAIN_PUBLIC + "/h5.php?a=guanchan";
    App app;

    @Before
    public void setUp() throws Exception {
        Backend.reset();
        app = (App) RuntimeEnvironment.getApplication();
    }

    /** Starts MainActivity with the push extras and opens the WebViewPage it starts, with the app's intent. */
    static WebViewPage openFromPush(JSONObject extra) {
        // The push payload travels as a JSON string under JPush's EXTRA_EXTRA key.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra(JPushInterface.EXTRA_EXTRA, extra.toString());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, start).setup().get();
        Intent next;
        // Drains started intents until one targets WebViewPage, skipping any that MainActivity
        // started earlier; null means none was found.
        while ((next = shadowOf(main).getNextStartedActivity()) != null
                && !next.getComponent().getClassName().equals(WebViewPage.class.getName())) {
        }
        assertTrue(next != null);
        return Robolectric.buildActivity(WebViewPage.class, next).setup().get();
    }

    /**
     * Checks only the container's direct children and returns the first WebView, or null.
     */
    static WebView webView(WebViewPage page) {
        ViewGroup container = page.findViewById(R.id.conatinerView);
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i) instanceof WebView) {
                return (WebView) container.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Pops the next started intent; if there is none, this throws a NullPointerException.
     */
    static String startedClass(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void pushPageNeedingLoginGetsTheSessionAndItsBridgeOpensTopUp() throws Exception {
        app.setUserData(user(0));
        WebViewPage page = openFromPush(new JSONObject().put("topage", 1).put("id", 3).put("pageurl", PAGE).put("isneedlogin", 1));
        WebView web = webView(page);
        // With isneedlogin 1, the loaded URL must carry user(0)'s id and token, expected here as 7
        // and tok.
        assertEquals(PAGE + "&userid=7&token=tok", shadowOf(web).getLastLoadedUrl());
        WebViewPage.AndroidtoJs bridge = (WebViewPage.AndroidtoJs) shadowOf(web).getJavascriptInterface("android");

        // Bridge methods are called directly on the test thread.
        bridge.userToRecharge();
        Intent topUp = shadowOf(page).getNextStartedActivity();
        assertEquals(VoucherCenterPage.class.getName(), topUp.getComponent().getClassName());
        assertEquals(1, topUp.getIntExtra("fromtype", 0));
        bridge.userToLogin();
        assertEquals(LoginPage.class.getName(), startedClass(page));
    }

    /** A banner page keeps its URL as given; without a user, the bridge's top-up asks for login first, then opens top-up. */
    @Test
    public void bannerPageWithoutUserLogsInBeforeTopUp() throws Exception {
        WebViewPage page = openFromPush(new JSONObject().put("topage", -10).put("bannerid", 44).put("pageurl", PAGE).put("title", "浴佛节"));
        WebView web = webView(page);
        assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());
        ((WebViewPage.AndroidtoJs) shadowOf(web).getJavascriptInterface("android")).userToRecharge();
        Intent login = shadowOf(page).getNextStartedActivity();
        assertEquals(LoginPage.class.getName(), login.getComponent().getClassName());

        app.setUserData(user(0));
        // After a user is set, returning RESULT_OK for that login intent lets the pending top-up
        // go ahead.
        shadowOf(page).receiveResult(login, Activity.RESULT_OK, new Intent());
        assertEquals(VoucherCenterPage.class.getName(), startedClass(page));
    }
}
