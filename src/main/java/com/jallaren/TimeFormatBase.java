/*
 * Formats and compares message timestamps, given either as epoch milliseconds or as "yyyy-MM-dd
 * HH:mm" strings, which getMillisecondsByGMT converts to milliseconds first. Every helper sets the
 * single shared mCalendar to some instant before reading a field, so its state between calls
 * carries no meaning, and one call's result must be read before the next call. Times come out as
 * zero-padded 24-hour "HH:mm" or as an AM/PM marker followed by an unpadded 12-hour time, and
 * dates come out as "month-day" with a 1-based month.
 */
package com.jallaren;

import android.content.Context;
import android.text.TextUtils;

import java.sql.Timestamp;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeFormatBase {
	
	public static final int HOUR_24_FORMAT = 24;
	public static final int HOUR_12_FORMAT = 12;
	
	public static final int AM_TYPE = 0;
	public static final int PM_TYPE = 1;
	
	public static final int AM_PM = Calendar.AM_PM;
	public static final int DAY = Calendar.DATE;
	public static final int MONTH = Calendar.MONTH;
	public static final int HOUR = Calendar.HOUR;
	public static final int HOUR_OF_DAY = Calendar.HOUR_OF_DAY;
	public static final int MINUTE = Calendar.MINUTE;

	/**
	 * Shared scratch calendar reused by every method; each call overwrites its time.
	 */
	private Calendar mCalendar;

	public TimeFormatBase(Context context) {
		mCalendar = Calendar.getInstance();
	}

	private int currentDateTimeControl(int field) {
		return currentDateTimeControl(System.currentTimeMillis(), field);
	}

	private int currentDateTimeControl(long when, int field) {
		mCalendar.setTimeInMillis(when);
		return mCalendar.get(field);
	}

	private String getCommonDateStr(int monthStr, int day) {
		MessageFormat temp = new MessageFormat("{0}-{1}");
		// MessageFormat formats the day as a locale number, so month index 0 and day 5 give "1-5".
		return temp.format(new Object[] { getMonthStr(monthStr), day });
	}

	private String getCommonDate(long dateTimeInMillisecond) {
		return getCommonDateStr(getMonth(dateTimeInMillisecond),
				getDay(dateTimeInMillisecond));
	}

	private String getMonthStr(int month) {
		return String.valueOf(month + 1);
	}

	private int getCurrentDay() {
		return currentDateTimeControl(DAY);
	}

	private int getDay(long dateTimeInMillisecond) {
		return currentDateTimeControl(dateTimeInMillisecond, DAY);
	}

	private int getCurrentMonth() {
		return currentDateTimeControl(MONTH);
	}

	private int getMonth(long dateTimeInMillisecond) {
		return currentDateTimeControl(dateTimeInMillisecond, MONTH);
	}

	
	private String getTimeOf24(long time) {
		return getTimeStr(getHourOf24(time), getMinute(time), false);
	}
	
	private String getTimeOf12(long time) {
		return getTimeSuffix(time) + " "
				+ getTimeStr(getHourOf12(time), getMinute(time), true);
	}

	private String getTimeStr(int hour, int minute, boolean isHour12) {
		StringBuilder sBuilder = new StringBuilder();
		if (isHour12) {
			sBuilder.append(hour);
		} else {
			// In 24-hour form the hour is padded, giving "09:05"; in 12-hour form it is not,
			// giving "9:05".
			sBuilder.append(toTwoDigits(hour));
		}
		return sBuilder.append(":").append(toTwoDigits(minute)).toString();
	}

	private String toTwoDigits(int digit) {
		return digit >= 10 ? String.valueOf(digit) : "0" + String.valueOf(digit);
	}

	private int getHourOf12(long time) {
		int hour = currentDateTimeControl(time, HOUR);
		// Calendar.HOUR runs 0-11, so midnight and noon read 0 and are shown as 12.
		return hour == 0 ? 12 : hour;
	}

	private int getHourOf24(long time) {
		return currentDateTimeControl(time, HOUR_OF_DAY);// hour in 24 format
	}

	private int getMinute(long time) {
		return currentDateTimeControl(time, MINUTE);
	}

	private String getTimeSuffix(long time) {
		return getAmPm(time);
	}

	private String getAmPm(long dateTimeInMillisecond) {
		// The "aa" pattern uses the default locale's AM/PM strings, so 13:05 becomes something
		// like "PM 1:05".
		SimpleDateFormat amPmFormat =  new SimpleDateFormat("aa");
		return  amPmFormat.format(new Date(dateTimeInMillisecond));
	}

	public boolean isToday(long time) {
		return getMonth(time) == getCurrentMonth()
				&& getDay(time) == getCurrentDay();
	}

	public boolean isYesterday(long time) {
		mCalendar.setTimeInMillis(System.currentTimeMillis());
		// Calendar.add rolls across month ends, so on the 1st "yesterday" is the last day of the
		// previous month; both fields are saved before getMonth and getDay move mCalendar again.
		mCalendar.add(DAY, -1);
		int yesterdayMonth = mCalendar.get(MONTH);
		int yesterdayDay = mCalendar.get(DAY);
		return getMonth(time) == yesterdayMonth
				&& getDay(time) == yesterdayDay;
	}
	
	public String getTime(long time, int hourType) {
		if (hourType == HOUR_24_FORMAT) {
			return getTimeOf24(time);
		} else {
			return getTimeOf12(time);
		}
	}
	
	public String getTime(String smsTime, int hourType) {
		return getTime(getMillisecondsByGMT(smsTime), hourType);
	}

	public boolean isToday(String smsTime) {
		long when = getMillisecondsByGMT(smsTime);
		return isToday(when);
	}
	
	public boolean isYesterday(String smsTime) {
		long when = getMillisecondsByGMT(smsTime);
		return isYesterday(when);
	}
	
	public long getMillisecondsByGMT(String smsTime) {
		long time = 0;
		String dateTime = smsTime;
		// Input shorter than 16 characters, or null, returns 0; fixed positions hold the year
		// (0-3), month (5-6), day (8-9), hour (11-12) and minute (14-15), separators are not
		// checked, and non-digits throw NumberFormatException.
		if (dateTime != null && !TextUtils.isEmpty(dateTime)
				&& dateTime.length() >= 16) {
			int year = Integer.parseInt(dateTime.substring(0, 4));
			int month = Integer.parseInt(dateTime.substring(5, 7));
			int day = Integer.parseInt(dateTime.substring(8, 10));
			int hour = Integer.parseInt(dateTime.substring(11, 13));
			int minute = Integer.parseInt(dateTime.substring(14, 16));
			// clear() zeroes the seconds and milliseconds so that they do not leak in from an
			// earlier use of the shared calendar; the fields are read in the calendar's default
			// time zone.
			mCalendar.clear();
			// The string's month is 1-based, while Calendar expects 0-based.
			mCalendar.set(year, month - 1, day, hour, minute);
			time = mCalendar.getTimeInMillis();
		}
		return time;
	}

	public String getDate(long smsTime) {
		return getCommonDate(smsTime);
	}

	public String getDate(String smsTime) {
		long when = getMillisecondsByGMT(smsTime);
		return getDate(when);
	}

	public String getCurrentTimeByMillis(){
		long _now = System.currentTimeMillis();
		Timestamp ts = new Timestamp(_now);
		String currentTime = ts.toString();
		// Timestamp.toString gives "yyyy-mm-dd hh:mm:ss.fffffffff"; cutting at the last ':' leaves
		// "yyyy-mm-dd hh:mm", the form getMillisecondsByGMT parses.
		return currentTime.substring(0, currentTime.lastIndexOf(':'));
	}
}
