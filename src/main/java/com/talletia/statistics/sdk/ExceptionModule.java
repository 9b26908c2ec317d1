/*
 * A singleton that, on request, installs a default uncaught-exception handler which stores the
 * stack trace as an ExceptionObj through ExceptionDao and then passes the exception to the handler
 * that was the default when this class was initialised. Turning reporting off puts that earlier
 * handler back.
 */
package com.talletia.statistics.sdk;

import com.talletia.statistics.sdk.db.dao.ExceptionDao;
import com.talletia.statistics.sdk.obj.ExceptionObj;

/**
 * Optionally records uncaught exceptions in the exception table before the handler that was
 * installed before this class passes them on.
 */
public class ExceptionModule {
	private static final ExceptionModule INSTANCE = new ExceptionModule();
	/**
	 * Captured once when the class is initialised; a default handler set later by other code is
	 * neither chained to nor restored.
	 */
	private static final Thread.UncaughtExceptionHandler mDefaultHandler = Thread
			.getDefaultUncaughtExceptionHandler();

	private ExceptionModule() {
	}

	public static ExceptionModule getInstance() {
		return INSTANCE;
	}

	public void setReportUncaughtExceptions(boolean withReport) {
		if (withReport) {
			// Each call with true installs a new wrapper, but because each chains to the captured
			// handler rather than the current one, repeated calls do not stack.
			Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
				public void uncaughtException(Thread thread, Throwable ex) {
					ExceptionObj obj = new ExceptionObj();
					obj.setContent(android.util.Log.getStackTraceString(ex));
					// The row is written on the failing thread before the earlier handler runs; if
					// the insert throws, that handler is not reached.
					new ExceptionDao().insert(obj);
					// Null when no default handler was set at class initialisation; the exception
					// then ends here.
					if (mDefaultHandler != null) {
						mDefaultHandler.uncaughtException(thread, ex);
					}
				}
			});
		} else {
			Thread.setDefaultUncaughtExceptionHandler(mDefaultHandler);
		}
	}
}
