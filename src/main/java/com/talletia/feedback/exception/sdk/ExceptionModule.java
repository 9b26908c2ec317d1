/*
 * Turns throwables into stored exception payloads and, for uncaught ones, asks the user whether to
 * report them. setReportUncaughtExceptions keeps a context in one shared instance and installs
 * CrashHandler. Both onError and CrashHandler format the throwable, wrap it in an ExceptionPayload
 * ("0" from onError, "1" from CrashHandler) and insert the JSON into one of two stores. After a
 * crash, a dialog either sends the records and then ends the process, or ends it at once.
 */
package com.talletia.feedback.exception.sdk;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.talletia.statistics.sdk.comm.ConstantDefine;
import com.talletia.feedback.exception.sdk.db.ExcepDDM;
import com.talletia.feedback.exception.sdk.db.ExceptDao;
import com.talletia.feedback.exception.sdk.db.ProviderDao;
import com.talletia.feedback.ExceptionPayload;
import com.talletia.feedback.Payload;
import com.talletia.feedback.sdk.GeneralUtils;

import java.util.Map;

public class ExceptionModule {
	private Context mContext;
	private static ExceptionModule INSTANCE = new ExceptionModule();
	/**
	 * Captured once when the class loads, so turning reporting off restores whichever handler was
	 * default at that moment.
	 */
	private static final Thread.UncaughtExceptionHandler mDefaultHandler = Thread
			.getDefaultUncaughtExceptionHandler();

	private static String dialogmess = "应用出现异常，是否上报?(建议wifi环境下上报)";
	private static String dialogtitle = "应用异常信息";
	private static String dialogbtnok = "上报异常";
	private static String dialogbtncancel = "取消";

	private ExceptionModule() {

	}

	protected synchronized static ExceptionModule getInstance() {
		return INSTANCE;
	}

	/**
	 * Must run before any crash is handled, because the dialogs and the home intent all use
	 * mContext.
	 */
	protected void setReportUncaughtExceptions(boolean withReport, Context context) {
		this.mContext = context;
		if (withReport) {
			Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());

		} else {
			Thread.setDefaultUncaughtExceptionHandler(mDefaultHandler);
		}
	}

	protected void onError(Throwable ex) {
		StackTraceElement stackTraceElement = ex.getStackTrace()[0];
		StringBuffer tr = printStackTrace(ex);
		String error = String.format("[%s]:%s[%s](%s) {%s}", ex.toString(), stackTraceElement.getFileName(), stackTraceElement.getLineNumber(), stackTraceElement.getMethodName(), tr);
		Payload pl = new ExceptionPayload("0", error);
		String s = pl.getAsJSON();
		// The store is picked on each call: ProviderDao when GeneralUtils.isInstallByread returns
		// true for the package name, otherwise ExceptDao.
		if (GeneralUtils.isInstallByread("com.talletia.feedback")) {
			ExcepDDM exd = new ProviderDao();
			exd.insertExcept(s);
		} else {
			ExceptDao etd = new ExceptDao();
			etd.insertExcept(s);
		}

	}

	/**
	 * Returns true for any non-null throwable as soon as the dialog thread starts, without waiting
	 * for the user; null returns false so the caller can fall back.
	 */
	private boolean handleException(Throwable ex) {
		boolean result;
		if (ex == null) {
			result = false;
		} else {

			new Thread() {
				@Override
				public void run() {
					// prepare gives this plain thread the message queue the dialog needs, and loop
					// keeps it dispatching the dialog's events.
					Looper.prepare();
					new AlertDialog.Builder(mContext).setCancelable(false).setMessage(dialogmess).setPositiveButton(dialogbtnok, new DialogInterface.OnClickListener() {
						/**
						 * 上报异常
						 */
						public void onClick(DialogInterface dialog, int whichButton) {
							goToBackground();
							sendExToServer();
						}
					}).setNegativeButton(dialogbtncancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							exitApp();
						}
					}).show();
					Looper.loop();
				}
			}.start();

			result = true;
		}

		return result;
	}

	private void exitApp() {
		goToBackground();
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(1);
	}

	private void goToBackground() {
		Intent i = new Intent(Intent.ACTION_MAIN);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.addCategory(Intent.CATEGORY_HOME);
		mContext.startActivity(i);
	}

	/**
	 * 上报
	 */
	private void sendExToServer() {
		final ProgressDialog progressDialog = ProgressDialog.show(mContext, null, "正在上报，请稍等...", true, false);
		// The callback exits the app whatever the result map holds; the map is not read.
		ZTEException.sendCollectionInfo(new ExceptionSendResult() {
			@Override
			public void result(Map<ConstantDefine.RecordType, ConstantDefine.RESULT> resultMap) {
				System.out.println("send successfully!");
				exitApp();
				progressDialog.cancel();
			}
		});
	}

	protected StringBuffer printStackTrace(Throwable e) {
		StringBuffer sb = new StringBuffer();
		StackTraceElement[] stackTrace = e.getStackTrace();
		for (StackTraceElement element : stackTrace) {
			sb.append(" ").append(element);
		}
		return sb;
	}

	private class CrashHandler implements Thread.UncaughtExceptionHandler {
		@Override
		public void uncaughtException(Thread t, Throwable e) {
			StackTraceElement stackTraceElement = e.getStackTrace()[0];
			StringBuffer tr = printStackTrace(e);
			String error = String.format("[%s]:%s[%s](%s) {%s}", e.toString(), stackTraceElement.getFileName(), stackTraceElement.getLineNumber(), stackTraceElement.getMethodName(), tr);
			Payload pl = new ExceptionPayload("1", error);
			String s = pl.getAsJSON();
			System.out.println("crash data=" + s);
			if (GeneralUtils.isInstallByread("com.talletia.feedback")) {
				ExcepDDM exd = new ProviderDao();
				exd.insertExcept(s);
			} else {
				ExceptDao etd = new ExceptDao();
				etd.insertExcept(s);
			}

			// The record is stored before any dialog appears; the saved handler runs only when
			// handleException returns false, meaning a null throwable.
			if (!handleException(e) && mDefaultHandler != null) {
				mDefaultHandler.uncaughtException(t, e);
			}
		}
	}

}
