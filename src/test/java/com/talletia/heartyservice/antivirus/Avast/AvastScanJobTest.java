package com.talletia.heartyservice.antivirus.Avast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.talletia.heartyservice.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** No engine setting names this engine (the app's is "Tencent"): its registered screens are opened directly. */
@RunWith(RobolectricTestRunner.class)
public class AvastScanJobTest {

    @Test
    public void theScannerScreensQuickScanScansTheInstalledAppsAndFindsNoThreat() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ZTEScannerActivity scanner = Robolectric.buildActivity(ZTEScannerActivity.class).setup().get();
        Intent service;
        while ((service = shadowOf(app).getNextStartedService()) != null
                && !AntivirusService.class.getName().equals(service.getComponent().getClassName())) {
        }
        assertNotNull(service);
        scanner.findViewById(R.id.quick_scan_btn).performClick();
        ZTEVirusScanningActivity scanning = Robolectric.buildActivity(ZTEVirusScanningActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();

        TextView title = (TextView) scanning.findViewById(R.id.exam_item_txt);
        String none = scanning.getString(R.string.there_is_no_vinus);
        for (int i = 0; i < 200 && !none.equals(title.getText().toString()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(none, title.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        String count = scanning.getString(R.string.scan_sofetware_file_result, app.getPackageManager().getInstalledPackages(0).size());
        assertTrue(((TextView) scanning.findViewById(R.id.content_shower)).getText().toString().contains(count));
    }

    private static Intent nextScanStart(Application app) {
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            if (AvastInstallShieldService.ACTION_SCAN_APP.equals(started.getAction())) {
                return started;
            }
        }
        return null;
    }

    @Test
    public void anAddedPackageIsScannedByTheInstallShieldOnlyWhenItIsOn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo added = new PackageInfo();
        added.packageName = "com.example.added";
        shadowOf(app.getPackageManager()).installPackage(added);
        Intent packageAdded = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.added"));
        AvastInstallReceiver receiver = null;
        for (BroadcastReceiver registered : shadowOf(app).getReceiversForIntent(packageAdded)) {
            if (registered instanceof AvastInstallReceiver) {
                receiver = (AvastInstallReceiver) registered;
            }
        }
        receiver.onReceive(app, packageAdded);
        assertNull(nextScanStart(app));

        app.getSharedPreferences("HeartyServiceApp.prefs", Context.MODE_PRIVATE).edit()
                .putBoolean(AvastInstallReceiver.KEY_INSTALL_SHIELD, true).commit();
        receiver.onReceive(app, packageAdded);
        Intent scan = nextScanStart(app);
        assertEquals(AvastInstallShieldService.class.getName(), app.getPackageManager().queryIntentServices(scan, 0).get(0).serviceInfo.name);
        Robolectric.buildService(AvastInstallShieldService.class, scan).create().startCommand(0, 1);
        String logged = null;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if ("log_action_install_shield".equals(sent.getAction())) {
                logged = sent.getStringExtra("extra_log_message");
            }
        }
        assertTrue(logged.endsWith("onAppScanResult - com.example.added - RESULT_OK"));
    }
}
