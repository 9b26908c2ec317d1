/*
 * Schedules and cancels a repeating alarm that broadcasts to ServiceTimerStartReceiver. Both
 * methods build the same PendingIntent, with request code 0 and the same explicit intent, so
 * stopTimeStartServiceProcess cancels what timeStartServiceProcess set, and a second schedule
 * replaces the first.
 */
package com.talletia.heartyservice.main;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

public class RestartManager {
    public static void timeStartServiceProcess(long timeDelayRestart,long timeLooperRestart){
        // Scheduling happens only when called from the service process; elsewhere the call does
        // nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && HeartyServiceApp.isInServiceProcess()) {
            Context context = HeartyServiceApp.getApplication();
            if (timeDelayRestart < 0) {
                timeDelayRestart = 0;
            }
            // Both values are in milliseconds and the repeat interval is at least 5000. For
            // example, (-200, 1000) gives a first broadcast right away and then one every 5
            // seconds.
            if (timeLooperRestart < 5000L) {
                timeLooperRestart = 5000L;
            }
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            PendingIntent pi = PendingIntent.getBroadcast(context, 0,
                    new Intent(context, ServiceTimerStartReceiver.class),
                    PendingIntent.FLAG_IMMUTABLE);
            // ELAPSED_REALTIME counts time since boot, including sleep, but does not wake the
            // device, so an alarm that falls due during sleep is delivered when the device next
            // wakes.
            am.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + timeDelayRestart, timeLooperRestart, pi);
        }
    }

    public static void stopTimeStartServiceProcess() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Context context = HeartyServiceApp.getApplication();
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            PendingIntent pi = PendingIntent.getBroadcast(context, 0,
                    new Intent(context, ServiceTimerStartReceiver.class),
                    PendingIntent.FLAG_IMMUTABLE);
            am.cancel(pi);
        }
    }
}
