/*
 * Wraps the system "privacy" binder service in a ZTEPrivacyManager held in a static field, and
 * maps feature codes to the minimum security extension version that service reports. init connects
 * once and caches both the manager and its version. checkFeatureSupport calls init itself. The
 * anti-eavesdrop methods use the cached manager directly, so init must have succeeded before they
 * are called.
 */
package com.talletia.heartyservice.common.utils;

import android.os.Build;
import android.os.IBinder;
import android.os.ServiceManager;
import android.util.Log;

import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.privacy.IZTEPrivacyManager;
import com.talletia.privacy.ZTEPrivacyManager;

public class ZTEPrivacyManagerUtils {
    /**
     * These are the feature codes for checkFeatureSupport. A code with no case there is reported
     * as unsupported.
     */
    public static final int FEATURE_BASE = 0;
    public static final int FEATURE_CALENDAR_CONTROL = 1;
    public static final int FEATURE_ANTI_PHONE_RECORDING = 2;
    @Deprecated
    public static final int FEATURE_NOTIFICATION_CONTROL = 3;
    public static final int FEATURE_APP_LOCK = 4;
    public static final int FEATURE_RECORD_AUDIO = 6;
    public static final int FEATURE_BLUETOOTH_CONTROL = 7;
    public static final int FEATURE_DATA_CONTROL = 8;
    public static final int FEATURE_WIFI_CONTROL = 9;
    public static final int FEATURE_CALLLOG_CONTROL = 10;
    public static final int FEATURE_CAMERA_CONTROL = 11;
    public static final int FEATURE_SEND_MMS = 12;
    public static final int FEATURE_NEW_INTERCEPT_AD = 14;
    public static final int FEATURE_STORAGE = 15;
    public static final int FEATURE_SENSORS = 16;
    public static final int FEATURE_APP_CHANGE_NOTIC_FROM_FRAMEWORK = 17;
    public static final int FEATURE_PACKAGE_INSTALLER_CONFIG=18;
    public static final int FEATURE_SYNC_PERMS_GROUP=19;
    public static final int FEATURE_SYNC_PERMS_ITEM=20;
    /**
     * These hex codes equal 21, 22 and 23 and continue after FEATURE_SYNC_PERMS_ITEM.
     */
    public static final int FEATURE_BACKGOUND_CAPTURE = 0x15;
    public static final int FEATURE_BG_START_LOCK_SCREEN = 0x16;
    public static final int FEATURE_CLIPBOARD_ALL_PACKAGES = 0x17;

    private static final String TAG = "HS_PERM_TAG";

    private static ZTEPrivacyManager sPrivacyManager = null;

    /**
     * Stays -1 until init succeeds, and stays -1 when the service is absent. Every threshold in
     * checkFeatureSupport then fails, so all features read as unsupported.
     */
    private static int sSecurityExtentionVersion = -1;

    public static ZTEPrivacyManager init() {
        if (sPrivacyManager != null) {
            return sPrivacyManager;
        }
        // Without the service, null is returned and nothing is cached, so a later call tries the
        // lookup again.
        IBinder binder = ServiceManager.getService("privacy");
        if (binder == null) {
            return null;
        }
        IZTEPrivacyManager service =
                IZTEPrivacyManager.Stub.asInterface(binder);
        sPrivacyManager =
                new ZTEPrivacyManager(HeartyServiceApp.getApplication(),service);
        // The version is read once, at the first successful connection, and reused by
        // checkFeatureSupport.
        sSecurityExtentionVersion = sPrivacyManager.getSecurityExtentionVersion();
        Log.d(TAG, "sSecurityExtentionVersion="+sSecurityExtentionVersion);
        return sPrivacyManager;
    }

    public static ZTEPrivacyManager getPrivacyManager() {
        return sPrivacyManager;
    }

    public static boolean checkFeatureSupport(int feature) {
        boolean isSupport = false;
        init();
        // Any version above 100 disables every feature before the switch runs.
        if (sSecurityExtentionVersion > 100) {
            return false;
        }
        // Each case compares the version with a threshold. For example, version 6 supports
        // FEATURE_STORAGE (6 > 5) and FEATURE_SYNC_PERMS_ITEM (exactly 6), but not
        // FEATURE_BACKGOUND_CAPTURE, which needs 9.
        switch (feature) {
            case FEATURE_BASE:
                isSupport = sSecurityExtentionVersion > 0;
                break;
            case FEATURE_CALENDAR_CONTROL:
                isSupport = sSecurityExtentionVersion > 1;
                break;
            case FEATURE_ANTI_PHONE_RECORDING:
                isSupport = sSecurityExtentionVersion > 1;
                break;
            case FEATURE_NOTIFICATION_CONTROL:
                isSupport = sSecurityExtentionVersion > 1;
                break;
            case FEATURE_APP_LOCK:
                isSupport = sSecurityExtentionVersion > 1;
                break;
            case FEATURE_RECORD_AUDIO:
                isSupport = sSecurityExtentionVersion > 1;
                break;
            case FEATURE_BLUETOOTH_CONTROL:
                isSupport = sSecurityExtentionVersion > 2;
                break;
            case FEATURE_DATA_CONTROL:
                isSupport = sSecurityExtentionVersion > 2;
                break;
            case FEATURE_WIFI_CONTROL:
                isSupport = sSecurityExtentionVersion > 2;
                break;
            case FEATURE_CALLLOG_CONTROL:
                isSupport = sSecurityExtentionVersion > 1;
                break;
            case FEATURE_CAMERA_CONTROL:
                isSupport = sSecurityExtentionVersion > 1;
                break;
            case FEATURE_SEND_MMS:
                isSupport = sSecurityExtentionVersion > 2 && sSecurityExtentionVersion < 101;
                break;
            case FEATURE_NEW_INTERCEPT_AD:
                isSupport = sSecurityExtentionVersion > 2;
                break;
            case FEATURE_STORAGE:
                isSupport = sSecurityExtentionVersion > 5;
                break;
            case FEATURE_SENSORS:
                isSupport = sSecurityExtentionVersion > 5;
                break;
            case FEATURE_APP_CHANGE_NOTIC_FROM_FRAMEWORK:
                isSupport = sSecurityExtentionVersion >= 4;
                break;
            case FEATURE_PACKAGE_INSTALLER_CONFIG:
                // This is an exact match, so version 7 or later reports this feature and
                // FEATURE_SYNC_PERMS_ITEM as unsupported.
                isSupport = sSecurityExtentionVersion==6;
                break;
            case FEATURE_SYNC_PERMS_GROUP:
                isSupport = sSecurityExtentionVersion>=5;
                break;
            case FEATURE_SYNC_PERMS_ITEM:
                isSupport = sSecurityExtentionVersion==6;
                break;
            case FEATURE_BACKGOUND_CAPTURE:
                isSupport = sSecurityExtentionVersion >= 9;
                break;
            case FEATURE_BG_START_LOCK_SCREEN:
                // Also requires an Android API level below 29.
                isSupport = sSecurityExtentionVersion >= 10 && android.os.Build.VERSION.SDK_INT < 29;
                break;
            case FEATURE_CLIPBOARD_ALL_PACKAGES:
                isSupport = sSecurityExtentionVersion>=12;
                break;
            default:
                break;
        }
        return isSupport;
    }

    public static boolean isAntieavesdropEnable() {
        // A setting of 0 means enabled and 1 means disabled, as in setAntieavesdrop.
        // sPrivacyManager is not set up here, so init must already have returned a manager.
        return sPrivacyManager.getAntiPhoneRecordingSetting() == 0;
    }

    public static void setAntieavesdrop(boolean checked) {
        sPrivacyManager.setAntiPhoneRecordingSetting(checked ? 0 : 1);

    }

    public static int getSecurityExtentionVersion() {
        return sSecurityExtentionVersion;
    }
}
