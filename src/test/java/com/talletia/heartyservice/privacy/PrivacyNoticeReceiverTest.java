/*
 * Checks that creating the password schedules an alarm for the backup notice action. It also
 * checks that the receiver posts a reminder only when the last one is a month old. After
 * scheduling is confirmed, a private contact is stored and an activity is made to resolve the
 * backup action. Three direct onReceive calls then expect no notification, then one, then none
 * again after cancelling.
 */
package com.talletia.heartyservice.privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;

/** Job 8: once a password exists a daily alarm wakes PrivacyNoticeReceiver, which reminds at most once a month. */
@RunWith(RobolectricTestRunner.class)
public class PrivacyNoticeReceiverTest {

    private static final String NOTICE = "com.talletia.heartyservice.PRIVACY_BACKUP_AUTO_NOTICE";

    @Test
    public void backupReminder_scheduledAndPostedOncePerMonth() {
        Application app = RuntimeEnvironment.getApplication();
        PrivacyFacade.setOldPassword("1234");
        assertTrue(PrivacyHelper.createRSAKeyPair("1234", 0));
        // Idling the main looper runs work posted during key creation before the alarms are read.
        ShadowLooper.idleMainLooper();
        boolean scheduled = false;
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            // An alarm counts when its PendingIntent's saved intent carries the notice action. One
            // match is enough.
            scheduled |= alarm.operation != null && NOTICE.equals(shadowOf(alarm.operation).getSavedIntent().getAction());
        }
        assertTrue(scheduled);

        ContactDataItem phone = new ContactDataItem();
        phone.mimetype = "vnd.android.cursor.item/phone_v2";
        phone.data1 = "13800138000";
        PrivacyFacade.getPrivacySQLiteOpenHelper().insertContactData(Collections.singletonList(phone));
        ResolveInfo backup = new ResolveInfo();
        backup.activityInfo = new ActivityInfo();
        backup.activityInfo.packageName = "com.talletia.backup";
        backup.activityInfo.name = "com.talletia.backup.BackupActivity";
        // The shadow package manager makes PRIVACY_BACKUP_RESTORE_ACTION resolve to a backup
        // activity before the receiver runs.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(PrivacySetting.PRIVACY_BACKUP_RESTORE_ACTION), backup);
        NotificationManager nm = app.getSystemService(NotificationManager.class);

        // The first reminder comes a month after the last one; setup counts as 16 days ago.
        new PrivacyNoticeReceiver().onReceive(app, new Intent(NOTICE));
        assertEquals(0, shadowOf(nm).size());
        // Setting the last notice exactly ONE_MONTH_MILLIS in the past lets the next call post a
        // reminder.
        PrivacySetting.setLastNoticeTime(System.currentTimeMillis() - PrivacySetting.ONE_MONTH_MILLIS);
        new PrivacyNoticeReceiver().onReceive(app, new Intent(NOTICE));
        assertEquals(1, shadowOf(nm).size());
        nm.cancelAll();
        // A call right after a posted reminder posts nothing, which shows the once-a-month limit.
        new PrivacyNoticeReceiver().onReceive(app, new Intent(NOTICE));
        assertEquals(0, shadowOf(nm).size());
    }
}
