/*
 * Central static entry point for the privacy zone and the app lock, shared by two processes:
 * process type 1 is the service process and type 2 the app-lock process, and many methods branch
 * on that. Password, key pair, monitoring and unlocked-package state live in static fields, and
 * settings live in the privacy_settings and settings preference files. File, contact and message
 * work is delegated to PrivacyModel, PrivacySQLiteOpenHelper, PrivacyHelper and the privacy
 * content provider. App-lock state flows from the locked-package adapter and the in-memory
 * unlocked list into updatePrivacyLockParamToFrame, which debounces on sHandler and sends only the
 * fields that changed as JSON to the framework. Backup and restore write and read passwords, keys
 * and app-lock switches as XML files on worker threads.
 */
package com.talletia.heartyservice.privacy;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.provider.Telephony;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.talletia.comp.UserHandleComp;
import com.talletia.heartyservice.R;
import com.talletia.heartyservice.clear.BackgroundScanUtils;
import com.talletia.heartyservice.common.porting.PortFunction;
import com.talletia.heartyservice.common.restoredata.RestoreDataModel;
import com.talletia.heartyservice.common.utils.AppSwitchEventsDispatcher;
import com.talletia.heartyservice.common.utils.AppUtils;
import com.talletia.heartyservice.common.utils.AutoRunUtil;
import com.talletia.heartyservice.common.utils.DesUtils;
import com.talletia.heartyservice.common.utils.LoadMethodEx;
import com.talletia.heartyservice.common.utils.SDUtils;
import com.talletia.heartyservice.common.utils.SettingUtils;
import com.talletia.heartyservice.common.utils.StandardInterfaceUtils;
import com.talletia.heartyservice.common.utils.StringUtils;
import com.talletia.heartyservice.common.utils.SysInfo;
import com.talletia.heartyservice.common.utils.SystemActionReceiver;
import com.talletia.heartyservice.common.utils.ZTEPrivacyManagerUtils;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.mainui.OnLoadCardViewInfo;
import com.talletia.heartyservice.mainui.shortcutpanel.LogUtil;
import com.talletia.heartyservice.push.model.CmdListenerType;
import com.talletia.heartyservice.push.model.PushCmdListener;
import com.talletia.heartyservice.push.util.PushCmdUtil;
import com.talletia.heartyservice.screenonmanager.LimitAppsUtils;
import com.talletia.mifavor.widget.AlertDialog;
import com.talletia.mifavor.widget.CheckBoxZTE;

import java.io.File;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public class PrivacyFacade {
    /**
     * Fifteen days in milliseconds: 1000*60*60*24*15 = 1,296,000,000. The product is computed in
     * int arithmetic and is widened to long only afterwards, which works because it stays below
     * the int limit of 2,147,483,647.
     */
    public final static long Half_MONTH_MILLIS = 1000 * 60 * 60 * 24 * 15;

    /**
     * Message code for the sHandler polling loop, which rechecks the top task every 5 seconds
     * while privacy monitoring is active (see checkHideState).
     */
    private static final int CHECK_HIDE_STATE = 0;
    /**
     * Debounce delay for framework updates that are not direct. Calls to
     * updatePrivacyLockParamToFrame that arrive within 500 ms of each other collapse into a single
     * send.
     */
    private static final long CLEAR_RUNNABLE_DELAY = 500L;

    /**
     * Sentinels for the sLast* cache of values last sent to the framework.
     * resetLastCacheParamToFrame restores them, so the next diff in
     * updatePrivacyLockParamToFrameDirect treats each field as changed unless its current value
     * happens to equal the sentinel.
     */
    private static final long LONG_INIT = -1000;
    private static final String STRING_INIT = "INITIAL";
    private static final int INT_INIT = -1000;

    /**
     * Keys in the privacy_settings preference file. movePrivacySettings copies their older values
     * across from SettingUtils storage one time only.
     */
    public static final String PREF_PRIVACY_DISGUISE_PASSWORD = "privacy_disguise_password";
    public final static String PREF_PRIVACY_DISGUISE_ENABLE = "privacy_disguise_enable";

    public static final String PREF_PRIVACY_CHIP_ENCRYPT_ENABLE = "privacy_chip_encrypt_enable";
    public static final String PREF_PRIVACY_AUTO_FILL_ENABLE = "privacy_auto_fill_enable";

    public final static String PREF_PRIVACY_PATTERN_SHOW_TRACK = "privacy_pattern_show_track";
    public final static String PREF_PRIVACY_PATTERN_VIBRATE = "privacy_pattern_vibrate";
    public final static String PREF_PRIVACY_NOTIFICATION_ENABLE = "privacy_notification_enable";
    public final static String PREF_PRIVACY_BACKUP_NOTIFICATION_ENABLE = "privacy_backup_notification_enable";
    public static final String PREF_PRIVACY_ENTER_NAME = "privacy_enter_name";
    /**
     * Key read by getEncryStatus and written by setEncryStatus. The three int constants that
     * follow are its values, and 0 is returned when nothing has been stored.
     */
    public final static String PREF_ENCRY_STATUS = "privacyZone_encry";

    public static final int ZYT_ENCRY_NORMAL = 1;
    public static final int ZYT_ENCRY_ABNORMAL = 2;
    public static final int DEFAULT_ENCRY_STATUS = 0;

    /**
     * Settings key backing smsServiceDateState. initPrivacySpace loads it into the static field
     * only while that field still holds -1, the UNKNOWN value.
     */
    public final static String KEY_STATE_SMS_SERVICE_DATE = "privacy_state_sms_service_date";
    public final static int STATE_SMS_SERVICE_DATE_INCLUDE = 0;
    public final static int STATE_SMS_SERVICE_DATE_EXCLUDE = 1;
    public final static int STATE_SMS_SERVICE_DATE_UNKNOWN = -1;

    /**
     * Flag committed to privacy_settings once the service process has finished its first
     * background pass in initPrivacySpace.
     */
    public final static String PRIVACY_SP_INIT_BG_KEY = "privacy_bg_process";

    public final static String NUMBERS_ARRAY = "numbers_array";
    public final static String CONTACTS_ID = "contacts_id";

    /**
     * Password kinds. setOldPasswordType stores the helper's key type using these numbers, and
     * restore parses the same number back from the backup file.
     */
    public static final int TYPE_INVALID = -1;
    public static final int TYPE_TEXT = 0;
    public static final int TYPE_PATTERN = 1;
    public static final int TYPE_FINGER = 2;
    public static final int TYPE_SKYEYE = 3;
    public static final int TYPE_SIMPLE_TEXT = 4;

    private static final String TAG = PrivacyFacade.class.getSimpleName();
    public static final String TAG_APP_LOCK = "AppLockTag";
    public static final String TAG_PRIVACY_TAG = "PrivacyCommTag";
    public static final String TAG_FILE_ENCRYPT = TAG_PRIVACY_TAG;
    public static final String TAG_COMM_SMS_CALL_LOG_BG = TAG_PRIVACY_TAG;
    public static final String TAG_COMM_SMS_CALL_LOG = TAG_PRIVACY_TAG;

    /**
     * Under-screen fingerprint feature flag. It stays false until initPrivacySpace reads it, so
     * isScreenFingerPro and isScreenFingerProAndLandscape return false before that call.
     */
    private static boolean IS_SCREEN_FINGER = false;
    public static final String INBOX_SMS_INTERCEPT = "PRIVACY.INBOX_SMS_INTERCEPT";
    /**
     * The unlock activity currently shown, if any. hideAppLockVerify finishes it and clears this
     * field; handleWhileScreenOff forwards to it when the security-extension version is 4 or
     * higher.
     */
    protected static AppUnlockActivity appUnlockActivity;
    /**
     * The intent the user left the privacy zone with, and the package that turned out to handle
     * it. checkHideState uses both to tell an allowed excursion from really leaving the zone;
     * setOutIntent resets both together.
     */
    protected static Intent sOutIntent = null;
    protected static String sOutPackage = null;
    /**
     * Package names that isFileterApp matches exactly. The face-verify entry refers to a
     * compile-time constant declared further down, so its value is already in place when this list
     * is built.
     */
    private static List<String> filterList = new ArrayList<String>() {{
        add("com.talletia.camera");
        add("com.talletia.heartyservice");
        add("talletia.com.cn.alarmclock");
        add("talletia.com.cn.driverMode");
        add("com.android.MiEasyMode");
        add("com.talletia.ztelocknow");
        add("com.talletia.onelock");
        add("zte.android.flashlight");
        add("com.talletia.softda");
        add("cn.com.zte.mobilehr");
        add("com.android.dialer");
        add("com.android.systemui");
        add("com.mediatek.camera");
        add("com.talletia.tdomain.starttdomain");
        add("com.talletia.tdomain.startowner");
        add("com.talletia.tdomain");
        add("com.talletia.shotcutkey");
        add("com.talletia.switchsystem");
        add("com.talletia.switchsystem.home");
        add("com.talletia.switchsystem.work");
        add(PACKAGE_ZTE_FACEVERIFY);
        add("com.justsy.mdmsys");
        add("com.justsy.mdm");
        add("com.justsafe.push.msgbox");
        add("com.justsy.portal");
        add("com.justsy.launcher");
        add("com.talletia.halo.app");
        add("com.talletia.halo");
        add("com.tencent.tmgp.sgame");
        add("com.qysoft.cyxxl");
        add("cn.zte.recorder");
        add("com.google.android.documentsui");
        add("com.android.documentsui");
    }};

    /**
     * External filter and caller white lists. Both start empty here, and
     * updatePrivacyLockWhiteListToFrame sends each list only when it holds entries.
     */
    private static List<String> sFilterListExternal = new ArrayList<String>() {
    };
    private static List<String> sWhiteListCallerExternal = new ArrayList<String>() {
    };
    /**
     * Path fragments that isFileterFiles matches case-insensitively as substrings anywhere in a
     * path.
     */
    private static List<String> filterFiles = new ArrayList<String>() {{
        add("backup/Privacy");
        add("backups/Privacy");
        add(".privacy");
        add(".privacyzone");
    }};
    /**
     * Activity class names that checkHideState ignores on top, so a chooser or a permission prompt
     * does not end privacy monitoring.
     */
    private static List<String> PRIVACY_MONITOR_FILTER = new ArrayList<String>() {{
        add("com.android.internal.app.ResolverActivity");
        add("com.android.packageinstaller.permission.ui.GrantPermissionsActivity");
    }};
    /**
     * Packages unlocked since the last clear. needLockedApp and hasLockedApp read this list, and
     * every change schedules a framework update whose diff compares the list's string form.
     */
    private static List<String> mUnLockedPackages = new ArrayList<String>();

    protected static final Map<String, Boolean> pkgHasLocked = new HashMap<String, Boolean>();

    public static final String PREF_PRIVACY_PASSWORD_TYPE = "privacy_password_type";
    public static final String PREF_APP_LOCK_PASSWORD_TYPE = "privacy_applock_type";
    public static final String PREF_PRIVACY_PASSWORD_SETTING_OK = "PRIVACY.PASSWORD_SETTING_OK";

    /**
     * In-memory privacy password: plaintext after setOldPassword (in the app-lock process) or
     * after a restore. updatePrivateKeyStr and backupPrivacyPassword read it as their key source.
     */
    private static String password = null;
    private static int passwordType = 0;

    private static PublicKey publicKey = null;
    private static PrivateKey privateKey = null;
    /**
     * False while startMonitor's watch is running; set back to true by stopMonitor.
     */
    private static boolean showPrivacyLoginActivity = false;

    /**
     * Holds -1 until it is set directly or loaded from settings by initPrivacySpace, which only
     * loads it while it is still -1.
     */
    private static int smsServiceDateState = -1;

    /**
     * Polling app lock, used only when the security-extension version is below 4. initAppLock
     * creates it once; pause and resume go through the two methods below.
     */
    private static AppLockWatchDog appLockWatchDog = null;
    /**
     * Delay between initAppLock and its first updateHsAppLock2Framework: 3000 ms by default, or 10
     * ms when the framework app locker is enabled.
     */
    public final static long UPDATE_FRAM_WORK_DELAY_DEFAULT = 3000;
    public final static long UPDATE_FRAM_WORK__DELAY_APPLOCKER = 10;

    /**
     * Fingerprint provider endpoints queried with getType, whose answer is compared against the
     * string "true" rather than used as a MIME type. The number URI answers whether any fingers
     * are enrolled.
     */
    public static final Uri FINGER_PRINT_NUMBER_CONTENT_URI = Uri.parse("content://com.talletia.fingerprints/fingerquery");
    public static final Uri FINGER_PRINT_PROGRAM_LOCK_CONTENT_URI = Uri.parse("content://com.talletia.fingerprints/application");
    public static final Uri FINGER_PRINT_PRIVACY_LOCK_CONTENT_URI = Uri.parse("content://com.talletia.fingerprints/zone");
    public static final Uri FINGER_PRINT_ENABLE = Uri.parse("content://com.talletia.fingerprints/enabled");
    public final static String FINGER_PRINT_AUTHORITY = "com.talletia.fingerprints";
    public static final String PREF_FP_RELATE = "finger_print_relate";
    public final static String FINGER_SETTING_CHANGED = "com.talletia.fingerprints.SETTING_CHANGED";

    /**
     * Bit flags combined by getFingerPrintState, with values 0, 1, 2 and 4. For example, 7 means
     * fingerprints are ready and linked to both the privacy zone and the app lock.
     */
    public final static int FLAG_FINGER_PRINT_UNREADY = 0;
    public final static int FLAG_FINGER_PRINT_READY = 1;
    public final static int FLAG_FINGER_PRINT_READY_PRIVACY_CONNECT = 1 << 1;
    public final static int FLAG_FINGER_PRINT_READY_APPLICATION_CONNECT = 1 << 2;

    public final static String PACKAGE_ZTE_FACEVERIFY = "com.talletia.faceverify";
    public static final String ACTION_ZTE_FACEVERIFY_SETTING = "com.talletia.faceverify.SETTING";

    /**
     * Caller name placed into the full framework JSON by setAppLockInfo2Framework.
     */
    public final static String FINGER_2_APP_CALLER_NAME = "com.ztefingerprint.service";

    public final static String PREF_HTS_IS_RESTORED = "hts_is_restored";
    public final static String PREF_BACKUP_LAST_TIME = "backup_last_time";
    public final static String PREF_BACKUP_NEXT_TIME = "backup_next_time";
    public final static String PRIVACY_BACKUP_LAST_NOTICE_TIME = "privacy_backup_last_notice_time";
    public final static String PRIVACY_DATA_MOVED_KEY = "data_has_moved";
    public final static String PRIVACY_SP_FILE = "privacy_settings";

    /**
     * Singleton content observers for SMS and the call log. mObserverHandler is created during
     * class loading and is bound to the looper of whichever thread loads the class; it delivers
     * the observers' callbacks.
     */
    private static SmsContentObserver mSmsContentObserver = null;
    private static Handler mObserverHandler = new Handler();
    private static CallLogContentObserver mCallLogContentObserver = null;

    /**
     * Action whose resolvability isPrivacyBackupSupport tests.
     */
    public final static String PRIVACY_BACKUP_RESTORE_ACTION = "com.talletia.backup.action.privacy";

    protected final static String IS_FIRST_USE = "isFirstUse";
    protected final static String IS_FROM_CARD_VIEW = "fromCardView";
    protected final static String SMS_CHANGE_ACTION_UI = "PRIVACY.SMS_CHANGE_ACTION";
    protected final static String CALLLOG_CHANGE_ACTION_UI = "PRIVACY.CALLLOG_CHANGE_ACTION";

    /**
     * Runtime-permission groups: messaging, calls and contacts; adding files; and file work that
     * also needs the camera.
     */
    protected static String[] COMMON_CONTACT_PERMS = new String[]{
            "android.permission.READ_SMS", "android.permission.WRITE_SMS", "android.permission.CALL_PHONE",
            "android.permission.WRITE_CALL_LOG", "android.permission.READ_CALL_LOG", "android.permission.READ_CONTACTS"
    };

    protected static String[] ADD_FILE_PERMS = new String[]{
            "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"
    };

    protected static String[] COMMON_FILE_PERMS = new String[]{
            "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.CAMERA"
    };

    public static final String DEAL_APP_LOCK_TO_APP = "com.talletia.heartyservice.intent.action.DEAL_APP_LOCK_TO_APP";

    /**
     * Settings flag written by the privacy push listener whenever a push command carries a
     * resetPassword value.
     */
    public final static String PRIVACY_PASSWORD_RESET_BY_PUSH = "privacy_password_reset_by_push";

    public static final String PASSWORD_MANAGER_ACTION = "com.talletia.heartyservice.intent.action.PASSWORD_MANAGER";

    /**
     * Attribute names used in the privacy_zone_password.xml and app_lock_switch.xml backup files.
     * The backup methods write them and the restore methods read them under exactly these strings.
     */
    public static final String PRIVACY_PASSWORD = "privacy_password";
    public static final String PRIVACY_PASSWORD_TYPE = "privacy_password_type";
    public static final String PRIVACY_RETROEVE_QUESTION = "privacy_retrieve_question";
    public static final String PRIVACY_RETROEVE_QUESTION_AC = "privacy_retrieve_question_ac";
    public static final String PRIVACY_RETROEVE_PRIVACY_KEY = "privacy_retrieve_privacy_key";
    public static final String PUBLIC_KEY_STR = "public_key_str";
    public static final String PRIVACY_KEY_STR = "privacy_key_str";
    public static final String APP_LOCK_PACKAGE_LIST = "app_lock_package_list";
    public static final String APP_LOCK_MODEL = "app_lock_model";
    public static final String APP_LOCK_SWITCH = "app_lock_switch";
    public static final String APP_LOCK_WIFI_SWITCH = "app_lock_wifi_switch";

    /**
     * JSON field names sent to the framework by the diff update and read back by
     * parseAppLockerParamTest. APP_LOCK_UPDATE_DIRECT is a suffix on the reason string that makes
     * updatePrivacyLockParamToFrame post without the 500 ms delay.
     */
    public static final String APP_LOCK_LAST_LOCK_TIME = "last_lock_time";
    public static final String APP_LOCK_LAST_UNLOCK_TIME = "last_unlock_time";
    public static final String APP_LOCK_LAST_UNLOCK_PKS = "unlock_pkgs";
    public static final String APP_LOCK_MODE_0_PATCH_START_TIME = "mode_0_patch_start_time";
    public static final String APP_LOCK_WHITE_LIST_CALLER_PKG = "white_list_caller_pkg";
    public static final String APP_LOCK_FILTER_PKG = "filter_pkg";
    public static final String APP_LOCK_FILTER_VIEW_PKG = "filter_view";
    public static final String APP_LOCK_FILTER_LOCK_SCREEN_VIEW_PKG = "filter_view_lock_screen";
    public static final String APP_LOCK_UPDATE_DIRECT = "_update_direct";

    /**
     * Settings.System key under which setAppLockInfo2Framework writes the full app-lock JSON.
     */
    public static final String PREF_APP_LOCK_2_FRAMEWORK = "app_lock_2_framework_info";
    public static final String PREF_APP_LOCK_FILTER_VIEW_2_FRAMEWORK = "app_lock_filter_2_framework_info";

    /**
     * Preference in the shared settings file, defaulting to true. isEnableAd reads it;
     * modifyAdStatus and the app-lock push command set it.
     */
    public static final String PREF_APPLOCK_AD_ENABLE = "ad_enable";

    /**
     * Shows storage toasts on the looper of the thread that loaded this class. Codes: 1 means data
     * space is full, 2 means external space is short, 3 means data space is nearly full; any other
     * code does nothing.
     */
    private static  Handler privacyHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    Toast.makeText(HeartyServiceApp.getDefault(), R.string.data_space_not_enough, Toast.LENGTH_LONG).show();
                    break;
                case 2:
                    Toast.makeText(HeartyServiceApp.getDefault(), R.string.SD_space_not_enough, Toast.LENGTH_LONG).show();
                    break;
                case 3:
                    Toast.makeText(HeartyServiceApp.getDefault(), R.string.data_space_nearly_not_enough, Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    /**
     * With a watchdog present, this only resumes it when it is paused. Without one, initAppLock
     * runs once locked packages exist and app lock has not started yet. After hasStartAppLock is
     * true and no watchdog was created (the framework strategy), this method does nothing.
     */
    public static synchronized void resumeAppLockWatchDog() {
        Log.d(TAG_APP_LOCK, "resumeAppLockWatchDog..... hasStartAppLock=" + hasStartAppLock);
        if (appLockWatchDog != null) {
            if (appLockWatchDog.isPause()) {
                appLockWatchDog.resumeWatch();
            }
        } else if (getAllLockedPackages().size() > 0 && !hasStartAppLock) {
            initAppLock();
        }
    }

    /**
     * Pauses the polling watchdog if there is one, then asks the lock strategy to check status
     * with "lock" as the package and an empty activity name, even when no watchdog exists.
     */
    public static synchronized void pauseAppLockWatchDog() {
        Log.d(TAG_APP_LOCK, "pauseAppLockWatchDog.....hasStartAppLock=" + hasStartAppLock);
        if (appLockWatchDog != null) {
            appLockWatchDog.pauseWatch();
        }
        checkAppLockStatus("lock", "");
    }

    public static AppLockSettingsAdapter getAppLockSettingsAdapter() {
        return AppLockSettingsAdapter.getAppLockAdapterInstance();
    }

    public static boolean isShowPrivacyLoginActivity() {
        return showPrivacyLoginActivity;
    }

    public static void setShowPrivacyLoginActivity(boolean showPrivacyLoginActivity) {
        PrivacyFacade.showPrivacyLoginActivity = showPrivacyLoginActivity;
    }

    public static PublicKey getPublicKey() {
        return publicKey;
    }

    public static void setPublicKey(PublicKey publicKey) {
        PrivacyFacade.publicKey = publicKey;
    }

    public static PrivateKey getPrivateKey() {
        return privateKey;
    }

    public static void setPrivateKey(PrivateKey privateKey) {
        PrivacyFacade.privateKey = privateKey;
    }

    public static String getOldPassword() {
        return password;
    }

    /**
     * The app-lock process receives the plaintext password: it keeps it and pushes a DES-encrypted
     * copy to the provider's pass_sync URI. Any other process receives the encrypted form: it
     * decrypts it and reloads the private key and key type from the database helper, because the
     * other process may have changed them.
     */
    public static void setOldPassword(String password) {
        if (HeartyServiceApp.getProcessType() == 2) {
            PrivacyFacade.password = password;
            Uri uri = Uri.parse("content://com.talletia.heartyservice.privacy.provider/privacy/pass_sync");
            ContentValues values = new ContentValues();
            values.put("pwd", DesUtils.encrypt(password));
            int sync = HeartyServiceApp.getDefault().getContentResolver().update(uri, values, null, null);
            Log.d(TAG, "setOldPassword sync=" + sync);
        } else {
            PrivacyFacade.password = DesUtils.decrypt(password);
            setPrivateKey(getPrivacySQLiteOpenHelper().getPrivateKey());
            setOldPasswordType(getPrivacySQLiteOpenHelper().getKeyType());
        }
    }

    public static int getOldPasswordType() {
        return passwordType;
    }

    public static void setOldPasswordType(int passwordType) {
        PrivacyFacade.passwordType = passwordType;
    }

    /**
     * Returns true when enough space is left, despite the name. Example: 8 MiB free is above 5 MiB
     * (5,242,880 bytes) but below 10 MiB, so the nearly-full toast is shown and the method returns
     * true. With 4 MiB free, the full toast is shown and it returns false.
     */
    public static boolean checkIsDataSpaceNotEnoughAndShowToast() {
        long availableInternalMemorySize = SysInfo.getAvailableInternalMemorySize();
        boolean result;
        if (availableInternalMemorySize > (5 * 1024 * 1024)) {
            if (availableInternalMemorySize < (10 * 1024 * 1024)) {
                showDataSpaceNearlyNotEnough();
            }
            result = true;
        } else {
            showDataSpaceNotEnough();
            result = false;
        }
        return result;
    }

    /**
     * Returns true when external space exceeds needSize plus a 5 MiB margin. Example: needSize 100
     * MiB with 104 MiB available fails, because 104 is not greater than 105; the toast is shown
     * and the method returns false.
     */
    public static boolean checkIsSDSpaceNotEnoughAndShowToast(long needSize) {
        long availableExternalMemorySize = SDUtils.getAvailableSDSizeForPD();
        Log.d(TAG, "availableExternalMemorySize=" + availableExternalMemorySize + " needSize=" + needSize);

        boolean result;
        if (availableExternalMemorySize > (needSize + 5 * 1024 * 1024)) {
            result = true;
        } else {
            showSDSpaceNotEnough();
            result = false;
        }
        return result;
    }

    /**
     * These three methods post a message rather than toasting directly, so they can be called from
     * worker threads; privacyHandler then shows the toast on its own looper.
     */
    public static void showDataSpaceNotEnough() {
        privacyHandler.sendEmptyMessage(1);
    }

    public static void showSDSpaceNotEnough() {
        privacyHandler.sendEmptyMessage(2);
    }

    public static void showDataSpaceNearlyNotEnough() {
        privacyHandler.sendEmptyMessage(3);
    }

    private static BroadcastReceiver sReceiver = null;
    /**
     * Polling loop. Each CHECK_HIDE_STATE tick clears any queued copies, re-arms itself 5 seconds
     * out and then checks, so exactly one tick stays pending until stopMonitor removes it.
     */
    private static Handler sHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case CHECK_HIDE_STATE:
                    sHandler.removeMessages(CHECK_HIDE_STATE);
                    sHandler.sendEmptyMessageDelayed(CHECK_HIDE_STATE, 5 * 1000);
                    checkHideState(false);
                    break;
            }
        }
    };

    /**
     * Decides whether privacy monitoring should end. When the screen turns off, monitoring always
     * stops, and this app's own screens other than AppUnlockActivity are covered by EmptyActivity.
     * On a poll tick, a foreign top activity ends monitoring unless it is filtered or belongs to
     * the package the user was sent to.
     */
    private static void checkHideState(boolean isScreenOff) {
        Context context = HeartyServiceApp.getDefault();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        String name = "";
        String activityName = "";
        ComponentName activity = null;
        try {
            // getRunningTasks(1) gives the top task. If this call fails, name and activityName
            // stay empty, and the poll branch then treats the top task as a foreign package.
            activity = activityManager.getRunningTasks(1).get(0).topActivity;
            name = activity.getPackageName();
            activityName = activity.getClassName();
        } catch (Exception e) {
            Log.w(TAG, "checkHideState Exception", e);
        }
        if (isScreenOff) {
            stopMonitor();
            if (name.equalsIgnoreCase("com.talletia.heartyservice") && !activityName.equalsIgnoreCase("com.talletia.heartyservice.privacy.AppUnlockActivity")) {
                Intent intent = new Intent(context, EmptyActivity.class);
                StandardInterfaceUtils.startActivitySafe(null, intent);
            }
        } else {
            // Screens of this app never end monitoring on a poll tick; only other packages are
            // examined.
            if (!name.equalsIgnoreCase("com.talletia.heartyservice")) {
                String activityname = "";
                if (activity != null) {
                    activityname = activity.getClassName();
                }
                if (!PRIVACY_MONITOR_FILTER.contains(activityname)) {
                    // Once the handling package is known, any other package on top ends
                    // monitoring. Returning to the same app keeps the zone open.
                    if (sOutPackage != null) {
                        if (!sOutPackage.equals(name)) {
                            stopMonitor();
                        }
                    } else if (sOutIntent != null) {
                        // First sighting after leaving the zone: resolve which packages can handle
                        // the saved intent. If the top package is one of them, it is remembered so
                        // later ticks compare against it directly. This covers a chooser picking
                        // one of several apps.
                        HashSet<String> hashSet = new HashSet<String>();
                        List<ResolveInfo> rList = context.getPackageManager()
                                .queryIntentActivities(sOutIntent, PackageManager.MATCH_DEFAULT_ONLY | PackageManager.GET_RESOLVED_FILTER);
                        if (rList != null)
                            for (ResolveInfo info : rList)
                                hashSet.add(info.activityInfo.packageName);
                        if (hashSet.contains(name)) {
                            sOutPackage = name;
                        } else {
                            stopMonitor();
                        }
                    } else {
                        stopMonitor();
                    }
                }
            }
        }
    }

    /**
     * Starts watching for the user leaving the privacy zone. It clears the show-login flag,
     * schedules the first poll 5 seconds out and registers a screen receiver. The fingerprint
     * check is captured once here and fixes which broadcast the receiver handles.
     */
    protected synchronized static void startMonitor() {
        Log.i(TAG, "startMonitor....");
        setShowPrivacyLoginActivity(false);
        final boolean isDeviceWithFingerPrint = PrivacyModel.getInstance().getDeviceWithFingerPrint();
        // Registers only once. Calling start again while the receiver exists only resets the login
        // flag; it adds no second poll chain.
        if (sReceiver == null) {
            sHandler.sendEmptyMessageDelayed(CHECK_HIDE_STATE, 5 * 1000);
            final Context context = HeartyServiceApp.getDefault();
            sReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent == null) {
                        Log.i(TAG, "onReceive: intent == null");
                    } else {
                        String action = intent.getAction();
                        Log.i(TAG, "onReceive: action:" + action);
                        if (Intent.ACTION_USER_PRESENT.equals(action) && isDeviceWithFingerPrint) {
                            Log.e(TAG, "ACTION_USER_PRESENT  start");
                            checkHideState(true);
                            Log.e(TAG, "ACTION_USER_PRESENT  end");
                        } else if (!isDeviceWithFingerPrint && Intent.ACTION_SCREEN_OFF.equals(action)) {
                            Log.e(TAG, "ACTION_SCREEN_OFF  start");
                            checkHideState(true);
                            Log.e(TAG, "ACTION_SCREEN_OFF  end");
                        }
                    }
                }
            };
            // Fingerprint devices react when the keyguard is dismissed; other devices react as
            // soon as the screen turns off. Both paths call checkHideState(true), which stops
            // monitoring.
            if (isDeviceWithFingerPrint) {
                IntentFilter filter = new IntentFilter(Intent.ACTION_USER_PRESENT);
                context.registerReceiver(sReceiver, filter);
            } else {
                IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
                context.registerReceiver(sReceiver, filter);
            }
        }
    }

    /**
     * Ends monitoring. It sets the show-login flag, forgets the outgoing intent and package,
     * cancels the poll and unregisters the receiver. Calling it again is harmless because of the
     * null checks.
     */
    public synchronized static void stopMonitor() {
        Log.i(TAG, "stopMonitor....");
        setShowPrivacyLoginActivity(true);
        setOutIntent(null);
        sHandler.removeMessages(CHECK_HIDE_STATE);
        if (sReceiver != null) {
            HeartyServiceApp.getDefault().unregisterReceiver(sReceiver);
            sReceiver = null;
        }
    }

    /**
     * Reads of privacy_settings use MODE_MULTI_PROCESS so that values written by the other process
     * are reloaded. The setters write with MODE_PRIVATE and apply asynchronously.
     */
    public static boolean getPatternVibrate() {
        return HeartyServiceApp.getDefault().getSharedPreferences(PRIVACY_SP_FILE, Context.MODE_MULTI_PROCESS).getBoolean(PREF_PRIVACY_PATTERN_VIBRATE, true);
    }

    public static void setPatternVibrate(boolean enable) {
        SharedPreferences prefs = HeartyServiceApp.getDefault().getSharedPreferences(PRIVACY_SP_FILE, Context.MODE_PRIVATE);
        prefs.edit().putBoolean(PREF_PRIVACY_PATTERN_VIBRATE, enable).apply();
    }

    public static boolean isEnableNotification() {
        return HeartyServiceApp.getDefault().getSharedPreferences(PRIVACY_SP_FILE, Context.MODE_MULTI_PROCESS).getBoolean(PREF_PRIVACY_NOTIFICATION_ENABLE, true);
    }

    public static void setEnableNotification(boolean value) {
        SharedPreferences prefs = HeartyServiceApp.getDefault().getSharedPreferences(PRIVACY_SP_FILE,
                Context.MODE_PRIVATE);
        prefs.edit().putBoolean(PREF_PRIVACY_NOTIFICATION_ENABLE, value).apply();
    }

    /**
     * True when some activity resolves the privacy backup action, meaning the backup app that
     * handles it is installed.
     */
    public static boolean isPrivacyBackupSupport() {
        PackageManager pm = HeartyServiceApp.getDefault().getPackageManager();
        return pm.resolveActivity(new Intent(PRIVACY_BACKUP_RESTORE_ACTION), 0) != null;
    }

    public static long getLastNoticeTime() {
        return HeartyServiceApp.getDefault().getSharedPreferences("settings", Context.MODE_PRIVATE).getLong(PRIVACY_BACKUP_LAST_NOTICE_TIME, -1);
    }

    public static void setLastNoticeTime(long time) {
        SharedPreferences prefs = HeartyServiceApp.getDefault().getSharedPreferences("settings", Context.MODE_PRIVATE);
        prefs.edit().putLong(PRIVACY_BACKUP_LAST_NOTICE_TIME, time).apply();
    }

    /**
     * Falls back to the privacy_protect string only when the key was never written; a stored empty
     * string is returned as is.
     */
    public static String getEnterName() {
        SharedPreferences prefs = HeartyServiceApp.getDefault().getSharedPreferences(PRIVACY_SP_FILE, Context.MODE_PRIVATE);
        return prefs.getString(PREF_PRIVACY_ENTER_NAME, HeartyServiceApp.getDefault().getString(R.string.privacy_protect));
    }

    /**
     * A null or empty name is stored as "". Afterwards getEnterName returns "" instead of its
     * default label.
     */
    public static void setEnterName(String name) {
        name = TextUtils.isEmpty(name) ? "" : name;
        SharedPreferences prefs = HeartyServiceApp.getDefault().getSharedPreferences(PRIVACY_SP_FILE, Context.MODE_PRIVATE);
        prefs.edit().putString(PREF_PRIVACY_ENTER_NAME, name).apply();
    }

    /**
     * One-time migration from the general SettingUtils settings into privacy_settings, guarded by
     * data_has_moved. The disguise password is copied only when disguise was enabled; copying it
     * also turns disguise on through setDisguisePassword.
     */
    public static void movePrivacySettings() {
        SharedPreferences privacyPref = HeartyServiceApp.getDefault().getSharedPreferences(PRIVACY_SP_FILE, Context.MODE_MULTI_PROCESS);
        boolean hasMoved = privacyPref.getBoolean(PRIVACY_DATA_MOVED_KEY, false);
        if (!hasMoved) {
            boolean privacyNotify = SettingUtils.getBooleanSetting(PREF_PRIVACY_NOTIFICATION_ENABLE, true);
            Log.d(TAG_PRIVACY_TAG, "privacyNotify=" + privacyNotify);
            setEnableNotification(privacyNotify);

            boolean backupNotify = SettingUtils.getBooleanSetting(PREF_PRIVACY_BACKUP_NOTIFICATION_ENABLE, true);
            Log.d(TAG_PRIVACY_TAG, "backupNotify=" + backupNotify);
            privacyPref.edit().putBoolean(PREF_PRIVACY_BACKUP_NOTIFICATION_ENABLE, backupNotify).apply();

            boolean chipEnabled = SettingUtils.getBooleanSetting(PREF_PRIVACY_CHIP_ENCRYPT_ENABLE, false);
            Log.d(TAG_PRIVACY_TAG, "chipEnabled=" + chipEnabled);
            privacyPref.edit().putBoolean(PREF_PRIVACY_CHIP_ENCRYPT_ENABLE, chipEnabled).apply();

            String enterName = SettingUtils.getStringSetting(PREF_PRIVACY_ENTER_NAME, "");
            Log.d(TAG_PRIVACY_TAG, "enterName=" + enterName);
            setEnterName(enterName);

            boolean disgEnable = SettingUtils.getBooleanSetting(PREF_PRIVACY_DISGUISE_ENABLE, false);
            Log.d(TAG_PRIVACY_TAG, "disgEnable=" + disgEnable);
            if (disgEnable) {
                String password = SettingUtils.getStringSetting(PREF_PRIVACY_DISGUISE_PASSWORD, "");
                setDisguisePassword(password);
            }

            boolean showTrack = SettingUtils.getBooleanSetting(PREF_PRIVACY_PATTERN_SHOW_TRACK, true);
            Log.d(TAG_PRIVACY_TAG, "showTrack=" + showTrack);
            setPatternShowTrack(showTrack);

            boolean viberate = SettingUtils.getBooleanSetting(PREF_PRIVACY_PATTERN_VIBRATE, true);
            Log.d(TAG_PRIVACY_TAG, "viberate=" + viberate);
            setPatternVibrate(viberate);

            String fingerPass = SettingUtils.getStringSetting("finger_print_verify", "");
            Log.d(TAG_PRIVACY_TAG, "fingerPass empty=" + TextUtils.isEmpty(fingerPass));
            privacyPref.edit().putString("finger_print_verify", fingerPass).apply();

            // The moved flag is written last, so a copy that is interrupted part-way is redone on
            // the next call.
            privacyPref.edit().putBoolean(PRIVACY_DATA_MOVED_KEY, true).apply();
        }
    }

    /**
     * restorePrivacyPassword sets this to true, so a later movePrivacySettings will not overwrite
     * restored values with older settings.
     */
    public static void setDataMovedTag(boolean value) {
        SharedPreferences privacyPref = HeartyServiceApp.getDefault().getSharedPreferences(PRIVACY_SP_FILE, Context.MODE_MULTI_PROCESS);
        privacyPref.edit().putBoolean(PRIVACY_DATA_MOVED_KEY, value).apply();
        Log.d(TAG, "setDataMovedTag, value = " + value);
    }

    /**
     * When disguise is on with a non-empty password, the reset dialog is posted to the main
     * looper, which lets this method be called from any thread. Both disguise keys are then
     * cleared in every case.
     */
    public static void resetDisguisePassword() {
        final Context context = HeartyServiceApp.getDefault();
        SharedPreferences prefs = context.getSharedPreferences(PRIVACY_SP_FILE, Context.MODE_PRIVATE);
        if (prefs.getBoolean(PREF_PRIVACY_DISGUISE_ENABLE, false)) {
            String pss = prefs.getString(PREF_PRIVACY_DISGUISE_PASSWORD, "");
            if (!TextUtils.isEmpty(pss)) {
                new Handler(context.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(context, ResetDisguisePasswordDialog.class);
                        StandardInterfaceUtils.startActivitySafe(null, intent);
                    }
                });
            }
        }
        prefs.edit().putString(PREF_PRIVACY_DISGUISE_PASSWORD, "").apply();
        prefs.edit().putBoolean(PREF_PRIVACY_DISGUISE_ENABLE, false).apply();
    }

    /**
     * True only when disguise is enabled, a non-empty password is stored and the argument equals
     * it exactly. A stored empty value rejects every input, including "".
     */
    public static boolean checkDisguise(String password) {
        boolean result = false;
        SharedPreferences prefs = HeartyServiceApp.getDefault().getSharedPreferences(PRIVACY_SP_FILE, Context.MODE_MULTI_PROCESS);
        if (prefs.getBoolean(PREF_PRIVACY_DISGUISE_ENABLE, false)) {
            String pss = prefs.getString(PREF_PRIVACY_DISGUISE_PASSWORD, "");
            if (!TextUtils.isEmpty(pss)) {
                result = pss.equals(password);
            }
        }
        return result;
    }

    /**
     * Storing any value, even an empty one, also turns the disguise flag on. hasDisguisePassword
     * and checkDisguise still treat an empty value as no password.
     */
    public static void setDisguisePassword(String password) {
        SharedPreferences prefs = HeartyServiceApp.getDefault().getSharedPreferences(PRIVACY_SP_FILE, Context.MODE_PRIVATE);
        prefs.edit().putString(PREF_PRIVACY_DISGUISE_PASSWORD, password).apply();
        if(!prefs.getBoolean(PREF_PRIVACY_DISGUISE_ENABLE, false)){
            prefs.edit().putBoolean(PREF_PRIVACY_DISGUISE_ENABLE,true).apply();
        }
    }

    public static boolean hasDisguisePassword() {
        String pss = HeartyServiceApp.getDefault().getSharedPreferences(PRIVACY_SP_FILE, Context.MODE_MULTI_PROCESS)
                .getString(PREF_PRIVACY_DISGUISE_PASSWORD, "");
        return !TextUtils.isEmpty(pss);
    }

    public static boolean getPatternShowTrack() {
        return HeartyServiceApp.getDefault().getSharedPreferences(PRIVACY_SP_FILE, Context.MODE_MULTI_PROCESS).getBoolean(PREF_PRIVACY_PATTERN_SHOW_TRACK, true);
    }

    public static void setPatternShowTrack(boolean enable) {
        SharedPreferences prefs = HeartyServiceApp.getDefault().getSharedPreferences(PRIVACY_SP_FILE, Context.MODE_PRIVATE);
        prefs.edit().putBoolean(PREF_PRIVACY_PATTERN_SHOW_TRACK, enable).apply();
    }

    public static PrivacySQLiteOpenHelper getPrivacySQLiteOpenHelper() {
        return PrivacyModel.getInstance().getPrivacySQLiteOpenHelper();
    }

    public static int getSmsServiceDateState() {
        return smsServiceDateState;
    }

    public static void setSmsServiceDateState(int state) {
        smsServiceDateState = state;
    }

    /**
     * Loads the public key, the key type and the screen-fingerprint flag, then registers the
     * receivers for this process type. With a key pair and isUpdate false, it also runs
     * per-process first-start work and registers the privacy receiver. Without a key, or for an
     * update, only the receiver registration happens.
     */
    public static void initPrivacySpace(boolean isUpdate) {
        Log.v(TAG, "initPrivacySpace init...");
        setPublicKey(getPrivacySQLiteOpenHelper().getPublicKey());
        setOldPasswordType(getPrivacySQLiteOpenHelper().getKeyType());
        IS_SCREEN_FINGER = LoadMethodEx.getBoolFieldByName("com.talletia.feature.Feature", "ZTE_UNDERSCREEN_FINGERPRINT_ENABLE");

        // 1: service process
        if(HeartyServiceApp.getProcessType() == 1){
            PrivacyModel.getInstance().registerCommonBackgroudReceiver();
        }

        // 2: app lock process
        if(HeartyServiceApp.getProcessType() == 2){
            PrivacyModel.getInstance().registerRestroeAppLockReceiver();
        }

        if (getPublicKey() != null && !isUpdate) {
            // Stops before any data work on a first start that the user has not yet confirmed
            // through the user_enter setting.
            if(!SettingUtils.getBooleanSetting(HeartyServiceApp.getContext(), "user_enter", false) && HeartyServiceApp.isFirstStart()){
                Log.d(TAG, "user didn't confirm use hs!");
                return;
            }

            PrivacyModel.getInstance().checkCacheDatas();
            Log.v(TAG, "oldType=" + getOldPasswordType() + " privacyKey= publicKey=");
            SharedPreferences sp = SettingUtils.getSettingSharedPreferences(HeartyServiceApp.getContext());
            // The settings value is loaded only while the field is still UNKNOWN, so a state
            // already set in memory wins.
            if (smsServiceDateState == -1) {
                smsServiceDateState = sp.getInt(KEY_STATE_SMS_SERVICE_DATE, -1);
            }
            getPrivacySQLiteOpenHelper().checkAndroidID();
            switch (HeartyServiceApp.getProcessType()) {
                case 1://service进程处理历史短信短彩
                    // Service process: when privacy contacts exist, call logs newer than the last
                    // handled id are moved into the zone, the handled-call marker is advanced, and
                    // then SMS newer than the last handled SMS id are moved. The call-log id comes
                    // from the provider, while the SMS id comes from the helper directly.
                    HashSet<String> phoneHashSet = getACHashSet();
                    if (phoneHashSet.size() > 0) {
                        int lastHandledCalllogId = getMaxHandledCalllogId();
                        PrivacyHelper.moveCallLog2PrivatySpace(phoneHashSet, false, lastHandledCalllogId, null, true);
                        PrivacyHelper.updateMaxHandledCallId();
                        int lastHandledSmsId = getPrivacySQLiteOpenHelper().getMaxHandledSmsId();
                        PrivacyHelper.moveSms2PrivatySpace(phoneHashSet, false, lastHandledSmsId, null);
                    }
                    // commit writes synchronously, so the background-init flag is on disk before
                    // the push listener is registered.
                    SettingUtils.getSharedPreferences(PRIVACY_SP_FILE).edit().putBoolean(PRIVACY_SP_INIT_BG_KEY, true).commit();
                    startPrivacyPushListener();
                    break;
                case 2://app lock进程
                    // NoClassDefFoundError is caught as well as Exception, so a device without the
                    // classes the chip check needs still finishes init.
                    try{
                        PrivacyModel.getInstance().checkZytChip();
                    }catch (NoClassDefFoundError ex1){
                        Log.e(TAG, "initPrivacySpace ui ex1="  + ex1.getMessage());
                    }catch (Exception ex2){
                        Log.e(TAG, "initPrivacySpace ui ex2="  + ex2.getMessage());
                    }
                    PrivacyModel.getInstance().cleanTmpFile();
                    movePrivacySettings();
                    break;default:break;
            }

            PrivacyModel.getInstance().registerPrivacyReceiver();
            getPrivacySQLiteOpenHelper().addSubscriptionIdColumnToPrivacyCall();
        } else {
            Log.d(TAG, "initPrivacySpace donot init...clear app lock info 2 framework!");
        }
    }

    /**
     * In the service process this first recomputes the lock count, which may pause or resume the
     * watchdog. With framework app lock and the framework locker enabled, the service sends its
     * white lists and parameters, while the app-lock process asks the service to do so by
     * broadcast. Observers of APP_LOCK_DATA_CHANGED are notified in every case.
     */
    protected static void updateHsAppLock2Framework() {
        if(HeartyServiceApp.getProcessType() == 1){
            handleAppLockCountChanged();
        }

        if (PortFunction.isAppLockByFrameWork()) {
            if(AutoRunUtil.isAppLockerInFrameEnable(HeartyServiceApp.getContext())){
                if(HeartyServiceApp.getProcessType() == 1){
                    updatePrivacyLockWhiteListToFrame();
                    // the first update is posted at once, later ones are delayed
                    if(!sHasUpdateToFrame){
                        updatePrivacyLockParamToFrame("service:updateHsAppLock2Framework" + APP_LOCK_UPDATE_DIRECT);
                        sHasUpdateToFrame = true;
                    }else {
                        updatePrivacyLockParamToFrame("service:updateHsAppLock2Framework");
                    }
                }else if(HeartyServiceApp.getProcessType() == 2){
                    updateToFrameByUIProcess();
                }
            }else {
                Log.v(TAG_APP_LOCK, "updateHsAppLock2Framework...");
                AutoRunUtil.updateHsAppLockByFramework(HeartyServiceApp.getContext(), true);
            }
        }

        HeartyServiceApp.getApplication().getContentResolver().notifyChange(PrivacyContentProvider.APP_LOCK_DATA_CHANGED,null);
    }

    private static boolean hasStartAppLock = false;

    /**
     * Synchronized start of the app lock. It always resets the sent-value cache so the next diff
     * sends every field. Without a public key it clears framework parameters once and returns. The
     * first real call picks a strategy, registers screen callbacks, schedules the first framework
     * update and starts the push listener; later calls only run updateHsAppLock2Framework.
     */
    public synchronized static void initAppLock() {
        resetLastCacheParamToFrame();
        if (getPrivacySQLiteOpenHelper().getPublicKey() == null) {
            Log.d(TAG_APP_LOCK, "initAppLock donot init...");

            if(AutoRunUtil.isAppLockerInFrameEnable(HeartyServiceApp.getContext())){
                // sHasClearPrivacyLockParamToFrame keeps the clear to once per process, until
                // restoreAppLockSwitch resets it.
                if(!sHasClearPrivacyLockParamToFrame){
                    AutoRunUtil.clearPrivacyLockParamToFrame(HeartyServiceApp.getContext());
                    sHasClearPrivacyLockParamToFrame = true;
                }
            }
            return;
        }

        if (hasStartAppLock == false) {
            hasStartAppLock = true;
            ZTEPrivacyManagerUtils.init();

            // Security-extension version 4 or higher locks through the framework and creates no
            // watchdog; lower versions poll through AppLockWatchDog.
            if (ZTEPrivacyManagerUtils.getSecurityExtentionVersion() >= 4) {
                Log.i(TAG_APP_LOCK, "go app lock framework strategy!");
            } else {
                if (appLockWatchDog == null) {
                    Log.i(TAG_APP_LOCK, "go app lock app strategy!");
                    appLockWatchDog = new AppLockWatchDog();
                }
            }

            SystemActionReceiver.addCallBack(Intent.ACTION_SCREEN_OFF, null, PrivacyModel.getInstance());
            SystemActionReceiver.addCallBack(Intent.ACTION_SCREEN_ON, null, PrivacyModel.getInstance());
            SystemActionReceiver.addCallBack(Intent.ACTION_USER_PRESENT, null, PrivacyModel.getInstance());
            SystemActionReceiver.addCallBack(Intent.ACTION_CLOSE_SYSTEM_DIALOGS, null, PrivacyModel.getInstance());
            // The first framework update is delayed: 3000 ms normally, or 10 ms when the framework
            // locker is enabled, which then depends on the update arriving quickly.
            long delayTime = UPDATE_FRAM_WORK_DELAY_DEFAULT;//ms
            if(AutoRunUtil.isAppLockerInFrameEnable(HeartyServiceApp.getContext())){
                delayTime = UPDATE_FRAM_WORK__DELAY_APPLOCKER;//ms
            }
            privacyHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateHsAppLock2Framework();
                }
            },delayTime);

            startAppLockPushListener();
        } else {
            updateHsAppLock2Framework();
        }
    }

    /**
     * Listens for USER_SWITCHED and accepts it only from senders holding MANAGE_USERS. It does
     * nothing if the receiver singleton is null.
     */
    public static void registerAppLockReceiver(){
        if(AppLockUserSwitchReceiver.getInstance() != null){
            Log.d(TAG, "registerAppLockUserSwitchedReceiver: ");
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.intent.action.USER_SWITCHED");
            HeartyServiceApp.getApplication().registerReceiver(AppLockUserSwitchReceiver.getInstance(),
                    filter, "android.permission.MANAGE_USERS", null);
        }
    }

    public static void unregisterAppLockUserReceiver(){
        if(AppLockUserSwitchReceiver.getInstance() != null){
            Log.d(TAG, "unregisterAppLockUserSwitchedReceiver: ");
            HeartyServiceApp.getApplication().unregisterReceiver(AppLockUserSwitchReceiver.getInstance());
        }
    }

    /**
     * Must run in the service process. The switched-to user id defaults to 0 when the extra is
     * missing, and initAppLock runs only when that id equals this process's user. Any exception is
     * logged rather than thrown out of the receiver.
     */
    public static void onUserSwitchedReceiver(Intent intent){
        HeartyServiceApp.checkInServiceProcess();
        try{
            int targetUid = intent.getIntExtra("android.intent.extra.user_handle", 0);
            int myUid = UserHandleComp.myUserId();
            Log.d(TAG_APP_LOCK, "user switch targetUid = " + targetUid + " myUid = " + myUid);
            if(myUid == targetUid){
                initAppLock();
            }
        }catch (Exception e){
            Log.e(TAG_APP_LOCK, "onReceive " + e);
        }
    }

    /**
     * Resets the sent-value cache, then either clears the framework lock parameters (no key pair,
     * or app lock disabled) or sends a debounced parameter update. The limited-apps list is pushed
     * to the framework afterwards in both cases.
     */
    private static void updateAppLocksOnUserSwitched(){
        resetLastCacheParamToFrame();

        if (getPrivacySQLiteOpenHelper().getPublicKey() == null
                || !isEnableAppLock()) {
            AutoRunUtil.clearPrivacyLockParamToFrame(HeartyServiceApp.getContext());
        }else{
            updatePrivacyLockParamToFrame("app lock update on user switched");
        }

        LimitAppsUtils.updateToFramework();
    }

    /**
     * Registers a push listener for the T_N_A_L command, whose JSON parameter may set the ad flag,
     * the app-lock switch and the lock mode, each only when its field is present. It returns true
     * once parsing succeeds and false for other command names or for malformed JSON.
     */
    private static void startAppLockPushListener() {
        PushCmdUtil.getInstance().registerPushListener(new PushCmdListener() {
            @Override
            public boolean onPushCommand(String msgSN, String msgId, String cmdName, String cmdParam) {
                Log.d(TAG_APP_LOCK, "onPushCommand msgSN" + msgSN + " msgId=" + msgId + " cmdName=" + cmdName + " cmdParam=" + cmdParam);
                if ("T_N_A_L".equals(cmdName)) {
                    try {
                        JSONObject jsonObject = new JSONObject(cmdParam);
                        if(jsonObject.has("adState")){
                            Boolean status = jsonObject.getBoolean("adState");
                            PrivacyFacade.modifyAdStatus(status);
                            Log.d(TAG_APP_LOCK, "adState update to " +status);
                        }

                        if(jsonObject.has("appLockStatus")){
                            Boolean status = jsonObject.getBoolean("appLockStatus");
                            PrivacyFacade.modifyAppLockStatus(status);
                            Log.d(TAG_APP_LOCK, "appLockStatus update to " + status);
                        }

                        if(jsonObject.has("appLockMode")){
                            int appLockMode = jsonObject.getInt("appLockMode");
                            // The mode is capped at 2: a pushed 5 is stored as 2, while 1, and any
                            // value at or below 2 including negatives, is stored unchanged.
                            int maxAppLockMode = 2;
                            SettingUtils.putIntSetting(HeartyServiceApp.getApplication(),
                                    HeartyServiceApp.getApplication().getString(R.string.all_lock_strategy_key),
                                    appLockMode <= maxAppLockMode ? appLockMode : maxAppLockMode);
                            Log.d(TAG_APP_LOCK, "appLockMode update to " + appLockMode);
                        }
                        return true;
                    }catch (JSONException e){
                        Log.e(TAG_APP_LOCK, "onPushCommand e=", e);
                    }catch (Exception ex1){
                        Log.e(TAG_APP_LOCK, "onPushCommand e1=", ex1);
                    }
                }
                return false;
            }

            @Override
            public CmdListenerType getType() {
                return CmdListenerType.NORM;
            }

            @Override
            public boolean isCmdNameMatch(String cmdName, String cmdFilter) {
                Log.d(TAG_APP_LOCK, "isCmdNameMatch cmdName=" + cmdName + " \n" + " cmdFilter=" + cmdFilter);
                return "T_N_A_L".equals(cmdName);
            }
        });
    }

    /**
     * Registers a push listener that only records the resetPassword flag in settings. Unlike the
     * app-lock listener, onPushCommand does not test cmdName itself; only isCmdNameMatch compares
     * it against T_N_P_V.
     */
    private static void startPrivacyPushListener() {
        PushCmdUtil.getInstance().registerPushListener(new PushCmdListener() {
            @Override
            public boolean onPushCommand(String msgSN, String msgId, String cmdName, String cmdParam) {
                Log.d(TAG_PRIVACY_TAG, "onPushCommand msgSN" + msgSN + " msgId=" + msgId + " cmdName=" + cmdName + " cmdParam=" + cmdParam);
                try{
                    JSONObject jsonObject = new JSONObject(cmdParam);
                    if(jsonObject.has("resetPassword")){
                        Boolean reset = jsonObject.getBoolean("resetPassword");
                        SettingUtils.putBooleanSetting(PRIVACY_PASSWORD_RESET_BY_PUSH,reset);
                        Log.d(TAG_PRIVACY_TAG, "resetPassword update tag " + reset);
                    }
                    return true;
                }catch (JSONException e){
                    Log.e(TAG_PRIVACY_TAG, "onPushCommand e=", e);
                }catch (Exception ex1){
                    Log.e(TAG_PRIVACY_TAG, "onPushCommand e1=", ex1);
                }
                return false;
            }

            @Override
            public CmdListenerType getType() {
                return CmdListenerType.NORM;
            }

            @Override
            public boolean isCmdNameMatch(String cmdName, String cmdFilter) {
                Log.d(TAG_PRIVACY_TAG, "isCmdNameMatch cmdName=" + cmdName + " \n" + " cmdFilter=" + cmdFilter);
                return "T_N_P_V".equals(cmdName);
            }
        });
    }

    /**
     * Undoes the receiver registrations that initPrivacySpace made for this process type. The
     * app-lock process also removes its temporary files.
     */
    public static void destroyPrivacySpace() {
        PrivacyModel.getInstance().unRegisterPrivacyReceiver();
        if(HeartyServiceApp.getProcessType() == 1){
            PrivacyModel.getInstance().unRegisterCommonBackgroudReceiver();
        }

        if(HeartyServiceApp.getProcessType() == 2){
            PrivacyModel.getInstance().unregisterRestoreAppLockReceiver();
            PrivacyModel.getInstance().cleanTmpFile();
        }
    }

    /**
     * Example: with monitor servicing active and state 3 (ready plus privacy link), a request for
     * 2 gives 2 & 3 = 2, so the result is true. A request for 4 gives 0, so the result is false.
     * The result is always false while servicing is inactive.
     */
    public static boolean getFingerPrintMonitorEnable(int requestFlag) {
        if(PrivacyModel.getInstance().getFingerPrintMonitorServicing()){
            int flag = getFingerPrintState();
            if ((requestFlag & flag) > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same bit test as getFingerPrintMonitorEnable, but it skips the servicing check.
     */
    public static boolean getFingerPrintMonitorEnable23(int requestFlag){
        int flag = getFingerPrintState();
        return (requestFlag & flag) > 0;
    }

    /**
     * Builds the flag mask from provider getType answers, comparing each against "true" without
     * regard to case. The two link bits are queried only when fingers are enrolled. Any exception
     * keeps the bits gathered so far, so a failed provider yields 0.
     */
    public static int getFingerPrintState() {
        int state = 0;
        ContentResolver cr = HeartyServiceApp.getDefault().getContentResolver();
        try {
            String fingerNumEnable = cr.getType(FINGER_PRINT_NUMBER_CONTENT_URI);
            Log.e(TAG, " fingerNumEnable = " + fingerNumEnable);
            if ("true".equalsIgnoreCase(fingerNumEnable)) {
                state |= FLAG_FINGER_PRINT_READY;

                String privacyLock = cr.getType(FINGER_PRINT_PRIVACY_LOCK_CONTENT_URI);
                Log.i(TAG, " privacyLock = " + privacyLock);
                if ("true".equalsIgnoreCase(privacyLock)) {
                    state |= FLAG_FINGER_PRINT_READY_PRIVACY_CONNECT;
                }
                String applicationLock = cr.getType(FINGER_PRINT_PROGRAM_LOCK_CONTENT_URI);
                Log.i(TAG, " applicationLock = " + applicationLock);
                if ("true".equalsIgnoreCase(applicationLock)) {
                    state |= FLAG_FINGER_PRINT_READY_APPLICATION_CONNECT;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, " ERROR : e = " + e);
        }
        Log.e(TAG, " finger print state = " + state);
        return state;
    }

    /**
     * True only when fingers are enrolled and the privacy-zone link answers "true". Provider
     * errors are logged and give false.
     */
    public static boolean isPrivacyCanUseFingerPrint() {
        boolean state = false;
        ContentResolver cr = HeartyServiceApp.getDefault().getContentResolver();
        try {
            String fingerNumEnable = cr.getType(FINGER_PRINT_NUMBER_CONTENT_URI);
            Log.e(TAG, " fingerNumEnable = " + fingerNumEnable);
            if ("true".equalsIgnoreCase(fingerNumEnable)) {
                String privacyLock = cr.getType(FINGER_PRINT_PRIVACY_LOCK_CONTENT_URI);
                Log.i(TAG, " privacyLock = " + privacyLock);
                if ("true".equalsIgnoreCase(privacyLock)) {
                    state = true;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, " ERROR : e = " + e);
        }
        return state;
    }

    /**
     * True when the provider reports enrolled fingers. Any error gives false.
     */
    public static boolean hasFingers() {
        ContentResolver cr = HeartyServiceApp.getDefault().getContentResolver();
        try {
            String fingerNumEnable = cr.getType(FINGER_PRINT_NUMBER_CONTENT_URI);
            Log.e(TAG, " fingerNumEnable = " + fingerNumEnable);
            if ("true".equalsIgnoreCase(fingerNumEnable)) {
                return true;
            }
        } catch (Exception e) {
            Log.e(TAG, " ERROR : e = " + e);
        }
        return false;
    }

    /**
     * Same as isPrivacyCanUseFingerPrint but checks the application-lock link.
     */
    public static boolean isAppLockCanUseFingerPrint() {
        boolean state = false;
        ContentResolver cr = HeartyServiceApp.getDefault().getContentResolver();
        try {
            String fingerNumEnable = cr.getType(FINGER_PRINT_NUMBER_CONTENT_URI);
            Log.e(TAG, " fingerNumEnable = " + fingerNumEnable);
            if ("true".equalsIgnoreCase(fingerNumEnable)) {
                String privacyLock = cr.getType(FINGER_PRINT_PROGRAM_LOCK_CONTENT_URI);
                Log.i(TAG, " appLock = " + privacyLock);
                if ("true".equalsIgnoreCase(privacyLock)) {
                    state = true;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, " ERROR : e = " + e);
        }
        return state;
    }

    /**
     * Marks one link open in the fingerprint provider. The privacy bit wins when both are set, so
     * a flag of 6 updates only the privacy URI.
     */
    public static void updateFingerPrintRelated(int flag) {
        ContentValues values = new ContentValues();
        values.put("isOpen", "true");
        ContentResolver cr = HeartyServiceApp.getDefault().getContentResolver();
        Log.e(TAG, " update  flag = " + flag);

        if ((flag & FLAG_FINGER_PRINT_READY_PRIVACY_CONNECT) > 0) {
            cr.update(FINGER_PRINT_PRIVACY_LOCK_CONTENT_URI, values, null, null);
        } else if ((flag & FLAG_FINGER_PRINT_READY_APPLICATION_CONNECT) > 0) {
            cr.update(FINGER_PRINT_PROGRAM_LOCK_CONTENT_URI, values, null, null);
        }
    }

    /**
     * Offers to link fingerprints when fingers are ready, the requested link is missing and the
     * user has not chosen to stop being asked. Example: state 1 with request 2 gives (2 & 1) = 0
     * and 1 >= 1, so the dialog is shown.
     */
    public static void checkFingerPrintFlag(Activity activity, int requestFingerPrintFlag) {
        Log.e(TAG, "checkFingerPrintFlag() ");
        int flag = getFingerPrintState();
        boolean isFPRelate = getIsFingerPrintRelate();
        if ((requestFingerPrintFlag & flag) == 0 && flag >= FLAG_FINGER_PRINT_READY && !isFPRelate) {
            showFingerPrintRelatedDialog(activity, requestFingerPrintFlag);
        }
    }

    private static void showFingerPrintRelatedDialog(final Activity activity, final int requestFingerPrintFlag) {
        Log.e(TAG, "showFingerPrintRelatedDialog() ");
        // Only an exact privacy-zone request names the privacy zone in the message; any other flag
        // names the app lock.
        int labelRes = requestFingerPrintFlag == FLAG_FINGER_PRINT_READY_PRIVACY_CONNECT ? R.string.privacy_protect : R.string.app_lock;
        String arg = activity.getResources().getString(labelRes);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        final View view = LayoutInflater.from(builder.getContext()).inflate(R.layout.privacy_view_remind_dlg, null);
        final CheckBoxZTE noticeCheckBox = (CheckBoxZTE) view.findViewById(R.id.do_not_notice_again);

        builder.setView(view)
                .setTitle(R.string.fingerprint_heartyservice_relate_dialog_title)
                .setMessage(activity.getString(R.string.fingerprint_heartyservice_relate_dialog_content, arg))
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Both buttons honour the do-not-notice checkbox. Only OK writes the link
                        // to the provider and broadcasts that the fingerprint settings changed.
                        if (noticeCheckBox.isChecked()) {
                            setIsFingerPrintRelate(true);
                        }
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (noticeCheckBox.isChecked()) {
                            setIsFingerPrintRelate(true);
                        }
                        updateFingerPrintRelated(requestFingerPrintFlag);
                        Intent intent = new Intent(FINGER_SETTING_CHANGED);
                        activity.sendBroadcast(intent);
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Treats the fingerprint provider's package as present, installed or not, to mean the device
     * has a fingerprint reader.
     */
    public static boolean isDeviceWithFingerPrint() {
        boolean result;
        try {
            HeartyServiceApp.getDefault().getPackageManager().getApplicationInfo(FINGER_PRINT_AUTHORITY, PackageManager.GET_UNINSTALLED_PACKAGES);
            result = true;
        } catch (Exception e) {
            Log.d(TAG, "isDeviceWithFingerPrint e", e);
            result = false;
        }
        return result;
    }

    /**
     * These provider checks accept only the exact lower-case "true"; a null answer or an exception
     * gives false.
     */
    public static boolean checkSkyEyeId(Context context) {
        boolean result = false;
        try {
            Uri checkedUrl = Uri.parse("content://com.talletia.skyeye_provider/skyeyeId");
            ContentResolver contentResolver = context.getContentResolver();
            String isExist = contentResolver.getType(checkedUrl);
            Log.i(TAG, "checkSkyEyeId==================>skyeye=" + isExist);
            if (isExist != null && isExist.equals("true")) {
                result = true;
            }
        } catch (Exception e) {
            Log.e(TAG, "checkSkyEyeId==================>skyeye= fase" + e);
        }
        return result;
    }

    public static boolean checkUnlockApp(Context context) {
        boolean result = false;
        try {
            Uri checkedUrl = Uri.parse("content://com.talletia.skyeye_provider/unlockApp");
            ContentResolver contentResolver = context.getContentResolver();
            String isExist = contentResolver.getType(checkedUrl);
            Log.d(TAG, "checkUnlockApp==================>skyeye=" + isExist);
            if (isExist != null && isExist.equals("true")) {
                result = true;
            }
        } catch (Exception e) {
            Log.e(TAG, "checkUnlockApp==================>skyeye= fase" + e);
        }
        return result;
    }

    /**
     * Usable only when both the app-unlock switch and an enrolled id report true.
     */
    public static boolean isLockAppSkyEyeCanUse(Context context) {
        return checkUnlockApp(context) && checkSkyEyeId(context);
    }

    public static boolean isPrivacySkyEyeCanUse(Context context) {
        return checkUnlockPrivacy(context) && checkSkyEyeId(context);
    }

    public static boolean checkUnlockPrivacy(Context context) {
        boolean result = false;
        try {
            Uri checkedUrl = Uri.parse("content://com.talletia.skyeye_provider/unlockPrivacy");
            ContentResolver contentResolver = context.getContentResolver();
            String isChecked = contentResolver.getType(checkedUrl);
            Log.d(TAG, "checkUnlockPrivacy==================>skyeye=" + isChecked);
            if (isChecked != null && isChecked.equals("true")) {
                result = true;
            }
        } catch (Exception e) {
            Log.d(TAG, "checkUnlockPrivacy==================>skyeye unlockPrivacy= false" + e);
        }
        return result;
    }

    /**
     * Stores a clone so later changes to the caller's intent do not affect checkHideState. The
     * handling package is always reset, so the next poll resolves it again.
     */
    public static void setOutIntent(Intent intent) {
        if (intent != null) {
            sOutIntent = (Intent) intent.clone();
        } else {
            sOutIntent = null;
        }
        sOutPackage = null;
    }

    /**
     * Collects the distinct non-null "ac" column values from the provider's lookup. A null cursor
     * or any error returns the set gathered so far, which is empty when nothing was read.
     */
    public static HashSet<String> getACHashSet() {
        HashSet<String> acHashSet = new HashSet<String>();
        ContentResolver resolver = HeartyServiceApp.getDefault().getContentResolver();
        Uri uri = Uri.parse("content://com.talletia.heartyservice.privacy.provider/privacy_lookup/ac");
        Cursor cur = null;
        try {
            cur = resolver.query(uri, null, null, null, null);
            Log.d("PrivacyContentProvider", "getACHashSet cur=" + cur);
            if (cur != null && cur.getCount() > 0) {
                while (cur.moveToNext()) {
                    String ac = cur.getString(cur.getColumnIndex("ac"));
                    if (ac != null) {
                        acHashSet.add(ac);
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "getACHashSet Ex=" + e.getMessage());
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return acHashSet;
    }

    /**
     * Each row's "cl" value is RSA-decrypted with the current private key into key bytes, which
     * then decrypt the number column before it is formatted. The private key must already be set
     * by setOldPassword or a restore. An exception ends the loop and returns the numbers decoded
     * so far.
     */
    public static HashSet<String> getPhoneHashSet() {
        HashSet<String> phoneSet = new HashSet<String>();
        ContentResolver resolver = HeartyServiceApp.getDefault().getContentResolver();
        Uri uri = Uri.parse("content://com.talletia.heartyservice.privacy.provider/privacy_lookup/ac");
        Cursor cur = null;
        try {
            cur = resolver.query(uri, null, null, null, null);
            if (cur != null && cur.getCount() > 0) {
                Log.d(TAG, "getPhoneHashSet phone size=" + cur.getCount());
                while (cur.moveToNext()) {
                    String cl = cur.getString(cur.getColumnIndex("cl"));
                    byte[] keyData = PrivacyHelper.decryptStringRSA(cl, PrivacyFacade.getPrivateKey());
                    String phone = cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    if (StringUtils.hasText(phone)) {
                        phoneSet.add(PrivacyHelper.getFormatNumber(PrivacyHelper.decryptString(phone, keyData)));
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "getPhoneHashSet Ex=" + e.getMessage());
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return phoneSet;
    }

    /**
     * The provider reports the id as its getType string, which is parsed as an int. A null or
     * non-numeric answer reaches the caller as a NumberFormatException.
     */
    public static int getMaxHandledCalllogId() {
        ContentResolver resolver = HeartyServiceApp.getDefault().getContentResolver();
        Uri uri = Uri.parse("content://com.talletia.heartyservice.privacy.provider/privacy_lookup/max_callog_id");
        return Integer.parseInt(resolver.getType(uri));
    }

    public static int getMaxHandledSmsId() {
        ContentResolver resolver = HeartyServiceApp.getDefault().getContentResolver();
        Uri uri = Uri.parse("content://com.talletia.heartyservice.privacy.provider/privacy_lookup/max_sms_id");
        return Integer.parseInt(resolver.getType(uri));
    }

    /**
     * These two methods trigger the provider's move into the zone through an update on a command
     * URI. The ContentValues are empty; 1 is only their initial capacity. Moving call logs must
     * run in the service process.
     */
    public static void moveCallog2Space() {
        HeartyServiceApp.checkInServiceProcess();
        ContentResolver resolver = HeartyServiceApp.getDefault().getContentResolver();
        Uri uri = Uri.parse("content://com.talletia.heartyservice.privacy.provider/comm/callog/move_2_space");
        resolver.update(uri, new ContentValues(1), null, null);
    }

    public static void moveSms2Space() {
        ContentResolver resolver = HeartyServiceApp.getDefault().getContentResolver();
        Uri uri = Uri.parse("content://com.talletia.heartyservice.privacy.provider/comm/sms/move_2_space");
        resolver.update(uri, new ContentValues(1), null, null);
    }

    /**
     * Re-wraps a Base64 key string: it decrypts with an AES-256 key generated from a SecureRandom
     * seeded by the old password, then re-encrypts with the key bytes PrivacyHelper derives from
     * that same password, using the same IV. A missing password or any crypto failure returns
     * null.
     */
    public static String updatePrivateKeyStr(String keyStr) {
        String sendKeyStr;
        try {
            // decrypt with the key derived from the old password
            KeyGenerator kgen = KeyGenerator.getInstance("AES");
            kgen.init(256, new SecureRandom(getOldPassword().getBytes("ASCII")));
            SecretKey skeySpec = kgen.generateKey();
            Cipher cip = Cipher.getInstance("AES/CBC/PKCS5Padding");
            IvParameterSpec iv = new IvParameterSpec(PrivacyHelper.IV);
            cip.init(Cipher.DECRYPT_MODE, skeySpec, iv);
            byte[] encodedKey = cip.doFinal(Base64.decode(keyStr, Base64.NO_WRAP));
            // re-encrypt with the key bytes of the old password
            byte[] keyByte = PrivacyHelper.getKeyByte(getOldPassword());
            SecretKeySpec keySpec = new SecretKeySpec(keyByte, "AES");
            Cipher cip2 = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cip2.init(Cipher.ENCRYPT_MODE, keySpec, iv);
            byte[] byteFinal = cip2.doFinal(encodedKey);
            sendKeyStr = Base64.encodeToString(byteFinal, Base64.NO_WRAP);
        } catch (Exception e) {
            Log.w(TAG, "updatePrivateKeyStr Exception", e);
            sendKeyStr = null;
        }
        return sendKeyStr;
    }

    /**
     * Example: raw ids [7] give the selection " =?" with the argument "7"; raw ids [7, 9] give "
     * IN(7,9)" with no arguments. With no raw contacts it returns null. The caller owns, and must
     * close, any cursor returned.
     */
    public static Cursor getContactDatas(String contact_id) {
        List<String> rawContactIdList = getRawContactsIdByContactId(contact_id);
        Cursor cursor;
        if (rawContactIdList.isEmpty()) {
            Log.w(TAG, "rawContactsId=" + contact_id + " find id null...");
            cursor = null;
        } else {
            String condition = " =?";
            String[] value = new String[]{rawContactIdList.get(0)};
            if (rawContactIdList.size() > 1) {
                StringBuilder stringBuilder = new StringBuilder();
                for (String rawContactId : rawContactIdList) {
                    stringBuilder.append(rawContactId).append(",");
                }

                condition = " IN(" + stringBuilder.substring(0, stringBuilder.length() - 1) + ")";
                value = null;
            }
            Log.v(TAG, "getContactDatas : value = " + value + " condition = " + condition);
            cursor = getContactDatasByRawContactId(condition, value);
        }
        return cursor;
    }

    /**
     * Queries the contacts Data table with a fixed projection and the given raw-contact condition.
     * It returns null if the query throws.
     */
    private static Cursor getContactDatasByRawContactId(String condition, String[] value) {
        ContentResolver cr = HeartyServiceApp.getDefault().getContentResolver();
        Cursor cur = null;
        String[] projection = {ContactsContract.Data._ID, ContactsContract.Data.MIMETYPE, ContactsContract.Data.RAW_CONTACT_ID,
                ContactsContract.Data.IS_PRIMARY, ContactsContract.Data.IS_SUPER_PRIMARY, ContactsContract.Data.DATA_VERSION,
                ContactsContract.Data.DATA1, ContactsContract.Data.DATA2, ContactsContract.Data.DATA4,
                ContactsContract.Data.DATA9, ContactsContract.Data.DATA15};
        try {
            cur = cr.query(ContactsContract.Data.CONTENT_URI, projection, ContactsContract.Data.RAW_CONTACT_ID + condition,
                    value, null);
        } catch (Exception e) {
            Log.w(TAG, "getContactDatasByRawContactId Exception", e);
        }
        return cur;
    }

    /**
     * 根据contact id获取对应的raw contact id
     *
     * @param contact_id
     * @return
     */
    public static String getRawContactIdByContactId(String contact_id) {
        // Returns only the first raw contact id, or "" when the id fails isSecuritySqlPara,
        // nothing matches or the query throws.
        ContentResolver cr = HeartyServiceApp.getDefault().getContentResolver();
        Cursor rawContactsIdCur = null;
        String rawContactsId = "";
        if (StandardInterfaceUtils.isSecuritySqlPara(contact_id)) {
            try {
                rawContactsIdCur = cr.query(ContactsContract.RawContacts.CONTENT_URI, null,
                        ContactsContract.RawContacts.CONTACT_ID + " = ?", new String[]{contact_id}, null);
                if (rawContactsIdCur.moveToFirst()) {
                    rawContactsId = rawContactsIdCur.getString(rawContactsIdCur.getColumnIndex(ContactsContract.RawContacts._ID));
                }
            } catch (Exception e) {
                Log.w(TAG, "getRawContactIdByContactId Exception", e);
            } finally {
                if (rawContactsIdCur != null) {
                    rawContactsIdCur.close();
                }
            }
        }
        return rawContactsId;
    }

    /**
     * 根据contact id获取对应所有的raw contact id
     *
     * @param contact_id
     * @return list
     */
    public static List<String> getRawContactsIdByContactId(String contact_id) {
        // Collects every raw contact id for the contact. An error returns the ids read so far, so
        // callers such as getContactDatas see an empty list as no match.
        ContentResolver cr = HeartyServiceApp.getDefault().getContentResolver();
        Cursor rawContactsIdCur = null;
        List<String> rawContactsIdList = new ArrayList<String>();
        try {
            rawContactsIdCur = cr.query(ContactsContract.RawContacts.CONTENT_URI, null,
                    ContactsContract.RawContacts.CONTACT_ID + " = ?", new String[]{contact_id}, null);
            while (rawContactsIdCur.moveToNext()) {
                String rawContactsId = rawContactsIdCur.getString(rawContactsIdCur.getColumnIndex(ContactsContract.RawContacts._ID));
                rawContactsIdList.add(rawContactsId);
            }
        } catch (Exception e) {
            Log.w(TAG, "getRawContactIdByContactId Exception", e);
        } finally {
            if (rawContactsIdCur != null) {
                rawContactsIdCur.close();
            }
        }

        return rawContactsIdList;
    }

    /**
     * Compares the signature of the input with the stored password signature. Empty input is
     * rejected without querying the database.
     */
    public static boolean checkPrivacyPassword(String password) {
        boolean result;
        if (TextUtils.isEmpty(password)) {
            result = false;
        } else {
            String sign = PrivacyHelper.calcSign(password);
            result = sign.equals(getPrivacySQLiteOpenHelper().getPasswordSign());
        }
        return result;
    }

    /**
     * Same signature check as the password check, but against the stored retrieve-question answer.
     */
    public static boolean checkRetrieveAnswer(String answer) {
        boolean result;
        if (TextUtils.isEmpty(answer)) {
            result = false;
        } else {
            String sign = PrivacyHelper.calcSign(answer);
            LogUtil.e(TAG, "checkRetrieveAnswer");
            result = sign.equals(getPrivacySQLiteOpenHelper().getRetrieveAnswerAC());
        }
        return result;
    }

    public static boolean isFileterApp(String pkg) {
        return filterList.contains(pkg);
    }

    /**
     * Throws SecurityException unless this process or its current binder caller holds the
     * management permission. The lock-list mutators and the UI-process update call it first.
     */
    private static void checkCallerIsValidate() {
        HeartyServiceApp.getDefault().enforceCallingOrSelfPermission("android.permission.ZTE_HEARTYSERVICE_MANAGEMENT", "AppLockService");
    }

    /**
     * After the adapter change, APP_COUNT_CHANGED is broadcast only inside this package. The
     * remove variant adds the package name as the "pkg" extra.
     */
    public static void addLockedPackage(String pkgName) {
        checkCallerIsValidate();

        Log.i(TAG, "Robin addLockedPackage pkg = " + pkgName);
        PrivacyModel.getInstance().getAppLockSettingsAdapter().addLockedPackage(pkgName);
        Intent intent = new Intent("zte.intent.action.APP_COUNT_CHANGED");
        intent.setPackage(HeartyServiceApp.getApplication().getPackageName());
        HeartyServiceApp.getDefault().sendBroadcast(intent);
    }

    public static void removeLockedPackage(String pkgName) {
        checkCallerIsValidate();

        PrivacyModel.getInstance().getAppLockSettingsAdapter().removeLockedPackage(pkgName);
        Intent intent = new Intent("zte.intent.action.APP_COUNT_CHANGED");
        intent.setPackage(HeartyServiceApp.getApplication().getPackageName());
        intent.putExtra("pkg", pkgName);
        HeartyServiceApp.getDefault().sendBroadcast(intent);
    }

    /**
     * Lets the app-lock process ask the service process to push framework parameters, since
     * updatePrivacyLockParamToFrame acts only in the service process.
     */
    public static void updateToFrameByUIProcess(){
        checkCallerIsValidate();

        Intent intent = new Intent("zte.intent.action.APP_LOCK_UPDATE_TO_FRAME_BY_UI_PROCESS");
        intent.setPackage(HeartyServiceApp.getApplication().getPackageName());
        HeartyServiceApp.getDefault().sendBroadcast(intent);
    }

    /**
     * A count of zero clears the unlocked list and the screen times, then pauses the watchdog. A
     * positive count resumes it on the framework strategy, or when the watchdog is missing or
     * paused. A debounced framework update follows either way.
     */
    public static void handleAppLockCountChanged(){
        int count = PrivacyModel.getInstance().getAppLockSettingsAdapter().initLockedPackages().size();
        if(count == 0){
            clearAllUnlockedPackages();
            PrivacyModel.getInstance().clearLastLockAndUnlockScreenTime();
            pauseAppLockWatchDog();
        }else if(count>0){
            if((ZTEPrivacyManagerUtils.getSecurityExtentionVersion() >= 4) || (appLockWatchDog == null || appLockWatchDog.isPause())){
                resumeAppLockWatchDog();
            }
        }

        updatePrivacyLockParamToFrame("handleAppLockCountChanged");
    }

    /**
     * Also drops the package from the unlocked list; each of the two steps schedules its own
     * debounced update.
     */
    public static void handleAppLockCountChanged(String packageName){
        handleAppLockCountChanged();
        if(StringUtils.hasText(packageName)){
            removeLockedApp(packageName);
        }
    }

    public static void clearAllLockedPackages() {
        checkCallerIsValidate();

        PrivacyModel.getInstance().getAppLockSettingsAdapter().clearAllLockedPackages();
    }

    public static List<String> getAllLockedPackages() {
        return PrivacyModel.getInstance().getAppLockSettingsAdapter().getAllLockedPackages();
    }

    /**
     * A null package is reported as not locked without asking the adapter.
     */
    public static boolean isPackageLocked(String pkgName) {
        return (pkgName != null ? PrivacyModel.getInstance().getAppLockSettingsAdapter().isPackageLocked(pkgName) : false);
    }

    public static void handleActivitySwitched(boolean mustShow){

        long startTime = System.currentTimeMillis();
        Log.d("BroadcastDispatcher","handleActivitySwitched startTime=" + startTime);
        PrivacyModel.getInstance().handleActivitySwitched(mustShow);
        long endTime = System.currentTimeMillis();
        Log.d("BroadcastDispatcher","handleActivitySwitched endTime=" + endTime + " taps=" + (endTime - startTime));
    }

    public static void handleWhileScreenOff(){
        Log.d(TAG_APP_LOCK, "handleWhileScreenOff...");

        if (ZTEPrivacyManagerUtils.getSecurityExtentionVersion() < 4){
            hideAppLockVerify("hide screen off");
        }else if(appUnlockActivity != null){
            Log.d(TAG_APP_LOCK, "release finger and cancel faceVerify while screen off!");
            appUnlockActivity.handleWhileScreenOff();
        }
    }

    /**
     * Returns true when unlocked apps should be forgotten. Modes 2, 3 and 4 wait 3, 5 and 10
     * minutes; any other mode returns true. Example: lock at 10:00:00 and unlock at 10:04:00 give
     * 240,000 ms, so mode 2 (limit 180,000) returns true and mode 3 returns false. An unlock that
     * is not after the lock returns false in modes 2 to 4.
     */
    protected static boolean checkLockStrategy() {
        PrivacyModel privacyModel = PrivacyModel.getInstance();
        int strategy = privacyModel.getAppLockModel();
        Log.d(TAG_APP_LOCK, "checkLockStrategy strategy = " + strategy);

        long lastLockTime = privacyModel.getLastLockScreenTime();
        long lastUnlockTime = privacyModel.getLastUnlockScreenTime();
        boolean isSorted = lastUnlockTime > lastLockTime ? true : false;
        long tap = lastUnlockTime - lastLockTime;
        boolean result = true;
        switch (strategy) {
            case 2:
                //延时3分钟
                if (isSorted && tap > 3 * 60 * 1000L) {
                    result = true;
                } else {
                    result = false;
                }
                break;
            case 3:
                //延时5分钟
                if (isSorted && tap > 5 * 60 * 1000L) {
                    result = true;
                } else {
                    result = false;
                }
                break;
            case 4:
                //延时10分钟
                if (isSorted && tap > 10 * 60 * 1000L) {
                    result = true;
                } else {
                    result = false;
                }
                break;
        }
        return result;
    }

    /**
     * Handles one screen-on or user-present event per lock. needGoUnLockLogical passes once, and
     * recording the unlock time closes it, so a second event for the same unlock is logged and
     * skipped. Below version 4 it also requires the keyguard to be gone. Other actions are
     * ignored.
     */
    public static synchronized void handleWhileScreenOn(String action) {
        Log.d(TAG_APP_LOCK, "handleWhileScreenOn..." + action);
        if (Intent.ACTION_SCREEN_ON.equals(action) || Intent.ACTION_USER_PRESENT.equals(action)) {
            if (ZTEPrivacyManagerUtils.getSecurityExtentionVersion() < 4) {
                if(needGoUnLockLogical() && !isScreenLocked()){
                    PrivacyModel.getInstance().updateLastUnlockScreenTime(System.currentTimeMillis());
                    if (checkLockStrategy()) {
                        Log.w(TAG_APP_LOCK, "Strategy is polling, clear unlock apps...");
                        clearAllUnlockedPackages();
                    }
                }else{
                    Log.d(TAG_APP_LOCK, "Strategy is polling, this time lock has handled!");
                }
            } else {
                // On the framework strategy, SCREEN_ON while the keyguard is still up is skipped,
                // so the work waits for USER_PRESENT.
                if (Intent.ACTION_SCREEN_ON.equals(action) && isScreenLocked()){
                    Log.d(TAG_APP_LOCK, "ACTION_SCREEN_ON and unlock screen!");
                }else{
                    if (Intent.ACTION_SCREEN_ON.equals(action)) {
                        // Also skips SCREEN_ON when the model's screen state records a locked
                        // screen with state 0.
                        boolean cond = PrivacyModel.ScreenState.instance().getScreenLocked() == 1;
                        Log.d(TAG_APP_LOCK, "handleWhileScreenOn: 0 cond = " + cond);
                        cond &= (PrivacyModel.ScreenState.instance().getScreenState() == 0);
                        Log.d(TAG_APP_LOCK, "handleWhileScreenOn: 1 cond = " + cond);
                        if (cond){
                            Log.d(TAG_APP_LOCK, "handleWhileScreenOn: ACTION_SCREEN_ON and unlock screen from screen off to screen on");
                            return;
                        }
                    }
                    // A USER_PRESENT that arrives while the screen is already off is ignored.
                    if (Intent.ACTION_USER_PRESENT.equals(action) && !isScreenON()) {
                        Log.d(TAG_APP_LOCK, "ACTION_USER_PRESENT and screen is off!");
                        return;
                    }
                    if(needGoUnLockLogical()){
                        PrivacyModel.getInstance().updateLastUnlockScreenTime(System.currentTimeMillis());
                        Log.d(TAG_APP_LOCK, "ACTION_USER_PRESENT and screen on");
                        PrivacyModel.getInstance().getAppLockStrategy().clearMode0Patch();
                        if (checkLockStrategy()) {
                            Log.w(TAG_APP_LOCK, "clear unlock apps...");
                            clearAllUnlockedPackages();
                            if(PortFunction.isAppLockByFrameWork()){
                                PrivacyModel.getInstance().clearLastLockAndUnlockScreenTime();
                            }
                        }
                        // After the strategy check, at most one follow-up runs: hide a stale
                        // verify screen (app strategy only), unlock the app reached through a
                        // fingerprint, leave it to the activity-event service, or re-run the
                        // switch check with mustShow true.
                        if(PrivacyModel.getInstance().needHideLockWhileScreen() && !PortFunction.isAppLockByFrameWork()){
                            Log.w(TAG_APP_LOCK, "Activity has died, kill myself app lock activity!");
                            hideAppLockVerify("");
                        }else if(PrivacyModel.getInstance().isHandleFinger2App()){
                            addUnlockedPackage(PrivacyModel.getInstance().getFinger2App());
                            Log.w(TAG_APP_LOCK, "isHandleFinger2App, do nothing!");
                        }else if(!PortFunction.isAppLockByFrameWork() && AppSwitchEventsDispatcher.isCanGetActivityEventService()){
                            Log.w(TAG_APP_LOCK, "isAppSwitchEventsDispatcher, do nothing!");
                        }else {
                            handleActivitySwitched(true);
                        }
                    }else {
                        Log.d(TAG_APP_LOCK, "This time lock has handled!");
                    }
                }
            }
        } else {
            Log.w(TAG_APP_LOCK, "Other action, do nothing!");
        }
    }

    /**
     * True while the last lock is newer than the last recorded unlock, meaning this lock has not
     * yet been handled.
     */
    private static boolean needGoUnLockLogical() {
        return PrivacyModel.getInstance().getLastUnlockScreenTime() < PrivacyModel.getInstance().getLastLockScreenTime();
    }

    public static void checkAppLockStatus(String packageName, String activity) {
        PrivacyModel.getInstance().getAppLockStrategy().checkAppLockStatus(packageName, activity, false);
    }

    /**
     * The package extra is only logged; the switch check itself reads the current state through
     * PrivacyModel.
     */
    public static void handleAppAppChangeFromFramework(Intent intent){
        String packageName = intent.getStringExtra("zte.intent.extra.package");
        Log.d(TAG_APP_LOCK, "handleAppAppChangeFromFramework, switch packageName = " + packageName);
        handleActivitySwitched(false);
    }

    /**
     * Starts the internal add-contact action with the numbers and contact ids as extras under
     * NUMBERS_ARRAY and CONTACTS_ID.
     */
    public static void importPrivacyNumbers(Activity activity, ArrayList<String> list, String[] contactsId) {
        Intent intent = new Intent(ADD_PRIVACY_CONTACT_INTERNAL);
        intent.putExtra(NUMBERS_ARRAY, list);
        intent.putExtra(CONTACTS_ID, contactsId);
        StandardInterfaceUtils.startActivitySafe(activity, intent);
    }

    /**
     * Converts the number to its lookup form and asks the database whether it is stored.
     */
    public static boolean isPrivacyContact(String number) {
        String ac = PrivacyHelper.convertNumberToAC(number);
        boolean exists = getPrivacySQLiteOpenHelper().isPhoneNumberExist(ac);
        Log.d(TAG, "isPrivacyContact, ac=" + ac + " result=" + exists);
        return exists;
    }

    public static boolean canBindWithFingerPrint(){
        return PrivacyModel.getInstance().getDeviceWithFingerPrint();
    }

    /**
     * True only when fingers are enrolled and the device has a fingerprint reader. hasFingers is
     * queried twice, once for the log and once for the result.
     */
    public static boolean needTipFingerPrint(){
        Log.d(TAG, " finger Enable = " + hasFingers());
        boolean tipFingerPrint = hasFingers() && PrivacyModel.getInstance().getDeviceWithFingerPrint();
        return tipFingerPrint;
    }

    public static void doAppLockVerify(String packageName) {
        Log.d(TAG_APP_LOCK, "doAppLockVerify::packageName is: " + packageName + " appLockPackageName=" + PrivacyModel.getInstance().getAppLockPackageName());
        startMaskActivity(packageName);
    }

    /**
     * NEW_TASK is needed because the activity is started from the application context; the locked
     * package travels as the "packageName" extra.
     */
    private static synchronized void startMaskActivity(String packageName) {
        Intent intent = new Intent(HeartyServiceApp.getContext(), AppUnlockActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("packageName", packageName);
        HeartyServiceApp.getContext().startActivity(intent);
    }

    /**
     * Dismisses and finishes the tracked unlock activity and clears the reference, then lets the
     * model finish its own app-lock activity.
     */
    public static synchronized void hideAppLockVerify(String packageName) {
        Log.d(TAG_APP_LOCK, "Robin hideAppLockVerify::packageName is: " + packageName);
        if (appUnlockActivity != null) {
            Log.d(TAG_APP_LOCK, "Robin finish appUnlockActivity=" + appUnlockActivity.hashCode() + ", invoke dismissDialog");
            appUnlockActivity.dismissDialog();
            appUnlockActivity.finish();
            appUnlockActivity = null;
        }

        PrivacyModel.getInstance().finishAppLockActivity();
    }

    /**
     * Always returns null.
     */
    public static String getUnlockedPkgTime(String pkg) {
        return null;
    }

    /**
     * Empty names and duplicates are not added, but a direct framework update is posted every
     * time.
     */
    public static void addUnlockedPackage(String pkg) {
        Log.d(TAG_APP_LOCK, "addUnlockedPackage mUnLockedPackages=" + PrivacyModel.getInstance().getAppLockModel() + "     mUnLockedPackages = " + mUnLockedPackages.toString());
        if (StringUtils.hasText(pkg) && !mUnLockedPackages.contains(pkg)) {
            mUnLockedPackages.add(pkg);
        }
        updatePrivacyLockParamToFrame("addUnlockedPackage_update_direct");
    }

    public static void clearAllUnlockedPackages() {
        mUnLockedPackages.clear();
        updatePrivacyLockParamToFrame("clearAllUnlockedPackages_update_direct");
    }

    /**
     * True unless the package is in the unlocked list; mode 0 always returns true, so that mode
     * locks every time.
     */
    public static boolean needLockedApp(String packageName) {
        int mode = PrivacyModel.getInstance().getAppLockModel();
        Log.d(TAG_APP_LOCK, "needLockedApp mUnLockedPackages=" + mUnLockedPackages + " mode=" + mode);
        return !mUnLockedPackages.contains(packageName) || PrivacyModel.getInstance().getAppLockModel() == 0;
    }

    /**
     * Reports whether the package is currently in the unlocked list.
     */
    public static boolean hasLockedApp(String packageName) {
        return mUnLockedPackages.contains(packageName);
    }

    /**
     * Removes the package from the unlocked list and returns whether it was present; a direct
     * framework update is posted either way.
     */
    public static boolean removeLockedApp(String packageName) {
        boolean result = mUnLockedPackages.remove(packageName);
        updatePrivacyLockParamToFrame("removeLockedApp_update_direct");
        return result;
    }

    public static String[] getCallogModeName() {
        return PrivacyHelper.CALL_LOG_MODE_NAME;
    }

    /**
     * Each observer is registered only when both the read and the write permission for its store
     * are granted, and its handled-id marker is refreshed at the same time.
     */
    public static void initSmsCallogWhileStartHS() {
        Context context = HeartyServiceApp.getApplication();
        if(context.checkSelfPermission("android.permission.WRITE_CALL_LOG") == PackageManager.PERMISSION_GRANTED &&
                context.checkSelfPermission("android.permission.READ_CALL_LOG") == PackageManager.PERMISSION_GRANTED){
            registerCallLogContentObserver();
            PrivacyHelper.updateMaxHandledCallId();
        }

        if(context.checkSelfPermission("android.permission.WRITE_SMS") == PackageManager.PERMISSION_GRANTED
                && context.checkSelfPermission("android.permission.READ_SMS") == PackageManager.PERMISSION_GRANTED){
            registerSmsContentObserver();
            PrivacyHelper.updateMaxHandledSmsId();
        }
    }

    /**
     * The register methods are idempotent: an existing observer is reused, and unregistering
     * clears the field so a later register creates a new one.
     */
    public static void registerSmsContentObserver() {
        Log.i(TAG, "registerSmsContentObserver____mSmsContentObserver=" + mSmsContentObserver);
        if (mSmsContentObserver == null) {
            mSmsContentObserver = new SmsContentObserver(mObserverHandler);
            HeartyServiceApp.getDefault().getContentResolver().registerContentObserver(
                    Telephony.Sms.CONTENT_URI, true, mSmsContentObserver);
        }
    }

    public static void registerCallLogContentObserver() {
        Log.i(TAG, "registerCallLogContentObserver____mCallLogContentObserver=" + mCallLogContentObserver);
        if (mCallLogContentObserver == null) {
            mCallLogContentObserver = new CallLogContentObserver(mObserverHandler);
            HeartyServiceApp.getDefault().getContentResolver().registerContentObserver(
                    CallLog.Calls.CONTENT_URI, true, mCallLogContentObserver);
        }
    }

    public static void unRegisterCallLogContentObserver(){
        if (mCallLogContentObserver != null) {
            HeartyServiceApp.getDefault().getContentResolver().unregisterContentObserver(mCallLogContentObserver);
            mCallLogContentObserver = null;
        }
    }

    public static void unRegisterSmsContentObserver(){
        if (mSmsContentObserver != null) {
            HeartyServiceApp.getDefault().getContentResolver().unregisterContentObserver(mSmsContentObserver);
            mSmsContentObserver = null;
        }
    }

    public static boolean isScreenON(){
        PowerManager pm = (PowerManager) HeartyServiceApp.getContext().getSystemService(Context.POWER_SERVICE);
        boolean isScreenOn = pm.isScreenOn();
        return isScreenOn;
    }

    /**
     * Before Q it uses inKeyguardRestrictedInputMode, and from Q onwards isKeyguardLocked.
     */
    public static boolean isScreenLocked() {
        KeyguardManager mKeyguardManager  = (KeyguardManager)HeartyServiceApp.getContext().getSystemService(Context.KEYGUARD_SERVICE);
        boolean result;
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q){
           result = mKeyguardManager.inKeyguardRestrictedInputMode();
        }else{
           result = mKeyguardManager.isKeyguardLocked();
        }
        return result;
    }

    public static OnLoadCardViewInfo getOnLoadCardViewInfo(){
        return PrivacyModel.getInstance();
    }

    /**
     * Hides the input method used by the app lock, then starts the home screen in a new task;
     * failures are only printed.
     */
    public static void backToHome() {
        AppUtils.hideInputMethodAppLockUse();
        try {
            Intent mHomeIntent = new Intent(Intent.ACTION_MAIN, null);
            mHomeIntent.addCategory(Intent.CATEGORY_HOME);
            mHomeIntent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED|Intent.FLAG_ACTIVITY_NEW_TASK);
            HeartyServiceApp.getDefault().startActivity(mHomeIntent);
        }catch (ActivityNotFoundException e){
            e.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Example: "/sdcard/Backup/privacy/a.jpg" lower-cases to contain "backup/privacy", so the
     * result is true.
     */
    public static boolean isFileterFiles(String filePath){
        boolean result = false;
        for(String filter:filterFiles){
            if(filePath.toLowerCase().contains(filter.toLowerCase())){
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Reads the cursor's current row: the caller must have moved to a row. Types "livephoto", "3d"
     * and "fyuse3d", or anything containing "blur", match in any case; "Portrait_Blur" therefore
     * counts.
     */
    public static boolean is3dOrLivePhoto(Cursor cursor){
        boolean result = false;
        if(cursor != null && cursor.getCount() > 0) {
            int imageTypeIndex = cursor.getColumnIndex("image_type");
            if(imageTypeIndex > 0) {
                String imageType = cursor.getString(imageTypeIndex);
                if (StringUtils.hasText(imageType) && ("livephoto".equals(imageType.toLowerCase()) || "3d".equals(imageType.toLowerCase())
                            || imageType.toLowerCase().contains("blur") || "fyuse3D".toLowerCase().equals(imageType.toLowerCase()))) {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * Looks the path up in the external MediaStore files table and tests the first matching row.
     * No match, or a null cursor, gives false.
     */
    public static boolean is3dOrLivePhoto(String filePath){
        boolean result = false;
        String where = MediaStore.MediaColumns.DATA + "=?";
        Cursor cursor = HeartyServiceApp.getDefault().getContentResolver().query(MediaStore.Files.getContentUri("external"),
                null, where, new String[]{filePath}, null);
        if(cursor == null){
            Log.d(TAG_PRIVACY_TAG,"not 3d or live photo!");
        }else if(cursor.getCount() == 0){
            Log.d(TAG_PRIVACY_TAG,"not 3d or live photo!");
            cursor.close();
        }else{
            cursor.moveToNext();
            result = is3dOrLivePhoto(cursor);
            Log.v(TAG_PRIVACY_TAG,"filePath=" + filePath + " is3dOrLivePhoto=" + result);
            cursor.close();
        }
        return result;
    }

    public static boolean is3dOrLivePhoto(Uri fileUri){
        boolean result = false;
        Cursor cursor = HeartyServiceApp.getDefault().getContentResolver().query(fileUri, null, null, null, null);
        if (cursor == null) {
            Log.d(TAG_PRIVACY_TAG,"not 3d or live photo!");
        } else if (cursor.getCount() == 0) {
            Log.d(TAG_PRIVACY_TAG,"not 3d or live photo!");
            cursor.close();
        } else {
            cursor.moveToNext();
            result = is3dOrLivePhoto(cursor);
            Log.v(TAG_PRIVACY_TAG,"fileUri=" + fileUri + " is3dOrLivePhoto=" + result);
            cursor.close();
        }
        return result;
    }

    /**
     * Finds this process by pid and uid and reports whether it is at foreground importance. If the
     * process is not listed, it returns true.
     */
    public static boolean isForegroundActivity(){
        ActivityManager am = HeartyServiceApp.getActivityManager();
        // Return a list of the running app processes
        List<ActivityManager.RunningAppProcessInfo> rps = am.getRunningAppProcesses();
        if (rps != null) {
            int myPid = android.os.Process.myPid();
            int myUid = android.os.Process.myUid();
            for (ActivityManager.RunningAppProcessInfo info : rps) {
                if (info.pid == myPid && info.uid == myUid) {
                    Log.d(TAG_APP_LOCK, "I'm info.importance="+info.importance);
                    boolean result = info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND ? true : false;
                    return result;
                }
            }
        }
        return true;
    }

    /**
     * The app-lock master switch, read from settings with a default of true.
     */
    public static boolean isEnableAppLock(){
        boolean reslut = SettingUtils.getBooleanSetting(HeartyServiceApp.getApplication().getString(R.string.all_lock_enable), true);
        Log.d(TAG_APP_LOCK, "isEnableAppLock....reslut=" + reslut);
        return reslut;
    }

    public static void modifyAppLockStatus(boolean status) {
        Log.d(TAG_APP_LOCK, "modifyAppLockStatus....status=" + status);
        SettingUtils.putBooleanSetting(HeartyServiceApp.getApplication().getString(R.string.all_lock_enable),status);
    }

    /**
     * Broadcasts within this package that the privacy password has been set; isUpdate tells
     * receivers whether it was a change.
     */
    public static void notifyBackProgress(boolean isUpdate) {
        Intent passSetted = new Intent(PREF_PRIVACY_PASSWORD_SETTING_OK);
        passSetted.putExtra("isUpdate", isUpdate);
        passSetted.setPackage(HeartyServiceApp.getDefault().getPackageName());
        HeartyServiceApp.getDefault().sendBroadcast(passSetted);
    }

    public static boolean getIsFingerPrintRelate() {
        return HeartyServiceApp.getDefault().getSharedPreferences("settings", Context.MODE_PRIVATE).getBoolean(PREF_FP_RELATE, false);
    }

    /**
     * The fingerprint-relate flag and the backup times use commit, so they are written
     * synchronously.
     */
    public static void setIsFingerPrintRelate(boolean isFPRelate) {
        SharedPreferences prefs = HeartyServiceApp.getDefault().getSharedPreferences("settings", Context.MODE_PRIVATE);
        prefs.edit().putBoolean(PREF_FP_RELATE, isFPRelate).commit();
    }

    public static long getLastBackupTime(){
        return HeartyServiceApp.getDefault().getSharedPreferences("settings", Context.MODE_PRIVATE)
                .getLong(PREF_BACKUP_LAST_TIME, -1);
    }

    public static void setLastBackupTime(long time) {
        SharedPreferences prefs = HeartyServiceApp.getDefault().getSharedPreferences("settings", Context.MODE_PRIVATE);
        prefs.edit().putLong(PREF_BACKUP_LAST_TIME, time).commit();
    }

    public static long getNextBackupTime(){
        return HeartyServiceApp.getDefault().getSharedPreferences("settings", Context.MODE_PRIVATE)
                .getLong(PREF_BACKUP_NEXT_TIME, -1);
    }

    public static void setNextBackupTime(long time) {
        SharedPreferences prefs = HeartyServiceApp.getDefault().getSharedPreferences("settings", Context.MODE_PRIVATE);
        prefs.edit().putLong(PREF_BACKUP_NEXT_TIME, time).commit();
    }

    public static boolean isEnableBackupNotification(){
        return HeartyServiceApp.getDefault().getSharedPreferences(PrivacyFacade.PRIVACY_SP_FILE, Context.MODE_PRIVATE)
                .getBoolean(PREF_PRIVACY_BACKUP_NOTIFICATION_ENABLE, true);
    }


    /**
     * Returns DEFAULT_ENCRY_STATUS (0) until a status has been stored.
     */
    public static int getEncryStatus(){
        return HeartyServiceApp.getDefault().getSharedPreferences(PrivacyFacade.PRIVACY_SP_FILE, Context.MODE_PRIVATE)
                .getInt(PREF_ENCRY_STATUS, PrivacyFacade.DEFAULT_ENCRY_STATUS);
    }

    public static void setEncryStatus(int status){
        SharedPreferences prefs = HeartyServiceApp.getDefault().getSharedPreferences(PrivacyFacade.PRIVACY_SP_FILE, Context.MODE_PRIVATE);
        prefs.edit().putInt(PREF_ENCRY_STATUS, status).apply();
    }

    public static boolean isEnableChipEncrypt(){
        return HeartyServiceApp.getDefault().getSharedPreferences(PrivacyFacade.PRIVACY_SP_FILE, Context.MODE_MULTI_PROCESS)
                .getBoolean(PREF_PRIVACY_CHIP_ENCRYPT_ENABLE, false);
    }

    public static void setHTSIsRestored(boolean status){
        SharedPreferences prefs = HeartyServiceApp.getDefault().getSharedPreferences("settings", Context.MODE_PRIVATE);
        prefs.edit().putBoolean(PREF_HTS_IS_RESTORED, status).apply();
    }

    public static boolean getHTSIsRestored(){
        return HeartyServiceApp.getDefault().getSharedPreferences("settings", Context.MODE_PRIVATE)
                .getBoolean(PREF_HTS_IS_RESTORED, false);
    }

    /**
     * On a new thread, gathers the DES-encrypted password, the retrieve question, answer and key,
     * both RSA keys as strings and the key type, then writes them to privacy_zone_password.xml.
     */
    public static void backupPrivacyPassword(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                PrivacySQLiteOpenHelper mPrivacySQLiteOpenHelper = PrivacyFacade.getPrivacySQLiteOpenHelper();
                HashMap<String,String> hashMap = new HashMap<>();

                String privacyPassword  = DesUtils.encrypt(PrivacyFacade.getOldPassword());
                String privacyRetrieveQuestion = mPrivacySQLiteOpenHelper.getRetrieveQuestion();
                String privacyRetrieveQuestionAc = mPrivacySQLiteOpenHelper.getRetrieveAnswerAC();
                String privacyRetrieveKey = mPrivacySQLiteOpenHelper.getRetrievePrivacyKey();

                PublicKey publicKey = mPrivacySQLiteOpenHelper.getPublicKey();
                String publicKeyStr = PrivacyHelper.writeKey2Str(publicKey, false);
                hashMap.put(PUBLIC_KEY_STR, publicKeyStr);

                PrivateKey privateKey = mPrivacySQLiteOpenHelper.getPrivateKey();
                String privateKeyStr = PrivacyHelper.writeKey2Str(privateKey,true);
                hashMap.put(PRIVACY_KEY_STR, privateKeyStr);

                String oldPasswordTypeStr = String.valueOf(mPrivacySQLiteOpenHelper.getKeyType());
                hashMap.put(PRIVACY_PASSWORD_TYPE, oldPasswordTypeStr);

                hashMap.put(PRIVACY_PASSWORD,privacyPassword);
                hashMap.put(PRIVACY_RETROEVE_QUESTION,privacyRetrieveQuestion);
                hashMap.put(PRIVACY_RETROEVE_QUESTION_AC,privacyRetrieveQuestionAc);
                hashMap.put(PRIVACY_RETROEVE_PRIVACY_KEY,privacyRetrieveKey);

                boolean result = backupPrivacyPassword(hashMap);
                Log.d(TAG,"set password, backupPrivacyPassword is " + result);
            }
        }).start();
    }

    /**
     * Writes the map to the named file in the backup directory; any exception returns false.
     */
    public static boolean backupPrivacyPassword(HashMap<String,String> hashMap){
        boolean result;
        try {
            File file = new File(RestoreDataModel.getInstance().getBackupDir(),
                    "privacy_zone_password.xml");
            RestoreDataModel.getInstance().backupData(file,hashMap);
            result = true;
        }catch (Exception e){
            Log.d(TAG,"err = ",e);
            result = false;
        }
        return result;
    }

    /**
     * Keeps the plaintext password in memory and syncs a DES-encrypted copy to the provider, like
     * the app-lock branch of setOldPassword, but without checking the process type.
     */
    public static void setPasswordByRestore(String password){
        PrivacyFacade.password = password;
        Uri uri = Uri.parse("content://com.talletia.heartyservice.privacy.provider/privacy/pass_sync");
        ContentValues values = new ContentValues();
        values.put("pwd", DesUtils.encrypt(password));
        int sync = HeartyServiceApp.getDefault().getContentResolver().update(uri, values, null, null);
        Log.d(TAG, "setPasswordByRestore sync=" + sync);
    }

    /**
     * Restores from privacy_zone_password.xml. Order matters: the password goes to memory and to
     * the fingerprint verifier, then the key pair is saved and reloaded, marked as existing, and
     * the retrieve info is saved. The moved tag is set last so migration cannot overwrite the
     * restored values. A missing file or map, or a missing key type, gives false.
     */
    public static boolean restorePrivacyPassword(){
        boolean result;
        try {
            String parent = RestoreDataModel.getInstance().getRestoreDir();
            File privacy_password_file = new File(parent, "privacy_zone_password.xml");
            Log.d(TAG,"privacy_password_file="+privacy_password_file.exists());
            if(privacy_password_file.exists()){
                HashMap<String,String> hashMap = RestoreDataModel.getInstance().readXmlAttr(privacy_password_file);
                if(hashMap != null) {
                    String password = hashMap.get(PRIVACY_PASSWORD);
                    String question = hashMap.get(PRIVACY_RETROEVE_QUESTION);
                    String questionAc = hashMap.get(PRIVACY_RETROEVE_QUESTION_AC);
                    String retrievePrivateKey = hashMap.get(PRIVACY_RETROEVE_PRIVACY_KEY);

                    String publicKeyStr = hashMap.get(PUBLIC_KEY_STR);
                    String privateKeyStr = hashMap.get(PRIVACY_KEY_STR);
                    int oldPasswordType = Integer.parseInt(hashMap.get(PRIVACY_PASSWORD_TYPE));
                    Log.d(TAG, "restore password info, passwordType=" + oldPasswordType);
                    setPasswordByRestore(DesUtils.decrypt(password));
                    PrivacyHelper.setFingerPrintVerifyPassword(DesUtils.decrypt(password));

                    getPrivacySQLiteOpenHelper().saveRSAKeyPair(publicKeyStr, privateKeyStr, oldPasswordType);
                    setPublicKey(getPrivacySQLiteOpenHelper().getPublicKey());
                    setOldPasswordType(oldPasswordType);
                    setPrivateKey(getPrivacySQLiteOpenHelper().getPrivateKey());
                    getPrivacySQLiteOpenHelper().setRSAKeyPairExist(true);
                    boolean saved = getPrivacySQLiteOpenHelper().saveRetrieveInfoByResotre(question, questionAc, retrievePrivateKey);
                    Log.d(TAG, "saveRetrieveInfoByResotre, result = " + saved);
                    setDataMovedTag(true);
                    result = true;
                }else {
                    result = false;
                }
            }else {
                result = false;
            }
        }catch (Exception e){
            Log.d(TAG,"err = ",e);
            result = false;
        }
        return result;
    }

    /**
     * On a new thread, writes the locked packages, lock mode, master switch and ad flag to
     * app_lock_switch.xml, but only when at least one package is locked.
     */
    public static void backupApplockSwitch(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                HashMap<String,String> hashMap = new HashMap<>();
                List<String> allLockedPackages = PrivacyModel.getInstance().getAppLockSettingsAdapter().initLockedPackages();
                if(allLockedPackages != null && allLockedPackages.size() != 0){
                    String packageList = PrivacyHelper.strList2String(allLockedPackages);
                    hashMap.put(APP_LOCK_PACKAGE_LIST,packageList);

                    String appLockModel = String.valueOf(PrivacyModel.getInstance().getAppLockModel());
                    hashMap.put(APP_LOCK_MODEL,appLockModel);

                    String appLockSwitch = String.valueOf(SettingUtils.getBooleanSetting(HeartyServiceApp.getDefault().getString(R.string.all_lock_enable), true));
                    hashMap.put(APP_LOCK_SWITCH,appLockSwitch);

                    String appLockWifiSwitch = String.valueOf(HeartyServiceApp.getDefault().getSharedPreferences("settings"
                            , Context.MODE_PRIVATE).getBoolean(PREF_APPLOCK_AD_ENABLE, true));//applock
                    hashMap.put(APP_LOCK_WIFI_SWITCH,appLockWifiSwitch);

                    boolean result = backupApplockSwitch(hashMap);
                    Log.d(TAG,"backupApplockSwitch is " + result);
                }
            }
        }).start();
    }

    public static boolean backupApplockSwitch(HashMap<String,String> hashMap){
        boolean result;
        try {
            File file = new File(RestoreDataModel.getInstance().getBackupDir(), "app_lock_switch.xml");
            RestoreDataModel.getInstance().backupData(file,hashMap);
            result = true;
        }catch (Exception e){
            Log.d(TAG,"err = ",e);
            result = false;
        }
        return result;
    }

    /**
     * A missing file counts as success with nothing to do. Locked packages are split on ';' and
     * re-locked only if they are in the local app list, and each is removed from that list as it
     * is added. The mode is capped at 2, the switches are restored, and initAppLock runs with the
     * one-time clear re-armed.
     */
    public static boolean restoreAppLockSwitch(){
        boolean result;
        try {
            String parent = RestoreDataModel.getInstance().getRestoreDir();
            File app_lock_file = new File(parent, "app_lock_switch.xml");
            if(app_lock_file.exists()){
                HashMap<String,String> hashMap = RestoreDataModel.getInstance().readXmlAttr(app_lock_file);
                if(hashMap == null){
                    return false;
                }

                String appLockPkgListStr = hashMap.get(APP_LOCK_PACKAGE_LIST);
                String appLockModel = hashMap.get(APP_LOCK_MODEL);
                String appLockSwitch = hashMap.get(APP_LOCK_SWITCH);
                String appLockWifiSwitch = hashMap.get(APP_LOCK_WIFI_SWITCH);//applock
                Log.d(TAG, appLockPkgListStr + " " + appLockModel + " " + appLockSwitch + " " + appLockWifiSwitch);

                List<String> appLockPkgList = Arrays.asList(appLockPkgListStr.split(";"));
                List<String> appUnlockPkgList = PrivacyModel.getInstance().getLocalUnlockAppList();
                for(String pkgName:appLockPkgList){
                    if(!appUnlockPkgList.isEmpty() && appUnlockPkgList.contains(pkgName)){
                        Log.d(TAG,"add pkgName = " + pkgName);
                        appUnlockPkgList.remove(pkgName);
                        PrivacyModel.getInstance().getAppLockSettingsAdapter().addLockedPackage(pkgName);
                    }
                }
                handleRestoreAppLockDone();

                int model = Integer.parseInt(appLockModel);
                SettingUtils.putIntSetting(HeartyServiceApp.getContext(),
                        HeartyServiceApp.getContext().getString(R.string.all_lock_strategy_key),
                        model <= 2 ? model : 2);
                SettingUtils.putBooleanSetting(HeartyServiceApp.getContext()
                        ,HeartyServiceApp.getContext().getString(R.string.all_lock_enable)
                        ,Boolean.valueOf(appLockSwitch));
                SharedPreferences prefs = HeartyServiceApp.getContext().getSharedPreferences("settings", Context.MODE_PRIVATE);
                SettingUtils.putBooleanSetting(prefs, PREF_APPLOCK_AD_ENABLE, Boolean.valueOf(appLockWifiSwitch));//applock

                sHasClearPrivacyLockParamToFrame = false;
                initAppLock();
                result = true;
            }else {
                result = true;
            }
        }catch (Exception e){
            Log.d(TAG,"err = ",e);
            result = false;
        }
        return result;
    }

    /**
     * Writes the full app-lock state as one JSON string into Settings.System, only in the service
     * process on framework lock and only from M onwards. Otherwise it returns false.
     */
    public static boolean setAppLockInfo2Framework(){
        boolean result;
        if(PortFunction.isAppLockByFrameWork() && (HeartyServiceApp.getProcessType() == 1)){
            PrivacyModel privacyModel = PrivacyModel.getInstance();

            int model = privacyModel.getAppLockModel();
            long lastLockTime = privacyModel.getLastLockScreenTime();
            long lastUnlockTime = privacyModel.getLastUnlockScreenTime();
            List<String> allLockedPackages = privacyModel.getAppLockSettingsAdapter().getAllLockedPackages();
            List<String> unlockedPkgsList = mUnLockedPackages;
            boolean isEnableAppLock = isEnableAppLock();
            boolean isRSAKeyPairExist = getPrivacySQLiteOpenHelper().isRSAKeyPairExist();
            boolean isAllLockHasChildren = false;

            if(!allLockedPackages.isEmpty()){
                isAllLockHasChildren = true;
            }

            String finger2AppCallerName = FINGER_2_APP_CALLER_NAME;

            try {
                JSONObject appLockInfo = new JSONObject();
                appLockInfo.put("model",model);
                appLockInfo.put(APP_LOCK_LAST_LOCK_TIME,lastLockTime);
                appLockInfo.put(APP_LOCK_LAST_UNLOCK_TIME,lastUnlockTime);
                appLockInfo.put("is_enable",isEnableAppLock);
                appLockInfo.put("is_key_exist",isRSAKeyPairExist);
                appLockInfo.put("is_all_lock_has_children",isAllLockHasChildren);
                appLockInfo.put("all_lock_pkgs",PrivacyHelper.strList2String(allLockedPackages));
                appLockInfo.put(APP_LOCK_LAST_UNLOCK_PKS,PrivacyHelper.strList2String(unlockedPkgsList));
                appLockInfo.put("finger_2_app_caller_name",finger2AppCallerName);

                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                    Context cont = HeartyServiceApp.getContext().getApplicationContext();
                    Settings.System.putString(cont.getContentResolver(), PREF_APP_LOCK_2_FRAMEWORK,appLockInfo.toString());
                    Log.d(TAG, "appLockInfo: " + appLockInfo.toString());
                    result = true;
                }else {
                    result = false;
                    Log.d(TAG,"heartyServiceApp don't write!");
                }
            }catch (JSONException e){
                Log.d(TAG,"JSONException = ",e);
                result = false;
            }catch (Exception e){
                Log.d(TAG,"err = ",e);
                result = false;
            }
        }else {
            result = false;
            Log.d(TAG,"curr should not write 2 framework!");
        }
        return result;
    }

    /**
     * Called before init and on user switch so the next diff resends every field to the framework.
     */
    static void resetLastCacheParamToFrame(){
        sLastAppLockSwitchStatus = INT_INIT;
        sLastAppLockPkgListStr = STRING_INIT;
        sLastAppLockModel = INT_INIT;
        sLastUnlockAppPkgListStr = STRING_INIT;
        sLastLockScreenTime = LONG_INIT;
        sLastUnlockScreenTime = LONG_INIT;
        sMode0PathStartTime = LONG_INIT;
    }

    private static Runnable mUpdatePrivacyLockParamRunnable = null;
    private static Object sUpdateParamLock = new Object();
    private static int sLastAppLockSwitchStatus = INT_INIT;
    private static String sLastAppLockPkgListStr = STRING_INIT;
    private static int sLastAppLockModel = INT_INIT;
    private static String sLastUnlockAppPkgListStr = STRING_INIT;
    private static long sLastLockScreenTime = LONG_INIT;
    private static long sLastUnlockScreenTime = LONG_INIT;
    private static long sMode0PathStartTime = LONG_INIT;
    /**
     * Debounces framework updates in the service process when the framework locker is enabled.
     * Each call cancels the pending runnable and queues a new one under its own reason: direct
     * reasons post at once, others after 500 ms. Example: three ordinary calls 100 ms apart
     * produce one send, 500 ms after the last.
     */
    public static void updatePrivacyLockParamToFrame(final String reason){
        if(HeartyServiceApp.getProcessType() == 1){
            if(AutoRunUtil.isAppLockerInFrameEnable(HeartyServiceApp.getContext())){
                if(mUpdatePrivacyLockParamRunnable != null){
                    sHandler.removeCallbacks(mUpdatePrivacyLockParamRunnable);
                }

                mUpdatePrivacyLockParamRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // The diff runs under sUpdateParamLock so two runnables cannot interleave
                        // their reads and writes of the sLast* cache.
                        synchronized (sUpdateParamLock){
                            updatePrivacyLockParamToFrameDirect(reason);
                        }
                        mUpdatePrivacyLockParamRunnable = null;
                    }
                };
                if(reason != null && reason.contains(APP_LOCK_UPDATE_DIRECT)){
                    sHandler.post(mUpdatePrivacyLockParamRunnable);
                }else {
                    sHandler.postDelayed(mUpdatePrivacyLockParamRunnable, CLEAR_RUNNABLE_DELAY);
                }
            }
        }
    }

    // only the values changed since the last update are sent to the framework
    private static void updatePrivacyLockParamToFrameDirect(String reason){
        PrivacyModel privacyModel = PrivacyModel.getInstance();
        JSONObject appLockInfo = new JSONObject();
        try
        {
            // Each field is compared with its cached copy; only changed fields go into the JSON,
            // and the cache is updated while the JSON is built, before the send. Example: if only
            // the switch went from 1 to 0, the frame receives {"app_lock_switch":false}, and
            // nothing is sent when no field changed.
            boolean shouldUpdateParam2Frame = false;

            int currAppLockSwitchStatus = isEnableAppLock() ? 1 : 0;
            if(sLastAppLockSwitchStatus != currAppLockSwitchStatus){
                appLockInfo.put(APP_LOCK_SWITCH, currAppLockSwitchStatus == 1);
                sLastAppLockSwitchStatus = currAppLockSwitchStatus;
                shouldUpdateParam2Frame = true;
            }

            String currLastAppLockPkgListStr = PrivacyHelper.strList2String(privacyModel.getAppLockSettingsAdapter().getAllLockedPackages());
            if(!sLastAppLockPkgListStr.equals(currLastAppLockPkgListStr)){
                appLockInfo.put(APP_LOCK_PACKAGE_LIST, currLastAppLockPkgListStr);
                sLastAppLockPkgListStr = currLastAppLockPkgListStr;
                shouldUpdateParam2Frame = true;
            }

            int currLastAppLockModel = privacyModel.getAppLockModel();
            if(sLastAppLockModel != currLastAppLockModel){
                appLockInfo.put(APP_LOCK_MODEL, currLastAppLockModel);
                sLastAppLockModel = currLastAppLockModel;
                shouldUpdateParam2Frame = true;
            }

            String currLastUnlockAppPkgListStr = PrivacyHelper.strList2String(mUnLockedPackages);
            if(!sLastUnlockAppPkgListStr.equals(currLastUnlockAppPkgListStr)){
                appLockInfo.put(APP_LOCK_LAST_UNLOCK_PKS, currLastUnlockAppPkgListStr);
                sLastUnlockAppPkgListStr = currLastUnlockAppPkgListStr;
                shouldUpdateParam2Frame = true;
            }

            long currLastLockScreenTime = privacyModel.getLastLockScreenTime();
            if(sLastLockScreenTime != currLastLockScreenTime){
                appLockInfo.put(APP_LOCK_LAST_LOCK_TIME, currLastLockScreenTime);
                sLastLockScreenTime = currLastLockScreenTime;
                shouldUpdateParam2Frame = true;
            }

            long currLastUnlockScreenTime = privacyModel.getLastUnlockScreenTime();
            if(sLastUnlockScreenTime != currLastUnlockScreenTime){
                appLockInfo.put(APP_LOCK_LAST_UNLOCK_TIME, currLastUnlockScreenTime);
                sLastUnlockScreenTime = currLastUnlockScreenTime;
                shouldUpdateParam2Frame = true;
            }

            long currMode0PathStartTime = privacyModel.getMode0PathStartTime();
            if(sMode0PathStartTime != currMode0PathStartTime){
                appLockInfo.put(APP_LOCK_MODE_0_PATCH_START_TIME, currMode0PathStartTime);
                sMode0PathStartTime = currMode0PathStartTime;
                shouldUpdateParam2Frame = true;
            }

            if(shouldUpdateParam2Frame){
                String jasonParam = appLockInfo.toString();
                AutoRunUtil.updatePrivacyLockParamToFrame(HeartyServiceApp.getContext(),jasonParam);
            }
        }
        catch (JSONException e)
        {
            Log.v(TAG,"test applocker updatePrivacyLockParamToFrameDirect ,reason=" + reason + ",JSONException = ",e);
        }
        catch (Exception e)
        {
            Log.v(TAG,"test applocker updatePrivacyLockParamToFrameDirect exception,reason=" + reason + "err = ",e);
        }
    }

    /**
     * Once-per-process guards: the white lists are sent once, the framework clear happens once
     * until a restore re-arms it, and the first direct update happens once.
     */
    private static boolean sHasUpdatePrivacyLockWhiteListToFrame = false;
    static boolean sHasClearPrivacyLockParamToFrame = false;//tag firstly or after user switch
    private static boolean sHasUpdateToFrame = false;
    /**
     * Runs once per process, after app lock is enabled and has locked packages. Only non-empty
     * external lists go into the JSON. The guard is set even when every list was empty or the send
     * threw, so it is not retried.
     */
    public static void updatePrivacyLockWhiteListToFrame(){
        if(!sHasUpdatePrivacyLockWhiteListToFrame){
            if(isEnableAppLock() && StringUtils.hasChildren(getAllLockedPackages())){
                boolean whiteListCallerPackagesParsed = sWhiteListCallerExternal.size() > 0;
                boolean filterPackagesParsed = sFilterListExternal.size() > 0;
                boolean filterViewPackagesParsed = AppLockStrategy.sFilterViewListExternal.size() > 0;
                boolean filterLockScreenViewPackagesParsed = AppLockStrategy.sFilterAtScreenLockedExternal.size() > 0;

                if(whiteListCallerPackagesParsed || filterPackagesParsed || filterViewPackagesParsed || filterLockScreenViewPackagesParsed){
                    JSONObject appLockInfo = new JSONObject();
                    try{
                        if(whiteListCallerPackagesParsed){
                            appLockInfo.put(APP_LOCK_WHITE_LIST_CALLER_PKG, PrivacyHelper.strList2String(sWhiteListCallerExternal));
                        }

                        if(filterPackagesParsed){
                            appLockInfo.put(APP_LOCK_FILTER_PKG, PrivacyHelper.strList2String(sFilterListExternal));
                        }

                        if(filterViewPackagesParsed){
                            appLockInfo.put(APP_LOCK_FILTER_VIEW_PKG,PrivacyHelper.strList2String(AppLockStrategy.sFilterViewListExternal));
                        }

                        if(filterLockScreenViewPackagesParsed){
                            appLockInfo.put(APP_LOCK_FILTER_LOCK_SCREEN_VIEW_PKG,PrivacyHelper.strList2String(AppLockStrategy.sFilterAtScreenLockedExternal));
                        }

                        String jasonParam = appLockInfo.toString();
                        AutoRunUtil.updatePrivacyLockParamToFrame(HeartyServiceApp.getContext(),jasonParam);
                    }
                    catch (JSONException e)
                    {
                        Log.v(TAG,"test applocker updatePrivacyLockWhiteListToFrame ,JSONException = ",e);
                    }
                    catch (Exception e){
                        Log.v(TAG,"test applocker updatePrivacyLockParamToFrame exceptionerr = ",e);
                    }
                }
                sHasUpdatePrivacyLockWhiteListToFrame = true;
            }
        }
    }

    /**
     * Null or "" gives an empty list. Otherwise it splits on ';' into a fixed-size list: "a;b"
     * gives [a, b] and "a;;b" gives [a, "", b], while trailing separators are dropped by split.
     */
    private static List<String> extractListFromString(String text){
        List<String> result = new ArrayList<String>();
        if(text!=null&&!"".equals(text))
        {
            String[] arraysTemp = text.split(";");
            if(arraysTemp != null && arraysTemp.length != 0)
            {
                result = Arrays.asList(arraysTemp);
            }
        }
        return result;
    }

    /**
     * Parses a framework JSON written by the update methods and only logs the result. Missing
     * fields keep their defaults: switch false, mode 1, times 0. The mode-0 patch counts as set
     * only when its start time is above 0.
     */
    private static void parseAppLockerParamTest(String jasonParam){
        Log.v(TAG,"test applocker parseAppLockerParamTest begin jasonParam =" + jasonParam);
        boolean isEnableAppLock = false;
        List<String> allLockedPackages = new ArrayList<String>();
        int appLockModel = 1;
        List<String> unlockedPkgsList = new ArrayList<String>();

        long lastLockTime = 0;
        long lastUnlockTime = 0;
        boolean mode0PatchNotNull = false;
        long mode0PatchStartTime = 0;

        List<String> whiteListCaller = new ArrayList<String>();
        List<String> filterPackages = new ArrayList<String>();
        List<String> filterViewPackages = new ArrayList<String>();
        List<String> filterLockScreenViewPackages = new ArrayList<String>();

        try {
            JSONObject appLockInfo = new JSONObject(jasonParam);
            if(appLockInfo.has(APP_LOCK_SWITCH)){
                isEnableAppLock = appLockInfo.optBoolean(APP_LOCK_SWITCH,false);
            }

            if(appLockInfo.has(APP_LOCK_PACKAGE_LIST)){
                allLockedPackages = extractListFromString(appLockInfo.optString(APP_LOCK_PACKAGE_LIST,""));
            }

            if(appLockInfo.has(APP_LOCK_MODEL)){
                appLockModel = appLockInfo.optInt(APP_LOCK_MODEL,1);
            }

            if(appLockInfo.has(APP_LOCK_WHITE_LIST_CALLER_PKG)){
                whiteListCaller = extractListFromString(appLockInfo.optString(APP_LOCK_WHITE_LIST_CALLER_PKG,""));
            }

            if(appLockInfo.has(APP_LOCK_FILTER_PKG)){
                filterPackages = extractListFromString(appLockInfo.optString(APP_LOCK_FILTER_PKG,""));
            }

            if(appLockInfo.has(APP_LOCK_FILTER_VIEW_PKG)){
                filterViewPackages = extractListFromString(appLockInfo.optString(APP_LOCK_FILTER_VIEW_PKG,""));
            }

            if(appLockInfo.has(APP_LOCK_FILTER_LOCK_SCREEN_VIEW_PKG)){
                filterLockScreenViewPackages = extractListFromString(appLockInfo.optString(APP_LOCK_FILTER_LOCK_SCREEN_VIEW_PKG,""));
            }

            if(appLockInfo.has(APP_LOCK_LAST_UNLOCK_PKS)){
                unlockedPkgsList = extractListFromString(appLockInfo.optString(APP_LOCK_LAST_UNLOCK_PKS,""));
            }

            if(appLockInfo.has(APP_LOCK_LAST_LOCK_TIME)){
                lastLockTime = appLockInfo.optLong(APP_LOCK_LAST_LOCK_TIME,0);
            }

            if(appLockInfo.has(APP_LOCK_LAST_UNLOCK_TIME)){
                lastUnlockTime = appLockInfo.optLong(APP_LOCK_LAST_UNLOCK_TIME,0);
            }

            if(appLockInfo.has(APP_LOCK_MODE_0_PATCH_START_TIME)){
                mode0PatchStartTime = appLockInfo.optLong(APP_LOCK_MODE_0_PATCH_START_TIME,-1);
                mode0PatchNotNull =  mode0PatchStartTime > 0 ? true : false;
            }

            Log.v(TAG,"test applocker parseAppLockerParamTest end sucess " + 
                        ",isEnableAppLock =" + isEnableAppLock + 
                        ",allLockedPkgs =" + allLockedPackages + 
                        ",appLockModel =" + appLockModel + 
                        ",whiteListCallerPackages =" + whiteListCaller + 
                        ",filterPackages =" + filterPackages + 
                        ",filterViewPackages =" + filterViewPackages + 
                        ",filterLockScreenViewPackages =" + filterLockScreenViewPackages + 
                        ",unLockedPackages =" + unlockedPkgsList +
                        ",lastLockScreenTime =" + lastLockTime +
                        ",lastUnlockScreenTime =" + lastUnlockTime +
                        ",mode0PatchNotNull =" + mode0PatchNotNull +
                        ",mode0PatchStartTime =" + mode0PatchStartTime
                        );
        }
        catch (JSONException e){
            Log.v(TAG,"test applocker parseAppLockerParamTest end JSONException = ",e);
        }
        catch (Exception e)
        {
            Log.v(TAG,"test applocker parseAppLockerParamTest end err = ",e);
        }
    }

    /**
     * Broadcasts the restore-done action within this package, requiring receivers to hold the
     * management permission.
     */
    public static void handleRestoreAppLockDone(){
        Intent intent = new Intent("zte.intent.action.APP_LOCK_RESTORE_DONE");
        intent.setPackage(HeartyServiceApp.getApplication().getPackageName());
        HeartyServiceApp.getDefault().sendBroadcast(intent, "android.permission.ZTE_HEARTYSERVICE_MANAGEMENT");
    }

    public static void handleAppLockSettingChanged(){
        Intent intent = new Intent("zte.intent.action.APP_LOCK_SETTING_CHANGED");
        intent.setPackage(HeartyServiceApp.getApplication().getPackageName());
        HeartyServiceApp.getDefault().sendBroadcast(intent);
    }
    /**
     * On a worker thread: when no key pair exists, the password is restored first and app lock
     * only if that succeeded; otherwise app lock is restored directly. The restored flag is set in
     * every case.
     */
    public static void privacyAndAppLockRestoreDate(){
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                if(!getPrivacySQLiteOpenHelper().isRSAKeyPairExist()){
                    boolean result = restorePrivacyPassword();
                    Log.d(TAG,"set privacy password result = " + result);
                    if (result){
                        restoreAppLock();
                    }
                }else{
                    restoreAppLock();
                }
                setHTSIsRestored(true);
            }
        });
        thread.start();
    }

    /**
     * Skips the app-lock restore on builds that do not need app lock.
     */
    private static void restoreAppLock() {
        if(PortFunction.isNeedAppLock()){
            boolean appRestoreResult = PrivacyFacade.restoreAppLockSwitch();
            Log.d(TAG,"restore app lock result = " + appRestoreResult);
        }
    }

    /**
     * The outer thread only decides what to back up; each backup method starts its own thread for
     * the writing.
     */
    public static void privacyAndAppLockBackup(){
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                if(PrivacyFacade.getPrivacySQLiteOpenHelper().isRSAKeyPairExist()){
                    PrivacyFacade.backupPrivacyPassword();
                }

                if(PortFunction.isNeedAppLock()){
                    PrivacyFacade.backupApplockSwitch();
                }
            }
        });
        thread.start();
    }

    /**
     * Sends the temp-file clean request only from O onwards, restricted to this package and to
     * holders of the management permission.
     */
    public static void handleTempFileClean(){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            Intent intent = new Intent(CLEAN_TEMP_FILE_ACTION);
            intent.setPackage(HeartyServiceApp.getApplication().getPackageName());
            HeartyServiceApp.getDefault().sendBroadcast(intent, "android.permission.ZTE_HEARTYSERVICE_MANAGEMENT");
        }
    }

    public static void handleDealAppLockToApp(){
        Intent intent = new Intent(DEAL_APP_LOCK_TO_APP);
        intent.setPackage(HeartyServiceApp.getApplication().getPackageName());
        HeartyServiceApp.getDefault().sendBroadcast(intent, "android.permission.ZTE_HEARTYSERVICE_MANAGEMENT");
    }

    /**
     * Fans one activity switch out to background scan, limited apps and the privacy model, in that
     * order, and logs the time taken.
     */
    public static void handleActivitySwitched(final String packageName, final String activity){
        long startTime = System.currentTimeMillis();
        Log.d("AppSwitchDispatcher","handleActivitySwitched startTime=" + startTime);

        BackgroundScanUtils.handleActivitySwitched(packageName);
        LimitAppsUtils.handleActivitySwitch(packageName);
        PrivacyModel.getInstance().handleActivitySwitched(packageName, activity);

        long endTime = System.currentTimeMillis();
        Log.d("AppSwitchDispatcher","handleActivitySwitched endTime=" + endTime + " taps=" + (endTime - startTime));
    }

    public static void handleClearAllUnlockedPackages(){
        Intent intent = new Intent("zte.intent.action.APP_UNLOCK_LIST_CLEAR");
        intent.setPackage(HeartyServiceApp.getApplication().getPackageName());
        HeartyServiceApp.getDefault().sendBroadcast(intent, "android.permission.ZTE_HEARTYSERVICE_MANAGEMENT");
    }

    public static boolean isEnableAd(){
        SharedPreferences prefs = HeartyServiceApp.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE);
        return prefs.getBoolean(PREF_APPLOCK_AD_ENABLE, true);
    }

    public static void modifyAdStatus(boolean status) {
        SharedPreferences prefs = HeartyServiceApp.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE);
        prefs.edit().putBoolean(PREF_APPLOCK_AD_ENABLE, status).apply();
    }

    public static final String CLEAN_TEMP_FILE_ACTION = "com.talletia.heartyservice.intent.action.CLEAN_TEMP_FILE";
    public static final String FORGET_PASSWORD = "com.talletia.heartyservice.intent.action.FORGET_PASSWORD";

    public static final String CHECK_4_CANCEL_APP_LOCK = "com.talletia.heartyservice.intent.action.CHECK_4_CANCEL_APP_LOCK";

    public static final String ADD_PRIVACY_CONTACT_INTERNAL = "com.talletia.heartyservice.intent.action.ADD_PRIVACY_CONTACT_INTERNAL";

    public static boolean isScreenFingerPro(){
        return IS_SCREEN_FINGER;
    }

    /**
     * True only on under-screen fingerprint hardware while the current configuration is landscape.
     */
    public static boolean isScreenFingerProAndLandscape(){
        Context context = HeartyServiceApp.getDefault();
        return isScreenFingerPro() && context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static void startAppLockTargetActivity(Context context, Intent intent, String packageName){
        if(intent != null){
            try {
                Log.d(TAG_APP_LOCK,"test privacystart ActivityBeforeUnlock 000 packageName =" +
                        packageName + ",intent=" + intent + ",this=" + context);
                intent.putExtra("start_from_heartservice_app_lock",true);
                context.startActivity(intent);
            }
            catch (Exception e)
            {
                Log.e(TAG,"test privacystart ActivityBeforeUnlock 222 failed packageName =" +
                        packageName + ",intent=" + intent + ",exception=" + e + ",this=" + context);
            }
        }
    }

    /**
     * Face verification counts as supported only when its package is installed and some activity
     * answers its settings action.
     */
    public static boolean supportZteFaceverify() {
        boolean result = false;
        Context context = HeartyServiceApp.getContext();
        boolean isFaceverifyExist = checkPackageInstalled(context, PACKAGE_ZTE_FACEVERIFY);
        if (isFaceverifyExist) {
            result = checkIntentActivity(context, new Intent(ACTION_ZTE_FACEVERIFY_SETTING));
        }
        return result;
    }

    /**
     * An empty or null name, or a package that is not found, gives false.
     */
    private static boolean checkPackageInstalled(Context context, String packageName) {
        if (!TextUtils.isEmpty(packageName)) {
            try {
                context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        return false;
    }

    private static boolean checkIntentActivity(Context context, Intent intent) {
        List<ResolveInfo> ret = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_ALL);
        return !(ret == null || ret.isEmpty());
    }

    /**
     * From M onwards: light status-bar icons outside night mode and dark ones in it, then the
     * status bar is tinted with the themed colour. A null window or an older SDK does nothing.
     */
    public static void setWindowsStatusBarColor(Window window, int colorId){
        if(window == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
            return;
        }

        Context context = HeartyServiceApp.getContext();
        Configuration config = context.getResources().getConfiguration();
        boolean uiModeNightNo = (config.uiMode & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_NO;
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        View decorView = window.getDecorView();
        if(decorView != null){
            int vis = decorView.getSystemUiVisibility();
            if(uiModeNightNo){
                vis |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }else {
                vis &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decorView.setSystemUiVisibility(vis);
        }
        int color = context.getResources().getColor(colorId, context.getTheme());
        window.setStatusBarColor(color);
    }

    public static void printDpi(){
        final DisplayMetrics displayMetrics = HeartyServiceApp.getContext().getResources().getDisplayMetrics();
        float density = displayMetrics.density;
        int densityDpi = displayMetrics.densityDpi;
        int heightPixels = displayMetrics.heightPixels;
        int widthPixels = displayMetrics.widthPixels;
        float scaledDensity = displayMetrics.scaledDensity;
        float xdpi = displayMetrics.xdpi;
        float ydpi = displayMetrics.ydpi;

        Log.e(TAG, "printDpi: xdpi = " + xdpi + ", ydpi = " + ydpi + ", densityDpi = " + densityDpi + ", heightPixels = " + heightPixels + ", widthPixels = " + widthPixels);
    }

    /**
     * Set once during class loading from an int feature field read through LoadMethodEx; any
     * non-zero value means true.
     */
    private static boolean FINGER_PRINT_ELEVATION = false;

    static{
        int result = LoadMethodEx.getIntFieldByName("com.talletia.feature.Feature", "ZTE_FINGERPRINT_DEFAULT_GOODIX_GF96XX");
        Log.d(TAG_PRIVACY_TAG, "FINGER_PRINT_ELEVATION: result = " + result);
        FINGER_PRINT_ELEVATION = result == 0 ? false : true;
    }

    public static boolean isFingerPrintElevation(){
        return FINGER_PRINT_ELEVATION;
    }

    /**
     * The view's layout params must be MarginLayoutParams, or the cast throws. Only the top margin
     * changes, and a null view is ignored.
     */
    public static void setTopMargin(View view, int topMargin){
        if(view != null){
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            layoutParams.setMargins(layoutParams.leftMargin, topMargin,
                    layoutParams.rightMargin, layoutParams.bottomMargin);
            view.setLayoutParams(layoutParams);
        }
    }

    /**
     * Reads the orientation from the application context's current configuration.
     */
    public static boolean isPortrait(){
        Context context = HeartyServiceApp.getContext().getApplicationContext();
        return (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
    }
}
