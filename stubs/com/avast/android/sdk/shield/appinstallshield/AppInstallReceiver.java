/** Stand-in for the antivirus engine SDK's install receiver (engine not available): hands an added package to the app's AppInstallService. */
package com.avast.android.sdk.shield.appinstallshield;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public abstract class AppInstallReceiver extends BroadcastReceiver {
    /** Set true in the returned bundle to have the package scanned. */
    public static final String EXTRA_SCAN_APP = "avast.sdk.shield.scanApp";

    /** Returns the extras for the scan, or null for none. */
    public abstract Bundle onAppInstall(Context context, String packageName);

    public abstract Bundle onAppUpdate(Context context, String packageName);

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction()) || intent.getData() == null) {
            return;
        }
        String packageName = intent.getData().getSchemeSpecificPart();
        Bundle extras = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)
                ? onAppUpdate(context, packageName) : onAppInstall(context, packageName);
        if (extras != null && extras.getBoolean(EXTRA_SCAN_APP, false)) {
            context.startService(new Intent(AppInstallService.ACTION_SCAN_APP).setPackage(context.getPackageName())
                    .putExtras(extras).putExtra(AppInstallService.EXTRA_PACKAGE_NAME, packageName));
        }
    }
}
