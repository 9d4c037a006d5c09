package com.brarador.buddhas.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brarador.buddhas.App;
import com.brarador.buddhas.AppTestRunner;
import com.brarador.buddhas.Backend;
import com.brarador.buddhas.MainActivity;
import com.brarador.buddhas.R;
import com.brarador.buddhas.UserData;
import com.brarador.buddhas.pages.DetailsScriptureReadPage;
import com.brarador.buddhas.tools.ASDownBean;
import com.brarador.buddhas.tools.ASDownService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/** J17: practice content from the practice tab: a scripture is fetched, downloaded and opened in the reader. */
@RunWith(AppTestRunner.class)
public class PracticeContentJobTest {
    static final String BOOK = "第一章 如是我闻\r\n一时佛在舍卫国祇树给孤独园。\r\n第二章 善现启请\r\n尔时长老须菩提在大众中。\r\n";
    MockWebServer files;

    @Before
    public void setUp() throws Exception {
        Backend.reset();
        files = new MockWebServer();
        files.start();
        App app = (App) RuntimeEnvironment.getApplication();
        app.setUserData(new UserData(7, "u7", "tk", 1, 1, 1, 1, 0, 0, 0, "", "u7", "", "", "", "", "13800000000", "7"));
        shadowOf((Application) app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() throws Exception {
        files.shutdown();
    }

    /** Opens the practice tab with one scripture tab whose category holds a text scripture (jingwen_tag 1). */
    FragmentActivity openScriptureTab(int jingwenTag) throws Exception {
        Backend.reply("Xiuxing&indexMenu", 0, "ok", new JSONArray()
                .put(new JSONObject().put("cateid", 3).put("title", "经文").put("attribute", 4).put("isdefault", 1)));
        Backend.reply("Xiuxing&indextop", 0, "ok", new JSONObject().put("big_banner", new JSONArray())
                .put("category", new JSONArray().put(new JSONObject().put("cateid", 31).put("title", "般若").put("content", "经典")
                        .put("postion", new JSONObject().put("id", 5).put("fileid", 88).put("name", "金刚经")
                                .put("picurl", "").put("jingwen_tag", jingwenTag)))));
        FragmentActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.menu_fifth).performClick();
        assertTrue(Backend.await(() -> main.findViewById(R.id.listView) != null
                && ((ListView) main.findViewById(R.id.listView)).getAdapter() != null
                && ((ListView) main.findViewById(R.id.listView)).getAdapter().getCount() > 1));
        return main;
    }

    View firstRow(Activity main) {
        ListView list = (ListView) main.findViewById(R.id.listView);
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("般若", ((TextView) row.findViewById(R.id.titleText)).getText().toString());
        return row;
    }

    /** Runs the download service with the intent the app started it with. */
    static void runStartedService() {
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertNotNull(started);
        assertEquals(ASDownService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(ASDownService.class, started).create().startCommand(0, 1);
    }

    @Test
    public void scriptureIsDownloadedThenRead() throws Exception {
        files.enqueue(new MockResponse().setBody(BOOK));
        files.enqueue(new MockResponse().setBody(BOOK));
        Backend.reply("XiuxingAJ&getJingwen", 0, "ok", new JSONObject().put("jingwen_id", "88").put("jingwen_name", "金刚经")
                .put("jingwen_url", files.url("/jgj.txt").toString()).put("is_collect", 0).put("author", "鸠摩罗什"));
        FragmentActivity main = openScriptureTab(1);
        assertEquals(3, Backend.calls("Xiuxing&indextop").get(0).params.getInt("cateid"));
        firstRow(main).findViewById(R.id.pictureImage).performClick();
        assertTrue(Backend.await(() -> Backend.calls("XiuxingAJ&getJingwen").size() == 1));
        assertEquals(88, Backend.calls("XiuxingAJ&getJingwen").get(0).params.getInt("jingwen_id"));
        assertTrue(Backend.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null));
        runStartedService();
        Intent[] read = new Intent[1];
        assertTrue(Backend.await(() -> (read[0] = shadowOf(main).getNextStartedActivity()) != null));
        assertEquals(DetailsScriptureReadPage.class.getName(), read[0].getComponent().getClassName());
        ASDownBean book = (ASDownBean) read[0].getSerializableExtra("book");
        assertEquals(4, book.downloadState);
        Activity reader = Robolectric.buildActivity(DetailsScriptureReadPage.class, read[0]).setup().get();
        assertEquals("金刚经", ((TextView) reader.findViewById(R.id.titleText)).getText().toString());
        RecyclerView chapters = (RecyclerView) reader.findViewById(R.id.leftRecyclerView);
        assertTrue(Backend.await(() -> chapters.getAdapter().getItemCount() == 2));
        Backend.reply("XiuxingAJ&collect", 0, "收藏成功", null);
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
        Backend.reply("XiuxingAJ&getJingwen", 0, "ok", new JSONObject().put("jingwen_id", "88").put("jingwen_url", "http://x/a.pdf"));
        picture.performClick();
        assertTrue(Backend.await(() -> "文件格式解析错误".equals(ShadowToast.getTextOfLatestToast())));
        Thread.sleep(3100);
        Backend.reply("XiuxingAJ&getJingwen", 2, "请登录", null);
        picture.performClick();
        assertTrue(Backend.await(() -> "请登录".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(null, ((App) RuntimeEnvironment.getApplication()).getUserData());
        assertEquals("com.brarador.buddhas.pages.LoginPage", shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
