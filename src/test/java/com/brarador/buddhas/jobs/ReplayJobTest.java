/*
 * Drives LiveReplayActivity under Robolectric against canned Backend replies. setUp registers the
 * tapeInfo answer for host 77, replayIntent builds the extras a replay card sends, and login
 * installs a signed-in user whose token is tok1001. The first test follows one logged-in session:
 * the host header and chat replay, then a 随喜 refused for low balance that leads into the top-up
 * page, then the seek bar position saved per file id on pause. The second covers a missing replay,
 * a guest sent to login, and the amount checks that stop a submit before it is sent.
 */
package com.brarador.buddhas.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.brarador.buddhas.App;
import com.brarador.buddhas.AppTestRunner;
import com.brarador.buddhas.Backend;
import com.brarador.buddhas.R;
import com.brarador.buddhas.UserData;
import com.brarador.buddhas.pages.LoginPage;
import com.brarador.buddhas.pages.VoucherCenterPage;
import com.brarador.buddhas.tencent.LiveReplayActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** A replay opened from a replay card; 随喜 to the host; the saved progress. */
@RunWith(AppTestRunner.class)
public class ReplayJobTest {

    @Before
    public void setUp() throws Exception {
        // Every test starts from a reset and then registers the tapeInfo answer that each activity
        // in this class loads on start.
        Backend.reset();
        // uid 77 is what the submit later sends as tf_userid, the nickname is awaited in userName,
        // and viewer_count 12 is rendered as 观看:12.
        Backend.reply("live&tapeInfo", 0, "ok", new JSONObject().put("uid", 77).put("username", "host77")
                .put("nickname", "慧明法师").put("isAttention", 0).put("usertype", 10).put("viewer_count", 12)
                .put("play_url", "http://v.example/r.mp4").put("true_start_time", "1700000000"));
    }

    /** The extras a replay card (type 1) of the home lists puts in its intent. */
    static Intent replayIntent() {
        // pusher_id 501 comes back as room_id in the submit, and file_id f501 is both sent to
        // tapeInfo and used as the key under which the replay progress is saved.
        return new Intent(RuntimeEnvironment.getApplication(), LiveReplayActivity.class).putExtra("pusher_id", 501)
                .putExtra("cover_pic", "").putExtra("group_id", "@TGS#g501").putExtra("file_id", "f501")
                .putExtra("play_url", "http://v.example/r.mp4").putExtra("screen_mode", 0);
    }

    /**
     * The token tok1001 set here must appear on the chat-history request; without a user, the
     * rejoice button opens LoginPage instead, as the second test shows.
     */
    static void login() {
        ((App) RuntimeEnvironment.getApplication()).setUserData(new UserData(1001, "u1001", "tok1001", 1, 0, 3, 3, 3, 0, 0,
                "", "善友", "", "", "", "", "13800000000", "90001"));
    }

    @Test
    public void replayShowsTheHostAndRejoiceWithTooLittleBalanceLeadsToTopUp() throws Exception {
        login();
        // The balance of 5 is shown in the rejoice panel, and the submit answers code 3, which the
        // panel must turn into the 余额不足 title.
        Backend.reply("Gift&huifangSuixi", 0, "ok", new JSONObject().put("balance", 5));
        Backend.reply("Gift&huifangSuixiSubmit", 3, "福币不足", null);
        // The first chat page holds one message whose Text field is itself a JSON string
        // (userAction 1, userId u9), so an adapter count above zero shows it was parsed.
        Backend.reply("TimRest&groupGroupMsgTape", 0, "ok", new JSONArray().put(new JSONObject().put("msg_time_stamp", "1700000000")
                .put("msg_body", new JSONArray().put(new JSONObject().put("MsgContent", new JSONObject().put("Text", new JSONObject()
                .put("userAction", 1).put("userId", "u9").put("msg", "阿弥陀佛").toString()))))));
        ActivityController<LiveReplayActivity> c = Robolectric.buildActivity(LiveReplayActivity.class, replayIntent()).setup();
        // This is registered only after setup, so the first page the activity fetched is the one
        // with a message.
        Backend.reply("TimRest&groupGroupMsgTape", 0, "ok", new JSONArray()); // later pages are empty
        LiveReplayActivity a = c.get();
        TextView name = a.findViewById(R.id.userName);
        // The header fills only after the tapeInfo answer, so the test waits on the nickname
        // instead of reading it at once.
        assertTrue(Backend.await(() -> "慧明法师".equals(name.getText().toString())));
        assertEquals("f501", Backend.calls("live&tapeInfo").get(0).params.optString("file_id"));
        assertEquals("观看:12", ((TextView) a.findViewById(R.id.memberCountsText)).getText().toString());
        RecyclerView chat = a.findViewById(R.id.msgRecyclerView);
        assertTrue(Backend.await(() -> chat.getAdapter().getItemCount() > 0));
        assertEquals("tok1001", Backend.calls("TimRest&groupGroupMsgTape").get(0).params.getString("token"));

        // The tap opens rejoiceView and asks huifangSuixi for the balance, which is awaited as
        // 账户余额：5福币.
        a.findViewById(R.id.rejoiceImage).performClick();
        View rejoice = a.findViewById(R.id.rejoiceView);
        TextView balance = rejoice.findViewById(R.id.balanceText);
        assertTrue(Backend.await(() -> "账户余额：5福币".equals(balance.getText().toString())));
        assertEquals(View.VISIBLE, rejoice.getVisibility());
        ((EditText) rejoice.findViewById(R.id.inputEdit)).setText("10");
        // An amount of 10 above the balance of 5 is still submitted, and the code-3 refusal
        // changes the panel title.
        rejoice.findViewById(R.id.commitBttn).performClick();
        TextView title = rejoice.findViewById(R.id.txtTitle);
        assertTrue(Backend.await(() -> "余额不足".equals(title.getText().toString())));
        // The submit carries the typed amount as a string, the host uid from tapeInfo and
        // pusher_id from the intent as room_id.
        JSONObject sent = Backend.calls("Gift&huifangSuixiSubmit").get(0).params;
        assertEquals("10", sent.getString("amount"));
        assertEquals(77, sent.getInt("tf_userid"));
        assertEquals(501, sent.getInt("room_id"));
        // A second tap on the same button, while the title reads 余额不足, starts VoucherCenterPage
        // instead of submitting again.
        rejoice.findViewById(R.id.commitBttn).performClick();
        assertEquals(VoucherCenterPage.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        ((SeekBar) a.findViewById(R.id.progressSeekbar)).setProgress(95);
        // Pausing is what stores the seek bar position, so 95 must be readable under f501 right
        // after the pause.
        c.pause();
        assertEquals(95, ((App) RuntimeEnvironment.getApplication()).getReplayProgress("f501"));
    }

    @Test
    public void rejoiceRulesAndErrors() throws Exception {
        // Code 1 for tapeInfo makes the activity finish itself.
        Backend.reply("live&tapeInfo", 1, "回放不存在", null);
        LiveReplayActivity gone = Robolectric.buildActivity(LiveReplayActivity.class, replayIntent()).setup().get();
        assertTrue(Backend.await(gone::isFinishing));

        // Calling setUp again restores the good tapeInfo reply; no user is set yet, so the rejoice
        // tap goes to LoginPage.
        setUp();
        LiveReplayActivity guest = Robolectric.buildActivity(LiveReplayActivity.class, replayIntent()).setup().get();
        guest.findViewById(R.id.rejoiceImage).performClick();
        assertEquals(LoginPage.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());

        login();
        Backend.reply("Gift&huifangSuixi", 0, "ok", new JSONObject().put("balance", 50));
        LiveReplayActivity a = Robolectric.buildActivity(LiveReplayActivity.class, replayIntent()).setup().get();
        a.findViewById(R.id.rejoiceImage).performClick();
        View rejoice = a.findViewById(R.id.rejoiceView);
        TextView balance = rejoice.findViewById(R.id.balanceText);
        assertTrue(Backend.await(() -> "账户余额：50福币".equals(balance.getText().toString())));
        EditText amount = rejoice.findViewById(R.id.inputEdit);
        // An empty amount, 0.5 and 100001 are each refused by a toast (the minimum is 1, the
        // maximum 100000), and the count of zero submits below proves none reached the backend.
        rejoice.findViewById(R.id.commitBttn).performClick();
        assertEquals("请输入随喜金额", ShadowToast.getTextOfLatestToast());
        amount.setText("0.5");
        rejoice.findViewById(R.id.commitBttn).performClick();
        assertEquals("随喜金额最小1福币", ShadowToast.getTextOfLatestToast());
        amount.setText("100001");
        rejoice.findViewById(R.id.commitBttn).performClick();
        assertEquals("随喜金额最大10万福币", ShadowToast.getTextOfLatestToast());
        assertEquals(0, Backend.calls("Gift&huifangSuixiSubmit").size());

        // With code 0, a submit of 20 within the balance of 50 ends with the 随喜成功 title.
        Backend.reply("Gift&huifangSuixiSubmit", 0, "ok", null);
        amount.setText("20");
        rejoice.findViewById(R.id.commitBttn).performClick();
        TextView title = rejoice.findViewById(R.id.txtTitle);
        assertTrue(Backend.await(() -> "随喜成功".equals(title.getText().toString())));
    }
}
