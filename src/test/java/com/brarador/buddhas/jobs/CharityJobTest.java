/*
 * Robolectric tests that drive the charity fund pages against the stubbed Backend. setUp resets
 * Backend, signs a user in and stubs Charity&index with two projects: id 12 with status 1, and id
 * 13 with status 2 that carries a live. Each test stubs the next request before the page that
 * sends it is built or clicked, acts on rows and buttons, and checks both the screen and the
 * parameters Backend recorded. Pages load their data asynchronously, so checks wait through
 * Backend.await.
 */
package com.brarador.buddhas.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.brarador.buddhas.App;
import com.brarador.buddhas.AppTestRunner;
import com.brarador.buddhas.Backend;
import com.brarador.buddhas.R;
import com.brarador.buddhas.UserData;
import com.brarador.buddhas.pages.FragmentGoodGold;
import com.brarador.buddhas.pages.GoodGoldAixinPage;
import com.brarador.buddhas.pages.GoodGoldApplyPage;
import com.brarador.buddhas.pages.GoodGoldHomePage;
import com.brarador.buddhas.pages.GoodGoldItemPage;
import com.brarador.buddhas.pages.GoodGoldTotalPage;
import com.brarador.buddhas.pages.LoginPage;
import com.brarador.buddhas.tencent.LivePlayerActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The charity fund (菩萨行): projects, a project's figures and kindness records, applying for 善金, the linked live. */
@RunWith(AppTestRunner.class)
public class CharityJobTest {
    App app;

    @Before
    public void setUp() throws Exception {
        // Clears stubbed replies and recorded calls left by the previous test; without it,
        // calls(...).get(0) could return another test's request.
        Backend.reset();
        app = (App) RuntimeEnvironment.getApplication();
        // The phone given here is what the apply form later prefills into its mobile field.
        app.setUserData(user("13800138000"));
        // Project 13 has is_zhibo 1 with liveid 88, used by aProjectInGoodDeedsOpensItsLive;
        // project 12 has no live.
        Backend.reply("Charity&index", 0, "ok", new JSONObject().put("total_amount", "8000").put("rule_url", "http://x/rule")
                .put("notice", new JSONArray().put("善信甲激活善金"))
                .put("list", new JSONArray()
                        .put(new JSONObject().put("id", 12).put("title", "助学").put("status", 1).put("amount", "1000")
                                .put("total_amount", "250").put("peoples", 5).put("is_zhibo", 0))
                        .put(new JSONObject().put("id", 13).put("title", "修桥").put("status", 2).put("amount", "500")
                                .put("total_amount", "500").put("peoples", 9).put("is_zhibo", 1).put("ancthorid", 77).put("liveid", 88))));
    }

    static UserData user(String phone) {
        // Positional UserData; the third argument is the token that fundTotalsAndMyFundRecords
        // expects in the accountDetailMy request, and the phone sits near the end.
        return new UserData(1001, "u1001", "tk-1001", 1, 0, 0, 0, 0, 0, 0, "", "明心", "", "", "", "", phone, "8001");
    }

    /** The project list; position 0 of the list is its header. */
    GoodGoldHomePage home() {
        GoodGoldHomePage home = Robolectric.buildActivity(GoodGoldHomePage.class, new Intent(app, GoodGoldHomePage.class)).setup().get();
        // Three rows are the header at position 0 plus the two stubbed projects; waiting on the
        // count means the index reply has been applied.
        assertTrue(Backend.await(() -> list(home).getCount() == 3));
        return home;
    }

    static AdapterView<?> list(Activity a) {
        return (AdapterView<?>) a.findViewById(R.id.listView);
    }

    static View row(Activity a, int position) {
        // Builds a fresh row from the adapter with a null convertView instead of reading one off
        // the screen; the tests click controls inside these rows, relying on getView to wire their
        // listeners.
        return list(a).getAdapter().getView(position, null, list(a));
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void openAProjectAndItsKindnessRecords() throws Exception {
        GoodGoldHomePage home = home();
        // The header shows the fund total from the index reply.
        assertEquals("8000", text(row(home, 0), R.id.promptAmount));
        View first = row(home, 1);
        // Status 1 (project 12) and status 2 (project 13) show different labels.
        assertEquals("积德中", text(first, R.id.statusText));
        assertEquals("行善中", text(row(home, 2), R.id.statusText));
        // Stubbed before the click because the item page asks for charityView while it is being
        // set up.
        Backend.reply("Charity&charityView", 0, "ok", new JSONObject().put("status", 1).put("title", "助学")
                .put("amount", "1000").put("total_amount", "250").put("peoples", "5").put("imgs", new JSONArray()));
        first.findViewById(R.id.itemLayout).performClick();
        // Reading the started intent consumes it, so a later getNextStartedActivity sees only
        // later starts.
        Intent open = shadowOf(home).getNextStartedActivity();
        GoodGoldItemPage item = Robolectric.buildActivity(GoodGoldItemPage.class, open).setup().get();
        // The current total comes from total_amount 250 in the charityView reply.
        assertTrue(Backend.await(() -> "激活善金共计250元".equals(text(item.getWindow().getDecorView(), R.id.currentText))));
        // The clicked row's id 12 reaches the request as charityid.
        assertEquals(12, Backend.calls("Charity&charityView").get(0).params.getInt("charityid"));
        assertEquals("助学", text(item.getWindow().getDecorView(), R.id.appTitle));

        // The record list is reached from the item page, and it too is asked for with charityid
        // 12.
        item.findViewById(R.id.aiRecordText).performClick();
        GoodGoldAixinPage records = Robolectric.buildActivity(GoodGoldAixinPage.class,
                shadowOf(item).getNextStartedActivity()).setup().get();
        assertTrue(Backend.await(() -> !Backend.calls("Charity&aixinList").isEmpty()));
        assertEquals(12, Backend.calls("Charity&aixinList").get(0).params.getInt("charityid"));
    }

    @Test
    public void theCharityTabOpensAProjectToo() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FragmentGoodGold tab = FragmentGoodGold.newInstance();
        // commitNow attaches the fragment at once, so its view and list exist for the next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        AdapterView<?> list = tab.getView().findViewById(R.id.listView);
        assertTrue(Backend.await(() -> list.getCount() == 3));
        list.getAdapter().getView(1, null, list).findViewById(R.id.itemLayout).performClick();
        // The tab starts the project page itself, with charityid 12 from the first project row.
        assertEquals(12, shadowOf(host).getNextStartedActivity().getIntExtra("charityid", 0));
    }

    @Test
    public void theCharityTabsLoveValueNoteOpensItsExplanation() throws Exception {
        // Replaces setUp's index reply with one project carrying aixinzhi_url, so the list has two
        // rows.
        Backend.reply("Charity&index", 0, "ok", new JSONObject().put("total_amount", "8000").put("notice", new JSONArray())
                .put("list", new JSONArray().put(new JSONObject().put("id", 12).put("title", "助学").put("status", 1)
                        .put("amount", "1000").put("total_amount", "250").put("aixinzhi_url", "http://x/aixinzhi"))));
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FragmentGoodGold tab = FragmentGoodGold.newInstance();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        AdapterView<?> list = tab.getView().findViewById(R.id.listView);
        assertTrue(Backend.await(() -> list.getCount() == 2));
        list.getAdapter().getView(1, null, list).findViewById(R.id.aixinMsgText).performClick();
        // The row's note opens a page whose url extra is the project's aixinzhi_url.
        assertEquals("http://x/aixinzhi", shadowOf(host).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void fundTotalsAndMyFundRecords() throws Exception {
        GoodGoldHomePage home = home();
        // The header image opens the totals page; both of its replies are stubbed before that page
        // is built.
        row(home, 0).findViewById(R.id.promptImg).performClick();
        Backend.reply("Charity&accountDetail", 0, "ok", new JSONObject().put("total_amount", "8000").put("person_amount", "50")
                .put("title", "善金总览").put("list", new JSONArray().put(new JSONObject().put("left_text", "甲").put("right_text", "10元"))));
        Backend.reply("Charity&accountDetailMy", 0, "ok", new JSONArray().put(new JSONObject().put("left_text", "助学").put("right_text", "50元")));
        GoodGoldTotalPage total = Robolectric.buildActivity(GoodGoldTotalPage.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // person_amount 50 fills the message line.
        assertTrue(Backend.await(() -> "您已成功激活善金50元".equals(text(total.getWindow().getDecorView(), R.id.messageText))));
        assertTrue(total.findViewById(R.id.detailFrame).isShown());
        // The overview list has one entry, from the single item in the reply's list.
        assertEquals(1, list(total).getCount());
        // moreText opens a dialog of the user's own records, loaded from accountDetailMy with the
        // user's token.
        total.findViewById(R.id.moreText).performClick();
        Dialog mine = ShadowDialog.getLatestDialog();
        assertTrue(mine.isShowing());
        assertTrue(Backend.await(() -> ((AdapterView<?>) mine.findViewById(R.id.listView)).getCount() == 1));
        assertEquals("tk-1001", Backend.calls("Charity&accountDetailMy").get(0).params.getString("token"));
    }

    @Test
    public void applyForCharityFundChecksItsForm() throws Exception {
        GoodGoldHomePage home = home();
        // While signed in, the header button opens the apply page.
        row(home, 0).findViewById(R.id.promptBtn).performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        GoodGoldApplyPage apply = Robolectric.buildActivity(GoodGoldApplyPage.class, open).setup().get();
        EditText content = apply.findViewById(R.id.inputEdit);
        EditText name = apply.findViewById(R.id.nameEdit);
        EditText phone = apply.findViewById(R.id.mobileEdit);
        assertEquals("13800138000", phone.getText().toString());
        // Each case is content, name, phone and the expected toast; filling one more field per
        // case walks the checks in order, and the last case has a phone the form rejects.
        String[][] cases = {{"", "", "", "请输入申请内容"}, {"修缮寺院", "", "", "请输入结缘人"},
                {"修缮寺院", "张三", "", "请输入联系方式"}, {"修缮寺院", "张三", "123", "请输入正确联系方式"}};
        for (String[] c : cases) {
            content.setText(c[0]);
            name.setText(c[1]);
            phone.setText(c[2]);
            apply.findViewById(R.id.commitBttn).performClick();
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
        }
        // None of the invalid submits reached the backend.
        assertTrue(Backend.calls("Charity&applyCharity").isEmpty());
        // A success reply with no data; the page needs only code 0.
        Backend.reply("Charity&applyCharity", 0, "申请已提交", null);
        // Content and name still hold the last case's values, so only the phone needs fixing.
        phone.setText("13800138000");
        apply.findViewById(R.id.commitBttn).performClick();
        // The page finishes once the reply lands, leaving a result with apply_back true for the
        // caller.
        assertTrue(Backend.await(apply::isFinishing));
        JSONObject sent = Backend.calls("Charity&applyCharity").get(0).params;
        assertEquals("张三", sent.getString("name"));
        assertEquals("修缮寺院", sent.getString("content"));
        assertTrue(shadowOf(apply).getResultIntent().getBooleanExtra("apply_back", false));

        // Signed out, the same button opens LoginPage instead of the form.
        app.setUserData(null);
        row(home, 0).findViewById(R.id.promptBtn).performClick();
        assertEquals(LoginPage.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aProjectInGoodDeedsOpensItsLive() throws Exception {
        GoodGoldHomePage home = home();
        View second = row(home, 2);
        // Only the status-2 project with a live shows the good-deeds frame.
        assertEquals(View.VISIBLE, second.findViewById(R.id.doinggoodFrame).getVisibility());
        assertEquals(View.GONE, row(home, 1).findViewById(R.id.doinggoodFrame).getVisibility());
        // Stub for the live's info; comeText asks for it before opening the player, so the start
        // is awaited.
        Backend.reply("live&initInfo", 0, "ok", new JSONObject().put("play_status", 0).put("groupid", "g88")
                .put("play_url", "rtmp://x/88").put("screen_mode", 1));
        second.findViewById(R.id.comeText).performClick();
        assertTrue(Backend.await(() -> shadowOf(home).peekNextStartedActivity() != null));
        Intent live = shadowOf(home).getNextStartedActivity();
        assertEquals(LivePlayerActivity.class.getName(), live.getComponent().getClassName());
        // pusher_id and the request's liveid are both 88, the project's liveid, not its ancthorid
        // 77.
        assertEquals(88, live.getIntExtra("pusher_id", 0));
        assertEquals("g88", live.getStringExtra("group_id"));
        assertEquals(88, Backend.calls("live&initInfo").get(0).params.getInt("liveid"));
    }

    @Test
    public void theLoveValueNoteOpensItsExplanation() throws Exception {
        // The same single-project reply as the tab test, this time on the home page.
        Backend.reply("Charity&index", 0, "ok", new JSONObject().put("total_amount", "8000").put("notice", new JSONArray())
                .put("list", new JSONArray().put(new JSONObject().put("id", 12).put("title", "助学").put("status", 1)
                        .put("amount", "1000").put("total_amount", "250").put("aixinzhi_url", "http://x/aixinzhi"))));
        GoodGoldHomePage home = Robolectric.buildActivity(GoodGoldHomePage.class, new Intent(app, GoodGoldHomePage.class)).setup().get();
        assertTrue(Backend.await(() -> list(home).getCount() == 2));
        row(home, 1).findViewById(R.id.aixinMsgText).performClick();
        Intent web = shadowOf(home).getNextStartedActivity();
        // The explanation page gets a fixed title plus the project's url.
        assertEquals("什么是爱心值？", web.getStringExtra("title"));
        assertEquals("http://x/aixinzhi", web.getStringExtra("url"));
    }

    @Test
    public void refusalsAndExpiredSession() throws Exception {
        // No charityView reply is stubbed, so Backend answers with its no-reply message and the
        // page toasts it.
        Robolectric.buildActivity(GoodGoldItemPage.class, new Intent(app, GoodGoldItemPage.class).putExtra("charityid", 12)).setup();
        assertTrue(Backend.await(() -> "no reply for Charity&charityView".equals(ShadowToast.getTextOfLatestToast())));

        // Code 2 on the index reply clears the stored user and opens LoginPage.
        Backend.reply("Charity&index", 2, "登录已失效", null);
        GoodGoldHomePage home = Robolectric.buildActivity(GoodGoldHomePage.class, new Intent(app, GoodGoldHomePage.class)).setup().get();
        assertTrue(Backend.await(() -> app.getUserData() == null));
        assertEquals(LoginPage.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aProjectWithoutAmountsYetStillOpens() throws Exception {
        // The reply has no amount or total_amount fields; the page must still fill the date line
        // and the title.
        Backend.reply("Charity&charityView", 0, "ok", new JSONObject().put("status", 1).put("title", "助学")
                .put("peoples", "0").put("date_jide", "2026-12-01").put("imgs", new JSONArray()));
        GoodGoldItemPage item = Robolectric.buildActivity(GoodGoldItemPage.class,
                new Intent(app, GoodGoldItemPage.class).putExtra("charityid", 12)).setup().get();
        assertTrue(Backend.await(() -> "积德日期：2026-12-01".equals(text(item.getWindow().getDecorView(), R.id.jideText))));
        assertEquals("助学", text(item.getWindow().getDecorView(), R.id.appTitle));
    }
}
