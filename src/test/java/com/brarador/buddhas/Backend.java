package com.brarador.buddhas;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.brarador.buddhas.object.GatewayUtils;
import com.brarador.buddhas.object.HttpRequest;

import java.lang.reflect.Field;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;

/**
 * The backend stand-in: a server on 127.0.0.1 (the port of App.DOMAIN_PUBLIC) that answers each api.php call,
 * keyed by its c/a parameters ("User&login"), with the reply a test gives, in the app's {error_code, message, data}
 * format; a call sent through the safejson encoding is answered in it too, through the app's own GatewayUtils.
 * Calls with no reply given get error_code 1. Each call is recorded with its decoded parameters.
 */
public final class Backend {
    /**
     * One server for the whole test JVM; reset starts it only once.
     */
    private static MockWebServer server;
    /**
     * Keyed "c&a" to a reply's JSON text or to the FAILED marker. Concurrent maps are used because
     * the dispatcher runs on the server's threads while tests write from theirs.
     */
    private static final Map<String, String> replies = new ConcurrentHashMap<>();
    private static final Map<String, String> files = new ConcurrentHashMap<>();
    private static final String FAILED = "failed";
    /**
     * Appended from server threads and read by tests, hence the copy-on-write list.
     */
    public static final List<Call> calls = new CopyOnWriteArrayList<>();

    public static final class Call {
        public final String key;
        public final JSONObject params;
        Call(String key, JSONObject params) { this.key = key; this.params = params; }
    }

    private Backend() {}

    /** Starts the server once per test JVM and forgets the replies and calls of the last test. */
    public static synchronized void reset() throws Exception {
        // Runs before calls.clear(), so calls made by the earlier test's late requests are not
        // counted in this test.
        finishEarlierRequests();
        replies.clear();
        files.clear();
        calls.clear();
        if (server == null) {
            server = new MockWebServer();
            server.setDispatcher(new Dispatcher() {
                @Override
                public MockResponse dispatch(RecordedRequest request) {
                    return answer(request);
                }
            });
            // Listens on the port taken from buddhas.domain, the address the app sends its
            // requests to.
            server.start(URI.create(System.getProperty("buddhas.domain")).getPort());
        }
    }

    /**
     * Lets the requests of an earlier test end and delivers their results now, so that they do not reach this
     * test's screens; the next request makes a new HttpRequest.
     */
    private static void finishEarlierRequests() throws Exception {
        // Reads HttpRequest's private static "instance" and its "executor" by name. Renaming
        // either field breaks this.
        Field field = HttpRequest.class.getDeclaredField("instance");
        field.setAccessible(true);
        HttpRequest old = (HttpRequest) field.get(null);
        if (old == null) {
            return;
        }
        // shutdown lets queued requests finish, and the wait is at most 20 s.
        Field executor = HttpRequest.class.getDeclaredField("executor");
        executor.setAccessible(true);
        ((ExecutorService) executor.get(old)).shutdown();
        ((ExecutorService) executor.get(old)).awaitTermination(20, TimeUnit.SECONDS);
        // With the singleton cleared, the next request builds a new HttpRequest with a fresh
        // executor.
        field.set(null, null);
        try {
            shadowOf(Looper.getMainLooper()).idle();
        } catch (RuntimeException e) {
            // a result for a screen of the earlier test
        }
    }

    /** The reply for c/a, e.g. reply("Index&startAd", 0, "ok", data). */
    public static void reply(String key, int errorCode, String message, Object data) throws Exception {
        JSONObject json = new JSONObject();
        json.put("error_code", errorCode);
        json.put("message", message);
        // A null data leaves out the "data" key instead of writing a null value.
        if (data != null) {
            json.put("data", data);
        }
        replies.put(key, json.toString());
    }

    /** A plain file at this path of the server, e.g. serve("/books/a.txt", text) for a download. */
    public static void serve(String path, String body) {
        files.put(path, body);
    }

    /** Makes c/a fail the way a broken connection does (the app's "连接服务器失败" path). */
    public static void fail(String key) {
        // Stored in the same map; answer turns it into HTTP 500.
        replies.put(key, FAILED);
    }

    public static List<Call> calls(String key) {
        List<Call> list = new ArrayList<>();
        for (Call call : calls) {
            if (call.key.equals(key)) {
                list.add(call);
            }
        }
        return list;
    }

    static MockResponse answer(RecordedRequest request) {
        try {
            // Served paths are checked first, and their requests are not recorded as calls.
            if (files.containsKey(request.getRequestUrl().encodedPath())) {
                return new MockResponse().setBody(files.get(request.getRequestUrl().encodedPath()));
            }
            String c = request.getRequestUrl().queryParameter("c");
            String a = request.getRequestUrl().queryParameter("a");
            // A missing c or a shows up in the key as "null", e.g. "null&null".
            String key = c + "&" + a;
            String body = request.getBody().readUtf8();
            JSONObject params = new JSONObject();
            boolean safe = false;
            // Non-JSON bodies, such as form posts, are recorded with empty params.
            if (body.startsWith("{")) {
                params = new JSONObject(body);
                if (params.has("safejson")) {
                    safe = true;
                    // Decoded with the app's own GatewayUtils, so the test follows whatever
                    // encoding the app uses.
                    params = new JSONObject(GatewayUtils.jsonDecrypt(params.getString("safejson")));
                }
            }
            // Recorded even when the reply is FAILED or missing.
            calls.add(new Call(key, params));
            String reply = replies.get(key);
            if (FAILED.equals(reply)) {
                return new MockResponse().setResponseCode(500);
            }
            if (reply == null) {
                reply = "{\"error_code\":1,\"message\":\"no reply for " + key + "\"}";
            }
            // The reply uses the same encoding the request came in.
            if (safe) {
                reply = new JSONObject().put("safejson", GatewayUtils.jsonEncryption(reply)).toString();
            }
            return new MockResponse().setHeader("Content-Type", "application/json").setBody(reply);
        } catch (Exception e) {
            // Any error becomes a 500 carrying the message, so the app takes its failure path
            // rather than waiting.
            return new MockResponse().setResponseCode(500).setBody(e.toString());
        }
    }

    /** Runs the main looper until the condition holds (requests run on the app's own threads), at most 10 s. */
    public static boolean await(BooleanSupplier condition) {
        // 10 000 ms deadline, polled every 20 ms: at most about 500 rounds.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as not met.
                return false;
            }
        }
        return false;
    }
}
