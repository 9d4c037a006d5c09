package com.brarador.buddhas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brarador.buddhas.pages.LeadAlbum;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** J1: the app's start from the launcher, printing the screens that open and the texts they show. */
@RunWith(AppTestRunner.class)
public class AppStartTest {

    @Before
    public void setUp() throws Exception {
        Backend.reset();
    }

    @Test
    public void firstStartOpensTheGuide() {
        Activity loading = Robolectric.buildActivity(LoadingPageActivity.class).setup().get();
        Intent next = shadowOf(loading).getNextStartedActivity();
        show(loading);
        assertEquals(LeadAlbum.class.getName(), next.getComponent().getClassName());
        show(Robolectric.buildActivity(LeadAlbum.class, next).setup().get());
    }

    @Test
    public void laterStartAsksForTheSplashThenOpensTheMainScreen() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        app.saveAppVersionName(App.getVersionName());
        app.setFirstStart(false);
        Backend.reply("Index&startAd", 0, "ok", new JSONObject().put("type", "0").put("showtime", 0));
        Activity loading = Robolectric.buildActivity(LoadingPageActivity.class).setup().get();
        show(loading);
        assertTrue(Backend.await(() -> loading.isFinishing()));
        Intent next = shadowOf(loading).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, Backend.calls("Index&startAd").size());
        Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        Backend.await(() -> false);
        show(main);
        assertTrue(main.findViewById(R.id.menu_first).isShown());
    }

    /** Prints the screen's name and its visible texts. */
    static void show(Activity activity) {
        StringBuilder texts = new StringBuilder();
        collect(activity.getWindow().getDecorView(), texts);
        System.out.println("screen: " + activity.getClass().getSimpleName() + " | " + texts);
    }

    private static void collect(View view, StringBuilder texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append('[').append(((TextView) view).getText()).append("] ");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
