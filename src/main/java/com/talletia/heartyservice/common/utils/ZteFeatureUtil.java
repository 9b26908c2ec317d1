/*
 * Reads two boolean flags once, through LoadMethodEx, from the named Feature class when this class
 * loads, and returns them through getters. The two zram values are instead read from system
 * properties on every call.
 */
package com.talletia.heartyservice.common.utils;

import android.os.SystemProperties;
import android.util.Log;

public class ZteFeatureUtil {
    private static final String TAG = "PhoneFlavorUtil";
    private static boolean IS_ZTE_FEATURE_ODM_VERTU = false;
    private static boolean ZTE_FEATURE_ZRAM_SWAP_ENABLE = false;

    static {
        // Both lookups run in the static initializer, so the flags are fixed for the life of the
        // process.
        boolean result = LoadMethodEx.getBoolFieldByName("com.talletia.feature.Feature", "ZTE_FEATURE_ODM_VERTU");
        Log.d(TAG, "ZTE_FEATURE_ODM_VERTU: result = " + result);
        IS_ZTE_FEATURE_ODM_VERTU = result;
        result = LoadMethodEx.getBoolFieldByName("com.talletia.feature.Feature", "ZTE_FEATURE_ZRAM_SWAP_ENABLE");
        Log.d(TAG, "ZTE_FEATURE_ZRAM_SWAP_ENABLE: result = " + result);
        ZTE_FEATURE_ZRAM_SWAP_ENABLE = result;
    }

    public static boolean isVertuPro(){
        return IS_ZTE_FEATURE_ODM_VERTU;
    }

    public static boolean hasZteFeatureZRamSwapEnable() {
        return ZTE_FEATURE_ZRAM_SWAP_ENABLE;
    }

    public static boolean isZRamEnabled() {
        boolean wbEnable = false;
        try {
            // Gives false when the property is unset. An exception is printed and also gives
            // false.
            wbEnable = SystemProperties.getBoolean("persist.zte.mindsync.zram.wb_enabled", false);
            Log.d(TAG, "isZRamEnabled: zram wbEnable = " + wbEnable);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return wbEnable;
    }

    public static int getZRamSize() {
        int size = 0;
        try {
            // Gives 0 when the property is unset, and also when an exception is printed.
            size = SystemProperties.getInt("persist.zte.mindsync.zram.wb_size", 0);
            Log.d(TAG, "getZRamSize: zram size = " + size);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

}
