/*
 * Writes antivirus log lines under one shared tag, putting the calling file, line and method,
 * taken from the stack, in front of each message. It also writes full exception stack traces at
 * error level.
 */
package com.talletia.heartyservice.antivirus;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

public class VirusLogHelper {
	private static final String TAG = "virusLogTag";

	public static void i(String info) {
		Log.i(TAG, getMethodInfo() + info);
	}

	public static void d(String info) {
		Log.d(TAG, getMethodInfo() + info);
	}

	public static void w(String info) {
		Log.w(TAG, getMethodInfo() + info);
	}

	public static void v(String info) {
		Log.v(TAG, getMethodInfo() + info);
	}

	public static void e(String info) {
		Log.e(TAG, getMethodInfo() + info);
	}

	/**
	 * 打印异常堆栈
	 *
	 * @param t 异常
	 */
	public static void trace(Throwable t) {
		if (t != null) {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			t.printStackTrace(pw);
			Log.e(TAG, sw.toString());
		}
	}

	/**
	 * 获取打印的方法信息：文件[行号](方法):
	 *
	 * @return 调用方的方法信息
	 */
	private static String getMethodInfo() {
		String result = "";
		try {
			// Index 2 skips getMethodInfo and the i/d/w/v/e wrapper to reach the wrapper's caller,
			// giving a prefix such as Foo.java[42](bar):.
			StackTraceElement ste = new Throwable().getStackTrace()[2];
			StringBuffer sb = new StringBuffer();
			sb.append(ste.getFileName()).append("[").append(ste.getLineNumber())
					.append("]").append("(").append(ste.getMethodName())
					.append(")").append(":");
			result = sb.toString();
		} catch (Exception e) {
		}
		// A failure such as a short stack leaves the prefix empty instead of breaking the log
		// call.
		return result;
	}
}
