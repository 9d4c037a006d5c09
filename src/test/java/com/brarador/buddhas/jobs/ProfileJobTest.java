/*
 * Exercises the profile screen UseInfoPage under Robolectric, reached either straight from an
 * intent or by tapping the header of the 我的 tab. setUp signs in user 1001 and stubs
 * User&InfoProfile. open waits until the guanchan_number 8001 from that stub is shown, taken as
 * the page having loaded. The nickname and avatar tests chain screens: each next activity is built
 * from the intent the previous one started, and results are handed back with receiveResult so the
 * page reacts as on return. Updated fields are checked both in the request parameters Backend
 * recorded and in the app's stored UserData.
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
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brarador.buddhas.App;
import com.brarador.buddhas.AppTestRunner;
import com.brarador.buddhas.Backend;
import com.brarador.buddhas.MainActivity;
import com.brarador.buddhas.R;
import com.brarador.buddhas.UserData;
import com.brarador.buddhas.pages.FragmentMoreView;
import com.brarador.buddhas.pages.LoginPage;
import com.brarador.buddhas.pages.SetupNicknamePage;
import com.brarador.buddhas.pages.UseInfoPage;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The profile page (User&InfoProfile), its nickname editor and the avatar flow (gallery, crop, COS, modifyProfile). */
@RunWith(AppTestRunner.class)
public class ProfileJobTest {
    /**
     * Application instance whose stored UserData the tests check after each save.
     */
    App app;

    @Before
    public void setUp() throws Exception {
        // Reset before the stub below so it holds for the whole test.
        Backend.reset();
        app = (App) RuntimeEnvironment.getApplication();
        app.setUserData(new UserData(1001, "u1001", "tk-1001", 1, 0, 0, 0, 0, 0, 0, "", "明心", "", "", "", "", "13800138000", "8001"));
        // Profile the display assertions rely on: sex 1 shows as 男, province and city are joined,
        // birth parts are joined with dots, guiyi_year -1 shows as 未皈依 and is_auth 1 as verified;
        // no profession key is given.
        Backend.reply("User&InfoProfile", 0, "ok", new JSONObject().put("nickname", "明心").put("sex", 1).put("province", "浙江")
                .put("city", "杭州").put("education", "本科").put("birth_year", "1990").put("birth_month", "5").put("birth_day", "1")
                .put("guiyi_year", "-1").put("is_auth", 1).put("guanchan_number", "8001").put("lshongyuan", "随缘"));
    }

    /** UseInfoPage with the intent the "我的" tab builds (no extras), once the profile is shown. */
    UseInfoPage open() {
        // No extras, matching what the tab sends; the page must load the profile itself.
        UseInfoPage page = Robolectric.buildActivity(UseInfoPage.class, new Intent(app, UseInfoPage.class)).setup().get();
        // The number text is filled from the reply, so waiting on it keeps later reads from seeing
        // an unloaded page.
        assertTrue(Backend.await(() -> "8001".equals(text(page, R.id.numberText))));
        return page;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void profileFromTheMoreTabShowsAndTheNicknameEditorSavesIt() throws Exception {
        // Enters the profile through the tab; no My&index reply is stubbed in this class, so only
        // the request having been made is awaited.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        main.findViewById(R.id.menu_more).performClick();
        Backend.await(() -> !Backend.calls("My&index").isEmpty());
        View more = null;
        // Keeps the last FragmentMoreView's view; other fragments leave the choice unchanged.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            more = f instanceof FragmentMoreView ? f.getView() : more;
        }
        // Clears the starts made while launching, so the next one read is the profile page.
        while (shadowOf(main).getNextStartedActivity() != null) {
        }
        // Tapping this header area starts UseInfoPage, whose intent is read next.
        more.findViewById(R.id.textParent).performClick();
        UseInfoPage page = Robolectric.buildActivity(UseInfoPage.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertTrue(Backend.await(() -> "8001".equals(text(page, R.id.numberText))));
        assertEquals("男", text(page, R.id.txtUserSex));
        assertEquals("浙江杭州", text(page, R.id.txtUserLocation));
        // Birth parts 1990, 5 and 1 are shown as 1990.5.1, with no zero padding.
        assertEquals("1990.5.1", text(page, R.id.txtUserBirthday));
        assertEquals("未皈依", text(page, R.id.txtConversionDay));
        assertEquals("已实名认证", text(page, R.id.txtRealName));
        // No profession was stubbed, so the placeholder text is expected.
        assertEquals("暂未完善", text(page, R.id.txtUserProfession));

        // The nickname row is identified by its first child's label before it is tapped.
        assertEquals("昵称", ((TextView) ((ViewGroup) page.findViewById(R.id.nickFrame)).getChildAt(0)).getText().toString());
        page.findViewById(R.id.nickFrame).performClick();
        // Kept because the editor's result must later be delivered against this same intent.
        Intent edit = shadowOf(page).getNextStartedActivity();
        SetupNicknamePage nick = Robolectric.buildActivity(SetupNicknamePage.class, edit).setup().get();
        // The editor is prefilled with the current nickname.
        assertEquals("明心", text(nick, R.id.nickEdit));
        // Two stubs before the save: modifyProfile returns percent 60, which should reach
        // UserData, and a second InfoProfile returns the new name for the reload.
        Backend.reply("User&modifyProfile", 0, "ok", new JSONObject().put("percent", 60));
        Backend.reply("User&InfoProfile", 0, "ok", new JSONObject().put("nickname", "慧明").put("guanchan_number", "8001"));
        ((TextView) nick.findViewById(R.id.nickEdit)).setText("慧明");
        // The title bar's right text acts as the save button.
        nick.findViewById(R.id.appRightText).performClick();
        assertTrue(Backend.await(nick::isFinishing));
        assertEquals("慧明", Backend.calls("User&modifyProfile").get(0).params.getString("nickname"));
        assertEquals(60, app.getUserData().getInfoPercent());

        // Delivering the editor's result to the page triggers the reload, making 2
        // User&InfoProfile calls in total.
        shadowOf(page).receiveResult(edit, Activity.RESULT_OK, shadowOf(nick).getResultIntent());
        assertTrue(Backend.await(() -> "慧明".equals(text(page, R.id.nicknameEdit))));
        assertEquals(2, Backend.calls("User&InfoProfile").size());
    }

    @Test
    public void avatarFromTheGalleryIsCroppedUploadedAndSaved() throws Exception {
        UseInfoPage page = open();
        // Granted before the tap; the flow below expects the photo dialog to open straight away.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        page.findViewById(R.id.headFrame).performClick();
        // The latest dialog is the picture-source chooser; its gallery entry is checked by label.
        assertEquals("从相册选择", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.pic_lib)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.pic_lib).performClick();
        Intent pick = shadowOf(page).getNextStartedActivity();
        // The gallery is opened with the GET_CONTENT action.
        assertEquals("android.intent.action.GET_CONTENT", pick.getAction());

        // A real 400 by 300 PNG is written to the cache directory so the crop step has a decodable
        // file.
        File photo = new File(app.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Returning the file URI as the picker result makes the page start its crop activity.
        shadowOf(page).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent crop = shadowOf(page).getNextStartedActivity();
        // The crop activity's class is loaded by the name in the intent, so the test works with
        // whichever cropper the page starts.
        Activity cropper = Robolectric.buildActivity(Class.forName(crop.getComponent().getClassName()).asSubclass(Activity.class), crop).setup().get();

        // Both upload stubs must be in place before the crop result is delivered: Live&server
        // returns a signature and modifyProfile returns percent 70.
        Backend.reply("Live&server", 0, "ok", new JSONObject().put("sign", "cos-sign"));
        Backend.reply("User&modifyProfile", 0, "ok", new JSONObject().put("percent", 70));
        // The cropper's own result code and data are passed back unchanged.
        shadowOf(page).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        assertTrue(Backend.await(() -> "上传头像成功".equals(ShadowToast.getTextOfLatestToast())));
        // The signature request is identified by its Action parameter GetCOSSign.
        assertEquals("GetCOSSign", Backend.calls("Live&server").get(0).params.getString("Action"));
        String picurl = Backend.calls("User&modifyProfile").get(0).params.getString("picurl");
        // The picture URL must contain the folder /userheaderimage/1001/, 1001 being the user id
        // set in setUp.
        assertTrue(picurl, picurl.contains("/userheaderimage/1001/"));
        // The URL's path is read as a local file that must hold more than 10 bytes.
        assertTrue(new File(Uri.parse(picurl).getPath()).length() > 10);
        // The saved URL is also copied into the stored user data.
        assertEquals(picurl, app.getUserData().getUserphoto());
    }

    @Test
    public void nicknameRulesAndAnExpiredTokenSendTheUserToLogin() throws Exception {
        UseInfoPage page = open();
        page.findViewById(R.id.nickFrame).performClick();
        SetupNicknamePage nick = Robolectric.buildActivity(SetupNicknamePage.class, shadowOf(page).getNextStartedActivity()).setup().get();
        ((TextView) nick.findViewById(R.id.nickEdit)).setText("");
        nick.findViewById(R.id.appRightText).performClick();
        assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());

        // Code 2 on save means an expired login: the user data is cleared and LoginPage is started
        // from the editor.
        Backend.reply("User&modifyProfile", 2, "登录已失效", null);
        ((TextView) nick.findViewById(R.id.nickEdit)).setText("慧明");
        nick.findViewById(R.id.appRightText).performClick();
        assertTrue(Backend.await(() -> app.getUserData() == null));
        assertEquals(LoginPage.class.getName(), shadowOf(nick).getNextStartedActivity().getComponent().getClassName());
        assertEquals("登录已失效", ShadowToast.getTextOfLatestToast());
    }
}
