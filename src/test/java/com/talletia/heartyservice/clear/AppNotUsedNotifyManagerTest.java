/*
 * Tests the notice for apps that have gone unused. It records use for four apps ending 30 days ago
 * and for one app an hour ago, enables the notifier, and fires its scheduled check alarm by hand.
 * Exactly one notice titled with the software label must appear. After the notices are cancelled,
 * a second firing inside the interval must post none.
 */
package com.talletia.heartyservice.clear;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.apksmanager.AppsTestSupport;
import com.talletia.heartyservice.appaction.AppActionDBHelper;
import com.talletia.heartyservice.appaction.AppActionTimeItem;
import com.talletia.heartyservice.common.utils.SettingUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AppNotUsedNotifyManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /**
     * Installs the package and records one minute of use that ends agoMillis before now. With 30
     * days, the end is 30 days back and the start is 60000 ms before that.
     */
    private void use(String pkg, long agoMillis) {
        AppsTestSupport.installApp(pkg, 0, 0, 0);
        long end = System.currentTimeMillis() - agoMillis;
        AppActionDBHelper.setAppTimeAction(app, new AppActionTimeItem(pkg, end - 60000L, end));
    }

    /**
     * Counts only the notifications whose title equals the software label, so any other notices
     * the app posts are not counted.
     */
    private int notices() {
        int count = 0;
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            if (app.getString(R.string.software_label).equals(n.extras.getString(Notification.EXTRA_TITLE))) {
                count++;
            }
        }
        return count;
    }

    /**
     * Finds the alarm by its intent action; if several match, the last one scanned is used. With
     * no match, check stays null and send throws, which fails the test.
     */
    private void fireCheckAlarm() throws Exception {
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        PendingIntent check = null;
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms()) {
            if (alarm.operation != null && "com.talletia.heartyservice.CHECK_APP_NOT_USED_NOTIFY_ACTION"
                    .equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                check = alarm.operation;
            }
        }
        check.send();
        // The broadcast is delivered on the main looper, so idling it runs the check before the
        // notices are counted.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void fourLongUnusedAppsPostOneNoticeAndNoneAgainInsideTheInterval() throws Exception {
        // Sets the system property named by AppActionDBHelper.prop_key to "1" for this test.
        ShadowSystemProperties.override(AppActionDBHelper.prop_key, "1");
        // makes the settings file before the start's backup thread reads it
        SettingUtils.getSharedPreferences("clear_info").edit().commit();
        for (int i = 0; i < 4; i++) {
            use("com.example.old" + i, TimeUnit.DAYS.toMillis(30));
        }
        use("com.example.used", TimeUnit.HOURS.toMillis(1));

        // Enabling is expected to schedule the check alarm; idling first lets queued main-thread
        // work run before fireCheckAlarm searches the scheduled alarms.
        AppNotUsedNotifyManager.setNotifyEnable(true);
        ShadowLooper.idleMainLooper();
        fireCheckAlarm();
        assertEquals(1, notices());

        // Clears the first notice so that the second count sees only what the repeat check posts.
        nm.cancelAll();
        fireCheckAlarm();
        assertEquals(0, notices());
    }
}
