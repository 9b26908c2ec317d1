/*
 * Forwards each log level to android.util.Log with every tag prefixed by "HeartyService.". It also
 * times code paths: the caller keeps the uptime from startTimeTrace and passes it back to
 * endTimeTrace, which logs the elapsed time at debug level.
 */
package com.talletia.heartyservice.mainui.shortcutpanel;

import android.os.SystemClock;
import android.util.Log;

/**
 * Log wrapper with a timing trace for slow broadcast and UI paths.
 */
public class LogUtil {
    private static final String TAG_PREFIX = "HeartyService.";

    public static void v(String tag, String msg) {
        Log.v(TAG_PREFIX + tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(TAG_PREFIX + tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(TAG_PREFIX + tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(TAG_PREFIX + tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(TAG_PREFIX + tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(TAG_PREFIX + tag, msg, tr);
    }

    public static long startTimeTrace() {
        // Uptime ignores wall-clock changes, so a changed system time cannot distort the measured
        // interval.
        return SystemClock.uptimeMillis();
    }

    public static void endTimeTrace(String tag, String msg, long start) {
        // A start of 1000 and an end of 1250 log "<msg> took 250ms".
        Log.d(TAG_PREFIX + tag, msg + " took " + (SystemClock.uptimeMillis() - start) + "ms");
    }
}
