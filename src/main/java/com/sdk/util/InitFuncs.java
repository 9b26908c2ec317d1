/*
 * Gathers the device and app values placed in request bodies, and manages the stamp that names the
 * current offline marking database. The stamp is stored under key lastts in the SharedPreferences
 * file ts. When no stamp is stored, initLastTs copies the bundled asset offline.db into the app
 * data dir and returns offline, so callers can always build <dataDir><stamp>.db. writeNewTs
 * replaces the stamp after a download.
 */
package com.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

/**
 * 初始化类
 */
public class InitFuncs {
	/**
	 * Name of the bundled asset database, and the stamp in use until a download stores another.
	 */
	private static final String TS = "offline";

	public static String initIMSI(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String imsi = telephonyManager.getSubscriberId();// IMSI号
		// A null subscriber id, or one shorter than 15 characters after trimming, is replaced by
		// fixed digits plus the epoch milliseconds without their first three digits. For example,
		// 1234567890123 contributes 4567890123, giving 15 characters. A new value is made on each
		// call.
		if (imsi == null || imsi.trim().length() < 15) {
			Date dt = new Date();
			String random = "" + dt.getTime();
			String randomImsi = "99903" + random.substring(3);
			imsi = randomImsi;
		}
		return imsi;
	}

	public static String initIMEI(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String imei = telephonyManager.getDeviceId();

		// A null id becomes the empty string, and all spaces are removed.
		if (imei == null) {
			imei = "";
		}
		return imei.replaceAll(" ", "");
	}

	public static String initADCValue() {
		return NBSrvUrl.adccompany;
	}

	public static String initANValue(Context context) {
		DisplayMetrics displayMetrics = context.getApplicationContext().getResources().getDisplayMetrics();
		// For example, a 1080 by 1920 screen gives w-Android-gen-1080x1920.
		return "w-Android-gen-" + displayMetrics.widthPixels + "x"
				+ displayMetrics.heightPixels;
	}

	public static String initAVValue() {
		return NBSrvUrl.version;
	}

	public static String initModel() {
		String model = Build.MODEL;
		if (model == null) {
			model = "";
		}
		model = model.replace(" ", "");
		return model;
	}

	public static String initPkgname(Context context) {
		return context.getPackageName();
	}

	public static String initLastTs(Context context) {
		String ts = "";
		SharedPreferences preferences = context.getSharedPreferences("ts", 0);
		ts = preferences.getString("lastts", "");
		// Empty means no download has been recorded. The asset copy runs on every such call and
		// overwrites offline.db each time.
		if (TextUtils.isEmpty(ts)) {
			initDB(context);
			ts = TS;
		}
		return ts;
	}

	/**
	 * An IOException is only printed, so the caller still receives offline even when the copy did
	 * not happen.
	 */
	private static String initDB(Context context) {
		try {
			String fileName = TS + ".db";
			InputStream ins = context.getResources().getAssets().open(fileName);

			String dbName = SignUtil.dbDir(context) + fileName;

			File f = new File(dbName);
			inputstreamtofile(ins, f);
		} catch (IOException e) {
			e.printStackTrace();
		}

		return TS;
	}

	/**
	 * 将字节流转换成文件
	 * 
	 * @param ins
	 *            字节流
	 * @param file
	 *            输出的文件
	 */
	public static void inputstreamtofile(InputStream ins, File file) {
		// Closes both streams in finally, so the caller hands over ownership of ins. Errors are
		// printed rather than rethrown, which can leave a partial file.
		OutputStream os = null;
		try {
			os = new FileOutputStream(file);
			int bytesRead = 0;
			byte[] buffer = new byte[8192];
			// read returns -1 only at end of stream; a zero-length read writes nothing and loops
			// again.
			while ((bytesRead = ins.read(buffer, 0, 8192)) != -1) {
				os.write(buffer, 0, bytesRead);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (os != null) {
					os.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				ins.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void writeNewTs(String newTs, Context context) {
		SharedPreferences preferences = context.getSharedPreferences("ts", 0);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("lastts", newTs);
		// commit writes synchronously, so the stamp is on disk before DownloadTask renames the
		// file.
		editor.commit();
	}
}
