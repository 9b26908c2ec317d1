/*
 * Reacts to three broadcasts, and only when the auto-run framework version from AutoRunUtil is at
 * least 1. An app-install auto-launch event posts a notification. A data-change broadcast merges
 * its changes into an AutoRunChangedInfo and schedules a delayed push to the system. A wake-up
 * broadcast tells the user that one app launched another. The push runs saveAutoRunChangedInfo,
 * shouldUpDateAutoRunData and then startUpDateAutoRunData, whose Handler runnable calls
 * startUpdateToSystem on a pool thread; the pending change record is shared with that worker under
 * the static sLock.
 */
package com.talletia.heartyservice.autorun;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.util.Log;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.AutoRunChangedInfo;
import com.talletia.heartyservice.common.porting.PortFunction;
import com.talletia.heartyservice.common.utils.AutoRunUtil;
import com.talletia.heartyservice.common.utils.FunctionUtils;
import com.talletia.heartyservice.common.utils.SettingUtils;
import com.talletia.heartyservice.indicator.HSNotificationManager;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.speedup.SpeedUpService;

public class AutoRunReceiver extends BroadcastReceiver {
    private static final String TAG = "AutoRunReceiver";

    /**
     * Incoming intent actions are compared against these two strings; the data-change action is
     * compared as a literal inside onReceive.
     */
    private static final String AUTOLAUNCH_APP_ACTION_INSTALL = "com.android.server.AutoLaunchManagerService.AUTOLAUNCH_APP_ACTION_INSTALL";
    private static final String AUTOLAUNCH_WAKEUP_ACTION = "com.android.server.AutoLaunchManagerService.AUTOLAUNCH_WAKEUP_ACTION";

    /**
     * Delay before pushing accumulated changes is 10 s normally; the second constant, 90 s,
     * applies when AutoRunUtil.isDataEnable reports false.
     */
    private static final long DELAY_TIME_NORMAL = 10 * 1000;
    private static final long DELAY_TIME_DATA_DISABLE = 90 * 1000;

    /**
     * The data-change and wake-up branches need version 2 or higher, so version 1 handles only the
     * install action.
     */
    private static final int MINIMUM_AUTO_RUN_FRAMEWORK_VERSION = 2;

    /**
     * Guards mAutoRunChangedInfo, which is read and written both on the receiving thread and on
     * the executor thread in startUpdateToSystem.
     */
    private static Object sLock = new Object();

    /**
     * Created lazily in startUpDateAutoRunData, so later calls reuse the same Handler and runnable
     * and can cancel the pending post.
     */
    private Handler mHandler = null;
    private Runnable mRunnable = null;
    /**
     * Changes accumulated from data-change broadcasts that have not yet been pushed; reset only
     * after a successful update.
     */
    private AutoRunChangedInfo mAutoRunChangedInfo = null;

    @Override
    public void onReceive(final Context mContext, Intent intent) {

        // With a version below 1, every broadcast is ignored.
        int version = AutoRunUtil.getAutoRunFrameworkVersion(mContext);

        if (version >= 1) {
            String action = intent.getAction();
            Log.i(TAG, "onReceive____action=" + action);

            if (AUTOLAUNCH_APP_ACTION_INSTALL.equals(action)) {

                Log.i(TAG, " mAutoLaunchReceiver pkg= " + intent.getStringExtra("packageName"));
                // The install notification is posted only when hasMindsyncFeature is false, and
                // its tap opens AppAutoRunManager.
                if (!SpeedUpService.hasMindsyncFeature()) {

                    Intent realIntent = new Intent();
                    if (SpeedUpService.hasMindsyncFeature()) {
                        realIntent.setAction("com.talletia.powersavemode.intent.action.AppSmartOptimizeActivity");
                        realIntent.setClassName("com.talletia.powersavemode", "com.talletia.powersavemode.appsmartoptimizer.AppSmartOptimizeActivity");
                    } else {
                        realIntent.setComponent(new ComponentName(HeartyServiceApp.getDefault(), AppAutoRunManager.class));
                    }
                    realIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // FLAG_CANCEL_CURRENT replaces any earlier pending intent with the same
                    // request code, so the notification always carries the fresh intent.
                    PendingIntent contentIntent = PendingIntent.getActivity(HeartyServiceApp.getDefault(), 10, SettingUtils.getIntentForPrivacy(realIntent),
                            PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                    String title = mContext.getString(R.string.auto_launch_app_notification_title);
                    String content = mContext.getString(R.string.auto_launch_app_notification_content);

                    HSNotificationManager mNm = HSNotificationManager.getInstance();
                    mNm.sendNotification(HSNotificationManager.TYPE_AUTO_LAUNCH_APP, title, content, contentIntent);
                }
            } else if("com.talletia.heartyservice.speedup.provider.datachange.action".equals(action)) {

                int userId = PortFunction.getUserId();
                Log.i(TAG, " mAutoLaunchReceiver  updateAutoRunAndWakeUpToSystem ACTION_BROAD_DB_CHANGE version= " + version + ",userId=" + userId);
                // Changes are collected only for version 2 or higher and for user ids of 0 or
                // less.
                if (version >= MINIMUM_AUTO_RUN_FRAMEWORK_VERSION && userId <= 0) {
                    // Each broadcast is merged into the pending record, so several changes that
                    // arrive before the delay expires go out in one push.
                    saveAutoRunChangedInfo(intent);
                    if (shouldUpDateAutoRunData()) {
                        startUpDateAutoRunData();
                    }
                }
            } else if (AUTOLAUNCH_WAKEUP_ACTION.equals(action) && version >= MINIMUM_AUTO_RUN_FRAMEWORK_VERSION) {
                // MODE_MULTI_PROCESS rereads a settings file that may be written by another
                // process; the flag defaults to true, so notifications stay on unless the key is
                // set to false.
                SharedPreferences prf = HeartyServiceApp.getDefault().getSharedPreferences("settings", Context.MODE_MULTI_PROCESS);
                boolean isNotificationEnabled = prf.getBoolean("autorun_relate_notification_enable", true);
                if (isNotificationEnabled) {
                    // Only a "blocked" extra of 1 produces a notification; a missing extra reads
                    // as 0 and nothing is shown.
                    int stoppedState = intent.getIntExtra("blocked", 0);
                    String pkgName, detailTitle, callerPackageName, callerBrandName;
                    if (stoppedState == 1) {
                        pkgName = intent.getStringExtra("pkgName");
                        callerPackageName = intent.getStringExtra("callerPkgName");
                        // If either package cannot be resolved, for example because it is not
                        // installed, the broadcast is dropped with no notification.
                        try {
                            PackageManager pm = mContext.getPackageManager();
                            ApplicationInfo appInfo;
                            appInfo = pm.getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
                            detailTitle = pm.getApplicationLabel(appInfo).toString();
                            ApplicationInfo callerAppInfo = pm.getApplicationInfo(callerPackageName, PackageManager.GET_META_DATA);
                            callerBrandName = pm.getApplicationLabel(callerAppInfo).toString();

                        } catch (Exception e) {
                            return;
                        }
                        Intent poIntent = new Intent();
                        if (SpeedUpService.hasMindsyncFeature()) {
                            poIntent.setAction("com.talletia.powersavemode.intent.action.AppSmartOptimizeActivity");
                            poIntent.setClassName("com.talletia.powersavemode", "com.talletia.powersavemode.appsmartoptimizer.AppSmartOptimizeActivity");
                        } else {
                            poIntent.setComponent(new ComponentName(HeartyServiceApp.getDefault(), AppRelatedActivity.class));
                        }

                        poIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        PendingIntent poPendingIntent = PendingIntent.getActivity(HeartyServiceApp.getDefault(), 13, SettingUtils.getIntentForPrivacy(poIntent),
                                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                        String title = mContext.getString(R.string.auto_launch_related_launch_title);
                        // The content string takes the caller's label first and the launched app's
                        // label second.
                        String content = mContext.getString(R.string.app_autorun_related_notification_content, callerBrandName, detailTitle);
                        android.util.Log.e(TAG, "title/content = " + title + "/ " + content);

                        HSNotificationManager mNm = HSNotificationManager.getInstance();

                        mNm.sendNotification(HSNotificationManager.TYPE_AUTO_LAUNCH_APP_RELATED, title, content, poPendingIntent);
                    }

                }
            }
        }
    }

    /**
     * The first call builds the record from the intent; later calls join the intent into it until
     * it is reset.
     */
    private void saveAutoRunChangedInfo(Intent intent) {
        synchronized (sLock) {
            if (mAutoRunChangedInfo == null) {
                mAutoRunChangedInfo = AutoRunChangedInfo.getInstance(intent);
            } else {
                mAutoRunChangedInfo.join(intent);
            }
        }

    }

    /**
     * The object is kept and only cleared, so later joins reuse it; it is called from inside
     * startUpdateToSystem's synchronized block, which works because Java monitors are reentrant.
     */
    private void resetAutoRunChangedInfo() {
        synchronized (sLock) {
            if (mAutoRunChangedInfo != null) {
                mAutoRunChangedInfo.reset();
            }
        }
    }

    /**
     * True only when a record exists and still reports pending changes.
     */
    private boolean shouldUpDateAutoRunData() {
        synchronized (sLock) {
            return mAutoRunChangedInfo != null && mAutoRunChangedInfo.isChanged();
        }
    }

    /**
     * Debounces updates: each call removes the pending runnable and reposts it, so the push
     * happens one delay after the last change. Example with data enabled: changes at t=0 s and t=4
     * s lead to a single push at t=14 s. new Handler() binds to the calling thread's Looper.
     */
    private void startUpDateAutoRunData() {

        if (null == mHandler) {
            mHandler = new Handler();
        }

        if (null == mRunnable) {
            mRunnable = new Runnable() {

                @Override
                public void run() {
                    startUpdateToSystem();
                }
            };
        } else {
            mHandler.removeCallbacks(mRunnable);
        }

        long delayTime = DELAY_TIME_NORMAL;
        if (!AutoRunUtil.isDataEnable(HeartyServiceApp.getDefault())) {
            delayTime = DELAY_TIME_DATA_DISABLE;
        }
        mHandler.postDelayed(mRunnable, delayTime);

        Log.i(TAG, " mAutoLaunchReceiver  updateAutoRunAndWakeUpToSystem startUpDateAutoRunData 222 delayTime= " + delayTime);
    }

    /**
     * The update runs on SMALL_POOL_EXECUTOR so the Handler thread is not blocked. isChanged is
     * checked again under the lock because an earlier run may already have reset the record.
     */
    public void startUpdateToSystem() {
        FunctionUtils.SMALL_POOL_EXECUTOR.execute(new Runnable() {

            @Override
            public void run() {
                synchronized (sLock) {
                    try {
                        if (mAutoRunChangedInfo != null && mAutoRunChangedInfo.isChanged()) {
                            Log.i(TAG, " mAutoLaunchReceiver  updateAutoRunAndWakeUpToSystem startUpdateToSystem run start");
                            AutoRunUtil.updateAutoRunAndWakeUpToSystem(HeartyServiceApp.getDefault(), mAutoRunChangedInfo);
                            Log.i(TAG, " mAutoLaunchReceiver  updateAutoRunAndWakeUpToSystem startUpdateToSystem run end");
                            // The reset happens only after the system update returns, so an
                            // exception skips it and the changes stay pending for the next push.
                            resetAutoRunChangedInfo();
                            // After a successful push, the strategy version from resources is
                            // stored as a setting.
                            int version = HeartyServiceApp.getDefault().getResources()
                                    .getInteger(R.integer.stratigy_update_autorun_wakeup_version);
                            SettingUtils.putIntSetting("strategy_update_autorun_and_wakeup_to_system", version);

                            Log.i(TAG, " mAutoLaunchReceiver update STRATEGY_UPDATE_AUTO_RUN_AND_WAKEUP_TO_SYSTEM_STATE with version = "
                                    + version);
                        }
                    } catch (Exception e) {
                        // Failures are only printed, and the record keeps its changes.
                        e.printStackTrace();
                    }
                }

            }

        });
    }
}
