/*
 * Decides, for each app install or update that the SDK reports, whether the app install shield
 * should scan it, using on/off switches read from the app's private shared preferences. It returns
 * null when the matching switch is off or unset. Otherwise it returns a bundle with the scan flag
 * set and the package name under AvastInstallShieldService's key.
 */
package com.talletia.heartyservice.antivirus.Avast;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.avast.android.sdk.shield.appinstallshield.AppInstallReceiver;

public class AvastInstallReceiver extends AppInstallReceiver {

	private static final String TAG = "AvastInstallReceiver";
	/**
	 * Keys in HeartyServiceApp.prefs. Both default to false when absent, so neither shield
	 * requests a scan until its switch is stored as true.
	 */
	public static final String KEY_INSTALL_SHIELD = "install_shield_on";
	public static final String KEY_UPDATE_SHIELD = "update_shield_on";

	@Override
	public Bundle onAppInstall(Context context, String packageName) {
		Log.v(TAG, "onAppInstall: " + packageName);
		Bundle bundle = null;
		SharedPreferences prefs = context.getSharedPreferences("HeartyServiceApp.prefs", Context.MODE_PRIVATE);
		boolean installOn = prefs.getBoolean(KEY_INSTALL_SHIELD, false);
		if (installOn) {
			bundle = new Bundle();
			bundle.putBoolean("avast.sdk.shield.scanApp", true);
			bundle.putString(AvastInstallShieldService.EXTRA_PACKAGE_NAME, packageName);
		}
		return bundle;
	}

	@Override
	public Bundle onAppUpdate(Context context, String packageName) {
		Log.v(TAG, "onAppUpdate: " + packageName);
		Bundle bundle = null;
		/* skip update when application is itself */
		if (context.getPackageName().equals(packageName)) {
			// An update to this app itself always gets a bundle with the scan flag false, and the
			// update switch is not read.
			bundle = new Bundle();
			bundle.putBoolean("avast.sdk.shield.scanApp", false);
		} else {
			SharedPreferences prefs = context.getSharedPreferences("HeartyServiceApp.prefs", Context.MODE_PRIVATE);
			boolean updateOn = prefs.getBoolean(KEY_UPDATE_SHIELD, false);
			if (updateOn) {
				bundle = new Bundle();
				bundle.putBoolean("avast.sdk.shield.scanApp", true);
				bundle.putString(AvastInstallShieldService.EXTRA_PACKAGE_NAME, packageName);
			}
		}

		return bundle;
	}

}
