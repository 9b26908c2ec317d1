/*
 * Handles clean-up, virus-database and traffic commands sent by broadcast. onReceive drops a null
 * intent or an empty action, logs the action, then runs the one branch whose constant matches.
 * Each branch passes its extras to ClearEngineInterface, EngineDataUpdateManager or
 * NetTrafficUtils. The trash actions read the package under PACKAGE_NAME, but the
 * internet-permission switch reads it under "packagename", so senders must use the key of the
 * branch they target.
 */
package com.talletia.heartyservice.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.talletia.heartyservice.antivirus.Tencent.EngineDataUpdateManager;
import com.talletia.heartyservice.clear.BackgroundScanUtils;
import com.talletia.heartyservice.engine.ClearEngineInterface;
import com.talletia.heartyservice.net.NetTrafficUtils;

public class UICommandReceiver extends BroadcastReceiver {
    private static final String TAG = "UICommandReceiver";
    public final static String ACTION_ADD_APP_FOR_TRASH = "com.talletia.heartyservice.intent.action.ADD_APP_FOR_TRASH";
    public final static String ACTION_CLEAR_DEEP_SCAN = "com.talletia.heartyservice.intent.action.CLEAR_DEEP_SCAN";
    public final static String ACTION_CLEAR_QUICK_SCAN = "com.talletia.heartyservice.intent.action.CLEAR_QUICK_SCAN";
    public final static String ACTION_INIT_CLEAR_ENGINE = "com.talletia.heartyservice.intent.action.INIT_CLEAR_ENGINE";
    public final static String ACTION_SCAN_REMOVE_APP_TRASH = "com.talletia.heartyservice.intent.action.SCAN_REMOVE_APP_TRASH";
    public final static String ACTION_VIRUS_DB_UDPATE = "com.talletia.heartyservice.intent.action.UPDATE_VIRUS_DB";
    public final static String ACTION_LEFT_ROM_SPACE_CHECK = "com.talletia.heartyservice.intent.action.LEFT_ROM_SPACE_CHECK";
    public final static String ACTION_AUTO_TRAFFIC_CORRECTION = "com.talletia.heartyservice.intent.action.AUTO_TRAFFIC_CORRECTION";
    public final static String ACTION_SWITCH_INTERNET_PERMISSON = "com.talletia.heartyservice.intent.action.SWITCH_INTERNET_PERMISSON";


    /**
     * Extra keys shared with senders; PACKAGE_NAME carries the package for both trash actions.
     */
    public final static String PACKAGE_NAME = "package_name";
    public final static String CLEAR_DEEP_SCAN_TYPE = "clear_deep_scan_type";

    @Override
    public void onReceive(Context context, Intent intent) {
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

        if (ACTION_CLEAR_QUICK_SCAN.equals(action)) {
            // A quick scan passes null and mode 1 to scanTrash.
            ClearEngineInterface.getInstance().scanTrash(null, 1);
        } else if (ACTION_CLEAR_DEEP_SCAN.equals(action)) {
            // A missing type extra arrives as -1 and is passed on unchanged. scanFlag is 1 while
            // charging and 0 otherwise, so an unplugged device calls deepScanTrash(null, type, 0).
            int type = intent.getIntExtra(CLEAR_DEEP_SCAN_TYPE, -1);
            int scanFlag = 1;
            // Charging is checked with the application context from HeartyServiceApp, not with the
            // receiver's context.
            if (!BackgroundScanUtils.getInstance().isCharging(HeartyServiceApp.getContext())) {
                scanFlag = 0;
            }
            Log.i(TAG, "type is " + type + ", scanFlag = " + scanFlag);
            ClearEngineInterface.getInstance().deepScanTrash(null, type, scanFlag);
        } else if(ACTION_SCAN_REMOVE_APP_TRASH.equals(action)) {
            // A missing extra gives a null package name, which is passed on as it is; the same
            // holds for the add-app branch.
            String packageName = intent.getStringExtra(PACKAGE_NAME);
            Log.i(TAG, "scanRemovedAppTrash" + packageName);
            ClearEngineInterface.getInstance().scanRemovedAppTrash(packageName);
        }else if(ACTION_VIRUS_DB_UDPATE.equals(action)) {
            Log.i(TAG, "ui process get update virus_db broadcast");
            // Runs the virus database check with the argument true.
            EngineDataUpdateManager.getInstance().check(true);
        }else if(ACTION_ADD_APP_FOR_TRASH.equals(action)) {
            String packageName = intent.getStringExtra(PACKAGE_NAME);
            Log.i(TAG, "appAdded for trash" + packageName);
            ClearEngineInterface.getInstance().appAdded(packageName);
        }else if(ACTION_SWITCH_INTERNET_PERMISSON.equals(action)) {
            // A missing type defaults to 0 and a missing packagename to null. Both go to
            // switchInternetPermisson along with the receiver's context.
            int type = intent.getIntExtra("type", 0);
            String packageName = intent.getStringExtra("packagename");
            NetTrafficUtils.switchInternetPermisson(context,packageName, type);
        }else if(ACTION_AUTO_TRAFFIC_CORRECTION.equals(action)) {
            // The returned instance is discarded. The call only makes sure the singleton exists
            // with this context before the static send, which takes no context.
            NetTrafficUtils.getInstance(context);
            NetTrafficUtils.sendAutoNetTrafficAdjustMsg();
        }else if(ACTION_INIT_CLEAR_ENGINE.equals(action)) {
            Log.i("Setting", "Jason invoke init() UI thread");
            // Initialises the clear engine on the thread that runs onReceive.
            ClearEngineInterface.getInstance().init();
        }
    }
}
