/*
 * Package-private creator that rebuilds RunningProcessInfo from a Parcel through its Parcel
 * constructor and allocates arrays of the requested size.
 */
package com.talletia.heartyservice.common.datatype;

import android.os.Parcel;
import android.os.Parcelable;

final class RunningProcessInfoCreator implements Parcelable.Creator {

	public RunningProcessInfo createFromParcel(Parcel source) {
		return new RunningProcessInfo(source);
	}

	public RunningProcessInfo[] newArray(int size) {
		return new RunningProcessInfo[size];
	}
}
