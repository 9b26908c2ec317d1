/*
 * Receives the app install shield's callbacks before and after an app is scanned and turns them
 * into log lines. Each line is broadcast under the install-shield log action, in the same
 * timestamped form that logMsg builds. Some lines also go to logcat. Calls with a null or empty
 * package name log nothing.
 */
package com.talletia.heartyservice.antivirus.Avast;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.avast.android.sdk.engine.ScanResultStructure;
import com.avast.android.sdk.shield.appinstallshield.AppInstallService;

import java.util.Calendar;
import java.util.List;

public class AvastInstallShieldService extends AppInstallService {

	private static final String TAG = "AvastInstallShieldService";
	/**
	 * AvastInstallReceiver puts EXTRA_PACKAGE_NAME into its scan bundle. The install and update
	 * flags are read here from the extras given to onPreAppScan.
	 */
	public static final String EXTRA_PACKAGE_NAME = "com.avast.android.sdk.engine.demo.EXTRA_PACKAGE_NAME";
	public static final String EXTRA_APP_INSTALL = "com.avast.android.sdk.engine.demo.EXTRA_APP_INSTALL";
	public static final String EXTRA_APP_UPDATE = "com.avast.android.sdk.engine.demo.EXTRA_APP_UPDATE";

	@Override
	public void onPreAppScan(Context context, String packageName, Bundle extras) {
		// The two flags are checked independently, so extras with both set log two lines and
		// extras with neither log nothing. extras is read with no null check, so it must be
		// non-null.
		if (!TextUtils.isEmpty(packageName)) {
			boolean inst = extras.getBoolean(EXTRA_APP_INSTALL, false);
			boolean upd = extras.getBoolean(EXTRA_APP_UPDATE, false);
			if (inst) {
				logMsg("onPreInstallScan - package - " + packageName);
				Log.v(TAG, "onPreInstallScan - package - " + packageName);
			}
			if (upd) {
				logMsg("onPreUpdateScan - package - " + packageName);
				Log.v(TAG, "onPreUpdateScan - package - " + packageName);
			}
		}
	}

	@Override
	public void onAppScanResult(Context context, String packageName, Bundle extras,
			List<ScanResultStructure> resultList) {
		// A null or empty result list, like an empty package name, skips logging entirely.
		if (!TextUtils.isEmpty(packageName) && resultList != null && !resultList.isEmpty()) {
			for (ScanResultStructure result : resultList) {
				logMsg("onAppScanResult - " + packageName + " - " + result.result.name());
				// Every result is broadcast, but only an infected result adds a logcat line.
				if (ScanResultStructure.ScanResult.RESULT_INFECTED.equals(result.result)) {
					Log.v(TAG, "infected package - " + packageName);
				}
			}
		}
	}

	/*
	 * 通知日志
	 */
	private void logMsg(String msg) {
		Intent intent = new Intent();
		intent.setAction("log_action_install_shield");
		intent.putExtra("extra_log_message", Calendar.getInstance().getTime().getTime() + " - " + msg);
		sendBroadcast(intent);
	}

}
