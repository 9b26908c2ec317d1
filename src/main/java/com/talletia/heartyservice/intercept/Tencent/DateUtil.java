package com.talletia.heartyservice.intercept.Tencent;

import android.text.format.DateUtils;

import java.util.Calendar;

/**
 * Times of the log and selector lists, shown relative to now ("5 minutes ago", "Yesterday").
 */
public final class DateUtil {

    private DateUtil() {
    }

    /** Midnight at the start of today, local time, in ms. */
    public static long getTodayStartTime() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /** Midnight at the start of yesterday, local time, in ms. */
    public static long getYestodayStartTime() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(getTodayStartTime());
        calendar.add(Calendar.DATE, -1);
        return calendar.getTimeInMillis();
    }

    public static String getRelativeTimeSpanString(long time) {
        return DateUtils.getRelativeTimeSpanString(time).toString();
    }
}
