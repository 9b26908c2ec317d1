/*
 * Posts a periodic notification about installed apps that InstalledAppsDisplayManager reports as
 * not recently used, checking from a repeating alarm in the service process. enableNotify
 * registers a runtime receiver and sets an elapsed-realtime alarm whose broadcast reaches that
 * receiver, which calls checkNotify. checkNotify notifies only when the last-notify time in the
 * "clear_info" preferences passes the interval policy and more than three apps are listed, then
 * stores the current time. setNotifyEnable saves the user's choice and broadcasts a change action,
 * while the static receiver field records whether checking is active in this process.
 */
package com.talletia.heartyservice.clear;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemClock;
import android.util.Log;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.apksmanager.InstalledAppsActivity;
import com.talletia.heartyservice.apksmanager.InstalledAppsDisplayManager;
import com.talletia.heartyservice.common.utils.SettingUtils;
import com.talletia.heartyservice.indicator.HSNotificationManager;
import com.talletia.heartyservice.main.HeartyServiceApp;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class AppNotUsedNotifyManager {
    public static final String TAG = "AppNotUsedNotifyManager";

    /**
     * Preference key in "clear_info"; getNotifyEnable treats an unset value as enabled.
     */
    public static final String APP_NOT_USED_NOTIFY_ENABLE = "app_not_used_notify_enable";

    /**
     * Broadcast intent to check notify app not used for two more months
     */
    private static final String CHECK_APP_NOT_USED_NOTIFY_ACTION = "com.talletia.heartyservice.CHECK_APP_NOT_USED_NOTIFY_ACTION";

    /**
     * Repeat interval of the check, and minimum time between two notifications
     */
    private static final long NOTIFY_TIME_INTERVAL = 30 * TimeUnit.DAYS.toMillis(1);

    /**
     * Wall-clock millis of the last posted notification; an absent value reads as -1, meaning
     * never notified.
     */
    private static final String LAST_NOTIFY_TIME = "last_app_not_used_notify_time";

    /**
     * Non-null while checking is enabled in this process, so repeated enableNotify(true) calls
     * neither register a second receiver nor reschedule the alarm.
     */
    private static BroadcastReceiver sReceiver = null;

    private static final String AUTHORITY = "com.talletia.heartyservice.appaction.provider";
    private static final String URI_APP_TIME = "content://" + AUTHORITY + "/app_time";

    /**
     * Check if app action exist, will return true if the app action provider returns a cursor
     */
    public static boolean appActionExist(Context context) {
        // The result depends only on whether the query returns a cursor; any exception is caught
        // and logged, giving false.
        boolean ret = false;
        Cursor cur = null;
        try {
            cur = context.getContentResolver().query(Uri.parse(URI_APP_TIME),
                    null, "begintime", null, null);
            if (cur != null) {
                ret = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return ret;
    }

    public static void setNotifyEnable(boolean enable) {
        SharedPreferences infoSP = SettingUtils.getSharedPreferences("clear_info");
        SettingUtils.putBooleanSetting(infoSP, APP_NOT_USED_NOTIFY_ENABLE, enable);
        // The schedule is not changed here; only the setting is saved and the change is announced
        // by broadcast.
        sendNotifyChangeBroadcast2ServiceProcess();
    }

    public static boolean getNotifyEnable() {
        SharedPreferences infoSP = SettingUtils.getSharedPreferences("clear_info");
        return SettingUtils.getBooleanSetting(infoSP, APP_NOT_USED_NOTIFY_ENABLE, true);
    }

    private static long getLastNotifyTime() {
        SharedPreferences infoSP = SettingUtils.getSharedPreferences("clear_info");
        long lastNotifyTime = SettingUtils.getLongSetting(infoSP, LAST_NOTIFY_TIME, -1L);
        return lastNotifyTime;
    }

    private static void sendNotifyChangeBroadcast2ServiceProcess() {
        HeartyServiceApp.getApplication().sendBroadcast(
                new Intent("com.talletia.heartyservice.intent.action.APP_NOT_USED_NOTIFY_CHANGE"));
    }

    /**
     * enable or disable notify task, which will be sent like the action CHECK_APP_NOT_USED_NOTIFY_ACTION
     * @param enable indicating user close notification
     */
    public static void enableNotify(boolean enable) {
        HeartyServiceApp.checkInServiceProcess();
        Context context = HeartyServiceApp.getApplication();
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(CHECK_APP_NOT_USED_NOTIFY_ACTION);
        // Both branches build the same action with request code 0, so this PendingIntent matches
        // the scheduled one and cancel in the disable branch removes that alarm.
        PendingIntent operation = PendingIntent.getBroadcast(context, 0, intent, 0);

        if (enable) {//enable notify
            if (sReceiver == null) {
                sReceiver = new ClearNotifyReceiver();
                IntentFilter filter = new IntentFilter(CHECK_APP_NOT_USED_NOTIFY_ACTION);
                context.registerReceiver(sReceiver, filter);
                // The first check fires 10 seconds after enabling, then every 30 days;
                // ELAPSED_REALTIME does not wake the device, so delivery can wait until it is
                // awake.
                am.setRepeating(AlarmManager.ELAPSED_REALTIME,
                        SystemClock.elapsedRealtime() + 10000L,
                        NOTIFY_TIME_INTERVAL,
                        operation);
            }
        } else {//disable notify
            if (sReceiver != null) {
                context.unregisterReceiver(sReceiver);
                sReceiver = null;
            }
            // Cancelled even when no receiver is registered, so an alarm left from earlier is
            // still cleared.
            am.cancel(operation);
        }
    }

    /**
     * Each constant overrides only its own check; calling the other method on it throws
     * AbstractMethodError.
     */
    private enum NotifyPolicy {
        INTERVAL_POLICY {
            @Override
            public boolean checkTime(long lastCheckTime) {
                // A notification 31 days ago passes because 31 days exceeds 30; exactly 30 days
                // ago fails, since the comparison is strict.
                return (-1 == lastCheckTime)
                        || ((System.currentTimeMillis() - lastCheckTime) > NOTIFY_TIME_INTERVAL);

            }
        },
        LEAST_APP_POLICY {
            @Override
            public boolean checkAppNum(int num) {
                // Strictly more than three apps: a list of 3 gives false, a list of 4 gives true.
                return num > 3;
            }
        };

        public boolean checkTime(long lastCheckTime) {
            throw new AbstractMethodError();
        }

        public boolean checkAppNum(int num) {
            throw new AbstractMethodError();
        }

    }

    /**
     * Should notify user the list of software not used for two more months
     */
    private static boolean needNotify() {
        // The time check runs first, and && skips fetching the app list when the interval has not
        // passed.
        return AppNotUsedNotifyManager.NotifyPolicy.INTERVAL_POLICY.checkTime(getLastNotifyTime())
                && AppNotUsedNotifyManager.NotifyPolicy.LEAST_APP_POLICY.checkAppNum(getNotUsedAppFor2months().size());
    }

    /**
     * Get list of software not used for two more months
     */
    private static List<String> getNotUsedAppFor2months() {
        return InstalledAppsDisplayManager.getRecentNotUsedApp();
    }

    private static class ClearNotifyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                Log.e(TAG, "intent is null");
                return;
            }
            String action = intent.getAction();
            Log.i(TAG, "deal intent " + action);
            // Any other action is logged and ignored.
            if (CHECK_APP_NOT_USED_NOTIFY_ACTION.equals(action)) {
                checkNotify(context);
                return;
            }
        }
    }

    private static void checkNotify(Context context) {
        if (needNotify()) {
            // The list is fetched again here to insert its size into the message text.
            sendClearNotify(context.getString(R.string.app_not_used_notify,
                    getNotUsedAppFor2months().size()));
            SharedPreferences infoSP = SettingUtils.getSharedPreferences("clear_info");
            // Saving the time after posting makes the interval policy reject later alarms until 30
            // days have passed.
            SettingUtils.putLongSetting(infoSP, LAST_NOTIFY_TIME, System.currentTimeMillis());
        }
    }

    private static void sendClearNotify(String msg) {
        Context context = HeartyServiceApp.getApplication();
        Intent intent = new Intent(context, InstalledAppsActivity.class);
        // Needed because the activity is started from the application context rather than from an
        // activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        HSNotificationManager.getInstance().sendNotification(HSNotificationManager.TYPE_CLEAR,
                context.getString(R.string.software_label), msg,
                PendingIntent.getActivity(context, 0, intent, 0));
    }
}
