/*
 * Writes to Android's log with the calling class as the tag and the calling method and source line
 * prefixed to the message. Every method but d checks the same gate: mDebuggable at LEVEL_VERBOSE
 * or above, or mIsShowLog set. Any level above VERBOSE switches on output exactly as VERBOSE does,
 * and d logs whatever the gate says. It also turns a Throwable's stack frames into text and
 * formats timestamps.
 */
package com.zendalia.ssp.base.utils;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * <h1>打印LOG</h1>
 */
public class LogUtils {
    public static final int LEVEL_NONE = 0;
    public static final int LEVEL_VERBOSE = 1;
    public static final int LEVEL_DEBUG = 2;
    public static final int LEVEL_INFO = 3;
    public static final int LEVEL_WARN = 4;
    public static final int LEVEL_ERROR = 5;

    private static final String TEMPLATE1 = "%s(L:%d)  %s";

    private static String mTag = "nubia_ad";
    /**
     * Starts at LEVEL_NONE, so only d writes until setDeBugModel is called with 1 or more or
     * mIsShowLog is set true.
     */
    private static int mDebuggable = LEVEL_NONE;
    public static boolean mIsShowLog = false;

    public static void setDeBugModel(int model) {
        mDebuggable = model;
    }

    public static String getThrowable(Throwable throwable) {
        StringBuffer sbError = new StringBuffer("\n----------------------------------");
        sbError.append("threadId:" + Thread.currentThread().getId() + "\n");
        sbError.append("error:" + throwable.getMessage() + "\n");
        for (StackTraceElement stackTraceElement : throwable.getStackTrace()) {
            sbError.append(stackTraceElement.toString() + "\n");
        }
        // The causeBy line repeats this throwable's own message; for the cause, one level deep,
        // only its frames are appended.
        sbError.append("\ncauseBy:" + throwable.getMessage() + "\n");
        Throwable throwable2 = throwable.getCause();
        if (throwable2 != null) {
            for (StackTraceElement stackTraceElement : throwable2
                    .getStackTrace()) {
                sbError.append(stackTraceElement.toString() + "\n");
            }
        }
        sbError.append("\n----------------------------------------");
        return sbError.toString();
    }

    public static void v(String msg) {
        if (mDebuggable >= LEVEL_VERBOSE || mIsShowLog) {
            // Index 0 is this method itself and index 1 its caller; this holds only because each
            // public method creates the Throwable directly rather than through a helper.
            StackTraceElement[] sElements = new Throwable().getStackTrace();
            Log.v(sElements[1].getClassName(), createLog(sElements, msg));
        }
    }

    public static void d(String msg) {
        StackTraceElement[] sElements = new Throwable().getStackTrace();
        Log.d(sElements[1].getClassName(), createLog(sElements, msg));
    }

    /**
     * Gated like the others but written at debug priority with Log.d.
     */
    public static void i(String msg) {
        if (mDebuggable >= LEVEL_VERBOSE || mIsShowLog) {
            StackTraceElement[] sElements = new Throwable().getStackTrace();
            Log.d(sElements[1].getClassName(), createLog(sElements, msg));
        }
    }

    public static void w(String msg) {
        if (mDebuggable >= LEVEL_VERBOSE || mIsShowLog) {
            StackTraceElement[] sElements = new Throwable().getStackTrace();
            Log.w(sElements[1].getClassName(), createLog(sElements, msg));
        }
    }

    public static void w(Throwable tr) {
        if (mDebuggable >= LEVEL_VERBOSE || mIsShowLog) {
            String msg = createThrowableInfo(tr);
            StackTraceElement[] sElements = new Throwable().getStackTrace();
            Log.w(sElements[1].getClassName(), createLog(sElements, msg));
        }
    }

    public static void e(String msg) {
        if (mDebuggable >= LEVEL_VERBOSE || mIsShowLog) {
            StackTraceElement[] sElements = new Throwable().getStackTrace();
            Log.e(sElements[1].getClassName(), createLog(sElements, msg));
        }
    }

    public static void e(Throwable tr) {
        if (mDebuggable >= LEVEL_VERBOSE || mIsShowLog) {
            String msg = createThrowableInfo(tr);
            StackTraceElement[] sElements = new Throwable().getStackTrace();
            Log.e(sElements[1].getClassName(), createLog(sElements, msg));
        }
    }

    private synchronized static String createLog(StackTraceElement[] sElements,
                                                 String log) {
        String methodName = sElements[1].getMethodName();
        int lineNumber = sElements[1].getLineNumber();

        String logInfo = String.format(TEMPLATE1, methodName, lineNumber, log);
        return logInfo;
    }


    /**
     * Same content as getThrowable without the separators and thread id: the frames, then the
     * causeBy line with this throwable's message, then the cause's frames.
     */
    private static String createThrowableInfo(Throwable ex) {
        StringBuffer sbRecord = new StringBuffer();
        for (final StackTraceElement e : ex.getStackTrace()) {
            sbRecord.append(e.toString()).append("\n");
        }
        sbRecord.append("\ncauseBy:" + ex.getMessage() + "\n");
        Throwable throwable2 = ex.getCause();
        if (throwable2 != null) {
            for (StackTraceElement stackTraceElement : throwable2.getStackTrace()) {
                sbRecord.append(stackTraceElement.toString() + "\n");
            }
        }
        return sbRecord.toString();
    }

    /**
     * 时间戳格式化时间
     */
    public static String formatDate(long timestamp) {
        // yy gives a two-digit year and hh a 12-hour clock with no AM or PM marker, so 13:05
        // prints as 01:05; the device's default time zone and locale apply.
        return new SimpleDateFormat("yy-MM-dd hh:mm:ss.SSS", Locale.getDefault()).format(new Date(timestamp));
    }
}
