/*
 * Robolectric tests of HttpRequest against Backend. One test shows that a POST with a 600 s
 * keep-time is answered from the cache the second time and sent again when the keep-time is 0. The
 * other shows that an HTTP 500 reaches onErrorResult with the connection-failure text. Each
 * listener writes into its own slot of result, and post pumps the main looper until that slot is
 * filled.
 */
package com.brarador.buddhas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brarador.buddhas.object.Constants;
import com.brarador.buddhas.object.HttpRequest;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** The request layer every job rests on: the reply cache a page asks for, and a failed call. */
@RunWith(AppTestRunner.class)
public class RequestRulesTest {
    /**
     * One slot per request so the replies can be compared; a null slot means no answer yet.
     */
    final String[] result = new String[3];

    @Before
    public void setUp() throws Exception {
        Backend.reset();
    }

    @Test
    public void aReplyIsReusedWithinTheSecondsThePageGivesAndRefetchedWithout() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        Backend.reply("FaxianDynamic&category", 0, "ok", new JSONObject().put("n", 1));
        // as FragmentFourthView1 loads the post categories: kept for 600 s
        post(app, 600, 0);
        // A second request within 600 s: the backend still counts one call, and the reply text
        // equals the first one.
        post(app, 600, 1);
        assertEquals(1, Backend.calls("FaxianDynamic&category").size());
        assertEquals(result[0], result[1]);
        // A keep-time of 0 skips the cache, so a second call reaches the backend.
        post(app, 0, 2);
        assertEquals(2, Backend.calls("FaxianDynamic&category").size());
    }

    @Test
    public void aFailedCallReachesTheListenerAsAConnectionError() {
        // Backend answers this key with HTTP 500.
        Backend.fail("Index&startAd");
        HttpRequest.getInstance().executePost(true, Constants.API_APP_START_ADVERTISEMENT, new JSONObject(), listener(0));
        assertTrue(Backend.await(() -> result[0] != null));
        // The "error:" prefix comes from the listener below, not from HttpRequest.
        assertEquals("error:连接服务器失败", result[0]);
    }

    private void post(App app, int seconds, int index) throws Exception {
        HttpRequest.getInstance().executePost(app, seconds, false, Constants.API_FIND_DYNAMIC_CATE_GORY,
                new JSONObject().put("userid", "7"), listener(index));
        assertTrue(Backend.await(() -> result[index] != null));
    }

    private HttpRequest.ResultListener listener(final int index) {
        return new HttpRequest.ResultListener() {
            @Override
            public void onRightResult(String reply) {
                result[index] = reply;
            }

            @Override
            public void onErrorResult(String error) {
                result[index] = "error:" + error;
            }
        };
    }
}
