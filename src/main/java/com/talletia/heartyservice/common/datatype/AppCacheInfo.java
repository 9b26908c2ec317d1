/*
 * Carries one package's cache, data and code sizes between processes as a Parcelable, and sorts
 * instances by cache size from largest to smallest.
 */
package com.talletia.heartyservice.common.datatype;

import android.os.Parcel;
import android.os.Parcelable;

public class AppCacheInfo implements Parcelable, Comparable<AppCacheInfo> {

	private static final String TAG = "heartyservice_client.AppCacheInfo";

	public String packageName;
	public long cache;
	public long data;
	public long codeSize;

	public AppCacheInfo() {

	}

	/**
	 * Reads the fields in the order writeToParcel writes them: the string, then the three longs.
	 * Changing only one side shifts every later field.
	 */
	public AppCacheInfo(Parcel source) {
		this.packageName = source.readString();
		this.cache = source.readLong();
		this.data = source.readLong();
		this.codeSize = source.readLong();
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.packageName);
		dest.writeLong(this.cache);
		dest.writeLong(this.data);
		dest.writeLong(this.codeSize);
	}

	public int describeContents() {
		return 0;
	}

	public String toString() {
		return "AppCacheInfo [packageName=" + this.packageName + ", cache="
				+ this.cache + ", data=" + this.data + ", codeSize="
				+ this.codeSize + "]";
	}

	
	public Long getOrder() {
		return Long.valueOf(this.cache);
	}

	/**
	 * Negates the ascending Long comparison so that sorting puts the largest cache first. For
	 * example, cache 5 against cache 9 gives -1, which is flipped to 1, so 9 sorts ahead of 5.
	 */
	public int compareTo(AppCacheInfo another) {
		int ret = getOrder().compareTo(another.getOrder());
		ret *= -1;
		return ret;
	}

	/**
	 * The creator is a separate class that builds each instance through the Parcel constructor
	 * above.
	 */
	public static final Parcelable.Creator<AppCacheInfo> CREATOR = new AppCacheInfoCreator();
}
