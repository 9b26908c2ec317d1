/*
 * Rebuilds SysGarbageFileInfo from a Parcel through its Parcel constructor, and allocates typed
 * arrays for Android's unparcelling.
 */
package com.talletia.heartyservice.common.datatype;

import android.os.Parcel;
import android.os.Parcelable;

public class SysGarbageFileInfoCreator implements Parcelable.Creator {
	@Override
	public SysGarbageFileInfo createFromParcel(Parcel source) {
		return new SysGarbageFileInfo(source);
	}

	@Override
	public SysGarbageFileInfo[] newArray(int size) {
		return new SysGarbageFileInfo[size];
	}
}
