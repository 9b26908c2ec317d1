/*
 * Static getters and setters for per-SIM traffic-correction values, all kept in the single
 * shared-preferences file NET_TRAFFIC_SETTING. Each key is a constant prefix joined to the tag
 * from getSimTag, so each SIM card gets its own entries. All setters except setConfigChangeState
 * also set the SIM's change flag to true. Unless NetTrafficUtils reports
 * isRestorePackagesSettings(), they then ask it to back up the package settings. The three
 * closing-day values are forced into 1..31 on both read and write.
 */
package com.talletia.heartyservice.net;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.talletia.heartyservice.common.utils.SettingUtils;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.msim.SimManager;

public class NetTrafficSettings {
    /**
     * Name of the preferences file that every accessor here opens.
     */
    public static final String NET_TRAFFIC_SETTING = "com_talletia_onekeyhelper_net_setting";
    public static final String CORRECTION_CONFIG_CLOSING_DAY = "CORRECTION_CONFIG_CLOSING_DAY";
    public static final String CORRECTION_CONFIG_PROVICE = "CORRECTION_CONFIG_PROVICE";
    public static final String CORRECTION_CONFIG_CITY = "CORRECTION_CONFIG_CITY";
    public static final String CORRECTION_CONFIG_CARRIER = "CORRECTION_CONFIG_CARRIER";
    public static final String CORRECTION_CONFIG_BRAND = "CORRECTION_CONFIG_BRAND";
    /**
     * Prefix of the per-SIM boolean that the value setters set to true; read back through
     * getConfigChangeState.
     */
    public static final String CORRECTION_CONFIG_CHANGE = "correction_config_change";
    public static final String CORRECTION_CONFIG_DAILY_CLOSING_DAY = "CORRECTION_CONFIG_DAILY_CLOSING_DAY";
    public static final String CORRECTION_CONFIG_NOLIMIT_CLOSING_DAY = "CORRECTION_CONFIG_NOLIMIT_CLOSING_DAY";

    /**
     * Uses the SIM serial number when it is non-empty, and otherwise the index as text. For
     * example, simId 1 with no readable serial gives "1", so its city key is
     * CORRECTION_CONFIG_CITY1. A value saved under the index is not found under the serial once
     * the serial becomes readable.
     */
    public static String getSimTag(int simId) {
        String simTag = SimManager.getInstance().getSimSerialNumber(simId);
        if (TextUtils.isEmpty(simTag)) {
            simTag = String.valueOf(simId);
        }
        return simTag;
    }

    public static int getCorrectionConfigClosingDay(int simId) {
        SharedPreferences sp = SettingUtils.getSharedPreferences(NET_TRAFFIC_SETTING);
        // Defaults to day 1 when nothing is stored for this SIM.
        int closingDay = SettingUtils.getIntSetting(sp, CORRECTION_CONFIG_CLOSING_DAY + getSimTag(simId), 1);
        // Guards against stored values outside a calendar day. For example, 0 or 32 is read back
        // as 1.
        if ((closingDay < 1) || (closingDay > 31)) {
            closingDay = 1;
        }
        return closingDay;
    }

    public static void setCorrectionConfigClosingDay(int simId, int day) {
        // Out-of-range input is saved as 1, not rejected. For example, 31 is kept and 45 is stored
        // as 1.
        int closingDay = (day < 1 || day > 31) ? 1 : day;
        SharedPreferences sp = SettingUtils.getSharedPreferences(NET_TRAFFIC_SETTING);
        SettingUtils.putIntSetting(sp, CORRECTION_CONFIG_CLOSING_DAY + getSimTag(simId), closingDay);
        // Marks this SIM's correction settings as changed, which getConfigChangeState later
        // reports.
        SettingUtils.putBooleanSetting(sp, CORRECTION_CONFIG_CHANGE + getSimTag(simId), true);
        // Skips the backup while NetTrafficUtils reports isRestorePackagesSettings().
        if (!NetTrafficUtils.getInstance(HeartyServiceApp.getDefault()).isRestorePackagesSettings()) {
            NetTrafficUtils.getInstance(HeartyServiceApp.getDefault()).backupPackagesSettings();
        }
    }

    public static String getSimProvice(int simId) {
        SharedPreferences sp = SettingUtils.getSharedPreferences(NET_TRAFFIC_SETTING);
        // Returns an empty string when no province has been saved for this SIM's tag.
        return SettingUtils.getStringSetting(sp, CORRECTION_CONFIG_PROVICE + getSimTag(simId),
                "");
    }

    public static void setSimProvice(int simId, String Provice) {
        SharedPreferences sp = SettingUtils.getSharedPreferences(NET_TRAFFIC_SETTING);
        // Stored as given, with no check on the value.
        SettingUtils.putStringSetting(sp, CORRECTION_CONFIG_PROVICE + getSimTag(simId), Provice);
        SettingUtils.putBooleanSetting(sp, CORRECTION_CONFIG_CHANGE + getSimTag(simId), true);
        if (!NetTrafficUtils.getInstance(HeartyServiceApp.getDefault()).isRestorePackagesSettings()) {
            NetTrafficUtils.getInstance(HeartyServiceApp.getDefault()).backupPackagesSettings();
        }
    }

    public static String getSimCity(int simId) {
        SharedPreferences sp = SettingUtils.getSharedPreferences(NET_TRAFFIC_SETTING);
        // Empty string when unset, as with the other text settings.
        return SettingUtils.getStringSetting(sp, CORRECTION_CONFIG_CITY + getSimTag(simId), "");
    }

    public static void setSimCity(int simId, String City) {
        SharedPreferences sp = SettingUtils.getSharedPreferences(NET_TRAFFIC_SETTING);
        SettingUtils.putStringSetting(sp, CORRECTION_CONFIG_CITY + getSimTag(simId), City);
        SettingUtils.putBooleanSetting(sp, CORRECTION_CONFIG_CHANGE + getSimTag(simId), true);
        if (!NetTrafficUtils.getInstance(HeartyServiceApp.getDefault()).isRestorePackagesSettings()) {
            NetTrafficUtils.getInstance(HeartyServiceApp.getDefault()).backupPackagesSettings();
        }
    }

    public static String getSimCarrier(int simId) {
        SharedPreferences sp = SettingUtils.getSharedPreferences(NET_TRAFFIC_SETTING);
        return SettingUtils.getStringSetting(sp, CORRECTION_CONFIG_CARRIER + getSimTag(simId), "");
    }

    public static void setSimCarrier(int simId, String carrier) {
        SharedPreferences sp = SettingUtils.getSharedPreferences(NET_TRAFFIC_SETTING);
        // Same order as the other setters: store the value, raise the change flag, then back up
        // unless a restore is reported.
        SettingUtils.putStringSetting(sp, CORRECTION_CONFIG_CARRIER + getSimTag(simId), carrier);
        SettingUtils.putBooleanSetting(sp, CORRECTION_CONFIG_CHANGE + getSimTag(simId), true);
        if (!NetTrafficUtils.getInstance(HeartyServiceApp.getDefault()).isRestorePackagesSettings()) {
            NetTrafficUtils.getInstance(HeartyServiceApp.getDefault()).backupPackagesSettings();
        }
    }

    public static String getSimBrand(int simId) {
        SharedPreferences sp = SettingUtils.getSharedPreferences(NET_TRAFFIC_SETTING);
        return SettingUtils.getStringSetting(sp, CORRECTION_CONFIG_BRAND + getSimTag(simId), "");
    }

    public static void setSimBrand(int simId, String brand) {
        SharedPreferences sp = SettingUtils.getSharedPreferences(NET_TRAFFIC_SETTING);
        SettingUtils.putStringSetting(sp, CORRECTION_CONFIG_BRAND + getSimTag(simId), brand);
        SettingUtils.putBooleanSetting(sp, CORRECTION_CONFIG_CHANGE + getSimTag(simId), true);
        if (!NetTrafficUtils.getInstance(HeartyServiceApp.getDefault()).isRestorePackagesSettings()) {
            NetTrafficUtils.getInstance(HeartyServiceApp.getDefault()).backupPackagesSettings();
        }
    }

    /**
     * The default is true, so a SIM with no stored flag, such as a new serial, reports a change.
     */
    public static boolean getConfigChangeState(int simId) {
        SharedPreferences sp = SettingUtils.getSharedPreferences(NET_TRAFFIC_SETTING);
        return SettingUtils
                .getBooleanSetting(sp, CORRECTION_CONFIG_CHANGE + getSimTag(simId), true);
    }

    /**
     * The only writer that can clear the flag. Unlike the other setters it triggers no backup.
     */
    public static void setConfigChangeState(int simId, boolean change) {
        SharedPreferences sp = SettingUtils.getSharedPreferences(NET_TRAFFIC_SETTING);
        SettingUtils.putBooleanSetting(sp, CORRECTION_CONFIG_CHANGE + getSimTag(simId), change);
    }

    /**
     * Kept under its own key, apart from the monthly closing day, with the same default of 1 and
     * the same 1..31 clamp.
     */
    public static int getDailyCorrectionConfigClosingDay(int simId) {
        SharedPreferences sp = SettingUtils.getSharedPreferences(NET_TRAFFIC_SETTING);
        int closingDay = SettingUtils.getIntSetting(sp,
                CORRECTION_CONFIG_DAILY_CLOSING_DAY + getSimTag(simId), 1);
        if ((closingDay < 1) || (closingDay > 31)) {
            closingDay = 1;
        }
        return closingDay;
    }

    /**
     * Clamps like setCorrectionConfigClosingDay and raises the same shared change flag.
     */
    public static void setDailyCorrectionConfigClosingDay(int simId, int day) {
        int closingDay = (day < 1 || day > 31) ? 1 : day;
        SharedPreferences sp = SettingUtils.getSharedPreferences(NET_TRAFFIC_SETTING);
        SettingUtils.putIntSetting(sp, CORRECTION_CONFIG_DAILY_CLOSING_DAY + getSimTag(simId),
                closingDay);
        SettingUtils.putBooleanSetting(sp, CORRECTION_CONFIG_CHANGE + getSimTag(simId), true);
        if (!NetTrafficUtils.getInstance(HeartyServiceApp.getDefault()).isRestorePackagesSettings()) {
            NetTrafficUtils.getInstance(HeartyServiceApp.getDefault()).backupPackagesSettings();
        }
    }

    /**
     * A third independent closing day per SIM, also defaulting to 1 and clamped to 1..31.
     */
    public static int getNoLimitCorrectionConfigClosingDay(int simId) {
        SharedPreferences sp = SettingUtils.getSharedPreferences(NET_TRAFFIC_SETTING);
        int closingDay = SettingUtils.getIntSetting(sp,
                CORRECTION_CONFIG_NOLIMIT_CLOSING_DAY + getSimTag(simId), 1);
        if ((closingDay < 1) || (closingDay > 31)) {
            closingDay = 1;
        }
        return closingDay;
    }

    /**
     * An out-of-range day is stored as 1. Like the other setters, it raises the change flag and
     * may start a backup.
     */
    public static void setNoLimitCorrectionConfigClosingDay(int simId, int day) {
        int closingDay = (day < 1 || day > 31) ? 1 : day;
        SharedPreferences sp = SettingUtils.getSharedPreferences(NET_TRAFFIC_SETTING);
        SettingUtils.putIntSetting(sp, CORRECTION_CONFIG_NOLIMIT_CLOSING_DAY + getSimTag(simId),
                closingDay);
        SettingUtils.putBooleanSetting(sp, CORRECTION_CONFIG_CHANGE + getSimTag(simId), true);
        if (!NetTrafficUtils.getInstance(HeartyServiceApp.getDefault()).isRestorePackagesSettings()) {
            NetTrafficUtils.getInstance(HeartyServiceApp.getDefault()).backupPackagesSettings();
        }
    }
}
