package com.talletia.heartyservice.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.utils.SettingUtils;
import com.talletia.heartyservice.main.UiProcessApp;
import com.talletia.heartyservice.mainui.HeartyServiceMainActivity;
import com.talletia.heartyservice.setting.SettingsMainActivity;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.net.InetSocketAddress;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** The update server is a local one on 127.0.0.1 that answers with the version code it is given. */
@RunWith(RobolectricTestRunner.class)
public class NewCheckUpdateTaskTest {

    private HttpServer server;
    private int serverVersionCode;
    private volatile int asked;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/AppUpgradeServer/api/singleUpdate", exchange -> {
            asked++;
            byte[] body = ("{\"data\":[{\"pkgName\":\"com.talletia.heartyservice\",\"appName\":\"HeartyService\","
                    + "\"versionCode\":" + serverVersionCode + ",\"version\":\"9." + serverVersionCode + "\",\"downloadURL\":"
                    + "\"http://127.0.0.1:" + server.getAddress().getPort() + "/hs.apk\",\"apkMD5\":\"0\","
                    + "\"oneWordsAppDesc\":\"\",\"releaseNotes\":\"Fixes\",\"isNotification\":true,"
                    + "\"isNewInstall\":false,\"apkSize\":\"1048576\"}]}").getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        });
        server.start();
        System.setProperty("heartyservice.update.server", "http://127.0.0.1:" + server.getAddress().getPort());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("us");
        PackageInfo downloads = new PackageInfo();
        downloads.packageName = "com.android.providers.downloads";
        downloads.applicationInfo = new ApplicationInfo();
        downloads.applicationInfo.packageName = downloads.packageName;
        shadowOf(activity.getPackageManager()).installPackage(downloads);
        activity.getPackageManager().setApplicationEnabledSetting(downloads.packageName,
                PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, 0);
    }

    @After
    public void tearDown() {
        System.clearProperty("heartyservice.update.server");
        server.stop(0);
    }

    private void check() throws Exception {
        NewCheckUpdateTask task = new NewCheckUpdateTask(activity, NewCheckUpdateTask.ModeHeartyService, 1);
        task.execute();
        task.get(20, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void newerVersionOffersTheUpdateAndQueuesTheDownload() throws Exception {
        serverVersionCode = 99999;
        // as on a phone, the public Download folder lies on the external storage
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        check();
        assertTrue(SettingUtils.getBooleanSetting("has_update", false));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        SharedPreferences download = activity.getSharedPreferences("download_manager", Context.MODE_PRIVATE);
        long id = download.getLong("download_id", -1);
        assertTrue(id >= 0);

        // the finished download is handed to the installer through the app's FileProvider
        File apk = new File(Uri.parse(download.getString("download_uri", "")).getPath());
        apk.getParentFile().mkdirs();
        Files.write(apk.toPath(), "apk".getBytes("UTF-8"));
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowOf(Looper.getMainLooper()).idle();
        Intent install = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals("content://com.talletia.heartyservice.fileProvider/external/"
                + Environment.getExternalStorageDirectory().toURI().relativize(apk.toURI()).getPath(),
                install.getData().toString());
    }

    @Test
    public void sameVersionSaysItIsTheNewest() throws Exception {
        serverVersionCode = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        check();
        assertFalse(SettingUtils.getBooleanSetting("has_update", true));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Waits until the server has been asked the given number of times and the checks have ended. */
    private AlertDialog awaitChecks(int count) throws Exception {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        for (int i = 0; i < 400 && (asked < count || pool.getActiveCount() > 0); i++) {
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(count, asked);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    @Config(application = UiProcessApp.class)
    public void dontRemindKeepsTheMainScreensChecksFromOfferingThatVersionButNotAManualCheck() throws Exception {
        serverVersionCode = 99999;
        Robolectric.buildActivity(HeartyServiceMainActivity.class).setup();
        AlertDialog offer = awaitChecks(1);
        assertTrue(offer.isShowing());
        CheckBox dontRemind = (CheckBox) offer.findViewById(R.id.dont_remind);
        assertTrue(dontRemind.getWidth() > 0 && dontRemind.getText().length() > 0);
        dontRemind.performClick();
        offer.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(offer.isShowing());

        // four days on, past the main screen's three-day pause between reminders
        activity.getSharedPreferences("update_time", Context.MODE_PRIVATE).edit()
                .putLong("last_update_time", System.currentTimeMillis() - TimeUnit.DAYS.toMillis(4)).commit();
        Robolectric.buildActivity(HeartyServiceMainActivity.class).setup();
        assertEquals(offer, awaitChecks(2));

        // "Check for updates" on the settings screen still offers it
        Robolectric.buildActivity(SettingsMainActivity.class).setup().get().findViewById(R.id.sw_update).performClick();
        AlertDialog manual = awaitChecks(3);
        assertTrue(manual != offer && manual.isShowing());
        assertEquals(activity.getString(R.string.the_latest_version, "9.99999"),
                ((TextView) manual.findViewById(R.id.the_latest_version)).getText().toString());
        manual.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

        // a newer version than the one ticked is offered again by the main screen
        serverVersionCode = 100000;
        Robolectric.buildActivity(HeartyServiceMainActivity.class).setup();
        AlertDialog newer = awaitChecks(4);
        assertTrue(newer != manual && newer.isShowing());
        assertEquals(activity.getString(R.string.the_latest_version, "9.100000"),
                ((TextView) newer.findViewById(R.id.the_latest_version)).getText().toString());
    }
}
