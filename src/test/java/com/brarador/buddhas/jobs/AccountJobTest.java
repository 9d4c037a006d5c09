/*
 * Robolectric tests of the account screens against Backend. Each test builds pages by hand from
 * the intents the previous page recorded, types into the fields and clicks buttons. It then checks
 * the toasts, the parameters Backend recorded and the session held in App. setUp scripts the
 * prompt shown on LoginPage and keeps App, and user builds the reply body that login and register
 * return. Waits go through Backend.await because requests finish on the app's own threads.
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
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.brarador.buddhas.App;
import com.brarador.buddhas.AppTestRunner;
import com.brarador.buddhas.Backend;
import com.brarador.buddhas.MainActivity;
import com.brarador.buddhas.R;
import com.brarador.buddhas.UserData;
import com.brarador.buddhas.pages.FragmentMoreView;
import com.brarador.buddhas.pages.LoginPage;
import com.brarador.buddhas.pages.NickNamePage;
import com.brarador.buddhas.pages.PasswordResetNextPage;
import com.brarador.buddhas.pages.PasswordResetPage;
import com.brarador.buddhas.pages.RegisterPage;
import com.brarador.buddhas.pages.SettingPage;
import com.tencent.imsdk.TIMManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Phone login, the SMS registration, third-party login and logout; the session in App/UserData; the IM login. */
@RunWith(AppTestRunner.class)
public class AccountJobTest {
    App app;

    @Before
    public void setUp() throws Exception {
        Backend.reset();
        // The prompt that LoginPage shows in promptText; the phone-login test waits for it there.
        Backend.reply("Charity&tishiText", 0, "ok", new JSONObject().put("text", "请使用手机号登录"));
        app = (App) RuntimeEnvironment.getApplication();
    }

    static JSONObject user(String username) throws Exception {
        // Token, phone and nickname from this object are later checked against App's session, the
        // login id and the nickname page's extra.
        return new JSONObject().put("userid", 1001).put("username", username).put("token", "tk-1001").put("usertype", 1)
                .put("nickname", "明心").put("phone", "13800138000").put("guanchan_number", "8001");
    }

    /** LoginPage with the intent the "我的" tab builds (no extras). */
    LoginPage login() {
        return Robolectric.buildActivity(LoginPage.class, new Intent(app, LoginPage.class)).setup().get();
    }

    /**
     * Sets the text directly instead of simulating key presses.
     */
    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    @Test
    public void phoneLoginFromTheMoreTabKeepsTheSessionAndLogsIntoIm() throws Exception {
        Backend.reply("User&login", 0, "ok", user("u1001"));
        Backend.reply("Live&server", 0, "ok", new JSONObject().put("sign", "sig-1001"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        // Opening the more tab while logged out sends one My&index call, which the wait below
        // looks for.
        main.findViewById(R.id.menu_more).performClick();
        Backend.await(() -> !Backend.calls("My&index").isEmpty());
        View more = null;
        // Picks the FragmentMoreView from the manager's fragments; the loop keeps the last match.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            more = f instanceof FragmentMoreView ? f.getView() : more;
        }
        // Drains the launches already recorded, so the next started activity is the one the login
        // button opens.
        while (shadowOf(main).getNextStartedActivity() != null) {
        }
        more.findViewById(R.id.loginBtn).performClick();
        LoginPage page = Robolectric.buildActivity(LoginPage.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // The page is used only after its prompt reply has arrived.
        assertTrue(Backend.await(() -> "请使用手机号登录".equals(((TextView) page.findViewById(R.id.promptText)).getText().toString())));
        type(page, R.id.phoneEdit, "13800138000");
        type(page, R.id.passwordEdit, "secret1");
        page.findViewById(R.id.loginBttn).performClick();

        // A successful login finishes the page.
        assertTrue(Backend.await(page::isFinishing));
        JSONObject sent = Backend.calls("User&login").get(0).params;
        assertEquals("13800138000", sent.getString("phonenumber"));
        assertEquals("secret1", sent.getString("password"));
        assertEquals("tk-1001", app.getUserData().getToken());
        assertEquals("13800138000", app.getLoginId());
        // The caller learns of the login through login=true in the result intent.
        assertTrue(shadowOf(page).getResultIntent().getBooleanExtra("login", false));
        // The IM SDK's login user becomes the username from the login reply, and the Live&server
        // request carried the same username.
        assertTrue(Backend.await(() -> "u1001".equals(TIMManager.getInstance().getLoginUser())));
        assertEquals("u1001", Backend.calls("Live&server").get(0).params.getString("username"));
        // After login the more tab asks My&index again, this time with the new token.
        assertTrue(Backend.await(() -> Backend.calls("My&index").size() == 2));
        assertEquals("tk-1001", Backend.calls("My&index").get(1).params.getString("token"));
    }

    @Test
    public void loginChecksItsInputAndShowsTheServerRefusal() throws Exception {
        LoginPage page = login();
        // Each row holds a phone, a password and the expected toast, and each row breaks one rule:
        // empty phone, 4-digit phone, empty password, 5-character password (the rule is 6 to 16).
        String[][] cases = {{"", "", "请输入手机号"}, {"1234", "", "手机号格式不正确"}, {"13800138000", "", "请输入密码"},
                {"13800138000", "12345", "密码是6-16位"}};
        for (String[] c : cases) {
            type(page, R.id.phoneEdit, c[0]);
            type(page, R.id.passwordEdit, c[1]);
            page.findViewById(R.id.loginBttn).performClick();
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
        // The local checks refused every case, so no request was sent.
        assertTrue(Backend.calls("User&login").isEmpty());

        // error_code 1 with a message: the page toasts the server's message, stores no session and
        // stays open.
        Backend.reply("User&login", 1, "密码错误", null);
        // The phone is still 13800138000 from the last case, so only the password changes.
        type(page, R.id.passwordEdit, "secret1");
        page.findViewById(R.id.loginBttn).performClick();
        assertTrue(Backend.await(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast())));
        assertNull(app.getUserData());
        assertFalse(page.isFinishing());
    }

    @Test
    public void thirdPartyLoginAnswersNotSignedIn() {
        LoginPage page = login();
        page.findViewById(R.id.qqImg).performClick();
        // The QQ button ends with the 获取信息失败 toast, no otherLogin request and no session.
        assertTrue(Backend.await(() -> "获取信息失败".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(Backend.calls("User&otherLogin").isEmpty());
        assertNull(app.getUserData());
    }

    @Test
    public void registerWithSmsCodeOpensTheNicknamePage() throws Exception {
        LoginPage login = login();
        login.findViewById(R.id.registerText).performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        RegisterPage page = Robolectric.buildActivity(RegisterPage.class, next).setup().get();
        page.findViewById(R.id.codeBttn).performClick();
        // With an empty phone the code button only toasts and sends nothing.
        assertEquals("请输入您的手机号", ShadowToast.getTextOfLatestToast());

        Backend.reply("User&sendRegisterCode", 0, "ok", null);
        Backend.reply("User&register", 0, "ok", user("u1002"));
        type(page, R.id.phoneEdit, "13800138000");
        page.findViewById(R.id.codeBttn).performClick();
        // Once the code request is answered, the button shows a countdown ending in s.
        assertTrue(Backend.await(() -> ((TextView) page.findViewById(R.id.codeBttn)).getText().toString().endsWith("s")));
        assertEquals("13800138000", Backend.calls("User&sendRegisterCode").get(0).params.getString("phonenumber"));

        type(page, R.id.psdEdit, "secret1");
        type(page, R.id.codeEdit, "12345");
        page.findViewById(R.id.registerBttn).performClick();
        // A 5-digit code is refused locally.
        assertEquals("验证码不正确", ShadowToast.getTextOfLatestToast());
        type(page, R.id.codeEdit, "123456");
        page.findViewById(R.id.registerBttn).performClick();
        // The agreement must be ticked first; the click on agreeImage below ticks it.
        assertEquals("请阅读并同意《用户注册协议》", ShadowToast.getTextOfLatestToast());
        page.findViewById(R.id.agreeImage).performClick();
        page.findViewById(R.id.registerBttn).performClick();

        // A successful register stores the user from the reply in App, and the nickname page
        // receives the reply's nickname as an extra.
        assertTrue(Backend.await(() -> app.getUserData() != null));
        assertEquals("123456", Backend.calls("User&register").get(0).params.getString("messagecode"));
        Intent nick = shadowOf(page).getNextStartedActivity();
        assertEquals(NickNamePage.class.getName(), nick.getComponent().getClassName());
        assertEquals("明心", nick.getStringExtra("nickname"));
    }

    @Test
    public void passwordResetChecksTheCodeThenSetsTheNewPassword() throws Exception {
        LoginPage login = login();
        // Typed so that the end of the test can see the password field cleared after the reset.
        type(login, R.id.passwordEdit, "oldpass");
        login.findViewById(R.id.forgetText).performClick();
        Intent first = shadowOf(login).getNextStartedActivity();
        PasswordResetPage page = Robolectric.buildActivity(PasswordResetPage.class, first).setup().get();
        type(page, R.id.phoneEdit, "13800138000");
        type(page, R.id.codeEdit, "1234");
        page.findViewById(R.id.commitBttn).performClick();
        // A 4-digit code is refused in the page's message line instead of a toast.
        assertEquals("请填写完整短信认证码", ((TextView) page.findViewById(R.id.messageText)).getText().toString());

        Backend.reply("User&resetPasswordOne", 0, "ok", null);
        Backend.reply("User&resetPassword", 0, "密码已重置", null);
        type(page, R.id.codeEdit, "123456");
        page.findViewById(R.id.commitBttn).performClick();
        // The next page opens only after the code check is answered; peek leaves the intent in
        // place for the line below.
        assertTrue(Backend.await(() -> shadowOf(page).peekNextStartedActivity() != null));
        Intent second = shadowOf(page).getNextStartedActivity();
        PasswordResetNextPage next = Robolectric.buildActivity(PasswordResetNextPage.class, second).setup().get();
        type(next, R.id.pwdEdit, "newpass1");
        type(next, R.id.again_pwdEdit, "newpass2");
        next.findViewById(R.id.determineBttn).performClick();
        // Mismatched passwords stop the page before any request.
        assertEquals("输入密码不一致", ((TextView) next.findViewById(R.id.messageText)).getText().toString());
        type(next, R.id.again_pwdEdit, "newpass1");
        next.findViewById(R.id.determineBttn).performClick();
        assertTrue(Backend.await(next::isFinishing));
        // The final reset request carries the phone and code typed on the first page.
        JSONObject sent = Backend.calls("User&resetPassword").get(0).params;
        assertEquals("13800138000", sent.getString("phonenumber"));
        assertEquals("123456", sent.getString("messagecode"));

        // Results are delivered by hand: the next page's result finishes the first reset page, and
        // that page's result makes LoginPage clear the old password.
        shadowOf(page).receiveResult(second, Activity.RESULT_OK, shadowOf(next).getResultIntent());
        assertTrue(page.isFinishing());
        shadowOf(login).receiveResult(first, Activity.RESULT_OK, shadowOf(page).getResultIntent());
        assertEquals("", ((TextView) login.findViewById(R.id.passwordEdit)).getText().toString());
    }

    @Test
    public void logoutEndsTheSessionAndExpiredTokenClearsItToo() throws Exception {
        // Code 0 is a normal logout and code 2 the expired-session reply; both must clear the
        // session, but only the first closes the page, while the second toasts the server's
        // message.
        for (int code : new int[] {0, 2}) {
            app.setUserData(new UserData(1001, "u1001", "tk-1001", 1, 0, 0, 0, 0, 0, 0, "", "明心", "", "", "", "", "13800138000", "8001"));
            Backend.reply("User&loginOut", code, code == 0 ? "ok" : "登录已失效", null);
            SettingPage page = Robolectric.buildActivity(SettingPage.class, new Intent(app, SettingPage.class)).setup().get();
            assertEquals("退出登录", ((TextView) page.findViewById(R.id.outBttn)).getText().toString());
            page.findViewById(R.id.outBttn).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Logout goes through a confirm dialog, and its positive button sends the request.
            dialog.findViewById(R.id.positiveButton).performClick();
            assertTrue(Backend.await(() -> app.getUserData() == null));
            assertEquals(1001, Backend.calls("User&loginOut").get(0).params.getInt("userid"));
            assertTrue(Backend.await(() -> code == 0 ? page.isFinishing() : "登录已失效".equals(ShadowToast.getTextOfLatestToast())));
            // Clears the recorded calls so that the next round's get(0) is that round's own
            // request.
            Backend.reset();
        }
    }

    @Test
    public void registerRefusesAGuanchanCodeTooLongForANumber() throws Exception {
        LoginPage login = login();
        login.findViewById(R.id.registerText).performClick();
        RegisterPage page = Robolectric.buildActivity(RegisterPage.class, shadowOf(login).getNextStartedActivity()).setup().get();
        type(page, R.id.phoneEdit, "13800138000");
        type(page, R.id.psdEdit, "secret1");
        type(page, R.id.codeEdit, "123456");
        // 80012345678 is larger than the int maximum 2147483647; the page refuses it with a toast
        // and sends no register request.
        type(page, R.id.guanchanEdit, "80012345678");
        page.findViewById(R.id.registerBttn).performClick();
        assertEquals("请输入正确观禅码", ShadowToast.getTextOfLatestToast());
        assertTrue(Backend.calls("User&register").isEmpty());
    }
}
