/*
 * Unmarshalling factory for AppCacheInfo: it hands each Parcel to that class's Parcel constructor
 * and allocates typed arrays.
 */
package com.talletia.heartyservice.common.datatype;

import android.os.Parcel;
import android.os.Parcelable;

public class AppCacheInfoCreator implements Parcelable.Creator<AppCacheInfo> {
	public AppCacheInfo createFromParcel(Parcel source) {
		return new AppCacheInfo(source);
	}

	public AppCacheInfo[] newArray(int size) {
		return new AppCacheInfo[size];
	}
}
