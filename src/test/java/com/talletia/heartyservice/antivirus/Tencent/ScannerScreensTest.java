package com.talletia.heartyservice.antivirus.Tencent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.antivirus.VirusDBUtils;
import com.talletia.heartyservice.apksmanager.AppsTestSupport;
import com.talletia.heartyservice.common.datatype.VirusScanResult;
import com.talletia.heartyservice.porting.Tencent.PortingInterfaceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import pelmelix.common.module.qscanner.QScanResultEntity;

@RunWith(RobolectricTestRunner.class)
public class ScannerScreensTest {

    private static String waitForText(Activity screen, int viewId, String expected) throws InterruptedException {
        TextView view = (TextView) screen.findViewById(viewId);
        for (int i = 0; i < 200 && !expected.equals(view.getText().toString()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return view.getText().toString();
    }

    @Test
    public void theScannerScreenScansThePackagesAndEndsSafeAndTheLogListsAndCleansItsReport() throws Exception {
        for (String[] app : new String[][] {{"com.example.chess", "Chess Club"}, {"com.example.notes", "Field Notes"}}) {
            PackageInfo info = new PackageInfo();
            info.packageName = app[0];
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = app[0];
            info.applicationInfo.nonLocalizedLabel = app[1];
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
        long before = System.currentTimeMillis();
        ZTEScannerActivity scanner = Robolectric.buildActivity(ZTEScannerActivity.class).setup().get();
        String finished = scanner.getString(R.string.scan_finish);
        assertEquals(finished, waitForText(scanner, R.id.summary_tv, finished));
        assertEquals(scanner.getString(R.string.safe), ((TextView) scanner.findViewById(R.id.main_tv)).getText().toString());
        // the rows under Safe name the apps scanned
        ListView rows = (ListView) scanner.findViewById(R.id.slide_list_view);
        ArrayList<String> names = new ArrayList<String>();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            TextView name = (TextView) rows.getAdapter().getView(i, null, rows).findViewById(R.id.app_name);
            if (name != null) {
                names.add(name.getText().toString());
            }
        }
        assertTrue(names.containsAll(Arrays.asList("Chess Club", "Field Notes")));
        // the scan's end stored its report and the last-scan time
        long last = ConfigDao.getInstance().getLastScanTimeLong();
        assertTrue(last >= before && last <= System.currentTimeMillis());
        String date = ConfigDao.getInstance().getLastScanTimeStr();
        long minute = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(date).getTime();
        assertTrue(minute > before - 60000 && minute <= last);

        ZTEScanLogActivity log = Robolectric.buildActivity(ZTEScanLogActivity.class).setup().get();
        ListView reports = (ListView) log.findViewById(R.id.scan_log_listView);
        // newest first (the class's other scans may have stored theirs before)
        assertTrue(reports.getAdapter().getCount() >= 1);
        View row = reports.getAdapter().getView(0, null, reports);
        assertEquals(date, ((TextView) row.findViewById(R.id.buttom_text2)).getText().toString());
        // a quick scan (no mode extra) that found nothing
        assertEquals("Scan report. Quick scan: Safe", ((TextView) row.findViewById(R.id.up_text1)).getText().toString());
        Button clean = (Button) log.findViewById(R.id.clean_record);
        assertEquals(log.getString(R.string.clean_permission_record), clean.getText().toString());
        clean.performClick();
        assertEquals(0, reports.getAdapter().getCount());
        assertEquals(log.getString(R.string.zte_back), clean.getText().toString());
        clean.performClick();
        assertTrue(log.isFinishing());
    }

    @Test
    @Config(shadows = ScanStepGate.class)
    public void pausingHoldsTheScanUntilContinueRunsItToTheEnd() throws Exception {
        PackageInfo app = new PackageInfo();
        app.packageName = "com.example.app";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
        // the scan waits at its first app's step (ScanStepGate) until the test opens the gate
        ZTEScannerActivity scanner = Robolectric.buildActivity(ZTEScannerActivity.class).setup().get();
        for (int i = 0; i < 200 && !scanner.findViewById(R.string.virus_pause_scan).isEnabled(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        scanner.findViewById(R.string.virus_pause_scan).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(scanner.getString(R.string.virus_paused), ((TextView) scanner.findViewById(R.id.summary_tv)).getText().toString());
        assertEquals(scanner.getString(R.string.virus_restart_scan), ((TextView) scanner.findViewById(R.string.virus_pause_scan)).getText().toString());

        ScanStepGate.OPEN.countDown(); // the next app's turn now waits in the engine's pause
        for (int i = 0; i < 200 && !Arrays.toString(ScanStepGate.scanThread.getStackTrace()).contains("waitWhilePaused"); i++) {
            Thread.sleep(50);
        }
        assertTrue(Arrays.toString(ScanStepGate.scanThread.getStackTrace()).contains("waitWhilePaused"));
        scanner.findViewById(R.string.virus_pause_scan).performClick();
        String finished = scanner.getString(R.string.scan_finish);
        assertEquals(finished, waitForText(scanner, R.id.summary_tv, finished));
    }

    @Test
    public void aFullScanShowsEachPhasesTimeTakenInSecondsSinceTheScanBegan() throws Exception {
        // the second phase scans the APK files on the storage: two of them
        for (String name : new String[] {"chess.apk", "notes.apk"}) {
            new FileOutputStream(new File(Environment.getExternalStorageDirectory(), name)).close();
        }
        long before = System.currentTimeMillis();
        Activity host = Robolectric.setupActivity(Activity.class);
        host.getFragmentManager().beginTransaction().add(android.R.id.content, new ZTEVirueScanFragment()).commitNow();
        host.findViewById(R.id.overall_scan_btn).performClick();
        Set<Thread> threads = AppsTestSupport.liveThreads();
        ActivityController<ZTEVieusScanningActivity> controller = Robolectric.buildActivity(ZTEVieusScanningActivity.class,
                shadowOf(host).getNextStartedActivity()).create();
        ZTEVieusScanningActivity scanning = controller.get();
        // every text the scan's log shows, in turn: listened to from its creation, as the rest of its start
        // runs the looper with its clock on, so may show the texts its scan thread posts 35 ms ahead
        final List<String> shown = new ArrayList<String>();
        ((TextView) scanning.findViewById(R.id.content_shower)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            public void afterTextChanged(Editable s) { shown.add(s.toString()); }
        });
        controller.start().postCreate(null).resume().visible().topActivityResumed(true);
        // the scan thread ends after the APK files' phase; then its last texts are shown
        AppsTestSupport.joinAppThreads(threads, ZTEVieusScanningActivity.class.getName() + "$");
        ShadowLooper.idleMainLooper(35, TimeUnit.MILLISECONDS);
        String apks = String.format(scanning.getString(R.string.scan_sofetware_file_result), 2);
        long seconds = (System.currentTimeMillis() - before) / 1000;
        String end = shown.get(shown.size() - 1);
        assertTrue(end, end.startsWith(apks));
        // each phase's summary ends in its time taken; the first is the installed apps', the last both phases'
        Pattern pattern = Pattern.compile(String.format(scanning.getString(R.string.scan_used_time), "(\\d+)"));
        List<Long> taken = new ArrayList<Long>();
        for (String text : shown) {
            Matcher time = pattern.matcher(text);
            if (time.find()) {
                taken.add(Long.parseLong(time.group(1)));
            }
        }
        // in seconds since the start: a few, not the clock
        long installed = taken.get(0), both = taken.get(taken.size() - 1);
        assertTrue(installed + " " + both + " " + seconds, installed <= both && both <= seconds);
    }

    @Test
    public void aFullScansButtonTurnsToCompleteOnlyWhenItsLastPhaseEnded() throws Exception {
        Set<Thread> threads = AppsTestSupport.liveThreads();
        // no scan mode extra: a full scan, the installed apps' phase and then the APK files' phase
        ActivityController<ZTEVieusScanningActivity> controller = Robolectric.buildActivity(ZTEVieusScanningActivity.class).create();
        ZTEVieusScanningActivity scanning = controller.get();
        final List<String> labels = new ArrayList<String>();
        ((Button) scanning.findViewById(R.id.button_OnOff)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            public void afterTextChanged(Editable s) { labels.add(s.toString()); }
        });
        controller.start().postCreate(null).resume().visible();
        AppsTestSupport.joinAppThreads(threads, ZTEVieusScanningActivity.class.getName() + "$");
        ShadowLooper.idleMainLooper(35, TimeUnit.MILLISECONDS);
        String complete = scanning.getString(R.string.complete_lable);
        assertEquals(labels.toString(), 1, Collections.frequency(labels, complete));
        assertEquals(complete, labels.get(labels.size() - 1));
    }

    @Test
    public void theFragmentsScanRunsToItsResultAndAFlaggedApkRowCleansTheFileAndItsRecord() throws Exception {
        Activity host = Robolectric.setupActivity(Activity.class);
        host.getFragmentManager().beginTransaction().add(android.R.id.content, new ZTEVirueScanFragment()).commitNow();
        host.findViewById(R.id.quick_scan_btn).performClick();
        ZTEVieusScanningActivity scanning = Robolectric.buildActivity(ZTEVieusScanningActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        String none = scanning.getString(R.string.there_is_no_vinus);
        assertEquals(none, waitForText(scanning, R.id.exam_item_txt, none));

        // a find as the engine reports one (the stand-in flags nothing), recorded the way the screen records finds
        File apk = new File(scanning.getCacheDir(), "flagged.apk");
        new FileOutputStream(apk).close();
        QScanResultEntity found = new QScanResultEntity();
        found.packageName = "com.example.flagged";
        found.path = apk.getPath();
        found.apkType = QScanResultEntity.APK_TYPE_FILE;
        found.type = 3;
        ArrayList<VirusScanResult> recorded = new ArrayList<VirusScanResult>();
        recorded.add(new VirusScanResult());
        PortingInterfaceUtils.setVirusScanResultApkType(recorded.get(0), found);
        VirusDBUtils.insertAppInfoToTable(recorded, false);
        scanning.mResultList.add(new QScanRecordEntity(found, 0));

        ListView list = (ListView) scanning.findViewById(R.id.result_listView);
        list.getAdapter().getView(0, null, list).findViewById(R.id.item_del).performClick();
        assertFalse(apk.exists());
        assertEquals(0, list.getAdapter().getCount());
        assertTrue(VirusDBUtils.getDetectedNotSecurityAppList().isEmpty());
    }

    @Test
    public void theLogsButtonOffersToCleanAgainOnceAScanStoredAReportWhileItWasAway() {
        // the class's other scans may have stored reports before
        new QScanInfoDao(RuntimeEnvironment.getApplication()).removeAllReports();
        ActivityController<ZTEScanLogActivity> controller = Robolectric.buildActivity(ZTEScanLogActivity.class).setup();
        ZTEScanLogActivity log = controller.get();
        Button clean = (Button) log.findViewById(R.id.clean_record);
        assertEquals(log.getString(R.string.zte_back), clean.getText().toString());
        controller.pause().stop();
        QScanReportEntity report = new QScanReportEntity();
        report.mScanDate = "2024-03-05 07:05";
        new QScanInfoDao(log).insertReport(report);
        controller.restart().start().resume();
        assertEquals(1, ((ListView) log.findViewById(R.id.scan_log_listView)).getAdapter().getCount());
        assertEquals(log.getString(R.string.clean_permission_record), clean.getText().toString());
    }
}
