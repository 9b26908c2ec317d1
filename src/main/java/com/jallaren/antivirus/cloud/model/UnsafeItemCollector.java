/*
 * Builds the list of unsafe items to show the user. Entries from the local danger lists get
 * resultCode 1. Installed packages found in the cloud records of type "10", "20" and "30" get
 * resultCode 2, unless their package name already appears in either list. Each CloudApkInfo
 * becomes an AntiVirusUnSafeItem keyed by package name, or by install path when the package name
 * is empty.
 */
package com.jallaren.antivirus.cloud.model;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.jallaren.antivirus.common.CommonMethod;
import com.jallaren.security.adapter.AntiVirusUnSafeItem;

import java.util.ArrayList;
import java.util.List;

public class UnsafeItemCollector {
	/**
	 * The result lists local danger entries first, then cloud entries in type order 10, 20, 30. It
	 * is never null and may be empty.
	 */
	public static List<AntiVirusUnSafeItem> collectUnsafeItems(Context context) {
		ArrayList<AntiVirusUnSafeItem> mUnSafeList;
		mUnSafeList = new ArrayList<AntiVirusUnSafeItem>();

		ArrayList<CloudApkInfo> dangerList;
		dangerList = new ArrayList<CloudApkInfo>();

		ArrayList<CloudApkInfo> cloudApkInfoListCatch;
		cloudApkInfoListCatch = new ArrayList<CloudApkInfo>();
		addDangerousApks(context, dangerList);
		queryCloudApks(context, dangerList, cloudApkInfoListCatch, "10");
		queryCloudApks(context, dangerList, cloudApkInfoListCatch, "20");
		queryCloudApks(context, dangerList, cloudApkInfoListCatch, "30");

		if (dangerList != null) {
			for (CloudApkInfo item : dangerList) {
				AntiVirusUnSafeItem unSafeItem = new AntiVirusUnSafeItem();
				// An item with no package name but an install path is identified by its path with
				// type 1. Every other item uses its package name, which may be null, with type 0.
				if ((item.getPkgName() == null || item.getPkgName().length() < 1)
						&& item.getInstallPath() != null
						&& item.getInstallPath().length() > 0) {
					unSafeItem.pkgName = item.getInstallPath();
					unSafeItem.type = 1;
				} else {
					unSafeItem.pkgName = item.getPkgName();
					unSafeItem.type = 0;
				}
				unSafeItem.resultCode = 1;
				unSafeItem.introduction = item.getReason();
				mUnSafeList.add(unSafeItem);
			}
		}

		if (cloudApkInfoListCatch != null) {

			for (CloudApkInfo item : cloudApkInfoListCatch) {
				AntiVirusUnSafeItem unSafeItem = new AntiVirusUnSafeItem();
				if ((item.getPkgName() == null || item.getPkgName().length() < 1)
						&& item.getInstallPath() != null
						&& item.getInstallPath().length() > 0) {
					unSafeItem.pkgName = item.getInstallPath();
					unSafeItem.type = 1;
				} else {
					unSafeItem.pkgName = item.getPkgName();
					unSafeItem.type = 0;
				}
				// resultCode 2 marks items that came from the cloud records, as opposed to 1 for
				// local danger lists.
				unSafeItem.resultCode = 2;
				unSafeItem.introduction = item.getReason();
				mUnSafeList.add(unSafeItem);
			}
		}

		return mUnSafeList;
	}

	/**
	 * Copies the danger files (queried with 10000) and then the danger packages into dangerList.
	 * Each source list is cleared after it has been copied.
	 */
	private static void addDangerousApks(Context context,
			ArrayList<CloudApkInfo> dangerList) {
		List<CloudApkInfo> dangerApkInfoList = null;
		dangerApkInfoList = CommonMethod.getDangerFileList(context, 10000);
		if (dangerApkInfoList != null) {
			for (CloudApkInfo item : dangerApkInfoList) {
				dangerList.add(item);
			}
			dangerApkInfoList.clear();
		}

		dangerApkInfoList = CommonMethod.getDangerPackageList(context);
		if (dangerApkInfoList != null) {
			for (CloudApkInfo item : dangerApkInfoList) {
				dangerList.add(item);
			}
			dangerApkInfoList.clear();
		}
	}

	/**
	 * For each record of the given type, only packages still installed on the device are kept; for
	 * others getApplicationInfo throws and the empty catch skips that record. A record is skipped
	 * if its package name matches, ignoring case, any entry in dangerList or any entry already in
	 * targetList. Each record that is added gets its icon, label and install path from
	 * PackageManager.
	 */
	private static void queryCloudApks(Context context,
			ArrayList<CloudApkInfo> dangerList,
			ArrayList<CloudApkInfo> targetList, String type) {
		PackageManager pm = context.getPackageManager();
		CloudApkInfoService cloudApkService = null;

		try {
			cloudApkService = new CloudApkInfoService(context);
			List<CloudApkInfo> cloudApkInfoList = cloudApkService
					.listApkInfos(type);
			for (CloudApkInfo cloudInfo : cloudApkInfoList) {
				try {
					ApplicationInfo appInfo = pm.getApplicationInfo(
							cloudInfo.getPkgName(), 1);
					if (appInfo == null) {
						continue;
					}

					boolean alreadyChecked = false;
					if (targetList != null) {
						for (CloudApkInfo dangerInfo : dangerList) {
							if (dangerInfo.getPkgName() != null
									&& dangerInfo
											.getPkgName()
											.equalsIgnoreCase(
													cloudInfo.getPkgName())) {
								alreadyChecked = true;
							}
						}

						for (CloudApkInfo item : targetList) {
							if (item.getPkgName() != null
									&& cloudInfo.getPkgName() != null) {
								if (item.getPkgName().equalsIgnoreCase(
										cloudInfo.getPkgName())) {
									alreadyChecked = true;
								}
							}
						}
						if (!alreadyChecked) {
							targetList.add(cloudInfo);
							cloudInfo.setIcon(appInfo.loadIcon(pm));
							cloudInfo.setName(appInfo.loadLabel(pm).toString());
							cloudInfo.setInstallPath(appInfo.publicSourceDir);
						}
					}
				} catch (Exception e) {
				}
			}
			// The service is released in finally even when listing throws. A listing failure is
			// only logged, and any records added before it stay in targetList.
			cloudApkInfoList.clear();
		} catch (Exception e) {
			Log.w("UnsafeItemCollector", "Failed to query cloud apk infos of type " + type, e);
		} finally {
			if (cloudApkService != null) {
				cloudApkService.release();
			}
		}
	}

}
