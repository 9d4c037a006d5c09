/*
 * Runs the earnings, invitation-reward, payout-account and withdrawal screens against canned
 * Backend replies, stepping from one activity to the next through the intents each one starts.
 * fromMyTab opens MainActivity's 我的 tab and returns what a given entry starts. view builds the
 * tixianView reply the withdrawal tests load. user builds the signed-in UserData with a chosen
 * phone, so the invitation test can compare an empty phone with a set one. Results travel back
 * with receiveResult, and the tests read the parameters Backend.calls recorded. Code 0 replies
 * succeed, code 1 is shown as a refusal toast and code 2 ends the session.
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
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.brarador.buddhas.App;
import com.brarador.buddhas.AppTestRunner;
import com.brarador.buddhas.Backend;
import com.brarador.buddhas.MainActivity;
import com.brarador.buddhas.R;
import com.brarador.buddhas.UserData;
import com.brarador.buddhas.pages.BindingAccountPage;
import com.brarador.buddhas.pages.BindingPhonePage;
import com.brarador.buddhas.pages.BindingStatusPage;
import com.brarador.buddhas.pages.ExchangePage;
import com.brarador.buddhas.pages.InvitationPage;
import com.brarador.buddhas.pages.LoginPage;
import com.brarador.buddhas.pages.MyProfitPage;
import com.brarador.buddhas.pages.ProfitDetailsPage;
import com.brarador.buddhas.pages.RecordDetailedPage;
import com.brarador.buddhas.pages.RecordPage;
import com.brarador.buddhas.pages.WithRecordPage;
import com.brarador.buddhas.pages.WithdrawalsPage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Earnings, invitation rewards (exchange to 福币), binding a payout account and withdrawing. */
@RunWith(AppTestRunner.class)
public class EarningsJobTest {
    App app;

    @Before
    public void setUp() throws Exception {
        Backend.reset();
        app = (App) RuntimeEnvironment.getApplication();
        // Each test starts signed in with a phone number; only the invitation test swaps in a user
        // without one.
        app.setUserData(user("13800138000"));
    }

    static UserData user(String phone) {
        return new UserData(1001, "u1001", "tk-1001", 1, 0, 0, 0, 0, 0, 0, "", "明心", "", "", "", "", phone, "8001");
    }

    /**
     * Waits until the entry is visible on the tab and drains activities MainActivity started on
     * its way up. It then returns only what the click on the entry starts.
     */
    Intent fromMyTab(int entry) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.menu_more).performClick();
        Backend.await(() -> main.findViewById(entry) != null && main.findViewById(entry).isShown());
        while (shadowOf(main).getNextStartedActivity() != null) { }
        main.findViewById(entry).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Builds the tixianView data: balance 520, the account shown as accountText, the real name
     * sent back when binding, and a two-bank list from which the bind test picks index 1, 农业银行.
     * The bank-card test passes paytype 0 and blanks bankname to get the unbound prompt.
     */
    static JSONObject view(int paytype) throws Exception {
        return new JSONObject().put("balance", "520").put("paytype", paytype).put("account_number", "ming@x.cn")
                .put("realname", "张三").put("bankname", "工商银行").put("banknumber", "6222")
                .put("banklist", new JSONArray().put("工商银行").put("农业银行"));
    }

    @Test
    public void withdrawEarningsFromTheMyTab() throws Exception {
        // One earnings row with id 3; the details test later sends that id as the myEarningsLogs
        // parameter.
        Backend.reply("My&myEarnings", 0, "ok", new JSONObject().put("balance", "520")
                .put("list", new JSONArray().put(new JSONObject().put("id", 3).put("date", "2026-12").put("amount", "520"))));
        Backend.reply("My&tixianView", 0, "ok", view(1));
        Backend.reply("My&tixianApply", 0, "提现申请已提交", null);
        // The earnings entry passes venerate 1, which reappears in the tixianApply request.
        Intent open = fromMyTab(R.id.profitFrame);
        assertEquals(1, open.getIntExtra("venerate", 0));
        MyProfitPage profit = Robolectric.buildActivity(MyProfitPage.class, open).setup().get();
        assertTrue(Backend.await(() -> "520".equals(text(profit, R.id.moneyText))));
        assertEquals(1, ((AdapterView<?>) profit.findViewById(R.id.listView)).getCount());

        profit.findViewById(R.id.appRightText).performClick();
        Intent toDraw = shadowOf(profit).getNextStartedActivity();
        WithdrawalsPage draw = Robolectric.buildActivity(WithdrawalsPage.class, toDraw).setup().get();
        // The account comes from view(1), so this wait ends once tixianView has loaded.
        assertTrue(Backend.await(() -> "ming@x.cn".equals(text(draw, R.id.accountText))));
        ((EditText) draw.findViewById(R.id.amountEdit)).setText("200");
        assertEquals("确认提现", text(draw, R.id.submitBttn));
        draw.findViewById(R.id.submitBttn).performClick();
        assertTrue(Backend.await(draw::isFinishing));
        // amount goes out as the typed string, paytype comes from the loaded view, fromtype is 0
        // for a withdrawal opened from the earnings page, and venerate is 1 as the earnings page
        // received it.
        JSONObject sent = Backend.calls("My&tixianApply").get(0).params;
        assertEquals("200", sent.getString("amount"));
        assertEquals(1, sent.getInt("paytype"));
        assertEquals(0, sent.getInt("fromtype"));
        assertEquals(1, sent.getInt("venerate"));
        assertEquals("提现申请已提交", ShadowToast.getTextOfLatestToast());

        // Returning RESULT_OK makes the earnings page load again, so a second myEarnings call is
        // recorded.
        shadowOf(profit).receiveResult(toDraw, Activity.RESULT_OK, shadowOf(draw).getResultIntent());
        assertTrue(Backend.await(() -> Backend.calls("My&myEarnings").size() == 2));
    }

    @Test
    public void earningsAndInvitationRecords() throws Exception {
        Backend.reply("My&myEarnings", 0, "ok", new JSONObject().put("balance", "520")
                .put("list", new JSONArray().put(new JSONObject().put("id", 3).put("date", "2026-12").put("amount", "520"))));
        Backend.reply("My&myEarningsLogs", 0, "ok", new JSONObject().put("balance", "520").put("yuanli_rmb", "20")
                .put("list", new JSONArray().put(new JSONObject().put("date", "12-01").put("amount", "500"))));
        MyProfitPage profit = Robolectric.buildActivity(MyProfitPage.class,
                new Intent(app, MyProfitPage.class).putExtra("venerate", 1)).setup().get();
        AdapterView<?> list = profit.findViewById(R.id.listView);
        assertTrue(Backend.await(() -> list.getCount() == 1));
        // Opening row 0 requests myEarningsLogs with id 3; the details header shows yuanli_rmb 20
        // with a plus sign, above one list row.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        ProfitDetailsPage details = Robolectric.buildActivity(ProfitDetailsPage.class, shadowOf(profit).getNextStartedActivity()).setup().get();
        assertTrue(Backend.await(() -> "+20".equals(text(details, R.id.small_moneyText))));
        assertEquals(3, Backend.calls("My&myEarningsLogs").get(0).params.getInt("id"));
        assertEquals(1, ((AdapterView<?>) details.findViewById(R.id.listGView)).getCount());

        Backend.reply("Invite&index", 0, "ok", new JSONObject().put("gd_balance", 50));
        Backend.reply("Invite&inviteFriendsLog", 0, "ok", new JSONArray().put(new JSONObject().put("id", 1).put("name", "乙")));
        Backend.reply("Invite&accountLog", 0, "ok", new JSONArray());
        InvitationPage invite = Robolectric.buildActivity(InvitationPage.class, new Intent(app, InvitationPage.class)).setup().get();
        // recordText opens the friend list; switching to anchorFrame reloads it, sending tabfrom 1
        // as the second inviteFriendsLog call.
        invite.findViewById(R.id.recordText).performClick();
        RecordPage friends = Robolectric.buildActivity(RecordPage.class, shadowOf(invite).getNextStartedActivity()).setup().get();
        assertTrue(Backend.await(() -> ((AdapterView<?>) friends.findViewById(R.id.listOView)).getCount() == 1));
        friends.findViewById(R.id.anchorFrame).performClick();
        assertTrue(Backend.await(() -> Backend.calls("Invite&inviteFriendsLog").size() == 2));
        assertEquals(1, Backend.calls("Invite&inviteFriendsLog").get(1).params.getInt("tabfrom"));
        // detailedText opens RecordDetailedPage, which requests accountLog once built.
        invite.findViewById(R.id.detailedText).performClick();
        Robolectric.buildActivity(RecordDetailedPage.class, shadowOf(invite).getNextStartedActivity()).setup();
        assertTrue(Backend.await(() -> !Backend.calls("Invite&accountLog").isEmpty()));
    }

    @Test
    public void withdrawalRecordsAsTheWithdrawalPushOpensThem() throws Exception {
        Backend.reply("My&tixianList", 0, "ok", new JSONArray().put(new JSONObject().put("title", "2026年12月")
                .put("list", new JSONArray().put(new JSONObject().put("id", 1).put("amount", "200").put("status_format", "审核中")))));
        WithRecordPage records = Robolectric.buildActivity(WithRecordPage.class,
                new Intent(app, WithRecordPage.class).putExtra("venerate", 3)).setup().get();
        AdapterView<?> list = records.findViewById(R.id.listView);
        // One titled group holding one record gives a count of 2, so the group title takes a row
        // of its own.
        assertTrue(Backend.await(() -> list.getAdapter() != null && list.getCount() == 2));
        // With venerate 3 in the extras, the request carries pagetab 0.
        assertEquals(0, Backend.calls("My&tixianList").get(0).params.getInt("pagetab"));
    }

    @Test
    public void invitationRewardsKeepTheirLimitsAndExchange() throws Exception {
        Backend.reply("Invite&index", 0, "ok", new JSONObject().put("gd_balance", 50).put("guanchan_number", "8001")
                .put("invite_qrcode", "").put("rules_url", "http://x/rules"));
        Intent open = fromMyTab(R.id.invitationLayout);
        InvitationPage invite = Robolectric.buildActivity(InvitationPage.class, open).setup().get();
        // gd_balance 50 is shown with two decimals, 50.00, and lies below the 100 minimum, so 提现
        // only toasts.
        assertTrue(Backend.await(() -> "50.00".equals(text(invite, R.id.moneyText))));
        assertEquals("观禅号：8001", text(invite, R.id.qr_num));
        assertEquals("提现 兑换", text(invite, R.id.drawalsText) + " " + text(invite, R.id.exchangeText));
        invite.findViewById(R.id.drawalsText).performClick();
        assertEquals("最低提现金额为100元", ShadowToast.getTextOfLatestToast());

        invite.findViewById(R.id.exchangeText).performClick();
        ExchangePage exchange = Robolectric.buildActivity(ExchangePage.class, shadowOf(invite).getNextStartedActivity()).setup().get();
        EditText money = exchange.findViewById(R.id.moneyEdit);
        // 0.05 is refused with a toast saying the amount must exceed 0.1.
        money.setText("0.05");
        exchange.findViewById(R.id.exchangeText).performClick();
        assertEquals("兑换金额大于0.1元", ShadowToast.getTextOfLatestToast());
        // The field rewrites 3.45 to 3.4 as it is set, and that trimmed value is what gdtoamount
        // sends.
        money.setText("3.45");
        assertEquals("3.4", money.getText().toString());
        Backend.reply("Invite&gdtoamount", 0, "兑换成功", null);
        exchange.findViewById(R.id.exchangeText).performClick();
        assertTrue(Backend.await(exchange::isFinishing));
        assertEquals("3.4", Backend.calls("Invite&gdtoamount").get(0).params.getString("amount"));
        // The exchange page returns an exchange flag of true in its result.
        assertTrue(shadowOf(exchange).getResultIntent().getBooleanExtra("exchange", false));

        // At 150 the minimum is met, and where 提现 leads depends on the phone. An empty phone opens
        // BindingPhonePage with typeid 3; a set phone opens WithdrawalsPage with fromtype 1.
        Backend.reply("Invite&index", 0, "ok", new JSONObject().put("gd_balance", 150));
        for (String phone : new String[] {"", "13800138000"}) {
            app.setUserData(user(phone));
            // Reuses the intent from the first page; each pass sets its user before building the
            // page.
            InvitationPage rich = Robolectric.buildActivity(InvitationPage.class, open).setup().get();
            assertTrue(Backend.await(() -> "150.00".equals(text(rich, R.id.moneyText))));
            rich.findViewById(R.id.drawalsText).performClick();
            Intent next = shadowOf(rich).getNextStartedActivity();
            assertEquals(phone.isEmpty() ? BindingPhonePage.class.getName() : WithdrawalsPage.class.getName(),
                    next.getComponent().getClassName());
            assertEquals(phone.isEmpty() ? 3 : 1, next.getIntExtra(phone.isEmpty() ? "typeid" : "fromtype", 0));
        }
    }

    @Test
    public void bindingABankCardChecksItsInput() throws Exception {
        // paytype 0 with an empty bankname shows the unbound prompt, and submitting is refused
        // without a tixianApply call.
        Backend.reply("My&tixianView", 0, "ok", view(0).put("bankname", ""));
        WithdrawalsPage draw = Robolectric.buildActivity(WithdrawalsPage.class,
                new Intent(app, WithdrawalsPage.class).putExtra("fromtype", 1)).setup().get();
        assertTrue(Backend.await(() -> "去绑定提现账户".equals(text(draw, R.id.accountText))));
        ((EditText) draw.findViewById(R.id.amountEdit)).setText("200");
        draw.findViewById(R.id.submitBttn).performClick();
        assertEquals("请先绑定提现账户", ShadowToast.getTextOfLatestToast());
        assertTrue(Backend.calls("My&tixianApply").isEmpty());

        draw.findViewById(R.id.accountText).performClick();
        // accountText opens a dialog of account kinds; row 2 starts BindingAccountPage, titled
        // 绑定银行卡.
        AdapterView<?> types = ShadowDialog.getLatestDialog().findViewById(R.id.listList);
        types.getAdapter().getView(2, null, types).performClick();
        Intent toBind = shadowOf(draw).getNextStartedActivity();
        // The result is delivered before the bind page is built; a fresh view(3) reply makes
        // WithdrawalsPage show the bound account after it reloads.
        Backend.reply("My&tixianView", 0, "ok", view(3));
        shadowOf(draw).receiveResult(toBind, Activity.RESULT_OK, new Intent());
        assertTrue(Backend.await(() -> "ming@x.cn".equals(text(draw, R.id.accountText))));
        BindingAccountPage bind = Robolectric.buildActivity(BindingAccountPage.class, toBind).setup().get();
        assertEquals("绑定银行卡", text(bind, R.id.appTitle));
        // Commit checks the bank before the card number: first a bank prompt, then, after picking
        // row 1, a card-number prompt.
        bind.findViewById(R.id.commitBttn).performClick();
        assertEquals("请选择银行", ShadowToast.getTextOfLatestToast());
        bind.findViewById(R.id.bankLayout).performClick();
        Dialog banks = ShadowDialog.getLatestDialog();
        AdapterView<?> list = banks.findViewById(R.id.listList);
        list.getAdapter().getView(1, null, list).performClick();
        assertEquals("农业银行", text(bind, R.id.bankText));
        bind.findViewById(R.id.commitBttn).performClick();
        assertEquals("请输入正确的银行卡号", ShadowToast.getTextOfLatestToast());
        ((EditText) bind.findViewById(R.id.accountEdit)).setText("6222020200112233");
        // With a 16-digit number the commit goes through; the request carries the chosen bank, the
        // real name from view, and paytype 3.
        Backend.reply("My&tixianBind", 0, "ok", null);
        bind.findViewById(R.id.commitBttn).performClick();
        // peek leaves the intent queued so the next line can take it.
        assertTrue(Backend.await(() -> shadowOf(bind).peekNextStartedActivity() != null));
        assertEquals(BindingStatusPage.class.getName(), shadowOf(bind).getNextStartedActivity().getComponent().getClassName());
        JSONObject sent = Backend.calls("My&tixianBind").get(0).params;
        assertEquals("农业银行", sent.getString("bankname"));
        assertEquals("张三", sent.getString("realname"));
        assertEquals(3, sent.getInt("paytype"));
    }

    @Test
    public void refusalsAndExpiredSession() throws Exception {
        Backend.reply("My&tixianView", 0, "ok", view(1));
        // Code 1 refuses the withdrawal: its message is toasted and the page stays open.
        Backend.reply("My&tixianApply", 1, "余额不足", null);
        WithdrawalsPage draw = Robolectric.buildActivity(WithdrawalsPage.class,
                new Intent(app, WithdrawalsPage.class)).setup().get();
        assertTrue(Backend.await(() -> "ming@x.cn".equals(text(draw, R.id.accountText))));
        // An empty amount is caught on the page before any request.
        draw.findViewById(R.id.submitBttn).performClick();
        assertEquals("请输入提现金额", ShadowToast.getTextOfLatestToast());
        ((EditText) draw.findViewById(R.id.amountEdit)).setText("900");
        draw.findViewById(R.id.submitBttn).performClick();
        assertTrue(Backend.await(() -> "余额不足".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(draw.isFinishing());

        // Code 2 on myEarnings clears the user data, opens LoginPage and toasts the message.
        Backend.reply("My&myEarnings", 2, "登录已失效", null);
        MyProfitPage profit = Robolectric.buildActivity(MyProfitPage.class,
                new Intent(app, MyProfitPage.class).putExtra("venerate", 1)).setup().get();
        assertTrue(Backend.await(() -> app.getUserData() == null));
        assertEquals(LoginPage.class.getName(), shadowOf(profit).getNextStartedActivity().getComponent().getClassName());
        assertEquals("登录已失效", ShadowToast.getTextOfLatestToast());
        assertNull(app.getUserData());
    }

    @Test
    public void aFailedReloadKeepsTheShownEarningsRowsOpenable() throws Exception {
        Backend.reply("My&myEarnings", 0, "ok", new JSONObject().put("balance", "520")
                .put("list", new JSONArray().put(new JSONObject().put("id", 3).put("date", "2026-12").put("amount", "520"))));
        MyProfitPage profit = Robolectric.buildActivity(MyProfitPage.class,
                new Intent(app, MyProfitPage.class).putExtra("venerate", 1)).setup().get();
        AdapterView<?> list = profit.findViewById(R.id.listView);
        assertTrue(Backend.await(() -> list.getCount() == 1));
        profit.findViewById(R.id.appRightText).performClick();
        Intent toDraw = shadowOf(profit).getNextStartedActivity();

        // The reload after a withdrawal returns code 1. The toast shows, but the row already
        // listed stays, and opening it still passes id 3 to ProfitDetailsPage.
        Backend.reply("My&myEarnings", 1, "系统繁忙", null);
        // A RESULT_OK carrying drawals true is what sets off the reload here.
        shadowOf(profit).receiveResult(toDraw, Activity.RESULT_OK, new Intent().putExtra("drawals", true));
        assertTrue(Backend.await(() -> "系统繁忙".equals(ShadowToast.getTextOfLatestToast())));
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent details = shadowOf(profit).getNextStartedActivity();
        assertEquals(ProfitDetailsPage.class.getName(), details.getComponent().getClassName());
        assertEquals(3, details.getIntExtra("id", 0));
    }
}
