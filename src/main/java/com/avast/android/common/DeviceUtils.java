/*
 * Reads the IMEI, build serial and Android ID and returns each as bytes in the platform default
 * charset, with the shared empty array standing in whenever a value is missing or unreadable.
 */
package com.avast.android.common;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * Device identifiers as bytes; an identifier the device does not give is an empty array.
 */
public class DeviceUtils {
    private static final byte[] EMPTY = new byte[0];

    public static byte[] getImei(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm == null ? null : tm.getDeviceId();
            return imei == null ? EMPTY : imei.getBytes();
        } catch (SecurityException e) {
            return EMPTY;
        }
    }

    public static byte[] getSerialNumber() {
        String serial = Build.SERIAL;
        // Build.UNKNOWN marks a serial the platform could not read and is treated the same as
        // null.
        return (serial == null || Build.UNKNOWN.equals(serial)) ? EMPTY : serial.getBytes();
    }

    public static byte[] getAndroidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? EMPTY : id.getBytes();
    }
}
