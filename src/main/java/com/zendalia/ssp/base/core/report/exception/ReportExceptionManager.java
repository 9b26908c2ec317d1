/*
 * Captures uncaught exceptions from this app's code, stores each as a JSON record in the SQLite
 * table exception_cache, and later uploads the stored records. initExceptionHandler installs the
 * singleton as the default handler after remembering the previous one. uncaughtException turns the
 * throwable into stack text, filters and de-duplicates it, wraps it with device and SDK fields in
 * createJson and inserts it through saveExceptionInfo. reportException starts a
 * ReportExceptionProcessor whose task reads the rows back through getExceptionCaches, and a
 * successful upload calls removeExceptionCaches.
 */
package com.zendalia.ssp.base.core.report.exception;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zendalia.ssp.base.core.common.Config;
import com.zendalia.ssp.base.core.frame.schedule.TaskManager;
import com.zendalia.ssp.base.core.report.db.DatabaseManager;
import com.zendalia.ssp.base.utils.FileUtils;
import com.zendalia.ssp.base.utils.LogUtils;
import com.zendalia.ssp.base.utils.NetworkUtils;
import com.zendalia.ssp.base.utils.Utils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONStringer;

/**
 * 异常日志管理类
 */
public class ReportExceptionManager implements Thread.UncaughtExceptionHandler {
	/**
	 * 异常日志字段
	 */
	public static final String COLUMN_EXCEPTION_MSG = "exception_msg";
	public static final String IS_REPORT_CRASH_LOG_SWITCH = "is_report_crash_log_switch";

	/**
	 * Handler that was the default before initExceptionHandler ran; every path of
	 * uncaughtException passes the throwable on to it when it is non-null.
	 */
	private Thread.UncaughtExceptionHandler mExceptionHandler;
	private volatile TaskManager mTaskManager;
	/**
	 * 上一次捕获的崩溃日志
	 */
	private String mCrashLog = "";
	private DatabaseManager mDBManager;
	private static ReportExceptionManager mInstance;
	static final String REPORT_EXCEPTION_LAST_TIME = "report_exception_last_time";
	/**
	 * 24 * 60 * 60 * 1000 = 86,400,000 ms, the gap that ReportExceptionProcessor checks against
	 * the time stored under REPORT_EXCEPTION_LAST_TIME.
	 */
	static final long REPORT_EXCEPTION_INTERVAL = 24 * 60 * 60 * 1000;

	/**
	 * 获取实例
	 */
	public synchronized static ReportExceptionManager getInstance() {
		if (mInstance == null) {
			mInstance = new ReportExceptionManager();
		}
		return mInstance;
	}

	private ReportExceptionManager() {
		mDBManager = DatabaseManager.getInstance();
		mTaskManager = new TaskManager();
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			String threadLog = readCrashInfo(ex);
			LogUtils.d("threadLog:" + threadLog);
			// Traces that never mention the app's package name are only forwarded, never stored.
			if (!threadLog.contains(Utils.getPkgName())) {
				if (mExceptionHandler != null) {
					mExceptionHandler.uncaughtException(thread, ex);
				}
				return;
			}
			// A trace identical to the last one stored in this process is forwarded without a
			// second insert.
			if (mCrashLog.equals(threadLog)) {
				LogUtils.w("重复捕获相同LOG,中断上报");
				if (mExceptionHandler != null) {
					mExceptionHandler.uncaughtException(thread, ex);
				}
				return;
			}
			mCrashLog = threadLog;
			String jsonObject = createJson(mCrashLog);
			saveExceptionInfo(jsonObject);
			if (mExceptionHandler != null) {
				mExceptionHandler.uncaughtException(thread, ex);
			}
		} catch (Exception e) {
			// A failure while building or saving the record still lets the previous handler run.
			if (mExceptionHandler != null) {
				mExceptionHandler.uncaughtException(thread, ex);
			}
		}
	}

	/**
	 * Expected to run once: a second call would read this object back as the default handler and
	 * keep it as its own previous handler.
	 */
	public void initExceptionHandler() {
		mExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(mInstance);
	}

	/**
	 * Prints the throwable's stack trace, then each cause's trace in turn, into one string,
	 * following getCause until it returns null.
	 */
	public String readCrashInfo(Throwable ex) {
		StringBuilder buffer = new StringBuilder();

		Writer writer = new StringWriter();
		PrintWriter printWriter = new PrintWriter(writer);

		ex.printStackTrace(printWriter);

		Throwable cause = ex.getCause();
		while (cause != null) {
			cause.printStackTrace(printWriter);
			cause = cause.getCause();
		}

		String result = writer.toString();
		buffer.append(result);
		FileUtils.close(printWriter);
		return buffer.toString();
	}

	/**
	 * Builds one flat JSON object of SDK, device and network fields, plus the stack text under
	 * error_info and the capture time in milliseconds under current_time; each exception_cache row
	 * holds one of these strings, and ReportExceptionTask parses it back.
	 */
	private String createJson(String threadLog) {
		JSONStringer js = new JSONStringer();
		try {
			js.object();

			js.key("svr").value(Config.SDK_VERSION);
			js.key("device").value(Config.getDevice());
			js.key("cuid").value(Config.getCuid());
			js.key("client_id").value(Config.getClientID());
			js.key("device_id").value(Config.getDeviceID());
			js.key("app_id").value(Config.mAppId);
			js.key("ovr").value(Config.getOSVersion());
			js.key("info_ms").value(Config.getIMEI());

			js.key("os_id").value(Config.getAndroidID());
			js.key("net_type")
					.value(NetworkUtils.getNetworkType() + "");
			js.key("sn").value(Config.SDK_NAME);
			js.key("os_level").value(Config.getOsVersionInt());
			js.key("channel_id").value(Config.SDK_CHANNEL);

			js.key("error_info").value(threadLog);
			js.key("current_time").value(System.currentTimeMillis());
			js.endObject();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return js.toString();
	}

	/**
	 * 保存异常日志到SQLite
	 */
	private synchronized void saveExceptionInfo(String threadLog) {
		// 获取数据库实例
		SQLiteDatabase database = mDBManager.openDatabase();
		// Takes the DatabaseManager class lock, the same lock that ReportTrackerManager holds
		// around its table access.
		synchronized (DatabaseManager.class) {
			try {
				ContentValues values = new ContentValues();
				values.put(COLUMN_EXCEPTION_MSG, threadLog);
				database.insert("exception_cache", null, values);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				mDBManager.closeDatabase();
			}
		}
	}

	/**
	 * 获取异常日志
	 */
	synchronized Map<String, String> getExceptionCaches() {
		// Maps each row's _id, read as a string, to its stored JSON. A query failure is swallowed,
		// and whatever rows were read so far are returned, possibly none.
		Map<String, String> exceptionMap = new HashMap<String, String>();
		// 获取数据库实例
		SQLiteDatabase database = null;
		Cursor cursor = null;
		try {
			database = mDBManager.openDatabase();
			cursor = database.query("exception_cache",
					new String[]{"_id", COLUMN_EXCEPTION_MSG}, null,
					null, null, null, null);
			if (cursor.moveToFirst()) {
				do {
					exceptionMap
							.put(cursor.getString(0), cursor.getString(1));
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
		} finally {
			FileUtils.close(cursor);
			mDBManager.closeDatabase();
		}
		return exceptionMap;
	}

	/**
	 * 删除异常日志缓存
	 */
	synchronized void removeExceptionCaches() {
		try {
			// 获取数据库实例
			SQLiteDatabase database = mDBManager.openDatabase();
			// The null where clause deletes every row in exception_cache.
			database.delete("exception_cache", null, null);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mDBManager.closeDatabase();
		}
	}

	/**
	 * 上报异常日志
	 */
	public void reportException() {
		// Each call makes a new processor, and all of them share mTaskManager; the network and
		// 24-hour checks happen inside its process method.
		ReportExceptionProcessor reportExceptionProcessor = new ReportExceptionProcessor();
		reportExceptionProcessor.setNetTaskManager(mTaskManager);
		reportExceptionProcessor.process();
	}
}
