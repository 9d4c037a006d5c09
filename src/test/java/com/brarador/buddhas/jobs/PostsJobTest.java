package com.brarador.buddhas.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brarador.buddhas.App;
import com.brarador.buddhas.AppTestRunner;
import com.brarador.buddhas.Backend;
import com.brarador.buddhas.MainActivity;
import com.brarador.buddhas.R;
import com.brarador.buddhas.UserData;
import com.brarador.buddhas.pages.DiscoverDynamicDetails;
import com.brarador.buddhas.pages.FindDynamicNewPrompt;
import com.brarador.buddhas.pages.FindReleaseDynamicPage1;
import com.brarador.buddhas.pages.FragmentFindAllDynamic;
import com.brarador.buddhas.pages.FragmentFourthView1;
import com.brarador.buddhas.pages.IWantSignPage;
import com.brarador.buddhas.pages.LoginPage;
import com.brarador.buddhas.pages.PhoneImagePage;
import com.brarador.buddhas.pages.ReportPage;
import com.brarador.buddhas.pages.VoucherCenterPage;
import com.brarador.buddhas.pages.WavePlayActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

/** The posts tab of the main screen: the feed, like, 随喜, and posting a new post. */
@RunWith(AppTestRunner.class)
public class PostsJobTest {
    App app;

    @Before
    public void setUp() throws Exception {
        Backend.reset();
        app = (App) RuntimeEnvironment.getApplication();
    }

    /** A user as the login reply gives it: id 7, token "tok". */
    static UserData user(int authtype) {
        return new UserData(7, "u7", "tok", 1, 0, 1, 1, 0, 0, authtype, "", "莲友", "", "", "", "", "13800000000", "");
    }

    /** Runs the main looper, letting its clock go on (the pages post delayed loads), until the condition holds. */
    static boolean waitFor(BooleanSupplier condition) {
        // At most 400 rounds of 100 ms of looper time, 40 s in total, plus a 25 ms real sleep each
        // round, about 10 s of real time.
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                // The real sleep gives work on other threads time to post back to the main looper.
                Thread.sleep(25);
            } catch (InterruptedException e) {
                // An interrupt counts as the condition not having been met.
                return false;
            }
        }
        return false;
    }

    /**
     * Post 11 by uid 3 at temple 9, with 2 likes, not liked by the user, no pictures (pic_type 0)
     * and the given function icons; the tests check these ids in the requests.
     */
    static JSONObject post(JSONArray functions) throws Exception {
        return new JSONObject().put("faxian_dynamic_id", 11).put("uid", 3).put("nickname", "张三")
                .put("content", "今日随喜").put("pic_type", 0).put("pic_list", new JSONArray())
                .put("functionList", functions).put("commentList", new JSONArray())
                .put("praise_num", 2).put("is_praise", 0).put("temple_id", 9);
    }

    /** Opens the posts tab of MainActivity and returns the feed fragment once its list has come. */
    FragmentFindAllDynamic openFeed(MainActivity main) {
        // menu_fourth is the posts tab.
        main.findViewById(R.id.menu_fourth).performClick();
        // The feed is a child fragment of FragmentFourthView1; it exists only after the tab's
        // transaction, and its adapter only after the list reply.
        assertTrue(waitFor(() -> feed(main) != null && feed(main).getView() != null
                && ((ListView) feed(main).getView().findViewById(R.id.listView)).getAdapter() != null));
        return feed(main);
    }

    /** Opens the composer from the feed's release button, on an empty feed. */
    FindReleaseDynamicPage1 openComposer() throws Exception {
        // The feed must load before its release button can be tapped; the empty list keeps rows
        // out of the way.
        Backend.reply("FaxianDynamic&category", 0, "ok", new JSONArray().put(new JSONObject().put("id", 5).put("name", "信众")));
        Backend.reply("FaxianDynamic&getDynamicList", 0, "ok", new JSONArray());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        openFeed(main).getView().findViewById(R.id.releaseImage).performClick();
        return Robolectric.buildActivity(FindReleaseDynamicPage1.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** Hands the composer a 640x360 video picked in the album, with the text 念佛, and taps 发布. */
    void postVideo(FindReleaseDynamicPage1 page, Intent album) throws Exception {
        // The file holds no real video; the 640x360 size comes from the metadata registered for
        // its path below.
        File video = new File(app.getFilesDir(), "chant.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[2048]);
        }
        ShadowMediaMetadataRetriever.addMetadata(video.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "640");
        ShadowMediaMetadataRetriever.addMetadata(video.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "360");
        // fileType 2 with videoUrl is the album's result for a video; idling lets the page handle
        // it before the text is typed.
        shadowOf(page).receiveResult(album, Activity.RESULT_OK, new Intent().putExtra("fileType", 2).putExtra("videoUrl", video.getAbsolutePath()));
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) page.findViewById(R.id.contentEdit)).setText("念佛");
        page.findViewById(R.id.appRightText).performClick();
    }

    /**
     * Returns null until both the tab fragment and its feed child exist.
     */
    static FragmentFindAllDynamic feed(FragmentActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof FragmentFourthView1) {
                for (Fragment c : f.getChildFragmentManager().getFragments()) {
                    if (c instanceof FragmentFindAllDynamic) {
                        return (FragmentFindAllDynamic) c;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Builds row 0 afresh from the adapter, so it shows the current data, such as the like count
     * after a like.
     */
    static View row(FragmentFindAllDynamic feed) {
        ListView list = feed.getView().findViewById(R.id.listView);
        return list.getAdapter().getView(0, null, list);
    }

    @Test
    public void browseLikeAndPost() throws Exception {
        app.setUserData(user(0));
        // isdefault 1 makes category 5 the one the first list request uses.
        Backend.reply("FaxianDynamic&category", 0, "ok", new JSONArray().put(new JSONObject().put("id", 5).put("name", "信众").put("isdefault", 1)));
        Backend.reply("FaxianDynamic&getDynamicList", 0, "ok", new JSONArray().put(post(new JSONArray())));
        Backend.reply("FaxianDynamic&praiseDynamic", 0, "点赞成功", new JSONObject().put("num", 3));
        Backend.reply("FaxianDynamic&getType", 0, "ok", new JSONArray().put(new JSONObject().put("id", 4).put("name", "修行")));
        Backend.reply("FaxianDynamic&releaseDynamic", 0, "发布成功", new JSONObject().put("dynamic_id", "12"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        FragmentFindAllDynamic feed = openFeed(main);
        JSONObject list = Backend.calls("FaxianDynamic&getDynamicList").get(0).params;
        assertEquals(5, list.getInt("category"));
        assertEquals(1, list.getInt("page"));
        View row = row(feed);
        assertEquals("张三", ((TextView) row.findViewById(R.id.nameText)).getText().toString());
        assertEquals("(2)", ((TextView) row.findViewById(R.id.praiseNumText)).getText().toString());

        // The like reply's num 3 replaces the count, so "(2)" becomes "(3)".
        row.findViewById(R.id.praiseLayout).performClick();
        assertTrue(waitFor(() -> "点赞成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));
        assertEquals(11, Backend.calls("FaxianDynamic&praiseDynamic").get(0).params.getInt("faxian_dynamic_id"));
        // Rebuilt, because the row from before the click still holds the old text.
        assertEquals("(3)", ((TextView) row(feed).findViewById(R.id.praiseNumText)).getText().toString());

        feed.getView().findViewById(R.id.releaseImage).performClick();
        Intent compose = shadowOf(main).getNextStartedActivity();
        assertEquals(FindReleaseDynamicPage1.class.getName(), compose.getComponent().getClassName());
        FindReleaseDynamicPage1 page = Robolectric.buildActivity(FindReleaseDynamicPage1.class, compose).setup().get();
        // The type chooser is filled from getType; "修行" shows it loaded and picked type 4.
        assertTrue(waitFor(() -> "修行".equals(((TextView) page.findViewById(R.id.dynamicText)).getText().toString())));
        ((EditText) page.findViewById(R.id.contentEdit)).setText("晨起礼佛");
        page.findViewById(R.id.appRightText).performClick();
        assertTrue(waitFor(page::isFinishing));
        JSONObject sent = Backend.calls("FaxianDynamic&releaseDynamic").get(0).params;
        assertEquals("晨起礼佛", sent.getString("content"));
        assertEquals(3, sent.getInt("category"));
        assertEquals(4, sent.getInt("type_id"));
        assertEquals(0, sent.getInt("pic_type"));
        // A successful post finishes the composer with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
    }

    /**
     * A post's function icons: 随喜 asks the temple first, and a short balance (3) brings the top-up prompt;
     * 我要报名 opens the sign-up page, which checks name and phone before it applies.
     */
    @Test
    public void functionIconsRejoiceAndSignUp() throws Exception {
        app.setUserData(user(0));
        Backend.reply("FaxianDynamic&category", 0, "ok", new JSONArray().put(new JSONObject().put("id", 5).put("name", "信众")));
        // Icons are laid out in menuWrapLayout in list order: child 0 is suixiAction, child 1 is
        // applyAction.
        Backend.reply("FaxianDynamic&getDynamicList", 0, "ok", new JSONArray().put(post(new JSONArray()
                .put(new JSONObject().put("pic_url", "").put("func", "suixiAction"))
                .put(new JSONObject().put("pic_url", "").put("func", "applyAction")))));
        // isCanGongyang is asked for the post's temple 9 before the 随喜 dialog opens.
        Backend.reply("Faxian&isCanGongyang", 0, "ok", null);
        Backend.reply("FaxianDynamic&apply", 0, "报名成功", null);
        // Code 3 is a short balance, which must bring the top-up dialog.
        Backend.reply("FaxianDynamic&suixiSubmit", 3, "余额不足", null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View row = row(openFeed(main));
        ((ViewGroup) row.findViewById(R.id.menuWrapLayout)).getChildAt(0).performClick();
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.amountEdit) != null));
        assertEquals(9, Backend.calls("Faxian&isCanGongyang").get(0).params.getInt("temple_id"));
        Dialog rejoice = ShadowDialog.getLatestDialog();
        ((EditText) rejoice.findViewById(R.id.nameEdit)).setText("莲友");
        ((EditText) rejoice.findViewById(R.id.amountEdit)).setText("5");
        rejoice.findViewById(R.id.positiveButton).performClick();
        // The top-up dialog is a new dialog, recognised by its serveText view.
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != rejoice && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.serveText) != null));
        Dialog topUp = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) topUp.findViewById(R.id.messageText)).getText().toString().startsWith("当前余额不足"));
        JSONObject sent = Backend.calls("FaxianDynamic&suixiSubmit").get(0).params;
        assertEquals(11, sent.getInt("faxian_dynamic_id"));
        // The amount is sent as the typed text "5".
        assertEquals("5", sent.getString("amount"));
        topUp.findViewById(R.id.positiveButton).performClick();
        assertEquals(VoucherCenterPage.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        ((ViewGroup) row.findViewById(R.id.menuWrapLayout)).getChildAt(1).performClick();
        IWantSignPage sign = Robolectric.buildActivity(IWantSignPage.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ((EditText) sign.findViewById(R.id.nameEdit)).setText("莲友");
        ((EditText) sign.findViewById(R.id.mobileEdit)).setText("12345");
        sign.findViewById(R.id.commitBttn).performClick();
        assertEquals("手机号格式不正确", ShadowToast.getTextOfLatestToast());
        ((EditText) sign.findViewById(R.id.mobileEdit)).setText("13800000000");
        sign.findViewById(R.id.commitBttn).performClick();
        assertTrue(waitFor(sign::isFinishing));
        JSONObject apply = Backend.calls("FaxianDynamic&apply").get(0).params;
        assertEquals(11, apply.getInt("faxian_dynamic_id"));
        assertEquals(9, apply.getInt("temple_id"));
        assertEquals("13800000000", apply.getString("phone"));
    }

    /** An expired session (2) on a like clears the user and opens LoginPage; an empty post is refused before any call. */
    @Test
    public void expiredSessionAndEmptyPost() throws Exception {
        app.setUserData(user(0));
        Backend.reply("FaxianDynamic&category", 0, "ok", new JSONArray().put(new JSONObject().put("id", 5).put("name", "信众")));
        Backend.reply("FaxianDynamic&getDynamicList", 0, "ok", new JSONArray().put(post(new JSONArray())));
        Backend.reply("FaxianDynamic&praiseDynamic", 2, "请重新登录", null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        FragmentFindAllDynamic feed = openFeed(main);
        // The composer intent is taken before the like, so the composer can still be opened after
        // the user logs in again.
        feed.getView().findViewById(R.id.releaseImage).performClick();
        Intent compose = shadowOf(main).getNextStartedActivity();
        row(feed).findViewById(R.id.praiseLayout).performClick();
        // Code 2 on a like clears the user.
        assertTrue(waitFor(() -> app.getUserData() == null));
        assertEquals(LoginPage.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // The composer needs a logged-in user again.
        app.setUserData(user(0));
        FindReleaseDynamicPage1 page = Robolectric.buildActivity(FindReleaseDynamicPage1.class, compose).setup().get();
        // Empty content is refused with a toast, and releaseDynamic is never called.
        page.findViewById(R.id.appRightText).performClick();
        assertEquals("请输入动态内容", ShadowToast.getTextOfLatestToast());
        assertTrue(Backend.calls("FaxianDynamic&releaseDynamic").isEmpty());
    }

    /**
     * The new-comments banner leads to the list of new comments and from there to a post; the post detail (here from
     * a post's comment button) shows its comments, takes a new one, deletes one's own, and reports the post.
     */
    @Test
    public void postDetailCommentsAndReport() throws Exception {
        app.setUserData(user(0));
        Backend.reply("FaxianDynamic&category", 0, "ok", new JSONArray().put(new JSONObject().put("id", 5).put("name", "信众")));
        Backend.reply("FaxianDynamic&getDynamicList", 0, "ok", new JSONArray().put(post(new JSONArray())));
        Backend.reply("FaxianDynamic&getDynamic", 0, "ok", new JSONObject().put("nickname", "张三").put("content", "今日随喜")
                .put("commentlist", new JSONArray()
                        .put(new JSONObject().put("comment_id", 81).put("userid", 3).put("nickname", "张三").put("content", "同喜"))
                        .put(new JSONObject().put("comment_id", 82).put("userid", 7).put("nickname", "莲友").put("content", "善哉"))));
        Backend.reply("FaxianDynamic&commentDynamic", 0, "评论成功", null);
        Backend.reply("FaxianDynamic&deleteDynamicComment", 0, "删除成功", null);
        Backend.reply("FaxianDynamic&reportDynamic", 0, "举报成功", null);
        // tip 1 makes the feed show the new-comments banner, messageFrame.
        Backend.reply("FaxianDynamic&getDynamicNewCommenTip", 0, "ok", new JSONObject().put("tip", 1));
        Backend.reply("FaxianDynamic&getNewCommentList", 0, "ok", new JSONArray().put(new JSONObject().put("name", "张三")
                .put("comment_content", "同喜").put("faxian_dynamic_id", 11)));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        FragmentFindAllDynamic feed = openFeed(main);
        View banner = feed.getView().findViewById(R.id.messageFrame);
        assertTrue(waitFor(() -> banner.getVisibility() == View.VISIBLE));
        // message_prompt inside the banner opens the new-comments list.
        feed.getView().findViewById(R.id.message_prompt).performClick();
        FindDynamicNewPrompt prompt = Robolectric.buildActivity(FindDynamicNewPrompt.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ListView newComments = prompt.findViewById(R.id.listView);
        assertTrue(waitFor(() -> newComments.getAdapter() != null && newComments.getAdapter().getCount() == 1));
        // A new-comment row opens the post detail for its faxian_dynamic_id 11.
        newComments.getAdapter().getView(0, null, newComments).performClick();
        Intent fromPrompt = shadowOf(prompt).getNextStartedActivity();
        assertEquals(DiscoverDynamicDetails.class.getName(), fromPrompt.getComponent().getClassName());
        assertEquals(11, fromPrompt.getIntExtra("faxian_dynamic_id", 0));

        row(feed).findViewById(R.id.commentLayout).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(DiscoverDynamicDetails.class.getName(), intent.getComponent().getClassName());
        DiscoverDynamicDetails page = Robolectric.buildActivity(DiscoverDynamicDetails.class, intent).setup().get();
        ListView comments = page.findViewById(R.id.listView);
        // Two comments mean the getDynamic reply has been shown.
        assertTrue(waitFor(() -> comments.getAdapter().getCount() == 2));
        assertEquals(11, Backend.calls("FaxianDynamic&getDynamic").get(0).params.getInt("dynamic_id"));
        assertEquals("今日随喜", ((TextView) page.findViewById(R.id.contentText)).getText().toString());

        // An empty comment is refused with a toast.
        page.findViewById(R.id.sendText).performClick();
        assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
        ((EditText) page.findViewById(R.id.commentEdit)).setText("随喜功德");
        page.findViewById(R.id.sendText).performClick();
        // A sent comment reloads the post, which is the second getDynamic call.
        assertTrue(waitFor(() -> Backend.calls("FaxianDynamic&getDynamic").size() == 2));
        assertEquals("随喜功德", Backend.calls("FaxianDynamic&commentDynamic").get(0).params.getString("content"));

        // A long press on position 0, a comment by uid 3, is not handled; position 1 is the user's
        // own comment (userid 7), and a long press there deletes comment 82 and reloads.
        assertFalse(comments.getOnItemLongClickListener().onItemLongClick(comments, null, 0, 0));
        assertTrue(comments.getOnItemLongClickListener().onItemLongClick(comments, null, 1, 1));
        assertTrue(waitFor(() -> Backend.calls("FaxianDynamic&getDynamic").size() == 3));
        assertEquals(82, Backend.calls("FaxianDynamic&deleteDynamicComment").get(0).params.getInt("comment_id"));

        // appRightText on the detail page opens the report page for this post.
        page.findViewById(R.id.appRightText).performClick();
        ReportPage report = Robolectric.buildActivity(ReportPage.class, shadowOf(page).getNextStartedActivity()).setup().get();
        ((EditText) report.findViewById(R.id.reportEdit)).setText("广告");
        report.findViewById(R.id.comitBtn).performClick();
        assertTrue(waitFor(report::isFinishing));
        JSONObject sent = Backend.calls("FaxianDynamic&reportDynamic").get(0).params;
        assertEquals(11, sent.getInt("faxian_dynamic_id"));
        assertEquals("广告", sent.getString("content"));
    }

    /** A post with a picture from the album: the picture is signed (GetCOSSign), uploaded through the COS stand-in, then posted. */
    @Test
    public void postWithPictureUploadsItFirst() throws Exception {
        app.setUserData(user(0));
        // Storage is granted, so the album opens without a prompt.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Live&server, called with Action GetCOSSign, supplies the picture upload signature.
        Backend.reply("Live&server", 0, "ok", new JSONObject().put("sign", "cos-sign"));
        Backend.reply("FaxianDynamic&releaseDynamic", 0, "发布成功", new JSONObject().put("dynamic_id", "13"));
        FindReleaseDynamicPage1 page = openComposer();
        page.findViewById(R.id.picLayout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.pic_lib).performClick();
        Intent album = shadowOf(page).getNextStartedActivity();
        assertEquals(PhoneImagePage.class.getName(), album.getComponent().getClassName());
        // The album allows at most 6 pictures.
        assertEquals(6, album.getIntExtra("maxSize", 0));

        File picture = new File(app.getFilesDir(), "lotus.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A real 40x30 JPEG, so the picture can be decoded before upload.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ArrayList<String> picked = new ArrayList<>();
        picked.add(picture.getAbsolutePath());
        shadowOf(page).receiveResult(album, Activity.RESULT_OK, new Intent().putStringArrayListExtra("imagelist", picked));
        page.findViewById(R.id.appRightText).performClick();
        assertTrue(waitFor(page::isFinishing));
        assertEquals("GetCOSSign", Backend.calls("Live&server").get(0).params.getString("Action"));
        JSONObject sent = Backend.calls("FaxianDynamic&releaseDynamic").get(0).params;
        assertEquals(0, sent.getInt("pic_type"));
        String url = sent.getJSONArray("pic_list").getString(0);
        // pic_list holds the uploaded picture's URL, under /dynamic/7/, where 7 is the user's id.
        assertTrue(url, url.startsWith("file:") && url.contains("/dynamic/7/"));
    }

    /** A post with a video from the album: transcoded (transcoder stand-in), uploaded (VOD stand-in), then posted as pic_type 1. */
    @Test
    public void postWithVideoTranscodesAndUploadsIt() throws Exception {
        app.setUserData(user(0));
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Backend.reply("Live&server", 0, "ok", new JSONObject().put("sign", "vod-sign"));
        Backend.reply("FaxianDynamic&releaseDynamic", 0, "发布成功", new JSONObject().put("dynamic_id", "14"));
        FindReleaseDynamicPage1 page = openComposer();
        page.findViewById(R.id.videoLayout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.pic_lib).performClick();
        Intent album = shadowOf(page).getNextStartedActivity();
        // fileShowType 1 asks the album for videos.
        assertEquals(1, album.getIntExtra("fileShowType", 0));

        postVideo(page, album);
        assertTrue(waitFor(page::isFinishing));
        JSONObject sent = Backend.calls("FaxianDynamic&releaseDynamic").get(0).params;
        assertTrue(Backend.calls("Live&server").size() > 0);
        // pic_type 1 marks a video post.
        assertEquals(1, sent.getInt("pic_type"));
        assertEquals("念佛", sent.getString("content"));
        assertTrue(sent.getJSONArray("pic_list").getString(0).length() > 0);
    }

    /** The album asks for storage first; once the user grants it in the system prompt, the album opens. */
    @Test
    public void albumOpensOnceStorageIsGrantedInThePrompt() throws Exception {
        app.setUserData(user(0));
        FindReleaseDynamicPage1 page = openComposer();
        page.findViewById(R.id.picLayout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.pic_lib).performClick();
        // Without storage the tap requests permission; anything started meanwhile has no
        // component, so PhoneImagePage has not opened yet.
        org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = shadowOf(page).getLastRequestedPermission();
        for (Intent started; (started = shadowOf(page).getNextStartedActivity()) != null; ) {
            assertEquals(null, started.getComponent());
        }
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        // A new int[] is all 0, which is PERMISSION_GRANTED, so every requested permission is
        // reported as granted.
        int[] granted = new int[asked.requestedPermissions.length];
        page.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
        Intent album = shadowOf(page).getNextStartedActivity();
        assertEquals(PhoneImagePage.class.getName(), album.getComponent().getClassName());
    }

    /** A post's picture asks for storage first; once the user grants it in the system prompt, the picture viewer opens. */
    @Test
    public void pictureOpensOnceStorageIsGrantedInThePrompt() throws Exception {
        app.setUserData(user(0));
        Backend.reply("FaxianDynamic&category", 0, "ok", new JSONArray().put(new JSONObject().put("id", 5).put("name", "信众")));
        Backend.reply("FaxianDynamic&getDynamicList", 0, "ok", new JSONArray().put(post(new JSONArray())
                .put("pic_list", new JSONArray().put("http://x/lotus.jpg"))));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        FragmentFindAllDynamic feed = openFeed(main);
        // Tapping the first picture of row 0 makes MainActivity request storage before the picture
        // can be shown.
        android.widget.GridView pictures = row(feed).findViewById(R.id.picGridview);
        pictures.getAdapter().getView(0, null, pictures).performClick();
        org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        // The zero-filled array again reports every permission as granted.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        Dialog viewer = ShadowDialog.getLatestDialog();
        assertTrue(viewer instanceof com.brarador.buddhas.dialog.ImageShowDialog && viewer.isShowing());
    }

    @Test
    public void homeKeyRightAfterOpeningAVoicePost() throws Exception {
        Intent intent = new Intent(app, WavePlayActivity.class).putExtra("pic_url", "").putExtra("audio_url", "http://x/a.mp3")
                .putExtra("audio_text", "晨课").putExtra("audio_time", "10").putExtra("audio_content", "").putExtra("dynamic_id", 1).putExtra("audio_type", 1);
        WavePlayActivity play = Robolectric.buildActivity(WavePlayActivity.class, intent).setup().get();
        // This is the broadcast Android sends when the home key is pressed; the play button must
        // not stay selected.
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(play.findViewById(R.id.payImg).isSelected());
    }

    /** A video post whose upload signature the server refuses ends with a message instead of asking again and again. */
    @Test
    public void videoPostWithRefusedSignatureSaysSo() throws Exception {
        app.setUserData(user(0));
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Code 3 refuses the upload signature.
        Backend.reply("Live&server", 3, "签名服务繁忙", null);
        FindReleaseDynamicPage1 page = openComposer();
        page.findViewById(R.id.videoLayout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.pic_lib).performClick();
        Intent album = shadowOf(page).getNextStartedActivity();
        postVideo(page, album);
        assertTrue(waitFor(() -> ShadowToast.showedToast("签名获取失败")));
        // Exactly one signature call shows the refusal is not retried, and nothing is posted.
        assertEquals(1, Backend.calls("Live&server").size());
        assertEquals(0, Backend.calls("FaxianDynamic&releaseDynamic").size());
        assertFalse(page.isFinishing());
    }

    /** A chosen file with no video track ends the transcoding step on the composer instead of crashing it. */
    @Test
    public void fileWithoutAVideoTrackClosesTheTranscodingProgress() throws Exception {
        app.setUserData(user(0));
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        FindReleaseDynamicPage1 page = openComposer();
        page.findViewById(R.id.videoLayout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.pic_lib).performClick();
        Intent album = shadowOf(page).getNextStartedActivity();

        // Zero bytes with no metadata registered for this path, so the file has no video track.
        File sound = new File(app.getFilesDir(), "chant-audio.mp4");
        try (FileOutputStream out = new FileOutputStream(sound)) {
            out.write(new byte[2048]);
        }
        shadowOf(page).receiveResult(album, Activity.RESULT_OK, new Intent().putExtra("fileType", 2).putExtra("videoUrl", sound.getAbsolutePath()));
        shadowOf(Looper.getMainLooper()).idle();
        // The transcoding progress dialog must be closed, and the composer stays open.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(page.isFinishing());
    }
}
