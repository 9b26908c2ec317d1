package com.talletia.heartyservice.common.datatype;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Package-private; outside code reaches it only through AppFileInfo.CREATOR.
 */
final class AppFileInfoCreator implements Parcelable.Creator {

	public AppFileInfo createFromParcel(Parcel source) {
		return new AppFileInfo(source);
	}

	public AppFileInfo[] newArray(int size) {
		return new AppFileInfo[size];
	}
}
