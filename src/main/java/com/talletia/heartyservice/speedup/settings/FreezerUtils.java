/*
 * Static helpers for a process-freezing power service. They match package or process names against
 * built-in whitelists, app-type ids and test-package prefixes, read freezer feature flags through
 * reflection or a system property, and read the location mode from secure settings.
 * smartFreezerPackage screens a package on a worker thread, then appends it to one of two
 * comma-separated settings through updateStringSetting. googleAccountWatch must run before
 * isRegisterGoogle means anything, because only its listener writes that flag. shutdownGps and
 * closeGpsFunction share gpsValueBeforeClose and the HAVE_CLOSE_GPS setting.
 */
package com.talletia.heartyservice.speedup.settings;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.OnAccountsUpdateListener;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemProperties;
import android.os.UserHandle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.talletia.heartyservice.common.datatype.RunningProcessInfo;
import com.talletia.heartyservice.common.utils.LoadMethodEx;
import com.talletia.heartyservice.common.utils.SettingUtils;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.speedup.SpeedupSettingUtils;
import com.talletia.heartyservice.strategy.LogHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FreezerUtils {
    private static final String TAG = "FreezerUtils";
    public static final boolean DEBUG = false;
    
    /**
     * Reason words are matched by substring as well as by equality in smartFreezerPackage. A
     * reason such as "musicplayer" contains "music", so it counts as a music reason.
     */
    public static final String REASON_DOWNLOAD = "download";
    public static final String REASON_GPS = "gps";
    public static final String REASON_SENSOR = "sensor";
    public static final String REASON_SPORT = "sport";
    public static final String REASON_MUSIC = "music";
    public static final String REASON_NAVIGATION = "navigation";
    /**
     * Setting keys whose values are comma-separated package lists. updateStringSetting builds them
     * with no spaces and no duplicate entries.
     */
    public static final String HIGH_POWER_OTHER_LIST = "high_power_other_list";
    public static final String HIGH_POWER_GPS_SENSOR_LIST = "high_power_gps_sensor_list";
    public static final String HIGH_POWER_ACTION = "zte.intent.action.POWER_ALERT_ZTE";
    public static final String POWER_ALERT_ISTOP_EXTRA = "istop";
    public static final String POWER_ALERT_REASON_EXTRA = "reason";
    public static final String POWER_ALERT_PKG_EXTRA = "pkgname";
    public static final String POWER_ALERT_TYPE_EXTRA = "type";
    
    private static final String[] SMART_CLEAN_WHITELIST = new String[] {
        "com.tencent.mm",
        "com.tencent.mobileqq",
        "com.talletia.softda",
    };

    private static final String[] FREEZER_WHITELIST = new String[] {
        "com.talletia.gamemode",
    };


    private static final String[] GOOGLE_ACCOUNT_RELATED_APPS = new String[] {
        "com.google.android.talk",
        "com.google.android.apps.tachyon",
    };

    public static final String GOOGLE_PLAY_SERVICE = "com.google.android.gms";

    private static final String[] GMS_DEPENDENCY_APPS = new String[] {
        "com.google.android.apps.maps",
        "com.google.android.music",
        "com.google.android.deskclock",
        "com.google.android.dialer",
        "com.google.android.apps.tachyon",
        "com.google.android.calendar",
    };

    public static final String GOOGLE_GPS_MAPS = "com.google.android.apps.maps";

    public static final String GOOGLE_PLAY_MUSIC = "com.google.android.music";

    public static final String HAVE_CLOSE_GPS = "have_close_gps";
    public static final String LOCATION_MODE = "location_mode";

    public static final String MFV_LOCK_TYPE = "mfv_lock_type";

    public static boolean gms_dependecy_app_is_running = false;

    /**
     * Incoming type strings that getAbType turns into one of the single-bit masks below.
     */
    public static final String CPU_OVERLOAD_EXTRA = "high_cpu_load_pkgname";
    public static final String MEMORY_OVERLOAD_EXTRA = "high_memory_pkgname";
    public static final String WAKELOCK_OVERTIME_EXTRA = "hold_wakelock_pkgname";
    public static final String SENSOR_OVERTIME_EXTRA = "heavy_sensor_use";
    public static final String GPS_OVERLOAD_EXTRA = "heavy_gps_use";   

    /**
     * Each mask is a distinct bit, so several abnormal kinds can be ORed into one int. For
     * example, CPU plus memory is 8 | 16 = 24.
     */
    public static final int ABNORMAL_POWER_USAGE_MASK = 1 << 0;  
    public static final int ABNORMAL_ALARM_MASK = 1 << 1;
    public static final int ABNORMAL_WAKE_LOCK_MASK = 1 << 2;
    public static final int ABNORMAL_CPU_OVERLOAD_MASK = 1 << 3;
    public static final int ABNORMAL_MEM_OVERLOAD_MASK = 1 << 4;
    public static final int ABNORMAL_GPS_MASK = 1 << 5;
    public static final int ABNORMAL_SENSOR_MASK = 1 << 6;
    

    /**
     * These match the platform values of Settings.Secure.LOCATION_MODE_HIGH_ACCURACY (3) and
     * LOCATION_MODE_OFF (0).
     */
    public static final int LOCATION_MODE_HIGH_ACCURACY = 3;
    public static final int LOCATION_MODE_OFF = 0;

    /**
     * Holds the last non-off location mode seen by shutdownGps. It stays at high accuracy (3)
     * until that method first finds location enabled.
     */
    private static int gpsValueBeforeClose = LOCATION_MODE_HIGH_ACCURACY;
    /**
     * Set only by the account listener registered in googleAccountWatch. It stays false if that
     * method is never called or the feature flag is off.
     */
    public static boolean isRegisterGoogle = false;
    /**
     * Evaluated once, when the class is initialised, so later calls to the method do not change
     * this field.
     */
    public static final boolean isFreezerWhitelistEnable = isFreezerWhitelistEnable();

    /**
     * Exact, case-sensitive string match. Any other value, including null, yields -1. For example,
     * "high_memory_pkgname" gives 1 << 4 = 16.
     */
    public static int getAbType(String type) {
        int abType = -1;
        if (CPU_OVERLOAD_EXTRA.equals(type)) {
            abType = ABNORMAL_CPU_OVERLOAD_MASK;
        } else if (MEMORY_OVERLOAD_EXTRA.equals(type)) {
            abType = ABNORMAL_MEM_OVERLOAD_MASK;
        } else if (WAKELOCK_OVERTIME_EXTRA.equals(type)) {
            abType = ABNORMAL_WAKE_LOCK_MASK;
        } else if (SENSOR_OVERTIME_EXTRA.equals(type)) {
            abType = ABNORMAL_SENSOR_MASK;
        } else if (GPS_OVERLOAD_EXTRA.equals(type)) {
        	abType = ABNORMAL_GPS_MASK;
        }
        
        LogHelper.i("getAbType abnormal string type=" + type + ",abType=" + abType);
        return abType;
    }

    /**
     * The HAVE_CLOSE_GPS flag is written only when shutdownGps reports that location was on. If
     * location was already off, the flag keeps its previous value.
     */
    public static void closeGpsFunction() {
        boolean ret = shutdownGps();
        if (ret) {
            SettingUtils.putBooleanSetting(HeartyServiceApp.getContext(), HAVE_CLOSE_GPS, true);
        }
    }

    /**
     * A missing location_mode entry reads as 0, so an unset device is treated as having location
     * off.
     */
    public static int getCurrentGpsState() {
        int mode = Settings.Secure.getInt(HeartyServiceApp.getDefault().getContentResolver(),
            LOCATION_MODE,
            Settings.Secure.LOCATION_MODE_OFF);
        LogHelper.i("getCurrentGpsState mode=" + mode);
        return mode;
    }

    private void openGps(int mode) {
    }

    private static boolean setGps(int mode) {
        return false;
    }

    /**
     * For mode 3, this stores 3 in gpsValueBeforeClose and returns true. For mode 0, it returns
     * false and leaves the stored value unchanged. This method does not itself write any setting.
     */
    public static boolean shutdownGps() {
        int mode = getCurrentGpsState();
        LogHelper.i("shutdownGps, mode = " + mode);
        boolean ret = false;
        if (mode != LOCATION_MODE_OFF) {
            ret = true;
            gpsValueBeforeClose = mode;
        }
        return ret;
    }

    public static void openGps() {
        getCurrentGpsState();
    }

    /**
     * Returns at once, and every check runs on a new thread, so callers get no result. The checks
     * go in a fixed order: empty name, current launcher, current input method, live wallpaper,
     * reason text, active audio, then the user-app provider. Any match ends the thread without
     * recording the package.
     */
    public static void smartFreezerPackage(final String packageName, final String reason) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Cursor query = null;
                try {
                    if (TextUtils.isEmpty(packageName)) {
                        LogHelper.i("packageName is NUll!");
                        return;
                    }
                    String wallpaper = SpeedupSettingUtils.getCurrentDynamicWallpaper();
                    if (packageName.equals(SpeedupSettingUtils.getLauncherPackageName())) {
                        LogHelper.i("current launcher packageName, ignore!");
                        return;
                    }

                    if (packageName.equals(SpeedupSettingUtils.getCurrentInput())) {
                        LogHelper.i("current input method process, ignore!");
                        return;
                    }
                    // This is a substring test: a package whose name contains the wallpaper string
                    // is skipped. An empty wallpaper value skips the test entirely.
                    if (!TextUtils.isEmpty(wallpaper) && packageName.contains(wallpaper)) {
                        LogHelper.i("current dynamic wallpaper process, ignore!");
                        return;
                    }

                    if (!TextUtils.isEmpty(reason)
                        && (reason.contains(REASON_MUSIC)
                            || reason.contains(REASON_SPORT)
                            || reason.contains(REASON_NAVIGATION) || reason
                            .contains(REASON_DOWNLOAD))) {
                        LogHelper.i("1 current process is music or sport or navigation or download, ignore!");
                        return;
                    }

                    // Audio use is checked by the package's uid, so a package that is playing is
                    // kept out even when no reason was given.
                    if (isPlayAudio(packageName)) {
                    	LogHelper.i("2 current process is playing music, ignore!");
                        return;	
                    }

                    boolean isKeyApp = false;
                    Uri userapps = Uri.parse("content://com.talletia.heartyservice.user_strategy/userapps/");
                    query = HeartyServiceApp
                        .getDefault()
                        .getContentResolver()
                        .query(userapps, null,
                            "pkg_name=?", new String[] {packageName},
                            null);

                    // Only the first matching row is read. If there is no row, or the cursor is
                    // null, the package is treated as not key.
                    if (query != null && query.getCount() > 0) {
                        if (query.moveToFirst()) {
                            int is_key = query.getInt(query
                                .getColumnIndex("is_key_app"));
                            int type_id = query.getInt(query
                                .getColumnIndex("app_type_id"));
                            // app type 1 is chat/communication
                            if (is_key > 0 || type_id == 1) {
                                isKeyApp = true;
                                LogHelper.d(" isKeyapp or CHAT_COMMUNICATION, pkgname="
                                    + packageName);
                                return;
                            }
                        }
                    }

                    if (!isKeyApp) {
                        // Mapping: an empty reason goes to the other list. "gps" or "sensor" goes
                        // to the GPS/sensor list. Any other reason that passed the earlier
                        // substring checks, such as "wakelock", goes to the other list.
                        if (TextUtils.isEmpty(reason)) {
                            updateStringSetting(HIGH_POWER_OTHER_LIST, packageName);
                        } else {
                            if (reason.equals(REASON_GPS) || reason.equals(REASON_SENSOR)
                                || reason.equals(REASON_SPORT)) {
                                updateStringSetting(HIGH_POWER_GPS_SENSOR_LIST, packageName);
                            } else if (reason.equals(REASON_DOWNLOAD) || reason.equals(REASON_MUSIC)) {
                                return;
                            } else {
                                updateStringSetting(HIGH_POWER_OTHER_LIST, packageName);
                            }
                        }
                    }
                } catch (Exception e) {
                    LogHelper.trace(e);
                } finally {
                    // Closing in finally covers the early returns inside the try, including the
                    // key-app return that happens after the cursor is open.
                    if (query != null) {
                        query.close();
                    }
                }

            }
        }).start();
    }

    /**
     * Synchronized on the class so that concurrent worker threads from smartFreezerPackage do not
     * overwrite each other's read-modify-write of the same key within this process. Entries are
     * compared whole after splitting. With "a,b", adding "c" gives "a,b,c", adding "b" leaves it
     * unchanged, and "ab" does not count as present.
     */
    private static synchronized void updateStringSetting(String key, String packageName) {
        String value = SettingUtils.getStringSetting(HeartyServiceApp.getDefault(), key, "");
        if (TextUtils.isEmpty(value)) {
            SettingUtils.putStringSetting(HeartyServiceApp.getDefault(), key, packageName);
        } else if (!Arrays.asList(value.split(",")).contains(packageName)) {
            value = value + "," + packageName;
            SettingUtils.putStringSetting(HeartyServiceApp.getDefault(), key, value);
        }
    }

    /**
     * Returns true only when the provider's first row for the package has type id 15 or 19. If
     * there is no row, the cursor is null or an exception is thrown, the result is false. The
     * cursor is closed in finally on every path.
     */
    public static boolean isNavigationApp(String packageName) {
        boolean isNavigation = false;
        Cursor query = null;
        try {
            Uri mapUri = Uri.parse("content://com.talletia.heartyservice.user_strategy/userapps/");
            query = HeartyServiceApp
                .getDefault()
                .getContentResolver()
                .query(mapUri, null,
                    "pkg_name=?", new String[] {packageName},
                    null);

            if (query != null && query.getCount() > 0) {
                if (query.moveToFirst()) {
                    int type_id = query.getInt(query
                        .getColumnIndex("app_type_id"));
                    // app types 15 and 19 are map/navigation and sports/fitness
                    if (type_id == 15
                        || type_id == 19) {
                        isNavigation = true;
                        LogHelper.d(" MAP_NAVIGATION or SPORTS_FITNESS, pkgname=" + packageName);
                        return isNavigation;
                    }
                }
            }
        } catch (Exception e) {
            LogHelper.trace(e);
        } finally {
            if (query != null) {
                query.close();
            }
        }
        return isNavigation;
    }

    /**
     * Exact equality against the fixed list, not a prefix match, so a sub-process name such as
     * "pkg:push" is not covered. A null name gives false.
     */
    public static boolean isSpecialProtected(String processName) {
        boolean isSpecial = false;
        for (String packagename : SMART_CLEAN_WHITELIST) {
            if (!TextUtils.isEmpty(packagename) && packagename.equals(processName)) {
                isSpecial = true;
                break;
            }
        }
        return isSpecial;
    }
    
    /**
     * Same exact-match rule as isSpecialProtected, but against the separate freezer list.
     */
    public static boolean isFreezerProtected(String processName) {
    	boolean isStopApp = false;
        for (String packagename : FREEZER_WHITELIST) {
            if (!TextUtils.isEmpty(packagename) && packagename.equals(processName)) {
                isStopApp = true;
                break;
            }
        }
        return isStopApp;
    }

    /**
     * Calls the static getBoolean(name, false) by reflection. A null result, a non-Boolean result
     * or any thrown exception all leave the answer false, so the feature counts as off when the
     * feature class cannot be reached.
     */
    public static boolean isFreezerFunctionOpen() {
        boolean ret = false;
        try {

            Object[] args = {"ZTE_FEATURE_CGROUP_FREEZER", false};
            Object  obj = LoadMethodEx.invokeStaticMethod("com.talletia.feature.Feature", "getBoolean", args);
            if (obj != null) {
                ret = (Boolean) obj;
                Log.d(TAG, " 1 isFreezerFunctionOpen, ret=" + ret);
            } else {
                Log.e(TAG, " 3 isFreezerFunctionOpen, obj = null");
            }
        }catch (Exception e) {
            LogHelper.trace(e);
        }
       

        return ret;
    }

    /**
     * Same reflective lookup as isFreezerFunctionOpen, for the second freezer flag. Failures give
     * false and are also logged with the exception text.
     */
    public static boolean isFreezerV2FunctionOpen() {
        boolean ret = false;
        try {
            Object[] args = {"ZTE_FEATURE_CGROUP_FREEZER_V2", false};
            Object  obj = LoadMethodEx.invokeStaticMethod("com.talletia.feature.Feature", "getBoolean", args);
            if (obj != null) {
                ret = (Boolean) obj;
                Log.d(TAG, " 1 isFreezerV2FunctionOpen, ret=" + ret);
            } else {
                Log.e(TAG, " 3 isFreezerV2FunctionOpen, obj = null");
            }
        }catch (Exception e) {
            LogHelper.trace(e);
            Log.e(TAG, " 4 isFreezerV2FunctionOpen, error=" + e.toString());
        }
        return ret;
    }

    /**
     * Same reflective lookup, for the flag that gates googleAccountWatch.
     */
    public static boolean isAccountWatcherFreezer() {
        boolean ret = false;
        try {
            Object[] args = {"ZTE_FEATURE_CGROUP_GMS_FREEZER", false};
            Object  obj = LoadMethodEx.invokeStaticMethod("com.talletia.feature.Feature", "getBoolean", args);
            if (obj != null) {
                ret = (Boolean) obj;
                Log.d(TAG, " 1 isAccountWatcherFreezer, ret=" + ret);
            } else {
                Log.e(TAG, " 3 isAccountWatcherFreezer, obj = null");
            }
        }catch (Exception e) {
            LogHelper.trace(e);
        }
        return ret;
    }


    /**
     * Does nothing when the flag is off. AccountManager calls the listener at once with the
     * current accounts because the last argument is true. With a null handler it runs on the main
     * thread. The listener stays registered, so every later account change recomputes
     * isRegisterGoogle from scratch.
     */
    public static void googleAccountWatch() {
        if (!isAccountWatcherFreezer()) {
            return;
        }
        AccountManager accountManager = AccountManager.get(HeartyServiceApp.getDefault());
        accountManager.addOnAccountsUpdatedListener(new OnAccountsUpdateListener() {
            @Override
            public void onAccountsUpdated(Account[] accounts) {
                Log.d(TAG, "1 onAccountsUpdated");
                // The flag is reset before scanning, so removing the last matching account turns
                // it back to false.
                isRegisterGoogle = false;
                if (accounts != null && accounts.length > 0) {
                    for (Account account : accounts) {
                        Log.d(TAG, "2 onAccountsUpdated" + account.toString());
                        if ("com.google".equals(account.type)) {
                            isRegisterGoogle = true;
                            Log.d(TAG, "3 isRegisterGoogle is true");
                            break;
                        }
                    }
                } else {
                   Log.d(TAG, "3 onAccountsUpdated, accounts = null"); 
                }
                Log.d(TAG, "4 onAccountsUpdated, isRegisterGoogle =" + isRegisterGoogle);
            }
        }, null, true);
    }

    /**
     * Returns true for every system uid (below 10000, the first application uid) whatever its
     * type. Otherwise it returns true only for app types 0, 1, 12, 15, 24, 29, 30 or 31. For
     * example, uid 10123 with type 15 gives true, and uid 10123 with type 5 gives false. A null
     * argument throws.
     */
    public static boolean isSmartWhitelist(RunningProcessInfo mProcessInfo){
    	boolean ret = true;
        int type = mProcessInfo.app_type_id;
        if (mProcessInfo.uid < 10000
            || (type == 0) || (type == 1) || type == 12 || type == 15 || type == 24
            || type == 29 || type == 30 || type == 31) { 
            ret = true;
            Log.d(TAG, "isSmartWhitelist,pkgname=" + mProcessInfo.packageName + ", uid="
                + mProcessInfo.uid + ",app_type_id=" + mProcessInfo.app_type_id);
        } else {
        	ret = false;
            Log.d(TAG, "not isSmartWhitelist,pkgname=" + mProcessInfo.packageName + 
            ", uid="+ mProcessInfo.uid + ",app_type_id=" + mProcessInfo.app_type_id);
        }
        return ret;
    }

    /**
     * Only application uids (10000 and above) with type 1 or 29 give true. uid 1000 with type 1
     * gives false, and uid 10050 with type 29 gives true.
     */
    public static boolean isNeedFreezerInIdle(RunningProcessInfo mProcessInfo){
    	boolean ret = true;
        int type = mProcessInfo.app_type_id;
        if (mProcessInfo.uid >= 10000) { 
        	if ((type == 1) || (type == 29)) {
                ret = true;
                Log.d(TAG, "isNeedFreezerInIdle,pkgname=" + mProcessInfo.packageName + ", uid="
                    + mProcessInfo.uid + ",app_type_id=" + mProcessInfo.app_type_id);
            } else {
                ret = false;
                Log.d(TAG, "not isNeedFreezerInIdle,pkgname=" + mProcessInfo.packageName + 
                ", uid="+ mProcessInfo.uid + ",app_type_id=" + mProcessInfo.app_type_id);
            }
        } else {
        	ret = false;
            Log.d(TAG, "not isNeedFreezerInIdle,pkgname=" + mProcessInfo.packageName + 
            ", uid="+ mProcessInfo.uid + ",app_type_id=" + mProcessInfo.app_type_id);
        }
        return ret;
    }

    /**
     * Reads a persistent system property that defaults to false. Any exception while reading it
     * also gives false.
     */
    public static boolean isLockFreezer() {
        boolean ret = false;
        try {
            ret = SystemProperties.getBoolean("persist.sys.cpufreezer.debug", false);
            android.util.Log.d(TAG, " isLockFreezer, DEBUG_MONKEY_TEST =" + ret);
        } catch (Exception e) {
            e.printStackTrace();
            android.util.Log.d(TAG, " isLockFreezer, ret=" + ret);
            ret = false;
        }
        return ret;
    }

    public static boolean isFreezerWhitelistEnable() {
        boolean isWhitelist = true;
        try {
            android.util.Log.d(TAG, " isFreezerWhitelistEnable, isWhitelist =" + isWhitelist);
        } catch (Exception e) {
            e.printStackTrace();
            android.util.Log.d(TAG, " isFreezerWhitelistEnable, ret=false");
            isWhitelist = false;
        }
        return isWhitelist;
    }

    /**
     * Builds a new mutable list on each call, so callers may add or remove items without touching
     * the shared array.
     */
    public static List<String> googleAccountRelatedApps() {
        List<String> apps = new ArrayList<String>();
        for (String pkg : GOOGLE_ACCOUNT_RELATED_APPS) {
            apps.add(pkg);
        }
        return apps;
    }

    /**
     * Like googleAccountRelatedApps: each call gets its own fresh list copied from the fixed
     * array.
     */
    public static List<String> gmsDependencyApps() {
        List<String> apps = new ArrayList<String>();
        for (String pkg : GMS_DEPENDENCY_APPS) {
            apps.add(pkg);
        }
        return apps;
    }

    /**
     * A name is a test package if it starts with any listed prefix, or contains both "android."
     * and ".cts" (or ".gts") anywhere. "android.foo.cts.bar" matches by the contains rule. The
     * broad "com.google.android.app" prefix also matches "com.google.android.apps.maps". Null
     * gives false.
     */
    public static boolean isCtsPakage(String packageName) {
        return  packageName != null && (
                packageName.startsWith("com.android.cts") ||
                packageName.startsWith("android.jobscheduler.cts") ||
                packageName.startsWith("android.accounts.cts") ||
                packageName.startsWith("com.google.android.xts") ||
                packageName.startsWith("android.app.stubs") ||
                packageName.startsWith("android.app.cts") ||
                packageName.startsWith("android.externalservice") ||
                packageName.startsWith("com.android.compatibility.common.deviceinfo") ||
                packageName.startsWith("android.content.pm.cts") ||
                packageName.startsWith("com.android.server.cts.procstatshelper") ||
                packageName.startsWith("com.google.android.gts") ||
                (packageName.contains("android.") && packageName.contains(".cts")) ||
                (packageName.contains("android.") && packageName.contains(".gts")) ||
                packageName.startsWith("android.display") ||
                packageName.startsWith("android.server.display") ||
                packageName.startsWith("android.server.trans") ||
                packageName.startsWith("android.server.am") ||
                packageName.startsWith("android.server.wm") ||
                packageName.startsWith("com.google.android.app") ||
                packageName.startsWith("com.android.app1") ||
                packageName.startsWith("com.android.app2") ||
                packageName.startsWith("com.android.app3") ||
                packageName.startsWith("android.media.app") ||
                packageName.startsWith("android.libcore") ||
                packageName.startsWith("android.tradefed.contentprovider") ||
                packageName.startsWith("com.android.tradefed.utils.wifi") ||
                packageName.startsWith("com.android.test.cantsavestate") ||
                packageName.startsWith("com.android.test.notification") ||
                packageName.startsWith("org.skia")
        );
    }

    /**
     * Values stored under MFV_LOCK_TYPE. Only types 2 and 3 are paired with a package in
     * isCurrentLockPaper.
     */
    public static int NEW_LOCKTYPE_STATIC = 1;
    public static int NEW_LOCKTYPE_MFVLOCK = 2;
    public static int NEW_LOCKTYPE_ZK = 3;

    public static String ZTE_MFVKEYGUARD = "com.talletia.mfvkeyguard";
    public static String IBIMUYU_LOCKSCREEN = "com.ibimuyu.lockscreen";

    /**
     * Reads the lock type for the current user, with -1 when the setting is unset. Because &&
     * binds tighter than ||, the result is true only for type 2 with the first lock package or
     * type 3 with the second. For any other type, pkgName is never dereferenced, so null passes.
     * With type 2 or 3, a null pkgName throws.
     */
    public static boolean isCurrentLockPaper(String pkgName){
        int type =  Settings.System.getIntForUser(HeartyServiceApp.getDefault().getContentResolver(),
    MFV_LOCK_TYPE,
    -1,UserHandle.USER_CURRENT);
        android.util.Log.e(TAG, "isCurrentLockPaper type = " + type+",pkg="+pkgName);

        if(type==NEW_LOCKTYPE_MFVLOCK&&pkgName.equals(ZTE_MFVKEYGUARD)||
                type==NEW_LOCKTYPE_ZK&&pkgName.equals(IBIMUYU_LOCKSCREEN)){
            return true;
        }

        return false;
    }

    /**
     * Finds the package's uid through PackageManager and checks it against the uids currently
     * using audio. An unknown package makes getPackageInfo throw. That exception is logged and the
     * method returns false.
     */
    public static boolean isPlayAudio(final String packageName) {
    	boolean isPlayAudio = false;
        try {
            PackageInfo pi  = HeartyServiceApp.getDefault().getPackageManager().getPackageInfo(packageName, 0);
            if(pi != null && pi.applicationInfo != null){
                List<Integer> uids = SpeedupSettingUtils.uidOfUsingAudio();
                if (uids.contains(pi.applicationInfo.uid)) {
                    isPlayAudio = true;
                }
            }
        } catch (Exception e) {
            android.util.Log.e(TAG, "", e);
        }
        return isPlayAudio;
    }
}
