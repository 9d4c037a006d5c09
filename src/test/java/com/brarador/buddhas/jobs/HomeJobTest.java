/*
 * Drives the main screen's home tab and the screens it opens, using Robolectric and the scripted
 * Backend. setUp stubs a tab list that holds only "热门" and an empty Hot reply, and tests replace
 * either one before calling openHome. openHome waits for the Hot tab, which loads after a delay.
 * Each test then taps grids, banners, tabs or dialogs and reads the Intent started, building the
 * next page from it when the flow goes on. Backend.fail and a shadowed ConnectivityManager cover
 * failed and offline loads.
 */
package com.brarador.buddhas.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;

import com.brarador.buddhas.App;
import com.brarador.buddhas.AppTestRunner;
import com.brarador.buddhas.Backend;
import com.brarador.buddhas.MainActivity;
import com.brarador.buddhas.R;
import com.brarador.buddhas.UserData;
import com.brarador.buddhas.dialog.BannerDialog;
import com.brarador.buddhas.pages.AnchorSearchPage;
import com.brarador.buddhas.pages.EventListPage;
import com.brarador.buddhas.pages.LoginPage;
import com.brarador.buddhas.pages.HomeAnchorPage;
import com.brarador.buddhas.pages.WebViewPage;
import com.brarador.buddhas.tencent.LivePlayerActivity;
import com.brarador.buddhas.tencent.LiveReplayActivity;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The home tab, its "热门" lives and replays, the start popup and the host search. */
@RunWith(AppTestRunner.class)
public class HomeJobTest {
    /**
     * The test application, used to set a user and to read the stored popup id.
     */
    App app;

    @Before
    public void setUp() throws Exception {
        // Cleared first so that replies and calls from earlier tests do not leak in.
        Backend.reset();
        app = (App) RuntimeEnvironment.getApplication();
        // Default tab list holding only "热门", marked as the default; tests that need other tabs
        // replace this reply before openHome.
        Backend.reply("Index&tagIndex", 0, "ok", new JSONArray()
                .put(new JSONObject().put("cateid", 2).put("title", "热门").put("isdefault", 1)));
        Backend.reply("Index&bannerData", 0, "ok", hot(new JSONArray()));
    }

    /** The bannerData reply of the Hot tab: two live categories (the server's default second) and the given "快开始啦" bookings. */
    static JSONObject hot(JSONArray bookings) throws Exception {
        // The two categories have typeids 3 and 5. Index&live is expected to ask for 5, the one
        // with isdefault 1, on first load, and for 3 once the first category is tapped.
        return new JSONObject().put("banners", new JSONArray()).put("yuyue_list", bookings).put("tag_live", new JSONArray()
                .put(new JSONObject().put("typeid", 3).put("title", "晨课").put("isdefault", 0))
                .put(new JSONObject().put("typeid", 5).put("title", "推荐").put("isdefault", 1)));
    }

    static JSONObject live(int liveid, int type, String fileId) throws Exception {
        return new JSONObject().put("liveid", liveid).put("uid", 7).put("name", "晨课").put("nickname", "明觉法师")
                .put("frontcover", "http://x/c" + liveid + ".jpg").put("groupid", "g" + liveid).put("play_url", "rtmp://x/" + liveid)
                .put("file_id", fileId).put("type", type).put("screen_mode", 1).put("viewer_count", 12);
    }

    /** Opens the app's main screen on its home tab and waits for the Hot tab (loaded 1 s after it is made). */
    static MainActivity openHome() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The grid exists only after the tab list reply has built the Hot tab.
        assertTrue(Backend.await(() -> main.findViewById(R.id.scrollableGridView) != null));
        // Advances the main looper's clock past the 1 s delay so that the Hot tab's bannerData
        // load starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertTrue(Backend.await(() -> !Backend.calls("Index&bannerData").isEmpty()));
        return main;
    }

    /**
     * Clicks a freshly made row view from the list's adapter, which is not the AdapterView
     * item-click path.
     */
    static void clickRow(Activity a, int listId, int position) {
        AdapterView<?> list = (AdapterView<?>) a.findViewById(listId);
        list.getAdapter().getView(position, null, list).performClick();
    }

    @Test
    public void hotTabOpensALiveAndAReplay() throws Exception {
        // Two items: liveid 88 is a live (type 0), and 89 is a replay (type 1) with file "f89".
        Backend.reply("Index&live", 0, "ok", new JSONArray().put(live(88, 0, "")).put(live(89, 1, "f89")));
        MainActivity main = openHome();
        AdapterView<?> grid = main.findViewById(R.id.scrollableGridView);
        assertTrue(Backend.await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2));
        JSONObject asked = Backend.calls("Index&live").get(0).params;
        // typeid 5 is the category hot() marks isdefault, and paging starts at 1.
        assertEquals(5, asked.getInt("typeid"));
        assertEquals(1, asked.getInt("page"));

        clickRow(main, R.id.scrollableGridView, 0);
        Intent live = shadowOf(main).getNextStartedActivity();
        assertEquals(LivePlayerActivity.class.getName(), live.getComponent().getClassName());
        assertEquals(88, live.getIntExtra("pusher_id", 0));
        assertEquals("g88", live.getStringExtra("group_id"));
        assertEquals("rtmp://x/88", live.getStringExtra("play_url"));
        assertEquals("http://x/c88.jpg", live.getStringExtra("cover_pic"));
        assertEquals(1, live.getIntExtra("screen_mode", 0));

        Thread.sleep(1100); // taps within 1 s of the last one are dropped (wall clock)
        clickRow(main, R.id.scrollableGridView, 1);
        Intent replay = shadowOf(main).getNextStartedActivity();
        assertEquals(LiveReplayActivity.class.getName(), replay.getComponent().getClassName());
        assertEquals(89, replay.getIntExtra("pusher_id", 0));
        assertEquals("f89", replay.getStringExtra("file_id"));
        assertEquals("rtmp://x/89", replay.getStringExtra("play_url"));
    }

    @Test
    public void subTabsFollowTheServerListAndTheFollowTabLoadsWhenShown() throws Exception {
        // A logged-in user, whose token the follow tab is expected to send.
        app.setUserData(new UserData(1001, "u1001", "tk-1001", 1, 0, 0, 0, 0, 0, 0, "", "明心", "", "", "", "", "13800138000", "8001"));
        // Three server tabs, but the pager is expected to hold only "关注" and "热门"; cateid 9 gets
        // no page.
        Backend.reply("Index&tagIndex", 0, "ok", new JSONArray()
                .put(new JSONObject().put("cateid", 1).put("title", "关注").put("isdefault", 0))
                .put(new JSONObject().put("cateid", 2).put("title", "热门").put("isdefault", 1))
                .put(new JSONObject().put("cateid", 9).put("title", "其他").put("isdefault", 0)));
        Backend.reply("FaxianDynamic&indexAttention", 0, "ok", new JSONObject()
                .put("live", new JSONArray().put(live(91, 0, ""))).put("dongtai", new JSONArray()));
        MainActivity main = openHome();
        ViewPager pager = main.findViewById(R.id.menuPager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("关注", pager.getAdapter().getPageTitle(0));
        assertEquals("热门", pager.getAdapter().getPageTitle(1));
        // The follow tab is not loaded while the default Hot page is the one shown.
        assertTrue(Backend.calls("FaxianDynamic&indexAttention").isEmpty());

        // The tab strip's first child holds one view per tab. Clicking Hot and then "关注" brings
        // the follow page into view, which triggers its load.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.menuTabLayout)).getChildAt(0);
        tabs.getChildAt(1).performClick();
        tabs.getChildAt(0).performClick();
        assertTrue(Backend.await(() -> main.findViewById(R.id.liveGridview) != null
                && ((AdapterView<?>) main.findViewById(R.id.liveGridview)).getAdapter() != null));
        assertEquals("tk-1001", Backend.calls("FaxianDynamic&indexAttention").get(0).params.getString("token"));
        // Drains earlier starts so the next started activity is the one the follow grid opens.
        while (shadowOf(main).getNextStartedActivity() != null) { }
        clickRow(main, R.id.liveGridview, 0);
        Intent live = shadowOf(main).getNextStartedActivity();
        assertEquals(LivePlayerActivity.class.getName(), live.getComponent().getClassName());
        assertEquals(91, live.getIntExtra("pusher_id", 0));
        assertEquals("g91", live.getStringExtra("group_id"));
    }

    /**
     * Builds a banner whose title and url derive from id; isneedlogin 1 requires a logged-in user
     * and 0 does not.
     */
    static JSONObject banner(int id, int needLogin) throws Exception {
        return new JSONObject().put("id", id).put("title", "法会" + id).put("url", "http://x/b" + id).put("isneedlogin", needLogin);
    }

    @Test
    public void hotBannersOpenTheEventListOrAskAGuestToLogIn() throws Exception {
        // Two banners: id 0 needs no login and id 5 does. No user is set in this test, so the
        // second should lead to LoginPage.
        Backend.reply("Index&bannerData", 0, "ok", hot(new JSONArray()).put("banners", new JSONArray().put(banner(0, 0)).put(banner(5, 1))));
        MainActivity main = openHome();
        // The banner RecyclerView is the first child of the bannerRecyclerView container.
        RecyclerView banners = (RecyclerView) ((ViewGroup) main.findViewById(R.id.bannerRecyclerView)).getChildAt(0);
        assertTrue(Backend.await(() -> banners.getChildCount() > 0));
        while (shadowOf(main).getNextStartedActivity() != null) { }
        // Reads the adapter position of the first visible banner, so the next banner is found
        // relative to it rather than at a fixed index.
        int first = banners.getChildAdapterPosition(banners.getChildAt(0));
        banners.getChildAt(0).performClick();
        Intent events = shadowOf(main).getNextStartedActivity();
        assertEquals(EventListPage.class.getName(), events.getComponent().getClassName());
        // fromtype 1 marks an event list opened from a banner; the bannerid it later sends, 0,
        // matches the tapped banner's id.
        assertEquals(1, events.getIntExtra("fromtype", 0));
        banners.scrollToPosition(first + 1);
        // scrollToPosition only lays out the new item later, so its holder is awaited.
        assertTrue(Backend.await(() -> banners.findViewHolderForAdapterPosition(first + 1) != null));
        banners.findViewHolderForAdapterPosition(first + 1).itemView.performClick();
        assertEquals(LoginPage.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Event rows: id 6 needs login and so opens LoginPage, while id 7 opens its url in
        // WebViewPage.
        Backend.reply("Index&bannerList", 0, "ok", new JSONArray().put(banner(6, 1)).put(banner(7, 0)));
        EventListPage page = Robolectric.buildActivity(EventListPage.class, events).setup().get();
        AdapterView<?> list = page.findViewById(R.id.listView);
        assertTrue(Backend.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2));
        assertEquals(0, Backend.calls("Index&bannerList").get(0).params.getInt("bannerid"));
        // performItemClick goes through the list's item-click listener, unlike clickRow's direct
        // row click.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals(LoginPage.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Intent web = shadowOf(page).getNextStartedActivity();
        assertEquals(WebViewPage.class.getName(), web.getComponent().getClassName());
        assertEquals("http://x/b7", web.getStringExtra("url"));
    }

    @Test
    public void startPopupShowsOnceAndItsButtonOpensTheLink() throws Exception {
        // A popup with id "p1"; showing it stores that id in the app, which is what stops the
        // second openHome from showing it again.
        Backend.reply("Index&indexPopup", 0, "ok", new JSONObject().put("idno", "p1").put("content", "浴佛节法会")
                .put("banner", "").put("linkurl", "http://x/fahui").put("button_txt", "去看看"));
        MainActivity main = openHome();
        assertTrue(Backend.await(() -> ShadowDialog.getLatestDialog() instanceof BannerDialog));
        Dialog popup = ShadowDialog.getLatestDialog();
        assertEquals("p1", app.getFirstBannerPopup());
        while (shadowOf(main).getNextStartedActivity() != null) { }
        popup.findViewById(R.id.btnLinkEnter).performClick();
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewPage.class.getName(), web.getComponent().getClassName());
        assertEquals("http://x/fahui", web.getStringExtra("url"));
        // The link button also dismisses the popup.
        assertTrue(!popup.isShowing());

        // Reset so the null check below sees only dialogs shown after the second open.
        ShadowDialog.reset();
        openHome();
        // The popup is still requested on the second open; only its display is suppressed.
        assertTrue(Backend.await(() -> Backend.calls("Index&indexPopup").size() == 2));
        // Waits 1.5 s of wall-clock time for any late dialog; the await result is ignored because
        // the condition always ends true.
        long settled = System.currentTimeMillis() + 1500;
        Backend.await(() -> System.currentTimeMillis() > settled);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void tabListRefusedShowsTheServerText() throws Exception {
        // Code 1 on the tab list shows the server text as a toast and builds no tab, so there is
        // no Hot load and no grid.
        Backend.reply("Index&tagIndex", 1, "服务器维护中", null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(Backend.await(() -> "服务器维护中".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(Backend.calls("Index&bannerData").isEmpty());
        assertNull(main.findViewById(R.id.scrollableGridView));
    }

    @Test
    public void searchFindsAHostAndOpensTheHostHome() throws Exception {
        MainActivity main = openHome();
        while (shadowOf(main).getNextStartedActivity() != null) { }
        // On the home tab the appBack button starts AnchorSearchPage.
        main.findViewById(R.id.appBack).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(AnchorSearchPage.class.getName(), open.getComponent().getClassName());
        AnchorSearchPage search = Robolectric.buildActivity(AnchorSearchPage.class, open).setup().get();
        // One host with uid 7 that is not followed (isAttention 0).
        Backend.reply("My&searchPerson", 0, "ok", new JSONArray().put(new JSONObject().put("uid", 7).put("nickname", "明觉法师")
                .put("usertype", 11).put("active", "常住").put("viewer_count", "30").put("isAttention", 0)));
        ((EditText) search.findViewById(R.id.wordsText)).setText("  明觉 ");
        // The words "  明觉 " are expected to be sent trimmed, as skey "明觉".
        search.findViewById(R.id.searchText).performClick();
        AdapterView<?> list = search.findViewById(R.id.listView);
        assertTrue(Backend.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1));
        assertEquals("明觉", Backend.calls("My&searchPerson").get(0).params.getString("skey"));
        // A result row opens the host home, with its uid as serverUserId.
        clickRow(search, R.id.listView, 0);
        Intent home = shadowOf(search).getNextStartedActivity();
        assertEquals(HomeAnchorPage.class.getName(), home.getComponent().getClassName());
        assertEquals(7, home.getIntExtra("serverUserId", 0));
    }

    @Test
    public void followAfterAFailedSearchKeepsTheShownHosts() throws Exception {
        MainActivity main = openHome();
        while (shadowOf(main).getNextStartedActivity() != null) { }
        main.findViewById(R.id.appBack).performClick();
        AnchorSearchPage search = Robolectric.buildActivity(AnchorSearchPage.class, shadowOf(main).getNextStartedActivity()).setup().get();
        Backend.reply("My&searchPerson", 0, "ok", new JSONArray().put(new JSONObject().put("uid", 7).put("nickname", "明觉法师")
                .put("usertype", 11).put("active", "常住").put("viewer_count", "30").put("isAttention", 0)));
        ((EditText) search.findViewById(R.id.wordsText)).setText("明觉");
        search.findViewById(R.id.searchText).performClick();
        AdapterView<?> list = search.findViewById(R.id.listView);
        assertTrue(Backend.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1));
        // Makes the next searchPerson call fail, which should show the network_exception string as
        // a toast.
        Backend.fail("My&searchPerson");
        search.findViewById(R.id.searchText).performClick();
        assertTrue(Backend.await(() -> app.getString(R.string.network_exception).equals(ShadowToast.getTextOfLatestToast())));
        // Following from the still-shown row after the failed search should keep the one host
        // listed and make its status image visible.
        Backend.reply("My&attention", 0, "关注成功", new JSONObject());
        list.getAdapter().getView(0, null, list).findViewById(R.id.attentionImage).performClick();
        assertTrue(Backend.await(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(android.view.View.VISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.statuImage).getVisibility());
    }

    @Test
    public void aCategoryTappedOfflineLoadsOnceTheRetryIsTappedOnline() throws Exception {
        Backend.reply("Index&live", 0, "ok", new JSONArray());
        MainActivity main = openHome();
        assertTrue(Backend.await(() -> Backend.calls("Index&live").size() == 1));
        // The network state is switched through the ConnectivityManager shadow, and the online
        // value is saved so it can be restored.
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        // Taps category 0 (typeid 3) while offline; idle runs what the tap posted, which is
        // expected to make no Index&live call.
        clickRow(main, R.id.menuGridView, 0);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(cm).setActiveNetworkInfo(online);
        // The Hot fragment sits in the child fragment manager of a top-level fragment, so both
        // levels are searched.
        android.support.v4.app.Fragment hot = null;
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            for (android.support.v4.app.Fragment c : f.getChildFragmentManager().getFragments()) {
                if (c instanceof com.brarador.buddhas.pages.FragmentHot) hot = c;
            }
        }
        // Retrying while online reloads the category tapped offline, so the second call asks for
        // typeid 3 rather than the default 5.
        hot.getView().findViewById(R.id.networkBttn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Backend.await(() -> Backend.calls("Index&live").size() == 2));
        assertEquals(3, Backend.calls("Index&live").get(1).params.getInt("typeid"));
    }
}
