package com.talletia.heartyservice.antivirus.Tencent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.widget.CompoundButton;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.antivirus.VirusDBUtils;
import com.talletia.heartyservice.common.datatype.VirusScanResult;
import com.talletia.heartyservice.common.utils.SettingUtils;
import com.talletia.heartyservice.main.UiProcessApp;
import com.talletia.heartyservice.porting.All.PortingLaunchingActivity;
import com.talletia.heartyservice.setting.SettingsScreensTest;
import com.talletia.heartyservice.setting.VirusScannerSetting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class VirusScanJobTest {

    private static String tip(ZTEVirusScanActivity scan) {
        return ((TextView) scan.findViewById(R.id.tip)).getText().toString();
    }

    private static void waitFor(ZTEVirusScanActivity scan, String tip) throws InterruptedException {
        for (int i = 0; i < 100 && !tip.equals(tip(scan)); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void virusScannerActionOpensTheScanWhichFindsNothingAndRecordsItsEnd() throws Exception {
        for (String pkg : new String[] {"com.example.mail", "com.example.maps"}) {
            PackageInfo app = new PackageInfo();
            app.packageName = pkg;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
        }
        // a record left of an app that is no longer installed
        VirusScanResult gone = new VirusScanResult();
        gone.pkgName = "com.example.gone";
        gone.resultCode = VirusScanResult.TYPE_VIRUS;
        gone.apkType = 0;
        ArrayList<VirusScanResult> stale = new ArrayList<VirusScanResult>();
        stale.add(gone);
        VirusDBUtils.insertAppInfoToTable(stale, false);
        long before = System.currentTimeMillis();
        Intent action = new Intent("com.talletia.heartyservice.intent.action.startActivity.VIRUS_SCANNER");
        PortingLaunchingActivity launcher = Robolectric.buildActivity(PortingLaunchingActivity.class, action).setup().get();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(ZTEVirusScanActivity.class.getName(), next.getComponent().getClassName());

        ZTEVirusScanActivity scan = Robolectric.buildActivity(ZTEVirusScanActivity.class, next).setup().get();
        waitFor(scan, scan.getString(R.string.safe));
        assertEquals(scan.getString(R.string.safe), tip(scan));
        long last = ConfigDao.getInstance().getLastScanTimeLong();
        assertTrue(last >= before && last <= System.currentTimeMillis());
        long minute = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(ConfigDao.getInstance().getLastScanTimeStr()).getTime();
        assertTrue(minute > last - 60000 && minute <= last);
        assertTrue(VirusDBUtils.getDetectedNotSecurityAppList().isEmpty());
    }

    @Test
    public void aRecordedThreatIsListedAndIgnoringItMakesTheScreenSafe() throws Exception {
        PackageInfo bad = new PackageInfo();
        bad.packageName = "com.example.bad";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(bad);
        VirusScanResult found = new VirusScanResult();
        found.pkgName = "com.example.bad";
        found.softName = "Bad";
        found.resultCode = VirusScanResult.TYPE_TROJAN;
        found.apkType = 0;
        ArrayList<VirusScanResult> list = new ArrayList<VirusScanResult>();
        list.add(found);
        VirusDBUtils.insertAppInfoToTable(list, true);
        assertEquals(1, VirusDBUtils.getDetectedNotSecurityAppList().size());
        Intent notice = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.talletia.heartyservice.intent.action.startActivity.APP_VIRUS_FIND", notice.getAction());

        Intent report = new Intent(RuntimeEnvironment.getApplication(), ZTEVirusScanActivity.class)
                .putParcelableArrayListExtra(AppVirusNotice.VIRUS_RESULT_LIST,
                        notice.<VirusScanResult>getParcelableArrayListExtra(AppVirusNotice.VIRUS_RESULT_LIST));
        ZTEVirusScanActivity scan = Robolectric.buildActivity(ZTEVirusScanActivity.class, report).setup().get();
        ListView listView = (ListView) scan.findViewById(R.id.list_view);
        assertEquals(1, listView.getAdapter().getCount());
        assertEquals(scan.getString(R.string.virus_find_title), tip(scan));

        listView.getAdapter().getView(0, null, listView).findViewById(R.id.delete_btn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(scan, scan.getString(R.string.safe));
        assertEquals(scan.getString(R.string.safe), tip(scan));
        assertTrue(VirusDBUtils.getDetectedNotSecurityAppList().isEmpty());
        assertEquals("com.example.bad", VirusDBUtils.getIgnoreList().get(0).pkgName);
    }

    @Test
    @Config(application = UiProcessApp.class)
    public void bothScannersMenusSettingsOpenTheVirusSettingsWhereTappedRowsAreStoredAndShown() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (String qualifiers : new String[] {"w320dp-h470dp", "w360dp-h640dp-xhdpi"}) {
            RuntimeEnvironment.setQualifiers(qualifiers);
            SettingUtils.getSettingSharedPreferences(app).edit().clear().commit();
            Intent action = new Intent("com.talletia.heartyservice.intent.action.startActivity.VIRUS_SCANNER");
            Intent next = shadowOf(Robolectric.buildActivity(PortingLaunchingActivity.class, action).setup().get()).getNextStartedActivity();
            // nothing starts the scanner by an action, so it opens by its class (as ScannerScreensTest does)
            Activity[] scanners = {Robolectric.buildActivity(ZTEVirusScanActivity.class, next).setup().get(),
                    Robolectric.buildActivity(ZTEScannerActivity.class).setup().get()};
            ResolveInfo found = null;
            Intent settings = null;
            for (Activity scanner : scanners) {
                scanner.onOptionsItemSelected(shadowOf(scanner).getOptionsMenu().findItem(R.id.action_settings));
                settings = shadowOf(scanner).getNextStartedActivityForResult().intent;
                found = app.getPackageManager().resolveActivity(settings, 0);
                assertEquals(VirusScannerSetting.class.getName(), found.activityInfo.name);
            }
            VirusScannerSetting screen = Robolectric.buildActivity(VirusScannerSetting.class,
                    settings.setClassName(app, found.activityInfo.name)).setup().get();
            CompoundButton cloud = (CompoundButton) screen.findViewById(R.id.virusCloudScanCheckBox);
            CompoundButton auto = (CompoundButton) screen.findViewById(R.id.updateDBAutoCheckBox);
            CompoundButton wifiOnly = (CompoundButton) screen.findViewById(R.id.autoUpdateOnlyWifiCheckBox);
            assertTrue(cloud.isChecked() && auto.isChecked() && wifiOnly.isChecked());
            SettingsScreensTest.tap(screen, screen.findViewById(R.id.virusCloudScanSetting));
            assertFalse(SettingUtils.getBooleanSetting(app, "virus_cloud_scan_enable", true));
            assertFalse(cloud.isChecked());
            SettingsScreensTest.tap(screen, screen.findViewById(R.id.updateDBAutoSetting));
            assertFalse(SettingUtils.getBooleanSetting(app, "virusdb_auto_update_enable", true));
            assertFalse(auto.isChecked() || wifiOnly.isEnabled());
            // the Wi-Fi-only row is off while auto-update is: its tap changes nothing, and its stored choice is kept
            SettingsScreensTest.tap(screen, screen.findViewById(R.id.autoUpdateOnlyWifiSetting));
            assertTrue(wifiOnly.isChecked());
            assertTrue(SettingUtils.getBooleanSetting(app, "virusdb_auto_update_only_wifi", false));
        }
    }
}
