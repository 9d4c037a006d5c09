/*
 * Tests the launch path of LoadingPageActivity. It checks when the guide appears, when a cached
 * splash ad is shown with its countdown, and when the main screen opens at once, and it checks
 * that the guide's last page only lets the user in after privacy consent. laterStart marks the app
 * as already started at the current version so the splash path is taken, and start builds a fresh
 * loading screen. startedClass reads the next started activity, skipText finds the countdown label
 * by walking the view tree, and lastPage jumps the guide to its third page.
 */
package com.brarador.buddhas.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.brarador.buddhas.App;
import com.brarador.buddhas.AppTestRunner;
import com.brarador.buddhas.Backend;
import com.brarador.buddhas.LoadingPageActivity;
import com.brarador.buddhas.MainActivity;
import com.brarador.buddhas.R;
import com.brarador.buddhas.pages.LeadAlbum;
import com.brarador.buddhas.pages.WebViewPage;

import java.io.File;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The splash ad's types and exits, and the guide's last page with the privacy consent. */
@RunWith(AppTestRunner.class)
public class LaunchRulesJobTest {
    /**
     * Assigned in setUp before each test.
     */
    App app;

    @Before
    public void setUp() throws Exception {
        Backend.reset();
        app = (App) RuntimeEnvironment.getApplication();
    }

    /**
     * Saving the current version name and clearing first-start together make the loading screen
     * skip the guide. The guide test saves an older version name instead and does get the guide.
     */
    void laterStart() {
        app.saveAppVersionName(App.getVersionName());
        app.setFirstStart(false);
    }

    LoadingPageActivity start() {
        return Robolectric.buildActivity(LoadingPageActivity.class).setup().get();
    }

    /**
     * This consumes the next started intent, so each call moves on to the following one, and it
     * returns null when nothing was started.
     */
    static String startedClass(Activity a) {
        Intent next = shadowOf(a).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void eachSplashTypeShowsItsCachedAdForShowtimeAndATapOpensTheLink() throws Exception {
        laterStart();
        // Each row pairs an ad type code with the file name that type is cached under in the app's
        // files directory.
        String[][] types = {{"0", "splash_image"}, {"1", "splash_gif"}, {"2", "splash_video"}};
        for (String[] type : types) {
            // showtime 2 gives a countdown label reading "跳过 2", then "跳过 1" one second later,
            // then the exit to the main screen.
            Backend.reply("Index&startAd", 0, "ok", new JSONObject().put("type", type[0]).put("showtime", 2)
                    .put("pic", App.DOMAIN_PUBLIC + "/ad" + type[0]).put("title", "浴佛节").put("linkurl", "http://x/ad")
                    .put("bannerid", 8).put("isshare", 1));
            // nothing cached yet: the main screen opens at once and the ad is fetched for the next start
            LoadingPageActivity first = start();
            assertTrue(Backend.await(first::isFinishing));
            assertEquals(MainActivity.class.getName(), startedClass(first));
            File cached = new File(app.getFilesDir(), type[1]);
            // The first start fetches the ad and caches it, ready for the next start.
            assertTrue(Backend.await(cached::exists));

            // The second start finds the cached file and shows the ad with its countdown instead
            // of finishing at once.
            LoadingPageActivity second = start();
            assertTrue(Backend.await(() -> skipText(second) != null));
            assertEquals("跳过 2", skipText(second).getText().toString());
            assertFalse(second.isFinishing());
            // Each one-second idle of the main looper moves the countdown down by one. After two
            // seconds the screen finishes into the main screen.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(type[0], "跳过 1", skipText(second).getText().toString());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertTrue(type[0], second.isFinishing());
            Intent main = shadowOf(second).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
            // The ad ran out without a tap, so the main screen gets no push extra.
            assertNull(main.getStringExtra(JPushInterface.EXTRA_EXTRA));
        }

        LoadingPageActivity tapped = start();
        assertTrue(Backend.await(() -> skipText(tapped) != null));
        // The countdown label and the ad view share a parent, and the ad view is that parent's
        // first child.
        ViewGroup overlay = (ViewGroup) skipText(tapped).getParent();
        overlay.getChildAt(0).performClick();
        Intent main = shadowOf(tapped).getNextStartedActivity();
        // Tapping the ad passes a push-style extra with topage -10. MainActivity then opens
        // WebViewPage with the ad's link, its title, its bannerid as id, and its isshare flag.
        JSONObject push = new JSONObject(main.getStringExtra(JPushInterface.EXTRA_EXTRA));
        assertEquals(-10, push.getInt("topage"));
        MainActivity mainActivity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        Intent web = shadowOf(mainActivity).getNextStartedActivity();
        assertEquals(WebViewPage.class.getName(), web.getComponent().getClassName());
        assertEquals("http://x/ad", web.getStringExtra("url"));
        assertEquals("浴佛节", web.getStringExtra("title"));
        assertEquals(8, web.getIntExtra("id", 0));
        assertEquals(1, web.getIntExtra("isshare", 0));
    }

    /** The countdown label the splash lays over the screen, if one is showing. */
    static TextView skipText(Activity a) {
        return find(a.findViewById(android.R.id.content));
    }

    /**
     * A depth-first search that returns the first TextView whose text starts with the countdown
     * word, or null if the tree has none.
     */
    private static TextView find(View v) {
        if (v instanceof TextView && ((TextView) v).getText().toString().startsWith("跳过")) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = find(((ViewGroup) v).getChildAt(i));
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    @Test
    public void refusedAdUnknownTypeOrNoNetworkGoStraightToTheMainScreen() throws Exception {
        laterStart();
        // Code 1 means no ad, so the main screen opens right after the request.
        Backend.reply("Index&startAd", 1, "无广告", null);
        LoadingPageActivity refused = start();
        assertTrue(Backend.await(refused::isFinishing));
        assertEquals(MainActivity.class.getName(), startedClass(refused));

        // An unknown type code (5) is treated like no ad. Both starts still made their request,
        // which gives the count of 2.
        Backend.reply("Index&startAd", 0, "ok", new JSONObject().put("type", "5").put("showtime", 3));
        LoadingPageActivity unknown = start();
        assertTrue(Backend.await(unknown::isFinishing));
        assertEquals(MainActivity.class.getName(), startedClass(unknown));
        assertEquals(2, Backend.calls("Index&startAd").size());

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // With no active network the screen finishes at once, so no await is needed. No startAd
        // request is made either, and the count stays at 2.
        shadowOf(cm).setActiveNetworkInfo(null);
        LoadingPageActivity offline = start();
        assertTrue(offline.isFinishing());
        assertEquals(MainActivity.class.getName(), startedClass(offline));
        assertEquals(2, Backend.calls("Index&startAd").size());
    }

    /** The last guide page's start button and its views, after swiping to it. */
    static View lastPage(LeadAlbum guide) {
        // The pager is the first child of pagerview. setCurrentItem(2, false) jumps to the third
        // page without animation, and idle lets the layout run.
        ViewPager pager = (ViewPager) ((ViewGroup) guide.findViewById(R.id.pagerview)).getChildAt(0);
        pager.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        // ViewPager keeps neighbouring pages as children, so the last page is picked out by its
        // visible start button.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.findViewById(R.id.startImage).getVisibility() == View.VISIBLE) {
                return page;
            }
        }
        throw new AssertionError("no last page");
    }

    @Test
    public void guideStartsTheMainScreenOnlyAfterConsent() throws Exception {
        // An older saved version name sends the loading screen to the guide. It also updates the
        // stored version at once and makes no ad request.
        app.saveAppVersionName("2.2.0");
        app.setFirstStart(false);
        LoadingPageActivity loading = start();
        Intent guideIntent = shadowOf(loading).getNextStartedActivity();
        assertEquals(LeadAlbum.class.getName(), guideIntent.getComponent().getClassName());
        assertEquals(App.getVersionName(), app.getAppVersionName());
        assertTrue(Backend.calls("Index&startAd").isEmpty());

        LeadAlbum guide = Robolectric.buildActivity(LeadAlbum.class, guideIntent).setup().get();
        View page = lastPage(guide);
        assertEquals(View.GONE, guide.findViewById(R.id.indicator).getVisibility());
        // the guide picture fills the page above the start button and the consent line with its words
        View picture = page.findViewById(R.id.leadImage);
        // The picture spans the page width and takes more than half the page height.
        assertTrue(picture.getWidth() == page.getWidth() && picture.getHeight() > page.getHeight() / 2);
        TextView consentLine = page.findViewById(R.id.agreeText);
        assertTrue(consentLine.isShown() && page.findViewById(R.id.startImage).isShown());
        assertEquals("我已阅读并同意《观禅隐私保护声明》", consentLine.getText().toString());
        // The unticked drawable is kept so it can later be compared with the drawable after
        // consent.
        Drawable unticked = ((ImageView) page.findViewById(R.id.agreeImage)).getDrawable().getCurrent();

        // reading the agreement from its text and closing it leaves the guide as it was
        page.findViewById(R.id.agreeText).performClick();
        Dialog read = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, read.findViewById(R.id.titleText).getVisibility());
        read.findViewById(R.id.vCancel).performClick();
        assertFalse(read.isShowing());
        assertFalse(page.findViewById(R.id.agreeImage).isSelected());

        // With the box unticked, the start button opens the consent dialog instead of going on.
        // That dialog loads the agreement URL into its WebView, and no screen has started yet.
        page.findViewById(R.id.startImage).performClick();
        Dialog consent = ShadowDialog.getLatestDialog();
        assertTrue(consent.isShowing());
        assertEquals("观禅隐私保护声明", ((TextView) consent.findViewById(R.id.titleText)).getText().toString());
        assertEquals("http://agreement.example/index.php?m=Home&c=Xieyi&a=zcysShuoming",
                shadowOf((WebView) consent.findViewById(R.id.mWebView)).getLastLoadedUrl());
        assertNull(shadowOf(guide).peekNextStartedActivity());
        TextView agree = consent.findViewById(R.id.txtSubmit);
        assertEquals("同意", agree.getText().toString());
        // Agreeing closes the dialog, ticks the box (which switches the drawable), finishes the
        // guide into the main screen and clears first-start.
        agree.performClick();
        assertFalse(consent.isShowing());
        assertTrue(page.findViewById(R.id.agreeImage).isSelected());
        assertNotSame(unticked, ((ImageView) page.findViewById(R.id.agreeImage)).getDrawable().getCurrent());
        assertTrue(guide.isFinishing());
        assertEquals(MainActivity.class.getName(), startedClass(guide));
        assertFalse(app.getFirstStart());

        // the next start skips the guide and asks for the splash
        LoadingPageActivity again = start();
        assertTrue(Backend.await(again::isFinishing));
        assertEquals(MainActivity.class.getName(), startedClass(again));
        assertEquals(1, Backend.calls("Index&startAd").size());
    }

    @Test
    public void tickingTheAgreementBoxLetsTheStartButtonGoStraightOn() {
        // The guide is built without any intent and can still reach its last page.
        LeadAlbum guide = Robolectric.buildActivity(LeadAlbum.class).setup().get();
        View page = lastPage(guide);
        // Once the box is ticked directly, the start button shows no dialog: the latest dialog
        // stays the same, and the main screen starts straight away.
        page.findViewById(R.id.agreeImage).performClick();
        Dialog before = ShadowDialog.getLatestDialog();
        page.findViewById(R.id.startImage).performClick();
        assertEquals(before, ShadowDialog.getLatestDialog());
        assertEquals(MainActivity.class.getName(), startedClass(guide));
        assertFalse(app.getFirstStart());
    }
}
