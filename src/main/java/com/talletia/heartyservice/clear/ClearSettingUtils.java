/*
 * Stores the space-cleaning feature's on/off switches and timing constants in the "clear_info"
 * preference store through SettingUtils, and backs those switches up to and restores them from an
 * XML file through RestoreDataModel. The notification getters let the master trash switch override
 * each per-type switch, and a missing key reads as enabled. Backup and restore each run on a new
 * thread and must agree on the file name and on the key list. Two keys are not written straight
 * into the preference store: the app-not-used switch goes through AppNotUsedNotifyManager, and the
 * background-clean switch goes through setClearOpen so its AutoCleanLog timestamps are updated
 * too.
 */
package com.talletia.heartyservice.clear;

import android.content.SharedPreferences;

import com.talletia.heartyservice.common.restoredata.RestoreDataModel;
import com.talletia.heartyservice.common.utils.SettingUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class ClearSettingUtils {

    public static final String TRASH_NOTIFY_ENABLE = "trash_notify_enable";
    public static final String WEIXIN_TRASH_NOTIFY_ENABLE = "weixin_trash_notify_enable";
    public static final String QQ_TRASH_NOTIFY_ENABLE = "qq_trash_notify_enable";
    public static final String APPDATA_TRASH_NOTIFY_ENABLE = "appdata_trash_notify_enable";
    public static final String BIGFILE_TRASH_NOTIFY_ENABLE = "bigfile_trash_notify_enable";
    public static final String SPACE_SIZE_NOTIFY_ENABLE = "space_size_notify_enable";
	public static final String APP_NOT_USED_NOTIFY_ENABLE = "app_unuse_notify_enable";
    public static final String SCAN_APK_ENABLE = "scan_apk_enable";
    public static final String QUICK_SCAN_AT_NIGHT = "quick_scan_at_night";

    public static final String QQ_PKG = "com.tencent.mobileqq";
    public static final String WEXIN_PKG = "com.tencent.mm";
    /**
     * 24*60*60*1000 = 86,400,000 ms, which fits in int arithmetic before widening to long; the
     * windows below are multiples of it, e.g. CLEAR_VALID_TIME is 864,000,000 ms.
     */
    public static final long ONE_DAY = 24 * 60 * 60 * 1000;

    // 过期时间：3天
    public static final long DB_VALID_TIME = 3 * ONE_DAY;
    // 自动删除时间
    public static final int AUTO_DELETE_INTERVAL_DAYS = 7;

    public static final String PUBLIC_CLEAR_INFO = "public_clear_info";
    public static final String CLEAR_INFO = "clear_info";
    public static final String FILE_TOTAL_COUNT = "file_total_count";
    public static final String TRASH_DB_UPDATE_TIME = "trash_db_update_time";
    public static final String CLEAR_NOTIFY_TIME = "clear_notify_time";
    public static final String QUICK_SCAN_ENTER_TIME = "quick_scan_enter_time";
    public static final String DEEP_SCAN_APP_ENTER_TIME = "deep_scan_app_enter_time_";
    public static final String DEEP_SCAN_SUCCESS_TIME = "deep_scan_success_time_type_";
    public static final String AUTO_CLEAN_ENABLE = "auto_clean_enable";
    public static final String BACKGROUND_CLEAN_CACHE_ENABLE = "background_clean_cache_enable";
    public static final String BACKGROUND_CLEAN_CACHE_TIME = "background_clean_cache_time";
    public static final String BACKGROUND_QUICK_SCAN_TIME = "background_quick_scan_time";
    public static final String QUICK_SCAN_TRASH_SIZE = "quick_scan_trash_size";
    public static final String QUICK_SCAN_SUCCESS_TIME = "quick_scan_success_time";

    public static final String QUICK_SCAN_CHECK_TIME = "quick_scan_check_time";
    public static final String BACKGROUND_DEEP_SCAN_TIME = "background_deep_scan_time";

    public static final String AUTO_UPDATE_CLEAN_LIB = "auto_update_clean_lib";

    public static final long CLEAR_VALID_TIME = 10 * ONE_DAY;

    public static final long CLEAR_ENTER_VALID_TIME = ONE_DAY * 7;

    public static final String QUICK_SCAN_CLEAR_TIME = "quick_scan_clear_time";

    /**
     * The six per-type notification keys, grouped in the same order as the notification getters
     * and backup below.
     */
    public static final String[] NOTIFY_ENABLE = new String[] {
            TRASH_NOTIFY_ENABLE, WEIXIN_TRASH_NOTIFY_ENABLE,
            QQ_TRASH_NOTIFY_ENABLE, APPDATA_TRASH_NOTIFY_ENABLE,
            BIGFILE_TRASH_NOTIFY_ENABLE, SPACE_SIZE_NOTIFY_ENABLE
    };

    /**
     * Rejects zero or negative timestamps, so an unset value of 0 is never valid; the absolute
     * difference lets a timestamp slightly in the future count too. Example: a time 2 days old
     * checked against DB_VALID_TIME (3 days) is valid, and one 4 days old is not.
     */
    public static boolean isTimeValid(long timeMillis, long vilidTime) {
        return timeMillis > 0
                && Math.abs(System.currentTimeMillis() - timeMillis) < vilidTime;
    }

    /**
     * When the master TRASH_NOTIFY_ENABLE switch is on, the per-type key is never read, so the
     * result is master OR per-type, both defaulting to true. Passing TRASH_NOTIFY_ENABLE itself
     * reads the same key twice and returns just the master value.
     */
    public static boolean isTrashNotifyEnable(String notify_type) {
        SharedPreferences sp = SettingUtils
                .getSharedPreferences(CLEAR_INFO);
        boolean notify_enable = SettingUtils.getBooleanSetting(sp,
                TRASH_NOTIFY_ENABLE, true);
        if (!notify_enable) {
            notify_enable = SettingUtils.getBooleanSetting(
                    sp, notify_type, true);
        }
        return notify_enable;
    }

    /**
     * Defaults to true, so automatic library updates are on until the key is explicitly stored as
     * false.
     */
    public static boolean isAutoUpdateCleanLibEnable() {
        SharedPreferences sp = SettingUtils
                .getSharedPreferences(CLEAR_INFO);
        boolean enable = SettingUtils.getBooleanSetting(sp,
                AUTO_UPDATE_CLEAN_LIB, true);

        return enable;
    }

    public static boolean isSpaceSizeNotifyEnable() {
        SharedPreferences sp = SettingUtils
                .getSharedPreferences(CLEAR_INFO);
        // isTrashNotifyEnable(TRASH_NOTIFY_ENABLE) yields only the master switch, so this is true
        // when either the master or the space-size switch is on; only both stored as false gives
        // false.
        boolean notify_enable = isTrashNotifyEnable(TRASH_NOTIFY_ENABLE) || SettingUtils.getBooleanSetting(
                sp, SPACE_SIZE_NOTIFY_ENABLE, true);
        return notify_enable;
    }

    public static boolean isScanApkEnable() {
        SharedPreferences sp = SettingUtils
                .getSharedPreferences(CLEAR_INFO);
        // Same master-OR-own-key rule as the space-size check, applied to SCAN_APK_ENABLE.
        boolean notify_enable = isTrashNotifyEnable(TRASH_NOTIFY_ENABLE) || SettingUtils.getBooleanSetting(sp,
                SCAN_APK_ENABLE, true);
        return notify_enable;
    }

    /**
     * Currently a plain alias of autoClearOpen with no further conditions.
     */
    public static boolean canAutoClean() {
        return autoClearOpen();
    }

    /**
     * 是否开启了一键清理
     */
    public static boolean autoClearOpen() {
        // A missing key reads as true, so one-key cleaning counts as open on a fresh install.
        return SettingUtils.getBooleanSetting(
                SettingUtils.getSharedPreferences(CLEAR_INFO),
                BACKGROUND_CLEAN_CACHE_ENABLE, true);
    }

    /**
     * The preference is written first, and only then is the change logged: opening records the
     * current time as the open time, closing asks AutoCleanLog to save how long it was open.
     */
    public static void setClearOpen(boolean open) {
        SettingUtils.putBooleanSetting(
                SettingUtils.getSharedPreferences(CLEAR_INFO),
                BACKGROUND_CLEAN_CACHE_ENABLE, open);
        long current = System.currentTimeMillis();
        if (open) {
            AutoCleanLog.setLastAutoCleanOpenTime(current);
        } else {
            AutoCleanLog.saveAutoCleanOpenedTime();
        }

    }

    /**
     * 上次自动清除时间距离当前为最小时间
     */
    private static boolean lastAutoClearTimeLongEnough() {
        // Defaults to 0 when no clean was ever recorded, so the difference is the full epoch time
        // and the check passes.
        long lastCLearTime = SettingUtils.getLongSetting(
                SettingUtils.getSharedPreferences(CLEAR_INFO),
                BACKGROUND_CLEAN_CACHE_TIME, 0);
        // The threshold is AUTO_DELETE_INTERVAL_DAYS converted by TimeUnit: 7 days = 604,800,000
        // ms, and exactly 7 days is not enough because the comparison is strict.
        return ((System.currentTimeMillis() - lastCLearTime) > TimeUnit.DAYS
                .toMillis(AUTO_DELETE_INTERVAL_DAYS));
    }

    public static void backupRestoreData() {
        // Runs on a separate thread so the preference reads and file write stay off the caller's
        // thread; the method returns before the backup finishes.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> hashMap = new HashMap<String, String>();

                // Stored values are the effective results of the getters, not the raw keys: with
                // the master switch on, every per-type notification key is written as "true" even
                // if its own key was stored as false.
                hashMap.put(ClearSettingUtils.TRASH_NOTIFY_ENABLE, isTrashNotifyEnable(TRASH_NOTIFY_ENABLE) ? "true" : "false");
                hashMap.put(ClearSettingUtils.WEIXIN_TRASH_NOTIFY_ENABLE, isTrashNotifyEnable(WEIXIN_TRASH_NOTIFY_ENABLE) ? "true" : "false");
                hashMap.put(ClearSettingUtils.QQ_TRASH_NOTIFY_ENABLE, isTrashNotifyEnable(QQ_TRASH_NOTIFY_ENABLE) ? "true" : "false");
                hashMap.put(ClearSettingUtils.APPDATA_TRASH_NOTIFY_ENABLE, isTrashNotifyEnable(APPDATA_TRASH_NOTIFY_ENABLE) ? "true" : "false");
                hashMap.put(ClearSettingUtils.BIGFILE_TRASH_NOTIFY_ENABLE, isTrashNotifyEnable(BIGFILE_TRASH_NOTIFY_ENABLE) ? "true" : "false");
                hashMap.put(ClearSettingUtils.SPACE_SIZE_NOTIFY_ENABLE, isSpaceSizeNotifyEnable() ? "true" : "false");
                // This literal key is the name used only in the backup file and must match the
                // literal in restoreRestoreData.
                hashMap.put("app_not_used_notify_enable", AppNotUsedNotifyManager.getNotifyEnable() ? "true" : "false");
                hashMap.put(ClearSettingUtils.SCAN_APK_ENABLE, isScanApkEnable() ? "true" : "false");
                hashMap.put(ClearSettingUtils.BACKGROUND_CLEAN_CACHE_ENABLE, autoClearOpen() ? "true" : "false");

                // The file name must stay identical to the one restoreRestoreData looks for, or
                // restore silently finds nothing.
                File file = new File(RestoreDataModel.getInstance().getBackupDir(), "space_clean_switch.xml");
                RestoreDataModel.getInstance().backupData(file, hashMap);
            }
        }).start();
    }

    public static void restoreRestoreData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Reads from the restore directory, which is a separate accessor from the backup
                // directory used above.
                String parent = RestoreDataModel.getInstance().getRestoreDir();
                File space_file = new File(parent, "space_clean_switch.xml");
                // With no backup file there is nothing to restore, and the existing settings are
                // left as they are.
                if (!space_file.exists()) {
                    return;
                }
                SharedPreferences clear_sp = SettingUtils.getSharedPreferences(ClearSettingUtils.CLEAR_INFO);
				// This key list mirrors the keys written in backupRestoreData and tells
				// readXmlAttr which attributes to pull from the file.
				List<String> SpaceSet = new ArrayList<String>();
                SpaceSet.add(ClearSettingUtils.TRASH_NOTIFY_ENABLE);
                SpaceSet.add(ClearSettingUtils.WEIXIN_TRASH_NOTIFY_ENABLE);
                SpaceSet.add(ClearSettingUtils.QQ_TRASH_NOTIFY_ENABLE);
                SpaceSet.add(ClearSettingUtils.APPDATA_TRASH_NOTIFY_ENABLE);
                SpaceSet.add(ClearSettingUtils.BIGFILE_TRASH_NOTIFY_ENABLE);
                SpaceSet.add(ClearSettingUtils.SPACE_SIZE_NOTIFY_ENABLE);
                SpaceSet.add("app_not_used_notify_enable");
                SpaceSet.add(ClearSettingUtils.SCAN_APK_ENABLE);
                SpaceSet.add(ClearSettingUtils.BACKGROUND_CLEAN_CACHE_ENABLE);

				HashMap<String, String> hashMap = RestoreDataModel.getInstance().readXmlAttr(space_file, SpaceSet);
				// A null map ends the restore without changing any setting.
				if(hashMap == null){
					return;
				}
				for (String key : hashMap.keySet()) {
					String value = hashMap.get(key);
					// These seven keys are plain booleans in clear_info and are written back
					// directly.
					if (ClearSettingUtils.TRASH_NOTIFY_ENABLE.equals(key)
							|| ClearSettingUtils.WEIXIN_TRASH_NOTIFY_ENABLE.equals(key)
							|| ClearSettingUtils.QQ_TRASH_NOTIFY_ENABLE.equals(key)
							|| ClearSettingUtils.APPDATA_TRASH_NOTIFY_ENABLE.equals(key)
							|| ClearSettingUtils.BIGFILE_TRASH_NOTIFY_ENABLE.equals(key)
							|| ClearSettingUtils.SPACE_SIZE_NOTIFY_ENABLE.equals(key)
							|| ClearSettingUtils.SCAN_APK_ENABLE.equals(key)) {
						// Any value other than exactly "true" is stored as false.
						SettingUtils.putBooleanSetting(clear_sp, key, value.equals("true"));
                    } else if ("app_not_used_notify_enable"
                            .equals(key)) {
						// The app-not-used switch is handed to AppNotUsedNotifyManager instead of
						// being written to clear_info.
						AppNotUsedNotifyManager.setNotifyEnable(value
								.equals("true"));
					} else if(ClearSettingUtils.BACKGROUND_CLEAN_CACHE_ENABLE
							.equals(key)){
						// Routed through setClearOpen rather than a direct write so the open or
						// close is also recorded in AutoCleanLog.
						ClearSettingUtils.setClearOpen(value.equals("true"));
					}
					}
                }
        }).start();
    }

}
