/*
 * Robolectric tests that run LoadingPageActivity as a start from the launcher and follow the
 * activity it launches. The first test uses the default app state and expects the guide. The
 * second marks the app as started before with this version, scripts Backend replies for the
 * splash, home tags, banner data and live list, and pumps the main looper until the main screen
 * shows the scripted live entry. show and texts walk the decor view and print every visible
 * non-empty TextView.
 */
package com.brarador.buddhas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brarador.buddhas.pages.LeadAlbum;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The app's start from the launcher, printing the screens that open and the texts they show. */
@RunWith(AppTestRunner.class)
public class AppStartTest {

    @Before
    public void setUp() throws Exception {
        // Drops the replies and recorded calls of earlier tests and starts the shared server on
        // first use.
        Backend.reset();
    }

    @Test
    public void firstStartOpensTheGuide() {
        Activity loading = Robolectric.buildActivity(LoadingPageActivity.class).setup().get();
        // The launch made during setup is only recorded by the shadow and not run, so the test
        // builds the next activity by hand.
        Intent next = shadowOf(loading).getNextStartedActivity();
        show(loading);
        assertEquals(LeadAlbum.class.getName(), next.getComponent().getClassName());
        show(Robolectric.buildActivity(LeadAlbum.class, next).setup().get());
    }

    @Test
    @Config(qualifiers = "w360dp-h1200dp")
    public void laterStartAsksForTheSplashThenOpensTheMainScreen() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        // Saving the current version name and clearing first start sends the loading screen down
        // the returning-user path instead of the guide.
        app.saveAppVersionName(App.getVersionName());
        app.setFirstStart(false);
        Backend.reply("Index&startAd", 0, "ok", new JSONObject().put("type", "0").put("showtime", 0));
        Backend.reply("Index&tagIndex", 0, "ok", new JSONArray()
                .put(new JSONObject().put("cateid", 2).put("title", "热门").put("isdefault", 1)));
        Backend.reply("Index&bannerData", 0, "ok", new JSONObject().put("banners", new JSONArray())
                .put("yuyue_list", new JSONArray())
                .put("tag_live", new JSONArray().put(new JSONObject().put("typeid", 5).put("title", "推荐").put("isdefault", 1))));
        Backend.reply("Index&live", 0, "ok", new JSONArray().put(new JSONObject().put("liveid", 88).put("uid", 7)
                .put("name", "晨课").put("nickname", "明觉法师").put("groupid", "g88").put("play_url", "rtmp://127.0.0.1/88")
                .put("type", 0).put("screen_mode", 1).put("viewer_count", 12)));
        Activity loading = Robolectric.buildActivity(LoadingPageActivity.class).setup().get();
        show(loading);
        // await pumps the main looper while the request runs on the app's own threads, until the
        // loading screen finishes.
        assertTrue(Backend.await(() -> loading.isFinishing()));
        Intent next = shadowOf(loading).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Exactly one splash request was sent.
        assertEquals(1, Backend.calls("Index&startAd").size());
        Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // the home tab asks for its tabs, then (a second later) its live list
        Backend.await(() -> main.findViewById(R.id.scrollableGridView) != null);
        // Moves Robolectric's main-looper clock forward 1.1 s, which real time alone does not do,
        // so the delayed post runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertTrue(Backend.await(() -> !Backend.calls("Index&live").isEmpty()));
        // The condition never holds, so this idles the looper for the full 10 s while the live
        // reply reaches the screen; the false result is ignored.
        Backend.await(() -> false);
        show(main);
        // The home tab item must be on screen, and the scripted live name must be among the
        // visible texts.
        assertTrue(main.findViewById(R.id.menu_first).isShown());
        assertTrue(texts(main).contains("[晨课]"));
    }

    /** Prints the screen's name and its visible texts. */
    static void show(Activity activity) {
        System.out.println("screen: " + activity.getClass().getSimpleName() + " | " + texts(activity));
    }

    static String texts(Activity activity) {
        StringBuilder texts = new StringBuilder();
        collect(activity.getWindow().getDecorView(), texts);
        return texts.toString();
    }

    private static void collect(View view, StringBuilder texts) {
        // A view that is hidden or fully clipped adds nothing, and its children are skipped with
        // it.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Each text is bracketed and followed by a space, as in "[晨课] ", which is the form the
            // contains check looks for.
            texts.append('[').append(((TextView) view).getText()).append("] ");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
