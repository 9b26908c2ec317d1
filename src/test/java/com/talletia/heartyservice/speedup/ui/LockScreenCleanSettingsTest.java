/*
 * Checks that the lock-screen clean checkbox mirrors the stored lock_screen_clean_switch setting
 * and writes each toggle back. The setting is seeded to 1 before the activity starts, so the
 * preference opens checked. Each performClick then flips the check, stores 0 or 1, and disables or
 * enables the delay preference to match.
 */
package com.talletia.heartyservice.speedup.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import androidx.preference.CheckBoxPreference;
import androidx.preference.PreferenceFragmentCompat;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.utils.SettingUtils;
import com.talletia.heartyservice.main.UiProcessApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = UiProcessApp.class)
public class LockScreenCleanSettingsTest {

    @Test
    public void eachClickOnTheSwitchStoresAndShowsTheNewState() {
        SharedPreferences settings = SettingUtils.getSharedPreferences("settings");
        // Seeded before setup(), so the value is already stored when the fragment first shows the
        // preference.
        SettingUtils.putIntSetting(settings, "lock_screen_clean_switch", 1);
        LockScreenCleanSettings activity = Robolectric.buildActivity(LockScreenCleanSettings.class).setup().get();
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) activity.getSupportFragmentManager()
                .findFragmentById(R.id.content);
        CheckBoxPreference lockClean = fragment.findPreference(activity.getString(R.string.lockclean_set_switch));
        assertTrue(lockClean.isChecked());

        lockClean.performClick();
        assertFalse(lockClean.isChecked());
        // -1 as the default tells a missing key apart from a stored 0.
        assertEquals(0, SettingUtils.getIntSetting(settings, "lock_screen_clean_switch", -1));
        // With the switch off, the speedup_delay_set preference must be disabled as well.
        assertFalse(fragment.findPreference(activity.getString(R.string.speedup_delay_set)).isEnabled());

        lockClean.performClick();
        assertTrue(lockClean.isChecked());
        assertEquals(1, SettingUtils.getIntSetting(settings, "lock_screen_clean_switch", -1));
        assertTrue(fragment.findPreference(activity.getString(R.string.speedup_delay_set)).isEnabled());
    }
}
