/*
 * Tests the message centre reached from the home page: the private message list, a message thread,
 * the reply page, system messages and edit-mode deletion. setUp resets the backend and signs in
 * user(0). openMessages taps the icon on a fresh MainActivity and builds MessageListPage from the
 * intent it starts. row gets a list row from the adapter so that clicks reach the row's own
 * listeners. The tests wait on asynchronous loads with waitFor.
 */
package com.brarador.buddhas.jobs;

import static com.brarador.buddhas.jobs.PostsJobTest.user;
import static com.brarador.buddhas.jobs.PostsJobTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
import com.brarador.buddhas.pages.LoginPage;
import com.brarador.buddhas.pages.MessageContext;
import com.brarador.buddhas.pages.MessageListPage;
import com.brarador.buddhas.pages.MessageReplyPage;
import com.brarador.buddhas.pages.SystemData;
import com.brarador.buddhas.pages.VenerateBuddhasPage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The message icon of the home page: private messages, their thread and a reply, system messages. */
@RunWith(AppTestRunner.class)
public class MessagesJobTest {
    App app;

    @Before
    public void setUp() throws Exception {
        Backend.reset();
        app = (App) RuntimeEnvironment.getApplication();
        // The messageList request is expected to carry userid 7, which comes from this signed-in
        // user.
        app.setUserData(user(0));
    }

    MessageListPage openMessages() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The message list opens from a click on R.id.shareImage.
        main.findViewById(R.id.shareImage).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(MessageListPage.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(MessageListPage.class, intent).setup().get();
    }

    /**
     * Passing a null convertView makes the adapter build a fresh row each call, so a row fetched
     * after a reload reflects the adapter's current data.
     */
    static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void readAndAnswerMessagesThenOpenSystemMessages() throws Exception {
        // Message 51 goes from uid 7 to uid 8, with one unread and the reply flag set.
        Backend.reply("My&messageList", 0, "ok", new JSONArray().put(new JSONObject().put("id", 51).put("uid", 7).put("touid", 8)
                .put("nickname", "师兄").put("content", "阿弥陀佛").put("no_read_num", 1).put("reply", 1)));
        // The thread's right label changing to "禁言" is the sign that this detail reply has
        // arrived.
        Backend.reply("My&messageDetail", 0, "ok", new JSONObject().put("touid", 8).put("isShutup", 0).put("messageList",
                new JSONArray().put(new JSONObject().put("mid", 1).put("uid", 8).put("fromNickname", "师兄").put("content", "阿弥陀佛"))));
        // This single send reply answers both the thread send and the reply-page send below.
        Backend.reply("My&message", 0, "发送成功", null);
        // The two system messages differ in topage: 0 opens the message's detail, and 2 opens
        // VenerateBuddhasPage.
        Backend.reply("Message&sysMsgList", 0, "ok", new JSONArray()
                .put(new JSONObject().put("mid", 61).put("title", "供养通知").put("content", "您的供养已送达").put("topage", 0))
                .put(new JSONObject().put("mid", 62).put("title", "礼佛").put("content", "去礼佛").put("topage", 2)));
        Backend.reply("Message&sysMsgDetail", 0, "ok", new JSONObject().put("mid", 61).put("content", "您的供养已送达"));
        MessageListPage page = openMessages();
        ListView messages = page.findViewById(R.id.listMView);
        assertTrue(waitFor(() -> messages.getAdapter() != null));
        assertEquals(7, Backend.calls("My&messageList").get(0).params.getInt("userid"));

        row(messages, 0).findViewById(R.id.itemLayout).performClick();
        Intent intent = shadowOf(page).getNextStartedActivity();
        assertEquals(MessageContext.class.getName(), intent.getComponent().getClassName());
        MessageContext thread = Robolectric.buildActivity(MessageContext.class, intent).setup().get();
        assertTrue(waitFor(() -> ((TextView) thread.findViewById(R.id.appRightText)).getText().toString().equals("禁言")));
        // The thread is loaded by the list row's id, 51.
        assertEquals(51, Backend.calls("My&messageDetail").get(0).params.getInt("messageid"));
        ((EditText) thread.findViewById(R.id.inputMsgEdit)).setText("随喜赞叹");
        thread.findViewById(R.id.sendBttn).performClick();
        // After a send, the thread loads its detail again, which makes the second messageDetail
        // call.
        assertTrue(waitFor(() -> Backend.calls("My&messageDetail").size() == 2));
        JSONObject sent = Backend.calls("My&message").get(0).params;
        // The recipient is 8, the touid from the detail reply.
        assertEquals(8, sent.getInt("touid"));
        assertEquals("随喜赞叹", sent.getString("content"));

        // The reply button on the same row opens MessageReplyPage. Committing sends to the same
        // recipient and finishes that page.
        row(messages, 0).findViewById(R.id.replyText).performClick();
        MessageReplyPage reply = Robolectric.buildActivity(MessageReplyPage.class, shadowOf(page).getNextStartedActivity()).setup().get();
        ((EditText) reply.findViewById(R.id.contentEdit)).setText("合十");
        reply.findViewById(R.id.commitBttn).performClick();
        assertTrue(waitFor(reply::isFinishing));
        assertEquals(8, Backend.calls("My&message").get(1).params.getInt("touid"));
        assertEquals("合十", Backend.calls("My&message").get(1).params.getString("content"));

        // systemFrame switches the page to its system-message list.
        page.findViewById(R.id.systemFrame).performClick();
        ListView system = page.findViewById(R.id.listSView);
        assertTrue(waitFor(() -> system.getAdapter() != null));
        row(system, 0).findViewById(R.id.itemLayout).performClick();
        intent = shadowOf(page).getNextStartedActivity();
        assertEquals(SystemData.class.getName(), intent.getComponent().getClassName());
        SystemData detail = Robolectric.buildActivity(SystemData.class, intent).setup().get();
        assertTrue(waitFor(() -> "您的供养已送达".equals(((TextView) detail.findViewById(R.id.contntText)).getText().toString())));
        // The detail request uses the mid of the tapped row.
        assertEquals(61, Backend.calls("Message&sysMsgDetail").get(0).params.getInt("mid"));
        // topage 2 opens a page directly instead of the message detail.
        row(system, 1).findViewById(R.id.itemLayout).performClick();
        assertEquals(VenerateBuddhasPage.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    /** Edit mode picks rows and deletes them in one call; clearing asks first; an expired session (2) opens LoginPage. */
    @Test
    public void deletePickedClearAllAndExpiredSession() throws Exception {
        // Two rows are listed, with ids 51 and 52.
        Backend.reply("My&messageList", 0, "ok", new JSONArray()
                .put(new JSONObject().put("id", 51).put("nickname", "师兄"))
                .put(new JSONObject().put("id", 52).put("nickname", "师姐")));
        Backend.reply("My&messageDelete", 0, "删除成功", null);
        // Clear-all answers with code 2, which is the expired-session case.
        Backend.reply("My&messageDeleteAll", 2, "请重新登录", null);
        MessageListPage page = openMessages();
        ListView messages = page.findViewById(R.id.listMView);
        assertTrue(waitFor(() -> messages.getAdapter() != null));
        TextView edit = page.findViewById(R.id.editText);
        // Entering edit mode turns the label to "取消". Picking a row turns it to "删除", and tapping
        // it then deletes the picked rows.
        edit.performClick();
        assertEquals("取消", edit.getText().toString());
        row(messages, 1).findViewById(R.id.checkImg).performClick();
        assertEquals("删除", edit.getText().toString());
        edit.performClick();
        assertTrue(waitFor(() -> Backend.calls("My&messageList").size() == 2));
        // Picked ids are sent as one comma-terminated string, so one picked row gives "52,". The
        // list then reloads, which makes the second messageList call.
        assertEquals("52,", Backend.calls("My&messageDelete").get(0).params.getString("messageid"));

        page.findViewById(R.id.deleteText).performClick();
        // Clear-all makes no request until the confirm dialog is accepted.
        assertTrue(Backend.calls("My&messageDeleteAll").isEmpty());
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveBttn).performClick();
        // Code 2 clears the user data and opens LoginPage.
        assertTrue(waitFor(() -> app.getUserData() == null));
        assertEquals(LoginPage.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void afterADeleteUnpickingTheOnlyPickedRowShowsCancelAgain() throws Exception {
        Backend.reply("My&messageList", 0, "ok", new JSONArray()
                .put(new JSONObject().put("id", 51).put("nickname", "师兄"))
                .put(new JSONObject().put("id", 52).put("nickname", "师姐")));
        Backend.reply("My&messageDelete", 0, "删除成功", null);
        MessageListPage page = openMessages();
        ListView messages = page.findViewById(R.id.listMView);
        assertTrue(waitFor(() -> messages.getAdapter() != null));
        TextView edit = page.findViewById(R.id.editText);
        edit.performClick();
        row(messages, 1).findViewById(R.id.checkImg).performClick();
        edit.performClick();
        // After the delete and reload, the check images are hidden, which shows that edit mode has
        // ended.
        assertTrue(waitFor(() -> Backend.calls("My&messageList").size() == 2
                && row(messages, 1).findViewById(R.id.checkImg).getVisibility() == View.GONE));

        // Edit mode is entered again from scratch. The label follows only the current picks, so
        // unpicking the one picked row brings back "取消".
        edit.performClick();
        View picked = row(messages, 0).findViewById(R.id.checkImg);
        picked.performClick();
        assertEquals("删除", edit.getText().toString());
        picked.performClick();
        assertEquals("取消", edit.getText().toString());
    }
}
