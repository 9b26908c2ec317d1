package com.talletia.heartyservice.intercept.Tencent;

import android.text.format.DateUtils;

/**
 * Times of the log and selector lists, shown relative to now ("5 minutes ago", "Yesterday").
 */
public final class DateUtil {

    private DateUtil() {
    }

    public static String getRelativeTimeSpanString(long time) {
        return DateUtils.getRelativeTimeSpanString(time).toString();
    }
}
