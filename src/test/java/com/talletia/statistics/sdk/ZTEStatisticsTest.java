/*
 * Runs the statistics library end to end against a local JDK HttpServer. Init fetches the SDK
 * config. An event emitted while on mobile data is stored in the events table, and an upload pass
 * started after switching to Wi-Fi posts it and empties the table. The server decrypts each
 * request body with the library's AES key and IV, keeps the plaintext per request path in posts,
 * and answers every request with the same JSON. The server URL is written into the library's
 * STATISTICS preferences in setUp, before any statistics call.
 */
package com.talletia.statistics.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpServer;
import com.talletia.statistics.sdk.comm.ConstantDefine;
import com.talletia.statistics.sdk.db.dao.EventsDao;
import com.talletia.statistics.sdk.offline.PayloadManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
// the statistics library on its own: the app's start would init it with the app's id first
@Config(application = android.app.Application.class)
public class ZTEStatisticsTest {
    /**
     * Holds the last decrypted body for each path. It is concurrent because the server handles
     * requests on its own thread while the test thread reads the map.
     */
    private final Map<String, String> posts = new ConcurrentHashMap<>();
    private HttpServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Port 0 lets the system choose a free port, which is read back through getAddress.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            try {
                posts.put(exchange.getRequestURI().getPath(), decrypt(exchange.getRequestBody().readAllBytes()));
            } catch (Exception e) {
                // A body that cannot be decrypted is still recorded, as the marker
                // "undecryptable". The test can then see that the request arrived, but the JSON
                // parse below would fail on it.
                posts.put(exchange.getRequestURI().getPath(), "undecryptable");
            }
            // The same fixed answer is sent for every path, with all four flags set to true.
            byte[] answer = "{\"ev\":true,\"pv\":true,\"ex\":true,\"la\":true}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        // commit writes synchronously, so the URL is saved before the test body starts.
        app.getSharedPreferences("STATISTICS", Context.MODE_PRIVATE).edit()
                .putString("serverUrl", "http://127.0.0.1:" + server.getAddress().getPort()).commit();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private static String decrypt(byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The key and the IV are each joined from two constants. getBytes uses the platform
        // default charset.
        cipher.init(Cipher.DECRYPT_MODE,
                new SecretKeySpec((ConstantDefine.AES_KEY_A + ConstantDefine.AES_KEY_B).getBytes(), "AES"),
                new IvParameterSpec((ConstantDefine.AES_IV_A + ConstantDefine.AES_IV_B).getBytes()));
        return new String(cipher.doFinal(data), StandardCharsets.UTF_8);
    }

    private void setWifi(boolean wifi) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Replaces the active network with a connected one of type Wi-Fi or mobile, which lets the
        // test switch from mobile to Wi-Fi between the two phases.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                wifi ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true,
                NetworkInfo.State.CONNECTED));
    }

    @Test
    public void emittedEventIsStoredThenUploadedOverWifi() throws Exception {
        setWifi(false);
        ZTEStatistics statistics = new ZTEStatistics(app);
        // The arguments are a device id and an app id. The app id is checked again in the uploaded
        // body.
        assertTrue(statistics.init(app, "860000000000001", "appid-test"));
        assertTrue(posts.containsKey("/sdkconfig"));

        statistics.prepareEvent(app).push("UI").push("Main").param("from", "test").emit();
        long deadline = System.currentTimeMillis() + 10000;
        // Emitting is asynchronous, so the test polls the events table every 50 ms, for at most 10
        // s, until the single event is stored.
        while (new EventsDao().getCounts() != 1 && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
        }
        assertEquals(1, new EventsDao().getCounts());

        // Events wait for Wi-Fi; once it is there the next upload pass sends and clears them.
        setWifi(true);
        CountDownLatch done = new CountDownLatch(1);
        // The callback releases the latch once the upload pass reports back, and the test waits at
        // most 20 s for that.
        PayloadManager.getInstance().ensureRunning(result -> done.countDown(), app, true);
        assertTrue(done.await(20, TimeUnit.SECONDS));

        // The handler has already decrypted this post. Its JSON carries the appid and an events
        // array.
        JSONObject body = new JSONObject(posts.get("/event"));
        assertEquals("appid-test", body.getString("appid"));
        JSONObject event = body.getJSONArray("events").getJSONObject(0);
        // The push calls build the names array in call order: "UI" then "Main".
        assertEquals("[\"UI\",\"Main\"]", event.getJSONArray("names").toString());
        assertEquals("test", event.getJSONObject("params").getString("from"));
        assertEquals(0, new EventsDao().getCounts());
    }
}
