/*
 * Receives the backup and restore broadcasts and hands each one to the data helpers of several
 * features. backupAllData has each helper write its data, and restoreAllData has the same helpers
 * read it back in the same order. Both methods are public and static, so they can also run without
 * a broadcast. removeAllZteDataOfBackupAndRestore empties both data folders named by
 * RestoreDataModel.
 */
package com.talletia.heartyservice.common.restoredata;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.talletia.heartyservice.apksmanager.AppFrozenManager;
import com.talletia.heartyservice.clear.ClearSettingUtils;
import com.talletia.heartyservice.common.utils.AutoRunUtil;
import com.talletia.heartyservice.intercept.Tencent.ContactDao;
import com.talletia.heartyservice.intercept.Tencent.InterceptKeyWordRuleUtil;
import com.talletia.heartyservice.intercept.Tencent.InterceptUtils;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.net.NetTrafficUtils;
import com.talletia.heartyservice.privacy.PrivacyFacade;
import com.talletia.heartyservice.setting.GeneralSettingUtils;
import com.talletia.heartyservice.speedup.SpeedupSettingUtils;

import java.io.File;

/**
 * The backup app asks for a backup before it takes the files of the backup folder, and for a
 * restore after it has put them into the restore folder.
 */
public class RestoreDataReciever extends BroadcastReceiver {
    private static final String TAG = "RestoreDataReciever";
    /**
     * Action strings the backup app sends. onReceive compares them exactly, and any other action
     * is only logged.
     */
    public static final String ACTION_BACKUP = "com.talletia.heartyservice.action.BACKUP_DATA";
    public static final String ACTION_RESTORE = "com.talletia.heartyservice.action.RESTORE_DATA";

    @Override
    public void onReceive(Context context, Intent intent) {
        // equals is called on the constant, so a null action matches neither branch and such an
        // intent is only logged.
        String action = intent.getAction();
        Log.i(TAG, "onReceive " + action);
        if (ACTION_BACKUP.equals(action)) {
            backupAllData();
        } else if (ACTION_RESTORE.equals(action)) {
            restoreAllData();
        }
    }

    /**
     * Each call writes one feature's data. The calls run one after another with nothing caught, so
     * an exception in one helper skips every helper after it. NetTrafficUtils is fetched with the
     * application context from HeartyServiceApp because this static method has no Context of its
     * own.
     */
    public static void backupAllData() {
        NetTrafficUtils netTrafficUtils = NetTrafficUtils.getInstance(HeartyServiceApp.getDefault());
        netTrafficUtils.backupSettings();
        netTrafficUtils.backupPackagesSettings();
        AppFrozenManager.getInstance().backupFrozenList();
        GeneralSettingUtils.backupSettings();
        SpeedupSettingUtils.backupSpeedupData();
        InterceptUtils.getInstance().backupSettings();
        InterceptUtils.getInstance().backupNumsegList();
        InterceptKeyWordRuleUtil.getInstance().backupKeyWordList();
        ContactDao.getInstance().backupAll();
        ClearSettingUtils.backupRestoreData();
        AutoRunUtil.backupAutoLaunchAndWakeup();
        PrivacyFacade.privacyAndAppLockBackup();
    }

    /**
     * Mirrors backupAllData call for call and in the same order. As there, an exception stops the
     * remaining restores.
     */
    public static void restoreAllData() {
        NetTrafficUtils netTrafficUtils = NetTrafficUtils.getInstance(HeartyServiceApp.getDefault());
        netTrafficUtils.restoreSettings();
        netTrafficUtils.restorePackagesSettings();
        AppFrozenManager.getInstance().restoreFrozenList();
        GeneralSettingUtils.restoreRestoreData();
        SpeedupSettingUtils.restoreSpeedupData();
        InterceptUtils.getInstance().reStoreSettings();
        InterceptUtils.getInstance().restoreNumsegList();
        InterceptKeyWordRuleUtil.getInstance().restoreKeyWordList();
        ContactDao.getInstance().restoreAll();
        ClearSettingUtils.restoreRestoreData();
        AutoRunUtil.restoreAutoLaunchAndWakeup();
        PrivacyFacade.privacyAndAppLockRestoreDate();
    }

    /** Deletes every file of the backup and restore folders. */
    public static void removeAllZteDataOfBackupAndRestore() {
        RestoreDataModel model = RestoreDataModel.getInstance();
        // Only the direct entries of each folder are deleted. File.delete fails on a directory
        // that still has entries, and such failures are only logged.
        for (String dir : new String[] { model.getBackupDir(), model.getRestoreDir() }) {
            // listFiles returns null when the path does not exist or is not a directory, so a
            // missing folder is skipped.
            File[] files = new File(dir).listFiles();
            if (files != null) {
                for (File f : files) {
                    if (!f.delete()) {
                        Log.w(TAG, "can't delete " + f);
                    }
                }
            }
        }
    }
}
