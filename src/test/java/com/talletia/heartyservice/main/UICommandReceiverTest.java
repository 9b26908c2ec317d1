package com.talletia.heartyservice.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.clear.LeftoverCleanTest;
import com.talletia.heartyservice.common.utils.SettingUtils;
import com.talletia.heartyservice.common.utils.StringUtils;
import com.talletia.heartyservice.net.NetManagermentUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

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

    @Test
    public void removedAndAddedAppsAreScannedInTheUiProcess() throws Exception {
        HeartyServiceApp app = HeartyServiceApp.getDefault();
        PackageManager pm = app.getPackageManager();
        // the manifest puts the UI side in ":ui" and the providers that check for it in the main process
        assertEquals("com.talletia.heartyservice:ui",
                pm.getReceiverInfo(new ComponentName(app, UICommandReceiver.class), 0).processName);
        assertEquals("com.talletia.heartyservice:ui", pm.getServiceInfo(new ComponentName(app, UIService.class), 0).processName);
        assertEquals("com.talletia.heartyservice", pm.getProviderInfo(new ComponentName(app,
                com.talletia.heartyservice.privacy.PrivacyContentProvider.class), 0).processName);

        // an app removed with 3 KB and 2 KB left on the storage: the clear engine offers to clean them
        File dir = new File(Environment.getExternalStorageDirectory(), "Android/data/com.example.notes");
        LeftoverCleanTest.leftover(new File(dir, "files/notes.db"), 3 * 1024);
        LeftoverCleanTest.leftover(new File(dir, "cache.tmp"), 2 * 1024);
        app.sendBroadcast(new Intent(UICommandReceiver.ACTION_SCAN_REMOVE_APP_TRASH)
                .putExtra(UICommandReceiver.PACKAGE_NAME, "com.example.notes"));
        Dialog dialog = null;
        for (int i = 0; i < 100 && dialog == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
            dialog = ShadowDialog.getLatestDialog();
        }
        String message = ((android.widget.TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        String size = StringUtils.byteConverse2GMK(Build.VERSION.SDK_INT, app, 5 * 1024);
        assertTrue(message, message.contains("com.example.notes") && message.contains(size));
        String title = shadowOf(dialog).getTitle().toString();
        assertEquals(app.getString(R.string.deleted_apk_file_title, size), title);
        assertTrue(title, title.contains(size) && !title.contains("%"));

        // the app installed again: its files are no longer an uninstalled app's leftovers
        app.sendBroadcast(new Intent(UICommandReceiver.ACTION_ADD_APP_FOR_TRASH)
                .putExtra(UICommandReceiver.PACKAGE_NAME, "com.example.notes"));
        ShadowLooper.idleMainLooper();
    }
}
