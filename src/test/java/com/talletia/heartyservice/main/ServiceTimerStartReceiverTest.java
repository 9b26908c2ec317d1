/*
 * Drives the four settings screens that set periodic jobs (auto check, virus scan, clearing apps,
 * updates), whose alarms carry an EXTRA_KIND of 0, 1, 2 or 3. Each test enters a period as a user
 * would, checks that an alarm of that kind falls due within the period, fires it through the
 * shadow AlarmManager and waits for the job's effect.
 */
package com.talletia.heartyservice.main;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.SeekBar;

import com.sun.net.httpserver.HttpServer;
import com.talletia.heartyservice.R;
import com.talletia.heartyservice.apksmanager.AppsTestSupport;
import com.talletia.heartyservice.common.datatype.AppCacheInfo;
import com.talletia.heartyservice.common.utils.SettingUtils;
import com.talletia.heartyservice.setting.AutoCheckSettings;
import com.talletia.heartyservice.setting.AutoUpdateSettings;
import com.talletia.heartyservice.setting.AutoVirusScanSettings;
import com.talletia.heartyservice.setting.ClearAppSettings;
import com.talletia.heartyservice.speedup.SpeedUpServiceTest;
import com.talletia.heartyservice.speedup.SpeedupSettingUtils;
import com.talletia.heartyservice.strategy.UserStrategyProviderSettings;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPendingIntent;

/** The settings' period screens set a timer; its alarm runs the job when the option is on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = UiProcessApp.class)
public class ServiceTimerStartReceiverTest {
    /**
     * One day in milliseconds: 24 × 3600 × 1000 = 86,400,000.
     */
    private static final long DAY = 24 * 3600 * 1000L;
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));

    /** Types the period into a screen's field and leaves the screen, as a user does. */
    private static void typePeriod(Class<? extends Activity> screen, String text) {
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen).setup();
        ((EditText) controller.get().findViewById(R.id.edit)).setText(text);
        // The tests rely on the screen acting on the typed period when it pauses, so alarms are
        // looked for only after this.
        controller.pause();
    }

    /** The alarm of the job of kind, or null when none is set. */
    private ScheduledAlarm alarmOf(int kind) {
        // When several alarms carry the same kind, the last in the list wins; null means none.
        ScheduledAlarm found = null;
        for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            ShadowPendingIntent pi = shadowOf(alarm.operation);
            // The -1 fallback keeps alarms without the extra from matching any kind used here, 0
            // to 3.
            if (pi.getSavedIntent().getIntExtra(ServiceTimerStartReceiver.EXTRA_KIND, -1) == kind) {
                found = alarm;
            }
        }
        return found;
    }

    private ScheduledAlarm assertAlarmIn(int kind, long period) {
        ScheduledAlarm alarm = alarmOf(kind);
        // The time left must lie within the minute up to the period: for 3 days (259,200,000 ms)
        // it must be above 259,140,000 and at most 259,200,000, allowing for time passed since the
        // alarm was set.
        long left = alarm.getTriggerAtMs() - System.currentTimeMillis();
        assertTrue(left > period - 60000 && left <= period);
        return alarm;
    }

    private void fire(ScheduledAlarm alarm) {
        alarms.fireAlarm(alarm);
        // Firing delivers the broadcast; idling the main looper lets the receiver run before the
        // test reads any result.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void autoCheckTimerListsTheAppsCachesAtItsPeriod() {
        // The last argument is the cache size the test later finds: 4096 bytes for mail, 8192 for
        // maps.
        AppsTestSupport.installApp("com.example.mail", 100, 100, 4096);
        AppsTestSupport.installApp("com.example.maps", 100, 100, 8192);
        typePeriod(AutoCheckSettings.class, "3");
        ScheduledAlarm alarm = assertAlarmIn(0, 3 * DAY);

        fire(alarm);
        // The cache list is filled after the alarm returns, so the test waits for both apps before
        // reading it.
        AppsTestSupport.waitFor(() -> SpeedupSettingUtils.getAppCacheInfoList().size() == 2);
        List<String> cached = new ArrayList<String>();
        for (AppCacheInfo info : SpeedupSettingUtils.getAppCacheInfoList()) {
            cached.add(info.packageName + "=" + info.cache);
        }
        assertTrue(cached.contains("com.example.mail=4096") && cached.contains("com.example.maps=8192"));
        assertAlarmIn(0, 3 * DAY); // the next period has started
    }

    @Test
    public void virusScanTimerScansTheThirdPartyAppsAndAWrongPeriodKeepsTheLastOne() {
        AppsTestSupport.installApp("com.example.mail", 100, 100, 0);
        AppsTestSupport.installApp("com.example.maps", 100, 100, 0);
        typePeriod(AutoVirusScanSettings.class, "2");
        typePeriod(AutoVirusScanSettings.class, "two"); // not a number: the 2 days stay
        // Kind 1 is the virus scan; its alarm is due within 2 days.
        ScheduledAlarm alarm = assertAlarmIn(1, 2 * DAY);
        // Clears the services started so far, so scanLists sees only the scan this alarm starts.
        shadowOf(app).clearStartedServices();

        fire(alarm);
        // The first scan started must list both installed apps' packages.
        List<String> scanned = scanLists().get(0);
        assertTrue(scanned.contains("com.example.mail") && scanned.contains("com.example.maps"));

        // with the option off the alarm keeps the period but scans nothing
        HeartyServiceApp.setOption("hs_virus_scan", false);
        // The second firing finds the kind-1 alarm still set for 2 days; an empty scanLists shows
        // no scan was started.
        fire(assertAlarmIn(1, 2 * DAY));
        assertTrue(scanLists().isEmpty());
    }

    /** The package lists of the virus scans started since the last call. */
    private List<List<String>> scanLists() {
        List<List<String>> lists = new ArrayList<List<String>>();
        // Drains every started-service intent, keeping the scan list of each one with the
        // virus-scan action and dropping the rest.
        for (Intent service = shadowOf(app).getNextStartedService(); service != null; service = shadowOf(app).getNextStartedService()) {
            if ("com.talletia.heartyservice.intent.action.startService.VIRUSSCAN".equals(service.getAction())) {
                lists.add(service.getStringArrayListExtra("scanList"));
            }
        }
        return lists;
    }

    @Test
    public void clearAppTimerStopsTheRunningAppsButNotTheProtected() throws Exception {
        // Three apps run; keep is then put in the user strategy table with allow_killed 0, which
        // the test expects to spare it.
        SpeedUpServiceTest.runLauncherApps("com.example.game", "com.example.chat", "com.example.keep");
        ContentValues keep = new ContentValues();
        keep.put("pkg_name", "com.example.keep");
        keep.put("allow_killed", 0);
        app.getContentResolver().insert(UserStrategyProviderSettings.UserStrategy.CONTENT_URI, keep);
        ActivityController<ClearAppSettings> screen = Robolectric.buildActivity(ClearAppSettings.class).setup();
        ((SeekBar) screen.get().findViewById(R.id.seekbar)).setProgress(3); // 5 hours
        // As with typePeriod, pausing the screen is what sets the timer from the seek bar.
        screen.pause();

        // Kind 2 is the app clearing, due within 5 hours, 18,000,000 ms.
        fire(assertAlarmIn(2, 5 * 3600 * 1000L));
        ActivityManager am = app.getSystemService(ActivityManager.class);
        // Waits for chat to be stopped, then expects game stopped too and keep untouched.
        SpeedUpServiceTest.waitUntil(() -> shadowOf(am).isPackageForceStopped("com.example.chat"));
        assertTrue(shadowOf(am).isPackageForceStopped("com.example.game"));
        assertFalse(shadowOf(am).isPackageForceStopped("com.example.keep"));
    }

    @Test
    public void autoUpdateTimerAsksTheUpdateServerAtItsPeriod() throws Exception {
        // Port 0 lets the system pick a free port, read back below to build the server address.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/AppUpgradeServer/api/singleUpdate", exchange -> {
            // The reply offers one update for the app's own package; the test expects has_update
            // to be stored once it is read.
            byte[] body = ("{\"data\":[{\"pkgName\":\"com.talletia.heartyservice\",\"versionCode\":999999,"
                    + "\"version\":\"9.9\",\"downloadURL\":\"http://127.0.0.1/hs.apk\",\"apkMD5\":\"0\",\"appName\":\"HS\","
                    + "\"oneWordsAppDesc\":\"\",\"releaseNotes\":\"\",\"isNotification\":true,"
                    + "\"isNewInstall\":false,\"apkSize\":\"1024\"}]}").getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        });
        server.start();
        // The test points update requests at the local server through this system property.
        System.setProperty("heartyservice.update.server", "http://127.0.0.1:" + server.getAddress().getPort());
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("us");
        try {
            typePeriod(AutoUpdateSettings.class, "7");
            fire(assertAlarmIn(3, 7 * DAY));
            AppsTestSupport.waitFor(() -> SettingUtils.getBooleanSetting("has_update", false));
        } finally {
            System.clearProperty("heartyservice.update.server");
            server.stop(0);
        }
    }
}
