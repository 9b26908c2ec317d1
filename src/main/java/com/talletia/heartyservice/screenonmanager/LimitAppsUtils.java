/*
 * Enforces a daily usage limit per app. handleActivitySwitch reacts to a change of front app: it
 * cancels the old alarm, records the new front app and calls handleLimitingApp. That method reads
 * the app's limit row from AppsLimitSQLiteOpenHelper and measures today's foreground time through
 * getTodayTotalTime and getCorrectedEvents. If the app is already over its limit it is marked
 * NEED_LOCK, the full lock list goes to the framework and the time-up dialog opens. Otherwise an
 * alarm is armed for the remaining time, and LimitAppReceiver handles it when it fires. The limit
 * rows and the SettingUtils keys are the state this class shares with the receiver.
 */
package com.talletia.heartyservice.screenonmanager;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

import com.talletia.heartyservice.common.utils.AutoRunUtil;
import com.talletia.heartyservice.common.utils.SettingUtils;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.privacy.AppUnlockActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class LimitAppsUtils {

    public final static String TAG = "LimitAppsUtils";

    //called when time is up, if need lock, return true
    public static boolean addToNeedLockedApps(String pkg) {
        AppsLimitSQLiteOpenHelper mAppLimitHelper = AppsLimitSQLiteOpenHelper.getInstance();
        ContentValues con = mAppLimitHelper.getLimitedAppInfo(pkg);
        // A stored 1 means the app is already marked, so false tells callers not to push the lock
        // list again.
        int need = (int)con.get(AppsLimitSQLiteOpenHelper.NEED_LOCK);
        if (need == 1)
            return false;

        con.put(AppsLimitSQLiteOpenHelper.NEED_LOCK, "1");
        long res = mAppLimitHelper.replace(con);
        Log.i(TAG, "Robin add to need lock app  = " + pkg + ", con= " +con);

        // A result of -1 is treated as a failed write, and the framework is then not told.
        if (res != -1) {
            AutoRunUtil.updateHsAppLockByFramework(HeartyServiceApp.getContext(),true);
            Log.i(TAG, "Robin addToNeedLockedApps success pkg = " + pkg);
            return true;
        }
        return false;
    }

    public static void updateToFramework() {
        // The framework always receives the complete list of apps that need locking, not only the
        // one just added.
        AppsLimitSQLiteOpenHelper mApplimitHelper = AppsLimitSQLiteOpenHelper.getInstance();
        List<String> packageList = mApplimitHelper.getAllNeedLockedApps();
        Log.i(TAG, "Robin updateToFrame  size = " + packageList.size());
        for (int i = 0; i < packageList.size(); i++){
            Log.i(TAG, "Robin updateToFrame  i = " + i + ", app = " + packageList.get(i));
        }
        AutoRunUtil.updateAppLimitLockParamToFrame(HeartyServiceApp.getDefault().getApplicationContext(), packageList);
    }

    public static List<String> getNeedLockedApps() {
        AppsLimitSQLiteOpenHelper mAppLimitHelper = AppsLimitSQLiteOpenHelper.getInstance();
        return mAppLimitHelper.getAllNeedLockedApps();
    }

    public static boolean needLocked(String pkg) {
        AppsLimitSQLiteOpenHelper mAppLimitHelper = AppsLimitSQLiteOpenHelper.getInstance();
        // Reads the whole list from the database on each call.
        List<String> packageList = mAppLimitHelper.getAllNeedLockedApps();
        return packageList.contains(pkg);
    }

    public static void saveUsedTime(String pkg, int duration) {
        AppsLimitSQLiteOpenHelper mAppLimitHelper = AppsLimitSQLiteOpenHelper.getInstance();
        ContentValues con = mAppLimitHelper.getLimitedAppInfo(pkg);
        // Adds to the stored total; callers pass seconds, matching the USED_TIME values written in
        // handleLimitingApp.
        int usedtime = (int)con.getAsInteger(AppsLimitSQLiteOpenHelper.USED_TIME);
        usedtime += duration;
        con.put(AppsLimitSQLiteOpenHelper.USED_TIME, usedtime);
        mAppLimitHelper.replace(con);
    }

    public static void cancelAlarm(String pkg) {
        Context context = HeartyServiceApp.getDefault().getApplicationContext();
        Intent intent = new Intent(context, LimitAppReceiver.class);
        // Same target, request code 0 and no extras as the alarm in handleLimitingApp, so this
        // matches that one alarm; pkg does not change which alarm is cancelled.
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 0);

        AlarmManager am;
        am =(AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(sender);
    }

    public static void handleLimitingApp(String pkg) {
        AppsLimitSQLiteOpenHelper mAppLimitHelper = AppsLimitSQLiteOpenHelper.getInstance();

        ContentValues con = mAppLimitHelper.getLimitedAppInfo(pkg);
        Context context = HeartyServiceApp.getDefault().getApplicationContext();

        // No row means the app has no limit configured.
        if (con == null) {
            return;
        }

        int enable = (int)con.get(AppsLimitSQLiteOpenHelper.ENABLE_LIMIT);
        if (enable == 1) {

            // Stored in seconds and turned into milliseconds further down.
            long limitTime = (int)con.getAsInteger(AppsLimitSQLiteOpenHelper.LIMIT_TIME);
            int enableDelay = (int) con.getAsInteger(AppsLimitSQLiteOpenHelper.ENABLE_DELAY);
            int delayType = (int) con.getAsInteger(AppsLimitSQLiteOpenHelper.DELAY_TYPE);
            int delayTime = (int) con.getAsInteger(AppsLimitSQLiteOpenHelper.DELAY_TIME);
            Log.i(TAG, "Robin enabledelay = " + enableDelay + ", delayType = " +delayType
                                                         + ",limitTime = " + limitTime);

            // Delay type 0 replaces the limit with the delay time, for example a limit of 1800 s
            // with a delay time of 600 s becomes 600 s.
            if (enableDelay == 1 && delayType == 0) {
                limitTime = delayTime;
                Log.i(TAG, "Robin limitTime = " + limitTime);
            }

            // Delay type 1 only records the app and neither checks usage nor arms a timer.
            if (enableDelay == 1 && delayType == 1) {
                SettingUtils.putStringSetting("LastTopAppName", pkg);
            } else {
                long totalTime = getTodayTotalTime(pkg);
                // totalTime is in milliseconds, so the row keeps seconds.
                con.put(AppsLimitSQLiteOpenHelper.USED_TIME, totalTime/1000);
                mAppLimitHelper.replace(con);

                // For example, a 1800 s limit becomes 1,800,000 ms; with 1,500,000 ms used,
                // 300,000 ms remain for the alarm and 300 is stored as TopAppTimeDuration.
                limitTime *= 1000;
                Log.i(TAG, "Robin totalTime = " + totalTime + ", limitTime = " + limitTime
                        + ", pkg =" + pkg);

                // The check is strictly greater, so usage exactly at the limit arms an alarm with
                // zero delay.
                if (totalTime > limitTime) {
                    Log.i(TAG, "Robin 222 pkg = " + pkg);
                    Intent intent = new Intent();

                    boolean added = LimitAppsUtils.addToNeedLockedApps(pkg);
                    if (added) {
                        //updateToFramework
                        Log.i(TAG, "Robin invoke updateToFrame handle  pkg = " + pkg);
                        LimitAppsUtils.updateToFramework();
                    }
                    intent.setClass(context, AppUnlockActivity.class );
                    intent.putExtra("packageName", pkg);
                    intent.putExtra("onlyShowTimeIsUpDialog", true);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } else {
                    long duration = limitTime - totalTime;
                    Intent intent = new Intent(context,LimitAppReceiver.class);
                    AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

                    Log.i(TAG, "Robin 333 pkg = " + pkg);
                    // Every arm reuses the same PendingIntent, so setting a new alarm replaces any
                    // earlier one rather than adding a second.
                    PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 0);
                    // The receiver compares this with TopAppName when the alarm fires.
                    SettingUtils.putStringSetting("TopAppInTimer", pkg);
                    SettingUtils.putIntSetting("TopAppTimeDuration", (int)(duration/1000));
                    // ELAPSED_REALTIME counts time since boot and does not wake the device to
                    // deliver.
                    am.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime()+duration,sender);
                }
            }
        }
    }

    public static void handleActivitySwitch(String packageName) {
        String lastTop = SettingUtils.getStringSetting("TopAppName", "");
        Log.i(TAG, "Robin last topApp = " + lastTop + ", curr top = " + packageName);
        // A repeated switch to the same app does nothing, so its running alarm stays in place.
        if (!lastTop.equals(packageName)) {
            Log.i(TAG, "Robin last != current");
            cancelAlarm(lastTop);
            SettingUtils.putStringSetting("LastTopAppName", lastTop);
            SettingUtils.putStringSetting("TopAppName", packageName);
            handleLimitingApp(packageName);
        }
    }

    /**
     * Sums today's foreground time in milliseconds for one app, counting from local midnight until
     * now.
     */
    private static long getTodayTotalTime(String pkgName) {
        Context mContext = HeartyServiceApp.getContext();
        UsageStatsManager mUsageStatsManager = (UsageStatsManager)mContext.getSystemService(Context.USAGE_STATS_SERVICE);
        long endTime = System.currentTimeMillis();
        Calendar calendar = Calendar.getInstance();
        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        long beginTime = calendar.getTimeInMillis();
        UsageEvents usageEvents = null;
        // If the query throws, usageEvents stays null, the loop below is skipped, and the method
        // returns 0.
        try {
            usageEvents = mUsageStatsManager.queryEvents(
                    beginTime,endTime);
            Log.i(TAG, "Robin usageEvents = " + usageEvents + ", next = " + usageEvents.hasNextEvent());
        } catch (Exception e) {
            e.printStackTrace();
        }

        ArrayList<AppEvent> mTodayAppsEvent = new ArrayList<AppEvent>();
        java.text.SimpleDateFormat sim = new java.text.SimpleDateFormat("yyyy-MM-dd") ;

        while(usageEvents != null && usageEvents.hasNextEvent()){
            UsageEvents.Event event = new UsageEvents.Event();
            usageEvents.getNextEvent(event);
            AppEvent appEvent = new AppEvent();
            appEvent.pkgName = event.getPackageName();

            if (!pkgName.equals(appEvent.pkgName))
                continue;

            int eventType = event.getEventType();
            //if is not ACITIVITY_RESUME OR ACTIVITY_PAUSE, retrun.
            if (eventType != UsageEvents.Event.ACTIVITY_RESUMED && eventType != UsageEvents.Event.ACTIVITY_PAUSED) {
                continue;
            }

            appEvent.timeStamp = event.getTimeStamp();
            appEvent.eventType = eventType;
            try {
                Date dateee = new Date(event.getTimeStamp());
                String dd = sim.format(dateee);
                Date today = new Date(System.currentTimeMillis());
                String tod = sim.format(today);

                // Keeps only events whose local date string matches today.
                if (tod.equals(dd)) {
                    mTodayAppsEvent.add(appEvent);
                }
            } catch (Exception e) {
            }
        }

        long totalTodayTime = 0;

        Log.i(TAG, "Robin service mTodayAppsEvent size 111 = " + mTodayAppsEvent.size());
        mTodayAppsEvent = getCorrectedEvents(mTodayAppsEvent);
        if(mTodayAppsEvent == null) {
            Log.e(TAG, "todayEvents = null");
        } else {
            Log.i(TAG, "Robin service mTodayAppsEvent size 222 = " + mTodayAppsEvent.size());
            // Walks the list two at a time. If it starts with a resume, each pair (i, i+1) is a
            // resume-to-pause interval: R 9:00, P 9:20, R 10:00, P 10:10 gives 30 min, and an
            // unpaired last resume pairs with itself and adds 0. If it starts with a pause, step 0
            // counts from midnight to that pause and each later step counts from event i-1 to
            // event i: P 8:00, R 9:00, P 9:30 gives 8 h 30 min.
            for (int i = 0; i < mTodayAppsEvent.size(); i += 2) {
                AppEvent forTimeStamp = new AppEvent(mTodayAppsEvent.get(0));
                AppEvent oddTimeStamp = new AppEvent(mTodayAppsEvent.get(i));
                AppEvent evenTimeStamp;

                if (forTimeStamp.eventType == UsageEvents.Event.ACTIVITY_RESUMED ) {
                    oddTimeStamp = mTodayAppsEvent.get(i);
                    if(i + 1 < mTodayAppsEvent.size()) {
                        evenTimeStamp = mTodayAppsEvent.get(i + 1);
                    } else {
                        evenTimeStamp = new AppEvent(oddTimeStamp);
                    }
                } else {
                    if (i == 0) {
                        // first event is a pause: count from 0:00:00 today
                        oddTimeStamp.setAppEvent(forTimeStamp);
                        Calendar tempCal = Calendar.getInstance();
                        tempCal.setTimeInMillis(oddTimeStamp.timeStamp);
                        int hour = tempCal.get(Calendar.HOUR_OF_DAY);
                        int min = tempCal.get(Calendar.MINUTE);
                        int sec = tempCal.get(Calendar.SECOND);

                        tempCal.set(Calendar.HOUR_OF_DAY, 0);
                        tempCal.set(Calendar.MINUTE, 0);
                        tempCal.set(Calendar.SECOND, 0);
                        tempCal.set(Calendar.MILLISECOND, 0);

                        Log.i(TAG, "Robin Odd 22 forTimeStamp = " + oddTimeStamp.timeStamp);
                        oddTimeStamp.timeStamp = tempCal.getTimeInMillis();
                        Log.i(TAG, "Robin Odd 33 forTimeStamp = " + oddTimeStamp.timeStamp);
                    } else {
                        oddTimeStamp = mTodayAppsEvent.get(i - 1);
                    }
                    evenTimeStamp = mTodayAppsEvent.get(i);
                }
                totalTodayTime = totalTodayTime + (evenTimeStamp.timeStamp - oddTimeStamp.timeStamp);
            }
            return totalTodayTime;
        }
        // Reached when correction returns null, which happens when there are no events.
        return 0;
    }

    /**
     * Cleans the event list before pairing. Consecutive events of the same type collapse into one:
     * repeated resumes keep the latest and repeated pauses keep the first, so R1, R2, P1, P2
     * becomes R2, P1. A leading pause at or after 03:00 is dropped, while an earlier one stays so
     * that midnight-to-pause time is counted. A last resume before 21:00 is removed, so a session
     * still open is not counted. Null or empty input gives null. An exception is logged and
     * whatever was collected so far is returned.
     */
    private static ArrayList<AppEvent> getCorrectedEvents(ArrayList<AppEvent> events) {
        ArrayList<AppEvent> eventsCorrected = new ArrayList<>();
        try {
            ArrayList<AppEvent> eventsNoRepeat = new ArrayList();
            if (events != null && events.size() > 0) {
                int firstType = events.get(0).eventType;
                for (int j = 0; j < events.size(); j++) {
                    AppEvent event = events.get(j);
                    // firstType always holds the type of the event kept last, not the type of the
                    // very first event.
                    if (j > 0 && firstType == event.eventType) {
                        if(event.eventType == UsageEvents.Event.ACTIVITY_RESUMED) {
                            //if two ACITVITY_RESUME emit together, remove the front one, only keep the latter.
                            eventsNoRepeat.remove(eventsNoRepeat.size() - 1);
                            eventsNoRepeat.add(event);
                        }
                        continue;
                    }
                    firstType = event.eventType;
                    eventsNoRepeat.add(event);
                }

                // Never empty here, because event 0 is always kept.
                AppEvent first = eventsNoRepeat.get(0);
                if (first.eventType == UsageEvents.Event.ACTIVITY_PAUSED) {
                    if (isExceed3Clock(first.timeStamp)) {
                        Log.i(TAG, "Robin exceed 3 pkg = " + first.pkgName);
                        for (int m  = 1; m < eventsNoRepeat.size(); m++) {
                            eventsCorrected.add(eventsNoRepeat.get(m));
                        }
                    } else {
                        eventsCorrected.addAll(eventsNoRepeat);
                    }

                } else {
                    eventsCorrected.addAll(eventsNoRepeat);
                }

                if (eventsCorrected.size() > 0) {
                    AppEvent last = eventsCorrected.get(eventsCorrected.size() - 1);
                    if (last.eventType == UsageEvents.Event.ACTIVITY_RESUMED && isLessThan21Clock(last.timeStamp)) {
                        Log.i(TAG, "Robin remove last pkg = " + last.pkgName);
                        eventsCorrected.remove(last);
                    }
                }

            }else {
                eventsCorrected = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "Exception -->" + e.getMessage());
        }
        return eventsCorrected;
    }

    /**
     * True when the local hour of the time stamp is 3 or later.
     */
    private static boolean isExceed3Clock(long now) {
        Calendar tempCal = Calendar.getInstance();
        tempCal.setTimeInMillis(now);
        int hour = tempCal.get(Calendar.HOUR_OF_DAY);
        Log.i(TAG, "Robin exceed  hour = " + hour);
        if (hour >= 3) {
            return true;
        }
        return false;
    }

    /**
     * True when the local hour of the time stamp is before 21.
     */
    private static boolean isLessThan21Clock(long now) {
        Calendar tempCal = Calendar.getInstance();
        tempCal.setTimeInMillis(now);
        int hour = tempCal.get(Calendar.HOUR_OF_DAY);
        Log.i(TAG, "Robin less than hour = " + hour);
        if (hour < 21) {
            return true;
        }
        return false;
    }
}
