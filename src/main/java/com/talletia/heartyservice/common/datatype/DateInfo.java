/*
 * A mutable year, month and day, with a short month-and-day label.
 */
package com.talletia.heartyservice.common.datatype;

/**
 * A calendar day; month counts from 1.
 */
public class DateInfo {
    private int year;
    private int month;
    private int day;

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public String getMonthAndDay() {
        // No padding is added, so month 3, day 7 gives "3.7".
        return month + "." + day;
    }
}
