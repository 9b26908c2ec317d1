/** Stand-in for the antivirus engine SDK's app-start shield (engine not available): no app start is ever detected. */
package com.avast.android.sdk.shield.appexecshield;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.avast.android.sdk.engine.ScanResultStructure;

import java.util.List;

public abstract class AppExecShieldService extends Service {

    /** Returns true to have the started app scanned. */
    public abstract boolean onAppStartDetected(String packageName);

    public abstract void onPreAppScan(String packageName);

    /** Returns true to block the app. */
    public abstract boolean onAppScanResult(Context context, String packageName, List<ScanResultStructure> resultList);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
