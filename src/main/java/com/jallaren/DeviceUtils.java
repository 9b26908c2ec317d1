/*
 * Static helpers that read device identity, locale, time zone and network state through Android
 * system services and the telephony carriers content provider. The identity getters replace a
 * missing value with a fixed fallback: fifteen zeros for the device id, an empty string for the
 * subscriber id and "00000" for the operator. The preferred-APN query feeds getApnName,
 * getNetworkType for non-Wi-Fi connections, and getProxy, which builds an HTTP proxy from the
 * APN's proxy and port columns only while Wi-Fi is not connected. The only shared state is the SDK
 * level, which is read once and cached.
 */
package com.jallaren;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class DeviceUtils {
	
	/**
	 * Lazily filled cache of the SDK level; null means it has not been read yet.
	 */
	private static Integer sdkVersion;
	
	public static String getImei(Context context) {
		String imei = ((TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		if (imei == null) {
			return "000000000000000";
		}
		return imei;
	}

	public static boolean isApiLevelAtLeast8() {
		if (sdkVersion == null) {
			// Build.VERSION.SDK is a string, so it is parsed once here and reused by every later
			// call.
			sdkVersion = Integer.parseInt(Build.VERSION.SDK);
		}
		return sdkVersion.intValue() >= 8;
	}
	
	public static boolean isMacOrIpAddress(String address) {
		int index;
		boolean isHex = true;
		int colonCount = 0;
		int dotCount = 0;
		for (index = 0; index < address.length(); index++) {
			char c = address.charAt(index);
			if (c == ':') {
				colonCount++;
			} else if (c == '.') {
				dotCount++;
			} else {
				c = Character.toUpperCase(c);
				if ((c >= '0' && c <= '9') || (c >= 'A' && c <= 'F')) {
				} else {
					isHex = false;
					break;
				}
			}
		}
		if (isHex) {
			if (dotCount == 3) {
				return true;
			}
			if (colonCount >= 2) {
				return true;
			}
		}
		return false;
	}
	
	public static String getImsi(Context context) {
		String imsi = ((TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
		if (imsi == null) {
			return "";
		}
		return imsi;
	}
	
	public static boolean isChineseLocale() {
		Locale locale = Locale.getDefault();
		String country = locale.getCountry();
		String language = locale.getLanguage();
		
		// A non-empty country decides alone, so language "zh" with country "TW" gives false; the
		// language is checked only when the country is empty.
		if(country != null && country.length() > 0) {
			if(0 == country.compareToIgnoreCase("CN")) {
				return true;
			} else {
				return false;
			}
		} else if(language != null && language.length() > 0) {
			if(0 == language.compareToIgnoreCase("zh")) {
				return true;
			}
		} else {
			return false;
		}
		return false;
	}
	
	/**
	 * The caller owns the returned cursor, which may be null, and must close it.
	 */
	public static Cursor getPreferredApnCursor(Context context) {
		Cursor cursor = context.getContentResolver().query(Uri.parse("content://telephony/carriers/preferapn"), null,
				null, null, null);
		return cursor;
	}
	
	public static String getLanguageCode() {
		// English, "zh" with country "CN", and "ko" map to "1", "31" and "65"; any other locale
		// falls back to "1".
		String languageCode = "1";
		Locale locale = Locale.getDefault();
		String country = locale.getCountry();
		String language = locale.getLanguage();
		
		if(language.equalsIgnoreCase("en")) {
			languageCode = "1";
		} else if(language.equalsIgnoreCase("zh") && country.equalsIgnoreCase("CN")) {
			languageCode = "31";
		} else if(language.equalsIgnoreCase("ko")) {
			languageCode = "65";
		} else {
			languageCode = "1";
		}
		return languageCode;
	}
	
	public static String getTimeZoneOffsetHours() {
		TimeZone timeZone = Calendar.getInstance().getTimeZone();
		// Integer division truncates toward zero and the raw offset ignores daylight saving, so
		// +5:30 (19800000 ms) gives "5" and -3:30 gives "-3".
		int offset = timeZone.getRawOffset() / 3600000;
		String result = String.valueOf(offset);
		if (TextUtils.isEmpty(result)) {
			return "";
		}
		return result;
	}
	
	public static String getApnName(Context c) {
		String result = "";
		Cursor cursor = c.getContentResolver().query(Uri.parse("content://telephony/carriers/preferapn"),
				null, null, null, null);
		// Reads the "apn" column of the first row only, and returns "" when the query yields null
		// or no rows.
		if (cursor!= null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			result = cursor.getString(cursor.getColumnIndex("apn"));
		}
		if (cursor != null) {
			cursor.close();
		}
		return result;
	}
	
	public static Proxy getProxy(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		boolean isWifiConnected = info.isConnected();
		// A connected Wi-Fi network means no proxy, so null is returned.
		if(isWifiConnected) {
			return null;
		} else {
			Cursor cursor = DeviceUtils.getPreferredApnCursor(context);
			Proxy proxy = null;
			if(cursor != null && cursor.getCount() > 0){
				cursor.moveToFirst();
				String host = cursor.getString(cursor.getColumnIndex("proxy"));
				String port = cursor.getString(cursor.getColumnIndex("port"));
				// The cursor is closed here or in the else branch, so it is released on both
				// paths.
				cursor.close();
				// An empty host or port leaves proxy null; a non-numeric port makes
				// Integer.valueOf throw NumberFormatException.
				if(host != null && !host.equals("") ){
					if(port != null && !port.equals("") ) {
						// An address-like host is wrapped without a DNS lookup, while the
						// InetSocketAddress constructor tries to resolve other host names.
						if (isMacOrIpAddress(host)) {
							proxy = new Proxy(Proxy.Type.HTTP, InetSocketAddress.createUnresolved(host,Integer.valueOf(port)));
						} else {
							proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(host, Integer.valueOf(port)));
						}
					} else {
						proxy = null;
					}
				}
			} else {
				if (cursor != null) {
					cursor.close();
				}
			}
			return proxy;
		}
	}
	
	public static String getOperatorCode(Context context) {
		TelephonyManager telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
		String operatorCode = telephonyManager.getNetworkOperator();
		if(TextUtils.isEmpty(operatorCode)) {
			return "00000";
		} else {
			return operatorCode;
		}
	}
	
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(
				Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network at all counts as unavailable.
		if (info != null) {
			return info.isAvailable();
		}
		return false;
	}
	
	public static String getNetworkType(Context context) {
		String networkType = "";
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(
					Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			if (info != null) {
				networkType = info.getTypeName();
				// Wi-Fi yields "wifi", while mobile and every other type yield the APN name; no
				// active network or any exception leaves "".
				switch (info.getType()) {
				case ConnectivityManager.TYPE_MOBILE:
					networkType = getApnName(context);
					break;
				case ConnectivityManager.TYPE_WIFI:
					networkType = "wifi";
					break;
				default:
					networkType = getApnName(context);
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return networkType;
	}

}
