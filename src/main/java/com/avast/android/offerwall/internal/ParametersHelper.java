/*
 * Reads typed settings out of an untyped parameter map. A null map, an empty map or a missing key
 * yields the default. Most getters go through the generic get, whose cast is erased, so a value of
 * the wrong type is not caught there. It fails instead at the caller's implicit cast or unboxing.
 * The interceptor, ad-ID provider and client getters check the type with instanceof instead, and
 * return null on a missing key or a type mismatch.
 */
package com.avast.android.offerwall.internal;

import com.avast.android.offerwall.DeviceType;
import com.avast.android.offerwall.GoogleAdvertisingIdProvider;
import com.avast.android.offerwall.LicenseType;
import com.avast.android.offerwall.OfferwallClient;
import com.avast.android.offerwall.OfferwallLogger;
import com.avast.android.offerwall.OfferwallTracker;
import com.avast.android.offerwall.ScreenDpi;
import com.squareup.okhttp.Interceptor;

import java.util.Map;

public class ParametersHelper {

    private ParametersHelper() {
    }

    /**
     * A present key with a non-Integer value throws ClassCastException in this method. A key
     * mapped to null throws NullPointerException when the result is unboxed.
     */
    public static int getInt(Map<String, Object> param, String name, int defaultValue) {
        return get(param, name, defaultValue);
    }

    /**
     * The stored value must be a Long. Putting 5 rather than 5L stores an Integer, which throws
     * ClassCastException here.
     */
    public static long getLong(Map<String, Object> param, String name, long defaultValue) {
        return get(param, name, defaultValue);
    }

    /**
     * A key that is present but mapped to null returns null, not the default.
     */
    public static String getString(Map<String, Object> param, String name, String defaultValue) {
        String value = get(param, name, defaultValue);
        return value;
    }

    public static OfferwallLogger getOfferwallLogger(Map<String, Object> param, String name, OfferwallLogger defaultValue) {
        return get(param, name, defaultValue);
    }

    public static OfferwallTracker getOfferwallTracker(Map<String, Object> param, String name,
                                                       OfferwallTracker defaultValue) {
        return get(param, name, defaultValue);
    }

    public static boolean getBoolean(Map<String, Object> param, String name, boolean defaultValue) {
        return get(param, name, defaultValue);
    }

    public static DeviceType getDeviceType(Map<String, Object> param, String name) {
        // A missing key falls back to the Phone code. The int is then converted to the enum by
        // DeviceType.valueOf.
        int deviceType = get(param, name, DeviceType.Phone.mIPMCode);
        return DeviceType.valueOf(deviceType);
    }

    public static ScreenDpi getScreenDPI(Map<String, Object> param, String name) {
        // A missing key falls back to the XHIGH code before conversion.
        int scrnDPI = get(param, name, ScreenDpi.XHIGH.mIPMCode);
        return ScreenDpi.valueOf(scrnDPI);
    }

    public static LicenseType getLicenseType(Map<String, Object> param, String name) {
        // A missing key falls back to the Free code before conversion.
        int licenseType = get(param, name, LicenseType.Free.mIPMCode);
        return LicenseType.valueOf(licenseType);
    }

    public static Interceptor getInterceptor(Map<String, Object> params, String name) {
        if (params != null && !params.isEmpty() && params.containsKey(name)) {
            Object value = params.get(name);
            if (value instanceof Interceptor) {
                return (Interceptor) value;
            }
        }
        return null;
    }

    public static GoogleAdvertisingIdProvider getGoogleAdIdProvider(Map<String, Object> params, String name,
                                                                    GoogleAdvertisingIdProvider defaultValue) {
        // The defaultValue argument is not used. A missing key or a non-provider value returns
        // null.
        if (params != null && !params.isEmpty() && params.containsKey(name)) {
            Object value = params.get(name);
            if (value instanceof GoogleAdvertisingIdProvider) {
                return (GoogleAdvertisingIdProvider) value;
            }
        }
        return null;
    }

    public static OfferwallClient getOfferwallClient(Map<String, Object> params, String name) {
        if (params != null && !params.isEmpty() && params.containsKey(name)) {
            Object value = params.get(name);
            if (value instanceof OfferwallClient) {
                return (OfferwallClient) value;
            }
        }
        return null;
    }

    /**
     * The cast to T is erased, so it performs no check at run time and the catch cannot fire. A
     * present key is returned as stored, null included.
     */
    private static <T> T get(Map<String, Object> params, String name, T defaultValue) {
        T value = defaultValue;
        if (params != null && !params.isEmpty() && params.containsKey(name)) {
            try {
                value = (T) params.get(name);
            } catch (ClassCastException e) {
                // Do nothing.
            }
        }

        return value;
    }
}
