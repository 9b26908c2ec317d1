package com.talletia.heartyservice.speedup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.storage.StorageManager;

import com.talletia.heartyservice.common.datatype.AppFileInfo;
import com.talletia.heartyservice.common.datatype.AutoRunAppInfo;
import com.talletia.heartyservice.common.datatype.SysGarbageFileInfo;

import com.talletia.heartyservice.common.datatype.RunningProcessInfo;
import com.talletia.heartyservice.strategy.UserStrategyProviderSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.StorageVolumeBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = com.talletia.heartyservice.main.UiProcessApp.class)
public class SpeedUpServiceTest {
    private static final String GAME = "com.example.game";
    private static final String KEEP = "com.example.keep";

    private final List<Integer> results = new ArrayList<Integer>();

    public static void waitUntil(java.util.concurrent.Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 250 && !done.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.call());
    }

    /** Makes each package a launcher app with a running process, as the speed-up list needs. */
    public static void runLauncherApps(String... packages) {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<ActivityManager.RunningAppProcessInfo>();
        int pid = 1001;
        for (String pkg : packages) {
            ResolveInfo ri = new ResolveInfo();
            ri.activityInfo = new ActivityInfo();
            ri.activityInfo.packageName = pkg;
            ri.activityInfo.name = pkg + ".Main";
            ri.activityInfo.applicationInfo = new ApplicationInfo();
            ri.activityInfo.applicationInfo.packageName = pkg;
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(launcher, ri);
            processes.add(new ActivityManager.RunningAppProcessInfo(pkg, pid++, new String[] { pkg }));
        }
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(processes);
        SpeedupSettingUtils.mRemoveProtection = false;
        SpeedupSettingUtils.stopScanOrClean = false;
    }

    public static int checkedState(String pkg) {
        for (RunningProcessInfo info : SpeedupSettingUtils.getRunningProcessInfoList()) {
            if (pkg.equals(info.packageName)) {
                return info.is_checked;
            }
        }
        return -99;
    }

    @Test
    public void listsRunningAppsAndStopsTheCheckedOnesButNotTheProtected() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        runLauncherApps(GAME, KEEP);
        ContentValues keep = new ContentValues();
        keep.put("pkg_name", KEEP);
        keep.put("allow_killed", 0);
        app.getContentResolver().insert(UserStrategyProviderSettings.UserStrategy.CONTENT_URI, keep);

        SpeedUpService service = Robolectric.buildService(SpeedUpService.class).create().get();
        ISpeedUpService binder = ISpeedUpService.Stub.asInterface(service.onBind(new Intent()));
        binder.registerCallBack(new SpeedUpCallbackAdapter() {
            @Override
            public void UpdateRunningProcessList(List<RunningProcessInfo> list, long freeMemory, int what) {
                results.add(what);
            }
        });

        binder.listRunningProcess();
        waitUntil(() -> results.contains(SpeedUpService.RESULT_LIST_PROCESS));
        assertEquals(1, checkedState(GAME));
        assertEquals(-99, checkedState(KEEP)); // protected apps are left out of the list

        binder.closeRunningProcess(null);
        waitUntil(() -> results.contains(SpeedUpService.RESULT_CLOSE_PROCESS));
        assertEquals(-99, checkedState(GAME));
    }

    /** The background junk service starts its first scans as it binds, with no one to pass the results to. */
    @Test
    public void theJunkServiceTakesTheFirstJunkScanItStartsAsItBinds() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SpeedUpService speedUp = Robolectric.buildService(SpeedUpService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SpeedUpService.class),
                speedUp.onBind(new Intent()));
        ServiceController<BackgroundJunkService> junk = Robolectric.buildService(BackgroundJunkService.class).create();
        final boolean[] steps = ReflectionHelpers.getField(junk.get(), "currentState");
        waitUntil(() -> steps[7]); // the first junk scan has ended
        junk.destroy();
    }

    private static AppFileInfo find(List<AppFileInfo> list, File file) {
        for (AppFileInfo info : new ArrayList<AppFileInfo>(list)) {
            if (file.getPath().equals(info.path)) {
                return info;
            }
        }
        return null;
    }

    @Test
    public void junkScanFindsLogEmptyTempAndBigFilesAndCleansTheChosenOnes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File sd = new File(app.getCacheDir(), "sd");
        File log = new File(sd, "app/logs/run.log");
        File empty = new File(sd, "empty");
        File tmp = new File(sd, "app/cache.tmp");
        File big = new File(sd, "app/movie.bin");
        log.getParentFile().mkdirs();
        empty.mkdirs();
        new FileOutputStream(log).close();
        new FileOutputStream(tmp).close();
        RandomAccessFile bigFile = new RandomAccessFile(big, "rw");
        bigFile.setLength(11L << 20);
        bigFile.close();
        shadowOf(app.getSystemService(StorageManager.class)).addStorageVolume(new StorageVolumeBuilder(
                "internal", sd, "internal", android.os.Process.myUserHandle(), Environment.MEDIA_MOUNTED)
                .setIsRemovable(false).build());
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(sd)));
        shadowOf(Looper.getMainLooper()).idle();
        SpeedupSettingUtils.stopScanOrClean = false;

        final boolean[] scanned = { false };
        SpeedUpService service = Robolectric.buildService(SpeedUpService.class).create().get();
        ISpeedUpService binder = ISpeedUpService.Stub.asInterface(service.onBind(new Intent()));
        binder.registerCallBack(new SpeedUpCallbackAdapter() {
            @Override
            public void UpdateSysGarbageFile(List<SysGarbageFileInfo> list) {
                scanned[0] = true;
            }
        });
        binder.listSysGarbage();
        waitUntil(() -> scanned[0]);
        AppFileInfo logInfo = find(SpeedupSettingUtils.getSysGarbage_applogfile(), log);
        AppFileInfo bigInfo = find(SpeedupSettingUtils.getSysGarbage_bigfile(), big);
        assertNotNull(logInfo);
        assertNotNull(bigInfo);
        assertNotNull(find(SpeedupSettingUtils.getSysGarbage_blankfile(), empty));
        assertNotNull(find(SpeedupSettingUtils.getSysGarbage_tempfile(), tmp));

        binder.clearAppFile(Arrays.asList(logInfo, bigInfo));
        waitUntil(() -> find(SpeedupSettingUtils.getSysGarbage_bigfile(), big) == null);
        assertFalse(log.exists());
        assertFalse(big.exists());
        assertNull(find(SpeedupSettingUtils.getSysGarbage_applogfile(), log));
        assertTrue(tmp.exists());
    }

    @Test
    public void junkFilesSortTheSameWhateverOrderTheyCameIn() {
        AppFileInfo apk = junk(9, "com.example.apk", 5);
        AppFileInfo first = junk(0, "com.example.a", 10);
        AppFileInfo second = junk(0, "com.example.b", 1);
        List<AppFileInfo> one = new ArrayList<AppFileInfo>(Arrays.asList(apk, first, second));
        List<AppFileInfo> other = new ArrayList<AppFileInfo>(Arrays.asList(apk, second, first));
        java.util.Collections.sort(one);
        java.util.Collections.sort(other);
        assertEquals(one, other);
    }

    @Test
    public void scannedJunkReachesTheScreensWithItsFiles() {
        SysGarbageFileInfo found = new SysGarbageFileInfo();
        AppFileInfo big = junk(5, "", 11L << 20);
        big.path = "/sdcard/movie.bin";
        found.bigFileList.add(big);
        android.os.Parcel parcel = android.os.Parcel.obtain();
        found.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        SysGarbageFileInfo received = (SysGarbageFileInfo) SysGarbageFileInfo.CREATOR.createFromParcel(parcel);
        assertEquals(big.path, received.bigFileList.get(0).path);
    }

    private static AppFileInfo junk(int type, String packageName, long size) {
        AppFileInfo info = new AppFileInfo();
        info.type = type;
        info.packagename = packageName;
        info.fileSize = size;
        return info;
    }

    @Test
    public void listsAppsStartingAtBootAndSwitchesThemOffAndOnAgain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.packageName = GAME;
        ri.activityInfo.name = GAME + ".BootReceiver";
        ri.activityInfo.applicationInfo = new ApplicationInfo();
        ri.activityInfo.applicationInfo.packageName = GAME;
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_BOOT_COMPLETED), ri);

        final List<AutoRunAppInfo> listed = new ArrayList<AutoRunAppInfo>();
        SpeedUpService service = Robolectric.buildService(SpeedUpService.class).create().get();
        ISpeedUpService binder = ISpeedUpService.Stub.asInterface(service.onBind(new Intent()));
        binder.registerCallBack(new SpeedUpCallbackAdapter() {
            @Override
            public void UpdateAutoRunAppList(List<AutoRunAppInfo> list) {
                listed.addAll(list);
            }
        });
        binder.listAutoRunApp();
        waitUntil(() -> !listed.isEmpty());
        assertEquals(GAME, listed.get(0).packageName);
        assertEquals(1, listed.get(0).enable);

        binder.disableAutoRunApp(listed);
        final ComponentName receiver = new ComponentName(GAME, GAME + ".BootReceiver");
        waitUntil(() -> app.getPackageManager().getComponentEnabledSetting(receiver)
                == PackageManager.COMPONENT_ENABLED_STATE_DISABLED);

        binder.enableAutoRunApp(listed);
        waitUntil(() -> app.getPackageManager().getComponentEnabledSetting(receiver)
                == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT);
    }
}
