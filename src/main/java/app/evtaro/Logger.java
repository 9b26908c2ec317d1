package app.evtaro;

import android.util.Log;

/**
 * Logcat helper of the Wi-Fi checks: each level writes under the caller's tag.
 */
class Logger {

    static void verbose(String tag, String msg) {
        Log.v(tag, msg);
    }

    static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    /**
     * Messages that tell how a check ended, kept at warning level so they show in release logs.
     */
    static void important(String tag, String msg) {
        Log.w(tag, msg);
    }

    static void error(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }

    static void exception(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }
}
