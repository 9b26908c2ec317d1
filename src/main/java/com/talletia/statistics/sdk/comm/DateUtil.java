/*
 * Formats today's date as yyyy-MM-dd through one shared formatter.
 */
package com.talletia.statistics.sdk.comm;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {
	// 创建一个日期格式化对象
	public static final SimpleDateFormat sdfyyyy_MM_dd = new SimpleDateFormat("yyyy-MM-dd"); 

	/** 返回当前日期 */
	public static String getDate_yyyy_MM_dd() {
		// SimpleDateFormat is not thread-safe, so the shared instance is used only under its lock.
		synchronized (sdfyyyy_MM_dd) {
			return sdfyyyy_MM_dd.format(new Date());
		}
	}
}
