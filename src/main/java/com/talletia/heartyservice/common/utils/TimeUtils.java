package com.talletia.heartyservice.common.utils;

import android.content.Context;
import android.text.format.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间工具类
 */
public class TimeUtils {
    private static final long DAY_MILLIS = 24 * 60 * 60 * 1000L;
    private static final long HOUR_MILLIS = 60 * 60 * 1000L;

    /** A calendar set to now, in the current month. */
    public static Calendar getCalendarOfCurrentMonth() {
        return Calendar.getInstance();
    }

    /** Today at 00:00:00.000. */
    public static Date getDay() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    public static Date getTomorrow(Date day) {
        Calendar c = Calendar.getInstance();
        c.setTime(day);
        c.add(Calendar.DAY_OF_MONTH, 1);
        return c.getTime();
    }

    /** Milliseconds from the start of the day of time, in local time. */
    public static long getHourMins(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        return c.get(Calendar.HOUR_OF_DAY) * HOUR_MILLIS + c.get(Calendar.MINUTE) * 60 * 1000L
                + c.get(Calendar.SECOND) * 1000L + c.get(Calendar.MILLISECOND);
    }

    public static long getDaysBetween(Date start, Date end) {
        return (end.getTime() - start.getTime()) / DAY_MILLIS;
    }

    public static long getHoursBetween(Date start, Date end) {
        return (end.getTime() - start.getTime()) / HOUR_MILLIS;
    }

    public static String getDateForString(long time, String format) {
        return new SimpleDateFormat(format, Locale.getDefault()).format(new Date(time));
    }

    /** The day of time as yyyy-MM-dd, the heading of a day's messages. */
    public static String getLong2YearMonthDayString(long time) {
        return getDateForString(time, "yyyy-MM-dd");
    }

    /** The time of day as HH:mm. */
    public static String getLong2HourMinString(long time) {
        return getDateForString(time, "HH:mm");
    }

    /** "03.05" becomes "3.5". */
    public static String getDateWithoutZero(String date) {
        return date.replaceAll("(^|\\.)0+(\\d)", "$1$2");
    }

    /** A duration in seconds as (H:)MM:SS. */
    public static String formatDateTime(Context context, long seconds) {
        return DateUtils.formatElapsedTime(seconds);
    }
}
