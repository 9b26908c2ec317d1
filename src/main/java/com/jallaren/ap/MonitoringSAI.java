/*
 * Listens for package added, replaced and changed broadcasts. When a package matches the promoted
 * app stored through CommonUtils under a live tracking id, it records an install tracking entry,
 * dispatches a follow-up and clears the stored pair. registerPackageReceivers must be called
 * before any broadcast can arrive.
 */
package com.jallaren.ap;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.jallaren.NqLog;
import com.jallaren.ap.airpush.AirPushDispatcher;
import com.jallaren.util.TimestampFormatter;

import java.util.Calendar;

public class MonitoringSAI extends BroadcastReceiver {
    public MonitoringSAI(ContextWrapper context, Context appContext) {
        // appContext is static, so each new instance overwrites the value shared by all instances.
        MonitoringSAI.appContext = appContext;
        contextWrapper = context;
    }

    public void registerPackageReceivers() {
        IntentFilter intentFilterPackageAdded = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        intentFilterPackageAdded.addDataScheme("package");
        // Each filter needs the "package" scheme, because these broadcasts carry a package URI and
        // a filter without a scheme would not match them.
        intentFilterPackageAdded.setPriority(Integer.MAX_VALUE);

        IntentFilter intentFilterPackageReplaced = new IntentFilter(Intent.ACTION_PACKAGE_REPLACED);
        intentFilterPackageReplaced.addDataScheme("package");
        intentFilterPackageReplaced.setPriority(Integer.MAX_VALUE);

        IntentFilter intentFilterPackageChange = new IntentFilter(Intent.ACTION_PACKAGE_CHANGED);
        intentFilterPackageChange.addDataScheme("package");
        intentFilterPackageChange.setPriority(Integer.MAX_VALUE);

        // One receiver is registered for all three actions, so onReceive handles them alike
        // without checking the action.
        contextWrapper.registerReceiver(this, intentFilterPackageAdded);

        contextWrapper.registerReceiver(this, intentFilterPackageReplaced);
        contextWrapper.registerReceiver(this, intentFilterPackageChange);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Uri data = intent.getData();
        // For "package:a.b" this gives "a.b".
        String pkgName = data.getSchemeSpecificPart();

        if (pkgName != null && pkgName.length() != 0) {
            // Changes to this app's own package are skipped.
            if (!pkgName.equalsIgnoreCase(context.getPackageName())) {
                reportTrackedInstall(context, pkgName);
            }
        }
    }

    private static void reportTrackedInstall(Context context, String pkgName) {
        String packageName = CommonUtils.getAirPushPackageName(context);
        String tracking_id = CommonUtils.getTrackingId(context);
        NqLog.d(TAG, "MonitoringStroeAppInstall packageName : " + packageName + " trackingId : " + tracking_id);

        // Matching is exact and case-sensitive. "0" marks a tracking id that has already been
        // used, so after the reset below a second broadcast for the same package does nothing.
        if (pkgName.equals(packageName) && !"0".equals(tracking_id)) {
            APTracking tracking = new APTracking();
            tracking.setTrackingId(String.valueOf(tracking_id));
            tracking.setState("2");
            tracking.setTrackType(2);

            Calendar calendar = Calendar.getInstance();
            String strTime = TimestampFormatter.format(calendar);
            tracking.setTrackTime(strTime);
            TrackingManager.addTracking(tracking);

            AirPushDispatcher dispatcher = new AirPushDispatcher(context);
            dispatcher.dispatch(45);

            // Resetting both values makes the report one-shot, even though added, replaced and
            // changed can all fire for a single install.
            CommonUtils.setTrackingId(context, "0");
            CommonUtils.setAirPushPackageName(context, "");
        }
    }

    private ContextWrapper contextWrapper;

    private static Context appContext;

    private static final String TAG = "MonitoringStroeAppInstall";
}
