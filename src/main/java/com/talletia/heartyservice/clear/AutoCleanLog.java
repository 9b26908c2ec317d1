/*
 * Loads the stored auto-clean history and derives totals and on-time figures for display. The
 * constructor reads the logs through ClearDBHelper, sums their sizes into one aggregate Log with
 * timestamp 0, and lowers the shared lastCleanTime to the earliest log timestamp. Static helpers
 * keep, in the "clear_info" preferences, the time auto-clean was last switched on and an
 * accumulated on-time. getAutoCleanOpenedDays turns the on-time into a day count. Log holds one
 * entry's size and timestamp and lazily splits its formatted size into a number and a unit.
 */
package com.talletia.heartyservice.clear;

import android.content.SharedPreferences;
import android.os.Build;

import com.talletia.heartyservice.common.utils.SettingUtils;
import com.talletia.heartyservice.common.utils.StringUtils;
import com.talletia.heartyservice.main.HeartyServiceApp;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class AutoCleanLog {
    private List<Log> logs;
    private Log allCleanLog;
    /**
     * Static and shared by all instances: it starts at class-load time and is only ever lowered by
     * the constructor, so it holds the earliest log timestamp seen in this process, or the load
     * time if there is none.
     */
    private static long lastCleanTime = System.currentTimeMillis();

    public static final String  KEY_SIZE = "size";
    public static final String KEY_CRT_TIME = "create_time";

    public static final String AUTO_CLEAN_OPEN_TIMES = "auto_clean_open_times";
    public static final String LAST_OPEN_AUTO_CLEAN_TIME = "last_open_auto_clean_time";

    private static final String TAG = "AutoCleanLog";
    public AutoCleanLog() {
        logs = ClearDBHelper.getAutoCleanLogs();

        long allSize = 0;
        for (Log log : logs) {
            // Example: logs of 100 and 250 bytes give an aggregate of 350.
            allSize += log.size;

            if (lastCleanTime > log.timeStamp) {
               lastCleanTime = log.timeStamp;
            }
        }

        allCleanLog = new Log(0, allSize);
    }

    public List<Log> getAutoCleanLogs() {
        return logs;
    }

    public Log getAllCleanLog() {
        return allCleanLog;
    }

    public static void record(long size) {
        ClearDBHelper.insertCleanLog(size);
    }

    public static void clearLog() {
        ClearDBHelper.clearAutoCleanLogs();
    }

    public static boolean isEmpty(Log allCleanLog) {
        return (null == allCleanLog) || (allCleanLog.size == 0);
    }

    public static void setLastAutoCleanOpenTime(long currTime) {
        SharedPreferences infoSP = SettingUtils.getSharedPreferences("clear_info");
        SettingUtils.putLongSetting(infoSP, LAST_OPEN_AUTO_CLEAN_TIME, currTime);
    }

    public static void saveAutoCleanOpenedTime() {
        SharedPreferences infoSP = SettingUtils.getSharedPreferences("clear_info");
        // Adds the span since the stored open time to the running total. Example: opened at 1,000
        // ms and now 4,000 ms adds 3,000; a current time not after the stored one adds nothing.
        long times = SettingUtils.getLongSetting(infoSP, AUTO_CLEAN_OPEN_TIMES, 0);
        long lastOpenAutoCleanTime = SettingUtils.getLongSetting(infoSP, LAST_OPEN_AUTO_CLEAN_TIME, 0);
        long currTime = System.currentTimeMillis();
        times += (currTime > lastOpenAutoCleanTime) ? currTime - lastOpenAutoCleanTime: 0;
        SettingUtils.putLongSetting(infoSP, AUTO_CLEAN_OPEN_TIMES, times);
    }

    public static long getAutoCleanOpenedTime() {
        SharedPreferences infoSP = SettingUtils.getSharedPreferences("clear_info");
        long times = SettingUtils.getLongSetting(infoSP, AUTO_CLEAN_OPEN_TIMES, 0);
        android.util.Log.d(TAG, "times," + "=" + times + ",autoClearOpen=" + ClearSettingUtils.autoClearOpen());
        // While auto-clean is on, the stored total is replaced by the span since the earlier of
        // the last open time and the earliest log; when it is off, the accumulated total is
        // returned unchanged.
        if (ClearSettingUtils.autoClearOpen()) {
            long currTime = System.currentTimeMillis();
            // Defaulting to currTime makes a missing open time count from lastCleanTime alone,
            // since lastCleanTime is never later than now.
            long lastOpenAutoCleanTime = SettingUtils.getLongSetting(infoSP, LAST_OPEN_AUTO_CLEAN_TIME, currTime);
            lastOpenAutoCleanTime = Math.min(lastOpenAutoCleanTime,lastCleanTime);

            times = (currTime > lastOpenAutoCleanTime) ? currTime - lastOpenAutoCleanTime: 0;

            android.util.Log.d(TAG, "lastOpenAutoCleanTime," + "=" + lastOpenAutoCleanTime + ",currTime=" + currTime);
        }

        android.util.Log.d(TAG, "times=" + times);
        return times;
    }

    public static long getAutoCleanOpenedDays() {
        // Whole days, at least 1, plus 1: 0 ms gives 1 + 1 = 2, and 2.5 days gives 2 + 1 = 3.
        return Math.max(TimeUnit.MILLISECONDS.toDays(getAutoCleanOpenedTime()), 1) + 1;
    }

    public static class Log implements Comparable<Log> {
        long size;
        long timeStamp;

        public Log(long stamp, long size) {
            this.timeStamp = stamp;
            this.size = size;
        }

        public void clear() {
            timeStamp = 0;
            size = 0;
            // Emptying both format fields makes the next generateFormatSizeAndValue call recompute
            // them.
            formatValue = "";
            formatUnit = "";
        }

        @Override
        public int compareTo(Log another) {
            // Orders logs by ascending timestamp.
            return timeStamp == another.timeStamp ? 0 : (timeStamp > another.timeStamp ? 1 : -1);
        }

        public String formatDate() {
            return android.text.format.DateFormat.format("MM/dd", timeStamp).toString();
        }

        public String formatSize() {
            return StringUtils.byteConverse2GMK(Build.VERSION.SDK_INT,HeartyServiceApp.getDefault(),size);
        }

        /**
         * "B" comes last because "KB", "MB" and the other units contain it; searching for it first
         * would cut "1.5 KB" at its B and yield "1.5 K".
         */
        String[] units = {"KB", "MB", "GB", "TB", "PB", "B"};
        String formatValue = "";
        String formatUnit = "";

        public Log generateFormatSizeAndValue() {
            // Returns the cached split unless both fields are still empty.
            if (!("".equals(formatValue) && "".equals(formatUnit))) {
                return this;
            }

            String formatSize = formatSize();
            int index = 0;
            for (String unit: units) {
                index = formatSize.indexOf(unit);
                // The index must be above 0, so a unit found at the very start of the string is
                // skipped.
                if (index > 0) {
                    formatValue = formatSize.substring(0, index).trim();
                    formatUnit = unit.trim();
                    return this;
                }
            }

            // Fallback used when no unit follows a value.
            formatValue = "0";
            formatUnit = "B";

            return this;
        }

        public String getFormatUnit() {
            return this.formatUnit;
        }

        public String getFormatValue() {
            return this.formatValue;
        }

    }
}
