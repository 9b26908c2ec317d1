package com.talletia.heartyservice.strategy;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.ContentValues;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.storage.StorageManager;

import com.sun.net.httpserver.HttpServer;
import com.talletia.heartyservice.common.utils.SettingUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.StorageVolumeBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;

/** Job 6: the poll asks the strategy server and applies a newer white list; an old version changes nothing. */
@RunWith(RobolectricTestRunner.class)
public class HttpPollServiceTest {
    private static final String APP = "com.example.cloud";
    private final Application app = RuntimeEnvironment.getApplication();
    private volatile int version; // read by the server's thread

    /** One poll: the server answers the version and the list's address, the download manager fetches it. */
    private void poll(HttpPollService poll, String list) throws Exception {
        ReflectionHelpers.<Runnable>getField(poll, "task").run();
        DownloadManager dm = app.getSystemService(DownloadManager.class);
        long id = shadowOf(dm).getRequestCount() - 1; // ids count from 0
        File f = new File(shadowOf(shadowOf(dm).getRequest(id)).getDestination().getPath());
        try (OutputStream out = new FileOutputStream(f)) {
            out.write(("<list><white_list_disable>" + list + "</white_list_disable></list>").getBytes());
        }
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void newerWhiteListIsAppliedAndAnOlderOneIsNot() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        String listUrl = "http://localhost:" + server.getAddress().getPort() + "/white.xml";
        server.createContext("/update", exchange -> {
            byte[] body = ByteBuffer.allocate(4 + listUrl.length()).putInt(version).put(listUrl.getBytes()).array();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // The start's threads read these settings through MODE_MULTI_PROCESS: the file is made first.
        SettingUtils.getSettingSharedPreferences(null).edit().commit();
        SettingUtils.putStringSetting("strategy_server", "http://localhost:" + server.getAddress().getPort() + "/update");
        SettingUtils.putLongSetting(app, "update_interval", 0L);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                        NetworkInfo.State.CONNECTED));
        ContentValues kept = new ContentValues();
        kept.put("pkg_name", APP);
        kept.put("allow_killed", StratigyParser.EXPLICIT_CLOSE);
        app.getContentResolver().insert(UserStrategyProviderSettings.UserStrategy.CONTENT_URI, kept);
        File sd = new File(app.getCacheDir(), "sd"); // the download goes to the internal storage
        sd.mkdirs();
        shadowOf(app.getSystemService(StorageManager.class)).addStorageVolume(new StorageVolumeBuilder(
                "internal", sd, "internal", android.os.Process.myUserHandle(), Environment.MEDIA_MOUNTED).setIsRemovable(false).build());
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(sd)));
        StratigyParser parser = StratigyParser.getInstance();
        assertTrue(parser.isInWhiteApps(APP));
        try {
            version = 5;
            poll(parser.mPollService, APP);
            assertFalse(parser.isInWhiteApps(APP));

            parser.addWhiteApp(APP);
            version = 4;
            poll(parser.mPollService, APP);
            assertTrue(parser.isInWhiteApps(APP));
        } finally {
            server.stop(0);
        }
    }

    /** A query that fails, here on a table the database lacks, leaves the strategy database in place. */
    @Test
    public void failedQueryKeepsTheStrategyDatabase() {
        StratigyParser parser = StratigyParser.getInstance();
        assertNull(parser.query_status("SELECT pkg_name FROM no_such_table"));
        assertTrue(app.getDatabasePath(StratigyParser.STRATIGY_DATABASE).exists());
    }
}
