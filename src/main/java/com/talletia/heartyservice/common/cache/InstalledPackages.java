/*
 * Keeps a process-wide cache of installed packages, split into a system map and a third-party map,
 * plus an optional map of app icons, and offers static lookups built on it. The singleton's
 * constructor registers one callback with SystemActionReceiver for package added and removed,
 * external-storage availability and locale changes, then scans the package manager once. Package
 * additions and removals patch the maps by copying them, while storage and locale events drop the
 * maps so the next getter rescans. The package maps are guarded by mLock, and the icon map is
 * built separately under the instance monitor. The static helpers look in the cache first and fall
 * back to the package manager.
 */
package com.talletia.heartyservice.common.cache;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;

import com.talletia.heartyservice.common.utils.StringUtils;
import com.talletia.heartyservice.common.utils.SystemActionReceiver;
import com.talletia.heartyservice.main.HeartyServiceApp;

import java.io.ByteArrayInputStream;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InstalledPackages {
	private static final String TAG = "InstalledPackages";
	/**
	 * Package names skipped by every scan and by addPackage, so they never enter the package or
	 * icon maps; getPackageInfo still finds them through its package manager fallback.
	 */
	public static final String[] BUILT_IN_PACKAGE = {
			"com.talletia.heartyservice",
			// Backup
			"com.talletia.backup.mmi",
			"com.talletia.retrieve",
			// Encrypt
			"com.talletia.heartyservice.encrypt",
			// Installer
			"com.talletia.heartyservice.installer",
			// drarino browser
			"com.drarino.max.sdk",
			"com.justsy.mdmsys",
			"com.justsy.prepare",
			"com.justsy.mdm",
			"com.uusafe.emm.android",
			"com.ctsi.emm",
			"com.uusafe.frame.nut",
			"com.roam2free.esim",
			"com.greenpoint.android.mc10086.activity",
			"com.justsy.portal",
			"com.justsy.launcher",
			"com.haiyisoft.villagepolice",
			"com.android.providers.downloads",
			"com.datatom.gy",
			"ac.cn.iscas.inspector",
			"net.we_time.evidencecenter",
			"com.ups.service",
			"com.xc.ptt_chart_android",
			"com.nq.mdm",
			"com.gwchina.lssw.child",
			"com.nq.mdm.admin",
			"com.xdja.emm",
			"com.xdja.emm.framework",
			"com.talletia.mdm"
			};

	/**
	 * Filled lazily by getMyVersionName and kept for the life of the process.
	 */
	private static String sMyVersionName;

	/**
	 * Created on the first getInstance call; the static lookups read it directly and skip the
	 * cache while it is still null.
	 */
	private static InstalledPackages sInstance = null;

	/*
	 * cached system packages
	 */
	private HashMap<String, PackageInfo> mSystemPackages = null;

	/*
	 * cached third party packages
	 */
	private HashMap<String, PackageInfo> mThirdPartPackages = null;
	
	/**
	 * Built by cacheAllAppsIcon; null until then. Handed out as the shared icon pool, which
	 * callers also fill from worker threads, so it is a synchronized map changed in place.
	 */
	private volatile Map<String, Drawable> mAllAppsIcon = null;

	/**
	 * Guards mSystemPackages and mThirdPartPackages; the getters, the event handlers,
	 * cachePackages and the static lookup all take it.
	 */
	private final Object mLock = new Object();

	/**
	 * Synchronized so that two threads calling first never build two instances, which would
	 * register the callback twice and scan twice.
	 */
	public static synchronized InstalledPackages getInstance() {
		if (sInstance == null) {
			sInstance = new InstalledPackages();
		}
		return sInstance;
	}

	/**
	 * mCallBack is assigned by its field initializer before this body runs, so the registrations
	 * never pass null; cachePackages then fills both maps at once.
	 */
	private InstalledPackages() {
		SystemActionReceiver.addCallBack(Intent.ACTION_PACKAGE_ADDED, "package", mCallBack);
		SystemActionReceiver.addCallBack(Intent.ACTION_PACKAGE_REMOVED, "package", mCallBack);
		SystemActionReceiver.addCallBack(Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE, "package", mCallBack);
		SystemActionReceiver.addCallBack(Intent.ACTION_EXTERNAL_APPLICATIONS_UNAVAILABLE, "package", mCallBack);
		SystemActionReceiver.addCallBack(Intent.ACTION_LOCALE_CHANGED, null, mCallBack);
		cachePackages();
	}

	/**
	 * Only the package maps are dropped and the icon map is left as it is. The next
	 * getSystemPackages or getThirdPartPackages call rescans; until then addPackage and
	 * removePackage ignore events because they see null maps.
	 */
	public void resetPackages() {
		synchronized (mLock) {
			mSystemPackages = null;
			mThirdPartPackages = null;
		}
	}

	/**
	 * Builds the icon map once; while it is non-null later calls return at once, and
	 * clearAppIconPool makes the next call rebuild it.
	 */
	public void cacheAllAppsIcon() {
		// Not under mLock: the scan is long, and package lookups must not wait for it.
		synchronized (this) {
		if (mAllAppsIcon == null) {
			HashMap<String, Drawable> mAppsIcons = new HashMap<String, Drawable>();
			PackageManager pkMgr = HeartyServiceApp.getPackageManagerInstance();
			List<PackageInfo> sourcePackages =  pkMgr
					.getInstalledPackages(0);
			Log.i(TAG, "Robin cacheAllAppsIcon _____________");
			// If the package manager returns null, mAllAppsIcon stays null, so a later call tries
			// again.
			if (sourcePackages != null) {
				for (PackageInfo item : sourcePackages) {
					if (item == null) {
						continue;
					}

					if (item.applicationInfo == null) {
						continue;
					}
					if (TextUtils.isEmpty(item.packageName)) {
						continue;
					}

					if (StringUtils.stringEquals(item.packageName,
							BUILT_IN_PACKAGE)) {
						continue;
					}

					// These are the same filters as in cachePackages, so the icon map covers the
					// same packages as the two package maps together.
					if (android.os.Process.SYSTEM_UID == item.applicationInfo.uid) {
						continue;
					}
					
					// A package whose info or icon cannot be loaded is left out without a log, and
					// the scan goes on with the rest.
					try {
						ApplicationInfo appInfo = pkMgr.getApplicationInfo(
								item.packageName, PackageManager.GET_ACTIVITIES);
						Drawable icon = pkMgr.getApplicationIcon(appInfo);
						mAppsIcons.put(item.packageName, icon);
					} catch (Exception e) {
					}
				}
				// Published only once fully built, so readers never see it partly filled.
				mAllAppsIcon = Collections.synchronizedMap(mAppsIcons);
			}
		}
		}
	}

	/**
	 * Drops null entries, entries without applicationInfo, empty names, BUILT_IN_PACKAGE names and
	 * anything running as the system uid, then splits the rest by FLAG_SYSTEM. It builds into
	 * locals and assigns both fields at the end, so a getter never sees a half-filled map.
	 */
	private void cachePackages() {
		synchronized (mLock) {
			// Both maps are set together and cleared together, so this check is enough to skip a
			// rescan.
			if (mSystemPackages != null && mThirdPartPackages != null) {
				return;
			}
			Log.i(TAG, "cachePackages start");

			List<PackageInfo> sourcePackages = HeartyServiceApp.getPackageManagerInstance().getInstalledPackages(0);
			HashMap<String, PackageInfo> systemPackages = new HashMap<String, PackageInfo>();
			HashMap<String, PackageInfo> thirdPartPackages = new HashMap<String, PackageInfo>();
			
			if (sourcePackages != null) {

				for (PackageInfo item : sourcePackages) {
					if (item == null) {
						continue;
					}

					if (item.applicationInfo == null) {
						continue;
					}
					
					if (TextUtils.isEmpty(item.packageName)) {
						continue;
					}

					if (StringUtils.stringEquals(item.packageName,
							BUILT_IN_PACKAGE)) {
						continue;
					}

					if (android.os.Process.SYSTEM_UID == item.applicationInfo.uid) {
						continue;
					}

					// For example, a preinstalled app with FLAG_SYSTEM set and its own uid lands
					// in systemPackages; a user-installed app with the flag clear lands in
					// thirdPartPackages.
					if ((item.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
						systemPackages.put(item.packageName, item);
					} else {
						thirdPartPackages.put(item.packageName, item);
					}
				}
			}
			
			mSystemPackages = systemPackages;
			mThirdPartPackages = thirdPartPackages;

			Log.i(TAG, "cachePackages end");
		}
	}

	/**
	 * Rescans first if a reset cleared the maps. The returned map is not changed afterwards, since
	 * addPackage and removePackage swap in copies, so callers can read it without the lock but
	 * will not see later updates.
	 */
	public Map<String, PackageInfo> getSystemPackages() {
		synchronized (mLock) {
			cachePackages();
			return mSystemPackages;
		}
	}

	public Map<String, PackageInfo> getThirdPartPackages() {
		synchronized (mLock) {
			cachePackages();
			return mThirdPartPackages;
		}
	}
	
	/** Drops the cached icons; the next cacheAllAppsIcon loads them again. */
	public void clearAppIconPool() {
		mAllAppsIcon = null;
	}

	/**
	 * Null until cacheAllAppsIcon has built the map, and again after clearAppIconPool.
	 */
	public Map<String, Drawable> getAllAppsIcon() {
		if (mAllAppsIcon != null) {
			return mAllAppsIcon;
		}
		
		return null;
	}

	/**
	 * Runs for each registered action: package add and remove patch the maps, while storage and
	 * locale events make the next getter rescan.
	 */
	private SystemActionReceiver.CallBack mCallBack = new SystemActionReceiver.CallBack() {

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			Log.i(TAG, "onReceive_____action=" + action);
			if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
				// The data URI has the form package:name, so the scheme-specific part is the bare
				// name, e.g. package:com.example.app gives com.example.app.
				String packageName = intent.getData().getSchemeSpecificPart();
				addPackage(packageName);
			} else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
				String packageName = intent.getData().getSchemeSpecificPart();
				removePackage(packageName);
			} else if (Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE
					.equals(action)
					|| Intent.ACTION_EXTERNAL_APPLICATIONS_UNAVAILABLE
							.equals(action)) {
				String[] packageList = intent
						.getStringArrayExtra(Intent.EXTRA_CHANGED_PACKAGE_LIST);
				// An empty or missing changed-package list leaves the cache untouched.
				if (packageList != null && packageList.length > 0) {
					resetPackages();
				}

			} else if (Intent.ACTION_LOCALE_CHANGED.equals(action)) {
				resetPackages();
			}
		}
	};

	/**
	 * Does nothing while resetPackages has cleared the maps, since the next rescan will pick the
	 * package up anyway.
	 */
	private void addPackage(String packageName) {
		if (TextUtils.isEmpty(packageName)) {
			return;
		}

		if (StringUtils.stringEquals(packageName, BUILT_IN_PACKAGE)) {
			// Built in, do nothing
			return;
		}

		synchronized (mLock) {
			
			if (mThirdPartPackages == null || mSystemPackages == null) {
				return;
			}

			try {
				PackageManager pkMgr = HeartyServiceApp.getPackageManagerInstance();
				PackageInfo packageInfo = pkMgr.getPackageInfo(
						packageName, 0);
				if (packageInfo != null
						&& packageInfo.applicationInfo != null) {
					// Same exclusions as cachePackages, so an event cannot add a package that a
					// full scan would have skipped.
					if (android.os.Process.SYSTEM_UID == packageInfo.applicationInfo.uid) {
						// system_uid, do nothing
						return;
					}

					// Copy, change, then swap the reference, so any map a getter already returned
					// keeps its old contents. A reinstall puts the new PackageInfo over the old
					// one under the same key.
					if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
						HashMap<String, PackageInfo> thirdPartPackages = new HashMap<String, PackageInfo>(
								mThirdPartPackages);
						thirdPartPackages.put(packageInfo.packageName,
								packageInfo);
						mThirdPartPackages = thirdPartPackages;
					} else {
						HashMap<String, PackageInfo> systemPackages = new HashMap<String, PackageInfo>(
								mSystemPackages);
						systemPackages.put(packageInfo.packageName, packageInfo);
						mSystemPackages = systemPackages;
					}
					
					// Icon failures are caught here so that the package map change made above
					// stays in place.
					try {
						ApplicationInfo appInfo = pkMgr.getApplicationInfo(
						        packageInfo.packageName, PackageManager.GET_ACTIVITIES);
						Drawable icon = pkMgr.getApplicationIcon(
						        appInfo);
						mAllAppsIcon.put(packageInfo.packageName, icon);
					} catch (Exception e) {
					}
				}

			} catch (Exception e) {
				Log.e(TAG, "", e);
			}
		}
	}

	/**
	 * Checks the third-party map first; a name sits in at most one map, because cachePackages and
	 * addPackage each pick one by FLAG_SYSTEM. An unknown name leaves both maps unchanged.
	 */
	private void removePackage(String packageName) {
		if (TextUtils.isEmpty(packageName)) {
			return;
		}

		synchronized (mLock) {
			if (mThirdPartPackages == null || mSystemPackages == null) {
				return;
			}
			if (mThirdPartPackages.containsKey(packageName)) {
				HashMap<String, PackageInfo> thirdPartPackages = new HashMap<String, PackageInfo>(
						mThirdPartPackages);
				thirdPartPackages.remove(packageName);
				mThirdPartPackages = thirdPartPackages;
			} else if (mSystemPackages.containsKey(packageName)) {
				HashMap<String, PackageInfo> systemPackages = new HashMap<String, PackageInfo>(
						mSystemPackages);
				systemPackages.remove(packageName);
				mSystemPackages = systemPackages;
			}
			
			// Read once into a local because clearAppIconPool may set the field to null between
			// the check and the remove; the synchronized map serializes this removal with other
			// writers.
			Map<String, Drawable> allAppsIcon = mAllAppsIcon;
			if (allAppsIcon != null) {
			    allAppsIcon.remove(packageName);
			}
		}
	}

	/**
	 * Looks in the system map, then the third-party map, under mLock. On a miss, which includes
	 * built-in names and packages never cached, it asks the package manager; it returns null for
	 * an empty name or a package the manager does not know.
	 */
	public static PackageInfo getPackageInfo(String packageName) {
		PackageInfo packageInfo = null;
		if (!TextUtils.isEmpty(packageName)) {
			try {
				if (sInstance != null) {
					synchronized (sInstance.mLock) {
						HashMap<String, PackageInfo> packageInfos = sInstance.mSystemPackages;
						if (packageInfos != null) {
							packageInfo = packageInfos.get(packageName);
						}
						
						if (packageInfo == null) {
							packageInfos = sInstance.mThirdPartPackages;
							if (packageInfos != null) {
								packageInfo = packageInfos.get(packageName);
							}
						}
					}
				}
			} catch (Exception e) {
				Log.e(TAG, "", e);
			}

			if (packageInfo == null) {
				// not found in cached, query package manager
				try {
					PackageManager pm = HeartyServiceApp.getPackageManagerInstance();
					packageInfo = pm.getPackageInfo(packageName, 0);
				} catch (Exception e) {
					Log.i(TAG, "getPackageInfo not found : " + packageName);
				}
			}
		}

		return packageInfo;
	}

	public static String getApkFilePath(String packageName) {
		PackageInfo packageInfo = getPackageInfo(packageName);
		// Empty string when the package is not found.
		return (packageInfo != null) ? packageInfo.applicationInfo.publicSourceDir : "";
	}
	
	/**
	 * Returns 0 when the package is not found.
	 */
	public static int getPackageUid(String packageName) {
		int uid = 0;
		try {
			PackageInfo packageInfo = getPackageInfo(packageName);
			if (packageInfo != null) {
				uid = packageInfo.applicationInfo.uid;
			}
		} catch (Exception e) {
			Log.e(TAG, "", e);
		}
		return uid;
	}

	public static boolean isPackageExist(String pkgName) {
		try {
			PackageInfo info = getPackageInfo(pkgName);
			if (info != null) {
				return true;
			}
		} catch (Exception e) {

			Log.i(TAG, "", e);
		}
		return false;
	}

	/**
	 * Falls back to the package name itself when the package is unknown, the label is empty or
	 * loading fails; either way the result goes through StringUtils.trimHead.
	 */
	public static String getAppName(String pkgName) {
		String appName = pkgName;
		try {
			PackageManager pm = HeartyServiceApp.getPackageManagerInstance();
			appName = (String) getPackageInfo(pkgName).applicationInfo
					.loadLabel(pm);
			if (TextUtils.isEmpty(appName)) {
				appName = pkgName;
			}

		} catch (Exception e) {
			Log.e(TAG, "", e);
		}
		return StringUtils.trimHead(appName);
	}

	/**
	 * Null when the package is unknown or its icon cannot be loaded.
	 */
	public static Drawable getIcon(String pkgName) {
		Drawable icon = null;
		try {
			PackageManager pm = HeartyServiceApp.getPackageManagerInstance();
			ApplicationInfo appInfo = getPackageInfo(pkgName).applicationInfo;
			icon = appInfo.loadIcon(pm);
		} catch (Exception e) {
			Log.e(TAG, "", e);
		}
		return icon;
	}

	public static Boolean isSystemPkg(String pkgName) {
		boolean ret = false;
		try {
			// For an unknown package getPackageInfo returns null, the dereference throws and is
			// caught, so the result is false.
			ret = (getPackageInfo(pkgName).applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
		} catch (Exception e) {
			Log.e(TAG, "", e);
		}
		return ret;
	}

	/**
	 * Returns the encoded public key of the first signing certificate, parsed as X.509 and read
	 * straight from the package manager rather than the cache; null when there are no signatures
	 * or any step fails.
	 */
	public static byte[] getMD5(String pkgName) {
		try {
			PackageManager pm = HeartyServiceApp
					.getApplication().getPackageManager();
			PackageInfo packageInfo = null;
			packageInfo = pm.getPackageInfo(pkgName, PackageManager.GET_SIGNATURES);
			if (packageInfo != null) {
				if (packageInfo.signatures != null
						&& packageInfo.signatures.length > 0) {
					CertificateFactory certFactory = CertificateFactory
							.getInstance("X.509");
					ByteArrayInputStream bais = null;
					bais = new ByteArrayInputStream(
							packageInfo.signatures[0].toByteArray());
					Certificate cert = certFactory
							.generateCertificate(bais);
					PublicKey pk = cert.getPublicKey();
					return pk.getEncoded();
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "", e);
		}

		return null;
	}

	/**
	 * Empty string when the package is unknown.
	 */
	public static String getAppVersionName(String pkgName) {
		String ret = "";
		try {
			ret = getPackageInfo(pkgName).versionName;
		} catch (Exception e) {
			Log.e(TAG, "", e);
		}
		return ret;
	}

	/**
	 * -1 when the package is unknown.
	 */
	public static int getAppVersionCode(String pkgName) {
		int code = -1;
		try {
			code = getPackageInfo(pkgName).versionCode;
		} catch (Exception e) {
			Log.e(TAG, "", e);
		}
		return code;
	}

	/**
	 * Maps a package that shares its uid with other packages to its shared user id. For example,
	 * two packages on one uid with sharedUserId com.example.shared both give com.example.shared,
	 * and the system shared id maps to com.android.systemui. Otherwise, or on error, the name
	 * comes back unchanged.
	 */
	public static String getMainPkgName(String pkgName) {
		PackageInfo pkgInfo = getPackageInfo(pkgName);
		if (pkgInfo != null && pkgInfo.applicationInfo != null) {
			try {
				PackageManager pkgManager = HeartyServiceApp.getPackageManagerInstance();
				String[] pkgs = pkgManager
						.getPackagesForUid(pkgInfo.applicationInfo.uid);
				if (pkgs != null && pkgs.length > 1 && pkgs[0] != null
						&& !TextUtils.isEmpty(pkgInfo.sharedUserId)) {
					if ("android.uid.system".equals(pkgInfo.sharedUserId)) {
						pkgName = "com.android.systemui";
					} else {
						pkgName = pkgInfo.sharedUserId;
					}
				}
			} catch (Exception e) {
				Log.e(TAG, "", e);
			}
		}

		return pkgName;
	}

	/**
	 * Recomputed on each call while the stored value is empty, for example when the version name
	 * could not be read.
	 */
	public static String getMyVersionName() {
		if (TextUtils.isEmpty(sMyVersionName)) {
			sMyVersionName = getAppVersionName(HeartyServiceApp
					.getApplication().getPackageName());
		}
		return sMyVersionName;
	}
}
