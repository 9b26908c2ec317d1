/*
 * Opens the reminder settings for SIM 1 and calls the month-warning preference's click handler
 * directly. It then sets the dialog's seek bar, confirms, and reads the saved percentage for both
 * SIMs from NetTrafficSettingDatas.
 */
package com.talletia.heartyservice.net;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.SeekBar;

import com.talletia.heartyservice.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Job 2: the month warning percent chosen on the reminder screen is saved for its SIM. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.talletia.heartyservice.main.UiProcessApp.class)
public class NetRemindSettingsActivityTest {

    @Test
    public void monthWarnPercentIsSavedPerSim() {
        NetRemindSettingsActivity activity = Robolectric.buildActivity(NetRemindSettingsActivity.class,
                new Intent().putExtra("current_sim", 1)).setup().get();
        NetRemindSettingsFragment fragment = (NetRemindSettingsFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container);
        fragment.onPreferenceClick(fragment.findPreference(activity.getString(R.string.key_month_data_warn)));

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((SeekBar) dialog.findViewById(R.id.seekBar)).setProgress(59);
        // Progress 59 is expected to be saved as 60, a one-step offset between the bar position
        // and the stored percent.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        NetTrafficSettingDatas settings = NetTrafficSettingDatas.getInstance(activity);
        assertEquals(60, settings.getMonthFlowWarnPct(1));
        // SIM 0 is never touched and must still read 80, so the chosen value is stored for SIM 1
        // alone.
        assertEquals(80, settings.getMonthFlowWarnPct(0));
    }
}
