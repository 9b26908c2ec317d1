/*
 * Handles app time limits in response to broadcasts, sharing state with the rest of the app
 * through SettingUtils keys such as TopAppName, TopAppInTimer, TopAppTimeDuration and lastDay. A
 * broadcast with no action is treated as the usage timer firing: the app's used time is saved, the
 * app is locked and a time-is-up screen opens. Screen-off cancels the stored top app's alarm.
 * Screen-on posts a message to mHandler, which reapplies limiting to that app and then checks
 * whether the calendar day has changed. On a day change, every limited app's status is refreshed
 * and yesterday's per-app usage is reported.
 */
package com.talletia.heartyservice.screenonmanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.talletia.heartyservice.common.utils.AppUsage;
import com.talletia.heartyservice.common.utils.AppUtils;
import com.talletia.heartyservice.common.utils.AppsStatisticsUtils;
import com.talletia.heartyservice.common.utils.AutoRunUtil;
import com.talletia.heartyservice.common.utils.SettingUtils;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.privacy.AppUnlockActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class LimitAppReceiver extends BroadcastReceiver {

    private static final int SCREEN_OFF = 0;
    private static final int SCREEN_ON = 1;
    private static final String TAG = "LimitAppReceiver";
    private static LimitAppReceiver mInstance = null;

    /**
     * Lazily creates one shared instance; synchronized so that two concurrent first calls cannot
     * each create one.
     */
    public static synchronized LimitAppReceiver getInstance(){
        if (mInstance == null) {
            mInstance = new LimitAppReceiver();
        }
        return mInstance;
    }

    /**
     * Created without an explicit Looper, so messages run on the looper of the thread that builds
     * this receiver; message codes other than SCREEN_ON are ignored.
     */
    private Handler mHandler = new Handler(){
        public void handleMessage(android.os.Message msg) {
            switch(msg.what) {
                case SCREEN_ON:
                    Log.i(TAG, "Robin limit handle on 1111 ");
                    String pkgName = (String)msg.obj;
                    LimitAppsUtils.handleLimitingApp(pkgName);
                    LimitAppReceiver.this.handleDayChanged();
                    Log.i(TAG, "Robin limit handle on 2222 ");
                    break;
            }
        };
    };

    private void handleDayChanged() {
        int currentDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        int lastDay = SettingUtils.getIntSetting("lastDay", 0);
        Log.i(TAG, "Robin day change Screen ON cur = " +currentDay + ", last = " + lastDay);
        // Day of month is 1 to 31, so 0 means no day stored yet; for example, with lastDay 14 and
        // today 15 the statuses are refreshed, 15 is stored and stats are sent, while a later
        // screen-on on day 15 does nothing.
        if (currentDay != lastDay && lastDay != 0) {
            AppsLimitSQLiteOpenHelper mAppLimitHelper = AppsLimitSQLiteOpenHelper.getInstance();
            mAppLimitHelper.updateAllLimitedAppsStatus();
            AutoRunUtil.updateHsAppLockByFramework(HeartyServiceApp.getContext(), true);
            Log.i(TAG, "Robin Screen ON invoke update status");

            SettingUtils.putIntSetting("lastDay", currentDay);
            sendYesterdayStatistics();
        }
        // On the first run only today's day is recorded, without refreshing statuses or sending
        // statistics.
        if (lastDay == 0){
            SettingUtils.putIntSetting("lastDay", currentDay);
        }
    }

    private void sendYesterdayStatistics() {
        SimpleDateFormat sim = new SimpleDateFormat("yyyyMMdd");
        Calendar calendar2 = Calendar.getInstance();
        // Subtracting one day of year rolls across month and year boundaries, so 1 January yields
        // 31 December of the previous year, formatted as yyyyMMdd.
        calendar2.add(Calendar.DAY_OF_YEAR, -1);

        Date yesterday = new Date(calendar2.getTimeInMillis());
        String yesterdayStr = sim.format(yesterday);
        Log.i(TAG, "Robin yesterday = " + yesterdayStr);
        ArrayList<AppUsage> appUsages = AppsStatisticsUtils.getInstance().getAppsUsageForYesterday();
        Log.i(TAG, "Robin yesterday size = " + appUsages);
        for (AppUsage appUsage : appUsages) {
            // Foreground time is divided by 1000 with integer division, so 90500 ms is reported as
            // "90".
            AppUtils.doThirdAppStatistics(appUsage.pkgName,
                    appUsage.label,
                    Long.toString(appUsage.totalTimeInforgroundToday/1000),
                    yesterdayStr);
        }
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        String pkgName = SettingUtils.getStringSetting("TopAppName", "");
        String topInTimer = SettingUtils.getStringSetting("TopAppInTimer", "");
        String action = intent.getAction();

        Log.i(TAG, "Robin LimitAppReceiver IN 111, topInTimer = " + topInTimer + ", action = " + action);
        // The time-up path runs only if the current foreground app is still the one the timer was
        // set for; otherwise the broadcast is ignored.
        if (action == null) {
            if (pkgName.equals(topInTimer)) {
               Intent unlockIntent = new Intent();
               int duration = SettingUtils.getIntSetting("TopAppTimeDuration", 0);
               Log.i(TAG, "Robin LimitAppReceiver IN 2222 duration = " + duration);

               //save pkgName usedTime
               LimitAppsUtils.saveUsedTime(pkgName, duration);
               // The framework is updated only when the package was newly added, so an app already
               // in the set causes no extra update.
               boolean added = LimitAppsUtils.addToNeedLockedApps(pkgName);
               if (added) {
                   Log.i(TAG, "Robin invoke updateToFrame onReceive  pkg = " + pkgName);
                   LimitAppsUtils.updateToFramework();

               }
               unlockIntent.setClass(HeartyServiceApp.getDefault().getApplicationContext(), AppUnlockActivity.class );
               unlockIntent.putExtra("packageName", pkgName);
               unlockIntent.putExtra("onlyShowTimeIsUpDialog", true);
               // NEW_TASK is required because the activity is started from a receiver context, not
               // from an activity.
               unlockIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
               context.startActivity(unlockIntent);
            }
        } else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
            Log.i(TAG, "Robin cancel alarm pkg = " + pkgName);
            LimitAppsUtils.cancelAlarm(pkgName);

        } else if (action.equals(Intent.ACTION_SCREEN_ON)) {
            Log.i(TAG, "Robin screen on 11111 pkg = " + pkgName);
            Message msg = mHandler.obtainMessage();
            msg.what = SCREEN_ON;
            msg.obj = pkgName;
            // The package name read at receive time travels in msg.obj, and the work runs 10 ms
            // later on the handler's thread rather than inside onReceive.
            mHandler.sendMessageDelayed(msg, 10);
            Log.i(TAG, "Robin screen on 22222 pkg = " + pkgName);

        }
    }
}
