/*
 * Keeps one app's running totals: launch duration, launch count, first and last time, and
 * useStats, a map of AppActionTimeItem keyed by long. Only the five scalar fields go through the
 * Parcel, so a copy made through CREATOR starts with an empty useStats.
 */
package com.talletia.heartyservice.appaction;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

public class AppActionDistributionItem implements Parcelable {
	public String pkgName = "";
	long totalDuration = 0;
	int totalCount = 0;
	/**
	 * Starts at Long.MAX_VALUE, and lastTime at 0, until real times are set.
	 */
	long firstTime = Long.MAX_VALUE;
	long lastTime = 0;
	/**
	 * Not written to the Parcel and not shown by toString.
	 */
	HashMap<Long, AppActionTimeItem> useStats = new HashMap<Long, AppActionTimeItem>();

	public AppActionDistributionItem(Parcel in) {
		readFromParcel(in);
	}

	public AppActionDistributionItem(String pkgName) {
		this.pkgName = pkgName;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(pkgName);
		dest.writeLong(totalDuration);
		dest.writeInt(totalCount);
		dest.writeLong(firstTime);
        dest.writeLong(lastTime);
	}

	public void readFromParcel(Parcel in) {
		pkgName = in.readString();
		totalDuration = in.readLong();
		totalCount = in.readInt();
        firstTime = in.readLong();
        lastTime = in.readLong();
	}

	@Override
	public String toString() {
		return "VirusScanResult [pkgName=" + pkgName
				+ ", totalDuration=" + totalDuration
				+ ", totalCount=" + totalCount
				+ ", firstTime=" + firstTime + "]";
	}

    public static final String KEY_ID = "_id";
    public static final String KEY_PKGNAME = "pkgname";
    public static final String KEY_LAUNCH_COUNT = "launch_count";
    public static final String KEY_DURATION = "launch_duration";
    public static final String KEY_START_DATE = "start_date";

    public static final Creator<AppActionDistributionItem> CREATOR = new Creator<AppActionDistributionItem>() {

		@Override
		public AppActionDistributionItem createFromParcel(Parcel in) {
			return new AppActionDistributionItem(in);
		}

		@Override
		public AppActionDistributionItem[] newArray(int size) {
			return new AppActionDistributionItem[size];
		}

	};
}
