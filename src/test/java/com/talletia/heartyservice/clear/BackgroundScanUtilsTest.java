package com.talletia.heartyservice.clear;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;

import com.talletia.heartyservice.common.restoredata.RestoreDataModel;
import com.talletia.heartyservice.common.utils.SettingUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class BackgroundScanUtilsTest {

    /** On the AC charger, screen off for eleven minutes: the deep scan starts for each kind not scanned lately. */
    @Test
    public void chargingWithTheScreenOffStartsTheDeepScansDue() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
        // the start's backup reads clear_info on a thread of its own; while the file is missing each read
        // reloads it, and a late reload drops what is written meanwhile: write only once it is done
        File backedUp = new File(RestoreDataModel.getInstance().getBackupDir(), "space_clean_switch.xml");
        for (int i = 0; i < 3000 && !backedUp.exists(); i++) {
            Thread.sleep(10);
        }
        // the big files' kind (4) was scanned an hour ago
        SettingUtils.putLongSetting(SettingUtils.getSharedPreferences("clear_info"),
                "deep_scan_success_time_type_4", System.currentTimeMillis() - TimeUnit.HOURS.toMillis(1));
        // the command receiver that starts the scans runs in the ui process, not in this one
        LeftoverCleanTest.withoutUiCommandReceiver(app);
        BackgroundScanUtils scans = BackgroundScanUtils.getInstance();
        scans.enableBackgroundScan();
        ReflectionHelpers.setField(scans, "mScreenOffTime", System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(11));

        ShadowLooper.idleMainLooper(10, TimeUnit.MINUTES);
        List<Integer> kinds = new ArrayList<>();
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if ("com.talletia.heartyservice.intent.action.CLEAR_DEEP_SCAN".equals(sent.getAction())) {
                kinds.add(sent.getIntExtra("clear_deep_scan_type", -1));
            }
        }
        assertEquals(Arrays.asList(0, 6), kinds);
    }
}
