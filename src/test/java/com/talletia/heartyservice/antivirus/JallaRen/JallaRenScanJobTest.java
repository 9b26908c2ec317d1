package com.talletia.heartyservice.antivirus.JallaRen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.jallaren.security.adapter.AntiVirusAdapter;
import com.talletia.heartyservice.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class JallaRenScanJobTest {

    @Test
    public void theServiceSchedulesItsDailyCheckAndAScanEndsWithAReportInTheLog() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildService(AntivirusService.class).create().startCommand(0, 1);
        int daily = 0;
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            Intent sent = alarm.operation == null ? null : shadowOf(alarm.operation).getSavedIntent();
            if (sent != null && sent.getComponent() != null
                    && AntivirusService.class.getName().equals(sent.getComponent().getClassName())
                    && shadowOf(alarm.operation).getRequestCode() == 0) {
                daily++;
            }
        }
        assertEquals(1, daily);

        AntiVirusAdapter.setOpenCloudScan(app, false);
        ZTEVirusScanningActivity scanning = Robolectric.buildActivity(ZTEVirusScanningActivity.class).setup().get();
        TextView title = (TextView) scanning.findViewById(R.id.exam_item_txt);
        String none = scanning.getString(R.string.there_is_no_vinus);
        for (int i = 0; i < 200 && !none.equals(title.getText().toString()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(none, title.getText().toString());
        assertEquals(1, AntiVirusAdapter.getAllScanResult(app).size());

        ZTEScanLogActivity log = Robolectric.buildActivity(ZTEScanLogActivity.class).setup().get();
        assertEquals(1, ((ListView) log.findViewById(R.id.scan_log_listView)).getAdapter().getCount());
        ZTEVirusScanActivity home = Robolectric.buildActivity(ZTEVirusScanActivity.class).setup().get();
        assertEquals(AntiVirusAdapter.getLastScanResult(app),
                ((TextView) home.findViewById(R.id.scan_result)).getText().toString());
        assertTrue(AntiVirusAdapter.getLastScanResult(app).startsWith(app.getString(R.string.quick_scan)));
        ZTEScanSettingActivity setting = Robolectric.buildActivity(ZTEScanSettingActivity.class).setup().get();
        assertEquals(1, ((ListView) setting.findViewById(R.id.listView)).getAdapter().getCount());
    }

    @Test
    public void theServiceStopsHearingClockChangesWhenItIsDestroyed() {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildService(AntivirusService.class).create().startCommand(0, 1).destroy();
        for (ShadowApplication.Wrapper receiver : shadowOf(app).getRegisteredReceivers()) {
            assertFalse(receiver.getIntentFilter().hasAction(Intent.ACTION_TIME_CHANGED));
        }
    }

    @Test
    public void theScannerScreenShowsTheLastScanTimeItRecorded() {
        Application app = RuntimeEnvironment.getApplication();
        AntiVirusAdapter.setLastScanTime(app, "2024-03-05 07:05");
        ZTEScannerActivity scanner = Robolectric.buildActivity(ZTEScannerActivity.class).setup().get();
        String shown = ((TextView) scanner.findViewById(R.id.scan_time_tip)).getText().toString()
                + ((TextView) scanner.findViewById(R.id.scan_time)).getText();
        assertEquals(app.getString(R.string.last_scan_time, "2024-03-05 07:05"), shown);
    }
}
