/*
 * Tests the cleaner's settings screen under the UI-process application. It stores two switches as
 * off, opens the screen, and checks that each checkbox matches the stored value. One click on the
 * notify switch must turn it on both on screen and in settings, and two clicks on the
 * library-update switch must leave it off. A click on the auto-clean entry must start the
 * auto-clean logs screen.
 */
package com.talletia.heartyservice.clear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
public class ClearSettingActivityTest {

    @Test
    public void switchesShowTheStoredSettingsAndAutoCleanOpensItsLogs() {
        // makes the settings file before the start's backup thread reads it
        SettingUtils.getSharedPreferences("clear_info").edit().commit();
        // Both switches are stored as false before the screen opens, so the unchecked boxes show
        // that the screen reads the stored values.
        SettingUtils.putBooleanSetting(SettingUtils.getSharedPreferences("clear_info"), "trash_notify_enable", false);
        SettingUtils.putBooleanSetting(SettingUtils.getSharedPreferences("clear_info"), "auto_update_clean_lib", false);
        ClearSettingActivity activity = Robolectric.buildActivity(ClearSettingActivity.class).setup().get();
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) activity.getSupportFragmentManager()
                .findFragmentById(R.id.content);

        assertFalse(((CheckBoxPreference) fragment.findPreference("trash_notify_enable")).isChecked());
        assertFalse(((CheckBoxPreference) fragment.findPreference("auto_update_clean_lib")).isChecked());
        // This setting is not written by the test, so the box is compared with what
        // ClearSettingUtils reports rather than with a fixed value.
        assertEquals(ClearSettingUtils.autoClearOpen(),
                ((CheckBoxPreference) fragment.findPreference("auto_clean_enable")).isChecked());
        // a click on a switch ends where the user set it, on the screen and in the settings
        CheckBoxPreference notify = (CheckBoxPreference) fragment.findPreference("trash_notify_enable");
        notify.performClick();
        assertTrue(notify.isChecked());
        assertTrue(SettingUtils.getBooleanSetting(SettingUtils.getSharedPreferences("clear_info"), "trash_notify_enable", false));
        CheckBoxPreference lib = (CheckBoxPreference) fragment.findPreference("auto_update_clean_lib");
        // Two clicks turn the switch on and then off again, so it ends at the stored false.
        lib.performClick();
        lib.performClick();
        assertFalse(lib.isChecked());
        assertFalse(ClearSettingUtils.isAutoUpdateCleanLibEnable());

        fragment.findPreference("auto_clean_enable").performClick();
        // Robolectric records the started intent, and its component must name the logs screen.
        assertEquals(AutoCleanLogsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
