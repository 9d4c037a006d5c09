/*
 * Robolectric tests that drive the practice pages through their real views, then check toasts,
 * texts, started intents and what was sent to the server. Server traffic goes through Backend. A
 * test first sets a reply for each endpoint key as a code, a message and data. It then waits on
 * Backend.await until the page reacts, and reads the sent parameters back with Backend.calls.
 * Before each test, setUp resets Backend and signs in user 7. openTool and next build each page
 * from the intent its predecessor started, so a flow runs page by page in user order.
 */
package com.brarador.buddhas.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brarador.buddhas.App;
import com.brarador.buddhas.AppTestRunner;
import com.brarador.buddhas.Backend;
import com.brarador.buddhas.MainActivity;
import com.brarador.buddhas.R;
import com.brarador.buddhas.UserData;
import com.brarador.buddhas.pages.LoginPage;
import com.brarador.buddhas.pages.RepairBackImagePage;
import com.brarador.buddhas.pages.RepairBackPage;
import com.brarador.buddhas.pages.RepairBookstorePage;
import com.brarador.buddhas.pages.RepairDiaryAddPage;
import com.brarador.buddhas.pages.RepairHeartDiaryPage;
import com.brarador.buddhas.pages.RepairJapaPage;
import com.brarador.buddhas.pages.RepairScriptingPage;
import com.brarador.buddhas.pages.RepairScriptingModifyPage;
import com.brarador.buddhas.pages.RepairScriptingStartPage;
import com.brarador.buddhas.pages.RepairScriptingWaitPage;
import com.brarador.buddhas.utils.PictureUtil;
import com.brarador.buddhas.pages.RepairJapaStartPage;
import com.brarador.buddhas.pages.RepairMeditationMusicPage;
import com.brarador.buddhas.pages.RepairMeditationPage;
import com.brarador.buddhas.pages.RepairMeditationStartPage;
import com.brarador.buddhas.widget.WheelView;
import com.brarador.buddhas.widget.recyclerview.wrapper.GalleryWrappter;
import com.liulishuo.filedownloader.services.FileDownloadService;

import java.io.File;
import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

/** The practice tools from the 修行 tab: mantra counting, dedication and the record. */
@RunWith(AppTestRunner.class)
public class PracticeToolsJobTest {

    /**
     * Runs before every test; mantraTitlesNeedLoginAndAName also calls it mid-test to sign the
     * user back in after a forced logout.
     */
    @Before
    public void setUp() throws Exception {
        // Clears replies and recorded calls left by an earlier test, so the call counts asserted
        // below start from zero.
        Backend.reset();
        ((App) RuntimeEnvironment.getApplication()).setUserData(
                new UserData(7, "u7", "tk", 1, 1, 1, 1, 0, 0, 0, "", "u7", "", "", "", "", "13800000000", "7"));
    }

    /** The 修行 tab, then one of its tool entries; returns the page it opens. */
    static <T extends Activity> T openTool(int entry, Class<T> page) {
        // Builds the main activity through its full lifecycle, so its tabs and click listeners
        // exist before any click.
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Switches to the tab that holds the tool entries; those entries are only looked up after
        // this click.
        main.findViewById(R.id.menu_fifth).performClick();
        // The entry view is looked up by id, so the test waits until the tab has put it in the
        // hierarchy.
        Backend.await(() -> main.findViewById(entry) != null);
        main.findViewById(entry).performClick();
        // Robolectric records the intent instead of launching a page, so the test takes it back
        // and builds the page itself.
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Checking the target class first makes a wrong navigation fail on the class name, not on
        // a cast or a missing view later.
        assertEquals(page.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(page, intent).setup().get();
    }

    /**
     * Follows one step of a flow: takes the last intent that from started, checks it targets page,
     * and builds that page with it, so its extras reach the new page.
     */
    static <T extends Activity> T next(Activity from, Class<T> page) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(page.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(page, intent).setup().get();
    }

    @Test
    public void mantraCountedTo49IsDedicatedAndRecorded() throws Exception {
        // One title with stid 3 makes a one-row list; the dedication text and the record id 42 are
        // read back on later pages.
        Backend.reply("Xiu&songTitleList", 0, "ok", new JSONArray().put(new JSONObject().put("stid", 3).put("uid", 0).put("name", "大悲咒")));
        Backend.reply("Xiu&huiXiangContent", 0, "ok", new JSONObject().put("content", "愿以此功德"));
        Backend.reply("Xiu&record", 0, "ok", new JSONObject().put("rid", 42));
        RepairJapaPage japa = openTool(R.id.japaText, RepairJapaPage.class);
        ListView list = (ListView) japa.findViewById(R.id.japaListView);
        // The adapter is set once the title list arrives, so the wait checks both that it exists
        // and that it holds the single row.
        assertTrue(Backend.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1));
        // A fresh row view is inflated from the adapter and its content area clicked, as a tap on
        // the first list row would do.
        list.getAdapter().getView(0, null, list).findViewById(R.id.vContent).performClick();
        RepairJapaStartPage start = next(japa, RepairJapaStartPage.class);
        assertEquals("大悲咒", ((TextView) start.findViewById(R.id.appTitle)).getText().toString());
        // With a count of 0 the start button only toasts the 49-recitation minimum and opens
        // nothing, so next() below still finds the dedication page.
        start.findViewById(R.id.startText).performClick();
        assertEquals("请持诵达到49次，提交回向", ShadowToast.getTextOfLatestToast());
        // Each wooden-fish tap adds one, so 49 taps bring the counter exactly to the minimum the
        // toast asked for.
        for (int i = 0; i < 49; i++) {
            start.findViewById(R.id.imgWoodFish).performClick();
        }
        assertEquals("49", ((TextView) start.findViewById(R.id.txtJapaNumber)).getText().toString());
        start.findViewById(R.id.startText).performClick();
        RepairBackPage back = next(start, RepairBackPage.class);
        // The dedication text comes from the huiXiangContent reply, so the wait ends only when it
        // has been loaded into the page.
        assertTrue(Backend.await(() -> "愿以此功德".equals(((TextView) back.findViewById(R.id.contentText)).getText().toString())));
        back.findViewById(R.id.commitText).performClick();
        // Committing posts the record and finishes the page; the record parameters are read only
        // after that, so the call is there.
        assertTrue(Backend.await(() -> back.isFinishing()));
        JSONObject record = Backend.calls("Xiu&record").get(0).params;
        // htype 1 here goes with the label 圆满 • 持诵 on the image page, while htype 3 in the other
        // tests goes with 圆满 • 打坐.
        assertEquals(1, record.getInt("htype"));
        assertEquals(3, record.getInt("rtype"));
        assertEquals(49, record.getInt("total_stat"));
        assertEquals("愿以此功德", record.getString("content"));
        // The image page is started by the finished dedication page, carrying the rid 42 that the
        // record reply returned.
        Intent image = shadowOf(back).getNextStartedActivity();
        assertEquals(RepairBackImagePage.class.getName(), image.getComponent().getClassName());
        assertEquals(42, image.getIntExtra("rid", 0));
        // The detail reply is set before the image page is built, because building it triggers the
        // detail request for rid 42.
        Backend.reply("Xiu&huixiangDetail", 0, "ok", new JSONObject().put("title1", "持诵圆满").put("nickname", "u7"));
        Activity done = Robolectric.buildActivity(RepairBackImagePage.class, image).setup().get();
        assertTrue(Backend.await(() -> "持诵圆满".equals(((TextView) done.findViewById(R.id.titleText)).getText().toString())));
        assertEquals("圆满 • 持诵", ((TextView) done.findViewById(R.id.txtBackType)).getText().toString());
        assertEquals("愿以此功德", ((TextView) done.findViewById(R.id.contentText)).getText().toString());
        assertEquals(42, Backend.calls("Xiu&huixiangDetail").get(0).params.getInt("rid"));
    }

    @Test
    public void dedicationImageThatFailsToLoadCannotBeShared() throws Exception {
        // The page is opened directly with rid 42 and htype 3; no reply is set for the detail
        // request.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RepairBackImagePage.class)
                .putExtra("rid", 42).putExtra("htype", 3).putExtra("backWords", "");
        Activity page = Robolectric.buildActivity(RepairBackImagePage.class, intent).setup().get();
        // Without a detail reply the page shows its load-error text, while the type label still
        // comes from the htype extra.
        assertTrue(Backend.await(() -> "数据加载出错,请重试".equals(((TextView) page.findViewById(R.id.dataText)).getText().toString())));
        assertEquals("圆满 • 打坐", ((TextView) page.findViewById(R.id.txtBackType)).getText().toString());
        // Sharing is refused with a toast because no detail data was loaded.
        page.findViewById(R.id.shareBttn).performClick();
        assertEquals("数据出现异常，请重新进入...", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void mantraTitlesNeedLoginAndAName() throws Exception {
        // Code 2 with a re-login message is the reply under test: the page toasts it, clears the
        // stored user and starts the login page for a result.
        Backend.reply("Xiu&songTitleList", 2, "请重新登录", null);
        RepairJapaPage japa = openTool(R.id.japaText, RepairJapaPage.class);
        assertTrue(Backend.await(() -> "请重新登录".equals(ShadowToast.getTextOfLatestToast())));
        assertNull(((App) RuntimeEnvironment.getApplication()).getUserData());
        ShadowActivity.IntentForResult login = shadowOf(japa).getNextStartedActivityForResult();
        assertEquals(LoginPage.class.getName(), login.intent.getComponent().getClassName());
        // Signs user 7 in again and resets Backend, so the replies below replace the failed
        // title-list reply.
        setUp();
        Backend.reply("Xiu&songTitleList", 0, "ok", new JSONArray());
        Backend.reply("Xiu&songTitleAdd", 0, "添加成功", new JSONObject().put("stid", 9).put("uid", 7));
        // Delivering RESULT_OK for the login request makes the page load its titles again, this
        // time getting the empty list set above.
        shadowOf(japa).receiveResult(login.intent, Activity.RESULT_OK, new Intent());
        ListView list = (ListView) japa.findViewById(R.id.japaListView);
        assertTrue(Backend.await(() -> list.getAdapter() != null));
        // The title-bar action opens the dialog for adding a new title.
        japa.findViewById(R.id.appRightText).performClick();
        Dialog add = ShadowDialog.getLatestDialog();
        // An empty name is refused with a toast before any request is sent.
        add.findViewById(R.id.submitText).performClick();
        assertEquals("请输入课诵名称", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.contentEdit)).setText("心经");
        add.findViewById(R.id.submitText).performClick();
        // The added title shows up as a row once the add reply is in, taking the empty list to one
        // row.
        assertTrue(Backend.await(() -> list.getAdapter().getCount() == 1));
        assertEquals("心经", Backend.calls("Xiu&songTitleAdd").get(0).params.getString("name"));
        assertEquals("心经", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.titleText)).getText().toString());
    }

    @Test
    public void leavingTheCountUploadsOnlyFrom49() throws Exception {
        // Opened directly with a name and stid, as the title list would open it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RepairJapaStartPage.class)
                .putExtra("name", "往生咒").putExtra("stid", 4);
        RepairJapaStartPage few = Robolectric.buildActivity(RepairJapaStartPage.class, intent).setup().get();
        // One tap is below 49, so pressing back finishes the page at once without uploading.
        few.findViewById(R.id.imgWoodFish).performClick();
        few.findViewById(R.id.appBack).performClick();
        assertTrue(few.isFinishing());
        RepairJapaStartPage start = Robolectric.buildActivity(RepairJapaStartPage.class, intent).setup().get();
        for (int i = 0; i < 49; i++) {
            start.findViewById(R.id.imgWoodFish).performClick();
        }
        // A failing record reply (code 1) is set before the back press on the 49-count page.
        Backend.reply("Xiu&record", 1, "保存失败", null);
        start.findViewById(R.id.appBack).performClick();
        assertTrue(Backend.await(() -> "保存失败".equals(ShadowToast.getTextOfLatestToast())));
        // After the failed upload the page toasts the message and stays open, so the count can
        // still be sent.
        assertTrue(!start.isFinishing());
        // A second passes before the retry press on the back button.
        Thread.sleep(1000);
        Backend.reply("Xiu&record", 0, "ok", new JSONObject().put("rid", 5));
        start.findViewById(R.id.appBack).performClick();
        assertTrue(Backend.await(() -> start.isFinishing()));
        assertEquals(Activity.RESULT_OK, shadowOf(start).getResultCode());
        // Two record calls in all, both from the 49-count page; the one-tap page above sent none.
        assertEquals(2, Backend.calls("Xiu&record").size());
        assertEquals(49, Backend.calls("Xiu&record").get(1).params.getInt("total_stat"));
    }

    @Test
    public void meditationCountsDownThenGoesToDedication() throws Exception {
        // One background entry with empty picture and sound urls, used to fill the music picker's
        // grid.
        Backend.reply("Xiu&daZuoBackGround", 0, "ok", new JSONArray()
                .put(new JSONObject().put("bgid", 2).put("title", "莲心不染").put("picurl", "").put("mp3url", "")));
        RepairMeditationPage page = openTool(R.id.meditationText, RepairMeditationPage.class);
        // Starting without a chosen duration is refused with a toast.
        page.findViewById(R.id.startText).performClick();
        assertEquals("请选择打坐时间", ShadowToast.getTextOfLatestToast());
        page.findViewById(R.id.timingFrame).performClick();
        Dialog timing = ShadowDialog.getLatestDialog();
        ((WheelView) timing.findViewById(R.id.vWheelSecond)).setSeletion(2);
        timing.findViewById(R.id.saveImage).performClick();
        assertEquals("00:00:02", ((TextView) page.findViewById(R.id.timingText)).getText().toString());
        page.findViewById(R.id.startText).performClick();
        // With a duration but no music chosen, starting is refused with another toast.
        assertEquals("请选择背景音乐", ShadowToast.getTextOfLatestToast());
        page.findViewById(R.id.backgroundMusicFrame).performClick();
        // The music picker is started for a result; the test builds it from that intent and hands
        // its result back below.
        ShadowActivity.IntentForResult pick = shadowOf(page).getNextStartedActivityForResult();
        RepairMeditationMusicPage music = Robolectric.buildActivity(RepairMeditationMusicPage.class, pick.intent).setup().get();
        GridView grid = (GridView) music.findViewById(R.id.gridView);
        assertTrue(Backend.await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1));
        grid.getAdapter().getView(0, null, grid).performClick();
        music.findViewById(R.id.appRightText).performClick();
        // Returns the picker's own result code and intent, so the page shows the chosen entry's
        // title.
        shadowOf(page).receiveResult(pick.intent, shadowOf(music).getResultCode(), shadowOf(music).getResultIntent());
        assertEquals("莲心不染", ((TextView) page.findViewById(R.id.backgroundMusicText)).getText().toString());
        page.findViewById(R.id.startText).performClick();
        // Registers each raw sound with ShadowMediaPlayer as lasting 1000 ms with no preparation
        // delay, before the start page is built, so the players it creates have media info to
        // load.
        for (int raw : new int[]{R.raw.daqing, R.raw.yinqing, R.raw.lianxinburan}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(page, Uri.parse("android.resource://" + page.getPackageName() + "/" + raw)),
                    new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
        RepairMeditationStartPage start = next(page, RepairMeditationStartPage.class);
        assertEquals("00:00:02", ((TextView) start.findViewById(R.id.txtTiming)).getText().toString());
        // Running the main looper 6 seconds on lets the two-second countdown end, after which the
        // page starts the dedication page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        Intent back = shadowOf(start).getNextStartedActivity();
        assertEquals(RepairBackPage.class.getName(), back.getComponent().getClassName());
        // The dedication intent carries htype 3 and the two counted seconds as total_stat.
        assertEquals(3, back.getIntExtra("htype", 0));
        assertEquals(2, back.getIntExtra("total_stat", 0));
    }

    @Test
    public void diaryEntryIsCheckedThenAdded() throws Exception {
        // The diary list comes back empty; the add reply returns the entry the list should gain.
        Backend.reply("Xiu&xinDeList", 0, "ok", new JSONArray());
        Backend.reply("Xiu&xinDeAdd", 0, "发表成功", new JSONObject().put("xid", 11).put("uid", 7)
                .put("content", "今日静坐一炷香，心渐安定。").put("addtime", "2026-12-14"));
        RepairHeartDiaryPage diary = openTool(R.id.diaryText, RepairHeartDiaryPage.class);
        ListView list = (ListView) diary.findViewById(R.id.listView);
        assertTrue(Backend.await(() -> list.getAdapter() != null));
        // An empty list shows the no-diary text.
        assertEquals("暂无心得日记", ((TextView) diary.findViewById(R.id.dataText)).getText().toString());
        diary.findViewById(R.id.addBttn).performClick();
        ShadowActivity.IntentForResult add = shadowOf(diary).getNextStartedActivityForResult();
        RepairDiaryAddPage page = Robolectric.buildActivity(RepairDiaryAddPage.class, add.intent).setup().get();
        EditText content = (EditText) page.findViewById(R.id.contentEdit);
        page.findViewById(R.id.comitBttn).performClick();
        assertEquals("请输入心得日记内容", ShadowToast.getTextOfLatestToast());
        content.setText("心渐安定");
        page.findViewById(R.id.comitBttn).performClick();
        // Four characters are below the ten-character minimum, so the page only toasts and sends
        // nothing, as the zero call count confirms.
        assertEquals("输入心得日记内容小于10字", ShadowToast.getTextOfLatestToast());
        assertEquals(0, Backend.calls("Xiu&xinDeAdd").size());
        // This text is 13 characters, punctuation included, so it passes the minimum.
        content.setText("今日静坐一炷香，心渐安定。");
        page.findViewById(R.id.comitBttn).performClick();
        assertTrue(Backend.await(() -> page.isFinishing()));
        assertEquals("今日静坐一炷香，心渐安定。", Backend.calls("Xiu&xinDeAdd").get(0).params.getString("content"));
        // Handing the add page's result back is what adds the row; the list reply above is empty,
        // so the count of 1 comes from this result.
        shadowOf(diary).receiveResult(add.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void sutraCharacterIsWrittenUploadedAndSaved() throws Exception {
        // The book's text is served at this path, and the bookstore entry's durl points there.
        Backend.serve("/books/jingang.txt", "如是我闻一时佛在舍卫国");
        Backend.reply("Xiu&shuKuList", 0, "ok", new JSONArray().put(new JSONObject().put("bid", 2).put("name", "金刚经")
                .put("dcount", "12").put("durl", App.DOMAIN_PUBLIC + "/books/jingang.txt").put("bstring", "姚秦鸠摩罗什译")));
        // The list holds one sutra with bid 2; the record row has rid 21, rtype 2 and the same
        // name.
        Backend.reply("Xiu&downloadBook", 0, "下载成功", null);
        Backend.reply("Xiu&chaoJingList", 0, "ok", new JSONArray().put(new JSONObject().put("rid", 21).put("rtype", 2)
                .put("rname", "金刚经").put("w_key", -1).put("taskplan", 0).put("cstring", "")));
        Backend.reply("Live&server", 0, "ok", new JSONObject().put("sign", "cos-sign").put("expired", 300));
        Backend.reply("Xiu&chaoJingSave", 0, "ok", null);
        RepairScriptingPage list = openTool(R.id.scriptingText, RepairScriptingPage.class);
        ListView rows = (ListView) list.findViewById(R.id.scriptingListView);
        assertTrue(Backend.await(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1));
        rows.getAdapter().getView(0, null, rows).performClick();
        // The book file is not on disk yet, so tapping the row toasts that it must be downloaded
        // and starts the bookstore.
        assertEquals("经书不存在,请重新下载...", ShadowToast.getTextOfLatestToast());
        // the host's part: the downloader's service, bound when the library asks for it
        Application app = RuntimeEnvironment.getApplication();
        // Registers the downloader's service binder for its component, so that a bindService call
        // for it is answered with this binder.
        Intent bind = new Intent(app, FileDownloadService.SeparateProcessService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(bind.getComponent(),
                Robolectric.buildService(FileDownloadService.SeparateProcessService.class, bind).create().get().onBind(bind));
        Intent toStore = shadowOf(list).getNextStartedActivityForResult().intent;
        RepairBookstorePage store = Robolectric.buildActivity(RepairBookstorePage.class, toStore).setup().get();
        RecyclerView books = (RecyclerView) store.findViewById(R.id.recyclerView);
        // The wait ends once the single book row is shown with its action button enabled.
        assertTrue(Backend.await(() -> books.getChildCount() == 1 && books.getChildAt(0).findViewById(R.id.task_action_btn).isEnabled()));
        TextView download = (TextView) books.getChildAt(0).findViewById(R.id.task_action_btn);
        assertEquals("金刚经", ((TextView) books.getChildAt(0).findViewById(R.id.titleText)).getText().toString());
        assertEquals("下载", download.getText().toString());
        download.performClick();
        // the library hands its callbacks to the main looper 10 ms later: the test moves the looper's clock on
        assertTrue(Backend.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            return Backend.calls("Xiu&downloadBook").size() == 1;
        }));
        // The file name joins the book name with 7, the user id given to UserData in setUp.
        File book = new File(PictureUtil.getSaveFilePath("bookstore/script_write", "金刚经7.txt"));
        assertEquals("如是我闻一时佛在舍卫国", new String(java.nio.file.Files.readAllBytes(book.toPath()), "UTF-8"));
        JSONObject downloaded = Backend.calls("Xiu&downloadBook").get(0).params;
        assertEquals("金刚经", downloaded.getString("rname"));
        assertEquals(2, downloaded.getInt("rtype"));
        // With the file now on disk the same row opens the writing page, passing the file's path
        // as fileUrl.
        rows.getAdapter().getView(0, null, rows).performClick();
        ShadowActivity.IntentForResult open = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(book.getAbsolutePath(), open.intent.getStringExtra("fileUrl"));
        RepairScriptingStartPage start = Robolectric.buildActivity(RepairScriptingStartPage.class, open.intent).setup().get();
        RecyclerView words = (RecyclerView) start.findViewById(R.id.mRecyclerView);
        // The 11 characters of the book get five empty slots on each side, 5 + 11 + 5 = 21 items;
        // the last test shows the same padding on a shorter text.
        assertTrue(Backend.await(() -> words.getAdapter() != null && words.getAdapter().getItemCount() == 21));
        // Asking for the next character before any stroke is drawn is refused with a toast.
        start.findViewById(R.id.nextWordText).performClick();
        assertEquals("请书写经文", ShadowToast.getTextOfLatestToast());
        // Lets real time and then the main looper move on before the stroke is drawn.
        Thread.sleep(1100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View pad = start.findViewById(R.id.signature_pad);
        long t = SystemClock.uptimeMillis();
        // A down, move and up sequence draws one stroke on the signature pad, so the page has
        // handwriting to save.
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 60, 80, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 120, 0));
        start.findViewById(R.id.nextWordText).performClick();
        assertTrue(Backend.await(() -> Backend.calls("Xiu&chaoJingSave").size() == 1));
        JSONObject save = Backend.calls("Xiu&chaoJingSave").get(0).params;
        // rid and bookid come from the record row (21) and the bookstore entry (2); w_name is the
        // first character of the text.
        assertEquals(21, save.getInt("rid"));
        assertEquals(2, save.getInt("bookid"));
        assertEquals("如", save.getString("w_name"));
        // One written character out of eleven is 9 percent when truncated (100 / 11 = 9.09), which
        // is the value this save carries.
        assertEquals(9, save.getInt("taskplan"));
        // The written character is sent as a local file URI.
        assertTrue(save.getString("w_url").startsWith("file:"));
    }

    @Test
    public void longPressedCharacterOpensItsEditPage() throws Exception {
        Activity wait = Robolectric.buildActivity(RepairScriptingWaitPage.class,
                new Intent(RuntimeEnvironment.getApplication(), RepairScriptingWaitPage.class)).setup().get();
        GridView grid = (GridView) wait.findViewById(R.id.gridView);
        // Calls the long-click listener directly for position 3, as a long press on the fourth
        // cell would.
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getAdapter().getView(3, null, grid), 3, 3);
        Intent modify = shadowOf(wait).getNextStartedActivity();
        assertEquals(RepairScriptingModifyPage.class.getName(), modify.getComponent().getClassName());
        // The edit page gets the position as w_key and the cell's adapter item as w_name.
        assertEquals(3, modify.getIntExtra("w_key", -1));
        assertEquals(grid.getAdapter().getItem(3), modify.getStringExtra("w_name"));
    }

    @Test
    public void downloadedSutraStartingWithADigitIsReadAsUtf8() throws Exception {
        // The book file is written beforehand, so the row opens the writing page without a
        // download.
        File book = new File(PictureUtil.getSaveFilePath("bookstore/script_write", "阿弥陀经7.txt"));
        java.nio.file.Files.write(book.toPath(), "1如是我闻".getBytes("UTF-8"));
        Backend.reply("Xiu&chaoJingList", 0, "ok", new JSONArray().put(new JSONObject().put("rid", 22).put("rtype", 3)
                .put("rname", "阿弥陀经").put("w_key", -1).put("taskplan", 0).put("cstring", "")));
        RepairScriptingPage list = openTool(R.id.scriptingText, RepairScriptingPage.class);
        ListView rows = (ListView) list.findViewById(R.id.scriptingListView);
        assertTrue(Backend.await(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1));
        rows.getAdapter().getView(0, null, rows).performClick();
        RepairScriptingStartPage start = Robolectric.buildActivity(RepairScriptingStartPage.class,
                shadowOf(list).getNextStartedActivityForResult().intent).setup().get();
        RecyclerView words = (RecyclerView) start.findViewById(R.id.mRecyclerView);
        assertTrue(Backend.await(() -> words.getAdapter() != null));
        // Five empty slots on each side of the five characters; the leading digit 1 stays a
        // character of its own, and the Chinese text after it is decoded as UTF-8.
        assertEquals("[null, null, null, null, null, 1, 如, 是, 我, 闻, null, null, null, null, null]",
                ((GalleryWrappter<?>) words.getAdapter()).getDatas().toString());
    }
}
