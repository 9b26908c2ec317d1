/** Stand-in for the antivirus engine SDK's install-shield service (engine not available): scans the package the receiver hands on. */
package com.avast.android.sdk.shield.appinstallshield;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.avast.android.sdk.engine.EngineInterface;
import com.avast.android.sdk.engine.ScanResultStructure;

import java.util.List;

public abstract class AppInstallService extends Service {
    /** Action the app's subclass is registered under in the manifest. */
    public static final String ACTION_SCAN_APP = "com.avast.android.sdk.shield.appinstallshield.ACTION_SCAN_APP";
    public static final String EXTRA_PACKAGE_NAME = "com.avast.android.sdk.shield.appinstallshield.EXTRA_PACKAGE_NAME";

    public abstract void onPreAppScan(Context context, String packageName, Bundle extras);

    public abstract void onAppScanResult(Context context, String packageName, Bundle extras, List<ScanResultStructure> resultList);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String packageName = intent == null ? null : intent.getStringExtra(EXTRA_PACKAGE_NAME);
        if (packageName != null) {
            Bundle extras = intent.getExtras();
            onPreAppScan(this, packageName, extras);
            onAppScanResult(this, packageName, extras, EngineInterface.scan(this, packageName));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
