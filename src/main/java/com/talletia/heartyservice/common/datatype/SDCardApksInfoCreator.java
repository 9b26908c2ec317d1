/*
 * Lets a Parcel rebuild SDCardApksInfo objects via their Parcel constructor and allocate arrays of
 * them.
 */
package com.talletia.heartyservice.common.datatype;

import android.os.Parcel;
import android.os.Parcelable;

public class SDCardApksInfoCreator implements Parcelable.Creator{

	public SDCardApksInfo createFromParcel(Parcel source) {
		return new SDCardApksInfo(source);
	}

	public SDCardApksInfo[] newArray(int size) {
		return new SDCardApksInfo[size];
	}
}
