/*
 * Drives the personal-centre screens of MainActivity under Robolectric against a scripted Backend.
 * It checks that the flags in the My&index answer decide which rows are visible and that the
 * unread count reaches the badge. Each test starts from setUp, which signs in a fixed user and
 * stubs My&unreadRemind. moreTab then builds MainActivity, switches to the tab and waits until
 * My&index was called and the loading image is gone. Later steps chain screens by building each
 * next activity from the intent the previous one started, so taps must happen in the order shown.
 */
package com.brarador.buddhas.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import static android.os.Looper.getMainLooper;

import android.support.v4.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brarador.buddhas.App;
import com.brarador.buddhas.AppTestRunner;
import com.brarador.buddhas.Backend;
import com.brarador.buddhas.MainActivity;
import com.brarador.buddhas.R;
import com.brarador.buddhas.UserData;
import com.brarador.buddhas.pages.FeedbackPage;
import com.brarador.buddhas.pages.FragmentMoreView;
import com.brarador.buddhas.pages.LoginPage;
import com.brarador.buddhas.pages.SettingPage;
import com.brarador.buddhas.pages.WebViewPage;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The "我的" tab (My&index flags, My&unreadRemind count), its settings page, feedback and the about page. */
@RunWith(AppTestRunner.class)
public class PersonalCentreJobTest {
    /**
     * Application instance whose user data the screens read and the assertions inspect; set afresh
     * in every setUp.
     */
    App app;

    @Before
    public void setUp() throws Exception {
        // Reset comes first so the replies stubbed below, and in each test, are the ones that
        // count.
        Backend.reset();
        app = (App) RuntimeEnvironment.getApplication();
        // A signed-in user is needed for the tab's logged-in layout; the expired-token tests check
        // that this object later becomes null.
        app.setUserData(new UserData(1001, "u1001", "tk-1001", 1, 0, 0, 0, 0, 0, 0, "", "明心", "", "", "", "", "13800138000", "8001"));
        // Stubbed for every test, so any opened tab sees 3 unread reminders, asserted later as the
        // badge text "3".
        Backend.reply("My&unreadRemind", 0, "ok", new JSONObject().put("message", 3));
    }

    /**
     * Set by moreTab and used afterwards to read the activities the tab starts.
     */
    MainActivity main;

    /** The "我的" tab of MainActivity, once My&index has answered. */
    View moreTab() {
        // Builds and fully sets up MainActivity, then taps the tab entry; idling the main looper
        // lets work posted by the click run before the fragments are searched.
        main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        main.findViewById(R.id.menu_more).performClick();
        shadowOf(getMainLooper()).idle();
        View more = null;
        // Keeps the view of the last FragmentMoreView found; if none is attached it stays null and
        // the await below fails.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof FragmentMoreView) {
                more = f.getView();
            }
        }
        // An unchanging copy is needed because the lambda below captures it and `more` is
        // reassigned in the loop.
        View tab = more;
        // Waits for both conditions together: the My&index request was made and the loading image
        // is GONE, taken as the tab having rendered the answer.
        assertTrue(Backend.await(() -> !Backend.calls("My&index").isEmpty() && tab.findViewById(R.id.loadImage).getVisibility() == View.GONE));
        // Discards every activity started while the tab loaded, so a test's next
        // getNextStartedActivity sees only what its own tap started.
        while (shadowOf(main).getNextStartedActivity() != null) {
        }
        return tab;
    }

    /**
     * True only for VISIBLE; INVISIBLE and GONE both count as hidden.
     */
    static boolean shown(View v, int id) {
        return v.findViewById(id).getVisibility() == View.VISIBLE;
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void moreTabShowsTheServerFlagsAndOpensSettingsAndFeedback() throws Exception {
        // Stubbed before the tab opens: usertype 1, is_apply 2, is_myearnings 1 and an empty
        // phone, which the assertions below map to visible and hidden rows.
        Backend.reply("My&index", 0, "ok", new JSONObject().put("usertype", 1).put("nickname", "明心").put("phone", "")
                .put("is_apply", 2).put("is_createroom", 0).put("is_myearnings", 1).put("hide_pay", 0).put("templetype", 0)
                .put("info_percent", 60).put("jingyanzhi", 30).put("jingyanzhi_next", 70).put("guanchan_number", "8001").put("auth_type", 1));
        View more = moreTab();
        // auth_type 1 is expected to show the real-name badge; the check compares the drawable's
        // source resource id, not its pixels.
        assertEquals(R.drawable.member_auth_realname, shadowOf(((ImageView) more.findViewById(R.id.authImage)).getDrawable()).getCreatedFromResId());
        // The line takes jingyanzhi 30 and jingyanzhi_next 70 as given, with no arithmetic between
        // them.
        assertEquals("经验值：30，距离升级：70", text(more, R.id.experienceValueText));
        // With these flags the apply, earnings, binding and recharge rows show, while the pusher,
        // temple-manager and calendar rows stay hidden.
        assertTrue(shown(more, R.id.applyStatus) && shown(more, R.id.profitFrame) && shown(more, R.id.bundFrame) && shown(more, R.id.rechargeLayout));
        assertTrue(!shown(more, R.id.pusherFrame) && !shown(more, R.id.templeManagerFrame) && !shown(more, R.id.calendarLayout));
        // The 3 comes from the My&unreadRemind stub in setUp.
        assertEquals("3", text(more, R.id.backNumText));
        assertTrue(shown(more, R.id.backNumText));
        // The empty phone from My&index replaces the number stored in setUp.
        assertEquals("", app.getUserData().getUserphone());

        // With no phone bound, tapping apply leads to BindingPhonePage first.
        more.findViewById(R.id.applyFrame).performClick();
        assertEquals(com.brarador.buddhas.pages.BindingPhonePage.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        View setEntry = more.findViewById(R.id.settingFrame);
        // The settings row must be visible, labelled by its first child, and at least 40dp tall;
        // at density 1.5 that means 60 px or more.
        assertTrue(shown(more, R.id.settingFrame) && "设置".equals(((TextView) ((android.view.ViewGroup) setEntry).getChildAt(0)).getText().toString()) && setEntry.getHeight() >= 40 * setEntry.getResources().getDisplayMetrics().density);
        more.findViewById(R.id.settingFrame).performClick();
        // Built from the intent the tab started, so the page receives exactly what the tab passed.
        SettingPage setting = Robolectric.buildActivity(SettingPage.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertTrue(text(setting.findViewById(R.id.abountFrame), R.id.aboutText).startsWith("关于我们") && setting.findViewById(R.id.abountFrame).getHeight() >= 40 * setting.getResources().getDisplayMetrics().density);
        setting.findViewById(R.id.abountFrame).performClick();
        Intent about = shadowOf(setting).getNextStartedActivity();
        assertEquals(WebViewPage.class.getName(), about.getComponent().getClassName());
        // The about URL is the public domain plus a fixed query with phonetype=2 and the running
        // version name appended last.
        assertEquals(App.DOMAIN_PUBLIC + "/index.php?m=Home&c=Index&a=aboutUs&phonetype=2&version=" + App.getVersionName(), about.getStringExtra("url"));

        setting.findViewById(R.id.feedbackFrame).performClick();
        FeedbackPage feedback = Robolectric.buildActivity(FeedbackPage.class, shadowOf(setting).getNextStartedActivity()).setup().get();
        // Stubbed before the tap; the reply message is expected to appear as the toast.
        Backend.reply("My&addFeedback", 0, "感谢反馈", null);
        ((TextView) feedback.findViewById(R.id.contentEdit)).setText("希望增加夜间模式");
        feedback.findViewById(R.id.comitBttn).performClick();
        // The page finishes itself after a successful submit; await polls until it does.
        assertTrue(Backend.await(feedback::isFinishing));
        // The typed text is sent unchanged as the content parameter of the first recorded call.
        assertEquals("希望增加夜间模式", Backend.calls("My&addFeedback").get(0).params.getString("content"));
        assertEquals("感谢反馈", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void applyUnderReviewIsRefusedAndAnExpiredTokenLogsOut() throws Exception {
        // A phone is present here, so the apply tap is not sent to phone binding, and is_apply 2
        // is expected to be refused with a toast.
        Backend.reply("My&index", 0, "ok", new JSONObject().put("usertype", 1).put("phone", "13800138000").put("is_apply", 2));
        View more = moreTab();
        more.findViewById(R.id.applyFrame).performClick();
        assertEquals("正在审核中", ShadowToast.getTextOfLatestToast());

        // Reply code 2 stands for an expired login: the next My&index should clear the user data
        // and switch the tab to its logged-out layout.
        Backend.reply("My&index", 2, "登录已失效", null);
        // Asks the app to refresh the tab, which is expected to request My&index again with the
        // new stub.
        app.changedFragemtData("MainMenu", "menu_more");
        assertTrue(Backend.await(() -> app.getUserData() == null && shown(more, R.id.nologinLout)));
        // The logged-out layout's login button starts LoginPage from MainActivity.
        more.findViewById(R.id.loginBtn).performClick();
        assertEquals(LoginPage.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void feedbackNeedsTextAndAnExpiredTokenOpensLogin() throws Exception {
        // Opened directly, without the settings page, to test the page's own rules.
        FeedbackPage feedback = Robolectric.buildActivity(FeedbackPage.class, new Intent(app, FeedbackPage.class)).setup().get();
        assertEquals("提交", text(feedback.findViewById(android.R.id.content), R.id.comitBttn));
        // Empty content is rejected with a toast.
        feedback.findViewById(R.id.comitBttn).performClick();
        assertEquals("请填写反馈内容", ShadowToast.getTextOfLatestToast());
        Backend.reply("My&addFeedback", 2, "登录已失效", null);
        ((TextView) feedback.findViewById(R.id.contentEdit)).setText("建议");
        feedback.findViewById(R.id.comitBttn).performClick();
        // An expired token on submit clears the user, then LoginPage is started from the feedback
        // page and the server message is toasted.
        assertTrue(Backend.await(() -> app.getUserData() == null));
        assertEquals(LoginPage.class.getName(), shadowOf(feedback).getNextStartedActivity().getComponent().getClassName());
        assertEquals("登录已失效", ShadowToast.getTextOfLatestToast());
    }
}
