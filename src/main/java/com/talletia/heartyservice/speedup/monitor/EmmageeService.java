/*
 * A bound service that samples monitoring data every two seconds on its handler and passes it to
 * the registered OnMonitorCallback. Each sample covers per-process CPU share, memory in bytes,
 * total user and system CPU, and device memory in KB. A client binds, gets the service from
 * EmmageeBinder, sets the listener, then calls startMonitor. setServiceStopTemp pauses sampling
 * without ending the loop, and onDestroy ends it.
 */
package com.talletia.heartyservice.speedup.monitor;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Debug;
import android.os.Handler;
import android.os.IBinder;

import java.util.HashMap;
import java.util.List;

/**
 * Samples the running processes, CPU and memory every two seconds and hands them to the bound
 * ResourceMonitorActivity until it stops the service.
 */
public class EmmageeService extends Service {
    private static final int DELAY_TIME = 2000;

    /**
     * Ends the task loop at its next run. onDestroy sets it and startMonitor clears it.
     */
    public boolean isServiceStop = false;
    /**
     * While true, mTask keeps rescheduling itself but skips dataRefresh, so sampling resumes as
     * soon as it is cleared.
     */
    private boolean isServiceStopTemp = false;
    private boolean ignoreSystemapp = true;
    private OnMonitorCallback mOnMonitorCallback;
    private final IBinder mBinder = new EmmageeBinder();
    /**
     * Created with the service on the main thread, so mTask and every callback run there.
     */
    private final Handler mHandler = new Handler();
    private final ProcessInfo mProcessInfo = new ProcessInfo();
    /**
     * Pid 0 is used only for getTotalCpuRatio, so its fields hold device totals rather than a
     * process.
     */
    private final CpuInfo mTotalCpuInfo = new CpuInfo(0);
    /**
     * Keeps each pid's CpuInfo between samples, so a ratio compares consecutive two-second
     * readings of the same process.
     */
    private final HashMap<Integer, CpuInfo> mCpuInfos = new HashMap<Integer, CpuInfo>();

    public class EmmageeBinder extends Binder {
        public EmmageeService getService() {
            return EmmageeService.this;
        }
    }

    private final Runnable mTask = new Runnable() {
        @Override
        public void run() {
            if (isServiceStop) {
                return;
            }
            if (!isServiceStopTemp) {
                dataRefresh();
            }
            // Reposts itself after each run, giving one sample roughly every DELAY_TIME ms until
            // isServiceStop is set.
            mHandler.postDelayed(this, DELAY_TIME);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        isServiceStop = true;
        // Removing the pending post stops a queued run that would otherwise fire after
        // destruction.
        mHandler.removeCallbacks(mTask);
        super.onDestroy();
    }

    public void setOnMonitorListener(OnMonitorCallback callback) {
        mOnMonitorCallback = callback;
    }

    public void startMonitor() {
        isServiceStop = false;
        // Clearing first keeps repeated startMonitor calls from running two chains of mTask at
        // once.
        mHandler.removeCallbacks(mTask);
        mHandler.post(mTask);
    }

    public void setServiceStopTemp(boolean stopTemp) {
        isServiceStopTemp = stopTemp;
    }

    public boolean isIgnoreSystemapp() {
        return ignoreSystemapp;
    }

    public void setIgnoreSystemapp(boolean ignoreSystemapp) {
        this.ignoreSystemapp = ignoreSystemapp;
    }

    private void dataRefresh() {
        // With no listener nothing is read, so the CPU baselines do not advance until a listener
        // is set.
        if (mOnMonitorCallback == null) {
            return;
        }
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<Programe> processList = mProcessInfo.getRunningProcess(this, ignoreSystemapp);
        HashMap<Integer, CpuInfo> cpuInfos = new HashMap<Integer, CpuInfo>();
        for (Programe programe : processList) {
            CpuInfo cpuInfo = mCpuInfos.get(programe.getPid());
            if (cpuInfo == null) {
                // A pid not seen in the last sample gets a fresh CpuInfo, and its first ratio is
                // "0.00".
                cpuInfo = new CpuInfo(programe.getPid());
            }
            cpuInfos.put(programe.getPid(), cpuInfo);
            programe.setCpuInfo(cpuInfo);
            programe.setProcessCpuRatio(cpuInfo.getProcessCpuRatio());
            Debug.MemoryInfo[] memoryInfo = am.getProcessMemoryInfo(new int[] { programe.getPid() });
            if (memoryInfo != null && memoryInfo.length > 0 && memoryInfo[0] != null) {
                // Total PSS comes in KB and is stored in bytes. The 1024L keeps the multiplication
                // in long, so a 30000 KB process becomes 30720000.
                programe.setProcessMemory(memoryInfo[0].getTotalPss() * 1024L);
            }
        }
        mCpuInfos.clear();
        // Rebuilding the map from this sample drops CpuInfo objects for processes that have
        // exited.
        mCpuInfos.putAll(cpuInfos);
        mOnMonitorCallback.onMonitorUpdate(processList);

        // Uses its own baseline, so the first call after start reports 0.00 for both user and
        // system CPU.
        String[] cpu = mTotalCpuInfo.getTotalCpuRatio();
        mOnMonitorCallback.onMonitorCpuUpdate(cpu[0], cpu[1]);

        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        // Both values are in KB. With 4 GiB total and 1 GiB available, this reports 3145728 used
        // and 1048576 free.
        mOnMonitorCallback.onMonitorMemoryUpdate((mi.totalMem - mi.availMem) / 1024, mi.availMem / 1024);
    }
}
