package com.talletia.heartyservice.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.talletia.heartyservice.common.utils.SettingUtils;
import com.talletia.heartyservice.net.NetManagermentUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The UI process's command receiver hands its commands to the clear engine and the traffic control. */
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

    @Test
    public void switchInternetCommandLetsTheAppUseWifi() {
        HeartyServiceApp app = HeartyServiceApp.getDefault();
        PackageInfo pi = new PackageInfo();
        pi.packageName = "com.example.a";
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = pi.packageName;
        shadowOf(app.getPackageManager()).installPackage(pi);
        NetManagermentUtils.getInstance(app).putWifiCheckedInt(pi.packageName, 0);
        app.sendBroadcast(new Intent(UICommandReceiver.ACTION_SWITCH_INTERNET_PERMISSON)
                .putExtra("type", 1).putExtra("packagename", pi.packageName));
        ShadowLooper.idleMainLooper();
        assertEquals(1, NetManagermentUtils.getInstance(app).getWifiCheckedInt(pi.packageName, 0));
    }
}
