package com.jallaren.security.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.jallaren.antivirus.common.Value;
import com.jallaren.antivirus.util.SPFJallaRenRW;
import com.jallaren.codec.AesCrypto;
import com.jallaren.codec.XorCipher;
import com.jallaren.security.NQSPFManager.EnumJallaRenAV;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.DeflaterOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AntiVirusAdapterUpdateTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<byte[]> replies = new ArrayList<>();
    private HttpServer server;
    private String savedUrl;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.getRequestBody().readAllBytes();
            byte[] reply = replies.isEmpty() ? null : replies.remove(0);
            exchange.sendResponseHeaders(reply == null ? 500 : 200, reply == null ? -1 : reply.length);
            if (reply != null) {
                exchange.getResponseBody().write(reply);
            }
            exchange.close();
        });
        server.start();
        savedUrl = Value.AppServerURL;
        Value.AppServerURL = "http://127.0.0.1:" + server.getAddress().getPort() + "/app.htm";
    }

    @After
    public void stopServer() {
        server.stop(0);
        Value.AppServerURL = savedUrl;
    }

    /** An answer of the app protocol: the key, then the XML encrypted with it. */
    private static byte[] answer(String xml) throws Exception {
        byte[] key = AesCrypto.generateKey();
        byte[] body = AesCrypto.encrypt(xml.getBytes("utf-8"), key);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(XorCipher.xorDecode(key));
        out.write(body);
        return out.toByteArray();
    }

    private int update() throws Exception {
        final int[] result = { Integer.MIN_VALUE };
        AntiVirusAdapter.updateDB(app, new IUpdateObserver() {
            public void onFinished(int state) {
                result[0] = state;
            }

            public void onStartUpdate() {
            }
        });
        for (int i = 0; i < 500 && result[0] == Integer.MIN_VALUE; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return result[0];
    }

    @Test
    public void newDatabaseIsDownloadedAndLoaded() throws Exception {
        replies.add(answer("<Response><Command>11</Command><LatestVirusVersion>2099010101</LatestVirusVersion></Response>"));
        replies.add(answer("<Response><Command>12</Command>"
                + "<LocalVirusFile version=\"2099010101\" name=\"nqvirus\" size=\"10\"/></Response>"));
        ByteArrayOutputStream db = new ByteArrayOutputStream();
        try (DeflaterOutputStream out = new DeflaterOutputStream(db)) {
            out.write("virus data".getBytes("utf-8"));
        }
        replies.add(db.toByteArray());

        assertEquals(1, update());
        assertEquals("2099010101", SPFJallaRenRW.getString(app, EnumJallaRenAV.virusDBVer));
    }

    @Test
    public void serverFailureEndsTheUpdate() throws Exception {
        assertEquals(-1, update());
    }
}
