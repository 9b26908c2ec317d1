/*
 * Checks the feedback screen against a local HTTP server that queues each request body it
 * receives. The test fills the screen's text and email fields, checks that the send button follows
 * whether text is present, clicks it and parses the queued body as JSON. tearDown stops the server
 * and clears the system property that points the screen at the collector.
 */
package com.talletia.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;
import com.talletia.heartyservice.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {
    /**
     * Created inside the test rather than in a setUp method, so tearDown assumes the test got far
     * enough to assign it.
     */
    private HttpServer server;

    @After
    public void tearDown() {
        // A delay of 0 stops the server at once, and clearing the property keeps later tests from
        // posting to a port that is now closed.
        server.stop(0);
        System.clearProperty("feedback.collector.server");
    }

    @Test
    public void feedbackWithAnEmailIsPostedAndEmptyTextCannotBeSent() throws Exception {
        BlockingQueue<String> posts = new LinkedBlockingQueue<>();
        // Port 0 asks the system for any free port; the port actually bound is read back when the
        // URL is built.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            posts.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // A length of -1 sends the 200 status with no response body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        // This is set only after the activity is built, so the test expects the collector address
        // to be read when sending, not when the screen is created.
        System.setProperty("feedback.collector.server", "http://127.0.0.1:" + server.getAddress().getPort() + "/feedback");
        EditText text = activity.findViewById(R.id.zte_feedback_text);
        EditText email = activity.findViewById(R.id.zte_feedback_user_email);
        Button send = activity.findViewById(R.id.zte_button_send);

        email.setText("user@example.com");
        text.setText("");
        // An email alone is not enough: with empty text the button stays disabled.
        assertFalse(send.isEnabled());

        text.setText("scanning never ends");
        assertTrue(send.isEnabled());
        send.performClick();

        // If nothing is posted within 10 seconds, poll returns null and parsing it fails the test
        // instead of blocking.
        JSONObject body = new JSONObject(posts.poll(10, TimeUnit.SECONDS));
        assertEquals("scanning never ends", body.getString("content"));
        assertEquals("user@example.com", body.getJSONObject("user").getString("email"));
        // A successful send also closes the screen.
        assertTrue(activity.isFinishing());
    }
}
