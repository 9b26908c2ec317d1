/*
 * Formats a Calendar as a compact timestamp: year, then month, day, hour (24-hour clock) and
 * minute, each of the last four padded to two digits.
 */
package com.jallaren.util;

import java.util.Calendar;

public class TimestampFormatter {

	public static String format(Calendar calendar) {
		String month = "";
		String day = "";
		String hour = "";
		String miunte = "";
		// Calendar.MONTH counts from zero, so index 2 becomes month 3, padded to "03".
		int cMonth = calendar.get(Calendar.MONTH) + 1;
		if (cMonth >= 10) {
			month += cMonth;
		} else {
			month += "0" + cMonth;
		}
		int cDay = calendar.get(Calendar.DAY_OF_MONTH);
		if (cDay >= 10) {
			day += cDay;
		} else {
			day += "0" + cDay;
		}
		int cHour = calendar.get(Calendar.HOUR_OF_DAY);
		if (cHour < 10) {
			hour += "0" + cHour;
		} else {
			hour += cHour;
		}
		int cMinute = calendar.get(Calendar.MINUTE);
		if (cMinute < 10) {
			miunte += "0" + cMinute;
		} else {
			miunte += cMinute;
		}
		int cYear = calendar.get(Calendar.YEAR);
		// The year is not padded, so the fields keep fixed offsets only for four-digit years.
		String nowDate = (cYear) + month + day + hour + miunte;
		return nowDate;
	}
}
