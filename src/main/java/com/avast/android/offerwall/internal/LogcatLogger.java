/*
 * Sends every offerwall log message to Android logcat under the library's common tag. Each
 * severity method maps one to one onto the Log call of the same level.
 */
package com.avast.android.offerwall.internal;

import android.util.Log;

import com.avast.android.offerwall.Offerwall;
import com.avast.android.offerwall.OfferwallLogger;

/**
 * Default logger implementation. It holds no state, so a single instance can serve every caller.
 */
public class LogcatLogger implements OfferwallLogger {

    public LogcatLogger() {
    }

    @Override
    public void v(String msg) {
        Log.v(Offerwall.TAG, msg);
    }

    @Override
    public void v(String msg, Throwable tr) {
        // The two-argument forms pass the throwable on, so logcat prints its stack trace after the
        // message.
        Log.v(Offerwall.TAG, msg, tr);
    }

    @Override
    public void d(String msg) {
        Log.d(Offerwall.TAG, msg);
    }

    @Override
    public void d(String msg, Throwable tr) {
        Log.d(Offerwall.TAG, msg, tr);
    }

    @Override
    public void i(String msg) {
        Log.i(Offerwall.TAG, msg);
    }

    @Override
    public void i(String msg, Throwable tr) {
        Log.i(Offerwall.TAG, msg, tr);
    }

    @Override
    public void w(String msg) {
        Log.w(Offerwall.TAG, msg);
    }

    @Override
    public void w(String msg, Throwable tr) {
        Log.w(Offerwall.TAG, msg, tr);
    }

    @Override
    public void e(String msg) {
        Log.e(Offerwall.TAG, msg);
    }

    @Override
    public void e(String msg, Throwable tr) {
        Log.e(Offerwall.TAG, msg, tr);
    }
}
