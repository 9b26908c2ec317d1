/*
 * Collects device, SIM, network, location, app and CPU details from Android system services,
 * `Build` fields and `/proc/cpuinfo`, mostly as strings. Failures are caught and logged through
 * LogUtils. The caller then gets a fallback value such as "nul", "0", -1 or null instead of an
 * exception. Most methods reach the system through the static `Utils.getContext()`,
 * `Utils.getResources()` or `Utils.getSp()`, so those must be ready before the methods run.
 * `getClientID` and `getDeviceID` pass identifiers through `encrypt`, keyed by the CUID. CPU
 * queries parse cpuinfo text into a small `CPUInfo` bit-field record. Day comparisons convert
 * epoch millis to local day numbers with the default time zone.
 */
package com.zendalia.ssp.base.utils;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.webkit.WebSettings;

import com.zendalia.ssp.base.core.common.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.RandomAccessFile;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;
import java.util.zip.GZIPOutputStream;

public class SystemUtils {

	public static final int SECONDS_IN_DAY = 60 * 60 * 24;
	/**
	 * 86,400,000 ms; `toDay` divides by it and `isSameDayOfMillis` uses it as the window limit.
	 */
	public static final long MILLIS_IN_DAY = 1000L * SECONDS_IN_DAY;

	// 系统版本号
	public static String getOSVersion() {
		String version = "";
		try {
			version = Build.VERSION.RELEASE;
		} catch (Exception e) {
			e.printStackTrace();
		}

		// A null or empty release string becomes "nul", so callers get a non-empty string.
		if (TextUtils.isEmpty(version))
			version = "nul";

		return version;
	}

	public static int getSDK_INT() {
		return Build.VERSION.SDK_INT;
	}

	/**
	 * 
	 * 方法名: getVendor 获取手机品牌
	 * 
	 * 返回类型: String
	 */
	public static String getVendor() {
		String vendor = "";
		try {
			vendor = Build.BRAND;
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (TextUtils.isEmpty(vendor))
			vendor = "nul";

		return vendor;
	}

	public static String getDeviceModel() {
		String model = "";
		try {
			model = Build.MODEL;
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (TextUtils.isEmpty(model))
			model = "nul";

		return model;
	}

	/**
	 * 
	 * 方法名: getIMSI 国际移动用户识别码，唯一识别一个手机用户。
	 * 
	 * 返回类型: String
	 */
	public static String getIMSI() {
		Context context = Utils.getContext();
		String imsi = "nul";
		// Without a context, "nul" is returned before any telephony call.
		if (context == null) {
			return imsi;
		}
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// A throw here, such as a missing phone permission, leaves imsi at "nul". A null or
			// empty result is also mapped to "nul" below.
			imsi = tm.getSubscriberId();
			if (TextUtils.isEmpty(imsi)) {
				imsi = "nul";
			}
		} catch (Exception e) {
			LogUtils.w("获取IMSI 失败");
			LogUtils.w(e);
		}
		return imsi;
	}

	/**
	 * 
	 * 方法名: getOperatorsName 获取手机服务商名字 0-未知或非法值 1-移动 2-电信 3-联通
	 * 
	 * 返回类型: int
	 */
	public static int getOperatorsName() {
		int ProvidersName = 0;
		try {
			// `getIMSI` returns at worst "nul", which matches no prefix and so yields 0. The codes
			// do not follow prefix order: 46000 or 46002 give 1, 46001 gives 3, 46003 gives 2.
			String IMSI = getIMSI();
			if (IMSI.startsWith("46000") || IMSI.startsWith("46002")) {
				ProvidersName = 1;// 中国移动
			} else if (IMSI.startsWith("46001")) {
				ProvidersName = 3;// 中国联通
			} else if (IMSI.startsWith("46003")) {
				ProvidersName = 2;// 中国电信
			}
		} catch (Exception e) {
			LogUtils.w("获取手机服务商名字 失败");
			LogUtils.w(e);
		}
		return ProvidersName;
	}

	public static boolean hasSimCard(TelephonyManager telMgr) {
		boolean result = true;
		int simState = telMgr.getSimState();
		// Only ABSENT and UNKNOWN count as "no card". Every other state, including locked states,
		// returns true. A null telMgr throws here, and the callers catch that.
		switch (simState) {
		case TelephonyManager.SIM_STATE_ABSENT: // 没有SIM卡
			result = false;
			break;
		case TelephonyManager.SIM_STATE_UNKNOWN:
			result = false;
			break;
		}
		LogUtils.d(result ? "有SIM卡" : "无SIM卡");
		return result;
	}

	public static String getCellularId() {
		String cellularId = "";
		try {
			String curPkgName = Config.getAppPackageName();
			// For this one host package name, "0" is returned without touching telephony.
			if ("cn.nubia.gallerylockscreen".equals(curPkgName)) {
				return "0";
			}

			TelephonyManager tm = ((TelephonyManager) Utils.getContext().getSystemService(Context.TELEPHONY_SERVICE));
			if (!hasSimCard(tm)) {
				LogUtils.w("没有sim卡");
				// cellularId is still empty at this point, so a device without a SIM always gets
				// "0".
				if (TextUtils.isEmpty(cellularId)) {
					cellularId = "0";
				}
				return cellularId;
			}

			CellLocation location = tm.getCellLocation();
			if (location != null) {
				// Appending to the empty string turns the int into text, e.g. cell id 12345 gives
				// "12345". GSM yields the cell id and CDMA the base-station id. A null or other
				// location type leaves it empty, which becomes "0" below.
				if (location instanceof GsmCellLocation) {
					GsmCellLocation gsmLocation = (GsmCellLocation) location;
					cellularId += gsmLocation.getCid();
				} else if (location instanceof CdmaCellLocation) {
					CdmaCellLocation cdmaCellLocation = (CdmaCellLocation) location;
					cellularId += cdmaCellLocation.getBaseStationId();
				}
			}
		} catch (Exception e) {
			LogUtils.w("getCellularId 失败");
			LogUtils.w(e);
		}

		if (TextUtils.isEmpty(cellularId)) {
			cellularId = "0";
		}
		return cellularId;
	}

	public static String getLac() {
		String lac = "";
		try {
			String curPkgName = Config.getAppPackageName();
			// Same host package short-circuit as in `getCellularId`.
			if ("cn.nubia.gallerylockscreen".equals(curPkgName)) {
				return "0";
			}

			TelephonyManager tm = ((TelephonyManager) Utils.getContext().getSystemService(Context.TELEPHONY_SERVICE));
			if (!hasSimCard(tm)) {
				LogUtils.w("没有sim卡");
				if (TextUtils.isEmpty(lac)) {
					lac = "0";
				}
				return lac;
			}

			CellLocation location = tm.getCellLocation();
			if (location != null) {
				// GSM contributes the location area code and CDMA the network id. Anything else
				// ends as "0".
				if (location instanceof GsmCellLocation) {
					GsmCellLocation gsmLocation = (GsmCellLocation) location;
					lac += gsmLocation.getLac();
				} else if (location instanceof CdmaCellLocation) {
					CdmaCellLocation cdmaLocation = (CdmaCellLocation) location;
					lac += cdmaLocation.getNetworkId();
				}
			}
		} catch (Exception e) {
			LogUtils.w("Get Lac 失败");
			LogUtils.w(e);
		}

		if (TextUtils.isEmpty(lac)) {
			lac = "0";
		}
		return lac;
	}

	public static String getMcc() {
		String mcc = "nul";
		try {
			String curPkgName = Config.getAppPackageName();
			if ("cn.nubia.gallerylockscreen".equals(curPkgName)) {
				LogUtils.w("gallerylockscreen not lcp");
				// mcc is still "nul" here, so this branch always returns the 460 fallback.
				if (TextUtils.isEmpty(mcc) || "nul".equals(mcc)) {
					return "460";
				}
				return mcc;
			}
			TelephonyManager tm = ((TelephonyManager) Utils.getContext().getSystemService(Context.TELEPHONY_SERVICE));
			if (tm != null) {
				String operator = tm.getNetworkOperator();
				// Only an operator string longer than three characters is used; its first three
				// characters are kept, e.g. "12345" gives "123". Otherwise the 460 fallback
				// applies.
				if (operator != null && operator.length() > 3) {
					mcc = operator.substring(0, 3);
				}
			}
		} catch (Exception e) {
			LogUtils.w("get Mcc 失败");
			LogUtils.w(e);
		}
		if (TextUtils.isEmpty(mcc) || "nul".equals(mcc)) {
			mcc = "460";
		}
		return mcc;
	}

	/**
	 * 
	 * 方法名: getBssId 获取当前连接WiFi的BSSID
	 * 
	 * 返回类型: String
	 */
	public static String getBssId() {
		String mBss_id = "nul";
		try {
			// WifiManager is taken from the application context. There are three possible
			// outcomes: the BSSID, "nul" when the manager or info is missing or a call throws, or
			// "0" when `getBSSID` returns null or empty.
			WifiManager wifiManager = (WifiManager) Utils.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			if (wifiManager != null) {
				WifiInfo wifiInfo = wifiManager.getConnectionInfo();
				if (wifiInfo != null) {
					mBss_id = wifiInfo.getBSSID();
				}
			}
		} catch (Exception e) {
			LogUtils.w("获取手机mac地址 失败");
			LogUtils.w(e);
		}

		if (TextUtils.isEmpty(mBss_id))
			mBss_id = "0";

		return mBss_id;
	}

	/**
	 * 
	 * 方法名: getAndroidID 获取androidID
	 * 
	 * 返回类型: String
	 */
	public static String getAndroidID() {
		String androidID = "nul";
		try {
			// If `getString` returns null, `trim()` throws before assignment, so "nul" is kept via
			// the catch.
			androidID = Settings.Secure.getString(Utils.getContext().getContentResolver(), Settings.Secure.ANDROID_ID).trim();

			if (TextUtils.isEmpty(androidID)) {
				androidID = "nul";
			} else {
				// 长度不够的，用2补齐
				int diff = 16 - androidID.length();
				if (diff <= 0) {
					androidID = androidID.substring(0, 16);
				} else {
					StringBuilder androidIdBuffer = new StringBuilder(androidID);
					while (diff > 0) {
						androidIdBuffer.append("2");
						--diff;
					}
					androidID = androidIdBuffer.toString();
				}
			}

		} catch (Exception e) {
			LogUtils.w("获取Android ID 失败");
			LogUtils.w(e);
		}
		return androidID;

	}

	/**
	 * 经度、纬度
	 */
	public static double[] getLocation() {
		double[] p;
		try {
			String curPkgName = Config.getAppPackageName();
			if ("cn.nubia.gallerylockscreen".equals(curPkgName)) {
				p = new double[] { -1, -1 };
			} else {
				LocationManager locationManager = (LocationManager) Utils.getContext().getSystemService(Context.LOCATION_SERVICE);

				List<String> providers = locationManager.getProviders(true);
				String locationProvider = null;
				Location location = null;
				// GPS is preferred over the network provider among enabled providers. Only the
				// last known fix is read; no new fix is requested.
				if (providers.contains(LocationManager.GPS_PROVIDER)) {
					locationProvider = LocationManager.GPS_PROVIDER;
					location = locationManager.getLastKnownLocation(locationProvider);
				} else if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
					locationProvider = LocationManager.NETWORK_PROVIDER;
					location = locationManager.getLastKnownLocation(locationProvider);
				}

				// Longitude comes first in the array. {-1, -1} is returned for the host package,
				// no usable provider, no cached fix or any exception.
				if (null == location) {
					p = new double[] { -1, -1 };
				} else {
					p = new double[] { location.getLongitude(), location.getLatitude() };
				}
			}
		} catch (Exception e) {
			LogUtils.w("获取经纬度失败");
			e.printStackTrace();
			p = new double[] { -1, -1 };
		}

		return p;
	}

	public static int getDeviceType() {
		int device = 0;
		try {
			// The mask keeps only the size bits. LARGE and larger give 5, smaller sizes give 4,
			// and an exception leaves 0.
			int size = Utils.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;

			if (size >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
				device = 5;
			} else {
				device = 4;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return device;
	}

	public static String getDevice() {
		String mModel = Build.MODEL;
		if (TextUtils.isEmpty(mModel)) {
			mModel = "nul";
		} else {
			// Underscores inside each part become hyphens, so the single "_" joining manufacturer
			// and model stays the only one. For example, "Foo" and "Bar_1" give "Foo_Bar-1".
			mModel = mModel.replace("_", "-");
		}

		String mManufacturer = Build.MANUFACTURER;
		if (TextUtils.isEmpty(mManufacturer)) {
			mManufacturer = "nul";
		} else {
			mManufacturer = mManufacturer.replace("_", "-");
		}

		return mManufacturer + "_" + mModel;
	}

	private static String encrypt(String s) {
		try {
			// AES key is the CUID. On any failure s is not reassigned, so the plain input is
			// returned.
			s = KeyUtil.encryptAES(CuidUtils.getCuid(), s);
		} catch (Exception e) {
			LogUtils.w("encrypt ChannelID error." + e);
		}
		return s;
	}

	public static String getClientID() {
		// Encrypts whatever `NetworkUtils.getIMEI(0)` returns.
		return encrypt(NetworkUtils.getIMEI(0));
	}

	public static String getDeviceID() {
		String mac = NetworkUtils.getMacAddress();
		// An empty or null MAC yields "" and skips encryption.
		if (!TextUtils.isEmpty(mac))
			mac = encrypt(mac);
		else
			mac = "";
		return mac;
	}

	/**
	 * 方法名:loopWeb 跳转系统浏览器
	 * 
	 * 参数:@param url
	 * 
	 * 返回类型:boolean
	 */
	public static boolean loopWeb(String url) {
		boolean succeed = false;
		try {
			Intent launchBrowser = new Intent(Intent.ACTION_VIEW);
			// NEW_TASK is set because this context need not be an Activity. Only
			// ActivityNotFoundException is caught here.
			launchBrowser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			launchBrowser.setData(Uri.parse(url));
			Utils.getContext().startActivity(launchBrowser);
			succeed = true;
		} catch (ActivityNotFoundException e) {
			LogUtils.w("跳转系统浏览器 失败");
			LogUtils.w(e);
		}
		return succeed;
	}

	/**
	 * 获得DPI density
	 */
	public static float getDPI() {
		WindowManager wm = (WindowManager) Utils.getContext().getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metric = new DisplayMetrics();
		// No try/catch here: a missing window service or display throws to the caller.
		wm.getDefaultDisplay().getMetrics(metric);
		// Scale factor relative to the baseline density, unlike `getDeviceDPI`, which returns dots
		// per inch.
		float density = metric.density; // 屏幕密度（像素比例：0.75/1.0/1.5/2.0）
		return density;
	}

	public static double getDeviceDPI() {
		WindowManager wm = (WindowManager) Utils.getContext().getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metric = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(metric);
		double densityDpi = metric.densityDpi;
		return densityDpi;
	}

	/**
	 * 
	 * 获取软件版本名
	 */
	public static String getAppVer() {
		String appVerString;
		// `getAppVersionInfo` is queried twice, once for the null check and once for the value,
		// and each call goes to PackageManager.
		if (getAppVersionInfo() == null) {
			appVerString = "nul";
		} else {
			appVerString = getAppVersionInfo().versionName;
		}
		return appVerString;
	}

	/**
	 * 获取软件版本号
	 * 
	 * @return：未获取到版本号：为0；否则为版本号：
	 */
	public static int getAppVerCode() {
		int appVerCode;
		if (getAppVersionInfo() == null) {
			appVerCode = 0;
		} else {
			appVerCode = getAppVersionInfo().versionCode;
		}
		return appVerCode;
	}

	/**
	 * 获取软件版本信息
	 */
	private static PackageInfo getAppVersionInfo() {
		PackageInfo info = null;
		try {
			PackageManager manager = Utils.getContext().getPackageManager();
			// Looks up this app's own package. Failure returns null, which the two callers map to
			// "nul" and 0.
			info = manager.getPackageInfo(Utils.getContext().getPackageName(), PackageManager.GET_CONFIGURATIONS);
		} catch (Exception e) {
			LogUtils.w("AppVersionInfo 获取失败");
			LogUtils.w(e);
		}
		return info;
	}

	public static void initUserAgent() {
		SharedPreferences sp = Utils.getSp();
		try {
			// The user agent is computed only when nothing is cached under "UA_KEY", so later
			// calls just read the preference.
			String userAgent = sp.getString("UA_KEY", null);
			if (userAgent == null) {
				String UA = "";
				// From API 17, WebSettings supplies the UA. If that throws, or on older versions,
				// the "http.agent" system property is used.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
					try {
						UA = WebSettings.getDefaultUserAgent(Utils.getContext());
					} catch (Exception e) {
						UA = System.getProperty("http.agent");
					}
				} else {
					UA = System.getProperty("http.agent");
				}

				// An empty UA is not stored, so a later call tries again. `commit()` writes
				// synchronously.
				if (TextUtils.isEmpty(UA)) {
					LogUtils.w("获取UA失败");
				} else {
					sp.edit().putString("UA_KEY", UA).commit();
				}
			}
		} catch (Exception e) {
			LogUtils.w("UserAgent 获取失败");
			LogUtils.w(e);
		}
	}

	public static byte[] gZip(byte[] data) {
		byte[] b = null;
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			GZIPOutputStream gzip;
			gzip = new GZIPOutputStream(bos);
			gzip.write(data);
			// `finish` and `close` write the gzip trailer before the buffer is copied; reading it
			// earlier would give a truncated stream. Any failure, including null data, returns
			// null.
			gzip.finish();
			gzip.close();
			b = bos.toByteArray();
			bos.close();
		} catch (Exception ex) {
			LogUtils.w("GZip压缩失败");
			LogUtils.w(ex);
		}
		return b;
	}

	/**
	 * 获取系统语言
	 */
	public static String getLanguage() {
		String language;
		try {
			Locale locale = Utils.getResources().getConfiguration().locale;
			// Language code only, e.g. "en" without the country. "nul" on failure.
			language = locale.getLanguage();
		} catch (Exception e) {
			LogUtils.w("系统语言 获取失败");
			LogUtils.w(e);
			language = "nul";
		}
		return language;
	}

	/**
	 * 获取手机分辨率
	 */
	@SuppressLint("NewApi")
	public static String getResolution() {
		String mResolution = "";
		try {
			WindowManager wm = (WindowManager) Utils.getContext().getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			// API 14+ uses `Display.getSize`, and older versions use `getWidth`/`getHeight`.
			// Either way the format is "width_height", e.g. "1080_1920". "nul" appears only after
			// an exception.
			if (Build.VERSION.SDK_INT > 13) {
				Point size = new Point();
				display.getSize(size);
				int width = size.x;
				int height = size.y;
				mResolution = width + "_" + height;
			} else {
				int width = display.getWidth();
				int height = display.getHeight();
				mResolution = width + "_" + height;
			}
		} catch (Exception e) {
			LogUtils.w("手机分辨率 获取失败");
			LogUtils.w(e);
			if (TextUtils.isEmpty(mResolution)) {
				mResolution = "nul";
			}
		}
		return mResolution;
	}

	/**
	 * 设备是否root
	 * 
	 * @return true为root false无root或检测root失败
	 */
	public static boolean isRoot() {
		boolean bIsRoot = false;
		String[] kSuSearchPaths = { "/system/bin/", "/system/xbin/", "/system/sbin/", "/sbin/", "/vendor/bin/" };

		try {
			// Looks for a file named "su" in each of the five directories and stops at the first
			// that exists. An exception or no hit gives false.
			for (int i = 0; i < kSuSearchPaths.length; i++) {
				File f = new File(kSuSearchPaths[i] + "su");
				if (f.exists()) {
					bIsRoot = true;
					break;
				}
			}
		} catch (Exception e) {
			LogUtils.w("root检测失败");
			LogUtils.w(e);
		}
		return bIsRoot;
	}

	// 蓝牙mac
	public static String getBluetoothMac() {
		String mac = "nul";
		try {
			BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			// On devices without Bluetooth the default adapter is null, and the resulting
			// exception is caught and mapped to "nul".
			mac = bluetoothAdapter.getAddress();
			LogUtils.d("蓝牙 mac  ：  " + mac);
		} catch (Exception e) {
			LogUtils.w("蓝牙Mac地址获取失败");
			LogUtils.w(e);
			mac = "nul";
		}
		return mac;
	}

	/**
	 * 获取pseudo-unique ID
	 */
	public static String getSerial() {
		String serial = "nul";
		try {
			// Build.SERIAL is read only on API 9+. Below that, "nul" is returned.
			if (Build.VERSION.SDK_INT >= 9) {
				serial = Build.SERIAL;
			}
		} catch (Exception e) {
			LogUtils.w("pseudo-unique ID 获取失败");
			LogUtils.w(e);
		}
		return serial;
	}

	public static String getReqId() {
		// A fresh random UUID each call; removing the hyphens leaves 32 hex characters.
		String uuid = UUID.randomUUID().toString();
		String uuidReplace = uuid.replace("-", "");
		LogUtils.i("getReqId uuid:" + uuidReplace);
		return uuidReplace;
	}

	/**
	 * CPU类型
	 */
	public static String getCpuModel() {
		String mCpuModel = "nul";
		try {
			// `getCPUInfo` returns null for empty cpuinfo text, and the resulting exception leaves
			// "nul". `parseCPUInfo` sets at most one type bit, so at most one branch matches, and
			// CPU_TYPE_UNKNOWN gives "unknown".
			CPUInfo ci = getCPUInfo();
			if ((ci.mCPUType & CPUInfo.CPU_TYPE_ARMV5TE) == CPUInfo.CPU_TYPE_ARMV5TE) {
				mCpuModel = "armv" + 5;
			} else if ((ci.mCPUType & CPUInfo.CPU_TYPE_ARMV6) == CPUInfo.CPU_TYPE_ARMV6) {
				mCpuModel = "armv" + 6;
			} else if ((ci.mCPUType & CPUInfo.CPU_TYPE_ARMV7) == CPUInfo.CPU_TYPE_ARMV7) {
				mCpuModel = "armv" + 7;
			} else {
				mCpuModel = "unknown";
			}
		} catch (Exception e) {
			LogUtils.w("CPU 类型获取失败");
			LogUtils.w(e);
		}
		return mCpuModel;
	}

	private static CPUInfo getCPUInfo() {
		String mCPUInfo = "";
		RandomAccessFile reader = null;

		try {
			byte[] buff = new byte[1024];
			reader = new RandomAccessFile("/proc/cpuinfo", "r");
			// Only the first 1024 bytes from a single read are used, so later cpuinfo lines are
			// never seen by `parseCPUInfo`.
			if (reader.read(buff) != -1) {
				mCPUInfo = new String(buff, "UTF-8");
			}

			// The buffer is zero-filled past the bytes read, so the text is cut at the first NUL
			// char.
			int pos = mCPUInfo.indexOf((char) 0);
			if (pos != -1) {
				mCPUInfo = mCPUInfo.substring(0, pos);
			}
		} catch (IOException ex) {
			mCPUInfo = "";
			LogUtils.w("CPU info 获取失败");
			LogUtils.w(ex);
		} finally {
			// Closes the reader on both success and IOException.
			FileUtils.close(reader);
		}

		return parseCPUInfo(mCPUInfo);
	}

	/**
	 * 获取系统架构信息
	 * 
	 */
	private static class CPUInfo {
		static final int CPU_TYPE_UNKNOWN = 0;
		static final int CPU_TYPE_ARMV5TE = (1 << 0);
		static final int CPU_TYPE_ARMV6 = (1 << 4);
		static final int CPU_TYPE_ARMV7 = (1 << 8);

		static final int CPU_FEATURE_UNKNOWS = 0;
		static final int CPU_FEATURE_VFP = (1 << 0);
		static final int CPU_FEATURE_VFPV3 = (1 << 4);
		static final int CPU_FEATURE_NEON = (1 << 8);

		int mCPUCount;

		int mCPUType;

		int mCPUFeature;
	}

	private static CPUInfo parseCPUInfo(String mCPUInfo) {
		CPUInfo ci = null;
		// Null or empty text returns null rather than a default record.
		if (null != mCPUInfo && !"".equals(mCPUInfo)) {

			ci = new CPUInfo();
			ci.mCPUType = CPUInfo.CPU_TYPE_UNKNOWN;
			ci.mCPUFeature = CPUInfo.CPU_FEATURE_UNKNOWS;
			ci.mCPUCount = 1;

			// Type checks run ARMv5, ARMv6, ARMv7 in order, and the first match wins.
			if (mCPUInfo.contains("ARMv5")) {
				ci.mCPUType = CPUInfo.CPU_TYPE_ARMV5TE;
			} else if (mCPUInfo.contains("ARMv6")) {
				ci.mCPUType = CPUInfo.CPU_TYPE_ARMV6;
			} else if (mCPUInfo.contains("ARMv7")) {
				ci.mCPUType = CPUInfo.CPU_TYPE_ARMV7;
			}

			// Features are OR'ed together, e.g. text with " vfp", "vfpv3" and "neon" gives 0x111.
			if (mCPUInfo.contains("neon")) {
				ci.mCPUFeature |= CPUInfo.CPU_FEATURE_NEON;
			}

			if (mCPUInfo.contains("vfpv3")) {
				ci.mCPUFeature |= CPUInfo.CPU_FEATURE_VFPV3;
			}

			if (mCPUInfo.contains(" vfp")) {
				ci.mCPUFeature |= CPUInfo.CPU_FEATURE_VFP;
			}

			String[] items = mCPUInfo.split("\n");
			for (String item : items) {
				if (item.contains("CPU variant")) {
					int pos = item.indexOf(": ");
					if (pos >= 0) {
						String cpuCount = item.substring(pos + 2);
						try {
							// `Integer.decode` accepts hex, e.g. "CPU variant\t: 0x3" gives "0x3"
							// and then 3. Zero and unparsable text both become 1.
							ci.mCPUCount = Integer.decode(cpuCount);
							ci.mCPUCount = (ci.mCPUCount == 0) ? 1 : ci.mCPUCount;
						} catch (NumberFormatException ex) {
							ci.mCPUCount = 1;
						}
					}
				}
			}
		}

		return ci;
	}

	/**
	 * 获取CPU序列号，失败时返回全0
	 */
	public static String getCPUSerial() {
		// 读取CPU信息
		String line = "";

		String cpuAddress = "0000000000000000";
		LineNumberReader input = null;
		try {

			// Runs cat as a child process and scans at most 99 lines for the first one containing
			// "Serial".
			Process pp = Runtime.getRuntime().exec("cat /proc/cpuinfo");
			input = new LineNumberReader(new InputStreamReader(pp.getInputStream(), "UTF-8"));
			for (int i = 1; i < 100; i++) {
				line = input.readLine();
				if (line == null) {
					break;
				}

				if (line.contains("Serial")) {
					// 获取CPU序列号
					line = line.substring(line.indexOf(":") + 1, line.length());
					cpuAddress = line.trim();
					break;
				}
			}
		} catch (Exception ex) {
			LogUtils.w("CPU 序列号 获取失败");
			LogUtils.w(ex);
		} finally {
			FileUtils.close(input);
		}

		return cpuAddress;
	}

	/**
	 * 判断是否是同一天
	 * 
	 * @param ms1
	 * @param ms2
	 */
	public static boolean isSameDayOfMillis(final long ms1, final long ms2) {
		LogUtils.i("---isSameDayOfMillis ms1:" + ms1 + ",ms2:" + ms2);
		final long interval = ms1 - ms2;
		// Pairs a full day or more apart are rejected before the local day numbers are compared.
		// With a +8h offset, 57,600,000 maps to day 1 and 50,000,000 to day 0, so the result is
		// false even though both are the same UTC day.
		return interval < MILLIS_IN_DAY && interval > -1L * MILLIS_IN_DAY && toDay(ms1) == toDay(ms2);
	}

	/**
	 * 获取TimeZone后，当前区域的选中日期nDay
	 * 
	 * @param millis
	 */
	private static long toDay(long millis) {
		// Adds the zone offset in effect at that instant (DST included) and then integer-divides
		// by a day.
		return (millis + TimeZone.getDefault().getOffset(millis)) / MILLIS_IN_DAY;
	}

	/**
	 * 获取应用的名称
	 */
	public static synchronized String getAppName(Context mContext) {
		try {
			PackageManager packageManager = mContext.getPackageManager();
			PackageInfo packageInfo = packageManager.getPackageInfo(mContext.getPackageName(), 0);
			// If the label is a literal string rather than a resource, labelRes is 0. `getString`
			// then throws, and the method returns null.
			int labelRes = packageInfo.applicationInfo.labelRes;
			String appName = mContext.getResources().getString(labelRes);
			return appName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

}
