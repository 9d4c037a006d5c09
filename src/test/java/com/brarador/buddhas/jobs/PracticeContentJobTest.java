/*
 * Robolectric tests for the practice tab of MainActivity and the pages it opens: scripture
 * download and reading, audio with a floating bar, videos, favourites, a master's page and search.
 * openTab stubs the tab menu and one category, switches to the tab and waits for its list. Each
 * test then stubs further Backend replies before the click or page that sends them. A
 * MockWebServer serves the file bodies that downloads and players fetch, and the download service
 * is run by hand from the intent the app started. Checks wait with Backend.await, since requests
 * finish asynchronously, and assert both screen text and the recorded request parameters.
 */
package com.brarador.buddhas.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brarador.buddhas.App;
import com.brarador.buddhas.AppTestRunner;
import com.brarador.buddhas.Backend;
import com.brarador.buddhas.MainActivity;
import com.brarador.buddhas.MusicService;
import com.brarador.buddhas.R;
import com.brarador.buddhas.UserData;
import com.brarador.buddhas.pages.DetailsScriptureReadPage;
import com.brarador.buddhas.pages.DetailsFigurePage;
import com.brarador.buddhas.pages.DetailsVideoPage;
import com.brarador.buddhas.pages.FigureIntroducePage;
import com.brarador.buddhas.pages.FragmentFifthView;
import com.brarador.buddhas.pages.LoginPage;
import com.brarador.buddhas.pages.MyEnshrinePage;
import com.brarador.buddhas.pages.SearchResourcesPage;
import com.brarador.buddhas.pages.ListScripturePage;
import com.brarador.buddhas.pages.ListVideoPage;
import com.brarador.buddhas.tools.ASDownBean;
import com.brarador.buddhas.tools.ASDownService;
import com.brarador.buddhas.utils.MusicUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/** Practice content from the practice tab: a scripture is fetched, downloaded and opened in the reader. */
@RunWith(AppTestRunner.class)
public class PracticeContentJobTest {
    /**
     * Two chapters, each a heading line followed by one text line, with CRLF endings; the reader
     * is expected to list two chapters from it.
     */
    static final String BOOK = "第一章 如是我闻\r\n一时佛在舍卫国祇树给孤独园。\r\n第二章 善现启请\r\n尔时长老须菩提在大众中。\r\n";
    /**
     * Serves downloaded files; a fresh server is started for each test and shut down after it.
     */
    MockWebServer files;

    @Before
    public void setUp() throws Exception {
        Backend.reset();
        files = new MockWebServer();
        files.start();
        App app = (App) RuntimeEnvironment.getApplication();
        app.setUserData(new UserData(7, "u7", "tk", 1, 1, 1, 1, 0, 0, 0, "", "u7", "", "", "", "", "13800000000", "7"));
        // Storage permissions are granted so the download and reader paths find them held.
        shadowOf((Application) app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() throws Exception {
        // Stops the file server so its port is released between tests.
        files.shutdown();
    }

    /** Opens the practice tab with one scripture tab whose category holds a text scripture (jingwen_tag 1). */
    FragmentActivity openScriptureTab(int jingwenTag) throws Exception {
        // Attribute 4 is the scripture tab.
        return openTab(4, jingwenTag);
    }

    /** The 修行 tab with one resource tab of the given attribute (3 audio, 4 scripture) and one category. */
    FragmentActivity openTab(int attribute, int jingwenTag) throws Exception {
        // One default tab, cateid 3, of the given attribute; the category request is expected to
        // carry that cateid.
        Backend.reply("Xiuxing&indexMenu", 0, "ok", new JSONArray()
                .put(new JSONObject().put("cateid", 3).put("title", "经文").put("attribute", attribute).put("isdefault", 1)));
        // Category 31 features one item whose fileid 88 is what later clicks send on, as
        // jingwen_id, audio_id or figure id.
        Backend.reply("Xiuxing&indextop", 0, "ok", new JSONObject()
                .put("category", new JSONArray().put(new JSONObject().put("cateid", 31).put("title", "般若").put("content", "经典")
                        .put("postion", new JSONObject().put("id", 5).put("fileid", 88).put("name", "金刚经")
                                .put("picurl", "").put("jingwen_tag", jingwenTag)))));
        FragmentActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Switches MainActivity to the practice tab.
        main.findViewById(R.id.menu_fifth).performClick();
        // More than one row, because the category the tests use sits at position 1.
        assertTrue(Backend.await(() -> main.findViewById(R.id.listView) != null
                && ((ListView) main.findViewById(R.id.listView)).getAdapter() != null
                && ((ListView) main.findViewById(R.id.listView)).getAdapter().getCount() > 1));
        return main;
    }

    View firstRow(Activity main) {
        ListView list = (ListView) main.findViewById(R.id.listView);
        // Position 1 is the first category; the title check fails early if rows are laid out
        // differently.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("般若", ((TextView) row.findViewById(R.id.titleText)).getText().toString());
        return row;
    }

    /** Runs the download service with the intent the app started it with. */
    static void runStartedService() {
        // Takes the service start the app requested, checks that it is the download service, and
        // runs it with that same intent; startCommand with start id 1 performs the download.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertNotNull(started);
        assertEquals(ASDownService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(ASDownService.class, started).create().startCommand(0, 1);
    }

    @Test
    public void scriptureIsDownloadedThenRead() throws Exception {
        // MockWebServer answers each queued response once, so two copies are queued for two
        // fetches of the book.
        files.enqueue(new MockResponse().setBody(BOOK));
        files.enqueue(new MockResponse().setBody(BOOK));
        Backend.reply("XiuxingAJ&getJingwen", 0, "ok", new JSONObject().put("jingwen_id", "88").put("jingwen_name", "金刚经")
                .put("jingwen_url", files.url("/jgj.txt").toString()).put("is_collect", 0).put("author", "鸠摩罗什"));
        FragmentActivity main = openScriptureTab(1);
        assertEquals(3, Backend.calls("Xiuxing&indextop").get(0).params.getInt("cateid"));
        firstRow(main).findViewById(R.id.pictureImage).performClick();
        // Clicking the featured picture asks for the scripture with id 88, taken from fileid.
        assertTrue(Backend.await(() -> Backend.calls("XiuxingAJ&getJingwen").size() == 1));
        assertEquals(88, Backend.calls("XiuxingAJ&getJingwen").get(0).params.getInt("jingwen_id"));
        // The reply starts the download service; wait until that start is recorded.
        assertTrue(Backend.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null));
        runStartedService();
        Intent[] read = new Intent[1];
        // A one-slot array lets the lambda keep the intent it takes, since getNextStartedActivity
        // consumes it.
        assertTrue(Backend.await(() -> (read[0] = shadowOf(main).getNextStartedActivity()) != null));
        assertEquals(DetailsScriptureReadPage.class.getName(), read[0].getComponent().getClassName());
        // The downloaded book travels to the reader as a serializable extra.
        ASDownBean book = (ASDownBean) read[0].getSerializableExtra("book");
        assertEquals(4, book.downloadState);
        Activity reader = Robolectric.buildActivity(DetailsScriptureReadPage.class, read[0]).setup().get();
        assertEquals("金刚经", ((TextView) reader.findViewById(R.id.titleText)).getText().toString());
        RecyclerView chapters = (RecyclerView) reader.findViewById(R.id.leftRecyclerView);
        // Two chapter rows, from BOOK's two headings.
        assertTrue(Backend.await(() -> chapters.getAdapter().getItemCount() == 2));
        Backend.reply("XiuxingAJ&collect", 0, "收藏成功", null);
        // Collecting sends type_id 88 and status 1, and the label turns to collected.
        reader.findViewById(R.id.enshrineFrame).performClick();
        assertTrue(Backend.await(() -> "已收藏".equals(((TextView) reader.findViewById(R.id.enshrineText)).getText().toString())));
        JSONObject collect = Backend.calls("XiuxingAJ&collect").get(0).params;
        assertEquals(88, collect.getInt("type_id"));
        assertEquals(1, collect.getInt("status"));
    }

    @Test
    public void scriptureReplyRules() throws Exception {
        FragmentActivity main = openScriptureTab(1);
        View picture = firstRow(main).findViewById(R.id.pictureImage);
        // A pdf URL on a text scripture (tag 1) is refused with a format-error toast.
        Backend.reply("XiuxingAJ&getJingwen", 0, "ok", new JSONObject().put("jingwen_id", "88").put("jingwen_url", "http://x/a.pdf"));
        picture.performClick();
        assertTrue(Backend.await(() -> "文件格式解析错误".equals(ShadowToast.getTextOfLatestToast())));
        // Waits over three seconds before clicking again, so the second click sends its own
        // request.
        Thread.sleep(3100);
        // Code 2 toasts the message, clears the user and opens LoginPage.
        Backend.reply("XiuxingAJ&getJingwen", 2, "请登录", null);
        picture.performClick();
        assertTrue(Backend.await(() -> "请登录".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(null, ((App) RuntimeEnvironment.getApplication()).getUserData());
        assertEquals("com.brarador.buddhas.pages.LoginPage", shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aScriptureThatFailsAfterThePageIsGoneIsDropped() throws Exception {
        FragmentActivity main = openScriptureTab(1);
        View picture = firstRow(main).findViewById(R.id.pictureImage);
        // Makes the request fail; the click shows a loading dialog that is still up when the
        // activity is recreated.
        Backend.fail("XiuxingAJ&getJingwen");
        picture.performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        main.recreate();
        // The failed reply closes the dialog of the gone page, and the request is not sent again.
        assertTrue(Backend.await(() -> !loading.isShowing()));
        assertEquals(1, Backend.calls("XiuxingAJ&getJingwen").size());
    }

    @Test
    public void aRefreshWhoseCategoryLacksItsPositionStillScrolls() throws Exception {
        FragmentActivity main = openScriptureTab(1);
        ListView list = (ListView) main.findViewById(R.id.listView);
        // The refresh reply's category has no postion object, which the page reports as a JSON
        // error.
        Backend.reply("Xiuxing&indextop", 0, "ok", new JSONObject()
                .put("category", new JSONArray().put(new JSONObject().put("cateid", 32).put("title", "净土").put("content", ""))));
        // The list's parent handles the pull-to-refresh gesture.
        View pull = (View) list.getParent();
        long t = android.os.SystemClock.uptimeMillis();
        // Down near the top, then drag down in steps to y 1000 and release: a pull-down refresh.
        pull.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 100, 20, 0));
        pull.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_MOVE, 100, 60, 0));
        pull.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 75, android.view.MotionEvent.ACTION_MOVE, 100, 200, 0));
        pull.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 100, android.view.MotionEvent.ACTION_MOVE, 100, 1000, 0));
        pull.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 150, android.view.MotionEvent.ACTION_UP, 100, 1000, 0));
        assertTrue(Backend.await(() -> app().getString(R.string.json_exception).equals(ShadowToast.getTextOfLatestToast())));
        // Two indextop calls: the tab's first load and the refresh.
        assertEquals(2, Backend.calls("Xiuxing&indextop").size());
        list.scrollListBy(list.getHeight());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // After the failed refresh the list holds one row, and scrolling it runs without error.
        assertEquals(1, list.getCount());
    }

    @Test
    public void scriptureCategoryLoadsItsSortOrderAndTabsFirst() throws Exception {
        FragmentActivity main = openScriptureTab(1);
        // A tap on the row itself opens the scripture list for category 31.
        firstRow(main).performClick();
        Intent listIntent = shadowOf(main).getNextStartedActivity();
        Backend.reply("XiuxingAJ&jingwenList", 0, "ok", new JSONObject()
                .put("orderList", new JSONArray().put(new JSONObject().put("order_id", 2).put("name", "最热")))
                .put("categoryList", new JSONArray().put(new JSONObject().put("id", 311).put("title", "金刚部")))
                .put("jingwenList", new JSONArray().put(new JSONObject().put("jingwen_id", 88).put("jingwen_name", "金刚经"))));
        Activity list = Robolectric.buildActivity(ListScripturePage.class, listIntent).setup().get();
        assertTrue(Backend.await(() -> list.findViewById(R.id.listView) != null
                && ((ListView) list.findViewById(R.id.listView)).getAdapter() != null
                && ((ListView) list.findViewById(R.id.listView)).getAdapter().getCount() == 1));
        // The list page first asks with category id 31, whose reply brings the orders and
        // sub-categories.
        assertEquals(31, Backend.calls("XiuxingAJ&jingwenList").get(0).params.getInt("type_id"));
        // It then asks again for page 1 with the first sub-category 311 and the first order 2,
        // whose name appears as the sort label.
        JSONObject page = Backend.calls("XiuxingAJ&jingwenList").get(1).params;
        assertEquals(311, page.getInt("type_id"));
        assertEquals(2, page.getInt("order"));
        assertEquals(1, page.getInt("page"));
        assertEquals("最热", ((TextView) list.findViewById(R.id.statuText)).getText().toString());
    }

    @Test
    public void audioPlaysWithTheFloatingBar() throws Exception {
        String url = serveAudio("88");
        // Audio tab (attribute 3), with jingwen_tag 0.
        FragmentActivity main = openTab(3, 0);
        firstRow(main).findViewById(R.id.pictureImage).performClick();
        // Playback data is set once getAudio has answered; audio_id is the fileid sent as a
        // string.
        assertTrue(Backend.await(() -> MusicUtils.getIntance().getMusicData() != null
                && url.equals(MusicUtils.getIntance().getMusicData().file_url)));
        assertEquals("88", Backend.calls("XiuxingAJ&getAudio").get(0).params.getString("audio_id"));
        // The floating bar is attached while the audio plays.
        assertTrue(MusicUtils.getIntance().getmDesktopLayout().isAttachedToWindow());
    }

    @Test
    public void videoOpensFromItsCategoryAndPlaysAfterTheDataWarning() throws Exception {
        String url = files.url("/tanjing.mp4").toString();
        // The media player shadow knows this URL: 60000 ms long, prepared with no delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
        // The video list reply has only a big banner, video 77.
        Backend.reply("Xiuxing&videoList", 0, "ok", new JSONObject().put("tags", new JSONArray()).put("order", new JSONArray())
                .put("list", new JSONArray()).put("big_banner", new JSONObject().put("bid", 1).put("fileid", 77).put("title", "坛经讲记")));
        Backend.reply("Xiuxing&videoDetail", 0, "ok", new JSONObject().put("vid", 77).put("title", "坛经讲记").put("video_url", url)
                .put("views_desc", "100次播放").put("isFavorites", 0).put("palySet", new JSONArray()));
        FragmentActivity main = openTab(2, 0);
        ListView list = (ListView) main.findViewById(R.id.listView);
        // The last row's left part opens the video list for category 31.
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).findViewById(R.id.leftLayout).performClick();
        Intent listIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(31, listIntent.getIntExtra("cateid", 0));
        Activity videos = Robolectric.buildActivity(ListVideoPage.class, listIntent).setup().get();
        assertTrue(Backend.await(() -> "坛经讲记".equals(((TextView) videos.findViewById(R.id.titleText)).getText().toString())));
        // The banner opens DetailsVideoPage with vid 77.
        videos.findViewById(R.id.videoFrame).performClick();
        Activity details = Robolectric.buildActivity(DetailsVideoPage.class, shadowOf(videos).getNextStartedActivity()).setup().get();
        assertTrue(Backend.await(() -> "坛经讲记".equals(((TextView) details.findViewById(R.id.nameText)).getText().toString())));
        assertEquals(77, Backend.calls("Xiuxing&videoDetail").get(0).params.getInt("vid"));
        // A mobile-data warning dialog appears; its positive button starts playback, awaited
        // through the player's state.
        Dialog warning = ShadowDialog.getLatestDialog();
        assertEquals("施主，观看视频可能会消耗较多流量\n建议您使用无线网络观看",
                ((TextView) warning.findViewById(R.id.messageText)).getText().toString());
        warning.findViewById(R.id.positiveBttn).performClick();
        JCVideoPlayerStandard player = (JCVideoPlayerStandard) details.findViewById(R.id.videoplayerStandard);
        assertTrue(Backend.await(() -> player.currentState == 2));
    }

    @Test
    public void favouritesNeedLoginAndCanBeCancelled() throws Exception {
        FragmentActivity main = openScriptureTab(1);
        View favourites = practiceView(main).findViewById(R.id.shareImage);
        ((App) app()).setUserData(null);
        // Signed out, the favourites button opens LoginPage.
        favourites.performClick();
        assertEquals(LoginPage.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Re-running setUp resets Backend and signs the user back in before the second click.
        setUp();
        // MyEnshrinePage loads a tab list, then the favourites of its default tab.
        Backend.reply("Xiuxing&myFavoritesColumn", 0, "ok", new JSONArray()
                .put(new JSONObject().put("cateid", 4).put("title", "经文").put("attribute", 4).put("isdefault", 1)));
        Backend.reply("Xiuxing&myFavoritesList", 0, "ok", new JSONArray().put(new JSONObject().put("jingwen_id", 88)
                .put("jingwen_name", "金刚经").put("author", "鸠摩罗什").put("jingwen_tag", 1)));
        // The reply to the cancel request.
        Backend.reply("XiuxingAJ&collect", 0, "已取消", null);
        favourites.performClick();
        Intent mine = shadowOf(main).getNextStartedActivity();
        assertEquals(MyEnshrinePage.class.getName(), mine.getComponent().getClassName());
        FragmentActivity page = Robolectric.buildActivity(MyEnshrinePage.class, mine).setup().get();
        assertTrue(Backend.await(() -> page.findViewById(R.id.listView) != null
                && ((ListView) page.findViewById(R.id.listView)).getAdapter() != null
                && ((ListView) page.findViewById(R.id.listView)).getAdapter().getCount() == 1));
        ListView list = (ListView) page.findViewById(R.id.listView);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("金刚经", ((TextView) row.findViewById(R.id.nameText)).getText().toString());
        // Cancelling asks for confirmation; after the reply the row is removed, and the request
        // sends type 4, type_id 88 and status 0.
        row.findViewById(R.id.cancelText).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("是否确定取消收藏", ((TextView) confirm.findViewById(R.id.messageText)).getText().toString());
        confirm.findViewById(R.id.positiveBttn).performClick();
        assertTrue(Backend.await(() -> list.getAdapter().getCount() == 0));
        JSONObject cancel = Backend.calls("XiuxingAJ&collect").get(0).params;
        assertEquals(88, cancel.getInt("type_id"));
        assertEquals(4, cancel.getInt("type"));
        assertEquals(0, cancel.getInt("status"));
    }

    @Test
    public void masterOpensWithHisTalks() throws Exception {
        Backend.reply("Xiuxing&peopleDetail", 0, "ok", new JSONObject().put("name", "虚云老和尚").put("content", "禅宗泰斗").put("picurl", ""));
        Backend.reply("Xiuxing&peopleDetailList", 0, "ok", new JSONArray().put(new JSONObject().put("vid", 77).put("title", "参禅要旨")));
        // Tab of attribute 1; the featured picture opens DetailsFigurePage with id 88.
        FragmentActivity main = openTab(1, 0);
        firstRow(main).findViewById(R.id.pictureImage).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(88, intent.getIntExtra("id", 0));
        Activity master = Robolectric.buildActivity(DetailsFigurePage.class, intent).setup().get();
        ListView talks = (ListView) master.findViewById(R.id.listView);
        assertTrue(Backend.await(() -> talks.getAdapter().getCount() == 1
                && "虚云老和尚".equals(((TextView) master.findViewById(R.id.nameText)).getText().toString())));
        // A talk opens with its vid, and the description text opens FigureIntroducePage.
        talks.performItemClick(talks.getAdapter().getView(0, null, talks), 0, 0);
        assertEquals(77, shadowOf(master).getNextStartedActivity().getIntExtra("vid", 0));
        master.findViewById(R.id.contentText).performClick();
        assertEquals(FigureIntroducePage.class.getName(), shadowOf(master).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void searchChecksTheWordsAndOpensAResult() throws Exception {
        FragmentActivity main = openScriptureTab(1);
        // In the practice view, appBack is the control that starts the search page.
        practiceView(main).findViewById(R.id.appBack).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchResourcesPage.class.getName(), intent.getComponent().getClassName());
        Activity search = Robolectric.buildActivity(SearchResourcesPage.class, intent).setup().get();
        // Empty words give a toast and no request.
        search.findViewById(R.id.searchText).performClick();
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
        ((TextView) search.findViewById(R.id.wordsText)).setText("坛经");
        search.findViewById(R.id.searchText).performClick();
        // The first real search finds no stubbed reply and toasts Backend's no-reply message, so
        // the stubbed search below is the second call.
        assertTrue(Backend.await(() -> "no reply for Xiuxing&search".equals(ShadowToast.getTextOfLatestToast())));
        Backend.reply("Xiuxing&search", 0, "ok", new JSONArray().put(new JSONObject().put("id", 77).put("attribute", 2).put("title", "坛经讲记")));
        search.findViewById(R.id.searchText).performClick();
        ListView list = (ListView) search.findViewById(R.id.listView);
        assertTrue(Backend.await(() -> list.getAdapter().getCount() == 1));
        // The keyword is sent as typed.
        assertEquals("坛经", Backend.calls("Xiuxing&search").get(1).params.getString("keyword"));
        // Attribute 2 opens DetailsVideoPage with the hit's id as vid.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent video = shadowOf(search).getNextStartedActivity();
        assertEquals(DetailsVideoPage.class.getName(), video.getComponent().getClassName());
        assertEquals(77, video.getIntExtra("vid", 0));
    }

    @Test
    public void searchPlaysAnAudioResult() throws Exception {
        String url = serveAudio("66");
        // An attribute 3 hit is played rather than opened, through getAudio with id 66.
        Backend.reply("Xiuxing&search", 0, "ok", new JSONArray().put(new JSONObject().put("id", 66).put("attribute", 3).put("title", "大悲咒")));
        // Built directly, without going through the practice tab.
        Activity search = Robolectric.buildActivity(SearchResourcesPage.class, new Intent(app(), SearchResourcesPage.class)).setup().get();
        ((TextView) search.findViewById(R.id.wordsText)).setText("大悲");
        search.findViewById(R.id.searchText).performClick();
        ListView list = (ListView) search.findViewById(R.id.listView);
        assertTrue(Backend.await(() -> list.getAdapter().getCount() == 1));
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertTrue(Backend.await(() -> MusicUtils.getIntance().getMusicData() != null
                && url.equals(MusicUtils.getIntance().getMusicData().file_url)));
        assertEquals("66", Backend.calls("XiuxingAJ&getAudio").get(0).params.getString("audio_id"));
    }

    /** Binds the music service and serves track id (大悲咒) through getAudio; returns its address. */
    String serveAudio(String id) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Overlay permission lets the floating bar attach.
        ShadowSettings.setCanDrawOverlays(true);
        MusicService service = Robolectric.buildService(MusicService.class).create().get();
        // Binding to MusicService hands out this service's binder, so the app talks to a real
        // service instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class), service.onBind(null));
        String url = files.url("/dabei.mp3").toString();
        // 60000 ms long, no prepare delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
        Backend.reply("XiuxingAJ&getAudio", 0, "ok", new JSONObject().put("audio_id", id).put("audio_url", url)
                .put("audio_name", "大悲咒").put("audio_time", "60"));
        return url;
    }

    static View practiceView(FragmentActivity main) {
        // Returns the view of the first FragmentFifthView, or null when none is attached.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof FragmentFifthView) return f.getView();
        }
        return null;
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    @Test
    public void loadingMoreOfTheFirstVideoTagAsksForTheNextPage() throws Exception {
        JSONArray page1 = new JSONArray();
        // Page 1 holds two videos, vids 1 and 2.
        for (int vid = 1; vid <= 2; vid++) {
            page1.put(new JSONObject().put("vid", vid).put("title", "讲记" + vid).put("cover_url", "").put("views", "10"));
        }
        // One tag (cateid 5) and one order; the page loads once on start.
        Backend.reply("Xiuxing&videoList", 0, "ok", new JSONObject().put("list", page1)
                .put("tags", new JSONArray().put(new JSONObject().put("cateid", 5).put("title", "开示")))
                .put("order", new JSONArray().put(new JSONObject().put("oid", 1).put("title", "最新"))));
        Intent open = new Intent(app(), ListVideoPage.class).putExtra("title", "视频").putExtra("cateid", 31);
        Activity videos = Robolectric.buildActivity(ListVideoPage.class, open).setup().get();
        assertTrue(Backend.await(() -> videos.findViewById(R.id.gridView) != null
                && ((android.widget.GridView) videos.findViewById(R.id.gridView)).getAdapter() != null));
        assertEquals(1, Backend.calls("Xiuxing&videoList").size());

        android.widget.GridView grid = videos.findViewById(R.id.gridView);
        // Scrolls the grid to its end in 100-pixel steps, at most 20 times, idling the looper
        // after each.
        for (int i = 0; i < 20 && grid.canScrollVertically(1); i++) {
            grid.scrollListBy(100);
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        View pull = videos.findViewById(R.id.refreshLayout);
        long t = android.os.SystemClock.uptimeMillis();
        // Drag up from y 20 to -1000 and release: a pull-up that asks for the next page.
        pull.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 100, 20, 0));
        pull.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_MOVE, 100, -20, 0));
        pull.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 100, android.view.MotionEvent.ACTION_MOVE, 100, -1000, 0));
        pull.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 150, android.view.MotionEvent.ACTION_UP, 100, -1000, 0));
        assertTrue(Backend.await(() -> Backend.calls("Xiuxing&videoList").size() == 2));
        // The second request asks for page 2.
        assertEquals(2, Backend.calls("Xiuxing&videoList").get(1).params.getInt("page"));
    }
}
