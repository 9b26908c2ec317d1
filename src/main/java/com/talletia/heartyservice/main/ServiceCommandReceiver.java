/*
 * Handles service-side command broadcasts. onReceive stops on a null intent or an empty action,
 * logs the action, then compares it with the action constants in one if-else chain and calls the
 * matching helper, so at most one branch runs per broadcast. Most branches read no extras. The
 * SMS-recovery branch reads a parcelled SmsLog and a phone number, and the freeze branch reads a
 * package name and an operation.
 */
package com.talletia.heartyservice.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.talletia.heartyservice.apksmanager.AppFrozenManager;
import com.talletia.heartyservice.clear.AppNotUsedNotifyManager;
import com.talletia.heartyservice.clear.ClearNotify;
import com.talletia.heartyservice.engine.EngineInterface;
import com.talletia.heartyservice.intercept.Tencent.DaoCreator;
import com.talletia.heartyservice.intercept.Tencent.InterceptUtils;
import com.talletia.heartyservice.intercept.Tencent.SmsLog;
import com.talletia.heartyservice.interceptad.InterceptadUtils;
import com.talletia.heartyservice.net.NetTrafficUtils;
import com.talletia.heartyservice.paysecurity.WifiSecurityCheck;

public class ServiceCommandReceiver extends BroadcastReceiver {
    private static final String TAG = "ServiceCommandReceiver";
    /**
     * Actions are matched by exact string, so a sender must use these values character for
     * character.
     */
    public static final String ACTION_BOOT_COMPLETED = "com.talletia.heartyservice.intent.action.BOOT_COMPLETED";
    public static final String ACTION_BOOT_FIRST_BOOT = "com.talletia.analytics.action.FIRST_BOOT";
    public static final String ACTION_CHECK_CLEAR_NOTIFY_SETTING =
            "com.talletia.heartyservice.intent.action.CHECK_CLEAR_NOTIFY_SETTING";
    public static final String ACTION_CHECK_WIFI_SECURITY_SETTING = "com.talletia.heartyservice.intent" +
            ".action.CHECK_WIFI_SECURITY_SETTING";
    public static final String ACTION_INIT_INTERCEPT_ENGINE = "com.talletia.heartyservice.intent.action.INIT_INTERCEPT_ENGINE";
    public static final String ACTION_RECOVER_INTERCEPT_SMS = "com.talletia.heartyservice.intent.action.RECOVER_INTERCEPT_SMS";
    public static final String ACTION_START_FAKE_BS_MONITOR = "com.talletia.heartyservice.intent.action.START_FAKE_BS_MONITOR";
    public static final String ACTION_CHECK_AD_INTERCEPT = "com.talletia.heartyservice.intent.action.CHECK_AD_INTERCEPT";
    public static final String ACTION_APP_NOT_USED_NOTIFY_CHANGE = "com.talletia.heartyservice.intent.action.APP_NOT_USED_NOTIFY_CHANGE";
    public static final String ACTION_FROZEN_APP = "com.talletia.heartyservice.intent.action.FROZEN_APP";
    public static final String ACTION_START_AUTO_FROZEN = "com.talletia.heartyservice.intent.action.START_AUTO_FROZEN";

    @Override
    public void onReceive(Context context, Intent intent) {
        // TextUtils.isEmpty treats null and "" alike, so both kinds of action end here with only
        // an error log, as a null intent does.
        if (intent == null) {
            Log.e(TAG, "intent is null");
            return;
        }

        String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            Log.e(TAG, "action is Empty");
            return;
        }

        Log.i(TAG, "action is " + action);

        // Putting the constant first in equals avoids calling a method on the action. The actions
        // are distinct strings, so the order of the chain does not change which branch runs.
        if (ACTION_CHECK_CLEAR_NOTIFY_SETTING.equals(action)) {
            ClearNotify.checkEnableNotify();
        } else if (ACTION_CHECK_WIFI_SECURITY_SETTING.equals(action)) {
            WifiSecurityCheck.checkWifiCheckEnable();
        } else if (ACTION_INIT_INTERCEPT_ENGINE.equals(action)) {
            InterceptUtils.getInstance().init();
        } else if (ACTION_RECOVER_INTERCEPT_SMS.equals(action)) {
            // The two recovery paths are independent. A broadcast may carry an SmsLog under
            // bundle/smslog, a phone number under phonenum, or both, and each one present triggers
            // its own recover call on the DAO that DaoCreator returns.
            Bundle b = intent.getBundleExtra("bundle");
            if(b != null) {
                // The cast assumes that the parcelable stored under smslog is an SmsLog; any other
                // type would throw here.
                SmsLog smslog = (SmsLog) b.getParcelable("smslog");
                if (smslog != null) {
                    DaoCreator.createSMSDao().recover(smslog);
                }
            }
            String phonenum = intent.getStringExtra("phonenum");
            if(phonenum != null) {
                DaoCreator.createSMSDao().recoverByAdress(phonenum);
            }
        }else if (ACTION_START_FAKE_BS_MONITOR.equals(action)) {
            EngineInterface.getInstance().startFakeBSMonitor();
        }else if(ACTION_CHECK_AD_INTERCEPT.equals(action)) {
            InterceptadUtils.check();
        }else if(ACTION_BOOT_COMPLETED.equals(action)) {
            // This is the app's own action string declared above, not the platform boot broadcast.
            // It runs the traffic check with the receiver's context.
            NetTrafficUtils.getInstance(context).checkNetAjustWhenAppStart(context);
        }else if(ACTION_APP_NOT_USED_NOTIFY_CHANGE.equals(action)) {
            // Re-applies the stored setting: the current flag from getNotifyEnable is passed
            // straight back into enableNotify.
            AppNotUsedNotifyManager.enableNotify(AppNotUsedNotifyManager.getNotifyEnable());
        }else if(ACTION_FROZEN_APP.equals(action)) {
            Bundle extras = intent.getExtras();
            // Extras are read as Object and turned into text with toString, so non-String values
            // still work. For example, an Integer operation 5 becomes "5" and matches neither add
            // nor remove.
            Object packageExtra = extras != null ? extras.get("package_name") : null;
            Object operationExtra = extras != null ? extras.get("operation") : null;
            String packageName = packageExtra != null ? packageExtra.toString() : null;
            String operation = operationExtra != null ? operationExtra.toString() : null;
            // Nothing happens without a package name. An operation other than exactly "add" or
            // "remove", including null, is also ignored.
            if(packageName != null) {
                if("add".equals(operation)) {
                    AppFrozenManager.getInstance().addFrozenApp(packageName);
                }else if("remove".equals(operation)) {
                    AppFrozenManager.getInstance().removeFrozenApp(packageName);
                }
            }

        }else if(ACTION_START_AUTO_FROZEN.equals(action)) {
            // startAutoFrozen runs on the receiver's thread, while backupFrozenList runs on a new
            // thread. onReceive therefore returns without waiting, and the backup can finish after
            // it exits.
            AppFrozenManager.getInstance().startAutoFrozen();
            new Thread(new Runnable() {
                @Override
                public void	run() {
                    AppFrozenManager.getInstance().backupFrozenList();
                }
            }).start();
        }
    }
}
