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

public class NetTrafficUtils {

    public static final int MOBILE_CONNECTED = 0;
    public static final int MOBILE_DISCONNECTED = 1;
    private static final boolean DEBUG = false;
    private static final int JELLY_BEAN = 16;
    public static final int CONVERT_TYPE_K = 0;
    public static final int CONVERT_TYPE_M = 1;
    public static final int CONVERT_TYPE_G = 2;
    public static final int TRAFFICS = 0;
    public static final int WIFI_TRAFFICS = 1;
    public static final String ANDROID_OS_PACKAGE_NAME = "com.android.os.packagename";
    public static final String TETHERING_PACKAGE_NAME = "com.android.tethering.packagename";
    public static final String REMOVED_PACKAGE_NAME = "com.android.removed.packagename";
    /**
     * 30 * 60 * 1000 = 1,800,000 ms, which is 30 minutes.
     */
    public static final long NET_ALLOW_ONCE_TIME = 30 * 60 * 1000;
    private static final String ACTION_SETTINGS_TIMER_AUTO_NET_TRAFFIC_ADJUST = "com.android.server.action.SETTINGS_TIMER_5";
    public static final int STATS_ALARM_TYPE_DAY = 0;
    public static final int STATS_ALARM_TYPE_MONTH = 1;
    private static final int MONTH_STR_LENGTH = 2;
    public static final String ONCE_ALLOW_APP_NET_PERMISSION_PREFERENCE = "ONCE_ALLOW_APP_NET_PERMISSION_PREFERENCE";
    private static final String NETWORK_SPEED_DISPLAY_ON = "network_speed_display_on";
    private INetworkStatsService mStatsService;
    private Object mStatsSession = null;
    private Method getSummaryForNetwork4ICS = null, getSummaryForAllUid4ICS = null;
    private Method getSummaryForNetwork4JB = null, getSummaryForAllUid4JB = null;
    private Method getHistoryForUid = null, getHistoryIntervalForUid = null;

    public static final int SIM_CM = 0;
    public static final int SIM_CU = 1;
    public static final int SIM_CT = 2;
    public static final int SIM_OTHERS = -1;

    public static final String ACTION_CONNECTIVITY_CHANGE = "android.net.conn.CONNECTIVITY_CHANGE";

    public static final int WIFI_CONNECTED = 0;
    public static final int WIFI_DISCONNECTED = 1;

    public static final int CALCULATE_TYPE_START = 0;
    public static final int CALCULATE_TYPE_END = 1;

    public static final String ACTION_NETWORK_STATS_UPDATED = "com.android.server.action.NETWORK_STATS_UPDATED";

    public static final int NOT_ALERT_THIS_MONTH_REMENDER = 1;
    public static final int NOT_ALERT_THIS_MONTH_TURN_OFF = 2;
    public static final int NOT_ALERT_THIS_MONTH_EXCEED = 3;


    private static final String TAG = "NetTrafficUtils";

    private static Context mContext;

    private NetTrafficSettingDatas netSettingDatas;

    private boolean mIsRestorePackagesSettings = false;
    private boolean mIsRestoreSettings = false;

    private static NetDeniedDialog1 mNetDeniedDialog = null;

    private ArrayList<AppUsageItem> mNetStatsMonthlist = new ArrayList<AppUsageItem>();

    private static final HashMap<String, Integer> mSimType = new HashMap<String, Integer>();
    private int mMobileState = MOBILE_DISCONNECTED;
    private int mWifiState = WIFI_DISCONNECTED;

    private TelephonyManager mTelephonyManager;
    private String subscriberId;
    private ConnectivityManagerComp mConnectivityManager;
    private boolean mCloseToMonthLimit = false;

    private AlarmManager mAlarmManager;

    private static final int SHOW_SECURITY_TEST_MSG = 1;
    private static final int SCREEN_ON = 2;
    private static final int SCREEN_OFF = 3;
    private static final int SHOW_AUTO_NET_TRAFFIC_ADJUST = 4;
    private static final int NETWORK_STATS_UPDATED = 5;
    private static final int SHOW_APP_DATA_DENIED_MSG = 6;
    private static final int SHOW_APP_WLAN_DENIED_MSG = 7;
    /**
     * 30 s between stats-matching passes while not close to the month limit.
     */
    private static final long NETWORK_STATS_UPDATED_LONG_INTERVAL = 30000;
    /**
     * 5 s between notification refreshes, also used for matching once close to the limit.
     */
    private static final long NETWORK_STATS_UPDATED_SHORT_INTERVAL = 5000;
    /**
     * Timestamp of the last stats-matching pass, in ms. Starting at 0 makes the first broadcast
     * always pass the 30 s check.
     */
    private long NETWORK_STATS_UPDATED_TIME = 0;
    /**
     * Timestamp of the last notification refresh. It is kept apart from NETWORK_STATS_UPDATED_TIME
     * so the 5 s UI throttle and the 30 s matching throttle do not reset each other.
     */
    private long NETWORK_STATS_UPDATED_TIME1 = 0;
    private static NetTrafficUtils mUtils = null;

    /**
     * Registered only in the UI process. The package actions are registered with the "package"
     * data scheme, so getData is set for them.
     */
    private SystemActionReceiver.CallBack mReceiver_ui = new SystemActionReceiver.CallBack() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.i(TAG, "mReceiver_ui   onReceive  action=" + action);
            if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
                String packageName = intent.getData().getSchemeSpecificPart();
                try {
                    PackageInfo pi = HeartyServiceApp.getPackageManagerInstance().getPackageInfo(packageName, 0);
                    // The package that matches InstalledPackages.BUILT_IN_PACKAGE gets no control
                    // item.
                    if (pi != null && StringUtils.stringEquals(pi.packageName, InstalledPackages.BUILT_IN_PACKAGE)) {
                        return;
                    }
                    if (pi != null && pi.applicationInfo != null) {
                        boolean inNetControlList = NetManagermentUtils.getInstance(context).getAppRestrictBackground(pi.applicationInfo.uid);
                        int mOperateLockOpenedState = NetManagermentUtils.getInstance(context).getWifiCheckedInt(
                                pi.packageName, 1);
                        int appNetPermissionType = PermissionSettingUtils.getInstance().getAppCategoryPermissionType(
                                24, pi.packageName);
                        // The created item is not kept; only the effects of its constructor matter
                        // here.
                        new NetTrafficControlItem(context, pi, appNetPermissionType,
                                mOperateLockOpenedState, inNetControlList);
                    }
                } catch (Exception e) {
                    // getPackageInfo throws NameNotFoundException if the package is gone again.
                    // That case and any failure in item creation are logged and dropped.
                    Log.e(TAG, "", e);
                }

            } else if (Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
            } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {

                intent.getData().getSchemeSpecificPart();
                Uri data = intent.getData();
                if (data != null) {
                    // During an update EXTRA_REPLACING is true, so the Wi-Fi iptables rules of the
                    // package are kept.
                    boolean replaceing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
                    String pkgName = data.getSchemeSpecificPart();
                    if (!replaceing) {
                        PermissionSettingUtils.getInstance();
                        int version = ZTEPrivacyManagerUtils.getSecurityExtentionVersion();
                        // A version of -1 skips rule deletion.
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
     * Static handler bound to the main looper. It reads the static mContext, so an instance must
     * have been constructed before any message is handled. Screen and stats work is moved to new
     * threads so it does not run on the main thread.
     */
    private static final Handler mHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_SECURITY_TEST_MSG: {
                    Intent intent = new Intent(mContext, SecurityTestHintDialogActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                    break;
                }
                case SCREEN_ON:
            	 // Only on the P845A02 project, the screen turning on restarts the floater service
            	 // and refreshes stats. The floater starts only when both the floater and the
            	 // monitor settings are on.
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
                // doNetworkState runs on a new thread for each message. The 100 ms delay and the
                // 30 s throttle limit how often this happens.
                case NETWORK_STATS_UPDATED:
                    new Thread() {
                        @Override
                        public void run() {

                            NetTrafficUtils.getInstance(mContext).doNetworkState();
                        }
                    }.start();
                    break;
                // msg.obj must be the package name String, or the cast fails.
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
     * Registered only in the service process. Every action is ignored while the traffic monitor is
     * off.
     */
    private SystemActionReceiver.CallBack mReceiver_service = new SystemActionReceiver.CallBack() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d(TAG, "mReceiver_service onReceive___action=" + action);
            if (NetTrafficSettingDatas.getInstance(context).getTrafficMonitor()) {
                if (intent.getAction().equals(ACTION_NETWORK_STATS_UPDATED)) {
                    long time1 = System.currentTimeMillis();
                    long interval = NETWORK_STATS_UPDATED_SHORT_INTERVAL;//ACTION_NETWORK_STATS_UPDATED的更新间隔

                    // Both throttles use Math.abs, so a wall clock set backwards by more than the
                    // interval also counts as due. For example, a last run at 10000 and a now of
                    // 16000 gives 6000, which is above 5000, so the notification is sent.
                    if (Math.abs(time1 - NETWORK_STATS_UPDATED_TIME1) > interval) {//更新流量统计界面UI
                        NETWORK_STATS_UPDATED_TIME1 = time1;
                        if (NetTrafficSettingDatas.getInstance(context).getTrafficMonitor()) {
                            int networkState = NetworkUtil.getNetworkState(HeartyServiceApp.getDefault());
                            Log.i(TAG, "doNetworkState___networkState=" + networkState);
                            // 5: mobile network
                            if (networkState == 5) {
                                sendTrafficNotification();
                            }
                        }
                    }
                    // All stats matching below happens only while mobile data is enabled.
                    // Wi-Fi-only traffic never reaches it.
                    if (mConnectivityManager.getMobileDataEnabled()) {
                        long startState = 0;
                        startState = LogUtil.startTimeTrace();

                        long time = System.currentTimeMillis();
                        interval = NETWORK_STATS_UPDATED_LONG_INTERVAL;//匹配包流量并广播刷新流量统计数据间隔
                        // Once the month is close to its limit, stats matching runs every 5 s
                        // instead of every 30 s. Nothing in this class sets mCloseToMonthLimit
                        // back to false, so the short interval stays from then on.
                        if (mCloseToMonthLimit) {
                            interval = NETWORK_STATS_UPDATED_SHORT_INTERVAL;
                        }
                        Log.i(TAG, "interval=" + interval + "___mCloseToMonthLimit=" + mCloseToMonthLimit + "___realInterval=" + Math.abs(time - NETWORK_STATS_UPDATED_TIME));
                        Log.i(TAG, "time - NETWORK_STATS_UPDATED_TIME=" + Math.abs(time - NETWORK_STATS_UPDATED_TIME));
                        if (Math.abs(time - NETWORK_STATS_UPDATED_TIME) > interval) {
                            NETWORK_STATS_UPDATED_TIME = time;
                            NetTrafficUtils mUtils = NetTrafficUtils.getInstance(context);
                            boolean trafficThresholdSetted = false;
                            boolean offPeekMonthThresholdSetted = false;
                            // -1 is passed on single-SIM devices. On multi-SIM devices the data
                            // SIM index is used instead.
                            int subscription = -1;
                            SimManager simManager = SimManager.getInstance();
                            if (simManager.isMultiSim()) {
                                subscription = simManager.getDataSim();
                            }
                            trafficThresholdSetted = needToUpdateNetworkState(subscription);
                            // The off-peak threshold counts as set only when it is above zero.
                            // Zero or a negative value skips updateOffPeekDataUse.
                            offPeekMonthThresholdSetted = NetTrafficSettingDatas
                                    .getInstance(HeartyServiceApp.getDefault()).getOffPeekDataThreshold(subscription) > 0 ? true
                                    : false;

                            Log.i(TAG, "trafficThresholdSetted=" + trafficThresholdSetted + "____offPeekMonthThresholdSetted=" + offPeekMonthThresholdSetted);
                            //全数据的开关和阀值
                            if (trafficThresholdSetted) {
                                // The flag only ever moves from false to true. After it is set,
                                // isCloseToMonthLimit is not called again on later broadcasts.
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
                                    updateOffPeekDataUse();
                                }
                                //非高峰开关打开就刷新高峰数据使用情况
                                updateRegularDataUse();
                            }
                        }
                        // Closes the timing trace opened by startTimeTrace above. It runs whether
                        // or not the throttle let the work through.
                        LogUtil.endTimeTrace(TAG, TAG + intent.getAction(), startState);
                    }
                } else if (ACTION_SETTINGS_TIMER_AUTO_NET_TRAFFIC_ADJUST.equals(action)) {
                    Intent i = new Intent("com.talletia.heartyservice.intent.action.AUTO_TRAFFIC_CORRECTION");
                    context.sendBroadcast(i);
                } else if (Intent.ACTION_DATE_CHANGED.equals(action)) {
                    Calendar calendar = Calendar.getInstance();
                    int hour = calendar.get(Calendar.HOUR_OF_DAY);
                    if (needAutoAdjust()) {
                        // From 10:00 onward the correction broadcast goes out at once.
                        if (hour >= 10) {
                            //流量校正广播
                            Intent i = new Intent("com.talletia.heartyservice.intent.action.AUTO_TRAFFIC_CORRECTION");
                            context.sendBroadcast(i);
                        } else {
                            // Before 10:00 the correction is not sent. An alarm is set for
                            // 10:00:00 of the same day instead, so a date change at 00:00 fires
                            // about ten hours later. Milliseconds are left as they were.
                            calendar.set(Calendar.HOUR_OF_DAY, 10);
                            calendar.set(Calendar.MINUTE, 0);
                            calendar.set(Calendar.SECOND, 0);
                            long goesOffTime = calendar.getTimeInMillis();
                            setAutoAdjustTimer(context, goesOffTime);
                        }
                    }
                } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
                    // hasMessages plus the 500 ms delay collapse bursts of screen events into one
                    // message of each kind.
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
                        sendTrafficNotification();
                    }
                } else if (ACTION_CONNECTIVITY_CHANGE.equals(action)) {
                // The floating window service follows connectivity only on the P845A02 project.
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
     * Private constructor, reached through getInstance. Which callbacks are registered depends on
     * whether the process is the service process, the UI process, or both.
     */
    private NetTrafficUtils(Context context) {
        // mSimType is static but is filled here. put replaces equal keys, so repeated construction
        // leaves the same entries.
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
        // The stats service comes from the platform's hidden ServiceManager through the AIDL stub.
        mStatsService = INetworkStatsService.Stub.asInterface(ServiceManager.getService(Context.NETWORK_STATS_SERVICE));
        mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        mAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        netSettingDatas = NetTrafficSettingDatas.getInstance(context);
        mConnectivityManager = (ConnectivityManagerComp) ServiceMap.getService(Context.CONNECTIVITY_SERVICE);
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

    public boolean isRestorePackagesSettings() {
        return mIsRestorePackagesSettings;
    }

    public boolean isRestoreSettings() {
        return mIsRestoreSettings;
    }

    public String getCurrentDate() {
        // Eight digits: four for the year, then month and day each zero-padded to two. The default
        // time zone and locale are used.
        SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyyMMdd");
        Calendar localCalendar = Calendar.getInstance();
        Date localDate = localCalendar.getTime();
        String dateStr = mDateFormat.format(localDate);
        return dateStr;
    }

    /**
     * month is zero-based as in Calendar.MONTH, so 0 is January. Calendar is lenient, so a day
     * past the month end rolls into the next month. Milliseconds are not cleared, so the result
     * carries the current 0–999 ms.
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
     * Uses the current year. Milliseconds keep the current value.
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
     * Last second of the given day. Milliseconds are not set to 999, so the value can fall short
     * of the true end.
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
     * initialValue is in MB. From 1000 MB up it is shown in GB with 1024 as the divisor, so 1000
     * MB is shown as about 0.98 GB, never as 1000 MB.
     */
    public String getTrafficDisplayString(double initialValue) {

        String s = "";

        // "###.##" keeps at most two decimals and drops trailing zeros, so 2.50 is shown as "2.5".
        DecimalFormat df = new DecimalFormat("###.##");

        if (initialValue >= 1000.0) {

            double accurateG = getDivisionValue(initialValue, 1024.0);
            String accurateG_ = df.format(accurateG).toString();

            // An eight-character result such as "12345.67" is cut to one decimal, giving
            // "12345.7". Longer results drop the fraction by truncation through intValue.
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
     * Reads the warning percentage stored for this SIM and passes it to the overload.
     */
    public String getDataMonthWarnString(int simId) {

        int monthPercent = netSettingDatas.getMonthFlowWarnPct(simId);

        return getDataMonthWarnString(monthPercent, simId);
    }

}
