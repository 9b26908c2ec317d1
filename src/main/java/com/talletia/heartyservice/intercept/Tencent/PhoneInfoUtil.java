package com.talletia.heartyservice.intercept.Tencent;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

/**
 * The phone's own line details.
 */
public class PhoneInfoUtil {
    private static final String TAG = "PhoneInfoUtil";

    /**
     * The number of line 1, or null when the SIM doesn't hold it or it may not be read.
     */
    public static String getLine1Number(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            return tm.getLine1Number();
        } catch (SecurityException e) {
            Log.w(TAG, "getLine1Number: " + e.getMessage());
            return null;
        }
    }
}
