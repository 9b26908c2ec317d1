/*
 * Disables a package for the user through StandardInterfaceUtils and, after success, turns off
 * auto-launch for one specific package through AutoRunUtil.
 */
package com.talletia.heartyservice.apksmanager;

import android.content.pm.PackageManager;

import com.talletia.heartyservice.common.utils.AutoRunUtil;
import com.talletia.heartyservice.common.utils.StandardInterfaceUtils;
import com.talletia.heartyservice.main.HeartyServiceApp;

public class AppFrozenUtil{
    public static boolean frozenApp(String packageName) {
        boolean result = false;
        try {
            StandardInterfaceUtils.setAppEnabledSetting(packageName,
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER, 0,
                    "frozenApplication");
            // result becomes true only if the call returns normally; any exception is swallowed,
            // so the method returns false and skips the auto-run step.
            result = true;
        } catch (Exception e) {
        }
        if (result) {
            setAutoRunDisable(packageName);
        }
        return result;
    }

    private static void setAutoRunDisable(String packageName) {
        // Every other package name returns without any change.
        if ("com.google.android.gms".equals(packageName)) {
            int autoLaunchVersion = AutoRunUtil.getAutoRunFrameworkVersion(HeartyServiceApp.getDefault());
            // A negative framework version skips the auto-launch call.
            if (autoLaunchVersion >= 0) {
                AutoRunUtil.setAutoLaunchPackageEnabled(HeartyServiceApp.getDefault(),
                        packageName, false, false, false);
            }
        }
    }
}
