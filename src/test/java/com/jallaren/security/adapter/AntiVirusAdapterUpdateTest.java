package com.jallaren.security.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.TextView;

import com.jallaren.antivirus.common.Value;
import com.jallaren.antivirus.util.SPFJallaRenRW;
import com.jallaren.codec.AesCrypto;
import com.jallaren.codec.XorCipher;
import com.jallaren.security.NQSPFManager;
import com.jallaren.security.NQSPFManager.EnumJallaRenAV;
import com.sun.net.httpserver.HttpServer;
import com.talletia.heartyservice.R;
import com.talletia.heartyservice.antivirus.JallaRen.AntivirusService;
import com.talletia.heartyservice.antivirus.JallaRen.ZTEVirusScanActivity;
import com.talletia.heartyservice.apksmanager.AppsTestSupport;
import com.talletia.heartyservice.common.utils.XmlParseUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.DeflaterOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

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

    /** Starts the update from the virus-scan screen's button, as a user does; returns the toast it ends with. */
    private String updateFromScreen(ZTEVirusScanActivity screen) throws Exception {
        TextView button = (TextView) screen.findViewById(R.id.update_btn);
        button.performClick();
        for (int i = 0; i < 500 && !button.isEnabled(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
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

        ZTEVirusScanActivity screen = Robolectric.buildActivity(ZTEVirusScanActivity.class).setup().get();
        assertEquals(app.getString(R.string.virus_update_success), updateFromScreen(screen));
        assertEquals("2099010101", SPFJallaRenRW.getString(app, EnumJallaRenAV.virusDBVer));
        // The screen shows the loaded database's date, taken from the server's version.
        assertEquals(app.getString(R.string.virus_bd_time, "2099-01-01"),
                ((TextView) screen.findViewById(R.id.virus_lib_text)).getText().toString());
    }

    @Test
    public void anAnswerWithADownloadOfNoTypeStillUpdates() throws Exception {
        replies.add(answer("<Response><Command>11</Command><LatestVirusVersion>2099010101</LatestVirusVersion>"
                + "<DownloadData size=\"10\"/></Response>"));
        replies.add(answer("<Response><Command>12</Command>"
                + "<LocalVirusFile version=\"2099010101\" name=\"nqvirus\" size=\"10\"/></Response>"));
        ByteArrayOutputStream db = new ByteArrayOutputStream();
        try (DeflaterOutputStream out = new DeflaterOutputStream(db)) {
            out.write("virus data".getBytes("utf-8"));
        }
        replies.add(db.toByteArray());

        // The stored settings are this run's own, and the version it loads is not left to later tests.
        ReflectionHelpers.setStaticField(NQSPFManager.class, "mInstance", null);
        try {
            ZTEVirusScanActivity screen = Robolectric.buildActivity(ZTEVirusScanActivity.class).setup().get();
            assertEquals(app.getString(R.string.virus_update_success), updateFromScreen(screen));
            assertEquals("2099010101", SPFJallaRenRW.getString(app, EnumJallaRenAV.virusDBVer));
        } finally {
            ReflectionHelpers.setStaticField(NQSPFManager.class, "mInstance", null);
        }
    }

    @Test
    public void theDailyCheckFetchesTheDatabaseVersionBought() throws Exception {
        replies.add(answer("<Response><Command>19</Command><PurchasedVirusVersion>2099010101</PurchasedVirusVersion></Response>"));
        replies.add(answer("<Response><Command>12</Command>"
                + "<LocalVirusFile version=\"2099010101\" name=\"nqvirus\" size=\"10\"/></Response>"));
        ByteArrayOutputStream db = new ByteArrayOutputStream();
        try (DeflaterOutputStream out = new DeflaterOutputStream(db)) {
            out.write("virus data".getBytes("utf-8"));
        }
        replies.add(db.toByteArray());
        // A build whose carrier updates the database by itself, with its daily check due.
        File customize = new File(app.getCacheDir(), "hs_customize.xml");
        try (FileWriter w = new FileWriter(customize)) {
            w.write("<?xml version=\"1.0\"?><hs><config carrier=\"foreign\"/></hs>");
        }
        String savedPath = ReflectionHelpers.getStaticField(XmlParseUtils.class, "CONFIG_PATH");
        ReflectionHelpers.setStaticField(XmlParseUtils.class, "CONFIG_PATH", customize.getPath());
        ReflectionHelpers.setStaticField(XmlParseUtils.class, "carrier", null);
        ReflectionHelpers.setStaticField(NQSPFManager.class, "mInstance", null);
        SPFJallaRenRW.putLong(app, EnumJallaRenAV.next_dialycheck_time, 1L);
        try {
            // The daily alarm starts the service with its command 28.
            Robolectric.buildService(AntivirusService.class, AntivirusService.getIntent(app, 28)).create().startCommand(0, 1);
            AppsTestSupport.waitFor(() -> "2099010101".equals(SPFJallaRenRW.getString(app, EnumJallaRenAV.virusDBVer)));
        } finally {
            ReflectionHelpers.setStaticField(XmlParseUtils.class, "CONFIG_PATH", savedPath);
            ReflectionHelpers.setStaticField(XmlParseUtils.class, "carrier", null);
            ReflectionHelpers.setStaticField(NQSPFManager.class, "mInstance", null);
        }
    }

    @Test
    public void serverFailureEndsTheUpdate() throws Exception {
        ZTEVirusScanActivity screen = Robolectric.buildActivity(ZTEVirusScanActivity.class).setup().get();
        assertEquals(app.getString(R.string.virus_update_failure), updateFromScreen(screen));
    }
}
