package com.talletia.heartyservice.appaction;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.provider.Settings;
import android.widget.TimePicker;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.utils.SettingUtils;
import com.talletia.mifavor.widget.TimePickerDialogZTE;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** Job 8: the top-app settings keep the period of the day that the usage screens count. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.talletia.heartyservice.main.UiProcessApp.class)
public class TopAppSettingsFragmentActivityTest {

    private static void pick(TopAppSettingsFragment settings, int key, int hour, int minute, int button) {
        settings.onPreferenceClick(settings.findPreference(settings.getString(key)));
        TimePickerDialogZTE dialog = (TimePickerDialogZTE) ShadowDialog.getLatestDialog();
        TimePicker picker = ReflectionHelpers.getField(dialog, "mTimePicker");
        picker.setHour(hour);
        picker.setMinute(minute);
        dialog.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void storedTimesShowInTheClocksForm() {
        android.content.Context app = RuntimeEnvironment.getApplication();
        // clock, start and end minutes of the day, the start and end that the rows read
        Object[][] forms = {{"24", 7 * 60 + 5, 19 * 60 + 45, "07:05", "19:45"},
                {"12", 7 * 60 + 5, 19 * 60 + 45, "7:05 AM", "7:45 PM"},
                {"12", 12 * 60 + 30, 5, "12:30 PM", "12:05 AM"}};
        for (Object[] form : forms) {
            SettingUtils.putLongSetting(app, TopAppSettingsFragment.BEGIN_TIME, (Integer) form[1] * 60 * 1000L);
            SettingUtils.putLongSetting(app, TopAppSettingsFragment.END_TIME, (Integer) form[2] * 60 * 1000L);
            Settings.System.putString(app.getContentResolver(), Settings.System.TIME_12_24, (String) form[0]);
            TopAppSettingsFragment settings = (TopAppSettingsFragment) Robolectric.buildActivity(TopAppSettingsFragmentActivity.class)
                    .setup().get().getSupportFragmentManager().findFragmentById(R.id.general_settings);
            assertEquals(form[3], settings.findPreference(settings.getString(R.string.key_start)).getSummary().toString());
            assertEquals(form[4], settings.findPreference(settings.getString(R.string.key_stop)).getSummary().toString());
        }
    }

    @Test
    public void startAndEndOfThePeriodAreSaved() {
        Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.TIME_12_24, "24");
        TopAppSettingsFragmentActivity activity = Robolectric.buildActivity(TopAppSettingsFragmentActivity.class).setup().get();
        TopAppSettingsFragment settings = (TopAppSettingsFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.general_settings);

        pick(settings, R.string.key_start, 8, 0, DialogInterface.BUTTON_POSITIVE);
        pick(settings, R.string.key_stop, 22, 30, DialogInterface.BUTTON_POSITIVE);
        pick(settings, R.string.key_start, 5, 0, DialogInterface.BUTTON_NEGATIVE); // cancelled: kept as it was

        assertEquals(8 * 3600 * 1000L, SettingUtils.getLongSetting(activity, TopAppSettingsFragment.BEGIN_TIME, 0L));
        assertEquals((22 * 60 + 30) * 60 * 1000L, SettingUtils.getLongSetting(activity, TopAppSettingsFragment.END_TIME, 0L));

        // a tap on the top-app switch flips it once, on the screen and in the stored setting
        androidx.preference.CheckBoxPreference viewTop = settings.findPreference(settings.getString(R.string.view_top_app));
        boolean before = viewTop.isChecked();
        viewTop.performClick();
        assertEquals(!before, viewTop.isChecked());
        assertEquals(!before, SettingUtils.getBooleanSetting(activity, TopAppSettingsFragment.IGNORE_SWITCH, before));
    }
}
