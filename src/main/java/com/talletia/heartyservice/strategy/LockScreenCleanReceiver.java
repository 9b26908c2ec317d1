/*
 * Runs a screen-off clean-up of background processes. On screen off, a user switch, an external
 * one-key request or a game-mode request, it binds the speed-up service, gets the running process
 * list, records each candidate package's total network bytes and arms a timer broadcast. When that
 * broadcast returns, it measures the bytes again and treats packages that moved enough data as
 * busy. It then filters the list by foreground, media, recent-task, top-used and night-window
 * rules and asks the service to close what remains. The steps run as a chain of handler messages
 * that share the receiver's fields, and screen on or user foreground cancels the timer and
 * unbinds.
 */
package com.talletia.heartyservice.strategy;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.appaction.AppActionDBHelper;
import com.talletia.heartyservice.appaction.Utility;
import com.talletia.heartyservice.common.cache.InstalledPackages;
import com.talletia.heartyservice.common.datatype.RunningProcessInfo;
import com.talletia.heartyservice.common.utils.SettingUtils;
import com.talletia.heartyservice.common.utils.TimeUtils;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.net.NetTrafficUtils;
import com.talletia.heartyservice.setting.TimerManager;
import com.talletia.heartyservice.speedup.ISpeedUpCallBack;
import com.talletia.heartyservice.speedup.ISpeedUpService;
import com.talletia.heartyservice.speedup.SpeedUpCallbackAdapter;
import com.talletia.heartyservice.speedup.SpeedUpService;
import com.talletia.heartyservice.speedup.SpeedupSettingUtils;
import com.talletia.heartyservice.speedup.settings.FreezerUtils;
import com.talletia.heartyservice.speedup.settings.SpeedUpIntent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Holds per-run state in instance fields, so the chain finishes only when the same receiver
 * instance gets both the start broadcast and the later timer broadcast. A fresh instance has a
 * null service proxy and returns early on the timer action.
 */
public class LockScreenCleanReceiver extends BroadcastReceiver {
    private final static String TAG = "LockScreenCleanReceiver";

    /**
     * Values of isForExternal: 0 is an ordinary screen-off run. Any value above 0 shortens the
     * timer and allows kills with the screen on, and exactly 1 also shows the result toast.
     */
    private static final int TYPE_FOR_DEFAUT = 0;
    private static final int TYPE_FOR_EXTERNAL = 1;
    /**
     * Upper bound on how many package names are read from the top-used provider into top5Apps,
     * whatever that list's name says.
     */
    private static final int TOP_USE_COUNT = 10;
    /**
     * Preference key holding the time of the last night-window kill. The night rule needs at least
     * AlarmManager.INTERVAL_DAY since this value.
     */
    private static final String KILL_PROTECTED_APP_TIME = "kill_protected_app_time";
    /**
     * Handler message codes in pipeline order: list processes, group candidates, take the first
     * byte snapshot, arm the timer, take the second snapshot, then decide and close.
     */
    private static final int TYPE_HANDLER_LIST_RUNNING_APP = 0;
    private static final int TYPE_HANDLER_GET_APP_GROUP_TYPE = 1;
    private static final int TYPE_HANDLER_DETECT_APP_DATA_USAGE_BEGIN = 2;
    private static final int TYPE_HANDLER_DETECT_APP_DATA_USAGE_END = 3;
    private static final int TYPE_HANDLER_DELAY_PROCESS = 4;
    private static final int TYPE_HANDLER_RESULT_CLOSE_PROCESS = 6;
    /**
     * Packages that the clear_pkg broadcast never force-stops on devices without the Mindsync
     * feature. List.contains compares whole strings, so an entry such as com.android matches only
     * that exact name and not packages that start with it.
     */
    public static final List<String> FORCE_PACKAGE_WHITE_LIST = Arrays.asList(
            "talletia.com.cn.filer",
            "com.google.android.apps.nbu.files",
            "com.android",
            "com.google",
            "com.quicinc.vellamo",
            "com.tencent.mm",
            "com.tencent.mobileqq",
            "android.inputmethodservice.cts",
            "com.facebook.orca",
            "com.talletia.miniRobot",
            "com.barclays.absa.banking",
            "capitecbank.remote.prd",
            "za.co.nedbank",
            "com.sbg.mobile.phone",
            "com.dstvmobile.android",
            "com.lazygeniouz.saveit",
            "za.co.fnb.connect.itt",
            "com.truecaller",
            "ee.mtakso.client",
            "com.talletia.mifavor.miboard",
            "com.android.mipop",
            "cn.nubia.thememanager",
            "com.talletia.halo.app",
            "com.android.systemui",
            "com.care.oldservice",
            "com.talletia.sports",
            "com.talletia.ui",
            "com.debug.loggerui");

    private AudioManager mAm;
    /**
     * Context of the latest broadcast; handler steps use it after onReceive returns for the
     * package manager, content queries and the battery sticky intent.
     */
    private Context mContext;

    /**
     * Binder proxy to the speed-up service. It is null until onServiceConnected and again after
     * stopService or a disconnect, and several steps return or skip when it is null.
     */
    private ISpeedUpService mISpeedUpService = null;
    /**
     * stopService sets this to null, so onReceive creates a new one before binding again.
     */
    private SpeedUpServiceConnection mSpeedUpServiceConnection = new SpeedUpServiceConnection();

    /**
     * Mode of the current run, reset to TYPE_FOR_DEFAUT on every start broadcast before the intent
     * extras are read.
     */
    private int isForExternal = TYPE_FOR_DEFAUT;
    private boolean isGameMode = false;

    /**
     * Maps each candidate package name to its first byte snapshot. It is rebuilt on each grouping
     * step and read back when the timer fires.
     */
    private HashMap<String, PkgDataUsageInfo> pkgDataUsageInfoHashMap = new HashMap<String, PkgDataUsageInfo>();
    private List<String> otherAppExceptIgnoreAndKill = new ArrayList<String>();
    /**
     * Minutes between the first and second byte snapshot for an ordinary run, read from
     * lock_screen_clean_delay with default 3. It also scales the download threshold.
     */
    private int delay = 3;
    /**
     * Count of packages found busy. When it is above zero after a close pass, the process listing
     * is scheduled again thirty minutes later.
     */
    private int ignoreAppCount = 0;
    /**
     * Filled by modifyDozeList without duplicates; the app's own package is added on each start
     * broadcast.
     */
    private ArrayList<String> dozeWhiteList = new ArrayList<String>();
    private ArrayList<String> dozeBlackList = new ArrayList<String>();
    /**
     * Latest list delivered by the service callback with what == 0; the handler steps copy it
     * before iterating.
     */
    private List<RunningProcessInfo> mRunningProcessInfoList = new ArrayList<RunningProcessInfo>();
    private NetTrafficUtils netUtils = null;
    private PowerManager pm = null;

    /**
     * Package names from the task provider. Null means the first recent-task check in the close
     * pass is skipped, and getRecentAppWhiteList always leaves it non-null.
     */
    private List<String> recentAppWhiteList = null;
    /**
     * Wall-clock time of the start broadcast. Apps recorded in lockTopApps no earlier than 500 ms
     * before this are treated as shown over the lock screen.
     */
    private long lockTime = 0;
    /**
     * Packages whose traffic between the two snapshots passed the threshold; the close pass keeps
     * them alive.
     */
    private List<String> mDetectAndIgnoreePackageList = new ArrayList<>();

    @Override
    public void onReceive(Context context, Intent intent) {
        // Kept for handler steps that run after onReceive has returned.
        mContext = context;
        Log.d(TAG, "LockScreenCleanReceiver onReceive action=" + intent.getAction());
        if (netUtils == null) {
            netUtils = NetTrafficUtils.getInstance(context);
        }
        if (mAm == null) {
            mAm = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        }
        if (pm == null) {
            pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        }
        // With the feature present, every action ends in this branch after forwarding any clear
        // request, so the branches below run only on devices without it.
        if (SpeedUpService.hasMindsyncFeature()) {
            if ("com.talletia.heartyservice.clear_pkg".equals(intent.getAction())) {
                String pkgName = intent.getStringExtra("pkg");
                Log.d(TAG, "LockScreenCleanReceiver hasMindsyncFeature, " +
                        "clear_pkg pkgName = " + pkgName);
                if (!TextUtils.isEmpty(pkgName)) {
                    List<String> killedList = new ArrayList<String>();
                    killedList.add(pkgName);
                    // false with a one-item list asks for that package only; the clear_all path
                    // passes true and a null list.
                    SpeedUpService.startBgAppCleanup(context, false, killedList);
                }
            } else if ("com.talletia.heartyservice.clear_all".equals(intent.getAction())) {
                Log.d(TAG, "LockScreenCleanReceiver COM_ZTE_HEARTYSERVICE_CLEAR_ALL");
                SpeedUpService.startBgAppCleanup(context, true, null);
            }
            Log.d(TAG, "LockScreenCleanReceiver hasMindsyncFeature, return!");
            // Unbinds even though this path binds nothing itself, releasing any connection left
            // from an earlier run.
            stopService();
            return;
        } else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())
                || "com.talletia.heartyservice.action.stop.CLEAN_APP".equals(intent.getAction())
                || Intent.ACTION_USER_FOREGROUND.equals(intent.getAction())) {
            // Uses the same action, package, request code 0 and immutable flag as the delay step,
            // so this PendingIntent equals the armed one and its pending clean-up can be
            // cancelled.
            Intent targetIntent = new Intent("com.talletia.heartyservice.action.startService.CLEAN_APP");
            targetIntent.setPackage("com.talletia.heartyservice");
            PendingIntent mPendingIntent = PendingIntent.getBroadcast(context, 0, targetIntent, PendingIntent.FLAG_IMMUTABLE);
            TimerManager.getInstance().cancelTimer(mPendingIntent);
            Log.d(TAG, "onReceive. ACTION_SCREEN_ON, isScreenOn=" + pm.isScreenOn());
            // Drops a queued listing, including the thirty-minute re-check, before clearing the
            // lock-screen app records and unbinding.
            mHandler.removeMessages(TYPE_HANDLER_LIST_RUNNING_APP);
            SpeedupSettingUtils.lockTopApps.clear();
            stopService();
        } else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())
                || Intent.ACTION_USER_BACKGROUND.equals(intent.getAction())
                || "com.talletia.heartyservice.intent.action.startService.EXTERNAL_CLEAN_APP".equals(intent.getAction())
                || "com.talletia.heartyservice.action.startService.GAME_MODE_CLEAN_APP".equals(intent.getAction())
                || "com.talletia.heartyservice.clear_all".equals(intent.getAction())) {
            // Later compared with the lockTopApps timestamps to find apps that appeared over the
            // lock screen.
            lockTime = System.currentTimeMillis();
            SharedPreferences sp = SettingUtils.getSharedPreferences("settings");
            // Minutes, default 3; for example 3 gives a 180,000 ms timer in the delay step.
            delay = SettingUtils.getIntSetting(sp, "lock_screen_clean_delay", 3);
            // init property before set
            isGameMode = false;
            isForExternal = TYPE_FOR_DEFAUT;
            recentAppWhiteList = null;
            if ("com.talletia.heartyservice.intent.action.startService.EXTERNAL_CLEAN_APP".equals(intent.getAction())
                    || "com.talletia.heartyservice.clear_all".equals(intent.getAction())) {
                // A missing extra counts as TYPE_FOR_EXTERNAL (1), which also turns on the result
                // toast.
                isForExternal = intent.getIntExtra("isForExternal", TYPE_FOR_EXTERNAL);
                if ("com.talletia.heartyservice.clear_all".equals(intent.getAction())) {
                    // Only clear_all fills the recent-task list at this point, so the first task
                    // filter in the close pass applies to clear_all runs alone.
                    getRecentAppWhiteList();
                }
            } else if ("com.talletia.heartyservice.action.startService.GAME_MODE_CLEAN_APP".equals(intent.getAction())) {
                // A missing extra counts as game mode.
                isGameMode = intent.getBooleanExtra("isGameMode", true);
            }
            modifyDozeList("com.talletia.heartyservice", true);

            Intent targetIntent = new Intent("com.talletia.heartyservice.action.startService.CLEAN_APP");
            targetIntent.setPackage("com.talletia.heartyservice");
            PendingIntent mPendingIntent = PendingIntent.getBroadcast(context, 0, targetIntent, PendingIntent.FLAG_IMMUTABLE);
            // Cancels a timer left from an earlier start before this run arms its own.
            TimerManager.getInstance().cancelTimer(mPendingIntent);
            int lockSwitch = SettingUtils.getIntSetting(sp, "lock_screen_clean_switch", SpeedUpIntent.LOCK_SWITCH_DEFAULT);
            Log.d(TAG, "0 onReceive.delay=" + delay + ", isScreenOn=" + pm.isScreenOn() + ",lockSwitch=" + lockSwitch
                    + ",isGameMode=" + isGameMode + ",,," + InstalledPackages.getMyVersionName());
            // Runs when the lock-screen switch is on, and always for game and external requests.
            if (lockSwitch != 0 || isGameMode || isForExternal != TYPE_FOR_DEFAUT) {
                Log.d(TAG, "1 mISpeedUpService = " + mISpeedUpService + ", intent.action=" + intent.getAction());
                // Already bound: start listing at once, removing any queued listing first so only
                // one is pending.
                if (mISpeedUpService != null) {
                    Log.d(TAG, "2 1 , TYPE_HANDLER_LIST_RUNNING_APP");
                    mHandler.removeMessages(TYPE_HANDLER_LIST_RUNNING_APP);
                    mHandler.sendEmptyMessageDelayed(TYPE_HANDLER_LIST_RUNNING_APP, 0);
                } else {
                    Log.d(TAG, "2 2 , bindService");
                    // stopService sets the connection to null, so a new one is needed for each
                    // bind after the run ends.
                    if (mSpeedUpServiceConnection == null) {
                        mSpeedUpServiceConnection = new SpeedUpServiceConnection();
                    }
                    Intent serviceIntent = new Intent("com.talletia.heartyservice.intent.action.startService.SPEEDUPSERVICE");
                    serviceIntent.setPackage("com.talletia.heartyservice");
                    // Binds through the application object; onServiceConnected then posts the
                    // listing message.
                    HeartyServiceApp.getDefault().bindService(serviceIntent,
                            mSpeedUpServiceConnection, Context.BIND_AUTO_CREATE);
                }
            }
        } else if ("com.talletia.heartyservice.action.startService.CLEAN_APP".equals(intent.getAction())) {
            // timer timeout.
            Log.d(TAG, "10 receiver broadcast HeartyServiceIntent.START_SERVICE_CLEAN_APP,mISpeedUpService=" + mISpeedUpService);
            // Run state lives in this instance, and without a bound service there is nothing to
            // finish.
            if (mISpeedUpService == null) {
                Log.d(TAG, "10 receiver broadcast,mISpeedUpService is null,return ");
                return;
            }
            Intent targetIntent = new Intent("com.talletia.heartyservice.action.startService.CLEAN_APP");
            targetIntent.setPackage("com.talletia.heartyservice");
            PendingIntent mPendingIntent = PendingIntent.getBroadcast(context, 0, targetIntent, PendingIntent.FLAG_IMMUTABLE);
            TimerManager.getInstance().cancelTimer(mPendingIntent);
            // Starts the second snapshot, which then leads on to the close step.
            mHandler.sendEmptyMessageDelayed(TYPE_HANDLER_DETECT_APP_DATA_USAGE_END, 0);
        } else if ("zte.intent.action.APP_CHANGE_EVENT_INNER".equals(intent.getAction())) {
            String packageName = intent.getStringExtra("zte.intent.extra.package");
            SpeedupSettingUtils.updateLockscreenPopApp(packageName);
        } else if ("com.talletia.heartyservice.clear_pkg".equals(intent.getAction())) {
            String pkg_name = intent.getStringExtra("pkg");
            Log.d(TAG, "ZTEPoint_RECENTAPP_KILL_PROCESS, pkg_name=" + pkg_name);
            // Exact-match lookup; whitelisted packages are only logged.
            if (FORCE_PACKAGE_WHITE_LIST.contains(pkg_name)) {
                Log.d(TAG, "ZTEPoint_RECENTAPP_KILL_PROCESS, pkg_name in FORCE_PACKAGE_WHITE_LIST");
            } else if (!TextUtils.equals(pkg_name, "com.talletia.mifavor.miboard")) {
                SpeedupSettingUtils.forceStopPackage(pkg_name);
            }
        }
    }

    /**
     * Adds the package to dozeWhiteList when isAddWhiteList is true, otherwise to dozeBlackList,
     * skipping names already present.
     */
    private void modifyDozeList(String pkgname, boolean isAddWhiteList) {
        Log.d(TAG, "modifyDozeList, pkgname=" + pkgname + ",isAddWhiteList=" + isAddWhiteList);
        if (isAddWhiteList) {
            if (!dozeWhiteList.contains(pkgname)) {
                dozeWhiteList.add(pkgname);
            }
        } else {
            if (!dozeBlackList.contains(pkgname)) {
                dozeBlackList.add(pkgname);
            }
        }
    }

    // unregister the callback and unbind the speed-up service
    public void stopService() {
        // Does nothing when the connection is already null, so a second call returns without
        // unbinding again.
        Log.d(TAG, "mISpeedUpService 6 stopService");
        if (null != mSpeedUpServiceConnection) {
            try {
                if (null != mISpeedUpService) {
                    try {
                        mISpeedUpService.unregisterCallBack(mISpeedUpCallBack);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                // Any failure here, such as unbinding a connection that was never bound, is
                // swallowed. The finally block still clears both fields so the next start binds
                // afresh.
                HeartyServiceApp.getDefault().unbindService(mSpeedUpServiceConnection);
            } catch (Exception e) {
            } finally {
                mSpeedUpServiceConnection = null;
                mISpeedUpService = null;
            }
        }
    }

    /**
     * Built with the no-argument constructor, so messages run on the looper of the thread that
     * creates the receiver. Each case posts the next step, forming the pipeline named by the
     * message codes.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case TYPE_HANDLER_LIST_RUNNING_APP:
                    Log.d(TAG, "3 TYPE_HANDLER_LIST_RUNNING_APP,mISpeedUpService  = " + mISpeedUpService);
                    try {
                        if (mISpeedUpService != null) {
                            // Registers before asking, so the callback with what == 0 can deliver
                            // the list.
                            mISpeedUpService.registerCallBack(mISpeedUpCallBack);
                            mISpeedUpService.listRunningProcess();
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    break;
                case TYPE_HANDLER_GET_APP_GROUP_TYPE:
                    Log.d(TAG, "5 TYPE_HANDLER_GET_APP_GROUP_TYPE,pkgDataUsageInfoHashMap.size= " + pkgDataUsageInfoHashMap.keySet().size());
                    // Cleared each pass, so only packages from the latest list get snapshots.
                    pkgDataUsageInfoHashMap.clear();

                    // Starts at 1 each pass and is only logged.
                    isEnterIdle = 1;
                    List<RunningProcessInfo> runningProcessInfos = new ArrayList<RunningProcessInfo>();
                    runningProcessInfos.addAll(mRunningProcessInfoList);
                    for (RunningProcessInfo runningProcessInfo : runningProcessInfos) {
                        if (runningProcessInfo.mediaFlag == RunningProcessInfo.IS_AUDIO_USED
                                || runningProcessInfo.mediaFlag == RunningProcessInfo.IS_AUDIO_USED_PROBABLE
                                || runningProcessInfo.mediaFlag == RunningProcessInfo.IS_NAVIGATION_USED) {
                            // Counts media and navigation users. detectAppDataUsage_end resets
                            // this count before the close step reads it.
                            ignoreAppCount++;
                            Log.d(TAG, "mediaFlag =" + runningProcessInfo.mediaFlag + ",add to ignore count=" + ignoreAppCount);
                        }
                        // Explicitly checked processes are not measured. Every other state gets
                        // one map entry per package, even when several processes share that
                        // package.
                        if (RunningProcessInfo.EXPLICIT_CHECKED != runningProcessInfo.is_checked) {
                            if (!pkgDataUsageInfoHashMap.containsKey(runningProcessInfo.packageName)) {
                                Log.d(TAG, "pkgDataUsageInfoHashMap add =" + runningProcessInfo.packageName);
                                PkgDataUsageInfo pdui = new PkgDataUsageInfo();
                                pdui.setPkgName(runningProcessInfo.packageName);
                                pkgDataUsageInfoHashMap.put(runningProcessInfo.packageName, pdui);
                            }
                        }

                        // a running GPS app with GPS on keeps the device out of idle
                        if (runningProcessInfo.app_type_id == 19) {
                            if (StratigyParser.getInstance().getGPSStatus()) {
                                isEnterIdle = 0;
                            }
                        }
                    }
                    Log.d(TAG, "6  TYPE_HANDLER_GET_APP_GROUP_TYPE,pkgDataUsageInfoHashMap.size= " + pkgDataUsageInfoHashMap.size() + ",isEnterIdle=" + isEnterIdle);
                    // Goes straight on to the first snapshot.
                    mHandler.sendEmptyMessage(TYPE_HANDLER_DETECT_APP_DATA_USAGE_BEGIN);
                    break;
                case TYPE_HANDLER_DETECT_APP_DATA_USAGE_BEGIN:
                    Log.d(TAG, "7 mISpeedUpService  = " + mISpeedUpService);

                    detectAppDataUsage_begin(mContext);
                    // After the snapshot, arms the timer that ends the measuring window.
                    mHandler.sendEmptyMessage(TYPE_HANDLER_DELAY_PROCESS);
                    break;
                case TYPE_HANDLER_DELAY_PROCESS:
                    // Minutes to milliseconds: delay 3 gives 3 * 60 * 1000 = 180,000 ms. The long
                    // literal keeps the product in long arithmetic.
                    long delayMillis = delay * 60 * 1000L;
                    Log.d(TAG, "8 HeartyService delayMillis=" + delayMillis + ",isForExternal=" + isForExternal);
                    IntentFilter filter = null;
                    Intent batteryStatus = null;
                    int chargePlug = 0;

                    filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
                    try {
                        // A null receiver returns the current sticky ACTION_BATTERY_CHANGED intent
                        // without registering anything. A failure is logged and leaves chargePlug
                        // at 0.
                        batteryStatus = mContext.registerReceiver(null, filter);
                    } catch (Exception e) {
                        Log.e(TAG, "", e);
                    }
                    if (batteryStatus != null) {
                        chargePlug = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
                        Log.i(TAG, " 8 1 chargePlug " + chargePlug);
                    }
                    // External and game runs wait only 2,000 ms instead of the configured minutes,
                    // so their byte window is that short too.
                    if (isForExternal > TYPE_FOR_DEFAUT || isGameMode) {
                        delayMillis = 2 * 1000;
                    }
                    // schedule the clean-up broadcast
                    Intent targetIntent = new Intent("com.talletia.heartyservice.action.startService.CLEAN_APP");
                    targetIntent.setPackage("com.talletia.heartyservice");
                    PendingIntent mPendingIntent = PendingIntent.getBroadcast(mContext, 0, targetIntent, PendingIntent.FLAG_IMMUTABLE);
                    // Cancels the equal PendingIntent, then arms it with the computed delay; the
                    // broadcast comes back to onReceive as the CLEAN_APP action.
                    TimerManager.getInstance().cancelTimer(mPendingIntent);
                    Log.d(TAG, "9 debug lock screen clean startTimer:"
                            + System.currentTimeMillis());
                    TimerManager.getInstance().startTimer(mPendingIntent, delayMillis, 2);
                    break;
                case TYPE_HANDLER_DETECT_APP_DATA_USAGE_END:
                    Log.d(TAG, "11 mISpeedUpService  = " + mISpeedUpService);

                    // Fills mDetectAndIgnoreePackageList and resets ignoreAppCount before the
                    // decision step reads them.
                    detectAppDataUsage_end(mContext);

                    mHandler.sendEmptyMessage(TYPE_HANDLER_RESULT_CLOSE_PROCESS);
                    break;
                case TYPE_HANDLER_RESULT_CLOSE_PROCESS:
                    Log.d(TAG, "12  mISpeedUpService  = " + mISpeedUpService + ",ignoreAppCount=" + ignoreAppCount);
                    try {
                        // Decides which processes to close, then asks the service to close them
                        // only while the screen is off or the run is game or external.
                        List<RunningProcessInfo> processListCopy = new ArrayList<RunningProcessInfo>();
                        List<RunningProcessInfo> toBeKilledProcessInfos = new ArrayList<RunningProcessInfo>();
                        processListCopy.addAll(mRunningProcessInfoList);
                        List<String> lockPopApp = new ArrayList<String>();
                        // Keeps apps whose recorded time is later than 500 ms before lockTime. For
                        // example, with lockTime 10,000, a record at 9,600 gives -400 and is kept,
                        // while 9,400 gives -600 and is dropped.
                        for (String pkgname : SpeedupSettingUtils.lockTopApps.keySet()) {
                            long diffTime = SpeedupSettingUtils.lockTopApps.get(pkgname) - lockTime;
                            Log.d(TAG, " 13 pkgname=" + pkgname + ",diffTime=" + diffTime);
                            if (diffTime > -500) {
                                lockPopApp.add(pkgname);
                            }
                        }
                        List<String> topApps;
                        // A recorded screen-off top package wins. Otherwise, with the screen on
                        // the current top apps are used, and with it off the lock-screen pop-ups
                        // are passed in when finding top apps and stack-top activities.
                        String topApp = SpeedupSettingUtils.getScreenOffTopPkg();
                        if (TextUtils.isEmpty(topApp)) {
                            if (pm.isScreenOn()) {
                                topApps = SpeedupSettingUtils.getTopApp();
                            } else {
                                topApps = SpeedupSettingUtils.getTopApp(lockPopApp);
                                topApps.addAll(SpeedupSettingUtils.getStackTopActivity(lockPopApp));
                            }
                        } else {
                            topApps = new ArrayList<String>();
                            topApps.add(topApp);
                        }
                        Utility.getTopActionApp(HeartyServiceApp.getDefault());
                        Log.d(TAG, " 14 lockPopApp=" + lockPopApp.toString() + ",topApps=" + topApps.toString()
                                + ",isCalling=" + StratigyParser.getInstance().isCalling());

                        // Becomes true only inside the night window, which lifts the recent-use
                        // exemption and records the kill time.
                        boolean isKillWhiteList = false;
                        SharedPreferences sp = SettingUtils.getSharedPreferences("settings");
                        List<String> top5Apps = new ArrayList<String>();
                        Cursor cur = null;
                        String CONTENT_URI_IDLE_TIME = "content://com.talletia.heartyservice.appaction.provider/long_idle_time/";
                        String CONTENT_URI_TOP5 = "content://com.talletia.heartyservice.appaction.provider/top_third_app/";
                        long nowTime = System.currentTimeMillis();
                        try {
                            // The idle-time row gives a start and an end timestamp; only the first
                            // row is read.
                            cur = mContext.getContentResolver().query(Uri.parse(CONTENT_URI_IDLE_TIME), null, null, null, null);
                            if (cur != null && cur.moveToFirst()) {
                                long startDate = cur.getLong(cur.getColumnIndex("first_date"));
                                long endDate = cur.getLong(cur.getColumnIndex("last_date"));
                                long lastKillTime = SettingUtils.getLongSetting(sp, KILL_PROTECTED_APP_TIME, 0);
                                // Night rule, first part: now lies in the start-end span or in
                                // that span shifted by one day, the last night kill was at least a
                                // day ago, and the span is at most nine days. For example, with
                                // start 23:00 and end 06:00 the next day, a check at 01:00 one
                                // night later falls in the shifted span.
                                if (((nowTime > startDate && nowTime < endDate) || (nowTime > (startDate + AlarmManager.INTERVAL_DAY)
                                        && nowTime < (endDate + AlarmManager.INTERVAL_DAY)))
                                        && (nowTime - lastKillTime >= AlarmManager.INTERVAL_DAY)//保证一天只允许杀死一次后台
                                        && (endDate - startDate) <= 9 * AlarmManager.INTERVAL_DAY) {//连续时间不能超过9天

                                    //夜间模式只在夜间22点到次日7点
                                    if ((TimeUtils.getHourMins(nowTime) > (22 * AlarmManager.INTERVAL_HOUR)
                                            || TimeUtils.getHourMins(nowTime) < (7 * AlarmManager.INTERVAL_HOUR))) {
                                        // Second part: the clock time must be after 22:00 or
                                        // before 07:00. It must also be after the start's clock
                                        // time or before the end's when the start is after 22:00,
                                        // or between the two when the start is before 07:00. Hour
                                        // bounds are INTERVAL_HOUR multiples in milliseconds, for
                                        // example 22 * 3,600,000 = 79,200,000.
                                        if ((TimeUtils.getHourMins(startDate) > (22 * AlarmManager.INTERVAL_HOUR)
                                                && (TimeUtils.getHourMins(nowTime) > TimeUtils.getHourMins(startDate)
                                                || TimeUtils.getHourMins(nowTime) < TimeUtils.getHourMins(endDate)))
                                                || (TimeUtils.getHourMins(startDate) < (7 * AlarmManager.INTERVAL_HOUR)
                                                && (TimeUtils.getHourMins(nowTime) > TimeUtils.getHourMins(startDate)
                                                && TimeUtils.getHourMins(nowTime) < TimeUtils.getHourMins(endDate)))) {
                                            isKillWhiteList = true;
                                        }
                                    }
                                }
                                Log.i(TAG, " 15 startDate=" + startDate + ",endDate=" + endDate + ",now=" + nowTime + ",lastKillTime=" + lastKillTime);
                                Log.i(TAG, "16 startDate=" + TimeUtils.getHourMins(startDate) + ",endDate=" + TimeUtils.getHourMins(endDate)
                                        + ",nowTime=" + TimeUtils.getHourMins(nowTime) + ",isKillWhiteList=" + isKillWhiteList);
                            }
                            // Closes the first cursor before the variable is reused; the finally
                            // block closes only the second one.
                            if (cur != null) {
                                cur.close();
                            }
                            // Stores at most TOP_USE_COUNT (10) package names. The size check runs
                            // after each row is read, so an eleventh row is read but not stored.
                            cur = mContext.getContentResolver().query(Uri.parse(CONTENT_URI_TOP5), null, null, null, null);
                            if (cur != null && cur.moveToFirst()) {
                                int pkgIndex = cur.getColumnIndex("pkgname");
                                do {
                                    String pkg = cur.getString(pkgIndex);
                                    Log.i(TAG, " 17 updateTop5toProp, ,pkg=" + pkg);
                                    if (top5Apps.size() >= TOP_USE_COUNT) {
                                        break;
                                    }
                                    top5Apps.add(pkg);
                                } while (cur.moveToNext());
                            }
                        } catch (Exception e) {
                            // Any provider failure leaves the night flag as it stood and the top
                            // list as far as it got, and the pass goes on.
                            LogHelper.trace(e);
                        } finally {
                            if (cur != null) {
                                cur.close();
                            }
                        }

                        // Packages returned for a three-hour span. In the fallback rule below, a
                        // package in this list, or any package when the list is null, is spared
                        // outside night and game runs.
                        List<String> latestUsedApp = AppActionDBHelper.getNotUsedApps(mContext, 3 * AlarmManager.INTERVAL_HOUR, false);
                        Log.d(TAG, "18  isKillWhiteList = " + isKillWhiteList + ",isGameMode=" + isGameMode + ",top5Apps=" + top5Apps.toString());
                        if (latestUsedApp != null) {
                            Log.d(TAG, "19 latestUsedApp=" + latestUsedApp.toString());
                        }
                        Log.i(TAG, "20 mDetectAndIgnoreePackageList=" + mDetectAndIgnoreePackageList.toString());
                        // Processes whose uid is using audio are skipped before any other rule.
                        List<Integer> audioUids = SpeedupSettingUtils.uidOfUsingAudio();
                        for (RunningProcessInfo runningProcessInfo : processListCopy) {
                            // skip processes without package name and those using audio
                            if (TextUtils.isEmpty(runningProcessInfo.packageName)) {
                                continue;
                            }
                            if (audioUids != null && audioUids.contains(runningProcessInfo.uid)) {
                                continue;
                            }
                            Log.d(TAG, "21  " + runningProcessInfo.packageName + ",mediaFlag=" + runningProcessInfo.mediaFlag
                                    + ",isChecked = " + runningProcessInfo.is_checked);
                            // Kept: processes marked IMPORTANT, those with media, desktop or
                            // navigation flags, busy downloaders from the byte check, and the
                            // current top apps.
                            if ((RunningProcessInfo.IMPORTANT == runningProcessInfo.is_checked) ||
                                    runningProcessInfo.mediaFlag == RunningProcessInfo.IS_AUDIO_USED
                                    || runningProcessInfo.mediaFlag == RunningProcessInfo.IS_AUDIO_USED_PROBABLE
                                    || runningProcessInfo.mediaFlag == RunningProcessInfo.IS_CURRENT_DESKTOP
                                    || runningProcessInfo.mediaFlag == RunningProcessInfo.IS_NAVIGATION_USED
                                    || mDetectAndIgnoreePackageList.contains(runningProcessInfo.packageName)
                                    || topApps.contains(runningProcessInfo.packageName)) {
                                //keep foreground and media processes
                                Log.d(TAG, "22  , ignore" + runningProcessInfo.packageName + ",mediaFlag="
                                        + runningProcessInfo.mediaFlag);
                            } else {
                                // Null unless clear_all filled it at the start broadcast, so other
                                // runs skip this check here.
                                if (recentAppWhiteList != null && recentAppWhiteList.contains(runningProcessInfo.packageName)) {
                                    Log.d(TAG, "22 1 , ignore recentAppWhiteList," + runningProcessInfo.packageName);
                                } else if ((runningProcessInfo.is_checked == RunningProcessInfo.EXPLICIT_CHECKED || runningProcessInfo.is_checked == RunningProcessInfo.AUTO_KILLED)
                                        && (!pm.isScreenOn() || isGameMode || isForExternal > TYPE_FOR_DEFAUT)) {
                                    //for screen-off or game mode
                                    toBeKilledProcessInfos.add(runningProcessInfo);
                                    // Checked or auto-killed processes go straight to the kill
                                    // list once the screen is off or the run is game or external.
                                    Log.i(TAG, "23 ZTEPoint_LOCKSCREEN_KILL_PROCESS to kill pkg="
                                            + runningProcessInfo.packageName);
                                } else {//remaining cases are filtered further
                                    // Fallback rule: outside the night window and game mode,
                                    // packages in latestUsedApp, or all packages when it is null,
                                    // are spared. The two logs only tell keep states apart from
                                    // the rest.
                                    if (!isKillWhiteList && !isGameMode && (latestUsedApp == null
                                            || latestUsedApp.contains(runningProcessInfo.packageName))) {
                                        if (runningProcessInfo.is_checked != RunningProcessInfo.EXPLICIT_UNCHECKED && runningProcessInfo.is_checked != RunningProcessInfo.AUTO_NOT_KILLED) {
                                            Log.i(TAG, "29 Screen is on, ignore to kill pkg="
                                                    + runningProcessInfo.packageName);
                                        } else {
                                            Log.i(TAG, "28 ignore to kill " + runningProcessInfo.packageName
                                                    + ", kill type=" + runningProcessInfo.is_checked);
                                        }
                                        continue;
                                    }
                                    // Even in night or game runs, two named packages, the smart
                                    // whitelist and the top-used list are spared. The rest is
                                    // killed unless explicitly unchecked.
                                    if (TextUtils.equals(runningProcessInfo.packageName, "com.tencent.mm")
                                            || TextUtils.equals(runningProcessInfo.packageName, "com.talletia.softda")
                                            || FreezerUtils.isSmartWhitelist(runningProcessInfo)
                                            || top5Apps.contains(runningProcessInfo.packageName)) {
                                        Log.i(TAG, "24 , ignore to kill(gamemode or isKillWhiteList)"
                                                + runningProcessInfo.packageName + ",app_type_id=" + runningProcessInfo.app_type_id);
                                    } else if (runningProcessInfo.is_checked != RunningProcessInfo.EXPLICIT_UNCHECKED) {
                                        if (isGameMode) {
                                            LogHelper.i(" 25 ZTEPoint_GAME_KILL_PROCESS,pkgname=" + runningProcessInfo.packageName);
                                        } else {
                                            if (isKillWhiteList) {
                                                // Written for each process killed in the night
                                                // window, so the one-day gap in the next night check
                                                // counts from the last of them.
                                                SettingUtils.putLongSetting(sp, KILL_PROTECTED_APP_TIME, System.currentTimeMillis());
                                                LogHelper.i(" 26 ZTEPoint_NIGHTIDLE_KILL_PROCESS,pkgname=" + runningProcessInfo.packageName);
                                            } else {
                                                LogHelper.i(" 27 ZTEPoint_IDLE_KILL_PROCESS,pkgname=" + runningProcessInfo.packageName);
                                            }
                                        }
                                        toBeKilledProcessInfos.add(runningProcessInfo);
                                    }
                                }
                            }
                        }
                        // When any package was busy, lists processes again after 1,800,000 ms
                        // (thirty minutes), replacing any queued listing.
                        if (ignoreAppCount > 0) {
                            mHandler.removeMessages(TYPE_HANDLER_LIST_RUNNING_APP);
                            mHandler.sendEmptyMessageDelayed(TYPE_HANDLER_LIST_RUNNING_APP, 1800000L);
                        }
                        // During a call the case ends here: nothing is closed and no toast is
                        // shown.
                        if (StratigyParser.getInstance().isCalling()) {
                            break;
                        }
                        Log.d(TAG, " 30 , mtoBeKilledProcessInfos.size=" + toBeKilledProcessInfos.size() + ",otherAppExceptIgnoreAndKill=" + otherAppExceptIgnoreAndKill.toString()
                                + ",isScreenOn=" + pm.isScreenOn()
                                + ",isGameMode=" + isGameMode);
                        if ((mISpeedUpService != null) && (toBeKilledProcessInfos.size() > 0)) {
                            // With the screen on, an ordinary run closes nothing even when the
                            // kill list is not empty.
                            if (!pm.isScreenOn() || isGameMode || isForExternal > TYPE_FOR_DEFAUT) {
                                // Registered again so the service's what == 1 callback reaches
                                // this receiver and unbinds it.
                                mISpeedUpService.registerCallBack(mISpeedUpCallBack);
                                // Re-read here each time, so every close request is checked
                                // against the current task list.
                                getRecentAppWhiteList();
                                if (recentAppWhiteList != null && recentAppWhiteList.size() != 0) {
                                    List<RunningProcessInfo> finalToBeKilledProcessInfos = new ArrayList<>();
                                    for (RunningProcessInfo runningProcessInfo : toBeKilledProcessInfos) {
                                        String pkgName = runningProcessInfo.packageName;
                                        // Packages present in the task list are held back; an
                                        // empty task list passes the kill list through unchanged.
                                        if (!isPkgLockedByRecentApp(recentAppWhiteList, pkgName)) {
                                            finalToBeKilledProcessInfos.add(runningProcessInfo);
                                            continue;
                                        }
                                        Log.d(TAG, "PkgLockedByRecentApp not to be killed=" + pkgName);
                                    }
                                    mISpeedUpService.closeRunningProcess(finalToBeKilledProcessInfos);
                                } else {
                                    mISpeedUpService.closeRunningProcess(toBeKilledProcessInfos);
                                }
                            }
                        }
                        Log.d(TAG, "31 pkgDataUsageInfoHashMap.size=" + pkgDataUsageInfoHashMap.size());
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    // Only exactly TYPE_FOR_EXTERNAL shows the toast, and it shows even when
                    // nothing was closed or a RemoteException was caught.
                    if ((isForExternal == TYPE_FOR_EXTERNAL) && !isGameMode) {
                        Log.d(TAG, " 24,show toast for onkey speed!");
                        Toast.makeText(HeartyServiceApp.getDefault(),
                                R.string.pm_clean_result, Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    Log.e(TAG, " 33 error type=" + msg.what);
                    break;
            }
        }
    };

    /**
     * The connection used for every bind: connecting starts the listing step, and a disconnect
     * only drops the proxy.
     */
    private class SpeedUpServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            // This is called when the connection with the service has been
            // established.
            mISpeedUpService = ISpeedUpService.Stub.asInterface(service);
            try {
                if (mISpeedUpService != null) {
                    // Registered here and again by the listing step.
                    mISpeedUpService.registerCallBack(mISpeedUpCallBack);
                }

                Log.d(TAG, "3 0 ,TYPE_HANDLER_LIST_RUNNING_APP");
                // Posted rather than called directly, so the listing runs as a handler step.
                mHandler.sendEmptyMessageDelayed(TYPE_HANDLER_LIST_RUNNING_APP, 0);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // This is called when the connection with the service has been
            // unexpectedly disconnected -- that is, its process crashed.
            Log.d(TAG, "onServiceDisconnected,mISpeedUpService=" + mISpeedUpService);
            if (mISpeedUpService != null) {
                try {
                    mISpeedUpService.unregisterCallBack(mISpeedUpCallBack);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            // Cleared so the timer action returns early and later steps skip the service.
            mISpeedUpService = null;
        }
    };

    /**
     * Service callback. what == 0 delivers the running process list and starts grouping; what == 1
     * marks the end of a close request and unbinds. Other values are ignored, and nothing runs
     * once the proxy is null.
     */
    public ISpeedUpCallBack mISpeedUpCallBack = new SpeedUpCallbackAdapter() {
        @Override
        public void UpdateRunningProcessList(
                List<RunningProcessInfo> runningProcessList, long freeMemory,
                int what) throws RemoteException {
            boolean isNotification = true;
            Log.d(TAG, " mISpeedUpService 2 debug lock screen clean ,mISpeedUpService=" + mISpeedUpService);
            if (mISpeedUpService == null) {
                return;
            }

            if (what == 0) {
                // Replaces the shared list reference; a null list stops the chain here.
                mRunningProcessInfoList = runningProcessList;

                if (mRunningProcessInfoList != null) {
                    Log.d(TAG, "4  mISpeedUpService  debug lock screen clean closeRunningProcess:"
                            + System.currentTimeMillis() + ",mRunningProcessInfoList="
                            + mRunningProcessInfoList.toString());

                    try {
                        // Unregisters so later list updates do not restart grouping; the close
                        // step registers again.
                        mISpeedUpService.unregisterCallBack(mISpeedUpCallBack);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    mHandler.sendEmptyMessageDelayed(TYPE_HANDLER_GET_APP_GROUP_TYPE, 0);
                }
            } else if (what == 1) {
                isNotification = SettingUtils.getIntSetting(SettingUtils.getSharedPreferences("settings"),
                        "show_lockscreen_cleanup_dialog", 0) == 1;
                Log.d(TAG, "16 mISpeedUpService 4 debug lock screen clean stopService:" + System.currentTimeMillis()
                        + ",isNotification=" + isNotification
                        + ",isForExternal=" + isForExternal
                        + ",isScreenOn=" + pm.isScreenOn());
                try {
                    mISpeedUpService.unregisterCallBack(mISpeedUpCallBack);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                // Ends the run by unbinding and clearing the proxy, so the next start binds
                // afresh.
                stopService();
                Log.d(TAG, "17 :ignoreAppCount=" + ignoreAppCount);
            }
        }
    };

    /**
     * First snapshot: for each candidate package that resolves, refreshes the stats and stores its
     * uid's total bytes as rx0. Packages that do not resolve keep rx0 at 0, and packages sharing a
     * uid each get the same total.
     */
    private void detectAppDataUsage_begin(Context context) {
        PackageManager packageManager = context.getPackageManager();

        PackageInfo pinfo = null;
        long totalBytes = 0;
        PkgDataUsageInfo pdui = null;
        Log.d(TAG, "7 1 begin detectAppDataUsage_begin  = " + pkgDataUsageInfoHashMap.keySet().toString());
        for (String appNeedToDetectDataUsage : pkgDataUsageInfoHashMap.keySet()) {
            pinfo = null;
            try {
                pinfo = packageManager.getPackageInfo(appNeedToDetectDataUsage, 0);

            } catch (PackageManager.NameNotFoundException e) {
                pinfo = null;
            }

            if (pinfo != null) {
                pdui = pkgDataUsageInfoHashMap.get(appNeedToDetectDataUsage);
                netUtils.refreshNetStats();
                totalBytes = netUtils.getAppAllHistoryForUid(pinfo.applicationInfo.uid);
                pdui.setRx0(totalBytes);
                Log.d(TAG, " 7 2 detectAppDataUsage_begin,pkgname=" + appNeedToDetectDataUsage + ",uid=" + pinfo.applicationInfo.uid + ",totolByte=" + totalBytes);
            }
        }
        Log.d(TAG, " 7 3  end detectAppDataUsage_begin  = " + pkgDataUsageInfoHashMap.size());
    }


    /**
     * Second snapshot: resets the busy count and list, then compares each candidate's uid total
     * with its rx0 and marks the package busy when the growth passes the threshold. Packages that
     * no longer resolve are skipped.
     */
    private void detectAppDataUsage_end(Context context) {
        PackageManager packageManager = context.getPackageManager();

        PackageInfo pinfo = null;
        long totalBytes = 0, totalBytesBefore = 0;
        ignoreAppCount = 0;
        mDetectAndIgnoreePackageList.clear();
        Log.d(TAG, "11 1 begin detectAppDataUsage_end  = " + pkgDataUsageInfoHashMap.keySet().toString()
                + ",ignoreAppCount=" + ignoreAppCount);
        for (String appNeedToDetectDataUsage : pkgDataUsageInfoHashMap.keySet()) {
            pinfo = null;
            try {
                pinfo = packageManager.getPackageInfo(appNeedToDetectDataUsage, 0);
                if (pinfo != null) {
                    netUtils.refreshNetStats();
                    totalBytes = netUtils.getAppAllHistoryForUid(pinfo.applicationInfo.uid);
                    totalBytesBefore = pkgDataUsageInfoHashMap.get(appNeedToDetectDataUsage).getRx0();
                    long diffData = totalBytes - totalBytesBefore;
                    Log.e(TAG, " 11 2,pkg=" + appNeedToDetectDataUsage + " ,diffData=" + diffData + ", uid=" + pinfo.applicationInfo.uid + ",totalBytes=" + totalBytes
                            + ", totalBytesBefore=" + totalBytesBefore);
                    // The threshold is 5 KiB per second over delay minutes: with delay 3, 60 * 3 *
                    // 5 * 1024 = 921,600 bytes. External and game runs wait only 2 s, but the
                    // threshold still uses delay.
                    if (diffData > 60 * delay * 5 * 1024) {
                        Log.e(TAG, " 11 3, pkg=" + appNeedToDetectDataUsage + " downloading,so add it to whitelist");
                        if (!mDetectAndIgnoreePackageList.contains(appNeedToDetectDataUsage)) {
                            mDetectAndIgnoreePackageList.add(appNeedToDetectDataUsage);
                        }
                        if (otherAppExceptIgnoreAndKill.contains(appNeedToDetectDataUsage))
                            otherAppExceptIgnoreAndKill.remove(appNeedToDetectDataUsage);
                        ignoreAppCount++;
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                pinfo = null;
            }

        }
        Log.d(TAG, " 11 6 end detectAppDataUsage_end  = " + pkgDataUsageInfoHashMap.size() + ",ignoreAppCount=" + ignoreAppCount);
    }

    /**
     * Holds one package's name and, in rx0, its uid byte total from the first snapshot.
     */
    private class PkgDataUsageInfo {
        public String getPkgName() {
            return pkgName;
        }

        public void setPkgName(String pkgName) {
            this.pkgName = pkgName;
        }

        public long getRx0() {
            return rx0;
        }

        public void setRx0(long rx0) {
            this.rx0 = rx0;
        }

        public String pkgName = null;
        /**
         * Total bytes at the first snapshot; stays 0 when the package did not resolve.
         */
        public long rx0 = 0;
        public long tx0 = 0;
    }

    /**
     * Set to 1 at the start of each grouping pass and to 0 when a process of app type 19 runs
     * while GPS is on; only logged.
     */
    int isEnterIdle = 1;

    /**
     * Replaces recentAppWhiteList with the packageName column of every row from the task provider.
     * On a null cursor, no rows or any query error the list stays empty rather than null, so the
     * caller's size check skips filtering.
     */
    private void getRecentAppWhiteList() {
        recentAppWhiteList = new ArrayList<>();
        String RecentAppWhiteList = "content://com.talletia.mifavor.launcher.quickstep.taskprovider/task";

        Log.i(TAG, " getRecentAppWhiteList 1");
        Cursor cur = null;
        try {
            cur = mContext.getContentResolver().query(Uri.parse(RecentAppWhiteList),
                    null, null, null, null);
            Log.i(TAG, " getRecentAppWhiteList 2, cur=" + cur);
            if (cur != null && cur.moveToFirst()) {
                // If the column is missing, this index is -1 and getString throws; the catch block
                // then leaves the list empty.
                int pkgIndex = cur.getColumnIndex("packageName");
                Log.i(TAG, " getRecentAppWhiteList 3, pkgIndex=" + pkgIndex);
                do {
                    String pkg = cur.getString(pkgIndex);
                    Log.i(TAG, " getRecentAppWhiteList, ,pkg=" + pkg);
                    recentAppWhiteList.add(pkg);
                } while (cur.moveToNext());
            }
        } catch (Exception e) {
            Log.i(TAG, " getRecentAppWhiteList 4");
            e.printStackTrace();
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        LogHelper.i("getRecentAppWhiteList 5, recentAppWhiteList = " + recentAppWhiteList.toString());
    }

    /**
     * #param pkgName : check with recent app lock list
     * #return if in recent app lock list,return true
     */
    private boolean isPkgLockedByRecentApp(List<String> recentAppLockPkgs, String pkgName) {
        // Null or empty inputs answer false, so an empty task list never holds back a kill.
        if (pkgName == null || pkgName.length() == 0 ||
                recentAppLockPkgs == null || recentAppLockPkgs.size() == 0) {
            return false;
        } else {
            if (recentAppLockPkgs.contains(pkgName)) {
                return true;
            }

        }
        return false;
    }
}
