/*
 * Holds three integer counts from a permission scan and lets Android pass them between processes
 * as a Parcel.
 */
package com.talletia.heartyservice.common.datatype;

import android.os.Parcel;
import android.os.Parcelable;

public class PermissionScanResult implements Parcelable {
	public int appnum;
	public int permissionnum;
	public int permissionAppNum;

	public PermissionScanResult() {

	}

	/**
	 * Writes appnum, permissionnum then permissionAppNum; the Parcel constructor must read them in this same order.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(appnum);
		dest.writeInt(permissionnum);
		dest.writeInt(permissionAppNum);
	}

	public PermissionScanResult(Parcel source) {
		appnum = source.readInt();
		permissionnum = source.readInt();
		permissionAppNum = source.readInt();

	}

	/**
	 * Zero signals that the parcel carries no file descriptors, only plain ints.
	 */
	public int describeContents() {
		return 0;
	}

	/**
	 * Android looks up this static CREATOR field to rebuild instances from a Parcel.
	 */
	public static final Creator CREATOR = new PermissionScanResultCreator();

	@Override
	public String toString() {
		// Leaves out permissionAppNum, so the text shows only two of the three counts.
		return "PermissionScanResult [appnum=" + appnum + ", permissionnum="
				+ permissionnum + "]";
	}

}
