/*
 * Static helpers for an Android antivirus app, built around two SharedPreferences lists of flagged
 * files and flagged packages. Each list is stored as one string of newline-separated records with
 * '*'-separated fields. The save methods append records, skipping a key that is already stored.
 * The getDanger methods parse the records back and keep only files that still exist or packages
 * still installed, and the check and is methods answer yes or no questions over those parsed
 * lists. Other helpers read device identifiers, package versions and flags, and Wi-Fi state;
 * format byte counts; read whole files; post Handler messages and notifications; and record check
 * times.
 */
package com.jallaren.antivirus.common;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.jallaren.antivirus.appprotocol.AppValue;
import com.jallaren.antivirus.cloud.model.CloudApkInfo;
import com.jallaren.antivirus.util.SPFJallaRenRW;
import com.jallaren.security.NQSPFManager;
import com.jallaren.security.adapter.AntiVirusAdapter;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Holds no fields; every method is static and works only on the Context, preferences, handler or
 * arguments passed in.
 */
public class CommonMethod {

	/**
	 * Reads the first 20 stored lines through getDangerFileList, which already drops missing
	 * paths, and returns true as soon as one listed file exists; an empty list gives false.
	 */
	static public boolean checkDangerFileExist(Context context) {
		boolean bExist = false;
		List<CloudApkInfo> virusList = getDangerFileList(context, 20);
		if (virusList != null && virusList.size() >= 0) {
			for (CloudApkInfo vInfo : virusList) {
				File file = new File(vInfo.getInstallPath());
				if (file.exists()) {
					bExist = true;
				}
				if (bExist) {
					break;
				}
			}
		}
		return bExist;

	}

	/**
	 * Returns true once any listed package name resolves through PackageManager; a
	 * NameNotFoundException is logged and the loop moves on. Because getDangerPackageList already
	 * keeps only installed packages, any non-empty list normally yields true.
	 */
	static public boolean checkDangerPackageExist(Context context) {
		List<CloudApkInfo> dangerousPackageList = getDangerPackageList(context);
		if (dangerousPackageList != null && dangerousPackageList.size() > 0) {
			boolean result = false;
			PackageManager pm = context.getPackageManager();
			for (CloudApkInfo PkgInfo : dangerousPackageList) {
				if (PkgInfo.getPkgName().trim().length() > 0) {
					try {
						ApplicationInfo appInfo = pm.getApplicationInfo(
								PkgInfo.getPkgName(), PackageManager.GET_ACTIVITIES);
						if (appInfo != null) {
							result = true;
							break;
						}
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
				}
			}
			return result;
		} else {
			return false;
		}
	}

	/**
	 * Erases every key in the named preferences file and commits synchronously; passing
	 * "dangerfile" or "dangerpackage" wipes the matching flagged list.
	 */
	public static void clearEditorBySpfFileName(Context context, String spfFileName) {
		SharedPreferences sp = context.getSharedPreferences(spfFileName,
				Context.MODE_PRIVATE);
		sp.edit().clear().commit();
	}

	public static void closeNotification(Context context, int iNotifyID) {
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(iNotifyID);
	}

	public static void deleteFile(String path) {
		File f = new File(path);
		if (f.exists()) {
			f.delete();
		}
	}

	static public String getAppServerUrl() {
		return Value.AppServerURL;
	}

	/**
	 * Records have the form path*virusName, as written by saveDangerFileInfo. maxLength caps the
	 * number of lines examined, not the number of entries returned, so blank lines and vanished
	 * files still count toward it. For example, with "a.apk*X\n\nb.apk*Y" stored and maxLength 2,
	 * only "a.apk*X" and the blank line are looked at.
	 */
	public static List<CloudApkInfo> getDangerFileList(Context context, int maxLength) {

		String sDangerFile = context.getSharedPreferences("dangerfile", Context.MODE_PRIVATE)
				.getString("dangerfile", "");
		// An empty stored value splits into a single empty element, which the trim check below
		// skips, so an empty store yields an empty list.
		String[] sDangerFileList = sDangerFile.split("\n");

		// Shrinks the cap to the real line count so the copy loop never indexes past the split
		// array.
		if (sDangerFileList.length < maxLength) {
			maxLength = sDangerFileList.length;
		}

		String[] dangerFileList = new String[maxLength];
		for (int i = 0; i < maxLength; i++) {
			dangerFileList[i] = sDangerFileList[i];
		}
		List<CloudApkInfo> fileList = new ArrayList<CloudApkInfo>();
		for (String file : dangerFileList) {
			if (file.trim().length() > 0) {
				CloudApkInfo PkgInfo = new CloudApkInfo();
				// The asterisk must be escaped because split takes a regular expression.
				String[] temp = file.split("\\*");
				if (temp != null && temp.length > 0) {
					if (temp[0].trim().length() > 0) {
						PkgInfo.setInstallPath(temp[0]);
					}
				}
				if (temp != null && temp.length > 1) {
					if (temp[1].trim().length() > 0) {
						PkgInfo.setVirusName(temp[1]);
					}
				}
				// Only files still on disk are returned, and duplicates are filtered by
				// CloudApkInfo equality.
				File f = new File(PkgInfo.getInstallPath());
				if (f.exists()) {
					if (!fileList.contains(PkgInfo)) {
						fileList.add(PkgInfo);
					}
				}
			}
		}
		return fileList;

	}


	/**
	 * Records have the form pkgName*installPath*virusName, one per line, as written by
	 * saveDangerPackageInfo. The returned list keeps the stored order and contains only packages
	 * that PackageManager still resolves, each with its display label set as the name.
	 */
	public static List<CloudApkInfo> getDangerPackageList(Context context) {

		String packageList = context.getSharedPreferences("dangerpackage",
				Context.MODE_PRIVATE).getString("packagelist", "");

		String[] dangerousPackageList = packageList.split("\n");
		List<CloudApkInfo> cloudApkInfoList = new ArrayList<CloudApkInfo>();
		PackageManager pm = context.getPackageManager();
		if (packageList != null && packageList.trim().length() > 0
				&& dangerousPackageList != null
				&& dangerousPackageList.length > 0) {
			for (String Pkg : dangerousPackageList) {
				CloudApkInfo apkInfo = new CloudApkInfo();
				if (Pkg.trim().length() > 0) {
					String[] temp = Pkg.split("\\*");
					try {
						if (Pkg.trim().length() > 0) {
							if (temp[0].trim().length() > 0) {
								apkInfo.setPkgName(temp[0]);
							}
							if (temp[1].trim().length() > 0) {
								apkInfo.setInstallPath(temp[1]);
							}
							if (temp[2].trim().length() > 0) {
								apkInfo.setVirusName(temp[2]);
							}
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					try {

						// An uninstalled package throws NameNotFoundException, which is logged,
						// and the record is dropped.
						ApplicationInfo appInfo = pm.getApplicationInfo(
								apkInfo.getPkgName(),
								PackageManager.GET_ACTIVITIES);
						if (appInfo != null) {
							if (!cloudApkInfoList.contains(apkInfo)) {
								String appName = appInfo.loadLabel(pm)
										.toString();
								apkInfo.setName(appName);
								cloudApkInfoList.add(apkInfo);
							}
						}
					} catch (PackageManager.NameNotFoundException e) {

						e.printStackTrace();
					}

				}

			}

		}
		return cloudApkInfoList;

	}

	/**
	 * Matches package names case-insensitively against installed flagged packages and returns the
	 * first match's virus name. Returns null when the package is not listed or not installed.
	 */
	public static String getDangerPackageVirusName(Context context, String pkgName) {
		List<CloudApkInfo> dpl = getDangerPackageList(context);
		if (dpl != null && dpl.size() > 0) {
			for (CloudApkInfo dpi : dpl) {
				if (dpi.getPkgName().equalsIgnoreCase(pkgName)) {
					return dpi.getVirusName();
				}
			}
		}
		return null;
	}

	/**
	 * Never returns null or empty: a missing telephony service or an empty device ID falls back to
	 * the fixed string below.
	 */
	public static String getIMEI(Context context) {
		// 获取用户IMEI
		TelephonyManager TelephonyMgr = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String szImei = "";
		if (TelephonyMgr != null) {
			szImei = TelephonyMgr.getDeviceId();
		}

		if (TextUtils.isEmpty(szImei))
			szImei = "000000000000000";
		
		return szImei;
	}

	/**
	 * Same fallback rule as getIMEI, applied to the subscriber ID.
	 */
	public static String getIMSI(Context context) {
		String szImsi = "";
		// 获取用户IMSI
		TelephonyManager TelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

		if (TelephonyMgr != null) {
			szImsi = TelephonyMgr.getSubscriberId();
		}

		if (TextUtils.isEmpty(szImsi))
			szImsi = "000000000000000";

		return szImsi;
	}

	/**
	 * Returns the versionCode as a decimal string, or "1" when the package is not found.
	 */
	public static String getVersionCode(String targetPackageName, Context context) {
		String version = null;
		PackageManager pm = context.getPackageManager();
		PackageInfo pi;
		try {
			pi = pm.getPackageInfo(targetPackageName,
					PackageManager.GET_ACTIVITIES);
			version = "" + pi.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if (TextUtils.isEmpty(version))
			version = "1";
		return version;
	}

	/**
	 * Returns versionName, or a fixed fallback string when the package is not found or its
	 * versionName is empty.
	 */
	public static String getVersionName(String targetPackageName, Context context) {
		String version = null;
		PackageManager pm = context.getPackageManager();
		PackageInfo pi;
		try {
			pi = pm.getPackageInfo(targetPackageName,
					PackageManager.GET_ACTIVITIES);
			version = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if (TextUtils.isEmpty(version))
			version = "nq.1";
		return version;
	}

	/**
	 * Reports the MAC address exactly as WifiManager's current connection info gives it.
	 */
	public static String getWIFIMACAddr(Context context) {
		WifiManager wm = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wm.getConnectionInfo();

		return info.getMacAddress();
	}

	/**
	 * True only when the package declares at least one requested permission; an unknown package or
	 * any exception gives false.
	 */
	public static boolean hasPermissions(Context context, String packageName) {
		boolean bResult = false;
		PackageManager pm = context.getPackageManager();
		PackageInfo pi;
		try {
			pi = pm.getPackageInfo(packageName,
					PackageManager.GET_PERMISSIONS);
			String[] permission = pi.requestedPermissions;
			if (permission != null && permission.length > 0) {
				bResult = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			bResult = false;
		}

		return bResult;
	}

	/**
	 * 将int转为长度为4的byte数组（低字节在前）
	 */
	public static byte[] int2Bytes(int length) {
		byte[] bytes = new byte[4];
		for (int i = 0; i < 4; i++) {
			// Byte i takes bits 8i to 8i+7, so 0x01020304 becomes {0x04, 0x03, 0x02, 0x01}.
			bytes[i] = (byte) (length >> i * 8 & 0xff);
		}
		return bytes;
	}

	/**
	 * A null or empty name returns false without reading the list; otherwise it compares
	 * case-insensitively against installed flagged packages only.
	 */
	public static boolean isDangerousApp(Context context, String pkgName) {
		boolean isDanger = false;
		if (pkgName != null && !pkgName.equals("")) {
			List<CloudApkInfo> dangerousPackageList = getDangerPackageList(context);
			for (CloudApkInfo apk : dangerousPackageList) {
				if (pkgName.equalsIgnoreCase(apk.getPkgName())) {
					isDanger = true;
					break;
				}
			}
		}
		return isDanger;
	}

	/**
	 * Compares the two version strings as Strings, so order is lexicographic. "20240102" sorts
	 * after "20240101" and makes this return false, meaning an update is due; equal strings return
	 * true.
	 */
	public static boolean isLatestVirusDB(Context context) {
		boolean bResult = true;
		// check if needs to update
		String szVirusDBInResourceInJar = AntiVirusAdapter
				.getLatestVirusDBVersion(context);
		String szCurrentVirusVersion = AntiVirusAdapter
				.getCurrentVirusDBVersion(context);
		if (szVirusDBInResourceInJar.compareTo(szCurrentVirusVersion) > 0) {
			bResult = false;
		}
		return bResult;
	}
	
	/**
	 * Loads the multi-SIM manager class by reflection, gets its default instance through the
	 * static getDefault, then calls isMultiSimEnabled. Any failure, including the class not
	 * existing on the device, is logged and gives false.
	 */
	public static boolean isMultiSim() {
		try {
			Class<?> multiSimTelephonyManagerclass  = Class.forName("android.telephony.MSimTelephonyManager");
			Method multiSimTelephonyManagerMethod = multiSimTelephonyManagerclass.getMethod("getDefault", new Class[] {});
			Method method_isMultiSimEnabled = multiSimTelephonyManagerclass.getMethod("isMultiSimEnabled",  new Class[] {});
			Object obj_Default = multiSimTelephonyManagerMethod.invoke(null, new Object[] {});
			boolean isMultiSimEnabled = (Boolean) method_isMultiSimEnabled.invoke(obj_Default, new Object[] {});
			return isMultiSimEnabled;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * An unknown package leaves the flags at 0 and is reported as non-system.
	 */
	public static boolean isSystemPackageByPkgName(String pkgName, Context context)
	{
		boolean isSystemApp = true;
		int sFlags = 0;
		try 
		{
			PackageManager mPm = context.getPackageManager();
			PackageInfo packageInfo = mPm.getPackageInfo(pkgName,0);
			sFlags = packageInfo.applicationInfo.flags;
		}
		catch (PackageManager.NameNotFoundException e) 
		{
		}

		// FLAG_SYSTEM is the value 1, so the masked result is either 0 or 1, and the comparison
		// with 1 tests that bit directly.
		if((sFlags & ApplicationInfo.FLAG_SYSTEM) != 1){
			isSystemApp = false;
		}
		
		return isSystemApp; 
	}


	/**
	 * Treats empty, null, "-1", "-2", "-3" and the literal text "null" as unknown; any other
	 * string, even one that is not numeric, counts as known.
	 */
	public static boolean isUnknownNum(String num) {
		if (TextUtils.isEmpty(num)) {
			return true;
		}
		if ("-1".equals(num) || "-2".equals(num) || "-3".equals(num) || "null".equals(num)) {
			return true;
		}
		return false;
	}

	/**
	 * True only when the Wi-Fi network exists and is connected; Wi-Fi that is switched on but not
	 * associated gives false.
	 */
	public static boolean isWifiOpen(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni;
		boolean wifiOpen = false;
		ni = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (ni != null && ni.isConnected()) {
			wifiOpen = true;
		}

		return wifiOpen;
	}

	/**
	 * Uses powers of 1024. Whole quotients print with no decimals; other values get one decimal
	 * for K and two for M, G and T. For example, 2048 gives "2K", 1536 gives "1.5K" and 1572864
	 * gives "1.50M". Negative lengths follow the same thresholds mirrored below zero, and
	 * String.format uses the default locale's decimal separator.
	 */
	public static final String prettyBytes(long length) {
		StringBuilder result = new StringBuilder();

		if (length < 0) {
			if (length > -1024L) {
				result.append(String.valueOf(length));
				result.append('B');
			} else if (length > -1048576L) {
				// Math.round returns a long, so the difference is zero only when the quotient is a
				// whole number.
				if ((Math.round(length / 1024.0) - length / 1024.0) == 0) {
					result
							.append(String.format("%.0f",
									(length / 1024.0)));
				} else {
					result
							.append(String.format("%.1f",
									(length / 1024.0)));
				}
				result.append('K');
			} else if (length > -1073741824L) {
				if ((Math.round(length / 1048576.0) - length / 1048576.0) == 0) {
					result
							.append(String.format("%.0f",
									(length / 1048576.0)));
				} else {
					result
							.append(String.format("%.2f",
									(length / 1048576.0)));
				}
				result.append('M');
			} else if (length > -1099511627776L) {
				if ((Math.round(length / 1073741824.0) - length / 1073741824.0) == 0) {
					result
							.append(String.format("%.0f",
									(length / 1073741824.0)));
				} else {
					result
							.append(String.format("%.2f",
									(length / 1073741824.0)));
				}
				result.append('G');
			} else {
				if ((Math.round(length / 1099511627776.0) - length / 1099511627776.0) == 0) {
					result
							.append(String.format("%.0f",
									(length / 1099511627776.0)));
				} else {
					result
							.append(String.format("%.2f",
									(length / 1099511627776.0)));
				}
				result.append('T');
			}
		} else {
			if (length < 1024L) {
				result.append(String.valueOf(length));
				result.append('B');
			} else if (length < 1048576L) {
				if ((Math.round(length / 1024.0) - length / 1024.0) == 0) {
					result
							.append(String.format("%.0f",
									(length / 1024.0)));
				} else {
					result
							.append(String.format("%.1f",
									(length / 1024.0)));
				}
				result.append('K');
			} else if (length < 1073741824L) {
				if ((Math.round(length / 1048576.0) - length / 1048576.0) == 0) {
					result
							.append(String.format("%.0f",
									(length / 1048576.0)));
				} else {
					result
							.append(String.format("%.2f",
									(length / 1048576.0)));
				}
				result.append('M');
			} else if (length < 1099511627776L) {
				if ((Math.round(length / 1073741824.0) - length / 1073741824.0) == 0) {
					result
							.append(String.format("%.0f",
									(length / 1073741824.0)));
				} else {
					result
							.append(String.format("%.2f",
									(length / 1073741824.0)));
				}
				result.append('G');
			} else {
				if ((Math.round(length / 1099511627776.0) - length / 1099511627776.0) == 0) {
					result
							.append(String.format("%.0f",
									(length / 1099511627776.0)));
				} else {
					result
							.append(String.format("%.2f",
									(length / 1099511627776.0)));
				}
				result.append('T');
			}
		}
		return result.toString();
	}

	/**
	 * Sizes a buffer from file.length() and expects one read call to fill it. A short read raises
	 * IOException, and the stream is closed in the finally block on both paths.
	 */
	public static byte[] readFile(String sFile) throws IOException {
				File file = new File(sFile);
				if (sFile == null || sFile.equals("")) {
					throw new NullPointerException();
				}
				// read the whole file into a byte buffer
				long len = file.length();
				byte[] buf = new byte[(int) len];
				BufferedInputStream reader = new BufferedInputStream(
						new FileInputStream(file));
				try {
					int read = reader.read(buf);
					if (read != len) {
						throw new IOException();
					}
				} finally {
					reader.close();
				}
				return buf;
	}

	/**
	 * Appends path*virusName unless a record with the same path already exists, compared trimmed
	 * and case-insensitively; the existing virus name is then left unchanged. The first record is
	 * written without a leading newline so the split in getDangerFileList yields no empty first
	 * line.
	 */
	public static void saveDangerFileInfo(Context context, String path, String virusName) {
		if (path != null) {
			SharedPreferences sp = context.getSharedPreferences(
					"dangerfile", Context.MODE_PRIVATE);
			String sDangerFile = sp.getString("dangerfile", "");

			String[] dangerFileList = sDangerFile.split("\n");

			boolean needSaveInfo = true;

			if (sDangerFile != null && sDangerFile.trim().length() > 0
					&& dangerFileList != null && dangerFileList.length > 0) {

				for (String element : dangerFileList) {
					if (element.trim().length() > 0) {
						String[] temp = element.split("\\*");
						if (temp != null && temp.length > 0
								&& path.trim().equalsIgnoreCase(
										temp[0].trim())) {
							needSaveInfo = false;
							break;
						}

					}
				}

				if (needSaveInfo) {

					sp.edit()
							.putString(
									"dangerfile",
									sDangerFile + "\n" + path + "*"
											+ virusName).commit();
				}

			} else {
				sp.edit().putString(
						"dangerfile",
						path + "*"
								+ virusName).commit();

			}
		}
	}

	/**
	 * Same append rule as saveDangerFileInfo, keyed on the package name. The installPath and
	 * virusName of an existing record are not updated.
	 */
	static public void saveDangerPackageInfo(Context context, String pkgName, String installPath, String virusName) {
		if (pkgName != null) {
			SharedPreferences sp = context.getSharedPreferences(
					"dangerpackage", Context.MODE_PRIVATE);
			String packageList = sp.getString("packagelist", "");

			String[] dangerousPackageList = packageList.split("\n");

			boolean needSaveInfo = true;

			if (packageList != null && packageList.trim().length() > 0
					&& dangerousPackageList != null
					&& dangerousPackageList.length > 0) {

				for (String Pkg : dangerousPackageList) {
					if (Pkg.trim().length() > 0) {
						String[] temp = Pkg.split("\\*");
						if (Pkg.trim().length() > 0
								&& pkgName.trim().equalsIgnoreCase(temp[0].trim())) {
							needSaveInfo = false;
							break;
						}

					}
				}

				if (needSaveInfo) {
					sp.edit()
							.putString(
									"packagelist",
									packageList + "\n" + pkgName + "*"
											+ installPath + "*" + virusName).commit();
				}

			} else {
				sp.edit().putString(
						"packagelist",
						pkgName + "*"
						+ installPath + "*" + virusName).commit();
			}
		}
	}

	/**
	 * Sets the next check time to NextConnectTime minutes from now. For example, "90" stores now
	 * plus 90 minutes. When that value is empty or not an integer, it stores now plus one day
	 * instead. If the key is absent, the next time is left untouched. The last check time is
	 * always set to now.
	 */
	public static void saveNextConnectTime(Context context, ContentValues contentValues, AppValue mAppValue) {
		// save next_dialycheck_time
		Calendar nextTime = Calendar.getInstance();
		nextTime.add(Calendar.DAY_OF_YEAR, 1);
		if (contentValues.containsKey("NextConnectTime")) {
			String strInterval = contentValues.getAsString(
					"NextConnectTime").trim();
			if (!TextUtils.isEmpty(strInterval)) {
				try {
					int iInterval = Integer.valueOf(strInterval);
					Calendar tmpTime = Calendar.getInstance();
					tmpTime.add(Calendar.MINUTE, iInterval);
					SPFJallaRenRW.putLong(context,
							NQSPFManager.EnumJallaRenAV.next_dialycheck_time,
							tmpTime.getTimeInMillis());
				} catch (Exception e) {
					SPFJallaRenRW.putLong(context,
							NQSPFManager.EnumJallaRenAV.next_dialycheck_time,
							nextTime.getTimeInMillis());
				}
			} else {
				SPFJallaRenRW
						.putLong(context,
								NQSPFManager.EnumJallaRenAV.next_dialycheck_time,
								nextTime.getTimeInMillis());
			}
		}
		SPFJallaRenRW.putLong(context,
				NQSPFManager.EnumJallaRenAV.last_dialycheck_time, System
						.currentTimeMillis());
	}

	/**
	 * Delegates only when the adapter singleton exists; otherwise it does nothing.
	 */
	public static void sendNotificationfromAv(Context context) {
		if (AntiVirusAdapter.getAntiVirusAdapter() != null) {
			AntiVirusAdapter.getAntiVirusAdapter().sendNotificationfromAv(context);
		}
		return;
	}

	/**
	 * Posts a new Message whose what, arg1 and obj carry the three values, so the handler
	 * processes it on its own looper thread.
	 */
	public static void sendUpdateVirusDBMessage(Handler mHandler, int iMsgID,
			int strID, Object info) {
		Message msg = new Message();
		msg.what = iMsgID;
		msg.arg1 = strID;
		msg.obj = info;
		mHandler.sendMessage(msg);
		return;
	}

	/**
	 * Posts a message that carries only its what code.
	 */
	public static void sendUserMessage(Handler mHandler, int iMsgID) {
		Message msg = new Message();
		msg.what = iMsgID;
		mHandler.sendMessage(msg);
	}

	/**
	 * Same as the one-argument form, but also sets arg1.
	 */
	public static void sendUserMessage(Handler mHandler, int iMsgID, int arg) {
		Message msg = new Message();
		msg.what = iMsgID;
		msg.arg1 = arg;
		mHandler.sendMessage(msg);
	}

	/**
	 * Always posts under the same notification ID, so each call replaces the previous one.
	 * FLAG_AUTO_CANCEL removes it when tapped, and FLAG_UPDATE_CURRENT makes the existing
	 * PendingIntent take on the new intent's extras.
	 */
	public static void showNotificationManualClear(Context context, Intent intent, String szNotice, String szContent,
			int iIconRes) {

		Notification n = new Notification(iIconRes, szNotice, System.currentTimeMillis());

		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		n.flags |= Notification.FLAG_AUTO_CANCEL;
		n.setLatestEventInfo(context, szNotice, szContent, PendingIntent
				.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
		nm.notify(300000, n);

	}

}
