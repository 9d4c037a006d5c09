/*
 * Drives the follow and closeness screens through Robolectric against the scripted Backend. Each
 * test stubs a reply for an action name with Backend.reply before the screen that calls it is
 * built or tapped. It then uses Backend.await to wait for the asynchronous result and
 * Backend.calls to check the params that were sent. Screens are chained by taking the Intent a
 * page started and building the next Activity from it. setUp clears Backend and logs in member
 * 1001 with usertype 1; tests that need a host or a guest swap the user data first.
 */
package com.brarador.buddhas.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brarador.buddhas.App;
import com.brarador.buddhas.AppTestRunner;
import com.brarador.buddhas.Backend;
import com.brarador.buddhas.MainActivity;
import com.brarador.buddhas.R;
import com.brarador.buddhas.UserData;
import com.brarador.buddhas.dialog.IntimityAddDialog;
import com.brarador.buddhas.pages.FansAnchorPage;
import com.brarador.buddhas.pages.HomeAnchorPage;
import com.brarador.buddhas.pages.HomeMemberPage;
import com.brarador.buddhas.pages.IntimityAnchorMemberPage;
import com.brarador.buddhas.pages.LoginPage;
import com.brarador.buddhas.pages.MyFollowPage;
import com.brarador.buddhas.pages.SearchFollowPage;
import com.brarador.buddhas.tencent.LivePlayerActivity;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A host's home from "我的关注": follow and unfollow, closeness, and the host's own fans list. */
@RunWith(AppTestRunner.class)
public class FollowJobTest {
    /**
     * The test application, kept so a test can swap the logged-in user between steps.
     */
    App app;

    @Before
    public void setUp() throws Exception {
        // Cleared first so that replies and recorded calls left by an earlier test can neither
        // answer nor be counted in this one.
        Backend.reset();
        app = (App) RuntimeEnvironment.getApplication();
        // Each test starts as member 1001 with usertype 1, whose token "tk-1001" is what the
        // attention request is expected to carry.
        app.setUserData(user(1001, 1));
    }

    /**
     * Builds a user whose login name, token and usertype follow the arguments, with every other
     * field fixed; user(1001, 1) gives token "tk-1001", which the tests later find in request
     * params.
     */
    static UserData user(int id, int usertype) {
        return new UserData(id, "u" + id, "tk-" + id, usertype, 0, 0, 0, 0, 0, 0, "", "明心", "", "", "", "", "13800138000", "8001");
    }

    /**
     * Builds the anchorHome reply for the host. attention 1 makes the page show "已关注" and 0 shows
     * "关注", and fans feeds the "善信：" count. The closeness numbers 40 (total), 4 (mine) and 9
     * (balance) are the bases of the sums checked after an add, e.g. 40 + 3 = 43.
     */
    static JSONObject anchorHome(int attention, int fans) throws Exception {
        return new JSONObject().put("nickname", "明觉法师").put("usertype", 11).put("guanchan_number", "7007")
                .put("attention", attention).put("fansNum", fans).put("qinjinzhi", 40).put("qinjinzhi_my", 4).put("qinjinzhi_balance", 9)
                .put("qinjinList", new JSONArray()).put("attentionList", new JSONArray());
    }

    /**
     * Reads a view's text, so the id must name a TextView in the activity's layout or the call
     * throws.
     */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The screen that an entry of the "我的" tab opens. */
    static Intent fromMyTab(int entry) {
        // setup() runs create, start and resume, so the main screen may already have started
        // activities before the test clicks anything.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Switches to the "我的" tab; its entry is then awaited because it may only be shown after
        // the tab has loaded.
        main.findViewById(R.id.menu_more).performClick();
        assertTrue(Backend.await(() -> main.findViewById(entry) != null && main.findViewById(entry).isShown()));
        // Drains every activity started so far, so the next getNextStartedActivity returns only
        // the one the entry click starts.
        while (shadowOf(main).getNextStartedActivity() != null) { }
        main.findViewById(entry).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * Builds the host home from the given Intent and waits until the stubbed nickname is shown,
     * meaning the reply has been applied; callers must stub "Homepage&anchorHome" first.
     */
    HomeAnchorPage home(Intent intent) {
        HomeAnchorPage home = Robolectric.buildActivity(HomeAnchorPage.class, intent).setup().get();
        assertTrue(Backend.await(() -> text(home, R.id.userName).equals("明觉法师")));
        return home;
    }

    @Test
    public void unfollowAHostFromMyFollows() throws Exception {
        // For member 1001 the "我的关注" entry is expected to open MyFollowPage.
        Intent open = fromMyTab(R.id.followFrame);
        assertEquals(MyFollowPage.class.getName(), open.getComponent().getClassName());
        // One followed host with id 7 and liveid 0, so tapping it opens the host home rather than
        // a player.
        Backend.reply("Homepage&myAttentionList", 0, "ok", new JSONArray().put(new JSONObject().put("id", 7)
                .put("nickname", "明觉法师").put("description", "早课共修").put("type", 1).put("liveid", 0)));
        MyFollowPage follows = Robolectric.buildActivity(MyFollowPage.class, open).setup().get();
        assertEquals("我的关注", text(follows, R.id.appTitle));
        ListView anchors = follows.findViewById(R.id.anchorListView);
        // The list is filled asynchronously, so the adapter may be null until the reply lands.
        assertTrue(Backend.await(() -> anchors.getAdapter() != null && anchors.getAdapter().getCount() == 1));
        JSONObject asked = Backend.calls("Homepage&myAttentionList").get(0).params;
        assertEquals(1001, asked.getInt("userid"));
        assertEquals(1, asked.getInt("type"));
        // getView builds a fresh row for position 0; clicking it starts HomeAnchorPage for result,
        // passing the row's id as serverUserId.
        anchors.getAdapter().getView(0, null, anchors).performClick();
        Intent open2 = shadowOf(follows).getNextStartedActivityForResult().intent;
        assertEquals(HomeAnchorPage.class.getName(), open2.getComponent().getClassName());
        assertEquals(7, open2.getIntExtra("serverUserId", 0));

        // attention 1 with 10 fans: the page should open in the followed state, showing "善信：10".
        Backend.reply("Homepage&anchorHome", 0, "ok", anchorHome(1, 10));
        HomeAnchorPage home = home(open2);
        // The host id travels under the key "ancthorid", spelled as the page sends it.
        assertEquals(7, Backend.calls("Homepage&anchorHome").get(0).params.getInt("ancthorid"));
        assertEquals("僧伽主页", text(home, R.id.appTitle));
        assertEquals("已关注", text(home, R.id.appRightText));
        assertEquals("善信：10", text(home, R.id.shanxinText));

        // The unfollow reply carries no data; only its message is shown, as a toast.
        Backend.reply("My&attention", 0, "已取消关注", null);
        // Tapping the right-hand text while followed unfollows. The label flips to "关注" and the
        // fans count drops by one, from 10 to 9.
        home.findViewById(R.id.appRightText).performClick();
        assertTrue(Backend.await(() -> "关注".equals(text(home, R.id.appRightText))));
        assertEquals("善信：9", text(home, R.id.shanxinText));
        assertEquals("已取消关注", ShadowToast.getTextOfLatestToast());
        JSONObject sent = Backend.calls("My&attention").get(0).params;
        assertEquals(7, sent.getInt("anchorid"));
        // flag 1 unfollows; the follow in hostOpensOwnHomeAndFans sends flag 0.
        assertEquals(1, sent.getInt("flag"));
        assertEquals("tk-1001", sent.getString("token"));
    }

    @Test
    public void closenessIsCheckedAndAdded() throws Exception {
        // attention 0 leaves the host unfollowed; the closeness frame is expected to be visible to
        // a member viewing a host.
        Backend.reply("Homepage&anchorHome", 0, "ok", anchorHome(0, 10));
        HomeAnchorPage home = home(new Intent(app, HomeAnchorPage.class).putExtra("serverUserId", 7));
        assertEquals(View.VISIBLE, home.findViewById(R.id.intimityFrame).getVisibility());
        // Tapping add first fetches the available closeness; the 9 becomes the dialog title and
        // the ceiling for the amount.
        Backend.reply("Homepage&qinjinzhi", 0, "ok", new JSONObject().put("qinjinzhi", 9));
        home.findViewById(R.id.addIntimityText).performClick();
        assertTrue(Backend.await(() -> ShadowDialog.getLatestDialog() instanceof IntimityAddDialog));
        Dialog add = ShadowDialog.getLatestDialog();
        assertEquals("可用亲近值：9", ((TextView) add.findViewById(R.id.titleText)).getText().toString());
        EditText amount = add.findViewById(R.id.contentEdit);
        // Three rejected inputs follow and none may reach qinjinzhiAdd. Empty input gives
        // "请输入亲近值", 10 exceeds the 9 available, and a twelve-digit string is left as its first
        // nine digits.
        amount.setText("");
        add.findViewById(R.id.submitText).performClick();
        assertEquals("请输入亲近值", ShadowToast.getTextOfLatestToast());
        amount.setText("10");
        add.findViewById(R.id.submitText).performClick();
        assertEquals("可用亲近值不足", ShadowToast.getTextOfLatestToast());
        amount.setText("123456789012");
        add.findViewById(R.id.submitText).performClick();
        assertEquals("123456789", amount.getText().toString());
        // Confirms that none of the three refused submits sent a request.
        assertTrue(Backend.calls("Homepage&qinjinzhiAdd").isEmpty());

        // A valid amount of 3 closes the dialog and updates the page: total 40 + 3 = 43, mine 4 +
        // 3 = 7, and available 9 - 3 = 6.
        Backend.reply("Homepage&qinjinzhiAdd", 0, "已增加", new JSONObject().put("amount", 3));
        amount.setText("3");
        add.findViewById(R.id.submitText).performClick();
        assertFalse(add.isShowing());
        assertTrue(Backend.await(() -> "43".equals(text(home, R.id.qinjinText))));
        JSONObject sent = Backend.calls("Homepage&qinjinzhiAdd").get(0).params;
        assertEquals(7, sent.getInt("anchorid"));
        assertEquals(3, sent.getInt("amount"));
        assertEquals("我的亲近值：7", text(home, R.id.myIntimityText));
        assertEquals("可用亲近值：6", text(home, R.id.hasIntimityText));
    }

    @Test
    public void hostOpensOwnHomeAndFans() throws Exception {
        // usertype 11 makes user 1001 a host, so the same "我的" home entry opens a host home rather
        // than a member home.
        app.setUserData(user(1001, 11));
        Intent open = fromMyTab(R.id.homeLayout);
        assertEquals(HomeAnchorPage.class.getName(), open.getComponent().getClassName());
        Backend.reply("Homepage&anchorHome", 0, "ok", anchorHome(0, 10));
        HomeAnchorPage home = home(open);
        // On one's own host home the title is "我的主页" and the follow control is hidden. The fans
        // count shows as "10>>" and opens the fans list.
        assertEquals("我的主页", text(home, R.id.appTitle));
        assertFalse(home.findViewById(R.id.appRightText).isShown());
        assertEquals("10>>", text(home, R.id.renqiText));

        home.findViewById(R.id.renqiText).performClick();
        Intent fans = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(FansAnchorPage.class.getName(), fans.getComponent().getClassName());
        Backend.reply("My&fansList", 0, "ok", new JSONArray().put(new JSONObject().put("uid", 2002).put("nickname", "善友")
                .put("usertype", 1).put("guanchan_number", "2002")));
        FansAnchorPage page = Robolectric.buildActivity(FansAnchorPage.class, fans).setup().get();
        ListView list = page.findViewById(R.id.listView);
        assertTrue(Backend.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1));
        // The fans list is requested with the viewer's own id, 1001, as anchorid.
        assertEquals(1001, Backend.calls("My&fansList").get(0).params.getInt("anchorid"));
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("观禅号：2002", ((TextView) row.findViewById(R.id.guanchanNum)).getText().toString());
        // The avatar, not the whole row, opens the fan's member home, with uid 2002 as
        // serverUserId.
        row.findViewById(R.id.fansImg).performClick();
        Intent member = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(HomeMemberPage.class.getName(), member.getComponent().getClassName());
        assertEquals(2002, member.getIntExtra("serverUserId", 0));

        // attention 0 leaves the fan unfollowed, and fuzhi 5 is expected in fuText as is.
        Backend.reply("Homepage&userPersonHome", 0, "ok", new JSONObject().put("ancthorid", 2002).put("nickname", "善友")
                .put("attention", 0).put("fuzhi", 5).put("qinjinList", new JSONArray()).put("attentionList", new JSONArray()));
        HomeMemberPage fan = Robolectric.buildActivity(HomeMemberPage.class, member).setup().get();
        assertTrue(Backend.await(() -> "善友".equals(text(fan, R.id.userName))));
        // "Ta的动态" marks someone else's member home; memberAddsClosenessToAMasterFromOwnHome
        // expects "我的动态" on one's own.
        assertEquals("Ta的动态", text(fan, R.id.dynamicText));
        assertEquals("5", text(fan, R.id.fuText));
        // Following from the unfollowed state sends flag 0 and flips the label to "已关注".
        Backend.reply("My&attention", 0, "关注成功", null);
        fan.findViewById(R.id.followText).performClick();
        assertTrue(Backend.await(() -> "已关注".equals(text(fan, R.id.followText))));
        JSONObject sent = Backend.calls("My&attention").get(0).params;
        assertEquals(2002, sent.getInt("anchorid"));
        assertEquals(0, sent.getInt("flag"));
    }

    @Test
    public void memberAddsClosenessToAMasterFromOwnHome() throws Exception {
        // With the default usertype 1, the "我的" home entry opens HomeMemberPage.
        Intent open = fromMyTab(R.id.homeLayout);
        assertEquals(HomeMemberPage.class.getName(), open.getComponent().getClassName());
        Backend.reply("Homepage&userPersonHome", 0, "ok", new JSONObject().put("ancthorid", 1001).put("nickname", "明心")
                .put("qinjinList", new JSONArray()).put("attentionList", new JSONArray()));
        HomeMemberPage home = Robolectric.buildActivity(HomeMemberPage.class, open).setup().get();
        assertTrue(Backend.await(() -> "我的动态".equals(text(home, R.id.dynamicText))));
        // The closeness link starts the closeness list with intimityType 1.
        home.findViewById(R.id.allIntimityText).performClick();
        Intent list = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(1, list.getIntExtra("intimityType", 0));

        // One host with closeness 40 and 9 available. The adapter is expected to hold two rows for
        // this one entry, with the host at position 1.
        Backend.reply("Homepage&qinjinList", 0, "ok", new JSONObject().put("qinjinzhi", 9).put("qinjinList", new JSONArray()
                .put(new JSONObject().put("id", 7).put("nickname", "明觉法师").put("usertype", 11).put("amount", 40))));
        IntimityAnchorMemberPage page = Robolectric.buildActivity(IntimityAnchorMemberPage.class, list).setup().get();
        ListView rows = page.findViewById(R.id.listView);
        assertTrue(Backend.await(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2));
        assertEquals("亲近法师", text(page, R.id.appTitle));
        assertEquals(1001, Backend.calls("Homepage&qinjinList").get(0).params.getInt("userid"));
        // The available 9 is shown without a colon here, unlike the dialog title.
        assertEquals("可用亲近值9", text(page, R.id.intimityText));

        Backend.reply("Homepage&qinjinzhi", 0, "ok", new JSONObject().put("qinjinzhi", 9));
        // Adding from a row takes the same route as on the host home: first fetch the available 9,
        // then open the dialog.
        rows.getAdapter().getView(1, null, rows).findViewById(R.id.addIntimityText).performClick();
        assertTrue(Backend.await(() -> ShadowDialog.getLatestDialog() instanceof IntimityAddDialog));
        Dialog add = ShadowDialog.getLatestDialog();
        // The add reply carries only a status, so the page must work out 40 + 4 = 44 and 9 - 4 = 5
        // itself.
        Backend.reply("Homepage&qinjinzhiAdd", 0, "已增加", new JSONObject().put("status", 1));
        ((EditText) add.findViewById(R.id.contentEdit)).setText("4");
        add.findViewById(R.id.submitText).performClick();
        assertTrue(Backend.await(() -> "可用亲近值5".equals(text(page, R.id.intimityText))));
        assertEquals("亲近值：44", ((TextView) rows.getAdapter().getView(1, null, rows).findViewById(R.id.qinjinText)).getText().toString());
        assertEquals(4, Backend.calls("Homepage&qinjinzhiAdd").get(0).params.getInt("amount"));
    }

    @Test
    public void searchMyFollowsChecksTheWordsAndOpensALiveHost() throws Exception {
        // serverUserId 1001 and startType 3 are passed directly, so the page is built without
        // going through the main screen.
        MyFollowPage follows = Robolectric.buildActivity(MyFollowPage.class, new Intent(app, MyFollowPage.class)
                .putExtra("serverUserId", 1001).putExtra("startType", 3)).setup().get();
        follows.findViewById(R.id.searchLayout).performClick();
        Intent open = shadowOf(follows).getNextStartedActivityForResult().intent;
        assertEquals(SearchFollowPage.class.getName(), open.getComponent().getClassName());
        SearchFollowPage search = Robolectric.buildActivity(SearchFollowPage.class, open).setup().get();
        EditText words = search.findViewById(R.id.wordsText);
        // Input of spaces only is refused with a toast before any search is sent.
        words.setText("  ");
        search.findViewById(R.id.searchText).performClick();
        assertEquals("请输入观禅号或昵称", ShadowToast.getTextOfLatestToast());

        // A followed host that is live (liveid 88), so tapping the result should open the player
        // rather than the host home.
        Backend.reply("Homepage&myAttentionList", 0, "ok", new JSONArray().put(new JSONObject().put("id", 7)
                .put("nickname", "明觉法师").put("type", 1).put("liveid", 88)));
        words.setText("明觉");
        search.findViewById(R.id.searchText).performClick();
        ListView list = search.findViewById(R.id.listView);
        assertTrue(Backend.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1));
        List<Backend.Call> asked = Backend.calls("Homepage&myAttentionList");
        // The search sends its words as skey, while the call just before it carries no skey.
        assertEquals("明觉", asked.get(asked.size() - 1).params.getString("skey"));
        assertFalse(asked.get(asked.size() - 2).params.has("skey"));
        // Drains earlier starts so the next started activity is the player.
        while (shadowOf(search).getNextStartedActivity() != null) { }
        // Tapping a live row first calls live&initInfo with the row's liveid, and the player's
        // extras come from this reply, e.g. groupid "g88".
        Backend.reply("live&initInfo", 0, "ok", new JSONObject().put("play_status", 0).put("groupid", "g88")
                .put("play_url", "rtmp://x/88").put("screen_mode", 1));
        list.getAdapter().getView(0, null, list).performClick();
        // The player starts only after the initInfo reply arrives, so the test waits for it
        // instead of reading at once.
        assertTrue(Backend.await(() -> shadowOf(search).peekNextStartedActivity() != null));
        Intent live = shadowOf(search).getNextStartedActivity();
        assertEquals(LivePlayerActivity.class.getName(), live.getComponent().getClassName());
        assertEquals(88, live.getIntExtra("pusher_id", 0));
        assertEquals("g88", live.getStringExtra("group_id"));
        assertEquals(88, Backend.calls("live&initInfo").get(0).params.getInt("liveid"));
    }

    @Test
    public void guestAndExpiredSessionGoToLogin() throws Exception {
        // Kept so that the same user can be restored after the guest step and after the expired
        // step.
        UserData user = app.getUserData();
        // With no user, tapping follow opens LoginPage and sends no attention request.
        app.setUserData(null);
        Backend.reply("Homepage&anchorHome", 0, "ok", anchorHome(0, 10));
        HomeAnchorPage home = home(new Intent(app, HomeAnchorPage.class).putExtra("serverUserId", 7));
        home.findViewById(R.id.appRightText).performClick();
        assertEquals(LoginPage.class.getName(), shadowOf(home).getNextStartedActivityForResult().intent.getComponent().getClassName());
        assertTrue(Backend.calls("My&attention").isEmpty());

        app.setUserData(user);
        // Code 2 with "登录已过期": the page shows the message, clears the stored user and starts
        // LoginPage.
        Backend.reply("Homepage&anchorHome", 2, "登录已过期", null);
        HomeAnchorPage again = Robolectric.buildActivity(HomeAnchorPage.class,
                new Intent(app, HomeAnchorPage.class).putExtra("serverUserId", 7)).setup().get();
        assertTrue(Backend.await(() -> "登录已过期".equals(ShadowToast.getTextOfLatestToast())));
        assertNull(app.getUserData());
        assertEquals(LoginPage.class.getName(), shadowOf(again).getNextStartedActivityForResult().intent.getComponent().getClassName());

        // Restored because the expired reply cleared it.
        app.setUserData(user);
        // Code 1 only shows the server text as a toast.
        Backend.reply("Homepage&myAttentionList", 1, "列表暂不可用", null);
        Robolectric.buildActivity(MyFollowPage.class, new Intent(app, MyFollowPage.class).putExtra("serverUserId", 1001)).setup();
        assertTrue(Backend.await(() -> "列表暂不可用".equals(ShadowToast.getTextOfLatestToast())));
    }
}
