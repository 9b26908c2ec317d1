/*
 * A started background service that enforces per-app daily time limits while the screen is on and
 * builds usage statistics from the platform's usage events. A Handler-posted poll runs every
 * DELAY_SECS while the screen is on. Each poll reads the current top app from a stored setting and
 * looks up its limit row. For a limited app it rebuilds today's events and usage. It then adds
 * elapsed time, and once the limit is reached it stores the used time and opens the time-is-up
 * dialog. Event maps, the last event type, running used time and the today and 7-day totals are
 * shared fields. The event scans must run before the usage builders that read their maps, and the
 * home and launcher package lists must be loaded before any filtering.
 */
package com.talletia.heartyservice.screenonmanager;

import android.app.Service;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.utils.AppUsage;
import com.talletia.heartyservice.common.utils.AppsStatisticsUtils;
import com.talletia.heartyservice.common.utils.AutoRunUtil;
import com.talletia.heartyservice.common.utils.SettingUtils;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.privacy.AppUnlockActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Formatter;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Cannot be bound: onBind throws, so the service only works through start and its own Handler
 * polling loop.
 */
public class AppsLimitService extends Service {
    private static final String TAG = "AppsLimitService";
    private static final String MSG_HEAD = "Jason AppsLimitService ";

    private Context mContext;
    private PackageManager mPackageManager;

    private ArrayList<AppUsage> mAppsUsageForToday;
    private ArrayList<AppUsage> mAppUsagesForPast7Days;

    private String lastTopApp = "";
    private String currentTopApp = "";

    /**
     * Pauses polling while the screen is off. On screen-on, the next check is scheduled after 30
     * seconds rather than a full DELAY_SECS.
     */
    private BroadcastReceiver mLockUnlockReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.i(TAG, "action =" + action);
            if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                handler.removeCallbacks(searchTopApp);
            } else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
                handler.postDelayed(searchTopApp, (30000));
            }
        }
    };

    /**
     * Created on the thread that builds the service, so the poll and every limit check run on that
     * thread's looper.
     */
    private Handler handler = new Handler();
    /**
     * One value serves two units: multiplied by 1000 it is the poll period in milliseconds
     * (180000), and as-is it is the seconds credited to the top app per poll, which keeps the
     * used-time count in step with the polling rate.
     */
    private static int DELAY_SECS = 3 * 60;
    /**
     * Running foreground seconds for the app on top. It grows by DELAY_SECS while the same app
     * stays on top across polls and is re-seeded from today's event totals whenever the top app
     * changes.
     */
    private long currentAppUsedTime = 0;
    /**
     * Seconds the current app has stayed on top over consecutive polls; reset to 0 when the top
     * app differs from the previous poll's.
     */
    private long appUsedTimeOnTop = 0;

    private List<String> homeApps;
    private List<String> haveEntranceApps;
    /**
     * One poll. The home and launcher lists are reloaded first because isFilterApp reads them.
     * Without an enabled limit row (values null or ENABLE_LIMIT not 1), the poll only records the
     * top app and reschedules itself.
     */
    private Runnable searchTopApp = new Runnable() {
        @Override
        public void run() {
            Log.i(TAG, "Jason top start 000 t = " + System.currentTimeMillis());
            // Refreshed on every poll so newly installed or removed launchers and launcher-visible
            // apps are reflected before filtering.
            homeApps = getAllHomeApps();
            haveEntranceApps = getHaveEntranceOnHomeApps();
            currentTopApp = getForegroundApp();
            if (!isFilterApp(currentTopApp)) {
                AppsLimitSQLiteOpenHelper helper = AppsLimitSQLiteOpenHelper.getInstance();
                ContentValues values = helper.getLimitedAppInfo(currentTopApp);
                int enable = 0;
                if (values != null) {
                    // The cast assumes the helper stores ENABLE_LIMIT as an Integer; any other
                    // boxed type throws ClassCastException here.
                    enable = (Integer) values.get(AppsLimitSQLiteOpenHelper.ENABLE_LIMIT);
                }

                if (enable == 1) {
                    // Rebuilds today's event map, which also sets lastType. It must precede the
                    // usage build on the next line, which reads that map.
                    getTodayStatisticsInner();
                    getAppsUsageForTodayInner();

                    lastTopApp = SettingUtils.getStringSetting("LastTopAppName", "");
                    // Uses the list just rebuilt above, so the seconds reflect events up to this
                    // poll.
                    long usedTime = getForgroundAppUsedTime(currentTopApp);

                    // When the stored day differs, the 7-day rescan inside this call resets
                    // lastType to 0, so on that poll the foreground check below does not pass.
                    handleDayChanged();

                    // last event moved an app to the foreground
                    if (lastType == 1) {
                        if (currentTopApp.equals(lastTopApp)) {
                            appUsedTimeOnTop += DELAY_SECS;
                        } else {
                            appUsedTimeOnTop = 0;
                        }
                        if (values != null) {
                            int limitTime = (Integer) values.get(AppsLimitSQLiteOpenHelper.LIMIT_TIME);
                            int enableDelay = values.getAsInteger(AppsLimitSQLiteOpenHelper.ENABLE_DELAY);
                            int delayType = values.getAsInteger(AppsLimitSQLiteOpenHelper.DELAY_TYPE);
                            int delayTime = values.getAsInteger(AppsLimitSQLiteOpenHelper.DELAY_TIME);
                            if (enable == 1) {
                                // Example with limitTime 3600: events gave 3500 s when the app
                                // first came on top; the next poll sees the same app and adds 180,
                                // giving 3680, which reaches the limit below.
                                if (currentTopApp.equals(lastTopApp)) {
                                    currentAppUsedTime += DELAY_SECS;
                                } else {
                                    currentAppUsedTime = usedTime;
                                }
                                Log.i(TAG, "Jason ForeGround app = " + currentTopApp + ", usedTime = " + usedTime
                                        + ", curUsed = " + currentAppUsedTime + ", limitTime = " + limitTime
                                        + ", enable = " + enable + ", enableDelay = " + enableDelay + ",type = "
                                        + delayType + ", delayTime = " + delayTime);

                                // With delay type 0, the configured delay time replaces the limit
                                // for this comparison, so the app is measured against delayTime
                                // seconds instead.
                                if ((enableDelay == 1) && (delayType == 0)) {// delayTime becomes the limit
                                    limitTime = delayTime;
                                    Log.i(TAG, MSG_HEAD + "limitTime = " + limitTime);
                                }

                                // Delay type 1 suspends the check. The early return skips the
                                // bookkeeping at the end of run, so this branch must itself store
                                // the top app and repost; otherwise polling would stop.
                                if ((enableDelay == 1) && (delayType == 1)) {// no limit at all
                                    SettingUtils.putStringSetting("LastTopAppName", currentTopApp);
                                    handler.postDelayed(this, DELAY_SECS * 1000);
                                    return;
                                }

                                // Both branches persist the used seconds and open the unlock
                                // screen in time-is-up mode. Only an app not yet in the locked
                                // list is added to it first. While the app stays over its limit,
                                // every poll opens the screen again.
                                if (currentAppUsedTime >= limitTime) {
                                    if (!inLockedList(currentTopApp)) {
                                        Log.i(TAG,
                                                "Jason ForeGround app = " + currentTopApp
                                                        + ", not In Locked List start appUnlock, currentAppUsedTime = "
                                                        + currentAppUsedTime);
                                        values.put(AppsLimitSQLiteOpenHelper.USED_TIME, currentAppUsedTime);
                                        helper.replace(values);
                                        LimitAppsUtils.addToNeedLockedApps(currentTopApp);
                                        Intent intent = new Intent();
                                        intent.setClass(getApplicationContext(), AppUnlockActivity.class);
                                        intent.putExtra("packageName", currentTopApp);
                                        intent.putExtra("onlyShowTimeIsUpDialog", true);
                                        // Required because the activity is started from a service
                                        // context, which has no task of its own.
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(intent);
                                    } else {
                                        Log.i(TAG,
                                                "Jason ForeGround app = " + currentTopApp
                                                        + ", In Locked List start appUnlock currentAppUsedTime = "
                                                        + currentAppUsedTime);
                                        values.put(AppsLimitSQLiteOpenHelper.USED_TIME, currentAppUsedTime);
                                        helper.replace(values);
                                        Intent intent = new Intent();
                                        intent.setClass(getApplicationContext(), AppUnlockActivity.class);
                                        intent.putExtra("packageName", currentTopApp);
                                        intent.putExtra("onlyShowTimeIsUpDialog", true);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(intent);
                                    }
                                }
                            }

                        }
                    }

                }

            }
            // Stored so the next poll can tell whether the same app is still on top; it is written
            // even when the app was filtered or unlimited.
            SettingUtils.putStringSetting("LastTopAppName", currentTopApp);

            // Reposts this Runnable, keeping the loop alive until a screen-off or onDestroy
            // removes it.
            handler.postDelayed(this, DELAY_SECS * 1000);
            Log.i(TAG, "Jason top end  t = " + System.currentTimeMillis());
        }
    };

    private String[] filterApps = {"com.talletia.heartyservice"};

    /**
     * Registers for screen on and off, accepting broadcasts only from senders holding the
     * permission passed here. It schedules the first poll one full DELAY_SECS later and creates
     * the today map so usage builds before the first scan see an empty map rather than null.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        registerReceiver(mLockUnlockReceiver, filter, "android.permission.ZTE_MANAGE_NOTIFICATION", null);
        mContext = getApplicationContext();
        handler.postDelayed(searchTopApp, DELAY_SECS * 1000);

        mTodayAppsEvent = new HashMap<String, ArrayList<AppEvent>>();
    }

    @Override
    public void onDestroy() {
        // Pending polls are removed first so no check runs on a destroyed service.
        handler.removeCallbacks(searchTopApp);
        if (mLockUnlockReceiver != null) {
            unregisterReceiver(mLockUnlockReceiver);
        }
        super.onDestroy();
    }

    /**
     * Detects a day change by comparing today's day-of-month with the stored "lastDay"; 0 means
     * nothing was stored yet. Example: stored 14, today 15 resets every limited app's status,
     * refreshes the app-lock state, stores 15 and rebuilds the 7-day statistics. On the very first
     * run it only stores today's day.
     */
    private void handleDayChanged() {
        Calendar cal = Calendar.getInstance();
        int current = cal.get(Calendar.DAY_OF_MONTH);
        int last = SettingUtils.getIntSetting(getApplicationContext(), "lastDay", 0);
        Log.i(TAG, "Jason Screen ON cur = " + current + ", last = " + last);
        if ((current != last) && (last != 0)) {
            AppsLimitSQLiteOpenHelper helper = AppsLimitSQLiteOpenHelper.getInstance();
            helper.updateAllLimitedAppsStatus();
            AutoRunUtil.updateHsAppLockByFramework(HeartyServiceApp.getContext(), true);
            Log.i(TAG, "Jason Screen ON invoke update status");
            SettingUtils.putIntSetting(getApplicationContext(), "lastDay", current);
            getStatisticsLast7DaysInner();
            getAppUsagesForPast7DaysInner();
        }

        if (last == 0) {
            SettingUtils.putIntSetting(getApplicationContext(), "lastDay", current);
        }
    }

    /**
     * Reads the need-locked package list from the database on every call, so additions made during
     * this poll are visible.
     */
    private boolean inLockedList(String topPkg) {
        AppsLimitSQLiteOpenHelper helper = AppsLimitSQLiteOpenHelper.getInstance();
        List<String> lockedApps = helper.getAllNeedLockedApps();
        Log.i(TAG, "Jason inLockedList IN");
        return lockedApps.contains(topPkg);
    }

    /**
     * Returns the stats entry with the greatest last-used time among today's daily buckets, or
     * null when the query yields nothing.
     */
    private UsageStats getForegroundApp2() {
        UsageStatsManager usageStatsManager = (UsageStatsManager) getApplicationContext().getSystemService(
                Context.USAGE_STATS_SERVICE);
        long currentTime = System.currentTimeMillis();

        Calendar cal = Calendar.getInstance();
        // Sets today's date at 00:00:00; the millisecond field keeps its current value, so the
        // start can lie up to a second past midnight.
        cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE), 0, 0, 0);
        Log.i(TAG, "Jason Time day = " + cal.getTimeInMillis() + ", ts = " + currentTime);
        List<UsageStats> queryUsageStats = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY,
                cal.getTimeInMillis(), currentTime);
        UsageStats recentStats = null;
        if (queryUsageStats != null && !queryUsageStats.isEmpty()) {
            for (UsageStats usageStats : queryUsageStats) {
                if (null == recentStats || recentStats.getLastTimeUsed() < usageStats.getLastTimeUsed()) {
                    recentStats = usageStats;
                }
            }
            Log.d(TAG, "Jason getForegroundApp: " + recentStats.getPackageName() + ", firstTime = "
                    + recentStats.getFirstTimeStamp() + ", last = " + recentStats.getLastTimeStamp() + ", lastUsed = "
                    + recentStats.getLastTimeUsed());
        }

        return recentStats;
    }

    /**
     * The top package comes only from the "TopAppName" setting, which this service reads but never
     * writes; an absent key gives "", which no package list contains, so such a poll is filtered
     * out.
     */
    private String getForegroundApp() {
        String pkg2 = SettingUtils.getStringSetting("TopAppName", "");
        Log.i(TAG, "Jason TopApp  pkg name = " + pkg2);
        return pkg2;
    }

    /**
     * Takes the matching entry's milliseconds from today's usage and converts them to whole
     * seconds, e.g. 125400 ms gives 125. An app with no events today gives 0.
     */
    private long getForgroundAppUsedTime(String foregroundApp) {
        long usedTime = 0;
        ArrayList<AppUsage> appUsages = getAppsUsageForToday();
        for (AppUsage appUsage : appUsages) {
            if (foregroundApp.equals(appUsage.getPkgName())) {
                usedTime = appUsage.getTotalTimeInforgroundToday() / 1000;
            }
        }
        return usedTime;
    }

    /**
     * Replaces the usage table with up to three ranked rows plus an optional remainder row.
     * topTime, in milliseconds, is added to the row for topPkg and to the day total when topPkg
     * appears in appArray. With an empty array, nothing is written after the table is cleared.
     */
    private void saveToAppsUsageDatabase(ArrayList<AppUsage> appArray, String topPkg, long topTime) {
        // remove old data.
        AppsUsageSQLiteOpenHelper helper = AppsUsageSQLiteOpenHelper.getInstance();
        helper.deleteAll();
        Log.i(TAG, "Jason save to AppsUsage database app.size = " + appArray.size());
        // May trigger a full 7-day build the first time the average is needed.
        long averageOfallApps = getAllAppsAverageDurationPerDay();
        long totalTimeToday = 0;
        for (int i = 0; i < appArray.size(); i++) {
            AppUsage app = appArray.get(i);
            // Reset to the plain day total for every entry; only a match with topPkg adds topTime
            // and stops the loop, so the final value includes topTime only when topPkg is in the
            // list.
            totalTimeToday = getTotalTimeForToday();
            Log.i(TAG, "Jason topPkg = " + topPkg + ", pkg = " + app.pkgName + ", total = " + totalTimeToday
                    + ", topTime = " + topTime);

            if (app.pkgName.equals(topPkg)) {
                totalTimeToday = getTotalTimeForToday() + topTime;
                Log.i(TAG, "Jason topPkg ==  pkg  total = " + totalTimeToday + ", topTime = " + topTime);
                break;
            }
        }

        long top3TotalTime = 0;
        // Assumes appArray is already sorted longest first, so indexes 0 to 2 are the three most
        // used apps; the index is stored as the rank.
        for (int i = 0; (i < 3) && (i < appArray.size()); i++) {
            ContentValues values = new ContentValues();
            AppUsage app = appArray.get(i);
            Log.i(TAG, "Jason save to AppsUsage database pkg = " + app.pkgName);

            values.put("usage_rank", i);
            values.put("usage_app_type", app.pkgName);

            long appTotalTime = 0;
            if (app.pkgName.equals(topPkg)) {
                appTotalTime = app.totalTimeInforgroundToday + topTime;
            } else {
                appTotalTime = app.totalTimeInforgroundToday;
            }
            top3TotalTime += appTotalTime;

            // Milliseconds are cut to whole seconds before formatting, e.g. 3725000 ms becomes
            // 3725 s and is shown as 1 hour 2 minutes.
            String usingTime = formatElapsedTime(null, appTotalTime / 1000);

            values.put("using_time", usingTime);

            values.put("total_time_for_today", totalTimeToday);

            values.put("percentage_of_USING", app.percentageForTaday);

            values.put("average_for_all_apps", averageOfallApps);

            // Comparing
            String result = null;
            int color = 0;
            // The comparison uses the whole day's total against the 7-day per-day average, not
            // this row's app time, so the text and color are the same for all ranked rows.
            // Example: 5 h today against a 4 h average picks the above-average text with a 1 h
            // difference.
            if (totalTimeToday > averageOfallApps) {
                result = getString(R.string.above_average,
                        AppsStatisticsUtils.formatElapsedTime(null, (totalTimeToday - averageOfallApps) / 1000));
                color = getColor(R.color.above_average);
            } else if (totalTimeToday < averageOfallApps) {
                result = getString(R.string.below_average,
                        AppsStatisticsUtils.formatElapsedTime(null, (averageOfallApps - totalTimeToday) / 1000));
                color = getColor(R.color.below_average);
            } else {
                result = getString(R.string.equal_average);
                color = getColor(R.color.equal_average);
            }
            Log.i(TAG, "Jason save result = " + result + ", color = " + color);
            Log.i(TAG, "Jason save totalTime = " + totalTimeToday + ", color = " + averageOfallApps);
            values.put("result_of_comparing", result);
            values.put("result_color", color);

            // Written as the constant 1 for every ranked row, not the calendar day.
            values.put("day_of_month", 1);

            long row = helper.replace(values);

            Log.i(TAG, "Jason save to AppsUsage database row = " + row);
        }

        // The remainder row holds the day total minus the top three apps' times. Example: 5 h
        // total and 4 h for the top three gives 1 h.
        if (appArray.size() > 3) {// others
            ContentValues others = new ContentValues();
            others.put("total_time_for_today", (totalTimeToday - top3TotalTime));

            long row = helper.replace(others);
            Log.i(TAG, "Jason save to AppsUsage database other row = " + row);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    private String lastApp = "";
    /**
     * Both fields are reset by each event scan, and the today scan sets them to the last kept
     * event of today; lastType is 1 for foreground or 2 for background, and 0 when no event was
     * kept.
     */
    private int lastType = 0;// Last type , EVENT_TYPE_FORE,EVENT_TYPE_BEHIND

    /**
     * Rebuilds the today map from midnight to now. A failing query leaves the map empty. Only
     * foreground (1) and background (2) events dated today are kept, grouped per package in the
     * order the platform returns them.
     */
    private void getTodayStatisticsInner() {
        long beginTime;
        long endTime;
        mPackageManager = mContext.getPackageManager();
        UsageStatsManager mUsageStatsManager = (UsageStatsManager) mContext.getSystemService("usagestats");
        mTodayAppsEvent = null;
        lastApp = "";
        lastType = 0;
        // A fresh map is built on every call so stale events from an earlier poll or an earlier
        // day never mix with today's.
        mTodayAppsEvent = new HashMap<String, ArrayList<AppEvent>>();

        endTime = System.currentTimeMillis();
        Calendar cal = Calendar.getInstance();
        cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE), 0, 0, 0);
        beginTime = cal.getTimeInMillis();
        UsageEvents usageEvents = null;
        try {
            usageEvents = mUsageStatsManager.queryEvents(beginTime, endTime);
            Log.i(TAG, "Jason usageEvents = " + usageEvents + ", next = " + usageEvents.hasNextEvent());
        } catch (Exception e) {
            e.printStackTrace();
        }

        while (null != usageEvents && usageEvents.hasNextEvent()) {
            UsageEvents.Event event = new UsageEvents.Event();
            usageEvents.getNextEvent(event);
            SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
            AppEvent appEvent = new AppEvent();
            appEvent.pkgName = event.getPackageName();
            int type = 0;

            // Requires homeApps and haveEntranceApps to be loaded already; they are set at the
            // start of each poll.
            if (isFilterApp(appEvent.pkgName)) { // skip launchers and apps without a launcher entry
                continue;
            }

            type = event.getEventType();
            if (type == 1 || type == 2) {
                appEvent.timeStamp = event.getTimeStamp();
                appEvent.eventType = type;

                SimpleDateFormat sim = new SimpleDateFormat("yyyy-MM-dd");
                try {
                    Date eventDate = new Date(event.getTimeStamp());
                    String dd = sim.format(eventDate);

                    Date today = new Date(System.currentTimeMillis());
                    String tod = sim.format(today);

                    // Dates are compared as yyyy-MM-dd strings in the default time zone, which
                    // drops events that fall before local midnight even if the query range
                    // included them.
                    if (tod.equals(dd)) {
                        if (mTodayAppsEvent.containsKey(appEvent.pkgName)) {
                            mTodayAppsEvent.get(appEvent.pkgName).add(appEvent);
                        } else {
                            ArrayList<AppEvent> appEventsList = new ArrayList<AppEvent>();
                            appEventsList.add(appEvent);
                            mTodayAppsEvent.put(appEvent.pkgName, appEventsList);
                        }
                        lastApp = appEvent.pkgName;
                        lastType = type;
                    }
                } catch (Exception e) {
                }

            }

        }
    }

    /**
     * Rebuilds the week map from exactly 7 days before now to now. Unlike the today scan, it keeps
     * only foreground and background events whose date is not today, so today's activity never
     * enters the 7-day figures. It also clears lastApp and lastType.
     */
    private void getStatisticsLast7DaysInner() {
        long beginTime;
        long endTime;
        mPackageManager = mContext.getPackageManager();
        UsageStatsManager mUsageStatsManager = (UsageStatsManager) mContext.getSystemService("usagestats");
        mWeekAppsEvent = null;
        lastApp = "";
        lastType = 0;
        mWeekAppsEvent = new HashMap<String, ArrayList<AppEvent>>();

        endTime = System.currentTimeMillis();
        Calendar cal = Calendar.getInstance();
        // Subtracts 7 days from the current instant, so the window starts at this time of day 7
        // days ago rather than at midnight.
        cal.add(Calendar.DAY_OF_YEAR, -7); // beginTime: Within 7 days
        beginTime = cal.getTimeInMillis();

        UsageEvents usageEvents = null;
        try {
            usageEvents = mUsageStatsManager.queryEvents(beginTime, endTime);
            Log.i(TAG, "Jason usageEvents = " + usageEvents + ", next = " + usageEvents.hasNextEvent());
        } catch (Exception e) {
            e.printStackTrace();
        }

        while (null != usageEvents && usageEvents.hasNextEvent()) {
            UsageEvents.Event event = new UsageEvents.Event();
            usageEvents.getNextEvent(event);
            AppEvent appEvent = new AppEvent();
            appEvent.pkgName = event.getPackageName();
            int type = 0;

            if (isFilterApp(appEvent.pkgName)) { // skip launchers and apps without a launcher entry
                continue;
            }

            type = event.getEventType();
            if (type == 1 || type == 2) {
                appEvent.timeStamp = event.getTimeStamp();
                appEvent.eventType = type;
                SimpleDateFormat sim = new SimpleDateFormat("yyyy-MM-dd");

                try {
                    Date eventDate = new Date(event.getTimeStamp());
                    String dd = sim.format(eventDate);

                    Date today = new Date(System.currentTimeMillis());
                    String tod = sim.format(today);

                    if (!tod.equals(dd)) {
                        if (mWeekAppsEvent.containsKey(appEvent.pkgName)) {
                            mWeekAppsEvent.get(appEvent.pkgName).add(appEvent);
                        } else {
                            ArrayList<AppEvent> appEventsList = new ArrayList<AppEvent>();
                            appEventsList.add(appEvent);
                            mWeekAppsEvent.put(appEvent.pkgName, appEventsList);
                        }
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * A package counts as filtered when it is a home app or has no launcher entry. The home check
     * comes first, so a home app that also has a launcher activity is still filtered.
     */
    private boolean isFilterApp(String pkg) {
        boolean filterApp = false;
        if (homeApps.contains(pkg)) {
            filterApp = true;
        } else if (haveEntranceApps.contains(pkg)) {
            filterApp = false;
        } else {
            filterApp = true;
        }
        return filterApp;
    }

    /**
     * Collects packages whose activities resolve the home intent with the default category; one
     * package can appear once per matching activity.
     */
    private List<String> getAllHomeApps() {
        ArrayList<String> homes = new ArrayList<String>();
        if (null == mPackageManager) {
            mPackageManager = mContext.getPackageManager();
        }
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        List<ResolveInfo> resolveInfo = mPackageManager.queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo ri : resolveInfo) {
            homes.add(ri.activityInfo.packageName);
            Log.i(TAG, "Jason getAllHome home = " + ri.activityInfo.packageName);
        }
        return homes;
    }

    /**
     * Collects packages with an activity in the launcher category. MATCH_ALL also includes
     * components that are not currently enabled.
     */
    private List<String> getHaveEntranceOnHomeApps() {
        ArrayList<String> haveEntrancePkg = new ArrayList<String>();
        if (null == mPackageManager) {
            mPackageManager = mContext.getPackageManager();
        }
        Intent resolveIntent = new Intent(Intent.ACTION_MAIN);
        resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> resolveInfos = mPackageManager.queryIntentActivities(resolveIntent,
                PackageManager.MATCH_ALL);

        for (ResolveInfo resolveInfo : resolveInfos) {
            haveEntrancePkg.add(resolveInfo.activityInfo.packageName);
        }
        return haveEntrancePkg;
    }

    /**
     * Package to events from before today within the last 7 days, filled by the 7-day scan.
     */
    private HashMap<String, ArrayList<AppEvent>> mWeekAppsEvent;
    /**
     * Package to today's foreground and background events, filled by the today scan and read by
     * the today usage build.
     */
    private HashMap<String, ArrayList<AppEvent>> mTodayAppsEvent;
    /**
     * A 0 average triggers a 7-day build, but that build only runs while the 7-day list is still
     * null, so after the first build a real average of 0 is returned as-is without rescanning.
     */
    public long getAllAppsAverageDurationPerDay() {
        if (allAppsAverageDurationPerDay == 0) {
            getAppUsagesForPast7Days();
        }
        return allAppsAverageDurationPerDay;
    }

    /**
     * Total foreground milliseconds over the days before today; it stays 0 until a 7-day build has
     * run.
     */
    public long getTotalTimeForPast7Days() {
        return appTotalTimeInBoregroundPast7Days;
    }

    /**
     * Total foreground milliseconds for today as of the last today build, 0 before any build.
     */
    public long getTotalTimeForToday() {
        return appTotalTimeInForegroundToday;
    }

    /**
     * Returns "" on any exception, whether from an unknown package or a package manager that is
     * not yet set.
     */
    private String getAppLabel(String pkg) {
        String appName = "";

        try {
            ApplicationInfo applicationInfo = mPackageManager.getApplicationInfo(pkg, 0);
            appName = applicationInfo.loadLabel(mPackageManager).toString();
        } catch (Exception e) {
        }
        return appName;
    }

    /**
     * Returns null on any exception, for example when the package is no longer installed.
     */
    private Drawable getAppIcon(String pkg) {
        Drawable appIcon = null;

        try {
            ApplicationInfo applicationInfo = mPackageManager.getApplicationInfo(pkg, 0);
            appIcon = mPackageManager.getApplicationIcon(applicationInfo);
        } catch (Exception e) {
        }
        return appIcon;
    }

    /**
     * Inner, non-static record of one usage event; eventType -1 and timeStamp 0 mark an event
     * whose fields were never set.
     */
    public class AppEvent {
        public String pkgName = "";
        public int eventType = -1;
        public long timeStamp = 0;

        public AppEvent() {
        }

        /**
         * Copies all three fields, so a synthesized event can be adjusted without changing the
         * listed one.
         */
        public AppEvent(AppEvent appEvent) {
            this.pkgName = appEvent.pkgName;
            this.eventType = appEvent.eventType;
            this.timeStamp = appEvent.timeStamp;
        }

        public void setAppEvent(AppEvent appEvent) {
            this.pkgName = appEvent.pkgName;
            this.eventType = appEvent.eventType;
            this.timeStamp = appEvent.timeStamp;
        }
    }

    /**
     * Sums foreground spans in milliseconds for one day's events, treating the list as alternating
     * foreground and background events; an empty list gives 0. If it starts with a foreground
     * event, pairs are (i, i+1), and a last unpaired foreground event is closed at the next full
     * hour. If it starts with a background event, the first span runs from midnight of that
     * event's day to it, later spans pair i-1 with i, and a trailing foreground event adds
     * nothing.
     */
    public long calculateEachDayDuration(ArrayList<AppEvent> list) {

        long totalTime = 0;

        for (int i = 0; i < list.size(); i += 2) {
            AppEvent forGroundEvent = list.get(0);
            AppEvent backgroundEvent = list.get(i);
            AppEvent forEvent;
            // the list starts with a foreground event
            if (forGroundEvent.eventType == 1) {
                forEvent = list.get(i);
                if (i + 1 < list.size()) {
                    backgroundEvent = list.get(i + 1);
                } else {
                    backgroundEvent = new AppEvent(forEvent);

                    Calendar tempCal = Calendar.getInstance();
                    tempCal.setTimeInMillis(forEvent.timeStamp);
                    int min = tempCal.get(Calendar.MINUTE);
                    int secs = tempCal.get(Calendar.SECOND);
                    // Moves to the top of the next hour. Example: 14:25:40 adds 3600 - 40 - 1500 =
                    // 2060 s, giving 15:00:00 with the milliseconds unchanged.
                    tempCal.add(Calendar.SECOND, 3600 - secs - min * 60);
                    backgroundEvent.timeStamp = tempCal.getTimeInMillis();
                    Log.i(TAG, "Jason Odd forTimeStamp = " + forEvent.timeStamp + ", back = " + backgroundEvent.timeStamp);
                }

            } else {
                // the list starts with a background event
                if (i == 0) {
                    // The span for a leading background event starts at midnight of that event's
                    // day. Example: [bg 00:30, fg 09:00, bg 09:20] gives 30 min plus 20 min.
                    forEvent = new AppEvent(forGroundEvent);

                    Calendar tempCal = Calendar.getInstance();
                    tempCal.setTimeInMillis(forEvent.timeStamp);
                    int hour = tempCal.get(Calendar.HOUR_OF_DAY);
                    int min = tempCal.get(Calendar.MINUTE);
                    int secs = tempCal.get(Calendar.SECOND);
                    tempCal.set(Calendar.HOUR_OF_DAY, 0);
                    tempCal.set(Calendar.MINUTE, 0);
                    tempCal.set(Calendar.SECOND, 0);
                    tempCal.set(Calendar.MILLISECOND, 0);

                    Log.i(TAG, "Jason Odd 22 forTimeStamp = " + forEvent.timeStamp);
                    forEvent.timeStamp = tempCal.getTimeInMillis();
                    Log.i(TAG, "Jason Odd 33 forTimeStamp = " + forEvent.timeStamp);
                } else {
                    forEvent = list.get(i - 1);
                }
                backgroundEvent = list.get(i);
            }

            totalTime += (backgroundEvent.timeStamp - forEvent.timeStamp);
        }

        return totalTime;
    }

    /**
     * Builds the 7-day scan and usage on first use and reuses the cached list after that; the
     * day-change handler rebuilds both.
     */
    public ArrayList<AppUsage> getAppUsagesForPast7Days() {
        if (mAppUsagesForPast7Days == null) {
            getStatisticsLast7DaysInner();
            getAppUsagesForPast7DaysInner();
        }
        return mAppUsagesForPast7Days;
    }

    /**
     * All three are milliseconds; the 7-day total and the average are set together by the 7-day
     * percentage pass.
     */
    private long appTotalTimeInForegroundToday = 0;
    private long appTotalTimeInBoregroundPast7Days = 0;
    private long allAppsAverageDurationPerDay = 0;
    /**
     * Turns the week map into one usage record per package with per-day totals, launch count and
     * label. The list is sorted longest first and then given shares and averages before it is
     * cached.
     */
    private ArrayList<AppUsage> getAppUsagesForPast7DaysInner() {
        ArrayList<Map.Entry<String, ArrayList<AppEvent>>> appsEvent = new ArrayList<Map.Entry<String, ArrayList<AppEvent>>>(
                mWeekAppsEvent.entrySet());
        ArrayList<AppUsage> appsUsage = new ArrayList<AppUsage>();

        // calculate per apps
        for (Map.Entry<String, ArrayList<AppEvent>> entry : appsEvent) {
            AppUsage appUsage = new AppUsage();
            appUsage.pkgName = entry.getKey();
            ArrayList<AppEvent> appEventList = entry.getValue();
            long totalTimePast7Days = 0;
            // Counts one launch per foreground/background pair, e.g. 7 events give 3.
            appUsage.launchCount = appEventList.size() / 2;
            appUsage.label = getAppLabel(appUsage.pkgName);

            // calculate per apps per 7 day
            HashMap<Integer, ArrayList<AppEvent>> appEventMap = new HashMap<Integer, ArrayList<AppEvent>>();

            for (int i = 0; i < 7; i++) {
                ArrayList<AppEvent> aevents = new ArrayList<AppEvent>();
                appEventMap.put(i, aevents);
            }

            for (AppEvent appEvent : appEventList) {
                // Assigns each event to slot 7 - i when its day-of-month matches the day i days
                // ago, so slot 0 is 7 days ago and slot 6 is yesterday. Example: on the 15th, an
                // event from the 13th matches i = 2 and goes to slot 5.
                for (int i = 7; i > 0; i--) {
                    Calendar currentCal = Calendar.getInstance();
                    currentCal.add(Calendar.DAY_OF_YEAR, (-i));

                    Calendar cal = Calendar.getInstance();
                    cal.setTimeInMillis(appEvent.timeStamp);

                    if (currentCal.get(Calendar.DAY_OF_MONTH) == cal.get(Calendar.DAY_OF_MONTH)) {
                        appEventMap.get((Math.abs(i - 7))).add(appEvent);
                    }
                }
            }

            for (int i = 0; i < 7; i++) {
                appUsage.totalTimeForPerDay[i] = calculateEachDayDuration(appEventMap.get(i));
                totalTimePast7Days += appUsage.totalTimeForPerDay[i];
            }

            appUsage.totalTimeInforgroundPast7Days = totalTimePast7Days;

            appsUsage.add(appUsage);
        }

        // sort by foreground time, longest first
        Collections.sort(appsUsage, new Comparator<AppUsage>() {
            @Override
            public int compare(AppUsage o1, AppUsage o2) {
                Long foregroundTime1 = o1.totalTimeInforgroundPast7Days;
                Long foregroundTime2 = o2.totalTimeInforgroundPast7Days;
                return foregroundTime2.compareTo(foregroundTime1);
            }
        });

        calculatePercentageForEachAppPast7Days(appsUsage);

        mAppUsagesForPast7Days = appsUsage;

        return appsUsage;
    }

    /**
     * The average divides the 7-day total by 7 with integer division, e.g. 25200000 ms gives
     * 3600000 ms per day. Each app's share is its total over the overall total; when that total is
     * 0, the float division yields NaN rather than throwing.
     */
    private void calculatePercentageForEachAppPast7Days(ArrayList<AppUsage> array) {
        appTotalTimeInBoregroundPast7Days = 0;
        for (int i = 0; i < array.size(); i++) {
            AppUsage appUsage = array.get(i);
            appTotalTimeInBoregroundPast7Days += appUsage.totalTimeInforgroundPast7Days;
        }

        allAppsAverageDurationPerDay = appTotalTimeInBoregroundPast7Days / 7;

        for (int i = 0; i < array.size(); i++) {
            AppUsage appUsage = array.get(i);
            appUsage.otherAppsTotalTimeInforgroundPast7Days = appTotalTimeInBoregroundPast7Days
                    - appUsage.totalTimeInforgroundPast7Days;

            appUsage.allAppsAverageDurationPerDay = allAppsAverageDurationPerDay;
            appUsage.averageDurationPerDay = appUsage.totalTimeInforgroundPast7Days / 7;
            appUsage.percentageForPast7Days = (float) appUsage.totalTimeInforgroundPast7Days
                    / (float) appTotalTimeInBoregroundPast7Days;
        }
    }

    /**
     * Same as the 7-day pass for today, without an average; the today total set here is what
     * getTotalTimeForToday returns.
     */
    private void calculatePercentageForEachAppToday(ArrayList<AppUsage> array) {
        appTotalTimeInForegroundToday = 0;
        for (int i = 0; i < array.size(); i++) {
            AppUsage appUsage = array.get(i);
            appTotalTimeInForegroundToday += appUsage.totalTimeInforgroundToday;
        }

        for (int i = 0; i < array.size(); i++) {
            AppUsage appUsage = array.get(i);
            appUsage.otherAppsTotalTimeInforgroundToday = appTotalTimeInForegroundToday
                    - appUsage.totalTimeInforgroundToday;
            appUsage.percentageForTaday = (float) appUsage.totalTimeInforgroundToday / (float) appTotalTimeInForegroundToday;
        }
    }

    /**
     * Builds today's per-package usage from the today map: launch count, label, total milliseconds
     * and a 24-slot per-hour breakdown. The list is sorted longest first and given shares before
     * it is cached. The pairing follows calculateEachDayDuration, except that a last unpaired
     * foreground event gets a zero-length span instead of running to the next hour.
     */
    private ArrayList<AppUsage> getAppsUsageForTodayInner() {
        ArrayList<Map.Entry<String, ArrayList<AppEvent>>> appsEvent = new ArrayList<Map.Entry<String, ArrayList<AppEvent>>>(
                mTodayAppsEvent.entrySet());

        Log.i(TAG, "Jason service mTodayAppsEvent size = " + mTodayAppsEvent.size());

        ArrayList<AppUsage> appsUsage = new ArrayList<AppUsage>();

        // calculate per apps
        for (Map.Entry<String, ArrayList<AppEvent>> entry : appsEvent) {
            AppUsage appUsage = new AppUsage();
            appUsage.pkgName = entry.getKey();
            ArrayList<AppEvent> appEventList = entry.getValue();

            long totalTimeToday = 0;

            // launchCount: one foreground/background pair per launch
            appUsage.launchCount = appEventList.size() / 2;

            appUsage.label = getAppLabel(appUsage.pkgName);

            long[] perHour = new long[24];

            // calculate per apps per hour
            for (int i = 0; i < appEventList.size(); i += 2) {
                AppEvent forGroundEvent = new AppEvent(appEventList.get(0));
                AppEvent backgroundEvent = new AppEvent(appEventList.get(i));
                AppEvent forEvent;
                // the list starts with a foreground event
                if (forGroundEvent.eventType == 1) {
                    forEvent = appEventList.get(i);
                    if (i + 1 < appEventList.size()) {
                        backgroundEvent = appEventList.get(i + 1);
                    } else {
                        backgroundEvent = new AppEvent(forEvent);
                    }

                } else {
                    // the list starts with a background event
                    if (i == 0) {
                        forEvent = new AppEvent();
                        forEvent.setAppEvent(forGroundEvent);
                        Calendar tempCal = Calendar.getInstance();
                        tempCal.setTimeInMillis(forEvent.timeStamp);
                        int hour = tempCal.get(Calendar.HOUR_OF_DAY);
                        int min = tempCal.get(Calendar.MINUTE);
                        int secs = tempCal.get(Calendar.SECOND);
                        tempCal.set(Calendar.HOUR_OF_DAY, 0);
                        tempCal.set(Calendar.MINUTE, 0);
                        tempCal.set(Calendar.SECOND, 0);
                        tempCal.set(Calendar.MILLISECOND, 0);

                        Log.i(TAG, "Jason Odd 22 forTimeStamp = " + forEvent.timeStamp);
                        forEvent.timeStamp = tempCal.getTimeInMillis();
                        Log.i(TAG, "Jason Odd 33 forTimeStamp = " + forEvent.timeStamp);
                    } else {
                        forEvent = appEventList.get(i - 1);
                    }
                    backgroundEvent = appEventList.get(i);
                }

                totalTimeToday += (backgroundEvent.timeStamp - forEvent.timeStamp);

                Calendar calFor = Calendar.getInstance();
                calFor.setTimeInMillis(forEvent.timeStamp);
                int hourOfDayFor = calFor.get(Calendar.HOUR_OF_DAY);
                int minuteFor = calFor.get(Calendar.MINUTE);
                int secondFor = calFor.get(Calendar.SECOND);
                int millisecondFor = calFor.get(Calendar.MILLISECOND);

                Calendar calBack = Calendar.getInstance();
                calBack.setTimeInMillis(backgroundEvent.timeStamp);
                int hourOfDayBack = calBack.get(Calendar.HOUR_OF_DAY);
                int minuteBack = calBack.get(Calendar.MINUTE);
                int secondBack = calBack.get(Calendar.SECOND);
                int millisecondBack = calBack.get(Calendar.MILLISECOND);

                long temp = 0;
                // A span crossing an hour boundary is split. Example: fg 09:50:00 and bg 11:10:00
                // give 10 min to hour 9 and 60 min to hour 10, and hour 11 gets the 10 min elapsed
                // into it. A span within one hour adds the difference of its minute, second and
                // millisecond offsets to that hour.
                if (hourOfDayBack > hourOfDayFor) {
                    temp = (60 * 60 * 1000) - (millisecondFor) - (secondFor * 1000) - (minuteFor * 60 * 1000);
                    perHour[hourOfDayFor] += temp;
                    for (int h = hourOfDayFor + 1; h < hourOfDayBack; h++) {
                        perHour[h] += 60 * 60 * 1000;
                    }
                    perHour[hourOfDayBack] = (millisecondBack) + (secondBack * 1000) + (minuteBack * 60 * 1000);
                } else {
                    temp = (millisecondBack) + (secondBack * 1000) + (minuteBack * 60 * 1000) - (millisecondFor)
                            - (secondFor * 1000) - (minuteFor * 60 * 1000);
                    perHour[hourOfDayFor] += temp;
                }

            }

            appUsage.totalTimeForPerHour = perHour;
            appUsage.totalTimeInforgroundToday = totalTimeToday;

            appsUsage.add(appUsage);
        }

        // sort by foreground time, longest first
        Collections.sort(appsUsage, new Comparator<AppUsage>() {
            @Override
            public int compare(AppUsage o1, AppUsage o2) {
                Long foregroundTime1 = o1.totalTimeInforgroundToday;
                Long foregroundTime2 = o2.totalTimeInforgroundToday;
                return foregroundTime2.compareTo(foregroundTime1);
            }
        });

        calculatePercentageForEachAppToday(appsUsage);

        mAppsUsageForToday = appsUsage;
        return appsUsage;
    }

    /**
     * Returns the cached list when one exists, so repeated lookups within a poll do not rescan;
     * the poll itself rebuilds the list first.
     */
    public ArrayList<AppUsage> getAppsUsageForToday() {
        return mAppsUsageForToday != null ? mAppsUsageForToday : getAppsUsageForTodayInner();
    }


    /**
     * Whole seconds of today's total, e.g. 125400 ms gives 125.
     */
    public long getTimeForTodayBySec() {
        return appTotalTimeInForegroundToday / 1000;
    }

    public String getScreenOnTimeForToday() {
        long todayTotalTime = getTotalTimeForToday();
        String todayTotalTimeStr = formatElapsedTime(null, todayTotalTime / 1000);
        return todayTotalTimeStr;
    }


    private static String sElapsedFormatMMSS;

    private static String sElapsedFormatHHMM;

    /**
     * Splits seconds into hours, minutes and seconds. With at least one hour the hours-minutes
     * format is used and seconds are dropped (3725 gives 1 and 2); otherwise minutes and seconds
     * are shown (125 gives 2 and 5). A recycled builder is cleared and reused. Both format strings
     * are reloaded from resources on every call.
     */
    public static String formatElapsedTime(StringBuilder recycle, long elapsedSeconds) {
        long hours = 0;
        long minutes = 0;
        long seconds = elapsedSeconds;

        if (seconds >= 3600) {
            hours = seconds / 3600;
            seconds -= hours * 3600;
        }
        if (seconds >= 60) {
            minutes = seconds / 60;
            seconds -= minutes * 60;
        }

        StringBuilder sb = recycle;
        if (sb == null) {
            sb = new StringBuilder(8);
        } else {
            sb.setLength(0);
        }

        Formatter f = new Formatter(sb, Locale.getDefault());
        sElapsedFormatMMSS = HeartyServiceApp.getContext().getString(R.string.elapsed_time_format_mm_ss);

        sElapsedFormatHHMM = HeartyServiceApp.getContext().getString(R.string.elapsed_time_format_hh_mm);

        String result;
        if (hours > 0) {
            result = f.format(sElapsedFormatHHMM, hours, minutes).toString();
        } else {
            result = f.format(sElapsedFormatMMSS, minutes, seconds).toString();
        }

        return result;
    }

    /**
     * Formats hours and minutes with the hours-minutes resource string, reloading it into the
     * shared static field on each call.
     */
    public static String formatTime(int hours, int minutes) {
        StringBuilder sb = new StringBuilder(8);

        Formatter f = new Formatter(sb, Locale.getDefault());

        sElapsedFormatHHMM = HeartyServiceApp.getContext().getString(R.string.elapsed_time_format_hh_mm);
        String result = f.format(sElapsedFormatHHMM, hours, minutes).toString();

        return result;
    }

    private void initFormatStrings() {
        initFormatStringsLocked();
    }

    /**
     * Reads from mContext, so it needs onCreate to have run first.
     */
    private void initFormatStringsLocked() {
        sElapsedFormatMMSS = mContext.getString(R.string.elapsed_time_format_mm_ss);
        sElapsedFormatHHMM = mContext.getString(R.string.elapsed_time_format_hh_mm);
    }
}
