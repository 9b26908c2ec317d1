package com.talletia.heartyservice.antivirus.Avast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.avast.android.sdk.engine.ScanResultStructure;
import com.talletia.heartyservice.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** No engine setting names this engine (the app's is "Tencent"): its registered screens are opened directly. */
@RunWith(RobolectricTestRunner.class)
public class AvastScanJobTest {

    private static void install(Application app, String packageName, String apk) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.sourceDir = apk;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    @Test
    public void theScannerScreensQuickScanScansTheInstalledAppsAndFindsNoThreat() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Two apps made for the scan: one whose APK reads, and one whose APK can't be read (an
        // engine error, not an infection).
        File apk = File.createTempFile("readable", ".apk");
        install(app, "com.example.readable", apk.getPath());
        install(app, "com.example.unreadable", new File(apk.getParentFile(), "missing-" + apk.getName()).getPath());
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

    @Test
    public void theScannerScreenShowsTheLastScanTimeItRecorded() {
        Application app = RuntimeEnvironment.getApplication();
        com.talletia.heartyservice.antivirus.Tencent.QScanReportEntity report =
                new com.talletia.heartyservice.antivirus.Tencent.QScanReportEntity();
        report.mScanDate = "2024-03-05 07:05";
        new AScanInfoDao(app).insertReport(report);
        ZTEScannerActivity scanner = Robolectric.buildActivity(ZTEScannerActivity.class).setup().get();
        String shown = ((TextView) scanner.findViewById(R.id.scan_time_tip)).getText().toString()
                + ((TextView) scanner.findViewById(R.id.scan_time)).getText();
        assertEquals(app.getString(R.string.last_scan_time, report.mScanDate), shown);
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

    @Test
    public void packageBroadcastsReachTheAntivirusServiceAsCommands() {
        Application app = RuntimeEnvironment.getApplication();
        List<String> started = new ArrayList<>();
        String[][] sent = { { Intent.ACTION_PACKAGE_ADDED, "com.example.one" }, { Intent.ACTION_PACKAGE_REMOVED, "com.example.two" },
                { Intent.ACTION_PACKAGE_ADDED, app.getPackageName() } };
        for (String[] broadcast : sent) {
            Intent intent = new Intent(broadcast[0], Uri.parse("package:" + broadcast[1]));
            for (BroadcastReceiver registered : shadowOf(app).getReceiversForIntent(intent)) {
                if (registered instanceof PackageAddReceiver) {
                    registered.onReceive(app, intent);
                }
            }
            for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; ) {
                if (AntivirusService.class.getName().equals(service.getComponent().getClassName())) {
                    started.add(service.getIntExtra(AntivirusService.COMMAND, 0) + " " + service.getStringExtra("packageName"));
                }
            }
        }
        // The app's own package is left alone.
        assertEquals(Arrays.asList("25 com.example.one", "27 com.example.two"), started);
    }

    @Test
    public void theAppExecShieldStartsByItsIntentAndBlocksOnlyAnInfectedApp() {
        Application app = RuntimeEnvironment.getApplication();
        Intent start = new Intent(app, AvastAppExecShieldService.class);
        assertEquals(AvastAppExecShieldService.class.getName(), app.getPackageManager().resolveService(start, 0).serviceInfo.name);
        AvastAppExecShieldService shield = Robolectric.buildService(AvastAppExecShieldService.class, start).create().startCommand(0, 1).get();
        assertTrue(shield.onAppScanResult(app, "com.example.bad", Collections.singletonList(new ScanResultStructure(
                ScanResultStructure.ScanResult.RESULT_INFECTED, "Trojan", ScanResultStructure.DetectionType.TYPE_TROJAN))));
        assertFalse(shield.onAppScanResult(app, "com.example.good", Collections.singletonList(new ScanResultStructure(
                ScanResultStructure.ScanResult.RESULT_OK, null, ScanResultStructure.DetectionType.TYPE_UNKNOWN))));
        List<String> logged = new ArrayList<>();
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if ("log_action_exec_shield".equals(sent.getAction())) {
                String message = sent.getStringExtra("extra_log_message");
                logged.add(message.substring(message.indexOf(" - ") + 3));
            }
        }
        assertEquals(Arrays.asList("onStartCommand ", "scanned - package com.example.bad result: RESULT_INFECTED",
                "scanned - package com.example.good result: RESULT_OK"), logged);
    }

    @Test
    public void theAppExecShieldBlocksAnAppWhoseLaterResultIsInfectedAndPassesOneWithNoResult() {
        Application app = RuntimeEnvironment.getApplication();
        Intent start = new Intent(app, AvastAppExecShieldService.class);
        AvastAppExecShieldService shield = Robolectric.buildService(AvastAppExecShieldService.class, start).create().startCommand(0, 1).get();
        assertTrue(shield.onAppScanResult(app, "com.example.bad", Arrays.asList(
                new ScanResultStructure(ScanResultStructure.ScanResult.RESULT_OK, null, ScanResultStructure.DetectionType.TYPE_UNKNOWN),
                new ScanResultStructure(ScanResultStructure.ScanResult.RESULT_INFECTED, "Trojan", ScanResultStructure.DetectionType.TYPE_TROJAN))));
        assertFalse(shield.onAppScanResult(app, "com.example.empty", Collections.<ScanResultStructure>emptyList()));
    }
}
