/*
 * Drives the worship flow and the Buddhist calendar through Robolectric activities against a
 * scripted Backend. Each test queues replies for named actions such as "Gift&myTribute", builds a
 * page, clicks its views, and checks both the screen and the parameters of each recorded request.
 * Checks that depend on a reply poll with Backend.await instead of asserting at once, because the
 * views and results they look for appear only after the reply is handled. Pages are chained by
 * hand: the intent one page starts is read from its shadow and used to build the next page, and
 * results go back through receiveResult.
 */
package com.brarador.buddhas.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.brarador.buddhas.App;
import com.brarador.buddhas.AppTestRunner;
import com.brarador.buddhas.Backend;
import com.brarador.buddhas.R;
import com.brarador.buddhas.UserData;
import com.brarador.buddhas.pages.BuddhistCalendarPage;
import com.brarador.buddhas.pages.LoginPage;
import com.brarador.buddhas.pages.PleaseBuddhas;
import com.brarador.buddhas.pages.TributePage;
import com.brarador.buddhas.pages.VenerateBuddhasPage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Worship (礼佛) from the practice tab's entry, and the Buddhist calendar from "我的". */
@RunWith(AppTestRunner.class)
public class WorshipJobTest {
    App app;

    @Before
    public void setUp() throws Exception {
        // The tests count recorded calls from index 0 and by size, which holds only if nothing
        // from an earlier test is still recorded.
        Backend.reset();
        app = (App) RuntimeEnvironment.getApplication();
        // The second test waits for getUserData() to turn null after a status-2 reply, so the user
        // set here must be non-null.
        app.setUserData(new UserData(7, "u7", "tk7", 0, 0, 1, 1, 0, 0, 0, "", "阿难", "", "", "", "", "13800000000", "g7"));
    }

    /**
     * Shared by the three altar tests; it builds the page through its full lifecycle with the
     * extra "type" set to 1.
     */
    private VenerateBuddhasPage venerate() {
        return Robolectric.buildActivity(VenerateBuddhasPage.class, new Intent(app, VenerateBuddhasPage.class).putExtra("type", 1)).setup().get();
    }

    @Test
    public void chooseABuddhaThenOfferFlowers() throws Exception {
        // myTribute answers with no records, so the altar starts with no Buddha; tributeList and
        // addTribute are queued now for the PleaseBuddhas page opened below.
        Backend.reply("Gift&myTribute", 0, "ok", new JSONArray());
        Backend.reply("Gift&tributeList", 0, "ok", new JSONArray().put(new JSONObject().put("id", 3).put("title", "释迦牟尼佛").put("price", "0")));
        Backend.reply("Gift&addTribute", 0, "ok", new JSONObject().put("id", 7).put("typeid", 1).put("lifoid", 3).put("endtime", "0"));
        VenerateBuddhasPage altar = venerate();
        // The image exists only once the reply is handled, so the click waits for it.
        assertTrue(Backend.await(() -> altar.findViewById(R.id.buddhaImage) != null));
        altar.findViewById(R.id.buddhaImage).performClick();
        Intent toPlease = shadowOf(altar).getNextStartedActivity();
        // Choosing a Buddha sends typeid 1, against 6 for the flower slot checked later.
        assertEquals(1, toPlease.getIntExtra("typeid", 0));
        PleaseBuddhas please = Robolectric.buildActivity(PleaseBuddhas.class, toPlease).setup().get();
        assertTrue(Backend.await(() -> please.findViewById(R.id.buttonText) != null));
        please.findViewById(R.id.buttonText).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveFrame).performClick();
        // The page should finish once addTribute succeeds; lifoid 3 in that request is the id of
        // the only tributeList entry.
        assertTrue(Backend.await(please::isFinishing));
        assertEquals(3, Backend.calls("Gift&addTribute").get(0).params.getInt("lifoid"));

        // Replies for the refresh: the altar now holds record 7 for Buddha 3 with an empty
        // offering list, and the offering list is one lotus priced "5".
        Backend.reply("Gift&myTribute", 0, "ok", new JSONArray().put(new JSONObject()
                .put("id", 7).put("lifoid", 3).put("typeid", 1).put("title", "释迦牟尼佛").put("list", new JSONArray())));
        Backend.reply("Gift&tributeList", 0, "ok", new JSONArray().put(new JSONObject().put("id", 21).put("title", "莲花").put("price", "5")));
        // Returns the PleaseBuddhas result to the altar, which should then ask myTribute again.
        shadowOf(altar).receiveResult(toPlease, Activity.RESULT_OK, shadowOf(please).getResultIntent());
        // Clicking before the second myTribute call and the hidden loadImage would act on the
        // altar's earlier state.
        assertTrue(Backend.await(() -> Backend.calls("Gift&myTribute").size() == 2 && altar.findViewById(R.id.loadImage).getVisibility() == View.GONE));
        altar.findViewById(R.id.flowerLeftImage).performClick();
        Intent toTribute = shadowOf(altar).getNextStartedActivity();
        assertEquals(6, toTribute.getIntExtra("typeid", 0));

        TributePage tribute = Robolectric.buildActivity(TributePage.class, toTribute).setup().get();
        ListView list = tribute.findViewById(R.id.listView);
        assertTrue(Backend.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1));
        // getView builds a new row that is not attached to the list, so the click goes straight to
        // that row's view.
        list.getAdapter().getView(0, null, list).findViewById(R.id.tributeFrame).performClick();
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.messageText);
        // The price "5" shows in the paid wording; a price "0" gives the other wording, checked in
        // the second test.
        assertEquals("是否确定消费5福币购买贡品？", message.getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveFrame).performClick();
        assertTrue(Backend.await(tribute::isFinishing));
        // Index 1 is the second addTribute call, after the Buddha choice; lifologid 7 is the
        // record id from myTribute and lifoid 21 is the lotus id.
        JSONObject sent = Backend.calls("Gift&addTribute").get(1).params;
        assertEquals(7, sent.getInt("lifologid"));
        assertEquals(21, sent.getInt("lifoid"));
        shadowOf(altar).receiveResult(toTribute, Activity.RESULT_OK, shadowOf(tribute).getResultIntent());
        assertTrue(Backend.await(() -> Backend.calls("Gift&myTribute").size() == 3));
    }

    @Test
    public void noBuddhaExpiredSessionAndFailedOffering() throws Exception {
        // myTribute 2 -> user cleared; only the placeholder altar, which asks for a Buddha first
        Backend.reply("Gift&myTribute", 2, "请登录", null);
        VenerateBuddhasPage altar = venerate();
        // Waits for both the cleared user and the placeholder altar's flower image before clicking
        // it.
        assertTrue(Backend.await(() -> app.getUserData() == null && altar.findViewById(R.id.flowerLeftImage) != null));
        altar.findViewById(R.id.flowerLeftImage).performClick();
        assertEquals("请先选择供奉的佛像", ShadowToast.getTextOfLatestToast());
        // With no Buddha chosen, the flower slot shows a toast and starts no page.
        assertNull(shadowOf(altar).getNextStartedActivity());
        // a free offering refused with 2 -> LoginPage; a list that cannot be read -> the page's error text
        Backend.reply("Gift&tributeList", 0, "ok", new JSONArray().put(new JSONObject().put("id", 22).put("title", "清水").put("price", "0")));
        Backend.reply("Gift&addTribute", 2, "请登录", null);
        // TributePage is opened directly here, with the ids an altar would pass.
        TributePage tribute = Robolectric.buildActivity(TributePage.class, new Intent(app, TributePage.class).putExtra("typeid", 6).putExtra("lifoid", 7)).setup().get();
        ListView list = tribute.findViewById(R.id.listView);
        assertTrue(Backend.await(() -> list.getAdapter() != null));
        list.getAdapter().getView(0, null, list).findViewById(R.id.tributeFrame).performClick();
        assertEquals("是否确定供奉清水？", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.messageText)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveFrame).performClick();
        // peek leaves the intent in place, so the next line can still take it with
        // getNextStartedActivity.
        assertTrue(Backend.await(() -> shadowOf(tribute).peekNextStartedActivity() != null));
        assertEquals(LoginPage.class.getName(), shadowOf(tribute).getNextStartedActivity().getComponent().getClassName());
        // The element is a string rather than an object, so reading the list fails; networkBttn
        // reloads it and the page reports R.string.json_exception as a toast.
        Backend.reply("Gift&tributeList", 0, "ok", new JSONArray().put("x"));
        tribute.findViewById(R.id.networkBttn).performClick();
        assertTrue(Backend.await(() -> app.getString(R.string.json_exception).equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void calendarShowsTheFestivalsOfTheMonth() throws Exception {
        Backend.reply("Acalendar&calendarMonth", 0, "ok", new JSONArray().put(new JSONObject()
                .put("festival", "圣诞").put("buddha", "释迦牟尼佛").put("festival_date", "202605").put("festival_day", 1)));
        BuddhistCalendarPage page = Robolectric.buildActivity(BuddhistCalendarPage.class, new Intent(app, BuddhistCalendarPage.class)).setup().get();
        // The page makes two calendarMonth requests, the second for the month the first reply
        // named; the cell joins buddha and festival into one text.
        assertTrue(Backend.await(() -> Backend.calls("Acalendar&calendarMonth").size() == 2 && hasText(page.getWindow().getDecorView(), "释迦牟尼佛圣诞")));
        assertEquals("", Backend.calls("Acalendar&calendarMonth").get(0).params.getString("festivalDate"));
        assertEquals("202605", Backend.calls("Acalendar&calendarMonth").get(1).params.getString("festivalDate"));
    }

    @Test
    public void anExpiredFlowerOfferingCanBeReplaced() throws Exception {
        // An end time one hour (3600 s) before now, in seconds, so the lotus offering has expired.
        long expired = System.currentTimeMillis() / 1000 - 3600;
        Backend.reply("Gift&myTribute", 0, "ok", new JSONArray().put(new JSONObject()
                .put("id", 7).put("lifoid", 3).put("typeid", 1).put("title", "释迦牟尼佛")
                .put("list", new JSONArray().put(new JSONObject().put("typeid", 6).put("title", "莲花").put("endtime", String.valueOf(expired))))));
        VenerateBuddhasPage altar = venerate();
        assertTrue(Backend.await(() -> altar.findViewById(R.id.loadImage).getVisibility() == View.GONE && altar.findViewById(R.id.flowerLeftImage) != null));
        // The expired offering leaves the flower slot open to a new one, so the click starts
        // TributePage.
        altar.findViewById(R.id.flowerLeftImage).performClick();
        Intent toTribute = shadowOf(altar).getNextStartedActivity();
        assertEquals(TributePage.class.getName(), toTribute.getComponent().getClassName());
        assertEquals(6, toTribute.getIntExtra("typeid", 0));
    }

    /**
     * Depth-first search for a TextView whose text equals text exactly; a ViewGroup is searched
     * child by child, and any other view gives false.
     */
    private static boolean hasText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void calendarOpensOnJanuaryWhenTheServerMonthIsJanuary() throws Exception {
        Backend.reply("Acalendar&calendarMonth", 0, "ok", new JSONArray().put(new JSONObject()
                .put("festival", "成道日").put("buddha", "释迦牟尼佛").put("festival_date", "202601").put("festival_day", 1)));
        BuddhistCalendarPage page = Robolectric.buildActivity(BuddhistCalendarPage.class, new Intent(app, BuddhistCalendarPage.class)).setup().get();
        android.support.v4.view.ViewPager pager = page.findViewById(R.id.calendarViewpager);
        assertTrue(Backend.await(() -> pager.getAdapter() != null));
        // The January month must map to the pager's first item.
        assertEquals(0, pager.getCurrentItem());
        // No request may ask for 202602, the month after the one the server named.
        for (Backend.Call call : Backend.calls("Acalendar&calendarMonth")) {
            assertTrue(!"202602".equals(call.params.getString("festivalDate")));
        }
    }
}
