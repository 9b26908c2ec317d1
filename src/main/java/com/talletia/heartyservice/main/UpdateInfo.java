/*
 * Holds app-update state: the latest known version, its name and size, the reminding count and the
 * "don't update" choices. It also holds the current network type and whether the stored latest
 * version beats the installed one. The constructor snapshots all of these from the "update_info"
 * SharedPreferences file and the system services. Most setters commit to that file synchronously
 * and refresh the matching field, so the object and the file stay in step. The static flag
 * accessors reach the same file through HeartyServiceApp.getDefault() without an instance.
 */
package com.talletia.heartyservice.main;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.talletia.heartyservice.R;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class UpdateInfo {
    public static final int TYPE_MOBILE = 0;
    public static final int TYPE_WIFI = 1;
    public boolean isManualUpdate = false;
    public boolean dontRemind = false;
    public boolean newVersionToUpdate;
    public int remindingNumber;
    /**
     * Holds TYPE_WIFI, TYPE_MOBILE, or -1 when there is no active network or it is of another
     * type.
     */
    public int   netType;
    public String latestVersionName;
    public int latestVersionNumber;
    public String lastUpdateDate;
    public int lastDontUpdateVersionNumber;
    /**
     * Stored as text; parseSize expects it to be a plain byte count.
     */
    public String latestVersionSize;
    public int lastRemindingNetType;
    private Context mContext;
    private static final String LATEST_VERSION_NAME = "latest_version_name";
    private static final String UPDATE_INFO_PRE = "update_info";
    private static final String LATEST_VERSION = "latest_version";
    private static final String LAST_DONT_UPDATE_VERSION = "last_dont_update_version";
    private static final String REMINDING_NUMBER = "reminding_number";
    private static final String LATEST_VERSION_SIZE = "latest_version_size";
    private static final String LAST_INSTALL_INFORM_VERSION = "last_install_inform_version";
    private static final String HAS_DELETE_NOTIFICATION_CHANNEL = "has_delete_notification_channel_new";
    private static final String HAS_BACKUP_ALL_DATA = "has_backup_all_data";
    private static final String LAST_NET_TYPE = "last_reminding_net_type";

    public UpdateInfo(Context context) {
        // Assigned first because getLastDontUpdateVersionNumber and getDontUpdateThisVersionValue
        // below read mContext. IsThereNewVersionNotUpdated also sets latestVersionNumber, which
        // the next lines read again from the same key.
        mContext = context;
        newVersionToUpdate = IsThereNewVersionNotUpdated(context);
        netType = getNetType(context);
        lastRemindingNetType = getLastRemindingNetType(context);
        remindingNumber = getRemindingNumber(context);
        latestVersionNumber = getLatestVersionNumber(context);
        latestVersionName = getLatestVersionName(context);
        lastUpdateDate = getLastUpdateDate(context);
        latestVersionSize = getLatestVersionSize(context);
        lastDontUpdateVersionNumber = getLastDontUpdateVersionNumber();
        dontRemind = getDontUpdateThisVersionValue();
    }

    public int  getNetType(Context context) {

        // Starts at -1 and stays so when getActiveNetworkInfo returns null or reports neither
        // Wi-Fi nor mobile.
        int netType = -1;
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetInfo != null && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            netType = TYPE_WIFI;
        } else if (activeNetInfo != null && activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
            netType = TYPE_MOBILE;
        }
        return netType;


    }

    /**
     * Returns -1 when no network type has been recorded yet.
     */
    public int getLastRemindingNetType(Context context) {
        final SharedPreferences lastUpdate = context.getSharedPreferences(
                UPDATE_INFO_PRE, Context.MODE_APPEND);
        int lastRemindingNetType = lastUpdate.getInt(LAST_NET_TYPE, -1);
        return lastRemindingNetType;
    }

    public void setLastRemindingNetType(Context context, int type) {
        final SharedPreferences lastUpdate = context.getSharedPreferences(
                UPDATE_INFO_PRE, Context.MODE_APPEND);
        Editor editor = lastUpdate.edit();
        editor.putInt(LAST_NET_TYPE, type);
        // commit writes synchronously, so a later read, even from a new instance, sees the value;
        // the field is updated as well.
        editor.commit();
        lastRemindingNetType = type;
    }

    public int getLastInstallInformVersion() {
        int lastInstallInformVersion = mContext.getSharedPreferences(UPDATE_INFO_PRE,
                Context.MODE_APPEND).getInt(LAST_INSTALL_INFORM_VERSION, 0);
        return lastInstallInformVersion;
    }

    /**
     * Unlike most setters, this one keeps no field, so getLastInstallInformVersion reads the
     * stored value each time.
     */
    public void setLastInstallInformVersion(int version) {
        SharedPreferences prefs = mContext.getSharedPreferences(UPDATE_INFO_PRE,
                Context.MODE_APPEND);
        final Editor editor = prefs.edit();
        editor.putInt(LAST_INSTALL_INFORM_VERSION, version);
        editor.commit();
    }

    /**
     * Reads the same "update_info" file as the other accessors and falls back to a fixed text when
     * no size is stored.
     */
    public String getLatestVersionSize(Context context) {
        return context.getSharedPreferences(UPDATE_INFO_PRE,
                Context.MODE_PRIVATE).getString(LATEST_VERSION_SIZE, "10M");
    }

    /**
     * Converts a byte count to megabytes by dividing by 1048576 and formats it with up to two
     * decimals and no trailing zeros. For example, "5242880" gives "5" and "1572864" gives "1.5",
     * each followed by the localized unit string. Long.parseLong throws NumberFormatException for
     * text that is not all digits.
     */
    public String parseSize(String size) {
        long bytes = Long.parseLong(size);
        float temp = bytes / (1024f * 1024f);
        DecimalFormat df = new DecimalFormat("#.##");
        String result = df.format(temp)
                + mContext.getString(R.string.net_MUnit);
        Log.i("Morgan", "Morgan Update parseSize result=" + result);
        return result;
    }

    public void setLatestVersionSize(Context context, String size) {
        final SharedPreferences lastUpdate = context.getSharedPreferences(
                UPDATE_INFO_PRE, Context.MODE_APPEND);
        Editor editor = lastUpdate.edit();
        editor.putString(LATEST_VERSION_SIZE, size);
        editor.commit();
        latestVersionSize = size;
    }

    public int getRemindingNumber(Context context) {
        return context.getSharedPreferences(UPDATE_INFO_PRE,
                Context.MODE_APPEND).getInt(REMINDING_NUMBER, 0);
    }

    public void setRemindingNumber(Context context, int number) {
        final SharedPreferences lastUpdate = context.getSharedPreferences(
                UPDATE_INFO_PRE, Context.MODE_APPEND);
        Editor editor = lastUpdate.edit();
        editor.putInt(REMINDING_NUMBER, number);
        editor.commit();
        remindingNumber = number;
        Log.i("update",
                "Morgan Update setRemindingNumber remindingNumber=" + remindingNumber);
    }

    /**
     * Returns -1 when the package lookup throws, for example when the package is not installed.
     */
    private int getVersionCode(String sName, Context ctx) {
        int relVerCode = -1;
        try {
            PackageInfo pckLocal = ctx.getPackageManager().getPackageInfo(sName,
                    0);
            if (null != pckLocal) {
                relVerCode = pckLocal.versionCode;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return relVerCode;
    }


    /**
     * Compares the stored latest version with the installed versionCode. A stored 12 against an
     * installed 11 gives true. Nothing stored gives 0, which is not newer than any installed code
     * of 0 or more. If the lookup fails, the installed code is -1, so any stored value of 0 or
     * more counts as newer.
     */
    public boolean IsThereNewVersionNotUpdated(Context context) {
        latestVersionNumber = getLatestVersionNumber(context);
        int currentVersion = getVersionCode("com.talletia.heartyservice", context);
        return ((latestVersionNumber > currentVersion) ? true : false);
    }

    /**
     * Static so it can be read without an instance; a fixed version text is returned when nothing
     * is stored.
     */
    public static String getLatestVersionName(Context context) {
        String version = context.getSharedPreferences(UPDATE_INFO_PRE,
                Context.MODE_APPEND).getString(LATEST_VERSION_NAME,
                        "7.0.0");
        return version;
    }

    public void setLatestVersionName(String versionName) {
        SharedPreferences prefs = mContext.getSharedPreferences(UPDATE_INFO_PRE,
                Context.MODE_APPEND);
        final Editor editor = prefs.edit();
        editor.putString(LATEST_VERSION_NAME, versionName);
        editor.commit();
        latestVersionName = versionName;
    }

    public static int getLatestVersionNumber(Context context) {
        return context.getSharedPreferences(UPDATE_INFO_PRE,
                Context.MODE_APPEND).getInt(LATEST_VERSION, 0);
    }

    /**
     * Keeps the field in step, then delegates to the static overload that writes the preference.
     */
    public void setLatestVersion(int version) {
        latestVersionNumber = version;
        setLatestVersion(mContext, version);
    }

    public static void setLatestVersion(Context context, int version) {
        SharedPreferences prefs = context.getSharedPreferences(UPDATE_INFO_PRE,
                Context.MODE_APPEND);
        final Editor editor = prefs.edit();
        editor.putInt(LATEST_VERSION, version);
        editor.commit();
    }

    public int getLastDontUpdateVersionNumber() {
        return mContext.getSharedPreferences(UPDATE_INFO_PRE,
                Context.MODE_APPEND).getInt(LAST_DONT_UPDATE_VERSION, 0);
    }

    public void setLastDontUpdateVersion(int version) {
        SharedPreferences prefs = mContext.getSharedPreferences(UPDATE_INFO_PRE,
                Context.MODE_APPEND);
        final Editor editor = prefs.edit();
        editor.putInt(LAST_DONT_UPDATE_VERSION, version);
        editor.commit();
        lastDontUpdateVersionNumber = version;
    }

    /**
     * Static flag accessors read and write through HeartyServiceApp.getDefault() instead of
     * mContext, so they need no UpdateInfo instance; the flag defaults to false.
     */
    public static boolean getHasDeleteNotificationChannel() {
        return HeartyServiceApp.getDefault().getSharedPreferences(
                UPDATE_INFO_PRE, Context.MODE_APPEND).getBoolean(
                HAS_DELETE_NOTIFICATION_CHANNEL, false);
    }

    public static void setHasDeleteNotificationChannel(boolean deleted) {
        SharedPreferences prefs = HeartyServiceApp.getDefault().getSharedPreferences(
                UPDATE_INFO_PRE, Context.MODE_APPEND);
        final Editor editor = prefs.edit();
        editor.putBoolean(HAS_DELETE_NOTIFICATION_CHANNEL, deleted);
        editor.commit();
    }

    public static boolean getHasBackupAllData() {
        return HeartyServiceApp.getDefault().getSharedPreferences(
                UPDATE_INFO_PRE, Context.MODE_APPEND).getBoolean(
                HAS_BACKUP_ALL_DATA, false);
    }

    public static void setHasBackupAllData(boolean backuped) {
        SharedPreferences prefs = HeartyServiceApp.getDefault().getSharedPreferences(
                UPDATE_INFO_PRE, Context.MODE_APPEND);
        final Editor editor = prefs.edit();
        editor.putBoolean(HAS_BACKUP_ALL_DATA, backuped);
        editor.commit();
    }

   private static final String DONT_UPDATE_THIS_VERSION= "dont_update_this_version";
    public boolean getDontUpdateThisVersionValue() {
        return mContext.getSharedPreferences(UPDATE_INFO_PRE,
                Context.MODE_APPEND).getBoolean(DONT_UPDATE_THIS_VERSION, false);
    }

    public void setDontUpdateThisVersion(boolean dontupdate) {
        SharedPreferences prefs = mContext.getSharedPreferences(UPDATE_INFO_PRE,
                Context.MODE_APPEND);
        final Editor editor = prefs.edit();
        editor.putBoolean(DONT_UPDATE_THIS_VERSION, dontupdate);
        editor.commit();
        dontRemind=dontupdate;
    }

    private static final String LAST_UPDATE_DATE = "last_update_date";
    /**
     * Falls back to a fixed date text when none is stored.
     */
    public String getLastUpdateDate(Context context) {
        return context.getSharedPreferences(UPDATE_INFO_PRE,
                Context.MODE_APPEND).getString(LAST_UPDATE_DATE,
                        "2016-3-16");
    }

    /**
     * Writes the preference only; the lastUpdateDate field keeps its old value until a new
     * UpdateInfo is built.
     */
    public void setLastUpdateDate(String date) {
        SharedPreferences prefs = mContext.getSharedPreferences(UPDATE_INFO_PRE,
                Context.MODE_APPEND);
        final Editor editor = prefs.edit();
        editor.putString(LAST_UPDATE_DATE, date);
        editor.commit();
    }

    /**
     * Formats the current wall-clock time as yyyy-MM-dd in the default time zone, the shape
     * expected for setLastUpdateDate.
     */
    public String getCurrentDate() {
        long time=System.currentTimeMillis();
        SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date now = new Date(time);
        String today = mDateFormat.format(now);
        Log.i("msg","Morgan Update getTime time=" + today);
        return today;
    }

    /**
     * Covers only the update-decision fields; the name, size, date and "don't remind" values are
     * left out.
     */
    @Override
    public String toString() {
        return "UpdateInfo newVersionToUpdate=" + newVersionToUpdate
                + ", remindingNumber=" + remindingNumber + ", netType = "
                + netType + ", latestVersionNumber="
                + latestVersionNumber + ", lastRemindingNetType =" + lastRemindingNetType;
    }
}
