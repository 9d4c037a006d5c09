/*
 * Drives a host's go-live flow under Robolectric against the scripted Backend. Each test queues
 * replies by action name, clicks real views, then checks the recorded Backend calls and the
 * dialogs, toasts and activities that follow. setUp signs in a host with camera, audio and
 * write-storage permissions, so every test starts from the same state. tapPush and openDeviceLive
 * are shared steps that carry a flow up to a given screen, and changeStatus counts the status
 * reports sent so far. A reply is always queued before the click that leads to its request.
 */
package com.brarador.buddhas.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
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
import com.brarador.buddhas.dialog.StandardNoticeDialog;
import com.brarador.buddhas.pages.LoginPage;
import com.brarador.buddhas.tencent.LivePublishActivity;
import com.brarador.buddhas.tencent.LivesEquipmentActivity;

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
import java.util.function.BooleanSupplier;

/** A host goes live from the main screen's push button: old-live check, room creation, IM group, push. */
@RunWith(AppTestRunner.class)
public class HostLiveJobTest {

    /**
     * Runs before each test and is also called again inside goLiveRulesAndErrors, to sign the host
     * back in after the expired-session case clears the user data.
     */
    @Before
    public void setUp() throws Exception {
        // Reset first so that calls recorded by an earlier test cannot satisfy this test's counts
        // or get(0) lookups.
        Backend.reset();
        App app = (App) RuntimeEnvironment.getApplication();
        // The uid 2002 given here is the same uid the scripted live&create replies return.
        app.setUserData(new UserData(2002, "h2002", "tok2002", 10, 0, 5, 11, 5, 0, 0, "", "慧明法师", "慧明", "", "", "",
                "13900000000", "80002"));
        // READ_EXTERNAL_STORAGE is left out of this set, so saveQrCodeAfterAllowingStorage still
        // sees the screen ask for it.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Taps the main screen's push button, waits for the old-live check to be answered, returns the screen it opens. */
    static Intent tapPush(BooleanSupplier answered) {
        // A fresh main screen is built on each call, so no activity state carries over between
        // taps.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.pushImage).performClick();
        // First wait until the old-live request has actually gone out, so the next wait judges the
        // reply and not the tap.
        assertTrue(Backend.await(() -> Backend.calls("live&oldLive").size() > 0));
        // On error paths no screen opens, so the wait also ends when the caller's own condition
        // holds, such as a dialog showing or the session being cleared.
        assertTrue(Backend.await(() -> answered.getAsBoolean() || shadowOf(main).peekNextStartedActivity() != null));
        // This returns null when nothing was started; goLiveRulesAndErrors asserts that null for
        // the blocked case.
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * Counts the ChangeStatus reports sent with the given status. For example, if two reports with
     * status 0 and one with status 1 were sent, changeStatus(0) is 2. optString returns "" when
     * Action is missing, so other Live&server actions such as RequestLVBAddr are never counted.
     */
    static int changeStatus(int status) {
        int n = 0;
        for (Backend.Call call : Backend.calls("Live&server")) {
            if ("ChangeStatus".equals(call.params.optString("Action")) && call.params.optInt("status") == status) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void hostGoesLive() throws Exception {
        // Status 0 with other_device 0 means there is no earlier live to deal with, so the tap
        // opens LivePublishActivity. The supplier returning false makes tapPush wait only for that
        // started screen.
        Backend.reply("live&oldLive", 0, "ok", new JSONObject().put("status", 0).put("other_device", 0));
        Intent open = tapPush(() -> false);
        assertEquals(LivePublishActivity.class.getName(), open.getComponent().getClassName());

        // The group id in this reply is what the later RequestLVBAddr call must carry.
        Backend.reply("live&create", 0, "ok", new JSONObject().put("name", "晨课共修").put("liveid", 601).put("uid", 2002)
                .put("GroupId", "@TGS#g601").put("newlive", 1));
        Backend.reply("Live&server", 0, "ok", new JSONObject().put("sign", "sig-of-test")
                .put("pushurl", "rtmp://push.example/live/601").put("timestamp", "1"));
        // The publish screen is built from the intent the main screen started, so it receives
        // whatever extras the main screen put in.
        LivePublishActivity a = Robolectric.buildActivity(LivePublishActivity.class, open).setup().get();
        ((EditText) a.findViewById(R.id.setTitleEdit)).setText("晨课共修");
        a.findViewById(R.id.setPublishText).performClick();
        // The setup form being hidden is how the test knows publishing got past room creation.
        assertTrue(Backend.await(() -> a.findViewById(R.id.setLiveLayout).getVisibility() == View.GONE));
        JSONObject create = Backend.calls("live&create").get(0).params;
        assertEquals("晨课共修", create.getString("name"));
        // 0 marks a phone-camera live; the device test expects 1 instead.
        assertEquals(0, create.getInt("other_device"));

        // The lambda answers from the first RequestLVBAddr call it finds, so a later matching call
        // cannot hide a wrong group id in the first one.
        assertTrue(Backend.await(() -> {
            for (Backend.Call call : Backend.calls("Live&server")) {
                if ("RequestLVBAddr".equals(call.params.optString("Action"))) return "@TGS#g601".equals(call.params.optString("groupid"));
            }
            return false;
        }));
        // Advance five seconds of virtual main-looper time, so that work the screen posted with a
        // delay runs before the wait for the status-0 report.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(Backend.await(() -> changeStatus(0) > 0));

        // Closing while live first asks for confirmation, and nothing ends until the positive
        // button is tapped.
        a.findViewById(R.id.closePushImage).performClick();
        Dialog end = ShadowDialog.getLatestDialog();
        assertEquals("当前正在直播，是否退出直播？", ((TextView) end.findViewById(R.id.messageText)).getText().toString());
        end.findViewById(R.id.positiveBttn).performClick();
        // The closing frame is visible right after the tap, before the status-1 report and the
        // liveShowTape request have been seen.
        assertEquals(View.VISIBLE, a.findViewById(R.id.closeFrame).getVisibility());
        assertTrue(Backend.await(() -> changeStatus(1) > 0 && Backend.calls("My&liveShowTape").size() > 0));
    }

    @Test
    public void hostGoesLiveWithAnExternalDevice() throws Exception {
        // openDeviceLive has already chosen device mode and waited for the status-0 report.
        LivesEquipmentActivity e = openDeviceLive();
        // 1 marks a live pushed from an external device, as opposed to the 0 used by a camera
        // live.
        assertEquals(1, Backend.calls("live&create").get(0).params.getInt("other_device"));
        assertEquals("关闭直播", ((TextView) e.findViewById(R.id.startText)).getText().toString());
    }

    @Test
    public void goLiveRulesAndErrors() throws Exception {
        // Code 10 blocks the live. The notice dialog shows the reply's title field rather than its
        // message, and tapPush returns null because no screen opens.
        Backend.reply("live&oldLive", 10, "请联系客服", new JSONObject().put("title", "您的直播权限已暂停")
                .put("phone", "400-000-0000").put("weixin", "kefu01"));
        assertNull(tapPush(() -> ShadowDialog.getLatestDialog() instanceof StandardNoticeDialog));
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice instanceof StandardNoticeDialog);
        assertEquals("您的直播权限已暂停", ((TextView) notice.findViewById(R.id.messageText)).getText().toString());

        // Code 2 ends the session, so tapPush waits until the app's user data has been cleared.
        Backend.reply("live&oldLive", 2, "请重新登录", null);
        tapPush(() -> ((App) RuntimeEnvironment.getApplication()).getUserData() == null);
        assertNull(((App) RuntimeEnvironment.getApplication()).getUserData());

        // This signs the host back in and resets the backend, so every count below starts from
        // zero.
        setUp();
        // The publish screen is built directly, without going through the main screen or the
        // old-live check.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LivePublishActivity.class);
        LivePublishActivity a = Robolectric.buildActivity(LivePublishActivity.class, intent).setup().get();
        // An empty title is rejected with a toast before any request is made.
        a.findViewById(R.id.setPublishText).performClick();
        assertTrue(ShadowToast.showedToast("请输入直播标题"));
        EditText title = a.findViewById(R.id.setTitleEdit);
        assertEquals("请输入直播标题 开始直播", title.getHint() + " " + ((TextView) a.findViewById(R.id.setPublishText)).getText());
        // A one-character title is also rejected, since the minimum length is two.
        title.setText("禅");
        a.findViewById(R.id.setPublishText).performClick();
        assertTrue(ShadowToast.showedToast("直播标题最少为两个字"));
        // Neither rejected attempt reached live&create.
        assertEquals(0, Backend.calls("live&create").size());

        // A code-2 reply to create shows the reply's message as a toast and then opens LoginPage.
        Backend.reply("live&create", 2, "登录已失效", null);
        title.setText("晨课共修");
        a.findViewById(R.id.setPublishText).performClick();
        assertTrue(Backend.await(() -> ShadowToast.showedToast("登录已失效")));
        assertEquals(LoginPage.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void searchTheLinkMicListOpenedOffline() throws Exception {
        Backend.reply("live&create", 0, "ok", new JSONObject().put("name", "晨课共修").put("liveid", 603).put("uid", 2002)
                .put("GroupId", "@TGS#g603").put("newlive", 1));
        Backend.reply("Live&server", 0, "ok", new JSONObject().put("sign", "sig-of-test")
                .put("pushurl", "rtmp://push.example/live/603").put("timestamp", "1"));
        LivePublishActivity a = Robolectric.buildActivity(LivePublishActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LivePublishActivity.class)).setup().get();
        ((EditText) a.findViewById(R.id.setTitleEdit)).setText("晨课共修");
        a.findViewById(R.id.setPublishText).performClick();
        assertTrue(Backend.await(() -> a.findViewById(R.id.setLiveLayout).getVisibility() == View.GONE));

        // The network is removed only while the link-mic dialog opens and is restored before the
        // search. This checks that a dialog opened offline can still search once the connection is
        // back.
        ConnectivityManager cm = (ConnectivityManager) a.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        a.findViewById(R.id.linkRMenu).performClick();
        Dialog list = ShadowDialog.getLatestDialog();
        shadowOf(cm).setActiveNetworkInfo(online);
        Backend.reply("Live&linkMicList", 0, "ok", new JSONArray().put(new JSONObject().put("uid", "3003")
                .put("nickname", "莲友甲").put("username", "v3003").put("linkmic_status", 0)));
        ((EditText) list.findViewById(R.id.inputEdit)).setText("莲友");
        list.findViewById(R.id.searchBttn).performClick();
        ListView rows = list.findViewById(R.id.listView);
        assertTrue(Backend.await(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1));
        // The keyword sent is exactly the text typed into the dialog.
        assertEquals("莲友", Backend.calls("Live&linkMicList").get(0).params.getString("keyword"));
    }

    /** Opens the external-device screen of a new device live, with its push address and QR code shown. */
    static LivesEquipmentActivity openDeviceLive() throws Exception {
        // Besides the create reply, device mode needs a group-info reply and a Live&server reply
        // that carries the push address, QR code and instructions.
        Backend.reply("live&create", 0, "ok", new JSONObject().put("name", "晨课共修").put("liveid", 603).put("uid", 2002)
                .put("GroupId", "@TGS#g603").put("newlive", 1));
        Backend.reply("TimRest&groupGetGroupInfo", 0, "ok", new JSONObject().put("GroupId", "@TGS#g603"));
        Backend.reply("Live&server", 0, "ok", new JSONObject().put("pushurl", "rtmp://push.example/live/603")
                .put("timestamp", "1").put("rtmp_qrcode", "http://img.example/qr603.png").put("know", "请在推流设备中填入地址")
                .put("know_ext", ""));
        LivePublishActivity a = Robolectric.buildActivity(LivePublishActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LivePublishActivity.class)).setup().get();
        // Device mode is picked through the live-mode dialog's equipment option before the title
        // is entered and publishing starts.
        a.findViewById(R.id.setLivemodeLayout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.equipmentLayout).performClick();
        ((EditText) a.findViewById(R.id.setTitleEdit)).setText("晨课共修");
        a.findViewById(R.id.setPublishText).performClick();
        // A one-element array lets the lambda keep the first intent that has a component.
        // getNextStartedActivity removes each intent it returns, so a found intent has to be held
        // here.
        Intent[] device = new Intent[1];
        assertTrue(Backend.await(() -> {
            Intent next = shadowOf(a).getNextStartedActivity();
            if (next != null && next.getComponent() != null) device[0] = next;
            return device[0] != null;
        }));
        assertEquals(LivesEquipmentActivity.class.getName(), device[0].getComponent().getClassName());
        LivesEquipmentActivity e = Robolectric.buildActivity(LivesEquipmentActivity.class, device[0]).setup().get();
        TextView url = e.findViewById(R.id.urlText);
        // The device screen shows the pushurl from the Live&server reply.
        assertTrue(Backend.await(() -> "rtmp://push.example/live/603".equals(url.getText().toString())));
        assertTrue(Backend.await(() -> changeStatus(0) > 0));
        return e;
    }

    /** Ending a device live while the connection is down shows the network message; the screen stays. */
    @Test
    public void endDeviceLiveWithoutConnection() throws Exception {
        LivesEquipmentActivity e = openDeviceLive();
        // From here on, Live&server requests fail.
        Backend.fail("Live&server");
        e.findViewById(R.id.startText).performClick();
        // The status-1 request is still sent and recorded even though it fails, and the
        // network-error toast follows.
        assertTrue(Backend.await(() -> changeStatus(1) > 0 && "网络异常，请稍后再试".equals(ShadowToast.getTextOfLatestToast())));
        // The screen is not finishing, which means a failed end leaves the host on the device
        // screen.
        assertTrue(!e.isFinishing());
    }

    /** Long-pressing the QR code asks for storage; once the host allows it, the save prompt opens. */
    @Test
    public void saveQrCodeAfterAllowingStorage() throws Exception {
        LivesEquipmentActivity e = openDeviceLive();
        // A long press on the QR image is what requests storage access.
        e.findViewById(R.id.urlImage).performLongClick();
        String[] asked = shadowOf(e).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, asked[0]);
        shadowOf((App) RuntimeEnvironment.getApplication()).grantPermissions(asked);
        // The test delivers the permission result itself, with request code 1, after granting what
        // was asked.
        e.onRequestPermissionsResult(1, asked, new int[] {android.content.pm.PackageManager.PERMISSION_GRANTED});
        Dialog save = ShadowDialog.getLatestDialog();
        assertTrue(save != null && save.isShowing());
        // The prompt's message is the save-QR-code text.
        assertEquals("保存二维码到相册", ((TextView) save.findViewById(R.id.messageText)).getText().toString());
    }
}
