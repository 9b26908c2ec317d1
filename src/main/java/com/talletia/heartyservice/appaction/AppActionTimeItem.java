/*
 * Holds one app usage interval, a package name with start and end times, and moves it between
 * Parcels, database ContentValues and Cursor rows. The three fields are written to and read from a
 * Parcel in the same order, and the KEY_* constants name the table columns used by
 * getContentValues and getAppActionItem.
 */
package com.talletia.heartyservice.appaction;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

public class AppActionTimeItem implements Parcelable {
    public String pkgName = "";
    public long startTime = 0;
    public long endTime = 0;

    public AppActionTimeItem(String pkgname, long begin, long end) {
        pkgName = pkgname;
        startTime = begin;
        endTime = end;
    }

    public AppActionTimeItem(Parcel source) {
        readFromParcel(source);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(pkgName);
        dest.writeLong(startTime);
        dest.writeLong(endTime);
    }

    public void readFromParcel(Parcel source) {
        pkgName = source.readString();
        startTime = source.readLong();
        endTime = source.readLong();
    }

    public static final Parcelable.Creator<AppActionTimeItem> CREATOR = new Creator<AppActionTimeItem>() {

        @Override
        public AppActionTimeItem createFromParcel(Parcel source) {
            return new AppActionTimeItem(source);
        }

        @Override
        public AppActionTimeItem[] newArray(int size) {
            // A negative requested size is clamped to an empty array.
            return new AppActionTimeItem[size > 0 ? size : 0];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("VirusScanResult [");
        builder.append("pkgName=").append(pkgName).append(", ");
        builder.append("startTime=").append(startTime).append(", ");
        builder.append("endTime=").append(endTime);
        builder.append("]");
        return builder.toString();
    }

    public static final String KEY_ID = "_id";

    public static final String KEY_PKGNAME = "pkgname";

    public static final String KEY_BEGIN_TIME = "begintime";

    public static final String KEY_END_TIME = "endtime";

    public static final String KEY_END_TIME_STR = "endtimestr";

    /**
     * Only the package name and the two times are put; no _id value is set.
     */
    public ContentValues getContentValues() {
        ContentValues cv = new ContentValues();
        cv.put(KEY_PKGNAME, this.pkgName);
        cv.put(KEY_BEGIN_TIME, this.startTime);
        cv.put(KEY_END_TIME, this.endTime);
        return cv;
    }

    /**
     * Reads the row the cursor is currently positioned on, which must contain the pkgname,
     * begintime and endtime columns; a null cursor gives null.
     */
    public static AppActionTimeItem getAppActionItem(Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        String pkgName = cursor.getString(cursor.getColumnIndex(KEY_PKGNAME));
        long startTime = cursor.getLong(cursor.getColumnIndex(KEY_BEGIN_TIME));
        long endTime = cursor.getLong(cursor.getColumnIndex(KEY_END_TIME));
        AppActionTimeItem item = new AppActionTimeItem(pkgName, startTime, endTime);
        return item;
    }
}
