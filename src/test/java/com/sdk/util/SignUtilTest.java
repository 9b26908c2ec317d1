package com.sdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import com.sdk.http.NetCallBack;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SignUtilTest {

    private static final List<String> bodies = new ArrayList<>();
    private static HttpServer server;

    /** A local number-mark server: activation names its sign and log addresses, the sign query marks a number as type 3. */
    @BeforeClass
    public static void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        final String base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] b = new byte[256];
            for (int n; (n = in.read(b)) > 0; ) body.write(b, 0, n);
            String path = exchange.getRequestURI().getPath();
            synchronized (bodies) {
                bodies.add(path + " " + body);
            }
            byte[] answer = (path.startsWith("/empty") ? ""
                    : path.startsWith("/activate") ? "{\"phoneSignUrl\":\"" + base + "/sign/\",\"logUploadUrl\":\"" + base + "/log/\"}"
                    : path.startsWith("/sign/query") ? "{\"type\":3}" : "ok").getBytes();
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        // The number-mark server is a setting, as a run sets it.
        System.setProperty("phonesign.server", base);
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    private interface Call {
        void start(NetCallBack callBack);
    }

    /** Starts the call with a callback that keeps its answer, and waits for that answer. */
    private static String answer(Call call) throws InterruptedException {
        final String[] result = new String[1];
        call.start(new NetCallBack() {
            @Override
            public void finish(String info) {
                result[0] = info;
            }

            @Override
            public void error(String errorMessage) {
                result[0] = "error " + errorMessage;
            }
        });
        for (int i = 0; i < 100 && result[0] == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result[0];
    }

    @Test
    public void savedSignIsFoundAgain() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(SignUtil.saveSign(app, "10086", 2));
        assertEquals("房产中介", SignUtil.searchSign(app, "10086"));
        // An unmarked number is looked up in the offline mark database, in the app's own data folder.
        assertNull(SignUtil.searchSign(app, "10010"));
    }

    @Test
    public void submitSignActivatesThenPostsSavedSignsToLocalServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        SignUtil.saveSign(app, "10086", 2);
        assertEquals("ok", answer(callBack -> SignUtil.submitSign(app, callBack)));
        assertEquals("/log/uploadSignPhone 10086,2\n", bodies.get(1));

        // The server's mark for another number is kept in the offline database and found there again.
        assertEquals("快递送餐", answer(callBack -> SignUtil.searchSign(app, "95555", callBack)));
        assertEquals("快递送餐", SignUtil.searchSign(app, "95555"));
    }

    /** The server answers the activation with an empty body: the lookup ends in an error instead of waiting for ever. */
    @Test
    public void emptyActivationAnswerEndsTheLookupInAnError() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        String activate = NBSrvUrl.ACTIVATE;
        NBSrvUrl.ACTIVATE = activate.replace("/activate/", "/empty/");
        try {
            String result = answer(callBack -> SignUtil.searchSign(app, "95555", callBack));
            assertNotNull(result);
            assertTrue(result.startsWith("error "));
        } finally {
            NBSrvUrl.ACTIVATE = activate;
            synchronized (bodies) {
                bodies.removeIf(body -> body.startsWith("/empty"));
            }
        }
    }
}
