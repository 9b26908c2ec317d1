package com.talletia.heartyservice.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.talletia.heartyservice.main.HeartyServiceApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.util.Calendar;
import java.util.List;

/** App-switch callbacks and today's usage from UsageStatsManager. */
@RunWith(RobolectricTestRunner.class)
public class AppUsageEventsTest {

    private final Context app = HeartyServiceApp.getDefault();

    /** com.example.game as a launcher app; returns the usage statistics service that takes its events. */
    private UsageStatsManager launcherGameUsage() {
        ComponentName main = new ComponentName("com.example.game", "com.example.game.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
        return (UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE);
    }

    @Test
    public void appSwitchEventBecomesTheAppSwitchBroadcast() throws Exception {
        AppSwitchEventsDispatcher dispatcher = AppSwitchEventsDispatcher.getInstance();
        dispatcher.new CallBackApp().notifiyActivityEvent(
                AppSwitchEventsDispatcher.AM_COMPLETE_RESUME, "com.example.game", "com.example.game.Main", "");
        ShadowLooper.idleMainLooper();
        List<Intent> sent = shadowOf(HeartyServiceApp.getDefault()).getBroadcastIntents();
        Intent last = sent.get(sent.size() - 1);
        assertEquals("com.talletia.heartyservice.intent.action.app_switch_by_callback", last.getAction());
        assertEquals("com.example.game", last.getStringExtra("pkgname"));
        assertEquals(AppSwitchEventsDispatcher.AM_COMPLETE_RESUME, last.getIntExtra("eventid", -1));
    }

    @Test
    public void todaysUsageSumsForegroundTimeOfLauncherApps() {
        UsageStatsManager usm = launcherGameUsage();
        long now = System.currentTimeMillis();
        // two sessions, 90 s and 120 s, as the screens read them (resumed / paused)
        shadowOf(usm).addEvent("com.example.game", now - 300000, UsageEvents.Event.ACTIVITY_RESUMED);
        shadowOf(usm).addEvent("com.example.game", now - 210000, UsageEvents.Event.ACTIVITY_PAUSED);
        shadowOf(usm).addEvent("com.example.game", now - 180000, UsageEvents.Event.ACTIVITY_RESUMED);
        shadowOf(usm).addEvent("com.example.game", now - 60000, UsageEvents.Event.ACTIVITY_PAUSED);

        AppsStatisticsUtils stats = AppsStatisticsUtils.getInstance();
        stats.getStatisticsInfo();
        AppUsage usage = null;
        for (AppUsage u : stats.getAppsUsageForToday()) {
            if ("com.example.game".equals(u.pkgName)) usage = u;
        }
        assertEquals(210000L, usage.totalTimeInforgroundToday);
        assertEquals(2, usage.launchCount);
        assertEquals("3 min 30 s", stats.getScreenOnTimeForToday());
    }

    @Test
    public void todaysSessionIsNotCountedAsYesterdays() {
        UsageStatsManager usm = launcherGameUsage();
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        long start = today.getTimeInMillis();
        shadowOf(usm).addEvent("com.example.game", start + 10000, UsageEvents.Event.ACTIVITY_RESUMED);
        shadowOf(usm).addEvent("com.example.game", start + 20000, UsageEvents.Event.ACTIVITY_PAUSED);

        for (AppUsage u : AppsStatisticsUtils.getInstance().getAppsUsageForYesterday()) {
            assertNotEquals("com.example.game", u.pkgName);
        }
    }
}
