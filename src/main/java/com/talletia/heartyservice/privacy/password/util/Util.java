/*
 * Writes debug, warning and error messages to logcat under one tag, formatting them only when
 * arguments are passed.
 */
package com.talletia.heartyservice.privacy.password.util;

import android.util.Log;

/**
 * Log helpers of the autofill service; messages may carry String.format arguments.
 */
public final class Util {
    /**
     * Every autofill log line shares this tag.
     */
    private static final String TAG = "AutofillSample";

    private Util() {
    }

    public static void logd(String message, Object... params) {
        Log.d(TAG, format(message, params));
    }

    public static void logw(String message, Object... params) {
        Log.w(TAG, format(message, params));
    }

    public static void loge(String message, Object... params) {
        Log.e(TAG, format(message, params));
    }

    private static String format(String message, Object... params) {
        // Without arguments the message is logged verbatim, so a text such as "50%" is safe. With
        // arguments it must be a valid String.format pattern, or String.format throws.
        return params == null || params.length == 0 ? message : String.format(message, params);
    }
}
