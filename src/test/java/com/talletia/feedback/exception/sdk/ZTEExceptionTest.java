/*
 * Tests the exception and feedback SDK against a local HTTP server that records every request
 * body. setUp starts the server, grants phone-state permission and calls ZTEException.init with
 * the server's URL, so each test posts there. One test sends feedback and reads the JSON body. The
 * other stores an error, sends the stored records and checks that they are removed. tearDown stops
 * the server and turns uncaught-exception reporting off.
 */
package com.talletia.feedback.exception.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import com.sun.net.httpserver.HttpServer;
import com.talletia.feedback.FeedbackPayload;
import com.talletia.feedback.exception.sdk.db.ExceptDao;
import com.talletia.statistics.sdk.comm.ConstantDefine;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ZTEExceptionTest {
    /**
     * A copy-on-write list because the server thread adds to it while the test thread reads it.
     */
    private final List<String> posts = new CopyOnWriteArrayList<>();
    private HttpServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            posts.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Granted before init so that the reporting code already has phone-state access when it
        // starts.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ZTEException.init(activity, "http://127.0.0.1:" + server.getAddress().getPort() + "/report");
    }

    @After
    public void tearDown() {
        server.stop(0);
        // init's setup would otherwise stay active in later tests, so uncaught-exception reporting
        // is switched off here.
        ExceptionModule.getInstance().setReportUncaughtExceptions(false, activity);
    }

    @Test
    public void feedbackIsPostedToTheConfiguredServer() throws Exception {
        FeedbackPayload feedback = new FeedbackPayload(activity, "appid-test", "7");
        feedback.setEmail("user@example.com");
        feedback.setFeedback("the app is slow");

        // The body is read right after this call with no waiting, so sendFeedBack is expected to
        // finish the POST before returning true.
        assertTrue(feedback.sendFeedBack());

        JSONObject body = new JSONObject(posts.get(0));
        assertEquals("feedback", body.getString("type"));
        assertEquals("the app is slow", body.getString("content"));
        assertEquals("user@example.com", body.getJSONObject("user").getString("email"));
    }

    @Test
    public void reportedErrorIsStoredThenSentAndRemoved() throws Exception {
        ZTEException.onError(new IllegalStateException("broken state"));
        // onError only stores the error: exactly one record waits in the database before anything
        // is sent.
        assertEquals(1, new ExceptDao().getExceptionCount().size());

        CountDownLatch done = new CountDownLatch(1);
        // A one-element array lets the callback hand its map out of the lambda; the generic array
        // is created raw.
        Map<ConstantDefine.RecordType, ConstantDefine.RESULT>[] result = new Map[1];
        // The callback may run on another thread, so the latch waits up to 10 seconds for it.
        ZTEException.sendCollectionInfo(map -> {
            result[0] = map;
            done.countDown();
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));

        assertEquals(ConstantDefine.RESULT.OK, result[0].get(ConstantDefine.RecordType.EXCEPTION));
        assertTrue(posts.get(0).contains("broken state"));
        // After an OK result the sent record is deleted, leaving the count at 0.
        assertEquals(0, new ExceptDao().getExceptionCount().size());
    }
}
