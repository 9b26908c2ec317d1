/*
 * Starts the app as UiProcessApp so onCreate runs its UI-process branch, then checks the
 * broadcasts it sent and the settings it wrote for first use.
 */
package com.talletia.heartyservice.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.talletia.heartyservice.common.utils.SettingUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** onCreate in the ":ui" process: timer broadcast, autorun state, first-use defaults. */
@RunWith(RobolectricTestRunner.class)
@Config(application = UiProcessApp.class)
public class HeartyServiceAppUiStartTest {

    @Test
    public void uiProcessWakesTheServiceAndSetsItsFirstUseDefaults() {
        HeartyServiceApp app = HeartyServiceApp.getDefault();
        assertTrue(HeartyServiceApp.isInUIProcess());
        List<String> sent = new ArrayList<String>();
        // Explicit broadcasts are recorded by their target class and implicit ones by action, so
        // one list covers both the timer receiver and the autorun state.
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            sent.add(i.getComponent() != null ? i.getComponent().getClassName() : i.getAction());
        }
        assertTrue(sent.contains(ServiceTimerStartReceiver.class.getName()));
        assertTrue(sent.contains("com.talletia.heartyservice.intent.broadcast.autorun.state"));
        assertTrue(SettingUtils.getBooleanSetting(app, "intercept_setting_sms_enable", false));
        // The true fallback means a false here was written by the start.
        assertFalse(SettingUtils.getBooleanSetting(app, "user_first_use", true));
        // Read from the "settings" preferences file; 0 is the fallback, so 1 shows the start wrote
        // it.
        assertEquals(1, SettingUtils.getSharedPreferences("settings").getInt("lock_screen_clean_switch", 0));
    }
}
