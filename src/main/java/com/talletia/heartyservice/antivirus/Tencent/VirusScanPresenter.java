/*
 * Runs a background scan of installed, non-system, non-ignored apps through the scanner manager,
 * reports start, progress and end to the view, and keeps the findings both in memory and in the
 * virus database. startVirusScan launches a ScanThread, which first prunes stale database records
 * and collects the package names of stored records that still exist, then passes the app list and
 * listener to the scanner and frees it in a finally block. The listener callbacks write the
 * bit-flag status field, build the found-virus list, mark earlier findings not seen again as safe,
 * and store new findings and the last-scan time. Callers poll the status queries and can pause,
 * continue or cancel, and delete or ignore items, using the same list items and database.
 */
package com.talletia.heartyservice.antivirus.Tencent;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.antivirus.VirusDBUtils;
import com.talletia.heartyservice.antivirus.VirusLogHelper;
import com.talletia.heartyservice.common.datatype.CommonListItem;
import com.talletia.heartyservice.common.datatype.VirusScanResult;
import com.talletia.heartyservice.common.utils.AppUtils;
import com.talletia.heartyservice.common.utils.StandardInterfaceUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import pelmelix.common.module.qscanner.QScanListener;
import pelmelix.common.module.qscanner.QScanResultEntity;
import pelmelix.common.module.qscanner.QScannerManagerV2;
import pelmelix.fg.creator.ManagerCreatorF;

public class VirusScanPresenter {
	private static final String TAG = "VirusScanPresenter";
	/**
	 * Status bits held in mVirusScanStatus: the first four are ORed together (9 = installed-apk
	 * plus scanning, 12 = cloud plus scanning), while FINISH and CANCEL are assigned and compared
	 * as whole values.
	 */
	private static final int SCANNING_INSTALLED_APK = 1;
	private static final int SCANNING_SDCARD = 2;
	private static final int SCANNING_CLOUD = 4;
	private static final int VIRUS_SCANNING = 8;
	private static final int VIRUS_SCAN_FINISH = 32;
	private static final int VIRUS_SCAN_PAUSE = 16;
	private static final int VIRUS_SCAN_CANCEL = 64;
	private IVirusScanView mVirusView;
	private MyQScanListener mListener;
	private PackageManager mPackageManager = null;
	private Context mContext = null;
	private QScannerManagerV2 mQScannerManager = null;
	private ScanThread mScanThread = null;
	private boolean needCloudScan = false;
	/**
	 * Volatile because listener callbacks and the scan thread write it while callers poll it from
	 * other threads.
	 */
	private volatile int mVirusScanStatus = VIRUS_SCANNING;
	/**
	 * One-shot flag set when an uninstall is handed to the system installer;
	 * isDeleteByPackageInstaller reads and clears it.
	 */
	private boolean deleteByPackageInstaller = false;
	/**
	 * Package names of stored records that still exist, filled by handleVirusInfoFromDB before
	 * scanning and used by removeInvalidItemFromDB once the scan finishes.
	 */
	private List<String> dbVirusList = new ArrayList<String>();
	private List<CommonListItem> mQScanVirusCache = null;
	/**
	 * Filled by onScanFinished with the newest hit at index 0; getVirusItems returns this list
	 * itself.
	 */
	private List<VirusListItem> mVirusList = new ArrayList<VirusListItem>();
	public VirusScanPresenter(IVirusScanView view, Context context) {
		mVirusView = view;
		mContext = context;
		// Read once, so a later config change does not affect a presenter that already exists.
		needCloudScan = ConfigDao.getNeedCloudScan();
		mPackageManager = mContext.getPackageManager();
		mQScanVirusCache = Collections.synchronizedList(new LinkedList<CommonListItem>());
		mListener = new MyQScanListener();
	}
	/**
	 * One scan per instance: mScanThread is never reset, so a second call throws. The manager is
	 * fetched before start() so run() can use it.
	 */
	public void startVirusScan() {
		if (mScanThread != null) {
			throw new RuntimeException("virus scan thread not null");
		} else {
			mScanThread = new ScanThread();
			mQScannerManager = ManagerCreatorF.getManager(QScannerManagerV2.class);
			mScanThread.start();
		}
	}
	/**
	 * Refills and returns the shared synchronized cache itself, not a copy. Records whose app or
	 * apk file is gone are deleted from the DB one at a time.
	 */
	public List<CommonListItem> getVirusFromDB() {
		List<CommonListItem> ret = mQScanVirusCache;
		ret.clear();
		List<VirusScanResult> virusList = VirusDBUtils.getDetectedNotSecurityAppList();
		if (virusList != null && virusList.size() > 0) {
			for (VirusScanResult item : virusList) {
				if (isVirusExist(item)) {
					Drawable drawable = getAppIcon(item);
					ret.add(new VirusListItem(item.apkType, item.resultCode, item.softName, item.pkgName, item.path, item.introduction, true, drawable));
					// Any surviving record sets the status to finished, so isScanFinish reports
					// true when stored results exist.
					mVirusScanStatus =VIRUS_SCAN_FINISH;
				} else {
					List<VirusScanResult> deleteList = new ArrayList<VirusScanResult>();
					deleteList.add(item);
					VirusDBUtils.deleteNotSecurityAppFromTable(deleteList);
				}
			}
		}
		return ret;
	}
	/**
	 * Runs on the scan thread before scanning. Type 2 records are deleted whatever their file
	 * state; other records are kept only while isVirusExist holds, and their package names go into
	 * dbVirusList.
	 */
	private void handleVirusInfoFromDB() {
		List<VirusScanResult> virusList = VirusDBUtils.getDetectedNotSecurityAppList();
		if (virusList != null && virusList.size() > 0) {
			for (VirusScanResult item : virusList) {
				//remove apk type record in DB
				if (item.apkType == 2) {
					List<VirusScanResult> list = new ArrayList<VirusScanResult>();
					list.add(item);
					VirusDBUtils.deleteNotSecurityAppFromTable(list);
				} else {
					//keep existing pkg type records, remove the others from DB
					if (isVirusExist(item)) {
						dbVirusList.add(item.pkgName);
					} else {
						List<VirusScanResult> deleteList = new ArrayList<VirusScanResult>();
						deleteList.add(item);
						VirusDBUtils.deleteNotSecurityAppFromTable(deleteList);
					}
				}
			}
		}
	}
	/**
	 * Collects every type 2 record whose file is gone and deletes them in one batch; records with
	 * a null path are kept.
	 */
	private void deleteRecordForDeletedApk() {
		ArrayList<VirusScanResult> deletedApk = new ArrayList<VirusScanResult>();
		List<VirusScanResult> virusList = VirusDBUtils.getDetectedNotSecurityAppList();
		if (virusList != null && virusList.size() > 0) {
			for (VirusScanResult item : virusList) {
				switch(item.apkType) {
					case 2:
						if(item.path != null) {
							File file = new File(item.path);
							if (!file.exists()) {
								deletedApk.add(item);
							}
						}
						break;
					default:
						break;
				}
			}
		}
		if (deletedApk.size() > 0)
			VirusDBUtils.deleteNotSecurityAppFromTable(deletedApk);
	}
	public boolean isScanning() {
		return (mVirusScanStatus & VIRUS_SCANNING) == VIRUS_SCANNING;
	}
	/**
	 * Equality rather than a bit test, so this is true only when no other status bit is set.
	 */
	public boolean isScanFinish() {
		return mVirusScanStatus == VIRUS_SCAN_FINISH;
	}
	public boolean isScanPause() {
		return (mVirusScanStatus & VIRUS_SCAN_PAUSE) == VIRUS_SCAN_PAUSE;
	}
	public boolean isCancelScan() {
		return mVirusScanStatus ==VIRUS_SCAN_CANCEL;
	}
	public boolean isScanInstalledAPK() {
		return (mVirusScanStatus & SCANNING_INSTALLED_APK) == SCANNING_INSTALLED_APK;
	}
	public boolean isScanSDCard() {
		return (mVirusScanStatus & SCANNING_SDCARD) == SCANNING_SDCARD;
	}
	public boolean isScanCloud() {
		return (mVirusScanStatus & SCANNING_CLOUD) == SCANNING_CLOUD;
	}
	/** if there is a virus app exist, return true*/
	public boolean hasVirusApp() {
		int num = 0;
		for (CommonListItem item : mVirusList){
			if (!((VirusListItem)item).isCleaned()){
				num ++;
			}
		}
		return num > 0;
	}
	public List<VirusListItem> getVirusItems() {
		return mVirusList;
	}
	public int getFindVirusNum(){
		return mVirusList.size();
	}
	public boolean isDeleteByPackageInstaller() {
		// Read-and-clear: a second call returns false until another uninstall falls back to the
		// installer.
		boolean result = deleteByPackageInstaller;
		deleteByPackageInstaller = false;
		return result;
	}
	/**
	 * Maps a local type code to display text; 2 and 8 share a label and any unlisted code gets the
	 * generic virus text.
	 */
	public String getVirusType(int type) {
		String ret;
		switch (type) {
		case 2:
		case 8:
			ret = mContext.getString(R.string.risk_app);
			break;
		case 5:
			ret = mContext.getString(R.string.risk_pay);
			break;
		case 6:
			ret = mContext.getString(R.string.risk_steal_account);
			break;
		case 7:
			ret = mContext.getString(R.string.trojan);
			break;
		case 4:
			ret = mContext.getString(R.string.not_official);
			break;
		case 1:
			ret = mContext.getString(R.string.virus_app);
			break;
		default:
			ret = mContext.getString(R.string.virus);
			break;
		}
		return ret;
	}
	/**
	 * @param entity virus item to delete
	 */
	public boolean deleteVirusReal(VirusListItem entity) {
		boolean result = true;
		String pkgName = entity.packageName;
		// Type 2 items are files: a null path or a failed delete returns false and leaves the item
		// uncleaned.
		if(entity.itemType == 2) {
			final String apkPath = entity.path;
			// removeFile also returns true when the file is already missing, so a vanished apk is
			// still marked cleaned.
			if(apkPath != null && removeFile(apkPath)) {
				// Rescans all stored records, so other type 2 records whose files are gone are
				// removed too.
				deleteRecordForDeletedApk();
				entity.setCleaned(true);
			} else {
				result = false;
			}
		} else {
			try {
				// On SecurityException the system uninstall screen is opened and false is returned
				// because the outcome is not known yet; the caller tells this apart from a failure
				// through isDeleteByPackageInstaller.
				mPackageManager.deletePackage(pkgName, null, 0);
				entity.setCleaned(true);
			} catch (SecurityException e) {
				// no permission to delete silently, let the package installer do it
				deleteByPackageInstaller = true;
				final Uri packageURI = Uri.parse("package:" + pkgName);
				Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
				mContext.startActivity(uninstallIntent);
				return false;
			} catch (Exception e) {
				VirusLogHelper.trace(e);
				return false;
			}
			VirusLogHelper.i("Devon deleted virus app: " + pkgName);
		}
		return result;
	}
	/**
	 * marks cached virus items whose app or apk no longer exists as cleaned
	 */
	public void reMarkVirusList() {
		// The cast relies on each cache entry being a VirusListItem, as getVirusFromDB adds them.
		for (CommonListItem item : mQScanVirusCache) {
			if (!isVirusExist((VirusListItem)item)){
				((VirusListItem)item).setCleaned(true);
			}
		}
	}
	/**
	 * Returns true when the file is missing or is a directory, which is left in place; false only
	 * when delete() fails.
	 */
	private boolean removeFile(String filePath) {
		boolean result = true;
		File file = new File(filePath);
		if (file.exists()) {
			if (!file.isDirectory()) {
				result = file.delete();
			}
		}
		return result;
	}

	/**
	 * Type 2 is false only when a non-empty path points to a missing file, so an empty path counts
	 * as existing; type 0 is false when the package is not installed; any other type is true.
	 */
	private boolean isVirusExist(VirusScanResult item) {
		boolean exists = false;
		if (item.apkType == 2) {
			if (!TextUtils.isEmpty(item.path)) {
				File file = new File(item.path);
				if (!file.exists())
					return exists;
			}
		} else if (item.apkType == 0){
			try {
				mPackageManager.getApplicationInfo(item.pkgName, PackageManager.GET_META_DATA);
			} catch (PackageManager.NameNotFoundException e) {
				return exists;
			}
		}
		return true;
	}
	/**
	 * @param item virus list item
	 * @return true if virus exist
	 */
	private boolean isVirusExist(VirusListItem item) {
		// Same rule as the record overload, applied to a list item's itemType and packageName.
		boolean exists = false;
		if (item.itemType == 2) {
			if (!TextUtils.isEmpty(item.path)) {
				File file = new File(item.path);
				if (!file.exists())
					return exists;
			}
		} else if (item.itemType == 0){
			try {
				mPackageManager.getApplicationInfo(item.packageName, PackageManager.GET_META_DATA);
			} catch (PackageManager.NameNotFoundException e) {
				return exists;
			}
		}
		return true;
	}
	/**
	 * Keeps the phase bits: 9 becomes 25 after setting PAUSE, then 17 after clearing SCANNING;
	 * continueScan turns 17 back into 9.
	 */
	public void pauseScan() {
		if (mQScannerManager != null) mQScannerManager.pauseScan();
		mVirusScanStatus |= VIRUS_SCAN_PAUSE;
		mVirusScanStatus &= ~VIRUS_SCANNING;
		VirusLogHelper.i("pauseScan");
	}
	public void continueScan() {
		if (mQScannerManager!=null) mQScannerManager.continueScan();
		mVirusScanStatus &= ~VIRUS_SCAN_PAUSE;
		mVirusScanStatus |= VIRUS_SCANNING;
	}
	/**
	 * Changes only the database; the item stays in mVirusList and the cache.
	 */
	public static void ignoreThisVirus(VirusListItem item) {
		VirusLogHelper.i("Devon virus ignoreThisVirus pkg = " + item.packageName + ", type = " + item.itemType);
		VirusDBUtils.ignoreVirusInDB(item.packageName, item.itemType);
	}

	/**
	 * Only apps without FLAG_SYSTEM whose package is absent from the combined ignore set are
	 * passed to the scanner.
	 */
	private List<String> getScanAppList() {
		// Get the scanning list.
		List<PackageInfo> appListInfo = mPackageManager.getInstalledPackages(0);
		List<String> list = new ArrayList<String>();
		Set<String> ignoreSet = getIgnoreAppSet();

		if (appListInfo != null && appListInfo.size() > 0) {
			for (PackageInfo info : appListInfo) {
				// skip system apps and ignored apps
				if (((info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0)
						&& !ignoreSet.contains(info.packageName)) {
					list.add(info.packageName);
				}
			}
		}
		return list;
	}

	/**
	 * Union of user-ignored and background-ignored package names; the set drops duplicates.
	 */
	private Set<String> getIgnoreAppSet() {
		Set<String> set = new HashSet<String>();
		List<VirusScanResult> ignoreAppList = VirusDBUtils.getIgnoreList();

		for (VirusScanResult item : ignoreAppList) {
			set.add(item.pkgName);
		}

		List<String> bgIgnoreAppList = VirusDBUtils.getBackgroundIgnoredList();
		for (String pkgName : bgIgnoreAppList) {
			set.add(pkgName);
		}

		return set;
	}
	private final class MyQScanListener implements QScanListener {
		/**
		 * Cloud start can be reported more than once; only the first report updates the status and
		 * the view.
		 */
		boolean firstCloudStart = false; /* show cloud scan start only the first time */
		public void onScanStarted(int scanType) {
			switch (scanType) {
				case 2:
					// 9 = SCANNING_INSTALLED_APK | VIRUS_SCANNING.
					mVirusScanStatus =9;
					mVirusView.onScanStart();
					break;
				case 4:
					if (!firstCloudStart) {
						// 12 = SCANNING_CLOUD | VIRUS_SCANNING.
						mVirusScanStatus =12;
						mVirusView.onScanCloudStart();
						firstCloudStart = true;
					}
					VirusLogHelper.i("start cloud scan ");
					break;
				default:
					break;
			}
		}
		public void onScanCanceled(int scanType) {
			VirusLogHelper.i("on scan cancel");
		}

		public void onScanPaused(int scanType) {

		}

		public void onScanContinue(int scanType) {

		}

		@Override
		public void onScanError(int errCode) {

		}

		@Override
		public void onScanProgress(int scanType, int cur, int total,
				String pkg_path, String soft_name) {
			switch (scanType) {
				case 2:
					// Float division keeps small fractions: cur 3 of total 12 gives 0.25 * 100 =
					// 25.
					mVirusView.onUpdateProgress((int) ((float) cur / total * 100), soft_name);
					break;
				default:
					break;
			}
		}

		public void onScanFinished(int scanType,
				List<QScanResultEntity> rstlist) {
			VirusLogHelper.i("MyQScanListener.onScanFinished");
			// destroyResource sets CANCEL before cancelScan, so a finish callback arriving after a
			// cancel is dropped.
			if (mVirusScanStatus != VIRUS_SCAN_CANCEL) {
				mVirusScanStatus = VIRUS_SCAN_FINISH;
				List<QScanResultEntity> temp = new ArrayList<QScanResultEntity>();
				for (QScanResultEntity entity : rstlist) {
					if (isVirus(entity)) {
						// Inserting at index 0 reverses the result order; every scan hit is stored
						// with item type 0.
						mVirusList.add(0, new VirusListItem(0,
								changeTencentType2LocalType(entity.scanResult), entity.softName, entity.packageName, entity.path, entity.virusDiscription, true, getAppIcon(entity)));
						temp.add(entity);
						VirusLogHelper.i("add virus find by cloud scan: " + entity.softName);	
					}
				}
				// Must run after mVirusList is filled, since that list is the set of packages
				// found in this scan.
				removeInvalidItemFromDB();/**mark apps from db that were not found in this scan as safe*/
				insertIntoDB(temp);
				// the finished scan is the last scan, stored as the other scan screens store it at their end
				ConfigDao.getInstance().setLastScanTimeLong(System.currentTimeMillis());
				// Formatted with the default locale and time zone.
				ConfigDao.getInstance().setLastScanTimeStr(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
				mVirusView.onScanEnd(mVirusList);
			}
		}
	}
	/**
	 * Converts codes with the same table as the type conversion below, skips code 0 (clean)
	 * entries, and stores the rest as type 0, not ignored, in one batch; an empty or null list
	 * makes no database call.
	 */
	private void insertIntoDB(List<QScanResultEntity> scanResults) {
		if (scanResults == null || scanResults.size() == 0)
			return;
		int resultCode = 8;
		List<VirusScanResult> list = new ArrayList<VirusScanResult>();
		for (QScanResultEntity result : scanResults) {
			switch (result.scanResult) {
			case 257:
			case 263:
				resultCode = 0;
				break;
			case 258:
				resultCode = 4;
				break;
			case 259:
				resultCode = 5;
				break;
			case 260:
				resultCode = 1;
				break;
			case 261:
				resultCode = 6;
				break;
			default:
				resultCode = 8;
				break;
			}
			if (resultCode != 0) {
				VirusLogHelper.d("scanResult-->" + result.scanResult);
				VirusLogHelper.d("pkgName-->" + result.packageName);
				VirusLogHelper.d("resultCode-->" + resultCode);
				VirusScanResult virusScanResult = new VirusScanResult();
				String modifyTime = AppUtils.getAppModifyTime(mContext,
						result.packageName);
				virusScanResult.pkgName = result.packageName;
				virusScanResult.resultCode = resultCode;
				virusScanResult.introduction = result.virusDiscription;
				virusScanResult.versionCode = result.versionCode;
				virusScanResult.ignore = 0;
				virusScanResult.modifyTime = modifyTime;
				virusScanResult.softName = result.softName;
				virusScanResult.md5 = StandardInterfaceUtils
						.getAppMD5(result.packageName);
				virusScanResult.apkType = 0;
				list.add(virusScanResult);
			}
		}
		VirusDBUtils.insertAppInfoToTable(list, false);
	}
	/**
	 * 257 and 263 map to 0, matching what isVirus treats as clean; any unlisted code maps to 8.
	 * Example: 260 becomes 1, which getVirusType shows as the virus app text.
	 */
	private int changeTencentType2LocalType(int type) {
		int newType;
		switch (type) {
		case 257:
		case 263:
			newType = 0;
			break;
		case 258:
			newType = 4;
			break;
		case 259:
			newType = 5;
			break;
		case 260:
			newType = 1;
			break;
		case 261:
			newType = 6;
			break;
		default:
			newType = 8;
			break;
		}
		return newType;
	}

	private class ScanThread extends Thread {
		public void run() {
			// initScanner runs before scanning and freeScanner sits in finally, so an exception
			// from pruning or scanning still releases the scanner.
			super.run();

			try {
				handleVirusInfoFromDB();
				// 6 when cloud scanning is enabled, else 2; onScanStarted reacts to scan types 2
				// and 4.
				int scanType = needCloudScan ? 6 : 2;

				mQScannerManager.initScanner();
				mQScannerManager.scanInstalledPackages(scanType, getScanAppList(), 
						mListener, 
						4, 0L);
				
			} finally {
				VirusLogHelper.i("mQScannerManager.freeScanner()");
				mQScannerManager.freeScanner();
			}
			
		}
	}

	/**
	 * cancels the running virus scan
	 */
	public void destroyResource() {
		// Status is set before cancelScan so that a late onScanFinished sees the cancel and skips
		// storing results.
		try {
			mVirusScanStatus = VIRUS_SCAN_CANCEL;
			if (mQScannerManager != null) mQScannerManager.cancelScan();
			VirusLogHelper.i("destroyResource");
		} catch (Exception e) {
			VirusLogHelper.trace(e);
		}
	}

	/**
	 * Example: dbVirusList holds a and b and the scan found only a, so b is marked safe. Nothing
	 * happens when dbVirusList is empty.
	 */
	private void removeInvalidItemFromDB() {
		if (!dbVirusList.isEmpty()) {
			Set<String> set = new HashSet<String>();
			if (mVirusList != null && !mVirusList.isEmpty()) {
				for (CommonListItem item : mVirusList) {
					String pkg = ((VirusListItem)item).packageName;
					set.add(pkg);
				}
			}
			for (String pkg : dbVirusList) {
				if (!set.contains(pkg)) {
					VirusDBUtils.updateSafeForApp(pkg);				
				}
			}
		}
	}
	/**
	 * Every result code other than 257 and 263 counts as a virus.
	 */
	private boolean isVirus(QScanResultEntity entity) {
		return entity.scanResult != 257
				&& entity.scanResult != 263;
	}

	/**
	 * Tries the installed app first, then parses the archive at path and points sourceDir and
	 * publicSourceDir at it so the icon loads from the file; if neither works the default activity
	 * icon is used.
	 */
	private Drawable getAppIcon(String packegeName, String path) {
		Drawable icon;
		try {
			icon = mPackageManager.getApplicationIcon(packegeName);
		} catch (PackageManager.NameNotFoundException e) {
			// app may not installed, try get app icon from apk file
			PackageInfo pkgInfo = mPackageManager.getPackageArchiveInfo(path,
					PackageManager.GET_ACTIVITIES);
			if (pkgInfo != null) {
				ApplicationInfo appInfo = pkgInfo.applicationInfo;
				appInfo.sourceDir = path;
				appInfo.publicSourceDir = path;
				icon = mPackageManager.getApplicationIcon(appInfo);
			} else {
				// if can't get app icon, just use the default activity icon
				// instead
				icon = mPackageManager.getDefaultActivityIcon();
			}
		} catch (Exception e) {
			// Any other failure also falls back to the default icon, and the exception is logged.
			icon = mPackageManager.getDefaultActivityIcon();
			VirusLogHelper.trace(e);
		}
		return icon;
	}
	private Drawable getAppIcon(VirusScanResult result) {
		return getAppIcon(result.pkgName, result.path);
	}
	private Drawable getAppIcon(QScanResultEntity entity) {
		return getAppIcon(entity.packageName, entity.path);
	}

}
