/*
 * Plain holder for the traffic figures a monitoring notification shows: an overall today value, a
 * flag, and separate groups of values for month-type, no-limit and day-type plans. Every field
 * starts at 0.0 or false. The setters store values as given, with no checks between related
 * fields, so the caller that fills the object decides which group is meaningful.
 */
package com.talletia.heartyservice.net;

public class NetMonitorNotificationItem {
    /**
     * Kept apart from the per-type today values; nothing here keeps todayUsed in step with them.
     */
    private double todayUsed;
    private boolean hasDailyMonthThreshold;
    /**
     * Month-type group: today, month used, remaining and exceeded amounts.
     */
    private double monthTypeTodayUsed;
    private double monthTypeMonthUsed;
    private double monthTypeRemained;
    private double monthTypeExceed;
    /**
     * No-limit group, which has only used amounts and no remaining or exceeded values.
     */
    private double nolimitTodayUsed;
    private double nolimitMonthUsed;
    /**
     * Day-type group, which tracks remaining and exceeded amounts both for the month and for the
     * day.
     */
    private double dayTypeTodayUsed;
    private double dayTypeMonthRemained;
    private double dayTypeMonthExceed;
    private double dayTypeDayRemained;
    private double dayTypeDayExceed;

    public double getMonthTypeTodayUsed() {
        return monthTypeTodayUsed;
    }

    public void setMonthTypeTodayUsed(double monthTypeTodayUsed) {
        this.monthTypeTodayUsed = monthTypeTodayUsed;
    }

    public double getMonthTypeMonthUsed() {
        return monthTypeMonthUsed;
    }

    public void setMonthTypeMonthUsed(double monthTypeMonthUsed) {
        this.monthTypeMonthUsed = monthTypeMonthUsed;
    }

    public double getMonthTypeRemained() {
        return monthTypeRemained;
    }

    public void setMonthTypeRemained(double monthTypeRemained) {
        this.monthTypeRemained = monthTypeRemained;
    }

    public double getMonthTypeExceed() {
        return monthTypeExceed;
    }

    public void setMonthTypeExceed(double monthTypeExceed) {
        this.monthTypeExceed = monthTypeExceed;
    }

    public double getNolimitTodayUsed() {
        return nolimitTodayUsed;
    }

    public void setNolimitTodayUsed(double nolimitTodayUsed) {
        this.nolimitTodayUsed = nolimitTodayUsed;
    }

    public double getNolimitMonthUsed() {
        return nolimitMonthUsed;
    }

    public void setNolimitMonthUsed(double nolimitMonthUsed) {
        this.nolimitMonthUsed = nolimitMonthUsed;
    }

    public double getDayTypeTodayUsed() {
        return dayTypeTodayUsed;
    }

    public void setDayTypeTodayUsed(double dayTypeTodayUsed) {
        this.dayTypeTodayUsed = dayTypeTodayUsed;
    }

    public double getDayTypeMonthRemained() {
        return dayTypeMonthRemained;
    }

    public void setDayTypeMonthRemained(double dayTypeMonthRemained) {
        this.dayTypeMonthRemained = dayTypeMonthRemained;
    }

    public double getDayTypeMonthExceed() {
        return dayTypeMonthExceed;
    }

    public void setDayTypeMonthExceed(double dayTypeMonthExceed) {
        this.dayTypeMonthExceed = dayTypeMonthExceed;
    }

    public double getDayTypeDayRemained() {
        return dayTypeDayRemained;
    }

    public void setDayTypeDayRemained(double dayTypeDayRemained) {
        this.dayTypeDayRemained = dayTypeDayRemained;
    }

    public double getDayTypeDayExceed() {
        return dayTypeDayExceed;
    }

    public void setDayTypeDayExceed(double dayTypeDayExceed) {
        this.dayTypeDayExceed = dayTypeDayExceed;
    }

    public double getTodayUsed() {
        return todayUsed;
    }

    public void setTodayUsed(double todayUsed) {
        this.todayUsed = todayUsed;
    }

    public boolean isHasDailyMonthThreshold() {
        return hasDailyMonthThreshold;
    }

    public void setHasDailyMonthThreshold(boolean hasDailyMonthThreshold) {
        this.hasDailyMonthThreshold = hasDailyMonthThreshold;
    }

}
