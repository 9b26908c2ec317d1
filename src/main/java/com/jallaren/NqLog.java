/*
 * Thin wrapper over android.util.Log that uses the "nqav" tag when none is given. e, v and i log
 * only while DEBUG is true, and d logs only while debugLog equals "y", ignoring case. w writes
 * through d, so it needs both conditions.
 */
package com.jallaren;

import android.text.TextUtils;
import android.util.Log;

public final class NqLog {

	private static final String TAG = "nqav";
	public static final String TagCloud = "Cloud";
	public static final String TagTraffic = "Traffic";
	public static final String TagAvService = "AvService";
	public static final boolean DEBUG = false;
	private final static boolean EXPORT_TO_FILE = false;
	private static String debugLog = "n";
		
	public static void e(String tag, String msg) {
		 if(DEBUG) {
			 if(TextUtils.isEmpty(tag)) {
				 Log.e(TAG, msg);
			 } else {
				 Log.e(tag, msg);
			 }
		 }
	}	
	
	/**
	 * The return value is a bit mask of what was handled: bit 0 for a non-empty message and bit 1
	 * for an exception, so both give 3. It is 0 whenever DEBUG is false.
	 */
	public static int e(Exception e, String msg) {
		int entry = 0;
		if (DEBUG) {
			if (TextUtils.isEmpty(msg) == false) {
				entry = entry | 1;
				e((String) null, msg);
			}
			
			if (null != e) {
				entry = entry | (1 << 1);
				e((String) null, Log.getStackTraceString(e));
			}
		}
		return entry;
	}

	public static void v(String tag, String msg) {
		if(DEBUG) {
			if(TextUtils.isEmpty(tag)) {
				 Log.v(TAG, msg);
			 } else {
				 Log.v(tag, msg);
			 }
		}
	}

	public static void i(String tag, String msg) {
		if(DEBUG) {
			if(TextUtils.isEmpty(tag)) {
				 Log.i(TAG, msg);
			 } else {
				 Log.i(tag, msg);
			 }
		}
	}
	public static void d(String msg) {
		d(TAG, msg);		
	}
	
	public static void d(String tag, String msg) {
		if (debugLog.equalsIgnoreCase("y")) {
			if(TextUtils.isEmpty(tag)) {
				 Log.d(TAG, msg);
			} else {
				 Log.d(tag, msg);
			}
		}
	}	
	
	/**
	 * Same mask as e(Exception, String), but output goes through d and its debugLog check.
	 */
	public static int d(Exception e, String msg) {
		int entry = 0;
		if (DEBUG) {
			if (TextUtils.isEmpty(msg) == false) {
				entry = entry | 1;
				d(msg);
			}	
			
			if (null != e) {
				entry = entry | (1 << 1);
				d(Log.getStackTraceString(e));
			}
		}
		return entry;
	}

	public static int w(Exception e, String msg) {
		int entry = 0;
		if (DEBUG) {
			if (TextUtils.isEmpty(msg) == false) {
				entry = entry | 1;
				d(msg);
			}	
			
			if (null != e) {
				entry = entry | (1 << 1);
				d(Log.getStackTraceString(e));
			}
		}
		return entry;
	}	
}
