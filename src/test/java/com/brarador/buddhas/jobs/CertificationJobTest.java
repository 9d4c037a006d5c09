/*
 * Walks the real-name, monk and host-application flows through their activities under Robolectric.
 * Each test queues canned replies with Backend.reply, keyed by action name, then clicks views. It
 * then checks the screen, the toasts and the request parameters that Backend.calls recorded. One
 * screen leads to the next by building an activity from the intent the previous one started, and
 * results go back through receiveResult. setUp signs a user in and queues an authContent reply
 * whose balance of 20 sits between the real-name cost of 10 and the monk cost of 50, which the
 * tests rely on.
 */
package com.brarador.buddhas.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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
import com.brarador.buddhas.pages.AnchorTypePage;
import com.brarador.buddhas.pages.ApplyAnchorPage;
import com.brarador.buddhas.pages.AuthenticationRealNamePage;
import com.brarador.buddhas.pages.FragmentFourthView1;
import com.brarador.buddhas.pages.LoginPage;
import com.brarador.buddhas.pages.SelectAuthenticationType;
import com.brarador.buddhas.pages.VoucherCenterPage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Real-name and monk certification (SelectAuthenticationType) and the host application (ApplyAnchorPage, AnchorTypePage). */
@RunWith(AppTestRunner.class)
public class CertificationJobTest {
    App app;

    @Before
    public void setUp() throws Exception {
        // Resets Backend before anything else; the tests read Backend.calls with get(0) and
        // isEmpty(), which assumes no requests are carried over from an earlier test.
        Backend.reset();
        app = (App) RuntimeEnvironment.getApplication();
        // A signed-in user is needed from the start: the expired-token test checks that the page
        // later sets getUserData() back to null.
        app.setUserData(new UserData(1001, "u1001", "tk-1001", 1, 0, 0, 0, 0, 0, 0, "", "明心", "", "", "", "", "13800138000", "8001"));
        // text2 and text1 come back as the contentText and publishText labels. content becomes the
        // message of the dialog that the monk button raises, because 50 exceeds the balance of 20.
        Backend.reply("FaxianDynamic&authContent", 0, "ok", new JSONObject().put("type", 1).put("real_cost", "10")
                .put("senglv_cost", "50").put("balance", "20").put("content", "福币不足，请先充值").put("text1", "认证须知")
                .put("text2", "认证后可发布").put("famai", new JSONArray()));
    }

    /** SelectAuthenticationType with the intent "我要认证" on the posts tab builds (no extras), once the terms are shown. */
    SelectAuthenticationType choice() {
        SelectAuthenticationType page = Robolectric.buildActivity(SelectAuthenticationType.class,
                new Intent(app, SelectAuthenticationType.class)).setup().get();
        // Waiting until contentText shows text2 makes sure the authContent reply has been applied
        // before a test clicks a button.
        assertTrue(Backend.await(() -> "认证后可发布".equals(((TextView) page.findViewById(R.id.contentText)).getText().toString())));
        return page;
    }

    /**
     * EditText extends TextView, so this cast also fills the form fields.
     */
    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    @Test
    public void realNameCertificationFromThePostsTabIsSubmittedAndRecorded() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        main.findViewById(R.id.menu_fourth).performClick();
        // A one-element array lets the lambda below store the fragment's view, since a lambda
        // cannot assign to a local variable.
        View[] tab = new View[1];
        assertTrue(Backend.await(() -> {
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                // Keeps the last FragmentFourthView1 view found and leaves tab[0] alone for other
                // fragments, so the wait ends once that fragment has a view.
                tab[0] = f instanceof FragmentFourthView1 ? f.getView() : tab[0];
            }
            return tab[0] != null;
        }));
        // Drains whatever MainActivity started on its way up, so the next getNextStartedActivity
        // returns only the screen the certify click opens.
        while (shadowOf(main).getNextStartedActivity() != null) {
        }
        TextView certify = tab[0].findViewById(R.id.appRightText);
        assertEquals("我要认证", certify.getText().toString());
        certify.performClick();
        SelectAuthenticationType page = Robolectric.buildActivity(SelectAuthenticationType.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertTrue(Backend.await(() -> "认证后可发布".equals(((TextView) page.findViewById(R.id.contentText)).getText().toString())));
        assertEquals("认证须知", ((TextView) page.findViewById(R.id.publishText)).getText().toString());
        // With a balance of 20 against a real_cost of 10, this button is expected to open
        // AuthenticationRealNamePage directly rather than the dialog the monk button shows.
        page.findViewById(R.id.real_nameBttn).performClick();
        Intent next = shadowOf(page).getNextStartedActivity();
        AuthenticationRealNamePage real = Robolectric.buildActivity(AuthenticationRealNamePage.class, next).setup().get();

        // Queued before the submit; the test then expects auth_type 3 to be copied into the app's
        // UserData and the message to appear as a toast.
        Backend.reply("FaxianDynamic&realAuth", 0, "已提交审核", new JSONObject().put("auth_type", 3));
        type(real, R.id.nameEdit, "张三");
        type(real, R.id.idcardEdit, "110101199001011234");
        real.findViewById(R.id.submitBttn).performClick();
        // The form finishing marks that the reply was handled, so the recorded params and user
        // data can be read after it.
        assertTrue(Backend.await(real::isFinishing));
        JSONObject sent = Backend.calls("FaxianDynamic&realAuth").get(0).params;
        assertEquals("张三", sent.getString("real_name"));
        assertEquals("110101199001011234", sent.getString("idcard"));
        assertEquals(3, app.getUserData().getAuthtype());
        assertEquals("已提交审核", ShadowToast.getTextOfLatestToast());

        // Hands the form's result back to the choice page, which finishes on RESULT_OK.
        shadowOf(page).receiveResult(next, Activity.RESULT_OK, shadowOf(real).getResultIntent());
        assertTrue(page.isFinishing());
    }

    @Test
    public void formChecksAndABalanceBelowTheCostPromptATopUp() throws Exception {
        SelectAuthenticationType page = choice();
        // The monk cost of 50 is above the balance of 20, so a dialog carrying content appears;
        // its positive button opens VoucherCenterPage.
        page.findViewById(R.id.monkBttn).performClick();
        assertEquals("福币不足，请先充值", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.messageText)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        assertEquals(VoucherCenterPage.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());

        page.findViewById(R.id.real_nameBttn).performClick();
        AuthenticationRealNamePage real = Robolectric.buildActivity(AuthenticationRealNamePage.class,
                shadowOf(page).getNextStartedActivity()).setup().get();
        // The name is checked before the ID number: an empty form reports the name, a form with
        // only the name reports the ID, and neither sends realAuth.
        real.findViewById(R.id.submitBttn).performClick();
        assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());
        type(real, R.id.nameEdit, "张三");
        real.findViewById(R.id.submitBttn).performClick();
        assertEquals("请输入身份证号", ShadowToast.getTextOfLatestToast());
        assertTrue(Backend.calls("FaxianDynamic&realAuth").isEmpty());
    }

    @Test
    public void expiredTokenClearsTheSessionAndOpensLogin() throws Exception {
        // Queued after setUp's reply for the same action; the test expects code 2 to be what the
        // page receives, clearing the session, opening LoginPage and toasting the message.
        Backend.reply("FaxianDynamic&authContent", 2, "登录已失效", null);
        SelectAuthenticationType page = Robolectric.buildActivity(SelectAuthenticationType.class,
                new Intent(app, SelectAuthenticationType.class)).setup().get();
        assertTrue(Backend.await(() -> app.getUserData() == null));
        assertEquals(LoginPage.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        assertEquals("登录已失效", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void hostApplicationGoesThroughAnchorTypePage() throws Exception {
        // applyAnchor returns is_apply 1 and a blank page as content; the wait below ends when
        // loadImage is hidden after loading.
        Backend.reply("My&applyAnchor", 0, "ok", new JSONObject().put("is_apply", 1).put("content", "about:blank"));
        Backend.reply("My&applyAnchorAction", 0, "ok", null);
        ApplyAnchorPage apply = Robolectric.buildActivity(ApplyAnchorPage.class, new Intent(app, ApplyAnchorPage.class)).setup().get();
        assertTrue(Backend.await(() -> apply.findViewById(R.id.loadImage).getVisibility() == View.GONE));
        // The ordinary option starts AnchorTypePage with type 0 in its extras.
        apply.findViewById(R.id.ordinaryBttn).performClick();
        Intent next = shadowOf(apply).getNextStartedActivity();
        assertEquals(0, next.getIntExtra("type", -1));
        AnchorTypePage form = Robolectric.buildActivity(AnchorTypePage.class, next).setup().get();
        form.findViewById(R.id.submitBttn).performClick();
        assertEquals("请输入真实姓名", ShadowToast.getTextOfLatestToast());
        type(form, R.id.nameEdit, "张三");
        type(form, R.id.idcardEdit, "110101199001011234");
        form.findViewById(R.id.submitBttn).performClick();
        assertTrue(Backend.await(form::isFinishing));
        assertEquals("张三", Backend.calls("My&applyAnchorAction").get(0).params.getString("real_name"));
        // RESULT_OK from the form makes ApplyAnchorPage finish as well.
        shadowOf(apply).receiveResult(next, Activity.RESULT_OK, shadowOf(form).getResultIntent());
        assertTrue(apply.isFinishing());
    }
}
