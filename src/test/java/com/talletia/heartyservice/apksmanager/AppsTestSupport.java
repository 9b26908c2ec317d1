package com.talletia.heartyservice.apksmanager;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageStats;
import android.os.UserHandle;
import android.os.storage.StorageManager;

import com.talletia.heartyservice.common.cache.InstalledPackages;
import com.talletia.heartyservice.common.utils.ZTEPrivacyManagerUtils;
import com.talletia.privacy.IZTEPrivacyManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Installed test apps, the privacy service and waiting on the app's background work. */
public final class AppsTestSupport {

    private AppsTestSupport() {
    }

    /** A third-party app whose code, data and cache take the given bytes, in the phone's storage statistics too. */
    public static void installApp(String pkg, long code, long data, long cache, String... permissions) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionName = "1.0";
        info.firstInstallTime = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(60);
        info.lastUpdateTime = info.firstInstallTime;
        info.requestedPermissions = permissions.length > 0 ? permissions : null;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.name = pkg;
        info.applicationInfo.enabled = true;
        info.applicationInfo.flags = ApplicationInfo.FLAG_INSTALLED;
        info.applicationInfo.sourceDir = "/data/app/" + pkg + "/base.apk";
        info.applicationInfo.uid = 10000 + Math.abs(pkg.hashCode() % 10000);
        PackageStats stats = new PackageStats(pkg);
        stats.codeSize = code;
        stats.dataSize = data;
        stats.cacheSize = cache;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addPackage(info, stats);
        StorageStats storage = new StorageStats();
        storage.codeBytes = code;
        storage.dataBytes = data + cache; // the phone counts the cache in the data
        storage.cacheBytes = cache;
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(StorageStatsManager.class)).addStorageStats(
                StorageManager.UUID_DEFAULT, pkg, UserHandle.getUserHandleForUid(info.applicationInfo.uid), storage);
        InstalledPackages.getInstance().resetPackages();
    }

    /** The device's privacy service, reporting the given security extension version. */
    public static IZTEPrivacyManager.Stub registerPrivacyService(final int version) {
        IZTEPrivacyManager.Stub service = new IZTEPrivacyManager.Stub() {
            @Override
            public int getSecurityExtentionVersion() {
                return version;
            }
        };
        ShadowServiceManager.addBinderService("privacy", IZTEPrivacyManager.class, service);
        ReflectionHelpers.setStaticField(ZTEPrivacyManagerUtils.class, "sPrivacyManager", null);
        ZTEPrivacyManagerUtils.init();
        return service;
    }

    /** Runs the main looper while background tasks work, until done holds (at most 10 s). */
    public static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        ShadowLooper.idleMainLooper();
        assertTrue(done.getAsBoolean());
    }

    /** The threads alive now, for joinAppThreads to tell the ones started later. */
    public static Set<Thread> liveThreads() {
        return new HashSet<Thread>(Thread.getAllStackTraces().keySet());
    }

    /**
     * Waits (at most 30 s) until no thread runs code of the classes whose names start with one of
     * code and no thread missing from before is still starting (no frame of its own yet), so that
     * what the app's threads wrote can be read once.
     */
    public static void joinAppThreads(Set<Thread> before, String... code) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        for (Thread busy = busyThread(before, code); busy != null; busy = busyThread(before, code)) {
            assertTrue("still running: " + busy, System.currentTimeMillis() < end);
            busy.join(10);
        }
    }

    /** A thread that runs code of the classes whose names start with one of code, or one missing from before still starting; null if none. */
    public static Thread busyThread(Set<Thread> before, String... code) {
        for (Map.Entry<Thread, StackTraceElement[]> live : Thread.getAllStackTraces().entrySet()) {
            StackTraceElement[] stack = live.getValue();
            // a thread just started may show no frame of its own code yet
            boolean busy = !before.contains(live.getKey()) && stack.length <= 1;
            for (StackTraceElement frame : stack) {
                for (String name : code) {
                    busy |= frame.getClassName().startsWith(name);
                }
            }
            if (busy && live.getKey() != Thread.currentThread()) {
                return live.getKey();
            }
        }
        return null;
    }
}
