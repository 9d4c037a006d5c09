/*
 * Covers buying 福币 on VoucherCenterPage and paying on VoucherPayment, plus the donation mode that
 * fromtype 20 selects. setUp registers the center's index reply (balance 120, one package with id
 * 7 at price 6) and four pay types with typeids 1, 2, 3 and 100, which become rows 0 to 3 of the
 * payment list. fromMyTab opens MainActivity's 我的 tab and returns the intent an entry starts, and
 * payment builds VoucherPayment and waits for its four rows. Each test then checks the recorded
 * request params and the pages or results that follow.
 */
package com.brarador.buddhas.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.brarador.buddhas.App;
import com.brarador.buddhas.AppTestRunner;
import com.brarador.buddhas.Backend;
import com.brarador.buddhas.MainActivity;
import com.brarador.buddhas.R;
import com.brarador.buddhas.UserData;
import com.brarador.buddhas.pages.BindingPhonePage;
import com.brarador.buddhas.pages.LoginPage;
import com.brarador.buddhas.pages.RongBaoWebView;
import com.brarador.buddhas.pages.VoucherCenterPage;
import com.brarador.buddhas.pages.VoucherPayment;
import com.brarador.buddhas.pages.VoucherRecordPage;
import com.brarador.buddhas.wxapi.WXPayEntryActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Buying 福币 and donating from the "我的" tab; paying through Alipay, WeChat, the bank page or the balance. */
@RunWith(AppTestRunner.class)
public class TopUpJobTest {
    App app;

    @Before
    public void setUp() throws Exception {
        Backend.reset();
        app = (App) RuntimeEnvironment.getApplication();
        // bind_phone 1 and a non-empty phone let a purchase go straight to payment;
        // centerChecksItsInputAndAsksForABoundPhone empties the phone to see the other path.
        app.setUserData(user("13800138000"));
        Backend.reply("Payorder&index", 0, "ok", new JSONObject().put("balance", "120").put("bind_phone", 1)
                .put("linkurl_title", "福币说明").put("linkurl", "http://x/fb")
                .put("list", new JSONArray().put(new JSONObject().put("id", 7).put("amount", "60").put("price", "6")
                        .put("amount_txt", "60#6"))));
        Backend.reply("Payorder&payType", 0, "ok", new JSONArray()
                .put(new JSONObject().put("typeid", 1).put("name", "支付宝").put("isshow", 1))
                .put(new JSONObject().put("typeid", 2).put("name", "微信").put("isshow", 1))
                .put(new JSONObject().put("typeid", 3).put("name", "银行卡").put("isshow", 1))
                .put(new JSONObject().put("typeid", 100).put("name", "余额").put("isshow", 1)));
    }

    /**
     * Only the phone varies, so a test can switch to the same user without a phone.
     */
    static UserData user(String phone) {
        return new UserData(1001, "u1001", "tk-1001", 1, 0, 0, 0, 0, 0, 0, "", "明心", "", "", "", "", phone, "8001");
    }

    /** The page that the "我的" tab entry opens, built from the intent the app starts. */
    Intent fromMyTab(int entry) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.menu_more).performClick();
        // It waits until the entry is shown on the 我的 tab, and drains the intents started during
        // setup so the one returned belongs to the entry.
        Backend.await(() -> main.findViewById(entry) != null && main.findViewById(entry).isShown());
        while (shadowOf(main).getNextStartedActivity() != null) { }
        main.findViewById(entry).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * getView with a null convertView builds a fresh row, and the click goes to the listener the
     * adapter put on that cell.
     */
    static void clickCell(Activity a, int listId, int position, int cellId) {
        AdapterView<?> list = (AdapterView<?>) a.findViewById(listId);
        list.getAdapter().getView(position, null, list).findViewById(cellId).performClick();
    }

    VoucherPayment payment(Intent intent) {
        VoucherPayment pay = Robolectric.buildActivity(VoucherPayment.class, intent).setup().get();
        // Four rows means the payType reply was bound, one row per type.
        assertTrue(Backend.await(() -> ((AdapterView<?>) pay.findViewById(R.id.listView)).getCount() == 4));
        return pay;
    }

    @Test
    public void buyFubiWithAlipayFromTheMyTab() throws Exception {
        Intent open = fromMyTab(R.id.rechargeLayout);
        assertEquals(VoucherCenterPage.class.getName(), open.getComponent().getClassName());
        VoucherCenterPage center = Robolectric.buildActivity(VoucherCenterPage.class, open).setup().get();
        assertTrue(Backend.await(() -> "120".equals(text(center, R.id.moneyText))));
        assertEquals("获得福币", text(center, R.id.appTitle));
        // Tapping the first package selects it, and the buy button then starts VoucherPayment with
        // that package's id 7 and price 6.
        clickCell(center, R.id.gridView, 0, R.id.concernLinear);
        center.findViewById(R.id.older_nowBttn).performClick();
        Intent toPay = shadowOf(center).getNextStartedActivity();
        assertEquals(7, toPay.getIntExtra("id", 0));
        assertEquals("6", toPay.getStringExtra("price"));

        VoucherPayment pay = payment(toPay);
        // For paytype 1 the createOrder data is a plain string handed to PayTask; with
        // resultStatus 9000 given as its next result, the page finishes with 支付成功.
        Backend.reply("Payorder&createOrder", 0, "ok", "alipay-order-string");
        Map<String, String> paid = new HashMap<>();
        paid.put("resultStatus", "9000");
        PayTask.setNextResult(paid);
        assertEquals("确认支付", text(pay, R.id.comtBttn));
        pay.findViewById(R.id.comtBttn).performClick();
        assertTrue(Backend.await(pay::isFinishing));
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        // No row was tapped, yet paytype 1 is sent, so the first pay type is the one chosen once
        // the list loads.
        JSONObject sent = Backend.calls("Payorder&createOrder").get(0).params;
        assertEquals(1, sent.getInt("paytype"));
        assertEquals(7, sent.getInt("pay_id"));
        assertEquals("tk-1001", sent.getString("token"));

        // Feeding the payment result back to the center makes it query index again, now answered
        // with a balance of 180.
        Backend.reply("Payorder&index", 0, "ok", new JSONObject().put("balance", "180").put("list", new JSONArray()));
        shadowOf(center).receiveResult(toPay, Activity.RESULT_OK, shadowOf(pay).getResultIntent());
        assertTrue(Backend.await(() -> "180".equals(text(center, R.id.moneyText))));
    }

    @Test
    public void centerChecksItsInputAndAsksForABoundPhone() throws Exception {
        VoucherCenterPage center = Robolectric.buildActivity(VoucherCenterPage.class,
                new Intent(app, VoucherCenterPage.class)).setup().get();
        assertTrue(Backend.await(() -> "120".equals(text(center, R.id.moneyText))));
        // With no package selected, the buy button only shows a toast.
        center.findViewById(R.id.older_nowBttn).performClick();
        assertEquals("请选择购买福币", ShadowToast.getTextOfLatestToast());
        // After the phone is emptied, buying starts BindingPhonePage with typeid 5 instead of the
        // payment page.
        app.setUserData(user(""));
        clickCell(center, R.id.gridView, 0, R.id.concernLinear);
        center.findViewById(R.id.older_nowBttn).performClick();
        Intent bind = shadowOf(center).getNextStartedActivity();
        assertEquals(BindingPhonePage.class.getName(), bind.getComponent().getClassName());
        assertEquals(5, bind.getIntExtra("typeid", 0));
    }

    @Test
    public void donationTakesATypedAmount() throws Exception {
        Intent open = fromMyTab(R.id.calendarLayout);
        // The donation entry passes fromtype 20, which the center sends with index, payLogs and
        // createOrder, and which also sets its title to 善款捐赠.
        assertEquals(20, open.getIntExtra("fromtype", 0));
        VoucherCenterPage center = Robolectric.buildActivity(VoucherCenterPage.class, open).setup().get();
        assertTrue(Backend.await(() -> "120".equals(text(center, R.id.moneyText))));
        assertEquals("善款捐赠", text(center, R.id.appTitle));
        assertEquals(20, Backend.calls("Payorder&index").get(0).params.getInt("fromtype"));
        // An empty payLogs list shows 暂无捐赠记录 in the visible dataLayout.
        Backend.reply("Payorder&payLogs", 0, "ok", new JSONArray());
        center.findViewById(R.id.appRightText).performClick();
        VoucherRecordPage records = Robolectric.buildActivity(VoucherRecordPage.class,
                shadowOf(center).getNextStartedActivity()).setup().get();
        assertTrue(Backend.await(() -> "暂无捐赠记录".equals(text(records, R.id.dataText))));
        assertTrue(records.findViewById(R.id.dataLayout).isShown());
        assertEquals(20, Backend.calls("Payorder&payLogs").get(0).params.getInt("fromtype"));
        EditText input = center.findViewById(R.id.inputEdit);
        // An empty, zero and non-numeric amount each give the same toast 请输入捐赠善款.
        for (String typed : new String[] {"", "0", "abc"}) {
            input.setText(typed);
            center.findViewById(R.id.older_nowBttn).performClick();
            assertEquals("请输入捐赠善款", ShadowToast.getTextOfLatestToast());
        }
        input.setText("50");
        center.findViewById(R.id.older_nowBttn).performClick();
        Intent toPay = shadowOf(center).getNextStartedActivity();
        assertEquals(VoucherPayment.class.getName(), toPay.getComponent().getClassName());

        VoucherPayment pay = payment(toPay);
        // For typeid 100, createOrder answers order_no D50, payAction is then sent with it, and
        // the page finishes with paySuccess true.
        Backend.reply("Payorder&createOrder", 0, "ok", new JSONObject().put("order_no", "D50"));
        Backend.reply("Payorder&payAction", 0, "ok", null);
        // Row 3 is typeid 100, 余额, so the price of 50 is paid from the balance.
        clickCell(pay, R.id.listView, 3, R.id.checkImg);
        pay.findViewById(R.id.comtBttn).performClick();
        assertTrue(Backend.await(pay::isFinishing));
        JSONObject sent = Backend.calls("Payorder&createOrder").get(0).params;
        assertEquals("50", sent.getString("price"));
        assertEquals(20, sent.getInt("fromtype"));
        assertEquals(100, sent.getInt("paytype"));
        assertEquals("D50", Backend.calls("Payorder&payAction").get(0).params.getString("order_no"));
        assertTrue(shadowOf(pay).getResultIntent().getBooleanExtra("paySuccess", false));
    }

    @Test
    public void unpaidWaysDoNotPay() throws Exception {
        Intent intent = new Intent(app, VoucherPayment.class).putExtra("id", 7).putExtra("amount", "60").putExtra("price", "6");
        VoucherPayment pay = payment(intent);
        // Row 1 is typeid 2; when its app is absent, the toast shows and no order is created, and
        // WXPayEntryActivity opened directly finishes at once.
        clickCell(pay, R.id.listView, 1, R.id.checkImg);
        pay.findViewById(R.id.comtBttn).performClick();
        assertEquals("您尚未安装微信或者安装的微信版本不支持", ShadowToast.getTextOfLatestToast());
        assertTrue(Backend.calls("Payorder&createOrder").isEmpty());
        assertTrue(Robolectric.buildActivity(WXPayEntryActivity.class, new Intent(app, WXPayEntryActivity.class)).setup().get().isFinishing());

        // Row 2, typeid 3: order_no B9 is passed to RongBaoWebView, which loads the payFirst url
        // with that order, while VoucherPayment stays open.
        Backend.reply("Payorder&createOrder", 0, "ok", new JSONObject().put("order_no", "B9"));
        clickCell(pay, R.id.listView, 2, R.id.checkImg);
        pay.findViewById(R.id.comtBttn).performClick();
        // The bank page is started only after the createOrder reply, so the test waits for it.
        assertTrue(Backend.await(() -> shadowOf(pay).peekNextStartedActivity() != null));
        Intent bank = shadowOf(pay).getNextStartedActivity();
        assertEquals("B9", bank.getStringExtra("order_no"));
        RongBaoWebView web = Robolectric.buildActivity(RongBaoWebView.class, bank).setup().get();
        assertEquals(App.DOMAIN_PUBLIC + "/api.php?c=Payorder&a=payFirst&order_no=B9",
                shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
        assertFalse(pay.isFinishing());

        // Row 0 again, with no PayTask result given in this test, ends with the toast 支付已取消.
        Backend.reply("Payorder&createOrder", 0, "ok", "alipay-order-string");
        clickCell(pay, R.id.listView, 0, R.id.checkImg);
        pay.findViewById(R.id.comtBttn).performClick();
        assertTrue(Backend.await(() -> "支付已取消".equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void serverRefusalsAndExpiredSession() throws Exception {
        // A code-1 payType refusal shows the server's text and leaves no pay way to choose, so
        // confirming asks for one.
        Backend.reply("Payorder&payType", 1, "暂不可用", null);
        Intent intent = new Intent(app, VoucherPayment.class).putExtra("id", 7).putExtra("amount", "60").putExtra("price", "6");
        VoucherPayment pay = Robolectric.buildActivity(VoucherPayment.class, intent).setup().get();
        assertTrue(Backend.await(() -> "暂不可用".equals(ShadowToast.getTextOfLatestToast())));
        pay.findViewById(R.id.comtBttn).performClick();
        assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());

        // A code-2 index answer clears the user data, starts LoginPage and shows the server's
        // message as a toast.
        Backend.reply("Payorder&index", 2, "登录已失效", null);
        VoucherCenterPage center = Robolectric.buildActivity(VoucherCenterPage.class,
                new Intent(app, VoucherCenterPage.class)).setup().get();
        assertTrue(Backend.await(() -> app.getUserData() == null));
        assertEquals(LoginPage.class.getName(), shadowOf(center).getNextStartedActivity().getComponent().getClassName());
        assertEquals("登录已失效", ShadowToast.getTextOfLatestToast());
    }
}
