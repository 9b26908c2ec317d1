/*
 * Records one screen state change: its type, start time and duration. It converts the record to
 * and from a Parcel, a ContentValues row and a Cursor row, all using the same three fields.
 */
package com.talletia.heartyservice.appaction;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

public class ScreenOnOffItem implements Parcelable {
	
	/**
	 * Meant to hold SCREEN_DEFAULT (0), SCREEN_ON (1) or SCREEN_OFF (2); values read from a parcel
	 * or cursor are taken as stored, without range checks.
	 */
	public int screenType=SCREEN_DEFAULT;
	public long beginTime;
	public long screen_duration;
	public ScreenOnOffItem(int screenType, long beginTime,
			long screen_duration) {
		super();
		this.screenType = screenType;
		this.beginTime = beginTime;
		this.screen_duration = screen_duration;
	}
    public static final int SCREEN_DEFAULT		=0;
	public static final int SCREEN_ON		=1;
	public static final int SCREEN_OFF		=2;
	public ScreenOnOffItem(Parcel in) {
		readFromParcel(in);
	}

	/**
	 * getContentValues writes neither KEY_ID nor KEY_START_TIME_STR; it writes only type, start
	 * time and duration.
	 */
	public static final String KEY_ID = "_id";
	public static final String KEY_SCREEN_TYPE = "screenType";
	public static final String KEY_START_TIME = "beginTime";
	public static final String KEY_START_TIME_STR = "beginTimeStr";
	public static final String KEY_DURATION = "screenDuration";

	public static final Creator<ScreenOnOffItem> CREATOR = new Creator<ScreenOnOffItem>() {

		@Override
		public ScreenOnOffItem[] newArray(int size) {
			// A negative size gives an empty array instead of throwing.
			return new ScreenOnOffItem[Math.max(0, size)];
		}

		@Override
		public ScreenOnOffItem createFromParcel(Parcel in) {
			return new ScreenOnOffItem(in);
		}
	};

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// readFromParcel must read in this same order: one int, then two longs.
		out.writeInt(screenType);
		out.writeLong(beginTime);
		out.writeLong(screen_duration);
	}

	public void readFromParcel(Parcel in) {
		this.screenType=in.readInt();
		this.beginTime = in.readLong();
		this.screen_duration = in.readLong();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public String toString() {
		return "VirusScanResult [screenType=" + screenType + ", beginTime=" + beginTime
				+ ", screen_duration=" + screen_duration + "]";
	}

	public ContentValues getContentValues() {
		ContentValues cv = new ContentValues();
		cv.put(KEY_SCREEN_TYPE, this.screenType);
		cv.put(KEY_START_TIME, this.beginTime);
		cv.put(KEY_DURATION, this.screen_duration);
		return cv;
	}

	/**
	 * Builds an item from the cursor's current row, which the caller must position first; a null
	 * cursor returns null.
	 */
	public static ScreenOnOffItem getAppActionItem(Cursor cursor) {
		ScreenOnOffItem app = null;
		if (cursor == null) {
			return app;
		} else {
			int screenType = cursor.getInt(cursor.getColumnIndex(KEY_SCREEN_TYPE));
			long beginTime = cursor.getLong(cursor
					.getColumnIndex(KEY_START_TIME));
			long screen_duration = cursor.getLong(cursor
					.getColumnIndex(KEY_DURATION));
			app = new ScreenOnOffItem(screenType, beginTime,
					screen_duration);
			return app;
		}
	}
}
