package com.talletia.heartyservice.antivirus.Avast;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.avast.android.sdk.engine.ScanResultStructure;
import com.avast.android.sdk.shield.appexecshield.AppExecShieldService;

import java.util.Calendar;
import java.util.List;

public class AvastAppExecShieldService extends AppExecShieldService {
    private static final String TAG = "AvastAppExecShield";
    private Context mContext;
    private AvastAppExecShieldService.ScanCallback mScanCallback;

    /** The system's constructor, for the registered service: results are then only logged. */
    public AvastAppExecShieldService() {
    }

    public AvastAppExecShieldService(Context context, AvastAppExecShieldService.ScanCallback scanCallback) {
        mContext = context;
        mScanCallback = scanCallback;
    }

    /**
     * Logs the scan results of a started application and passes them to the callback.
     * @param packageName - name of application package.
     * @param resultList - list of scan results.
     */
    @Override
    public boolean onAppScanResult(Context context, String packageName, List<ScanResultStructure> resultList)
    {
        // Each result is written to logcat and broadcast before the callback runs.
        boolean infected = false;
        for (ScanResultStructure res : resultList) {
            if (ScanResultStructure.ScanResult.RESULT_INFECTED.equals(res.result)) {
                infected = true;
            }
            Log.v(TAG, "handleScanResults - package " + packageName + " result: " + res.result.name());
            logMsg("scanned - package " + packageName + " result: " + res.result.name());
        }

        // A null callback is allowed. The results are then only logged.
        if (mScanCallback != null) {
            mScanCallback.getScanResult(resultList);
        }

        return infected;
    }

    /**
     * Logs a detected application start.
     * @param packageName - name of application package.
     */
    @Override
    public boolean onAppStartDetected(String packageName) {
        // Returns true for every package, so no start is filtered out here.
        logMsg("onAppStartDetected " + packageName);
        Log.v(TAG, "onAppStartDetected " + packageName);
        return true;
    }

    /**
     * Logs that an application is about to be scanned.
     * @param packageName - name of application package.
     */
    @Override
    public void onPreAppScan(String packageName) {
        logMsg("onPreAppScan " + packageName);
        Log.v(TAG, "onPreAppScan " + packageName);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        logMsg("onStartCommand ");

        return super.onStartCommand(intent, flags, startId);
    }


    /**
     * super.onDestroy runs first, and the stop message is still broadcast afterwards.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        logMsg("stopService");
    }

    /**
     * Receives the full result list of each app scan from onAppScanResult.
     */
    public interface ScanCallback {
        void getScanResult(List<ScanResultStructure> resultList);
    }

    /**
     * Broadcasts each message with action log_action_exec_shield and extra extra_log_message. The
     * message is prefixed with the current time in milliseconds and " - ". It is sent through
     * mContext when one was given, otherwise through this service.
     */
    private void logMsg(String s)
    {
        Intent intent = new Intent();
        intent.setAction("log_action_exec_shield");
        intent.putExtra("extra_log_message", Calendar.getInstance().getTime().getTime() + " - " + s);
        Context target = mContext != null ? mContext : this;
        target.sendBroadcast(intent);
    }
}
