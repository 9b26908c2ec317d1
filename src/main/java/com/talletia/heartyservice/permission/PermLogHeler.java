/*
 * Thin logging wrapper that writes everything under one tag. d and v both log at debug level and
 * print only when DEBUG is on; w, i and e always print.
 */
package com.talletia.heartyservice.permission;

import android.util.Log;

public class PermLogHeler {
	private static final String TAG="HS_PERM_TAG";
	public static final boolean DEBUG=PermissionSettingUtils.IS_CTA_VERSION;

	public static void d(String msg) {
		if (DEBUG) {
			Log.d(TAG,msg);
		}
	}

	public static void v(String msg) {
		if (DEBUG) {
			Log.d(TAG,msg);
		}
	}

	public static void w(String msg) {
		Log.w(TAG,msg);
	}

	public static void i(String msg) {
		Log.i(TAG,msg);
	}

	public static void e(String msg, Throwable tr) {
		// A null throwable falls back to the two-argument Log.e.
		if(tr==null){
			Log.e(TAG,msg);
		}else{
			Log.e(TAG,msg,tr);
		}
	}
	public static void e(String msg) {
		    Log.e(TAG,msg);
    }
}
