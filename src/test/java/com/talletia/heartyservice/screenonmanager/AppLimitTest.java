/*
 * Checks the daily time limit applied when an app comes to the front. A fake activity event
 * service is registered under "activityevent", and creating AppSwitchEventsDispatcher hands it the
 * callback that switchTo then calls. Each limited app gets a limit row and usage events that give
 * it 20 s in front today. An app over its limit starts AppUnlockActivity in time-is-up mode and
 * joins the locked set. An app under its limit gets an alarm to LimitAppReceiver for the time it
 * has left, and firing that alarm has the same result.
 */
package com.talletia.heartyservice.screenonmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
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
import android.os.IBinder;
import android.os.SystemClock;

import com.talletia.activityevent.IActivityEventsCallback;
import com.talletia.activityevent.IActivityEventsServer;
import com.talletia.heartyservice.common.utils.AppSwitchEventsDispatcher;
import com.talletia.heartyservice.privacy.AppUnlockActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowServiceManager;

@RunWith(RobolectricTestRunner.class)
public class AppLimitTest {
    private static final String GAME = "com.example.game";
    private static final String READER = "com.example.reader";
    private final Application app = RuntimeEnvironment.getApplication();

    /** The app was in front for 20 s today, under a daily limit of limitSecs. */
    private void usedTwentySecondsWithLimit(String pkg, int limitSecs) {
        // Replaces the app's limit row with the limit on, no delay and no lock.
        ContentValues limit = new ContentValues();
        limit.put(AppsLimitSQLiteOpenHelper.PKG_NAME, pkg);
        limit.put(AppsLimitSQLiteOpenHelper.ENABLE_LIMIT, 1);
        limit.put(AppsLimitSQLiteOpenHelper.LIMIT_TIME, limitSecs);
        limit.put(AppsLimitSQLiteOpenHelper.ENABLE_DELAY, 0);
        limit.put(AppsLimitSQLiteOpenHelper.DELAY_TYPE, 0);
        limit.put(AppsLimitSQLiteOpenHelper.DELAY_TIME, 0);
        limit.put(AppsLimitSQLiteOpenHelper.NEED_LOCK, 0);
        AppsLimitSQLiteOpenHelper.getInstance().replace(limit);
        UsageStatsManager usm = (UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE);
        long now = System.currentTimeMillis();
        // Resumed 25 s ago and paused 5 s ago: 20 s in front.
        shadowOf(usm).addEvent(pkg, now - 25000, UsageEvents.Event.ACTIVITY_RESUMED);
        shadowOf(usm).addEvent(pkg, now - 5000, UsageEvents.Event.ACTIVITY_PAUSED);
    }

    /** The device's activity event service, which hands the app's callback the switches to the front. */
    private static class ActivityEventService implements IActivityEventsServer {
        IActivityEventsCallback callback;

        @Override
        public void addCallBack(String key, IActivityEventsCallback callback, int eventMask) {
            this.callback = callback;
        }

        @Override
        public void delCallBack(String key) {
            callback = null;
        }

        @Override
        public IBinder asBinder() {
            return null;
        }

        void switchTo(String pkg) throws Exception {
            // Reports a complete resume of the package, then runs the posted work so the checks
            // see its effects.
            callback.notifiyActivityEvent(AppSwitchEventsDispatcher.AM_COMPLETE_RESUME, pkg, pkg + ".Main", null);
            ShadowLooper.idleMainLooper();
        }
    }

    private void assertTimeIsUpShownFor(String pkg) {
        // getNextStartedActivity removes the intent it returns, so later null checks see only
        // newer starts.
        Intent shown = shadowOf(app).getNextStartedActivity();
        assertEquals(AppUnlockActivity.class.getName(), shown.getComponent().getClassName());
        assertEquals(pkg, shown.getStringExtra("packageName"));
        assertTrue(shown.getBooleanExtra("onlyShowTimeIsUpDialog", false));
        assertTrue(LimitAppsUtils.getNeedLockedApps().contains(pkg));
    }

    @Test
    public void switchingToAnAppOverItsLimitShowsTimeIsUpAndUnderItArmsTheRest() throws Exception {
        // The game has used 20 s of a 10 s limit and is over it; the reader has used 20 s of 60 s
        // and is under it.
        usedTwentySecondsWithLimit(GAME, 10);
        usedTwentySecondsWithLimit(READER, 60);
        ActivityEventService events = new ActivityEventService();
        ShadowServiceManager.addBinderService("activityevent", IActivityEventsServer.class, events);
        // The dispatcher registers its callback with the service as it is built; the non-null
        // callback shows that this happened.
        new AppSwitchEventsDispatcher();
        assertNotNull(events.callback);

        events.switchTo(GAME);
        assertTimeIsUpShownFor(GAME);

        // an app with no limit: nothing is shown or armed
        events.switchTo("com.example.nolimit");
        assertNull(shadowOf(app).getNextStartedActivity());

        events.switchTo(READER);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(LimitAppsUtils.getNeedLockedApps().contains(READER));
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm rest = null;
        // Keeps the last scheduled alarm whose intent targets LimitAppReceiver as the reader's
        // remaining-time alarm.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms()) {
            ComponentName target = shadowOf(alarm.operation).getSavedIntent().getComponent();
            if (target != null && target.getClassName().equals(LimitAppReceiver.class.getName())) {
                rest = alarm;
            }
        }
        // A 60 s limit less 20 s used leaves 40 s, so the alarm is at most 40 s ahead; the lower
        // bound accepts up to 10 s less.
        long fireIn = rest.triggerAtTime - SystemClock.elapsedRealtime();
        assertTrue(fireIn > 30000 && fireIn <= 40000);

        // the alarm comes while the reader is still in front
        rest.operation.send();
        ShadowLooper.idleMainLooper();
        assertTimeIsUpShownFor(READER);
    }
}
