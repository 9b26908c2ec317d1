package com.talletia.heartyservice.speedup.monitor;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.talletia.heartyservice.R;

/**
 * Bean class of information of one item of running processes.
 */
public class Programe implements Comparable<Programe> {

    private static final String LOG_TAG = "Emmagee-" + Programe.class.getSimpleName();

    private String processName;
    private String packageName;
    private int pid;
    private int uid;
    private long processMemory = 0;
    private float processCpuRatio = 0;
    CpuInfo cpuInfo;
    private String status;
    private String currentBatt;
    private String totalMemStr;
    private String trafficStr;
    private Drawable icon;
    /**
     * Not read anywhere in this class. Its order matches the importance values handled by
     * setStatus.
     */
    private static int[] statusValue = {400, 500, 100, 130, 300, 200, 1, 2, 0};
    private String processLabel;
    private boolean isSystemApp = false;

    private String batteryRatio;

    public String getProcessLabel() {
        return processLabel;
    }

    public void setProcessLabel(String processLabel) {
        this.processLabel = processLabel;
    }

    /**
     * Returns whether the process is a system process.
     *
     * @return true if process is system, false if process is not system.
     */
    public boolean isSystemApp() {
        return isSystemApp;
    }

    /**
     * Sets whether the process is system process.
     *
     * @param systemApp whether the process is system process.
     */
    public void setSystemApp(boolean systemApp) {
        // Only stored here. Nothing in this class derives it from uid or packageName.
        isSystemApp = systemApp;
    }

    /**
     * Gets process running status.
     *
     * @return Return process running status.
     */
    public String getStatus() {
        return status;
    }

    /**
     * Sets process running status from its importance value.
     *
     * @param mCtx context used to load the status labels
     * @param status importance value of the process
     */
    public void setStatus(Context mCtx, int status) {
        // The cases map importance values to fixed indices of R.array.process_status, so that
        // array needs at least 9 entries in this order. For example, 130 gives statusList[3]. Any
        // value not listed, including 0, falls to statusList[8].
        String statusList[] = mCtx.getResources().getStringArray(R.array.process_status);
        switch (status) {
            case 400:
                this.status = statusList[0];
                break;
            case 500:
                this.status = statusList[1];
                break;
            case 100:
                this.status = statusList[2];
                break;
            case 130:
                this.status = statusList[3];
                break;
            case 300:
                this.status = statusList[4];
                break;
            case 200:
                this.status = statusList[5];
                break;
            case 1:
                this.status = statusList[6];
                break;
            case 2:
                this.status = statusList[7];
                break;
            default:
                this.status = statusList[8];
                break;
        }
    }

    /**
     * Gets object of CpuInfo bean.
     *
     * @return Return object of CpuInfo bean.
     */
    public CpuInfo getCpuInfo() {
        return cpuInfo;
    }

    /**
     * Sets object of CpuInfo bean.
     *
     * @param cpuInfo object of CpuInfo bean.
     */
    public void setCpuInfo(CpuInfo cpuInfo) {
        this.cpuInfo = cpuInfo;
    }

    /**
     * Gets total memory of the process.
     *
     * @return Return total memory of the process.
     */
    public long getProcessMemory() {
        return processMemory;
    }

    /**
     * Sets total memory of the process.
     *
     * @param processMemory total memory of the process.
     */
    public void setProcessMemory(long processMemory) {
        this.processMemory = processMemory;
    }

    /**
     * Gets format total memory of the process.
     *
     * @return Return format total memory of the process.
     */
    public String getTotalMemStr() {
        return totalMemStr;
    }

    /**
     * Sets format total memory of the process.
     *
     * @param totalMemStr format total memory of the process.
     */
    public void setTotalMemStr(String totalMemStr) {
        this.totalMemStr = totalMemStr;
    }

    /**
     * Gets total traffic of the process.
     *
     * @return Return format total traffic of the process.
     */
    public String getTrafficStr() {
        return trafficStr;
    }

    /**
     * Sets total traffic of the process.
     *
     * @param trafficstr format total traffic of the process.
     */
    public void setTrafficStr(String trafficstr) {
        this.trafficStr = trafficstr;
    }

    /**
     * Gets CPU occupation of the process.
     *
     * @return Return format CPU occupation of the process.
     */
    public float getProcessCpuRatio() {
        // Holds 0 until setProcessCpuRatio succeeds. Set from a string, with a single leading
        // minus removed.
        return processCpuRatio;
    }

    /**
     * Sets CPU occupation of the process.
     *
     * @param processCpuRatio format CPU occupation of the process.
     */
    public void setProcessCpuRatio(String processCpuRatio) {
        // Only one leading minus is dropped, so "-3.5%" is stored as 3.5. "--3.5" still parses to
        // -3.5.
        if(processCpuRatio.startsWith("-")){
            processCpuRatio = processCpuRatio.substring(1);
        }
        // When a "%" is present, the last character is cut off, so "12.5%" becomes 12.5f. A null
        // argument, an empty string or a non-numeric string throws instead of storing a value.
        this.processCpuRatio =
                Float.parseFloat(processCpuRatio.contains("%") ? processCpuRatio.substring(0,
                        processCpuRatio.length() - 1) : processCpuRatio);
    }

    /**
     * Gets battery voltage of the process.
     *
     * @return Return format battery voltage of the process.
     */
    public String getCurrentBatt() {
        return currentBatt;
    }

    /**
     * Sets battery voltage of the process.
     *
     * @param currentBatt format battery voltage of the process.
     */
    public void setCurrentBatt(String currentBatt) {
        this.currentBatt = currentBatt;
    }

    /**
     * Gets the percentage of process's CPU occupation to battery voltage's
     * percent.
     *
     * @return Return the percentage of process's CPU occupation to battery
     * voltage's percent.
     */
    public String getBatteryRatio() {
        return batteryRatio;
    }

    /**
     * Sets the percentage of process's CPU occupation to battery voltage's
     * percent.
     *
     * @param batteryRatio the percentage of process's CPU occupation to battery
     *                     voltage's percent.
     */
    public void setBatteryRatio(String batteryRatio) {
        this.batteryRatio = batteryRatio;
    }

    /**
     * Gets user ID of the process.
     *
     * @return Return user ID of the process.
     */
    public int getUid() {
        return uid;
    }

    /**
     * Sets user ID of the process.
     *
     * @param uid user ID of the process.
     */
    public void setUid(int uid) {
        this.uid = uid;
    }

    /**
     * Gets ICON of the process.
     *
     * @return Return ICON of the process.
     */
    public Drawable getIcon() {
        return icon;
    }

    /**
     * Sets ICON of the process.
     *
     * @param icon ICON of the process.
     */
    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    /**
     * Gets name of the process for running status.
     *
     * @return Return name of the process for running status.
     */
    public String getProcessName() {
        return processName;
    }

    /**
     * Sets name of the process for running status.
     *
     * @param processName name of the process for running status.
     */
    public void setProcessName(String processName) {
        this.processName = processName;
    }

    /**
     * Gets package name of the process.
     *
     * @return Return package name of the process.
     */
    public String getPackageName() {
        return packageName;
    }

    /**
     * Sets package name of the process.
     *
     * @param packageName package name of the process.
     */
    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    /**
     * Gets process ID of the process.
     *
     * @return Return process ID of the process.
     */
    public int getPid() {
        return pid;
    }

    /**
     * Sets process ID of the process.
     *
     * @param pid process ID of the process.
     */
    public void setPid(int pid) {
        this.pid = pid;
    }

    @Override
    public int compareTo(Programe o) {
        int result = 0;
        // Orders by CPU ratio, highest first. A ratio of 40 sorts before 10. Equal ratios compare
        // as 0 whatever the other fields hold.
        if (o.getProcessCpuRatio() == this.getProcessCpuRatio()) {
            result = 0;
        } else {
            if (o.getProcessCpuRatio() < this.getProcessCpuRatio())
                result = -1;
            else
                result = 1;
        }
        return result;
    }

    @Override
    public String toString() {
        return "programe=[processName=" + processName + ",packageName=" + packageName + ",pid=" + pid
                + ",uid=" + uid + ",processMemory=" + processMemory + ",processCpuRatio="
                + processCpuRatio;
    }
}
