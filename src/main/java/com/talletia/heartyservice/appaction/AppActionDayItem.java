/*
 * Holds one app's launch count and total launch duration over a start and end date range. It
 * converts that record between three forms: a Parcel, ContentValues for a database write, and a
 * Cursor row. writeToParcel and readFromParcel must use the same field order. getContentValues and
 * getAppActionItem share the KEY_ column names, so the two stay in step.
 */
package com.talletia.heartyservice.appaction;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

public class AppActionDayItem implements Parcelable {
    public String pkgName = "";
    public int launch_count;
    public long launch_duration;
    public long start_date;
    public long end_date;

    /**
     * Used by CREATOR; fields are read in the order writeToParcel writes them.
     */
    public AppActionDayItem(Parcel in) {
        readFromParcel(in);
    }

    public AppActionDayItem(String pkgName, int count, long duration, long startDate, long endData) {
        this.pkgName = pkgName;
        this.launch_count = count;
        this.launch_duration = duration;
        this.start_date = startDate;
        this.end_date = endData;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is String, int, long, long, long. Changing it without changing readFromParcel
        // mixes up fields in the copy.
        dest.writeString(pkgName);
        dest.writeInt(launch_count);
        dest.writeLong(launch_duration);
        dest.writeLong(start_date);
        dest.writeLong(end_date);
    }

    public void readFromParcel(Parcel in) {
        pkgName = in.readString();
        launch_count = in.readInt();
        launch_duration = in.readLong();
        start_date = in.readLong();
        end_date = in.readLong();
    }

    @Override
    public String toString() {
        return "AppActionDayItem [pkgName=" + pkgName + ", launch_count="
                + launch_count + ", launch_duration=" + launch_duration
                + ", start_date=" + start_date + ", end_date=" + end_date + "]";
    }

    public static final String KEY_ID = "_id";
    public static final String KEY_PKGNAME = "pkgname";
    public static final String KEY_LAUNCH_COUNT = "launch_count";
    public static final String KEY_DURATION = "launch_duration";
    /**
     * start_date is stored in the first_date column and end_date in the last_date column.
     */
    public static final String KEY_FIRST_DATE = "first_date";
    public static final String KEY_LAST_DATE = "last_date";

    public static final Creator<AppActionDayItem> CREATOR = new Creator<AppActionDayItem>() {

        @Override
        public AppActionDayItem createFromParcel(Parcel in) {
            return new AppActionDayItem(in);
        }

        @Override
        public AppActionDayItem[] newArray(int size) {
            return new AppActionDayItem[size];
        }

    };

    /**
     * KEY_ID is not put, so the values carry no _id.
     */
    public ContentValues getContentValues() {
        ContentValues args = new ContentValues();

        args.put(KEY_PKGNAME, pkgName);
        args.put(KEY_LAUNCH_COUNT, launch_count);
        args.put(KEY_DURATION, launch_duration);
        args.put(KEY_FIRST_DATE, start_date);
        args.put(KEY_LAST_DATE, end_date);

        return args;
    }

    /**
     * Returns null for a null cursor. Otherwise it reads the row the cursor is on, so the caller
     * must first move the cursor to a valid row.
     */
    public static AppActionDayItem getAppActionItem(Cursor cursor) {
        AppActionDayItem module = null;
        if (cursor == null) {
            return module;
        }
        String pkgName = cursor.getString(cursor.getColumnIndex(KEY_PKGNAME));
        int launch_count = cursor.getInt(cursor.getColumnIndex(KEY_LAUNCH_COUNT));
        long launch_duration = cursor.getLong(cursor.getColumnIndex(KEY_DURATION));
        long start_date = cursor.getLong(cursor.getColumnIndex(KEY_FIRST_DATE));
        long end_date = cursor.getLong(cursor.getColumnIndex(KEY_LAST_DATE));

        module = new AppActionDayItem(pkgName, launch_count, launch_duration, start_date, end_date);
        return module;
    }

}
