/*
 * Checks that an external clean request schedules an alarm and stops background apps only once
 * that alarm fires. SpeedUpService is built while the app claims to be the UI process, and its
 * binder is wired as the answer to bind requests for the speed-up action. A callback records
 * package names only from RESULT_CLOSE_PROCESS updates. After the EXTERNAL_CLEAN_APP broadcast,
 * the test waits for the CLEAN_APP alarm and asserts that nothing has been stopped yet. It then
 * fires the alarm and waits for the launched game to be reported.
 */
package com.talletia.heartyservice.strategy;

import static com.talletia.heartyservice.speedup.SpeedUpServiceTest.runLauncherApps;
import static com.talletia.heartyservice.speedup.SpeedUpServiceTest.waitUntil;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.talletia.heartyservice.common.datatype.RunningProcessInfo;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.speedup.ISpeedUpService;
import com.talletia.heartyservice.speedup.SpeedUpCallbackAdapter;
import com.talletia.heartyservice.speedup.SpeedUpService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LockScreenCleanReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Finds the first scheduled alarm whose PendingIntent wraps the CLEAN_APP action; alarms
     * without an operation are skipped, and null means none is scheduled yet.
     */
    private ShadowAlarmManager.ScheduledAlarm cleanAlarm() {
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            if (alarm.operation != null && "com.talletia.heartyservice.action.startService.CLEAN_APP"
                    .equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                return alarm;
            }
        }
        return null;
    }

    @Test
    public void externalCleanStopsTheBackgroundAppsWhenItsTimerFires() throws Exception {
        // the speed-up service lives in the ui process; the app's receiver binds it from here
        int process = ReflectionHelpers.getStaticField(HeartyServiceApp.class, "sProcessType");
        // sProcessType is switched only around create() and then restored, so the rest of the test
        // runs under the original process type.
        ReflectionHelpers.setStaticField(HeartyServiceApp.class, "sProcessType", HeartyServiceApp.UI_PROCESS);
        SpeedUpService speedUp = Robolectric.buildService(SpeedUpService.class).create().get();
        ReflectionHelpers.setStaticField(HeartyServiceApp.class, "sProcessType", process);
        ISpeedUpService binder = ISpeedUpService.Stub.asInterface(speedUp.onBind(new Intent()));
        // Any bind with the speed-up action and this package now gets this service's binder, so
        // receivers here reach the same instance the callback is registered on.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.talletia.heartyservice.intent.action.startService.SPEEDUPSERVICE").setPackage(app.getPackageName()),
                new ComponentName(app, SpeedUpService.class), binder.asBinder());
        final List<String> stopped = new ArrayList<String>();
        binder.registerCallBack(new SpeedUpCallbackAdapter() {
            @Override
            public void UpdateRunningProcessList(List<RunningProcessInfo> list, long freeMemory, int what) {
                // Updates of any other kind iterate an empty list, so only close results are
                // recorded.
                for (RunningProcessInfo info : what == SpeedUpService.RESULT_CLOSE_PROCESS ? list : new ArrayList<RunningProcessInfo>()) {
                    stopped.add(info.packageName);
                }
            }
        });
        // Puts com.example.game among the launched apps, so there is a background app for the
        // clean to stop.
        runLauncherApps("com.example.game");

        app.sendBroadcast(new Intent("com.talletia.heartyservice.intent.action.startService.EXTERNAL_CLEAN_APP"));
        waitUntil(() -> cleanAlarm() != null);
        // Scheduling alone must not clean; the stop is only expected after the alarm fires.
        assertTrue(stopped.isEmpty());
        shadowOf(app.getSystemService(AlarmManager.class)).fireAlarm(cleanAlarm());
        waitUntil(() -> stopped.contains("com.example.game"));
    }
}
