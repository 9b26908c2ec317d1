package com.talletia.heartyservice.strategy;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

public final class LogHelper {
    private static final String TAG = LogHelper.class.getSimpleName();

    private static String getMethodInfo() {
        String methodInfo = "";
        try {
            StackTraceElement ste = new Throwable().getStackTrace()[2];
            StringBuffer sb = new StringBuffer();
            sb.append(ste.getFileName()).append("[").append(ste.getLineNumber())
                    .append("]").append("(").append(ste.getMethodName()).append(")")
                    .append(":");
            methodInfo = sb.toString();
        } catch (Exception e) {

        }
        return methodInfo;
    }

    /**
     * Send an INFO log message.
     *
     * @param msg The message you would like logged.
     */
    public static void i(String msg) {
        Log.i(TAG, getMethodInfo() + msg);
    }

    public static void trace(Throwable e) {
        if(e != null) {
            final StringWriter stringWriter = new StringWriter();
            e.printStackTrace(new PrintWriter(stringWriter));
            Log.i(TAG,"$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$");
            Log.i(TAG,stringWriter.toString());
            Log.i(TAG,"$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$");
        }
    }

    /**
     * Send a DEBUG log message.
     *
     * @param msg The message you would like logged.
     */
    public static void d(String msg) {
        Log.d(TAG, getMethodInfo() + msg);
    }

    /**
     * Send a DEBUG log message.
     *
     * @param msg The message you would like logged.
     */
    public static void v(String msg) {
        Log.d(TAG, getMethodInfo() + msg);
    }

    /**
     * Send a WARN log message.
     *
     * @param msg The message you would like logged.
     */
    public static void w(String msg) {
        Log.w(TAG, getMethodInfo() + msg);
    }

    /**
     * Send an ERROR log message.
     *
     * @param msg The message you would like logged.
     */
    public static void e(String msg) {
        Log.e(TAG, getMethodInfo() + msg);
    }


}
