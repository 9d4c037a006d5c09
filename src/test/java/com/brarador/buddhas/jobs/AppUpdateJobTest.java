/*
 * Robolectric tests that drive MainActivity and CrashReporter against the scripted Backend and
 * check the version prompt, the update download and install handoff, crash uploads and usage logs.
 * Each test starts from setUp, which clears Backend and leaves the app on a non-first start so the
 * main screen sends its version check. mainAfterVersionCheck builds the screen and waits for the
 * check and any dialog. updateNow continues from that dialog and returns the install-permission
 * request, which the tests answer to pick the install or refusal branch.
 */
package com.brarador.buddhas.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.brarador.buddhas.App;
import com.brarador.buddhas.AppTestRunner;
import com.brarador.buddhas.Backend;
import com.brarador.buddhas.MainActivity;
import com.brarador.buddhas.R;
import com.brarador.buddhas.dialog.AppUpdateDialog;
import com.brarador.buddhas.dialog.ProgressDialog;
import com.brarador.buddhas.object.Constants;
import com.brarador.buddhas.tools.CrashReporter;

import java.io.File;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** The version check and the update download and install; crash reports; usage counts. */
@RunWith(AppTestRunner.class)
public class AppUpdateJobTest {
    App app;

    @Before
    public void setUp() throws Exception {
        // Cleared before each test, so the recorded calls and scripted replies of one test do not
        // carry over into another.
        Backend.reset();
        app = (App) RuntimeEnvironment.getApplication();
        app.saveAppVersionName(App.getVersionName());
        // A first start skips the version check (the last part of the third test shows this), so
        // it is turned off here for the prompt tests.
        app.setFirstStart(false);
    }

    /**
     * Scripts a successful check reply; isupdate 1 marks a forced update, which the second test
     * shows hides the later button.
     */
    void newVersion(String version, int isupdate) throws Exception {
        Backend.reply("Appset&versionUpdate", 0, "ok", new JSONObject().put("version", version).put("isupdate", isupdate)
                .put("downloadaddress", App.DOMAIN_PUBLIC + "/buddhas-" + version + ".apk").put("content", "修复了若干问题"));
    }

    /** The main screen once its version check has been answered, with the dialog it shows, if any. */
    MainActivity mainAfterVersionCheck() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Fails the test if the screen never sends its check.
        assertTrue(Backend.await(() -> !Backend.calls("Appset&versionUpdate").isEmpty()));
        // The counter sits in an array so the lambda can increment it.
        int[] rounds = {0};
        // Stops when an update dialog appears or after more than 50 polls, so a case with no
        // prompt still returns; with no update the condition first holds on poll 51. The result is
        // deliberately not asserted.
        Backend.await(() -> ShadowDialog.getLatestDialog() instanceof AppUpdateDialog || ++rounds[0] > 50);
        return main;
    }

    /** Taps "update now" and waits for the download to end in the install step. */
    Intent updateNow(MainActivity main) {
        AppUpdateDialog dialog = (AppUpdateDialog) ShadowDialog.getLatestDialog();
        assertEquals("立即更新", ((TextView) dialog.findViewById(R.id.updateNow)).getText().toString());
        dialog.findViewById(R.id.updateNow).performClick();
        // The tap must close the prompt and put a progress dialog in its place while the file
        // downloads.
        assertFalse(dialog.isShowing());
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        // The download ends by asking for a result, and the progress dialog must be gone by then.
        assertTrue(Backend.await(() -> shadowOf(main).peekNextStartedActivityForResult() != null));
        assertFalse(progress.isShowing());
        Intent ask = shadowOf(main).getNextStartedActivityForResult().intent;
        // The first request is the unknown-sources settings screen; callers answer it to choose
        // the branch.
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, ask.getAction());
        return ask;
    }

    @Test
    public void newerVersionIsDownloadedAndHandedToTheInstaller() throws Exception {
        // 2.3.0 is newer than the 2.2.1 the app reports, as the check's own parameters below
        // confirm.
        newVersion("2.3.0", 0);
        MainActivity main = mainAfterVersionCheck();
        JSONObject sent = Backend.calls("Appset&versionUpdate").get(0).params;
        assertEquals("2.2.1", sent.getString("version"));
        // Every check is sent with phonetype 2.
        assertEquals(2, sent.getInt("phonetype"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("修复了若干问题", ((TextView) dialog.findViewById(R.id.updateText)).getText().toString());
        // A non-forced update keeps its later button.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.updateNext).getVisibility());

        Intent ask = updateNow(main);
        // Install permission is granted before the result arrives, so the result leads on to the
        // installer.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        shadowOf(main).receiveResult(ask, Activity.RESULT_OK, null);
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The APK is passed through a content URI under the app's authority and carries a read
        // grant for the installer.
        assertEquals(Constants.AUTHORITY, install.getData().getAuthority());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The URI's last segment names the downloaded file in the external cache directory; it
        // must be a non-empty .apk.
        File apk = new File(app.getExternalCacheDir(), install.getData().getLastPathSegment());
        assertTrue(apk.getName().endsWith(".apk") && apk.length() > 0);
    }

    @Test
    public void forcedUpdateHasNoLaterButtonAndARefusedInstallPermissionIsSaid() throws Exception {
        // 2.10.0 must count as newer than 2.2.1 although it sorts lower as a string, so versions
        // are compared part by part: 10 > 2.
        newVersion("2.10.0", 1);
        MainActivity main = mainAfterVersionCheck();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, dialog.findViewById(R.id.updateNext).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.lineView).getVisibility());
        Intent ask = updateNow(main);
        // A refused permission shows a toast and opens the settings screen again as a plain start.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(false);
        shadowOf(main).receiveResult(ask, Activity.RESULT_CANCELED, null);
        assertEquals("未允许安装未知应用，无法安装", ShadowToast.getTextOfLatestToast());
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, shadowOf(main).getNextStartedActivity().getAction());
    }

    @Test
    public void noPromptForTheSameOrAnOlderVersionAFailedCheckOrTheFirstStart() throws Exception {
        String[] versions = {"2.2.1", "2.2.0"};
        for (String version : versions) {
            // Each round is reset so its check meets only its own reply.
            Backend.reset();
            newVersion(version, 0);
            mainAfterVersionCheck();
            assertFalse(ShadowDialog.getLatestDialog() instanceof AppUpdateDialog);
        }
        // A check answered with code 1 gives no prompt; without a reset, the previous round's
        // recorded call already satisfies the wait for a sent check.
        Backend.reply("Appset&versionUpdate", 1, "失败", null);
        mainAfterVersionCheck();
        assertFalse(ShadowDialog.getLatestDialog() instanceof AppUpdateDialog);

        Backend.reset();
        app.setFirstStart(true);
        Robolectric.buildActivity(MainActivity.class).setup();
        // On a first start, a usage log is sent but no version check.
        assertTrue(Backend.await(() -> !Backend.calls("Appset&addUserlog").isEmpty()));
        assertTrue(Backend.calls("Appset&versionUpdate").isEmpty());
    }

    /** A crash in any thread, written by the app's handler the way App sets it up. */
    static void crash(String message) throws Exception {
        // The thread's uncaught exception goes to the handler App installs, which writes one crash
        // file; join returns after the dying thread has run that handler.
        Thread t = new Thread(() -> {
            throw new IllegalStateException(message);
        });
        t.start();
        t.join();
    }

    static void report() throws Exception {
        // Runs the uploader as its own thread over the crash directory, tagged with the app
        // version, and waits for it to finish.
        CrashReporter reporter = new CrashReporter(Constants.CRASH_DIR, App.getVersionName());
        reporter.start();
        reporter.join();
    }

    @Test
    public void crashReportsAreSentOnceAndKeptWhenRefused() throws Exception {
        File dir = new File(Constants.CRASH_DIR);
        // The directory is emptied so file counts start from zero.
        dir.mkdirs();
        for (File f : dir.listFiles()) {
            f.delete();
        }
        crash("念珠断了");
        assertEquals(1, dir.listFiles().length);
        // The crash file's name without .txt serves as the key for checking its uploaded copy.
        String key = dir.listFiles()[0].getName().replace(".txt", "");
        Backend.reply("Appset&bugAdd", 0, "ok", null);
        report();
        List<Backend.Call> sent = Backend.calls("Appset&bugAdd");
        assertEquals(1, sent.size());
        assertTrue(sent.get(0).params.getString("exception").contains("念珠断了"));
        assertEquals("2.2.1", sent.get(0).params.getString("version"));
        assertEquals(2, sent.get(0).params.getInt("phonetype"));
        // An accepted upload leaves the file renamed with the upload suffix, and later runs do not
        // send it again.
        assertTrue(new File(dir, key + "upload.txt").exists());

        // A short pause before the second crash; the final count of two files relies on it getting
        // its own file.
        Thread.sleep(5);
        crash("木鱼裂了");
        Backend.reply("Appset&bugAdd", 1, "失败", null);
        report();
        report();
        sent = Backend.calls("Appset&bugAdd");
        // Worked count: 1 for the first crash, plus 2 because the refused second crash is resent
        // by each of the two later runs.
        assertEquals(3, sent.size());
        assertTrue(sent.get(1).params.getString("exception").contains("木鱼裂了"));
        assertTrue(sent.get(2).params.getString("exception").contains("木鱼裂了"));
        // Both the uploaded first crash and the refused second one are still kept.
        assertEquals(2, dir.listFiles().length);
    }

    static List<Backend.Call> census(int type) {
        List<Backend.Call> list = Backend.calls("Appset&addUserlog");
        // optInt yields 0 for a missing type, so such entries are dropped unless type 0 is asked
        // for.
        list.removeIf(c -> c.params.optInt("type") != type);
        return list;
    }

    @Test
    public void usageCountsForTheStartAndForTabsShownFiveSecondsOrMore() throws Exception {
        // A stored start duration of 42 must be sent as the start log's duration.
        app.saveCensusData(2, 42);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(Backend.await(() -> !Backend.calls("Appset&addUserlog").isEmpty()));
        JSONObject start = census(2).get(0).params;
        assertEquals(42, start.getInt("duration"));
        assertEquals("addUserlog", start.getString("Action"));

        main.findViewById(R.id.menu_second).performClick();
        // Entering the second tab logs type 9 at once.
        assertTrue(Backend.await(() -> census(9).size() == 1));
        main.findViewById(R.id.menu_first).performClick();
        main.findViewById(R.id.menu_second).performClick();
        // The second visit lasts about 5.1 s; the first was too short to produce a type 10 log.
        Thread.sleep(5100);
        main.findViewById(R.id.menu_first).performClick();
        assertTrue(Backend.await(() -> census(10).size() == 1));
        // 5100 ms is reported as a whole 5 s. Type 9 was logged once for each visit to the tab.
        assertEquals(5, census(10).get(0).params.getInt("duration"));
        assertEquals(2, census(9).size());
    }

    /** An update file sent in chunks, with no Content-Length, still ends in the install step. */
    @Test
    public void updateSentWithoutALengthStillReachesTheInstaller() throws Exception {
        MockWebServer files = new MockWebServer();
        // Every request gets the same body in 8-byte chunks, so no Content-Length is sent.
        files.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setChunkedBody("PK-apk-bytes-of-the-new-version", 8);
            }
        });
        files.start();
        try {
            Backend.reply("Appset&versionUpdate", 0, "ok", new JSONObject().put("version", "2.3.0").put("isupdate", 0)
                    .put("downloadaddress", files.url("/buddhas-2.3.0.apk").toString()).put("content", "修复了若干问题"));
            MainActivity main = mainAfterVersionCheck();
            updateNow(main);
            // updateNow has already reached the install step; this checks that the download really
            // came from this server.
            assertTrue(files.getRequestCount() >= 1);
        } finally {
            // Stopped in finally so the server closes even when an assertion fails.
            files.shutdown();
        }
    }
}
