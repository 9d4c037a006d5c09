package com.brarador.buddhas.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.TextView;

import com.brarador.buddhas.App;
import com.brarador.buddhas.AppTestRunner;
import com.brarador.buddhas.Backend;
import com.brarador.buddhas.LoadingPageActivity;
import com.brarador.buddhas.MainActivity;
import com.brarador.buddhas.R;
import com.brarador.buddhas.pages.HomeAnchorPage;
import com.brarador.buddhas.tencent.LivePlayerActivity;
import com.brarador.buddhas.tencent.LiveReplayActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Buddhas:// links from the web open the host's home page, and from it the replay or the live room. */
@RunWith(AppTestRunner.class)
public class DeepLinkJobTest {
    App app;

    @Before
    public void setUp() throws Exception {
        Backend.reset();
        app = (App) RuntimeEnvironment.getApplication();
        app.saveAppVersionName(App.getVersionName());
        app.setFirstStart(false);
    }

    /**
     * ACTION_VIEW plus the BROWSABLE category is the form a browser uses, so resolveActivity tests
     * the manifest filter as a web link would meet it.
     */
    static Intent link(String uri) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addCategory(Intent.CATEGORY_BROWSABLE);
    }

    /** The screen MainActivity opens for the link that LoadingPageActivity hands on. */
    Intent fromMain(String uri) {
        // setClass targets MainActivity directly, skipping the loading screen, while the link's
        // data stays on the intent.
        Activity main = Robolectric.buildActivity(MainActivity.class, link(uri).setClass(app, MainActivity.class)).setup().get();
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void replayLinkFromTheWebOpensTheHostHomeThenTheReplay() throws Exception {
        Intent view = link("buddhas://tapeInfo?file_id=f-9&liveid=31&ancthorid=5");
        ResolveInfo target = app.getPackageManager().resolveActivity(view, 0);
        assertNotNull("the manifest's VIEW filter (scheme buddhas) on LoadingPageActivity", target);
        assertEquals(LoadingPageActivity.class.getName(), target.activityInfo.name);

        LoadingPageActivity loading = Robolectric.buildActivity(LoadingPageActivity.class,
                view.setClass(app, LoadingPageActivity.class)).setup().get();
        assertTrue(Backend.await(loading::isFinishing));
        Intent mainIntent = shadowOf(loading).getNextStartedActivity();
        // The data URI is passed on unchanged to MainActivity.
        assertEquals(view.getData(), mainIntent.getData());
        Activity main = Robolectric.buildActivity(MainActivity.class, mainIntent).setup().get();
        Intent home = shadowOf(main).getNextStartedActivity();
        assertEquals(HomeAnchorPage.class.getName(), home.getComponent().getClassName());

        Backend.reply("Homepage&anchorHome", 0, "ok", new JSONObject().put("nickname", "慧明法师").put("guanchan_number", "9005"));
        HomeAnchorPage page = Robolectric.buildActivity(HomeAnchorPage.class, home).setup().get();
        // The replay is started for a result: liveid 31 becomes pusher_id, file_id is passed
        // through and play_type is 1, while ancthorid 5 goes out as the anchorHome request
        // parameter.
        Intent replay = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(LiveReplayActivity.class.getName(), replay.getComponent().getClassName());
        assertEquals(31, replay.getIntExtra("pusher_id", 0));
        assertEquals("f-9", replay.getStringExtra("file_id"));
        assertEquals(1, replay.getIntExtra("play_type", 0));
        assertTrue(Backend.await(() -> "慧明法师".equals(((TextView) page.findViewById(R.id.userName)).getText().toString())));
        assertEquals(5, Backend.calls("Homepage&anchorHome").get(0).params.getInt("ancthorid"));
    }

    @Test
    public void eachHostOpensItsOwnWay() throws Exception {
        // personHome gives startType 0, and with it HomeAnchorPage starts nothing further.
        Intent home = fromMain("buddhas://personHome?ancthorid=7");
        assertEquals(HomeAnchorPage.class.getName(), home.getComponent().getClassName());
        assertEquals(7, home.getIntExtra("serverUserId", 0));
        assertEquals(0, home.getIntExtra("startType", 0));
        HomeAnchorPage page = Robolectric.buildActivity(HomeAnchorPage.class, home).setup().get();
        assertNull(shadowOf(page).getNextStartedActivity());

        // initInfo gives startType 2, and HomeAnchorPage then starts LivePlayerActivity with
        // liveid 32 as pusher_id and groupid as group_id.
        Intent live = fromMain("buddhas://initInfo?liveid=32&groupid=g-32&ancthorid=8");
        assertEquals(8, live.getIntExtra("serverUserId", 0));
        assertEquals(2, live.getIntExtra("startType", 0));
        HomeAnchorPage livePage = Robolectric.buildActivity(HomeAnchorPage.class, live).setup().get();
        Intent player = shadowOf(livePage).getNextStartedActivity();
        assertEquals(LivePlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(32, player.getIntExtra("pusher_id", 0));
        assertEquals("g-32", player.getStringExtra("group_id"));

        // A non-numeric ancthorid still yields the extra, as 0 rather than the -1 default that an
        // absent extra would give.
        assertEquals(0, fromMain("buddhas://personHome?ancthorid=abc").getIntExtra("serverUserId", -1));
        // An unknown host may start nothing or start another screen; only HomeAnchorPage is ruled
        // out.
        Intent other = fromMain("buddhas://unknownHost?ancthorid=7");
        assertTrue(other == null || !HomeAnchorPage.class.getName().equals(other.getComponent().getClassName()));
    }
}
