/*
 * Thin wrappers that write every message at info level under one shared tag.
 */
package com.talletia.feedback.sdk;

import android.util.Log;

/**
 * The feedback SDK's log.
 */
public class LogHelper {
	private static final String TAG = "FeedbackSDK";

	public static void i(String msg) {
		Log.i(TAG, msg);
	}

	public static void i(String msg, Throwable tr) {
		Log.i(TAG, msg, tr);
	}
}
