package com.talletia.heartyservice.screenonmanager;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable usage summary for one category. totalTimeForPerHour has 24 slots, one per hour, and
 * totalTimeForPerDay has 7 slots, earliest day first.
 */
public class CategoryUsage implements Parcelable {
    public String name;
    public long totalTimeInforgroundToday;//the total time of a category in foreground today
    public long otherAppsTotalTimeInforgroundToday;//other apps' total time in foreground today
    public long totalTimeInforgroundPast7Days;//the total time of a category in foreground passed 7 days
    public long otherAppsTotalTimeInforgroundPast7Days;//other apps' total time in foreground passed 7 days
    public long[] totalTimeForPerHour = new long[24];//the total time of a category in foreground every hour
    public long[] totalTimeForPerDay = new long[7];//the total time of a category in foreground per day, the first day is the earliest
    public float percentageForTaday;//the percentage of a category in foreground today
    public float percentageForPast7Days;//the percentage of a category in foreground passed 7 days
    public long allAppsAverageDurationPerDay;//the average total foreground duration of all apps
    public long averageDurationPerDay;//average screen on time of a category per day

    public CategoryUsage() {
    }

    /**
     * Fields must be read in exactly the order writeToParcel writes them. Adding or moving a field
     * means changing both methods together.
     */
    public CategoryUsage(Parcel in) {
        name = in.readString();
        totalTimeInforgroundToday = in.readLong();
        otherAppsTotalTimeInforgroundToday=in.readLong();
        totalTimeInforgroundPast7Days = in.readLong();
        otherAppsTotalTimeInforgroundPast7Days=in.readLong();
        // readLongArray fills the existing arrays, so the length in the parcel must equal the
        // array length (24 and 7) or the read throws.
        in.readLongArray(totalTimeForPerHour);
        in.readLongArray(totalTimeForPerDay);
        percentageForTaday=in.readFloat();
        percentageForPast7Days=in.readFloat();
        allAppsAverageDurationPerDay=in.readLong();
        averageDurationPerDay=in.readLong();
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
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

    /**
     * Parcelable requires this CREATOR to rebuild instances and arrays from a parcel.
     */
    public static final Creator<CategoryUsage> CREATOR = new Creator<CategoryUsage>() {
        @Override
        public CategoryUsage createFromParcel(Parcel in) {
            return new CategoryUsage(in);
        }

        @Override
        public CategoryUsage[] newArray(int size) {
            return new CategoryUsage[size];
        }
    };
}
