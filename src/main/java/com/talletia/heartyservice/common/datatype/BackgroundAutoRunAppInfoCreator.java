/*
 * Parcelable.Creator for BackgroundAutoRunAppInfo: it hands each Parcel to that class's Parcel
 * constructor and allocates arrays of the requested length for bulk unmarshalling.
 */
package com.talletia.heartyservice.common.datatype;

import android.os.Parcel;
import android.os.Parcelable;

public class BackgroundAutoRunAppInfoCreator implements Parcelable.Creator<BackgroundAutoRunAppInfo> {
	public BackgroundAutoRunAppInfo createFromParcel(Parcel source) {
		return new BackgroundAutoRunAppInfo(source);
	}

	public BackgroundAutoRunAppInfo[] newArray(int size) {
		return new BackgroundAutoRunAppInfo[size];
	}
}
