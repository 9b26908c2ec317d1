package com.sdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import com.sdk.http.NetCallBack;
import com.sun.net.httpserver.HttpServer;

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

    @Test
    public void savedSignIsFoundAgain() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(SignUtil.saveSign(app, "10086", 2));
        assertEquals("房产中介", SignUtil.searchSign(app, "10086"));
    }

    @Test
    public void submitSignActivatesThenPostsSavedSignsToLocalServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        final List<String> bodies = new ArrayList<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        final String base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] b = new byte[256];
            for (int n; (n = in.read(b)) > 0; ) body.write(b, 0, n);
            synchronized (bodies) {
                bodies.add(exchange.getRequestURI().getPath() + " " + body);
            }
            byte[] answer = (exchange.getRequestURI().getPath().startsWith("/activate")
                    ? "{\"phoneSignUrl\":\"" + base + "/sign/\",\"logUploadUrl\":\"" + base + "/log/\"}" : "ok").getBytes();
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        try {
            NBSrvUrl.ACTIVATE = base + "/activate/";
            SignUtil.saveSign(app, "10086", 2);
            final String[] result = new String[1];
            SignUtil.submitSign(app, new NetCallBack() {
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
            assertEquals("ok", result[0]);
            assertEquals("/log/uploadSignPhone 10086,2\n", bodies.get(1));
        } finally {
            server.stop(0);
        }
    }
}
