/*
 * Static helpers that keep no shared state: number-length classification, timestamps in the
 * default time zone, random "H:M:S" strings in the format that timeAfterDaysAt parses, keyboard
 * and share-sheet calls, copying a parsed server XML reply into SpamSettings, a non-ASCII check,
 * and an HTTP proxy taken from the preferred mobile APN while Wi-Fi is down. getCurrentProxy
 * relies on queryPreferredApn, isIpAddress and isIpSegment.
 */
package com.jallaren.antispam.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.jallaren.NqLog;
import com.jallaren.antispam.prefs.SpamSettings;
import com.jallaren.antispam.xml.LoggedXmlDocument;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.Calendar;
import java.util.TimeZone;

public class CommonHelper {

	/**
	 * Returns 3 when isLongNumber holds (13 or more characters) and 5 otherwise, including null or
	 * empty input; a 12-character number gives 5.
	 */
	public static int classifyNumber(String callerNumber) {
		if (isLongNumber(callerNumber)) {
			return 3;
		}
		return 5;
	}

	/**
	 * Reading back a calendar set to the system clock gives the same epoch milliseconds as
	 * System.currentTimeMillis(); the zone affects only field values.
	 */
	public static long currentMillis() {
		Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
		calendar.setTimeInMillis(System.currentTimeMillis());
		return calendar.getTimeInMillis();
	}

	/**
	 * time needs three integer parts, as randomTimeString makes; fewer throw
	 * ArrayIndexOutOfBoundsException. Milliseconds keep the current value. Example: offset 1 and
	 * "3:15:20" give tomorrow at 03:15:20 local time; the lenient calendar rolls an hour of 25
	 * into the next day.
	 */
	public static long timeAfterDaysAt(int offset, String time) {
		Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
		calendar.setTimeInMillis(System.currentTimeMillis());
		calendar.add(Calendar.DAY_OF_MONTH, offset);
		String[] times = time.split(":");
		calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(times[0]));
		calendar.set(Calendar.MINUTE, Integer.parseInt(times[1]));
		calendar.set(Calendar.SECOND, Integer.parseInt(times[2]));
		return calendar.getTimeInMillis();
	}

	/**
	 * Hour is min plus random*range rounded, so min 2, max 4 gives 2, 3 or 4, the ends half as
	 * likely as the middle. Minute and second span 0..59 and are not padded, e.g. "7:5:30".
	 */
	public static String randomTimeString(int min, int max) {
		int range = max - min;
		String hourStr = String.valueOf((int) Math.rint(Math.random() * range) + min);
		String minuteStr = String.valueOf((int) Math.rint(Math.random() * 59.0 + 0.0));
		String secondStr = String.valueOf((int) Math.rint(Math.random() * 59.0 + 0.0));
		return hourStr + ":" + minuteStr + ":" + secondStr;
	}

	public static void hideKeyboard(Activity activity) {
		if (activity != null) {
			// peekDecorView is null before the decor exists, and a view with no window token is
			// not attached; both cases skip the call.
			View view = activity.getWindow().peekDecorView();
			if (view != null && view.getWindowToken() != null) {
				InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
		}
	}

	public static void shareText(Activity activity, Context context, String text) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		context.startActivity(Intent.createChooser(intent, activity.getTitle()));
	}

	/**
	 * UID is written only when present and non-empty; Status must parse as an int or
	 * NumberFormatException is thrown; each Module named "itp" sets the version, so with several
	 * the last one wins.
	 */
	public static void applyUpdateConfig(Context context, LoggedXmlDocument doc, int updateType, boolean isWiFi) {
		SpamSettings pSettings = new SpamSettings(context);
		if (doc.hasTag(Value.UID) && !TextUtils.isEmpty(doc.getFirstText(Value.UID))) {
			pSettings.setUid(doc.getFirstText(Value.UID));
		}
		if (doc.hasTag(Value.Status)) {
			pSettings.setUserStatus(Integer.parseInt(doc.getFirstText(Value.Status)));
		}
		if (doc.hasTag("Module")) {
			int moduleCount = doc.getCount("Module");
			for (int i = 0; i < moduleCount; ++i) {
				String version = doc.getAttribute("Module", i, "version");
				String moduleName = doc.getAttribute("Module", i, "name");
				if (Value.itpFileName.equals(moduleName)) {
					// update itp
					pSettings.setItpVersion(version);
				}
			}
		}
	}

	public static boolean isKeyboardActive(Context context) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		return imm.isActive();
	}

	public static boolean isLongNumber(CharSequence number) {
		if (TextUtils.isEmpty(number)) {
			return false;
		}
		return number.length() >= 13;
	}

	/**
	 * <b>Description:</b><br>
	 * 获取当前时间到分钟
	 */
	public static long currentMinuteMillis() {
		// Zeroes seconds and milliseconds: 10:42:37.512 becomes 10:42:00.000.
		Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
		calendar.setTimeInMillis(System.currentTimeMillis());
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTimeInMillis();
	}

	/**
	 * <b>Description:</b><br>
	 * 获取代理
	 */
	public static java.net.Proxy getCurrentProxy(Context context) {
		ConnectivityManager cManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The APN is consulted only while Wi-Fi is not connected; otherwise null is returned.
		NetworkInfo networkInfo = cManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		Proxy proxy = null;
		if (!networkInfo.isConnected()) {// WI_FI尚未链接

			// wap网络接入点
			Cursor cursor = queryPreferredApn(context);

			String hostname = null;
			String numer = "";
			String apn = "";
			String user = "";
			String serve = "";
			String passw = "";
			String mmspox = "";
			String mmspot = "";
			String mmspo = "";
			String type = "";
			int authtype = 5;
			int id = -1;
			int currentTag = -1;
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				hostname = cursor.getString(cursor.getColumnIndex("proxy"));
				String portString = cursor.getString(cursor.getColumnIndex("port"));
				numer = cursor.getString(cursor.getColumnIndex("numeric"));
				apn = cursor.getString(cursor.getColumnIndex("apn"));
				user = cursor.getString(cursor.getColumnIndex("user"));
				serve = cursor.getString(cursor.getColumnIndex("server"));
				passw = cursor.getString(cursor.getColumnIndex("password"));
				mmspox = cursor.getString(cursor.getColumnIndex("mmsproxy"));
				mmspot = cursor.getString(cursor.getColumnIndex("mmsport"));
				mmspo = cursor.getString(cursor.getColumnIndex("mmsc"));
				authtype = cursor.getInt(cursor.getColumnIndex("authtype"));
				currentTag = cursor.getInt(cursor.getColumnIndex("current"));
				type = cursor.getString(cursor.getColumnIndex("type"));
				id = cursor.getShort(cursor.getColumnIndex("_id"));
				NqLog.d(new Exception(), " Current Apn  ID : " + id + " Proxy : " + hostname + " port : " + portString + " numeric : " + numer
						+ " apn : " + apn + " user : " + user + " server : " + serve + " pwd : " + (TextUtils.isEmpty(passw) ? passw : "***")
						+ " mmsproxy : " + mmspox + " mmsport : " + mmspot
						+ " mmsc : " + mmspo + " authtype : " + authtype + " current : " + currentTag + " type : " + type);
				// Closed right after reading; later steps use only the copied strings.
				cursor.close();
				// The result stays null when the APN has no proxy host, is not marked current
				// (current != 1), or has an empty port.
				if (hostname == null || hostname.equals("") || currentTag != 1) {// 非有效接入点
				} else if (portString != null && !portString.equals("")) {
					InetSocketAddress isa;
					// IP literals become unresolved addresses with no DNS lookup; host names go
					// through the constructor, which tries to resolve them. A non-numeric port
					// throws NumberFormatException.
					if (isIpAddress(hostname)) {
						isa = InetSocketAddress.createUnresolved(hostname, Integer.valueOf(portString));
					} else {
						isa = new InetSocketAddress(hostname, Integer.valueOf(portString));
					}
					proxy = new java.net.Proxy(java.net.Proxy.Type.HTTP, isa);
				}
			} else if (cursor != null) {
				cursor.close();
			}
		}
		return proxy;
	}

	/**
	 * Byte count in the default charset equals char count only for single-byte text: with
	 * Android's UTF-8 default, "abc" gives 3 bytes for 3 chars (false), "é" 2 bytes for 1 char
	 * (true).
	 */
	public static boolean containsNonAscii(String input) {
		if (TextUtils.isEmpty(input)) {
			return false;
		}
		byte[] asciiBytes = input.getBytes();
		if (asciiBytes.length == input.length()) {
			return false;
		} else {
			return true;
		}

	}

	private static Cursor queryPreferredApn(Context context) {
		final Uri APN_URI = Uri.parse("content://telephony/carriers/preferapn");
		return context.getContentResolver().query(APN_URI, null, null, null, null);
	}

	/** 判斷是否為有效的IP地址 */
	private static boolean isIpAddress(String url) {
		String[] spliturl = url.split("://");
		if (spliturl.length > 1) {
			url = spliturl[1];
		} else {
			spliturl = url.split("//");
			if (spliturl.length > 1) {
				url = spliturl[1];
			}
		}
		boolean b = false;
		int length = url.length(); // 字符串的长度
		if (length >= 7 && length <= 15) {
			String rexp = "\\.";
			String[] sets = url.split(rexp); // 分割后，各网段
			if (sets.length == 4) {
				b = isIpSegment(sets[0]) && isIpSegment(sets[1]) && isIpSegment(sets[2]) && isIpSegment(sets[3]); // 判断各个字段是否在0-255之间
			}
		}
		return b;
	}

	/**
	 * 判断字段是否在0-255之间
	 */
	private static boolean isIpSegment(String seg) {
		// A non-number prints a stack trace and leaves segInt at -1, failing the range check;
		// parseInt accepts "007" and "+5", so both pass.
		boolean b = false;
		int segInt = -1;
		if (seg.length() != 0) {
			try {
				segInt = Integer.parseInt(seg);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			b = (segInt >= 0 && segInt <= 255);
		}
		return b;
	}
}
