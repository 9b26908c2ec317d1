package com.talletia.heartyservice.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Process;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;

import java.util.concurrent.TimeUnit;

/** Boot and keep-alive receivers of the service process, and the RestartManager alarm. */
@RunWith(RobolectricTestRunner.class)
public class KeepAliveTest {

    private final HeartyServiceApp app = HeartyServiceApp.getDefault();

    @Test
    public void restartAlarmWakesTheTimerReceiverUntilStopped() {
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        RestartManager.stopTimeStartServiceProcess();
        assertTrue(shadowOf(am).getScheduledAlarms().stream().noneMatch(this::isTimerAlarm));
        RestartManager.timeStartServiceProcess(-100, 1000);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).getScheduledAlarms().stream()
                .filter(this::isTimerAlarm).findFirst().get();
        assertEquals(5000L, alarm.interval);
        RestartManager.stopTimeStartServiceProcess();
        assertTrue(shadowOf(am).getScheduledAlarms().stream().noneMatch(this::isTimerAlarm));
    }

    private boolean isTimerAlarm(ShadowAlarmManager.ScheduledAlarm a) {
        Intent i = shadowOf(a.operation).getSavedIntent();
        return i.getComponent() != null
                && ServiceTimerStartReceiver.class.getName().equals(i.getComponent().getClassName());
    }

    @Test
    public void bootStartsTheTrafficCheckAndIsRelayedOnceBeforeTheBootProcessEnds() {
        StartReceiver.sBootTime = 0;
        ShadowProcess.clearKilledProcesses();
        // the system's boot broadcast reaches the receivers the manifest registers for it
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        assertTrue(StartReceiver.sBootTime > 0);

        int relays = 0;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if (ServiceCommandReceiver.ACTION_BOOT_COMPLETED.equals(sent.getAction())) {
                relays++;
                // named for the app, as Android 8 and later deliver to a manifest receiver
                assertEquals(app.getPackageName(), sent.getPackage());
            }
        }
        assertEquals(1, relays);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void safeguardStartsTheEngineServiceAndStaysWhileOnline() {
        ShadowProcess.clearKilledProcesses();
        new SafeguardReceiver().onReceive(app, new Intent());
        ShadowLooper.idleMainLooper();
        java.util.List<String> started = new java.util.ArrayList<String>();
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (i.getComponent() != null) started.add(i.getComponent().getClassName());
        }
        assertTrue(started.contains(SafeguardService.class.getName()));
        ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS);
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void otherReceiverClosesTheBackgroundProcessWhenOffline() {
        ShadowProcess.clearKilledProcesses();
        shadowOf((android.net.ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        new OtherReceiver().onReceive(app, new Intent());
        ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
