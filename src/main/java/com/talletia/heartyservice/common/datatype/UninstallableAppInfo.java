/*
 * Holds an uninstallable app's package name, version name and storage size and carries them across
 * a Parcel; CREATOR refers readers to UninstallableAppInfoCreator, which calls the Parcel
 * constructor.
 */
package com.talletia.heartyservice.common.datatype;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 不可卸载应用
 */
public class UninstallableAppInfo implements Parcelable {
	
	public String packageName;                 //应用包名
	public String versionName;                 //应用版本名
	public long storageSpace;                  //应用所占存储空间
	
	public UninstallableAppInfo() {
		
	}
	
	/**
	 * Order must match the Parcel constructor exactly: string, string, long; any mismatch shifts
	 * every later read.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(packageName);
		dest.writeString(versionName);
		dest.writeLong(storageSpace);
	}
	
	public UninstallableAppInfo(Parcel source) {
		packageName = source.readString();
		versionName = source.readString();
		storageSpace = source.readLong();
	}
	
	/**
	 * Zero, since no field is a file descriptor.
	 */
	public int describeContents() {
		return 0;
	}
	
	public static final Creator CREATOR = new UninstallableAppInfoCreator();

	@Override
	public String toString() {
		return "UninstallableAppInfo [packageName=" + packageName
				+ ", versionName=" + versionName + ", storageSpace="
				+ storageSpace + "]";
	}
	
}
