/*
 * Checks what the app's start leaves behind in its service process: the first-set flag in the
 * powermanager preferences, the modules-info setting, a scheduled alarm and the first-start state.
 */
package com.talletia.heartyservice.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import com.talletia.heartyservice.common.utils.SettingUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Under Robolectric the process bears the package's name, so onCreate takes the service branch. */
@RunWith(RobolectricTestRunner.class)
public class HeartyServiceAppStartTest {

    @Test
    public void serviceProcessSetsUpItsDefaultsModulesAndRestartAlarm() {
        HeartyServiceApp app = HeartyServiceApp.getDefault();
        assertTrue(HeartyServiceApp.isInServiceProcess());
        // The -1 fallback tells an unwritten flag apart from one written as 0.
        assertEquals(1, app.getSharedPreferences("powermanager", Context.MODE_PRIVATE).getInt("is_first_set", -1));
        assertTrue(SettingUtils.getBooleanSetting("initModulesInfo", false));
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Any pending alarm passes here; which alarm it is goes unchecked.
        assertNotNull(shadowOf(am).getNextScheduledAlarm());
        assertTrue(HeartyServiceApp.isFirstStart());
    }
}
