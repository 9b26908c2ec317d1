/*
 * Covers two sides of ScreenLockMonitorService's static state. First the service is created and a
 * screen-off broadcast is sent, and the test waits until the static offScreenTime is set to a
 * positive value. Then two AppUsedData entries are added to the static usedList and
 * ScreenLockMonitor is opened. Its list must hold both entries, with the 300 entry first.
 */
package com.talletia.heartyservice.floater;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.ListView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.apksmanager.AppsTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = com.talletia.heartyservice.main.UiProcessApp.class)
public class ScreenLockMonitorTest {

    /**
     * Installs the package with zero sizes and reads its PackageInfo back from the package
     * manager, so AppUsedData gets a real entry.
     */
    private static PackageInfo app(String pkg) throws Exception {
        AppsTestSupport.installApp(pkg, 0, 0, 0);
        return RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo(pkg, 0);
    }

    @Test
    public void screenOffIsRecordedAndTheScreenListsTheLargestUsersFirst() throws Exception {
        // Resetting to -1 keeps a value left over from another test from meeting the wait
        // condition below.
        ScreenLockMonitorService.offScreenTime = -1;
        Robolectric.buildService(ScreenLockMonitorService.class).create();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        AppsTestSupport.waitFor(() -> ScreenLockMonitorService.offScreenTime > 0);

        // Entries are added smallest first, so the screen has to reorder them to pass the check
        // below.
        ScreenLockMonitorService.usedList.add(new AppUsedData(100, app("com.example.mail")));
        ScreenLockMonitorService.usedList.add(new AppUsedData(300, app("com.example.game")));
        ListView list = Robolectric.buildActivity(ScreenLockMonitor.class).setup().get().findViewById(R.id.ListView01);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("com.example.game", ((AppUsedData) list.getAdapter().getItem(0)).usedPackageInfo.packageName);
    }
}
