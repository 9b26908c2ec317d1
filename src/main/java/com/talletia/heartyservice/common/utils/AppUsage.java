/*
 * A parcelable holder of one app's foreground usage figures for today and the past seven days,
 * together with totals for other apps and averages, so the data can be passed through a Parcel.
 * writeToParcel and the Parcel constructor must handle the fields in the same order. CREATOR calls
 * that constructor when a parcel is read back.
 */
package com.talletia.heartyservice.common.utils;

import android.os.Parcel;
import android.os.Parcelable;

public class AppUsage implements Parcelable {
    /**
     * Raw Creator type. createFromParcel rebuilds the object through AppUsage(Parcel), and
     * newArray gives an array of nulls of the requested size.
     */
    public static final Parcelable.Creator CREATOR = new Creator() {

        @Override
        public AppUsage createFromParcel(Parcel source) {
            return new AppUsage(source);
        }

        @Override
        public AppUsage[] newArray(int size) {
            return new AppUsage[size];
        }
    };

    public String pkgName;
    public String label;
    public int launchCount;

    /**
     * today, in forground
     */
    public long totalTimeInforgroundToday;

    /**
     * other apps for today, in forground
     */
    public long otherAppsTotalTimeInforgroundToday;

    /**
     * For past 7 days, including today, in forground
     */
    public long totalTimeInforgroundPast7Days;

    /**
     * other apps For past 7 days, including today, in forground
     */
    public long otherAppsTotalTimeInforgroundPast7Days;

    /**
     * For today, per hour
     */
    public long[] totalTimeForPerHour = new long[24];

    /**
     * For past 7 days, in forground, including today
     */
    public long[] totalTimeForPerDay = new long[7];

    /**
     * usage percentage compared to all the apps
     */
    public float percentageForTaday;

    /**
     * usage percentage compared to all the apps for past 7 days
     */
    public float percentageForPast7Days;

    /**
     * average duration for per day, based on all the apps, including today
     */
    public long allAppsAverageDurationPerDay;

    /**
     * average for this pkgName
     */
    public long averageDurationPerDay;

    /**
     * Reads in exactly the order writeToParcel writes: two strings, an int, four longs, two long
     * arrays, two floats, two longs. A new field has to go at the same place in both methods.
     */
    public AppUsage(Parcel p) {
        pkgName = p.readString();
        label = p.readString();
        launchCount = p.readInt();
        totalTimeInforgroundToday = p.readLong();
        otherAppsTotalTimeInforgroundToday = p.readLong();

        totalTimeInforgroundPast7Days = p.readLong();
        otherAppsTotalTimeInforgroundPast7Days = p.readLong();

        // readLongArray fills the arrays already allocated in the field declarations. The written
        // arrays must therefore hold exactly 24 and 7 values, or reading fails.
        p.readLongArray(totalTimeForPerHour);
        p.readLongArray(totalTimeForPerDay);

        percentageForTaday = p.readFloat();
        percentageForPast7Days = p.readFloat();

        allAppsAverageDurationPerDay = p.readLong();
        averageDurationPerDay = p.readLong();
    }

    /**
     * Leaves the strings null, the numbers zero and both arrays zero-filled at lengths 24 and 7
     * until setters or direct field writes fill them.
     */
    public AppUsage() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null pkgName or label is written and read back as null.
        dest.writeString(pkgName);
        dest.writeString(label);
        dest.writeInt(launchCount);
        dest.writeLong(totalTimeInforgroundToday);
        dest.writeLong(otherAppsTotalTimeInforgroundToday);
        dest.writeLong(totalTimeInforgroundPast7Days);
        dest.writeLong(otherAppsTotalTimeInforgroundPast7Days);
        dest.writeLongArray(totalTimeForPerHour);
        dest.writeLongArray(totalTimeForPerDay);
        dest.writeFloat(percentageForTaday);
        dest.writeFloat(percentageForPast7Days);
        dest.writeLong(allAppsAverageDurationPerDay);
        dest.writeLong(averageDurationPerDay);
    }

    public long[] getTotalTimeForPerDay() {
        return totalTimeForPerDay;
    }

    /**
     * The given array is stored as is, not copied. It must have 7 entries for a parcel round trip
     * to work, since the reader fills a 7-long array.
     */
    public void setTotalTimeForPerDay(long[] totalTimeForPerDay) {
        this.totalTimeForPerDay = totalTimeForPerDay;
    }

    /**
     * Stored as given; it must have 24 entries for the same reason as the per-day array.
     */
    public void setTotalTimeForPerHour(long[] data) {
        this.totalTimeForPerHour = data;
    }

    public long[] getTotalTimeForPerHour() {
        return this.totalTimeForPerHour;
    }

    public String getPkgName() {
        return pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * the number of launches of this application
     */
    public int getLaunchCount() {
        return launchCount;
    }

    /**
     * set the number of launches of this application
     */
    public void setLaunchCount(int launchCount) {
        this.launchCount = launchCount;
    }

    public long getTotalTimeInforgroundToday() {
        return totalTimeInforgroundToday;
    }

    public void setTotalTimeInforgroundToday(long totalTimeInforgroundToday) {
        this.totalTimeInforgroundToday = totalTimeInforgroundToday;
    }

    public long getTotalTimeInforgroundPast7Days() {
        return totalTimeInforgroundPast7Days;
    }

    public void setTotalTimeInforgroundPast7Days(long totalTimeInforgroundPast7Days) {
        this.totalTimeInforgroundPast7Days = totalTimeInforgroundPast7Days;
    }

}
