/*
 * Checks that the monitor service reports running apps and memory once started, and stops
 * reporting once paused. An installed package with one running process and fixed memory figures
 * are set up in the fake system services. A listener records each update. No application class is
 * configured here, unlike the other tests.
 */
package com.talletia.heartyservice.speedup.monitor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EmmageeServiceTest {

    @Test
    public void reportsRunningAppsAndMemoryUntilPaused() {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo game = new PackageInfo();
        game.packageName = "com.example.game";
        game.applicationInfo = new ApplicationInfo();
        game.applicationInfo.packageName = game.packageName;
        // The process name is set to the package name, so the running process can be matched to
        // the installed package.
        game.applicationInfo.processName = game.packageName;
        shadowOf(app.getPackageManager()).installPackage(game);
        ActivityManager am = app.getSystemService(ActivityManager.class);
        shadowOf(am).setProcesses(Collections.singletonList(
                new ActivityManager.RunningAppProcessInfo(game.packageName, 4321, new String[] { game.packageName })));
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        // Total is 8 MiB (8,388,608 bytes) and available is 3 MiB (3,145,728 bytes), which leaves
        // 5 MiB used.
        memoryInfo.totalMem = 8L << 20;
        memoryInfo.availMem = 3L << 20;
        shadowOf(am).setMemoryInfo(memoryInfo);

        final List<String> packages = new ArrayList<String>();
        final long[] memory = new long[2];
        EmmageeService service = Robolectric.buildService(EmmageeService.class).create().get();
        service.setOnMonitorListener(new OnMonitorCallback() {
            @Override
            public void onMonitorUpdate(Collection<Programe> runningPrograme) {
                for (Programe programe : runningPrograme) {
                    packages.add(programe.getPackageName());
                }
            }

            @Override
            public void onMonitorCpuUpdate(String cpuUsage, String flag) {
            }

            @Override
            public void onMonitorMemoryUpdate(long used, long available) {
                memory[0] = used;
                memory[1] = available;
            }
        });
        service.startMonitor();
        // idle runs only tasks that are already due, so exactly one report arrives and the list
        // holds one package.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList(game.packageName), packages);
        // Used is reported as 5L << 10 = 5,120, which is the 5,242,880 used bytes divided by
        // 1,024, so values arrive in KiB; available becomes 3,072 in the same way.
        assertEquals(5L << 10, memory[0]);
        assertEquals(3L << 10, memory[1]);

        service.setServiceStopTemp(true);
        // After the pause, 5 s of looper time pass with no new package update, so the list stays
        // at one entry.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(1, packages.size());
    }
}
