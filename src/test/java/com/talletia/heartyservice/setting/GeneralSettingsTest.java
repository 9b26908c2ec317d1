/*
 * Checks that the general settings screen's check boxes write the same settings other modules
 * read, one flip per tap. The activity is built through its full lifecycle, and the fragment is
 * looked up by its tag. The permission notice box is tapped once. The floating shortcut box is
 * tapped twice, so it passes through both on and off whatever value it starts from. Robolectric's
 * record of started and stopped services then shows that the floating service was started and
 * later stopped.
 */
package com.talletia.heartyservice.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.preference.CheckBoxPreference;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.utils.SettingUtils;
import com.talletia.heartyservice.floater.shortcut.FloatServiceForP;
import com.talletia.heartyservice.permission.PermissionSettingUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = com.talletia.heartyservice.main.UiProcessApp.class)
public class GeneralSettingsTest {

    @Test
    public void eachSwitchFlipsTheSettingItsModuleReadsOncePerTap() {
        GeneralSettingsFragmentActivity activity =
                Robolectric.buildActivity(GeneralSettingsFragmentActivity.class).setup().get();
        // The lookup relies on the activity adding this fragment under the tag "general_settings";
        // a different tag would make it null here.
        HeartyServiceSoftwareSettingsFragment fragment = (HeartyServiceSoftwareSettingsFragment)
                activity.getSupportFragmentManager().findFragmentByTag("general_settings");

        // The starting value is read first, so the test passes whichever value an earlier run left
        // stored.
        boolean notice = PermissionSettingUtils.getShowPermNotice();
        CheckBoxPreference block = fragment.findPreference(activity.getString(R.string.block_enable));
        block.performClick();
        // The box's state and the stored flag must both move to the opposite of the starting
        // value.
        assertEquals(!notice, PermissionSettingUtils.getShowPermNotice());
        assertEquals(!notice, block.isChecked());

        // The preference is found by a resource key, but the setting is read back by this literal
        // key, so the assertions expect the two to name the same stored setting.
        boolean floating = SettingUtils.getBooleanSetting(activity, "pref_show_shortcut_float", false);
        CheckBoxPreference floatView = fragment.findPreference(activity.getString(R.string.key_show_shortcut_float));
        // Clears services started during setup, so only starts caused by the two taps below are
        // counted.
        shadowOf(activity).clearStartedServices();
        floatView.performClick();
        assertEquals(!floating, SettingUtils.getBooleanSetting(activity, "pref_show_shortcut_float", false));
        // A second tap must restore the starting value, so each tap flips exactly once.
        floatView.performClick();
        assertEquals(floating, SettingUtils.getBooleanSetting(activity, "pref_show_shortcut_float", false));
        // on starts the floating button's service, off stops it
        List<String> started = new ArrayList<String>();
        // Drains every service the taps started; Robolectric returns null once the queue is empty.
        for (Intent service = shadowOf(activity).getNextStartedService(); service != null;
                service = shadowOf(activity).getNextStartedService()) {
            started.add(service.getComponent().getClassName());
        }
        assertTrue(started.contains(FloatServiceForP.class.getName()));
        // Only the first stopped service is checked, so the off tap must stop the floating service
        // before it stops any other.
        assertEquals(FloatServiceForP.class.getName(), shadowOf(activity).getNextStoppedService().getComponent().getClassName());
    }
}
