/*
 * Sends commands by broadcast in the service process's app and checks the side effect each leaves.
 * send broadcasts, then idles the main looper, so receivers run before the asserts. Freezing an
 * app shows up as one more screen-off receiver and unfreezing it as one fewer. Each of the two
 * notify commands shows up as an alarm scheduled for its own action.
 */
package com.talletia.heartyservice.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

/** The service process's command receiver hands each command to its module. */
@RunWith(RobolectricTestRunner.class)
public class CommandReceiversTest {

    /**
     * The service-process app that the broadcasts and the receiver and alarm checks go through.
     */
    private final HeartyServiceApp app = HeartyServiceApp.getDefault();

    private void send(Intent intent) {
        app.sendBroadcast(intent);
        ShadowLooper.idleMainLooper();
    }

    /**
     * True if any scheduled alarm's PendingIntent holds an intent with this action.
     */
    private boolean alarmFor(String action) {
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        return shadowOf(am).getScheduledAlarms().stream()
                .anyMatch(a -> action.equals(shadowOf(a.operation).getSavedIntent().getAction()));
    }

    /**
     * Counts registered receivers whose filter includes screen off; the counts before and after a
     * command isolate that command's change.
     */
    private int screenOffReceivers() {
        int n = 0;
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            if (w.intentFilter.hasAction(Intent.ACTION_SCREEN_OFF)) n++;
        }
        return n;
    }

    @Test
    public void serviceCommandsReachFrozenAppsAndClearNotices() {
        // Baseline, since receivers may already listen for screen off before any command.
        int before = screenOffReceivers();
        send(new Intent(ServiceCommandReceiver.ACTION_FROZEN_APP)
                .putExtra("package_name", "com.example.game").putExtra("operation", "add"));
        assertEquals(before + 1, screenOffReceivers());
        send(new Intent(ServiceCommandReceiver.ACTION_FROZEN_APP)
                .putExtra("package_name", "com.example.game").putExtra("operation", "remove"));
        // Removing the same package brings the count back to the baseline.
        assertEquals(before, screenOffReceivers());

        send(new Intent(ServiceCommandReceiver.ACTION_APP_NOT_USED_NOTIFY_CHANGE));
        assertTrue(alarmFor("com.talletia.heartyservice.CHECK_APP_NOT_USED_NOTIFY_ACTION"));
        send(new Intent(ServiceCommandReceiver.ACTION_CHECK_CLEAR_NOTIFY_SETTING));
        assertTrue(alarmFor("com.talletia.heartyservice.CHECK_CLEAR_NOTIFY_ACTION"));
    }
}
