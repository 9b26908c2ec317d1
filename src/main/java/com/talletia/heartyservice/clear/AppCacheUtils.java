/*
 * Scans installed packages on a background thread and reports a size for each through hooks that
 * subclasses override. doInBackground builds the package list, which can be narrowed to rarely
 * used apps, and drops excluded names and unselected categories. It then measures each remaining
 * package. On API 25 and below it blocks on an asynchronous getPackageSizeInfo callback; on later
 * versions it queries StorageStatsManager. Subclasses get onScanPackage, onScanProgress and
 * onFound during the scan and onFinish at the end, and cancelScan wakes a blocked wait so the loop
 * can stop.
 */
package com.talletia.heartyservice.clear;

import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.AsyncTask;
import android.os.Build;
import android.os.RemoteException;
import android.os.storage.StorageManager;
import android.text.TextUtils;
import android.util.Log;

import com.talletia.heartyservice.apksmanager.InstalledAppsDisplayManager;
import com.talletia.heartyservice.common.utils.StringUtils;
import com.talletia.heartyservice.main.HeartyServiceApp;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class AppCacheUtils {
    private static final String TAG = "AppCacheUtils";
    
    /**
     * Upper bound on how long one package's size callback is awaited; with WAIT_TIME_INCR at 10 s
     * the loop waits at most 6 times before giving up.
     */
    public static final long MAX_WAIT_TIME = 60 * 1000;
    public static final long WAIT_TIME_INCR = 10 * 1000;

    /**
     * Thrown when a size callback never arrives; the catch in doInBackground logs it and ends the
     * scan, so later packages are not measured but onFinish still runs.
     */
    private static class GetSizeTimeoutException extends Exception {
        GetSizeTimeoutException(String msg){
            super(msg);
        }
    }
    /**
     * Callers set mScanType, mSystemFlag, mMinCacheSize and mExceptFilter before execute; the
     * returned map is the same mAppCacheMap that is passed to onFinish.
     */
    public static class ListTask extends AsyncTask<Void, Object, Map<String, Long>> {
        /**
         * 扫描缓存文件
         */
        public static final int SCAN_CACHE = 0;
        /**
         * Makes the observer add code and data size to the cache size instead of external cache;
         * only the observer path reads it.
         */
        public static final int SCAN_SIZE = 1;
        /**
         * 只立即系统级应用
         */
        public static final int ONLY_SYSTEM_APP                  = 1;
        /**
         * 更新后的系统应用
         */
        public static final int SYSTEM_UPDATE_APP                = 1 << 1;
        /**
         * 第三方应用
         */
        public static final int THIRD_PARTY_APP                  = 1 << 2;
        /**
         * 不常用应用
         */
        public static final int NOT_COMMONLY_USED                = 1 << 3;
        /**
         * scan all installed apps
         */
        public static final int ALL_APP = ONLY_SYSTEM_APP | SYSTEM_UPDATE_APP | THIRD_PARTY_APP;

        /**
         * Filled only from observer callbacks, so on API 26 and above it stays empty and sizes
         * reach callers only through onFound.
         */
        private Map<String, Long> mAppCacheMap = new HashMap<>();
        /**
         * Observer currently being waited on, kept so cancelScan can notify its monitor.
         */
        private PackageStatsObserver mCurPackageStatsObserver = null;
        // 获取缓存最小阈值
        public long mMinCacheSize = 0;
        private StorageManager sm = null;
        private StorageStatsManager stats = null;

        // Packages skipped by the scan.
        public String[] mExceptFilter = {
            "com.talletia.heartyservice",
        };

        /**
         * SCAN_CACHE or SCAN_SIZE; decides which PackageStats fields the observer sums.
         */
        public int mScanType = SCAN_CACHE;

        /**
         * Bit set of the category constants; ALL_APP (1|2|4 = 7) turns off category filtering, and
         * adding NOT_COMMONLY_USED (8) first narrows the list to rarely used apps.
         */
        public int mSystemFlag = ALL_APP;

        /**
         * Receives the asynchronous size result and locks itself, so the callback body cannot run
         * until the scanning thread releases the monitor in wait().
         */
        class PackageStatsObserver extends IPackageStatsObserver.Stub {
            private boolean doneFlag = false;

            @Override
            public void onGetStatsCompleted(PackageStats pStats, boolean succeeded)
                    throws RemoteException {
                synchronized (this) {
                    long size = 0;
                    // Set before the size check so a package below the threshold still counts as
                    // done and does not trigger the timeout.
                    doneFlag = true;
                    // Negative fields are skipped; e.g. cache 4096 and external cache -1 give 4096
                    // in cache mode.
                    if (pStats.cacheSize > 0) {
                        size += pStats.cacheSize;
                    }
                    if (mScanType == SCAN_SIZE) {
                        //Total App Size
                        if (pStats.codeSize > 0) {
                            size += pStats.codeSize;
                        }
                        //userData
                        if (pStats.dataSize > 0) {
                            size += pStats.dataSize;
                        }
                    } else {
                        if (pStats.externalCacheSize > 0) {
                            size += pStats.externalCacheSize;
                        }
                    }

                    // Strictly above the threshold: with mMinCacheSize 0, a package with no bytes
                    // is neither stored nor reported.
                    if (size > mMinCacheSize && !TextUtils.isEmpty(pStats.packageName)) {
                        mAppCacheMap.put(pStats.packageName, size);
                        onFound(pStats.packageName, size);
                    }
                     // Wakes the scanning thread blocked in observer.wait.
                     notifyAll();
                }
            }

            public boolean isDone() {
                return doneFlag;
            }
        }

        protected void onFound(String pkg, long size) {

        }

        protected void onScanProgress(int progress) {
        }

        protected void onScanPackage(String pkg) {
        }

        protected void onFinish(Map<String, Long> appCacheMap) {
        }

        /**
         * cancel(true) sets isCancelled, and notifying the current observer ends its wait early,
         * so the loop sees the flag instead of sleeping out the 10 s slice.
         */
        public void cancelScan() {
            cancel(true);
            if (mCurPackageStatsObserver != null) {
                synchronized (mCurPackageStatsObserver) {
                    mCurPackageStatsObserver.notifyAll();
                }
            }

        }
        
        /**
         * Returns -1 when the package is not found.
         */
        private int getUid(String pakName, PackageManager packageManager) {
            try {
                ApplicationInfo ai = packageManager.getApplicationInfo(pakName, PackageManager.GET_META_DATA);
                return ai.uid;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            return -1;
        }
        @Override
        protected Map<String, Long> doInBackground(Void... params) {
            // The lowest priority keeps the scan from competing with the UI thread.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_LOWEST);
            PackageManager packageManager = HeartyServiceApp.getApplication().getPackageManager();
            sm = (StorageManager) HeartyServiceApp.getApplication().getSystemService(Context.STORAGE_SERVICE);
            stats = (StorageStatsManager)HeartyServiceApp.getApplication().getSystemService(Context.STORAGE_STATS_SERVICE);
            Log.i(TAG, "doInBackground begin");
            try {
                List<PackageInfo> infos = new ArrayList<PackageInfo>();
                List<PackageInfo> tempInfos = packageManager.getInstalledPackages(0);
                // Keeps installed packages whose names match a non-empty entry of the rarely used
                // list, ignoring case; the break adds each package at most once, and the order
                // follows the installed list.
                if ((mSystemFlag & NOT_COMMONLY_USED) != 0) {
                    List<String> notCommonlyUsedList = InstalledAppsDisplayManager.getRecentNotUsedApp();
                    
                    for (PackageInfo pkgInfo : tempInfos) {
                        for(String pkg : notCommonlyUsedList) {
                            if (!TextUtils.isEmpty(pkg) && pkg.equalsIgnoreCase(pkgInfo.packageName)) {
                                infos.add(pkgInfo);
                                break;
                            }
                        }
                    }
                } else {
                    infos = tempInfos;
                }
                
                Log.e(TAG,"infos-->" + infos.size());

                onScanProgress(0);
                int scanned = 0;
                int size = infos.size();
                for (PackageInfo info : infos) {
                    scanned++;
                    // Progress also counts skipped packages; e.g. the 3rd of 8 reports 3*100/8 =
                    // 37. The body never runs on an empty list, so size is nonzero here.
                    onScanProgress(scanned * 100 / size);
                    if (StringUtils.stringEquals(info.applicationInfo.packageName, mExceptFilter)) {
                        continue;
                    }
                    // Updated system apps are tested first because they also carry FLAG_SYSTEM; a
                    // package with no ApplicationInfo is skipped.
                    if (mSystemFlag != ALL_APP) {
                        ApplicationInfo aInfo = info.applicationInfo;
                        if (aInfo != null) {
                            if ((aInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
                                if ((mSystemFlag & SYSTEM_UPDATE_APP) == 0) {
                                    continue;
                                }
                            } else if ((aInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                                if ((mSystemFlag & ONLY_SYSTEM_APP) == 0) {
                                    continue;
                                }
                            } else {
                                if ((mSystemFlag & THIRD_PARTY_APP) == 0) {
                                    continue;
                                }
                            }
                        } else {
                            continue;
                        }
                    }
                    
                    onScanPackage(info.applicationInfo.packageName);

                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
                        PackageStatsObserver observer = new PackageStatsObserver();
                        mCurPackageStatsObserver = observer;
                            // The size request is issued while holding the observer's lock, so the
                            // callback blocks until wait() releases it, and its notifyAll cannot
                            // be missed.
                            synchronized (observer) {
                            if (isCancelled()) {
                                break;
                            }

                            packageManager.getPackageSizeInfo(info.applicationInfo.packageName, observer);
                            long waitTime = 0;
                            // Each wait lasts up to WAIT_TIME_INCR, and waitTime grows by the full
                            // slice even when woken early, so at most 6 waits happen.
                            while (!observer.isDone()
                                    && waitTime < MAX_WAIT_TIME
                                    && !isCancelled()) {
                                observer.wait(WAIT_TIME_INCR);
                                waitTime += WAIT_TIME_INCR;
                            }

                            if (isCancelled()) {
                                break;
                            }

                            // Reached only after the full wait budget passes with no callback.
                            if (!observer.isDone()) {
                                throw new GetSizeTimeoutException(
                                        "Timed out waiting for PackageStatsObserver.onGetStatsCompleted");
                            }
                        }
                    } else {
                        File file = HeartyServiceApp.getDefault().getFilesDir();
                        // getUuidForPath is called by reflection to get the storage volume UUID of
                        // the app's files directory, which queryStatsForUid needs.
                        Method method = StorageManager.class.getMethod("getUuidForPath", new Class[]{File.class});
                        UUID uuid = (UUID)method.invoke(sm, new Object[]{file});
                        int ID = getUid(info.applicationInfo.packageName, packageManager);
                        StorageStats storageStats = stats.queryStatsForUid(uuid, ID);
                        // On this path the value is app + data bytes (data already includes
                        // cache), whatever mScanType is.
                        long bytes = storageStats.getAppBytes() + storageStats.getDataBytes();
                        Log.d(TAG, "onFound1, bytes=" + bytes);
                        // Reported only through onFound; this path never writes mAppCacheMap or
                        // applies mMinCacheSize.
                        onFound(info.applicationInfo.packageName, bytes);

                    }
                }
            } catch (Exception e) {
                // Any failure, including the timeout or a reflection error, ends the loop here;
                // onFinish still runs with whatever was collected.
                Log.e(TAG, "", e);
            }
            onFinish(mAppCacheMap);

            Log.i(TAG, "doInBackground end");

            return mAppCacheMap;
        }
    }

}
