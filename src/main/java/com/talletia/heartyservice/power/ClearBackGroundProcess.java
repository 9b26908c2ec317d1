/*
 * Kills running non-system apps and reports how far the running process count fell. The
 * constructor builds ThirdAppInfoList once from the installed applications, so apps installed
 * later are not seen. clearProcess walks that list, checks each package against the live process
 * list through IsAppRunning, and calls restartPackage on each match.
 */
package com.talletia.heartyservice.power;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class ClearBackGroundProcess {
    private static String tag = "ClearBackGroundProcess";
    private ActivityManager am;
    private List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfos;
    private List<ActivityManager.RunningTaskInfo> runningTaskInfos;
    private int maxTaskNum = 60;
    private List<ApplicationInfo> AppInfoList = null;
    private List<ApplicationInfo> ThirdAppInfoList = null;
    private PackageManager pm;

    public ClearBackGroundProcess(Context context) {
        am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        initData(context);
    }

    /**
     * Returns the process count before minus the count after, so 40 before and 33 after gives 7.
     * Other processes starting or ending in the meantime change this figure, and it can go
     * negative.
     */
    public int clearProcess() {
        runningAppProcessInfos = am.getRunningAppProcesses();
        Log.e(tag, "before clear runningProcess:Size = "
                + runningAppProcessInfos.size());
        int BeforeClear = runningAppProcessInfos.size();

        for (int i = 0; i < ThirdAppInfoList.size(); i++) {
            ApplicationInfo info = ThirdAppInfoList.get(i);

            String packageName = info.packageName;
            // This one package name is never killed.
            if (packageName.equals("com.talletia.tpowermanager")) {
                continue;
            }
            Log.e(tag, "Loop = " + i + ": packageName = " + packageName);
            // IsAppRunning overwrites runningAppProcessInfos; this does no harm here because the
            // before count was already saved.
            if (IsAppRunning(packageName)) {
                Log.e(tag, "kill packageName = " + packageName);
                am.restartPackage(packageName);
            }
        }
        runningAppProcessInfos = am.getRunningAppProcesses();
        Log.e(tag, "after clear runningProcess:Size = "
                + runningAppProcessInfos.size());
        int AfterClear = runningAppProcessInfos.size();
        int killedNum = BeforeClear - AfterClear;
        return killedNum;
    }

    private void initData(Context context) {
        Log.w(tag, "InitData Enter");
        pm = context.getPackageManager();
        ThirdAppInfoList = new ArrayList<ApplicationInfo>();
        AppInfoList = getInstalledApps();
        LoadThirdAppNameList();
    }

    /**
     * GET_UNINSTALLED_PACKAGES also returns apps removed with their data kept. A null result
     * becomes an empty list, so later loops need no null check.
     */
    private List<ApplicationInfo> getInstalledApps() {
        List<ApplicationInfo> firstList = pm
                .getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
        List<ApplicationInfo> installedList;
        if (null != firstList) {
            installedList = firstList;
        } else {
            installedList = new ArrayList<ApplicationInfo>();
        }
        return installedList;
    }

    /**
     * Appends to ThirdAppInfoList, so each further call adds the same entries again.
     */
    public void LoadThirdAppNameList() {
        for (int i = 0; i < AppInfoList.size(); i++) {
            ApplicationInfo info = AppInfoList.get(i);

            // keep non-system or updated system apps that contain code
            if (((info.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0
                    || (info.flags & ApplicationInfo.FLAG_SYSTEM) == 0)
                    && (info.flags & ApplicationInfo.FLAG_HAS_CODE) != 0) {
                ThirdAppInfoList.add(info);
            }
        }
    }

    /**
     * Matches only a process whose name equals the package name exactly, so an app running only in
     * separately named processes is not found. Each call fetches a fresh process list.
     */
    public boolean IsAppRunning(String app_name) {
        runningAppProcessInfos = am.getRunningAppProcesses();
        int runningListSize = runningAppProcessInfos.size();
        for (int i = 0; i < runningListSize; i++) {
            if (runningAppProcessInfos.get(i).processName.equals(app_name)) {
                Log.e(tag, "Is App Running return true");
                return true;
            }
        }
        return false;
    }
}
