/*
 * Handles system and custom broadcasts by checking the intent's action in one if-else chain, where
 * the first matching branch wins and unmatched actions are only logged. GPS and call state are
 * pushed into the StratigyParser singleton, and a brightness-clean delay is stored through
 * SettingUtils. A connectivity change triggers an immediate StratigyParser poll when Wi-Fi is
 * connected. The usage-stats, provider and app-traffic actions only read data and log it, without
 * changing any state.
 */
package com.talletia.heartyservice.speedup.settings;

import android.app.usage.UsageStats;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.talletia.heartyservice.common.utils.SettingUtils;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.msim.SimManager;
import com.talletia.heartyservice.net.NetTrafficUtils;
import com.talletia.heartyservice.strategy.LogHelper;
import com.talletia.heartyservice.strategy.StratigyParser;
import com.talletia.heartyservice.strategy.usage_stats.UsageStatsUtils;

import java.util.List;

public class StatusReceiver extends BroadcastReceiver {
    private static final String TAG = "StatusReceiver";
    public static final String ZTE_ACTION_APP_CHANGE_INNER = "zte.intent.action.APP_CHANGE_EVENT_INNER";
    private final static String EXTRA_GPS_ENABLED  = "enabled";
    public final static String GPS_ENABLED_CHANGE_ACTION =
            "android.location.GPS_ENABLED_CHANGE";
    public static final String ACTION_PHONE_STATE_CHANGED_FOR_MI = "android.intent.action.PHONE_STATE_CHANGED_FOR_MI";

    public final static String ACTION_BRIGHT_CLEAN_DELAY = "zte.intent.action.BRIGHT_CLEAN_DELAY";
    public final static String EXTRA_BRIGHT_CLEAN_DELAY = "bright_clean_delay";

    public static final String ACTION_APP_USAGE_STATS = "android.intent.action.APP_USAGE_STATS";
    public static final String ACTION_QUERY_APP_FLOW = "action_query_app_flow";
    public static final String ACTION_GET_LONG_IDLE_TIMES = "action_get_long_idle_times";
    public static final String ACTION_QUERY_SETTING_CONTENT_PROVIDER = "action_query_setting_content_provider";


    public static final String ACTION_ACTIVE_TIME_DISTRIBUTION = "active_time_distribution";


    public static final String ACTION_SETPROP = "zte.intent.action.setprop";

    @Override
    public void onReceive(Context context, Intent intent) {
        // The first two branches call equals on the action itself, so every delivered intent is
        // expected to carry an action.
        Log.d(TAG, "onReceive," +intent.getAction());
        if(intent.getAction().equals(GPS_ENABLED_CHANGE_ACTION)) {
            // A missing "enabled" extra counts as GPS off.
            boolean navigating = intent.getBooleanExtra(EXTRA_GPS_ENABLED, false);
            StratigyParser.getInstance().setGPSStatus(navigating);
            Log.d("StatusReceiver", "StatusReceiver mNavigating="
                    + navigating);
        } else if(intent.getAction().equals(Intent.ACTION_INPUT_METHOD_CHANGED)) {
            Log.d("StatusReceiver", "StatusReceiver ACTION_INPUT_METHOD_CHANGED");
        } else if (ACTION_PHONE_STATE_CHANGED_FOR_MI.equals(intent.getAction())) {

            // Maps the "state" extra to a calling flag. IDLE gives false, RINGING and OFFHOOK give
            // true, and a missing or unknown value keeps the initial false.
            String phoneState = intent.getStringExtra("state");
            Log.i(TAG,
                    "onReceive: ACTION_PHONE_STATE_CHANGED_FOR_MI == phoneState =" + phoneState);
            boolean isCalling = false;
            if (TelephonyManager.EXTRA_STATE_IDLE.equals(phoneState)) {
                isCalling = false;
            } else if (TelephonyManager.EXTRA_STATE_RINGING.equals(phoneState)) {
                isCalling = true;
            } else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(phoneState)) {
                isCalling = true;
            }
            StratigyParser.getInstance().setIsCalling(isCalling);
        } else if("android.intent.action.PHONE_STATE".equals(intent.getAction()) && !SimManager.getInstance().extendedCallBroadcast()) {
            Log.e(TAG, "2 Telephone1 after");
            String phoneState = intent.getStringExtra("state");
            Log.i(TAG,
                    "3 onReceive: ACTION_PHONE_STATE_CHANGED_FOR_MI == phoneState =" + phoneState);
            boolean isCalling = false;
            if (TelephonyManager.EXTRA_STATE_IDLE.equals(phoneState)) {
                isCalling = false;
            } else if (TelephonyManager.EXTRA_STATE_RINGING.equals(phoneState)) {
                isCalling = true;
            } else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(phoneState)) {
                isCalling = true;
            }
            StratigyParser.getInstance().setIsCalling(isCalling);
        }else if(ACTION_BRIGHT_CLEAN_DELAY.equals(intent.getAction())){
            // Falls back to 30 when the extra is absent. The value is stored under the same name
            // as the extra.
            int delay=intent.getIntExtra(EXTRA_BRIGHT_CLEAN_DELAY, 30);
            Log.d(TAG, "ACTION_BRIGHT_CLEAN_DELAY, delay = " + delay);
            SettingUtils.putIntSetting(context, EXTRA_BRIGHT_CLEAN_DELAY, delay);
        } else if(ACTION_APP_USAGE_STATS.equals(intent.getAction())){
            Log.d(TAG, "begin 1 getUsageStatsList");
            // Diagnostic only: each returned entry is logged and nothing is stored.
            List<UsageStats> statsListState = UsageStatsUtils.getUsageStatsList("7","D", "1", "0");
            Log.d(TAG, "2 getUsageStatsList");
            for (UsageStats stats : statsListState) {
                Log.d(TAG, "usageStats[pkgname=" + stats.getPackageName() + ",lastUsed=" + stats.getLastTimeStamp() + ", " +
                        "totalTimeinForeground=" + stats.getTotalTimeInForeground() + ", " +
                        "FirstTimeStamp=" + stats.getFirstTimeStamp() + ", " +
                        "tLastTimeStamp="+stats.getLastTimeStamp() + "]");
            }
            Log.d(TAG, "end 3 getUsageStatsList");
        } else if(ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())){
            updateNetworkState();
        } else if(ACTION_QUERY_SETTING_CONTENT_PROVIDER.equals(intent.getAction())){
            querySettingContentProvider();
        } else if(ACTION_QUERY_APP_FLOW.equals(intent.getAction())){
            // time defaults to 1 and is only logged.
            int time = intent.getIntExtra("time", 1);
            String pkg = intent.getStringExtra("pkgname");
            Log.d(TAG, " 1 time=" + time + ", pkg=" + pkg);
            NetTrafficUtils netUtils = NetTrafficUtils.getInstance(context);
            // pinfo stays null if the package lookup fails, and the check below then skips the
            // traffic query.
            PackageInfo pinfo = null;
            try{
                PackageManager packageManager=context.getPackageManager();
                 pinfo=packageManager.getPackageInfo(pkg,0);
                // This second lookup only logs the two uids for comparison. If it throws, pinfo is
                // already set from the first lookup, so the traffic query still runs.
                ApplicationInfo pinfo2=packageManager.getApplicationInfo(pkg,PackageManager.GET_ACTIVITIES);
                Log.d(TAG, "uid1=" + pinfo.applicationInfo.uid + ",uid2=" + pinfo2.uid);
            }catch (PackageManager.NameNotFoundException ex){
                Log.e(TAG, " getPackageInfo error ");
            }
            if (!TextUtils.isEmpty(pkg) && pinfo != null) {
                // Stats are refreshed before the uid's history is read. The resulting total is
                // only logged.
                netUtils.refreshNetStats();
                long totalBytes = netUtils.getAppAllHistoryForUid(pinfo.applicationInfo.uid);
                Log.d(TAG, "  2 flowvalue,totalBytes=" + totalBytes);
            }
        }
    }

     /**
      * Queries the whitelist lookup provider with "*" appended to the path and walks every row,
      * reading the package name, kill flag and type id. It logs only the row for one package. Any
      * exception stops the walk and is logged, and the cursor is closed in finally whether or not
      * the loop finished.
      */
     private void querySettingContentProvider(){
        Uri uri = Uri.withAppendedPath(Uri.parse("content://com.talletia.heartyservice.speedup.provider/whitelist_lookup/"), "*");
        Cursor cursor = null;
        try {
            cursor = HeartyServiceApp.getDefault().getContentResolver().query(uri, null, null, null, null);
            while (cursor.moveToNext()) {
                String pkgname = cursor.getString(cursor.getColumnIndex("pkg_name"));
                int allowkilled = cursor.getInt(cursor.getColumnIndex("allow_killed"));
                int apptypeid = cursor.getInt(cursor.getColumnIndex("app_type_id"));
                if (TextUtils.equals(pkgname, "com.tencent.mm")) {
                    Log.d(TAG, "weixin allowkilled=" + allowkilled + ",apptypeid=" + apptypeid);
                }
            }
        }catch(Exception e){
            Log.d(TAG, "querySettingContentProvider,e="+e.toString());
        }finally {
             if (cursor != null) {
                 cursor.close();
             }
         }
    }

    /**
     * Static and independent of the receiver instance; it reaches the connectivity service through
     * the app's default instance. The nanoTime values logged at begin and end let the time spent
     * be measured. Only the CONNECTED Wi-Fi state starts a poll, and every other state does
     * nothing.
     */
    private static void updateNetworkState() {
        LogHelper.d("StatusReceiver, hqb, updateNetworkState begin:" + System.nanoTime());
        try {
            ConnectivityManager mConnMgr = (ConnectivityManager)
                    HeartyServiceApp.getDefault().getSystemService(Context.CONNECTIVITY_SERVICE);
            final NetworkInfo wifiNetwork = mConnMgr
                    .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            android.net.NetworkInfo.State wifiState = wifiNetwork.getState();
            LogHelper.d("StatusReceiver,hqb,"
                    + "CONNECTIVITY_ACTION,wifiState=" + wifiState);
            if (wifiState == NetworkInfo.State.CONNECTED) {
                StratigyParser.getInstance().startPollNow();
            }
        } catch (Exception e) {
            LogHelper.d("StatusReceiver,hqb,"
                    + "CONNECTIVITY_ACTION" + e);
        }
        LogHelper.d("StatusReceiver,updateNetworkState end:" + System.nanoTime());
    }

}
