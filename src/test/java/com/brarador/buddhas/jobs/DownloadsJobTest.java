/*
 * Drives the 我的下载 page and its download service against files served by MockWebServer. pausedBook
 * writes a paused scripture record pointing at the server, and openLoaderPage reaches MyLoaderPage
 * from the 我的 tab. runServiceCommands passes every startService intent the app issued to a single
 * ASDownService; the tests call it after each click that should start or stop a download. Progress
 * is read back from ASDBHelper's in-progress list (getAllLoaderBook) and kept list
 * (getAllBookLocal). Backend.await waits for those and the page's list to change.
 */
package com.brarador.buddhas.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.brarador.buddhas.App;
import com.brarador.buddhas.AppTestRunner;
import com.brarador.buddhas.Backend;
import com.brarador.buddhas.MainActivity;
import com.brarador.buddhas.R;
import com.brarador.buddhas.UserData;
import com.brarador.buddhas.pages.DetailsScriptureReadPage;
import com.brarador.buddhas.pages.LoginPage;
import com.brarador.buddhas.pages.MyLoaderPage;
import com.brarador.buddhas.tools.ASDBHelper;
import com.brarador.buddhas.tools.ASDataUtil;
import com.brarador.buddhas.tools.ASDownBean;
import com.brarador.buddhas.tools.ASDownService;

import java.io.File;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/** "我的下载" from the 我的 tab: in-progress scriptures resume, pause, delete; a kept scripture opens in the reader. */
@RunWith(AppTestRunner.class)
public class DownloadsJobTest {
    /**
     * The downloaded file's length is compared against this text's byte count.
     */
    static final String BOOK = "第一章 法会因由\r\n如是我闻。\r\n";
    MockWebServer files;
    /**
     * Built on the first service intent and reused; JUnit makes a new test instance per method, so
     * each test starts with none.
     */
    ServiceController<ASDownService> service;

    @Before
    public void setUp() throws Exception {
        Backend.reset();
        // Started before pausedBook, which needs files.url to build the download address.
        files = new MockWebServer();
        files.start();
        ((App) RuntimeEnvironment.getApplication()).setUserData(
                new UserData(7, "u7", "tk", 1, 1, 1, 1, 0, 0, 0, "", "u7", "", "", "", "", "13800000000", "7"));
    }

    @After
    public void tearDown() throws Exception {
        files.shutdown();
    }

    /** A scripture download as the service leaves it in bookdownload after a pause. */
    ASDownBean pausedBook(String id, String name) {
        ASDownBean bean = new ASDownBean();
        bean.file_id = id;
        bean.file_type = 2;
        bean.file_name = name;
        bean.extname = "txt";
        bean.file_url = files.url("/" + id + ".txt").toString();
        // downloadState 3 is the paused state the pause-all test waits to see again.
        bean.downloadState = 3;
        // Stored through ASDataUtil.insertDown so the page lists it among downloads in progress.
        ASDataUtil.insertDown(RuntimeEnvironment.getApplication(), bean);
        return bean;
    }

    /** 我的 tab, then 我的下载. */
    Activity openLoaderPage() {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.menu_more).performClick();
        // The wait's result is not asserted; if the entry never appears, findViewById below
        // returns null and the click throws.
        Backend.await(() -> main.findViewById(R.id.loaderFrame) != null);
        main.findViewById(R.id.loaderFrame).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(MyLoaderPage.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(MyLoaderPage.class, intent).setup().get();
    }

    /** Hands every intent the app started the download service with to one running service. */
    void runServiceCommands() {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            assertEquals(ASDownService.class.getName(), intent.getComponent().getClassName());
            if (service == null) {
                // Created once with the first intent so later commands reach the same instance;
                // every command is sent with flags 0 and start id 1.
                service = Robolectric.buildService(ASDownService.class, intent).create();
            }
            service.withIntent(intent).startCommand(0, 1);
        }
    }

    /**
     * Both lookups match on file_name: inProgress looks only at the in-progress table, while local
     * returns the first kept entry or null.
     */
    static boolean inProgress(String name) {
        for (ASDownBean b : ASDBHelper.getInstance().getAllLoaderBook()) {
            if (name.equals(b.file_name)) return true;
        }
        return false;
    }

    static ASDownBean local(String name) {
        for (ASDownBean b : ASDBHelper.getInstance().getAllBookLocal()) {
            if (name.equals(b.file_name)) return b;
        }
        return null;
    }

    @Test
    public void pausedScriptureResumesAndFinishes() throws Exception {
        files.enqueue(new MockResponse().setBody(BOOK));
        files.enqueue(new MockResponse().setBody(BOOK));
        pausedBook("501", "心经");
        Activity page = openLoaderPage();
        // Opening the page shows a data-usage warning first; the test confirms its positive button
        // dismisses it before the lists are used.
        Dialog warning = ShadowDialog.getLatestDialog();
        assertEquals("施主，下载可能会消耗较多流量\n建议您使用无线网络下载",
                ((TextView) warning.findViewById(R.id.messageText)).getText().toString());
        warning.findViewById(R.id.positiveBttn).performClick();
        assertTrue(!warning.isShowing());
        // The two frames switch to the in-progress scripture list, which shows the one paused
        // record.
        page.findViewById(R.id.underwayFrame).performClick();
        page.findViewById(R.id.underwaySFrame).performClick();
        ListView underway = (ListView) page.findViewById(R.id.underwaySListview);
        assertEquals(1, underway.getAdapter().getCount());
        // Delivers the service starts the page has requested; the paused book is then expected to
        // finish, move to the kept table and leave the list.
        runServiceCommands();
        assertTrue(Backend.await(() -> local("心经") != null));
        // The saved file must be exactly as long as BOOK, so a partial or repeated write would
        // fail here.
        assertEquals(BOOK.getBytes().length, new File(local("心经").local_path).length());
        assertTrue(!inProgress("心经"));
        assertTrue(Backend.await(() -> underway.getAdapter().getCount() == 0));
    }

    @Test
    public void pauseAllThenDeleteADownload() throws Exception {
        files.enqueue(new MockResponse().setBody(new okio.Buffer().write(new byte[40000])));
        // The second body is throttled to 2000 bytes per second, so its 40000 bytes take about 20
        // seconds, which keeps a download running while pause-all is clicked.
        files.enqueue(new MockResponse().setBody(new okio.Buffer().write(new byte[40000])).throttleBody(2000, 1, java.util.concurrent.TimeUnit.SECONDS));
        pausedBook("502", "楞严经");
        Activity page = openLoaderPage();
        page.findViewById(R.id.underwayFrame).performClick();
        page.findViewById(R.id.underwaySFrame).performClick();
        runServiceCommands();
        ListView underway = (ListView) page.findViewById(R.id.underwaySListview);
        // getView builds a fresh row for position 0, and its loaderText reads 正在下载 while the
        // download runs.
        assertTrue(Backend.await(() -> "正在下载".equals(((TextView) underway.getAdapter().getView(0, null, underway)
                .findViewById(R.id.loaderText)).getText().toString())));
        TextView all = (TextView) page.findViewById(R.id.statusSText);
        // Pausing all flips the label to 全部开始. The pause only takes effect after
        // runServiceCommands, when the record returns to state 3 and the row reads 继续下载.
        all.performClick();
        assertEquals("全部开始", all.getText().toString());
        runServiceCommands();
        assertTrue(Backend.await(() -> ASDBHelper.getInstance().getAllLoaderBook().get(0).downloadState == 3));
        assertTrue(Backend.await(() -> "继续下载".equals(((TextView) underway.getAdapter().getView(0, null, underway)
                .findViewById(R.id.loaderText)).getText().toString())));
        underway.getAdapter().getView(0, null, underway).findViewById(R.id.deleteImage).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("确定删除此经文？", ((TextView) confirm.findViewById(R.id.messageText)).getText().toString());
        // Confirming removes the row and the in-progress record; the last runServiceCommands
        // delivers any command the delete issued.
        confirm.findViewById(R.id.positiveBttn).performClick();
        assertEquals(0, underway.getAdapter().getCount());
        assertTrue(!inProgress("楞严经"));
        runServiceCommands();
    }

    @Test
    public void keptScriptureOpensInTheReader() throws Exception {
        // A kept scripture is set up by hand: the file is written into the app's files dir, saved
        // as local, then marked is_loader 1 so it shows in the finished list.
        ASDownBean kept = new ASDownBean();
        kept.file_id = "503";
        kept.file_type = 2;
        kept.file_name = "药师经";
        kept.file_url = "http://127.0.0.1/503.txt";
        kept.local_path = new File(RuntimeEnvironment.getApplication().getFilesDir(), "503.txt").getPath();
        java.nio.file.Files.write(new File(kept.local_path).toPath(), BOOK.getBytes("UTF-8"));
        ASDBHelper.getInstance().saveBookLocal(kept);
        kept.is_loader = 1;
        ASDBHelper.getInstance().updateBookLoadState(kept);
        Activity page = openLoaderPage();
        page.findViewById(R.id.alreadSFrame).performClick();
        ListView done = (ListView) page.findViewById(R.id.alreadSListview);
        assertEquals(1, done.getAdapter().getCount());
        Backend.reply("XiuxingAJ&getJingwen", 0, "ok", new JSONObject().put("jingwen_id", "503").put("is_collect", 1));
        // Clicking a kept scripture requests getJingwen with its id and opens
        // DetailsScriptureReadPage with the bean, whose is_collect is taken from the reply.
        done.performItemClick(done.getChildAt(0), 0, 0);
        Intent[] read = new Intent[1];
        assertTrue(Backend.await(() -> (read[0] = shadowOf(page).getNextStartedActivity()) != null));
        assertEquals(DetailsScriptureReadPage.class.getName(), read[0].getComponent().getClassName());
        assertEquals(503 + "", Backend.calls("XiuxingAJ&getJingwen").get(0).params.getString("jingwen_id"));
        assertEquals(1, ((ASDownBean) read[0].getSerializableExtra("book")).is_collect);
        Thread.sleep(3100);
        // A second click with reply code 2 ends the session: the message is toasted, the user data
        // cleared and LoginPage opened.
        Backend.reply("XiuxingAJ&getJingwen", 2, "登录已过期", null);
        done.performItemClick(done.getChildAt(0), 0, 0);
        assertTrue(Backend.await(() -> "登录已过期".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(null, ((App) RuntimeEnvironment.getApplication()).getUserData());
        assertEquals(LoginPage.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }
}
