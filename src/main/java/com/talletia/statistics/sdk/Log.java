package com.talletia.statistics.sdk;

import java.util.IllegalFormatException;

/**
 * Logging helper. All messages are written at debug level under a fixed tag.
 */
public class Log {
	private static final String TAG = "ZTE_Statistics";

	/**
	 * A constant true, so doLog writes every message that has a non-null msg.
	 */
	private static final boolean LOGGABLE = true;

	public static boolean S_LOGGABLE = false;

	public static final int VERBOSE = 2;
	public static final int DEBUG = 3;
	public static final int INFO = 4;
	public static final int WARN = 5;
	public static final int ERROR = 6;
	public static final int ASSERT = 7;

	/**
	 * priority only appears in the formatting-error text. Every level is written with
	 * android.util.Log.d under one tag. A null msg drops the whole call, including tr.
	 */
	private static void doLog(int priority, Throwable tr, String msg, Object... args) {
		if (msg != null) {
			// Formatting runs only when args are given, so a message containing '%' and no args is
			// logged as is.
			if (args.length > 0) {
				try {
					msg = String.format(msg, args);
				} catch (final IllegalFormatException e) {
					// A bad format string falls back to the raw msg with a level prefix, so
					// logging never throws here.
					msg = "Error formatting log message [level=" + priority + "]: " + msg;
				}
			}

			if (LOGGABLE) {
				android.util.Log.d(TAG, msg);
				if (tr != null) {
					// The message line is skipped when it is null, but the stack trace is still
					// written.
					if(tr.getMessage() != null){
						android.util.Log.d(TAG, tr.getMessage());
					}
					
					android.util.Log.d(TAG, android.util.Log.getStackTraceString(tr));
				}
			}
		}
	}

	/**
	 * Logs a sensitive message, only when S_LOGGABLE is set.
	 *
	 * @param message The message you would like logged.
	 */
	public static void s(String message) {
		// This ignores LOGGABLE and depends only on S_LOGGABLE, which starts false. No formatting
		// is applied.
		if (S_LOGGABLE) {
			if (message != null) {

				android.util.Log.d(TAG, message);

			}
		}
	}

	/**
	 * Send a verbose log message.
	 *
	 * @param msg The message you would like logged.
	 */
	public static void v(String msg, Object... args) {
		doLog(VERBOSE, null, msg, args);
	}

	/**
	 * Send a verbose log message and log the exception.
	 *
	 * @param msg The message you would like logged.
	 * @param tr An exception to log
	 */
	public static void v(String msg, Throwable tr, Object... args) {
		// A Throwable passed right after msg binds to this overload rather than becoming a format
		// argument.
		doLog(VERBOSE, tr, msg, args);
	}

	/**
	 * Send a debug log message.
	 *
	 * @param msg The message you would like logged.
	 */
	public static void d(String msg, Object... args) {
		doLog(DEBUG, null, msg, args);
	}

	/**
	 * Send a debug log message and log the exception.
	 *
	 * @param msg The message you would like logged.
	 * @param tr An exception to log
	 */
	public static void d(String msg, Throwable tr, Object... args) {
		doLog(DEBUG, tr, msg, args);
	}

	/**
	 * Send an info log message.
	 *
	 * @param msg The message you would like logged.
	 */
	public static void i(String msg, Object... args) {
		doLog(INFO, null, msg, args);
	}

	/**
	 * Send an info log message and log the exception.
	 *
	 * @param msg The message you would like logged.
	 * @param tr An exception to log
	 */
	public static void i(String msg, Throwable tr, Object... args) {
		doLog(INFO, tr, msg, args);
	}

	/**
	 * Send a warning log message.
	 *
	 * @param msg The message you would like logged.
	 */
	public static void w(String msg, Object... args) {
		doLog(WARN, null, msg, args);
	}

	/**
	 * Send a warning log message and log the exception.
	 *
	 * @param msg The message you would like logged.
	 * @param tr An exception to log
	 */
	public static void w(String msg, Throwable tr, Object... args) {
		doLog(WARN, tr, msg, args);
	}

	/**
	 * Send an error log message.
	 *
	 * @param msg The message you would like logged.
	 */
	public static void e(String msg, Object... args) {
		doLog(ERROR, null, msg, args);
	}

	/**
	 * Send an error log message and log the exception.
	 *
	 * @param msg The message you would like logged.
	 * @param tr An exception to log
	 */
	public static void e(String msg, Throwable tr, Object... args) {
		doLog(ERROR, tr, msg, args);
	}

	/**
	 * Logs an assertion
	 *
	 * @param msg The message you would like logged.
	 */
	public static void a(String msg, Object... args) {
		doLog(ASSERT, null, msg, args);
	}

	/**
	 * Logs an assertion
	 *
	 * @param msg The message you would like logged.
	 * @param tr An exception to log
	 */
	public static void a(String msg, Throwable tr, Object... args) {
		doLog(ASSERT, tr, msg, args);
	}
}
