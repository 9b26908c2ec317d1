/*
 * Holds the results of a file scan: two long size totals and five lists of AppFileInfo entries,
 * which an Android Parcel can carry between components. writeToParcel writes the two totals and
 * then the five lists. The Parcel constructor reads them back in that same order, so the two
 * methods must be changed together.
 */
package com.talletia.heartyservice.common.datatype;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class SysGarbageFileInfo implements Parcelable {
	public long appLogFileSize = 0;
	public long uselessFileSize = 0;
	public List<AppFileInfo> tmpSysFileList = new ArrayList<AppFileInfo>();
	public List<AppFileInfo> appLogFileList = new ArrayList<AppFileInfo>();
	public List<AppFileInfo> blankFileList = new ArrayList<AppFileInfo>();
	public List<AppFileInfo> bigFileList = new ArrayList<AppFileInfo>();

	public List<AppFileInfo> uselessFileList = new ArrayList<AppFileInfo>();
	
	public SysGarbageFileInfo() {
	}

	/**
	 * Each read must follow the order writeToParcel uses; a mismatch shifts every later value.
	 * readArrayList needs AppFileInfo's class loader to rebuild the list elements, and its results
	 * replace the empty default lists.
	 */
	public SysGarbageFileInfo(Parcel p) {
		this.appLogFileSize = p.readLong();
		this.uselessFileSize = p.readLong();
		this.tmpSysFileList = p.readArrayList(AppFileInfo.class.getClassLoader());
		this.appLogFileList = p.readArrayList(AppFileInfo.class.getClassLoader());
		this.blankFileList = p.readArrayList(AppFileInfo.class.getClassLoader());
		this.bigFileList = p.readArrayList(AppFileInfo.class.getClassLoader());
		this.uselessFileList = p.readArrayList(AppFileInfo.class.getClassLoader());
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(appLogFileSize);
		dest.writeLong(uselessFileSize);
		dest.writeList(tmpSysFileList);
		dest.writeList(appLogFileList);
		dest.writeList(blankFileList);
		dest.writeList(bigFileList);
		dest.writeList(uselessFileList);
	}

	/**
	 * Returns 0 because none of the written fields is a file descriptor.
	 */
	public int describeContents() {
		return 0;
	}

	/**
	 * Parcelable.Creator factory that the platform looks up by this field name when it unmarshals
	 * the object.
	 */
	public static final Parcelable.Creator CREATOR = new SysGarbageFileInfoCreator();

	@Override
	public String toString() {
		// Prints appLogFileSize and then each list's entry paths, one per line; uselessFileSize is
		// not printed.
		StringBuilder sb = new StringBuilder();
		sb.append("SysGarbageFileInfo [tmpSysFileSize=")
				.append(", appLogFileSize=").append(appLogFileSize);
		
		sb.append("\n tmpSysFileList:");
		for (AppFileInfo info : tmpSysFileList) {
			sb.append("\n").append(info.path);
		}
		
		sb.append("\n appLogFileList:");
		for (AppFileInfo info : appLogFileList) {
			sb.append("\n").append(info.path);
		}
		sb.append("\n exist_names:");
		for (AppFileInfo  info : blankFileList) {
			sb.append("\n").append(info.path);
		}
		sb.append("\n bigFileList:");
		for (AppFileInfo info : bigFileList) {
			sb.append("\n").append(info.path);
		}
		
		sb.append("\n uselessFileList:");
		for (AppFileInfo info : uselessFileList) {
			sb.append("\n").append(info.path);
		}
		sb.append("]");
		return sb.toString();
	}

}
