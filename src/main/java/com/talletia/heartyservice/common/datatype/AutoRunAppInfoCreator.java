/*
 * Unmarshalling factory for AutoRunAppInfo: it builds each instance through its Parcel constructor
 * and allocates typed arrays of the requested size.
 */
package com.talletia.heartyservice.common.datatype;

import android.os.Parcel;
import android.os.Parcelable;

public class AutoRunAppInfoCreator implements Parcelable.Creator<AutoRunAppInfo> {
	public AutoRunAppInfo createFromParcel(Parcel source) {
		return new AutoRunAppInfo(source);
	}

	public AutoRunAppInfo[] newArray(int size) {
		return new AutoRunAppInfo[size];
	}
}
