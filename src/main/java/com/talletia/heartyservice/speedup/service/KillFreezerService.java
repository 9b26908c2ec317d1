/*
 * Runs a screen-off clean-up that decides which background apps to freeze and which to kill,
 * driving every step through one main-thread handler. A screen-off or clean broadcast posts
 * SCREEN_OFF, which either binds ISpeedUpService or asks it for running processes. The list comes
 * back through mISpeedUpCallBack and then walks these handler messages in order: group counting, a
 * network-traffic snapshot, a two-second wait, a second snapshot, and classification into freeze,
 * loop-freeze and kill lists. Freezing runs one second later if the screen is still off, and
 * killing runs when the CLEAN_APP alarm fires a few minutes later, after which the close callback
 * unbinds. Screen-on cancels pending work, restores GPS and unbinds, while GPS-using apps and
 * high-power lists from settings are frozen on their own timers.
 */
package com.talletia.heartyservice.speedup.service;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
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
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.appaction.AppActionDBHelper;
import com.talletia.heartyservice.common.cache.InstalledPackages;
import com.talletia.heartyservice.common.datatype.RunningProcessInfo;
import com.talletia.heartyservice.common.utils.AutoRunUtil;
import com.talletia.heartyservice.common.utils.SettingUtils;
import com.talletia.heartyservice.common.utils.TimeUtils;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.net.NetTrafficUtils;
import com.talletia.heartyservice.setting.TimerManager;
import com.talletia.heartyservice.speedup.ISpeedUpCallBack;
import com.talletia.heartyservice.speedup.ISpeedUpService;
import com.talletia.heartyservice.speedup.SpeedUpCallbackAdapter;
import com.talletia.heartyservice.speedup.SpeedupSettingUtils;
import com.talletia.heartyservice.speedup.settings.FreezerUtils;
import com.talletia.heartyservice.speedup.settings.SpeedUpIntent;
import com.talletia.heartyservice.speedup.ui.LockScreenNotiDialog;
import com.talletia.heartyservice.strategy.LockScreenCleanReceiver;
import com.talletia.heartyservice.strategy.LogHelper;
import com.talletia.heartyservice.speedup.SpeedUpService;
import com.talletia.heartyservice.strategy.StratigyParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class KillFreezerService extends Service {

    public static final boolean DEBUG = false;
    private static final String TAG = "KillFreezerService";
    /**
     * Wait after a screen-off or power alert before TYPE_HANDLER_COUNT_GPS_APP runs, 60,000 ms.
     */
    private static final long FREEZER_DELAY = TimeUnit.SECONDS.toMillis(60);
    /**
     * How long LocationService watches for location changes before freezerGpsAppAfterWatch
     * decides, 30 minutes or 1,800,000 ms.
     */
    private static final long FREEZER_GPS_DELAY = TimeUnit.MINUTES.toMillis(30);
    /**
     * Gap between the two traffic snapshots, 2,000 ms; detectAppDataUsage_end also uses twice this
     * value, 4,000, as its byte threshold for a download in progress.
     */
    private static final long CHECK_DOWNLOAD_DELAY = TimeUnit.SECONDS.toMillis(2);
    /**
     * Handler message codes 3 to 13 share mHandler with SCREEN_OFF (0) and SCREEN_ON (1), so a new
     * code must not reuse any of 0 to 13.
     */
    private static final int TYPE_HANDLER_LIST_RUNNING_APP = 3;
    private static final int TYPE_HANDLER_GET_APP_GROUP_TYPE = 4;
    private static final int TYPE_HANDLER_DETECT_APP_DATA_USAGE_BEGIN = 5;
    private static final int TYPE_HANDLER_DETECT_APP_DATA_USAGE_END = 6;
    private static final int TYPE_HANDLER_DELAY_PROCESS = 7;
    private static final int TYPE_HANDLER_RESULT_CLOSE_PROCESS = 8;
    private static final int TYPE_HANDLER_COUNT_GPS_APP = 9;
    private static final int TYPE_HANDLER_WATCH_LOCATION = 10;
    private static final int TYPE_HANDLER_FREEZER_NORMAL = 11;
    private static final int TYPE_HANDLER_FREEZER_AFTER_STOP = 12;
    private static final int TYPE_HANDLER_RELEASE_FREEZER = 13;
    /**
     * Values of isForExternal, and also the "what" argument of UpdateRunningProcessList: 0 carries
     * a process list, 1 carries the result of a close request.
     */
    private static final int TYPE_FOR_DEFAUT = 0;
    private static final int TYPE_FOR_EXTERNAL = 1;
    /**
     * Steps of loopProcessFreezer: BEGIN and REMOVE unfreeze, then ADD freezes.
     */
    private static final int LOOP_FREEZER_BEGIN = 0;
    private static final int LOOP_FREEZER_ADD = 1;
    private static final int LOOP_FREEZER_REMOVE = 2;
    private static final int HIGH_POWER = 2;


    private Context mContext;
    private NetTrafficUtils netUtils = null;
    private PowerManager pm = null;
    private SharedPreferences sp = null;
    /**
     * Partial wake lock that is only ever acquired with a timeout (2,000 ms and 1,500 ms) so the
     * CPU stays awake across the next delayed handler step.
     */
    PowerManager.WakeLock wakeLock = null;
    /**
     * Time of the last screen-off or clean trigger; RESULT_CLOSE_PROCESS compares
     * SpeedupSettingUtils.lockTopApps timestamps against it.
     */
    private long lockTime = 0;
    /**
     * Packages that moved more than 4,000 bytes during the two-second window; rebuilt by
     * detectAppDataUsage_end and read by isUsingApp to keep them alive.
     */
    private List<String> mDetectAndIgnoreePackageList = new ArrayList<String>();

    /**
     * Replaced wholesale by the list callback; handler steps copy it before iterating, so a new
     * list arriving mid-loop does not disturb them.
     */
    private List<RunningProcessInfo> mRunningProcessInfoList = new ArrayList<RunningProcessInfo>();
    /**
     * Filled by RESULT_CLOSE_PROCESS, handed to closeRunningProcess by the CLEAN_APP broadcast,
     * and cleared when the close result arrives.
     */
    private List<RunningProcessInfo> toBeKilledProcessInfos = new ArrayList<RunningProcessInfo>();
    /**
     * One entry per package, guarded by a name list during classification; frozen by
     * TYPE_HANDLER_FREEZER_AFTER_STOP.
     */
    private List<RunningProcessInfo> toBeFreeZerProcessInfos = new ArrayList<RunningProcessInfo>();
    /**
     * Apps that loopProcessFreezer alternately freezes and unfreezes; entries are added without a
     * per-package check, so a package with several processes can appear more than once.
     */
    private List<RunningProcessInfo> toBeFreeZerLoopInfos = new ArrayList<RunningProcessInfo>();
    private int loopFreezerStep = LOOP_FREEZER_BEGIN;
    /**
     * Preference key under which the night-idle kill path records the time of its last kill.
     */
    private static final String KILL_PROTECTED_APP_TIME = "kill_protected_app_time";
    private List<String> otherAppExceptIgnoreAndKill = new ArrayList<String>();
    /**
     * TYPE_FOR_DEFAUT for screen-off or game triggers, otherwise the "isForExternal" extra of an
     * external or clear_all broadcast.
     */
    private int isForExternal = TYPE_FOR_DEFAUT;
    private boolean isGameMode = false;

    /**
     * Uids currently using audio, refreshed by group counting and by CLEAN_APP; processes with
     * these uids are neither frozen nor killed.
     */
    private List<Integer> audioUids = null;
    /**
     * Result of the last isLongIdleNight call; that method writes this field as well as returning
     * it.
     */
    boolean isKillWhiteList = false;

    /**
     * Null except after a clear_all broadcast, when it holds the recent-task packages that
     * isUsingApp treats as in use.
     */
    private List<String> recentAppWhiteList = null;

    private AudioManager mAm;

    /**
     * Set in onServiceConnected; reset to null on disconnect and by stopSpeedUpService, and
     * SCREEN_OFF binds again whenever it is null.
     */
    private ISpeedUpService mISpeedUpService = null;
    /**
     * Set to null by stopSpeedUpService, so SCREEN_OFF recreates it before binding.
     */
    private SpeedUpServiceConnection mSpeedUpServiceConnection = new SpeedUpServiceConnection();
    /**
     * Minutes between classification and the CLEAN_APP alarm, read from "lock_screen_clean_delay"
     * on each trigger with a default of 3.
     */
    private int delay = 3;
    /**
     * Processes with media flags 1, 2 or 4 plus packages detected downloading; any positive count
     * re-lists the running apps 30 minutes after classification.
     */
    private int ignoreAppCount = 0;
    private int gpsAppCount = 0;
    /**
     * Cap on how many entries getTop5Apps returns.
     */
    private static final int TOP_USE_COUNT = 10;

    /**
     * Loop-freeze durations: apps stay frozen for 2 hours (7,200,000 ms) and unfrozen for 5
     * minutes (300,000 ms) per cycle.
     */
    private final Long FREEZER_TIME = TimeUnit.HOURS.toMillis(2);
    private final Long UNFREEZER_TIME = TimeUnit.MINUTES.toMillis(5);
    private static final int SCREEN_OFF = 0;
    private static final int SCREEN_ON = 1;

    /**
     * The handler is created on the thread that builds the service, normally the main thread, so
     * its steps run one at a time there. That is also where mLockUnlockReceiver runs, which is why
     * the shared lists need no locking between the two.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Freezes each package picked for freezing, but only if the screen is still off
                // one second after classification; if the screen is on, the list is left for the
                // next classification to clear.
                case TYPE_HANDLER_FREEZER_AFTER_STOP: {
                    List<String> freezerPkg = new ArrayList<>();
                    boolean isScreenOn = pm.isScreenOn();
                    Log.d(TAG, "35 isScreenOn=" + isScreenOn + ",toBeFreeZerProcessInfos.size=" + toBeFreeZerProcessInfos.size());
                    if (!isScreenOn) {
                        Log.d(TAG, "35 toBeFreeZerProcessInfos.size=" + toBeFreeZerProcessInfos.size());
                        for (RunningProcessInfo info : toBeFreeZerProcessInfos) {
                            if (!freezerPkg.contains(info.packageName)) {
                                SpeedupSettingUtils.addCpuFreezerForPkgName(info.packageName);
                                freezerPkg.add(info.packageName);
                                Log.d(TAG, " 36 addCpuFreezerForPkgName " + info.packageName);
                            }
                        }
                    }
                    break;
                }
                // The sticky battery intent is only read and logged. The real work here is
                // scheduling the second traffic snapshot 2,000 ms later and holding the wake lock
                // for the same 2,000 ms, so the device cannot sleep in the gap.
                case TYPE_HANDLER_DELAY_PROCESS: {
                    Log.d(TAG, "8 HeartyService, isForExternal" + isForExternal);
                    IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
                    // This will return sticky broadcast, not true receiver
                    Intent batteryStatus = null;
                    try {
                        // Passing a null receiver returns the current sticky intent without
                        // registering anything; a failure is logged and the step carries on.
                        batteryStatus = mContext.registerReceiver(null, filter);
                    } catch (Exception e) {
                        Log.e(TAG, "", e);
                    }
                    if (batteryStatus != null) {
                        int chargePlug = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
                        Log.i(TAG, " 8 1" + " chargePlug " + chargePlug);
                    }
                    mHandler.sendEmptyMessageDelayed(TYPE_HANDLER_DETECT_APP_DATA_USAGE_END, CHECK_DOWNLOAD_DELAY);
                    if (wakeLock != null) {
                        wakeLock.acquire(2000);
                    }
                    break;
                }

                // Classifies every running process. Each one is first sent to one of the freeze
                // lists (or none), then through the kill rules, so a package can be both frozen
                // and killed. Once every process is handled, it schedules freezing in one second
                // and the CLEAN_APP alarm in delay minutes.
                case TYPE_HANDLER_RESULT_CLOSE_PROCESS: {
                    Log.d(TAG, "12  mISpeedUpService  = " + String.valueOf(mISpeedUpService) + ",ignoreAppCount=" + ignoreAppCount);
                    try {
                        List<RunningProcessInfo> mRunningProcessInfoList1 = new ArrayList<RunningProcessInfo>();
                        // All three output lists are rebuilt from scratch on every pass, so an
                        // earlier classification never leaks into this one.
                        toBeFreeZerProcessInfos.clear();
                        toBeFreeZerLoopInfos.clear();
                        List<String> toBeFreeZerPkgs = new ArrayList<>();
                        toBeKilledProcessInfos.clear();
                        mRunningProcessInfoList1.addAll(mRunningProcessInfoList);
                        List<String> lockPopApp = new ArrayList<>();
                        // Apps brought to the top shortly before the lock count as lock-screen
                        // pop-ups. For example, with lockTime 10,000, an entry stamped 9,600 gives
                        // -400 and is included, while one stamped 9,400 gives -600 and is not.
                        for (String pkgname : SpeedupSettingUtils.lockTopApps.keySet()) {
                            long diffTime = SpeedupSettingUtils.lockTopApps.get(pkgname) - lockTime;
                            Log.d(TAG, " 13 pkgname=" + pkgname + ",diffTime=" + diffTime);
                            if (diffTime > -500)
                                lockPopApp.add(pkgname);
                        }
                        List<String> topApps;

                        // The top app saved at screen off wins. Without it, the current top app is
                        // used while the screen is on, and with the screen off the lookup is
                        // filtered by the pop-up list and joined with the stack-top activities.
                        String topApp = SpeedupSettingUtils.getScreenOffTopPkg();
                        if (!TextUtils.isEmpty(topApp)) {
                            topApps = new ArrayList<String>();
                            topApps.add(topApp);
                        } else {
                            if (pm.isScreenOn()) {
                                topApps = SpeedupSettingUtils.getTopApp();
                            } else {
                                //Top应用可能是关屏后新拉起的lockApp
                                topApps = SpeedupSettingUtils.getTopApp(lockPopApp);
                                topApps.addAll(SpeedupSettingUtils.getStackTopActivity(lockPopApp));
                            }
                        }
                        Log.d(TAG, " 14 lockPopApp=" + lockPopApp.toString() + ",topApps="
                                + topApps.toString() + ",isCalling=" + StratigyParser.getInstance().isCalling());
                        isKillWhiteList = isLongIdleNight();
                        List<String> top5Apps = getTop5Apps();
                        // Asks the app-action database for getNotUsedApps over a three-hour
                        // window, 3 × 3,600,000 = 10,800,000 ms; a null result makes every package
                        // match the skip rule below.
                        List<String> latestUsedApp = AppActionDBHelper.getNotUsedApps(mContext, 3 * AlarmManager.INTERVAL_HOUR, false);
                        Log.d(TAG, "15  isKillWhiteList = " + isKillWhiteList + ",isGameMode=" + isGameMode);
                        if (latestUsedApp != null)
                            Log.d(TAG, "16 latestUsedApp=" + latestUsedApp.toString());
                        Log.i(TAG, "17 mDetectAndIgnoreePackageList=" + mDetectAndIgnoreePackageList.toString()
                                + ",isRegisterGoogle=" + FreezerUtils.isRegisterGoogle);
                        List<String> googleAccountRelatedApps = FreezerUtils.googleAccountRelatedApps();
                        boolean isAccountWatcherFreezer = FreezerUtils.isAccountWatcherFreezer();
                        Log.i(TAG, "17 1 googleAccountRelatedApps=" + googleAccountRelatedApps
                                + ",isAccountWatcherFreezer=" + isAccountWatcherFreezer);
                        // A process reaches the kill checks only after its freeze decision, and a
                        // continue in the freeze part (lock wallpaper) also skips the kill part.
                        for (RunningProcessInfo runningProcessInfo : mRunningProcessInfoList1) {
                            if (runningProcessInfo == null || TextUtils.isEmpty(runningProcessInfo.packageName)) {
                                Log.i(TAG, "18 runningProcessInfo == null");
                                continue;
                            }
                            // Processes holding audio are left alone entirely, neither frozen nor
                            // killed.
                            if (audioUids != null && audioUids.contains(runningProcessInfo.uid)) {
                                Log.i(TAG, "19 getCurrentAudioFocusUid =" + runningProcessInfo.packageName);
                                continue;
                            }
                            // Apps in use (media flags, is_checked 3, detected downloads or the
                            // recent-task list) are skipped before any freeze or kill decision.
                            if (isUsingApp(runningProcessInfo)) {
                                Log.i(TAG, "20 isUsingApp =" + runningProcessInfo.packageName);
                                continue;
                            }
                            Log.i(TAG, "21  " + runningProcessInfo.packageName + ",mediaFlag="
                                    + runningProcessInfo.mediaFlag + ",isChecked = " + runningProcessInfo.is_checked
                                    + ",app_type_id = " + runningProcessInfo.app_type_id);
                            // Google apps are only frozen while no Google account is registered
                            if (googleAccountRelatedApps.contains(runningProcessInfo.packageName)) {
                                // Account-related apps are frozen only when the account watcher
                                // freezer is enabled and FreezerUtils reports no registered
                                // account.
                                if (isAccountWatcherFreezer && FreezerUtils.isRegisterGoogle == false) {
                                    Log.i(TAG, "21 1 Google app to add to toBeFreeZerProcessInfos =" + runningProcessInfo.packageName);
                                    if (!toBeFreeZerPkgs.contains(runningProcessInfo.packageName)) {
                                        toBeFreeZerPkgs.add(runningProcessInfo.packageName);
                                        toBeFreeZerProcessInfos.add(runningProcessInfo);
                                    }
                                }
                            } else if ("com.google.android.gms".equals(runningProcessInfo.packageName)) {
                                // The gms package is additionally spared while any app depending
                                // on it is running, as set by TYPE_HANDLER_GET_APP_GROUP_TYPE.
                                if (isAccountWatcherFreezer && !FreezerUtils.gms_dependecy_app_is_running) {
                                    if (FreezerUtils.isRegisterGoogle == false) {
                                        Log.i(TAG, "21 2 Google app to add to toBeFreeZerProcessInfos =" + runningProcessInfo.packageName);
                                        if (!toBeFreeZerPkgs.contains(runningProcessInfo.packageName)) {
                                            toBeFreeZerPkgs.add(runningProcessInfo.packageName);
                                            toBeFreeZerProcessInfos.add(runningProcessInfo);
                                        }
                                    }
                                }
                            } else if (!FreezerUtils.isSmartWhitelist(runningProcessInfo)) {
                                Log.i(TAG, "21 3 toBeFreeZerProcessInfos contains " + runningProcessInfo.packageName);
                                if ((FreezerUtils.ZTE_MFVKEYGUARD.equals(runningProcessInfo.packageName) || FreezerUtils.IBIMUYU_LOCKSCREEN.equals(runningProcessInfo.packageName))) {
                                    if (FreezerUtils.isCurrentLockPaper(runningProcessInfo.packageName)) {
                                        Log.e(TAG, "21 3 1 toBeFreeZerProcessInfos lock wallpaper: " + runningProcessInfo.packageName);
                                        continue;
                                    }
                                }
                                if (!toBeFreeZerPkgs.contains(runningProcessInfo.packageName)) {
                                    toBeFreeZerPkgs.add(runningProcessInfo.packageName);
                                    toBeFreeZerProcessInfos.add(runningProcessInfo);
                                }
                            } else if (isKillWhiteList && runningProcessInfo.app_type_id != 12 && runningProcessInfo.app_type_id != 31
                                    && runningProcessInfo.is_checked != 0 && runningProcessInfo.is_checked != 3) {
                                Log.i(TAG, "21 4 toBeFreeZerProcessInfos contains " + runningProcessInfo.packageName);
                                if (FreezerUtils.isNeedFreezerInIdle(runningProcessInfo)) {
                                    Log.i(TAG, "21 5 need freezer circlely,packagename =" + runningProcessInfo.packageName);
                                    toBeFreeZerLoopInfos.add(runningProcessInfo);
                                } else {
                                    if (!toBeFreeZerPkgs.contains(runningProcessInfo.packageName)) {
                                        toBeFreeZerPkgs.add(runningProcessInfo.packageName);
                                        toBeFreeZerProcessInfos.add(runningProcessInfo);
                                    }
                                }
                            } else {
                                Log.i(TAG, "21 5 1 need freezer circlely,packagename =" + runningProcessInfo.packageName);
                                // Outside night idle, whitelisted apps may only enter the loop
                                // list; they are never frozen once here.
                                if (FreezerUtils.isNeedFreezerInIdle(runningProcessInfo)) {
                                    toBeFreeZerLoopInfos.add(runningProcessInfo);
                                }
                            }

                            // Top apps and is_checked 3 apps are never killed, although the freeze
                            // decision above has already been made for them.
                            if (topApps.contains(runningProcessInfo.packageName) || runningProcessInfo.is_checked == 3) {
                                Log.i(TAG, "22 topApps contains " + runningProcessInfo.packageName);
                                continue;
                            }
                            // Smart kill apps are killed directly unless the screen is on for a normal clean
                            if ((runningProcessInfo.is_checked == 1 || runningProcessInfo.is_checked == 5)
                                    && !(pm.isScreenOn() && !isGameMode && isForExternal < TYPE_FOR_EXTERNAL)) {
                                // An app already chosen for freezing is killed only when its
                                // auto-launch is disabled; otherwise it stays frozen but alive. In
                                // every case the process leaves the loop at the continue below.
                                if (!toBeFreeZerPkgs.contains(runningProcessInfo.packageName)) {
                                    toBeKilledProcessInfos.add(runningProcessInfo);
                                    Log.i(TAG, "23 1 ZTEPoint_LOCKSCREEN_KILL_PROCESS to kill pkg="
                                            + runningProcessInfo.packageName);
                                    continue;
                                } else if (!AutoRunUtil.isAutoLaunchPackageEnabled(mContext, runningProcessInfo.packageName)) {
                                    toBeKilledProcessInfos.add(runningProcessInfo);
                                    Log.i(TAG, "23" + " ZTEPoint_LOCKSCREEN_KILL_PROCESS to kill pkg="
                                            + runningProcessInfo.packageName);
                                    continue;
                                } else {
                                    Log.i(TAG, "23 2 autorun ignore to kill pkg=" + runningProcessInfo.packageName);
                                }
                                continue;
                            }
                            // In normal screen-off mode, packages in the getNotUsedApps result, or
                            // all packages when that result is null, are skipped; the two inner
                            // branches differ only in what they log.
                            if (!isKillWhiteList && !isGameMode && (latestUsedApp == null || latestUsedApp.contains(runningProcessInfo.packageName))) {
                                if (runningProcessInfo.is_checked != 0 && runningProcessInfo.is_checked != 4) {
                                    Log.i(TAG, "32 Screen is on, ignore to kill pkg=" + runningProcessInfo.packageName);
                                    continue;
                                }
                                Log.i(TAG, "31 ignore to kill " + runningProcessInfo.packageName + ", kill type=" + runningProcessInfo.is_checked);
                                continue;
                            }
                            // Specially protected apps, smart-whitelisted apps and up to
                            // TOP_USE_COUNT top-used apps survive the kill rules.
                            if (FreezerUtils.isSpecialProtected(runningProcessInfo.packageName) || FreezerUtils.isSmartWhitelist(runningProcessInfo)||top5Apps.contains(runningProcessInfo.packageName)) {
                                Log.i(TAG, "25 , ignore to kill(gamemode or isKillWhiteList)" + runningProcessInfo.packageName + ",app_type_id=" + runningProcessInfo.app_type_id);
                                continue;
                            }
                            // Any remaining app with a nonzero is_checked is killed, with the same
                            // freeze and auto-launch rule as above; the night-idle path also
                            // stores the kill time under KILL_PROTECTED_APP_TIME.
                            if (runningProcessInfo.is_checked != 0) {
                                if (isGameMode) {
                                    LogHelper.i(" 27 ZTEPoint_GAME_KILL_PROCESS," + "pkgname=" + runningProcessInfo.packageName);
                                } else if (isKillWhiteList) {
                                    SettingUtils.putLongSetting(sp, KILL_PROTECTED_APP_TIME, System.currentTimeMillis());
                                    LogHelper.i(" 28 ZTEPoint_NIGHTIDLE_KILL_PROCESS," + "pkgname=" + runningProcessInfo.packageName);
                                } else {
                                    LogHelper.i(" 29 ZTEPoint_IDLE_KILL_PROCESS," + "pkgname=" + runningProcessInfo.packageName);
                                }
                                if (!toBeFreeZerPkgs.contains(runningProcessInfo.packageName)) {
                                    toBeKilledProcessInfos.add(runningProcessInfo);
                                    Log.i(TAG, "30 1 ZTEPoint_LOCKSCREEN_KILL_PROCESS to kill pkg=" + runningProcessInfo.packageName);
                                    continue;
                                } else if (!AutoRunUtil.isAutoLaunchPackageEnabled(mContext, runningProcessInfo.packageName)) {
                                    toBeKilledProcessInfos.add(runningProcessInfo);
                                    Log.i(TAG, "30 2 ZTEPoint_LOCKSCREEN_KILL_PROCESS to kill pkg=" + runningProcessInfo.packageName);
                                    continue;
                                } else {
                                    Log.i(TAG, "30 autorun ignore to kill pkg=" + runningProcessInfo.packageName);
                                }
                            }
                        }
                        if (ignoreAppCount > 0) {// list the running apps again after 30 minutes
                            mHandler.removeMessages(TYPE_HANDLER_LIST_RUNNING_APP);
                            // 30 × 3,600,000 / 60 = 1,800,000 ms, so apps ignored for media or
                            // downloads are reconsidered 30 minutes later.
                            mHandler.sendEmptyMessageDelayed(TYPE_HANDLER_LIST_RUNNING_APP, 30 * AlarmManager.INTERVAL_HOUR / 60);
                        }
                        Log.d(TAG, " 33 , mtoBeKilledProcessInfos.size=" + toBeKilledProcessInfos.size()
                                + ",otherAppExceptIgnoreAndKill=" + otherAppExceptIgnoreAndKill.toString()
                                + ",isScreenOn=" + pm.isScreenOn() + ",isGameMode=" + isGameMode);
                        if (wakeLock != null) {
                            // A 1,500 ms wake lock covers the 1,000 ms wait before
                            // TYPE_HANDLER_FREEZER_AFTER_STOP.
                            wakeLock.acquire(1500);
                        } else {
                            Log.e(TAG, "wake lock is null");
                        }
                        mHandler.sendEmptyMessageDelayed(TYPE_HANDLER_FREEZER_AFTER_STOP, 1 * 1000);
                        // With the default delay of 3, the CLEAN_APP alarm fires after 180,000 ms;
                        // startTimerEvent shortens this to 1 ms for external triggers.
                        startTimerEvent(TimeUnit.MINUTES.toMillis(delay));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The toast runs outside the try block, so a one-key clean shows it even if
                    // classification failed.
                    if (isForExternal == TYPE_FOR_EXTERNAL && !isGameMode) {
                        Log.d(TAG, " 37,show toast for onkey speed!");
                        Toast.makeText(HeartyServiceApp.getDefault(), R.string.pm_clean_result, Toast.LENGTH_SHORT).show();
                    }

                    break;
                }

                // Second traffic snapshot. Classification is posted right after it, so the
                // download list it builds is current when RESULT_CLOSE_PROCESS reads it.
                case TYPE_HANDLER_DETECT_APP_DATA_USAGE_END: {
                    Log.d(TAG, "11 mISpeedUpService  = " + String.valueOf(mISpeedUpService));
                    detectAppDataUsage_end(mContext);
                    mHandler.sendEmptyMessage(TYPE_HANDLER_RESULT_CLOSE_PROCESS);
                    break;
                }

                // First traffic snapshot, taken over the packages gathered by
                // TYPE_HANDLER_GET_APP_GROUP_TYPE.
                case TYPE_HANDLER_DETECT_APP_DATA_USAGE_BEGIN: {
                    Log.d(TAG, "7 mISpeedUpService  = " + String.valueOf(mISpeedUpService));
                    detectAppDataUsage_begin(KillFreezerService.this);
                    mHandler.sendEmptyMessage(TYPE_HANDLER_DELAY_PROCESS);
                    break;
                }
                // Resets and recomputes per-pass state from the new process list: the ignore
                // count, the traffic map keys, the audio uids and the gms-dependency flag, which
                // is cleared first so a stopped dependency app no longer protects gms.
                case TYPE_HANDLER_GET_APP_GROUP_TYPE: {
                    Log.d(TAG, "5 TYPE_HANDLER_GET_APP_GROUP_TYPE,pkgDataUsageInfoHashMap.size= " + pkgDataUsageInfoHashMap.keySet().size());
                    pkgDataUsageInfoHashMap.clear();
                    List<RunningProcessInfo> copyList = new ArrayList<>();
                    copyList.addAll(mRunningProcessInfoList);
                    ignoreAppCount = 0;
                    FreezerUtils.gms_dependecy_app_is_running = false;
                    List<String> gmsDependecyAppList = FreezerUtils.gmsDependencyApps();
                    audioUids = SpeedupSettingUtils.uidOfUsingAudio();
                    for (RunningProcessInfo info : copyList) {
                        // Media flags 1, 4 and 2 add to ignoreAppCount, but flag 3 does not, even
                        // though isUsingApp treats all four as in use.
                        if (info.mediaFlag == 1 || info.mediaFlag == 4) {
                            ignoreAppCount++;
                            Log.d(TAG, " 5 1 mediaFlag =" + info.mediaFlag + ",add to ignore count=" + ignoreAppCount);
                        } else if (info.mediaFlag == 2) {
                            ignoreAppCount++;
                        }
                        // Only processes with a nonzero is_checked are checked for traffic, once
                        // per package.
                        if (info.is_checked != 0 && !pkgDataUsageInfoHashMap.containsKey(info.packageName)) {
                            Log.d(TAG, " 5 2 pkgDataUsageInfoHashMap add =" + info.packageName);
                            PkgDataUsageInfo pdui = new PkgDataUsageInfo();
                            pdui.setPkgName(info.packageName);
                            pkgDataUsageInfoHashMap.put(info.packageName, pdui);
                        }
                        if (gmsDependecyAppList.contains(info.packageName)) {
                            Log.d(TAG, " 5 3 gms_dependecy_app_is_running is true =" + info.packageName + ",uid=" + info.uid + ", mediaFlag=" + info.mediaFlag);
                            // The music package counts as a running gms dependency only while its
                            // uid holds audio, maps only with media flag 2, and any other
                            // dependency app always counts.
                            if ("com.google.android.music".equals(info.packageName)) {
                                if (audioUids != null && audioUids.contains(info.uid)) {
                                    Log.d(TAG, " 5 4 gms_dependecy_app_is_running "
                                            + "GOOGLE_PLAY_MUSIC ");
                                    FreezerUtils.gms_dependecy_app_is_running = true;
                                }
                            } else if ("com.google.android.apps.maps".equals(info.packageName)) {
                                if (info.mediaFlag == 2) {
                                    Log.d(TAG, " 5 5 gms_dependecy_app_is_running");
                                    FreezerUtils.gms_dependecy_app_is_running = true;
                                }
                            } else {
                                FreezerUtils.gms_dependecy_app_is_running = true;
                                Log.d(TAG, " 5 6 gms_dependecy_app_is_running other=" + info.packageName);
                            }
                        }
                    }
                    Log.d(TAG, "6  TYPE_HANDLER_GET_APP_GROUP_TYPE,gms_dependecy_app_is_running= " + FreezerUtils.gms_dependecy_app_is_running
                            + ",pkgDataUsageInfoHashMap.size= " + pkgDataUsageInfoHashMap.size());
                    mHandler.sendEmptyMessage(TYPE_HANDLER_DETECT_APP_DATA_USAGE_BEGIN);
                    break;
                }

                // Does nothing when the service is not bound. Otherwise the process list arrives
                // later through UpdateRunningProcessList with what equal to TYPE_FOR_DEFAUT.
                case TYPE_HANDLER_LIST_RUNNING_APP: {
                    Log.d(TAG, "3 TYPE_HANDLER_LIST_RUNNING_APP,mISpeedUpService  = " + String.valueOf(mISpeedUpService));
                    try {
                        if (mISpeedUpService != null) {
                            mISpeedUpService.registerCallBack(mISpeedUpCallBack);
                            mISpeedUpService.listRunningProcess();
                        }
                    } catch (RemoteException e1) {
                        e1.printStackTrace();
                    }
                    break;
                }

                // Resets the loop to BEGIN. Then, on the handler thread, it restores GPS, cancels
                // the clean alarm and the pending re-list, forgets lock-screen pop-ups and unbinds
                // the speed-up service.
                case SCREEN_ON: {
                    loopFreezerStep = LOOP_FREEZER_BEGIN;
                    restoreGpsIfEverClose();
                    cancelTimerEvent();
                    Log.d(TAG, "onReceive. ACTION_SCREEN_ON, isScreenOn=" + pm.isScreenOn());
                    mHandler.removeMessages(TYPE_HANDLER_LIST_RUNNING_APP);
                    SpeedupSettingUtils.lockTopApps.clear();
                    KillFreezerService.this.stopSpeedUpService();
                    break;
                }

                // Freezes every package saved in "high_power_other_list" (reading the list also
                // clears it), then decides on GPS apps.
                case TYPE_HANDLER_COUNT_GPS_APP: {
                    Iterator<String> it = getNormalHightPowerApp().iterator();
                    while (it.hasNext()) {
                        String pkgname = it.next();
                        SpeedupSettingUtils.addCpuFreezerForPkgName(pkgname);
                    }
                    countGpsAppAndFreezer();
                    break;
                }
                // Runs once the location watch has lasted FREEZER_GPS_DELAY.
                case TYPE_HANDLER_WATCH_LOCATION: {
                    stopWatchLocation();
                    freezerGpsAppAfterWatch();
                    break;
                }
                // Starts a clean pass. It cancels any pending CLEAN_APP alarm first, so only this
                // pass schedules a kill; the process list is requested at once if bound, or by
                // onServiceConnected after a bind.
                case SCREEN_OFF: {
                    FreezerUtils.googleAccountWatch();

                    // GPS counting is scheduled only while the freezer function is on, and any
                    // earlier pending count is replaced.
                    if (FreezerUtils.isFreezerFunctionOpen()) {
                        mHandler.removeMessages(TYPE_HANDLER_COUNT_GPS_APP);
                        mHandler.sendEmptyMessageDelayed(TYPE_HANDLER_COUNT_GPS_APP, FREEZER_DELAY);
                    }
                    cancelTimerEvent();
                    Log.d(TAG, "0 onReceive.delay=" + delay + ", isScreenOn=" + pm.isScreenOn() + ",isGameMode=" + isGameMode + ",,," + InstalledPackages.getMyVersionName());
                    Log.d(TAG, "1 mISpeedUpService = " + String.valueOf(mISpeedUpService));
                    if (mISpeedUpService != null) {
                        Log.d(TAG, "2 1 , TYPE_HANDLER_LIST_RUNNING_APP");
                        mHandler.removeMessages(TYPE_HANDLER_LIST_RUNNING_APP);
                        mHandler.sendEmptyMessageDelayed(TYPE_HANDLER_LIST_RUNNING_APP, 0);
                    } else {
                        Log.d(TAG, "2 2 , bindService");
                        if (mSpeedUpServiceConnection == null) {
                            mSpeedUpServiceConnection = new SpeedUpServiceConnection();
                        }
                        Intent intent = new Intent("com.talletia.heartyservice.intent.action.startService.SPEEDUPSERVICE");
                        intent.setPackage("com.talletia.heartyservice");
                        HeartyServiceApp.getDefault().bindService(intent, mSpeedUpServiceConnection, Context.BIND_AUTO_CREATE);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Force-stops one package on request unless it is specially protected, one of the three listed
     * media and recorder packages, a key app of StratigyParser, or in the forced whitelist.
     */
    private void recentAppClearPkg(String pkg_name) {
        Log.d(TAG, "ZTEPoint_RECENTAPP_KILL_PROCESS, pkg_name=" + pkg_name);
        if (!FreezerUtils.isSpecialProtected(pkg_name)
                && !TextUtils.equals(pkg_name, "com.talletia.videoplayer") &&
                !TextUtils.equals(pkg_name, "cn.zte.music") &&
                !TextUtils.equals(pkg_name, "cn.zte.recorder")) {
            if(StratigyParser.getInstance().isKeyApps(pkg_name)){
                Log.d(TAG, "isKeyApps, " + pkg_name);
            } else if (LockScreenCleanReceiver.FORCE_PACKAGE_WHITE_LIST.contains(pkg_name)) {
                Log.d(TAG, "ZTEPoint_RECENTAPP_KILL_PROCESS, pkg_name in FORCE_PACKAGE_WHITE_LIST");
            } else {
                SpeedupSettingUtils.forceStopPackage(pkg_name);
            }
        } else {
            Log.d(TAG, "ZTEPoin" +
                    "t_RECENTAPP_KILL_PROCESS is Special protected:" + pkg_name);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "onCreate");
        mContext = this;
        if (netUtils == null) {
            netUtils = NetTrafficUtils.getInstance(this);
        }
        if (mAm == null) {
            mAm = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        }
        if (pm == null) {
            pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        }
        if (wakeLock == null) {
            // The creation time is appended to the wake lock tag, so each service instance gets
            // its own tag.
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG + "" + System.currentTimeMillis());
        }
        if (sp == null) {
            sp = SettingUtils.getSharedPreferences("settings");
        }
        IntentFilter filter_save = new IntentFilter();
        filter_save.addAction(Intent.ACTION_SCREEN_OFF);
        filter_save.addAction(Intent.ACTION_SCREEN_ON);
        filter_save.setPriority(Integer.MAX_VALUE);
        registerReceiver(mLockUnlockReceiver, filter_save);
        IntentFilter filter_priority = new IntentFilter();
        // The power alert action is registered only if the freezer function was on when the
        // service was created.
        if (FreezerUtils.isFreezerFunctionOpen()) {
            filter_priority.addAction("zte.intent.action.POWER_ALERT_ZTE");
        }
        filter_priority.addAction("com.talletia.heartyservice.clear_all");
        filter_priority.addAction("com.talletia.heartyservice.clear_pkg");
        filter_priority.addAction("com.talletia.heartyservice.action.startService.GAME_MODE_CLEAN_APP");
        filter_priority.setPriority(Integer.MAX_VALUE);
        registerReceiver(mLockUnlockReceiver, filter_priority, "android.permission.ZTE_MANAGE_NOTIFICATION", null);
        IntentFilter filter_normal = new IntentFilter();
        filter_normal.addAction("com.talletia.heartyservice.intent.action.startService.EXTERNAL_CLEAN_APP");
        filter_normal.addAction("com.talletia.heartyservice.action.startService.CLEAN_APP");
        filter_normal.addAction("zte.intent.action.APP_CHANGE_EVENT_INNER");
        filter_normal.addAction("com.talletia.heartyservice.action.stop.CLEAN_APP");
        registerReceiver(mLockUnlockReceiver, filter_normal, "android.permission.ZTE_MANAGE_NOTIFICATION", null);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service cannot be bound; it is driven only by broadcasts and its own handler.
        return null;
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy");
        // One unregister call removes all three registrations made in onCreate.
        unregisterReceiver(mLockUnlockReceiver);
        // Drops every pending step, so no handler step runs after destruction.
        mHandler.removeCallbacksAndMessages(null);
        stopSpeedUpService();
        super.onDestroy();
    }

    @Override
    public void onStart(Intent intent, int startId) {

        super.onStart(intent, startId);
    }

    /**
     * Unregisters the callback and unbinds. The finally block nulls the connection and binder even when
     * unbinding throws, so the next screen off binds a fresh connection.
     */
    public void stopSpeedUpService() {
        Log.d(TAG, "mISpeedUpService 6 stopService");
        if (mSpeedUpServiceConnection != null) {
            try {
                if (mISpeedUpService != null) {
                    try {
                        mISpeedUpService.unregisterCallBack(mISpeedUpCallBack);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                HeartyServiceApp.getDefault().unbindService(mSpeedUpServiceConnection);
            } catch (Exception e) {
                return;
            } finally {
                mSpeedUpServiceConnection = null;
                mISpeedUpService = null;
            }
        }
    }

    /**
     * Bridges binding to the pipeline: once connected it registers the callback and posts an
     * immediate list request, which completes the SCREEN_OFF path that had to bind first.
     */
    private class SpeedUpServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            mISpeedUpService = ISpeedUpService.Stub.asInterface(service);
            try {
                if (mISpeedUpService != null) {
                    mISpeedUpService.registerCallBack(mISpeedUpCallBack);
                }
                Log.d(TAG, "3 0 ,TYPE_HANDLER_LIST_RUNNING_APP");
                mHandler.sendEmptyMessageDelayed(TYPE_HANDLER_LIST_RUNNING_APP, 0);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            Log.d(TAG, "onServiceDisconnected,mISpeedUpService=" + String.valueOf(mISpeedUpService));
            if (mISpeedUpService != null) {
                try {
                    mISpeedUpService.unregisterCallBack(mISpeedUpCallBack);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            mISpeedUpService = null;
        }
    }

    /**
     * Package name to traffic snapshot for the current pass; keys are set by
     * TYPE_HANDLER_GET_APP_GROUP_TYPE and values are filled by detectAppDataUsage_begin.
     */
    private HashMap<String, PkgDataUsageInfo> pkgDataUsageInfoHashMap = new HashMap<String, PkgDataUsageInfo>();

    /**
     * Records each package's total traffic for its uid as the baseline. Packages no longer
     * installed are skipped, and the stats are refreshed before each read.
     */
    private void detectAppDataUsage_begin(Context context) {
        PackageInfo pinfo;
        PkgDataUsageInfo pdui;
        PackageManager packageManager = context.getPackageManager();
        Set<String> pkgList = pkgDataUsageInfoHashMap.keySet();
        Log.d(TAG, "7 1 begin detectAppDataUsage_begin  = " + pkgDataUsageInfoHashMap.keySet().toString());
        for (String appNeedToDetectDataUsage : pkgList) {
            try {
                pinfo = packageManager.getPackageInfo(appNeedToDetectDataUsage, 0);
            } catch (PackageManager.NameNotFoundException e) {
                pinfo = null;
            }

            if (pinfo != null) {
                pdui = pkgDataUsageInfoHashMap.get(appNeedToDetectDataUsage);
                netUtils.refreshNetStats();
                long totalBytes = netUtils.getAppAllHistoryForUid(pinfo.applicationInfo.uid);
                pdui.setRx0(totalBytes);
                Log.d(TAG, " 7 2 detectAppDataUsage_begin," + "pkgname="
                        + appNeedToDetectDataUsage + ",uid=" + pinfo.applicationInfo.uid + ",totolByte=" + totalBytes);
            }
        }
        Log.d(TAG, " 7 3  end detectAppDataUsage_begin  = " + pkgDataUsageInfoHashMap.size());
    }

    /**
     * Compares each package's current total with its baseline and marks it as downloading above
     * 4,000 bytes. For example, a baseline of 1,000,000 and a total of 1,005,000 give 5,000, so
     * the package is protected and ignoreAppCount rises. A package missing at the first snapshot
     * keeps a baseline of 0, so its whole history counts as the difference.
     */
    private void detectAppDataUsage_end(Context context) {
        PackageInfo pinfo = null;
        mDetectAndIgnoreePackageList.clear();

        Log.d(TAG, "11 1 begin detectAppDataUsage_end  = " + pkgDataUsageInfoHashMap.keySet().toString()
                + ",ignoreAppCount=" + ignoreAppCount);
        Set<String> pkgList = pkgDataUsageInfoHashMap.keySet();
        for (String appNeedToDetectDataUsage : pkgList) {
            try {
                pinfo = context.getPackageManager().getPackageInfo(appNeedToDetectDataUsage, 0);
            } catch (PackageManager.NameNotFoundException e) {
                pinfo = null;
            }

            if (pinfo != null) {
                netUtils.refreshNetStats();
                long totalBytes = netUtils.getAppAllHistoryForUid(pinfo.applicationInfo.uid);
                long totalBytesBefore = pkgDataUsageInfoHashMap.get(appNeedToDetectDataUsage).getRx0();
                long diffData = totalBytes - totalBytesBefore;
                Log.e(TAG, " 11 2," + "pkg=" + appNeedToDetectDataUsage + " ,diffData=" + diffData + ", uid=" +
                        pinfo.applicationInfo.uid + ",totalBytes=" + totalBytes + ", totalBytesBefore=" + totalBytesBefore);
                if (diffData > CHECK_DOWNLOAD_DELAY * 2) {
                    Log.e(TAG, " 11 3," + " pkg=" + appNeedToDetectDataUsage + " downloading,so add it to whitelist");
                    if (!mDetectAndIgnoreePackageList.contains(appNeedToDetectDataUsage)) {
                        mDetectAndIgnoreePackageList.add(appNeedToDetectDataUsage);
                    }
                    if (otherAppExceptIgnoreAndKill.contains(appNeedToDetectDataUsage)) {
                        otherAppExceptIgnoreAndKill.remove(appNeedToDetectDataUsage);
                    }
                    ignoreAppCount++;
                }
            }
        }
        Log.d(TAG, " 11 6 end detectAppDataUsage_end  = " + pkgDataUsageInfoHashMap.size() + ",ignoreAppCount=" + ignoreAppCount);
    }

    /**
     * Traffic baseline for one package; only pkgName and rx0 are written and read here.
     */
    private class PkgDataUsageInfo {
        public String pkgName = null;
        public long rx0 = 0;
        public long tx0 = 0;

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
    }

    /**
     * Reads the single long-idle row from the app-action provider and decides whether now falls in
     * a night idle window. The window must be at most 9 days long, now must lie between its dates
     * or the same dates shifted one day later, and now's time of day must be after 23 h or before
     * 6 h. Times of day come from TimeUtils.getHourMins and are compared with multiples of
     * AlarmManager.INTERVAL_HOUR. Query errors are not caught here; the cursor is still closed.
     */
    private boolean isLongIdleNight() {
        long time = System.currentTimeMillis();
        Cursor cur = null;
        try {
            // The field is cleared before the checks, so any path that returns early without a
            // match leaves it false.
            isKillWhiteList = false;
            String CONTENT_URI_LONG_IDLE = "content://com.talletia.heartyservice.appaction.provider/long_idle_time/";
            cur = mContext.getContentResolver().query(Uri.parse(CONTENT_URI_LONG_IDLE), null, null, null, null);
            if (cur != null) {
                if (cur.moveToFirst()) {
                    long startDate = cur.getLong(cur.getColumnIndex("first_date"));
                    long endDate = cur.getLong(cur.getColumnIndex("last_date"));

                    long last_kill_time = SettingUtils.getLongSetting(sp, KILL_PROTECTED_APP_TIME, 0);

                    long thirdWeekstartDate = startDate + 24 * 60 * 60 * 1000L;
                    long thirdWeekendDate = endDate + 24 * 60 * 60 * 1000L;
                    if ((time > startDate && time < endDate) || (time > thirdWeekstartDate && time < thirdWeekendDate)) {//天数限制
                        // 9 × 24 × 3,600,000 = 777,600,000 ms.
                        if (endDate - startDate <= 9 * 24 * 60 * 60 * 1000L) {
                            if (TimeUtils.getHourMins(time) > 23 * AlarmManager.INTERVAL_HOUR || TimeUtils.getHourMins(time) < 6 * AlarmManager.INTERVAL_HOUR) {//凌晨23点之后 --- 5点59分
                                if (TimeUtils.getHourMins(startDate) > 23 * AlarmManager.INTERVAL_HOUR) {//凌晨23点之后开始---跨夜
                                    // For a window starting after 23:00, now matches if it is
                                    // after the start or before the end time, for example start
                                    // 23:30, end 05:00 and now 01:00.
                                    if (TimeUtils.getHourMins(time) > TimeUtils.getHourMins(startDate) || TimeUtils.getHourMins(time) < TimeUtils.getHourMins(endDate)) {
                                        isKillWhiteList = true;
                                    }
                                } else if (TimeUtils.getHourMins(startDate) < 6 * AlarmManager.INTERVAL_HOUR) {
                                    if (TimeUtils.getHourMins(time) > TimeUtils.getHourMins(startDate) && TimeUtils.getHourMins(time) < TimeUtils.getHourMins(endDate)) {//属于时间段内
                                        isKillWhiteList = true;
                                    }
                                }
                            }
                        }
                    }
                    Log.i(TAG, " 15 startDate=" + startDate + ",endDate=" + endDate + ",now=" + time + ",lastKillTime=" + last_kill_time);
                    Log.i(TAG, "16 startDate=" + TimeUtils.getHourMins(startDate) + ",endDate="
                            + TimeUtils.getHourMins(endDate) + ",nowTime=" + TimeUtils.getHourMins(time) + ",isKillWhiteList=" + isKillWhiteList);
                    // When both stored times of day are 0, any moment strictly between 00:00 and
                    // 05:00 returns true, whatever was decided above; this return does not write
                    // the field.
                    if (TimeUtils.getHourMins(startDate) == 0 && TimeUtils.getHourMins(endDate) == 0) {
                        if (TimeUtils.getHourMins(time) > 0 && TimeUtils.getHourMins(time) < 5 * AlarmManager.INTERVAL_HOUR) {
                            Log.i(TAG, " 16 0, No long idle date, return true");
                            return true;
                        }
                    }
                }
            }
        } finally {
            if (cur != null)
                cur.close();
        }
        return isKillWhiteList;
    }


    /**
     * Returns up to TOP_USE_COUNT package names from the top-app provider, in cursor order. The
     * size check runs before each add, so reading stops at the eleventh row; on an exception the
     * entries read so far are returned.
     */
    private List<String> getTop5Apps() {
        List<String> top5Apps = new ArrayList<>();
        Cursor cur = null;
        try {
            String CONTENT_URI_TOP5 = "content://com.talletia.heartyservice.appaction.provider/top_third_app/";
            cur = mContext.getContentResolver().query(Uri.parse(CONTENT_URI_TOP5), null, null, null, null);
            if (cur != null) {
                if (cur.moveToFirst()) {
                    int pkgIndex = cur.getColumnIndex("pkgname");
                    do {
                        String pkg = cur.getString(pkgIndex);
                        Log.i(TAG, " 17 updateTop5toProp," + " ,pkg=" + pkg);
                        if (top5Apps.size() >= TOP_USE_COUNT)
                            break;
                        top5Apps.add(pkg);
                    } while (cur.moveToNext());
                }
            }
        } catch (Exception e) {
            LogHelper.trace(e);
            return top5Apps;
        } finally {
            if (cur != null)
                cur.close();
        }
        LogHelper.i("getTop5Apps, top5Apps = " + top5Apps.toString());
        return top5Apps;
    }

    /**
     * Rebuilds recentAppWhiteList from the recent-task provider. The field is non-null after every
     * call, and on an exception it keeps the rows read before the failure.
     */
    private void getRecentAppWhiteList() {
        recentAppWhiteList = new ArrayList<>();
        Cursor cur = null;
        try {
            String RecentAppWhiteList = "content://com.talletia.mifavor.launcher.quickstep.taskprovider/task";
            cur = mContext.getContentResolver().query(Uri.parse(RecentAppWhiteList), null, null, null, null);
            if (cur != null) {
                if (cur.moveToFirst()) {
                    int pkgIndex = cur.getColumnIndex("packageName");
                    do {
                        String pkg = cur.getString(pkgIndex);
                        Log.i(TAG, " getRecentAppWhiteList," + " ,pkg=" + pkg);
                        recentAppWhiteList.add(pkg);
                    } while (cur.moveToNext());
                }
            }
        } catch (Exception e) {
            LogHelper.trace(e);
        } finally {
            if (cur != null)
                cur.close();
        }
        LogHelper.i("getRecentAppWhiteList, recentAppWhiteList = " + recentAppWhiteList.toString());
    }

    /**
     * True for a non-null process with is_checked 3, any media flag from 1 to 4, a detected
     * download, or a place in the recent-task list; null gives false.
     */
    private boolean isUsingApp(RunningProcessInfo runningProcessInfo) {
        return runningProcessInfo != null
                && (runningProcessInfo.is_checked == 3
                || runningProcessInfo.mediaFlag == 1
                || runningProcessInfo.mediaFlag == 4
                || runningProcessInfo.mediaFlag == 3
                || runningProcessInfo.mediaFlag == 2
                || mDetectAndIgnoreePackageList.contains(runningProcessInfo.packageName)
                || recentAppWhiteList != null && recentAppWhiteList.contains(runningProcessInfo.packageName));
    }

    private BroadcastReceiver mLockUnlockReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Runs on the main thread, so the state it sets is seen in order by the handler steps
            // it posts.
            String action = intent.getAction();
            Log.i(TAG, "action =" + action);
            if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())
                    || Intent.ACTION_USER_BACKGROUND.equals(intent.getAction())
                    || "com.talletia.heartyservice.intent.action.startService.EXTERNAL_CLEAN_APP".equals(intent.getAction())
                    || "com.talletia.heartyservice.action.startService.GAME_MODE_CLEAN_APP".equals(intent.getAction())
                    || "com.talletia.heartyservice.clear_all".equals(intent.getAction())) {
                // Every start trigger resets the mode flags and the recent list, then applies its
                // own extras, so a game or external setting never carries over to the next screen
                // off.
                lockTime = System.currentTimeMillis();
                delay = SettingUtils.getIntSetting(sp, "lock_screen_clean_delay", 3);
                isGameMode = false;
                isForExternal = TYPE_FOR_DEFAUT;
                recentAppWhiteList = null;
                if ("com.talletia.heartyservice.intent.action.startService.EXTERNAL_CLEAN_APP".equals(intent.getAction()) || "com.talletia.heartyservice.clear_all".equals(intent.getAction())) {
                    // For these two actions a missing extra means TYPE_FOR_EXTERNAL; only
                    // clear_all also loads the recent-task list.
                    isForExternal = intent.getIntExtra("isForExternal", TYPE_FOR_EXTERNAL);
                    if ("com.talletia.heartyservice.clear_all".equals(intent.getAction())) {
                        getRecentAppWhiteList();
                    }
                } else if ("com.talletia.heartyservice.action.startService.GAME_MODE_CLEAN_APP".equals(intent.getAction())) {
                    isGameMode = intent.getBooleanExtra("isGameMode", true);
                }
                // Triggers arriving while SCREEN_OFF is still queued are merged into one pass, but
                // the state above is still updated by the latest trigger.
                if (!mHandler.hasMessages(SCREEN_OFF)) {
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(SCREEN_OFF), 0);
                }
            } else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())
                    || "com.talletia.heartyservice.action.stop.CLEAN_APP".equals(intent.getAction())
                    || Intent.ACTION_USER_FOREGROUND.equals(intent.getAction())) {
                // Any pending SCREEN_ON is replaced, so repeated screen-on events run the reset
                // once.
                mHandler.removeMessages(SCREEN_ON);
                mHandler.sendMessageDelayed(mHandler.obtainMessage(SCREEN_ON), 0);
            } else if (action.equals("com.talletia.heartyservice.clear_pkg")) {
                String pkg_name = intent.getStringExtra("pkg");
                // With the mindsync feature, a non-empty package goes to background cleanup;
                // otherwise recentAppClearPkg applies its protection checks and force-stops.
                if (SpeedUpService.hasMindsyncFeature()) {
                    if (!TextUtils.isEmpty(pkg_name)) {
                        List<String> list = new ArrayList<>();
                        list.add(pkg_name);
                        SpeedUpService.startBgAppCleanup(context, false, list);
                    }
                } else {
                    recentAppClearPkg(pkg_name);
                }
            } else if ("com.talletia.heartyservice.action.startService.CLEAN_APP".equals(intent.getAction())) {
                // Sent by the alarm. Killing needs the lock freezer off, a bound service, a
                // non-empty kill list and no call in progress, plus either the clean switch on
                // with the screen off, game mode, or an external trigger.
                cancelTimerEvent();
                int lockSwitch = SettingUtils.getIntSetting(sp, "lock_screen_clean_switch", SpeedUpIntent.LOCK_SWITCH_DEFAULT);
                Log.d(TAG, "10 START_SERVICE_CLEAN_APP,lockSwitch=" + lockSwitch
                        + ",mISpeedUpService=" + mISpeedUpService);
                if (!FreezerUtils.isLockFreezer() && mISpeedUpService != null && toBeKilledProcessInfos.size() > 0
                        && !StratigyParser.getInstance().isCalling()) {
                    if ((lockSwitch == 1 && !pm.isScreenOn()) || isGameMode || isForExternal > TYPE_FOR_DEFAUT) {
                        Log.d(TAG, "11 START_SERVICE_CLEAN_APP,mISpeedUpService");
                        // A screen-off run always ends with isForExternal back at default, so the
                        // loop freezer below also runs.
                        if (!pm.isScreenOn()) {
                            isForExternal = TYPE_FOR_DEFAUT;
                        }
                        audioUids = SpeedupSettingUtils.uidOfUsingAudio();
                        try {
                            // Kill targets are unfrozen before closeRunningProcess receives them,
                            // and audio-holding uids are skipped in both loops.
                            for (RunningProcessInfo info : toBeKilledProcessInfos) {
                                if (audioUids.contains(info.uid)) {
                                    continue;
                                }
                                Log.d(TAG, "removeCpuFreezerForPkgName," + info.packageName);
                                SpeedupSettingUtils.removeCpuFreezerForPkgName(info.packageName);
                            }
                            // The close result comes back through the callback with what equal to
                            // TYPE_FOR_EXTERNAL.
                            mISpeedUpService.registerCallBack(mISpeedUpCallBack);
                            List<RunningProcessInfo> killedRemoveSortList = new ArrayList<RunningProcessInfo>();
                            for (RunningProcessInfo info : toBeKilledProcessInfos) {
                                if (audioUids.contains(info.uid)) {
                                    continue;
                                }
                                killedRemoveSortList.add(info);
                            }
                            mISpeedUpService.closeRunningProcess(killedRemoveSortList);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                }
                Log.d(TAG, "10 1 isForExternal=" + isForExternal + ",toBeKilledProcessInfos.size=" + toBeKilledProcessInfos.size());
                // Every default-mode alarm advances the freeze loop, and loopProcessFreezer
                // re-arms the same alarm, so this branch also drives the five-minute and two-hour
                // cycle.
                if (isForExternal == TYPE_FOR_DEFAUT) {
                    loopProcessFreezer();
                }
            } else if ("zte.intent.action.APP_CHANGE_EVENT_INNER".equals(intent.getAction())) {
                String packageName = intent.getStringExtra("zte.intent.extra.package");
                SpeedupSettingUtils.updateLockscreenPopApp(packageName);
            } else if ("zte.intent.action.POWER_ALERT_ZTE".equals(intent.getAction())) {
                String typeOfAbnormal = intent.getStringExtra("type");
                String pkgName = intent.getStringExtra("pkgname");
                String reason = intent.getStringExtra("reason");
                boolean istop = intent.getBooleanExtra("istop", false);
                int type = FreezerUtils.getAbType(typeOfAbnormal);
                LogHelper.i(" 1 typeOfAbnormal=" + typeOfAbnormal
                        + ",pkgName=" + pkgName + ",reason=" + reason + ",type=" + type + ",istop=" + istop);
                // Alerts with no package, no type, a package name without a dot, or a system
                // package are ignored.
                if (TextUtils.isEmpty(pkgName) || TextUtils.isEmpty(typeOfAbnormal) || !pkgName.contains(".") || InstalledPackages.isSystemPkg(pkgName)) {
                    LogHelper.i(" 2 pkgName is null or type is null. so return " + pkgName
                            + ", typeOfAbnormal=" + typeOfAbnormal);
                } else {
                    LogHelper.i(" 4 smartFreezerPackage " + pkgName);
                    FreezerUtils.smartFreezerPackage(pkgName, reason);
                    // After a smart freeze with the screen off, a GPS count is scheduled 60
                    // seconds later unless one is already pending.
                    if (!mHandler.hasMessages(TYPE_HANDLER_COUNT_GPS_APP) && !pm.isScreenOn()) {
                        mHandler.removeMessages(TYPE_HANDLER_COUNT_GPS_APP);
                        mHandler.sendEmptyMessageDelayed(TYPE_HANDLER_COUNT_GPS_APP, FREEZER_DELAY);
                    }
                }
            }
        }
    };

    /**
     * Receives results from the bound service: TYPE_FOR_DEFAUT delivers the running list and
     * starts classification, and TYPE_FOR_EXTERNAL reports a finished close and ends the round by
     * unbinding.
     */
    public ISpeedUpCallBack mISpeedUpCallBack = new SpeedUpCallbackAdapter() {

        @Override
        public void UpdateRunningProcessList(
                List<RunningProcessInfo> runningProcessList,
                long freeMemory, int what) throws RemoteException {
            boolean isShowLockScreenCleanupDialog = false;
            Log.d(TAG, " mISpeedUpService 2 debug lock screen clean ,mISpeedUpService=" + mISpeedUpService);
            if (what == TYPE_FOR_DEFAUT) {
                mRunningProcessInfoList = runningProcessList;
                if (mRunningProcessInfoList != null && mISpeedUpService != null) {
                    Log.d(TAG, "4  mISpeedUpService  debug lock screen clean closeRunningProcess:,mRunningProcessInfoList=" + mRunningProcessInfoList.toString());
                    try {
                        // The callback is removed before classification, so a second list cannot
                        // restart the pipeline until LIST_RUNNING_APP registers it again.
                        mISpeedUpService.unregisterCallBack(mISpeedUpCallBack);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    mHandler.sendEmptyMessageDelayed(TYPE_HANDLER_GET_APP_GROUP_TYPE, 0);
                }
            } else if (what == TYPE_FOR_EXTERNAL) {
                int showDialog = SettingUtils.getIntSetting(sp, "show_lockscreen_cleanup_dialog", 0);
                if (showDialog == 1) {
                    isShowLockScreenCleanupDialog = true;
                }
                Log.d(TAG, "16 mISpeedUpService 4 debug lock screen clean stopService:,isNotification=" + isShowLockScreenCleanupDialog + ",isForExternal=" + isForExternal + ",isScreenOn=" + pm.isScreenOn());
                if (null != toBeKilledProcessInfos) {
                    toBeKilledProcessInfos.clear();
                }
                try {
                    if (mISpeedUpService != null) {
                        mISpeedUpService.unregisterCallBack(mISpeedUpCallBack);
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                // The dialog appears only when enabled in settings, for a default-mode run with
                // the screen off and at least one closed process.
                if (isShowLockScreenCleanupDialog && isForExternal == TYPE_FOR_DEFAUT && !pm.isScreenOn() && runningProcessList.size() > 0) {
                    String killedAppsNotify = "";
                    String thisKillList = "";
                    String lastKillList = SettingUtils.getStringSetting(HeartyServiceApp.getApplication(), "last_killed_list", "");
                    Log.d(TAG, "19 000 0, LockScreenNotiDialog,lastKillList=" + lastKillList);
                    // For example, "a,b," splits into ["a","b"], and an empty string into one
                    // empty entry, which matches no package.
                    String[] lastListArray = lastKillList.split(",");
                    List<String> lastList = new ArrayList<>();
                    if (lastListArray != null && lastListArray.length >= 1) {
                        for (String pkg : lastListArray) {
                            lastList.add(pkg);
                        }
                    }
                    Log.d(TAG, "19 11 0, LockScreenNotiDialog,lastList=" + lastList.toString());
                    ArrayList<String> notiPkgList = new ArrayList<>();
                    // Deduplicates closed packages and records which ones were also closed last
                    // time. For example, with a last list of "a,b," and closed a and c,
                    // "killed_then_autorun" becomes "a," and "last_killed_list" becomes "a,c,".
                    for (RunningProcessInfo info : runningProcessList) {
                        if (!notiPkgList.contains(info.packageName)) {
                            notiPkgList.add(info.packageName);
                            if (lastList.contains(info.packageName)) {
                                killedAppsNotify += info.packageName + ",";
                            }
                            thisKillList += info.packageName + ",";
                        }
                    }
                    SettingUtils.putStringSetting(mContext, "killed_then_autorun", killedAppsNotify);
                    SettingUtils.putStringSetting(mContext, "last_killed_list", thisKillList);
                    Log.d(TAG, "19 0, LockScreenNotiDialog, runningProcessList.size() = " + runningProcessList.size()
                            + ",killedApps=" + notiPkgList.toString() + ",thisKillList=" + thisKillList + ",pkglist=" + killedAppsNotify);
                    Intent intent = new Intent(HeartyServiceApp.getDefault(), LockScreenNotiDialog.class);
                    intent.putStringArrayListExtra("pkglist", notiPkgList);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                }
                stopSpeedUpService();
                Log.d(TAG, "17 :ignoreAppCount=" + ignoreAppCount);
            }
        }

    };

    /**
     * Returns the comma-separated packages stored under "high_power_other_list" and clears the
     * setting, so each saved list is used once; an empty setting gives an empty list.
     */
    private List<String> getNormalHightPowerApp() {
        Log.d(TAG, "getNormalHightPowerApp");
        List<String> highPowerNormalApps = new ArrayList<String>();
        String high_power_list = SettingUtils.getStringSetting(mContext, "high_power_other_list", "");
        String[] list = high_power_list.split(",");
        if (!TextUtils.isEmpty(high_power_list) && list != null && list.length > 0) {
            for (String pkgname : list) {
                highPowerNormalApps.add(pkgname);
            }
        }
        SettingUtils.putStringSetting(mContext, "high_power_other_list", "");
        Log.d(TAG, "getNormalHightPowerApp, " + highPowerNormalApps.toString());
        return highPowerNormalApps;
    }

    /**
     * Same read-and-clear as the method above, for "high_power_gps_sensor_list".
     */
    private List<String> getGpsHighPowerApp() {
        Log.d(TAG, "getGpsHighPowerApp");
        List<String> highPowerNormalApps = new ArrayList<String>();
        String high_power_list = SettingUtils.getStringSetting(mContext, "high_power_gps_sensor_list", "");
        String[] list = high_power_list.split(",");
        if (!TextUtils.isEmpty(high_power_list) && list != null && list.length > 0) {
            for (String pkgname : list) {
                highPowerNormalApps.add(pkgname);
            }
        }
        SettingUtils.putStringSetting(mContext, "high_power_gps_sensor_list", "");
        Log.d(TAG, "getGpsHighPowerApp, " + highPowerNormalApps.toString());
        return highPowerNormalApps;
    }

    /**
     * Ends the location watch. With no recorded location changes, it turns GPS off and freezes
     * every listed package; otherwise it freezes only those that are not navigation apps. It then
     * clears the list and the counter.
     */
    private void freezerGpsAppAfterWatch() {
        Log.d(TAG, "freezerGpsAppAfterWatch");
        stopWatchLocation();
        int count = SettingUtils.getIntSetting(this, "locationChangeCount", 0);
        String high_power_list = SettingUtils.getStringSetting(mContext, "high_power_gps_sensor_list", "");
        String[] list = high_power_list.split(",");
        Log.d(TAG, "freezerGpsAppAfterWatch, count=" + count + ",high_power_list=" + high_power_list);
        // An empty string still splits into one element, so the isEmpty check is what ends the
        // method when nothing is listed.
        if (TextUtils.isEmpty(high_power_list) || list == null || list.length == 0) {
            return;
        }
        if (count <= 0) {
            FreezerUtils.closeGpsFunction();
            for (String pkgname : list) {
                SpeedupSettingUtils.addCpuFreezerForPkgName(pkgname);
            }
        } else {
            for (String pkgname : list) {
                if (!FreezerUtils.isNavigationApp(pkgname)) {
                    SpeedupSettingUtils.addCpuFreezerForPkgName(pkgname);
                }
            }
        }
        SettingUtils.putStringSetting(mContext, "high_power_gps_sensor_list", "");
        SettingUtils.putIntSetting(mContext, "locationChangeCount", 0);
    }

    /**
     * Turns GPS back on only if this service had turned it off, then cancels pending GPS counting
     * and watch steps.
     */
    private void restoreGpsIfEverClose() {
        boolean have_close_gps = SettingUtils.getBooleanSetting(mContext, "have_close_gps", false);
        if (have_close_gps) {
            FreezerUtils.openGps();
            SettingUtils.putBooleanSetting(mContext, "have_close_gps", false);
        }
        mHandler.removeMessages(TYPE_HANDLER_COUNT_GPS_APP);
        mHandler.removeMessages(TYPE_HANDLER_WATCH_LOCATION);
    }

    /**
     * Without fine location permission nothing starts and no watch step is scheduled, so GPS apps
     * are not frozen by this path.
     */
    private void startWatchLocation() {
        try {
            if (hasPermissions()) {
                Intent intent = new Intent(mContext, LocationService.class);
                startService(intent);
                mHandler.removeMessages(TYPE_HANDLER_WATCH_LOCATION);
                mHandler.sendEmptyMessageDelayed(TYPE_HANDLER_WATCH_LOCATION, FREEZER_GPS_DELAY);
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    private void stopWatchLocation() {
        Intent intent = new Intent(mContext, LocationService.class);
        stopService(intent);
        mHandler.removeMessages(TYPE_HANDLER_WATCH_LOCATION);
    }

    /**
     * Counts processes with app type 19 or 15 in the latest list. With none, it turns GPS off and
     * freezes every non-empty package in the GPS high-power list, then clears it; otherwise it
     * watches location for 30 minutes first. An empty list stops at the early return.
     */
    private void countGpsAppAndFreezer() {
        gpsAppCount = 0;
        List<RunningProcessInfo> copyList = new ArrayList<>();
        copyList.addAll(mRunningProcessInfoList);
        for (RunningProcessInfo pkgAppinfo : copyList) {
            if (pkgAppinfo.app_type_id == 19 || pkgAppinfo.app_type_id == 15) {
                gpsAppCount++;
            }
        }
        String high_power_list = SettingUtils.getStringSetting(mContext, "high_power_gps_sensor_list", "");
        Log.d(TAG, "countGpsApp, count=" + gpsAppCount + ",high_power_list=" + high_power_list);
        String[] list = high_power_list.split(",");
        if (TextUtils.isEmpty(high_power_list) || list == null || list.length == 0) {
            return;
        }
        if (gpsAppCount == 0) {
            FreezerUtils.closeGpsFunction();
            for (String packageName : list) {
                if (!TextUtils.isEmpty(packageName)) {
                    Log.d(TAG, "countGpsAppAndFreezer addCpuFreezerForPkgName, " + packageName);
                    SpeedupSettingUtils.addCpuFreezerForPkgName(packageName);
                }
            }
            SettingUtils.putStringSetting(mContext, "high_power_gps_sensor_list", "");
        } else {
            startWatchLocation();
        }
    }

    /**
     * Arms the single CLEAN_APP alarm. The pending intent always uses the same action, package and
     * request code 0, so starting a new alarm replaces the old one. External triggers use a delay
     * of 1 ms.
     */
    private void startTimerEvent(long delayTime) {
        cancelTimerEvent();
        Intent sender = new Intent("com.talletia.heartyservice.action.startService.CLEAN_APP");
        sender.setPackage("com.talletia.heartyservice");
        int requestCode = 0;
        PendingIntent sender1 = PendingIntent.getBroadcast(KillFreezerService.this, requestCode, sender, PendingIntent.FLAG_IMMUTABLE);
        TimerManager.getInstance().cancelTimer(sender1);
        if (isForExternal > 0) {
            delayTime = 1;
        }
        Log.d(TAG, "9 debug lock screen clean startTimer,delayMillis=" + delayTime);
        TimerManager.getInstance().startTimer(sender1, delayTime, 2);
    }

    /**
     * Builds a pending intent equal to the one startTimerEvent uses, which is what lets the timer
     * manager find and cancel it.
     */
    private void cancelTimerEvent() {
        Intent targetIntent = new Intent("com.talletia.heartyservice.action.startService.CLEAN_APP");
        targetIntent.setPackage("com.talletia.heartyservice");
        PendingIntent mPendingIntent = PendingIntent.getBroadcast(KillFreezerService.this, 0, targetIntent, PendingIntent.FLAG_IMMUTABLE);
        TimerManager.getInstance().cancelTimer(mPendingIntent);
    }


    /**
     * Alternates the loop list between frozen and unfrozen, one step per CLEAN_APP alarm. BEGIN or
     * REMOVE unfreezes (if night idle or frozen before) and arms 5 minutes; ADD freezes (only if
     * night idle with the screen off) and arms 2 hours. For example: BEGIN, 5 minutes, ADD, 2
     * hours, REMOVE, 5 minutes, and so on. An empty loop list arms nothing, which stops the cycle.
     */
    private void loopProcessFreezer() {
        isKillWhiteList = isLongIdleNight();
        Log.d(TAG, "loopProcessFreezer,loopFreezerStep=" + loopFreezerStep + ", isKillWhiteList=" + isKillWhiteList);
        if (toBeFreeZerLoopInfos.size() > 0) {
            switch (loopFreezerStep) {
                case LOOP_FREEZER_BEGIN:
                case LOOP_FREEZER_REMOVE: {
                    if (isKillWhiteList || isLoopFreezed) {
                        isLoopFreezed = false;
                        for (RunningProcessInfo info : toBeFreeZerLoopInfos) {
                            Log.d(TAG, "loopProcessFreezer removeCpuFreezerForPkgName,pkg=" + info.packageName);
                            SpeedupSettingUtils.removeCpuFreezerForPkgName(info.packageName);
                        }
                    }
                    startTimerEvent(UNFREEZER_TIME);
                    loopFreezerStep = LOOP_FREEZER_ADD;
                    break;
                }
                case LOOP_FREEZER_ADD: {
                    if (isKillWhiteList && !pm.isScreenOn()) {
                        isLoopFreezed = true;
                        for (RunningProcessInfo info : toBeFreeZerLoopInfos) {
                            Log.d(TAG, "loopProcessFreezer addCpuFreezerForPkgName,pkg=" + info.packageName);
                            SpeedupSettingUtils.addCpuFreezerForPkgName(info.packageName);
                        }
                    }
                    startTimerEvent(FREEZER_TIME);
                    loopFreezerStep = LOOP_FREEZER_REMOVE;
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * True while the loop has frozen its apps, so the next REMOVE step unfreezes them even outside
     * night idle.
     */
    private boolean isLoopFreezed = false;

    /**
     * Only fine location permission is checked.
     */
    private boolean hasPermissions() {
        boolean result = true;
        int result_fine_location_ok = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        if (result_fine_location_ok != PackageManager.PERMISSION_GRANTED)
            result = false;
        Log.i(TAG, "hasPermissions____result=" + result);
        return result;
    }

}
