/*
 * Robolectric tests drive LivePlayerActivity, the live room screen, against canned Backend replies
 * and then inspect the requests it recorded. setUp registers default replies for room info, the IM
 * server and the gift list, and a test re-registers a key when it needs a different reply from
 * that point on. The helpers open the room as a logged-in user and wait for its EnterGroup
 * request, inject group messages through the LPChatRoomMgr singleton, read chat lines back through
 * the list adapter, and search dialog view trees by type. Assertions then check views, toasts,
 * dialogs, started intents and the params of recorded calls.
 */
package com.brarador.buddhas.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.brarador.buddhas.App;
import com.brarador.buddhas.AppTestRunner;
import com.brarador.buddhas.Backend;
import com.brarador.buddhas.R;
import com.brarador.buddhas.UserData;
import com.brarador.buddhas.dialog.GuideRegisterDialog;
import com.brarador.buddhas.dialog.LiveFBOpenDialog;
import com.brarador.buddhas.dialog.LiveFBSendDialog;
import com.brarador.buddhas.dialog.LiveFBStatusDialog;
import com.brarador.buddhas.dialog.RecommendDialog;
import com.brarador.buddhas.pages.VoucherCenterPage;
import com.brarador.buddhas.tencent.LivePlayerActivity;
import com.brarador.buddhas.tencent.linkmic.TCLinkMicPublishView;
import com.brarador.buddhas.tencent.logic.LPChatMsgListAdapter;
import com.brarador.buddhas.tencent.logic.LPChatRoomMgr;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMTextElem;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;
import com.brarador.buddhas.tools.GiftChildData;
import com.brarador.buddhas.tools.GiftThirdData;
import java.io.File;

/** Watch a live room opened from a live card: IM chat both ways, received room messages, gifts. */
@RunWith(AppTestRunner.class)
public class WatchLiveJobTest {

    /**
     * roomRulesAndErrors also calls this directly, to restore these default replies after it
     * overrides initInfo for its first room.
     */
    @Before
    public void setUp() throws Exception {
        // Starts from a fresh Backend, so calls(...).get(0) in a test refers to a request that
        // test caused.
        Backend.reset();
        // Room info for host uid 77, which gGive's tf_userid and My&attention's anchorid are
        // checked against; balance 100 and amount_count 30 are the starting figures behind the
        // later balance and 福币 assertions.
        Backend.reply("live&initInfo", 0, "ok", new JSONObject().put("uid", 77).put("username", "host77")
                .put("nickname", "慧明法师").put("usertype", 10).put("groupid", "@TGS#g501")
                .put("play_url", "rtmp://live.example/live/501").put("play_status", 0).put("balance", 100)
                .put("amount_count", 30).put("viewer_count", 9).put("minlevel", 1));
        // Every Live&server request, EnterGroup included, gets this sign reply unless a test
        // replaces it, as linkMicWithTheHost does.
        Backend.reply("Live&server", 0, "ok", new JSONObject().put("sign", "sig-of-test"));
        // One category holding one gift, id 11 priced 10 with an empty liansong list; the gift
        // tests tap the first grid cell, so that tap must select this gift.
        Backend.reply("Gift&gListNew", 0, "ok", new JSONObject().put("version", "7").put("isUpdate", 1)
                .put("giftList", new JSONArray().put(new JSONObject().put("cateid", 1).put("name", "礼物")
                        .put("list", new JSONArray().put(new JSONObject().put("id", 11).put("name", "莲花").put("face", "")
                                .put("price", 10).put("is_animate", 0).put("is_online", 1).put("corner_mark", 0)
                                .put("liansong", new JSONArray()))))));
    }

    /** The extras a live card (type 0) of the home lists puts in its intent. */
    static Intent liveIntent() {
        // The extras match initInfo's groupid and play_url, so the intent and the backend describe
        // the same room; pusher_id 501 is later checked as initInfo's liveid and gGive's room_id.
        return new Intent(RuntimeEnvironment.getApplication(), LivePlayerActivity.class).putExtra("pusher_id", 501)
                .putExtra("cover_pic", "").putExtra("group_id", "@TGS#g501")
                .putExtra("play_url", "rtmp://live.example/live/501").putExtra("screen_mode", 0);
    }

    static App app() {
        return (App) RuntimeEnvironment.getApplication();
    }

    /** Opens the room as the logged-in user u1001 and waits until it has entered the IM group. */
    static LivePlayerActivity openRoom() {
        // A logged-in user whose numeric id is 1001 and IM id is u1001; room messages aimed at
        // this viewer use these two ids.
        app().setUserData(new UserData(1001, "u1001", "tok1001", 1, 0, 3, 3, 3, 0, 0, "", "善友", "", "", "", "",
                "13800000000", "90001"));
        // setup() drives the activity through create, start and resume before returning.
        LivePlayerActivity a = Robolectric.buildActivity(LivePlayerActivity.class, liveIntent()).setup().get();
        // The EnterGroup request comes asynchronously, so the helper waits for it; the test fails
        // here if none is ever sent.
        assertTrue(Backend.await(() -> enterGroupCalls() > 0));
        return a;
    }

    /**
     * The sign request shares the Live&server key, so only calls whose Action is EnterGroup are
     * counted; optString gives an empty string when Action is missing, and that never matches.
     */
    static int enterGroupCalls() {
        int n = 0;
        for (Backend.Call call : Backend.calls("Live&server")) {
            if ("EnterGroup".equals(call.params.optString("Action"))) {
                n++;
            }
        }
        return n;
    }

    /** Delivers a group text message, as the IM SDK does, to the listener the app registered. */
    static void receive(JSONObject json) {
        // The whole JSON object becomes the text of a single text element in a single message.
        TIMTextElem elem = new TIMTextElem();
        elem.setText(json.toString());
        TIMMessage msg = new TIMMessage();
        msg.addElement(elem);
        // Hands the list to the same LPChatRoomMgr instance the room uses.
        LPChatRoomMgr.getInstance().onNewMessages(Collections.singletonList(msg));
        // Runs the work the listener posted to the main thread, so views already reflect the
        // message when the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds the envelope of a room message, where msg is plain text or a nested JSON string.
     * userId comes from the nickname's length, e.g. "莲友甲" gives "v3", so it never equals this
     * viewer's u1001.
     */
    static JSONObject from(int action, String nick, Object msg) throws Exception {
        return new JSONObject().put("userAction", action).put("userId", "v" + nick.length()).put("nickName", nick)
                .put("headPic", "").put("level", 2).put("role", 1).put("roomrole", 0).put("msg", msg);
    }

    /** The chat lines as the list's adapter binds them. */
    static String chat(LivePlayerActivity a) {
        RecyclerView list = a.findViewById(R.id.msgListview);
        RecyclerView.Adapter adapter = list.getAdapter();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // A fresh holder is created and bound for each position instead of reading the list's
            // children, so every line is read whether or not it was laid out.
            RecyclerView.ViewHolder h = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(h, i);
            // Each line ends with a newline; the result serves both as the text searched and as
            // the assertion message.
            sb.append(((LPChatMsgListAdapter.ViewHolder) h).contentText.getText()).append('\n');
        }
        return sb.toString();
    }

    /**
     * Depth-first pre-order search: returns the root itself if it matches, otherwise the first
     * match among the children in index order, or null.
     */
    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void watchChatAndSendAGift() throws Exception {
        LivePlayerActivity a = openRoom();
        assertEquals("慧明法师", ((TextView) a.findViewById(R.id.userName)).getText().toString());
        // The intent's pusher_id 501 reaches the backend as liveid.
        assertEquals(501, Backend.calls("live&initInfo").get(0).params.getInt("liveid"));
        // If several EnterGroup requests were sent, the last one is kept.
        JSONObject enter = null;
        for (Backend.Call call : Backend.calls("Live&server")) {
            if ("EnterGroup".equals(call.params.optString("Action"))) enter = call.params;
        }
        assertEquals("@TGS#g501", enter.getString("groupid"));
        assertEquals("u1001", enter.getString("userid"));

        a.findViewById(R.id.messageImage).performClick();
        ((EditText) a.findViewById(R.id.inputMsgEdit)).setText("阿弥陀佛");
        // Sending posts UI work, and idling the main looper lets the viewer's own line appear
        // before the chat is read.
        a.findViewById(R.id.sendText).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The chat text doubles as the failure message, so a failed check prints the whole chat.
        assertTrue(chat(a), chat(a).contains("阿弥陀佛"));
        receive(from(1, "莲友甲", "随喜赞叹"));
        assertTrue(chat(a), chat(a).contains("莲友甲") && chat(a).contains("随喜赞叹"));

        // The panel is opened only after the gift list from Gift&gListNew has been stored in the
        // App.
        assertTrue(Backend.await(() -> app().getGiftListData() != null && !app().getGiftListData().isEmpty()));
        // Registered before the tap so the send receives it; balance 90 is initInfo's 100 less the
        // gift's price of 10.
        Backend.reply("gift&gGive", 0, "ok", new JSONObject().put("balance", 90).put("amount_count", 40)
                .put("desccontent", "供养莲花"));
        a.findViewById(R.id.giftImage).performClick();
        // Read right after the tap, so the click itself must show the gift panel.
        Dialog panel = ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idle();
        // The grid is found by type inside the dialog's decor view.
        GridView grid = find(panel.getWindow().getDecorView(), GridView.class);
        assertNotNull(grid);
        // getView builds the first cell, the lotus with id 11, and clicking it selects that gift
        // for sending.
        grid.getAdapter().getView(0, null, grid).performClick();
        panel.findViewById(R.id.sendText).performClick();
        // The panel's balance changing to the reply's 90 shows that the gGive reply was handled.
        assertTrue(Backend.await(() -> "90".equals(((TextView) panel.findViewById(R.id.balanceText)).getText().toString())));
        JSONObject give = Backend.calls("gift&gGive").get(0).params;
        assertEquals(11, give.getInt("gift_id"));
        assertEquals(77, give.getInt("tf_userid"));
        assertEquals(501, give.getInt("room_id"));
        assertEquals(1, give.getInt("nums"));
        assertEquals("福币: 50", ((TextView) a.findViewById(R.id.fobiText)).getText().toString());

        // Code 3 replaces the success reply, so the next send fails with this message.
        Backend.reply("gift&gGive", 3, "福币不足", null);
        panel.findViewById(R.id.sendText).performClick();
        // Waits until a newer dialog, the low-balance prompt, has replaced the panel as the latest
        // one.
        assertTrue(Backend.await(() -> ShadowDialog.getLatestDialog() != panel));
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals("账户余额不足 请充值", ((TextView) prompt.findViewById(R.id.messageText)).getText().toString());
        prompt.findViewById(R.id.positiveBttn).performClick();
        // Confirming the prompt starts the top-up page with fromtype 1.
        Intent topUp = shadowOf(a).getNextStartedActivity();
        assertEquals(VoucherCenterPage.class.getName(), topUp.getComponent().getClassName());
        assertEquals(1, topUp.getIntExtra("fromtype", 0));
    }

    @Test
    public void receivedRoomMessagesOfEachKind() throws Exception {
        // A robot band from 0 to 100 that adds 3; a room of 25 lies inside it, which gives the +3
        // asserted when a viewer joins below.
        Backend.reply("live&liveRobotSet", 0, "ok", new JSONArray().put(new JSONObject().put("minMember", 0)
                .put("maxMember", 100).put("addMember", 3)));
        LivePlayerActivity a = openRoom();
        receive(from(6, "莲友乙", new JSONObject().put("giftId", 11).put("giftType", 0).put("giftName", "莲花")
                .put("giftPrice", 10).put("giftNumber", 2).put("giftUrl", "").toString()));
        // 50 matches initInfo's amount_count 30 plus giftNumber 2 × giftPrice 10.
        assertEquals("福币: 50", ((TextView) a.findViewById(R.id.fobiText)).getText().toString());
        // Sets both counters from the message: 25 viewers and 60 福币.
        receive(from(15, "系统", new JSONObject().put("viewerCount", 25).put("amountCount", 60).toString()));
        assertEquals("观众:25", ((TextView) a.findViewById(R.id.txtUserNumber)).getText().toString());
        assertEquals("福币: 60", ((TextView) a.findViewById(R.id.fobiText)).getText().toString());

        // Aimed at this viewer's IM id u1001 with forbid "1"; afterwards, opening the input only
        // toasts that the viewer is muted.
        receive(from(9, "场控", new JSONObject().put("userId", "u1001").put("nickName", "善友").put("forbid", "1")
                .put("pullBlack", 0).toString()));
        a.findViewById(R.id.messageImage).performClick();
        assertEquals("您已被禁言", ShadowToast.getTextOfLatestToast());

        // Addressed to user 1001 with status "1": the link-mic button hides and the more-actions
        // button shows.
        receive(from(17, "主播", new JSONObject().put("userid", "1001").put("nickname", "善友").put("imuserid", "u1001")
                .put("status", "1").toString()));
        assertEquals(View.GONE, a.findViewById(R.id.linMicImage).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.moreOpeartImage).getVisibility());

        // A status-1 message whose notice is shown as a toast.
        receive(from(24, "主播", new JSONObject().put("status", 1).put("notice", "主播开启了连麦").toString()));
        assertEquals("主播开启了连麦", ShadowToast.getTextOfLatestToast());

        // A joining viewer gets a welcome line in the chat and raises the count from 25 to 28,
        // i.e. by addMember 3.
        receive(from(2, "莲友丙", ""));
        assertTrue(chat(a), chat(a).contains("欢迎莲友丙进入直播间"));
        assertEquals("观众:28", ((TextView) a.findViewById(R.id.txtUserNumber)).getText().toString());
        // A viewer leaving lowers the count by one, to 27.
        receive(from(3, "莲友丙", ""));
        assertEquals("观众:27", ((TextView) a.findViewById(R.id.txtUserNumber)).getText().toString());
        // The close frame stays hidden until the host's message arrives, and then shows the host's
        // nickname from initInfo.
        assertEquals(View.GONE, a.findViewById(R.id.closeFrame).getVisibility());
        receive(from(12, "主播", ""));
        assertEquals(View.VISIBLE, a.findViewById(R.id.closeFrame).getVisibility());
        assertEquals("慧明法师", ((TextView) a.findViewById(R.id.usersName)).getText().toString());
    }

    @Test
    public void linkMicWithTheHost() throws Exception {
        // The three permissions are granted before the room opens.
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LivePlayerActivity a = openRoom();
        a.findViewById(R.id.linMicImage).performClick();
        // Before the host has opened link mic, a tap only toasts.
        assertEquals("阿弥陀佛！没有开启连麦功能！！", ShadowToast.getTextOfLatestToast());
        receive(from(24, "主播", new JSONObject().put("status", 1).put("notice", "主播开启了连麦").toString()));
        // Registered before the second tap, which opens the choice dialog; the voice option must
        // send mixtype 1.
        Backend.reply("live&checkLinkMicPermission", 0, "连麦申请已提交", null);
        a.findViewById(R.id.linMicImage).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.txtLinkVoice).performClick();
        // The button turning selected is the sign that the request was submitted.
        assertTrue(Backend.await(() -> a.findViewById(R.id.linMicImage).isSelected()));
        assertEquals(1, Backend.calls("live&checkLinkMicPermission").get(0).params.getInt("mixtype"));

        // Replaces the IM reply so that later Live&server requests also get push and play URLs for
        // stream 501_1001.
        Backend.reply("Live&server", 0, "ok", new JSONObject().put("sign", "sig-of-test")
                .put("pushurl", "rtmp://push.example/live/501_1001").put("playurl", "rtmp://live.example/live/501_1001")
                .put("sliveid", "501_1001"));
        // Sent from the host's IM id host77 and naming this viewer in LinkMicParam by both 1001
        // and u1001, which brings up the confirm dialog.
        receive(from(10002, "慧明法师", "").put("userId", "host77").put("sliveid", "501")
                .put("LinkMicParam", new JSONObject().put("ReceiveUserid", "1001").put("ReceiveIMUserId", "u1001").toString()));
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("是否与主播连麦？", ((TextView) ask.findViewById(R.id.messageText)).getText().toString());
        ask.findViewById(R.id.positiveButton).performClick();
        // Accepting must lead to a Live&server request whose originStreamUrl is the room's own
        // play URL.
        assertTrue(Backend.await(() -> {
            for (Backend.Call call : Backend.calls("Live&server")) {
                if ("rtmp://live.example/live/501".equals(call.params.optString("originStreamUrl"))) return true;
            }
            return false;
        }));
        // mPending is read directly from the publish view's field.
        assertTrue(((TCLinkMicPublishView) a.findViewById(R.id.tcLinkMicPlayView)).mPending);
    }

    @Test
    public void fubaoOpenAndSend() throws Exception {
        // A single banner entry; the test waits until the fubao icon view exists before tapping
        // it.
        Backend.reply("Live&liveBanners", 0, "ok", new JSONArray().put(new JSONObject().put("id", 2)));
        LivePlayerActivity a = openRoom();
        assertTrue(Backend.await(() -> a.findViewById(R.id.fubaoIconImage) != null));
        // Reply to the lookup that the icon tap triggers; the open dialog follows.
        Backend.reply("Fubao&getFubaoOne", 0, "ok", new JSONObject().put("status", 0));
        a.findViewById(R.id.fubaoIconImage).performClick();
        assertTrue(Backend.await(() -> ShadowDialog.getLatestDialog() instanceof LiveFBOpenDialog));
        // Grab result: notice goes to the status dialog and msg to the chat.
        Backend.reply("Fubao&getFubao", 0, "ok", new JSONObject().put("status", 0).put("msg", "善友抢到福包8福币")
                .put("notice", "恭喜抢到福包").put("is_animate", 0));
        ShadowDialog.getLatestDialog().findViewById(R.id.openImage).performClick();
        assertTrue(Backend.await(() -> ShadowDialog.getLatestDialog() instanceof LiveFBStatusDialog));
        Dialog status = ShadowDialog.getLatestDialog();
        assertEquals("恭喜抢到福包", ((TextView) status.findViewById(R.id.statusText)).getText().toString());
        assertTrue(chat(a), chat(a).contains("善友抢到福包8福币"));

        // Send-form data: up to 10 packets, minimum amount 1, and balance 50 with its notice shown
        // as given.
        Backend.reply("Fubao&fubaoView", 0, "ok", new JSONObject().put("nums_max", 10).put("amount_min", 1)
                .put("balance", 50).put("notice", "可用50福币"));
        Backend.reply("Fubao&giveFubao", 0, "ok", new JSONObject().put("id", 9).put("desccontent", "发了福包"));
        status.findViewById(R.id.statusBText).performClick();
        Dialog send = ShadowDialog.getLatestDialog();
        assertTrue(send instanceof LiveFBSendDialog);
        assertTrue(Backend.await(() -> "可用50福币".equals(((TextView) send.findViewById(R.id.balanceText)).getText().toString())));
        ((EditText) send.findViewById(R.id.numberEdit)).setText("3");
        ((EditText) send.findViewById(R.id.amountEdit)).setText("100");
        // 3 packets of 100 exceed the balance of 50, so the dialog shows its insufficient-funds
        // message instead of sending.
        send.findViewById(R.id.sendBttn).performClick();
        assertEquals("账户余额不足! 请充值!", ((TextView) send.findViewById(R.id.messageText)).getText().toString());
        // Dismisses that message but keeps the form; 30, which fits within 50, then passes through
        // a confirm step.
        send.findViewById(R.id.negativeBttn).performClick();
        ((EditText) send.findViewById(R.id.amountEdit)).setText("30");
        send.findViewById(R.id.sendBttn).performClick();
        // Confirming sends the packets, and the giveFubao reply's desccontent then appears in the
        // chat.
        send.findViewById(R.id.positiveBttn).performClick();
        assertTrue(Backend.await(() -> chat(a).contains("发了福包")));
        // The request keeps the typed 3 packets and amount 30, and the amount is compared as a
        // double.
        JSONObject give = Backend.calls("Fubao&giveFubao").get(0).params;
        assertEquals(3, give.getInt("nums"));
        assertEquals(30.0, give.getDouble("amount"), 0);
    }

    @Test
    public void roomRulesAndErrors() throws Exception {
        // Error code 2 on room info: the room must toast the message and finish.
        Backend.reply("live&initInfo", 2, "请重新登录", null);
        LivePlayerActivity expired = Robolectric.buildActivity(LivePlayerActivity.class, liveIntent()).setup().get();
        assertTrue(Backend.await(expired::isFinishing));
        assertEquals("请重新登录", ShadowToast.getTextOfLatestToast());

        // Restores the default replies; no user has been set in this test yet, so the next room
        // opens as a guest.
        setUp();
        LivePlayerActivity guest = Robolectric.buildActivity(LivePlayerActivity.class, liveIntent()).setup().get();
        assertTrue(Backend.await(() -> "慧明法师".equals(((TextView) guest.findViewById(R.id.userName)).getText().toString())));
        guest.findViewById(R.id.followText).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof GuideRegisterDialog);
        ShadowDialog.getLatestDialog().dismiss();
        // After the guide is dismissed, running the main looper 181 s ahead brings the register
        // guide back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(181));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ShadowDialog.getLatestDialog() instanceof GuideRegisterDialog);

        setUp();
        LivePlayerActivity a = openRoom();
        a.findViewById(R.id.messageImage).performClick();
        // Sending an empty input is refused with a toast.
        a.findViewById(R.id.sendText).performClick();
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        StringBuilder longText = new StringBuilder();
        // 101 characters, one over the 100-character limit named in the toast.
        for (int i = 0; i < 101; i++) longText.append('佛');
        ((EditText) a.findViewById(R.id.inputMsgEdit)).setText(longText);
        a.findViewById(R.id.sendText).performClick();
        assertEquals("消息长度不能超过100个字符", ShadowToast.getTextOfLatestToast());

        a.findViewById(R.id.followText).performClick();
        // With no reply registered, the follow request fails and Backend's "no reply" text is
        // toasted.
        assertTrue(Backend.await(() -> "no reply for My&attention".equals(ShadowToast.getTextOfLatestToast())));
        Backend.reply("My&attention", 0, "ok", null);
        a.findViewById(R.id.followText).performClick();
        assertTrue(Backend.await(() -> a.findViewById(R.id.followText).getVisibility() == View.GONE));
        // get(1) is the second follow, the one that succeeded; its anchorid is host uid 77.
        assertEquals(77, Backend.calls("My&attention").get(1).params.getInt("anchorid"));
        assertEquals("关注了主播", ShadowToast.getTextOfLatestToast());

        // Recommended room 777 is offered on leaving; accepting starts a room with its id and
        // group and finishes this one.
        Backend.reply("Homepage&recommendUserLive", 0, "ok", new JSONObject().put("liveid", 777).put("type", 0)
                .put("title", "午课共修").put("groupid", "@TGS#g777").put("play_url", "rtmp://live.example/live/777"));
        a.findViewById(R.id.backImage).performClick();
        assertTrue(Backend.await(() -> ShadowDialog.getLatestDialog() instanceof RecommendDialog));
        ShadowDialog.getLatestDialog().findViewById(R.id.txtSubmit).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(777, next.getIntExtra("pusher_id", 0));
        assertEquals("@TGS#g777", next.getStringExtra("group_id"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void emptyGiftPackageIsAskedForOnce() throws Exception {
        LivePlayerActivity a = openRoom();
        assertTrue(Backend.await(() -> app().getGiftListData() != null && !app().getGiftListData().isEmpty()));
        // A success reply with no data, so the package list comes back empty.
        Backend.reply("Gift&xsgiftList", 0, "ok", null);
        a.findViewById(R.id.giftImage).performClick();
        Dialog panel = ShadowDialog.getLatestDialog();
        panel.findViewById(R.id.txtPackageGift).performClick();
        assertTrue(Backend.await(() -> panel.findViewById(R.id.vPackageNothing).getVisibility() == View.VISIBLE));
        // Exactly one request: the empty result is asked for once.
        assertEquals(1, Backend.calls("Gift&xsgiftList").size());
    }

    /** A room notice longer than a row is not shown among the quick messages, and the room stays open. */
    @Test
    public void hotMessageWiderThanARow() throws Exception {
        StringBuilder longText = new StringBuilder();
        // 400 characters, wider than a quick-message row.
        for (int i = 0; i < 400; i++) longText.append('佛');
        Backend.reply("TimRest&sysMsgList", 0, "ok", new JSONObject().put("msgversion", "3")
                .put("list", new JSONArray().put(new JSONObject().put("content", longText.toString()))));
        LivePlayerActivity a = openRoom();
        // The stored message version becoming 3 shows the list was handled.
        assertTrue(Backend.await(() -> "3".equals(app().getLiveMessageListVersion())));
        assertEquals(0, ((ViewGroup) a.findViewById(R.id.mFlexboxLayout)).getChildCount());
        assertTrue(!a.isFinishing());
    }

    /** A stream the player cannot play stops with a message the viewer can close. */
    @Test
    public void unplayableStreamShowsAMessage() throws Exception {
        // Room info and intent both carry an HTTP .m3u8 URL instead of RTMP, which the player
        // cannot play.
        Backend.reply("live&initInfo", 0, "ok", new JSONObject().put("uid", 77).put("username", "host77")
                .put("nickname", "慧明法师").put("usertype", 10).put("groupid", "@TGS#g501")
                .put("play_url", "http://live.example/live/501.m3u8").put("play_status", 0).put("balance", 100)
                .put("amount_count", 30).put("viewer_count", 9).put("minlevel", 1));
        app().setUserData(new UserData(1001, "u1001", "tok1001", 1, 0, 3, 3, 3, 0, 0, "", "善友", "", "", "", "",
                "13800000000", "90001"));
        LivePlayerActivity a = Robolectric.buildActivity(LivePlayerActivity.class,
                liveIntent().putExtra("play_url", "http://live.example/live/501.m3u8")).setup().get();
        // Waits for the app's own AlertDialog class, not Android's, to be showing.
        assertTrue(Backend.await(() -> ShadowDialog.getLatestDialog() instanceof com.brarador.buddhas.dialog.AlertDialog
                && ShadowDialog.getLatestDialog().isShowing()));
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals("知道了", ((TextView) alert.findViewById(R.id.sureBttn)).getText().toString());
        // Closing the alert finishes the room.
        alert.findViewById(R.id.sureBttn).performClick();
        assertTrue(a.isFinishing());
    }

    /** A robot band open upwards (maxMember -1) pads the count of every room at or above its minimum. */
    @Test
    public void openEndedRobotBandPadsALargeRoom() throws Exception {
        // minMember 10 with maxMember -1 leaves the band without an upper end, so a room of 25
        // lies inside it.
        Backend.reply("live&liveRobotSet", 0, "ok", new JSONArray().put(new JSONObject().put("minMember", 10)
                .put("maxMember", -1).put("addMember", 3)));
        LivePlayerActivity a = openRoom();
        receive(from(15, "系统", new JSONObject().put("viewerCount", 25).put("amountCount", 60).toString()));
        // The system message sets 25 without padding; the 3 is added when a viewer joins, giving
        // 28.
        assertEquals("观众:25", ((TextView) a.findViewById(R.id.txtUserNumber)).getText().toString());
        receive(from(2, "莲友丙", ""));
        assertEquals("观众:28", ((TextView) a.findViewById(R.id.txtUserNumber)).getText().toString());
    }

    /** A combo gift whose first part still lacks its animation files fetches them when tapped, even if its last part needs none. */
    @Test
    public void comboGiftFetchesTheMissingFilesOfAnEarlierPart() throws Exception {
        // Backend serves both files of the first combo part at these paths under
        // App.DOMAIN_PUBLIC.
        Backend.serve("/gift/lotus10.svga", "svga-portrait");
        Backend.serve("/gift/lotus10h.svga", "svga-landscape");
        // Gift 12 has two combo parts: the first, for 10, has portrait and landscape animation
        // files and is_online 2; the second, for 99, has no files.
        Backend.reply("Gift&gListNew", 0, "ok", new JSONObject().put("version", "8").put("isUpdate", 1)
                .put("giftList", new JSONArray().put(new JSONObject().put("cateid", 1).put("name", "礼物")
                        .put("list", new JSONArray().put(new JSONObject().put("id", 12).put("name", "莲花连送").put("face", "")
                                .put("price", 10).put("is_animate", 1).put("is_online", 1).put("corner_mark", 2)
                                .put("liansong", new JSONArray()
                                        .put(new JSONObject().put("liansong_id", 1).put("nums", 10).put("animate_type", "lotus10")
                                                .put("animate_file", App.DOMAIN_PUBLIC + "/gift/lotus10.svga")
                                                .put("animate_file_h", App.DOMAIN_PUBLIC + "/gift/lotus10h.svga")
                                                .put("is_animate", 1).put("is_online", 2))
                                        .put(new JSONObject().put("liansong_id", 2).put("nums", 99).put("is_online", 1))))))));
        LivePlayerActivity a = openRoom();
        assertTrue(Backend.await(() -> app().getGiftListData() != null && !app().getGiftListData().isEmpty()));
        a.findViewById(R.id.giftImage).performClick();
        Dialog panel = ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = find(panel.getWindow().getDecorView(), GridView.class);
        View item = grid.getAdapter().getView(0, null, grid);
        // Tapping the cell shows its loader while the files are fetched.
        item.performClick();
        assertEquals(View.VISIBLE, item.findViewById(R.id.loaderFrame).getVisibility());
        // The first combo part of the grid's first gift; the download fills in its local file
        // paths.
        GiftThirdData first = ((GiftChildData) grid.getAdapter().getItem(0)).liansonglist.get(0);
        // Both local paths are set once the downloads finish.
        assertTrue(Backend.await(() -> !first.animate_file_path.isEmpty() && !first.animate_file_h_path.isEmpty()));
        // The landscape file was written with content.
        assertTrue(new File(first.animate_file_h_path).length() > 0);
    }
}
