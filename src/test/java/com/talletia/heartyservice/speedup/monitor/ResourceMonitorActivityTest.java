package com.talletia.heartyservice.speedup.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talletia.heartyservice.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = com.talletia.heartyservice.main.UiProcessApp.class)
public class ResourceMonitorActivityTest {

    @Test
    public void monitorListsEachRunningAppWithItsPidAndPackage() {
        Application app = RuntimeEnvironment.getApplication();
        String[] packages = { "com.example.game", "com.example.chat" };
        List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<ActivityManager.RunningAppProcessInfo>();
        for (int i = 0; i < packages.length; i++) {
            PackageInfo info = new PackageInfo();
            info.packageName = packages[i];
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = packages[i];
            info.applicationInfo.processName = packages[i];
            shadowOf(app.getPackageManager()).installPackage(info);
            processes.add(new ActivityManager.RunningAppProcessInfo(packages[i], 4321 + i, new String[] { packages[i] }));
        }
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(processes);

        ResourceMonitorActivity activity = Robolectric.buildActivity(ResourceMonitorActivity.class).setup().get();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        ListView list = activity.findViewById(R.id.monitorListView);
        assertEquals(2, list.getAdapter().getCount());
        List<String> shown = new ArrayList<String>();
        for (int i = 0; i < 2; i++) {
            View row = list.getAdapter().getView(i, null, list);
            shown.add(((TextView) row.findViewById(R.id.pkgname)).getText().toString()
                    + " " + ((TextView) row.findViewById(R.id.process_id)).getText());
        }
        for (int i = 0; i < 2; i++) {
            String row = activity.getString(R.string.process_name, packages[i]) + " "
                    + activity.getString(R.string.process_pid, String.valueOf(4321 + i));
            assertTrue(shown.contains(row));
        }
    }

    @Test
    public void sortTappedBeforeTheFirstUpdateDoesNotCrashTheMonitor() {
        ResourceMonitorActivity activity = Robolectric.buildActivity(ResourceMonitorActivity.class).create().start().resume().get();
        activity.findViewById(R.id.process_free_mem).performClick();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        ListView list = activity.findViewById(R.id.monitorListView);
        assertTrue(list.getAdapter() != null);
    }
}
