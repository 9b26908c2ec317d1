/*
 * Gives the rest of the app named static getters and setters for antivirus settings, each tied to
 * one EnumJallaRenAV key in the preferences store that getSpf fetches from the NQSPFManager
 * singleton. The named accessors fix the key and, where they have one, the default. They then
 * delegate to the typed put and get helpers at the end of the class, which forward to that store
 * unchanged. Times are kept in two forms: Calendar values formatted to strings by
 * TimestampFormatter, and raw millisecond longs for the airpush and last-scan entries. The class
 * itself holds no state.
 */
package com.jallaren.antivirus.util;

import android.content.Context;

import com.jallaren.security.NQSPFManager;
import com.jallaren.security.NQSPFManager.EnumJallaRenAV;
import com.jallaren.security.JallaRenSharedPreferences;
import com.jallaren.util.TimestampFormatter;

import java.util.Calendar;

public class SPFJallaRenRW {

    /**
     * Defaults to false, so the icon counts as off until setNotificationIconState stores true.
     */
    static public boolean getNotificationIconState(Context _context) {
        return getBoolean(_context, EnumJallaRenAV.NotificationIconState, false);
    }

    static public void setNotificationIconState(Context _context, Boolean state) {
        putBoolean(_context, EnumJallaRenAV.NotificationIconState, state);
    }

    // / active_time / 开始激活时间
    static public String getActiveTime(Context _context) {
        // This read has no default, so null and an empty string are both treated below as never
        // set.
        String activeTime = (String) getSpf(_context).getString(
                EnumJallaRenAV.active_time);
        // The first read initialises the value: the current time is stored and returned, so later
        // calls return this same moment instead of a new one.
        if (activeTime == null || activeTime.length() == 0) {
            Calendar instance = Calendar.getInstance();
            setActiveTime(_context, instance);
            // Formats the same Calendar that was just stored, so the returned string matches what
            // a later call reads back.
            activeTime = TimestampFormatter.format(instance);
        }
        return activeTime;
    }

    static public void setActiveTime(Context _context, Calendar instance) {
        putString(_context, EnumJallaRenAV.active_time,
                TimestampFormatter.format(instance));
    }

    /**
     * Both DB version getters fall back to the same fixed string, so before anything is stored the
     * current and new versions compare equal.
     */
    static public String getCurrentVirusDBVersion(Context _context) {
        return getString(_context, EnumJallaRenAV.virusDBVer, "2014031101");
    }

    static public String getNewVirusDBVersion(Context _context) {
        return getString(_context, EnumJallaRenAV.newVirusDBVer, "2014031101");
    }

    static public String getNextPeriodScanTime(Context _context) {
        return getString(_context, EnumJallaRenAV.next_period_scan_time);
    }

    /**
     * Clears the time by storing an empty string rather than removing the key, so the key stays
     * present with an empty value.
     */
    static public void cleanPeriodScanTime(Context _context) {
        putString(_context, EnumJallaRenAV.next_period_scan_time, "");
    }

    static public void setNextPeriodScanTime(Context _context,
            Calendar instance) {
        // Next and last period scan times go through the same formatter, so both strings share one
        // layout.
        putString(_context, EnumJallaRenAV.next_period_scan_time,
                TimestampFormatter.format(instance));
    }

    static public String getLastPeriodScanTime(Context _context) {
        return getString(_context, EnumJallaRenAV.last_period_scan_time);
    }

    static public void setLastPeriodScanTime(Context _context, Calendar instance) {
        putString(_context, EnumJallaRenAV.last_period_scan_time,
                TimestampFormatter.format(instance));
    }

    static public String getFirstCloudScanTime(Context _context) {
        return getString(_context, EnumJallaRenAV.first_cloud_scan_time);
    }

    static public void setFirstCloudScanTime(Context _context,
            Calendar instance) {
        putString(_context, EnumJallaRenAV.first_cloud_scan_time,
                TimestampFormatter.format(instance));
    }

    /**
     * Defaults to true, so the app counts as on its first run until setIsFirstRun stores false.
     */
    static public boolean isFirstRun(Context _context) {
        return getBoolean(_context, EnumJallaRenAV.isFirstRun, true);
    }

    static public void setIsFirstRun(Context _context, Boolean isFirstRun) {
        putBoolean(_context, EnumJallaRenAV.isFirstRun, isFirstRun);
    }

    static public boolean getCloudScanState(Context _context) {
        return getBoolean(_context, EnumJallaRenAV.cloudscanstate, false);
    }

    /**
     * Writes the cloud scan flag despite the parameter's name; reads default to false.
     */
    static public void setCloudScanState(Context _context, Boolean isFirstRun) {
        putBoolean(_context, EnumJallaRenAV.cloudscanstate, isFirstRun);
    }

    static public String getNotificationTitle(Context _context,
            String defaltString) {
        return getString(_context, EnumJallaRenAV.notificationTitle, defaltString);
    }

    static public void setNotificationTitle(Context _context, String value) {
        putString(_context, EnumJallaRenAV.notificationTitle, value);
    }

    static public String getNewInstallApk(Context _context) {
        return getString(_context, EnumJallaRenAV.newinstallapk);
    }

    static public void setNewInstallApk(Context _context, String value) {
        putString(_context, EnumJallaRenAV.newinstallapk, value);
    }

    static public void setUpdateAvLibFlag(Context _context, boolean upflag) {
        putBoolean(_context, EnumJallaRenAV.update_avlib_flag, upflag);
    }

    static public boolean getUpdateAvLibFlag(Context _context) {
        return getBoolean(_context, EnumJallaRenAV.update_avlib_flag, false);
    }

    /**
     * Unlike the two DB version getters above, this one falls back to a different fixed string.
     */
    static public String getLatestVirusDBVersion(Context _context) {
        return getString(_context, EnumJallaRenAV.latestvirusversion, "2011100101");
    }

    /**
     * This is the millisecond form of the last scan time, under its own key beside the string form
     * read by getLastScanTime; separate setters write the two, and nothing here keeps them in
     * step.
     */
    static public long getLastScanTimeLong(Context _context, long defaltlong) {
        return getLong(_context, EnumJallaRenAV.last_scan_longtime, defaltlong);
    }

    static public void setLastScanTimeLong(Context _context, long value) {
        putLong(_context, EnumJallaRenAV.last_scan_longtime, value);
    }

    /**
     * * service by AirPush
     */
    static public void setAirPushLastTime(Context _context, Calendar instance) {
        putLong(_context, EnumJallaRenAV.airpush_lasttime,
                instance.getTimeInMillis());
    }

    /**
     * Returns 0 when nothing was stored, which is earlier than any real time, so a comparison with
     * the current time sees it as long past.
     */
    static public long getAirPushLastTime(Context _context) {
        return getLong(_context, EnumJallaRenAV.airpush_lasttime, 0);
    }

    static public void setAirPushNextTime(Context _context, Calendar instance) {
        putLong(_context, EnumJallaRenAV.airpush_nexttime,
                instance.getTimeInMillis());
    }

    static public long getAirPushNextTime(Context _context) {
        return getLong(_context, EnumJallaRenAV.airpush_nexttime, 0);
    }

    static public String getLastScanTime(Context _context, String defaltString) {
        return getString(_context, EnumJallaRenAV.last_scan_time, defaltString);
    }

    static public void setLastScanTime(Context _context, String value) {
        putString(_context, EnumJallaRenAV.last_scan_time, value);
    }

    /**
     * Last scan result and last scan way both default to an empty string rather than null.
     */
    static public String getLastScanResult(Context _context) {
        return getString(_context, EnumJallaRenAV.last_scan_result, "");
    }

    static public void setLastScanResult(Context _context, String value) {
        putString(_context, EnumJallaRenAV.last_scan_result, value);
    }

    static public String getLastScanWay(Context _context) {
        return getString(_context, EnumJallaRenAV.last_scan_way, "");
    }

    static public void setLastScanWay(Context _context, String value) {
        putString(_context, EnumJallaRenAV.last_scan_way, value);
    }

    /**
     * Uses the helper without a default, so an unset key yields whatever the store's default-less
     * getBoolean returns.
     */
    static public boolean getAPResult(Context _context) {
        return getBoolean(_context, EnumJallaRenAV.ap_result);
    }

    static public void setAPResult(Context _context, boolean _bool) {
        putBoolean(_context, EnumJallaRenAV.ap_result, _bool);
    }

    static public int getOldVersionCode(Context _context) {
        // Also read without a default; this class has no named setter for the key, so writing it
        // goes through putInt.
        int t = getInt(_context, EnumJallaRenAV.oldversionCode);
        return t;
    }

    /**
     * Looks the store up on each call instead of caching it, so every accessor sees the store the
     * singleton currently holds.
     */
    static private JallaRenSharedPreferences<EnumJallaRenAV> getSpf(
            Context _context) {
        return NQSPFManager.getInstance(_context).mJallaRenAVSpf;
    }

    /**
     * The typed helpers below accept any key, so callers can reach keys that have no named
     * accessor; the overloads without a default leave the unset case to the store.
     */
    static public void putInt(Context _context, EnumJallaRenAV enumKey, int _int) {
        getSpf(_context).putInt(enumKey, _int);
    }

    static public int getInt(Context _context, EnumJallaRenAV enumKey) {
        return getSpf(_context).getInt(enumKey);
    }

    static public int getInt(Context _context, EnumJallaRenAV enumKey,
            int defaultInt) {
        return getSpf(_context).getInt(enumKey, defaultInt);
    }

    static public void putString(Context _context, EnumJallaRenAV enumKey,
            String _string) {
        getSpf(_context).putString(enumKey, _string);
    }

    static public String getString(Context _context, EnumJallaRenAV enumKey) {
        return getSpf(_context).getString(enumKey);
    }

    static public String getString(Context _context, EnumJallaRenAV enumKey,
            String defaultStr) {
        return getSpf(_context).getString(enumKey, defaultStr);
    }

    static public void putLong(Context _context, EnumJallaRenAV enumKey, long _int) {
        getSpf(_context).putLong(enumKey, _int);
    }

    static public long getLong(Context _context, EnumJallaRenAV enumKey) {
        return getSpf(_context).getLong(enumKey);
    }

    static public long getLong(Context _context, EnumJallaRenAV enumKey,
            long defaultLong) {
        return getSpf(_context).getLong(enumKey, defaultLong);
    }

    static public void putBoolean(Context _context, EnumJallaRenAV enumKey,
            boolean _boolValue) {
        getSpf(_context).putBoolean(enumKey, _boolValue);
    }

    static public boolean getBoolean(Context _context, EnumJallaRenAV enumKey) {
        return getSpf(_context).getBoolean(enumKey);
    }

    static public boolean getBoolean(Context _context, EnumJallaRenAV enumKey,
            boolean defaultVal) {
        return getSpf(_context).getBoolean(enumKey, defaultVal);
    }

}
