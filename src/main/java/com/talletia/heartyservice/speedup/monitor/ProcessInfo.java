/*
 * Lists running app processes together with metadata from the installed applications.
 * getRunningProcess first maps each running process name, skipping null names and pid 0, to its
 * pid, uid and importance. It then walks the installed applications from getPackagesInfo,
 * optionally skips system apps, and builds one Programe for each app whose process name appears in
 * that map. getTopActivity separately reports the activity at the top of the current task.
 */
package com.talletia.heartyservice.speedup.monitor;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ProcessInfo {
    private static final String LOG_TAG = "Emmagee-"
            + ProcessInfo.class.getSimpleName();

    private static final String PACKAGE_NAME = "com.talletia.heartyservice";

    /**
     * get running processes
     * @param context context used to query system services
     * @param ignoreSystemapp true means filter system app,otherwise false
     * @return record the running processes
     */
    public List<Programe> getRunningProcess(Context context, boolean ignoreSystemapp) {
        Log.i(LOG_TAG, "get running processes");
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> run = am
                .getRunningAppProcesses();
        PackageManager pm = context.getPackageManager();
        List<Programe> progressList = new ArrayList<Programe>();
        // Keyed by process name; a later running entry with the same name overwrites an earlier
        // one.
        HashMap<String, Integer[]> programList = new HashMap<String, Integer[]>();
        for (ActivityManager.RunningAppProcessInfo runningProcess : run) {
            if (runningProcess.processName != null && runningProcess.pid != 0) {
                // Slot order is fixed: 0 pid, 1 uid, 2 importance, read back in the same order
                // below.
                Integer[] piduid = new Integer[3];
                piduid[0] = runningProcess.pid;
                piduid[1] = runningProcess.uid;
                piduid[2] = runningProcess.importance;
                programList.put(runningProcess.processName, piduid);
                Log.d(LOG_TAG,
                        "getRunningProcess,pid=" + runningProcess.pid
                                + "packagename=" + runningProcess.processName);
            }
        }

        List<String> processNameList = new ArrayList<String>();
        List<ApplicationInfo> installedAppList = getPackagesInfo(context);
        // Output order follows the installed-app list, not the running-process list.
        for (final ApplicationInfo appinfo : installedAppList) {
            if (ignoreSystemapp) {
                // FLAG_SYSTEM is a single bit, so a nonzero result marks a system app.
                if ((appinfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0) {
                    Log.d(LOG_TAG, "ignore :" + appinfo.processName);
                    continue;
                }
            }
            // Apps whose process name is not running are skipped.
            Integer[] piduid = programList.get(appinfo.processName);
            if (piduid != null) {
                // 去除重复
                if (!processNameList.contains(appinfo.processName)) {
                    // 去除重复结束
                    Programe programe = new Programe();
                    // If two packages share one process name, only the first one in the installed
                    // list produces an entry, because processNameList blocks repeats. For example,
                    // two packages running in process "x" give one Programe with the first
                    // package's name and label.
                    programe.setPid(piduid[0]);
                    programe.setUid(piduid[1]);
                    // Importance is turned into a status by Programe using the context.
                    programe.setStatus(context, piduid[2]);

                    programe.setPackageName(appinfo.packageName);
                    programe.setProcessLabel(appinfo.loadLabel(pm).toString());
                    // set processname
                    programe.setProcessName(appinfo.processName);
                    programe.setIcon(appinfo.loadIcon(pm));
                    programe.setSystemApp(((appinfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0));
                    processNameList.add(appinfo.processName);
                    progressList.add(programe);
                    Log.d(LOG_TAG, "add to list pid=" + piduid[0]
                            + ",packagename=" + appinfo.processName
                            + ",processname=" + appinfo.processName
                            + ",isSystemApp=" + programe.isSystemApp());
                }
            }
        }
        return progressList;
    }

    /**
     * get installed app list
     * @param context
     * @return installed app(ApplicationInfo) list
     */
    private List<ApplicationInfo> getPackagesInfo(Context context) {
        // The GET_UNINSTALLED_PACKAGES flag also returns packages that were removed but still have
        // their data kept.
        List<ApplicationInfo> appList = context.getApplicationContext().getPackageManager()
                .getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
        return appList;
    }

    public static String getTopActivity(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Asks only for the top task. The result is the ComponentName's toString() text, or null
        // when the returned list is null or empty.
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = am.getRunningTasks(1);
        if (null != runningTaskInfos && !runningTaskInfos.isEmpty()) {
            String activityName = runningTaskInfos.get(0).topActivity.toString();
            return activityName;
        } else {
            return null;
        }
    }
}
