package com.jallaren.ap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jallaren.antivirus.common.Value;
import com.jallaren.codec.AesCrypto;
import com.jallaren.codec.XorCipher;
import com.sun.net.httpserver.HttpServer;
import com.talletia.heartyservice.antivirus.JallaRen.AntivirusService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class AirPushTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private HttpServer server;
    private String savedUrl;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] reply;
            try {
                if (exchange.getRequestURI().getPath().endsWith(".png")) {
                    ByteArrayOutputStream png = new ByteArrayOutputStream();
                    Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
                    reply = png.toByteArray();
                } else {
                    requests.add(decode(exchange.getRequestBody().readAllBytes()));
                    reply = answer(requests.size() == 1 ? promotion() : "<Response><Command>1</Command></Response>");
                }
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        savedUrl = Value.AppServerURL;
        Value.AppServerURL = base() + "app.htm";
    }

    @After
    public void stopServer() {
        server.stop(0);
        Value.AppServerURL = savedUrl;
    }

    private String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    private static final String NAME = "Game";
    private static final String DESCRIPTION = "Play the game";

    private String promotion() {
        return "<Response><Command>1</Command><SpecificInfo><TrackingId>77</TrackingId><SoftInfo id=\"9\">"
                + "<SoftName>" + NAME + "</SoftName><SoftDesc>" + DESCRIPTION + "</SoftDesc><DownLoadUrl>" + base() + "game.apk</DownLoadUrl>"
                + "<PackageName>com.example.game</PackageName><SoftPic>" + base() + "pic.png</SoftPic>"
                + "</SoftInfo></SpecificInfo></Response>";
    }

    /** A request of the app protocol: a 10-byte header, the key, then the XML encrypted with it. */
    private static String decode(byte[] data) throws Exception {
        byte[] key = XorCipher.xorEncode(Arrays.copyOfRange(data, 10, 26));
        return new String(AesCrypto.decrypt(Arrays.copyOfRange(data, 26, data.length), key), "utf-8");
    }

    private static byte[] answer(String xml) throws Exception {
        byte[] key = AesCrypto.generateKey();
        byte[] body = AesCrypto.encrypt(xml.getBytes("utf-8"), key);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(XorCipher.xorDecode(key));
        out.write(body);
        return out.toByteArray();
    }

    private void awaitRequests(int count) throws InterruptedException {
        for (int i = 0; i < 500 && requests.size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(count, requests.size());
    }

    @Test
    public void promotionIsShownAndItsInstallIsReported() throws Exception {
        // The antivirus service sets the push alarm (request code 9); its intent comes back to the service.
        AntivirusService service = Robolectric.buildService(AntivirusService.class).create().get();
        Intent alarm = null;
        for (ShadowAlarmManager.ScheduledAlarm scheduled : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            if (scheduled.operation != null && shadowOf(scheduled.operation).getRequestCode() == 9) {
                alarm = new Intent(shadowOf(scheduled.operation).getSavedIntent());
            }
        }
        service.onStartCommand(alarm, 0, 1);
        // The shown promotion is reported to the tracking server.
        awaitRequests(2);
        assertTrue(requests.get(1), requests.get(1).contains("<ShowTrackingInfo>77-"));
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        assertEquals(1, shadowOf(nm).getAllNotifications().size());

        // Its notification is clicked, then the promoted app is installed.
        Notification shown = shadowOf(nm).getAllNotifications().get(0);
        // it shows the promotion's name and description
        View view = shown.contentView.apply(app, new FrameLayout(app));
        assertEquals(NAME, ((TextView) view.findViewById(android.R.id.title)).getText().toString());
        TextView text = view.findViewById(app.getResources().getIdentifier("text", "id", "android"));
        assertEquals(View.VISIBLE, text.getVisibility());
        assertEquals(DESCRIPTION, text.getText().toString());
        Intent click = new Intent("com.talletia.heartyservice.airpush_event").putExtra("command", 29)
                .putExtra("appInfo", shadowOf(shown.contentIntent).getSavedIntent().getSerializableExtra("appInfo"));
        service.onStartCommand(click, 0, 2);
        awaitRequests(3);
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game"));
        for (BroadcastReceiver receiver : shadowOf(app).getReceiversForIntent(added)) {
            if (receiver instanceof MonitoringSAI) {
                receiver.onReceive(app, added);
            }
        }
        awaitRequests(4);
        assertTrue(requests.get(3), requests.get(3).contains("<InstallTrackingInfo>77-"));
    }

    @Test
    public void trackingsThatCouldNotBeSavedStayForTheNextReport() throws Exception {
        // the log's folder can't be made: a file holds its name
        File blocked = new File(app.getFilesDir(), "NqStoreLog");
        blocked.delete();
        assertTrue(blocked.createNewFile());
        APTracking shown = new APTracking();
        shown.setTrackingId("31");
        shown.setTrackType(1);
        shown.setState("0");
        TrackingManager.addTracking(shown);
        TrackingManager.markUploadFailed(app);
        try {
            assertTrue(TrackingManager.getReportXml(app).contains("<ShowTrackingInfo>31-"));
        } finally {
            TrackingManager.clearLogs(app);
            blocked.delete();
        }
    }
}
