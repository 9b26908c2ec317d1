/*
 * Static helpers that read and write typed values (boolean, String, int, long) in shared
 * preferences, by default in the file named by SETTING_PREFERENCES. That file is always opened
 * through the application object from HeartyServiceApp.getDefault(), in multi-process mode. Each
 * type has overloads taking a Context, only a key, or an explicit SharedPreferences. The Context
 * argument is never used, so every overload except the explicit-SharedPreferences one reaches the
 * same file. Every write goes through commit(), which writes synchronously on the calling thread.
 * getIntentForPrivacy separately wraps a launch intent while the app reports its first start.
 */
package com.talletia.heartyservice.common.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.talletia.heartyservice.main.HeartyServiceApp;

public class SettingUtils {
    /**
     * Name of the default preferences file that every Context and key-only overload reads and
     * writes.
     */
    public static final String SETTING_PREFERENCES = "settings";
    /**
     * Another preferences file name, reachable only through getSharedPreferences(String) plus the
     * SharedPreferences overloads below.
     */
    public static final String HEARTY_SERVICE_APP_PREFERENCE = "HeartyServiceAppData";

    public static final String PREF_INIT_FLAG = "init_flag";
    public static final String PREF_USER_ENTER_FLAG = "user_enter";

    public static final String PREF_USER_FIRST_USE_FLAG = "user_first_use";
    public static final String PREF_USER_FIRST_ENTER_INTERCEPT_FLAG = "user_first_enter_intercept";
    public static final String PREF_VIRUSDB_AUTO_UPDATE_ONLY_WIFI = "virusdb_auto_update_only_wifi";
    public static final String PREF_VIRUSDB_AUTO_UPDATE_ENABLE = "virusdb_auto_update_enable";

    public static final String APP_AUTORUN_RELATE_NOTIFICATION_ENABLE = "autorun_relate_notification_enable";
    public static final String INTERCEPT_SETTING_SMS_ENABLE = "intercept_setting_sms_enable";

    public static final String IPTABLES_INIT_COMPLETE = "iptables_init_complete";
    public static final String PREF_HAS_PRIVACY_BROADCAST = "has_privacy_broadcast";

    /**
     * NEED_SHOW_PRIVACY and INTENT_TO_RUN are the extra keys that getIntentForPrivacy puts on its
     * wrapper intent.
     */
    public static final String NEED_SHOW_PRIVACY = "need_show_privacy";
    public static final String INTENT_TO_RUN = "intent_to_run";
    public static final String CATEGORY_TO_RUN = "category_to_run";
    public static final String FLAGS_TO_RUN = "flags_to_run";
    public static final String ACTION_TO_RUN = "action_to_run";
    public static final String CURRENT_THEME = "current_theme";
    public static final String SHOW_LEFT_ROM_SPACE_KEY = "show_left_rom_space";

    /**
     * While HeartyServiceApp.isFirstStart() is true, returns a new intent with the fixed action
     * that carries the caller's intent under INTENT_TO_RUN and NEED_SHOW_PRIVACY set to true;
     * otherwise returns the caller's intent itself.
     */
    public static Intent getIntentForPrivacy(Intent intent) {
        if (HeartyServiceApp.isFirstStart()) {
            Intent run = new Intent("com.talletia.START_ACTIVITY.PHONE_ASSISTANT");
            run.putExtra(INTENT_TO_RUN, intent);
            run.putExtra(NEED_SHOW_PRIVACY, true);
            return run;
        } else {
            return intent;
        }
    }

    /**
     * The context is ignored because the file comes from the application object, which is why the
     * key-only overloads can pass null here.
     */
    public static SharedPreferences getSettingSharedPreferences(Context context) {
        return getSharedPreferences(SettingUtils.SETTING_PREFERENCES);
    }

    public static SharedPreferences getSharedPreferences(String name) {
        // All preference access in this class funnels through here, so the multi-process mode
        // applies to every file opened by these helpers.
        return HeartyServiceApp.getDefault().getSharedPreferences(name, Context.MODE_MULTI_PROCESS);
    }

    /**
     * defaultValue is a boxed Boolean, so passing null throws NullPointerException when it is
     * unboxed for getBoolean.
     */
    public static boolean getBooleanSetting(Context mContext, String key,
            Boolean defaultValue) {
        SharedPreferences pref = getSettingSharedPreferences(mContext);
        return pref.getBoolean(key, defaultValue);
    }

    public static boolean getBooleanSetting(String key,  Boolean defaultValue) {
        return getSettingSharedPreferences(null).getBoolean(key, defaultValue);
    }

    /**
     * Use this form with a SharedPreferences from getSharedPreferences(String) to read a file
     * other than the settings one.
     */
    public static boolean getBooleanSetting(SharedPreferences pref, String key,
            boolean defaultValue) {
        return pref.getBoolean(key, defaultValue);
    }

    public static void putBooleanSetting(Context mContext, String key,
            Boolean value) {
        SharedPreferences pref = getSettingSharedPreferences(mContext);
        // commit() blocks until the file is written; its success result is discarded, so a failed
        // write goes unnoticed by the caller.
        pref.edit().putBoolean(key, value).commit();
    }

    public static void putBooleanSetting(String key, Boolean value) {
        getSettingSharedPreferences(null).edit().putBoolean(key, value).commit();
    }

    /**
     * As with the other explicit-SharedPreferences writers, the change is committed to whatever
     * file the caller opened.
     */
    public static void putBooleanSetting(SharedPreferences pref, String key,
            boolean value) {
        pref.edit().putBoolean(key, value).commit();
    }

    /**
     * Returns defaultValue when the key is absent; a key stored with a different type makes
     * getString throw ClassCastException.
     */
    public static String getStringSetting(Context mContext, String key,
            String defaultValue) {
        SharedPreferences pref = getSettingSharedPreferences(mContext);
        return pref.getString(key, defaultValue);
    }

    public static String getStringSetting(String key, String defaultValue) {
        SharedPreferences pref = getSettingSharedPreferences(null);
        return pref.getString(key, defaultValue);
    }

    public static String getStringSetting(SharedPreferences pref, String key,
            String defaultValue) {
        return pref.getString(key, defaultValue);
    }

    public static void putStringSetting(Context mContext, String key,
            String value) {
        SharedPreferences pref = getSettingSharedPreferences(mContext);
        pref.edit().putString(key, value).commit();
    }

    public static void putStringSetting(String key,  String value) {
        SharedPreferences pref = getSettingSharedPreferences(null);
        pref.edit().putString(key, value).commit();
    }

    public static void putStringSetting(SharedPreferences pref, String key,
            String value) {
        pref.edit().putString(key, value).commit();
    }

    /**
     * The same type rule holds for ints: a key saved as a long or a boolean throws
     * ClassCastException instead of returning the default.
     */
    public static int getIntSetting(Context mContext, String key,
            int defaultValue) {
        SharedPreferences pref = getSettingSharedPreferences(mContext);
        return pref.getInt(key, defaultValue);
    }

    public static int getIntSetting(String key,  int defaultValue) {
        SharedPreferences pref = getSettingSharedPreferences(null);
        return pref.getInt(key, defaultValue);
    }

    public static int getIntSetting(SharedPreferences pref, String key,
            int defaultValue) {
        return pref.getInt(key, defaultValue);
    }

    public static void putIntSetting(Context mContext, String key, int value) {
        SharedPreferences pref = getSettingSharedPreferences(mContext);
        pref.edit().putInt(key, value).commit();
    }

    public static void putIntSetting(String key, int value) {
        SharedPreferences pref = getSettingSharedPreferences(null);
        pref.edit().putInt(key, value).commit();
    }

    public static void putIntSetting(SharedPreferences pref, String key, int value) {
        pref.edit().putInt(key, value).commit();
    }

    /**
     * Longs have only Context and explicit-SharedPreferences overloads, with no key-only form as
     * the other types have.
     */
    public static long getLongSetting(Context mContext, String key,
            long defaultValue) {
        SharedPreferences pref = getSettingSharedPreferences(mContext);
        return pref.getLong(key, defaultValue);
    }

    public static long getLongSetting(SharedPreferences pref, String key,
            long defaultValue) {
        return pref.getLong(key, defaultValue);
    }

    public static void putLongSetting(Context mContext, String key, long value) {
        SharedPreferences pref = getSettingSharedPreferences(mContext);
        pref.edit().putLong(key, value).commit();
    }

    public static void putLongSetting(SharedPreferences pref, String key,
            long value) {
        pref.edit().putLong(key, value).commit();
    }

}
