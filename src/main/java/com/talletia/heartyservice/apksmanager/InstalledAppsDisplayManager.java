/*
 * Builds the list of packages shown for management and picks those among them that look unused for
 * 15 days. getDisplayPkg merges third-party packages, then system packages, from the
 * InstalledPackages cache, drops those PkgDisplayFilter rejects, and keeps the merged list in a
 * one-second, weakly held cache so quick repeated calls reuse it. getRecentNotUsedApp takes that
 * list and removes the packages returned by AppActionDBHelper.getNotUsedApps. It keeps the rest
 * only if both their last update and first install, read fresh from PackageManager, are at least
 * 15 days old.
 */
package com.talletia.heartyservice.apksmanager;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.talletia.heartyservice.appaction.AppActionDBHelper;
import com.talletia.heartyservice.common.cache.InstalledPackages;
import com.talletia.heartyservice.common.utils.StringUtils;
import com.talletia.heartyservice.main.HeartyServiceApp;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class InstalledAppsDisplayManager {
    private static final String TAG = "InstalledAppsDisplayManager";
    /**
     * Window used both for the AppActionDBHelper query and for the install and update age tests:
     * 15 × 24 × 3600 × 1000 = 1,296,000,000 ms.
     */
    private static final long TIME_DELTA_15_DAYS = TimeUnit.DAYS.toMillis(15);
    /**
     * Package names hidden from display whatever their flags; PkgDisplayFilter matches each
     * candidate's packageName against this array.
     */
    private static final String[] FILTER_PACKAGE = new String[] {
            "com.appwoo.txtw.activity",
            // 通讯录包名
            "com.android.contacts",
            "com.android.mms",
            // 设置包名
            "com.android.settings",
            "com.talletia.input",
            "com.talletia.heartyservice",
            // 下载管理
            "com.android.providers.downloads",
            // 备份程序
            "com.talletia.backup.mmi",
            // 相册
            "com.android.gallery3d",
            // 相机
            "talletia.com.cn.camera",
            // 文件管理
            "talletia.com.cn.filer",
            // 搜索
            "com.android.quicksearchbox",
            // sim卡应用
            "com.android.stk",
            // 进程管理
            "talletia.com.cn.taskmanager",
            "com.android.mipop",
            // 视频播放器
            "com.talletia.videoplayer",
            "talletia.com.cn.gallery3d",
            "com.android.screen",
            "com.talletia.lqsoft.launcher",
            "talletia.com.cn.alarmclock"
    };
    /**
     * Expiry is 1000 ms, so repeated calls rebuild the merged list at most about once a second, or
     * sooner if the weakly held list has already been garbage collected.
     */
    private static ExpireCache<List<PackageInfo>> unInstallablePkgCache = new ExpireCache<List<PackageInfo>>(1000);

    /**
     * Returns the same array instance that PkgDisplayFilter reads, not a copy, so writes to it
     * change what gets filtered.
     */
    public static String[] getFilterPackage() {
        return FILTER_PACKAGE;
    }

    /**
     * 获取显示的包名
     * 
     * @return
     */
    public static List<PackageInfo> getDisplayPkg() {
        return getUnInstallablePkg();
    }

    /**
     * The cached list instance is returned as is, so every caller within the one-second window
     * gets the same list object.
     */
    private static List<PackageInfo> getUnInstallablePkg() {
        List<PackageInfo> cached = unInstallablePkgCache.get();
        if (cached != null) {
            return cached;
        }

        List<PackageInfo> pkgList = new ArrayList<PackageInfo>();
        PkgDisplayFilter pkgFilter = new PkgDisplayFilter();
        // Third-party packages are added before system ones, each group in its map's iteration
        // order; a null map contributes nothing.
        loadFromMap(InstalledPackages.getInstance().getThirdPartPackages(), pkgList, pkgFilter);
        loadFromMap(InstalledPackages.getInstance().getSystemPackages(), pkgList, pkgFilter);

        // An empty list is cached too, and get returns it because only a null reference counts as
        // a miss.
        unInstallablePkgCache.set(pkgList);

        return pkgList;
    }

    private static void loadFromMap(Map<String, PackageInfo> appMap, List<PackageInfo> result,
            PkgDisplayFilter displayFilter) {
        if (appMap == null)
            return;
        Set<Map.Entry<String, PackageInfo>> set = appMap.entrySet();
        for (Map.Entry<String, PackageInfo> entry : set) {
            PackageInfo pInfo = entry.getValue();
            // filter returns true for packages to hide, so only entries for which it returns false
            // are kept.
            if (!displayFilter.filter(pInfo)) {
                result.add(pInfo);
            }
        }
    }

    /**
     * Puts the package names from AppActionDBHelper.getNotUsedApps (15-day window, flag true) into
     * a set for fast lookup; returns null, not an empty set, when that list is null or empty.
     */
    public static Set<String> getRecentUsedApp() {
        List<String> pkgList = AppActionDBHelper.getNotUsedApps(HeartyServiceApp.getContext(), TIME_DELTA_15_DAYS, true);
        Set<String> pkgSet = null;
        if (pkgList != null && pkgList.size() > 0) {
            pkgSet = new HashSet<String>(pkgList);
        }
        return pkgSet;
    }

    /**
     * 15天未安装未更新
     * 
     * @return
     */
    public static List<String> getRecentNotUsedApp() {
        Set<String> recentUseSet = getRecentUsedApp();
        
        List<String> result = null;

        // A null set yields an immutable empty list rather than every displayed package.
        if (recentUseSet == null) {
            result = Collections.emptyList();
        } else {
            result = new ArrayList<String>();
            List<PackageInfo> pkgList = null;
            // If anything throws partway through the loop, the packages collected so far are still
            // returned.
            try {
                pkgList = getDisplayPkg();
                for (PackageInfo pi : pkgList) {
                    if (!recentUseSet.contains(pi.packageName)) {
                        // Both ages must reach 15 days: a package installed 20 days ago but
                        // updated 3 days ago fails the update test and is only logged. A timestamp
                        // that could not be read is -1, so its age always passes the test.
                        if ((System.currentTimeMillis() - getLastUpdateTime(pi.packageName)) >= TIME_DELTA_15_DAYS
                                && (System.currentTimeMillis() - getFirstInstallTime(pi.packageName)) >= TIME_DELTA_15_DAYS) {
                            result.add(pi.packageName);
                        } else {
                            Log.d(TAG, "Package " + pi.packageName + " maybe new installed.");
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    private static long getLastUpdateTime(String pkg) {
        // Stays -1 when getPackageInfo throws, for example with NameNotFoundException for a
        // package no longer installed.
        long result = -1;
        PackageManager packageManager = HeartyServiceApp.getDefault().getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(pkg, 0);
            result = packageInfo.lastUpdateTime;
        } catch (Exception e) {
            /* ignore it */
        }
        // The formatter only builds the debug log line and has no effect on the returned value.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Log.d(TAG, "package " + pkg + ",last update time is " + sdf.format(new Date(result)));
        return result;
    }

    private static long getFirstInstallTime(String pkg) {
        // Same lookup as getLastUpdateTime but reads firstInstallTime, again returning -1 on
        // failure.
        long result = -1;
        PackageManager packageManager = HeartyServiceApp.getDefault().getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(pkg, 0);
            result = packageInfo.firstInstallTime;
        } catch (Exception e) {
            /* ignore it */
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Log.d(TAG, "package " + pkg + ",first install time is " + sdf.format(new Date(result)));
        return result;
    }

    /**
     * filter returns true when a package should be hidden: a null entry, a name matched in
     * FILTER_PACKAGE, or a system app that has not been updated. Because && binds tighter than ||,
     * updated system apps (both flags set) and all non-system apps pass the flag test.
     */
    public static class PkgDisplayFilter {
        public boolean filter(PackageInfo pi) {
            return pi == null || StringUtils.stringEquals(pi.packageName, FILTER_PACKAGE)
                    // 未更新过的系统程序，过滤
                    || (pi.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0
                    && (pi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
        }
    }

    /**
     * Holds one value through a WeakReference for a fixed number of milliseconds after set.
     * lastUpdateTime starts at 0, so get returns null before the first set.
     */
    private static class ExpireCache<E> {
        private long lastUpdateTime;
        private WeakReference<E> cache;
        private long expiredTime;

        ExpireCache(long expiredTime) {
            this.expiredTime = expiredTime;
        }

        E get() {
            // Example with expiry 1000: after set at t, get at t+800 returns the value, while get
            // at t+1500 drops the reference and returns null; exactly 1000 ms still counts as
            // fresh.
            if ((System.currentTimeMillis() - lastUpdateTime) > expiredTime) {
                cache = null;
            }
            return (cache == null) ? null : cache.get();
        }

        void set(E obj) {
            cache = new WeakReference<E>(obj);
            lastUpdateTime = System.currentTimeMillis();
        }
    }
}
