/*
 * Exercises the share flow on a banner WebViewPage opened from a push with isshare 1. shareBanner
 * opens the page, taps the visible right-hand share text and picks wxLayout in the latest dialog.
 * Share&fenxiang is first asked for the content with is_success 0, and called again with
 * is_success 1 only when the platform completes the share. ShareAction.platformInstalled decides
 * that outcome, and tearDown puts it back to false.
 */
package com.brarador.buddhas.jobs;

import static com.brarador.buddhas.jobs.PostsJobTest.user;
import static com.brarador.buddhas.jobs.PostsJobTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.brarador.buddhas.App;
import com.brarador.buddhas.AppTestRunner;
import com.brarador.buddhas.Backend;
import com.brarador.buddhas.R;
import com.brarador.buddhas.pages.WebViewPage;
import com.umeng.socialize.ShareAction;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** BaseActivity's share flow (SharePageDialog, Share&a=fenxiang before and after), from a banner page with isshare 1. */
@RunWith(AppTestRunner.class)
public class SharingJobTest {
    App app;

    @Before
    public void setUp() throws Exception {
        Backend.reset();
        app = (App) RuntimeEnvironment.getApplication();
        app.setUserData(user(0));
        // The data of this reply gives the title, description, icon and weburl used for the share.
        Backend.reply("Share&fenxiang", 0, "分享成功", new JSONObject().put("title", "浴佛节").put("description", "随喜")
                .put("icon", "").put("weburl", App.DOMAIN_PUBLIC + "/share/44"));
    }

    @After
    public void tearDown() {
        // platformInstalled is static, so it is reset after each test; left true, a later test
        // would see its share complete.
        ShareAction.platformInstalled = false;
    }

    WebViewPage shareBanner() throws Exception {
        // topage -10 with bannerid 44 opens the banner page, and bannerid comes back as liveid in
        // the share request.
        WebViewPage page = WebPagesJobTest.openFromPush(new JSONObject().put("topage", -10).put("bannerid", 44)
                .put("pageurl", WebPagesJobTest.PAGE).put("isshare", 1));
        View share = page.findViewById(R.id.appRightText);
        assertEquals(View.VISIBLE, share.getVisibility());
        share.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.wxLayout).performClick();
        return page;
    }

    @Test
    public void shareToWeixinAsksForTheContentThenReportsTheShare() throws Exception {
        ShareAction.platformInstalled = true;
        shareBanner();
        // Two calls are expected: the content request before sharing and the report after it.
        assertTrue(waitFor(() -> Backend.calls("Share&fenxiang").size() == 2));
        JSONObject before = Backend.calls("Share&fenxiang").get(0).params;
        assertEquals(0, before.getInt("is_success"));
        assertEquals(44, before.getInt("liveid"));
        // shareto 2 is the value sent for the wxLayout choice, and userid 7 is the id of the user
        // set in setUp.
        assertEquals(2, before.getInt("shareto"));
        assertEquals(7, before.getInt("userid"));
        assertEquals(1, Backend.calls("Share&fenxiang").get(1).params.getInt("is_success"));
        assertTrue(waitFor(() -> "分享成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));
    }

    /** A share the platform does not complete is not reported; a refused first call shows the server's text. */
    @Test
    public void failedShareIsNotReported() throws Exception {
        // With platformInstalled left false the share fails, the toast reads 分享失败啦 and only the
        // content request is made.
        shareBanner();
        assertTrue(waitFor(() -> "分享失败啦".equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));
        assertEquals(1, Backend.calls("Share&fenxiang").size());

        // A code-1 refusal of the content request shows the reply's own message as the toast.
        Backend.reply("Share&fenxiang", 1, "分享内容不存在", null);
        shareBanner();
        assertTrue(waitFor(() -> "分享内容不存在".equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));
    }
}
