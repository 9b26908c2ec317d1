/*
 * Leveled logging wrapper over android.util.Log under a single tag. Each public method forwards
 * its level, an optional throwable and printf-style arguments to doLog, which filters, formats and
 * prints.
 */
package com.talletia.feedback.exception.sdk;

import java.util.IllegalFormatException;

public class Log {
	private static final String TAG = "ZTE_Statistics";
	public static final int ASSERT = 7;
	public static final int ERROR = 6;
	public static final int WARN = 5;
	public static final int INFO = 4;
	public static final int DEBUG = 3;
	public static final int VERBOSE = 2;

	public static void v(String message, Object... args) {
		doLog(VERBOSE, null, message, args);
	}

	/**
	 * A Throwable placed right after the message selects this overload instead of becoming a
	 * format argument.
	 */
	public static void v(String message, Throwable e, Object... args) {
		doLog(VERBOSE, e, message, args);
	}

	public static void d(String message, Object... args) {
		doLog(DEBUG, null, message, args);
	}

	public static void d(String message, Throwable e, Object... args) {
		doLog(DEBUG, e, message, args);
	}

	public static void i(String message, Object... args) {
		doLog(INFO, null, message, args);
	}

	public static void i(String message, Throwable e, Object... args) {
		doLog(INFO, e, message, args);
	}

	public static void w(String message, Object... args) {
		doLog(WARN, null, message, args);
	}

	public static void w(String message, Throwable e, Object... args) {
		doLog(WARN, e, message, args);
	}

	public static void e(String message, Object... args) {
		doLog(ERROR, null, message, args);
	}

	public static void e(String message, Throwable e, Object... args) {
		doLog(ERROR, e, message, args);
	}

	public static void a(String message, Object... args) {
		doLog(ASSERT, null, message, args);
	}

	public static void a(String message, Throwable e, Object... args) {
		doLog(ASSERT, e, message, args);
	}

	private static void doLog(int level, Throwable e, String message,
							  Object... args) {
		// only levels above DEBUG are written
		if (level > DEBUG) {
			// A null message prints nothing, not even the throwable's trace.
			if (message != null) {
				// Formatting runs only when arguments are given, so a message without arguments is
				// printed exactly as written.
				if (args.length > 0) {
					try {
						message = String.format(message, args);
					} catch (IllegalFormatException iue) {
						message = "Error formatting log message [level="
								+ level + "]: " + message;
						level = ERROR;
					}
				}


				android.util.Log.println(level, TAG, message);
				if (e != null) {
					if (e.getMessage() != null) {
						android.util.Log.println(level, TAG, e.getMessage());
					}
					android.util.Log.println(level, TAG,
							android.util.Log.getStackTraceString(e));
				}
			}
		}

	}

}
