/*
 * Opens the traffic settings screen and taps its monitor and notification checkbox preferences,
 * comparing each against the value NetTrafficSettingDatas held before the taps. Expected values
 * are relative to that starting value, so the test holds whatever state the store begins in.
 */
package com.talletia.heartyservice.net;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import androidx.preference.CheckBoxPreference;

import com.talletia.heartyservice.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The traffic settings' switches end as the user taps them: the screen's click handler flips each once. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.talletia.heartyservice.main.UiProcessApp.class)
public class NetTrafficSettingActivityTest {

    @Test
    public void tappedSwitchesKeepTheirNewState() {
        NetTrafficSettingActivity activity = Robolectric.buildActivity(NetTrafficSettingActivity.class,
                new Intent("com.talletia.heartyservice.intent.action.startActivity.NET_TRAFFIC_SETTING")).setup().get();
        NetSettingsFragment fragment = (NetSettingsFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container);
        NetTrafficSettingDatas settings = NetTrafficSettingDatas.getInstance(activity);

        // The starting state is read from the store rather than assumed.
        boolean monitor = settings.getTrafficMonitor();
        CheckBoxPreference monitorSwitch = fragment.findPreference(activity.getString(R.string.key_open_nettraffic_monitor));
        monitorSwitch.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(!monitor, settings.getTrafficMonitor());
        assertEquals(!monitor, monitorSwitch.isChecked());

        // A second tap returns the stored value to where it began.
        monitorSwitch.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(monitor, settings.getTrafficMonitor());

        boolean notice = settings.getTrafficNotification();
        CheckBoxPreference noticeSwitch = fragment.findPreference(activity.getString(R.string.key_traffic_notification_title));
        // Three taps with no looper drain in between: an odd count must end inverted, which holds
        // only if each tap flips the value exactly once and at once.
        noticeSwitch.performClick();
        noticeSwitch.performClick();
        noticeSwitch.performClick();
        assertEquals(!notice, settings.getTrafficNotification());
        assertEquals(!notice, noticeSwitch.isChecked());
    }
}
