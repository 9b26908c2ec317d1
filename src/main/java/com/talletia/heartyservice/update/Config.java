/*
 * Reads this app's own version code and name from the package manager; if its package can't be
 * found, the error is logged and -1 or an empty string is returned instead.
 */
package com.talletia.heartyservice.update;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

/**
 * Version code and name of this installed app, compared with the update server's answer.
 */
public class Config {
	private static final String TAG = "Config";

	public static int getVerCode(Context context) {
		int verCode = -1;
		try {
			verCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, e.getMessage());
		}
		return verCode;
	}

	public static String getVerName(Context context) {
		String verName = "";
		try {
			verName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, e.getMessage());
		}
		return verName;
	}
}
