/*
 * Turns chart values into axis labels, with the style chosen by the type given at construction.
 * The styles are hour numbers, hour numbers looked up in a key map, weekday names rotated to start
 * from a set day, dates from a key map cut to month and day or shown as today, and amounts with a
 * unit. getAxisLabel and getFormattedValue both end in the same type switch, and the private
 * helpers convert times to strings.
 */
package com.talletia.heartyservice.screenonmanager;

import android.content.Context;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.talletia.heartyservice.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Formatter;
import java.util.Locale;
import java.util.Map;

public class DateValueFormatter extends ValueFormatter {

    public static final int TYPE_WEEK = 1;
    public static final int TYPE_DATE = 2;
    public static final int TYPE_HOUR = 0;
    public static final int TYPE_Y_VALUE = 3;
    public static final int TYPE_HOUR_DAY_NET = 4;
    /**
     * Maps x positions to strings; TYPE_HOUR_DAY_NET expects integer text and TYPE_DATE expects
     * dash-separated dates.
     */
    private Map<Float, String> keys;

    private Context mContext;
    private int mType = TYPE_HOUR;
    /**
     * Index in the day_of_week array that label 0 starts from.
     */
    private int dayOfWeek = 0;

    public DateValueFormatter(Context context, int type) {
        this.mType = type;
        mContext = context;
    }

    public DateValueFormatter(Context context, int type, Map<Float, String> keys) {
        this(context, type);
        this.keys = keys;
    }

    public void setDayOfWeek(int dayOfWeek) {
        this.dayOfWeek = dayOfWeek;
    }

    /**
     * Rotates the weekday names: with dayOfWeek 3, slot 0 is week[3] and slot 6 wraps round to
     * week[2].
     */
    private String[] getPastWeekOrder() {

        String[] week = mContext.getResources().getStringArray(R.array.day_of_week);
        String[] newWeek = new String[7];

        for (int i = 0; i < 7; i++) {
            newWeek[i] = week[(dayOfWeek + i) % 7];
        }
        return newWeek;
    }

    @Override
    public String getFormattedValue(float value) {
        StringBuilder sb = new StringBuilder(8);
        Formatter f = new Formatter(sb, Locale.getDefault());
        String s;
        if (mType == TYPE_HOUR) {
            // Casting truncates toward zero, so 5.7 is labelled as hour 5.
            long hour = (long) value;

            s = f.format(mContext.getString(R.string.hour_formatter), hour).toString();
        } else if (mType == TYPE_HOUR_DAY_NET) {
            // A value missing from keys is shown as hour 0; a mapped string must parse as an int.
            int result = 0;
            if (keys != null && keys.containsKey(value)) {
                result = Integer.valueOf(keys.get(value));
            }

            s = f.format(mContext.getString(R.string.hour_formatter), result).toString();
        } else if (mType == TYPE_WEEK) {
            int day = (int) value;
            String[] week = getPastWeekOrder();
            // Positions past the last day are clamped to the seventh name.
            if (day > 6) {
                day = 6;
            }
            s = week[day];
        } else if (mType == TYPE_DATE) {
            // Without a matching key the float itself is shown, such as 3.0.
            s = "" + value;
            if (keys != null && keys.containsKey(value)) {
                s = keys.get(value);
                // The last position, keys.size() - 1, shows the today string in place of its date;
                // with 7 keys that is value 6.
                if (value == keys.size() - 1) {
                    return mContext.getString(R.string.today);
                }
            }

            // A three-part dashed string keeps only its second and third parts, each stripped of
            // one leading zero, so parts 07 and 09 become 7-9.
            if (s != null && s.contains("-")) {
                String[] ary = s.split("-");

                if (ary != null && ary.length == 3) {
                    String monthStr = ary[1];
                    if (monthStr != null && monthStr.startsWith("0") && monthStr.length() > 1) {
                        monthStr = monthStr.substring(1);
                    }

                    String dayStr = ary[2];
                    if (dayStr != null && dayStr.startsWith("0") && dayStr.length() > 1) {
                        dayStr = dayStr.substring(1);
                    }
                    s = monthStr + "-" + dayStr;
                }

            }
        } else if (mType == TYPE_Y_VALUE) {
            // Positive values print the float followed directly by the unit; zero or below shows 0
            // with a space before the unit.
            if (value > 0) {
                s = value + mContext.getString(R.string.net_MUnit);
            } else {
                s = "0 " + mContext.getString(R.string.net_MUnit);
            }

        } else {
            // Any other type gets an empty label.
            s = "";
        }


        return s;
    }

    private String longToString(long currentTime, String formatType) {
        Date date = longToDate(currentTime, formatType);
        String strTime = dateToString(date, formatType);
        return strTime;
    }

    /**
     * Formatting and then parsing with the same pattern drops every field the pattern lacks, so
     * with yyyy-MM-dd the time of day becomes midnight; a parse failure gives null.
     */
    private Date longToDate(long currentTime, String formatType) {
        Date dateOld = new Date(currentTime);
        String sDateTime = dateToString(dateOld, formatType);
        Date date = stringToDate(sDateTime, formatType);
        return date;
    }

    private String dateToString(Date data, String formatType) {
        return new SimpleDateFormat(formatType).format(data);
    }

    private Date stringToDate(String strTime, String formatType) {
        SimpleDateFormat formatter = new SimpleDateFormat(formatType);
        Date date = null;
        try {
            date = formatter.parse(strTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    private String format(float value) {


        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm:ss");
        Date d1 = new Date((long) value);

        StringBuilder sb = new StringBuilder(8);
        Formatter f = new Formatter(sb, Locale.getDefault());
        long elapsedSeconds = (long) value;
        long hours = 0;
        long minutes = 0;
        long seconds;
        if (elapsedSeconds >= 3600) {
            hours = elapsedSeconds / 3600;
            elapsedSeconds -= hours * 3600;
        }
        if (elapsedSeconds >= 60) {
            minutes = elapsedSeconds / 60;
            elapsedSeconds -= minutes * 60;
        }
        seconds = elapsedSeconds;

        String result = f.format("%1$d时", seconds).toString();
        return result;
    }

    /**
     * Every branch calls getFormattedValue with the same value, so only mType decides the label,
     * whatever the axis.
     */
    @Override
    public String getAxisLabel(float value, AxisBase axis) {

        return axis instanceof XAxis ?
                getFormattedValue(value)
                :
                value > 0 ?
                        getFormattedValue(value)
                        :
                        getFormattedValue(value);
    }
}
