package com.talletia.heartyservice.net;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.INetworkStatsService;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.ServiceManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import com.talletia.comp.ConnectivityManagerComp;
import com.talletia.comp.ServiceMap;
import com.talletia.heartyservice.common.cache.InstalledPackages;
import com.talletia.heartyservice.common.porting.PortFunction;
import com.talletia.heartyservice.common.utils.StringUtils;
import com.talletia.heartyservice.common.utils.SystemActionReceiver;
import com.talletia.heartyservice.common.utils.ZTEPrivacyManagerUtils;
import com.talletia.heartyservice.floater.BackgroundService;
import com.talletia.heartyservice.floater.NetworkUtil;
import com.talletia.heartyservice.intercept.Common.SecurityTestHintDialogActivity;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.mainui.shortcutpanel.LogUtil;
import com.talletia.heartyservice.msim.SimManager;
import com.talletia.heartyservice.permission.PermissionSettingUtils;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import android.app.PendingIntent;
import android.net.NetworkStats;
import android.net.NetworkStatsHistory;
import android.net.NetworkTemplate;
import android.os.Build;
import android.os.RemoteException;
import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.utils.LoadMethodEx;
import java.math.BigDecimal;
import java.util.List;
import android.text.TextUtils;
import android.provider.Settings;
import com.talletia.heartyservice.common.datatype.DateInfo;
import com.talletia.heartyservice.common.utils.TimeUtils;
import com.talletia.heartyservice.floater.ScreenLockMonitorService;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import android.app.KeyguardManager;
import android.content.SharedPreferences;
import com.talletia.heartyservice.common.utils.SettingUtils;
import com.talletia.heartyservice.common.utils.StandardInterfaceUtils;
import com.talletia.heartyservice.indicator.HSNotificationManager;
import com.talletia.heartyservice.intercept.Common.SecurityTestHintDialog;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import com.talletia.comp.TelephonyManagerComp;
import com.talletia.heartyservice.common.restoredata.RestoreDataModel;
import com.talletia.heartyservice.engine.EngineInterface;
import com.talletia.heartyservice.engine.TrafficCorrectionAPI;
import java.io.File;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.util.DisplayMetrics;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.talletia.heartyservice.analytics.ZteTrackManager;
import java.util.HashSet;

public class NetTrafficUtils {

    /**
     * Values kept in mMobileState through getMobileState and setMobileState; an instance starts at
     * MOBILE_DISCONNECTED and nothing in this class changes it on its own.
     */
    public static final int MOBILE_CONNECTED = 0;
    public static final int MOBILE_DISCONNECTED = 1;
    private static final boolean DEBUG = false;
    private static final int JELLY_BEAN = 16;
    /**
     * Selectors for convertBytes: K divides bytes by 1024, M by 1,048,576 and G by 1,073,741,824;
     * any other value leaves the divisor at 1, so the bytes come back only rounded to two
     * decimals.
     */
    public static final int CONVERT_TYPE_K = 0;
    public static final int CONVERT_TYPE_M = 1;
    public static final int CONVERT_TYPE_G = 2;
    public static final int TRAFFICS = 0;
    public static final int WIFI_TRAFFICS = 1;
    public static final String ANDROID_OS_PACKAGE_NAME = "com.android.os.packagename";
    public static final String TETHERING_PACKAGE_NAME = "com.android.tethering.packagename";
    public static final String REMOVED_PACKAGE_NAME = "com.android.removed.packagename";
    /**
     * Thirty minutes in milliseconds, 30 × 60 × 1000 = 1,800,000; the once-allowance checks
     * further down compare against the same product written out inline.
     */
    public static final long NET_ALLOW_ONCE_TIME = 30 * 60 * 1000;
    /**
     * Action carried by the alarm that setAutoAdjustTimer schedules with the same literal;
     * mReceiver_service turns it into the traffic-correction broadcast.
     */
    private static final String ACTION_SETTINGS_TIMER_AUTO_NET_TRAFFIC_ADJUST = "com.android.server.action.SETTINGS_TIMER_5";
    public static final int STATS_ALARM_TYPE_DAY = 0;
    public static final int STATS_ALARM_TYPE_MONTH = 1;
    private static final int MONTH_STR_LENGTH = 2;
    /**
     * Name of the preference file that holds once-allowance timestamps; the once-allowance helpers
     * open the file by the same literal.
     */
    public static final String ONCE_ALLOW_APP_NET_PERMISSION_PREFERENCE = "ONCE_ALLOW_APP_NET_PERMISSION_PREFERENCE";
    /**
     * Same key string that isNetworkRateShow and setNetworkRateShow pass to Settings.System.
     */
    private static final String NETWORK_SPEED_DISPLAY_ON = "network_speed_display_on";
    /**
     * Binder proxy to the platform network-stats service, looked up once in the constructor;
     * forceUpdate and the pre-API-16 summary calls go through it, everything else through
     * mStatsSession.
     */
    private INetworkStatsService mStatsService;
    /**
     * Session object returned by the service's openSession, obtained by reflection; on API 16 and
     * later the summary and history calls are invoked on it instead of on the service.
     */
    private Object mStatsSession = null;
    /**
     * Reflected summary methods: the ICS pair belongs to the service, the JB pair to the session;
     * initLocalMethods fills all four and getSummaryForNetwork and getSummaryForAllUid pick one by
     * API level.
     */
    private Method getSummaryForNetwork4ICS = null, getSummaryForAllUid4ICS = null;
    private Method getSummaryForNetwork4JB = null, getSummaryForAllUid4JB = null;
    /**
     * Reflected per-UID history methods, looked up on the session only, so they are always invoked
     * there whatever the API level.
     */
    private Method getHistoryForUid = null, getHistoryIntervalForUid = null;

    /**
     * Carrier categories stored as values of mSimType; getCarrier turns each into a fixed keyword
     * for the correction engine, and SIM_OTHERS is not among the values put into the map.
     */
    public static final int SIM_CM = 0;
    public static final int SIM_CU = 1;
    public static final int SIM_CT = 2;
    public static final int SIM_OTHERS = -1;

    /**
     * Connectivity broadcast action; it is registered for the service process and acted on only
     * when the project check in PortFunction passes.
     */
    public static final String ACTION_CONNECTIVITY_CHANGE = "android.net.conn.CONNECTIVITY_CHANGE";

    public static final int WIFI_CONNECTED = 0;
    public static final int WIFI_DISCONNECTED = 1;

    /**
     * Type arguments for getCalculateTime, which returns the cycle start for 0, the cycle end for
     * 1 and 0 for anything else.
     */
    public static final int CALCULATE_TYPE_START = 0;
    public static final int CALCULATE_TYPE_END = 1;

    /**
     * Broadcast raised after the stats service updates its counters; mReceiver_service handles it
     * under two separate time throttles.
     */
    public static final String ACTION_NETWORK_STATS_UPDATED = "com.android.server.action.NETWORK_STATS_UPDATED";

    /**
     * Mode suffixes appended to the not-alert-this-month preference keys by setNotAlertThisMonth.
     */
    public static final int NOT_ALERT_THIS_MONTH_REMENDER = 1;
    public static final int NOT_ALERT_THIS_MONTH_TURN_OFF = 2;
    public static final int NOT_ALERT_THIS_MONTH_EXCEED = 3;


    private static final String TAG = "NetTrafficUtils";

    /**
     * Application context stored by the constructor; static members such as mHandler,
     * getCarrierCode, getCarrierName and the once-allowance helpers read it, so they depend on
     * getInstance having run in this process.
     */
    private static Context mContext;

    /**
     * Settings store read by every threshold and alert method; ScreenLockMonitorInit reloads it
     * from mContext.
     */
    private NetTrafficSettingDatas netSettingDatas;

    /**
     * Set true by the restore threads while they write settings and back to false when they end,
     * whether or not the restore succeeded.
     */
    private boolean mIsRestorePackagesSettings = false;
    private boolean mIsRestoreSettings = false;

    /**
     * Last net-denied dialog shown; each new show replaces the reference and hideNetDeniedDialog
     * dismisses only this one.
     */
    private static NetDeniedDialog1 mNetDeniedDialog = null;

    private ArrayList<AppUsageItem> mNetStatsMonthlist = new ArrayList<AppUsageItem>();

    /**
     * Static map from operator code strings to the SIM_ carrier constants, filled by the
     * constructor; getCarrier and getCarrierName use membership in it to choose how a carrier name
     * is resolved.
     */
    private static final HashMap<String, Integer> mSimType = new HashMap<String, Integer>();
    /**
     * Plain state holders set and read from outside through the accessors; the class never updates
     * them from broadcasts itself.
     */
    private int mMobileState = MOBILE_DISCONNECTED;
    private int mWifiState = WIFI_DISCONNECTED;

    private TelephonyManager mTelephonyManager;
    private String subscriberId;
    private ConnectivityManagerComp mConnectivityManager;
    /**
     * Set once the data SIM's usage reaches the early-warning level in isCloseToMonthLimit;
     * nothing here sets it back to false, so from then on limit checks run on the 5-second
     * interval instead of 30 seconds for the life of the instance.
     */
    private boolean mCloseToMonthLimit = false;

    private AlarmManager mAlarmManager;

    /**
     * Message codes for mHandler; SHOW_SECURITY_TEST_MSG shares the value 1 with
     * MESSAGE_NET_TRAFFIC_SECURITY_TEST, which is how showSecurityTestDialog reaches the activity
     * launch.
     */
    private static final int SHOW_SECURITY_TEST_MSG = 1;
    private static final int SCREEN_ON = 2;
    private static final int SCREEN_OFF = 3;
    private static final int SHOW_AUTO_NET_TRAFFIC_ADJUST = 4;
    private static final int NETWORK_STATS_UPDATED = 5;
    private static final int SHOW_APP_DATA_DENIED_MSG = 6;
    private static final int SHOW_APP_WLAN_DENIED_MSG = 7;
    /**
     * Throttle intervals in milliseconds: 30 s between limit checks normally, 5 s between
     * notification refreshes, and 5 s between limit checks once mCloseToMonthLimit is set.
     */
    private static final long NETWORK_STATS_UPDATED_LONG_INTERVAL = 30000;
    private static final long NETWORK_STATS_UPDATED_SHORT_INTERVAL = 5000;
    /**
     * Timestamps of the last limit check and of the last notification refresh; both start at 0, so
     * the first stats broadcast after creation always passes both throttles.
     */
    private long NETWORK_STATS_UPDATED_TIME = 0;
    private long NETWORK_STATS_UPDATED_TIME1 = 0;
    /**
     * Single instance, created lazily by getInstance and never cleared in this class.
     */
    private static NetTrafficUtils mUtils = null;

    /**
     * UI-process callback: on install it builds a NetTrafficControlItem from the new package's
     * current network settings, and on a true uninstall it deletes the package's Wi-Fi firewall
     * rules; replace and locale broadcasts do nothing.
     */
    private SystemActionReceiver.CallBack mReceiver_ui = new SystemActionReceiver.CallBack() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.i(TAG, "mReceiver_ui   onReceive  action=" + action);
            if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
                // The package name is the scheme-specific part of the package: data URI carried by
                // the broadcast.
                String packageName = intent.getData().getSchemeSpecificPart();
                try {
                    PackageInfo pi = HeartyServiceApp.getPackageManagerInstance().getPackageInfo(packageName, 0);
                    // The built-in package constant from InstalledPackages is left alone, so it
                    // never gets a control item here.
                    if (pi != null && StringUtils.stringEquals(pi.packageName, InstalledPackages.BUILT_IN_PACKAGE)) {
                        return;
                    }
                    if (pi != null && pi.applicationInfo != null) {
                        // Collects three current settings for the new app: background restriction
                        // by UID, the Wi-Fi checked flag with default 1, and the type for
                        // permission category 24.
                        boolean inNetControlList = NetManagermentUtils.getInstance(context).getAppRestrictBackground(pi.applicationInfo.uid);
                        int mOperateLockOpenedState = NetManagermentUtils.getInstance(context).getWifiCheckedInt(
                                pi.packageName, 1);
                        int appNetPermissionType = PermissionSettingUtils.getInstance().getAppCategoryPermissionType(
                                24, pi.packageName);
                        // The item is created and not kept here, so any effect it has comes from
                        // its constructor; lookup failures, such as the package already being
                        // gone, are logged and swallowed.
                        new NetTrafficControlItem(context, pi, appNetPermissionType,
                                mOperateLockOpenedState, inNetControlList);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "", e);
                }

            } else if (Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
            } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {

                intent.getData().getSchemeSpecificPart();
                Uri data = intent.getData();
                if (data != null) {
                    // EXTRA_REPLACING is true when the removal is part of an update, and then the
                    // rules are kept for the new version.
                    boolean replaceing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
                    String pkgName = data.getSchemeSpecificPart();
                    if (!replaceing) {
                        PermissionSettingUtils.getInstance();
                        int version = ZTEPrivacyManagerUtils.getSecurityExtentionVersion();
                        // Rules are only deleted when the privacy-manager helper reports a
                        // security extension version other than -1.
                        if (version != -1) {
                            NetManagermentUtils.getInstance(HeartyServiceApp.getDefault())
                                    .deleteWifiIptablesRulesImpl(pkgName);
                        }
                    }
                }
            } else if (Intent.ACTION_LOCALE_CHANGED.equals(action)) {

            }
        }
    };

    /**
     * Static handler on the main looper, so dialogs and activity launches requested from any
     * thread run on the UI thread; it uses the static mContext, and work that queries stats or
     * starts services is moved onto new threads.
     */
    private static final Handler mHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // FLAG_ACTIVITY_NEW_TASK is needed because mContext is the application context,
                // not an activity.
                case SHOW_SECURITY_TEST_MSG: {
                    Intent intent = new Intent(mContext, SecurityTestHintDialogActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                    break;
                }
                // Screen-on work runs only under the project check in PortFunction: the floating
                // window service starts when both the floater and traffic monitoring are on, then
                // the stats service is asked to refresh its counters.
                case SCREEN_ON:
            	 if (PortFunction.isP845A02Project()) {	
            	    new Thread() {
                        @Override
                        public void run() {
                            NetTrafficSettingDatas settingUtils = NetTrafficSettingDatas.getInstance(mContext);
                            if (settingUtils.getFloaterOpen() && settingUtils.getTrafficMonitor()) {
                                mContext.startService(new Intent(mContext, BackgroundService.class));
                            }
                            NetTrafficUtils.getInstance(mContext).refreshNetStats();
                        }
                    }.start();
                   }
                    break;
                // Stops the floating window service under the same project check, off the main
                // thread.
                case SCREEN_OFF:
                if (PortFunction.isP845A02Project()) {
                    new Thread() {
                        @Override
                        public void run() {
                            mContext.stopService(new Intent(mContext, BackgroundService.class));
                        }
                    }.start();
                   }
                    break;
                case SHOW_AUTO_NET_TRAFFIC_ADJUST:
                    autoNetTrafficAdjust();
                    break;
                // Limit checks query the stats service, so they run on a new thread rather than on
                // the main looper.
                case NETWORK_STATS_UPDATED:
                    new Thread() {
                        @Override
                        public void run() {

                            NetTrafficUtils.getInstance(mContext).doNetworkState();
                        }
                    }.start();
                    break;
                // msg.obj carries the package name posted by showNetDeniedDialog.
                case SHOW_APP_DATA_DENIED_MSG: {
                    String packageName = (String) msg.obj;
                    showDataDeniedDialog(packageName);
                }
                    break;
                case SHOW_APP_WLAN_DENIED_MSG: {
                    String packageName = (String) msg.obj;
                    showWlanDeniedDialog(packageName);
                }
                    break;
            }
        }
    };

    /**
     * Service-process callback; everything it does is skipped while traffic monitoring is off,
     * including the date, screen, unlock and connectivity actions.
     */
    private SystemActionReceiver.CallBack mReceiver_service = new SystemActionReceiver.CallBack() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d(TAG, "mReceiver_service onReceive___action=" + action);
            if (NetTrafficSettingDatas.getInstance(context).getTrafficMonitor()) {
                if (intent.getAction().equals(ACTION_NETWORK_STATS_UPDATED)) {
                    // Two independent throttles share this branch: the notification refresh keeps
                    // NETWORK_STATS_UPDATED_TIME1 with a 5-second interval, and the limit checks
                    // keep NETWORK_STATS_UPDATED_TIME with 30 or 5 seconds.
                    long time1 = System.currentTimeMillis();
                    long interval = NETWORK_STATS_UPDATED_SHORT_INTERVAL;//ACTION_NETWORK_STATS_UPDATED的更新间隔

                    // Math.abs makes a clock set backwards count as elapsed time too; with the
                    // last refresh at 100,000 ms and now 112,000 ms, the gap of 12,000 exceeds
                    // 5,000 and the notification is rebuilt.
                    if (Math.abs(time1 - NETWORK_STATS_UPDATED_TIME1) > interval) {//更新流量统计界面UI
                        NETWORK_STATS_UPDATED_TIME1 = time1;
                        if (NetTrafficSettingDatas.getInstance(context).getTrafficMonitor()) {
                            // The notification is refreshed only while the device is on mobile
                            // data.
                            int networkState = NetworkUtil.getNetworkState(HeartyServiceApp.getDefault());
                            Log.i(TAG, "doNetworkState___networkState=" + networkState);
                            // 5: mobile network
                            if (networkState == 5) {
                                sendTrafficNotification();
                            }
                        }
                    }
                    // Limit checks and off-peak bookkeeping run only while mobile data is enabled.
                    if (mConnectivityManager.getMobileDataEnabled()) {
                        // Start stamp for the timing trace logged at the end of this branch.
                        long startState = 0;
                        startState = LogUtil.startTimeTrace();

                        long time = System.currentTimeMillis();
                        interval = NETWORK_STATS_UPDATED_LONG_INTERVAL;//匹配包流量并广播刷新流量统计数据间隔
                        // Near the cap the limit checks follow the 5-second interval so alerts
                        // come sooner.
                        if (mCloseToMonthLimit) {
                            interval = NETWORK_STATS_UPDATED_SHORT_INTERVAL;
                        }
                        Log.i(TAG, "interval=" + interval + "___mCloseToMonthLimit=" + mCloseToMonthLimit + "___realInterval=" + Math.abs(time - NETWORK_STATS_UPDATED_TIME));
                        Log.i(TAG, "time - NETWORK_STATS_UPDATED_TIME=" + Math.abs(time - NETWORK_STATS_UPDATED_TIME));
                        // Continuing the example above, a 12,000 ms gap runs the limit checks only
                        // after mCloseToMonthLimit has cut the interval to 5,000; at 30,000 they
                        // wait for a later broadcast.
                        if (Math.abs(time - NETWORK_STATS_UPDATED_TIME) > interval) {
                            NETWORK_STATS_UPDATED_TIME = time;
                            NetTrafficUtils mUtils = NetTrafficUtils.getInstance(context);
                            boolean trafficThresholdSetted = false;
                            boolean offPeekMonthThresholdSetted = false;
                            // Subscription -1 addresses the single-SIM settings; on multi-SIM
                            // devices the data SIM's slot is used instead.
                            int subscription = -1;
                            SimManager simManager = SimManager.getInstance();
                            if (simManager.isMultiSim()) {
                                subscription = simManager.getDataSim();
                            }
                            // True for a no-limit package, and for day or month packages only with
                            // a positive threshold.
                            trafficThresholdSetted = needToUpdateNetworkState(subscription);
                            // Off-peak usage is only recomputed when a positive off-peak threshold
                            // exists.
                            offPeekMonthThresholdSetted = NetTrafficSettingDatas
                                    .getInstance(HeartyServiceApp.getDefault()).getOffPeekDataThreshold(subscription) > 0 ? true
                                    : false;

                            Log.i(TAG, "trafficThresholdSetted=" + trafficThresholdSetted + "____offPeekMonthThresholdSetted=" + offPeekMonthThresholdSetted);
                            //全数据的开关和阀值
                            if (trafficThresholdSetted) {
                                // The early-warning level is checked only until it first trips;
                                // the shorter interval then applies from the next broadcast.
                                if (!mCloseToMonthLimit && mUtils.isCloseToMonthLimit(subscription)) {
                                    mCloseToMonthLimit = true;
                                }
                                //发消息延迟刷新
                                mHandler.sendMessageDelayed(mHandler.obtainMessage(NETWORK_STATS_UPDATED), 100);
                            }

                            //非高峰期的开关和阀值
                            if (netSettingDatas.getOffPeekDataIsOpen(subscription)) {
                                //非高峰期阀值打开才刷新非高峰数据使用情况
                                if (offPeekMonthThresholdSetted) {
                                    // Runs on its own thread and may record the off-peak exceed
                                    // time and post a notification.
                                    updateOffPeekDataUse();
                                }
                                //非高峰开关打开就刷新高峰数据使用情况
                                updateRegularDataUse();
                            }
                        }
                        LogUtil.endTimeTrace(TAG, TAG + intent.getAction(), startState);
                    }
                } else if (ACTION_SETTINGS_TIMER_AUTO_NET_TRAFFIC_ADJUST.equals(action)) {
                    Intent i = new Intent("com.talletia.heartyservice.intent.action.AUTO_TRAFFIC_CORRECTION");
                    context.sendBroadcast(i);
                } else if (Intent.ACTION_DATE_CHANGED.equals(action)) {
                    // On a new day a due correction is sent at once if it is already 10:00 or
                    // later; before 10:00 an alarm is set for 10:00:00 today, and that alarm comes
                    // back through the SETTINGS_TIMER_5 branch above.
                    Calendar calendar = Calendar.getInstance();
                    int hour = calendar.get(Calendar.HOUR_OF_DAY);
                    if (needAutoAdjust()) {
                        if (hour >= 10) {
                            //流量校正广播
                            Intent i = new Intent("com.talletia.heartyservice.intent.action.AUTO_TRAFFIC_CORRECTION");
                            context.sendBroadcast(i);
                        } else {
                            // Example: at 07:20 the alarm lands on 10:00:00 of the same day, with
                            // the millisecond field kept from now.
                            calendar.set(Calendar.HOUR_OF_DAY, 10);
                            calendar.set(Calendar.MINUTE, 0);
                            calendar.set(Calendar.SECOND, 0);
                            long goesOffTime = calendar.getTimeInMillis();
                            setAutoAdjustTimer(context, goesOffTime);
                        }
                    }
                } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
                    // hasMessages collapses repeated screen broadcasts within the 500 ms delay
                    // into one message.
                    if (!mHandler.hasMessages(SCREEN_ON)) {
                        mHandler.sendMessageDelayed(mHandler.obtainMessage(SCREEN_ON), 500);
                    }
                } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                    if (!mHandler.hasMessages(SCREEN_OFF)) {
                        mHandler.sendMessageDelayed(mHandler.obtainMessage(SCREEN_OFF), 500);
                    }
                } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                    //通知栏流量刷新
                    if (NetTrafficSettingDatas.getInstance(context).getTrafficMonitor()) {
                        // Traffic monitoring was already required by the outer check; unlocking
                        // matters because sendTrafficNotification returns early while the keyguard
                        // is up.
                        sendTrafficNotification();
                    }
                } else if (ACTION_CONNECTIVITY_CHANGE.equals(action)) {
                // Floater service control on connectivity changes applies only under the project
                // check; starting and stopping run on new threads, and the service starts only
                // when both floater and monitoring are on.
                if (PortFunction.isP845A02Project()) {
                    int netWorkState = NetworkUtil.getNetworkState(context);
                    Log.i(TAG, "netWorkState=" + netWorkState);
                    // 0: disconnected
                    if (netWorkState == 0) {

                        new Thread() {
                            @Override
                            public void run() {
                                mContext.stopService(new Intent(mContext, BackgroundService.class));
                            }
                        }.start();

                    } else {
                        new Thread() {
                            @Override
                            public void run() {
                                NetTrafficSettingDatas settingUtils = NetTrafficSettingDatas.getInstance(mContext);
                                Log.i(TAG, "FloaterOpen=" + settingUtils.getFloaterOpen() + "___TrafficMonitor="
                                        + settingUtils.getTrafficMonitor());
                                if (settingUtils.getFloaterOpen() && settingUtils.getTrafficMonitor()) {
                                    mContext.startService(new Intent(mContext, BackgroundService.class));
                                }
                            }
                        }.start();
                    }
               	}	
                }
            }
        }
    };

    /**
     * Order matters here: mStatsService must exist before openSession can be invoked on it, and
     * initLocalMethods needs both the service and the session. The service and UI processes each
     * register their own callback set.
     */
    private NetTrafficUtils(Context context) {
        // Fills the shared static carrier map; repeated construction would only put the same keys
        // with the same values again.
        mSimType.put("46000", SIM_CM);
        mSimType.put("46002", SIM_CM);
        mSimType.put("46007", SIM_CM);
        mSimType.put("46008", SIM_CM);
        mSimType.put("51011", SIM_CM);
        mSimType.put("46001", SIM_CU);
        mSimType.put("46006", SIM_CU);
        mSimType.put("46009", SIM_CU);
        mSimType.put("46003", SIM_CT);
        mSimType.put("46011", SIM_CT);
        mSimType.put("46099", SIM_CT);
        Log.i(TAG, "NetTrafficUtils");
        // The stats service is looked up through ServiceManager and converted with the AIDL stub.
        mStatsService = INetworkStatsService.Stub.asInterface(ServiceManager.getService(Context.NETWORK_STATS_SERVICE));
        mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        mAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        netSettingDatas = NetTrafficSettingDatas.getInstance(context);
        mConnectivityManager = (ConnectivityManagerComp) ServiceMap.getService(Context.CONNECTIVITY_SERVICE);
        // mContext becomes the application context that getInstance passes in.
        mContext = context;
        mStatsSession = getNetStatsSession();
        initLocalMethods();
        if (HeartyServiceApp.isInServiceProcess()) {
            Log.i(TAG, "registerReceiver mReceiver_service");
            SystemActionReceiver.addCallBack(ACTION_NETWORK_STATS_UPDATED, null, mReceiver_service);
            SystemActionReceiver.addCallBack(ACTION_SETTINGS_TIMER_AUTO_NET_TRAFFIC_ADJUST, null, mReceiver_service);
            SystemActionReceiver.addCallBack(Intent.ACTION_DATE_CHANGED, null, mReceiver_service);
            SystemActionReceiver.addCallBack(Intent.ACTION_SCREEN_ON, null, mReceiver_service);
            SystemActionReceiver.addCallBack(Intent.ACTION_SCREEN_OFF, null, mReceiver_service);
            SystemActionReceiver.addCallBack(Intent.ACTION_USER_PRESENT, null, mReceiver_service);
            SystemActionReceiver.addCallBack(ACTION_CONNECTIVITY_CHANGE, null, mReceiver_service);
        }
        if (HeartyServiceApp.isInUIProcess()) {
            Log.i(TAG, "registerReceiver mReceiver_ui");
            SystemActionReceiver.addCallBack(Intent.ACTION_PACKAGE_ADDED, "package", mReceiver_ui);
            SystemActionReceiver.addCallBack(Intent.ACTION_PACKAGE_REMOVED, "package", mReceiver_ui);
            SystemActionReceiver.addCallBack(Intent.ACTION_PACKAGE_REPLACED, "package", mReceiver_ui);
            SystemActionReceiver.addCallBack(Intent.ACTION_LOCALE_CHANGED, null, mReceiver_ui);
        }
    }

    /**
     * True only while restorePackagesSettings' background thread is writing values.
     */
    public boolean isRestorePackagesSettings() {
        return mIsRestorePackagesSettings;
    }

    /**
     * True only while restoreSettings' background thread is running.
     */
    public boolean isRestoreSettings() {
        return mIsRestoreSettings;
    }

    /**
     * Today as eight digits, four-digit year then two-digit month and day.
     */
    public String getCurrentDate() {
        SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyyMMdd");
        Calendar calendar = Calendar.getInstance();
        Date localDate = calendar.getTime();
        String dateStr = mDateFormat.format(localDate);
        return dateStr;
    }

    /**
     * Midnight of the given date in the default zone; month is zero-based and, as Calendar is
     * lenient, out-of-range months roll into neighbouring years, so month -1 gives December of the
     * year before. Milliseconds keep their value from now, so two calls can differ by up to 999
     * ms.
     */
    public long getDateMills(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, year);
        c.set(Calendar.MONTH, month);
        c.set(Calendar.DAY_OF_MONTH, day);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);

        long miliSecs = c.getTimeInMillis();

        return miliSecs;
    }

    /**
     * Midnight of the given month and day in the current year, with the same rollover and
     * millisecond behaviour as getDateMills.
     */
    public long getDateMillsStart(int month, int day) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.MONTH, month);
        c.set(Calendar.DAY_OF_MONTH, day);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);

        long miliSecs = c.getTimeInMillis();

        return miliSecs;
    }

    /**
     * 23:59:59 of the given month and day in the current year; milliseconds keep their current
     * value.
     */
    public long getDateMillsEnd(int month, int day) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.MONTH, month);
        c.set(Calendar.DAY_OF_MONTH, day);
        c.set(Calendar.HOUR_OF_DAY, 23);
        c.set(Calendar.MINUTE, 59);
        c.set(Calendar.SECOND, 59);

        long miliSecs = c.getTimeInMillis();

        return miliSecs;
    }


    /**
     * Input is in megabytes. From 1000 MB up the value is divided by 1024 and rounded half up to
     * two decimals: 2048 gives 2 GB and 1000 gives 0.98 GB. Below 1000 it is only rounded: 512.346
     * gives 512.35 MB. DecimalFormat drops trailing zeros, so 1.50 prints as 1.5.
     */
    public String getTrafficDisplayString(double initialValue) {

        String s = "";

        DecimalFormat df = new DecimalFormat("###.##");

        if (initialValue >= 1000.0) {

            double accurateG = getDivisionValue(initialValue, 1024.0);
            String accurateG_ = df.format(accurateG).toString();

            // Long GB strings are shortened: exactly eight characters, such as 12345.67, drop to
            // one decimal as 12345.7, and anything longer keeps only the integer part.
            if (accurateG_ != null && accurateG_.length() == 8) {
                DecimalFormat d = new DecimalFormat("###.#");
                accurateG_ = d.format(accurateG).toString();
            } else if (accurateG_ != null && accurateG_.length() > 8) {
                accurateG_ = String.valueOf(Double.valueOf(accurateG).intValue());
            }

            s = accurateG_ + " GB";
        } else {

            double accurateM = getDivisionValue(initialValue, 1.0);
            String accurateM_ = df.format(accurateM).toString();

            s = accurateM_ + " MB";
        }

        return s;

    }

    /**
     * Uses the month warning percentage stored for the SIM.
     */
    public String getDataMonthWarnString(int simId) {

        int monthPercent = netSettingDatas.getMonthFlowWarnPct(simId);

        return getDataMonthWarnString(monthPercent, simId);
    }
    /**
     * Threshold and refueling bag are added and truncated to whole megabytes; a sum of exactly -1,
     * as the -1 marker with no bag gives, shows as 0. Example: 1024 MB, no bag and 80% give 1024 ×
     * 80 / 100 = 819.2, shown as 819.2 MB.
     */
    public String getDataMonthWarnString(int percent, int subscription) {
        long monthThreshold = netSettingDatas.getMonthThreshold(subscription);

        double refuelingBag = netSettingDatas.getMonthRefuelingBag(subscription);

        monthThreshold = (long) (monthThreshold + refuelingBag);
        if (monthThreshold == -1L) {
            monthThreshold = 0;
        }

        // The product is formed in long arithmetic and then divided as a double, so fractions
        // survive: 1001 × 15 / 100 gives 150.15.
        String thresholdStr = NetTrafficUtils.getInstance(HeartyServiceApp.getDefault())
                .getTrafficDisplayString((double) (monthThreshold * percent) / 100);
        String percentStr = HeartyServiceApp.getDefault().getString(R.string.percent_unit);
        return HeartyServiceApp.getDefault().getString(R.string.month_data_warn_message, percent,
                percentStr, thresholdStr);
    }

    /**
     * The day warning uses the month threshold with the day percentage, so 1024 MB at 5% shows
     * 51.2 MB.
     */
    public String getDataDayWarnString(int subscription) {
        int dayPercent = netSettingDatas.getDayFlowWarnPct(subscription);
        return getDataDayWarnString(dayPercent, subscription);
    }

    public String getDataDayWarnString(int percent, int subscription) {
        long monthThreshold = netSettingDatas.getMonthThreshold(subscription);

        double refuelingBag = netSettingDatas.getMonthRefuelingBag(subscription);

        monthThreshold = (long) (monthThreshold + refuelingBag);
        if (monthThreshold == -1L) {
            monthThreshold = 0;
        }

        String thresholdStr = NetTrafficUtils.getInstance(HeartyServiceApp.getDefault())
                .getTrafficDisplayString((double) (monthThreshold * percent) / 100);
        String percentStr = HeartyServiceApp.getDefault().getString(R.string.percent_unit);
        return HeartyServiceApp.getDefault().getString(R.string.day_data_warn_message, percent,
                percentStr, thresholdStr);
    }

    /**
     * No-limit variant of the day warning, reading the no-limit percentage.
     */
    public String getNoLimitDataDayWarnString(int subscription) {
        int nolimitDayPercent = netSettingDatas.getNoLimitDayFlowWarnPct(subscription);
        return getNoLimitDataDayWarnString(nolimitDayPercent, subscription);
    }

    /**
     * Same as the month-package version but kept in double, so a fractional refueling bag is not
     * truncated before scaling.
     */
    public String getNoLimitDataDayWarnString(int percent, int subscription) {
        double nolimitThreshold = netSettingDatas.getNolimitThreshold(subscription);

        double refuelingBag = netSettingDatas.getNoLimitRefuelingBag(subscription);

        nolimitThreshold = nolimitThreshold + refuelingBag;

        if (nolimitThreshold == -1.0) {
            nolimitThreshold = 0;
        }

        String thresholdStr = NetTrafficUtils.getInstance(HeartyServiceApp.getDefault())
                .getTrafficDisplayString((nolimitThreshold * percent) / 100);
        String percentStr = HeartyServiceApp.getDefault().getString(R.string.percent_unit);
        return HeartyServiceApp.getDefault().getString(R.string.day_data_warn_message, percent,
                percentStr, thresholdStr);
    }

    public String getNoLimitDataMonthWarnString(int subscription) {
        int nolimitPercent = netSettingDatas.getNoLimitMonthFlowWarnPct(subscription);
        return getNoLimitDataMonthWarnString(nolimitPercent, subscription);
    }

    public String getNoLimitDataMonthWarnString(int percent, int subscription) {
        double nolimitThreshold = netSettingDatas.getNolimitThreshold(subscription);

        double refuelingBag = netSettingDatas.getNoLimitRefuelingBag(subscription);

        nolimitThreshold = nolimitThreshold + refuelingBag;
        if (nolimitThreshold == -1.0) {
            nolimitThreshold = 0;
        }

        String thresholdStr = NetTrafficUtils.getInstance(HeartyServiceApp.getDefault())
                .getTrafficDisplayString((nolimitThreshold * percent) / 100);
        String percentStr = HeartyServiceApp.getDefault().getString(R.string.percent_unit);
        return HeartyServiceApp.getDefault().getString(R.string.month_data_warn_message, percent,
                percentStr, thresholdStr);
    }

    /**
     * Daily-package day warning with its own stored percentage.
     */
    public String getDailyDataDayWarnString(int subscription) {
        int dailyDayPercent = netSettingDatas.getDailyDayFlowWarnPct(subscription);
        return getDailyDataDayWarnString(dailyDayPercent, subscription);
    }

    /**
     * Daily packages take their threshold from the daily traffic value for the SIM's card type and
     * add no refueling bag; -1 shows as 0.
     */
    public String getDailyDataDayWarnString(int percent, int subscription) {
        int packageCardType = netSettingDatas.getPackageCardType(subscription);
        double dailyDayThreshold = netSettingDatas.getDailyTrafficNet(subscription,
                packageCardType);
        if (dailyDayThreshold == -1.0) {
            dailyDayThreshold = 0;
        }
        String thresholdStr = NetTrafficUtils.getInstance(HeartyServiceApp.getDefault())
                .getTrafficDisplayString((dailyDayThreshold * percent) / 100);
        String percentStr = HeartyServiceApp.getDefault().getString(R.string.percent_unit);
        return HeartyServiceApp.getDefault().getString(R.string.daily_day_data_warn_message,
                percent, percentStr, thresholdStr);
    }

    public String getDailyDataMonthWarnString(int subscription) {
        int nolimitPercent = netSettingDatas.getDailyMonthFlowWarnPct(subscription);
        return getDailyDataMonthWarnString(nolimitPercent, subscription);
    }

    /**
     * Daily package's monthly cap plus its own refueling bag, kept in double.
     */
    public String getDailyDataMonthWarnString(int percent, int subscription) {
        double dailyMonthThreshold = netSettingDatas.getDailyMonthTrafficNet(subscription);

        double refuelingBag = netSettingDatas.getDailyRefuelingBag(subscription);

        dailyMonthThreshold = dailyMonthThreshold + refuelingBag;
        if (dailyMonthThreshold == -1.0) {
            dailyMonthThreshold = 0;
        }

        String thresholdStr = NetTrafficUtils.getInstance(HeartyServiceApp.getDefault())
                .getTrafficDisplayString((dailyMonthThreshold * percent) / 100);

        String percentStr = HeartyServiceApp.getDefault().getString(R.string.percent_unit);
        return HeartyServiceApp.getDefault().getString(R.string.month_data_warn_message, percent,
                percentStr, thresholdStr);
    }

    /**
     * Whole percent, rounded down: 37.5 of 50 gives 75 and 0.999 of 1 gives 99. A zero divisor
     * with a positive dividend gives Infinity, which the long cast turns into Long.MAX_VALUE,
     * while 0 / 0 is NaN and becomes 0.
     */
    public long getPercentValue(double dividend, double divisor) {
        double division = dividend / divisor;

        long value = (long) Math.floor(division * 100);

        return value;
    }

    /**
     * Steps back from endTime by DAY_OF_WEEK days (1 on Sunday up to 7 on Saturday), capped by the
     * day of the month. With endTime at 23:59:59 on Wednesday the 10th the result is 23:59:59 on
     * Saturday the 6th, so the span to endTime covers Sunday to Wednesday; on Friday the 2nd the
     * cap of 2 lands on the last second of the previous month.
     */
    public long getWeekTimeBegin(long endTime) {
        Calendar calendar = Calendar.getInstance();

        int cur_dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        int cur_dayOfMonth  = calendar.get(Calendar.DAY_OF_MONTH);
        // Go back as many whole days as have passed in the week, but not past the start of the month
        long time = endTime - Math.min(cur_dayOfWeek, cur_dayOfMonth)
                * 24 * 60 * 60 * 1000;

        Log.d("NetTrafficUtils", "test debug weektime getWeekTimeBegin ,cur_dayOfWeek="+cur_dayOfWeek
                +",cur_dayOfMonth="+cur_dayOfMonth+",time="+time+",endTime="+endTime);
        return time;
    }

    /**
     * Today at 23:59:59 in the default zone, milliseconds left at their current value; used as the
     * end of week ranges.
     */
    public long getWeekTimeEnd() {
        Calendar cWeek = Calendar.getInstance();
        cWeek.set(Calendar.HOUR_OF_DAY, 23);
        cWeek.set(Calendar.MINUTE, 59);
        cWeek.set(Calendar.SECOND, 59);

        long cTimeEnd  = cWeek.getTimeInMillis();
        return cTimeEnd;
    }

    /**
     * Billing-cycle bounds from the correction closing day, where -1 becomes 1. On or after the
     * closing day the cycle began this month, otherwise last month, and it ends on the same day a
     * month later. Example: today the 5th of month index 2, closing day 10: start is the 10th of
     * month index 1, end the 10th of month index 2; in January the start month -1 rolls into
     * December of the previous year. Dates are built through the singleton mUtils.
     */
    public long getCalculateTime(Context context, int type) {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int cycleStartDay, cycleEndDay,cycleStartMonth,cycleEndMonth;
        int calcDay = NetTrafficSettingDatas.getInstance(context).getCorrectionConfigClosingDay();
        if (-1 == calcDay) {
            calcDay = 1;
        }
        if (calcDay <= day) {
            cycleStartMonth = month;
        } else {
            cycleStartMonth = month - 1;
        }
        cycleEndMonth = cycleStartMonth + 1 ;
        cycleEndDay = calcDay;
        cycleStartDay = calcDay;

        if (type == 0) {
            return mUtils.getDateMills(year , cycleStartMonth , cycleStartDay);
        } else if (1 == type) {
            return mUtils.getDateMills(year , cycleEndMonth , cycleEndDay);
        }
        return 0;
    }

    /**
     * Asks the stats service to poll counters now; remote, security and illegal-state failures are
     * only logged, so callers get no sign that the refresh did not happen.
     */
    public void refreshNetStats() {
        try {
            mStatsService.forceUpdate();
        } catch (RemoteException e) {
            Log.w("NetTrafficUtils", "Failed to fetch network stats.");
        }catch(SecurityException se) {
            Log.d("NetTrafficUtils", "refreshNetStats throws SecurityException  "+se);
        } catch (IllegalStateException e) {
            Log.e("NetTrafficUtils", "has a IllegalStateException : " + e);
        }
    }

    /**
     * Rounds the quotient half up to two decimals.
     */
    public double getDivisionValue(double dividend, double divisor) {
        int scale = 2;
        return getDivisionValue(dividend, divisor, scale);
    }

    /**
     * new BigDecimal(double) keeps the exact binary value, so 1536 / 1024 gives 1.5 while inputs
     * that are not exact in binary can fall just under a rounding boundary. A zero divisor throws
     * ArithmeticException; a negative scale is rejected before dividing.
     */
    public double getDivisionValue(double dividend, double divisor, int scale) {
        if (scale < 0) {
            throw new IllegalArgumentException("The scale must be a positive integer or zero");
        }

        BigDecimal b1 = new BigDecimal(dividend);
        BigDecimal b2 = new BigDecimal(divisor);

        return b1.divide(b2, scale, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * Checks the data SIM reported by SimManager; the other no-argument limit checks below do the
     * same.
     */
    public boolean isDailyOverTodayLimit() {
        int currentsim = SimManager.getInstance().getDataSim();
        return isDailyOverTodayLimit(currentsim);
    }

    public boolean isDailyOverMonthLimit() {
        int currentsim = SimManager.getInstance().getDataSim();
        return isDailyOverMonthLimit(currentsim);
    }

    public boolean isOverTodayLimit() {
        int currentsim = SimManager.getInstance().getDataSim();
        return isOverTodayLimit(currentsim);
    }

    public boolean isOverMonthLimit() {
        int currentsim = SimManager.getInstance().getDataSim();
        return isOverMonthLimit(currentsim);
    }

    public boolean isNoLimitOverTodayLimit() {
        int currentsim = SimManager.getInstance().getDataSim();
        return isNoLimitOverTodayLimit(currentsim);
    }

    public boolean isNoLimitOverMonthLimit() {
        int currentsim = SimManager.getInstance().getDataSim();
        return isNoLimitOverMonthLimit(currentsim);
    }

    /**
     * Uses -1, the single-SIM subscription, unlike the limit wrappers above, which use the data
     * SIM.
     */
    public boolean isCloseToMonthLimit() {
        return isCloseToMonthLimit(-1);
    }

    private int getCurrentApiVersion() {
        return android.os.Build.VERSION.SDK_INT;
    }

    /**
     * Opens a stats session by reflection on the service; the constructor stores the result in
     * mStatsSession for every API-16-level call.
     */
    private Object getNetStatsSession() {
        return LoadMethodEx.invokeTargetMethod(mStatsService, "openSession", null);
    }

    /**
     * Chooses the session method on API 16 and later and the service method before that; the
     * arguments are boxed into the array in the order the reflected method takes them.
     */
    private NetworkStats getSummaryForNetwork(NetworkTemplate template,
            long start, long end) {
        Object[] arg = new Object[]{
                template, start, end
        };
        if (getCurrentApiVersion() >= Build.VERSION_CODES.JELLY_BEAN) {
            return (NetworkStats) LoadMethodEx.invokeTargetMethod(mStatsSession, getSummaryForNetwork4JB, arg) ;
        } else {
            return (NetworkStats) LoadMethodEx.invokeTargetMethod(mStatsService, getSummaryForNetwork4ICS, arg) ;
        }
    }

    /**
     * Same API-level choice for the per-UID summary; includeTags is passed through unchanged.
     */
    private NetworkStats getSummaryForAllUid(NetworkTemplate template, long start, long end,
            boolean includeTags) {
        Object[] arg = new Object[]{
                template, start, end, includeTags
        };
        if (getCurrentApiVersion() >= Build.VERSION_CODES.JELLY_BEAN) {
            return (NetworkStats) LoadMethodEx.invokeTargetMethod(mStatsSession, getSummaryForAllUid4JB, arg) ;
        } else {
            return (NetworkStats) LoadMethodEx.invokeTargetMethod(mStatsService, getSummaryForAllUid4ICS, arg) ;
        }
    }

    /**
     * History for one UID on the template; set, tag and fields choose which buckets and counters
     * the returned history holds.
     */
    private NetworkStatsHistory getHistoryForUid(NetworkTemplate template, int uid, int set, int tag, int fields) {
        Object[] arg = new Object[]{
                template, uid,set,tag,fields
        };
        return (NetworkStatsHistory) LoadMethodEx.invokeTargetMethod(mStatsSession, getHistoryForUid, arg);
    }

    /**
     * Like getHistoryForUid but limited to [start, end] by the session method.
     */
    private NetworkStatsHistory getHistoryIntervalForUid(NetworkTemplate template, int uid, int set, int tag, int fields, long start, long end) {
        Object[] arg = new Object[]{
                template, uid,set,tag,fields, start, end
        };
        return (NetworkStatsHistory) LoadMethodEx.invokeTargetMethod(mStatsSession, getHistoryIntervalForUid, arg);
    }

    // Resolves the stats methods by reflection, both on the service (ICS) and on the session (JB and later)
    private void initLocalMethods() {

        // Must run after mStatsService and mStatsSession are set, as the constructor ensures; the
        // pair for the other API level is looked up as well but the summary helpers never invoke
        // it.
        getSummaryForNetwork4ICS = LoadMethodEx.getTargetMethod(mStatsService, "getSummaryForNetwork");
        getSummaryForNetwork4JB = LoadMethodEx.getTargetMethod(mStatsSession, "getSummaryForNetwork");
        getSummaryForAllUid4ICS = LoadMethodEx.getTargetMethod(mStatsService, "getSummaryForAllUid");
        getSummaryForAllUid4JB = LoadMethodEx.getTargetMethod(mStatsSession, "getSummaryForAllUid");
        getHistoryForUid = LoadMethodEx.getTargetMethod(mStatsSession, "getHistoryForUid");
        getHistoryIntervalForUid = LoadMethodEx.getTargetMethod(mStatsSession, "getHistoryIntervalForUid");
    }

    /**
     * Uses -1, the single-SIM subscription with the default subscriber ID.
     */
    public long getTrafficUsedByDate(int year, int month, int day) {
        return getTrafficUsedByDate(-1, year, month, day);
    }

    /**
     * Today's mobile usage in MB for subscription -1.
     */
    public double getTrafficTodayUsed() {
        return getTrafficTodayUsed(-1);
    }

    /**
     * Current cycle's mobile usage in MB for subscription -1.
     */
    public double getTrafficMonthUsed() {
        return getTrafficMonthUsed(-1);
    }

    /**
     * Example: 1,572,864 bytes with CONVERT_TYPE_M gives 1.5; every result is rounded half up to
     * two decimals.
     */
    public double convertBytes(long initialValue, int type) {
        long convertScale = 1;
        if (type == CONVERT_TYPE_K) {
            convertScale = 1024;
        } else if (type == CONVERT_TYPE_M) {
            convertScale = 1048576;
        } else if (type == CONVERT_TYPE_G) {
            convertScale = 1073741824;
        }

        return getDivisionValue(initialValue, convertScale);
    }

    /**
     * Month threshold for subscription -1, with -1 reported as 0.
     */
    public long getTrafficMonthThreshold() {
        return getTrafficMonthThreshold(-1);
    }

    /**
     * Day threshold for subscription -1, with -1 reported as 0.
     */
    public long getTrafficDayThreshold() {
        return getTrafficDayThreshold(-1);
    }

    /**
     * Mobile per-UID stats for subscription -1 over the given range.
     */
    public NetworkStats getAppNetworkStats(long statrTime, long endTime) {
        return getAppNetworkStats(-1, 0, statrTime, endTime);
    }

    /**
     * Returns the UID's full history on the SIM's mobile template when networktype is 0 and on
     * Wi-Fi otherwise; the week total computed below is only logged. Any exception from building
     * the template or invoking the reflected method yields null.
     */
    public NetworkStatsHistory getAppHistoryForUid(int subscription, int networktype, int uid) {
        Log.d("NetTrafficUtils", " 1 getAppHistoryForUid uid=" + uid + ",subscription=" + subscription
                + ",networktype=" + networktype);
        NetworkStatsHistory networkStatsHistory = null;
        try {
            if (networktype == 0) {
                networkStatsHistory = getHistoryForUid(getNetTemplate(subscription), uid,
                        NetworkStats.SET_DEFAULT, NetworkStats.TAG_NONE,
                        NetworkStatsHistory.FIELD_RX_BYTES | NetworkStatsHistory.FIELD_TX_BYTES);
            } else {
                networkStatsHistory = getHistoryForUid(getNetTemplateforWifi(), uid,
                        NetworkStats.SET_DEFAULT, NetworkStats.TAG_NONE,
                        NetworkStatsHistory.FIELD_RX_BYTES | NetworkStatsHistory.FIELD_TX_BYTES);
            }
        } catch(Exception e) {
            Log.d("NetTrafficUtils", " error =====================" + e);
            return null;
        }

        if (networkStatsHistory != null) {
            // Passing a null entry lets getValues allocate a new one.
            NetworkStatsHistory.Entry entry = null;

            long endTime = getWeekTimeEnd();
            long startTime = getWeekTimeBegin(endTime);
            entry = networkStatsHistory.getValues(startTime, endTime, entry);
            long totalBytes = (entry.rxBytes + entry.txBytes);
            Log.d("NetTrafficUtils", "  2 getAppHistoryForUid,uid=" + uid + ",totalBytes=" + totalBytes
                    + ",subscription=" + subscription + ",networktype=" + networktype);
        }
        return networkStatsHistory;
    }

    /**
     * Sums this week's received and sent bytes for the UID over the mobile templates of slots 0
     * and 1 plus Wi-Fi. The sum is only taken when all three histories exist; otherwise, or on any
     * exception, the result is 0.
     */
    public long getAppAllHistoryForUid(int uid) {
        long totalBytes = 0;

        long endTime = getWeekTimeEnd();
        long startTime = getWeekTimeBegin(endTime);
        NetworkStatsHistory.Entry entry1 = null;
        NetworkStatsHistory.Entry entry2 = null;
        NetworkStatsHistory.Entry entry3 = null;

        NetworkStatsHistory networkStatsHistory1 = null;
        NetworkStatsHistory networkStatsHistory2 = null;
        NetworkStatsHistory networkStatsHistory3 = null;
        try {
            networkStatsHistory1 = getHistoryForUid(getNetTemplate(0), uid,
                    NetworkStats.SET_DEFAULT, NetworkStats.TAG_NONE,
                    NetworkStatsHistory.FIELD_RX_BYTES | NetworkStatsHistory.FIELD_TX_BYTES);
            networkStatsHistory2 = getHistoryForUid(getNetTemplate(1), uid,
                    NetworkStats.SET_DEFAULT, NetworkStats.TAG_NONE,
                    NetworkStatsHistory.FIELD_RX_BYTES | NetworkStatsHistory.FIELD_TX_BYTES);
            networkStatsHistory3 = getHistoryForUid(getNetTemplateforWifi(), uid,
                    NetworkStats.SET_DEFAULT, NetworkStats.TAG_NONE,
                    NetworkStatsHistory.FIELD_RX_BYTES | NetworkStatsHistory.FIELD_TX_BYTES);
        } catch(Exception e) {
            Log.d("NetTrafficUtils", " error =====================" + e);
            return 0;
        }
        if (networkStatsHistory1 != null && networkStatsHistory2 != null
                && networkStatsHistory3 != null) {

            entry1 = networkStatsHistory1.getValues(startTime, endTime, entry1);
            totalBytes  = totalBytes+ entry1.rxBytes+ entry1.txBytes;
            Log.d("NetTrafficUtils", "  1 getAppHistoryForUid,uid=" + uid + ",card 1 totalBytes="
                    + entry1.rxBytes + entry1.txBytes);

            entry2 = networkStatsHistory2.getValues(startTime, endTime, entry2);
            totalBytes  = totalBytes+ entry2.rxBytes+entry2.txBytes;
            Log.d("NetTrafficUtils", "  2 getAppHistoryForUid,uid=" + uid + ",card 2 totalBytes="
                    + entry2.rxBytes+ entry2.txBytes);

            entry3 = networkStatsHistory3.getValues(startTime, endTime, entry3);
            totalBytes  = totalBytes+ entry3.rxBytes+entry3.txBytes;
            Log.d("NetTrafficUtils", "  3 getAppHistoryForUid,uid=" + uid + ",wifi totalBytes="
                    + entry3.rxBytes+ entry3.txBytes);
        }
        Log.d("NetTrafficUtils", "  4 getAppHistoryForUid,uid=" + uid + ",wifi totalBytes=" + totalBytes);
        return totalBytes;
    }

    /**
     * Adds the UID's bytes in [startTime, endTime] for Wi-Fi, slot 0 and slot 1, skipping null
     * histories; for example 10 MB on Wi-Fi plus 3 MB on slot 0 and none on slot 1 give 13 MB in
     * bytes. An exception anywhere returns 0 and discards the partial sum.
     */
    public long getHistoryIntervalForUid(int uid, long startTime, long endTime) {
        long totalBytes = 0;
        Log.d("NetTrafficUtils", "  1 getHistoryIntervalForUid,uid=" + uid + ", startTime="+startTime+", endTime="+endTime+",totalBytes="
                + totalBytes);
        try {
            NetworkStatsHistory wifiStatsHistory = getHistoryIntervalForUid(getNetTemplateforWifi(),
                    uid, NetworkStats.SET_ALL, NetworkStats.TAG_NONE, NetworkStatsHistory.FIELD_ALL, startTime, endTime);
            NetworkStatsHistory card1StatsHistory = getHistoryIntervalForUid(getNetTemplate(0),
                    uid, NetworkStats.SET_ALL, NetworkStats.TAG_NONE, NetworkStatsHistory.FIELD_ALL, startTime, endTime);
            NetworkStatsHistory card2StatsHistory = getHistoryIntervalForUid(getNetTemplate(1),
                    uid, NetworkStats.SET_ALL, NetworkStats.TAG_NONE, NetworkStatsHistory.FIELD_ALL, startTime, endTime);

            if (wifiStatsHistory != null) {
                NetworkStatsHistory.Entry entry = null;
                entry = wifiStatsHistory.getValues(startTime, endTime, entry);
                totalBytes += (entry.rxBytes + entry.txBytes);
                Log.d("NetTrafficUtils", "  2 getHistoryIntervalForUid,after wifiStatsHistory,totalBytes=" + totalBytes);
            }

            if (card1StatsHistory != null) {
                NetworkStatsHistory.Entry entry = null;
                entry = card1StatsHistory.getValues(startTime, endTime, entry);
                totalBytes += (entry.rxBytes + entry.txBytes);
                Log.d("NetTrafficUtils", "  3 getHistoryIntervalForUid,after card1StatsHistory,totalBytes=" + totalBytes);
            }

            if (card2StatsHistory != null) {
                NetworkStatsHistory.Entry entry = null;
                entry = card2StatsHistory.getValues(startTime, endTime, entry);
                totalBytes += (entry.rxBytes + entry.txBytes);
                Log.d("NetTrafficUtils", "  3 getHistoryIntervalForUid,after card2StatsHistory,totalBytes=" + totalBytes);
            }
        } catch(Exception e) {
            Log.d("NetTrafficUtils", " 5 error =====================" + e);
            return 0;
        }
        Log.d("NetTrafficUtils", "  6 getHistoryIntervalForUid,at last,totalBytes=" + totalBytes);
        return totalBytes;
    }

    /**
     * Totals every app using permission category 24 by reading its history from
     * getAppHistoryForUid and taking the bytes in [start, end]; apps whose history is null add
     * nothing.
     */
    public long getHistoryForNetwork(int subscription, int networktype, long start, long end) {
        List<PackageInfo> pkgList = PermissionSettingUtils.getInstance()
                .getPackagesUsingPermissionCategory(24, true);
        long totalBytes = 0;
        for (PackageInfo pi : pkgList) {
            NetworkStatsHistory statsHistory = getAppHistoryForUid(subscription, networktype,
                    pi.applicationInfo.uid);
            if (statsHistory != null) {
                NetworkStatsHistory.Entry entry = null;
                entry = statsHistory.getValues(start, end, entry);
                totalBytes += (entry.rxBytes + entry.txBytes);
            }
        }
        return totalBytes;
    }

    /**
     * delay is an absolute wall-clock time, since AlarmManager.RTC takes one. Request code 0 with
     * FLAG_UPDATE_CURRENT yields the same PendingIntent each time, so a new call replaces the
     * alarm set by an earlier one.
     */
    private void setAutoAdjustTimer(Context context, long delay) {
        Intent intent = new Intent("com.android.server.action.SETTINGS_TIMER_5");
        mAlarmManager.set(AlarmManager.RTC, delay,
                PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
    }

    /**
     * Mobile template for the default subscriber ID; it also stores that ID in subscriberId.
     */
    private NetworkTemplate getNetTemplate() {
        subscriberId = mTelephonyManager.getSubscriberId();
        return NetworkTemplate.buildTemplateMobileAll(subscriberId);
    }

    /**
     * Synchronized lazy creation of the one instance; only the application context is kept, so
     * passing an activity does not hold it, and later calls ignore their argument.
     */
    public static synchronized NetTrafficUtils getInstance(Context mContext) {
        if (mUtils == null) {
            mUtils = new NetTrafficUtils(mContext.getApplicationContext());
        }
        return mUtils;
    }
    //销毁介质
    public void destroySelf(){
        // Removes the callbacks the constructor registered for this process; mUtils is left set,
        // so getInstance keeps returning this instance afterwards.
        Log.i("NetTrafficUtils", "destroySelf");
        if(HeartyServiceApp.isInServiceProcess() && mReceiver_service!=null){
            //service.
            Log.i("NetTrafficUtils", "unregisterReceiver    mReceiver_service");
            SystemActionReceiver.removeCallBack(ACTION_NETWORK_STATS_UPDATED,mReceiver_service);
            SystemActionReceiver.removeCallBack(ACTION_SETTINGS_TIMER_AUTO_NET_TRAFFIC_ADJUST,mReceiver_service);
            SystemActionReceiver.removeCallBack(Intent.ACTION_DATE_CHANGED,mReceiver_service);
            SystemActionReceiver.removeCallBack(Intent.ACTION_SCREEN_ON,mReceiver_service);
            SystemActionReceiver.removeCallBack(Intent.ACTION_SCREEN_OFF,mReceiver_service);
            SystemActionReceiver.removeCallBack(Intent.ACTION_USER_PRESENT,mReceiver_service);
            SystemActionReceiver.removeCallBack(ACTION_CONNECTIVITY_CHANGE,mReceiver_service);
        }
        if(HeartyServiceApp.isInUIProcess()){
            Log.i("NetTrafficUtils", "unregisterReceiver    mReceiver_ui");
            SystemActionReceiver.removeCallBack(Intent.ACTION_PACKAGE_ADDED,mReceiver_ui);
            SystemActionReceiver.removeCallBack(Intent.ACTION_PACKAGE_REMOVED,mReceiver_ui);
            SystemActionReceiver.removeCallBack(Intent.ACTION_PACKAGE_REPLACED,mReceiver_ui);
            SystemActionReceiver.removeCallBack(Intent.ACTION_LOCALE_CHANGED,mReceiver_ui);
        }

    }
    /*
     * 功能描述: 获取月流量阈值
     * 参数说明:@int selectSub
     * 返回值:@long
     */
    public long getTrafficMonthThreshold(int selectSub){
        // The -1 marker for an unset threshold is reported as 0.
        long monthThreshold=netSettingDatas.getMonthThreshold(selectSub);
        if(-1L == monthThreshold){
            monthThreshold = 0;
        }
        return monthThreshold;
    }
    public long getTrafficDayThreshold(int selectSub){
        // Day threshold as an int; -1 becomes 0.
        int dayThreshold=netSettingDatas.getDayThreshold(selectSub);
        if(-1 == dayThreshold){
            dayThreshold = 0;
        }
        return dayThreshold;
    }

    /**
     * Daily packages only: today's share is tested only after the cycle's usage passes the monthly
     * cap plus bag, against the day threshold scaled by the data SIM's day warning percentage.
     * Example: cap 1000 MB, 1200 MB used this cycle, all of it today, leaves 200 MB; a 500 MB day
     * threshold at 80% gives 400 MB, so the result is false.
     */
    public boolean isDailyOverTodayLimit(int selectSub){
        boolean IsdailyOverTodayLimit=false;
        double todayUsed = getTrafficTodayUsed(selectSub);
        double monthUsed = getTrafficMonthUsed(selectSub);

        int Daycardtype = netSettingDatas.getPackageCardType(selectSub);
        double dayThreshold = netSettingDatas.getDailyTrafficNet(selectSub, Daycardtype);
        double dailyMonthThreshold = netSettingDatas.getDailyMonthTrafficNet(selectSub);

        double refuelingBagValue = netSettingDatas.getDailyRefuelingBag(selectSub);
        dailyMonthThreshold += refuelingBagValue;

        double realTodayUsed = 0;
        if(monthUsed > dailyMonthThreshold){
            BigDecimal bigDecimalToday = new BigDecimal(todayUsed);
            BigDecimal bigDecimalMonth = new BigDecimal(monthUsed);
            // Equal today and cycle totals mean the cycle's usage all fell today, so only the part
            // above the cap counts; when the cycle total exceeds today's, today counts in full;
            // when it is below, realTodayUsed stays 0.
            int num2 = bigDecimalToday.compareTo(bigDecimalMonth);

            if(num2 == 0){
                realTodayUsed = monthUsed - dailyMonthThreshold;
            }else{
                if(monthUsed <= todayUsed){

                }else{
                    realTodayUsed = todayUsed;
                }
            }

            // The percentage is read for the data SIM, not selectSub, and a level of 0 or less
            // never reports over.
            double dayThresholdStats = (dayThreshold * netSettingDatas.getDailyDayFlowWarnPct(SimManager.getInstance().getDataSim()))/100;
            if((dayThresholdStats > 0) && (realTodayUsed > dayThresholdStats)){
                IsdailyOverTodayLimit = true;
            }
            Log.d("NetTrafficUtils", "realTodayUsed is: "+realTodayUsed+", dayThresholdStats is: "+dayThresholdStats);
        }else{
            IsdailyOverTodayLimit = false;
        }

        return IsdailyOverTodayLimit;
    }

    //功能描述: 判断今日的流量是否超过阈值的%
    public boolean isOverTodayLimit(int selectSub){
        // The bag is added to a long with +=, which truncates: 1024 plus 100.7 becomes 1124. A
        // result of -1 or 0 returns false. The day level is computed in long arithmetic, so 1005 ×
        // 15 / 100 gives 150, not 150.75, before today's MB are compared with it.
        boolean IsOverTodayLimit=false;
        double todayUsed = getTrafficTodayUsed(selectSub);
        long monthThreshold = netSettingDatas.getMonthThreshold(selectSub);

        double refuelingBagValue = netSettingDatas.getMonthRefuelingBag(selectSub);
        monthThreshold += refuelingBagValue;
        if(-1L == monthThreshold || 0L == monthThreshold){
            IsOverTodayLimit = false;
        }else{
            double dayThresholdStats = (monthThreshold * netSettingDatas.getDayFlowWarnPct(SimManager.getInstance().getDataSim()))/100;
            if(todayUsed > dayThresholdStats){
                IsOverTodayLimit = true;
            }
            Log.d("NetTrafficUtils", "todayUsed is: "+todayUsed+", dayThresholdStats is: "+dayThresholdStats);
        }

        return IsOverTodayLimit;
    }

    //功能描述: 判断今日的流量是否超过不限量阈值的%
    public boolean isNoLimitOverTodayLimit(int selectSub){
        // Same test with the no-limit threshold, kept in double so the level is not truncated.
        boolean IsNoLimitOverTodayLimit=false;
        double todayUsed = getTrafficTodayUsed(selectSub);
        double nolimitThreshold = netSettingDatas.getNolimitThreshold(selectSub);

        double refuelingBagValue = netSettingDatas.getNoLimitRefuelingBag(selectSub);
        nolimitThreshold += refuelingBagValue;
        if(-1.0d == nolimitThreshold || 0l == nolimitThreshold){
            IsNoLimitOverTodayLimit = false;
        }else{
            double dayThresholdStats = (nolimitThreshold * netSettingDatas.getNoLimitDayFlowWarnPct(SimManager.getInstance().getDataSim()))/100;
            if(todayUsed > dayThresholdStats){
                IsNoLimitOverTodayLimit = true;
            }
            Log.d("NetTrafficUtils", "todayUsed is: "+todayUsed+", dayThresholdStats is: "+dayThresholdStats);
        }

        return IsNoLimitOverTodayLimit;
    }

    /**
     * Early-warning test used to shorten the stats throttle. The threshold and percentage come
     * from the package type; the percentage is lowered by 10 points when above 10, or taken as 80
     * when unset. Example: a 1000 MB month package with no bag and a 90% warning gives 80%, so 850
     * MB used returns true. A package type other than 0, 1 or 2 leaves threshold and percentage at
     * 0, so any positive usage returns true.
     */
    public boolean isCloseToMonthLimit(int selectSub){
        boolean IsCloseToMonthLimit=false;
        double monthUsed = getTrafficMonthUsed(selectSub);
        int selectPackageType = netSettingDatas.getPackageType(selectSub);
        double myThreshold = 0;
        int flowWarnPct = 0;
        double refuelingBagValue = 0;
        switch (selectPackageType){
            case 0:
            {
                double todayUsed = getTrafficTodayUsed(selectSub);
                int Daycardtype = netSettingDatas.getPackageCardType(selectSub);
                double dayThreshold = netSettingDatas.getDailyTrafficNet(selectSub, Daycardtype);
                double dailyMonthThreshold = netSettingDatas.getDailyMonthTrafficNet(selectSub);
                double dailyRefuelingBagValue = netSettingDatas.getDailyRefuelingBag(selectSub);
                dailyMonthThreshold += dailyRefuelingBagValue;

                double realTodayUsed = 0;
                // Daily packages past their monthly cap compare the day's excess with the day
                // threshold and no bag; otherwise the cycle total is compared with the monthly
                // cap, the daily bag being added after the switch.
                if(monthUsed > dailyMonthThreshold){
                    BigDecimal bigDecimalToday = new BigDecimal(todayUsed);
                    BigDecimal bigDecimalMonth = new BigDecimal(monthUsed);
                    int num2 = bigDecimalToday.compareTo(bigDecimalMonth);

                    if(num2 == 0){
                        realTodayUsed = monthUsed - dailyMonthThreshold;
                    }else{
                        if(monthUsed <= todayUsed){

                        }else{
                            realTodayUsed = todayUsed;
                        }
                    }
                    myThreshold = dayThreshold;
                    flowWarnPct = netSettingDatas.getDailyDayFlowWarnPct(selectSub);
                    refuelingBagValue = 0;
                    // monthUsed now holds today's excess, so the shared comparison below works for
                    // this case too.
                    monthUsed = realTodayUsed;
                }else{
                    myThreshold = netSettingDatas.getDailyMonthTrafficNet(selectSub);
                    flowWarnPct = netSettingDatas.getDailyMonthFlowWarnPct(selectSub);
                    refuelingBagValue = netSettingDatas.getDailyRefuelingBag(selectSub);
                }
            }
                break;
            case 1:
                myThreshold = netSettingDatas.getMonthThreshold(selectSub);
                flowWarnPct = netSettingDatas.getMonthFlowWarnPct(selectSub);
                refuelingBagValue = netSettingDatas.getMonthRefuelingBag(selectSub);
                break;
            case 2:
                myThreshold = netSettingDatas.getNolimitThreshold(selectSub);
                flowWarnPct = netSettingDatas.getNoLimitMonthFlowWarnPct(selectSub);
                refuelingBagValue = netSettingDatas.getNoLimitRefuelingBag(selectSub);
                break;
        }

        myThreshold += refuelingBagValue;
        // Only an exact -1 total skips the test; a zero threshold gives a level of 0, which any
        // usage passes.
        if(-1.0d == myThreshold){
            IsCloseToMonthLimit = false;
        }else{
            double thresholdStats = 0;
            if(-1 == flowWarnPct){
                thresholdStats = getDivisionValue(myThreshold*80, 100d);
            }else{
                // A 5% setting stays 5, since 5 - 10 is not positive.
                if(flowWarnPct - 10 > 0){
                    flowWarnPct = flowWarnPct - 10;
                }

                thresholdStats = getDivisionValue(myThreshold*flowWarnPct, 100d);
            }
            if(monthUsed > thresholdStats){
                IsCloseToMonthLimit = true;
            }
            Log.d("NetTrafficUtils", "closeToLimit_____monthUsed is: "+monthUsed+", thresholdStats is: "+thresholdStats);
        }

        return IsCloseToMonthLimit;
    }
    /**
     * Daily package's monthly cap plus bag; -1 or 0 means none. An unset percentage defaults to
     * 90, so a 2000 MB cap warns above 1800 MB.
     */
    public boolean isDailyOverMonthLimit(int selectSub){
        boolean IsdailyOverMonthLimit=false;
        double monthUsed = getTrafficMonthUsed(selectSub);
        double dailyMonthThreshold = netSettingDatas.getDailyMonthTrafficNet(selectSub);

        double refuelingBagValue = netSettingDatas.getDailyRefuelingBag(selectSub);
        dailyMonthThreshold += refuelingBagValue;
        if(-1.0d == dailyMonthThreshold || 0.0d == dailyMonthThreshold){
            IsdailyOverMonthLimit = false;
        }else{
            double dailyMonthThresholdStats = 0;
            int monthFlowWarnPct = netSettingDatas.getDailyMonthFlowWarnPct(selectSub);
            if(-1 ==monthFlowWarnPct){
                dailyMonthThresholdStats = getDivisionValue(dailyMonthThreshold*90, 100d);
            }else{
                dailyMonthThresholdStats = getDivisionValue(dailyMonthThreshold*monthFlowWarnPct, 100d);
            }

            if(monthUsed > dailyMonthThresholdStats){
                IsdailyOverMonthLimit = true;
            }
            Log.d("NetTrafficUtils", "monthUsed is: "+monthUsed+", dailyMonthThresholdStats is: "+dailyMonthThresholdStats);
        }

        return IsdailyOverMonthLimit;
    }
    /**
     * The sum is truncated to a long as in isOverTodayLimit; an unset percentage defaults to 90.
     */
    public boolean isOverMonthLimit(int selectSub){
        boolean IsOverMonthLimit=false;
        double monthUsed = getTrafficMonthUsed(selectSub);
        long monthThreshold = netSettingDatas.getMonthThreshold(selectSub);

        double refuelingBagValue = netSettingDatas.getMonthRefuelingBag(selectSub);
        monthThreshold += refuelingBagValue;
        if(-1L == monthThreshold || 0L == monthThreshold){
            IsOverMonthLimit = false;
        }else{
            double monthThresholdStats = 0;
            int monthFlowWarnPct = netSettingDatas.getMonthFlowWarnPct(selectSub);
            if(-1 ==monthFlowWarnPct){
                monthThresholdStats = getDivisionValue(monthThreshold*90, 100d);
            }else{
                monthThresholdStats = getDivisionValue(monthThreshold*monthFlowWarnPct, 100d);
            }

            if(monthUsed > monthThresholdStats){
                IsOverMonthLimit = true;
            }
            Log.d("NetTrafficUtils", "monthUsed is: "+monthUsed+", monthThresholdStats is: "+monthThresholdStats);
        }

        return IsOverMonthLimit;
    }
    /**
     * Same test with the no-limit threshold in double.
     */
    public boolean isNoLimitOverMonthLimit(int selectSub){
        boolean IsnoLimitOverMonthLimit=false;
        double monthUsed = getTrafficMonthUsed(selectSub);
        double nolimitMonthThreshold = netSettingDatas.getNolimitThreshold(selectSub);

        double refuelingBagValue = netSettingDatas.getNoLimitRefuelingBag(selectSub);
        nolimitMonthThreshold += refuelingBagValue;
        if(-1.0d == nolimitMonthThreshold || 0.0d == nolimitMonthThreshold){
            IsnoLimitOverMonthLimit = false;
        }else{
            double nolimitMonthThresholdStats = 0;
            int nolimitMonthFlowWarnPct = netSettingDatas.getNoLimitMonthFlowWarnPct(selectSub);
            if(-1 ==nolimitMonthFlowWarnPct){
                nolimitMonthThresholdStats = getDivisionValue(nolimitMonthThreshold*90, 100d);
            }else{
                nolimitMonthThresholdStats = getDivisionValue(nolimitMonthThreshold*nolimitMonthFlowWarnPct, 100d);
            }

            if(monthUsed > nolimitMonthThresholdStats){
                IsnoLimitOverMonthLimit = true;
            }
            Log.d("NetTrafficUtils", "monthUsed is: "+monthUsed+", monthThresholdStats is: "+nolimitMonthThresholdStats);
        }

        return IsnoLimitOverMonthLimit;
    }

    /*
     * 功能描述: 获取指定时间段内移动网络的流量统计数据
     * 返回值:@NetworkStats
     */
    public  NetworkStats getNetworkStats(int selectSub, long start, long end){
        // On API above 21 when both PortFunction platform flags hold, the slot is mapped to its
        // system subscription ID, the template gets the extra subscriber ID, and the total comes
        // from the all-UID summary; elsewhere the network summary is used. Security and
        // null-pointer failures return null, which getTrafficUsed turns into 0.
        NetworkStats mNetworkStats = null;
        int sysSimId = selectSub;
        if(Build.VERSION.SDK_INT > 21
                &&PortFunction.isMTKPlat()&&PortFunction.isCdmaLteDcSupport()) {

			try {
				sysSimId = getSysSimId(selectSub);
			} catch (Exception e) {
				Log.i("NetTrafficUtils", "getNetworkStats failed:" +e.getMessage());
			}
        }
        try{
            NetworkTemplate myNetTemplate=getNetTemplate(selectSub);
            NetTrafficUtils.fillTemplateForCdmaLte(myNetTemplate, sysSimId);
            if(Build.VERSION.SDK_INT > 21
                    &&PortFunction.isMTKPlat()&&PortFunction.isCdmaLteDcSupport()) {
                mNetworkStats = getSummaryForAllUid(myNetTemplate, start, end, false);
            } else {
                mNetworkStats = getSummaryForNetwork(myNetTemplate, start, end);
            }
        } catch (SecurityException se) {
            Log.i("NetTrafficUtils", "getNetworkStats failed:" + se.getMessage());
        } catch (NullPointerException ne) {
            Log.i("NetTrafficUtils", "getNetworkStats failed:" + ne.getMessage());
    	}
        return mNetworkStats;
    }
    /**
     * Bytes in [start, end] for the SIM minus bytes of apps marked as ignored; 500 MB total with
     * 120 MB from ignored apps gives 380 MB. A null summary throws inside the try and the method
     * returns 0.
     */
    public long getTrafficUsed(int selectSub, long start, long end){
        long getTrafficusedbydate=0;
        try{
            NetworkStats tmp=getNetworkStats(selectSub,start,end);
            long traffic=tmp.getTotalBytes();
            long ignoreDataBucketBytes = getIgnoreDataAppsTrafficStats(selectSub, start, end);

            traffic -= ignoreDataBucketBytes;
            Log.d("NetTrafficUtils", "getTrafficUsedByDate: this day used is: "+traffic);
            getTrafficusedbydate=traffic;
        } catch (SecurityException se) {
            Log.d("NetTrafficUtils", "getTrafficUsedByDate throws SecurityException  "+se);
        } catch (NullPointerException ne) {
            Log.d("NetTrafficUtils", "getTrafficUsedByDate throws NullPointerException  "+ne);
    	}
        return getTrafficusedbydate;
    }

    /**
     * Calls SubscriptionManager.getSubId(slot) by reflection and takes the first ID; -1000 comes
     * back when the call yields null or an empty array.
     */
    public int getSysSimId(int PhoneId) {
        int SysId = -1000;
        Object[] args = new Object[1];
        args[0] = Integer.valueOf(PhoneId);
        int[] mSubId = (int[]) LoadMethodEx.invokeStaticMethod("android.telephony.SubscriptionManager","getSubId",args);
        if(mSubId != null && mSubId.length > 0) {
            SysId = mSubId[0];
        }
        return SysId;
    }
    /*
     * 功能描述: 根据某一天时间，计算这一天的流量使用情况
     * 参数说明:
     * 返回值:@long
     */
    public long getTrafficUsedByDate(int selectSub, int year,int month,int day){
        // Counts the 24 hours from that day's local midnight; month is zero-based.
        long getTrafficusedbydate=0;
        final long start=getDateMills(year,month,day);
        final long end=start+86400000L;//one day
        getTrafficusedbydate=getTrafficUsed(selectSub,start,end);
        return getTrafficusedbydate;
    }
    /**
     * Wi-Fi bytes in [start, end]; ignored apps are not subtracted here, and failures return 0.
     */
    public long getWifiTrafficUsed(long start, long end){
        long getTrafficusedbydate = 0;
        try{
            NetworkStats tmp=getSummaryForNetwork(getNetTemplateforWifi(),start,end);
            long traffic=tmp.getTotalBytes();
            Log.d("NetTrafficUtils", "getWifiTrafficUsedByDate: this day wifi used is: "+traffic);
            getTrafficusedbydate=traffic;
        } catch (SecurityException se) {
            Log.d("NetTrafficUtils", "getTrafficUsedByDate throws SecurityException  "+se);
        } catch (NullPointerException ne) {
            Log.d("NetTrafficUtils", "getTrafficUsedByDate throws NullPointerException  "+ne);
        }

        return  getTrafficusedbydate;
    }
    public long getWifiTrafficUsedByDate(int year, int month, int day){
        long getTrafficusedbydate = 0;
        // Midnight comes from the singleton mUtils.
        final long start = mUtils.getDateMills(year,month,day);
        final long end = start+86400000L;//one day

        getTrafficusedbydate=getWifiTrafficUsed(start, end);

        return getTrafficusedbydate;
    }

    public double getTrafficMonthUsed(int selectSub){
    	Log.i("NetTrafficUtils", "getTrafficMonthUsed_____subscription="+selectSub);
    	// During off-peak hours the stored regular-hours month total from updateRegularDataUse is
    	// returned instead of live counters; an empty stored string falls through to the live
    	// calculation.
    	if(getInstance(HeartyServiceApp.getDefault()).isOffPeekDate(selectSub)){
    		   String total = NetTrafficSettingDatas.getInstance(HeartyServiceApp.getDefault()).getRegularMonthDataUse(selectSub);
			    Log.i("NetTrafficUtils", "getTrafficMonthUsed_____total="+total);
			   if(!TextUtils.isEmpty(total))
				   return Double.valueOf(total);
    		}
        Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH counts from 0.
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);

        double CorrectionStatsValue = 0d;
        double CorrectionStatsValue1 = 0d;
        boolean hasStatsCorrection = false;
        int alertDay = 1;
        // The closing day depends on the package type, 0 daily, 1 month and 2 no-limit; any other
        // type keeps day 1, as does an unset day of -1.
        int alertPeriod=netSettingDatas.getPackageType(selectSub);
        switch(alertPeriod){
            case 0:
                alertDay=NetTrafficSettings.getDailyCorrectionConfigClosingDay(selectSub);
                break;
            case 1:
                alertDay=NetTrafficSettings.getCorrectionConfigClosingDay(selectSub);
                break;
            case 2:
                alertDay=NetTrafficSettings.getNoLimitCorrectionConfigClosingDay(selectSub);
                break;
            default:
                break;
        }

        if(-1 == alertDay){
            alertDay = 1;
        }
        int start_month;
        int start_day;
        // Example: today the 5th with closing day 10 starts the cycle on the 10th of last month,
        // while closing day 3 starts it on the 3rd of this month; month -1 in January rolls back a
        // year in getDateMills.
        if(alertDay <= day){
            //alert date not across month, start month equal real month
            start_month = month;
        }else{
            //alert date across month
            start_month = month-1;
        }
        start_day = alertDay;
        String statsAdj = netSettingDatas.getStatsAdj(selectSub);

        long start =mUtils.getDateMills(year,start_month,start_day);
        // end must be read here, before the correction timestamp below reuses calendar via
        // setTimeInMillis; reading it later would return the correction time instead of now.
        long end = calendar.getTimeInMillis();

        Log.i("NetTrafficUtils", "getTrafficMonthUsed___statsAdj="+statsAdj);
        if (!statsAdj.equals("")) {
            // format: time|adjValue|adjValue2
            int i = statsAdj.indexOf("|");
            // Two distinct separators are required and the time part must be longer than eight
            // characters; anything else counts as malformed and is cleared from storage.
            int j = statsAdj.lastIndexOf("|");
            if (i > 8 && i != j) {
                String temp1 = statsAdj.substring(0, i);
                calendar.setTimeInMillis(Long.valueOf(temp1));

                int correctionYear = calendar.get(Calendar.YEAR);
                int correctionMonth = calendar.get(Calendar.MONTH);
                int correctionDay = calendar.get(Calendar.DAY_OF_MONTH);
                int correctionHour = calendar.get(Calendar.HOUR_OF_DAY);
                int correctionMinute = calendar.get(Calendar.MINUTE);
                int correctionSecond = calendar.get(Calendar.SECOND);

                // The correction applies only when it was made inside this cycle, strictly between
                // start and now; an older one stays stored but is ignored, and a value that fails
                // to parse leaves hasStatsCorrection false.
                if((Long.valueOf(temp1) > start)&&(Long.valueOf(temp1) < end)){
                    try {
                        CorrectionStatsValue = Double.parseDouble(statsAdj.substring(i+1, j));
                        CorrectionStatsValue1 = Double.parseDouble(statsAdj.substring(j+1));
                        hasStatsCorrection = true;
                    } catch (Exception  ignored) {
                    }
                }
            } else {
                netSettingDatas.setStatsAdj(selectSub,"");
            }
            Log.e("NetTrafficUtils", "statsAdj=" + statsAdj+"___adjValue="+CorrectionStatsValue+"___adjValue2="+CorrectionStatsValue1);
        }

        long traffic=getTrafficUsed(selectSub,start,end);
        // Example: 1,048,576,000 bytes is 1000 MB; with adjValue 50 and adjValue2 30 the result is
        // 1020 MB.
        return hasStatsCorrection?(convertBytes(traffic,CONVERT_TYPE_M)+CorrectionStatsValue-CorrectionStatsValue1):convertBytes(traffic,CONVERT_TYPE_M);
    }
    /**
     * 功能描述: 获取指定时间段内按应用统计的流量数据
     * 参数说明: cardType 为 0 时统计移动网络，否则统计WLAN
     * 返回值:@NetworkStats
     */
    public  NetworkStats getAppNetworkStats(int selectSub, int cardType, long start, long end){
        // cardType 0 gives mobile per-UID stats with the same slot mapping and template filling as
        // getNetworkStats; any other value gives Wi-Fi. Failures return null.
        NetworkStats mNetworkStats = null;
        try{
            if(cardType == 0){
            	int sysSimId = selectSub;
                if(Build.VERSION.SDK_INT > 21
                        &&PortFunction.isMTKPlat()&&PortFunction.isCdmaLteDcSupport()) {
            		 try {
     					sysSimId = getSysSimId(selectSub);
     				} catch (Exception e) {
     					Log.i("NetTrafficUtils", "getAppNetworkStats failed:" +e.getMessage());
     				}
                }
	            NetworkTemplate myNetTemplate=getNetTemplate(selectSub);
	            NetTrafficUtils.fillTemplateForCdmaLte(myNetTemplate, sysSimId);
	            mNetworkStats = getSummaryForAllUid(myNetTemplate,start,end,false);
            }else{
                mNetworkStats = getSummaryForAllUid(getNetTemplateforWifi(),start,end,false);
            }
        } catch (SecurityException se) {
            Log.d("NetTrafficUtils", "getAppNetworkStats throws SecurityException  "+se);
        } catch (NullPointerException ne) {
            Log.d("NetTrafficUtils", "getAppNetworkStats throws NullPointerException  "+ne);
    	}
        return mNetworkStats;
    }


    /*
     * 功能描述: 获取今日已使用的流量情况
     * 参数说明:@int selectSub
     * 返回值:@double
     */
    public  double getTrafficTodayUsed(int selectSub){
    	// During off-peak hours the stored regular-hours day total is returned, as
    	// getTrafficMonthUsed does for the month; otherwise today's bytes from local midnight in
    	// MB.
    	Log.i("NetTrafficUtils", "getTrafficTodayUsed_____subscription="+selectSub);
        double todayUsed;
        if(getInstance(HeartyServiceApp.getDefault()).isOffPeekDate(selectSub)){
            String total = NetTrafficSettingDatas.getInstance(HeartyServiceApp.getDefault()).getRegularDayDataUse(selectSub);
            Log.i("NetTrafficUtils", "getTrafficTodayUsed_____total="+total+"_____subscription="+selectSub);
            if(!TextUtils.isEmpty(total))
                return Double.valueOf(total);
        }
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        todayUsed = convertBytes(getTrafficUsedByDate(selectSub,year,month,day),CONVERT_TYPE_M);
        return todayUsed;
    }

    /**
     * The stored regular-hours week total is used whenever off-peak is switched on for the SIM,
     * not only inside off-peak hours; otherwise the span from getWeekTimeBegin to today's 23:59:59
     * is measured.
     */
    public  double getTrafficWeekUsed(int selectSub){
        double weekUsed;
        if(NetTrafficSettingDatas.getInstance(HeartyServiceApp.getDefault()).getOffPeekDataIsOpen(selectSub)){
            String total = NetTrafficSettingDatas.getInstance(HeartyServiceApp.getDefault()).getRegularWeekDataUse(selectSub);
            Log.i("NetTrafficUtils", "getTrafficWeekUsed_____total="+total);
            if(!TextUtils.isEmpty(total))
                return Double.valueOf(total);
        }
        long traffic=0;
        final long end=getWeekTimeEnd();
        final long start=getWeekTimeBegin(end);
        traffic=getTrafficUsed(selectSub,start,end);
        weekUsed = convertBytes(traffic,CONVERT_TYPE_M);
        return weekUsed;
    }

    /**
     * Returns keys formatted yyyy-MM-dd from the 1st of this month through today in order, each
     * mapped to that day's mobile usage in MB; keys are created first with 0 and filled in a
     * second pass.
     */
    public Map<String, Double> getCurMonthEveryDayUsed(int subId) {
        LinkedHashMap<String, Double> dayValues = new LinkedHashMap<>();
        Calendar calendar = Calendar.getInstance();
        String currentDay = dateToString(calendar.getTime(), "yyyy-MM-dd");
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        // every day from the first of the month up to today, starting at zero
        for (String oldDay = dateToString(calendar.getTime(), "yyyy-MM-dd"); !oldDay.equalsIgnoreCase(currentDay);
                oldDay = dateToString(calendar.getTime(), "yyyy-MM-dd")) {
            dayValues.put(oldDay, 0.0);
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        dayValues.put(currentDay, 0.0);
        Set<String> keySet = dayValues.keySet();
        Iterator iterator = keySet.iterator();
        // Replacing the value of an existing key is not a structural change, so updating dayValues
        // while iterating its key set is allowed.
        while (iterator.hasNext()) {
            String key = iterator.next().toString();
            if (key != null && key.length() > 0) {
                String[] ary = key.split("-");
                if (ary != null && ary.length == 3) {
                    int year = Integer.valueOf(ary[0]);
                    String monthStr = ary[1];
                    // A key month such as 03 loses its leading zero before parsing.
                    if (!TextUtils.isEmpty(monthStr) && monthStr.length() == 2 && monthStr.startsWith("0")) {
                        monthStr = monthStr.substring(1);
                    }
                    if (TextUtils.isEmpty(monthStr)) {
                        monthStr = "0";
                    }
                    int month = Integer.valueOf(monthStr);
                    int day = Integer.valueOf(ary[2]);
                    Calendar monthCalendar = Calendar.getInstance();
                    // The 1-based month from the key is turned into Calendar's zero-based form
                    // through set and get, so 03 becomes 2.
                    if (month >= 1) {
                        monthCalendar.set(Calendar.MONTH, month - 1);
                    }
                    // zero-based month as Calendar uses it
                    month = monthCalendar.get(Calendar.MONTH);
                    double netValue = convertBytes(getTrafficUsedByDate(subId, year, month, day), CONVERT_TYPE_M);
                    dayValues.put(key, netValue);
                }
            }
        }
        return dayValues;
    }

    /**
     * Returns null when formatting throws.
     */
    public String dateToString(Date date, String dateFormat) {
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);
        String s = null;
        try {
            s = formatter.format(date);
        } catch (Exception e) {}
        return s;
    }

    /**
     * Usage in MB for an explicit date with a zero-based month.
     */
    public double getTrafficTodayUsed(int subId, int year, int month, int day) {
        return convertBytes(getTrafficUsedByDate(subId, year, month, day), CONVERT_TYPE_M);
    }
    
    /**
     * subId -1 uses the default subscriber ID and records it in subscriberId; other values ask
     * SimManager for that slot's ID.
     */
    private NetworkTemplate getNetTemplate(int subId){
        NetworkTemplate template;
        if(subId == -1){
        	subscriberId = mTelephonyManager.getSubscriberId();
        	template = NetworkTemplate.buildTemplateMobileAll(subscriberId);
        }else{
        	SimManager mgr = SimManager.getInstance();
        	template = NetworkTemplate.buildTemplateMobileAll(mgr.getSubscriberId(subId));
        }
    	return template;
    }
    
    private NetworkTemplate getNetTemplateforWifi() {
        return NetworkTemplate.buildTemplateWifi();
    }
    
    /**
     * Seconds default to 0.
     */
    public long getTimeMills(int year, int month, int day, int hour, int minute) {           
        return getTimeMills(year, month, day, hour, minute, 0);           
    }       
		
    /**
     * Local time for the given fields in the default zone, month zero-based; milliseconds keep
     * their current value.
     */
    public long getTimeMills(int year, int month, int day, int hour, int minute, int second) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, year);
        c.set(Calendar.MONTH, month);
        c.set(Calendar.DAY_OF_MONTH, day);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, second);
        long miliSecs = c.getTimeInMillis();
        return miliSecs;
    }

	/**
	 * True only when off-peak is on, its allowance is not recorded as used in this cycle, the
	 * off-peak threshold is positive and the clock is inside the off-peak window; this is what
	 * switches the usage getters to their stored regular-hours totals.
	 */
	public boolean isOffPeekDate(int subId) {
		if(netSettingDatas.getOffPeekDataIsOpen(subId)
				&&!mUtils.isOffPeekDataExceeded(subId)){
			int limit = netSettingDatas.getOffPeekDataThreshold(subId);
		    if (limit > 0) {
                boolean isInOffPeekTime = isInOffPeekTime(subId);
                if (isInOffPeekTime) {
                	return true;
                }
		    }
		}
		return false;
	}
    
    /**
     * Off-peak bytes of a day in the current month, found as that day's total minus its
     * regular-hours bytes.
     */
    public double getTrafficDayOffPeekHoursUsed(int subId,int day) {
        double result = 0;
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		
		long allToday = this.getTrafficUsedByDate(subId,year, month, day);
		long regular = this.getTrafficDayRegularHoursUsedBytes(subId,day);
		long offPeek =allToday-regular;
		result = convertBytes(offPeek, CONVERT_TYPE_M);
		
		return result;    	
    }
    
    public double getTrafficDayRegularHoursUsed(int subId,int day){
        double result = 0;        
		long regular = getTrafficDayRegularHoursUsedBytes(subId,day);
		result = convertBytes(regular, CONVERT_TYPE_M);          
        return result;    	
    }
    
    /**
     * Regular-hours bytes of a day in the current month, split by two cumulative queries from
     * midnight, one to the off-peak start and one to its end. The window defaults to 23:00–07:00
     * and takes the stored HH:mm values when they parse. An end on the hour is queried one minute
     * earlier, at the previous hour's :59, while the wrap test below keeps the original minutes.
     */
    public long getTrafficDayRegularHoursUsedBytes(int subId,int day){
    	Log.i("NetTrafficUtils", "getTrafficDayRegularHoursUsedBytes____subscription="
				+subId+"___day="+day);

    	long result = 0;
		int startHour = 23, startMinute = 0;
		int endHour = 7, endMinute = 0;
		int startTime = startMinute + startHour * 60;
		int endTime = endMinute + endHour * 60;
		
		Calendar calendar = Calendar.getInstance();
		int year =calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		calendar.set(Calendar.DAY_OF_MONTH, day);
		long allToday = getTrafficUsedByDate(subId, year, month, day);
		
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		try {
			// Date.getHours and getMinutes read the parsed HH:mm fields in the default zone.
			Date start = sdf.parse(NetTrafficSettingDatas.getInstance(HeartyServiceApp.getDefault()).getOffPeekDataStart(subId));
			startHour = start.getHours();
			startMinute = start.getMinutes();
			
			Date end = sdf.parse(NetTrafficSettingDatas.getInstance(HeartyServiceApp.getDefault()).getOffPeekDataEnd(subId));
			endHour = end.getHours();
			endMinute = end.getMinutes();
			startTime = startMinute + startHour * 60;
			endTime = endMinute + endHour * 60;
			if(endMinute==0) {
				endHour--;
				endMinute=59;
			}
			
		} catch (Exception e) {
			Log.i("NetTrafficUtils", e.getMessage());
		}
		
		Log.i("NetTrafficUtils", "getTrafficDayRegularHoursUsedBytes___startTime="
				+startTime+"___endTime="+endTime);

		// dayStart is midnight of that day; both cumulative queries start there.
		long dayStart = this.getDateMills(year, month, day);
		long start = getTimeMills(year, month, day, startHour, startMinute);
		long end = getTimeMills(year, month, day, endHour, endMinute);
		getDateMillsEnd(month, day);
		
		long startUse = getTrafficUsed(subId, dayStart, start);
		long endUse = getTrafficUsed(subId, dayStart, end);
		
		Log.i("NetTrafficUtils", "getTrafficDayRegularHoursUsedBytes___startUse="
				+startUse+"___endUse="+endUse);

		// A window that does not wrap, such as 01:00–05:00, leaves regular time before the start
		// and after the end: total minus endUse plus startUse. A wrapping one, such as
		// 23:00–07:00, leaves the middle stretch: startUse minus endUse, so 300 MB up to 23:00 and
		// 50 MB up to 06:59 give 250 MB.
		if (endTime >= startTime) {
			result =allToday - endUse + startUse;			
		}else {
			result = startUse-endUse;
		}
		return result;
    }
    public double getTrafficDayRegularHoursUsed(int subId,int day,int adjHour,int adjMinute){    
        double result = 0;
		
		long regular = getTrafficDayRegularHoursUsedBytes(subId,day,adjHour,adjMinute);

		result = convertBytes(regular, CONVERT_TYPE_M);        
        return result;    	
    }
    
    /**
     * Regular-hours bytes counted only after a correction made at adjHour:adjMinute that day;
     * adjUse is usage from midnight to the correction. Unlike the single-day version, the off-peak
     * end is queried at its stored minute.
     */
    public long getTrafficDayRegularHoursUsedBytes(int subId,int day,int adjHour,int adjMinute){
    	long result = 0;
		int startHour = 23, startMinute = 0;
		int endHour = 7, endMinute = 0;
		int startTime = startMinute + startHour * 60;
		int endTime = endMinute + endHour * 60;
		int adjTime = adjMinute + adjHour * 60;
		
		Calendar calendar = Calendar.getInstance();
		int year =calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		calendar.set(Calendar.DAY_OF_MONTH, day);
		long allToday = getTrafficUsedByDate(subId, year, month, day);
		
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		try {
			Date start = sdf.parse(NetTrafficSettingDatas.getInstance(HeartyServiceApp.getDefault()).getOffPeekDataStart(subId));
			startHour = start.getHours();
			startMinute = start.getMinutes();
			
			Date end = sdf.parse(NetTrafficSettingDatas.getInstance(HeartyServiceApp.getDefault()).getOffPeekDataEnd(subId));
			endHour = end.getHours();
			endMinute = end.getMinutes();
			startTime = startMinute + startHour * 60;
			endTime = endMinute + endHour * 60;
		} catch (Exception e) {
			Log.i("NetTrafficUtils", e.getMessage());
		}
		
		long dayStart = this.getDateMillsStart(month, day);
		long start = getTimeMills(year, month, day, startHour, startMinute);
		long end = getTimeMills(year, month, day, endHour, endMinute);
		long adj = getTimeMills(year, month, day, adjHour, adjMinute);
		getDateMillsEnd(month, day);
		
		long startUse = getTrafficUsed(subId,dayStart, start);
		long endUse = getTrafficUsed(subId,dayStart, end);
		long adjUse = getTrafficUsed(subId,dayStart, adj);
		
		// Non-wrapping window: a correction before the start keeps correction-to-start plus
		// everything after the end; one inside the window keeps only after the end; one after the
		// end keeps total minus adjUse. Wrapping window: at or before the end keeps the whole
		// middle stretch; between end and start keeps correction-to-start; after the start leaves
		// 0.
		if (endTime >= startTime) {
			if (adjTime <= startTime) {
				result = startUse- adjUse+ allToday - endUse;			
			} else if (adjTime > startTime && adjTime <= endTime) {
				result = allToday - endUse;
			} else {
				result = allToday - adjUse;
			}
		}else {
			if (adjTime <= endTime) {
				result = startUse -endUse;
			} else if (adjTime > endTime && adjTime <= startTime) {
				result = startUse-adjUse;
			}
		}
		return result;
    }    
    
    /**
     * Cycle total of regular-hours usage in MB from the month-package closing day. Days up to the
     * one where the off-peak allowance ran out count only regular hours; later days count in full,
     * since all usage then is regular. A stored correction inside the cycle, read only outside
     * off-peak hours, adds its value and restarts counting on the correction day.
     */
    private double getTrafficMonthRegularHoursUsed(int subId){
    	Log.i("NetTrafficUtils", "getTrafficMonthRegularHoursUsed   start  subscription="
    			+subId);
		// The correction is read with the getter that takes no subscription, unlike the per-SIM
		// read in getTrafficMonthUsed.
		String statsAdj = netSettingDatas.getStatsAdj();
		Log.i("NetTrafficUtils", "getTrafficMonthRegularHoursUsed   statsAdj="
				+statsAdj);
		double result = 0;
		Calendar dateStart = TimeUtils.getCalendarOfCurrentMonth();
		int accountDay = NetTrafficSettings.getCorrectionConfigClosingDay(subId);
		if(-1 == accountDay){
			accountDay = 1;
		}
		dateStart.set(Calendar.DAY_OF_MONTH, accountDay);
		dateStart.set(Calendar.HOUR_OF_DAY, 0);
		dateStart.set(Calendar.MINUTE, 0);
		dateStart.set(Calendar.SECOND, 0);
		Date today = TimeUtils.getDay();
		Calendar dateEnd = TimeUtils.getCalendarOfCurrentMonth();
		// Before this month's closing day the cycle began in the previous month.
		if(today.before(dateStart.getTime())){
			dateStart.add(Calendar.MONTH, -1);
			dateStart.set(Calendar.DAY_OF_MONTH, accountDay);
		}
    	int opdeDay = dateEnd.get(Calendar.DAY_OF_MONTH);
    	
    	// opdeDay is the last day counted as regular-only: today by default, or the day the
    	// off-peak allowance was recorded as exceeded.
    	if(isOffPeekDataExceeded(subId)){
    		String offPeekDataExceededTime = netSettingDatas.getOffPeekDataExceededTime(subId);
    		long time = Long.valueOf(offPeekDataExceededTime);
    		Calendar exceededCalendar = Calendar.getInstance();
			exceededCalendar.setTimeInMillis(time);
			opdeDay = exceededCalendar.get(Calendar.DAY_OF_MONTH);        				
    	} 
    	Log.i("NetTrafficUtils", "getTrafficMonthRegularHoursUsed   opdeDay="+opdeDay);

		int adjDay = -1,adjHour = 0,adjMinute = 0;
		double adjValue = 0;
		if (!getInstance(HeartyServiceApp.getDefault())
				.isOffPeekDate(subId) && !statsAdj.equals("")) {
			int index = statsAdj.indexOf("|");
            int lastIndex = statsAdj.lastIndexOf("|");
			// Only a correction with a time part longer than eight characters and two separators
			// is used, and only if it was made inside the cycle.
			if (index > 8 && index != lastIndex) {
				String adjDate = statsAdj.substring(0, index);
				long time = Long.valueOf(adjDate);
				if (dateStart.getTimeInMillis() < time && time < dateEnd.getTimeInMillis()) {
					Calendar adjCalendar = Calendar.getInstance();
					adjCalendar.setTimeInMillis(time);
					adjDay = adjCalendar.get(Calendar.DAY_OF_MONTH);
					adjHour = adjCalendar.get(Calendar.HOUR_OF_DAY);
					adjMinute = adjCalendar.get(Calendar.MINUTE);
					try {
						adjValue = Double.parseDouble(statsAdj.substring(index + 1, lastIndex));
					} catch (Exception e) {
						Log.d("NetTrafficUtils", "exception");
					}
					// Only the first value is added here; the second value that
					// getTrafficMonthUsed subtracts is not read.
					result += adjValue;
					dateStart.set(Calendar.DAY_OF_MONTH, adjDay);
				}

			}
		}
    	// Days are compared by day of month only. Example: exceed on the 12th and a correction on
    	// the 20th at 14:00 give opdeDay 12 ≤ adjDay 20, so counting starts on the 20th with its
    	// regular hours after 14:00, and later days count in full.
    	while(!dateStart.getTime().after(dateEnd.getTime())){
            int year = dateStart.get(Calendar.YEAR);
            int month = dateStart.get(Calendar.MONTH);
            int day = dateStart.get(Calendar.DAY_OF_MONTH);
            if (opdeDay <= adjDay) {
	    		if(adjDay == day) {
	        		result += getTrafficDayRegularHoursUsed(subId,day,adjHour,adjMinute);
	            }else {
	            	result += convertBytes(getTrafficUsedByDate(subId,year, month, day), CONVERT_TYPE_M);
	            }
    		}else {
	    		if(adjDay == day) {
	        		result += getTrafficDayRegularHoursUsed(subId,day,adjHour,adjMinute);
	            }else if(day<=opdeDay) {
	            	result += getTrafficDayRegularHoursUsed(subId,day);
	            }else {
	            	result += convertBytes(getTrafficUsedByDate(subId,year, month, day), CONVERT_TYPE_M);
	            }
    		}
            dateStart.add(Calendar.DAY_OF_MONTH, 1);
    	}
    	Log.i("NetTrafficUtils", "getTrafficMonthRegularHoursUsed   end");

        return result;    	
    }
    /**
     * Sums regular-hours usage for each calendar day from the one holding getWeekTimeBegin's
     * result through today, passing only the day of month.
     */
    private double getTrafficWeekRegularHoursUsed(int subId){
    	Log.i("NetTrafficUtils", "getTrafficWeekRegularHoursUsed   start");
    	double result = 0;
    	long weekEndTime = getWeekTimeEnd();
    	long weekBeginTime = getWeekTimeBegin(weekEndTime);
		Calendar dateStart = TimeUtils.getCalendarOfCurrentMonth();
		dateStart.setTimeInMillis(weekBeginTime);
		Calendar dateEnd = TimeUtils.getCalendarOfCurrentMonth();
		dateEnd.setTimeInMillis(weekEndTime);
    	while(!dateStart.getTime().after(dateEnd.getTime())){
    		int day = dateStart.get(Calendar.DAY_OF_MONTH);
    		result += getTrafficDayRegularHoursUsed(subId,day);
    		dateStart.add(Calendar.DAY_OF_MONTH, 1);
    	}
    	Log.i("NetTrafficUtils", "getTrafficWeekRegularHoursUsed   end");
    	
        return result;    	
    }    

    /**
     * Off-peak usage in MB summed day by day from the month-package closing day of this cycle
     * through the end given by the calendar helper.
     */
    public double getTrafficMonthOffPeekHoursUsed(int subId) {
    	Log.i("NetTrafficUtils", "getTrafficMonthOffPeekHoursUsed   start");
		double result = 0;
		Calendar dateStart = TimeUtils.getCalendarOfCurrentMonth();
		int accountDay = NetTrafficSettings.getCorrectionConfigClosingDay(subId);
		if(-1 == accountDay){
			accountDay = 1;
		}		
		dateStart.set(Calendar.DAY_OF_MONTH, accountDay);
		Date today = TimeUtils.getDay();
		Calendar dateEnd = TimeUtils.getCalendarOfCurrentMonth();
		if(today.before(dateStart.getTime())){
			dateStart.add(Calendar.MONTH, -1);
			dateStart.set(Calendar.DAY_OF_MONTH, accountDay);
		}
    	while(!dateStart.getTime().after(dateEnd.getTime())){
    		int day = dateStart.get(Calendar.DAY_OF_MONTH);    		
    		result += getTrafficDayOffPeekHoursUsed(subId,day);
    		dateStart.add(Calendar.DAY_OF_MONTH, 1);
    	}
    	Log.i("NetTrafficUtils", "getTrafficMonthOffPeekHoursUsed   end");
        return result;
    }
    /**
     * Number of days in the date's month, such as 29 for a leap-year February.
     */
    public int getDaysOfTheMonth(Date date) {
        Calendar rightNow = Calendar.getInstance();
        rightNow.setTime(date);
        return rightNow.getActualMaximum(Calendar.DATE);
    }

    /**
     * Picks the tethering title from which interfaces report tetherable patterns: Wi-Fi with any
     * other gives the all title, Wi-Fi alone the Wi-Fi title, USB with Bluetooth and USB alone
     * their own titles; every remaining case, including none available, gives the Bluetooth title.
     */
    public static int getTetheringLabel(ConnectivityManagerComp cm) {
        boolean usbAvailable;
        boolean wifiAvailable;
        boolean bluetoothAvailable;
        String[] usbRegexs = cm.getTetherableUsbRegexs();
        String[] wifiRegexs = cm.getTetherableWifiRegexs();
        String[] bluetoothRegexs = cm.getTetherableBluetoothRegexs();
        if (usbRegexs.length != 0) {
            usbAvailable = true;
        } else {
            usbAvailable = false;
        }
        if (wifiRegexs.length != 0) {
            wifiAvailable = true;
        } else {
            wifiAvailable = false;
        }
        if (bluetoothRegexs.length != 0) {
            bluetoothAvailable = true;
        } else {
            bluetoothAvailable = false;
        }
        if (wifiAvailable && usbAvailable && bluetoothAvailable) {
            return R.string.tether_settings_title_all;
        } else if (wifiAvailable && usbAvailable) {
            return R.string.tether_settings_title_all;
        } else if (wifiAvailable && bluetoothAvailable) {
            return R.string.tether_settings_title_all;
        } else if (wifiAvailable) {
            return R.string.tether_settings_title_wifi;
        } else if (usbAvailable && bluetoothAvailable) {
            return R.string.tether_settings_title_usb_bluetooth;
        } else if (usbAvailable) {
            return R.string.tether_settings_title_usb;
        } else {
            return R.string.tether_settings_title_bluetooth;
        }
    }
    /**
     * On API above 21 when both PortFunction platform flags hold, adds the second subscriber ID
     * reported for the slot to the template, trying the plural add method first and the singular
     * one if that fails; elsewhere, or when no ID is reported, the template is left unchanged.
     */
    public static void fillTemplateForCdmaLte(NetworkTemplate template, int subId) {
		if (Build.VERSION.SDK_INT > 21 && PortFunction.isMTKPlat()
				&& PortFunction.isCdmaLteDcSupport()) {
			Object teleEx = PortFunction.getTelephonyManagerExInstance();
			String svlteSubscriberId = PortFunction
					.getSubscriberIdForLteDcPhone(teleEx, subId);
			if (!TextUtils.isEmpty(svlteSubscriberId)
					&& svlteSubscriberId.length() > 0) {
				boolean succes = PortFunction.addMatchSubscriberIds(template,
						svlteSubscriberId);
				if (!succes) {
					succes = PortFunction.addMatchSubscriberId(template,
							svlteSubscriberId);
				}
				Log.i("NetTrafficUtils", "fillTemplateForCdmaLte___succes="
						+ succes);
			}
		}

	}
    /**
     * Parses a month.day string by splitting on a literal dot, the regex being escaped, and stamps
     * the current year; a string without text leaves dateInfo untouched.
     */
    private void generateDateInfo(String time,DateInfo dateInfo){
    	if (StringUtils.hasText(time)) {
    		String[] times = time.split("\\.");
    		dateInfo.setMonth(Integer.parseInt(times[0]));
    		dateInfo.setDay(Integer.parseInt(times[1]));
    		Calendar calendar=Calendar.getInstance();
    		dateInfo.setYear(calendar.get(Calendar.YEAR));
    	}
    }
    /**
     * One DateInfo per day of the current cycle up to today. Before this month's closing day the
     * walk starts the day after the closing day in the previous month and stops on reaching
     * tomorrow; otherwise it runs from this month's closing day through today. Each label is
     * formatted MM.dd and passed through TimeUtils.getDateWithoutZero before parsing.
     */
    public List<DateInfo> generateDateInfo(int accountDay) {
    	List<DateInfo> dateInfos=new ArrayList<DateInfo>();
    	String time=null;
    	DateInfo dateInfo=null;
    	int index = 1;
		SimpleDateFormat sdf = new SimpleDateFormat("MM.dd");
    	
		Calendar dateStart = TimeUtils.getCalendarOfCurrentMonth();
		dateStart.set(Calendar.DAY_OF_MONTH, accountDay);
		Date today = TimeUtils.getDay();
		Calendar dateEnd = TimeUtils.getCalendarOfCurrentMonth();
		if(today.before(dateStart.getTime())){
			dateEnd.add(Calendar.MONTH, -1);
			dateEnd.set(Calendar.DAY_OF_MONTH, accountDay+1);
			today = TimeUtils.getTomorrow(today);
			while(today.after(dateEnd.getTime())){
				time = TimeUtils.getDateWithoutZero(sdf.format(dateEnd.getTime()));
				dateInfo=new DateInfo();
				generateDateInfo(time,dateInfo);
				dateInfos.add(dateInfo);
				index++;
				dateEnd.add(Calendar.DAY_OF_MONTH, 1);
			}            
		}else{
			dateEnd.add(Calendar.MONTH, 1);
			dateEnd.set(Calendar.DAY_OF_MONTH, accountDay);
			dateEnd.add(Calendar.DAY_OF_MONTH, -1);
			while(!dateStart.getTime().after(today)){
				time = TimeUtils.getDateWithoutZero(sdf.format(dateStart.getTime()));
				dateInfo=new DateInfo();
				generateDateInfo(time,dateInfo);
                dateInfos.add(dateInfo);
				index++;
				dateStart.add(Calendar.DAY_OF_MONTH, 1);
			}
		}
		return dateInfos;		
	}

    public boolean simIsReady() {
        return SimManager.getInstance().hasSimReady();
    }

    public boolean getIdleHoursOpen(int simId) {
        return netSettingDatas.getIdleHoursOpen(simId);
    }

    /**
     * True only on a multi-SIM device with every SIM ready.
     */
    public static boolean isMultiSimAndAllSimReady() {
    	return SimManager.getInstance().isMultiSim() && SimManager.getInstance().isAllSimReady();
    }
	/**
	 * Reads the airplane-mode flag from Settings.System, 1 meaning on and a missing value counting
	 * as off.
	 */
	public static boolean IsAirModeOn(final Context context) {
		return Settings.System.getInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) == 1;
	}
	public int getMobileState() {
		return mMobileState;
	}
	
	public void setMobileState(int mMobileState) {
		this.mMobileState = mMobileState;
	}
	public int getWifiState() {
		return mWifiState;
	}
	
	public void setWifiState(int mWifiState) {
		this.mWifiState = mWifiState;
	}
	/**
	 * Reloads the settings store first, then starts or stops the screen-lock monitor service to
	 * match its stored flag.
	 */
	public void ScreenLockMonitorInit() {
		netSettingDatas=NetTrafficSettingDatas.getInstance(mContext);
		Log.i("NetTrafficUtils", "ScreenLockMonitorInit____ScreenLockMonitor="
				+ netSettingDatas.getScreenLockMonitor());
		if (netSettingDatas.getScreenLockMonitor()) {
			mContext.startService(new Intent(mContext,
					ScreenLockMonitorService.class));
		} else {
			mContext.stopService(new Intent(mContext,
					ScreenLockMonitorService.class));
		}
	}
	
	/**
	 * Dismisses the last dialog shown; the reference is kept after dismissing.
	 */
	public static void hideNetDeniedDialog() {
		if (mNetDeniedDialog != null) {
			mNetDeniedDialog.dismiss();
		}
	}
	/**
	 * Called on the main thread by mHandler; the dialog is built on the application context.
	 */
	private static void showDataDeniedDialog(String packageName) {
		mNetDeniedDialog = new NetDeniedDialog1(HeartyServiceApp.getDefault(), packageName,NetDeniedDialog1.DATA);
		mNetDeniedDialog.show();
	} 
    /**
     * Same as the data variant, but failures while building or showing are printed and ignored.
     */
    private static void showWlanDeniedDialog(String packageName) {
    	try {
    		mNetDeniedDialog = new NetDeniedDialog1(HeartyServiceApp.getDefault(), packageName,NetDeniedDialog1.WLAN);
            mNetDeniedDialog.show();		
		} catch (Exception e) {
			e.printStackTrace();
		}

    }

    /**
     * Posts to mHandler so the dialog appears on the main thread 100 ms later; types other than
     * WLAN and DATA are ignored.
     */
    public static void showNetDeniedDialog(String packageName, int type) {
        if (type == NetDeniedDialog1.WLAN) {
            Message msg = mHandler.obtainMessage(SHOW_APP_WLAN_DENIED_MSG, packageName);
            mHandler.sendMessageDelayed(msg, 100);
        } else if (type == NetDeniedDialog1.DATA) {
            Message msg = mHandler.obtainMessage(SHOW_APP_DATA_DENIED_MSG, packageName);
            mHandler.sendMessageDelayed(msg, 100);
        } 
    }
    /**
     * Debounces requests: any pending message is removed first, so calls at 0 s and 3 s produce a
     * single adjustment at 8 s.
     */
    public static void sendAutoNetTrafficAdjustMsg() {
    	mHandler.removeMessages(SHOW_AUTO_NET_TRAFFIC_ADJUST);
		Message msg=mHandler.obtainMessage(SHOW_AUTO_NET_TRAFFIC_ADJUST);
		mHandler.sendMessageDelayed(msg, 5000);
	}
   	
   	/**
     * Requests an automatic traffic correction when one is due.
     */
	public void checkNetAjustWhenAppStart() {
		checkNetAjustWhenAppStart(mContext);
	}

	/**
	 * Sends the correction broadcast at once when needAutoAdjust reports one as due.
	 */
	public void checkNetAjustWhenAppStart(Context context) {
		boolean needAutoAdjust = needAutoAdjust();
		if(needAutoAdjust){
			Intent intent = new Intent("com.talletia.heartyservice.intent.action.AUTO_TRAFFIC_CORRECTION");
			context.sendBroadcast(intent);
		}
	}
	/**
	 * Whether the automatic adjustment has already run today.
	 */
	private boolean alreadyAutoAdjustToday(int currentSim) {
		// Compares year, month and day of the stored last-adjust time with now in the default
		// zone; time of day is ignored, so runs at 00:01 and 23:59 fall on the same day.
		long lastTime = NetTrafficSettingDatas.getInstance(mContext).getLastAutoAdjustTime(currentSim);
		Calendar lastC = Calendar.getInstance();
		lastC.setTimeInMillis(lastTime);
		int lastY = lastC.get(Calendar.YEAR);
		int lastM = lastC.get(Calendar.MONTH);
		int lastD = lastC.get(Calendar.DAY_OF_MONTH);
		long currenTime = System.currentTimeMillis();
		Calendar currentC = Calendar.getInstance();
		currentC.setTimeInMillis(currenTime);
		int currentY = currentC.get(Calendar.YEAR);
		int currentM = currentC.get(Calendar.MONTH);
		int currentD = currentC.get(Calendar.DAY_OF_MONTH);
		return (lastY == currentY) && (lastM == currentM) && (lastD == currentD);
	}

	/**
	 * Due when no adjustment ran today, an interval is set, and the whole days since the interval
	 * was set are a positive multiple of it. Example: interval 3, set 6 days and 5 hours ago,
	 * gives 6 whole days, 6 / 3 = 2 and 6 % 3 = 0, so true; after 7 days it is false. A stored
	 * interval of 0 makes the division throw ArithmeticException.
	 */
	public boolean needAutoAdjust() {
		int currentSim = -1;
		if (SimManager.getInstance().isMultiSim()) {
			currentSim = SimManager.getInstance().getDataSim();
		}
		if (alreadyAutoAdjustToday(currentSim)) {
			return false;
		}
		int setIntervalDays = netSettingDatas.getAutoAdjustInterval(currentSim);
		if (setIntervalDays != -1) {
			long currentTime = Calendar.getInstance().getTimeInMillis();
			long autoAdjustSetTime = netSettingDatas.getAutoAdjustSetTime(currentSim);
			long interval = currentTime - autoAdjustSetTime;
			
			// 86,400,000 ms; the int product fits and is widened to long.
			long mSecondOfDay = 1000 * 60 * 60 * 24;
			long intervalDays =  (interval / mSecondOfDay);
			Log.d("NetTrafficUtils", "checkNetAjustWhenAppStart___intervalDays="+intervalDays + "___setIntervalDays="+setIntervalDays);
			if(intervalDays / setIntervalDays >= 1 && intervalDays % setIntervalDays == 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Builds the ongoing traffic notification for the data SIM, or -1 on single-SIM devices.
	 * Nothing is sent when the notification is off, the keyguard is up, no SIM is ready or no
	 * monitor result exists. With a package threshold the text lists today's use and remaining or
	 * exceeded amounts and opens the net scanner; without one it shows only today's use and opens
	 * package settings.
	 */
	public void sendTrafficNotification() {
		Log.i("NetTrafficUtils", "sendTrafficNotification");
		boolean isOpenedTrafficNotification = NetTrafficSettingDatas.getInstance(mContext).getTrafficNotification();
	   	
		if (!isOpenedTrafficNotification) {
			Log.i("NetTrafficUtils", "Traffic Notification not open, return");
		} else {
			KeyguardManager mKeyguardManager = (KeyguardManager) mContext.getSystemService(Context.KEYGUARD_SERVICE);
			boolean keyguardLocked = mKeyguardManager.inKeyguardRestrictedInputMode();//true while the lock screen is shown
			if (keyguardLocked == true) {
				Log.i("NetTrafficUtils", "inKeyguardRestrictedInputMode, return");
				return;
			}
			String title = mContext.getString(R.string.traffic_notification_title);		
			int subscription = -1;
		   	SimManager simManager = SimManager.getInstance();
			if(simManager.isMultiSim()){
				subscription = simManager.getDataSim();
			}
		   	
			Log.i("NetTrafficUtils", "simManager.hasSimReady=" + simManager.hasSimReady());
			if (simManager.hasSimReady()) {
				NetMonitorNotificationItem nsr = StandardInterfaceUtils.getNetMonitorNotificationResult(subscription);
				Log.i("NetTrafficUtils", "nsr=" + nsr);
				if (nsr != null) {
		            String detailMessage;
		            
					boolean needToChangePackageType = needToUpdateNetworkState(subscription);
					PendingIntent pendingIntent;
					// needToUpdateNetworkState is true for no-limit packages and for day or month
					// packages with a positive threshold.
					if (needToChangePackageType) {	
						int selectPackageType = netSettingDatas.getPackageType(subscription);
						StringBuilder sb = new StringBuilder();
			            switch(selectPackageType) {
							case 0: // day package
								String today = String.format(mContext.getString(R.string.net_monitor_notification_today), getNetValue(nsr.getDayTypeTodayUsed()));
								sb.append(today);
														
								// The month remainder or excess is only listed when the daily
								// package has a monthly cap.
								if(nsr.isHasDailyMonthThreshold()){
									if(nsr.getDayTypeMonthExceed() > 0)
									{
										String monthExceeded = String.format(mContext.getString(R.string.net_monitor_notification_daytype_month_exceed), getNetValue(nsr.getDayTypeMonthExceed()));
										sb.append(monthExceeded);
									}else{	
										String dayTypeMonthRemain = String.format(mContext.getString(R.string.net_monitor_notification_daytype_month_remain), getNetValue(nsr.getDayTypeMonthRemained()));
										sb.append(dayTypeMonthRemain);
									}
								}
										
								if(nsr.getDayTypeDayExceed() > 0){
									String dayRemain = String.format(mContext.getString(R.string.net_monitor_notification_daytype_day_exceed), getNetValue(nsr.getDayTypeDayExceed()));	
									sb.append(dayRemain);
								}else{	
									String dayRemain = String.format(mContext.getString(R.string.net_monitor_notification_daytype_day_remain), getNetValue(nsr.getDayTypeDayRemained()));
									sb.append(dayRemain);
								}
								break;
							case 1: // month package
								String defaultInfo = String.format(mContext.getString(R.string.net_monitor_notification_today), getNetValue(nsr.getMonthTypeTodayUsed()));
								sb.append(defaultInfo);
								
								String monthDes = String.format(mContext.getString(R.string.net_monitor_notification_month), getNetValue(nsr.getMonthTypeMonthUsed()));
								sb.append(monthDes);
								
								if(nsr.getMonthTypeExceed() > 0)
								{
									String exceed = String.format(mContext.getString(R.string.net_monitor_notification_exceed), getNetValue(nsr.getMonthTypeExceed()));
									sb.append(exceed);
								}else{	
									String remain = String.format(mContext.getString(R.string.net_monitor_notification_remain), getNetValue(nsr.getMonthTypeRemained()));
									sb.append(remain);
								}
								break;
							case 2: // no-limit package
								String todayUsage = String.format(mContext.getString(R.string.net_monitor_notification_today), getNetValue(nsr.getNolimitTodayUsed()));
								sb.append(todayUsage);
															
								String nolimitDes = String.format(mContext.getString(R.string.net_monitor_notification_month), getNetValue(nsr.getNolimitMonthUsed()));
								sb.append(nolimitDes);
								break;
			            }
		    		 	detailMessage = sb.toString();
		    		 	
		    			// Single-top keeps an already open scanner on top instead of stacking
		    			// another copy.
		    			Intent intent = new Intent("com.talletia.heartyservice.intent.action.startActivity.NET_SCANNER");
		    			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);		    			
		    			// The request code is a drawable resource ID; FLAG_CANCEL_CURRENT replaces
		    			// any earlier matching PendingIntent with a new one.
		    			pendingIntent = PendingIntent.getActivity(mContext, R.drawable.notification_icon, intent, PendingIntent.FLAG_CANCEL_CURRENT);
					} else {
						//send default notification 
						Log.e("NetTrafficUtils", "default notification");
						detailMessage = String.format(mContext.getString(R.string.net_monitor_notification_today), getNetValue(nsr.getTodayUsed()));			
						Intent intent = new Intent("com.talletia.heartyservice.intent.action.startActivity.NET_TRAFFIC_PACKAGES_SETTING");
						intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						pendingIntent = PendingIntent.getActivity(mContext, R.drawable.notification_icon, intent, PendingIntent.FLAG_CANCEL_CURRENT);
					}			
					
		            try {
						HSNotificationManager.getInstance().sendNotification(
								HSNotificationManager.TYPE_NET_TRAFFIC_INFO, title, detailMessage, pendingIntent);
					} catch (NoSuchMethodError exception) {
						exception.printStackTrace();
					}
		        }
			}
		}
	}

    /**
     * Formats MB values for the notification text, always ending in a slash: above 900 MB they are
     * shown in GB, so 1024 becomes 1GB/ and 900.5 becomes 0.88GB/, while 512.5 stays 512.5MB/. The
     * unit letters act as literal suffixes in the DecimalFormat pattern.
     */
    private String getNetValue(double netValue){
    	DecimalFormat mbDF = new DecimalFormat("###.##MB");
    	DecimalFormat gbDF = new DecimalFormat("###.##GB");	    
    	if (netValue > 900) {
    		return gbDF.format(netValue / 1024).toString() + "/";
    	} else {
    		return mbDF.format(netValue).toString() + "/";
    	}
    }
	
	/**
	 * Removes the ongoing traffic notification.
	 */
	public void cancelNotification() {
		Log.i("NetTrafficUtils", "cancelNotification");
		HSNotificationManager.getInstance().cancelNotification(HSNotificationManager.TYPE_NET_TRAFFIC_INFO);
	}
	
	
	/**
	 * Checks the limits of the current package while on mobile data (neither no network nor wifi).
	 */
	private void doNetworkState(){
		// Runs on a thread started by mHandler; states 0 and 1 return at once, and otherwise the
		// data SIM's package type chooses which month and day checks run.
		int networkState = NetworkUtil.getNetworkState(HeartyServiceApp.getDefault());
		Log.i("NetTrafficUtils", "doNetworkState___networkState="+networkState);
		if(networkState == 0 || networkState == 1){    
			return;
		}else{
			boolean overDailyMonthLimit;
    		boolean overDailyDayLimit ;
			int mCurrentSim = SimManager.getInstance().getDataSim();
			int selectPackageType = netSettingDatas.getPackageType(mCurrentSim);
			switch(selectPackageType){
				case 0:
					overDailyMonthLimit = isDailyOverMonthLimit();
					Log.i("NetTrafficUtils", "DAY_TYPE doNetworkState___overDailyMonthLimit="+overDailyMonthLimit);
					if(overDailyMonthLimit){
						showDailyTrafficOverLimitAlert(1);
					}
					overDailyDayLimit = isDailyOverTodayLimit();
					Log.i("NetTrafficUtils", "DAY_TYPE doNetworkState___overDailyDayLimit="+overDailyDayLimit);
					if(overDailyDayLimit){
						showDailyTrafficOverLimitAlert(0);
					}
					break;
				case 1:
					boolean overMonthLimit = isOverMonthLimit();
					Log.i("NetTrafficUtils", "MONTH_TYPE doNetworkState___overMonthLimit="+overMonthLimit);
					if(overMonthLimit){
						showTrafficOverLimitAlert(1);
					}
					boolean overDayLimit = isOverTodayLimit();
					Log.i("NetTrafficUtils", "MONTH_TYPE doNetworkState___overDayLimit="+overDayLimit);
					// For month and no-limit packages the day alert also needs its own switch; the
					// month alert does not.
					boolean isOpened = netSettingDatas.getDayExcessThresholdCheckedForMonth(mCurrentSim);
					Log.i("NetTrafficUtils", "MONTH_TYPE overDayLimit isOpened=" + isOpened);
					if(isOpened && overDayLimit){
						showTrafficOverLimitAlert(0);
					}
					break;
				case 2:
					boolean overNoLimitMonthLimit = isNoLimitOverMonthLimit();
					Log.i("NetTrafficUtils", "NOLIMIT_TYPE doNetworkState___overNoLimitMonthLimit="+overNoLimitMonthLimit);
					if(overNoLimitMonthLimit){
						showNoLimitTrafficOverLimitAlert(1);
					}
					boolean overNoLimitDayLimit = isNoLimitOverTodayLimit();
					Log.i("NetTrafficUtils", "NOLIMIT_TYPE doNetworkState___overNoLimitDayLimit="+overNoLimitDayLimit);
					boolean isNoLimitOpened = netSettingDatas.getDayExcessThresholdCheckedForNoLimit(mCurrentSim);
					Log.i("NetTrafficUtils", "NOLIMIT_TYPE overNoLimitDayLimit isNoLimitOpened=" + isNoLimitOpened);
					if(isNoLimitOpened && overNoLimitDayLimit){
						showNoLimitTrafficOverLimitAlert(0);
					}
					break;
			}		
		}	
	}
	
	/**
	 * Alert for the day package once a limit is exceeded.
	 * @param type 0 for the day limit, 1 for the month limit
	 */
	private void showDailyTrafficOverLimitAlert(int type) {
    	Log.i("NetTrafficUtils", "showDailyTrafficOverLimitAlert___type="+type);
    	// The check method both decides whether to alert and shows the alert.
    	isDailyAlertShownToday(type);
    }
	
	/**
	 * 套餐超量提醒
	 * @param type 0 for the day limit, 1 for the month limit
	 */
	private void showTrafficOverLimitAlert(int type) {
    	Log.i("NetTrafficUtils", "showTrafficOverLimitAlert___type="+type);
    	isAlertShownToday(type);
    }
	
	// NoLimit Type超出用量限制，处理弹窗、或通知栏提醒
	private void showNoLimitTrafficOverLimitAlert(int type){
		Log.i("NetTrafficUtils", "showNoLimitTrafficOverLimitAlert___type="+type);
		isNoLimitAlertShownToday(type);
	}

	/**
	 * Shows the day package alert unless it was already shown today or this month.
	 * @param type 0 for the day limit, 1 for the month limit
	 */
	private void isDailyAlertShownToday(int type) {
		// Type 0 acts only when the cycle's usage is past the daily package's monthly cap plus
		// bag; the day's share is found as in isDailyOverTodayLimit. Over the day threshold an
		// excess alert is shown once per day, otherwise a day warning once per day. Type 1 shows a
		// month excess alert once a month, or a month warning once a month.
		Log.i("NetTrafficUtils", "isAlertShownToday____type="+type);
		int currentSim = SimManager.getInstance().getDataSim();
		SharedPreferences preferences = SettingUtils.getSharedPreferences("HeartyServiceAppData");
		switch (type) {
			case 0: {
				// date code of today, as stored with the last alert
				Calendar calendar = Calendar.getInstance();
				int localYear = calendar.get(Calendar.YEAR);
				int localMonth = calendar.get(Calendar.MONTH);
				int localDay = calendar.get(Calendar.DAY_OF_MONTH);	
				// Day code from the zero-based month: month index 2, day 5 of year Y gives Y ×
				// 10000 + 205; the show methods store the same form, so a match means already
				// alerted today.
				int localCode = localYear*10000 + (localMonth*100) + localDay;
		    	
				double dailyUsed = getTrafficTodayUsed(currentSim);
				double monthUsed = getTrafficMonthUsed(currentSim);
				int selectPackageCardType = netSettingDatas.getPackageCardType(currentSim);
				double dailyThreshold = netSettingDatas.getDailyTrafficNet(currentSim, selectPackageCardType);
				// 流量设置月用量阈值，流量加油包的情况
				double dailyMonthThreshold = netSettingDatas.getDailyMonthTrafficNet(currentSim);
				
	    		double dailyMonthRefuelingBag = 0;
	    		dailyMonthRefuelingBag = netSettingDatas.getDailyRefuelingBag(currentSim);
						
	    		dailyMonthThreshold = dailyMonthThreshold + dailyMonthRefuelingBag;
	    		
				double excessDaily = 0;
				if(monthUsed > dailyMonthThreshold){
					BigDecimal db1 = new BigDecimal(dailyUsed);
					BigDecimal db2 = new BigDecimal(monthUsed);
					if(db1.compareTo(db2) == 0){
						excessDaily = monthUsed - dailyMonthThreshold;
					} else {
						if(monthUsed > dailyUsed) {
							excessDaily = dailyUsed;
						}
					}
					// 判断是否超过每日流量限额
					boolean hasDailyAlertForDayExcess = false;//是否提醒
					// Compared with the raw day threshold; the warning percentage used by
					// isDailyOverTodayLimit does not enter here.
					if(excessDaily > dailyThreshold){
						hasDailyAlertForDayExcess = true;
					} else {
						hasDailyAlertForDayExcess = false;
					}
					Log.i("NetTrafficUtils", "hasDailyAlertForDayExcess-->"+hasDailyAlertForDayExcess);
							
					if(hasDailyAlertForDayExcess) {
						if (SettingUtils.getIntSetting(preferences,
								"daily_not_alert_today_excess" + currentSim, 0) == localCode) {
							Log.i("NetTrafficUtils",
								"daily_not_alert_today_excess return");
							return;
						}
						
						int dailyPolicy = NetTrafficSettingDatas.getInstance(
								HeartyServiceApp.getDefault()).getDailyNetOverPolicy(currentSim);
					   	// Policy 102, which sendPackageManualSettingTrack names
					   	// TURNOFF_DATA_OVERPOLICY, opens the over-limit activity; any other policy
					   	// posts a notification.
					   	if (dailyPolicy == 102) {
					   		showAlertTodayByDialogForExceed(0, true);
					   	} else {
					   		showAlertTodayByNotificationForExceed(0, true);
					   	}
					} else {
						if (SettingUtils.getIntSetting(preferences, "daily_overlimit_code_day"
								+ currentSim, 0) == localCode) {
							Log.i("NetTrafficUtils", "daily_overlimit_code_day return");
							return;
						}
						showAlertTodayByNotification(0, type);
					}
				}
				break;
			}
			case 1: {
				double dailyMonthThreshold = netSettingDatas.getDailyMonthTrafficNet(currentSim);
				double dailyMonthRefuelingBag = netSettingDatas.getDailyRefuelingBag(currentSim);			
				dailyMonthThreshold = dailyMonthThreshold + dailyMonthRefuelingBag;
				Log.i("NetTrafficUtils", "dailyMonthThreshold2-->"+dailyMonthThreshold);	
				double monthUsed = getTrafficMonthUsed(currentSim);
				// Any usage above cap plus bag counts as excess here, with no percentage applied.
				boolean isExcess = monthUsed - dailyMonthThreshold > 0;
				if(isExcess) {
					// 检查是否需要显示和显示超出的提醒
					boolean hasDailyAlertForMonthExcess = getDailyNotAlertThisMonthForExcess(currentSim);
					Log.i("NetTrafficUtils", "hasDailyAlertForMonthExcess-->"+hasDailyAlertForMonthExcess);	
					if(!hasDailyAlertForMonthExcess) {
						int dailyPolicy = NetTrafficSettingDatas.getInstance(
								HeartyServiceApp.getDefault()).getDailyNetOverPolicy(currentSim);
					   	if (dailyPolicy == 102) {
					   		showAlertTodayByDialogForExceed(0, false);
					   	} else {
					   		showAlertTodayByNotificationForExceed(0, false);
					   	}
					}
				   	
				} else {
					// 检查是否需要显示和显示超阈值的提醒
					boolean hasDailyAlert = getDailyNotAlertThisMonth(currentSim);
					Log.i("NetTrafficUtils", "hasDailyAlert-->"+hasDailyAlert);
					if(!hasDailyAlert) {
						showAlertTodayByNotification(0, type);
					}
				}				
				break;
			}
			default:
				break;
		}
	}
	
	/**
	 * Month packages: type 0 shows a day warning once per day code; type 1 shows an excess alert
	 * once per month when usage passes threshold plus bag, or otherwise a month warning once per
	 * month.
	 */
	private void isAlertShownToday(int type) {
		Log.i("NetTrafficUtils", "isAlertShownToday____type="+type);
		int currentSim = SimManager.getInstance().getDataSim();
				
    	boolean ret = false;
    	SharedPreferences preferences = SettingUtils.getSharedPreferences("HeartyServiceAppData");
		double monthUsed = 0f;
		long monthThreshold = 0;
		boolean isExcess = false;
    	switch(type){
    	case 0:
    		// date code of today, as stored with the last alert
    		Calendar calendar = Calendar.getInstance();
	    	int localYear = calendar.get(Calendar.YEAR);
	    	int localMonth = calendar.get(Calendar.MONTH);
	    	int localDay = calendar.get(Calendar.DAY_OF_MONTH);	
	    	int localCode = localYear*10000 + (localMonth*100) + localDay;
			
			// Key OVERLIMIT_CODE_DAY plus the SIM ID, as written by showAlertTodayByNotification
			// for package type 1.
			if (SettingUtils.getIntSetting(preferences, "overlimit_code_day" + currentSim, 0) == localCode) {
				Log.i("NetTrafficUtils", "STATS_ALARM_TYPE_DAY return");
				return;
			}
			showAlertTodayByNotification(1, type);
			break;
    	case 1:
			monthThreshold = getTrafficMonthThreshold(currentSim);
			double monthRefuelingBag = netSettingDatas.getMonthRefuelingBag(currentSim);
			// The threshold is already 0 when unset, through getTrafficMonthThreshold, before the
			// bag is added and the sum truncated.
			monthThreshold = (long)(monthThreshold + monthRefuelingBag);
			Log.i("NetTrafficUtils", "monthThreshold-->"+monthThreshold);
			monthUsed = getTrafficMonthUsed(currentSim);
			isExcess = monthUsed - monthThreshold > 0;
	    	if(isExcess) {
				// 检查是否需要显示和显示超出的提醒
				ret = getNotAlertThisMonthForExcess(currentSim);//已经显示过就不显示
				Log.i("NetTrafficUtils", "hasAlertForExcess-->"+ret);
				if(!ret) {
					int policy = NetTrafficSettingDatas.getInstance(HeartyServiceApp
										.getDefault()).getNetOverPolicy(currentSim);
			    	if (policy == 102) {
			    		showAlertTodayByDialogForExceed(
			    				1, false);
			    	} else {
			    		showAlertTodayByNotificationForExceed(
			    				1, false);
			    	}
				}
			   	
			} else {
				// 检查是否需要显示和显示超阈值的提醒
				ret = getNotAlertThisMonth(currentSim);
				Log.i("NetTrafficUtils", "hasAlert-->"+ret);
				if(!ret) {
					showAlertTodayByNotification(1, type);
				}
			}
			break;
    	default:
    		break;
    	}
	}
	
	
	/**
	 * No-limit packages, with the same once-per-day and once-per-month rules as isAlertShownToday
	 * and the threshold kept in double.
	 */
	private void isNoLimitAlertShownToday(int type) {
		Log.i("NetTrafficUtils", "isNoLimitAlertShownToday____type="+type);
		int currentSim = SimManager.getInstance().getDataSim();
		SharedPreferences preferences = SettingUtils.getSharedPreferences("HeartyServiceAppData");
		switch(type){
			case 0:
				// date code of today, as stored with the last alert
				Calendar localCalendar1 = Calendar.getInstance();
				int localYear1 = localCalendar1.get(Calendar.YEAR);
				int localMonth1 = localCalendar1.get(Calendar.MONTH);
				int localDay1 = localCalendar1.get(Calendar.DAY_OF_MONTH);
				int localCode1 = localYear1*10000 + (localMonth1*100) + localDay1;
				int initData1 = 0;			
				if(SettingUtils.getIntSetting(preferences,
							"nolimit_overlimit_code_day" + currentSim, initData1) == localCode1){
					Log.i("NetTrafficUtils", "nolimit_overlimit_code_day STATS_ALARM_TYPE_DAY return");
						return;
				}	    	
				showAlertTodayByNotification(2, type);
				break;
			case 1:
				double nolimitMonthThreshold = netSettingDatas.getNolimitThreshold(currentSim);
				double noLimitMonthRefuelingBag = 0;
				noLimitMonthRefuelingBag = netSettingDatas.getNoLimitRefuelingBag(currentSim);
				nolimitMonthThreshold = nolimitMonthThreshold + noLimitMonthRefuelingBag;
				double monthUsed1 = getTrafficMonthUsed(currentSim);
	        	boolean isExcess1 = monthUsed1 - nolimitMonthThreshold > 0;
	        	if(isExcess1)
	        	{
	        		//检查是否需要显示和显示超出的提醒
	        		boolean hasNoLimitAlertForExcess = getNoLimitNotAlertThisMonthForExcess(currentSim);
	        		Log.i("NetTrafficUtils", "hasNoLimitAlertForExcess-->"+hasNoLimitAlertForExcess);
	        		if(!hasNoLimitAlertForExcess)
	        		{
	        			int policy = NetTrafficSettingDatas.getInstance(HeartyServiceApp
										.getDefault()).getNoLimitNetOverPolicy(currentSim);
						if(policy == 102){
							showAlertTodayByDialogForExceed(2, false);
						} else {
							showAlertTodayByNotificationForExceed(2, false);
						}
	        		}      		
	        	}else{
	        		//检查是否需要显示和显示超阈值的提醒
	        		boolean hasNoLimitAlert = getNoLimitNotAlertThisMonth(currentSim);
	        		Log.i("NetTrafficUtils", "hasNoLimitAlert-->"+hasNoLimitAlert);
	        		if(!hasNoLimitAlert)
	        		{
	        			showAlertTodayByNotification(2, type);
	        		}
	        	}
	        	break;
			default:
				break;
		}
    }

	/**
	 * Stored reminder code for the SIM, -1 when never written; setMonthUsedExceed writes it.
	 */
	public static int getMonthUsedExceed(int simId) {
		SharedPreferences preferences = SettingUtils.getSharedPreferences("HeartyServiceAppData");
		return SettingUtils.getIntSetting(preferences, "month_used_exceed" + simId, -1);
	}
	
	public static int getNoLimitMonthUsedExceed(int simId) {
		SharedPreferences preferences = SettingUtils.getSharedPreferences("HeartyServiceAppData");
		return SettingUtils.getIntSetting(preferences, "nolimit_month_used_exceed" + simId, -1);
	}

    /**
     * Preference file for alert codes; every key below gets the SIM ID appended, so slot 1 uses
     * overlimit_code_day1 and single-SIM -1 uses overlimit_code_day-1.
     */
    private static final String PREF_FILE_NAME = "HeartyServiceAppData";

    private static final String DAILY_OVERLIMIT_CODE_MONTH = "daily_overlimit_code_month";
    private static final String DAILY_OVERLIMIT_CODE_DAY = "daily_overlimit_code_day";
    private static final String OVERLIMIT_CODE_MONTH = "overlimit_code_month";
    private static final String OVERLIMIT_CODE_DAY = "overlimit_code_day";

    private static final String NOLIMIT_OVERLIMIT_CODE_MONTH = "nolimit_overlimit_code_month";
    private static final String NOLIMIT_OVERLIMIT_CODE_DAY = "nolimit_overlimit_code_day";

    private static final String NOT_ALERT_THIS_MONTH = "not_alert_this_month";
    private static final String NOLIMIT_NOT_ALERT_THIS_MONTH = "nolimit_not_alert_this_month";

    private static final String DAILY_NOT_ALERT_THIS_MONTH_EXCESS = "daily_not_alert_this_month_excess";
    private static final String DAILY_NOT_ALERT_TODAY_EXCESS = "daily_not_alert_today_excess";
    private static final String NOT_ALERT_THIS_MONTH_EXCESS = "not_alert_this_month_excess";
    private static final String NOT_ALERT_THIS_MONTH_EXCESS_NO_LIMIT = "nolimit_not_alert_this_month_excess";

    private static final String ALERT_PERCENT_MONTH_DATA = "nolimit_month_used_percent";
    private static final String ALERT_PERCENT_MONTH_DATA_HAD_REMIND = "nolimit_month_used_exceed";

    private static final String ALERT_PERCENT_MONTH = "month_used_percent";
    private static final String ALERT_PERCENT_MONTH_HAD_REMIND = "month_used_exceed";


    /**
     * Stores the reminder code under month_used_exceed plus the subscription.
     */
    public static void setMonthUsedExceed(int mSubscription, int mCode){
        SharedPreferences mPreferences = SettingUtils.getSharedPreferences(PREF_FILE_NAME);
        SettingUtils.putIntSetting(mPreferences, ALERT_PERCENT_MONTH_HAD_REMIND + mSubscription, mCode);
    }

    /**
     * No-limit counterpart, under nolimit_month_used_exceed plus the subscription.
     */
    public static void setNoLimitMonthUsedExceed(int mSubscription, int mCode){
        SharedPreferences mPreferences = SettingUtils.getSharedPreferences(PREF_FILE_NAME);
        SettingUtils.putIntSetting(mPreferences, ALERT_PERCENT_MONTH_DATA_HAD_REMIND + mSubscription, mCode);
    }

    /**
     * Alert percentage, 90 when never set; one value shared by all SIMs.
     */
    public static int getMonthUsedPercent(){
        SharedPreferences mPreferences = SettingUtils.getSharedPreferences(PREF_FILE_NAME);
        int alertTime = SettingUtils.getIntSetting(mPreferences, ALERT_PERCENT_MONTH, 90);
        return alertTime;
    }

    /**
     * No-limit alert percentage, also 90 when never set.
     */
    public static int getNoLimitMonthUsedPercent(){
        SharedPreferences mPreferences = SettingUtils.getSharedPreferences(PREF_FILE_NAME);
        int alertTime = SettingUtils.getIntSetting(mPreferences, ALERT_PERCENT_MONTH_DATA, 90);
        return alertTime;
    }

    public static void setMonthUsedPercent(int mCode){
        SharedPreferences mPreferences = SettingUtils.getSharedPreferences(PREF_FILE_NAME);
        SettingUtils.putIntSetting(mPreferences, ALERT_PERCENT_MONTH, mCode);
    }

    public static void setNoLimitMonthUsedPercent(int mCode){
        SharedPreferences mPreferences = SettingUtils.getSharedPreferences(PREF_FILE_NAME);
        SettingUtils.putIntSetting(mPreferences, ALERT_PERCENT_MONTH_DATA, mCode);
    }

    /**
     * Month code is year × 100 + zero-based month, so month index 11 of year Y gives Y × 100 + 11.
     * The default 0 never equals a real code, so a SIM with nothing stored reads as not yet
     * alerted.
     */
    private static boolean getDailyNotAlertThisMonth(int sim)
    {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int featureCode = year * 100 + month;

        SharedPreferences mPreferences = SettingUtils.getSharedPreferences(PREF_FILE_NAME);
        int code = SettingUtils.getIntSetting(mPreferences, DAILY_OVERLIMIT_CODE_MONTH + sim, 0);
        return featureCode == code;
    }

    /**
     * Same month-code test on the month-package warning key.
     */
    private static boolean getNotAlertThisMonth(int sim)
    {

        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int featureCode = year * 100 + month;

        SharedPreferences mPreferences = SettingUtils.getSharedPreferences(PREF_FILE_NAME);
        int code = SettingUtils.getIntSetting(mPreferences, OVERLIMIT_CODE_MONTH + sim, 0);
        return featureCode == code;
    }


    /**
     * Same test on the daily package's month-excess key.
     */
    private static boolean getDailyNotAlertThisMonthForExcess(int sim)
    {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int featureCode = year * 100 + month;
        SharedPreferences mPreferences = SettingUtils.getSharedPreferences(PREF_FILE_NAME);
        int code = SettingUtils.getIntSetting(mPreferences, DAILY_NOT_ALERT_THIS_MONTH_EXCESS + sim, 0);
        return featureCode == code;
    }

    /**
     * Same test on the month package's excess key.
     */
    private static boolean getNotAlertThisMonthForExcess(int sim)
    {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int featureCode = year * 100 + month;
        SharedPreferences mPreferences = SettingUtils.getSharedPreferences(PREF_FILE_NAME);
        int code = SettingUtils.getIntSetting(mPreferences, NOT_ALERT_THIS_MONTH_EXCESS + sim, 0);
        return featureCode == code;
    }

    /**
     * Same test on the no-limit excess key.
     */
    private static boolean getNoLimitNotAlertThisMonthForExcess(int sim) {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int featureCode = year * 100 + month;

        SharedPreferences mPreferences = SettingUtils.getSharedPreferences(PREF_FILE_NAME);
        int code = SettingUtils.getIntSetting(mPreferences, NOT_ALERT_THIS_MONTH_EXCESS_NO_LIMIT + sim, 0);
        return featureCode == code;
    }

    /**
     * Same test on the no-limit warning key.
     */
    private static boolean getNoLimitNotAlertThisMonth(int sim) {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int featureCode = year * 100 + month;

        SharedPreferences mPreferences = SettingUtils.getSharedPreferences(PREF_FILE_NAME);
        int code = SettingUtils.getIntSetting(mPreferences, NOLIMIT_OVERLIMIT_CODE_MONTH + sim, 0);
        return featureCode == code;
    }

    /**
     * Opens the over-limit activity as a new task, clearing any above it, with the SIM ID on
     * multi-SIM devices and ALERT_TYPE 0 for a day alert, then stores the matching suppression
     * code. The keys match those written by showAlertTodayByNotificationForExceed, so either route
     * suppresses both for the rest of the day or month.
     */
    private void showAlertTodayByDialogForExceed(int alert_type, boolean isDay) {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int featureCode = year * 100 + month;
        int currentSim = SimManager.getInstance().getDataSim();
        SharedPreferences mPreferences = SettingUtils.getSharedPreferences(PREF_FILE_NAME);

        Intent mIntent = new Intent(mContext, OverLimitMonthAlertActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (SimManager.getInstance().isMultiSim()) {
            mIntent.putExtra("msim_id", currentSim);
        }

        if (isDay) {
            mIntent.putExtra("ALERT_TYPE", 0);
        }
        mContext.startActivity(mIntent);

        switch (alert_type) {
        // Alert type 0 is the daily package: a day excess stores today's code, a month excess the
        // month code.
        case 0:
            if (isDay) {
                Calendar localCalendarDay = Calendar.getInstance();
                int year_day = localCalendarDay.get(Calendar.YEAR);
                int month_day = localCalendarDay.get(Calendar.MONTH);
                int day_day = localCalendarDay.get(Calendar.DAY_OF_MONTH);
                int k_day = year_day * 10000 + month_day * 100 + day_day;
                SettingUtils.putIntSetting(mPreferences, DAILY_NOT_ALERT_TODAY_EXCESS + currentSim, k_day);
            } else {
                SettingUtils.putIntSetting(mPreferences, DAILY_NOT_ALERT_THIS_MONTH_EXCESS + currentSim, featureCode);
            }
            break;
        case 1:
            SettingUtils.putIntSetting(mPreferences, NOT_ALERT_THIS_MONTH_EXCESS + currentSim, featureCode);
            break;
        case 2:
            SettingUtils.putIntSetting(mPreferences, NOT_ALERT_THIS_MONTH_EXCESS_NO_LIMIT + currentSim, featureCode);
            break;
        default:
            break;
        }
    }

    /**
     * Posts the warning notification for type 0 (day) or 1 (month) and stores today's or this
     * month's code under the key for the package type, which the check methods compare against.
     */
    private void showAlertTodayByNotification(int selectPackageType, int type)
    {
        Log.i(TAG, "showAlertToday___type=" + type);
        String sim0Name = "";
        String sim1Name = "";
        int currentSim = SimManager.getInstance().getDataSim();
        PendingIntent pi = null;

        SharedPreferences mPreferences = SettingUtils.getSharedPreferences(PREF_FILE_NAME);

        switch (type)
        {
            case 0:
                Calendar calendar = Calendar.getInstance();
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH);
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                int featureCode = year * 10000 + month * 100 + day;
                pi = PendingIntent.getActivity(
                        HeartyServiceApp.getDefault(), 0,
                        new Intent(HeartyServiceApp.getDefault(), NetTrafficActivity.class),
                        PendingIntent.FLAG_UPDATE_CURRENT);
                try {
                    sim0Name = HeartyServiceApp.getDefault().getString(R.string.sim0_title);
                    sim1Name = HeartyServiceApp.getDefault().getString(R.string.sim1_title);
                    // The notification names the data SIM: the second SIM's title for slot 1 and
                    // above, and no name on single-SIM devices.
                    if (currentSim > 0) {
                        sim0Name = sim1Name;
                    }
                    if (!SimManager.getInstance().isMultiSim()) {
                        sim0Name = "";
                    }
                    HSNotificationManager.getInstance().sendNotification(
                            HSNotificationManager.TYPE_NET_TRAFFIC_DAY_WARN,
                            HeartyServiceApp.getDefault().getString(R.string.day_data_warn),
                            HeartyServiceApp.getDefault().getString(R.string.data_warn_day_notify_message, sim0Name),
                            pi);
                } catch (NoSuchMethodError localNoSuchMethodError) {
                }

                // The code is stored even when sending threw NoSuchMethodError, since that catch
                // falls through.
                switch (selectPackageType) {
                case 0:
                    SettingUtils.putIntSetting(mPreferences, DAILY_OVERLIMIT_CODE_DAY + currentSim, featureCode);
                    break;
                case 1:
                    SettingUtils.putIntSetting(mPreferences, OVERLIMIT_CODE_DAY + currentSim, featureCode);
                    break;
                case 2:
                    SettingUtils.putIntSetting(mPreferences, NOLIMIT_OVERLIMIT_CODE_DAY + currentSim, featureCode);
                    break;
                default:
                    break;
                }
                break;
            case 1:

                Calendar localCalendar2 = Calendar.getInstance();
                int year2 = localCalendar2.get(Calendar.YEAR);
                int month2 = localCalendar2.get(Calendar.MONTH);
                int featureCode2 = year2 * 100 + month2;
                pi = PendingIntent.getActivity(
                        HeartyServiceApp.getDefault(), 0,
                        new Intent(HeartyServiceApp.getDefault(), NetTrafficActivity.class),
                        PendingIntent.FLAG_UPDATE_CURRENT);
                try {
                    sim0Name = HeartyServiceApp.getDefault().getString(R.string.sim0_title);
                    sim1Name = HeartyServiceApp.getDefault().getString(R.string.sim1_title);
                    if (currentSim > 0) {
                        sim0Name = sim1Name;
                    }
                    if (!SimManager.getInstance().isMultiSim()) {
                        sim0Name = "";
                    }
                    HSNotificationManager.getInstance().sendNotification(
                            HSNotificationManager.TYPE_NET_TRAFFIC_DAY_WARN,
                            HeartyServiceApp.getDefault().getString(R.string.month_data_warn),
                            HeartyServiceApp.getDefault().getString(R.string.data_warn_month_notify_message, sim0Name),
                            pi);
                } catch (NoSuchMethodError localNoSuchMethodError2) {
                    localNoSuchMethodError2.printStackTrace();
                }
                switch (selectPackageType) {
                case 0:
                    SettingUtils.putIntSetting(mPreferences, DAILY_OVERLIMIT_CODE_MONTH + currentSim, featureCode2);
                    break;
                case 1:
                    SettingUtils.putIntSetting(mPreferences, OVERLIMIT_CODE_MONTH + currentSim, featureCode2);
                    break;
                case 2:
                    SettingUtils.putIntSetting(mPreferences, NOLIMIT_OVERLIMIT_CODE_MONTH + currentSim, featureCode2);
                    break;
                default:
                    break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Notification form of the excess alert, with the same SIM naming and the same suppression
     * keys as the dialog form.
     */
    private void showAlertTodayByNotificationForExceed(int alert_type, boolean isDay) {
        String sim0Name = "";
        String sim1Name = "";
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int featureCode = year * 100 + month;
        int currentSim = SimManager.getInstance().getDataSim();
        SharedPreferences mPreferences = SettingUtils.getSharedPreferences(PREF_FILE_NAME);

        PendingIntent pi = PendingIntent.getActivity(
                HeartyServiceApp.getDefault(), 0,
                new Intent(HeartyServiceApp.getDefault(), NetTrafficActivity.class),
                PendingIntent.FLAG_UPDATE_CURRENT);
        try {
            sim0Name = HeartyServiceApp.getDefault().getString(R.string.sim0_title);
            sim1Name = HeartyServiceApp.getDefault().getString(R.string.sim1_title);
            if (currentSim > 0) {
                sim0Name = sim1Name;
            }
            if (!SimManager.getInstance().isMultiSim()) {
                sim0Name = "";
            }
            if (isDay) {
                HSNotificationManager.getInstance().sendNotification(
                        HSNotificationManager.TYPE_NET_TRAFFIC_DAY_WARN,
                        HeartyServiceApp.getDefault().getString(R.string.day_data_exceed_warn),
                        HeartyServiceApp.getDefault().getString(R.string.data_warn_day_exceed_notify_message, sim0Name),
                        pi);
            } else {
                HSNotificationManager.getInstance().sendNotification(
                        HSNotificationManager.TYPE_NET_TRAFFIC_DAY_WARN,
                        HeartyServiceApp.getDefault().getString(R.string.month_data_exceed_warn),
                        HeartyServiceApp.getDefault().getString(R.string.data_warn_month_exceed_notify_message, sim0Name),
                        pi);
            }
        } catch (NoSuchMethodError localNoSuchMethodError) {
            localNoSuchMethodError.printStackTrace();
        }
        switch (alert_type) {
        case 0:

            if (isDay) {
                Calendar localCalendarDay = Calendar.getInstance();
                int year_day = localCalendarDay.get(Calendar.YEAR);
                int month_day = localCalendarDay.get(Calendar.MONTH);
                int day_day = localCalendarDay.get(Calendar.DAY_OF_MONTH);
                int k_day = year_day * 10000 + month_day * 100 + day_day;
                SettingUtils.putIntSetting(mPreferences, DAILY_NOT_ALERT_TODAY_EXCESS + currentSim, k_day);
            } else {
                SettingUtils.putIntSetting(mPreferences, DAILY_NOT_ALERT_THIS_MONTH_EXCESS + currentSim, featureCode);
            }
            break;
        case 1:
            SettingUtils.putIntSetting(mPreferences, NOT_ALERT_THIS_MONTH_EXCESS + currentSim, featureCode);
            break;
        case 2:
            SettingUtils.putIntSetting(mPreferences, NOT_ALERT_THIS_MONTH_EXCESS_NO_LIMIT + currentSim, featureCode);
            break;
        default:
            break;
        }
    }

    /**
     * Runs on the main thread from mHandler, adjusting the data SIM's traffic only when some SIM
     * is ready.
     */
    private static void autoNetTrafficAdjust() {
        int mCurrentSim = SimManager.getInstance().getDataSim();
        if (SimManager.getInstance().hasSimReady()) {
            TrafficAdjustUtils.adjustTraffic(mCurrentSim, mContext, false);
        }
    }

    /**
     * Same value as SHOW_SECURITY_TEST_MSG, so this message makes mHandler start the security-test
     * activity.
     */
    private static final int MESSAGE_NET_TRAFFIC_SECURITY_TEST = 1;

    /**
     * Posts the launch to the main thread 100 ms later.
     */
    public static void showSecurityTestDialog() {
        Message msg = mHandler.obtainMessage(MESSAGE_NET_TRAFFIC_SECURITY_TEST);
        mHandler.sendMessageDelayed(msg, 100);
    }

    /**
     * please call in caller thread
     */
    public static void showSecurityTestDialog(Context context) {
        SecurityTestHintDialog testDialog = new SecurityTestHintDialog(context);
        testDialog.show();
    }

    /**
     * Reads any Settings.System string by the key given; null when absent.
     */
    public static String getSimNameStr(Context context, String simName){
        String SimNameStr = Settings.System.getString(context.getContentResolver(),
                simName);
        return SimNameStr;
    }
    private static final String INSTALL_TIME = "install_time";
    /**
     * Returns the stored install time, -1 when absent. On a first call after the fixed cutoff the
     * current time is stored but -1 is still returned, so the stored value shows from the next
     * call. A stored time older than the earlier fixed floor is reset to -1.
     */
    public static long getInstallTime(){
        SharedPreferences mPreferences = SettingUtils.getSharedPreferences(PREF_FILE_NAME);
        long time = mPreferences.getLong(INSTALL_TIME, -1);

        if(time == -1){
            Calendar c = Calendar.getInstance();
            long curTime = c.getTimeInMillis();
            c.set(Calendar.YEAR, 2015);
            c.set(Calendar.MONTH, Calendar.FEBRUARY);
            c.set(Calendar.DAY_OF_MONTH, 1);
            long minTime = c.getTimeInMillis();
             // if curTime > 2015.2.1, setInstallTime
            if(curTime > minTime){
                setInstallTime(curTime);
            }
        }else{
            Calendar c = Calendar.getInstance();
            c.set(Calendar.YEAR, 2014);
            c.set(Calendar.MONTH, Calendar.AUGUST);
            c.set(Calendar.DAY_OF_MONTH, 5);
            long minTime = c.getTimeInMillis();
            if(time < minTime){
                time = -1;
                setInstallTime(time);
            }
        }
        return time;
    }

    /**
     * Writes only -1 or times after the fixed floor; any other value is dropped without notice.
     */
    private static void setInstallTime(long time){
        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, 2014);
        c.set(Calendar.MONTH, Calendar.AUGUST);
        c.set(Calendar.DAY_OF_MONTH, 5);
        long minTime = c.getTimeInMillis();
        if(time == -1 || time > minTime){
            SharedPreferences mPreferences = SettingUtils.getSharedPreferences(PREF_FILE_NAME);
            SharedPreferences.Editor edit = mPreferences.edit();
            edit.putLong(INSTALL_TIME, time);
            edit.commit();
        }
    }

    /**
     * True when the recorded exceed time lies in the current month-package cycle, strictly after
     * its start and before the end given by the calendar helper. An empty record means not
     * exceeded, and a record from an earlier cycle no longer counts, so isOffPeekDate can turn
     * true again in a new cycle.
     */
    public boolean isOffPeekDataExceeded(int subscription) {
        boolean result = false;
        String time = NetTrafficSettingDatas.getInstance(HeartyServiceApp.getDefault()).getOffPeekDataExceededTime(subscription);
        Log.i("NetTrafficUtils", "isOffPeekDataExceeded_____subscription=" + subscription+ "___time="+time+"___ProcessType="+HeartyServiceApp.getProcessType());
        if (!TextUtils.isEmpty(time)) {
            Calendar dateStart = TimeUtils.getCalendarOfCurrentMonth();
            int accountDay = NetTrafficSettings.getCorrectionConfigClosingDay(subscription);
            if (-1 == accountDay) {
                accountDay = 1;
            }
            dateStart.set(Calendar.DAY_OF_MONTH, accountDay);
            dateStart.set(Calendar.HOUR_OF_DAY, 0);
            dateStart.set(Calendar.MINUTE, 0);
            dateStart.set(Calendar.SECOND, 0);
            Date today = TimeUtils.getDay();
            Calendar dateEnd = TimeUtils.getCalendarOfCurrentMonth();
            if (today.before(dateStart.getTime())) {
                dateStart.add(Calendar.MONTH, -1);
                dateStart.set(Calendar.DAY_OF_MONTH, accountDay);
            }
            // The record is the millisecond time string written by updateOffPeekDataUse.
            if ((dateStart.getTimeInMillis() < Long.valueOf(time)) && (Long.valueOf(time) < dateEnd.getTimeInMillis())) {
                result = true;
            }
        }
        return result;

    }

    /**
     * On a background thread, for the data SIM or -1: while the off-peak allowance is not recorded
     * as used, sums this cycle's off-peak MB and, above the threshold, records the current time
     * and posts a notification; isOffPeekDate is false from then until the next cycle.
     */
    public void updateOffPeekDataUse() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "updateOffPeekDataUse");
                final SimManager simManager = SimManager.getInstance();
                int subscription = -1;
                if(simManager.isMultiSim()){
                    subscription = simManager.getDataSim();
                }
                if (!isOffPeekDataExceeded(subscription)) {
                    Log.i(TAG, "updateOffPeekDataUse_____OffPeekData is not Exceeded");
                    // if Off Peek Data is not Exceeded, update it.
                    int limit = NetTrafficSettingDatas.getInstance(HeartyServiceApp.getDefault())
                            .getOffPeekDataThreshold(subscription);
                    double offPeek = getTrafficMonthOffPeekHoursUsed(subscription);
                    Log.i(TAG, "updateOffPeekDataUse limit="+limit+"___offPeek="+offPeek);
                    // Example: threshold 500 with 512.3 MB used off-peak records the exceed;
                    // exactly 500.0 does not.
                    if (offPeek > limit) {
                        // if Off Peek Data is Exceeded, save Exceeded Time and
                        // notify user
                        NetTrafficSettingDatas.getInstance(HeartyServiceApp.getDefault())
                                .setOffPeekDataExceededTime(subscription,String.valueOf(System.currentTimeMillis()));
                        String title = HeartyServiceApp.getDefault().getResources()
                                .getString(R.string.net_traffic_no_off_peek_data);
                        String message = HeartyServiceApp.getDefault().getResources()
                                .getString(R.string.net_traffic_use_regular_data);
                        HSNotificationManager.getInstance().sendNotification(
                                HSNotificationManager.TYPE_NET_TRAFFIC_OFF_PEEK_WARN, title, message);
                    }
                }
            }
        }).start();
    }

    /**
     * update Off Peek Data Used of the given subscription
     */
    public void updateOffPeekDataUse(final int subscription) {
        // Same update for a given subscription, without the notification.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (!isOffPeekDataExceeded(subscription)) {
                    // if Off Peek Data is not Exceeded, update it.
                    int limit = NetTrafficSettingDatas.getInstance(HeartyServiceApp.getDefault())
                            .getOffPeekDataThreshold(subscription);
                    double offPeek = getTrafficMonthOffPeekHoursUsed(subscription);
                    if (offPeek > limit) {
                        // if Off Peek Data is Exceeded, save Exceeded Time
                        NetTrafficSettingDatas.getInstance(HeartyServiceApp.getDefault())
                                .setOffPeekDataExceededTime(subscription,String.valueOf(System.currentTimeMillis()));
                    }
                }
            }
        }).start();
    }

    /**
     * Update Regular Traffic which are Used.
     */
    public void updateRegularDataUse() {
        // Stores the regular-hours cycle, today and week totals as strings for the data SIM or -1;
        // getTrafficMonthUsed, getTrafficTodayUsed and getTrafficWeekUsed return these in place of
        // live counters.
        Log.i(TAG, "updateRegularDataUse");
        new Thread(new Runnable() {

            @Override
            public void run() {
                final SimManager simManager = SimManager.getInstance();
                int subscription = -1;
                if(simManager.isMultiSim()){
                    subscription = simManager.getDataSim();
                }
                int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
                NetTrafficSettingDatas.getInstance(HeartyServiceApp.getDefault()).setRegularMonthDataUse(subscription,
                        String.valueOf(getTrafficMonthRegularHoursUsed(subscription)));
                NetTrafficSettingDatas.getInstance(HeartyServiceApp.getDefault()).setRegularDayDataUse(subscription,
                        String.valueOf(getTrafficDayRegularHoursUsed(subscription, day)));
                NetTrafficSettingDatas.getInstance(HeartyServiceApp.getDefault()).setRegularWeekDataUse(subscription,
                        String.valueOf(getTrafficWeekRegularHoursUsed(subscription)));
            }
        }).start();
    }


    /**
     * update Month Data,Day Data,week Data
     */
    public void updateRegularDataUse(final int subscription) {
        // Same update for a given subscription.
        Log.i(TAG, "updateRegularDataUse(final int subscription)");
        new Thread(new Runnable() {
            @Override
            public void run() {
                int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
                NetTrafficSettingDatas.getInstance(HeartyServiceApp.getDefault()).setRegularMonthDataUse(subscription,
                        String.valueOf(getTrafficMonthRegularHoursUsed(subscription)));
                NetTrafficSettingDatas.getInstance(HeartyServiceApp.getDefault()).setRegularDayDataUse(subscription,
                        String.valueOf(getTrafficDayRegularHoursUsed(subscription, day)));
                NetTrafficSettingDatas.getInstance(HeartyServiceApp.getDefault()).setRegularWeekDataUse(subscription,
                        String.valueOf(getTrafficWeekRegularHoursUsed(subscription)));
            }
        }).start();
    }

    /**
     * No-limit packages always count as set; day packages need a positive daily traffic value for
     * their card type and month packages a positive month threshold; any other type returns false.
     */
    private boolean needToUpdateNetworkState(int mCurrentSim) {
        boolean needUpdate = true;
        int packageType = netSettingDatas.getPackageType(mCurrentSim);
        double thresold = 0;
        switch (packageType) {
            case 0:
                int type = netSettingDatas.getPackageCardType(mCurrentSim);
                thresold = netSettingDatas.getDailyTrafficNet(mCurrentSim, type);
                break;
            case 1:
                thresold = netSettingDatas.getMonthThreshold(mCurrentSim);
                break;
            case 2:
                return needUpdate;
            default:
                break;
        }
        if (thresold > 0) {
            needUpdate = true;
        } else {
            needUpdate = false;
        }
        return needUpdate;
    }

    /**
     * Writes the month under all three modes; each key joins NOT_ALERT_THIS_MONTH, the
     * subscription and the mode, so subscription 0 and mode 1 give not_alert_this_month01.
     */
    public static void setNotAlertThisMonth(int subscription, int month){
        setNotAlertThisMonth(subscription, month, NOT_ALERT_THIS_MONTH_REMENDER);
        setNotAlertThisMonth(subscription, month, NOT_ALERT_THIS_MONTH_TURN_OFF);
        setNotAlertThisMonth(subscription, month, NOT_ALERT_THIS_MONTH_EXCEED);
    }

    public static void setNotAlertThisMonth(int subscription, int month, int mode){
        SharedPreferences mPreferences = SettingUtils.getSharedPreferences(PREF_FILE_NAME);
        SharedPreferences.Editor edit = mPreferences.edit();
        edit.putInt(NOT_ALERT_THIS_MONTH + subscription + mode, month);
        edit.commit();
    }

    /**
     * Key joins the no-limit prefix, the subscription and the type the same way.
     */
    public static void setNoLimitNotAlertThisMonth(int subscription, int month, int type){
        SharedPreferences mPreferences = SettingUtils.getSharedPreferences(PREF_FILE_NAME);
        SharedPreferences.Editor edit = mPreferences.edit();
        edit.putInt(NOLIMIT_NOT_ALERT_THIS_MONTH + subscription + type, month);
        edit.commit();
    }

    /**
     * Key is the package name with the type appended, in the main preference file; false when
     * absent.
     */
    public static boolean getNetDeniedNotRemind(String packageName, int type){
        SharedPreferences mPreferences = SettingUtils.getSharedPreferences(PREF_FILE_NAME);
        String key = packageName+type;
        boolean result = mPreferences.getBoolean(key, false);
        Log.i(TAG, "getNetDeniedNotRemind____packageName=" + packageName + "___type="
                + type + "___result="+result);
        return result;
    }

	public static void setNetDeniedNotRemind(String packageName, int type, boolean state) {
		SharedPreferences sp = SettingUtils
				.getSharedPreferences("HeartyServiceAppData");
		SharedPreferences.Editor editor = sp.edit();
		String key = packageName + type;
		editor.putBoolean(key, state);
		editor.commit();
	}

	/**
	 * On each foreground change: a once-allowance held by the app just left is renewed to now for
	 * the current network, and when the top app is the launcher package every allowance older than
	 * 30 minutes is removed and passed back to NetTrafficContoler with true. Entries for packages
	 * no longer installed are removed without that call.
	 */
	public static synchronized void handleNetAllowOnceApps(String topPackageName, String mLastResumedPkg){
		Log.i("NetTrafficUtils", "handleNetAllowOnceApps____mLastResumedPkg=" + mLastResumedPkg+"___topPackageName="+topPackageName);
		// A null package for the app just left skips the renewal but not the launcher sweep.
		if(mLastResumedPkg!=null){
			boolean isWifiOn = false;
	        boolean isMobileDataOn = false;
	        int netState = NetworkUtil.getNetworkState(mContext);
	        Log.i("NetTrafficUtils", "netState=" + netState);
	        // 1: wifi, 0: no network, anything else: mobile data
	        if (netState == 1) {
	            isWifiOn = true;
	        } else if (netState != 0) {
	            isMobileDataOn = true;
	        }
	        
	        if(isWifiOn){
				boolean isAllow = containsNetAllowOnce(mLastResumedPkg, 1);	
				if(isAllow){
					setNetAllowOnce(mLastResumedPkg, 1, System.currentTimeMillis());
				}
			}else if(isMobileDataOn){
				boolean isAllow = containsNetAllowOnce(mLastResumedPkg, 0);	
				if(isAllow){
					setNetAllowOnce(mLastResumedPkg, 0, System.currentTimeMillis());
				}
			}
		}
        
        if ("com.talletia.mifavor.launcher".equals(topPackageName)) {		
			SharedPreferences sp = SettingUtils.getSharedPreferences("ONCE_ALLOW_APP_NET_PERMISSION_PREFERENCE");
			Map<String, ?> allValues = sp.getAll();
			if(allValues!=null&&allValues.size()>0){
				Set<String> keys = allValues.keySet();
				for (String key : keys) {
					// key layout: "once_" + packageName + type (single digit)
					String packageName = key.substring((key.indexOf("_")+1), (key.length()-1));
					// Example: once_com.example.app1 parses to package com.example.app and type 1;
					// indexOf finds the underscore after once, so underscores inside package names
					// do not break parsing.
					int type = Integer.valueOf(""+key.charAt(key.length()-1));
					long currentTime = System.currentTimeMillis();
					// Values are written by setNetAllowOnce as longs, which this cast expects.
					long time = (long)allValues.get(key);
					if((currentTime-time)>(30*60*1000)){
						removeNetAllowOnce(packageName, type);
						PackageInfo pi = InstalledPackages.getPackageInfo(packageName);
						if(pi == null){
							continue;
						}
						if(type==1){
							NetTrafficContoler.getInstance().allowWifiInternetPermissonOnce(mContext, pi.applicationInfo.uid, true);
						}else{
							NetTrafficContoler.getInstance().allowAppInternetPermissonOnce(mContext, pi.applicationInfo.uid, true);
						}
		    		}
				}
		    }
		}
	}
	
	/**
	 * Whether the top app may use the current network under a once-allowance: within 30 minutes of
	 * its stored time it may. Past that, coming from the launcher revokes the allowance through
	 * NetTrafficContoler, and coming from anywhere else renews it to now and allows it. Apps
	 * without an allowance, and no network at all, give false.
	 */
	public static synchronized boolean isNetAllowOnceState(String topPackageName, String mLastResumedPkg){
		boolean result = false;
		Log.i("NetTrafficUtils", "isNetAllowOnceState___topPackageName=" + topPackageName+"___mLastResumedPkg="+mLastResumedPkg);
		boolean isWifiOn = false;
        boolean isMobileDataOn = false;
        int netState = NetworkUtil.getNetworkState(mContext);
        Log.i("NetTrafficUtils", "netState=" + netState);
        if (netState == 1) {
            isWifiOn = true;
        } else if (netState != 0) {
            isMobileDataOn = true;
        }
        
        if(isWifiOn){
        	boolean isAllow = containsNetAllowOnce(topPackageName, 1);			
			if(isAllow){
				long currentTime = System.currentTimeMillis();
				long time = getNetAllowOnce(topPackageName, 1);
				// Strictly under 1,800,000 ms is still valid; exactly 30 minutes falls to the
				// expiry branch.
				if((currentTime-time)<(30*60*1000)){
					result = true;	
				}else{
					if ("com.talletia.mifavor.launcher".equals(mLastResumedPkg)) {
						removeNetAllowOnce(topPackageName, 1);
						PackageInfo pi = InstalledPackages.getPackageInfo(topPackageName);
						NetTrafficContoler.getInstance().allowWifiInternetPermissonOnce(mContext, pi.applicationInfo.uid, true);
					}else{
						setNetAllowOnce(topPackageName, 1, System.currentTimeMillis());
						result = true;	
					}
				}
			}
        }else if(isMobileDataOn){
        	boolean isAllow = containsNetAllowOnce(topPackageName, 0);	
			if(isAllow){
				long currentTime = System.currentTimeMillis();
				long time = getNetAllowOnce(topPackageName, 0);
				if((currentTime-time)<(30*60*1000)){
					result = true;	
				}else{
					if ("com.talletia.mifavor.launcher".equals(mLastResumedPkg)) {
						removeNetAllowOnce(topPackageName, 0);
						PackageInfo pi = InstalledPackages.getPackageInfo(topPackageName);
						NetTrafficContoler.getInstance().allowAppInternetPermissonOnce(mContext, pi.applicationInfo.uid, true);
					}else{
						setNetAllowOnce(topPackageName, 0, System.currentTimeMillis());
						result = true;	
					}
				}
			}
        }
		Log.i("NetTrafficUtils", "isNetAllowOnceState___result=" + result);
        return result;     
	}
	
	/**
	 * Key is once_ plus package plus type, for example once_com.example.app0 for mobile data.
	 */
	public static boolean containsNetAllowOnce(String packageName, int type) {
		SharedPreferences sp = SettingUtils
				.getSharedPreferences("ONCE_ALLOW_APP_NET_PERMISSION_PREFERENCE");
		String key = "once_"+packageName+type;
		Log.i("NetTrafficUtils", "containsNetAllowOnce____packageName=" + packageName + "___type=" + type + "___"+sp.contains(key));
		return sp.contains(key);
	}
	
	/**
	 * -1 when no allowance is stored.
	 */
	public static long getNetAllowOnce(String packageName, int type) {
		SharedPreferences sp = SettingUtils
				.getSharedPreferences("ONCE_ALLOW_APP_NET_PERMISSION_PREFERENCE");
		String key = "once_"+packageName+type;
		long time = sp.getLong(key, -1);
		Log.i("NetTrafficUtils", "getNetAllowOnce____packageName=" + packageName + "___type=" + type);
		return time;
	}
	
	public static synchronized void setNetAllowOnce(String packageName,int type,long time) {
		SharedPreferences sp = SettingUtils
				.getSharedPreferences("ONCE_ALLOW_APP_NET_PERMISSION_PREFERENCE");
		SharedPreferences.Editor editor = sp.edit();
		String key = "once_"+packageName+type;
		Log.i("NetTrafficUtils", "setNetAllowOnce____packageName=" + packageName + "___type=" + type+"___time="+time);
		editor.putLong(key, time);
		editor.commit();
	}
	
	public static synchronized void removeNetAllowOnce(String packageName,int type) {
		SharedPreferences sp = SettingUtils
				.getSharedPreferences("ONCE_ALLOW_APP_NET_PERMISSION_PREFERENCE");
		SharedPreferences.Editor editor = sp.edit();
		String key = "once_"+packageName+type;
		Log.i("NetTrafficUtils", "removeNetAllowOnce____packageName=" + packageName + "___type=" + type);
		editor.remove(key);
		editor.commit();
	}
	
	/**
	 * Drops every once-allowance at once, without calling NetTrafficContoler.
	 */
	public static synchronized void clearNetAllowOnce() {
		Log.i("NetTrafficUtils", "clearNetAllowOnce");
		SharedPreferences sp = SettingUtils
				.getSharedPreferences("ONCE_ALLOW_APP_NET_PERMISSION_PREFERENCE");
		SharedPreferences.Editor editor = sp.edit();
		editor.clear();
		editor.commit();
	}
	
	/**
	 * Sweeps allowances: those older than 30 minutes are removed, and live ones for installed
	 * packages are passed to NetTrafficContoler with false, where the sweeps above pass true.
	 */
	public static synchronized void initNetAllowOnce(){
		Log.i("NetTrafficUtils", "initNetAllowOnce");
		SharedPreferences sp = SettingUtils.getSharedPreferences("ONCE_ALLOW_APP_NET_PERMISSION_PREFERENCE");
		Map<String, ?> allValues = sp.getAll();
		if(allValues!=null&&allValues.size()>0){
			Set<String> keys = allValues.keySet();
			for (String key : keys) {
				String packageName = key.substring((key.indexOf("_")+1), (key.length()-1));
				int type = Integer.valueOf(""+key.charAt(key.length()-1));
				long currentTime = System.currentTimeMillis();
				long time = (long)allValues.get(key);
				if((currentTime-time)>(30*60*1000)){
					removeNetAllowOnce(packageName, type);
	    		}else{
	    			PackageInfo pi = InstalledPackages.getPackageInfo(packageName);
	    			if(pi == null){
	    				continue;
	    			}
	    			if(type==1){
	    				NetTrafficContoler.getInstance().allowWifiInternetPermissonOnce(mContext, pi.applicationInfo.uid, false);
	    			}else{
	    				NetTrafficContoler.getInstance().allowAppInternetPermissonOnce(mContext, pi.applicationInfo.uid, false);
	    			}
	    		}
			}
	    }
	}
	
	/**
	 * Uses a separate preference file named settings.
	 */
	public static void setSetting(String key, int value){
        SharedPreferences sp = SettingUtils.getSharedPreferences("settings");
        sp.edit().putInt(key, value).commit();
    }
	
	public static int getSetting(String key, int valueDefault){
        SharedPreferences sp = SettingUtils.getSharedPreferences("settings");
        return sp.getInt(key, valueDefault);
    }
	
	/**
	 * Starts the floating window service at startup under the project check when both floater and
	 * monitoring are on.
	 */
	public static void initFloater() {
		if (PortFunction.isP845A02Project()){
			Context context = HeartyServiceApp.getDefault();
			NetTrafficSettingDatas netSettingDatas = NetTrafficSettingDatas.getInstance(context);
			Log.i("NetTrafficUtils", "initFloater____FloaterOpen="+netSettingDatas.getFloaterOpen()+"___TrafficMonitor="+netSettingDatas.getTrafficMonitor());
			if (netSettingDatas.getFloaterOpen() && netSettingDatas.getTrafficMonitor()) {
				Intent i = new Intent(HeartyServiceApp.getDefault(), BackgroundService.class);
				HeartyServiceApp.getDefault().startService(i);
			}
		}
	}
	
	/**
	 * Asks the correction engine for the SIM's current item with argument 2, falling back to
	 * resolving the operator code when it has none.
	 */
	public static CodeNameItem getCorrectionCarrier(int sim){
		TrafficCorrectionAPI mTC = EngineInterface.getInstance().getTrafficCorrection();
		CodeNameItem item = mTC.getCurCodeNameItem(sim, 2);
		if(item == null){
			item = getCarrier(sim);
		}
		return item;
	}
	
	/**
	 * Operator codes found in mSimType become the fixed keyword for their carrier constant before
	 * the engine lookup; other codes go to the engine as they are, and an empty code returns null.
	 */
	public static CodeNameItem getCarrier(int sim){
		CodeNameItem item = null;
		String carrierCode = getCarrierCode(sim);
		Log.i("NetTrafficUtils", "getCarrier_____carrierCode="+carrierCode);
		if (!TextUtils.isEmpty(carrierCode)) {
            if (mSimType.get(carrierCode) != null) {
                if(mSimType.get(carrierCode) == 1){
                	carrierCode = "UNICOM";
                }else if(mSimType.get(carrierCode) == 0){
                	carrierCode = "CMCC";
                }else if(mSimType.get(carrierCode) == 2){
                	carrierCode = "TELECOM";
                }
            }
            TrafficCorrectionAPI mTC = EngineInterface.getInstance().getTrafficCorrection();
            item = mTC.checkItemCode(2, carrierCode, "");
        }
		return item;
	}
	
	public static CodeNameItem getCarrierByCode(String carrierCode){
		CodeNameItem item = null;
		Log.i("NetTrafficUtils", "getCarrierByCode_____carrierCode="+carrierCode);
		if (!TextUtils.isEmpty(carrierCode)) {
            TrafficCorrectionAPI mTC = EngineInterface.getInstance().getTrafficCorrection();
            item = mTC.checkItemCode(2, carrierCode, "");
        }
		return item;
	}
	
	/**
	 * Empty string when the engine has no item for the code.
	 */
	public static String getCarrierNameByCode(String carrierCode){
		String result = "";
		CodeNameItem item = getCarrierByCode(carrierCode);
		if (item != null) {
			result = item.mName;
		}
		return result;
	}
	
	/**
	 * -1 reads the default TelephonyManager operator; any other value asks SimManager for that
	 * slot.
	 */
	public static String getCarrierCode(int sim){
		String carrierCode = "";
		if (sim == -1) {
			TelephonyManager telephonyManager = (TelephonyManager) mContext
					.getSystemService(Context.TELEPHONY_SERVICE);
			carrierCode = telephonyManager.getSimOperator();
		} else {
			SimManager simManager = SimManager.getInstance();
			carrierCode = simManager.getSimOperator(sim);
		}
		return carrierCode;
	}
	
	/**
	 * Codes in mSimType take the engine-based name; others are looked up through
	 * SubscriptionManager, and lookup failures leave the name empty before the localization step.
	 */
	public static String getCarrierName(int sim) {
		String carrierName = "";
		String carrierCode = getCarrierCode(sim);
		if(mSimType.containsKey(carrierCode)){
			carrierName = getCarrierNameOld(sim);
		}
		else{
			SubscriptionManager sbmg = SubscriptionManager.from(mContext);
			if(sbmg == null){
				carrierName = getCarrierNameForLanguages(carrierName);
				return carrierName;
			}
			
			try{
				// sim is used as a slot index for the active-subscription lookup.
				SubscriptionInfo info = sbmg .getActiveSubscriptionInfoForSimSlotIndex(sim);
				if(info != null){
					TelephonyManagerComp telephonyManager = (TelephonyManagerComp) ServiceMap.getService("phone");
					int subid = info.getSubscriptionId();
					String plmn = telephonyManager.getSimOperatorName(subid);
					String spn = telephonyManager.getSimOperatorNameForPhone(sim);	
					// prefer the service provider name, fall back to the operator name
					if(!TextUtils.isEmpty(spn)){
						carrierName = spn;
					}
					else{
						carrierName = plmn;
					}
					
					Log.i("NetTrafficUtils", "getCarrierName____spn="+spn+"___plmn="+plmn+"___carrierName="+carrierName);
				}
			}
			catch(Exception e){
				Log.i("NetTrafficUtils", "getCarrierName  failed:" +e.getMessage());
			}
			carrierName = getCarrierNameForLanguages(carrierName);
		}
		return carrierName;
	}
	
	public static String getCarrierNameOld(int sim){
		String carrierName = "";
		CodeNameItem item = getCarrier(sim);
		if(item != null){
			carrierName = item.mName;
		}
		carrierName = getCarrierNameForLanguages(carrierName);
		return carrierName;
	}
	
	/**
	 * Maps untranslated carrier names to their localized strings, ignoring case; anything else
	 * passes through unchanged.
	 */
	private static String getCarrierNameForLanguages(String carrierName){
		// compared case-insensitively against the untranslated names
		if(mContext.getString(R.string.china_mobile_no_translate).equalsIgnoreCase(carrierName)){
			carrierName = mContext.getString(R.string.china_mobile);
		}
		else if(mContext.getString(R.string.china_telecom_no_translate).equalsIgnoreCase(carrierName)){
			carrierName = mContext.getString(R.string.china_telecom);
		}
		else if(mContext.getString(R.string.china_unicom_no_translate).equalsIgnoreCase(carrierName)){
			carrierName = mContext.getString(R.string.china_unicom);
		}
		return carrierName;
	}
	
	/**
	 * Correction engine items with arguments 3, 0 and 1 follow; getCity only asks for its item
	 * when getProvince returns one.
	 */
	public static CodeNameItem getBrand(int sim){
		TrafficCorrectionAPI mTC = EngineInterface.getInstance().getTrafficCorrection();
		return mTC.getCurCodeNameItem(sim, 3);
	}
	
	public static CodeNameItem getProvince(int sim){
		TrafficCorrectionAPI mTC = EngineInterface.getInstance().getTrafficCorrection();
		return mTC.getCurCodeNameItem(sim, 0);
	}

	public static CodeNameItem getCity(int sim){
		CodeNameItem item = getProvince(sim);
		TrafficCorrectionAPI mTC = EngineInterface.getInstance().getTrafficCorrection();
		CodeNameItem city = null;
		if(item != null){
			city = mTC.getCurCodeNameItem(sim, 1);
		}
		return city;
	}
	
	/**
	 * Builds a UID-to-flag map from the SIM's ignore list, skipping packages not installed, then
	 * adds received and sent bytes of every mobile stats entry whose UID has flag 1; several
	 * entries for one UID all count. Null stats give 0.
	 */
	public long getIgnoreDataAppsTrafficStats(int mCurrentSim, long startTimeStamp, long endTimeStamp) {
		List<IgnoreDataUsageItem> datas = IgnoreDataUsageUtil.getInstance().getIgnoreDataUsageApps(mCurrentSim);
		Map<Integer, Integer> mUidIgnoreFlag = new HashMap<Integer, Integer>();
		for (IgnoreDataUsageItem item : datas) {
		    PackageInfo pak = InstalledPackages.getPackageInfo(item.mPackageName);
		    if (pak != null) {
                // A package listed twice keeps the flag of its last entry, and packages sharing a
                // UID share one flag.
                mUidIgnoreFlag.put(pak.applicationInfo.uid, item.mIgnore);
		    }
		}
		NetworkStats summaryStats = null;
		long rxBytes = 0;
		long txBytes = 0;
		long totalBytes = 0;
		summaryStats = mUtils.getAppNetworkStats(mCurrentSim, 0, startTimeStamp, endTimeStamp);
		if (summaryStats != null) {
			NetworkStats.Entry entry = null;
			int size = summaryStats.size();
			for (int i = 0; i < size; i++) {
				entry = summaryStats.getValues(i, entry);
				int uid = entry.uid;
				if (mUidIgnoreFlag.get(uid) != null
						&& mUidIgnoreFlag.get(uid) == 1) {
					rxBytes = rxBytes + entry.rxBytes;
					txBytes = txBytes + entry.txBytes;
				}
			}
			totalBytes = rxBytes + txBytes;
		}
		return totalBytes;
	}
	
	/**
	 * Builds the app's current control item and toggles Wi-Fi access for type 1 or mobile access
	 * otherwise; any failure, such as an uninstalled package, is logged.
	 */
	public static void switchInternetPermisson(Context context, String packageName, int type){
        try {
        	PackageInfo pi = InstalledPackages.getPackageInfo(packageName);
        	boolean data_saver_enable = NetManagermentUtils.getInstance(context).getAppRestrictBackground(pi.applicationInfo.uid);
	    	int wifiBlackListFlag = NetManagermentUtils.getInstance(context).getWifiCheckedInt(pi.packageName,1);
	    	int mobileBlackListFlag = PermissionSettingUtils.getInstance().getAppCategoryPermissionType(24, pi.packageName);
            NetTrafficControlItem ap = new NetTrafficControlItem(context, pi, mobileBlackListFlag, wifiBlackListFlag, data_saver_enable);
			
            if(type==1){
            	NetTrafficContoler.getInstance().switchWifiInternetPermisson(context, ap, true);
			}else{
				NetTrafficContoler.getInstance().switchAppInternetPermisson(context, ap, true);
			}
            
        } catch (Exception e) {
            Log.i("NetTrafficUtils", "ok clicked failed:" + e.toString());
        }
	}
	
	/**
	 * Minutes since midnight are compared inclusively with the stored window, defaulting to
	 * 23:00–07:00 when parsing fails. With 23:00–07:00 (1380 and 420), 06:30 is 390 and inside
	 * while 12:00 is 720 and outside; for 01:00–05:00 both bounds must hold at once.
	 */
	public static boolean isInOffPeekTime(int simid) {
		boolean result = false;
		int offpeekBeginTime = 23*60;		//23:00
		int offpeekEndTime = 7*60;			//7:00
		SimpleDateFormat d = new SimpleDateFormat("HH:mm");
		try {
			Date s = d.parse(NetTrafficSettingDatas.getInstance(HeartyServiceApp.getDefault()).getOffPeekDataStart(simid));
			int startHour = s.getHours();
			int startMinute = s.getMinutes();
			
			Date e = d.parse(NetTrafficSettingDatas.getInstance(HeartyServiceApp.getDefault()).getOffPeekDataEnd(simid));
			int endHour = e.getHours();
			int endMinute = e.getMinutes();
			offpeekBeginTime = startHour*60 + startMinute;
			offpeekEndTime = endHour*60 + endMinute;
		}
		catch (Exception e) {
			Log.i("NetTrafficUtils", e.getMessage());
		}
					
		Calendar c = Calendar.getInstance();
		int nowHour = c.get(Calendar.HOUR_OF_DAY);
		int nowMinute =  c.get(Calendar.MINUTE);
		int currentTime = nowHour*60 + nowMinute;
		// the off-peak window may wrap around midnight
		if(offpeekBeginTime > offpeekEndTime ){
			if(currentTime>=offpeekBeginTime || currentTime<=offpeekEndTime){
				result = true;
			}
			else{
				result =  false;
			}
		}
		else{
			if(offpeekBeginTime<=currentTime && currentTime<=offpeekEndTime){
				result = true;
			}
			else{
				result = false;
			}
		}
		return result;
	}
	
	/**
	 * Writes the five switches as true or false strings to net_traffic_settings.xml on a
	 * background thread; generateSettingsKeyList must list the same keys.
	 */
	public void backupSettings() {
		Log.i("NetTrafficUtils", "backupSettings");
		new Thread(new Runnable() {
			@Override
			public void run() {
				Log.i("NetTrafficUtils", "backupSettings___run");
				
				NetTrafficSettingDatas netSettingDatas = NetTrafficSettingDatas.getInstance(HeartyServiceApp.getDefault());
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("TRAFFIC_MONITOR", ""+netSettingDatas.getTrafficMonitor());
				map.put("TRAFFIC_NOTIFICATION", ""+netSettingDatas.getTrafficNotification());
				map.put("SCREENLOCK_MONITOR", ""+netSettingDatas.getScreenLockMonitor());
				map.put("FLOATER_OPEN", ""+netSettingDatas.getFloaterOpen());
				map.put("FLOATER_FIX", ""+netSettingDatas.getFloaterFix());
				
				File mDescFile = new File(RestoreDataModel.getInstance().getBackupDir(),
						"net_traffic_settings.xml");
				RestoreDataModel.getInstance().backupData(mDescFile, map);
			}
		}).start();
	}
	/**
	 * Reads the same file on a background thread; Boolean.valueOf of a missing key gives false, so
	 * absent entries switch their setting off. mIsRestoreSettings stays true for the duration.
	 */
	public void restoreSettings() {
		Log.i("NetTrafficUtils", "restoreSettings");
		new Thread(new Runnable() {
			@Override
			public void run() {
				Log.i("NetTrafficUtils", "reStoreSettings___run");
                mIsRestoreSettings = true;
				File mDescFile = new File(RestoreDataModel.getInstance().getRestoreDir(), "net_traffic_settings.xml");
                List<String> keyList = generateSettingsKeyList();
                try {
                	HashMap<String, String> map = RestoreDataModel.getInstance().readXmlAttr(mDescFile, keyList);
                	if (map != null) {
                		NetTrafficSettingDatas netSettingDatas = NetTrafficSettingDatas.getInstance(HeartyServiceApp.getDefault());
						netSettingDatas.setTrafficMonitor(Boolean.valueOf(map.get("TRAFFIC_MONITOR")));
						
						restoreTrafficNotification(map, netSettingDatas);
						
						netSettingDatas.setScreenLockMonitor(Boolean.valueOf(map.get("SCREENLOCK_MONITOR")));
						netSettingDatas.setFloaterOpen(Boolean.valueOf(map.get("FLOATER_OPEN")));
						netSettingDatas.setFloaterFix(Boolean.valueOf(map.get("FLOATER_FIX")));
					}
                }
                catch (Exception e) {
                	Log.i("NetTrafficUtils", "restoreSettings failed: "+e.getMessage());
                }
                mIsRestoreSettings = false;
			}
		}).start();
	}

    /**
     * Acts only on a change: switching on sends the notification at once, switching off cancels
     * it.
     */
    private void restoreTrafficNotification(final HashMap<String, String> map, final NetTrafficSettingDatas netSettingDatas) {
        boolean backupIsOpen = Boolean.valueOf(map.get("TRAFFIC_NOTIFICATION"));
        boolean currentNotificationIsOpen = netSettingDatas.getTrafficNotification();
        if (backupIsOpen != currentNotificationIsOpen) {
            if (backupIsOpen) {
                netSettingDatas.setTrafficNotification(true);
                NetTrafficUtils.getInstance(HeartyServiceApp.getContext()).sendTrafficNotification();
            } else {
                netSettingDatas.setTrafficNotification(false);
                NetTrafficUtils.getInstance(HeartyServiceApp.getContext()).cancelNotification();
            }
        }
    }

    private List<String> generateSettingsKeyList() {
        List<String> SettingsKeyList = new ArrayList<String>();
        SettingsKeyList.add("TRAFFIC_MONITOR");
        SettingsKeyList.add("TRAFFIC_NOTIFICATION");
        SettingsKeyList.add("SCREENLOCK_MONITOR");
        SettingsKeyList.add("FLOATER_OPEN");
        SettingsKeyList.add("FLOATER_FIX");
        return SettingsKeyList;
    }


    /**
     * Writes package settings for both slots to net_traffic_packages_settings.xml on a background
     * thread; month thresholds and off-peak entries always use slots 0 and 1, the rest use sim0.
     */
    public void backupPackagesSettings() {
        Log.i("NetTrafficUtils", "backupPackagesSettings");
        Thread backupPackagesSettingsThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Log.i("NetTrafficUtils", "backupPackagesSettings___run");
                NetTrafficSettingDatas netSettingDatas = NetTrafficSettingDatas.getInstance(HeartyServiceApp.getDefault());
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("MONTH_THRESHOLD", netSettingDatas.getMonthThreshold(0) + "");
                map.put("MONTH_THRESHOLD_SIM1", netSettingDatas.getMonthThreshold(1) + "");
                // a single-SIM device keeps its settings under -1, where restore puts slot 0's back
                int sim0 = SimManager.getInstance().isMultiSim() ? 0 : -1;
                map.put("CORRECTION_CONFIG_CLOSING_DAY0", NetTrafficSettings.getCorrectionConfigClosingDay(sim0) + "");
                map.put("CORRECTION_CONFIG_CLOSING_DAY1", NetTrafficSettings.getCorrectionConfigClosingDay(1) + "");
                map.put("AUTO_ADJUST_INTERVAL0", netSettingDatas.getAutoAdjustInterval(sim0) + "");
                map.put("AUTO_ADJUST_INTERVAL1", netSettingDatas.getAutoAdjustInterval(1) + "");
                map.put("OFF_PEEK_DATA_OPEN0", netSettingDatas.getOffPeekDataIsOpen(0) + "");
                map.put("OFF_PEEK_DATA_OPEN1", netSettingDatas.getOffPeekDataIsOpen(1) + "");
                map.put("OFF_PEEK_DATA_LIMIT0", netSettingDatas.getOffPeekDataThreshold(0) + "");
                map.put("OFF_PEEK_DATA_LIMIT1", netSettingDatas.getOffPeekDataThreshold(1) + "");
                map.put("OFF_PEEK_DATA_START0", netSettingDatas.getOffPeekDataStart(0) + "");
                map.put("OFF_PEEK_DATA_START1", netSettingDatas.getOffPeekDataStart(1) + "");
                map.put("OFF_PEEK_DATA_END0", netSettingDatas.getOffPeekDataEnd(0) + "");
                map.put("OFF_PEEK_DATA_END1", netSettingDatas.getOffPeekDataEnd(1) + "");
                map.put("NET_OVER_POLICY0", netSettingDatas.getNetOverPolicy(sim0) + "");
                map.put("NET_OVER_POLICY1", netSettingDatas.getNetOverPolicy(1) + "");
                map.put("MONTH_WARN_PERCENT0", netSettingDatas.getMonthFlowWarnPct(sim0) + "");
                map.put("MONTH_WARN_PERCENT1", netSettingDatas.getMonthFlowWarnPct(1) + "");
                map.put("DAY_WARN_PERCENT0", netSettingDatas.getDayFlowWarnPct(sim0) + "");
                map.put("DAY_WARN_PERCENT1", netSettingDatas.getDayFlowWarnPct(1) + "");
                map.put("CORRECTION_CONFIG_PROVICE0", NetTrafficSettings.getSimProvice(sim0) + "");
                map.put("CORRECTION_CONFIG_PROVICE1", NetTrafficSettings.getSimProvice(1) + "");
                map.put("CORRECTION_CONFIG_CITY0", NetTrafficSettings.getSimCity(sim0) + "");
                map.put("CORRECTION_CONFIG_CITY1", NetTrafficSettings.getSimCity(1) + "");
                map.put("CORRECTION_CONFIG_CARRIER0", NetTrafficSettings.getSimCarrier(sim0) + "");
                map.put("CORRECTION_CONFIG_CARRIER1", NetTrafficSettings.getSimCarrier(1) + "");
                map.put("CORRECTION_CONFIG_BRAND0", NetTrafficSettings.getSimBrand(sim0) + "");
                map.put("CORRECTION_CONFIG_BRAND1", NetTrafficSettings.getSimBrand(1) + "");
                map.put("key_ignore_apps_list", NetTrafficUtils.this.getIgnoreApps());
                File file = new File(RestoreDataModel.getInstance().getBackupDir(), "net_traffic_packages_settings.xml");
                RestoreDataModel.getInstance().backupData(file, map);
            }
        });
        backupPackagesSettingsThread.start();
    }

    /**
     * Joins ignored apps as package:sim separated by semicolons; two apps give a:0;b:1 and none
     * gives an empty string.
     */
    private String getIgnoreApps() {
        String ignoreApps_str = "";
        List<IgnoreDataUsageItem> apps = IgnoreDataUsageUtil.getInstance().getIgnoreDataUsageApps();
        for (IgnoreDataUsageItem app : apps) {
            if (app.mIgnore == 1) {
                ignoreApps_str += (";" + app.mPackageName + ":" + app.mSim);
            }
        }
        // replaceFirst takes a regex, and a bare semicolon matches itself, removing the leading
        // separator.
        ignoreApps_str = ignoreApps_str.replaceFirst(";", "");
        return ignoreApps_str;
    }


    /**
     * Restores in a fixed order: thresholds, ignore list, then per-SIM settings. A missing numeric
     * key makes Integer.valueOf or Long.valueOf throw; the catch stops the restore there and keeps
     * what was already written. Single-SIM devices write slot 0's values under -1.
     */
    public void restorePackagesSettings() {
        Log.i("NetTrafficUtils", "restorePackagesSettings");
        Thread restorePackagesSettingsThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Log.i("NetTrafficUtils", "restorePackagesSettings___run");
                NetTrafficUtils.this.mIsRestorePackagesSettings = true;
                File file = new File(RestoreDataModel.getInstance().getRestoreDir(), "net_traffic_packages_settings.xml");
                List<String> PackagesSettingsKeyList = NetTrafficUtils.this.generatePackagesSettingsKeyList();
                HashMap<String, String> map = RestoreDataModel.getInstance().readXmlAttr(file, PackagesSettingsKeyList);
                if (null != map) {
                    try {
                        NetTrafficSettingDatas netSettingDatas = NetTrafficSettingDatas.getInstance(HeartyServiceApp.getDefault());
                        netSettingDatas.setMonthThreshold(0, Long.valueOf(map.get("MONTH_THRESHOLD")));
                        netSettingDatas.setMonthThreshold(1, Long.valueOf(map.get("MONTH_THRESHOLD_SIM1")));
                        String ignoreAppsList_str = map.get("key_ignore_apps_list");
                        if (!TextUtils.isEmpty(ignoreAppsList_str)) {
                            NetTrafficUtils.this.restoreIgnoreApps(ignoreAppsList_str);
                        }
                        if (!SimManager.getInstance().isMultiSim()) {
                            NetTrafficSettings.setCorrectionConfigClosingDay(-1, Integer.valueOf(map.get("CORRECTION_CONFIG_CLOSING_DAY0")));
                            netSettingDatas.setAutoAdjustInterval(-1, Integer.valueOf(map.get("AUTO_ADJUST_INTERVAL0")));
                            netSettingDatas.setOffPeekDataIsOpen(-1, Boolean.valueOf(map.get("OFF_PEEK_DATA_OPEN0")));
                            netSettingDatas.setOffPeekDataThreshold(-1, Integer.valueOf(map.get("OFF_PEEK_DATA_LIMIT0")));
                            netSettingDatas.setOffPeekDataStart(-1, map.get("OFF_PEEK_DATA_START0"));
                            netSettingDatas.setOffPeekDataEnd(-1, map.get("OFF_PEEK_DATA_END0"));
                            // setNetOverPolicy and the two warning-percentage setters take the
                            // value first and the SIM second, unlike the setters around them.
                            netSettingDatas.setNetOverPolicy(Integer.valueOf(map.get("NET_OVER_POLICY0")), -1);
                            netSettingDatas.setMonthFlowWarnPct(Integer.valueOf(map.get("MONTH_WARN_PERCENT0")), -1);
                            netSettingDatas.setDayFlowWarnPct(Integer.valueOf(map.get("DAY_WARN_PERCENT0")), -1);
                            NetTrafficSettings.setSimProvice(-1, map.get("CORRECTION_CONFIG_PROVICE0"));
                            NetTrafficSettings.setSimCity(-1, map.get("CORRECTION_CONFIG_CITY0"));
                            NetTrafficSettings.setSimCarrier(-1, map.get("CORRECTION_CONFIG_CARRIER0"));
                            NetTrafficSettings.setSimBrand(-1, map.get("CORRECTION_CONFIG_BRAND0"));
                        } else {
                            for (int simid = 0; simid < 2; simid++) {
                                NetTrafficSettings.setCorrectionConfigClosingDay(simid, Integer.valueOf(map.get("CORRECTION_CONFIG_CLOSING_DAY" + simid)));
                                netSettingDatas.setAutoAdjustInterval(simid, Integer.valueOf(map.get("AUTO_ADJUST_INTERVAL" + simid)));
                                netSettingDatas.setOffPeekDataIsOpen(simid, Boolean.valueOf(map.get("OFF_PEEK_DATA_OPEN" + simid)));
                                netSettingDatas.setOffPeekDataThreshold(simid, Integer.valueOf(map.get("OFF_PEEK_DATA_LIMIT" + simid)));
                                netSettingDatas.setOffPeekDataStart(simid, map.get("OFF_PEEK_DATA_START" + simid));
                                netSettingDatas.setOffPeekDataEnd(simid, map.get("OFF_PEEK_DATA_END" + simid));
                                netSettingDatas.setNetOverPolicy(Integer.valueOf(map.get("NET_OVER_POLICY" + simid)), simid);
                                netSettingDatas.setMonthFlowWarnPct(Integer.valueOf(map.get("MONTH_WARN_PERCENT" + simid)), simid);
                                netSettingDatas.setDayFlowWarnPct(Integer.valueOf(map.get("DAY_WARN_PERCENT" + simid)), simid);
                                NetTrafficSettings.setSimProvice(simid, map.get("CORRECTION_CONFIG_PROVICE" + simid));
                                NetTrafficSettings.setSimCity(simid, map.get("CORRECTION_CONFIG_CITY" + simid));
                                NetTrafficSettings.setSimCarrier(simid, map.get("CORRECTION_CONFIG_CARRIER" + simid));
                                NetTrafficSettings.setSimBrand(simid, map.get("CORRECTION_CONFIG_BRAND" + simid));
                            }
                        }
                    } catch (Exception e) {
                        Log.i("NetTrafficUtils", "restorePackagesSettings failed: " + e.getMessage());
                    }
                }
                NetTrafficUtils.this.mIsRestorePackagesSettings = false;
            }
        });
        restorePackagesSettingsThread.start();
    }

    /**
     * Adds backup entries as ignore rows in one content-provider batch, skipping those already
     * ignored or repeated in the backup. On single-SIM devices each entry's SIM becomes -1 first,
     * so a:0 and a:1 collapse into one a:-1 row. Each entry is expected in package:sim form.
     */
    private void restoreIgnoreApps(String ignoreAppsList_str) {
        if (!TextUtils.isEmpty(ignoreAppsList_str)) {
            String[] ignoreApps = ignoreAppsList_str.split(";");
            HashSet<String> backupIgnoreApps = new HashSet<String>();
            List<IgnoreDataUsageItem> apps = IgnoreDataUsageUtil.getInstance().getIgnoreDataUsageApps();

            for (IgnoreDataUsageItem app : apps) {
                if (app.mIgnore == 1)
                    backupIgnoreApps.add(app.mPackageName + ":" + app.mSim);
            }
            ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
            for (int i = 0; i < ignoreApps.length; i++) {
                String[] apps_atts = ignoreApps[i].split(":");
                if (!SimManager.getInstance().isMultiSim()) {
                    apps_atts[1] = "-1";
                    ignoreApps[i] = apps_atts[0] + ":" + apps_atts[1];
                }
                Log.i("NetTrafficUtils", "ignoreApps[" + i + "]=" + ignoreApps[i]);
                if (backupIgnoreApps.contains(ignoreApps[i])) continue;
                backupIgnoreApps.add(ignoreApps[i]);
                ContentValues contentValues = new ContentValues();
                contentValues.put("ignore_data_usage", true);
                contentValues.put("sub_id", apps_atts[1]);
                contentValues.put("package_name", apps_atts[0]);

                Uri rawUri = Uri.parse("content://com.talletia.heartyservice.ztenetprovider.provider/ignore_data_usage");

                ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(rawUri);
                builder.withValues(contentValues);

                ContentProviderOperation currentOperation = builder.build();
                operations.add(currentOperation);
            }
            ContentResolver cr = HeartyServiceApp.getDefault().getContentResolver();
            try {
                cr.applyBatch("com.talletia.heartyservice.ztenetprovider.provider", operations);
            } catch (Exception e) {
                Log.i("NetTrafficUtils", "restoreIgnoreApps failed!" + e.toString());
            }
        }
    }

    /**
     * Lists the keys written by backupPackagesSettings, for slots 0 and 1.
     */
    private List<String> generatePackagesSettingsKeyList() {
        List<String> PackagesSettingsKeyList = new ArrayList<String>();
        PackagesSettingsKeyList.add("MONTH_THRESHOLD");
        PackagesSettingsKeyList.add("MONTH_THRESHOLD_SIM1");
        PackagesSettingsKeyList.add("key_ignore_apps_list");
        for (int simid = 0; simid < 2; simid++) {
            PackagesSettingsKeyList.add("CORRECTION_CONFIG_CLOSING_DAY" + simid);
            PackagesSettingsKeyList.add("AUTO_ADJUST_INTERVAL" + simid);
            PackagesSettingsKeyList.add("OFF_PEEK_DATA_OPEN" + simid);
            PackagesSettingsKeyList.add("OFF_PEEK_DATA_LIMIT" + simid);
            PackagesSettingsKeyList.add("OFF_PEEK_DATA_START" + simid);
            PackagesSettingsKeyList.add("OFF_PEEK_DATA_END" + simid);
            PackagesSettingsKeyList.add("NET_OVER_POLICY" + simid);
            PackagesSettingsKeyList.add("MONTH_WARN_PERCENT" + simid);
            PackagesSettingsKeyList.add("DAY_WARN_PERCENT" + simid);
            PackagesSettingsKeyList.add("CORRECTION_CONFIG_PROVICE" + simid);
            PackagesSettingsKeyList.add("CORRECTION_CONFIG_CITY" + simid);
            PackagesSettingsKeyList.add("CORRECTION_CONFIG_CARRIER" + simid);
            PackagesSettingsKeyList.add("CORRECTION_CONFIG_BRAND" + simid);
        }
        return PackagesSettingsKeyList;
    }

    /**
     * 获取网络实时网速显示状态
     */
    public static boolean isNetworkRateShow(Context context) {
        // A missing setting counts as 0, which reads as off.
        int status = Settings.System.getInt(context.getContentResolver(),
                "network_speed_display_on", 0);
        return status != 0;
    }
    /**
     * 设置网络实时网速显示状态
     */
    public static void setNetworkRateShow(Context context, boolean show) {
        Settings.System.putInt(context.getContentResolver(),
                "network_speed_display_on", show ? 1 : 0);
    }
    /**
     * 统计手动设置的流量套餐信息
     */
    public static void sendPackageManualSettingTrack(Context context) {
        // Policy codes: 101 reports alert, 102 reports close, anything else unset.
        final int WARN_OVERPOLICY = 101;
        final int TURNOFF_DATA_OVERPOLICY = 102;
        int mCurrentSim = SimManager.getInstance().getDataSim();
        NetTrafficSettingDatas netSettingDatas = NetTrafficSettingDatas.getInstance(context);

        // Month and daily packages report unset unless their threshold is positive; no-limit
        // packages always report their closing day and policy.
        int selectPackageType = netSettingDatas.getPackageType(mCurrentSim);
        String packageType = "unset";
        int startDate = 0;
        int netOverPolicy = 0;
        switch (selectPackageType) {
            case 2:
                packageType = "unlimited";
                startDate = NetTrafficSettings.getNoLimitCorrectionConfigClosingDay(mCurrentSim);
                netOverPolicy = netSettingDatas.getNoLimitNetOverPolicy(mCurrentSim);
                break;
            case 1:
                if (netSettingDatas.getMonthThreshold(mCurrentSim) > 0.0) {
                    packageType = "monthly";
                    startDate = NetTrafficSettings.getCorrectionConfigClosingDay(mCurrentSim);
                    netOverPolicy = netSettingDatas.getNetOverPolicy(mCurrentSim);
                }
                break;
            case 0:
                int selectPackageCardType = netSettingDatas.getPackageCardType(mCurrentSim);
                if (netSettingDatas.getDailyTrafficNet(mCurrentSim, selectPackageCardType) > 0.0) {
                    packageType = "daily";
                    startDate = NetTrafficSettings.getDailyCorrectionConfigClosingDay(mCurrentSim);
                    netOverPolicy = netSettingDatas.getDailyNetOverPolicy(mCurrentSim);
                }
                break;
            default:
                break;
        }
        String overOperation = "unset";
        if (netOverPolicy == WARN_OVERPOLICY) {
            overOperation = "alert";
        } else if (netOverPolicy == TURNOFF_DATA_OVERPOLICY) {
            overOperation = "close";
        }

        String simStr = "unset";
        if (0 == mCurrentSim) {
            simStr = "SIM1";
        } else if (1 == mCurrentSim) {
            simStr = "SIM2";
        }

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("event_type", packageType);
        map.put("start_date", String.valueOf(startDate));
        map.put("over_operation", overOperation);
        map.put("SIM", simStr);
        ZteTrackManager.getInstance().sendEvent(
                "SE_package_manual_setting", map);
    }
    /**
     * 统计系统通知栏流量显示状态
     */
    public static void sendRealtimeStatusTrack(Context context) {
        NetTrafficSettingDatas netSettingDatas = NetTrafficSettingDatas.getInstance(context);
        boolean status = netSettingDatas.getTrafficNotification();
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("switch_on", String.valueOf(status));
        ZteTrackManager.getInstance().sendEvent("SE_realtime_flow_switch_status", map);
    }
    /**
     * 统计闲时流量开关状态
     */
    public static void sendSetFlowIdleStatus(Context context) {
        int mCurrentSim = SimManager.getInstance().getDataSim();
        NetTrafficSettingDatas netSettingDatas = NetTrafficSettingDatas.getInstance(context);
        // switch_on reports the inverse of the stored off-peak switch.
        boolean status = netSettingDatas.getOffPeekDataIsOpen(mCurrentSim);
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("switch_on", String.valueOf(!status));
        ZteTrackManager.getInstance().sendEvent("SE_set_flow_idle_switch_status", map);
    }
    /**
     * 设置BarChart公共配置
     * 
     * @param netBarChart the chart to configure, may be null
     */
    public static BarChart getInitBarChart(BarChart netBarChart) {
        // Returns null for a null chart; otherwise configures the chart in place and returns the
        // same object.
        if (netBarChart == null)
            return null;

        // description
        netBarChart.getDescription().setEnabled(false);

        // 禁止缩放
        netBarChart.setPinchZoom(false);
        netBarChart.setScaleXEnabled(false);
        netBarChart.setScaleYEnabled(false);

        // no bar shadow
        netBarChart.setDrawBarShadow(false);
        // highlight the full bar
        netBarChart.setHighlightFullBarEnabled(true);
        // no grid background
        netBarChart.setDrawGridBackground(false);
        netBarChart.setDrawValueAboveBar(true);

        // Y-axis on the left
        YAxis leftAxis = netBarChart.getAxisLeft();
        // A minimum of 0 keeps bars anchored at the baseline.
        leftAxis.setAxisMinimum(0f);
        // Hide the labels and the scale
        leftAxis.setDrawLabels(false);
        leftAxis.setLabelCount(0, true);
        // Hide the axis
        leftAxis.setEnabled(false);

        // Y axis on the right
        YAxis rightAxis = netBarChart.getAxisRight();
        rightAxis.setAxisMinimum(0f);
        // Hide the labels and the scale
        rightAxis.setDrawLabels(false);
        rightAxis.setLabelCount(0, true);
        // Hide the axis
        rightAxis.setEnabled(false);

        // X-axis at the bottom
        XAxis xLabels = netBarChart.getXAxis();
        xLabels.setPosition(XAxis.XAxisPosition.BOTTOM);
        // Granularity 1 keeps at most one label per whole x step.
        xLabels.setGranularity(1f);
        xLabels.setDrawGridLines(false);
        // Hide the X-axis line
        xLabels.setDrawAxisLine(false);
        xLabels.setCenterAxisLabels(false);

        // Hide the legend
        Legend l = netBarChart.getLegend();
        l.setEnabled(false);

        return netBarChart;
    }

    /**
     * Pixels for dp: 16 dp at density 2.0 is 32 px; a null context returns the input unchanged.
     */
    public static float convertDpToPixel(Context context, float dp) {
        if (context == null) {
            Log.e("NetTrafficUtils", "convertDpToPixel context is null.");
            return dp;
        }
        float density  = context.getResources().getDisplayMetrics().density;
        return dp * density;
    }

    // SP to Dp
    public static float convertSpToDp(Context context, float sp) {
        // sp × scaledDensity / density: with density 2.0 and a 1.15 font scale, scaledDensity is
        // 2.3 and 10 sp becomes 11.5 dp; a null context returns the input unchanged.
        if (context == null) {
            Log.e("NetTrafficUtils", "convertDpToPixel context is null.");
            return sp;
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return sp * metrics.scaledDensity / metrics.density;
    }
}
