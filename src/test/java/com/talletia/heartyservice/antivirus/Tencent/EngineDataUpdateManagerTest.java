/*
 * Checks the engine data update manager in two ways. A check reported through a registered
 * callback must go CHECKING, then DO_NOTHING, and leave the manager in DO_NOTHING. The
 * virusdb_auto_update_enable setting must decide whether checkAutoUpdate leaves one
 * AUTO_UPDATE_ACTION alarm scheduled or none.
 */
package com.talletia.heartyservice.antivirus.Tencent;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Looper;

import com.talletia.heartyservice.common.utils.SettingUtils;
import com.talletia.heartyservice.main.HeartyServiceApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EngineDataUpdateManagerTest {

    /**
     * Receives each reported state in call order; the info argument is dropped, so the first test
     * asserts only on positions 0 and 1.
     */
    private final List<Integer> states = new ArrayList<Integer>();
    // the manager holds its callbacks weakly: the test keeps this one alive
    private final EngineDataUpdateManager.EngineDataUpdateCallBacks callBack = new EngineDataUpdateManager.EngineDataUpdateCallBacks() {
        @Override
        public void onStateChange(int state, int info) {
            states.add(state);
        }
    };

    @Test
    public void aCheckFindsNoUpdateAndEndsIdle() throws Exception {
        // Runs before getInstance, so the manager is obtained only after the first-start flag is
        // set.
        HeartyServiceApp.setFirstStart();
        EngineDataUpdateManager manager = EngineDataUpdateManager.getInstance();
        manager.addEngineDataUpdateCallBacks(callBack);
        manager.check(true);
        // Waits at most about ten seconds for two callbacks, idling the main looper each round so
        // states posted there are delivered.
        for (int i = 0; i < 200 && states.size() < 2; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(EngineDataUpdateManager.CHECKING, (int) states.get(0));
        assertEquals(EngineDataUpdateManager.DO_NOTHING, (int) states.get(1));
        assertEquals(EngineDataUpdateManager.DO_NOTHING, manager.getUpdateState());
    }

    @Test
    public void theDailyAlarmFollowsTheAutoUpdateSetting() {
        Context app = RuntimeEnvironment.getApplication();
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // With the setting on, checkAutoUpdate must yield one matching alarm; with it off, a
        // second call must remove that alarm, so the count drops to 0.
        SettingUtils.putBooleanSetting(app, "virusdb_auto_update_enable", true);
        EngineDataUpdateManager.checkAutoUpdate();
        assertEquals(1, autoUpdateAlarms(am));

        SettingUtils.putBooleanSetting(app, "virusdb_auto_update_enable", false);
        EngineDataUpdateManager.checkAutoUpdate();
        assertEquals(0, autoUpdateAlarms(am));
    }

    /**
     * Counts scheduled alarms whose PendingIntent's saved intent carries AUTO_UPDATE_ACTION;
     * alarms without a PendingIntent and alarms with other actions are skipped.
     */
    private static int autoUpdateAlarms(AlarmManager am) {
        int n = 0;
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms()) {
            if (alarm.operation != null && EngineDataUpdateManager.AUTO_UPDATE_ACTION
                    .equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                n++;
            }
        }
        return n;
    }
}
