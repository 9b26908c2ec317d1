package com.talletia.heartyservice.main;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.talletia.heartyservice.common.utils.SettingUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The UI process's command receiver hands the clear commands to the clear engine. */
@RunWith(RobolectricTestRunner.class)
@Config(application = UiProcessApp.class)
public class UICommandReceiverTest {

    @Test
    public void quickScanCommandRunsTheClearEnginesScan() throws Exception {
        HeartyServiceApp app = HeartyServiceApp.getDefault();
        // the battery state a device always has
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(android.os.BatteryManager.EXTRA_STATUS, android.os.BatteryManager.BATTERY_STATUS_CHARGING));
        app.sendBroadcast(new Intent(UICommandReceiver.ACTION_CLEAR_QUICK_SCAN));
        for (int i = 0; i < 100 && !SettingUtils.getSharedPreferences("public_clear_info")
                .contains("quick_scan_trash_size"); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertTrue(SettingUtils.getSharedPreferences("public_clear_info").contains("quick_scan_trash_size"));
    }
}
