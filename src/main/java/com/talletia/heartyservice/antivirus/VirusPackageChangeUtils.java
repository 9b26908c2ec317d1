/*
 * Handles package install and removal broadcasts. On builds that are not preset CT versions, a
 * newly added package is frozen at once when VirusScanUtils.isMaliceApp reports it, and otherwise
 * queued for a single-package scan. A removed package that is not being replaced has its frozen
 * record deleted at once and its scan row deleted one second later. addMonitor registers the
 * receiver, and removeMonitor unregisters it.
 */
package com.talletia.heartyservice.antivirus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.talletia.heartyservice.apksmanager.AppFrozenDBHelper;
import com.talletia.heartyservice.apksmanager.AppFrozenUtil;
import com.talletia.heartyservice.common.datatype.VirusScanResult;
import com.talletia.heartyservice.common.utils.XmlParseUtils;
import com.talletia.heartyservice.main.HeartyServiceApp;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 应用包安装/卸载的处理
 */
public class VirusPackageChangeUtils {
	private static final String TAG = "PackageChangeUtils";

	private static BroadcastReceiver sReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Uri packageDataUri = intent.getData();
			if (packageDataUri != null) {
				// For package: URIs the scheme-specific part is the bare package name.
				final String pkgName = packageDataUri.getSchemeSpecificPart();
				if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
					if (!XmlParseUtils.isPresetCTVersion()) {
						boolean isMalice = VirusScanUtils.isMaliceApp(pkgName);
						if (isMalice) {
							AppFrozenUtil.frozenApp(pkgName);
						} else {
							List<String> addedPkg = new ArrayList<String>();
							addedPkg.add(pkgName);
							VirusScanUtils.startScanService(addedPkg);
							Log.d(TAG, "Jason scan virus package: " + pkgName);
						} 
					}
				} else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
					// EXTRA_REPLACING is true when removal is part of an update, and the app's
					// records are then kept.
					boolean isReplace = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
					if (!isReplace) {
						// 删除病毒扫描库的数据
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								Log.d(TAG, "Jason delay to delete package from virus db: " + pkgName);
								VirusScanResult scanResult = new VirusScanResult();
								// Only the package name is set, while the delete also matches on
								// path.
								scanResult.pkgName = pkgName;
								List<VirusScanResult> notSecurityAppList = new ArrayList<VirusScanResult>();
								notSecurityAppList.add(scanResult);
								VirusDBUtils.deleteNotSecurityAppFromTable(notSecurityAppList);
							}
						}, TimeUnit.SECONDS.toMillis(1));
						AppFrozenDBHelper.deleteFrozenApp(pkgName);
					}
				}
			}
		}
	};

	public static void addMonitor() {
		IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		// Package broadcasts carry package: URIs, so the filter must declare this scheme to match
		// them.
		filter.addDataScheme("package");
		HeartyServiceApp.getDefault().registerReceiver(sReceiver, filter);
	}

	public static void removeMonitor() {
		HeartyServiceApp.getDefault().unregisterReceiver(sReceiver);
	}
}
