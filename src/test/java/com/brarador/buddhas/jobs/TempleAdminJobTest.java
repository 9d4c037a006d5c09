/*
 * Walks a temple-account user through the temple management screens under Robolectric, with the
 * Backend test double answering each named request ("Faxian&gongyangList" and so on) with a code,
 * a message and data queued beforehand. Code 0 is treated as success, and the tests check that 1
 * is shown as a refusal. setUp resets Backend and logs in a fixed user. Each test then follows the
 * same order: queue replies, build or click a screen, wait on Backend.await, and check the params
 * that Backend.calls recorded. Each following screen is built from the intent the previous one
 * started.
 */
package com.brarador.buddhas.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brarador.buddhas.App;
import com.brarador.buddhas.AppTestRunner;
import com.brarador.buddhas.Backend;
import com.brarador.buddhas.R;
import com.brarador.buddhas.UserData;
import com.brarador.buddhas.pages.SupportManagePage;
import com.brarador.buddhas.pages.SupportToBackDetailPage;
import com.brarador.buddhas.pages.SupportToReceivePage;
import com.brarador.buddhas.pages.TempleApplyManagePage;
import com.brarador.buddhas.pages.TempleManagePage;
import com.brarador.buddhas.pages.TemplePictureEidtPage;
import com.brarador.buddhas.pages.TempleSettlementPage;
import com.brarador.buddhas.pages.WithdrawalsPage;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A temple account ("我的" shows 我的寺庙 when My&a=index gives templetype != 0) accepts an offering. */
@RunWith(AppTestRunner.class)
public class TempleAdminJobTest {
    /**
     * The running Application cast to App; setUp reassigns it before every test.
     */
    App app;

    @Before
    public void setUp() throws Exception {
        // Clears Backend before every test, so the index-0 lookups in Backend.calls below see this
        // test's own first request.
        Backend.reset();
        app = (App) RuntimeEnvironment.getApplication();
        // A logged-in user with id 8; the positional values are passed as they stand and only the
        // id, name and token-like strings differ from zeros.
        app.setUserData(new UserData(8, "u8", "tk8", 0, 0, 1, 1, 0, 1, 0, "", "住持", "", "", "", "", "13800000001", "g8"));
    }

    /**
     * Opens TempleManagePage for temple 9 and runs it through setup(). The tests pass templetype 1
     * where the settlement panel is visible and 2 where the settlement, edit and manager panels
     * are gone.
     */
    private TempleManagePage manage(int templetype) {
        Intent intent = new Intent(app, TempleManagePage.class).putExtra("templeid", 9).putExtra("templetype", templetype);
        return Robolectric.buildActivity(TempleManagePage.class, intent).setup().get();
    }

    @Test
    public void acceptAnOfferingMadeToTheTemple() throws Exception {
        // Replies are queued before the page is built because the pages send their requests while
        // they are being set up. A gongyang_jieshou_nums of 1 is what the dot check below relies
        // on.
        Backend.reply("Faxian&jieshouNums", 0, "ok", new JSONObject().put("gongyang_jieshou_nums", 1).put("gongyang_huixiang_nums", 0));
        // A single category whose gongpin_id 3 the list request is expected to carry.
        Backend.reply("Faxian&gongpinCategory", 0, "ok", new JSONArray().put(new JSONObject().put("gongpin_id", 3).put("name", "香")));
        Backend.reply("Faxian&gongyangList", 0, "ok", new JSONArray().put(new JSONObject()
                .put("id", 41).put("title", "香").put("nickname", "张三").put("danwei", "1份").put("is_huixiang", 1)));
        Backend.reply("Faxian&gongyangJieshou", 0, "已接受", null);

        TempleManagePage temple = manage(1);
        // The wait fails the test if the dot never becomes visible after the counts reply.
        assertTrue(Backend.await(() -> temple.findViewById(R.id.vSupportManageDot).getVisibility() == View.VISIBLE));
        assertEquals("供养管理", ((TextView) temple.findViewById(R.id.rlSupportManage)).getText().toString());
        temple.findViewById(R.id.rlSupportManage).performClick();
        // Robolectric does not launch started activities by itself, so SupportManagePage is built
        // from the intent TempleManagePage recorded.
        SupportManagePage support = Robolectric.buildActivity(SupportManagePage.class, shadowOf(temple).getNextStartedActivity()).setup().get();
        assertTrue(Backend.await(() -> support.findViewById(R.id.vToReceive).getVisibility() == View.VISIBLE));
        support.findViewById(R.id.rlToReceive).performClick();

        SupportToReceivePage receive = Robolectric.buildActivity(SupportToReceivePage.class, shadowOf(support).getNextStartedActivity()).setup().get();
        ListView list = receive.findViewById(R.id.listView);
        assertTrue(Backend.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1));
        // The list request carries gongpin_id 3 from the first category, so the first tab's list
        // is loaded without any tab click.
        assertEquals(3, Backend.calls("Faxian&gongyangList").get(0).params.getInt("gongpin_id"));
        // getView(0, null, list) inflates a fresh row for item 41, and clicking its btnReceive
        // sends the accept request.
        list.getAdapter().getView(0, null, list).findViewById(R.id.btnReceive).performClick();
        // After the accept succeeds, the item is removed from the adapter, taking the count from 1
        // to 0.
        assertTrue(Backend.await(() -> list.getAdapter().getCount() == 0));
        assertEquals(41, Backend.calls("Faxian&gongyangJieshou").get(0).params.getInt("id"));
        assertEquals("已接受", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void onlyTheTempleOwnerSeesMoneyInfoAndManagers() throws Exception {
        // templetype 2: the three owner-only panels below are expected to be GONE.
        TempleManagePage manager = manage(2);
        assertEquals(View.GONE, manager.findViewById(R.id.flSettlement).getVisibility());
        assertEquals(View.GONE, manager.findViewById(R.id.flEditInformation).getVisibility());
        assertEquals(View.GONE, manager.findViewById(R.id.flManagerSet).getVisibility());
        // flSignMange stays available to this role. The intent it starts carries the templeid
        // extra 9 given to the page.
        manager.findViewById(R.id.flSignMange).performClick();
        Intent toApply = shadowOf(manager).getNextStartedActivity();
        assertEquals(TempleApplyManagePage.class.getName(), toApply.getComponent().getClassName());
        assertEquals(9, toApply.getIntExtra("templeid", 0));
        // A fresh page built with templetype 1 shows flSettlement again.
        assertEquals(View.VISIBLE, manage(1).findViewById(R.id.flSettlement).getVisibility());
    }

    @Test
    public void aRefusedAcceptKeepsTheOffering() throws Exception {
        Backend.reply("Faxian&gongpinCategory", 0, "ok", new JSONArray().put(new JSONObject().put("gongpin_id", 3).put("name", "香")));
        Backend.reply("Faxian&gongyangList", 0, "ok", new JSONArray().put(new JSONObject().put("id", 41).put("title", "香")));
        // Code 1 with a message: the accept is refused and the message should reach a toast.
        Backend.reply("Faxian&gongyangJieshou", 1, "该供养已处理", null);
        // Built with a bare intent and no extras; the category reply alone decides which list is
        // requested.
        SupportToReceivePage receive = Robolectric.buildActivity(SupportToReceivePage.class, new Intent(app, SupportToReceivePage.class)).setup().get();
        ListView list = receive.findViewById(R.id.listView);
        assertTrue(Backend.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1));
        list.getAdapter().getView(0, null, list).findViewById(R.id.btnReceive).performClick();
        assertTrue(Backend.await(() -> "该供养已处理".equals(ShadowToast.getTextOfLatestToast())));
        // The refused item stays in the list, so the count is still 1.
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void aDedicationNeedsItsText() throws Exception {
        // The detail reply supplies qiyan, which must appear in infoText before submitting.
        Backend.reply("Faxian&gongyangHuixiang", 0, "ok", new JSONObject().put("realname", "张三").put("name", "香").put("qiyan", "愿众生安乐"));
        Backend.reply("Faxian&gongyangHuixiangSubmit", 0, "ok", null);
        Intent fromList = new Intent(app, SupportToBackDetailPage.class).putExtra("id", 41).putExtra("is_huixiang", 1);
        SupportToBackDetailPage detail = Robolectric.buildActivity(SupportToBackDetailPage.class, fromList).setup().get();
        assertTrue(Backend.await(() -> ((TextView) detail.findViewById(R.id.infoText)).getText().toString().contains("愿众生安乐")));
        // With contentEdit still empty, the click is rejected on the page with the toast "请填写回向文".
        detail.findViewById(R.id.comitBttn).performClick();
        assertEquals("请填写回向文", ShadowToast.getTextOfLatestToast());
        ((EditText) detail.findViewById(R.id.contentEdit)).setText("回向法界众生");
        detail.findViewById(R.id.comitBttn).performClick();
        // A successful submit finishes the page; the wait fails if it never does.
        assertTrue(Backend.await(detail::isFinishing));
        assertEquals("回向法界众生", Backend.calls("Faxian&gongyangHuixiangSubmit").get(0).params.getString("content"));
        // The result intent carries isChange true for the activity that opened the detail.
        assertTrue(shadowOf(detail).getResultIntent().getBooleanExtra("isChange", false));
    }

    @Test
    public void onlyAPositiveBalanceCanBeWithdrawn() throws Exception {
        TempleManagePage temple = manage(1);
        // The settlement intent is captured once and reused to build two separate
        // TempleSettlementPage instances.
        temple.findViewById(R.id.flSettlement).performClick();
        Intent toSettle = shadowOf(temple).getNextStartedActivity();
        // Balance "0" is queued before the first build because jiesuanIndex is requested during
        // setup.
        Backend.reply("Faxian&jiesuanIndex", 0, "ok", new JSONObject().put("balance", "0").put("list", new JSONArray()));
        TempleSettlementPage empty = Robolectric.buildActivity(TempleSettlementPage.class, toSettle).setup().get();
        assertTrue(Backend.await(() -> "0".equals(((TextView) empty.findViewById(R.id.txtSettlePrice)).getText().toString())));
        // With balance "0", appRightText only shows the toast and starts no WithdrawalsPage.
        empty.findViewById(R.id.appRightText).performClick();
        assertEquals("没有可提现金额", ShadowToast.getTextOfLatestToast());
        // A second reply with balance "120.5" is queued for the second page built from the same
        // intent.
        Backend.reply("Faxian&jiesuanIndex", 0, "ok", new JSONObject().put("balance", "120.5")
                .put("list", new JSONArray().put(new JSONObject().put("daydate", "20261201").put("total", "120.5"))));
        TempleSettlementPage settle = Robolectric.buildActivity(TempleSettlementPage.class, toSettle).setup().get();
        assertTrue(Backend.await(() -> "120.5".equals(((TextView) settle.findViewById(R.id.txtSettlePrice)).getText().toString())));
        settle.findViewById(R.id.appRightText).performClick();
        Intent toWithdraw = shadowOf(settle).getNextStartedActivity();
        assertEquals(WithdrawalsPage.class.getName(), toWithdraw.getComponent().getClassName());
        // The withdrawal screen is opened with fromtype 2.
        assertEquals(2, toWithdraw.getIntExtra("fromtype", 0));
    }

    @Test
    public void aFailedCategoryReloadKeepsTheTabsWorking() throws Exception {
        // The first category load succeeds with gongpin_id 3, and an empty list reply lets the
        // first list request complete.
        Backend.reply("Faxian&gongpinCategory", 0, "ok", new JSONArray().put(new JSONObject().put("gongpin_id", 3).put("name", "香")));
        Backend.reply("Faxian&gongyangList", 0, "ok", new JSONArray());
        SupportToReceivePage receive = Robolectric.buildActivity(SupportToReceivePage.class, new Intent(app, SupportToReceivePage.class)).setup().get();
        assertTrue(Backend.await(() -> Backend.calls("Faxian&gongyangList").size() == 1));
        // Queued after the first load, so only the reload through networkBttn gets code 1.
        Backend.reply("Faxian&gongpinCategory", 1, "暂不可用", null);
        receive.findViewById(R.id.networkBttn).performClick();
        assertTrue(Backend.await(() -> "暂不可用".equals(ShadowToast.getTextOfLatestToast())));
        // menuTabstrip's first child is the container of the tab views, so its child 0 is the
        // first tab.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) receive.findViewById(R.id.menuTabstrip)).getChildAt(0);
        tabs.getChildAt(0).performClick();
        // The tab click still sends a list request after the failed reload, taking the call count
        // from 1 to 2 and reusing gongpin_id 3 from the earlier successful load.
        assertTrue(Backend.await(() -> Backend.calls("Faxian&gongyangList").size() == 2));
        assertEquals(3, Backend.calls("Faxian&gongyangList").get(1).params.getInt("gongpin_id"));
    }

    /** The temple picture screen as 寺院图片's 添加 opens it, with a picture from the album cropped onto it. */
    private TemplePictureEidtPage pictureCroppedFromAlbum() throws Exception {
        TemplePictureEidtPage page = Robolectric.buildActivity(TemplePictureEidtPage.class, new Intent(app, TemplePictureEidtPage.class)).setup().get();
        // Permissions are granted after the page is built, before imgPicture is clicked, so the
        // picture chooser can open the album.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        page.findViewById(R.id.imgPicture).performClick();
        // pic_lib in the chooser dialog starts the album pick, whose intent is read next.
        ShadowDialog.getLatestDialog().findViewById(R.id.pic_lib).performClick();
        Intent pick = shadowOf(page).getNextStartedActivity();
        // An 800x600 PNG is written to the cache dir so the pick result points at a real file the
        // page can crop.
        File photo = new File(app.getCacheDir(), "temple.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(page).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The page answers the album result by starting a crop activity.
        Intent crop = shadowOf(page).getNextStartedActivity();
        // The crop activity class is resolved by name from the intent, built, and its own result
        // code and intent are fed back to the page.
        Activity cropper = Robolectric.buildActivity(Class.forName(crop.getComponent().getClassName()).asSubclass(Activity.class), crop).setup().get();
        shadowOf(page).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        ((EditText) page.findViewById(R.id.etPicTitle)).setText("大殿");
        ((EditText) page.findViewById(R.id.etPicContent)).setText("清晨的大殿");
        // Live&server is queued last with a sign value; it must be in place before appRightText is
        // clicked in the tests that use this page.
        Backend.reply("Live&server", 0, "ok", new JSONObject().put("sign", "cos-sign"));
        return page;
    }

    @Test
    public void aPhotoWhoseCropIsCancelledLeavesTheCroppedPictureToSave() throws Exception {
        TemplePictureEidtPage page = pictureCroppedFromAlbum();
        page.findViewById(R.id.imgPicture).performClick();
        // chos_camera starts a camera capture on top of the picture already cropped from the
        // album.
        ShadowDialog.getLatestDialog().findViewById(R.id.chos_camera).performClick();
        // The camera returns RESULT_OK with null data, after which the page starts a crop that is
        // then cancelled.
        shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivity(), Activity.RESULT_OK, null);
        shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        Backend.reply("Faxian&templePicUpdate", 0, "保存成功", null);
        page.findViewById(R.id.appRightText).performClick();
        assertTrue(Backend.await(page::isFinishing));
        String url = Backend.calls("Faxian&templePicUpdate").get(0).params.getString("url");
        // The url sent is a file path whose file holds more than 10 bytes, so the earlier cropped
        // album picture is still the one sent.
        assertTrue(url, new File(Uri.parse(url).getPath()).length() > 10);
    }

    @Test
    public void aRefusedPictureUpdateCanBeSavedAgain() throws Exception {
        TemplePictureEidtPage page = pictureCroppedFromAlbum();
        // The first save is refused with code 1; the page must stay open and show the message.
        Backend.reply("Faxian&templePicUpdate", 1, "请稍后再试", null);
        page.findViewById(R.id.appRightText).performClick();
        assertTrue(Backend.await(() -> "请稍后再试".equals(ShadowToast.getTextOfLatestToast())));
        Backend.reply("Faxian&templePicUpdate", 0, "保存成功", null);
        page.findViewById(R.id.appRightText).performClick();
        assertTrue(Backend.await(page::isFinishing));
        // Both saves reached Backend. The second still carries the title "大殿" typed before the
        // refusal.
        assertEquals(2, Backend.calls("Faxian&templePicUpdate").size());
        assertEquals("大殿", Backend.calls("Faxian&templePicUpdate").get(1).params.getString("title"));
    }
}
