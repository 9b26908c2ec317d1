/*
 * Exercises two idle-hours activities directly. NetIdleHoursSetting's limit dialog shows the
 * stored limit in G and stores the edited value back in NetTrafficSettingDatas.
 * OverLimitIdleHoursAlert shows its warning, and its confirm button turns mobile data off on the
 * shadowed TelephonyManager and finishes the activity.
 */
package com.talletia.heartyservice.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.talletia.heartyservice.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The older idle-hours screens (registered, started by nothing): the idle-hours limit and its over-limit alert. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.talletia.heartyservice.main.UiProcessApp.class)
public class NetIdleHoursScreensTest {

    @Test
    public void idleHoursLimitDialogShowsTheStoredLimitAndStoresTheNewOne() {
        NetIdleHoursSetting screen = Robolectric.buildActivity(NetIdleHoursSetting.class).setup().get();
        NetTrafficSettingDatas settings = NetTrafficSettingDatas.getInstance(screen);
        // A single-SIM phone keeps the limit under SIM -1.
        settings.setIdleHoursMax(-1, 2048);
        // The stored 2048 appears as "2" with the G radio checked, and the edited "1.5" is saved
        // as 1.5 * 1024 = 1536. The dialog therefore converts by 1024 in both directions.
        screen.findViewById(R.id.idle_hours_max).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("2", ((EditText) dialog.findViewById(R.id.editor)).getText().toString());
        assertTrue(((RadioButton) dialog.findViewById(R.id.unit_g)).isChecked());

        ((EditText) dialog.findViewById(R.id.editor)).setText("1.5");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the positive button's handling finish before the stored
        // value and the summary text are read.
        ShadowLooper.idleMainLooper();
        assertEquals(1536, settings.getIdleHoursMax(-1));
        // The summary repeats the entered text followed by the G unit string.
        assertEquals("1.5" + screen.getString(R.string.net_GUnit),
                ((TextView) screen.findViewById(R.id.idle_hours_max_summary)).getText().toString());
    }

    @Test
    public void overLimitAlertWarnsAndTurnsMobileDataOff() {
        TelephonyManager tm = (TelephonyManager) org.robolectric.RuntimeEnvironment.getApplication()
                .getSystemService(Context.TELEPHONY_SERVICE);
        // Mobile data starts enabled, so the confirm button's switch-off shows up in
        // isDataEnabled.
        Shadows.shadowOf(tm).setDataEnabled(true);
        // currentSim 1 is passed as an extra, but the test checks only the dialog message and the
        // data state, not which SIM is used.
        OverLimitIdleHoursAlert alert = Robolectric.buildActivity(OverLimitIdleHoursAlert.class,
                new Intent().putExtra("currentSim", 1)).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(alert.getString(R.string.idle_hours_overlimit_alarm),
                Shadows.shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(tm.isDataEnabled());
        assertTrue(alert.isFinishing());
    }
}
