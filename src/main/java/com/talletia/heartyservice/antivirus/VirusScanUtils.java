/*
 * Picks which installed packages should go to the virus-scan service and starts it with an
 * explicit intent carrying their names under "scanList". Network recovery triggers a full scan of
 * third-party packages when no full-scan time is stored or the last one is over three days old.
 * Otherwise it rescans virustable rows whose cloud, apkType and resultCode are all 0. Service
 * start schedules a pool task an hour later that rescans non-system apps whose stored record is
 * missing or stale, then calls AppUtils.frozenMaliceApp. The persisted timestamp and the virus
 * database are the state shared between these paths.
 */
package com.talletia.heartyservice.antivirus;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.talletia.heartyservice.common.cache.InstalledPackages;
import com.talletia.heartyservice.common.datatype.VirusScanResult;
import com.talletia.heartyservice.common.utils.AppUtils;
import com.talletia.heartyservice.common.utils.SettingUtils;
import com.talletia.heartyservice.common.utils.ThreadPoolUtil;
import com.talletia.heartyservice.floater.NetworkUtil;
import com.talletia.heartyservice.main.HeartyServiceApp;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class VirusScanUtils {
    private static final String VIRUS_SCAN_ACTION = "com.talletia.heartyservice.intent.action.startService.VIRUSSCAN";
    private static final String LAST_CLOUD_SCAN_ALL_APP_TIME = "lastCloudScannAllTime";
    /**
     * Three days, which is 259,200,000 ms.
     */
    private static final long CLOUD_SCAN_ALL_INTERVAL = TimeUnit.DAYS.toMillis(3);//云查杀全部app的间隔

    public static void startScanService(List<String> list) {
        Intent osIntent = new Intent(VIRUS_SCAN_ACTION);
        osIntent.setPackage("com.talletia.heartyservice");
        Bundle bundle = new Bundle();
        // The cast is needed because putStringArrayList takes an ArrayList, and passing another
        // List type throws ClassCastException; every caller here builds an ArrayList.
        bundle.putStringArrayList("scanList", (ArrayList<String>) list);
        osIntent.putExtras(bundle);
        HeartyServiceApp.getDefault().startService(osIntent);
    }

    /*pkg是否为恶意app*/
    public static boolean isMaliceApp(String pkg) {
        // Exact, case-sensitive linear match against the list; a null pkg throws
        // NullPointerException once the list has any entry.
        boolean isMalice = false;
        final String[] MALICE_LIST = AppUtils.listMaliceApps();
        for (String malice : MALICE_LIST) {
            if (pkg.equals(malice)) {
                isMalice = true;
                break;
            }
        }
        return isMalice;
    }

    /* 上层数据网络打开、无网络变有网络的条件，下发病毒扫描命令 */
    public static void scanAppWhenNetSwitchOpen() {
        // Any state other than 0 counts as connected; with state 0 nothing is scanned.
        if (NetworkUtil.getNetworkState(HeartyServiceApp.getDefault()) != 0) {
            if (needScanALlApp()) {
                scanAllApps();
            } else {
                scanAppNotCloudScan();
            }
        }
    }

    //按照时间间隔是否需要扫描全部应用
    private static boolean needScanALlApp() {
        long lastScanTime = getLastCloudScanAllTime();
        // The stored default of -1 means no full scan yet, so it returns true. The check is
        // strict: exactly three days since the last scan gives false, three days plus 1 ms gives
        // true.
        if ((lastScanTime < 0)
                || (System.currentTimeMillis() - lastScanTime > CLOUD_SCAN_ALL_INTERVAL)) {
            return true;
        } else {
            return false;
        }
    }

    //扫描没有云查杀的应用
    private static void scanAppNotCloudScan() {
        SQLiteDatabase db = VirusDBUtils.getVirusDB();
        if (db == null) {
            return;
        }
        Cursor cursor = null;
        ArrayList<String> pkgList = new ArrayList<String>();
        try {
            // Binds 0 to cloud, apkType and resultCode, in that order.
            String[] selections = new String[]{
                    "0",
                    "0",
                    "0"
            };

            cursor = db.rawQuery("select * from virustable where "
                    + "cloud" + " = ? and "
                    + "apkType" + "=? and "
                    + "resultCode" + "=?", selections);
            if (cursor == null) {
                return;
            }
            while (cursor.moveToNext()) {
                VirusScanResult virusScanResult = VirusScanResult
                        .getVirusScanResult(cursor);
                pkgList.add(virusScanResult.pkgName);
            }
        } catch (Exception e) {
            VirusLogHelper.trace(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // An empty result starts no service.
        if (!pkgList.isEmpty()) {
            VirusLogHelper.d("startScanService from scanAppNotCloudScan");
            startScanService(pkgList);
        }
    }

    //扫描全部应用
    private static void scanAllApps() {
        // The time is saved before the service starts, so the next interval counts from this
        // request, not from scan completion.
        recordScanAllAppTime();
        Set<String> packages = InstalledPackages.getInstance().getThirdPartPackages().keySet();
        List<String> scanPackages = new ArrayList<String>(packages.size());
        scanPackages.addAll(packages);
        VirusLogHelper.d("startScanService from scanAllApps");
        startScanService(scanPackages);
    }

    //保存云查杀全部app的时间
    private static void recordScanAllAppTime() {
        SettingUtils.putLongSetting(HeartyServiceApp.getDefault(), LAST_CLOUD_SCAN_ALL_APP_TIME, System.currentTimeMillis());
    }

    //取得云查杀全部app的时间
    private static long getLastCloudScanAllTime() {
        return SettingUtils.getLongSetting(HeartyServiceApp.getDefault(), LAST_CLOUD_SCAN_ALL_APP_TIME, -1);
    }

    //服务启动后扫描应用
    public static void scanVirusOnServiceStart() {
        // Each call schedules its own delayed run, so repeated calls give repeated scans. The
        // handler only waits, and the work is passed to the thread pool so the main thread stays
        // free.
        Handler handler = new Handler(Looper.getMainLooper());
        //启动服务1小时之后开启扫描
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ThreadPoolUtil.getInstance().executeRunnable(new Runnable() {
                    @Override
                    public void run() {
                        Log.e("PELMELIX_" + "VirusScanUtils", "scanVirusOnServiceProcessStart: 1");
                        // Rescanning is queued before malicious apps are frozen.
                        reviewInstalledApp();
                        AppUtils.frozenMaliceApp();
                    }
                });
            }
        }, TimeUnit.HOURS.toMillis(1));
    }

    //除去内置及上次已经扫描过的并且没有变化的，其他的全部扫描一遍
    private static void reviewInstalledApp() {
        List<String> scanList = getNeedScanList(getAllInstalledApp());
        VirusLogHelper.d("startScanService from reviewInstalledApp");
        // Unlike the other paths, this starts the service even when the list is empty.
        startScanService(scanList);
    }

    //除去内置app，得到所有已经安装的app
    public static List<String> getAllInstalledApp() {
        List<String> scanList = new ArrayList<String>();
        PackageManager pm = HeartyServiceApp.getDefault().getPackageManager();
        List<PackageInfo> appListInfo = pm.getInstalledPackages(0);
        if (null != appListInfo && appListInfo.size() > 0) {
            for (PackageInfo packageInfo : appListInfo) {
                // Skips any app with FLAG_SYSTEM, which includes updated system apps, since they
                // keep that flag.
                if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM)
                        == 0) {
                    scanList.add(packageInfo.packageName);
                }
            }
        }
        return scanList;
    }

    //从所有的app中取得需要扫描的
    private static List<String> getNeedScanList(List<String> pkgList) {
        List<String> list = null;
        // Null or empty input gives an empty list, so isNeedReScan is never called.
        if ((pkgList == null) || (pkgList.size() == 0)) {
            list = new ArrayList<String>();
            return list;
        } else {
            list = new ArrayList<String>();
        }
        for (String pkgName : pkgList) {
            boolean needScan = isNeedReScan(pkgName);
            if (needScan) {
                list.add(pkgName);
            }
        }
        return list;
    }

    //判断pkgName是否需要重新扫描，1，从来没扫描过；2，虽然扫描过，但是版本和修改时间改变了
    private static boolean isNeedReScan(String pkgName) {
        // Stays true when there is no row for the package (never scanned) or a null cursor. The
        // database being null, or any exception, falls through to false below.
        boolean isNeedScan = true;
        Context context = HeartyServiceApp.getDefault();
        SQLiteDatabase db = VirusDBUtils.getVirusDB();
        if (db != null) {
            Cursor cursor = null;
            try {
                String[] selections;

                selections = new String[]{
                        pkgName,
                        "0"
                };

                // Only the first matching row is read.
                cursor = db.rawQuery("select * from virustable where "
                        + "pkgName" + "=? and "
                        + "apkType" + "=?", selections);
                if (cursor == null) {
                    return isNeedScan;
                }
                if (cursor.moveToNext()) {
                    VirusScanResult virusScanResult = VirusScanResult
                            .getVirusScanResult(cursor);
                    //结果码非0或已忽略的不再重新扫描
                    if (virusScanResult.resultCode != 0 || virusScanResult.ignore == 1) {
                        return false;
                    }
                    int versionCode = virusScanResult.versionCode;
                    String modifyTime = virusScanResult.modifyTime;
                    int currVersionCode = AppUtils.getVersionCode(context, pkgName);
                    String currModifyTime = AppUtils.getAppModifyTime(context, pkgName);
                    // An unchanged version and modify time are skipped unless the device is online
                    // and the record was never cloud-checked. For example, version 5 with an equal
                    // time and cloud 0 while online gives true, and cloud 1 gives false. A null
                    // stored modifyTime throws, is caught, and ends as false.
                    if (versionCode == currVersionCode
                            && modifyTime.equals(currModifyTime)) {
                        isNeedScan = false;
                        if (NetworkUtil.getNetworkState(HeartyServiceApp.getDefault()) != 0
                                && virusScanResult.cloud == 0) {
                            isNeedScan = true;
                        }
                    }
                    return isNeedScan;
                }
                //从来没扫描过
                return isNeedScan;
            } catch (Exception e) {
                VirusLogHelper.trace(e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        // Reached only when the database is null or an exception was caught, so the app is left
        // out of the scan.
        return false;
    }
}
