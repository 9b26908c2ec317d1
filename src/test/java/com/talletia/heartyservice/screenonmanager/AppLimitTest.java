package com.talletia.heartyservice.screenonmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.talletia.heartyservice.privacy.AppUnlockActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class AppLimitTest {
    private static final String GAME = "com.example.game";
    private final Application app = RuntimeEnvironment.getApplication();

    /** The game was in front for 20 s today, under a daily limit of limitSecs. */
    private void usedTwentySecondsWithLimit(int limitSecs) {
        ContentValues limit = new ContentValues();
        limit.put(AppsLimitSQLiteOpenHelper.PKG_NAME, GAME);
        limit.put(AppsLimitSQLiteOpenHelper.ENABLE_LIMIT, 1);
        limit.put(AppsLimitSQLiteOpenHelper.LIMIT_TIME, limitSecs);
        limit.put(AppsLimitSQLiteOpenHelper.ENABLE_DELAY, 0);
        limit.put(AppsLimitSQLiteOpenHelper.DELAY_TYPE, 0);
        limit.put(AppsLimitSQLiteOpenHelper.DELAY_TIME, 0);
        limit.put(AppsLimitSQLiteOpenHelper.NEED_LOCK, 0);
        AppsLimitSQLiteOpenHelper.getInstance().replace(limit);
        UsageStatsManager usm = (UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE);
        long now = System.currentTimeMillis();
        shadowOf(usm).addEvent(GAME, now - 25000, UsageEvents.Event.ACTIVITY_RESUMED);
        shadowOf(usm).addEvent(GAME, now - 5000, UsageEvents.Event.ACTIVITY_PAUSED);
    }

    @Test
    public void appOverItsLimitGetsTheTimeIsUpDialogAndIsLocked() {
        usedTwentySecondsWithLimit(10);
        LimitAppsUtils.handleLimitingApp(GAME);

        Intent shown = shadowOf(app).getNextStartedActivity();
        assertEquals(AppUnlockActivity.class.getName(), shown.getComponent().getClassName());
        assertEquals(GAME, shown.getStringExtra("packageName"));
        assertTrue(shown.getBooleanExtra("onlyShowTimeIsUpDialog", false));
        assertTrue(LimitAppsUtils.getNeedLockedApps().contains(GAME));
    }

    @Test
    public void appUnderItsLimitGetsAnAlarmForTheRest() {
        usedTwentySecondsWithLimit(60);
        LimitAppsUtils.handleLimitingApp(GAME);

        assertNull(shadowOf(app).getNextStartedActivity());
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        long fireIn = -1;
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms()) {
            ComponentName target = shadowOf(alarm.operation).getSavedIntent().getComponent();
            if (target != null && target.getClassName().equals(LimitAppReceiver.class.getName())) {
                fireIn = alarm.triggerAtTime - SystemClock.elapsedRealtime();
            }
        }
        assertTrue(fireIn > 30000 && fireIn <= 40000);
    }
}
