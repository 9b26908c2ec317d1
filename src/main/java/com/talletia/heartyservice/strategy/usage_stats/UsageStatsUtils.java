/*
 * Reads per-app usage statistics from the Android usage stats service over a window of a given
 * number of days, merges the entries per package, ranks the packages and stores the top ten in a
 * content provider. testUsageStats is the entry point. It calls getUsageStatsList, and when that
 * returns an empty list it opens the usage access settings screen instead of ranking. Otherwise it
 * passes the list to printUsageStats, which sums totals into SumInfo objects, sorts them and calls
 * updateAppState for each of the ten highest. The two static sums are reset at the start of every
 * printUsageStats call and feed the comparator's weights.
 */
package com.talletia.heartyservice.strategy.usage_stats;

import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.util.Log;

import com.talletia.heartyservice.main.HeartyServiceApp;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class UsageStatsUtils {
    private static final String TAG = "UsageStatsUtils";

    /**
     * Returns null when the usage stats service cannot be obtained. days, foreground and
     * launchCount must be decimal integer strings, because Integer.valueOf throws
     * NumberFormatException on anything else. That exception is not caught here, so it reaches the
     * caller.
     */
    public static List<UsageStats> getUsageStatsList( String days,String interVal, String foreground, String launchCount) {
        List<UsageStats> mUsageStats = null;
        UsageStatsManager usm = getUsageStatsManager();
        if(usm == null){
            Log.d(TAG, "test debug testUsageStats getUsageStatsList usm == null");
            return mUsageStats ;
        }
        int daysNum = Integer.valueOf(days);
        float foregroundNum = Float.valueOf(Integer.valueOf(foreground));

        float launchCountNum = Float.valueOf(Integer.valueOf(launchCount));
        // A letter outside the listed ones leaves this at 0, the value of INTERVAL_DAILY, so every
        // input queries with the daily interval.
        int interValNum = 0;

        // every interval letter currently queries with the daily interval
        if("d".equals(interVal) || ("D".equals(interVal))){
            interValNum = UsageStatsManager.INTERVAL_DAILY;
        }
        else if("w".equals(interVal) ||  ("W".equals(interVal))){
            interValNum = UsageStatsManager.INTERVAL_DAILY;
        }
        else if("m".equals(interVal) ||  ("M".equals(interVal))){
            interValNum = UsageStatsManager.INTERVAL_DAILY;
        }
        else if("y".equals(interVal) ||  ("Y".equals(interVal))){
            interValNum = UsageStatsManager.INTERVAL_DAILY;
        }
        else if("b".equals(interVal) ||  ("B".equals(interVal))){
            interValNum = UsageStatsManager.INTERVAL_DAILY;
        }
        Calendar calendar = Calendar.getInstance();
        long endTime = calendar.getTimeInMillis();
        // The product daysNum * 24 * 3600 is computed in int and only widened by the final 1000L.
        // For example, "7" gives 7 * 86400 = 604800, then 604,800,000 ms. Day counts above 24855
        // wrap in the int step.
        long startTime = endTime - daysNum * 24 * 3600 * 1000L;
        Log.d(TAG, "test debug testUsageStats getUsageStatsList Range 000  startTime="+startTime+",endTime ="+ endTime
                + ",daysNum=" + daysNum+ ",foregroundNum=" + foregroundNum+ ",launchCountNum=" + launchCountNum+ ",interValNum=" + interValNum);
        // With daily buckets one package can appear in several entries across the window, which is
        // why printUsageStats merges them by package name.
        mUsageStats = usm.queryUsageStats(interValNum, startTime, endTime);
        Log.d(TAG, "test debug testUsageStats getUsageStatsList Range startTime="
                + DateFormat.format("MM/dd/yy h:mmaa", startTime) + ",endTime=" + DateFormat.format("MM/dd/yy h:mmaa", endTime));

        return mUsageStats;

    }
    private static UsageStatsManager getUsageStatsManager(){
        // "usagestats" is the string value of Context.USAGE_STATS_SERVICE.
        UsageStatsManager usm = (UsageStatsManager) HeartyServiceApp.getDefault().getSystemService("usagestats");
        return usm;
    }
    /**
     * Running totals across all entries of one printUsageStats call: foreground time in whole
     * seconds and launch counts.
     */
    private static float mSumTotalTimeInForeground = 0;
    private static float mSumLaunchCount = 0;

    /**
     * The launch count is read reflectively from the private mLaunchCount field, which is the
     * source of the declared reflection exceptions. The per-entry text built in the first loop is
     * only logged, because result is cleared before the ranking lines are appended.
     */
    public static String printUsageStats(List<UsageStats> usageStatsList) throws IllegalAccessException, IllegalArgumentException, NoSuchFieldException {
        String result = "";
        String resultTemp;
        HashMap<String, SumInfo> sumInfoHashMap = new HashMap<String, SumInfo>();
        mSumTotalTimeInForeground = 0;
        mSumLaunchCount = 0;
        for (UsageStats u : usageStatsList) {
            resultTemp = "test debug getUsageStatsList testUsageStats printUsageStats mPackageName= " + u.getPackageName() +
                    ",mBeginTimeStamp= " + DateFormat.format("MM/dd/yy h:mmaa", u.getFirstTimeStamp())
                    + ",mEndTimeStamp= " + DateFormat.format("MM/dd/yy h:mmaa", u.getLastTimeStamp())
                    + ",mLastTimeUsed= " + u.getLastTimeUsed()/1000
                    + ",mTotalTimeInForeground= " + u.getTotalTimeInForeground()/1000
                    + ",mLaunchCount= " + u.getClass().getDeclaredField("mLaunchCount").getInt(u);
            result += (resultTemp + "\n");
            // Foreground time is truncated to whole seconds by long division before it is added,
            // so entries under one second add nothing.
            mSumTotalTimeInForeground += u.getTotalTimeInForeground()/1000;
            mSumLaunchCount += u.getClass().getDeclaredField("mLaunchCount").getInt(u);
            // The first entry for a package creates its SumInfo, and later entries add their
            // totals into the same object. The timestamp arguments are passed as 0, so only the
            // two totals accumulate.
            SumInfo sumInfoTemp = sumInfoHashMap.get(u.getPackageName());
            if(sumInfoTemp == null){
                sumInfoTemp = new SumInfo();
                sumInfoTemp.add(u.getPackageName(),0,0,u.getTotalTimeInForeground()/1000,u.getClass().getDeclaredField("mLaunchCount").getInt(u));
                sumInfoHashMap.put(u.getPackageName(),sumInfoTemp);
            }
            else{
                sumInfoTemp.add(u.getPackageName(),0,0,u.getTotalTimeInForeground()/1000,u.getClass().getDeclaredField("mLaunchCount").getInt(u));

            }
            Log.d(TAG, resultTemp);

        }
        Collection<SumInfo> collections = sumInfoHashMap.values();
        List<SumInfo> list = new ArrayList<SumInfo>();
        for (SumInfo mSumInfo : collections) {
            list.add(mSumInfo);
        }
        // Each weight is divided by its grand total so that the terms are comparable. A total
        // below 0.01 sets the weight to 0, which avoids dividing by zero. For example, a
        // foreground total of 200 s gives a weight of 0.005.
        float foregroundNumRatio = 1;
        float launchCountNumRatio = 0;
        if(mSumTotalTimeInForeground < 0.01)
            foregroundNumRatio = 0;
        else
            foregroundNumRatio /= mSumTotalTimeInForeground;
        if(mSumLaunchCount < 0.01)
            launchCountNumRatio = 0;
        else
            launchCountNumRatio /= mSumLaunchCount;
        final float foregroundNumRatioFinal = foregroundNumRatio;
        final float launchCountNumRatioFinal = launchCountNumRatio;
        Comparator<SumInfo> comparator = new Comparator<SumInfo>() {
            @Override
            public int compare(SumInfo first, SumInfo second) {

                // The weighted difference is taken as second minus first, which sorts in
                // descending order. For example, with weight 0.005, A at 120 s against B at 80 s
                // gives (80 - 120) * 0.005 = -0.2, so compare returns -1 and A is placed before B.
                float result = (second.mTotalTimeInForeground - first.mTotalTimeInForeground) * foregroundNumRatioFinal
                        + (second.mLaunchCount - first.mLaunchCount) * launchCountNumRatioFinal;
                if (result > 0) {
                    return 1;
                } else if (result == 0) {
                    return 0;
                } else {
                    return -1;
                }
            }
        };
        Collections.sort(list, comparator);
        // i is the 1-based rank. Only the first ten sorted packages are formatted and written to
        // the provider.
        int i = 0;
        result = "";
        PackageManager mPm = HeartyServiceApp.getDefault().getPackageManager();
        for (SumInfo mSumInfo : list) {
            i++;
            if(i > 10)
                break;
            // Packages that can no longer be looked up keep this label. getApplicationLabel
            // returns a CharSequence, hence the toString().
            String label = "unKnown";
            try {
                // Throws when the package is not installed, and the empty catch then keeps
                // "unKnown" as the label.
                ApplicationInfo appInfo = mPm.getApplicationInfo(mSumInfo.pkgName,PackageManager.GET_META_DATA);
                label = mPm.getApplicationLabel(appInfo).toString() ;
            } catch (Exception e) {
            }
            // One line per rank holds the rank, the label, the summed launch count (CT), the
            // foreground seconds (FG) and the package name.
            resultTemp = i + ": " + label +", CT=" + mSumInfo.mLaunchCount +", FG=" + mSumInfo.mTotalTimeInForeground +", " + mSumInfo.pkgName;
            result += (resultTemp + "\n");
            updateAppState(mSumInfo.pkgName,label,mSumInfo.mLaunchCount,mSumInfo.mTotalTimeInForeground);
        }

        return result;
    }

    /**
     * Per-package accumulator. add keeps the first non-null name, keeps the larger of each
     * timestamp and sums the foreground time and launch count.
     */
    static class SumInfo {
        long mLastTimeUsed;
        long mBeginIdleTime;
        long mTotalTimeInForeground;
        int mLaunchCount;
        String pkgName;

        public SumInfo() {
        }

        public void add(String pkgName, long mLastTimeUsed, long mBeginIdleTime,
                        long mTotalTimeInForeground, int mLaunchCount) {
            if (this.pkgName == null) {
                this.pkgName = pkgName;
            }
            if (this.mLastTimeUsed < mLastTimeUsed) {
                this.mLastTimeUsed = mLastTimeUsed;
            }
            if (this.mBeginIdleTime < mBeginIdleTime) {
                this.mBeginIdleTime = mBeginIdleTime;
            }
            this.mTotalTimeInForeground += mTotalTimeInForeground;
            this.mLaunchCount += mLaunchCount;
        }
    }

    /**
     * Upserts one row in the usage stats content provider, keyed by pkg_name. A query first checks
     * whether a row exists. If it does, only appname, click_time and foreground_time are updated.
     * If not, a row with all four columns is inserted. Any exception is logged and swallowed, and
     * the cursor is closed in finally on every path.
     */
    public static void updateAppState(String pkgname, String appName,
                                      int launchCount, long foregroundTime) {
        Log.d(TAG, "updateAppState, update " + "pkgname=" + pkgname
                + ",appName=" + appName
                + ",launchCount=" + launchCount
                + ",foregroundTime=" + foregroundTime
        );
        Uri userUri = Uri
                .parse("content://com.talletia.heartyservice.UsageStatsProvider/userstats/");
        Cursor cursor = null;
        Context mContext = HeartyServiceApp.getDefault();
        try {
            cursor = mContext.getContentResolver().query(
                    userUri,
                    null,
                    "pkg_name" + "=?", new String[]{pkgname}, null);
            // A null cursor, a zero count or a failed move all lead to the insert branch.
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                ContentValues updateValues = new ContentValues(3);
                updateValues.put("appname",
                        appName);
                updateValues.put("click_time",
                        launchCount);
                updateValues.put("foreground_time",
                        foregroundTime);
                Log.d(TAG, "updateAppState, update " + "pkgname=" + pkgname);
                mContext.getContentResolver().update(
                        userUri,
                        updateValues,
                        "pkg_name" + "=?", new String[]{pkgname});
            } else {
                ContentValues insertValues = new ContentValues(4);
                insertValues.put("pkg_name",
                        pkgname);
                insertValues.put("appname",
                        appName);
                insertValues.put("click_time",
                        launchCount);
                insertValues.put("foreground_time",
                        foregroundTime);
                Log.d(TAG, "updateAppState, insert " + "pkgname=" + pkgname
                );
                mContext.getContentResolver().insert(userUri, insertValues);
            }
        } catch (Exception e) {
            Log.e(
                    TAG,
                    "updateAppState,error ="
                            + e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns an empty string in three cases: when the service is unavailable, when the query
     * returns no entries, and when any exception occurs, including a non-numeric argument.
     * Otherwise it returns the ranked top-ten text.
     */
    public static String testUsageStats(Context mContext, String days,String interVal, String foreground, String launchCount) {
        List<UsageStats> tempUsageStats = getUsageStatsList(days,interVal,foreground,launchCount);

        if(tempUsageStats == null){
            Log.d(TAG, "test debug testUsageStats 000 list == null");
            return "";
        }
        try {
            Log.d(TAG, "test debug testUsageStats 111 list.size()= "+tempUsageStats.size());
            if(tempUsageStats.size() == 0){
                Log.d(TAG, "test debug testUsageStats 222 list.size()= 0  bebin");
                // An empty result sends the user to grant usage access. FLAG_ACTIVITY_NEW_TASK
                // lets startActivity work when mContext is not an Activity.
                Intent settingsIntent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                settingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(settingsIntent);
                return "";
            }
            return printUsageStats(tempUsageStats);
        }
        catch(Exception e){
            Log.d(TAG, "test debug testUsageStats 222 exception e="+e);
            return "";
        }
    }


}
