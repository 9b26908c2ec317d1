package com.talletia.heartyservice.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.RadioButton;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.ui.DialogActivity;
import com.talletia.heartyservice.net.NetTrafficSettingDatas;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(application = com.talletia.heartyservice.main.UiProcessApp.class)
public class AppUtilsTest {

    @Test
    public void trafficAdjustmentStoresTheAllowanceAndUsageInTheirUnits() {
        NetTrafficSettingDatas datas = NetTrafficSettingDatas.getInstance(
                com.talletia.heartyservice.main.HeartyServiceApp.getDefault());
        AlertDialog dialog = openAdjustment();
        ((EditText) dialog.findViewById(R.id.editor)).setText("2");
        ((RadioButton) dialog.findViewById(R.id.unit_g)).setChecked(true);
        ((EditText) dialog.findViewById(R.id.editor2)).setText("300");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(2048L, datas.getMonthThreshold(0));
        // the month's adjustment: time|amount in M|used
        assertEquals(300.0, Double.parseDouble(datas.getStatsAdj(0).split("\\|")[1]), 0.001);

        // emptied fields: the allowance is no longer set (the phone has no default package) and
        // the adjustment is cleared
        dialog = openAdjustment();
        assertEquals("2", ((EditText) dialog.findViewById(R.id.editor)).getText().toString());
        assertTrue(((RadioButton) dialog.findViewById(R.id.unit_g)).isChecked());
        ((EditText) dialog.findViewById(R.id.editor)).setText("");
        ((EditText) dialog.findViewById(R.id.editor2)).setText("");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0L, datas.getMonthThreshold(0));
        assertEquals("", datas.getStatsAdj(0));
    }

    @Test
    public void fractionalUsageIsPrefilledSoThatOkKeepsItWhereTheLocaleWritesADecimalComma() {
        Locale.setDefault(Locale.GERMANY);
        NetTrafficSettingDatas datas = NetTrafficSettingDatas.getInstance(
                com.talletia.heartyservice.main.HeartyServiceApp.getDefault());
        datas.setStatsAdj(0, 300.5);
        AlertDialog dialog = openAdjustment();
        assertEquals("300.5", ((EditText) dialog.findViewById(R.id.editor2)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(300.5, Double.parseDouble(datas.getStatsAdj(0).split("\\|")[1]), 0.001);
    }

    /** The adjustment dialog of SIM card 0, as the traffic screens open it. */
    private static AlertDialog openAdjustment() {
        Bundle data = new Bundle();
        data.putInt("subscription", 0);
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        AppUtils.showAdjDialog(caller, data);
        Robolectric.buildActivity(DialogActivity.class, shadowOf(caller).getNextStartedActivity()).setup();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }
}
