/*
 * Keeps per-app permission policy: maps manifest permission names to integer categories and
 * groups, reads and writes each app's per-category state, counts apps by state for settings
 * screens, seeds default grants for packages and rate-limits permission notices. Static maps built
 * once at class initialization translate between names, categories and groups, and privacy-manager
 * feature checks decide which entries exist. The private constructor is reached only from
 * getInstance, so all instance state lives in one lazily created singleton. Per-package lists for
 * lock-screen display, background activity start and background capture merge customization XML
 * entries with comma-separated pushed package lists kept in settings; savePushMsg appends to those
 * lists and reapplies the affected permissions at once. Package-manager lookups share the static
 * sLocker lock, and scans over all third-party packages share the instance lock sLock.
 */
package com.talletia.heartyservice.permission.refactor;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.UserHandle;
import android.util.Log;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.cache.InstalledPackages;
import com.talletia.heartyservice.common.datatype.PermissionScanResult;
import com.talletia.heartyservice.common.utils.LoadMethodEx;
import com.talletia.heartyservice.common.utils.SettingUtils;
import com.talletia.heartyservice.common.utils.StringUtils;
import com.talletia.heartyservice.common.utils.TimeUtils;
import com.talletia.heartyservice.common.utils.XmlParseUtils;
import com.talletia.heartyservice.common.utils.ZTEPrivacyManagerUtils;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.permission.PermLogHeler;
import com.talletia.heartyservice.permission.PermissionLogsDBHelper;
import com.talletia.heartyservice.permission.PermissionSettingUtils;
import com.talletia.mifavor.widget.AlertDialog;
import com.talletia.privacy.ZTEPackagePermissionSetting;
import com.talletia.privacy.runtime.AppPermissionsInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ZTEPermissionSettingUtils {
    /**
     * Sentinel returned by getCategoryByPermissionName and used by
     * getPermissionGroupDescription(String) when a name or category has no mapping; it matches no
     * case in getPermissionGroupDescription(int), so that path ends in the "no such permission"
     * text.
     */
    public static final int PERM_INVALID_CATEGORY = -1;
    public static final String PERM_INVALID_NAME = "zte.permission.Invalid";

    public static final int PERMISSION_GROUP_SMS = 2;
    public static final int PERMISSION_GROUP_NETWORK = 9;
    public static final int PERMISSION_GROUP_EXTEND = 21;

    /**
     * Category ids are arbitrary ints used as map values and compared by equality only; they never
     * index an array. Categories 7 and 24 have constants but no group entry, so the group helpers
     * report them as outside every group.
     */
    public static final int PERMISSION_CATEGORY_ZTE_WRITE_MSG = 9;//android.permission.ZTE_WRITE_MSG
    public static final int PERMISSION_CATEGORY_WRITE_MESSAGE = 10;//android.permission.WRITE_SMS
    public static final int PERMISSION_CATEGORY_SEND_SMS = 7;//android.permission.SEND_SMS
    public static final int PERMISSION_CATEGORY_SEND_MMS = 8;//android.permission.ZTE_SEND_MMS
    public static final int PERMISSION_CATEGORY_ACCESS_INTERNET = 24;
    public static final int PERMISSION_CATEGORY_BLUETOOTH = 25;
    public static final int PERMISSION_CATEGORY_CHANGE_DATA = 26;
    public static final int PERMISSION_CATEGORY_CHANGE_WIFI = 27;
    public static final int PERMISSION_CATEGORY_USAGE_STATS = 50;
    public static final int PERMISSION_CATEGORY_OVERLAY = 51;

    /**
     * Categories 52 to 56 are not stored in app ops; they live in the privacy-manager package
     * setting and are routed through HS_CTRL_OTHER_GROUP_CATAGERIES.
     */
    public static final int PERMISSION_BACKGROUND_CAPTURE = 52;

    public static final int PERMISSION_BG_START_ACTIVITY = 53;

    public static final int PERMISSION_LOCK_SCREEN = 54;
    public static final int PERMISSION_READ_CLIPBOARD = 55;
    public static final int PERMISSION_GET_ALL_PACKAGES = 56;

    public static final int PERMISSION_GROUP_DETAIL = 20;

    private static final String TAG = "HS_PERM_TAG";
    private static final boolean DEBUG = PermLogHeler.DEBUG;

    /**
     * Sentinel text returned by getPermissionDescription for names it does not know;
     * getPermissionLabelByZTEAndSystem compares against this exact string to decide whether to ask
     * the package manager for a system label, so both must keep reading the same field.
     */
    public static String UNKNOWN_PERMISSION_LABEL = "unknown permission";

    /**
     * Minimum gap in hours between two permission notices for the same key, checked in
     * isPermNoticeReachedThreshold; a stored entry has the form "<millis>#<count>", split on
     * PERM_NOTICE_PREFERENCE_SEPARATOR.
     */
    private static final int PERM_NOTICE_PREFERENCE_HOURS_INTERVAL = 6;
    private static final String PERM_NOTICE_PREFERENCE_THRESHOLD = "perm_notice_threshold";
    private static final String PERM_NOTICE_PREFERENCE_DATE_FORMAT = "yyyyMMdd";
    private static final String PERM_NOTICE_PREFERENCE_SEPARATOR = "#";

    public static boolean PERMISSION_REFACTOR_ENABLE  = true;

    /**
     * Public and non-final; while it stays false, initPackegePermissions and
     * initPackegeAppendPermissions never consult the default-grant database and always use the
     * rule-based paths.
     */
    public static boolean PERMISSION_PARTY_ENABLE = false;

    /** Whether the Extend Permission UI is support. */
    public static final boolean IS_EXTEND_PERM_SUPPORT = true;

    /**
     * Categories whose state is read and written through the privacy-manager package setting
     * (getAppCategoryPermissionType and setAppCategoryPermission) instead of the app-ops helpers
     * used for usage access and overlay. The extend-permission getters and setters test membership
     * here to choose that route.
     */
    private static final List<Integer> HS_CTRL_OTHER_GROUP_CATAGERIES =
            new ArrayList<Integer>() {
        {
            add(PERMISSION_BACKGROUND_CAPTURE);
            add(PERMISSION_BG_START_ACTIVITY);
            add(PERMISSION_LOCK_SCREEN);
            add(PERMISSION_READ_CLIPBOARD);
            add(PERMISSION_GET_ALL_PACKAGES);
        }};

    /**
     * Manifest permission name to category. android.permission.SEND_SMS has no key: callers
     * rewrite it to android.permission.ZTE_SEND_MMS before lookup, so apps requesting SEND_SMS
     * land in category 8. Feature-gated entries are added once, when the class initializes, so a
     * later change in feature support is not reflected here.
     */
    public static final Map<String,Integer> permissionsStringToIndex = new HashMap<String,Integer>();
    static {
        if (PermUtils.supportCtaV2()) {
            permissionsStringToIndex.put("android.permission.ZTE_WRITE_MSG",
                    PERMISSION_CATEGORY_ZTE_WRITE_MSG);
        }
        permissionsStringToIndex.put("android.permission.ZTE_SEND_MMS",
                PERMISSION_CATEGORY_SEND_MMS);
        permissionsStringToIndex.put("android.permission.WRITE_SMS",
                PERMISSION_CATEGORY_WRITE_MESSAGE);

        permissionsStringToIndex.put("android.permission.INTERNET",
                PERMISSION_CATEGORY_ACCESS_INTERNET);
        permissionsStringToIndex.put("android.permission.BLUETOOTH_ADMIN",
                PERMISSION_CATEGORY_BLUETOOTH);
        permissionsStringToIndex.put("android.permission.CHANGE_NETWORK_STATE",
                PERMISSION_CATEGORY_CHANGE_DATA);
        permissionsStringToIndex.put("android.permission.CHANGE_WIFI_STATE",
                PERMISSION_CATEGORY_CHANGE_WIFI);

        permissionsStringToIndex.put("android.permission.PACKAGE_USAGE_STATS",
                PERMISSION_CATEGORY_USAGE_STATS);
        permissionsStringToIndex.put("android.permission.SYSTEM_ALERT_WINDOW",
                PERMISSION_CATEGORY_OVERLAY);

        if (ZTEPrivacyManagerUtils.checkFeatureSupport(21)) {
            permissionsStringToIndex.put("ZTE.permission.ZTE_CAPTURE_IN_BACKGROUD_PERM",
                    PERMISSION_BACKGROUND_CAPTURE);
        }
        if (ZTEPrivacyManagerUtils.checkFeatureSupport(22)) {
            permissionsStringToIndex.put("ZTE.permission.ZTE_LOCKSCREEN_USE_PERM",
                    PERMISSION_LOCK_SCREEN);
            permissionsStringToIndex.put("ZTE.permission.ZTE_ACTIVITY_START_IN_BG_PERM",
                    PERMISSION_BG_START_ACTIVITY);
        }

        if (ZTEPrivacyManagerUtils.checkFeatureSupport(23)) {
            permissionsStringToIndex.put("ZTE.permission.ZTE_READ_CLIPBOARD_PERM",
                    PERMISSION_READ_CLIPBOARD);
            permissionsStringToIndex.put("ZTE.permission.ZTE_GET_ALL_PACKAGES_PERM",
                    PERMISSION_GET_ALL_PACKAGES);
        }
    }

    /**
     * Category to group id for the grouped UI. Categories 7, 9, 24, 55 and 56 have no entry, so
     * isPermissionCategoryInGroup, isInGROUP_SMS and isInGROUP_NETWORK return false for them and
     * the group setters skip them.
     */
    public static final Map<Integer,Integer> permissionsIndexToGroup = new HashMap<Integer,Integer>();
    static {
        permissionsIndexToGroup.put(PERMISSION_CATEGORY_SEND_MMS, PERMISSION_GROUP_SMS);
        permissionsIndexToGroup.put(PERMISSION_CATEGORY_WRITE_MESSAGE, PERMISSION_GROUP_SMS);
        permissionsIndexToGroup.put(PERMISSION_CATEGORY_BLUETOOTH, PERMISSION_GROUP_NETWORK);
        permissionsIndexToGroup.put(PERMISSION_CATEGORY_CHANGE_DATA, PERMISSION_GROUP_NETWORK);
        permissionsIndexToGroup.put(PERMISSION_CATEGORY_CHANGE_WIFI, PERMISSION_GROUP_NETWORK);
        permissionsIndexToGroup.put(PERMISSION_CATEGORY_USAGE_STATS, PERMISSION_GROUP_EXTEND);
        permissionsIndexToGroup.put(PERMISSION_CATEGORY_OVERLAY, PERMISSION_GROUP_EXTEND);
        if (ZTEPrivacyManagerUtils.checkFeatureSupport(21)) {
            permissionsIndexToGroup.put(PERMISSION_BACKGROUND_CAPTURE,
                    PERMISSION_GROUP_EXTEND);
        }
        if (ZTEPrivacyManagerUtils.checkFeatureSupport(22)) {
            permissionsIndexToGroup.put(PERMISSION_LOCK_SCREEN,
                    PERMISSION_GROUP_EXTEND);
            permissionsIndexToGroup.put(PERMISSION_BG_START_ACTIVITY,
                    PERMISSION_GROUP_EXTEND);
        }
    }

    /**
     * Name to category for the extend group only; the clipboard and get-all-packages names are
     * never added, so getAllExtendPermissionCategorys cannot return categories 55 or 56.
     */
    public static final Map<String,Integer> permissionsExtendStringToIndex = new HashMap<String,Integer>();
    static {
        permissionsExtendStringToIndex.put("android.permission.PACKAGE_USAGE_STATS",
                PERMISSION_CATEGORY_USAGE_STATS);
        permissionsExtendStringToIndex.put("android.permission.SYSTEM_ALERT_WINDOW",
                PERMISSION_CATEGORY_OVERLAY);

        if (ZTEPrivacyManagerUtils.checkFeatureSupport(21)) {
            permissionsExtendStringToIndex.put("ZTE.permission.ZTE_CAPTURE_IN_BACKGROUD_PERM",
                    PERMISSION_BACKGROUND_CAPTURE);
        }
        if (ZTEPrivacyManagerUtils.checkFeatureSupport(22)) {
            permissionsExtendStringToIndex.put("ZTE.permission.ZTE_LOCKSCREEN_USE_PERM",
                    PERMISSION_LOCK_SCREEN);
            permissionsExtendStringToIndex.put("ZTE.permission.ZTE_ACTIVITY_START_IN_BG_PERM",
                    PERMISSION_BG_START_ACTIVITY);
        }
    }

    /**
     * Membership set for isInGROUP_EXTEND; unlike permissionsIndexToGroup it also holds 55 and 56
     * when feature 23 is supported, so those two count as extend categories here but as ungrouped
     * elsewhere.
     */
    public static final Map<Integer,Integer> permissionsExtendIndexToGroup = new HashMap<Integer,Integer>();
    static {
        permissionsExtendIndexToGroup.put(PERMISSION_CATEGORY_USAGE_STATS, PERMISSION_GROUP_EXTEND);
        permissionsExtendIndexToGroup.put(PERMISSION_CATEGORY_OVERLAY, PERMISSION_GROUP_EXTEND);

        if (ZTEPrivacyManagerUtils.checkFeatureSupport(21)) {
            permissionsExtendIndexToGroup.put(PERMISSION_BACKGROUND_CAPTURE,
                    PERMISSION_GROUP_EXTEND);
        }
        if (ZTEPrivacyManagerUtils.checkFeatureSupport(22)) {
            permissionsExtendIndexToGroup.put(PERMISSION_LOCK_SCREEN,
                    PERMISSION_GROUP_EXTEND);
            permissionsExtendIndexToGroup.put(PERMISSION_BG_START_ACTIVITY,
                    PERMISSION_GROUP_EXTEND);
        }

        if (ZTEPrivacyManagerUtils.checkFeatureSupport(23)) {
            permissionsExtendIndexToGroup.put(PERMISSION_READ_CLIPBOARD, PERMISSION_GROUP_EXTEND);
            permissionsExtendIndexToGroup.put(PERMISSION_GET_ALL_PACKAGES, PERMISSION_GROUP_EXTEND);
        }
    }

    /**
     * Built during static initialization, after the static blocks above it;
     * getAllPermissionCategory reads only feature checks, not these maps. Used by
     * getAllPackagePermissionCategorys as the allow-list of categories a package may report.
     */
    public static final ArrayList<Integer> allPermissionCategory = getAllPermissionCategory();
    public static final String GROUP_DETAIL_NAME =  "zte.permission-group.DETAIL";
    public static final String GROUP_NETWORK_NAME =  "zte.permission-group.NETWORK";
    public static final String GROUP_SMS_NAME =  "android.permission-group.SMS";
    public static final String GROUP_LOCATION_NAME =  "android.permission-group.LOCATION";
    public static final String GROUP_EXTEND_NAME =  "zte.permission-group.EXTEND";

    /**
     * Singleton reference, created and read only inside the synchronized getInstance.
     */
    private static ZTEPermissionSettingUtils mPermissionUtils = null;
    /**
     * Static lock serializing PackageManager.getPackageInfo lookups across all callers; held by
     * getAllPackagePermissionCategorys, getAllExtendPermissionCategorys,
     * isAppSupportsRuntimePermissions and isPackageHasPermInMine.
     */
    private static final Object sLocker = new Object();
    private static final String SCAN_PERMISSION_NUM = "scan_permission_number";
    private static final String SCAN_PKG_NUM = "scan_pkg_number";
    private static final String PERMISSION_PERF_NAME = "heartservice_permission_pref";


    public static final String OS_PKG = "android";

    /**
     * Lock-screen allow list: entries from the customization XML plus pushed packages. It may
     * start null when the XML map has no entry; loadLockScreenList replaces null with an empty
     * list before any contains() call.
     */
    private List<String> lockScreenWhileList = null;
    /**
     * Only the pushed packages for LOCK_SHOW_WL, kept apart so initExtendedPerms can tell pushed
     * packages from XML ones.
     */
    private List<String> lockScreenPushWhileList = new ArrayList<String>();
    /**
     * Background-start deny list: XML entries plus pushed packages, created empty by
     * loadBgStartList when the XML supplies none.
     */
    private List<String> bgStartBlackList = null;
    private List<String> bgStartPushBlackList = new ArrayList<String>();
    /**
     * Background-capture deny list, built only from the pushed BG_SS_BL setting;
     * loadScreenShotList replaces its contents rather than appending.
     */
    private List<String> screenShotPushBlackList = new ArrayList<String>();
    /**
     * Instance lock held by the scans over third-party packages, so
     * getPackagesNamesUsingPermissionCategory, getPackagesUsingPermissionCategory and
     * doPermissionScan never run together.
     */
    private final Object sLock = new Object();
    /**
     * UI permission states. GRANTED, DENIED and ASK (0, 1, 2) are the values stored in
     * privacy-manager settings and counted by the statistics methods; DEFAULT and UNSUPPORTED are
     * negative, so the counters skip them and the default-grant code treats negative values as
     * "leave alone".
     */
    public static final int APP_PERMISSION_ASK = 2;
    public static final int APP_PERMISSION_DENIED = 1;
    public static final int APP_PERMISSION_GRANTED = 0;
    public static final int APP_PERMISSION_DEFAULT = -2;
    public static final int APP_PERMISSION_UNSUPPORTED = -1;

    public static final int APP_PERMISSION_BACKGROUND_GRANTED = 3;
    public static final int APP_PERMISSION_BACKGROUND_DENIED = 4;


    /**
     * Captured when the singleton is built, so the application object must exist before the first
     * getInstance call.
     */
    private Context mContext = HeartyServiceApp.getDefault();
    /**
     * Permissions for which isMustNoticePerm returns true; the get-all-packages permission is
     * deliberately checked against this list and is not in it.
     */
    private static List<String> mustNoticePerms = new ArrayList<String>() {{
        add("ZTE.permission.ZTE_CAPTURE_IN_BACKGROUD_PERM");
        add("ZTE.permission.ZTE_ACTIVITY_START_IN_BG_PERM");
        add("ZTE.permission.ZTE_LOCKSCREEN_USE_PERM");
        add("ZTE.permission.ZTE_READ_CLIPBOARD_PERM");
    }};

    public static final String ENABLE_PERM_ACCESS_LOG = "enable_perm_access_log";

    public static final String BG_START_BL = "pm_bg_start_bl";

    public static final String LOCK_SHOW_WL = "pm_lock_show_wl";

    public static final String BG_SS_BL = "pm_bg_ss_bl";

    public static final String LOCK_SHOW_WNL = "open_wnl_tag";
    public static final String LOCK_SHOW_ZMTQ = "open_zmtq_tag";

    /**
     * Packages whose SMS write and MMS send categories default to granted when no privacy-manager
     * setting exists; checked through isSmsWhiteList in getAppCategoryPermissionType and
     * setAppCategoryPermission.
     */
    private static final List<String> SMS_WRITE_WHITE_LIST = new ArrayList<String>() {{
        add("cuuca.sendfiles.Activity");
        add("com.talletia.onekeycp");
        add("com.talletia.halo.app");
        add("com.talletia.retrieve");
    }};

    /**
     * Loads the package lists before calling ZTEPrivacyManagerUtils.init, so list building does
     * not depend on the privacy manager being initialized.
     */
    private ZTEPermissionSettingUtils() {
        loadCustomPermList();
        ZTEPrivacyManagerUtils.init();
    }

    /**
     * XmlParseUtils.initPermCustomize must run first because the two map lookups read what it
     * fills; each list is then merged with its pushed setting. Calling this again re-reads the XML
     * lists, replacing the two list references, and re-adds pushed entries.
     */
    public void loadCustomPermList() {
        XmlParseUtils.initPermCustomize();
        lockScreenWhileList = XmlParseUtils.PM_WHITE_LIST_LOCK_SHOW.get(
                "ZTE.permission.ZTE_LOCKSCREEN_USE_PERM");
        loadLockScreenList();
        bgStartBlackList = XmlParseUtils.PM_BLACK_LIST_BG_START.get(
                "ZTE.permission.ZTE_ACTIVITY_START_IN_BG_PERM");
        loadBgStartList();
        loadScreenShotList();
    }

    /**
     * Unlike the other two loaders this one clears and refills, so it reflects the setting
     * exactly; when the setting yields no entries the previous contents are kept.
     */
    private void loadScreenShotList() {
        List<String> tmpList = getPushListByKey(BG_SS_BL);
        if (StringUtils.hasChildren(tmpList)) {
           screenShotPushBlackList.clear();
           screenShotPushBlackList.addAll(tmpList);
        }
        Log.v(TAG, "screenShotPushBlackList=" + screenShotPushBlackList);
    }
    /**
     * Appends pushed packages to both the combined and the push-only list without removing earlier
     * entries, so a repeat call after savePushMsg can add duplicates; contains() checks are
     * unaffected.
     */
    private void loadBgStartList() {
        if (bgStartBlackList == null) {
            bgStartBlackList = new ArrayList<String>();
        }
        List<String> tmpList = getPushListByKey(BG_START_BL);
        if (StringUtils.hasChildren(tmpList)) {
            bgStartBlackList.addAll(tmpList);
            bgStartPushBlackList.addAll(tmpList);
        }
        Log.v(TAG, "bgStartBlackList=" + bgStartBlackList
                + "\nbgStartPushBlackList" + bgStartPushBlackList);
    }

    /**
     * Same merge as loadBgStartList, for the lock-screen allow list; repeated calls append again
     * and may duplicate entries.
     */
    private void loadLockScreenList() {
        if (lockScreenWhileList == null) {
            lockScreenWhileList = new ArrayList<String>();
        }
        List<String> tmpList = getPushListByKey(LOCK_SHOW_WL);
        if (StringUtils.hasChildren(tmpList)) {
            lockScreenWhileList.addAll(tmpList);
            lockScreenPushWhileList.addAll(tmpList);
        }
        Log.v(TAG, "lockScreenWhileList=" + lockScreenWhileList
                + "\nlockScreenPushWhileList=" + lockScreenPushWhileList);
    }

    /**
     * Synchronized on the class so two threads cannot both see null and build separate instances,
     * each running loadCustomPermList.
     */
    public static synchronized ZTEPermissionSettingUtils getInstance() {
        if (mPermissionUtils == null) {
            mPermissionUtils = new ZTEPermissionSettingUtils();
        }
        return mPermissionUtils;
    }

    /**
     * Appends the new packages to the stored comma list, then reloads the matching list and
     * reapplies permissions for just the new packages. Example: a stored value of "" plus "a,b" is
     * saved as ",a,b"; getPushListByKey later drops the leading blank piece and returns [a, b].
     */
    public void savePushMsg(String prefKey, String pkgStr) {
        String oldOkgStr = SettingUtils.getStringSetting(prefKey, "");
        Log.v(TAG, "prefKey=" + prefKey + " oldOkgStr="
                + oldOkgStr + " pkgStr=" + pkgStr);
        SettingUtils.putStringSetting(prefKey, oldOkgStr + "," + pkgStr);
        reloadDataAndReInitPerms(prefKey, pkgStr);
    }

    /**
     * Only the three known keys reload a list; any other key still reaches forceReInitPerms, where
     * it matches no branch and only logs per package.
     */
    private void reloadDataAndReInitPerms(String prefKey, String pkgStr) {
        if (BG_SS_BL.equals(prefKey)) {
            loadScreenShotList();
        } else if (LOCK_SHOW_WL.equals(prefKey)) {
            loadLockScreenList();
        } else if (BG_START_BL.equals(prefKey)) {
            loadBgStartList();
        }
        forceReInitPerms(prefKey, pkgStr);
    }

    /**
     * Applies the just-pushed state to each installed package named in pkgStr. Background capture
     * is granted unless the package is in the push deny list, lock-screen display is granted only
     * if in the allow list, background start is granted unless denied; packages not in the
     * installed cache are only logged.
     */
    private void forceReInitPerms(String prefKey, String pkgStr) {
        String[] newPkgs = pkgStr.split(",");
        if (StringUtils.hasChildren(newPkgs)) {
            for (String packageName : newPkgs) {
                PackageInfo packageInfo = InstalledPackages.getPackageInfo(packageName);
                if (packageInfo != null && packageInfo.applicationInfo != null) {
                    int uid = packageInfo.applicationInfo.uid;
                    if (BG_SS_BL.equals(prefKey)) {
                        setExtendPermissionState(packageName, uid,
                                PERMISSION_BACKGROUND_CAPTURE,
                                !screenShotPushBlackList.contains(packageName));
                    } else if (ZTEPrivacyManagerUtils.checkFeatureSupport(22)) {
                        if (LOCK_SHOW_WL.equals(prefKey)) {
                            setExtendPermissionState(packageName, uid,
                                    PERMISSION_LOCK_SCREEN,
                                    lockScreenWhileList.contains(packageName));
                        } else if (BG_START_BL.equals(prefKey)) {
                            setExtendPermissionState(packageName, uid,
                                    PERMISSION_BG_START_ACTIVITY,
                                    !bgStartBlackList.contains(packageName));
                        }
                    }
                    Log.d(TAG, "Push handle success for app:" + packageName);
                } else {
                    Log.w(TAG, "Push handle failure for app:" + packageName);
                }
            }
        }
    }

    /**
     * Reads a comma-separated setting and drops entries that fail StringUtils.hasText. Example:
     * ",a,,b" splits to ["", "a", "", "b"] and comes back as [a, b]. The list is wrapped in a new
     * ArrayList because the Arrays.asList view does not support removeAll.
     */
    public List<String> getPushListByKey(String key) {
        String permStr = SettingUtils.getStringSetting(key, "");
        List<String> list = new ArrayList<String>(Arrays.asList(permStr.split(",")));
        if (StringUtils.hasChildren(list)) {
            List<String> delList = new ArrayList<String>();
            for (String packageName : list) {
                if (!StringUtils.hasText(packageName)) {
                    delList.add(packageName);
                }
            }
            list.removeAll(delList);
        }
        return list;
    }
    /**
     * Maps a package and category to GRANTED or DENIED for the extend UI. A missing package, or
     * any exception while reading its uid, returns DEFAULT; privacy-manager categories return
     * whatever getAppCategoryPermissionType reports, including ASK or UNSUPPORTED; usage access
     * and overlay use app-op state; any other category stays DEFAULT.
     */
    public static int getExtendPermissionStateGrantType(String pkgName, int category) {
        int result = APP_PERMISSION_DEFAULT;
        int uid;
        ExtendPermissionUtils.AppOpPermissionState state = null;
        try {
            PackageInfo packageInfo = InstalledPackages.getPackageInfo(pkgName);
            uid = packageInfo.applicationInfo.uid;
        } catch (Exception e) {
            return result;
        }

        if (HS_CTRL_OTHER_GROUP_CATAGERIES.contains(category)) {
            result = getInstance().getAppCategoryPermissionType(category, pkgName);
        } else {
            if (PERMISSION_CATEGORY_USAGE_STATS == category) {
                state = ExtendPermissionUtils.getInstance().getAppOpUsagePermissionState(pkgName,
                        uid);
            } else if (PERMISSION_CATEGORY_OVERLAY == category) {
                state = ExtendPermissionUtils.getInstance().getAppOpOverlayPermissionState(pkgName,
                        uid);
            }
            Log.d(TAG, "state= " + state);
            if (state != null) {
                result = (state.isPermissible() ? APP_PERMISSION_GRANTED : APP_PERMISSION_DENIED);
            }
        }
        return result;
    }

    /**
     * Returns app-op state for usage access and overlay, and for privacy-manager categories builds
     * a synthetic state: only GRANTED becomes MODE_ALLOWED with the static permission granted,
     * while DENIED, ASK and UNSUPPORTED all become MODE_IGNORED. Other categories return null,
     * which callers must handle.
     */
    public static ExtendPermissionUtils.AppOpPermissionState getExtendPermissionState(
            String pkgName, int pkgUid, int category) {
        ExtendPermissionUtils.AppOpPermissionState state = null;

        if (PERMISSION_CATEGORY_USAGE_STATS == category) {
            state = ExtendPermissionUtils.getInstance().getAppOpUsagePermissionState(pkgName, pkgUid);
        } else if (PERMISSION_CATEGORY_OVERLAY == category) {
            state = ExtendPermissionUtils.getInstance().getAppOpOverlayPermissionState(pkgName, pkgUid);
        } else if (HS_CTRL_OTHER_GROUP_CATAGERIES.contains(category)) {
            state = new ExtendPermissionUtils.AppOpPermissionState(pkgName);
            int type = getInstance().getAppCategoryPermissionType(category, pkgName);
            if (type == APP_PERMISSION_GRANTED) {
                state.appOpMode = AppOpsManager.MODE_ALLOWED;
                state.staticPermissionGranted = true;
            } else {
                state.appOpMode = AppOpsManager.MODE_IGNORED;
                state.staticPermissionGranted = false;
            }
        }

        return state;
    }

    /**
     * Only GRANTED and DENIED are applied; ASK, DEFAULT and anything else are silently ignored, as
     * is a package whose uid cannot be read.
     */
    public static void setExtendPermissionStateGrantType(String pkgName, int category, int type) {
        if((type == APP_PERMISSION_GRANTED ) || (type == APP_PERMISSION_DENIED )) {
            int uid;
            try {
                PackageInfo packageInfo = InstalledPackages.getPackageInfo(pkgName);
                uid = packageInfo.applicationInfo.uid;
            } catch (Exception e) {
                return;
            }
            boolean newState = (type == APP_PERMISSION_GRANTED);
            if (PERMISSION_CATEGORY_USAGE_STATS == category) {
                ExtendPermissionUtils.getInstance().setUsageAccessEnable(newState, pkgName, uid);
            } else if (PERMISSION_CATEGORY_OVERLAY == category) {
                ExtendPermissionUtils.getInstance().setCanDrawOverlay(newState, pkgName, uid);
            } else if (HS_CTRL_OTHER_GROUP_CATAGERIES.contains(category)) {
                getInstance().setAppCategoryPermission(category, pkgName, type);
            }
        }
    }

    /**
     * Boolean form of the setter taking a caller-supplied uid; privacy-manager categories store
     * true as GRANTED and false as DENIED. forceReInitPerms and initExtendedPerms use this path.
     */
    public static void setExtendPermissionState(
            String pkgName, int pkgUid, int category, boolean newState) {
        if (PERMISSION_CATEGORY_USAGE_STATS == category) {
            ExtendPermissionUtils.getInstance().setUsageAccessEnable(newState, pkgName, pkgUid);
        } else if (PERMISSION_CATEGORY_OVERLAY == category) {
            ExtendPermissionUtils.getInstance().setCanDrawOverlay(newState, pkgName, pkgUid);
        } else if (HS_CTRL_OTHER_GROUP_CATAGERIES.contains(category)) {
            getInstance().setAppCategoryPermission(category,
                    pkgName, newState ? APP_PERMISSION_GRANTED : APP_PERMISSION_DENIED);
        }
    }

    /**
     * Categories 7, 8 and 9 and 12 refer to privacy-manager feature checks; only WRITE_MESSAGE is
     * listed unconditionally. Usage access and overlay need app-op support as well as
     * IS_EXTEND_PERM_SUPPORT.
     */
    private static ArrayList<Integer> getAllPermissionCategory() {
        ArrayList<Integer> PermissionCategorys = new ArrayList<Integer>();
        if (ZTEPrivacyManagerUtils.checkFeatureSupport(12)) {
            PermissionCategorys.add(PERMISSION_CATEGORY_SEND_MMS);
        }
        PermissionCategorys.add(PERMISSION_CATEGORY_WRITE_MESSAGE);
        if (ZTEPrivacyManagerUtils.checkFeatureSupport(7)) {
            PermissionCategorys.add(PERMISSION_CATEGORY_BLUETOOTH);
        }
        if (ZTEPrivacyManagerUtils.checkFeatureSupport(8)) {
            PermissionCategorys.add(PERMISSION_CATEGORY_CHANGE_DATA);
        }
        if (ZTEPrivacyManagerUtils.checkFeatureSupport(9)) {
            PermissionCategorys.add(PERMISSION_CATEGORY_CHANGE_WIFI);
        }
        if (ExtendPermissionUtils.checkGetAndUpdateAppOpSupport() &&
                IS_EXTEND_PERM_SUPPORT) {
            PermissionCategorys.add(PERMISSION_CATEGORY_USAGE_STATS);
            PermissionCategorys.add(PERMISSION_CATEGORY_OVERLAY);
        }
        return PermissionCategorys;
    }

    /**
     * Collects the categories a package requests, in manifest order without duplicates, limited to
     * allPermissionCategory. After the scan, categories 52, 53 and 54 are appended by feature
     * support alone, whatever the manifest says; an app with no requested permissions returns
     * early and gets none of them, while a lookup exception still gets them.
     */
    public ArrayList<Integer> getAllPackagePermissionCategorys(String packageName) {
        ArrayList<Integer> permissionCategorys = new ArrayList<Integer>();
        PackageManager pm = mContext.getPackageManager();

        synchronized (sLocker) {
            try {
                String[] checkPermissions;
                PackageInfo packageInfo = pm.getPackageInfo(packageName,
                        PackageManager.GET_PERMISSIONS);
                checkPermissions = packageInfo.requestedPermissions;
                if (checkPermissions == null) {
                    Log.d(TAG, "getAllPackagePermissionCategorys:checkPermissions ==null ");
                    return permissionCategorys;
                }
                if (PermLogHeler.DEBUG) {
                    Log.d(TAG, "packageName: " + packageName);
                }
                // SEND_SMS is renamed before lookup so an app asking only for SEND_SMS reports
                // category 8 (SEND_MMS), which is the SMS-send category this map knows.
                for (String ps : checkPermissions) {
                    if ("android.permission.SEND_SMS".equals(ps)) {
                        ps = "android.permission.ZTE_SEND_MMS";
                    }
                    if (permissionsStringToIndex.containsKey(ps)) {
                        int pc = permissionsStringToIndex.get(ps);
                        if (allPermissionCategory.contains(pc)
                                && !permissionCategorys.contains(pc)) {
                            permissionCategorys.add(pc);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (ZTEPrivacyManagerUtils.checkFeatureSupport(21)) {
            permissionCategorys.add(PERMISSION_BACKGROUND_CAPTURE);
        }
        if (ZTEPrivacyManagerUtils.checkFeatureSupport(22)) {
            permissionCategorys.add(PERMISSION_BG_START_ACTIVITY);
            permissionCategorys.add(PERMISSION_LOCK_SCREEN);
        }
        return permissionCategorys;
    }

    /**
     * With checkSupport false the app-op support check is skipped and the manifest is scanned
     * anyway. Returns extend categories the package requests; an unknown package or one with no
     * requested permissions yields an empty list.
     */
    public static ArrayList<Integer> getAllExtendPermissionCategorys(
            Context context, String pkgName, boolean checkSupport) {
        ArrayList<Integer> permissionCategorys = new ArrayList<Integer>();
        if (!checkSupport || ExtendPermissionUtils.checkGetAndUpdateAppOpSupport()) {
            PackageManager pm = context.getPackageManager();
            synchronized (sLocker) {
                try {
                    String[] checkPermissions;
                    PackageInfo packageInfo = pm.getPackageInfo(pkgName,
                            PackageManager.GET_PERMISSIONS);
                    checkPermissions = packageInfo.requestedPermissions;
                    if (checkPermissions == null) {
                        Log.d(TAG, "getAllPackagePermissionCategorys:checkPermissions ==null ");
                        return permissionCategorys;
                    }
                    if (PermLogHeler.DEBUG) {
                        Log.d(TAG, "packageName: " + pkgName);
                    }
                    for (String ps : checkPermissions) {
                        if (permissionsExtendStringToIndex.containsKey(ps)) {
                            int pc = permissionsExtendStringToIndex.get(ps);
                            if (!permissionCategorys.contains(pc)) {
                                permissionCategorys.add(pc);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return permissionCategorys;
    }

    /**
     * Categories absent from the group map return false instead of throwing on unboxing; for
     * example 24 (internet) is in no group.
     */
    public boolean isPermissionCategoryInGroup(int category,int group) {
        return permissionsIndexToGroup.containsKey(category) ?
                (group == permissionsIndexToGroup.get(category) ? true : false) : false;
    }

    /**
     * Reverse lookup by scanning the name map; each category currently has one name, so the result
     * does not depend on HashMap order. Example: 25 returns "android.permission.BLUETOOTH_ADMIN",
     * while 7 returns PERM_INVALID_NAME because SEND_SMS is not a key.
     */
    public String getPermissionNameByCategory(int category) {
        String name = PERM_INVALID_NAME;
        if (permissionsStringToIndex.containsValue(category)) {
            Iterator<String> iterator = permissionsStringToIndex.keySet().iterator();
            while (iterator.hasNext()){
                String s = iterator.next();
                if(permissionsStringToIndex.get(s) == category ){
                    name = s;
                    break;
                }
            }
        }
        return name;
    }

    /**
     * Example: "android.permission.SEND_SMS" returns -1 here because callers must rename it to
     * ZTE_SEND_MMS first.
     */
    public int getCategoryByPermissionName(String permName) {
        return permissionsStringToIndex.containsKey(permName) ?
                permissionsStringToIndex.get(permName) : PERM_INVALID_CATEGORY;
    }

    /**
     * True for any name in the category map, including the platform names such as INTERNET and
     * SYSTEM_ALERT_WINDOW, not only custom ones.
     */
    public boolean isZTEPermissionName(String permName) {
        return permissionsStringToIndex.containsKey(permName);
    }

    public boolean isInGROUP_SMS(int category) {
        return permissionsIndexToGroup.containsKey(category) ?
                (PERMISSION_GROUP_SMS == permissionsIndexToGroup.get(category) ? true : false) : false;
    }

    public boolean isInGROUP_NETWORK(int category) {
        return permissionsIndexToGroup.containsKey(category) ?
                (PERMISSION_GROUP_NETWORK == permissionsIndexToGroup.get(category) ? true : false) : false;
    }

    public boolean isExtendPermissionName(String permName) {
        return permissionsExtendStringToIndex.containsKey(permName);
    }

    /**
     * Static, unlike the other group tests, and based on the extend map, so it also accepts 55 and
     * 56 when feature 23 is on.
     */
    public static boolean isInGROUP_EXTEND(int category) {
        return permissionsExtendIndexToGroup.containsKey(category);
    }

    /**
     * The containsValue check returns an empty list for unknown groups without scanning. Example:
     * group 9 yields BLUETOOTH_ADMIN, CHANGE_NETWORK_STATE and CHANGE_WIFI_STATE in HashMap order;
     * names whose category has no group are never included.
     */
    public List<String> getAllPermissionsOnGroup(int groupID) {
        List<String> result = new ArrayList<String>();
        if (permissionsIndexToGroup.containsValue(groupID)) {
            for (String key : permissionsStringToIndex.keySet()) {
                if (isPermissionCategoryInGroup(permissionsStringToIndex.get(key), groupID)) {
                    result.add(key);
                }
            }
        }
        return result;
    }

    public List<String> getAllPermissions() {
        List<String> result = new ArrayList<String>();
        for (String key : permissionsStringToIndex.keySet()) {
            result.add(key);
        }
        return result;
    }
    /**
     * Returns category ids, the keys of the category-to-group map, not permission names.
     */
    public List<Integer> getAllPermissionsType() {
        List<Integer> result = new ArrayList<Integer>();
        for (Integer key : permissionsIndexToGroup.keySet()) {
            result.add(key);
        }
        return result;
    }

    public List<Integer> getAllPermissionsExtendType() {
        List<Integer> result = new ArrayList<Integer>();
        for (Integer key : permissionsExtendIndexToGroup.keySet()) {
            result.add(key);
        }
        return result;
    }

    /**
     * Returns null when feature 0 is unsupported; callers treat null as "no stored setting" and
     * fall back to list-based defaults.
     */
    public ZTEPackagePermissionSetting getAppPermissions(String pkgName) {
        if (!ZTEPrivacyManagerUtils.checkFeatureSupport(0)) return null;
        return ZTEPrivacyManagerUtils.getPrivacyManager().getPackageSetting(pkgName);
    }
    /**
     * Starts from GRANTED and returns UNSUPPORTED when feature 0 is off or the package does not
     * request a permission of this category. With no stored setting it derives defaults from the
     * lists; with a setting it converts the stored field, leaving GRANTED when the matching
     * feature check fails or the field is missing.
     */
    public int getAppCategoryPermissionType(int category, String pkgName) {
        int result = APP_PERMISSION_GRANTED;
        if (!ZTEPrivacyManagerUtils.checkFeatureSupport(0)) {
            result = APP_PERMISSION_UNSUPPORTED;
            Log.d(TAG, "test debug testRuntimePermission getAppCategoryPermissionType 000"
                    + " category=" + category + ",pkgName=" + pkgName);
        } else if (!isPackagehasPermissionInCategory(pkgName, category)) {
            result = APP_PERMISSION_UNSUPPORTED;
            Log.d(TAG, "test debug testRuntimePermission getAppCategoryPermissionType 111"
                    + " category=" + category + ",pkgName=" + pkgName);
        } else {
            if (DEBUG) {
                Log.d(TAG, "category is: " + category + " , pkgName is: " + pkgName);
            }
            ZTEPackagePermissionSetting setting =
                    getInstance().getAppPermissions(pkgName);
            // Null-setting defaults mirror those setAppCategoryPermission writes when it creates a
            // setting: lock screen from the allow list, background start from the deny list, SMS
            // categories from the SMS white list, network categories ASK. Other categories, such
            // as background capture, stay GRANTED.
            if (setting == null) {
                Log.d(TAG, "category is: "+ category + " , pkgName is: "+ pkgName + " setting is null");
                if (category == PERMISSION_LOCK_SCREEN) {
                    result = lockScreenWhileList.contains(pkgName) ?
                            APP_PERMISSION_GRANTED : APP_PERMISSION_DENIED;
                } else if (category == PERMISSION_BG_START_ACTIVITY) {
                    result = bgStartBlackList.contains(pkgName) ?
                            APP_PERMISSION_DENIED : APP_PERMISSION_GRANTED;
                } else if(category == PERMISSION_CATEGORY_SEND_MMS
                            || category == PERMISSION_CATEGORY_WRITE_MESSAGE) {
                    if(isSmsWhiteList(pkgName)) {
                        result = APP_PERMISSION_GRANTED;
                    }else {
                        result = APP_PERMISSION_DENIED;
                    }
                } else if (category == PERMISSION_CATEGORY_BLUETOOTH ||
                        category == PERMISSION_CATEGORY_CHANGE_DATA ||
                        category == PERMISSION_CATEGORY_CHANGE_WIFI) {
                    result = APP_PERMISSION_ASK;
                }
            } else {
                if (DEBUG) {
                    Log.d(TAG, "category is: " + category + " , pkgName is: " + pkgName
                            + " getAppCategoryPermissionType:: "
                            + "write_contacts is: " + setting.write_contacts
                            + ", receive_sms is: " + setting.receive_sms
                            + ", send_sms is: " + setting.send_sms
                            + ", call_phone is :" + setting.call_phone
                            + ", read_phone_state is: " + setting.read_phone_state
                            + ", access_fine_location is: " + setting.access_fine_location
                            + ", access_internet is : " + setting.access_internet
                            );
                }
                // NoSuchFieldError is thrown at run time when the device's setting class lacks one
                // of these fields; catching it leaves result at its last value, normally GRANTED.
                try {
                    if (category == PERMISSION_CATEGORY_WRITE_MESSAGE) {
                        result = transData2UiStatus(setting.write_sms);
                    } else if (category == PERMISSION_CATEGORY_SEND_SMS) {
                        result = transData2UiStatus(setting.send_sms);
                    } else if (category == PERMISSION_CATEGORY_ACCESS_INTERNET) {
                        result = transData2UiStatus(setting.access_internet);
                    } else if (category == PERMISSION_CATEGORY_BLUETOOTH) {
                        if (ZTEPrivacyManagerUtils.checkFeatureSupport(7)) {
                            result = transData2UiStatus(setting.bluetooth);
                        }
                    } else if (category == PERMISSION_CATEGORY_CHANGE_DATA) {
                        if (ZTEPrivacyManagerUtils.checkFeatureSupport(8)) {
                            result = transData2UiStatus(setting.change_net_state);
                        }
                    } else if (category == PERMISSION_CATEGORY_CHANGE_WIFI) {
                        if (ZTEPrivacyManagerUtils.checkFeatureSupport(9)) {
                            result = transData2UiStatus(setting.change_wifi_state);
                        }
                    } else if (category == PERMISSION_CATEGORY_SEND_MMS) {
                        if (ZTEPrivacyManagerUtils.checkFeatureSupport(12)) {
                            result = transData2UiStatus(setting.send_mms);
                        }
                    } else if (category == PERMISSION_BACKGROUND_CAPTURE) {
                        if (ZTEPrivacyManagerUtils.checkFeatureSupport(21)) {
                            result = transData2UiStatus(setting.bgCapture);
                        }
                    } else if (category == PERMISSION_BG_START_ACTIVITY) {
                        if (ZTEPrivacyManagerUtils.checkFeatureSupport(22)) {
                            result = transData2UiStatus(setting.bgActivityStart);
                        }
                    } else if (category == PERMISSION_LOCK_SCREEN) {
                        if (ZTEPrivacyManagerUtils.checkFeatureSupport(22)) {
                            result = transData2UiStatus(setting.onLockScreenTop);
                        }
                    } else if (category == PERMISSION_READ_CLIPBOARD) {
                        if (ZTEPrivacyManagerUtils.checkFeatureSupport(23)) {
                            result = transData2UiStatus(setting.read_clipboard);
                        }
                    } else if (category == PERMISSION_GET_ALL_PACKAGES) {
                        if (ZTEPrivacyManagerUtils.checkFeatureSupport(23)) {
                            result = transData2UiStatus(setting.get_all_packages);
                        }
                    }
                } catch (NoSuchFieldError e) {
                }
            }
        }
        return result;
    }

    // Maps a stored privacy-manager status to the UI permission state; anything unknown counts as granted.
    private int transData2UiStatus(int status) {
        int result = 0;
        switch (status) {
        case 1:
            result = APP_PERMISSION_DENIED;
            break;
        case 2:
            result = APP_PERMISSION_ASK;
            break;
        }
        return result;
    }

    /**
     * For privacy-manager categories the manifest is not read: the answer is true for every
     * package as soon as feature 21, 22 or 23 is supported, whichever of those categories was
     * asked. For other categories it scans requested permissions with the SEND_SMS rename; a
     * lookup failure logs and returns false.
     */
    public boolean isPackagehasPermissionInCategory(String packageName,int category){
        try {
            if (!HS_CTRL_OTHER_GROUP_CATAGERIES.contains(category)) {
                PackageInfo packageInfo = mContext.getPackageManager()
                        .getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
                String[] checkPermissions = packageInfo.requestedPermissions;
                if (checkPermissions == null) {
                    if (DEBUG) {
                        Log.d(TAG, "isPackagehasPermissionInCategory : checkPermissions == null,"
                                + " pkg is: " + packageName);
                    }
                    return false;
                }
                for (String p : checkPermissions) {
                    if ("android.permission.SEND_SMS".equals(p)) {
                        p = "android.permission.ZTE_SEND_MMS";
                    }
                    if (permissionsStringToIndex.containsKey(p)
                            && permissionsStringToIndex.get(p) == category) {
                        return true;
                    }
                }
                return false;
            } else {
                if (ZTEPrivacyManagerUtils.checkFeatureSupport(21)
                        || ZTEPrivacyManagerUtils.checkFeatureSupport(22)
                        || ZTEPrivacyManagerUtils.checkFeatureSupport(23)) {
                    return true;
                }
            }
        }catch (Exception e){
            Log.e(TAG, "isPackagehasPermissionInCategory e: ", e);
        }
        return false;
    }

    /**
     * Exact manifest test for one name; a null name returns false before any lookup. The custom
     * MMS name is mapped back to SEND_SMS because apps declare the platform name.
     */
    public boolean isPackagehasPermissionInManifest(String packageName,String permission){
        if (permission == null) return false;
        PackageManager packageManager = mContext.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
            String[] checkPermissions = packageInfo.requestedPermissions;
            if (checkPermissions == null) {
                if (DEBUG) {
                    Log.d(TAG, "isPackagehasPermissionInCategory : checkPermissions == null,"
                            + " pkg is: "+ packageName);
                }
                return false;
            }
            String permissionReal = permission;
            if ("android.permission.ZTE_SEND_MMS".equals(permission)) {
                permissionReal = "android.permission.SEND_SMS";
            }
            for (String p : checkPermissions) {
                if (permissionReal.equals(p) ) {
                    return true;
                }
            }
            return false;
        } catch (Exception e){
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Skips a notice only when the permission is outside the category map, the app targets runtime
     * permissions, and the user has neither set nor fixed it. Example: a runtime-target app
     * requesting CAMERA with no user flags is skipped; the same app after the user toggles CAMERA
     * is not.
     */
    public boolean isPermissionNoticeShouldSkip(String packageName, String permissionName) {
        boolean shouldSkip = false;
        if (!isZTEPermissionName(permissionName)) {
            if (isAppSupportsRuntimePermissions(packageName)) {
                if (isRuntimPermssionUserSetOrFixed(packageName, permissionName)) {
                    shouldSkip = false;
                    Log.d(TAG, "test debug skip notice isPermissionNoticeShouldSkip 222 true userset "
                            + "packageName=" + packageName + ",permissionName=" + permissionName);
                } else {
                    shouldSkip = true;
                }
            } else {
                shouldSkip = false;
            }
        } else {
            shouldSkip = false;
        }
        return shouldSkip;
    }

    /**
     * Calls PackageManager.getPermissionFlags by reflection with (name, package, current user).
     * Any failure leaves flags at 0, which reads as neither user-set nor user-fixed and so lets
     * isPermissionNoticeShouldSkip skip the notice.
     */
    public boolean isRuntimPermssionUserSetOrFixed(String packageName, String permissionName) {
        int flags = 0;
        try {
            UserHandle userHandle = android.os.Process.myUserHandle();
            flags = (Integer) LoadMethodEx.Load4Class(null, "android.content.pm.PackageManager",
                    mContext.getPackageManager(), "getPermissionFlags", new Object[] {
                            permissionName, packageName, userHandle }, new Class[] { String.class,
                    String.class, UserHandle.class });
        } catch (Exception e) {
            flags = 0;
            Log.d(TAG, "test debug skip notice isRuntimPermssionUserSetOrFixed 111 "
                    + " has exception flags =" + flags + ",exception=" + e);
        }
        boolean isUserSet = false;
        boolean isUserFixed = false;
        // PackageManager.FLAG_PERMISSION_USER_SET
        if ((flags & 1) != 0) {
            isUserSet = true;
        } else {
            isUserSet = false;
        }
        // PackageManager.FLAG_PERMISSION_USER_FIXED
        if ((flags & 2) != 0) {
            isUserFixed = true;
        } else {
            isUserFixed = false;
        }
        Log.d(TAG, "test debug skip notice isRuntimPermssionUserSetOrFixed 222 "
                + " isUserSet =" + isUserSet + ",isUserFixed=" + isUserFixed );
        return isUserSet || isUserFixed;
    }

    /**
     * Folds the states of a package's categories in one group into one state. Any GRANTED wins;
     * otherwise all-DENIED gives DENIED and all-ASK gives ASK; a mix of DENIED and ASK gives
     * DEFAULT. Example: 0 granted, 1 denied, 1 ask returns DEFAULT. With no counted categories,
     * num_all equals num_denied at 0, so the result is DENIED.
     */
    public int getAppCategoryPermissionGroupType(int groupCategory,String pkgName) {
        int num_granted = 0, num_denied = 0, num_ask = 0;
        ArrayList<Integer> apkPermissionCategorys = getAllPackagePermissionCategorys(pkgName);
        for (Integer category : apkPermissionCategorys) {
            if (permissionsIndexToGroup.containsKey(category)
                    && permissionsIndexToGroup.get(category) == groupCategory) {
                int curPermision = getAppCategoryPermissionType(category, pkgName);
                switch (curPermision) {
                case APP_PERMISSION_GRANTED:
                    num_granted++;
                    break;
                case APP_PERMISSION_DENIED:
                    num_denied++;
                    break;
                case APP_PERMISSION_ASK:
                    num_ask++;
                    break;
                }
            }
        }
        int num_all = num_granted + num_denied + num_ask;
        return (num_granted > 0) && (num_all >= num_granted) ?
                APP_PERMISSION_GRANTED :
                    ((num_all) == num_denied  ? APP_PERMISSION_DENIED :
                        ((num_all) == num_ask ? APP_PERMISSION_ASK :
                            APP_PERMISSION_DEFAULT));
    }

    /**
     * Same fold as the overload above, over a caller-supplied category list instead of recomputing
     * it; each category must have a group entry here because the lookup is unboxed without a
     * containsKey check.
     */
    public int getAppCategoryPermissionGroupType(int groupCategory,
            ArrayList<Integer> apkPermissionCategorys,String pkgName) {
        int num_granted = 0, num_denied = 0, num_ask = 0;
        for (Integer category : apkPermissionCategorys) {
            if (permissionsIndexToGroup.get(category) == groupCategory) {
                int curPermision = getAppCategoryPermissionType(category,pkgName);
                switch (curPermision) {
                case APP_PERMISSION_GRANTED:
                    num_granted++;
                    break;
                case APP_PERMISSION_DENIED:
                    num_denied++;
                    break;
                case APP_PERMISSION_ASK:
                    num_ask++;
                    break;
                }
            }
        }
        int num_all = num_granted + num_denied + num_ask;
        return (num_granted > 0) && (num_all >= num_granted) ?
                APP_PERMISSION_GRANTED :
                    ((num_all) == num_denied  ? APP_PERMISSION_DENIED :
                        ((num_all) == num_ask ? APP_PERMISSION_ASK :
                            APP_PERMISSION_DEFAULT));
    }

    /**
     * Saves a whole prepared setting. Returns 1 on success and 0 when feature 0 is off, the
     * setting is null, or the save throws.
     */
    public int setAppCategoryPermission(ZTEPackagePermissionSetting setting) {
        int result = 0;
        if (!ZTEPrivacyManagerUtils.checkFeatureSupport(0)) return result;

        if (setting != null) {
            try {
                ZTEPrivacyManagerUtils.getPrivacyManager().savePackageSetting(setting);
                Log.e(TAG, "setAppCategoryPermission setting=" + setting);
                result = 1;
            } catch (Exception ex){
                Log.e(TAG, "setAppCategoryPermission catch ex: " + ex);
            }
        }
        return result;
    }

    /**
     * Returns 0 when the package is not installed; that 0 is then stored as the uid of a newly
     * created setting.
     */
    private int getPackageUid(String packageName) {
        int uid = 0;
        try {
            PackageInfo pkgInfo = mContext.getPackageManager().getPackageInfo(packageName, 0);
            if (pkgInfo != null) {
                uid = pkgInfo.applicationInfo.uid;
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return uid;
    }

    /**
     * Writes one category for a package. With no stored setting it first builds one with the same
     * defaults getAppCategoryPermissionType assumes, so creating it does not flip the other
     * categories. Categories 52, 53 and 54 are written without feature checks; the save sits
     * inside the try, so a NoSuchFieldError skips it entirely.
     */
    public void setAppCategoryPermission(int category, String pkgName, int permissionType) {
        if (!ZTEPrivacyManagerUtils.checkFeatureSupport(0) ) {
            Log.e(TAG, "setAppCategoryPermission false "
                        + "for securityExtentionVersion == -1 || sPrivacyManager == null");
            return;
        }
        ZTEPackagePermissionSetting setting =
                getInstance().getAppPermissions(pkgName);
        if (setting == null) {
            Log.i(TAG, "setAppCategoryPermission::new a setting ");
            setting = new ZTEPackagePermissionSetting();
            setting.pkgName = pkgName;
            setting.uid = getPackageUid(pkgName);
            if(isSmsWhiteList(pkgName)) {
                setting.write_sms = APP_PERMISSION_GRANTED;
                setting.send_mms = APP_PERMISSION_GRANTED;
            }else {
                setting.write_sms = APP_PERMISSION_DENIED;
                setting.send_mms = APP_PERMISSION_DENIED;
            }
            setting.bgCapture = APP_PERMISSION_GRANTED;
            setting.change_wifi_state = APP_PERMISSION_ASK;
            setting.change_net_state = APP_PERMISSION_ASK;
            setting.bluetooth = APP_PERMISSION_ASK;
            if (ZTEPrivacyManagerUtils.checkFeatureSupport(22)) {
                setting.bgActivityStart = bgStartBlackList.contains(pkgName) ?
                        APP_PERMISSION_DENIED : APP_PERMISSION_GRANTED;
                setting.onLockScreenTop = lockScreenWhileList.contains(pkgName) ?
                        APP_PERMISSION_GRANTED : APP_PERMISSION_DENIED;
            }
            if (ZTEPrivacyManagerUtils.checkFeatureSupport(23)) {
                setting.read_clipboard = APP_PERMISSION_GRANTED;
                setting.get_all_packages = APP_PERMISSION_GRANTED;
            }
        }
        try {
            if (category == PERMISSION_CATEGORY_WRITE_MESSAGE) {
                setting.write_sms = permissionType;
            } else if (category == PERMISSION_CATEGORY_SEND_SMS) {
                setting.send_sms = permissionType;
            } else if (category == PERMISSION_CATEGORY_ACCESS_INTERNET) {
                setting.access_internet = permissionType;
            } else if (category == PERMISSION_CATEGORY_BLUETOOTH) {
                if (ZTEPrivacyManagerUtils.checkFeatureSupport(7)) {
                    setting.bluetooth = permissionType;
                }
            } else if (category == PERMISSION_CATEGORY_CHANGE_DATA) {
                if (ZTEPrivacyManagerUtils.checkFeatureSupport(8)) {
                    setting.change_net_state = permissionType;
                }
            } else if (category == PERMISSION_CATEGORY_CHANGE_WIFI) {
                if (ZTEPrivacyManagerUtils.checkFeatureSupport(9)) {
                    setting.change_wifi_state = permissionType;
                }
            } else if (category == PERMISSION_CATEGORY_SEND_MMS) {
                if (ZTEPrivacyManagerUtils.checkFeatureSupport(12)) {
                    setting.send_mms = permissionType;
                }
            } else if (category == PERMISSION_BACKGROUND_CAPTURE) {
                setting.bgCapture = permissionType;
            } else if(category == PERMISSION_BG_START_ACTIVITY) {
                setting.bgActivityStart = permissionType;
            } else if(category == PERMISSION_LOCK_SCREEN) {
                setting.onLockScreenTop = permissionType;
            } else if (category == PERMISSION_READ_CLIPBOARD) {
                if (ZTEPrivacyManagerUtils.checkFeatureSupport(23)) {
                    setting.read_clipboard = permissionType;
                }
            } else if (category == PERMISSION_GET_ALL_PACKAGES) {
                if (ZTEPrivacyManagerUtils.checkFeatureSupport(23)) {
                    setting.get_all_packages = permissionType;
                }
            }
            if (DEBUG) {
                Log.d(TAG, "setAppCategoryPermission::write_contacts is: "
                + setting.write_contacts
                + ", receive_sms is: " + setting.receive_sms+ ", send_sms is: " + setting.send_sms
                + ", call_phone is :"+ setting.call_phone
                + ", read_phone_state is: " + setting.read_phone_state
                + ", access_fine_location is: " + setting.access_fine_location
                + ", access_internet is : " + setting.access_internet
                + ", bgCapture is : " + setting.bgCapture
                + ", read_clipboard is : " + setting.read_clipboard
                + ", get_all_packages is : " + setting.get_all_packages);
            }
            ZTEPrivacyManagerUtils.getPrivacyManager().savePackageSetting(setting);
            Log.d(TAG, "setAppCategoryPermission pkgName=" + pkgName
                    + ", category =" + category + ", permissionType=" + permissionType);
        }catch (NoSuchFieldError ex){
            Log.e(TAG, "catch ex: "+ ex);
        }
    }

    /**
     * Writes one state to every category in hasCategory that belongs to groupCategory, in a single
     * save. A new setting starts SMS fields at DEFAULT, unlike the single-category setter. Only
     * SMS and network categories are handled; extend categories in the list match the group test
     * but no branch, so they are left as they were.
     */
    public void setAppCategoryPermissionGroup(int groupCategory,
            ArrayList<Integer> hasCategory,String pkgName,int permissionType) {
        if (!ZTEPrivacyManagerUtils.checkFeatureSupport(0) ) {
            Log.w(TAG, "setAppCategoryPermissionGroup false "
            + "for securityExtentionVersion == -1 || sPrivacyManager == null");
            return;
        }
        ZTEPackagePermissionSetting setting =
                getInstance().getAppPermissions(pkgName);
        if (setting == null) {
            setting = new ZTEPackagePermissionSetting();
            setting.pkgName = pkgName;
            setting.uid = getPackageUid(pkgName);
            setting.write_sms = APP_PERMISSION_DEFAULT;
            setting.send_mms = APP_PERMISSION_DEFAULT;
            setting.bgCapture = APP_PERMISSION_GRANTED;
            setting.change_wifi_state = APP_PERMISSION_ASK;
            setting.change_net_state = APP_PERMISSION_ASK;
            setting.bluetooth = APP_PERMISSION_ASK;
            if (ZTEPrivacyManagerUtils.checkFeatureSupport(22)) {
                setting.bgActivityStart = bgStartBlackList.contains(pkgName) ?
                        APP_PERMISSION_DENIED : APP_PERMISSION_GRANTED;
                setting.onLockScreenTop = lockScreenWhileList.contains(pkgName) ?
                        APP_PERMISSION_GRANTED : APP_PERMISSION_DENIED;
            }
            if (ZTEPrivacyManagerUtils.checkFeatureSupport(23)) {
                setting.read_clipboard = APP_PERMISSION_GRANTED;
                setting.get_all_packages = APP_PERMISSION_GRANTED;
            }
        } else if (PermissionSettingUtils.IS_CTA_VERSION) {
            if (setting.write_sms != APP_PERMISSION_DEFAULT) {
                if(!isPackagehasPermissionInManifest(pkgName, "android.permission.WRITE_SMS")) {
                    setting.write_sms = APP_PERMISSION_DEFAULT;
                }
            }
            if (setting.send_mms != APP_PERMISSION_DEFAULT) {
                if(!isPackagehasPermissionInManifest(pkgName, "android.permission.ZTE_SEND_MMS")) {
                    setting.send_mms = APP_PERMISSION_DEFAULT;
                }
            }
        }
        try {
            for (Integer category : hasCategory) {
                if (permissionsIndexToGroup.containsKey(category)
                        && permissionsIndexToGroup.get(category) == groupCategory) {
                    if (category == PERMISSION_CATEGORY_WRITE_MESSAGE) {
                        setting.write_sms = permissionType;
                    } else if (category == PERMISSION_CATEGORY_SEND_SMS) {
                        setting.send_sms = permissionType;
                    } else if (category == PERMISSION_CATEGORY_ACCESS_INTERNET) {
                        setting.access_internet = permissionType;
                    } else if (category == PERMISSION_CATEGORY_BLUETOOTH) {
                        if(ZTEPrivacyManagerUtils.checkFeatureSupport(7)) {
                            setting.bluetooth = permissionType;
                        }
                    } else if (category == PERMISSION_CATEGORY_CHANGE_DATA) {
                        if (ZTEPrivacyManagerUtils.checkFeatureSupport(8)) {
                            setting.change_net_state = permissionType;
                        }
                    } else if (category == PERMISSION_CATEGORY_CHANGE_WIFI) {
                        if (ZTEPrivacyManagerUtils.checkFeatureSupport(9)) {
                            setting.change_wifi_state = permissionType;
                        }
                    } else if (category == PERMISSION_CATEGORY_SEND_MMS) {
                        if (ZTEPrivacyManagerUtils.checkFeatureSupport(12)) {
                            setting.send_mms = permissionType;
                        }
                    }
                }
            }
            if(DEBUG) {
                Log.d(TAG, "test net permisssion setAppCategoryPermissionGroup 444::pkgName "
                    + pkgName +",permissionType" + permissionType
                    + ",write_contacts is: " + setting.write_contacts
                    + ", receive_sms is: " + setting.receive_sms+ ", send_sms is: " + setting.send_sms
                    + ", write_sms is: " + setting.write_sms
                    + ", call_phone is :"+ setting.call_phone
                    + ", read_phone_state is: " + setting.read_phone_state
                    + ", access_fine_location is: " + setting.access_fine_location
                    + ", access_internet is : " + setting.access_internet
                    + ", bluetooth is: " + setting.bluetooth
                    + ", change_net_state is: " + setting.change_net_state
                    + ", change_wifi_state is : " + setting.change_wifi_state);
            }
            ZTEPrivacyManagerUtils.getPrivacyManager().savePackageSetting(setting);
            Log.d(TAG, "pkgName="+pkgName+", groupCategory ="+groupCategory
                    +", permissionType="+permissionType);
        }catch (NoSuchFieldError ex){
            Log.e(TAG, "catch ex: "+ ex);
        }
    }
    /**
     * Does nothing when feature 0 is off; otherwise removes every stored category state for the
     * package, after which readers fall back to list-based defaults.
     */
    public void clearPackagePermissionSetting(String pkgName) {
        if (!ZTEPrivacyManagerUtils.checkFeatureSupport(0) ) return ;
        if (DEBUG) {
            Log.d(TAG, "pkgName is: " + pkgName );
        }
        ZTEPrivacyManagerUtils.getPrivacyManager().clearPackagePermissionSetting(pkgName);
    }

    /**
     * Resolves name to category to group to a localized group label. Example: WRITE_SMS gives 10,
     * then group 2, then perm_group_sms; INTERNET gives 24, which has no group, so -1 leads to "no
     * such permission".
     */
    public String getPermissionGroupDescription(String permission) {
        String permissionGroupDescription = "no such permission";
        if(permissionsStringToIndex.containsKey(permission) ) {
            int permid = permissionsStringToIndex.get(permission);
            int groupid = permissionsIndexToGroup.containsKey(permid) ?
                    permissionsIndexToGroup.get(permid) : PERM_INVALID_CATEGORY;
            permissionGroupDescription = getPermissionGroupDescription(groupid);
        }
        return permissionGroupDescription;
    }

    public String getPermissionOtherGroup45Cts(String permission) {
        return getPermissionGroupDescription(permission);
    }

    /**
     * Group ids without a case, including -1, return the untranslated "no such permission" text.
     */
    public String getPermissionGroupDescription(int groupid) {
        Resources res = mContext.getResources();
        String permissionGroupDescription = "no such permission";
        switch (groupid) {
        case PERMISSION_GROUP_SMS:
            permissionGroupDescription = res.getString(R.string.perm_group_sms);
            break;
        case PERMISSION_GROUP_NETWORK:
            permissionGroupDescription = res.getString(R.string.perm_group_network);
            break;
        case PERMISSION_GROUP_EXTEND:
            permissionGroupDescription = res.getString(R.string.perm_group_extend);
            break;
        case PERMISSION_GROUP_DETAIL:
            permissionGroupDescription = res.getString(R.string.perm_group_detail);
            break;
        }
        return permissionGroupDescription;
    }

    /**
     * Returns the app's own localized label for known names and UNKNOWN_PERMISSION_LABEL
     * otherwise; the extend group name is matched only when supportCtaV2 is true. Pairs such as
     * WRITE_SMS with ZTE_WRITE_MSG, or INTERNET with ACCESS_NETWORK_STATE, share one label.
     */
    public String getPermissionDescription(String permission) {
        Resources res = mContext.getResources();
        if (PermUtils.supportCtaV2() && permission.equals(GROUP_EXTEND_NAME)) {
            return res.getString(R.string.perm_group_extend);
        } else if (permission.equals("android.permission.SEND_SMS")) {
            return res.getString(R.string.perm_sendSms);
        } else if (permission.equals("android.permission.CALL_PHONE")) {
            return res.getString(R.string.perm_phoneCall);
        } else if (permission.equals("android.permission.READ_CONTACTS")) {
            return res.getString(R.string.perm_read_contacts);
        } else if (permission.equals("android.permission.WRITE_CONTACTS")) {
            return res.getString(R.string.perm_write_contacts);
        } else if (permission.equals("android.permission.READ_CALL_LOG")) {
            return res.getString(R.string.perm_read_calllog);
        } else if (permission.equals("android.permission.WRITE_CALL_LOG")) {
            return res.getString(R.string.perm_write_calllog);
        } else if (permission.equals("android.permission.READ_SMS")) {
            return res.getString(R.string.perm_read_message);
        } else if (permission.equals("android.permission.RECEIVE_SMS")) {
            return res.getString(R.string.perm_receiveSms);
        } else if (permission.equals("android.permission.RECEIVE_MMS")) {
            return res.getString(R.string.perm_receiveMms);
        } else if (permission.equals("android.permission.RECEIVE_WAP_PUSH")) {
            return res.getString(R.string.perm_receiveWapPush);
        } else if (permission.equals("android.permission.WRITE_SMS") || permission.equals("android.permission.ZTE_WRITE_MSG")) {
            return res.getString(R.string.perm_write_message);
        } else if (permission.equals("android.permission.READ_PHONE_INFO")) {
            return res.getString(R.string.perm_readPhoneInfo);
        } else if (permission.equals("android.permission.ACCESS_FINE_LOCATION")) {
            return res.getString(R.string.perm_readLocation_fine);
        } else if (permission.equals("android.permission.ACCESS_COARSE_LOCATION")) {
            return res.getString(R.string.perm_readLocation_coarse);
        } else if (permission.equals("android.permission.READ_PHONE_STATE")) {
              return res.getString(R.string.perm_readPhoneInfo);
        } else if (permission.equals("android.permission.READ_CALENDAR")) {
            return res.getString(R.string.perm_read_calendar);
        } else if (permission.equals("android.permission.WRITE_CALENDAR")) {
            return res.getString(R.string.perm_write_calendar);
        } else if (permission.equals("android.permission.ACCESS_NETWORK_STATE") || permission.equals("android.permission.INTERNET")) {
            return res.getString(R.string.perm_accesseNet);
        } else if (permission.equals("android.permission.RECORD_AUDIO")) {
            return res.getString(R.string.perm_record_audio);
        } else if (permission.equals("android.permission.BLUETOOTH_ADMIN")) {
            return res.getString(R.string.perm_bluetooth);
        } else if(permission.equals("android.permission.CHANGE_WIFI_STATE")) {
            return res.getString(R.string.perm_wifi);
        } else if(permission.equals("android.permission.CHANGE_NETWORK_STATE")) {
            return res.getString(R.string.perm_data);
        } else if(permission.equals("android.permission.CAMERA")) {
            return res.getString(R.string.perm_camera);
        } else if(permission.equals("android.permission.ZTE_SEND_MMS") || permission.equals("android.permission.ZTE_MMS_SEND")) {
            return res.getString(R.string.perm_sendMms);
        } else if(permission.equals("android.permission.READ_EXTERNAL_STORAGE")){
            return res.getString(R.string.perm_readExStorage);
        } else if(permission.equals("android.permission.WRITE_EXTERNAL_STORAGE")) {
            return res.getString(R.string.perm_writeExStorage);
        } else if(permission.equals("android.permission.BODY_SENSORS")) {
            return res.getString(R.string.perm_body_sensors);
        } else if (permission.equals("android.permission.PACKAGE_USAGE_STATS")) {
            return res.getString(R.string.perm_usage_access);
        } else if (permission.equals("android.permission.SYSTEM_ALERT_WINDOW")) {
            return res.getString(R.string.perm_overlay);
        } else if (permission.equals("ZTE.permission.ZTE_CAPTURE_IN_BACKGROUD_PERM")) {
            return res.getString(R.string.perm_background_capture);
        } else if (permission.equals("ZTE.permission.ZTE_ACTIVITY_START_IN_BG_PERM")) {
            return res.getString(R.string.perm_bg_start_activity);
        } else if (permission.equals("ZTE.permission.ZTE_LOCKSCREEN_USE_PERM")) {
            return res.getString(R.string.perm_lock_screen);
        } else if (permission.equals("android.permission.ACCEPT_HANDOVER")) {
            return res.getString(R.string.perm_handover);
        } else if (permission.equals("ZTE.permission.ZTE_READ_CLIPBOARD_PERM")) {
            return res.getString(R.string.perm_read_clipboard);
        } else if (permission.equals("ZTE.permission.ZTE_GET_ALL_PACKAGES_PERM")) {
            return res.getString(R.string.perm_get_all_packages);
        } else {
            return UNKNOWN_PERMISSION_LABEL;
        }

    }

    /**
     * Scans the cached third-party packages under sLock; null entries are skipped. Uses
     * isPackagehasPermissionInCategory, so for privacy-manager categories every package counts
     * once the features are on.
     */
    public List<String> getPackagesNamesUsingPermissionCategory(int category) {
        synchronized (sLock) {
            ArrayList<String> targetPackages = new ArrayList<String>();
            Set<Map.Entry<String, PackageInfo>> untrustPackages = InstalledPackages.getInstance().getThirdPartPackages().entrySet();
            for (Map.Entry<String, PackageInfo> entry : untrustPackages) {
                PackageInfo pi = entry.getValue();
                if (pi != null && isPackagehasPermissionInCategory(pi.packageName, category)) {
                    targetPackages.add(pi.packageName);
                }
            }
            return targetPackages;
        }
    }

    /**
     * Same scan returning PackageInfo objects; getAppsNumWithType and the extend counter build
     * their statistics from this list.
     */
    public List<PackageInfo> getPackagesUsingPermissionCategory(int category) {
        synchronized (sLock) {
            ArrayList<PackageInfo> targetPackages = new ArrayList<PackageInfo>();
            Set<Map.Entry<String, PackageInfo>> untrustPackages = InstalledPackages.getInstance().getThirdPartPackages().entrySet();
            for (Map.Entry<String, PackageInfo> entry : untrustPackages) {
                PackageInfo pi = entry.getValue();
                if (isPackagehasPermissionInCategory(pi.packageName,category)) {
                    targetPackages.add(pi);
                    String msg =  "untrusted pkg : " + pi.packageName
                            + " has using the permission in category : " + category;
                    if (DEBUG) {
                        Log.d(TAG, msg);
                    }
                }
            }

            return targetPackages;
        }
    }

    /**
     * Returns null for an uninstalled package or one without application info instead of throwing;
     * getPackageIcon below behaves the same way.
     */
    public CharSequence getPackageLable(String packageName) {
        try{
            PackageInfo pkgInfo = mContext.getPackageManager().getPackageInfo(packageName , 0);
            if (pkgInfo != null && pkgInfo.applicationInfo != null) {
                return pkgInfo.applicationInfo.loadLabel(mContext.getPackageManager());
            }
        }catch (PackageManager.NameNotFoundException e) {
            return null;
        }
        return null;
    }

    public Drawable getPackageIcon(String packageName) {
        try{
            PackageInfo pkgInfo = mContext.getPackageManager().getPackageInfo(packageName , 0);
            if (pkgInfo!= null && pkgInfo.applicationInfo != null) {
                return pkgInfo.applicationInfo.loadIcon(mContext.getPackageManager());
            }
        }catch (PackageManager.NameNotFoundException e) {
            return null;
        }
        return null;
    }

    /**
     * The shown list builder never returns null, so this is the count of third-party packages with
     * the category.
     */
    public int getAppsNumWithType(int permissionCategory) {
        List<PackageInfo> pkgList = getPackagesUsingPermissionCategory(permissionCategory);
        if (pkgList != null) {
            return pkgList.size();
        }else {
            return 0;
        }
    }

    /**
     * Counts matching packages by current state. permType GRANTED, DENIED or ASK returns that
     * bucket; any other value returns the sum of the three, which leaves out UNSUPPORTED and
     * DEFAULT. Example: states [0, 1, 0, -1] give 2 for GRANTED and 3 for DEFAULT.
     */
    public int getAppsNumWithType(int permissionCategory, int permType) {
        int num_granted = 0, num_denied = 0, num_ask = 0;
        List<PackageInfo> pkgList = getPackagesUsingPermissionCategory(permissionCategory);
        for (PackageInfo pi : pkgList) {
            int curPermision = getAppCategoryPermissionType(permissionCategory, pi.packageName);
            switch (curPermision) {
            case APP_PERMISSION_GRANTED:
                num_granted++;
                break;
            case APP_PERMISSION_DENIED:
                num_denied++;
                break;
            case APP_PERMISSION_ASK:
                num_ask++;
                break;
            }
        }
        int count = 0;
        switch (permType) {
        case APP_PERMISSION_GRANTED:
            count = num_granted;
            break;
        case APP_PERMISSION_DENIED:
            count = num_denied;
            break;
        case APP_PERMISSION_ASK:
            count = num_ask;
            break;
        default:
            count = num_granted + num_denied + num_ask;
            break;
        }
        return count;
    }

    /**
     * Same counting for extend categories using getExtendPermissionState. Each state maps only to
     * GRANTED or DENIED, so the ASK bucket stays 0; packages with a null state or missing
     * application info are not counted.
     */
    public int getAppsExtendPermissionNumWithType(int permissionCategory, int permType) {
        int num_granted = 0, num_denied = 0, num_ask = 0, count = 0;
        List<PackageInfo> pkgList = getPackagesUsingPermissionCategory(permissionCategory);
        if ((pkgList == null) || (pkgList.size() == 0)) return count;
        for (PackageInfo pi : pkgList) {
            if (pi.packageName == null || pi.applicationInfo == null) continue;
            ExtendPermissionUtils.AppOpPermissionState state =
                    getExtendPermissionState(pi.packageName,
                            pi.applicationInfo.uid, permissionCategory);
            if (state != null) {
                int curPermision = (state.isPermissible() ?
                        APP_PERMISSION_GRANTED :
                            APP_PERMISSION_DENIED);
                switch (curPermision) {
                case APP_PERMISSION_GRANTED:
                    num_granted++;
                    break;
                case APP_PERMISSION_DENIED:
                    num_denied++;
                    break;
                case APP_PERMISSION_ASK:
                    num_ask++;
                    break;
                }
            }
        }

        switch (permType) {
        case APP_PERMISSION_GRANTED:
            count = num_granted;
            break;
        case APP_PERMISSION_DENIED:
            count = num_denied;
            break;
        case APP_PERMISSION_ASK:
            count = num_ask;
            break;
        default:
            count = num_granted + num_denied + num_ask;
            break;
        }
        return count;
    }

    /**
     * For GRANTED, DENIED or ASK, counts the package's categories in that state. For any other
     * permType the loop returns the category count on its first pass; if the package has no
     * categories the loop never runs and the default branch returns 0.
     */
    public int getPackagePermsCountWithType(PackageInfo pkgInfo, int permType) {
        int num_granted = 0, num_denied = 0, num_ask = 0, res = 0;

        if (pkgInfo == null) return 0;

        String pkgName = pkgInfo.packageName;
        ArrayList<Integer> apkPermissionCategorys = getAllPackagePermissionCategorys(pkgName);

        for (Integer curCategory : apkPermissionCategorys) {
            if (permType == APP_PERMISSION_GRANTED
                    || permType == APP_PERMISSION_DENIED
                    || permType == APP_PERMISSION_ASK) {
                int curPermision =
                        getAppCategoryPermissionType(curCategory, pkgName);
                switch (curPermision) {
                    case APP_PERMISSION_GRANTED:
                        num_granted++;
                        break;
                    case APP_PERMISSION_DENIED:
                        num_denied++;
                        break;
                    case APP_PERMISSION_ASK:
                        num_ask++;
                        break;
                    default:
                        break;
                }
            } else {
                num_granted = apkPermissionCategorys.size();
                return num_granted;
            }
        }
        switch (permType) {
            case APP_PERMISSION_GRANTED:
                res = num_granted;
                break;
            case APP_PERMISSION_DENIED:
                res = num_denied;
                break;
            case APP_PERMISSION_ASK:
                res = num_ask;
                break;
            default:
                res = num_granted + num_denied + num_ask;
                break;
        }
        return res;
    }

    /**
     * Targets above API 22 count as runtime-permission apps; a lookup failure returns false.
     */
    public boolean isAppSupportsRuntimePermissions(String pkgName) {
            boolean supports = false;
            PackageManager pm = mContext.getPackageManager();
            int targetSdkVersion = 0;
            synchronized (sLocker) {
                try {
                    PackageInfo packageInfo =
                            pm.getPackageInfo(pkgName, PackageManager.GET_PERMISSIONS);
                    targetSdkVersion = packageInfo.applicationInfo.targetSdkVersion;
                } catch (Exception e) {
                    return supports;
                }
            }
            // Runtime permissions start with API level 23.
            if (targetSdkVersion > 22) {
                supports = true;
            }
            return supports;
    }

    /**
     * True on the first requested permission that is in the category map (after the SEND_SMS
     * rename) or is a dangerous platform permission. Every false result, including a normal
     * package with no such permission, reaches the warning log below.
     */
    public boolean isPackageHasPermInMine(String pkgName) {
        PackageManager pm = mContext.getPackageManager();
        synchronized (sLocker) {
            try {
                String[] checkPermissions;
                PackageInfo packageInfo = pm.getPackageInfo(pkgName, PackageManager.GET_PERMISSIONS);
                checkPermissions = packageInfo.requestedPermissions;
                if (checkPermissions == null) {
                    Log.d(TAG, "getAllPackagePermissionCategorys:checkPermissions ==null ");
                    return false;
                }
                if (PermLogHeler.DEBUG) {
                    Log.d(TAG, "packageName: " + pkgName);
                }
                for (String permission : checkPermissions) {
                    if (PermLogHeler.DEBUG) {
                        Log.d(TAG, "permission: " + permission);
                    }
                    if ("android.permission.SEND_SMS".equals(permission)) {
                        permission = "android.permission.ZTE_SEND_MMS";
                    }
                    if (permissionsStringToIndex.containsKey(permission)) {
                        return true;
                    }
                    if (isSystemDangerousPermission(pm,permission)) {
                        return true;
                    }
                }
            } catch (Exception e) {
                Log.d(TAG, "Exception e: " + e.getMessage());
            }
        }
        Log.w(TAG,"error pkgName =" + pkgName);
        return false;
    }

    /**
     * Asks the package manager for the permission's label; unknown names, null labels and any
     * exception all return UNKNOWN_PERMISSION_LABEL.
     */
    public String getSystemPermissionLabel(String permissionName) {
        String result = UNKNOWN_PERMISSION_LABEL;
        try {
            PackageManager pm = mContext.getPackageManager();
            PermissionInfo info = pm.getPermissionInfo(permissionName, PackageManager.GET_META_DATA);
            if(info != null) {
                CharSequence label = info.loadLabel(pm);
                Log.d("ZTEAppPermissionsINfoDecorator", "test debug appOps getSystemPermissionLabel "
                        + "permissionName=" + label);
                if (label != null) {
                    result = label.toString();
                }
            }
        } catch (Exception e) {
            result = UNKNOWN_PERMISSION_LABEL;
        }
        return result;
    }


    /**
     * Prefers this app's own description and falls back to the system label only when the first
     * returns the unknown sentinel.
     */
    public CharSequence getPermissionLabelByZTEAndSystem(String perName) {
        String label = getPermissionDescription(perName);
        if(UNKNOWN_PERMISSION_LABEL.equals(label)) {
            label = getSystemPermissionLabel(perName);
        }
        return label;
    }

    /**
     * Counts as dangerous only when the permission is defined by the platform package "android"
     * and has the dangerous protection bit; permissions defined by apps, or unknown names, return
     * false.
     */
    public boolean isSystemDangerousPermission(PackageManager pm, String permissionName) {
        boolean dangerous = true;
        try {
            PermissionInfo info = pm.getPermissionInfo(permissionName, PackageManager.GET_META_DATA);
            if (DEBUG && info != null) {
                Log.d(TAG, "info.packageName= " + info.packageName + "\n protectionLevel="
                        + info.protectionLevel + " &value=" + (info.protectionLevel & 1));
            }
            if (info != null && OS_PKG.equals(info.packageName)
                    && (info.protectionLevel & PermissionInfo.PROTECTION_DANGEROUS) == 1) {
                dangerous = true ;
            } else {
                dangerous = false;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.d(TAG, "NameNotFoundException e=" + e.getMessage());
            dangerous = false;
        }
        return dangerous;
    }

     /**
      * Both names share one description in getPermissionDescription; a null name throws.
      */
     public  static boolean isNetworkPermission(String permName) {
         return permName.equals("android.permission.ACCESS_NETWORK_STATE")
                 || permName.equals("android.permission.INTERNET");
     }
     /**
      * The default depends on the build: on in security test builds, off otherwise. The first read
      * persists that default through setShowPermNotice so later reads see a stored value.
      */
     public static boolean getShowPermNotice() {
         boolean show = false;
         SharedPreferences preferences = SettingUtils.getSharedPreferences("HeartyServiceAppData");
         if(XmlParseUtils.isSecurityTestVersion()) {
            if (!preferences.contains("perm_notice")) {
                setShowPermNotice(true);
            }
            show = preferences.getBoolean("perm_notice", true);
        } else {
            if (!preferences.contains("perm_notice")) {
                setShowPermNotice(false);
            }
            show = preferences.getBoolean("perm_notice", false);
        }
        return show;
    }

    /**
     * For the lock-screen and background-start permissions a notice is shown only if no log entry
     * exists for this package, permission and type; a null cursor is treated as no entries. Every
     * other permission follows the global switch from getShowPermNotice.
     */
    public static boolean needShowThisNotice(String pkg, String permName, int type) {
        boolean show = false;
        if("ZTE.permission.ZTE_LOCKSCREEN_USE_PERM".equals(permName)
                || "ZTE.permission.ZTE_ACTIVITY_START_IN_BG_PERM".equals(permName)) {
            Cursor cursor = PermissionLogsDBHelper.getLogsByPacAndType(pkg, permName, type);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    show = false;
                } else {
                    show = true;
                }
            } else {
                show = true;
            }
            if (cursor != null) {
                Log.d(TAG, "needShowThisNotice count = " + cursor.getCount());
                cursor.close();
            }
        } else {
            show = getShowPermNotice();
        }
        return show;
    }

    /**
     * commit() writes synchronously, so getShowPermNotice sees the value on the next read.
     */
    public static void setShowPermNotice(boolean show) {
        SharedPreferences preferences = SettingUtils.getSharedPreferences("HeartyServiceAppData");
        SharedPreferences.Editor edit = preferences.edit();
        edit.putBoolean("perm_notice", show);
        edit.commit();
    }

    /**
     * Each clause guards against null or compares a constant with equals, so a null name returns
     * false. Matches package names by the listed test-suite prefixes, suffixes and exact names;
     * the init methods use it to leave those packages' permissions untouched.
     */
    public static boolean isCtsPakage(String packageName) {
        return (packageName != null && packageName.startsWith("com.android.cts")
                || (packageName != null && packageName.contains("android.") && packageName.contains(".cts"))
                || (packageName != null && packageName.contains("android.") && packageName.contains(".gts"))
                || (packageName != null && packageName.startsWith("android.server.Frame"))
                || (packageName != null && packageName.startsWith("android.server.alert"))
                || (packageName != null && packageName.startsWith("android.app.cts"))
                || (packageName != null && packageName.startsWith("android.text.method.cts"))
                || (packageName != null && packageName.startsWith("android.webkit.cts"))
                || (packageName != null && packageName.startsWith("android.animation.cts"))
                || (packageName != null && packageName.startsWith("android.accessibilityservice.cts"))
                || (packageName != null && packageName.startsWith("android.jobscheduler.cts"))
                || (packageName != null && packageName.startsWith("android.cts."))
                || (packageName != null && packageName.startsWith("com.drawelements.deqp"))
                || (packageName != null && packageName.startsWith("android.core.tests.libcore.package."))
                || (packageName != null && packageName.startsWith("com.google.android.xts."))
                || (packageName != null && packageName.startsWith("org.apache.harmony.jpda.tests.jdwp."))
                || (packageName != null && packageName.startsWith("android.") && packageName.endsWith(".cts"))
                || (packageName != null && packageName.startsWith("com.google.android.") && packageName.endsWith(".xts"))
                || (packageName != null && packageName.startsWith("android.app.stubs"))
                || (packageName != null && packageName.startsWith("android.externalservice"))
                || (packageName != null && packageName.startsWith("com.android.compatibility.common.deviceinfo"))
                || (packageName != null && packageName.startsWith("com.google.android.location"))
                || (packageName != null && packageName.startsWith("com.google.android.media"))
                || (packageName != null && packageName.startsWith("com.google.android.tethering"))
                || (packageName != null && packageName.startsWith("com.android.tradefed"))
                || (packageName != null && packageName.startsWith("com.android.preconditions"))
                || "android.core.tests.libcore.package.tzdata".equals(packageName)
                || "android.core.tests.runner".equals(packageName)
                || "android.core.vm-tests-tf".equals(packageName)
                || "dot.junit.opcodes".equals(packageName)
                || "dot.junit.format".equals(packageName)
                || "dot.junit.verify".equals(packageName)
                || "android.bionic".equals(packageName)
                || "com.replica.replicaisland".equals(packageName)
                || "android.view.cts.accessibility".equals(packageName)
                || "android.alarmclock.service".equals(packageName)
                || "android.assist.testapp".equals(packageName)
                || "android.assist.service".equals(packageName)
                || "android.sample.app".equals(packageName)
                || "android.jobscheduler.cts.deviceside".equals(packageName)
                || "android.signature".equals(packageName)
                || "android.view.accessibility.services".equals(packageName)
                || "android.theme.app".equals(packageName)
                || "android.trustedvoice.app".equals(packageName)
                || "android.app.cts.uiautomation".equals(packageName)
                || "android.uiautomator".equals(packageName)
                || "android.accounts.cts.unaffiliated".equals(packageName)
                || "android.voiceinteraction.testapp".equals(packageName)
                || "android.voiceinteraction.service".equals(packageName)
                || "android.voicesettings.service".equals(packageName)
                || "android.nativemedia.sl".equals(packageName)
                || "android.nativemedia.xa".equals(packageName)
                || "android.tests.devicesetup".equals(packageName)
                || "com.android.opengl.cts".equals(packageName)
                || "com.android.compatibility.common.deviceinfo".equals(packageName)
                || "com.android.uiautomation".equals(packageName)
                || "com.google.android.exoplayer.playbacktests".equals(packageName)
                || "com.google.android.apps.youtube.testsuite".equals(packageName));
    }

    public static boolean isSmsWhiteList(String packageName) {
        return SMS_WRITE_WHITE_LIST.contains(packageName);
    }

    /**
     * Rule-based defaults: the extend group is skipped, the network group is set to ASK (GRANTED
     * for all-grant packages), and other groups are granted only when the app targets below API
     * 23; runtime-target apps keep their other groups unchanged.
     */
    private void initPackageAllPermissions(AppPermissionsInfo appPermissionsInfo,
            String packageName, int targetSdkVersion) {
        List<String> groupNames = appPermissionsInfo.getAllGroupNames();
        int size = groupNames.size();
        boolean isAllGrantPkg = PermissionSettingUtils.isGrantAllZTEPermissionPackage(packageName);
        for (int i = 0; i < size; i++) {
            String groupName = groupNames.get(i);
            PermLogHeler.d("groupName: " + groupName + " targetSdkVersion=" + targetSdkVersion);
            if (GROUP_EXTEND_NAME.equals(groupName)) {
                continue;
            }
            if (GROUP_NETWORK_NAME.equals(groupName)) {
                int permFlag = APP_PERMISSION_ASK;
                if(isAllGrantPkg) {
                    permFlag = APP_PERMISSION_GRANTED;
                }
                appPermissionsInfo.setGroupGranted(groupName, permFlag);
                continue;
            }
            if (targetSdkVersion >= 23) {
                PermLogHeler.i("test debug sms not sys runtime for groupName: " + groupName);
            } else {
                PermLogHeler.i("test debug sms packageName=" + packageName);
                appPermissionsInfo.setGroupGranted(groupName, APP_PERMISSION_GRANTED);
            }
        }
    }

    /**
     * Applies database defaults per permission: a stored value of 0 or more is applied, a negative
     * one is left alone. With no stored value, network permissions get ASK (GRANTED for all-grant
     * packages) and the MMS send and WRITE_SMS permissions are granted; other permissions keep
     * their current state.
     */
    private void initPackageAllPermissions(AppPermissionsInfo appPermissionsInfo,
            PackagePermissionDefaultSetting setting, String packageName) {
        List<String> groupNames = appPermissionsInfo.getAllGroupNames();
        int size = groupNames.size();
        HashMap<String, Integer> map = setting.convertGrantSettingToMap();
        boolean isAllGrantPkg = PermissionSettingUtils.isGrantAllZTEPermissionPackage(packageName);
        for (int i = 0; i < size; i++) {
            String groupName = groupNames.get(i);
            if (GROUP_EXTEND_NAME.equals(groupName)) {
                continue;
            }
            List<String> permNames = appPermissionsInfo.getAllPermNamesOnGroup(groupName);
            if (permNames != null) {
                for (String permissionName : permNames) {
                    Integer permissionIntegerType = map.get(permissionName);
                    if (permissionIntegerType != null) {
                        int permissionType = permissionIntegerType;
                        if (permissionType >= 0) {
                            // allow & deny & ask
                            int result = appPermissionsInfo.setPermGranted(
                                    groupName, permissionName, permissionType);
                            PermLogHeler.d("test debug permission db 000 ,groupName ="
                                    + groupName + ",permissionName=" + permissionName
                                    + ",permissionIntegerType=" + permissionIntegerType
                                    + ",result=" + result);
                        } else {
                            PermLogHeler.d("test debug permission db 111 ,groupName ="
                                    + groupName + ",permissionName=" + permissionName
                                    + ",permissionIntegerType=" + permissionIntegerType);
                        }
                    } else {
                        if (GROUP_NETWORK_NAME.equals(groupName)) {
                            appPermissionsInfo.setPermGranted(
                                    groupName,
                                    permissionName,
                                    isAllGrantPkg? APP_PERMISSION_GRANTED
                                                    :APP_PERMISSION_ASK);
                        } else if ("android.permission.ZTE_SEND_MMS".equals(permissionName)
                                || "android.permission.ZTE_MMS_SEND".equals(permissionName)) {
                            appPermissionsInfo.setPermGranted(
                                    groupName, permissionName, APP_PERMISSION_GRANTED);
                        } else if ("android.permission.WRITE_SMS".equals(permissionName)) {
                            appPermissionsInfo.setPermGranted(
                                    groupName, permissionName, APP_PERMISSION_GRANTED);
                        }
                    }
                }
            }
        }
    }

    /**
     * Fills only unset states, for example after an update adds permissions. Network permissions
     * not already GRANTED, DENIED or ASK get ASK, or GRANTED for all-grant packages. The SMS group
     * is handled only on the CTA build, where mapped permissions not GRANTED or DENIED are
     * granted, so ASK is overwritten there.
     */
    private void InitPackageAppendAllPermissions(AppPermissionsInfo appPermissionsInfo,
            String packageName) {
        List<String> groupNames = appPermissionsInfo.getAllGroupNames();
        int size = groupNames.size();
        boolean isAllGrantPkg = PermissionSettingUtils.isGrantAllZTEPermissionPackage(packageName);
        for(int i = 0; i < size; i++) {
            List<String> permissions = null;
            String groupName = groupNames.get(i);
            if (GROUP_EXTEND_NAME.equals(groupName)) {
                continue;
            }
            if (GROUP_NETWORK_NAME.equals(groupName)) {
                permissions = appPermissionsInfo.getAllPermNamesOnGroup(groupName);
                if (permissions != null && permissions.size() > 0) {
                    for (String permissionName : permissions) {
                        int permissionType = appPermissionsInfo.isPermGranted(
                                groupName, permissionName);
                        if ((permissionType != APP_PERMISSION_GRANTED)
                                && (permissionType != APP_PERMISSION_DENIED)
                                && (permissionType != APP_PERMISSION_ASK)) {
                            PermLogHeler.d("set state as ASK for permissionName 000 : "
                                    + permissionName + ",permissionType=" + permissionType);
                            appPermissionsInfo.setPermGranted(
                                    groupName,
                                    permissionName,
                                    isAllGrantPkg? APP_PERMISSION_GRANTED
                                                 :APP_PERMISSION_ASK);
                        }
                    }
                }
            } else if (GROUP_SMS_NAME.equals(groupName)) {
                if (!PermissionSettingUtils.IS_CTA_VERSION) {
                    PermLogHeler.d("test debug sms not sys runtime "
                             + "InitPackageAppendAllPermissions for groupName: " + groupName);
                    continue;
                }
                permissions = appPermissionsInfo.getAllPermNamesOnGroup(groupName);
                if (permissions != null && permissions.size() > 0) {
                    for (String permissionName : permissions) {
                        if (permissionsStringToIndex.containsKey(permissionName)) {
                            int permissionType = appPermissionsInfo.isPermGranted(
                                    groupName, permissionName);
                            if ((permissionType != APP_PERMISSION_GRANTED)
                                    && (permissionType != APP_PERMISSION_DENIED)) {
                                PermLogHeler.d("set state as ASK for permissionName 111 : "
                                        + permissionName + ",permissionType=" + permissionType);
                                appPermissionsInfo.setPermGranted(
                                        groupName, permissionName, APP_PERMISSION_GRANTED);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Same fill-in as the overload above, with database defaults first. The map is converted
     * lazily, only when a network or SMS group appears; negative stored values are skipped, and
     * missing ones fall back to ASK or GRANTED. The SMS branch here runs without the CTA-build
     * check.
     */
    private void InitPackageAppendAllPermissions(AppPermissionsInfo appPermissionsInfo,
            PackagePermissionDefaultSetting setting, String packageName) {
        List<String> groupNames = appPermissionsInfo.getAllGroupNames();
        int size = groupNames.size();
        HashMap<String, Integer> map = null;
        boolean isAllGrantPkg = PermissionSettingUtils.isGrantAllZTEPermissionPackage(packageName);
        for(int i = 0; i < size; i++) {
            List<String> permissions = null;
            String groupName = groupNames.get(i);
            if (GROUP_EXTEND_NAME.equals(groupName)) {
                continue;
            }
            if (GROUP_NETWORK_NAME.equals(groupName)) {
                if (map == null) {
                    map = setting.convertGrantSettingToMap();
                }
                permissions = appPermissionsInfo.getAllPermNamesOnGroup(groupName);
                if(permissions != null && permissions.size() > 0) {
                    for (String permissionName : permissions) {
                        int permissionType = appPermissionsInfo.isPermGranted(
                                groupName, permissionName);
                        if ((permissionType != APP_PERMISSION_GRANTED)
                                && (permissionType != APP_PERMISSION_DENIED)
                                && (permissionType != APP_PERMISSION_ASK)) {
                            Integer permissionIntegerType = map.get(permissionName);
                            PermLogHeler.d("test debug permission db  000 ,groupName ="
                                    + groupName + ",permissionName=" + permissionName
                                    + ",permissionIntegerType=" + permissionIntegerType);
                            if (permissionIntegerType != null) {
                                permissionType = permissionIntegerType;
                                if (permissionType >= 0) {
                                    appPermissionsInfo.setPermGranted(
                                            groupName, permissionName, permissionType);
                                }
                            } else {
                                appPermissionsInfo.setPermGranted(
                                        groupName,
                                        permissionName,
                                        isAllGrantPkg? APP_PERMISSION_GRANTED
                                                     : APP_PERMISSION_ASK);
                            }
                        }
                    }
                }
            } else if (GROUP_SMS_NAME.equals(groupName)) {
                if (map == null) {
                    map = setting.convertGrantSettingToMap();
                }
                permissions = appPermissionsInfo.getAllPermNamesOnGroup(groupName);
                if (permissions != null && permissions.size() > 0) {
                    for (String permissionName : permissions) {
                        if (permissionsStringToIndex.containsKey(permissionName)) {
                            int permissionType = appPermissionsInfo.isPermGranted(
                                    groupName, permissionName);
                            if ((permissionType != APP_PERMISSION_GRANTED)
                                    && (permissionType != APP_PERMISSION_DENIED)) {
                                Integer permissionIntegerType = map.get(permissionName);
                                if (permissionIntegerType != null) {
                                    PermLogHeler.d("test debug permission db 000 ,groupName ="
                                            + groupName + ",permissionName=" + permissionName
                                            + ",permissionIntegerType=" + permissionIntegerType);
                                    permissionType = permissionIntegerType;
                                    if (permissionType >= 0) {
                                        // allow & deny
                                        appPermissionsInfo.setPermGranted(
                                                groupName, permissionName, permissionType);
                                    }
                                } else {
                                    PermLogHeler.d("test debug permission db  111,groupName ="
                                            + groupName + ",permissionName=" + permissionName
                                            + ",permissionIntegerType=" + permissionIntegerType);
                                    appPermissionsInfo.setPermGranted(
                                            groupName, permissionName, APP_PERMISSION_GRANTED);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Entry point for seeding a package. Test-suite packages are skipped. With
     * PERMISSION_PARTY_ENABLE on and a runtime target, database defaults are used; otherwise the
     * rule-based path runs, but only when supportCtaV2 is false, so on CTA v2 builds nothing is
     * seeded.
     */
    public void initPackegePermissions(String packageName, boolean forceCloseDb, int targetSdkVersion) {
        if(isCtsPakage(packageName)) {
            return;
        }
        AppPermissionsInfo appPermissionsInfo =
                RefactorPermissionUtils.getZTEAppPermissionsInfo(mContext, packageName);
        if (appPermissionsInfo != null) {
            if (PERMISSION_PARTY_ENABLE && targetSdkVersion >= 23) {
                PermissionGrantDBHelper permissionGrantDBHelper =
                        PermissionGrantDBHelper.geInstance();
                PackagePermissionDefaultSetting setting =
                        permissionGrantDBHelper.getPackagePermissionDefaultSetting(packageName, forceCloseDb);
                if (setting != null) {
                    PermLogHeler.i("test debug permission db  initPackegePermissions  000  "
                            + ",packageName=" + packageName + ",setting =" + setting);
                    initPackageAllPermissions(appPermissionsInfo, setting, packageName);
                } else {
                    PermLogHeler.i("test debug permission db  initPackegePermissions  "
                            + "111 setting == null ,packageName=" + packageName
                            + ",setting =" + setting);
                }
            } else if (!PermUtils.supportCtaV2()){
                PermLogHeler.i("test debug permission db  initPackegePermissions"
                            + "  222 older sdk ,packageName=" + packageName);
                initPackageAllPermissions(appPermissionsInfo, packageName, targetSdkVersion);
            }
        }
    }

    /**
     * Runtime-target apps get every group except extend granted, network included; older apps get
     * only the network and SMS groups granted. PackageManager.PERMISSION_GRANTED is 0, the same
     * value as APP_PERMISSION_GRANTED.
     */
    public void grantAppAllRuntimePackage(String packageName) {
        AppPermissionsInfo appPermissionsInfo =
                RefactorPermissionUtils.getZTEAppPermissionsInfo(mContext, packageName);
        if(appPermissionsInfo != null) {
            if(isAppSupportsRuntimePermissions(packageName)) {
                List<String> groupNames = appPermissionsInfo.getAllGroupNames();
                int size = groupNames.size();
                for (int i = 0; i < size; i++) {
                    String groupName = groupNames.get(i);
                    if (GROUP_EXTEND_NAME.equals(groupName)) {
                        continue;
                    }
                    if (GROUP_NETWORK_NAME.equals(groupName)) {
                        appPermissionsInfo.setGroupGranted(
                                groupName, PackageManager.PERMISSION_GRANTED);
                    } else {
                        appPermissionsInfo.setGroupGranted(
                                groupName, PackageManager.PERMISSION_GRANTED);
                    }
                }
            } else {
                List<String> groupNames = appPermissionsInfo.getAllGroupNames();
                int size = groupNames.size();
                for (int i = 0; i < size; i++) {
                    String groupName = groupNames.get(i);
                    if (GROUP_EXTEND_NAME.equals(groupName)) {
                        continue;
                    }
                    if (GROUP_NETWORK_NAME.equals(groupName)
                            || GROUP_SMS_NAME.equals(groupName)) {
                        appPermissionsInfo.setGroupGranted(
                                groupName, PackageManager.PERMISSION_GRANTED);
                    }
                }
            }
        }
    }

    /**
     * Sums permission names over all groups, extend group included; 0 when the app's permission
     * info is unavailable.
     */
    public int getPackagePermissionsNum(String packageName) {
        AppPermissionsInfo appPermissionsInfo =
                RefactorPermissionUtils.getZTEAppPermissionsInfo(mContext, packageName);
        int num = 0;
        if(appPermissionsInfo != null) {
            List<String> groupNames = appPermissionsInfo.getAllGroupNames();
            if(groupNames != null) {
                int size = groupNames.size();
                for (int i = 0; i < size; i++) {
                    String groupName = groupNames.get(i);
                    List<String> permissions = appPermissionsInfo.getAllPermNamesOnGroup(groupName);
                    if(permissions != null) {
                        num += permissions.size();
                    }
                }
            }
        }
        return num;
    }

    /**
     * Like initPackegePermissions but decides the runtime case from the installed target SDK, and
     * has no supportCtaV2 condition on the fallback path.
     */
    public void initPackegeAppendPermissions(String packageName, boolean forceCloseDb) {
        if(isCtsPakage(packageName)) {
            return;
        }
        AppPermissionsInfo appPermissionsInfo =
                RefactorPermissionUtils.getZTEAppPermissionsInfo(mContext, packageName);
        if (appPermissionsInfo != null) {
            if (PERMISSION_PARTY_ENABLE && isAppSupportsRuntimePermissions(packageName)) {
                PackagePermissionDefaultSetting setting =
                        PermissionGrantDBHelper.geInstance().getPackagePermissionDefaultSetting(
                                packageName, forceCloseDb);
                if(setting != null) {
                    PermLogHeler.d("test debug permission db  initPackegeAppendPermissions  000  "
                            + ",packageName=" + packageName + ",setting =" + setting);
                    InitPackageAppendAllPermissions(appPermissionsInfo, setting, packageName);
                } else {
                    PermLogHeler.d("test debug permission db  initPackegeAppendPermissions  "
                            + "111 setting == null ,packageName=" + packageName
                            + ",setting =" + setting);
                }
            } else {
                InitPackageAppendAllPermissions(appPermissionsInfo, packageName);
            }
        }
    }

    /**
     * Under sLock, counts cached third-party packages and those holding a mapped or dangerous
     * permission, stores the counts in the private preferences and returns them. permNum is never
     * incremented, so 0 is stored and returned for it.
     */
    public PermissionScanResult doPermissionScan() {
        synchronized (sLock) {
            int appNum = 0, permNum = 0, pkgNum = 0;

            Set<Map.Entry<String, PackageInfo>> untrustPackages =
                    InstalledPackages.getInstance().getThirdPartPackages().entrySet();
            pkgNum = untrustPackages.size();

            for (Map.Entry<String, PackageInfo> entry : untrustPackages) {
                PackageInfo pi = entry.getValue();

                if (isPackageHasPermInMine(pi.packageName)) {
                    appNum++;
                }
            }

            SharedPreferences.Editor editor = mContext.getSharedPreferences(PERMISSION_PERF_NAME,
                    Context.MODE_PRIVATE).edit();
            editor.putInt(SCAN_PKG_NUM,appNum);
            editor.putInt(SCAN_PERMISSION_NUM, permNum);
            editor.commit();

            PermissionScanResult scanResult = new PermissionScanResult();
            scanResult.appnum = pkgNum;
            scanResult.permissionnum = permNum;
            scanResult.permissionAppNum = appNum;
            if (DEBUG) {
                Log.d(TAG, "doPermissionScan:: pkgNum is: "+pkgNum
                        +", appNum is: "+appNum+", permNum is: "+permNum);
            }
            return scanResult;
        }
    }

    /**
     * Generic deny warning; the negative button cancels and the positive one runs the caller's
     * deny action.
     */
    public static void showDefaultOrOldSdkDialogRefactor(final Context context,
            DialogInterface.OnClickListener negativeListener,
            DialogInterface.OnClickListener positiveListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(R.string.old_sdk_deny_warning_all)
                .setNegativeButton(R.string.cancel, negativeListener)
                .setPositiveButton(R.string.grant_dialog_button_deny_anyway, positiveListener);
        AlertDialog dlg = builder.create();
        if (dlg != null) {
            dlg.show();
        }
    }

    /**
     * Picks the system warning text when the permission was granted by default and the old-SDK
     * text otherwise.
     */
    public static void showDefaultOrOldSdkDialogRefactor(final Context context, boolean grantedByDefault,
            CharSequence label, DialogInterface.OnClickListener negativeListener,
            DialogInterface.OnClickListener positiveListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(
                grantedByDefault ? R.string.system_warning : R.string.old_sdk_deny_warning)
                .setNegativeButton(R.string.cancel, negativeListener)
                .setPositiveButton(R.string.grant_dialog_button_deny_anyway, positiveListener);
        AlertDialog dlg = builder.create();
        if (dlg != null) {
            dlg.show();
        }
    }

    /**
     * The label is substituted into the location warning text; the positive button is expected to
     * open location settings through the caller's listener.
     */
    public static void showLocationDialogRefactor(final Context context, CharSequence label,
            DialogInterface.OnClickListener negativeListener,
            DialogInterface.OnClickListener positiveListener) {
        new AlertDialog.Builder(context).setIcon(R.drawable.ic_refactor_dialog_alert_material)
                .setTitle(android.R.string.dialog_alert_title)
                .setMessage(context.getString(R.string.location_warning, label))
                .setNegativeButton(R.string.cancel, negativeListener)
                .setPositiveButton(R.string.location_settings, positiveListener).show();
    }

    public static boolean isMustNoticePerm(String perm){
        return mustNoticePerms.contains(perm);
    }

     /**
      * Acts only on packages named in the pushed background-start or lock-screen lists, reapplying
      * capture, background start and lock-screen state from the current lists; a package that
      * appears only in the capture push list is not touched here.
      */
     public void initExtendedPerms(String packageName, int uid) {
         if(bgStartPushBlackList.contains(packageName)
                 || lockScreenPushWhileList.contains(packageName)) {
             Log.v(TAG, "initExtendedPerms packageName" + packageName);
             setExtendPermissionState(packageName, uid,
                     PERMISSION_BACKGROUND_CAPTURE,
                     !screenShotPushBlackList.contains(packageName));
             if (ZTEPrivacyManagerUtils.checkFeatureSupport(22)) {
                 setExtendPermissionState(packageName, uid,
                         PERMISSION_BG_START_ACTIVITY,
                         !bgStartBlackList.contains(packageName));
                 setExtendPermissionState(packageName, uid,
                         PERMISSION_LOCK_SCREEN,
                         lockScreenWhileList.contains(packageName));
             }
        }
    }

    /**
     * Restores pushed-list defaults for capture, background start and lock screen in the privacy
     * manager, and sets usage access granted and overlay denied in the app's extend group.
     * appPermissionsInfo must not be null.
     */
    public void resetExtendedPerms(String packageName, AppPermissionsInfo appPermissionsInfo) {
        Log.v(TAG, "resetExtendedPerms packageName=" + packageName);
        getInstance().setAppCategoryPermission(
                PERMISSION_BACKGROUND_CAPTURE,
                packageName,
                screenShotPushBlackList.contains(packageName) ?
                        APP_PERMISSION_DENIED
                        : APP_PERMISSION_GRANTED);
        appPermissionsInfo.setPermGranted("zte.permission-group.EXTEND",
                "android.permission.PACKAGE_USAGE_STATS", APP_PERMISSION_GRANTED);
        appPermissionsInfo.setPermGranted("zte.permission-group.EXTEND",
                "android.permission.SYSTEM_ALERT_WINDOW", APP_PERMISSION_DENIED);
        if (ZTEPrivacyManagerUtils.checkFeatureSupport(22)) {
            getInstance().setAppCategoryPermission(
                    PERMISSION_BG_START_ACTIVITY,
                    packageName,
                    bgStartBlackList.contains(packageName) ?
                            APP_PERMISSION_DENIED
                            : APP_PERMISSION_GRANTED);
            getInstance().setAppCategoryPermission(
                    PERMISSION_LOCK_SCREEN,
                    packageName,
                    lockScreenWhileList.contains(packageName) ?
                            APP_PERMISSION_GRANTED
                            : APP_PERMISSION_DENIED);
        }
    }

    /**
     * Runs only in the service process. Each flag makes its push a one-time step: once set, the
     * package is not appended to the lock-screen allow list again; savePushMsg also reloads the
     * list and grants lock-screen display right away.
     */
    public void resetAppPermissions() {
        if (HeartyServiceApp.isInServiceProcess()) {
            if (!SettingUtils.getBooleanSetting(
                    LOCK_SHOW_WNL, false)) {
                Log.w(TAG, "Open white list for cn.etouch.ecalendar");
                savePushMsg(LOCK_SHOW_WL, "cn.etouch.ecalendar");
                SettingUtils.putBooleanSetting(LOCK_SHOW_WNL, true);
            }
            if (!SettingUtils.getBooleanSetting(
                    LOCK_SHOW_ZMTQ, false)) {
                Log.w(TAG, "Open white list for com.icoolme.android.zteweather");
                savePushMsg(LOCK_SHOW_WL, "com.icoolme.android.zteweather");
                SettingUtils.putBooleanSetting(LOCK_SHOW_ZMTQ, true);
            }
        }
    }

    /**
     * Acts only when no stored setting exists. The first call creates the setting, which already
     * holds ASK for all three network categories, and each call re-reads and saves it, so the
     * result is the same as one call.
     */
    public void initNetworkPerms(String packageName, int uid) {
        ZTEPackagePermissionSetting setting =
            getInstance().getAppPermissions(packageName);
        if(setting == null) {
            Log.w(TAG, "Init app network group perms.");
            getInstance().setAppCategoryPermission(
                    PERMISSION_CATEGORY_BLUETOOTH,
                    packageName,
                    APP_PERMISSION_ASK);
            getInstance().setAppCategoryPermission(
                    PERMISSION_CATEGORY_CHANGE_DATA,
                    packageName,
                    APP_PERMISSION_ASK);
            getInstance().setAppCategoryPermission(
                    PERMISSION_CATEGORY_CHANGE_WIFI,
                    packageName,
                    APP_PERMISSION_ASK);
        }
    }

    /**
     * Defaults to enabled when nothing has been stored.
     */
    public boolean getEnablePermAccessLog() {
        return SettingUtils.getBooleanSetting(ENABLE_PERM_ACCESS_LOG, true);
    }

    public void setEnablePermAccessLog(boolean isChecked) {
        SettingUtils.putBooleanSetting(ENABLE_PERM_ACCESS_LOG, isChecked);
    }

    /**
     * The MMS send permission name differs by build: the CTA v2 build uses ZTE_MMS_SEND, other
     * builds ZTE_SEND_MMS.
     */
    public static String getZteMmsSendPermissionName() {
        return PermUtils.supportCtaV2() ? "android.permission.ZTE_MMS_SEND"
                : "android.permission.ZTE_SEND_MMS";
    }

    /**
     * Returns true when a notice should be suppressed. The key is "pkg#uid#permission" and the
     * value "lastMillis#count". Same day: count below 3 and at least 6 hours since the last notice
     * stores count+1 and allows the notice; otherwise suppresses. Example: stored "t#2", 7 hours
     * later, same day, stores "now#3" and returns false.
     */
    public static boolean isPermNoticeReachedThreshold(
            String pkg, String permission, int uid) {
        String permNoticeThresholdKey = pkg + PERM_NOTICE_PREFERENCE_SEPARATOR + uid
                + PERM_NOTICE_PREFERENCE_SEPARATOR + permission;
        long currentTime = System.currentTimeMillis();
        String today = TimeUtils.getDateForString(currentTime, PERM_NOTICE_PREFERENCE_DATE_FORMAT);
        String noticeEntry = getPermNoticeTodayCount(permNoticeThresholdKey);
        Log.i(TAG, "test debug skip notice isPermNoticeReachedThreshold: key = "
                + permNoticeThresholdKey + ", value = " + noticeEntry);
        if (noticeEntry != null && noticeEntry.contains(PERM_NOTICE_PREFERENCE_SEPARATOR)) {
            String[] noticeArray = noticeEntry.split(PERM_NOTICE_PREFERENCE_SEPARATOR);
            if (noticeArray.length == 2) {
                try {
                    long recordLastTime = Long.parseLong(noticeArray[0]);
                    String date = TimeUtils
                            .getDateForString(recordLastTime, PERM_NOTICE_PREFERENCE_DATE_FORMAT);
                    long hoursInterval = TimeUtils.getHoursBetween(new Date(recordLastTime),
                            new Date(currentTime));
                    Log.i(TAG, "isPermNoticeReachedThreshold: hoursInterval = " + hoursInterval
                            + ", date = " + date + ", today = " + today);
                    // On a new calendar day a notice less than 6 hours after the last one is still
                    // suppressed; after 6 hours the code falls through and restarts the count at
                    // 1.
                    if (today.equalsIgnoreCase(date)) {
                        int count = Integer.parseInt(noticeArray[noticeArray.length - 1]);
                        if (count < 3 && hoursInterval >= PERM_NOTICE_PREFERENCE_HOURS_INTERVAL) {
                            setPermNoticeTodayCount(permNoticeThresholdKey, count + 1);
                            return false;
                        } else {
                            return true;
                        }
                    } else {
                        if (hoursInterval < PERM_NOTICE_PREFERENCE_HOURS_INTERVAL) {
                            return true;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached for a missing or malformed entry, a parse failure, or a new day past the gap;
        // each resets the count to 1 with the current time and allows the notice.
        setPermNoticeTodayCount(permNoticeThresholdKey, 1);
        return false;
    }

    /**
     * Returns the raw "millis#count" string or null when no notice has been recorded for the key.
     */
    public static String getPermNoticeTodayCount(String key) {
        SharedPreferences preferences =
                SettingUtils.getSharedPreferences(PERM_NOTICE_PREFERENCE_THRESHOLD);
        return preferences.getString(key, null);
    }


    /**
     * Stamps the current time with the count, so the 6-hour gap is always measured from the last
     * allowed notice; commit() writes synchronously.
     */
    public static void setPermNoticeTodayCount(String key, int count) {
        long currentTime = System.currentTimeMillis();
        StringBuilder value = new StringBuilder();
        value.append(currentTime).append(PERM_NOTICE_PREFERENCE_SEPARATOR).append(count);

        SharedPreferences preferences =
                SettingUtils.getSharedPreferences(PERM_NOTICE_PREFERENCE_THRESHOLD);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putString(key, value.toString());
        edit.commit();
    }

}
