/*
 * Installs one package into Robolectric's package manager, runs a package scan with a recording
 * observer, and checks that the package is reported, that nothing is flagged, and that the package
 * is listed for the cloud check.
 */
package com.jallaren.security.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AntiVirusScanAdapterTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void installedPackagesAreCheckedByTheEngine() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.clean";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        // This path is what the test expects as the scanned item's introduction.
        info.applicationInfo.publicSourceDir = "/data/app/com.example.clean/base.apk";
        shadowOf(app.getPackageManager()).installPackage(info);

        final List<String> scanned = new ArrayList<>();
        final List<String> events = new ArrayList<>();
        AntiVirusScanAdapter adapter = new AntiVirusScanAdapter(app);
        // Only begin, errors, the end of the package pass and item introductions are recorded; the
        // other callbacks are ignored.
        adapter.setObserver(new IScanObserver() {
            public void onScanBegin() { events.add("begin"); }
            public void onScanCloud() { }
            public void onScanCloudDone(int resultCode) { }
            public void onScanEnd() { }
            public void onScanErr(int errType) { events.add("error " + errType); }
            public void onScanFiles() { }
            public void onScanFilesEnded() { }
            public void onScanItem(int type, int resultCode, String introduction, String name, boolean scanCard, boolean first) {
                scanned.add(introduction);
            }
            public void onScanPackage() { }
            public void onScanPackageEnd() { events.add("packages done"); }
        });
        adapter.setScanType(0);
        // The asserts follow at once with no waiting, so the scan is expected to finish inside
        // this call.
        adapter.startScanPackages();

        // No error event may appear between begin and the end of the package pass.
        assertEquals("[begin, packages done]", events.toString());
        assertTrue(scanned.toString(), scanned.contains("/data/app/com.example.clean/base.apk"));
        // A clean package leaves the virus vector empty.
        assertTrue(adapter.getVirusVector().isEmpty());
        // The scanned package is queued for the cloud check by package name.
        assertTrue(adapter.getCloudApkInfoList().stream().anyMatch(apk -> apk.getPkgName().equals("com.example.clean")));
    }
}
