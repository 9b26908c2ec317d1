/*
 * Reads and changes app-op based permissions for a package through AppOpsManager. It calls
 * setMode, getOpsForPackage, PackageOps.getOps and OpEntry.getMode by name through LoadMethodEx.
 * Each per-permission getter passes one permission name and one op code to getPermissionInfo,
 * which checks the package's requested permissions and grant flags and only then asks getAppOpMode
 * for the op's mode. The result is an AppOpPermissionState, whose isPermissible combines both
 * answers. The setters turn a boolean or a raw mode into an op mode for setMode. Instance methods
 * share the singleton's application context and AppOpsManager, while checkGetAndUpdateAppOpSupport
 * caches its answer in APP_OP_CHECKED.
 */
package com.talletia.heartyservice.permission.refactor;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.talletia.heartyservice.common.utils.LoadMethodEx;
import com.talletia.heartyservice.main.HeartyServiceApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This is utility class to manage app op permission.
 *
 */
public class ExtendPermissionUtils {
    private final static String TAG = "ExtendPermissionUtils";
    /**
     * The private codes here serve as keys of OPS_TO_PERMISSION. The public OP_* constants below
     * hold the same numbers and are what the getters and setters pass.
     */
    private static final int APP_OPS_OVERLAY_OP_CODE = 24;
    private static final int APP_OPS_WRITE_SETTINGS_OP_CODE = 23;
    private static final int APP_OPS_REQUEST_INSTALL_PACKAGES_OP_CODE = 66;
    private static final int APP_OPS_CHANGE_WIFI_STATE_OP_CODE = 71;
    private static final int APP_OPS_USAGE_OP_CODE = 43;
    public static final int OP_GET_USAGE_STATS = 43;

    public static final int OP_SYSTEM_ALERT_WINDOW = 24;
    public static final int OP_WRITE_SETTINGS = 23;
    public static final int OP_REQUEST_INSTALL_PACKAGES = 66;
    public static final int OP_CHANGE_WIFI_STATE = 71;

    /**
     * Service name given to getSystemService in the constructor to obtain the AppOpsManager.
     */
    public static final String APP_OPS_SERVICE = "appops";

    public static final String PM_SYSTEM_ALERT_WINDOW_PERMISSION_NAME = "android.permission.SYSTEM_ALERT_WINDOW";
    public static final String PM_USAGE_STATS_PERMISSION_NAME = "android.permission.PACKAGE_USAGE_STATS";
    public static final String WRITE_SETTINGS_PERMISSION_NAME = "android.permission.WRITE_SETTINGS";
    public static final String REQUEST_INSTALL_PACKAGES_PERMISSION_NAME = "android.permission.REQUEST_INSTALL_PACKAGES";
    public static final String CHANGE_WIFI_STATE_PERMISSION_NAME = "android.permission.CHANGE_WIFI_STATE";

    // zte permission
    public static final String PM_GET_ALL_PACKAGES = "ZTE.permission.ZTE_GET_ALL_PACKAGES_PERM";
    public static final String PM_BACKGROUND_CAPTURE = "ZTE.permission.ZTE_CAPTURE_IN_BACKGROUD_PERM";
    public static final String PM_ACTIVITY_START_IN_BG = "ZTE.permission.ZTE_ACTIVITY_START_IN_BG_PERM";
    public static final String PM_LOCKSCREEN_USE = "ZTE.permission.ZTE_LOCKSCREEN_USE_PERM";
    public static final String PM_ZTE_READ_CLIPBOARD = "ZTE.permission.ZTE_READ_CLIPBOARD_PERM";

    // Locally-stored model of the mode returned by AppOpsManager.
    public static final int MODE_ALLOWED = 0;
    public static final int MODE_IGNORED = 1;
    public static final int MODE_ERRORED = 2;
    public static final int MODE_DEFAULT = 3;

    // Cached result of the app op permission check: -100 not checked yet, 0 supported, -1 not supported.
    private static int APP_OP_CHECKED = -100;

    private static final String[] USAGE_PM_PERMISSION = new String[] { PM_USAGE_STATS_PERMISSION_NAME };
    /**
     * Filled by an instance initializer, which makes it an anonymous ArrayList subclass holding
     * three names. It is public and modifiable.
     */
    public static final List<String> HS_CTRL_OTHER_GROUP_CATAGERIES_NAMES = new ArrayList<String>() {
        {
            add(PM_BACKGROUND_CAPTURE);
            add(PM_ACTIVITY_START_IN_BG);
            add(PM_LOCKSCREEN_USE);
        }
    };

    /**
     * Built the same way as the list above, with two permission names.
     */
    public static final List<String> PERM_NOT_COUNT_LIST = new ArrayList<String>() {
        {
            add("android.permission.CHANGE_NETWORK_STATE");
            add("android.permission.ACCESS_COARSE_LOCATION");
        }
    };
    /**
     * Single-element arrays like this one are the permissions argument that getPermissionInfo
     * matches against a package's requested permissions.
     */
    private static final String[] PM_OVERLAY_PERMISSION = new String[] {
            PM_SYSTEM_ALERT_WINDOW_PERMISSION_NAME
    };
    private static final String[] REQUEST_INSTALL_PACKAGES_PERMISSION = new String[] {
            REQUEST_INSTALL_PACKAGES_PERMISSION_NAME
    };
    private static final String[] WRITE_SETTINGS_PERMISSION = new String[] {
            WRITE_SETTINGS_PERMISSION_NAME
    };
    private static final String[] CHANGE_WIFI_STATE_PERMISSION = new String[] {
            CHANGE_WIFI_STATE_PERMISSION_NAME
    };
    // Mapping of operations to their permissions.
    private static final Map<Integer, String> OPS_TO_PERMISSION = new HashMap<Integer, String>() {
        {
            // Only these two codes are mapped. For any other code, isSupportAppOpsMode looks up
            // null, equals(null) is false, and the result is false.
            put(APP_OPS_WRITE_SETTINGS_OP_CODE, WRITE_SETTINGS_PERMISSION_NAME);
            put(APP_OPS_REQUEST_INSTALL_PACKAGES_OP_CODE, REQUEST_INSTALL_PACKAGES_PERMISSION_NAME);
        }
    };

    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static ExtendPermissionUtils mExtendPermissionUtils = null;
    private final Context mContext;
    private final AppOpsManager mAppOpsManager;

    /**
     * 获取 ExtendPermissionUtils 实例
     *
     */
    public static synchronized ExtendPermissionUtils getInstance() {
        // Because the method is synchronized on the class, concurrent first calls end up with a
        // single instance.
        if (mExtendPermissionUtils == null) {
            mExtendPermissionUtils = new ExtendPermissionUtils();
        }
        return mExtendPermissionUtils;
    }

    public ExtendPermissionUtils() {
        // Uses the application context, so the singleton holds no activity.
        mContext = HeartyServiceApp.getDefault();
        mAppOpsManager = (AppOpsManager) mContext.getSystemService(APP_OPS_SERVICE);
    }

    /**
     * @param c The context to check the permissions.
     * @param pkgName The package to check.
     * @param mode The app op code whose permission is looked up.
     * @return Returns true if the package requests the permission mapped to the app op code.
     */
    public static boolean isSupportAppOpsMode(
            Context c, String pkgName, int mode) {
        // Null arguments return false without touching PackageManager.
        if (c == null || pkgName == null) {
            return false;
        }

        PackageManager pm = c.getPackageManager();
        PackageInfo pi = null;
        try {
            // For an unknown package, NameNotFoundException is caught and pi stays null, which
            // returns false below.
            pi = pm.getPackageInfo(pkgName, PackageManager.GET_PERMISSIONS);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (pi == null) {
            return false;
        }

        boolean hasPermission = false;
        String requestedPermissions[] = pi.requestedPermissions;
        if (requestedPermissions != null) {
            for (int i = 0; i < requestedPermissions.length; ++i) {
                // Example: mode 23 maps to android.permission.WRITE_SETTINGS, so a package that
                // requests it returns true. Mode 24 has no mapping, so the result is false.
                if (requestedPermissions[i].equals(OPS_TO_PERMISSION.get(mode))) {
                    hasPermission = true;
                    break;
                }
            }
        }
        Log.d(TAG, "isSupportAppOpsMode pkg=" + pkgName + ", code=" + mode +
                ", support=" + hasPermission);
        return hasPermission;
    }

    public static boolean checkGetAndUpdateAppOpSupport() {
        boolean result = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The permission check runs only while the value is -100; after that, every call just
            // reads the cached 0 or -1.
            if (APP_OP_CHECKED == -100) {
                try {
                    Context context = HeartyServiceApp.getContext();
                    int type_get_appop = context.checkCallingOrSelfPermission("android.permission" +
                            ".GET_APP_OPS_STATS");
                    int type_update_appop = context.checkCallingOrSelfPermission("android" +
                            ".permission.UPDATE_APP_OPS_STATS");
                    // Both GET_APP_OPS_STATS and UPDATE_APP_OPS_STATS must be granted to this
                    // process or its caller.
                    result = type_get_appop == PackageManager.PERMISSION_GRANTED
                            && type_update_appop == PackageManager.PERMISSION_GRANTED;
                    APP_OP_CHECKED = result ? 0 : -1;
                    Log.d(
                            TAG,
                            "test debug appOps checkGetAndUpdateAppOpSupport 000 result =" + result
                                    + "type_get_appop=" + type_get_appop + ",type_update_appop="
                                    + type_update_appop);
                } catch (Exception e) {
                    // An exception leaves APP_OP_CHECKED at -100, so this call returns false and
                    // the next call runs the check again.
                    Log.d(TAG, "test debug appOps checkGetAndUpdateAppOpSupport 111 error " +
                            " e =" + e);
                }
            }
            Log.d(TAG, "test debug appOps checkGetAndUpdateAppOpSupport 222 APP_OP_CHECKED ="
                    + APP_OP_CHECKED);
            // Below API level 23 (M), this line is skipped and the method returns false without
            // caching anything.
            result = APP_OP_CHECKED == 0;
        }
        return result;
    }

    /**
     * 设置使用情况权限入口权限
     *
     * @param newState
     */
    public void setUsageAccessEnable(
            boolean newState, String pkgName, int uid) {
        // true passes MODE_ALLOWED (0); false passes MODE_IGNORED (1), not MODE_ERRORED.
        ExtendPermissionUtils.setMode(mAppOpsManager, OP_GET_USAGE_STATS,
                uid, pkgName, newState ? MODE_ALLOWED : MODE_IGNORED);
    }

    public AppOpPermissionState getAppOpRequestInstallPackagesPermissionState(
            String packageName, int uid) {
        // Each state getter has the same shape: one permission name and one op code handed to
        // getPermissionInfo.
        AppOpPermissionState mUsageStat = getPermissionInfo(packageName, uid,
                REQUEST_INSTALL_PACKAGES_PERMISSION,
                new int[] {
                        OP_REQUEST_INSTALL_PACKAGES
                });
        return mUsageStat;
    }

    public AppOpPermissionState getAppOpWriteSettingsPermissionState(
            String packageName, int uid) {
        AppOpPermissionState mUsageStat = getPermissionInfo(packageName, uid,
                WRITE_SETTINGS_PERMISSION,
                new int[] {
                        ExtendPermissionUtils.OP_WRITE_SETTINGS
                });
        return mUsageStat;
    }

    /**
     * @param packageName
     * @param uid
     * @return
     */
    public AppOpPermissionState getAppOpChangeWifiStatePermissionState(
            String packageName, int uid) {
        AppOpPermissionState mUsageStat = getPermissionInfo(packageName, uid,
                CHANGE_WIFI_STATE_PERMISSION,
                new int[] {
                        OP_CHANGE_WIFI_STATE
                });
        return mUsageStat;
    }

    /**
     * 根据 packageName 获取使用情况权限状态和详情
     *
     * @param packageName
     * @param uid
     * @return
     */
    public AppOpPermissionState getAppOpUsagePermissionState(
            String packageName, int uid) {
        AppOpPermissionState mUsageStat = getPermissionInfo(packageName, uid,
                USAGE_PM_PERMISSION,
                new int[] {
                        OP_GET_USAGE_STATS
                });
        return mUsageStat;
    }

    public void setChangeWifiState(int newMode, String pkgName, int uid) {
        // The mode is passed unchanged, so the caller chooses it, normally from the MODE_*
        // constants.
        setMode(mAppOpsManager, OP_CHANGE_WIFI_STATE, uid, pkgName, newMode);
    }

    /**
     * 设置是否拥有悬浮窗权限
     *
     * @param newState
     */
    public void setCanDrawOverlay(boolean newState, String pkgName, int uid) {
        // Same boolean-to-mode rule as setUsageAccessEnable: true gives MODE_ALLOWED and false
        // gives MODE_IGNORED.
        setMode(mAppOpsManager, OP_SYSTEM_ALERT_WINDOW,
                uid, pkgName, newState ? MODE_ALLOWED : MODE_IGNORED);
    }

    /**
     * 获取 APP 是否拥有悬浮窗权限
     *
     * @param packageName
     * @return
     */
    public AppOpPermissionState getAppOpOverlayPermissionState(
            String packageName, int uid) {
        AppOpPermissionState mOverlayState =
                getPermissionInfo(packageName, uid, PM_OVERLAY_PERMISSION,
                new int[] {
                        OP_SYSTEM_ALERT_WINDOW
                });
        return mOverlayState;
    }

    public static void setMode(AppOpsManager appOpsManager,
            int code, int uid, String packageName, int mode) {
        try {
            // Passes the class name, the manager, the method name setMode, the arguments and the
            // int, int, String, int signature. Any exception is only logged, so callers cannot
            // tell whether the mode changed.
            LoadMethodEx.Load4Class(null, AppOpsManager.class.getName(),
                    appOpsManager, "setMode", new Object[] {
                            code, uid, packageName, mode
                    }, new Class<?>[] {
                            int.class, int.class, String.class, int.class
                    });
        } catch (Exception e) {
            Log.d(TAG, "test debug appOps mode setMode error !!!" + "code =" + code + ",uid="
                    + uid + ",packageName" + packageName + ",mode=" + mode
                    + ",exception=" + e);
        }
    }

    public static int getAppOpMode(AppOpsManager appOpsManager, String packageName,
            int uid, int[] ops) {
        // AppOpsManager.MODE_DEFAULT is what every failure path below returns, so a failed lookup
        // looks the same as an op left at its default.
        int appOpMode = AppOpsManager.MODE_DEFAULT;
        List<Object> pkgOpsList;
        try {
            // The call looks up the ops for this uid and package limited to the codes in ops; the
            // result is cast to a list without a check.
            pkgOpsList = (List<Object>) LoadMethodEx.Load4Class(null,
                    AppOpsManager.class.getName(), appOpsManager, "getOpsForPackage",
                    new Object[] {
                        uid, packageName, ops
                    }, new Class<?>[] {
                        int.class, String.class, int[].class
                    });
        } catch (Exception e) {
            Log.d(TAG, "test debug appOps mode getAppOpMode 000 error !!!" + ",uid=" + uid
                    + ",pkg" + packageName + ",appOpsManager=" + appOpsManager
                    + ", code=" + ops[0]
                    + ",exception=" + e);
            return appOpMode;
        }
        // An empty list, a null list or a null first entry means no recorded ops, so the default
        // is returned.
        if (pkgOpsList == null || pkgOpsList.size() == 0 || pkgOpsList.get(0) == null) {
            Log.d(TAG, "test debug appOps mode getAppOpMode 111 error !!!" + ",uid=" + uid
                    + ",pkg" + packageName + ",packageOpsList == " + pkgOpsList + " or size ==0"
                    + " code=" + ops[0]);
            return appOpMode;
        }

        // Only the first PackageOps entry is read.
        Object pkgOps = pkgOpsList.get(0);

        List<Object> opEntryList;
        try {
            // Calls getOps on the PackageOps nested class to get that package's op entries.
            opEntryList = (List<Object>) LoadMethodEx.Load4ClassInner(null,
                    AppOpsManager.class.getName(), "PackageOps",
                    pkgOps, "getOps", new Object[]{}, new Class<?>[]{});
        } catch (Exception e) {
            Log.d(TAG, "test debug appOps mode getAppOpMode 222 error !!!" + ",uid=" + uid
                    + ",pkg" + packageName + ", code=" + ops[0]
                    + ",exception=" + e);
            return appOpMode;
        }

        if (opEntryList == null || opEntryList.size() == 0 || opEntryList.get(0) == null) {
            Log.d(TAG, "test debug appOps mode getAppOpMode 333 error !!!" + ",uid=" + uid
                    + ",pkg" + packageName + ",opEntryList == " + pkgOpsList + " or size ==0"
                    + " code=" + ops[0]);
            return appOpMode;
        }
        // Only the first OpEntry is read, so if several codes are passed in ops, just one mode
        // comes back.
        Object opEntry = opEntryList.get(0);
        try {
            // A null result fails while unboxing inside this try, so it too ends in the default
            // mode.
            appOpMode = (Integer) LoadMethodEx.Load4ClassInner(null,
                    AppOpsManager.class.getName(), "OpEntry",
                    opEntry, "getMode", new Object[]{}, new Class<?>[]{});
        } catch (Exception e) {
            Log.d(TAG, "test debug appOps mode getMode 444 error !!!" + ",uid=" + uid
                    + ",pkg" + packageName + ", code=" + ops[0]
                    + ",exception=" + e);
            return appOpMode;
        }
        Log.d(TAG, "test debug appOps mode getMode 555 success !!!"
                + ",uid=" + uid + ",pkg" + packageName + ",appOpMode=" + appOpMode
                + ", code=" + ops[0]);

        return appOpMode;
    }


    /**
     * @param packageName
     * @param uid
     * @param permissions
     * @param appOps
     * @return
     */
    public AppOpPermissionState getPermissionInfo(String packageName, int uid,
            String[] permissions, int[] appOps) {
        // The state starts as not declared, not granted and at MODE_DEFAULT. Any failure below
        // returns it in that condition.
        final AppOpPermissionState
                permissionState = new AppOpPermissionState(packageName);
        try {
            // A missing package throws here and is caught at the end, so the returned state keeps
            // packageInfo null and the defaults.
            permissionState.packageInfo = mContext.getPackageManager().getPackageInfo(
                    packageName, PackageManager.GET_PERMISSIONS);
            final String requestedPermissions[] =
                    permissionState.packageInfo.requestedPermissions;
            // Indexed in parallel with requestedPermissions: entry i holds the flags for
            // permission i.
            final int requestedPermissionsFlags[] =
                    permissionState.packageInfo.requestedPermissionsFlags;
            if (requestedPermissions != null) {
                for (int i = 0; i < requestedPermissions.length; i++) {
                    // The first match sets permissionDeclared, but the loop stops only at a match
                    // whose grant flag is set. A later granted entry for the same name still
                    // counts.
                    if (doesAnyPermissionMatch(requestedPermissions[i], permissions)) {
                        permissionState.permissionDeclared = true;
                        if ((requestedPermissionsFlags[i]
                                & PackageInfo.REQUESTED_PERMISSION_GRANTED) != 0) {
                            permissionState.staticPermissionGranted = true;
                            break;
                        }
                    }
                }
            }
            // The app-op mode is queried only for declared permissions. Otherwise it stays
            // MODE_DEFAULT, and isPermissible falls back to staticPermissionGranted, which is then
            // false.
            if (permissionState.permissionDeclared) {
                permissionState.appOpMode = getAppOpMode(mAppOpsManager,
                        packageName, uid, appOps);

                // MODE_ERRORED is logged and kept as is; isPermissible treats it as not permitted.
                if (permissionState.appOpMode == MODE_ERRORED) {
                    Log.d(TAG, "test debug appOps mode getPermissionInfo error !!!" + ",uid="
                            + uid + ",pkg" + packageName
                            + ",permissionState.appOpMode == AppOpsManager.MODE_ERRORED!!!");
                }

            }
        } catch (Exception e) {
            Log.w(TAG, "PackageManager is dead. Can't get package info " + packageName, e);
        }

        return permissionState;
    }

    /**
     * Exact, case-sensitive comparison against each candidate in turn; an empty array gives false.
     */
    private boolean doesAnyPermissionMatch(String requestedPermission,
            String[] permissionsToMatch) {
        boolean result = false;
        for (int i = 0; i < permissionsToMatch.length; i++) {
            if (requestedPermission.equals(permissionsToMatch[i])) {
                result = true;
                break;
            }
        }

        return result;
    }

    // Model to represent the state of an app op based permission.
    public static class AppOpPermissionState {
        /**
         * packageInfo stays null when the package lookup failed. permissionDeclared and
         * staticPermissionGranted start false and are set only by getPermissionInfo.
         */
        public final String packageName;
        public PackageInfo packageInfo;
        public boolean permissionDeclared;
        public boolean staticPermissionGranted;
        public int appOpMode;

        public AppOpPermissionState(String packageName) {
            this.packageName = packageName;
            // Starting at MODE_DEFAULT means that an op that was never queried defers to the
            // static grant in isPermissible.
            appOpMode = AppOpsManager.MODE_DEFAULT;
        }

        public boolean isPermissible() {
            // With MODE_DEFAULT the static grant decides; any other mode permits only when it is
            // MODE_ALLOWED. Example: mode 1 (ignored) with a static grant gives false.
            return appOpMode == AppOpsManager.MODE_DEFAULT ? staticPermissionGranted
                    : appOpMode == AppOpsManager.MODE_ALLOWED;
        }

        @Override
        public String toString() {
            // Includes the derived isPermissible() value next to the raw fields, for logging.
            StringBuilder sb = new StringBuilder();
            sb.append("packageName=");
            sb.append(packageName);
            sb.append(",permissionDeclared="); // SUPPRESS CHECKSTYLE
            sb.append(permissionDeclared);
            sb.append(",appOpMode=");
            sb.append(appOpMode); // SUPPRESS CHECKSTYLE
            sb.append(",isPermissible()=");
            sb.append(isPermissible());
            sb.append(",staticPermissionGranted="); // SUPPRESS CHECKSTYLE
            sb.append(staticPermissionGranted);
            return sb.toString();
        }
    }
}
