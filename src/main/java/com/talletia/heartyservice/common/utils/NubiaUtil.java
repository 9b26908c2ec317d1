/*
 * Reports whether a device feature system property is set, and whether this process holds every
 * permission in the listed array.
 */
package com.talletia.heartyservice.common.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;
import android.os.SystemProperties;
import android.util.Log;

public class NubiaUtil {
    private static final String TAG = NubiaUtil.class.getSimpleName();
    public static final String[] NUBIA_ADS_REQUEST_PERMISSIONS = {Manifest.permission.ACCESS_COARSE_LOCATION};
    
    /**
     * The property is read with a false default, and any exception while reading it also gives
     * false.
     */
    public static boolean isNubiaPro() {
        boolean ret = false;
        try {
            ret = SystemProperties.getBoolean("ro.vendor.feature.zte_feature_nubia_application", false);
            Log.d(TAG, " isNubiaPro=" + ret);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, " isNubiaPro, ret=false");
        }
        return ret;
    }

    /**
     * Checks each listed permission against this process's pid and uid and stops at the first one
     * not granted; an empty array would report true.
     */
    public static boolean hasNubiaAdsNeedPermissions(Context context){
		boolean hasNeedPermissions = true;
		for(String permission : NUBIA_ADS_REQUEST_PERMISSIONS){
			if(context.checkPermission(permission, Process.myPid(), Process.myUid())!= PackageManager.PERMISSION_GRANTED){
				hasNeedPermissions = false;
				break;
			}
		}
		return hasNeedPermissions;
	}
}
