/*
 * Rebuilds VirusScanResult from a Parcel through its Parcel constructor, and allocates arrays of
 * the requested size.
 */
package com.talletia.heartyservice.common.datatype;

import android.os.Parcel;
import android.os.Parcelable;

public class VirusScanResultCreator implements Parcelable.Creator {

	public VirusScanResult createFromParcel(Parcel source) {
		return new VirusScanResult(source);
	}

	public VirusScanResult[] newArray(int size) {
		return new VirusScanResult[size];
	}
}
