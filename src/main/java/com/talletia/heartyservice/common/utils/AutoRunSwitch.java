/*
 * Stores whether the app should start at boot, applies that choice, and shuts the service process
 * down. setAutoRun saves the choice as a boolean setting, enables or disables the boot receiver
 * component to match, and broadcasts the new state. isAutoRunOn reads that same setting back.
 * stopHeartyServiceRel stops the restart timer, cancels the app's notifications and closes the
 * app-lock database. It then switches the start receiver to the opposite state and back again.
 */
package com.talletia.heartyservice.common.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.talletia.heartyservice.indicator.Notifier;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.net.NetTrafficUtils;
import com.talletia.heartyservice.privacy.AppLockSettingsAdapter;

import com.talletia.heartyservice.main.RestartManager;
public class AutoRunSwitch {

    /**
     * Reads the key that setAutoRun writes. If the key has never been written it returns true, so
     * auto-run counts as on by default.
     */
    public static boolean isAutoRunOn(Context mContext) {

        boolean isFirstAutoRunStart = SettingUtils.getBooleanSetting(
                mContext, "hs_autorun_setting_flag", true);
        return isFirstAutoRunStart;
    }

    public static void setAutoRun(Context mContext, boolean enabled) {

        PackageManager pm = mContext.getPackageManager();
        int aimstate;

        // Turns the flag into a component state. An enabled flag gives ENABLED. A disabled flag
        // gives DISABLED, not DEFAULT, so the receiver stays off whatever the manifest declares.
        if (enabled) {
            aimstate = PackageManager.COMPONENT_ENABLED_STATE_ENABLED;

        } else {
            aimstate = PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
        }
        ComponentName heartyBroadcast = new ComponentName("com.talletia.heartyservice",
                "com.talletia.heartyservice.main.BootCompleteReceiver");

        // Saves the choice under the key that isAutoRunOn reads, so the stored flag and the
        // receiver state move together.
        SettingUtils.putBooleanSetting(mContext,
                "hs_autorun_setting_flag", enabled);
        // 启用监听开关
        HeartyServiceApp.getDefault().ZTE_setComponentEnabledSetting(heartyBroadcast,
                aimstate, PackageManager.DONT_KILL_APP);

        // Sends the new value to any listener in the boolean "state" extra.
        Intent intent = new Intent("com.talletia.heartyservice.intent.broadcast.autorun.state");
        intent.putExtra("state", enabled);

        mContext.sendBroadcast(intent);

    }

    /**
     * Hands off with a delay of 0. The context argument is not passed on.
     */
    public static void stopHeartyService(Context mContext) {
        HeartyServiceApp.delayStopHeartyService(0);
    }

    public static void stopHeartyServiceRel() {
        RestartManager.stopTimeStartServiceProcess();
        /* 进程退出之前，先取消通知 */
        NetTrafficUtils.getInstance(HeartyServiceApp.getDefault()).cancelNotification();
        Notifier.getInstance().cancelNotification();
        Notifier.getInstance().cancelBatteryNotification();
        AppLockSettingsAdapter.closeAppLockAdapterDB();
        PackageManager pm = HeartyServiceApp.getDefault().getPackageManager();
        ComponentName mStartReceiver = new ComponentName(
                "com.talletia.heartyservice",
                "com.talletia.heartyservice.main.StartReceiver");
        int startReceiverState = pm.getComponentEnabledSetting(mStartReceiver);

        // ENABLED maps to DISABLED, and any other current value maps to ENABLED. DEFAULT and
        // DISABLED both count as "other".
        int aimstate = (startReceiverState == PackageManager.COMPONENT_ENABLED_STATE_ENABLED) ?
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED :
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
        // The first call switches to the opposite state without killing the app. The second
        // restores the state read above and passes flags 0 instead of DONT_KILL_APP. For example,
        // ENABLED goes to DISABLED and then back to ENABLED, so the final state is the one the
        // receiver started with.
        HeartyServiceApp.getDefault().ZTE_setComponentEnabledSetting(mStartReceiver, aimstate, PackageManager.DONT_KILL_APP);
        HeartyServiceApp.getDefault().ZTE_setComponentEnabledSetting(mStartReceiver, startReceiverState,
                0);
    }
}
