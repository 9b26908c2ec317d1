/*
 * Keeps a list of packages waiting to be frozen (disabled for the user) and freezes them once the
 * screen has stayed off for a configured delay, unless the app looks busy navigating, downloading,
 * being on top or playing audio. A screen-off broadcast posts MSG_TRY_AUTO_FROZEN_BEGIN, which
 * snapshots each pending package's traffic total and arms a TimerManager alarm that broadcasts
 * START_AUTO_FROZEN; screen-on cancels the alarm. startAutoFrozen posts MSG_TRY_AUTO_FROZEN, whose
 * pass calls tryFrozen per package and drops frozen ones from the list and the database. It also
 * freezes and unfreezes on request, backs up and restores frozen and unfrozen lists through
 * frozen_list.xml, and in the service process records package enable-state changes in
 * AppFrozenDBHelper.
 */
package com.talletia.heartyservice.apksmanager;

import android.Manifest;
import android.app.ActivityManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telecom.TelecomManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.talletia.heartyservice.analytics.ZteTrackManager;
import com.talletia.heartyservice.common.cache.InstalledPackages;
import com.talletia.heartyservice.common.datatype.CommonListItem;
import com.talletia.heartyservice.common.datatype.RunningProcessInfo;
import com.talletia.heartyservice.common.restoredata.RestoreDataModel;
import com.talletia.heartyservice.common.utils.AutoRunUtil;
import com.talletia.heartyservice.common.utils.SettingUtils;
import com.talletia.heartyservice.common.utils.StandardInterfaceUtils;
import com.talletia.heartyservice.common.utils.SystemActionReceiver;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.net.NetTrafficUtils;
import com.talletia.heartyservice.setting.TimerManager;
import com.talletia.heartyservice.speedup.SpeedupSettingUtils;
import com.talletia.heartyservice.strategy.LogHelper;
import com.talletia.heartyservice.strategy.StratigyParser;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class AppFrozenManager {

    private static final String TAG = "AppFrozenManager";
    private static final boolean DEBUG = false;
    /**
     * Created lazily by the synchronized getInstance, so the constructor's receiver registrations
     * happen once per process.
     */
    private static AppFrozenManager mInstance;
    /**
     * Gives cumulative per-uid traffic; the BEGIN snapshot and tryFrozen subtract two of its
     * readings to tell whether an app kept transferring data while the screen was off.
     */
    private NetTrafficUtils netUtils = null;

    private AudioManager mAm = null;
    private PackageManager mPackageManager = null;

    /**
     * BEGIN snapshots traffic and arms the timer; MSG_TRY_AUTO_FROZEN runs the actual freeze pass.
     */
    private static final int MSG_TRY_AUTO_FROZEN_BEGIN = 0;
    private static final int MSG_TRY_AUTO_FROZEN = MSG_TRY_AUTO_FROZEN_BEGIN + 1;


    /**
     * Values stored in SoftwareListItem.type by backupFrozenList; isFrozenPackageInfo returns 1
     * for disabled states, which equals FROZEN_APP_TYPE, and any other result is classed as
     * unfrozen.
     */
    public static final int FROZEN_APP_TYPE = 1;
    public static final int UNFROZEN_APP_TYPE = 0;

    /**
     * True from startTimer until cancelTimer or the freeze message; the screen-on branch only
     * cancels when it is set.
     */
    private boolean timerStart = false;
    /**
     * Null means no screen receiver is registered; destroy unregisters and nulls it, and
     * addFrozenApp and addFrozenAppFromDB register a new one when it is null.
     */
    private BroadcastReceiver mReceiver;
    /**
     * Packages still to be frozen; entries leave it when tryFrozen succeeds, when
     * frozenApplication freezes them directly, or through removeFrozenApp.
     */
    private List<String> needFrozenApps = new ArrayList<>();
    /**
     * 保存待冻结应用包名与当前流量值，每次开始自动冻结检测时更新
     */
    private HashMap<String, Long> pkgDataUsageInfoHashMap = new HashMap<>();

    /**
     * Filled from the user strategy provider rows with app_type_id=19 and kept for the life of the
     * instance; while GPS status is on, tryFrozen never freezes these.
     */
    private List<String> navigateApps = new ArrayList<>();

    private final long DELAY_TIME = TimeUnit.MINUTES.toMillis(5);

    /**
     * Runs on the main looper, so both messages and the freeze runnables posted by
     * restoreFrozenList execute one at a time on the main thread and share the lists without
     * locking.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_TRY_AUTO_FROZEN_BEGIN:
                    // With nothing pending there is nothing to time, so destroy unregisters the
                    // screen receiver instead of arming the timer.
                    if (needFrozenApps != null && needFrozenApps.size() > 0) {
                        // Cleared first so a package removed since the last screen-off has no
                        // stale baseline.
                        pkgDataUsageInfoHashMap.clear();
                        for (String pkg : needFrozenApps) {
                            // Refreshed before each read so every baseline comes from current
                            // statistics.
                            netUtils.refreshNetStats();
                            int uid = InstalledPackages.getPackageUid(pkg);
                            long totalBytes = netUtils.getAppAllHistoryForUid(uid);
                            Log.d(TAG, " handleMessage" + " detectAppDataUsage_begin," +"pkgname="+pkg+ "," + "uid=" + uid + ",totolByte=" + totalBytes);
                            pkgDataUsageInfoHashMap.put(pkg, totalBytes);
                        }
                        // Arms the timer even if the navigation query below fails, since the
                        // snapshot is already stored.
                        startTimer();
                        //导航应用列表为空时才查询
                        if (navigateApps.size() <= 0) {
                            Cursor cursor = null;
                            try {
                                Uri lookupUri = Uri.parse("content://com.talletia.heartyservice.user_strategy/userapps/");
                                cursor = HeartyServiceApp.getApplication().getContentResolver().query(lookupUri, null, "app_type_id=19", null, null);
                                // Only pkg_name is read; the contains check keeps each name once,
                                // and the finally block closes the cursor even when a read throws.
                                while (cursor != null && cursor.moveToNext()) {
                                    String package_name = cursor.getString(cursor.getColumnIndex("pkg_name"));
                                    if (!navigateApps.contains(package_name)) {
                                        navigateApps.add(package_name);
                                    }
                                }
                            } finally {
                                if (cursor != null) {
                                    cursor.close();
                                }
                            }
                        }
                    } else {
                        destroy();
                    }
                    break;
                case MSG_TRY_AUTO_FROZEN:
                    // The alarm has fired or the pass was requested directly, so the screen-on
                    // branch must not try to cancel it.
                    timerStart = false;
                    autoFrozenAllApps();
                    break;
            }
        }
    };

    /**
     * Each field is null on a fresh instance, so every check passes. Package change callbacks are
     * added only in the service process, while the screen receiver is registered in every process,
     * even with an empty list; the first screen-off then reaches the BEGIN branch that calls
     * destroy.
     */
    private AppFrozenManager() {
        Context context = HeartyServiceApp.getApplication();
        if (netUtils == null) {
            netUtils = NetTrafficUtils.getInstance(context);
        }

        if (mAm == null) {
            mAm = (AudioManager) context.getSystemService(
                    Context.AUDIO_SERVICE);
        }
        if (mPackageManager == null) {
            mPackageManager = context.getPackageManager();
        }
        if (HeartyServiceApp.isInServiceProcess()) {
            Log.i(TAG,"registerReceiver mReceiver_service");
            SystemActionReceiver.addCallBack(Intent.ACTION_PACKAGE_CHANGED, "package", mReceiver_service);
            SystemActionReceiver.addCallBack(Intent.ACTION_PACKAGE_REPLACED, "package", mReceiver_service);
        }
        initAndRegisterLockScreenReceiver();
    }

    public static synchronized AppFrozenManager getInstance() {
        if (mInstance == null) {
            mInstance = new AppFrozenManager();
        }
        return mInstance;
    }

    /**
     * Disables the package for the user with flags 0 and the reason tag frozenApplication; a
     * package no longer installed is skipped without error, and the caller still treats it as
     * frozen.
     */
    private void frozenApp(String packageName) {
        Log.d(TAG, "real frozen app " + packageName);
        if (isPackageInstalled(packageName)) {
            StandardInterfaceUtils.setAppEnabledSetting(packageName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER, 0, "frozenApplication");
            setAutoRunDisable(packageName);
        }
    }

    /**
     * Only the com.google.android.gms package is touched, and only when AutoRunUtil reports a
     * framework version of 0 or more.
     */
    private void setAutoRunDisable(String packageName) {
        if ("com.google.android.gms".equals(packageName)) {
            final Context context = HeartyServiceApp.getApplication();
            if (AutoRunUtil.getAutoRunFrameworkVersion(context) >= 0) {
                AutoRunUtil.setAutoLaunchPackageEnabled(context, packageName, false, false, false);
            }
        }
    }

    /**
     * getApplicationInfo throws NameNotFoundException for unknown packages, which maps to false.
     */
    private boolean isPackageInstalled(String pkgName) {
        boolean installed = false;
        try {
            HeartyServiceApp.getApplication().getPackageManager().getApplicationInfo(pkgName,
                    PackageManager.GET_META_DATA);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    /**
     * Re-registers the screen receiver when destroy removed it, so adding after the list emptied
     * restarts screen-off detection.
     */
    public void addFrozenApp(String pkgName) {
        Log.d(TAG, "add to frozen app map " + pkgName);
        needFrozenApps.add(pkgName);
        if (mReceiver == null) {
            initAndRegisterLockScreenReceiver();
        }
    }

    /**
     * Emptying the list unregisters the receiver; the timer, if armed, is left as is.
     */
    public void removeFrozenApp(String pkgName) {
        needFrozenApps.remove(pkgName);
        if (needFrozenApps.isEmpty()) {
            destroy();
        }
    }

    /**
     * Appends the database's temporarily unfrozen apps to whatever is already pending, without
     * clearing the list first.
     */
    public void addFrozenAppFromDB() {
        List<String> packages = AppFrozenDBHelper.listTempUnfrozenAppName();
        for (String pkg : packages) {
            Log.d(TAG, "add package to frozen from db: " + pkg);
            needFrozenApps.add(pkg);
        }
        if (needFrozenApps.size() > 0 && mReceiver == null) {
            initAndRegisterLockScreenReceiver();
        }
    }

    /**
     * The freeze pass runs on the main thread however this is called.
     */
    public void startAutoFrozen() {
        mHandler.sendEmptyMessage(MSG_TRY_AUTO_FROZEN);
    }

    /**
     * Registered on the application context with priority 999. Screen-off outside a call posts
     * BEGIN after 1 ms so the snapshot runs on the handler; screen-on cancels only an armed timer.
     * Each call creates a new receiver and overwrites mReceiver.
     */
    private void initAndRegisterLockScreenReceiver() {
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                Log.d(TAG, "on screen action: " + action);
                if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                    // During a call screen-off is ignored, so no snapshot is taken and no timer
                    // armed.
                    if (!isInCallingState(context)) {
                        Log.d(TAG, "launcher running");
                        mHandler.sendEmptyMessageDelayed(MSG_TRY_AUTO_FROZEN_BEGIN, 1);
                    }
                } else if (Intent.ACTION_SCREEN_ON.equals(action) && timerStart) {
                    cancelTimer();
                }
            }
        };
        Context context = HeartyServiceApp.getApplication();
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.setPriority(999);
        context.registerReceiver(mReceiver, filter);
    }

    /**
     * Without READ_PHONE_STATE the call state is never read and the method returns false, so
     * screen-off proceeds as if no call were active.
     */
    private boolean isInCallingState(Context context) {
        TelecomManager telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
        boolean hasPhonePermission = ContextCompat.checkSelfPermission(context,
                Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
        boolean isInCall = false;
        if (hasPhonePermission && telecomManager.isInCall()) {
            Log.d(TAG, "launcher running  hasPhonePermission && In Calling");
            isInCall = true;
        }
        return isInCall;
    }

    private void autoFrozenAllApps() {
        // Both values are only logged here; tryFrozen reads them again for each package.
        boolean musicActivite = mAm.isMusicActive();
        boolean gpsStatus = StratigyParser.getInstance().getGPSStatus();
        Log.d(TAG, "auto frozen all apps,musicActivite=" + musicActivite + ", gpsStatus=" + gpsStatus);
        // An empty list at fire time means nothing to freeze, so screen monitoring is torn down.
        if (needFrozenApps == null || needFrozenApps.isEmpty()) {
            destroy();
            return;
        }
        // Refreshed once so every tryFrozen reading in this pass uses current stats for comparison
        // with the BEGIN snapshot.
        netUtils.refreshNetStats();
        boolean success = false;
        // Iterator.remove lets frozen packages leave the list during the loop without a
        // ConcurrentModificationException.
        Iterator<String> iterator = needFrozenApps.iterator();
        while (iterator.hasNext()) {
            String pkg = iterator.next();
            success = tryFrozen(pkg);
            if (success) {
                // Each frozen package's temporary record is deleted and a period event is sent for
                // it; packages that were kept stay listed for the next screen-off.
                AppFrozenDBHelper.deleteTempFrozenApp(pkg);
                iterator.remove();
                String startUnfrozenTime = AppFrozenDBHelper.getTempUnfrozenTime(pkg);
                trackEventFrozenPeriod(pkg, startUnfrozenTime);
            }
        }

        // Once every package is frozen the receiver is unregistered.
        if (needFrozenApps.isEmpty()) {
            destroy();
        }
    }

    /**
     * The period is now minus the stored start time; for example a start 630000 ms ago gives
     * "10.30". With no stored time the configured delay stands in. A non-numeric start time makes
     * Long.valueOf throw NumberFormatException.
     */
    public void trackEventFrozenPeriod(String pkg,String startUnfrozenTime){
        Log.d(TAG, "autoFrozenAllApps: startUnfrozenTime = " + startUnfrozenTime);
        Bundle bundle = new Bundle();
        bundle.putString("package_name", pkg);
        if (!TextUtils.isEmpty(startUnfrozenTime)) {
            long period = System.currentTimeMillis() - Long.valueOf(startUnfrozenTime);
            bundle.putString("period", millisToMin(period));
        }else {
            bundle.putString("period", millisToMin(getDelayTime()));
        }
        ZteTrackManager.getInstance().sendEvent("SE_disable_temporary",bundle);
    }

    /**
     * Minutes and leftover seconds joined by a dot without zero padding: 125000 ms gives min 2 and
     * second 5, so "2.5" means two minutes five seconds, not two and a half minutes.
     */
    public static String millisToMin(long time) {
        long min = time / 60000;
        long second = (time % 60000)/1000;
        return min + "." +second;
    }

    /**
     * Reads auto_frozen_delay in minutes, default 5, so 5 gives 300000 ms; a value of 0 is turned
     * into one second.
     */
    private long getDelayTime() {
        SharedPreferences preferences = SettingUtils.getSharedPreferences("settings");
        int mDelay = SettingUtils.getIntSetting(preferences, "auto_frozen_delay", 5);
        Log.d(TAG,"getDelayTime: mDelay = " + mDelay);
        return mDelay != 0 ? TimeUnit.MINUTES.toMillis(mDelay) : TimeUnit.SECONDS.toMillis(1);
    }

    /**
     * Checks run in order and the first match decides: a navigation app while GPS is on, traffic
     * growth past the threshold, a top app, then an app using audio while music plays; only when
     * none match is the package frozen and true returned.
     */
    private boolean tryFrozen(String pkgName) {
        int uid = InstalledPackages.getPackageUid(pkgName);
        long totalBytes = netUtils.getAppAllHistoryForUid(uid);
        RunningProcessInfo runningProcessInfo = new RunningProcessInfo();
        runningProcessInfo.uid = uid;
        runningProcessInfo.packageName = pkgName;
        boolean realFrozen;
        if (StratigyParser.getInstance().getGPSStatus() && navigateApps.contains(pkgName)) {
            realFrozen = false;
            Log.d(TAG, pkgName + " is navigate");
        } else if (pkgDataUsageInfoHashMap.containsKey(pkgName) && totalBytes - pkgDataUsageInfoHashMap.get(pkgName) > getDelayTime() * 5 * 1024L) {
            realFrozen = false;
            Log.d(TAG, pkgName + " is download");
        } else if (SpeedupSettingUtils.getTopApp().contains(pkgName)) {
            realFrozen = false;
            Log.d(TAG, pkgName + " is on the Top");
        } else if (mAm.isMusicActive() && SpeedupSettingUtils.uidOfUsingAudio().contains(uid)) {
            //正在播放音乐的应用不冻结
            return false;
        } else {
            frozenApp(pkgName);
            realFrozen = true;
        }
        return realFrozen;
    }

    /**
     * Only stops screen monitoring; the pending list and any armed alarm are untouched.
     */
    private void destroy() {
        unregisterLockScreenReceiver();
    }

    private void unregisterLockScreenReceiver() {
        if (mReceiver != null) {
            Log.d(TAG, "unregisterLockScreenReceiver");
            Context context = HeartyServiceApp.getApplication();
            context.unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }

    /**
     * Cancels first so only one alarm for this intent is armed, then schedules it getDelayTime()
     * ahead.
     */
    private void startTimer() {
        Intent targetIntent = new Intent("com.talletia.heartyservice.intent.action.START_AUTO_FROZEN");
        PendingIntent mPendingIntent = PendingIntent.getBroadcast(HeartyServiceApp.getContext(), 0, targetIntent, 0);
        TimerManager.getInstance().cancelTimer(mPendingIntent);
        TimerManager.getInstance().startTimer(mPendingIntent, getDelayTime(), 2);
        timerStart = true;
    }

    private void cancelTimer() {
        // An equal intent with the same request code yields a PendingIntent matching the one
        // startTimer armed, which is what lets TimerManager cancel it.
        Intent targetIntent = new Intent("com.talletia.heartyservice.intent.action.START_AUTO_FROZEN");
        PendingIntent mPendingIntent = PendingIntent.getBroadcast(HeartyServiceApp.getContext(), 0, targetIntent, 0);
        TimerManager.getInstance().cancelTimer(mPendingIntent);
        timerStart = false;
    }

    /**
     * Compares the top task's package with every package that resolves the HOME intent; any
     * failure, such as an empty task list, is logged and gives false.
     */
    private boolean isLauncherRunning() {
        boolean launcherTopRunning = false;
        try {
            Context context = HeartyServiceApp.getApplication();
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            PackageManager pm = context.getPackageManager();
            ComponentName activity = am.getRunningTasks(1).get(0).topActivity;
            Log.d(TAG, "top activity: " + activity.getPackageName() + "\nclass name " + activity.getClassName());
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            List<ResolveInfo> launcherHomes = pm.queryIntentActivities(intent, 0);
            for (ResolveInfo resolveInfo : launcherHomes) {
                if (activity.getPackageName().equals(resolveInfo.activityInfo.packageName)) {
                    launcherTopRunning = true;
                    break;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "e = " + e);
        }
        Log.d(TAG, "isLauncherRunning, launcherTopRunning = " + launcherTopRunning);
        return launcherTopRunning;
    }

    /**
     * Like setAutoRunDisable but with a chosen state, and only for com.google.android.gms when the
     * auto-run framework version is 0 or more.
     */
    public void setAutoRunState(String packageName, boolean enable) {
        if ("com.google.android.gms".equals(packageName)) {
            Context context = HeartyServiceApp.getApplication();
            if (AutoRunUtil.getAutoRunFrameworkVersion(context) >= 0) {
                AutoRunUtil.setAutoLaunchPackageEnabled(context, packageName, enable, false, false);
            }
        }
    }

    /**
     * A package present in InstalledPackages is disabled now and dropped from the pending list;
     * otherwise it is added once and BEGIN is rescheduled 60 seconds out, replacing any pending
     * BEGIN. Exceptions are printed and the result is always true.
     */
    public boolean frozenApplication(String packageName) {
        try {
            Log.d(TAG, "1 frozenApplication:" + packageName);
            boolean isExist = InstalledPackages.isPackageExist(packageName);
            if (isExist) {
                StandardInterfaceUtils.setAppEnabledSetting(packageName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER, 0, "frozenApplication");
                setAutoRunState(packageName, false);
                if (needFrozenApps.contains(packageName)) {
                    needFrozenApps.remove(packageName);
                }
                Log.d(TAG, "2 frozenApplication:" + needFrozenApps.toString());
            } else {
                if (!needFrozenApps.contains(packageName)) {
                    needFrozenApps.add(packageName);
                }
                mHandler.removeMessages(MSG_TRY_AUTO_FROZEN_BEGIN);
                mHandler.sendEmptyMessageDelayed(MSG_TRY_AUTO_FROZEN_BEGIN, 60 * 1000);
                Log.d(TAG, "3 frozenApplication:" + needFrozenApps.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Re-enables only packages in a disabled state and returns true just then; an already enabled
     * package, a missing package manager or any exception from the lookup gives false.
     */
    public boolean unFrozenApplication(String packageName) {
        if (mPackageManager != null) {
            try {
                int status = mPackageManager.getApplicationEnabledSetting(packageName);
                Log.w(TAG, "unFrozenApplication status = " + status);
                if (status == PackageManager.COMPONENT_ENABLED_STATE_DISABLED ||
                        status == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER) {
                    Log.w(TAG, "app enable unFrozenApplication frozen");
                    StandardInterfaceUtils.setAppEnabledSetting(packageName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, 0, "unFrozenApplication");
                    setAutoRunState(packageName, true);
                    return true;
                }
            } catch (Exception e) {
                Log.w(TAG, "java.lang.SecurityException: Permission Denial: attempt to change component state");
                return false;
            }
        }
        return false;
    }

    /**
     * Runs on a new thread. Both attributes hold comma-separated names as written by
     * backupFrozenList; unfreezing happens on this thread, while each freeze is posted to mHandler
     * so it touches needFrozenApps on the main thread. Empty names and one fixed name are skipped.
     */
    public void restoreFrozenList() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String parent = RestoreDataModel.getInstance().getRestoreDir();
                final File frozen_list_file = new File(parent, "frozen_list.xml");
                if(frozen_list_file.exists()){
                    List<String> frozenList = new ArrayList<String>();
                    frozenList.add("frozen_list");
                    frozenList.add("unfrozen_list");
                    HashMap<String, String> hashMap = RestoreDataModel.getInstance().readXmlAttr(frozen_list_file,frozenList);
                    if (hashMap != null) {
                        final String unfrozen = hashMap.get("unfrozen_list");
                        final String frozen = hashMap.get("frozen_list");
                        Log.d(TAG, "restoreFrozenList 4 , unfrozen="+unfrozen);
                        if(!TextUtils.isEmpty(unfrozen)){
                            String[] unfrozen_list = unfrozen.split(",");
                            for(String pkgname:unfrozen_list){
                                if(!TextUtils.isEmpty(pkgname)){
                                AppFrozenManager.getInstance().unFrozenApplication(pkgname);
                                }
                            }
                        }
                        Log.d(TAG, "restoreFrozenList 7, frozen="+frozen);
                        if(!TextUtils.isEmpty(frozen)){
                            String[] frozen_list = frozen.split(",");
                            for(final String pkgname:frozen_list){
                                if(!TextUtils.isEmpty(pkgname) && !"cuuca.sendfiles.Activity".equals(pkgname)){
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        AppFrozenManager.getInstance().frozenApplication(pkgname);
                                    }
                                });
                                }
                            }
                        }
                    }
                }
            }
        }).start();
    }
    /**
     * Each list becomes names each followed by a comma, so packages a and b give "a,b,"; every
     * item must be a SoftwareListItem or the cast throws on the worker thread and nothing is
     * written.
     */
    public void backupFrozenList(final List<CommonListItem> frozenListItems, final List<CommonListItem> unFrozenListItems) {
        LogHelper.i("backupFrozenList");
        new Thread(new Runnable() {
            @Override
            public void run() {

                String frozenList = "";
                String unfrozenList = "";
                for (CommonListItem commonListItem : frozenListItems) {
                    frozenList+=((SoftwareListItem)commonListItem).packageName+',';
                }
                for (CommonListItem commonListItem : unFrozenListItems) {
                    unfrozenList+=((SoftwareListItem)commonListItem).packageName+',';
                }
                HashMap<String,String> hashMap = new HashMap<String , String>();
                hashMap.put("frozen_list",frozenList);
                hashMap.put("unfrozen_list",unfrozenList);
                LogHelper.i("frozenList="+frozenList);
                LogHelper.i("frozenList not="+unfrozenList);
                File file = new File(RestoreDataModel.getInstance().getBackupDir(),"frozen_list.xml");

                RestoreDataModel.getInstance().backupData(file,hashMap);
            }
        }).start();
    }


    /**
     * Walks system and third-party packages from InstalledPackages, skipping any whose enable
     * state or info lookup throws or that FrozenPackageFilter.filter rejects, then sorts the rest
     * into frozen and unfrozen by enable state before writing them on a background thread.
     */
    public void backupFrozenList() {
        try {
            List<CommonListItem> frozenListItems = new ArrayList<CommonListItem>();
            List<CommonListItem> unFrozenListItems = new ArrayList<CommonListItem>();
            InstalledPackages installedPackages = InstalledPackages.getInstance();
            List<PackageInfo> packages = new ArrayList<PackageInfo>(installedPackages.getSystemPackages().values());
            packages.addAll(installedPackages.getThirdPartPackages().values());
            FrozenPackageFilter packageFilter = new FrozenPackageFilter(HeartyServiceApp.getDefault());
            List<String> temporaryUnfrozenList = AppFrozenDBHelper.listTempUnfrozenAppName();
            SoftwareListItem abItem;
            for (PackageInfo packageinfo : packages) {
                int enableState;
                ApplicationInfo appInfo;
                try {
                    enableState = mPackageManager.getApplicationEnabledSetting(packageinfo.packageName);
                    appInfo = mPackageManager.getApplicationInfo(packageinfo.packageName, 0);
                } catch (Exception e) {

                    Log.e(TAG, e.toString());
                    continue;
                }
                String packageName = packageinfo.packageName;
                if (packageFilter.filter(packageName)) {
                    continue;
                }
                String appName = mPackageManager.getApplicationLabel(appInfo).toString();
                abItem = new SoftwareListItem(appInfo);
                abItem.setTag(packageName);
                abItem.setAppName(appName);

                Log.d(TAG, "appName: " + appName + "packageName: " + packageName);
                // The two checks are exclusive, so each package lands in exactly one list; only
                // unfrozen items get the temporary-unfrozen flag from the database.
                if (isFrozenPackageInfo(enableState) != FROZEN_APP_TYPE) {
                    unFrozenListItems.add(abItem);
                    abItem.type = UNFROZEN_APP_TYPE;
                    abItem.setTemporaryUnFronzen(temporaryUnfrozenList.contains(packageName));
                    Log.d(TAG, "State: unfrozen");
                }

                if (isFrozenPackageInfo(enableState) == FROZEN_APP_TYPE) {
                    frozenListItems.add(abItem);
                    abItem.type = FROZEN_APP_TYPE;
                    Log.d(TAG, "State: frozen");
                }
            }
            backupFrozenList(frozenListItems,unFrozenListItems);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns 1 for either disabled state, 2 for enabled or default, and -1 for any other state.
     */
    public int isFrozenPackageInfo(int enableState) {
        if (enableState == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER
                || enableState == PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
            return 1;
        } else if (enableState == PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                || enableState == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT) {
            return 2;
        } else {
            return -1;
        }
    }
    /**
     * switch_status is true only when auto_frozen_switch is 1, which is also its default.
     */
    public void trackEventFrozenOption(){
        Map<String, String> map = new HashMap<String, String>(2);
        SharedPreferences preferences = SettingUtils.getSharedPreferences("settings");
        map.put("switch_status", SettingUtils.getIntSetting(preferences, "auto_frozen_switch", 1)==1?"true":"false");
        map.put("time_option",getDelayTimeOption()+"");
        ZteTrackManager.getInstance().sendEvent("SE_disable_settings",map);
    }
    /**
     * Negative delays fall back to 5 while 0 is reported as is, though getDelayTime treats 0 as
     * one second.
     */
    private int getDelayTimeOption() {
        SharedPreferences preferences = SettingUtils.getSharedPreferences("settings");
        int mDelay = SettingUtils.getIntSetting(preferences, "auto_frozen_delay", 5);
        if(mDelay<0){
            mDelay=5;
        }
        return mDelay;

    }
    /**
     * In the service process, a disabled package is recorded with insertFrozenApp. An enabled one
     * is refrozen after ACTION_PACKAGE_REPLACED if listAllFrozenAppName(1) holds it, and after
     * ACTION_PACKAGE_CHANGED is deleted with deleteFrozenAppNoTemp.
     */
    private SystemActionReceiver.CallBack mReceiver_service = new SystemActionReceiver.CallBack(){

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The data URI is package:<name>, so the scheme-specific part is the bare package
            // name.
            String packageName = intent.getData().getSchemeSpecificPart();

            Log.d(TAG, "mReceiver_service onReceive___action=" + action + ", packageName=" + packageName);

            if (Intent.ACTION_PACKAGE_CHANGED.equals(action)
                    || Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
                PackageManager pm = context.getPackageManager();
                try {
                    // getApplicationEnabledSetting throws IllegalArgumentException for an unknown
                    // package, which the catch below logs.
                    if (pm.getApplicationEnabledSetting(packageName) == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER
                            || pm.getApplicationEnabledSetting(packageName) == PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
                        Log.d(TAG, "1 mReceiver_service ACTION_PACKAGE_CHANGED, insertFrozenApp packageName=" + packageName);
                        AppFrozenDBHelper.insertFrozenApp(packageName);

                    } else {
                        Log.d(TAG, "3 mReceiver_service ACTION_PACKAGE_CHANGED, deleteFrozenApp packageName=" + packageName);
                        // An update can leave a frozen app enabled, so a replaced package listed
                        // as frozen is disabled again rather than removed from the database.
                        if (Intent.ACTION_PACKAGE_REPLACED.equals(action)) {

                            List<String> frozeList = AppFrozenDBHelper.listAllFrozenAppName(1);
                            Log.i(TAG,"frozeList = "+ frozeList.toString());
                            if (frozeList != null && frozeList.contains(packageName)) {
                                frozenApp(packageName);
                            }
                        } else {
                            AppFrozenDBHelper.deleteFrozenAppNoTemp(packageName);
                        }
                    }
                } catch (IllegalArgumentException e) {
                    Log.e(TAG, "handlePackageChangeEvent IllegalArgumentException! " + e.getMessage());
                }
            }

        }

    };

}
