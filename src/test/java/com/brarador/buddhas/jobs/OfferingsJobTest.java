/*
 * Robolectric tests for offering to a temple, driven page by page against the stubbed Backend.
 * SupportSamboPage lists offerings and their sizes, SupportTempleListPage picks a temple,
 * SupportInputDataPage takes the name and prayer and submits, and CozyPromptPage ends the flow.
 * Every reply a page needs is stubbed before that page is built, because pages request their data
 * during setup. Other tests cover refusal codes on the input page, following a temple from the
 * live room, paging the temple list with a touch gesture, and reading a video frame off the main
 * thread.
 */
package com.brarador.buddhas.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brarador.buddhas.App;
import com.brarador.buddhas.AppTestRunner;
import com.brarador.buddhas.Backend;
import com.brarador.buddhas.R;
import com.brarador.buddhas.UserData;
import com.brarador.buddhas.pages.CozyPromptPage;
import com.brarador.buddhas.pages.LoginPage;
import com.brarador.buddhas.pages.SupportInputDataPage;
import com.brarador.buddhas.pages.SupportMyselftDetailsPage;
import com.brarador.buddhas.pages.SupportSamboPage;
import com.brarador.buddhas.pages.SupportTempleListPage;
import com.brarador.buddhas.pages.VoucherCenterPage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Offering to a temple from "我的" → 供养三宝: offering and unit, temple, name and prayer, submit. */
@RunWith(AppTestRunner.class)
public class OfferingsJobTest {
    App app;

    @Before
    public void setUp() throws Exception {
        Backend.reset();
        app = (App) RuntimeEnvironment.getApplication();
        // Location permissions are granted before any page starts, so pages that check them find
        // them held.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // A signed-in user; the expired-session case clears it through the app.
        app.setUserData(new UserData(7, "u7", "tk7", 0, 0, 1, 1, 0, 0, 0, "", "阿难", "", "", "", "", "13800000000", "g7"));
    }

    @Test
    public void offerIncenseToAChosenTemple() throws Exception {
        // One offering with one size (id 11), so the size dialog has a single choice to submit.
        Backend.reply("Faxian&gongyangOne", 0, "ok", new JSONObject().put("gongpin", new JSONArray().put(new JSONObject()
                .put("gongpin_id", 1).put("name", "香").put("popup", "选择规格")
                .put("sizes", new JSONArray().put(new JSONObject().put("size_id", 11).put("numsdays", "1份/天").put("price", 10))))));
        // One temple, id 5.
        Backend.reply("Faxian&gongyangTwo", 0, "ok", new JSONArray().put(new JSONObject().put("id", 5).put("name", "灵隐寺").put("introduction", "")));
        // Input page data: realname prefills the name field, and the chosen size's details come
        // with it.
        Backend.reply("Faxian&gongyangThree", 0, "ok", new JSONObject().put("realname", "张三").put("balance", 100)
                .put("gongpin", new JSONObject().put("size_id", 11).put("name", "香").put("price", 10).put("numsdays", "1份/天")));
        // The gid returned here is forwarded to CozyPromptPage.
        Backend.reply("Faxian&gongyangSubmit", 0, "ok", new JSONObject().put("gid", "G88"));

        SupportSamboPage sambo = Robolectric.buildActivity(SupportSamboPage.class, new Intent(app, SupportSamboPage.class)).setup().get();
        ListView list = sambo.findViewById(R.id.listView);
        // The adapter is set only when the reply lands, so wait for it to exist and hold the one
        // offering.
        assertTrue(Backend.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1));
        list.getAdapter().getView(0, null, list).findViewById(R.id.tributeLayout).performClick();
        // The offering row opens a size dialog; submitting it starts the temple list with the
        // chosen size_id.
        Dialog unit = ShadowDialog.getLatestDialog();
        unit.findViewById(R.id.submitText).performClick();
        Intent toTemples = shadowOf(sambo).getNextStartedActivity();
        assertEquals(11, toTemples.getIntExtra("size_id", 0));

        SupportTempleListPage temples = Robolectric.buildActivity(SupportTempleListPage.class, toTemples).setup().get();
        ListView templeList = temples.findViewById(R.id.listView);
        assertTrue(Backend.await(() -> templeList.getAdapter() != null && templeList.getAdapter().getCount() == 1));
        // Submitting without tapping a temple uses the first one, id 5, as the submit parameters
        // later show.
        temples.findViewById(R.id.commitText).performClick();
        Intent toInput = shadowOf(temples).getNextStartedActivity();
        assertEquals(SupportInputDataPage.class.getName(), toInput.getComponent().getClassName());

        SupportInputDataPage input = Robolectric.buildActivity(SupportInputDataPage.class, toInput).setup().get();
        EditText name = input.findViewById(R.id.nameEdit);
        // Waiting on the prefilled name means gongyangThree has been applied.
        assertTrue(Backend.await(() -> "张三".equals(name.getText().toString())));
        ((EditText) input.findViewById(R.id.contentEdit)).setText("愿众生安乐");
        input.findViewById(R.id.supportText).performClick();
        // Submitting asks for confirmation first; the positive button is what sends
        // gongyangSubmit.
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        assertTrue(Backend.await(() -> shadowOf(input).peekNextStartedActivity() != null));
        Intent toCozy = shadowOf(input).getNextStartedActivity();
        assertEquals(CozyPromptPage.class.getName(), toCozy.getComponent().getClassName());
        // The submit carries the temple and size chosen on earlier pages and the typed prayer as
        // qiyan.
        JSONObject sent = Backend.calls("Faxian&gongyangSubmit").get(0).params;
        assertEquals(5, sent.getInt("temple_id"));
        assertEquals(11, sent.getInt("size_id"));
        assertEquals("愿众生安乐", sent.getString("qiyan"));
        assertEquals("G88", toCozy.getStringExtra("gid"));
    }

    private SupportInputDataPage input(int sizeId) {
        // Builds the input page directly, as if reached from the temple list with temple 5,
        // skipping the first two pages.
        Intent intent = new Intent(app, SupportInputDataPage.class).putExtra("temple_id", 5).putExtra("size_id", sizeId).putExtra("isBackSupport", true);
        return Robolectric.buildActivity(SupportInputDataPage.class, intent).setup().get();
    }

    @Test
    public void submitAsksToTopUpWhenTheBalanceIsShort() throws Exception {
        Backend.reply("Faxian&gongyangThree", 0, "ok", new JSONObject().put("realname", "张三")
                .put("gongpin", new JSONObject().put("size_id", 11).put("name", "香").put("price", 10)));
        // Code 3 on submit is the short-balance reply.
        Backend.reply("Faxian&gongyangSubmit", 3, "余额不足", null);
        SupportInputDataPage page = input(11);
        assertTrue(Backend.await(() -> "张三".equals(((EditText) page.findViewById(R.id.nameEdit)).getText().toString())));
        page.findViewById(R.id.supportText).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        // A dialog showing the server's message appears; its positive button opens
        // VoucherCenterPage to top up.
        assertTrue(Backend.await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.messageText) != null
                && ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.messageText)).getText().toString().contains("余额不足")));
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        assertEquals(VoucherCenterPage.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void changedDataExpiredSessionAndMissingOffering() throws Exception {
        // 1: the offering changed on the server -> back to the offerings list with changeData
        Backend.reply("Faxian&gongyangThree", 1, "供品已变更", null);
        // Code 1 on load finishes the page with a changeData result so the caller reloads, and
        // toasts the server's message.
        SupportInputDataPage changed = input(11);
        assertTrue(Backend.await(changed::isFinishing));
        assertTrue(shadowOf(changed).getResultIntent().getBooleanExtra("changeData", false));
        assertEquals("供品已变更", ShadowToast.getTextOfLatestToast());
        // 2: session expired -> user cleared and LoginPage; no size chosen -> "请选择供品"
        Backend.reply("Faxian&gongyangThree", 2, "请登录", null);
        // Code 2 clears the user and opens LoginPage; with size 0, a later submit is refused with
        // a toast asking to pick an offering.
        SupportInputDataPage expired = input(0);
        assertTrue(Backend.await(() -> app.getUserData() == null));
        assertEquals(LoginPage.class.getName(), shadowOf(expired).getNextStartedActivity().getComponent().getClassName());
        expired.findViewById(R.id.supportText).performClick();
        assertEquals("请选择供品", ShadowToast.getTextOfLatestToast());
        // a failed list request -> the network error text
        Backend.reply("Faxian&gongyangOne", 0, "ok", "not a list");
        Robolectric.buildActivity(SupportSamboPage.class, new Intent(app, SupportSamboPage.class)).setup();
        assertTrue(Backend.await(() -> app.getString(R.string.json_exception).equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void followTheMastersTempleFromTheLiveRoom() throws Exception {
        // is_temple_attention 0 makes the page offer the follow action in its title bar.
        Backend.reply("Faxian&gongyangOne", 0, "ok", new JSONObject().put("is_temple_attention", 0).put("gongpin", new JSONArray()));
        Backend.reply("Faxian&templeAttention", 0, "关注成功", null);
        // temple_id together with comeType 1 is how the live room opens this page.
        Intent fromLive = new Intent(app, SupportSamboPage.class).putExtra("temple_id", 5).putExtra("comeType", 1);
        SupportSamboPage page = Robolectric.buildActivity(SupportSamboPage.class, fromLive).setup().get();
        TextView follow = page.findViewById(R.id.appRightText);
        assertTrue(Backend.await(() -> "关注师父寺院".equals(follow.getText().toString())));
        follow.performClick();
        // After the attention reply the text switches to followed; the request is checked to carry
        // flag 0.
        assertTrue(Backend.await(() -> "已关注".equals(follow.getText().toString())));
        assertEquals(0, Backend.calls("Faxian&templeAttention").get(0).params.getInt("flag"));
    }

    @Test
    public void loadingMoreTemplesKeepsTheChosenTemple() throws Exception {
        // Page 1 of temples holds two entries.
        Backend.reply("Faxian&gongyangTwo", 0, "ok", new JSONArray()
                .put(new JSONObject().put("id", 5).put("name", "灵隐寺").put("introduction", ""))
                .put(new JSONObject().put("id", 6).put("name", "净慈寺").put("introduction", "")));
        SupportTempleListPage temples = Robolectric.buildActivity(SupportTempleListPage.class,
                new Intent(app, SupportTempleListPage.class).putExtra("size_id", 11)).setup().get();
        ListView templeList = temples.findViewById(R.id.listView);
        assertTrue(Backend.await(() -> templeList.getAdapter() != null && templeList.getAdapter().getCount() == 2));
        // The page 2 reply is stubbed before the pull, so the load-more request finds it.
        Backend.reply("Faxian&gongyangTwo", 0, "ok", new JSONArray().put(new JSONObject().put("id", 8).put("name", "法雨寺").put("introduction", "")));
        pullUpAtTheEnd(templeList, temples.findViewById(R.id.refreshLayout));
        // Appended, not replaced: 2 + 1 = 3 rows, and the second request asks for page 2.
        assertTrue(Backend.await(() -> templeList.getAdapter().getCount() == 3));
        assertEquals(2, Backend.calls("Faxian&gongyangTwo").get(1).params.getInt("page"));
        temples.findViewById(R.id.commitText).performClick();
        // The default choice, the first temple id 5, survives the appended page.
        assertEquals(5, shadowOf(temples).getNextStartedActivity().getIntExtra("temple_id", 0));
    }

    /** Scrolls the list to its end, then pulls the refresh layout up, as a user asks for more. */
    static void pullUpAtTheEnd(ListView list, View pull) {
        // Scrolls a screen at a time until the list cannot move further down, capped at 20 steps
        // so a list that never ends cannot hang the test; idling the main looper lets each scroll
        // settle before the next check.
        for (int i = 0; i < 20 && list.canScrollVertically(1); i++) {
            list.scrollListBy(list.getHeight());
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        // All events share one base time, 50 ms apart, so they form a single gesture.
        long t = android.os.SystemClock.uptimeMillis();
        // Down at y 200, then drag up past the top edge to y -200 and release, which the refresh
        // layout reads as a pull-up to load more.
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 200, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 150, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, -200, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, -200, 0));
    }

    @Test
    public void offeringDetailsReadTheVideoFrameOffTheScreenThread() throws Exception {
        String url = "http://127.0.0.1/back.mp4";
        UnreadableVideo video = new UnreadableVideo();
        // Reading this URL's metadata throws UnreadableVideo; the test relies on the page handling
        // it by calling printStackTrace, which records the reading thread.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(url), video);
        // status 2 with a videourl makes the details page read a frame from the video.
        Backend.reply("Faxian&myGongyangDetail", 0, "ok", new JSONObject().put("id", 9).put("title", "香").put("status", 2).put("videourl", url));
        SupportMyselftDetailsPage page = Robolectric.buildActivity(SupportMyselftDetailsPage.class,
                new Intent(app, SupportMyselftDetailsPage.class).putExtra("support_id", 9)).setup().get();
        assertTrue(Backend.await(() -> "香".equals(((TextView) page.findViewById(R.id.nameText)).getText().toString())));
        assertTrue(Backend.await(() -> video.readOn != null));
        // The read must have happened on a thread other than the main one.
        assertNotSame(Looper.getMainLooper().getThread(), video.readOn);
    }

    /** A video whose frame cannot be read; it notes the thread that tried. */
    static class UnreadableVideo extends RuntimeException {
        /**
         * Written by the reading thread and polled by the test thread, hence volatile so the write
         * is seen.
         */
        volatile Thread readOn;

        @Override
        public void printStackTrace() {
            readOn = Thread.currentThread();
        }
    }
}
