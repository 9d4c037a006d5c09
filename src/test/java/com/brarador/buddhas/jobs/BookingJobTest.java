/*
 * Robolectric tests of live bookings: booking from the Hot tab's row, the login paths, opening a
 * booked live from the user's list, and a host's list of bookers. setUp logs a user in and scripts
 * a home screen with one Hot tag whose banner holds a single unbooked live 88 with 5 bookings.
 * Pages opened by a tap are read from the captured intent and built by hand, and then their own
 * Backend replies are scripted. hotRow, row and text read views so the assertions can compare
 * shown text.
 */
package com.brarador.buddhas.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.brarador.buddhas.App;
import com.brarador.buddhas.AppTestRunner;
import com.brarador.buddhas.Backend;
import com.brarador.buddhas.MainActivity;
import com.brarador.buddhas.R;
import com.brarador.buddhas.UserData;
import com.brarador.buddhas.pages.AnchorBespeakPage;
import com.brarador.buddhas.pages.BespeakDetailsPage;
import com.brarador.buddhas.pages.BespeakListPage;
import com.brarador.buddhas.pages.LoginPage;
import com.brarador.buddhas.pages.MyBespeakPage;
import com.brarador.buddhas.tencent.LivePlayerActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Booking a live from the Hot tab's "快开始啦" row, and opening it from "我的预约" once it has started. */
@RunWith(AppTestRunner.class)
public class BookingJobTest {
    App app;

    @Before
    public void setUp() throws Exception {
        Backend.reset();
        app = (App) RuntimeEnvironment.getApplication();
        // Logged-in user whose token tk-1001 must appear on booking requests.
        app.setUserData(new UserData(1001, "u1001", "tk-1001", 1, 0, 0, 0, 0, 0, 0, "", "明心", "", "", "", "", "13800138000", "8001"));
        // A single default 热门 tag makes the home screen open on the Hot tab.
        Backend.reply("Index&tagIndex", 0, "ok", new JSONArray()
                .put(new JSONObject().put("cateid", 2).put("title", "热门").put("isdefault", 1)));
        Backend.reply("Index&bannerData", 0, "ok", HomeJobTest.hot(new JSONArray().put(booking(88, 0, 5))));
    }

    /**
     * Builds one live entry; booked is the 0/1 booking flag and nums the shown count.
     */
    static JSONObject booking(int liveid, int booked, int nums) throws Exception {
        return new JSONObject().put("liveid", liveid).put("uid", 7).put("nickname", "明觉法师").put("idiograph", "早课共修")
                .put("introduction", "早课共修").put("start_time", "2026-12-15 07:00").put("booking", booked).put("booking_nums", nums);
    }

    /** The "快开始啦" row of the Hot tab, as its banner lays it out. */
    static View hotRow(MainActivity main) {
        // The banner list is the first child of the bespeak container; the wait lets it lay out a
        // row.
        RecyclerView banner = (RecyclerView) ((ViewGroup) main.findViewById(R.id.bespeakRecyclerView)).getChildAt(0);
        assertTrue(Backend.await(() -> banner.getChildCount() > 0));
        return banner.getChildAt(0);
    }

    static View row(Activity a, int position) {
        ListView list = a.findViewById(R.id.listView);
        // Builds a row from the adapter at that position, so calling it again after a change reads
        // current data.
        return list.getAdapter().getView(position, null, list);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void bookFromTheHotRowList() throws Exception {
        MainActivity main = HomeJobTest.openHome();
        View hot = hotRow(main);
        assertEquals("5人预约", text(hot, R.id.viewsText));
        // Drains earlier starts so the next read is the one caused by the tap.
        while (shadowOf(main).getNextStartedActivity() != null) { }
        hot.performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(BespeakListPage.class.getName(), open.getComponent().getClassName());

        Backend.reply("Index&yuyueList", 0, "ok", new JSONArray().put(booking(88, 0, 5)));
        BespeakListPage list = Robolectric.buildActivity(BespeakListPage.class, open).setup().get();
        ListView listView = list.findViewById(R.id.listView);
        assertTrue(Backend.await(() -> listView.getAdapter() != null && listView.getAdapter().getCount() == 1));
        // The list request carries the live id as the string "88".
        assertEquals("88", Backend.calls("Index&yuyueList").get(0).params.getString("liveid"));
        assertEquals("预约", text(row(list, 0), R.id.bespeakText));

        Backend.reply("My&booking", 0, "预约成功", null);
        row(list, 0).findViewById(R.id.bespeakText).performClick();
        // A successful booking flips the button to 取消预约, shows the server message and raises the
        // count from 5 to 6.
        assertTrue(Backend.await(() -> "取消预约".equals(text(row(list, 0), R.id.bespeakText))));
        assertEquals("预约成功", ShadowToast.getTextOfLatestToast());
        assertEquals("6人预约", text(row(list, 0), R.id.viewsText));
        JSONObject sent = Backend.calls("My&booking").get(0).params;
        assertEquals(88, sent.getInt("liveid"));
        // flag 0 is sent when booking a live not yet booked.
        assertEquals(0, sent.getInt("flag"));
        assertEquals("tk-1001", sent.getString("token"));

        row(list, 0).performClick();
        Intent details = shadowOf(list).getNextStartedActivity();
        assertEquals(BespeakDetailsPage.class.getName(), details.getComponent().getClassName());
        // Tapping the row itself opens the details for live 88.
        assertEquals(88, details.getIntExtra("liveid", 0));
    }

    @Test
    public void bookingNeedsALiveSession() throws Exception {
        UserData user = app.getUserData();
        // With no user, the book button opens login and sends nothing.
        app.setUserData(null);
        MainActivity main = HomeJobTest.openHome();
        View hot = hotRow(main);
        while (shadowOf(main).getNextStartedActivity() != null) { }
        hot.findViewById(R.id.bespeakText).performClick();
        assertEquals(LoginPage.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(Backend.calls("My&booking").isEmpty());

        app.setUserData(user);
        // Code 2 is treated as an expired session: its message is toasted, the user is cleared and
        // login opens.
        Backend.reply("My&booking", 2, "登录已过期", null);
        hot.findViewById(R.id.bespeakText).performClick();
        assertTrue(Backend.await(() -> "登录已过期".equals(ShadowToast.getTextOfLatestToast())));
        assertNull(app.getUserData());
        assertEquals(LoginPage.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        app.setUserData(user);
        // The list page's own load handles code 2 the same way but starts login for a result.
        Backend.reply("Index&yuyueList", 2, "请重新登录", null);
        BespeakListPage list = Robolectric.buildActivity(BespeakListPage.class,
                new Intent(app, BespeakListPage.class).putExtra("liveid", 88)).setup().get();
        assertTrue(Backend.await(() -> "请重新登录".equals(ShadowToast.getTextOfLatestToast())));
        assertNull(app.getUserData());
        assertEquals(LoginPage.class.getName(), shadowOf(list).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void myBookingsOpenTheLiveOnceItHasStarted() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.menu_more).performClick();
        // The more tab's entry is tapped only once it is shown.
        assertTrue(Backend.await(() -> main.findViewById(R.id.perfectFrame) != null && main.findViewById(R.id.perfectFrame).isShown()));
        while (shadowOf(main).getNextStartedActivity() != null) { }
        main.findViewById(R.id.perfectFrame).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(MyBespeakPage.class.getName(), open.getComponent().getClassName());

        // Status 1 shows 直播中 and status 0 shows 未开始.
        Backend.reply("My&bookingList", 0, "ok", new JSONArray().put(booking(88, 1, 6).put("status", 1)).put(booking(90, 1, 2).put("status", 0)));
        MyBespeakPage mine = Robolectric.buildActivity(MyBespeakPage.class, open).setup().get();
        ListView listView = mine.findViewById(R.id.listView);
        assertTrue(Backend.await(() -> listView.getAdapter() != null && listView.getAdapter().getCount() == 2));
        assertEquals("直播中", text(row(mine, 0), R.id.statusText));
        assertEquals("未开始", text(row(mine, 1), R.id.statusText));

        // A tap first asks checkBookingLiveStatus; status 1 opens the player with the reply's live
        // id as pusher_id and its screen_mode.
        Backend.reply("my&checkBookingLiveStatus", 0, "ok", new JSONObject().put("status", 1).put("liveid", 88).put("screen_mode", 1));
        listView.performItemClick(row(mine, 0), 0, 0);
        assertTrue(Backend.await(() -> shadowOf(mine).peekNextStartedActivity() != null));
        Intent live = shadowOf(mine).getNextStartedActivity();
        assertEquals(LivePlayerActivity.class.getName(), live.getComponent().getClassName());
        assertEquals(88, live.getIntExtra("pusher_id", 0));
        assertEquals(1, live.getIntExtra("screen_mode", 0));
        assertEquals("88", Backend.calls("my&checkBookingLiveStatus").get(0).params.getString("liveid"));

        // Status 0 opens the details page for live 90 instead of the player.
        Backend.reply("my&checkBookingLiveStatus", 0, "ok", new JSONObject().put("status", 0).put("liveid", 90));
        listView.performItemClick(row(mine, 1), 1, 1);
        assertTrue(Backend.await(() -> shadowOf(mine).peekNextStartedActivity() != null));
        Intent details = shadowOf(mine).getNextStartedActivity();
        assertEquals(BespeakDetailsPage.class.getName(), details.getComponent().getClassName());
        assertEquals(90, details.getIntExtra("liveid", 0));
    }

    @Test
    public void hostSeesWhoBookedTheirLive() throws Exception {
        // Both the user and the My&index reply carry usertype 11, under which the more tab shows
        // bespekFrame.
        app.setUserData(new UserData(1001, "u1001", "tk-1001", 11, 0, 0, 0, 0, 0, 0, "", "明觉法师", "", "", "", "", "13800138000", "8001"));
        Backend.reply("My&index", 0, "ok", new JSONObject().put("usertype", 11).put("is_apply", 0));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.menu_more).performClick();
        assertTrue(Backend.await(() -> main.findViewById(R.id.bespeakFrame) != null && main.findViewById(R.id.bespeakFrame).isShown()));
        while (shadowOf(main).getNextStartedActivity() != null) { }
        main.findViewById(R.id.bespeakFrame).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(AnchorBespeakPage.class.getName(), open.getComponent().getClassName());

        Backend.reply("Yuyue&fabuList", 0, "ok", new JSONArray().put(booking(88, 0, 3)));
        AnchorBespeakPage mine = Robolectric.buildActivity(AnchorBespeakPage.class, open).setup().get();
        ListView listView = mine.findViewById(R.id.listView);
        assertTrue(Backend.await(() -> listView.getAdapter() != null && listView.getAdapter().getCount() == 1));
        assertEquals("3人预约", text(row(mine, 0), R.id.viewsText));
        row(mine, 0).performClick();
        // A host's row opens the details for a result with comeTye 1.
        Intent details = shadowOf(mine).getNextStartedActivityForResult().intent;
        assertEquals(88, details.getIntExtra("liveid", 0));
        assertEquals(1, details.getIntExtra("comeTye", 0));

        // The detail reply's list holds the bookers, one per row of wrapListview.
        Backend.reply("Yuyue&fabuDetail", 0, "ok", new JSONObject().put("liveid", 88).put("nickname", "明觉法师")
                .put("introduction", "早课共修").put("booking_nums", 3).put("video_url", "")
                .put("list", new JSONArray().put(new JSONObject().put("userid", 2002).put("nickname", "善友"))));
        BespeakDetailsPage page = Robolectric.buildActivity(BespeakDetailsPage.class, details).setup().get();
        ListView members = page.findViewById(R.id.wrapListview);
        assertTrue(Backend.await(() -> members.getAdapter() != null && members.getAdapter().getCount() == 1));
        assertEquals(88, Backend.calls("Yuyue&fabuDetail").get(0).params.getInt("liveid"));
        // In this mode the header reads 预约名单 and the count comes from booking_nums.
        assertEquals("预约名单", ((TextView) page.findViewById(R.id.headerText)).getText().toString());
        assertEquals("3人预约", ((TextView) page.findViewById(R.id.bespeakText)).getText().toString());
        assertEquals("善友", text(members.getAdapter().getView(0, null, members), R.id.nameText));
    }
}
