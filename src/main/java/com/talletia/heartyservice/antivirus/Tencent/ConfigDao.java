/*
 * Static and singleton accessors over the "Relate_Info" preferences store, which holds the call
 * and SMS interception settings, scan times and virus library update flags. Per-SIM keys are a
 * base key followed by a slot suffix. checkSimid clamps the slot to 0 or 1 on multi-SIM devices
 * and returns -1 otherwise, while the intercept-open and notification accessors clamp to 0 or 1 on
 * their own. The flag, mark-number and intercept-open setters commit and then ask InterceptUtils
 * for a backup unless it reports a restore in progress. setFilterMod turns one mode number into
 * the call and SMS flag bitmasks for both slots, and the update methods change single bits by
 * reading, toggling and writing back.
 */
package com.talletia.heartyservice.antivirus.Tencent;

import android.content.Context;
import android.content.SharedPreferences;

import com.talletia.heartyservice.common.porting.PortFunction;
import com.talletia.heartyservice.common.utils.LoadMethodEx;
import com.talletia.heartyservice.common.utils.SettingUtils;
import com.talletia.heartyservice.common.utils.XmlParseUtils;
import com.talletia.heartyservice.intercept.Tencent.InterceptUtils;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.msim.SimManager;

public class ConfigDao {
    // 阻截/拦截模式位置定义
    public static final byte POSITION_INTELLIGENT_MODE = 0;
    public static final byte POSITION_BLACKLIST_MODE = 1;
    public static final byte POSITION_STRANGE_MODE = 2;
    public static final byte POSITION_UNKNOWN_MODE = 3;


    private static final String COLUMN_SUBSCRIP_EXIT = "column_subscrip_exit";
    // 病毒库更新时间
    private static final String VIRUS_LIB_TIME = "virus_lib_time";
    // 是否需要更新
    private static final String Is_Need_Update = "is_need_update";
    // 是否至少成功更新过一次
    private static final String Is_Once_Update_Succeed = "is_once_update_succeed";
    // 开启拦截
    public static final String INTERCEPT_OPEN = "intercept_open";
    // 显示在通知栏
    public static final String SHOW_IN_NOTIFY = "show_in_notify";
    /**
     * Name of the preferences store that every accessor here opens through
     * SettingUtils.getSharedPreferences; getNeedCloudScan is the one exception and reads the
     * general app settings.
     */
    public static final String RELATE_INFO = "Relate_Info";
    private static final String Intercept_Mode_Type_Last = "intercept_mode_type_last";
    /**
     * Holds the filter mode number written by setFilterMod and returned by getFilterMod.
     */
    private static final String Intercept_Mode_Type = "intercept_mode_type";

    public static String NIGHTNOTDISTURB_STATE = "NightNotDisturb_State";

    private static final String LAST_UPDATE_TIME = "last_update_time";

    // 阻截模式下上次扫描时间和结果
    private static final String LAST_SCAN_TIME_LONG = "last_scan_time_long";
    private static final String LAST_SCAN_TIME_STR = "last_scan_time_str";
    private static final String LAST_SCAN_RESULT = "last_scan_result";

    public static final String PREFERENCE_INTERCEPT_SETTING_IS_MITI_CARD = "preference_intercept_setting_is_muti_card";

    private static final String CUSTOMIZE_FILTE_MODE = "customize_filte_mode";
    private static final String ONCE_INTERCEPT = "once_intercept";
    // 匿名来电拦截模式
    private static final String ANONYMOUS_INTERCEPT_TYPE = "anonymous_intercept_type";

    public static final String PREFERENCE_INTERCEPT_SMS_MODE_FLAGS = "preference_intercept_sms_mode_flags";
    public static final String PREFERENCE_INTERCEPT_CALL_MODE_FLAGS = "preference_intercept_call_mode_flags";
    public static final String PREFERENCE_MARK_CALL_MODE_FLAGS = "preference_mark_call_mode_flags";
    public static final String PREFERENCE_MARK_CALL_MODE_NUMBERS = "preference_mark_call_mode_numbers";
    public static final String PREFERENCE_MODE_INTELLIGENT = "preference_mode_intelligent";
    public static final String PREFERENCE_MODE_BLACKLIST = "preference_mode_blacklist";
    public static final String PREFERENCE_MODE_STRANGE_NUMBER = "preference_mode_strange_number";
    public static final String PREFERENCE_MODE_UNKNOWN_NUMBER = "preference_mode_unknown_number";
    /**
     * The order matches the POSITION_* constants, so index 0 is the intelligent-mode key, 1 black
     * list, 2 strange number and 3 unknown number.
     */
    public static final String[] interceptModeArray = {PREFERENCE_MODE_INTELLIGENT,
            PREFERENCE_MODE_BLACKLIST, PREFERENCE_MODE_STRANGE_NUMBER, PREFERENCE_MODE_UNKNOWN_NUMBER};

    /**
     * 拦截设置是否进行过默认化
     */
    private static final String HAS_SETTED_INTERCEPT_TO_DEFAULT = "HasSettedInterceptToDefault";
    /**
     * 病毒码更新时间间隔 1天
     */
    public static final long VIRUS_LIB_UPDATE_DELAY = 24 * 3600 * 1000;
    // 设置云查杀的选项
    public static final String PREF_VIRUS_CLOUD_SCAN_ENABLE = "virus_cloud_scan_enable";


    /**
     * The context argument is ignored; the only instance is sInstance, built with null.
     */
    private ConfigDao(Context context) {}


    /**
     * Returns false until setInterceptSetingIsMitiCard has stored a value.
     */
    public static boolean getInterceptSetingIsMitiCard() {
        SharedPreferences prefs = SettingUtils
                .getSharedPreferences(RELATE_INFO);
        return prefs
                .getBoolean(PREFERENCE_INTERCEPT_SETTING_IS_MITI_CARD, false);
    }

    public static void setInterceptSetingIsMitiCard(boolean mitiCard) {
        SharedPreferences prefs = SettingUtils
                .getSharedPreferences(RELATE_INFO);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean(PREFERENCE_INTERCEPT_SETTING_IS_MITI_CARD, mitiCard)
                .commit();
    }

    /**
     * Maps a requested slot to the key suffix. On a multi-SIM device -3 becomes 0, 5 becomes 1 and
     * 1 stays 1. On a single-SIM device every input gives -1, so all slots share keys ending in
     * "-1".
     */
    public static int checkSimid(int simid) {
        int actualSimid = -1;
        if (SimManager.getInstance().isMultiSim()) {
            if (simid < 0) {
                actualSimid = 0;
            } else if (simid > 1) {
                actualSimid = 1;
            } else {
                actualSimid = simid;
            }
        }
        return actualSimid;
    }


    /**
     * Read-toggle-write: XOR flips the bits only when none are set (open) or all are set (close).
     * For a one-bit flag this acts as OR or AND-NOT. For example, flags 3, flag 2, open false
     * gives 3 ^ 2 = 1. A multi-bit flag that is partly set is left as it is: flags 1, flag 3 is
     * unchanged in both directions.
     */
    public static void updateSMSInterceptModeFlags(int simid, int flag, boolean open) {
        int flags = getSMSInterceptModeFlags(simid);
        if (open) {
            if ((flags & flag) == 0) {
                flags ^= flag;
            }
        } else {
            if ((flags & flag) == flag) {
                flags ^= flag;
            }
        }
        setSMSInterceptModeFlags(simid, flags);
    }

    public static void setSMSInterceptModeFlags(int simid, int flag) {
        SharedPreferences prefs = SettingUtils
                .getSharedPreferences(RELATE_INFO);
        SharedPreferences.Editor edit = prefs.edit();
        // commit writes synchronously. The backup runs afterwards and is skipped while
        // InterceptUtils.isRestoreSettings() is true.
        edit.putInt(PREFERENCE_INTERCEPT_SMS_MODE_FLAGS + checkSimid(simid), flag).commit();
        if (!InterceptUtils.getInstance().isRestoreSettings()) {
            InterceptUtils.getInstance().backupSettings();
        }
    }

    public static int getSMSInterceptModeFlags(int simid) {
        boolean isShowSMSMsg = XmlParseUtils.notNeedSMSSmartIntercept();
        // The default applies only when this slot's key has never been written. It is 3, or 2 (bit
        // 1 cleared) when XmlParseUtils.notNeedSMSSmartIntercept() is true.
        int defaultMode = (isShowSMSMsg) ? 2 : 3;
        SharedPreferences prefs = SettingUtils
                .getSharedPreferences(RELATE_INFO);
        return prefs.getInt(PREFERENCE_INTERCEPT_SMS_MODE_FLAGS + checkSimid(simid), defaultMode);
    }

    /**
     * Same read-toggle-write as updateSMSInterceptModeFlags, on the call flags of one slot.
     */
    public static void updateCallInterceptModeFlags(int simid, int flag, boolean open) {
        int flags = getCallInterceptModeFlags(simid);
        if (open) {
            if ((flags & flag) == 0) {
                flags ^= flag;
            }
        } else {
            if ((flags & flag) == flag) {
                flags ^= flag;
            }
        }
        setCallInterceptModeFlags(simid, flags);
    }

    public static void setCallInterceptModeFlags(int simid, int flag) {
        SharedPreferences prefs = SettingUtils
                .getSharedPreferences(RELATE_INFO);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt(PREFERENCE_INTERCEPT_CALL_MODE_FLAGS + checkSimid(simid), flag).commit();
        if (!InterceptUtils.getInstance().isRestoreSettings()) {
            InterceptUtils.getInstance().backupSettings();
        }
    }

    public static int getCallInterceptModeFlags(int simid) {
        int defaultMode = 2;
        // ZTE_FEATURE_CLEAR_JD 开启时默认再加上标志位 1
        boolean infoClearJD = LoadMethodEx.getBoolFieldByName("com.talletia.feature.Feature", "ZTE_FEATURE_CLEAR_JD");
        if (infoClearJD) {
            defaultMode |= 1;
        }
        SharedPreferences prefs = SettingUtils
                .getSharedPreferences(RELATE_INFO);
        // The feature-dependent default of 2 or 3 is only used when no value is stored for this
        // slot.
        return prefs.getInt(PREFERENCE_INTERCEPT_CALL_MODE_FLAGS + checkSimid(simid), defaultMode);
    }

    /**
     * Same read-toggle-write as updateSMSInterceptModeFlags, on the call mark flags.
     */
    public static void updateCallMarkModeFlags(int simid, int flag, boolean open) {
        int flags = getCallMarkModeFlags(simid);
        if (open) {
            if ((flags & flag) == 0) {
                flags ^= flag;
            }
        } else {
            if ((flags & flag) == flag) {
                flags ^= flag;
            }
        }
        setCallMarkModeFlags(simid, flags);
    }

    public static void setCallMarkModeFlags(int simid, int flag) {
        SharedPreferences prefs = SettingUtils
                .getSharedPreferences(RELATE_INFO);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt(PREFERENCE_MARK_CALL_MODE_FLAGS + checkSimid(simid), flag).commit();
        if (!InterceptUtils.getInstance().isRestoreSettings()) {
            InterceptUtils.getInstance().backupSettings();
        }
    }

    public static int getCallMarkModeFlags(int simid) {
        int defaultMode = 4135;
        SharedPreferences prefs = SettingUtils
                .getSharedPreferences(RELATE_INFO);
        return prefs.getInt(PREFERENCE_MARK_CALL_MODE_FLAGS + checkSimid(simid), defaultMode);
    }


    public static void setCallMarkModeNumbers(int simid, int position, int number) {
        SharedPreferences prefs = SettingUtils
                .getSharedPreferences(RELATE_INFO);
        SharedPreferences.Editor edit = prefs.edit();
        // The position is appended after the slot suffix. On a multi-SIM device, slot 1 and
        // position 2 give the key "preference_mark_call_mode_numbers12".
        edit.putInt(PREFERENCE_MARK_CALL_MODE_NUMBERS + checkSimid(simid) + position, number).commit();
        if (!InterceptUtils.getInstance().isRestoreSettings()) {
            InterceptUtils.getInstance().backupSettings();
        }
    }

    public static int getCallMarkModeNumbers(int simid, int position) {
        int defaultNumber = 50;
        if (PortFunction.isXiaoxinProject()) {
            defaultNumber = 5;
        }
        SharedPreferences prefs = SettingUtils
                .getSharedPreferences(RELATE_INFO);
        return prefs.getInt(PREFERENCE_MARK_CALL_MODE_NUMBERS + checkSimid(simid) + position,
                defaultNumber);
    }

    /**
     * Created eagerly at class load. Its instance methods use the same store as the static
     * methods.
     */
    private static final ConfigDao sInstance = new ConfigDao(null);

    public static ConfigDao getInstance() {
        return sInstance;
    }

    /**
     * Filter mode of the mode screens and the firewall broadcast: 0 standard, 1 black list only,
     * 2 white list only, 3 custom, 4 contacts only, 5 disabled. Saving it also writes the call
     * and SMS mode flags of both SIMs, which checkCall and checkSMS read.
     */
    public void setFilterMod(int mode) {
        int flags;
        // Mode 0 sets the intelligent and black-list bits, and mode 1 only the black-list bit.
        // Modes 3 and 5, and any other value, clear every bit, so the custom rules must come
        // through setIntercepterCustomMode, which passes its own flags.
        switch (mode) {
            case 0:
                flags = InterceptUtils.INTELLI_MODE | InterceptUtils.INTERCEPT_BLACK_LIST_MODE;
                break;
            case 1:
                flags = InterceptUtils.INTERCEPT_BLACK_LIST_MODE;
                break;
            case 2:
            case 4:
                // Only the white list and the contacts pass: black list, strangers and hidden
                // numbers are blocked.
                flags = InterceptUtils.INTERCEPT_BLACK_LIST_MODE | InterceptUtils.INTERCEPT_STRANGER_MODE
                        | InterceptUtils.INTERCEPT_ANONYMOUS_MODE;
                break;
            default:
                flags = 0;
                break;
        }
        setFilterMod(mode, flags);
    }

    private void setFilterMod(int mode, int flags) {
        SharedPreferences prefs = SettingUtils
                .getSharedPreferences(RELATE_INFO);
        prefs.edit().putInt(Intercept_Mode_Type, mode).commit();
        // Overwrites the whole bitmask for slots 0 and 1, dropping any bits set earlier through
        // the update methods. On a single-SIM device both passes map to the "-1" key and write it
        // twice. Each call and SMS write triggers its own backup request.
        for (int simid = 0; simid < 2; simid++) {
            setCallInterceptModeFlags(simid, flags);
            setSMSInterceptModeFlags(simid, flags);
        }
    }

    public int getFilterMod() {
        SharedPreferences prefs = SettingUtils
                .getSharedPreferences(RELATE_INFO);
        // Returns 0 when no mode has been saved.
        return prefs.getInt(Intercept_Mode_Type, 0);
    }

    /**
     * Custom mode (3). Each rule is 0 accept, 1 reject or 3 unset, in the order white list, black
     * list, contacts, strangers, three further sources and last hidden numbers; the black list,
     * stranger and hidden-number rules become the mode flags.
     */
    public void setIntercepterCustomMode(int... rules) {
        int flags = 0;
        // Reads only indexes 1, 3 and 7, so at least eight rules must be passed or an
        // ArrayIndexOutOfBoundsException is thrown. Accept and unset leave a bit clear. For
        // example, (0,1,0,0,3,3,3,1) gives black list plus anonymous.
        if (rules[1] == 1) {
            flags |= InterceptUtils.INTERCEPT_BLACK_LIST_MODE;
        }
        if (rules[3] == 1) {
            flags |= InterceptUtils.INTERCEPT_STRANGER_MODE;
        }
        if (rules[7] == 1) {
            flags |= InterceptUtils.INTERCEPT_ANONYMOUS_MODE;
        }
        setFilterMod(3, flags);
    }

    /**
     * Whether calls from hidden numbers are blocked, read from the call mode flags of SIM 0.
     */
    public boolean getAnonymousIntercepteType() {
        // Only the stored call flags of slot 0 are consulted, or the "-1" key on a single-SIM
        // device, and only the anonymous bit is tested.
        return (getCallInterceptModeFlags(0) & InterceptUtils.INTERCEPT_ANONYMOUS_MODE) != 0;
    }

    public void setAnonymousIntercepteType(boolean intercept) {
        // Changes only the anonymous bit in each slot, so the other call bits survive, unlike
        // setFilterMod, which replaces them.
        for (int simid = 0; simid < 2; simid++) {
            updateCallInterceptModeFlags(simid, InterceptUtils.INTERCEPT_ANONYMOUS_MODE, intercept);
        }
    }

    /**
     * The notification setting of SIM 0, for screens that keep one setting for both SIMs.
     */
    public boolean getShowInNotify() {
        // getShowInNotify(int) clamps without checking for multiple SIMs, so this always reads the
        // key "show_in_notify0".
        return getShowInNotify(0);
    }

    public void setShowInNotify(boolean state) {
        // Both slots are written, so the single-setting getter above stays in step with slot 1.
        setShowInNotify(state, 0);
        setShowInNotify(state, 1);
    }

    public void setLastScanTimeLong(long time) {
        SharedPreferences prefs = SettingUtils
                .getSharedPreferences(RELATE_INFO);
        prefs.edit().putLong(LAST_SCAN_TIME_LONG, time).commit();
    }

    /**
     * 0 means no scan has finished yet.
     */
    public long getLastScanTimeLong() {
        SharedPreferences prefs = SettingUtils
                .getSharedPreferences(RELATE_INFO);
        return prefs.getLong(LAST_SCAN_TIME_LONG, 0);
    }

    public void setLastScanTimeStr(String time) {
        SharedPreferences prefs = SettingUtils
                .getSharedPreferences(RELATE_INFO);
        prefs.edit().putString(LAST_SCAN_TIME_STR, time).commit();
    }

    public String getLastScanTimeStr() {
        SharedPreferences prefs = SettingUtils
                .getSharedPreferences(RELATE_INFO);
        // Returns an empty string until a scan time has been stored.
        return prefs.getString(LAST_SCAN_TIME_STR, "");
    }

    public static void setLastCheckTime(long time) {
        SharedPreferences prefs = SettingUtils
                .getSharedPreferences(RELATE_INFO);
        prefs.edit().putLong(LAST_UPDATE_TIME, time).commit();
    }

    public static long getLastCheckTime() {
        SharedPreferences prefs = SettingUtils
                .getSharedPreferences(RELATE_INFO);
        // Returns 0 until setIsNeedUpdate(false) or a direct call has recorded a time.
        return prefs.getLong(LAST_UPDATE_TIME, 0);
    }

    /**
     * 设置是否检测更新的标志，设置false时连同更新最后检测时间
     *
     * @param isneedupdate
     */
    public static void setIsNeedUpdate(boolean isneedupdate) {
        SharedPreferences prefs = SettingUtils
                .getSharedPreferences(RELATE_INFO);
        prefs.edit().putBoolean(Is_Need_Update, isneedupdate).commit();
        if (!isneedupdate) {
            setLastCheckTime(System.currentTimeMillis());
        }
    }

    /**
     * 获取是否检测更新的标志，默认true
     */
    public static boolean getIsNeedUpdate() {
        SharedPreferences prefs = SettingUtils
                .getSharedPreferences(RELATE_INFO);
        return prefs.getBoolean(Is_Need_Update, true);
    }

    /**
     * 设置是否至少更新过一次的标志，false:从来没更新过；true:至少更新过一次
     *
     * @param isonceupdatesucceed
     */
    public static void setIsOnceUpdateSucceed(boolean isonceupdatesucceed) {
        SharedPreferences prefs = SettingUtils
                .getSharedPreferences(RELATE_INFO);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean(Is_Once_Update_Succeed, isonceupdatesucceed).commit();
    }

    /**
     * 获取是否至少更新过一次的标志 ，true，表示至少更新过一次
     */
    public static boolean getIsOnceUpdateSucceed() {
        SharedPreferences prefs = SettingUtils
                .getSharedPreferences(RELATE_INFO);
        return prefs.getBoolean(Is_Once_Update_Succeed, false);
    }

    /**
     * 获取是否开启拦截
     */
    public static boolean getInterceptOpen(int simid) {
        int actualSimid;
        // Clamps to 0 or 1 even on single-SIM devices, unlike checkSimid, so this key never ends
        // in "-1". It defaults to true when it has not been written.
        if (simid < 0) {
            actualSimid = 0;
        } else if (simid > 1) {
            actualSimid = 1;
        } else {
            actualSimid = simid;
        }
        SharedPreferences prefs = SettingUtils
                .getSharedPreferences(RELATE_INFO);
        return prefs.getBoolean(INTERCEPT_OPEN + actualSimid, true);
    }

    /**
     * 设置是否开启拦截
     */
    public static void setInterceptOpen(boolean state, int simid) {
        int actualSimid;
        if (simid < 0) {
            actualSimid = 0;
        } else if (simid > 1) {
            actualSimid = 1;
        } else {
            actualSimid = simid;
        }
        SharedPreferences prefs = SettingUtils
                .getSharedPreferences(RELATE_INFO);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean(INTERCEPT_OPEN + actualSimid, state).commit();
        // Unlike setShowInNotify, this setter also asks for a backup unless a restore is in
        // progress.
        if (!InterceptUtils.getInstance().isRestoreSettings()) {
            InterceptUtils.getInstance().backupSettings();
        }
    }

    /**
     * 获取是否在状态栏显示
     */
    public static boolean getShowInNotify(int simid) {
        int actualSimid;
        if (simid < 0) {
            actualSimid = 0;
        } else if (simid > 1) {
            actualSimid = 1;
        } else {
            actualSimid = simid;
        }
        SharedPreferences prefs = SettingUtils
                .getSharedPreferences(RELATE_INFO);
        return prefs.getBoolean(SHOW_IN_NOTIFY + actualSimid, true);
    }

    /**
     * 设置是否在状态栏显示
     */
    public static void setShowInNotify(boolean state, int simid) {
        int actualSimid;
        if (simid < 0) {
            actualSimid = 0;
        } else if (simid > 1) {
            actualSimid = 1;
        } else {
            actualSimid = simid;
        }
        SharedPreferences prefs = SettingUtils
                .getSharedPreferences(RELATE_INFO);
        SharedPreferences.Editor edit = prefs.edit();
        // No backup request follows this write.
        edit.putBoolean(SHOW_IN_NOTIFY + actualSimid, state).commit();
    }

    public static boolean getNeedCloudScan() {
        // Read from the general app settings through SettingUtils.getBooleanSetting, not from the
        // Relate_Info store, and true when unset.
        return SettingUtils.getBooleanSetting(HeartyServiceApp.getDefault(), PREF_VIRUS_CLOUD_SCAN_ENABLE, true);
    }

    public static boolean getColumnsubscripExit() {
        SharedPreferences prefs = SettingUtils
                .getSharedPreferences(RELATE_INFO);
        // Returns false until setColumnsubscripExit stores a value.
        return prefs.getBoolean(COLUMN_SUBSCRIP_EXIT, false);
    }

    public static void setColumnsubscripExit(boolean state) {
        SharedPreferences prefs = SettingUtils
                .getSharedPreferences(RELATE_INFO);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean(COLUMN_SUBSCRIP_EXIT, state).commit();
    }
}
