/*
 * Sends JPush broadcasts through the app and checks where they lead: a prompt inside the running
 * app, a posted notification, or a screen chosen by the topage value of the extra JSON. setUp
 * resets Backend, records the current version name, turns first start off and empties
 * ActivityCollector. push builds a broadcast with a fixed alert, title and notification id, sends
 * it and idles the main looper before assertions. topActivity fakes the running task the app sees
 * on top. The routing tests feed extras to a running MainActivity through route and read the
 * single activity it starts next.
 */
package com.brarador.buddhas.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.brarador.buddhas.ActivityCollector;
import com.brarador.buddhas.App;
import com.brarador.buddhas.AppTestRunner;
import com.brarador.buddhas.Backend;
import com.brarador.buddhas.LoadingPageActivity;
import com.brarador.buddhas.MainActivity;
import com.brarador.buddhas.R;
import com.brarador.buddhas.UserData;
import com.brarador.buddhas.pages.AlertDialogPage;
import com.brarador.buddhas.pages.LoginPage;
import com.brarador.buddhas.pages.VenerateBuddhasPage;
import com.brarador.buddhas.pages.WebViewPage;
import com.brarador.buddhas.pages.WithRecordPage;
import com.brarador.buddhas.tencent.LivePlayerActivity;
import com.brarador.buddhas.tencent.LivePublishActivity;

import java.util.Collections;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** JPush actions through MyReceiver, and MainActivity.showImDialog's routing by topage. */
@RunWith(AppTestRunner.class)
public class PushJobTest {
    App app;
    /**
     * Shadowed manager used to look up posted notifications by id.
     */
    NotificationManager nm;

    @Before
    public void setUp() throws Exception {
        Backend.reset();
        app = (App) RuntimeEnvironment.getApplication();
        // Both are set so that LoadingPageActivity, started later from a notification, is expected
        // to go on to MainActivity.
        app.saveAppVersionName(App.getVersionName());
        app.setFirstStart(false);
        nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // a fresh process: no screens left over from earlier tests in this JVM
        for (Activity a : ActivityCollector.getActivitys()) {
            ActivityCollector.removeActivity(a);
        }
    }

    /**
     * Same fixed user in every test, with only usertype varying; the tests use 1, 10 and 11.
     */
    static UserData user(int usertype) {
        return new UserData(1001, "u1001", "tk-1001", usertype, 0, 0, 0, 0, 0, 0, "", "明心", "", "", "", "", "13800138000", "8001");
    }

    /** The running task as the device reports it, with this screen on top. */
    void topActivity(Class<?> top) {
        // A single task whose top component is `top`, replacing any task list set by an earlier
        // call.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, top);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }

    /**
     * notificationId lets each test find its own posted notification by id.
     */
    void push(String action, String extra, int notificationId) {
        Intent intent = new Intent(action);
        intent.putExtra(JPushInterface.EXTRA_ALERT, "观禅法师开播了");
        intent.putExtra(JPushInterface.EXTRA_NOTIFICATION_TITLE, "观禅");
        intent.putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, notificationId);
        if (extra != null) {
            intent.putExtra(JPushInterface.EXTRA_EXTRA, extra);
        }
        app.sendBroadcast(intent);
        // Idling runs the receiver and anything it posts before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String live(int id) {
        // live(77) yields {"id":77,"topage":11,"pageurl":"1"}; topage 11 routes to the live
        // player, id becomes pusher_id and pageurl "1" becomes screen_mode 1.
        return "{\"id\":" + id + ",\"topage\":11,\"pageurl\":\"1\"}";
    }

    static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    static void drain(Activity a) {
        // Empties the recorded starts so the next read sees only later ones.
        while (shadowOf(a).getNextStartedActivity() != null) { }
    }

    @Test
    public void hostWentLiveInFrontAndInTheBackground() throws Exception {
        // usertype 1 is enough for the live prompt; being signed in is what matters, as the next
        // test shows.
        app.setUserData(user(1));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        drain(main);
        // MainActivity on top makes the push count as received while the app is in front.
        topActivity(MainActivity.class);
        push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, live(77), 5);
        // In front, nothing is posted under id 5; an AlertDialogPage is started instead.
        assertNull(shadowOf(nm).getNotification(5));
        Intent alert = next(main);
        assertEquals(AlertDialogPage.class.getName(), alert.getComponent().getClassName());
        AlertDialogPage page = Robolectric.buildActivity(AlertDialogPage.class, alert).setup().get();
        assertEquals("观禅法师开播了", ((TextView) page.findViewById(R.id.messageText)).getText().toString());
        // Confirming the prompt starts LivePlayerActivity from main with the push's id 77 and mode
        // 1.
        page.findViewById(R.id.positiveBttn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent player = next(main);
        assertEquals(LivePlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(77, player.getIntExtra("pusher_id", 0));
        assertEquals(1, player.getIntExtra("screen_mode", 0));

        // the app has left: the push becomes a notification, and tapping it starts the app through the splash
        controller.pause().stop().destroy();
        // Together with destroying the screen, clearing the running flag puts the app in the
        // background for the second push.
        app.setAppRuningView(false);
        push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, live(78), 6);
        Notification posted = shadowOf(nm).getNotification(6);
        assertNotNull(posted);
        assertEquals("观禅法师开播了", shadowOf(posted).getContentText().toString());
        // Sending the content intent starts LoadingPageActivity rather than the player directly.
        posted.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent launch = shadowOf(app).getNextStartedActivity();
        assertEquals(LoadingPageActivity.class.getName(), launch.getComponent().getClassName());
        LoadingPageActivity loading = Robolectric.buildActivity(LoadingPageActivity.class, launch).setup().get();
        // The splash finishes and hands over to MainActivity, which then opens the player for
        // pusher 78.
        assertTrue(Backend.await(loading::isFinishing));
        MainActivity again = Robolectric.buildActivity(MainActivity.class, next(loading)).setup().get();
        Intent replay = next(again);
        assertEquals(LivePlayerActivity.class.getName(), replay.getComponent().getClassName());
        assertEquals(78, replay.getIntExtra("pusher_id", 0));
    }

    @Test
    public void receiverKeepsTheIdAndShowsOtherPushesAsNotifications() throws Exception {
        // The registration id from JPush is stored on the app.
        Intent reg = new Intent(JPushInterface.ACTION_REGISTRATION_ID).putExtra(JPushInterface.EXTRA_REGISTRATION_ID, "rid-42");
        app.sendBroadcast(reg);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("rid-42", app.getJPushToken());

        // A plain message with empty extras is posted as notification 1.
        push(JPushInterface.ACTION_MESSAGE_RECEIVED, "{}", 1);
        assertNotNull(shadowOf(nm).getNotification(1));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        drain(main);
        // no one signed in: the live prompt is not shown
        topActivity(MainActivity.class);
        // No one is signed in yet, so no prompt starts even with MainActivity on top.
        push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, live(77), 2);
        assertNull(next(main));
        app.setUserData(user(1));
        // Signed in, but topage 2 and an empty extra are not live pushes, and a live push is not
        // prompted while LivePlayerActivity is on top; all three become notifications 3 to 5.
        push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "{\"id\":3,\"topage\":2}", 3);
        push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "{}", 4);
        topActivity(LivePlayerActivity.class);
        push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, live(77), 5);
        for (int id = 3; id <= 5; id++) {
            assertNotNull("notification " + id, shadowOf(nm).getNotification(id));
        }
        // None of the three started a screen from MainActivity.
        assertNull(next(main));
    }

    Intent route(ActivityController<MainActivity> controller, String extra) {
        // newIntent delivers the extra to the already running MainActivity, which chooses a route
        // from it.
        controller.newIntent(new Intent(app, MainActivity.class).putExtra(JPushInterface.EXTRA_EXTRA, extra));
        return next(controller.get());
    }

    static String cls(Intent i) {
        // Null when nothing was started, so a refused route can be compared with assertNull.
        return i == null ? null : i.getComponent().getClassName();
    }

    @Test
    public void showImDialogRoutesByTopage() throws Exception {
        // usertype 10 may start LivePublishActivity for topage 10, which usertype 1 is refused at
        // the end.
        app.setUserData(user(10));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        drain(controller.get());

        // topage -10 opens pageurl in WebViewPage, carrying the title, bannerid as the id extra
        // and banner_closed.
        Intent web = route(controller, "{\"topage\":-10,\"pageurl\":\"http://x/b\",\"title\":\"法会\",\"bannerid\":6,\"isshare\":1,\"banner_closed\":1}");
        assertEquals(WebViewPage.class.getName(), cls(web));
        assertEquals("http://x/b", web.getStringExtra("url"));
        assertEquals("法会", web.getStringExtra("title"));
        assertEquals(6, web.getIntExtra("id", 0));
        assertEquals(1, web.getIntExtra("banner_closed", 0));
        // topage 1 also opens WebViewPage, but with the fixed title 观禅 and isneedlogin passed on.
        Intent page = route(controller, "{\"topage\":1,\"id\":9,\"pageurl\":\"http://x/p\",\"isneedlogin\":1}");
        assertEquals(WebViewPage.class.getName(), cls(page));
        assertEquals("观禅", page.getStringExtra("title"));
        assertEquals(1, page.getIntExtra("isneedlogin", 0));
        // topage 2 and 3 both carry the value 3, under the type and venerate extras respectively.
        assertEquals(3, route(controller, "{\"topage\":2}").getIntExtra("type", 0));
        assertEquals(3, route(controller, "{\"topage\":3}").getIntExtra("venerate", 0));
        // topage 4 starts nothing and selects the 我的 tab instead.
        assertNull(route(controller, "{\"topage\":4}"));
        assertTrue(controller.get().findViewById(R.id.menu_more).isSelected());
        assertEquals(LivePublishActivity.class.getName(), cls(route(controller, "{\"topage\":10}")));
        // pageurl "2" gives screen_mode 2.
        Intent player = route(controller, "{\"topage\":11,\"id\":55,\"pageurl\":\"2\"}");
        assertEquals(55, player.getIntExtra("pusher_id", 0));
        assertEquals(2, player.getIntExtra("screen_mode", 0));
        // Extras without topage start nothing.
        assertNull(route(controller, "{}"));

        // While the user is live, a live-player push is refused with a toast.
        app.setUserLive(true);
        assertNull(route(controller, "{\"topage\":11,\"id\":55}"));
        assertEquals("直播中,不能观看直播", ShadowToast.getTextOfLatestToast());
        app.setUserData(user(1));
        assertNull(route(controller, "{\"topage\":10}"));
    }

    @Test
    public void loginComesFirstWhereThePushNeedsIt() throws Exception {
        // No user is set here; each iteration clears it again before routing.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        drain(main);
        // Each extra needs login and is paired by index with the screen it should open after
        // signing in.
        String[] extras = {"{\"topage\":2,\"isneedlogin\":1}", "{\"topage\":3,\"isneedlogin\":1}",
                "{\"topage\":10,\"isneedlogin\":1}", "{\"topage\":11,\"isneedlogin\":1,\"id\":56,\"pageurl\":\"1\"}"};
        String[] targets = {VenerateBuddhasPage.class.getName(), WithRecordPage.class.getName(),
                LivePublishActivity.class.getName(), LivePlayerActivity.class.getName()};
        Intent target = null;
        for (int i = 0; i < extras.length; i++) {
            app.setUserData(null);
            Intent login = route(controller, extras[i]);
            assertEquals(LoginPage.class.getName(), cls(login));
            // LoginPage is started for a result with request code 1, which receiveResult below
            // answers.
            assertEquals(1, shadowOf(main).getNextStartedActivityForResult().requestCode);
            // A result with login false leaves the pending target unopened.
            shadowOf(main).receiveResult(login, Activity.RESULT_OK, new Intent().putExtra("login", false));
            assertNull(next(main));
            // Once signed in and answered with login true, the saved push is routed to its target.
            app.setUserData(user(11));
            shadowOf(main).receiveResult(login, Activity.RESULT_OK, new Intent().putExtra("login", true));
            target = next(main);
            assertEquals(targets[i], cls(target));
        }
        // The last pair's extra has id 56 and pageurl "1", checked on the player intent.
        assertEquals(56, target.getIntExtra("pusher_id", 0));
        assertEquals(1, target.getIntExtra("screen_mode", 0));
    }

    /** A custom message (title and message, no notification keys) is shown with its own text and opens the app when tapped. */
    @Test
    public void customMessageIsShownWithItsTitleAndText() throws Exception {
        app.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).putExtra(JPushInterface.EXTRA_TITLE, "法会通知")
                .putExtra(JPushInterface.EXTRA_MESSAGE, "明日早课六点开始").putExtra(JPushInterface.EXTRA_EXTRA, "{}"));
        shadowOf(Looper.getMainLooper()).idle();
        // No earlier notification exists in this test, so the list must hold exactly this one.
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        Notification posted = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("法会通知", shadowOf(posted).getContentTitle().toString());
        assertEquals("明日早课六点开始", shadowOf(posted).getContentText().toString());
        // Tapping the notification starts LoadingPageActivity on the application context.
        posted.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LoadingPageActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
