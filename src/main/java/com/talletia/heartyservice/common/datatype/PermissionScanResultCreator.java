/*
 * Rebuilds PermissionScanResult objects from a Parcel by calling their Parcel constructor, and
 * allocates typed arrays of the requested size for array reads.
 */
package com.talletia.heartyservice.common.datatype;

import android.os.Parcel;
import android.os.Parcelable;

public class PermissionScanResultCreator implements Parcelable.Creator {
	public PermissionScanResult createFromParcel(Parcel source) {
		return new PermissionScanResult(source);
	}

	public PermissionScanResult[] newArray(int size) {
		return new PermissionScanResult[size];
	}
}
