/*
 * Rebuilds UninstallableAppInfo from a Parcel by delegating to its Parcel constructor, and
 * allocates arrays of the requested size for array reads.
 */
package com.talletia.heartyservice.common.datatype;

import android.os.Parcel;
import android.os.Parcelable;

public class UninstallableAppInfoCreator implements Parcelable.Creator {
	public UninstallableAppInfo createFromParcel(Parcel source) {
		return new UninstallableAppInfo(source);
	}

	public UninstallableAppInfo[] newArray(int size) {
		return new UninstallableAppInfo[size];
	}
}
