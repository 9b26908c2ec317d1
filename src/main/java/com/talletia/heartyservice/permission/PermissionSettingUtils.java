/*
 * Maps Android permission strings to numbered categories and groups, keeps each app's per-category
 * choice (granted, denied or ask) in a setting record held by a privacy-manager service, and
 * mirrors those choices onto Android runtime grants. The Init and set methods walk
 * allPermissionCategory, test each category with isPackagehasPermissionInCategory, write the
 * choice with setAppCategoryPermission, then grant or revoke the runtime group or single
 * permissions through the binder from getPrivacyService. getAppCategoryPermissionType reads
 * choices back and may write defaults for an app with no record. Feature-flag checks on the
 * helper, plus static flags read at class load, decide which categories and runtime paths apply.
 */
package com.talletia.heartyservice.permission;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.text.TextUtils;
import android.util.Log;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.cache.InstalledPackages;
import com.talletia.heartyservice.common.contant.HeartyServiceIntent;
import com.talletia.heartyservice.common.datatype.PermissionScanResult;
import com.talletia.heartyservice.common.utils.LoadMethodEx;
import com.talletia.heartyservice.common.utils.SettingUtils;
import com.talletia.heartyservice.common.utils.StandardInterfaceUtils;
import com.talletia.heartyservice.common.utils.StringUtils;
import com.talletia.heartyservice.common.utils.XmlParseUtils;
import com.talletia.heartyservice.common.utils.ZTEPrivacyManagerUtils;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.permission.refactor.PermUtils;
import com.talletia.heartyservice.permission.refactor.RefactorPermissionUtils;
import com.talletia.heartyservice.permission.refactor.ZTEPermissionSettingUtils;
import com.talletia.privacy.IZTEPrivacyManager;
import com.talletia.privacy.ZTEPackagePermissionSetting;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Singleton reached through getInstance; instance members use the application context captured in
 * the constructor, while the tables, flags and package-name tests are static and usable without an
 * instance. Static initializers run top to bottom at class load, so allPermissionCategory and the
 * feature-derived flags are computed once, at that moment.
 */
public class PermissionSettingUtils {

	private static final String TAG = "PermissionSettingUtils";
	private static final boolean DEBUG = true;
	/**
	 * Name of the SharedPreferences file that holds the last control mode and the two scan
	 * counters written by doPermissionScan and updatePermissionScanResults.
	 */
	private static final String PERMISSION_PERF_NAME = "heartservice_permission_pref";
	/**
	 * Separate SharedPreferences file whose keys are package names and whose int values are read
	 * and written by getPkgPermState, setPkgPermState and delPkgPermLevel.
	 */
	private static final String PKG_PERM_LEVEL_NAME = "pkg_perm_level_pref";
	private static final String LAST_CONTROL_MODE = "last_control_mode";
	private static final String SCAN_PKG_NUM = "scan_pkg_number";
	private static final String SCAN_PERMISSION_NUM = "scan_permission_number";
	public static final int INVALID_SLOT_VALUE = -9999;

	public final static String PERMISSION_TAG = "HS_PERM_TAG";
	public final static String TAG_5SECMODE = "ctaifs";
	/**
	 * Decides, in several methods, whether SMS categories skip the runtime sync and whether fine
	 * and coarse location are written together; it stays false unless the static block below sets
	 * it. Being public and non-final, any class can also reassign it.
	 */
	public static boolean IS_CTA_VERSION = false;
	/**
	 * Set only in the static block below, on Android O or later and only on its first branch;
	 * false otherwise.
	 */
	public static boolean ZTE_FEATURE_5SECMODE = false;

	public static final boolean IS_PERM_NOT_GRANT_DEFAULT = true;
	public static final boolean IS_PERM_NOT_GRANT_INSTALL = true;

	/**
	 * Filled by the static block with the camera, microphone, storage and sensors group ids when
	 * feature 20 is not supported, and left empty when it is.
	 */
	public static final Set<Integer> SINGLE_ITERM_GROUP_SET = new HashSet<Integer>();

	static {
		// Uses group constants declared further down; they are compile-time constants, so their
		// values are already available here even though their lines come later.
		if (!ZTEPrivacyManagerUtils.checkFeatureSupport(20)) {
			SINGLE_ITERM_GROUP_SET.add(PermissionSettingUtils.PERMISSION_GROUP_CAMERA);
			SINGLE_ITERM_GROUP_SET.add(PermissionSettingUtils.PERMISSION_GROUP_MICROPHONE);
			SINGLE_ITERM_GROUP_SET.add(PermissionSettingUtils.PERMISSION_GROUP_STORAGE);
			SINGLE_ITERM_GROUP_SET.add(PermissionSettingUtils.PERMISSION_GROUP_SENSORS);
		}
		// Below API level 26 (Android O) neither flag is read, so both keep their false defaults.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			if (StandardInterfaceUtils.isQualcommMsim()) {
				// On this branch both flags come from boolean static fields looked up by class and
				// field name through the LoadMethodEx helper.
				ZTE_FEATURE_5SECMODE = LoadMethodEx
						.getBoolFieldByName("com.talletia.feature.Feature", "ZTE_FEATURE_5SECMODE");
				IS_CTA_VERSION = LoadMethodEx
						.getBoolFieldByName("com.talletia.feature.Feature", "ZTE_FEATURE_RUWANG");

				Log.d(TAG, "After android O is gt cta1=" + IS_CTA_VERSION
						+ " ZTE_FEATURE_5SECMODE=" + ZTE_FEATURE_5SECMODE);

				// A second field is consulted only when the first lookup gave false, so either
				// field being true sets IS_CTA_VERSION.
				if (!IS_CTA_VERSION) {
					IS_CTA_VERSION = LoadMethodEx.getBoolFieldByName("com.talletia.feature.Feature",
							"ZTE_FEATURE_HEARTYSERVICE_CTA_VERSION");
					Log.d(TAG, "After android O is gt cta2=" + IS_CTA_VERSION);
				}

			} else {
				// On this branch IS_CTA_VERSION comes from one field only: the feature class from
				// API 28 on, a field on android.util.Config below that; the 5-second-mode flag is
				// not read here and stays false.
				if (Build.VERSION.SDK_INT >= 28) {
					IS_CTA_VERSION = LoadMethodEx
							.getBoolFieldByName("com.talletia.feature.Feature", "ZTE_FEATURE_RUWANG");
				} else {
					IS_CTA_VERSION = LoadMethodEx
							.getBoolFieldByName("android.util.Config", "ZTE_FEATURE_HEARTYSERVICE_CTA_VERSION");
				}

				Log.d(TAG, "After android O is mtk cta=" + IS_CTA_VERSION);
			}
		}
	}

	public static final String ZTE_ACTION_APP_SYNC_PERMS_EVENT = "zte.intent.action.APP_SYNC_PERMS_EVENT";

	public static final String ACTION_PERMISSION_EVENT = "permission.intent.action.PERMISSION_EVENT";
	public static final String ACTION_PERMISSION_EVENT_HS = "permission.intent.action.PERMISSION_EVENT_HS";
	public static final String ACTION_ANTI_PHONE_RECORDING_EVENT = "permission.intent.action.ANTI_PHONE_RECORDING_EVENT";
	public static final String EXTRA_EVENT_TYPE = "permission.intent.extra.eventType";
	public static final String EXTRA_PERMISSION = "permission.intent.extra.permission";
	public static final String EXTRA_PACKAGE = "permission.intent.extra.package";
	public static final String EXTRA_SLOT_ID = "permission.intent.action.slotID";
	public static final String EXTRA_USER_ID = "permission.intent.extra.userId";
	public static final String EXTRA_NEED_NOTIFY = "permission.intent.extra.needNotify";
	public static final String ACTION_DELETE_ALL_PERMISSION_LOGS = "com.talletia.heartyservice.intent.action.DELETE_ALL_PERMISSION_LOGS";
	/**
	 * Application context taken from the app object in the constructor; every PackageManager,
	 * Resources and SharedPreferences call made by an instance goes through it.
	 */
	private Context mContext;

	/**
	 * Sentinel text returned by the int-based description lookups and by the group lookups for ids
	 * or names they do not know; callers can compare against it.
	 */
	public static final String UNKWON_PERMISSION = "no such permission";

	// control mode
	public static final int CONTROL_MODE_PACKAGE = 0;
	/**
	 * Values passed to setLastControlMode; getLastControlMode falls back to CONTROL_MODE_PACKAGE
	 * when nothing is stored.
	 */
	public static final int CONTROL_MODE_PERMISSION = 1;

	// permission group
	public static final int PERMISSION_GROUP_PHONE = 0;
	public static final int PERMISSION_GROUP_CONTACTS = 1;
	public static final int PERMISSION_GROUP_SMS = 2;
	public static final int PERMISSION_GROUP_CALENDAR = 3;
	public static final int PERMISSION_GROUP_LOCATION = 4;
	public static final int PERMISSION_GROUP_MICROPHONE = 5;
	public static final int PERMISSION_GROUP_CAMERA = 6;
	public static final int PERMISSION_GROUP_STORAGE = 7;
	public static final int PERMISSION_GROUP_SENSORS = 8;
	public static final int PERMISSION_GROUP_NETWORK = 9;
	public static final int PERMISSION_GROUP_OTHERS = 10;
	public static final int PERMISSION_GROUP_CALLOG = 11;
	/**
	 * One past the highest group id; the runtime-sync code only acts when a group id is below
	 * this, which holds for every value in permissionsIndexToGroup.
	 */
	public static final int PERMISSION_GROUP_SIZE = 12;
	public static final int PERMISSION_GROUP_EXCLUDE = -1;


	// pemission category
	public static final int PERMISSION_CATEGORY_DEFAULT = 0;
	public static final int PERMISSION_CATEGORY_PHONE_INFO = 1;
	public static final int PERMISSION_CATEGORY_PHONE_CALL = 2;
	public static final int PERMISSION_CATEGORY_READ_CALLLOG = 3;
	public static final int PERMISSION_CATEGORY_WRITE_CALLLOG = 4;
	public static final int PERMISSION_CATEGORY_READ_CONTACT = 5;
	public static final int PERMISSION_CATEGORY_WRITE_CONTACT = 6;
	public static final int PERMISSION_CATEGORY_SEND_SMS = 7;
	public static final int PERMISSION_CATEGORY_SEND_MMS = 8;
	public static final int PERMISSION_CATEGORY_READ_MESSAGE = 9;
	public static final int PERMISSION_CATEGORY_WRITE_MESSAGE = 10;
	public static final int PERMISSION_CATEGORY_RECEIVE_SMS = 11;
	public static final int PERMISSION_CATEGORY_RECEIVE_MMS = 12;
	public static final int PERMISSION_CATEGORY_RECEIVE_WAP_PUSH = 13;
	public static final int PERMISSION_CATEGORY_ACCESS_LOCATION_FINE = 14;
	public static final int PERMISSION_CATEGORY_ACCESS_LOCATION_COARSE = 15;
	public static final int PERMISSION_CATEGORY_READ_CALENDAR = 16;
	public static final int PERMISSION_CATEGORY_WRITE_CALENDAR = 17;
	public static final int PERMISSION_CATEGORY_RECORD_AUDIO = 18;
	public static final int PERMISSION_CATEGORY_CAMERA = 19;
	/**
	 * Has a group in permissionsIndexToGroup, but no permission string maps to it and
	 * getAllPermissionCategory never adds it, so the category loops in this class never reach it.
	 */
	public static final int PERMISSION_CATEGORY_AUTO_INVOCATION = 20;
	public static final int PERMISSION_CATEGORY_READ_EXTERNAL_STORAGE = 21;
	public static final int PERMISSION_CATEGORY_WRITE_EXTERNAL_STORAGE = 22;
	public static final int PERMISSION_CATEGORY_BODY_SENSORS = 23;
	/**
	 * INTERNET maps here, but getAllPermissionCategory never adds this category, so loops over
	 * allPermissionCategory skip it; getAppCategoryPermissionType and setAppCategoryPermission
	 * still handle it when called with it directly.
	 */
	public static final int PERMISSION_CATEGORY_ACCESS_INTERNET = 24;
	public static final int PERMISSION_CATEGORY_BLUETOOTH = 25;
	public static final int PERMISSION_CATEGORY_CHANGE_DATA = 26;
	public static final int PERMISSION_CATEGORY_CHANGE_WIFI = 27;
	/**
	 * One past the highest category id.
	 */
	public static final int PERMISSION_CATEGORY_SIZE = 28;

	// permission status
	public static final int APP_PERMISSION_GRANTED = 0;
	public static final int APP_PERMISSION_DENIED = 1;
	public static final int APP_PERMISSION_ASK = 2;
	/**
	 * Returned by getAppCategoryPermissionType when feature 0 is missing or the package does not
	 * request any permission of the category.
	 */
	public static final int APP_PERMISSION_UNSUPPORTED = -1;
	/**
	 * Not a stored decision: setPackegeAllPermissions treats it as a request to apply the initial
	 * defaults, and getRawAppCategoryPermissionType returns it when a record exists but the
	 * category has no usable value.
	 */
	public static final int APP_PERMISSION_DEFAULT = -2;

	public static final int FIRST_GROUP = 0;

	/**
	 * Many-to-one: CALL_PHONE and PROCESS_OUTGOING_CALLS both map to
	 * PERMISSION_CATEGORY_PHONE_CALL, so a package requesting either counts as having that
	 * category. Strings not listed here, such as ACCESS_NETWORK_STATE, never yield a category.
	 */
	public static final Map<String, Integer> permissionsStringToIndex = new HashMap<String, Integer>();
	static {

		permissionsStringToIndex.put("android.permission.READ_PHONE_STATE", PERMISSION_CATEGORY_PHONE_INFO);
		permissionsStringToIndex.put("android.permission.CALL_PHONE", PERMISSION_CATEGORY_PHONE_CALL);
		permissionsStringToIndex.put("android.permission.PROCESS_OUTGOING_CALLS", PERMISSION_CATEGORY_PHONE_CALL);

		permissionsStringToIndex.put("android.permission.READ_CALL_LOG", PERMISSION_CATEGORY_READ_CALLLOG);
		permissionsStringToIndex.put("android.permission.WRITE_CALL_LOG", PERMISSION_CATEGORY_WRITE_CALLLOG);
		permissionsStringToIndex.put("android.permission.READ_CONTACTS", PERMISSION_CATEGORY_READ_CONTACT);
		permissionsStringToIndex.put("android.permission.WRITE_CONTACTS", PERMISSION_CATEGORY_WRITE_CONTACT);

		permissionsStringToIndex.put("android.permission.SEND_SMS", PERMISSION_CATEGORY_SEND_SMS);
		// isPackagehasPermissionInCategory turns a SEND_MMS query into SEND_SMS before matching,
		// so there a package counts for SEND_MMS by requesting SEND_SMS; this entry matters to the
		// list builders that map each requested string directly.
		permissionsStringToIndex.put("android.permission.ZTE_SEND_MMS", PERMISSION_CATEGORY_SEND_MMS);
		permissionsStringToIndex.put("android.permission.READ_SMS", PERMISSION_CATEGORY_READ_MESSAGE);
		permissionsStringToIndex.put("android.permission.WRITE_SMS", PERMISSION_CATEGORY_WRITE_MESSAGE);
		permissionsStringToIndex.put("android.permission.RECEIVE_SMS", PERMISSION_CATEGORY_RECEIVE_SMS);
		permissionsStringToIndex.put("android.permission.RECEIVE_MMS", PERMISSION_CATEGORY_RECEIVE_MMS);
		permissionsStringToIndex.put("android.permission.RECEIVE_WAP_PUSH", PERMISSION_CATEGORY_RECEIVE_WAP_PUSH);

		permissionsStringToIndex.put("android.permission.ACCESS_FINE_LOCATION",
				PERMISSION_CATEGORY_ACCESS_LOCATION_FINE);
		permissionsStringToIndex.put("android.permission.ACCESS_COARSE_LOCATION",
				PERMISSION_CATEGORY_ACCESS_LOCATION_COARSE);
		permissionsStringToIndex.put("android.permission.READ_CALENDAR", PERMISSION_CATEGORY_READ_CALENDAR);
		permissionsStringToIndex.put("android.permission.WRITE_CALENDAR", PERMISSION_CATEGORY_WRITE_CALENDAR);


		permissionsStringToIndex.put("android.permission.RECORD_AUDIO", PERMISSION_CATEGORY_RECORD_AUDIO);
		permissionsStringToIndex.put("android.permission.CAMERA", PERMISSION_CATEGORY_CAMERA);

		permissionsStringToIndex.put("android.permission.READ_EXTERNAL_STORAGE", PERMISSION_CATEGORY_READ_EXTERNAL_STORAGE);
		permissionsStringToIndex.put("android.permission.WRITE_EXTERNAL_STORAGE", PERMISSION_CATEGORY_WRITE_EXTERNAL_STORAGE);
		permissionsStringToIndex.put("android.permission.BODY_SENSORS", PERMISSION_CATEGORY_BODY_SENSORS);
		permissionsStringToIndex.put("android.permission.INTERNET", PERMISSION_CATEGORY_ACCESS_INTERNET);

		permissionsStringToIndex.put("android.permission.BLUETOOTH_ADMIN", PERMISSION_CATEGORY_BLUETOOTH);
		permissionsStringToIndex.put("android.permission.CHANGE_NETWORK_STATE", PERMISSION_CATEGORY_CHANGE_DATA);
		permissionsStringToIndex.put("android.permission.CHANGE_WIFI_STATE", PERMISSION_CATEGORY_CHANGE_WIFI);

	}

	/**
	 * Every category value stored in permissionsStringToIndex has an entry here, which
	 * getPermissionGroupDescription(String) relies on when it unboxes the result; adding a string
	 * mapping without a group entry would make that unboxing throw a NullPointerException.
	 */
	public static final Map<Integer, Integer> permissionsIndexToGroup = new HashMap<Integer, Integer>();
	static {
		permissionsIndexToGroup.put(PERMISSION_CATEGORY_PHONE_INFO, PERMISSION_GROUP_PHONE);
		permissionsIndexToGroup.put(PERMISSION_CATEGORY_PHONE_CALL, PERMISSION_GROUP_PHONE);
		permissionsIndexToGroup.put(PERMISSION_CATEGORY_READ_CALLLOG, PERMISSION_GROUP_CALLOG);
		permissionsIndexToGroup.put(PERMISSION_CATEGORY_WRITE_CALLLOG, PERMISSION_GROUP_CALLOG);
		permissionsIndexToGroup.put(PERMISSION_CATEGORY_AUTO_INVOCATION, PERMISSION_GROUP_CALLOG);

		permissionsIndexToGroup.put(PERMISSION_CATEGORY_READ_CONTACT, PERMISSION_GROUP_CONTACTS);
		permissionsIndexToGroup.put(PERMISSION_CATEGORY_WRITE_CONTACT, PERMISSION_GROUP_CONTACTS);

		permissionsIndexToGroup.put(PERMISSION_CATEGORY_SEND_SMS, PERMISSION_GROUP_SMS);
		permissionsIndexToGroup.put(PERMISSION_CATEGORY_SEND_MMS, PERMISSION_GROUP_SMS);
		permissionsIndexToGroup.put(PERMISSION_CATEGORY_READ_MESSAGE, PERMISSION_GROUP_SMS);
		permissionsIndexToGroup.put(PERMISSION_CATEGORY_WRITE_MESSAGE, PERMISSION_GROUP_SMS);
		permissionsIndexToGroup.put(PERMISSION_CATEGORY_RECEIVE_SMS, PERMISSION_GROUP_SMS);
		permissionsIndexToGroup.put(PERMISSION_CATEGORY_RECEIVE_MMS, PERMISSION_GROUP_SMS);
		permissionsIndexToGroup.put(PERMISSION_CATEGORY_RECEIVE_WAP_PUSH, PERMISSION_GROUP_SMS);

		permissionsIndexToGroup.put(PERMISSION_CATEGORY_ACCESS_LOCATION_FINE, PERMISSION_GROUP_LOCATION);
		permissionsIndexToGroup.put(PERMISSION_CATEGORY_ACCESS_LOCATION_COARSE, PERMISSION_GROUP_LOCATION);

		permissionsIndexToGroup.put(PERMISSION_CATEGORY_READ_CALENDAR, PERMISSION_GROUP_CALENDAR);
		permissionsIndexToGroup.put(PERMISSION_CATEGORY_WRITE_CALENDAR, PERMISSION_GROUP_CALENDAR);

		permissionsIndexToGroup.put(PERMISSION_CATEGORY_RECORD_AUDIO, PERMISSION_GROUP_MICROPHONE);
		permissionsIndexToGroup.put(PERMISSION_CATEGORY_CAMERA, PERMISSION_GROUP_CAMERA);

		permissionsIndexToGroup.put(PERMISSION_CATEGORY_READ_EXTERNAL_STORAGE, PERMISSION_GROUP_STORAGE);
		permissionsIndexToGroup.put(PERMISSION_CATEGORY_WRITE_EXTERNAL_STORAGE, PERMISSION_GROUP_STORAGE);

		permissionsIndexToGroup.put(PERMISSION_CATEGORY_BODY_SENSORS, PERMISSION_GROUP_SENSORS);
		permissionsIndexToGroup.put(PERMISSION_CATEGORY_ACCESS_INTERNET, PERMISSION_GROUP_NETWORK);

		permissionsIndexToGroup.put(PERMISSION_CATEGORY_BLUETOOTH, PERMISSION_GROUP_NETWORK);
		permissionsIndexToGroup.put(PERMISSION_CATEGORY_CHANGE_DATA, PERMISSION_GROUP_NETWORK);
		permissionsIndexToGroup.put(PERMISSION_CATEGORY_CHANGE_WIFI, PERMISSION_GROUP_NETWORK);

	}

	/**
	 * Built once at class load by getAllPermissionCategory, so the feature flags are read only
	 * then; its insertion order is the order in which every category loop below visits categories.
	 */
	public static final ArrayList<Integer> allPermissionCategory = getAllPermissionCategory();
	/**
	 * Assigned only by getInstance and never reset in this class.
	 */
	private static PermissionSettingUtils mPermissionUtils = null;

	/**
	 * Runtime permission group names, as an anonymous ArrayList subclass filled in its instance
	 * initializer; it is a plain mutable list, so callers can add to or remove from it.
	 */
	public static final List<String> HS_CTRL_RT_PERMS = new ArrayList<String>() {
		{
			add("android.permission-group.CALENDAR");
			add("android.permission-group.CAMERA");
			add("android.permission-group.CALL_LOG");
			add("android.permission-group.CONTACTS");
			add("android.permission-group.LOCATION");
			add("android.permission-group.SENSORS");
			add("android.permission-group.SMS");
			add("android.permission-group.PHONE");
			add("android.permission-group.MICROPHONE");
			add("android.permission-group.STORAGE");
			add("android.permission-group.ACTIVITY_RECOGNITION");
		}
	};

	/**
	 * Cache for getAllLauncherPackages; it is assigned only there, so the list built on the first
	 * call is returned unchanged afterwards.
	 */
	private ArrayList<PackageInfo> allPackages = null;

	/**
	 * Instance lock for the package scans over the installed-package cache;
	 * getAllPackagePermissionCategorys uses the static sLocker instead, so the two do not exclude
	 * each other.
	 */
	private final Object sLock = new Object();

	/**
	 * Private so getInstance is the only way in; the privacy-manager helper is initialised here
	 * before any method of this instance queries it.
	 */
	private PermissionSettingUtils() {
		mContext = HeartyServiceApp.getDefault();
		ZTEPrivacyManagerUtils.init();
	}

	/**
	 * Counts the categories in allPermissionCategory that the package requests. Each test re-reads
	 * the package info from PackageManager, so one call costs one lookup per category. Example: an
	 * app requesting CAMERA, READ_CONTACTS and WRITE_CONTACTS returns 3 when the camera category
	 * is enabled and 2 when it is not.
	 */
	public int getPackagePermissionNum(String pkg) {
		int permissionnumber = 0;

		for (Integer permissionCategory : allPermissionCategory) {
			if (isPackagehasPermissionInCategory(pkg, permissionCategory)) {
				Log.d(TAG, "getPackagePermissionNum::permissionCategory is: " + permissionCategory
						+ ", pkg is: " + pkg);
				permissionnumber++;
			}
		}
		return permissionnumber;
	}

	/**
	 * Returns 0 for one excluded package name and whenever the notice setting from
	 * getShowPermNotice is off; otherwise delegates to the singleton's getPackagePermissionNum.
	 * Calling getShowPermNotice may seed that setting on first use.
	 */
	public static int getPermissionNumber(String pkgName) {
		int permissionNum = 0;
		if (!"com.talletia.retrieve".equals(pkgName)) {
			if (getShowPermNotice()) {
				PermissionSettingUtils utils = PermissionSettingUtils.getInstance();
				permissionNum = utils.getPackagePermissionNum(pkgName);
			}
		}

		return permissionNum;
	}

	/**
	 * Writes APP_PERMISSION_DENIED into the stored setting for each category the package requests;
	 * unlike the sync variants it does not revoke any runtime grant.
	 */
	public void disableAllPermissions(String pkg) {
		// set permission denied from security extention
		for (Integer permissionCategory : allPermissionCategory) {
			if (isPackagehasPermissionInCategory(pkg, permissionCategory)) {
				Log.d(TAG, "disableAllPermission::permissionCategory is: " + permissionCategory
						+ ", pkg is: " + pkg);
				setAppCategoryPermission(permissionCategory, pkg,
						APP_PERMISSION_DENIED);
			}
		}

	}

	/**
	 * True only for two fixed package names; a null argument returns false because equals is
	 * called on the literals.
	 */
	public boolean isPreLoadNotInitPackage(String pkgName) {
		return ("com.taobao.taobao".equals(pkgName) || ("cn.wps.moffice_eng".equals(pkgName)));
	}

	/**
	 * Gives a package its initial choices and pushes them to runtime grants. Packages matched by
	 * isCtsPakage or isGrantDefaultButNotShowPackage are left untouched.
	 */
	public void InitPackegePermissionsSyncRuntime(String pkgName) {
		if (!PermissionSettingUtils.isCtsPakage(pkgName)) {
			if (!PermissionSettingUtils.isGrantDefaultButNotShowPackage(pkgName)) {

				for (Integer permissionCategory : allPermissionCategory) {
					if (isPackagehasPermissionInCategory(pkgName, permissionCategory)) {
						int type = APP_PERMISSION_GRANTED;
						// The three network-control categories (bluetooth, data, Wi-Fi) start as
						// ASK unless isGrantAllZTEPermissionPackage matches the package; every
						// other requested category starts GRANTED.
						if (permissionCategory != PERMISSION_CATEGORY_BLUETOOTH
								&& permissionCategory != PERMISSION_CATEGORY_CHANGE_DATA
								&& permissionCategory != PERMISSION_CATEGORY_CHANGE_WIFI) {
							type = APP_PERMISSION_GRANTED;
							Log.d(TAG, "set state as granted for Permission: " + permissionCategory + ", pkg is: " + pkgName);
						} else {
							if (PermissionSettingUtils.isGrantAllZTEPermissionPackage(pkgName)) {
								type = APP_PERMISSION_GRANTED;
							} else {
								type = APP_PERMISSION_ASK;
							}
							Log.d(TAG, "set state as ASK for Permission: " + permissionCategory + ", pkg is: " + pkgName);
						}

						// The stored setting is written before the runtime sync, and is written
						// even for SMS categories that the next check skips.
						setAppCategoryPermission(permissionCategory, pkgName, type);

						if (permissionsIndexToGroup.containsKey(permissionCategory)) {
							int mPermissionCategoryGroup = permissionsIndexToGroup
									.get(permissionCategory);
							// Outside IS_CTA_VERSION the SMS group gets a stored choice but its
							// runtime grants are left as they are.
							if (!PermissionSettingUtils.IS_CTA_VERSION
									&& mPermissionCategoryGroup == PERMISSION_GROUP_SMS) {
								Log.d(TAG, "test debug sms not sys runtime InitPackegePermissionsSyncRuntime for Permission: "
										+ permissionCategory + ", pkg is: " + pkgName);
								continue;
							}
							// Runtime state is read first so that grant or revoke is called only
							// when it would change something; when areRuntimePermissionsGranted
							// cannot get an answer it reports true, so no grant is attempted.
							if (mPermissionCategoryGroup < PERMISSION_GROUP_SIZE) {
								if (type == APP_PERMISSION_DENIED) {
									if (areRuntimePermissionsGranted(pkgName, mPermissionCategoryGroup)) {
										revokeRuntimePermissions(pkgName, mPermissionCategoryGroup);
									}
								} else {
									if (!areRuntimePermissionsGranted(pkgName, mPermissionCategoryGroup)) {
										grantRuntimePermissions(pkgName, mPermissionCategoryGroup);
									}
								}
							}
						}

					}
				}
			}
		}

	}

	/**
	 * Like InitPackegePermissionsSyncRuntime, but for SMS categories outside IS_CTA_VERSION it
	 * handles runtime state instead of always skipping it; see the branch below.
	 */
	public void InitPackegePermissionsSyncRuntimeDefault(String pkgName) {
        if (!PermissionSettingUtils.isCtsPakage(pkgName)) {
            if (!PermissionSettingUtils.isGrantDefaultButNotShowPackage(pkgName)) {

                // Computed once per call: true when the app targets API 23 (M) or higher, false
                // also when the package cannot be found.
                boolean isSupportRuntime = isAppSupportsRuntimePermissions(mContext, pkgName);

                for (Integer permissionCategory : allPermissionCategory) {
                    if (isPackagehasPermissionInCategory(pkgName, permissionCategory)) {
                        int type = APP_PERMISSION_GRANTED;
                        if (permissionCategory != PERMISSION_CATEGORY_BLUETOOTH
                                && permissionCategory != PERMISSION_CATEGORY_CHANGE_DATA
                                && permissionCategory != PERMISSION_CATEGORY_CHANGE_WIFI) {
                            type = APP_PERMISSION_GRANTED;
                            Log.d(TAG, "set state as granted for Permission: "
                                    + permissionCategory + ", pkg is: " + pkgName);
                        } else {
                            if (PermissionSettingUtils.isGrantAllZTEPermissionPackage(pkgName)) {
                                type = APP_PERMISSION_GRANTED;
                            } else {
                                type = APP_PERMISSION_ASK;
                            }
                            Log.d(TAG, "set state as ASK for Permission: " + permissionCategory
                                    + ", pkg is: " + pkgName);
                        }

                        setAppCategoryPermission(permissionCategory, pkgName, type);

                        if (permissionsIndexToGroup.containsKey(permissionCategory)) {
                            int mPermissionCategoryGroup = permissionsIndexToGroup
                                    .get(permissionCategory);
                            if (!PermissionSettingUtils.IS_CTA_VERSION
                                    && mPermissionCategoryGroup == PERMISSION_GROUP_SMS) {
                                Log.d(TAG, "test debug sms not sys runtime InitPackegePermissionsSyncRuntimeDefault for Permission: "
                                        + permissionCategory + ", pkg is: " + pkgName);
                                // For an app targeting M or later, the whole SMS runtime group is
                                // revoked if it is currently granted, and the group sync below is
                                // skipped for this category.
                                if (isSupportRuntime) {
                                    if (areRuntimePermissionsGranted(pkgName,
                                            mPermissionCategoryGroup)) {
                                        revokeRuntimePermissions(pkgName, mPermissionCategoryGroup);
                                    }
                                    continue;
                                }
                                // For an older-target app with feature 20, only the five
                                // categories of isAndroidRuntimeSMSPermission get a per-permission
                                // grant; write-message and send-MMS, and every SMS category when
                                // feature 20 is absent, fall through to the group sync below.
                                if (ZTEPrivacyManagerUtils.checkFeatureSupport(20)
                                        && isAndroidRuntimeSMSPermission(permissionCategory)) {
                                    if (!isRuntimePermGranted(pkgName, permissionCategory)) {
                                        setRuntimePermission(pkgName, permissionCategory, true);
                                    }
                                    continue;
                                }
                            }
                            if (mPermissionCategoryGroup < PERMISSION_GROUP_SIZE) {
                                if (type == APP_PERMISSION_DENIED) {
                                    if (areRuntimePermissionsGranted(pkgName,
                                            mPermissionCategoryGroup)) {
                                        revokeRuntimePermissions(pkgName, mPermissionCategoryGroup);
                                    }
                                } else {
                                    if (!areRuntimePermissionsGranted(pkgName,
                                            mPermissionCategoryGroup)) {
                                        grantRuntimePermissions(pkgName, mPermissionCategoryGroup);
                                    }
                                }
                            }

                        }
                    }
                }
            }
        }

	}

	/**
	 * Writes only the stored initial choices (GRANTED, or ASK for the network-control three unless
	 * the grant-all list matches) and leaves runtime grants alone; setPackegeAllPermissions and
	 * getAppCategoryPermissionType call it to apply defaults.
	 */
	public void InitPackegePermissions(String pkgName) {
		if (!PermissionSettingUtils.isCtsPakage(pkgName)) {
			if (!PermissionSettingUtils.isGrantDefaultButNotShowPackage(pkgName)) {

				for (Integer permissionCategory : allPermissionCategory) {
					if (isPackagehasPermissionInCategory(pkgName, permissionCategory)) {

						int type = APP_PERMISSION_GRANTED;
						if (permissionCategory != PERMISSION_CATEGORY_BLUETOOTH
								&& permissionCategory != PERMISSION_CATEGORY_CHANGE_DATA
								&& permissionCategory != PERMISSION_CATEGORY_CHANGE_WIFI) {
							type = APP_PERMISSION_GRANTED;
							Log.d(TAG, "set state as granted for Permission: "
									+ permissionCategory + ", pkg is: " + pkgName);
						} else {

							if (PermissionSettingUtils.isGrantAllZTEPermissionPackage(pkgName)) {
								type = APP_PERMISSION_GRANTED;
							} else {
								type = APP_PERMISSION_ASK;
							}
							Log.d(TAG, "set state as ASK for Permission: " + permissionCategory
									+ ", pkg is: " + pkgName);
						}

						setAppCategoryPermission(permissionCategory, pkgName, type);

                        // This block only logs; no runtime grant or revoke happens in this method.
                        if (permissionsIndexToGroup.containsKey(permissionCategory)) {
							int mPermissionCategoryGroup = permissionsIndexToGroup
									.get(permissionCategory);
                            if (mPermissionCategoryGroup < PERMISSION_GROUP_SIZE) {
                                Log.d(TAG, "test debug initPackegePermissions perload not"
                                        + " grant runtime : " + permissionCategory + ", pkg is: "
                                        + pkgName + ",IS_PERM_NOT_GRANT_DEFAULT=" + IS_PERM_NOT_GRANT_DEFAULT);
                            }
						}
					}
				}
			}
		}

	}

	/**
	 * Fills in choices for requested categories that have no definite stored value and keeps
	 * definite ones: stored GRANTED and DENIED entries are never rewritten here.
	 */
	public void InitPackegeAppendPermissions(String pkgName) {
        if (!PermissionSettingUtils.isCtsPakage(pkgName)) {
            if (!PermissionSettingUtils.isGrantDefaultButNotShowPackage(pkgName)) {
                for (Integer permissionCategory : allPermissionCategory) {
                    if (isPackagehasPermissionInCategory(pkgName, permissionCategory)) {
                        // The raw type is read so that missing values show up as
                        // APP_PERMISSION_DEFAULT instead of the GRANTED fallback that
                        // getAppCategoryPermissionType applies.
                        int type = getRawAppCategoryPermissionType(permissionCategory, pkgName);
                        Log.d(TAG, "getRawAppCategoryPermissionType : Permission: "
                                + permissionCategory + ", type =" + type);
                        if (permissionCategory != PERMISSION_CATEGORY_BLUETOOTH
                                && permissionCategory != PERMISSION_CATEGORY_CHANGE_DATA
                                && permissionCategory != PERMISSION_CATEGORY_CHANGE_WIFI) {
                            // For ordinary categories anything other than GRANTED or DENIED is
                            // reset to GRANTED, including ASK. Example: raw -2 (DEFAULT) for
                            // camera becomes 0 (GRANTED) and is then synced; raw 1 (DENIED) is
                            // left alone. With no stored record the raw read returns GRANTED, so
                            // nothing is written.
                            if (type != APP_PERMISSION_GRANTED && type != APP_PERMISSION_DENIED) {
                                type = APP_PERMISSION_GRANTED;
                                Log.d(TAG, "set state as granted for Permission: "
                                        + permissionCategory + ", pkg is: " + pkgName);
                                setAppCategoryPermission(permissionCategory, pkgName, type);

                                if (permissionsIndexToGroup.containsKey(permissionCategory)) {
                                    int mPermissionCategoryGroup = permissionsIndexToGroup
                                            .get(permissionCategory);

                                    if (!PermissionSettingUtils.IS_CTA_VERSION
                                            && mPermissionCategoryGroup == PERMISSION_GROUP_SMS) {
                                        Log.d(TAG, "test debug sms not sys runtime "
                                                + "initPackegeAppendPermissions for Permission: "
                                                + permissionCategory + ", pkg is: " + pkgName);
                                        continue;
                                    }

                                    // With feature 20 the grant is applied permission by
                                    // permission from getPermInt2Str; otherwise the whole runtime
                                    // group is granted if it is not already.
                                    if (ZTEPrivacyManagerUtils.checkFeatureSupport(20)) {
                                        setRuntimePermission(pkgName, permissionCategory,
                                                (type != APP_PERMISSION_DENIED));
                                    } else {
                                        if (mPermissionCategoryGroup < PERMISSION_GROUP_SIZE) {
                                            if (type == APP_PERMISSION_DENIED) {
                                                if (areRuntimePermissionsGranted(pkgName,
                                                        mPermissionCategoryGroup)) {
                                                    revokeRuntimePermissions(pkgName,
                                                            mPermissionCategoryGroup);
                                                }
                                            } else {
                                                if (!areRuntimePermissionsGranted(pkgName,
                                                        mPermissionCategoryGroup)) {
                                                    grantRuntimePermissions(pkgName,
                                                            mPermissionCategoryGroup);
                                                }
                                            }
                                        }
                                    }
                                }
                            }

                        } else if (type != APP_PERMISSION_GRANTED
                                && type != APP_PERMISSION_DENIED
                                && type != APP_PERMISSION_ASK) {
                            // Network-control categories keep GRANTED, DENIED and ASK; only
                            // another value is replaced, with GRANTED for grant-all packages and
                            // ASK otherwise. No runtime sync follows for these.
                            if (PermissionSettingUtils.isGrantAllZTEPermissionPackage(pkgName)) {
                                type = APP_PERMISSION_GRANTED;
                            } else {
                                type = APP_PERMISSION_ASK;
                            }

                            Log.d(TAG, "set state as ASK for Permission: " + permissionCategory
                                    + ", pkg is: " + pkgName);

                            setAppCategoryPermission(permissionCategory, pkgName, type);
                        }
                    }
                }

            }
        }

	}

	/**
	 * Pushes the effective stored choice of every requested category onto runtime grants, without
	 * the isCtsPakage and isGrantDefaultButNotShowPackage exclusions of the Init methods. Every
	 * type except DENIED, including ASK, counts as granted.
	 */
	public void syncAppPermsConfigToSettings(String pkgName) {
		for (Integer permissionCategory : allPermissionCategory) {
			if (isPackagehasPermissionInCategory(pkgName, permissionCategory)) {

				int type = APP_PERMISSION_GRANTED;
				// getAppCategoryPermissionType may write default choices first when the package
				// has no record, so calling this can also create the record.
				type = getAppCategoryPermissionType(permissionCategory, pkgName);
				Log.d(TAG, "syncAppPermsConfigToSettings:getAppCategoryPermissionType : Permission: " + permissionCategory
						+ ", type =" + type);
				if (permissionsIndexToGroup.containsKey(permissionCategory)) {
					// Feature 20 selects the per-permission path; without it the whole group is
					// granted or revoked, and only when the current group state differs.
					if (ZTEPrivacyManagerUtils.checkFeatureSupport(20)) {
						setRuntimePermission(pkgName, permissionCategory,
								(type != APP_PERMISSION_DENIED));
					} else {
						int mPermissionCategoryGroup = permissionsIndexToGroup
								.get(permissionCategory);
						if (mPermissionCategoryGroup < PERMISSION_GROUP_SIZE) {
							if (type == APP_PERMISSION_DENIED) {
								if (areRuntimePermissionsGranted(pkgName, mPermissionCategoryGroup)) {
									revokeRuntimePermissions(pkgName, mPermissionCategoryGroup);
								}
							} else {
								if (!areRuntimePermissionsGranted(pkgName,
										mPermissionCategoryGroup)) {
									grantRuntimePermissions(pkgName, mPermissionCategoryGroup);
								}
							}
						}
					}

				}

			}
		}
	}

	/**
	 * Types outside DEFAULT, GRANTED, DENIED and ASK are ignored. DEFAULT re-applies initial
	 * choices through InitPackegePermissions; the others are written to every requested category
	 * as given. Runtime grants are not touched.
	 */
	public void setPackegeAllPermissions(String pkgName, int type) {
		if(type == APP_PERMISSION_DEFAULT || type == APP_PERMISSION_GRANTED
				|| type == APP_PERMISSION_DENIED
				|| type == APP_PERMISSION_ASK){
			if(type == APP_PERMISSION_DEFAULT){
				InitPackegePermissions(pkgName);
			}else{
				for(Integer permissionCategory: allPermissionCategory){
					if(isPackagehasPermissionInCategory(pkgName, permissionCategory)){
						Log.d(TAG, "setPackegeAllPermissions::permissionCategory is: " + permissionCategory
								+ ", pkg is: " + pkgName + ", type is: " + type);
						setAppCategoryPermission(permissionCategory, pkgName, type);
					}
				}
			}
		}
	}

	/**
	 * Same dispatch as setPackegeAllPermissions, but DEFAULT goes through
	 * InitPackegePermissionsSyncRuntimeDefault and explicit types also sync the runtime group,
	 * with ASK treated like GRANTED; this path has no SMS special case.
	 */
	public void setPackegeAllPermissionsSyncRuntimeDefault(String pkgName, int type) {
        if (type == APP_PERMISSION_DEFAULT || type == APP_PERMISSION_GRANTED
                || type == APP_PERMISSION_DENIED
                || type == APP_PERMISSION_ASK) {
            if (type == APP_PERMISSION_DEFAULT) {
                this.InitPackegePermissionsSyncRuntimeDefault(pkgName);
            } else {
                for (Integer permissionCategory : allPermissionCategory) {
                    if (isPackagehasPermissionInCategory(pkgName, permissionCategory)) {
                        Log.d(TAG,
                                "setPackegeAllPermissions::permissionCategory is: "
                                        + permissionCategory + ", pkg is: " + pkgName
                                        + ", type is: " + type);
                        setAppCategoryPermission(permissionCategory, pkgName, type);
                        if (permissionsIndexToGroup.containsKey(permissionCategory)) {
                            int mPermissionCategoryGroup = permissionsIndexToGroup
                                    .get(permissionCategory);
                            if (mPermissionCategoryGroup < PERMISSION_GROUP_SIZE) {
                                if (type == APP_PERMISSION_DENIED) {
                                    if (areRuntimePermissionsGranted(pkgName,
                                            mPermissionCategoryGroup)) {
                                        revokeRuntimePermissions(pkgName, mPermissionCategoryGroup);
                                    }
                                } else {
                                    if (!areRuntimePermissionsGranted(pkgName,
                                            mPermissionCategoryGroup)) {
                                        grantRuntimePermissions(pkgName, mPermissionCategoryGroup);
                                    }
                                }
                            }

                        }
                    }
                }
            }
        }
	}

    /**
     * Matches a fixed set of package names by prefix, suffix, substring or exact name; null
     * returns false. Example: "android.app.cts.widget" matches the "android." plus ".cts"
     * substring test, while "com.example.cts" matches none of the tests because it lacks
     * "android.".
     */
    public static boolean isCtsPakage(String pkg) {
        if (pkg != null && (pkg.startsWith("com.android.cts") ||
                (pkg.contains("android.") && pkg.contains(".cts")) ||
                (pkg.contains("android.") && pkg.contains(".gts")) ||
                pkg.startsWith("android.server.Frame") ||
                pkg.startsWith("android.server.alert") ||
                ((pkg.startsWith("android.app.cts")) || (pkg.startsWith("android.text.method.cts")) ||
                (pkg.startsWith("android.webkit.cts")) || pkg.startsWith("android.animation.cts"))
                || (pkg.startsWith("android.accessibilityservice.cts")) ||
                pkg.startsWith("android.jobscheduler.cts")
                || (pkg.startsWith("android.cts.")) || pkg.startsWith("com.drawelements.deqp") ||
                (pkg.startsWith("android.core.tests.libcore.package."))
                || pkg.startsWith("com.google.android.xts.") ||
                pkg.startsWith("org.apache.harmony.jpda.tests.jdwp.")
                || (pkg.startsWith("android.") && pkg.endsWith(".cts")) ||
                (pkg.startsWith("com.google.android.") && pkg.endsWith(".xts")) ||
                pkg.startsWith("android.app.stubs")
                || pkg.startsWith("android.externalservice") ||
                pkg.startsWith("com.android.compatibility.common.deviceinfo")
                || pkg.startsWith("com.google.android.location") ||
                pkg.startsWith("com.google.android.media") ||
                pkg.startsWith("com.google.android.tethering") ||
                pkg.startsWith("com.android.tradefed") ||
                pkg.startsWith("com.android.preconditions") ||
                (pkg.equals("android.core.tests.libcore.package.tzdata")) ||
                (pkg.equals("android.core.tests.runner")) ||
                (pkg.equals("android.core.vm-tests-tf")) ||
                (pkg.equals("dot.junit.opcodes")) ||
                (pkg.equals("dot.junit.format")) ||
                (pkg.equals("dot.junit.verify")) ||
                (pkg.equals("android.bionic")) ||
                (pkg.equals("com.replica.replicaisland")) ||
                (pkg.equals("android.view.cts.accessibility")) ||
                (pkg.equals("android.alarmclock.service")) ||
                (pkg.equals("android.assist.testapp")) ||
                (pkg.equals("android.assist.service")) ||
                (pkg.equals("android.sample.app")) ||
                (pkg.equals("android.jobscheduler.cts.deviceside")) ||
                (pkg.equals("android.signature")) ||
                (pkg.equals("android.view.accessibility.services")) ||
                (pkg.equals("android.theme.app")) ||
                (pkg.equals("android.trustedvoice.app")) ||
                (pkg.equals("android.app.cts.uiautomation")) ||
                (pkg.equals("android.uiautomator")) ||
                (pkg.equals("android.accounts.cts.unaffiliated")) ||
                (pkg.equals("android.voiceinteraction.testapp")) ||
                (pkg.equals("android.voiceinteraction.service")) ||
                (pkg.equals("android.voicesettings.service")) ||
                (pkg.equals("android.nativemedia.sl")) ||
                (pkg.equals("android.nativemedia.xa")) ||
                (pkg.equals("android.tests.devicesetup")) ||
                (pkg.equals("com.android.opengl.cts")) ||
                (pkg.equals("com.android.compatibility.common.deviceinfo")) ||
                (pkg.equals("com.android.uiautomation")) ||
                (pkg.equals("com.google.android.exoplayer.playbacktests")) ||
                (pkg.equals("com.google.android.apps.youtube.testsuite"))

        ))
            return true;

		return false;
	}

	/**
	 * Exact-name list; the Init methods skip these packages, removeDefaultButNotShowPackage drops
	 * them, and getAppCategoryPermissionType reports GRANTED for them when they have no record.
	 * Null returns false.
	 */
	public static boolean isGrantDefaultButNotShowPackage(String pkg) {
		if (pkg != null && (("com.justsy.mdmsys".equals(pkg)) ||
				("com.justsy.prepare".equals(pkg)) ||
				("com.justsy.mdm".equals(pkg)) ||
				("com.justsafe.push.msgbox".equals(pkg)) ||
				("com.justsy.portal".equals(pkg)) ||
				("com.drarino.max.sdk".equals(pkg)) ||
				("com.justsy.launcher".equals(pkg)) ||
				("com.gwchina.lssw.child".equals(pkg)) ||
				("com.uusafe.emm.android".equals(pkg)) ||
				("com.talletia.ui".equals(pkg)) ||
				("com.android.bluetooth.tests".equals(pkg)) ||
				("com.talletia.ui.test".equals(pkg)) ||
				("android.bluetooth.BluetoothStressTest".equals(pkg)) ||
				("android.btaddr.BluetoothAddressTes".equals(pkg)) ||
				("com.android.wififunctiontest".equals(pkg)) ||
				("com.talletia.test".equals(pkg)) ||
				("com.talletia.fieldtestbase.test".equals(pkg)) ||
				("zte.fieldtestman.mbb".equals(pkg)))) {
			return true;
		}
		return false;
	}

    /**
     * Single-entry exact-match list; null or empty input returns false without building the list.
     */
    public static boolean isPackagePermissionNotShowDialog(String pkg) {
        if (!TextUtils.isEmpty(pkg)) {
            List<String> listPerm = Arrays.asList(new String[]{
                    "com.android.tradefed.utils.wifi"
            });
            if (listPerm.contains(pkg)) {
                return true;
            }
        }
        return false;
    }

	/**
	 * True only when group is one of three listed group names and the permission starts with the
	 * listed prefix or equals one of two listed names. Example: the SMS group with WRITE_SMS gives
	 * true; the calendar group with WRITE_SMS gives false. Null or empty arguments give false.
	 */
	public static boolean isCtaExtPermission(String group, String permission) {
		if(!TextUtils.isEmpty(group) && !TextUtils.isEmpty(permission)){
			List<String> listPerm = Arrays.asList(new String[] {
					"android.permission-group.PHONE",
					"android.permission-group.SMS",
					"android.mediatek.permission-group.EMAIL" });
			if (listPerm.contains(group)) {
				return permission.startsWith("com.mediatek.permission.CTA")
						|| permission.equals("android.permission.WRITE_SMS")
						|| permission.equals("android.permission.ZTE_SEND_MMS");
			}
		}
		return false;
	}

	/**
	 * Removes, in place, packages matched by isGrantDefaultButNotShowPackage and the built-in
	 * package name, then returns that same list; null or empty input comes back unchanged. The
	 * list must support removal whenever something matches, and removeAll drops every copy of a
	 * matched name.
	 */
	public static List<String> removeDefaultButNotShowPackage(List<String> packages) {
		if (packages != null && !packages.isEmpty()) {
			List<String> deletes = new ArrayList<String>();
			for (String pacName : packages) {
				if (PermissionSettingUtils.isGrantDefaultButNotShowPackage(pacName)) {
					deletes.add(pacName);
					Log.d(TAG, "removeDefaultButNotShowPackage: isGrantDefaultButNotShowPackage pkg = " + pacName);
				} else if (StringUtils.stringEquals(pacName, InstalledPackages.BUILT_IN_PACKAGE)) {
					deletes.add(pacName);
					Log.d(TAG, "removeDefaultButNotShowPackage: BUILT_IN_PACKAGE pkg = " + pacName);
				}
			}
			if (!deletes.isEmpty()) {
				packages.removeAll(deletes);
			}
		}
		return packages;
	}

	/**
	 * Exact-name list whose packages start with GRANTED instead of ASK for the bluetooth, data and
	 * Wi-Fi categories in the Init methods; null returns false.
	 */
	public static boolean isGrantAllZTEPermissionPackage(String pkg) {
		if (pkg != null && (("cuuca.sendfiles.Activity".equals(pkg)) ||
				("talletia.com.cn.driverMode".equals(pkg)) ||
				("com.nq.mdm".equals(pkg)) ||
				("com.gwchina.lssw.child".equals(pkg)) ||
				("com.uusafe.emm.android".equals(pkg)) ||
				("com.tdt.app.alarmloc".equals(pkg)))) {
			return true;
		}
		return false;
	}

	/**
	 * Any failure, including an unknown package, is swallowed and reported as false.
	 */
	public static boolean isAppSupportsRuntimePermissions(Context context, String packageName) {
		boolean isSupport = false;
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, 0);
			if (null != info) {
				isSupport = info.targetSdkVersion >= Build.VERSION_CODES.M;
			}
		} catch (Exception e) {
		}
		return isSupport;
	}

	/**
	 * Grants the runtime group of every requested category that is not yet granted, without
	 * changing stored choices; type is only logged. A group shared by several categories is
	 * checked again for each, but the grant call is skipped once the group reports granted.
	 */
	public void grantAppAllRuntimePackage(String pkgName) {
		for (Integer permissionCategory : allPermissionCategory) {
			if (isPackagehasPermissionInCategory(pkgName, permissionCategory)) {

				int type= APP_PERMISSION_GRANTED;

				Log.d(TAG, "test debug grantAppAllRuntimePackage : Permission: "
						+ permissionCategory + ", type =" + type);
				if (permissionsIndexToGroup.containsKey(permissionCategory)) {
					int mPermissionCategoryGroup = permissionsIndexToGroup
							.get(permissionCategory);
					if (mPermissionCategoryGroup < PERMISSION_GROUP_SIZE) {
						if (!areRuntimePermissionsGranted(pkgName,
								mPermissionCategoryGroup)) {
							grantRuntimePermissions(pkgName, mPermissionCategoryGroup);
						}
					}
				}
			}
		}
	}

	/**
	 * Reads the package's requested permissions and tests whether any maps to the category through
	 * permissionsStringToIndex. A package that is not installed, or any other exception, gives
	 * false after the stack trace is printed.
	 */
	public boolean isPackagehasPermissionInCategory(String pkg, int permissionCategory) {
		PackageManager pck = mContext.getPackageManager();
		try {
			PackageInfo pi = pck.getPackageInfo(pkg, PackageManager.GET_PERMISSIONS);
			String[] checkPermissions = pi.requestedPermissions;
			if (checkPermissions == null) {
				Log.d(TAG,
						"isPackagehasPermissionInCategory : checkPermissions == null, pkg is: "
								+ pkg);
				return false;
			} else {
				// sending MMS is covered by the SEND_SMS permission
				if(permissionCategory == PERMISSION_CATEGORY_SEND_MMS)
				{
					permissionCategory =  PERMISSION_CATEGORY_SEND_SMS;
				}
				// Example: a package requesting only android.permission.SEND_SMS answers true for
				// SEND_MMS (8), because 8 was turned into 7 above, and false for RECEIVE_SMS (11).
				for (String p : checkPermissions) {
					if ((permissionsStringToIndex.containsKey(p))
							&& (permissionsStringToIndex.get(p) == permissionCategory)) {
						return true;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Lists the package's categories without duplicates, in the order its requested permissions
	 * appear, keeping only categories in allPermissionCategory. Holds the static sLocker for the
	 * whole lookup; errors leave the list as built so far.
	 */
	public ArrayList<Integer> getAllPackagePermissionCategorys(String pkg) {
		ArrayList<Integer> list = new ArrayList<Integer>();
		PackageManager pck = mContext.getPackageManager();
		synchronized (sLocker) {
		try {
			PackageInfo pi = pck.getPackageInfo(pkg, PackageManager.GET_PERMISSIONS);
			String[] checkPermissions = pi.requestedPermissions;
			if (checkPermissions == null) {
				Log.d(TAG,
						"getAllPackagePermissionCategorys:checkPermissions ==null ");
			} else {
				Log.d(TAG, "packageName: " + pkg);
				for (String ps : checkPermissions) {
					if (permissionsStringToIndex.containsKey(ps)) {
						int pc = permissionsStringToIndex.get(ps);
						if (allPermissionCategory.contains(pc) && !list.contains(pc)) {
							list.add(pc);
							// SEND_MMS is appended right after SEND_SMS whether or not it is in
							// allPermissionCategory.
							if(pc == PERMISSION_CATEGORY_SEND_SMS)
								list.add(PERMISSION_CATEGORY_SEND_MMS);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
		}
	}

	/**
	 * Like getAllPackagePermissionCategorys but without removing duplicates or taking sLocker: a
	 * package requesting CALL_PHONE and PROCESS_OUTGOING_CALLS yields
	 * PERMISSION_CATEGORY_PHONE_CALL twice. Any exception leaves the list as built so far.
	 */
	public ArrayList<Integer> getAllPackagePermissionItem(String pkg) {
		ArrayList<Integer> list = new ArrayList<Integer>();
		PackageManager pck = mContext.getPackageManager();
		try {
			PackageInfo pi = pck.getPackageInfo(pkg, PackageManager.GET_PERMISSIONS);
			String[] checkPermissions = pi.requestedPermissions;
			for (String p : checkPermissions) {
				if (permissionsStringToIndex.containsKey(p)) {
					int pc = permissionsStringToIndex.get(p);
					if (allPermissionCategory.contains(pc)) {
						list.add(pc);
						if(pc == PERMISSION_CATEGORY_SEND_SMS)
							list.add(PERMISSION_CATEGORY_SEND_MMS);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}



	/**
	 * Maps a category id to its localized label; unknown ids return UNKWON_PERMISSION.
	 */
	public String getPermissionDescription(int permid) {
		String res;
		Resources r = mContext.getResources();
		if (permid == PERMISSION_CATEGORY_SEND_SMS) {
			res = r.getString(R.string.perm_sendSms);
		} else if (permid == PERMISSION_CATEGORY_PHONE_CALL) {
			res = r.getString(R.string.perm_phoneCall);
		} else if (permid == PERMISSION_CATEGORY_READ_CONTACT) {
			res = r.getString(R.string.perm_read_contacts);
		} else if (permid == PERMISSION_CATEGORY_READ_MESSAGE) {
			res = r.getString(R.string.perm_read_message);
		} else if (permid == PERMISSION_CATEGORY_READ_CALLLOG) {
			res = r.getString(R.string.perm_read_calllog);
		} else if (permid == PERMISSION_CATEGORY_WRITE_CONTACT) {
			res = r.getString(R.string.perm_write_contacts);
		} else if (permid == PERMISSION_CATEGORY_WRITE_MESSAGE) {
			res = r.getString(R.string.perm_write_message);
		} else if (permid == PERMISSION_CATEGORY_WRITE_CALLLOG) {
			res = r.getString(R.string.perm_write_calllog);
		} else if (permid == PERMISSION_CATEGORY_RECEIVE_SMS) {
			res = r.getString(R.string.perm_receiveSms);
		} else if (permid == PERMISSION_CATEGORY_RECEIVE_MMS) {
			res = r.getString(R.string.perm_receiveMms);
		} else if (permid == PERMISSION_CATEGORY_RECEIVE_WAP_PUSH) {
			res = r.getString(R.string.perm_receiveWapPush);
		} else if (permid == PERMISSION_CATEGORY_READ_CALLLOG) {
			res = r.getString(R.string.perm_read_calllog);
		} else if (permid == PERMISSION_CATEGORY_PHONE_INFO) {
			res = r.getString(R.string.perm_readPhoneInfo);
		} else if (permid == PERMISSION_CATEGORY_ACCESS_INTERNET) {
			res = r.getString(R.string.perm_accesseNet);
		} else if (permid == PERMISSION_CATEGORY_ACCESS_LOCATION_FINE) {
			res = r.getString(R.string.perm_readLocation_fine);
		} else if (permid == PERMISSION_CATEGORY_ACCESS_LOCATION_COARSE) {
			res = r.getString(R.string.perm_readLocation_coarse);
		} else if (permid == PERMISSION_CATEGORY_READ_CALENDAR) {
			res = r.getString(R.string.perm_read_calendar);
		} else if (permid == PERMISSION_CATEGORY_WRITE_CALENDAR) {
			res = r.getString(R.string.perm_write_calendar);
		} else if (permid == PERMISSION_CATEGORY_RECORD_AUDIO) {
			res = r.getString(R.string.perm_record_audio);
		} else if (permid == PERMISSION_CATEGORY_BLUETOOTH) {
			res = r.getString(R.string.perm_bluetooth);
		} else if (permid == PERMISSION_CATEGORY_CHANGE_WIFI) {
			res = r.getString(R.string.perm_wifi);
		} else if (permid == PERMISSION_CATEGORY_CHANGE_DATA) {
			res = r.getString(R.string.perm_data);
		} else if (permid == PERMISSION_CATEGORY_CAMERA) {
			res = r.getString(R.string.perm_camera);
		} else if (permid == PERMISSION_CATEGORY_SEND_MMS) {
			res = r.getString(R.string.perm_sendMms);
		} else if (permid == PERMISSION_CATEGORY_READ_EXTERNAL_STORAGE) {
			res = r.getString(R.string.perm_readExStorage);
		} else if (permid == PERMISSION_CATEGORY_WRITE_EXTERNAL_STORAGE) {
			res = r.getString(R.string.perm_writeExStorage);
		} else if (permid == PERMISSION_CATEGORY_BODY_SENSORS) {
			res = r.getString(R.string.perm_body_sensors);
		}else if (permid == 50) {
			res = r.getString(R.string.perm_usage_access);
			} else if (permid == 51) {
			res = r.getString(R.string.perm_overlay);
		} else {
			res = UNKWON_PERMISSION;
		}

		return res;
	}

	/**
	 * Maps a permission string to its localized label and returns the string itself when unknown.
	 * Several strings share a label: ACCESS_NETWORK_STATE and INTERNET both give the network
	 * label, READ_PHONE_STATE and READ_PHONE_INFO the phone-info label. permname must be non-null.
	 */
	public String getPermissionDescription(String permname) {
		String permdesc = permname;
		Resources r = mContext.getResources();

		if (permname.equals("android.permission.SEND_SMS")) {
			permdesc = r.getString(R.string.perm_sendSms);
		} else if (permname.equals("android.permission.CALL_PHONE")) {
			permdesc = r.getString(R.string.perm_phoneCall);
		} else if (permname.equals("android.permission.READ_CONTACTS")) {
			permdesc = r.getString(R.string.perm_read_contacts);
		} else if (permname.equals("android.permission.WRITE_CONTACTS")) {
			permdesc = r.getString(R.string.perm_write_contacts);
		} else if (permname.equals("android.permission.READ_CALL_LOG")) {
			permdesc = r.getString(R.string.perm_read_calllog);
		} else if (permname.equals("android.permission.WRITE_CALL_LOG")) {
			permdesc = r.getString(R.string.perm_write_calllog);
		} else if (permname.equals("android.permission.READ_SMS")) {
			permdesc = r.getString(R.string.perm_read_message);
		} else if (permname.equals("android.permission.RECEIVE_SMS")) {
			permdesc = r.getString(R.string.perm_receiveSms);
		} else if (permname.equals("android.permission.RECEIVE_MMS")) {
			permdesc = r.getString(R.string.perm_receiveMms);
		} else if (permname.equals("android.permission.RECEIVE_WAP_PUSH")) {
			permdesc = r.getString(R.string.perm_receiveWapPush);
		} else if (permname.equals("android.permission.WRITE_SMS")) {
			permdesc = r.getString(R.string.perm_write_message);
		} else if (permname.equals("android.permission.READ_PHONE_INFO")) {
			permdesc = r.getString(R.string.perm_readPhoneInfo);
		} else if (permname.equals("android.permission.ACCESS_FINE_LOCATION")) {
			permdesc = r.getString(R.string.perm_readLocation_fine);
		} else if (permname.equals("android.permission.ACCESS_COARSE_LOCATION")) {
			permdesc = r.getString(R.string.perm_readLocation_coarse);
		} else if (permname.equals("android.permission.READ_PHONE_STATE")) {
			permdesc = r.getString(R.string.perm_readPhoneInfo);
		} else if (permname.equals("android.permission.READ_CALENDAR")) {
			permdesc = r.getString(R.string.perm_read_calendar);
		} else if (permname.equals("android.permission.WRITE_CALENDAR")) {
			permdesc = r.getString(R.string.perm_write_calendar);
		} else if (permname.equals("android.permission.ACCESS_NETWORK_STATE")) {
			permdesc = r.getString(R.string.perm_accesseNet);
		} else if (permname.equals("android.permission.INTERNET")) {
			permdesc = r.getString(R.string.perm_accesseNet);
		} else if (permname.equals("android.permission.RECORD_AUDIO")) {
			permdesc = r.getString(R.string.perm_record_audio);
		} else if (permname.equals("android.permission.BLUETOOTH_ADMIN")) {
			permdesc = r.getString(R.string.perm_bluetooth);
		} else if (permname.equals("android.permission.CHANGE_WIFI_STATE")) {
			permdesc = r.getString(R.string.perm_wifi);
		} else if (permname.equals("android.permission.CHANGE_NETWORK_STATE")) {
			permdesc = r.getString(R.string.perm_data);
		} else if (permname.equals("android.permission.CAMERA")) {
			permdesc = r.getString(R.string.perm_camera);
		} else if (permname.equals("android.permission.ZTE_SEND_MMS")
				|| permname.equals("android.permission.ZTE_MMS_SEND")) {
			permdesc = r.getString(R.string.perm_sendMms);
		} else if (permname.equals("android.permission.READ_EXTERNAL_STORAGE")) {
			permdesc = r.getString(R.string.perm_readExStorage);
		} else if (permname.equals("android.permission.WRITE_EXTERNAL_STORAGE")) {
			permdesc = r.getString(R.string.perm_writeExStorage);
		} else if (permname.equals("android.permission.BODY_SENSORS")) {
			permdesc = r.getString(R.string.perm_body_sensors);
		}else if (permname.equals("android.permission.PACKAGE_USAGE_STATS")) {
			permdesc = r.getString(R.string.perm_usage_access);
		} else if (permname.equals("android.permission.SYSTEM_ALERT_WINDOW")) {
			permdesc = r.getString(R.string.perm_overlay);
		}

		return permdesc;
	}

	/**
	 * Maps a group id to its label; the initial empty string is always replaced, with
	 * UNKWON_PERMISSION for unknown ids.
	 */
	public String getPermissionGroupDescription(int groupid) {
		String permdesc = "";
		Resources r = mContext.getResources();
		switch (groupid) {
		case PERMISSION_GROUP_CONTACTS:
			permdesc = r.getString(R.string.perm_group_contacts);
			break;

		case PERMISSION_GROUP_CALLOG:
			permdesc = r.getString(R.string.call_record);
			break;

		case PERMISSION_GROUP_SMS:
			permdesc = r.getString(R.string.perm_group_sms);
			break;

		case PERMISSION_GROUP_PHONE:
			permdesc = r.getString(R.string.perm_group_phone);
			break;

		case PERMISSION_GROUP_OTHERS:
			permdesc = r.getString(R.string.others);
			break;
		case PERMISSION_GROUP_LOCATION:
			permdesc = r.getString(R.string.perm_group_location);
			break;
		case PERMISSION_GROUP_CAMERA:
			permdesc = r.getString(R.string.perm_group_camera);
			break;
		case PERMISSION_GROUP_MICROPHONE:
			permdesc = r.getString(R.string.perm_group_microphone);
			break;
		case PERMISSION_GROUP_CALENDAR:
			permdesc = r.getString(R.string.perm_group_calendar);
			break;
		case PERMISSION_GROUP_STORAGE:
			permdesc = r.getString(R.string.perm_group_storage);
			break;
		case PERMISSION_GROUP_SENSORS:
			permdesc = r.getString(R.string.perm_group_sensors);
			break;
		case PERMISSION_GROUP_NETWORK:
			permdesc = r.getString(R.string.perm_group_network);
			break;

		// 20 and 21 are extra ids beyond the group constants, mapping to the detail and extend
		// labels.
		case 20:
			permdesc = r.getString(R.string.perm_group_detail);
			break;
		case 21:
			permdesc = r.getString(R.string.perm_group_extend);
			break;

		default:
			permdesc = PermissionSettingUtils.UNKWON_PERMISSION;
		}

		return permdesc;
	}


	public String getPermissionGroupDescription(String permname) {// 返回权限对应的权限组描述
		// Two-step lookup, string to category and then category to group. Example: READ_CALL_LOG
		// gives category 3, group 11 and the call-record label.
		if(permissionsStringToIndex.containsKey(permname)){
			int permid = permissionsStringToIndex.get(permname);
			int groupid = permissionsIndexToGroup.get(permid);
			return getPermissionGroupDescription(groupid);
		}else {
			return UNKWON_PERMISSION;
		}
	}

	// 根据权限组获得属于该组的权限型号
	private static ArrayList<Integer> getPermissionCategoryInGroupx(int groupid) {
		// Collects the categories of allPermissionCategory that belong to the group, in that
		// list's order; example: the location group gives [14, 15].
		ArrayList<Integer> list = new ArrayList<Integer>();
		for (Integer p : allPermissionCategory) {
			if (permissionsIndexToGroup.containsKey(p)) {
				if (permissionsIndexToGroup.get(p) == groupid) {
					list.add(p);
				}
			}
		}
		return list;
	}

	/**
	 * Twelve categories are always present; the rest depend on feature flags checked here once.
	 * INTERNET and AUTO_INVOCATION are never added. The insertion order fixes the order of every
	 * loop over allPermissionCategory.
	 */
	static ArrayList<Integer> getAllPermissionCategory() {
		ArrayList<Integer> permissionCategorys = new ArrayList<Integer>();
		permissionCategorys.add(PERMISSION_CATEGORY_PHONE_CALL);
		permissionCategorys.add(PERMISSION_CATEGORY_SEND_SMS);
		// Feature 12 adds SEND_MMS right after SEND_SMS, so the two stay next to each other in the
		// list.
		if(ZTEPrivacyManagerUtils.checkFeatureSupport(12))
		{
			permissionCategorys.add(PERMISSION_CATEGORY_SEND_MMS);
		}
		permissionCategorys.add(PERMISSION_CATEGORY_READ_MESSAGE);
		permissionCategorys.add(PERMISSION_CATEGORY_RECEIVE_SMS);
		permissionCategorys.add(PERMISSION_CATEGORY_RECEIVE_MMS);
		permissionCategorys.add(PERMISSION_CATEGORY_RECEIVE_WAP_PUSH);
		permissionCategorys.add(PERMISSION_CATEGORY_WRITE_MESSAGE);
		permissionCategorys.add(PERMISSION_CATEGORY_READ_CONTACT);
		permissionCategorys.add(PERMISSION_CATEGORY_WRITE_CONTACT);
		if (ZTEPrivacyManagerUtils.checkFeatureSupport(10)) {
			permissionCategorys.add(PERMISSION_CATEGORY_READ_CALLLOG);
			permissionCategorys.add(PERMISSION_CATEGORY_WRITE_CALLLOG);
		}

		if (ZTEPrivacyManagerUtils.checkFeatureSupport(6)) {
			permissionCategorys.add(PERMISSION_CATEGORY_RECORD_AUDIO);
		}

		if (ZTEPrivacyManagerUtils.checkFeatureSupport(11)) {
			permissionCategorys.add(PERMISSION_CATEGORY_CAMERA);
		}

		permissionCategorys.add(PERMISSION_CATEGORY_PHONE_INFO);
		permissionCategorys.add(PERMISSION_CATEGORY_ACCESS_LOCATION_FINE);
		permissionCategorys.add(PERMISSION_CATEGORY_ACCESS_LOCATION_COARSE);

		if(ZTEPrivacyManagerUtils.checkFeatureSupport(1))
		{
			permissionCategorys.add(PERMISSION_CATEGORY_READ_CALENDAR);
			permissionCategorys.add(PERMISSION_CATEGORY_WRITE_CALENDAR);
		}

		if(ZTEPrivacyManagerUtils.checkFeatureSupport(7)){
			permissionCategorys.add(PERMISSION_CATEGORY_BLUETOOTH);
		}

		if(ZTEPrivacyManagerUtils.checkFeatureSupport(8)){
			permissionCategorys.add(PERMISSION_CATEGORY_CHANGE_DATA);
		}

		if(ZTEPrivacyManagerUtils.checkFeatureSupport(9)){
			permissionCategorys.add(PERMISSION_CATEGORY_CHANGE_WIFI);
		}

		if(ZTEPrivacyManagerUtils.checkFeatureSupport(15)) {
			permissionCategorys.add(PERMISSION_CATEGORY_READ_EXTERNAL_STORAGE);
			permissionCategorys.add(PERMISSION_CATEGORY_WRITE_EXTERNAL_STORAGE);
		}

		if(ZTEPrivacyManagerUtils.checkFeatureSupport(16)){
			permissionCategorys.add(PERMISSION_CATEGORY_BODY_SENSORS);
		}

		return permissionCategorys;
	}

	/**
	 * Third-party packages only, from the installed-package cache, filtered to those that request
	 * the category; holds sLock while scanning.
	 */
	public List<PackageInfo> getPackagesUsingPermissionCategory(int permissionCategory) {
		synchronized (sLock) {
		ArrayList<PackageInfo> targetPackages = new ArrayList<PackageInfo>();
		Set<Map.Entry<String, PackageInfo>> unknownPackages = InstalledPackages.getInstance().getThirdPartPackages().entrySet();
		for(Map.Entry<String, PackageInfo> entry : unknownPackages){
			PackageInfo pi = entry.getValue();
			if(isPackagehasPermissionInCategory(pi.packageName, permissionCategory)){
				targetPackages.add(pi);
				if(DEBUG){
					String msg = "untrusted pkg : " + pi.packageName + " has using the permission in category : " + permissionCategory;
					Log.d(TAG, msg);
				}
			}
		}
		return targetPackages;
		}
	}

	/**
	 * Decides whether a system package may appear in the lists: one listed package is always
	 * accepted, three listed packages are always rejected, and otherwise only packages without a
	 * shared user id pass. pi and its applicationInfo must be non-null, because the log line reads
	 * them first.
	 */
	private boolean isValidatedPackage(PackageInfo pi) {
		boolean v = false;

		Log.d(TAG, "pkg is: " + pi.packageName + ",uid is: " + pi.applicationInfo.uid + ",shareuid is: " + pi.sharedUserId);

		if(pi.packageName.equals("com.ume.browser")){
			return true;
		}

		if(pi.packageName.equals("com.talletia.heartyservice")

				|| pi.packageName.equals("com.talletia.RetrieveSetting")
				|| pi.packageName.equals("com.talletia.mdm")){
			return false;
		}

		if(pi.sharedUserId == null){
			v = true;
		}

		return v;
	}

	/**
	 * Third-party packages that request the category come first, then, with showSystem, system
	 * packages that request it and pass isValidatedPackage. Order within each part follows the
	 * cache maps' iteration order.
	 */
	public List<PackageInfo> getPackagesUsingPermissionCategory(int permissionCategory, boolean showSystem) {
		synchronized (sLock) {
		ArrayList<PackageInfo> targetPackages = new ArrayList<PackageInfo>();

		Set<Map.Entry<String, PackageInfo>> trustSourcePackages = InstalledPackages.getInstance().getSystemPackages().entrySet();
		Set<Map.Entry<String, PackageInfo>> untrustSourcePackages = InstalledPackages.getInstance().getThirdPartPackages().entrySet();

		if(untrustSourcePackages != null){
			Iterator<Map.Entry<String, PackageInfo>> itUntrusted = untrustSourcePackages.iterator();
			while(itUntrusted.hasNext()){
				Map.Entry<String, PackageInfo> entry = itUntrusted.next();
				PackageInfo pi = entry.getValue();
				if(isPackagehasPermissionInCategory(pi.packageName, permissionCategory)){
					targetPackages.add(pi);
					Log.d(TAG, "add untrusted pkg : " + pi.packageName);
				}
			}
		}

		if(true == showSystem){
			if(trustSourcePackages != null){
				Iterator<Map.Entry<String, PackageInfo>> itTrusted = trustSourcePackages.iterator();
				while(itTrusted.hasNext()){
					Map.Entry<String, PackageInfo> entry = itTrusted.next();
					PackageInfo pi = entry.getValue();
					if(isPackagehasPermissionInCategory(pi.packageName, permissionCategory) && true == isValidatedPackage(pi)) {
						targetPackages.add(pi);
						Log.d(TAG, "add trusted pkg : "+ pi.packageName );
					}
				}
			}
		}


		return targetPackages;
		}
	}

	/**
	 * commit writes synchronously, so the value is stored when the call returns.
	 */
	public void setLastControlMode(int mode) {
		SharedPreferences sharedPref = mContext.getSharedPreferences(
				PERMISSION_PERF_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putInt(LAST_CONTROL_MODE, mode);
		editor.commit();
	}

	public int getLastControlMode() {
		SharedPreferences sharedPref = mContext.getSharedPreferences(
				PERMISSION_PERF_NAME, Context.MODE_PRIVATE);
		int lastMode = sharedPref.getInt(LAST_CONTROL_MODE, CONTROL_MODE_PACKAGE);
		return lastMode;
	}

	/**
	 * doPermissionScan already stores its counts; this then overwrites them with the returned
	 * fields, so SCAN_PKG_NUM ends up holding results.appnum, the total third-party package count.
	 */
	public void updatePermissionScanResults() {
		PermissionScanResult results = doPermissionScan();
		SharedPreferences sharedPref = mContext.getSharedPreferences(
				PERMISSION_PERF_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putInt(SCAN_PKG_NUM, results.appnum);
		editor.putInt(SCAN_PERMISSION_NUM, results.permissionnum);
		editor.commit();

	}

	/**
	 * Both counts default to 0 before any scan has been stored; permissionAppNum is not filled in
	 * here.
	 */
	public PermissionScanResult getLastPermissionScanResults() {
		SharedPreferences sharedPref = mContext.getSharedPreferences(
				PERMISSION_PERF_NAME, Context.MODE_PRIVATE);
		int pkgNum = sharedPref.getInt(SCAN_PKG_NUM, 0);
		int permNum = sharedPref.getInt(SCAN_PERMISSION_NUM, 0);

		PermissionScanResult scanResult = new PermissionScanResult();

		scanResult.appnum = pkgNum;
		scanResult.permissionnum = permNum;

		Log.d(TAG, "getLastPermissionScanResults:: pkgNum is: " + pkgNum + ", permNum is: " + permNum);

		return scanResult;
	}

	/**
	 * Counts, over third-party packages, the requested categories in total (permNum) and the
	 * packages with at least one (appNum); pkgNum is the package total. Example: three apps
	 * requesting {camera, read contacts}, nothing, and {fine location} give pkgNum 3, permNum 3,
	 * appNum 2. It stores appNum under SCAN_PKG_NUM but returns pkgNum as appnum.
	 */
	public PermissionScanResult doPermissionScan() {
		synchronized (sLock) {
		int pkgNum = 0;
		int permNum = 0;
		int appNum = 0;

		Set<Map.Entry<String, PackageInfo>> untrustSourcePackages = InstalledPackages.getInstance().getThirdPartPackages().entrySet();
		if (untrustSourcePackages != null) {
			// pkgNum counts every third-party package, including those requesting nothing.
			pkgNum = untrustSourcePackages.size();
			Iterator<Map.Entry<String, PackageInfo>> it = untrustSourcePackages.iterator();
			while (it.hasNext()) {
				Map.Entry<String, PackageInfo> entry = it.next();
				PackageInfo pi = entry.getValue();
				boolean hasPermission = false;
				for (int category : allPermissionCategory) {
					if (isPackagehasPermissionInCategory(pi.packageName, category)) {
						permNum++;
						hasPermission = true;
					}
				}

				appNum += hasPermission ? 1 : 0;
			}

		}

		SharedPreferences sharedPref = mContext.getSharedPreferences(
				PERMISSION_PERF_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putInt(SCAN_PKG_NUM, appNum);
		editor.putInt(SCAN_PERMISSION_NUM, permNum);
		editor.commit();

		PermissionScanResult scanResult = new PermissionScanResult();

		scanResult.appnum = pkgNum;
		scanResult.permissionnum = permNum;
		scanResult.permissionAppNum = appNum;

		Log.d(TAG, "doPermissionScan:: pkgNum is: " + pkgNum + ", appNum is: " + appNum + ", permNum is: " + permNum);

		return scanResult;
		}
	}

	/**
	 * Feature 0 gates the reads and writes of stored setting records in this class.
	 */
	public boolean isSecurityExtentionEnabled(){
		return ZTEPrivacyManagerUtils.checkFeatureSupport(0);
	}

	/**
	 * Returns the stored record, or null without feature 0; callers here treat a null record as no
	 * choices stored.
	 */
	public ZTEPackagePermissionSetting getAppPermissions(String pkg){
		if(ZTEPrivacyManagerUtils.checkFeatureSupport(0)){
			return ZTEPrivacyManagerUtils.getPrivacyManager().getPackageSetting(pkg);
		}

		return null;
	}

	/**
	 * The five SMS-group categories that the SMS special cases handle permission by permission;
	 * WRITE_MESSAGE and SEND_MMS are not among them.
	 */
	private boolean isAndroidRuntimeSMSPermission(int permCategory) {
		if (permCategory == PERMISSION_CATEGORY_SEND_SMS
				|| permCategory == PERMISSION_CATEGORY_READ_MESSAGE
                || permCategory == PERMISSION_CATEGORY_RECEIVE_SMS
                || permCategory == PERMISSION_CATEGORY_RECEIVE_MMS
                || permCategory == PERMISSION_CATEGORY_RECEIVE_WAP_PUSH) {
            return true;
        }
		return false;
	}

	/**
	 * Returns the effective choice: UNSUPPORTED without feature 0 or when the package does not
	 * request the category, otherwise GRANTED, DENIED or ASK, with unknown or unreadable stored
	 * values counted as GRANTED. For a package without a record that is neither a system app nor
	 * matched by isGrantDefaultButNotShowPackage, defaults are written first, so this read can
	 * write.
	 */
	public int getAppCategoryPermissionType(int category, String pkg){
		int ret = APP_PERMISSION_UNSUPPORTED;
		if(!ZTEPrivacyManagerUtils.checkFeatureSupport(0)){
			return ret;
		}

		// When the runtime control version is above 0, the refactored setting utility answers
		// instead and none of the logic below runs.
		if (RefactorPermissionUtils.getRuntimeCtrlVersion() > 0) {
			return ZTEPermissionSettingUtils.getInstance().getAppCategoryPermissionType(category, pkg);
		} else {
			// Outside IS_CTA_VERSION, a missing runtime grant for the five SMS categories
			// overrides the stored value with DENIED: feature 20 checks the single permissions,
			// otherwise feature 19 checks the whole SMS group. A granted runtime state falls
			// through to the stored value.
			if (!PermissionSettingUtils.IS_CTA_VERSION
					&& permissionsIndexToGroup.containsKey(category)) {
				int mPermissionCategoryGroupType = permissionsIndexToGroup
						.get(category);
				if (mPermissionCategoryGroupType == PERMISSION_GROUP_SMS
						&& isAndroidRuntimeSMSPermission(category)) {

					if (ZTEPrivacyManagerUtils.checkFeatureSupport(20)) {
						if (!isRuntimePermGranted(pkg, category)) {
							Log.d(TAG, "test debug sms not sys runtime getAppCategoryPermissionType"
									+ " 111 for category: "
									+ category + ", pkg is: " + pkg);
							return APP_PERMISSION_DENIED;
						}
					} else if (ZTEPrivacyManagerUtils.checkFeatureSupport(19)) {
						if (!areRuntimePermissionsGranted(pkg, mPermissionCategoryGroupType)) {
							Log.d(TAG, "test debug sms not sys runtime getAppCategoryPermissionType"
									+ " 222 for category: "
									+ category + ", pkg is: " + pkg);
							return APP_PERMISSION_DENIED;
						}
					}

				}
			}
		}

		// ret is still APP_PERMISSION_UNSUPPORTED on every path that reaches this line.
		if (ret == APP_PERMISSION_UNSUPPORTED) {

			if(isPackagehasPermissionInCategory(pkg, category)){

				Log.d(TAG, "category is: " + category + " , pkgName is: " + pkg);

				int type = APP_PERMISSION_GRANTED;

				// A null record means no choices were ever stored for the package.
				ZTEPackagePermissionSetting settings = ZTEPrivacyManagerUtils.getPrivacyManager().getPackageSetting(pkg);
				if(settings == null){
					// System apps and packages matched by isGrantDefaultButNotShowPackage report
					// GRANTED without creating a record.
					if(isSystemApk(pkg) || isGrantDefaultButNotShowPackage(pkg)){
						ret = APP_PERMISSION_GRANTED;
					}else{
						// Writes initial defaults for every requested category, then returns ASK
						// for the three network-control categories and GRANTED for the rest
						// without re-reading the record.
						setPackegeAllPermissions(pkg, APP_PERMISSION_DEFAULT);
						if(category == PERMISSION_CATEGORY_CHANGE_WIFI || category == PERMISSION_CATEGORY_BLUETOOTH
								|| category == PERMISSION_CATEGORY_CHANGE_DATA){
							ret = APP_PERMISSION_ASK;
						}else{
							ret = APP_PERMISSION_GRANTED;
						}
					}
				}else{

					Log.d(TAG, "getAppCategoryPermissionType::pkgName= " + pkg + ",setting.read_sms is: " + settings.read_sms
							+ "write_contacts is: " + settings.write_contacts + ", receive_sms is: " + settings.receive_sms
							+ ", send_sms is: " + settings.send_sms + ", call_phone is :" + settings.call_phone
							+ ", read_phone_state is: " + settings.read_phone_state + ", access_fine_location is: " + settings.access_fine_location
							+ ", access_internet is : " + settings.access_internet);
					// unsupported or unknown categories keep the granted default
					try {
						if(category == PERMISSION_CATEGORY_READ_CONTACT){
							type = settings.read_contacts;
						}else if(category == PERMISSION_CATEGORY_WRITE_CONTACT){
							type = settings.write_contacts;
						}else if(category == PERMISSION_CATEGORY_READ_CALLLOG){
							if(ZTEPrivacyManagerUtils.checkFeatureSupport(10)){
								type = settings.read_calllog;
							}
						}else if(category == PERMISSION_CATEGORY_WRITE_CALLLOG){
							if(ZTEPrivacyManagerUtils.checkFeatureSupport(10)){
								type = settings.write_calllog;
							}
						}else if(category == PERMISSION_CATEGORY_READ_MESSAGE){
							type = settings.read_sms;
						}else if(category == PERMISSION_CATEGORY_RECEIVE_SMS){
							type = settings.receive_sms;
						}else if(category == PERMISSION_CATEGORY_RECEIVE_MMS){
							type= settings.receive_mms;
						}else if(category == PERMISSION_CATEGORY_RECEIVE_WAP_PUSH){
							type= settings.receive_wap_push;
						}else if(category == PERMISSION_CATEGORY_WRITE_MESSAGE){
							type = settings.write_sms;
						}else if(category == PERMISSION_CATEGORY_SEND_SMS){
							type = settings.send_sms;
						}else if(category == PERMISSION_CATEGORY_PHONE_CALL){
							type = settings.call_phone;
						}else if(category == PERMISSION_CATEGORY_PHONE_INFO){
							type = settings.read_phone_state;
						}else if(category == PERMISSION_CATEGORY_ACCESS_LOCATION_FINE){
							type = settings.access_fine_location;
						}else if(category == PERMISSION_CATEGORY_ACCESS_LOCATION_COARSE){
							type = settings.access_coarse_location;
						}else if(category == PERMISSION_CATEGORY_ACCESS_INTERNET){
							type = settings.access_internet;
						}else if(category == PERMISSION_CATEGORY_READ_CALENDAR){
							if(ZTEPrivacyManagerUtils.checkFeatureSupport(1)){
								type = settings.read_calendar;
							}
						}else if(category == PERMISSION_CATEGORY_WRITE_CALENDAR){
							if(ZTEPrivacyManagerUtils.checkFeatureSupport(1)){
								type = settings.write_calendar;
							}
						}else if(category == PERMISSION_CATEGORY_RECORD_AUDIO){
							if(ZTEPrivacyManagerUtils.checkFeatureSupport(6)){
								type = settings.record_audio;
							}
						}else if(category == PERMISSION_CATEGORY_BLUETOOTH){
							if(ZTEPrivacyManagerUtils.checkFeatureSupport(7)){
								type = settings.bluetooth;
							}
						}else if(category == PERMISSION_CATEGORY_CHANGE_DATA){
							if(ZTEPrivacyManagerUtils.checkFeatureSupport(8)){
								type = settings.change_net_state;
							}
						}else if(category == PERMISSION_CATEGORY_CHANGE_WIFI){
							if(ZTEPrivacyManagerUtils.checkFeatureSupport(9)){
								type = settings.change_wifi_state;
							}
						}else if(category == PERMISSION_CATEGORY_CAMERA){
							if(ZTEPrivacyManagerUtils.checkFeatureSupport(11)){
								type = settings.camera;
							}
						}else if(category == PERMISSION_CATEGORY_SEND_MMS){
							if(ZTEPrivacyManagerUtils.checkFeatureSupport(12)){
								type = settings.send_mms;
							}
						}else if(category == PERMISSION_CATEGORY_READ_EXTERNAL_STORAGE){
							if(ZTEPrivacyManagerUtils.checkFeatureSupport(15)){
								type = settings.read_exstorage;
							}
						}else if(category == PERMISSION_CATEGORY_WRITE_EXTERNAL_STORAGE){
							if(ZTEPrivacyManagerUtils.checkFeatureSupport(15)){
								type = settings.write_exstorage;
							}
						}else if(category == PERMISSION_CATEGORY_BODY_SENSORS){
							if(ZTEPrivacyManagerUtils.checkFeatureSupport(16)){
								type = settings.body_sensors;
							}
						}

					}catch (NoSuchFieldError e){
						// A setting class lacking one of these fields at run time throws
						// NoSuchFieldError, which is treated as GRANTED.
						type = APP_PERMISSION_GRANTED;
					}
					// Only 0, 1 and 2 pass through unchanged. Example: a stored -2 reads as 0.
					if(type == APP_PERMISSION_DENIED){
						ret = APP_PERMISSION_DENIED;
					}else if(type == APP_PERMISSION_GRANTED){
						ret = APP_PERMISSION_GRANTED;
					}else if(type == APP_PERMISSION_ASK){
						ret = APP_PERMISSION_ASK;
					}else {
						ret = APP_PERMISSION_GRANTED;// 没有设置过按同意处理，后台给的状态非法
					}
				}
			} else {
				ret = APP_PERMISSION_UNSUPPORTED;
			}
		}

		return ret;
	}

	/**
	 * Returns the stored value as is, without the GRANTED fallback or the SMS runtime check and
	 * without writing defaults: UNSUPPORTED when feature 0 is missing or the category is not
	 * requested, GRANTED when no record exists, and otherwise the stored number, even an unknown
	 * one.
	 */
	public int getRawAppCategoryPermissionType(int category, String pkg){
		int ret = APP_PERMISSION_UNSUPPORTED;
		if(!ZTEPrivacyManagerUtils.checkFeatureSupport(0) || !isPackagehasPermissionInCategory(pkg, category)){
			return ret;
		}

		Log.d(TAG, "category is: " + category + " , pkgName is: " + pkg);

		boolean support = true;
		ZTEPackagePermissionSetting settings = ZTEPrivacyManagerUtils.getPrivacyManager().getPackageSetting(pkg);
		if(settings == null){
			ret = APP_PERMISSION_GRANTED;
		}else{
			Log.d(TAG, "getRawAppCategoryPermissionType:: write_contacts is: " + settings.write_contacts
					+ ", receive_sms is: " + settings.receive_sms
					+ ", send_sms is: " + settings.send_sms + ", call_phone is :" + settings.call_phone
					+ ", read_phone_state is: " + settings.read_phone_state + ", access_fine_location is: " + settings.access_fine_location
					+ ", access_internet is : " + settings.access_internet);
			// unsupported or unknown categories report the default state
			ret = APP_PERMISSION_DEFAULT;
			try {
				if(category == PERMISSION_CATEGORY_READ_CONTACT){
					ret = settings.read_contacts;
				}else if(category == PERMISSION_CATEGORY_WRITE_CONTACT){
					ret = settings.write_contacts;
				}else if(category == PERMISSION_CATEGORY_READ_CALLLOG){
					if(ZTEPrivacyManagerUtils.checkFeatureSupport(10)){
						ret = settings.read_calllog;
					}else { support = false;}
				}else if(category == PERMISSION_CATEGORY_WRITE_CALLLOG){
					if(ZTEPrivacyManagerUtils.checkFeatureSupport(10)){
						ret = settings.write_calllog;
					}else {support = false;}
				}else if(category == PERMISSION_CATEGORY_READ_MESSAGE){
					ret = settings.read_sms;
				}else if(category == PERMISSION_CATEGORY_RECEIVE_SMS){
					ret = settings.receive_sms;
				}else if(category == PERMISSION_CATEGORY_RECEIVE_MMS){
					ret= settings.receive_mms;
				}else if(category == PERMISSION_CATEGORY_RECEIVE_WAP_PUSH){
					ret= settings.receive_wap_push;
				}else if(category == PERMISSION_CATEGORY_WRITE_MESSAGE){
					ret = settings.write_sms;
				}else if(category == PERMISSION_CATEGORY_SEND_SMS){
					ret = settings.send_sms;
				}else if(category == PERMISSION_CATEGORY_PHONE_CALL){
					ret = settings.call_phone;
				}else if(category == PERMISSION_CATEGORY_PHONE_INFO){
					ret = settings.read_phone_state;
				}else if(category == PERMISSION_CATEGORY_ACCESS_LOCATION_FINE){
					ret = settings.access_fine_location;
				}else if(category == PERMISSION_CATEGORY_ACCESS_LOCATION_COARSE){
					ret = settings.access_coarse_location;
				}else if(category == PERMISSION_CATEGORY_ACCESS_INTERNET){
					ret = settings.access_internet;
				}else if(category == PERMISSION_CATEGORY_READ_CALENDAR){
					if(ZTEPrivacyManagerUtils.checkFeatureSupport(1)){
						ret = settings.read_calendar;
					}else{support = false;}
				}else if(category == PERMISSION_CATEGORY_WRITE_CALENDAR){
					if(ZTEPrivacyManagerUtils.checkFeatureSupport(1)){
						ret = settings.write_calendar;
					}else{support = false;}
				}else if(category == PERMISSION_CATEGORY_RECORD_AUDIO){
					if(ZTEPrivacyManagerUtils.checkFeatureSupport(6)){
						ret = settings.record_audio;
					}else{support = false;}
				}else if(category == PERMISSION_CATEGORY_BLUETOOTH){
					if(ZTEPrivacyManagerUtils.checkFeatureSupport(7)){
						ret = settings.bluetooth;
					}else{support = false;}
				}else if(category == PERMISSION_CATEGORY_CHANGE_DATA){
					if(ZTEPrivacyManagerUtils.checkFeatureSupport(8)){
						ret = settings.change_net_state;
					}else{support = false;}
				}else if(category == PERMISSION_CATEGORY_CHANGE_WIFI){
					if(ZTEPrivacyManagerUtils.checkFeatureSupport(9)){
						ret = settings.change_wifi_state;
					}else{support = false;}
				}else if(category == PERMISSION_CATEGORY_CAMERA){
					if(ZTEPrivacyManagerUtils.checkFeatureSupport(11)){
						ret = settings.camera;
					}else{support = false;}
				}else if(category == PERMISSION_CATEGORY_SEND_MMS){
					if(ZTEPrivacyManagerUtils.checkFeatureSupport(12)){
						ret = settings.send_mms;
					}else{support = false;}
				}else if(category == PERMISSION_CATEGORY_READ_EXTERNAL_STORAGE){
					if(ZTEPrivacyManagerUtils.checkFeatureSupport(15)){
						ret = settings.read_exstorage;
					}else{support = false;}
				}else if(category == PERMISSION_CATEGORY_WRITE_EXTERNAL_STORAGE){
					if(ZTEPrivacyManagerUtils.checkFeatureSupport(15)){
						ret = settings.write_exstorage;
					}else{support = false;}
				}else if(category == PERMISSION_CATEGORY_BODY_SENSORS){
					if(ZTEPrivacyManagerUtils.checkFeatureSupport(16)){
						ret = settings.body_sensors;
					}else{support = false;}
				}
			} catch (NoSuchFieldError e){
				// A field missing at run time also reports DEFAULT.
				ret = APP_PERMISSION_DEFAULT;
			}
			// support is cleared when the category's feature flag is off, so such a category
			// reports DEFAULT whatever the record holds.
			if(!support){ret = APP_PERMISSION_DEFAULT;}
		}
		return ret;
	}

	/**
	 * Summarizes a group from its categories' effective types. Any GRANTED makes the group
	 * GRANTED; otherwise all DENIED gives DENIED, all ASK gives ASK, and a DENIED and ASK mix
	 * gives DEFAULT. UNSUPPORTED results are not counted, so a package with no categories in the
	 * group has num_all 0 and reports DENIED. Example: SMS with send GRANTED and read DENIED is
	 * GRANTED.
	 */
	public int getAppCategoryPermissionGroupType(int permissionCategoryGroup, String pkg){
		int type = APP_PERMISSION_DEFAULT;
		int num_granted = 0,num_denied = 0, num_ask = 0;

		ArrayList<Integer> allPackagePermissionCategorys = getAllPackagePermissionCategorys(pkg);
		for(Integer category : allPackagePermissionCategorys){
			if(permissionsIndexToGroup.containsKey(category)){
				if(permissionsIndexToGroup.get(category) == permissionCategoryGroup){
					switch(getAppCategoryPermissionType(category, pkg)){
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
		}

		int num_all = num_granted + num_denied + num_ask;
		if(num_granted > 0 && num_all >= num_granted){
			type = APP_PERMISSION_GRANTED;
		}else if(num_all == num_denied){
			type = APP_PERMISSION_DENIED;
		}else if(num_all == num_ask){
			type = APP_PERMISSION_ASK;
		}


		return type;
	}

	/**
	 * Every category that getAllPackagePermissionCategorys can return has a group entry, so this
	 * is true exactly when that list is non-empty; null input gives false.
	 */
	public boolean isPackageHasPermInMine(PackageInfo pkgInfo)
	{
		boolean bret = false;

		if(pkgInfo != null)
		{
			String pkg = pkgInfo.packageName;
			ArrayList<Integer> allPackagePermissionCategorys = getAllPackagePermissionCategorys(pkg);
			for(Integer curCategory : allPackagePermissionCategorys)
			{
				if(permissionsIndexToGroup.containsKey(curCategory))
				{
					bret = true;
					break;
				}
			}
		}

		return bret;
	}

	/**
	 * Counts third-party packages requesting the category whose effective type equals permType;
	 * any other permType returns the sum of the three counts. UNSUPPORTED packages are never
	 * counted. The package list is built under sLock, but the types are read outside it.
	 */
	public int getAppsNumWithType(int permissionCategory, int permType)
	{
		int num_ret = 0;
		int num_granted = 0;
		int num_denied = 0;
		int num_ask = 0;

		List<PackageInfo>pkgList = getPackagesUsingPermissionCategory(permissionCategory);
		for(PackageInfo pi : pkgList)
		{
			int curPermision = getAppCategoryPermissionType(permissionCategory, pi.packageName);

			switch(curPermision)
			{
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

		switch(permType)
		{
			case APP_PERMISSION_GRANTED:
				num_ret = num_granted;
				break;
			case APP_PERMISSION_DENIED:
				num_ret = num_denied;
				break;
			case APP_PERMISSION_ASK:
				num_ret = num_ask;
				break;
			default:
				num_ret = num_granted + num_denied + num_ask;
				break;
		}

		return num_ret;
	}

	/**
	 * For GRANTED, DENIED or ASK it counts the package's categories in that state; for any other
	 * permType it returns the number of categories without reading their states. Example:
	 * categories [PHONE_CALL, CAMERA] with permType -2 return 2. Null input returns 0.
	 */
	public int getPackagePermsCountWithType(PackageInfo pkgInfo, int permType)
	{
		int num_ret = 0;
		int num_granted = 0;
		int num_denied = 0;
		int num_ask = 0;

		if(pkgInfo != null)
		{
			String pkg = pkgInfo.packageName;
			ArrayList<Integer> allPackagePermissionCategorys = getAllPackagePermissionCategorys(pkg);
			for(Integer curCategory : allPackagePermissionCategorys)
			{
				if(permType == APP_PERMISSION_GRANTED
					|| permType == APP_PERMISSION_DENIED
					|| permType == APP_PERMISSION_ASK)
				{
					int curPermision = getAppCategoryPermissionType(curCategory, pkg);
					switch(curPermision)
					{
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
				else
				{
					// The first iteration already knows the answer for a non-state permType, so
					// the loop stops here.
					num_granted = allPackagePermissionCategorys.size();
					break;
				}
			}

			switch(permType)
			{
				case APP_PERMISSION_GRANTED:
					num_ret = num_granted;
					break;
				case APP_PERMISSION_DENIED:
					num_ret = num_denied;
					break;
				case APP_PERMISSION_ASK:
					num_ret = num_ask;
					break;
				default:
					num_ret = num_granted + num_denied + num_ask;
					break;
			}
		}

		return num_ret;
	}

	/**
	 * Returns 0 when the package is not installed, so new records created for such a package carry
	 * uid 0.
	 */
	private int getPackageUid(String pkgName){
		int ret = 0;
		try {
			PackageInfo info = mContext.getPackageManager().getPackageInfo(pkgName, 0);
			if(info != null){
				ret = info.applicationInfo.uid;
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
		return ret;
	}

	/**
	 * Saves a whole record in one call; returns 1 on success and 0 when feature 0 is missing, the
	 * record is null, or the save throws.
	 */
	public int setAppCategoryPermission(ZTEPackagePermissionSetting setting) {
		boolean bRet = false;
		if(!ZTEPrivacyManagerUtils.checkFeatureSupport(0) || setting == null){
			return bRet?1:0;
		}
		try {
			ZTEPrivacyManagerUtils.getPrivacyManager().savePackageSetting(setting);
			Log.e(TAG, "setAppCategoryPermission setting=" + setting);
			bRet = true;
		} catch (Exception ex){
			Log.e(TAG, "setAppCategoryPermission catch ex: " + ex);
		}
		return bRet?1:0;
	}

	/**
	 * Stores one category choice with a read-modify-write of the package record; when the runtime
	 * control version is above 0 the refactored utility handles it instead. Without a record, a
	 * new one is made with the package name and uid, its other fields keeping the record class's
	 * defaults.
	 */
	public void setAppCategoryPermission(int category, String pkg, int type){
		if (RefactorPermissionUtils.getRuntimeCtrlVersion() > 0) {

			Log.d(TAG, "test debug permission db  before "
					+ "dealPkgAddedRefactor ACTION_PACKAGE_ADDED 000");
			ZTEPermissionSettingUtils.getInstance().setAppCategoryPermission(category, pkg,
					type);
		} else {

			if (!ZTEPrivacyManagerUtils.checkFeatureSupport(0)) {
				Log.e(TAG,
						"setAppCategoryPermission false for "
								+ "securityExtentionVersion == -1 || sPrivacyManager == null");
				return;
			}

			ZTEPackagePermissionSetting setting = ZTEPrivacyManagerUtils.getPrivacyManager().getPackageSetting(pkg);
			if (setting == null) {
				Log.i(TAG, "setAppCategoryPermission::new a setting ");
				setting = new ZTEPackagePermissionSetting();
				setting.pkgName = pkg;
				setting.uid = getPackageUid(pkg);
			}
			Log.i(TAG, "setAppCategoryPermission____uid=" + setting.uid);

			try {
				if (category == PERMISSION_CATEGORY_READ_CONTACT) {
					setting.read_contacts = type;
				} else if (category == PERMISSION_CATEGORY_WRITE_CONTACT) {
					setting.write_contacts = type;
				} else if (category == PERMISSION_CATEGORY_READ_CALLLOG) {
					if (ZTEPrivacyManagerUtils.checkFeatureSupport(10)) {
						setting.read_calllog = type;
					}
				} else if (category == PERMISSION_CATEGORY_WRITE_CALLLOG) {
					if (ZTEPrivacyManagerUtils.checkFeatureSupport(10)) {
						setting.write_calllog = type;
					}
				} else if (category == PERMISSION_CATEGORY_READ_MESSAGE) {
					setting.read_sms = type;
				} else if (category == PERMISSION_CATEGORY_RECEIVE_SMS) {
					setting.receive_sms = type;
				} else if (category == PERMISSION_CATEGORY_RECEIVE_MMS) {
					setting.receive_mms = type;
				} else if (category == PERMISSION_CATEGORY_RECEIVE_WAP_PUSH) {
					setting.receive_wap_push = type;
				} else if (category == PERMISSION_CATEGORY_WRITE_MESSAGE) {
					setting.write_sms = type;
				} else if (category == PERMISSION_CATEGORY_SEND_SMS) {
					setting.send_sms = type;
				} else if (category == PERMISSION_CATEGORY_PHONE_CALL) {
					setting.call_phone = type;
				} else if (category == PERMISSION_CATEGORY_PHONE_INFO) {
					setting.read_phone_state = type;
				} else if (category == PERMISSION_CATEGORY_ACCESS_LOCATION_FINE) {
					setting.access_fine_location = type;
					// Outside IS_CTA_VERSION and without feature 20, fine and coarse location are
					// one choice: setting FINE to DENIED also stores DENIED for COARSE, and the
					// next branch does the reverse.
					if (!PermissionSettingUtils.IS_CTA_VERSION
							&& !ZTEPrivacyManagerUtils.checkFeatureSupport(20)) {
						setting.access_coarse_location = type;
					}
				} else if (category == PERMISSION_CATEGORY_ACCESS_LOCATION_COARSE) {
					setting.access_coarse_location = type;
					if (!PermissionSettingUtils.IS_CTA_VERSION
							&& !ZTEPrivacyManagerUtils.checkFeatureSupport(20)) {
						setting.access_fine_location = type;
					}
				} else if (category == PERMISSION_CATEGORY_ACCESS_INTERNET) {
					setting.access_internet = type;
				} else if (category == PERMISSION_CATEGORY_READ_CALENDAR) {
					if (ZTEPrivacyManagerUtils.checkFeatureSupport(1)) {
						setting.read_calendar = type;
					}
				} else if (category == PERMISSION_CATEGORY_WRITE_CALENDAR) {
					if (ZTEPrivacyManagerUtils.checkFeatureSupport(1)) {
						setting.write_calendar = type;
					}
				} else if (category == PERMISSION_CATEGORY_RECORD_AUDIO) {
					if (ZTEPrivacyManagerUtils.checkFeatureSupport(6)) {
						setting.record_audio = type;
					}
				} else if (category == PERMISSION_CATEGORY_BLUETOOTH) {
					if (ZTEPrivacyManagerUtils.checkFeatureSupport(7)) {
						setting.bluetooth = type;
					}
				} else if (category == PERMISSION_CATEGORY_CHANGE_DATA) {
					if (ZTEPrivacyManagerUtils.checkFeatureSupport(8)) {
						setting.change_net_state = type;
					}
				} else if (category == PERMISSION_CATEGORY_CHANGE_WIFI) {
					if (ZTEPrivacyManagerUtils.checkFeatureSupport(9)) {
						setting.change_wifi_state = type;
					}
				} else if (category == PERMISSION_CATEGORY_CAMERA) {
					if (ZTEPrivacyManagerUtils.checkFeatureSupport(11)) {
						setting.camera = type;
					}
				} else if (category == PERMISSION_CATEGORY_SEND_MMS) {
					if (ZTEPrivacyManagerUtils.checkFeatureSupport(12)) {
						setting.send_mms = type;
					}
				} else if (category == PERMISSION_CATEGORY_READ_EXTERNAL_STORAGE) {
					if (ZTEPrivacyManagerUtils.checkFeatureSupport(15)) {
						setting.read_exstorage = type;
					}
				} else if (category == PERMISSION_CATEGORY_WRITE_EXTERNAL_STORAGE) {
					if (ZTEPrivacyManagerUtils.checkFeatureSupport(15)) {
						setting.write_exstorage = type;
					}
				} else if (category == PERMISSION_CATEGORY_BODY_SENSORS) {
					if (ZTEPrivacyManagerUtils.checkFeatureSupport(16)) {
						setting.body_sensors = type;
					}
				}

				Log.d(TAG,
						"setAppCategoryPermission:" + ":write_contacts is: " + setting.write_contacts
								+ ", receive_sms is: " + setting.receive_sms + ", send_sms is: "
								+ setting.send_sms + ", call_phone is :" + setting.call_phone
								+ ", read_phone_state is: " + setting.read_phone_state
								+ ", access_fine_location is: "
								+ setting.access_fine_location + ", access_internet is : "
								+ setting.access_internet);
				// Saved inside the try, so a NoSuchFieldError from a missing field means nothing
				// is saved.
				ZTEPrivacyManagerUtils.getPrivacyManager().savePackageSetting(setting);

				Log.e(TAG, "pkgName=" + pkg + ", category =" + category + ", permissionType=" + type);
			} catch (NoSuchFieldError ex) {
				Log.e(TAG, "catch ex: " + ex);
			}
		}
	}

	/**
	 * Despite its name, category is a group id: every category in allPermissionCategory whose
	 * group equals it gets type, and the record is saved once. Fine and coarse location are
	 * coupled here whenever feature 20 is missing, whatever IS_CTA_VERSION is, and there is no
	 * refactored-utility path.
	 */
	public void setAppCategoryPermissionGroup(int category, String pkg, int type){
		if(!ZTEPrivacyManagerUtils.checkFeatureSupport(0)){
			Log.e(TAG, "setAppCategoryPermissionGroup false for securityExtentionVersion == -1 || sPrivacyManager == null");
			return;
		}

		ZTEPackagePermissionSetting setting = ZTEPrivacyManagerUtils.getPrivacyManager().getPackageSetting(pkg);
		if(setting == null){
			setting = new ZTEPackagePermissionSetting();
			setting.pkgName = pkg;
			setting.uid = getPackageUid(pkg);
		}

		try {

			for(Integer permissionCategory: allPermissionCategory){
				if(permissionsIndexToGroup.containsKey(permissionCategory)){

					if(permissionsIndexToGroup.get(permissionCategory) == category){
						if(permissionCategory == PERMISSION_CATEGORY_READ_CONTACT){
							setting.read_contacts = type;
						}else if(permissionCategory == PERMISSION_CATEGORY_WRITE_CONTACT){
							setting.write_contacts = type;
						}else if(permissionCategory == PERMISSION_CATEGORY_READ_CALLLOG){
							if(ZTEPrivacyManagerUtils.checkFeatureSupport(10)){
								setting.read_calllog = type;
							}
						}else if(permissionCategory == PERMISSION_CATEGORY_WRITE_CALLLOG){
							if(ZTEPrivacyManagerUtils.checkFeatureSupport(10)){
								setting.write_calllog = type;
							}
						}else if(permissionCategory == PERMISSION_CATEGORY_READ_MESSAGE){
							setting.read_sms = type;
						}else if(permissionCategory == PERMISSION_CATEGORY_RECEIVE_SMS){
							setting.receive_sms = type;
						}else if(permissionCategory == PERMISSION_CATEGORY_RECEIVE_MMS){
							setting.receive_mms = type;
						}else if(permissionCategory == PERMISSION_CATEGORY_RECEIVE_WAP_PUSH){
							setting.receive_wap_push = type;
						}else if(permissionCategory == PERMISSION_CATEGORY_WRITE_MESSAGE){
							setting.write_sms = type;
						}else if(permissionCategory == PERMISSION_CATEGORY_SEND_SMS){
							setting.send_sms = type;
						}else if(permissionCategory == PERMISSION_CATEGORY_PHONE_CALL){
							setting.call_phone = type;
						}else if(permissionCategory == PERMISSION_CATEGORY_PHONE_INFO){
							setting.read_phone_state = type;
						}else if(permissionCategory == PERMISSION_CATEGORY_ACCESS_LOCATION_FINE){
							setting.access_fine_location = type;
							if(!ZTEPrivacyManagerUtils.checkFeatureSupport(20))
							{
								setting.access_coarse_location = type;
							}
						}else if(permissionCategory == PERMISSION_CATEGORY_ACCESS_LOCATION_COARSE){
							setting.access_coarse_location = type;
							if(!ZTEPrivacyManagerUtils.checkFeatureSupport(20))
							{
								setting.access_fine_location = type;
							}
						}else if(permissionCategory == PERMISSION_CATEGORY_ACCESS_INTERNET){
							setting.access_internet = type;
						}else if(permissionCategory == PERMISSION_CATEGORY_READ_CALENDAR){
							if(ZTEPrivacyManagerUtils.checkFeatureSupport(1))
							{
								setting.read_calendar = type;
							}
						}else if(permissionCategory == PERMISSION_CATEGORY_WRITE_CALENDAR){
							if(ZTEPrivacyManagerUtils.checkFeatureSupport(1))
							{
								setting.write_calendar = type;
							}
						}else if(permissionCategory == PERMISSION_CATEGORY_RECORD_AUDIO){
							if(ZTEPrivacyManagerUtils.checkFeatureSupport(6))
							{
								setting.record_audio = type;
							}
						}else if(permissionCategory == PERMISSION_CATEGORY_BLUETOOTH){
							if(ZTEPrivacyManagerUtils.checkFeatureSupport(7))
							{
								setting.bluetooth = type;
							}
						}else if(permissionCategory == PERMISSION_CATEGORY_CHANGE_DATA){
							if(ZTEPrivacyManagerUtils.checkFeatureSupport(8))
							{
								setting.change_net_state = type;
							}
						}else if(permissionCategory == PERMISSION_CATEGORY_CHANGE_WIFI){
							if(ZTEPrivacyManagerUtils.checkFeatureSupport(9))
							{
								setting.change_wifi_state = type;
							}
						}else if(permissionCategory == PERMISSION_CATEGORY_CAMERA){
							if(ZTEPrivacyManagerUtils.checkFeatureSupport(11))
							{
								setting.camera = type;
							}
						}else if(permissionCategory == PERMISSION_CATEGORY_SEND_MMS){
							if(ZTEPrivacyManagerUtils.checkFeatureSupport(12))
							{
								setting.send_mms = type;
							}
						}else if(permissionCategory == PERMISSION_CATEGORY_READ_EXTERNAL_STORAGE){
							if(ZTEPrivacyManagerUtils.checkFeatureSupport(15))
							{
								setting.read_exstorage = type;
							}
						}else if(permissionCategory == PERMISSION_CATEGORY_WRITE_EXTERNAL_STORAGE){
							if(ZTEPrivacyManagerUtils.checkFeatureSupport(15))
							{
								setting.write_exstorage = type;
							}
						}else if(permissionCategory == PERMISSION_CATEGORY_BODY_SENSORS){
							if(ZTEPrivacyManagerUtils.checkFeatureSupport(16))
							{
								setting.body_sensors = type;
							}
						}
					}

				}
			}

			Log.d(TAG, "setAppCategoryPermission::write_contacts is: " + setting.write_contacts
					+ ", receive_sms is: " + setting.receive_sms + ", send_sms is: " + setting.send_sms + ", call_phone is :" + setting.call_phone
					+ ", read_phone_state is: " + setting.read_phone_state + ", access_fine_location is: " + setting.access_fine_location
					+ ", access_internet is : " + setting.access_internet);
			// One save covers all categories of the group; a NoSuchFieldError raised on any field
			// skips it.
			ZTEPrivacyManagerUtils.getPrivacyManager().savePackageSetting(setting);

			Log.d(TAG, "pkgName=" + pkg + ", groupCategory =" + category + ", permissionType=" + type);
		} catch (NoSuchFieldError ex){
			Log.e(TAG, "catch ex: " + ex);
		}
	}

	/**
	 * No-op without feature 0; otherwise the service is asked to drop the package's record.
	 */
	public void clearPackagePermissionSetting(String pkg){
		if(ZTEPrivacyManagerUtils.checkFeatureSupport(0)){
			Log.d(TAG, "pkgName is: "+pkg);
			ZTEPrivacyManagerUtils.getPrivacyManager().clearPackagePermissionSetting(pkg);
		}
	}

	/**
	 * The context argument is not used; the singleton always works with the application context
	 * taken in the constructor.
	 */
	public static PermissionSettingUtils getInstance(Context context) {
		return getInstance();
	}

	public int getSecurityExtentionVersion() {
		return ZTEPrivacyManagerUtils.getSecurityExtentionVersion();
	}

	/**
	 * The third-party packages, and with showSystem also the system packages that pass
	 * isValidatedPackage: the packages whose permissions this screen controls.
	 */
	public ArrayList<PackageInfo> getTrustPackages(boolean showSystem) {
		// The result is a new list, so adding the system packages leaves the cache maps unchanged;
		// the PackageInfo objects themselves are shared with the cache.
		synchronized (sLock) {
			ArrayList<PackageInfo> packages = new ArrayList<PackageInfo>(InstalledPackages.getInstance().getThirdPartPackages().values());
			if (showSystem) {
				for (PackageInfo pi : InstalledPackages.getInstance().getSystemPackages().values()) {
					if (isValidatedPackage(pi)) {
						packages.add(pi);
					}
				}
			}
			return packages;
		}
	}

	/**
	 * Class-level synchronized, so concurrent first calls create only one instance.
	 */
	public static synchronized PermissionSettingUtils getInstance() {
		if (mPermissionUtils == null) {
			mPermissionUtils = new PermissionSettingUtils();
		}
		return mPermissionUtils;
	}

	/**
	 * Launchable installed packages, excluding this app, one listed package and the built-in
	 * package name. Built on the first call only; later calls return the same list object, so
	 * installs or removals after that are not reflected. Not synchronized.
	 */
	public ArrayList<PackageInfo> getAllLauncherPackages() {

		if (allPackages == null) {
			PackageManager packageManager = mContext.getPackageManager();
			List<PackageInfo> sourcePackages = packageManager.getInstalledPackages(0);
			allPackages = new ArrayList<PackageInfo>();
			for (PackageInfo pi : sourcePackages) {
				if (!"com.talletia.heartyservice".equals(pi.applicationInfo.packageName)
						&& !"com.tencent.android.qqplaza4zte".equals(pi.applicationInfo.packageName)
						&& !StringUtils.stringEquals(pi.applicationInfo.packageName, HeartyServiceIntent.BUILT_IN_PACKAGE)) {
					Intent intent = mContext.getPackageManager()
							.getLaunchIntentForPackage(pi.applicationInfo.packageName);
					if (intent != null) {
						allPackages.add(pi);
					}
				}
			}
		}

		return allPackages;

	}

	/**
	 * Returns 0 for a package with no stored level.
	 */
	public int getPkgPermState(String pkgName) {
		SharedPreferences sharedPref = mContext.getSharedPreferences(
				PKG_PERM_LEVEL_NAME, Context.MODE_PRIVATE);
		return sharedPref.getInt(pkgName, 0);
	}

	public void setPkgPermState(String pkgName, int level) {
		SharedPreferences sharedPref = mContext.getSharedPreferences(
				PKG_PERM_LEVEL_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putInt(pkgName, level);
		editor.commit();
	}

	/**
	 * Removes only this package's key; other packages' levels stay.
	 */
	public void delPkgPermLevel(String pkgName) {
		SharedPreferences sharedPref = mContext.getSharedPreferences(
				PKG_PERM_LEVEL_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.remove(pkgName);
		editor.commit();
	}

	public static String trimHead(String string) {
		String str = string;
		String token1 = "\u00A0";
		String token2 = " ";

		if (str != null) {
			// strip leading non-breaking and ordinary spaces
			while (str.startsWith(token1) || str.startsWith(token2)) {
				str = str.substring(1, str.length());
			}
		}
		return str;
	}

	/**
	 * Binder proxy cached by getPrivacyService; being public and static, any class can read or
	 * replace it.
	 */
	public static IZTEPrivacyManager sPrivacyService = null;

	/**
	 * Static lock used by getAllPackagePermissionCategorys, separate from the instance lock sLock.
	 */
	private static final Object sLocker = new Object();

	/**
	 * Looks up the "privacy" system service once and caches the proxy; a missing service is not
	 * cached, so the next call retries. Class-level synchronization keeps two callers from both
	 * creating a proxy.
	 */
	private static synchronized IZTEPrivacyManager getPrivacyService() {

		if (sPrivacyService == null) {
			IBinder b = ServiceManager.getService("privacy");
			if (b == null) {
				return null;
			} else {
				sPrivacyService = IZTEPrivacyManager.Stub.asInterface(b);
			}
		}

		return sPrivacyService;
	}

	/**
	 * No-op when the service is unavailable or feature 19 is missing; a RemoteException is logged
	 * and dropped, so callers cannot tell whether the grant happened.
	 */
	public void grantRuntimePermissions(String pkg, int group) {
		IZTEPrivacyManager mPrivacyService = getPrivacyService();
		if (mPrivacyService != null) {
			try {
				if (ZTEPrivacyManagerUtils.checkFeatureSupport(19)) {
					mPrivacyService.grantRuntimePermissions(pkg, group);
				}
			} catch (RemoteException e) {
				Log.e(TAG, "", e);
			}
		}
	}

	/**
	 * Same guards and silent failure as grantRuntimePermissions.
	 */
	public void revokeRuntimePermissions(String pkg, int group) {
		IZTEPrivacyManager mPrivacyService = getPrivacyService();
		if (mPrivacyService != null) {
			try {
				if (ZTEPrivacyManagerUtils.checkFeatureSupport(19)) {
					mPrivacyService.revokeRuntimePermissions(pkg, group);
				}
			} catch (RemoteException e) {
				Log.e(TAG, "", e);
			}
		}
	}

	/**
	 * Reports true whenever no answer can be obtained (no service, no feature 19,
	 * RemoteException). Callers then skip the grant and try the revoke, which itself does nothing
	 * without feature 19.
	 */
	public boolean areRuntimePermissionsGranted(String pkg, int group) {
		IZTEPrivacyManager mPrivacyService = getPrivacyService();
		if (mPrivacyService != null) {
			try {
				if (ZTEPrivacyManagerUtils.checkFeatureSupport(19)) {
					return mPrivacyService.areRuntimePermissionsGranted(pkg, group);
				}
			} catch (RemoteException e) {
				Log.e(TAG, "", e);
			}
		}
		return true;
	}

	/**
	 * Returns the permission strings a category stands for: PHONE_CALL gives two, unknown ids an
	 * empty list. SEND_MMS and WRITE_MESSAGE use literal strings instead of Manifest constants.
	 */
	public List<String> getPermInt2Str(int permCategory) {
		List<String> permNames = new ArrayList<String>();
		switch (permCategory) {
			case PERMISSION_CATEGORY_PHONE_CALL:
				permNames.add(android.Manifest.permission.CALL_PHONE);
				permNames.add(android.Manifest.permission.PROCESS_OUTGOING_CALLS);
				break;

			case PERMISSION_CATEGORY_READ_CALLLOG:
				permNames.add(android.Manifest.permission.READ_CALL_LOG);
				break;

			case PERMISSION_CATEGORY_WRITE_CALLLOG:
				permNames.add(android.Manifest.permission.WRITE_CALL_LOG);
				break;

			case PERMISSION_CATEGORY_READ_CONTACT:
				permNames.add(android.Manifest.permission.READ_CONTACTS);
				break;

			case PERMISSION_CATEGORY_WRITE_CONTACT:
				permNames.add(android.Manifest.permission.WRITE_CONTACTS);
				break;

			case PERMISSION_CATEGORY_SEND_MMS:
				permNames.add("android.permission.ZTE_SEND_MMS");
				break;

			case PERMISSION_CATEGORY_SEND_SMS:
				permNames.add(android.Manifest.permission.SEND_SMS);
				break;

			case PERMISSION_CATEGORY_READ_MESSAGE:
				permNames.add(android.Manifest.permission.READ_SMS);
				break;

			case PERMISSION_CATEGORY_WRITE_MESSAGE:
				permNames.add("android.permission.WRITE_SMS");
				break;

			case PERMISSION_CATEGORY_RECEIVE_SMS:
				permNames.add(android.Manifest.permission.RECEIVE_SMS);
				break;

			case PERMISSION_CATEGORY_RECEIVE_MMS:
				permNames.add(android.Manifest.permission.RECEIVE_MMS);
				break;

			case PERMISSION_CATEGORY_RECEIVE_WAP_PUSH:
				permNames.add(android.Manifest.permission.RECEIVE_WAP_PUSH);
				break;

			case PERMISSION_CATEGORY_PHONE_INFO:
				permNames.add(android.Manifest.permission.READ_PHONE_STATE);
				break;

			case PERMISSION_CATEGORY_ACCESS_INTERNET:
				permNames.add(android.Manifest.permission.INTERNET);
				break;

			case PERMISSION_CATEGORY_ACCESS_LOCATION_FINE:
				permNames.add(android.Manifest.permission.ACCESS_FINE_LOCATION);
				break;

			case PERMISSION_CATEGORY_ACCESS_LOCATION_COARSE:
				permNames.add(android.Manifest.permission.ACCESS_COARSE_LOCATION);
				break;

			case PERMISSION_CATEGORY_READ_CALENDAR:
				permNames.add(android.Manifest.permission.READ_CALENDAR);
				break;

			case PERMISSION_CATEGORY_WRITE_CALENDAR:
				permNames.add(android.Manifest.permission.WRITE_CALENDAR);
				break;

			case PERMISSION_CATEGORY_RECORD_AUDIO:
				permNames.add(android.Manifest.permission.RECORD_AUDIO);
				break;

			case PERMISSION_CATEGORY_BLUETOOTH:
				permNames.add(android.Manifest.permission.BLUETOOTH_ADMIN);
				break;

			case PERMISSION_CATEGORY_CHANGE_WIFI:
				permNames.add(android.Manifest.permission.CHANGE_WIFI_STATE);
				break;

			case PERMISSION_CATEGORY_CHANGE_DATA:
				permNames.add(android.Manifest.permission.CHANGE_NETWORK_STATE);
				break;

			case PERMISSION_CATEGORY_CAMERA:
				permNames.add(android.Manifest.permission.CAMERA);
				break;

			case PERMISSION_CATEGORY_READ_EXTERNAL_STORAGE:
				permNames.add(android.Manifest.permission.READ_EXTERNAL_STORAGE);
				break;

			case PERMISSION_CATEGORY_WRITE_EXTERNAL_STORAGE:
				permNames.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
				break;

			case PERMISSION_CATEGORY_BODY_SENSORS:
				permNames.add(android.Manifest.permission.BODY_SENSORS);
				break;

			default:
				break;
		}

		return permNames;
	}

	/**
	 * With a service and feature 20, applies grant to every permission string of the category, one
	 * remote call each; a RemoteException stops the remaining calls, and an empty list does
	 * nothing.
	 */
	public void setRuntimePermission(String packageName, int permCategory, boolean grant) {
		IZTEPrivacyManager mPrivacyService = getPrivacyService();
		if (mPrivacyService != null) {
			try {
				if (ZTEPrivacyManagerUtils.checkFeatureSupport(20)) {
					List<String> permNames = getPermInt2Str(permCategory);
					if (permNames.size() > 0) {
						for (int i = 0; i < permNames.size(); i++) {
							mPrivacyService.setRuntimePermission(packageName, permNames.get(i),
									grant);
						}
					}
				}
			} catch (RemoteException e) {
				Log.e(TAG, "", e);
			}
		}

	}

	/**
	 * Returns false only when every permission string of the category is reported not granted.
	 * Example: PHONE_CALL with CALL_PHONE granted and PROCESS_OUTGOING_CALLS not gives 1 of 2
	 * false, so true. No service, no feature 20, an empty list or a RemoteException all give true.
	 */
	public boolean isRuntimePermGranted(String packageName, int permCategory) {
		IZTEPrivacyManager mPrivacyService = getPrivacyService();
		if (mPrivacyService != null) {
			try {
				if (ZTEPrivacyManagerUtils.checkFeatureSupport(20)) {
					List<String> permNames = getPermInt2Str(permCategory);
					if (permNames.size() > 0) {
						int numFalseIterm = 0;
						for (int i = 0; i < permNames.size(); i++) {
							if (!mPrivacyService.isRuntimePermGranted(packageName,
									permNames.get(i))) {
								numFalseIterm++;
							}
						}
						if (numFalseIterm == permNames.size()) {
							return false;
						}
					}
				}
			} catch (RemoteException e) {
				Log.e(TAG, "", e);
			}
		}
		return true;
	}

	/**
	 * perm must be non-null, since equals is called on it.
	 */
	public static boolean isNetworkPermission(String perm) {
		return perm.equals("android.permission.ACCESS_NETWORK_STATE")
				|| perm.equals("android.permission.INTERNET");
	}

	/**
	 * Seeds the notice flag to false on first start when PermUtils.supportCtaV2() is true; an
	 * existing value is kept.
	 */
	public static void initShowPermNotice() {
		if (PermUtils.supportCtaV2()) {
			SharedPreferences sharePrefs = SettingUtils.getSharedPreferences("HeartyServiceAppData");
			if (!sharePrefs.contains("perm_notice")) {
				setShowPermNotice(false);
			}
		}
	}

	/**
	 * Seeds a missing value before reading it: true on a security test version, false otherwise;
	 * the default passed to getBoolean matches the seed.
	 */
	public static boolean getShowPermNotice() {
		SharedPreferences sharePrefs = SettingUtils.getSharedPreferences("HeartyServiceAppData");
		if (XmlParseUtils.isSecurityTestVersion()) {
			if (!sharePrefs.contains("perm_notice")) {
				setShowPermNotice(true);
			}

			return sharePrefs.getBoolean("perm_notice", true);
		} else {
			if (!sharePrefs.contains("perm_notice")) {
				setShowPermNotice(false);
			}

			return sharePrefs.getBoolean("perm_notice", false);
		}
	}

	/**
	 * Stored in the shared app-data preferences file, not in PERMISSION_PERF_NAME; commit is
	 * synchronous.
	 */
	public static void setShowPermNotice(boolean show) {
		SharedPreferences sharePrefs = SettingUtils.getSharedPreferences("HeartyServiceAppData");
		SharedPreferences.Editor editor = sharePrefs.edit();
		editor.putBoolean("perm_notice", show);
		editor.commit();
	}

	/**
	 * Checks FLAG_SYSTEM on the installed package; an unknown name is logged and gives false. Uses
	 * the app object's context, so it works without an instance.
	 */
	public static boolean isSystemApk(String pakName) {
		boolean isSysApk = false;
		PackageInfo pi = null;
		try {
			pi = HeartyServiceApp.getDefault().getPackageManager()
					.getPackageInfo(pakName, 0);
			if (pi != null && (pi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
				isSysApk = true;
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "", e);
		}
		return isSysApk;
	}
}
