/*
 * Holds one app's launch count for a single date and converts it between a Parcel, ContentValues
 * for a database write, and a Cursor row using the KEY_ column names. launch_duration is never set
 * by a constructor, written to the Parcel or stored in ContentValues, so it stays 0 in any copy or
 * any record read back from a row. The Parcel order is pkgName, launch_count, date in both
 * directions.
 */
package com.talletia.heartyservice.appaction;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

public class AppActionPeriodItem implements Parcelable {
    public String pkgName = "";
    public int launch_count;
    public long launch_duration;
    public long date;

    public AppActionPeriodItem(Parcel in) {
        readFromParcel(in);
    }

    /**
     * No duration is taken, so launch_duration stays 0.
     */
    public AppActionPeriodItem(String pkgName, int count, long date) {
        this.pkgName = pkgName;
        this.launch_count = count;
        this.date = date;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(pkgName);
        dest.writeInt(launch_count);
        dest.writeLong(date);
    }

    public void readFromParcel(Parcel in) {
        pkgName = in.readString();
        launch_count = in.readInt();
        date = in.readLong();
    }

    @Override
    public String toString() {
        return "VirusScanResult [pkgName=" + pkgName
                + ", launch_count=" + launch_count
                + ", date=" + date + "]";
    }

    public static final String KEY_ID = "_id";
    public static final String KEY_PKGNAME = "pkgname";
    public static final String KEY_LAUNCH_COUNT = "launch_count";
    public static final String KEY_DATE = "date";

    public static final Creator<AppActionPeriodItem> CREATOR = new Creator<AppActionPeriodItem>() {

        @Override
        public AppActionPeriodItem createFromParcel(Parcel in) {
            return new AppActionPeriodItem(in);
        }

        @Override
        public AppActionPeriodItem[] newArray(int size) {
            return new AppActionPeriodItem[size];
        }

    };
    
    /**
     * Only pkgname, launch_count and date are put; _id and launch_duration are left out.
     */
    public ContentValues getContentValues() {
        ContentValues args = new ContentValues();

        args.put(KEY_PKGNAME, pkgName);
        args.put(KEY_LAUNCH_COUNT, launch_count);
        args.put(KEY_DATE, date);
        
        return args;
    }
    
    /**
     * Returns null for a null cursor. Otherwise it reads the current row, so the cursor must
     * already be moved to a valid row.
     */
    public static AppActionPeriodItem getAppActionItem(Cursor cursor) {
        AppActionPeriodItem module = null;
        if (cursor == null) {
            return module;
        }
        String pkgName = cursor.getString(cursor.getColumnIndex(KEY_PKGNAME));
        int launch_count = cursor.getInt(cursor.getColumnIndex(KEY_LAUNCH_COUNT));
        // The local start_date holds the date column's value, which becomes the item's date field.
        long start_date = cursor.getLong(cursor.getColumnIndex(KEY_DATE));
        
        module = new AppActionPeriodItem(pkgName, launch_count, start_date);
        return module;
    }
}
